package com.elrorio.util;

/**
 * Formats binary data as text and parses it back.
 */
public interface BinaryFormat {

    String format(byte[] data);

    String format(byte[] data, int start, int length);

    byte[] parse(String text);
}
