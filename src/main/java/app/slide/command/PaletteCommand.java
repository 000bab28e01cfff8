package app.slide.command;

import app.slide.layout.SheetModel;
import sheet.edit.ActionList;

/**
 * Undo step for a change of a sheet's list of colour schemes. It is made with the id of the list
 * the sheet held before (getStylesId; lists stay in the document's table when replaced). Undo
 * notes the sheet's current id and puts the old one back; redo puts the noted id back.
 */
public class PaletteCommand extends ActionList {

    private SheetModel sheet;
    private final int oldStylesId;
    private int newStylesId;

    /**
     * @param sheet the sheet whose colour scheme list changes
     * @param oldStylesId the id of the list it held before the change
     */
    public PaletteCommand(SheetModel sheet, int oldStylesId) {
        this.sheet = sheet;
        this.oldStylesId = oldStylesId;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        newStylesId = sheet.getStylesId();
        sheet.setStylesId(oldStylesId);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        sheet.setStylesId(newStylesId);
        return true;
    }

    @Override
    public void die() {
        super.die();
        sheet = null;
    }
}
