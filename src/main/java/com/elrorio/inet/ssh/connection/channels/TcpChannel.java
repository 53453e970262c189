/*
 * Represents an SSH channel that carries a TCP stream, made either by asking the peer to open one
 * (createDirect) or from an open message the peer sent (createForwarded). Both paths end in the
 * protected constructor, which hands the channel Parameters to Channel and keeps the target and
 * originator host/port pairs. createDirect goes through openChannel. openChannel takes a local
 * channel id, encodes both endpoints with getOpenChannelData, and fills Parameters from the
 * confirmation that connection.requestChannel returns. createForwarded sends nothing and reads the
 * same endpoint layout back out of the incoming message's data.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Flags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/* TcpChannel */
public class TcpChannel extends Channel {
	
	/**
	 * Host and port the channel's stream is for; written first in the open-message data and read
	 * first in createForwarded.
	 */
	private final ConnectionParameters connectionParameters;
	/**
	 * Host and port the stream comes from; written and read as the second endpoint, after the
	 * target pair.
	 */
	private final ConnectionParameters originatorParameters;
	/**
	 * Table filled once by the static block. Index 0 is used as the charset name for host bytes in
	 * both directions, index 1 as the type for forwarded channels and index 2 as the type for
	 * direct ones.
	 */
	private static final String[] strings;
	static {
		// Each of the three entries is built the same way. Every char of its source text is XORed
		// with one of five keys chosen by index modulo 5, and the result is interned. So chars 0
		// and 5 use 11, char 1 uses 126, char 2 uses 67, char 3 uses 88, and chars 4 and 9 use 20.
		String[] decoded = new String[3];
		String encoded = "";
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		for (int index = 0; length > index; index++) {
			char c = chars[index];
			char decodedChar;
			switch (index % 5) {
			case 0: {
				int key = 11;
				decodedChar = (char) (c ^ key);
				break;
			}
			case 1: {
				int key = 126;
				decodedChar = (char) (c ^ key);
				break;
			}
			case 2: {
				int key = 67;
				decodedChar = (char) (c ^ key);
				break;
			}
			case 3: {
				int key = 88;
				decodedChar = (char) (c ^ key);
				break;
			}
			default: {
				int key = 20;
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
				int key = 11;
				decodedChar = (char) (c ^ key);
				break;
			}
			case 1: {
				int key = 126;
				decodedChar = (char) (c ^ key);
				break;
			}
			case 2: {
				int key = 67;
				decodedChar = (char) (c ^ key);
				break;
			}
			case 3: {
				int key = 88;
				decodedChar = (char) (c ^ key);
				break;
			}
			default: {
				int key = 20;
				decodedChar = (char) (c ^ key);
				break;
			}
			}
			chars[index] = decodedChar;
		}
		decoded[1] = new String(chars).intern();
		encoded = "";
		chars = encoded.toCharArray();
		length = chars.length;
		for (int index = 0; length > index; index++) {
			char c = chars[index];
			char decodedChar;
			switch (index % 5) {
			case 0: {
				int key = 11;
				decodedChar = (char) (c ^ key);
				break;
			}
			case 1: {
				int key = 126;
				decodedChar = (char) (c ^ key);
				break;
			}
			case 2: {
				int key = 67;
				decodedChar = (char) (c ^ key);
				break;
			}
			case 3: {
				int key = 88;
				decodedChar = (char) (c ^ key);
				break;
			}
			default: {
				int key = 20;
				decodedChar = (char) (c ^ key);
				break;
			}
			}
			chars[index] = decodedChar;
		}
		decoded[2] = new String(chars).intern();
		strings = decoded;
	}
	
	/**
	 * Opens a channel on the peer for the given endpoints and returns only once a confirmation has
	 * come back. The three null checks run before openChannel, so bad arguments fail before the
	 * connection is used. An IOException or ConnectionException from the open propagates, and then
	 * no TcpChannel is built.
	 */
	public static TcpChannel createDirect
	    (long initialWindowSize, long maxPacketSize,
	     ConnectionParameters connectionParameters,
	     ConnectionParameters originatorParameters, Connection connection)
	    throws IOException, ConnectionException {
		Flags.checkNotNull(connectionParameters);
		Flags.checkNotNull(originatorParameters);
		Flags.checkNotNull(connection);
		// strings[2] is the channel type that goes into the outgoing open message and into the
		// resulting Parameters.
		Parameters channelParameters
		    = openChannel(strings[2], initialWindowSize, maxPacketSize,
				  connectionParameters, originatorParameters,
				  connection);
		return new TcpChannel(channelParameters, connectionParameters,
				      originatorParameters, connection);
	}
	
