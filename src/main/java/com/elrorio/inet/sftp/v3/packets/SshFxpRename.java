/*
 * Builds the SFTP rename request: packet type 18 plus the old and new paths. Each path is written
 * as an SSH string in the charset the caller passes to writeTo, after whatever the base packet
 * writes.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_FXP_RENAME: gives a file a new path.
 */
public class SshFxpRename extends SftpPacket {

    public static final int TYPE = 18;

    private final String oldPath;
    private final String newPath;

    public SshFxpRename(String oldPath, String newPath) {
        super(TYPE);
        this.oldPath = oldPath;
        this.newPath = newPath;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        // The old path must go first and the new one second; swapping these two calls would ask
        // the server to rename in the opposite direction.
        SshString.writeValue(oldPath, charset, out);
        SshString.writeValue(newPath, charset, out);
    }

    @Override
    public String toString() {
        return super.toString() + " " + oldPath + " " + newPath;
    }
}
