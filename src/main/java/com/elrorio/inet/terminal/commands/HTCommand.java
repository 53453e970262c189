package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * Horizontal Tab (HT): right to the next tab stop, else to the last column.
 */
public class HTCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\t";

    private static final HTCommand instance = new HTCommand();

    public static HTCommand getInstance() {
        return instance;
    }

    private HTCommand() {
    }

    public void execute(int[] params, Terminal terminal) {
        terminal.getScreen().getCursor().moveToNextTab();
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
