/*
 * Reads the fields of a key file one after another from a single stream. Each call consumes its
 * field, so calls must follow the file's layout. readInt takes four big-endian bytes, and the
 * other methods delegate to SshString and SshMpint.
 */
package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads the SSH data types of a VanDyke key file.
 */
public class DataReader {

    private final DataInputStream input;

    public DataReader(InputStream input) {
        this.input = new DataInputStream(input);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(input);
    }

    public String readString() throws IOException {
        return SshString.readValue(input, "UTF-8");
    }

    public BigInteger readMpint() throws IOException {
        return SshMpint.readBigIntegerFrom(input);
    }
}
