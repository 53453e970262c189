package com.elrorio.inet.smtp;

/**
 * A failure of an SMTP session: an error reply or an I/O error.
 */
public class SmtpException extends Exception {

    public SmtpException(String message) {
        super(message);
    }

    public SmtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
