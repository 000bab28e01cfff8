/*
 * Undoable label change: undo applies the constructor's second argument (newText) and redo applies
 * its third (previousText). Only the label field changes, not the document text.
 */
package app.ui.shape;

import app.doc.attrs.command.AttrCommand;

public class TextSwapCommand extends AttrCommand {

    private ShapeElement shape;
    private String previousText;
    private String newText;

    public TextSwapCommand(ShapeElement shape, String newText, String previousText) {
        this.shape = shape;
        this.newText = newText;
        this.previousText = previousText;
    }

    @Override
    public boolean undo() {
        this.shape.setName(this.newText);
        return true;
    }

    @Override
    public boolean redo() {
        this.shape.setName(this.previousText);
        return true;
    }

    @Override
    public void dispose() {
        this.shape = null;
    }
}
