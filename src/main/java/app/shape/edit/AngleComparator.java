/*
 * Orders edges that meet at one shared endpoint by the direction in which each leaves that point.
 * Each edge is read starting from the endpoint identified by key, and ShapeCombiner.evalCubicCoord
 * gives a point at parameter 0.5. The vector from the shared point to that point becomes an angle
 * in [0, 2π), and the two angles are compared.
 */
package app.shape.edit;

import java.util.Comparator;

class AngleComparator implements Comparator {
    final ShapeCombiner outer;
    /**
     * Hash of the shared endpoint, compared against each edge's startKey or endKey.
     */
    private final int key;

    AngleComparator(ShapeCombiner outer, int key) {
        this.outer = outer;
        this.key = key;
    }

    public int compareAngles(PolyEdge a, PolyEdge b) {
        float x = ShapeCombiner.evalCubicCoord(a.pointsFrom(this.key), 0.5f, true);
        float y = ShapeCombiner.evalCubicCoord(a.pointsFrom(this.key), 0.5f, false);
        float u = ShapeCombiner.evalCubicCoord(b.pointsFrom(this.key), 0.5f, true);
        float v = ShapeCombiner.evalCubicCoord(b.pointsFrom(this.key), 0.5f, false);
        // The origin is read from edge a only, so b is assumed to meet a at the same point.
        float originX = a.coordinate(this.key, true);
        float originY = a.coordinate(this.key, false);
        float dx = x - originX;
        float dy = y - originY;
        // A vertical vector gets π/2 when it points up and 3π/2 otherwise, including the zero
        // vector. atan returns values in (-π/2, π/2), so the branches below shift the result by
        // quadrant: for dx=-1, dy=1 the angle is -π/4 + π = 3π/4.
        double tanA = dx == 0.0f ? (dy > 0.0f ? 1.5707963267948966 : 4.71238898038469) : Math.atan(dy / dx);
        if (dx != 0.0f) {
            if (tanA < 0.0) {
                tanA = dy > 0.0f ? (tanA += 3.141592653589793) : (tanA += 6.283185307179586);
            } else if (tanA == 0.0) {
                if (dx < 0.0f) {
                    tanA = 3.141592653589793;
                }
            } else if (dy < 0.0f) {
                tanA += 3.141592653589793;
            }
        }
        dx = u - originX;
        dy = v - originY;
        double tanB = dx == 0.0f ? (dy > 0.0f ? 1.5707963267948966 : 4.71238898038469) : Math.atan(dy / dx);
        if (dx != 0.0f) {
            if (tanB < 0.0) {
                tanB = dy > 0.0f ? (tanB += 3.141592653589793) : (tanB += 6.283185307179586);
            } else if (tanB == 0.0) {
                if (dx < 0.0f) {
                    tanB = 3.141592653589793;
                }
            } else if (dy < 0.0f) {
                tanB += 3.141592653589793;
            }
        }
        // Never returns 0. Equal angles give 1, as does a smaller angle for a, so a sort puts
        // larger angles first.
        if (tanA <= tanB) {
            return 1;
        }
        return -1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareAngles((PolyEdge)o1, (PolyEdge)o2);
    }
}
