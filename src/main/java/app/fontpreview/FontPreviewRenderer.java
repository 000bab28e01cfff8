/*
 * Renders each entry of a Swing list as one line of text drawn in a composite preview font. The
 * constructor builds that font and its metrics from the font of the InsertCrossRefDialog it
 * receives. getListCellRendererComponent stores the colors, cell size and text for one entry in
 * fields and returns this same component, and paint draws from those fields. Because the fields
 * are shared, each paint shows whatever the most recent getListCellRendererComponent call stored.
 */
package app.fontpreview;

import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFileParseKit;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class FontPreviewRenderer extends JComponent implements ListCellRenderer {

    private String text;

    private Color background;

    private Color foreground;

    private int cellHeight;

    private int cellWidth;

    /**
     * Built once in the constructor; paint draws with it, and x advances by the widths of its
     * characters.
     */
    private CompositeFont previewFont;

    /**
     * Metrics of previewFont, also handed to layout.getDisplayText together with each array entry.
     */
    private FontMetrics fontMetrics;

    InsertCrossRefDialog layout;

    /**
     * 构造函数
     *
     * @param layout
     */
    public FontPreviewRenderer(InsertCrossRefDialog layout) {
        this.layout = layout;
        updateFont(layout.getFont());
    }

    /**
     * 根据给定字体生成预览用的组合字体及其metrics
     *
     * @param font
     */
    private void updateFont(Font font) {
        String cjkFontName = font.getName();
        boolean isCJKFont = FontFileParseKit.isCJKFont(cjkFontName);
        // A CJK base font keeps its name for the Asian slots and takes UIConstants.LATIN_FONT_NAME
        // for Latin. Any other font is used for Latin, and the Asian slot falls back to
        // UIConstants.FONT_NAME when UIConstants.OS is 1, otherwise to
        // UIConstants.ASIAN_FONT_NAME.
        String latinName = isCJKFont ? UIConstants.LATIN_FONT_NAME : cjkFontName;
        String asianName = UIConstants.OS == 1 ? (isCJKFont ? cjkFontName : UIConstants.FONT_NAME) : (isCJKFont ? cjkFontName : UIConstants.ASIAN_FONT_NAME);
        Font asianFont = new Font(asianName, Font.PLAIN, font.getSize());
        FamilyFont latinFont = FontCache.toFamilyFont(new Font(latinName, Font.PLAIN, font.getSize()));
        FamilyFont deviceFont = FontCache.toFamilyFont(asianFont);
        // The second and last of the six slots take the Asian deviceFont and the rest take
        // latinFont; all keep the size of the given font.
        previewFont = FontCache.getCompositeFont(latinFont, deviceFont, latinFont, latinFont, latinFont, deviceFont);
        fontMetrics = FontCache.getCompositeMetrics(previewFont);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing
     * .JList, java.lang.Object, int, boolean, boolean)
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        // The size is read from the list because this component is not laid out itself; paint
        // fills exactly cellWidth by cellHeight.
        cellHeight = list.getFixedCellHeight();
        cellWidth = list.getWidth();
        if (isSelected) {
            background = list.getSelectionBackground();
            foreground = list.getSelectionForeground();
        } else {
            background = list.getBackground();
            foreground = list.getForeground();
        }
        if (value != null && value instanceof Object[]) {
            Object[] values = (Object[]) value;
            if (values != null) {
                // An array entry is read as {type, payload}; a null type counts as 0, and the
                // dialog turns the pair into the display text.
                int type = values[0] == null ? 0 : (Integer) values[0];
                text = layout.getDisplayText(type, values[1], index, fontMetrics);
            } else {
                text = "";
            }
        } else if (value instanceof String) {
            text = (String) value;
        }
        return this;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * java.awt.Component#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        g.setColor(background);
        g.fillRect(0, 0, cellWidth, cellHeight);
        g.setColor(foreground);
        if (text == null) {
            return;
        }
        Font font = g.getFont();
        char[] chs = text.toCharArray();
        int len = chs.length;
        int x = 2;
        g.setFont(previewFont);
        // r is reset to 0 on each step and set to 1 when chs[i] starts a surrogate pair; cp then
        // holds the combined code point.
        for (int i = 0, r = 0, cp = 0; i < len; i++, r = 0) {
            char ch2 = 0;
            if (i + 1 < len) {
                ch2 = chs[i + 1];
            }
            // 检测是否为代理项对
            if (ch2 != 0 && Character.isHighSurrogate(chs[i]) && Character.isLowSurrogate(ch2)) {
                r = 1;
                cp = Character.toCodePoint(chs[i], ch2);
            }
            // 控制字符不绘制
            if (chs[i] >= 0x20) {
                // A pair is drawn as two chars through a FontConfig wrapper of the graphics, which
                // is then disposed. The preview font is set again afterwards so that the following
                // chars keep it. The baseline is 2 pixels above the cell bottom.
                if (r != 0) {
                    FontConfig fm = FontConfig.wrap((Graphics2D) g);
                    fm.drawChars(chs, i, r != 0 ? 2 : 1, x, cellHeight - 2);
                    fm.dispose();
                    g.setFont(previewFont);
                } else {
                    g.drawChars(chs, i, 1, x, cellHeight - 2);
                }
            }
            // Control characters are not drawn but still advance x. A pair's width comes from the
            // preview font if it can show cp, otherwise from a fixed fallback family font of the
            // same size. i++ then steps past the low surrogate.
            if (r != 0) {
                if (previewFont.canDisplay(cp)) {
                    x += sun.font.FontDesignMetrics.getMetrics(previewFont).charWidth(cp);
                } else {
                    x += sun.font.FontDesignMetrics.getMetrics(
                            FontCache.getFamilyFont(
                                    "SimSun-ExtB",
                                    Font.PLAIN,
                                    previewFont.getSize())).charWidth(cp);
                }
                i++;
            } else {
                x += fontMetrics.charWidth(chs[i]);
            }
        }
        // Restores the caller's font before super.paint.
        g.setFont(font);
        super.paint(g);
    }

}
