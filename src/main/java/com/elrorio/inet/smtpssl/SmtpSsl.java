package com.elrorio.inet.smtpssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.util.Flags;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

/**
 * Provides client-side secure connection capabilities through SSL.<br>
 *
 * SmtpSsl allows setting up secure connections using the SMTP protocol.
 * When the server does <b>not</b> require a client certificate, there is no
 * need to provide file information.<br>
 *
 * Secure connection is achieved by using either of the following:
 *
 * <ul>
 * <li>a user-defined SSLContext</li>
 * <li>a trusted server certificate</li>
 * </ul>
 *
 */
public class SmtpSsl extends Smtp {

    private IpClient ipClient = null;
    private SSLContext sslContext = null;
    private String clientCertificateFile = null;
    private String clientCertificatePassword = null;
    private String clientKeyPassword = null;

    private String serverCertificateFile = null;
    private String serverCertificatePassword = null;
    private String serverKeyPassword = null;

    private final static int defaultProxyPort = 1080;
    private final static String defaultProxyType = getString("");

    private String proxyHost = null;
    private int proxyPort = defaultProxyPort;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = defaultProxyType;

    private int connectionType = IMPLICIT_SSL;
    /**
     * Denotes SSL/TLS connection that is initiated using the smtps scheme.
     */
    public final static int IMPLICIT_SSL = 0;
    /**
     * Denotes SSL/TLS connection initiated using an explicit smtp command.
     */
    public final static int STARTTLS = 1;
    public final static int DEFAULT_PORT = 465;

    /**
     * Create an instance of SmtpSsl.
     *
     * @param hostname the hostname or IP address.
     *
     */
    public SmtpSsl(String hostname) {
        this(hostname, DEFAULT_PORT);
    }

    /**
     * Create an instance of SmtpSsl.
     *
     * @param hostname the hostname or IP address.
     * @param port the port on the server to connect to.
     *
     */
    public SmtpSsl(String hostname, int port) {
        super(hostname);
        this.setPort(port);
        if (connectCount != 0) {
            Flags.enabled = !Flags.enabled;
        }
    }

    /**
     * Defines the private key and certificate issued by the client.
     *
     * @param clientCertificateFile the file holding private key and certificate.
     * @param clientCertPass the password used at creation.
     */
    public void setClientCertificates(String clientCertificateFile, String clientCertPass) {
        this.clientCertificateFile = clientCertificateFile;
        this.clientCertificatePassword = clientCertPass;
    }

    /**
     * Defines the private key and certificate issued by the client.
     *
     * @param clientCertificateFile the file holding private key and certificate.
     * @param clientCertPass the password used at creation.
     * @param clientKeyPass the password used to create the key.
     */
    public void setClientCertificates(String clientCertificateFile, String clientCertPass, String clientKeyPass) {
        this.clientCertificateFile = clientCertificateFile;
        this.clientCertificatePassword = clientCertPass;
        this.clientKeyPassword = clientKeyPass;
    }

    /**
     * Define the type of SSL connection to initiate with the server.
     *
     * @param connectionType the type of SSL connection:
     * <ul>
     * <li>IMPLICIT_SSL: SSL/TLS connection initiated with the smtps scheme.</li>
     * <li>STARTTLS: The simple mail transfer protocol will be used to negotiate SSL bindings after connecting to the server.</li>
     * </ul>
     *
     */
    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * Returns the type of SSL connection that will be initiated with the server.
     *
     * @return the type of SSL connection:
     * <ul>
     * <li>IMPLICIT_SSL: SSL/TLS connection initiated with the smtps scheme.</li>
     * <li>STARTTLS: The simple mail transfer protocol will be used to negotiate SSL bindings after connecting to the server.</li>
     * </ul>
     *
     */
    public int getConnectionType() {
        return connectionType;
    }

    /**
     * Sets user-defined SSLContext enabling the handling of whatever certificates are presented by the server, if any.
     * <br>
     *
     * @param sslContext the SSLContext to use with a new SMTP over SSL connection.
     */
    public void setSSLContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /**
     * Define server certificates that will be validated against the chain being presented by the server at connection.
     *
     * @param serverCertificateFile the name of the certificate file (PKCS12 keystore).
     * @param serverCertificatePassword the password for the certificates in the keystore.
     */
    public void setServerCertificates(String serverCertificateFile, String serverCertificatePassword) {
        this.serverCertificateFile = serverCertificateFile;
        this.serverCertificatePassword = serverCertificatePassword;
    }

    /**
     * Define server certificates that will be validated against the chain being presented by the server at connection.
     *
     * @param serverCertificateFile the name of the certificate file (PKCS12 keystore).
     * @param serverCertificatePassword the password for the certificates in the keystore.
     * @param serverKeyPassword the password used to protect private keys in the key store.
     */
    public void setServerCertificates(String serverCertificateFile, String serverCertificatePassword, String serverKeyPassword) {
        this.serverCertificateFile = serverCertificateFile;
        this.serverCertificatePassword = serverCertificatePassword;
        this.serverKeyPassword = serverKeyPassword;
    }

