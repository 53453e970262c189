/*
 * Builds a request for the attributes of a path as it is on the server, so a link reports itself.
 * The body is the type byte, the request id and the path as a length-prefixed string in the
 * session charset.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_FXP_LSTAT: the attributes of a path, symbolic links not followed.
 */
public class SshFxpLstat extends SftpPacket {

    public static final int TYPE = 7;

    private final String path;

    public SshFxpLstat(String path) {
        super(TYPE);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
    }

    @Override
    public String toString() {
        return super.toString() + " " + path;
    }
}
