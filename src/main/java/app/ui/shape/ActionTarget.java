package app.ui.shape;

import app.doc.model.DocumentModel;
import app.doc.model.ViewFilter;
import app.doc.util.TextEditor;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;

import java.awt.Graphics;

/**
 * The marks of a text document (bookmarks and the other range marks, each a {@link ShapeElement}
 * over a text range) as the document's layers reach them: making, finding, moving to and painting
 * marks, and keeping them in step with edits of the text.
 */
public interface ActionTarget {

    /** A new mark of the type over start to end (kept within the paragraph of start), named after its type. */
    ShapeElement createShape(long start, long end, int type);

    /** A new mark of the type and name over start to end (kept within the paragraph of start). */
    ShapeElement addMarkAtAlt(long start, long end, String name, int type);

    /** Moves the editor to the mark of the name. */
    void navigateTo(TextEditor editor, String name, boolean select);

    int[][] computeLayout(DocumentModel doc, long offset, long length, ViewFilter filter);

    int[][] collectLayout(DocumentModel doc, long offset, long length, ViewFilter filter);

    void applyLayout(DocumentModel doc, long offset, long length, ViewFilter filter);

    int getFlags();

    /** Drops the marks within the text range. */
    void removeRange(long offset, long length);

    void insertText(String name);

    void applyRange(long start, long end, DocumentModel doc, boolean keepEmpty, boolean force);

    /** The marks other than those of types 7, 8 and 14; null when there are none. */
    ShapeElement[] getAllShapes();

    ShapeElement[] getMarksInRange(long start, long end);

    ShapeElement[] getShapesInRange(long start, long end);

    /** The mark of the type at the offset, or null. */
    ShapeElement findTypedMarkAt(long offset, int type);

    /** Paints the marks of start to end where the document shows bookmarks. */
    void paintShapes(Graphics graphics, long start, long end, TextEditor editor, Bounds bounds, LayoutNode node,
            float dx, float dy, float scale);

    void resetMarks(boolean all);

    int getDefaultKind();
}
