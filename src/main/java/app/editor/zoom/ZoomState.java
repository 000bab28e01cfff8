package app.editor.zoom;

/**
 * 文档缩放状态
 */
public class ZoomState {
    /**
     * 缩放类型
     * @see #getMode()
     */
    private int mode;

    /** 缩放比例值 */
    private float scale;

    /**
     * @param scale 缩放比例值
     */
    public ZoomState(float scale) {
        this(-1, scale);
    }

    /**
     * @param mode 缩放类型
     * @param scale 当缩放类型为-1响应
     */
    public ZoomState(int mode, float scale) {
        this.mode = mode;
        if (mode == -1) {
            this.scale = scale;
        }
    }

    /**
     * 设置缩放比例值
     * @param scale 函数赋值给{@link #scale}
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * 返回缩放比例值
     * @return {@link #scale}
     */
    public float getScale() {
        return scale;
    }

    /**
     * 返回缩放比例值
     * @return {@link #scale}
     */
    public float getScaleValue() {
        return scale;
    }

    /**
     * 设置缩放类型
     * @param mode 缩放类型函数赋值给{@link #mode}
     * @see #getMode()
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 返回缩放类型
     * <p>
     * 三种适合模式值如下：
     * <UL>
     * <LI>0: 适合页面
     * <LI>1: 适合宽度
     * <LI>2: 适合高度
     * <LI>-1: 默认值，有缩放比例值
     * </UL>
     * @return {@link #mode}
     */
    public int getMode() {
        return mode;
    }
}
