package app.layout.text.model;

import app.doc.model.DocumentModel;
import app.doc.model.ViewFilter;

/**
 * A handler of editable segments laid over the text of a document: the edit and drag rectangles of
 * a range, the start of an edit, its hit margin and handle size, offsets adjusted by handle, resizes,
 * the document it serves and its disposal.
 */
public interface ShapeEditHandler {

    int[][] getEditRects(DocumentModel model, long startPos, long endPos, ViewFilter filter);

    int[][] getDragRects(DocumentModel model, long startPos, long endPos, ViewFilter filter);

    void onEditStart(DocumentModel model, long startPos, long endPos, ViewFilter filter);

    int getHitMargin();

    long adjustOffset(long docOffset, long handleIndex);

    int getHandleSize();

    void onResize(long startPos, long endPos);

    DocumentModel getDocument();

    void dispose();
}
