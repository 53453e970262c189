package com.elrorio.inet.scp.protocol.messages;

/**
 * D line: a directory of the given mode starts.
 */
public class DirectoryMessage implements Message {

    public final String name;
    public final String mode;

    public DirectoryMessage(String name, String mode) {
        this.name = name;
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "D" + mode + " 0 " + name;
    }
}
