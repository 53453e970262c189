/*
 * Models an SFTP symlink request that carries a link path and a target path. readFrom reads the
 * request id, then the two strings in the order link path, target path. writeTo writes the
 * SftpPacket part and then the strings in that same order, so the two methods must stay in step.
 * accept routes the packet to a version-3 dispatcher. toString joins both paths with three labels
 * that the static initializer builds once when the class loads.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSymlink extends SftpPacket implements Dispatchable {

    public static final int TYPE = 20;

    private final String linkPath;
    private final String targetPath;

    /**
     * Java evaluates constructor arguments left to right, so the first string read becomes
     * linkPath and the second becomes targetPath.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long requestId = SshUint32.readLongFrom(in);
        SftpPacket packet =
            new SshFxpSymlink(SshString.readValue(in, encoding), SshString.readValue(in, encoding));
        packet.setId(requestId);

        return packet;
    }

    /**
     * Both paths are passed to Flags.check before being stored in final fields, so a constructed
     * packet never changes its paths.
     */
    public SshFxpSymlink(String linkPath, String targetPath) {
        super(TYPE);
        Flags.check(linkPath);
        Flags.check(targetPath);

        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        // Swapping these two writes would make a reader using readFrom see the link and target
        // paths exchanged.
        SshString.writeValue(linkPath, encoding, out);
        SshString.writeValue(targetPath, encoding, out);
    }

    /**
     * The cast requires a PacketDispatcher3; any other dispatcher implementation makes this throw
     * ClassCastException.
     */
    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Flags.check(dispatcher);
        return ((PacketDispatcher3)dispatcher).onSshFxpSymlink(this);
    }

    @Override
    public String toString() {
        int count = SshFxpStatus3.stringCount;
        // Label order is strings[2], strings[0], link path, strings[1], target path; strings[1]
        // separates the two paths.
        String result = new StringBuffer()
                .append(strings[2])
                .append(strings[0])
                .append(linkPath)
                .append(strings[1])
                .append(targetPath)
                .toString();
        // Only when Flags.enabled is true does a call add one to the static
        // SshFxpStatus3.stringCount, starting from the value copied into count before the string
        // was built.
        if (Flags.enabled) {
            count++;
            SshFxpStatus3.stringCount = count;
        }
        return result;
    }

    private static final String[] strings;
    // XOR-decoded string constants
    static {
        // Each of the three blocks runs the same five-key XOR cycle over its own character array
        // and fills one slot. The finished array is assigned to strings only after all three slots
        // are set.
        String[] __tmp = new String[3];
        {
            char[] chars = "".toCharArray();
            for (int i = 0, n = chars.length; n > i; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 11;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 49;
                        break;
                    case 3:
                        key = 64;
                        break;
                    default:
                        key = 75;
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
                        key = 11;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 49;
                        break;
                    case 3:
                        key = 64;
                        break;
                    default:
                        key = 75;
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
                        key = 11;
                        break;
                    case 1:
                        key = 111;
                        break;
                    case 2:
                        key = 49;
                        break;
                    case 3:
                        key = 64;
                        break;
                    default:
                        key = 75;
                        break;
                }
                chars[i] ^= key;
            }
            __tmp[2] = new String(chars).intern();
        }
        strings = __tmp;
    }
}
