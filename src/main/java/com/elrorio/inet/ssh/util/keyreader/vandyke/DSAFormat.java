/*
 * Builds a DSA key pair from a VanDyke record whose data holds five mpints. The Java public and
 * private specs share p, q and g, with y as the public value and x as the private value.
 */
package com.elrorio.inet.ssh.util.keyreader.vandyke;

import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * VanDyke DSA keys: the data holds p, q, g, y and x.
 */
public class DSAFormat extends VanDykeFormat {

    @Override
    protected String getAlgorithm() {
        return DSSKeyFormat.ALGORITHM;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        // getData returns a copy, so reading it leaves the record unchanged.
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getData()));
        BigInteger p = reader.readMpint();
        BigInteger q = reader.readMpint();
        BigInteger g = reader.readMpint();
        BigInteger y = reader.readMpint();
        BigInteger x = reader.readMpint();
        return new KeyPairSpec(DSSKeyFormat.JAVA_ALGORITHM, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }
}
