/*
 * Holds a message of any type number together with its undecoded body bytes, so it can be
 * dispatched through accept and sent again unchanged.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.OutputStream;

public class SshMsgUnknown extends Message implements TransportDispatchable {

	private static final String MESSAGE_NAME = "";

	// Instance members
	private final byte[] data;

	public SshMsgUnknown(int type, byte[] data) {
		super(type);
        Flags.checkNotNull(data);

		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        // The body is written raw with no length prefix, unlike the string fields of the other
        // messages, so data must already be the complete encoded body.
        outputStream.write(data);
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.write(data);
    }

    public boolean accept(TransportMessageDispatcher dispatcher) {
        return dispatcher.onSshMsgUnknown(this);
    }

	@Override
	public String toString() {
		return MESSAGE_NAME + type;
	}

}
