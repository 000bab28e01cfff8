/*
 * Creates LayoutNode objects from a float box, a long offset range and a parent; supplies a Paint
 * and int colors from a DocumentModel, LayoutParams and a dirty flag.
 */
package app.geom.render;

import app.doc.model.DocumentModel;

import java.awt.Paint;

public interface LayoutDispatcher {
    LayoutNode createNode(float x, float y, float width, float height, long start, long end, LayoutNode parent);

    Paint getPaint(DocumentModel model);

    int getFillColor(DocumentModel model);

    int getLineColor(DocumentModel model);

    LayoutParams getParams();

    void setDirty(boolean dirty);

    boolean isDirty();

    void dispose();
}
