/*
 * A thin resize grip inside a FormulaBar. It shows an east-west or north-south resize cursor, and
 * while the left button is dragged it passes each drag event, with the x from the latest
 * non-motion mouse event, to the parent's handleMouseDrag. A press first stops the sheet commands
 * when they have a grid. A release with the left button up ends the drag and restores the cursor,
 * and a double click on a vertical grip resets the name width.
 */
package app.dropdown;

import emo.ebeans.EBeanUtilities;
import emo.system.AppContext2;

import emo.interfaces.spreadsheet.SheetCommands;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class DragHandle extends JComponent {
    private AppContext2 editor;
    // Last mouse x, updated on every mouse event and passed on while dragging.
    private int dragX, dragY;
    /**
     * True from the first left-button drag until a release with the left button up, so the drag
     * cursor is set once per drag rather than on every move.
     */
    private boolean dragging = false;
    private boolean vertical = false;

    /**
     * mouseVertical is unboxed, so a null Boolean throws here; true gives the east-west cursor and
     * false the north-south one.
     */
    public DragHandle(AppContext2 editor, Boolean mouseVertical) {
        this.setRequestFocusEnabled(false);
        this.editor = editor;
        vertical = mouseVertical;
        // No listeners are added, so these masks are what route events to the two process methods
        // below.
        enableEvents(AWTEvent.MOUSE_EVENT_MASK |
                AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        int id = e.getID();

        // Motion events never reach this method, so during a drag dragX keeps the x of the press,
        // or of a later enter or exit.
        dragX = e.getX();
        if (id == MouseEvent.MOUSE_PRESSED) {
            SheetCommands em = (SheetCommands) editor.sheetCommands;
            if (em != null && em.getGrid() != null) {
                em.stop();
            }
        }
        if (id == MouseEvent.MOUSE_RELEASED) {
            if (dragging) {
                if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0) {
                    dragging = false;
                    EBeanUtilities.setCursor(this, null, 11);
                }
            }
        } else if (id == MouseEvent.MOUSE_CLICKED) {
            // A double click on a vertical handle resets the name width.
            if (e.getClickCount() >= 2 && vertical)
                ((FormulaBar) getParent()).setNameWidth(
                        ((FormulaBar) getParent()).minWidth);
        }
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        super.processMouseMotionEvent(e);

        if (contains(e.getPoint())) {
            setCursor(Cursor.getPredefinedCursor(
                    vertical ? Cursor.E_RESIZE_CURSOR
                            : Cursor.S_RESIZE_CURSOR));
        }

        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            // Only left-button drags resize. The parent must be a FormulaBar or the cast throws.
            if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
                if (!dragging) {
                    dragging = true;
                    EBeanUtilities.setCursor(this,
                            Cursor.getPredefinedCursor(
                                    vertical ? Cursor.E_RESIZE_CURSOR
                                            : Cursor.S_RESIZE_CURSOR),
                            3);
                }
                ((FormulaBar) getParent()).handleMouseDrag(e, dragX, vertical);
            }
        }
    }
}
