/*
 * Paints a preview picture of one footer layout as a Swing Icon whose reported size is the width
 * and height given at construction. paintIcon fills a white area and draws a left, bottom and
 * right border. It then dispatches on mode to one of eight private draw methods. Each draw method
 * writes placeholder labels in a smaller font on a baseline DPIAdjust(20) above the bottom border.
 * It then switches back to the stored font and writes, at the top left, the entry of
 * ColorNames.headerFooterOptions whose index equals the mode. setMode changes which layout the
 * next paint shows.
 */
package app.footer;

import static emo.ebeans.UIConstants.DPIAdjust;

import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.text.table.ColorNames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * 页脚的图标.
 */
@SuppressWarnings("serial")
public class FooterIcon extends JPanel implements Icon {

    private int width;
    private int height;
    /**
     * Selects the layout in paintIcon; only 0 to 7 draw any text, and any other value leaves just
     * the background and border.
     */
    private int mode;
    private Font font;
    /**
     * Scratch value written by the right-aligned draw methods: the measured label width plus
     * padding, which is subtracted from width to get the label's x.
     */
    private int labelWidth;
    private AppContext2 app;


    public FooterIcon(AppContext2 app, int width, int height, int mode) {
        // Caption font is UIConstants.TITLE_FONT when UIConstants.OS is 1, otherwise a plain
        // DPIAdjust(12) font in the family of UIConstants.FONT.
        this.font = UIConstants.OS == 1 ? UIConstants.TITLE_FONT : new Font(UIConstants.FONT.getFontName(), Font.PLAIN, DPIAdjust(12));
        this.app = app;
        this.width = width;
        this.height = height;
        this.mode = mode;
    }

    @Override
    public int getIconHeight() {
        return this.height;
    }

    @Override
    public int getIconWidth() {
        return this.width;
    }

    @Override
    public void paintIcon(Component com, Graphics g, int x, int y) {
        // The x and y arguments are not used; every coordinate below is fixed or derived from the
        // icon's own width and height.
        super.paintComponent(g);
        this.paintBorder(g);

// background
        g.setColor(Color.white);
        // The filled area has a fixed size and does not follow the width or height fields.
        g.fillRect(DPIAdjust(10), DPIAdjust(27), DPIAdjust(363), DPIAdjust(73));
        g.setColor(Color.black);

// board
        g.setColor(app.getActionManager().getAction(964).isEnabled() ? UIConstants.WINDOW_FONTCOLOR : UIConstants.OBJECT_DARKER_BACKCOLOR);
        ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The colour set just above depends on whether action 964 is enabled, and it also carries
        // into all text drawn by the mode methods, since none of them set a colour; only left,
        // bottom and right edges are drawn, leaving the top open at y DPIAdjust(27).
        g.drawLine(DPIAdjust(10), DPIAdjust(27), DPIAdjust(10), this.height);
        g.drawLine(DPIAdjust(10), this.height, this.width - DPIAdjust(6), this.height);
        g.drawLine(this.width - DPIAdjust(6), this.height, this.width - DPIAdjust(6), DPIAdjust(27));

        // Values outside 0 to 7 match no branch, so no labels or caption are drawn.
        if (this.mode == 0) { //居中页码
            drawCentered(g);
        } else if (this.mode == 1) { //靠右页码
            drawRightPage(g);
        } else if (this.mode == 2) { //靠右页码/总页数
            drawRightPageTotal(g);
        } else if (this.mode == 3) { //文件名称+页码
            drawFileAndPage(g);
        } else if (this.mode == 4) { //文件名称+页码/总页数
            drawFileAndPageTotal(g);
        } else if (this.mode == 5) { //机密+文件名称+页码
            drawSecretFileAndPage(g);
        } else if (this.mode == 6) { //文件名称+页码+作者名
            drawFileAuthor(g);
        } else if (this.mode == 7) { //作者名+页码+创建日期
            drawAuthorDate(g);
        }
    }

    /**
     * 绘制居中显示页码的图标.
     * @param g 画笔
     */
    private void drawCentered(Graphics g) {
        g.setFont(new Font(this.font.getFontName(), Font.PLAIN, DPIAdjust(10)));
        g.drawString("页码", this.width / 2 - DPIAdjust(10), this.height - DPIAdjust(20));

        g.setFont(this.font);
        g.drawString(ColorNames.headerFooterOptions[0], DPIAdjust(8), DPIAdjust(18));
    }

    /**
     * 绘制靠右显示页码的图标.
     * @param g 画笔
     */
    private void drawRightPage(Graphics g) {
        // Width is measured with UIConstants.FONT, not the size-10 font used to draw, then padded
        // by DPIAdjust(36); e.g. taking that padding as 36, a measure of 24 and width 380 put the
        // label at 380 - 60 = 320.
        labelWidth = measureTextWidth("页码") + DPIAdjust(36);
        g.setFont(new Font(font.getFontName(), Font.PLAIN, DPIAdjust(10)));
        g.drawString("页码", width - labelWidth, height - DPIAdjust(20));
        g.setFont(font);
        g.drawString(ColorNames.headerFooterOptions[1], DPIAdjust(8), DPIAdjust(18));
    }

