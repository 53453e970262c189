package com.elrorio.inet.scp.protocol.messages;

/**
 * A warning from the peer: byte 1 and a line of text.
 */
public class WarningMessage implements Message {

    public final String message;

    public WarningMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
