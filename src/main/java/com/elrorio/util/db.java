package com.elrorio.util;

import java.io.IOException;

/**
 * Turns a failure into an IOException.
 */
public class db {

    private db() {
    }

    public static IOException toIOException(Throwable t) {
        return Exceptions.wrap(t);
    }
}
