/*
 * Makes the DEC Special Graphic character set the terminal's G1 set through one shared instance.
 * execute applies the change to the Terminal it is given and ignores its parameters, while send
 * transmits a fixed canonical form. All state lives in the Terminal argument, so the single
 * instance can serve any terminal.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

/**
 * Select Character Set G1 - DEC Special Graphic.
 */

public class SCSG10Command implements ControlCommand {

    /**
     * Built once when the class loads; send transmits it unchanged whatever parameters it
     * receives.
     */
    public static final String CANONICAL_FORM = decode("");

    /**
     * Created after CANONICAL_FORM, and the private constructor leaves getInstance as the only way
     * to reach the command.
     */
    private static final SCSG10Command instance = new SCSG10Command();

    public static SCSG10Command getInstance() {
        return instance;
    }

    private SCSG10Command() {
    }

    public void execute(int[] paramsArray, Terminal terminal) {
        terminal.setG1(SpecialGraphic.getInstance());
    }

    public void send(int[] paramsArray, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

    // Restores an encoded string constant (XOR with a five-value key).
    private static String decode(String encoded) {
        // Each char is XORed with the key chosen by its index modulo 5, so applying decode twice
        // gives back the input; interning lets equal results share one String.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
