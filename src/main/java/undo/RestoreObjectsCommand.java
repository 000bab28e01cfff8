/*
 * Undo record for objects already taken out of their kind-91 slots. The lists arrive filled and in
 * step, index i belonging to object i.
 */
package undo;

import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetComponent;
import sheet.edit.ActionList;

import java.util.ArrayList;

class RestoreObjectsCommand extends ActionList {
    private DoorData sheet;
    private ArrayList objects;
    private ArrayList indexes;

    RestoreObjectsCommand(ArrayList objs, ArrayList idxs, DoorData sheet) {
        this.objects = objs;
        this.indexes = idxs;
        this.sheet = sheet;
    }

    @Override
    public boolean undo() {
        // Walks from the end, removing each object from the list as it goes back into its slot.
        // The list is empty afterwards, while indexes is unchanged.
        int i = this.objects.size() - 1;
        while (i >= 0) {
            int index = ((Integer) this.indexes.get(i)).intValue();
            this.sheet.replaceItem(91, index, this.objects.remove(i));
            i--;
        }
        return true;
    }

    @Override
    public boolean redo() {
        // Reads each slot again in index order and empties it, refilling the list in the order
        // undo() expects.
        int size = this.indexes.size();
        for (int i = 0; i < size; i++) {
            int index = ((Integer) this.indexes.get(i)).intValue();
            this.objects.add(this.sheet.getEntry(91, index));
            this.sheet.replaceItem(91, index, null);
        }
        return true;
    }

    @Override
    public void die() {
        // Repaints any objects still held, that is, after construction or redo().
        for (Object obj : this.objects) {
            if (obj instanceof SheetComponent) {
                ((SheetComponent) obj).repaint2();
            }
        }
    }
}
