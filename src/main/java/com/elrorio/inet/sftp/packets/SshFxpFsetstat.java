/*
 * Asks for new attributes to be applied to an already open file handle, as a dispatchable packet
 * of type 10. It is read as a uint32 request id, the handle as an SSH string and then the
 * attribute block. writeTo emits the superclass header followed by handle and attributes in that
 * same order, which readFrom depends on.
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
 * Sets the attributes of an open file handle.
 *
 * @see SftpFileAttributes
 */
public class SshFxpFsetstat extends SftpPacket implements Dispatchable {

    public static final int TYPE = 10;

    private final byte[] handle;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charset);
        SftpPacket packet = new SshFxpFsetstat(handle, attrs);
        packet.setId(id);

        return packet;
    }

    /**
     * Constructor
     *
     * @param handle An open file handle
     * @param attrs The attributes to set
     */
    public SshFxpFsetstat(byte[] handle, SftpFileAttributes attrs) {
        super(TYPE);
        Flags.checkNotNull(handle);
        Flags.checkNotNull(attrs);
        // Both the handle array and the attributes object are kept by reference, not copied.
        this.handle = handle;
        this.attrs = attrs;
    }

    public byte[] getHandle() {
        return handle;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream o, String charset) throws IOException {
        super.writeTo(o, charset);
        SshString.writeValue(handle, o);
        attrs.writeTo(o, charset);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Flags.checkNotNull(dispatcher);
        return dispatcher.onSshFxpFsetstat(this);
    }

    @Override
    public String toString() {
        StringBuffer text = new StringBuffer();
        text.append(strings[2]);
        text.append(strings[1]);
        // Lists the handle bytes as space-separated decimals, then the attributes; when
        // SftpFileAttributes.shortForm is set the method returns right after the first byte, so
        // the attributes are left out entirely, and handle {7, 8} yields text ending in "7" with
        // no attributes.
        for (int i = 0; i < handle.length; i++) {
            text.append(handle[i]);
            if (SftpFileAttributes.shortForm)
                return text.toString();
            if (i < handle.length - 1)
                text.append(' ');
        }
        text.append(strings[0]).append(attrs);
        return text.toString();
    }

    private static final String[] strings = {"", "", ""};

}
