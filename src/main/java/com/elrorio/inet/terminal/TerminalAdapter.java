/*
 * Gives empty versions of the three terminal callbacks, so a subclass overrides only the ones it
 * needs. It also gives an update method that checks what an Observable passes and hands any
 * TerminalEvent to that event's accept method with this adapter. Terminal sends CellEvent,
 * CommandEvent and ExceptionEvent objects through notifyObservers, and update is where they
 * arrive.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;
import com.elrorio.inet.terminal.events.TerminalEvent;

import java.util.Observable;

/**
 * Base for listeners; every callback does nothing unless overridden.
 */
public class TerminalAdapter
        implements TerminalListener {

    public void onExceptionEvent(ExceptionEvent event) {
    }

    public void onCellEvent(CellEvent event) {
    }

    public void onCommandEvent(CommandEvent event) {
    }

    public void update(Observable o, Object arg) {
        // Both the source and the argument must be non-null, and the argument must be a
        // TerminalEvent; the event's accept method then picks which callback of this adapter runs.
        if (o == null || arg == null) {
            throw new NullPointerException(strings[1]);
        }
        if (!(arg instanceof TerminalEvent)) {
            throw new IllegalArgumentException(strings[0]);
        }
        ((TerminalEvent) arg).accept(this);
    }

    /**
     * Messages for update's exceptions: strings[1] for null arguments, strings[0] for arguments
     * that are not events.
     */
    private static final String[] strings;

    static {
        // Built the same way as Terminal's messages, XORing each character with one of five keys
        // chosen by index modulo 5, but with different keys.
        String encoded = "";
        String decoded = encoded;
        {
            char[] chars = encoded.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                char ch = (char) (chars[i] ^ 0);
                switch (i % 5) {
                    case 0:
                        ch ^= 105;
                        break;
                    case 1:
                        ch ^= 115;
                        break;
                    case 2:
                        ch ^= 78;
                        break;
                    case 3:
                        ch ^= 28;
                        break;
                    default:
                        ch ^= 116;
                        break;
                }
                chars[i] = ch;
            }
            decoded = new String(chars).intern();
        }
        strings = new String[2];
        strings[0] = decoded;
        encoded = "";
        decoded = encoded;
        {
            char[] chars = encoded.toCharArray();
            for (int i = 0, length = chars.length; i < length; i++) {
                char ch = (char) (chars[i] ^ 0);
                switch (i % 5) {
                    case 0:
                        ch ^= 105;
                        break;
                    case 1:
                        ch ^= 115;
                        break;
                    case 2:
                        ch ^= 78;
                        break;
                    case 3:
                        ch ^= 28;
                        break;
                    default:
                        ch ^= 116;
                        break;
                }
                chars[i] = ch;
            }
            decoded = new String(chars).intern();
        }
        strings[1] = decoded;
    }

}
