/*
 * Draws a LayoutNode or itself at a float scale, hit-tests a Point, matches a node, and reports an
 * int z-order.
 */
package app.geom.render;

import java.awt.Graphics;
import java.awt.Point;

public interface Drawable {
    void draw(Graphics graphics, LayoutNode node, float x, float y, float scale);

    void dispose();

    void paint(Graphics graphics, float scale);

    boolean contains(Point point);

    boolean represents(LayoutNode node);

    void update();

    int getZOrder();
}
