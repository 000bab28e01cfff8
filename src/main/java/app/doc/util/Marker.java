package app.doc.util;

import emo.system.AppContext2;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Mouse input handler of a text editor: it listens to the editor's mouse events, hands presses to
 * its press handler and keeps the cursor manager (the input defaults) that shows the cursor. The
 * handlers it uses are kept by name ("mouseHandler", "cursorManager").
 */
public class Marker implements MouseListener, MouseMotionListener {

    /** the text editor whose mouse input is handled */
    protected TextEditor editor;
    public AppContext2 mainControl;
    /** the registered handlers by name */
    protected final Map<String, Object> handlers = new HashMap<>();
    /** the cursor manager in use */
    protected CurveFlags defaults;
    /** the handler of mouse presses */
    protected BasePressHandler pressHandler;
    private boolean dragging;
    /** where the pointer was last pressed, dragged or released, and what it hit there */
    protected PointerState pointerState;

    /**
     * Creates the mouse input handler of a text editor.
     * @param editor the text editor
     */
    public Marker(TextEditor editor) {
        this.editor = editor;
        this.pointerState = new PointerState(editor);
        if (editor != null) {
            mainControl = editor.mainControl;
        }
    }

    public TextEditor getTextEditor() {
        return editor;
    }

    /**
     * Reacts to a change of the editor; the base uses a plain cursor manager for every kind of change.
     * @param whereChanged the kind of change
     */
    public void updateListeners(byte whereChanged) {
        if (defaults == null) {
            defaults = new CurveFlags(this);
        }
        applyInputDefaults(defaults);
    }

    /**
     * Registers the press handler as the mouse handler; the base has no press handler of its own,
     * subclasses create theirs.
     * @param handlerKind the kind of handler asked for
     */
    public void installMouseHandler(byte handlerKind) {
        if (pressHandler != null) {
            handlers.put("mouseHandler", pressHandler);
        }
    }

    /**
     * Makes the given cursor manager the one in use; a different one in use before is released.
     * @param cursorManager the cursor manager
     */
    public void applyInputDefaults(CurveFlags cursorManager) {
        if (defaults != null && defaults != cursorManager) {
            defaults.release();
        }
        defaults = cursorManager;
        handlers.put("cursorManager", cursorManager);
    }

    /**
     * Returns the cursor manager in use.
     * @return the cursor manager
     */
    public CurveFlags getCursorUpdater() {
        return defaults;
    }

    /**
     * Returns the registered mouse handler, null before installMouseHandler.
     */
    public BasePressHandler getMouseHandler() {
        return (BasePressHandler) handlers.get("mouseHandler");
    }

    /**
     * Whether the mouse is being dragged (between a drag and the release).
     */
    public boolean isDragging() {
        return dragging;
    }

    /**
     * Ends a drag in progress: the next drag event starts a new one.
     */
    public void cancelDrag() {
        dragging = false;
    }

    /**
     * The pointer state: the points of the last press, drag and release, and the hit state there.
     */
    public PointerState getPointerState() {
        return pointerState;
    }

    /**
     * Releases the cursor manager and the handlers; the editor is let go.
     */
    public void dispose() {
        if (defaults != null) {
            defaults.release();
            defaults = null;
        }
        handlers.clear();
        pressHandler = null;
        editor = null;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        dragging = false;
        pointerState.setStartPoint(e.getPoint());
        pointerState.setConsumed(false);
        if (pressHandler != null) {
            pressHandler.onMousePressed(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        dragging = false;
        pointerState.setCurrentPoint(e.getPoint());
        if (defaults != null) {
            defaults.handleMouseRelease(e);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        dragging = true;
        pointerState.setCurrentPoint(e.getPoint());
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (defaults != null) {
            defaults.startTimer();
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
