/*
 * Builds an RSA key pair from a VanDyke record whose data holds e, n and d in that order. With no
 * primes stored, the private part is a plain modulus-and-exponent spec rather than a CRT spec.
 */
package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * VanDyke RSA keys: the data holds e, n and d.
 */
public class RSAFormat extends VanDykeFormat {

    @Override
    protected String getAlgorithm() {
        return "ssh-rsa";
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getData()));
        BigInteger e = reader.readMpint();
        BigInteger n = reader.readMpint();
        BigInteger d = reader.readMpint();
        return new KeyPairSpec("RSA", new RSAPublicKeySpec(n, e), new RSAPrivateKeySpec(n, d));
    }
}
