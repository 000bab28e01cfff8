/*
 * An undoable command that saves, for both axes, whether labels are shown and whether ticks are
 * drawn. Each undo or redo swaps the four saved flags with the axes' current flags, so calls
 * alternate between the two states, and then fires a selection event for the coordinate system.
 */
package shape.calc;

import emo.interfaces.graphics.IShapeMediator;

import app.clipboard.SelectionEvent;
import ruler.CoordinateSystem;
import ruler.Ruler;
import sheet.edit.Command;

/**
 * <p>Description: 交换坐标轴标签与刻度显示状态的命令</p>
 *
 */

public class ToggleDegreesAction extends Command
{
    IShapeMediator mediator;
    CoordinateSystem curve;
    boolean leftDegrees;
    boolean rightDegrees;
    boolean leftMin;
    boolean rightMin;

    public ToggleDegreesAction(IShapeMediator mediator, CoordinateSystem curve)
    {
        this.mediator = mediator;
        this.curve = curve;

        // The true axis is kept as left and the false axis as right. The flags read here are what
        // the first undo puts back.
        Ruler left = curve.getAxis(true);
        Ruler right = curve.getAxis(false);
        leftDegrees = left.isShowLabels();
        rightDegrees = right.isShowLabels();
        leftMin = left.isDrawTicks();
        rightMin = right.isDrawTicks();
    }

    @Override
    public boolean undo()
    {
        if(!super.undo())
            return false;

        swapDegreeState();
        return true;
    }

    @Override
    public boolean redo()
    {
        if(!super.redo())
            return false;

        swapDegreeState();
        return true;
    }

    private void swapDegreeState()
    {
        Ruler left = curve.getAxis(true);
        Ruler right = curve.getAxis(false);

        // The current flags are read before any setter runs, so the saved values from the previous
        // call are not lost.
        boolean ld = left.isShowLabels();
        boolean rd = right.isShowLabels();
        boolean lm = left.isDrawTicks();
        boolean rm = right.isDrawTicks();

        left.setShowLabels(leftDegrees);
        right.setShowLabels(rightDegrees);
        left.setDrawTicks(leftMin);
        right.setDrawTicks(rightMin);

        leftDegrees = ld;
        rightDegrees = rd;
        leftMin = lm;
        rightMin = rm;
        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), curve));
    }
}
