/*
 * Toggles a curve object's shape between its live shape and a copy taken at construction,
 * refreshing selection, parent position and connected shapes after each swap.
 */
package app.shape.edit;

import app.clipboard.SelectionEvent;
import app.shape.line.CurveLine;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;

public class ShapeSwapAction extends Command {

    CurveLine savedShape;
    ISolidObject object;
    IShapeMediator mediator;
    float rotateAngle;

    public ShapeSwapAction(IShapeMediator mediator, ISolidObject object, float angle) {
        this.mediator = mediator;
        this.object = object;
        ((CurveLine) object.getShapeByPointer()).setChangedFlag(true);
        object.setWantResetContentSize();
        savedShape = (CurveLine) object.getShapeByPointer().clone(false);
        rotateAngle = angle;
    }

    private void swapShape(boolean redo) {
        // The displaced shape becomes the saved one, so each call exchanges the two.
        CurveLine tmpShape = (CurveLine) object.getShapeByPointer();
        object.replaceShape(savedShape);
        savedShape.setBoundsChange(true);
        object.setShapeChanged(0);
        // A nonzero angle is applied on undo() and reset to 0 on redo(); a zero angle leaves rotation
        // alone.
        if (rotateAngle != 0f) {
            object.setRotateAngle(redo ? rotateAngle : 0f);
        }
        savedShape = tmpShape;
        // At this point savedShape is the shape just removed; the object is reselected only when
        // that shape is not freehand.
        if (!savedShape.isFreehand()) {
            mediator.select(object, true);
        }
        object.setPointIsChanged(true);
        object.changeParentPos();
        mediator.synchronizeState(object);
        // A selection event fires only when the mediator has a view.
        if (mediator.getView() != null) {
            mediator.getModel().fireStateChangeEvent(SelectionEvent.
                    obtainSingleFlagged(mediator.getView(), object, true));
        }
        savedShape.setChangedFlag(true);
        AttLibUtil.updateConnectedShapes(new ISolidObject[]{object});
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        swapShape(true);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        swapShape(false);
        return true;
    }

    @Override
    public void release() {
        savedShape = null;
        object = null;
        mediator = null;
    }
}
