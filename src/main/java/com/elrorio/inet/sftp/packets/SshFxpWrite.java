/*
 * Builds a write request for an open file: the type byte, the id, the handle as a length-prefixed
 * string, a uint64 byte offset, then the data as a length-prefixed string.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_FXP_WRITE: writes data at an offset of an open file.
 */
public class SshFxpWrite extends SftpPacket {

    public static final int TYPE = 6;

    private final byte[] handle;
    private final long offset;
    private final byte[] data;

    public SshFxpWrite(byte[] handle, long offset, byte[] data) {
        super(TYPE);
        this.handle = handle;
        this.offset = offset;
        // The array is kept as given, not copied, so it must not change before writeTo runs.
        this.data = data;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
        SshUint64.writeLongTo(offset, out);
        SshString.writeValue(data, out);
    }

    @Override
    public String toString() {
        // Reports the offset and the number of bytes, not their content.
        return super.toString() + " offset " + offset + " length " + data.length;
    }
}
