/*
 * Client side of the SSH transport layer. startClient exchanges identification lines and runs the
 * first key exchange; after that, sendMessage and receiveMessage carry messages as framed, padded
 * packets, which are encrypted and MACed once keys are in place. Sending and receiving each hold
 * their own lock over their cipher, MAC and sequence number, so the two directions proceed
 * independently while each stays ordered. receiveMessage consumes the transport's own messages,
 * starts a new key exchange when the server sends KEXINIT, and returns all other messages to the
 * layers above. setStreams must be called before startClient.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.transport.messages.TransportDispatchable;
import com.elrorio.inet.ssh.transport.messages.TransportMessageDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Logger;
import com.elrorio.util.ResourceUtils;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The SSH transport layer (RFC 4253): version exchange, the binary packet protocol with
 * sequence numbers, padding, encryption and MAC, key exchange and re-keying, and the
 * transport's own messages.
 */
public abstract class Transport implements TransportMessageDispatcher {

    /**
     * Identification line sent by startClient, followed by CR LF.
     */
    private static final String CLIENT_VERSION = "SSH-2.0-elrorio_1.0";
    /**
     * Message numbers of DISCONNECT and DEBUG. receiveMessage handles them by number without
     * registered classes, and disconnect writes DISCONNECT by hand.
     */
    private static final int DISCONNECT = 1;
    private static final int DEBUG = 4;
    /**
     * Upper bound on the packet length field checked in readPacket (262144 bytes), so a bad length
     * cannot make readPacket allocate an arbitrarily large buffer.
     */
    private static final int MAX_PACKET = 256 * 1024;

    protected final TransportConfiguration configuration;
    protected final Logger logger;
    /**
     * Maps a message number to its message class. registerMessage fills it and receiveMessage
     * reads it, both under the lock of this object.
     */
    private final Map<Integer, Class> messages = new HashMap<Integer, Class>();
    private final SecureRandom random = new SecureRandom();
    /**
     * sendLock guards sendCipher, sendMac, sendSequence and writes to out; receiveLock guards the
     * receive-side fields and reads from in. Separate locks let one thread send while another
     * blocks in readPacket.
     */
    private final Object sendLock = new Object();
    private final Object receiveLock = new Object();

    private Socket socket;
    private DataInputStream in;
    private OutputStream out;
    private String clientVersion;
    private String serverVersion;
    /**
     * Algorithms negotiated by the latest key exchange; null until the first exchange.
     */
    private AlgorithmSuite currentSuite;
    /**
     * Exchange hash of the first key exchange. It stays unchanged through later exchanges and is
     * mixed into every key derivation.
     */
    private byte[] sessionId;
    /**
     * True while exchangeKeys runs, so a KEXINIT read inside the exchange is returned to
     * receiveExpected instead of starting a nested exchange.
     */
    private boolean inKeyExchange;
    /**
     * Packet counters for each direction, kept in the unsigned 32-bit range by masking. They count
     * every packet, encrypted or not, and no key exchange here resets them.
     */
    private long sendSequence;
    private long receiveSequence;
    private Cipher sendCipher;
    private Cipher receiveCipher;
    private Mac sendMac;
    private Mac receiveMac;

    protected Transport(TransportConfiguration configuration) {
        this.configuration = configuration;
        this.logger = configuration.createLogger();
        registerMessage(SshMsgIgnore.TYPE, SshMsgIgnore.class);
        registerMessage(SshMsgUnimplemented.TYPE, SshMsgUnimplemented.class);
        registerMessage(SshMsgServiceRequest.TYPE, SshMsgServiceRequest.class);
        registerMessage(SshMsgServiceAccept.TYPE, SshMsgServiceAccept.class);
        registerMessage(SshMsgKexInit.TYPE, SshMsgKexInit.class);
        registerMessage(SshMsgNewKeys.TYPE, SshMsgNewKeys.class);
    }

