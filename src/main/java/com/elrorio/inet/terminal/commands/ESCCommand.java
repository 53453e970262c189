/*
 * Stateless singleton control command: receiving ESC moves no cursor but calls the terminal's
 * newSequence, and sending writes the single escape character. Params are ignored, so null is
 * accepted.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * Escape (ESC): begins a control sequence.
 */
public class ESCCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\u001B";

    private static final ESCCommand instance = new ESCCommand();

    public static ESCCommand getInstance() {
        return instance;
    }

    private ESCCommand() {
    }

    public void execute(int[] params, Terminal terminal) {
        terminal.newSequence();
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
