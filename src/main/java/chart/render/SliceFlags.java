/*
 * Keeps per-slice boolean flags in an array that grows on demand, plus a hit polygon and a path
 * for the slice area.
 */
package chart.render;

import java.awt.Polygon;
import java.awt.geom.GeneralPath;

public class SliceFlags {

    /**
     * 扇区个数
     */
    protected int count;

    /**
     * 扇区标记
     */
    protected boolean[] flags;

    /**
     * 扇区的多边形区域
     */
    protected Polygon hitPolygon = new Polygon();

    /**
     * 扇区路径
     */
    protected GeneralPath path;

    public SliceFlags() {
    }

    /**
     * 设置指定位置的标记，必要时扩展标记数组。
     */
    public void setFlag(int index, boolean f) {
        // The array grows to exactly index + 1 and the old flags are copied, so new slots are
        // false. Length 3 with setFlag(5, true) gives length 6, with slots 3 and 4 false.
        if (this.flags == null || (index > this.flags.length - 1)) {
            boolean[] newFlags = new boolean[index + 1];
            if (this.flags != null) {
                System.arraycopy(this.flags, 0, newFlags, 0, this.flags.length);
            }

            this.flags = newFlags;
        }

        this.flags[index] = f;
    }

    /**
     * 取指定位置的标记，超出范围时返回 false。
     */
    public boolean getFlag(int index) {
        boolean flag = false;
        // Indices past the end read as false.
        if (this.flags != null && index < this.flags.length) {
            flag = this.flags[index];
        }
        return flag;
    }

    public void clear() {
        flags = null;
        hitPolygon = null;
        path = null;
    }
}
