/*
 * Paints a bordered preview of one list level: the level's label text, or a picture, then an
 * optional suffix in a darker color, then a short rule running to the far edge. The constructor
 * calls initStyle, which derives fonts, colors and horizontal offsets from the level Paragraph
 * once, and every paint reuses those values. paintIcon shifts the origin when highlighted,
 * paintText narrows the clip, and paintContent does the drawing, mirroring it when align is not 0.
 * clearReference drops the cached objects once the icon is no longer shown.
 */
package app.dialog.numbering;

import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;

import emo.ebeans.UIConstants;

import app.chart.style2.CharacterStyle;
import app.attrs.CellFormat;
import doc.paragraph.Paragraph;
import app.text.run.FillStyle;
import app.doc.util.CellUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public class LevelIcon extends TextPanel implements Icon {

    /**
     * Captured from the first paint's clip and reused to restore the clip on every later paint.
     */
    Rectangle bounds;

    private Color textColor; // 默认文字颜色

    private Font font;

    private CompositeFontMetrics subFontHelper;

    private FillStyle subFontSpec;

    private Paragraph value;

    private int offsetX;

    private int minWidth;

    /**
     * chars is the prebuilt label; subChars holds the level's extra text, drawn after it as a
     * suffix.
     */
    private char[] chars, subChars;

    private CellFormat context;

    private boolean highlighted; // 是否高亮，若高亮则绘制位置向左上偏移一像素

    private FillStyle charSpec;

    private Color drawColor;

    private int align;

    private float leftMargin;

    private float rightMargin;

    private CompositeFontMetrics fontHelper;

    private float fontSize;

    private int width, height;


    /**
     * Inset on both sides of the clip used by paintText.
     */
    private int padding = UIConstants.DPIAdjust(3);

    public LevelIcon(Paragraph value, int align, CellFormat context, int width,
                     int height, char[] chars, float leftMargin, float rightMargin) {
        this.context = context;
        this.value = value;
        this.align = align;

        this.width = width;
        this.height = height;
        this.chars = chars;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;

        initStyle();
    }

    @Override
    public String getName() { // 标记
        return ".N00";
    }

    private void initStyle() { // 初始化样式属性
        // The sub font uses a fixed 12-point size converted to pixels, so the suffix size does not
        // follow the level's own font.
        fontSize = 12.0F * DlgUtility.POINT_TO_PIXEL;
        textColor = CellUtil.fadeColor(UIConstants.WINDOW_FONTCOLOR);
        font = UIConstants.FONT.deriveFont(Font.PLAIN, fontSize);
        subFontHelper = FontCache.getCompositeMetrics(font);
        subFontSpec = new FillStyle();

        if (value != null) {
            float v = value.getAlignPositionValue(); // 偏移取差值的一半
            // Half the distance beyond the left margin: an align position of 36 with a left margin
            // of 18 gives an offset of 9 pixels; values below the margin give 0.
            offsetX = (int) (Math.max(v - leftMargin, 0) / 2.0f);
            // Half of what the indent leaves past the align position and right margin: an indent
            // of 54, an align position of 36 and a right margin of 18 give 0.
            minWidth = (int) (Math.max(value.getIndentValue() - v - rightMargin, 0) / 2.0f);

            CharacterStyle styles = AlignParams.getCharacterStyle(context, value);
            drawColor = UIConstants.WINDOW_FONTCOLOR; // 设置字体色
            if (styles != null && styles.getForeground() != null) {
                drawColor = styles.getForeground();
            }
            byte style = 1;
            // Kind 23 is passed on as a separate flag when the fill style is built.
            boolean ueditor = value.getKind() == 23; // 特殊编号
            charSpec = AlignParams.createFillStyle(styles, style, ueditor, drawColor);

            String t = value.getExtraText4();
            subChars = t == null ? new char[0] : t.toCharArray(); // not null

            Font font = AlignParams.buildFont(context, styles, fontSize);
            fontHelper = FontCache.getCompositeMetrics(font);

            if (styles != null) {
                String s = styles.getAsiaFontName();
                if (s != null && !s.equals("")) { // 非空字符串
                    // The three checks run in order, so wrapped ends true only when an Asian font
                    // name is set and neither a Latin nor a complex font name is.
                    this.wrapped = true;
                }
                s = styles.getLatinFontName();
                if (s != null && !s.equals("")) { // 非空字符串
                    this.wrapped = false;
                }
                s = styles.getComplexFontName();
                if (s != null && !s.equals("")) { // 非空字符串
                    this.wrapped = false;
                }
            }
        }
    }

    // 绘制
    private void paintText(Graphics g, int x, int y, byte align) {
        Font font = g.getFont();
        FontConfig helper = FontConfig.wrap((Graphics2D) g);

        // The clip is taken only once, so later paints restore the clip of the first paint.
        if (bounds == null) {
            bounds = g.getClipBounds();
        }

        // Clipping to the padded box keeps long labels and the rule inside the frame.
        helper.setClip(x + padding, y, width - 2 * padding, height);
        paintContent(helper, x, y, align);
        g.setFont(font);
        helper.setClip(bounds);
        helper.dispose();
    }

    private void paintContent(FontConfig g, int x, int y, byte align) {
        if (chars == null) {
            return;
        }

        Font oldFont = g.getFont();
        // Every element is centred on a baseline 12 scaled pixels below the top.
        int baseY = y + UIConstants.DPIAdjust(12);
        boolean leftAligned = align == 0; // 左对齐

        int leftEdge;
        int rightEdge;
        // Left-aligned drawing starts 10 pixels in from x and the rule stops 6 pixels short of
        // width; otherwise the start mirrors to width - x - 10 and the rule stops 6 pixels from
        // the left.
        if (leftAligned) {
            leftEdge = x + UIConstants.DPIAdjust(10);
            rightEdge = width - UIConstants.DPIAdjust(6);
        } else {
            leftEdge = width - x - UIConstants.DPIAdjust(10);
            rightEdge = UIConstants.DPIAdjust(6);
        }

        boolean hasImage = false;
        if (value != null) {
            // isWrapped on the level decides whether a picture is drawn instead of the label.
            hasImage = value != null
                    && value.isWrapped();
        }

        Font charFont;

        charFont = fontHelper.getFont();
        g.applyFont(charFont, charSpec);
        g.setColor(drawColor);

        int padding = UIConstants.DPIAdjust(10);
        int targetX = leftAligned ? leftEdge + offsetX : leftEdge - offsetX;
        // The text's top is lifted by half its roman height so the label sits centred on the
        // baseline.
        int targetY = (int) (baseY - fontHelper.romanHeight(charSpec) / 2f); // 绘制到中间

        int drawWidth; // 绘制的宽度

        if (hasImage) {
            // The picture is requested at the local padding size of 10 and centred vertically on
            // the baseline; when right-aligned it is drawn to the left of targetX.
            BufferedImage image = AlignParams.loadPicture(value.getPicturePath(),
                    padding, value.isAutoPicture());
            if (image != null) {
                drawWidth = image.getWidth();
                g.drawImage(image, leftAligned ? targetX
                        : targetX - drawWidth, baseY - image.getHeight() / 2, null);
            } else { // 默认文字
                drawWidth = (int)TextPanel.measureText(chars, fontHelper, charFont, charSpec, 0);
                drawText(g, chars, targetX, targetY, align);
            }
        } else { // 默认文字
            drawWidth = (int)TextPanel.measureText(chars, fontHelper, charFont, charSpec, 0);
            drawText(g, chars, targetX, targetY, align);
        }

        int subDrawWidth = 0;
        if (subChars != null) {
            subDrawWidth = (int)TextPanel.measureText(subChars, subFontHelper, charFont, subFontSpec, 0);
            // When the suffix is drawn, the line start moves past it by the measured width plus 3
            // pixels.
            subDrawWidth += UIConstants.DPIAdjust(3); // three pixels
        }

        // 左对齐向右，右对齐向左
        drawWidth = Math.max(drawWidth + UIConstants.DPIAdjust(2), minWidth); // 两个像素padding
        // rightX is where the suffix, then the rule, begin: to the right for left-aligned drawing
        // and to the left otherwise.
        int rightX = targetX + (leftAligned ? drawWidth : -drawWidth);
        int lineY = baseY;
        if (subDrawWidth > 0) {
            g.setColor(UIConstants.OBJECT_DARKER_BACKCOLOR);
            g.applyFont(subFontHelper.getFont(), subFontSpec);
            drawText(g, subChars, rightX, targetY, align);
            rightX += leftAligned ? subDrawWidth : -subDrawWidth;
            g.setFont(oldFont);
        }

        g.setColor(textColor);
        if (leftAligned) {
            // The rule is 2 pixels thick, lies on the baseline and reaches rightEdge.
            g.fillRect(rightX, lineY, rightEdge - rightX, UIConstants.DPIAdjust(2));
        } else {
            g.fillRect(rightEdge, lineY, rightX - rightEdge, UIConstants.DPIAdjust(2));
        }

    }

    public void setHighlighted(boolean d) {
        highlighted = d;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // A highlighted icon is drawn one pixel up and left of its normal place.
        int x_ = isHighlighted() ? x - 1 : x;
        int y_ = isHighlighted() ? y - 1 : y;
        paintText(g, x_, y_, (byte) align);
        g.setColor(Color.darkGray);
        // drawRect spans width + 1 by height + 1 pixels, so the frame reaches one pixel past the
        // reported icon size.
        g.drawRect(x_, y_, width, height);
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    @Override
    public void clearReference() {
        // Fields are only nulled here; the icon must not be painted after this call.
        context = null;
        textColor = null;
        font = null;
        subFontHelper = null;
        subFontSpec = null;
        subChars = null;
        if (value != null) {
            value = null;
        }

        if (charSpec != null) {
            charSpec = null;
        }
        if (drawColor != null) {
            drawColor = null;
        }

        if (fontHelper != null) {
            fontHelper = null;
        }
    }
}
