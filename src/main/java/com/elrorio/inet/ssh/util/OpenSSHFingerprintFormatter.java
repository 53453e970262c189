package com.elrorio.inet.ssh.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * The fingerprint OpenSSH shows: "SHA256:" and the unpadded Base64 of the key blob's SHA-256.
 */
public class OpenSSHFingerprintFormatter implements KeyFingerprintFormatter {

    public String format(byte[] keyBlob) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyBlob);
            return "SHA256:" + Base64.getEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "SHA256";
    }
}
