package emo.graphics.wordart;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * Builds transformed GeneralPaths from shape outlines and waypoints.
 */
public final class WordArtPathBuilder
{
    /**
     * Builds a transformed GeneralPath from a shape outline and waypoints,
     * using kind-appropriate subdivision density.
     *
     * @param shape The outline shape to transform
     * @param kind  WordArt kind (determines subdivision density)
     * @param xp    Waypoint x coordinates
     * @param yp    Waypoint y coordinates
     * @param fs    Subdivision size, also passed to the segment transform
     * @param ly    Second value passed to the segment transform
     */
    public static GeneralPath buildPath(Shape shape, int kind, float[] xp, float[] yp, float fs, float ly)
    {
        // The subdivision density depends on kind, so the finer split happens before the per-point
        // transform bends the outline.
        GeneralPath parsePath = PathSubdivider.subdivideByKind(shape, kind, fs);

        PathIterator iterator = parsePath.getPathIterator(null);
        GeneralPath  path     = new GeneralPath(PathIterator.WIND_NON_ZERO, 20);
        // lastx and lasty are never updated in the loop, so every segment is transformed with the
        // initial fs and ly.
        float lastx = fs, lasty = ly;
        float[] points = new float[6];

        while (!iterator.isDone())
        {
            int type = iterator.currentSegment(points);
            // The transform is applied before the switch, so all segment types, including MOVETO,
            // are drawn with transformed coordinates; the reassigned array is reused by the next
            // currentSegment call.
            points = CustomBarActionListener.transformSegment(points, kind, lastx, lasty, xp, yp);
            switch (type)
            {
                case PathIterator.SEG_MOVETO:
                    path.moveTo(points[0], points[1]);
                    break;
                case PathIterator.SEG_LINETO:
                    path.lineTo(points[0], points[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    path.quadTo(points[0], points[1], points[2], points[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    path.curveTo(points[0], points[1], points[2], points[3], points[4], points[5]);
                    break;
                // CLOSE carries no coordinates, so whatever the transform returned for it is
                // ignored here.
                case PathIterator.SEG_CLOSE:
                    path.closePath();
                    break;
            }
            iterator.next();
        }
        return path;
    }

    /**
     * Builds a transformed GeneralPath using the adjusted segment transform,
     * which also receives the left edge of the subdivided path.
     *
     * @param shape   The outline shape to transform
     * @param kind    WordArt kind
     * @param xp      Waypoint x coordinates
     * @param yp      Waypoint y coordinates
     * @param fs      Subdivision size, also passed to the segment transform
     * @param ly      Second value passed to the segment transform
     * @param letters Integer array passed to the segment transform
     * @param tl      Integer value passed to the segment transform
     */
    public static GeneralPath buildPathAdjusted(Shape shape, int kind, float[] xp, float[] yp,
                                                 float fs, float ly, int[] letters, int tl)
    {
        GeneralPath parsePath = PathSubdivider.subdivideByKind(shape, kind, fs);
        // Only the minimum x of the subdivided path's bounds is passed on, computed once before
        // the loop so every segment shares the same left edge.
        double      bounds    = parsePath.getBounds2D().getX();

        PathIterator iterator = parsePath.getPathIterator(null);
        GeneralPath  path     = new GeneralPath(PathIterator.WIND_NON_ZERO, 20);
        float lastx = fs, lasty = ly;
        float[] points = new float[6];

        while (!iterator.isDone())
        {
            int type = iterator.currentSegment(points);
            // Same flow as buildPath; the extra arguments are forwarded unchanged for each
            // segment.
            points = CustomBarActionListener.transformSegmentAdjusted(points, kind, lastx, lasty, xp, yp, letters, bounds, tl);
            switch (type)
            {
                case PathIterator.SEG_MOVETO:
                    path.moveTo(points[0], points[1]);
                    break;
                case PathIterator.SEG_LINETO:
                    path.lineTo(points[0], points[1]);
                    break;
                case PathIterator.SEG_QUADTO:
                    path.quadTo(points[0], points[1], points[2], points[3]);
                    break;
                case PathIterator.SEG_CUBICTO:
                    path.curveTo(points[0], points[1], points[2], points[3], points[4], points[5]);
                    break;
                case PathIterator.SEG_CLOSE:
                    path.closePath();
                    break;
            }
            iterator.next();
        }
        return path;
    }
}
