/*
 * Checks that ServerSocketUtil.createServerSocket scans a port range for a free port, and that
 * TimedSocket.getSocket throws IllegalArgumentException for these arguments.
 */
package com.elrorio.inet.util;

import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.*;

public class ServerSocketUtilTest {

    @Test
    public void opensTheFirstFreePortOfTheRangeAndFailsWhenAllAreTaken() throws Exception {
        try (ServerSocket first = new ServerSocket(0)) {
            int port = first.getLocalPort();
            // first holds the start port, so the util must pick a later port in the range.
            try (ServerSocket next = ServerSocketUtil.createServerSocket(port, port + 20)) {
                assertTrue(next.getLocalPort() > port);
                try {
                    // A range made of only the taken port has nothing free. A plain Exception, not
                    // a subclass, is expected.
                    ServerSocketUtil.createServerSocket(port, port).close();
                    fail();
                } catch (Exception expected) {
                    assertEquals(Exception.class, expected.getClass());
                }
            }
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void timedSocketStopsOnItsMaskedPropertyKey() throws Exception {
        TimedSocket.getSocket("127.0.0.1", 1, 1000);
    }
}
