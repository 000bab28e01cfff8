package app.sheet.calc;

import emo.interfaces.spreadsheet.SheetModel2;

/**
 * A dependent that lies on another sheet than the range it registered against; the sheet it lies
 * on goes with it.
 */
class SheetEdge extends EdgeNode {
    final SheetModel2 sheet;

    SheetEdge(ViewState payload, SheetModel2 sheet) {
        super(payload);
        this.sheet = sheet;
    }
}
