/*
 * Keeps a closed set of five option constants, each named by one letter: valueOf finds a constant
 * by its letter, list gathers constants while dropping nulls, and in asks whether a parsed command
 * line carries one.
 */
package com.elrorio.inet.scp.protocol.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * An option of the scp command line, by its letter.
 */
public class CommandOption {

    /** Source mode: send files (-f). */
    public static final CommandOption READ = new CommandOption('f');
    /** Sink mode: receive files (-t). */
    public static final CommandOption WRITE = new CommandOption('t');
    public static final CommandOption RECURSIVE = new CommandOption('r');
    public static final CommandOption PRESERVE_FILE_ATTRIBUTES = new CommandOption('p');
    public static final CommandOption TARGET_DIRECTORY = new CommandOption('d');

    /**
     * Every constant must be listed here, or valueOf rejects its letter.
     */
    private static final CommandOption[] ALL = {READ, WRITE, RECURSIVE, PRESERVE_FILE_ATTRIBUTES, TARGET_DIRECTORY};

    public final char value;

    private CommandOption(char value) {
        this.value = value;
    }

    /**
     * A linear search over ALL: 'r' gives RECURSIVE, while a letter such as 'x' throws.
     */
    public static CommandOption valueOf(char letter) {
        for (CommandOption option : ALL) {
            if (option.value == letter) {
                return option;
            }
        }
        throw new IllegalArgumentException("unknown scp option " + letter);
    }

    /** The options given, less the nulls. */
    public static List<CommandOption> list(CommandOption... options) {
        List<CommandOption> list = new ArrayList<CommandOption>();
        for (CommandOption option : options) {
            if (option != null) {
                list.add(option);
            }
        }
        return list;
    }

    /**
     * equals is not overridden, so contains matches by identity, which works because the private
     * constructor allows no instances beyond the constants.
     */
    public boolean in(CommandLine line) {
        return line.options.contains(this);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
