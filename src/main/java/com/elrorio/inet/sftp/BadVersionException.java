/*
 * Reports a mismatch of SFTP versions, carrying both numbers in the message and through getters;
 * client 3 against server 4 gives "client version 3, server version 4".
 */
package com.elrorio.inet.sftp;

/**
 * The server speaks another SFTP version than the client.
 */
public class BadVersionException extends SftpException {

    private final int clientVersion;
    private final int serverVersion;

    public BadVersionException(int clientVersion, int serverVersion) {
        super("client version " + clientVersion + ", server version " + serverVersion);
        this.clientVersion = clientVersion;
        this.serverVersion = serverVersion;
    }

    public int getClientVersion() {
        return clientVersion;
    }

    public int getServerVersion() {
        return serverVersion;
    }
}
