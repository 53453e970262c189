package com.elrorio.inet.scp.protocol.messages;

import java.util.List;

/**
 * The options and the path of an scp command line.
 */
public class CommandLine {

    public final String path;
    public final List<CommandOption> options;

    public CommandLine(String path, List<CommandOption> options) {
        this.path = path;
        this.options = options;
    }

    @Override
    public String toString() {
        return options + " " + path;
    }
}
