package app.cells.task;

import emo.interfaces.spreadsheet.SheetModel2;
import sheet.edit.ActionList;

/**
 * Undo of a change of the index a sheet holds through SheetModel2.getActiveIndex / setActiveIndex
 * (the whole-sheet style, as RangeStyler uses it). It is made before the change and keeps the index
 * the sheet held then; undo keeps the index found then, for redo, and puts the old one back. The
 * row, column and cell styles the same change touches are not kept here: callers add their own undo steps
 * for them.
 */
public class SheetUndo extends ActionList {
    private SheetModel2 model;
    private final int before;
    private int after;

    /** Keeps the index the sheet holds now. */
    public SheetUndo(SheetModel2 model) {
        this(model, model.getActiveIndex());
    }

    /** @param index the whole-sheet style index the sheet holds before the change */
    public SheetUndo(SheetModel2 model, int index) {
        this.model = model;
        this.before = index;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        this.after = this.model.getActiveIndex();
        this.model.setActiveIndex(this.before);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        this.model.setActiveIndex(this.after);
        return true;
    }

    @Override
    public void die() {
        super.die();
        this.model = null;
    }
}
