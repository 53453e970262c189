package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/**
 * String helpers. A charset name goes to the JDK as given.
 */
public class StringUtils {

    private StringUtils() {
    }

    public static String newString(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(data, charset);
    }

    public static byte[] getBytes(String s, String charset) throws UnsupportedEncodingException {
        return s.getBytes(charset);
    }

    /** Strips the prefix and the suffix when both are present. */
    public static String unwrap(String s, String prefix, String suffix) {
        if (s.length() >= prefix.length() + suffix.length() && s.startsWith(prefix) && s.endsWith(suffix)) {
            return s.substring(prefix.length(), s.length() - suffix.length());
        }
        return s;
    }
}
