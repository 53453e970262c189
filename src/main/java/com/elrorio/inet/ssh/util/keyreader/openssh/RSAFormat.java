/*
 * Turns the RSA integers read by OpenSSHFormat into a key pair spec, from either a PKCS#1 list or
 * an openssh-key-v1 stream. Both paths end in spec, which derives the two CRT exponents.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.List;

/**
 * OpenSSH RSA keys: PKCS#1 PEM or openssh-key-v1.
 */
public class RSAFormat extends OpenSSHFormat {

    protected String getPemType() {
        return "RSA";
    }

    protected String getKeyType() {
        return "ssh-rsa";
    }

    protected KeyPairSpec fromPem(List<BigInteger> v) {
        // With v in PKCS#1 RSAPrivateKey order (version, n, e, d, p, q, two exponents,
        // coefficient), index 0 and the stored exponents at 6 and 7 are skipped, since spec
        // derives the exponents again.
        return spec(v.get(1), v.get(2), v.get(3), v.get(4), v.get(5), v.get(8));
    }

    protected KeyPairSpec fromOpenSsh(DataInputStream in) throws IOException {
        BigInteger n = SshMpint.readBigIntegerFrom(in);
        BigInteger e = SshMpint.readBigIntegerFrom(in);
        BigInteger d = SshMpint.readBigIntegerFrom(in);
        BigInteger qInverse = SshMpint.readBigIntegerFrom(in);
        BigInteger p = SshMpint.readBigIntegerFrom(in);
        BigInteger q = SshMpint.readBigIntegerFrom(in);
        return spec(n, e, d, p, q, qInverse);
    }

    private static KeyPairSpec spec(BigInteger n, BigInteger e, BigInteger d, BigInteger p, BigInteger q, BigInteger qInverse) {
        // Example: p = 11, q = 13, d = 103 gives d mod 10 = 3 and d mod 12 = 7, and qInverse must
        // be 13^-1 mod 11 = 6.
        return new KeyPairSpec("RSA", new RSAPublicKeySpec(n, e), new RSAPrivateCrtKeySpec(n, e, d, p, q,
                d.mod(p.subtract(BigInteger.ONE)), d.mod(q.subtract(BigInteger.ONE)), qInverse));
    }
}
