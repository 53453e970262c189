package com.elrorio.inet.telnet;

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
    public synchronized void write(int b) throws IOException {
        if ((b & 0xFF) == Telnet.IAC) {
            out.write(new byte[] {(byte) Telnet.IAC, (byte) Telnet.IAC});
        } else {
            out.write(b);
        }
    }

    @Override
    public synchronized void write(byte[] data, int offset, int length) throws IOException {
        for (int i = offset; i < offset + length; i++) {
            write(data[i]);
        }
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
