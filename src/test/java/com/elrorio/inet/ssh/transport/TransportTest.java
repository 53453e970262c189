/*
 * Tests the SSH transport layer: algorithm choice in AlgorithmSuite, byte-exact message round
 * trips, key derivation in KeyCreator, sealing packets with a cipher and MAC, and a connect that
 * ends in a LinkageError. Pipe is a Transport over given streams, so two instances joined by piped
 * streams can write packets to each other and read them without a network. All packet tests run on
 * one thread and rely on the pipe buffers holding a whole packet.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.util.ConnectionParameters;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.Test;

import javax.crypto.Cipher;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import static org.junit.Assert.*;

public class TransportTest {

    /**
     * Builds a KEXINIT with one key-exchange name, two host key formats, the given ciphers,
     * hmac-sha1 and no compression, for both directions.
     */
    private static SshMsgKexInit init(String kex, String... ciphers) {
        return new SshMsgKexInit(new String[] {kex}, new String[] {"ssh-dss", "ssh-rsa"}, ciphers,
                new String[] {"hmac-sha1"}, new String[] {"none"});
    }

    /**
     * The bytes include the leading message type, which readFrom does not expect, hence the offset
     * of 1 below.
     */
    private static byte[] bytes(SshMsgKexInit message) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        return out.toByteArray();
    }

    @Test
    public void theSuiteTakesTheClientsFirstChoiceTheServerHas() throws Exception {
        // The first message is the client's; both sides list aes256-ctr and aes128-ctr, and the
        // client lists aes256-ctr first, so it wins in both directions, just as ssh-dss does among
        // the host key formats.
        AlgorithmSuite suite = new AlgorithmSuite(init("dh", "aes256-ctr", "aes128-ctr"), init("dh", "aes128-ctr", "aes256-ctr"));
        assertEquals("dh", suite.getKeyExchange());
        assertEquals("ssh-dss", suite.getServerHostKeyFormat());
        assertEquals("aes256-ctr", suite.getClientServerCipher());
        assertEquals("aes256-ctr", suite.getServerClientCipher());
        assertEquals("hmac-sha1", suite.getClientServerMac());
        // No language lists are given, so the chosen language is the empty string.
        assertEquals("", suite.getClientServerLang());
        try {
            // With no cipher in common, construction throws TransportException.
            new AlgorithmSuite(init("dh", "aes128-ctr"), init("dh", "3des-cbc"));
            fail();
        } catch (TransportException expected) {
            // no common cipher
        }
    }

    @Test
    public void aReceivedKexInitWritesBackItsExactBytes() throws Exception {
        byte[] sent = bytes(init("dh", "aes128-ctr"));
        // The last four bytes are the reserved field, and a nonzero value there can only come back
        // if the reader keeps the bytes it received.
        sent[sent.length - 1] = 7; // a reserved field that is not zero
        // The offset of 1 skips the type byte, which readFrom does not read.
        SshMsgKexInit received = SshMsgKexInit.readFrom(new ByteArrayInputStream(sent, 1, sent.length - 1));
        assertArrayEquals(sent, bytes(received));
        assertEquals("aes128-ctr", received.getClientServerEncryptionAlgorithms().toString());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SshMsgUnimplemented(42).writeTo(out);
        new SshMsgIgnore(new byte[] {1, 2}).writeTo(out);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        // Each message starts with its type byte, and each readFrom expects the stream to be just
        // past it.
        assertEquals(SshMsgUnimplemented.TYPE, in.read());
        SshMsgUnimplemented.readFrom(in);
        assertEquals(SshMsgIgnore.TYPE, in.read());
        assertArrayEquals(new byte[] {1, 2}, SshMsgIgnore.readFrom(in).getData());
    }

    @Test
    public void keysFollowRfc4253AndDifferByLetter() throws Exception {
        byte[] k = {0, 0, 0, 1, 5};
        byte[] h = "exchange hash".getBytes();
        byte[] sessionId = "session".getBytes();
        // The test recomputes RFC 4253's derivation by hand: K1 = SHA-1(K ‖ H ‖ letter ‖ session
        // id), then K2 = SHA-1(K ‖ H ‖ K1).
        KeyCreator creator = new KeyCreator(k, h, MessageDigest.getInstance("SHA-1"));
        byte[] key = creator.createKey('C', sessionId, 32);
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        sha1.update(k);
        sha1.update(h);
        sha1.update((byte) 'C');
        byte[] k1 = sha1.digest(sessionId);
        sha1.update(k);
        sha1.update(h);
        byte[] k2 = sha1.digest(k1);
        // A 32-byte key needs two SHA-1 outputs: all 20 bytes of K1 and the first 12 of K2.
        assertArrayEquals(Arrays.copyOf(k1, 20), Arrays.copyOf(key, 20));
        assertArrayEquals(Arrays.copyOf(k2, 12), Arrays.copyOfRange(key, 20, 32));
        // Only the letter changes, and the key must change with it.
        assertFalse(Arrays.equals(key, creator.createKey('D', sessionId, 32)));
    }

    private static class Pipe extends Transport {
        Pipe(java.io.InputStream in, java.io.OutputStream out) {
            super(new TransportConfiguration());
            setStreams(null, in, out);
        }
    }

    @Test
    public void packetsAreSealedAndOpenedWithCipherAndMac() throws Exception {
        // A 64 KiB buffer lets one thread write a whole packet before reading it without blocking.
        PipedInputStream aIn = new PipedInputStream(1 << 16);
        PipedInputStream bIn = new PipedInputStream(1 << 16);
        Pipe a = new Pipe(aIn, new PipedOutputStream(bIn));
        Pipe b = new Pipe(bIn, new PipedOutputStream(aIn));
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        byte[] macKey = new byte[20];
        Arrays.fill(key, (byte) 3);
        // Before setKeys, packets cross in plain form.
        a.writePacket(new byte[] {50, 1});
        assertArrayEquals(new byte[] {50, 1}, b.readPacket());
        // a encrypts what it sends and b decrypts what it receives, using the same key, IV and MAC
        // key.
        a.setKeys(true, Transport.cipher(Cipher.ENCRYPT_MODE, key, iv), Transport.mac("HmacSHA1", macKey));
        b.setKeys(false, Transport.cipher(Cipher.DECRYPT_MODE, key, iv), Transport.mac("HmacSHA1", macKey));
        byte[] payload = new byte[1000];
        Arrays.fill(payload, (byte) 9);
        a.writePacket(payload);
        int sealed = bIn.available();
        // The encrypted part is a whole number of 16-byte blocks, followed by the 20-byte
        // HMAC-SHA1 tag.
        assertEquals(0, (sealed - 20) % 16);
        assertArrayEquals(payload, b.readPacket());
        // A second packet under the same keys still opens, so the cipher and MAC state carry over
        // from one packet to the next.
        a.writePacket(new byte[] {94});
        assertArrayEquals(new byte[] {94}, b.readPacket());
    }

    @Test
    public void aTamperedPacketFailsItsMac() throws Exception {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        Pipe a = new Pipe(new ByteArrayInputStream(new byte[0]), wire);
        byte[] key = new byte[16];
        a.setKeys(true, Transport.cipher(Cipher.ENCRYPT_MODE, key, key), Transport.mac("HmacSHA256", key));
        a.writePacket(new byte[] {50, 1, 2, 3});
        byte[] packet = wire.toByteArray();
        // Flipping one bit inside the sealed bytes must make the receiver's MAC check fail.
        packet[10] ^= 1;
        Pipe b = new Pipe(new ByteArrayInputStream(packet), new ByteArrayOutputStream());
        b.setKeys(false, Transport.cipher(Cipher.DECRYPT_MODE, key, key), Transport.mac("HmacSHA256", key));
        try {
            b.readPacket();
            fail();
        } catch (TransportException expected) {
            assertTrue(expected.getMessage().contains("MAC"));
        }
    }

    @Test
    public void aTruncatedServiceAcceptIsAnError() throws Exception {
        try {
            // The length prefix announces 9 bytes, but only one follows.
            SshMsgServiceAccept.readFrom(new ByteArrayInputStream(new byte[] {0, 0, 0, 9, 's'}));
            fail();
        } catch (Exception expected) {
            // the service name is cut short
        }
    }

    @Test
    public void aConnectStopsAtTheMaskedKeyExchange() throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.start();
        try {
            new TransportClient(new ConnectionParameters("127.0.0.1", server.getPort(), 5000), new TransportConfiguration());
            fail();
        } catch (LinkageError expected) {
            // DHKeyExchange parses its masked prime when it loads
        } finally {
            // The server is stopped in finally, so its port and threads are released whatever the
            // outcome.
            server.stop();
        }
    }
}
