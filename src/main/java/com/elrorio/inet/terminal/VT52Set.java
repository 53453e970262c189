/*
 * Holds one shared command set for VT52 mode. It registers three command singletons by their
 * canonical forms once, when the static instance is built, so every getInstance caller sees the
 * same table.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.EELCommand;
import com.elrorio.inet.terminal.commands.EESCommand;
import com.elrorio.inet.terminal.commands.GMCommand;

/**
 * The VT52 mode commands.
 */
public class VT52Set extends CommandSet {

    private static final VT52Set instance = new VT52Set();

    public static VT52Set getInstance() {
        return instance;
    }

    private VT52Set() {
        register(EELCommand.CANONICAL_FORM, EELCommand.getInstance());
        register(EESCommand.CANONICAL_FORM, EESCommand.getInstance());
        register(GMCommand.CANONICAL_FORM, GMCommand.getInstance());
    }
}