    @Override
    public void setProxyAuthentication(String username, String password) {
        proxyUser = username;
        proxyPassword = password;
    }

    @Override
    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    @Override
    public void setProxyType(String type) {
        proxyType = type;
    }

    @Override
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    /**
     * Establishes a new connection to the server using either of the following methods:
     *
     * <ul>
     * <li>implicit SSL/TLS negotiated as soon as the connection is opened (smtps)</li>
     * <li>simple mail transfer protocol negotiating SSL bindings using the STARTTLS command</li>
     * </ul>
     * <br>
     *
     * @exception SmtpException if an error is encountered while attempting to connect.
     */
    @Override
    public void connect() throws SmtpException {
        int count = connectCount;
        try {
            String localhost = null;

            switch (this.connectionType) {
                case IMPLICIT_SSL:
                    ipClient = new IpClientSsl(hostname, port, connectTimeout, sslContext);
                    if (proxyHost != null) {
                        ipClient.setProxyHost(proxyHost, proxyPort);
                        ipClient.setProxyAuthentication(proxyUser, proxyPassword);
                        ipClient.setProxyType(proxyType);
                    }
                    if (serverCertificateFile != null && serverCertificatePassword != null) {
                        ((IpClientSsl)ipClient).setServerCertificates(serverCertificateFile, serverCertificatePassword, serverKeyPassword);
                    }
                    if(clientCertificateFile != null && clientCertificatePassword != null) {
                        ((IpClientSsl)ipClient).setClientCertificates(clientCertificateFile, clientCertificatePassword, clientKeyPassword);
                    }
                    ipClient.setReadTimeout(readTimeout);
                    ((IpClientSsl) ipClient).connect();
                    break;
                case STARTTLS:
                default:
                    ipClient = new IpClient(hostname, port, connectTimeout);
                    if (proxyHost != null) {
                        ipClient.setProxyHost(proxyHost, proxyPort);
                        ipClient.setProxyAuthentication(proxyUser, proxyPassword);
                        ipClient.setProxyType(proxyType);
                    }
                    ipClient.setReadTimeout(readTimeout);
                    ipClient.connect();
                    break;

            }
            smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), protocolStrings[2]));
            smtpOut = new BufferedOutputStream(ipClient.getOutputStream());

            fireSmtpConnected(hostname);
            readResponse();

            try {
                if (heloAddress != null) {
                    localhost = heloAddress.trim();
                    if (localhost.length() <= 0) {
                        localhost = InetAddress.getLocalHost().getHostName();
                    } else
                        localhost = heloAddress;
                } else {
                    localhost = InetAddress.getLocalHost().getHostName();
                }
            } catch (UnknownHostException e) {
                localhost = protocolStrings[3];
            }
            try {
                writeCommand(smtpOut, protocolStrings[1] + localhost);
                readResponse();
            } catch (Exception e) {
                writeCommand(smtpOut, protocolStrings[4] + localhost);
                readResponse();
            }
            if (connectionType == STARTTLS) {
                issueCommand(protocolStrings[5]);
                SecureSocket smtpSocket = new SecureSocket(ipClient.getSocket(), sslContext);
                if (serverCertificateFile != null || clientCertificateFile != null) {
                    if (serverCertificateFile != null && serverCertificatePassword != null) {
                        smtpSocket.setServerCertificates(serverCertificateFile, serverCertificatePassword, serverKeyPassword);
                    }
                    if (clientCertificateFile != null && clientCertificatePassword != null) {
                        smtpSocket.setClientCertificates(clientCertificateFile, clientCertificatePassword, clientKeyPassword);
                    }
                }
                ipClient.setSocket(smtpSocket.getSocket());
                smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), protocolStrings[2]));
                smtpOut = new BufferedOutputStream(ipClient.getOutputStream());
                writeCommand(smtpOut, protocolStrings[1] + localhost);
                readResponse();
            }
        } catch (Exception e) {
            if (ipClient != null) {
                ipClient.disconnect();
            }
            throw new SmtpException(e.getMessage(), e);
        }
        if (Flags.enabled) {
            count++;
            connectCount = count;
        }
    }

    /**
     * Terminate the connection to the server.
     *
     * @exception SmtpException if an error is encountered while attempting to terminate the connection.
     */
    @Override
    public void disconnect() throws SmtpException {
        synchronized (this) {
            try {
                if (connectCount == 0) {
                    if (smtpOut != null) {
                        try {
                            writeCommand(smtpOut, protocolStrings[0]);
                            readResponse();
                        } finally {
                            ipClient.disconnect();
                            smtpOut = null;
                            smtpIn = null;
                            smtpConn = null;
                        }
                    }
                } else {
                    smtpConn = null;
                }
            } catch (Exception e) {
                throw new SmtpException(e.getMessage(), e);
            } finally {
                fireSmtpDisconnected(hostname);
            }
        }

    }

    private static final String[] protocolStrings = { getString(""), getString(""), getString(""), getString(""), getString(""), getString("")};

    public static int connectCount;

    /**
     * Decodes an encoded string literal by XOR-ing each character with a repeating five-value key.
     */
    private static String getString(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
