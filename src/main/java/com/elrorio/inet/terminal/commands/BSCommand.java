/*
 * Stateless singleton control command: execute hands the leftward move to the screen's cursor, and
 * send writes the canonical form through the terminal. Both methods ignore params, so null is
 * accepted.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * Backspace (BS): one column left, not past the first.
 */
public class BSCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\b";

    private static final BSCommand instance = new BSCommand();

    public static BSCommand getInstance() {
        return instance;
    }

    private BSCommand() {
    }

    public void execute(int[] params, Terminal terminal) {
        terminal.getScreen().getCursor().moveLeft(1);
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
