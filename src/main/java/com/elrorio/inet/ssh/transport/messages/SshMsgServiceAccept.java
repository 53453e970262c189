/*
 * Models the SSH service-accept message (type 6), whose body is a single service-name string.
 * Parsing either decodes the raw string bytes with the ENCODING charset name or takes
 * reader.readString(). Writing mirrors each path: the OutputStream form encodes with ENCODING and
 * length-prefixes through SshString, while the SshWriter form delegates to writeString. The name
 * is final, so an instance does not change after construction.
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

public class SshMsgServiceAccept extends Message {

    public static final int TYPE = 6;

	private static final String MESSAGE_NAME     = "";

	private static final String ENCODING         = "";

	// Instance members
	private final String serviceName;

    public static SshMsgServiceAccept readFrom(InputStream inputStream) throws IOException {
        Flags.checkNotNull(inputStream);

        // Uses the same ENCODING as the OutputStream writeTo, so a name written and read back
        // through raw streams gives the same string.
        String serviceName = new String(SshString.readValue(inputStream), ENCODING);
        return new SshMsgServiceAccept(serviceName);
    }

    public static Message readFrom(SshReader reader) throws IOException {
        Flags.checkNotNull(reader);

        String serviceName = reader.readString();
        return new SshMsgServiceAccept(serviceName);
    }

	/**
	 * The name is passed to Flags.checkNotNull before it is stored, because the OutputStream
	 * writeTo calls serviceName.getBytes on it.
	 */
	public SshMsgServiceAccept(String serviceName) {
		super(TYPE);
        Flags.checkNotNull((Object) serviceName);

		this.serviceName = serviceName;
	}

	public String getServiceName() {
		return serviceName;
	}

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
        SshString.writeValue(serviceName.getBytes(ENCODING), outputStream);
    }

    @Override
    public void writeTo(SshWriter writer) throws IOException {
        super.writeTo(writer);
        writer.writeString(serviceName);
    }

    @Override
    public String toString() {
		return MESSAGE_NAME + serviceName;
	}
}
