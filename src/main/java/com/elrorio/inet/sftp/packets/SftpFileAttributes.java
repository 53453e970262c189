/*
 * Reads and writes the SFTP version 3 attribute block: a uint32 flag word, then size, owner ids,
 * permissions, times and extended pairs, each group present only when its bit is set. readFrom and
 * writeTo walk the groups in the same order, and each setter sets the matching bit so the value it
 * stores gets written. Subclasses can change how the extended part is read and written.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File attributes of SFTP version 3: each field is present only when its flag is set.
 */
public class SftpFileAttributes {

    public static final int SIZE = 0x1;
    public static final int UIDGID = 0x2;
    public static final int PERMISSIONS = 0x4;
    public static final int ACMODTIME = 0x8;
    /**
     * The top bit, so the constant is negative as an int; the bit tests still work because they
     * compare with zero.
     */
    public static final int EXTENDED = 0x80000000;

    public static boolean shortForm;

    /**
     * Bits of the groups present; the values of a group whose bit is clear stay 0.
     */
    protected int flags;
    protected long size;
    protected int uid;
    protected int gid;
    protected int permissions;
    protected long atime;
    protected long mtime;
    protected final Map<String, byte[]> extended = new LinkedHashMap<String, byte[]>();

    public static SftpFileAttributes readFrom(InputStream in, String charset) throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        attrs.flags = SshUint32.readIntFrom(in);
        if ((attrs.flags & SIZE) != 0) {
            attrs.size = SshUint64.readLongFrom(in);
        }
        if ((attrs.flags & UIDGID) != 0) {
            attrs.uid = SshUint32.readIntFrom(in);
            attrs.gid = SshUint32.readIntFrom(in);
        }
        if ((attrs.flags & PERMISSIONS) != 0) {
            attrs.permissions = SshUint32.readIntFrom(in);
        }
        if ((attrs.flags & ACMODTIME) != 0) {
            // Times travel as unsigned 32-bit seconds, held in a long so values above 2^31 stay
            // positive.
            attrs.atime = SshUint32.readLongFrom(in);
            attrs.mtime = SshUint32.readLongFrom(in);
        }
        attrs.readExtended(in, charset);
        return attrs;
    }

    protected void readExtended(InputStream in, String charset) throws IOException {
        if ((flags & EXTENDED) != 0) {
            // The count comes first, then that many pairs: names are text in the session charset,
            // values are raw bytes. A repeated name keeps its last value.
            for (int n = SshUint32.readIntFrom(in); n > 0; n--) {
                extended.put(SshString.readValue(in, charset), SshString.readValue(in));
            }
        }
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        SshUint32.writeIntTo(flags, out);
        if ((flags & SIZE) != 0) {
            SshUint64.writeLongTo(size, out);
        }
        if ((flags & UIDGID) != 0) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }
        if ((flags & PERMISSIONS) != 0) {
            SshUint32.writeIntTo(permissions, out);
        }
        if ((flags & ACMODTIME) != 0) {
            SshUint32.writeLongTo(atime, out);
            SshUint32.writeLongTo(mtime, out);
        }
        writeExtended(out, charset);
    }

    protected void writeExtended(OutputStream out, String charset) throws IOException {
        if ((flags & EXTENDED) != 0) {
            // Writes the map's size, then its entries in the order LinkedHashMap keeps, so a set
            // that was read is written back in the order it was read.
            SshUint32.writeIntTo(extended.size(), out);
            for (Map.Entry<String, byte[]> e : extended.entrySet()) {
                SshString.writeValue(e.getKey(), charset, out);
                SshString.writeValue(e.getValue(), out);
            }
        }
    }

    public boolean has(int flag) {
        return (flags & flag) != 0;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
        // Setting a value also sets its flag bit, and no method clears a bit.
        flags |= SIZE;
    }

    public int getUid() {
        return uid;
    }

    public int getGid() {
        return gid;
    }

    public void setUidGid(int uid, int gid) {
        this.uid = uid;
        this.gid = gid;
        flags |= UIDGID;
    }

    /** The POSIX mode bits, file type included. */
    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
        flags |= PERMISSIONS;
    }

    /** Whether the permissions mark a directory (S_IFDIR). */
    public boolean isDirectory() {
        // Masks the file type bits with 0170000 and compares with 0040000: mode 040755 gives true
        // and 0100644 gives false. With no permissions received, the result is false.
        return has(PERMISSIONS) && (permissions & 0170000) == 0040000;
    }

    /** Access time in seconds since 1970. */
    public long getAtime() {
        return atime;
    }

    /** Modification time in seconds since 1970. */
    public long getMtime() {
        return mtime;
    }

    public void setTimes(long atime, long mtime) {
        this.atime = atime;
        this.mtime = mtime;
        flags |= ACMODTIME;
    }

    public Map<String, byte[]> getExtended() {
        return extended;
    }

    public void setExtended(String name, byte[] value) {
        extended.put(name, value);
        flags |= EXTENDED;
    }

    @Override
    public String toString() {
        // Prints every field, including those whose flag bit is clear.
        return "{flags=" + Integer.toHexString(flags) + " size=" + size + " uid=" + uid + " gid=" + gid
                + " permissions=" + Integer.toOctalString(permissions) + " atime=" + atime + " mtime=" + mtime + "}";
    }
}
