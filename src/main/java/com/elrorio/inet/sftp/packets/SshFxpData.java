package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Data from a file. */
public class SshFxpData extends SftpPacket {

    public static final int TYPE = 103;

    private final byte[] data;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpData(id, SshString.readValue(in));
    }

    private SshFxpData(long id, byte[] data) {
        this(data);
        setId(id);
    }

    /** @param data The file data */
    public SshFxpData(byte[] data) {
        this(data, 0, data.length);
    }

    /**
     * Constructor
     *
     * @param data The data buffer
     * @param offset The offset within the buffer to start at
     * @param len The number of bytes to copy from the buffer
     */
    public SshFxpData(byte[] data, int offset, int len) {
        super(TYPE);
        this.data = new byte[len];
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    /** @return Returns the data. */
    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream o, String charset) throws IOException {
        super.writeTo(o, charset);
        SshString.writeValue(data, o);
    }

    @Override
    public String toString() {
        return text;
    }

    private static final String text = "".intern();

}
