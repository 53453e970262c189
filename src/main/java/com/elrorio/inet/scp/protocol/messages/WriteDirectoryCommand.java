package com.elrorio.inet.scp.protocol.messages;

/**
 * The command to receive files or a tree into a directory.
 */
public class WriteDirectoryCommand extends Command {

    public WriteDirectoryCommand(String path, boolean preserve) {
        super(path, preserve);
    }
}
