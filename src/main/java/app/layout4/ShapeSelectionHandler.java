/*
 * Contract for a handler told of a shape selection and of the start, move, end and cancel of a
 * group operation over the selected shapes, with isDone reporting completion and reset for its
 * state.
 */
package app.layout4;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

public interface ShapeSelectionHandler {
    void onSelect(ISolidObject sourceShape, IShapeMediator mediator, boolean multiSelect);

    void onGroupStart(ISolidObject currentShape, ISolidObject[] selectedShapes, IShapeMediator mediator);

    void onGroupMove(ISolidObject currentShape, ISolidObject[] selectedShapes, IShapeMediator mediator);

    void onGroupEnd(ISolidObject currentShape, ISolidObject[] selectedShapes, IShapeMediator mediator);

    void onGroupCancel(ISolidObject currentShape, ISolidObject[] selectedShapes, IShapeMediator mediator);

    boolean isDone();

    void reset();
}
