/*
 * Lays out and paints one piece of content, either a char array or an Image, as a single pooled
 * box inside a larger text layout. The layout node must be set first, because prepare reads the
 * editor and parent alignment through it. prepare resolves fonts, colors, fill style, text effects
 * and an optional border frame, measures the content and stores the gap after it (tab or fixed
 * space) as a pad on one side. A measure method then places the box across the line and sets
 * indent, pads and script bits in flags, and computeLineMetrics can set the underline geometry.
 * paint and paintAll draw the result under a zoom factor. obtain borrows instances from a shared
 * static pool and reset clears them and gives them back.
 */
package app.text.layout3;

import app.doc.attr.AttrUtil;
import app.attrs.AttributeSet2;
import app.doc.attr.EditableRun;
import app.attrs.FormatOptions;
import app.doc.attr.StyleSource;
import app.doc.para.list.ListLevel;
import app.text.run.CharStyle;
import app.text.run.DrawingDefaults;
import app.text.run.EmptyShape;
import app.text.run.FillStyle;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.run.SolidFill;
import app.text.run.TextEffects;
import app.doc.util.TextEditor;
import app.draw.pattern.BorderFrame;
import app.draw.pattern.FrameRenderer;
import app.pool.ObjectPool;
import app.pool.Poolable;
import app.pool.Segment;
import app.fonts.match.FontLookup;
import app.graphics.FontStyleUtil;
import app.shape.draw.ShapeUtil;
import app.model.DocumentSheet;
import app.view.layout.TextRenderer;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.model.text.layout.RunLayout;
import app.ofd.graphics.OfdGraphics;
import app.ofd.render.OfdRenderUtil;
import app.shape.effect.EffectFormat;
import app.text.edit.marks.MarkHandler;
import app.list.format.ListNumbering;
import app.text.edit.smart.SmartFormat;
import app.text.edit.smart.SmartFormatUtil;
import app.style2.SprmUtil;
import app.attrs.TextDocument;
import app.editor.input.CaretPainter;
import app.editor.input.SelectionUtil;
import app.text.view.TextPane;
import app.theme.ThemeColors;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorConvert;
import game.commonkit.ColorUtil;
import game.commonkit.DlgUtility;
import game.commonkit.ThemeUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontInfoCache;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;
import emo.commonkit.font.TextFontMetrics;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

// A run of text or an inline image that is measured and painted as one unit.
public class TextObject extends EmptyShape implements GlyphLayout, TextRenderer, Poolable {
    /**
     * Segment of the object pool that holds this instance. The pool sets it through setSegment and
     * reads it through getSegment.
     */
    private Segment container;
    /**
     * Slot of this instance within its pool segment, read and written through getSlot and setSlot.
     */
    private int index;
    /**
     * Set to false through setInUse. While it is false, returnToPool gives the object back and
     * sets it to true. A second reset before the next setInUse(false) therefore does not hand the
     * same object to the pool twice.
     */
    private boolean pooled = true;
    /**
     * Shared pool for every TextObject. obtain borrows from it and returnToPool gives back to it.
     */
    public static ObjectPool pool = new ObjectPool(512, 256);
    /**
     * Template instance passed to pool.borrow. obtain creates it the first time it runs, using the
     * run passed on that call.
     */
    private static Poolable spareInstance;
    /**
     * Position and size are in unzoomed layout units. paint multiplies them by zoom when it turns
     * them into device pixels.
     */
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    /**
     * Set in prepare to the roman ascent, or to the scaled picture size for numbered images.
     * getTextWidth returns this value.
     */
    protected float lead;
    /**
     * Alignments 0 and 1 take the branches the code calls horizontal. Alignments 2 and 3 swap the
     * roles of width and height and of the start/end and top/bottom pads.
     */
    protected short alignment;
    protected TextRun source;
    /**
     * When true, paint inverts the box in XOR mode after everything else is drawn.
     */
    private boolean highlighted;
    /**
     * Taken from ListLevel.usesTabStop in prepare. It steers the tab-gap computation toward the
     * line limit.
     */
    private boolean breakAfter;
    /**
     * When true and a clip exists, paint fills the whole clip bounds with light gray before
     * drawing anything else.
     */
    private boolean grayBackground;
    /**
     * With visibleFlag, decides whether paint and paintAll draw anything. A tracked run is drawn
     * only when visibleFlag is also true.
     */
    private boolean tracked;
    private boolean visibleFlag;
    /**
     * Pair-kerning setting from the style manager. It is passed through to measuring, drawing and
     * script classification.
     */
    private boolean pairFlag;
    /**
     * Punctuation-compression setting read in prepare. canJoin uses it to allow two characters to
     * be compressed together.
     */
    private boolean cjkFlag;
    private boolean previewMode;
    /**
     * Alignment of the content within its tab gap, from ListLevel.getAlign. For 2, getTextEnd and
     * the tab computation use none of the content width. For 1 they use half of it, and for other
     * values all of it.
     */
    private byte alignMode;
    /**
     * 0 means the trailing gap is computed from tab stops and space marks are painted. 1 means a
     * fixed gap. Any other value means no gap.
     */
    private byte breakKind;
    /**
     * Copied from shapeRun.shapeType. It picks which side of the box receives the trailing gap and
     * the direction in which trailing space is recorded.
     */
    private byte direction;
    /**
     * Vertical style code. valign 7 is stored as 1. StyleCodec decodes it into the extent and
     * orientation used while drawing.
     */
    private byte styleByte;
    /**
     * Zeroed in prepare when breakKind is 0, then passed to the space-mark drawing calls.
     */
    private int offset;
    private int ctxFlags;
    private int renderFlags;
    /**
     * Measured length of the content along the line, before any trailing gap.
     */
    private float firstWidth;
    /**
     * Length of the gap after the content: a tab distance, a fixed space or zero, depending on
     * breakKind.
     */
    private float trailingSpace;
    private float startPad;
    private float endPad;
    private float topPad;
    private float bottomPad;
    /**
     * Decoration line thickness and offset. prepare sets them from the ascent and descent, and
     * computeLineMetrics can overwrite them from the font's underline metrics.
     */
    private float lineThickness;
    private float underlineY;
    /**
     * Document position and length of the text run, read in prepare. paint uses them for
     * locked-run and mark lookups.
     */
    private long startPos;
    private long spanLength;
    /**
     * Set in prepare when the emphasis kind at the first character differs from layoutRun.kind.
     * paint then zeroes layoutRun.kind while drawing space marks and restores it afterward.
     */
    private boolean resetKindFlag;
    private CompositeFontMetrics metrics;
    /**
     * Character fill style built by prepare. paint writes trailingAfter, trailingBefore,
     * lineThickness, linePosition and sometimes fillType into it, so it is shared mutable state
     * between layout and drawing.
     */
    private FillStyle layoutRun;
    private LayoutNode layoutNode;
    /**
     * Either a char array or an Image. While it is null, paint and paintAll draw nothing.
     */
    private Object content;
    private Color foreColor;
    private Color backColor;
    /**
     * Grayscale copy of the image, built the first time paint runs with a non-zero color mode. It
     * is reused until clearFields drops it.
     */
    private BufferedImage contentImage;
    private FrameRenderer frameRenderer;
    private TextEffects textEffects;
    /**
     * Gradient paint built on first use and then only re-bounded on later paints. prepare sets it
     * back to null so that new effects get a new paint.
     */
    private MultiStopGradientPaint gradientPaint;
    private boolean layoutReady;
    /**
     * Baseline distance across the line. The measure methods set it, and drawing and decoration
     * placement add it to positions.
     */
    private float indent;
    /**
     * Phonetic guide size set by computeLineSpacing. The measure methods add it to the line extent
     * they require.
     */
    private float lineSpacing;
    /**
     * Bit set tested with FontLayoutUtil. In the measure and underline code, bits 0 to 4 select
     * the cjk, roman, eudc, fallback and extended metrics, in that order.
     */
    public int flags;
    private int mode;
    /**
     * Two running maxima, top at index 0 and bottom at index 1, allocated on first use. measureTab
     * reads them to size the box.
     */
    private float[] extremes;

    /**
     * The source run is kept for copy; measuring and drawing do not read it.
     */
    public TextObject(TextRun source) {
        setSource(source);
    }

    /**
     * Synchronized like paint, so a reset cannot clear fields while a paint on the same instance
     * is running. Width, height, widths and flags set by prepare survive reset; resetState clears
     * those.
     */
    @Override
    public synchronized void reset() {
        clearFields();
        returnToPool();
    }

    /**
     * Disposes textEffects before dropping the reference. It clears the pads, position, colors,
     * caches and flags, but not the measured sizes.
     */
    private void clearFields() {
        metrics = null;
        layoutRun = null;
        if (textEffects != null) {
            textEffects.dispose();
            textEffects = null;
        }
        gradientPaint = null;
        layoutNode = null;
        content = null;
        source = null;
        foreColor = null;
        backColor = null;
        contentImage = null;
        x = 0.0F;
        y = 0.0F;
        startPad = 0.0F;
        endPad = 0.0F;
        topPad = 0.0F;
        bottomPad = 0.0F;
        flags = 0;
        extremes = null;
    }

    /**
     * Full clear of every layout field. Unlike reset, it keeps the object out of the pool, so the
     * caller can prepare it again directly.
     */
    public void resetState() {
        clearFields();
        highlighted = false;
        width = 0.0F;
        height = 0.0F;
        firstWidth = 0.0F;
        trailingSpace = 0.0F;
        lead = 0.0F;
        alignMode = 0;
        breakKind = 0;
        breakAfter = false;
        offset = 0;
        direction = 0;
        alignment = 0;
        ctxFlags = 0;
        grayBackground = false;
        tracked = false;
        visibleFlag = false;
        styleByte = 0;
        pairFlag = false;
        cjkFlag = false;
        renderFlags = 0;
        previewMode = false;
        lineThickness = 0.0F;
        underlineY = 0.0F;
        startPos = 0L;
        spanLength = 0L;
        resetKindFlag = false;
        layoutReady = false;
        indent = 0.0F;
        lineSpacing = 0.0F;
        mode = 0;
    }

    /**
     * Releasing is the same as reset: clear and give back to the pool.
     */
    @Override
    public void release() {
        reset();
    }

    @Override
    public float getBottomPad() {
        return bottomPad;
    }

    @Override
    public Component getComponent() {
        if (layoutNode != null) {
            return layoutNode.getComponent();
        }
        return null;
    }

    @Override
    public DocumentModel getDocument() {
        return layoutNode != null ? layoutNode.getDocument() : null;
    }

    @Override
    public float getHeight() {
        return height;
    }

    /**
     * Axis 1 returns height plus top and bottom pads, and any other axis returns width plus start
     * and end pads. For example, height 12, topPad 2 and bottomPad 3 give 17.
     */
    @Override
    public float getExtent(byte axis) {
        return axis == 1 ? height + topPad + bottomPad : width + startPad + endPad;
    }

    /**
     * Returns the padded origin, the leading pad subtracted from the position. With getExtent it
     * describes the full padded box.
     */
    @Override
    public float getOrigin(byte axis) {
        if (axis == 1) {
            return y - topPad;
        }
        return x - startPad;
    }

    @Override
    public float getStartPad() {
        return startPad;
    }

    @Override
    public LayoutNode getLayoutNode() {
        return layoutNode;
    }

    @Override
    public float getEndPad() {
        return endPad;
    }

    @Override
    public float getTopPad() {
        return topPad;
    }

