/*
 * Undo entry for slide-sorter items found through the owner's context editor: undo inserts the
 * items back at index, and redo passes them to insertItemsWithUndo. Both return false without
 * touching the panel when the base Command refuses, and both skip the panel when the editor has
 * none.
 */
package app.slide.view;

import app.slide.layout.PresentationSlide;
import sheet.edit.Command;

public class SelectionUndoAction extends Command {
    private int index;
    private PresentationSlide[] items;
    final SlideSorterPanel owner;

    public SelectionUndoAction(SlideSorterPanel owner, int index, PresentationSlide[] items) {
        this.owner = owner;
        this.index = index;
        this.items = items;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        SlideSorterPanel panel = ((SlideEditorPanel) this.owner.context.getEditor()).getTextPanel();
        if (panel != null) {
            panel.insertItemsWithUndo(this.items);
        }
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        SlideSorterPanel panel = ((SlideEditorPanel) this.owner.context.getEditor()).getTextPanel();
        if (panel != null) {
            panel.insertItemsAt(this.index, this.items);
        }
        return true;
    }

    @Override
    public void release() {
    }
}
