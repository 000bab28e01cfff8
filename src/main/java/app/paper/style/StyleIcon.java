/*
 * Draws an optional image with a centered caption beneath it, from a panel that also acts as a
 * Swing Icon with a fixed DPI-scaled 80 by 80 size. The constructor takes the caption from the
 * first element of an array and stores a style number and host context, which the getters return.
 * setIcon supplies the image drawn at paint time.
 */
package app.paper.style;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * 带文字的选项图标
 */
public class StyleIcon extends EPanel implements Icon {
    /**
     * 选项的图标宽
     */
    public static final int ICON_WIDTH = UIConstants.DPIAdjust(80);

    /**
     * 选项的图标高
     */
    public static final int ICON_HEIGHT = UIConstants.DPIAdjust(80);

    /**
     * 图标
     */
    private Icon icon;

    /**
     * 选项的文本
     */
    private String text;

    /**
     * 宿主上下文
     */
    private AppContext2 owner;

    /**
     * 样式
     */
    private int style;

    /**
     * 构造选项图标
     *
     * @param ctrl  宿主上下文
     * @param title 第一个元素为选项文本
     * @param style 样式
     */
    public StyleIcon(AppContext2 ctrl, Object[] title, int style) {
        this.owner = ctrl;
        // With a null array the caption stays null.
        if (title != null) {
            this.text = (String) title[0];
        }
        this.style = style;
    }

    /**
     * 设置图标
     */
    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * 获取图标
     */
    public Icon getIcon() {
        return icon;
    }

    public AppContext2 getOwner() {
        return owner;
    }

    /**
     * 获取图标的高
     *
     * @return ICON_HEIGHT
     */
    @Override
    public int getIconHeight() {
        // Fixed size, regardless of the image or the caption.
        return ICON_HEIGHT;
    }

    /**
     * 获取图标的宽
     *
     * @return ICON_WIDTH
     */
    @Override
    public int getIconWidth() {
        return ICON_WIDTH;
    }

    /**
     * 绘制图标
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {

        // Positions come from c's size, and the x and y arguments are not used. The bottom 20
        // scaled pixels are kept for the caption, and the image is centered in the space above.
        // Example: an 80 by 80 component with a 32 by 32 image gives x 24 and y (80 - 20 - 32) / 2
        // = 14.
        int width = c.getWidth();
        int height = c.getHeight();
        // 组件是否可用
        boolean isEnable = c.isEnabled();
        // 图标下方文本的高度
        int textHeight = UIConstants.DPIAdjust(20);

        // 如果图标不为空
        if (icon != null) {
            // 计算图标绘制的x坐标
            int iconX = (width - icon.getIconWidth()) / 2;
            // 计算图标绘制的y坐标
            int iconY = (height - textHeight - icon.getIconHeight()) / 2;
            // 绘制图标
            icon.paintIcon(this, g, iconX, iconY);
        }

        // 如果组件可用
        if (isEnable) {
            // 设置颜色为主菜单字体颜色
            g.setColor(UIConstants.MENU_FONTCOLOR);
        } else {
            // 设置颜色为屏蔽控件颜色
            g.setColor(UIConstants.DISABLED_TEXT_COLOR);
        }

        // 文本的宽度
        int textWidth = this.getFontMetrics(UIConstants.FONT).stringWidth(
                this.text);
        // 文本绘制的x坐标
        int textX = (width - textWidth) / 2;
        // 文本绘制的y坐标
        int textY = height - textHeight;
        // 获取字符样式
        Font font2 = new Font(UIConstants.FONT_NAME, this.getFont().getStyle(),
                UIConstants.DPIAdjust(this.getFont().getSize()));

        // The caption is centered horizontally with its y at the top of the reserved strip. It
        // uses the UI font family with this panel's font style and a DPI-scaled size, and its
        // color follows whether c is enabled.
        EBeanUtilities.paintText(g, this.text, textX, textY, font2, 0);
    }

    /**
     * 获取样式的文本描述
     */
    public String getText() {
        return this.text;
    }

    /**
     * 获取样式
     *
     * @return int
     */
    public int getStyle2() {
        // Returns the style number given to the constructor.
        return this.style;
    }
}
