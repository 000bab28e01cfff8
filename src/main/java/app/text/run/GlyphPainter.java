/*
 * Draws and measures a single Arabic tatweel glyph at a stored offset. init resolves the composite
 * font metrics and colour from the document model, and setPosition stores the offset. draw then
 * renders the glyph relative to a start point. draw and measureWidth both need init to have run,
 * and release drops the font and colour again.
 */
package app.text.run;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
 * 阿拉伯延长符 (Tatweel) 字形绘制器
 */
public class GlyphPainter {

    protected CompositeFontMetrics font;
    protected Color color;
    protected char[] glyphBuffer = new char[1];
    protected int index;
    protected float x;
    protected float y;
    protected float lineHeight;
    protected boolean dirty;

    /**
     * 渲染字形
     *
     * @param g       图形对象
     * @param startX  渲染起始X
     * @param startY  渲染起始Y
     * @param scale   缩放比例
     */
    public void draw(Graphics g, float startX, float startY, float scale) {
        // Saves the font and colour so the caller's Graphics state is put back after drawing.
        Font savedFont = g.getFont();
        Color savedColor = g.getColor();

        // 应用合成字体并按比例缩放
        Font drawFont = this.font.getFont();
        // At scale 1 the composite font is used as is; otherwise a scaled font is taken from
        // FontCache.scale.
        if (scale != 1.0f) {
            drawFont = FontCache.scale(
                    (CompositeFont)drawFont, scale);
        }
        g.setFont(drawFont);
        g.setColor(this.color);

        // g must also implement FontConfig, or this cast throws ClassCastException.
        FontConfig renderer = (FontConfig)g;
        float drawX = startX + x;
        // Adds the fallback ascent so y marks the top of the glyph, while drawChars receives a
        // baseline below it.
        float drawY = startY + y + font.fallback.getAscentMetric(FillStyle.DEFAULT);
        // 绘制 U+0640 阿拉伯延长符 (Tatweel)
        char[] array = glyphBuffer;
        // 1600 is the decimal value of U+0640, the same character that measureWidth uses.
        array[0] = 1600;
        // The offsets are summed first, then scaled and truncated. For example, startX 10, x 5 and
        // scale 2 give 30.
        renderer.drawChars(array, 0,
                1, (int)(drawX * scale), (int)(drawY * scale));

        // 恢复图形状态
        g.setFont(savedFont);
        g.setColor(savedColor);
    }

    public void release() {
        font = null;
        color = null;
    }

    /**
     * Returns the unscaled width of U+0640 plus a fixed 4.0. For example, a glyph 6.0 wide gives
     * 10.0.
     */
    public float measureWidth() {
        // U+0640 阿拉伯延长符 (Tatweel) 的宽度加上固定边距
        return font.glyphWidth('\u0640', FillStyle.DEFAULT, false, 0)
                + 4.0F;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void init(DocumentModel model, ParaStyle ps, ShapeStyle cs, CellRef runRef, CellRef element) {
        this.font = FontCache.getCompositeFontMetrics(
                FontCache.getCellFont(element, runRef, model.getStyleManager()));

        // 设置颜色
        this.color = model.getStyleManager().getColorPairFull(element, runRef, false, cs.dirty, ps.lineIndex);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
