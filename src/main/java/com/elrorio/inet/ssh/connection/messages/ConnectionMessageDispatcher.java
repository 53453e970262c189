package com.elrorio.inet.ssh.connection.messages;

/**
 * Routes the channel messages of a connection to their channels.
 */
public interface ConnectionMessageDispatcher {

    void onSshMsgChannel(long recipientChannel, ChannelDispatchable message);
}
