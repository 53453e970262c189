/*
 * A server implements these handlers, one per request type. A request packet's accept method,
 * declared by Dispatchable, calls the handler for its type, and each handler returns a packet or
 * throws IOException.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * The server side of the requests: each method answers one request type.
 */
public interface PacketDispatcher {

    SftpPacket onSshFxpClose(SshFxpClose packet) throws IOException;

    SftpPacket onSshFxpFsetstat(SshFxpFsetstat packet) throws IOException;

    SftpPacket onSshFxpFstat(SshFxpFstat packet) throws IOException;

    SftpPacket onSshFxpRead(SshFxpRead packet) throws IOException;

    SftpPacket onSshFxpReaddir(SshFxpReaddir packet) throws IOException;

    SftpPacket onSshFxpRealpath(SshFxpRealpath packet) throws IOException;

    SftpPacket onSshFxpRemove(SshFxpRemove packet) throws IOException;

    SftpPacket onSshFxpRmdir(SshFxpRmdir packet) throws IOException;

    SftpPacket onSshFxpSetstat(SshFxpSetstat packet) throws IOException;

    SftpPacket onSshFxpStat(SshFxpStat packet) throws IOException;
}
