package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_READ
 * <p/>
 * Requests <i>len</i> bytes of data from <i>handle</i> starting at <i>offset</i>.
 */
public class SshFxpRead extends SftpPacket implements Dispatchable {

    /** Unique packet type identifier */
    public static final int TYPE = 5;

    /* Data members */
    private final byte[] handle;
    private final long offset;
    private final int len;

    /**
     * Creates packet
     *
     * @param in      in stream
     * @param charset not used
     * @return new packet instance
     * @throws IOException if packet could not be read
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        return new SshFxpRead(
            SshUint32.readLongFrom(in),
            SshString.readValue(in),
            SshUint64.readLongFrom(in),
            SshUint32.readIntFrom(in)
        );
    }

    /**
     * Returns new SshFxpRead instance
     *
     * @param id     packet id
     * @param handle handle from previous successful open
     * @param offset offset in the file from which reading will begin
     * @param len    number of bytes to read
     */
    public SshFxpRead(long id, byte[] handle, long offset, int len) {
        this(handle, offset, len);
        setId(id);
    }

    /**
     * Returns new SshFxpRead instance
     *
     * @param handle handle from previous successful open
     * @param offset offset in the file from which reading will begin
     * @param len    number of bytes to read
     */
    public SshFxpRead(byte[] handle, long offset, int len) {
        super(TYPE);
        Flags.requireNonNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.len = len;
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
     * Returns offset
     *
     * @return value
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Returns number of bytes to read
     *
     * @return number
     */
    public int getLen() {
        return len;
    }

    /**
     * @see com.elrorio.inet.sftp.SftpPacket#writeTo(java.io.OutputStream, String)
     */
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {

        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
        SshUint64.writeLongTo(offset, out);
        SshUint32.writeIntTo(len, out);
    }

    /**
     * @see Dispatchable#accept(PacketDispatcher)
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Flags.requireNonNull(dispatcher);
        return dispatcher.onSshFxpRead(this);
    }

    /**
     * Returns string representation of this packet
     *
     * @return string representation
     */
    @Override
    public String toString() {
        StringBuffer out = new StringBuffer();
        out.append(strings[1]);
        out.append(strings[3]);
        // handle bytes as numbers, separated by spaces
        for (int i = 0; i < handle.length; i++) {
            out.append(handle[i]);
            if (i < handle.length - 1) {
                out.append(' ');
            }
        }
        out.append(strings[2]).append(offset);
        out.append(strings[0]).append(len);
        return out.toString();
    }

    private static final String[] strings = new String[4];

    static {
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
    }

    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
