package com.elrorio.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads lines one byte at a time, so that the rest of the stream stays unread.
 */
public class LineReader {

    private final InputStream in;

    public LineReader(InputStream in) {
        this.in = in;
    }

    /** Returns the next line without CR/LF, or null at the end of the stream. */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }
}
