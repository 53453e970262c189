package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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

    /** Splits at each separator; empty tokens are kept only when asked for. */
    public static String[] split(String s, String separator, boolean keepEmpty) {
        List<String> tokens = new ArrayList<String>();
        int start = 0;
        while (true) {
            int end = s.indexOf(separator, start);
            String token = end < 0 ? s.substring(start) : s.substring(start, end);
            if (keepEmpty || token.length() > 0) {
                tokens.add(token);
            }
            if (end < 0) {
                return tokens.toArray(new String[tokens.size()]);
            }
            start = end + separator.length();
        }
    }

    /** Strips the prefix and the suffix when both are present. */
    public static String unwrap(String s, String prefix, String suffix) {
        if (s.length() >= prefix.length() + suffix.length() && s.startsWith(prefix) && s.endsWith(suffix)) {
            return s.substring(prefix.length(), s.length() - suffix.length());
        }
        return s;
    }
}
