/*
 * Maps a failed request's status code to an exception that names the path. No such file gives a
 * FileNotFoundException cause, permission denied gives an AccessDeniedException cause, and any
 * other code returns the request exception itself.
 */
package com.elrorio.inet.sftp;

import java.io.FileNotFoundException;
import java.nio.file.AccessDeniedException;

/**
 * Turns an error status into the exception for its code.
 */
public class SftpExceptionFactory {

    private static final int NO_SUCH_FILE = 2;
    private static final int PERMISSION_DENIED = 3;

    private SftpExceptionFactory() {
    }

    public static SftpException getException(RequestException e, String path) {
        switch (e.getStatusCode()) {
            case NO_SUCH_FILE:
                return new SftpException(e.getMessage(), new FileNotFoundException(path));
            case PERMISSION_DENIED:
                return new SftpException(e.getMessage(), new AccessDeniedException(path));
            default:
                return e;
        }
    }
}
