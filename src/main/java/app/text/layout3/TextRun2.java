/*
 * Lays out and paints one run of body text with a row of mark characters, taken from a
 * TextElement, set beside it along the line. layout() resolves the body font, color, decoration,
 * text effects and mark text, including any preview overrides. breakAt() or remeasure() then
 * measures text and mark widths, and breakAt() sizes the run to the wider of the two. paint() and
 * paintRange() draw the marks and the text aligned to each other for the current direction, then
 * draw underline and script lines. Painting depends on fields that layout fills, and it briefly
 * changes decoration.kind and decoration.fillType before restoring them; instances are pooled
 * through clear() and recycle().
 */
package app.text.layout3;

import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.ebeans.UIConstants;
import g.a2.b.text.TextElement;
import app.attrs.AttributeSet2;
import app.attrs.EditableText;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.base.run.LineElement;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.TextEffects;
import doc.api.DocumentView;
import app.view.layout.TextRenderer;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.geom.render.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.PooledFrameBorder;
import app.pool.Poolable;
import app.pool.Segment;
import g.x.b.OfdExporter;
import app.shape.draw.ShapeUtil;
import app.shape.draw.TextFormatUtils;
import app.align.StyleAttributes;
import app.editor.input.DocumentPane;
import app.editor.input.SelectionUtil;
import app.text.extras.phonetic.PhoneticTable;
import app.preview.PreviewController;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.chart.style.ColorPalette;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * 文字片段的排版与绘制，正文字符旁附带标注字符
 */
public class TextRun2 extends BaseLayout implements app.geom.render.CellRef, Poolable, TextRenderer {

    /**
     * Offset relative to the nearest type 3 or 4 ancestor; getStartPos adds baseOffset to it, so
     * the same run can move with its block without being rewritten.
     */
    protected int startOffset;
    /**
     * Character count of the run. setEndOffset derives it as end minus startOffset, so the start
     * must be set first; breakAt sets it to 0 when the run does not fit.
     */
    protected int length;
    /**
     * 正文字形集合
     */
    protected CompositeFontMetrics textFonts;
    /**
     * 标注字符的字形集合
     */
    protected CompositeFontMetrics markFonts;

    /**
     * Decoration of the body text: fillType, kind, markType, caps, position, scale, spacing and
     * colors. paint and paintRange change fillType and kind while drawing and put them back
     * afterwards.
     */
    protected FillStyle decoration;
    /**
     * Style for the mark glyphs, rebuilt by refreshStyles from the final decoration; only caps 2
     * or 3, position, scale and spacing carry over.
     */
    protected FillStyle innerStyle;

    /**
     * Copy of decoration.shadowed taken near the end of layout, so isWrapped answers without
     * touching the decoration.
     */
    private boolean wrapped;
    /**
     * 颜色值
     */
    protected Color color;
    /**
     * 标注字符
     */
    private TextElement textBuffer;

    /**
     * Pool bookkeeping: the owning segment and the slot index are only stored and handed back
     * through the Poolable getters and setters.
     */
    private Segment owner;
    private int index;
    /**
     * When false, recycle gives the object back to DrawObjectFactory.indexCache and flips this to
     * true, so a second recycle does nothing; setInUse writes it directly.
     */
    private boolean pooled = true;
    /**
     * Passed to every measure and draw call; FontUtils.getScriptMode reads the script mode out of
     * it for mark offsets, script lines and outer offsets.
     */
    private byte textMode;
    private boolean hidden;

    /**
     * Space on either side of the run, handed to the decoration drawing calls in paint and
     * paintRange.
     */
    public float spaceBefore;
    public float spaceAfter;
    public byte bidiLevel;
    /**
     * Style bits taken from the body font's styleFlags in layout, plus bit 28 for a top line and
     * bit 27 for a bottom line; bit 28 together with a shadowed decoration makes paint draw
     * nothing.
     */
    public int flags;
    /**
     * Measured body text advance along the line, set by breakAt, remeasure or setTextSize; it is
     * compared with markWidth to decide which row is placed first when painting.
     */
    private float textWidth;
    private float textHeight;
    /**
     * Total mark advance, first measured in layout with horizontal metrics and measured again in
     * breakAt and remeasure.
     */
    private float markWidth;
    /**
     * Mark row thickness across the line; layout sets it from the mark font's roman height and
     * setMarkHeight can replace it. getExtent, intersects and getOuterOffset add it beside the
     * text.
     */
    private float markHeight;

    /**
     * Index into the run's own character array; -1 means unset. When set and caret plus length
     * fits in the run, drawGlyphs and hasWideChar copy characters from there instead of asking the
     * document.
     */
    public int caret = -1;
    /**
     * breakAt only truncates an overflowing run while this is 0 or negative.
     */
    private byte mode;
    /**
     * Effects such as gradient, texture or pattern fills and shading; clear disposes it.
     */
    private TextEffects textEffects;

    /**
     * Paints built from textEffects while drawing: fillPaint for body text, strokePaint for marks.
     * layout sets both to null so the next draw builds them for the new effects; a gradient paint
     * that already exists is only given new bounds.
     */
    private Paint fillPaint;
    private Paint strokePaint;

    /**
     * Values stored by setMinWidth and setBaseline and reset by clear.
     */
    private float minWidth;
    private float baseline;
    /**
     * Letter spacing passed to drawText and added to the script-line offset; clear sets it to -1.
     */
    private float letterSpacing;
    /**
     * Added to the mark offset in script mode 1 and passed to drawMarks; clear sets it to -1.
     */
    private float trailing;
    /**
     * In sideways layout the mark's cross-line coordinate is pad plus the drawing offset, and
     * getOuterOffset measures against it.
     */
    private float pad;
    private float focusWidth;

    /**
     * Bit set read through FontLayoutUtil: bits 0 to 4 pick a metrics set, sideways mode is tested
     * from it, layout sets bit 1 for text direction 2 and bit 23 when a shaped font replaces the
     * body metrics.
     */
    public int state;

    /**
     * Tab stop count, only stored and returned.
     */
    private int count;

    /**
     * Only binds the model run; fonts, colors and sizes stay unset until layout runs.
     */
    public TextRun2(TextRun textRun) {
        setRun(textRun);
    }

    @Override
    public int getType() {
        return 13;
    }

