/*
 * Argument checks that hand null and numeric-bound conditions to Flags, which throws on failure.
 */
package com.elrorio.util;

/**
 * Argument checks of the HTTP client.
 */
public class Checks {

    private Checks() {
    }

    public static void checkNotNull(Object value) {
        Flags.checkNotNull(value);
    }

    public static void checkAtLeast(long value, long min, String message) {
        Flags.checkArgument(value >= min, message);
    }

    /**
     * Strict: a value equal to bound throws here, unlike checkAtLeast.
     */
    public static void checkGreaterThan(long value, long bound, String message) {
        Flags.checkArgument(value > bound, message);
    }
}
