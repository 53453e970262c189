package com.elrorio.inet.ssh.util;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Decides whether a server's host key is accepted.
 */
public interface HostKeyVerifier extends Serializable {

    /** Throws when the key blob is not accepted for the address. */
    void verify(InetAddress address, byte[] keyBlob) throws VerificationException;
}
