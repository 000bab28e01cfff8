/*
 * Provides a non-editable document pane that previews sample text, character styles, list text or
 * clip items inside a rounded white frame. Constructors choose the pane and a numeric mode, and
 * initByType captures the document and its CellFormat. The text constructors insert a sample
 * string and record its range, and mode 0 applies a default CharacterStyle right away.
 * applyCharacterStyle, insertListText and insertFormattedList rewrite the document between
 * onSelectionStart and onSelectionEnd calls. paint adds the frame and, in mode 0, a hand-drawn
 * underline and side lines. Fields such as range, attributes and textMetrics are filled only on
 * some paths, so callers must use the entry points that match the mode.
 */
package app.pagetext;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.InstantBar;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.attrs.list.numbering.NumberListHelper;
import app.chart.style.ColorPalette;
import app.chart.style2.CharacterStyle;
import app.chart.style2.NumberUtils2;
import app.doc.util.CellUtil;
import app.doc.util.EditorHelper;
import app.editor.input.DocumentPane;
import app.text.layout3.TextEditKit;

import app.doc.border.BorderUtil;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.render.view.node.StyleSettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.List;

/**
 * 该控件默认使用ID为27的editor
 */
public class StylePreviewField extends DocumentPane {

    /**
     * 标识版本号，防止反序列化时出现异常
     */
    private static final long serialVersionUID = 1L;

    /**
     * 预览类型
     */
    private int mode;

    /**
     * 预览时所要显示的文本字符串
     */
    private String sampleText;

    /**
     * 预览文档的格式信息
     */
    private CellFormat attributes;

    /**
     * 文本样式的字符样式信息
     */
    private CharacterStyle charStyle;

    /**
     * 文本样式的下划线样式索引
     */
    private int styleIndex;

    /**
     * 该editor的document
     */
    private DocumentModel document3;

    /**
     * 设置预览时的选取范围
     */
    private long[] range;

    /**
     * 文本样式的格式集合
     */
    private AttributeSet2 styleSet;

    /**
     * 用于获取预览的字体信息
     */
    private TextFontMetrics textMetrics;

    /**
     * Palette and indexes go together to getMappedColor when a style carries a font or line scheme
     * index; while colorTable is null, scheme colors are ignored.
     */
    private ColorPalette colorTable;

    private int[] colorIndexes;

    /**
     * 文本框预览时表明Clip项
     */
    private ClipItem clipItem;

    /**
     * Same as the four-argument constructor, without a list helper.
     */
    public StylePreviewField(int type, String sampleText, AppContext2 context) {
        this(type, sampleText, context, false);
    }

    public StylePreviewField(int type, String sampleText, AppContext2 context, boolean useListHelper) {
        super(27, context);
        // Type 4 keeps the pane's own font here; initSpecialType may set UIConstants.FONT later
        // when the root node is a StyleSettings.
        if (type != 4) {
            setFont(UIConstants.FONT);
        }
        setSelectable(false);
        setPaneType(27);
        if (useListHelper) {
            setHelper(NumberListHelper.create(this));
        }
        setFocusPainted(false);
        this.mode = type;
        // Order matters: initByType fills document3 and attributes, applySampleText then sets
        // range, and the mode 0 branch below needs all three inside applyCharacterStyle.
        initByType(type);

        // 类型2、3、4不设置预览文本
        if (type != 2 && type != 3 && type != 4) {
            applySampleText(sampleText);
        }


        switch (this.mode) {
            case 0:
                CharacterStyle cs = CharacterStyle.createDefault();
                applyCharacterStyle(cs);
                break;

            default:
                break;
        }

        // 默认预览设置
        setAttrC(0);
        setAttrA(0);
        setAttrB(0);
    }

    /**
     * The palette and indexes are set after the chained constructor has already run
     * applyCharacterStyle, so mode 0's first render has no scheme colors until a style is applied
     * again.
     */
    public StylePreviewField(int type, ColorPalette colorTable, String sampleText, AppContext2 context, int[] colorIndex) {
        this(type, sampleText, context);
        this.colorTable = colorTable;
        this.colorIndexes = colorIndex;
    }

