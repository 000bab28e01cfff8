/*
 * Lays out, measures and paints an embedded object (an ISolidObject) that sits inside a line of
 * text as a single run. layout resolves the fonts, fill style and text effects from the style
 * manager and looks the object up by the element's object index. measureRange, getAscentValue and
 * breakAt take their sizes from the object's bounds, using width or height according to direction.
 * drawText paints the run's decorations and hands the object to paintContent, which aligns it,
 * translates and clips the canvas, and draws the shape and its selection handles. Instances are
 * pooled, and layout must run before measuring or drawing because fontSet, textStyle, solidObject
 * and bounds are set there.
 */
package app.text.layout3;

import app.editor.layout.PrintLayoutView;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontInfoCache;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.PooledGraphics;
import emo.commonkit.font.TextFontMetrics;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SpreadsheetDocument;
import emo.interfaces.spreadsheet.Worksheet;

import app.attrs.AttributeSet2;
import app.base.editor.DocStatistics;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.DrawingDefaults;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.TextEffects;
import app.border2.TableHelper;
import app.draw.pattern.PooledFrameBorder;
import app.pool.Poolable;
import app.pool.Segment;
import app.view2.ContentView;
import app.view.control.ControlEditor;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.model.DocumentModel;
import app.core.view.doc.TextElement;
import app.doc.model.TextRun;
import app.core.view.node.Block;
import app.geom.render.Bounds;
import app.geom.render.CellRef;
import app.layout.flow.ContainerBox;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import g.x.b.OfdExporter;
import app.grid.layout.TableCellLayout;
import app.grid.layout.TableLayout;
import app.grid.layout.TableLayoutUtil;
import app.shape.edit.ShapeUtils;
import app.shape.GroupShape2;
import app.shape.ShapeObject;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.pagetext.StylePreviewField;
import app.barcode.ShapeEditor;
import app.barcode.ShapeLayoutUtil;
import app.preview.PreviewController;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.text.page.band.PageBandBox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import sun.java2d.SunGraphics2D;

/**
 * Caret navigation treats the whole object as one unit with only a start and an end position.
 * Offsets are stored relative to the caret offset of the nearest ancestor node whose index is 3 or
 * 4.
 */
public class TextObject2 extends BaseLayout implements CellRef, Poolable {
    /**
     * Start offset relative to the base position from computeBasePosition, so the run keeps its
     * place when the ancestor moves.
     */
    protected int offsetX;
    /**
     * Length of the run in document positions. breakAt sets it to 0 when the object cannot fit and
     * may not overflow.
     */
    protected int width;
    /**
     * Font metrics chosen by layout, or by its replacement-font step. drawText, paintShadow,
     * paintStrike and splitAt read it without a null check.
     */
    protected CompositeFontMetrics fontSet;
    /**
     * Fill and decoration style built by layout. drawText changes its kind, fillType and paint
     * while painting and restores kind and fillType before it returns.
     */
    protected FillStyle textStyle;
    /**
     * Object shown by this run. While it is null, measuring returns 0, drawText paints nothing and
     * isEnabled reports true.
     */
    private ISolidObject solidObject;
    /**
     * Passed to cjkAdvance in getAscent and getAdjustedWidth. layout sets it from the style
     * manager for the current element pair.
     */
    private boolean hasFontMetrics;
    private boolean selected;
    private byte alignment;
    /**
     * Pool bookkeeping: the segment and slot are set and read through the Poolable accessors and
     * are not used elsewhere in this class.
     */
    private Segment itemState;
    private int itemIndex;
    /**
     * When this is false, the next recycle hands the run back to the line cache and sets it true
     * again.
     */
    private boolean visible = true;
    public float posX;
    public float posY;
    private byte verticalAlign;
    /**
     * When this is set, paintContent skips drawing the object. It still applies and restores the
     * translation.
     */
    private boolean solidFlag;
    /**
     * Reused output rectangle for getBoundsWithBorder. It is allocated in layout and set to null
     * by recycle, so draw and measure calls that read it depend on layout having run since then.
     */
    private Rectangle2D.Float bounds;
    /**
     * True when the type bits of the start offset equal one fixed constant. paintContent draws
     * selection and handles only when this is set.
     */
    private boolean hasFrame;
    /**
     * Marks object content of type 17 on the flag-10 path. It allows result 3 in breakAt and
     * changes where strike and shadow are painted.
     */
    private boolean hasLinkedText;
    /**
     * Bit 32 follows textProp.emphasis == 1. drawText uses it to choose a 1.5 or 0.5 pixel offset
     * for the decoration line.
     */
    private byte flags;
    private byte borderStyle;
    /**
     * Taken from layProp.tabPositions. paintContent adds these up as running segment lengths to
     * find the clip width.
     */
    private float[] charWidths;
    private float[] charHeights;
    private TextEffects textRun;
    /**
     * Cached gradient paint for fill type 2. drawText reuses it with new bounds, and layout and
     * clearChildren set it to null.
     */
    private MultiStopGradientPaint texturePaint;
    private float marginTop;
    private float marginBottom;
    /**
     * Added to the baseline offset in paintShadow and passed to drawSpan. clearChildren resets it
     * to -1.
     */
    private float lineSpacing;
    /**
     * Bit flags. Bits 0 to 4 select which font metrics are used, bit 4 also enables the
     * fill-colour and shadow/underline paths, and layout sets bit 23 when a replacement font is
     * used.
     */
    public int styleFlags;
    public Color fillColor;
    private int tabIndex;
    /**
     * Exposed as the render flags. paintShadow tests flag 29 of it.
     */
    public int orientation;

    /**
     * Used by the pool. setContext must be called before layout, which reads this.context.
     */
    public TextObject2() {
    }

    public TextObject2(TextRun context) {
        setContext(context);
    }

    public void setContext(TextRun context) {
        this.context = context;
    }

    @Override
    public short getKind() {
        // Always 0 for this run.
        return 0;
    }

    @Override
    public LayoutNode split(DocumentModel context, long selStart, long selEnd) {
        // Always null, so a selection can never split the object run.
        return null;
    }

    @Override
    public long hitTest(DocumentModel context, float x, float y) {
        // Ignores the coordinates and always returns the start offset.
        return this.getStartOffset(context);
    }

    @Override
    public float getRotation() {
        // Reads textStyle, so it needs a completed layout.
        return this.textStyle.shiftY;
    }

    @Override
    public float measureWidth(DocumentModel context, CharStyle textProp, ParaStyle objProp, ShapeStyle arProp) {
        // Measures the range from the start offset to start plus width. measureRange does not read
        // the positions, so the result is the object's size along the line.
        long posStart = this.getStartOffset(context);
        return this.measureRange(context, textProp, objProp, arProp, posStart, posStart + this.width, false);
    }

    @Override
    public float measureRange(DocumentModel context, CharStyle textProp, ParaStyle objProp, ShapeStyle arProp, long posStart, long posEnd, boolean isLine) {
        // The extent along the line is the object's width for directions 0 and 1 and its height
        // otherwise. When isLine is set, it also adds one border side. Example: a horizontal
        // object 40 wide with a left border of 2 gives 42.
        float extent = 0.0F;
        if (this.direction == 0 || this.direction == 1) {
            if (this.solidObject != null) {
                // A ShapeObject whose getFixedSize is not -1 is measured by its margin bounds. Any
                // other object is measured by its border bounds, which are written into the shared
                // bounds rectangle.
                extent = this.solidObject instanceof ShapeObject && ((ShapeObject) this.solidObject).getFixedSize() != -1.0F ? ShapeLayoutUtil.getBoundsWithMargin((ShapeObject) this.solidObject).width : ShapeLayoutUtil.getBoundsWithBorder(this.solidObject, this.bounds).width;
            }
            if (isLine) {
                extent += this.getFrameBorder() != null ? ((PooledFrameBorder) this.getFrameBorder()).getLeftSize() : 0.0F;
            }
        } else {
            if (this.solidObject != null) {
                extent = this.solidObject instanceof ShapeObject && ((ShapeObject) this.solidObject).getFixedSize() != -1.0F ? ShapeLayoutUtil.getBoundsWithMargin((ShapeObject) this.solidObject).height : ShapeLayoutUtil.getBoundsWithBorder(this.solidObject, this.bounds).height;
            }
            if (isLine) {
                // Vertical runs add the bottom border for direction 3 and the top border
                // otherwise.
                if (this.direction == 3) {
                    extent += this.getFrameBorder() != null ? ((PooledFrameBorder) this.getFrameBorder()).getBottomSize() : 0.0F;
                } else {
                    extent += this.getFrameBorder() != null ? ((PooledFrameBorder) this.getFrameBorder()).getTopSize() : 0.0F;
                }
            }
        }

        // With no object the result is 0, plus only the border side when isLine is set.
        return extent;
    }

