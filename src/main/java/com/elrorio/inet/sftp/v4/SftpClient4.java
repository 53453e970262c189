/*
 * Implements SFTP protocol version 4 on top of the version-3 client. The public constructor passes
 * version 4 to the superclass, registers reply packet types and then starts the protocol. The
 * protected constructor does neither, so a subclass must make both calls itself. Every method that
 * takes attributes accepts only SftpFileAttributes4 and wraps them in a version-4 packet; any
 * other attribute type leads to an IllegalArgumentException. The stat, lstat and fstat requests
 * all ask for the fields chosen by getStatFlags, and the getFile methods return SftpFile4 objects
 * bound to this client.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl.Mask;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus3;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags4;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes4;
import com.elrorio.inet.sftp.v4.packets.SshFxpAttrs4;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat4;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat4;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat4;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir4;
import com.elrorio.inet.sftp.v4.packets.SshFxpName4;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen4;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat4;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat4;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Flags;

import java.io.IOException;

public class SftpClient4 extends SftpClient3 {

    public static final int VERSION = 4;

    public SftpClient4(Connection connection, SftpConfiguration configuration) throws IOException {
        super(VERSION, connection, configuration);
        // Reply types are registered before initProtocol is called; this order is kept here and
        // must be kept by subclasses that use the protected constructor.
        setupReader();
        initProtocol();
    }

    /**
     * Lets a subclass pass its own version number; neither setupReader nor initProtocol is called
     * here.
     */
    protected SftpClient4(int version, Connection connection, SftpConfiguration configuration) throws IOException {
        super(version, connection, configuration);
    }

    @Override
    protected void setupReader() {
        // The version-3 registrations come first; the version-4 attrs and name packets are then
        // registered under their type codes, while the status reply keeps the version-3 class.
        super.setupReader();
        registerPacket(SshFxpAttrs4.TYPE, SshFxpAttrs4.class);
        registerPacket(SshFxpName4.TYPE, SshFxpName4.class);
        registerPacket(SshFxpStatus3.TYPE, SshFxpStatus3.class);
    }

    @Override
    public JFile getFile(String path) {
        Flags.check(path);
        // The file is created from the path alone, with this client passed in for any later
        // requests it makes.
        return new SftpFile4(path, this);
    }

    @Override
    public JFile getFile(JFile parent, String name) {
        int count = SftpClient4.fileCount;
        Flags.check(parent);
        Flags.check(name);
        // The parent must itself be an SftpFile4 from this protocol level; strings[2] is the
        // message given to the check.
        Flags.check(parent instanceof SftpFile4, strings[2]);
        SftpFile4 file = new SftpFile4((SftpFile4)parent, name, this);
        // When Flags.enabled is true, each call adds one to the static fileCount, starting from
        // the value read at entry.
        if (Flags.enabled) {
            count++;
            SftpClient4.fileCount = count;
        }
        return file;
    }

    @Override
    public JFile getFile(JFile parent, String name, SftpFileAttributes attributes) {
        int count = SftpClient4.fileCount;
        Flags.check(parent);
        Flags.check(name);
        Flags.check(parent instanceof SftpFile4, strings[2]);
        // The attributes must be the version-4 type; strings[1] is the message given to this
        // check.
        Flags.check(attributes instanceof SftpFileAttributes4, strings[1]);
        SftpFile4 file = new SftpFile4((SftpFile4)parent, name, (SftpFileAttributes4)attributes, this);
        if (count != 0) {
            Flags.enabled = !Flags.enabled;
        }
        return file;
    }

    @Override
    public void mkdir(String remoteFile, SftpFileAttributes attributes) throws SftpException {
        // A null attributes argument fails instanceof and reaches the throw, where
        // attributes.getClass() raises NullPointerException instead of IllegalArgumentException;
        // the same holds in setStat, setFstat and open.
        if (attributes instanceof SftpFileAttributes4) {
            sendStatusRequest(new SshFxpMkdir4(remoteFile, (SftpFileAttributes4)attributes));
            return;
        }
        // The message is strings[0] followed by the rejected attribute class.
        throw new IllegalArgumentException(new StringBuffer()
            .append(strings[0])
            .append(attributes.getClass())
            .toString());
    }

    @Override
    public SftpFileAttributes stat(String path) throws SftpException {
        // Asks the server for the fields chosen by getStatFlags; lstat and fstat send the same
        // set.
        return getStat(new SshFxpStat4(path, getStatFlags()));
    }

    /**
     * Returns a fresh flags object on each call, asking for create time, owner and group,
     * permissions and size. A subclass can override this to request a different set for all three
     * stat methods.
     */
    protected AttributePresenceFlags4 getStatFlags() {
        AttributePresenceFlags4 flags = new AttributePresenceFlags4();
        flags.setCreateTimePresent();
        flags.setOwnerGroupPresent();
        flags.setPermissionsPresent();
        flags.setSizePresent();
        return flags;
    }

    @Override
    public SftpFileAttributes lstat(String path) throws SftpException {
        return getStat(new SshFxpLstat4(path, getStatFlags()));
    }

    @Override
    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        // Identifies the file by an open handle instead of a path, using the same requested
        // fields.
        return getStat(new SshFxpFstat4(handle, getStatFlags()));
    }

    @Override
    public void setStat(String path, SftpFileAttributes attributes) throws SftpException {
        if (attributes instanceof SftpFileAttributes4) {
            // The request is sent through sendStatusRequest, the same path mkdir and setFstat use.
            sendStatusRequest(new SshFxpSetstat4(path, (SftpFileAttributes4)attributes));
            return;
        }
        throw new IllegalArgumentException(new StringBuffer()
                .append(strings[0])
                .append(attributes.getClass())
                .toString());
    }

    @Override
    public void setFstat(byte[] handle, SftpFileAttributes attributes) throws SftpException {
        if (attributes instanceof SftpFileAttributes4) {
            sendStatusRequest(new SshFxpFsetstat4(handle, (SftpFileAttributes4)attributes));
            return;
        }
        throw new IllegalArgumentException(new StringBuffer()
                .append(strings[0])
                .append(attributes.getClass())
                .toString());
    }

    @Override
    public byte[] open(String filename, JFileOpenFlags flags, Mask mask, SftpFileAttributes attributes)
        throws SftpException {
        if (attributes instanceof SftpFileAttributes4) {
            // Delegates to the inherited open that takes a packet; that call's returned handle
            // bytes come back unchanged.
            return open(new SshFxpOpen4(filename, flags, mask, (SftpFileAttributes4)attributes));
        }
        throw new IllegalArgumentException(new StringBuffer()
                .append(strings[0])
                .append(attributes.getClass())
                .toString());
    }

    private static final String[] strings;
    // XOR-decoded string constants
    static {
        // Builds three labels with the same five-key cycle. Slot 0 starts the messages for
        // rejected attribute types, slot 1 is the attributes check message and slot 2 is the
        // parent check message.
        String[] __tmp = new String[3];
        {
            char[] chars = "".toCharArray();
            for (int i = 0, n = chars.length; n > i; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 97;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 56;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[i] ^= key;
            }
            __tmp[0] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            for (int i = 0, n = chars.length; n > i; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 97;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 56;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[i] ^= key;
            }
            __tmp[1] = new String(chars).intern();
        }
        {
            char[] chars = "".toCharArray();
            for (int i = 0, n = chars.length; n > i; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 97;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 56;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[i] ^= key;
            }
            __tmp[2] = new String(chars).intern();
        }
        strings = __tmp;
    }

    /**
     * A static counter shared by every client instance in the JVM; only getFile(JFile, String)
     * advances it, and only while Flags.enabled is true.
     */
    public static int fileCount;
}
