/*
 * Holds the user-authentication failure message, type 51, carrying a list of names and a
 * partial-success flag. readFrom parses the name list and then the boolean, and writeTo writes the
 * same two fields in the same order after the header from Message.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshBoolean;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthFailure extends Message {

	public static final int TYPE = 51;

    public static SshMsgUserauthFailure readFrom(InputStream iStream) throws IOException {
		Flags.checkNotNull(iStream);

		// The field order is name list first, then boolean, and reading them the other way round
		// would misread the body.
		String[] authenticationList = SshNameList.readNamesFrom(iStream);
		boolean partialSuccess = SshBoolean.readBooleanFrom(iStream);
		
		return new SshMsgUserauthFailure(authenticationList, partialSuccess);
    }

    private final String[] authenticationList;
	private final boolean partialSuccess;

    public SshMsgUserauthFailure(String[] authenticationList, boolean partialSuccess) {
		super(TYPE);

		// Only the array reference is checked, not its elements, and the array itself is stored,
		// so later changes by the caller show through getAuthenticationList.
		Flags.checkNotNull(authenticationList);

		this.authenticationList = authenticationList;
		this.partialSuccess     = partialSuccess;
    }

	public String[] getAuthenticationList() {
		return authenticationList;
	}

	public boolean partialSuccess() {
		return partialSuccess;
	}
	
	@Override
	public void writeTo(OutputStream oStream) throws IOException {
		super.writeTo(oStream);

		SshNameList.writeNamesTo(authenticationList, oStream);
		SshBoolean.writeBooleanTo(partialSuccess, oStream);
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(strings[2]);
		// The list's text form comes from the toString of SshNameList.
		buf.append(strings[1]).append(new SshNameList(authenticationList));
		buf.append(strings[0]).append(partialSuccess);
		return buf.toString();
	}

    private static final String[] strings = {decode(""),
decode(""),
decode("")};

	// XORs each character with a rotating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 106;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 10;
					break;
				default:
					key = 87;
					break;
			}
			// This is the same rotating XOR, here keyed 106, 52, 106, 10, 87; index 5 wraps back
			// to key 106.
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
