/*
 * Builds a directory creation request: the type byte, the id, the path in the session charset,
 * then the attribute block for the new directory.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_FXP_MKDIR: creates a directory with the given attributes.
 */
public class SshFxpMkdir extends SftpPacket {

    public static final int TYPE = 14;

    private final String path;
    private final SftpFileAttributes attrs;

    public SshFxpMkdir(String path, SftpFileAttributes attrs) {
        super(TYPE);
        this.path = path;
        // A null becomes empty attributes, so writeTo always has a block to write: just a zero
        // flag word.
        this.attrs = attrs != null ? attrs : new SftpFileAttributes();
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
        attrs.writeTo(out, charset);
    }

    @Override
    public String toString() {
        return super.toString() + " " + path;
    }
}
