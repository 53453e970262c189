package com.elrorio.inet.telnet;

/**
 * A failure of the telnet connection or of a telnet task.
 */
public class TelnetException extends Exception {

    public TelnetException(String message) {
        super(message);
    }
}
