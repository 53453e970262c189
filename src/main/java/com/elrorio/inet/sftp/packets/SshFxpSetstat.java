package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_SETSTAT
 * <p/>
 * Sets the attributes of the file at the given path on the server.
 */
public class SshFxpSetstat extends SftpPacket implements Dispatchable {

    /** Unique packet type identifier */
    public static final int TYPE = 9;

    /* Data members */
    private final String path;
    private final SftpFileAttributes attrs;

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
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charset);

        SftpPacket p = new SshFxpSetstat(path, attrs);
        p.setId(id);

        return p;
    }

    /**
     * Returns new SshFxpSetstat instance
     *
     * @param path  file path
     * @param attrs file attributes
     */
    public SshFxpSetstat(String path, SftpFileAttributes attrs) {
        super(TYPE);

        Flags.requireNonNull((Object) path);
        Flags.requireNonNull(attrs);

        this.path = path;
        this.attrs = attrs;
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
     * Returns attributes
     *
     * @return value
     */
    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    /**
     * @see com.elrorio.inet.sftp.SftpPacket#writeTo(java.io.OutputStream, String)
     */
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {

        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
        attrs.writeTo(out, charset);
    }

    /**
     * @see Dispatchable#accept(PacketDispatcher)
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Flags.requireNonNull(dispatcher);
        return dispatcher.onSshFxpSetstat(this);
    }

    /**
     * Returns string representation of this packet
     *
     * @return string representation
     */
    @Override
    public String toString() {
        StringBuffer out = new StringBuffer();

        out.append(strings[2]);
        out.append(strings[1]).append(path);
        out.append(strings[0]).append(attrs);

        return out.toString();
    }

    private static final String[] strings = new String[3];

    static {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
    }

    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
