/*
 * Callback interface with one method per channel message kind; in the messages shown,
 * accept(ChannelMessageDispatcher) calls the matching method, so a channel handles a message by
 * passing itself to accept instead of testing types.
 */
package com.elrorio.inet.ssh.connection.messages;

/**
 * Handles the messages of one channel.
 */
public interface ChannelMessageDispatcher {

    void onSshMsgChannelClose(SshMsgChannelClose message);

    void onSshMsgChannelData(SshMsgChannelData message);

    void onSshMsgChannelEof(SshMsgChannelEof message);

    void onSshMsgChannelExtendedData(SshMsgChannelExtendedData message);

    void onSshMsgChannelFailure(SshMsgChannelFailure message);

    void onSshMsgChannelSuccess(SshMsgChannelSuccess message);

    void onSshMsgChannelWindowAdjust(SshMsgChannelWindowAdjust message);

    void onSshMsgChannelRequest(SshMsgChannelRequest message);
}
