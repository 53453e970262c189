package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;

import java.io.IOException;
import java.security.KeyPair;

/**
 * A key exchange method, run by the transport in the client or the server role.
 */
public abstract class KeyExchange {

    public static int exchangeCount;

    private final String algorithm;
    protected final Transport transport;

    protected KeyExchange(String algorithm, Transport transport) {
        this.algorithm = algorithm;
        this.transport = transport;
    }

    /** The method name offered in KEXINIT. */
    public String getAlgorithm() {
        return algorithm;
    }

    public abstract KeyCreator runClient(boolean validateServerKey, KeyFormat keyFormat) throws IOException;

    public abstract KeyCreator runServer(KeyPair serverKeyPair, KeyFormat keyFormat) throws IOException;
}
