/*
 * Represents the key exchange init message: a 16-byte cookie, ten name lists, the first-packet
 * flag and a reserved uint32. Offers built locally get a fresh random cookie and use one cipher,
 * MAC and compression list for both directions. Received messages are parsed by readFrom in the
 * same field order that writeTo emits. The getters wrap each list in a new SshNameList, so callers
 * cannot change the stored names.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

/**
 * SSH_MSG_KEXINIT: the algorithms a side offers. Written back, a received message gives
 * exactly the bytes that came, as the exchange hash needs.
 */
public class SshMsgKexInit extends Message {

    /**
     * Message number of KEXINIT, passed to the superclass as the type.
     */
    public static final int TYPE = 20;

    private final byte[] cookie;
    /** kex, host key, then cipher, MAC, compression and language, each client-to-server then server-to-client. */
    private final String[][] lists;
    private final boolean firstKexPacketFollows;
    private final long reserved;

    /**
     * Reads no type byte; parsing starts at the cookie, so the caller must already have taken the
     * type off the stream.
     */
    public static SshMsgKexInit readFrom(InputStream in) throws IOException {
        byte[] cookie = new byte[16];
        new DataInputStream(in).readFully(cookie);
        String[][] lists = new String[10][];
        // Reads exactly ten name lists in wire order; an empty list on the wire comes back as an
        // empty array.
        for (int i = 0; i < lists.length; i++) {
            lists[i] = SshNameList.readNamesFrom(in);
        }
        boolean follows = SshBoolean.readBooleanFrom(in);
        return new SshMsgKexInit(cookie, lists, follows, SshUint32.readLongFrom(in));
    }

    /** A new offer with a random cookie. */
    public SshMsgKexInit(String[] kex, String[] hostKey, String[] ciphers, String[] macs, String[] compression) {
        // Each of ciphers, macs and compression fills both the client-to-server and the
        // server-to-client slot, e.g. the default ciphers go to lists[2] and lists[3]. Both
        // language lists are empty, the flag is false and reserved is zero.
        this(randomCookie(), new String[][] {kex, hostKey, ciphers, ciphers, macs, macs, compression, compression,
            new String[0], new String[0]}, false, 0);
    }

    private SshMsgKexInit(byte[] cookie, String[][] lists, boolean firstKexPacketFollows, long reserved) {
        super(TYPE);
        this.cookie = cookie;
        this.lists = lists;
        this.firstKexPacketFollows = firstKexPacketFollows;
        this.reserved = reserved;
    }

    private static byte[] randomCookie() {
        byte[] cookie = new byte[16];
        // Uses a new SecureRandom on each call; the cookie makes the bytes of each offer differ
        // even when the lists are the same.
        new SecureRandom().nextBytes(cookie);
        return cookie;
    }

    public SshNameList getKexAlgorithms() {
        return new SshNameList(lists[0]);
    }

    public SshNameList getServerHostKeyAlgorithms() {
        return new SshNameList(lists[1]);
    }

    public SshNameList getClientServerEncryptionAlgorithms() {
        return new SshNameList(lists[2]);
    }

    public SshNameList getServerClientEncryptionAlgorithms() {
        return new SshNameList(lists[3]);
    }

    public SshNameList getClientServerMacAlgorithms() {
        return new SshNameList(lists[4]);
    }

    public SshNameList getServerClientMacAlgorithms() {
        return new SshNameList(lists[5]);
    }

    public SshNameList getClientServerCompressionAlgorithms() {
        return new SshNameList(lists[6]);
    }

    public SshNameList getServerClientCompressionAlgorithms() {
        return new SshNameList(lists[7]);
    }

    public SshNameList getClientServerLanguages() {
        return new SshNameList(lists[8]);
    }

    public SshNameList getServerClientLanguages() {
        return new SshNameList(lists[9]);
    }

    public boolean isFirstKexPacketFollows() {
        return firstKexPacketFollows;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        out.write(cookie);
        // Writes the lists in the same order readFrom reads them, so the two stay paired.
        for (String[] list : lists) {
            SshNameList.writeNamesTo(list, out);
        }
        SshBoolean.writeBooleanTo(firstKexPacketFollows, out);
        SshUint32.writeLongTo(reserved, out);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("KEXINIT");
        for (String[] list : lists) {
            // Empty lists print as nothing, so an offer built here ends in two trailing spaces for
            // the language lists.
            sb.append(' ').append(new SshNameList(list));
        }
        return sb.toString();
    }
}
