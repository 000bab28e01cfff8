package app.style2;

import app.attrs.AttributeSet2;
import app.attrs.StyleUtil;

/**
 * Reads and writes single attribute values, on attribute arrays (triples of a code and the two
 * shorts of its int value, sorted by code) and on attribute sets, under the names the style
 * classes call them by. The work is SprmUtil's and StyleUtil's.
 */
public final class AttrOps {
    private AttrOps() {
    }

    /** The value of code in attrs, or Integer.MIN_VALUE when attrs has none. */
    public static int getAttr(short[] attrs, int code) {
        return SprmUtil.getValue(attrs, code);
    }

    public static boolean contains(short[] attrs, int code) {
        return SprmUtil.contains(attrs, code);
    }

    /** attrs with code set to value: the same array when it held code, else a new one. */
    public static short[] withValue(short[] attrs, int code, int value) {
        return SprmUtil.setSprm(attrs, code, value);
    }

    /**
     * Sets code to value in attrs. Integer.MIN_VALUE is kept as the value: applied to text, it
     * gives code no value there.
     */
    public static void setAttr(AttributeSet2 attrs, int code, int value) {
        SprmUtil.setAttribute(attrs, code, value);
    }

    /** Whether the two sets hold the same attributes. */
    public static boolean isSame(AttributeSet2 a, AttributeSet2 b) {
        return StyleUtil.isSameAttrs(a, b);
    }

    /** The attributes of base with those of over put over them. */
    public static short[] combine(short[] base, short[] over) {
        return SprmUtil.merge(StyleUtil.copyAttrs(base), over);
    }

    /** The built-in default of code for documents of docType, Integer.MIN_VALUE when none. */
    public static int getDefault(int code, int docType) {
        return StyleUtil.getDefaultAttr(code, docType);
    }
}
