package com.elrorio.inet.terminal;

/**
 * The DEC special graphics set: 0x5F to 0x7E show as line-drawing characters and symbols.
 */
public class SpecialGraphic implements CharacterSet {

    private static final String GRAPHICS =
            "\u00a0\u25c6\u2592\u2409\u240c\u240d\u240a\u00b0\u00b1\u2424\u240b\u2518\u2510\u250c\u2514\u253c"
            + "\u23ba\u23bb\u2500\u23bc\u23bd\u251c\u2524\u2534\u252c\u2502\u2264\u2265\u03c0\u2260\u00a3\u00b7";

    private static final SpecialGraphic instance = new SpecialGraphic();

    public static SpecialGraphic getInstance() {
        return instance;
    }

    private SpecialGraphic() {
    }

    public char encode(char ch) {
        return ch >= 0x5F && ch <= 0x7E ? GRAPHICS.charAt(ch - 0x5F) : ch;
    }
}
