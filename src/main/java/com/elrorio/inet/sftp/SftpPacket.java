package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An SFTP packet: its type byte, then (but for INIT and VERSION) the request id.
 */
public abstract class SftpPacket {

    /** INIT and VERSION carry no request id. */
    private static final int INIT = 1;
    private static final int VERSION = 2;

    private final int type;
    private long id;

    protected SftpPacket(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    boolean hasId() {
        return type != INIT && type != VERSION;
    }

    /** Writes the type and id; subclasses write their fields after calling this. */
    public void writeTo(OutputStream out, String charset) throws IOException {
        out.write(type);
        if (hasId()) {
            SshUint32.writeLongTo(id, out);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + id;
    }
}
