/*
 * Builds CBC ciphers without padding for key file encryption. It maps an SSH cipher name to a JCA
 * algorithm, a key length and an IV length, and takes the key and IV from an IKeyFactory.
 */
package com.elrorio.inet.ssh.util.keyreader;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import java.security.GeneralSecurityException;

/**
 * Ciphers of encrypted key files, by their SSH names.
 */
public class CipherFactory {

    public Cipher createDecipher(String cipherName, IKeyFactory keyFactory) throws GeneralSecurityException {
        return create(Cipher.DECRYPT_MODE, cipherName, keyFactory);
    }

    public Cipher createEncipher(String cipherName, IKeyFactory keyFactory) throws GeneralSecurityException {
        return create(Cipher.ENCRYPT_MODE, cipherName, keyFactory);
    }

    private static Cipher create(int mode, String cipherName, IKeyFactory keyFactory) throws GeneralSecurityException {
        // Lower-cased so names match in any case, e.g. AES128-CBC.
        String name = cipherName.toLowerCase();
        String algorithm;
        int keyLength;
        int ivLength;
        if (name.equals("3des-cbc")) {
            algorithm = "DESede";
            keyLength = 24;
            ivLength = 8;
        } else if (name.equals("aes128-cbc") || name.equals("aes256-cbc")) {
            algorithm = "AES";
            // Key length in bytes: aes128-cbc takes 16 and aes256-cbc takes 32.
            keyLength = name.equals("aes128-cbc") ? 16 : 32;
            ivLength = 16;
        } else {
            throw new GeneralSecurityException("unsupported cipher " + cipherName);
        }
        // With NoPadding, the data passed through must be a whole number of blocks: 8 bytes for
        // DESede and 16 for AES.
        Cipher cipher = Cipher.getInstance(algorithm + "/CBC/NoPadding");
        // The key is requested before the IV, because Java evaluates arguments left to right.
        cipher.init(mode, keyFactory.createKey(algorithm, keyLength), new IvParameterSpec(keyFactory.createIv(ivLength)));
        return cipher;
    }
}
