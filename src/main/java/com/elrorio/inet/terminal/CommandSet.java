package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.ControlCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * The control commands of a terminal, each under its canonical form.
 */
public abstract class CommandSet {

    private static final ControlCommand NO_OP = new ControlCommand() {
        public void execute(int[] params, Terminal terminal) {
        }

        public void send(int[] params, Terminal terminal) {
        }
    };

    private final Map<String, ControlCommand> commands = new HashMap<String, ControlCommand>();

    protected void register(String canonicalForm, ControlCommand command) {
        commands.put(canonicalForm, command);
    }

    /** True for a C0 control character or DEL. */
    public boolean isControlChar(char ch) {
        return ch < 0x20 || ch == 0x7F;
    }

    /** The command of the form; a command that does nothing when the form is unknown. */
    public ControlCommand getCommand(String canonicalForm) {
        ControlCommand command = commands.get(canonicalForm);
        return command != null ? command : NO_OP;
    }
}
