/*
 * Abstract host key algorithm whose subclasses turn public keys into wire blobs and back, extract
 * and check signatures over an exchange hash, sign with a private key and generate key pairs, each
 * failing with KeyFormatException.
 */
package com.elrorio.inet.ssh.transport.keyformat;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * A host key algorithm: its key blobs and signatures on the wire.
 */
public abstract class KeyFormat {

    public static int toggleCount;

    private final String algorithm;

    /**
     * The name is fixed at construction and never changes afterwards.
     */
    protected KeyFormat(String algorithm) {
        this.algorithm = algorithm;
    }

    /** The algorithm name offered in KEXINIT. */
    public String getAlgorithm() {
        return algorithm;
    }

    public abstract PublicKey getKeyFrom(byte[] blob) throws KeyFormatException;

    public abstract byte[] format(PublicKey key) throws KeyFormatException;

    public abstract byte[] getSignatureFrom(byte[] blob) throws KeyFormatException;

    public abstract byte[] sign(byte[] hash, PrivateKey key) throws KeyFormatException;

    /**
     * Reports a bad signature by throwing, not by a return value, so a caller goes on only when
     * this returns normally.
     */
    public abstract void verifySignature(byte[] signature, byte[] hash, PublicKey key) throws KeyFormatException;

    public abstract KeyPair generateKeyPair() throws KeyFormatException;
}
