package com.elrorio.inet.bsd;

/**
 * Receives the connection events of a BSD remote command.
 */
public interface BsdListener {

    void connected(BsdConnectedEvent event);

    void disconnected(BsdDisconnectedEvent event);
}
