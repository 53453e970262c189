/*
 * Holds what an SSH connection needs: network settings in a ConnectionParameters, the login in a
 * User, an optional private key file with its passphrase, and a HostKeyVerifier. Most accessors
 * forward directly to the wrapped ConnectionParameters or User, so they change those objects in
 * place. A key file given to the main constructor or to setPrivateKey(File, String) is read at
 * once, and its key pair is stored on the User; read failures surface as IllegalArgumentException.
 * The convenience constructors fill in port 22, a timeout of 30000 and a NullHostKeyVerifier.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.transport.NullHostKeyVerifier;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Flags;

import java.io.File;
import java.io.Serializable;
import java.security.KeyPair;

public class SshParameters implements Serializable {

    /**
     * Port 22 is the standard SSH port, used when the caller gives none.
     */
    private static final int DEFAULT_PORT = 22;
    private static final int DEFAULT_TIMEOUT = 30000;

    private ConnectionParameters connectionParameters;
    private User user;
    private File privateKey;
    private String passphrase;
    private HostKeyVerifier hostKeyVerifier;
    private static final String[] strings;

    static {
        strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };
    }

    /**
     * The private key and passphrase may be null. loadPrivateKey runs last because it writes the
     * key pair into the User, which must already be set.
     */
    public SshParameters(ConnectionParameters connectionParameters,
                         User user, File privateKey, String passphrase,
                         HostKeyVerifier hostKeyVerifier) {


        Flags.checkNotNull(connectionParameters);
        this.connectionParameters = connectionParameters;
        Flags.checkNotNull(user);
        this.user = user;
        this.privateKey = privateKey;
        this.passphrase = passphrase;
        Flags.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;

        loadPrivateKey();
    }

    /**
     * All shorter constructors end here, building a fresh ConnectionParameters with
     * DEFAULT_TIMEOUT and a fresh User, and using a NullHostKeyVerifier rather than a verifier
     * backed by known keys.
     */
    public SshParameters(String hostname, int port, String userName, String password, File privateKey, String passphrase) {
        this(new ConnectionParameters(hostname, port, DEFAULT_TIMEOUT), new User(userName, password),
             privateKey, passphrase, new NullHostKeyVerifier());
    }

    /**
     * The passphrase comes before the key file and the login password is set to "". For example,
     * ("h", 22, "u", "secret", f) uses "secret" to unlock f, not to log in.
     */
    public SshParameters(String hostname, int port, String userName, String passphrase, File privateKey) {
        this(hostname, port, userName, "", privateKey, passphrase);
    }

    public SshParameters(String hostname, String userName, String passphrase, File privateKey) {
        this(hostname, DEFAULT_PORT, userName, passphrase, privateKey);
    }

    public SshParameters(String hostname, int port, String userName, File privateKey) {
        this(hostname, port, userName, "", privateKey);
    }

    public SshParameters(String hostname, String userName, File privateKey) {
        this(hostname, DEFAULT_PORT, userName, privateKey);
    }

    /**
     * No key file is given, so nothing is loaded and only the password is used.
     */
    public SshParameters(String hostname, int port, String userName, String password) {
        this(hostname, port, userName, password, null, "");
    }

    public SshParameters(String hostname, String userName, String password) {
        this(hostname, DEFAULT_PORT, userName, password);
    }

    /**
     * ConnectionParameters and User are copied through their copy constructors. The key file,
     * passphrase and verifier are shared, and the key file is read again here.
     */
    public SshParameters(SshParameters parameters) {
        this(new ConnectionParameters(parameters.connectionParameters), new User(parameters.user),
             parameters.privateKey, parameters.passphrase, parameters.hostKeyVerifier);
    }

    public ConnectionParameters getConnectionParameters() {
        return connectionParameters;
    }

    public void setConnectionParameters(ConnectionParameters connectionParameters) {
        Flags.checkNotNull(connectionParameters);
        this.connectionParameters = connectionParameters;
    }

    /**
     * These forwarding accessors act on the wrapped ConnectionParameters, which the main
     * constructor stores without copying.
     */
    public int getSocketTrafficClass() {
        return connectionParameters.getTrafficClass();
    }

    public void setSocketTrafficClass(int trafficClass) {
        connectionParameters.setTrafficClass(trafficClass);
    }

    public boolean getTcpNoDelay() {
        return connectionParameters.getTcpNoDelay();
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        connectionParameters.setTcpNoDelay(tcpNoDelay);
    }

    public String getSshHostname() {
        return connectionParameters.getHost();
    }

    public void setSshHostname(String sshHostname) {
        connectionParameters.setHost(sshHostname);
    }

    public int getSshPort() {
        return connectionParameters.getPort();
    }

    public void setSshPort(int sshPort) {
        connectionParameters.setPort(sshPort);
    }

    public long getConnectionTimeout() {
        return connectionParameters.getConnectionTimeout();
    }

    public void setConnectionTimeout(long sshTimeout) {
        // Accepts 0 through Integer.MAX_VALUE. A value such as -1 or 2147483648 is rejected with
        // strings[0].
        Flags.checkInRange(sshTimeout, 0, Integer.MAX_VALUE, strings[0]);
        connectionParameters.setConnectionTimeout(sshTimeout);
    }

    public long getReadingTimeout() {
        return connectionParameters.getSoTimeout();
    }

    public void setReadingTimeout(long sshTimeout) {
        // Uses the same range check as the connection timeout, but applies to the socket read
        // timeout.
        Flags.checkInRange(sshTimeout, 0, Integer.MAX_VALUE, strings[0]);
        connectionParameters.setSoTimeout(sshTimeout);
    }


    public String getProxyHost() {
        return connectionParameters.getProxyHost();
    }

    public void setProxyHost(String proxyHost) {
        connectionParameters.setProxyHost(proxyHost);
    }

    public int getProxyPort() {
        return connectionParameters.getProxyPort();
    }

    public void setProxyPort(int proxyPort) {
        connectionParameters.setProxyPort(proxyPort);
    }

    public String getProxyUserId() {
        return connectionParameters.getProxyUserId();
    }

    public void setProxyUserId(String proxyUserid) {
        connectionParameters.setProxyUserId(proxyUserid);
    }

    public String getProxyPassword() {
        return connectionParameters.getProxyPassword();
    }

    public void setProxyPassword(String proxyPassword) {
        connectionParameters.setProxyPassword(proxyPassword);
    }

    public String getProxyType() {
        return connectionParameters.getProxyType();
    }

    public void setProxyType(String proxyType) {
        connectionParameters.setProxyType(proxyType);
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        Flags.checkNotNull(user);
        this.user = user;
    }

    public String getSshUsername() {
        return user.getName();
    }

    public void setSshUsername(String sshUsername) {
        // Renames the current User in place. That object is shared with anything else holding it.
        user.setName(sshUsername);
    }

    public String getSshPassword() {
        return user.getPassword();
    }

    public void setSshPassword(String sshPassword) {
        user.setPassword(sshPassword);
    }

    public File getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(File file) {
        // Clears any earlier passphrase by passing "".
        setPrivateKey(file, "");
    }

    /**
     * Both fields are updated before loading. If loading then throws, they still hold the new
     * values.
     */
    public void setPrivateKey(File file, String passPhrase) {
        privateKey = file;
        passphrase = passPhrase;
        loadPrivateKey();
    }

    public void setPrivateKey(String contents) {
        setPrivateKey(contents, "");
    }

    /**
     * Parses key text straight into the User. privateKey and passphrase are left as they were, so
     * getPrivateKey can still report an earlier file.
     */
    public void setPrivateKey(String contents, String passPhrase) {
        try {
            user.setKeyPair(contents, passPhrase);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public KeyPair getKeyPair() {
        return user.getKeyPair();
    }

    public void setKeyPair(KeyPair keyPair) {
        user.setKeyPair(keyPair);
    }
    
    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }
    
    public void setHostKeyVerifier(HostKeyVerifier hostKeyVerifier) {
        Flags.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

    @Override
    public String toString() {
        int state = ReadUtil.state;
        // The passphrase is masked as *** when present and shown as null otherwise.
        String s = strings[3] + connectionParameters +
                   strings[5] + user +
                   strings[1] + privateKey +
                   strings[4] + (passphrase == null ? null : "***") + '\'' +
                   strings[2] + hostKeyVerifier +
                   '}';
        if (state != 0) {
            Flags.enabled = !Flags.enabled;
        }
        return s;
    }

    private void loadPrivateKey() {
        // With no key file there is nothing to load. Any failure from User.setKeyPair is wrapped
        // in an IllegalArgumentException, so callers do not handle checked exceptions.
        if (ReadUtil.state == 0 && privateKey == null) {
            return;
        }

        try {
            user.setKeyPair(privateKey, passphrase);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    // Strings are stored XOR-encoded and decoded once when the class is loaded.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
