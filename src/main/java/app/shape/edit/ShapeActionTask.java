/*
 * Records a flip of a set of shapes as an undoable command. Undo and redo both re-run the same
 * flip once the base Command allows the step, and then reset the mediator's cursor.
 */
package app.shape.edit;

import sheet.edit.Command;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Undoable command that flips shapes horizontally or vertically.
 */
class ShapeActionTask extends Command {

    private ISolidObject[] targets;
    private boolean move;

    IShapeMediator mediator;

    public ShapeActionTask(IShapeMediator mediator, ISolidObject[] targets, boolean move) {
        this.targets = targets;
        // move set to true selects a horizontal flip, and false selects a vertical one.
        this.move = move;
        this.mediator = mediator;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        } else {
            apply();
            return true;
        }
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        } else {
            apply();
            return true;
        }
    }

    // Route to horizontal or vertical flip.
    private void apply() {
        if (move) {
            ShapeTransforms.flipHorizontal(mediator, targets);
        } else {
            ShapeTransforms.flipVertical(mediator, targets);
        }

        this.mediator.resetCursor();
    }

    // Clear stored shapes on release.
    @Override
    public void release() {
        // Drops the shape references, so a later apply would pass null targets to ShapeTransforms.
        targets = null;
    }
}
