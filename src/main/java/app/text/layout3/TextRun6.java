package app.text.layout3;

import app.data.cell.CellInsets;
import app.data.hyph.combine.CombineTable;
import app.pool.Segment;
import app.draw.glyph.GlyphRenderer;
import app.global.value.LayoutDefaults;
import app.graphic.fill.FillFormat;
import app.math.layout.MathFonts;
import app.model.content.CharRange;
import app.attrs.TextLeaf;
import app.model.editor.DocTypes;
import app.model.editor.EditorView;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.model.style.LayoutFlags;
import app.text.layout3.LineLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.TextEffects;
import app.attrs.AttributeSet2;
import app.doc.util.TextEditor;
import app.doc.model.TextRun;
import app.render.layout.node.CaretBounds;
import app.geom.render.LayoutNode;
import app.render.layout.node.NodeContainer;
import app.geom.render.LayoutParams;
import app.render.layout.node.TextNode;
import app.scale.text.FontScaler;
import app.text.control.TextBoxEditor;
import app.text.effect.wordart.WordArtStyle;
import app.text.effect.wordart.WordArtUtil;
import app.text.engine.AttributeStore;
import app.text.engine.DocumentAttrs;
import app.text.engine.PositionCodec;
import app.view.CellFormats;
import app.view.CellView;
import app.wrap.state.BreakState;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontFactory;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.GridRules;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.dialog.texture.GradientTexturePaint;
import emo.doors.AttributeLib;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;

public class TextRun6 extends TextRun7 {
    protected int oddOffset;
    protected int count;
    protected CompositeFontMetrics metric;
    protected FillStyle fillStyle;
    protected Color color;
    protected byte leaderFlags;
    private float trailingWidth;
    private Segment segment;
    private int cateid;
    private boolean isArray = true;
    private byte strBase;
    private byte dir;
    public float offsetRun;
    public float offsetColumn;
    public byte dWidth;
    public int flag;
    public int textIndex = -1;
    private int charFlags;
    /** Layout bits of the run (combined, rotated, bits 15, 16, 23, 26); cleared on reuse, copied with the run. */
    private int runFlags;
    private boolean isFromOMLPool;
    private byte fieldLevel;
    private TextEffects textEffects;
    private GradientTexturePaint gradientPaint;
    private int combinedIndex;
    private float leftHang;
    private float rightHang;
    private boolean plainMathRun = false;
    private byte fontStyle;
    boolean hasFormatOverride;

    protected TextRun6(TextRun element) {
        super(element);
    }

    @Override
    public int getNodeType() {
        return 69;
    }

