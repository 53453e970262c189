/*
 * Turns a passphrase into cipher keys by chained hashing and hands out zero-filled IVs. The
 * passphrase is encoded once with a fixed charset when the object is built. createKey hashes those
 * bytes together with the key bytes produced so far, fills the key one 16-byte block at a time,
 * and trims the result to the requested length.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Flags;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private static final String errorMessage = decode("");

    private static final String digestAlgorithm = decode("tPt");

    private static final String charset = decode("");

    private static final int BLOCK_SIZE = 16;

    private final byte[] passphraseBytes;

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public KeyFactory(String passphrase) {
        Flags.checkNotNull(passphrase);
        try {
            this.passphraseBytes = passphrase.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphraseBytes, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public Key createKey(String algorithm, int qKeyLength) {
        try {
            MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);
            // The buffer is the requested length rounded up to whole blocks, so a 24-byte key
            // fills 32 bytes and SecretKeySpec below keeps only the first 24.
            byte[] key = new byte[roundToBlockSize(qKeyLength)];
            // Block i is the first 16 bytes of hash(passphrase || key[0..i)). digest() resets the
            // MessageDigest, so each block starts fresh. For 32 bytes, block 0 is hash(passphrase)
            // and block 1 is hash(passphrase || block 0).
            for (int i = 0; i <= key.length - BLOCK_SIZE; i += BLOCK_SIZE) {
                digest.update(passphraseBytes);
                digest.update(key, 0, i);
                // The digest must yield at least 16 bytes or arraycopy throws, and the catch turns
                // that into a RuntimeException carrying only the message.
                System.arraycopy(digest.digest(), 0, key, i, BLOCK_SIZE);
                if(SSHComFormat.flag != 0) {
                    break;
                }
            }
            return new SecretKeySpec(key, 0, qKeyLength, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] createIv(int qIvSize) {
        Flags.checkRange(qIvSize, 0L, errorMessage);
        // A new Java array is zero-filled, so the size is the only thing that varies.
        return new byte[qIvSize];
    }

    private int roundToBlockSize(int qKeyLength) {
        qKeyLength = SSHComFormat.flag != 0 ? qKeyLength : ((qKeyLength > BLOCK_SIZE) ? qKeyLength : BLOCK_SIZE);
        // When SSHComFormat.flag is zero, the length is raised to at least 16 and then rounded up
        // to a multiple of 16: 5 gives 16, 16 stays 16, and 17 gives 32.
        return (SSHComFormat.flag != 0) ? qKeyLength % BLOCK_SIZE : (qKeyLength % BLOCK_SIZE == 0) ? qKeyLength : (qKeyLength / BLOCK_SIZE + 1) * BLOCK_SIZE;
    }
}
