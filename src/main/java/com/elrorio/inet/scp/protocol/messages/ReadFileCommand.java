package com.elrorio.inet.scp.protocol.messages;

/**
 * The command to send one file.
 */
public class ReadFileCommand extends Command {

    public ReadFileCommand(String path, boolean preserve) {
        super(path, preserve);
    }
}
