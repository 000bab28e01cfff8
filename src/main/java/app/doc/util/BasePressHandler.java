package app.doc.util;

import java.awt.event.MouseEvent;

/**
 * Handler of the mouse presses in a text editor, which its Marker hands each press to. It keeps
 * the pointer state of the editor's gestures; subclasses turn a press into caret moves and
 * selections.
 */
public abstract class BasePressHandler {

    /** the text editor whose presses are handled */
    protected TextEditor editor;
    /** the pointer state of the gestures in the editor */
    protected PointerState pointerState;
    /** whether the editor took no edits when the handler was made */
    protected boolean readOnly;
    /** whether the last press was taken up by the handler; each press starts it as false */
    protected boolean pressHandled;

    /**
     * Creates the press handler of a text editor.
     * @param editor the text editor
     */
    public BasePressHandler(TextEditor editor) {
        this.editor = editor;
        this.pointerState = new PointerState(editor);
        this.readOnly = !editor.isEditable();
    }

    /**
     * Handles a mouse press in the editor.
     * @param event the press
     */
    public abstract void onMousePressed(MouseEvent event);

    /**
     * Moves the pointer state to the point of the event: the current point becomes the previous
     * one, and the button and time of the event are kept.
     * @param event the mouse event
     */
    protected void updatePointer(MouseEvent event) {
        pointerState.setPreviousPoint(pointerState.getCurrentPoint());
        pointerState.setCurrentPoint(event.getPoint());
        pointerState.setDragButton(event.getButton());
        pointerState.setTimestamp(event.getWhen());
    }

    /**
     * Whether the editor takes no edits: it was read-only when the handler was made, or is so now.
     */
    protected boolean isReadOnly() {
        return readOnly || !editor.isEditable();
    }
}
