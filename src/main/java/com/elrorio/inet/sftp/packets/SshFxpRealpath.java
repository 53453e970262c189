package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_REALPATH
 * <p/>
 * Asks the server to canonicalize the given path name.
 */
public class SshFxpRealpath extends SftpPacket implements Dispatchable {

    /** Unique packet type identifier */
    public static final int TYPE = 16;

    /* Data members */
    private final String path;

    /**
     * Creates packet
     *
     * @param in      in stream
     * @param charset charset
     * @return new packet instance
     * @throws IOException if packet could not be read
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        return new SshFxpRealpath(
            SshUint32.readLongFrom(in),
            SshString.readValue(in, charset)
        );
    }

    /**
     * Returns new SshFxpRealpath instance
     *
     * @param id   packet id
     * @param path path to canonicalize
     */
    private SshFxpRealpath(long id, String path) {
        this(path);
        setId(id);
    }

    /**
     * Returns new SshFxpRealpath instance
     *
     * @param path path to canonicalize
     */
    public SshFxpRealpath(String path) {
        super(TYPE);
        Flags.requireNonNull((Object) path);
        this.path = path;
    }

    /**
     * Returns path
     *
     * @return value
     */
    public String getPath() {
        return path;
    }

    /**
     * @see com.elrorio.inet.sftp.SftpPacket#writeTo(java.io.OutputStream, String)
     */
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {

        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
    }

    /**
     * @see Dispatchable#accept(PacketDispatcher)
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Flags.requireNonNull(dispatcher);
        return dispatcher.onSshFxpRealpath(this);
    }

    /**
     * Returns string representation of this packet
     *
     * @return string representation
     */
    @Override
    public String toString() {
        return text + path;
    }

    private final static String text = decode("");

    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
