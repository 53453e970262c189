/*
 * Checks a server's host key by turning its raw bytes into a fingerprint string with a formatter
 * and asking an SshHostKeys store whether that fingerprint is registered for the server's address.
 * Both collaborators are set once at construction and must be non-null; the one-argument
 * constructor pairs the store with an OpenSSH-style formatter.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.util.Flags;

import java.net.InetAddress;

public class HostKeyFingerprintVerifier implements HostKeyVerifier {

    private final KeyFingerprintFormatter formatter;
    private final SshHostKeys knownKeys;
    private static final String[] toStringParts;

    static {
        toStringParts = new String[] { decode(""), decode("") };
    }

    public HostKeyFingerprintVerifier(KeyFingerprintFormatter formatter, SshHostKeys knownKeys) {
        Flags.checkNotNull(formatter);
        this.formatter = formatter;
        Flags.checkNotNull(knownKeys);
        this.knownKeys = knownKeys;
    }

    public HostKeyFingerprintVerifier(SshHostKeys knownKeys) {
        this(new OpenSSHFingerprintFormatter(), knownKeys);
    }

    /**
     * Returning normally means the key is accepted. VerificationException is thrown when the store
     * does not report this fingerprint as known for the address. Stored strings must come from the
     * same formatter output, since matching is by the formatted string.
     */
    public void verify(InetAddress server, byte[] serverHostKeyBytes) throws VerificationException {
        String fingerprint = formatter.format(serverHostKeyBytes);
        if (!knownKeys.isKnownKey(server, fingerprint)) {
            throw new VerificationException();
        }
    }
    
    public SshHostKeys getKnownKeys() {
        return knownKeys;
    }
    
    @Override
    public String toString() {
        return toStringParts[1] + formatter + toStringParts[0] + knownKeys + '}';
    }

    // Strings are stored XOR-encoded and decoded once when the class is loaded.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
