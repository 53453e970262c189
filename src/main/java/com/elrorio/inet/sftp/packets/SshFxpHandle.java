/*
 * Returns an opened file handle to the requester as a packet of type 102, encoded as a uint32
 * request id followed by the handle as an SSH string. It is not dispatchable, and its handle array
 * is stored and returned without copying, so later changes to the array show up in the packet.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** @see SftpPacket */
public class SshFxpHandle extends SftpPacket {

    public static final int TYPE = 102;

    private final byte[] handle;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpHandle(id, SshString.readValue(in));
    }

    /**
     * Lets readFrom attach the id read from the stream after the public constructor has stored the
     * handle.
     */
    private SshFxpHandle(long id, byte[] handle) {
        this(handle);
        setId(id);
    }

    /** @param handle The file handle returned. */
    public SshFxpHandle(byte[] handle) {
        super(TYPE);
        Flags.checkNotNull(handle);
        this.handle = handle;
    }

    /** @return Returns the handle. */
    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream o, String charset) throws IOException {
        super.writeTo(o, charset);
        SshString.writeValue(handle, o);
    }

    @Override
    public String toString() {
        StringBuffer text = new StringBuffer(strings[1]);
        text.append(strings[0]);
        // An empty handle skips the loop, leaving only the text built before it; otherwise bytes
        // appear as space-separated decimals, or just the first one under shortForm.
        for (int i = 0; i < handle.length; i++) {
            text.append(handle[i]);
            if (SftpFileAttributes.shortForm)
                break;
            if (i < handle.length - 1)
                text.append(' ');
        }
        return text.toString();
    }

    private static final String[] strings = {"", ""};

}
