package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$EUCKoreanDecoder extends Telnet$ByteDecoder {
	final Telnet telnet;

	private static final String charset;

	public Telnet$EUCKoreanDecoder(Telnet telnet) {
		super(telnet);
		this.telnet = telnet;
	}

	@Override
	public String getDecodedString(byte[] aBuffer, InputStream aInputStream) {
		String rc = null;
		try {
			int b1 = aBuffer[0] & 255;
			byte[] b2 = null;
			if (b1 >= 161 && b1 <= 254) {
				b2 = getBytes(1, aInputStream);
			}

			if (b2 == null) {
				return new String(aBuffer, charset);
			}

			b2[0] = aBuffer[0];
			rc = new String(b2, charset);
		} catch (Exception e) {
			rc = new String(aBuffer);
		}

		return rc;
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
			return 41;
		case 1:
			return 46;
		case 2:
			return 49;
		case 3:
			return 70;
		default:
			return 119;
		}
	}
}
