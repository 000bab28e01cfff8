/*
 * Undo record for pasted kind-91 objects over a text range. undo() empties the store slot of every
 * object run in the range and keeps the objects and indices. redo() puts them back in the same run
 * order and then clears the lists. redo() needs an earlier undo(), since only undo() creates the
 * lists.
 */
package undo;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.SheetComponent;
import sheet.edit.ActionList;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.style2.AttrStyleManager;

import java.util.ArrayList;

class RangeEditCommand extends ActionList {
    private ArrayList oldItems;
    private ArrayList indexes;
    private long startPos;
    private long count;
    private DocumentModel target;

    RangeEditCommand(DocumentModel doc, long start, long count) {
        this.target = doc;
        this.startPos = start;
        this.count = count;
    }

    @Override
    public boolean undo() {
        long pos = this.startPos;
        // end is the last offset of the range, or start itself when count is zero or less.
        long end = pos + (this.count > 0 ? this.count - 1 : 0);
        AttrStyleManager ls = (AttrStyleManager) this.target.getEditor();
        DoorData sheet = this.target.getDocument();
        ArrayList objs = new ArrayList();
        ArrayList idxs = new ArrayList();
        while (pos <= end) {
            TextRun run = this.target.getLeafElement(pos);
            pos = run.getEnd(this.target);
            int i = ls.getObjectIndex(run);
            if (i != Integer.MIN_VALUE) {
                if (objs != null) {
                    objs.add(sheet.getEntry(91, i));
                    idxs.add(Integer.valueOf(i));
                }
                sheet.replaceItem(91, i, null);
            }
        }
        this.oldItems = objs;
        this.indexes = idxs;
        return true;
    }

    @Override
    public boolean redo() {
        long pos = this.startPos;
        long end = pos + (this.count > 0 ? this.count - 1 : 0);
        AttrStyleManager ls = (AttrStyleManager) this.target.getEditor();
        DoorData sheet = this.target.getDocument();
        AttrTable table = this.target.getAttrTable();
        int i1 = 0;
        while (pos <= end) {
            TextRun run = this.target.getLeafElement(pos);
            pos = run.getEnd(this.target);
            int i = ls.getObjectIndex(run);
            // Runs and saved entries are paired by position i1, which moves on only after an entry
            // is restored.
            if (i != Integer.MIN_VALUE && i1 < this.oldItems.size() && i1 < this.indexes.size()) {
                DoorsObject old = (DoorsObject) this.oldItems.get(i1);
                if (old != null) {
                    int index = sheet.replaceItem(91, ((Integer) this.indexes.get(i1)).intValue(), old);
                    // When the store returns a different slot than the run refers to, the run's
                    // attribute is rewritten to the new index with order -48.
                    if (index != i) {
                        run.setPosition(table.setAttribute(268435469, run.getCachedAttr(), -48, index), this.target);
                    }
                    i1++;
                }
            }
        }
        // Cleared so that die() after redo has nothing to repaint.
        this.oldItems.clear();
        this.indexes.clear();
        return true;
    }

    @Override
    public void die() {
        // Objects still held after an undo are repainted through repaint2.
        if (this.oldItems != null) {
            for (Object obj : this.oldItems) {
                if (obj instanceof SheetComponent) {
                    ((SheetComponent) obj).repaint2();
                }
            }
        }
    }
}
