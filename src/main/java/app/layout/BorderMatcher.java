package app.layout;

import emo.doors.CellRange;

import java.awt.Color;
import java.util.Vector;

/**
 * Compares the two border lines that meet on a shared cell edge, and converts the lists a sheet
 * keeps to and from the arrays it stores them as.
 */
public final class BorderMatcher {
    private BorderMatcher() {
    }

    /** Whether the two lines are the same: same style, width and color (null only matches null). */
    public static boolean matches(int style1, float width1, Color color1, int style2, float width2, Color color2) {
        return style1 == style2 && width1 == width2
                && (color1 == null ? color2 == null : color1.equals(color2));
    }

    /**
     * Whether the first line wins over the second where both are drawn on one edge: the wider line
     * wins; at equal width the drawn one (style not 0) with the higher style; then the darker
     * color. Equal lines keep the first.
     */
    public static boolean dominates(int style1, float width1, Color color1, int style2, float width2, Color color2) {
        if (width1 != width2) {
            return width1 > width2;
        }
        if ((style1 == 0) != (style2 == 0)) {
            return style1 != 0;
        }
        if (style1 != style2) {
            return style1 > style2;
        }
        return brightness(color1) <= brightness(color2);
    }

    private static int brightness(Color color) {
        return color == null ? 0 : color.getRed() + color.getGreen() + color.getBlue();
    }

    /** Whether the array holds the object itself. */
    public static boolean contains(Object[] items, Object item) {
        if (items != null) {
            for (Object each : items) {
                if (each == item) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The ranges of the list as an array (an empty one for null). */
    public static CellRange[] toArray(Vector ranges) {
        if (ranges == null) {
            return new CellRange[0];
        }
        CellRange[] out = new CellRange[ranges.size()];
        ranges.toArray(out);
        return out;
    }

    /** The stored numbers as a list of Integer (null for null). */
    public static Vector toVector(int[] values) {
        if (values == null) {
            return null;
        }
        Vector out = new Vector(values.length);
        for (int value : values) {
            out.add(Integer.valueOf(value));
        }
        return out;
    }

    /** The list of numbers as the array it is stored as (null for null). */
    public static int[] wrap(Vector values) {
        if (values == null) {
            return null;
        }
        int[] out = new int[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((Number) values.get(i)).intValue();
        }
        return out;
    }
}
