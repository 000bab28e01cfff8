package app.editor.zoom;

import app.layout.PageLayout;
import app.model.shape.Size;
import app.view.control2.DocumentView;

import java.awt.Point;

import javax.swing.JViewport;

/**
 * 缩放控制类
 */
public class ZoomController {
    /** 最大缩放比例 */
    public static float MAX_SCALE = 5f;

    /** 最小缩放比例 */
    public static float MIN_SCALE = 0.1f;

    /** 默认缩放比例 */
    public static float DEFAULT_SCALE = 1.0f;

    /** 百分比缩放值转为缩放比例的系数 */
    private static int PERCENT_BASE = 100;

    /** 视图控件 */
    private DocumentView view;

    /**
     * 缩放级别的倍增数
     */
    public final static float ZOOM_STEP = 1.25f;

    /** 文档缩放状态 */
    private ZoomState state;

    /**
     * 缩放控制类
     * @param view DocumentView视图控件
     */
    public ZoomController(DocumentView view) {
        this.view = view;
        state = new ZoomState(DEFAULT_SCALE);
    }

    /**
     * 返回缩放比例值
     * @return {@link ZoomState#getScale()}
     */
    public float getScale() {
        return state.getScale();
    }

    /**
     * 增加缩放级别缩放一位
     * <p>
     * 缩放倍增数为{@link #ZOOM_STEP}，若计算结果大于{@link #MAX_SCALE}
     * 且当前缩放比例值小于{@link #MAX_SCALE} 将缩放比例值设为最大缩放比例{@link #MAX_SCALE}<br>
     * 已经超过最大缩放比例{@link #MAX_SCALE}不作缩放
     * </p>
     */
    public void zoomIn() {
        // Example: 4.0 * 1.25 = 5.0 is kept; 4.5 * 1.25 = 5.625 is clamped to 5.0; at 5.0 the
        // result exceeds the limit and nothing changes.
        float scale = getScale() * ZOOM_STEP;
        if ((scale > MAX_SCALE) && (getScale() < MAX_SCALE)) {
            scale = MAX_SCALE;
        }
        if (scale >= MIN_SCALE && scale <= MAX_SCALE) {
            // Any manual zoom leaves fit mode, so a later refreshScale will not override it.
            state.setMode(-1);
            applyScale(scale);
        }
    }

    /**
     * 减少缩放级别缩放一位
     * <p>
     * 缩放缩小倍数为{@link #ZOOM_STEP}，若计算结果小于{@link #MIN_SCALE}
     * 且当前缩放比例值大于{@link #MIN_SCALE} 将缩放比例值设为最小缩放比例{@link #MIN_SCALE}<br>
     * 已经超过最小缩放比例{@link #MIN_SCALE}不作缩放
     * </p>
     */
    public void zoomOut() {
        // Example: 0.12 / 1.25 = 0.096 is clamped to 0.1; at 0.1 the result falls below the limit
        // and nothing happens.
        float scale = getScale() / ZOOM_STEP;
        if ((scale < MIN_SCALE) && (getScale() > MIN_SCALE)) {
            scale = MIN_SCALE;
        }
        if (scale >= MIN_SCALE && scale <= MAX_SCALE) {
            state.setMode(-1);
            applyScale(scale);
        }
    }

    /**
     * 更新视图适合类型缩放
     * @param viewWidth 最大可见宽度
     * @param viewHeight 最大可见高度
     */
    public void updateFitScale(float viewWidth, float viewHeight) {
        
        // Only modes 0 to 3 are fit modes; mode 3 passes this check but computeFitScale returns 1
        // for it.
        if(state.getMode() < 0 || state.getMode()>3){
            return;
        }
        
        float scale = computeFitScale(state.getMode(), viewWidth, viewHeight);
        if (scale >= MIN_SCALE && scale <= MAX_SCALE) {
            state.setScale(scale);
        } else {
            // 若缩放比例值不在最大缩放比例{@link #MAX_SCALE}
            // 和最小缩放比例{@link #MIN_SCALE}之间 将缩放类型设为-1
            state.setMode(-1);
        }
    }

    /**
     * 刷新适合类型缩放
     * @return true: 更新视图
     */
    public boolean refreshScale() {
        if (state.getMode() < 0 || state.getMode() > 3) {
            return false;
        }
        // The 1 is ignored, because a fit mode always recomputes the scale.
        return applyMode(state.getMode(), 1);
    }

    /**
     * 设置适合类型缩放
     * @param mode int 视图适合模式
     * @param scale float 当适合模式为-1时感应其为缩放比例值
     * @return true: 更新视图，反之
     */
    public boolean applyMode(int mode, float scale) {
        int newMode = -1;
        if (mode >= 0 && mode <= 3) {
            newMode = mode;
            // In a fit mode the caller's scale is replaced by the computed one.
            scale = computeScale(mode);
        }
        if (scale >= MIN_SCALE && scale <= MAX_SCALE) {
            state.setMode(newMode);
            // Rounds to two decimals, for example 0.8367 becomes 0.84.
            return applyScale(Math.round(scale * 100) / 100.0f);
        }
        return false;
    }

