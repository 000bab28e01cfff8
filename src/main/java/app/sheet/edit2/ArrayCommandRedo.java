/*
 * Undoable command that captures the last count RevisionInfo entries stored under (0, 20) when it
 * is built. Undo removes those entries and their highlights, then asks the TrackChanges entry
 * found under 19 to refresh once. Redo writes them back and highlights only the ones isHighlighted
 * reports.
 */
package app.sheet.edit2;

import sheet.edit.Command;
import emo.interfaces.spreadsheet.RevisionInfo;
import emo.interfaces.spreadsheet.SpreadsheetView;

public class ArrayCommandRedo extends Command {
    SpreadsheetView sheet;
    /**
     * Number of trailing entries captured; undo and redo each loop this many times over cells.
     */
    int count;
    RevisionInfo[] cells;

    public ArrayCommandRedo(SpreadsheetView spView, int numberToTrack) {
        this.sheet = spView;
        this.count = numberToTrack;
        this.cells = new RevisionInfo[this.count];
        this.loadCells();
    }

    /**
     * Reads the tail of the list: with 10 entries and count 3, positions 7, 8 and 9 go into
     * cells[0], cells[1] and cells[2]. With no entries, or fewer than count, every slot stays
     * null.
     */
    private void loadCells() {
        int arraysCount = this.sheet.getDoorData(0).getRowLength(20);
        int n = this.cells.length;
        if (arraysCount <= 0 || arraysCount < n) {
            return;
        }
        for (int i = 0; i < n; ++i) {
            this.cells[i] = (RevisionInfo)this.sheet.getAttr(0, 20, arraysCount - n + i);
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        for (int i = 0; i < this.count; ++i) {
            // Each entry is cleared at the index it reports itself, not at the position it was
            // read from.
            this.sheet.setAttr(0, 20, this.cells[i].getIndex(), null);
            TrackChanges.clearHighlight(this.sheet, this.cells[i]);
        }
        // The refresh runs once after every entry is cleared, and is skipped when no TrackChanges
        // entry is found.
        TrackChanges tc = (TrackChanges)this.sheet.findEntry(19);
        if (tc != null) {
            tc.refreshHighlights();
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        TrackChanges tc = (TrackChanges)this.sheet.findEntry(19);
        for (int i = 0; i < this.count; ++i) {
            this.sheet.setAttr(0, 20, this.cells[i].getIndex(), this.cells[i]);
            if (!TrackChanges.isHighlighted(this.cells[i], this.sheet)) continue;
            tc.highlightChange(this.cells[i]);
        }
        return true;
    }

    @Override
    public void release() {
        // Only the snapshot is dropped here; the view reference is kept.
        this.cells = null;
    }
}
