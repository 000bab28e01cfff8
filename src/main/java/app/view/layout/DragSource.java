package app.view.layout;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragGestureEvent;

/**
 * Something on a page that can be dragged, such as the notes of a slide: it says whether a drag
 * may start, makes the data that a drag carries, takes the drag's events, and ends a drag that is
 * still under way.
 */
public interface DragSource {

    /** Releases what the source holds; it is not used after this. */
    void dispose();

    /** The drag action the source offers (0 for none). */
    int getDragAction();

    /** Whether a drag can start from the source now. */
    boolean canDrag();

    /** The data that a drag starting with the given gesture carries. */
    Transferable createTransferable(DragGestureEvent dragGE);

    /**
     * Takes an event of a drag: id names the event, and v1 and v2 are its arguments (the view the
     * drag runs on first).
     */
    Object handleDrop(int id, Object v1, Object v2);

    /** Whether data can be dropped on the source. */
    boolean isDropSupported();

    /**
     * Ends a drag that is still under way, putting what was dragged back where it started.
     *
     * @return whether a drag was under way
     */
    boolean endDrag2();
}
