/*
 * Parses a version 4 name reply. It reads the request id and a 32-bit count, then reads that many
 * entries, each through SftpName4.readFrom. It wraps the entries in the packet and sets the id
 * afterwards.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

/**
 * SSH_FXP_NAME of version 4: names without long names, with version 4 attributes.
 */
public class SshFxpName4 extends SshFxpName {

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        long id = SshUint32.readLongFrom(in);
        // The count sizes the array directly: a count of 0 gives an empty reply, and a negative
        // int would make the allocation throw NegativeArraySizeException.
        SftpName[] names = new SftpName[SshUint32.readIntFrom(in)];
        for (int i = 0; i < names.length; i++) {
            names[i] = SftpName4.readFrom(in, charset);
        }
        SftpPacket packet = new SshFxpName4(names);
        packet.setId(id);
        return packet;
    }

    public SshFxpName4(SftpName[] names) {
        super(names);
    }
}
