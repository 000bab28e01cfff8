/*
 * Redo sets the sheet's child column ids to selectionBefore, and undo sets them to selectionAfter.
 * Each then queues a DropEvent of type 203 for the same objects, provided the sheet has a
 * document, so listeners hear about the shapes in both directions.
 */
package app.command2;

import sheet.edit.Command;
import app.slide.layout.SheetModel;
import app.view.layout.event.DropEvent;
import emo.interfaces.graphics.ISolidObject;

/**
 * Restores a stored selection on a sheet and notifies the document about the
 * given objects.
 */
public final class SelectionCommand2 extends Command {
    private int[] selectionAfter;
    private int[] selectionBefore;
    private ISolidObject[] objects;
    private SheetModel container;
    /**
     * sel becomes the ids redo applies, and cs the ids undo applies.
     */
    public SelectionCommand2(SheetModel sheet, ISolidObject[] items, int[] sel, int[] cs) {
        this.container = sheet;
        this.objects = items;
        this.selectionBefore = sel;
        this.selectionAfter = cs;
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            container.setChildColumnIds(selectionBefore);

            // A sheet without a document still gets its selection set; only the notification is
            // skipped.
            if (container.getDocument() != null) {
                DropEvent event = new DropEvent(container, 203, objects);
                container.getDocument().addShapeListener(event);
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            container.setChildColumnIds(selectionAfter);

            if (container.getDocument() != null) {
                DropEvent event = new DropEvent(container, 203, objects);
                container.getDocument().addShapeListener(event);
            }

            return true;
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        this.selectionBefore = null;
        this.container = null;
    }
}
