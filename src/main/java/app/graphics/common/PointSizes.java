package app.graphics.common;

/**
 * The largest sizes the shape dialogs' spinners accept, in points unless said otherwise.
 */
public final class PointSizes {

    /** Largest width or height of a shape: 22 inches. */
    public static final float maxSize = 1584f;

    /** Largest width or height of an object of type 14, which may run past a shape's limit: 56 inches. */
    public static final float maxAltSize = 4032f;

    /** Largest crop, offset or inset length, either way from zero: 22 inches. */
    public static final float maxLength = 1584f;

    /** Largest line or arrow width in pixels; three quarters of it, 1584, is the limit in points. */
    public static final float maxWidth = 2112f;

    private PointSizes() {
    }
}
