/*
 * Holds the state of a moving shape: an origin and current point, a path of points interpolated
 * linearly from the current point, a matching list of scale factors, bounds and a frame copied
 * lazily from them, plus stored timing, mode, count, shift, gap and flag values. setOriginX and
 * setOriginY also move the current point, and interpolatePoints starts from that point, so it must
 * be set first. The indexed getters wrap with modulo so callers can step past the end.
 */
package app.sheet.edit5;

import java.awt.geom.Rectangle2D;

public final class PathGeometry {

    private int mode;
    private float originX;
    private float originY;
    private long startTime;
    private long endTime;
    private Rectangle2D bounds;
    private Rectangle2D frame;
    private float[] xs;
    private float[] ys;
    private float shiftX;
    private float shiftY;
    private float gapX;
    private float gapY;
    /**
     * The start point for the next interpolatePoints call.
     */
    private float curX;
    private float curY;
    private boolean selected;
    private boolean enabled;
    private int count;
    private float[] scales;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Creates an empty rectangle on first use and keeps it, so edits to the returned object
     * persist.
     */
    public Rectangle2D getBounds() {
        if (bounds == null) {
            bounds = new Rectangle2D.Float();
        }
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    public float getOriginX() {
        return originX;
    }

    /**
     * Also moves curX so the next interpolation starts at the origin.
     */
    public void setOriginX(float originX) {
        this.originX = originX;
        this.curX = originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
        this.curY = originY;
    }

    /**
     * Fills xs and ys with evenly spaced points from the current point to the target, including
     * both ends. For example, from (0,0) to (10,20) in 3 steps gives xs 0, 5, 10 and ys 0, 10, 20.
     * steps must be at least 2, since 1 divides by zero and yields NaN points.
     */
    public void interpolatePoints(float targetX, float targetY, int steps, boolean isElliptical) {
        float stepX = (targetX - curX) / (float) (steps - 1);
        float stepY = (targetY - curY) / (float) (steps - 1);
        xs = new float[steps];
        ys = new float[steps];

        for (int index = 0; index < steps; ++index) {
            xs[index] = curX + (float) index * stepX;
            ys[index] = curY + (float) index * stepY;
        }

        // Closes the path by copying the first point over the last; in the example above it ends
        // at (0,0).
        if (isElliptical) {
            xs[steps - 1] = xs[0];
            ys[steps - 1] = ys[0];
        }
    }

    public float[] getXs() {
        return xs;
    }

    public float[] getYs() {
        return ys;
    }

    /**
     * Wraps the index, so with 3 points index 4 reads point 1. A negative index gives a negative
     * remainder and throws.
     */
    public float getXAt(int index) {
        return xs[index % xs.length];
    }

    public float getYAt(int index) {
        return ys[index % xs.length];
    }

    public float getLastX() {
        return xs[xs.length - 1];
    }

    public float getLastY() {
        return ys[xs.length - 1];
    }

    /**
     * Clears bounds and points but keeps the frame, scales and current point.
     */
    public void reset() {
        bounds = null;
        xs = null;
        ys = null;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setShift(float shiftX, float shiftY) {
        this.shiftX = shiftX;
        this.shiftY = shiftY;
    }

    public float getShiftX() {
        return shiftX;
    }

    public float getShiftY() {
        return shiftY;
    }

    public float getCurX() {
        return curX;
    }

    public void setCurX(float curX) {
        this.curX = curX;
    }

    public float getCurY() {
        return curY;
    }

    public void setCurY(float curY) {
        this.curY = curY;
    }

    /**
     * Copies the bounds once, so later changes to the bounds are not reflected until
     * setFrame(null) forces a new copy.
     */
    public Rectangle2D getFrame() {
        if (frame == null) {
            Rectangle2D bounds = getBounds();
            frame = new Rectangle2D.Float();
            frame.setFrame(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        }
        return frame;
    }

    public void setFrame(Rectangle2D frame) {
        this.frame = frame;
    }

    public float[] getScales() {
        return scales;
    }

    public void setScales(float[] scales) {
        this.scales = scales;
    }

    public float getScaleAt(int index) {
        return scales[index % scales.length];
    }

    /**
     * Fills count values from 1.0 up to 1.0 + targetScale. For example, targetScale 0.5 and count
     * 3 give 1.0, 1.25 and 1.5, and in the elliptical case the last value becomes 1.0. count must
     * be at least 2.
     */
    public void fillScales(float targetScale, int count, boolean isElliptical) {
        float step = targetScale / (float) (count - 1);
        scales = new float[count];

        for (int index = 0; index < count; ++index) {
            scales[index] = 1.0f + step * (float) index;
        }

        if (isElliptical) {
            scales[count - 1] = scales[0];
        }
    }

    public float getLastScale() {
        return scales[scales.length - 1];
    }

    public float getGapX() {
        return gapX;
    }

    public void setGapX(float gapX) {
        this.gapX = gapX;
    }

    public float getGapY() {
        return gapY;
    }

    public void setGapY(float gapY) {
        this.gapY = gapY;
    }
}
