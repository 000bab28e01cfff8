/*
 * Moves a cell pointer between layouts that the document model looks up by id. When from and to
 * differ, redo places the pointer at index in the from layout, sets the flat object's active index
 * to from and removes the pointer from the to layout. Undo reverses this using the position
 * recorded in object. When from and to match, both directions call setCell on that one layout.
 */
package app.command2;

import sheet.edit.Command;
import app.imagecache.DocumentModel;
import app.slide.layout.SlideLayout;
import app.shape.draw.ArrayUtils2;

/**
 * Moves a cell from one layout to another, or to a new position within the
 * same layout.
 */
public class CellMoveCommand extends Command {

    private DocumentModel controller;
    private int to;
    private int index = -1;
    private int from;
    private int pointer;
    /**
     * Stays -1 until the first redo, then holds the pointer's prior position as returned by
     * ArrayUtils2.indexOf; undo uses it, and later redos keep it unchanged.
     */
    private int object = -1;

    public CellMoveCommand(DocumentModel controller, int from, int index, int to, int index2) {
        this.controller = controller;

        this.from = from;
        this.index = index;
        this.to = to;
        this.pointer = index2;
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            if (from != to) {
                controller.getFlatById(from).placeCell(pointer, index);
                controller.getFlatObject(pointer).setActiveIndex(from);
                SlideLayout toCell = controller.getFlatById(to);
                // Read before removeCell runs, so the lookup sees the to layout's steps with the
                // pointer still present.
                if (object == -1)
                    object = ArrayUtils2.indexOf(toCell.getDefaultSteps(), pointer);
                toCell.removeCell(pointer);
            } else {
                SlideLayout format = controller.getFlatById(from);
                if (object == -1)
                    object = ArrayUtils2.indexOf(format.getDefaultSteps(), pointer);
                format.setCell(pointer, index);

            }
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            if (from != to) {
                controller.getFlatById(to).placeCell(pointer, object);
                controller.getFlatObject(pointer).setActiveIndex(to);
                controller.getFlatById(from).removeCell(pointer);
            } else {
                controller.getFlatById(from).setCell(pointer, object);
            }
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        this.controller = null;
    }

}
