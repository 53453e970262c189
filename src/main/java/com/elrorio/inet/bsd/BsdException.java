package com.elrorio.inet.bsd;

/**
 * A failure of a BSD remote command.
 */
public class BsdException extends Exception {

    static final boolean flag = false;

    public BsdException(String message) {
        super(message);
    }
}
