/*
 * Keeps a bit mask of the attributes a version 4 stat request asks for. Each setter ORs one flag
 * from SftpFileAttributes4 into the mask, so calls add up and repeating one changes nothing.
 * writeTo sends the mask as one 32-bit value, and readFrom rebuilds it from one.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The attributes a version 4 STAT asks for, as the flags of the attributes.
 */
public class AttributePresenceFlags4 {

    private int flags;

    /**
     * Returns Object, so callers cast the result back to AttributePresenceFlags4; the charset
     * argument is not used.
     */
    public static Object readFrom(InputStream in, String charset) throws IOException {
        AttributePresenceFlags4 presence = new AttributePresenceFlags4();
        presence.flags = SshUint32.readIntFrom(in);
        return presence;
    }

    public void writeTo(OutputStream out) throws IOException {
        SshUint32.writeIntTo(flags, out);
    }

    public void setSizePresent() {
        flags |= SftpFileAttributes4.SIZE;
    }

    public void setPermissionsPresent() {
        flags |= SftpFileAttributes4.PERMISSIONS;
    }

    public void setCreateTimePresent() {
        flags |= SftpFileAttributes4.CREATETIME;
    }

    public void setOwnerGroupPresent() {
        flags |= SftpFileAttributes4.OWNERGROUP;
    }

    @Override
    public String toString() {
        // Prints the mask in hex; for example, create time 0x10 plus owner-group 0x80 prints as
        // 90.
        return Integer.toHexString(flags);
    }
}