    /**
     * Must be called before startClient; the input is wrapped in a DataInputStream for readFully.
     * Both streams stay raw, because writePacket and readPacket apply encryption themselves.
     */
    protected void setStreams(Socket socket, InputStream in, OutputStream out) {
        this.socket = socket;
        this.in = new DataInputStream(in);
        this.out = out;
    }

    /** Registers the message class read for a message number; a later registration replaces it. */
    public synchronized void registerMessage(int number, Class messageClass) {
        messages.put(number, messageClass);
    }

    public Socket getSocket() {
        return socket;
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return configuration.getHostKeyVerifier();
    }

    public AlgorithmSuite getCurrentSuite() {
        return currentSuite;
    }

    /** The session identifier: the exchange hash of the first key exchange. */
    public byte[] getSessionId() {
        return sessionId == null ? null : sessionId.clone();
    }

    public Object getClientVersion() {
        return clientVersion;
    }

    public Object getServerVersion() {
        return serverVersion;
    }

    /** The client side of the start: version exchange, then the first key exchange. */
    protected void startClient() throws IOException {
        // Our line goes out first. Lines are then read until one starts with SSH-, so any text the
        // server sends before its identification line is skipped. Only protocol 2.0, or 1.99,
        // which also speaks 2.0, is accepted.
        clientVersion = CLIENT_VERSION;
        out.write((clientVersion + "\r\n").getBytes("US-ASCII"));
        out.flush();
        String line;
        do {
            line = readLine();
        } while (!line.startsWith("SSH-"));
        if (!line.startsWith("SSH-2.0-") && !line.startsWith("SSH-1.99-")) {
            throw new TransportException("not an SSH 2 server: " + line);
        }
        serverVersion = line;
        logger.log(Logger.Level.INFO, "server " + serverVersion);
        exchangeKeys(null);
    }

