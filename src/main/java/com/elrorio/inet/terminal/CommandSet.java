package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.BSCommand;
import com.elrorio.inet.terminal.commands.CRCommand;
import com.elrorio.inet.terminal.commands.ControlCommand;
import com.elrorio.inet.terminal.commands.ESCCommand;
import com.elrorio.inet.terminal.commands.HTCommand;
import com.elrorio.inet.terminal.commands.LFCommand;
import com.elrorio.inet.terminal.commands.SICommand;
import com.elrorio.inet.terminal.commands.SOCommand;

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

    /** Registers the control characters, which the VT100 and the VT52 share. */
    protected CommandSet() {
        register(ESCCommand.CANONICAL_FORM, ESCCommand.getInstance());
        register(CRCommand.CANONICAL_FORM, CRCommand.getInstance());
        register(LFCommand.CANONICAL_FORM, LFCommand.getInstance());
        register(LFCommand.VT_FORM, LFCommand.getInstance());
        register(LFCommand.FF_FORM, LFCommand.getInstance());
        register(BSCommand.CANONICAL_FORM, BSCommand.getInstance());
        register(HTCommand.CANONICAL_FORM, HTCommand.getInstance());
        register(SOCommand.CANONICAL_FORM, SOCommand.getInstance());
        register(SICommand.CANONICAL_FORM, SICommand.getInstance());
    }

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
