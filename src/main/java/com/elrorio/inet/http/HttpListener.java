package com.elrorio.inet.http;

import java.util.EventListener;

/**
 * Follows the requests of an HTTP client.
 */
public interface HttpListener extends EventListener {

    void connected(HttpConnectedEvent event);

    void progress(HttpProgressEvent event);

    void disconnected(HttpDisconnectedEvent event);
}
