package com.elrorio.util.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes values of one type on streams.
 */
public interface Codec<T> {

    T read(InputStream stream) throws IOException;

    void write(T value, OutputStream stream) throws IOException;
}
