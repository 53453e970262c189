/*
 * Negotiates the algorithms for an SSH transport from two key-exchange init messages, one from the
 * client and one from the server. The constructor runs one negotiation per category: key exchange,
 * host key, and cipher, compression, MAC and language in each direction. Each negotiation asks the
 * client's name list, through getFirstCommonNameFrom, for a name it has in common with the
 * server's list. The results are fixed in final fields and exposed through getters. A failed
 * language lookup falls back to an empty string, while a failure in any other category makes
 * construction fail with TransportException.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Flags;

import java.util.NoSuchElementException;

public class AlgorithmSuite {

    /**
     * Both init messages are stored as given and returned unchanged by their getters; every
     * negotiate method reads its client list from the first and its server list from the second.
     */
    private final SshMsgKexInit clientInitMsg;
    private final SshMsgKexInit serverInitMsg;

    /**
     * One negotiated name per category, each assigned exactly once in the constructor.
     */
    private final String keyExchange;
    private final String serverHostKeyFormat;
    private final String clientServerCipher;
    private final String serverClientCipher;
    private final String clientServerCompr;
    private final String serverClientCompr;
    private final String clientServerMac;
    private final String serverClientMac;
    private final String clientServerLang;
    private final String serverClientLang;

    /**
     * Captions that toString puts in front of each negotiated value; filled once by the static
     * initializer through decode.
     */
    private final static String[] labels;

    /**
     * Every final field must be assigned inside the try, because any exception from a negotiation
     * leaves through the catch as a TransportException wrapping the cause. The negotiations do not
     * depend on one another, so their order only decides which category's failure is reported.
     */
    public AlgorithmSuite(SshMsgKexInit clientInitMsg, SshMsgKexInit serverInitMsg) throws TransportException {
        // These checks sit outside the try, so anything they throw reaches the caller without
        // being wrapped in TransportException.
        Flags.checkNotNull(clientInitMsg);
        Flags.checkNotNull(serverInitMsg);
        this.clientInitMsg = clientInitMsg;
        this.serverInitMsg = serverInitMsg;
        try {
            keyExchange = negotiateKeyExchange();
            serverHostKeyFormat = negotiateServerHostKeyFormat();
            this.clientServerCipher = negotiateClientServerCipher();
            serverClientCipher = negotiateServerClientCipher();
            clientServerCompr = negotiateClientServerCompr();
            serverClientCompr = negotiateServerClientCompr();
            clientServerMac = negotiateClientServerMac();
            serverClientMac = negotiateServerClientMac();
            clientServerLang = negotiateClientServerLang();
            serverClientLang = negotiateServerClientLang();
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public SshMsgKexInit getClientInitMsg() {
        return clientInitMsg;
    }

    public SshMsgKexInit getServerInitMsg() {
        return serverInitMsg;
    }

    public String getKeyExchange() {
        return keyExchange;
    }

    public String getServerHostKeyFormat() {
        return serverHostKeyFormat;
    }

    public String getClientServerCipher() {
        return clientServerCipher;
    }

    public String getServerClientCipher() throws TransportException {
        return serverClientCipher;
    }

    public String getClientServerCompr() {
        return clientServerCompr;
    }

    public String getServerClientCompr() {
        return serverClientCompr;
    }

    public String getClientServerMac() {
        return clientServerMac;
    }

    public String getServerClientMac() {
        return serverClientMac;
    }

    public String getClientServerLang() {
        return clientServerLang;
    }

    public String getServerClientLang() {
        return serverClientLang;
    }

    /**
     * The output order differs from the array order: labels[8] precedes the key exchange,
     * labels[3] the host key format, labels[6] the client-to-server cipher, and so on. Reordering
     * the array therefore changes which caption goes with which value.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(labels[8]).append(keyExchange);
        buffer.append(labels[3]).append(serverHostKeyFormat);
        buffer.append(labels[6]).append(clientServerCipher);
        buffer.append(labels[1]).append(serverClientCipher);
        buffer.append(labels[9]).append(clientServerCompr);
        buffer.append(labels[4]).append(serverClientCompr);
        buffer.append(labels[2]).append(clientServerMac);
        buffer.append(labels[0]).append(serverClientMac);
        buffer.append(labels[5]).append(clientServerLang);
        buffer.append(labels[7]).append(serverClientLang);
        return buffer.toString();
    }

    /**
     * Each directional negotiation pairs the same getter on both messages, with the client message
     * first.
     */
    private String negotiateClientServerCipher() {
        return firstCommonName(
                clientInitMsg.getClientServerEncryptionAlgorithms(),
                serverInitMsg.getClientServerEncryptionAlgorithms());
    }

    private String negotiateServerClientCipher() {
        return firstCommonName(
                clientInitMsg.getServerClientEncryptionAlgorithms(),
                serverInitMsg.getServerClientEncryptionAlgorithms());
    }

    private String negotiateClientServerCompr() {
        return firstCommonName(
                clientInitMsg.getClientServerCompressionAlgorithms(),
                serverInitMsg.getClientServerCompressionAlgorithms());
    }

    private String negotiateServerClientCompr() {
        return firstCommonName(
                clientInitMsg.getServerClientCompressionAlgorithms(),
                serverInitMsg.getServerClientCompressionAlgorithms());
    }

    private String negotiateClientServerMac() {
        return firstCommonName(
                clientInitMsg.getClientServerMacAlgorithms(),
                serverInitMsg.getClientServerMacAlgorithms());
    }

    private String negotiateServerClientMac() {
        return firstCommonName(
                clientInitMsg.getServerClientMacAlgorithms(),
                serverInitMsg.getServerClientMacAlgorithms());
    }

    private String negotiateKeyExchange() {
        return firstCommonName(
                clientInitMsg.getKexAlgorithms(),
                serverInitMsg.getKexAlgorithms());
    }

    private String negotiateServerHostKeyFormat() {
        return firstCommonName(
                clientInitMsg.getServerHostKeyAlgorithms(),
                serverInitMsg.getServerHostKeyAlgorithms());
    }

    /**
     * Unlike the other categories, a failed language lookup is tolerated: a NoSuchElementException
     * becomes an empty string, so the constructor goes on instead of throwing.
     */
    private String negotiateClientServerLang() {
        try {
            return firstCommonName(
                    clientInitMsg.getClientServerLanguages(),
                    serverInitMsg.getClientServerLanguages());
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Same empty-string fallback as the client-to-server language, for the opposite direction.
     */
    private String negotiateServerClientLang() {
        try {
            return firstCommonName(
                    clientInitMsg.getServerClientLanguages(),
                    serverInitMsg.getServerClientLanguages());
        } catch (NoSuchElementException e) {
            return "";
        }
    }

    /**
     * Every category is resolved through this one call, with the client list as receiver and the
     * server list as argument, so matching rules live in SshNameList.getFirstCommonNameFrom.
     */
    private String firstCommonName(SshNameList clientNames, SshNameList serverNames) {
        return clientNames.getFirstCommonNameFrom(serverNames);
    }

    // XOR-decodes an encoded label string
    private static String decode(String encoded) {
        // Works on a fresh char array. The key cycles with period 5 by position: for example,
        // index 7 gives 7 % 5 = 2, so key 43. Because XOR is its own inverse, passing the result
        // through decode again gives back the input.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // intern returns the canonical pooled instance of the decoded text.
        return new String(chars).intern();
    }

    static {
        // Runs once at class initialization, so labels is filled before any toString call.
        labels = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

}
