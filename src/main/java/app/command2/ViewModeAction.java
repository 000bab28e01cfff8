/*
 * Undoable command that links or unlinks the document's editor pair. When enable is true, redo
 * unlinks and undo links again; when false, the two directions are reversed.
 */
package app.command2;

import app.shape.draw.TextFormatUtils;
import sheet.edit.Command;
import app.imagecache.DocumentModel;

public final class ViewModeAction extends Command {

    private DocumentModel owner;
    private boolean enable;

    public ViewModeAction(DocumentModel view, boolean enable) {
        this.owner = view;
        this.enable = enable;
    }

    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        // Once release has cleared the owner, both directions return false without acting.
        if (owner == null) {
            return false;
        }
        if (enable) {
            TextFormatUtils.unlinkEditorPair(owner);
        } else {
            TextFormatUtils.linkEditorPair(owner);
        }
        return true;
    }

    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (owner == null) {
            return false;
        }
        if (!enable) {
            TextFormatUtils.unlinkEditorPair(owner);
        } else {
            TextFormatUtils.linkEditorPair(owner);
        }
        return true;
    }

    public void release() {
        super.release();
        owner = null;
    }
}
