package app.shape.layout;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.CompoundEdit;

/**
 * The node editor that lays out the employees of a JalsaLio diagram for BinderImpl: it works
 * through the mediator it was given and records each change of the node tree in an undo group.
 */
public interface DialogConfig {

    /** Sets the mediator the later node changes go through. */
    void setMediator(IShapeMediator mediator);

    /**
     * Ends the layout of a node: lays out its subtree anew, with the given assistants (null when
     * it keeps its own), and records the change in the undo group.
     */
    void finishLayout(CompoundEdit edit, ISolidObject node, int[] assists);
}
