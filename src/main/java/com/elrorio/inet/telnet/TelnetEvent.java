package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * Tells a session listener that data has arrived; the data is taken from the connection.
 */
public class TelnetEvent extends EventObject {

    boolean taken;

    public TelnetEvent(Telnet source) {
        super(source);
    }

    /** Takes the bytes received since the last call; empty when there are none. */
    public byte[] getData() {
        taken = true;
        return ((Telnet) getSource()).takeReceived();
    }

    /** The telnet connection has no error channel: always empty. */
    public byte[] getErrorData() {
        return new byte[0];
    }
}
