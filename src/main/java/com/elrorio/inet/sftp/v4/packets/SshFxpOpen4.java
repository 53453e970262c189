/*
 * Builds an open request from the path, the open flags, a JAcl mask and version 4 attributes, all
 * handed unchanged to the base open packet.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JAcl.Mask;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.packets.SshFxpOpen;

/**
 * SSH_FXP_OPEN with version 4 attributes.
 */
public class SshFxpOpen4 extends SshFxpOpen {

    public SshFxpOpen4(String path, JFileOpenFlags flags, Mask mask, SftpFileAttributes4 attrs) {
        super(path, flags, mask, attrs);
    }
}
