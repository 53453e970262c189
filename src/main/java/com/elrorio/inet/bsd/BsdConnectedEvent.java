package com.elrorio.inet.bsd;

import java.util.EventObject;

/**
 * The connection to a host was opened.
 */
public class BsdConnectedEvent extends EventObject {

    private final String host;

    public BsdConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
