package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.packets.SshFxpStatus;

/**
 * The server answered a request with an error status or an unexpected packet.
 */
public class RequestException extends SftpException {

    private final SftpPacket request;
    private final SftpPacket response;

    public RequestException(String message, SftpPacket request, SftpPacket response) {
        super(message);
        this.request = request;
        this.response = response;
    }

    public SftpPacket getRequest() {
        return request;
    }

    public SftpPacket getResponse() {
        return response;
    }

    /** The status code of the response, or -1 when it is no status. */
    public int getStatusCode() {
        return response instanceof SshFxpStatus ? ((SshFxpStatus) response).getCode() : -1;
    }
}
