/*
 * An immutable event carrying one piece of decoded server text with the object that raised it.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * Decoded text received from the server.
 */
public class TelnetDataReceivedEvent extends EventObject {

    private final String data;

    public TelnetDataReceivedEvent(Object source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