    @Override
    public void layoutText(TextEditor editor, TextRun run, CharStyle style, ShapeStyle shapeStyle, ParaStyle paraStyle, int flags) {
        AttributeSet2 attrs = element.getCellRef();
        AttributeSet2 runAttrs = run == null ? null : run.getCellRef();
        AttributeStore store = (AttributeStore) editor.getAttributeStore();
        boolean useStyleFill = true;
        int docType = editor.getEditorType();
        boolean cellText = DocTypes.isCellText(docType);
        CompositeFont font = null;
        boolean blackText = false;
        WordArtStyle wordArt = null;
        EditorView view = (EditorView) getComponent();
        TextBoxEditor textBox = view instanceof TextBoxEditor ? (TextBoxEditor) view : null;
        byte kind = RunKindResolver.getInstance().resolveKind(style, this);
        if (store.getFormatOverride(attrs) != null) {
            hasFormatOverride = true;
        }
        if (textBox != null && textBox.getEditMode() == 1) {
            wordArt = textBox.getWordArtStyle();
            if (!WordArtUtil.appliesTo(textBox, wordArt.getScope(), getStartPosition(editor), getEndPosition(editor))) {
                wordArt = null;
            }
            if (style.effects.markupMode && kind == 12) {
                wordArt = null;
            }
        }
        boolean listStyle = !cellText && style != null && style.effects.viewKind == 23;
        float styleSize = -1.0F;
        if (listStyle || style.effects.markupMode && (kind == 1 || kind == 2)) {
            AttributeSet2 styleAttrs = new AttributeSet2(store.getStyleAttributes(store.getStyleById(153)));
            styleSize = store.getFontSize(styleAttrs, styleAttrs);
        }
        if (!style.effects.fullRendering) {
            if (style.effects.viewKind != 14 && style.effects.viewKind != 27) {
                if (style.effects.viewKind != 21 && (getDocument().getDocType() != 11 || style.effects.viewKind != 18)) {
                    metric = FontFactory.getMetrics(font);
                    color = Color.black;
                } else {
                    if (editor.getEditorType() == 11) {
                        font = FontFactory.createSymbolFont(store, attrs, runAttrs, UIConstants.DPIAdjust(10));
                    } else {
                        font = FontFactory.createSymbolFont(store, attrs, runAttrs, 32.0F);
                    }
                    if (editor.getEditorType() == 11) {
                        int styleBits = 0;
                        if (store.isItalic(attrs, runAttrs)) {
                            styleBits = 2;
                        }
                        if (store.isBold(attrs, runAttrs)) {
                            styleBits++;
                        }
                        font = FontFactory.deriveStyle(font, styleBits);
                    } else {
                        int styleBits = 0;
                        if (store.isItalic(attrs, runAttrs)) {
                            styleBits = 2;
                        }
                        if (store.getWeightMode(runAttrs) == 0) {
                            font = FontFactory.deriveStyle(font, 1 + styleBits);
                        } else if (styleBits > 0) {
                            font = FontFactory.deriveStyle(font, styleBits);
                        }
                    }
                    metric = FontFactory.getMetrics(font);
                    color = Color.black;
                    blackText = true;
                }
            } else {
                int styleId = style.effects.viewKind == 27 ? 89 : 0;
                font = FontFactory.createFieldFont(store, attrs, runAttrs, style, styleId);
                metric = FontFactory.getMetrics(font);
                if (style.effects.viewKind == 27) {
                    color = Color.black;
                } else {
                    color = store.getFieldColor();
                }
                AttributeSet2 styleAttrs = new AttributeSet2(store.getStyleAttributes(store.getStyleById(styleId)));
                fillStyle = store.getFillStyleFromMap(styleAttrs, styleAttrs, element.getFlags());
                this.textEffects = store.getEffectsFromMap(styleAttrs, styleAttrs, element.getFlags());
                if (wordArt != null) {
                    FillFormat fill = wordArt.getFillFormat();
                    if (fill != null) {
                        this.textEffects = WordArtUtil.applyFill(this.textEffects, fill);
                    } else if (this.textEffects != null && wordArt.getFillType() == -1 && (wordArt.getTextColor() != null || wordArt.hasTextColor())) {
                        this.textEffects.fill = null;
                    }
                }
                if (store.isBidi(attrs, runAttrs)) {
                    dir |= 1;
                } else {
                    dir &= 0xfe;
                }
                fillStyle.shadowed = store.isHidden(attrs, runAttrs, style, true);
                fillStyle.highlight = store.getHighlight(attrs);
                fillStyle.caps = store.getCaps(attrs) != 0;
                useStyleFill = false;
            }
        } else {
            if (style.effects.markupMode) {
                if (kind != 1 && kind != 2) {
                    font = FontFactory.createStyleFont(store, 153, null);
                } else {
                    font = FontFactory.createMarkupFont(attrs, runAttrs, store, !listStyle && shapeStyle.applyScale, true, styleSize);
                }
            } else {
                font = FontFactory.createRunFont(attrs, runAttrs, store, !listStyle && shapeStyle.applyScale, styleSize);
                if (wordArt != null) {
                    boolean halfSize = shapeStyle.halfSize;
                    String fontName = wordArt.getFontName();
                    int fontIndex = MathFonts.indexOf(element, fontName);
                    if (fontName != null && fontIndex >= 0) {
                        font = (CompositeFont) font.withName(fontName);
                    }
                    float size = wordArt.getFontSize();
                    if (size > 0.0F) {
                        if (halfSize) {
                            size /= 2.0F;
                        }
                        font = (CompositeFont) font.deriveFont(size * DlgUtility.POINT_TO_PIXEL);
                    }
                }
            }
            if (style.effects.limitFontSize && font.getSize2D() > style.effects.maxFontSize) {
                font = FontFactory.clampSize(font, (int) style.effects.maxFontSize);
            }
            if (cellText && TextRunPainter.needsCellFont(this)) {
                font = TextRunPainter.getCellFont(font, this, editor);
            }
            if (listStyle) {
                AttributeSet2 styleAttrs = new AttributeSet2(store.getStyleAttributes(store.getStyleById(153)));
                font = FontCache.scale(font, store.getFontSize(styleAttrs, styleAttrs) * DlgUtility.POINT_TO_PIXEL / font.getSize());
            }
            metric = FontFactory.getMetrics(font);
            if (cellText) {
                if (editor.getEditorType() != 8 && editor.getEditorType() != 11) {
                    color = CellView.getTextColor(this, (ParagraphNode) findParagraph(), editor);
                } else {
                    color = Color.black;
                    blackText = true;
                }
            } else {
                if (style.effects.markupMode) {
                    byte markupKind = RunKindResolver.getInstance().resolveKind(style, this);
                    if (markupKind != 1 && markupKind != 2) {
                        color = UIConstants.WINDOW_FONTCOLOR;
                    } else {
                        color = store.getMarkupColor(attrs, runAttrs, false, shapeStyle.backgroundColor, paraStyle.background, true);
                    }
                } else {
                    color = store.getTextColor(attrs, runAttrs, false, shapeStyle.backgroundColor, paraStyle.background);
                }
                if (wordArt != null) {
                    Color textColor = wordArt.getTextColor();
                    if (textColor != null || wordArt.hasTextColor()) {
                        color = textColor;
                    }
                }
            }
        }
        if (cellText) {
            flag = 1;
            int cellFlags = store.getCellFlags(attrs);
            if (cellFlags > 0) {
                flag |= cellFlags << 13;
            }
        } else {
            flag |= 0x80000;
        }
        flag |= font.flags;
        if (style.effects.fullRendering && editor.getAttributeStore().getScaleMode(getElement()) > 0) {
            font = FontCache.scale(font,
                    FontScaler.getScaledSize(editor, this, style, getParent().getStartPosition(editor)) * DlgUtility.POINT_TO_PIXEL / font.getSize());
            metric = FontFactory.getMetrics(font);
        }
        if (style.lineHeightMode == 1) {
            dir |= 0x20;
            if (style.lineHeightMode == 1 && (FontFileParseKit.isAddSpecialHeightFont(font.eastAsianFont.family)
                    || FontFileParseKit.isAddSpecialHeightFont(font.latinFont.family))) {
                dir |= 0x10;
            }
            flag |= 0x6000;
        } else {
            dir &= 0xcf;
        }
        if (docType == 15 || docType == 16 || docType == 17) {
            flag |= 0x200;
        }
        if (useStyleFill) {
            fillStyle = store.getFillStyle(style.effects, attrs, runAttrs, element.getFlags());
            if (!blackText) {
                this.textEffects = store.getTextEffects(style.effects, attrs, runAttrs, element.getFlags());
                if (wordArt != null) {
                    FillFormat fill = wordArt.getFillFormat();
                    if (fill != null) {
                        this.textEffects = WordArtUtil.applyFill(this.textEffects, fill);
                    } else if (this.textEffects != null && wordArt.getFillType() == -1 && (wordArt.getTextColor() != null || wordArt.hasTextColor())) {
                        this.textEffects.fill = null;
                    }
                }
            }
            if (wordArt != null) {
                int effectType = wordArt.getEffectType();
                boolean effectOn = wordArt.isEffectOn();
                if (effectType == 14) {
                    fillStyle.kind = !effectOn ? (byte) 0 : (byte) 1;
                } else if (effectType == 4) {
                    fillStyle.kind = !effectOn ? (byte) 0 : (byte) 2;
                } else if (effectType == 13) {
                    fillStyle.overline = !effectOn ? 0 : 1;
                }
            }
            if (style.effects.markupMode) {
                byte markupKind = RunKindResolver.getInstance().resolveKind(style, this);
                if (markupKind != 1 && markupKind != 2 && store.getStyleValue(store.getStyleRef(153), -298) == 1) {
                    fillStyle.kind = 1;
                }
            }
            if (store.isBidi(attrs, runAttrs)) {
                dir |= 1;
            } else {
                dir &= 0xfe;
            }
            if (cellText) {
                if (fillStyle == FillStyle.DEFAULT) {
                    fillStyle = new FillStyle();
                }
                if (editor.getEditorType() != 8 && editor.getEditorType() != 11) {
                    fillStyle.fillColor = CellFormats.getUnderlineColor(this, (ParagraphNode) findParagraph(), editor);
                } else {
                    fillStyle.fillColor = Color.BLACK;
                }
                fillStyle.fillType = CellFormats.getUnderlineType(fillStyle.fillType, element, run, editor);
                if (CellFormats.getActiveIndex(this) > -1) {
                    flag = FontUtils.setBit(flag, 24);
                }
            }
            if (store.getUnderlineScope(attrs) == 0) {
                if (cellText) {
                    Component component = getComponent();
                    if (component != null && component.isFocusOwner()) {
                        fillStyle.fillType |= 0x20;
                    }
                } else {
                    fillStyle.fillType |= 0x20;
                }
            }
            if (wordArt != null) {
                int underline = wordArt.getUnderline();
                if (underline > 0) {
                    fillStyle.fillType = (byte) underline;
                }
                Color underlineColor = wordArt.getUnderlineColor();
                if (underlineColor != null || wordArt.hasUnderlineColor()) {
                    fillStyle.fillColor = underlineColor;
                    fillStyle.antialias = false;
                    if (fillStyle.fillType == 0) {
                        fillStyle.fillType = 2;
                    }
                }
            }
        }
        fontStyle = (byte) font.getStyle();
        if (store.getMathLevel(getElement()) > 0) {
            fillStyle.overline = 0;
            fillStyle.charSpacing = 0.0F;
            float size = font.getSize();
            float mathSize = MathFonts.scaleSize(editor, size, getParent().getStartPosition(editor));
            if (mathSize != size) {
                font = FontCache.scale(font, mathSize / size);
            }
            if (!store.isMathPlain(getElement())) {
                fillStyle.mathFont = true;
            }
            if (fillStyle.mathFont) {
                font = FontFactory.deriveFamily(font, "Cambria Math");
                dir = 0;
                fillStyle.emboss = 0;
                if (fillStyle.mode == 1 || fillStyle.mode == 2) {
                    fillStyle.mode = 0;
                }
                int variant = store.getMathVariant(attrs);
                if (variant >= 1 && variant <= 9) {
                    if (font.getStyle() == 1) {
                        font = FontFactory.deriveStyle(font, 0);
                    } else if (font.getStyle() == 3) {
                        font = FontFactory.deriveStyle(font, 2);
                    }
                }
            }
            if (store.getMathLevel(getElement()) > 0 && plainMathRun && font instanceof CompositeFont && FontUtils.isMathLetter(getElement().getText().charAt(0))
                    && font.getStyle() != 0) {
                font = (CompositeFont) font.deriveFont(0);
            }
            metric = FontFactory.getMetrics(font);
        }
        if (style.effects.fullRendering && !style.effects.draftMode) {
            insets = TextRunPainter.createShadedInsets(editor, run, this, store.getShading(attrs, run));
            background = TextRunPainter.createBackground(editor, run, this);
            if (wordArt != null) {
                Paint paint = wordArt.getBackground();
                if (paint != null || wordArt.hasBackground()) {
                    background = paint;
                }
                Color shadingColor = wordArt.getShadingColor();
                int shadingMode = wordArt.getShadingMode();
                if (shadingColor == null && shadingMode != 1) {
                    if (shadingMode == 2) {
                        store.applyShading(new AttributeSet2(), null);
                        insets = TextRunPainter.createShadedInsets(editor, null, this, null);
                    }
                } else {
                    short[] shading = store.blendColor(0.5F, store.encodeColor(shadingColor, store.createColorSpec(0, new short[0])));
                    store.applyShading(new AttributeSet2(), shading);
                    insets = TextRunPainter.createShadedInsets(editor, null, this, shading);
                }
            }
        }
        if (fillStyle.shadowed && style.hiddenDisplay == 0) {
            fillStyle.fillType = 18;
        }
        if (store.getCapsMode(attrs) == 1) {
            dir |= 8;
        } else {
            dir &= ~8;
        }
        if (font != null) {
            LayoutNode node;
            // walk up to the enclosing paragraph node
            for (node = getParent(); node != null && node.getNodeType() != 3; node = node.getParent()) {}
            if (node != null) {
                ((ParagraphNode) node).setFontSize(font.getSize());
            }
        }
        gradientPaint = null;
        if (style.markInserted) {
            flag = FontUtils.setBit(flag, 26);
        }
        if (style.markDeleted) {
            flag = FontUtils.setBit(flag, 27);
        }
        if (style.hideHiddenText) {
            flag = FontUtils.setBit(flag, 28);
        }
        if (fieldLevel > 0 && fillStyle.spellMark && paraStyle.lineMode == 2 || style.noSpellMark) {
            fillStyle.spellMark = false;
        }
        if (LayoutFlags.isSet(flags, 29)) {
            fillStyle.charSpacing = 0.0F;
        }
        CompositeFont substitute = FontUtils.getSubstituteFont(font, editor, style);
        if (substitute != null) {
            metric = FontFactory.getFallbackMetrics(substitute);
            runFlags = FontLayoutUtil.setBit(runFlags, (byte) 23);
        }
    }

    protected void copyLayoutFrom(TextEditor editor, TextRun run, CharStyle style, TextRun6 source) {
        metric = source.metric;
        fillStyle = source.fillStyle;
        color = source.color;
        dir = source.dir;
        flag = source.flag;
        background = source.background;
        runFlags = source.runFlags;
        if (style.effects.fullRendering && !style.effects.draftMode) {
            insets = TextRunPainter.createInsets(editor, run, this);
            WordArtStyle wordArt = null;
            EditorView view = (EditorView) getComponent();
            TextBoxEditor textBox = view instanceof TextBoxEditor ? (TextBoxEditor) view : null;
            if (textBox != null && textBox.getEditMode() == 1) {
                wordArt = textBox.getWordArtStyle();
                if (!WordArtUtil.appliesTo(textBox, wordArt.getScope(), getStartPosition(editor), getEndPosition(editor))) {
                    wordArt = null;
                }
            }
            if (wordArt != null) {
                AttributeStore store = (AttributeStore) editor.getAttributeStore();
                Color shadingColor = wordArt.getShadingColor();
                int shadingMode = wordArt.getShadingMode();
                if (shadingColor == null && shadingMode != 1) {
                    if (shadingMode == 2) {
                        store.applyShading(new AttributeSet2(), null);
                        insets = TextRunPainter.createShadedInsets(editor, null, this, null);
                    }
                } else {
                    short[] shading = store.blendColor(0.5F, store.encodeColor(shadingColor, store.createColorSpec(0, new short[0])));
                    store.applyShading(new AttributeSet2(), shading);
                    insets = TextRunPainter.createShadedInsets(editor, null, this, shading);
                }
            }
        }
        textEffects = source.textEffects != null ? (TextEffects) source.textEffects.clone() : null;
    }

