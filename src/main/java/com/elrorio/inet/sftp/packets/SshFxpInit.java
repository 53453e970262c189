/*
 * Builds the first packet a client sends, carrying the version it speaks. Its type is one
 * SftpPacket treats as having no id, so the body is the type byte followed by the uint32 version.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_FXP_INIT: the client's version; no request id.
 */
public class SshFxpInit extends SftpPacket {

    public static final int TYPE = 1;

    private final int version;

    public SshFxpInit(int version) {
        super(TYPE);
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshUint32.writeIntTo(version, out);
    }
}
