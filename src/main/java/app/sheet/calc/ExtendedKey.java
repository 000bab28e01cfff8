package app.sheet.calc;

import app.names.RangeSelection;
import emo.doors.CellRange;

/**
 * A shared or shifted formula registered as a dependent: the area (RangeSelection) that holds the
 * formula, how its references shift (mode, 0 to 8), and, when the shifted rectangle ran off the
 * sheet, the unclamped rectangle (hasArea).
 */
class ExtendedKey implements ViewState {
    /** The unclamped shifted rectangle; null unless hasArea. */
    CellRange area;
    /** The area object whose formula this key registers. */
    RangeSelection selection;
    /** The shift mode worked out from the absolute flags of the reference. */
    int mode;
    /** True when area holds the rectangle before clamping. */
    boolean hasArea;

    ExtendedKey(CellRange area, RangeSelection selection, int mode, boolean hasArea) {
        this.area = area;
        this.selection = selection;
        this.mode = mode;
        this.hasArea = hasArea;
    }
}
