package com.elrorio.inet.terminal;

/**
 * The cells of a terminal screen and its cursor. Rows and columns count from 1.
 */
public class Screen {

    private final int maxRow;
    private final int maxCol;
    private final int timeout;
    private Cell[][] cells;
    private final boolean[] tabs;
    private boolean originMode;
    private final Cursor cursor = new Cursor();

    public Screen(int rows, int cols, int timeout) {
        this.maxRow = rows;
        this.maxCol = cols;
        this.timeout = timeout;
        this.tabs = new boolean[cols];
        // a tab stop every eighth column, as at power-up
        for (int c = 8; c < cols; c += 8) {
            tabs[c] = true;
        }
        this.cells = new Cell[rows][];
        for (int r = 0; r < rows; r++) {
            cells[r] = blankRow();
        }
    }

    /** A copy of the screen, its cells, tab stops and cursor. */
    public Screen(Screen other) {
        this(other.maxRow, other.maxCol, other.timeout);
        System.arraycopy(other.tabs, 0, tabs, 0, maxCol);
        originMode = other.originMode;
        for (int r = 0; r < maxRow; r++) {
            for (int c = 0; c < maxCol; c++) {
                cells[r][c].copyFrom(other.cells[r][c]);
            }
        }
        cursor.row = other.cursor.row;
        cursor.column = other.cursor.column;
    }

    private Cell[] blankRow() {
        Cell[] row = new Cell[maxCol];
        for (int c = 0; c < maxCol; c++) {
            row[c] = new Cell(tabs, c);
        }
        return row;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public int getMaxRow() {
        return maxRow;
    }

    public int getMaxCol() {
        return maxCol;
    }

    public Cell getCell(int row, int col) {
        return cells[row - 1][col - 1];
    }

    /** Erases the whole screen. */
    public void erase() {
        for (int r = 0; r < maxRow; r++) {
            cells[r] = blankRow();
        }
    }

    /** Erases from the cursor to the given position, both included, in reading order. */
    public void erase(int row, int col) {
        int from = (cursor.row - 1) * maxCol + cursor.column - 1;
        int to = (row - 1) * maxCol + col - 1;
        for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
            cells[i / maxCol][i % maxCol].clear();
        }
    }

    /** Erases the columns from fromCol to toCol, both included, of the cursor's row. */
    public void eraseLine(int fromCol, int toCol) {
        for (int c = fromCol; c <= toCol; c++) {
            cells[cursor.row - 1][c - 1].clear();
        }
    }

    public void setOriginMode(boolean originMode) {
        this.originMode = originMode;
    }

    public void clearTabs() {
        java.util.Arrays.fill(tabs, false);
    }

    /**
     * The position where the next character goes.
     */
    public class Cursor {
        private int row = 1;
        private int column = 1;

        public int row() {
            return row;
        }

        public int column() {
            return column;
        }

        /** Moves down one line; at the bottom the screen scrolls up. */
        public void scrollUp() {
            if (row < maxRow) {
                row++;
                return;
            }
            System.arraycopy(cells, 1, cells, 0, maxRow - 1);
            cells[maxRow - 1] = blankRow();
        }

        /** Moves up one line; at the top the screen scrolls down. */
        public void scrollDown() {
            if (row > 1) {
                row--;
                return;
            }
            System.arraycopy(cells, 0, cells, 1, maxRow - 1);
            cells[0] = blankRow();
        }

        public void moveHome() {
            column = 1;
        }

        /** Moves right, stopping at the last column. */
        public void moveRight(int n) {
            column = Math.min(maxCol, column + n);
        }

        /** Moves left, stopping at the first column. */
        public void moveLeft(int n) {
            column = Math.max(1, column - n);
        }

        /** Moves right to the next column with a tab stop, else to the last column. */
        public void moveToNextTab() {
            do {
                column++;
            } while (column < maxCol && !tabs[column - 1]);
            column = Math.min(maxCol, column);
        }

        public Cell getCell() {
            return cells[row - 1][column - 1];
        }
    }
}
