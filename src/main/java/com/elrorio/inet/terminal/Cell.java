/*
 * One screen cell: a character and its attributes, plus a tab-stop flag kept in an array shared
 * with the other cells and indexed by zero-based column.
 */
package com.elrorio.inet.terminal;

/**
 * One character position of the screen. Its tab stop belongs to its column.
 */
public class Cell {

    private final boolean[] tabs;
    private final int column;
    private char value = ' ';
    private CellAttributes attributes = CellAttributes.getInstance();

    Cell(boolean[] tabs, int column) {
        this.tabs = tabs;
        this.column = column;
    }

    /**
     * Copies character and attributes only; the tab stop stays per column.
     */
    void copyFrom(Cell other) {
        value = other.value;
        attributes = other.attributes;
    }

    void clear() {
        value = ' ';
        attributes = CellAttributes.getInstance();
    }

    public char getValue() {
        return value;
    }

    public void setValue(char value) {
        this.value = value;
    }

    public void setAttributes(CellAttributes attributes) {
        this.attributes = attributes;
    }

    public void setTabstop(boolean tabstop) {
        // Changes the stop for every cell in this column.
        tabs[column] = tabstop;
    }
}
