/*
 * Carries the names a server returns, each with its attributes. readFrom decodes one from a
 * stream, and writeTo encodes it as the id, a uint32 count and each name in turn.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_FXP_NAME: names with their attributes, the answer to READDIR and REALPATH.
 */
public class SshFxpName extends SftpPacket {

    public static final int TYPE = 104;

    private final SftpName[] names;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        // Starts at the request id, so the caller must already have consumed the type byte.
        long id = SshUint32.readLongFrom(in);
        SftpName[] names = new SftpName[SshUint32.readIntFrom(in)];
        for (int i = 0; i < names.length; i++) {
            names[i] = SftpName.readFrom(in, charset);
        }
        SftpPacket packet = new SshFxpName(names);
        // The constructor takes only the names, so the id read off the wire is set afterwards.
        packet.setId(id);
        return packet;
    }

    public SshFxpName(SftpName[] names) {
        super(TYPE);
        this.names = names;
    }

    public SftpName[] getNames() {
        return names;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshUint32.writeIntTo(names.length, out);
        for (SftpName name : names) {
            name.writeTo(out, charset);
        }
    }

    @Override
    public String toString() {
        return super.toString() + " " + names.length + " names";
    }
}
