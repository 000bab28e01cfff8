/*
 * Groups a sheet, a row and column, a token array with its count, horizontal and vertical flags, a
 * start and end row range, and freeze and hidden flags, together with the FormulaRunner that owns
 * it. All fields are package-visible, and all but owner can be changed after construction.
 */
package app.sheet.candidate;

import emo.interfaces.spreadsheet.SheetModel2;

import sheet.formula.text.token.FormulaToken;

class LayoutState {
    SheetModel2 sheet;
    int row;
    int column;
    FormulaToken[] cells;
    int cellCount;
    FormulaToken[] buffer;
    int bufferIndex;
    boolean horizontal;
    boolean vertical;
    int startRow;
    int endRow;
    boolean frozen;
    boolean hidden;
    final FormulaRunner owner;

    LayoutState(FormulaRunner owner, SheetModel2 sheet, int row, int column, FormulaToken[] cells, int cellCount, boolean horizontal, boolean vertical, int startRow, int endRow, boolean freeze, boolean hidden) {
        this.owner = owner;
        // Each instance allocates its own 1024-slot token buffer, separate from cells, with its
        // write index starting at zero.
        this.buffer = new FormulaToken[1024];
        this.bufferIndex = 0;
        this.sheet = sheet;
        this.row = row;
        this.column = column;
        this.cells = cells;
        this.cellCount = cellCount;
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.startRow = startRow;
        this.endRow = endRow;
        this.frozen = freeze;
        this.hidden = hidden;
    }
}
