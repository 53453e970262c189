/*
 * Reads a PuTTY RSA key: e and n from the public blob, then d, p, q and the inverse of q from the
 * private blob. It derives the two CRT exponents that the Java private spec needs.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * PuTTY RSA keys: public e and n; private d, p, q and the inverse of q.
 */
public class RSAFormat extends PuttyFormat {

    protected String getKeyType() {
        return "ssh-rsa";
    }

    protected KeyPairSpec toSpec(DataInputStream publicBlob, DataInputStream privateBlob) throws IOException {
        // The public blob holds e before n, the reverse of the argument order of the spec
        // constructors.
        BigInteger e = SshMpint.readBigIntegerFrom(publicBlob);
        BigInteger n = SshMpint.readBigIntegerFrom(publicBlob);
        BigInteger d = SshMpint.readBigIntegerFrom(privateBlob);
        BigInteger p = SshMpint.readBigIntegerFrom(privateBlob);
        BigInteger q = SshMpint.readBigIntegerFrom(privateBlob);
        BigInteger qInverse = SshMpint.readBigIntegerFrom(privateBlob);
        // The file does not store d mod (p-1) and d mod (q-1); for p = 11, q = 13 and d = 103 they
        // are 3 and 7.
        return new KeyPairSpec("RSA", new RSAPublicKeySpec(n, e), new RSAPrivateCrtKeySpec(n, e, d, p, q,
                d.mod(p.subtract(BigInteger.ONE)), d.mod(q.subtract(BigInteger.ONE)), qInverse));
    }
}
