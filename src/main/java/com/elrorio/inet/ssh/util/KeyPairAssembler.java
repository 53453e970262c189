/*
 * Builds a java.security.KeyPair from private key data by offering the input to an ordered list of
 * KeyPairFormat readers and returning the first pair a reader produces. The stream, file and
 * string entry points all reduce their input to a byte array and end in the byte-array method. The
 * list starts with RSA and DSA readers for four key-file families. Callers can change it with
 * addFormat and removeFormat, and list order decides which reader gets the first try.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Flags;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyPairAssembler {

    /**
     * Chunk size for copying a stream into memory. It changes only how many reads happen, not the
     * bytes collected.
     */
    private static final int BUFFER_SIZE = 128;
    private static final String charsetName;
    /**
     * Ordered list of readers with no two equal entries, kept so by addFormat.
     */
    private final List formats;
    private static final String[] messages;

    static {
        charsetName = decode("");
        messages = new String[] { decode(""), decode("") };
    }

    /**
     * Readers are tried in registration order, so the OpenSSH RSA reader is first and the VanDyke
     * DSA reader last. Each is added through addFormat, so two readers that compare equal would
     * fail its duplicate check here.
     */
    public KeyPairAssembler() {
        formats = new ArrayList();

        addFormat(new com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.putty.DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.RSAFormat());
        addFormat(new com.elrorio.inet.ssh.util.keyreader.vandyke.DSAFormat());
    }

    /**
     * Membership uses equals through List.contains. A null format is rejected before the lookup.
     */
    public boolean containsFormat(KeyPairFormat format) {
        Flags.checkNotNull(format);
        return formats.contains(format);
    }

    public void addFormat(KeyPairFormat format) {
        // A format already in the list is rejected with messages[1]. Null is rejected too, through
        // containsFormat.
        Flags.checkArgument(!containsFormat(format), messages[1]);
        formats.add(format);
    }

    /**
     * Removing a format that is absent does nothing. With every format removed, every restore
     * fails.
     */
    public void removeFormat(KeyPairFormat format) {
        formats.remove(format);
    }

    /**
     * Each reader is tried in list order, and an exception of any type from a reader counts as
     * "not this format". An empty list, or a list where every reader throws, ends in
     * FormatException with messages[0]. The passphrase must be non-null even for unencrypted keys.
     */
    public KeyPair restoreKeyPair(byte[] bytes, String passPhrase) throws FormatException {
        int state = ReadUtil.state;
        Flags.checkNotNull(bytes);
        Flags.checkNotNull((Object) passPhrase);
        Iterator i = formats.iterator();
        while (true) {
            Object next = i;
            if (state == 0) {
                if (!i.hasNext()) {
                    break;
                }
                next = i.next();
            }
            KeyPairFormat format = (KeyPairFormat) next;
            try {
                return format.restoreKeyPair(bytes, passPhrase);
            } catch (Exception e) {
                // try the next format
                if (state != 0) {
                    break;
                }
            }
        }

        throw new FormatException(messages[0]);
    }

    /**
     * The whole stream is buffered before parsing. For example, a 300-byte stream is read as 128,
     * 128 and 44 bytes, then -1 ends the loop. This method does not close the stream, so the
     * caller still owns it.
     */
    public KeyPair restoreKeyPair(InputStream in, String passphrase) throws FormatException, IOException {
        int state = ReadUtil.state;
        Flags.checkNotNull(in);
        Flags.checkNotNull((Object) passphrase);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int numberOfBytesRead = in.read(buffer);
        while (numberOfBytesRead != -1) {
            b.write(buffer, 0, numberOfBytesRead);
            numberOfBytesRead = in.read(buffer);
            if (state != 0) {
                break;
            }
        }

        KeyPair keyPair = restoreKeyPair(b.toByteArray(), passphrase);
        if (Flags.enabled) {
            state++;
            ReadUtil.state = state;
        }
        return keyPair;
    }

    public KeyPair restoreKeyPair(File file, String passPhrase) throws FormatException, IOException {
        // The stream is closed in the finally block, so the file handle is released even when
        // parsing throws.
        FileInputStream inputStream = new FileInputStream(file);
        try {
            return restoreKeyPair(inputStream, passPhrase);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    public KeyPair restoreKeyPair(String s, String passPhrase) throws FormatException {
        try {
            // The text is encoded with charsetName before parsing. An unsupported charset is
            // reported as a FormatException carrying the original message.
            return restoreKeyPair(s.getBytes(charsetName), passPhrase);
        } catch (UnsupportedEncodingException e) {
            throw new FormatException(e.getMessage());
        }
    }

    // Strings are stored XOR-encoded and decoded once when the class is loaded.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
