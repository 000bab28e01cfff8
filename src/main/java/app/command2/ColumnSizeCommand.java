/*
 * Redo writes the sizing object's code into the item's column when that column exists, and
 * otherwise appends it as a new column size. Undo removes the column at the stored index in either
 * case. Both steps act only when the base Command allows them.
 */
package app.command2;

import sheet.edit.Command;
import app.chart.style.Item;
import app.view.layout.DrawObject;

/**
 * Sets or appends a column size on an item; undo removes the column again.
 */
public final class ColumnSizeCommand extends Command {
    private Item sheet;
    private int column;
    private DrawObject sizing;


    public ColumnSizeCommand(Item sheet, int column, DrawObject sizing) {
        this.sheet = sheet;
        this.column = column;
        this.sizing = sizing;
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            // A column equal to getMaxColumn still counts as existing, so only indexes above it
            // append.
            if (column <= sheet.getMaxColumn())
                sheet.setColumnSize(sizing.getObjectCode(), column);
            else {
                sheet.addColumnSize(sizing.getObjectCode());
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            sheet.removeColumn(column);
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        this.sheet = null;
        this.sizing = null;
    }
}
