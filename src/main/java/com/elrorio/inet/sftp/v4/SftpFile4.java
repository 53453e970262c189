/*
 * Represents a remote file reached through the version 4 client. The constructors take a path, or
 * a parent and a name, with optional version 4 attributes, and pass them to the shared base.
 * Overriding newAttributes makes the base get SftpFileAttributes4 objects wherever it calls that
 * method.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes4;

/**
 * A remote file reached through an SFTP version 4 client.
 */
public class SftpFile4 extends SftpFile {

    public SftpFile4(String path, SftpClient4 client) {
        super(path, client);
    }

    public SftpFile4(SftpFile4 parent, String name, SftpClient4 client) {
        super(parent, name, client);
    }

    public SftpFile4(SftpFile4 parent, String name, SftpFileAttributes4 attrs, SftpClient4 client) {
        super(parent, name, attrs, client);
    }

    @Override
    protected SftpFileAttributes newAttributes() {
        return new SftpFileAttributes4();
    }
}
