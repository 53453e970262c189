/*
 * Models the SSH ignore message (type 2), whose body is one length-prefixed byte string. The two
 * readFrom factories parse that body from a raw stream or an SshReader. The two writeTo methods
 * emit the Message header via super and then the string, and accept hands the message to a
 * TransportMessageDispatcher.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgIgnore extends Message implements TransportDispatchable {
    public static final int TYPE             = 2;
	private static final String MESSAGE_NAME = "";

	// Instance members
	private final byte[] data;

    /**
     * Any exception while reading, including an IOException, is caught and yields a message with
     * an empty array, so a truncated body never reaches the caller as an error. The SshReader
     * variant below lets IOException escape instead.
     */
    public static SshMsgIgnore readFrom(InputStream inputStream) {
        try {
            byte[] data = SshString.readValue(inputStream);
            return new SshMsgIgnore(data);
        } catch (Exception ignored) {
            return new SshMsgIgnore(new byte[0]);
        }
    }

    public static Message readFrom(SshReader reader) throws IOException {
        Flags.checkNotNull(reader);

        byte[] data = reader.readStringAsByteArray();
        return new SshMsgIgnore(data);
    }

	public SshMsgIgnore(byte[] data) {
		super(TYPE);
        Flags.checkNotNull(data);

		this.data = data;
	}

	/**
	 * Returns the stored array itself, so a caller that changes it also changes what writeTo later
	 * sends.
	 */
	public byte[] getData() {
		return data;
	}

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        SshString.writeValue(data, outputStream);
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(data);
    }

    public boolean accept(TransportMessageDispatcher dispatcher) {
        return dispatcher.onSshMsgIgnore(this);
    }

    @Override
    public String toString() {
		return MESSAGE_NAME;
	}
}
