package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.Proxy;
import com.elrorio.util.Exceptions;
import com.elrorio.util.ResourceUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The client side of an SSH transport: connects, exchanges versions and keys.
 */
public class TransportClient extends Transport {

    public TransportClient(ConnectionParameters parameters, TransportConfiguration configuration) throws IOException {
        super(configuration);
        Socket socket = open(parameters);
        boolean started = false;
        try {
            socket.setTcpNoDelay(parameters.getTcpNoDelay());
            if (parameters.getTrafficClass() != 0) {
                socket.setTrafficClass(parameters.getTrafficClass());
            }
            socket.setSoTimeout((int) parameters.getSoTimeout());
            setStreams(socket, socket.getInputStream(), socket.getOutputStream());
            startClient();
            started = true;
        } finally {
            if (!started) {
                ResourceUtils.closeQuietly(socket);
            }
        }
    }

    private static Socket open(ConnectionParameters parameters) throws IOException {
        int timeout = (int) parameters.getConnectionTimeout();
        if (parameters.getProxyHost() != null) {
            try {
                Proxy proxy = Proxy.create(parameters.getProxyType(), parameters.getProxyHost(), parameters.getProxyPort(),
                        parameters.getProxyUserId(), parameters.getProxyPassword());
                proxy.connect(null, parameters.getHost(), parameters.getPort(), timeout);
                return proxy.getSocket();
            } catch (Exception e) {
                throw Exceptions.wrap(e);
            }
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(parameters.getHost(), parameters.getPort()), timeout);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