    @Override
    public float getAscentValue(DocumentModel context) {
        // Reports the object's whole size across the line as its ascent: width for vertical
        // directions and height for directions 0 and 1.
        if (this.direction != 0 && this.direction != 1) {
            return this.solidObject != null ? (this.solidObject instanceof ShapeObject && ((ShapeObject) this.solidObject).getFixedSize() != -1.0F ? ShapeLayoutUtil.getBoundsWithMargin((ShapeObject) this.solidObject).width : ShapeLayoutUtil.getBoundsWithBorder(this.solidObject, this.bounds).width) : 0.0F;
        }
        return this.solidObject != null ? (this.solidObject instanceof ShapeObject && ((ShapeObject) this.solidObject).getFixedSize() != -1.0F ? ShapeLayoutUtil.getBoundsWithMargin((ShapeObject) this.solidObject).height : ShapeLayoutUtil.getBoundsWithBorder(this.solidObject, this.bounds).height) : 0.0F;
    }

    @Override
    public float getDescentValue(DocumentModel context) {
        // getExtraWidth always returns 0, so descent always equals ascent.
        return this.getAscentValue(context) + this.getExtraWidth();
    }

    @Override
    public void layout(DocumentModel context, TextRun span, CharStyle textProp, ShapeStyle arProp, ParaStyle layProp, int lineIndent) {
        // Resolves fonts and styles for the element pair (this run's element, next span's
        // element), then finds the object, sets the frame and linked-text flags, and applies
        // effect borders, fills and preview overrides.
        TextElement p = this.context.getElement();
        TextElement next = span == null ? null : span.getElement();
        AttrStyleManager symbolMgr = (AttrStyleManager) context.getStyleManager();
        app.preview.ShapeStyle cInfo = null;
        TextEditor pane = (TextEditor) this.getComponent();
        DocumentPane docPane = pane instanceof DocumentPane ? (DocumentPane) pane : null;
        CompositeFont fg;
        // Without active effects the styles are built from style-manager attribute 0. With active
        // effects they are derived from textProp.effects and the element pair.
        if (!textProp.effects.active) {
            fg = FontCache.getTextFontGroup(symbolMgr, p, next, 0);
            this.fontSet = FontCache.getCompositeFontMetrics(fg);
            AttributeSet2 as = new AttributeSet2(symbolMgr.getAttr(0));
            this.textStyle = symbolMgr.createFillStyle(as, as, this.context.getStyleIndex());
            this.textRun = symbolMgr.createTextEffects(as, as, this.context.getStyleIndex());
            this.hasFontMetrics = symbolMgr.hasFontMetrics(p, next);
        } else {
            fg = FontCache.getCellFont(p, next, symbolMgr);
            // For effect flag 23 the font is scaled so its size matches attribute 30's point size
            // converted to pixels. Example: a target of 16 pixels over a current size of 8 gives a
            // scale of 2.
            if (textProp.effects.flags == 23) {
                AttributeSet2 as = new AttributeSet2(symbolMgr.getAttr(30));
                float fs = symbolMgr.getFontSize(as, as) * DlgUtility.POINT_TO_PIXEL / fg.getSize();
                fg = FontCache.scale(fg, fs);
            }

            this.fontSet = FontCache.getCompositeFontMetrics(fg);
            this.textStyle = symbolMgr.getFillStyle(textProp.effects, p, next, this.context.getStyleIndex());
            this.textRun = symbolMgr.getTextEffects(textProp.effects, p, next, this.context.getStyleIndex());
            this.hasFontMetrics = symbolMgr.hasFontMetrics(p, next);
            // Bit 4 of styleFlags enables the separate fill colour that drawText, paintShadow and
            // paintStrike use.
            if (FontLayoutUtil.isBit4Set(this.styleFlags)) {
                this.fillColor = symbolMgr.getFillColor(p, next, false, arProp.dirty, layProp.lineIndex, textProp);
            }
        }

        // The object is looked up with key 49 and the element's object index. A failed lookup
        // leaves solidObject null, and the later measuring and drawing then do nothing.
        int solidObj = 49;
        int w = symbolMgr.getObjectIndex(p);
        this.solidObject = (ISolidObject) CellLookup.getObject(context.getDocument(), solidObj, w);
        if (this.solidObject != null) {
            this.solidFlag = LayoutUtils.isBlockedForType(this.solidObject, textProp.effects.flags);
            // bounds is allocated once and then reused as the out-parameter of every
            // getBoundsWithBorder call. recycle drops it.
            if (this.solidObject != null && this.bounds == null) {
                this.bounds = new Rectangle2D.Float();
            }

            // The flag uses the position's type bits. TextEditUtil.getTypeBits interprets that
            // encoding.
            long pos = this.getStartOffset(context);
            this.hasFrame = TextEditUtil.getTypeBits(pos) == 5764607523034234880L;
            // hasLinkedText is recomputed only on this path. Otherwise it keeps its earlier value
            // until clearChildren resets it.
            if (this.solidObject != null && !this.hasFrame && textProp.effects.flags == 10) {
                SolidContentInterface data = this.solidObject.getDataByPointer();
                this.hasLinkedText = data != null && data.getContentType() == 17;
            }
        }

        // -33 clears only bit 32 and leaves the other flag bits as they were.
        if (textProp.emphasis == 1) {
            this.flags = (byte) (this.flags | 32);
        } else {
            this.flags = (byte) (this.flags & -33);
        }

        // A shadowed style at baseline 0 is switched to fill type 18 before any preview override.
        if (this.textStyle.shadowed && textProp.baseline == 0) {
            this.textStyle.fillType = 18;
        }

        // Effect borders and texture fills are built only when effects are active and not locked.
        // A preview render state can then override them.
        if (textProp.effects.active && !textProp.effects.locked) {
            this.border = LayoutUtils.createBorderWithStyle(context, span, this, symbolMgr.getBorderAttrs(p, span));
            this.fillPaint = LayoutUtils.createTexturePaint(context, span, this);
            // In scroll mode 1 the preview state applies only if this run's start-to-end range
            // lies inside one of its ranges. Otherwise cInfo is set back to null.
            if (docPane != null && docPane.getScrollMode() == 1) {
                cInfo = docPane.getRenderState();
                if (!PreviewController.containsRange(docPane, cInfo.getRanges(), this.getStartOffset(context), this.getEndOffset(context))) {
                    cInfo = null;
                }
            }

            if (cInfo != null) {
                Paint lineType = cInfo.getPaint();
                // A preview paint replaces the fill, and so does an explicit no-paint, which
                // stores null.
                if (lineType != null || cInfo.isNoPaint()) {
                    this.fillPaint = lineType;
                }

                Color electiveAttrs = cInfo.getLineColor();
                int i = cInfo.getLineType();
                // A preview line colour, or line type 1, produces a border at half width in that
                // colour. Line type 2 stores null attributes and rebuilds the border without them.
                if (electiveAttrs != null || i == 1) {
                    short[] borderAttrs = symbolMgr.scaleBorderWidth(0.5F, symbolMgr.putColor(electiveAttrs, symbolMgr.newAttrs(0, new short[0])));
                    symbolMgr.setSecondaryArray(new AttributeSet2(), borderAttrs);
                    this.border = LayoutUtils.createBorderWithStyle(context, null, this, borderAttrs);
                } else if (i == 2) {
                    symbolMgr.setSecondaryArray(new AttributeSet2(), null);
                    this.border = LayoutUtils.createBorderWithStyle(context, null, this, null);
                }

                int dashIndex = cInfo.getDashIndex();
                // A positive dash index replaces the fill type directly.
                if (dashIndex > 0) {
                    this.textStyle.fillType = (byte) dashIndex;
                }

                Color shadowColor = cInfo.getShadowColor();
                // A preview shadow colour, or an explicit no-shadow, sets the fill colour and
                // turns antialias off. A fill type of 0 is raised to 2 so that the decoration is
                // still drawn.
                if (shadowColor != null || cInfo.isNoShadow()) {
                    this.textStyle.fillColor = shadowColor;
                    this.textStyle.antialias = false;
                    if (this.textStyle.fillType == 0) {
                        this.textStyle.fillType = 2;
                    }
                }
            }
        }

        LayoutNode column;
        // Walks up to the nearest ancestor of index 3 and, when one is found, raises its maximum
        // length to 150.
        for (column = this.getParent(); column != null && column.getIndex() != 3; column = column.getParent()) {
        }

        if (column != null) {
            ((LayoutElement) column).updateMaxLength(150.0F);
        }

        // Both arrays are shared with layProp and not copied.
        this.charHeights = layProp.tabWidths;
        this.charWidths = layProp.tabPositions;
        // Setting the cached gradient to null forces drawText to build it again for the new
        // styles.
        this.texturePaint = null;
        CompositeFont replacement = FontUtils.getReplacementFont(fg, context, textProp);
        // A replacement font replaces fontSet and sets bit 23 of styleFlags.
        if (replacement != null) {
            this.fontSet = FontCache.getCompositeMetrics(replacement);
            this.styleFlags = FontLayoutUtil.setBit(this.styleFlags, (byte) 23);
        }

    }

    @Override
    public void setStartOffset(int offsetX) {
        this.offsetX = offsetX;
    }

    @Override
    public long getStartOffset(DocumentModel context) {
        // Example: a base position of 100 and an offsetX of 4 give a start offset of 104.
        return this.computeBasePosition() + (long) this.offsetX;
    }

