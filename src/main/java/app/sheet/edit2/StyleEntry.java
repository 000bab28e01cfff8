/*
 * Locates one cell by document name, sheet index, row and column, and holds the style that
 * CellStyleAction writes back or refreshes there.
 */
package app.sheet.edit2;

import emo.interfaces.spreadsheet.SheetStorage;

class StyleEntry {
    String sheetName;
    int sheetIndex;
    int row;
    int column;
    SheetStorage style;
    final RangeShifter owner;

    StyleEntry(RangeShifter owner, String name, int index, int r, int c, SheetStorage item) {
        this.owner = owner;
        this.style = item;
        this.sheetName = name;
        this.sheetIndex = index;
        this.row = r;
        this.column = c;
    }
}
