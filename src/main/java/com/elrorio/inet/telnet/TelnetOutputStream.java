package com.elrorio.inet.telnet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes data to the server, doubling each 0xFF byte (IAC IAC). Nothing is buffered.
 */
public class TelnetOutputStream extends OutputStream {

    private final OutputStream out;
    private final Telnet telnet;

    TelnetOutputStream(OutputStream out, Telnet telnet) {
        this.out = out;
        this.telnet = telnet;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public synchronized void write(byte[] data, int offset, int length) throws IOException {
        ByteArrayOutputStream escaped = new ByteArrayOutputStream(length + 8);
        for (int i = offset; i < offset + length; i++) {
            if ((data[i] & 0xFF) == Telnet.IAC) {
                escaped.write(Telnet.IAC);
            }
            escaped.write(data[i]);
        }
        escaped.writeTo(out);
    }

    /** Writes the text and the terminator in the session's character set. */
    public synchronized void println(String text, String terminator) throws IOException {
        String line = text + terminator;
        String charset = telnet.getCharacterSet();
        write(charset != null ? line.getBytes(charset) : line.getBytes());
    }

    /** Writes protocol bytes as they are. */
    synchronized void writeCommand(byte[] command) throws IOException {
        out.write(command);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
