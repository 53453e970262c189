/*
 * Delegates exception wrapping to Exceptions.wrap and quiet closing to ResourceUtils.
 */
package com.elrorio.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * I/O helpers.
 */
public class IoTools {

    private IoTools() {
    }

    public static IOException wrap(Exception e) {
        return Exceptions.wrap(e);
    }

    public static void closeQuietly(Closeable c) {
        ResourceUtils.closeQuietly(c);
    }
}
