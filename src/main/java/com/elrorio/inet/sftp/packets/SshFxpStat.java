package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_STAT
 * <p/>
 * Requests the attributes of the file at the given path.
 */
public class SshFxpStat extends SftpPacket implements Dispatchable {

    /** Unique packet type identifier */
    public static final int TYPE = 17;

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

        long id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, charset);

        SftpPacket p = new SshFxpStat(path);
        p.setId(id);
        return p;
    }

    /**
     * Returns new SshFxpStat instance
     *
     * @param path file path
     */
    public SshFxpStat(String path) {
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
        return dispatcher.onSshFxpStat(this);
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
                    key = 54;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
