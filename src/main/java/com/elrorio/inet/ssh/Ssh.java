/*
 * Drives one interactive shell session. connect builds connection parameters, applies the timeout
 * and host key verifier, and opens a connection client and a session channel. It then requests a
 * vt100 pseudo terminal with the echo setting and 38400 baud, and then a shell. Any failure calls
 * disconnect before the exception leaves. On success, two daemon threads pump standard and error
 * output to the listeners, and then the listeners get a connected event. disconnect can come from
 * a caller, a failed connect or the end of standard output; it claims the client under the lock,
 * so only the first call closes the channel and connection and reports it.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.channels.SessionChannel;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An interactive SSH shell: connects and authenticates, opens a session channel with a pseudo
 * terminal and a shell, and hands the shell's output to its listeners.
 */
public class Ssh {

    private static final String TERMINAL = "vt100";
    private static final int COLUMNS = 80;
    private static final int ROWS = 24;
    private static final long BAUD = 38400;

    private final SshParameters parameters;
    private final SshConfiguration configuration = new SshConfiguration();
    /**
     * Copy-on-write, so the reader threads can iterate over the listeners while others are added
     * or removed, without a lock.
     */
    private final List<SshListener> listeners = new CopyOnWriteArrayList<SshListener>();
    private int timeout;
    private boolean echo = true;
    private boolean debug;
    private PrintStream debugStream = System.out;
    /**
     * Set by connect and nulled by disconnect; a null client tells disconnect there is nothing
     * left to close.
     */
    private ConnectionClient client;
    private SessionChannel channel;

    public Ssh(SshParameters parameters) throws SshException {
        if (parameters == null) {
            throw new SshException("no SSH parameters");
        }
        this.parameters = parameters;
    }

    /** The connect timeout in milliseconds; 0 keeps the parameters' own. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean getEcho() {
        return echo;
    }

    /** Whether the remote terminal echoes input; takes effect at the next connect. */
    public void setEcho(boolean echo) {
        this.echo = echo;
    }

    public boolean getDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public void debug(String message) {
        // Prints nothing while debugging is off or after the stream was set to null.
        if (debug && debugStream != null) {
            debugStream.println(message);
        }
    }

    public void addSshListener(SshListener listener) {
        listeners.add(listener);
    }

    public void removeSshListener(SshListener listener) {
        listeners.remove(listener);
    }

    public synchronized void connect() throws SshException {
        try {
            ConnectionParameters connectionParameters = new ConnectionParameters(parameters.getConnectionParameters());
            // Only a positive value overrides, so a negative timeout behaves like 0.
            if (timeout > 0) {
                connectionParameters.setConnectionTimeout(timeout);
            }
            configuration.getTransportConfiguration().setHostKeyVerifier(parameters.getHostKeyVerifier());
            client = configuration.createConnectionClient(connectionParameters, parameters.getUser());
            channel = SessionChannel.open(2097152, 32768, client);
            TerminalModeFactory modes = new TerminalModeFactory(TerminalMode.assemblers());
            // Echo mode is 1 or 0 from the echo flag, and input and output speed are both 38400.
            byte[] encodedModes = modes.storeModes(new TerminalMode[] {
                new TerminalMode.Echo(echo ? 1 : 0), new TerminalMode.InputSpeed(BAUD), new TerminalMode.OutputSpeed(BAUD)});
            // A refused terminal or shell raises SshException, which the first catch rethrows
            // unchanged after disconnect.
            if (!channel.requestPty(TERMINAL, COLUMNS, ROWS, encodedModes)) {
                throw new SshException("the server refused the pseudo terminal");
            }
            if (!channel.requestShell()) {
                throw new SshException("the server refused the shell");
            }
        } catch (SshException e) {
            disconnect();
            throw e;
        } catch (Exception e) {
            disconnect();
            throw new SshException(e.toString(), e);
        }
        // The pumps start only after the shell is granted. Standard output is pumped with errors
        // false, so its end disconnects the session; error output is pumped with true.
        pump(channel.getInputStream(), false);
        pump(channel.getErrorStream(), true);
        // The threads are already running, so listeners can receive shell output before they
        // receive the connected event.
        SshConnectedEvent event = new SshConnectedEvent(this, parameters.getSshHostname(), parameters.getSshPort());
        for (SshListener listener : listeners) {
            listener.connected(event);
        }
    }

    /** Hands what the stream delivers to the listeners, on its own thread. */
    private void pump(final InputStream in, final boolean errors) {
        // Each stream gets its own daemon thread named "ssh shell", so a blocked read never keeps
        // the JVM alive.
        Thread reader = new Thread(new Runnable() {
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    // The loop runs until read returns 0 or -1. Each chunk is copied so listeners
                    // can keep their array while the buffer is reused; a 100-byte read passes a
                    // new 100-byte array.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        byte[] data = java.util.Arrays.copyOf(buffer, n);
                        // The debug text decodes the bytes with the platform default charset.
                        debug(new String(data));
                        for (SshListener listener : listeners) {
                            if (errors) {
                                listener.errorDataReceived(data);
                            } else {
                                listener.dataReceived(data);
                            }
                        }
                    }
                } catch (IOException e) {
                    debug(e.toString());
                }
                // Only the end of standard output disconnects; the end of error output leaves the
                // session up.
                if (!errors) {
                    disconnect();
                }
            }
        }, "ssh shell");
        reader.setDaemon(true);
        reader.start();
    }

    public OutputStream getOutputStream() throws IOException {
        // The field is read once into a local, so a concurrent disconnect that nulls channel
        // cannot strike between the check and the call.
        SessionChannel c = channel;
        if (c == null) {
            throw new IOException("not connected");
        }
        return c.getOutputStream();
    }

    /** Closes the shell and the connection; a second call does nothing. */
    public void disconnect() {
        ConnectionClient c;
        // Takes the client and nulls it under the lock, so of several concurrent calls exactly one
        // sees it non-null and goes on, and the rest return.
        synchronized (this) {
            c = client;
            client = null;
        }
        if (c == null) {
            return;
        }
        // The channel is checked and cleared outside the lock; if closing it fails, the failure is
        // logged and the connection is still closed.
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                debug(e.toString());
            }
            channel = null;
        }
        c.close();
        // Listeners are told once for each client this method claims.
        SshDisconnectedEvent event = new SshDisconnectedEvent(this, parameters.getSshHostname(), parameters.getSshPort());
        for (SshListener listener : listeners) {
            listener.disconnected(event);
        }
    }
}
