/*
 * Base geometry for a pie slice: value, series index, angles, radius, centre, a PIE arc, a line
 * and six label rectangles. SliceData extends it, and clear releases the shapes.
 */
package chart.render;

import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;

public class ShapeBase {

    /**
     * 数据源数据大小
     */
    protected double value;

    /**
     * 组在系列中的位置
     */
    protected int index;

    /**
     * 起始角和扫角
     */
    protected double startAngle;

    protected double sweep;

    /**
     * 饼图外半径
     */
    protected double radius;

    /**
     * 饼图中心点
     */
    protected float centerX;

    protected float centerY;

    /**
     * 绘制扇形的形状
     */
    protected Arc2D arc;

    /**
     * 数据标签区域
     */
    protected Rectangle[] rects;

    protected boolean visible;

    protected Line2D line;

    public ShapeBase() {
        arc = new Arc2D.Double();
        rects = new Rectangle[6];
        visible = true;
        line = new Line2D.Double();
    }

    public int getIndex() {
        return index;
    }

    /**
     * Call once only: a second call reads rects.length after rects has become null.
     */
    public void clear() {
        arc = null;
        line = null;

        int length = rects.length;

        for (int i = 0; i < length; i++) {
            rects[i] = null;
        }

        rects = null;
    }
}
