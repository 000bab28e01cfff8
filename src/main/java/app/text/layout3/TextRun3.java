/*
 * A text run view that lays out, paints, measures and navigates one span of a document element's
 * characters. layout picks a font, color, fill style and effects from the style manager, choosing
 * by the character-style kind and document type. For a run that sits inside a field, it first
 * reads the field code's format argument and switch flags, and then buildText produces the chars
 * array. paint, measureRange, breakAt, fillPositions and the descent and baseline queries read the
 * fontInfo, metrics, chars and flag state that layout leaves behind, so layout must run first. The
 * run is pooled: reset clears its state and recycle hands it back to ViewPool.fieldRuns, guarded
 * by the dirty flag.
 */
package app.text.layout3;

import app.draw.pattern.FrameBorder;
import app.fields.FieldCodeUtil;
import app.fields.FieldManager;
import app.pool.Poolable;
import app.pool.Segment;
import app.shape.draw.ShapeTextColors;
import app.shape.draw.ShapeTextStyle;
import app.style2.AttrStyleManager;
import app.text.attr.AttrRef;
import app.fields.CharInfo;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.LayoutFlags;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.TextEffects;
import app.text.types.DocTypes;
import app.writer.crossref.CaptionUtil;
import app.writer.refs.ReferenceText;
import doc.api.text.model.Attributes;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import doc.api.text.view.CaretRect;
import app.geom.render.CellRef;
import app.geom.render.LayoutParams;
import doc.api.text.view.View;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import emo.commonkit.font.DocFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFactory;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.ScriptFont;
import emo.commonkit.font.StyleFlags;
import emo.dialog.texture.MultiStopGradientPaint;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;

/**
 * The run stores its offsets relative to the start of its enclosing paragraph view: start and
 * length are relative, and getStartOffset and getEndOffset turn them into document offsets.
 */
public class TextRun3 extends BaseLayout implements CellRef, Poolable {
    private byte style;
    /**
     * Offset of the first character, relative to the offset returned by getParentStart.
     */
    protected int start;
    /**
     * Number of characters in the run; setEnd derives it from start, and breakAt may shrink or
     * grow it.
     */
    protected int length;
    /**
     * Font configuration that layout builds; paint, measuring and every width query read it.
     */
    protected FontConfig fontInfo;
    /**
     * Fill style from layout; its shadowed, highlighted, fillType and baselineOffset values steer
     * painting and hasBreak.
     */
    protected FillStyle metrics;
    /**
     * Result of usesComplexLayout; it is passed to every measuring, fitting and character-width
     * call.
     */
    private boolean wrapped;
    /**
     * True after layout when the fill style is highlighted or shadowed.
     */
    private boolean hasBreak;
    protected Color color;
    /**
     * Both nibbles are tested by measureRange and breakAt to pick the simple measuring path.
     */
    private byte alignment;
    /**
     * When set, field text is reversed by buildText after it is built.
     */
    private boolean uppercase;
    /**
     * Characters actually drawn and measured; for field runs they are generated, not the element
     * text.
     */
    private char[] chars;
    /**
     * Spacing before and after the run, handed to the line-drawing calls in paint.
     */
    public float startSpace;
    public float endSpace;
    /**
     * Bit 28 is set by layout when hidden text must be hidden; paint then skips shadowed runs.
     */
    private int renderFlags;
    /**
     * Pool segment and slot, stored for the Poolable contract.
     */
    private Segment owner;
    private int index;
    /**
     * Starts true, so recycle does nothing until setInUse(false) has been called.
     */
    private boolean dirty = true;
    public byte outline = 0;
    /**
     * Holds the format kind that getFormatKind returns for the resolved format in fontSize; both
     * go to ReferenceText.build.
     */
    private int spaceWidth;
    private int fontSize;
    /**
     * Seven field-switch flags in a fixed order, filled by layout and read by ReferenceText.build.
     */
    private boolean[] escapes;
    /**
     * Bits 4 through 0x40 encode decoration types, and bit 0x10000 is the marked flag.
     */
    private int styleBits;
    private TextEffects decoration;
    /**
     * Gradient paint kept between paint calls; layout and reset set it to null so it is rebuilt.
     */
    private MultiStopGradientPaint paintCache;
    private float extraSpace;
    private float spaceAdjust;
    /**
     * Flag word read through StyleFlags: flag 0 or 1 select the east Asian or Latin script font,
     * flag 23 marks a fallback font, and the stacked test changes baseline handling.
     */
    public int styleFlags;
    /**
     * Tab-stop value kept by setTabStop and getTabStop.
     */
    private int group;
    private float gap;

    public TextRun3(TextRun attr) {
        // Only the element is set here; all layout state stays empty until layout runs.
        this.setContext(attr);
    }

