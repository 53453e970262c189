/*
 * Runs an SFTP version 4 client against an Apache MINA SSHD server started in this JVM.
 * startServer serves a temporary root as a virtual file system, with a host key generated beside
 * that root and a password check that accepts a password equal to the user name. All tests share
 * the server and the SSH client until stopServer shuts them down. Each call to channel opens a new
 * authenticated session and exposes the streams of its "sftp" subsystem as a Connection, over
 * which SftpClient.create negotiates the version.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.v4.SftpClient4;
import com.elrorio.inet.sftp.v4.SftpFile4;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes4;
import com.elrorio.inet.util.connection.Connection;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelSubsystem;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.*;

/**
 * Runs SFTP version 4 against the sftp subsystem of Apache MINA SSHD in this JVM.
 */
public class SftpClient4Test {

    private static SshServer server;
    private static SshClient sshClient;
    private static File root;

    @BeforeClass
    public static void startServer() throws Exception {
        root = Files.createTempDirectory("sftp4-root").toFile();
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port, and getPort reads it back once the server has
        // started.
        server.setPort(0);
        // The key file sits next to the root rather than inside it, so it never appears in
        // listings of the served tree.
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(root.getParentFile(), root.getName() + ".key").toPath()));
        // Any login succeeds when the password equals the user name, which channel relies on by
        // logging in as "tester"/"tester".
        server.setPasswordAuthenticator((user, password, session) -> user.equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        server.start();
        sshClient = SshClient.setUpDefaultClient();
        // Every server key is accepted, because the host key is generated fresh for each run.
        sshClient.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
        sshClient.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        sshClient.stop();
        server.stop();
    }

    /** The streams of an "sftp" subsystem channel. */
    private static Connection channel() throws IOException {
        // Each wait is capped at 10000 ms, so a stuck server fails the test instead of hanging it.
        ClientSession session = sshClient.connect("tester", "127.0.0.1", server.getPort()).verify(10000).getSession();
        session.addPasswordIdentity("tester");
        session.auth().verify(10000);
        final ChannelSubsystem channel = session.createSubsystemChannel("sftp");
        channel.open().verify(10000);
        return new Connection() {
            public InputStream getInputStream() {
                // The inverted output is what the server sends, so it is the client's input;
                // getInvertedIn likewise carries what the client writes.
                return channel.getInvertedOut();
            }

            public OutputStream getOutputStream() {
                return channel.getInvertedIn();
            }

            public void close() {
                // Closing the connection closes the whole session immediately, which also ends the
                // subsystem channel.
                session.close(true);
            }

            public boolean isClosed() {
                // A session that is still closing already counts as closed.
                return session.isClosed() || session.isClosing();
            }
        };
    }

    @Test
    public void aVersion4SessionWritesReadsListsAndStats() throws Exception {
        // create builds the requested client class over the channel, and the cast relies on it
        // returning that class.
        SftpClient4 client = (SftpClient4) SftpClient.create(SftpClient4.class, channel(), new SftpConfiguration());
        try {
            client.setCharset("UTF-8");
            assertEquals(4, client.getVersion());
            JFile dir = client.getFile("/v4");
            // On a version 4 client, getFile returns SftpFile4 objects.
            assertTrue(dir instanceof SftpFile4);
            dir.mkdir();
            JFile file = client.getFile(dir, "f.txt");
            try (OutputStream out = file.getOutputStream(false)) {
                out.write("four".getBytes());
            }
            byte[] back = new byte[4];
            try (InputStream in = file.getInputStream()) {
                // A single read is expected to return all four bytes.
                assertEquals(4, in.read(back));
            }
            assertEquals("four", new String(back));
            // stat returns version 4 attributes, which carry a file type and an owner in addition
            // to the size.
            SftpFileAttributes4 attrs = (SftpFileAttributes4) client.stat("/v4/f.txt");
            assertEquals(4, attrs.getSize());
            assertEquals(SftpFileAttributes4.TYPE_REGULAR, attrs.getFileType());
            assertNotNull(attrs.getOwner());
            JFile[] files = dir.listFiles();
            assertEquals(1, files.length);
            assertEquals("f.txt", files[0].getName());
            assertTrue(dir.isDirectory());
            try {
                client.mkdir("/plain", new com.elrorio.inet.sftp.packets.SftpFileAttributes());
                fail();
            } catch (IllegalArgumentException expected) {
                // version 4 takes version 4 attributes only
            }
        } finally {
            // The client is closed in finally, whether or not an assertion failed.
            client.close();
        }
    }
}