    /**
     * Fills and returns the given Bounds, or a new one when null. The rectangle is the unpadded
     * box.
     */
    @Override
    public Bounds getBounds(Bounds rect) {
        if (rect == null) {
            rect = new Bounds();
        }
        rect.setBounds(x, y, width, height);
        return rect;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    public FillStyle getLayoutRun() {
        return layoutRun;
    }

    public Color getForeColor() {
        return foreColor;
    }

    public Color getBackColor() {
        return backColor;
    }

    @Override
    public void setBottomPad(float pad) {
        bottomPad = pad;
    }

    @Override
    public void setBounds(Bounds bounds) {
        x = bounds.x;
        y = bounds.y;
        width = bounds.width;
        height = bounds.height;
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void setLayoutNode(LayoutNode layoutNode) {
        this.layoutNode = layoutNode;
    }

    @Override
    public void setX(float x) {
        this.x = x;
    }

    @Override
    public void setY(float y) {
        this.y = y;
    }

    @Override
    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setEndPad(float pad) {
        this.endPad = pad;
    }

    @Override
    public void setStartPad(float pad) {
        this.startPad = pad;
    }

    @Override
    public void setTopPad(float pad) {
        topPad = pad;
    }

    /** The pad before the text along the line: the start pad. */
    public float getLeftPadding() {
        return startPad;
    }

    public void setLeftPadding(float pad) {
        startPad = pad;
    }

    /** The pad after the text along the line: the end pad. */
    public float getRightPadding() {
        return endPad;
    }

    public void setRightPadding(float pad) {
        endPad = pad;
    }

    public float getTopPadding() {
        return topPad;
    }

    /**
     * Draws the prepared content offset by xOff/yOff and scaled by zoom. In order, it draws the
     * background cover, adjusts the clip for negative pads, sets font and effect paint, then draws
     * text or image, decorations, space marks and highlight. Clip, color, font, paint and effects
     * on g are restored before returning.
     */
    @Override
    public synchronized void paint(FontConfig g, LayoutParams params, float xOff, float yOff, float zoom) {
        // Nothing is drawn before prepare has set content and metrics, or for a tracked run that
        // is not visible.
        if (this.content != null && (!tracked || visibleFlag) && metrics != null) {
            // Render bit 28 is set in prepare when charRun.hiddenShadow is true, so shadowed runs
            // with that setting are skipped entirely.
            if (layoutRun.shadowed && FontUtils.hasFlag(renderFlags, 28)) {
                return;
            }
            // On an OFD target, a shadowed run has its fill type forced to 18 in the shared
            // layoutRun. The change persists after this paint.
            if (layoutRun.shadowed && OfdRenderUtil.isOfdGraphics(g.getTarget()) && layoutRun.fillType != 18) {
                layoutRun.fillType = 18;
            }
            DocumentModel model = getDocument();
            boolean lockedRun = false;
            // Uses the node's run when a layout node is attached, otherwise the leaf element at
            // startPos.
            TextRun run = layoutNode == null ? model.getLeafElement(startPos) : layoutNode.getTextRun();
            // The run counts as locked outside legacy layout when its run type is 1 and it is not
            // protected.
            if (!((TextDocument) model).getLayoutSettings().legacyLayout && model.getStyleManager().getRunType(run) == 1
                    && !((EditableRun) run).isProtected()) {
                lockedRun = true;
            }
            // In preview mode, locked runs are left out while exporting.
            if (previewMode && lockedRun && ShapeUtil.isExporting()) {
                return;
            }
            // A single-character preview run that is not locked is painted only when ListNumbering
            // agrees and the caret sits in it. The dot must fall in [start, stop) of the node, and
            // the mark must not lie outside the node while the dot sits at its start.
            if (previewMode && spanLength == 1L && !lockedRun) {
                if (!ListNumbering.shouldPaint(this)) {
                    return;
                }
                CaretPainter caret = (CaretPainter) ((TextEditor) getComponent()).getCaret();
                if (caret != null) {
                    long caretEnd = caret.getDot();
                    long start = layoutNode.getStart(model);
                    long stop = layoutNode.getEnd(model);
                    if (start > caretEnd || caretEnd >= stop) {
                        return;
                    }
                    long caretStart = caret.getMark();
                    if (caretStart < start && caretEnd == start || caretStart >= stop && caretEnd == start) {
                        return;
                    }
                }
            }
            // For OFD output, the clip range follows y for alignment 0 and x otherwise. In output
            // mode 0 it is set again, using the graphics clip bounds for alignments 3 and above.
            if (OfdRenderUtil.isOfdGraphics(g.getTarget())) {
                TextEditor editor = (TextEditor) getComponent();
                OfdGraphics ofdGraphics = (OfdGraphics) g.getTarget();
                Rectangle2D.Float rect = LayoutUtils.getOfdBounds(editor, this, xOff, yOff);
                if (alignment == 0) {
                    ofdGraphics.setClipRange(rect.y, rect.height);
                } else {
                    ofdGraphics.setClipRange(rect.x, rect.width);
                }
                if (AppContext2.findContext(null).getOutputMode() == 0) {
                    if (alignment == 0) {
                        ofdGraphics.setClipRange(rect.y, rect.height);
                    } else if (alignment == 3) {
                        ofdGraphics.setClipRange(g.getClipBounds().x, g.getClipBounds().width);
                    } else {
                        ofdGraphics.setClipRange(g.getClipBounds().x, rect.width);
                    }
                }
            }
            // Saved so every exit path below can restore the clip and color that the caller set.
            Shape saveClip = g.getClip();
            Rectangle boxClip = g.getClipBounds();
            Color orgColor = g.getColor();
            if (this.grayBackground && boxClip != null) {
                g.setColor(Color.lightGray);
                g.fillRect(boxClip.x, boxClip.y, boxClip.width, boxClip.height);
                g.setColor(orgColor);
            }
            // Extent and orientation decoded from styleByte. They decide whether the drawing
            // origin is shifted by firstWidth and how glyphs are oriented.
            short extent = StyleCodec.getExtent(styleByte, (byte) 0);
            byte faceDir = StyleCodec.getOrientation(styleByte, (byte) 0);
            LayoutNode layout = getLayoutNode();
            // Climbs past any BlockLayout parents to the first ancestor that is not one. The
            // background cover and last-line tests use that ancestor, and it may be null.
            LayoutNode backCover = layout.getParent();
            if (backCover != null) {
                while (backCover != null && backCover instanceof BlockLayout) {
                    backCover = backCover.getParent();
                }
            }
            // Fills a background rectangle that spans the whole cross size of the enclosing line
            // rather than only the glyph box, so adjacent runs form one band.
            if (backColor != null && backCover != null) {
                LayoutNode coverFrame = backCover.getLayoutNode();
                float coverY;
                float coverW;
                float coverX;
                float coverH;
                // For alignments 2 and 3 the band runs across x. It starts at the line's x, plus
                // the block frame's x minus 0.5, and its breadth is the line width minus 0.5 plus
                // any frame pad.
                if (alignment != 0 && alignment != 1) {
                    coverX = xOff + backCover.getX();
                    if (coverFrame != null && coverFrame instanceof BlockLayout) {
                        coverX += coverFrame.getX() - 0.5F;
                    }
                    float edgeY = getOrigin((byte) 1);
                    float frameH = backCover.getWidth() - 0.5F;
                    coverH = getExtent((byte) 1);
                    if (backCover.getAlignment() == 2) {
                        if (((LeaderResolver) backCover).getFrameCount() > 0) {
                            coverX -= backCover.getStartPad();
                            frameH += backCover.getStartPad();
                        }
                        coverY = edgeY + yOff;
                    } else {
                        // When the line sits at a negative y relative to this edge, the edge is
                        // pulled back by that y and the height grows by the same amount, so the
                        // band still reaches the object.
                        if (edgeY + backCover.getY() < 0.0F) {
                            edgeY -= backCover.getY();
                            coverH += backCover.getY();
                        }
                        coverY = edgeY + yOff;
                        if (((LeaderResolver) backCover).getFrameCount() > 0) {
                            frameH += backCover.getEndPad();
                        }
                    }
                    coverW = (float) (frameH + 0.25);
                    // A box taller than the computed band moves the band up by the line y and
                    // takes the box height.
                    if (height > coverH) {
                        coverY -= backCover.getY();
                        coverH = height;
                    }
                } else {
                    // For alignments 0 and 1 the band runs down y. It starts at the line's y, plus
                    // the frame's y minus 0.5. Its height is the larger of line height and box
                    // height, plus the bottom pad when the line has frames.
                    float edgeX = getOrigin((byte) 0);
                    coverY = yOff + backCover.getY();
                    if (coverFrame != null && coverFrame instanceof BlockLayout) {
                        coverY += coverFrame.getY() - 0.5F;
                    }
                    coverW = getExtent((byte) 0);
                    float layoutH = backCover.getHeight();
                    coverX = edgeX + xOff;
                    if (height > layoutH) {
                        coverY -= backCover.getY();
                    }
                    coverH = Math.max(layoutH, height);
                    if (((LeaderResolver) backCover).getFrameCount() > 0) {
                        coverH += backCover.getBottomPad();
                    }
                }
                // The 0.5 offset rounds the truncated pixel coordinates to the nearest pixel. Far
                // edges are computed in device pixels first, so the width is the difference of
                // truncated edges. For example, left 10.5, width 20 and zoom 2 give right 61,
                // start 21 and a filled width of 40.
                float left = (float) (coverX + 0.5);
                float top = (float) (coverY + 0.5);
                float right = (left + coverW) * zoom;
                float bottom = (top + coverH) * zoom;
                // Adds a quarter pixel along the band's long direction so neighbouring bands do
                // not leave a hairline gap after truncation.
                if (alignment != 0 && alignment != 1) {
                    right = (float) (right + 0.25);
                } else {
                    bottom = (float) (bottom + 0.25);
                }
                Color tempColor = g.getColor();
                g.setColor(backColor);
                g.fillRect((int) (left * zoom), (int) (top * zoom), (int) right - (int) (left * zoom),
                        (int) bottom - (int) (top * zoom));
                g.setColor(tempColor);
            }
            if (alignment != 0 && alignment != 1) {
                // Negative pads mean neighbours overlap this box, so the clip is narrowed to this
                // object's padded extent plus the line's start or end pad where the branch allows.
                // It gets a one-pixel margin, two extra pixels and a quarter of the width when
                // layoutRun.index is positive. Preview mode leaves the clip alone.
                if (boxClip != null && (startPad < 0.0F || endPad < 0.0F)) {
                    float sPad = 0.0F;
                    float ePad = 0.0F;
                    float leftPadding = getOrigin((byte) 0);
                    boolean isLastLine = backCover != null && backCover.getNext() == null;
                    if (alignment == 3 || isLastLine && alignment == 2) {
                        sPad = layout.getStartPad();
                    }
                    if (alignment == 2 || isLastLine && alignment == 3) {
                        ePad = layout.getEndPad();
                    }
                    if (!previewMode) {
                        g.clipRect((int) ((xOff + leftPadding - sPad) * zoom) - 1, boxClip.y,
                                (int) ((getExtent((byte) 0) + ePad + sPad) * zoom) + 2
                                        + (layoutRun.index > 0 ? (int) width / 4 : 0),
                                boxClip.height);
                    }
                }
            } else if (boxClip != null && (topPad < 0.0F || bottomPad < 0.0F) && !previewMode) {
                float topPadding = getOrigin((byte) 1);
                float bTopPad = layout.getTopPad();
                float bBotPad = backCover != null && backCover.getNext() == null ? layout.getBottomPad() : 0.0F;
                g.clipRect(boxClip.x, (int) ((yOff + topPadding - bTopPad) * zoom) - 1, boxClip.width,
                        (int) ((yOff + topPadding + getExtent((byte) 1) + bBotPad) * zoom)
                                - (int) ((yOff + topPadding - bTopPad) * zoom) + 2);
            }
            // Unpadded top-left of the box in offset coordinates, before baseline and extent
            // shifts.
            float drawX = xOff + x;
            float drawY = yOff + y;
            Font orgFont = g.getFont();
            Font currFont = metrics.getFont();
            // The font is scaled to the zoom because glyphs are drawn in device pixels, while
            // positions are multiplied by zoom separately.
            if (zoom != 1.0F) {
                currFont = FontCache.scale((CompositeFont) currFont, zoom);
            }
            g.applyFont(currFont, layoutRun);
            int colorMode = g.getColorMode();
            // Text effects apply only in color mode 0; other color modes draw with the plain
            // foreground color.
            if (textEffects != null && colorMode == 0) {
                float gradAngle = 0.0F;
                // The gradient angle is rotated for the alignment only while the paint is built,
                // and is restored after it, so the stored effect keeps its angle across paints.
                if (textEffects.fill != null && textEffects.fill.type == 2 && textEffects.fill.gradient != null) {
                    gradAngle = textEffects.fill.gradient.angle;
                    textEffects.fill.gradient.angle = LayoutUtils.rotateAngle(alignment, gradAngle);
                }
                g.setEffects(textEffects);
                // The shading gradient is rotated, turned into the shadow paint for this box, and
                // immediately given back its angle.
                if (textEffects.shading != null && textEffects.shading.gradient != null) {
                    float shadowAngle = textEffects.shading.gradient.angle;
                    textEffects.shading.gradient.angle = LayoutUtils.rotateAngle(alignment, shadowAngle);
                    g.setShadowPaint(CellAttributes3.buildTexture(textEffects.shading.gradient,
                            FontCache.getRectangle(drawX, drawY, width, height, zoom)));
                    textEffects.shading.gradient.angle = shadowAngle;
                }
                // Fill type 1 uses the solid color, or the foreground color with the fill alpha
                // when no color is set. Types 2, 3 and 4 build gradient, texture or pattern paints
                // sized to the zoomed box.
                if (textEffects.fill != null && textEffects.fill.type > 0) {
                    if (textEffects.fill.type == 1) {
                        if (textEffects.fill.solid.color != null) {
                            g.setPaint(textEffects.fill.solid.color);
                        } else {
                            g.setPaint(ColorUtil.withAlpha(foreColor, (int) textEffects.fill.solid.alpha));
                        }
                    } else if (textEffects.fill.type == 2) {
                        Rectangle rt = FontCache.getRectangle(drawX, drawY, width, height, zoom);
                        // The gradient paint is created once and only re-bounded afterwards.
                        // prepare nulls it so that changed effects rebuild it.
                        if (gradientPaint == null) {
                            gradientPaint = CellAttributes3.buildTexture(textEffects.fill.gradient, rt);
                        } else {
                            gradientPaint.setBounds(rt);
                        }
                        g.setPaint(gradientPaint);
                        if (textEffects.fill.gradient != null) {
                            textEffects.fill.gradient.angle = gradAngle;
                        }
                    } else if (textEffects.fill.type == 3) {
                        Rectangle rt = FontCache.getRectangle(drawX, drawY, width, height, zoom);
                        g.setPaint(CellAttributes3.buildPaint(textEffects.fill.texture, rt));
                    } else if (textEffects.fill.type == 4) {
                        g.setPaint(CellAttributes3.buildTexturePaint(textEffects.fill.pattern));
                    }
                } else {
                    g.setColor(foreColor);
                }
            } else {
                g.setColor(foreColor);
            }
            // Kept so the space marks drawn later use the same effect paint as the text.
            Paint myPaint = g.getPaint();
            boolean isCJK = FontLayoutUtil.isAsianLayout(flags);
            boolean isNum = FontLayoutUtil.isCenteredLayout(flags);
            boolean horizontal = alignment == 0 || alignment == 1;
            // Outside Asian and centered layouts, the baseline is the box edge plus the roman
            // ascent. It is added to y for alignments 0 and 1 and to x otherwise; the other
            // layouts place the baseline through indent inside drawText.
            if (!isCJK && !isNum) {
                if (horizontal) {
                    drawY += metrics.romanAscent(layoutRun);
                } else {
                    drawX += metrics.romanAscent(layoutRun);
                }
            }
            // Extents 1 and 3 start drawing after the measured content length along x or y.
            if (extent == 1) {
                drawX += firstWidth;
            } else if (extent == 3) {
                drawY += firstWidth;
            }
            if (this.content instanceof char[]) {
                char[] charArray = (char[]) this.content;
                OfdRenderUtil.markText(g, this, charArray);
                // For Asian or centered layouts whose fill type, with bit 5 masked off, equals 1,
                // the underline thickness and position are handed to the shared fill style before
                // drawing.
                if ((isCJK || isNum) && (layoutRun.fillType & 0xdf) == 1) {
                    layoutRun.lineThickness = lineThickness;
                    layoutRun.linePosition = horizontal ? drawY + indent + underlineY : drawX + indent + underlineY;
                }
                // Records trailing space on the fill style so drawing can extend decorations over
                // the gap. Direction 0 on alignments 0 and 1 uses trailingAfter. On alignments 2
                // and 3 the xor picks the side: alignment 2 with direction 0 gives after, and
                // alignment 3 with direction 0 gives before.
                if (breakKind != 0 && trailingSpace != 0.0F) {
                    if (horizontal) {
                        if (direction == 0) {
                            layoutRun.trailingAfter = trailingSpace;
                        } else {
                            layoutRun.trailingBefore = trailingSpace;
                        }
                    } else if (alignment == 2 ^ direction == 0) {
                        layoutRun.trailingBefore = trailingSpace;
                    } else {
                        layoutRun.trailingAfter = trailingSpace;
                    }
                }
                LayoutUtils.drawText(null, charArray, charArray.length, drawX, drawY, g, metrics, this, 0, 0, extent,
                        faceDir, pairFlag, ctxFlags, renderFlags, flags, indent, zoom, true);
                // Roman layouts use paintDecorations. Asian and centered layouts use
                // drawDecorations, and only for fill types above 1.
                if (!isCJK && !isNum) {
                    paintDecorations(g, drawX, drawY, xOff, yOff, zoom, tracked);
                } else if (layoutRun.fillType > 1) {
                    boolean marked = false;
                    // A mark at the last character, found as five entries whose third is byte 1,
                    // makes the decorations cover the trailing space even when the run is not
                    // tracked.
                    Object[] marks = ((MarkHandler) model.getHandler(22)).getMarks().findMark(model,
                            startPos + spanLength - 1L, -1L, true);
                    if (marks != null && marks.length == 5 && ((Byte) marks[2]).byteValue() == 1) {
                        marked = true;
                    }
                    LayoutUtils.drawDecorations(null, null, layoutRun, g, metrics, drawX, drawY,
                            firstWidth + (!tracked && !marked ? 0.0F : trailingSpace),
                            firstWidth + (tracked ? trailingSpace : 0.0F), lineThickness, underlineY, extent,
                            faceDir, renderFlags, flags, indent, true, zoom);
                }
            } else if (this.content instanceof Image) {
                // Image size in pixels, never below 1. For example, width 0.3 at zoom 1 truncates
                // to 0 and becomes 1, so drawImage always gets a positive size.
                int scaledW = (int) (width * zoom);
                int imageW = scaledW < 1 ? 1 : scaledW;
                int scaledH = (int) (height * zoom);
                int imageH = scaledH < 1 ? 1 : scaledH;
                AffineTransform at = g.getTransform();
                Shape shape = g.getClip();
                float shiftY = y;
                // With flag bit 4 and styleByte 0, layoutRun.mode 1 moves the image up by a
                // script-data fraction of the font size and mode 2 moves it down. The static
                // SCRIPT table is used when present.
                if (FontLayoutUtil.testBit(flags, (byte) 4) && styleByte == 0) {
                    float[] script = FontFileParseKit.SCRIPT != null ? FontFileParseKit.SCRIPT
                            : FontFileParseKit.getScriptData(currFont.getFamily(), metrics.roman.style);
                    if (layoutRun.mode == 1) {
                        shiftY -= currFont.getSize() * script[3] / zoom;
                        // When the line starts at offset 0 in its line, the raised image is
                        // clipped to its own box starting at the top offset.
                        if (SelectionUtil.getLineOffset(backCover.getStartPosition(model)) == 0L) {
                            g.clipRect((int) ((xOff + x) * zoom), (int) (yOff * zoom), imageW, imageH);
                        }
                    } else if (layoutRun.mode == 2) {
                        shiftY += currFont.getSize() * script[1] / zoom;
                    }
                }
                float adjustedX = xOff + x;
                float adjustedY = yOff + shiftY;
                // Centered layouts without flag bit 26 center the image on the baseline. The
                // offset is indent plus the baseline offset at the unpacked level minus the
                // level-1 offset, less half the image size across the line.
                if (FontLayoutUtil.isCenteredLayout(flags) && !FontLayoutUtil.testBit(flags, (byte) 26)) {
                    if (horizontal) {
                        adjustedY = adjustedY + (indent + FontFeatureUtil.getBaselineOffset(metrics.roman, 0,
                                FontLayoutUtil.unpackLevel(flags), layoutRun, flags))
                                - FontFeatureUtil.getBaselineOffset(metrics.roman, 0, (byte) 1, layoutRun, flags)
                                - height / 2.0F;
                    } else {
                        float centerX;
                        if (FontUtils.getRotation(faceDir) == 3) {
                            centerX = adjustedX + (indent + FontFeatureUtil.getBaselineOffset(metrics.roman, 0,
                                    FontLayoutUtil.unpackLevel(flags), layoutRun, flags))
                                    - FontFeatureUtil.getBaselineOffset(metrics.roman, 0, (byte) 1, layoutRun, flags);
                        } else {
                            centerX = adjustedX + (indent - FontFeatureUtil.getBaselineOffset(metrics.roman, 0,
                                    FontLayoutUtil.unpackLevel(flags), layoutRun, flags))
                                    + FontFeatureUtil.getBaselineOffset(metrics.roman, 0, (byte) 1, layoutRun, flags);
                        }
                        adjustedX = centerX - width / 2.0F;
                    }
                }
                // Non-zero color modes draw a grayscale copy. It is built once at the current
                // pixel size and reused while contentImage stays set.
                if (colorMode != 0) {
                    if (contentImage == null) {
                        contentImage = new BufferedImage(imageW, imageH, 2);
                        contentImage.getGraphics().drawImage((Image) this.content, 0, 0, imageW, imageH, null);
                        contentImage = ShapeUtil.imageToGray((Image) this.content, contentImage);
                    }
                    g.drawImage(contentImage, (int) (adjustedX * zoom), (int) (adjustedY * zoom), imageW, imageH,
                            null);
                } else {
                    // Bicubic interpolation is set only for this draw and the previous hints are
                    // put back.
                    RenderingHints rh = g.getRenderingHints();
                    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                    g.drawImage((Image) this.content, (int) (adjustedX * zoom), (int) (adjustedY * zoom), imageW,
                            imageH, null);
                    g.setRenderingHints(rh);
                }
                // Restores clip and transform that the raised-image clipping above may have
                // changed.
                g.setClip(shape);
                g.setTransform(at);
                if (!isCJK && !isNum) {
                    float nudgeX = drawX;
                    float nudgeY = drawY;
                    paintDecorations(g, drawX, drawY, xOff, yOff, zoom, tracked);
                    // Emphasis marks are centred on the image: half the width back for extents
                    // other than 0 and 1, half the height down otherwise.
                    if (extent != 0 && extent != 1) {
                        nudgeX -= width / 2.0F;
                    } else {
                        nudgeY += height / 2.0F;
                    }
                    // Inside a FieldLayout the field's fill style supplies the emphasis. In
                    // preview mode the mark is placed for the line alignment, with its own offsets
                    // for field alignment 3 and for the horizontal case.
                    if (backCover.getParent() instanceof FieldLayout) {
                        RunLayout fill = (RunLayout) backCover.getParent();
                        FillStyle fillRun = fill.getFillStyle();
                        if (previewMode) {
                            short primary = layout.getAlignment();
                            if (alignment != 0 && alignment != 1) {
                                if (fill.getAlignment() == 3) {
                                    g.drawEmphasis(fillRun, nudgeX, nudgeY - height, firstWidth, height, (short) 1,
                                            zoom);
                                } else {
                                    g.drawEmphasis(fillRun, nudgeX, nudgeY, firstWidth, height, primary, zoom);
                                }
                            } else {
                                g.drawEmphasis(fillRun, nudgeX, nudgeY - height / 3.0F, firstWidth, height, primary,
                                        zoom);
                            }
                        } else {
                            g.drawEmphasis(fillRun, nudgeX, nudgeY, firstWidth, height, faceDir, zoom);
                        }
                    } else {
                        g.drawEmphasis(layoutRun, nudgeX, nudgeY, firstWidth, height, faceDir, zoom);
                    }
                } else {
                    // Asian or centered images draw underlines directly. Without flag bit 4 the
                    // underline extends over trailing space when breakKind is non-zero, on the
                    // side chosen by direction and alignment.
                    if (layoutRun.kind != 0) {
                        if (FontLayoutUtil.testBit(flags, (byte) 4)) {
                            paintUnderline(adjustedX, adjustedY, width, height, g, zoom);
                        } else {
                            float addedWidth = breakKind == 0 ? 0.0F : trailingSpace;
                            if (horizontal) {
                                if (direction == 0) {
                                    paintUnderline(adjustedX, adjustedY, width + addedWidth, height, g, zoom);
                                } else {
                                    paintUnderline(adjustedX - addedWidth, adjustedY, width + addedWidth, height, g,
                                            zoom);
                                }
                            } else if (alignment == 2 ^ direction == 0) {
                                paintUnderline(adjustedX, adjustedY - addedWidth, width, height + addedWidth, g,
                                        zoom);
                            } else {
                                paintUnderline(adjustedX, adjustedY, width, height + addedWidth, g, zoom);
                            }
                        }
                    }
                    if (layoutRun.fillType > 0) {
                        // Extent 3 draws the image decorations from the bottom edge.
                        if (extent == 3) {
                            adjustedY += height;
                        }
                        LayoutUtils.drawDecorations(null, null, layoutRun, g, metrics, adjustedX, adjustedY, width,
                                height, lineThickness, underlineY, alignment, faceDir, 0, flags, indent, true, zoom);
                    }
                }
            }
            // Font and color are restored before the space marks so those marks start from the
            // caller's state.
            g.setColor(orgColor);
            g.setFont(orgFont);
            if (textEffects != null) {
                g.setEffects(TextEffects.NONE);
            }
            // Space marks are drawn only for tab-gap objects. resetKindFlag drops layoutRun.kind
            // to 0 for these marks, and the old kind is put back at the end of the block.
            if (breakKind == 0) {
                byte oldKind = layoutRun.kind;
                if (resetKindFlag) {
                    layoutRun.kind = 0;
                }
                float paintX = xOff + x;
                float paintY = yOff + y;
                int glyphDir;
                // For alignments 2 and 3, roman layouts move the mark across by 0.4 of the ascent
                // for alignment 3 and 0.33 otherwise. The glyph direction is 2 when the content
                // runs forward and 3 otherwise.
                if (alignment != 0 && alignment != 1) {
                    if (!isCJK && !isNum) {
                        if (alignment == 3) {
                            paintX += metrics.romanAscent(layoutRun) * 0.4F;
                        } else {
                            paintX += metrics.romanAscent(layoutRun) * 0.33F;
                        }
                    }
                    if (alignment == 2 && direction == 0 || alignment == 3 && direction == 1) {
                        paintY += firstWidth;
                        glyphDir = 2;
                    } else {
                        glyphDir = 3;
                    }
                } else {
                    // For alignments 0 and 1 the mark sits on the roman baseline. With direction 0
                    // it starts after the content, glyph direction 0; otherwise it stays at the
                    // box start with glyph direction 1.
                    if (!isCJK && !isNum) {
                        paintY += metrics.romanAscent(layoutRun);
                    }
                    if (direction == 0) {
                        paintX += firstWidth;
                        glyphDir = 0;
                    } else {
                        glyphDir = 1;
                    }
                }
                g.applyFont(currFont, layoutRun);
                g.setColor(foreColor);
                Paint curPaint = g.getPaint();
                g.setPaint(myPaint);
                if (!isCJK && !isNum) {
                    g.drawSpaceMark(paintX, paintY, trailingSpace, (short) glyphDir, offset, zoom);
                } else {
                    g.drawCjkSpaceMark(paintX, paintY, metrics, trailingSpace, (short) glyphDir, faceDir, offset,
                            false, indent, flags, zoom);
                }
                g.setFont(orgFont);
                g.setColor(orgColor);
                g.setPaint(curPaint);
                layoutRun.kind = oldKind;
            }
            // XOR with black inverts the box pixels, and setPaintMode returns to normal drawing.
            if (highlighted) {
                Color origColor = g.getColor();
                g.setXORMode(Color.black);
                g.fillRect((int) ((xOff + x) * zoom), (int) ((yOff + y) * zoom), (int) (width * zoom),
                        (int) (height * zoom));
                g.setPaintMode();
                g.setColor(origColor);
            }
            // Restores the caller's clip and clears effects and the shadow paint so later runs do
            // not inherit them.
            g.setClip(saveClip);
            if (textEffects != null) {
                g.setEffects(TextEffects.NONE);
            }
            g.setShadowPaint(null);
            return;
        }
    }

    /**
     * Draws the underline, then draws it again in the highlight fill when the graphics is
     * highlighting.
     */
    private void paintUnderline(float left, float top, float lineWidth, float lineHeight, FontConfig g,
            float zoom) {
        drawUnderlineLines(left, top, lineWidth, lineHeight, g, zoom);
        if (g.isHighlighting()) {
            Color orgColor = g.getColor();
            Paint orgPaint = g.getPaint();
            g.setColor(DrawingDefaults.highlightFill);
            drawUnderlineLines(left, top, lineWidth, lineHeight, g, zoom);
            g.setColor(orgColor);
            g.setPaint(orgPaint);
        }
    }

    /**
     * Draws one line, or two lines for kind 2, centred across the box at the current zoom. With
     * flag bit 4 and kind 2 it draws nothing.
     */
    private void drawUnderlineLines(float left, float top, float lineWidth, float lineHeight, FontConfig g,
            float zoom) {
        if (FontLayoutUtil.testBit(flags, (byte) 4) && layoutRun.kind == 2) {
            return;
        }
        float lineX = left * zoom;
        float lineY = top * zoom;
        float scaledWidth = lineWidth * zoom;
        float scaledHeight = lineHeight * zoom;
        Color orgColor = g.getColor();
        Paint orgPaint = g.getPaint();
        if (foreColor != null) {
            g.setColor(foreColor);
        }
        // Metrics are chosen by the first set bit in the order 1, 2, 0, 4, mapped to roman, eudc,
        // cjk and extended, and fallback when none of these bits is set.
        TextFontMetrics fontMetrics = FontLayoutUtil.testBit(flags, (byte) 1) ? metrics.roman
                : FontLayoutUtil.testBit(flags, (byte) 2) ? metrics.eudc
                        : FontLayoutUtil.testBit(flags, (byte) 0) ? metrics.cjk
                                : FontLayoutUtil.testBit(flags, (byte) 4) ? metrics.extended : metrics.fallback;
        // Thickness comes from the font's underline thickness at its size, scaled by zoom and by
        // the script scale for super or subscript modes. It is floored at 1 pixel; for example,
        // 0.6 at zoom 1 becomes 1.
        float thickness = FontInfoCache.getInfo(fontMetrics.family, fontMetrics.style)
                .getUnderlineThickness(fontMetrics.size) * zoom;
        if (layoutRun.mode > 0) {
            thickness *= fontMetrics.getScriptScale(layoutRun.mode, flags);
        }
        if (thickness < 1.0F) {
            thickness = 1.0F;
        }
        boolean horizontal = alignment == 0 || alignment == 1;
        // Without flag bit 4, alignments 2 and 3 draw a vertical line at the horizontal centre.
        // Every other case draws a horizontal line at the vertical centre.
        if (!horizontal && !FontLayoutUtil.testBit(flags, (byte) 4)) {
            lineX = lineX + scaledWidth / 2.0F - thickness / 2.0F;
        } else {
            lineY = lineY + scaledHeight / 2.0F - thickness / 2.0F;
        }
        Stroke orgStroke = g.getStroke();
        // A wider stroke is set only for thicknesses above one pixel, rounded to the nearest
        // integer.
        if (thickness > 1.0F) {
            g.setStroke(FontCache.getStroke(-1, (int) (thickness + 0.5), null));
        }
        // delta is the rounding error of the start coordinate. It is added to the end so the drawn
        // length keeps the scaled length after the start is rounded.
        float delta = horizontal ? lineX - (int) (lineX + 0.5) : lineY - (int) (lineY + 0.5);
        if (!horizontal && !FontLayoutUtil.testBit(flags, (byte) 4)) {
            // Kind 2 draws two parallel lines one thickness either side of the centre; other kinds
            // draw one.
            if (layoutRun.kind == 2) {
                g.drawLine((int) (lineX - thickness + 0.5), (int) (lineY + 0.5), (int) (lineX - thickness + 0.5),
                        (int) (lineY + scaledHeight + delta + 0.5));
                g.drawLine((int) (lineX + thickness + 0.5), (int) (lineY + 0.5), (int) (lineX + thickness + 0.5),
                        (int) (lineY + scaledHeight + delta + 0.5));
            } else {
                g.drawLine((int) (lineX + 0.5), (int) (lineY + 0.5), (int) (lineX + 0.5),
                        (int) (lineY + scaledHeight + delta + 0.5));
            }
        } else if (layoutRun.kind == 2) {
            g.drawLine((int) (lineX + 0.5), (int) (lineY - thickness + 0.5), (int) (lineX + scaledWidth + delta + 0.5),
                    (int) (lineY - thickness + 0.5));
            g.drawLine((int) (lineX + 0.5), (int) (lineY + thickness + 0.5), (int) (lineX + scaledWidth + delta + 0.5),
                    (int) (lineY + thickness + 0.5));
        } else {
            g.drawLine((int) (lineX + 0.5), (int) (lineY + 0.5), (int) (lineX + scaledWidth + delta + 0.5),
                    (int) (lineY + 0.5));
        }
        g.setStroke(orgStroke);
        g.setColor(orgColor);
        g.setPaint(orgPaint);
    }

    @Override
    public void paintRange(FontConfig g, float drawX, float drawY, float zoom, long startLoc, long endLoc,
            AttributeSet2 attrs) {
    }

    /**
     * Redraws only the content, text or image, with optional override attributes, without the
     * background cover, space marks or highlight that paint adds. Single-character spans are
     * skipped.
     */
    @Override
    public void paintAll(FontConfig g, float drawX, float drawY, float zoom, AttributeSet2 attrs) {
        if (this.content != null && (!tracked || visibleFlag) && metrics != null && spanLength != 1L) {
            DocumentModel model = getDocument();
            app.style2.AttrStyleManager format = (app.style2.AttrStyleManager) model.getStyleManager();
            Color tempColor = null;
            CompositeFontMetrics currMetrics = metrics;
            // Override attributes can supply a font color through attribute -303 and a font
            // derived with applyAttributes. Without a color override the foreground color is kept.
            if (attrs != null) {
                tempColor = attrs.hasAttribute(-303) ? format.getFontColor(attrs) : null;
                currMetrics = FontCache.createMetrics(
                        FontStyleUtil.applyAttributes((CompositeFont) currMetrics.getFont(), model, attrs, 0));
            }
            if (tempColor == null) {
                tempColor = foreColor;
            }
            Shape saveClip = g.getClip();
            Color orgColor = g.getColor();
            short extent = StyleCodec.getExtent(styleByte, (byte) 0);
            byte orientation = StyleCodec.getOrientation(styleByte, (byte) 0);
            Font oldFont = g.getFont();
            Font newFont = currMetrics.getFont();
            if (zoom != 1.0F) {
                newFont = FontCache.scale((CompositeFont) newFont, zoom);
            }
            boolean horizontal = alignment == 0 || alignment == 1;
            if (this.content instanceof char[]) {
                g.applyFont(newFont, layoutRun);
                int colorMode = g.getColorMode();
                if (textEffects != null && colorMode == 0) {
                    float gradAngle = 0.0F;
                    if (textEffects.fill != null && textEffects.fill.type == 2 && textEffects.fill.gradient != null) {
                        gradAngle = textEffects.fill.gradient.angle;
                        textEffects.fill.gradient.angle = LayoutUtils.rotateAngle(alignment, gradAngle);
                    }
                    g.setEffects(textEffects);
                    if (textEffects.shading != null && textEffects.shading.gradient != null) {
                        float shadowAngle = textEffects.shading.gradient.angle;
                        textEffects.shading.gradient.angle = LayoutUtils.rotateAngle(alignment, shadowAngle);
                        g.setShadowPaint(CellAttributes3.buildTexture(textEffects.shading.gradient,
                                FontCache.getRectangle(drawX, drawY, width, height, zoom)));
                        textEffects.shading.gradient.angle = shadowAngle;
                    }
                    if (textEffects.fill != null && textEffects.fill.type > 0) {
                        if (textEffects.fill.type == 1) {
                            if (textEffects.fill.solid.color != null) {
                                g.setPaint(textEffects.fill.solid.color);
                            } else {
                                g.setPaint(foreColor);
                            }
                        } else if (textEffects.fill.type == 2) {
                            Rectangle rt = FontCache.getRectangle(drawX, drawY, width, height, zoom);
                            if (gradientPaint == null) {
                                gradientPaint = CellAttributes3.buildTexture(textEffects.fill.gradient, rt);
                            } else {
                                gradientPaint.setBounds(rt);
                            }
                            g.setPaint(gradientPaint);
                            if (textEffects.fill.gradient != null) {
                                textEffects.fill.gradient.angle = gradAngle;
                            }
                        } else if (textEffects.fill.type == 3) {
                            Rectangle rt = FontCache.getRectangle(drawX, drawY, width, height, zoom);
                            g.setPaint(CellAttributes3.buildPaint(textEffects.fill.texture, rt));
                        } else if (textEffects.fill.type == 4) {
                            g.setPaint(CellAttributes3.buildTexturePaint(textEffects.fill.pattern));
                        }
                    } else {
                        g.setColor(tempColor);
                    }
                } else {
                    g.setColor(tempColor);
                }
                float paintX = drawX;
                float paintY = drawY;
                char[] charArray = (char[]) this.content;
                if (extent == 1) {
                    paintX += firstWidth;
                } else if (extent == 3) {
                    paintY += firstWidth;
                }
                // When effects have fill type 0 and the override color is exactly Color.white, the
                // run's own foreground color is used instead.
                if (textEffects != null && textEffects.fill != null && textEffects.fill.type == 0
                        && tempColor == Color.white) {
                    g.setColor(foreColor);
                }
                // Unlike paint, trailing space is recorded on the fill style regardless of
                // breakKind.
                if (horizontal) {
                    if (direction == 0) {
                        layoutRun.trailingAfter = trailingSpace;
                    } else {
                        layoutRun.trailingBefore = trailingSpace;
                    }
                } else if (alignment == 2 ^ direction == 0) {
                    layoutRun.trailingBefore = trailingSpace;
                } else {
                    layoutRun.trailingAfter = trailingSpace;
                }
                LayoutUtils.drawText(null, charArray, charArray.length, paintX, paintY, g, metrics, this, 0, 0,
                        extent, orientation, pairFlag, ctxFlags, renderFlags, flags, indent, zoom, true);
                LayoutUtils.drawDecorations(null, null, layoutRun, g, metrics, paintX, paintY, firstWidth, firstWidth,
                        lineThickness, underlineY, extent, orientation, renderFlags, flags, indent, true, zoom);
                g.setColor(orgColor);
                g.setFont(oldFont);
            } else if (this.content instanceof Image) {
                float adjustedX = drawX;
                float adjustedY = drawY;
                int scaledW = (int) (width * zoom);
                int imageW = scaledW < 1 ? 1 : scaledW;
                int scaledH = (int) (height * zoom);
                int imageH = scaledH < 1 ? 1 : scaledH;
                // Unless flag bit 26 is set, the image is centred on the baseline with the same
                // offsets as in paint. Here this does not depend on the centered-layout flag.
                if (!FontLayoutUtil.testBit(flags, (byte) 26)) {
                    if (horizontal) {
                        adjustedY = adjustedY + (indent + FontFeatureUtil.getBaselineOffset(metrics.roman, 0,
                                FontLayoutUtil.unpackLevel(flags), layoutRun, flags))
                                - FontFeatureUtil.getBaselineOffset(metrics.roman, 0, (byte) 1, layoutRun, flags)
                                - height / 2.0F;
                    } else {
                        float centerX;
                        if (FontUtils.getRotation(orientation) == 3) {
                            centerX = adjustedX + (indent + FontFeatureUtil.getBaselineOffset(metrics.roman, 0,
                                    FontLayoutUtil.unpackLevel(flags), layoutRun, flags))
                                    - FontFeatureUtil.getBaselineOffset(metrics.roman, 0, (byte) 1, layoutRun, flags);
                        } else {
                            centerX = adjustedX + (indent - FontFeatureUtil.getBaselineOffset(metrics.roman, 0,
                                    FontLayoutUtil.unpackLevel(flags), layoutRun, flags))
                                    + FontFeatureUtil.getBaselineOffset(metrics.roman, 0, (byte) 1, layoutRun, flags);
                        }
                        adjustedX = centerX - width / 2.0F;
                    }
                }
                g.drawImage((Image) this.content, (int) (adjustedX * zoom), (int) (adjustedY * zoom), imageW, imageH,
                        null);
                if (layoutRun.kind != 0) {
                    float addedWidth = breakKind == 0 ? 0.0F : trailingSpace;
                    if (horizontal) {
                        if (direction == 0) {
                            paintUnderline(adjustedX, adjustedY, width + addedWidth, height, g, zoom);
                        } else {
                            paintUnderline(adjustedX - addedWidth, adjustedY, width + addedWidth, height, g, zoom);
                        }
                    } else if (alignment == 2 ^ direction == 0) {
                        paintUnderline(adjustedX, adjustedY - addedWidth, width, height + addedWidth, g, zoom);
                    } else {
                        paintUnderline(adjustedX, adjustedY, width, height + addedWidth, g, zoom);
                    }
                }
                if (layoutRun.fillType > 0) {
                    if (extent == 3) {
                        adjustedY += height;
                    }
                    LayoutUtils.drawDecorations(null, null, layoutRun, g, metrics, adjustedX, adjustedY, width, height,
                            lineThickness, underlineY, alignment, orientation, 0, flags, indent, true, zoom);
                }
            }
            // Only the clip is restored at this level; the text branch puts back color and font
            // itself.
            g.setClip(saveClip);
            return;
        }
    }

    /**
     * Draws underline-style decorations for fill types above 1, with an optional outline shadow
     * and emboss-style copies, then restores the color.
     */
    private void paintDecorations(FontConfig g, float baseX, float baseY, float xOff, float yOff, float zoom,
            boolean withTrailing) {
        byte fillCode = layoutRun.fillType;
        if (fillCode <= 1) {
            return;
        }
        // withTrailing extends the line over the trailing gap; paint passes the tracked flag here.
        float adjustedWidth = width + (withTrailing ? trailingSpace : 0.0F);
        Color orgColor = g.getColor();
        LayoutNode node = getLayoutNode();
        float paintX = baseX;
        float paintY = baseY;
        float thickness = lineThickness;
        float underlineOffset = underlineY;
        // In script mode 2 the line is half as thick and shifted by an eighth of a script-table
        // fraction of the font size. It moves away from the baseline unless the node alignment is
        // 1.
        if (layoutRun.mode == 2) {
            float shift = metrics.getFont().getSize() * FontFileParseKit.SCRIPT[0] / 8.0F;
            thickness *= 0.5F;
            if (node.getAlignment() != 1) {
                underlineOffset += shift;
            } else {
                underlineOffset -= shift;
            }
        }
        boolean advancing = alignment == 2 || alignment == 3;
        int lineLength;
        // For alignments 2 and 3 the line runs along y, and node alignment 1 moves it back by the
        // roman ascent. For the others it runs along x and is offset across by underlineOffset.
        if (advancing) {
            if (alignment == 3) {
                // Length is measured between truncated edges so it matches the pixels actually
                // covered. For example, width 10.6 at x 3.7 gives (int)14.3 minus 3, which is 11.
                lineLength = (int) (height - paintY) + (int) paintY;
            } else {
                lineLength = (int) (height + paintY) - (int) paintY;
            }
            if (node.getAlignment() == 1) {
                paintX -= metrics.romanAscent(layoutRun);
            }
            paintX += underlineOffset;
        } else {
            if (alignment == 1) {
                lineLength = (int) (adjustedWidth - paintX) + (int) paintX;
            } else {
                lineLength = (int) (adjustedWidth + paintX) - (int) paintX;
            }
            paintY += underlineOffset;
        }
        if (lineLength > 0) {
            // Alignment 1 draws back from the start by the width, and alignment 3 draws up by the
            // height.
            if (alignment == 1) {
                paintX -= adjustedWidth;
            } else if (alignment == 3) {
                paintY -= height;
            }
            int colorMode = g.getColorMode();
            // Color mode 2 draws black. Emboss-style fade modes 2 and 3 draw the main line in gray
            // outside color mode 1. Otherwise the fill style's color is used.
            if (colorMode == 2) {
                g.setColor(Color.BLACK);
            } else if (layoutRun.fadeMode != 2 && layoutRun.fadeMode != 3 || colorMode == 1) {
                g.setColor(layoutRun.fillColor);
            } else {
                g.setColor(DrawingDefaults.grayLine);
            }
            // An enabled outline first draws a light gray copy one zoomed pixel down and right,
            // then the main line in the fill color.
            if (layoutRun.enabled && colorMode != 2) {
                g.setColor(Color.lightGray);
                g.drawDecorationLine(paintX + 1.0F * zoom, paintY + 1.0F * zoom, lineLength, thickness, fillCode,
                        false, advancing, zoom);
                g.setColor(layoutRun.fillColor);
            }
            g.drawDecorationLine(paintX, paintY, lineLength, thickness, fillCode, false, advancing, zoom);
            if (!layoutRun.fillColor.equals(Color.BLACK)) {
                g.setColor(layoutRun.fillColor);
            }
            // Fade mode 2 adds a copy one unit up-left and fade mode 3 one unit down-right. The
            // unit is 1/zoom, and color mode 2 skips the copies.
            if (colorMode != 2) {
                if (layoutRun.fadeMode == 2) {
                    g.drawDecorationLine(paintX - 1.0F / zoom, paintY - 1.0F / zoom, lineLength, thickness, fillCode,
                            false, advancing, zoom);
                } else if (layoutRun.fadeMode == 3) {
                    g.drawDecorationLine(paintX + 1.0F / zoom, paintY + 1.0F / zoom, lineLength, thickness, fillCode,
                            false, advancing, zoom);
                }
            }
        }
        g.setColor(orgColor);
    }

    /**
     * Builds everything paint and the measure methods need from the document state. It resolves
     * colors, font and metrics, the fill style, effects and an optional frame, measures the glyph
     * and computes the trailing gap. It returns early, leaving earlier values in place, when the
     * glyph or either end character is missing. It must run after setLayoutNode, because the
     * editor, enclosing frames and line alignment are read through the node.
     */
    public void prepare(DocumentModel model, TextRun tRun, Object glyph, int listIndex, byte listLevel,
            float linePos, float lineOffset, float lineLimit, short halign, byte valign, ShapeStyle shapeRun,
            ParaStyle paraRun, CharStyle charRun) {
        if (glyph == null) {
            return;
        }
        alignment = halign;
        direction = shapeRun.shapeType;
        this.styleByte = valign;
        // Style code 7 is stored as 1 before anything below decodes it.
        if (valign == 7) {
            this.styleByte = 1;
        }
        // Size is zeroed so an early return leaves an empty box.
        height = 0.0F;
        width = 0.0F;
        app.style2.AttrStyleManager format = (app.style2.AttrStyleManager) model.getStyleManager();
        CellRef runAttrs = tRun.getCellRef();
        startPos = tRun.getStart(model);
        spanLength = tRun.getLength(model);
        previewMode = ListNumbering.isPreview(model.getDocType());
        boolean jalsaLioNode = false;
        // Looks for the nearest enclosing TextFrame with a smart-art node. Only that frame's node
        // type decides jalsaLioNode.
        for (LayoutNode node = getLayoutNode(); node != null; node = node.getLayoutNode()) {
            if (node instanceof TextFrame) {
                TextFrame chartFrame = (TextFrame) node;
                if (chartFrame.getJalsaLioNode() != null) {
                    jalsaLioNode = chartFrame.getJalsaLioNode().getJalsaLio_NodeType() > 0;
                    break;
                }
            }
        }
        boolean inNumbering = ListNumbering.isNumberingView(model.getDocType());
        // Formatting is taken from the characters at both ends of the span. A missing leaf at
        // either end ends preparation with the box empty.
        TextRun lastChar = model.getLeafElement(startPos + spanLength - 1L);
        if (lastChar == null) {
            return;
        }
        boolean marked = false;
        // A mark at the last character, found as five entries whose third is byte 1, changes the
        // color source and keeps the underline flags later on.
        Object[] marks = ((MarkHandler) model.getHandler(22)).getMarks().findMark(model,
                startPos + spanLength - 1L, -1L, true);
        if (marks != null && marks.length == 5 && ((Byte) marks[2]).byteValue() == 1) {
            marked = true;
        }
        TextRun firstChar = model.getLeafElement(startPos);
        if (firstChar == null) {
            return;
        }
        SmartFormat smartNumber = null;
        boolean smartStart = false;
        TextEditor editor = (TextEditor) getComponent();
        TextPane pane = editor instanceof TextPane ? (TextPane) editor : null;
        // A smart format applies only in view mode 1. smartStart records whether its range covers
        // the first character, and the format is dropped unless its range also covers the last
        // character.
        if (pane != null && pane.getViewMode() == 1) {
            smartNumber = pane.getSmartFormat();
            if (SmartFormatUtil.covers(pane, smartNumber.getRange(), startPos, startPos + 1L)) {
                smartStart = true;
            }
            if (!SmartFormatUtil.covers(pane, smartNumber.getRange(), startPos + spanLength - 1L,
                    startPos + spanLength)) {
                smartNumber = null;
            }
        }
        // Cloned because the apply flags are switched off and on below, and charRun.effects must
        // not change.
        FormatOptions sAttr = (FormatOptions) charRun.effects.clone();
        // sRef comes from the last character and eRef from the first. Expressions of the form
        // !inNumbering && !jalsaLioNode ? sRef : eRef use the last character normally and the
        // first in numbering view or a jalsaLio node.
        CellRef sRef = lastChar.getCellRef();
        CellRef eRef = firstChar.getCellRef();
        ListLevel paraAttr = ListNumbering.getListLevel(model, listIndex, listLevel);
        boolean graphical = paraAttr.getType() == 23;
        short[] ca = paraAttr.getAttributes();
        int defaultIndex;
        // Options type 27 uses default attribute index 89 and builds attributes with
        // createBulletAttributes, which also replace runAttrs. Every other type uses index 0.
        if (sAttr.type == 27) {
            defaultIndex = 89;
        } else {
            defaultIndex = 0;
        }
        AttributeSet2 textAttrs;
        if (sAttr.type == 27) {
            textAttrs = ListNumbering.createBulletAttributes(model, sRef, paraAttr, defaultIndex);
            runAttrs = textAttrs;
        } else {
            // Other types get a border frame and number attributes, both from the reference chosen
            // above.
            this.frameRenderer = LayoutUtils.createFrame(model, tRun, this,
                    format.getRunBorder(!inNumbering && !jalsaLioNode ? sRef : eRef, tRun),
                    !inNumbering && !jalsaLioNode ? sRef : eRef);
            AttributeSet2 localAttr = ListNumbering.getNumberAttributes(model,
                    !inNumbering && !jalsaLioNode ? sRef : eRef, inNumbering);
            if (smartNumber != null) {
                Color smartColor = smartNumber.getFontColor();
                boolean hasColor = smartNumber.usesThemeColor();
                app.style2.AttrStyleManager myFormat = (app.style2.AttrStyleManager) model.getStyleManager();
                if (hasColor) {
                    // With a theme color, an index between 0 and 11 replaces the smart color with
                    // the sheet's theme color at that index.
                    DocumentSheet sheet = ((TextDocument) model).getLayoutSettings().getSheet(model.getSheetIndex());
                    ThemeColors coloredThemes = sheet.getThemeColors();
                    int themeIndex = ThemeUtil.getThemeColorIndex(myFormat, sheet, model, tRun.getParagraphIndex(model),
                            -7);
                    if (hasColor && themeIndex >= 0 && themeIndex >= 0 && themeIndex <= 11) {
                        smartColor = coloredThemes.getColor(null, themeIndex);
                    }
                }
                // An auto-colored smart format without a color falls back to the window font
                // color.
                if (smartColor != null || smartNumber.isAutoColor()) {
                    format.setColor(localAttr,
                            smartNumber.isAutoColor() && smartColor == null ? UIConstants.WINDOW_FONTCOLOR : smartColor);
                }
                // Without a highlight color, shading mode 2 makes a shaded frame with no levels.
                // With a highlight color, or any mode other than 1, the shading is that color at
                // 0.5 alpha.
                Color bg = smartNumber.getHighlightColor();
                int fill = smartNumber.getShadingMode();
                if (bg == null && fill != 1) {
                    if (fill == 2) {
                        format.setQuaternaryArray(new AttributeSet2(), null);
                        this.frameRenderer = LayoutUtils.createShadedFrame(model, null, this, null);
                    }
                } else {
                    short[] shapeLevels = format.setShadingAlpha(0.5F,
                            format.setShadingColor(bg, format.setShadingPattern(0, new short[0])));
                    format.setQuaternaryArray(new AttributeSet2(), shapeLevels);
                    this.frameRenderer = LayoutUtils.createShadedFrame(model, null, this, shapeLevels);
                }
            }
            textAttrs = ListNumbering.mergeLevelAttributes(model, localAttr, paraAttr);
        }
        boolean plainColor = false;
        CompositeFont font;
        // Without shape text, doc types 8 and 11 use fixed font sizes 32 and 10. Type 14 outside
        // editing uses the default attribute size, and other cases read the font from the style
        // manager. Colors are placeholder, gray or outline colors.
        if (!sAttr.shapeText) {
            if (model.getDocType() == 8) {
                font = FontCache.getFontWithSize(format, eRef, tRun.getCellRef(), 32.0F);
            } else if (model.getDocType() == 11) {
                font = FontCache.getFontWithSize(format, eRef, tRun.getCellRef(), 10.0F);
            } else if (sAttr.type == 14 && !editor.isEditing()) {
                AttributeSet2 defaults = new AttributeSet2(format.getDefaultAttributes(defaultIndex));
                float size = format.getFontSize(defaults, defaults) * DlgUtility.POINT_TO_PIXEL;
                CompositeFont baseFont = FontCache.getFontGroupWithScale(textAttrs, runAttrs, format,
                        shapeRun.fontScale);
                font = FontCache.scale(baseFont, size / baseFont.getSize());
            } else {
                font = FontCache.getFont(format, sRef, runAttrs, charRun, defaultIndex);
            }
            if (previewMode) {
                if (spanLength == 1L) {
                    if (model.getStyleManager().getRunType(tRun) == 1) {
                        foreColor = format.getPlaceholderColor();
                    } else {
                        foreColor = Color.gray;
                    }
                } else {
                    foreColor = ShapeUtil.getOutlineColor(editor, model.getDocType() == 11);
                }
            } else {
                foreColor = format.getPlaceholderColor();
            }
            // plainColor stops text effects from being created further down.
            plainColor = previewMode;
        } else {
            font = FontCache.getFontGroupWithScale(textAttrs, runAttrs, format, shapeRun.fontScale);
            if (smartNumber != null) {
                String fontName = smartNumber.getFontName();
                // A smart font name replaces the family only when FontLookup finds it for the
                // chosen end character. A positive smart size is converted from points to pixels.
                int selector = FontLookup.indexOf(!inNumbering && !jalsaLioNode ? lastChar : firstChar, fontName);
                if (fontName != null && selector >= 0) {
                    font = (CompositeFont) font.deriveFamily(fontName);
                }
                float size = smartNumber.getFontSize();
                if (size > 0.0F) {
                    font = FontCache.deriveSize(font, size * DlgUtility.POINT_TO_PIXEL);
                }
            }
            // In numbering view, a level without attribute -304 scales the font by its picture
            // size percent. -1, or more than 100 in doc type 8, counts as 100. For example, 150 in
            // doc type 8 gives scale 1.0 and 50 gives 0.5.
            if (inNumbering && ca != null && !SprmUtil.contains(ca, -304)) {
                float numberScale = paraAttr.getPictureSize();
                if (numberScale == -1.0 || numberScale > 100.0F && model.getDocType() == 8) {
                    numberScale = 100.0F;
                }
                if (numberScale > 0.0F) {
                    font = FontCache.scale(font, numberScale / 100.0F);
                }
            }
            if (previewMode) {
                if (spanLength == 1L) {
                    if (model.getStyleManager().getRunType(tRun) == 1) {
                        foreColor = FontStyleUtil.getTextColor(textAttrs, tRun, model);
                    } else {
                        foreColor = Color.gray;
                    }
                } else {
                    foreColor = model.getDocType() != 8 && model.getDocType() != 11
                            ? FontStyleUtil.getTextColor(textAttrs, tRun, model)
                            : Color.BLACK;
                }
                plainColor = model.getDocType() == 8 || model.getDocType() == 11;
            } else if (marked) {
                foreColor = format.getTextColor(sRef, runAttrs, false, shapeRun.colorContext, paraRun.colorRef, null);
            } else {
                foreColor = format.getTextColor(textAttrs, runAttrs, false, shapeRun.colorContext, paraRun.colorRef,
                        null);
            }
        }
        // A null color falls back to the window font color, so later paint code has a non-null
        // foreground.
        foreColor = foreColor != null ? foreColor : UIConstants.WINDOW_FONTCOLOR;
        // Outside numbering view, the background comes first from the smart format, then from
        // attribute -287 on the list level, then from the highlight at sRef.
        if (!inNumbering && sAttr.applyHighlight) {
            if (smartNumber != null && smartNumber.getBackground() != null) {
                backColor = smartNumber.getBackground();
            } else if (AttrUtil.contains(ca, -287)) {
                backColor = format.getHighlight(ca);
            } else {
                backColor = format.getHighlightColor(sRef);
            }
        }
        // Type 23 outside numbering view scales the font to the size of default attributes 30.
        // Otherwise a size above maxSize is clamped when limitSize is set.
        if (!inNumbering && sAttr.type == 23) {
            AttributeSet2 pAttr = new AttributeSet2(format.getDefaultAttributes(30));
            font = FontCache.scale(font,
                    format.getFontSize(pAttr, pAttr) * DlgUtility.POINT_TO_PIXEL / font.getSize());
        } else if (sAttr.limitSize && font.getSize2D() > sAttr.maxSize) {
            font = FontCache.withSize(font, sAttr.maxSize);
        }
        CompositeFont adjustedFont = ShapeUtil.adjustFont(model, tRun, font, shapeRun);
        metrics = FontCache.createMetrics(adjustedFont);
        flags = FontFeatureUtil.computeFlags(model, charRun, paraRun, shapeRun, -1, flags);
        mode = FontFeatureUtil.computeMode(charRun, shapeRun, mode);
        renderFlags = FontFeatureUtil.computeRenderFlags(charRun, renderFlags);
        if (charRun.layoutType == 1) {
            computeLineSpacing(sRef, runAttrs, format, model, charRun);
        }
        // A light font, when available, replaces the metrics and sets flag bit 23.
        CompositeFont lightFont = FontUtils.getLightFont(adjustedFont, model, charRun);
        if (lightFont != null) {
            metrics = FontCache.getCompositeMetrics(lightFont);
            flags = FontLayoutUtil.setBit(flags, (byte) 23);
        }
        // Shadow is switched off, and underline too unless marked, while the base fill style is
        // built. The saved values are restored before applyCharFormat, so those properties come
        // from the list-level attributes.
        boolean shadowFlag = sAttr.applyShadow;
        boolean underlineFlag = sAttr.applyUnderline;
        boolean underlineColorFlag = sAttr.applyUnderlineColor;
        sAttr.applyShadow = false;
        if (!marked) {
            sAttr.applyUnderline = false;
            sAttr.applyUnderlineColor = false;
        }
        if (sAttr.type == 27) {
            layoutRun = format.createFillStyle(charRun.effects, textAttrs, runAttrs, null);
            textEffects = format.createTextEffects(charRun.effects, textAttrs, runAttrs, null);
        } else if (sAttr.type == 14 && !editor.isEditing()) {
            layoutRun = format.createFillStyle(charRun.effects, textAttrs, runAttrs, null);
            textEffects = null;
        } else {
            boolean forceAsian = sAttr.forceAsian;
            // Language items come in groups of four ints. A script that differs from the
            // document's script type forces Asian layout while the fill style is built, and the
            // previous value is restored after.
            int[] items = format.getLanguageItems(sRef);
            if (!inNumbering && items != null) {
                int scriptType = model.getScriptType();
                int numItems = items.length / 4;
                for (int i = 0; i < numItems; i++) {
                    int itemScript = format.getItemScript(items, i);
                    if (itemScript == 2 && scriptType == 0 || itemScript == 1 && scriptType == 2) {
                        sAttr.forceAsian = true;
                        break;
                    }
                }
            }
            layoutRun = format.createFillStyle(sAttr, !inNumbering && !jalsaLioNode ? sRef : eRef, runAttrs, null);
            // Numbering view clears script mode, border code and character spacing on the fill
            // style.
            if (inNumbering) {
                layoutRun.mode = 0;
                layoutRun.borderCode = 0;
                layoutRun.charSpacing = 0.0F;
            }
            sAttr.forceAsian = forceAsian;
            sAttr.applyShadow = shadowFlag;
            sAttr.applyUnderline = underlineFlag;
            sAttr.applyUnderlineColor = underlineColorFlag;
            layoutRun = applyCharFormat(format, sAttr, layoutRun, ca, adjustedFont.getSize(), foreColor);
            // Effects are built from the same end character as the fill style. A smart format
            // either merges its effects, or drops the fill when its fill mode is -1 and it sets a
            // color.
            if (!plainColor) {
                if (!inNumbering && !jalsaLioNode) {
                    textEffects = format.createTextEffects(sAttr, sRef, runAttrs, lastChar.getEffectRef());
                } else {
                    textEffects = format.createTextEffects(sAttr, eRef, runAttrs, firstChar.getEffectRef());
                }
                if (smartNumber != null) {
                    EffectFormat effects = smartNumber.getEffects();
                    if (effects != null) {
                        textEffects = SmartFormatUtil.applyEffects(textEffects, effects);
                    } else if (textEffects != null && smartNumber.getFillMode() == -1
                            && (smartNumber.getFontColor() != null || smartNumber.isAutoColor())) {
                        textEffects.fill = null;
                    }
                }
            }
        }
        // A list level that reads other than -2147483647 for attribute -7 or -303 affects the
        // effect fill. Attribute -303 clears a solid fill's color; in preview mode a non-solid
        // fill gets a solid fill in the foreground color.
        if (ca != null && textEffects != null && textEffects.fill != null) {
            boolean hasColorAttrs = true;
            if (format.getAttrValue(ca, -7) == -2147483647 && format.getAttrValue(ca, -303) == -2147483647) {
                hasColorAttrs = false;
            }
            if (hasColorAttrs) {
                if (textEffects.fill.type == 1 && textEffects.fill.solid != null) {
                    if (AttrUtil.contains(ca, -303)) {
                        textEffects.fill.solid.color = null;
                    }
                } else if (previewMode) {
                    if (textEffects.fill.solid == null) {
                        textEffects.fill.solid = new SolidFill();
                    }
                    textEffects.fill.solid.color = foreColor;
                }
            }
        }
        // Smart line type 14 sets fill kind 1 and type 4 sets kind 2 when the line is on. Type 13
        // sets the fill index to 1; off leaves 0.
        if (sAttr.type != 27 && smartNumber != null && sAttr.applyStrike) {
            int type = smartNumber.getLineType();
            boolean strike = smartNumber.isLineOn();
            if (type == 14) {
                layoutRun.kind = !strike ? (byte) 0 : (byte) 1;
            } else if (type == 4) {
                layoutRun.kind = !strike ? (byte) 0 : (byte) 2;
            } else if (type == 13) {
                layoutRun.index = !strike ? 0 : 1;
            }
        }
        // Untracked runs are visible. A tracked run is visible when the app policy shows tracked
        // changes, tracking is visible, or the character style shows revisions.
        tracked = false;
        visibleFlag = true;
        if (!inNumbering) {
            tracked = format.isTracked(textAttrs);
            if (tracked) {
                AppContext2 appContext = model.getAppContext();
                visibleFlag = appContext.getPolicy().showsTrackedChanges((TextDocument) model)
                        || appContext.getPolicy().isTrackingVisible(appContext) || charRun.showRevisions;
            }
            // Shadowed runs with shadow mode 0 get fill type 18, the same value paint forces for
            // OFD targets.
            if (layoutRun.shadowed && charRun.shadowMode == 0) {
                layoutRun.fillType = 18;
            }
        }
        resetKindFlag = false;
        // breakKind here still holds the value from the previous prepare or from resetState, since
        // it is assigned further down.
        if (breakKind == 0) {
            int nType = format.getEmphasisKind(eRef, runAttrs);
            // With a smart format covering the first character, the smart line type replaces the
            // document's emphasis kind before the comparison.
            if (sAttr.type != 27 && smartNumber != null && sAttr.applyStrike && smartStart) {
                int type = smartNumber.getLineType();
                boolean strike = smartNumber.isLineOn();
                if (type == 14) {
                    nType = !strike ? 0 : 1;
                } else if (type == 4) {
                    nType = !strike ? 0 : 2;
                }
            }
            if (layoutRun.kind != 0 && nType != layoutRun.kind) {
                resetKindFlag = true;
            }
        }
        ctxFlags = charRun.contextFlags;
        alignMode = 0;
        breakAfter = false;
        // Type 27 gets a fixed gap and type 23 no gap. Other types take the level's follow kind,
        // tab setting and alignment, except preview outside a jalsaLio node, which gets no gap.
        if (sAttr.type == 27) {
            breakKind = 1;
        } else if (sAttr.type == 23) {
            breakKind = 2;
        } else {
            breakKind = previewMode && !jalsaLioNode ? (byte) 2 : paraAttr.getFollowKind();
            breakAfter = paraAttr.usesTabStop();
            alignMode = paraAttr.getAlign();
        }
        // Render flags are replaced by the font's flags. Numbering view keeps bits 0 to 3, 5 and 6
        // and sets bit 0. Bit 6 is set in every case, and preview adds case flags shifted left by
        // 13.
        renderFlags = adjustedFont.flags;
        if (inNumbering) {
            renderFlags &= 0x6f;
            renderFlags |= 1;
        }
        renderFlags |= 0x40;
        if (previewMode) {
            int caseFlags = format.getCaseFlags(textAttrs, runAttrs);
            if (caseFlags > 0) {
                renderFlags |= caseFlags << 13;
            }
        }
        float lineHeight = metrics.romanHeight(layoutRun);
        float unitWidth = 0.0F;
        lead = metrics.romanAscent(layoutRun);
        cjkFlag = format.isPunctuationCompressed((CellRef) model);
        // Decoration metrics come from the font: thickness is the ascent divided by 14.25 and the
        // offset is 0.55 of the descent. For example, ascent 28.5 gives 2.0 and descent 6 gives
        // 3.3.
        if (charRun.layoutType != 1 && layoutRun.fillType > 1) {
            boolean superscript = layoutRun.mode == 1;
            float thickness = lead;
            float underlineOffset = metrics.romanDescent(layoutRun);
            float scriptScale = 1.0F;
            boolean hasCjk = false;
            if (layoutRun.mode != 0) {
                int style = metrics.roman.style;
                // Starting from false, the xor leaves hasCjk equal to hasCjkChars. The script
                // scale is the smaller of the cjk and roman script-table values.
                hasCjk ^= hasCjkChars();
                scriptScale = Math.min(FontFileParseKit.getScriptData(metrics.cjk.family, style)[3],
                        FontFileParseKit.getScriptData(metrics.roman.family, style)[3]);
            }
            short align = getLayoutNode().getAlignment();
            // Superscript halves the thickness and moves the offset by the font size. The factor
            // is 2.5 or 2.0 times the script scale for line alignment 2, 0.4 back for 0, and 0.45
            // forward otherwise.
            if (superscript) {
                thickness *= 0.5F;
                float size = metrics.roman.size;
                if (align == 2) {
                    if (hasCjk) {
                        underlineOffset -= size * scriptScale * 2.5F;
                    } else {
                        underlineOffset -= size * scriptScale * 2.0F;
                    }
                } else if (align == 0) {
                    underlineOffset -= size * 0.4F;
                } else {
                    underlineOffset += size * 0.45F;
                }
            }
            lineThickness = thickness / 14.25F;
            underlineY = underlineOffset * 0.55F;
        }
        boolean isImage = false;
        // A graphical level in preview without shape text shows and measures a single U+2022
        // character instead of the glyph.
        if (!sAttr.shapeText && previewMode && graphical) {
            char[] unit = "\u2022".toCharArray();
            this.content = unit;
            pairFlag = format.isPairKerning(textAttrs, runAttrs);
            short vStyle = StyleCodec.getExtent(this.styleByte, (byte) 0);
            unitWidth = LayoutUtils.measureText(null, unit, 0, unit.length, metrics, layoutRun, model, charRun, paraRun,
                    shapeRun, 0.0F, this, 0, pairFlag, valign, vStyle, ctxFlags, Float.MAX_VALUE, renderFlags,
                    (byte) 0, true, flags, true);
        } else if (glyph instanceof String) {
            if (previewMode && FontStyleUtil.getListIndex(this) > -1) {
                renderFlags = FontUtils.setBit(renderFlags, 24);
            }
            char[] tempContent = ((String) glyph).toCharArray();
            this.content = tempContent;
            pairFlag = format.isPairKerning(textAttrs, runAttrs);
            short vStyle = StyleCodec.getExtent(this.styleByte, (byte) 0);
            unitWidth = LayoutUtils.measureText(null, tempContent, 0, tempContent.length, metrics, layoutRun, model,
                    null, null, null, 0.0F, this, 0, pairFlag, this.styleByte, vStyle, ctxFlags, Float.MAX_VALUE,
                    renderFlags, (byte) 0, true, flags, true);
            if (charRun.hiddenShadow) {
                renderFlags = FontUtils.setBit(renderFlags, 28);
            }
        } else if (glyph instanceof Image) {
            if (charRun.layoutType != 1 && charRun.layoutType != 2) {
                layoutRun.kind = 0;
            }
            this.content = glyph;
            Image image = (Image) this.content;
            // An image keeps its aspect ratio against the line height minus descent. For example,
            // a 200 by 100 image with height 20 and descent 4 measures 32 wide.
            float scale = (float) image.getWidth(null) / image.getHeight(null);
            lineHeight -= metrics.romanDescent(layoutRun);
            unitWidth = lineHeight * scale;
            // In numbering view a positive picture size replaces these sizes. The base is three
            // fifths of the rounded font size. For example, 20 px at 50% gives lead 6, height 6
            // and width 12 for a 2:1 image.
            if (inNumbering) {
                float numScale = paraAttr.getPictureSize();
                if (numScale == -1.0 || numScale > 100.0F && model.getDocType() == 8) {
                    numScale = 100.0F;
                }
                if (numScale > 0.0F) {
                    float fontSize = FontStyleUtil.roundSize(format.getFontSize(eRef, runAttrs)
                            * DlgUtility.POINT_TO_PIXEL) * 3.0F / 5.0F;
                    float scaledWidth = fontSize * scale;
                    lead = fontSize * numScale / 100.0F;
                    lineHeight = fontSize * numScale / 100.0F;
                    unitWidth = scaledWidth * numScale / 100.0F;
                }
            }
            isImage = true;
        }
        // JalsaLio nodes use 70% of the measured width.
        float shrink = 0.7F;
        if (jalsaLioNode) {
            unitWidth *= shrink;
        }
        // ipOffset is the part of the content that counts toward the tab position: none for
        // alignMode 2, half for 1, all otherwise.
        float ipOffset = unitWidth;
        if (alignMode == 2) {
            ipOffset = 0.0F;
        } else if (alignMode == 1) {
            ipOffset = unitWidth / 2.0F;
        }
        float availW;
        if (breakKind == 0) {
            // textEnd is where the content ends on the line. Everything below computes availW, the
            // gap from there to the next stop.
            float textEnd = linePos + lineOffset + ipOffset;
            offset = 0;
            float tabPos = textEnd;
            boolean breakFlag = false;
            boolean defaultTabs = !paraAttr.hasLegacyIndent() && !previewMode && breakAfter && charRun.useDefaultTabs;
            float limitPos = lineLimit + linePos;
            // Explicit tab stops are searched for the first one at or past textEnd. The previous
            // stop is preferred when it lies after linePos and before the limit.
            if (sAttr.type != 14 && (!breakAfter || defaultTabs || shapeRun.tabStops != null)) {
                float[] markers = shapeRun.tabStops;
                if (markers != null) {
                    int count = markers.length;
                    for (int i = 0; i < count; i++) {
                        if (markers[i] >= textEnd) {
                            if (i > 0 && limitPos > markers[i - 1] && markers[i - 1] > linePos) {
                                tabPos = markers[i - 1];
                            } else {
                                tabPos = markers[i];
                            }
                            breakFlag = true;
                            break;
                        }
                    }
                }
            }
            // atOrigin marks a zero-width start exactly at a tab stop at 0, which takes no
            // default-tab advance.
            boolean atOrigin = textEnd == tabPos && breakFlag && tabPos == 0.0F;
            // With default tabs and no explicit stop, the gap runs to the next multiple of the
            // default stop. The limit is used instead when it falls before that stop and leaves
            // room for the content. For example, step 36 and textEnd 50 give a gap of 22 to 72.
            if (defaultTabs) {
                if (breakFlag) {
                    availW = tabPos - textEnd;
                } else {
                    float tabStep = format.getDefaultTabStop((TextDocument) model) * DlgUtility.POINT_TO_PIXEL;
                    // A zero default tab stop gives a zero gap and avoids dividing by zero.
                    if (tabStep == 0.0F) {
                        availW = tabStep;
                    } else {
                        float prevStop = textEnd > 0.0F ? (int) (textEnd / tabStep) * tabStep : 0.0F;
                        float nextStop = prevStop + tabStep;
                        if (lineLimit > 0.0F && limitPos > prevStop && limitPos < nextStop
                                && limitPos - linePos - lineOffset > unitWidth) {
                            availW = limitPos - textEnd;
                        } else {
                            availW = nextStop - textEnd;
                        }
                    }
                }
            } else if (!breakFlag && breakAfter && limitPos >= textEnd && alignMode == 0) {
                availW = limitPos - textEnd;
            } else if (textEnd <= tabPos && breakFlag) {
                if (limitPos < tabPos && limitPos > textEnd) {
                    availW = limitPos - textEnd;
                } else {
                    availW = tabPos - textEnd;
                }
            } else if (!(textEnd > tabPos) && (textEnd != tabPos || breakFlag) && charRun.useDefaultTabs) {
                availW = tabPos - textEnd;
            } else {
                // The fallback advances to the next default stop strictly past textEnd. With step
                // 36, textEnd 50 gives 72 and textEnd 72 gives 108; a zero step is treated as 1.
                float tabStep = format.getDefaultTabStop((TextDocument) model) * DlgUtility.POINT_TO_PIXEL;
                float step = tabStep == 0.0F ? 1.0F : tabStep;
                float nextStop = atOrigin ? 0.0F : textEnd < step ? step : (int) (textEnd / step + 1.0F) * step;
                if (sAttr.type != 14) {
                    // actualBreak is true when the limit reaches the tab position or misses it by
                    // under 0.5, and not when content has passed the limit or sits at the origin.
                    // Version 15 and above end the gap at the limit when it lies past the content;
                    // older versions when it lies before the next stop.
                    boolean actualBreak = !(ipOffset == 0.0F && limitPos == 0.0F)
                            && (limitPos >= tabPos || tabPos - limitPos < 0.5F);
                    if (limitPos < textEnd || atOrigin) {
                        actualBreak = false;
                    }
                    if (charRun.version >= 15) {
                        availW = (charRun.alignToEnd && actualBreak && limitPos > textEnd ? limitPos : nextStop)
                                - textEnd;
                    } else {
                        availW = (charRun.alignToEnd && actualBreak && limitPos < nextStop ? limitPos : nextStop)
                                - textEnd;
                    }
                } else {
                    availW = nextStop - textEnd;
                }
            }
        } else if (breakKind == 1) {
            if (sAttr.type == 27) {
                availW = 3.5F;
            } else {
                availW = metrics.charWidth(' ', layoutRun, pairFlag, 0);
            }
        } else {
            availW = 0.0F;
        }
        // Justify mode 2 stretches the gap so content plus gap reaches lineOffset, outside
        // jalsaLio nodes, and then lineLimit. In jalsaLio nodes the gap is divided by the shrink
        // so the later multiply gives back the full length.
        if (charRun.justifyMode == 2) {
            if (unitWidth + availW < lineOffset && !jalsaLioNode) {
                availW += lineOffset - unitWidth - availW;
            }
            if (unitWidth + availW < lineLimit) {
                availW += lineLimit - unitWidth - availW;
                if (jalsaLioNode) {
                    availW /= shrink;
                }
            }
        }
        // In jalsaLio nodes with justify modes 0 or 1, the gap is also stretched to the line
        // limit. The result is divided by the shrink before the multiply below.
        if (jalsaLioNode && unitWidth + availW < lineLimit && (charRun.justifyMode == 0 || charRun.justifyMode == 1)) {
            availW = (availW + (lineLimit - unitWidth - availW)) / shrink;
        }
        if (jalsaLioNode) {
            availW *= shrink;
        }
        // Content length and gap are stored separately so paint can extend decorations over the
        // gap and getTextEnd can rebuild the tab position.
        firstWidth = unitWidth;
        trailingSpace = availW;
        // For alignments 2 and 3, text swaps width and height while images keep theirs. The gap
        // becomes the bottom or top pad, chosen by alignment and shape type.
        if (halign != 0 && halign != 1) {
            width = isImage ? unitWidth : lineHeight;
            height = isImage ? lineHeight : unitWidth;
            if (halign == 2 && shapeRun.shapeType == 0 || halign == 3 && shapeRun.shapeType == 1) {
                bottomPad = availW;
            } else {
                topPad = availW;
            }
        } else {
            // For alignments 0 and 1 the gap becomes the end pad for shape type 0 and the start
            // pad otherwise.
            width = unitWidth;
            height = lineHeight;
            if (shapeRun.shapeType == 0) {
                endPad = availW;
            } else {
                startPad = availW;
            }
        }
        // The border frame is fitted to the box and its pads, less the frame insets and margins.
        // The left edge is clamped to 0.
        if (this.frameRenderer != null) {
            BorderFrame frame = (BorderFrame) this.frameRenderer;
            float startX = getX();
            float startY = getY();
            float endX = startX + width;
            float endY = startY + height;
            float frameLeft;
            float frameRight;
            if (halign != 0 && halign != 1) {
                float shift = getBaselineShift(true) - frame.getRightInset();
                if (halign == 2) {
                    endX += shift;
                    startY -= getTopPad();
                    endY += getBottomPad();
                } else if (halign == 3) {
                    startX -= shift;
                    startY -= getTopPad();
                    endY += getBottomPad();
                }
                frameLeft = startX - frame.leftMargin;
                frameRight = endX + frame.rightMargin;
            } else {
                float shift = getBaselineShift(true) - frame.getBottomInset();
                startY -= frame.topMargin;
                endY += frame.bottomMargin + frame.getBottomInset() + frame.getTopInset();
                frameLeft = startX - getStartPad();
                frameRight = endX + getEndPad();
            }
            frame.left = frameLeft < 0.0F ? 0.0F : frameLeft;
            frame.top = startY;
            frame.right = frameRight;
            frame.bottom = endY;
        }
        // Dropped so paint rebuilds the gradient from the effects just created.
        gradientPaint = null;
    }

    /**
     * True when any character other than U+3000 counts as CJK for FontUtils. Image content gives
     * false.
     */
    public boolean hasCjkChars() {
        if (this.content instanceof char[]) {
            char[] array = (char[]) this.content;
            for (int i = 0; i < array.length; i++) {
                if (array[i] != '\u3000' && FontUtils.isCjkChar(array[i], pairFlag)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Rebuilds the tab position from the content and gap with the same alignMode rule as prepare.
     * For example, firstWidth 20, gap 10 and alignMode 1 give 20. Asian-layout images on
     * alignments 2 and 3 use height as their length.
     */
    public float getTextEnd() {
        float textWidth = this.firstWidth;
        if (FontLayoutUtil.isAsianLayout(flags) && content instanceof Image && alignment != 0 && alignment != 1) {
            textWidth = height;
        }
        if (alignMode == 2) {
            return trailingSpace;
        }
        if (alignMode == 1) {
            return textWidth / 2.0F + trailingSpace;
        }
        return textWidth + trailingSpace;
    }

    public float getAdvance() {
        return trailingSpace;
    }

    public float getTextStart() {
        return firstWidth;
    }

    /**
     * Returns lead, the ascent stored by prepare, not a width.
     */
    public float getTextWidth() {
        return lead;
    }

    public Object getContent() {
        return content;
    }

    /**
     * Sets all four pads at once without moving the box.
     */
    public void setMetrics(float startPad, float endPad, float topPad, float bottomPad) {
        this.startPad = startPad;
        this.endPad = endPad;
        this.topPad = topPad;
        this.bottomPad = bottomPad;
    }

    @Override
    public short getAlignment() {
        return alignment;
    }

    @Override
    public void setAlignment(short alignment) {
        this.alignment = alignment;
    }

    @Override
    public short getType() {
        return 9;
    }

    @Override
    public float getCharWidth(int index) {
        return 0.0F;
    }

    /**
     * Two characters may be compressed only when punctuation compression is on, FontUtils allows
     * the pair, and the string is not excluded.
     */
    @Override
    public boolean canJoin(char lead, char trail, int index, String str) {
        if (cjkFlag && FontUtils.canCompress(lead, trail) && !FontUtils.isExcluded(str)) {
            return true;
        }
        return false;
    }

    @Override
    public int getCharGlyph(int index) {
        return 0;
    }

    @Override
    public int getLength() {
        return 0;
    }

    @Override
    public float measureChar(int index, char c, char next, FillStyle fillStyle, TextFontMetrics fontMetrics,
            boolean reverse) {
        return 0.0F;
    }

    @Override
    public int indexAtX(float drawX) {
        return 0;
    }

    @Override
    public void drawGlyph(FontConfig g, float drawX, float drawY, int index, byte type, short alignment, byte dir,
            float zoom, int xOffsets) {
    }

    /**
     * Returns the position shift of the fill style, from attribute -292 in points converted to
     * pixels. The measure methods add it, so layoutRun must already be set by prepare.
     */
    @Override
    public float getSpacingValue() {
        return layoutRun.shiftY;
    }

    public int getRunMode() {
        return layoutRun.mode;
    }

    public float getBaselineShift(boolean initial) {
        return 0.0F;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    /**
     * Clips the frame rectangle to this object's padded box before painting it inset by the
     * frame's line widths. When the parent layout has type 18, edge tests include equality and
     * nudge by -0.5 instead of 1.
     */
    private void paintBorder(BorderFrame frame, Graphics graphics, float xOff, float yOff, float zoom) {
        if (frame == null) {
            return;
        }
        float bx = frame.left + xOff + x;
        float by = frame.top + yOff + y;
        float bw = frame.right;
        float bh = frame.bottom;
        short align = getAlignment();
        boolean flag = getParentLayout() != null && getParentLayout().getType() == 18;
        float nudge = flag ? -0.5F : 1.0F;
        // For alignments 2 and 3, the top and bottom are clamped to the padded extent. The left
        // and right are clamped to it less the right inset, and the left inset is then added back.
        if (align != 0 && align != 1) {
            float edgeY = yOff + getOrigin((byte) 1);
            if (flag ? by <= edgeY : by < edgeY) {
                float adjustment = Math.abs(by - edgeY);
                by = edgeY - nudge;
                bh -= adjustment;
            }
            float extentY = getExtent((byte) 1);
            if (by + bh > edgeY + extentY) {
                bh -= Math.abs(by + bh - (edgeY + extentY));
            }
            float edgeX = xOff + getOrigin((byte) 0);
            if (flag ? bx - frame.getRightInset() <= edgeX : bx - frame.getRightInset() < edgeX) {
                float adjustment = Math.abs(bx - edgeX - frame.getRightInset());
                bx = edgeX + frame.getLeftInset() - nudge;
                bw -= adjustment;
            }
            float extentX = getExtent((byte) 0);
            if (bx + bw > edgeX + extentX - frame.getRightInset()) {
                bw -= Math.abs(bx + bw - (edgeX + extentX - frame.getRightInset()));
            }
            bx -= frame.getLeftInset();
        } else {
            // For alignments 0 and 1, the top and bottom are clamped with the top and bottom
            // insets, and the left and right to the padded width.
            float edgeY = yOff + getOrigin((byte) 1);
            if (flag ? by - frame.getTopInset() <= edgeY : by - frame.getTopInset() < edgeY) {
                float adjustment = Math.abs(by - edgeY - frame.getTopInset());
                by = edgeY + frame.getTopInset() - nudge;
                bh -= adjustment;
            }
            float extentY = height + topPad + bottomPad;
            if (by + bh > edgeY + extentY - frame.getBottomInset()) {
                bh -= Math.abs(by + bh - (edgeY + extentY - frame.getBottomInset()));
            }
            float edgeX = xOff + getOrigin((byte) 0);
            if (flag ? bx <= edgeX : bx < edgeX) {
                float adjustment = Math.abs(bx - edgeX);
                bx = edgeX - nudge;
                bw -= adjustment;
            }
            float extentX = width + startPad + endPad;
            if (bx + bw > edgeX + extentX) {
                bw -= Math.abs(bx + bw - (edgeX + extentX));
            }
            by -= frame.getTopInset();
        }
        // Line widths are divided back by zoom so the inner rectangle stays in unzoomed units
        // before frame.paint scales it.
        float lineHeight = frame.getLineWidth(2, zoom) / zoom;
        float innerY = by + lineHeight;
        float innerH = bh - 2.0F * lineHeight;
        float lineWidth = frame.getLineWidth(0, zoom) / zoom;
        frame.paint(graphics, bx + lineWidth, innerY, bw - 2.0F * lineWidth, innerH, zoom, graphics.getClip());
    }

    @Override
    public boolean isBreakable() {
        return false;
    }

    @Override
    public byte getBreakType() {
        return 0;
    }

    @Override
    public float getAscent() {
        return 0.0F;
    }

    public void setHighlighted(boolean on) {
        boolean wasOn = highlighted;
        highlighted = on;
    }

    @Override
    public float measureRun(TextFontMetrics fontMetrics, long limit, float pos, CharStyle charRun, ParaStyle paraRun,
            ShapeStyle shapeRun, DocumentModel model) {
        return 0.0F;
    }

    public CompositeFontMetrics getMetrics() {
        return metrics;
    }

    public boolean getPairFlag() {
        return pairFlag;
    }

    public int getRenderFlags() {
        return renderFlags;
    }

    @Override
    public int getGlyphIndex(int index) {
        return 0;
    }

    @Override
    public int getLayoutMode() {
        return mode;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSource(TextRun source) {
        this.source = source;
    }

    /**
     * Copies position, lead, flags, indent and mode into a new object with the same source. The
     * extremes array is shared by reference rather than duplicated, and the new object is not
     * borrowed from the pool.
     */
    @Override
    public Object copy() {
        TextObject copy = new TextObject(source);
        copy.x = x;
        copy.y = y;
        copy.lead = lead;
        copy.flags = flags;
        copy.indent = indent;
        copy.mode = mode;
        copy.extremes = extremes;
        return copy;
    }

    /**
     * Gives the object back only once per borrow, using the pooled guard.
     */
    @Override
    public void returnToPool() {
        if (!pooled) {
            pool.giveBack(this);
            pooled = true;
        }
    }

    @Override
    public void setInUse(boolean pooled) {
        this.pooled = pooled;
    }

    @Override
    public Segment getSegment() {
        return container;
    }

    @Override
    public void setSegment(Segment container) {
        this.container = container;
    }

    @Override
    public int getSlot() {
        return index;
    }

    @Override
    public void setSlot(int index) {
        this.index = index;
    }

    /**
     * Borrows a pooled instance and points it at the given run. The first call also creates the
     * template instance from that run.
     */
    public static TextObject obtain(TextRun tRun) {
        if (spareInstance == null) {
            spareInstance = new TextObject(tRun);
        }
        TextObject tObject = (TextObject) pool.borrow(spareInstance);
        tObject.setSource(tRun);
        return tObject;
    }

    public byte getStyleByte() {
        return styleByte;
    }

    public void setStyleByte(byte styleByte) {
        this.styleByte = styleByte;
    }

    /**
     * Returns a copy of the fill style, or a new one, with list-level attribute values applied.
     * Each value is applied only when its options flag is set and the level contains it. Shadow is
     * reset to false first.
     */
    private static final FillStyle applyCharFormat(app.style2.AttrStyleManager format, FormatOptions attrs, FillStyle style,
            short[] alevels, int fontSize, Color textColor) {
        FillStyle run;
        if (style == null) {
            run = new FillStyle();
        } else {
            run = (FillStyle) style.clone();
        }
        run.shadowed = false;
        if (alevels != null) {
            if (attrs.applyStrike && SprmUtil.contains(alevels, -298)) {
                int kind = format.getAttrValue(alevels, -298);
                // Attributes -298 and -297 map 1 and 2 to themselves and any other value to 0.
                run.kind = kind == 1 ? (byte) 1 : kind == 2 ? (byte) 2 : (byte) 0;
            }
            if (attrs.applyScript && SprmUtil.contains(alevels, -297)) {
                int kind = format.getAttrValue(alevels, -297);
                run.mode = kind == 1 ? (byte) 1 : kind == 2 ? (byte) 2 : (byte) 0;
            }
            if (SprmUtil.contains(alevels, -296)) {
                int kind = format.getAttrValue(alevels, -296);
                if (attrs.applyEmboss) {
                    // Emboss mapping: 2 or 3 gives fade mode 1, 4 gives 2, 8 gives 3, and anything
                    // else 0. Outline is on when the low four bits are 1 or 3.
                    run.fadeMode = kind != 2 && kind != 3 ? kind == 4 ? (byte) 2 : kind == 8 ? (byte) 3 : (byte) 0
                            : (byte) 1;
                }
                if (attrs.applyOutline) {
                    run.enabled = (kind & 0xf) == 1 || (kind & 0xf) == 3;
                }
            }
            if (attrs.applyBorder && SprmUtil.contains(alevels, -295)) {
                int kind = format.getAttrValue(alevels, -295);
                run.borderCode = kind == 2 ? (byte) 2 : kind == 1 ? (byte) 1 : (byte) 0;
            }
            if (attrs.applyShadow && SprmUtil.contains(alevels, -294)) {
                run.shadowed = format.getAttrValue(alevels, -294) == 1;
            }
            if (attrs.applyUnderline && SprmUtil.contains(alevels, -301)) {
                run.fillType = (byte) format.getAttrValue(alevels, -301);
            }
            // Underline color uses attribute -299 when present, otherwise the text color, so it
            // follows the foreground by default.
            if (attrs.applyUnderlineColor) {
                if (SprmUtil.contains(alevels, -299)) {
                    run.fillColor = ColorConvert.toColor(format.getAttrValue(alevels, -299));
                } else {
                    run.fillColor = textColor;
                }
            }
            // Scale, spacing, position and kerning size are stored in hundredths. For example,
            // -290 of 150 gives width scale 1.5, and spacing and position are converted from
            // points to pixels.
            if (attrs.applyScale && SprmUtil.contains(alevels, -290)) {
                run.widthScale = format.getAttrValue(alevels, -290) / 100.0F;
            }
            if (attrs.applySpacing && SprmUtil.contains(alevels, -293)) {
                run.charSpacing = format.getAttrValue(alevels, -293) / 100.0F * DlgUtility.POINT_TO_PIXEL;
            }
            if (attrs.applyPosition && SprmUtil.contains(alevels, -292)) {
                run.shiftY = format.getAttrValue(alevels, -292) / 100.0F * DlgUtility.POINT_TO_PIXEL;
            }
            if (attrs.applyKerning && SprmUtil.contains(alevels, -289)) {
                run.kerning = format.getAttrValue(alevels, -289) == 1;
            }
            if (attrs.applyKerningSize && SprmUtil.contains(alevels, -288)) {
                run.kerningSize = format.getAttrValue(alevels, -288) / 100.0F;
                // Kerning applies only for a positive kerning size not larger, in pixels, than the
                // font size.
                run.kerningApplies = run.kerningSize > 0.0F && run.kerningSize * DlgUtility.POINT_TO_PIXEL <= fontSize;
            }
            if (attrs.applyBox && SprmUtil.contains(alevels, -279)) {
                run.index = format.getAttrValue(alevels, -279);
            }
        }
        return run;
    }

    public void setIndent(float indent) {
        this.indent = indent;
    }

    public float getIndent() {
        return indent;
    }

    /**
     * Sets lineSpacing to the phonetic guide size in pixels, doubled for double-size style, only
     * for shape text without kerning. Otherwise the previous lineSpacing is kept.
     */
    public void computeLineSpacing(CellRef ref1, CellRef ref2, StyleSource format, DocumentModel model,
            CharStyle attrs) {
        if (attrs.effects.shapeText && !attrs.effects.applyKerning) {
            short[] levels = format.getPhoneticLevels(ref1, ref2);
            if (levels != null) {
                float size = format.getPhoneticSize(levels) * DlgUtility.POINT_TO_PIXEL;
                short[] style = format.getPhoneticStyle(ref1, ref2);
                if (style != null) {
                    size = format.isDoubleSize(style) ? size * 2.0F : size;
                }
                lineSpacing = size;
            }
        }
    }

    /**
     * Chooses the cross-axis measurement for alignments 2 and 3: dual for combined or two-line
     * text, flagged for layout type 2, and measureVerticalMain otherwise.
     */
    public float measureTextRuns(CharStyle d, ShapeStyle j, float lw, float ref, boolean lockFlag,
            boolean textFlag) {
        if (!d.combined && !d.twoLines) {
            if (d.layoutType == 2) {
                return measureFlagged(j, lw, ref, lockFlag, textFlag);
            }
            return measureVerticalMain(d, j, lw, ref, lockFlag, textFlag);
        }
        return measureDual(j, lw, ref, textFlag);
    }

    /**
     * Measures each script present in the content and places the box vertically in a line of
     * height lw with reference ref. It returns lw enlarged to fit any baseline plus shift and
     * phonetic spacing.
     */
    protected float measureVerticalMain(CharStyle d, ShapeStyle j, float lw, float ref, boolean lockFlag,
            boolean textFlag) {
        float highest = 0.0F;
        float lowest = 0.0F;
        float spacing = getLineSpacing();
        float shift = getSpacingValue();
        if (content instanceof char[]) {
            int scripts = FontUtils.classifyScripts((char[]) content, 0, ((char[]) content).length, metrics, pairFlag,
                    renderFlags, flags, true, false);
            // For each set script bit, height becomes the largest extent and the lowest value the
            // largest baseline. lw grows to fit the baseline plus shift, floored at 0, plus
            // spacing.
            if (FontLayoutUtil.testBit(scripts, (byte) 0)) {
                float extent = FontUtils.getLineExtent(metrics.cjk, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.cjk, j.fillStyle, lockFlag, d.boxed, d.startOffset, textFlag);
                lowest = indent > lowest ? indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 1)) {
                float extent = FontUtils.getLineExtent(metrics.roman, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.roman, j.fillStyle, lockFlag, d.boxed, d.startOffset,
                        textFlag);
                lowest = indent > lowest ? indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 2)) {
                float extent = FontUtils.getLineExtent(metrics.eudc, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.eudc, j.fillStyle, lockFlag, d.boxed, d.startOffset, textFlag);
                lowest = indent > lowest ? indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 3)) {
                float extent = FontUtils.getLineExtent(metrics.fallback, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.fallback, j.fillStyle, lockFlag, d.boxed, d.startOffset,
                        textFlag);
                lowest = indent > lowest ? indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 4)) {
                float extent = FontUtils.getLineExtent(metrics.extended, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.extended, j.fillStyle, lockFlag, d.boxed, d.startOffset,
                        textFlag);
                lowest = indent > lowest ? indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            // flags is replaced by the script classification, so bits 0 to 4 now describe the
            // scripts found.
            flags = scripts;
        } else {
            // Images use their height as extent and are treated as roman by setting bit 1.
            highest = getHeight();
            indent = FontUtils.getImageBaseline(highest, j.fillStyle, lockFlag, textFlag);
            lowest = indent > lowest ? indent : lowest;
            float top = indent + shift;
            float clamped = top < 0.0F ? 0.0F : top;
            lw = clamped + spacing > lw ? clamped + spacing : lw;
            flags = FontLayoutUtil.setBit(flags, (byte) 1);
        }
        height = highest;
        indent = lowest;
        // The box moves down so its baseline meets the line baseline, and the rest of lw plus ref
        // becomes the bottom pad. For example, lw 12, shift 0, baseline 12, extent 16 and ref 4
        // give a shift of 0 and a bottom pad of 0.
        float shiftDown = lw - shift - lowest;
        y += shiftDown;
        topPad = shiftDown;
        bottomPad = lw + ref - shiftDown - highest;
        return lw;
    }

    /**
     * Chooses the cross-axis measurement for alignments 0 and 1: tab for flow mode 5, dual-end for
     * combined or two-line text, end for layout type 2, baseline-end for flow mode 2, and
     * measureBaseline otherwise.
     */
    public float measureMain(CharStyle d, ParaStyle i, ShapeStyle j, float lw, float ref, boolean lockFlag,
            boolean textFlag) {
        byte baseline = FontLayoutUtil.resolveBaseline(j.fillStyle, i.flowMode);
        if (i.flowMode == 5) {
            return measureTab(lw, ref, lockFlag, textFlag, baseline);
        }
        if (!d.combined && !d.twoLines) {
            if (d.layoutType == 2) {
                return measureEnd(lw, ref, lockFlag, textFlag, baseline, i.flowMode == 2);
            }
            if (i.flowMode == 2) {
                return measureBaselineEnd(d, lw, ref, lockFlag, textFlag, baseline);
            }
            return measureBaseline(d, lw, ref, lockFlag, textFlag, baseline);
        }
        return measureDualEnd(j, lw, ref, textFlag, i.flowMode == 2);
    }

    /**
     * Measures across x: the box width becomes the largest script extent and indent the largest
     * distance from baseline to far edge. The box moves by ref plus shift minus that distance, and
     * the rest of lw plus ref goes to the end pad. Images use their width.
     */
    protected float measureBaseline(CharStyle d, float lw, float ref, boolean lockFlag, boolean textFlag,
            byte baseline) {
        float highest = 0.0F;
        float lowest = 0.0F;
        float spacing = getLineSpacing();
        float shift = getSpacingValue();
        if (content instanceof char[]) {
            int scripts = FontUtils.classifyScripts((char[]) content, 0, ((char[]) content).length, metrics, pairFlag,
                    renderFlags, flags, true, false);
            if (FontLayoutUtil.testBit(scripts, (byte) 0)) {
                float extent = FontUtils.getLineExtent(metrics.cjk, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.cjk, baseline, lockFlag, d.boxed, d.startOffset, textFlag);
                lowest = extent - indent > lowest ? extent - indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 1)) {
                float extent = FontUtils.getLineExtent(metrics.roman, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.roman, baseline, lockFlag, d.boxed, d.startOffset, textFlag);
                lowest = extent - indent > lowest ? extent - indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 2)) {
                float extent = FontUtils.getLineExtent(metrics.eudc, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.eudc, baseline, lockFlag, d.boxed, d.startOffset, textFlag);
                lowest = extent - indent > lowest ? extent - indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 3)) {
                float extent = FontUtils.getLineExtent(metrics.fallback, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.fallback, baseline, lockFlag, d.boxed, d.startOffset,
                        textFlag);
                lowest = extent - indent > lowest ? extent - indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 4)) {
                float extent = FontUtils.getLineExtent(metrics.extended, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.extended, baseline, lockFlag, d.boxed, d.startOffset,
                        textFlag);
                lowest = extent - indent > lowest ? extent - indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            flags = scripts;
        } else {
            float imageWidth = width;
            highest = imageWidth;
            indent = FontUtils.getImageBaseline(highest, baseline, lockFlag, textFlag);
            lowest = imageWidth - indent > lowest ? imageWidth - indent : lowest;
            float top = indent + shift;
            float clamped = top < 0.0F ? 0.0F : top;
            lw = clamped + spacing > lw ? clamped + spacing : lw;
            flags = FontLayoutUtil.setBit(flags, (byte) 1);
        }
        width = highest;
        indent = lowest;
        float amount = ref + shift - lowest;
        x += amount;
        startPad = amount;
        endPad = lw + ref - amount - highest;
        return lw;
    }

    /**
     * Like measureBaseline, but indent is the largest baseline, and the box moves by lw minus
     * shift minus that baseline.
     */
    private float measureBaselineEnd(CharStyle d, float lw, float ref, boolean lockFlag, boolean textFlag,
            byte baseline) {
        float highest = 0.0F;
        float lowest = 0.0F;
        float spacing = getLineSpacing();
        float shift = getSpacingValue();
        if (content instanceof char[]) {
            int scripts = FontUtils.classifyScripts((char[]) content, 0, ((char[]) content).length, metrics, pairFlag,
                    renderFlags, flags, true, false);
            if (FontLayoutUtil.testBit(scripts, (byte) 0)) {
                float extent = FontUtils.getLineExtent(metrics.cjk, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.cjk, baseline, lockFlag, d.boxed, d.startOffset, textFlag);
                lowest = indent > lowest ? indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 1)) {
                float extent = FontUtils.getLineExtent(metrics.roman, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.roman, baseline, lockFlag, d.boxed, d.startOffset, textFlag);
                lowest = indent > lowest ? indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 2)) {
                float extent = FontUtils.getLineExtent(metrics.eudc, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.eudc, baseline, lockFlag, d.boxed, d.startOffset, textFlag);
                lowest = indent > lowest ? indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 3)) {
                float extent = FontUtils.getLineExtent(metrics.fallback, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.fallback, baseline, lockFlag, d.boxed, d.startOffset,
                        textFlag);
                lowest = indent > lowest ? indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 4)) {
                float extent = FontUtils.getLineExtent(metrics.extended, lockFlag, d.boxed, d.startOffset);
                highest = extent > highest ? extent : highest;
                indent = FontUtils.getBaseline(metrics.extended, baseline, lockFlag, d.boxed, d.startOffset,
                        textFlag);
                lowest = indent > lowest ? indent : lowest;
                float top = indent + shift;
                float clamped = top < 0.0F ? 0.0F : top;
                lw = clamped + spacing > lw ? clamped + spacing : lw;
            }
            flags = scripts;
        } else {
            highest = width;
            indent = FontUtils.getImageBaseline(highest, baseline, lockFlag, textFlag);
            lowest = indent > lowest ? indent : lowest;
            float top = indent + shift;
            float clamped = top < 0.0F ? 0.0F : top;
            lw = clamped + spacing > lw ? clamped + spacing : lw;
            flags = FontLayoutUtil.setBit(flags, (byte) 1);
        }
        width = highest;
        indent = lowest;
        float amount = lw - shift - lowest;
        x += amount;
        startPad = amount;
        endPad = lw + ref - amount - highest;
        return lw;
    }

    /**
     * Sets underlineY and lineThickness from the font's underline metrics for each script in
     * flags. Exact-line flow modes 1, 3 and 7 take the smallest position and others the largest.
     * The result is clamped inside the padded box and stored relative to guide plus indent.
     */
    public void computeLineMetrics(CharStyle d, ParaStyle i, ShapeStyle j, float[] ret) {
        boolean ignoreOverflow = alignment == 2 || alignment == 3;
        boolean exactLines = i.flowMode == 1 || i.flowMode == 3 || i.flowMode == 7;
        boolean overlap = false;
        // With overlap false, exact lines start from Float.MAX_VALUE for a minimum. Other modes
        // start from Float.MIN_VALUE, the smallest positive float, for a maximum.
        float minimal = exactLines && !overlap ? Float.MAX_VALUE : Float.MIN_VALUE;
        float thickness = 0.0F;
        byte baseline = FontLayoutUtil.resolveBaseline(j.fillStyle, i.flowMode);
        byte scale = FontUtils.getLineWeight(layoutRun.fillType);
        float guide = ignoreOverflow ? x : y;
        if (FontLayoutUtil.testBit(flags, (byte) 0)) {
            ret = FontUtils.getUnderlineMetrics(metrics.cjk, ret, layoutRun, d.startOffset, overlap, flags);
            // The shift is the difference between the baseline at code 2 and at the resolved
            // baseline, so each script's underline is moved by how far its baseline differs.
            float shift = FontUtils.getBaseline(metrics.cjk, (byte) 2, ignoreOverflow, d.boxed, d.startOffset,
                    exactLines)
                    - FontUtils.getBaseline(metrics.cjk, baseline, ignoreOverflow, d.boxed, d.startOffset,
                            exactLines);
            if (overlap) {
                minimal = FontUtils.max(minimal, guide + getIndent() + shift + ret[0]);
            } else {
                minimal = exactLines ? Math.min(minimal, guide + getIndent() + shift - ret[0])
                        : FontUtils.max(minimal, guide + getIndent() + shift + ret[0]);
            }
            thickness = FontUtils.max(ret[1], thickness);
        }
        if (FontLayoutUtil.testBit(flags, (byte) 1)) {
            ret = FontUtils.getUnderlineMetrics(metrics.roman, ret, layoutRun, d.startOffset, overlap, flags);
            float shift = FontUtils.getBaseline(metrics.roman, (byte) 2, ignoreOverflow, d.boxed, d.startOffset,
                    exactLines)
                    - FontUtils.getBaseline(metrics.roman, baseline, ignoreOverflow, d.boxed, d.startOffset,
                            exactLines);
            if (overlap) {
                minimal = FontUtils.max(minimal, guide + getIndent() + shift + ret[0]);
            } else {
                minimal = exactLines ? Math.min(minimal, guide + getIndent() + shift - ret[0])
                        : FontUtils.max(minimal, guide + getIndent() + shift + ret[0]);
            }
            thickness = FontUtils.max(ret[1], thickness);
        }
        if (FontLayoutUtil.testBit(flags, (byte) 2)) {
            ret = FontUtils.getUnderlineMetrics(metrics.eudc, ret, layoutRun, d.startOffset, overlap, flags);
            float shift = FontUtils.getBaseline(metrics.eudc, (byte) 2, ignoreOverflow, d.boxed, d.startOffset,
                    exactLines)
                    - FontUtils.getBaseline(metrics.eudc, baseline, ignoreOverflow, d.boxed, d.startOffset,
                            exactLines);
            if (overlap) {
                minimal = FontUtils.max(minimal, guide + getIndent() + shift + ret[0]);
            } else {
                minimal = exactLines ? Math.min(minimal, guide + getIndent() + shift - ret[0])
                        : FontUtils.max(minimal, guide + getIndent() + shift + ret[0]);
            }
            thickness = FontUtils.max(ret[1], thickness);
        }
        if (FontLayoutUtil.testBit(flags, (byte) 3)) {
            ret = FontUtils.getUnderlineMetrics(metrics.fallback, ret, layoutRun, d.startOffset, overlap, flags);
            float shift = FontUtils.getBaseline(metrics.fallback, (byte) 2, ignoreOverflow, d.boxed, d.startOffset,
                    exactLines)
                    - FontUtils.getBaseline(metrics.fallback, baseline, ignoreOverflow, d.boxed, d.startOffset,
                            exactLines);
            if (overlap) {
                minimal = FontUtils.max(minimal, guide + getIndent() + shift + ret[0]);
            } else {
                minimal = exactLines ? Math.min(minimal, guide + getIndent() + shift - ret[0])
                        : FontUtils.max(minimal, guide + getIndent() + shift + ret[0]);
            }
            thickness = FontUtils.max(ret[1], thickness);
        }
        if (FontLayoutUtil.testBit(flags, (byte) 4)) {
            float[] ascDesc = FontUtils.getUnderlineMetrics(metrics.extended, ret, layoutRun, d.startOffset, overlap,
                    flags);
            float shift = FontUtils.getBaseline(metrics.extended, (byte) 2, ignoreOverflow, d.boxed, d.startOffset,
                    exactLines)
                    - FontUtils.getBaseline(metrics.extended, baseline, ignoreOverflow, d.boxed, d.startOffset,
                            exactLines);
            if (overlap) {
                minimal = FontUtils.max(minimal, guide + getIndent() + shift + ascDesc[0]);
            } else {
                minimal = exactLines ? Math.min(minimal, guide + getIndent() + shift - ascDesc[0])
                        : FontUtils.max(minimal, guide + getIndent() + shift + ascDesc[0]);
            }
            thickness = FontUtils.max(ascDesc[1], thickness);
        }
        // Thickness is the largest script thickness times the fill type's line weight. Half of it
        // is taken off for exact lines and added otherwise, so the stored offset points at the
        // line's centre.
        float weighted = thickness * scale;
        underlineY = adjustLineStart(minimal, weighted, ignoreOverflow, exactLines, overlap)
                + (exactLines ? -weighted / 2.0F : weighted / 2.0F) - getIndent() - guide;
        lineThickness = weighted;
    }

    /**
     * Keeps a decoration line inside the padded box. For example, y 0, height 20, bottomPad 2,
     * position 21 and thickness 2 give an excess of -1 and position 20.
     */
    public float adjustLineStart(float position, float thickness, boolean ignoreOverflow, boolean exactLines,
            boolean overlap) {
        if (ignoreOverflow) {
            // For alignments 2 and 3 with exact lines, the line may not start before the padded
            // left edge plus its thickness.
            if (exactLines && !overlap) {
                if (position - thickness < x - startPad) {
                    position = x - startPad + thickness;
                }
            } else {
                float excess = x + width - (position + (overlap ? 0.0F : thickness)) + endPad;
                if (excess < 0.0F) {
                    position += excess;
                }
            }
        } else {
            float excess = y + height - (position + thickness) + bottomPad;
            if (excess < 0.0F) {
                position += excess;
            }
        }
        return position;
    }

    /**
     * Vertical-extent layout: each script's baseline sets how much of the roman extent lies above
     * and below. The sum gives the height for text, images keep their height, and the box moves so
     * its baseline lands at lw minus shift.
     */
    private float measureFlagged(ShapeStyle j, float lw, float ref, boolean lockFlag, boolean textFlag) {
        float maxAscent = FontUtils.getVerticalExtent(metrics.roman, layoutRun, flags);
        float lowest = 0.0F;
        float topLead = 0.0F;
        float bottomLead = 0.0F;
        float shift = getSpacingValue();
        if (content instanceof char[]) {
            int scripts = FontUtils.classifyScripts((char[]) content, 0, ((char[]) content).length, metrics, pairFlag,
                    renderFlags, flags, true, false);
            if (FontLayoutUtil.testBit(scripts, (byte) 0)) {
                float base = FontUtils.getVerticalBaseline(metrics.cjk, layoutRun, j.fillStyle, scripts, textFlag);
                lowest = FontUtils.max(base, lowest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 1)) {
                float base = FontUtils.getVerticalBaseline(metrics.roman, layoutRun, j.fillStyle, scripts, textFlag);
                lowest = FontUtils.max(base, lowest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 2)) {
                float base = FontUtils.getVerticalBaseline(metrics.eudc, layoutRun, j.fillStyle, scripts, textFlag);
                lowest = FontUtils.max(base, lowest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 3)) {
                float base = FontUtils.getVerticalBaseline(metrics.fallback, layoutRun, j.fillStyle, scripts, textFlag);
                lowest = FontUtils.max(base, lowest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 4)) {
                float base = FontUtils.getVerticalBaseline(metrics.extended, layoutRun, j.fillStyle, scripts, textFlag);
                lowest = FontUtils.max(base, lowest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            flags = scripts;
            height = topLead + bottomLead;
        } else {
            lowest = FontUtils.getVerticalBaseline(metrics.roman, layoutRun, j.fillStyle, flags, textFlag);
            flags = FontLayoutUtil.setBit(flags, (byte) 1);
        }
        indent = lowest;
        float amount = lw - indent - shift;
        y += amount;
        topPad = amount;
        bottomPad = lw + ref - height - amount;
        return lw;
    }

    /**
     * The same vertical-extent split along x, giving the width. indent is the largest part beyond
     * the baseline, or its complement when vertical. The box moves by lw minus indent minus shift
     * when vertical, else by ref minus indent plus shift.
     */
    private float measureEnd(float lw, float ref, boolean lockFlag, boolean textFlag, byte tabAlign,
            boolean vertical) {
        float maxAscent = FontUtils.getVerticalExtent(metrics.roman, layoutRun, flags);
        float highest = 0.0F;
        float topLead = 0.0F;
        float bottomLead = 0.0F;
        float shift = getSpacingValue();
        if (content instanceof char[]) {
            int scripts = FontUtils.classifyScripts((char[]) content, 0, ((char[]) content).length, metrics, pairFlag,
                    renderFlags, flags, true, false);
            if (FontLayoutUtil.testBit(scripts, (byte) 0)) {
                float base = FontUtils.getVerticalBaseline(metrics.cjk, layoutRun, tabAlign, scripts, textFlag);
                highest = FontUtils.max(maxAscent - base, highest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 1)) {
                float base = FontUtils.getVerticalBaseline(metrics.roman, layoutRun, tabAlign, scripts, textFlag);
                highest = FontUtils.max(maxAscent - base, highest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 2)) {
                float base = FontUtils.getVerticalBaseline(metrics.eudc, layoutRun, tabAlign, scripts, textFlag);
                highest = FontUtils.max(maxAscent - base, highest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 3)) {
                float base = FontUtils.getVerticalBaseline(metrics.fallback, layoutRun, tabAlign, scripts, textFlag);
                highest = FontUtils.max(maxAscent - base, highest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 4)) {
                float base = FontUtils.getVerticalBaseline(metrics.extended, layoutRun, tabAlign, scripts, textFlag);
                highest = FontUtils.max(maxAscent - base, highest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            flags = scripts;
            width = topLead + bottomLead;
        } else {
            highest = maxAscent - FontUtils.getVerticalBaseline(metrics.roman, layoutRun, tabAlign, flags, textFlag);
            flags = FontLayoutUtil.setBit(flags, (byte) 1);
        }
        indent = vertical ? maxAscent - highest : highest;
        float amount = vertical ? lw - indent - shift : ref - indent + shift;
        x += amount;
        startPad = amount;
        endPad = lw + ref - width - amount;
        return lw;
    }

    /**
     * Sizes text from the recorded extremes: width is maxTop plus maxBottom and the box moves by
     * ref minus maxBottom. For example, maxTop 12, maxBottom 4, ref 10 and lw 20 give width 16,
     * start pad 6 and end pad 8. Images use their width minus the image baseline.
     */
    private float measureTab(float lw, float ref, boolean lockFlag, boolean textFlag, byte tabAlign) {
        float bottom;
        if (content instanceof char[]) {
            flags = FontUtils.classifyScripts((char[]) content, 0, ((char[]) content).length, metrics, pairFlag,
                    renderFlags, flags, true, false);
            bottom = getMaxBottom();
            width = getMaxTop() + bottom;
        } else {
            flags = FontLayoutUtil.setBit(flags, (byte) 1);
            bottom = width - FontUtils.getImageBaseline(width, tabAlign, lockFlag, textFlag);
        }
        indent = bottom;
        float amount = ref - bottom;
        x += amount;
        startPad = amount;
        endPad = lw + ref - width - amount;
        return lw;
    }

    /**
     * Same split as measureFlagged, but with the dual extent and dual baseline of each script. It
     * is used for combined and two-line text.
     */
    private float measureDual(ShapeStyle j, float lw, float ref, boolean count) {
        float lowest = 0.0F;
        float topLead = 0.0F;
        float bottomLead = 0.0F;
        float shift = getSpacingValue();
        if (content instanceof char[]) {
            int scripts = FontUtils.classifyScripts((char[]) content, 0, ((char[]) content).length, metrics, pairFlag,
                    renderFlags, flags, true, false);
            if (FontLayoutUtil.testBit(scripts, (byte) 0)) {
                float maxAscent = FontUtils.getDualExtent(metrics.cjk);
                float base = FontUtils.getDualBaseline(metrics.cjk, j.fillStyle, count);
                lowest = FontUtils.max(base, lowest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 1)) {
                float maxAscent = FontUtils.getDualExtent(metrics.roman);
                float base = FontUtils.getDualBaseline(metrics.roman, j.fillStyle, count);
                lowest = FontUtils.max(base, lowest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 2)) {
                float maxAscent = FontUtils.getDualExtent(metrics.eudc);
                float base = FontUtils.getDualBaseline(metrics.eudc, j.fillStyle, count);
                lowest = FontUtils.max(base, lowest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 3)) {
                float maxAscent = FontUtils.getDualExtent(metrics.fallback);
                float base = FontUtils.getDualBaseline(metrics.fallback, j.fillStyle, count);
                lowest = FontUtils.max(base, lowest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 4)) {
                float maxAscent = FontUtils.getDualExtent(metrics.extended);
                float base = FontUtils.getDualBaseline(metrics.extended, j.fillStyle, count);
                lowest = FontUtils.max(base, lowest);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            flags = scripts;
            height = topLead + bottomLead;
        } else {
            lowest = FontUtils.getDualBaseline(metrics.roman, j.fillStyle, count);
            flags = FontLayoutUtil.setBit(flags, (byte) 1);
        }
        indent = lowest;
        float amount = lw - indent - shift;
        y += amount;
        topPad = amount;
        bottomPad = lw + ref - height - amount;
        return lw;
    }

    /**
     * Dual-metric version of measureEnd for combined and two-line text on alignments 0 and 1.
     */
    private float measureDualEnd(ShapeStyle j, float lw, float ref, boolean count, boolean vertical) {
        float maxAscent = 0.0F;
        float distance = 0.0F;
        float topLead = 0.0F;
        float bottomLead = 0.0F;
        float shift = getSpacingValue();
        if (content instanceof char[]) {
            int scripts = FontUtils.classifyScripts((char[]) content, 0, ((char[]) content).length, metrics, pairFlag,
                    renderFlags, flags, true, false);
            if (FontLayoutUtil.testBit(scripts, (byte) 0)) {
                maxAscent = FontUtils.getDualExtent(metrics.cjk);
                float base = FontUtils.getDualBaseline(metrics.cjk, j.fillStyle, count);
                distance = FontUtils.max(maxAscent - base, distance);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 1)) {
                maxAscent = FontUtils.getDualExtent(metrics.roman);
                float base = FontUtils.getDualBaseline(metrics.roman, j.fillStyle, count);
                distance = FontUtils.max(maxAscent - base, distance);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 2)) {
                maxAscent = FontUtils.getDualExtent(metrics.eudc);
                float base = FontUtils.getDualBaseline(metrics.eudc, j.fillStyle, count);
                distance = FontUtils.max(maxAscent - base, distance);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 3)) {
                maxAscent = FontUtils.getDualExtent(metrics.fallback);
                float base = FontUtils.getDualBaseline(metrics.fallback, j.fillStyle, count);
                distance = FontUtils.max(maxAscent - base, distance);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            if (FontLayoutUtil.testBit(scripts, (byte) 4)) {
                maxAscent = FontUtils.getDualExtent(metrics.extended);
                float base = FontUtils.getDualBaseline(metrics.extended, j.fillStyle, count);
                distance = FontUtils.max(maxAscent - base, distance);
                float above = FontUtils.max(base + shift, 0.0F);
                float below = FontUtils.max(maxAscent - base - shift, 0.0F);
                topLead = FontUtils.max(above, topLead);
                bottomLead = FontUtils.max(below, bottomLead);
            }
            flags = scripts;
            width = topLead + bottomLead;
        } else {
            maxAscent = FontUtils.getDualExtent(metrics.roman);
            distance = FontUtils.getDualBaseline(metrics.roman, j.fillStyle, count);
            flags = FontLayoutUtil.setBit(flags, (byte) 1);
        }
        indent = vertical ? maxAscent - distance : distance;
        float amount = vertical ? lw - indent - shift : ref - indent + shift;
        x += amount;
        startPad = amount;
        endPad = lw + ref - width - amount;
        return lw;
    }

    /**
     * Keeps the largest top value passed in. The slot starts at 0, so negative values are not
     * recorded.
     */
    public void setAttributeArrays(float value) {
        if (extremes == null) {
            extremes = new float[2];
        }
        if (value > extremes[0]) {
            extremes[0] = value;
        }
    }

    /**
     * Keeps the largest bottom value passed in, on the same terms as the top.
     */
    public void setAttributeArrays2(float value) {
        if (extremes == null) {
            extremes = new float[2];
        }
        if (value > extremes[1]) {
            extremes[1] = value;
        }
    }

    public float getMaxTop() {
        return extremes == null ? 0.0F : extremes[0];
    }

    public float getMaxBottom() {
        return extremes == null ? 0.0F : extremes[1];
    }

    /**
     * Zeroes both maxima but keeps the array, so the next values start again from 0.
     */
    public void clearExtremes() {
        if (extremes != null) {
            extremes[0] = 0.0F;
            extremes[1] = 0.0F;
        }
    }
}