    @Override
    public void layout(DocumentModel doc, TextRun paint,
            CharStyle charStyle, ShapeStyle tabStyle, ParaStyle paraStyle, int outlineChar) {
        // attrs come from this run's element; runAttrs are null when no paint run is given, and
        // the style calls receive that null.
        Attributes attrs = element.getAttributes();
        Attributes runAttrs = paint == null ? null : paint.getCellRef();
        AttrStyleManager styles = (AttrStyleManager) doc.getStyleManager();
        // Stays true unless the number-font branch below builds its own fill style and effects,
        // which must not be overwritten.
        boolean useDefaultStyle = true;
        boolean symbolFont = false;
        DocFont font = null;
        // Three font paths. Non-body kinds 14 and 27 get a number font. Non-body kind 21, or kind
        // 18 in document type 11, gets a symbol font drawn in black. Body runs get a regular font.
        // Any other non-body kind leaves font null and keeps the previous fontInfo and color.
        if (!charStyle.effects.isBody) {
            if (charStyle.effects.kind != 14 && charStyle.effects.kind != 27) {
                if (charStyle.effects.kind == 21 || getDocument().getDocType() == 11 && charStyle.effects.kind == 18) {
                    // The symbol path passes a fixed size of 32; symbolFont later stops the
                    // default effects from being created.
                    font = FontFactory.createSymbolFont(styles, attrs, runAttrs, 32.0F);
                    fontInfo = FontFactory.toConfig(font);
                    color = Color.black;
                    symbolFont = true;
                }
            } else {
                // Kind 27 uses level 89 and kind 14 uses level 0; the level picks both the number
                // font and the attribute key for its styles.
                int level = charStyle.effects.kind == 27 ? 89 : 0;
                font = FontFactory.createNumberFont(styles, attrs, runAttrs, level);
                fontInfo = FontFactory.toConfig(font);
                color = styles.getDefaultTextColor();
                // The same key is passed as both attribute references, so the fill style and
                // effects both come from that one level entry.
                AttrRef key = new AttrRef(styles.getAttrIndex(styles.levelKey(level)));
                metrics = styles.fillStyleFor(key, key, element.getScope());
                decoration = styles.effectsFor(key, key, element.getScope());
                wrapped = styles.usesComplexLayout(attrs, runAttrs);
                // These flags are set on the level fill style after it is built, so the run's own
                // hidden, highlight and box attributes still apply.
                metrics.shadowed = styles.isHidden(attrs, runAttrs, charStyle, true);
                metrics.highlighted = styles.isHighlighted(attrs);
                metrics.boxed = styles.isBoxed(attrs);
                useDefaultStyle = false;
            }
        } else {
            font = FontFactory.createFont(attrs, runAttrs, styles);
            // Kind 23 rescales the font so its pixel size matches the font size of attribute index
            // 30. The factor is that size times POINT_TO_PIXEL divided by the current size, so a
            // font already at the target size gets a factor of 1.
            if (charStyle.effects.kind == 23) {
                AttrRef key = new AttrRef(styles.getAttrIndex(30));
                font = FontFactory.scale(font, styles.getFontSize(key, key) * DlgUtility.POINT_TO_PIXEL / font.getSize());
            }
            fontInfo = FontFactory.toConfig(font);
            // In presentation documents types 1 and 3 leave color as it was; the other
            // presentation types take it from the enclosing shape. All other documents resolve it
            // against the table fill and the paragraph shading colors.
            if (DocTypes.isPresentation(doc.getDocType())) {
                if (doc.getDocType() != 1 && doc.getDocType() != 3) {
                    // getShapeView returns null when no ancestor is a ShapeView, and the color
                    // helper receives that null.
                    color = ShapeTextColors.textColor(this, (ShapeView) getShapeView(), doc);
                }
            } else {
                color = styles.resolveTextColor(attrs, runAttrs, false, tabStyle.fillColor, paraStyle.shadingColor);
            }
        }
        if (useDefaultStyle) {
            // Symbol-font runs skip createEffects, so decoration keeps whatever it held before,
            // which is null after reset.
            metrics = styles.createFillStyle(charStyle.effects, attrs, runAttrs, element.getScope());
            if (!symbolFont) {
                decoration = styles.createEffects(charStyle.effects, attrs, runAttrs, element.getScope());
            }
            wrapped = styles.usesComplexLayout(attrs, runAttrs);
            if (DocTypes.isPresentation(doc.getDocType())) {
                if (getDocument().getDocType() != 1 && getDocument().getDocType() != 3) {
                    // Presentation types 1 and 3 force a black underline; other presentation types
                    // use the shape's underline color and then adjust the underline type.
                    metrics.fillColor = ShapeTextStyle.underlineColor(this, (ShapeView) getShapeView(), doc);
                } else {
                    metrics.fillColor = Color.BLACK;
                }
                metrics.fillType = ShapeTextStyle.underlineType(metrics.fillType, element, paint, doc);
            }
        }
        // Computed after both style branches, so it reflects whichever fill style was finally
        // chosen.
        hasBreak = metrics.highlighted || metrics.shadowed;
        // Border and shading are built only for body runs that are not plain text; paint and the
        // measuring calls read border for insets.
        if (charStyle.effects.isBody && !charStyle.effects.plainText) {
            border = TextRenderer.createBorder(doc, paint, this);
            shading = TextRenderer.createShading(doc, paint, this);
        }
        // A non-null field view makes buildText rebuild the text from a referenced range instead
        // of copying the element text.
        FieldView fieldView = CaptionUtil.findFieldView(this);
        // Handler 5 is used as the field manager; the lookup uses the run's absolute start offset.
        CharInfo field = ((FieldManager) doc.getHandler(5)).fieldAt(getStartOffset(doc));
        if (field != null) {
            String code = FieldCodeUtil.getFieldCode(doc, field);
            if (code != null) {
                // Argument 74 of the field code is resolved to a format value; both it and its
                // kind are stored for ReferenceText.build.
                fontSize = styles.resolveFormat(FieldCodeUtil.getArgument(code, 74));
                spaceWidth = styles.getFormatKind(fontSize);
                // The array is allocated once and reused on later layouts; reset sets it back to
                // null.
                if (escapes == null) {
                    escapes = new boolean[7];
                }
                // The index order is fixed: 0 through 6 hold switches l, n, p, r, t, w and s. When
                // the field has no code, the previous flags stay.
                escapes[0] = FieldCodeUtil.hasSwitch(code, "\\l", true);
                escapes[1] = FieldCodeUtil.hasSwitch(code, "\\n", true);
                escapes[2] = FieldCodeUtil.hasSwitch(code, "\\p", true);
                escapes[3] = FieldCodeUtil.hasSwitch(code, "\\r", true);
                escapes[4] = FieldCodeUtil.hasSwitch(code, "\\t", true);
                escapes[5] = FieldCodeUtil.hasSwitch(code, "\\w", true);
                escapes[6] = FieldCodeUtil.hasSwitch(code, "\\s", true);
            }
        }
        // Built only after the field values above are stored, because buildText reads fontSize,
        // spaceWidth and escapes.
        chars = buildText(fieldView);
        // A shadowed run forces fill type 18, replacing any underline type set above.
        if (metrics.shadowed) {
            metrics.fillType = 18;
        }
        // Cleared so the next paint builds a gradient from the new decoration and not from the old
        // one.
        paintCache = null;
        if (charStyle.hideHiddenText) {
            renderFlags = FontUtils.setBit(renderFlags, 28);
        }
        // Script 2 sets flag 1 and east Asian mode 1 sets flag 0. fillPositions checks flag 0
        // first, so when both are set the east Asian font wins.
        if (styles.getFontScript(attrs) == 2) {
            styleFlags = StyleFlags.set(styleFlags, (byte) 1);
        }
        if (styles.getEastAsianMode(attrs) == 1) {
            styleFlags = StyleFlags.set(styleFlags, (byte) 0);
        }
        // Bit 29 of outlineChar removes the baseline offset, which puts the text back on the
        // normal baseline.
        if (LayoutFlags.isSet(outlineChar, 29)) {
            metrics.baselineOffset = 0.0F;
        }
        // A fallback font replaces the configuration built above, and flag 23 records that it did.
        DocFont fallback = FontUtil.resolveFallback(font, doc, charStyle);
        if (fallback != null) {
            fontInfo = FontFactory.toFallbackConfig(fallback);
            styleFlags = StyleFlags.set(styleFlags, (byte) 23);
        }
    }

