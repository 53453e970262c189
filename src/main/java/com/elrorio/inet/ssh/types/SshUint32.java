/*
 * Converts 32-bit unsigned integers to and from four big-endian bytes.
 */
package com.elrorio.inet.ssh.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * uint32 of the SSH wire format (RFC 4251): four bytes, most significant first.
 */
public class SshUint32 {

    private SshUint32() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        // Masks to the unsigned value: bytes FF FF FF FF read as int -1 and return 4294967295.
        return readIntFrom(in) & 0xFFFFFFFFL;
    }

    public static int readIntFrom(InputStream in) throws IOException {
        return new DataInputStream(in).readInt();
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        // Most significant byte first: 0x01020304 is written as 01 02 03 04.
        out.write(new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        // Writes only the low 32 bits of value.
        writeIntTo((int) value, out);
    }
}
