package com.elrorio.inet.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 on one line; decoding skips line breaks and other characters outside the alphabet.
 */
public class Base64 implements Codec {

    public char[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
    }

    public byte[] decode(char[] data) {
        return java.util.Base64.getMimeDecoder().decode(new String(data).getBytes(StandardCharsets.ISO_8859_1));
    }
}
