/*
 * Undo record for one object added to the kind-91 store: undo() takes it out of its slot and keeps
 * it, and redo() puts it back in the same slot and drops the reference.
 */
package undo;

import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetComponent;
import sheet.edit.ActionList;

class RemoveObjectCommand extends ActionList {
    Object saved;
    int index;
    DoorData sheet;

    RemoveObjectCommand(int i, DoorData sheet) {
        this.index = i;
        this.sheet = sheet;
    }

    @Override
    public boolean undo() {
        this.saved = this.sheet.getEntry(91, this.index);
        this.sheet.replaceItem(91, this.index, null);
        return true;
    }

    @Override
    public boolean redo() {
        this.sheet.replaceItem(91, this.index, this.saved);
        this.saved = null;
        return true;
    }

    @Override
    public void die() {
        // Only an object still held from the last undo() is repainted.
        if (this.saved instanceof SheetComponent) {
            ((SheetComponent) this.saved).repaint2();
        }
    }
}