    /**
     * Plain runs return the element text unchanged. Field runs rebuild their text from the
     * referenced range, using the format values and switch flags that layout stored.
     */
    private char[] buildText(FieldView fieldView) {
        if (fieldView == null) {
            // Plain runs copy the element text, so chars always match the element for non-field
            // runs.
            return getElement().getText().toCharArray();
        }
        String empty = "";
        // begin and end stay 0 when the field has no parent group, which gives a zero-length
        // range.
        FieldGroupView fieldGroup = (FieldGroupView) fieldView.getParent();
        long begin = 0L;
        long end = 0L;
        if (fieldGroup != null) {
            // Find the start of the referenced range before the field
            for (View view = fieldView.getPrevious(); view != null && !view.isBoundary(); view = view.getPrevious()) {
                if (view.getType() == 3) {
                    begin = view.getStartOffset(getDocument());
                    break;
                }
            }
            // Find the end of the referenced range after the field
            for (View view = fieldView.getNext(); view != null && !view.isBoundary(); view = view.getNext()) {
                if (view.getType() == 3) {
                    end = view.getEndOffset(getDocument());
                    break;
                }
            }
        }
        // The range is passed as start and length; for example begin 100 and end 140 give a length
        // of 40.
        String text = ReferenceText.build(getDocument(), getStartOffset(getDocument()), begin, end - begin, fontSize, spaceWidth, escapes);
        char[] result = text.toCharArray();
        // The generated text is reversed in place and then copied into a new array of the text's
        // length.
        if (uppercase) {
            FontUtil.reverseChars(result, 0, text.length(), 0);
            char[] reversed = result;
            result = new char[text.length()];
            System.arraycopy(reversed, 0, result, 0, text.length());
        }
        return result;
    }

    public final View getShapeView() {
        View view;
        // Climbs the parents to the nearest ShapeView and returns null when there is none.
        for (view = getParent(); view != null && !(view instanceof ShapeView); view = view.getParent()) {}
        return view;
    }

