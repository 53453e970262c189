/*
 * Models the SSH unimplemented message (type 3), whose body is one uint32 held in messageNo. Both
 * factories read that value as a long, and both writeTo methods write it back after the Message
 * header, so it round-trips unchanged through either path.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgUnimplemented extends Message {

    public static final int TYPE = 3;

	private static final String MESSAGE_NAME = "";

	/**
	 * Held as a long so the full unsigned 32-bit range fits: the wire bytes FF FF FF FF read as
	 * 4294967295 rather than the -1 an int would give.
	 */
	private final long messageNo;

    public static SshMsgUnimplemented readFrom(InputStream inputStream) throws IOException {
        Flags.checkNotNull(inputStream);

        long messageNo = SshUint32.readLongFrom(inputStream);
        return new SshMsgUnimplemented(messageNo);
    }

    public static Message readFrom(SshReader reader) throws IOException {
        Flags.checkNotNull(reader);

        long messageNo = reader.readUint32();
        return new SshMsgUnimplemented(messageNo);
    }

	public SshMsgUnimplemented(long messageNo) {
		super(TYPE);
		this.messageNo = messageNo;
	}

	public long getMessageNo() {
		return messageNo;
	}

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        SshUint32.writeLongTo(messageNo, outputStream);
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeUint32(messageNo);
    }

    @Override
    public String toString() {
		return MESSAGE_NAME + messageNo;
	}
}