    // 以ClipItem内容预览的构造
    public StylePreviewField(int type, ClipItem ci, AppContext2 context) {
        // Clip previews use pane 15 and set no font and no sample text, so range and sampleText
        // stay null; only type 1 inserts the clip, at offset 0.
        super(15, context);
        this.mode = type;
        this.clipItem = ci;
        setSelectable(false);
        initByType(type);
        //插入ClipItem项
        if (type == 1) {
            document3.insertClip(0, clipItem);
        }
    }

    @Override
    public void resizeTo(int width, int height) {
        // Keeps the current location and changes only the size.
        setBounds(getX(), getY(), width, height);
    }

    /**
     * 改变预览文本
     */
    public void replaceText(String text) {
        // Removes exactly sampleText.length() characters from offset 0 before inserting. It relies
        // on applySampleText having set sampleText and on the document still holding that text at
        // the start.
        remove(0, sampleText.length());
        applySampleText(text);
    }

    /**
     * 预览内容处理
     *
     * @param type 预览类型
     */
    private void initByType(int type) {

        // Type 4 only adjusts the root layout node and returns, leaving document3 and attributes
        // null, so methods that read them need another type.
        if (type == 4) {
            initSpecialType(type);
            return;
        }

        setBackground(UIConstants.WINDOW_BACKCOLOR);
        setEditable(false);
        setNoDrawFlag(false);

        resetCaret();
        //取消编辑器获取焦点的功能
        setRequestFocusEnabled(false);
        // bounds
        setBounds(0, 0, getWidth(), getHeight());
        // document3 and attributes are captured for later edits; attributes is the document's
        // CellFormat, which writes values into AttributeSet2 objects.
        document3 = getDocument();
        document3.setDefaultIndex(document3.getDefaultIndex());
        attributes = document3.getEditor();
    }

    private void initSpecialType(int type) {
        LayoutNode root = getEditorUI().getDocumentCore().getRootNode();
        // Only a StyleSettings root is configured; for any other root the pane is left as it is.
        if (root != null && root instanceof StyleSettings) {
            ((StyleSettings) root).setStyleType((short) 0);
            ((StyleSettings) root).setStyleLevel((short) 2);
            resizeMode(true);
            setNoDrawFlag(false);
            setFont(UIConstants.FONT);
        }
    }

    /**
     * 更改预览内容
     */
    private void applySampleText(String text) {
        if (text == null || text.length() == 0) {
            //为null或长度为0时使用默认文本
            this.sampleText = "\u96c6\u6210\u521b\u65b0 AaBbCc";
        } else {
            sampleText = text;
        }
        //插入预览文本
        insertString(0, sampleText, new AttributeSet2());
        //光标位置设置到 最前面位置
        getCaret().setPosition(0);
        // 预览内容选取范围
        range = new long[4];
        // Only the first and last slots are non-zero, so a 5-character text gives {1, 0, 0, 5}.
        // applyCharacterStyle passes this range to CellUtil.applyStyleChange so that the style
        // covers the whole sample.
        range[0] = 1;
        range[1] = 0;
        range[2] = 0;
        range[3] = sampleText.length();
    }

    public void insertListText(List details) {

        // Nothing happens for a null or empty list; otherwise the first entry must be a String.
        if (details == null || details.size() == 0) {
            return;
        }

        String st = (String) details.get(0);

        // An empty first string clears the whole first area.
        if (st == null || st.length() == 0) {
            onSelectionStart();
            //预览框内容清空
            remove(0, document3.getAreaLength(0));
            onSelectionEnd();
            return;
        }

        onSelectionStart();
        //删除最后一个字符之前的内容
        remove(0, document3.getAreaLength(0) - 1);
        // After the removal, offset 0 is the kept last character, and labelText gives it vertical
        // alignment 0 over length 1.
        styleSet = new AttributeSet2();
        attributes.setVerticalAlignment(styleSet, 0);
        labelText(styleSet, 0, 1, false);
        onSelectionEnd();
        onSelectionStart();
        // A local range shadows the field. Only its first slot is set and the rest are 0;
        // TextEditKit.insertWordArtText then inserts the list's content.
        long[] range = new long[4];
        range[0] = 1;
        TextEditKit.insertWordArtText(this, range, details);
        onSelectionEnd();
        getEditorUI().getDocumentCore().
                getSpacingHelper().setSpacing(8, 4);
    }

