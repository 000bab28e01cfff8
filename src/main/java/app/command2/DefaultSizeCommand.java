/*
 * Redo sets the shape's default-size flag to the first boolean given at construction, and undo
 * sets it to the second. Each acts only when the base Command's step succeeds.
 */
package app.command2;

import sheet.edit.Command;
import emo.interfaces.graphics.ISolidObject;

/**
 * Switches the default-size flag of a shape between two values.
 */
public class DefaultSizeCommand extends Command {

    private boolean defaultSize;
    private boolean oldSize;
    private ISolidObject shape;

    /**
     * b is the value redo applies and w the value undo restores.
     */
    public DefaultSizeCommand(ISolidObject image, boolean b, boolean w) {
        this.shape = image;
        this.defaultSize = b;
        this.oldSize = w;
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            this.shape.setDefaultSize(defaultSize);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            this.shape.setDefaultSize(oldSize);
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        shape = null;
    }
}
