package com.elrorio.inet.http;

import java.util.EventObject;

/**
 * The connection for a URL was opened.
 */
public class HttpConnectedEvent extends EventObject {

    private final String url;

    public HttpConnectedEvent(Object source, String url) {
        super(source);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