    public void insertFormattedList(List details) {

        if (details == null || details.size() == 0) {
            return;
        }

        //清除一次字体列表
        FontCache.reset(document3.getEditor());

        // The first entry decides the branch: a ClipItem is inserted as a clip, and anything else
        // is cast to String. In both branches the second entry must be an Integer color.
        if (details.get(0) instanceof ClipItem) {
            ClipItem clip = (ClipItem) details.get(0);
            if (clip == null) {
                onSelectionStart();
                remove(0, document3.getAreaLength(0));
                onSelectionEnd();
                return;
            }
            onSelectionStart();
            //删除最后一个字符之前的内容
            remove(0, document3.getAreaLength(0) - 1);
            // Spacing 20, 10 is applied in the same batch as the removal, before the new content
            // goes in.
            getEditorUI().getDocumentCore().
                    setSpacing(20, 10);
            onSelectionEnd();
            onSelectionStart();
            document3.insertClip(0, clip);
            int color = (Integer) details.get(1);
            // The border runs from offset 0 to the area length minus 1, which leaves out the last
            // character kept by the removal.
            BorderUtil.applyBorder(document3, 0, document3.getAreaLength(0) - 1, color);
            for (int i = 0; i <= 16; i = i + 2) {
                EditorHelper.applyLineStyle(document3, 0, document3.getAreaLength(0) - 1, true);
            }
            onSelectionEnd();
        } else {
            String text = (String) details.get(0);

            if (text == null || text.length() == 0) {
                onSelectionStart();
                //预览框内容清空
                remove(0, document3.getAreaLength(0));
                onSelectionEnd();
                return;
            }

            onSelectionStart();
            //删除最后一个字符之前的内容
            remove(0, document3.getAreaLength(0) - 1);
            getEditorUI().getDocumentCore().
                    setSpacing(20, 10);
            onSelectionEnd();
            onSelectionStart();
            // This local shadows the attributes field, taking the same document3.getEditor()
            // value.
            CellFormat attributes = document3.getEditor();
            //预览的AttributeSet2
            styleSet = new AttributeSet2();
            // The inserted text carries border width 2, font size 21 and the given border color
            // through one fresh AttributeSet2.
            attributes.setBorderWidth(styleSet, 2);
            attributes.setFontSize(styleSet, (float) 21);

            int color = (Integer) details.get(1);
            attributes.setBorderColor(styleSet, color);
            document3.insertString(0, text, styleSet);
            onSelectionEnd();
        }
    }

