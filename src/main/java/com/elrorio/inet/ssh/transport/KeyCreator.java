package com.elrorio.inet.ssh.transport;

import java.security.MessageDigest;

/**
 * Derives the IVs and keys of a key exchange (RFC 4253 section 7.2):
 * HASH(K || H || letter || session_id), extended by HASH(K || H || K1 || ...) as long as needed.
 */
public class KeyCreator {

    private final byte[] sharedSecret;
    private final byte[] exchangeHash;
    private final MessageDigest digest;

    /** @param sharedSecret K, encoded as an mpint */
    public KeyCreator(byte[] sharedSecret, byte[] exchangeHash, MessageDigest digest) {
        this.sharedSecret = sharedSecret.clone();
        this.exchangeHash = exchangeHash.clone();
        this.digest = digest;
    }

    public byte[] getExchangeHash() {
        return exchangeHash.clone();
    }

    /** The key for the letter ('A' to 'F'), of the given length in bytes. */
    public synchronized byte[] createKey(char letter, byte[] sessionId, int length) {
        digest.reset();
        digest.update(sharedSecret);
        digest.update(exchangeHash);
        digest.update((byte) letter);
        digest.update(sessionId);
        byte[] key = digest.digest();
        while (key.length < length) {
            digest.reset();
            digest.update(sharedSecret);
            digest.update(exchangeHash);
            digest.update(key);
            byte[] more = digest.digest();
            byte[] longer = new byte[key.length + more.length];
            System.arraycopy(key, 0, longer, 0, key.length);
            System.arraycopy(more, 0, longer, key.length, more.length);
            key = longer;
        }
        byte[] result = new byte[length];
        System.arraycopy(key, 0, result, 0, length);
        return result;
    }
}
