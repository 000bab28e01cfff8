/*
 * Undoable command for three on/off flags of a ShapeElement. Undo writes the first value of each
 * pair (printedOn, boldOn, lockedOn) and redo writes the second (printedOff, boldOff, lockedOff),
 * through setPrinted, setVisible and setLocked in that order. After either step, the editor found
 * for the stored DocumentModel is refreshed so the change shows.
 */
package app.ui.shape;

import app.doc.model.DocumentModel;
import app.doc.attrs.command.AttrCommand;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;

public class FlagsCommand extends AttrCommand {
    private ShapeElement shape;
    private DocumentModel context;
    private boolean lockedOff;
    private boolean lockedOn;
    private boolean boldOff;
    private boolean boldOn;
    private boolean printedOff;
    private boolean printedOn;

    /**
     * Each pair gives the value for undo and then for redo; for example printedOn=true and
     * printedOff=false make undo mark the shape printed and redo unmark it.
     */
    public FlagsCommand(DocumentModel context, ShapeElement shape, boolean printedOn, boolean printedOff, boolean boldOn, boolean boldOff, boolean lockedOn, boolean lockedOff) {
        this.context = context;
        this.shape = shape;
        this.printedOn = printedOn;
        this.printedOff = printedOff;
        this.boldOn = boldOn;
        this.boldOff = boldOff;
        this.lockedOn = lockedOn;
        this.lockedOff = lockedOff;
    }

    @Override
    public boolean undo() {
        this.shape.setPrinted(this.printedOn);
        this.shape.setVisible(this.boldOn);
        this.shape.setLocked(this.lockedOn);

        // When no editor is open for the model, the flags still change and nothing is refreshed.
        TextEditor ce = EditorHelper.getNavigationService().getEditor(this.context);
        if (ce != null)
            ce.refresh();
        return true;
    }

    @Override
    public boolean redo() {
        this.shape.setPrinted(this.printedOff);
        this.shape.setVisible(this.boldOff);
        this.shape.setLocked(this.lockedOff);

        TextEditor ce = EditorHelper.getNavigationService().getEditor(this.context);
        if (ce != null)
            ce.refresh();
        return true;
    }

    @Override
    public void dispose() {
        // After this, undo or redo would dereference a null shape, so neither may be called.
        this.shape = null;
        this.context = null;
    }
}
