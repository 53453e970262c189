package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_RMDIR
 * <p/>
 * Removes the directory specified by "path".
 */
public class SshFxpRmdir extends SftpPacket implements Dispatchable {

    /** Unique packet type identifier */
    public static final int TYPE = 15;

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
        return new SshFxpRmdir(
            SshUint32.readLongFrom(in),
            SshString.readValue(in, charset)
        );
    }

    /**
     * Returns new SshFxpRmdir instance
     *
     * @param id   packet id
     * @param path path to directory
     */
    private SshFxpRmdir(long id, String path) {
        this(path);
        setId(id);
    }

    /**
     * Returns new SshFxpRmdir instance
     *
     * @param path path to directory
     */
    public SshFxpRmdir(String path) {
        super(TYPE);
        Flags.requireNonNull((Object) path);
        this.path = path;
    }

    /**
     * Returns path to directory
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
        return dispatcher.onSshFxpRmdir(this);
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
                    key = 36;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
