package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_STATUS
 * <p/>
 * Status response carrying a status code.
 */
public class SshFxpStatus extends SftpPacket {

    /** Unique packet type identifier */
    public static final int TYPE = 101;

    /* Data members */
    protected final int code;

    /**
     * Creates packet
     *
     * @param in      in stream
     * @param charset not used
     * @return new packet instance
     * @throws IOException if packet could not be read
     */
    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        return new SshFxpStatus(
            SshUint32.readLongFrom(in),
            SshUint32.readIntFrom(in)
        );
    }

    /**
     * Returns new SshFxpStatus instance
     *
     * @param id   packet id
     * @param code status code
     */
    private SshFxpStatus(long id, int code) {
        this(code);
        setId(id);
    }

    /**
     * Returns new SshFxpStatus instance
     *
     * @param code status code
     */
    public SshFxpStatus(int code) {
        super(TYPE);
        this.code = code;
    }

    /**
     * Returns status code
     *
     * @return value
     */
    public int getCode() {
        return code;
    }

    /**
     * @see com.elrorio.inet.sftp.SftpPacket#writeTo(java.io.OutputStream, String)
     */
    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {

        super.writeTo(out, charset);
        SshUint32.writeIntTo(code, out);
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
        out.append(strings[0]).append(code);

        return out.toString();
    }

    private static final String[] strings = new String[2];

    static {
        strings[0] = decode("");
        strings[1] = decode("");
    }

    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
