/*
 * Reads DSA private keys for OpenSSHFormat. From the PEM integer sequence or the openssh-key-v1
 * private section it takes p, q, g, the public value y and the private value x, and builds
 * matching public and private specs.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.util.List;

/**
 * OpenSSH DSA keys: OpenSSL PEM or openssh-key-v1.
 */
public class DSAFormat extends OpenSSHFormat {

    protected String getPemType() {
        return "DSA";
    }

    protected String getKeyType() {
        return DSSKeyFormat.ALGORITHM;
    }

    protected KeyPairSpec fromPem(List<BigInteger> v) {
        // Index 0 holds the version and is skipped; the rest follow in the order p, q, g, y, x.
        return spec(v.get(1), v.get(2), v.get(3), v.get(4), v.get(5));
    }

    protected KeyPairSpec fromOpenSsh(DataInputStream in) throws IOException {
        // Java evaluates arguments left to right, so the five mpints are read from the stream in
        // the order p, q, g, y, x.
        return spec(SshMpint.readBigIntegerFrom(in), SshMpint.readBigIntegerFrom(in), SshMpint.readBigIntegerFrom(in),
                SshMpint.readBigIntegerFrom(in), SshMpint.readBigIntegerFrom(in));
    }

    private static KeyPairSpec spec(BigInteger p, BigInteger q, BigInteger g, BigInteger y, BigInteger x) {
        // The JCA specs take the key value first and the domain parameters after it.
        return new KeyPairSpec(DSSKeyFormat.JAVA_ALGORITHM, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }
}
