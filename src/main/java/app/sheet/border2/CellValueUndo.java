/*
 * Undo step for one attribute kind of a single cell. The constructor stores the cell's current
 * index, converted through DoorsUtil.convertIndex against the sheet's own door data except for
 * kinds 32716 and 32709 or an invalid index. Undo and redo both run swapValue, which writes the
 * stored index and keeps the one it replaced. For kind 32716 each swap also updates drawingFlag
 * and clears the shape focus.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.chart.interaction.SheetShapeModel;
import app.sheet.edit2.CellEditor2;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetModel2;

public class CellValueUndo extends Command {

    private SheetModel2 sheet;
    private int value;
    private int row;
    private int col;
    private int kind;

    public CellValueUndo(SheetModel2 sheet, int r, int c, int kind) {
        this.sheet = sheet;
        row = r;
        col = c;
        this.kind = kind;
        DoorData src = sheet.getDoorData();
        value = sheet.findCellIndex(r, c, kind);
        if (kind != 32716 && kind != 32709
                && SheetUtils.isValidIndex(value)) {
            value = DoorsUtil.convertIndex(kind, value, src, src, 0);
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        swapValue();
        if (kind == 32716) {
            ((SheetShapeModel) sheet.getShapeModel()).setFocusObject(null);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        swapValue();
        return true;
    }

    private void swapValue() {
        // Read before the write so that it becomes what the next swap restores.
        int val = sheet.findCellIndex(row, col, kind);
        // An index that isValidIndex rejects removes the attribute instead.
        if (SheetUtils.isValidIndex(value)) {
            sheet.setCellAttributeRange(row, col, kind, value);
        } else {
            sheet.removeAttribute(row, col, kind);
        }
        value = val;
        if (kind == 32716) {
            // drawingFlag follows CellEditor2.isFlagSet after the change.
            if (!CellEditor2.isFlagSet(sheet)) {
                sheet.getBinder().getApp().getOptions().drawingFlag = false;
            } else {
                sheet.getBinder().getApp().getOptions().drawingFlag = true;
            }
            ((SheetShapeModel) sheet.getShapeModel()).setFocusObject(null);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
    }
}
