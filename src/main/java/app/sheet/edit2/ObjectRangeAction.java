/*
 * Recalculates embedded storage objects inside a cell rectangle as an undoable step.
 * applyToEmbedded visits every cell and picks SheetStorage values of size 2 whose object range
 * starts at that cell. It passes each through FormulaRecalc with a direction flag. The constructor
 * applies the reversed flag at once, undo applies that same flag, and redo applies its opposite.
 */
package app.sheet.edit2;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import app.sheet.calc.FormulaRecalc;
import sheet.edit.Command;

public class ObjectRangeAction extends Command
{
    SheetModel2 sheet;

    int topRow;

    int leftColumn;

    int bottomRow;

    int rightColumn;

    boolean reversed;

    public ObjectRangeAction( SheetModel2 sheet, int topRow, int leftColumn, int bottomRow, int rightColumn,
        boolean reversed )
    {
        this.sheet = sheet;
        this.topRow = topRow;
        this.leftColumn = leftColumn;
        this.bottomRow = bottomRow;
        this.rightColumn = rightColumn;
        this.reversed = reversed;

        // Construction leaves the sheet in the same state that undo produces.
        applyToEmbedded( reversed );
    }

    private void applyToEmbedded( boolean flag )
    {
        Object obj = null;

        for( int i = topRow; i <= bottomRow; ++i )
        {
            for( int j = leftColumn; j <= rightColumn; ++j )
            {
                obj = sheet.getCellValue( i, j );
                if( obj instanceof SheetStorage )
                {
                    SheetStorage store = (SheetStorage)obj;
                    // Stores of any size other than 2 are skipped.
                    if( store.getSize() != 2 ) continue;

                    int count = store.getCount();
                    CellRange range = RangeHelper.getObjectRange( sheet, count );
                    // A store is processed only at the cell where its range starts; a null range
                    // is skipped.
                    if( range == null || range.getStartRow() != i || range.getStartColumn() != j ) continue;

                    // The rectangle's top-left corner is passed, not the visited cell's own
                    // position.
                    FormulaRecalc.recalcAt( sheet, topRow, leftColumn, store, flag );
                }
            }
        }
    }

    @Override
    public boolean redo()
    {
        super.redo();
        apply( true );
        return true;
    }

    @Override
    public boolean undo()
    {
        super.undo();
        apply( false );
        return true;
    }

    public void apply( boolean flag )
    {
        // With reversed false, redo passes true and undo passes false; reversed true inverts both.
        applyToEmbedded( ( flag ) ? !reversed : reversed );
    }
}
