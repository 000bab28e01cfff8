/*
 * Exposes the sheets of a SpreadsheetView as a CellEntryList, wrapping each looked-up model in a
 * new CellAdapter that shares this collection's ActionInfo.
 */
package app.sheet.selection2;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.SheetEntry;
import emo.interfaces.ss.ma.CellEntryList;
import emo.system.ActionInfo;

public class CellCollection implements CellEntryList {

    public CellCollection(SpreadsheetView sheet, ActionInfo settings) {
        this.sheet = sheet;
        this.settings = settings;
    }

    @Override
    public int getNameCount() {
        String[] ranges = sheet.getSheetNames();
        // A null name array counts as zero entries.
        return ranges == null ? 0 : ranges.length;
    }

    @Override
    public SheetEntry getCellAt(int index) {
        SheetModel2 cell = sheet.getSheetByIndex(index);
        // A new adapter is made on each call, so two lookups of one sheet give distinct objects;
        // an unknown index gives null.
        return cell == null ? null : new CellAdapter(cell, settings);
    }

    @Override
    public SheetEntry getCellNamed(String name) {
        SheetModel2 cell = sheet.getSheetByName(name);
        return cell == null ? null : new CellAdapter(cell, settings);
    }

    private SpreadsheetView sheet;
    private ActionInfo settings;
}
