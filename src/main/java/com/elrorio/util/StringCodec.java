package com.elrorio.util;

import java.nio.charset.Charset;

/**
 * Decodes bytes in a named charset; an unknown or empty name throws IllegalArgumentException.
 */
public class StringCodec {

    private StringCodec() {
    }

    public static String decode(byte[] data, String charset) {
        return new String(data, Charset.forName(charset));
    }
}
