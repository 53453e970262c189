/*
 * Opens a TCP connection to the host in the connection parameters, directly or through the
 * configured proxy. It then tunes the socket and hands its streams to the transport before
 * starting the client side of the protocol. If any step after the socket opens fails, the socket
 * is closed before the exception leaves the constructor.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.Proxy;
import com.elrorio.util.ResourceUtils;

import java.io.IOException;
import java.net.Socket;

/**
 * The client side of an SSH transport: connects, exchanges versions and keys.
 */
public class TransportClient extends Transport {

    public TransportClient(ConnectionParameters parameters, TransportConfiguration configuration) throws IOException {
        super(configuration);
        Socket socket = open(parameters);
        // started turns true only after startClient returns, so the finally block closes the
        // socket on any exception or error from the socket options, the stream setup or the
        // handshake, and leaves it open on success.
        boolean started = false;
        try {
            socket.setTcpNoDelay(parameters.getTcpNoDelay());
            // A traffic class of zero keeps the socket's default instead of setting one.
            if (parameters.getTrafficClass() != 0) {
                socket.setTrafficClass(parameters.getTrafficClass());
            }
            // The long timeout is cast to int; zero means reads wait without limit, as for any
            // Java socket.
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
        return Proxy.open(parameters.getHost(), parameters.getPort(), parameters.getConnectionTimeout(),
                parameters.getProxyType(), parameters.getProxyHost(), parameters.getProxyPort(),
                parameters.getProxyUserId(), parameters.getProxyPassword());
    }
}
