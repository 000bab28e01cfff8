package app.slide.command;

import app.slide.layout.SheetModel;
import emo.interfaces.graphics.ISolidObject;

/**
 * Undo step for taking objects off a sheet. Removing a child only drops its slot (the object
 * keeps its entry in the document's object table), so undo gives the sheet its old list of child
 * column ids back and redo the list without the objects, as ObjectOrderAction does for a move.
 */
public class ObjectRemoveAction extends ObjectOrderAction {

    /** The removal mode, as SheetModel.removeChildWithMode takes it (0: plain removal). */
    private final int mode;

    /**
     * @param sheet the sheet the objects were removed from
     * @param objects the removed objects
     * @param oldIds the sheet's child column ids before the removal
     * @param newIds the sheet's child column ids after it
     * @param mode the removal mode
     */
    public ObjectRemoveAction(SheetModel sheet, ISolidObject[] objects, int[] oldIds, int[] newIds,
            int mode) {
        super(sheet, objects, oldIds, newIds);
        this.mode = mode;
    }
}
