/*
 * Encodes and decodes a list of terminal modes using assemblers that are registered under both
 * their mode code and their mode class. storeModes picks each mode's assembler by the mode's exact
 * runtime class, lets it write the mode, then appends a zero byte. restoreModes reads one code
 * byte at a time, lets the matching assembler read the rest of that mode, and stops at the zero or
 * at the end of input.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.Flags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TerminalModeFactory {

	// ends the encoded mode list
	private static final int UNSET = 0;
	
	private Map modesByCode;
	private Map modesByClass;
	
	public TerminalModeFactory(TerminalModeAssembler[] assemblers) {
		super();

		Flags.checkNotNull(assemblers);
		
		this.modesByCode  = new HashMap();
		this.modesByClass = new HashMap();
		
		for (int i= 0; i < assemblers.length; i++) {
			TerminalModeAssembler modeAssembler = assemblers[i];
		
			// A later assembler with the same code or class replaces the earlier one, and an
			// assembler displaced only by code no longer appears in getAssemblers.
			modesByCode.put(modeAssembler.getModeCode(), modeAssembler);
			modesByClass.put(modeAssembler.getModeClass(), modeAssembler);

		}
	}
	
	public TerminalModeAssembler[] getAssemblers() {
		Collection assemblers = modesByCode.values();
		
		// The order follows the HashMap's values and is unspecified.
		return (TerminalModeAssembler[])assemblers.toArray(new TerminalModeAssembler[assemblers.size()]);
	}
	
	public byte[] storeModes(TerminalMode[] terminalModes) {

		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		
		try {
		
			for (int i = 0; i < terminalModes.length; i++) {
				TerminalMode terminalMode = terminalModes[i];
				
				// The lookup uses the exact class, so a subclass of a registered mode class finds
				// no assembler.
				TerminalModeAssembler modeAssembler = (TerminalModeAssembler)modesByClass.get(terminalMode.getClass());
				
				Flags.checkArgument(modeAssembler != null, messageText);
				
				modeAssembler.storeMode(terminalMode, oStream);
				
			}

			oStream.write(UNSET);

		} catch (Exception e) {
			// Any failure, including an IOException from an assembler, leaves as an unchecked
			// RuntimeException that carries only the message.
			throw new RuntimeException(e.getMessage());
		}
		
		return oStream.toByteArray();
	}
	
	public TerminalMode[] restoreModes(byte[] terminalModeBytes) {

		ByteArrayInputStream iStream = new ByteArrayInputStream(terminalModeBytes);
	
		List terminalModes = new ArrayList();
		
		try {
			
			int modeCode;
			
			// read yields 0 to 255, or -1 at the end, so code 0 can never name a mode, and input
			// that lacks the terminator still ends the loop.
			while ((modeCode = iStream.read()) != -1 && modeCode != UNSET) {
				
				// Integer equality is by value, so this key matches the keys autoboxed in the
				// constructor.
				TerminalModeAssembler modeAssembler = (TerminalModeAssembler)modesByCode.get(new Integer(modeCode));
				
				Flags.checkArgument(modeAssembler != null, messageText);
				
				terminalModes.add(modeAssembler.restoreMode(iStream));
						
			}
			
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage());
		}	
		
		return (TerminalMode[])terminalModes.toArray(new TerminalMode[terminalModes.size()]);
	}

    private static final String messageText = decode("");

	// XORs each character with a rotating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 70;
					break;
				case 1:
					key = 114;
					break;
				case 2:
					key = 123;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 13;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

}
