/*
 * Integration tests for the FTP client against a pyftpdlib server started once per class on a free
 * loopback port, serving a temporary root that all tests share. Each test logs in with its own
 * client and uses its own names, so leftovers from other tests do not matter. Results are checked
 * over the protocol and directly on disk under root.
 */
package com.elrorio.inet.ftp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.*;

/**
 * Runs against Debian's python3-pyftpdlib on loopback.
 */
public class FtpTest {

    /**
     * Shared by all tests: the server process, the port it listens on and the directory it serves.
     */
    private static Process server;
    private static int port;
    private static File root;

    @BeforeClass
    public static void startServer() throws Exception {
        root = Files.createTempDirectory("ftp-root").toFile();
        // Binding port 0 gets a free port from the system; closing the probe before the server
        // starts leaves that port free for the server to bind.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // -w grants write access, which the upload, rename and delete tests need. The server's
        // output goes to a log beside the root, named by port.
        server = new ProcessBuilder("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", String.valueOf(port),
                "-w", "-d", root.getPath(), "-u", "tester", "-P", "secret").redirectErrorStream(true)
                .redirectOutput(new File(root.getParentFile(), "pyftpdlib-" + port + ".log")).start();
        // start returns before the server listens, so setup waits until a connection is accepted.
        waitForPort(port);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /**
     * Binary mode is set because the tests compare transferred bytes exactly.
     */
    private static Ftp login() throws Exception {
        Ftp ftp = new Ftp("127.0.0.1", "tester", "secret", port);
        ftp.connect();
        ftp.login();
        ftp.setTransferMode(Ftp.BINARY);
        return ftp;
    }

    private static byte[] download(Ftp ftp, String name, long start) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ftp.download(out, name, start);
        return out.toByteArray();
    }

    @Test
    public void logsInAndChangesDirectories() throws Exception {
        Ftp ftp = login();
        try {
            assertEquals("/", ftp.getDir());
            ftp.makeDir("nav");
            ftp.setDir("nav");
            assertEquals("/nav", ftp.getDir());
            ftp.dirUp();
            assertEquals("/", ftp.getDir());
            assertTrue(ftp.getSystemType().startsWith("UNIX"));
            assertTrue(ftp.isFeatureSupported("MLST"));
        } finally {
            ftp.disconnect();
        }
        assertFalse(ftp.isConnected());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        Ftp ftp = new Ftp("127.0.0.1", "tester", "wrong", port);
        ftp.connect();
        try {
            ftp.login();
            fail();
        } catch (FtpException expected) {
            // 530 is the FTP reply for a failed login; the test expects getResponseCode to still
            // report it after the exception.
            assertEquals(530, ftp.getResponseCode());
        } finally {
            ftp.disconnect();
        }
    }

