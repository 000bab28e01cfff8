package doc.api.model.action;

import app.doc.util.TextEditor;
import app.drawing.style.ShapeStyle;
import app.geom.render.LayoutNode;
import app.jalsalio.JalsaLioData;
import emo.system.AppContext2;

/**
 * The zoom and page layout of a text editor: zoom applied from a spec or by dragging, fitted to a
 * layout, refreshed and reapplied; the scales that fit, the pages across and down, and the layouts
 * stored for each mode; the base, cached and pending zoom values.
 */
public interface ActionTarget {

    short applyZoom(TextEditor editor, String spec);

    short applyZoomRefresh(TextEditor editor, String spec, boolean refresh);

    short resolveZoomSpec(TextEditor editor, String spec, ShapeStyle style);

    void applyDragZoom(TextEditor editor, int pagesX, int pagesY);

    void refreshZoom(TextEditor editor, boolean page);

    void fitZoomTo(TextEditor editor, ShapeStyle style);

    float computeFitScale(float ww, float wh, float w, float h, AppContext2 wpContext);

    float getZoomScale(TextEditor editor);

    byte getPageColumns(TextEditor editor);

    byte getPageRows(TextEditor editor);

    ShapeStyle getCurrentLayout(TextEditor editor);

    ShapeStyle getLayoutForMode(TextEditor editor, int l);

    void storeLayout(TextEditor editor, ShapeStyle style);

    void applyLayoutToShape(TextEditor editor, JalsaLioData shape, ShapeStyle style);

    void applyLayout(TextEditor editor, ShapeStyle style, boolean refresh);

    void applyLayoutMode(TextEditor editor, int l, ShapeStyle style, boolean refresh);

    int[] estimatePageCounts(TextEditor editor);

    int[][] computeLayoutBoxes(LayoutNode node, ShapeStyle style);

    short[] computeFitScales(TextEditor editor);

    void reapplyZoom(TextEditor editor);

    int setBaseZoom(TextEditor editor, int zoom);

    int getBaseZoom();

    int getCachedZoom();

    void setCachedZoom(int value);

    int getPendingMode();

    void setPendingMode(int value);

    void clearLayoutSlot(int mode, TextEditor editor);
}
