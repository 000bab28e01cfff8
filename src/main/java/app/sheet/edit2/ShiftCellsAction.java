/*
 * Shifts objects at given indexes inside one model by a fixed offset as an undoable step. redo
 * uses the negated offset and undo uses the positive one. In both, the objects are detached before
 * the shift and reattached after it.
 */
package app.sheet.edit2;

import sheet.edit.Command;
import emo.interfaces.spreadsheet.SheetModel2;

class ShiftCellsAction extends Command
{
    private SheetModel2 sheet;

    private int[] indexes;

    private int deltaX;

    private int deltaY;

    ShiftCellsAction( SheetModel2 tms, int[] indexes, int dx, int dy )
    {
        this.sheet = tms;
        this.indexes = indexes;
        this.deltaX = dx;
        this.deltaY = dy;
    }

    @Override
    public boolean redo()
    {
        super.redo();
        // Objects are fetched again on each call, so the current ones at those indexes are moved.
        Object data[] = RangeHelper.getObjects( sheet, indexes );

        // Detaching first and reattaching after keeps the objects unattached while their positions
        // change.
        RangeHelper.setAttached( sheet, data, false );
        RangeHelper.shiftObjects( sheet, indexes, -deltaX, -deltaY, false );

        RangeHelper.setAttached( sheet, data, true );
        return true;
    }

    @Override
    public boolean undo()
    {
        super.undo();
        Object data[] = RangeHelper.getObjects( sheet, indexes );

        RangeHelper.setAttached( sheet, data, false );
        RangeHelper.shiftObjects( sheet, indexes, deltaX, deltaY, false );

        RangeHelper.setAttached( sheet, data, true );
        return true;
    }
}