    private void copyFrom(TextRun6 source) {
        metric = source.metric;
        fillStyle = source.fillStyle;
        color = source.color;
        dir = source.dir;
        offsetRun = source.offsetRun;
        offsetColumn = source.offsetColumn;
        insets = source.insets;
        background = source.background;
        flag = source.flag;
        textIndex = source.textIndex;
        textEffects = source.textEffects != null ? (TextEffects) source.textEffects.clone() : null;
        runFlags = source.runFlags;
    }

    @Override
    public void setStartOffset(int oddOffset) {
        this.oddOffset = oddOffset;
    }

    @Override
    public long getStartPosition(TextEditor editor) {
        return getBasePosition(editor) + oddOffset;
    }

    @Override
    public void setEndOffset(int end) {
        count = end - oddOffset;
    }

    @Override
    public long getEndPosition(TextEditor editor) {
        return getStartPosition(editor) + count;
    }

    @Override
    public int getLength() {
        return count;
    }

    @Override
    public long getElementStart(TextEditor editor) {
        return editor.getElementStart(getStartPosition(editor));
    }

    @Override
    public long getElementEnd(TextEditor editor) {
        return editor.getElementEnd(getStartPosition(editor));
    }

    // start of the enclosing paragraph or cell element
    private long getBasePosition(TextEditor editor) {
        for (LayoutNode node = getParent(); node != null; node = node.getParent()) {
            if (node.getNodeType() == 3 || node.getNodeType() == 4) {
                return node.getElementStart(editor);
            }
        }
        return 0L;
    }

    private LayoutNode findParagraph() {
        LayoutNode node;
        for (node = getParent(); node != null && !(node instanceof ParagraphNode); node = node.getParent()) {}
        return node;
    }

    @Override
    public void paint(FontConfig g, LayoutParams context, float dx, float dy, float scale) {
        drawText(g, dx, dy, scale, color, false);
    }

    @Override
    public synchronized void drawText(FontConfig g, float dx, float dy, float scale, Color textColor, boolean selected) {
        if (fillStyle.shadowed && FontUtils.hasFlag(flag, 28)) {
            return;
        }
        if (fillStyle.shadowed && GlyphRenderer.isPrinting(g.getTarget()) && fillStyle.fillType != 18) {
            fillStyle.fillType = 18;
        }
        TextEditor doc = getDocument();
        if (doc == null) {
            return;
        }
        LineLayout line = getLine();
        float x = this.x + dx;
        float y = this.y + dy;
        long start = getStartPosition(doc);
        long end = getEndPosition(doc);
        int textDirection = doc.getTextDirection();
        char[] chars = getChars(doc, start, end);
        if (chars == null) {
            return;
        }
        GlyphRenderer.prepare(g, this, chars);
        if (DocTypes.isShapeText(doc.getEditorType())) {
            NodeContainer container = getContainer();
            if (container != null && container.getNodeType() == 18) {
                ISolidObject object = ((TextFrame) container).getSolidObject();
                int objectType = object == null ? -1 : object.getObjectType();
                if (objectType == 7 || objectType == 1) {
                    textColor = getContrastColor(doc, object);
                }
            }
        }
        Font oldFont = g.getFont();
        Color oldColor = g.getColor();
        Font drawFont = metric.getFont();
        if (scale != 1.0F) {
            drawFont = FontCache.scale((CompositeFont) drawFont, scale);
        }
        g.applyFont(drawFont, fillStyle);
        int renderMode = g.getRenderMode();
        if (textEffects != null && renderMode == 0) {
            float angle = 0.0F;
            if (textEffects.fill != null && textEffects.fill.type == 2 && textEffects.fill.gradient != null) {
                angle = textEffects.fill.gradient.angle;
                if (angle % 360.0F > 90.0F && angle % 360.0F < 180.0F) {
                    angle = 270.0F - angle;
                }
                textEffects.fill.gradient.angle = LayoutUtils.rotateAngle(direction, angle);
            }
            g.setEffects(textEffects);
            if (textEffects.shading != null && textEffects.shading.gradient != null) {
                float outlineAngle = textEffects.shading.gradient.angle;
                if (outlineAngle % 360.0F > 90.0F && outlineAngle % 360.0F < 180.0F) {
                    outlineAngle = 270.0F - outlineAngle;
                }
                textEffects.shading.gradient.angle = LayoutUtils.rotateAngle(direction, outlineAngle);
                g.setShadowPaint(CellAttributes3.buildTexture(textEffects.shading.gradient, FontCache.getRectangle(x, y, width, height, scale)));
                textEffects.shading.gradient.angle = outlineAngle;
            }
            if (hasFormatOverride && CellView.isFocusHighlight()) {
                g.setFocusPaint(hasFormatOverride);
                g.setPaint(this.color);
            } else {
                g.setFocusPaint(false);
                if (textEffects.fill != null && textEffects.fill.type > 0) {
                    if (textEffects.fill.type == 1) {
                        if (textEffects.fill.solid.color != null) {
                            g.setPaint(textEffects.fill.solid.color);
                        } else {
                            g.setPaint(this.color);
                        }
                    } else if (textEffects.fill.type == 2) {
                        Rectangle rectangle = FontCache.getRectangle(x, y, width, height, scale);
                        if (gradientPaint == null) {
                            gradientPaint = CellAttributes3.buildTexture(textEffects.fill.gradient, rectangle);
                        } else {
                            gradientPaint.setBounds(rectangle);
                        }
                        g.setPaint(gradientPaint);
                        if (textEffects.fill.gradient != null) {
                            textEffects.fill.gradient.angle = angle;
                        }
                    } else if (textEffects.fill.type == 3) {
                        Rectangle rectangle = FontCache.getRectangle(x, y, width, height, scale);
                        g.setPaint(CellAttributes3.buildPaint(textEffects.fill.texture, rectangle));
                    } else if (textEffects.fill.type == 4) {
                        g.setPaint(CellAttributes3.buildTexturePaint(textEffects.fill.pattern));
                    }
                } else {
                    g.setColor(textColor);
                }
            }
        } else {
            g.setColor(textColor);
        }
        boolean horizontal = direction == 0 || direction == 1;
        boolean combined = FontLayoutUtil.isCombinedRun(runFlags);
        boolean rotated = FontLayoutUtil.isRotatedRun(runFlags);
        if (horizontal) {
            if (!combined && !rotated) {
                y += getAscent();
            }
            x += insets == null ? 0.0F : ((CellInsets) insets).getLeftInset();
        } else {
            if (!combined && !rotated) {
                x += getAscent();
            }
            if (insets != null) {
                if (direction == 2) {
                    y += ((CellInsets) insets).getTopInset();
                } else {
                    y -= ((CellInsets) insets).getBottomInset();
                }
            }
        }
        float lineX = x;
        float lineY = y;
        if (direction == 1) {
            x += width;
            lineX += width + padLeft + padRight;
        } else if (direction == 3) {
            y += height;
            lineY += height + padTop + padBottom;
        }
        byte strikeType = fillStyle.kind;
        if (!combined && !rotated) {
            fillStyle.kind = 0;
        } else if (strikeType != 0 || fillStyle.fillType > 0) {
            long positionKind = PositionCodec.getKind(start);
            if (((TextLine) line).lineType >= 3 && fieldLevel <= 0 && positionKind != 1152921504606846976L && positionKind != 2305843009213693952L) {
                if (direction != 0 && direction != 1) {
                    fillStyle.startGap = padTop;
                    fillStyle.endGap = padBottom;
                } else {
                    fillStyle.startGap = padLeft;
                    fillStyle.endGap = padRight;
                }
                if (direction == 1) {
                    runFlags = FontLayoutUtil.setBit(runFlags, (byte) 15);
                } else if (direction == 3) {
                    runFlags = FontLayoutUtil.setBit(runFlags, (byte) 16);
                }
            }
            if ((fillStyle.fillType & 0xdf) == 1) {
                fillStyle.lineOffset = offsetRun;
                fillStyle.linePosition = horizontal ? y + getRise() + offsetColumn : x + getRise() + offsetColumn;
            }
        }
        if ((dir & 2) != 0) {
            if (direction != 2 && direction != 3) {
                g.drawLeader(x, y, width, direction, leaderFlags & 0xf, scale);
            } else {
                g.drawLeader(x - metric.romanAscent(fillStyle) * 0.8F, y, height, direction, leaderFlags & 0xf, scale);
            }
        } else {
            TextRunPainter.drawRun(this, chars, chars.length, x, y, g, metric, line, oddOffset, 0, direction, strBase, (dir & 1) != 0, textDirection, flag, runFlags, getRise(), doc, scale);
        }
        fillStyle.kind = strikeType;
        float extent = getExtent((byte) 0);
        if (fillStyle.fillType >= 99) {
            x += 2.0F;
            extent -= 4.0F;
            fillStyle.fillType = 2;
        }
        if (fillStyle.fillType > 1 || fillStyle.kind != 0) {
            if (fillStyle.antialias) {
                fillStyle.paint = g.getPaint();
            }
            if (combined) {
                if (fillStyle.fillType > 1) {
                    TextRunPainter.drawCombinedLines(this, line, fillStyle, g, metric, lineX, lineY, extent, getExtent((byte) 1), offsetRun, offsetColumn, direction, strBase, flag, runFlags, getRise(), true, scale);
                }
            } else {
                boolean joinPrevious = false;
                LayoutNode previous = getPrevious();
                float joinWidth = scale <= 1.0F ? 2.0F : 2.0F / scale;
                float shift = (dir & 0x20) != 0 ? scale >= 1.0F ? 1.0F / scale : scale : 0.0F;
                if (previous instanceof TextNode) {
                    FillStyle previousStyle = ((TextNode) previous).getFillStyle();
                    if (previousStyle != null && fillStyle != null && previousStyle.fillType == fillStyle.fillType && previousStyle.kind == fillStyle.kind && ((TextNode) previous).getTrailingWidth() <= 0.0F) {
                        joinPrevious = true;
                    }
                }
                TextRunPainter.drawLines(this, fillStyle, g, metric, x - (horizontal ? -1.0F : shift), y - (horizontal ? shift : 0.0F), dx, dy,
                        extent + (joinPrevious && horizontal ? joinWidth : 0.0F), getExtent((byte) 1) + (joinPrevious && !horizontal ? joinWidth : -joinWidth), offsetRun, offsetColumn,
                        direction, strBase, flag, scale);
            }
        }
        g.setFont(oldFont);
        g.setColor(oldColor);
        if (textEffects != null) {
            g.setEffects(TextEffects.NONE);
        }
        g.setShadowPaint(null);
    }

