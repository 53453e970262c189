/*
 * Models the channel close message, type 97, whose body is only the recipient channel number.
 * readFrom reads that number first, so the stream must already be past the message type. writeTo
 * lets Message write its part before the number. Dispatch happens at two levels: the connection
 * dispatcher gets the channel number with the message, and the channel dispatcher gets the close
 * callback.
 */
package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/* SshMsgChannelClose */
public class SshMsgChannelClose extends Message implements ConnectionDispatchable,
    ChannelDispatchable
{
	public static final int TYPE = 97;
	/**
	 * Peer-side channel number, kept as a long so the full unsigned 32-bit range fits.
	 */
	private final long recipientChannel;
	private static final String[] strings;
	static {
		// Both table entries come from XORing each char with keys 92, 122, 9, 37, 59, chosen by
		// char index modulo 5; toString is the only user.
		String[] decoded = new String[2];
		String encoded = "";
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		for (int index = 0; length > index; index++) {
			char c = chars[index];
			char decodedChar;
			switch (index % 5) {
				case 0: {
					int key = 92;
					decodedChar = (char) (c ^ key);
					break;
				}
				case 1: {
					int key = 122;
					decodedChar = (char) (c ^ key);
					break;
				}
				case 2: {
					int key = 9;
					decodedChar = (char) (c ^ key);
					break;
				}
				case 3: {
					int key = 37;
					decodedChar = (char) (c ^ key);
					break;
				}
				default: {
					int key = 59;
					decodedChar = (char) (c ^ key);
					break;
				}
			}
			chars[index] = decodedChar;
		}
		decoded[0] = new String(chars).intern();
		encoded = "";
		chars = encoded.toCharArray();
		length = chars.length;
		for (int index = 0; length > index; index++) {
			char c = chars[index];
			char decodedChar;
			switch (index % 5) {
				case 0: {
					int key = 92;
					decodedChar = (char) (c ^ key);
					break;
				}
				case 1: {
					int key = 122;
					decodedChar = (char) (c ^ key);
					break;
				}
				case 2: {
					int key = 9;
					decodedChar = (char) (c ^ key);
					break;
				}
				case 3: {
					int key = 37;
					decodedChar = (char) (c ^ key);
					break;
				}
				default: {
					int key = 59;
					decodedChar = (char) (c ^ key);
					break;
				}
			}
			chars[index] = decodedChar;
		}
		decoded[1] = new String(chars).intern();
		strings = decoded;
	}
	
	public static SshMsgChannelClose readFrom(InputStream in)
	    throws IOException {
		Flags.checkNotNull(in);
		// Read as a long so a value such as 4294967295 stays positive rather than wrapping to -1.
		long recipientChannel = SshUint32.readLongFrom(in);
		return new SshMsgChannelClose(recipientChannel);
	}
	
	public SshMsgChannelClose(long recipientChannel) {
		super(TYPE);
		this.recipientChannel = recipientChannel;
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException {
		// The header from Message must come before the channel number, mirroring the order
		// readFrom consumes after the type.
		super.writeTo(out);
		SshUint32.writeLongTo(this.recipientChannel, out);
	}
	
	public long getRecipientChannel() {
		return this.recipientChannel;
	}
	
	@Override
	public void accept(ConnectionMessageDispatcher dispatcher) {
		Flags.checkNotNull(dispatcher);
		// Passes the channel number alongside the message so the dispatcher can find the target
		// channel.
		dispatcher.onSshMsgChannel(this.recipientChannel, this);
	}
	
	@Override
	public void accept(ChannelMessageDispatcher dispatcher) {
		Flags.checkNotNull(dispatcher);
		dispatcher.onSshMsgChannelClose(this);
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		// Output is strings[1], then strings[0] joined to the decimal channel number.
		buffer.append(strings[1]);
		buffer.append(strings[0] + this.recipientChannel);
		return buffer.toString();
	}
}
