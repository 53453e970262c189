package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

/**
 * Line Feed (LF), and Vertical Tab (VT) and Form Feed (FF) alike: one line down, scrolling
 * at the bottom; in LNM mode also to the first column.
 */
public class LFCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\n";

    public static final String VT_FORM = "\u000B";

    public static final String FF_FORM = "\f";

    private static final LFCommand instance = new LFCommand();

    public static LFCommand getInstance() {
        return instance;
    }

    private LFCommand() {
    }

    public void execute(int[] params, Terminal terminal) {
        Screen.Cursor cursor = terminal.getScreen().getCursor();
        cursor.scrollUp();
        if (terminal.isLNMMode()) {
            cursor.moveHome();
        }
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
