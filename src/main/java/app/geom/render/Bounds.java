/*
 * A float rectangle whose public x, y, width and height are the whole geometry, with overlap,
 * containment and point tests kept in static helpers over Bounds2 that the instance methods call.
 * The helpers differ at edges and zero sizes: boundsOverlap and intersectsBounds need positive
 * sizes, rectOverlaps allows zero, pointInside counts the left and top edges but not the right and
 * bottom, and the two enclose tests reject an inner box of zero width or height. Instances can
 * also come from the static POOL: getShared borrows one, and flush or resetAndUpdate give it back.
 */
package app.geom.render;

import app.pool.ObjectPool;
import app.pool.Poolable;
import app.pool.Segment;

import java.awt.Rectangle;

public class Bounds implements Bounds2, Poolable {
    /**
     * Shared by every instance; getShared borrows from it and flush gives back to it.
     */
    public static ObjectPool POOL = new ObjectPool(20, 20);
    /**
     * Prototype passed to POOL.borrow; made on the first getShared call and then kept.
     */
    private static Poolable shared;
    /**
     * Public; union, unionWith, intersection and sameAs read them directly on both boxes, while
     * the static tests go through the Bounds2 getters.
     */
    public float x;
    public float y;
    public float width;
    public float height;
    /**
     * Stored only for the Poolable interface through getSegment and setSegment; nothing else here
     * reads it.
     */
    private Segment owner;
    /**
     * Backs getSlot and setSlot; nothing else here reads it.
     */
    private int flags;
    /**
     * Starts true. flush returns the instance to POOL only after setInUse(false), which the pool
     * calls when it hands the instance out.
     */
    private boolean visible = true;

    /**
     * Leaves the box at 0,0,0,0; create and the getShared prototype use this.
     */
    public Bounds() {
    }

    public Bounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * No sign check: negative sizes are stored as given, and most tests below then return false.
     */
    public void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Uses boundsOverlap, so a zero-sized box never intersects; intersectsRect uses rectOverlaps,
     * which lets zero sizes through.
     */
    public boolean intersects(Bounds2 other) {
        return boundsOverlap(this, other);
    }

    public boolean intersectsRect(Rectangle rect) {
        return rectOverlaps(this, rect);
    }

    /**
     * Both this and containsBounds go through boundsEncloses, so an inner box with zero width or
     * height never counts as contained.
     */
    public boolean contains(Bounds2 other) {
        return boundsEncloses(this, other);
    }

    public boolean containsRect(Rectangle rect) {
        return rectEncloses(this, rect);
    }

    public boolean containsBounds(Bounds other) {
        return boundsEncloses(this, other);
    }

    /**
     * Same result as containsPoint; both use pointInside.
     */
    public boolean contains(float px, float py) {
        return pointInside(this, px, py);
    }

    /**
     * True when both have the same origin and extent.
     */
    public boolean sameAs(Bounds other) {
        // Uses float ==, so a NaN field never matches even against itself, while 0.0 and -0.0
        // match.
        return other != null && other.x == this.x && other.y == this.y && other.width == this.width
                && other.height == this.height;
    }

    public float getLeft() {
        return this.x;
    }

    public float getTop() {
        return this.y;
    }

    @Override
    public boolean containsPoint(float px, float py) {
        return pointInside(this, px, py);
    }

    /**
     * Same rule as boundsOverlap, applied to this box and a box given as four floats: both need
     * positive width and height, and boxes that only share an edge do not intersect.
     */
    public boolean intersectsBounds(float rx, float ry, float rw, float rh) {
        if (!(rw <= 0.0F) && !(rh <= 0.0F) && !(this.width <= 0.0F) && !(this.height <= 0.0F)) {
            float right = this.width + this.x;
            float bottom = this.height + this.y;
            float otherRight = rx + rw;
            float otherBottom = ry + rh;
            // Each clause is true when the boxes are apart on one side; for this (0,0,10,10) and
            // (10,0,5,5), right 10 is not above rx 10, so the result is false, while (5,5,10,10)
            // passes every clause and gives true.
            if (!(otherRight < rx) && !(this.x < otherRight) || !(otherBottom < ry) && !(this.y < otherBottom)
                    || !(right < this.x) && !(rx < right) || !(bottom < this.y) && !(ry < bottom)) {
                return false;
            }
            return true;
        }
        return false;
    }

