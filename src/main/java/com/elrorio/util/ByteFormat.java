/*
 * Turns bytes into lowercase hex text, two digits per byte.
 */
package com.elrorio.util;

/**
 * Hexadecimal text of bytes.
 */
public class ByteFormat {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private ByteFormat() {
    }

    public static String format(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xF undoes sign extension, so byte -1 yields "ff".
            sb.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
        }
        return sb.toString();
    }
}
