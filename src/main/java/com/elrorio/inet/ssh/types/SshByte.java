package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.OutputStream;

/**
 * byte of the SSH wire format.
 */
public class SshByte {

    private SshByte() {
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        out.write(value);
    }
}
