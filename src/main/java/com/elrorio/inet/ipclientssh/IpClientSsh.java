/*
 * Reaches host and port through an SSH server: connect builds a connection client from the SSH
 * parameters and host-key verifier, then opens a direct TCP channel on it, and the stream getters
 * hand out that channel's streams. The getters need a successful connect first. disconnect closes
 * the channel before the client and clears both, so it can follow a partial connect or run twice.
 */
package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.channels.TcpChannel;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A TCP connection to a host through an SSH server (a direct-tcpip channel).
 */
public class IpClientSsh {

    /**
     * Flow-control sizes for the channel: a receive window of 2097152 bytes (2 MiB) and a largest
     * packet of 32768 bytes (32 KiB).
     */
    private static final long WINDOW_SIZE = 2097152;
    private static final long PACKET_SIZE = 32768;

    private final SshParameters sshParameters;
    private final String host;
    private final int port;
    private final int timeout;
    private ConnectionClient client;
    private TcpChannel channel;

    public IpClientSsh(SshParameters sshParameters, String host, int port, int timeout) {
        this.sshParameters = sshParameters;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    public void connect() throws IOException, ConnectionException {
        // Works on a new ConnectionParameters built from the stored ones; only a positive timeout
        // replaces their connection timeout, while 0 or less keeps it.
        ConnectionParameters ssh = new ConnectionParameters(sshParameters.getConnectionParameters());
        if (timeout > 0) {
            ssh.setConnectionTimeout(timeout);
        }
        SshConfiguration configuration = new SshConfiguration();
        configuration.getTransportConfiguration().setHostKeyVerifier(sshParameters.getHostKeyVerifier());
        client = configuration.createConnectionClient(ssh, sshParameters.getUser());
        try {
            channel = TcpChannel.createDirect(WINDOW_SIZE, PACKET_SIZE, new ConnectionParameters(host, port),
                    new ConnectionParameters("127.0.0.1", 0), client);
        } catch (IOException | ConnectionException | RuntimeException e) {
            // If opening the channel fails, the already open client is closed through disconnect
            // before the same exception is rethrown, so no SSH connection is left open.
            disconnect();
            throw e;
        }
    }

    public InputStream getInputStream() {
        return channel.getInputStream();
    }

    public OutputStream getOutputStream() {
        return channel.getOutputStream();
    }

    public void disconnect() {
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                // the connection closes below
            }
            // Cleared even when close fails, so a later disconnect skips it.
            channel = null;
        }
        if (client != null) {
            client.close();
            client = null;
        }
    }
}
