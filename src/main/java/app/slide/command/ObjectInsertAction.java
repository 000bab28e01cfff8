package app.slide.command;

import app.slide.layout.SheetModel;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.ActionList;

/**
 * Undo step for an object inserted into a sheet at a child position. Undo takes it off the sheet
 * again; redo puts it back at the same position, reusing the object's existing column (insert
 * mode 1), since removing it left its entry in the document's object table.
 */
public class ObjectInsertAction extends ActionList {

    private SheetModel sheet;
    private ISolidObject object;
    private final int index;

    /**
     * @param sheet the sheet the object was inserted into
     * @param object the inserted object
     * @param index its child position on the sheet
     */
    public ObjectInsertAction(SheetModel sheet, ISolidObject object, int index) {
        this.sheet = sheet;
        this.object = object;
        this.index = index;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        sheet.removeChild(object);
        sheet.setDirty(true);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        sheet.insertChildAt(index, object, 1);
        sheet.setDirty(true);
        return true;
    }

    @Override
    public void die() {
        super.die();
        sheet = null;
        object = null;
    }
}
