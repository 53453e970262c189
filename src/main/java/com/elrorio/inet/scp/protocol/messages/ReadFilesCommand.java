package com.elrorio.inet.scp.protocol.messages;

/**
 * The command to send the files a pattern matches.
 */
public class ReadFilesCommand extends Command {

    public ReadFilesCommand(String path, boolean preserve) {
        super(path, preserve);
    }
}
