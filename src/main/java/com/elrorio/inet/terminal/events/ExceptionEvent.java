/*
 * Event that wraps an exception raised while the terminal runs; accept hands it to the listener's
 * exception handler. The null check and the storing of the exception take place only while the
 * shared static checkFlag is 0.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/**
 * This event is generated when an exception has occurred.
 */

public class ExceptionEvent implements TerminalEvent {


    private Exception exception;
    /**
     * Shared by every instance and writable from any class; the constructor is the only place that
     * reads it.
     */
    public static int checkFlag = 0;

    public ExceptionEvent(Exception exception) {
        if (checkFlag == 0) {
            if (exception == null) {
                throw new NullPointerException(nullMessage);
            } else {
                this.exception = exception;
            }
        }
    }

    public Exception getException() {
        return exception;
    }

    public void accept(TerminalListener listener) {
        listener.onExceptionEvent(this);
    }

    /**
     * Declared after the constructor, but as a static field it is set when the class loads, before
     * any constructor runs.
     */
    private static final String nullMessage = decode("");

    // Restores an encoded string constant (XOR with a five-value key).
    private static String decode(String encoded) {
        // XORs each char with the key for its index modulo 5 and interns the resulting String.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


}
