package app.editor.input;

import app.doc.model.CellRef;
import app.doc.util.TextEditor;
import app.geom.render.Bounds;
import app.text.core.edit.InputModeHandler;

/**
 * Base of the document editor's mode handlers: it holds the view the mode is installed into,
 * the bounds of the node the last mouse lookup hit, and whether the mode is active.
 */
public abstract class AttrOps implements InputModeHandler {

    /** The main view the mode is installed into */
    protected TextEditor view;

    /** Bounds of the node found under the mouse, filled by each lookup */
    protected Bounds hitBounds = new Bounds();

    private boolean active;

    protected AttrOps(TextEditor view) {
        this.view = view;
    }

    /** The attributes of the selection, which typed text takes. */
    @Override
    public CellRef getTextShape() {
        return view.getSelectionStyler().getAttributes();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }
}
