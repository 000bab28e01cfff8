/*
 * Undoable command that exchanges stored values with the current cell values of a sheet model and
 * then recalculates the listed ranges. Undo and redo both call swapCells, because swapping twice
 * restores the original values, and each swap runs only when the base Command accepts the undo or
 * redo.
 */
package app.search;

import sheet.edit.Command;
import app.sheet.calc.RecalcController;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

import java.util.ArrayList;
import java.util.Vector;

class SwapAction extends Command
{
    private static final long serialVersionUID = 1L;
    /**
     * Each swap leaves the displaced cell value in its record, ready for the next swap.
     */
    Vector swapRecords;
    SheetModel2 selection;
    /**
     * May be null, in which case no recalculation or dirty marking is done.
     */
    ArrayList refreshRanges;

    SwapAction(SheetModel2 model, Vector records, ArrayList dirtyRanges)
    {
        this.selection = model;
        this.refreshRanges = dirtyRanges;
        this.swapRecords = records;
    }

    /**
     * 重做操作。
     */
    @Override
    public boolean redo()
    {
        if (super.redo())
        {
            this.swapCells();
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 撤销操作。
     */
    @Override
    public boolean undo()
    {
        if (super.undo())
        {
            this.swapCells();
            return true;
        }
        else
        {
            return false;
        }
    }

    // 交换记录中保存的值与单元格当前的值
    public void swapCells()
    {
        // A record holding 5 for a cell holding 7 leaves the cell at 5 and the record at 7, and
        // the next call puts 7 back.
        int i = this.swapRecords.size();

        while (--i >= 0)
        {
            SwapRecord temp = (SwapRecord) this.swapRecords.get(i);
            int row = temp.row;
            int col = temp.col;
            Object value = this.selection.getCellValue(row, col);
            this.selection.setCellValue(row, col, temp.value);
            temp.value = value;
        }

        if (this.refreshRanges == null)
        {
            return;
        }

        for (i = 0; i < this.refreshRanges.size(); ++i)
        {
            CellRange range = (CellRange) this.refreshRanges.get(i);
            RecalcController.applyRect(this.selection.getSheet(), this.selection, range.getStartRow(),
                    range.getStartColumn(), range.getEndRow(), range.getEndColumn());
            this.selection.markDirty(4194304L);
        }

    }
}
