package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * mpint of the SSH wire format (RFC 4251 section 5): minimal two's complement in a string;
 * zero is the empty string.
 */
public class SshMpint {

    private SshMpint() {
    }

    public static BigInteger readBigIntegerFrom(InputStream in) throws IOException {
        byte[] bytes = SshString.readValue(in);
        return bytes.length == 0 ? BigInteger.ZERO : new BigInteger(bytes);
    }

    public static void writeBigIntegerTo(BigInteger value, OutputStream out) throws IOException {
        SshString.writeValue(value.signum() == 0 ? new byte[0] : value.toByteArray(), out);
    }
}
