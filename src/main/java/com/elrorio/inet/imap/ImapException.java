package com.elrorio.inet.imap;

/**
 * A failure of an IMAP session: a NO or BAD reply or an I/O error.
 */
public class ImapException extends Exception {

    public ImapException(String message) {
        super(message);
    }

    public ImapException(String message, Throwable cause) {
        super(message, cause);
    }
}
