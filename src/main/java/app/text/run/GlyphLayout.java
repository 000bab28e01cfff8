package app.text.run;

import app.doc.model.DocumentModel;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.TextFontMetrics;

/**
 * 字形布局接口
 */
public interface GlyphLayout {

    /** 获取字符宽度 */
    float getCharWidth(int index);

    /** 获取字符字形 */
    int getCharGlyph(int index);

    /** 获取X坐标对应的字符索引 */
    int indexAtX(float x);

    /** 获取长度 */
    int getLength();

    /** 检查字符是否可连接 */
    boolean canJoin(char leading, char trailing, int index,
                    String text);

    /** 测量字符宽度 */
    float measureChar(int index, char ch, char nextCh, FillStyle fillStyle, TextFontMetrics metrics, boolean flag);

    /** 绘制字符 */
    void drawGlyph(FontConfig renderer, float x, float y, int glyph, byte conjunct, short direction, byte lineFlags, float scale, int mode);

    /** 是否可断行 */
    boolean isBreakable();

    /** 获取断点类型 */
    byte getBreakType();

    /** 获取上升高度 */
    float getAscent();

    /** 测量文本段 */
    float measureRun(TextFontMetrics metrics, long textType, float tabStopWidth, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel model);

    /** 获取字形索引 */
    int getGlyphIndex(int index);

    /** 获取数量 */
    int getCount();

    /** 设置测量模式 */
    void setMode(int mode);

    /** The measuring mode setMode set. */
    int getLayoutMode();
}
