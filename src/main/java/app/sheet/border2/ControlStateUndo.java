/*
 * Restores row or column indices on the sheet's attribute tables from two arrays kept in parallel
 * with getAttributeTables. applyState picks oldIndices or newIndices from the forward flag and
 * whether it is undoing. For range type 30 it sets column indices, for type 10 row indices, and
 * for any other type nothing. Only tables with a flag bit from 0xc set and an entry other than -1
 * are changed.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.sheet.drawing2.AttributeTable;
import app.task.RangeData;
import emo.interfaces.spreadsheet.SheetModel2;

public class ControlStateUndo extends Command {

    private SheetModel2 sheet;
    /**
     * When true, undo applies oldIndices and redo applies newIndices. When false the roles are
     * swapped.
     */
    private boolean forward;
    private RangeData range;
    private int[] oldIndices;
    private int[] newIndices;

    /**
     * The arrays are kept without copying and must have at least as many entries as the sheet has
     * attribute tables.
     */
    public ControlStateUndo(SheetModel2 sheet, boolean forward, RangeData range, int[] oldIndices, int[] newIndices) {
        this.sheet = sheet;
        this.forward = forward;
        this.range = range;
        this.oldIndices = oldIndices;
        this.newIndices = newIndices;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        applyState(true);

        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        applyState(false);

        return true;
    }

    private void applyState(boolean undo) {
        // Without a range nothing is changed, though undo and redo still report success.
        if (range == null) {
            return;
        }
        int type = range.getType();
        AttributeTable[] tables = (AttributeTable[]) sheet.getAttributeTables();
        // A null table array gives a length of 0, so no loop runs.
        int length = tables != null ? tables.length : 0;
        // For example, forward=false with undo=true fails both tests and takes the newIndices
        // branch below.
        if ((forward && undo) || (!forward && !undo)) {
            if (type == 30) {
                for (int i = 0; i < length; i++) {
                    if ((tables[i].getFlags() & 0xc) != 0) {
                        // An entry of -1 leaves that table's index as it is.
                        if (oldIndices[i] != -1) {
                            tables[i].setColumnIndex(oldIndices[i]);
                        }
                    }
                }
            } else if (type == 10) {
                for (int i = 0; i < length; i++) {
                    if ((tables[i].getFlags() & 0xc) != 0) {
                        if (oldIndices[i] != -1) {
                            tables[i].setRowIndex(oldIndices[i]);
                        }
                    }
                }
            }
        } else {
            if (type == 30) {
                if (tables != null) {
                    for (int i = 0; i < length; i++) {
                        if ((tables[i].getFlags() & 0xc) != 0) {
                            if (newIndices[i] != -1) {
                                tables[i].setColumnIndex(newIndices[i]);
                            }
                        }
                    }
                }
            } else if (type == 10) {
                for (int i = 0; i < length; i++) {
                    if ((tables[i].getFlags() & 0xc) != 0) {
                        if (newIndices[i] != -1) {
                            tables[i].setRowIndex(newIndices[i]);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        sheet = null;
        range = null;
        newIndices = null;
        oldIndices = null;
    }
}
