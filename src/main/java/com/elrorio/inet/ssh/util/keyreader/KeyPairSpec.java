/*
 * Holds a public and a private key spec with their JCA algorithm name, and turns them into a
 * KeyPair through that algorithm's KeyFactory.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.spec.KeySpec;

/**
 * The public and private key specifications of a key pair, with their JCA algorithm name.
 */
public class KeyPairSpec {

    private final String algorithm;
    private final KeySpec publicSpec;
    private final KeySpec privateSpec;

    public KeyPairSpec(String algorithm, KeySpec publicSpec, KeySpec privateSpec) {
        this.algorithm = algorithm;
        this.publicSpec = publicSpec;
        this.privateSpec = privateSpec;
    }

    public KeyPair toKeyPair() throws GeneralSecurityException {
        // Throws NoSuchAlgorithmException when no provider offers the algorithm, and
        // InvalidKeySpecException when a spec does not fit it; both are GeneralSecurityException.
        KeyFactory factory = KeyFactory.getInstance(algorithm);
        return new KeyPair(factory.generatePublic(publicSpec), factory.generatePrivate(privateSpec));
    }
}
