package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * A terminal control command: executed when received, sent to the host on request.
 * The parameters may be null.
 */
public interface ControlCommand {

    void execute(int[] params, Terminal terminal);

    void send(int[] params, Terminal terminal);
}
