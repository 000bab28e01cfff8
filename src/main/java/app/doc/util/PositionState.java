/*
 * Holds a snapshot of a long range, five flags and three mutable values: an id array, a float
 * origin and an integer location. The range and flags are public fields, set directly or through
 * setState. The three mutable values are private and are copied both when stored and when
 * returned, so neither the caller that set them nor a caller that reads them can change the held
 * state later. A null given to any of the three setters is stored as null, and the matching getter
 * then returns null.
 */
package app.doc.util;

import java.awt.Point;
import java.awt.geom.Point2D;

public class PositionState {

    public long startOffset;
    public long endOffset;
    public boolean enabled;
    public boolean visible;
    public boolean editable;
    public boolean focusable;
    public boolean dirty;

    /**
     * Both start as new points at (0,0), so until a setter runs the getters return copies of zero
     * points rather than null.
     */
    private Point2D.Float origin = new Point2D.Float();
    private Point location = new Point();
    private long[] ids;

    /**
     * The three mutable values go through their setters so the copy and null rules live in one
     * place.
     */
    public void setState(long start, long end, boolean enabled, boolean visible, boolean editable,
                         boolean focusable, boolean dirty, long[] ids, Point2D.Float origin, Point location) {

        this.startOffset = start;
        this.endOffset = end;
        this.enabled = enabled;
        this.visible = visible;
        this.editable = editable;
        this.focusable = focusable;
        this.dirty = dirty;

        this.setIds(ids);
        this.setOrigin(origin);
        this.setLocation(location);
    }

    /**
     * Stores a copy of the given ids.
     */
    public void setIds(long[] IDs) {

        // Copies element by element: after storing {3, 9}, changing the caller's array leaves the
        // stored {3, 9} unchanged.
        if (IDs != null) {
            ids = new long[IDs.length];
            System.arraycopy(IDs, 0, ids, 0, IDs.length);
        } else {
            ids = null;
        }
    }

    /**
     * @return a copy of the ids, or null
     */
    public long[] getIds() {

        long[] IDs = null;
        if (ids != null) {
            // Each call returns a new array, so changes by one reader are not seen by the next.
            IDs = new long[ids.length];
            System.arraycopy(ids, 0, IDs, 0, IDs.length);
        }

        return IDs;
    }

    public void setOrigin(Point2D.Float origin) {

        if (origin != null) {
            this.origin = (Point2D.Float) origin.clone();
        } else {
            this.origin = null;
        }
    }

    /**
     * @return a copy of the origin, or null
     */
    public Point2D.Float getOrigin() {

        Point2D.Float origin = null;
        if (this.origin != null) {
            origin = (Point2D.Float) this.origin.clone();
        }

        return origin;
    }

    public void setLocation(Point location) {

        if (location != null) {
            this.location = (Point) location.clone();
        } else {
            this.location = null;
        }
    }

    /**
     * @return a copy of the location, or null
     */
    public Point getLocation() {

        Point location = null;
        if (this.location != null) {
            location = (Point) this.location.clone();
        }

        return location;
    }
}
