package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.transport.TransportException;

/**
 * A key or signature that cannot be read, written or checked.
 */
public class KeyFormatException extends TransportException {

    public KeyFormatException(String message) {
        super(message);
    }

    public KeyFormatException(Exception cause) {
        super(cause);
    }
}
