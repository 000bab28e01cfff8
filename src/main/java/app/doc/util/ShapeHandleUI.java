/*
 * Declares, as an abstract Swing ComponentUI, the operations for hit testing, dragging, moving and
 * measuring shape handles, plus handle type, model, reset, activation and selection model. No
 * behaviour is defined here; every result, including the meaning of the returned long and long[]
 * values, is up to a subclass.
 */
package app.doc.util;

import app.geom.render.LayoutNode;
import app.text.run.CellBounds;

import app.api.text.edit.EditListener;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.plaf.ComponentUI;

/**
 * 处理形状句柄的用户交互行为。
 */
public abstract class ShapeHandleUI extends ComponentUI {

    /**
     * 设置句柄类型。
     *
     * @param type 句柄类型
     * @param cell 更新句柄类型的形状
     */
    public abstract void setHandleType(byte type, LayoutNode cell);

    /**
     * 拖拽句柄。
     */
    public abstract long dragHandle(long id, boolean arg, boolean[] values, byte handleType, float x, float y, boolean snapping, boolean ignore);

    /**
     * 将句柄拖拽到指定位置。
     */
    public abstract long dragHandleTo(long id, boolean arg, boolean[] values, byte handleType, float x, float y, boolean snapping, Point2D.Float forValue, boolean ignore);

    /**
     * 检测是否命中句柄。
     */
    public abstract long hitTestHandle(float x, float y, boolean[] values, boolean waitForUnlock);

    /**
     * 更新指定句柄的位置。
     */
    public abstract long[] updateHandleIds(long[] ids, Rectangle[] id);

    /**
     * 获取句柄的边界。
     */
    public abstract Rectangle getHandleBounds(long arg, boolean id, byte waitForUnlock);

    /**
     * 获取句柄的边界。
     */
    public abstract Rectangle getHandleBoundsAt(long arg, boolean id, Point2D.Float waitForUnlock);

    /**
     * 获取句柄模型。
     */
    public abstract CellBounds getHandleModel();
    /**
     * Like the other bounds queries, returns a Rectangle whose meaning the implementation fixes.
     */
    public abstract Rectangle getDefaultBounds(long type, boolean className);

    public abstract Rectangle getBoundsFor(long values, Rectangle type, boolean className);
    /**
     * Returns a long as dragHandle does; the boolean[] argument is passed in the same position as
     * the values arrays of the drag methods.
     */
    public abstract long moveHandle(long id,float arg, float values, boolean[] height,boolean lock);


    /**
     * reset and setActive let callers clear or toggle handle state; how that interacts with
     * dragging is left to the implementation.
     */
    public abstract void reset();
    public abstract void setActive(boolean active);
    public abstract EditListener getSelectionModel();
}
