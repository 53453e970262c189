/*
 * Closes a non-null resource and discards any IOException from close.
 */
package com.elrorio.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Releases resources, ignoring failures.
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // Runtime exceptions from close still propagate.
                c.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
