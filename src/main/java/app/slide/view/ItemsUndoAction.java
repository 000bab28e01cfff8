/*
 * Undo entry for slide-sorter items: redo selects items.length entries starting at index, and undo
 * inserts the items back. Both find the panel through the first item's document, so items needs at
 * least one entry, and both stop early when the base Command refuses.
 */
package app.slide.view;

import app.slide.layout.PresentationSlide;
import sheet.edit.Command;

public class ItemsUndoAction extends Command {
    private int index;
    private PresentationSlide[] items;

    public ItemsUndoAction(int index, PresentationSlide[] items) {
        this.index = index;
        this.items = items;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        SlideSorterPanel panel = ((SlideEditorPanel) this.items[0].getDocument()
                .getViewport()).getTextPanel();
        if (panel != null) {
            panel.selectRange(this.index, this.items.length);
        }
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        SlideSorterPanel panel = ((SlideEditorPanel) this.items[0].getDocument()
                .getViewport()).getTextPanel();
        if (panel != null) {
            panel.insertItemsWithUndo(this.items);
        }
        return true;
    }

    @Override
    public void release() {
    }
}