    /**
     * The argument is an end index relative to the base position, and the stored width is its
     * distance from offsetX. Example: offsetX 4 and setLength(5) store width 1, so the end offset
     * is base + 5.
     */
    @Override
    public void setLength(int width) {
        this.width = width - this.offsetX;
    }

    @Override
    public long getEndOffset(DocumentModel context) {
        // Example: a start of 104 and a width of 1 give an end offset of 105.
        return this.getStartOffset(context) + (long) this.width;
    }

    @Override
    public int getLength() {
        return this.width;
    }

    @Override
    public long getCaretOffset(DocumentModel context) {
        return context.getCaretPosition(this.getStartOffset(context));
    }

    @Override
    public long getLineOffset(DocumentModel context) {
        return context.getLinePosition(this.getStartOffset(context));
    }

    private long computeBasePosition() {
        // Returns the caret offset of the nearest ancestor whose index is 3 or 4, or 0 when there
        // is none, so offsets then count from the document start.
        LayoutNode col = this.getParent();

        while (col != null) {
            if (col.getIndex() == 3 || col.getIndex() == 4) {
                return col.getCaretOffset(col.getDocument());
            }

            col = col.getParent();
        }

        return 0L;
    }

    @Override
    public byte getAlignment() {
        return this.alignment;
    }

    @Override
    public void setAlignment(byte alignment) {
        this.alignment = alignment;
    }

    /**
     * The object run ignores justification, so isJustified always reports false.
     */
    @Override
    public void setJustified(boolean key) {
    }

    @Override
    public boolean isJustified() {
        return false;
    }

    @Override
    public void setJustifyCount(int keys) {
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    /**
     * Depends on fontSet and textStyle from layout. A fresh copy result has no textStyle yet.
     */
    @Override
    public float getAscent() {
        return this.fontSet.cjkAdvance('\u0640', this.textStyle, this.hasFontMetrics, 0);
    }

    @Override
    public float getAdjustedWidth(byte majorWay, float width) {
        // Adds the advance of the fixed character only when the remaining width is strictly
        // larger. It grows extentX for major direction 0 and extentY otherwise. Example: width 10
        // and advance 6 add and return 6, while width 6 returns 0.
        float aw = this.fontSet.cjkAdvance('\u0640', this.textStyle, this.hasFontMetrics, 0);
        if (width - aw > 0.0F) {
            if (majorWay == 0) {
                this.extentX += aw;
            } else {
                this.extentY += aw;
            }

            return aw;
        } else {
            return 0.0F;
        }
    }

    @Override
    public FillStyle getFill() {
        return this.textStyle;
    }

    @Override
    public TextEffects getEffects() {
        return this.textRun;
    }

    @Override
    public int getRenderFlags() {
        // The render flags are stored in orientation, which paintShadow tests for flag 29.
        return this.orientation;
    }

    @Override
    public void setRenderFlags(int o) {
        this.orientation = o;
    }

    @Override
    public int getStyleFlags() {
        return this.styleFlags;
    }

    @Override
    public void setStyleFlags(int styleFlags) {
        this.styleFlags = styleFlags;
    }

    @Override
    public byte getFontType() {
        // The font type is fixed at 0, and setFontType ignores its argument.
        return 0;
    }

    @Override
    public void setFontType(byte ft) {
    }

    @Override
    public void setLineSpacing(float spacing) {
        this.lineSpacing = spacing;
    }

    @Override
    public float getLineSpacing() {
        return this.lineSpacing;
    }

    @Override
    public int getRepeatCount() {
        return 0;
    }

    @Override
    public float getPosY() {
        return this.posY;
    }

    @Override
    public void setMarginTop(float margin) {
        this.marginTop = margin;
    }

    @Override
    public void setMarginBottom(float margin) {
        this.marginBottom = margin;
    }

    @Override
    public void setTabIndex(int leader) {
        this.tabIndex = leader;
    }

    @Override
    public int getTabIndex() {
        return this.tabIndex;
    }

    /**
     * Extra space before and after is ignored, and both getters return 0.
     */
    @Override
    public void setExtraBefore(float ascent) {
    }

    @Override
    public void setExtraAfter(float descent) {
    }

    @Override
    public float getExtraBefore() {
        return 0.0F;
    }

    @Override
    public float getExtraAfter() {
        return 0.0F;
    }

    @Override
    public void invalidate() {
    }

    @Override
    public CompositeFontMetrics getFontMetrics() {
        return this.fontSet;
    }

    @Override
    public int breakAt(DocumentModel context, CharStyle textProp, ParaStyle span, ShapeStyle p, float i, int edit, TextRun arr) {
        long pos = this.getStartOffset(context);
        // When a font feature applies at this position, its width is first subtracted from the
        // space available.
        if (FontFeatureUtil.hasFeature(pos, textProp, span, p)) {
            i -= FontFeatureUtil.getFeatureWidth(this, (GlyphLayout) this.getParent(), (byte) 15, span, p, TextEditUtil.getTypeBits(pos));
        }

        int result = 0;
        if (this.direction != 0 && this.direction != 1) {
            // Bit 4 of edit allows an oversized object to stay on the line instead of being
            // pushed.
            boolean width = FlagUtil.isSet(edit, 4);
            float lines = 0.0F;
            if (this.solidObject != null) {
                lines = this.solidObject instanceof ShapeObject && ((ShapeObject) this.solidObject).getFixedSize() != -1.0F ? ShapeLayoutUtil.getBoundsWithMargin((ShapeObject) this.solidObject).height : ShapeLayoutUtil.getBoundsWithBorder(this.solidObject, this.bounds).height;
            }

            this.setExtentY(lines);
            // Example: i 30 and extent 40 without bit 4 give result 2 and width 0. With bit 4 and
            // linked text the overflow of 10 gives result 3.
            if (this.extentY > i) {
                if (!width) {
                    result = 2;
                    this.width = 0;
                } else if (this.hasLinkedText && this.extentY - i >= 0.5F) {
                    result = 3;
                }
            }
        } else {
            boolean width1 = FlagUtil.isSet(edit, 4);
            // For style index 2, a previous leaf that is an object run counts as if bit 4 were
            // set, so the object is not pushed.
            if (!width1 && span.styleIndex == 2) {
                TextRun prevRun = context.getLeafElement(pos - 1L);
                if (prevRun != null && context.getStyleManager().isObjectRun(prevRun)) {
                    width1 = true;
                }
            }

            // On the horizontal path the object is dropped unless its layout type is 6 or bit 29
            // of edit is set. After that the run measures 0 and drawText paints nothing until
            // layout looks the object up again.
            if (this.solidObject != null && this.solidObject.getLayoutType() != 6 && !FlagUtil.isSet(edit, 29)) {
                this.solidObject = null;
            }

            float lines1 = 0.0F;
            if (this.solidObject != null) {
                lines1 = this.solidObject instanceof ShapeObject && ((ShapeObject) this.solidObject).getFixedSize() != -1.0F ? ShapeLayoutUtil.getBoundsWithMargin((ShapeObject) this.solidObject).width : ShapeLayoutUtil.getBoundsWithBorder(this.solidObject, this.bounds).width;
            }

            this.setExtentX(lines1);
            if (this.extentX > i) {
                if (!width1) {
                    result = 2;
                    this.width = 0;
                } else if (textProp.level < 15 || this.solidObject == null || this.solidObject.getLayoutType() != 6) {
                    if (this.hasLinkedText && this.extentX - i >= 0.5F) {
                        result = 3;
                    }
                }
            }
        }

        ContainerBox container = this.getContainer();
        ShapeEditor editor = (ShapeEditor) context.getHandler(2);
        ShapeView view = editor.getView();
        // When a selected object in a container of index 18 is pushed and no drag, clip or similar
        // view operation is active, the object is realigned and the editor's picture object is
        // moved by the same distance.
        if (result == 2 && container != null && container.getIndex() == 18 && this.solidObject != null && this.solidObject.isSelected()
                && !view.isPCChange() && !view.isPictureClip() && !view.isDndDragging() && !view.isDraging()) {
            float oldX = this.solidObject.getX();
            float oldY = this.solidObject.getY();
            FlowUtil.alignSolidObject(this, this.solidObject, this.bounds, true);
            float dx = this.solidObject.getX() - oldX;
            float dy = this.solidObject.getY() - oldY;
            ISolidObject picObj = editor.getPicObj();
            if (picObj != null) {
                picObj.setXY(picObj.getX() + dx, picObj.getY() + dy);
            }
        }

        return result;
    }

    @Override
    public void setPosX(float left) {
        this.posX = left;
    }

    @Override
    public void setPosY(float top) {
        this.posY = top;
    }

    @Override
    public void fillPositions(float[] metrics, DocumentModel context, CharStyle textProp, ParaStyle span, ShapeStyle p, LineContext prev, boolean isCursorRight, boolean lineHeight, byte lineStart, boolean co, float[] hmetrics, byte ifLineSpace) {
        CompositeFontMetrics metricsSet;
        metricsSet = this.getFontMetrics();
        float objInfo = isCursorRight ? this.getX() : this.getY();
        TextFontMetrics it;
        // The first set bit among 0 to 4 chooses cjk, roman, eudc, fallback or extended metrics.
        // If none is set, roman is used.
        if (FontLayoutUtil.testFlagAt(this.styleFlags, (byte) 0)) {
            it = metricsSet.cjk;
        } else if (FontLayoutUtil.testFlagAt(this.styleFlags, (byte) 1)) {
            it = metricsSet.roman;
        } else if (FontLayoutUtil.testFlagAt(this.styleFlags, (byte) 2)) {
            it = metricsSet.eudc;
        } else if (FontLayoutUtil.testFlagAt(this.styleFlags, (byte) 3)) {
            it = metricsSet.fallback;
        } else if (FontLayoutUtil.testFlagAt(this.styleFlags, (byte) 4)) {
            it = metricsSet.extended;
        } else {
            it = metricsSet.roman;
        }

        float objectInfo = LayoutUtils.computeAdvance(it, hmetrics, this, textProp, lineHeight, lineStart, objInfo, co);
        float tdiv = isCursorRight ? this.getExtent((byte) 1) : this.getExtent((byte) 0);
        metrics[0] = objectInfo * tdiv;
        metrics[1] = hmetrics[1] * tdiv;
        metrics[2] = tdiv;
    }

    @Override
    public float getExtraWidth() {
        return 0.0F;
    }

    public boolean isPlaceholder() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        // Reports enabled only when no object is attached.
        return this.solidObject == null ? true : false;
    }

