package app.border2;

import app.geom.render.Bounds;

import java.util.ArrayList;

/**
 * The outline of a table cell range being selected with the mouse: one rectangle for each page
 * frame the range crosses, in document units. BorderResolver.paintSelection draws them at the
 * view's scale; BorderResolver.resetSheetView takes them away.
 */
public final class CalcContext {

    /** The rectangles of the selection outline, slot by slot; null when none is shown. */
    public static ArrayList<Bounds> selectionBounds;

    private CalcContext() {
    }

    /**
     * Puts the rectangle x, y, width, height (document units) into slot index of the outline and
     * keeps count slots, so slots from an earlier, longer outline go. A negative index takes the
     * whole outline away. The zoom is the view scale the rectangle was measured at; the stored
     * values do not depend on it, paintSelection is given the scale to draw at.
     */
    public static void setViewport(float x, float y, float width, float height, int index, int count,
            float zoom) {
        if (index < 0) {
            selectionBounds = null;
            return;
        }
        if (selectionBounds == null) {
            selectionBounds = new ArrayList<Bounds>(Math.max(count, index + 1));
        }
        while (selectionBounds.size() <= index) {
            selectionBounds.add(null);
        }
        Bounds slot = selectionBounds.get(index);
        if (slot == null) {
            selectionBounds.set(index, new Bounds(x, y, width, height));
        } else {
            slot.setBounds(x, y, width, height);
        }
        int keep = Math.max(count, index + 1);
        while (selectionBounds.size() > keep) {
            selectionBounds.remove(selectionBounds.size() - 1);
        }
    }
}
