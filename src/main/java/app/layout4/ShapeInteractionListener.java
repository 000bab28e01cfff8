/*
 * Declares callbacks for clicks, drags, moves, resizes, rotations, hovers, focus changes and the
 * begin, end, cancel and release of an interaction on shapes. Every method except dispose takes
 * the IShapeMediator first. createAction is the one method returning an ActionList, canDrag and
 * canResize the two returning booleans, and the rest return nothing.
 */
package app.layout4;

import app.shape.JalsaLioShape;
import sheet.edit.ActionList;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

public interface ShapeInteractionListener {
    void onClick(IShapeMediator mediator, int eventType, int shapeIndex);

    /**
     * The parameter order puts pointX before the shape and pointY after it, so implementations
     * must keep the two coordinates apart by position.
     */
    void onHandleDrag(IShapeMediator mediator, int pointX, JalsaLioShape jalsaLioShape, int pointY);

    void onBeginDrag(IShapeMediator mediator, JalsaLioShape jalsaLioShape, int shapeCount);

    void onEndDrag(IShapeMediator mediator, JalsaLioShape jalsaLioShape, int shapeCount);

    void onSelectionChanged(IShapeMediator mediator, ISolidObject solidObject, boolean multiSelect);

    void dispose();

    ActionList createAction(IShapeMediator mediator, JalsaLioShape jalsaLioShape, ISolidObject[] objects);

    void onMove(IShapeMediator mediator, JalsaLioShape jalsaLioShape, ISolidObject[] objects, int moveType);

    void onResize(IShapeMediator mediator, JalsaLioShape jalsaLioShape, ISolidObject[] objects);

    void onRotate(IShapeMediator mediator, JalsaLioShape jalsaLioShape, ISolidObject[] objects);

    boolean canDrag(IShapeMediator mediator, JalsaLioShape jalsaLioShape, ISolidObject[] objects, boolean strictMode);

    boolean canResize(IShapeMediator mediator, JalsaLioShape jalsaLioShape, ISolidObject[] objects, boolean useRatio);

    void onDoubleClick(IShapeMediator mediator, JalsaLioShape jalsaLioShape, ISolidObject[] objects);

    void onHover(IShapeMediator mediator, JalsaLioShape jalsaLioShape, ISolidObject[] objects);

    void onFocusChanged(IShapeMediator mediator, JalsaLioShape jalsaLioShape, boolean gained);

    void onAdjust(IShapeMediator mediator, JalsaLioShape jalsaLioShape, ISolidObject[] objects, int adjustType);

    void onBegin(IShapeMediator mediator, JalsaLioShape jalsaLioShape);

    void onEnd(IShapeMediator mediator, JalsaLioShape jalsaLioShape);

    void onCancel(IShapeMediator mediator, JalsaLioShape jalsaLioShape);

    void onRelease(IShapeMediator mediator, JalsaLioShape jalsaLioShape);

    /**
     * Takes one ISolidObject and two integer offsets rather than a shape array.
     */
    void onPointMoved(IShapeMediator mediator, ISolidObject solidObject, int dx, int dy);
}
