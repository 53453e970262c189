package com.elrorio.inet.terminal;

import com.elrorio.inet.telnet.TelnetDataReceivedEvent;
import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class TerminalTest {

    private static void feed(Terminal terminal, String text) {
        terminal.dataReceived(new TelnetDataReceivedEvent(terminal, text));
    }

    private static String row(Screen screen, int row) {
        StringBuilder sb = new StringBuilder();
        for (int c = 1; c <= screen.getMaxCol(); c++) {
            sb.append(screen.getCell(row, c).getValue());
        }
        return sb.toString();
    }

    @Test
    public void printsOnTheScreenAndWrapsAfterTheLastColumn() {
        Terminal terminal = new Terminal("vt100", "127.0.0.1", 23, 3, 5, 500);
        terminal.setAutoWrapMode(true);
        List<String> events = new ArrayList<String>();
        terminal.addObserver(new TerminalAdapter() {
            @Override
            public void onCellEvent(CellEvent event) {
                events.add(event.getRow() + "," + event.getColumn());
            }

            @Override
            public void onCommandEvent(CommandEvent event) {
                events.add("command");
            }
        });
        feed(terminal, "abcdef\u0007");
        Screen screen = terminal.getScreen();
        assertEquals("abcde", row(screen, 1));
        assertEquals("f    ", row(screen, 2));
        assertEquals(2, screen.getCursor().column());
        assertEquals("[1,1, 1,2, 1,3, 1,4, 1,5, 2,1, command]", events.toString());
        Screen copy = terminal.getScreenCopy();
        feed(terminal, "g");
        assertEquals("f    ", row(copy, 2));
        assertEquals("fg   ", row(screen, 2));
        // a full line then CR LF: the pending wrap ends, no blank line
        feed(terminal, "hij\r\nk");
        assertEquals("fghij", row(screen, 2));
        assertEquals("k    ", row(screen, 3));
    }

    @Test
    public void withoutAutowrapTheLastColumnIsOverwritten() {
        Terminal terminal = new Terminal("127.0.0.1", 23, 2, 3);
        feed(terminal, "abcd");
        assertEquals("abd", row(terminal.getScreen(), 1));
    }

    @Test
    public void designatingTheInvokedSetTakesEffect() {
        Terminal terminal = new Terminal("127.0.0.1", 23, 2, 4);
        terminal.setG0(SpecialGraphic.getInstance());
        feed(terminal, "qx");
        assertEquals("\u2500\u2502  ", row(terminal.getScreen(), 1));
        terminal.setG1(USAscii.getInstance());
        assertSame(SpecialGraphic.getInstance(), terminal.getCharSet());
        // SO invokes G1, SI G0 again
        feed(terminal, "\u000Eq\u000Fq");
        assertEquals("\u2500\u2502q\u2500", row(terminal.getScreen(), 1));
    }

    @Test
    public void escapeSequencesReachTheNoOpCommandWhileTheFormsAreMasked() {
        Terminal terminal = new Terminal("127.0.0.1", 23, 2, 4);
        feed(terminal, "ab\u001B[2J");
        assertEquals("ab  ", row(terminal.getScreen(), 1));
        feed(terminal, "\u001BE");
        assertEquals(1, terminal.getScreen().getCursor().row());
    }

    @Test
    public void answersTerminalTypeAndWindowSizeToTelnetd() throws Exception {
        File program = File.createTempFile("terminal-info", ".sh");
        program.deleteOnExit();
        Files.write(program.toPath(), "#!/bin/sh\nsleep 1\necho \"T=$TERM S=$(stty size)\"\nprintf 'ab\\tc\\r\\nd\\bE\\n'\nsleep 2\n".getBytes());
        assertTrue(program.setExecutable(true));
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Process server = new ProcessBuilder("systemd-socket-activate", "-l", "127.0.0.1:" + port, "--inetd", "-a",
                "/usr/sbin/telnetd", "-h", "-E", program.getPath()).redirectErrorStream(true).start();
        try {
            waitForPort(port);
            Terminal terminal = new Terminal("vt100", "127.0.0.1", port, 24, 77, 5000);
            terminal.connect();
            try {
                Screen screen = terminal.getScreen();
                for (int i = 0; i < 50 && screen.getCell(3, 1).getValue() != 'E'; i++) {
                    Thread.sleep(100);
                }
                assertEquals("T=vt100 S=24 77", row(screen, 1).trim());
                assertEquals("ab      c", row(screen, 2).trim());
                assertEquals("E", row(screen, 3).trim());
                assertEquals(4, screen.getCursor().row());
            } finally {
                terminal.disconnect();
            }
        } finally {
            server.destroy();
        }
    }

    static void waitForPort(int port) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        fail("the server did not start");
    }

    @Test
    public void aRepeatedRequestIsNotAcknowledgedTwice() throws Exception {
        try (ServerSocket fake = new ServerSocket(0)) {
            Terminal terminal = new Terminal("vt100", "127.0.0.1", fake.getLocalPort(), 24, 80, 500);
            terminal.connect();
            try (Socket peer = fake.accept()) {
                peer.setSoTimeout(5000);
                // DO TTYPE twice, then SB TTYPE SEND
                peer.getOutputStream().write(new byte[] {(byte) 255, (byte) 253, 24, (byte) 255, (byte) 253, 24,
                    (byte) 255, (byte) 250, 24, 1, (byte) 255, (byte) 240});
                byte[] expected = {(byte) 255, (byte) 251, 24, (byte) 255, (byte) 250, 24, 0, 'v', 't', '1', '0', '0',
                    (byte) 255, (byte) 240};
                byte[] answer = new byte[expected.length];
                for (int n = 0; n < answer.length; n += peer.getInputStream().read(answer, n, answer.length - n)) {
                    assertTrue(n < answer.length);
                }
                assertArrayEquals(expected, answer);
            } finally {
                terminal.disconnect();
            }
        }
    }
}
