/*
 * Tests the SFTP version 3 client against OpenSSH's sftp-server, run as a child process through
 * ProcessConnection, so that binary must exist at the fixed path. Before each test a new temporary
 * root is created and passed with -d as the server's start directory, and a new client is set to
 * UTF-8. After each test the client is closed and must report itself closed. Server paths are
 * built from the local root, so results can be checked against what java.io.File and java.nio.file
 * see on disk.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.*;

/**
 * Runs against Debian's openssh-sftp-server, a child process speaking SFTP version 3.
 */
public class SftpClientTest {

    /**
     * A fixed location; if the binary is missing, every test fails in open.
     */
    private static final String SERVER = "/usr/lib/openssh/sftp-server";

    private File root;
    private SftpClient3 client;

    @Before
    public void open() throws Exception {
        // A fresh root for each test keeps the files of one test out of the others.
        root = Files.createTempDirectory("sftp-root").toFile();
        client = (SftpClient3) SftpClient.create(SftpClient3.class, new ProcessConnection(SERVER, "-d", root.getPath()),
                new SftpConfiguration());
        client.setCharset("UTF-8");
    }

    @After
    public void close() {
        client.close();
        // Every test therefore also checks that close leaves the client reporting closed.
        assertTrue(client.isClosed());
    }

    private String path(String name) {
        // Builds absolute server paths; the server and the test see the same file system.
        return root.getPath() + "/" + name;
    }

    @Test
    public void opensASessionOfVersion3WithExtensions() {
        assertEquals(3, client.getVersion());
        assertTrue(client.containsExtension("posix-rename@openssh.com"));
        assertEquals("1", client.getStringExtension("posix-rename@openssh.com"));
    }

