/*
 * Captures a sheet's reference map and then, depending on kind, removes a key, adds a value to
 * state, or collects the sheet's ranges, for BatchRefreshAction to replay.
 */
package app.sheet.edit2;

import app.format2.IntList;
import emo.system.AppContext2;

import java.util.HashMap;

class SheetSnapshot {
    AppContext2 sheet;
    int index;
    String name;
    HashMap undoValues, redoValues;
    IntList state;
    Object[] data;

    SheetSnapshot(AppContext2 context, String name, int index, int kind, String key, int value) {
        this.sheet = context;
        this.name = name;
        this.index = index;
        this.init(kind, key, value);
    }

    private void init(int kind, String key, int value) {
        HashMap hashMap = RefCache.loadRefMap(this.sheet, this.name, this.index);
        // Two separate copies let redoValues lose a key while undoValues keeps it. Kind 0 uses
        // only key. Other kinds use value, where -1 collects the ranges and leaves state empty, so
        // resolvePending turns that snapshot into a ToggleDataAction.
        this.undoValues = new HashMap(hashMap);
        this.redoValues = new HashMap(hashMap);
        this.state = new IntList();
        if (kind == 0) {
            this.redoValues.remove(key);
        } else if (value == -1) {
            this.data = RangeHelper.collectRanges(this.sheet, this.name, this.index);
        } else {
            this.state.add(value);
        }
    }
}
