package com.elrorio.inet.scp.protocol.messages;

/**
 * A fatal error from the peer: byte 2 and a line of text.
 */
public class FatalErrorMessage implements Message {

    public final String message;

    public FatalErrorMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
