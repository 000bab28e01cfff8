package app.slide.command;

import app.slide.layout.SheetModel;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.ActionList;

/**
 * Undo step for a change in the order of a sheet's objects: the column ids of its children
 * (getChildColumnIds) before and after the change. Undo gives the sheet the old list back, redo
 * the new one; the objects themselves stay in the document's object table throughout.
 */
public class ObjectOrderAction extends ActionList {

    private SheetModel sheet;
    private ISolidObject[] objects;
    private final int[] oldIds;
    private final int[] newIds;

    /**
     * @param sheet the sheet whose children changed
     * @param objects the objects the change was made for
     * @param oldIds the sheet's child column ids before the change
     * @param newIds the sheet's child column ids after it
     */
    public ObjectOrderAction(SheetModel sheet, ISolidObject[] objects, int[] oldIds, int[] newIds) {
        this.sheet = sheet;
        this.objects = objects;
        this.oldIds = oldIds == null ? null : oldIds.clone();
        this.newIds = newIds == null ? null : newIds.clone();
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        sheet.setChildColumnIds(oldIds == null ? null : oldIds.clone());
        sheet.setDirty(true);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        sheet.setChildColumnIds(newIds == null ? null : newIds.clone());
        sheet.setDirty(true);
        return true;
    }

    @Override
    public void die() {
        super.die();
        sheet = null;
        objects = null;
    }
}