    @Override
    public int getIndex() {
        // Type code 22, which other nodes compare against getIndex.
        return 22;
    }

    /**
     * Only the offsets, width, font set, spacing, orientation, style flags and tab index are
     * copied. The copy has no object, styles or bounds until layout runs on it.
     */
    @Override
    public Object copy() {
        TextObject2 textObj = new TextObject2(this.context);
        textObj.offsetX = this.offsetX;
        textObj.width = this.width;
        textObj.fontSet = this.fontSet;
        textObj.lineSpacing = this.lineSpacing;
        textObj.orientation = this.orientation;
        textObj.styleFlags = this.styleFlags;
        textObj.tabIndex = this.tabIndex;
        return textObj;
    }

    /**
     * A hidden run goes back to the line cache and is marked visible again, so it is recycled only
     * once. bounds is always dropped and is reallocated by layout.
     */
    @Override
    public void recycle() {
        if (!this.visible) {
            DrawObjectFactory.lineCache.giveBack(this);
            this.visible = true;
        }

        this.bounds = null;
    }

    @Override
    public void setInUse(boolean visible) {
        // Passing false marks the run so that the next recycle returns it to the line cache.
        this.visible = visible;
    }

    @Override
    public Segment getSegment() {
        // Pool segment and slot accessors, used only for the Poolable contract.
        return this.itemState;
    }

    @Override
    public void setSegment(Segment itemState) {
        this.itemState = itemState;
    }

    @Override
    public int getSlot() {
        return this.itemIndex;
    }

