package com.elrorio.inet.ssh;

/**
 * Receives the events and the output of an SSH shell. Every method does nothing unless overridden.
 */
public interface SshListener {

    default void connected(SshConnectedEvent event) {
    }

    default void disconnected(SshDisconnectedEvent event) {
    }

    /** Output of the shell. */
    default void dataReceived(byte[] data) {
    }

    /** Error output (extended data) of the shell. */
    default void errorDataReceived(byte[] data) {
    }
}
