/*
 * An undoable command for a coordinate system's X and Y spacing. The constructor stores the
 * spacing at that moment, and each undo or redo swaps the stored pair with the current one, so
 * repeated calls alternate between the two states and fire a selection event.
 */
package shape.calc;

import emo.interfaces.graphics.IShapeMediator;

import app.clipboard.SelectionEvent;
import ruler.CoordinateSystem;
import sheet.edit.Command;

/**
 * <p>Description: 交换图表刻度间隔命令</p>
 *
 */

public class SwapSpacingAction extends Command
{
    IShapeMediator mediator;
    CoordinateSystem curve;
    float savedX, savedY;

    public SwapSpacingAction(IShapeMediator mediator, CoordinateSystem curve)
    {
        this.mediator = mediator;
        this.curve = curve;
        
        savedX = curve.getXSpacing();
        savedY = curve.getYSpacing();
    }

    @Override
    public boolean undo()
    {
        if(!super.undo())
            return false;

        swapSpacing();
        return true;
    }

    @Override
    public boolean redo()
    {
        if(!super.redo())
            return false;

        swapSpacing();
        return true;
    }

    private void swapSpacing()
    {
        float x = curve.getXSpacing();
        float y = curve.getYSpacing();
        // The current values are read first, so the pair that is replaced becomes the one the next
        // undo or redo restores.
        curve.setSpacing(savedX, savedY);
        savedX = x;
        savedY = y;
        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), curve));
    }
}
