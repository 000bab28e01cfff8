/*
 * Identifies a cached area by sheet, view and view state. Two keys match when sheet and view are
 * the same objects and their areas cover the same range. Their states must then be either the same
 * object, or both ExtendedKey instances with matching area presence, area range, mode and
 * selection.
 */
package app.sheet.calc;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

class CacheKey {
    SheetModel2 sheet;
    CellRange area;
    SheetModel2 view;
    ViewState state;
    CacheKey(SheetModel2 sheet, CellRange area, SheetModel2 view, ViewState state) {
        this.sheet = sheet;
        this.area = area;
        this.view = view;
        this.state = state;
    }
    public boolean equals(Object val) {
        if (this == val) {
            return true;
        }

        if (val instanceof CacheKey) {
            CacheKey key = (CacheKey)val;
            if (sheet == key.sheet && view == key.view && area.isSameRange(key.area)) {
                if (state == key.state) {
                    return true;
                }

                if (!(state instanceof ExtendedKey && key.state instanceof ExtendedKey)) {
                    return false;
                }

                ExtendedKey own = (ExtendedKey)state;
                ExtendedKey other = (ExtendedKey)key.state;
                // The XOR rejects the case where only one state carries an area; when neither has
                // one, the range check below is skipped.
                if (own.hasArea ^ other.hasArea) {
                    return false;
                }

                if (own.hasArea && !own.area.isSameRange(other.area)) {
                    return false;
                }

                if (own.mode == other.mode && own.selection == other.selection) {
                    return true;
                }
            }

            return false;
        }

        return false;
    }
}
