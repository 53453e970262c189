package com.elrorio.inet.util;

import javax.net.SocketFactory;
import java.net.Socket;

/**
 * A proxy that opens a tunnelled socket to a host.
 */
public interface Proxy {

    /**
     * Connects through the proxy to the host.
     *
     * @param factory makes the socket to the proxy; null for a plain socket
     */
    void connect(SocketFactory factory, String host, int port, long timeout) throws Exception;

    /** The socket tunnelled to the host, after connect. */
    Socket getSocket();

    /**
     * Makes the proxy of the given type, chosen as the socket thread chooses it:
     * null stands for the default type.
     */
    static Proxy create(String type, String host, int port, String user, String password) throws Exception {
        if (type == null) {
            type = TimedSocket.SocketThread.strings[0];
        }
        if (type.equals(TimedSocket.SocketThread.strings[1])) {
            ProxyHTTP proxy = new ProxyHTTP(host, port);
            proxy.setUserPasswd(user, password);
            return proxy;
        }
        if (type.equals(TimedSocket.SocketThread.strings[0])) {
            ProxySOCKS5 proxy = new ProxySOCKS5(host, port);
            proxy.setUserPasswd(user, password);
            return proxy;
        }
        throw new Exception(TimedSocket.SocketThread.strings[2]);
    }

    /**
     * Opens a socket to the host within the timeout: through the proxy of the given type
     * when a proxy host is set, else directly.
     */
    static Socket open(String host, int port, long timeout, String proxyType, String proxyHost, int proxyPort,
                       String proxyUser, String proxyPassword) throws java.io.IOException {
        if (proxyHost == null) {
            return open(null, host, port, timeout);
        }
        try {
            Proxy proxy = create(proxyType, proxyHost, proxyPort, proxyUser, proxyPassword);
            proxy.connect(null, host, port, timeout);
            return proxy.getSocket();
        } catch (Exception e) {
            throw com.elrorio.util.Exceptions.wrap(e);
        }
    }

    /** Opens a socket to the host and port within the timeout. */
    static Socket open(SocketFactory factory, String host, int port, long timeout) throws java.io.IOException {
        Socket socket = factory != null ? factory.createSocket() : new Socket();
        try {
            socket.connect(new java.net.InetSocketAddress(host, port), (int) timeout);
        } catch (java.io.IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
