/*
 * Opens a TCP connection to an HTTP proxy, asks it with a CONNECT request to tunnel to the target
 * host, then hands over that same socket for raw use. setUserPasswd must be called before connect
 * for the Proxy-Authorization header to be sent. getSocket returns null until connect succeeds. On
 * any failure after the proxy socket opens, that socket is closed and the exception rethrown.
 */
package com.elrorio.inet.util;

import com.elrorio.util.LineReader;

import javax.net.SocketFactory;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A tunnel through an HTTP proxy (CONNECT), with Basic proxy authentication.
 */
public class ProxyHTTP implements Proxy {

    private final String proxyHost;
    private final int proxyPort;
    private String user;
    private String password;
    private Socket socket;

    public ProxyHTTP(String proxyHost, int proxyPort) {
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
            // The timeout bounds each read of the proxy's reply; it is cleared to zero, meaning no
            // read timeout, once the tunnel is accepted.
            s.setSoTimeout((int) timeout);
            StringBuilder request = new StringBuilder();
            request.append("CONNECT ").append(host).append(':').append(port).append(" HTTP/1.0\r\n");
            request.append("Host: ").append(host).append(':').append(port).append("\r\n");
            if (user != null) {
                // A null password is sent as empty: user "a" with no password gives the string
                // "a:" before Base64.
                String credentials = user + ':' + (password != null ? password : "");
                request.append("Proxy-Authorization: Basic ")
                        .append(new Base64().encode(credentials.getBytes("UTF-8"))).append("\r\n");
            }
            request.append("\r\n");
            OutputStream out = s.getOutputStream();
            out.write(request.toString().getBytes("ISO-8859-1"));
            out.flush();

            LineReader reader = new LineReader(s.getInputStream());
            String status = reader.readLine();
            if (status == null) {
                throw new IOException("the proxy closed the connection");
            }
            // Splitting into at most three parts keeps the reason phrase whole. For "HTTP/1.0 200
            // Connection established", parts[1] is "200"; any other code, such as 407, counts as a
            // refusal.
            String[] parts = status.split(" ", 3);
            if (parts.length < 2 || !parts[1].equals("200")) {
                throw new IOException("the proxy refused: " + status);
            }
            String line;
            // Discards header lines up to the blank line that ends them; if the stream ends first
            // the loop also stops and the tunnel is still accepted.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                // skip the response headers
            }
            s.setSoTimeout(0);
            socket = s;
        } catch (Exception e) {
            s.close();
            throw e;
        }
    }

    public Socket getSocket() {
        return socket;
    }
}
