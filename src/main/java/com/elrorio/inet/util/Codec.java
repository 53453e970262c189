package com.elrorio.inet.util;

/**
 * A transfer encoding of bytes as characters.
 */
public interface Codec {

    char[] encode(byte[] data);

    byte[] decode(char[] data) throws Exception;
}
