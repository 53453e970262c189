package com.elrorio.inet.terminal;

/**
 * The US ASCII set: characters are shown as received.
 */
public class USAscii implements CharacterSet {

    private static final USAscii instance = new USAscii();

    public static USAscii getInstance() {
        return instance;
    }

    private USAscii() {
    }

    public char encode(char ch) {
        return ch;
    }
}
