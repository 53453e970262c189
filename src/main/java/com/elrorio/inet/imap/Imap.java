package com.elrorio.inet.imap;

import com.elrorio.util.LineReader;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Base64;

/**
 * An IMAP session (RFC 3501): tagged commands and log-in over a connection its subclass opens.
 */
public abstract class Imap {

    protected String hostname;
    protected int port;
    protected int timeout = 30000;
    protected int connectTimeout = 30000;
    protected int readTimeout = 30000;
    protected String username;
    protected String password;
    protected InputStream input;
    protected OutputStream output;
    /** 1 logs in with CRAM-MD5, anything else with LOGIN. */
    protected int authMode;
    protected String currentMailbox;
    private int tag;
    private boolean debug;
    private PrintStream debugStream = System.out;

    protected Imap() {
    }

    protected Imap(String hostname, String username, String password) {
        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setAuthMode(int authMode) {
        this.authMode = authMode;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public abstract void connect() throws ImapException;

    public abstract void disconnect() throws ImapException;

    /*
     * Proxy settings: a subclass whose connection can go through a proxy overrides these;
     * a tunnel takes its proxy from its own parameters.
     */

    public void setProxyAuthentication(String username, String password) {
    }

    public void setProxyHost(String host, int port) {
    }

    public void setProxyType(String type) {
    }

    public void clearProxySettings() {
    }

    /** Called when the connection is open; does nothing unless overridden. */
    protected void fireImapConnected(String host) {
    }

    /** Called when the connection is closed; does nothing unless overridden. */
    protected void fireImapDisconnected(String host) {
    }

    protected void debug(String message) {
        if (debug && debugStream != null) {
            debugStream.println(message);
        }
    }

    /** Reads one line without its line end. */
    protected String readLine(InputStream in) throws IOException {
        String line = new LineReader(in).readLine();
        if (line == null) {
            throw new IOException("the server closed the connection");
        }
        return line;
    }

    private String send(String command) throws IOException {
        String t = "A" + (++tag);
        output.write((t + " " + command + "\r\n").getBytes("UTF-8"));
        output.flush();
        debug(command.startsWith("LOGIN ") ? "LOGIN ****" : command);
        return t;
    }

    /** Reads up to the tagged reply; throws on NO and BAD. After a BYE the end of the stream ends it. */
    private String readTagged(String t) throws IOException, ImapException {
        StringBuilder reply = new StringBuilder();
        boolean bye = false;
        while (true) {
            String line = new LineReader(input).readLine();
            if (line == null) {
                if (bye) {
                    return reply.toString();
                }
                throw new IOException("the server closed the connection");
            }
            debug(line);
            reply.append(line).append('\n');
            bye |= line.startsWith("* BYE");
            if (line.startsWith(t + " ")) {
                String status = line.substring(t.length() + 1);
                if (!status.regionMatches(true, 0, "OK", 0, 2)) {
                    throw new ImapException(line);
                }
                return reply.toString();
            }
            if (line.startsWith("+ ")) {
                return line;
            }
        }
    }

    /** Sends a tagged command and reads to its tagged reply. */
    protected String issueCommand(String command) throws IOException, ImapException {
        return readTagged(send(command));
    }

    protected void loginPASS() throws IOException, ImapException {
        issueCommand("LOGIN " + quote(username) + " " + quote(password));
    }

    /** AUTHENTICATE CRAM-MD5 (RFC 2195): the user and the HMAC-MD5 of the challenge, keyed by the password. */
    protected void loginCRAMMD5() throws IOException, ImapException {
        String t = send("AUTHENTICATE CRAM-MD5");
        String continuation = readTagged(t);
        if (!continuation.startsWith("+ ")) {
            throw new ImapException(continuation.trim());
        }
        byte[] challenge = Base64.getDecoder().decode(continuation.substring(2).trim());
        StringBuilder digest = new StringBuilder(username).append(' ');
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(password.getBytes("UTF-8"), "HmacMD5"));
            for (byte b : mac.doFinal(challenge)) {
                digest.append(String.format("%02x", b & 0xFF));
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new ImapException(e.toString(), e);
        }
        output.write((Base64.getEncoder().encodeToString(digest.toString().getBytes("UTF-8")) + "\r\n").getBytes("US-ASCII"));
        output.flush();
        readTagged(t);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
