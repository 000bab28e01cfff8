package emo.graphics.wordart;

import game.commonkit.ColorUtil;

import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;

/**
 * Subdivides path curves according to WordArt kind rules.
 * Lines become quadratic curves, and quadratic and cubic Bézier curves are
 * split wherever they span one of the subdivision steps.
 */
public final class PathSubdivider
{
    private PathSubdivider() {}

    /**
     * Subdivides a shape path using a step size derived from the WordArt kind.
     * @param parse The shape to subdivide.
     * @param kind The type of WordArt shape.
     * @param fs The base size; the step is fs divided by a kind-specific factor.
     * @return The subdivided path.
     */
    public static GeneralPath subdivideByKind(Shape parse, int kind, float fs)
    {
        // Kinds not listed keep the step equal to fs; with minvx = fs, needsSubdivision tests no
        // step, and insertCrossings tests only the single step x = fs.
        float minvx = fs, minvy = fs;
        switch (kind)
        {
            case 2:
                minvx = fs / 3; minvy = fs / 3;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                minvx = fs / 2; minvy = fs / 2;
                break;
            case 7:
            case 8:
            case 21:
            case 22:
            case 23:
            case 24:
                minvx = fs / 16; minvy = fs / 16;
                break;
            case 13:
            case 14:
            case 15:
                minvx = fs / 32; minvy = fs / 32;
                break;
            case 17:
            case 18:
            case 19:
            case 20:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
                minvx = fs / 8; minvy = fs / 8;
                break;
            default:
                break;
        }
        // The same value is passed as both the first step and the increment, so steps fall at
        // minvx, 2·minvx, … up to fs.
        return subdividePath(parse, minvx, minvy, fs);
    }