    @Override
    public void applyCharacterStyle(CharacterStyle cs) {
        onSelectionStart();
        // Works on a clone, so later changes such as the temporary underline reset stay out of the
        // caller's object; styleIndex keeps the original underline type.
        this.charStyle = (CharacterStyle) cs.clone();
        this.styleIndex = charStyle.getUnderlineType();
        applyDefaults();
        //根据预览文字的字体和样式，创建字体metrics
        textMetrics = FontCache.getFamilyMetrics(FontCache.getFamilyFont((charStyle.getAsiaFontName() == null ? charStyle.getLatinFontName() : charStyle.getAsiaFontName()), charStyle.getFontStyle(), DlgUtility.toPixels(charStyle.getFontSize())));
        // Text larger than 40, or text at least as tall as the pane, gets no underline in the
        // document. paint draws one itself in that case, and the underline type is restored after
        // the style is applied.
        if (charStyle.getFontSize() > 40 || textMetrics.getHeight() >= getHeight()) {
            charStyle.setUnderlineType(0);
        }
        styleSet = new AttributeSet2();
        if (mode == 0) {
            float fsize = charStyle.getFontSize();
            // Mode 0 copies the first character's dash pattern into w2 before changing it.
            short[] w = attributes.getDashPattern(document3.getAttrsAt(0));
            short[] w2 = new short[w.length];
            System.arraycopy(w, 0, w2, 0, w.length);
            // Sizes over 42 use vertical alignment 2, and sizes over 48 also pass -fsize/10 to
            // setPercent46 (50 gives -5.0). Smaller sizes use alignment 1 with the copied pattern
            // unchanged.
            if (fsize > 42) {
                attributes.setVerticalAlignment(styleSet, 2);
                if (fsize > 48) {
                    w2 = attributes.setPercent46(w2, -fsize / 10f);
                }
                attributes.setDashPattern(styleSet, w2);
            } else {
                attributes.setVerticalAlignment(styleSet, 1);
                attributes.setDashPattern(styleSet, w2);
            }
        } else if (mode == 1) {
            attributes.setVerticalAlignment(styleSet, 0);
        }
        // These paragraph values go to offset 0 with length 1; the character style is then spread
        // over range.
        labelText(styleSet, 0, 1, false);
        styleSet = new AttributeSet2();
        CellUtil.applyStyleChange(this, range, charStyle, false, false, false);
        charStyle.setUnderlineType(styleIndex);
        Bounds bs = getPreviewBounds();
        styleSet = new AttributeSet2();
        // Format id 0 is used when there are no layout bounds or the laid-out text is wider than
        // the pane; otherwise it is 1, except in mode 1, which always uses 0.
        if (bs == null || bs.getWidth() > getWidth()) {
            attributes.setFormatId(styleSet, 0);
        } else {
            if (mode != 1) {
                attributes.setFormatId(styleSet, 1);
            } else {
                attributes.setFormatId(styleSet, 0);
            }
        }
        applyFormatRange(styleSet, 0, 1, false);
        onSelectionEnd();
    }

    /**
     * 设定default
     */
    private void applyDefaults() {
        charStyle.setAsiaFontSet(true);

        charStyle.setLatinFontSet(true);

        charStyle.setComplexFontSet(true);

        charStyle.setFontStyleSet(true);

        charStyle.setComplexFontStyleSet(true);

        // A negative size falls back to 12, for both the main size and the complex size.
        if (charStyle.getFontSize() < 0) {
            charStyle.applyFontSizeInt(12);
        }

        if (charStyle.getComplexFontSize() < 0) {
            charStyle.applyComplexFontSizeInt(12);
        }

        charStyle.setFontSizeSet(true);
        charStyle.setComplexFontSizeSet(true);

        charStyle.setUnderlineColorSet(true);

        charStyle.setForegroundSet(true);

        // A foreground equal to the window background is cleared to null unless emboss or engrave
        // is 2, so that plain text is not painted in the pane's own background color. An automatic
        // foreground is cleared too.
        if (charStyle.getForeground() != null
                && charStyle.getEmboss() != 2
                && charStyle.getEngrave() != 2
                && charStyle.getForeground().equals(UIConstants.WINDOW_BACKCOLOR)) {
            charStyle.setForeground(null);
        }
        if (charStyle.isForegroundAuto()) {
            charStyle.setForeground(null);
        }
        // With a palette, a font scheme index other than -1 replaces the foreground with the
        // mapped color, which then gets the same background check.
        int index = charStyle.getFontSchemeIdx();
        if (index != -1 && colorTable != null) {
            charStyle.setForeground(colorTable.getMappedColor(colorIndexes, index));
            if (charStyle.getForeground() != null
                    && charStyle.getEmboss() != 2
                    && charStyle.getEngrave() != 2
                    && charStyle.getForeground().equals(UIConstants.WINDOW_BACKCOLOR)) {
                charStyle.setForeground(null);
            }
        }
        charStyle.setFontSchemeSet(true);
        charStyle.setUnderlineType(styleIndex);

        charStyle.setUnderlineTypeSet(true);

        charStyle.setStrikeThroughSet(true);

        charStyle.setDoubleStrikeSet(true);

        // 颜色方案
        if (charStyle.getLineSchemeIdx() != -1 && colorTable != null) {
            // A line scheme index maps the underline color the same way.
            charStyle.setUnderlineColor(colorTable.getMappedColor(colorIndexes, charStyle.getLineSchemeIdx()));
        }

        // Superscript 2 scales the size by 0.48 and raises the text with position unit 1 and
        // position 8.0; subscript 2 only scales it. For example 12 becomes 5.76, and the result is
        // then kept at 1 or more.
        if (charStyle.getSuperScript() == 2) {
            charStyle.setFontSize((double) (charStyle.getFontSize() * 0.48));
            charStyle.setPositionUnit(1);
            charStyle.setCharacterPosition(8.0f);
        } else if (charStyle.getSubScript() == 2) {
            charStyle.setFontSize((double) (charStyle.getFontSize() * 0.48));
        }
        if (charStyle.getFontSize() < 1) {
            charStyle.applyFontSizeInt(1);
        }

        charStyle.setFontShadowSet(true);

        charStyle.setOutlineSet(true);

        charStyle.setEmbossSet(true);

        charStyle.setEngraveSet(true);

        charStyle.setDotSet(true);

        charStyle.setSmallcapsSet(true);

        charStyle.setAllcapsSet(true);

        charStyle.setCharacterScaleSet(true);

        charStyle.setSpacingUnitSet(true);

        charStyle.setCharacterSpacingSet(true);

        charStyle.setPositionUnitSet(true);

        charStyle.setCharacterPositionSet(true);

        charStyle.setSnapToGridSet(true);

        // Hidden is always cleared, so the preview shows the text.
        charStyle.setHidden((byte) 0);

        // A character scale of zero or less becomes 1.
        if (charStyle.getCharacterScale() <= 0) {
            charStyle.setCharacterScale(1);
        }
    }

