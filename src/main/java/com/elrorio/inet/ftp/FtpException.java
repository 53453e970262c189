package com.elrorio.inet.ftp;

/**
 * A failed FTP operation: a refusal of the server or an I/O error.
 */
public class FtpException extends Exception {

    public FtpException(String message) {
        super(message);
    }

    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
