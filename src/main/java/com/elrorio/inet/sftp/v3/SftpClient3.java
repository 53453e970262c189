package com.elrorio.inet.sftp.v3;

import com.elrorio.inet.sftp.RequestException;
import com.elrorio.inet.sftp.SftpClient;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.v3.packets.SshFxpReadlink;
import com.elrorio.inet.sftp.v3.packets.SshFxpRename;
import com.elrorio.inet.sftp.v3.packets.SshFxpStatus3;
import com.elrorio.inet.sftp.v3.packets.SshFxpSymlink;
import com.elrorio.inet.util.connection.Connection;

import java.io.IOException;

/**
 * The SFTP version 3 client: status replies with messages, symbolic links and rename.
 */
public class SftpClient3 extends SftpClient {

    public static final int VERSION = 3;

    public SftpClient3(Connection connection, SftpConfiguration configuration) throws IOException {
        this(VERSION, connection, configuration);
        setupReader();
        initProtocol();
    }

    /** For subclasses, which set up the reader and the protocol themselves. */
    protected SftpClient3(int version, Connection connection, SftpConfiguration configuration) throws IOException {
        super(version, connection, configuration);
    }

    @Override
    protected void setupReader() {
        super.setupReader();
        registerPacket(SshFxpStatus3.TYPE, SshFxpStatus3.class);
    }

    /** The target of the symbolic link. */
    public String readlink(String path) throws SftpException {
        SshFxpReadlink request = new SshFxpReadlink(path);
        SftpPacket response = sendRequest(request);
        assertNoError(request, response);
        if (!(response instanceof SshFxpName) || ((SshFxpName) response).getNames().length == 0) {
            throw new RequestException(response.toString(), request, response);
        }
        SftpName name = ((SshFxpName) response).getNames()[0];
        return name.getFileName(getCharset());
    }

    /** Sends the paths in the order of the protocol draft: the link, then its target. */
    public void symlink(String linkPath, String targetPath) throws SftpException {
        sendStatusRequest(new SshFxpSymlink(linkPath, targetPath));
    }

    public void rename(String oldPath, String newPath) throws SftpException {
        sendStatusRequest(new SshFxpRename(oldPath, newPath));
    }
}
