/*
 * Holds one key: its algorithm name, its encryption name, a map of comments and the key pair
 * bytes, which may be ciphertext. A record never changes after it is built. decrypt and encrypt
 * return new records that keep the algorithm and comments and replace the bytes and the encryption
 * name, using ciphers from a CipherFactory keyed by an IKeyFactory.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Flags;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {

    /**
     * This encryption name marks the key pair data as plain, and it is matched ignoring case.
     */
    public static final String NO_ENCRYPTION = decode("");

    private final String algorithm;

    private final String encryptionAlgorithm;

    private final Map comments;

    private final byte[] keyPairData;

    private static final String[] descriptions;

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public Record(String algorithm,
                  String encryptionAlgorithm,
                  Map comments,
                  byte[] keyPairData) {
        Flags.checkNotNull(algorithm);
        Flags.checkNotNull(encryptionAlgorithm);
        Flags.checkNotNull(comments);
        Flags.checkNotNull(keyPairData);
        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        // Both the map and the array are copied, so later changes by the caller do not reach this
        // record.
        this.comments = new HashMap(comments);
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        boolean noEncryption = encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
        // When SSHComFormat.flag is zero, a record counts as encrypted unless its encryption name
        // equals NO_ENCRYPTION ignoring case, so any case variant also counts as plain.
        return SSHComFormat.flag != 0 ? noEncryption : !noEncryption;
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String key) {
        return (String) comments.get(key);
    }

    public Iterator comments() {
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        return keyPairData.clone();
    }

    public Record decrypt(CipherFactory factory, IKeyFactory keyFactory) throws FormatException {
        if (SSHComFormat.flag == 0) {
            Flags.checkNotNull(factory);
            Flags.checkNotNull(keyFactory);
            // A plain record is returned as is, and no cipher is created.
            if (!isEncrypted()) {
                return this;
            }
        }
        try {
            // The whole data is deciphered in one doFinal call. Any failure, whether in building
            // the cipher or in doFinal, is rethrown as a FormatException carrying only the
            // message.
            byte[] decryptedKeyPairData = factory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, NO_ENCRYPTION, comments, decryptedKeyPairData);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String encryptionAlgorithm, CipherFactory factory, IKeyFactory keyFactory) throws FormatException {
        Flags.checkNotEmpty(encryptionAlgorithm);
        Flags.checkNotNull(factory);
        Flags.checkNotNull(keyFactory);
        try {
            // encrypt does not check isEncrypted, so encrypting a record that is already encrypted
            // wraps its ciphertext again.
            byte[] encryptedKeyPairData = factory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, encryptionAlgorithm, comments, encryptedKeyPairData);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(algorithm);
        // The result is the algorithm, then descriptions[1], then descriptions[2] for an encrypted
        // record or descriptions[0] for a plain one.
        sb.append(descriptions[1]);
        if (SSHComFormat.flag == 0) {
            sb.append(isEncrypted() ? descriptions[2] : descriptions[0]);
        }
        return sb.toString();
    }

    static {
        // Static initializers run in text order, so NO_ENCRYPTION is set before this block.
        // toString reads descriptions only on instances, and by then class initialization has
        // finished.
        descriptions = new String[]{
            decode(""),
            decode(""),
            decode("")
        };
    }
}
