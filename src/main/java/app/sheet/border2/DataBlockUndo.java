/*
 * Keeps a sheet and a copy of its defined names made through SheetUtils.deepCopy. Undo and redo
 * each go ahead only once the base Command accepts the step. dispose clears each array entry and
 * then the references.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.names.DefinedName;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetModel2;

public class DataBlockUndo extends Command {

    SheetModel2 sheet;
    private DefinedName[] names;

    public DataBlockUndo(SheetModel2 sheet, DefinedName[] names) {
        this.sheet = sheet;
        // The copy is taken here, so the stored array is not the caller's array.
        this.names = (DefinedName[]) SheetUtils.deepCopy(names);
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        refresh();

        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        refresh();

        return true;
    }

    private void refresh() {
    }

    @Override
    public void dispose() {
        super.dispose();
        if (names != null) {
            for (int i = names.length - 1; i >= 0; i--) {
                names[i] = null;
            }
            names = null;
        }
        sheet = null;
    }
}
