package com.elrorio.inet.smtp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * An SMTP session (RFC 5321): replies and commands over a connection its subclass opens.
 */
public abstract class Smtp {

    protected String hostname;
    protected int port;
    protected int timeout = 30000;
    protected int connectTimeout = 30000;
    protected int readTimeout = 30000;
    /** The name given in the greeting command; the local host name when null. */
    protected String heloAddress;
    protected BufferedReader smtpIn;
    protected OutputStream smtpOut;
    protected Socket smtpConn;

    protected Smtp() {
    }

    protected Smtp(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHeloAddress(String heloAddress) {
        this.heloAddress = heloAddress;
    }

    public abstract void connect() throws SmtpException;

    public abstract void disconnect() throws SmtpException;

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
    protected void fireSmtpConnected(String host) {
    }

    /** Called when the connection is closed; does nothing unless overridden. */
    protected void fireSmtpDisconnected(String host) {
    }

    /** Reads a reply, all its lines; throws on a 4xx or 5xx code. */
    protected String readResponse() throws IOException, SmtpException {
        StringBuilder reply = new StringBuilder();
        String line;
        do {
            line = smtpIn.readLine();
            if (line == null || line.length() < 3) {
                throw new SmtpException("the server closed the connection");
            }
            reply.append(line).append('\n');
        } while (line.length() > 3 && line.charAt(3) == '-');
        char code = line.charAt(0);
        if (code == '4' || code == '5') {
            throw new SmtpException(reply.toString().trim());
        }
        return reply.toString();
    }

    /** Writes the command and the line end, and flushes. */
    protected void writeCommand(OutputStream out, String command) throws IOException {
        out.write((command + "\r\n").getBytes("US-ASCII"));
        out.flush();
    }

    /** Sends the command and reads its reply. */
    protected String issueCommand(String command) throws IOException, SmtpException {
        writeCommand(smtpOut, command);
        return readResponse();
    }
}
