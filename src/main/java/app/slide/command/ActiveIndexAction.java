package app.slide.command;

import app.imagecache.DocumentModel;
import sheet.edit.ActionList;

/**
 * Undo step that brings back the document's active slide position (getLayerCount). One made with
 * undo set acts when it is undone, one made without when it is redone, as SelectionState does;
 * put before and after the steps of an edit, the pair shows that slide again both ways.
 */
public class ActiveIndexAction extends ActionList {

    private DocumentModel document;
    private final int index;
    private final boolean undo;

    /**
     * @param document the document
     * @param index the slide position to show again
     * @param undo true to act on undo, false to act on redo
     */
    public ActiveIndexAction(DocumentModel document, int index, boolean undo) {
        this.document = document;
        this.index = index;
        this.undo = undo;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (undo) {
            document.gotoPage(index, false);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (!undo) {
            document.gotoPage(index, false);
        }
        return true;
    }

    @Override
    public void die() {
        super.die();
        document = null;
    }
}