    @Override
    public void setSlot(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    @Override
    public synchronized void drawText(FontConfig canvas, LayoutParams ls, float x, float y, float exportZoom) {
        if (this.solidObject != null) {
            // The exporter receives the run before any painting is done here.
            OfdExporter.drawText(canvas, this);

            float leftPadding = 0.0F;
            float topPadding = 0.0F;
            float tmpX = this.originX + x;
            float tmpY = this.originY + y;
            // Horizontal runs pad by the left border and anchor decorations at the bottom edge.
            // Direction 3 pads left and top and anchors at the far corner. Other directions pad
            // the top and shift x by 0.7 of the roman ascent.
            if (this.direction == 0 || this.direction == 1) {
                leftPadding = this.border == null ? 0.0F : ((PooledFrameBorder) this.border).getLeftSize();
                tmpY += this.extentY;
            } else if (this.direction == 3) {
                leftPadding = this.border == null ? 0.0F : ((PooledFrameBorder) this.border).getLeftSize();
                topPadding = this.border == null ? 0.0F : ((PooledFrameBorder) this.border).getTopSize();
                tmpX += this.extentX;
                tmpY += this.extentY;
            } else {
                topPadding = this.border == null ? 0.0F : ((PooledFrameBorder) this.border).getTopSize();
                tmpX += this.fontSet.romanAscent(this.textStyle) * 0.7F;
            }

            // Used when there is no document. Compatibility levels above 11 draw shadow and
            // underline before the content, and lower levels draw them afterwards.
            int highLevel = 15;
            boolean devOit = FontLayoutUtil.isBit4Set(this.styleFlags);
            // The original fill type is saved so that the promotion below and any later changes
            // can be undone at the end.
            byte shapeGC = this.textStyle.fillType;
            Paint tmpPaint = canvas.getPaint();
            // Objects of type 2 never get the early shadow or underline.
            boolean tmpClip = this.solidObject.getObjectType() == 2;
            if (devOit) {
                if (this.textStyle.antialias) {
                    this.textStyle.paint = this.fillColor;
                }

                if (this.textStyle.kind > 0) {
                    DocumentModel shapeMask = this.getDocument();
                    highLevel = shapeMask != null ? shapeMask.getStyleManager().getCompatLevel((TextElement) shapeMask) : highLevel;
                    if (highLevel > 11 && !tmpClip && !this.hasLinkedText) {
                        this.paintShadow(canvas, x, y, this.direction == 0 || this.direction == 1, exportZoom);
                    }
                }

                // Fill type 1 is promoted to 2 for the early underline. Larger fill types are
                // kept.
                if (this.textStyle.fillType > 0) {
                    this.textStyle.fillType = shapeGC == 1 ? 2 : shapeGC;
                    DocumentModel ownerDoc = this.getDocument();
                    highLevel = ownerDoc != null ? ownerDoc.getStyleManager().getCompatLevel((TextElement) ownerDoc) : highLevel;
                    if (highLevel > 11 && !tmpClip) {
                        this.paintUnderline(canvas, x, y, exportZoom);
                    }
                }
            }

            // The origin is moved inside the border only while the content is painted and is moved
            // back immediately afterwards.
            this.originX += leftPadding;
            this.originY += topPadding;
            TextEditor editor = (TextEditor) this.getComponent();
            DocumentPane docPane = editor instanceof DocumentPane ? (DocumentPane) editor : null;
            // Under this format id, with no selection index outside a style preview or on pooled
            // graphics, the content is drawn at the sheet's zoom. Example: a sheet zoom of 200
            // gives 2.0, so x 100 becomes 50 with a zoom of 2 and the device position stays 100.
            if (docPane != null && docPane.getDocument().getProperties().getFormatId() == 265537
                    && (docPane.getFrame().getSelectionInfo().index == -1 && !(docPane instanceof StylePreviewField) || canvas instanceof PooledGraphics)) {
                long caret = this.getStartOffset(docPane.getDocument());
                int sheetIndex = docPane.getDocument().getSheetIndex(caret);
                SpreadsheetDocument workbook = docPane.getFrame().getApplication().getWorkbookView().getModel();
                Worksheet sheet = workbook.getSheet(sheetIndex);
                // The sheet index is also checked against the sheet count before the sheet's zoom
                // is used.
                if (sheet != null && sheetIndex < workbook.getSheetCount()) {
                    float sheetZoom = sheet.getViewSettings().getZoom() / 100.0F;
                    this.paintContent(canvas, x / sheetZoom, y / sheetZoom, exportZoom * sheetZoom);
                }
            } else {
                this.paintContent(canvas, x, y, exportZoom);
            }

            this.originX -= leftPadding;
            this.originY -= topPadding;
            Paint effectPaint = null;
            int drawMode = canvas.getDrawMode();
            // Effect paints are built only in draw mode 0 and only when text effects exist.
            if (this.textRun != null && drawMode == 0) {
                float angle = 0.0F;
                // A gradient fill's angle is rotated for the run direction only while the texture
                // is built, and the saved angle is put back afterwards.
                if (this.textRun.fill != null && this.textRun.fill.type == 2 && this.textRun.fill.gradient != null) {
                    angle = this.textRun.fill.gradient.angle;
                    this.textRun.fill.gradient.angle = LayoutUtils.rotateAngle(this.direction, angle);
                }

                if (this.textRun.shading != null && this.textRun.shading.gradient != null) {
                    float lineAngle = this.textRun.shading.gradient.angle;
                    this.textRun.shading.gradient.angle = LayoutUtils.rotateAngle(this.direction, lineAngle);
                    this.textRun.shading.gradient.angle = lineAngle;
                }

                // Fill type 1 uses the solid colour, 2 the cached gradient sized to the object
                // bounds, 3 a texture sized to the run's origin and extent, and 4 a pattern paint.
                if (this.textRun.fill != null && this.textRun.fill.type > 0) {
                    if (this.textRun.fill.type == 1) {
                        if (this.textRun.fill.solid.color != null) {
                            effectPaint = this.textRun.fill.solid.color;
                        }
                    } else if (this.textRun.fill.type == 2) {
                        Rectangle rectangle = FontCache.getRectangle(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height, exportZoom);
                        // The gradient texture is cached between draws and only re-bounded.
                        // layout clears it.
                        if (this.texturePaint == null) {
                            this.texturePaint = CellAttributes3.buildTexture(this.textRun.fill.gradient, rectangle);
                        } else {
                            this.texturePaint.setBounds(rectangle);
                        }

                        effectPaint = this.texturePaint;
                        if (this.textRun.fill.gradient != null) {
                            this.textRun.fill.gradient.angle = angle;
                        }
                    } else if (this.textRun.fill.type == 3) {
                        Rectangle rectangle = FontCache.getRectangle(this.originX, this.originY, this.extentX, this.extentY, exportZoom);
                        effectPaint = CellAttributes3.buildPaint(this.textRun.fill.texture, rectangle);
                    } else if (this.textRun.fill.type == 4) {
                        effectPaint = CellAttributes3.buildTexturePaint(this.textRun.fill.pattern);
                    }
                }
            }

            // The strike is drawn here in exactly the cases where the early shadow was skipped:
            // type-2 objects, linked text or a compatibility level of 11 or lower.
            if (devOit && this.textStyle.kind > 0 && (tmpClip || this.hasLinkedText || highLevel <= 11)) {
                this.paintStrike(canvas, exportZoom);
            }

            byte oldKind = this.textStyle.kind;
            // kind is zeroed while the decorations are drawn and restored afterwards, together
            // with fillType and the canvas paint.
            this.textStyle.kind = 0;
            if (this.textStyle.fillType > 1) {
                if (this.textStyle.antialias && effectPaint != null) {
                    this.textStyle.paint = effectPaint;
                }

                if (devOit) {
                    if (tmpClip || highLevel <= 11) {
                        this.paintUnderline(canvas, x, y, exportZoom);
                    }
                } else {
                    // Emphasis offsets the decoration by 1.5 device pixels and plain text by 0.5,
                    // along the cross axis. Example: at zoom 2 these are 0.75 and 0.25.
                    float lineOffset = (this.flags & 32) != 0 ? 1.5F / exportZoom : 0.5F / exportZoom;
                    LayoutUtils.drawDecoration(this, this.textStyle, canvas, this.fontSet, tmpX - (this.direction == 0 || this.direction == 1 ? 0.0F : lineOffset), tmpY - (this.direction == 0 || this.direction == 1 ? lineOffset : 0.0F), x, y, this.extentX, this.extentY, this.posX, this.posY, this.direction, this.alignment, 0, exportZoom);
                }
            }

            canvas.setPaint(tmpPaint);
            this.textStyle.kind = oldKind;
            this.textStyle.fillType = shapeGC;
        }
    }

    private void paintUnderline(FontConfig canvas, float x, float y, float exportZoom) {
        // The fill style is set on the canvas only when it differs from the current one.
        if (canvas.getFillStyle() != this.textStyle) {
            canvas.setFillStyle(this.textStyle);
        }

        float tmpX = this.originX + x;
        float tmpY = this.originY + y;
        float tmpX_pr = this.getExtent((byte) 0);
        float tmpY_pr = this.getExtent((byte) 1);
        // Direction 1 starts at the far x edge. Direction 3 moves y by the extent minus the top
        // inset.
        if (this.direction == 1) {
            tmpX += tmpX_pr;
        } else if (this.direction == 3) {
            tmpY = tmpY - this.topInset + tmpY_pr;
        }

        LayoutUtils.drawSpan(this, null, this.textStyle, canvas, this.fontSet, tmpX, tmpY, tmpX_pr, tmpY_pr, this.posX, this.posY, this.direction, this.alignment, 0, this.styleFlags, this.lineSpacing, true, exportZoom);
    }

    private void paintStrike(FontConfig canvas, float exportZoom) {
        // Draws only for object types 2 or 0, or for linked text, and only for style kind 1. It
        // draws a horizontal line through the vertical middle of the bounds, scaled by zoom.
        if ((this.solidObject.getObjectType() == 2 || this.solidObject.getObjectType() == 0 || this.hasLinkedText) && this.textStyle.kind == 1) {
            Color oldColor = canvas.getColor();
            if (this.fillColor != null) {
                canvas.setColor(this.fillColor);
            }

            TextFontMetrics metrics = null;
            // Bit 1 selects roman metrics, bit 0 cjk metrics, and anything else fallback metrics.
            if (FontLayoutUtil.testFlagAt(this.styleFlags, (byte) 1)) {
                metrics = this.fontSet.roman;
            } else if (FontLayoutUtil.testFlagAt(this.styleFlags, (byte) 0)) {
                metrics = this.fontSet.cjk;
            } else {
                metrics = this.fontSet.fallback;
            }

            float lineWidth = FontInfoCache.getFontInfo(metrics.family, metrics.style).getStrikeThickness(metrics.size);
            float tmpStart = this.bounds.x * exportZoom;
            float tmpY = (this.bounds.y + this.bounds.height / 2.0F) * exportZoom;
            float tmpW = this.bounds.width * exportZoom;
            float tmpH = lineWidth * exportZoom;
            if (this.textStyle.mode > 0) {
                // A positive mode scales the thickness by the metrics table value.
                tmpH *= metrics.getTableValueInt(this.textStyle.mode, this.styleFlags);
            }

            // The thickness is never less than 1, and the line is shifted up by half of it.
            // Example: bounds y 10, height 20 and thickness 3 at zoom 1 put the line at 18.5,
            // which is drawn at 19.
            float lsize = tmpH < 1.0F ? 1.0F : tmpH;
            float tmpEnd = tmpY - lsize / 2.0F;
            Stroke tmpStroke = canvas.getStroke();
            // A wider stroke is installed only for thicknesses above 1, rounded to whole pixels.
            if (lsize > 1.0F) {
                canvas.setStroke(FontCache.getStroke(-1, (int) (lsize + 0.5), null));
            }

            // The start's rounding remainder is added to the end. Example: start 10.3 and width 5
            // give a remainder of 0.3 and end points 10 and 16.
            float tmpErr = tmpStart - (int) (tmpStart + 0.5);
            canvas.drawLine((int) (tmpStart + 0.5), (int) (tmpEnd + 0.5), (int) (tmpStart + tmpW + tmpErr + 0.5), (int) (tmpEnd + 0.5));
            // In highlight mode the same line is drawn again in the highlight fill colour.
            if (canvas.isHighlight()) {
                canvas.setColor(DrawingDefaults.highlightFill);
                canvas.drawLine((int) (tmpStart + 0.5), (int) (tmpEnd + 0.5), (int) (tmpStart + tmpW + tmpErr + 0.5), (int) (tmpEnd + 0.5));
            }

            canvas.setStroke(tmpStroke);
            canvas.setColor(oldColor);
        }
    }

    private void paintShadow(FontConfig canvas, float x, float y, boolean horizontal, float exportZoom) {
        // Draws the shadow text using the fill colour and the font chosen from styleFlags. The
        // baseline is shifted by the difference between the level-2 offset and the offset for the
        // level packed in styleFlags, plus lineSpacing.
        Color oldColor = canvas.getColor();
        if (this.fillColor != null) {
            canvas.setColor(this.fillColor);
        }

        canvas.applyFont(this.fontSet.getFont(), this.textStyle);
        byte aligment = FontUtils.toAlignment(this.alignment);
        boolean right = aligment == 1;
        TextFontMetrics metrics = null;
        if (FontLayoutUtil.testFlagAt(this.styleFlags, (byte) 1)) {
            metrics = this.fontSet.roman;
        } else if (FontLayoutUtil.testFlagAt(this.styleFlags, (byte) 0)) {
            metrics = this.fontSet.cjk;
        } else {
            metrics = this.fontSet.fallback;
        }

        boolean vertical = FontLayoutUtil.testBit(this.styleFlags, (byte) 5);
        boolean rotated = FontUtils.hasFlag(this.orientation, 29);
        byte attr = FontLayoutUtil.unpackLevel(this.styleFlags);
        float offsetY = FontUtils.getBaselineOffset(metrics, (byte) 2, !horizontal, vertical, rotated, right) + this.lineSpacing - FontUtils.getBaselineOffset(metrics, attr, !horizontal, vertical, rotated, right);
        float tmpX;
        float tmpY;
        float ascent;
        // Horizontal runs shift y, and vertical runs shift x. A positive mode adds the table
        // value, and vertical runs subtract it unless the alignment is 3.
        if (horizontal) {
            tmpX = (this.originX + x) * exportZoom;
            tmpY = (this.originY + y + offsetY) * exportZoom;
            ascent = this.getExtent((byte) 0) * exportZoom;
            if (this.textStyle.mode > 0) {
                tmpY += metrics.getTableValue(this.textStyle.mode, this.styleFlags);
            }
        } else {
            tmpX = (this.originX + x + offsetY) * exportZoom;
            tmpY = (this.originY + y) * exportZoom;
            // Direction 3 also moves up by the top inset.
            if (this.direction == 3) {
                tmpY -= this.topInset * exportZoom;
            }

            ascent = this.getExtent((byte) 1) * exportZoom;
            if (this.textStyle.mode > 0) {
                if (aligment == 3) {
                    tmpX += metrics.getTableValue(this.textStyle.mode, this.styleFlags);
                } else {
                    tmpX -= metrics.getTableValue(this.textStyle.mode, this.styleFlags);
                }
            }
        }

        canvas.setAlignment(aligment);
        canvas.drawShadowText(metrics.getFont(), tmpX, tmpY, ascent, !horizontal, this.styleFlags, exportZoom);
        canvas.setColor(oldColor);
    }

    private void paintContent(FontConfig canvas, float x, float y, float zoom) {
        // Aligns the object to the run, translates the canvas so the object's bounds land at the
        // run origin, builds the clip for the object's context (frame, page, table) and draws the
        // shape and its handles. It restores the clip and the transform afterwards.
        double deltaX = 0.0D;
        double deltaY = 0.0D;
        TextEditor pane = (TextEditor) this.getComponent();
        ShapeEditor me = (ShapeEditor) pane.getShapeEditor();
        ShapeView view = me.getView();
        // Realignment happens only for the top-level editor or view modes 0 and 12. For app type 1
        // with a selected object, the picture object follows by the same distance.
        if (SelectionUtil.isTopLevelEditor(pane) || pane.getViewMode() == 0 || pane.getViewMode() == 12) {
            float solidX = this.solidObject.getX();
            float solidY = this.solidObject.getY();
            FlowUtil.alignSolidObject(this, this.solidObject, this.bounds, true);
            float dx = this.solidObject.getX() - solidX;
            float dy = this.solidObject.getY() - solidY;
            if (view.getAppType() == 1 && this.solidObject.isSelected() && !view.isPCChange()) {
                ISolidObject picObj = me.getPicObj();
                if (picObj != null) {
                    picObj.setXY(picObj.getX() + dx, picObj.getY() + dy, false);
                }
            }
        }

        // Refreshes the shared bounds, which every later clip and translation here reads.
        ShapeLayoutUtil.getBoundsWithBorder(this.solidObject, this.bounds);
        // Example: x 10, originX 50 and bounds.x 55 at zoom 2 give a translation of 10.
        double translateX = (x + this.originX - this.bounds.x) * zoom;
        double translateY = (y + this.originY - this.bounds.y) * zoom;
        AffineTransform savedTransform = null;
        // The transform is saved only when a translation is applied, and it is restored at the
        // end.
        if (translateX != 0.0D || translateY != 0.0D) {
            savedTransform = canvas.getTransform();
            canvas.translate(translateX, translateY);
        }

        if (!this.solidFlag) {
            ContainerBox container = this.getContainer();
            int drawMode = 0;
            // In a container of index 18 the frame's render type is used, except that chart
            // objects with render type 2 get NO_INDEX. Print layouts use the canvas draw mode, and
            // other containers use 0.
            if (container != null && container.getIndex() == 18) {
                drawMode = ((TextFrame) container).getRenderType();
                if ((this.solidObject.isChartType() || this.solidObject.isLinkChartType()) && drawMode == 2) {
                    drawMode = SheetUtils.NO_INDEX;
                }
            } else if (container instanceof PrintLayoutView) {
                drawMode = canvas.getDrawMode();
            }

            SolidContentInterface content = this.solidObject.getDataByPointer();
            // When printing, a control editor's component is removed before drawing.
            if (canvas.isPrinting() && content instanceof ControlEditor) {
                me.removeBean();
            }

            Rectangle clipBounds = canvas.getClipBounds();
            // This clip is built only for content types 0 and 17 when no table is at the start
            // offset.
            if (content != null && !TableHelper.hasTableAt(this.getDocument(), this.getStartOffset(this.getDocument()))
                    && (content.getContentType() == 0 || content.getContentType() == 17)) {
                float height = this.bounds.height;
                // In a page container whose content has index 8, and outside the two region values
                // tested below, the clip height is capped at the column height minus its
                // spacingLeft.
                if (container != null && container.getIndex() == 10) {
                    LayoutNode inner = ((PageLayoutView) container).getContent();
                    if (inner.getIndex() == 8 && TextEditUtil.highBits(this.getStartOffset(this.getDocument())) != 1152921504606846976L
                            && TextEditUtil.highBits(this.getStartOffset(this.getDocument())) != 2305843009213693952L) {
                        ColumnBox column = (ColumnBox) LayoutUtils.findColumnOf(this);
                        ColumnBox box = (ColumnBox) (column != null ? column : inner);
                        height = Math.min(this.bounds.height, box.getHeight() - box.spacingLeft);
                    }
                }

                Rectangle clipRect = new Rectangle();
                long region = TextEditUtil.getTypeBits(this.getCaretOffset(this.getDocument()));
                boolean inHeaderFooter = region == 1152921504606846976L || region == 2305843009213693952L;
                // The running sum of charWidths finds the first segment that ends past the
                // object's start, and the clip takes that segment's length. Example: widths {100,
                // 100, 100} and a start of 150 give a clip length of 100. A start of 250 reaches
                // the last segment and uses the full bounds.
                if (!inHeaderFooter && this.charWidths != null && this.charWidths.length > 0) {
                    int len = this.charWidths.length;
                    float lineLen = 0.0F;
                    float totalLen = 0.0F;
                    float start;
                    if (this.direction != 0 && this.direction != 1) {
                        start = this.bounds.y;
                    } else {
                        start = this.bounds.x;
                    }

                    int index = 0;
                    while (index < this.charWidths.length) {
                        lineLen += this.charWidths[index];
                        index++;
                        if (start < lineLen) {
                            break;
                        }
                    }

                    if (index < len) {
                        if (--index >= 0) {
                            if (this.direction != 0 && this.direction != 1) {
                                clipRect.setFrame(this.bounds.x * zoom, this.bounds.y * zoom, this.bounds.width * zoom, this.charWidths[index] * zoom);
                            } else {
                                clipRect.setFrame(this.bounds.x * zoom, this.bounds.y * zoom, this.charWidths[index] * zoom, height * zoom);
                            }
                        }
                    } else {
                        clipRect.setFrame(this.bounds.x * zoom, this.bounds.y * zoom, this.bounds.width * zoom, height * zoom);
                    }
                } else {
                    clipRect.setFrame(this.bounds.x * zoom, this.bounds.y * zoom, this.bounds.width * zoom, height * zoom);
                }

                Rectangle clip = clipBounds;
                // For content type 0 in a text frame, the clip is trimmed so the content stops
                // before the frame edge, less the inset, the stroke width and one pixel. Direction
                // 0 trims the right edge, 2 the bottom and 3 the top, and only in size mode 0.
                if (content.getContentType() == 0 && container != null && container.getIndex() == 18 && !OfdExporter.isOfdGraphics(canvas)) {
                    ISolidObject frameObject = ((TextFrame) container).getContainerShape();
                    // This applies only when the frame shape is not inside a group, has positive
                    // size and the run is not inside a container.
                    if (frameObject != null && (frameObject.getParentObject() == null || !(frameObject.getParentObject() instanceof GroupShape2))
                            && frameObject.getWidth() > 0.0F && frameObject.getHeight() > 0.0F && !PageLayout3.getInstance().isInsideContainer(this)) {
                        SolidContentInterface frameContent = frameObject.getDataByPointer();
                        if (frameContent != null && frameContent.getContentType() == 7) {
                            if (this.direction == 0 && ((TextFrame) container).getWidthMode() == 0) {
                                float inset = DocStatistics.toPixels(((TextContent) frameContent).getInsetTop()) * zoom;
                                if (translateX + clipBounds.x + clipBounds.width > (frameObject.getX() + frameObject.getWidth()) * zoom - inset) {
                                    float lineWidth = ((BasicStroke) canvas.getStroke()).getLineWidth() * zoom;
                                    int clipWidth = (int) ((frameObject.getX() + frameObject.getWidth()) * zoom - inset - lineWidth - 1.0F
                                            - (translateX + clipBounds.x));
                                    clip = new Rectangle(clipBounds.x, clipBounds.y, clipWidth, clipBounds.height);
                                }
                            } else if (this.direction == 2 && ((TextFrame) container).getHeightMode() == 0) {
                                float inset = DocStatistics.toPixels(((TextContent) frameContent).getInsetBottom()) * zoom;
                                if (translateY + clipBounds.y + clipBounds.height > (frameObject.getY() + frameObject.getHeight()) * zoom - inset) {
                                    float lineWidth = ((BasicStroke) canvas.getStroke()).getLineWidth() * zoom;
                                    int clipHeight = (int) ((frameObject.getY() + frameObject.getHeight()) * zoom - inset - lineWidth - 1.0F
                                            - (translateY + clipBounds.y));
                                    clip = new Rectangle(clipBounds.x, clipBounds.y, clipBounds.width, clipHeight);
                                }
                            } else if (this.direction == 3 && ((TextFrame) container).getHeightMode() == 0) {
                                float inset = DocStatistics.toPixels(((TextContent) frameContent).getInsetRight()) * zoom;
                                if (translateY + clipBounds.y < frameObject.getY() * zoom + inset) {
                                    float lineWidth = ((BasicStroke) canvas.getStroke()).getLineWidth() * zoom;
                                    int clipY = (int) (frameObject.getY() * zoom + inset + lineWidth + 1.0F - translateY);
                                    clip = new Rectangle(clipBounds.x, clipY, clipBounds.width, clipBounds.height);
                                }
                            }
                        }
                    }
                }

                // Outside tables the frame clip is intersected with the segment clip. When the
                // object's leaf has index 66, the clip is further limited to that leaf's block,
                // positioned by adding offsets up to the index-8 ancestor.
                if (!TableHelper.hasTableAt(this.getDocument(), this.getCaretOffset(this.getDocument()))) {
                    canvas.setClip(clip.intersection(clipRect));
                    if (!PageLayout3.getInstance().isInsideContainer(this) && pane != null && pane.getDocument() != null && this.solidObject != null) {
                        LayoutElement leaf = LayoutUtils.findLeafAt2(pane, ShapeLayoutUtil.getPositionOf(this.getDocument(), this.solidObject), false);
                        if (leaf != null && leaf.getIndex() == 66) {
                            float left = 0.0F;
                            float top = 0.0F;
                            for (LayoutNode node = leaf; node != null && node.getIndex() != 8; node = node.getParent()) {
                                left += node.getX();
                                top += node.getY();
                            }

                            Block block = leaf.getBlock();
                            canvas.clipRect((int) (left * zoom), (int) (top * zoom), (int) (block.getWidth() * zoom), (int) (block.getHeight() * zoom));
                        }
                    }
                } else {
                    // Inside a table the column's clip shape is used. A merged cell not in a text
                    // box uses the shape itself when it is not a Path2D, and every other case uses
                    // its bounding rectangle.
                    LayoutNode column = this.getParent();
                    Rectangle columnClip = null;
                    for (; column != null && column.getIndex() != 3; column = column.getParent()) {
                    }

                    if (column != null) {
                        boolean specialMarker = false;
                        boolean merged = false;
                        ShapeNode tableNode = TableHelper.findTableContaining(pane.getDocument(), this.getCaretOffset(this.getDocument()));
                        if (tableNode != null && EditorHelper.isInTextBox(tableNode.getOffset())) {
                            specialMarker = true;
                        }

                        if (tableNode != null) {
                            PageLayout cell = tableNode.getCellAtOffset(this.getCaretOffset(this.getDocument()), pane.getDocument());
                            if (cell != null && cell.getCellData().getMergeType() != 0) {
                                merged = true;
                            }
                        }

                        if (merged && !(((LayoutElement) column).getClipShape() instanceof Path2D) && !specialMarker) {
                            columnClip = (Rectangle) ((LayoutElement) column).getClipShape();
                        } else {
                            columnClip = ((LayoutElement) column).getClipShape().getBounds();
                        }
                    }

                    DocumentModel owner = this.getDocument();
                    // The column clip is used only when no table is found at the start offset.
                    // Otherwise the frame clip is used.
                    if (columnClip != null && !TableHelper.hasTableAt(owner, this.getStartOffset(owner))) {
                        canvas.setClip(columnClip.intersection(clipRect));
                    } else {
                        canvas.setClip(clip.intersection(clipRect));
                    }
                }
            }

            DocumentModel doc = this.getDocument();
            // At compatibility level 14 and above, objects in tables get a further clip that
            // depends on the cell.
            if ((doc != null ? doc.getStyleManager().getCompatLevel((TextElement) doc) : 15) >= 14
                    && TableHelper.hasTableAt(this.getDocument(), this.getCaretOffset(this.getDocument())) && !PageLayout3.getInstance().isInsideContainer(this)) {
                long shapePos = ShapeLayoutUtil.getPositionOf(doc, this.solidObject);
                boolean mergedCell = false;
                ShapeNode tableNode = TableHelper.findTableContaining(doc, shapePos);
                if (tableNode != null && tableNode.getCellAtOffset(shapePos, doc) != null && tableNode.getCellAtOffset(shapePos, doc).getCellData().isVerticalMerged()) {
                    mergedCell = true;
                }

                boolean nested = false;
                if (tableNode != null && tableNode.getParentNode() != null && tableNode.getTableInfo().isNested()) {
                    nested = true;
                }

                // For text boxes, vertically merged cells or nested tables, the clip height grows
                // by the heights of the previous siblings of the grandparent node and is then
                // intersected with the current clip.
                if (EditorHelper.isInTextBox(shapePos) || mergedCell || nested) {
                    LayoutNode sibling = this.getParent().getParent().getPrevious();
                    Rectangle currentClip = canvas.getClipBounds();
                    float clipHeight = currentClip.height;
                    for (; sibling != null; sibling = sibling.getPrevious()) {
                        clipHeight += sibling.getHeight();
                    }

                    canvas.setClip(new Rectangle(currentClip.x, (int) (currentClip.y - clipHeight + currentClip.height),
                            currentClip.width, (int) clipHeight).intersection(currentClip));
                } else if (this.solidObject.getObjectType() != 17) {
                    LayoutNode column;
                    for (column = this.getParent().getParent(); column.getIndex() != 3; column = column.getParent()) {
                    }

                    Shape shape = ((LayoutElement) column).getClipShape();
                    if (container instanceof PageBandBox) {
                        Rectangle shapeBounds = shape.getBounds();
                        shape = new Rectangle(shapeBounds.x, shapeBounds.y, (int) (shapeBounds.width - translateX), (int) (shapeBounds.height - translateY));
                    }

                    canvas.setClip(shape);
                } else {
                    PageLayout cell = tableNode.getCellAtOffset(shapePos, doc);
                    TableLayout tableLayout = (TableLayout) TableLayoutUtil.getTableLayout(pane, shapePos, false);
                    if (cell != null && tableLayout != null) {
                        int row = cell.getCellData().getRow();
                        int col = cell.getCellData().getColumn();
                        TableCellLayout cellLayout = (TableCellLayout) tableLayout.getRow(row).getCell(col);
                        if (cell.getCellData().getMergeType() == 0 && cellLayout != null && cellLayout.getContent() instanceof LayoutElement) {
                            Point2D.Float origin = pane.getViewport().getOrigin();
                            Bounds cellBounds = TableHelper.computeCellBounds(pane, new Bounds(), true, origin, shapePos);
                            Anchor anchor = LayoutUtils.getFirstAt(pane, shapePos);
                            if (cellBounds != null && anchor != null) {
                                Rectangle cellRect = new Rectangle(0, 0, 0, 0);
                                cellRect.setRect(cellBounds.x - anchor.getX() * zoom, cellBounds.y - anchor.getY() * zoom, cellBounds.width, cellBounds.height);
                                Rectangle2D cellClip = clipBounds.createIntersection(cellRect);
                                if (!(canvas instanceof PooledGraphics) || (Object) canvas.getGraphics() instanceof SunGraphics2D
                                        || OfdExporter.isOfdGraphics(canvas)) {
                                    canvas.setClip(cellClip);
                                }
                            }
                        }
                    }
                }
            }

            ShapeLayoutUtil.drawShape(view, canvas, this.solidObject, zoom, ShapeUtils.getRenderScale(canvas), drawMode);
            // The clip captured before this method's changes is restored right after the shape is
            // drawn.
            canvas.setClip(clipBounds);
            // Selection outlines and handles need a selected object with a frame. When printing,
            // the pane must also be editable and the graphics scaled.
            if (this.solidObject.isSelected() && this.hasFrame && (!canvas.isPrinting() || !EditorHelper.isReadOnly(pane.getFrame()) && DocumentViewUtils.isSunGraphicsScaled(canvas, this))) {
                if (SelectionUtil.isTopLevelEditor(pane) && (!view.getMediator().isMarkHide() || !ShapeUtils.isHiddenMark(this.solidObject))) {
                    ShapeLayoutUtil.drawSelection(view, canvas, this.solidObject, zoom, zoom, null);
                }

                if (SelectionUtil.isTopLevelEditor(pane) && ShapeUtils.hasAdjustHandles(me.getMainControl(), this.solidObject)) {
                    ShapeUtils.drawAdjustHandles(view, canvas, this.solidObject, zoom, zoom, null);
                }

                ShapeUtils.drawRotateHandle(view, canvas, this.solidObject, zoom, zoom, null);
            }
        }

        if (savedTransform != null) {
            canvas.setTransform(savedTransform);
        }

    }

    @Override
    public synchronized Bounds splitAt(long position, boolean rtl, Bounds layoutContext) {
        DocumentModel context = this.getDocument();
        Bounds result;
        result = this.fillBounds(layoutContext);
        // Both spaces stay 0, so only direction 3's trailing edge is shifted, by the top inset.
        float topSpace = 0.0F;
        float bottomSpace = 0.0F;
        long layStart = this.getStartOffset(context);
        if (this.direction == 0) {
            if (position <= layStart) {
                result.setBounds(result.x - topSpace, result.y, 0.0F, this.fontSet.romanHeight(this.textStyle));
            } else {
                result.setBounds(result.x + result.width + bottomSpace, result.y, 0.0F, this.fontSet.romanHeight(this.textStyle));
            }
        } else if (this.direction == 1) {
            if (position <= layStart) {
                result.setBounds(result.x + result.width + bottomSpace, result.y, 0.0F, this.fontSet.romanHeight(this.textStyle));
            } else {
                result.setBounds(result.x - topSpace, result.y, 0.0F, this.fontSet.romanHeight(this.textStyle));
            }
        } else if (this.direction == 2) {
            if (position <= layStart) {
                result.setBounds(result.x, result.y - topSpace, 0.0F, this.fontSet.romanHeight(this.textStyle));
            } else {
                result.setBounds(result.x, result.y + result.height + bottomSpace, 0.0F, this.fontSet.romanHeight(this.textStyle));
            }
        } else if (position <= layStart) {
            result.setBounds(result.x, result.y + result.height + bottomSpace, 0.0F, this.fontSet.romanHeight(this.textStyle));
        } else {
            result.setBounds(result.x, result.y - topSpace - this.topInset, 0.0F, this.fontSet.romanHeight(this.textStyle));
        }

        return result;
    }

    @Override
    public synchronized long hitTest(float x, float y, boolean[] status, boolean cross) {
        DocumentModel context = this.getDocument();
        boolean isRight = false;
        // Splits the run at its midpoint along the line. The far half, which is mirrored for
        // directions 1 and 3, returns the end offset with status true, and the near half returns
        // the start with status false.
        if (this.direction == 0) {
            isRight = x > this.originX + this.extentX / 2.0F;
        } else if (this.direction == 1) {
            isRight = x < this.originX + this.extentX / 2.0F;
        } else if (this.direction == 2) {
            isRight = y > this.originY + this.extentY / 2.0F;
        } else {
            isRight = y < this.originY + this.extentY / 2.0F;
        }

        if (isRight) {
            status[0] = true;
            return this.getEndOffset(context);
        } else {
            status[0] = false;
            return this.getStartOffset(context);
        }
    }

    @Override
    public long findNext(long position, boolean forward, boolean changeLine, boolean[] status, boolean cross) {
        DocumentModel context = this.getDocument();
        // -1 and -2 ask for the start and the end. A step beyond the run returns the same
        // sentinels so the caller moves on to the next run.
        if (position == -1L) {
            status[0] = false;
            return this.getStartOffset(context);
        } else if (position == -2L) {
            status[0] = true;
            return this.getEndOffset(context);
        } else {
            long bound;
            if (forward) {
                long pos = position + 1L;
                bound = this.getEndOffset(context);
                // Example: start 10 and end 11. Forward from 10 returns 11 with status true, and
                // forward from 11 returns -2.
                if (pos > bound) {
                    return -2L;
                }

                status[0] = true;
            } else {
                long pos = position - 1L;
                bound = this.getStartOffset(context);
                if (pos < bound) {
                    return -1L;
                }

                status[0] = false;
            }

            return bound;
        }
    }

    @Override
    public long findPrevious(long position, boolean forward, boolean changeLine, boolean[] status, boolean cross) {
        DocumentModel context = this.getDocument();
        // Negative positions choose an edge: -1 maps to the end for directions 1 and 3, and -2
        // maps to the end for directions 0 and 2.
        if (position < 0L) {
            boolean isRight;
            if (position == -1L) {
                isRight = this.direction != 1 && this.direction != 3 ? false : true;
            } else {
                isRight = this.direction != 0 && this.direction != 2 ? false : true;
            }

            if (isRight) {
                status[0] = true;
                return this.getEndOffset(context);
            } else {
                status[0] = false;
                return this.getStartOffset(context);
            }
        } else {
            // Reversed directions swap forward and back before delegating to findNext.
            if (this.direction == 1) {
                forward = !forward;
            } else if (this.direction == 3) {
                forward = !forward;
            }

            return this.findNext(position, forward, changeLine, status, cross);
        }
    }

    @Override
    public void setVerticalAlign(byte vAlign) {
        this.verticalAlign = vAlign;
    }

    @Override
    public byte getVerticalAlign() {
        return this.verticalAlign;
    }

    @Override
    public void setExtraPadding(float extraPadding) {
    }

    @Override
    public float getExtraPadding() {
        return 0.0F;
    }

    @Override
    public float getExtent(boolean endCell) {
        // Ignores its argument. It returns the right border size for vertical directions, the
        // bottom size for horizontal ones, and 0 without a border.
        if (this.border != null) {
            return this.direction != 0 && this.direction != 1 ? ((PooledFrameBorder) this.border).getRightSize() : ((PooledFrameBorder) this.border).getBottomSize();
        } else {
            return 0.0F;
        }
    }

    @Override
    public int getStartOffset() {
        // Returns the raw offsetX, not the document position that getStartOffset(DocumentModel)
        // computes.
        return this.offsetX;
    }

    /**
     * Returns the shared rectangle itself, which each bounds refresh overwrites. It is null after
     * recycle until layout runs again.
     */
    public Rectangle2D.Float getBoundsRect() {
        return this.bounds;
    }

    @Override
    public void setPosition(long cursor) {
    }

    @Override
    public int getCursorIndex() {
        return 0;
    }

    @Override
    public float getAngle(int clipPage) {
        // Content of type 15 reports its content scale. Everything else reports 1.
        if (this.solidObject != null) {
            SolidContentInterface tmpData = this.solidObject.getDataByPointer();
            if (tmpData != null && tmpData.getContentType() == 15) {
                ContentView tmpView = (ContentView) tmpData;
                return tmpView.getContentScale();
            }
        }

        return 1.0F;
    }

    @Override
    public boolean intersects(float x, float y, float w, float h) {
        // Objects for which isJalsaLioCan is true extend the hit rectangle 14 units to the left.
        int adj_w = 0;
        if (this.solidObject != null && this.solidObject.isJalsaLioCan()) {
            adj_w = 14;
        }

        float tmpX = this.originX - this.leftInset - adj_w;
        float tmpY = this.originY - this.topInset;
        float tmpW = this.extentX + adj_w;
        float tmpH = this.extentY;
        // Empty query or run rectangles never intersect. Otherwise only the main axis is tested.
        // Example: originX 100 and extentX 40 with no insets overlap a query at x 130 of width 20,
        // because 100 < 150 and 130 < 140.
        if (!(w <= 0.0F) && !(h <= 0.0F) && !(tmpW <= 0.0F) && !(tmpH <= 0.0F)) {
            float tmpX2 = x + w;
            float tmpY2 = y + h;
            float tmpW2 = tmpW + (this.originX + this.rightInset);
            float tmpH2 = tmpH + (this.originY + this.bottomInset);
            if ((this.direction == 0 || this.direction == 1) && tmpX < tmpX2 && x < tmpW2) {
                return true;
            } else {
                return (this.direction == 2 || this.direction == 3) && tmpY < tmpY2 && y < tmpH2;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the run to its pooled defaults (lineSpacing -1, black fill) and disposes the text
     * effects. The closing recycle may hand the run back to the line cache.
     */
    @Override
    public synchronized void clearChildren() {
        // The parent state is cleared first. Then the fields set by layout are released so the
        // pooled run keeps no document objects.
        super.clearChildren();
        this.fontSet = null;
        this.textStyle = null;
        this.solidObject = null;
        this.hasLinkedText = false;
        this.hasFrame = false;
        this.charHeights = null;
        this.charWidths = null;
        if (this.textRun != null) {
            this.textRun.dispose();
            this.textRun = null;
        }

        this.texturePaint = null;
        this.marginTop = 0.0F;
        this.marginBottom = 0.0F;
        // -1 is the spacing value a pooled run starts with here.
        this.lineSpacing = -1.0F;
        this.styleFlags = 0;
        this.tabIndex = 0;
        this.orientation = 0;
        // A pooled run starts with a black fill colour.
        this.fillColor = Color.BLACK;
        this.recycle();
    }

    @Override
    public boolean hasFontMetrics() {
        return this.hasFontMetrics;
    }

    @Override
    public byte getDecorationType() {
        return 0;
    }

    @Override
    public byte getBorderStyle() {
        return this.borderStyle;
    }

    @Override
    public void setBorderStyle(byte borderStyle) {
        this.borderStyle = borderStyle;
    }

    @Override
    public Color getFillColor() {
        return this.fillColor;
    }

    @Override
    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    @Override
    public byte getDefaultFlags() {
        // The default flags are fixed at 4, and setDefaultFlags ignores its argument.
        return 4;
    }

    @Override
    public void setDefaultFlags(byte defaultFlags) {
    }

    @Override
    public boolean isSplittable() {
        return true;
    }

    @Override
    public void setSplittable(boolean splittable) {
    }

    public void applyCellList(List list) {
        // Requires an attached object. When its content is text, the listed shape parts are
        // removed from that content's text frame.
        SolidContentInterface obj = this.solidObject.getDataByPointer();
        if (obj instanceof TextContent) {
            TextContent doc = (TextContent) obj;
            if (doc != null) {
                TextFrame docLayout = doc.getTextLayout();
                if (docLayout != null) {
                    docLayout.removeShapeParts(list);
                }
            }
        }

    }

    /**
     * Null before layout, after clearChildren, or after breakAt has dropped the object on the
     * horizontal path.
     */
    public ISolidObject getSolidObject() {
        return this.solidObject;
    }
}