    /**
     * Reads one line byte by byte up to LF, before any packet framing is in place. At most 256
     * bytes are kept: once 256 are stored, the next non-LF byte fails the size check. ISO-8859-1
     * turns each byte into one char, and a trailing CR is removed.
     */
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new TransportException("the server closed the connection");
            }
            if (line.size() > 255) {
                throw new TransportException("identification line too long");
            }
            line.write(b);
        }
        String text = line.toString("ISO-8859-1");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    /** A key exchange as client, started by us (serverInit null) or by the server's KEXINIT. */
    protected synchronized void exchangeKeys(SshMsgKexInit serverInit) throws IOException {
        // Set before our KEXINIT goes out, so the server's KEXINIT read through receiveMessage is
        // handed back instead of being handled as a new exchange. The finally block clears it even
        // when the exchange fails.
        inKeyExchange = true;
        try {
            KeyExchange kex = new DHKeyExchange(this);
            KeyFormat keyFormat = configuration.getKeyFormat();
            SshMsgKexInit clientInit = configuration.createKexInit(kex.getAlgorithm(), keyFormat.getAlgorithm());
            // Our KEXINIT is sent in both cases, including when the server's arrived first and
            // started this exchange.
            sendMessage(clientInit);
            if (serverInit == null) {
                serverInit = (SshMsgKexInit) receiveExpected(SshMsgKexInit.class);
            }
            currentSuite = new AlgorithmSuite(clientInit, serverInit);
            logger.log(Logger.Level.DEBUG, String.valueOf(currentSuite));
            KeyCreator keys = kex.runClient(configuration.isValidateServerKey(), keyFormat);
            // Only the first exchange sets the session id. It must be set before the cipher and
            // mac calls below, because every createKey call mixes it in.
            if (sessionId == null) {
                sessionId = keys.getExchangeHash();
            }
            // NEWKEYS is still sent under the old keys; the send direction switches right after
            // it, so the next packet written uses the new keys.
            sendMessage(new SshMsgNewKeys());
            synchronized (sendLock) {
                // The letters follow the key derivation: A and C give the client-to-server IV and
                // key, E gives its MAC key, and B, D and F give the same for server-to-client.
                sendCipher = cipher(currentSuite.getClientServerCipher(), Cipher.ENCRYPT_MODE, keys, 'A', 'C');
                sendMac = mac(currentSuite.getClientServerMac(), keys, 'E');
            }
            // Receive keys change only after the server's NEWKEYS, which itself still arrives
            // under the old keys.
            receiveExpected(SshMsgNewKeys.class);
            synchronized (receiveLock) {
                receiveCipher = cipher(currentSuite.getServerClientCipher(), Cipher.DECRYPT_MODE, keys, 'B', 'D');
                receiveMac = mac(currentSuite.getServerClientMac(), keys, 'F');
            }
        } finally {
            inKeyExchange = false;
        }
    }

    /**
     * Takes the next message that receiveMessage passes on and throws unless it has the given
     * class, which ends the key exchange.
     */
    private Message receiveExpected(Class type) throws IOException {
        Message message = receiveMessage();
        if (!type.isInstance(message)) {
            throw new TransportException("expected " + type.getSimpleName() + ", received message " + message.getType());
        }
        return message;
    }

    private Cipher cipher(String name, int mode, KeyCreator keys, char ivLetter, char keyLetter) throws TransportException {
        // Only AES in CTR mode is known: a 32-byte key for aes256-ctr and a 16-byte key for
        // aes128-ctr. The IV here is 16 bytes, the AES block size.
        int keyLength = name.equals("aes256-ctr") ? 32 : name.equals("aes128-ctr") ? 16 : -1;
        if (keyLength < 0) {
            throw new TransportException("unsupported cipher " + name);
        }
        return cipher(mode, keys.createKey(keyLetter, sessionId, keyLength), keys.createKey(ivLetter, sessionId, 16));
    }

    private Mac mac(String name, KeyCreator keys, char letter) throws TransportException {
        // The MAC key length equals the digest output: 32 bytes for HMAC-SHA256 and 20 for
        // HMAC-SHA1.
        String jce = name.equals("hmac-sha2-256") ? "HmacSHA256" : name.equals("hmac-sha1") ? "HmacSHA1" : null;
        if (jce == null) {
            throw new TransportException("unsupported MAC " + name);
        }
        return mac(jce, keys.createKey(letter, sessionId, jce.equals("HmacSHA256") ? 32 : 20));
    }

    /** An AES-CTR cipher (RFC 4344) with the key and IV. */
    static Cipher cipher(int mode, byte[] key, byte[] iv) throws TransportException {
        try {
            // CTR works as a stream: update returns as many bytes as it is given, and the counter
            // carries over between calls. readPacket relies on this when it decrypts the first
            // block and the rest of a packet separately.
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }

    static Mac mac(String algorithm, byte[] key) throws TransportException {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac;
        } catch (GeneralSecurityException e) {
            throw new TransportException(e);
        }
    }

    /** Uses the keys from now on, in one direction, as after NEWKEYS. */
    void setKeys(boolean outgoing, Cipher cipher, Mac mac) {
        // Takes the same lock as writePacket or readPacket, so a packet already in progress
        // finishes under the old keys.
        if (outgoing) {
            synchronized (sendLock) {
                sendCipher = cipher;
                sendMac = mac;
            }
        } else {
            synchronized (receiveLock) {
                receiveCipher = cipher;
                receiveMac = mac;
            }
        }
    }

    public void sendMessage(Message message) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        OutputStream stream = payload;
        message.writeTo(stream);
        writePacket(payload.toByteArray());
        logger.log(Logger.Level.DEBUG, "sent " + message);
    }

    /**
     * The next message for the layers above: the transport's own messages are handled here,
     * and a KEXINIT of the server starts a new key exchange.
     */
    public Message receiveMessage() throws IOException {
        while (true) {
            byte[] payload = readPacket();
            // readPacket guarantees at least one payload byte, so the message number is always
            // present.
            int type = payload[0] & 0xFF;
            // DISCONNECT: the reason code and description are read, the socket is closed, and the
            // caller receives the failure as an exception.
            if (type == DISCONNECT) {
                DataInputStream data = new DataInputStream(new ByteArrayInputStream(payload, 1, payload.length - 1));
                long reason = SshUint32.readLongFrom(data);
                String description = SshString.readValue(data, "UTF-8");
                ResourceUtils.closeQuietly(socket);
                throw new TransportException("disconnected by the server (" + reason + "): " + description);
            }
            if (type == DEBUG) {
                logger.log(Logger.Level.DEBUG, "debug message from the server");
                continue;
            }
            Class messageClass;
            synchronized (this) {
                messageClass = messages.get(type);
            }
            // Unregistered numbers become SshMsgUnknown holding the payload after the message
            // number; registered ones are parsed by their class from that same part of the
            // payload.
            Message message = messageClass == null
                    ? new SshMsgUnknown(type, Arrays.copyOfRange(payload, 1, payload.length))
                    : Message.readFrom(new ByteArrayInputStream(payload, 1, payload.length - 1), messageClass);
            logger.log(Logger.Level.DEBUG, "received " + message);
            // A server KEXINIT outside an exchange starts a re-key right here, inside the read,
            // and reading resumes afterwards. During an exchange it is returned to receiveExpected
            // instead.
            if (message instanceof SshMsgKexInit && !inKeyExchange) {
                exchangeKeys((SshMsgKexInit) message);
                continue;
            }
            // A transport message whose accept reports it handled is consumed; onSshMsgIgnore and
            // onSshMsgUnknown here both return true.
            if (message instanceof TransportDispatchable && ((TransportDispatchable) message).accept(this)) {
                continue;
            }
            // UNIMPLEMENTED from the server is dropped without any action.
            if (message instanceof SshMsgUnimplemented) {
                continue;
            }
            return message;
        }
    }

    public boolean onSshMsgIgnore(SshMsgIgnore message) {
        return true;
    }

    /** A message nobody registered: answered with UNIMPLEMENTED and its sequence number. */
    public boolean onSshMsgUnknown(SshMsgUnknown message) {
        try {
            sendMessage(new SshMsgUnimplemented((receiveSequence - 1) & 0xFFFFFFFFL));
        } catch (IOException e) {
            logger.log(Logger.Level.ERROR, e.toString());
        }
        return true;
    }

    void writePacket(byte[] payload) throws IOException {
        synchronized (sendLock) {
            // The packet size must be a multiple of the cipher block, with a minimum of 8: 16 with
            // AES, 8 before keys are set.
            int block = sendCipher != null ? Math.max(8, sendCipher.getBlockSize()) : 8;
            // Padding brings the 4-byte length, the 1-byte padding length and the payload up to a
            // block multiple, and must be at least 4 bytes. With block 8 and a 10-byte payload, 15
            // % 8 = 7 gives padding 1, raised to 9, for a 24-byte packet with length field 20.
            int padding = block - (5 + payload.length) % block;
            if (padding < 4) {
                padding += block;
            }
            byte[] packet = new byte[5 + payload.length + padding];
            int length = packet.length - 4;
            packet[0] = (byte) (length >>> 24);
            packet[1] = (byte) (length >>> 16);
            packet[2] = (byte) (length >>> 8);
            packet[3] = (byte) length;
            packet[4] = (byte) padding;
            System.arraycopy(payload, 0, packet, 5, payload.length);
            byte[] pad = new byte[padding];
            random.nextBytes(pad);
            System.arraycopy(pad, 0, packet, 5 + payload.length, padding);
            // The MAC covers the sequence number and the unencrypted packet and is computed before
            // encryption; it is sent unencrypted after the encrypted packet.
            byte[] mac = sendMac != null ? mac(sendMac, sendSequence, packet) : null;
            out.write(sendCipher != null ? sendCipher.update(packet) : packet);
            if (mac != null) {
                out.write(mac);
            }
            out.flush();
            sendSequence = (sendSequence + 1) & 0xFFFFFFFFL;
        }
    }

    byte[] readPacket() throws IOException {
        synchronized (receiveLock) {
            // The first block is read and decrypted alone to learn the length before the rest of
            // the packet is read.
            int block = receiveCipher != null ? Math.max(8, receiveCipher.getBlockSize()) : 8;
            byte[] first = new byte[block];
            in.readFully(first);
            if (receiveCipher != null) {
                first = receiveCipher.update(first);
            }
            // The first byte is widened to long, so a value with its top bit set reads as a large
            // positive number and the MAX_PACKET check rejects it, instead of it turning negative.
            long length = ((first[0] & 0xFFL) << 24) | ((first[1] & 0xFF) << 16) | ((first[2] & 0xFF) << 8) | (first[3] & 0xFF);
            // The length must reach at least 5, stay within MAX_PACKET, and, together with its own
            // 4 bytes, fill whole blocks.
            if (length < 5 || length > MAX_PACKET || (length + 4) % block != 0) {
                throw new TransportException("bad packet length " + length);
            }
            byte[] packet = new byte[(int) length + 4];
            System.arraycopy(first, 0, packet, 0, block);
            byte[] rest = new byte[packet.length - block];
            in.readFully(rest);
            // Skips update for an empty remainder, which happens when the packet is exactly one
            // block, because Cipher.update returns null for zero-length input.
            if (receiveCipher != null && rest.length > 0) {
                rest = receiveCipher.update(rest);
            }
            System.arraycopy(rest, 0, packet, block, rest.length);
            if (receiveMac != null) {
                byte[] mac = new byte[receiveMac.getMacLength()];
                in.readFully(mac);
                // The MAC is checked over the decrypted packet and the current sequence number.
                // MessageDigest.isEqual takes the same time wherever the bytes differ.
                if (!MessageDigest.isEqual(mac, mac(receiveMac, receiveSequence, packet))) {
                    throw new TransportException("MAC error in packet " + receiveSequence);
                }
            }
            // Advanced only after the MAC check passes; onSshMsgUnknown relies on the counter
            // already pointing past the packet just read.
            receiveSequence = (receiveSequence + 1) & 0xFFFFFFFFL;
            int padding = packet[4] & 0xFF;
            // Requiring padding + 1 < length leaves at least one payload byte, which
            // receiveMessage needs for the message number.
            if (padding + 1 >= length) {
                throw new TransportException("bad padding length " + padding);
            }
            // The payload runs from offset 5 to the start of the padding: with length 20 and
            // padding 9, bytes 5 to 14, which is 10 bytes.
            return Arrays.copyOfRange(packet, 5, (int) (length + 4 - padding));
        }
    }

    private static byte[] mac(Mac mac, long sequence, byte[] packet) {
        // The input is the sequence number as a big-endian uint32 followed by the whole
        // unencrypted packet; doFinal also resets the Mac for the next packet.
        mac.update(new byte[] {(byte) (sequence >>> 24), (byte) (sequence >>> 16), (byte) (sequence >>> 8), (byte) sequence});
        return mac.doFinal(packet);
    }

    /** Sends DISCONNECT (by application) when possible, and closes the connection. */
    public void disconnect() {
        try {
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            // The DISCONNECT payload is built by hand: number 1, reason 11, then an empty
            // description and an empty language tag. It is sent through writePacket under the
            // current keys.
            payload.write(DISCONNECT);
            SshUint32.writeIntTo(11, payload);
            SshString.writeValue(new byte[0], payload);
            SshString.writeValue(new byte[0], payload);
            writePacket(payload.toByteArray());
        } catch (IOException e) {
            logger.log(Logger.Level.DEBUG, e.toString());
        }
        ResourceUtils.closeQuietly(socket);
    }
}
