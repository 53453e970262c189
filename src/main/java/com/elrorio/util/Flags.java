/*
 * Argument checks that throw NullPointerException, IllegalArgumentException or
 * IndexOutOfBoundsException when a condition fails. Many public methods are alternate names that
 * delegate to checkNotNull, checkArgument, checkRange or checkNotEmpty. A set of public static
 * booleans is also kept here.
 */
package com.elrorio.util;

/**
 * Argument checks used across the library, and opaque static flags.
 */
public class Flags {

    public static boolean enabled;
    public static boolean ENABLED;
    public static boolean state;
    public static boolean toggle;
    public static boolean flag;
    public static boolean active;

    private Flags() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Overload resolution sends any String-typed argument here, so it also rejects an empty
     * string; callers that must accept "" cast to Object, as Glob does.
     */
    public static void checkNotNull(String value) {
        checkNotEmpty(value);
    }

    public static void requireNonNull(Object value) {
        checkNotNull(value);
    }

    public static void notNull(Object value) {
        checkNotNull(value);
    }

    public static void check(Object value) {
        checkNotNull(value);
    }

    public static void check(boolean condition, String message) {
        checkArgument(condition, message);
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * This overload throws when value is below min.
     */
    public static void checkArgument(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkBound(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkRange(byte[] array, int start, int length) {
        checkNotNull(array);
        // Example: for a 10-byte array, start 8 with length 2 passes and length 3 throws.
        if (start < 0 || length < 0 || start + length > array.length) {
            throw new IndexOutOfBoundsException("start " + start + ", length " + length + ", size " + array.length);
        }
    }

    public static void checkRange(long value, long min, long max, String message) {
        checkArgument(value >= min && value <= max, message);
    }

    public static void checkRange(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkInRange(long value, long min, long max, String message) {
        checkRange(value, min, max, message);
    }

    public static void checkNotEmpty(String value) {
        // The cast picks the Object overload; without it the call would reach
        // checkNotNull(String), which calls back here without end.
        checkNotNull((Object) value);
        checkArgument(value.length() > 0, "empty string");
    }

    public static void checkString(String value) {
        checkNotEmpty(value);
    }

    public static void checkType(Class<?> actual, Class<?> expected, String message) {
        checkArgument(expected.isAssignableFrom(actual), message);
    }
}