    @Override
    public synchronized void paint(FontConfig g, LayoutParams area, float originX, float originY, float scale) {
        // Shadowed runs are not drawn at all while bit 28 (hide hidden text) is set.
        if (metrics.shadowed && FontUtils.hasFlag(renderFlags, 28)) {
            return;
        }
        DocumentModel doc = getDocument();
        // Converts the run's position into drawing coordinates; the steps below add the baseline,
        // border and direction offsets to it.
        float drawX = this.x + originX;
        float drawY = this.y + originY;
        // The background is drawn first, so the text lands on top of it.
        TextRenderer.paintBackground(g, originX, originY, this, element, doc, metrics, direction, false, scale);
        // Color, font and paint are saved here and restored after drawing, so the caller's
        // graphics state is left as it was.
        Color oldColor = g.getColor();
        int renderMode = g.getRenderMode();
        // Effects and fill paints apply only in render mode 0; any other mode draws in the plain
        // run color.
        if (decoration != null && renderMode == 0) {
            float angle = 0.0F;
            // The fill gradient angle is rotated for the text direction while its paint is made.
            // The original angle is kept in angle and written back in the gradient branch below.
            if (decoration.fill != null && decoration.fill.type == 2 && decoration.fill.gradient != null) {
                angle = decoration.fill.gradient.angle;
                decoration.fill.gradient.angle = LayoutUtils.rotateAngle(direction, angle);
            }
            g.setEffects(decoration);
            // The shading gradient is rotated only while the shadow paint is built and is restored
            // at once.
            if (decoration.shading != null && decoration.shading.gradient != null) {
                float outlineAngle = decoration.shading.gradient.angle;
                decoration.shading.gradient.angle = LayoutUtils.rotateAngle(direction, outlineAngle);
                g.setShadowPaint(CellAttributes3.buildTexture(decoration.shading.gradient, FontCache.getRectangle(drawX, drawY, this.width, this.height, scale)));
                decoration.shading.gradient.angle = outlineAngle;
            }
            // Fill type 1 is a solid color, falling back to the run color when none is set. Type 2
            // is a cached gradient, type 3 a texture over the run's bounds, and type 4 a pattern
            // paint.
            if (decoration.fill != null && decoration.fill.type > 0) {
                if (decoration.fill.type == 1) {
                    if (decoration.fill.solid.color != null) {
                        g.setPaint(decoration.fill.solid.color);
                    } else {
                        g.setPaint(color);
                    }
                } else if (decoration.fill.type == 2) {
                    Rectangle rectangle = FontCache.getRectangle(drawX, drawY, this.width, this.height, scale);
                    // The gradient paint is cached across paints, and only its bounds are updated
                    // each time. layout and reset clear the cache.
                    if (paintCache == null) {
                        paintCache = CellAttributes3.buildTexture(decoration.fill.gradient, rectangle);
                    } else {
                        paintCache.setBounds(rectangle);
                    }
                    g.setPaint(paintCache);
                    if (decoration.fill.gradient != null) {
                        decoration.fill.gradient.angle = angle;
                    }
                } else if (decoration.fill.type == 3) {
                    Rectangle rectangle = FontCache.getRectangle(drawX, drawY, this.width, this.height, scale);
                    g.setPaint(CellAttributes3.buildPaint(decoration.fill.texture, rectangle));
                } else if (decoration.fill.type == 4) {
                    g.setPaint(CellAttributes3.buildTexturePaint(decoration.fill.pattern));
                }
            } else {
                g.setColor(color);
            }
        } else {
            g.setColor(color);
        }
        // Stacked runs do not add the ascent; the glyph drawing handles their baseline.
        boolean stacked = StyleFlags.isStacked(styleFlags);
        // Directions 0 and 1 run horizontally and 2 and 3 vertically, so the ascent moves Y in the
        // first case and X in the second.
        boolean horizontal = direction == 0 || direction == 1;
        if (horizontal) {
            if (!stacked) {
                drawY += fontInfo.getAscent(metrics);
            }
            // The border inset moves the text in: the left space when horizontal, the top space
            // for direction 2, and back by the bottom space for direction 3.
            drawX += border == null ? 0.0F : ((FrameBorder) border).getLeftSpace();
        } else {
            if (!stacked) {
                drawX += fontInfo.getAscent(metrics);
            }
            if (border != null) {
                if (direction == 2) {
                    drawY += ((FrameBorder) border).getTopSpace();
                } else {
                    drawY -= ((FrameBorder) border).getBottomSpace();
                }
            }
        }
        int displayMode = doc.getDisplayMode();
        Font oldFont = g.getFont();
        int charOffset = 0;
        Font font = fontInfo.getFont();
        // The font is rescaled for zoom; at scale 1 the layout font is used unchanged.
        if (scale != 1.0F) {
            font = FontFactory.scale((DocFont) font, scale);
        }
        g.applyFont(font, metrics);
        float lineX = drawX;
        float lineY = drawY;
        // Direction 1 starts at the right edge and direction 3 at the bottom edge. The decoration
        // lines then span the size plus both paddings.
        if (direction == 1) {
            drawX += this.width;
            lineX += this.width + leftPadding + rightPadding;
        } else if (direction == 3) {
            drawY += this.height;
            lineY += this.height + topPadding + bottomPadding;
        }
        // Masking with 0xdf ignores bit 0x20, so fill types 1 and 0x21 both set the line start and
        // position before the text is drawn.
        if (stacked && (metrics.fillType & 0xdf) == 1) {
            metrics.lineStart = startSpace;
            metrics.linePosition = horizontal ? drawY + gap + endSpace : drawX + gap + endSpace;
        }
        // Text is drawn only when chars exist, that is, after layout or refreshText has filled
        // them.
        if (chars != null) {
            TextRenderer.drawChars(this, chars, chars.length, drawX, drawY, g, fontInfo, null, start, charOffset, direction, alignment, wrapped, displayMode, renderFlags, styleFlags, gap, doc, scale);
        }
        Paint oldPaint = g.getPaint();
        // Stores the paint current after the text was drawn into the fill style, for fill styles
        // that ask for it.
        if (metrics.capturePaint) {
            metrics.paint = g.getPaint();
        }
        // Stacked runs draw decoration lines only for fill types above 1; other runs always go
        // through drawLines, which gets the full box.
        if (stacked) {
            if (metrics.fillType > 1) {
                TextRenderer.drawStackedLines(this, null, metrics, g, fontInfo, lineX, lineY, getScale((byte) 0), getScale((byte) 1), startSpace, endSpace, direction, alignment, renderFlags, styleFlags, gap, true, scale);
            }
        } else {
            TextRenderer.drawLines(this, metrics, g, fontInfo, drawX, drawY, originX, originY, this.width, this.height, startSpace, endSpace, direction, alignment, renderFlags, scale);
        }
        g.setFont(oldFont);
        g.setColor(oldColor);
        g.setPaint(oldPaint);
        // Effects are reset to NONE only when this run set them, which matches the setEffects call
        // above.
        if (decoration != null) {
            g.setEffects(TextEffects.NONE);
        }
    }

