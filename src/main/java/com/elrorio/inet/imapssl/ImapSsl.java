package com.elrorio.inet.imapssl;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.util.Flags;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

/**
 * ImapSsl provides a class whereby an application can connect to a server which supports the SecureIMAP SSL
 * for the IMAP protocol. This protocol enables communications to be encrypted using SSL.  */

public class ImapSsl extends Imap {
  private IpClient ipClient = null;

  private SSLContext sslContext = null;
  private String clientCertificate = null;
  private String clientPrivateKey = null;
  private String clientCaCertificate = null;
  private String serverCertificate = null;
  private String serverPrivateKey = null;
  private String serverCaCertificate = null;
  private int connectionType = 0;
  private static final int defaultProxyPort = 1080;
  private final static String defaultProxyType = decode("");
  private String proxyHost = null;
  private int proxyPort = defaultProxyPort;
  private String proxyUser = null;
  private String proxyPassword = null;
  private String proxyType = defaultProxyType;

  public static final int IMPLICIT_SSL = 0;
  public static final int STARTTLS = 1;

  public static final int DEFAULT_PORT = 993;

  /**
   * Constructs an ImapSsl.
   */
  public ImapSsl(String hostname, String username, String password) {
    super(hostname, username, password);
    setPort(DEFAULT_PORT);
  }

  /**
   * Constructs a new ImapSsl.
   * @param hostname the name of the host.
   * @param port a port number.
   */
  public ImapSsl(String hostname, int port, String username, String password) {
    super(hostname, username, password);
    boolean flag = sslFlag;
    setPort(port);
    if (Flags.state)
      sslFlag = !flag;
  }

  /**
   * Set the client certificates.
   * @param client the client certificate.
   * @param clientKey the client private key.
   */
  public void setClientCertificates(String client, String clientKey) {
    clientCertificate = client;
    clientPrivateKey = clientKey;
  }

  /**
   * Set the client certificates.
   * @param client the client certificate.
   * @param clientKey the client private key.
   * @param clientCa the client CA certificate.
   */
  public void setClientCertificates(String client, String clientKey, String clientCa) {
    clientCertificate = client;
    clientPrivateKey = clientKey;
    clientCaCertificate = clientCa;
  }

  /**
   * Sets the connection type to be used, one of the following:<UL><LI>Implicit SSL</LI><LI>STARTTLS</LI></UL>
   * @param connectionType one of either ImapSsl.IMPLICIT_SSL or ImapSsl.STARTTLS
   */
  public void setConnectionType(int connectionType) {
    this.connectionType = connectionType;
  }

  /**
   * Get the connection type to be used, one of the following:<UL><LI>Implicit SSL</LI><LI>STARTTLS</LI></UL>
   */
  public int getConnectionType() {
    return connectionType;
  }

  /**
   * Sets the SSL context.
   * @param sslContext the SSL context.
   */
  public void setSSLContext(SSLContext sslContext) {
    this.sslContext = sslContext;
  }

  /**
   * Set server's certificate/private key pair.
   * @param ca the server's certificate.
   * @param key the server's private key.
   */
  public void setServerCertificates(String ca, String key) {
    serverCertificate = ca;
    serverPrivateKey = key;
  }

  /**
   * Set server's certificate/private key pair.
   * @param ca the server's certificate.
   * @param key the server's private key.
   * @param caCa the server's CA certificate.
   */
  public void setServerCertificates(String ca, String key, String caCa) {
    serverCertificate = ca;
    serverPrivateKey = key;
    serverCaCertificate = caCa;
  }

