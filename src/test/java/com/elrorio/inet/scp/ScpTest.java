/*
 * Tests for the SCP client parts: a download from a real scp child process, a directory read from
 * canned bytes, the end-of-directory codec, command parsing and progress events. The in-memory
 * tests wrap byte-array streams in a ScpConnection, so the acknowledgement bytes the client writes
 * back can be checked exactly. QUIET is passed wherever an operation requires a listener but the
 * test does not observe progress.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.events.ScpEventListener;
import com.elrorio.inet.scp.events.ScpTransferProgressEvent;
import com.elrorio.inet.scp.protocol.OperationListener;
import com.elrorio.inet.scp.protocol.ReadDirectoryOperation;
import com.elrorio.inet.scp.protocol.ScpConnection;
import com.elrorio.inet.scp.protocol.marshaling.CommandFormat;
import com.elrorio.inet.scp.protocol.marshaling.EndDirectoryMessageCodec;
import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class ScpTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A listener that ignores both directory creation and transfer progress.
     */
    private static final OperationListener QUIET = new OperationListener() {
        public void onDirectoryCreated(File directory) {
        }

        public void onTransferProgress(File file, long transferred, long length) {
        }
    };

    @Test
    public void aDownloadFromScpStopsAtTheFirstLineOnTheMaskedCharset() throws Exception {
        File source = folder.newFile("source.txt");
        Files.write(source.toPath(), "12345".getBytes());
        // "scp -f" runs scp in source mode, so it sends the file on its stdout; the scp command
        // must be on the PATH for this test.
        final Process scp = new ProcessBuilder("scp", "-f", source.getPath()).start();
        // The factory ignores its argument and always wraps the streams of this one process.
        Scp client = new Scp(line -> new ScpConnection(scp.getInputStream(), scp.getOutputStream()));
        try {
            // The download must fail with an IOException; the check below accepts an
            // UnsupportedEncodingException either thrown directly or set as the cause.
            client.download(source.getPath(), new ByteArrayOutputStream(), false);
            fail();
        } catch (IOException expected) {
            // the C line arrived after the first status byte, and its decoding needs the masked charset
            assertTrue(String.valueOf(expected), expected instanceof UnsupportedEncodingException
                    || expected.getCause() instanceof UnsupportedEncodingException);
        } finally {
            // The child is destroyed in finally, so it does not outlive a failed assertion.
            scp.destroy();
        }
    }

    @Test
    public void theEndOfADirectoryNeedsNoTimeLine() throws Exception {
        ByteArrayOutputStream acks = new ByteArrayOutputStream();
        // The input holds only the end-of-directory line, with no time line before it.
        ScpConnection connection = new ScpConnection(new ByteArrayInputStream("E\n".getBytes()), acks);
        new ReadDirectoryOperation("dir", folder.getRoot(), true, QUIET, 1024).execute(connection);
        // The operation answers with a single zero acknowledgement byte and writes nothing else.
        assertArrayEquals(new byte[] {0}, acks.toByteArray());
    }

    @Test
    public void endOfDirectoryMessagesRoundTrip() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EndDirectoryMessageCodec codec = new EndDirectoryMessageCodec();
        codec.write(new EndDirectoryMessage(), out);
        // The codec writes only the line end, and reading those same bytes back yields an
        // EndDirectoryMessage.
        assertArrayEquals("\n".getBytes(), out.toByteArray());
        assertTrue(codec.read(new ByteArrayInputStream(out.toByteArray())) instanceof EndDirectoryMessage);
        try {
            codec.read(new ByteArrayInputStream("x".getBytes()));
            fail();
        } catch (IOException expected) {
            // E takes nothing but the line end
        }
    }

    @Test(expected = IOException.class)
    public void commandsCannotBeParsedWhileTheCommandWordIsMasked() throws Exception {
        // Even a well-formed "scp -f" command throws IOException when the format is built with
        // true.
        new CommandFormat(true).parse("scp -f /tmp/x");
    }

    @Test
    public void progressEventsReachTheirListenerAndCheckTheMode() {
        final List<String> seen = new ArrayList<String>();
        // Each event is recorded as "name transferred/size", so the values that were delivered can
        // be compared as one string.
        ScpEventListener listener = event -> seen.add(event.getFilename() + " " + event.getTransferredBytes() + "/" + event.getSize());
        Scp scp = new Scp(null);
        // accept passes the event to the listener, and DOWNLOAD is an accepted mode.
        new ScpTransferProgressEvent(scp, "f", 3, 9, ScpTransferProgressEvent.DOWNLOAD).accept(listener);
        assertEquals("[f 3/9]", seen.toString());
        try {
            // The mode is checked in the constructor, so the bad value fails before any listener
            // is involved.
            new ScpTransferProgressEvent(scp, "f", 3, 9, 2);
            fail();
        } catch (IllegalArgumentException expected) {
            // only UPLOAD and DOWNLOAD
        }
    }
}
