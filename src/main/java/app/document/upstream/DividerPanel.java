package app.document.upstream;

import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;

import java.awt.Graphics;

/**
 * 分隔线面板
 * 继承自 EPanel，在面板中部绘制一条竖向分隔线
 */
public class DividerPanel extends EPanel {

    // ========== 成员变量 ==========
    /** 面板宽度 */
    int width;

    /** 面板高度 */
    int height;

    /** 所属的 OfficialDocDialog3 实例 */
    final OfficialDocDialog3 owner;

    // ========== 构造器 ==========

    /**
     * 全参数构造器
     *
     * @param owner 所属对话框
     * @param width 宽度
     * @param height 高度
     */
    public DividerPanel(OfficialDocDialog3 owner, int width, int height) {
        super("", width, height);
        this.owner = owner;
        this.width = width;
        this.height = height;
    }

    /**
     * 基础构造器
     *
     * @param owner 所属对话框
     */
    public DividerPanel(OfficialDocDialog3 owner) {
        // width and height stay 0 until setWidth and setHeight are called, and paint uses them as
        // they stand.
        super();
        this.owner = owner;
    }

    // ========== 配置方法 ==========

    /**
     * 设置面板宽度
     *
     * @param width 宽度
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 设置面板高度
     *
     * @param height 高度
     */
    public void setHeight(int height) {
        this.height = height;
    }

    // ========== 绘制方法 ==========

    /**
     * 在面板中点右侧绘制竖向分隔线
     *
     * @param g Graphics 对象
     */
    @Override
    public void paint(Graphics g) {
        // 设置边框颜色
        g.setColor(UIConstants.MENU_BORDER_COLOR);

        // The line sits 20 DPI-scaled pixels right of the centre and 3 in from the top and bottom.
        // A width of 400 puts it at 200 plus DPIAdjust(20).
        int middleX = width / 2;

        // 绘制竖线（从上到下）
        g.drawLine(
                middleX + UIConstants.DPIAdjust(20),
                UIConstants.DPIAdjust(3),
                middleX + UIConstants.DPIAdjust(20),
                height - UIConstants.DPIAdjust(3)
        );

        // 调用父类 paint 方法确保正常绘制
        super.paint(g);
    }
}
