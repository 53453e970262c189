package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * boolean of the SSH wire format: one byte, any non-zero value is true.
 */
public class SshBoolean {

    private SshBoolean() {
    }

    public static boolean readBooleanFrom(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return b != 0;
    }

    public static void writeBooleanTo(boolean value, OutputStream out) throws IOException {
        out.write(value ? 1 : 0);
    }
}
