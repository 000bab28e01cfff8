package app.ruler;

import game.commonkit.DlgUtility;

/**
 * Lengths on a ruler: snapping a dragged position to the unit's ticks, rounding to pixels, and the
 * place and width of the bars between the cells of a table row.
 */
public final class GeometryUtils {

    private GeometryUtils() {
    }

    /**
     * Snaps a distance along the ruler to the nearest tick of the unit: an eighth of an inch, a
     * quarter of a centimetre, or one of any other unit.
     *
     * @param unit
     *            the measure unit, one of the DlgUtility unit codes
     * @param scale
     *            the zoom the ruler is drawn at
     * @param x
     *            the distance in pixels at that zoom
     * @return the snapped distance, in pixels at that zoom
     */
    public static float snap(int unit, float scale, float x) {
        float divisions = unit == DlgUtility.INCH ? 8f : unit == DlgUtility.CM ? 4f : 1f;
        float step = DlgUtility.fromUnit(1f, unit) / divisions * scale;
        if (step <= 0) {
            return x;
        }
        return Math.round(x / step) * step;
    }

    /** Rounds a position to the nearest whole pixel. */
    public static int toPixel(float value) {
        return Math.round(value);
    }

    /**
     * The width of the bar between cell i and cell i + 1: the left border and inset of cell i + 1.
     */
    public static float getExtent(RulerModel m, int i) {
        return m.leftInsets[i + 1] + m.leftBorders[i + 1];
    }

    /**
     * The distance from the end of bar i - 1 to the start of bar i, so that bar i starts at the
     * left edge of cell i + 1; the bars are measured from the origin of cell 0 plus the extent of
     * bar 0.
     */
    public static float getGap(RulerModel m, int i) {
        return m.origins[i + 1] - m.origins[i] - getExtent(m, i == 0 ? 0 : i - 1);
    }
}
