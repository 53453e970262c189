package com.elrorio.inet.ssh;

/**
 * A failure of an SSH session.
 */
public class SshException extends Exception {

    public SshException(String message) {
        super(message);
    }

    public SshException(String message, Throwable cause) {
        super(message, cause);
    }
}
