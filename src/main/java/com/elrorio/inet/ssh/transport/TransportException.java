package com.elrorio.inet.ssh.transport;

import java.io.IOException;

/**
 * A failure of the SSH transport layer.
 */
public class TransportException extends IOException {

    public TransportException(String message) {
        super(message);
    }

    public TransportException(Exception cause) {
        super(cause.toString(), cause);
    }
}
