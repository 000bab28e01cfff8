/*
 * Per-series layout record: the drawn point range, with endIndex exclusive, plus hidden and
 * selected flags.
 */
package chart.render;

public class LayoutInfo {

    /**
     * 表示绘制系列的起始点
     */
    protected int startIndex;

    /**
     * 表示绘制系列的结束点的下一个点
     */
    protected int endIndex;

    /**
     * 隐藏
     */
    protected boolean hidden;

    /**
     * 是否选中
     */
    protected boolean selected;

    public LayoutInfo() {
    }
}
