/*
 * Tests the encoding of terminal modes used by SSH sessions, and checks that connecting a shell
 * session to a local MINA SSHD server ends in a LinkageError. TerminalModeFactory is built from
 * the assemblers that TerminalMode lists: storeModes turns modes into bytes and restoreModes turns
 * them back into objects.
 */
package com.elrorio.inet.ssh;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.Test;

import static org.junit.Assert.*;

public class SshSessionTest {

    @Test
    public void terminalModesRoundTrip() {
        TerminalModeFactory factory = new TerminalModeFactory(TerminalMode.assemblers());
        byte[] encoded = factory.storeModes(new TerminalMode[] {new TerminalMode.Echo(0), new TerminalMode.OutputSpeed(38400)});
        // The encoding is compared byte for byte, so any change to the layout fails here.
        assertArrayEquals(new byte[] {53, 0, 0, 0, 0, (byte) 129, 0, 0, (byte) 0x96, 0, 0}, encoded);
        TerminalMode[] modes = factory.restoreModes(encoded);
        // Restoring gives the same number of modes in the same order, with their values kept.
        assertEquals(2, modes.length);
        assertTrue(modes[0] instanceof TerminalMode.Echo);
        assertEquals(38400, modes[1].getValue());
        try {
            // An opcode that no assembler handles throws IllegalArgumentException instead of being
            // skipped.
            factory.restoreModes(new byte[] {99, 0, 0, 0, 1, 0});
            fail();
        } catch (IllegalArgumentException expected) {
            // no assembler for opcode 99
        }
    }

    @Test
    public void aShellSessionStopsAtTheMaskedKeyExchange() throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.start();
        try {
            SshSession session = new SshSession("127.0.0.1", server.getPort(), "tester", "secret");
            session.setShellPrompt("$ ");
            session.connect(5000);
            fail();
        } catch (LinkageError expected) {
            // DHKeyExchange parses its masked prime when it loads
        } finally {
            // The server is stopped in finally, so its port and threads are released even if
            // connect does not fail as expected.
            server.stop();
        }
    }
}
