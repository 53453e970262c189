package com.elrorio.util;

import java.io.IOException;

/**
 * Exception helpers.
 */
public class Exceptions {

    private Exceptions() {
    }

    /** Returns an IOException unchanged, anything else wrapped in one. */
    public static IOException wrap(Throwable t) {
        if (t instanceof IOException) {
            return (IOException) t;
        }
        return new IOException(t.toString(), t);
    }
}
