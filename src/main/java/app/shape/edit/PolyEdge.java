/*
 * Holds one polyline edge as a flat x,y array with hash keys for its first and last points. Keys
 * come from ShapeUtil.hashObjects over the boxed coordinates, so EdgeChain and AngleComparator
 * match endpoints by comparing them. The accessors read the edge oriented from either endpoint.
 */
package app.shape.edit;

import app.shape.draw.ShapeUtil;

class PolyEdge {
    int index;
    int startKey;
    int endKey;
    float[] xw;
    final ShapeCombiner owner;

    PolyEdge(ShapeCombiner owner, int index, float[] xw) {
        this.owner = owner;
        this.index = index;
        this.xw = xw;
        this.startKey = ShapeUtil.hashObjects(new Object[]{xw[0], xw[1]});
        this.endKey = ShapeUtil.hashObjects(new Object[]{xw[xw.length - 2], xw[xw.length - 1]});
    }

    /**
     * Returns the edge's own array when key is the start key, otherwise a reversed copy.
     * [x0,y0,x1,y1,x2,y2] becomes [x2,y2,x1,y1,x0,y0]. Any key other than startKey, even one that
     * matches neither end, is treated as the end.
     */
    float[] pointsFrom(int key) {
        if (key == this.startKey) {
            return this.xw;
        }
        int length = this.xw.length;
        float[] rv = new float[this.xw.length];
        int n = length / 2;
        for (int i = 0; i < n; ++i) {
            rv[i * 2] = this.xw[(n - 1 - i) * 2];
            rv[i * 2 + 1] = this.xw[(n - 1 - i) * 2 + 1];
        }
        return rv;
    }

    /**
     * A key that matches neither end also returns startKey.
     */
    int otherEnd(int key) {
        if (this.startKey == key) {
            return this.endKey;
        }
        return this.startKey;
    }

    float coordinate(int key, boolean xcoord) {
        if (key == this.startKey) {
            return xcoord ? this.xw[0] : this.xw[1];
        }
        return xcoord ? this.xw[this.xw.length - 2] : this.xw[this.xw.length - 1];
    }

    /**
     * True when both edges have the same points in the same order or in exactly reversed order.
     * The endpoint keys decide which comparison is tried.
     */
    boolean sameShape(PolyEdge old) {
        int i;
        if (this.xw.length != old.xw.length) {
            return false;
        }
        if (this.startKey == old.startKey && this.endKey == old.endKey) {
            for (i = 0; i < this.xw.length; ++i) {
                if (this.xw[i] == old.xw[i]) continue;
                return false;
            }
            return true;
        }
        if (this.startKey == old.endKey && this.endKey == old.startKey) {
            // the other edge's points taken point by point in reverse order
            float[] reversed = old.pointsFrom(old.endKey);
            for (i = 0; i < this.xw.length; ++i) {
                if (this.xw[i] == reversed[i]) continue;
                return false;
            }
            return true;
        }
        return false;
    }
}
