/*
 * Builds a file open request: the type byte, the id, the path in the session charset, a uint32 of
 * SFTP open bits, then the attribute block. writeTo translates the caller's JFileOpenFlags into
 * those bits through a fixed table.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JAcl;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_FXP_OPEN: path, open flags and initial attributes. The access mask has no field on the wire.
 */
public class SshFxpOpen extends SftpPacket {

    public static final int TYPE = 3;

    /**
     * Each pair maps a JFileOpenFlags bit to the SFTP version 3 bit; a flag with no row here is
     * not sent.
     */
    private static final int[][] PFLAGS = {
        {JFileOpenFlags.READ, 0x01}, {JFileOpenFlags.WRITE, 0x02}, {JFileOpenFlags.APPEND, 0x04},
        {JFileOpenFlags.CREATE, 0x08}, {JFileOpenFlags.TRUNCATE, 0x10}, {JFileOpenFlags.EXCLUSIVE, 0x20},
    };

    private final String path;
    private final JFileOpenFlags flags;
    private final JAcl.Mask mask;
    private final SftpFileAttributes attrs;

    public SshFxpOpen(String path, JFileOpenFlags flags, JAcl.Mask mask, SftpFileAttributes attrs) {
        super(TYPE);
        this.path = path;
        this.flags = flags;
        this.mask = mask;
        this.attrs = attrs != null ? attrs : new SftpFileAttributes();
    }

    public JAcl.Mask getMask() {
        return mask;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
        int pflags = 0;
        // ORs in the wire bit of each flag present: WRITE, CREATE and TRUNCATE give 0x02 | 0x08 |
        // 0x10 = 0x1A.
        for (int[] pair : PFLAGS) {
            if (flags.contains(pair[0])) {
                pflags |= pair[1];
            }
        }
        SshUint32.writeIntTo(pflags, out);
        attrs.writeTo(out, charset);
    }

    @Override
    public String toString() {
        return super.toString() + " " + path + " " + flags;
    }
}
