package com.elrorio.inet.ssh.util;

/**
 * Turns a host key blob into the fingerprint text stored for known hosts.
 */
public interface KeyFingerprintFormatter {

    String format(byte[] keyBlob);
}
