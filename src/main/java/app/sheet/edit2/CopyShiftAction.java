/*
 * Moves objects between two sheet models as an undoable step. redo takes the objects out of the
 * target and inserts them into the source, shifting them by the negated offset. undo does the
 * mirror: it moves them from source to target and shifts them by the positive offset. Each
 * direction finishes by marking the moved ranges as attached in the receiving model.
 */
package app.sheet.edit2;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import sheet.edit.Command;

class CopyShiftAction extends Command
{
    private SheetModel2 source;

    private SheetModel2 target;

    private int[] indexes;

    private int[] targetIndexes;

    private int deltaX;

    private int deltaY;

    CopyShiftAction( SheetModel2 srcModel, int[] srcIndexes, SheetModel2 dstModel, int[] dstIndexes, int dx, int dy )
    {
        this.source = srcModel;
        this.indexes = srcIndexes;
        this.target = dstModel;
        this.targetIndexes = dstIndexes;
        this.deltaX = dx;
        this.deltaY = dy;
    }

    @Override
    public boolean redo()
    {
        super.redo();
        // The ranges returned by the removal are reused both for insertion and for reattaching.
        CellRange[] ranges = RangeHelper.removeObjects( target, targetIndexes, true, true );

        RangeHelper.insertObjects( source, indexes, ranges, false );
        // The offset is negated here, while undo applies it positively, so redo and undo cancel
        // out.
        RangeHelper.shiftObjects( source, indexes, -deltaX, -deltaY, false );

        RangeHelper.setAttached( source, ranges, true );
        return true;
    }

    @Override
    public boolean undo()
    {
        super.undo();
        CellRange[] ranges = RangeHelper.removeObjects( source, indexes, true, true );

        RangeHelper.insertObjects( target, targetIndexes, ranges, false );
        RangeHelper.shiftObjects( target, targetIndexes, deltaX, deltaY, false );

        RangeHelper.setAttached( target, ranges, true );
        return true;
    }
}
