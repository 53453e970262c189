/*
 * Holds a window adjustment as two uint32 fields, the recipient channel and the number of bytes to
 * add. It uses the same two-step dispatch as the other channel messages: first by channel number
 * to the connection, then to the channel's onSshMsgChannelWindowAdjust.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_WINDOW_ADJUST: the peer may send that many more bytes.
 */
public class SshMsgChannelWindowAdjust extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 93;

    private final long recipientChannel;
    private final long bytesToAdd;

    public static SshMsgChannelWindowAdjust readFrom(InputStream in) throws IOException {
        // Arguments are evaluated left to right, so the first uint32 read is the recipient channel
        // and the second is the byte count.
        return new SshMsgChannelWindowAdjust(SshUint32.readLongFrom(in), SshUint32.readLongFrom(in));
    }

    public SshMsgChannelWindowAdjust(long recipientChannel, long bytesToAdd) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }

    /**
     * Kept as a long so the full uint32 range stays non-negative.
     */
    public long getBytesToAdd() {
        return bytesToAdd;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(bytesToAdd, out);
    }

    public void accept(ConnectionMessageDispatcher dispatcher) {
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    public void accept(ChannelMessageDispatcher dispatcher) {
        dispatcher.onSshMsgChannelWindowAdjust(this);
    }

    @Override
    public String toString() {
        return "CHANNEL_WINDOW_ADJUST " + recipientChannel + " " + bytesToAdd;
    }
}