    @Test
    public void uploadThenDownloadGivesTheSameBytesInEveryDataMode() throws Exception {
        // Index i holds i * 31 cut to a byte, e.g. i = 9 gives 279, stored as 23, so a shifted or
        // truncated copy fails the comparison.
        byte[] data = new byte[70000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        Ftp ftp = login();
        try {
            // Each pair is {passive, extended}: passive and active data connections, each with and
            // without EPSV and EPRT, giving names such as "data-truefalse.bin".
            boolean[][] modes = {{true, false}, {true, true}, {false, false}, {false, true}};
            for (boolean[] mode : modes) {
                ftp.setPassive(mode[0]);
                ftp.setUseEPSV(mode[1]);
                ftp.setUseEPRT(mode[1]);
                String name = "data-" + mode[0] + mode[1] + ".bin";
                // As these tests use it, the third argument appends when true and the fourth is
                // the remote offset to write from.
                ftp.upload(new ByteArrayInputStream(data), name, false, 0, -1, true);
                assertArrayEquals(data, download(ftp, name, 0));
                assertEquals(data.length, ftp.getFileSize(name));
            }
            // PORT sends the PORT address: the server refuses a foreign one
            ftp.setUseEPRT(false);
            ftp.setPortAddress("127.0.0.2");
            try {
                download(ftp, "data-falsefalse.bin", 0);
                fail();
            } catch (FtpException expected) {
                // The refusal must surface as an FtpException with reply code 501.
                assertEquals(501, ftp.getResponseCode());
            }
            ftp.setPortAddress("127.0.0.1");
            assertArrayEquals(data, download(ftp, "data-falsefalse.bin", 0));
            // Closing the stream ends the upload, so the read below sees the full text.
            try (OutputStream out = ftp.getOutputStream("stream.txt", false, 0)) {
                out.write("streamed".getBytes());
            }
            byte[] back = new byte[8];
            try (InputStream in = ftp.getInputStream("stream.txt", 0)) {
                for (int n = 0; n < 8; n += in.read(back, n, 8 - n)) {
                    assertTrue(n < 8);
                }
            }
            assertEquals("streamed", new String(back));
            // uploadUnique returns the name the file was stored under, which the download then
            // uses.
            String unique = ftp.uploadUnique(new ByteArrayInputStream("u".getBytes()), null);
            assertArrayEquals("u".getBytes(), download(ftp, unique, 0));
        } finally {
            ftp.disconnect();
        }
    }

    @Test
    public void resumedTransfersStartAtTheOffset() throws Exception {
        Ftp ftp = login();
        try {
            // Writes 11 bytes, "hello there", to be partly overwritten below.
            ftp.upload(new ByteArrayInputStream("hello there".getBytes()), "resume.txt", false, 0, -1, true);
            // a stream that skips one byte per call, as InputStream.skip may
            InputStream slow = new FilterInputStream(new ByteArrayInputStream("XXXXXXworld".getBytes())) {
                @Override
                public long skip(long n) throws java.io.IOException {
                    return super.skip(Math.min(n, 1));
                }
            };
            // Offset 6 skips six local bytes and writes from remote byte 6: "XXXXXX" is dropped
            // and "there" becomes "world". With the one-byte skip, stopping after a single skip
            // call would send "XXXXXworld" instead.
            ftp.upload(slow, "resume.txt", false, 6, -1, true);
            assertEquals("hello world", new String(download(ftp, "resume.txt", 0)));
            assertEquals("world", new String(download(ftp, "resume.txt", 6)));
            // Third argument true appends, growing the file to 12 bytes.
            ftp.upload(new ByteArrayInputStream("!".getBytes()), "resume.txt", true, 0, -1, true);
            assertEquals("hello world!", new String(download(ftp, "resume.txt", 0)));
        } finally {
            ftp.disconnect();
        }
    }

    @Test
    public void listingsShowTheFileAndItsTimes() throws Exception {
        Ftp ftp = login();
        try {
            // A fresh subdirectory keeps files from other tests out of the listing.
            ftp.makeDir("list");
            ftp.setDir("list");
            ftp.upload(new ByteArrayInputStream("12345".getBytes()), "five.txt", false, 0, -1, true);
            ftp.makeDir("sub");
            List<String> names = new ArrayList<String>();
            // Each entry is written as "name:size", or "name/" for a directory, so one contains
            // check covers both type and size.
            for (Object o : ftp.getMachineDirListing(null)) {
                FtpFile f = (FtpFile) o;
                names.add(f.getFilename() + (f.isDirectory() ? "/" : ":" + f.getFilesize()));
            }
            assertTrue(names.toString(), names.contains("five.txt:5") && names.contains("sub/"));
            assertEquals(5, ftp.getMachineFileListing("five.txt").getFilesize());
            assertTrue(ftp.getNameListing(null).contains("five.txt"));
            // A whole number of seconds, so an exact round trip can be expected.
            java.util.Date when = new java.util.Date(1700000000000L);
            ftp.setFileModificationTime("five.txt", when);
            assertEquals(when, ftp.getFileTimeStamp("five.txt"));
            // Compares the machine listing's time with the file's time on disk, not only with the
            // value that was set.
            assertEquals(new File(root, "list/five.txt").lastModified(),
                    ftp.getMachineFileListing("five.txt").getDateTime().getTime());
            try {
                // fail throws AssertionError, which the catch below does not take, so the test
                // passes only when getDirListing throws a LinkageError.
                ftp.getDirListing(null);
                fail("the Unix listing parser loads only with its masked constants");
            } catch (LinkageError expected) {
                // UnixParser's static initializer indexes an empty table
            }
        } finally {
            ftp.disconnect();
        }
    }

    @Test
    public void renameFiresTheEventAndDeleteRemovesTheFile() throws Exception {
        Ftp ftp = login();
        final List<String> renamed = new ArrayList<String>();
        // The listener records each rename as old>new@path, followed by whether the event's source
        // is the Ftp client.
        ftp.addListener(new FtpListener() {
            public void renameFile(FtpRenameFileEvent event) {
                renamed.add(event.getOldName() + ">" + event.getNewName() + "@" + event.getPath()
                        + (event.getSource() instanceof Ftp));
            }
        });
        try {
            ftp.upload(new ByteArrayInputStream("r".getBytes()), "old.txt", false, 0, -1, true);
            ftp.renameFile("old.txt", "new.txt");
            assertEquals("[old.txt>new.txt@/true]", renamed.toString());
            ftp.deleteFile("new.txt");
            assertFalse(new File(root, "new.txt").exists());
            try {
                ftp.deleteFile("new.txt");
                fail();
            } catch (FtpException expected) {
                // Deleting a file that is no longer there must fail with reply 550.
                assertEquals(550, ftp.getResponseCode());
            }
            ftp.makeDir("empty");
            ftp.deleteDir("empty", false);
            assertFalse(new File(root, "empty").exists());
        } finally {
            ftp.disconnect();
        }
    }

    @Test
    public void dosListingsSkipBlankAndShortLines() throws Exception {
        // Blank lines and "short line" must be skipped; "a b.txt" checks names with spaces, and
        // "1,234" checks that the grouping comma is dropped from the size.
        String listing = "\n01-02-26  10:00AM                 5 a b.txt\nshort line\n\n01-03-26  11:00PM    1,234 c.txt\n";
        List<String> entries = new ArrayList<String>();
        java.util.Enumeration e = new NTParser().parse(new java.io.BufferedReader(new java.io.StringReader(listing)));
        while (e.hasMoreElements()) {
            FtpFile f = (FtpFile) e.nextElement();
            entries.add(f.getFilename() + ":" + f.getFilesize() + ":" + f.getDate());
        }
        assertEquals("[a b.txt:5:01-02-26, c.txt:1234:01-03-26]", entries.toString());
    }

    @Test
    public void transfersGoThroughAnHttpProxyWithBasicAuthentication() throws Exception {
        int proxyPort;
        try (ServerSocket probe = new ServerSocket(0)) {
            proxyPort = probe.getLocalPort();
        }
        File config = new File(root.getParentFile(), "tinyproxy-" + proxyPort + ".conf");
        // A minimal proxy configuration that listens only on loopback and requires basic
        // authentication; it is written beside the FTP root.
        Files.write(config.toPath(), ("Port " + proxyPort + "\nListen 127.0.0.1\nTimeout 60\nAllow 127.0.0.1\n"
                + "BasicAuth proxyuser proxypass\n").getBytes());
        Process proxy = new ProcessBuilder("tinyproxy", "-d", "-c", config.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(config.getPath() + ".log")).start();
        try {
            waitForPort(proxyPort);
            Ftp ftp = new Ftp("127.0.0.1", "tester", "secret", port);
            ftp.setProxyHost("127.0.0.1", proxyPort);
            ftp.setProxyAuthentication("proxyuser", "proxypass");
            ftp.connect();
            ftp.login();
            ftp.setTransferMode(Ftp.BINARY);
            ftp.upload(new ByteArrayInputStream("tunnelled".getBytes()), "proxied.txt", false, 0, -1, true);
            assertEquals("tunnelled", new String(download(ftp, "proxied.txt", 0)));
            ftp.disconnect();
            Ftp refused = new Ftp("127.0.0.1", "tester", "secret", port);
            refused.setProxyHost("127.0.0.1", proxyPort);
            refused.setProxyAuthentication("proxyuser", "wrong");
            try {
                refused.connect();
                fail();
            } catch (FtpException expected) {
                // The message must contain the proxy's status, 401 or 407, with a space on each
                // side.
                assertTrue(expected.getMessage(), expected.getMessage().matches(".* 40[17] .*"));
            }
        } finally {
            proxy.destroy();
        }
    }

    private static void waitForPort(int port) throws Exception {
        // Up to 100 tries 100 ms apart, about 10 seconds. The first accepted connection returns at
        // once and is closed by try-with-resources.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        fail("the server on " + port + " did not start");
    }
}
