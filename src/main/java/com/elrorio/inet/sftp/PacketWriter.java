/*
 * Frames each outgoing SFTP packet as a uint32 body length followed by the body. Before writing,
 * it stamps every packet that carries an id with the next number from a counter shared by all
 * callers.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes packets, each as a uint32 length and its bytes; numbers the requests.
 */
public class PacketWriter {

    private final OutputStream out;
    private long nextId;

    public PacketWriter(OutputStream out) {
        this.out = out;
    }

    public synchronized void writePacket(SftpPacket packet, String charset) throws IOException {
        if (packet.hasId()) {
            packet.setId(nextId);
            // The id is an unsigned 32-bit value, so the counter wraps: after 0xFFFFFFFF the next
            // id is 0.
            nextId = (nextId + 1) & 0xFFFFFFFFL;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        packet.writeTo(body, charset);
        SshUint32.writeIntTo(body.size(), out);
        body.writeTo(out);
        out.flush();
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
