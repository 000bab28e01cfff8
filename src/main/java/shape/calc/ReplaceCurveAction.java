/*
 * An undoable command that moves one coordinate system's state into another. undo and redo run the
 * same swap: the current target is first copied into the source's sheet and kept as the new
 * source, then the source's axes, data pointer and axis attributes are copied onto the target.
 * After that the source is disposed, the target is optionally added to the view, and a selection
 * event for the target is fired.
 */
package shape.calc;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IShapeMediator;

import app.clipboard.SelectionEvent;
import ruler.CoordinateSystem;
import ruler.Ruler;
import sheet.edit.Command;

/**
 * <p>Description: 替换坐标系的命令</p>
 *
 */

public class ReplaceCurveAction extends Command
{
    private CoordinateSystem source;
    private CoordinateSystem copy;
    private IShapeMediator mediator;
    private boolean replaceShape;

    public ReplaceCurveAction(IShapeMediator mediator, CoordinateSystem source,
        CoordinateSystem copy, boolean replaceShape)
    {
        this.mediator = mediator;
        this.source = source;
        this.copy = copy;
        this.replaceShape = replaceShape;
    }

    @Override
    public boolean undo()
    {
        if(!super.undo())
            return false;

        applyCopy(source);
        return true;
    }

    @Override
    public boolean redo()
    {
        if(!super.redo())
            return false;

        applyCopy(source);
        return true;
    }

    private void applyCopy(CoordinateSystem cs)
    {
        DoorData sd = cs.getCellObjectSheet();
        DoorData nd = copy.getCellObjectSheet();
        // keep a copy of the current target in the source sheet for the next swap
        source = (CoordinateSystem)sd.getEntry(49,
            DoorsUtil.copyEntry(nd, 49, copy.getColumnNumber(), sd, 49, -1,
            268435456));

        // Both axes of the target are overwritten from the matching axes of the source.
        Ruler rl1 = copy.getAxis(true);
        Ruler rr1 = copy.getAxis(false);
        Ruler rl2 = cs.getAxis(true);
        Ruler rr2 = cs.getAxis(false);
        rl1.copyFrom(rl2);
        rr1.copyFrom(rr2);

        copy.setDataByPointer(cs.getDataByPointer());

        emo.doors.AttrTable att1 = cs.getShareAttLib();
        emo.doors.AttrTable att2 = copy.getShareAttLib();

        // The fill, line-other and line attributes are all read from the source's true axis and
        // copied into the target's table. Each new index is given to both target axes, so the two
        // axes share them.
        int li = AttrTable.copyAttr(
            att1, att2, rl2.getFillAttRow(), rl2.getFillAttLib(),
            nd.size());
        rl1.setFillAttLib(li);
        rr1.setFillAttLib(li);
        li = AttrTable.copyAttr(att1, att2, rl2.getFillAttRow(), rl2.getLineOtherLib(), nd.size());
        rl1.setLineOtherLib(li);
        rr1.setLineOtherLib(li);
        li = AttrTable.copyAttr(att1, att2, rl2.getLineAttRow(), rl2.getLineAttLib(), nd.size());
        rl1.setLineAttLib(li);
        rr1.setLineAttLib(li);

        // Setting cs to null only clears the local parameter; the source field already refers to
        // the new snapshot.
        cs.dispose();
        cs = null;

        // Adds the target to the view only when the command was built to replace the shape.
        if(replaceShape)
            copy.addToView(mediator);

        mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(mediator.getView(), copy));
    }

    @Override
    public void die()
    {
        source = null;
        copy = null;
        mediator = null;
    }
}
