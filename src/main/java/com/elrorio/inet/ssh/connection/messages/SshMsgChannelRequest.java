/*
 * Holds one channel request and supports two-step routing: as ConnectionDispatchable it gives the
 * connection its recipient channel number, and as ChannelDispatchable it calls the channel's
 * onSshMsgChannelRequest. readFrom and writeTo handle the recipient channel, the US-ASCII request
 * type, the want-reply flag and the type-specific data, in that order.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_REQUEST: a request of a type with its data, answered when asked for.
 */
public class SshMsgChannelRequest extends Message implements ConnectionDispatchable, ChannelDispatchable {

    public static final int TYPE = 98;

    private final long recipientChannel;
    private final String requestType;
    private final boolean wantReply;
    private final byte[] data;

    public static SshMsgChannelRequest readFrom(InputStream in) throws IOException {
        long recipient = SshUint32.readLongFrom(in);
        String requestType = SshString.readValue(in, "US-ASCII");
        boolean wantReply = SshBoolean.readBooleanFrom(in);
        // The request-specific data has no length prefix, so all remaining bytes of the stream are
        // kept; a request without data gets an empty array.
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            rest.write(b);
        }
        return new SshMsgChannelRequest(recipient, requestType, wantReply, rest.toByteArray());
    }

    public SshMsgChannelRequest(long recipientChannel, String requestType, boolean wantReply, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.requestType = requestType;
        this.wantReply = wantReply;
        this.data = data;
    }

    public String getRequestType() {
        return requestType;
    }

    public boolean isWantReply() {
        return wantReply;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshString.writeValue(requestType, "US-ASCII", out);
        SshBoolean.writeBooleanTo(wantReply, out);
        // Raw data with no length, mirroring readFrom.
        out.write(data);
    }

    /**
     * Connection-level step: passes the recipient channel number together with the message itself,
     * so the receiver can pick the channel and then call the channel-level accept.
     */
    public void accept(ConnectionMessageDispatcher dispatcher) {
        dispatcher.onSshMsgChannel(recipientChannel, this);
    }

    /**
     * Channel-level step, for use once the channel is known.
     */
    public void accept(ChannelMessageDispatcher dispatcher) {
        dispatcher.onSshMsgChannelRequest(this);
    }

    @Override
    public String toString() {
        return "CHANNEL_REQUEST " + recipientChannel + " " + requestType;
    }
}