    @Test
    public void uploadAndDownloadThroughFileStreamsGiveTheSameBytes() throws Exception {
        // The pattern repeats every 251 bytes, a period that lines up with no power-of-two chunk
        // size, so a chunk written at the wrong offset would change the data.
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 251);
        }
        JFile file = client.getFile(path("data.bin"));
        try (OutputStream out = file.getOutputStream(false)) {
            out.write(data);
        }
        // Opening with true appends, so the file grows by one byte instead of being replaced.
        try (OutputStream out = file.getOutputStream(true)) {
            out.write(new byte[] {7});
        }
        assertEquals(data.length + 1, file.length());
        byte[] back = new byte[data.length + 1];
        try (InputStream in = file.getInputStream()) {
            int n = 0;
            // Reads in a loop because one read may return fewer bytes than asked; once the buffer
            // is full the requested length is 0, read returns 0 and the loop ends.
            for (int r; (r = in.read(back, n, back.length - n)) > 0; ) {
                n += r;
            }
            assertEquals(back.length, n);
            // After the last byte, the stream reports end of file with -1.
            assertEquals(-1, in.read());
        }
        assertArrayEquals(data, Arrays.copyOf(back, data.length));
        assertEquals(7, back[data.length]);
    }

    @Test
    public void listsADirectoryAndHandlesPaths() throws Exception {
        JFile dir = client.getFile(path("dir"));
        dir.mkdir();
        assertTrue(dir.isDirectory());
        // Opening and closing an output stream creates an empty file.
        client.getFile(dir, "a.txt").getOutputStream(false).close();
        client.getFile(dir, "sub").mkdir();
        // A TreeSet sorts the names because the listing order is not fixed; the expected set also
        // shows that listFiles leaves out "." and "..".
        TreeSet<String> names = new TreeSet<String>();
        for (JFile f : dir.listFiles()) {
            names.add(f.getName() + (f.isDirectory() ? "/" : ""));
        }
        assertEquals("[a.txt, sub/]", names.toString());
        // realPath resolves ".." on the server, and the result is compared with getCanonicalPath
        // because the temporary directory's own path may pass through symlinks.
        assertEquals(root.getCanonicalPath() + "/dir", client.realPath(path("dir/sub/..")));
        client.getFile(dir, "sub").delete();
        client.getFile(dir, "a.txt").delete();
        // rmdir needs an empty directory, which is why both children are deleted first.
        client.rmdir(path("dir"));
        assertFalse(dir.exists());
    }

    @Test
    public void statsAndSetsAttributes() throws Exception {
        Files.write(new File(root, "s.txt").toPath(), "12345".getBytes());
        SftpFileAttributes attrs = new SftpFileAttributes();
        // The mode is octal, and the check masks with 0777 so the file-type bits that stat adds
        // are ignored.
        attrs.setPermissions(0640);
        // The second argument is the modification time in seconds, so File.lastModified, which
        // counts milliseconds, reads 1500000000 × 1000.
        attrs.setTimes(1600000000L, 1500000000L);
        client.setStat(path("s.txt"), attrs);
        SftpFileAttributes now = client.stat(path("s.txt"));
        assertEquals(5, now.getSize());
        assertEquals(0640, now.getPermissions() & 0777);
        assertEquals(1500000000L, now.getMtime());
        assertEquals(1500000000000L, new File(root, "s.txt").lastModified());
        assertFalse(now.isDirectory());
    }

    @Test
    public void symlinksReadBackAndRenameMoves() throws Exception {
        Files.write(new File(root, "target.txt").toPath(), "t".getBytes());
        // OpenSSH takes the first path as the target, against the order of the draft
        client.symlink(path("target.txt"), path("link"));
        // readlink returns the target exactly as it was stored.
        assertEquals(path("target.txt"), client.readlink(path("link")));
        // lstat describes the link itself, while stat follows it to the regular file, so their
        // permission fields differ.
        assertTrue(client.lstat(path("link")).getPermissions() != client.stat(path("link")).getPermissions());
        client.rename(path("target.txt"), path("moved.txt"));
        assertTrue(new File(root, "moved.txt").exists());
        // deleting a link to a directory removes the link, not the directory
        client.mkdir(path("dir"), new SftpFileAttributes());
        client.symlink(path("dir"), path("dirlink"));
        client.getFile(path("dirlink")).delete();
        // NOFOLLOW_LINKS checks for the link itself and not for the directory it pointed to.
        assertFalse(Files.exists(new File(root, "dirlink").toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS));
        assertTrue(new File(root, "dir").isDirectory());
    }

    @Test
    public void anErrorStatusBecomesTheExceptionForItsCode() throws Exception {
        try {
            // A missing file turns into an SftpException whose cause is a FileNotFoundException.
            client.remove(path("missing"));
            fail();
        } catch (SftpException expected) {
            assertTrue(expected.getCause() instanceof FileNotFoundException);
        }
        try {
            // stat reports the raw status; code 2 is SFTP's "no such file".
            client.stat(path("missing"));
            fail();
        } catch (RequestException expected) {
            assertEquals(2, expected.getStatusCode());
        }
    }

    @Test
    public void aClientOfAnotherVersionIsRefused() throws Exception {
        try {
            // The base class reports client version 1, which does not match the server's 3, so
            // create throws instead of returning a client.
            SftpClient.create(SftpClient.class, new ProcessConnection(SERVER), new SftpConfiguration());
            fail();
        } catch (BadVersionException expected) {
            assertEquals(1, expected.getClientVersion());
            assertEquals(3, expected.getServerVersion());
        }
    }

    @Test
    public void aFailingConstructorReportsItsOwnError() throws Exception {
        // "true" exits at once without writing anything, so the client's version handshake has
        // nothing to read.
        ProcessConnection silent = new ProcessConnection("true");
        try {
            SftpClient.create(SftpClient3.class, silent, new SftpConfiguration());
            fail();
        } catch (SftpException expected) {
            // The cause is an IOException from the failed handshake rather than a reflection
            // wrapper.
            assertTrue(String.valueOf(expected.getCause()), expected.getCause() instanceof java.io.IOException);
        }
        // When construction fails, create closes the connection, so the child process does not
        // keep running.
        assertTrue(silent.isClosed());
    }
}
