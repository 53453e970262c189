/*
 * Carries a stat request for version 4, which adds an attribute presence mask after the path.
 * readFrom reads the id, the path and the mask in wire order, then sets the id after construction.
 * writeTo appends the mask after whatever the base stat packet writes, matching the order readFrom
 * reads.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpStat4 extends SshFxpStat {

    public static SftpPacket readFrom(InputStream is, String charset) throws IOException {

        long id = SshUint32.readLongFrom(is);
        // The path is decoded with the caller's charset and must be read before the mask.
        String name = SshString.readValue(is, charset);
        AttributePresenceFlags4 flags = (AttributePresenceFlags4) AttributePresenceFlags4.readFrom(is, charset);

        SftpPacket packet = new SshFxpStat4(name, flags);
        packet.setId(id);

        return packet;
    }

    private final AttributePresenceFlags4 flags;

    public SshFxpStat4(String filename, AttributePresenceFlags4 flags) {
        super(filename);
        Flags.checkNotNull(flags);
        this.flags = flags;
    }

    public AttributePresenceFlags4 getFlags() {
        return flags;
    }

    @Override
    public void writeTo(OutputStream os, String charset) throws IOException {
        super.writeTo(os, charset);
        // The mask must follow super.writeTo so it lands after the path, where readFrom expects
        // it.
        flags.writeTo(os);
    }

    @Override
    public String toString() {
        // messages separates the base text from the hex mask that the flags print.
        return super.toString() + messages + flags;
    }

    private static final String messages;
    static {
        messages = "".intern();
    }
}