    @Override
    public void drawRange(FontConfig g, float dx, float dy, float scale, long from, long length, AttributeSet2 override) {
        TextEditor doc = getDocument();
        char[] chars = getChars(doc, getStartPosition(doc), getEndPosition(doc));
        if (chars.length == 1 && (chars[0] == '\n' || chars[0] == '\r' || chars[0] == '\u000b')) {
            return;
        }
        AttributeStore store = (AttributeStore) doc.getAttributeStore();
        Color textColor = null;
        CompositeFontMetrics drawMetric = this.metric;
        boolean boxed = false;
        int drawFlag = this.flag;
        if (override != null) {
            textColor = override.hasAttribute(-303) ? store.getColor(override) : null;
            CompositeFont overrideFont = CellFormats.deriveFont((CompositeFont) this.metric.getFont(), doc, override);
            drawMetric = FontFactory.getMetrics(overrideFont);
            if (override.hasAttribute(-301)) {
                boxed = true;
            }
            drawFlag = 1 | overrideFont.flags;
        }
        if (textColor == null) {
            textColor = this.color;
        }
        LineLayout line = getLine();
        float x = this.x + dx;
        float y = this.y + dy;
        long start = getStartPosition(doc);
        long rangeStart = from;
        long rangeEnd = from + length;
        ShapeStyle shapeStyle = new ShapeStyle();
        TextRun paragraph = doc.getParagraph(start);
        store.fillShapeStyle(paragraph, shapeStyle);
        float leadWidth = 0.0F;
        if (start <= rangeStart) {
            char[] leading = getRawChars(doc, start, rangeStart, false);
            leadWidth = TextRunPainter.measure(this, leading, leading == null ? 0 : leading.length, this.metric, fillStyle, doc, null, null, shapeStyle, y, line, oddOffset,
                    (dir & 1) != 0, strBase, direction, doc.getTextDirection(), Float.MAX_VALUE, false, drawFlag, runFlags);
            if (direction == 0) {
                x += leadWidth;
            } else if (direction == 1) {
                x = x + width - leadWidth;
            }
        }
        int textDirection = doc.getTextDirection();
        if (length > 1L && rangeEnd == paragraph.getEnd(doc)) {
            rangeEnd -= 1L;
        }
        char[] rangeChars = getRawChars(doc, rangeStart, rangeEnd, false);
        if (rangeChars != null && rangeChars.length >= 1) {
            Font oldFont = g.getFont();
            Color oldColor = g.getColor();
            Font drawFont = drawMetric.getFont();
            if (scale != 1.0F) {
                drawFont = FontCache.scale((CompositeFont) drawFont, scale);
            }
            g.applyFont(drawFont, fillStyle);
            if (textEffects != null) {
                float angle = 0.0F;
                if (textEffects.fill != null && textEffects.fill.type == 2 && textEffects.fill.gradient != null) {
                    angle = textEffects.fill.gradient.angle;
                    textEffects.fill.gradient.angle = LayoutUtils.rotateAngle(direction, angle);
                }
                g.setEffects(textEffects);
                if (textEffects.shading != null && textEffects.shading.gradient != null) {
                    float outlineAngle = textEffects.shading.gradient.angle;
                    textEffects.shading.gradient.angle = LayoutUtils.rotateAngle(direction, outlineAngle);
                    g.setShadowPaint(CellAttributes3.buildTexture(textEffects.shading.gradient, FontCache.getRectangle(x, y, width, height, scale)));
                    textEffects.shading.gradient.angle = outlineAngle;
                }
                if (textEffects.fill != null && textEffects.fill.type > 0) {
                    if (textEffects.fill.type == 1) {
                        if (textEffects.fill.solid.color != null) {
                            g.setPaint(textEffects.fill.solid.color);
                        } else {
                            g.setPaint(this.color);
                        }
                    } else if (textEffects.fill.type == 2) {
                        Rectangle rectangle = FontCache.getRectangle(x, y, width, height, scale);
                        if (gradientPaint == null) {
                            gradientPaint = CellAttributes3.buildTexture(textEffects.fill.gradient, rectangle);
                        } else {
                            gradientPaint.setBounds(rectangle);
                        }
                        g.setPaint(gradientPaint);
                        if (textEffects.fill.gradient != null) {
                            textEffects.fill.gradient.angle = angle;
                        }
                    } else if (textEffects.fill.type == 3) {
                        Rectangle rectangle = FontCache.getRectangle(x, y, width, height, scale);
                        g.setPaint(CellAttributes3.buildPaint(textEffects.fill.texture, rectangle));
                    } else if (textEffects.fill.type == 4) {
                        g.setPaint(CellAttributes3.buildTexturePaint(textEffects.fill.pattern));
                    }
                } else {
                    g.setColor(textColor);
                }
            } else {
                g.setColor(textColor);
            }
            float textX;
            if (direction != 0 && direction != 1) {
                textX = x + ((dir & 4) != 0 ? drawMetric.getCenterAscent(fillStyle) : drawMetric.romanAscent(fillStyle));
                if (insets != null) {
                    if (direction == 2) {
                        y += ((CellInsets) insets).getTopInset();
                    } else {
                        y -= ((CellInsets) insets).getBottomInset();
                    }
                }
            } else {
                y += (dir & 4) != 0 ? drawMetric.getCenterAscent(fillStyle) : drawMetric.romanAscent(fillStyle);
                textX = x + (insets == null ? 0.0F : ((CellInsets) insets).getLeftInset());
            }
            if (direction == 3) {
                y += height - leadWidth;
            } else if (direction == 2) {
                y += leadWidth;
            }
            if ((dir & 2) != 0) {
                if (direction != 2 && direction != 3) {
                    g.drawLeader(textX, y, width, direction, leaderFlags & 0xf, scale);
                } else {
                    g.drawLeader(textX - drawMetric.romanAscent(fillStyle) * 0.8F, y, height, direction, leaderFlags & 0xf, scale);
                }
            } else if (rangeChars != null) {
                TextRunPainter.drawChars(rangeChars, rangeChars.length, textX, y, g, drawMetric, line, oddOffset, 0, direction, strBase, (dir & 1) != 0, textDirection, drawFlag, scale);
            }
            if (fillStyle.fillType > 1 && !boxed) {
                float rangeWidth = TextRunPainter.measure(this, rangeChars, rangeChars == null ? 0 : rangeChars.length, drawMetric, fillStyle, doc, null, null, shapeStyle, y, line, oddOffset,
                        (dir & 1) != 0, strBase, direction, doc.getTextDirection(), Float.MAX_VALUE, false, drawFlag, runFlags);
                if (fillStyle.antialias) {
                    fillStyle.paint = g.getPaint();
                }
                TextRunPainter.drawLines(this, fillStyle, g, drawMetric, textX, y, dx, dy, rangeWidth, height, offsetRun, offsetColumn, direction, strBase, this.flag, scale);
            } else if (boxed) {
                byte savedLineType = fillStyle.fillType;
                fillStyle.fillType = 2;
                float rangeWidth = TextRunPainter.measure(this, rangeChars, rangeChars == null ? 0 : rangeChars.length, drawMetric, fillStyle, doc, null, null, shapeStyle, y, line, oddOffset,
                        (dir & 1) != 0, strBase, direction, doc.getTextDirection(), Float.MAX_VALUE, false, drawFlag, runFlags);
                float lineWidth = 2.0F / scale;
                float lineOffset = this.metric.getStrokeWidth(fillStyle) * 16.0F / drawFont.getSize();
                fillStyle.fillColor = textColor;
                if (fillStyle.antialias) {
                    fillStyle.paint = g.getPaint();
                }
                if (CellView.isWidePen()) {
                    rangeWidth += 2.0F;
                }
                if (direction != 1 && direction != 0) {
                    TextRunPainter.drawLines(this, fillStyle, g, drawMetric, textX, y, dx, dy, height, rangeWidth, lineWidth, lineOffset, direction, strBase, this.flag, scale);
                } else {
                    TextRunPainter.drawLines(this, fillStyle, g, drawMetric, textX, y, dx, dy, rangeWidth, height, lineWidth, lineOffset, direction, strBase, this.flag, scale);
                }
                fillStyle.fillType = savedLineType;
            }
            g.setFont(oldFont);
            g.setColor(oldColor);
            if (textEffects != null) {
                g.setEffects(TextEffects.NONE);
            }
            g.setShadowPaint(null);
        }
    }

