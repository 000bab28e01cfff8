/*
 * Holds the geometry and state of one pie slice: its share, absolute value, position in the
 * series, start and sweep angles, radius, centre, the drawing and label arcs, and up to six label
 * rectangles. clear drops these references so the shape can be discarded.
 */
package chart.render;

import java.awt.Rectangle;
import java.awt.geom.Arc2D;

public class ArcShape {

    /**
     * 饼图扇区所占的百分比
     */
    protected double percent;

    /**
     * 扇区的值（取绝对值后）
     */
    protected double size;

    /**
     * 扇区在系列中的位置
     */
    protected int index;

    /**
     * 起始角和扫角
     */
    protected double startAngle;

    protected double sweep;

    /**
     * 扇区的外半径
     */
    protected double radius;

    /**
     * 扇区的圆心位置
     */
    protected float centerX;

    protected float centerY;

    /**
     * 绘制扇区的形状
     */
    protected Arc2D arc;

    /**
     * 扇区标签的弧线形状
     */
    protected Arc2D labelArc;

    /**
     * 扇区标签的位置
     */
    protected Rectangle[] rects;

    /**
     * 扇区是否可见
     */
    protected boolean visible;

    public ArcShape() {
        arc = new Arc2D.Double();
        labelArc = new Arc2D.Double();
        // The six label rectangle slots start out null and are filled elsewhere.
        rects = new Rectangle[6];
        visible = true;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Call at most once: a second call reads rects.length after rects was set to null and throws.
     */
    public void clear() {
        arc = null;
        labelArc = null;

        int length = rects.length;

        for (int i = 0; i < length; i++) {
            rects[i] = null;
        }

        rects = null;
    }
}
