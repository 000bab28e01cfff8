/*
 * Holds one step for ApplyChangesAction: the sheet, the two object indices that cells move
 * between, and the cell range to scan.
 */
package app.sheet.edit2;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

class RangeEntry {
    SheetModel2 sheet;
    int fromIndex;
    int toIndex;
    CellRange range;
    final AutoFillTask owner;

    RangeEntry(AutoFillTask owner, SheetModel2 sheet, int fromIndex, int toIndex, CellRange cellRange) {
        this.owner = owner;
        this.sheet = sheet;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        this.range = cellRange;
    }
}