    /**
     * Resolves everything paint and measurement need, in this order: body font and color,
     * decoration and effects, mark text and mark font, shading and border, then flags and state
     * bits. Any preview from the document pane overrides the stored attributes without changing
     * them.
     */
    @Override
    public void layout(DocumentModel model, TextRun prevRun, CharStyle style, ShapeStyle shapeStyle,
            ParaStyle paraStyle, int cost) {
        // The cell reference of this run and of the preceding run feed each attribute lookup
        // below; preCellRef is null for the first run.
        CellRef cellRef = run.getCellRef();
        CellRef preCellRef = prevRun == null ? null : prevRun.getCellRef();
        AttrStyleManager vv = (AttrStyleManager) model.getEditor();
        // 是否需要继续求文字修饰
        boolean goon = true;

        // Holds the body font chosen by whichever branch runs; its styleFlags seed flags further
        // down.
        CompositeFont clone = null;
        boolean isFrame = EditorHelper.isFrameDoc(model.getDocType());
        // Set when the color comes from ShapeUtil.getFrameColor; the later decoration step then
        // keeps the existing textEffects instead of fetching new ones.
        boolean trans = false;

        // 预览设置属性
        app.preview.ShapeStyle preview = null;
        // The pane is used only when the component is a DocumentPane; any other editor leaves
        // preview null.
        TextEditor editCell = (TextEditor) getComponent();
        DocumentPane docPane = (editCell instanceof DocumentPane) ? (DocumentPane) editCell : null;
        // A preview applies only in scroll mode 1, and only when this run lies in the preview range.
        // Item types 12 and 17 in a column also drop it.
        if (docPane != null && docPane.getScrollMode() == 1) {
            preview = docPane.getRenderState();
            // The preview range test uses this run's absolute start and end positions.
            if (!PreviewController.containsRange(docPane, preview.getRanges(), getStartPos(model), getEndPos(model))) {
                preview = null;
            }
            if (style.effects.inColumn) {
                byte itemType = PageLayout3.getInstance().findItemType(style, this);
                if (itemType == 12 || itemType == 17) {
                    preview = null;
                }
            }
        }

        // Three paths: a non-normal style with roles 21 or 18 or doc type 11 gets a mark-style
        // font; a non-normal style with role 14 or 27 takes editor defaults and skips the shared
        // decoration step; a normal style builds its font from the cell attributes.
        if (!style.effects.normal) {
            if (style.effects.role != 14 && style.effects.role != 27) {
                if (style.effects.role == 21 || model.getDocType() == 11 || style.effects.role == 18) {
                    // Doc type 11 uses a 10 point mark font with plain bold and italic; the other
                    // cases use size 32 and a bold mode lookup.
                    boolean isBlankCell = model.getDocType() == 11;

                    if (isBlankCell) {
                        clone = FontCache.getMarkFont(vv, cellRef, preCellRef, 10.0F);
                    } else {
                        clone = FontCache.getMarkFont(vv, cellRef, preCellRef, 32.0F);
                        // Bold mode 0 derives style 1 here, and the same check below derives again
                        // with 1 plus the italic flag.
                        if (vv.getBoldMode(preCellRef) == 0) {
                            clone = FontCache.deriveStyle(clone, 1);
                        }
                    }

                    // Style flag arithmetic: italic sets 2 and bold adds 1, so bold italic derives
                    // style 3, bold alone 1, neither 0.
                    if (isBlankCell) {
                        int flag = 0;
                        if (vv.isItalic(cellRef, preCellRef)) {
                            flag = 2;
                        }
                        if (vv.isBold(cellRef, preCellRef)) {
                            flag++;
                        }
                        clone = FontCache.deriveStyle(clone, flag);
                    } else {
                        int flag = 0;
                        if (vv.isItalic(cellRef, preCellRef)) {
                            flag = 2;
                        }
                        // Example: bold mode 0 with italic derives style 3; another bold mode with
                        // italic derives style 2; with neither the font is left as it is.
                        if (vv.getBoldMode(preCellRef) == 0) {
                            clone = FontCache.deriveStyle(clone, 1 + flag);
                        } else if (flag > 0) {
                            clone = FontCache.deriveStyle(clone, flag);
                        }
                    }

                    textFonts = FontCache.getCompositeFontMetrics(clone);
                    color = ShapeUtil.getFrameColor(editCell, isBlankCell);
                    trans = true;
                }
            } else {
                // Role 14 or 27 path: default font, default color, and decoration and effects
                // taken from the attributes at index 0, passed as both attribute arguments.
                clone = FontCache.getFont(vv, cellRef, preCellRef, 0);
                textFonts = FontCache.getCompositeFontMetrics(clone);
                color = vv.getDefaultColor();

                AttributeSet2 attrSet = new AttributeSet2(vv.getAttributes(0));
                decoration = vv.getDefaultDecoration(attrSet, attrSet, run.getParaAttr());
                textEffects = vv.getDefaultEffects(attrSet, attrSet, run.getParaAttr());

                // Role 27 takes no preview effects. A previewed line style is merged into the
                // effects; otherwise, when the preview fill type is -1 and it carries a fill color
                // or no-fill, the effects' own fill is cleared.
                if (preview != null && style.effects.role != 27) {
                    StyleAttributes textAttrs = preview.getLineStyle();
                    if (textAttrs != null) {
                        textEffects = PreviewController.mergeStyle(textEffects, textAttrs);
                    } else if (textEffects != null && preview.getFillType() == -1
                            && (preview.getFill() != null || preview.isNoFill())) {
                        textEffects.fill = null;
                    }
                }

                // Shadowed and variant come from the cell here because this path never reaches the
                // shared getDecoration step.
                decoration.shadowed = vv.isWrapped(cellRef, preCellRef, style, true);
                decoration.variant = vv.getVariant(cellRef);

                // Skips the shared decoration step, so the decoration built from defaults above
                // stays as it is.
                goon = false;
            }
        } else {
            // Role 23 outside frame documents takes its font hint from the attributes of style
            // index 153 and turns scaling off; otherwise the hint stays -1.
            boolean trun = false;
            if (!isFrame && style != null && style.effects.role == 23) {
                trun = true;
            }

            float txtHint = -1.0f;
            if (trun) {
                AttributeSet2 attrSet = new AttributeSet2(vv.getData(vv.findStyleIndex(153)));
                txtHint = vv.getFontHint(attrSet, attrSet);
            }

            // adjustFont gets the created font plus the preceding run and shape style, and may
            // return a different font.
            clone = ShapeUtil.adjustFont(model, prevRun,
                    FontCache.createFont(cellRef, preCellRef, vv, (trun ? false : shapeStyle.scaled), txtHint),
                    shapeStyle);

            // 预览时的字体和字号
            if (preview != null) {
                // A preview label replaces the font family.
                String ch = preview.getLabel();
                if (ch != null) {
                    clone = (CompositeFont) clone.withFamily(ch);
                }

                // The preview size is in points and is converted with POINT_TO_PIXEL; script mode
                // 2 halves it. Example: 12 pt gives 12 times the factor, or 6 times it in script
                // mode 2.
                float fontSize = preview.getLineWidth();
                if (fontSize > 0) {
                    float size;
                    if (vv.getScriptMode(cellRef) == 2) {
                        size = fontSize * DlgUtility.POINT_TO_PIXEL / 2;
                    } else {
                        size = fontSize * DlgUtility.POINT_TO_PIXEL;
                    }
                    clone = (CompositeFont) clone.deriveFont(size);
                }
            }
            // Body metrics are taken after all font overrides so measurement matches what is
            // drawn.
            textFonts = FontCache.getCompositeFontMetrics(clone);
            // Frame documents take their color from the paragraph, except doc types 8 and 11,
            // which use the frame color and mark trans.
            if (isFrame) {
                if (model.getDocType() != 8 && model.getDocType() != 11) {
                    color = ShapeUtil.getTextColor(this, (ParaLayout3) findParentBlock(), model);
                } else {
                    color = ShapeUtil.getFrameColor(editCell, model.getDocType() == 11);
                    trans = true;
                }
            } else {
                // Item types 1 and 2 use the list color, role 98 uses the mark color, and anything
                // else uses the text color; all three consider shading and paragraph background.
                byte itemType = PageLayout3.getInstance().findItemType(style, this);
                boolean isString = itemType == 1 || itemType == 2;
                if (isString) {
                    color = vv.getListColor(cellRef, preCellRef, false, shapeStyle.shading, paraStyle.background, true);
                } else {
                    if (style != null && style.effects.role == 98) {
                        color = vv.getMarkColor(cellRef, preCellRef, false, shapeStyle.shading, paraStyle.background);
                    } else {
                        color = vv.getTextColor(cellRef, preCellRef, false, shapeStyle.shading,
                                paraStyle.background, style);
                    }
                }

                // 预览时的文字颜色
                if (preview != null) {
                    // A previewed fill color replaces the text color. With the fill flag set, a
                    // theme index from 0 to 11 picks the color from the view's palette instead.
                    Color tmp = preview.getFill();
                    boolean flag = preview.isFillFlag();
                    if (flag) {
                        DocumentView view = ((WpDocument) model).getViewManager().getView(model.getViewIndex());
                        ColorPalette palette = view.getColorScheme();
                        int idx = AttrStyleApplier.getThemeColorIndex(vv, view, model, prevRun.getOffset(model), -7);
                        if (flag && idx >= 0 && idx >= 0 && idx <= 11) {
                            tmp = palette.getMappedColor(null, idx);
                        }
                    }

                    // The color changes only when a fill color exists or no-fill is previewed;
                    // no-fill without a color falls back to WINDOW_FONTCOLOR.
                    if (tmp != null || preview.isNoFill()) {
                        if (preview.isNoFill() && tmp == null) {
                            tmp = UIConstants.WINDOW_FONTCOLOR;
                        }
                        color = tmp;
                    }
                }
            }
        }

        // Shared decoration step for every path except role 14 and 27; it also runs for the
        // mark-font path.
        if (goon) {
            decoration = vv.getDecoration(style.effects, cellRef, preCellRef, run.getParaAttr());
            // Effects are fetched only when the color did not come from the frame color.
            if (!trans) {
                textEffects = vv.getTextEffects(style.effects, cellRef, preCellRef, run.getParaAttr());

                if (preview != null) {
                    StyleAttributes textAttrs = preview.getLineStyle();
                    if (textAttrs != null) {
                        textEffects = PreviewController.mergeStyle(textEffects, textAttrs);
                    } else if (textEffects != null && preview.getFillType() == -1
                            && (preview.getFill() != null || preview.isNoFill())) {
                        textEffects.fill = null;
                    }
                }
            }

            // 预览时的上下标
            if (preview != null) {
                // Preview tag 14 sets kind 1, tag 4 sets kind 2 and tag 13 sets markType; the
                // selected state turns the value on, otherwise it becomes 0.
                int attr = preview.getTag();
                boolean on = preview.isSelected();
                if (attr == 14) {
                    decoration.kind = on ? (byte) 1 : (byte) 0;
                } else if (attr == 4) {
                    decoration.kind = on ? (byte) 2 : (byte) 0;
                } else if (attr == 13) {
                    decoration.markType = on ? 1 : 0;
                }
            }

            // Frame documents take the underline color from the paragraph, or from the frame color
            // for doc types 8 and 11, and may adjust the underline type from the neighbouring
            // runs.
            if (isFrame) {
                if (model.getDocType() != 8 && model.getDocType() != 11) {
                    decoration.fillColor = TextFormatUtils.getLineColor(this, (ParaLayout3) findParentBlock(), model);
                } else {
                    decoration.fillColor = ShapeUtil.getFrameColor(editCell, model.getDocType() == 11);
                }
                decoration.fillType = TextFormatUtils.adjustUnderline(decoration.fillType, run, prevRun, model);
            }

            if (preview != null) {
                // 预览时的下划线
                int attr = preview.getDashIndex();
                if (attr > 0) {
                    decoration.fillType = (byte) attr;
                }

                // A shadow color or no-shadow sets the underline color (null for no-shadow without
                // a color), turns off antialias, and forces type 2 when there was no underline
                // yet.
                Color tmp = preview.getShadowColor();
                if (tmp != null || preview.isNoShadow()) {
                    decoration.fillColor = tmp;
                    decoration.antialias = false;
                    if (decoration.fillType == 0) {
                        decoration.fillType = 2;
                    }
                }
            }
        }
        // Copied after the preview changes, which never touch shadowed.
        wrapped = decoration.shadowed;
        // When the cell has no mark element, a new one is built with the first scheme font at size
        // 10; its text is the phonetic entry for the run character at caret, or a single 'a' when
        // the lookup gives nothing.
        textBuffer = vv.getTextElement(cellRef);
        if (textBuffer == null) {
            textBuffer = new TextElement();
            textBuffer.init((WpDocument) getDocument(), UIConstants.FONT_SCHEME[0], 10.0F, Integer.MIN_VALUE);
            String temp = PhoneticTable.lookup(run.getText().charAt(caret));
            char[] values = (temp != null && temp.length() > 0) ? temp.toCharArray() : new char[] {'a'};
            textBuffer.setChars(values);
        }
        // Flags start from the body font's style bits; top and bottom line bits are added further
        // down.
        flags = clone.styleFlags;
        // The mark font comes from the element itself and, like the preview size, is halved in
        // script mode 2.
        CompositeFont collect = textBuffer.getFont(vv, CellLookup.getContext(model), style);
        if (vv.getScriptMode(cellRef) == 2) {
            collect = FontCache.scale(collect, 0.5f);
        }
        markFonts = FontCache.getCompositeFontMetrics(collect);

        // Shading border and texture apply only to normal styles without noShading; previewed
        // paint and shading replace them.
        if (style.effects.normal && !style.effects.noShading) {
            frameBorder = LayoutUtils.createBorder(model, prevRun, this, vv.getShading(cellRef, prevRun));
            texturePaint = LayoutUtils.createTexture(model, prevRun, this);
            // 预览时的突出显示和底纹
            if (preview != null) {
                // A previewed paint replaces the texture; no-paint without a paint leaves it null.
                Paint tmp = preview.getPaint();
                if (tmp != null || preview.isNoPaint()) {
                    texturePaint = tmp;
                }

                // Line type 1 or a shade color builds shading blended at 0.5 with that color; line
                // type 2 clears the shading. The border is rebuilt without the preceding run in
                // both cases.
                Color shadeColor = preview.getLineColor();
                int percent = preview.getLineType();
                if (shadeColor != null || percent == 1) {
                    short[] shade = vv.blendShading(0.5f,
                            vv.withColor(shadeColor, vv.createShading(0, new short[0])));
                    vv.setQuaternaryArray(new AttributeSet2(), shade);
                    frameBorder = LayoutUtils.createBorder(model, null, this, shade);
                } else if (percent == 2) {
                    vv.setQuaternaryArray(new AttributeSet2(), null);
                    frameBorder = LayoutUtils.createBorder(model, null, this, null);
                }
            }
        }

        // Placed after all overrides so shadowed text always ends with underline type 18.
        if (decoration.shadowed) {
            decoration.fillType = 18;
        }

        // Must follow the final decoration, because innerStyle copies its caps, position, scale
        // and spacing.
        refreshStyles();

        // Mark sizes are measured once the mark font and innerStyle are settled.
        markWidth = measureMarkWidth();
        markHeight = measureMarkHeight();
        // Clears paints from an earlier layout so drawGlyphs builds them for the current effects.
        fillPaint = null;
        strokePaint = null;

        if (style.topLine) {
            flags = FontUtils.setBit(flags, 28);
        }
        if (style.bottomLine) {
            flags = FontUtils.setBit(flags, 27);
        }

        // Text direction 2 sets state bit 1, which selects the horizontal metrics in fillPositions
        // and paint.
        if (vv.getTextDirection(cellRef) == 2) {
            state = FontLayoutUtil.setBit(state, (byte) 1);
        }
        // Cost bit 29 zeroes the decoration offset.
        if (FlagUtil.isSet(cost, 29)) {
            decoration.offset = 0.0F;
        }

        // A shaped font, if one exists for this style, replaces the body metrics and is marked
        // with state bit 23.
        CompositeFont clone2 = FontUtils.getShapedFont(clone, model, style);
        if (clone2 != null) {
            textFonts = FontCache.getCompositeMetrics(clone2);
            state = FontLayoutUtil.setBit(state, (byte) 23);
        }
    }

