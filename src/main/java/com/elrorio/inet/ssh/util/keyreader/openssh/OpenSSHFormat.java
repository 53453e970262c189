/*
 * Restores a key pair from OpenSSH private key text in either of two forms. If the openssh-key-v1
 * armour is present, the Base64 body is decoded and walked field by field to the private section,
 * which the subclass reads. Otherwise the PEM block labelled with the subclass's type is decoded,
 * decrypted when a DEK-Info header is present, parsed as a DER sequence of integers and handed to
 * the subclass. I/O, security and runtime failures along the way are all turned into
 * FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * OpenSSH private key files: PEM ("BEGIN RSA/DSA PRIVATE KEY", ASN.1, optionally encrypted
 * with Proc-Type and DEK-Info) and unencrypted openssh-key-v1 files.
 */
public abstract class OpenSSHFormat implements KeyPairFormat {

    private static final String OPENSSH_LABEL = "OPENSSH PRIVATE KEY";
    /**
     * Fifteen bytes including the trailing zero byte, compared byte for byte with the start of the
     * decoded data.
     */
    private static final byte[] OPENSSH_MAGIC = "openssh-key-v1\0".getBytes();

    /** The PEM label word: RSA or DSA. */
    protected abstract String getPemType();

    /** The key type name in openssh-key-v1 files. */
    protected abstract String getKeyType();

    /** The key from the integers of the PEM ASN.1 sequence, version first. */
    protected abstract KeyPairSpec fromPem(List<BigInteger> values);

    /** The key from the private section of an openssh-key-v1 file, after the key type. */
    protected abstract KeyPairSpec fromOpenSsh(DataInputStream in) throws IOException;

