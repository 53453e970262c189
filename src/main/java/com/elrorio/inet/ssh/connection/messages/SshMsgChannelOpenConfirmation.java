/*
 * Holds the answer to a channel open as four uint32 fields: recipient channel, sender channel,
 * initial window and maximum packet size. readFrom reads them and writeTo writes them in that
 * order after the message number.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_OPEN_CONFIRMATION: the peer's channel number, window and packet size.
 */
public class SshMsgChannelOpenConfirmation extends Message {

    public static final int TYPE = 91;

    private final long recipientChannel;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;

    public static SshMsgChannelOpenConfirmation readFrom(InputStream in) throws IOException {
        // Java evaluates arguments left to right, so the four reads take the fields in wire order
        // and match the constructor's parameter order; reordering the parameters would silently
        // swap the values.
        return new SshMsgChannelOpenConfirmation(SshUint32.readLongFrom(in), SshUint32.readLongFrom(in),
                SshUint32.readLongFrom(in), SshUint32.readLongFrom(in));
    }

    public SshMsgChannelOpenConfirmation(long recipientChannel, long senderChannel, long initialWindowSize,
                                         long maxPacketSize) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Same order as readFrom; the fields are held as longs so uint32 values above 2147483647
        // are not negative.
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(senderChannel, out);
        SshUint32.writeLongTo(initialWindowSize, out);
        SshUint32.writeLongTo(maxPacketSize, out);
    }

    @Override
    public String toString() {
        return "CHANNEL_OPEN_CONFIRMATION " + recipientChannel + " " + senderChannel;
    }
}
