package emo.graphics.wordart;

/**
 * A straight piece of a path, from (x1, y1) to (x2, y2).
 */
public class LineSegment {

    public double x1;
    public double y1;
    public double x2;
    public double y2;

    public LineSegment(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
