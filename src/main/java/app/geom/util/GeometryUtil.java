package app.geom.util;

/**
 * Plane geometry of two points: the direction from one to the other and the distance between
 * them, as the curve smoothing of the line charts uses them for its control points.
 */
public final class GeometryUtil {

    private GeometryUtil() {
    }

    /**
     * The direction from (x1, y1) to (x2, y2) in radians, measured from the positive x axis
     * towards the positive y axis, in -PI..PI: a control point lies at
     * (x1 + d * cos(angle), y1 + d * sin(angle)).
     */
    public static double angle(double x1, double y1, double x2, double y2) {
        return Math.atan2(y2 - y1, x2 - x1);
    }

    /** The distance between (x1, y1) and (x2, y2). */
    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }
}
