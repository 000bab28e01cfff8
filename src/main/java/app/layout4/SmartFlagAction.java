/*
 * An undoable command that switches a shape's smart-change flag: undo sets enableFlag and redo
 * sets disableFlag, each only after the base Command's undo or redo returns true, otherwise false
 * is passed on with the shape untouched; clear drops the shape reference.
 */
package app.layout4;

import emo.interfaces.graphics.ISolidObject;

import sheet.edit.Command;

public final class SmartFlagAction extends Command {
    private int enableFlag,  disableFlag;
    private ISolidObject shape;

    public SmartFlagAction(ISolidObject shape,
            int enableFlag, int disableFlag) {
        super();
        this.shape = shape;
        this.enableFlag = enableFlag;
        this.disableFlag = disableFlag;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        shape.setSmartChangeFlag(enableFlag);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        shape.setSmartChangeFlag(disableFlag);
        return true;
    }

    @Override
    public void clear() {
        shape = null;
    }
}