    /**
     * Subdivides a shape by adding intermediate points to its lines and bezier curves.
     * @param parse The shape to subdivide.
     * @param minvx The first subdivision step.
     * @param minvy The step increment.
     * @param fs The upper bound of the subdivision steps.
     * @return The subdivided path.
     */
    public static GeneralPath subdividePath(Shape parse, float minvx, float minvy, float fs)
    {
        PathIterator   iterator     = parse.getPathIterator(null);
        GeneralPath    path         = new GeneralPath();
        Point2D.Float  current      = new Point2D.Float();
        Point2D.Float  subpathStart = new Point2D.Float();
        float[]        points       = new float[6];
        float[]        data         = null;

        while (!iterator.isDone())
        {
            int type = iterator.currentSegment(points);
            switch (type)
            {
                case PathIterator.SEG_MOVETO:
                    path.moveTo(points[0], points[1]);
                    subpathStart.setLocation(points[0], points[1]);
                    current.setLocation(subpathStart);
                    break;
                case PathIterator.SEG_LINETO:
                    // Lines are converted to quads so that the later transform can bend them; the
                    // crossings are inserted as extra vertices.
                    float[] addPoints = new float[2];
                    System.arraycopy(points, 0, addPoints, 0, 2);
                    data = lineSegmentToQuads(current, addPoints, minvx, minvy, fs);
                    // Each consecutive vertex pair gets its midpoint as a control point, so the
                    // loop below reads control and end pairs from index 2 in strides of 4.
                    data = addQuadMidpoints(data);
                    for (int i = 2; i < data.length; i += 4)
                        path.quadTo(data[i], data[i + 1], data[i + 2], data[i + 3]);
                    // The original segment end is stored rather than the last value in data, so
                    // the next segment starts at the exact unsplit endpoint.
                    current.setLocation(points[0], points[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    addPoints = new float[4];
                    System.arraycopy(points, 0, addPoints, 0, 4);
                    data = quadSegmentToQuads(current, addPoints, minvx, minvy, fs);
                    for (int i = 2; i < data.length; i += 4)
                        path.quadTo(data[i], data[i + 1], data[i + 2], data[i + 3]);
                    current.setLocation(points[2], points[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    addPoints = new float[6];
                    System.arraycopy(points, 0, addPoints, 0, 6);
                    data = cubicSegmentToCurves(current, addPoints, minvx, minvy, fs);
                    for (int i = 2; i < data.length; i += 6)
                        path.curveTo(data[i], data[i + 1], data[i + 2], data[i + 3], data[i + 4], data[i + 5]);
                    current.setLocation(points[4], points[5]);
                    break;
                case PathIterator.SEG_CLOSE:
                    // The implicit closing edge back to the subpath start is bent the same way as
                    // a line; closePath is never emitted, so the result is an open path ending on
                    // that edge.
                    float[] addToClose = new float[4];
                    addToClose[0] = (float)current.x;      addToClose[1] = (float)current.y;
                    addToClose[2] = (float)subpathStart.x; addToClose[3] = (float)subpathStart.y;
                    data = splitAtCrossings(addToClose, minvx, minvy, fs);
                    data = addQuadMidpoints(data);
                    for (int i = 2; i < data.length; i += 4)
                        path.quadTo(data[i], data[i + 1], data[i + 2], data[i + 3]);
                    break;
            }
            iterator.next();
        }
        return path;
    }

    private static float[] addQuadMidpoints(float[] input)
    {
        // n points become 2n-1 points, i.e. (len-2)*2+2 floats; the last point is copied
        // separately after the loop.
        float[] output = new float[(input.length - 2) * 2 + 2];
        int end = input.length - 2;
        for (int i = 0; i < end; i += 2)
        {
            System.arraycopy(input, i, output, i * 2, 2);
            output[i * 2 + 2] = (input[i]     + input[i + 2]) / 2f;
            output[i * 2 + 3] = (input[i + 1] + input[i + 3]) / 2f;
        }
        System.arraycopy(input, input.length - 2, output, output.length - 2, 2);
        return output;
    }

    private static float[] lineSegmentToQuads(Point2D.Float start, float[] args,
                                              float minvx, float minvy, float fs)
    {
        float[] pts = new float[args.length + 2];
        pts[0] = (float)start.x;
        pts[1] = (float)start.y;
        System.arraycopy(args, 0, pts, 2, args.length);
        return insertCrossings(pts, minvx, minvy, fs, 0);
    }

    private static float[] splitAtCrossings(float[] args, float minvx, float minvy, float fs)
    {
        return insertCrossings(args, minvx, minvy, fs, 0);
    }

    private static float[] insertCrossings(float[] pts, float minvx, float minvy, float fs, int off)
    {
        // Truncating to int means an increment below 1 (including negative) skips subdivision
        // entirely, which also prevents an endless loop.
        if ((int)minvy <= 0) return pts;
        float fsA = Math.abs(fs);
        // The step bound uses |fs|, but x only grows by minvy; with a negative fs, x moves away
        // from the bound and the loop never ends if |minvx| <= |fs|.
        for (float x = minvx; Math.abs(x) <= fsA; x += minvy)
        {
            for (int i = off, end = pts.length - 4; i <= end; i += 2)
            {
                // Only the first edge crossing a given step is split; later edges that cross the
                // same step are left whole.
                if (crossesLevel(pts[i], pts[i + 2], x))
                {
                    pts = insertCrossingPoint(pts, x, i);
                    break;
                }
            }
        }
        return pts;
    }

    private static float[] insertCrossingPoint(float[] pts, float grid, int i)
    {
        float[] data = new float[pts.length + 2];
        float   sy   = grid - pts[i];
        float   div  = pts[i + 2] - pts[i];
        // Linear interpolation of y at x = grid; crossesLevel already guarantees the endpoints lie
        // on opposite sides, so div is non-zero.
        float   cross = (sy / div) * (pts[i + 3] - pts[i + 1]) + pts[i + 1];
        return insertPoint(pts, new Point2D.Float(grid, cross), i + 2);
    }

    private static float[] insertPoint(float[] coords, Point2D.Float point, int index)
    {
        float[] calc = new float[coords.length + 2];
        System.arraycopy(coords, 0, calc, 0, index);
        calc[index] = (float)point.x; index++;
        calc[index] = (float)point.y; index++;
        // Copies the tail starting at the original index, shifting everything from the insert
        // position two floats to the right.
        System.arraycopy(coords, index - 2, calc, index, coords.length - (index - 2));
        return calc;
    }

    /**
     * Splits the quadratic Bezier curve starting at index "ctr" into two halves.
     * @param coords The data array containing all points for the calculation.
     * @param ctr The index of the curve's start point.
     * @return A new data array containing the new points as well.
     */
    public static float[] subdivideQuad(float[] coords, int ctr)
    {
        float[] calc = new float[coords.length + 4];
        // Falls back to a new array when the pooled buffer is absent or has the wrong size,
        // because the copies below depend on the exact length.
        if (calc == null || calc.length != coords.length + 4) calc = new float[coords.length + 4];
        // Clamping only moves ctr; a ctr that still leaves fewer than 6 floats from ctr throws
        // when read below.
        if (ctr + 2 > coords.length) ctr = coords.length - 2;
        QuadCurve2D.Float first  = new QuadCurve2D.Float();
        QuadCurve2D.Float second = new QuadCurve2D.Float();
        System.arraycopy(coords, 0, calc, 0, ctr + 2);
        QuadCurve2D current = new QuadCurve2D.Float(
            coords[ctr], coords[ctr + 1], coords[ctr + 2], coords[ctr + 3], coords[ctr + 4], coords[ctr + 5]);
        current.subdivide(first, second);
        // The two halves share first.x2 as their middle point; second's end point is carried over
        // by the tail copy from the original.
        calc[ctr + 2] = (float)first.ctrlx;  calc[ctr + 3] = (float)first.ctrly;
        calc[ctr + 4] = (float)first.x2;     calc[ctr + 5] = (float)first.y2;
        calc[ctr + 6] = (float)second.ctrlx; calc[ctr + 7] = (float)second.ctrly;
        // The copy starts at ctr + 4, the old end point, so the original end lands after second's
        // control point.
        System.arraycopy(coords, ctr + 4, calc, ctr + 8, coords.length - ctr - 4);
        return calc;
    }

    /**
     * Splits the cubic Bezier curve starting at index "ctr" into two halves.
     * @param coords The data array containing all points for the calculation.
     * @param ctr The index of the curve's start point.
     * @return A new data array containing the new points as well.
     */
    public static float[] subdivideCubic(float[] coords, int ctr)
    {
        float[] calc = new float[coords.length + 6];
        CubicCurve2D.Float first  = new CubicCurve2D.Float();
        CubicCurve2D.Float second = new CubicCurve2D.Float();
        System.arraycopy(coords, 0, calc, 0, ctr + 2);
        CubicCurve2D current = new CubicCurve2D.Float(
            coords[ctr], coords[ctr + 1], coords[ctr + 2], coords[ctr + 3],
            coords[ctr + 4], coords[ctr + 5], coords[ctr + 6], coords[ctr + 7]);
        current.subdivide(first, second);
        calc[ctr + 2]  = (float)first.ctrlx1;  calc[ctr + 3]  = (float)first.ctrly1;
        calc[ctr + 4]  = (float)first.ctrlx2;  calc[ctr + 5]  = (float)first.ctrly2;
        calc[ctr + 6]  = (float)first.x2;      calc[ctr + 7]  = (float)first.y2;
        calc[ctr + 8]  = (float)second.ctrlx1; calc[ctr + 9]  = (float)second.ctrly1;
        calc[ctr + 10] = (float)second.ctrlx2; calc[ctr + 11] = (float)second.ctrly2;
        // Copies from the old end point at ctr + 6, which becomes second's end at ctr + 12.
        System.arraycopy(coords, ctr + 6, calc, ctr + 12, coords.length - ctr - 6);
        return calc;
    }

    private static float[] quadSegmentToQuads(Point2D.Float start, float[] args,
                                              float minvx, float minvy, float fs)
    {
        float[] coords = new float[args.length + 2];
        coords[0] = (float)start.x;
        coords[1] = (float)start.y;
        System.arraycopy(args, 0, coords, 2, args.length);
        return subdivideQuadsAt(coords, 0, minvx, minvy, fs);
    }

    /**
     * Subdivides all quadratic Bezier curves on an array of coordinates until none spans a step.
     * @param coords The data array containing all points for the calculation.
     * @param ctr The index at which to begin subdividing.
     * @param minvx The first subdivision step.
     * @param minvy The step increment.
     * @param fs The upper bound of the subdivision steps.
     * @return The data array, containing the new points as well.
     */
    public static float[] subdivideQuadsAt(float[] coords, int ctr, float minvx, float minvy, float fs)
    {
        for (int i = ctr; i <= coords.length - 6; i += 4)
            while (needsSubdivision(coords[i], coords[i + 4], minvx, minvy, fs))
                coords = subdivideQuad(coords, i);
        return coords;
    }

    private static float[] cubicSegmentToCurves(Point2D.Float start, float[] args,
                                                float minvx, float minvy, float fs)
    {
        float[] pts = new float[args.length + 2];
        pts[0] = (float)start.x;
        pts[1] = (float)start.y;
        System.arraycopy(args, 0, pts, 2, args.length);
        return subdivideCubicsAt(pts, 0, minvx, minvy, fs);
    }

    /**
     * Subdivides all cubic Bezier curves on an array of coordinates until none spans a step.
     * @param coords The data array containing all points for the calculation.
     * @param ctr The index at which to begin subdividing.
     * @param minvx The first subdivision step.
     * @param minvy The step increment.
     * @param fs The upper bound of the subdivision steps.
     * @return The data array, containing the new points as well.
     */
    public static float[] subdivideCubicsAt(float[] coords, int ctr, float minvx, float minvy, float fs)
    {
        for (int i = ctr; i <= coords.length - 8; i += 6)
            while (needsSubdivision(coords[i], coords[i + 6], minvx, minvy, fs))
                coords = subdivideCubic(coords, i);
        return coords;
    }

    /**
     * Checks if a vertical line lies strictly between two points on a horizontal plane.
     * @param k1 x coordinate of point 1
     * @param k2 x coordinate of point 2
     * @param height The position at which to check for intersection
     * @return true if the vertical line intersects the points, false otherwise.
     */
    public static boolean crossesLevel(float k1, float k2, float height)
    {
        // A strict product below zero, so an endpoint lying exactly on the level does not count as
        // crossing it.
        return ((k1 - height) * (k2 - height)) < 0;
    }

    /**
     * Checks if the current positioning of two points indicates that the curve between them should be
     * subdivided in order to properly bend text.
     * @param x1 The x position of the first point
     * @param x2 The x position of the second point
     * @param freq The first subdivision step
     * @param minFreq The step increment; points closer than this are never subdivided
     * @param maxk The upper bound of the subdivision steps
     * @return true if any step lies strictly between x1 and x2
     */
    public static boolean needsSubdivision(float x1, float x2, float freq, float minFreq, float maxk)
    {
        boolean ret = false;
        // A zero first step would never advance the loop through k += minFreq, so it is rejected;
        // spans no wider than the increment are never split, which bounds the recursion.
        if (freq == 0 || Math.abs(x1 - x2) <= minFreq) return false;
        // The loop runs past the first match instead of stopping there; steps at or above maxk are
        // never tested.
        for (float k = freq; k < maxk; k += minFreq)
            if (crossesLevel(x1, x2, k)) ret = true;
        return ret;
    }
}
