package app.style2;

import app.doc.model.DocumentModel;
import app.layout.page.ShapeNode;

/**
 * Brings the views of a text document up to date after an edit that changed a stretch of it
 * without inserting or removing text (formats, marks, list numbers): the stretch is reported to
 * the document's listeners as changed, so the layout of those lines is worked out again.
 */
public final class ViewRefresher {

    private ViewRefresher() {
    }

    /**
     * Reports the text from start, length characters long, as changed.
     *
     * @param doc the document
     * @param start the offset of the first character
     * @param length the number of characters
     */
    public static void refreshRange(DocumentModel doc, long start, long length) {
        doc.fireRangeChanged(start, start + length);
    }

    /**
     * Reports the whole text of table as changed, after one of its own settings (alignment,
     * indent, borders, sizes) was changed.
     *
     * @param table the table
     * @param doc the document that holds it
     */
    public static void refresh(ShapeNode table, DocumentModel doc) {
        long start = table.getStartOffset();
        refreshRange(doc, start, table.getEndOffset() - start);
    }
}
