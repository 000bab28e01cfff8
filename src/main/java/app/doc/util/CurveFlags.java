package app.doc.util;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

/**
 * Cursor manager of a text editor's mouse input handler: it keeps the current cursor type and
 * shows the matching cursor on the editor. This base knows the text cursor (type 1) and the
 * default cursor (type 0); -1 stands for no cursor. Subclasses such as CursorManager add their
 * own cursor types, delay timer and rules.
 */
public class CurveFlags implements ActionListener {

    /** the mouse input handler whose editor shows the cursor */
    protected Marker handler;
    /** the current cursor type, -1 when none is shown */
    private byte cursorType = -1;

    public CurveFlags() {
    }

    /**
     * Creates a cursor manager for the given mouse input handler.
     * @param handler the mouse input handler whose editor shows the cursor
     */
    public CurveFlags(Marker handler) {
        this.handler = handler;
    }

    /**
     * The base has no delay timer, so a timer event just updates the cursor.
     * @param event the ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        updateCursor();
    }

    /**
     * Updates the cursor; the base has no delay, so it updates at once.
     */
    public void startTimer() {
        updateCursor();
    }

    /**
     * Stops a pending delayed update; the base never delays, so nothing is pending.
     */
    public void stopTimer() {
    }

    /**
     * Shows the cursor of the current type on the editor, the text cursor when none is set yet.
     */
    public void updateCursor() {
        if (handler == null || handler.getTextEditor() == null || !isCursorAllowed()) {
            return;
        }
        setCursorType(cursorType == -1 ? (byte) 1 : cursorType);
    }

    /**
     * Maps a mouse handler's cursor code to a cursor type: -1 stays -1 (no cursor), 1 is the text
     * cursor, every other code the default cursor.
     * @param cursor the cursor code to map
     * @return the cursor type
     */
    public byte mapCursorCode(int cursor) {
        return cursor == -1 || cursor == 1 ? (byte) cursor : (byte) 0;
    }

    /**
     * Whether the cursor may be changed now; the base always allows it.
     */
    protected boolean isCursorAllowed() {
        return true;
    }

    /**
     * Sets the type of the cursor and shows its cursor on the editor.
     * @param type cursor type
     */
    public void setCursorType(byte type) {
        Cursor cursor = getCursor(type);
        // No cursor (type -1) leaves the visible cursor as it is, so the next update counts as a change.
        if (cursor == null) {
            cursorType = -1;
            return;
        }
        cursorType = type;
        if (handler != null && handler.getTextEditor() != null) {
            handler.getTextEditor().setCursor(cursor);
        }
    }

    /**
     * Gets the cursor by given type: null for -1, the text cursor for 1, else the default cursor.
     * @param c cursor type
     * @return the cursor for the given type
     */
    public Cursor getCursor(byte c) {
        switch (c) {
            case -1:
                return null;
            case 1:
                return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
            default:
                return Cursor.getDefaultCursor();
        }
    }

    /**
     * Returns the current cursor type.
     * @return the current cursor type, -1 when none is shown
     */
    public byte getCursorType() {
        return cursorType;
    }

    /**
     * Resets the cursor type, so the next update shows a cursor again.
     */
    public void resetCursorType() {
        cursorType = -1;
    }

    /**
     * Handles the mouse released event: the cursor type is reset.
     * @param m the MouseEvent
     */
    public void handleMouseRelease(MouseEvent m) {
        setCursorType((byte) -1);
    }

    /**
     * Lets go of the mouse input handler; later updates do nothing.
     */
    public void release() {
        handler = null;
    }
}
