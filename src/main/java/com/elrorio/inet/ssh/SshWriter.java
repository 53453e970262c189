/*
 * Encodes SSH wire values onto one output stream given at construction. Each call writes straight
 * through with no buffering of its own, so bytes reach the stream in call order.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes SSH data types (RFC 4251) to a stream.
 */
public class SshWriter {

    private final OutputStream out;

    public SshWriter(OutputStream out) {
        this.out = out;
    }

    /**
     * Writes only the low eight bits of b, as OutputStream.write(int) does.
     */
    public void writeByte(int b) throws IOException {
        out.write(b);
    }

    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, out);
    }

    /** A string of UTF-8 text. */
    public void writeString(String value) throws IOException {
        SshString.writeValue(value, "UTF-8", out);
    }

    /**
     * A long parameter can hold the whole unsigned 32-bit range.
     */
    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, out);
    }

    /**
     * Raw bytes, with no length prefix added.
     */
    public void write(byte[] data) throws IOException {
        out.write(data);
    }
}
