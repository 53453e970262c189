/*
 * Event that carries a received control sequence as a canonical form plus a value, both required
 * to be non-null and fixed after construction. accept passes the event to the listener's command
 * handler, so listeners get the concrete type through double dispatch rather than type checks.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/**
 * This is an internal interpretation of received control sequence.
 */

public class CommandEvent implements TerminalEvent {

    private static final String nullMessage = decode("");

    private final String canonicalForm;
    private final String value;

    public CommandEvent(String canonicalForm, String value) {
        // Rejects a null in either argument with a NullPointerException carrying the decoded
        // message, so the getters never return null.
        if (null == canonicalForm || value == null) {
            throw new NullPointerException(nullMessage);
        }
        this.canonicalForm = canonicalForm;
        this.value = value;
    }

    public String getCanonicalForm() {
        return canonicalForm;
    }

    public String getValue() {
        return value;
    }

    public void accept(TerminalListener listener) {
        listener.onCommandEvent(this);
    }

    // Restores an encoded string constant (XOR with a five-value key).
    private static String decode(String encoded) {
        // Each char is XORed with the key for its index modulo 5, and the result is interned so
        // equal constants share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 57;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
