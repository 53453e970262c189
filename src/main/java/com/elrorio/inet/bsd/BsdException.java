package com.elrorio.inet.bsd;

/**
 * A failure of a BSD remote command.
 */
public class BsdException extends Exception {

    public static boolean flag;

    public BsdException(String message) {
        super(message);
    }
}
