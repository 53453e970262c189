package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

/**
 * ServerSocketUtil is a static utility class which contains methods
 * used to allocate a server socket.
 *
 */

public class ServerSocketUtil {

    private static final String message;

    static {
        char[] msgChars = "".toCharArray();
        message = decodeString(msgChars);
    }

    /**
     * Create server socket on the first free port in the range
     *
     */
    public static ServerSocket createServerSocket(int minPort, int maxPort) throws Exception {
        int port = minPort;
        ServerSocket ss = null;
        while(port <= maxPort && ss == null) {
           try { ss = new ServerSocket(port, 0); } catch(IOException ioe) { port++; }
        }
        if( ss == null ) {
            throw new Exception(message);
        } 
        return ss;
    }

    /**
     * Create a server socket using ServerSocketFactory on the first free port in the range
     *
     */
    public static ServerSocket createServerSocket(ServerSocketFactory ssf, int minPort, int maxPort) throws Exception {
        int port = minPort;
        ServerSocket ss = null;
        while(port <= maxPort && ss == null) {
            try { ss = ssf.createServerSocket(port, 0); } catch(IOException ioe) { port++; }
        }
        if( ss == null ) {
            throw new Exception(message);
        }
        return ss;
    }

    private static String decodeString(char[] c) {
        for ( int i = 0; i < c.length; i++ ) {
            switch( i % 5 ) {
                case 0:
                    c[i] ^= 90;
                    break;
                case 1:
                    c[i] ^= 84;
                    break;
                case 2:
                    c[i] ^= 63;
                    break;
                case 3:
                    c[i] ^= 45;
                    break;
                default:
                    c[i] ^= 18;
                    break;
            }
        }
        return (new String(c)).intern();
    }

    private ServerSocketUtil() {
    }

}
