package emo.spreadsheet;

import sheet.edit.Command;

/**
 * Undo step for a sheet's default row height (rows) or default column width, with its anchor
 * flags (setAnchorType): recorded with the size as it was before updateLineWidth or
 * updateBorderWidth changes it, -1 while the sheet uses its view's default; undo and redo each
 * swap the recorded values with the sheet's current ones.
 */
public class DefaultWidthUndo extends Command {

    private SheetContent sheet;
    private boolean rows;
    private int savedSize;
    private byte savedAnchor;

    public DefaultWidthUndo(SheetContent sheet, int size, byte anchorType, boolean rows) {
        this.sheet = sheet;
        this.savedSize = size;
        this.savedAnchor = anchorType;
        this.rows = rows;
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
        byte currentAnchor = sheet.getAnchorType();
        if (rows) {
            // property 201/6 stands only while the sheet has its own default height
            int current = sheet.getProperty(201, 6) == null ? -1 : sheet.getLineWidth();
            sheet.updateLineWidth(savedSize, null);
            savedSize = current;
        } else {
            int current = sheet.getProperty(201, 7) == null ? -1 : sheet.getColumnWidthDefault();
            sheet.updateBorderWidth(savedSize, null);
            savedSize = current;
        }
        sheet.setAnchorType(savedAnchor);
        savedAnchor = currentAnchor;
    }
}
