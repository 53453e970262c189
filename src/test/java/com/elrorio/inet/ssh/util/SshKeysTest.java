/*
 * Generates RSA and DSA key files with the ssh-keygen and puttygen command-line tools in a
 * per-class temporary folder, then checks that KeyPairAssembler.restoreKeyPair reads them back
 * into usable key pairs. The unencrypted PEM key is the source of every PuTTY file, so those cases
 * compare private-key encodings against the PEM result instead of only signing. Other tests cover
 * refused passphrases, SshParameters copying and validation, and SHA-256 fingerprints checked
 * against ssh-keygen's own output, including a serialisation round trip of the verifier. Every
 * test relies on makeKeys having run first and on both tools being on the path.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import static org.junit.Assert.*;

/**
 * Key files made by Debian's ssh-keygen (openssh-client) and puttygen (putty-tools).
 */
public class SshKeysTest {

    /**
     * The class rule creates the folder once before makeKeys and deletes it after the last test,
     * so all tests share the same generated files.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static File pem;
    private static File pemEncrypted;
    private static File newFormat;
    private static File ppk2;
    private static File ppk2Encrypted;
    private static File ppk3;
    private static File dsa;

    /**
     * Stderr is merged into stdout, and the whole stream is drained before waitFor, so a chatty
     * tool cannot stall on a full pipe. The collected output becomes the assertion message when
     * the exit status is not 0.
     */
    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()));
        assertEquals(output, 0, process.waitFor());
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read blocks until at least one byte arrives and returns -1 at end of stream, so the loop
        // ends when the process closes its output.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @BeforeClass
    public static void makeKeys() throws Exception {
        File dir = folder.getRoot();
        pem = new File(dir, "rsa.pem");
        // -N "" gives an empty passphrase, -m PEM selects the traditional PEM encoding, and -q
        // quiets the tool's output.
        run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "", "-f", pem.getPath());
        pemEncrypted = new File(dir, "rsa-secret.pem");
        run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-m", "PEM", "-N", "secret", "-f", pemEncrypted.getPath());
        newFormat = new File(dir, "rsa.new");
        // Without -m the tool writes its newer private key format, which is the third input the
        // main test reads.
        run("ssh-keygen", "-q", "-t", "rsa", "-b", "2048", "-N", "", "-f", newFormat.getPath());
        File passphrase = new File(dir, "passphrase");
        // puttygen takes the new passphrase from this file, and the text matches the passphrase of
        // the encrypted PEM key.
        Files.write(passphrase.toPath(), "secret\n".getBytes());
        ppk2 = new File(dir, "rsa2.ppk");
        // Each PuTTY file is converted from the unencrypted PEM key, so it holds the same RSA key.
        // version=2 forces the older PPK layout.
        run("puttygen", pem.getPath(), "-O", "private", "--ppk-param", "version=2", "-o", ppk2.getPath());
        ppk2Encrypted = new File(dir, "rsa2-secret.ppk");
        run("puttygen", pem.getPath(), "-O", "private", "--ppk-param", "version=2", "--new-passphrase", passphrase.getPath(),
                "-o", ppk2Encrypted.getPath());
        ppk3 = new File(dir, "rsa3.ppk");
        // There is no --ppk-param here, so puttygen writes its default PPK version.
        run("puttygen", pem.getPath(), "-O", "private", "-o", ppk3.getPath());
        dsa = new File(dir, "dsa.pem");
        // The DSA key exists only for dsaKeysStopOnTheMaskedJcaName.
        run("ssh-keygen", "-q", "-t", "dsa", "-m", "PEM", "-N", "", "-f", dsa.getPath());
    }

    /**
     * A fresh assembler is used for each read, so no state carries over from one file to the next.
     */
    private static KeyPair read(File file, String passphrase) throws Exception {
        return new KeyPairAssembler().restoreKeyPair(file, passphrase);
    }

    /**
     * A sign-then-verify round trip with SHA256withRSA shows that the private and public halves
     * belong together. It accepts RSA keys only.
     */
    private static void assertSigns(KeyPair pair) throws Exception {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("data".getBytes());
        byte[] signature = signer.sign();
        signer.initVerify(pair.getPublic());
        signer.update("data".getBytes());
        assertTrue(signer.verify(signature));
    }

    @Test
    public void readsOpenSshAndPuttyRsaKeysPlainAndEncrypted() throws Exception {
        KeyPair fromPem = read(pem, "");
        assertSigns(fromPem);
        assertSigns(read(pemEncrypted, "secret"));
        assertSigns(read(newFormat, ""));
        // Equal PKCS#8 encodings prove that the PuTTY file decoded to exactly the key in the PEM
        // file, which a signature check alone would not show.
        assertArrayEquals(fromPem.getPrivate().getEncoded(), read(ppk2, "").getPrivate().getEncoded());
        assertArrayEquals(fromPem.getPrivate().getEncoded(), read(ppk2Encrypted, "secret").getPrivate().getEncoded());
        assertArrayEquals(fromPem.getPrivate().getEncoded(), read(ppk3, "").getPrivate().getEncoded());
        // The .pub line reads type, base64 blob and comment separated by spaces, so element 1 is
        // the SSH wire-format public key.
        String[] pub = new String(Files.readAllBytes(new File(pem.getPath() + ".pub").toPath())).split(" ");
        byte[] blob = Base64.getDecoder().decode(pub[1]);
        java.math.BigInteger modulus = ((RSAPublicKey) fromPem.getPublic()).getModulus();
        // An RSA blob holds the type string, the exponent and then the modulus, so the modulus
        // bytes end the blob. For example, if the modulus ends in bytes c3 7f, the blob's hex ends
        // "c37f" too.
        assertTrue(new java.math.BigInteger(1, blob).toString(16).endsWith(modulus.toString(16)));
    }

    @Test
    public void aWrongPassphraseIsRefused() throws Exception {
        // Both encrypted formats must report a wrong passphrase as FormatException rather than
        // return a key.
        for (File file : new File[] {pemEncrypted, ppk2Encrypted}) {
            try {
                read(file, "wrong");
                fail(file.getName());
            } catch (FormatException expected) {
                // no format reads it
            }
        }
    }

    @Test
    public void dsaKeysStopOnTheMaskedJcaName() throws Exception {
        try {
            read(dsa, "");
            fail();
        } catch (FormatException expected) {
            // DSSKeyFormat.JAVA_ALGORITHM is empty
        }
    }

    @Test
    public void parametersTakeAKeyFileAndTheEndpoint() throws Exception {
        // The key file is read and decrypted in the constructor, so the key pair is present before
        // anything else is set.
        SshParameters parameters = new SshParameters("127.0.0.1", 2222, "tester", "", pemEncrypted, "secret");
        assertNotNull(parameters.getKeyPair());
        parameters.setReadingTimeout(1500);
        parameters.setProxyHost("127.0.0.1");
        // The copy constructor must carry the port, timeout, user name and key pair, as the
        // asserts below check.
        SshParameters copy = new SshParameters(parameters);
        assertEquals(2222, copy.getSshPort());
        assertEquals(1500, copy.getReadingTimeout());
        assertEquals("tester", copy.getSshUsername());
        // This rules out only the text secret followed by a single quote in the string form.
        assertFalse(parameters.toString().contains("secret'"));
        assertArrayEquals(parameters.getKeyPair().getPrivate().getEncoded(), copy.getKeyPair().getPrivate().getEncoded());
        try {
            parameters.setConnectionTimeout(-1);
            fail();
        } catch (IllegalArgumentException expected) {
            // timeouts are 0 or more
        }
        try {
            parameters.setPrivateKey(new File(folder.getRoot(), "missing"));
            fail();
        } catch (IllegalArgumentException expected) {
            // the file is read when set
        }
    }

    @Test
    public void fingerprintsOfKnownKeysAreAccepted() throws Exception {
        String[] pub = new String(Files.readAllBytes(new File(pem.getPath() + ".pub").toPath())).split(" ");
        byte[] blob = Base64.getDecoder().decode(pub[1]);
        // ssh-keygen -l prints the bit count, fingerprint and comment separated by spaces, so
        // element 1 of the split is the SHA256 fingerprint used as the expected value.
        Process keygen = new ProcessBuilder("ssh-keygen", "-l", "-E", "sha256", "-f", pem.getPath() + ".pub").start();
        String oracle = new String(readAll(keygen.getInputStream())).split(" ")[1];
        String fingerprint = new OpenSSHFingerprintFormatter().format(blob);
        assertEquals(oracle, fingerprint);

        InetAddress host = InetAddress.getByName("127.0.0.1");
        SshHostKeys known = new SshHostKeys();
        known.addKey(host, fingerprint);
        HostKeyFingerprintVerifier verifier = new HostKeyFingerprintVerifier(known);
        // verify returns normally for a known key, while an unknown blob throws
        // VerificationException.
        verifier.verify(host, blob);
        try {
            verifier.verify(host, new byte[] {1, 2, 3});
            fail();
        } catch (VerificationException expected) {
            // not a known key
        }
        // parameters holding the verifier are serialised and restored, and the key is still known
        SshParameters parameters = new SshParameters("127.0.0.1", "tester", "secret");
        parameters.setHostKeyVerifier(verifier);
        // The round trip through Java serialisation requires the verifier and its SshHostKeys to
        // be serialisable, and the restored verifier must still accept the blob.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(parameters);
        }
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(
                new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
            ((SshParameters) in.readObject()).getHostKeyVerifier().verify(host, blob);
        }
        // The copy constructor gives an independent set: removing the key from the copy leaves the
        // original unchanged.
        SshHostKeys copy = new SshHostKeys(known);
        copy.removeKey(host, fingerprint);
        assertFalse(copy.isKnownKey(host, fingerprint));
        assertTrue(known.isKnownKey(host, fingerprint));
    }
}
