package com.elrorio.inet.sftp;

import java.io.IOException;

/**
 * A failure of the SFTP protocol or of a request.
 */
public class SftpException extends IOException {

    public SftpException(String message) {
        super(message);
    }

    public SftpException(Throwable cause) {
        super(cause);
    }

    public SftpException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Returns an SftpException unchanged, anything else wrapped in one. */
    public static SftpException wrap(Throwable t) {
        return t instanceof SftpException ? (SftpException) t : new SftpException(t.toString(), t);
    }
}
