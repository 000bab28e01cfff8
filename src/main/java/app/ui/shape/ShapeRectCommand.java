/*
 * Undoable change of both handles of a ShapeElement: undo sets start to startX and end to startY,
 * and redo sets start to endX and end to endY.
 */
package app.ui.shape;

import app.doc.attrs.command.AttrCommand;

public class ShapeRectCommand extends AttrCommand {
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private ShapeElement shape;

    /**
     * The argument order is startX, endX, startY, endY, so undo uses the second and fourth
     * arguments and redo uses the third and fifth.
     */
    public ShapeRectCommand(ShapeElement shape, int startX, int endX, int startY, int endY) {
        this.shape = shape;
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
    }

    @Override
    public boolean undo() {
        this.shape.setStart(this.startX);
        this.shape.setEnd(this.startY);
        return true;
    }

    @Override
    public boolean redo() {
        this.shape.setStart(this.endX);
        this.shape.setEnd(this.endY);
        return true;
    }

    @Override
    public void dispose() {
        this.shape = null;
    }
}
