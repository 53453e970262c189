package com.elrorio.inet.scp.protocol.messages;

/**
 * C line: a file of the given mode and length follows.
 */
public class FileMessage implements Message {

    public final String mode;
    public final long length;
    public final String name;

    public FileMessage(String mode, long length, String name) {
        this.mode = mode;
        this.length = length;
        this.name = name;
    }

    @Override
    public String toString() {
        return "C" + mode + " " + length + " " + name;
    }
}
