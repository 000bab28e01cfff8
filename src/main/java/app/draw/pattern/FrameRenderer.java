/*
 * Contract for drawing a frame into a box on a Graphics, plus reset and release hooks.
 */
package app.draw.pattern;

import java.awt.Graphics;
import java.awt.Shape;

public interface FrameRenderer {

    void draw(Graphics g, float x, float y, float width, float height, float pageScale, Shape shape, boolean offsetCorner);

    void reset();

    void release();
}
