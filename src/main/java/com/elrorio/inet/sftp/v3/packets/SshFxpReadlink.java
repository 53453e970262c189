/*
 * Models an SFTP readlink request that carries one path. readFrom reads the request id and then
 * the path from a stream. writeTo writes the SftpPacket part first and then the path. accept
 * passes the packet to a version-3 dispatcher, which returns the reply packet.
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

public class SshFxpReadlink extends SftpPacket implements Dispatchable {

    /**
     * Packet type code handed to the SftpPacket constructor.
     */
    public static final int TYPE = 19;

    private final String path;

    /**
     * The id is read before the packet exists, so it is attached afterwards with setId; the path
     * string is decoded with the given encoding.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long requestId = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpReadlink(SshString.readValue(in, encoding));
        packet.setId(requestId);

        return packet;
    }

    public SshFxpReadlink(String path) {
        super(TYPE);
        Flags.check(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String encoding) throws IOException {
        // Whatever SftpPacket writes goes before the path, and the path is written with the same
        // encoding parameter that readFrom decodes with.
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
    }

    public SftpPacket accept(PacketDispatcher dispatcher) throws IOException {
        Flags.check(dispatcher);
        // The cast requires a PacketDispatcher3; any other dispatcher implementation makes this
        // throw ClassCastException.
        return ((PacketDispatcher3)dispatcher).onSshFxpReadlink(this);
    }

    @Override
    public String toString() {
        // Joins the label built in the static block directly to the path, with nothing in between.
        return strings + path;
    }

    private static final String strings;
    // XOR-decoded string constant
    static {
        // Each character is XORed with a key picked by its index modulo 5, so the five keys repeat
        // every five characters; the result is interned once at class load.
        char[] chars = "".toCharArray();
        for (int i = 0, n = chars.length; n > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] ^= key;
        }
        strings = new String(chars).intern();
    }
}
