package com.elrorio.inet.ipclientssl;

import com.elrorio.inet.ipclient.IpClient;

import javax.net.ssl.SSLContext;
import java.io.IOException;

/**
 * A TLS connection: the TCP connection of {@link IpClient}, then the handshake.
 */
public class IpClientSsl extends IpClient {

    private final SSLContext sslContext;
    private String[] serverCertificates;
    private String[] clientCertificates;

    /** @param sslContext the context to use; null builds one from the certificate settings or takes the JDK's */
    public IpClientSsl(String host, int port, int connectTimeout, SSLContext sslContext) {
        super(host, port, connectTimeout);
        this.sslContext = sslContext;
    }

    public void setServerCertificates(String first, String second, String third) {
        serverCertificates = new String[] {first, second, third};
    }

    public void setClientCertificates(String first, String second, String third) {
        clientCertificates = new String[] {first, second, third};
    }

    @Override
    public void connect() throws IOException {
        super.connect();
        try {
            SecureSocket secure = new SecureSocket(getSocket(), sslContext);
            if (serverCertificates != null) {
                secure.setServerCertificates(serverCertificates[0], serverCertificates[1], serverCertificates[2]);
            }
            if (clientCertificates != null) {
                secure.setClientCertificates(clientCertificates[0], clientCertificates[1], clientCertificates[2]);
            }
            setSocket(secure.getSocket());
        } catch (IOException e) {
            disconnect();
            throw e;
        }
    }
}
