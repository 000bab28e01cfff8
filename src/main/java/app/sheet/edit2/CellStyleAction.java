/*
 * Undoable command that sets a preview or dry-run flag on its RangeShifter, prepares the shift,
 * and writes stored cell styles back into sheets found by document name and sheet index. Redo
 * raises the flag chosen by enable and prepares the shift. It then writes the main and extra
 * entries as fresh clones and refreshes the backup entries with whatever each cell already holds.
 * Undo clears that flag and prepares the shift again, without touching any cell style.
 */
package app.sheet.edit2;

import app.sheet.calc.RecalcController;
import sheet.edit.Command;
import app.value.CellValue;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;

class CellStyleAction extends Command {
    final RangeShifter owner;
    private boolean enable;
    private StyleEntry[] extraStyles, mainStyles, backupStyles;

    /**
     * mainEntries is cloned unconditionally, so it must be non-null. The extra and backup arrays
     * are copied only when they are given.
     */
    CellStyleAction(RangeShifter owner, boolean enable, StyleEntry[] extraEntries, StyleEntry[] mainEntries, StyleEntry[] backupEntries) {
        this.owner = owner;
        this.enable = enable;
        if (extraEntries != null) {
            this.extraStyles = (StyleEntry[]) extraEntries.clone();
        }
        if (backupEntries != null) {
            this.backupStyles = (StyleEntry[]) backupEntries.clone();
        }
        this.mainStyles = (StyleEntry[]) mainEntries.clone();
    }

    @Override
    public boolean redo() {
        super.redo();
        if (this.enable) {
            this.owner.preview = true;
        } else {
            this.owner.dryRun = true;
        }
        this.owner.prepareShift(true, this.owner.shiftMode);
        this.applyStyles(this.mainStyles, true);
        this.applyStyles(this.extraStyles, true);
        this.applyStyles(this.backupStyles, false);
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        if (this.enable) {
            this.owner.preview = false;
        } else {
            this.owner.dryRun = false;
        }
        // Undo passes enable here, where redo always passes true.
        this.owner.prepareShift(this.enable, this.owner.shiftMode);
        return true;
    }

    private void applyStyles(StyleEntry[] entries, boolean replace) {
        // Entries run from last to first, so when two entries name the same cell, the earlier one
        // is written last and wins.
        for (int i = entries.length - 1; i >= 0; --i) {
            StyleEntry entry = entries[i];
            Document2 document = this.owner.sheet.getAppContext().getDocumentManager().findBinder(entry.sheetName);
            // An entry whose document, active sheet or sheet index no longer resolves is skipped
            // without notice.
            if (document == null) continue;
            SpreadsheetView view = document.getActiveSheet();
            if (view == null) continue;
            SheetModel2 sd = view.getSheetByIndex(entry.sheetIndex);
            if (sd != null) {
                int row = entry.row;
                int column = entry.column;
                SheetStorage storage;
                if (replace) {
                    // Cloning leaves the stored style unchanged, so repeated redos write the same
                    // value. Flags 1024 and 16384 are cleared on the clone, and flag 1024 on the
                    // cell being replaced.
                    storage = (CellValue) ((CellValue) entry.style).clone();
                    storage.setValid(false, 1024);
                    storage.setValid(false, 16384);
                    ((SheetStorage) sd.getCellObject(row, column)).setValid(false, 1024);
                    sd.setCellValue(row, column, storage);
                } else {
                    storage = (SheetStorage) sd.getCellObject(row, column);
                }
                RecalcController.setCellContent(sd, row, column, storage);
            }
        }
    }
}