    @Override
    public long findNext(long offset, boolean forward, boolean extend, boolean[] bias, boolean visual) {
        DocumentModel doc = getDocument();
        // Offsets -1 and -2 are entry markers: -1 enters from the end at end minus one with bias
        // false, and -2 enters from the start at start plus one with bias true.
        if (offset == -1L) {
            bias[0] = false;
            return getEndOffset(doc) - 1L;
        }
        if (offset == -2L) {
            bias[0] = true;
            return getStartOffset(doc) + 1L;
        }
        long next;
        // Stepping past the run returns the opposite marker. For example, with start 10 and length
        // 3 the end is 13: forward from 12 gives 13 with bias true, and forward from 13 returns
        // -2.
        if (forward) {
            next = offset + 1L;
            long end = getEndOffset(doc);
            if (next > end) {
                return -2L;
            }
            if (next == end) {
                bias[0] = true;
            }
        } else {
            next = offset - 1L;
            long begin = getStartOffset(doc);
            if (next < begin) {
                return -1L;
            }
            if (next == begin) {
                bias[0] = false;
            }
        }
        return next;
    }

    @Override
    public long findPrevious(long offset, boolean forward, boolean extend, boolean[] bias, boolean visual) {
        // For entry markers the chosen edge depends on direction: -1 lands at the start for
        // directions 1 and 3, and -2 lands at the start for directions 0 and 2. Otherwise the end
        // is used.
        if (offset < 0L) {
            DocumentModel doc = getDocument();
            boolean fromStart;
            if (offset == -1L) {
                fromStart = direction == 1 || direction == 3;
            } else {
                fromStart = direction == 0 || direction == 2;
            }
            if (fromStart) {
                bias[0] = true;
                return getStartOffset(doc) + 1L;
            }
            bias[0] = false;
            return getEndOffset(doc) - 1L;
        }
        // Reversed directions move the other way
        if (direction == 1) {
            forward = !forward;
        } else if (direction == 3) {
            forward = !forward;
        }
        return findNext(offset, forward, extend, bias, visual);
    }

    @Override
    public CaretRect modelToView(long offset, boolean bias, CaretRect rect) {
        DocumentModel doc = getDocument();
        // Builds a zero-thickness caret whose length is the font height: width 0 for horizontal
        // runs and height 0 for vertical ones.
        CaretRect bounds = toBounds(rect);
        // An offset at or before the start puts the caret on the leading edge for the direction.
        // For direction 0 the leading caret moves left by leftPadding and the trailing caret right
        // by rightPadding.
        if (offset <= getStartOffset(doc)) {
            if (direction == 0) {
                bounds.set(bounds.x - leftPadding, bounds.y, 0.0F, getAscentValue(doc));
            } else if (direction == 1) {
                bounds.set(bounds.x + bounds.width, bounds.y, 0.0F, getAscentValue(doc));
            } else if (direction == 2) {
                bounds.set(bounds.x, bounds.y, getAscentValue(doc), 0.0F);
            } else {
                bounds.set(bounds.x, bounds.y + bounds.height, getAscentValue(doc), 0.0F);
            }
        } else if (direction == 0) {
            bounds.set(bounds.x + bounds.width + rightPadding, bounds.y, 0.0F, getAscentValue(doc));
        } else if (direction == 1) {
            bounds.set(bounds.x, bounds.y, 0.0F, getAscentValue(doc));
        } else if (direction == 2) {
            bounds.set(bounds.x, bounds.y + bounds.height, getAscentValue(doc), 0.0F);
        } else {
            bounds.set(bounds.x, bounds.y, getAscentValue(doc), 0.0F);
        }
        return bounds;
    }

    @Override
    public long hitTest(float px, float py, boolean[] bias, boolean strict) {
        DocumentModel doc = getDocument();
        // Only the x coordinate is tested: the left half maps to the start with bias true, and the
        // right half to the end.
        if (px < getX() + getWidth() / 2.0F) {
            bias[0] = true;
            return getStartOffset(doc);
        }
        bias[0] = false;
        return getEndOffset(doc);
    }

    @Override
    public long getStartOffset(DocumentModel doc) {
        return getParentStart(doc) + start;
    }

    public long getParentStart(DocumentModel doc) {
        // Uses the paragraph start of the nearest ancestor of type 3 or 4, and falls back to 0
        // when there is none.
        for (View view = getParent(); view != null; view = view.getParent()) {
            if (view.getType() == 3 || view.getType() == 4) {
                return view.getParagraphStart(doc);
            }
        }
        return 0L;
    }

    @Override
    public short getKind() {
        return 0;
    }

    @Override
    public View createFragment(DocumentModel doc, long from, long to) {
        return null;
    }