    @Override
    public void drawWithOverride(FontConfig g, float dx, float dy, float scale, AttributeSet2 override) {
        TextEditor doc = getDocument();
        drawRange(g, dx, dy, scale, getStartPosition(doc), getEndPosition(doc) - getStartPosition(doc), override);
    }

    @Override
    public long computeOffset(long pos, boolean forward, boolean[] bias, byte mode, float x, float y, boolean visual, boolean extend) {
        if (visual) {
            return getNextVisualPosition(pos, forward, bias, mode, x, y, visual, extend);
        }
        return getNextLogicalPosition(pos, forward, bias, mode, x, y, visual, extend);
    }

    private boolean isControlCharBefore(long pos) {
        CharRange range = getDocument().getCharRange(pos - 1L, 1L);
        char c = range.charAt(range.offset);
        CharRange.recycle(range);
        if (c >= '\n' && c <= '\u000f') {
            return true;
        }
        return false;
    }

    @Override
    public boolean isControlOnly() {
        if ((dir & 2) == 0 && count <= 2) {
            TextEditor doc = getDocument();
            CharRange range = doc.getCharRange(getStartPosition(doc), count);
            boolean controlOnly = true;
            int rangeCount = range.count;
            for (int i = 0; i < rangeCount; i++) {
                if (range.offset + i >= rangeCount) {
                    controlOnly = false;
                    break;
                }
                char c = range.charAt(range.offset + i);
                if (c < '\n' || c > '\u000f') {
                    controlOnly = false;
                    break;
                }
            }
            CharRange.recycle(range);
            return controlOnly;
        }
        return false;
    }

    @Override
    public long findNext(long pos, boolean forward, boolean select, boolean[] bias, boolean extend) {
        TextEditor doc = getDocument();
        if (pos == -1L) {
            bias[0] = false;
            return getStartPosition(doc);
        }
        if (pos == -2L) {
            bias[0] = true;
            return getEndPosition(doc);
        }
        long next;
        if (forward) {
            next = pos + count;
            if (next > getEndPosition(doc)) {
                return -2L;
            }
            bias[0] = true;
        } else {
            next = pos - count;
            long start = getStartPosition(doc);
            if (next < start) {
                return -1L;
            }
            if (next == start) {
                bias[0] = false;
            }
        }
        return next;
    }

    @Override
    public long findPrevious(long pos, boolean forward, boolean select, boolean[] bias, boolean extend) {
        TextEditor doc = getDocument();
        if (pos < 0L) {
            boolean atEnd;
            if (pos == -1L) {
                atEnd = direction == 1 || direction == 3;
            } else {
                atEnd = direction == 0 || direction == 2;
            }
            if (atEnd) {
                bias[0] = true;
                return getEndPosition(doc);
            }
            bias[0] = false;
            return getStartPosition(doc);
        }
        if (direction == 1) {
            forward = !forward;
        } else if (direction == 3) {
            forward = !forward;
        }
        return findNext(pos, forward, select, bias, extend);
    }

    @Override
    public synchronized CaretBounds getCaretBounds(long pos, boolean bias, CaretBounds bounds) {
        TextEditor doc = getDocument();
        CaretBounds result = getBounds(bounds);
        long start = getStartPosition(doc);
        long end = getEndPosition(doc);
        if (start < pos && pos < end) {
            LineLayout line = getLine();
            int textDirection = doc.getTextDirection();
            char[] chars = getChars(doc, start, pos + 1L);
            if (chars == null) {
                return result;
            }
            if (direction != 0 && direction != 1) {
                float offset;
                if (FontLayoutUtil.isRotatedRun(runFlags) && FontLayoutUtil.testBit(runFlags, (byte) 26) || (byte) (strBase >> 4) != 0 || (strBase & 0xf) != 0) {
                    offset = TextRunPainter.measure(this, chars, (int) (pos - start), metric, fillStyle, doc, null, null, null, this.y, line, oddOffset, (dir & 1) != 0, strBase,
                            direction, textDirection, Float.MAX_VALUE, false, flag, runFlags) + (getInsets() != null ? ((CellInsets) getInsets()).getBottomInset() : 0.0F);
                } else {
                    offset = TextRunPainter.measureSimple(chars, (int) (pos - start), metric, fillStyle, this.y, line, oddOffset, (dir & 1) != 0, direction, textDirection, Float.MAX_VALUE, flag, runFlags)
                            + (getInsets() != null ? ((CellInsets) getInsets()).getTopInset() : 0.0F);
                }
                if (direction == 3) {
                    offset = height - offset;
                }
                result.setBounds(result.x, result.y + offset, getTextHeight(doc), 0.0F);
                return result;
            }
            float offset = TextRunPainter.measure(this, chars, (int) (pos - start), metric, fillStyle, doc, null, null, null, this.x, line, oddOffset, (dir & 1) != 0, strBase,
                    direction, textDirection, Float.MAX_VALUE, false, flag, runFlags) + (getInsets() != null ? ((CellInsets) getInsets()).getLeftInset() : 0.0F);
            if (direction == 1) {
                offset = width - offset;
            }
            result.setBounds(result.x + offset, result.y, 0.0F, getTextHeight(doc));
            return result;
        }
        if (pos <= start) {
            if (direction == 0) {
                result.setBounds(result.x - padLeft, result.y, 0.0F, getTextHeight(doc));
            } else if (direction == 1) {
                result.setBounds(result.x + result.width + padRight, result.y, 0.0F, getTextHeight(doc));
            } else if (direction == 2) {
                result.setBounds(result.x, result.y - padTop, getTextHeight(doc), 0.0F);
            } else {
                result.setBounds(result.x, result.y + result.height + padBottom, getTextHeight(doc), 0.0F);
            }
            return result;
        }
        if (direction == 0) {
            result.setBounds(result.x + result.width + trailingWidth + padRight, result.y, 0.0F, getTextHeight(doc));
        } else if (direction == 1) {
            result.setBounds(result.x - trailingWidth - padLeft, result.y, 0.0F, getTextHeight(doc));
        } else if (direction == 2) {
            result.setBounds(result.x, result.y + result.height + trailingWidth + padBottom, getTextHeight(doc), 0.0F);
        } else {
            result.setBounds(result.x, result.y - trailingWidth - padTop, getTextHeight(doc), 0.0F);
        }
        return result;
    }

    @Override
    public synchronized long hitTest(float px, float py, boolean[] bias, boolean exact) {
        TextEditor doc = getDocument();
        boolean after;
        if (direction == 0) {
            after = px > this.x + width / 2.0F;
        } else if (direction == 1) {
            after = px < this.x + width / 2.0F;
        } else if (direction == 2) {
            after = py > this.y + height / 2.0F;
        } else {
            after = py < this.y + height / 2.0F;
        }
        if (after) {
            bias[0] = true;
            return getEndPosition(doc);
        }
        bias[0] = false;
        return getStartPosition(doc);
    }

    private LineLayout getLine() {
        return (LineLayout) getParent();
    }

    @Override
    public float getSpaceWidth(boolean eastAsian) {
        return eastAsian && !FontUtils.isSymbolFont(metric.roman.family) ? metric.cjk.getEmWidth(fillStyle) : metric.roman.getCharAdvance(' ', fillStyle, (dir & 1) != 0, flag);
    }

    @Override
    public float measureWidth(TextEditor doc, CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle) {
        if ((dir & 2) != 0) {
            return width;
        }
        LineLayout line = getLine();
        long start = getStartPosition(doc);
        char[] chars = getChars(doc, start, start + count);
        float result;
        if (FontLayoutUtil.isRotatedRun(runFlags) && FontLayoutUtil.testBit(runFlags, (byte) 26) || (byte) (strBase >> 4) != 0 || (strBase & 0xf) != 0 || direction == 0 || direction == 1) {
            result = TextRunPainter.measure(this, chars, chars == null ? 0 : chars.length, metric, fillStyle, doc, style, paraStyle, shapeStyle, this.y, line, oddOffset, (dir & 1) != 0, strBase,
                    direction, style.writingMode, Float.MAX_VALUE, false, flag, runFlags);
        } else {
            result = TextRunPainter.measureChars(chars, metric, fillStyle, this.y, line, oddOffset, (dir & 1) != 0, direction, style.writingMode, Float.MAX_VALUE, flag, runFlags);
        }
        return result;
    }

