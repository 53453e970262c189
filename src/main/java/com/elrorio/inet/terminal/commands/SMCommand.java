/*
 * Handles the Set Mode control sequence. execute turns on the terminal modes named by each numeric
 * parameter, and send rebuilds the sequence from the same parameters. With no parameters, execute
 * changes nothing and send falls back to the fixed canonical form. Otherwise send writes the
 * header, then the values joined by semicolons, then a final 'h'. One shared instance serves all
 * terminals.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * Set Mode (SM).
 */

public class SMCommand implements ControlCommand {

    private static final String header = decode("");

    public static final String CANONICAL_FORM = decode("");

    private static final SMCommand instance = new SMCommand();

    public static SMCommand getInstance() {
        return instance;
    }

    private SMCommand() {
    }

    public void execute(int[] paramsArray, Terminal terminal) {
        // Null or empty input sets nothing; each parameter is applied in order, so a repeated
        // value just sets the same flag again.
        if (paramsArray != null && paramsArray.length > 0) {
            for (int i = 0; i < paramsArray.length; i++) {
                applyMode(paramsArray[i], terminal);
            }
        }
    }

    public void send(int[] paramsArray, Terminal terminal) {
        if (paramsArray == null || paramsArray.length == 0) {
            terminal.send(CANONICAL_FORM);
            return;
        }
        // Example: {6, 20} yields header followed by "6;20h"; a semicolon goes only between
        // values, never after the last.
        StringBuffer answer = new StringBuffer(header);
        for (int i = 0; i < paramsArray.length; i++) {
            answer.append(paramsArray[i]);
            if (i < paramsArray.length - 1) {
                answer.append(';');
            }
        }
        answer.append('h');
        terminal.send(answer.toString());
    }

    private void applyMode(int modeId, Terminal terminal) {
        // Only 6 (screen origin mode), 7 (auto-wrap) and 20 (LNM) are acted on, and each is only
        // switched on here; any other value is ignored.
        switch (modeId) {
            case 6:
                terminal.getScreen().setOriginMode(true);
                break;
            case 7:
                terminal.setAutoWrapMode(true);
                break;
            case 20:
                terminal.setLNMMode(true);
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
                    key = 105;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
