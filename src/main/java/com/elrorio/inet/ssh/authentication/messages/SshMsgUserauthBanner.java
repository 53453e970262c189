/*
 * Holds the user-authentication banner message, type 53, with its text and language tag. readFrom
 * parses the two SSH strings in that order, and writeTo emits them in the same order after the
 * header written by Message. Both directions use the charset names kept in strings[1] for the text
 * and strings[0] for the tag.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SshMsgUserauthBanner extends Message {

	public static final int TYPE = 53;
	
    public static SshMsgUserauthBanner readFrom(InputStream iStream) throws IOException {
		Flags.checkNotNull(iStream);

		// The body is read from the stream as given: readFrom consumes no type byte and starts
		// straight at the message string.
		String message       = new String(SshString.readValue(iStream), strings[1]);
		String languageTag   = new String(SshString.readValue(iStream), strings[0]);

		return new SshMsgUserauthBanner(message, languageTag);
    }

    private final String message;
	private final String languageTag;

    public SshMsgUserauthBanner(String message, String languageTag) {
		super(TYPE);

		Flags.checkNotNull((Object) message);
		Flags.checkNotNull((Object) languageTag);

		this.message     = message;
		this.languageTag = languageTag;
    }

	public String getMessage() {
		return message;
	}
	
	public String getLanguageTag() {
		return languageTag;
	}

	@Override
	public void writeTo(OutputStream oStream) throws IOException {
		super.writeTo(oStream);

		// This must use the same table entries as readFrom, or a write followed by a read would
		// change the text.
		SshString.writeValue(message.getBytes(strings[1]), oStream);
		SshString.writeValue(languageTag.getBytes(strings[0]), oStream);
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(strings[4]);
		buf.append(strings[3]).append(message);
		buf.append(strings[2]).append(languageTag).append("");
		return buf.toString();
	}

    /**
     * The table is filled at class initialisation, and readFrom, writeTo and toString pick entries
     * by index, so the order of entries matters.
     */
    private static final String[] strings = {decode(""),
decode(""),
decode(""),
decode(""),
decode("")};

	// XORs each character with a rotating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 63;
					break;
				case 1:
					key = 64;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 31;
					break;
				default:
					key = 75;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
