package app.sheet.edit4.undo;

import sheet.edit.Command;
import app.layout.page.ShapeNode;

/**
 * Undo step for a change of a table's last row or last column index: undo puts the old index
 * back, redo the new one. RangeEditor records one before it sets the index when it drops empty
 * rows or columns.
 */
public final class TableSizeCommand extends Command {

    /** What the command changes: the last row index or the last column index of the table. */
    public static final int LAST_ROW = 1;
    public static final int LAST_COLUMN = 2;

    private ShapeNode table;
    private final int oldValue;
    private final int newValue;
    private final int kind;

    /**
     * @param kind {@link #LAST_ROW} or {@link #LAST_COLUMN}
     */
    public TableSizeCommand(ShapeNode table, int oldValue, int newValue, int kind) {
        this.table = table;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.kind = kind;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        apply(oldValue);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        apply(newValue);
        return true;
    }

    @Override
    public void release() {
        this.table = null;
        super.release();
    }

    private void apply(int value) {
        if (table == null) {
            return;
        }
        if (kind == LAST_ROW) {
            table.setLastRow(value);
        } else if (kind == LAST_COLUMN) {
            table.setLastCol(value);
        }
    }
}