    // True when the two areas overlap; zero-sized areas are accepted here.
    public static final boolean rectOverlaps(Bounds2 bounds, Rectangle rect) {
        if (bounds != null && rect != null) {
            float width = bounds.getWidth();
            float height = bounds.getHeight();
            float rectWidth = (float) rect.width;
            float rectHeight = (float) rect.height;
            // Only negative sizes are refused here; boundsOverlap refuses zero as well.
            if (!(rectWidth < 0.0F) && !(rectHeight < 0.0F) && !(width < 0.0F) && !(height < 0.0F)) {
                float x = bounds.getX();
                float y = bounds.getY();
                float rectX = (float) rect.x;
                float rectY = (float) rect.y;
                float rectRight = rectWidth + rectX;
                float rectBottom = rectHeight + rectY;
                float right = width + x;
                float bottom = height + y;
                // For bounds (5,0,0,10) and rect (0,0,10,10) every clause passes and the result is
                // true, but two zero-width boxes at the same x give false because rectRight 5 is
                // not above x 5.
                if (!(rectRight < rectX) && !(rectRight > x) || !(rectBottom < rectY) && !(rectBottom > y)
                        || !(right < x) && !(right > rectX) || !(bottom < y) && !(bottom > rectY)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Null on either side, or a width or height of zero or less on either box, gives false.
     * Touching is not overlap: (0,0,10,10) and (10,0,5,5) give false because right 10 is not above
     * otherX 10.
     */
    public static final boolean boundsOverlap(Bounds2 first, Bounds2 second) {
        if (first != null && second != null) {
            float width = first.getWidth();
            float height = first.getHeight();
            float otherWidth = second.getWidth();
            float otherHeight = second.getHeight();
            if (!(otherWidth <= 0.0F) && !(otherHeight <= 0.0F) && !(width <= 0.0F) && !(height <= 0.0F)) {
                float x = first.getX();
                float y = first.getY();
                float otherX = second.getX();
                float otherY = second.getY();
                float otherRight = otherWidth + otherX;
                float otherBottom = otherHeight + otherY;
                float right = width + x;
                float bottom = height + y;
                if (!(otherRight < otherX) && !(otherRight > x) || !(otherBottom < otherY) && !(otherBottom > y)
                        || !(right < x) && !(right > otherX) || !(bottom < y) && !(bottom > otherY)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    // True when inner lies completely within outer.
    public static final boolean boundsEncloses(Bounds2 outer, Bounds2 inner) {
        if (outer != null && inner != null) {
            float innerX = inner.getX();
            float innerY = inner.getY();
            float innerWidth = inner.getWidth();
            float innerHeight = inner.getHeight();
            float width = outer.getWidth();
            float height = outer.getHeight();
            if (!(width < 0.0F) && !(height < 0.0F) && !(innerWidth < 0.0F) && !(innerHeight < 0.0F)) {
                float x = outer.getX();
                float y = outer.getY();
                // The inner origin must not lie left of or above the outer origin; a negative size
                // on either box has already given false.
                if (!(innerX < x) && !(innerY < y)) {
                    float right = width + x;
                    float innerRight = innerWidth + innerX;
                    // An inner box of zero width lands in this branch, and since a non-negative
                    // outer width makes right >= x, it returns false, so (2,2,0,5) inside
                    // (0,0,10,10) is not enclosed. Otherwise the inner right edge may reach the
                    // outer right edge but not pass it, so (0,0,10,10) encloses itself.
                    if (innerRight <= innerX) {
                        if (right >= x || innerRight > right) {
                            return false;
                        }
                    } else if (right >= x && innerRight > right) {
                        return false;
                    }
                    float bottom = height + y;
                    float innerBottom = innerHeight + innerY;
                    // The same rule for heights: a zero inner height gives false, and innerBottom
                    // may equal bottom.
                    if (innerBottom <= innerY) {
                        if (bottom >= y || innerBottom > bottom) {
                            return false;
                        }
                    } else if (bottom >= y && innerBottom > bottom) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Same rules as boundsEncloses, with the inner box read from a Rectangle's int fields as
     * floats; containsRect calls it.
     */
    public static final boolean rectEncloses(Bounds2 outer, Rectangle rect) {
        if (outer != null && rect != null) {
            float rectX = (float) rect.x;
            float rectY = (float) rect.y;
            float rectWidth = (float) rect.width;
            float rectHeight = (float) rect.height;
            float width = outer.getWidth();
            float height = outer.getHeight();
            if (!(width < 0.0F) && !(height < 0.0F) && !(rectWidth < 0.0F) && !(rectHeight < 0.0F)) {
                float x = outer.getX();
                float y = outer.getY();
                if (!(rectX < x) && !(rectY < y)) {
                    float right = width + x;
                    float rectRight = rectWidth + rectX;
                    if (rectRight <= rectX) {
                        if (right >= x || rectRight > right) {
                            return false;
                        }
                    } else if (right >= x && rectRight > right) {
                        return false;
                    }
                    float bottom = height + y;
                    float rectBottom = rectHeight + rectY;
                    if (rectBottom <= rectY) {
                        if (bottom >= y || rectBottom > bottom) {
                            return false;
                        }
                    } else if (bottom >= y && rectBottom > bottom) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Left and top edges count as inside, right and bottom do not: in (0,0,10,10) the point (0,0)
     * is inside and (10,5) is not. A zero width or height therefore contains no point, and a
     * negative one gives false at once.
     */
    public static final boolean pointInside(Bounds2 bounds, float px, float py) {
        if (bounds == null) {
            return false;
        }
        float width = bounds.getWidth();
        float height = bounds.getHeight();
        if (!(width < 0.0F) && !(height < 0.0F)) {
            float x = bounds.getX();
            float y = bounds.getY();
            if (!(px < x) && !(py < y)) {
                float right = width + x;
                float bottom = height + y;
                if (!(right < x) && !(right > px) || !(bottom < y) && !(bottom > py)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Builds a new box from the smaller origin and the larger far edge of the two, so (0,0,10,10)
     * with (5,5,10,10) gives (0,0,15,15). Zero sizes are not skipped: (0,0,0,0) still pulls the
     * result to the origin. A null other gives a new copy of this.
     */
    public Bounds union(Bounds other) {
        if (other == null) {
            return new Bounds(this.x, this.y, this.width, this.height);
        }
        float minX = Math.min(this.x, other.x);
        float maxX = Math.max(this.x + this.width, other.x + other.width);
        float minY = Math.min(this.y, other.y);
        float maxY = Math.max(this.y + this.height, other.y + other.height);
        return new Bounds(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Same result as union but written into this box; a null other leaves it unchanged.
     */
    public void unionWith(Bounds other) {
        if (other == null) {
            return;
        }
        float minX = Math.min(this.x, other.x);
        float maxX = Math.max(this.x + this.width, other.x + other.width);
        float minY = Math.min(this.y, other.y);
        float maxY = Math.max(this.y + this.height, other.y + other.height);
        this.x = minX;
        this.y = minY;
        this.width = maxX - minX;
        this.height = maxY - minY;
    }

    /**
     * A null other throws NullPointerException. When the boxes do not meet, the width or height
     * comes out negative: (0,0,10,10) and (20,0,5,5) give (20,0,-10,5), so callers check the sizes
     * before using the result.
     */
    public Bounds intersection(Bounds other) {
        float x = this.x;
        float y = this.y;
        float otherX = other.x;
        float otherY = other.y;
        float right = x + this.width;
        float bottom = y + this.height;
        float otherRight = otherX + other.width;
        float otherBottom = otherY + other.height;
        float left = Math.max(x, otherX);
        float top = Math.max(y, otherY);
        float minRight = Math.min(right, otherRight);
        float minBottom = Math.min(bottom, otherBottom);
        float resultWidth = minRight - left;
        float resultHeight = minBottom - top;
        // Negative sizes are clamped from below at -2.14748365E9F; positive ones are not capped.
        if (resultWidth < -2.14748365E9F) {
            resultWidth = -2.14748365E9F;
        }

        if (resultHeight < -2.14748365E9F) {
            resultHeight = -2.14748365E9F;
        }

        return new Bounds(left, top, resultWidth, resultHeight);
    }

    @Override
    public String toString() {
        return "FloatRectangle[x=" + this.x + ",y=" + this.y + ",width=" + this.width + ",height=" + this.height + "]";
    }

    @Override
    public float getHeight() {
        return this.height;
    }

    @Override
    public float getWidth() {
        return this.width;
    }

    @Override
    public float getX() {
        return this.x;
    }

    @Override
    public float getY() {
        return this.y;
    }

    /**
     * Zeroes the box but, unlike resetAndUpdate, leaves the pool state alone.
     */
    public void clear() {
        this.x = 0.0F;
        this.y = 0.0F;
        this.width = 0.0F;
        this.height = 0.0F;
    }

    /**
     * Does nothing; the box keeps its values.
     */
    public void reset() {
    }

    /**
     * A plain new instance with the same box; owner, slot and in-use flag are not carried over.
     */
    public Object copy() {
        return new Bounds(this.x, this.y, this.width, this.height);
    }

    /** A new blank Bounds; not a Poolable member (the pool makes its items with copy()). */
    public Object create() {
        return new Bounds();
    }

    // Hands this instance back to the pool unless that was already done.
    public void flush() {
        // visible is set back to true after giveBack, so a second flush before the next
        // setInUse(false) does nothing.
        if (!this.visible) {
            POOL.giveBack(this);
            this.visible = true;
        }
    }

    @Override
    public void setInUse(boolean visible) {
        this.visible = visible;
    }

    @Override
    public Segment getSegment() {
        return this.owner;
    }

    @Override
    public void setSegment(Segment owner) {
        this.owner = owner;
    }

    @Override
    public int getSlot() {
        return this.flags;
    }

    @Override
    public void setSlot(int flags) {
        this.flags = flags;
    }

    /**
     * Zeroes the box before flush, so the instance reaches the pool empty; if visible is already
     * true it is only zeroed.
     */
    public void resetAndUpdate() {
        this.x = 0.0F;
        this.y = 0.0F;
        this.width = 0.0F;
        this.height = 0.0F;
        this.flush();
    }

    // Takes an instance from the pool, using one shared prototype.
    public static Bounds getShared() {
        // The prototype is made on the first call and reused on every later one.
        if (shared == null) {
            shared = new Bounds();
        }

        // The cast assumes borrow returns a Bounds; anything else throws ClassCastException here.
        return (Bounds) POOL.borrow(shared);
    }
}
