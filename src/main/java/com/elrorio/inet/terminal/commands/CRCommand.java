/*
 * Stateless singleton control command: execute hands the move to the cursor's moveHome, and send
 * writes the canonical form through the terminal. Both methods ignore params, so null is accepted.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * Carriage Return (CR): the cursor goes to the first column.
 */
public class CRCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\r";

    private static final CRCommand instance = new CRCommand();

    public static CRCommand getInstance() {
        return instance;
    }

    private CRCommand() {
    }

    public void execute(int[] params, Terminal terminal) {
        terminal.getScreen().getCursor().moveHome();
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