    /**
     * 图形化预览
     */
    @Override
    public void paint(Graphics g) {
        // 扩展裁剪区以绘制圆角边框
        int padding = UIConstants.DPIAdjust(2);
        int padding2 = UIConstants.DPIAdjust(4);
        int radius = UIConstants.DPIAdjust(8);
        Shape clip = g.getClip();
        // The clip is moved out by padding at the left and top and grown by padding2, so the frame
        // drawn around the component with the given radius is not cut off. The original clip is
        // restored before the document paints.
        g.setClip(-padding, -padding, getWidth() + padding2, getHeight() + padding2);
        UI2019 ui = UI2019.get(g, true);
        // White fill first, then the border at 1 DPI-adjusted pixel.
        ui.rect(-padding, -padding, getWidth() + padding2, getHeight() + padding2, radius, 0, Color.WHITE, 0);
        ui.rect(-padding, -padding, getWidth() + padding2, getHeight() + padding2, radius, 0, UIConstants.C2019_GENERAL_BORDER, UIConstants.DPIAdjust(1));
        g.setClip(clip);
        super.paint(g);

        if (mode == 0) {
            Bounds bs = getPreviewBounds();

            //判断部分文字超出预览区的情况处理
            if (bs != null) {
                // textMetrics is set only by applyCharacterStyle, which mode 0 always calls in its
                // constructor.
                int y = textMetrics.getHeight();
                // This is the same large-text case in which applyCharacterStyle left the document
                // without an underline, so the underline is drawn here instead.
                if ((charStyle != null && charStyle.getFontSize() > 40) || y > getHeight()) {
                    // Underline type 1 is drawn as 2, and the field keeps that change.
                    styleIndex = styleIndex == 1 ? 2 : styleIndex;
                    // Falls back to the foreground when no underline color is set.
                    Color underlineColor = charStyle.getUnderlineColor() == null ? charStyle.getForeground() : charStyle.getUnderlineColor();
                    // Centers the line under the text: a pane 300 wide with text 200 wide gives ux
                    // 50. A value left of the component's x becomes 2.
                    int ux = (getWidth() - (int) bs.getWidth()) / 2;
                    if (ux < getX()) {
                        ux = 2;
                    }
                    // The line sits 20 pixels above the bottom, and 11 pixels higher for sizes
                    // over 42.
                    int uy = getHeight() - 20;
                    if (charStyle.getFontSize() > 42) {
                        uy -= 11;
                    }
                    // uw adds both margins to the text width, and drawW caps it at the width minus
                    // 2. For example, text 320 wide in a 300 pane gives ux 2 and uw 324, so drawW
                    // is 298.
                    int uw = (int) bs.getWidth() + ux * 2;
                    int drawW = uw > getWidth() ? getWidth() - 2 : uw;

                    if (charStyle.isFontShadowSet() && charStyle.getFontShadow() == 2) {
                        NumberUtils2.drawUnderline(g, ux, uy, 4, underlineColor, styleIndex, drawW);
                        NumberUtils2.drawUnderline(g, ux, uy + 4, 3, Color.LIGHT_GRAY, styleIndex, getWidth());
                    } else if (charStyle.isEngraveSet() && charStyle.getEngrave() == 2) {
                        if (styleIndex == 3) {
                            NumberUtils2.drawUnderline(g, ux, uy, 2.7f, Color.LIGHT_GRAY, styleIndex, getWidth());
                            NumberUtils2.drawUnderline(g, ux, uy - 1, 3.5f, underlineColor, styleIndex, getWidth());
                        } else {
                            NumberUtils2.drawUnderline(g, ux, uy, 3f, Color.LIGHT_GRAY, styleIndex, getWidth());
                            NumberUtils2.drawUnderline(g, ux, uy - 1, 4f, underlineColor, styleIndex, getWidth());
                        }
                    } else if (charStyle.isEmbossSet() && charStyle.getEmboss() == 2) {
                        if (styleIndex == 3) {
                            NumberUtils2.drawUnderline(g, ux, uy, 3.5f, Color.LIGHT_GRAY, styleIndex, getWidth());
                            NumberUtils2.drawUnderline(g, ux, uy + 1, 2.7f, underlineColor, styleIndex, getWidth());
                        } else {
                            NumberUtils2.drawUnderline(g, ux, uy, 4f, Color.LIGHT_GRAY, styleIndex, getWidth());
                            NumberUtils2.drawUnderline(g, ux, uy + 1, 3, underlineColor, styleIndex, getWidth());
                        }
                    } else {
                        NumberUtils2.drawUnderline(g, ux, uy, 4, underlineColor, styleIndex, drawW);
                    }
                }

                // The side lines sit at the bottom of vertically centered text but no lower than
                // three quarters of the height; for example height 60 and text height 20 give
                // min(40, 45) = 40.
                int lineY = Math.min((getHeight() - y) / 2 + y, getHeight() * 3 / 4);
                // 在预览区域两侧各绘制一段横线
                int startX = 0;
                // Each side line spans a quarter of the free width: a 300 pane with text 200 wide
                // gives 25, drawn from 0 to 25 and from 275 to 300.
                int quarter = (int) ((getWidth() - bs.getWidth()) / 4.0F);
                g.drawLine(startX, lineY, startX + quarter, lineY);
                startX = getWidth() - quarter;
                g.drawLine(startX, lineY, startX + quarter, lineY);
            }

        }
    }

    /**
     * @return 预览内容的边界
     */
    private Bounds getPreviewBounds() {
        // The bounds come from the first child of layout node 0, or null when the layout has no
        // such node yet.
        LayoutNode rp = getEditorUI().getDocumentCore().getLayoutInfo().getNodeAt(0);
        if (rp != null && rp.getFirst() != null) {
            return rp.getFirst().setAnchorInfo(new Bounds());
        }
        return null;
    }


    // 预览框不提供InstantBar
    @Override
    public InstantBar getInstantBar(int x, Object o) {
        return null;
    }

    /**
     * 清除一些内部变量
     */
    @Override
    public void dispose() {
        // Runs the pane's own disposal first, then drops the references this class holds.
        super.dispose();
        attributes = null;
        document3 = null;
        styleSet = null;
        textMetrics = null;
        colorTable = null;
        colorIndexes = null;
        clipItem = null;
    }
}