    @Override
    public float measureRange(TextEditor doc, CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle, long from, long to, boolean withInsets) {
        if ((dir & 2) != 0) {
            return width;
        }
        LineLayout line = getLine();
        char[] chars = getChars(doc, from, to);
        long start = getStartPosition(doc);
        int startOffset = start == from ? oddOffset : oddOffset - (int) (from - start);
        float result;
        if (FontLayoutUtil.isRotatedRun(runFlags) && FontLayoutUtil.testBit(runFlags, (byte) 26) || (byte) (strBase >> 4) != 0 || (strBase & 0xf) != 0 || direction == 0 || direction == 1) {
            result = TextRunPainter.measure(this, chars, chars == null ? 0 : chars.length, metric, fillStyle, doc, style, paraStyle, shapeStyle, this.y, line, startOffset, (dir & 1) != 0, strBase,
                    direction, style.writingMode, Float.MAX_VALUE, false, flag, runFlags);
            if (withInsets) {
                if (direction != 0 && direction != 1) {
                    result += getInsets() != null ? ((CellInsets) getInsets()).getBottomInset() : 0.0F;
                } else {
                    result += getInsets() != null ? ((CellInsets) getInsets()).getLeftInset() : 0.0F;
                }
            }
        } else {
            result = TextRunPainter.measureChars(chars, metric, fillStyle, this.y, line, startOffset, (dir & 1) != 0, direction, style.writingMode, Float.MAX_VALUE, flag, runFlags);
            if (withInsets) {
                result += getInsets() != null ? ((CellInsets) getInsets()).getTopInset() : 0.0F;
            }
        }
        return result;
    }

    @Override
    public float getTextHeight(TextEditor doc) {
        if (metric == null) {
            return 0.0F;
        }
        if ((dir & 4) != 0) {
            return metric.getCenterHeight(fillStyle);
        }
        boolean western = (charFlags & 1) != 0;
        boolean eastAsian = (charFlags & 2) != 0;
        if (western && eastAsian) {
            return Math.max(metric.cjkHeight(fillStyle), metric.romanHeight(fillStyle));
        }
        if (eastAsian) {
            return metric.cjkHeight(fillStyle);
        }
        return metric.romanHeight(fillStyle);
    }

    @Override
    public float getLineHeight(TextEditor doc) {
        if (metric == null) {
            return 0.0F;
        }
        if ((dir & 4) != 0) {
            return metric.getCenterHeight(fillStyle);
        }
        boolean western = (charFlags & 1) != 0;
        boolean eastAsian = (charFlags & 2) != 0;
        if (western && eastAsian) {
            return Math.max(metric.cjkLeading(fillStyle) + metric.cjkHeight(fillStyle), metric.romanLeading(fillStyle) + metric.romanHeight(fillStyle));
        }
        if (eastAsian) {
            return metric.cjkLeading(fillStyle) + metric.cjkHeight(fillStyle);
        }
        return metric.romanLeading(fillStyle) + metric.romanHeight(fillStyle);
    }

    @Override
    public short getPriority() {
        return 0;
    }

    @Override
    public LayoutNode createFragment(TextEditor doc, long from, long to) {
        TextRun6 fragment = (TextRun6) RunFactory.create(element, (short) 1, doc);
        long base = getBasePosition(doc);
        fragment.setStartOffset((int) (from - base));
        fragment.setEndOffset((int) (to - base));
        fragment.strBase = strBase;
        fragment.direction = direction;
        fragment.dir = dir;
        fragment.dWidth = dWidth;
        fragment.padLeft = padLeft;
        fragment.padRight = padRight;
        fragment.padTop = padTop;
        fragment.padBottom = padBottom;
        fragment.copyFrom(this);
        return fragment;
    }

    @Override
    public long getBreakPosition(TextEditor doc, float from, float available) {
        LineLayout line = getLine();
        long start = getStartPosition(doc);
        char[] chars = getChars(doc, start, getEndPosition(doc));
        int index;
        if (direction != 1 && direction != 3) {
            index = TextRunPainter.hitTest(this, chars, metric, fillStyle, from, from + available, line, oddOffset, false, strBase, direction, (dir & 1) != 0, doc.getTextDirection(), flag, doc, runFlags);
        } else {
            index = TextRunPainter.hitTest(this, chars, metric, fillStyle, from + available, from, line, oddOffset, false, strBase, direction, (dir & 1) != 0, doc.getTextDirection(), flag, doc, runFlags);
        }
        int shift = 0;
        int length = chars.length;
        if (line.isKinsokuEnabled() && index + 1 < length) {
            int docType = doc.getEditorType();
            if (docType == 0 && (start & ~0xffffffffL) == 5764607523034234880L) {
                docType = 13;
            }
            // keep a character that must not start a line with this run
            if (FontUtils.isLineStartForbidden(chars[index + 1 + shift], docType)) {
                index++;
            }
        }
        for (; (direction == 0 || direction == 2) && index < length && chars[index + shift] == ' '; index++) {}
        if (index < length && (chars[index + shift] == '\n' || chars[index + shift] == '\r')) {
            index++;
        }
        return start + index;
    }

    @Override
    public float getAlignment(int axis) {
        if (metric != null && axis == 1) {
            float textHeight;
            float ascent;
            if ((dir & 4) != 0) {
                textHeight = metric.getCenterHeight(fillStyle);
                ascent = metric.getCenterAscent(fillStyle);
            } else {
                boolean western = (charFlags & 1) != 0;
                boolean eastAsian = (charFlags & 2) != 0;
                if (western && eastAsian) {
                    textHeight = metric.cjkHeight(fillStyle);
                    float westernHeight = metric.romanHeight(fillStyle);
                    if (textHeight > westernHeight) {
                        ascent = metric.cjkAscent(fillStyle);
                    } else {
                        textHeight = westernHeight;
                        ascent = metric.romanAscent(fillStyle);
                    }
                } else if (eastAsian) {
                    textHeight = metric.cjkHeight(fillStyle);
                    ascent = metric.cjkAscent(fillStyle);
                } else {
                    textHeight = metric.romanHeight(fillStyle);
                    ascent = metric.romanAscent(fillStyle);
                }
            }
            return ascent / textHeight;
        }
        return 0.0F;
    }

    @Override
    public float getAscent() {
        if (metric != null) {
            float ascent;
            if ((dir & 4) != 0) {
                ascent = metric.getCenterAscent(fillStyle);
            } else {
                boolean western = (charFlags & 1) != 0;
                boolean eastAsian = (charFlags & 2) != 0;
                if (western && eastAsian) {
                    if (metric.cjkHeight(fillStyle) > metric.romanHeight(fillStyle)) {
                        ascent = metric.cjkAscent(fillStyle);
                    } else {
                        ascent = metric.romanAscent(fillStyle);
                    }
                } else if (eastAsian) {
                    ascent = metric.cjkAscent(fillStyle);
                } else {
                    ascent = metric.romanAscent(fillStyle);
                    if (metric.roman.family.equals("Cambria Math")) {
                        ascent += metric.getMathAscent(fillStyle);
                    }
                }
            }
            return ascent;
        }
        return 0.0F;
    }

    @Override
    public synchronized void reset() {
        super.reset();
        metric = null;
        color = null;
        fillStyle = null;
        oddOffset = 0;
        count = 0;
        dir = 0;
        leaderFlags = 0;
        trailingWidth = 0.0F;
        strBase = 0;
        offsetRun = 0.0F;
        offsetColumn = 0.0F;
        dWidth = 0;
        padLeft = 0.0F;
        padTop = 0.0F;
        padRight = 0.0F;
        padBottom = 0.0F;
        direction = 0;
        flag = 0;
        textIndex = -1;
        charFlags = 0;
        fieldLevel = 0;
        isFromOMLPool = false;
        combinedIndex = 0;
        if (textEffects != null) {
            textEffects.dispose();
            textEffects = null;
        }
        gradientPaint = null;
        leftHang = 0.0F;
        rightHang = 0.0F;
        runFlags = 0;
        plainMathRun = false;
        hasFormatOverride = false;
        release();
    }

