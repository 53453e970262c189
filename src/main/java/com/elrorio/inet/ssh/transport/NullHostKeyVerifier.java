/*
 * HostKeyVerifier whose verify returns without looking at the address or key blob, so it never
 * rejects a host key.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.HostKeyVerifier;

import java.net.InetAddress;

/**
 * Accepts every host key.
 */
public class NullHostKeyVerifier implements HostKeyVerifier {

    private static final long serialVersionUID = 1L;

    public void verify(InetAddress address, byte[] keyBlob) {
    }
}
