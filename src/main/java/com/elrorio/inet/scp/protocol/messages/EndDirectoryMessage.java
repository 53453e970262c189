package com.elrorio.inet.scp.protocol.messages;

/**
 * E line: the current directory ends.
 */
public class EndDirectoryMessage implements Message {

    @Override
    public String toString() {
        return "E";
    }
}
