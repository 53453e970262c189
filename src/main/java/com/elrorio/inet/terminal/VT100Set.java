/*
 * Builds one shared command set for VT100 ANSI mode by registering each command's singleton object
 * under a string key. The registrations run only once, in the private constructor, when the class
 * initialises its static instance. Every caller of getInstance therefore gets the same table,
 * already filled. The table holds the erase, index, next-line, mode, tab-clear and tab-set
 * commands and four character-set selection commands.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.EDCommand;
import com.elrorio.inet.terminal.commands.ELCommand;
import com.elrorio.inet.terminal.commands.HTSCommand;
import com.elrorio.inet.terminal.commands.INDCommand;
import com.elrorio.inet.terminal.commands.NELCommand;
import com.elrorio.inet.terminal.commands.RICommand;
import com.elrorio.inet.terminal.commands.RMCommand;
import com.elrorio.inet.terminal.commands.SCSG00Command;
import com.elrorio.inet.terminal.commands.SCSG0BCommand;
import com.elrorio.inet.terminal.commands.SCSG10Command;
import com.elrorio.inet.terminal.commands.SCSG1BCommand;
import com.elrorio.inet.terminal.commands.SMCommand;
import com.elrorio.inet.terminal.commands.TBCCommand;

/**
 * The VT100 (ANSI mode) commands.
 */
public class VT100Set extends CommandSet {

    private static final VT100Set instance = new VT100Set();

    public static VT100Set getInstance() {
        return instance;
    }

    /**
     * Each key is that command class's own CANONICAL_FORM constant, so adding a command here means
     * importing it and adding one more register call keyed the same way.
     */
    private VT100Set() {
        register(EDCommand.CANONICAL_FORM, EDCommand.getInstance());
        register(ELCommand.CANONICAL_FORM, ELCommand.getInstance());
        register(HTSCommand.CANONICAL_FORM, HTSCommand.getInstance());
        register(INDCommand.CANONICAL_FORM, INDCommand.getInstance());
        register(NELCommand.CANONICAL_FORM, NELCommand.getInstance());
        register(RICommand.CANONICAL_FORM, RICommand.getInstance());
        register(RMCommand.CANONICAL_FORM, RMCommand.getInstance());
        register(SMCommand.CANONICAL_FORM, SMCommand.getInstance());
        register(TBCCommand.CANONICAL_FORM, TBCCommand.getInstance());
        register(SCSG00Command.CANONICAL_FORM, SCSG00Command.getInstance());
        register(SCSG0BCommand.CANONICAL_FORM, SCSG0BCommand.getInstance());
        register(SCSG10Command.CANONICAL_FORM, SCSG10Command.getInstance());
        register(SCSG1BCommand.CANONICAL_FORM, SCSG1BCommand.getInstance());
    }
}
