/*
 * Groups arc shapes that share an origin, a kind, start and end angles and a radius.
 */
package chart.render;

public class ShapeGroup {

    /**
     * 第一个点的开始点。
     */
    protected float originX;

    protected float originY;

    protected int kind;

    protected boolean visible;

    /**
     * 元素(扇形)
     */
    protected ArcShape[] shapes;

    /**
     * 组的起始角
     */
    protected double startAngle;

    /**
     * 组的末尾角度
     */
    protected double endAngle;

    /**
     * 组的半径
     */
    protected double radius;

    public ShapeGroup() {
    }

    public ArcShape[] getShapes() {
        return shapes;
    }

    /**
     * Returns 0 while shapes is unset or cleared.
     */
    public int getShapeCount() {
        int shapeCount = 0;
        if (shapes != null) {
            shapeCount = shapes.length;
        }
        return shapeCount;
    }

    /**
     * 释放各元素及其引用。
     */
    public void clear() {
        if (shapes != null) {
            int length = shapes.length;

            // Every element must be non-null, because each one is cleared before its slot is
            // nulled.
            for (int i = 0; i < length; i++) {
                shapes[i].clear();
                shapes[i] = null;
            }

            shapes = null;
        }
    }
}
