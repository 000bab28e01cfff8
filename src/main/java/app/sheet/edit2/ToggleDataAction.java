/*
 * Puts or clears a set of objects in a model as an undoable step. The constructor acts at once: it
 * puts the values when flag is true and clears the objects otherwise. redo and undo then choose
 * through the XOR of their direction with flag.
 */
package app.sheet.edit2;

import emo.interfaces.spreadsheet.SheetModel2;
import sheet.edit.Command;

class ToggleDataAction extends Command
{
    private SheetModel2 sheet;

    private Object[] values;

    private boolean flag;

    ToggleDataAction( SheetModel2 sheet, Object[] values, boolean flag )
    {
        this.sheet = sheet;
        this.values = values;
        this.flag = flag;
        if( flag )
        {
            RangeHelper.putObjects( sheet, values, true );
        }
        else
        {
            RangeHelper.clearObjects( sheet, true );
        }
    }

    @Override
    public boolean redo()
    {
        super.redo();
        applyValues( true );
        return true;
    }

    @Override
    public boolean undo()
    {
        super.undo();
        applyValues( false );
        return true;
    }

    public void applyValues( boolean flag )
    {
        // With flag true, redo gives false and clears while undo puts the values back; so
        // construction matches the undo state.
        if( ( flag ^ this.flag ))
        {
            RangeHelper.putObjects( sheet, values, true );
        }
        else
        {
            RangeHelper.clearObjects( sheet, true );
        }
    }
}