	/**
	 * Builds a channel from a peer's open message without sending a reply here. The local id comes
	 * from the connection, and window and packet size are this side's arguments. The remote id,
	 * window and packet size are copied from the message.
	 */
	public static TcpChannel createForwarded
	    (long initialWindowSize, long maxPacketSize,
	     SshMsgChannelOpen message, Connection connection)
	    throws IOException {
		int i = Channel.counter;
		Flags.checkNotNull(message);
		Flags.checkNotNull(connection);
		long clientChannelId = connection.getNextChannelId();
		Parameters channelParameters
		    = new Parameters(strings[1], clientChannelId,
				     initialWindowSize, maxPacketSize,
				     message.getSenderChannel(),
				     message.getInitialWindowSize(),
				     message.getMaxPacketSize());
		// The message data must hold a length-prefixed host and a uint32 port for the target, then
		// the same pair for the originator. This is the order getOpenChannelData writes.
		ByteArrayInputStream in
		    = new ByteArrayInputStream(message.getData());
		// Host bytes become text with strings[0] as the charset name, the same name
		// getOpenChannelData encodes with, so hosts round-trip between the two.
		ConnectionParameters connectionParameters
		    = (new ConnectionParameters
		       (new String(SshString.readValue(in), strings[0]),
			SshUint32.readIntFrom(in)));
		ConnectionParameters originatorParameters
		    = (new ConnectionParameters
		       (new String(SshString.readValue(in), strings[0]),
			SshUint32.readIntFrom(in)));
		TcpChannel tcpChannel
		    = new TcpChannel(channelParameters, connectionParameters,
				     originatorParameters, connection);
		if (Flags.active)
		    Channel.counter = ++i;
		return tcpChannel;
	}
	
	/**
	 * Shared open step. It takes the next local channel id, sends an open request of the given
	 * type carrying the encoded endpoints, and builds Parameters. These merge the local id, window
	 * and packet size with the sender channel, window and packet size from the peer's
	 * confirmation.
	 */
	protected static Parameters openChannel
	    (String type, long initialWindowSize, long maxPacketSize,
	     ConnectionParameters connectionParameters,
	     ConnectionParameters originatorParameters, Connection connection)
	    throws IOException, ConnectionException {
		long clientChannelId = connection.getNextChannelId();
		byte[] messageData
		    = getOpenChannelData(connectionParameters,
					 originatorParameters);
		// If requestChannel throws, no Parameters are built, though the channel id has already
		// been taken from the connection.
		SshMsgChannelOpenConfirmation confirmationMessage
		    = connection.requestChannel
			  (new SshMsgChannelOpen(type, clientChannelId,
						 initialWindowSize,
						 maxPacketSize, messageData));
		return new Parameters(type, clientChannelId, initialWindowSize,
				      maxPacketSize,
				      confirmationMessage.getSenderChannel(),
				      confirmationMessage
					  .getInitialWindowSize(),
				      confirmationMessage.getMaxPacketSize());
	}
	
	/**
	 * Writes target host, target port, originator host and originator port in that order. For
	 * example, a 9-byte host with port 22 takes a 4-byte length, the 9 host bytes and a 4-byte
	 * port: 17 bytes for the first endpoint.
	 */
	protected static byte[] getOpenChannelData
	    (ConnectionParameters connectionParameters,
	     ConnectionParameters originatorParameters)
	    throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SshString.writeValue
		    (connectionParameters.getHost().getBytes(strings[0]), out);
		SshUint32.writeIntTo(connectionParameters.getPort(), out);
		SshString.writeValue
		    (originatorParameters.getHost().getBytes(strings[0]), out);
		SshUint32.writeIntTo(originatorParameters.getPort(), out);
		return out.toByteArray();
	}
	
	/**
	 * Stores the endpoints as given. Only createDirect null-checks them; createForwarded always
	 * builds them from the message itself.
	 */
	protected TcpChannel(Parameters channelParameters,
			     ConnectionParameters connectionParameters,
			     ConnectionParameters originatorParameters,
			     Connection connection) {
		super(channelParameters, connection);
		this.connectionParameters = connectionParameters;
		this.originatorParameters = originatorParameters;
	}
	
	/**
	 * The four getters read straight from the stored endpoint pairs and never consult the channel
	 * Parameters.
	 */
	public String getConnectionHost() {
		return this.connectionParameters.getHost();
	}
	
	public int getConnectionPort() {
		return this.connectionParameters.getPort();
	}
	
	public String getOriginatorHost() {
		return this.originatorParameters.getHost();
	}
	
	public int getOriginatorPort() {
		return this.originatorParameters.getPort();
	}
}
