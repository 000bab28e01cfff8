package app.border2;

import app.doc.util.TextEditor;
import app.geom.render.LayoutNode;
import app.layout.flow.LayoutRow;
import app.layout.flow.TextFrame;
import app.layout.page.ShapeNode;
import app.text.layout3.LayoutUtils;

/**
 * Finds where the caret goes inside a laid-out table: from the node of a table (kind 4) down
 * through its rows and cells to the paragraph (kind 3) that holds an offset, and the row of a
 * table frame under a y coordinate.
 */
public final class CursorFinder {

    /** Kind of the layout node of a paragraph. */
    static final int PARAGRAPH = 3;

    private CursorFinder() {
    }

    /**
     * The paragraph node under node that holds pos, going down through tables, rows and cells;
     * forward picks the later child where pos stands between two. Null when there is none.
     */
    public static LayoutNode findCursorTarget(LayoutNode node, long pos, boolean forward) {
        while (node != null && node.getKind() != PARAGRAPH) {
            node = node.getChildAtOffset(pos, forward);
        }
        return node;
    }

    /**
     * The row of frame whose vertical extent holds y (in the frame's coordinates), or null when y
     * lies above, below or between its rows.
     */
    public static LayoutRow findRowAt(TextFrame frame, float y) {
        for (LayoutNode row = frame.getFirstChild(); row != null; row = row.getNext()) {
            if (row instanceof LayoutRow && y >= row.getY() && y < row.getY() + row.getHeight()) {
                return (LayoutRow) row;
            }
        }
        return null;
    }

    /** An x in the coordinates of frame taken to those of row. */
    public static float toRowX(float x, TextFrame frame, LayoutRow row) {
        return x - row.getX();
    }

    /**
     * The laid-out frame of table in editor: the innermost frame above the leaf at the table's
     * start whose table is table. Null while the table is not laid out.
     */
    public static TextFrame findCursor(ShapeNode table, TextEditor editor) {
        LayoutNode node = LayoutUtils.findLeafAt2(editor, table.getStartOffset(), false);
        for (; node != null; node = node.getParent()) {
            if (node instanceof TextFrame && ((TextFrame) node).getFrameAttr() == table) {
                return (TextFrame) node;
            }
        }
        return null;
    }

    /**
     * The innermost laid-out table frame that holds offset in editor, or null when offset lies in
     * no table (or its table is not laid out).
     */
    public static TextFrame findTextFlow(TextEditor editor, long offset) {
        LayoutNode node = LayoutUtils.findLeafAt2(editor, offset, false);
        for (; node != null; node = node.getParent()) {
            if (node instanceof TextFrame) {
                return (TextFrame) node;
            }
        }
        return null;
    }
}
