/*
 * Tracks, per row, the last column worth visiting and which cells up to that column have already
 * been visited. Row and column bounds come from the sheet, or default to 2000 by 200 when the
 * sheet has no binder. Each row's limit is filled lazily on first use by either limitColumn or
 * markVisited, and both methods share that limit array.
 */
package app.sheet.calc;

import emo.interfaces.spreadsheet.SheetModel2;

import java.util.Arrays;

public class LimitCache {
    private SheetModel2 sheet;
    private int maxRows;
    private int maxCols;
    private int[] rowLimits;
    private Object[] seen;

    public LimitCache(SheetModel2 sheet) {
        this.sheet = sheet;
        if (sheet.getBinder() == null) {
            this.maxRows = 2000;
            this.maxCols = 200;
        } else {
            this.maxRows = sheet.getLastRow() + 1;
            this.maxCols = sheet.getColumnCount();
        }

        // The arrays are allocated only when both bounds are positive.
        if (this.isValid()) {
            this.rowLimits = new int[this.maxRows];
            // -2 marks a row whose limit has not been looked up yet
            Arrays.fill(this.rowLimits, -2);
            this.seen = new Object[this.maxRows];
        }

    }

    public boolean isValid() {
        return this.maxRows <= 0 || this.maxCols <= 0 ? false : true;
    }

    public int clampRow(int row) {
        return row < this.maxRows ? row : this.maxRows - 1;
    }

    public int limitColumn(int row, int col) {
        if (row >= 0 && row < this.maxRows) {
            if (this.rowLimits[row] == -2) {
                if (this.sheet.getBinder() == null) {
                    // Without a binder, the first column asked for becomes that row's limit, so
                    // later larger columns are clamped to it; e.g. a first call with col 5 and
                    // then col 9 returns 5.
                    this.rowLimits[row] = col;
                } else {
                    this.rowLimits[row] = this.sheet.getLastColumnInRow(row);
                }
            }

            return col <= this.rowLimits[row] ? col : this.rowLimits[row];
        } else {
            return -1;
        }
    }

    /**
     * Returns true when the cell is out of bounds, past its row limit or already seen, and returns
     * false only on the first visit to an in-range cell, which it records. Each row's flag array
     * is sized limit + 1 so that every column up to the limit fits.
     */
    public boolean markVisited(int row, int col) {
        if (row < 0 || row >= this.maxRows || col < 0 || col >= this.maxCols) {
            return true;
        } else {
            if (this.rowLimits[row] == -2) {
                if (this.sheet.getBinder() == null) {
                    this.rowLimits[row] = col;
                } else {
                    this.rowLimits[row] = this.sheet.getLastColumnInRow(row);
                }
            }

            if (col > this.rowLimits[row]) {
                return true;
            } else {
                if (this.seen[row] == null) {
                    this.seen[row] = new boolean[this.rowLimits[row] + 1];
                }

                boolean[] rowData = (boolean[])this.seen[row];
                if (rowData[col]) {
                    return true;
                } else {
                    rowData[col] = true;
                    return false;
                }
            }
        }
    }
}
