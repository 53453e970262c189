/*
 * Opens a socket to host and port through Proxy.open, which takes the proxy type, host, port and
 * credentials set beforehand, then applies the read timeout. The setters must be called before
 * connect, since connect reads them only once. The stream getters work on whichever socket is
 * current and need connect or setSocket first.
 */
package com.elrorio.inet.ipclient;

import com.elrorio.inet.util.Proxy;
import com.elrorio.util.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A TCP connection to a host, directly or through a proxy, with connect and read timeouts.
 */
public class IpClient {

    protected final String host;
    protected final int port;
    protected final int connectTimeout;
    /**
     * Defaults to 0, which for Socket.setSoTimeout means reads block without limit.
     */
    private int readTimeout;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyType;
    private Socket socket;

    public IpClient(String host, int port, int connectTimeout) {
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
    }

    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyAuthentication(String user, String password) {
        this.proxyUser = user;
        this.proxyPassword = password;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void connect() throws IOException {
        Socket s = Proxy.open(host, port, connectTimeout, proxyType, proxyHost, proxyPort, proxyUser, proxyPassword);
        // Set before the socket is stored, so no read through this client runs without the
        // configured timeout.
        s.setSoTimeout(readTimeout);
        socket = s;
    }

    public Socket getSocket() {
        return socket;
    }

    /** Replaces the socket, for example by its TLS layer; the streams are then the new socket's. */
    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void disconnect() {
        // The field is not cleared, so getSocket still returns the closed socket.
        ResourceUtils.closeQuietly(socket);
    }
}
