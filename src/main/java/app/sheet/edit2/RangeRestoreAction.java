/*
 * Switches one sheet's reference map in RefCache between two maps supplied by the caller: redo
 * applies the restored map, undo the original one.
 */
package app.sheet.edit2;

import emo.system.AppContext2;

import sheet.edit.Command;

import java.util.HashMap;

/**
 * Undoable edit that switches a sheet's reference map between two saved states.
 */
class RangeRestoreAction extends Command {

    private static final long serialVersionUID = 1L;

    private AppContext2 workbook;
    private String sheetName;
    private int sheetIndex;
    private HashMap savedMap;
    private HashMap previousMap;

    RangeRestoreAction(AppContext2 workbook, String sheetName, int sheetIndex, HashMap restored, HashMap original) {
        this.workbook = workbook;
        this.sheetName = sheetName;
        this.sheetIndex = sheetIndex;
        savedMap = restored;
        previousMap = original;
    }

    @Override
    public boolean redo() {
        super.redo();
        // The superclass result is ignored; the map is applied and true is returned in every case.
        RefCache.applyRefs(workbook, sheetName, sheetIndex, savedMap);
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        RefCache.applyRefs(workbook, sheetName, sheetIndex, previousMap);
        // After the original map is back, the compatibility sync runs on the sheet looked up by
        // name.
        RefCache.syncIfCompat(RefCache.getSheet(workbook, sheetName));
        return true;
    }

    @Override
    public void dispose() {
        workbook = null;
    }
}
