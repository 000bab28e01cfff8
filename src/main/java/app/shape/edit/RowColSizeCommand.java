/*
 * Undoable toggle of a cell's column width and row height: the constructor records the current
 * sizes, and undo and redo both swap them with the sheet's, so each call flips between the two
 * pairs. Undo and redo act only after a successful base call.
 */
package app.shape.edit;

import app.value.CellValue;
import app.format2.PictureObject;
import sheet.edit.Command;
import emo.interfaces.spreadsheet.SheetModel2;

public class RowColSizeCommand extends Command {
    private SheetModel2 sheet;
    private int row;
    private int col;
    private int savedColWidth;
    private int savedRowHeight;

    public RowColSizeCommand(SheetModel2 sheet, int row, int col) {
        this.sheet = sheet;
        this.row = row;
        this.col = col;
        this.savedColWidth = sheet.getColumnWidthAt(col);
        this.savedRowHeight = sheet.getRowHeight(row);
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        } else {
            this.swapSizes();
            return true;
        }
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        } else {
            this.swapSizes();
            return true;
        }
    }

    // Exchanges the current column width and row height with the saved ones when the cell holds a picture
    public void swapSizes() {
        // A cell that is not a CellValue, or whose payload is not a PictureObject, leaves the
        // sizes and the saved pair untouched while undo and redo still return true.
        Object cell = this.sheet.getCellObject(this.row, this.col);
        if (!(cell instanceof CellValue)) {
            return;
        }
        Object dependent = ((CellValue)cell).getPayload();
        if (!(dependent instanceof PictureObject)) {
            return;
        }
        int colWidth = this.sheet.getColumnWidthAt(this.col);
        int rowHeight = this.sheet.getRowHeight(this.row);
        // Hidden flags are read first and passed back unchanged, so only the sizes move.
        boolean rowHidden = this.sheet.isRowHidden(this.row);
        boolean colHidden = this.sheet.isColumnHidden(this.col);
        this.sheet.setColumnWidth(this.col, this.savedColWidth, colHidden, null);
        this.sheet.setRowHeight(this.row, this.savedRowHeight, rowHidden, null);
        this.savedColWidth = colWidth;
        this.savedRowHeight = rowHeight;
    }

    @Override
    public void release() {
        super.release();
        this.sheet = null;
    }
}
