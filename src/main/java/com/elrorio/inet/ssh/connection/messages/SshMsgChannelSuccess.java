/*
 * Holds a channel success, which carries only the recipient channel number as one uint32. Its two
 * accept methods let the connection route it by that number and then call the channel's
 * onSshMsgChannelSuccess.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_SUCCESS: a channel request was granted.
 */
public class SshMsgChannelSuccess extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 99;

    private final long recipientChannel;

    public static SshMsgChannelSuccess readFrom(InputStream in) throws IOException {
        return new SshMsgChannelSuccess(SshUint32.readLongFrom(in));
    }

    public SshMsgChannelSuccess(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
    }

    /**
     * No getter exists for the recipient channel; this accept is how the number reaches the
     * connection dispatcher.
     */
    public void accept(ConnectionMessageDispatcher dispatcher) {
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
        dispatcher.onSshMsgChannelSuccess(this);
    }

    @Override
    public String toString() {
        return "CHANNEL_SUCCESS " + recipientChannel;
    }
}
