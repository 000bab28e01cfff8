/*
 * Reruns FormulaRecalc over each stored range as an undoable step. It uses the shared SheetState
 * that the range helper exposes as clipState, and the direction is redo or undo XOR the reversed
 * flag.
 */
package app.sheet.edit2;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import app.layout.CalcFactory;
import app.sheet.calc.FormulaRecalc;
import sheet.edit.Command;

public class RangeFormatAction extends Command
{
    SheetModel2 sheet;

    CellRange[] ranges;

    boolean reversed;

    public RangeFormatAction( SheetModel2 sheet, CellRange[] ranges, boolean reversed )
    {
        this.sheet = sheet;
        this.ranges = ranges;
        this.reversed = reversed;
    }

    private boolean applyFormat( boolean flag )
    {
        super.redo();
        int pos = ranges.length;
        SheetState state = CalcFactory.getRangeHelper( sheet.getSheet(), sheet.getSheet().getAppContext() ).clipState;

        for( int i = 0; i < pos; ++i )
        {
            CellRange tmprange = ranges[i];
            // The shared state is overwritten per range, so after the loop it still refers to the
            // last range.
            state.setRange( tmprange );

            boolean toggled = flag ^ reversed;
            // When toggled is true, a shallow clone is passed, so the recalc keeps its own state
            // object but shares the same CellRange. For example, redo with reversed false gives
            // toggled true.
            SheetState touse = ( toggled ) ? (SheetState)state.clone() : state;

            FormulaRecalc.recalcAt( sheet, tmprange.getStartRow(), tmprange.getStartColumn(), touse, toggled );
        }
        return true;
    }

    @Override
    public boolean redo()
    {
        return applyFormat( true );
    }

    @Override
    public boolean undo()
    {
        return applyFormat( false );
    }
}
