package app.api.shape;

/**
 * Builds the outline of a freeform (curve) shape point by point: straight points, curve segments
 * with their control points, and the end of the drawing.
 */
public interface ShapeAdjustSource {

    /**
     * Appends a curve segment ending at (x, y) with the two control points; index and type are
     * the type and kind of the new point.
     */
    void appendCurveSegment(int index, int type, double x, double y, double ctrlx1, double ctrly1, double ctrlx2,
            double ctrly2);

    /** Appends a point at (x, y) after the last one. */
    void addCurvePoint(double x, double y);

    /** Ends the drawing of the curve (closing it when its ends meet). */
    void finishCurve();
}
