/*
 * Undo step that calls swapControlEnds on one controller with a stored value and slot; undo and
 * redo both make the identical call through applyValue.
 */
package app.contentcontrol;

import sheet.edit.ActionList;

public class FlagAction extends ActionList
{
    private int value;

    private int slot;

    private SdtController target;

    public FlagAction(SdtController target, int slot, int value)
    {
        this.target = target;
        this.slot = slot;
        this.value = value;
    }

    @Override
    public boolean undo()
    {
        applyValue();

        return true;
    }

    @Override
    public boolean redo()
    {
        applyValue();

        return true;
    }


    public boolean applyValue()
    {
        // Arguments go in value-then-slot order, the reverse of the constructor's parameter order.
        target.swapControlEnds(value, slot);

        return true;
    }

    @Override
    public void dispose()
    {
        target = null;
        slot = 0;
        value = 0;
    }
}
