/*
 * Models the SSH new-keys message (type 21), which has no body: both readFrom factories only check
 * their argument and consume nothing. Since writeTo is not overridden, only what Message writes is
 * emitted.
 */
package com.elrorio.inet.ssh.transport.messages;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Flags;

import java.io.InputStream;

public class SshMsgNewKeys extends Message {

    public static final int TYPE = 21;

	private static final String MESSAGE_NAME     = "";

    public static SshMsgNewKeys readFrom(InputStream inputStream) {
        Flags.checkNotNull(inputStream);
        return new SshMsgNewKeys();
    }

    public static Message readFrom(SshReader reader) {
        Flags.checkNotNull(reader);
        return new SshMsgNewKeys();
    }

	public SshMsgNewKeys() {
		super(TYPE);
	}

    @Override
    public String toString() {
		return MESSAGE_NAME;
	}
}