    public KeyPair restoreKeyPair(byte[] contents, String passphrase) throws FormatException {
        try {
            // ISO-8859-1 maps every byte to one character, so any file content decodes without
            // error.
            String text = new String(contents, "ISO-8859-1");
            if (text.contains("-----BEGIN " + OPENSSH_LABEL + "-----")) {
                // This path ignores the passphrase and collects no headers.
                return readOpenSsh(decode(section(text, OPENSSH_LABEL, null))).toKeyPair();
            }
            List<String> headers = new ArrayList<String>();
            // For DSA the label is DSA PRIVATE KEY; the headers list receives lines such as
            // Proc-Type and DEK-Info.
            String body = section(text, getPemType() + " PRIVATE KEY", headers);
            byte[] der = decode(body);
            for (String header : headers) {
                if (header.startsWith("DEK-Info:")) {
                    // substring(9) drops the nine characters of DEK-Info:, leaving e.g.
                    // AES-128-CBC, a comma and the hex IV. Proc-Type is not consulted, because
                    // DEK-Info alone selects decryption.
                    der = decrypt(der, header.substring(9).trim(), passphrase);
                }
            }
            return fromPem(readSequence(der)).toKeyPair();
        } catch (IOException e) {
            throw new FormatException(e.toString());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.toString());
        } catch (RuntimeException e) {
            throw new FormatException(e.toString());
        }
    }

    /** The Base64 text between the armour lines; header lines go to the list. */
    private static String section(String text, String label, List<String> headers) throws FormatException {
        int begin = text.indexOf("-----BEGIN " + label + "-----");
        int end = text.indexOf("-----END " + label + "-----");
        // A missing BEGIN line, or an END line that is missing or comes before it, means there is
        // no block with this label.
        if (begin < 0 || end < begin) {
            throw new FormatException("no " + label);
        }
        StringBuilder body = new StringBuilder();
        for (String line : text.substring(begin, end).split("\r?\n")) {
            // Skips the BEGIN line, which the substring includes; the END line lies outside it.
            if (line.startsWith("-----")) {
                continue;
            }
            // Base64 has no colon, so a line with one after its first character is a header; with
            // a null list, headers are dropped.
            if (line.indexOf(':') > 0) {
                if (headers != null) {
                    headers.add(line.trim());
                }
            } else {
                body.append(line.trim());
            }
        }
        return body.toString();
    }

    private static byte[] decode(String base64) {
        // The MIME decoder ignores characters outside the Base64 alphabet, so stray whitespace
        // left in the body does no harm.
        return Base64.getMimeDecoder().decode(base64);
    }

    /** Decrypts with the key OpenSSL derives from the passphrase (EVP_BytesToKey, MD5). */
    private static byte[] decrypt(byte[] data, String dekInfo, String passphrase) throws GeneralSecurityException, IOException {
        String[] parts = dekInfo.split(",");
        String name = parts[0].trim().toUpperCase();
        String hex = parts[1].trim();
        // Two hex digits make one byte, so 32 digits give a 16-byte IV.
        byte[] iv = new byte[hex.length() / 2];
        for (int i = 0; i < iv.length; i++) {
            iv[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        String algorithm;
        int keyLength;
        if (name.startsWith("AES-")) {
            algorithm = "AES";
            // Characters 4 to 7 hold the key size in bits: AES-256-CBC gives 256 / 8 = 32 bytes.
            keyLength = Integer.parseInt(name.substring(4, 7)) / 8;
        } else if (name.equals("DES-EDE3-CBC")) {
            algorithm = "DESede";
            keyLength = 24;
        } else {
            throw new GeneralSecurityException("unsupported cipher " + name);
        }
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        byte[] block = new byte[0];
        // Each round hashes the previous block, the passphrase and the first 8 IV bytes as salt,
        // adding 16 bytes. AES-128 needs one round, and AES-256 and DES-EDE3 need two; for
        // DES-EDE3 the key spec below cuts off the 8 extra bytes.
        while (key.size() < keyLength) {
            md5.update(block);
            md5.update(passphrase.getBytes("UTF-8"));
            md5.update(iv, 0, 8);
            block = md5.digest();
            key.write(block);
        }
        Cipher cipher = Cipher.getInstance(algorithm + "/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.toByteArray(), 0, keyLength, algorithm), new IvParameterSpec(iv));
        // A wrong passphrase most often fails the padding check here; if it gets past that check,
        // the resulting bytes are rejected when parsed as ASN.1.
        return cipher.doFinal(data);
    }

    /** The integers of a DER SEQUENCE. */
    private static List<BigInteger> readSequence(byte[] der) throws FormatException {
        ByteArrayInputStream in = new ByteArrayInputStream(der);
        // 0x30 is the tag of a DER SEQUENCE.
        if (in.read() != 0x30) {
            throw new FormatException("not an ASN.1 sequence");
        }
        // The sequence length is read only to step past it; the loop runs to the end of the data
        // instead.
        readLength(in);
        List<BigInteger> values = new ArrayList<BigInteger>();
        while (in.available() > 0) {
            // 0x02 is the INTEGER tag; any other element stops parsing with an error.
            if (in.read() != 0x02) {
                throw new FormatException("not an ASN.1 integer");
            }
            byte[] value = new byte[readLength(in)];
            if (in.read(value, 0, value.length) != value.length) {
                throw new FormatException("ASN.1 integer cut short");
            }
            // DER integers are big-endian two's complement, the form BigInteger reads, so 02 01 00
            // yields 0.
            values.add(new BigInteger(value));
        }
        return values;
    }

    private static int readLength(ByteArrayInputStream in) throws FormatException {
        int first = in.read();
        // Short form: a first byte below 0x80 is the length itself. At the end of the data read()
        // gives -1, which also comes back here; the negative array size it causes becomes a
        // FormatException in restoreKeyPair.
        if (first < 0x80) {
            return first;
        }
        int length = 0;
        // Long form: the low seven bits count the length bytes that follow, e.g. 82 01 01 gives
        // 257.
        for (int i = first & 0x7F; i > 0; i--) {
            length = (length << 8) | in.read();
        }
        // The length may not be more than the bytes left.
        if (length < 0 || length > in.available()) {
            throw new FormatException("bad ASN.1 length");
        }
        return length;
    }

    private KeyPairSpec readOpenSsh(byte[] data) throws IOException, FormatException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        byte[] magic = new byte[OPENSSH_MAGIC.length];
        in.readFully(magic);
        if (!java.util.Arrays.equals(magic, OPENSSH_MAGIC)) {
            throw new FormatException("not an openssh-key-v1 file");
        }
        String cipher = SshString.readValue(in, "US-ASCII");
        // The KDF name and options are skipped; they matter only for encrypted files, which are
        // refused below.
        SshString.readValue(in);
        SshString.readValue(in);
        if (!cipher.equals("none")) {
            throw new FormatException("encrypted openssh-key-v1 files (bcrypt KDF) are not supported");
        }
        // The public keys are skipped; only the private section is read.
        for (long keys = SshUint32.readLongFrom(in); keys > 0; keys--) {
            SshString.readValue(in);
        }
        DataInputStream section = new DataInputStream(new ByteArrayInputStream(SshString.readValue(in)));
        if (section.readInt() != section.readInt()) {
            throw new FormatException("check values differ");
        }
        String type = SshString.readValue(section, "US-ASCII");
        if (!type.equals(getKeyType())) {
            throw new FormatException("not a key of type " + getKeyType());
        }
        // The stream now stands at the key fields after the type, which is where fromOpenSsh
        // expects to start.
        return fromOpenSsh(section);
    }
}