    @Override
    public float measureWidth(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle) {
        long begin = getStartOffset(doc);
        // Measures the whole run, from its absolute start over length characters.
        return measureRange(doc, charStyle, paraStyle, shapeStyle, begin, begin + length, false);
    }

    @Override
    public float measureRange(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, long from, long to, boolean withBorder) {
        float span;
        // The simple measuring path is taken only when both alignment nibbles are zero and the run
        // is vertical. withBorder then adds the top border space.
        if ((byte) (alignment >> 4) == 0 && (alignment & 0xf) == 0 && direction != 0 && direction != 1) {
            span = TextRenderer.measureSimple(chars, fontInfo, metrics, this.y, null, start, wrapped, direction, charStyle.layoutMode, Float.MAX_VALUE, renderFlags, styleFlags);
            if (withBorder) {
                span += getBorder() != null ? ((FrameBorder) getBorder()).getTopSpace() : 0.0F;
            }
        } else {
            // The general path measures all of chars. withBorder adds the bottom border space for
            // vertical runs and the left space for horizontal ones.
            span = TextRenderer.measure(this, chars, 0, chars == null ? 0 : chars.length, fontInfo, metrics, doc, charStyle, paraStyle, shapeStyle, this.y, null, start, wrapped, alignment, direction, charStyle.layoutMode,
                    Float.MAX_VALUE, 0, (byte) 0, false, styleFlags, true);
            if (withBorder) {
                if (direction != 0 && direction != 1) {
                    span += getBorder() != null ? ((FrameBorder) getBorder()).getBottomSpace() : 0.0F;
                } else {
                    span += getBorder() != null ? ((FrameBorder) getBorder()).getLeftSpace() : 0.0F;
                }
            }
        }
        return span;
    }

    @Override
    public float getAscentValue(DocumentModel doc) {
        // Returns the font height under the fill style, which is also used as the caret length in
        // modelToView.
        return fontInfo.getHeight(metrics);
    }

    @Override
    public float getDescentValue(DocumentModel doc) {
        // Adds the descent, using the maximum descent when the run holds tall characters.
        return getAscentValue(doc) + getDescent();
    }

    @Override
    public long hitTest(DocumentModel doc, float px, float py) {
        return -1L;
    }

    @Override
    public float getBaselineRatio(int axis) {
        // Only axis 1 has a ratio: ascent over height, so ascent 12 and height 16 give 0.75. All
        // other axes return 0.
        if (axis == 1) {
            float height = fontInfo.getHeight(metrics);
            return fontInfo.getAscent(metrics) / height;
        }
        return 0.0F;
    }

