/*
 * Pie slice geometry that adds the slice bounds written by PieBase.setSliceBounds, label bounds,
 * and further angle and total fields.
 */
package chart.render;

import java.awt.Rectangle;

public class SliceData extends ShapeBase {

    /**
     * 饼图扇形的边界
     */
    protected Rectangle bounds = new Rectangle();

    protected double sliceAngle;

    protected double sliceSweep;

    protected double zeroTotal;

    protected double total;

    /**
     * 标签位置的边界
     */
    protected Rectangle labelBounds;

    public SliceData() {
    }

    @Override
    public void clear() {
        // The class's own rectangles are dropped before ShapeBase releases the rest.
        bounds = null;
        labelBounds = null;
        super.clear();
    }
}
