/*
 * Splits a byte buffer into tokens at each occurrence of a delimiter sequence, handed out in order
 * by nextBuffer. A cursor, position, marks where the next search starts. Flags fixed at
 * construction decide whether empty tokens are dropped and whether each delimiter comes back as a
 * token of its own, kept pending in delimiterNext between calls.
 */
package com.elrorio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a ByteBuffer at each occurrence of a multi-byte delimiter.
 */
public class ByteBufferTokenizer implements Enumeration<Object> {

    private final ByteBuffer buffer;
    private final byte[] delimiter;
    private final boolean returnEmpty;
    private final boolean returnDelimiters;
    private int position;
    private boolean delimiterNext;

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter) {
        this(buffer, delimiter, false, false);
    }

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean returnEmpty) {
        this(buffer, delimiter, returnEmpty, false);
    }

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean returnEmpty, boolean returnDelimiters) {
        this.buffer = buffer;
        this.delimiter = delimiter;
        this.returnEmpty = returnEmpty;
        this.returnDelimiters = returnDelimiters;
        skipEmpty();
    }

    private void skipEmpty() {
        // Example with delimiter "," and empty tokens off: after "a" in "a,,b" the cursor sits on
        // the second comma, and this loop moves it onto "b".
        while (!returnEmpty && !delimiterNext && position < buffer.length() && buffer.indexOf(delimiter, position) == position) {
            position += delimiter.length;
        }
    }

    public boolean hasMoreElements() {
        return position < buffer.length() || delimiterNext;
    }

    public Object nextElement() {
        return nextBuffer();
    }

    public ByteBuffer nextBuffer() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        if (delimiterNext) {
            delimiterNext = false;
            skipEmpty();
            return new ByteBuffer(delimiter);
        }
        int end = delimiter.length == 0 ? -1 : buffer.indexOf(delimiter, position);
        if (end < 0) {
            end = buffer.length();
        }
        ByteBuffer token = buffer.getBuffer(position, end);
        // min keeps the cursor at the end when no delimiter was found, since end +
        // delimiter.length would pass it.
        position = Math.min(buffer.length(), end + delimiter.length);
        delimiterNext = returnDelimiters && end < buffer.length();
        skipEmpty();
        return token;
    }
}