    /**
     * 绘制靠右显示页码/总页数的图标.
     * @param g 画笔
     */
    private void drawRightPageTotal(Graphics g) {
        // The longer label gets DPIAdjust(30) padding instead of 36, so it starts at width minus
        // its measured width minus that padding.
        labelWidth = measureTextWidth("页码/总页数") + DPIAdjust(30);
        g.setFont(new Font(font.getFontName(), Font.PLAIN, DPIAdjust(10)));
        g.drawString("页码/总页数", width - labelWidth, height - DPIAdjust(20));
        g.setFont(font);
        g.drawString(ColorNames.headerFooterOptions[2], DPIAdjust(8), DPIAdjust(18));
    }

    /**
     * 绘制文件名称+靠右页码的图标.
     * @param g 画笔
     */
    private void drawFileAndPage(Graphics g) {
        labelWidth = measureTextWidth("页码") + DPIAdjust(36);
        g.setFont(new Font(font.getFontName(), Font.PLAIN, DPIAdjust(10)));
        // The file-name label sits at a fixed x of DPIAdjust(35), while the page label is
        // right-aligned as in drawRightPage.
        g.drawString("文件名称", DPIAdjust(35), height - DPIAdjust(20));
        g.drawString("页码", width - labelWidth, height - DPIAdjust(20));
        g.setFont(font);
        g.drawString(ColorNames.headerFooterOptions[3], DPIAdjust(8), DPIAdjust(18));
    }

    /**
     * 绘制文件名称+靠右页码/总页数的图标.
     * @param g 画笔
     */
    private void drawFileAndPageTotal(Graphics g) {
        labelWidth = measureTextWidth("页码/总页数") + DPIAdjust(30);
        g.setFont(new Font(font.getFontName(), Font.PLAIN, DPIAdjust(10)));
        g.drawString("文件名称", DPIAdjust(35), height - DPIAdjust(20));
        g.drawString("页码/总页数", width - labelWidth, height - DPIAdjust(20));
        g.setFont(font);
        g.drawString(ColorNames.headerFooterOptions[4], DPIAdjust(8), DPIAdjust(18));
    }

    /**
     * 绘制机密+文件名称+页码的图标.
     * @param g 画笔
     */
    private void drawSecretFileAndPage(Graphics g) {
        labelWidth = measureTextWidth("页码") + DPIAdjust(36);
        g.setFont(new Font(font.getFontName(), Font.PLAIN, DPIAdjust(10)));
        g.drawString("机密", DPIAdjust(35), height - DPIAdjust(20));
        // The middle label starts DPIAdjust(20) left of centre instead of using a measured width,
        // so it is only roughly centred.
        g.drawString("文件名称", width / 2 - DPIAdjust(20), height - DPIAdjust(20));
        g.drawString("页码", width - labelWidth, height - DPIAdjust(20));
        g.setFont(font);
        g.drawString(ColorNames.headerFooterOptions[5], DPIAdjust(8), DPIAdjust(18));
    }

    /**
     * 绘制文件名称+页码+作者名的图标.
     * @param g 画笔
     */
    private void drawFileAuthor(Graphics g) {
        g.setFont(new Font(font.getFontName(), Font.PLAIN, DPIAdjust(10)));
        g.drawString("文件名称", DPIAdjust(35), height - DPIAdjust(20));
        g.drawString("页码", width / 2 - DPIAdjust(10), height - DPIAdjust(20));
        // The author label uses a fixed offset from the right edge instead of a measured width, so
        // labelWidth is not written in this method.
        g.drawString("作者名", width - DPIAdjust(70), height - DPIAdjust(20));
        g.setFont(font);
        g.drawString(ColorNames.headerFooterOptions[6], DPIAdjust(8), DPIAdjust(18));
    }

    /**
     * 绘制作者名+页码+创建日期的图标.
     * @param g 画笔
     */
    private void drawAuthorDate(Graphics g) {
        g.setFont(new Font(font.getFontName(), Font.PLAIN, DPIAdjust(10)));
        g.drawString("作者名", DPIAdjust(35), height - DPIAdjust(20));
        g.drawString("页码", width / 2 - DPIAdjust(10), height - DPIAdjust(20));
        // The date label is likewise placed a fixed DPIAdjust(80) from the right edge, without
        // measuring.
        g.drawString("创建日期", width - DPIAdjust(80), height - DPIAdjust(20));
        g.setFont(font);
        g.drawString(ColorNames.headerFooterOptions[7], DPIAdjust(8), DPIAdjust(18));
    }

    /** 设置页脚图标样式 */
    public void setMode(int mode) {
        // Only stores the value; the change appears on the next paintIcon.
        this.mode = mode;
    }

    /**
     * 测量字符串所占的长度.
     * @param str 要测量的字符串
     * @return int 字符串所占的长度
     */
    private int measureTextWidth(String str) {
        // Metrics come from this JPanel's getFontMetrics for UIConstants.FONT, independent of the
        // Graphics passed to paintIcon.
        FontMetrics fm = getFontMetrics(UIConstants.FONT);
        return fm.stringWidth(str);
    }

}
