package emo.graphics.wordart;

import java.awt.Point;
import java.awt.geom.Arc2D;
import java.awt.geom.PathIterator;

/**
 * Geometry helpers shared across WordArt shape classes.
 */
public final class WordArtGeometry
{
    /**
     * Shared by every polar helper below, so each call overwrites the Point the previous call
     * returned; callers must copy x and y before calling again, and concurrent callers share this
     * one instance.
     */
    static Point scratchPoint = new Point();

    private WordArtGeometry() {}

    /** Returns a reused Point at polar coordinates with pole at origin. */
    public static Point polarPoint(double length, double angle)
    {
        return polarOffsetPoint(0.0, 0.0, length, angle);
    }

    /** Returns a reused Point at polar coordinates relative to an arbitrary pole. */
    public static Point offsetPolarPoint(Point p, double length, double angle)
    {
        return polarOffsetPoint(p.x, p.y, length, angle);
    }

    /** Returns a reused Point at polar coordinates relative to (x0, y0). */
    public static Point polarOffsetPoint(double x0, double y0, double length, double angle)
    {
        // The casts to int truncate toward zero rather than round, so a result of -0.7 becomes 0
        // and 2.9 becomes 2.
        scratchPoint.setLocation((int)(length * Math.cos(angle) + x0),
                                 (int)(length * Math.sin(angle) + y0));
        return scratchPoint;
    }

    /**
     * Angle of the vector (deltaX, deltaY) in radians, normalized to [0, 2π).
     * When deltaX == 0 the result is π/2 or -π/2 depending on the sign of deltaY.
     */
    public static double angleOf(double deltaX, double deltaY)
    {
        // Guards the division by zero in the atan argument; a vertical vector maps straight to
        // ±π/2 without normalization, so the downward case returns -π/2 rather than 3π/2.
        if (deltaX == 0)
            return deltaY >= 0 ? Math.PI / 2 : -Math.PI / 2;
        double a = Math.atan(deltaY / deltaX);
        // atan only covers (-π/2, π/2); adding π moves left-pointing vectors into the correct
        // half, e.g. (-1, 1) gives atan(-1) = -π/4, then 3π/4.
        if (deltaX < 0) a += Math.PI;
        // Lifts the lower-right quadrant into [0, 2π), e.g. (1, -1) gives -π/4, then 7π/4.
        if (a < 0) a += 2 * Math.PI;
        return a;
    }

    /** Angle in radians from p0 to p1. */
    public static double angleBetweenPoints(Point p0, Point p1)
    {
        return angleOf(p1.getX() - p0.getX(), p1.getY() - p0.getY());
    }

    /** Angle in radians from (x0, y0) to (x1, y1). */
    public static double angleBetweenCoords(double x0, double y0, double x1, double y1)
    {
        return angleOf(x1 - x0, y1 - y0);
    }

    /**
     * Length of an open elliptical arc bounded by a rx × ry box, starting at startAngle
     * and spanning endAngle (both in radians), flattened with flatness 0.0.
     */
    public static double arcLength(double rx, double ry, double startAngle, double endAngle)
    {
        double length = 0.0;
        // Arc2D takes its start and extent in degrees, so the radian inputs are converted;
        // endAngle is used as the extent, not as an absolute end angle.
        PathIterator iter = new Arc2D.Double(0.0, 0.0, rx, ry,
            Math.toDegrees(startAngle), Math.toDegrees(endAngle), Arc2D.OPEN).getPathIterator(null, 0.0);
        double[] seg = new double[6];
        double x0 = 0, y0 = 0;
        while (!iter.isDone())
        {
            switch (iter.currentSegment(seg))
            {
                case PathIterator.SEG_MOVETO:
                    x0 = seg[0]; y0 = seg[1];
                    break;
                case PathIterator.SEG_LINETO:
                    length += Point.distance(x0, y0, seg[0], seg[1]);
                    x0 = seg[0]; y0 = seg[1];
                    break;
            }
            iter.next();
        }
        return length;
    }

    /**
     * Polar angle on an ellipse with semi-axes rx and ry at polar angle degAng.
     * Returns degrees.
     *
     * @param rx     x radius
     * @param ry     y radius
     * @param degAng polar angle in degrees
     */
    public static double ellipseAngle(double rx, double ry, double degAng)
    {
        double angle;
        // Java's % keeps the sign of the dividend, so -30 % 360 is -30; adding 360 maps it to 330
        // and keeps the angle in [0, 360).
        if (degAng < 0)
            angle = Math.toRadians((degAng % 360) + 360);
        else
            angle = Math.toRadians(degAng % 360);
        // tan is infinite at exactly 90° and 270°; atan of that large value still yields about
        // ±π/2.
        double result = Math.atan((rx / ry) * Math.tan(angle));
        // quadrant correction is based on the normalized input angle
        if (angle > Math.PI / 2 && angle <= Math.PI)
            result += Math.PI;
        else if (angle > Math.PI && angle <= 3 * Math.PI / 2)
            result -= Math.PI;
        return Math.toDegrees(result);
    }

