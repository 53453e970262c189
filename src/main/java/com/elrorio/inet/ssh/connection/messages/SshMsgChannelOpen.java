/*
 * Holds one channel-open message and converts it to and from its wire form. readFrom reads the
 * fields from a stream that starts after the message number and ends where the message ends.
 * writeTo lets the superclass write first, then emits the same fields in the same order. The
 * trailing data belongs to the channel type and is kept as raw bytes.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_OPEN: a channel type, the sender's channel number, window and packet size,
 * and data of the channel type.
 */
public class SshMsgChannelOpen extends Message {

    /**
     * Message number given to the superclass; the reading side has already consumed it, so
     * readFrom does not read it.
     */
    public static final int TYPE = 90;

    private final String channelType;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    private final byte[] data;

    public static SshMsgChannelOpen readFrom(InputStream in) throws IOException {
        String channelType = SshString.readValue(in, "US-ASCII");
        long sender = SshUint32.readLongFrom(in);
        long window = SshUint32.readLongFrom(in);
        long packet = SshUint32.readLongFrom(in);
        // Everything after the packet size is channel-type data with no length prefix, so every
        // byte up to the end of the stream is taken; an empty remainder gives an empty array.
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            rest.write(b);
        }
        return new SshMsgChannelOpen(channelType, sender, window, packet, rest.toByteArray());
    }

    public SshMsgChannelOpen(String channelType, long senderChannel, long initialWindowSize, long maxPacketSize,
                             byte[] data) {
        super(TYPE);
        this.channelType = channelType;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        this.data = data;
    }

    public String getChannelType() {
        return channelType;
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

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(channelType, "US-ASCII", out);
        SshUint32.writeLongTo(senderChannel, out);
        SshUint32.writeLongTo(initialWindowSize, out);
        SshUint32.writeLongTo(maxPacketSize, out);
        // The data is written raw, without a length, which matches readFrom taking the rest of the
        // stream.
        out.write(data);
    }

    @Override
    public String toString() {
        return "CHANNEL_OPEN " + channelType + " " + senderChannel;
    }
}
