package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * The connection for a URL was closed.
 */
public class HttpDisconnectedEvent extends EventObject {

    private final String url;

    public HttpDisconnectedEvent(Object source, String url) {
        super(source);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
