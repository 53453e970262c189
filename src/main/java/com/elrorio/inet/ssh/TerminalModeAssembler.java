/*
 * Base for per-mode codecs: each subclass pairs one numeric mode code with one TerminalMode class
 * and writes or reads that mode's encoded body, and TerminalModeFactory looks assemblers up by
 * either key.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class TerminalModeAssembler {
	
	protected static final int DATA_LENGTH = 5;
 
	public abstract int getModeCode();
	
	public abstract Class getModeClass();
	
	public abstract void storeMode(TerminalMode terminalMode, OutputStream oStream) throws IOException;
	
	/**
	 * TerminalModeFactory calls this after it has already consumed the mode code byte, so the
	 * stream starts at this mode's own data.
	 */
	public abstract TerminalMode restoreMode(InputStream iStream) throws IOException;
	
	protected void assertIsSupported(TerminalMode terminalMode) {
		Flags.checkType(terminalMode.getClass(), getModeClass(), messageText);
	}

    private static final String messageText = decode("");

	// XORs each character with a rotating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 6;
					break;
				case 1:
					key = 39;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 30;
					break;
				default:
					key = 10;
					break;
			}
			// The key repeats every five characters; for example, index 7 gives 7 % 5 = 2 and so
			// key 82.
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
