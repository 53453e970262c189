/*
 * Handles the Tabulation Clear control sequence. execute clears tab stops as each parameter
 * selects, and send rebuilds the sequence for transmission. Without parameters, execute acts as if
 * given 0 and send uses the fixed canonical form. Otherwise send writes the header, the values
 * joined by semicolons, and a closing 'g'. One shared instance is used, and all state stays in the
 * Terminal argument.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * Tabulation Clear (TBC).
 */

public class TBCCommand implements ControlCommand {

    private static final String header = decode("");

    public static final String CANONICAL_FORM = decode("");

    private static final TBCCommand instance = new TBCCommand();

    public static TBCCommand getInstance() {
        return instance;
    }

    private TBCCommand() {
    }

    public void execute(int[] paramsArray, Terminal terminal) {
        // A null or empty list counts as the single value 0, which clears the tab stop at the
        // cursor.
        if (paramsArray == null || paramsArray.length == 0) {
            clearTabStop(0, terminal);
            return;
        }
        // Values are handled in order, so {0, 3} first clears the cursor's stop and then all of
        // them.
        for (int i = 0; i < paramsArray.length; i++) {
            clearTabStop(paramsArray[i], terminal);
        }
    }

    public void send(int[] paramsArray, Terminal terminal) {
        if (paramsArray == null || paramsArray.length == 0) {
            terminal.send(CANONICAL_FORM);
            return;
        }
        // Example: {0, 3} becomes header followed by "0;3g", with no trailing separator.
        StringBuffer answer = new StringBuffer(header);
        for (int i = 0; i < paramsArray.length; i++) {
            answer.append(paramsArray[i]);
            if (i < paramsArray.length - 1) {
                answer.append(';');
            }
        }
        answer.append('g');
        terminal.send(answer.toString());
    }

    private void clearTabStop(int pid, Terminal terminal) {
        // 0 clears the tab flag only on the cell under the cursor, and 3 clears tabs across the
        // screen; other values do nothing.
        switch (pid) {
            case 0:
                terminal.getScreen().getCursor().getCell().setTabstop(false);
                break;
            case 3:
                terminal.getScreen().clearTabs();
                break;
            default:
                break;
        }
    }

    // Restores an encoded string constant (XOR with a five-value key).
    private static String decode(String encoded) {
        // XORs each char with the key for its index modulo 5 and interns the result.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
