/*
 * Reads and writes the version 4 attribute block and holds its fields. The flags word, read first,
 * decides which optional fields follow: size, owner and group, permissions, up to three times each
 * with optional nanoseconds, and an ACL. The extended pairs handled by the base class come last.
 * The one-byte file type is present whatever the flags say. writeTo mirrors readFrom field for
 * field, and setOwnerGroup and setTimes also set their flags so writeTo emits what they fill.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File attributes of SFTP version 4: a file type, owner and group names, 64-bit times
 * with optional nanoseconds, and an ACL.
 */
public class SftpFileAttributes4 extends SftpFileAttributes {

    public static final int ACCESSTIME = 0x8;
    public static final int CREATETIME = 0x10;
    public static final int MODIFYTIME = 0x20;
    public static final int ACL = 0x40;
    public static final int OWNERGROUP = 0x80;
    public static final int SUBSECOND_TIMES = 0x100;

    public static final int TYPE_REGULAR = 1;
    public static final int TYPE_DIRECTORY = 2;
    public static final int TYPE_SYMLINK = 3;
    public static final int TYPE_UNKNOWN = 5;

    /**
     * Stays 5 until readFrom or setFileType replaces it; isDirectory is true only for 2.
     */
    private int type = TYPE_UNKNOWN;
    private String owner;
    private String group;
    private long createtime;
    /**
     * Nanoseconds for the access, create and modify times, at indexes 0, 1 and 2; they are read or
     * written only when SUBSECOND_TIMES is set.
     */
    private final int[] nanos = new int[3];
    /**
     * Raw ACL bytes, kept without parsing.
     */
    private byte[] acl;

    public static SftpFileAttributes readFrom(InputStream in, String charset) throws IOException {
        SftpFileAttributes4 attrs = new SftpFileAttributes4();
        attrs.flags = SshUint32.readIntFrom(in);
        // The type byte is read right after the flags whatever bits they hold; in.read returns -1
        // at end of stream, and that value is stored as the type.
        attrs.type = in.read();
        if (attrs.has(SIZE)) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if (attrs.has(OWNERGROUP)) {
            attrs.owner = SshString.readValue(in, charset);
            attrs.group = SshString.readValue(in, charset);
        }
        if (attrs.has(PERMISSIONS)) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        // The three times are handled in one loop, in wire order access, create, modify, and each
        // present time may be followed by its 32-bit nanoseconds. For flags 0x8|0x20|0x100 it
        // reads atime, its nanos, mtime, then its nanos, and createtime stays 0.
        int[] timeFlags = {ACCESSTIME, CREATETIME, MODIFYTIME};
        long[] times = new long[3];
        for (int i = 0; i < 3; i++) {
            if (attrs.has(timeFlags[i])) {
                times[i] = SshUint64.readLongFrom(in);
                if (attrs.has(SUBSECOND_TIMES)) {
                    attrs.nanos[i] = SshUint32.readIntFrom(in);
                }
            }
        }
        // Times whose flag was absent are still 0 here, and they overwrite the fields.
        attrs.atime = times[0];
        attrs.createtime = times[1];
        attrs.mtime = times[2];
        if (attrs.has(ACL)) {
            // The ACL goes through the byte-array string reader, with no charset.
            attrs.acl = SshString.readValue(in);
        }
        // Extended attributes come after everything else, read by the inherited readExtended.
        attrs.readExtended(in, charset);
        return attrs;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        // Writes in exactly the order readFrom reads; the flags written first must match the
        // fields that follow, or the reader will misparse the rest of the block.
        SshUint32.writeIntTo(flags, out);
        out.write(type);
        if (has(SIZE)) {
            SshUint64.writeLongTo(size, out);
        }
        if (has(OWNERGROUP)) {
            SshString.writeValue(owner, charset, out);
            SshString.writeValue(group, charset, out);
        }
        if (has(PERMISSIONS)) {
            SshUint32.writeIntTo(permissions, out);
        }
        int[] timeFlags = {ACCESSTIME, CREATETIME, MODIFYTIME};
        // The times are gathered in the same access, create, modify order as timeFlags, so the
        // loop pairs each value with its flag by index.
        long[] times = {atime, createtime, mtime};
        for (int i = 0; i < 3; i++) {
            if (has(timeFlags[i])) {
                SshUint64.writeLongTo(times[i], out);
                if (has(SUBSECOND_TIMES)) {
                    SshUint32.writeIntTo(nanos[i], out);
                }
            }
        }
        if (has(ACL)) {
            SshString.writeValue(acl, out);
        }
        writeExtended(out, charset);
    }

    public int getFileType() {
        return type;
    }

    public void setFileType(int type) {
        this.type = type;
    }

    @Override
    public boolean isDirectory() {
        return type == TYPE_DIRECTORY;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    public void setOwnerGroup(String owner, String group) {
        this.owner = owner;
        this.group = group;
        // Setting the flag makes writeTo emit owner and group; nothing in this class clears it
        // again.
        flags |= OWNERGROUP;
    }

    public long getCreatetime() {
        return createtime;
    }

    @Override
    public void setTimes(long atime, long mtime) {
        this.atime = atime;
        this.mtime = mtime;
        // Both flags are set together, so writeTo sends both times; createtime is left as it was
        // and is written only if CREATETIME is already set.
        flags |= ACCESSTIME | MODIFYTIME;
    }

    @Override
    public String toString() {
        return super.toString() + "{type=" + type + " owner=" + owner + " group=" + group + "}";
    }
}
