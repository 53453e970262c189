/*
 * Closes an input stream through ResourceUtils, ignoring close failures.
 */
package com.elrorio.util;

import java.io.InputStream;

/**
 * Stream helpers.
 */
public class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(InputStream in) {
        ResourceUtils.closeQuietly(in);
    }
}