    /**
     * Same derivation that drawGlyphsAt repeats into a local FillStyle; caps other than 2 or 3
     * keep the new style's default.
     */
    private void refreshStyles() {
        innerStyle = new FillStyle();
        if (decoration.caps == 2 || decoration.caps == 3) {
            innerStyle.caps = decoration.caps;
        }
        innerStyle.position = decoration.position;
        innerStyle.scale = decoration.scale;
        innerStyle.spacing = decoration.spacing;
    }

    @Override
    public void setStartOffset(int offset) {
        this.startOffset = offset;
    }

    /**
     * Example: ancestor logical start 100 and startOffset 5 give 105; with length 3 getEndPos
     * gives 108.
     */
    @Override
    public long getStartPos(DocumentModel model) {
        return baseOffset(model) + startOffset;
    }

    @Override
    public void setEndOffset(int end) {
        this.length = end - startOffset;
    }

    @Override
    public long getEndPos(DocumentModel model) {
        return getStartPos(model) + length;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public long getLogicalStart(DocumentModel model) {
        return model.toLogicalPos(getStartPos(model));
    }

    @Override
    public long getVisualStart(DocumentModel model) {
        return model.toVisualPos(getStartPos(model));
    }

    /**
     * Walks up to the nearest ancestor of type 3 or 4 and uses its logical start; without one the
     * run is based at 0.
     */
    public long baseOffset(DocumentModel model) {
        for (LayoutNode node = getParent(); node != null; node = node.getParent()) {
            if (node.getType() == 3 || node.getType() == 4) {
                return node.getLogicalStart(model);
            }
        }
        return 0L;
    }

    /**
     * Nearest type 3 ancestor or null; layout casts the result to ParaLayout3 when it needs the
     * paragraph.
     */
    public final LayoutNode findParentBlock() {
        LayoutNode parent = getParent();
        while (parent != null && parent.getType() != 3) {
            parent = parent.getParent();
        }
        return parent;
    }

    /**
     * Runs of this kind are never split; split also returns null.
     */
    protected boolean isBreakable() {
        return false;
    }

    /**
     * 标注字符的总宽度
     */
    private float measureMarkWidth() {
        // Uses horizontal metrics and innerStyle whatever the direction. Example: three mark
        // characters of advance 8 give 24.
        float width = 0;
        char[] buffer = textBuffer.getChars();
        for (int i = 0; i < buffer.length; i++) {
            width += markFonts.horizontal.charWidth(buffer[i], innerStyle, false, flags);
        }
        return width;
    }

    /**
     * Uses the default FillStyle rather than innerStyle, so mark caps and scale do not change the
     * height.
     */
    public float measureMarkHeight() {
        return markFonts.romanHeight(FillStyle.DEFAULT);
    }

    public void setMarkHeight(float markHeight) {
        this.markHeight = markHeight;
    }

    /**
     * Ascent plus descent under the body decoration; breakAt and remeasure store it in textHeight.
     */
    private float measureTextHeight() {
        return textFonts.romanAscent(decoration) + textFonts.romanDescent(decoration);
    }

    public float getMarkWidth() {
        return markWidth;
    }

    /**
     * 绘制标注字符和正文字符
     *
     * @return 正文字符的起点
     */
    private float[] drawGlyphs(FontConfig canvas, float dwgX, float dwgY, float absX, float absY,
            long beginPos, long endPos, float zoomRatio) {
        // Returns the position where the text starts before any alignment shift, which paint uses
        // as the decoration origin.
        DocumentModel dm = getDocument();
        char[] buffer;
        // Fast path straight from the run's characters; otherwise the document string for the
        // range is read.
        if (caret != -1 && caret + length <= run.getLength(dm)) {
            buffer = new char[(int) (endPos - beginPos)];
            System.arraycopy(((EditableText) run).getChars(), caret, buffer, 0, buffer.length);
        } else {
            buffer = dm.getString(beginPos, endPos - beginPos).toChars();
        }

        // Empty text draws neither row and returns the origin.
        if (buffer.length == 0) {
            return new float[] {0, 0};
        }

        // Alignment of the narrower row against the wider one: 0 shifts it by half the difference,
        // 1 lines the starts up, any other value shifts by the whole difference. Example: text 40
        // and mark 20 give dis 10; align 0 puts the mark at text plus 10, align 2 at plus 20 so
        // both ends meet.
        int align = textBuffer.getAlignment();
        float dis = Math.abs((textWidth - markWidth) / 2);
        float hight = textFonts.romanAscent(decoration);

        boolean hasPaint = false;

        Color tempColor;
        // Mark color: role 27 uses the editor default, doc types 8 and 11 the frame color,
        // otherwise the element's own color or the run color when it has none.
        if (getLayoutContext().getCharStyle().effects.role == 27) {
            tempColor = dm.getEditor().getDefaultColor();
        } else {
            if (dm.getDocType() == 8 || dm.getDocType() == 11) {
                tempColor = ShapeUtil.getFrameColor((TextEditor) getComponent(), dm.getDocType() == 11);
            } else {
                tempColor = (textBuffer.getColor(CellLookup.getContext(getDocument())) == null) ? color
                        : textBuffer.getColor(CellLookup.getContext(getDocument()));
            }
        }

        // Sideways layout places the mark's cross-line coordinate at pad plus the drawing offset
        // and keeps the text at the absolute origin.
        boolean isSideWay = FontLayoutUtil.isSideways(state);
        float markX;
        float markY;
        float textX;
        float textY;
        if (isSideWay) {
            if (direction == 0 || direction == 1) {
                markX = absX;
                markY = pad + dwgY;
                textX = absX;
                textY = absY;
            } else {
                markY = absY;
                markX = pad + dwgX;
                textY = absY;
                textX = absX;
            }
        } else {
            // Directions 0 and 1: mark row sits the element offset above the top, text baseline at
            // top plus ascent. Direction 3 puts the mark at ascent minus mark height minus offset;
            // other directions place it past the text height plus mark ascent plus offset.
            if (direction == 0 || direction == 1) {
                markX = absX;
                markY = absY - textBuffer.getOffset();
                textX = absX;
                textY = absY + textFonts.romanAscent(decoration);
            } else if (direction == 3) {
                markX = absX + markFonts.romanAscent(FillStyle.DEFAULT) - markHeight - textBuffer.getOffset();
                markY = absY;
                textX = absX + hight;
                textY = absY;
            } else {
                markX = absX + textFonts.romanHeight(decoration) + markFonts.romanAscent(FillStyle.DEFAULT)
                        + textBuffer.getOffset();
                markY = absY;
                textX = absX + textFonts.romanAscent(decoration);
                textY = absY;
            }
        }

        // Directions 1 and 3 start from the far edge, so the run width or height is added.
        if (direction == 1) {
            markX += this.width;
            textX += this.width;
        } else if (direction == 3) {
            markY += this.height;
            textY += this.height;
        }

        MultiStopGradientPaint markTexture = null;
        MultiStopGradientPaint textTexture = null;
        // Effects are applied only while the canvas is in mode 0.
        int mode = canvas.getMode();
        if (textEffects != null && mode == 0) {
            // 渐变填充时按排版方向旋转角度
            float angle = 0.0f;
            // The gradient angle is rotated for the direction while paints are built and restored
            // in the gradient branch below.
            if (textEffects.fill != null && textEffects.fill.type == 2 && textEffects.fill.gradient != null) {
                angle = textEffects.fill.gradient.angle;
                textEffects.fill.gradient.angle = LayoutUtils.rotateAngle(direction, angle);
            }
            canvas.setEffects(textEffects);

            // 求填充区域
            Rectangle textRect = null;
            Rectangle markRect = null;
            // Regions are needed only for gradient or texture fills or gradient shading: textRect
            // is the run box, markRect a strip of markHeight on the side the marks sit for each
            // direction.
            if ((textEffects.fill != null && (textEffects.fill.type == 2 || textEffects.fill.type == 3))
                    || (textEffects.shading != null && textEffects.shading.gradient != null)) {
                textRect = FontCache.getRectangle(absX, absY, this.width, this.height, zoomRatio);
                if (direction == 0) {
                    markRect = FontCache.getRectangle(absX, absY - markHeight, this.width, markHeight, zoomRatio);
                }
                if (direction == 2) {
                    markRect = FontCache.getRectangle(absX + this.width, absY, markHeight, this.height, zoomRatio);
                } else if (direction == 3) {
                    markRect = FontCache.getRectangle(absX - markHeight, absY - markHeight, markHeight, this.height,
                            zoomRatio);
                } else if (direction == 1) {
                    markRect = FontCache.getRectangle(absX, absY, this.width, markHeight, zoomRatio);
                }
            }

            // 处理底纹
            if (textEffects.shading != null && textEffects.shading.gradient != null) {
                // Shading builds separate textures for the text box and the mark strip, then
                // restores the angle at once.
                float angle2 = textEffects.shading.gradient.angle;
                textEffects.shading.gradient.angle = LayoutUtils.rotateAngle(direction, angle2);
                textTexture = CellAttributes3.buildTexture(textEffects.shading.gradient, textRect);
                markTexture = CellAttributes3.buildTexture(textEffects.shading.gradient, markRect);
                textEffects.shading.gradient.angle = angle2;
            }

            // Fill types: 1 solid (own color, else run color) for both rows; 2 gradient built once
            // and re-bounded later; 3 texture per region; 4 one pattern shared by both rows.
            if (textEffects.fill != null && textEffects.fill.type > 0) {
                if (textEffects.fill.type == 1) {
                    if (textEffects.fill.solid.color != null) {
                        fillPaint = textEffects.fill.solid.color;
                        strokePaint = fillPaint;
                    } else {
                        fillPaint = color;
                        strokePaint = fillPaint;
                    }
                    hasPaint = true;
                } else if (textEffects.fill.type == 2) {
                    if (fillPaint == null) {
                        fillPaint = CellAttributes3.buildTexture(textEffects.fill.gradient, textRect);
                    } else if (fillPaint instanceof MultiStopGradientPaint) {
                        ((MultiStopGradientPaint) fillPaint).setBounds(textRect);
                    }
                    if (strokePaint == null) {
                        strokePaint = CellAttributes3.buildTexture(textEffects.fill.gradient, markRect);
                    } else if (strokePaint instanceof MultiStopGradientPaint) {
                        ((MultiStopGradientPaint) strokePaint).setBounds(markRect);
                    }
                    if (textEffects.fill.gradient != null) {
                        textEffects.fill.gradient.angle = angle;
                    }
                    hasPaint = true;
                } else if (textEffects.fill.type == 3) {
                    fillPaint = CellAttributes3.buildPaint(textEffects.fill.texture, textRect);
                    strokePaint = CellAttributes3.buildPaint(textEffects.fill.texture, markRect);
                    hasPaint = true;
                } else if (textEffects.fill.type == 4) {
                    strokePaint = CellAttributes3.buildTexturePaint(textEffects.fill.pattern);
                    fillPaint = strokePaint;
                    hasPaint = true;
                }
            }
        }
        // Captured before alignment moves the text, so the returned start is the unaligned
        // position.
        float[] rect = new float[] {textX, textY};
        // Both fonts are scaled for zoom factors other than 1; at zoom 1 they are used as they
        // are.
        Font numberFont = markFonts.getFont();
        if (zoomRatio != 1) {
            numberFont = FontCache.scale((CompositeFont) numberFont, zoomRatio);
        }
        Font textFont = textFonts.getFont();
        if (zoomRatio != 1) {
            textFont = FontCache.scale((CompositeFont) textFont, zoomRatio);
        }
        // markType above 1 stores a mark offset: script mode 1 adds trailing and the script offset
        // to markX, mode 0 uses markY, others use markX.
        if (decoration.markType > 1) {
            byte kerningMode = FontUtils.getScriptMode(textMode);
            if (kerningMode == 1) {
                decoration.markOffset = markX + trailing + FontUtils.getScriptOffset(markFonts.horizontal,
                        FontLayoutUtil.getScriptFactor(state), false, false, FontUtils.hasFlag(flags, 29), false);
            } else if (kerningMode == 0) {
                decoration.markOffset = markY;
            } else {
                decoration.markOffset = markX;
            }
        }
        char[] text = textBuffer.getChars();
        // The narrower row is placed relative to the wider one: here the mark keeps its position
        // and the text moves; the else branch does the opposite.
        if (textWidth < markWidth) {
            // 正文比标注窄，按标注位置对齐正文
            canvas.applyFont(numberFont, innerStyle);
            if (markTexture != null) {
                canvas.setShadowPaint(markTexture);
            }

            Color altColor = textBuffer.getColor(CellLookup.getContext(getDocument()));
            // The mark uses strokePaint only when a fill paint exists and strokePaint is not a
            // Color equal to the element's color; otherwise it gets tempColor.
            if (hasPaint && (altColor == null || !(strokePaint instanceof Color)
                    || !((Color) strokePaint).equals(altColor)) && strokePaint != null) {
                if (textEffects != null && textEffects.fill != null && textEffects.fill.type >= 1) {
                    canvas.setPaint(strokePaint);
                }
            } else {
                canvas.setColor(tempColor);
            }
            // 绘制标注字符
            if (text != null) {
                LayoutUtils.drawMarks(null, text, text.length, markX, markY, canvas, markFonts, null, 0, 0,
                        direction, textMode, false, 0, 0, state, trailing, dm, zoomRatio);
            }
            canvas.applyFont(textFont, decoration);

            if (textTexture != null) {
                canvas.setShadowPaint(textTexture);
            }

            if (!hasPaint) {
                canvas.setColor(color);
            } else if (textEffects != null && textEffects.fill != null) {
                canvas.setPaint(fillPaint);
            }
            // Example for direction 0 and align 0: markX 50 with dis 10 puts the text at 60.
            if (align == 0) {
                if (direction == 0) {
                    textX = markX + dis;
                } else if (direction == 1) {
                    textX = markX - dis;
                } else if (direction == 3) {
                    textY = markY - dis;
                } else {
                    textY = markY + dis;
                }
            } else if (align == 1) {
                if (direction == 0 || direction == 1) {
                    textX = markX;
                } else {
                    textY = markY;
                }
            } else {
                if (direction == 0) {
                    textX = markX + 2 * dis;
                } else if (direction == 1) {
                    textX = markX - 2 * dis;
                } else if (direction == 3) {
                    textY = markY - 2 * dis;
                } else {
                    textY = markY + 2 * dis;
                }
            }
            // 绘制正文字符
            byte un = decoration.kind;
            // Outside sideways layout, kind is cleared while the text is drawn and restored after
            // the call.
            if (!isSideWay) {
                decoration.kind = 0;
            }
            LayoutUtils.drawText(this, buffer, buffer.length, textX, textY, canvas, textFonts, null, 0, 0,
                    direction, textMode, false, 0, flags, state, letterSpacing, zoomRatio, true);
            decoration.kind = un;
        } else {
            // 标注比正文窄，按正文位置对齐标注
            canvas.applyFont(numberFont, innerStyle);
            // The else branch draws the same way, but moves the mark to the text instead.
            if (markTexture != null) {
                canvas.setShadowPaint(markTexture);
            }

            Color altColor = textBuffer.getColor(CellLookup.getContext(getDocument()));
            if (hasPaint && (altColor == null || !(strokePaint instanceof Color)
                    || !((Color) strokePaint).equals(altColor)) && strokePaint != null) {
                if (textEffects != null && textEffects.fill != null && textEffects.fill.type >= 1) {
                    canvas.setPaint(strokePaint);
                }
            } else {
                canvas.setColor(tempColor);
            }
            if (align == 0) {
                if (direction == 0) {
                    markX = textX + dis;
                } else if (direction == 1) {
                    markX = textX - dis;
                } else if (direction == 3) {
                    markY = textY - dis;
                } else {
                    markY = textY + dis;
                }
            } else if (align == 1) {
                if (direction == 0 || direction == 1) {
                    markX = textX;
                } else {
                    markY = textY;
                }
            } else {
                if (direction == 0) {
                    markX = textX + 2 * dis;
                } else if (direction == 1) {
                    markX = textX - 2 * dis;
                } else if (direction == 3) {
                    markY = textY - 2 * dis;
                } else {
                    markY = textY + 2 * dis;
                }
            }
            if (text != null) {
                LayoutUtils.drawMarks(null, text, text.length, markX, markY, canvas, markFonts, null, 0, 0,
                        direction, textMode, false, 0, 0, state, trailing, dm, zoomRatio);
            }

            canvas.applyFont(textFont, decoration);

            if (textTexture != null) {
                canvas.setShadowPaint(textTexture);
            }

            if (!hasPaint) {
                canvas.setColor(color);
            } else if (textEffects != null && textEffects.fill != null) {
                canvas.setPaint(fillPaint);
            }

            byte un = decoration.kind;
            if (!isSideWay) {
                decoration.kind = 0;
            }
            LayoutUtils.drawText(this, buffer, buffer.length, textX, textY, canvas, textFonts, null, 0, 0,
                    direction, textMode, false, 0, flags, state, letterSpacing, zoomRatio, true);
            decoration.kind = un;
        }

        // Shadow paint is reset only if one was set, so the canvas keeps no run texture.
        if (textTexture != null || markTexture != null) {
            canvas.setShadowPaint(null);
        }
        return rect;
    }

    /**
     * Synchronized with clear, so the fields cannot be reset on the same object in the middle of a
     * paint.
     */
    @Override
    public synchronized void paint(FontConfig canvas, LayoutParams frame, float dwgOffsetX,
            float dwgOffsetY, float zoomRatio) {
        // Shadowed text with flag bit 28 draws nothing.
        if (decoration.shadowed && FontUtils.hasFlag(flags, 28)) {
            return;
        }

        // The exporter receives the canvas and this run before any drawing.
        OfdExporter.drawText(canvas, this);

        DocumentModel dm = getDocument();
        long b = getStartPos(dm);
        long e = getEndPos(dm);
        // Absolute origin is the run position plus the drawing offset.
        float x = this.x + dwgOffsetX;
        float y = this.y + dwgOffsetY;
        boolean horizontal = (direction == 0 || direction == 1);

        // The border inset moves the origin: left for horizontal runs, minus bottom for direction
        // 3, plus top otherwise.
        if (horizontal) {
            x += (frameBorder == null) ? 0 : ((PooledFrameBorder) frameBorder).getLeft();
        } else {
            if (direction == 3) {
                y -= (frameBorder == null) ? 0 : ((PooledFrameBorder) frameBorder).getBottom();
            } else {
                y += (frameBorder == null) ? 0 : ((PooledFrameBorder) frameBorder).getTop();
            }
        }

        // Original underline type and kind are saved because sideways drawing changes them.
        byte fillMode = decoration.fillType;
        byte ofdOutline = decoration.kind;
        boolean isSideWay = FontLayoutUtil.isSideways(state);

        // Sideways layout turns underline type 1 into 2 and clears kind so drawGlyphs does not
        // draw script lines itself.
        if (isSideWay) {
            decoration.fillType = (fillMode == 1) ? (byte) 2 : fillMode;
            decoration.kind = 0;
        }

        float[] pos = drawGlyphs(canvas, dwgOffsetX, dwgOffsetY, x, y, b, e, zoomRatio);

        decoration.kind = ofdOutline;
        // Paint as left by drawGlyphs, put back at the end.
        Paint colorBak = canvas.getPaint();

        // Decorations are drawn only for underline types above 1 or a script kind; antialias
        // decorations take the current canvas paint.
        if (decoration.fillType > 1 || decoration.kind > 0) {
            if (decoration.antialias) {
                decoration.paint = canvas.getPaint();
            }

            if (isSideWay) {
                if (decoration.fillType > 1) {
                    LayoutUtils.drawSidewaysDecoration(this, null, decoration, canvas, textFonts, pos[0], pos[1],
                            getExtent((byte) 0), getExtent((byte) 1), spaceBefore, spaceAfter, direction, textMode,
                            flags, state, letterSpacing, true, zoomRatio);
                    // The saved underline type is restored only after the sideways decoration is
                    // drawn.
                    decoration.fillType = fillMode;
                }

                // 上下标线
                if (decoration.kind > 0) {
                    byte scriptMode = FontUtils.getScriptMode(textMode);
                    boolean verticalSbl = (scriptMode == 1);
                    // Metrics follow state bits 0, 1, 2 and 4 in that order, falling back to
                    // rotated.
                    TextFontMetrics saveFont = FontLayoutUtil.testBit(state, (byte) 0) ? textFonts.upright
                            : FontLayoutUtil.testBit(state, (byte) 1) ? textFonts.horizontal
                                    : FontLayoutUtil.testBit(state, (byte) 2) ? textFonts.vertical
                                            : FontLayoutUtil.testBit(state, (byte) 4) ? textFonts.stacked
                                                    : textFonts.rotated;
                    boolean precombine = FontLayoutUtil.testBit(state, (byte) 5);
                    boolean always = FontUtils.hasFlag(flags, 29);
                    byte scrFactor = FontLayoutUtil.getScriptFactor(state);
                    // Offset is the script offset at factor 2 plus letter spacing minus the offset
                    // at the run's own factor.
                    float offset = FontUtils.getScriptOffset(saveFont, (byte) 2, !horizontal, precombine, always,
                            verticalSbl) + letterSpacing
                            - FontUtils.getScriptOffset(saveFont, scrFactor, !horizontal, precombine, always,
                                    verticalSbl);
                    float upX;
                    float upY;
                    float width;
                    // Positions and length are scaled by zoom; a positive position adds the font
                    // rise, subtracted in vertical layout unless script mode is 3.
                    if (horizontal) {
                        upX = x * zoomRatio;
                        upY = (y + offset) * zoomRatio;
                        width = getExtent((byte) 0) * zoomRatio;
                        if (decoration.position > 0) {
                            upY += saveFont.getRise(decoration.position, state);
                        }
                    } else {
                        upX = (x + offset) * zoomRatio;
                        upY = y * zoomRatio;
                        width = getExtent((byte) 1) * zoomRatio;
                        if (decoration.position > 0) {
                            if (scriptMode == 3) {
                                upX += saveFont.getRise(decoration.position, state);
                            } else {
                                upX -= saveFont.getRise(decoration.position, state);
                            }
                        }
                    }
                    canvas.setScriptMode(scriptMode);
                    canvas.drawScriptLine(saveFont.getFont(), upX, upY, width, !horizontal, state, zoomRatio);
                }
            } else {
                // 与后一片段修饰相同时连接绘制
                boolean borderMode = false;
                // When the next sibling is a TextRun2 with the same underline type and a fit width
                // of 0 or less, the decoration is extended by 2 along the line so it joins the
                // next one. Example: width 40 draws 42.
                LayoutNode nextElem = getNext();
                if (nextElem instanceof TextRun2) {
                    FillStyle nextAttr = ((TextRun2) nextElem).getFill();
                    if (nextAttr != null && decoration != null && nextAttr.fillType == decoration.fillType
                            && ((TextRun2) nextElem).getFitWidth() <= 0.0f) {
                        borderMode = true;
                    }
                }

                LayoutUtils.drawDecoration(this, decoration, canvas, textFonts, pos[0], pos[1], dwgOffsetX,
                        dwgOffsetY, this.width + ((borderMode && (direction == 0 || direction == 1)) ? 2 : 0),
                        this.height + ((borderMode && (direction != 0 && direction != 1)) ? 2 : 0), spaceBefore,
                        spaceAfter, direction, textMode, flags, zoomRatio);
            }
        }

        // Effects and paint are reset so later drawing on the canvas is unaffected.
        if (textEffects != null) {
            canvas.setEffects(TextEffects.NONE);
        }

        canvas.setPaint(colorBak);
    }

    /**
     * 获得下一个字符位置
     *
     * @param caret 当前位置
     * @param right 是否向右
     * @param tail 输出当前位置是否在末尾
     * @return 下一字符位置
     */
    @Override
    public long findNext(long caret, boolean right, boolean head, boolean[] tail, boolean isLeadingEdge) {
        // Returned values -1 and -2 are also accepted as input: -1 enters from the end, -2 from
        // the start.
        DocumentModel dm = getDocument();
        long newPos = -1;
        // Example: run 10 to 13 gives 12 with tail false.
        if (caret == -1) {
            tail[0] = false;
            newPos = getEndPos(dm) - 1;
            return newPos;
        }
        // Example: run 10 to 13 gives 11 with tail true.
        if (caret == -2) {
            tail[0] = true;
            newPos = getStartPos(dm) + 1;
            return newPos;
        }
        // Moving right past the end returns -2; landing on the end sets tail. Example: caret 12
        // gives 13 with tail true; caret 13 gives -2.
        if (right) {
            newPos = caret + 1;
            long posE = getEndPos(dm);
            if (newPos > posE) {
                newPos = -2;
            } else if (newPos == posE) {
                tail[0] = true;
            }
        } else {
            // Moving left past the start returns -1; landing on the start clears tail.
            newPos = caret - 1;
            long posB = getStartPos(dm);
            if (newPos < posB) {
                newPos = -1;
            } else if (newPos == posB) {
                tail[0] = false;
            }
        }
        return newPos;
    }

    /**
     * 按排版方向获得下一个字符位置
     */
    @Override
    public long findPrevious(long caret, boolean right, boolean head, boolean[] tail,
            boolean isLeadingEdge) {
        // Entry from a sentinel picks the end by direction: -1 in directions 1 or 3, or -2 in
        // directions 0 or 2, returns start plus 1 with tail true; the other cases return end minus
        // 1.
        DocumentModel dm = getDocument();
        if (caret < 0) {
            boolean isRight = false;
            if (caret == -1) {
                isRight = (direction == 1 || direction == 3);
            } else {
                isRight = (direction == 0 || direction == 2);
            }
            if (isRight) {
                tail[0] = true;
                return getStartPos(dm) + 1;
            } else {
                tail[0] = false;
                long newPos = getEndPos(dm) - 1;
                return newPos;
            }
        }

        // Directions 1 and 3 run backwards, so the step direction is flipped before findNext.
        if (direction == 1 || direction == 3) {
            right = !right;
        }
        return findNext(caret, right, head, tail, isLeadingEdge);
    }

    /**
     * 返回光标的边界
     */
    @Override
    public Bounds getCaretBounds(long caret, boolean tail, Bounds bounds) {
        // Both stay 0, so only padding shifts the caret.
        float offset = 0;
        float Y = 0;
        DocumentModel dm = getDocument();
        Bounds bds = getBounds(bounds);
        // A caret at or before the start sits on the leading edge, any later caret on the trailing
        // edge. The box has zero width in horizontal directions, zero height in vertical ones, and
        // its thickness is getAscentValue.
        if (caret <= getStartPos(dm)) {
            if (direction == 0) {
                bds.setBounds(bds.x - offset - padLeft, bds.y, 0.0F, getAscentValue(dm));
            } else if (direction == 1) {
                bds.setBounds(bds.x + bds.width + Y, bds.y, 0.0F, getAscentValue(dm));
            } else if (direction == 2) {
                bds.setBounds(bds.x, bds.y - offset, getAscentValue(dm), 0.0F);
            } else {
                bds.setBounds(bds.x, bds.y + bds.height + Y, getAscentValue(dm), 0.0F);
            }
        } else {
            if (direction == 0) {
                bds.setBounds(bds.x + bds.width + Y + padRight, bds.y, 0.0F, getAscentValue(dm));
            } else if (direction == 1) {
                bds.setBounds(bds.x - offset, bds.y, 0.0F, getAscentValue(dm));
            } else if (direction == 2) {
                bds.setBounds(bds.x, bds.y + bds.height + Y, getAscentValue(dm), 0.0F);
            } else {
                bds.setBounds(bds.x, bds.y - offset, getAscentValue(dm), 0.0F);
            }
        }
        return bds;
    }

    /**
     * 获取给定坐标对应的位置
     *
     * @param isLeadingEdge 输出是否落在后半部
     * @return 字符位置
     */
    @Override
    public long hitTest(float x, float y, boolean[] isLeadingEdge, boolean bHit) {
        // Only the run's two ends can be hit; the midpoint decides which. Example: x 100, width
        // 40, click at 125 is past 120, so the end is returned with isLeadingEdge true.
        DocumentModel dm = getDocument();

        boolean leading;
        if (direction == 0) {
            leading = (x > this.x + this.width / 2);
        } else if (direction == 1) {
            leading = (x < this.x + this.width / 2);
        } else if (direction == 2) {
            leading = (y > this.y + this.height / 2);
        } else {
            leading = (y < this.y + this.height / 2);
        }

        long offset;
        if (leading) {
            isLeadingEdge[0] = true;
            offset = getEndPos(dm);
        } else {
            isLeadingEdge[0] = false;
            offset = getStartPos(dm);
        }

        return offset;
    }

    /**
     * Measures the whole run; measureRange ignores the range and returns the run's size.
     */
    @Override
    public float measureWidth(DocumentModel doc, CharStyle g, ParaStyle p, ShapeStyle s) {
        long startOff = getStartPos(doc);
        long endOff = startOff + length;
        return measureRange(doc, g, p, s, startOff, endOff, false);
    }

    /**
     * 测量宽度，取正文和标注中较宽者
     */
    @Override
    public float measureRange(DocumentModel dm, CharStyle g, ParaStyle p, ShapeStyle s,
            long startOff, long endOff, boolean withEnd) {
        // Larger of mark and text width, never below 1. Example: text 30 and mark 42 give 42; two
        // zero widths give 1.
        float width = Math.max(markWidth >= textWidth ? markWidth : textWidth, 1);
        // withEnd adds the border inset: left for horizontal, bottom for direction 3, top
        // otherwise.
        if (withEnd) {
            if (direction == 0 || direction == 1) {
                width += (getFrameBorder() == null) ? 0 : ((PooledFrameBorder) getFrameBorder()).getLeft();
            } else if (direction == 3) {
                width += (getFrameBorder() == null) ? 0 : ((PooledFrameBorder) getFrameBorder()).getBottom();
            } else {
                width += (getFrameBorder() == null) ? 0 : ((PooledFrameBorder) getFrameBorder()).getTop();
            }
        }
        return width;
    }

    /**
     * 按给定属性在给定位置绘制文本
     *
     * @param canvas 绘图环境
     * @param x 绘制x位置
     * @param y 绘制y位置
     */
    @Override
    public void paintRange(final FontConfig canvas, float x, float y, float zoomRatio, long startOff, long endOff,
            AttributeSet2 attrs) {
        // Draws the run's whole text with optional attribute overrides, restoring the canvas font,
        // color and paint afterwards.
        DocumentModel dm = getDocument();
        long b = getStartPos(dm);
        long e = getEndPos(dm);

        Color color = null;
        AttrStyleManager av = (AttrStyleManager) dm.getEditor();
        CompositeFontMetrics bfs = textFonts;
        boolean noFill = false;
        boolean notSet = false;
        // With overrides, color comes from attribute -303 when present, the font is rederived from
        // attrs, and attribute -301 switches on the no-fill decoration path.
        if (attrs != null) {
            color = attrs.hasAttribute(-303) ? av.getFontColor(attrs) : null;
            bfs = FontCache.getCompositeFontMetrics(TextFormatUtils.deriveRunFont((CompositeFont) textFonts.getFont(), dm, attrs));
            if (attrs.hasAttribute(-301)) {
                noFill = true;
            }
        }
        // notSet records that the run color is used, which lets the mark color be chosen from the
        // element or brush below.
        if (color == null) {
            color = this.color;
            notSet = true;
        }
        // 保存原设置
        Font obf = canvas.getFont();
        Color ocolor = canvas.getColor();
        Paint colorBak = canvas.getPaint();
        Font orf = bfs.getFont();
        if (zoomRatio != 1) {
            orf = FontCache.scale((CompositeFont) orf, zoomRatio);
        }
        canvas.applyFont(orf, decoration);
        canvas.setColor(color);
        float absX = this.x + x;
        float absY = this.y + y;

        long start = getStartPos(dm);
        // adway is the text advance under the chosen font and adway0 its height; they take the
        // place of textWidth and textHeight for this draw.
        float adway = bfs.stringAdvance(dm.getString(start, getEndPos(dm) - start), decoration, false, flags);
        float adway0 = bfs.romanHeight(decoration);

        // Only the left or top border inset applies here.
        if (direction == 0 || direction == 1) {
            absX += (frameBorder == null) ? 0 : ((PooledFrameBorder) frameBorder).getLeft();
        } else {
            absY += (frameBorder == null) ? 0 : ((PooledFrameBorder) frameBorder).getTop();
        }

        Color altColor;
        // Mark color without an override: role 27 uses the default; otherwise the element color or
        // run color, replaced by brush color index 0 from the palette in edit modes 0 and 2.
        if (notSet) {
            if (getLayoutContext().getCharStyle().effects.role == 27) {
                altColor = av.getDefaultColor();
            } else {
                altColor = (textBuffer.getColor(CellLookup.getContext(dm)) == null) ? this.color
                        : textBuffer.getColor(CellLookup.getContext(dm));
                int[] brushColor = av.getBrushColors(run.getCellRef());
                if (brushColor != null) {
                    int preServe = dm.getEditMode();
                    if (preServe == 0 || preServe == 2) {
                        altColor = ((WpDocument) dm).getPalette().getColor(brushColor[0]);
                    }
                }
            }
        } else {
            altColor = color;
        }

        // Glyphs are drawn first; the returned unaligned text start is the decoration origin.
        float[] pos = drawGlyphsAt(canvas, absX, absY, b, e, zoomRatio, color, altColor, bfs, adway);
        // No-fill draws underline type 2 with a line width of 2 divided by zoom passed in place of
        // spaceBefore, then restores the type. Example: zoom 2 gives 1.
        if (noFill) {
            byte preLin = decoration.fillType;
            decoration.fillType = 2;

            float rectLW = 2 / zoomRatio;
            float mlw = spaceAfter;
            // Decoration extents take the larger of mark and text sizes in both cases.
            if (decoration.antialias && fillPaint != null) {
                decoration.paint = fillPaint;
            }
            LayoutUtils.drawDecoration(this, decoration, canvas, bfs, pos[0], pos[1], x, y,
                    Math.max(markWidth, adway), Math.max(markHeight, adway0), rectLW, mlw, direction, textMode,
                    flags, zoomRatio);

            decoration.fillType = preLin;
        } else {
            if (decoration.antialias && fillPaint != null) {
                decoration.paint = fillPaint;
            }

            LayoutUtils.drawDecoration(this, decoration, canvas, bfs, pos[0], pos[1], x, y,
                    Math.max(markWidth, adway), Math.max(markHeight, adway0), spaceBefore, spaceAfter, direction,
                    textMode, flags, zoomRatio);
        }
        // 恢复设置
        canvas.setFont(obf);
        canvas.setColor(ocolor);
        canvas.setPaint(colorBak);
    }

    /**
     * Delegates with the run's start position and its length.
     */
    @Override
    public void paintWith(final FontConfig canvas, float x, float y, float zoomRatio, AttributeSet2 attrs) {
        paintRange(canvas, x, y, zoomRatio, getStartPos(getDocument()),
                getEndPos(getDocument()) - getStartPos(getDocument()), attrs);
    }

    /**
     * 按给定字形和颜色绘制标注字符和正文字符
     *
     * @return 正文字符的起点
     */
    private float[] drawGlyphsAt(FontConfig canvas, float dwgX, float dwgY, long b, long e, float zoomRatio,
            Color color, Color altColor, CompositeFontMetrics bfs, float adWay) {
        // Always reads from the document, not from caret.
        char[] buffer = getDocument().getString(b, e - b).toChars();
        if (buffer.length == 0) {
            return new float[] {0, 0};
        }

        // dis uses the measured advance adWay; the alignment rule matches drawGlyphs.
        int align = textBuffer.getAlignment();
        float dis = Math.abs((adWay - markWidth) / 2);
        float hight = bfs.romanAscent(decoration);
        Paint colorBak = canvas.getPaint();
        boolean hasPaint = false;

        float markX;
        float markY;
        float textX;
        float textY;
        // Same non-sideways placement as drawGlyphs but with the given metrics; there is no
        // sideways case.
        if (direction == 0 || direction == 1) {
            markX = dwgX;
            markY = dwgY - textBuffer.getOffset();
            textX = dwgX;
            textY = dwgY + bfs.romanAscent(decoration);
        } else if (direction == 3) {
            markX = dwgX + markFonts.romanAscent(FillStyle.DEFAULT) - markHeight - textBuffer.getOffset();
            markY = dwgY;
            textX = dwgX + hight;
            textY = dwgY;
        } else {
            markX = dwgX + bfs.romanHeight(decoration) + markFonts.romanAscent(FillStyle.DEFAULT)
                    + textBuffer.getOffset();
            markY = dwgY;
            textX = dwgX + bfs.romanAscent(decoration);
            textY = dwgY;
        }

        // Directions 1 and 3 start from the far edge.
        if (direction == 1) {
            markX += this.width;
            textX += this.width;
        } else if (direction == 3) {
            markY += this.height;
            textY += this.height;
        }

        float[] pos = new float[] {textX, textY};

        Font numberFont = markFonts.getFont();
        if (zoomRatio != 1) {
            numberFont = FontCache.scale((CompositeFont) numberFont, zoomRatio);
        }
        Font textFont = bfs.getFont();
        if (zoomRatio != 1) {
            textFont = FontCache.scale((CompositeFont) textFont, zoomRatio);
        }
        // Local mark style built like refreshStyles, so innerStyle is left unchanged.
        FillStyle attrs = new FillStyle();
        if (decoration.caps == 2 || decoration.caps == 3) {
            attrs.caps = decoration.caps;
        }
        attrs.position = decoration.position;
        attrs.scale = decoration.scale;
        attrs.spacing = decoration.spacing;

        MultiStopGradientPaint markTexture = null;
        MultiStopGradientPaint textTexture = null;
        int mode = canvas.getMode();
        // Effects and paints are prepared as in drawGlyphs, except a solid fill sets only
        // fillPaint.
        if (textEffects != null && mode == 0) {
            float angle = 0;
            if (textEffects.fill != null && textEffects.fill.type == 2 && textEffects.fill.gradient != null) {
                angle = textEffects.fill.gradient.angle;
                textEffects.fill.gradient.angle = LayoutUtils.rotateAngle(direction, angle);
            }
            canvas.setEffects(textEffects);
            // 求填充区域
            Rectangle textRect = null;
            Rectangle markRect = null;
            if ((textEffects.fill != null && (textEffects.fill.type == 2 || textEffects.fill.type == 3))
                    || (textEffects.shading != null && textEffects.shading.gradient != null)) {
                textRect = FontCache.getRectangle(dwgX, dwgY, this.width, this.height, zoomRatio);
                if (direction == 0) {
                    markRect = FontCache.getRectangle(dwgX, dwgY - markHeight, this.width, markHeight, zoomRatio);
                }
                if (direction == 2) {
                    markRect = FontCache.getRectangle(dwgX + this.width, dwgY, markHeight, this.height, zoomRatio);
                } else if (direction == 3) {
                    markRect = FontCache.getRectangle(dwgX - markHeight, dwgY - markHeight, markHeight, this.height,
                            zoomRatio);
                } else if (direction == 1) {
                    markRect = FontCache.getRectangle(dwgX, dwgY, this.width, markHeight, zoomRatio);
                }
            }

            // 处理底纹
            if (textEffects.shading != null && textEffects.shading.gradient != null) {
                float angle2 = textEffects.shading.gradient.angle;
                textEffects.shading.gradient.angle = LayoutUtils.rotateAngle(direction, angle2);
                textTexture = CellAttributes3.buildTexture(textEffects.shading.gradient, textRect);
                markTexture = CellAttributes3.buildTexture(textEffects.shading.gradient, markRect);
                textEffects.shading.gradient.angle = angle2;
            }

            if (textEffects.fill != null && textEffects.fill.type > 0) {
                if (textEffects.fill.type == 1) {
                    if (textEffects.fill.solid.color != null) {
                        fillPaint = textEffects.fill.solid.color;
                    } else {
                        fillPaint = this.color;
                    }
                    hasPaint = true;
                } else if (textEffects.fill.type == 2) {
                    if (fillPaint == null) {
                        fillPaint = CellAttributes3.buildTexture(textEffects.fill.gradient, textRect);
                    } else if (fillPaint instanceof MultiStopGradientPaint) {
                        ((MultiStopGradientPaint) fillPaint).setBounds(textRect);
                    }
                    if (strokePaint == null) {
                        strokePaint = CellAttributes3.buildTexture(textEffects.fill.gradient, markRect);
                    } else if (strokePaint instanceof MultiStopGradientPaint) {
                        ((MultiStopGradientPaint) strokePaint).setBounds(markRect);
                    }
                    if (textEffects.fill.gradient != null) {
                        textEffects.fill.gradient.angle = angle;
                    }
                    hasPaint = true;
                } else if (textEffects.fill.type == 3) {
                    fillPaint = CellAttributes3.buildPaint(textEffects.fill.texture, textRect);
                    strokePaint = CellAttributes3.buildPaint(textEffects.fill.texture, markRect);
                    hasPaint = true;
                } else if (textEffects.fill.type == 4) {
                    strokePaint = CellAttributes3.buildTexturePaint(textEffects.fill.pattern);
                    fillPaint = strokePaint;
                    hasPaint = true;
                }
            }
        }

        // The narrower row is placed against the wider one, as in drawGlyphs.
        if (adWay < markWidth) {
            canvas.applyFont(numberFont, attrs);
            // strokePaint is used for marks only when the element has no color of its own and the
            // fill type is 2 or more; otherwise altColor.
            if (hasPaint && textBuffer.getColor(CellLookup.getContext(getDocument())) == null
                    && strokePaint != null) {
                if (textEffects != null && textEffects.fill != null && textEffects.fill.type >= 2) {
                    canvas.setPaint(strokePaint);
                }
            } else {
                canvas.setColor(altColor);
            }
            // 绘制标注字符
            char[] text = textBuffer.getChars();
            if (text != null) {
                LayoutUtils.drawChars(text, text.length, markX, markY, canvas, markFonts, null, 0, 0, direction,
                        textMode, false, 0, flags, zoomRatio);
            }
            canvas.applyFont(textFont, decoration);
            if (textTexture != null) {
                canvas.setShadowPaint(textTexture);
            }
            if (!hasPaint) {
                canvas.setColor(color);
            } else if (textEffects != null && textEffects.fill != null) {
                canvas.setPaint(fillPaint);
            }
            // Example for direction 2 and align 1: the text starts at the mark's Y.
            if (align == 0) {
                if (direction == 0) {
                    textX = markX + dis;
                } else if (direction == 1) {
                    textX = markX - dis;
                } else if (direction == 3) {
                    textY = markY - dis;
                } else {
                    textY = markY + dis;
                }
            } else if (align == 1) {
                if (direction == 0 || direction == 1) {
                    textX = markX;
                } else {
                    textY = markY;
                }
            } else {
                if (direction == 0) {
                    textX = markX + 2 * dis;
                } else if (direction == 1) {
                    textX = markX - 2 * dis;
                } else if (direction == 3) {
                    textY = markY - 2 * dis;
                } else {
                    textY = markY + 2 * dis;
                }
            }
            // 绘制正文字符
            LayoutUtils.drawChars(buffer, buffer.length, textX, textY, canvas, bfs, null, 0, 0, direction,
                    textMode, false, 0, flags, zoomRatio);
        } else {
            canvas.applyFont(numberFont, attrs);
            if (markTexture != null) {
                canvas.setShadowPaint(markTexture);
            }

            if (hasPaint && textBuffer.getColor(CellLookup.getContext(getDocument())) == null
                    && strokePaint != null) {
                if (textEffects != null && textEffects.fill != null && textEffects.fill.type >= 2) {
                    canvas.setPaint(strokePaint);
                }
            } else {
                canvas.setColor(altColor);
            }
            // 对齐计算
            if (align == 0) {
                // Example for direction 1 and align 0: textX 80 with dis 5 puts the mark at 75.
                if (direction == 0) {
                    markX = textX + dis;
                } else if (direction == 1) {
                    markX = textX - dis;
                } else if (direction == 3) {
                    markY = textY - dis;
                } else {
                    markY = textY + dis;
                }
            } else if (align == 1) {
                if (direction == 0 || direction == 1) {
                    markX = textX;
                } else {
                    markY = textY;
                }
            } else {
                if (direction == 0) {
                    markX = textX + 2 * dis;
                } else if (direction == 1) {
                    markX = textX - 2 * dis;
                } else if (direction == 3) {
                    markY = textY - 2 * dis;
                } else {
                    markY = textY + 2 * dis;
                }
            }
            // Here the text coordinates are cast to int before drawing, dropping fractions.
            char[] text = textBuffer.getChars();
            // 绘制标注字符
            if (text != null) {
                LayoutUtils.drawChars(text, text.length, markX, markY, canvas, markFonts, null, 0, 0, direction,
                        textMode, false, 0, flags, zoomRatio);
            }

            canvas.applyFont(textFont, decoration);
            if (textTexture != null) {
                canvas.setShadowPaint(textTexture);
            }

            if (!hasPaint) {
                canvas.setColor(color);
            } else if (textEffects != null && textEffects.fill != null) {
                canvas.setPaint(fillPaint);
            }
            // 绘制正文字符
            LayoutUtils.drawChars(buffer, buffer.length, (int) textX, (int) textY, canvas, bfs, null, 0, 0,
                    direction, textMode, false, 0, flags, zoomRatio);
        }
        // Effects, shadow paint and paint are reset before returning the unaligned start.
        if (textEffects != null) {
            canvas.setEffects(TextEffects.NONE);
        }

        if (textTexture != null || markTexture != null) {
            canvas.setShadowPaint(null);
        }

        canvas.setPaint(colorBak);
        return pos;
    }

    /**
     * Always 0: the run has no tail to measure.
     */
    public float measureTail(DocumentModel doc, long adStart2, long adStart3, ShapeStyle shapeAttributes) {
        return 0;
    }

    /**
     * 测量并排入可用空间
     *
     * @param neededSpace 可用宽度
     * @param cost 排版标记
     * @return 排版结果标记
     */
    @Override
    public int breakAt(DocumentModel doc, CharStyle g, ParaStyle p, ShapeStyle s, float neededSpace, int cost,
            TextRun nextMeta) {
        // When an indent applies at the run start, it is taken off the available space first.
        long beginPos = getStartPos(doc);
        if (FontFeatureUtil.needsIndent(beginPos, g, p, s)) {
            neededSpace -= FontFeatureUtil.getIndent(this, (LineElement) getParent(), (byte) 15, p, s,
                    TextEditUtil.toOffset(beginPos));
        }
        // Result 0 means the run fits; 2 means it was truncated.
        int i = 0;
        // Text is read from the document, not from caret.
        String txt = doc.getString(beginPos, length);

        if (txt != null) {
            textWidth = LayoutUtils.measureText(this, txt.toCharArray(), 0, txt.length(), textFonts, decoration,
                    doc, g, p, s, 0, (LineElement) getParent(), startOffset, false, textMode, direction, -1,
                    Float.MAX_VALUE, flags, (byte) 0, true, state, true);
        } else {
            textWidth = 0;
        }
        textHeight = measureTextHeight();
        // Mark width is measured again from the element's characters as a string.
        markWidth = SelectionUtil.measureText(String.valueOf(textBuffer.getChars()), markFonts, innerStyle,
                false, flags);

        // Width is the larger of text and mark, at least 1.
        float width = measureWidth(doc, g, p, s);
        // Overflow must exceed 0.001 to count, cost bit 4 suppresses truncation, and so does a
        // positive mode. Example: need 50 against 49.9995 fits.
        if (width - neededSpace > 0.001f && !FlagUtil.isSet(cost, 4) && mode <= 0) {
            // 放不下时截断
            length = 0;
            i = 2;
        }
        // Size goes into width for directions 0 and 1, height otherwise, even when length was set
        // to 0.
        if (direction == 1 || direction == 0) {
            this.width = width;
        } else {
            this.height = width;
        }

        return i;
    }

    /**
     * 重新测量正文和标注字符
     */
    public void remeasure(DocumentModel doc, CharStyle g, ParaStyle p, ShapeStyle s) {
        // Same measurements as breakAt without fitting, truncating or resizing.
        String txt = doc.getString(getStartPos(doc), length);

        if (txt != null) {
            textWidth = LayoutUtils.measureText(this, txt.toCharArray(), 0, txt.length(), textFonts, decoration,
                    doc, g, p, s, 0, (LineElement) getParent(), startOffset, false, textMode, direction, -1,
                    Float.MAX_VALUE, flags, (byte) 0, true, state, true);
        } else {
            textWidth = 0;
        }
        textHeight = measureTextHeight();
        markWidth = SelectionUtil.measureText(String.valueOf(textBuffer.getChars()), markFonts, innerStyle,
                false, flags);
    }

    /**
     * Returns the full roman height, not just the ascent.
     */
    @Override
    public float getAscentValue(DocumentModel doc) {
        return textFonts.romanHeight(decoration);
    }

    /**
     * Height plus leading, where leading depends on wide characters.
     */
    @Override
    public float getDescentValue(DocumentModel doc) {
        return getAscentValue(doc) + getLeading();
    }

    @Override
    public short getIntersectType() {
        return 0;
    }

    @Override
    public LayoutNode split(DocumentModel doc, long startOff, long endOff) {
        return null;
    }

    @Override
    public long hitTest(DocumentModel doc, float point, float undefined) {
        return -1;
    }

    @Override
    public float getBaselineRatio(int side) {
        // Side 1 gives ascent over height, e.g. 12 over 16 is 0.75; other sides give 0.
        if (side == 1) {
            float defaultLineHeight = textFonts.romanHeight(decoration);
            return textFonts.romanAscent(decoration) / defaultLineHeight;
        }
        return 0;
    }

    /**
     * Synchronized with paint; super.clear runs first and recycle last, after every field has been
     * reset.
     */
    @Override
    public synchronized void clear() {
        super.clear();

        textFonts = null;
        markFonts = null;
        textBuffer = null;
        color = null;

        startOffset = 0;
        length = 0;
        caret = -1;
        mode = 0;
        if (textEffects != null) {
            textEffects.dispose();
            textEffects = null;
        }

        fillPaint = null;
        strokePaint = null;

        minWidth = 0;
        baseline = 0;
        // Spacing and trailing reset to -1 rather than 0.
        letterSpacing = -1;
        trailing = -1;
        focusWidth = 0;
        state = 0;
        pad = 0;
        count = 0;

        recycle();
    }

    @Override
    public byte getTextMode() {
        return textMode;
    }

    @Override
    public void setTextMode(byte textMode) {
        this.textMode = textMode;
    }

    @Override
    public void setSpaceHint(boolean spaceHint) {
        // do nothing
    }

    @Override
    public boolean hasSpaceHint() {
        return false;
    }

    @Override
    public void setRightEdge(int rightEdge) {
        // do nothing
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    public void setRun(TextRun ts) {
        this.run = ts;
    }

    /**
     * Copies offsets, fonts, mark element, color and spacing values; the fonts and mark element
     * are shared references, and decoration, effects and sizes are not copied.
     */
    @Override
    public Object copy() {
        TextRun2 elem = new TextRun2(run);
        elem.startOffset = startOffset;
        elem.length = length;
        elem.textFonts = textFonts;
        elem.markFonts = markFonts;
        elem.textBuffer = textBuffer;
        elem.color = color;
        elem.letterSpacing = letterSpacing;
        elem.trailing = trailing;
        elem.focusWidth = focusWidth;
        elem.state = state;
        elem.pad = pad;
        elem.count = count;
        return elem;
    }

    @Override
    public void recycle() {
        // Gives the object back only once until setInUse clears the flag.
        if (!pooled) {
            DrawObjectFactory.indexCache.giveBack(this);
            pooled = true;
        }
    }

    @Override
    public void setInUse(boolean recyclable) {
        this.pooled = recyclable;
    }

    @Override
    public Segment getSegment() {
        return owner;
    }

    @Override
    public void setSegment(Segment owner) {
        this.owner = owner;
    }

    @Override
    public int getSlot() {
        return index;
    }

    @Override
    public void setSlot(int index) {
        this.index = index;
    }

    @Override
    public float getWidthScale() {
        return decoration.widthScale;
    }

    /**
     * Advance of U+0640 under the body decoration.
     */
    @Override
    public float getKashidaWidth() {
        return textFonts.cjkAdvance('\u0640', decoration, false, flags);
    }

    /**
     * When the space left exceeds one kashida, the run grows by it along jst (0 width, other
     * height) and the added amount is returned. Example: 10 left and kashida 4 adds 4; 4 left adds
     * nothing.
     */
    @Override
    public float getAdjustedWidth(byte jst, float wAvailable) {
        float extentX = textFonts.cjkAdvance('\u0640', decoration, false, flags);
        if (wAvailable - extentX > 0) {
            if (jst == 0) {
                this.width += extentX;
            } else {
                this.height += extentX;
            }
            return extentX;
        }
        return 0f;
    }

    @Override
    public FillStyle getFill() {
        return decoration;
    }

    @Override
    public TextEffects getEffects() {
        return textEffects;
    }

    @Override
    public int getRenderFlags() {
        return flags;
    }

    @Override
    public void setRenderFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public byte getAdjustType() {
        return 0;
    }

    @Override
    public void setAdjustType(byte value) {
    }

    @Override
    public void setLetterSpacing(float spacing) {
        this.letterSpacing = spacing;
    }

    @Override
    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setTrailing(float spacing) {
        this.trailing = spacing;
    }

    public float getTrailing() {
        return trailing;
    }

    public float getPad() {
        return pad;
    }

    public void setPad(float pad) {
        this.pad = pad;
    }

    @Override
    public int getGroupId() {
        return 0;
    }

    @Override
    public float getSpaceAfter() {
        return spaceAfter;
    }

    @Override
    public void setMinWidth(float width) {
        this.minWidth = width;
    }

    @Override
    public void setBaseline(float baseline) {
        this.baseline = baseline;
    }

    @Override
    public void setTabStop(int count) {
        this.count = count;
    }

    @Override
    public int getTabStop() {
        return count;
    }

    @Override
    public void setExtraBefore(float space) {
        // do nothing
    }

    @Override
    public void setExtraAfter(float space) {
        // do nothing
    }

    @Override
    public float getExtraBefore() {
        return 0;
    }

    @Override
    public float getExtraAfter() {
        return 0;
    }

    @Override
    public void invalidate() {
        // do nothing
    }

    public FillStyle getMarkStyle() {
        return innerStyle;
    }

    @Override
    public CompositeFontMetrics getFontMetrics() {
        return textFonts;
    }

    @Override
    public void setSpaceBefore(float space) {
        spaceBefore = space;
    }

    @Override
    public void setSpaceAfter(float space) {
        spaceAfter = space;
    }

    /**
     * Fills pos with the character offset, the hv[1] value and the scale, all scaled by the extent
     * across the layout.
     */
    @Override
    public void fillPositions(float[] pos, DocumentModel doc, CharStyle g, ParaStyle p, ShapeStyle s,
            app.text.line.LineContext blank, boolean forced, boolean downward, byte gphHAlign, boolean space, float[] hv,
            byte relation) {
        CompositeFontMetrics getFont = getFontMetrics();
        // forced picks width as the available length and extent side 1 as scale; otherwise height
        // and side 0.
        float rectLen = forced ? getWidth() : getHeight();
        TextFontMetrics atri = getFont.horizontal;
        // Metrics follow state bits 0 to 4, defaulting to horizontal.
        if (FontLayoutUtil.testBit(state, (byte) 0)) {
            atri = getFont.upright;
        } else if (FontLayoutUtil.testBit(state, (byte) 1)) {
            atri = getFont.horizontal;
        } else if (FontLayoutUtil.testBit(state, (byte) 2)) {
            atri = getFont.vertical;
        } else if (FontLayoutUtil.testBit(state, (byte) 3)) {
            atri = getFont.rotated;
        } else if (FontLayoutUtil.testBit(state, (byte) 4)) {
            atri = getFont.stacked;
        }

        float ex = LayoutUtils.locateChar(atri, hv, this, g, downward, gphHAlign, rectLen, space);
        float scale = forced ? getExtent((byte) 1) : getExtent((byte) 0);
        pos[0] = ex * scale;
        pos[1] = hv[1] * scale;
        pos[2] = scale;
    }

    /**
     * Wide leading applies as soon as any wide character is in the run.
     */
    @Override
    public float getLeading() {
        if (hasWideChar()) {
            return textFonts.getWideLeading(decoration);
        } else {
            return textFonts.romanLeading(decoration);
        }
    }

    /**
     * Characters are read as in drawGlyphs; ideographic space U+3000 is skipped, and an empty run
     * returns false.
     */
    public boolean hasWideChar() {
        DocumentModel dm = getDocument();
        long posB = getStartPos(dm);
        long posE = getEndPos(dm);
        char[] buffer;
        if (caret != -1 && caret + length <= run.getLength(dm)) {
            buffer = new char[(int) (posE - posB)];
            System.arraycopy(((EditableText) run).getChars(), caret, buffer, 0, buffer.length);
        } else {
            buffer = dm.getString(posB, posE - posB).toChars();
        }

        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == '\u3000') {
                continue;
            }
            if (FontUtils.isWideChar(buffer[i], dm.getEditor().getCharset(run))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isWrapped() {
        return wrapped;
    }

    @Override
    public void setBidiLevel(byte bidiLevel) {
        this.bidiLevel = bidiLevel;
    }

    @Override
    public byte getBidiLevel() {
        return bidiLevel;
    }

    /**
     * Sideways runs use the base extent. Otherwise, side 0 adds the mark height and element offset
     * only for directions 2 and 3.
     */
    @Override
    public float getExtent(byte side) {
        if (FontLayoutUtil.isSideways(state)) {
            return super.getExtent(side);
        }
        // Outside sideways mode, the extent across the line includes the mark height plus the
        // element offset. For example, height 16, mark 8 and offset 2 give 26 plus padding.
        float extra = markHeight + textBuffer.getOffset();
        if (side == 1) {
            return this.height + padTop + padBottom + ((direction == 0 || direction == 1) ? extra : 0);
        }
        return this.width + padLeft + padRight + ((direction == 2 || direction == 3) ? extra : 0);
    }

    /**
     * Origin is the position minus the top or left padding.
     */
    @Override
    public float getOrigin(byte side) {
        if (side == 1) {
            return this.y - padTop;
        }
        return this.x - padLeft;
    }

    /**
     * Second pair is width and height; zero or negative sizes never intersect.
     */
    @Override
    public boolean intersects(float minX0, float minY0, float maxX0, float maxY0) {
        if (maxX0 <= 0 || maxY0 <= 0) {
            return false;
        }

        float minX1 = minX0;
        float minY1 = minY0;
        float maxX1 = maxX0 + minX1;
        float maxY1 = maxY0 + minY1;

        // The run box grows by the mark height and element offset on both cross-line sides, but
        // only the along-line axis is compared. Example: run x 100 to 140 and query x 130 width 20
        // intersect because 130 is below 140 and 100 below 150.
        float extra = markHeight + textBuffer.getOffset();
        float minX2 = this.x - padLeft;
        float minY2 = this.y - padTop;
        float maxX2 = this.width + this.x + padRight;
        float maxY2 = this.height + this.y + padBottom;
        if (direction == 0 || direction == 1) {
            minY2 -= extra;
            maxY2 += extra;
        } else {
            minX2 -= extra;
            maxX2 += extra;
        }

        if ((direction == 0 || direction == 1) && (minX2 < maxX1) && (minX1 < maxX2)) {
            return true;
        }
        if ((direction == 2 || direction == 3) && (minY2 < maxY1) && (minY1 < maxY2)) {
            return true;
        }

        return false;
    }

    @Override
    public void setFitWidth(float ffWidth) {
        // do nothing
    }

    @Override
    public float getFitWidth() {
        return 0;
    }

    /**
     * flatouter adds how far marks reach outside the run; a border's bottom or right inset is
     * added either way.
     */
    @Override
    public float getOuterOffset(boolean flatouter) {
        float offset = 0;
        if (flatouter) {
            // Sideways horizontal gives y minus pad when pad is smaller; vertical script mode 3
            // gives x minus pad; otherwise it is how far pad plus markHeight passes the right
            // edge. Example: pad 5, markHeight 10, x 0, width 12 gives 3.
            if (FontLayoutUtil.isSideways(state)) {
                if (direction == 0 || direction == 1) {
                    offset = (pad < this.y) ? this.y - pad : 0;
                } else {
                    if (FontUtils.getScriptMode(textMode) == 3) {
                        offset = (pad < this.x) ? this.x - pad : 0;
                    } else {
                        offset = (pad + trailing + (markHeight - trailing) > this.x + this.width)
                                ? pad + trailing + (markHeight - trailing) - (this.x + this.width)
                                : 0;
                    }
                }
            } else {
                // Non-sideways marks add their height plus the element offset.
                offset += markHeight + textBuffer.getOffset();
            }
        }

        if (frameBorder != null) {
            if (direction == 0 || direction == 1) {
                offset += ((PooledFrameBorder) frameBorder).getBottom();
            } else {
                offset += ((PooledFrameBorder) frameBorder).getRight();
            }
        }
        return offset;
    }

    @Override
    public int getStartOffset() {
        return startOffset;
    }

    public TextElement getTextBuffer() {
        return textBuffer;
    }

    /**
     * Lets a caller set sizes without measuring; measureRange and drawGlyphs then use textWidth.
     */
    public void setTextSize(float textWidth, float textHeight) {
        this.textWidth = textWidth;
        this.textHeight = textHeight;
    }

    /**
     * The long position is narrowed to int.
     */
    @Override
    public void setPosition(long caretPos) {
        this.caret = (int) caretPos;
    }

    @Override
    public int getCaret() {
        return caret;
    }

    /**
     * Always true: every run of this kind carries marks.
     */
    @Override
    public boolean isMarked() {
        return true;
    }

    @Override
    public byte getMarkKind() {
        return 0;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color foreground) {
        color = foreground;
    }

    @Override
    public byte getFitType() {
        return 0;
    }

    @Override
    public void setFitType(byte pointSize) {
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void setEditable(boolean hyphenated) {
    }

    public float getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(float rightEdge) {
        this.focusWidth = rightEdge;
    }

    @Override
    public byte getMode() {
        return mode;
    }

    /**
     * A positive mode turns off truncation in breakAt.
     */
    @Override
    public void setMode(byte mode) {
        this.mode = mode;
    }
}
