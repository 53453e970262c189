/*
 * Holds a refusal of a channel open: the channel number, a numeric reason code and a UTF-8
 * description. readFrom reads those three fields after the message number, and writeTo writes them
 * followed by an empty string in the language-tag position.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_CHANNEL_OPEN_FAILURE: the reason code and description of a refused channel.
 */
public class SshMsgChannelOpenFailure extends Message {

    public static final int TYPE = 92;

    private final long recipientChannel;
    private final long reasonCode;
    private final String description;

    public static SshMsgChannelOpenFailure readFrom(InputStream in) throws IOException {
        long recipient = SshUint32.readLongFrom(in);
        long reason = SshUint32.readLongFrom(in);
        // The description is decoded as UTF-8, unlike the US-ASCII type strings of the other
        // messages; readFrom stops here and leaves any language tag unread.
        String description = SshString.readValue(in, "UTF-8");
        return new SshMsgChannelOpenFailure(recipient, reason, description);
    }

    public SshMsgChannelOpenFailure(long recipientChannel, long reasonCode, String description) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        this.description = description;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getReasonCode() {
        return reasonCode;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(reasonCode, out);
        SshString.writeValue(description, "UTF-8", out);
        // Empty language tag, written as a zero-length string so the field after the description
        // is still present on the wire.
        SshString.writeValue(new byte[0], out);
    }

    @Override
    public String toString() {
        return "CHANNEL_OPEN_FAILURE " + recipientChannel + " " + reasonCode + " " + description;
    }
}
