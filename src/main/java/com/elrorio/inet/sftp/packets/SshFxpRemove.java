package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_REMOVE
 * <p/>
 * Removes the file "filename".
 */
public class SshFxpRemove extends SftpPacket implements Dispatchable {

    /** Unique packet type identifier */
    public static final int TYPE = 13;

    /* Data members */
    private final String fileName;

    /**
     * Creates packet
     *
     * @param in      in stream
     * @param charset charset
     * @return new packet instance
     * @throws IOException if packet could not be read
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        return new SshFxpRemove(
            SshUint32.readLongFrom(in),
            SshString.readValue(in, charset)
        );
    }

    /**
     * Returns new SshFxpRemove instance
     *
     * @param id       packet id
     * @param fileName file name
     */
    private SshFxpRemove(long id, String fileName) {
        this(fileName);
        setId(id);
    }

    /**
     * Returns new SshFxpRemove instance
     *
     * @param fileName file name
     */
    public SshFxpRemove(String fileName) {
        super(TYPE);
        Flags.requireNonNull((Object) fileName);
        this.fileName = fileName;
    }

    /**
     * Returns file name
     *
     * @return value
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @see com.elrorio.inet.sftp.SftpPacket#writeTo(java.io.OutputStream, String)
     */
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {

        super.writeTo(out, charset);
        SshString.writeValue(fileName, charset, out);
    }

    /**
     * @see Dispatchable#accept(PacketDispatcher)
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Flags.requireNonNull(dispatcher);
        return dispatcher.onSshFxpRemove(this);
    }

    /**
     * Returns string representation of this packet
     *
     * @return string representation
     */
    @Override
    public String toString() {
        return text + fileName;
    }

    private final static String text = decode("");

    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
