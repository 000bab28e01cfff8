package app.cells.task;

import emo.interfaces.spreadsheet.SheetModel2;
import sheet.edit.ActionList;

/**
 * Undo of a style change on whole rows or whole columns. It is made before the change and keeps
 * the row (or column) style indexes of the span that the sheet holds; undo keeps the indexes found
 * then, for redo, and puts the old ones back. The cell styles inside the span are not kept here:
 * callers add a RangeUndo for them. Whole-sheet bounds are cut to the rows and columns in use.
 */
public class RowUndo extends ActionList {
    private SheetModel2 model;
    private final int start;
    private final int end;
    /** true: the span is rows start..end; false: columns start..end. */
    private final boolean rows;
    private int[] before;
    private int[] after;

    public RowUndo(SheetModel2 model, int start, int end, boolean rows) {
        this.model = model;
        this.start = start;
        this.end = end;
        this.rows = rows;
        this.before = capture();
    }

    /** Index i of the result holds the style index of row (or column) start + i. */
    private int[] capture() {
        int last = this.rows ? Math.min(this.end, this.model.getMaxRow())
                : Math.min(this.end, this.model.getColumnCount() - 1);
        int count = Math.max(0, last - this.start + 1);
        int[] styles = new int[count];
        for (int i = 0; i < count; i++) {
            styles[i] = this.rows ? this.model.resolveIndex(this.start + i, -1)
                    : this.model.getColumnValue(this.start + i);
        }
        return styles;
    }

    private void restore(int[] styles) {
        for (int i = 0; i < styles.length; i++) {
            if (this.rows) {
                this.model.setRowEntry(this.start + i, styles[i]);
            } else {
                this.model.setColumnEntry(this.start + i, styles[i]);
            }
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        this.after = capture();
        restore(this.before);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        restore(this.after);
        return true;
    }

    @Override
    public void die() {
        super.die();
        this.model = null;
        this.before = null;
        this.after = null;
    }
}
