/*
 * A value key of four public ints: equals and hashCode both read all of them, so set must not be
 * called on a key already stored in a hash map, or it is no longer found there.
 */
package emo.commonkit.font;

/**
 * The key of a rectangle in the rectangle cache: its x, y, width and height.
 */
public class RectKey {

    public int x;
    public int y;
    public int width;
    public int height;

    public RectKey() {
    }

    public RectKey(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public void set(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * For (1, 2, 3, 4) the hash runs 31, 528, 8978, 152629, 2594697; large values wrap around in
     * int arithmetic.
     */
    public int hashCode() {
        int hash = 31;
        hash = 17 * hash + x;
        hash = 17 * hash + y;
        hash = 17 * hash + width;
        hash = 17 * hash + height;
        return hash;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof RectKey) {
            RectKey k = (RectKey) o;
            return k.x == x && k.y == y && k.width == width && k.height == height;
        } else {
            return false;
        }
    }

    public String toString() {
        return "x: " + x + " y: " + y + " width: " + width + " height: " + height;
    }
}
