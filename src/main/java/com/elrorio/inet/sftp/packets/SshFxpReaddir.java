package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * SSH_FXP_READDIR <p/>
 * Reads file names from a directory opened with SSH_FXP_OPENDIR.
 */
public class SshFxpReaddir extends SftpPacket implements Dispatchable {

    /** Unique packet type identifier */
    public static final int TYPE = 12;

    /* Data members */
    private final byte[] handle;

    /**
     * Creates packet
     *
     * @param in      in stream
     * @param charset not used
     * @return new packet instance
     * @throws IOException if packet could not be read
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        return new SshFxpReaddir(
            SshUint32.readLongFrom(in),
            SshString.readValue(in)
        );
    }

    /**
     * Returns new SshFxpReaddir instance
     *
     * @param id     packet id
     * @param handle handle from previous successful open
     */
    private SshFxpReaddir(long id, byte[] handle) {
        this(handle);
        setId(id);
    }

    /**
     * Returns new SshFxpReaddir instance
     *
     * @param handle directory handle from previous successful open
     */
    public SshFxpReaddir(byte[] handle) {
        super(TYPE);
        Flags.requireNonNull(handle);
        this.handle = handle;
    }

    /**
     * Returns handle
     *
     * @return value
     */
    public byte[] getHandle() {
        return handle;
    }

    /**
     * @see com.elrorio.inet.sftp.SftpPacket#writeTo(java.io.OutputStream, String)
     */
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {

        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
    }

    /**
     * @see Dispatchable#accept(PacketDispatcher)
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Flags.requireNonNull(dispatcher);
        return dispatcher.onSshFxpReaddir(this);
    }

    /**
     * Returns string representation of this packet
     *
     * @return string representation
     */
    @Override
    public String toString() {
        return text + Arrays.toString(handle);
    }

    private final static String text = decode("");

    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
