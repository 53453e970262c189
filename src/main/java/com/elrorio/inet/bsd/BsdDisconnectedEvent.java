package com.elrorio.inet.bsd;

import java.util.EventObject;

/**
 * The connection to a host was closed.
 */
public class BsdDisconnectedEvent extends EventObject {

    private final String host;

    public BsdDisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
