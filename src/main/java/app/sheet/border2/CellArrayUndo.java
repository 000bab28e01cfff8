/*
 * Records one attribute kind for every cell of a rectangle, so undo and redo can swap it back and
 * forth. The constructor stores each cell's current index. Undo and redo both run swapValues,
 * which writes the stored indices and keeps the ones it replaced, so calls alternate between the
 * two states. For kind 32716 each swap also copies CellEditor2.isFlagSet into the application's
 * drawingFlag option and clears the shape focus.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.chart.interaction.SheetShapeModel;
import app.sheet.edit2.CellEditor2;
import game.commonkit.SheetUtils;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.spreadsheet.SheetModel2;

public class CellArrayUndo extends Command {

    private SheetModel2 sheet;
    private int[][] values;
    private int startRow;
    private int startCol;
    private int kind;

    public CellArrayUndo(SheetModel2 sheet, int sr, int sc, int er, int ec, int kind) {
        this.sheet = sheet;
        startRow = sr;
        startCol = sc;
        this.kind = kind;
        DoorData src = sheet.getDoorData();
        // The corners are inclusive. For example, sr=2 and er=4 give 3 rows.
        int rows = er - sr + 1;
        int cols = ec - sc + 1;
        values = new int[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int val = sheet.findCellIndex(sr + r, sc + c, kind);
                // For the three listed kinds the raw index is stored as found, valid or not. For
                // the other kinds a valid index is converted against the sheet's own door data,
                // used as both source and target.
                if (kind != 32716 && kind != 32709 && kind != 16249) {
                    if (SheetUtils.isValidIndex(val)) {
                        values[r][c] = DoorsUtil.convertIndex(kind, val, src, src, 0);
                    } else {
                        // Cells without a valid index keep this marker in place of an index.
                        values[r][c] = Integer.MAX_VALUE;
                    }
                } else {
                    values[r][c] = val;
                }
            }
        }
    }

    @Override
    public boolean undo() {
        // When the base command refuses, no cell is touched.
        if (!super.undo()) {
            return false;
        }
        swapValues();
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
        swapValues();
        return true;
    }

    private void swapValues() {
        int width = values.length;
        for (int r = 0; r < width; r++) {
            int height = values[r].length;
            for (int c = 0; c < height; c++) {
                // The current index is read before the write so that it becomes the value the next
                // swap restores.
                int val = sheet.findCellIndex(startRow + r, startCol + c, kind);
                // A stored index that isValidIndex rejects removes the attribute instead of
                // setting it.
                if (SheetUtils.isValidIndex(values[r][c])) {
                    sheet.setCellAttributeRange(startRow + r, startCol + c, kind, values[r][c]);
                } else {
                    sheet.removeAttribute(startRow + r, startCol + c, kind);
                }
                values[r][c] = val;
            }
        }
        // drawingFlag is set to match the sheet after the swap has been applied.
        if (kind == 32716) {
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
        values = null;
    }
}
