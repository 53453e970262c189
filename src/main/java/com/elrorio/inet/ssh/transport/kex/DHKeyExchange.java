/*
 * Runs one Diffie-Hellman key exchange over the SSH transport, as client or as server, and returns
 * a KeyCreator built from the shared secret and exchange hash. Each side makes a fresh key pair
 * over one fixed group, the two sides swap public values through an init message and a reply
 * message, and each side raises the peer's value to its own private exponent mod the prime. The
 * exchange hash covers both version strings, both serialized KEXINIT messages, the host key blob,
 * e, f and the encoded secret, so it can only be computed after sharedSecret and serverHostKey are
 * set. The client checks the host key through the transport's verifier and can also check the
 * server's signature; the server signs the hash with its host private key.
 */
package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.AlgorithmSuite;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.KeyCreator;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhInit;
import com.elrorio.inet.ssh.transport.kex.messages.SshMsgKexDhReply;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.util.Flags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DHKeyExchange extends KeyExchange {

    private static final String keyAlgorithm = decodeString("");
    public static final String ALGORITHM = decodeString("");
    private static final String digestAlgorithm = decodeString("");
    private static final String[] decodedStrings = new String[] {decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString("")};
    /**
     * The group is generator 2 and a prime parsed as base-16 text; paramSpec is shared by every
     * instance and passed to each key pair generator.
     */
    private static final BigInteger generator = BigInteger.valueOf(2);
    private static final BigInteger prime = new BigInteger(decodedStrings[4], 16);
    private static final DHParameterSpec paramSpec = new DHParameterSpec(prime, generator);

    /**
     * Per-exchange state. exchangeE always holds the client's public value and exchangeF the
     * server's, whichever role runs, because the exchange hash takes them in that order.
     */
    private KeyPair keyPair = null;
    private BigInteger exchangeE = null;
    private BigInteger exchangeF = null;
    private byte[] serverHostKey = null;

    private final MessageDigest digest;

    /**
     * sharedSecret already holds K encoded as an SSH mpint, so computeExchangeHash appends it as
     * it is without encoding it again.
     */
    protected byte[] sharedSecret = null;
    protected byte[] exchangeHash = null;

    // Reverses the XOR masking applied to the string constants.
    private static String decodeString(String encoded) {
        // The mask cycles through five values by index mod 5: for example, index 7 gives 7 mod 5 =
        // 2 and is XORed with 65. The result is interned, so equal inputs yield the same String
        // instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 43;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 117;
                    break;
                default:
                    mask = 120;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * The digest is looked up once here, and any failure is wrapped as a KeyExchangeException, so
     * a missing algorithm stops construction instead of failing mid-exchange.
     */
    public DHKeyExchange(Transport transport) throws KeyExchangeException {
        super(ALGORITHM, transport);

        try {
            digest = MessageDigest.getInstance(digestAlgorithm);
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }

        registerMessages();
    }

    /**
     * Registering both types lets the transport turn incoming packets of these types into the
     * message classes that the casts below expect.
     */
    private void registerMessages() {
        transport.registerMessage(SshMsgKexDhInit.TYPE, SshMsgKexDhInit.class);
        transport.registerMessage(SshMsgKexDhReply.TYPE, SshMsgKexDhReply.class);
    }

    @Override
    public synchronized KeyCreator runClient(boolean validateServerKey, KeyFormat keyFormat) throws IOException {
        int exchangeCount = KeyExchange.exchangeCount;
		generateKeyPair();
		exchangeE = ((DHPublicKey) keyPair.getPublic()).getY();
		
		SshMsgKexDhInit dhInit = new SshMsgKexDhInit(exchangeE);
		transport.sendMessage(dhInit);
		
		Message message = transport.receiveMessage();
		// The cast on the next line relies on this check, which throws for any other message type.
		checkReplyMessage(message);
		SshMsgKexDhReply reply = (SshMsgKexDhReply) message;
		
		exchangeF = reply.getF();
		// computeSharedSecret rejects an out-of-range f before any private-key arithmetic.
		computeSharedSecret(exchangeF);
		
		serverHostKey = reply.getServerHostKey();
		verifyHostKey();
		
		computeExchangeHash();
		
		if (validateServerKey) {
		    // The signature is checked against the hash just computed, using a key parsed from the
		    // same blob that went into that hash.
		    keyFormat.verifySignature(keyFormat.getSignatureFrom(reply.getSignature()), exchangeHash, keyFormat.getKeyFrom(serverHostKey));
		}
	
		KeyCreator creator = new KeyCreator(sharedSecret, exchangeHash, digest);
		
		if (Flags.ENABLED) {
		    exchangeCount++;
		    KeyExchange.exchangeCount = exchangeCount;
		}
		return creator;
    }

    /**
     * Any exception from the verifier, checked or not, is replaced by an InvalidHostKeyException
     * with a fixed message, and the original cause is not attached.
     */
    private void verifyHostKey() throws TransportException {
		HostKeyVerifier hostKeyVerifier = transport.getHostKeyVerifier();
		InetAddress hostAddress = transport.getSocket().getInetAddress();
		
		try {
		    hostKeyVerifier.verify(hostAddress, serverHostKey);
		} catch (Exception e) {
		    throw new InvalidHostKeyException(decodedStrings[0]);
		}
    }

    @Override
    public synchronized KeyCreator runServer(KeyPair serverKeyPair, KeyFormat keyFormat) throws IOException {
    	int exchangeCount = KeyExchange.exchangeCount;
	        generateKeyPair();
	        exchangeF = ((DHPublicKey) keyPair.getPublic()).getY();
	
	        Message message = transport.receiveMessage();
	        checkInitMessage(message);
	        SshMsgKexDhInit dhInit = (SshMsgKexDhInit) message;
	
	        exchangeE = dhInit.getE();
	        computeSharedSecret(exchangeE);
	
	
	        // The blob is built once and used both in the hash and in the reply, so the client
	        // hashes the same bytes that the server signed.
	        serverHostKey = keyFormat.format(serverKeyPair.getPublic());
	        
	        computeExchangeHash();
	
	        byte[] signature = keyFormat.sign(exchangeHash, serverKeyPair.getPrivate());
	        
	        SshMsgKexDhReply reply = new SshMsgKexDhReply(serverHostKey, exchangeF, signature);
	        transport.sendMessage(reply);
	
	        KeyCreator creator = new KeyCreator(sharedSecret, exchangeHash, digest);
	        
		    if (exchangeCount != 0) {
		    	Flags.ENABLED = !Flags.ENABLED;
		    }
	        return creator;
    }

    /**
     * A system property, read by name, picks the JCE provider; if it is absent or blank, the
     * default provider is used. Inside the do-while, continue jumps to the loop test, so a
     * rejected y is drawn again only while that test holds.
     */
    private void generateKeyPair() throws KeyExchangeException {
    	int exchangeCount = KeyExchange.exchangeCount;
        try {
	    KeyPairGenerator keyPairGen = null;		
	    
	    String provider = System.getProperties().getProperty(decodedStrings[2]);
		if (exchangeCount == 0) {
		    if (provider == null) {
				keyPairGen = KeyPairGenerator.getInstance(keyAlgorithm);
		    } else {
				String trimmedProvider = provider.trim();
				if (exchangeCount == 0 && trimmedProvider.length() == 0) {
				    keyPairGen = KeyPairGenerator.getInstance(keyAlgorithm);
				} else {
				    keyPairGen = KeyPairGenerator.getInstance(keyAlgorithm, provider);
				}
		    }
		} else {
		    keyPairGen = KeyPairGenerator.getInstance(provider);
		}
	
	    // Every generator is set up with the same fixed group, so both peers' keys share p and g.
	    keyPairGen.initialize(paramSpec);
	    
	    BigInteger y;
	    do {
		keyPair = keyPairGen.genKeyPair();
		y = ((DHPublicKey) keyPair.getPublic()).getY();
		if (y.compareTo(BigInteger.ONE) <= 0) {
		    continue;
		} else if (y.compareTo(prime) >= 0) {
		    continue;
		}
		
		break;
	    } while (exchangeCount == 0);
	    
        } catch (Exception e) {
            throw new KeyExchangeException(e);
        }
    }

    /**
     * The error text is a fixed prefix followed by the numeric type of the message that actually
     * arrived.
     */
    private void checkReplyMessage(Message message) throws KeyExchangeException {
        if (!(message instanceof SshMsgKexDhReply)) {
            throw new KeyExchangeException(decodedStrings[3] + message.getType());
        }
    }

    private void checkInitMessage(Message message) throws KeyExchangeException {
        if (!(message instanceof SshMsgKexDhInit)) {
            throw new KeyExchangeException(decodedStrings[3] + message.getType());
        }
    }

    private void computeSharedSecret(BigInteger f) throws KeyExchangeException {
	// Only values from 2 to p-2 are accepted: 0 or 1 would make K equal 0 or 1, and p-1 would make
	// it ±1, whatever the private exponent.
	if (f == null || f.compareTo(BigInteger.ONE) <= 0 || f.compareTo(prime.subtract(BigInteger.ONE)) >= 0) {
	    throw new KeyExchangeException("DH public value out of range");
	}
	PrivateKey privateKey = keyPair.getPrivate();
	BigInteger x = ((DHPrivateKey)privateKey).getX();
	// K = f^x mod p, with x this side's private exponent.
	BigInteger k = f.modPow(x, prime);
		
	ByteArrayOutputStream os = new ByteArrayOutputStream();
	try {
	    SshMpint.writeBigIntegerTo(k, os);
	    sharedSecret = os.toByteArray();
	} catch (IOException e) {
		throw new KeyExchangeException(e);
	}
    }

    private void computeExchangeHash() throws KeyExchangeException	{	
		// The fields are written in the order both peers must use; any change in order or encoding
		// yields a different hash on each side and a signature mismatch.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		AlgorithmSuite suite = transport.getCurrentSuite();
		
		try {
		    String clientVersion = transport.getClientVersion().toString();
		    SshString.writeValue(clientVersion.getBytes(decodedStrings[1]), os);
	    
		    String serverVersion = transport.getServerVersion().toString();
		    SshString.writeValue(serverVersion.getBytes(decodedStrings[1]), os);
		    
		    SshMsgKexInit clientInit = suite.getClientInitMsg();
		    SshString.writeValue(serializeInit(clientInit), os);
		    
		    SshMsgKexInit serverInit = suite.getServerInitMsg();
		    SshString.writeValue(serializeInit(serverInit), os);
		    
		    SshString.writeValue(serverHostKey, os);
		    
		    SshMpint.writeBigIntegerTo(exchangeE, os);
		    SshMpint.writeBigIntegerTo(exchangeF, os);
		    
		    os.write(sharedSecret);
		    
		    // The digest object is also handed to KeyCreator, so it is reset first to drop any
		    // leftover input.
		    digest.reset();
		    exchangeHash = digest.digest(os.toByteArray());
		} catch (IOException e) {
		    throw new KeyExchangeException(e);
		}
    }

    /**
     * The KEXINIT message is serialized whole through its own writeTo, and the caller then wraps
     * those bytes as one SSH string.
     */
    private byte[] serializeInit(SshMsgKexInit init) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		init.writeTo(os);
		return os.toByteArray();
    }

}
