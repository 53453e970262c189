/*
 * Reads single bytes, throwing EOFException at end of stream rather than returning -1, so results
 * lie in 0 to 255.
 */
package com.elrorio.util.codec.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream reading helpers.
 */
public class StreamUtils {

    private StreamUtils() {
    }

    public static int readByte(InputStream stream) throws IOException {
        int b = stream.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }
}
