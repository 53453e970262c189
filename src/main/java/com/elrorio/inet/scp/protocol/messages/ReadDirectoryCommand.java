package com.elrorio.inet.scp.protocol.messages;

/**
 * The command to send a directory tree.
 */
public class ReadDirectoryCommand extends Command {

    public ReadDirectoryCommand(String path, boolean preserve) {
        super(path, preserve);
    }
}
