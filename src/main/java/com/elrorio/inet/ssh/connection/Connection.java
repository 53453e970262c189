package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.transport.Message;

import java.io.IOException;

/**
 * The SSH connection layer (RFC 4254) as its channels use it.
 */
public interface Connection {

    long getNextChannelId();

    /** Opens a channel; returns the peer's confirmation, or throws its refusal. */
    SshMsgChannelOpenConfirmation requestChannel(SshMsgChannelOpen request) throws IOException, ConnectionException;

    /** Routes the messages for the channel's local number to it. */
    void registerChannel(Channel channel);

    void unregisterChannel(Channel channel);

    void sendMessage(Message message) throws IOException;
}
