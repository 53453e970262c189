/*
 * An immutable event carrying the host and port of a closed telnet connection, with its source.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The telnet connection to a host was closed.
 */
public class TelnetDisconnectedEvent extends EventObject {

    private final String host;
    private final int port;

    public TelnetDisconnectedEvent(Object source, String host, int port) {
        // A null source makes EventObject throw IllegalArgumentException.
        super(source);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
