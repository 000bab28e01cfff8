package app.ruler;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Draws the marks of a ruler.
 */
public final class ShapeRenderer {

    private ShapeRenderer() {
    }

    /**
     * Draws a marker at x across a ruler of the given thickness: a small triangle pointing down
     * from the top edge (style 0) or up from the bottom edge (any other style), with a line down
     * the middle.
     *
     * @param g
     *            the graphics
     * @param x
     *            the place of the marker along the ruler
     * @param size
     *            the thickness of the ruler
     * @param style
     *            the marker style of the ruler's model
     */
    public static void drawMarker(Graphics g, float x, int size, int style) {
        int cx = Math.round(x);
        int d = Math.max(3, size / 4);
        Color old = g.getColor();
        g.setColor(Color.darkGray);
        if (style == 0) {
            g.fillPolygon(new int[] {cx - d, cx + d, cx}, new int[] {0, 0, d}, 3);
        }
        else {
            g.fillPolygon(new int[] {cx - d, cx + d, cx}, new int[] {size, size, size - d}, 3);
        }
        g.drawLine(cx, d, cx, size - d);
        g.setColor(old);
    }
}
