package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;

public class Telnet$TelnetReader implements Runnable {
	InputStream stream;
	private Telnet$ByteDecoder decoder;
	final Telnet telnet;
	private static final String[] messages;

	public Telnet$TelnetReader(Telnet telnet, InputStream in) {
		this.telnet = telnet;
		this.stream = null;
		this.decoder = null;
		this.stream = in;
		String charSet = telnet.getCharacterSet();
		if (charSet != null) {
			charSet = charSet.trim().toLowerCase();
			if (charSet.equals(messages[2]) || charSet.equals(messages[1])) {
				this.decoder = new Telnet$UTF8Decoder(telnet);
				return;
			}

			if (charSet.equals(messages[0])) {
				this.decoder = new Telnet$EUCKoreanDecoder(telnet);
				return;
			}

			this.decoder = new Telnet$DefaultDecoder(telnet);
		} else {
			this.decoder = new Telnet$DefaultDecoder(telnet);
		}

	}

	public void run() {
		byte[] buffer = new byte[1];

		try {
			int br;
			while ((br = this.stream.read(buffer)) != -1 && br != 0) {
				String decoded = this.decoder.getDecodedString(buffer,
						this.stream);
				this.telnet.fireDataReceived(decoded);
			}
		} catch (IOException e) {
		} finally {
			this.telnet.disconnect();
		}

	}

	static {
		String[] strings = new String[3];
		char[] aChars = "".toCharArray();
		for (int i = 0, len = aChars.length; i < len; i++) {
			aChars[i] ^= mask(i);
		}
		strings[0] = new String(aChars).intern();
		char[] aChars1 = "".toCharArray();
		for (int i2 = 0, len2 = aChars1.length; i2 < len2; i2++) {
			aChars1[i2] ^= mask(i2);
		}
		strings[1] = new String(aChars1).intern();
		char[] aChars11 = "".toCharArray();
		for (int i3 = 0, len3 = aChars11.length; i3 < len3; i3++) {
			aChars11[i3] ^= mask(i3);
		}
		strings[2] = new String(aChars11).intern();
		messages = (String[]) strings;
	}

	/** Key used to decode the character at the given position of a stored string. */
	private static char mask(int index) {
		switch (index % 5) {
		case 0:
			return 41;
		case 1:
			return 27;
		case 2:
			return 31;
		case 3:
			return 103;
		default:
			return 115;
		}
	}
}
