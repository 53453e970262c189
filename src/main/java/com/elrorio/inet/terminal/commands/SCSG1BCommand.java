/*
 * Makes US ASCII the terminal's G1 character set, using one shared instance. execute changes the
 * Terminal it is given and ignores its parameters, and send always transmits the fixed canonical
 * form, so the instance holds no per-terminal state.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.USAscii;

/**
 * Select Character Set G1 - US ASCII.
 */

public class SCSG1BCommand implements ControlCommand {

    /**
     * Computed once at class load and sent as is, with no parameters added.
     */
    public static final String CANONICAL_FORM = decode("");

    private static final SCSG1BCommand instance = new SCSG1BCommand();

    public static SCSG1BCommand getInstance() {
        return instance;
    }

    private SCSG1BCommand() {
    }

    public void execute(int[] paramsArray, Terminal terminal) {
        terminal.setG1(USAscii.getInstance());
    }

    public void send(int[] paramsArray, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

    // Restores an encoded string constant (XOR with a five-value key).
    private static String decode(String encoded) {
        // Each char is XORed with the key for its index modulo 5, which makes the transform its
        // own inverse; the interned result is shared with equal strings.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
