/*
 * Ends in-place editing on undo and redo when the view's edit object is one of the stored objects.
 * Undo and redo run the same checks and return true whenever the base step succeeds.
 */
package app.shape.edit;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;

public class StopEditAction extends Command {

    IShapeMediator mediator;
    ISolidObject[] objects;

    public StopEditAction(IShapeMediator mediator, ISolidObject[] objects) {
        this.mediator = mediator;
        this.objects = objects;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // No view, no edit object, an edit object whose type is not 3, or a null array makes this
        // a no-op.
        if (mediator.getView() == null) {
            return true;
        }
        ISolidObject object = mediator.getView().getEditObject();
        if (object == null || object.getObjectType() != 3 || objects == null) {
            return true;
        }
        // Matching is by identity; on the first match, editing stops and the cursor is reset.
        for (int i = objects.length - 1; i >= 0; i--) {
            if (object == objects[i]) {
                mediator.getView().stopEdit(object);
                mediator.resetCursor();
                break;
            }
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        // Mirrors undo exactly, so repeating either step has the same effect.
        if (mediator.getView() == null) {
            return true;
        }
        ISolidObject object = mediator.getView().getEditObject();
        if (object == null || object.getObjectType() != 3 || objects == null) {
            return true;
        }
        for (int i = objects.length - 1; i >= 0; i--) {
            if (object == objects[i]) {
                mediator.getView().stopEdit(object);
                mediator.resetCursor();
                break;
            }
        }
        return true;
    }

    @Override
    public void release() {
        mediator = null;
        objects = null;
    }
}
