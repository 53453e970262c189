package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads SSH data types (RFC 4251) from a stream; a short input throws EOFException.
 */
public class SshReader extends InputStream {

    private final InputStream in;

    public SshReader(InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(in);
    }

    /** A string of UTF-8 text. */
    public String readString() throws IOException {
        return SshString.readValue(in, "UTF-8");
    }

    public long readUint32() throws IOException {
        return SshUint32.readLongFrom(in);
    }
}
