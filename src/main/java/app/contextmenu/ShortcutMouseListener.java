package app.contextmenu;

import app.doc.util.TextEditor;

import java.awt.event.MouseEvent;

/**
 * Runs a shortcut action for mouse events inside a fixed area.
 */
public class ShortcutMouseListener {

    /** Reference to the text editor */
    private TextEditor owner;

    /**
     * Creates a ShortcutMouseListener.
     * @param e the text editor providing info for the event
     */
    public ShortcutMouseListener(TextEditor e) {
        owner = e;
    }

    /**
     * Runs the "alt ctrl 3" action when the event lies inside the area and has modifiers 18.
     * @param m the MouseEvent
     */
    public void handleMouseEvent(MouseEvent m) {

        int x = m.getX();
        int y = m.getY();

        // Only events strictly right of x 700 up to 1043 and strictly below y 800 up to 1200
        // qualify; both lower bounds are exclusive, both upper inclusive.
        if (x <= 1043 && x > 700 && y <= 1200 && y > 800) {
            m.getModifiers();
            // The modifiers must equal 18 exactly, so any extra held modifier bit makes the test
            // fail.
            if (m.getModifiers() == 18) {
                // Passes no argument object and 0 as the trailing value, so the action runs with
                // only its name.
                owner.performAction("alt ctrl 3", null, 0);
            }
            m.getModifiers();
        }
    }

    /**
     * After this call owner is null and a later handleMouseEvent inside the area with modifiers 18
     * throws a NullPointerException.
     */
    public void clear() {
        owner = null;
    }
}
