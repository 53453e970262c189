package com.elrorio.inet.ssh.connection.messages;

/**
 * A message for one channel, handed to the channel.
 */
public interface ChannelDispatchable {

    void accept(ChannelMessageDispatcher dispatcher);
}