  /**
   * Defines the proxy authentication details used for further connections.
   *
   * @param proxyUsername the username.
   * @param proxyPassword the password.
   */
  @Override
  public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
    this.proxyUser = proxyUsername;
    this.proxyPassword = proxyPassword;
  }

  /**
   * Defines the proxy host and port used for further connections.
   *
   * @param theHost the host.
   * @param thePort the port.
   */
  @Override
  public void setProxyHost(String theHost, int thePort) {
    this.proxyHost = theHost;
    this.proxyPort = thePort;
  }

  /**
   * Defines the proxy type used for further connections.
   *
   * @param proxyType the proxy type.
   */
  @Override
  public void setProxyType(String proxyType) {
    this.proxyType = proxyType;
  }

  @Override
  public void clearProxySettings() {
    setProxyAuthentication(null, null);
    setProxyHost(null, defaultProxyPort);
    setProxyType(defaultProxyType);
  }

  /**
   * Connects to the server configured using <code>Imap.setHost</code>,
   * <code>Imap.setUser</code> and
   * <code>Imap.setPassword</code>. Connected listeners are notified
   * when the connection has been established.
   * @exception ImapException on an IP error
   */
  @Override
  public void connect() throws ImapException {
    boolean flag = sslFlag;

    try {
      if (!flag)
          if (connectionType == IMPLICIT_SSL) {
        ipClient = new IpClientSsl(hostname, port, connectTimeout, sslContext);

        if (!flag)
            if (proxyHost != null) {
          ipClient.setProxyHost(proxyHost, proxyPort);
          ipClient.setProxyAuthentication(proxyUser, proxyPassword);
          ipClient.setProxyType(proxyType);
        }

        if (!flag)
            if (serverCertificate != null)
            if (!flag)
                if (serverPrivateKey != null)
            if (!flag)
                  ((IpClientSsl)ipClient).setServerCertificates(serverCertificate, serverPrivateKey, serverCaCertificate);

        if (!flag)
            if (clientCertificate != null)
            if (!flag)
                if (clientPrivateKey != null)
            ((IpClientSsl)ipClient).setClientCertificates(clientCertificate, clientPrivateKey, clientCaCertificate);

        ipClient.setReadTimeout(readTimeout);
        ((IpClientSsl)ipClient).connect();
        if (flag) {
          Flags.state = !Flags.state;
        }
      } else {
        ipClient = new IpClient(hostname, port, connectTimeout);
        if (!flag)
            if (proxyHost != null) {
          ipClient.setProxyHost(proxyHost, proxyPort);
          ipClient.setProxyAuthentication(proxyUser, proxyPassword);
          ipClient.setProxyType(proxyType);
        }

        ipClient.setReadTimeout(readTimeout);
        ipClient.connect();
      }

      input = new BufferedInputStream(ipClient.getInputStream());
      output = new BufferedOutputStream(ipClient.getOutputStream());
      fireImapConnected(hostname);
      debug(readLine(input));
          if (!flag)
              if (connectionType == STARTTLS) {
        issueCommand(lookupStrings[1]);
            SecureSocket secureSocket = new SecureSocket(ipClient.getSocket(), sslContext);
            if (!flag)
                if (serverCertificate != null)
                if (!flag)
                    if (serverPrivateKey != null)
                secureSocket.setServerCertificates(serverCertificate, serverPrivateKey, serverCaCertificate);

            if (!flag)
                if (clientCertificate != null)
                if (!flag)
                    if (clientPrivateKey != null)
                secureSocket.setClientCertificates(clientCertificate, clientPrivateKey, clientCaCertificate);

        ipClient.setSocket(secureSocket.getSocket());
        input = new BufferedInputStream(ipClient.getInputStream());
        output = new BufferedOutputStream(ipClient.getOutputStream());
      }
      // authMode 1 selects CRAM-MD5 login
      if (!flag) {
        if (authMode == 1) {
          loginCRAMMD5();
          if (flag)
            loginPASS();
        } else
          loginPASS();
      } else
        loginPASS();
      issueCommand(lookupStrings[2]);
      currentMailbox = lookupStrings[0];
    } catch (Exception e) {
      if (ipClient != null) {
        ipClient.disconnect();
      }
      throw new ImapException(e.getMessage(), e);
    }
  }

  /**
   * Disconnects from the server. Disconnected listeners are notified
   * when the disconnection has been completed.
   * @exception ImapException on an IP error
   */
  @Override
  public void disconnect() throws ImapException {
    try {
      synchronized (this) {
        try {
          issueCommand(lookupStrings[4]);
          issueCommand(lookupStrings[3]);
        } finally {
          ipClient.disconnect();
        }
      }
    } catch (NullPointerException e) {
      throw new ImapException(lookupStrings[5]);
    } catch (Exception e) {
      throw new ImapException(e.getMessage(), e);
    } finally {
      output = null;
      input = null;
      fireImapDisconnected(hostname);
    }

  }

  public static boolean sslFlag;
  private static final String[] lookupStrings = new String[] {
    decode(""),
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
          key = 96;
          break;
        case 1:
          key = 18;
          break;
        case 2:
          key = 63;
          break;
        case 3:
          key = 46;
          break;
        default:
          key = 69;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }
}
