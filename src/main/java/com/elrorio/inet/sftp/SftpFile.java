/*
 * Presents a remote path as a JFile by turning each operation into client requests. Attributes
 * passed in, as from a directory listing, are cached and answer size, type and time queries with
 * no round trip. Delete and opening for output drop them, so later queries ask the server. Each
 * stream tracks its own file offset, sends it with every read or write request, and closes its
 * handle once.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A remote file reached through an SFTP client.
 */
public class SftpFile implements JFile {

    /**
     * Most bytes asked for by one read request or sent in one write request.
     */
    private static final int CHUNK = 32768;
    private static final int NO_SUCH_FILE = 2;

    protected final String path;
    protected final SftpClient client;
    private SftpFileAttributes attrs;

    public SftpFile(String path, SftpClient client) {
        this.path = path;
        this.client = client;
    }

    public SftpFile(SftpFile parent, String name, SftpClient client) {
        // Joins with one slash: parent / with name x gives /x, and parent /a gives /a/x.
        this(parent.path.endsWith("/") ? parent.path + name : parent.path + "/" + name, client);
    }

    public SftpFile(SftpFile parent, String name, SftpFileAttributes attrs, SftpClient client) {
        this(parent, name, client);
        this.attrs = attrs;
    }

    public String getName() {
        // A trailing slash is dropped first, so /a/b/ gives b; the root / is kept as it is and
        // gives an empty name.
        String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    /** The attributes given with the file, else those the server reports now. */
    public SftpFileAttributes getAttributes() throws IOException {
        return attrs != null ? attrs : client.stat(path);
    }

    /** Attributes with nothing set, of the client's version. */
    protected SftpFileAttributes newAttributes() {
        return new SftpFileAttributes();
    }

    public boolean exists() throws IOException {
        try {
            client.stat(path);
            return true;
        } catch (RequestException e) {
            // Only a missing path counts as false; any other status reaches the caller.
            if (e.getStatusCode() == NO_SUCH_FILE) {
                return false;
            }
            throw e;
        }
    }

    public boolean isDirectory() throws IOException {
        return getAttributes().isDirectory();
    }

    public long length() throws IOException {
        return getAttributes().getSize();
    }

    public long lastModified() throws IOException {
        // Seconds times 1000 give milliseconds: mtime 90 becomes 90000.
        return getAttributes().getMtime() * 1000L;
    }

    public JFile[] listFiles() throws IOException {
        List<JFile> files = new ArrayList<JFile>();
        byte[] handle = client.opendir(path);
        try {
            SftpName[] names;
            // Reads batches until readdir returns null.
            while ((names = client.readdir(handle)) != null) {
                for (SftpName name : names) {
                    String fileName = name.getFileName(client.getCharset());
                    // Leaves out the entries for the directory itself and its parent.
                    if (!fileName.equals(".") && !fileName.equals("..")) {
                        files.add(client.getFile(this, fileName, name.getAttrs()));
                    }
                }
            }
        } finally {
            // In finally, so the directory handle is released even when a readdir throws.
            client.close(handle);
        }
        return files.toArray(new JFile[files.size()]);
    }

    public void mkdir() throws IOException {
        client.mkdir(path, newAttributes());
    }

    /** Removes the file, or the directory; a link is removed, not what it points to. */
    public void delete() throws IOException {
        // lstat does not follow a link, so a link to a directory goes through remove and its
        // target stays.
        if (client.lstat(path).isDirectory()) {
            client.rmdir(path);
        } else {
            client.remove(path);
        }
        attrs = null;
    }

    public InputStream getInputStream() throws IOException {
        final byte[] handle = client.open(path, new JFileOpenFlags(JFileOpenFlags.READ), null, newAttributes());
        return new InputStream() {
            private byte[] chunk = new byte[0];
            private int index;
            private long position;
            private boolean closed;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                // Masks to 0..255 so a byte of 0xFF is not taken for the end marker -1.
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                // Fetches only when the current chunk is used up, at the offset of all bytes
                // received so far.
                if (index == chunk.length) {
                    byte[] next = client.read(handle, position, CHUNK);
                    if (next == null) {
                        return -1;
                    }
                    chunk = next;
                    index = 0;
                    position += next.length;
                }
                // Gives at most what is left of the chunk, so a call can return fewer bytes than
                // asked.
                int n = Math.min(len, chunk.length - index);
                System.arraycopy(chunk, index, b, off, n);
                index += n;
                return n;
            }

            @Override
            public void close() throws IOException {
                if (!closed) {
                    closed = true;
                    client.close(handle);
                }
            }
        };
    }

    public OutputStream getOutputStream(boolean append) throws IOException {
        // Appending starts at the current size when the file exists, else at 0.
        final long start = append && exists() ? length() : 0;
        int flags = JFileOpenFlags.WRITE | JFileOpenFlags.CREATE | (append ? JFileOpenFlags.APPEND : JFileOpenFlags.TRUNCATE);
        final byte[] handle = client.open(path, new JFileOpenFlags(flags), null, newAttributes());
        attrs = null;
        return new OutputStream() {
            private long position = start;
            private boolean closed;

            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Sends at most CHUNK bytes per request at the running offset: 70000 bytes go out
                // as 32768, 32768 and 4464.
                for (int done = 0; done < len; ) {
                    int n = Math.min(CHUNK, len - done);
                    // Each request gets its own array holding just its slice.
                    byte[] data = new byte[n];
                    System.arraycopy(b, off + done, data, 0, n);
                    client.write(handle, position, data);
                    position += n;
                    done += n;
                }
            }

            @Override
            public void close() throws IOException {
                if (!closed) {
                    closed = true;
                    client.close(handle);
                }
            }
        };
    }

    @Override
    public String toString() {
        return path;
    }
}
