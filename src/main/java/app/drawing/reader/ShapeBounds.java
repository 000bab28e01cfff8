/*
 * Holds a shape's rectangle edges, its z-order and a 16-bit flag word packed into a char, and
 * unpacks the flag word into small fields with shifts and masks. There are no setters here, so the
 * fields are filled in by subclasses or other code in this package.
 */
package app.drawing.reader;

public class ShapeBounds {
    protected int left;
    protected int top;
    protected int right;
    protected int bottom;
    protected int zOrder;
    protected char styleFlags;
    protected int extraFlags;

    public int getLeft() {
        return this.left;
    }

    public int getTop() {
        return this.top;
    }

    public int getRight() {
        return this.right;
    }

    public int getBottom() {
        return this.bottom;
    }

    public int getZOrder() {
        return this.zOrder;
    }

    public byte getStyleBitsA() {
        return (byte)(this.styleFlags >> 1 & 0x3);
    }

    public byte getStyleBitsB() {
        return (byte)(this.styleFlags >> 3 & 0x3);
    }

    /**
     * Bits 5 to 8 give one value from 0 to 15; for example, styleFlags 0x01E0 gives 15.
     */
    public byte getStyleBitsC() {
        return (byte)(this.styleFlags >> 5 & 0xF);
    }

    public byte getStyleBitsD() {
        return (byte)(this.styleFlags >> 9 & 0xF);
    }

    public boolean isFlagBit14() {
        return (this.styleFlags >> 14 & 0x1) == 1;
    }

    public boolean isFlagBit15() {
        return (this.styleFlags >> 15 & 0x1) == 1;
    }
}
