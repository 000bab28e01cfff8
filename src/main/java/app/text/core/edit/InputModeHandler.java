package app.text.core.edit;

import app.doc.model.CellRef;
import app.doc.util.ActionContext;
import app.doc.util.HitState;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ShapeView;

import java.awt.Point;

/**
 * The handler of a text editor's input mode: it installs the keys, listeners and layout of its
 * mode (a text field, a text area, a password field, a text pane, or a state of the document
 * editor) into the view, and gives the attributes typed text takes.
 */
public interface InputModeHandler {

    /** Installs the handler into the view according to its mode. */
    void install();

    /** Removes from the view what install put there. */
    void uninstall();

    /** The mode (the type of state) the handler serves. */
    int getMode();

    void setMode(int mode);

    /** The hit and cursor state of the mouse in the view. */
    HitState getMouseHandler();

    /** Handles a press of the mouse at location. */
    void handlePress(Point location);

    void flush();

    /** The attributes typed text takes. */
    CellRef getTextShape();

    void dispose();

    /** The view of the shapes drawn in targetView. */
    ShapeView createView(ActionContext targetView, IShapeMediator mediator);

    boolean isActive();

    void setActive(boolean active);
}
