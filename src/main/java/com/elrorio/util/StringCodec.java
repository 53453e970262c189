package com.elrorio.util;

import java.io.UnsupportedEncodingException;

/**
 * Decodes bytes in a named charset.
 */
public class StringCodec {

    private StringCodec() {
    }

    public static String decode(byte[] data, String charset) throws UnsupportedEncodingException {
        return StringUtils.newString(data, charset);
    }
}
