package com.elrorio.inet.imapssh;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Flags;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

public class ImapSsh extends Imap {

    private SshParameters sshParameters;
    private IpClientSsh ipClientSsh;

    /**
     * ImapSsh Constructor
     */
    public ImapSsh() {
        super();
    }

    /**
     * ImapSsh Constructor
     * @param hostname The name or IP address of the server with which to connect
     * @param username The  username used for authentication
     * @param password The password used for authentication
     */
    public ImapSsh(String hostname, String username, String password) {
        super(hostname, username, password);
    }

    /**
     * ImapSsh Constructor
     * @param sshParameters instance of SshParameters with connection properties
     * @param hostname The name or IP address of the server with which to connect
     * @param username The  username used for authentication
     * @param password The password used for authentication
     */
    public ImapSsh(SshParameters sshParameters, String hostname, String username, String password) {
        super(hostname, username, password);
        this.sshParameters = sshParameters;
    }

    /**
     * Connect to the server configured using <code>Imap.setHost</code>, <code>Imap.setUser</code> and
     * <code>Imap.setPassword</code> and log in. Connected listeners are notified
     * once the connection has been established.
     * @exception ImapException on an IP error
     */
    @Override
    public void connect() throws ImapException {
        boolean flag = sshFlag;
        try {
            ipClientSsh = new IpClientSsh(sshParameters, hostname, port, timeout);
            ipClientSsh.connect();

            input = new BufferedInputStream(ipClientSsh.getInputStream());
            output = new BufferedOutputStream(ipClientSsh.getOutputStream());
            fireImapConnected(hostname);
            debug(readLine(input));

            // authMode 1 selects CRAM-MD5 login
            if (!flag) {
                if (authMode == 1) {
                    loginCRAMMD5();
                    if (flag) {
                        Flags.state = !Flags.state;
                        loginPASS();
                    }
                } else
                    loginPASS();
            } else
                loginPASS();
            issueCommand( lookupStrings[1]);
            currentMailbox = lookupStrings[0];
        }catch (Exception e){
            if (ipClientSsh != null) {
                ipClientSsh.disconnect();
            }
            throw new ImapException(e.getMessage(), e);
        }
    }

    /**
     * Disconnect from the server. Disconnected listeners are notified
     * when the disconnection has been completed.
     * @exception ImapException on an IP error
     */
    @Override
    public void disconnect() throws ImapException {
        boolean flag = sshFlag;
        try {
            synchronized (this) {
                try {
                    issueCommand( lookupStrings[2]);
                    issueCommand( lookupStrings[3]);
                } finally {
                    ipClientSsh.disconnect();
                }
            }
        } catch (NullPointerException e) {
            throw new ImapException(lookupStrings[4]);
        } catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        } finally {
            output = null;
            input = null;
            fireImapDisconnected(hostname);
        }
        if (Flags.state)
            ImapSsh.sshFlag = !flag;
    }

    public SshParameters getSshParameters() {
        return sshParameters;
    }

    public void setSshParameters(SshParameters sshParameters) {
        this.sshParameters = sshParameters;
    }

    public static boolean sshFlag;
    private static final String[] lookupStrings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
