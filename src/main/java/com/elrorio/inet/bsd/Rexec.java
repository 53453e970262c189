package com.elrorio.inet.bsd;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.Validator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * This class represents rexec session. A user can disable the error stream.
 *
 * <pre>
 * Here is a quick example to show how to use Rexec to execute the
 * who command on remote host:
 *
 * class RexecDemo implements BsdListener {
 *     private Rexec  r = null;
 *     private String destination = null;
 *     private String password = "password";
 *     private String username = null;
 *     private String s1 = null;
 *     private String s2 = null;
 *
 *     public RexecDemo() {
 *         try {
 *              r = new Rexec(true);
 *
 *              // setup parameters
 *              r.setUsername(username);
 *              r.setPassword(password);
 *              r.setRemoteHost(destination);
 *              r.setCommand(&quot;cat /etc/motd;who&quot;);
 *
 *              // initialize listener
 *              r.addBsdListener(this);
 *
 *              // connect
 *              r.connect();
 *
 *              // execute the command
 *              r.execute();
 *
 *              byte[] buffer = new byte[1024];
 *              int i = 0;
 *              StringBuffer sb = new StringBuffer();
 *              System.out.println(&quot;Normal output:&quot;);
 *
 *              // read the result from input stream
 *              while ((i = r.getInputStream().read(buffer)) != -1) {
 *                   sb.append(new String(buffer, 0, i));
 *              }
 *
 *              s1 = sb.toString();
 *
 *              buffer = new byte[1024];
 *              sb = new StringBuffer();
 *              System.out.println(&quot;Error output:&quot;);
 *
 *              // read the result from error stream
 *              while ((i = r.getErrorStream().read(buffer)) != -1) {
 *                   sb.append(new String(buffer, 0, i));
 *              }
 *
 *              r.disconnect();
 *         } catch (Exception e) {
 *              System.out.println(&quot;Exception: &quot; + e);
 *         }
 *     }
 *
 *     public void connected(BsdConnectedEvent bce) {
 *         System.out.println(&quot;Connected to: &quot; + bce.getHost());
 *     }
 *
 *     public void disconnected(BsdDisconnectedEvent bde) {
 *         System.out.println(&quot;Disconnected from: &quot; + bde.getHost());
 *         System.out.println(&quot;Normal output:&quot;);
 *         System.out.println(s1);
 *         System.out.println(&quot;Error output:&quot;);
 *         System.out.println(s2);
 *     }
 *
 *     public static void main(String args[]) {
 *         RexecDemo r = new RexecDemo();
 *     }
 * }
 * </pre>
 */
public class Rexec implements Serializable {
    protected transient Vector bsdListeners = new Vector();
    protected int port = 512;
    protected int timeout;
    protected boolean hasErrorStream = false;
    protected transient InputStream input;
    protected transient OutputStream output;
    protected transient InputStream error;

    protected transient Socket rexecSocket;
    protected transient Socket errSocket;

    protected String remoteHost = "";
    private String username = "";
    private String password = "";
    private String command = "";

    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    private static final String INVALID_PORT_MESSAGE;

