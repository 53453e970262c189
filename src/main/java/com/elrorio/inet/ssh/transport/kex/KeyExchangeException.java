/*
 * Signals a failed key exchange as a TransportException, so callers catching transport or I/O
 * failures catch it too.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.TransportException;

/**
 * A failed key exchange.
 */
public class KeyExchangeException extends TransportException {

    public KeyExchangeException(String message) {
        super(message);
    }

    public KeyExchangeException(Exception cause) {
        super(cause);
    }
}
