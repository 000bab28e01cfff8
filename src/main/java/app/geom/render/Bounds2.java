/*
 * Read-only float x, y, width and height, plus a point-containment test.
 */
package app.geom.render;

public interface Bounds2 {
    float getX();

    float getY();

    float getWidth();

    float getHeight();

    boolean containsPoint(float px, float py);
}
