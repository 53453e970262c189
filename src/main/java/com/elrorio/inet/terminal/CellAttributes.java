package com.elrorio.inet.terminal;

/**
 * The display attributes of a cell; the one instance is shared and never changes.
 */
public final class CellAttributes {

    private static final CellAttributes instance = new CellAttributes();

    public static CellAttributes getInstance() {
        return instance;
    }

    private CellAttributes() {
    }
}
