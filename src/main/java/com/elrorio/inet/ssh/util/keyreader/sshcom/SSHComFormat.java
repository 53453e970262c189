/*
 * Reads an SSH.com key file. readRecord splits the armoured text into headers and a Base64 body,
 * then unpacks the body into a Record. restoreKeyPair checks the record's key type against the
 * subclass's, decrypts the record with a passphrase-based key when it reports itself encrypted,
 * and lets the subclass build the key pair.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SSH.com private key files: "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----", headers with
 * continuation lines, a Base64 body of magic number, length, key type, cipher and key data.
 */
public abstract class SSHComFormat implements KeyPairFormat {

    public static int flag;

    /**
     * The decoded body must start with this int, or reading fails.
     */
    private static final int MAGIC = 0x3f6ff9eb;

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    public KeyPair restoreKeyPair(byte[] contents, String passphrase) throws FormatException {
        try {
            Record record = readRecord(contents);
            // The check runs before decryption, so a file of another key type fails without the
            // passphrase being used.
            if (!record.getAlgorithm().equals(getAlgorithm())) {
                throw new FormatException("not a key of type " + getAlgorithm());
            }
            if (record.isEncrypted()) {
                record = record.decrypt(new CipherFactory(), new KeyFactory(passphrase));
            }
            return restoreKeyPair(record).toKeyPair();
        } catch (IOException e) {
            throw new FormatException(e.toString());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.toString());
        }
    }

    private static Record readRecord(byte[] contents) throws IOException, FormatException {
        BufferedReader reader = new BufferedReader(new StringReader(new String(contents, "ISO-8859-1")));
        String line = reader.readLine();
        if (line == null || !line.startsWith("---- BEGIN SSH2 ")) {
            throw new FormatException("not an SSH.com key file");
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        StringBuilder body = new StringBuilder();
        // Reading stops at the END marker or at the end of the text, so a file without an END line
        // is still read.
        while ((line = reader.readLine()) != null && !line.startsWith("---- END SSH2 ")) {
            int colon = line.indexOf(':');
            // A line is a header only while no body line has been read and its colon comes after
            // position 0. Once the first body line is read, every later line is body, colon or
            // not.
            if (body.length() == 0 && colon > 0) {
                StringBuilder value = new StringBuilder(line.substring(colon + 1).trim());
                // A trailing backslash is removed and the next line is appended untrimmed:
                // "Comment: abc\" followed by "def" gives "abcdef".
                while (value.length() > 0 && value.charAt(value.length() - 1) == '\\') {
                    value.setLength(value.length() - 1);
                    String next = reader.readLine();
                    value.append(next != null ? next : "");
                }
                headers.put(line.substring(0, colon).trim(), value.toString());
            } else {
                body.append(line.trim());
            }
        }
        DataReader data = new DataReader(new ByteArrayInputStream(Base64.getMimeDecoder().decode(body.toString())));
        if (data.readInt() != MAGIC) {
            throw new FormatException("bad magic number");
        }
        // The second int is read past and not compared with the body's length.
        data.readInt();
        String keyType = data.readString();
        String cipher = data.readString();
        return new Record(keyType, cipher, headers, data.readStringAsByteArray());
    }
}
