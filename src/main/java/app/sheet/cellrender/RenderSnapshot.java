package app.sheet.cellrender;

import emo.doors.CellRange;

/**
 * Copy of a {@link CellRange} that can carry an explicit output rectangle
 * and a frozen flag.
 */
public class RenderSnapshot extends CellRange {

    /**
     * Frozen flag of this range.
     */
    protected transient boolean frozen;

    /**
     * Indicates that the output destination (x, y, width, height) has been
     * explicitly overridden via {@link #setOverride}. When {@code false}, the
     * range's own bounds are used instead.
     */
    protected transient boolean overridden;

    /**
     * Override output rectangle x coordinate. Only valid when
     * {@link #overridden} is {@code true}.
     */
    protected transient int overrideX;

    /**
     * Override output rectangle y coordinate. Only valid when
     * {@link #overridden} is {@code true}.
     */
    protected transient int overrideY;

    /**
     * Override output rectangle width. Only valid when
     * {@link #overridden} is {@code true}.
     */
    protected transient int overrideWidth;

    /**
     * Override output rectangle height. Only valid when
     * {@link #overridden} is {@code true}.
     */
    protected transient int overrideHeight;

    /**
     * Creates a render range copy from an existing {@link CellRange}.
     * Frozen is initially {@code false}, and no override is active.
     *
     * @param src  source range object to copy from
     */
    public RenderSnapshot(CellRange src) {
        // The frozen and override state start out at their defaults, false with no override, and
        // are not taken from src.
        super(src);
    }

    public void setFrozen(boolean b) {
        frozen = b;
    }

    public boolean isFrozen() {
        return frozen;
    }


    /**
     * Sets an output rectangle override. Subsequent calls to
     * {@link #getX()}, {@link #getY()}, {@link #getWidth()} and {@link #getHeight()}
     * will return these values instead of the range's own bounds.
     *
     * @param x       override x
     * @param y       override y
     * @param width   override width
     * @param height  override height
     */
    public void setOverride(int x, int y, int width, int height) {
        overrideX = x;
        overrideY = y;
        overrideWidth = width;
        overrideHeight = height;
        overridden = true;
    }

    /**
     * Indicates whether an output override has been set.
     *
     * @return {@code true} if {@link #setOverride} has been called since the last reset
     */
    public boolean isOverridden() {
        return overridden;
    }

    /** Returns the effective x, deferring to the override when set. */
    public int getX() {
        // Each getter reads the override only while overridden is true. Otherwise it reads the
        // base bounds live, so later changes to the base show through.
        return overridden ? overrideX : getBaseX();
    }

    /** Returns the effective y, deferring to the override when set. */
    public int getY() {
        return overridden ? overrideY : getBaseY();
    }

    /** Returns the effective width, deferring to the override when set. */
    public int getWidth() {
        return overridden ? overrideWidth : getBaseWidth();
    }

    /** Returns the effective height, deferring to the override when set. */
    public int getHeight() {
        return overridden ? overrideHeight : getBaseHeight();
    }

    /**
     * Clears the output override and copies the range's own bounds into the
     * override values.
     */
    public void resetOverride() {
        // After a reset, the override fields hold a snapshot of the base bounds taken at this
        // moment. The getters ignore them until setOverride is called again.
        overridden = false;
        overrideX = getBaseX();
        overrideY = getBaseY();
        overrideWidth = getBaseWidth();
        overrideHeight = getBaseHeight();
    }

    /** The range's own bounds: x is its first column, y its first row, in cells. */
    private int getBaseX() {
        return getLeft();
    }

    private int getBaseY() {
        return getTop();
    }

    private int getBaseWidth() {
        return super.getWidth();
    }

    private int getBaseHeight() {
        return super.getHeight();
    }
}
