/*
 * Carries a file attribute block as a reply packet of type 105. It is read from a stream as a
 * uint32 request id followed by the attributes, and written back as the superclass header followed
 * by the same attributes.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File attributes packet. */
public class SshFxpAttrs extends SftpPacket {

    public static final int TYPE = 105;

    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        SftpFileAttributes attrs = SftpFileAttributes.readFrom(in, charset);
        SftpPacket packet = new SshFxpAttrs(attrs);
        // The id is set after construction because the public constructor takes only the
        // attributes.
        packet.setId(id);

        return packet;
    }

    public SshFxpAttrs(SftpFileAttributes attrs) {
        super(TYPE);
        Flags.checkNotNull(attrs);
        this.attrs = attrs;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    @Override
    public void writeTo(OutputStream o, String charset) throws IOException {
        super.writeTo(o, charset);
        attrs.writeTo(o, charset);
    }

    @Override
    public String toString() {
        return text + attrs;
    }

    private static final String text = "".intern();

}
