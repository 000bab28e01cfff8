/*
 * Inserts or removes objects at given indexes as an undoable step. redo applies the opposite of
 * flag and undo applies flag. With flag false, redo inserts the stored ranges and undo removes
 * them.
 */
package app.sheet.edit2;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import sheet.edit.Command;

public class ToggleStateAction extends Command
{
    private SheetModel2 sheet;

    private int[] indexes;

    private CellRange[] ranges;

    private boolean flag;

    ToggleStateAction( SheetModel2 sheet, int[] indexes, CellRange[] ranges, boolean flag )
    {
        this.sheet = sheet;
        this.indexes = indexes;
        this.ranges = ranges;
        this.flag = flag;
    }

    @Override
    public boolean redo()
    {
        super.redo();
        applyState( !flag );
        return true;
    }

    @Override
    public boolean undo()
    {
        super.undo();
        applyState( flag );
        return true;
    }

    private void applyState( boolean state )
    {
        if( state )
        {
            // Insertion reuses the ranges captured at construction.
            RangeHelper.insertObjects( sheet, indexes, ranges, true );
        }
        else
        {
            // The ranges returned by the removal are not kept; a later insertion uses the stored
            // ranges field.
            RangeHelper.removeObjects( sheet, indexes, false, true );
        }
    }
}
