package emo.graphics.wordart;

/**
 * A circle by its centre and radius.
 */
public class Circle {

    public double centerX;
    public double centerY;
    public double radius;

    /**
     * Where the circle meets the line through the segment (the line, not only the piece between
     * the ends): null where they do not meet or the segment has no length, {x, y} where the line
     * touches the circle, and {x1, y1, x2, y2} where it crosses it, the point nearer the segment's
     * start first.
     */
    public double[] intersect(LineSegment segment) {
        double dx = segment.x2 - segment.x1;
        double dy = segment.y2 - segment.y1;
        double a = dx * dx + dy * dy;
        if (a == 0) {
            return null;
        }
        double fx = segment.x1 - centerX;
        double fy = segment.y1 - centerY;
        double b = 2 * (fx * dx + fy * dy);
        double c = fx * fx + fy * fy - radius * radius;
        double disc = b * b - 4 * a * c;
        if (disc < 0) {
            return null;
        }
        if (disc == 0) {
            double t = -b / (2 * a);
            return new double[] { segment.x1 + t * dx, segment.y1 + t * dy };
        }
        double root = Math.sqrt(disc);
        double t1 = (-b - root) / (2 * a);
        double t2 = (-b + root) / (2 * a);
        return new double[] { segment.x1 + t1 * dx, segment.y1 + t1 * dy,
                segment.x1 + t2 * dx, segment.y1 + t2 * dy };
    }
}
