package app.editor.layout;

import app.geom.render.Bounds;
import app.text.layout3.OffsetTable;
import app.text.run.CharStyle;

/**
 * A document laid out in pages that can be printed or exported page by page: the page layout the
 * editor shows, or one made apart for printing.
 */
public interface PageSet {
    /** The number of pages laid out so far. */
    int getStoreCount();

    /**
     * Runs the next step of the background layout and finishes the pass once it has reached the
     * end; stops the background layout when the editor showing the pages is no longer active.
     */
    void finishLayout();

    /** Lays the pages out as far as the visible position (ox, oy). */
    void layoutVisible(float ox, float oy);

    /** Whether the layout has not yet reached the visible position (ox, oy). */
    boolean needsLayoutAt(float ox, float oy);

    /**
     * Whether the layout has not yet reached the given positions of the body, the headers and the
     * footers (a negative position is not asked for).
     */
    boolean needsLayoutTo(long mainpos, long headerpos, long footerpos);

    /**
     * Lays the pages out until the body, the headers and the footers reach the given positions (a
     * negative position is not asked for).
     */
    void layoutTo(long mainpos, long headerpos, long footerpos);

    /** Whether the background layout may run now. */
    boolean canRunLayout();

    /** Lets go of the timers and listeners of the layout. */
    void destroy();

    /** The bounds of the position, stored into range. */
    Bounds getBounds(long pos, boolean backward, Bounds range);

    /** The document position at the point (x, y); eol[0] tells whether it is at a line's end. */
    long viewToModel(float x, float y, boolean[] eol, boolean backward);

    /** The position the caret moves to from pos by a move of the given type. */
    long moveCaret(long pos, boolean backward, boolean[] eol, byte type, float x, float y, boolean stopByOuter,
            boolean outerClip);

    void setLastEditEvent(Object data);

    Object getLastEditEvent();

    void setLastCommitEvent(Object data);

    Object getLastCommitEvent();

    /** The bounds last changed by an edit, still to be repainted. */
    Bounds getLastBounds();

    /** Repaints the bounds (in layout units) on the component that shows the pages; null repaints all of it. */
    void repaintBounds(Bounds bounds);

    /** The table of the page offsets laid out so far. */
    OffsetTable getOffsetTable();

    /** The render state the pages are painted with. */
    CharStyle getRenderState();

    /** The layout flags. */
    short getFlags();
}
