package com.elrorio.inet.scp.protocol.messages;

/**
 * The command to receive one file.
 */
public class WriteFileCommand extends Command {

    public WriteFileCommand(String path, boolean preserve) {
        super(path, preserve);
    }
}
