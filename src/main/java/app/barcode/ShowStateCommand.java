/*
 * Undoable switch of the owner view's text editor into or out of edit mode: undo() applies enabled
 * and redo() applies its opposite.
 */
package app.barcode;

import sheet.edit.ActionList;
import app.doc.util.TextEditor;

public class ShowStateCommand extends ActionList {
    ShapeEditor owner;
    boolean enabled;
    /**
     * -1 means no caret position; the two-argument constructor leaves it that way.
     */
    long position = -1;

    public ShowStateCommand(ShapeEditor owner, boolean enabled, long position) {
        this.owner = owner;
        this.enabled = enabled;
        this.position = position;
    }

    public ShowStateCommand(ShapeEditor owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public boolean undo() {
        setState(this.enabled);
        return true;
    }

    @Override
    public boolean redo() {
        setState(!this.enabled);
        return true;
    }

    /**
     * Entering edit mode moves the caret to position when one was given; leaving it does not touch
     * the caret. The view's component must be a TextEditor.
     */
    void setState(boolean show) {
        if (show) {
            TextEditor textEditor = (TextEditor) this.owner.getView().getComponent();
            textEditor.enterEditMode();
            if (this.position != -1) {
                textEditor.getCaret().setPosition(this.position);
            }
        } else {
            ((TextEditor) this.owner.getView().getComponent()).exitEditMode();
        }
    }

    public void release() {
        this.owner = null;
    }
}
