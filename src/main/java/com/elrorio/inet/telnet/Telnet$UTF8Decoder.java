package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$UTF8Decoder extends Telnet$ByteDecoder {
	final Telnet telnet;

	private static final String charset;

	public Telnet$UTF8Decoder(Telnet telnet) {
		super(telnet);
		this.telnet = telnet;
	}

	@Override
	public String getDecodedString(byte[] aBuffer, InputStream aInputStream) {
		String toRetun = null;
		try {
			byte[] buff = null;
			if ((aBuffer[0] & 0xf0) == 0xf0) {
				buff = getBytes(3, aInputStream);
			} else if ((aBuffer[0] & 0xe0) == 0xe0) {
				buff = getBytes(2, aInputStream);
			} else if ((aBuffer[0] & 0xc0) == 0xc0) {
				buff = getBytes(1, aInputStream);
			}

			if (buff == null) {
				return new String(aBuffer, charset);
			}

			buff[0] = aBuffer[0];
			toRetun = new String(buff, charset);
		} catch (Exception e) {
			toRetun = new String(aBuffer);
		}

		return toRetun;
	}

	static {
		char[] aChars = "".toCharArray();
		for (int i = 0, len = aChars.length; i < len; i++) {
			aChars[i] ^= mask(i);
		}
		charset = new String(aChars).intern();
	}

	/** Key used to decode the character at the given position of a stored string. */
	private static char mask(int index) {
		switch (index % 5) {
		case 0:
			return 7;
		case 1:
			return 93;
		case 2:
			return 12;
		case 3:
			return 114;
		default:
			return 55;
		}
	}
}
