/*
 * Runs the SOCKS5 handshake over a socket to the proxy in three steps: a method greeting, an
 * optional username and password exchange, then a CONNECT request that names the target by domain
 * name. Afterwards the socket carries raw traffic to the host. Credentials must be set before
 * connect, and getSocket returns null until connect succeeds. The timeout bounds reads only during
 * the handshake, and any failure after the socket opens closes it before the exception propagates.
 */
package com.elrorio.inet.util;

import javax.net.SocketFactory;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A tunnel through a SOCKS5 proxy (RFC 1928), with username/password authentication (RFC 1929).
 */
public class ProxySOCKS5 implements Proxy {

    private final String proxyHost;
    private final int proxyPort;
    private String user;
    private String password;
    private Socket socket;

    public ProxySOCKS5(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setUserPasswd(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public void connect(SocketFactory factory, String host, int port, long timeout) throws Exception {
        Socket s = Proxy.open(factory, proxyHost, proxyPort, timeout);
        try {
            s.setSoTimeout((int) timeout);
            OutputStream out = s.getOutputStream();
            DataInputStream in = new DataInputStream(s.getInputStream());

            // greeting: no authentication, or username/password when a user is set
            out.write(user != null ? new byte[] {5, 2, 0, 2} : new byte[] {5, 1, 0});
            out.flush();
            // With a user set, the greeting {5,2,0,2} offers no authentication (0) and
            // username/password (2); without one, {5,1,0} offers only 0. The reply is the version,
            // which must be 5, then the chosen method.
            if (in.readUnsignedByte() != 5) {
                throw new IOException("not a SOCKS5 proxy");
            }
            int method = in.readUnsignedByte();
            // Method 2 is taken only if a user was offered; otherwise anything but 0 fails,
            // including 2 when no user was set.
            if (method == 2 && user != null) {
                ByteArrayOutputStream auth = new ByteArrayOutputStream();
                // Sub-negotiation version 1, then the length-prefixed user and password. The reply
                // is a version byte, which is skipped, and a status that must be 0.
                auth.write(1);
                writeString(auth, user);
                writeString(auth, password != null ? password : "");
                out.write(auth.toByteArray());
                out.flush();
                in.readUnsignedByte();
                if (in.readUnsignedByte() != 0) {
                    throw new IOException("the SOCKS5 proxy refused the user");
                }
            } else if (method != 0) {
                throw new IOException("the SOCKS5 proxy accepts no offered authentication");
            }

            // CONNECT to a domain name
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            // Version 5, command 1 (CONNECT), reserved 0, address type 3 (domain name).
            request.write(new byte[] {5, 1, 0, 3});
            writeString(request, host);
            // Port in network byte order; write keeps only the low 8 bits, so 443 is sent as 1
            // then 187.
            request.write(port >> 8);
            request.write(port);
            out.write(request.toByteArray());
            out.flush();

            // The reply starts with the version (skipped), the reply code that must be 0, the
            // reserved byte (skipped) and the bound address type.
            in.readUnsignedByte();
            int reply = in.readUnsignedByte();
            if (reply != 0) {
                throw new IOException("the SOCKS5 proxy refused the connection, reply " + reply);
            }
            in.readUnsignedByte();
            int addressType = in.readUnsignedByte();
            // Bound address length: 4 for IPv4 (type 1), 16 for IPv6 (type 4), otherwise a length
            // byte. The address and its two port bytes are read and thrown away so the stream is
            // past the reply.
            int addressLength = addressType == 1 ? 4 : addressType == 4 ? 16 : in.readUnsignedByte();
            in.readFully(new byte[addressLength + 2]);
            s.setSoTimeout(0);
            socket = s;
        } catch (Exception e) {
            s.close();
            throw e;
        }
    }

    /**
     * Writes a one-byte length and then the UTF-8 bytes. Strings must encode to at most 255 bytes,
     * since write keeps only the low 8 bits of the length.
     */
    private static void writeString(ByteArrayOutputStream out, String s) throws IOException {
        byte[] bytes = s.getBytes("UTF-8");
        out.write(bytes.length);
        out.write(bytes);
    }

    public Socket getSocket() {
        return socket;
    }
}
