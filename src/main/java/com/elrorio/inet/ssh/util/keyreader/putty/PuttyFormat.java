/*
 * Parses the text of a PuTTY key file into headers, decrypts the private blob when needed, and
 * checks the file's MAC over the key parts. Only after the MAC matches are the blobs passed to the
 * subclass's toSpec. The subclass supplies the key type that the version line must name and the
 * order of the integers. Every failure, runtime ones included, leaves as a FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.ByteFormat;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * PuTTY key files (PPK): version 2, plain or AES-256-CBC with the SHA-1 key derivation and an
 * HMAC-SHA1 check, and plain version 3 (HMAC-SHA-256). Encrypted version 3 files need Argon2,
 * which is not supported.
 */
public abstract class PuttyFormat implements KeyPairFormat {

    /** The key type name of the file's first line. */
    protected abstract String getKeyType();

    /** The key from the public blob, after its key type, and the private blob. */
    protected abstract KeyPairSpec toSpec(DataInputStream publicBlob, DataInputStream privateBlob) throws IOException;

    public KeyPair restoreKeyPair(byte[] contents, String passphrase) throws FormatException {
        try {
            // ISO-8859-1 maps each byte to one char, so no byte content fails to decode.
            BufferedReader reader = new BufferedReader(new StringReader(new String(contents, "ISO-8859-1")));
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            int version = 0;
            String type = null;
            while ((line = reader.readLine()) != null) {
                // Only lines containing ": " are headers; any other line, such as a blank one, is
                // skipped.
                int colon = line.indexOf(": ");
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon);
                String value = line.substring(colon + 2).trim();
                if (name.startsWith("PuTTY-User-Key-File-")) {
                    // "PuTTY-User-Key-File-" is 20 chars long, so "PuTTY-User-Key-File-2: ssh-rsa"
                    // gives version 2 and type "ssh-rsa".
                    version = Integer.parseInt(name.substring(20));
                    type = value;
                } else if (name.endsWith("-Lines")) {
                    StringBuilder body = new StringBuilder();
                    // The value counts the Base64 lines that follow. They are read here and joined
                    // without separators, so they are never parsed as headers; "Public-Lines: 6"
                    // takes the next six lines.
                    for (int i = Integer.parseInt(value); i > 0; i--) {
                        body.append(reader.readLine());
                    }
                    headers.put(name, body.toString());
                } else {
                    headers.put(name, value);
                }
            }
            // Also fails when no version line was found, because type then stays null.
            if (type == null || !type.equals(getKeyType())) {
                throw new FormatException("not a PuTTY key of type " + getKeyType());
            }
            String encryption = headers.get("Encryption");
            String comment = headers.get("Comment");
            byte[] publicBlob = Base64.getMimeDecoder().decode(headers.get("Public-Lines"));
            byte[] privateBlob = Base64.getMimeDecoder().decode(headers.get("Private-Lines"));
            // Any value except "none" counts as encrypted, including a missing Encryption header.
            boolean encrypted = !"none".equals(encryption);
            Mac mac;
            if (version == 2) {
                String secret = encrypted ? passphrase : "";
                if (encrypted) {
                    // The AES-256 key is all 20 bytes of SHA-1(0,0,0,0 + passphrase) followed by
                    // the first 12 bytes of SHA-1(0,0,0,1 + passphrase).
                    byte[] key = new byte[32];
                    System.arraycopy(sha1(new byte[] {0, 0, 0, 0}, passphrase), 0, key, 0, 20);
                    System.arraycopy(sha1(new byte[] {0, 0, 0, 1}, passphrase), 0, key, 20, 12);
                    // With no padding and a zero IV, the blob length must be a multiple of 16 or
                    // doFinal throws. Trailing fill bytes stay after the integers that toSpec
                    // reads.
                    Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
                    privateBlob = cipher.doFinal(privateBlob);
                }
                mac = Mac.getInstance("HmacSHA1");
                // The MAC key is SHA-1 of the fixed ASCII text followed by the UTF-8 secret. An
                // unencrypted file uses an empty secret.
                mac.init(new SecretKeySpec(sha1("putty-private-key-file-mac-key".getBytes("US-ASCII"), secret), "HmacSHA1"));
            } else if (version == 3 && !encrypted) {
                // the MAC key is empty; HMAC pads a key with zero bytes, so one zero byte is the same key
                mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(new byte[1], "HmacSHA256"));
            } else {
                // Encrypted version 3 and any version other than 2 or 3 are refused.
                throw new FormatException("PuTTY key file version " + version + (encrypted ? " encrypted with Argon2" : "")
                        + " is not supported");
            }
            ByteArrayOutputStream macData = new ByteArrayOutputStream();
            // The MAC covers type, encryption, comment (empty when absent), the public blob and
            // the decrypted private blob. A wrong passphrase therefore shows up as a mismatch
            // here.
            SshString.writeValue(type, "UTF-8", macData);
            SshString.writeValue(encryption, "UTF-8", macData);
            SshString.writeValue(comment != null ? comment : "", "UTF-8", macData);
            SshString.writeValue(publicBlob, macData);
            SshString.writeValue(privateBlob, macData);
            // The text that ByteFormat.format makes of the MAC is compared with Private-MAC
            // ignoring case; a missing header never matches.
            if (!ByteFormat.format(mac.doFinal(macData.toByteArray())).equalsIgnoreCase(headers.get("Private-MAC"))) {
                throw new FormatException("the MAC does not match: wrong passphrase or damaged file");
            }
            DataInputStream publicIn = new DataInputStream(new ByteArrayInputStream(publicBlob));
            // Skips the key type string at the start of the public blob, so toSpec starts at the
            // first integer.
            SshString.readValue(publicIn);
            return toSpec(publicIn, new DataInputStream(new ByteArrayInputStream(privateBlob))).toKeyPair();
        } catch (IOException e) {
            throw new FormatException(e.toString());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.toString());
        } catch (RuntimeException e) {
            throw new FormatException(e.toString());
        }
    }

    private static byte[] sha1(byte[] prefix, String passphrase) throws GeneralSecurityException, IOException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(prefix);
        return sha1.digest(passphrase.getBytes("UTF-8"));
    }
}
