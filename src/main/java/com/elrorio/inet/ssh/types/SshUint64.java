/*
 * Converts 64-bit integers to and from eight big-endian bytes.
 */
package com.elrorio.inet.ssh.types;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * uint64 of the SSH wire format: eight bytes, most significant first.
 */
public class SshUint64 {

    private SshUint64() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        // Java long is signed, so values of 2^63 and above come back negative.
        return new DataInputStream(in).readLong();
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        // Writes the high half, then the low half: 0x0000000100000002 is written as 00 00 00 01 00
        // 00 00 02.
        SshUint32.writeIntTo((int) (value >>> 32), out);
        SshUint32.writeIntTo((int) value, out);
    }
}