    @Override
    public void setStart(int start) {
        this.start = start;
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public void setEnd(int end) {
        // Length depends on the current start, so setStart must come first; start 5 and end 9 give
        // length 4.
        length = end - start;
    }

    @Override
    public long getEndOffset(DocumentModel doc) {
        return getStartOffset(doc) + length;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public long getParagraphStart(DocumentModel doc) {
        return doc.getParagraphStart(getStartOffset(doc));
    }

    @Override
    public long getParagraphEnd(DocumentModel doc) {
        return doc.getParagraphEnd(getStartOffset(doc));
    }

    @Override
    public byte getAlignmentMode() {
        return alignment;
    }

    @Override
    public void setAlignmentMode(byte alignment) {
        this.alignment = alignment;
    }

    @Override
    public void setTab(boolean tab) {}

    @Override
    public boolean isTab() {
        return false;
    }

    @Override
    public void setTabIndex(int tabIndex) {}

    @Override
    public void setUppercase(boolean uppercase) {
        this.uppercase = uppercase;
    }

    @Override
    public boolean isUppercase() {
        return uppercase;
    }

    @Override
    public float getKashidaWidth() {
        // Width of U+0640, the Arabic tatweel, in this run's font and fill style.
        return fontInfo.charWidth('\u0640', metrics, wrapped, renderFlags);
    }

    @Override
    public float getAdjustedWidth(byte axis, float available) {
        // Grows the width for axis 0, or the height otherwise, by one tatweel only when available
        // space exceeds it. Available 10 with a width of 4 adds and returns 4; available 4 returns
        // 0.
        float kashida = fontInfo.charWidth('\u0640', metrics, wrapped, renderFlags);
        if (available - kashida > 0.0F) {
            if (axis == 0) {
                this.width += kashida;
            } else {
                this.height += kashida;
            }
            return kashida;
        }
        return 0.0F;
    }

    @Override
    public FillStyle getFill() {
        return metrics;
    }

    @Override
    public TextEffects getEffects() {
        return decoration;
    }

    @Override
    public int getRenderFlags() {
        return renderFlags;
    }

    @Override
    public void setRenderFlags(int renderFlags) {
        this.renderFlags = renderFlags;
    }

    @Override
    public int getStyleFlags() {
        return styleFlags;
    }

    @Override
    public void setStyleFlags(int styleFlags) {
        this.styleFlags = styleFlags;
    }

    @Override
    public byte getEmphasisMark() {
        return 0;
    }

    @Override
    public void setEmphasisMark(byte mark) {}

    @Override
    public void setGap(float gap) {
        this.gap = gap;
    }

    @Override
    public float getGap() {
        return gap;
    }

    @Override
    public int getStyleBits() {
        return styleBits;
    }

    @Override
    public float getEndSpace() {
        return endSpace;
    }

    @Override
    public void setExtraSpace(float extraSpace) {
        this.extraSpace = extraSpace;
    }

    @Override
    public void setSpaceAdjust(float spaceAdjust) {
        this.spaceAdjust = spaceAdjust;
    }

    @Override
    public void setTabStop(int group) {
        this.group = group;
    }

    @Override
    public int getTabStop() {
        return group;
    }

    @Override
    public void setExtraBefore(float width) {}

    @Override
    public void setExtraAfter(float width) {}

    @Override
    public float getExtraBefore() {
        return 0.0F;
    }

    @Override
    public float getExtraAfter() {
        return 0.0F;
    }

    @Override
    public void invalidate() {}

    @Override
    public FontConfig getFontConfig() {
        return fontInfo;
    }

    @Override
    public int breakAt(DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float available, int flags, TextRun paint) {
        int charOffset = 0;
        int result;
        // Uses the same simple-path test as measureRange, so breaking and measuring agree on one
        // method.
        if ((byte) (alignment >> 4) == 0 && (alignment & 0xf) == 0 && direction != 0 && direction != 1) {
            result = TextRenderer.fitSimple(chars, fontInfo, metrics, available, null, start, wrapped, charStyle.layoutMode, this, getStartOffset(doc), flags, charStyle, paraStyle, 0);
        } else {
            // The general fit may change length, so it is saved before the call and restored after
            // it.
            int savedLength = this.length;
            result = TextRenderer.fit(chars, fontInfo, metrics, available, null, start, wrapped, charStyle.layoutMode, this, getStartOffset(doc), flags, charStyle, paraStyle, shapeStyle, doc, alignment, direction, 0, styleFlags);
            this.length = savedLength;
        }
        boolean keepWhole = LayoutFlags.isSet(flags, 4);
        // 2 means the run does not fit
        if (result == 2) {
            if (!keepWhole) {
                this.length = 0;
                this.width = 0.0F;
                this.height = 0.0F;
            } else {
                result = 0;
            }
        } else if (this.length == 0) {
            // A run that fits is given at least one character, so the line always moves forward.
            this.length = 1;
        }
        // Set on every call, whatever the result.
        paraStyle.modified = true;
        return result;
    }

    @Override
    public void setStartSpace(float startSpace) {
        this.startSpace = startSpace;
    }

    @Override
    public void setEndSpace(float endSpace) {
        this.endSpace = endSpace;
    }

    @Override
    public void fillPositions(float[] result, DocumentModel doc, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, LineContext line, boolean horizontal, boolean trailing,
            byte mode, boolean visual, float[] advances, byte kind) {
        FontConfig config = getFontConfig();
        float position = horizontal ? getX() : getY();
        ScriptFont scriptFont = config.latin;
        // Script flags are checked in the order 0, 1, 2, 3, 4, so the first set flag picks the
        // font; with none set the Latin font is used.
        if (StyleFlags.isSet(styleFlags, (byte) 0)) {
            scriptFont = config.eastAsian;
        } else if (StyleFlags.isSet(styleFlags, (byte) 1)) {
            scriptFont = config.latin;
        } else if (StyleFlags.isSet(styleFlags, (byte) 2)) {
            scriptFont = config.other;
        } else if (StyleFlags.isSet(styleFlags, (byte) 3)) {
            scriptFont = config.complex;
        } else if (StyleFlags.isSet(styleFlags, (byte) 4)) {
            scriptFont = config.symbol;
        }
        float advance = TextRenderer.charAdvance(scriptFont, advances, this, charStyle, trailing, mode, position, visual);
        // Horizontal runs scale by getScale(1) and vertical runs by getScale(0). result receives
        // the scaled advance, the scaled second advance entry and the factor itself.
        float factor = horizontal ? getScale((byte) 1) : getScale((byte) 0);
        result[0] = advance * factor;
        result[1] = advances[1] * factor;
        result[2] = factor;
    }

    @Override
    public float getDescent() {
        if (hasTallChars()) {
            return fontInfo.getMaxDescent(metrics);
        }
        return fontInfo.getDescent(metrics);
    }

    public boolean hasTallChars() {
        // Returns true on the first tall character; a null array counts as having none.
        if (chars != null) {
            int count = chars.length;
            for (int i = 0; i < count; i++) {
                if (FontUtil.isTallChar(chars[i], wrapped)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public boolean hasBreak() {
        return hasBreak;
    }

    @Override
    public void setOutline(byte outline) {
        this.outline = outline;
    }

    @Override
    public byte getOutline() {
        return outline;
    }

    @Override
    public void setOverhang(float overhang) {}

    @Override
    public float getOverhang() {
        return 0.0F;
    }

    @Override
    public float getExtent(boolean leading) {
        // Returns the border's right space for vertical runs and its bottom space for horizontal
        // ones, and 0 without a border.
        if (border != null) {
            if (direction != 0 && direction != 1) {
                return ((FrameBorder) border).getRightSpace();
            }
            return ((FrameBorder) border).getBottomSpace();
        }
        return 0.0F;
    }

    @Override
    public boolean intersects(float left, float top, float areaWidth, float areaHeight) {
        float startX = this.x - leftPadding;
        float startY = this.y - topPadding;
        float width = this.width;
        float height = this.height;
        // Any zero or negative size returns false. Otherwise only the reading axis is compared,
        // with padding included: a horizontal run at x 10 with width 20 and no padding covers 10
        // to 30, so an area from 25 to 35 overlaps it.
        if (!(areaWidth <= 0.0F) && !(areaHeight <= 0.0F) && !(width <= 0.0F) && !(height <= 0.0F)) {
            float right = areaWidth + left;
            float bottom = areaHeight + top;
            float endX = width + (this.x + rightPadding);
            float endY = height + (this.y + bottomPadding);
            if ((direction != 0 && direction != 1 || !(startX < right) || !(left < endX)) && (direction != 2 && direction != 3 || !(startY < bottom) || !(top < endY))) {
                return false;
            }
            return true;
        }
        return false;
    }

    public char[] getChars() {
        return chars;
    }

    @Override
    public void setPosition(long anchor) {}

    @Override
    public int getBreakType() {
        return 0;
    }

    @Override
    public boolean isWrapped() {
        return wrapped;
    }

    @Override
    public byte getCombineType() {
        return 0;
    }

    @Override
    public void setStyle(byte style) {
        this.style = style;
    }

    @Override
    public byte getStyle() {
        return style;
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
    public int getType() {
        return 48;
    }

    public void setContext(TextRun element) {
        this.element = element;
    }

    @Override
    public Object copy() {
        // Only the element, start, length, color and the same FontConfig object are carried over.
        // fill style, chars and effects stay empty until layout runs on the copy.
        TextRun3 copy = new TextRun3(element);
        copy.start = start;
        copy.length = length;
        copy.fontInfo = fontInfo;
        copy.color = color;
        return copy;
    }

    @Override
    public void recycle() {
        // A run goes back to the pool only when it is not dirty, and it is then marked dirty. A
        // second recycle therefore does not recycle it twice.
        if (!dirty) {
            ViewPool.fieldRuns.recycle(this);
            dirty = true;
        }
    }

    @Override
    public void setInUse(boolean dirty) {
        // Passing false arms the next recycle call so it returns the run to the pool.
        this.dirty = dirty;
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
    public float getRotation() {
        return metrics.rotation;
    }

    public void refreshText(FieldView fieldView) {
        // Rebuilds the field text and reverses it when uppercase is set.
        char[] text = buildText(fieldView);
        if (uppercase) {
            FontUtil.reverseChars(text, 0, text.length, 0);
            char[] reversed = text;
            text = new char[text.length];
            System.arraycopy(reversed, 0, text, 0, text.length);
        }
        // Geometry changes only when the character count differs from existing chars. delta is the
        // new text width minus the current width, and a parent view of type 1 grows by the same
        // delta.
        if (chars != null && text.length != chars.length) {
            float delta = fontInfo.textWidth(text, 0, text.length, metrics, false, renderFlags) - this.width;
            setWidth(delta + this.width);
            View parent = getParent();
            if (parent != null && parent.getType() == 1) {
                parent.setWidth(parent.getWidth() + delta);
            }
            // Shift the following views; a tab absorbs the change if it is wide enough
            for (View next = getNext(); next != null; next = next.getNextSibling()) {
                if (next.getType() == 0 && ((TabView) next).isTab()) {
                    if (next.getWidth() >= delta) {
                        next.setWidth(next.getWidth() - delta);
                        break;
                    }
                    next.setX(next.getX() + delta);
                } else {
                    next.setX(next.getX() + delta);
                }
            }
        }
        chars = text;
    }

    @Override
    public byte getDecorationType() {
        // isTab always returns false in this class, so the result comes from the style bits,
        // checked from 4 upward. The lowest set bit wins.
        if (isTab()) {
            return 3;
        }
        if ((styleBits & 4) != 0) {
            return 0;
        }
        if ((styleBits & 8) != 0) {
            return 1;
        }
        if ((styleBits & 0x10) != 0) {
            return 2;
        }
        if ((styleBits & 0x20) != 0) {
            return 3;
        }
        if ((styleBits & 0x40) != 0) {
            return 4;
        }
        return 0;
    }

    @Override
    public void setDecorationType(byte transform) {
        // Bits are only ever added, never cleared. Setting type 3 and then type 1 leaves 0x20 and
        // 0x8 set, and getDecorationType then returns 1.
        if (transform == 0) {
            styleBits |= 4;
        } else if (transform == 1) {
            styleBits |= 8;
        } else if (transform == 2) {
            styleBits |= 0x10;
        } else if (transform == 3) {
            styleBits |= 0x20;
        } else if (transform == 4) {
            styleBits |= 0x40;
        } else {
            styleBits |= 4;
        }
    }

    @Override
    public boolean isMarked() {
        if ((styleBits & 0x10000) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public void setMarked(boolean marked) {
        // The marked flag is kept in bit 0x10000, apart from the decoration-type bits.
        styleBits = marked ? styleBits | 0x10000 : styleBits & ~0x10000;
    }

    @Override
    public synchronized void reset() {
        super.reset();
        fontInfo = null;
        color = null;
        start = 0;
        length = 0;
        this.width = 0.0F;
        this.height = 0.0F;
        metrics = null;
        chars = null;
        escapes = null;
        // Effects are disposed before being dropped, so the next layout must create new ones.
        if (decoration != null) {
            decoration.dispose();
            decoration = null;
        }
        paintCache = null;
        extraSpace = 0.0F;
        spaceAdjust = 0.0F;
        styleFlags = 0;
        gap = 0.0F;
        group = 0;
        // The run goes back to the pool only when setInUse(false) was called earlier; otherwise
        // recycle does nothing.
        recycle();
    }
}