    // Decodes the static strings.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; ++i) {
            chars[i] = (char) (chars[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 9 : 37) : 88) : 79) : 40));
        }
        INVALID_PORT_MESSAGE = new String(chars).intern();
        char[] typeChars = "".toCharArray();
        int typeLength = typeChars.length;
        for (int i = 0; typeLength > i; ++i) {
            typeChars[i] = (char) (typeChars[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 9 : 37) : 88) : 79) : 40));
        }
        DEFAULT_PROXY_TYPE = new String(typeChars).intern();
    }

    /**
     * Constructor.
     *
     * @param hasErrorStream whether the session opens an error stream
     */
    public Rexec(boolean hasErrorStream) {
        Validator validator = new Validator();
        if (!BsdException.flag) {
            if (!validator.isValid()) {
                throw new RuntimeException(validator.getMessage());
            }
            this.hasErrorStream = hasErrorStream;
        }
    }

    /**
     * Constructor.
     *
     * @param remoteHost     the remote host
     * @param username       the username
     * @param password       the password
     * @param command        the command to execute
     * @param hasErrorStream whether the session opens an error stream
     */
    public Rexec(String remoteHost, String username, String password, String command, boolean hasErrorStream) {
        this(hasErrorStream);
        this.setRemoteHost(remoteHost);
        this.setUsername(username);
        this.setPassword(password);
        this.setCommand(command);
    }

    /**
     * This private method opens the error stream.
     *
     * @return InputStream
     */
    private InputStream openErrorStream() throws IOException {
        try (ServerSocket serverSocket = new ServerSocket(0)) {
            this.output.write(Integer.toString(serverSocket.getLocalPort()).getBytes());
            this.output.write(0);
            this.output.flush();
            this.errSocket = serverSocket.accept();
        }
        return this.errSocket.getInputStream();
    }

    /**
     * Gets an InputStream object to read the result from the remote host.
     *
     * @return InputStream a stream to read the normal output from the remote.
     */
    public InputStream getInputStream() {
        return this.input;
    }

    /**
     * Gets an OutputStream object to send data to the remote host.
     *
     * @return OutputStream a stream to send data to the remote host.
     */
    public OutputStream getOutputStream() {
        return this.output;
    }

    /**
     * Gets an InputStream object to read the error output from the remote host.
     *
     * @return InputStream a stream to read the error output from the remote.
     */
    public InputStream getErrorStream() {
        return this.error;
    }

    /**
     * Executes the command on remote host.
     *
     * @throws BsdException if an I/O related error occurs.
     */
    public void execute() throws BsdException {
        boolean flag = BsdException.flag;
        synchronized (this) {
            try {
                if (!flag) {
                    if (this.hasErrorStream) {
                        this.error = this.openErrorStream();
                        if (flag) {
                            this.output.write(0);
                        }
                    } else {
                        this.output.write(0);
                    }
                } else {
                    this.output.write(0);
                }
                this.output.write(this.username.getBytes());
                this.output.write(0);
                this.output.write(this.password.getBytes());
                this.output.write(0);
                this.output.write(this.command.getBytes());
                this.output.write(0);
                this.output.flush();
                // the server answers with a status byte: 0, or 1 and a message line
                int status = this.input.read();
                if (status != 0) {
                    StringBuilder message = new StringBuilder();
                    int c;
                    while (status > 0 && (c = this.input.read()) != -1 && c != '\n') {
                        message.append((char) c);
                    }
                    throw new BsdException(message.toString());
                }
            } catch (IOException e) {
                throw new BsdException(e.toString());
            }
        }
    }

    /**
     * Connects to the remote host, through the proxy if one is set.
     *
     * @throws BsdException if an I/O related error occurs.
     */
    public void connect() throws BsdException {
        boolean flag = BsdException.flag;
        synchronized (this) {
            try {
                if (!flag) {
                    if (this.proxyHost == null) {
                        this.rexecSocket = TimedSocket.getSocket(this.remoteHost, this.port, this.timeout);
                        if (!flag) {
                            this.input = this.rexecSocket.getInputStream();
                            this.output = this.rexecSocket.getOutputStream();
                            this.fireBsdConnected(this.getRemoteHost());
                            return;
                        }
                    }
                    this.rexecSocket = TimedSocket.getSocket(this.remoteHost, this.port, this.timeout,
                            this.proxyHost, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
                    this.input = this.rexecSocket.getInputStream();
                    this.output = this.rexecSocket.getOutputStream();
                    this.fireBsdConnected(this.getRemoteHost());
                    return;
                }
                this.rexecSocket = TimedSocket.getSocket(this.remoteHost, this.port, this.timeout,
                        this.proxyHost, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
                this.input = this.rexecSocket.getInputStream();
                this.output = this.rexecSocket.getOutputStream();
                this.fireBsdConnected(this.getRemoteHost());
            } catch (UnknownHostException e) {
                throw new BsdException(e.toString());
            } catch (IOException e) {
                throw new BsdException(e.toString());
            }
        }
    }

    /**
     * Exits the session with remote host.
     *
     * @throws BsdException if an I/O related error occurs.
     */
    public void disconnect() throws BsdException {
        synchronized (this) {
            try {
                InputStream stream = this.error;
                if (!BsdException.flag) {
                    if (stream != null) {
                        this.error.close();
                        this.errSocket.close();
                    }
                    this.output.close();
                    stream = this.input;
                }
                stream.close();
                this.rexecSocket.close();
                this.error = null;
                this.fireBsdDisconnected(this.getRemoteHost());
            } catch (IOException e) {
                throw new BsdException(e.toString());
            }
        }
    }

    /**
     * Add a BsdListener.
     *
     * @param bsdListener BsdListener
     */
    public synchronized void addBsdListener(BsdListener bsdListener) {
        this.bsdListeners.addElement(bsdListener);
    }

    /**
     * Remove a BsdListener.
     *
     * @param bsdListener BsdListener
     */
    public synchronized void removeBsdListener(BsdListener bsdListener) {
        this.bsdListeners.removeElement(bsdListener);
    }

    /**
     * Returns all BsdListeners.
     *
     * @return Vector of BsdListeners.
     */
    public synchronized Vector getBsdListeners() {
        return this.bsdListeners;
    }

    /**
     * Send a BsdDisconnectedEvent after successful disconnection.
     *
     * @param host String
     */
    protected void fireBsdDisconnected(String host) {
        boolean flag = BsdException.flag;
        Vector listeners;
        BsdDisconnectedEvent bsdDisconnectedEvent = new BsdDisconnectedEvent(this, host);
        synchronized (this) {
            listeners = (Vector) this.bsdListeners.clone();
        }
        int i = 0;
        while (i < listeners.size()) {
            BsdListener bsdListener = (BsdListener) listeners.elementAt(i);
            bsdListener.disconnected(bsdDisconnectedEvent);
            ++i;
            if (flag) break;
        }
    }

    /**
     * Sends a BsdConnectedEvent after successful connection.
     *
     * @param host String
     */
    protected void fireBsdConnected(String host) {
        boolean flag = BsdException.flag;
        Vector listeners;
        BsdConnectedEvent bsdConnectedEvent = new BsdConnectedEvent(this, host);
        synchronized (this) {
            listeners = (Vector) this.bsdListeners.clone();
        }
        int i = 0;
        while (i < listeners.size()) {
            BsdListener bsdListener = (BsdListener) listeners.elementAt(i);
            bsdListener.connected(bsdConnectedEvent);
            ++i;
            if (flag) break;
        }
    }

    /**
     * Sets the remote host.
     *
     * @param remoteHost String
     */
    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    /**
     * Gets the remote host.
     *
     * @return String
     */
    public String getRemoteHost() {
        return this.remoteHost;
    }

    /**
     * Sets the timeout used when connecting to the remote host.
     *
     * @param timeout int
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Gets the timeout.
     *
     * @return int
     */
    public int getTimeout() {
        return this.timeout;
    }

    /**
     * Sets the port number. Port number must be between 1 and 65534.
     *
     * @param port int
     * @throws BsdException if the port is out of range
     */
    public void setPort(int port) throws BsdException {
        int limit = 1;
        if (!BsdException.flag) {
            if (port < 1) {
                throw new BsdException(INVALID_PORT_MESSAGE);
            }
            limit = 65534;
        }
        if (port <= limit) {
            this.port = port;
            return;
        }
        throw new BsdException(INVALID_PORT_MESSAGE);
    }

    /**
     * Gets the port number.
     *
     * @return int
     */
    public int getPort() {
        return this.port;
    }

    /**
     * Sets the username for the user who wants to login the remote host.
     *
     * @param username String
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Gets the username for the user who wants to execute command on the remote
     * host.
     *
     * @return String
     */
    public String getUsername() {
        return this.username;
    }

    /**
     * Sets the password for the user who wants to execute command on the remote
     * host.
     *
     * @param password String
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Gets the password for the user who wants to execute command on the remote
     * host.
     *
     * @return String
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * Sets the command which will be executed on the remote host.
     *
     * @param command String
     */
    public void setCommand(String command) {
        synchronized (this) {
            this.command = command;
        }
    }

    /**
     * Gets the command to execute on remote host.
     *
     * @return String
     */
    public String getCommand() {
        return this.command;
    }

    /**
     * Sets the proxy username and password.
     *
     * @param proxyUsername String
     * @param proxyPassword String
     */
    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Sets the proxy host and port.
     *
     * @param proxyHost String
     * @param proxyPort int
     */
    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * Sets the proxy type.
     *
     * @param proxyType String
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Resets the proxy settings to their defaults.
     */
    public void clearProxySettings() {
        this.setProxyAuthentication(null, null);
        this.setProxyHost(null, DEFAULT_PROXY_PORT);
        this.setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Returns if session has an error output stream.
     *
     * @return boolean
     */
    public boolean hasErrorStream() {
        return this.hasErrorStream;
    }
}