    /**
     * 将缩放类型设为-1
     */
    public void resetScale() {
        state.setMode(-1);
    }

    /**
     * 设置文档缩放值
     * @param scale float 新的缩放比例值
     * @return true: 更新视图，反之
     */
    private boolean applyScale(float scale) {
        // Returns false when the scale is unchanged, so callers can skip a repaint.
        if (scale == state.getScale()) {
            return false;
        }
        float preScale = state.getScale();
        state.setScale(scale);
        // Layout is refreshed before moving the viewport so the new position fits the resized
        // view.
        view.refreshLayout();
        // Example: going from 1.0 to 1.25 moves the view position (100, 40) to (125, 50), keeping
        // the same document point near the corner.
        adjustViewport(scale / preScale);
        return true;
    }

    /**
     * modify the view port location
     * @param factor float view port location scale
     */
    private void adjustViewport(float factor) {
        JViewport viewport = view.getScrollPane().getViewport();
        // Casting to int truncates, so repeated zooming can drift by a pixel.
        viewport.setViewPosition(new Point((int) (viewport.getViewPosition().x * factor),
                (int) (viewport.getViewPosition().y * factor)));
    }

    /**
     * 获取文档缩放类状态
     * @return ZoomState 文档缩放状态
     */
    public ZoomState getState() {
        return state;
    }

    /**
     * 计算视图缩放比例
     * @param mode int 缩放模型
     * @return float 视图缩放比例值
     */
    public float computeScale(int mode) {
        return computeFitScale(mode, 0, 0);
    }

    /**
     * 计算适合类型缩放
     * <p>
     * 依据{@link ZoomState#getMode()}计算缩放
     * </p>
     * @param viewWidth 最大可见宽度
     * @param viewHeight 最大可见高度
     */
    public float computeFitScale(int mode, float viewWidth, float viewHeight) {
        // Without a page layout the page counts as 1x1, so the scale equals the visible size
        // itself.
        float layoutWidth = 1;
        float layoutHeight = 1;
        PageLayout page = view.getPageModel().getLayout();
        if (page != null) {
            int gap = page.getGap();
            Size size = page.getPageSize(view.getPageModel().getCurrentPage());
            // Only the width includes the view border; both width and height include a gap on each
            // side.
            int borderWidth = view.getBorderSize() + 2 * gap;
            layoutWidth = size.getWidth() + borderWidth;
            layoutHeight = size.getHeight() + 2 * gap;
        }
        // A value of zero or less means the current visible rectangle is used, which is how
        // computeScale calls this.
        if (viewWidth <= 0) {
            viewWidth = (float) view.getVisibleRect().getWidth();
        }
        if (viewHeight <= 0) {
            viewHeight = (float) view.getVisibleRect().getHeight();
        }
        float scaleWidth = viewWidth / layoutWidth;
        float scaleHeight = viewHeight / layoutHeight;
        float ret = 1;
        if (mode == 0) {
            // Fit page takes the smaller ratio so the whole page is visible.
            ret = (scaleWidth < scaleHeight) ? scaleWidth : scaleHeight;
        }
        else if (mode == 1) {
            ret = scaleWidth;
        }
        else if (mode == 2) {
            ret = scaleHeight;
        }
        return ret;
    }

    /**
     * 分析缩放比例值输入
     * <p>
     * 解析"50 %"、"50"、"适合页面"、"适合宽度"、"适合高度"
     * </p>
     * @param text String 缩放信息
     * @param state ZoomState 文档缩放状态
     * @return float 新的缩放比例值值
     */
    public static float parseScale(DocumentView view, String text, ZoomState state) {
        // Returns -1 for any input that cannot be used and leaves the state unchanged.
        if (text == null) {
            return -1f;
        }
        if (text.equals("\u9002\u5408\u9875\u9762")) {
            state.setMode(0);
            state.setScale(view.getZoomController().computeScale(0));
            return state.getScale();
        }
        if (text.equals("\u9002\u5408\u5bbd\u5ea6")) {
            state.setMode(1);
            state.setScale(view.getZoomController().computeScale(1));
            return state.getScale();
        }
        if (text.equals("\u9002\u5408\u9ad8\u5ea6")) {
            state.setMode(2);
            state.setScale(view.getZoomController().computeScale(2));
            return state.getScale();
        }
        float ret = -1;
        // identifer '%' for one time only.
        float index;
        // The text is trimmed only when it holds exactly one '%' and that '%' is the last
        // character; "50%%" fails to parse.
        if (((index = text.indexOf("%")) >= 0) && text.endsWith("%") && (index == text.lastIndexOf("%"))) {
            text = text.substring(0, text.indexOf("%")).trim();
        }
        try {
            // Example: "50 %" becomes "50", which gives 0.5; "600" gives 6.0, which is over the
            // maximum and returns -1.
            ret = Float.parseFloat(text) / PERCENT_BASE;
            if (ret < MIN_SCALE || ret > MAX_SCALE) {
                return -1;
            }
            state.setMode(-1);
            state.setScale(ret);
            return ret;
        }
        catch(NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Clear model reference for GC.
     */
    public void release() {
        this.view = null;
        this.state = null;
    }
}
