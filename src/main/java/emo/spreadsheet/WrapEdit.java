package emo.spreadsheet;

import sheet.edit.Command;

/**
 * Undo step for a sheet's wrap flag of its rows (bit 0x1 of the sheet flags) or of its columns
 * (bit 0x2): recorded with the flags as they were before setWrapRows or setWrapColumns changes
 * them; undo and redo each swap the recorded state with the sheet's current one.
 */
public class WrapEdit extends Command {

    private SheetContent sheet;
    private boolean rows;
    private boolean savedWrap;

    public WrapEdit(SheetContent sheet, byte flags, boolean rows) {
        this.sheet = sheet;
        this.rows = rows;
        this.savedWrap = (flags & (rows ? 0x1 : 0x2)) != 0;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applyChange();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applyChange();
        return true;
    }

    private void applyChange() {
        if (rows) {
            boolean current = sheet.isWrapRows();
            sheet.setWrapRows(savedWrap);
            savedWrap = current;
        } else {
            boolean current = sheet.isWrapColumns();
            sheet.setWrapColumns(savedWrap);
            savedWrap = current;
        }
    }
}
