/*
 * Undoable change of one handle of a ShapeElement: useStart picks the start or the end field, undo
 * writes startValue and redo writes endValue.
 */
package app.ui.shape;

import app.doc.attrs.command.AttrCommand;

class IntRangeCommand extends AttrCommand {

    private int startValue;
    private int endValue;

    private ShapeElement target;

    boolean useStart;

    /**
     * For example, (s, 5, 9, false) sets s's end handle to 5 on undo and to 9 on redo; the start
     * handle is untouched.
     */
    IntRangeCommand(ShapeElement target, int startValue, int endValue, boolean useStart) {
        this.target = target;
        this.startValue = startValue;
        this.endValue = endValue;
        this.useStart = useStart;
    }

    @Override
    public boolean undo() {
        if (this.useStart) {
            this.target.setStart(this.startValue);
        } else {
            this.target.setEnd(this.startValue);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (this.useStart) {
            this.target.setStart(this.endValue);
        } else {
            this.target.setEnd(this.endValue);
        }
        return true;
    }

    @Override
    public void dispose() {
        this.target = null;
    }
}
