/*
 * Walks connected polyline edges from a starting edge and endpoint to build a chain of edge ids.
 * The chain ends either at a dead end (open) or back at the start (closed). build and extendChain
 * fill sequence using a map from endpoint key to the ids of edges meeting there. buildPoints then
 * joins the oriented edge points into one coordinate array, and the comparison methods test chains
 * for shared edges or identical rings.
 */
package app.shape.edit;

import java.util.ArrayList;
import java.util.Hashtable;

import app.shape.draw.ArrayUtils2;

class EdgeChain {
    int startIndex;
    int key;
    /**
     * Edge ids in walk order; the first is always startIndex.
     */
    int[] sequence;
    /**
     * Joined x,y coordinates of the whole chain. It stays null until buildPoints runs.
     */
    float[] xw;
    /**
     * Cleared when any visited endpoint has more than two edges or the chain dead-ends.
     */
    boolean simple;
    boolean closed;
    boolean flipped;
    final ShapeCombiner owner;

    EdgeChain(ShapeCombiner owner, int startIndex, int key) {
        this.owner = owner;
        this.startIndex = startIndex;
        this.key = key;
        this.sequence = new int[]{startIndex};
        this.simple = true;
    }

    /**
     * coordIndex is read with autoboxed int keys, so its keys must be Integer point hashes.
     * Without a map, the chain stays the single start edge and keeps the values set by the
     * constructor.
     */
    void build(ArrayList edgeList, Hashtable coordIndex) {
        if (coordIndex == null) {
            return;
        }
        if (((int[])coordIndex.get(this.key)).length > 2) {
            this.simple = false;
        }
        PolyEdge pte = this.owner.findById(edgeList, this.startIndex);
        int otherEnd = pte.otherEnd(this.key);
        this.extendChain(edgeList, coordIndex, this.startIndex, otherEnd);
    }

    /**
     * Recurses once per added edge, so stack depth grows with chain length.
     */
    private void extendChain(ArrayList edgeList, Hashtable coordIndex, int fromId, int endKey) {
        int[] choices = (int[])coordIndex.get(endKey);
        // Only one edge meets here, which is the edge just walked, so the chain cannot continue
        // and stays open.
        if (choices.length == 1) {
            this.closed = false;
            this.simple = false;
            return;
        }
        if (choices.length > 2) {
            this.simple = false;
        }
        int index = ArrayUtils2.indexOf(choices, fromId);
        // Takes the id after fromId in the endpoint's list, wrapping to the first entry. The order
        // of that list therefore decides which way the chain turns: with choices [4,9,2] and
        // fromId 2, the next edge is 4.
        int id = index == choices.length - 1 ? choices[0] : choices[index + 1];
        // The walk is closed only when it comes back to the start edge at the start point;
        // reaching the start edge at its other end just continues.
        if (id == this.startIndex && endKey == this.key) {
            this.closed = true;
            return;
        }
        int[] newlist = new int[this.sequence.length + 1];
        System.arraycopy(this.sequence, 0, newlist, 0, this.sequence.length);
        newlist[this.sequence.length] = id;
        this.sequence = newlist;
        PolyEdge pte = this.owner.findById(edgeList, id);
        int otherEnd = pte.otherEnd(endKey);
        this.extendChain(edgeList, coordIndex, id, otherEnd);
    }

    /**
     * Each edge is read oriented from the point where the chain entered it. Every edge after the
     * first drops its first point, which repeats the previous edge's last point.
     */
    void buildPoints(ArrayList edgeList) {
        if (this.xw != null) {
            return;
        }
        int n = this.sequence.length;
        int lastKey = this.key;
        for (int i = 0; i < n; ++i) {
            PolyEdge pte = this.owner.findById(edgeList, this.sequence[i]);
            float[] ndsnew = pte.pointsFrom(lastKey);
            if (i == 0) {
                // Cloned because pointsFrom can return the edge's own array, so the chain does not
                // share it.
                this.xw = (float[])ndsnew.clone();
            } else if (i == n - 1) {
                // In a closed chain the last edge also drops its final point, which equals the
                // chain's first point. Three 4-point edges (8 floats each) give 8 + 6 + 4 = 18
                // floats.
                int costlen = ndsnew.length - (this.closed ? 4 : 2);
                float[] newlist = new float[this.xw.length + costlen];
                System.arraycopy(this.xw, 0, newlist, 0, this.xw.length);
                System.arraycopy(ndsnew, 2, newlist, this.xw.length, costlen);
                this.xw = newlist;
            } else {
                int costlen = ndsnew.length - 2;
                float[] newlist = new float[this.xw.length + costlen];
                System.arraycopy(this.xw, 0, newlist, 0, this.xw.length);
                System.arraycopy(ndsnew, 2, newlist, this.xw.length, costlen);
                this.xw = newlist;
            }
            lastKey = pte.otherEnd(lastKey);
        }
    }

    boolean sharesEdge(EdgeChain other) {
        for (int i = 0; i < this.sequence.length; ++i) {
            if (ArrayUtils2.indexOf(other.sequence, this.sequence[i]) == -1) continue;
            return true;
        }
        return false;
    }

    /**
     * Rotates other's sequence so that it starts at this chain's start edge, then compares element
     * by element. Only the same cyclic order in the same direction matches: [3,5,7] matches
     * [5,7,3], because offset 2 gives [3,5,7], but it does not match [7,5,3].
     */
    boolean isSameRing(EdgeChain other) {
        int n = this.sequence.length;
        if (n != other.sequence.length) {
            return false;
        }
        int offset = ArrayUtils2.indexOf(other.sequence, this.startIndex);
        if (offset < 0) {
            return false;
        }
        int[] list1 = other.sequence;
        if (offset != 0) {
            list1 = new int[n];
            System.arraycopy(other.sequence, offset, list1, 0, n - offset);
            System.arraycopy(other.sequence, 0, list1, n - offset, offset);
        }
        for (int i = 0; i < n; ++i) {
            if (this.sequence[i] == list1[i]) continue;
            return false;
        }
        return true;
    }
}
