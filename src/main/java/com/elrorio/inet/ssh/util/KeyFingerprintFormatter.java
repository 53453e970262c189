package com.elrorio.inet.ssh.util;

import java.io.Serializable;

/**
 * Turns a host key blob into the fingerprint text stored for known hosts. Serialisable, as the
 * verifiers that hold one are.
 */
public interface KeyFingerprintFormatter extends Serializable {

    String format(byte[] keyBlob);
}