    @Override
    public boolean intersects(float x, float y, float w, float h) {
        float left = this.x - padLeft;
        float top = this.y - padTop;
        float runWidth = this.width;
        float runHeight = this.height;
        if (!(w <= 0.0F) && !(h <= 0.0F) && !(runWidth < 0.0F) && !(runHeight < 0.0F)) {
            float right = w + x;
            float bottom = h + y;
            float runRight = runWidth + (this.x + padRight);
            float runBottom = runHeight + (this.y + padBottom);
            if ((direction != 0 && direction != 1 || !(left < right) || !(x < runRight))
                    && (direction != 2 && direction != 3 || !(top < bottom) || !(y < runBottom))) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setStrBase(byte strBase) {
        this.strBase = strBase;
    }

    @Override
    public byte getStrBase() {
        return strBase;
    }

    @Override
    public char[] getChars(TextEditor doc, long from, long to) {
        char[] chars = getRawChars(doc, from, to, true);
        String text = chars != null ? String.valueOf(chars).trim() : null;
        if (text != null && text.length() == 0) {
            // blank run: show the field's text instead
            String fieldText = FieldTextResolver.resolve(doc.getAttributeStore().getFieldCode(element), doc.getAttributeStore().getFieldResult(element));
            if (fieldText != null) {
                chars = fieldText.toCharArray();
            }
        }
        return chars;
    }

    public char[] getRawChars(TextEditor doc, long from, long to, boolean fromStart) {
        char[] chars;
        if ((dir & 4) != 0) {
            // contextual runs are transformed together with their whole paragraph
            long runFrom = from;
            long runTo = to;
            for (LayoutNode node = getParent(); node != null; node = node.getParent()) {
                if (node.getNodeType() == 3 || node.getNodeType() == 4) {
                    from = node.getElementStart(doc);
                    to = Math.max(runTo, node.getElementEnd(doc));
                    break;
                }
            }
            char[] context;
            try {
                context = doc.getCharRange(from, to - from).toCharArray();
            } catch (Exception e) {
                return new char[0];
            }
            int offset = (int) (runFrom - from);
            int length = (int) (runTo - runFrom);
            FontUtils.transformChars(context, offset, length, 0, (dir & 8) != 0);
            chars = new char[length];
            System.arraycopy(context, offset, chars, 0, length);
            return chars;
        }
        try {
            if (textIndex != -1 && textIndex + count <= element.getLength(doc)) {
                chars = new char[(int) (to - from)];
                System.arraycopy(((TextLeaf) element).getChars(), textIndex + (int) (fromStart ? 0L : from - getStartPosition(doc)), chars, 0, chars.length);
            } else {
                chars = doc.getCharRange(from, to - from).toCharArray();
            }
        } catch (Exception e) {
            chars = null;
        }
        return chars;
    }

    @Override
    public void setTabRun(boolean tab) {
        if (tab) {
            dir |= 2;
        } else {
            dir &= 0xfd;
        }
    }

    @Override
    public boolean isTabRun() {
        if ((dir & 2) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setLeaderType(int type) {
        leaderFlags |= type & 0xf;
    }

    @Override
    public void setContextual(boolean contextual) {
        if (contextual) {
            dir |= 4;
        } else {
            dir &= 0xfb;
        }
    }

    @Override
    public boolean isContextual() {
        if ((dir & 4) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setElement(TextRun element) {
        this.element = element;
    }

    @Override
    public TextRun6 copy() {
        TextRun6 run = new TextRun6(element);
        run.oddOffset = oddOffset;
        run.count = count;
        run.metric = metric;
        run.color = color;
        run.offsetColumn = offsetColumn;
        run.offsetRun = offsetRun;
        run.flag = flag;
        run.dir = dir;
        run.textEffects = textEffects != null ? (TextEffects) textEffects.clone() : null;
        run.combinedIndex = combinedIndex;
        return run;
    }

    @Override
    public void release() {
        if (!isArray) {
            RunFactory.pool.recycle(this);
            isArray = true;
        }
    }

    @Override
    public void setInUse(boolean isArray) {
        this.isArray = isArray;
    }

    @Override
    public Segment getSegment() {
        return segment;
    }

    @Override
    public void setSegment(Segment segment) {
        this.segment = segment;
    }

    @Override
    public int getSlot() {
        return cateid;
    }

    @Override
    public void setSlot(int cateid) {
        this.cateid = cateid;
    }

    @Override
    public int getStartOffset() {
        return oddOffset;
    }

    @Override
    public float getBaselineShift() {
        return fillStyle.baselineShift;
    }

    @Override
    public float getKashidaWidth() {
        return metric.cjkAdvance('\u0640', fillStyle, (dir & 1) != 0, flag);
    }

    @Override
    public float addKashida(byte axis, float available) {
        float kashida = metric.cjkAdvance('\u0640', fillStyle, (dir & 1) != 0, flag);
        if (available - kashida > 0.0F) {
            if (axis == 0) {
                width += kashida;
            } else {
                height += kashida;
            }
            return kashida;
        }
        return 0.0F;
    }

    @Override
    public boolean isHidden() {
        return fillStyle.shadowed;
    }

    @Override
    public CompositeFontMetrics getMetrics() {
        return metric;
    }

    @Override
    public FillStyle getFillStyle() {
        return fillStyle;
    }

    @Override
    public TextEffects getTextEffects() {
        return textEffects;
    }

    @Override
    public int getFlag() {
        return flag;
    }

    @Override
    public int getCharFlags() {
        return charFlags;
    }

    @Override
    public float getOffsetColumn() {
        return offsetColumn;
    }

    @Override
    public void setLeftHang(float leftHang) {
        this.leftHang = leftHang;
    }

    @Override
    public void setRightHang(float rightHang) {
        this.rightHang = rightHang;
    }

    @Override
    public void setOffsetRun(float offsetRun) {
        this.offsetRun = offsetRun;
    }

    @Override
    public void setOffsetColumn(float offsetColumn) {
        this.offsetColumn = offsetColumn;
    }

    @Override
    public float getLeading() {
        if ((dir & 4) != 0) {
            return 0.0F;
        }
        boolean western = (charFlags & 1) != 0;
        boolean eastAsian = (charFlags & 2) != 0;
        if (western && eastAsian) {
            return Math.max(metric.cjkLeading(fillStyle), metric.romanLeading(fillStyle));
        }
        if (eastAsian) {
            return metric.cjkLeading(fillStyle);
        }
        return metric.romanLeading(fillStyle);
    }

    public float[] getVerticalMetrics() {
        float[] values = new float[3];
        if ((dir & 4) != 0) {
            values[0] = metric.getCenterAscent(fillStyle);
            values[1] = metric.getCenterHeight(fillStyle) - values[0];
            return values;
        }
        boolean eastAsian = (charFlags & 2) != 0;
        boolean cjkFont = FontFileParseKit.isCJKFont(metric.getFont().getFamily());
        if (!eastAsian && !cjkFont) {
            values[2] = metric.romanLeading(fillStyle);
            values[0] = metric.romanAscent(fillStyle) + values[2] * 3.0F / 5.0F;
            values[1] = metric.romanHeight(fillStyle) + values[2] - values[0];
        } else {
            values[2] = metric.cjkLeading(fillStyle);
            values[0] = metric.cjkAscent(fillStyle) + values[2] * 2.0F / 5.0F;
            values[1] = metric.cjkHeight(fillStyle) + values[2] - values[0];
        }
        return values;
    }

    @Override
    public boolean hasEastAsianChar() {
        TextEditor doc = getDocument();
        long start = getStartPosition(doc);
        char[] chars = getChars(doc, start, start + count);
        boolean bidi = (dir & 1) != 0;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] != '\u3000' && FontUtils.isCjkChar(chars[i], bidi)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void classifyChars(TextEditor doc) {
        long start = getStartPosition(doc);
        char[] chars = getChars(doc, start, start + count);
        if (chars == null) {
            return;
        }
        boolean bidi = isBidi();
        boolean eastAsianSeen = false;
        boolean westernSeen = false;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c != '\u3000' && FontUtils.isCjkChar(c, bidi)) {
                if (eastAsianSeen) {
                    if (westernSeen) {
                        return;
                    }
                } else {
                    charFlags |= 2;
                    eastAsianSeen = true;
                }
            } else if ('\n' > c || c > '\u000f') {
                if (westernSeen) {
                    if (eastAsianSeen) {
                        return;
                    }
                } else {
                    charFlags |= 1;
                    westernSeen = true;
                }
            }
        }
    }

    @Override
    public int breakText(TextEditor doc, CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle, float maxWidth, int flags, TextRun paragraph) {
        LineLayout line = getLine();
        long start = getStartPosition(doc);
        long end = start + count;
        char[] chars = getChars(doc, start, end);
        char[] allChars = chars;
        if (end - start == 2L) {
            combinedIndex = CombineTable.getIndex(chars[0], chars[1]);
            chars = new char[]{chars[0]};
        }
        int result;
        if (LayoutFlags.isSet(flags, 15) && !LayoutFlags.isSet(flags, 29)) {
            result = breakByCharacter(chars, metric, fillStyle, maxWidth, line, oddOffset, (dir & 1) != 0, direction, this, style, paraStyle, shapeStyle, flag, start, paragraph);
        } else if (FontLayoutUtil.isRotatedRun(runFlags) && FontLayoutUtil.testBit(runFlags, (byte) 26) || (byte) (strBase >> 4) != 0 || (strBase & 0xf) != 0 || direction == 0 || direction == 1) {
            if (FontLayoutUtil.isCombinedRun(runFlags)) {
                chars = allChars;
            }
            if (GridRules.isGridEnabled(start, style, paraStyle, shapeStyle)) {
                result = TextRunPainter.breakGridLine(chars, getGridStart(), getGridEnd(), getGridPitch(), metric, fillStyle, maxWidth, line, oddOffset, (dir & 1) != 0, style.writingMode, this, start, flags, style,
                        paraStyle, doc, flag, paragraph, shapeStyle, strBase, direction, runFlags);
            } else {
                result = TextRunPainter.breakComplex(chars, metric, fillStyle, maxWidth, line, oddOffset, (dir & 1) != 0, style.writingMode, this, start, flags, style, paraStyle, shapeStyle, doc, strBase, direction, flag, runFlags);
            }
        } else {
            result = TextRunPainter.breakSimple(chars, metric, fillStyle, maxWidth, line, oddOffset, (dir & 1) != 0, style.writingMode, this, start, flags, style, paraStyle, flag);
        }
        count = !plainMathRun && count == 1 ? 2 : count;
        return result;
    }

    private int breakByCharacter(char[] chars, CompositeFontMetrics fontMetrics, FillStyle style, float maxWidth, LineLayout line, int startOffset, boolean bidi,
            short runDirection, TextNode node, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, int runFlag, long position, TextRun paragraph) {
        int result = 0;
        float spaceWidth = fontMetrics.cjk.getCharAdvance(' ', style, bidi, runFlag);
        float total = 0.0F;
        float fitted = 0.0F;
        int length = chars.length;
        int index = 0;
        boolean fullWidthSeen = false;
        TextEditor doc = node.getDocument();
        boolean hasPrevious = false;
        int state = BreakState.lastState != 0 ? BreakState.lastState : 0;
        for (; index < length; index++) {
            char c = chars[index];
            boolean last = index == length - 1;
            char next;
            if (last) {
                next = '\0';
            } else {
                next = chars[index + 1];
            }
            if (FontUtils.isWideChar(c, bidi, runFlag)) {
                float charWidth = fontMetrics.cjk.getGlyphAdvance(c, style, bidi, runFlag);
                total += charWidth - (line != null ? line.getCompression(fontMetrics.cjk, startOffset + index, charWidth, charStyle, paraStyle, shapeStyle, doc) : 0.0F);
                if (index != 0 && hasPrevious) {
                    result = 4;
                    break;
                }
                state = 1;
                hasPrevious = true;
                fullWidthSeen = true;
                if (last && result != 4) {
                    // look ahead past hidden text for what follows this run
                    long pos = position + length;
                    if (node instanceof TextRun6) {
                        pos += 1L;
                    }
                    long end = paragraph.getEnd(doc);
                    AttributeStore store = (AttributeStore) doc.getAttributeStore();
                    for (; pos < end; pos = doc.getElementEnd(pos)) {
                        if (!store.isHidden(doc.getLeaf(pos).getAttributeSet(), paragraph.getCellRef(), charStyle, true)) {
                            CharRange range = doc.getCharRange(pos, 1L);
                            int rangeCount = range.count;
                            if (rangeCount < 1) {
                                break;
                            }
                            boolean found = false;
                            for (int i = 0; i < rangeCount; i++) {
                                char following = range.rawCharAt(range.offset + i);
                                if (following < '\n' || following > '\u000f' || following == '\u000b' || following == '\u000f' || following == '\u000e') {
                                    result = 4;
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                    }
                }
            } else if (c != ' ' && c != '\t') {
                if (LayoutFlags.isPrintable(c)) {
                    if (fullWidthSeen) {
                        result = 4;
                        break;
                    }
                    if (FontUtils.isArabicChar(c)) {
                        total += fontMetrics.fallback.getRawCharAdvance(c, style, bidi, runFlag);
                        int kashidaInfo = line != null ? line.getKashidaInfo(startOffset + index) : 0;
                        if (kashidaInfo != 0) {
                            int kashidaCount = (kashidaInfo & ~0xffffff) >> 24;
                            if (kashidaCount != 0) {
                                total += fontMetrics.cjkAdvance('\u0640', style, bidi, runFlag) * kashidaCount;
                            }
                        }
                    } else {
                        float charWidth;
                        if (runFlag >> 4 == 1) {
                            if (!FontUtils.isSymbolChar(c, runFlag)) {
                                charWidth = fontMetrics.roman.getCharAdvance(c, style, bidi, runFlag);
                            } else {
                                charWidth = fontMetrics.extended.getPunctAdvance(c, style, bidi);
                            }
                        } else {
                            charWidth = fontMetrics.roman.getCharAdvance(c, style, bidi, runFlag);
                        }
                        total += charWidth - (line != null ? line.getCompression(fontMetrics.cjk, startOffset + index, charWidth, charStyle, paraStyle, shapeStyle, doc) : 0.0F);
                        if (line != null && style.kerning) {
                            total += line.getKerning(startOffset + index, c, next, style, fontMetrics.roman, last);
                        }
                    }
                    state = 1;
                    hasPrevious = true;
                } else {
                    if (c == '\u000b' || c == '\u000e' || c == '\u000f') {
                        state = 4;
                        result = 4;
                        index++;
                        break;
                    }
                    if (c == '\r' || c == '\n') {
                        result = 3;
                        index++;
                        node.setTrailingWidth(LayoutDefaults.paragraphMarkWidth);
                        break;
                    }
                }
            } else {
                if (hasPrevious) {
                    state = 4;
                    result = 4;
                    break;
                }
                if (state != 0 && state != 2) {
                    state = 4;
                } else {
                    state = 2;
                }
                total += spaceWidth;
            }
            if (TextRunPainter.isGreater(total - maxWidth, 0.0F, 4)) {
                result = 2;
                break;
            }
            fitted = total;
        }
        node.setEndOffset(startOffset + index);
        if (runDirection != 0 && runDirection != 1) {
            node.setLayoutHeight(fitted);
        } else {
            node.setLayoutWidth(fitted);
        }
        BreakState.lastState = state;
        return result;
    }

    // white text on dark shape fills when the run has no explicit color
    private Color getContrastColor(TextEditor doc, ISolidObject object) {
        AttributeStore store = (AttributeStore) doc.getAttributeStore();
        AttributeSet2 attrs = element.getCellRef();
        LayoutNode paragraph = (ParagraphNode) findParagraph();
        if (store.getAttribute(attrs, paragraph == null ? null : paragraph.getAnchorInfo().asCursor(), -303) == -2147483647) {
            AttributeLib lib = doc.getAttributeLib();
            if (CellAttributes3.getFillType(lib, 268435479, object.getFillAttLib()) == -1) {
                Color fillColor = CellAttributes3.getFillColor(lib, 268435479, object.getFillAttLib());
                if (fillColor != null && fillColor.getRed() * 2.5 + fillColor.getGreen() * 5 + fillColor.getBlue() <= 515.0) {
                    return Color.white;
                }
                if (fillColor != null) {
                    int fillIndex = store.getFillIndex((AttributeSet2) doc);
                    if (fillIndex > 0 && CellAttributes3.getFillType(DocumentAttrs.getAttributeLib(doc), 268435479, fillIndex) == -1) {
                        Color docFillColor = CellAttributes3.getFillColor(lib, 268435479, fillIndex);
                        if (docFillColor != null && docFillColor.getRed() * 2.5 + docFillColor.getGreen() * 5 + docFillColor.getBlue() <= 515.0) {
                            return UIConstants.WINDOW_FONTCOLOR;
                        }
                    }
                }
            }
        }
        return color;
    }

    @Override
    public void setDWidth(byte dWidth) {
        this.dWidth = dWidth;
    }

    @Override
    public byte getDWidth() {
        return dWidth;
    }

    @Override
    public void setTrailingWidth(float trailingWidth) {
        this.trailingWidth = trailingWidth;
    }

    @Override
    public float getTrailingWidth() {
        return trailingWidth;
    }

    @Override
    public float getInsetEnd(boolean end) {
        if (insets != null) {
            if (direction != 0 && direction != 1) {
                return ((CellInsets) insets).getRightInset();
            }
            return ((CellInsets) insets).getBottomInset();
        }
        return 0.0F;
    }

    @Override
    public void setTextIndex(long index) {
        textIndex = (int) index;
    }

    @Override
    public int getTextIndex() {
        return textIndex;
    }

    @Override
    public boolean isBidi() {
        if ((dir & 1) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public byte getDir() {
        return dir;
    }

    @Override
    public void setLeaderStyle(int style) {
        leaderFlags |= style << 4;
    }

    @Override
    public int getLeaderStyle() {
        return leaderFlags >>> 4;
    }

    public void copyAsMarker(TextRun6 source) {
        oddOffset = 0;
        count = 1;
        metric = source.metric;
        fillStyle = source.fillStyle;
        color = source.color;
        trailingWidth = source.trailingWidth;
        strBase = source.strBase;
        dir = source.dir;
        offsetRun = source.offsetRun;
        offsetColumn = source.offsetColumn;
        dWidth = source.dWidth;
        flag = source.flag;
        textIndex = 0;
        this.x = source.x;
        this.y = source.y;
        width = source.width;
        height = source.height;
        padLeft = source.padLeft;
        padRight = source.padRight;
        padTop = source.padTop;
        padBottom = source.padBottom;
        direction = source.direction;
        textEffects = source.textEffects != null ? (TextEffects) source.textEffects.clone() : null;
        combinedIndex = source.combinedIndex;
        runFlags = source.runFlags;
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public byte getDecorationType() {
        if (isTabRun()) {
            return 3;
        }
        if ((charFlags & 4) != 0) {
            return 0;
        }
        if ((charFlags & 8) != 0) {
            return 1;
        }
        if ((charFlags & 0x10) != 0) {
            return 2;
        }
        if ((charFlags & 0x20) != 0) {
            return 3;
        }
        if ((charFlags & 0x40) != 0) {
            return 4;
        }
        return 0;
    }

    @Override
    public void setDecorationType(byte scriptClass) {
        if (scriptClass == -1) {
            charFlags = 0;
        }
        if (scriptClass == 0) {
            charFlags |= 4;
        } else if (scriptClass == 1) {
            charFlags |= 8;
        } else if (scriptClass == 2) {
            charFlags |= 0x10;
        } else if (scriptClass == 3) {
            charFlags |= 0x20;
        } else if (scriptClass == 4) {
            charFlags |= 0x40;
        } else {
            charFlags |= 4;
        }
    }

    @Override
    public boolean isMarked() {
        if ((charFlags & 0x10000) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setMarked(boolean marked) {
        charFlags = marked ? charFlags | 0x10000 : charFlags & ~0x10000;
    }

    @Override
    public boolean isFromOMLPool() {
        return isFromOMLPool;
    }

    @Override
    public void setFromOMLPool(boolean isFromOMLPool) {
        this.isFromOMLPool = isFromOMLPool;
    }

    public void setCombinedIndex(int combinedIndex) {
        this.combinedIndex = combinedIndex;
    }

    public int getCombinedIndex() {
        return combinedIndex;
    }

    public void setPlainMathRun(boolean plainMathRun) {
        this.plainMathRun = plainMathRun;
    }

    public byte getFontStyle() {
        return fontStyle;
    }

    @Override
    public byte getFieldLevel() {
        return fieldLevel;
    }

    @Override
    public void setFieldLevel(byte fieldLevel) {
        this.fieldLevel = fieldLevel;
    }
}
