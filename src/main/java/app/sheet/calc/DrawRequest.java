/*
 * Carries a sheet, a view state, an index and a cell range together as one record, with no
 * behaviour of its own.
 */
package app.sheet.calc;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

class DrawRequest {
    SheetModel2 sheet;
    ViewState state;
    int index;
    CellRange area;

    DrawRequest(SheetModel2 sheet, ViewState state, int index, CellRange area) {
        this.sheet = sheet;
        this.state = state;
        this.index = index;
        this.area = area;
    }
}
