/*
 * Starts inetutils telnetd behind systemd-socket-activate on a free loopback port, with a shell
 * script in place of login, and drives it through TelnetSession, TelnetScript and raw Telnet. The
 * TelnetSession tests log in using the script's exact prompts, then check command output, regex
 * prompts and timeouts. One test swaps the server for a bare ServerSocket to check the client's
 * replies to option requests and the doubling of byte 255 in outgoing data. All tests share the
 * server process, which is stopped after the class.
 */
package com.elrorio.inet.telnet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * Runs against Debian's inetutils-telnetd on loopback, with a login program that prints
 * its own prompts and then runs a small shell loop.
 */
public class TelnetSessionTest {

    private static Process server;
    private static int port;

    @BeforeClass
    public static void startTelnetd() throws Exception {
        // The script asks for a user and a password with prompts ending in a space, and rejects
        // any password but secret. It then prints ready> and evals each line, so commands run in
        // its shell.
        File login = File.createTempFile("telnet-login", ".sh");
        login.deleteOnExit();
        Files.write(login.toPath(), ("#!/bin/sh\n"
                + "printf 'user: '; read u\n"
                + "printf 'pass: '; read p\n"
                + "[ \"$p\" = secret ] || { echo denied; exit 1; }\n"
                + "while printf 'ready> '; read line; do eval \"$line\"; done\n").getBytes());
        assertTrue(login.setExecutable(true));
        // Binding port 0 picks a free port, and the probe is closed before systemd-socket-activate
        // binds the same number.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // --inetd with -a hands each accepted connection to a new telnetd as its standard streams,
        // and -E makes telnetd run the script instead of login.
        server = new ProcessBuilder("systemd-socket-activate", "-l", "127.0.0.1:" + port, "--inetd", "-a",
                "/usr/sbin/telnetd", "-h", "-E", login.getPath()).redirectErrorStream(true).start();
        // Polls up to 50 times at 100 ms intervals, about 5 seconds, until a connection is
        // accepted.
        for (int i = 0; i < 50; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        fail("telnetd did not start");
    }

    @AfterClass
    public static void stopTelnetd() {
        server.destroy();
    }

    /**
     * The prompts must match the script's text exactly, trailing space included, or connect waits
     * until its 10000 ms limit.
     */
    private static TelnetSession login() throws Exception {
        TelnetSession session = new TelnetSession("127.0.0.1", port);
        session.setLoginPrompt("user: ");
        session.setPasswordPrompt("pass: ");
        session.setShellPrompt("ready> ");
        session.setCommandTerminator("\r\n");
        session.connect("tester", "secret", 10000);
        return session;
    }

    @Test
    public void logsInAndReturnsTheOutputOfACommand() throws Exception {
        TelnetSession session = login();
        try {
            // The shell evaluates $((6*7)) to 42. send returns once the ready> prompt follows the
            // output, which is why the text ends with it.
            String output = session.send("echo $((6*7))", 10000);
            assertTrue(output, output.contains("42"));
            assertTrue(output, output.endsWith("ready> "));
        } finally {
            session.disconnect();
        }
    }

    @Test
    public void aScriptTaskWithoutStartPromptGetsItsOwnOutput() throws Exception {
        Telnet telnet = new Telnet("127.0.0.1", port);
        TelnetScript script = new TelnetScript(telnet);
        // TelnetScript has no reader of its own here: the listener passes each received chunk to
        // transact and rethrows any TelnetException unchecked.
        telnet.addTelnetListener(new TelnetListener() {
            public void receivedData(TelnetEvent event) {
                try {
                    script.transact(event.getData());
                } catch (TelnetException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        // Each task waits for its start prompt, sends its text with the CRLF terminator, then
        // waits for its end prompt. The command task has a null start prompt, so it has no prompt
        // to wait for before sending.
        TelnetTask user = new TelnetTask("user: ", "tester", "pass: ");
        TelnetTask password = new TelnetTask("pass: ", "secret", "ready> ");
        TelnetTask command = new TelnetTask(null, "echo $((6*7))", "ready> ");
        for (TelnetTask task : Arrays.asList(user, password, command)) {
            task.setTerminator("\r\n");
            task.setEndPromptTimeout(10000);
            script.addTask(task);
        }
        telnet.connect();
        try {
            // Polls for up to 100 times 100 ms, about 10 seconds.
            for (int i = 0; i < 100 && !command.isComplete(); i++) {
                Thread.sleep(100);
            }
            assertFalse(command.isTimedOut());
            assertTrue(command.getResponse(), command.getResponse().contains("42"));
        } finally {
            telnet.disconnect();
        }
    }

    @Test
    public void sendWaitMatchesARegexPrompt() throws Exception {
        TelnetSession session = login();
        try {
            // The pattern needs digits after tick- followed by whitespace, so it matches the
            // echoed value.
            String output = session.sendWait("echo tick-17", "tick-[0-9]+\\s", true, 10000);
            assertTrue(output, output.contains("tick-17"));
        } finally {
            session.disconnect();
        }
    }

    @Test
    public void aPromptThatNeverComesTimesOut() throws Exception {
        TelnetSession session = login();
        try {
            // Nothing ever prints never-printed, so the 500 ms limit runs out.
            session.sendWait("echo nothing", "never-printed", 500);
            fail();
        } catch (TelnetTaskTimeoutException expected) {
            // The exception carries the timed-out task, whose limit is the value passed to
            // sendWait.
            assertEquals(500, expected.getTask().getEndPromptTimeout());
        } finally {
            session.disconnect();
        }
    }

    @Test
    public void optionsNoListenerAnswersAreRefusedAndDataIsEscaped() throws Exception {
        // A plain server socket plays the peer, so the exact bytes the client sends can be
        // checked.
        try (ServerSocket fake = new ServerSocket(0)) {
            Telnet telnet = new Telnet("127.0.0.1", fake.getLocalPort());
            telnet.connect();
            try (Socket peer = fake.accept()) {
                OutputStream out = peer.getOutputStream();
                // DO TTYPE and WILL ECHO, which no listener answers
                out.write(new byte[] {(byte) 255, (byte) 253, 24, (byte) 255, (byte) 251, 1});
                out.flush();
                InputStream in = peer.getInputStream();
                // The expected reply is IAC WONT TTYPE and IAC DONT ECHO: each request is refused
                // because no listener takes it.
                byte[] answer = new byte[6];
                // A missing reply cannot hang the test, because read throws after 5 seconds.
                peer.setSoTimeout(5000);
                for (int n = 0; n < 6; n += in.read(answer, n, 6 - n)) {
                    assertTrue(n < 6);
                }
                assertArrayEquals(new byte[] {(byte) 255, (byte) 252, 24, (byte) 255, (byte) 254, 1}, answer);
                // 255 is the Telnet IAC byte, so in data it must be sent doubled, which makes
                // three bytes on the wire.
                telnet.getOutputStream().write(new byte[] {'a', (byte) 255});
                byte[] data = new byte[3];
                for (int n = 0; n < 3; n += in.read(data, n, 3 - n)) {
                    assertTrue(n < 3);
                }
                assertArrayEquals(new byte[] {'a', (byte) 255, (byte) 255}, data);
            } finally {
                // Disconnecting twice checks that a second call on a closed connection does not
                // throw.
                telnet.disconnect();
                telnet.disconnect();
            }
        }
    }
}
