/*
 * Requests the attributes of an open file handle as a dispatchable packet of type 8, routed by
 * accept to PacketDispatcher.onSshFxpFstat. It has no private id constructor, so readFrom builds
 * it with the public constructor and then sets the uint32 id it read before the handle.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File stat request.<br>
 * This request will retrieve the attributes for the file.
 *
 * @see SftpFileAttributes
 * @see SftpPacket
 */
public class SshFxpFstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 8;

    private final byte[] handle;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpFstat(SshString.readValue(in));
        packet.setId(id);

        return packet;
    }

    /** @param handle An open file handle to do a fstat() on */
    public SshFxpFstat(byte[] handle) {
        super(TYPE);
        Flags.checkNotNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    @Override
    public void writeTo(OutputStream o, String charset) throws IOException {
        super.writeTo(o, charset);
        // The handle follows the superclass header as an SSH string, matching what readFrom reads
        // after the id.
        SshString.writeValue(handle, o);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Flags.checkNotNull(dispatcher);
        return dispatcher.onSshFxpFstat(this);
    }

    @Override
    public String toString() {
        StringBuffer text = new StringBuffer(strings[1]);
        text.append(strings[0]);
        // Bytes are appended as decimals separated by single spaces, with no trailing space;
        // shortForm cuts the list to the first byte.
        for (int i = 0; i < handle.length; i++) {
            text.append(handle[i]);
            if (SftpFileAttributes.shortForm)
                break;
            if (i < (handle.length - 1))
                text.append(' ');
        }
        return text.toString();
    }

    private static final String[] strings = {"", ""};

}
