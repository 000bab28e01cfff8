/*
 * Contract for a collection of ShapeElement ranges in a document. It covers lookup of all shapes,
 * shapes by offset range or by name, creation, removal over a range, text insertion, and painting
 * of the shapes between two offsets onto a Graphics.
 */
package app.ui.shape;

import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.doc.util.TextEditor;

import java.awt.Graphics;

public interface ShapeStore {

    public ShapeElement[] getAllShapes();

    public ShapeElement[] getShapesInRange(long start, long end);

    public ShapeElement findShape(String name);

    public ShapeElement addShape(long start, long end, String name, int kind);

    public ShapeElement createShape(long start, long end, int kind);

    public void removeRange(long start, long end);

    public void applyRange(long start, long end, DocumentModel document, boolean first, boolean second);

    public void insertText(String text);

    public void paintShapes(Graphics graphics, long start, long end, TextEditor editor, Bounds bounds, LayoutNode node, float x, float y, float scale);
}
