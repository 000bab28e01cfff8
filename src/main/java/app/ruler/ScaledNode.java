package app.ruler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A tab stop on a horizontal ruler. Its value is a place on the view, snapped to the unit's ticks
 * when it is made by a drag; a value below zero means the stop is not placed yet and is not drawn.
 * Types 11 to 16 are the left, centre, right, decimal, bar and default stops.
 */
public class ScaledNode extends BaseNode {

    /** The length of the stem of the tab mark, in pixels. */
    private static final int STEM = 6;

    public ScaledNode(int aType, float aValue) {
        super(aType);
        value = aValue;
    }

    public ScaledNode(int aType, int index, float aValue) {
        super(aType, index, 0);
        value = aValue;
    }

    public void draw(Graphics g) {
        RulerComponent view = getView();
        if (view == null || value < 0 || view.model.hideMarkers || !view.isHorizontal()) {
            return;
        }
        int x = GeometryUtils.toPixel(value);
        int bottom = RulerComponent.getRulerSize(view, 0) - 3;
        int top = bottom - STEM;
        Color old = g.getColor();
        g.setColor(Color.black);
        switch (type) {
        case 11:
            g.drawLine(x, top, x, bottom);
            g.drawLine(x, bottom, x + STEM, bottom);
            break;
        case 12:
            g.drawLine(x, top, x, bottom);
            g.drawLine(x - STEM / 2, bottom, x + STEM / 2, bottom);
            break;
        case 13:
            g.drawLine(x, top, x, bottom);
            g.drawLine(x - STEM, bottom, x, bottom);
            break;
        case 14:
            g.drawLine(x, top, x, bottom);
            g.drawLine(x - STEM / 2, bottom, x + STEM / 2, bottom);
            g.fillRect(x + 2, bottom - 3, 2, 2);
            break;
        case 15:
            g.drawLine(x, top, x, bottom);
            break;
        default:
            g.drawLine(x, bottom - 2, x, bottom);
            break;
        }
        g.setColor(old);
    }

    public Rectangle resetBounds(Rectangle bounds) {
        RulerComponent view = getView();
        if (view == null || value < 0) {
            return super.resetBounds(bounds);
        }
        int bottom = RulerComponent.getRulerSize(view, 0) - 3;
        bounds.setBounds(GeometryUtils.toPixel(value) - STEM, bottom - STEM, 2 * STEM + 1, STEM + 1);
        return bounds;
    }
}
