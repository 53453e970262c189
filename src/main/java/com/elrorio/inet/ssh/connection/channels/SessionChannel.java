/*
 * Opens a "session" channel and sends its pty-req and shell requests, each of which waits for the
 * server's answer.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A "session" channel (RFC 4254 section 6): a pseudo terminal and a shell.
 */
public class SessionChannel extends Channel {

    private static final String TYPE = "session";

    public static SessionChannel open(long windowSize, long packetSize, Connection connection)
            throws IOException, ConnectionException {
        // The local number, window and packet size come from this side, with no type-specific data
        // in the open. The remote number, initial window and packet limit come from the server's
        // confirmation.
        long id = connection.getNextChannelId();
        SshMsgChannelOpenConfirmation confirmation = connection.requestChannel(
                new SshMsgChannelOpen(TYPE, id, windowSize, packetSize, new byte[0]));
        return new SessionChannel(new Parameters(TYPE, id, windowSize, packetSize, confirmation.getSenderChannel(),
                confirmation.getInitialWindowSize(), confirmation.getMaxPacketSize()), connection);
    }

    protected SessionChannel(Parameters parameters, Connection connection) {
        super(parameters, connection);
    }

    /** pty-req: the terminal type, its size in characters and the encoded terminal modes. */
    public boolean requestPty(String terminal, int columns, int rows, byte[] modes) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        SshString.writeValue(terminal, "US-ASCII", data);
        SshUint32.writeIntTo(columns, data);
        SshUint32.writeIntTo(rows, data);
        // Pixel width and height are zero; the size is given in characters only.
        SshUint32.writeIntTo(0, data);
        SshUint32.writeIntTo(0, data);
        // The already-encoded modes go out as one SSH string.
        SshString.writeValue(modes, data);
        // Returns true when the server reports success, and false on refusal or if the channel
        // closed first.
        return sendRequest("pty-req", true, data.toByteArray());
    }

    public boolean requestShell() throws IOException {
        return sendRequest("shell", true, new byte[0]);
    }
}
