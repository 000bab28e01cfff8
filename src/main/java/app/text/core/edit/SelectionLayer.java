package app.text.core.edit;

import app.doc.util.TextEditor;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * The selection painted over a text editor: the selected ranges of the document, the bounds of
 * the selected objects, and how they are drawn (colours, XOR mode, visibility).
 * <p>
 * Ranges are kept in a long array whose first slot holds the count of ranges, followed by the
 * start and end offset of each range.
 */
public interface SelectionLayer {

    /** Sets the layer up for use: empty ranges and the system selection colour. */
    void init();

    /** Drops the ranges and the colour. */
    void clear();

    /** Selects start to end; leftmost keeps the caret at the start, refresh repaints. */
    void updateSelection(boolean refresh, long start, long end, boolean leftmost, boolean defaultCaret);

    void setIntRanges(int[] range);

    /** Takes the ranges (count first, then the active range, then start and end of each). */
    void setRanges(long[] range);

    /** Takes the ranges and repaints the editor. */
    void setRangesAndRefresh(long[] range);

    /** Removes the range at position. */
    void removeRange(int position);

    /** The index of the range start to end, or -1. */
    int indexOfRange(long start, long end);

    /** Removes every range and moves the caret to where the selection was. */
    void clearSelection();

    void clearSelectionMoveCaret(boolean moveCaret);

    /** Removes every range, leaving the caret as it is. */
    void clearSelectionSimple();

    int getRangeCount();

    /** The ranges (count first, then the active range, then start and end of each), or null. */
    long[] getRanges();

    void setSelectionColor(Color selectionColor);

    Color getSelectionColor();

    void setOutlineColor(Color outlineColor);

    Color getOutlineColor();

    /** Paints the part of start to end that node shows, at startX, startY and zoom. */
    void paintRanges(Graphics g, long start, long end, Bounds offset, LayoutNode current, float startX, float startY, float zoom);

    void paintOverlay(Graphics g, long start, long end, Rectangle rect, TextEditor editor, LayoutNode node);

    /** Paints the whole selection. */
    void paintAll(Graphics g);

    void paintSegment(Graphics g, long spos, long epos, LayoutNode model, int tabCount, float screenX, float screenY, float zoom, int side);

    /** The bounds of the selected objects, or null. */
    Bounds[] getSelections();

    /** Takes the bounds of the selected objects and the selection type; refresh repaints. */
    void updateSelections(boolean refresh, Bounds[] mark, int selectionType);

    /** Lays the object bounds out again after the view changed. */
    void adjustSelections();

    /** The selection type of the object bounds, -1 when there are none. */
    int getMode();

    /** Sets the selection type the toolbar state is worked out from (-1 none). */
    void setMode(int mode);

    void setLastAnchor(long position);

    void setLastFocus(long position);

    void setCaretMode(byte caretType);

    void resetAnchors();

    void setVisible(boolean visible);

    /** The rectangle of the last painted mark. */
    Rectangle getMarkRect();

    /** Whether the selection is drawn in XOR mode over the text. */
    void setXorMode(boolean xorMode);

    /** Whether the ends of the ranges are trimmed to the text. */
    void setTrimEnds(boolean trimEnds);

    void setLocked(boolean locked);

    Color getHighlight();

    void setHighlight(Color hl);

    /** Stops listening and drops what the layer holds. */
    void dispose();
}