    /**
     * Approximate perimeter of an ellipse with semi-axes ra and rb.
     * Uses P ≈ π(a+b) * (1 + 3h / (10 + sqrt(4 - 3h))), h=((a-b)/(a+b))².
     */
    public static double ellipsePerimeter(double ra, double rb)
    {
        // When ra and rb are both zero, ratio is 0/0 and the result is NaN.
        double sum    = ra + rb;
        double ratio  = (ra - rb) / sum;
        // Worked example: for ra = rb = 1, ratio is 0 and the result is 2π ≈ 6.283.
        return Math.PI * sum * (1 + 3 * ratio * ratio / (10 + Math.sqrt(4 - 3 * ratio * ratio)));
    }

    /**
     * Approximate arc length of a partial ellipse, summed in unit x steps from x=0
     * up to the x reached at the given polar angle.
     *
     * @param a      x radius
     * @param b      y radius
     * @param degAng polar angle in degrees
     */
    public static double ellipseArcApprox(double a, double b, double degAng)
    {
        double dist = 0;
        // ellipseAngle is called with doubled radii; since it only uses rx/ry, the ratio is
        // unchanged.
        double len  = a * Math.cos(Math.toRadians(ellipseAngle(2 * a, 2 * b, degAng)));
        double y = 0, yPrev = 0;
        // Unit x steps make each term the hypotenuse of a 1 × Δy step; any fractional part of len
        // past the last whole step is not counted.
        for (int x = 1; x < len; x += 1)
        {
            y = ellipseY(a, b, x);
            yPrev = ellipseY(a, b, x - 1);
            dist += Math.sqrt(1 + ((y - yPrev) * (y - yPrev)));
        }
        return dist;
    }

    /**
     * Converts a spatial angle to a polar angle using the tangent formula: angle = atan((b/a)*tan(angle)).
     * Accounts for the quadrant crossing at 90° and 270°.
     */
    public static double toPolarAngle(double a, double b, double angle)
    {
        // The exact multiples of 90 are returned unchanged, which avoids tan of 90 or 270 and the
        // quadrant shifts below.
        if (angle == 0 || angle == 90 || angle == 180 || angle == 270 || angle == 360)
            return angle;
        double spAng = Math.toDegrees(Math.atan((b * Math.tan(Math.toRadians(angle))) / a));
        // Moves the atan result from (-90, 90) into the second and third quadrants.
        if (angle > 90 && angle < 270) spAng += 180;
        // Moves fourth-quadrant results from negative values into (270, 360).
        if (angle > 270) spAng += 360;
        return spAng;
    }

    /**
     * Y value on an ellipse with radii a×b for a given x. Clamps x to at most a.
     */
    public static double ellipseY(double a, double b, double x)
    {
        // The clamp keeps the square root argument non-negative for x > a; x below -a is not
        // clamped and gives NaN.
        if (x > a) x = a;
        return Math.sqrt(b * b * (1 - (x * x) / (a * a)));
    }

    /**
     * X value on an ellipse with radii a×b for a given y. Clamps y to at most b.
     */
    public static double ellipseX(double a, double b, double y)
    {
        // The clamp keeps the square root argument non-negative for y > b; y below -b is not
        // clamped and gives NaN.
        if (y > b) y = b;
        return Math.sqrt(a * a * (1 - (y * y) / (b * b)));
    }

    /**
     * Polar angle on an ellipse (radii a × b) corresponding to a given arc length.
     * Returns degrees.
     */
    public static double ellipseAngleAtLength(double a, double b, double length)
    {
        double x = 0, y = 0, yPrev = 0;
        double dist = 0;
        // Stops on reaching the target length or the end of the quadrant at x = a, so lengths past
        // a quarter arc give at most 90°.
        while (dist < length && x < a)
        {
            x++;
            y = ellipseY(a, b, x);
            yPrev = ellipseY(a, b, x - 1);
            dist += Math.sqrt(1 + ((y - yPrev) * (y - yPrev)));
        }
        // With length <= 0 the loop never runs, y stays 0, and the result is 0°.
        return Math.toDegrees(Math.asin(y / b));
    }

    /**
     * Returns a point on an ellipse inscribed in a w×h box for the given angle (radians).
     */
    public static Point boundedEllipsePoint(double w, double h, double angle)
    {
        // Unlike the polar helpers, this returns a fresh Point; setLocation(double, double) rounds
        // to the nearest int.
        Point p = new Point();
        // Shifts cos and sin from [-1, 1] into [0, 2], so the ellipse spans 0..w and 0..h; angle 0
        // gives (w, h/2).
        p.setLocation((w / 2) * (Math.cos(angle) + 1), (h / 2) * (Math.sin(angle) + 1));
        return p;
    }
}
