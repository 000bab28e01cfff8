package app.layout.pagestate;

import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;

import app.doc.model.DocumentModel;
import app.geom.render.LayoutNode;

import java.util.Vector;

/**
 * Creates editors and layout states from a document model and its character, paragraph and shape
 * styles.
 */
public interface PageStateFactory {
   TextFlowEditor createPage(TextFlow flow, TextFlowEditor editor, DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, int mode, float width);

   /**
    * x, y, width and height place the new state inside its parent; kind and mode choose the type
    * of state made.
    */
   LayoutNode createPageState(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, LayoutNode parent, Vector first, Vector second, float x, float y, float width, float height, boolean force, int mode, short kind);

   /**
    * Breaks an already laid-out state at the first row past the limit and returns the new tail
    * state, or null when every row fits.
    */
   PageState breakFrame(TextFlow flow, PageState state, DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, int flags, float limit);
}
