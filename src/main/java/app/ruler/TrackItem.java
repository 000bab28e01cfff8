package app.ruler;

import app.constants2.LayoutMetrics;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A single mark on a ruler that is dragged along it: a margin or an indent, an edge of a row or a
 * column, one half of a handle, or an edge or the middle of a bar between table cells.
 */
public class TrackItem extends BaseNode {

    /** Half the width, in pixels, of the strip around the value that hits the mark. */
    private static final int HALF_WIDTH = 3;

    public TrackItem(int aType, int aOrientation) {
        super(aType, aOrientation);
    }

    public TrackItem(int aType, int index, int aOrientation) {
        super(aType, index, aOrientation);
    }

    public void draw(Graphics g) {
        RulerComponent view = getView();
        if (view == null || view.model.hideMarkers) {
            return;
        }
        int size = RulerComponent.getRulerSize(view, view.getOrientation());
        int at = GeometryUtils.toPixel(value);
        if (view.isHorizontal()) {
            ShapeRenderer.drawMarker(g, at, size, view.model.markerStyle);
        }
        else {
            g.drawLine(0, at, size, at);
        }
    }

    /**
     * The halves of a handle split the handle's bounds, the parts of a bar take a strip of the
     * bar's height around their value, and any other mark a strip across the ruler.
     */
    public Rectangle resetBounds(Rectangle bounds) {
        RulerComponent view = getView();
        if (view == null) {
            return super.resetBounds(bounds);
        }
        BaseNode parent = getParent();
        int parentType = parent == null ? -1 : parent.getType();
        if (parentType == 1 || parentType == 31) {
            parent.resetBounds(bounds);
            boolean first = type == 3 || type == 33;
            if (parentType == 1) {
                bounds.height /= 2;
                if (!first) {
                    bounds.y += bounds.height;
                }
            }
            else {
                bounds.width /= 2;
                if (!first) {
                    bounds.x += bounds.width;
                }
            }
            return bounds;
        }
        int at = GeometryUtils.toPixel(value);
        if (parentType == 19 || parentType == 22) {
            bounds.setBounds(at - HALF_WIDTH, LayoutMetrics.BAR_TOP, 2 * HALF_WIDTH, LayoutMetrics.BAR_HEIGHT);
            return bounds;
        }
        int size = RulerComponent.getRulerSize(view, view.getOrientation());
        if (view.isHorizontal()) {
            bounds.setBounds(at - HALF_WIDTH, 0, 2 * HALF_WIDTH, size);
        }
        else {
            bounds.setBounds(0, at - HALF_WIDTH, size, 2 * HALF_WIDTH);
        }
        return bounds;
    }
}
