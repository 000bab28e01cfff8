/*
 * Groups child layout nodes into one span and, when a pair index is set, draws an opening and a
 * closing glyph taken from LineBreakLayout.bracketPairs around that content. Sizes come from the
 * children, summed along one axis and maxed along the other depending on the inherited mode, with
 * the pads added on. paint fills the background, calls paintText for the pair glyphs, then draws
 * the children that meet the clip. paintAll and paintRange instead call paintDecorations, which
 * adds borders, fills and underlines around the glyphs, and then hand ranges to TextRenderer
 * children. setLineIndex, setOffset and setFlag must be called before painting for the glyphs to
 * appear, and reset returns them to their defaults.
 */
package app.text.layout3;

import app.attrs.AttributeSet2;
import app.border.BorderPainter;
import app.doc.shape.BorderUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.TextContent;
import app.pool.Segment;
import app.shape.draw.TextFormatUtils;
import app.style2.AttrStyleManager;
import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.TextEffects;
import app.view.layout.TextRenderer;
import app.doc.model.DocumentModel;
import doc.api.text.model.ViewContext;
import app.geom.render.Bounds;
import doc.api.text.view.Container;
import app.geom.render.LayoutParams;
import app.geom.render.ViewNode;
import game.commonkit.CellAttributes3;
import emo.commonkit.font.ColoredGraphics;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.GlyphRotation;
import emo.commonkit.font.PooledGraphics;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Fields such as mode, x, y, width, height, the four pads, extent, totalWidth and context are not
 * declared here and come from LayoutNode; in the code below, modes 0 and 1 take one branch and
 * every other mode takes the other.
 */
public class TextSpan extends LayoutNode {

    /**
     * Segment held for getSegment and setSegment; nothing else in this class reads it.
     */
    private Segment style;

    /**
     * Value exposed through getSlot and setSlot only.
     */
    private int level;

    /**
     * Starts true; release hands the span back to the text cache only while this is false and then
     * sets it true, so a second release in a row does nothing.
     */
    protected boolean pooled = true;

    /**
     * Index into bracketPairs: entry lineIndex*2 is the opening glyph and lineIndex*2+1 the
     * closing one, so 3 selects entries 6 and 7; any negative value makes paintText and
     * paintDecorations return at once.
     */
    private int lineIndex = -1;
    /**
     * Shift added to the x of the glyphs in modes other than 0 and 1, and to their y in modes 0
     * and 1, before they are drawn.
     */
    private float offset;

    // 各侧括号是否绘制的标志位（0..3）
    private byte flags;
    /**
     * Read only by hitTest in mode 2; copy carries it over and reset clears it.
     */
    private boolean reversed;

    /**
     * Protected, so only code in this package or subclasses can create a span directly.
     */
    protected TextSpan(ViewContext context) {
        super(context);
    }

    @Override
    public short getType() {
        // Type code 41; the backward walks in paint and paintText test for this value to recognise
        // a span in the previous line.
        return 41;
    }

    @Override
    public void setContext(ViewContext context) {
        this.context = context;
    }

    /**
     * Builds a span on the same context, lets copyTo carry the LayoutNode state across, and copies
     * reversed by hand because copyTo does not know that field.
     */
    @Override
    public Object copy() {
        TextSpan span = new TextSpan(context);
        copyTo(span);
        flags = 0;
        lineIndex = 0;
        offset = 0;
        span.reversed = reversed;
        return span;
    }

    @Override
    public void release() {
        // Returns the span to DrawObjectFactory.textCache only when it is marked as out of the
        // pool.
        if (!pooled) {
            DrawObjectFactory.textCache.giveBack(this);
            pooled = true;
        }
    }

    @Override
    public void setInUse(boolean pooled) {
        this.pooled = pooled;
    }

    @Override
    public Segment getSegment() {
        return style;
    }

    @Override
    public void setSegment(Segment style) {
        this.style = style;
    }

    @Override
    public int getSlot() {
        return level;
    }

    @Override
    public void setSlot(int level) {
        this.level = level;
    }

    @Override
    public long getEnd(DocumentModel dm) {
        // Assumes at least one child; the span ends where its last child ends.
        return getLastChild().getEnd(dm);
    }

    @Override
    public long getStart(DocumentModel dm) {
        // Assumes at least one child; the span starts where its first child starts.
        return getFirstChild().getStart(dm);
    }

    /**
     * In modes other than 2 and 3, children stack along measure type 1, which is summed, while
     * type 0 takes the widest child; modes 2 and 3 swap the roles. For example, with children of
     * (10, 5) and (14, 6) in mode 0, type 0 gives 14 plus leftPad and rightPad and type 1 gives 11
     * plus topPad and bottomPad. Any other measureType returns 0.
     */
    @Override
    public float measure(byte measureType) {
        float sum = 0f;
        ViewNode child = getFirstChild();
        if (mode != 2 && mode != 3) {
            while (child != null) {
                if (measureType == 1) {
                    sum += child.measure(measureType);
                } else if (measureType == 0) {
                    sum = Math.max(sum, child.measure(measureType));
                }
                child = child.getNext();
            }
        } else {
            while (child != null) {
                if (measureType == 0) {
                    sum += child.measure(measureType);
                } else if (measureType == 1) {
                    sum = Math.max(sum, child.measure(measureType));
                }
                child = child.getNext();
            }
        }
        // Pads are added after the loop, so an empty span measures just its pads.
        if (measureType == 0) {
            sum += leftPad + rightPad;
        } else if (measureType == 1) {
            getLayoutMode();
            sum += topPad + bottomPad;
        }
        return sum;
    }

    @Override
    public float getMaxChildHeight() {
        ViewNode child = getFirstChild();
        float height = 0;
        while (child != null) {
            height = Math.max(height, ((LayoutNode) child).getMaxChildHeight());
            child = child.getNext();
        }
        return height;
    }

    @Override
    public synchronized void paint(FontConfig g, LayoutParams pc, float toffx, float toffy, float zoom, boolean clearFlag) {
        ViewNode first = null;
        TextSpan node = this;
        // 向前一段查找延续的同类节点
        while (node.getType() == 41
            && (node.getParent().getPrevious() != null
            && node
            .getPrevious() == null
            && node.getParent().getPrevious()
            .getType() == 40
            && node.getParent().getPrevious().getLastChild().getType() == 41)) {
            node = (TextSpan) node.getParent().getPrevious().getLastChild();
            first = node.getFirstChild();
        }

        ViewNode child;
        // Descends through first children until a TextRun is found; the loop has no body.
        for (child = first != null ? first : getFirstChild(); child != null && !(child instanceof TextRun);
             child = child.getFirstChild()) {
        }
        // Type 68 siblings are skipped so that styling comes from the first run after them.
        while (child != null && child.getType() == 68) {
            child = child.getNext();
        }

        // Without a run or a font the method returns before the background, glyphs or children are
        // painted.
        if (child == null || child.getFont() == null) {
            return;
        }
        TextRun run = (TextRun) child;
        // A null colour from resolveColor means no background fill at all.
        Color bgColor = resolveColor(g, run);
        Color newColor = run.getColor();
        short align = getAlign();
        // With align 0 the fill rectangles are offset by this.x on the horizontal axis and not by
        // this.y; with any other align they are offset by this.y and not by this.x.
        boolean isLeft = align == 0;
        if (bgColor != null) {
            // These three values enlarge the fill only when charSpacing is positive: aligns 0 and
            // 1 add the parent's bottom gap to the height, align 2 moves the left edge back by the
            // left gap and widens by the same amount, and any other align widens by the right gap.
            // For example, a left gap of 3 moves x by -3 and adds 3 to the width.
            float stopy = 0;
            float fillYBottom = 0;
            float fillYTop = 0;
            FillStyle fs = run.getFill();
            ViewNode p = getParent();
            if (align == 0 || align == 1) {
                if (fs.charSpacing > 0) {
                    stopy += p.getBottomGap();
                }
            } else if (align == 2) {
                if (fs.charSpacing > 0) {
                    fillYBottom -= p.getLeftGap();
                    fillYTop += p.getLeftGap();
                }
            } else if (fs.charSpacing > 0) {
                fillYTop += p.getRightGap();
            }
            g.setColor(bgColor);
            DocumentModel model = this.getDocument();
            // Looks up the object stored at the run's offset, so that a type 28 object gets its
            // own fill rule below.
            ISolidObject value = model != null ? BorderUtil.getObjectAt(model, getRunOffset(model)) : null;
            if (value != null
                && value.getObjectType() == 28) {
                long textOffset = ((TextContent) value.getDataByPointer())
                    .getTextRef().getOffsetOf(model);
                TextEditor actEditor = EditorHelper.getActiveEditor(model
                    .getAppContext());
                // When the active editor's container at the object's text offset is the span
                // reached by the backward walk, the object's own rectangle is filled, scaled by
                // zoom; otherwise this span's box is filled.
                if (node == (actEditor != null ? LayoutUtils
                    .findContainer(actEditor, textOffset) : null)) {
                    Rectangle2D.Float r = value.getRectBounds();
                    g
                        .fillRect((int) (r.x * zoom),
                            (int) (r.y * zoom),
                            (int) (r.width * zoom),
                            (int) (r.height * zoom));
                } else {
                    // Half a unit is added before scaling and the int cast truncates, so a width
                    // of 10.3 at zoom 2 becomes (10.8 * 2) = 21.6 and then 21.
                    g
                        .fillRect(
                            (int) ((toffx + (isLeft
                                ? this.x
                                : 0.0f) + 0.5f) * zoom),
                            (int) ((toffy + (isLeft
                                ? 0.0f
                                : this.y) + 0.5f) * zoom),
                            (int) ((measure((byte) 0) + 0.5f) * zoom),
                            (int) ((measure((byte) 1) + 0.5f) * zoom));
                }
            } else {
                ViewNode head = getFirstChild();
                // Only when there is exactly one child is a second, taller box filled: it is
                // raised by the parent's y offset and twice the span's height. The ordinary fill
                // below still runs afterward.
                if (head != null && head.getPrevious() == null
                    && head.getNext() == null) {
                    // 单个子节点时填充加高的区域
                    g.fillRect(
                        (int) ((toffx + (isLeft
                            ? this.x
                            : 0.0f) + fillYBottom + 0.5f) * zoom),
                        (int) ((toffy - getParent().getOffsetY() + (isLeft
                            ? 0.0f
                            : this.y) + 0.5f) * zoom),
                        (int) ((measure((byte) 0) + fillYTop + 0.5f) * zoom),
                        (int) ((measure((byte) 1) * 2f + stopy + 0.5f) * zoom));
                }

                g.fillRect(
                    (int) ((toffx + (isLeft
                        ? this.x
                        : 0.0f) + fillYBottom + 0.5f) * zoom),
                    (int) ((toffy + (isLeft
                        ? 0.0f
                        : this.y) + 0.5f) * zoom),
                    (int) ((measure((byte) 0) + fillYTop + 0.5f) * zoom),
                    (int) ((measure((byte) 1) + stopy + 0.5f) * zoom));
            }
            // Leaves the run's colour set, not whatever colour the graphics held before.
            g.setColor(newColor);
        }

        // Pair glyphs are drawn after the background so that they sit on top of it, and before the
        // children.
        paintText(g, toffx, toffy, zoom, clearFlag);

        // The clip is turned from device pixels into span-local units: subtract the span origin
        // times zoom, divide by zoom, and clamp the origin into 0..width and 0..height. For
        // example, clip x 200, offx 50 and zoom 2 give (200 - 100) / 2 = 50 before clamping.
        Rectangle rClip = g.getClipBounds();
        final float offx = toffx + this.x;
        final float offy = toffy + this.y;
        float scale = zoom;
        Rectangle clip = new Rectangle(rClip);
        clip.x -= offx * scale;
        clip.y -= offy * scale;
        clip.x = (int) LayoutUtils.clamp(0.0f, width, clip.x / scale);
        clip.y = (int) LayoutUtils.clamp(0.0f, height, clip.y / scale);
        clip.width = (int) (clip.width / scale + 0.5f);
        clip.height = (int) (clip.height / scale + 0.5f);

        // Only children that intersect the local clip are drawn; each receives the span's absolute
        // origin.
        for (child = getFirstChild(); child != null; child = child.getNext()) {
            if (child.intersectsRect(clip.x, clip.y, clip.width, clip.height)) {
                child.draw(g, pc, offx, offy, zoom);
            }
        }
    }

    /**
     * Draws the pair glyphs together with border paint, background bands and underlines. clearFlag
     * allows the opening side and clearFlag2 the closing side. The offsets come in with the span
     * origin already removed, because this.x and this.y are added back here.
     */
    private void paintDecorations(FontConfig g, float toffx, float toffy,
                                  float scale, AttributeSet2 matchElem, boolean clearFlag,
                                  boolean clearFlag2) {
        if (lineIndex < 0) {
            return;
        }
        DocumentModel dm = getDocument();
        AttrStyleManager sm = (AttrStyleManager) dm.getStyleManager();
        final float offx = toffx + this.x;
        float offy = toffy + this.y;
        ViewNode child;
        // Unlike paint, this takes the first TextRun under the span's own first child, with no
        // backward walk and no skipping of type 68 nodes.
        for (child = getFirstChild(); child != null && !(child instanceof TextRun); child = child.getFirstChild()) {
        }
        if (child == null || child.getFont() == null) {
            return;
        }
        Font oldFont = g.getFont();
        Color oldColor = g.getColor();
        ViewNode p = getParent();

        // In modes other than 0 and 1, decflag takes the grandparent's align; 0 leads to rotation
        // 3 and anything else to rotation 1.
        short decflag = 0;
        TextRun run = (TextRun) child;
        FillStyle fs = run.getFill();
        if (p != null) {
            if (mode != 0 && mode != 1) {
                decflag = p.getParent() != null ? p.getParent().getAlign() : (short) 0;
                p.measure((byte) 0);
                getModel().getFlagsValue();
            } else {
                p.measure((byte) 1);
                getModel().getFlagsValue();
            }
        }

        Font font;
        // A kind 19 run with exactly two segments draws from its composite font, and any other run
        // uses its font metrics. A matchElem derives the font through deriveRunFont first, and the
        // result is always doubled in size.
        if (run.getKind() == 19
            && ((CombinedTextRun) run).getSegmentCount() == 2) {
            CompositeFont cf = ((CombinedTextRun) run).getCompositeFont();
            if (matchElem != null) {
                font = FontCache.scaleFont(TextFormatUtils.deriveRunFont(cf, dm, matchElem), 2.0f);
            } else {
                font = FontCache.scaleFont(cf.getBaseFont(), 2.0f);
            }
        } else {
            CompositeFontMetrics tfm = run.getFontMetrics();
            if (matchElem != null) {
                font = FontCache.scaleFont(TextFormatUtils.deriveRunFont((CompositeFont) tfm.getFont(), dm,
                    matchElem), 2.0f);
            } else {
                font = FontCache.scaleFont(tfm.getBaseFont(), 2.0f);
            }
        }
        // Metrics are taken from the doubled font before zoom scaling, so every offset below is in
        // unzoomed units while the drawing font is the zoomed one.
        CompositeFontMetrics tFontMetrics = FontCache.getCompositeMetrics(font);
        Color newColor = run.getColor();
        // offsX is the scaled glyph size for fs; it serves as the unit for the shifts below and,
        // at 5 percent, as the underline thickness.
        float offsX = tFontMetrics.cjk.getScaledSize(fs);
        boolean flag = true;
        // When matchElem carries attribute -303, its colour from the style manager replaces the
        // run colour.
        if (matchElem != null && matchElem.hasAttribute(-303)) {
            newColor = sm.getColor303(matchElem);
        }
        if (scale != 1) {
            font = FontCache.scaleFont(font, scale);
        }
        Paint paint = run.getPaint();
        g.applyFont(font, fs);
        g.setColor(newColor);
        Color bgColor = resolveColor(g, run);
        float pgetWidth = p.getWidth();
        float pgetHeight = p.getHeight();

        // In modes other than 0 and 1, rotation 3 moves offy down by offsX plus twice fs.shiftX;
        // rotation 1 instead moves the underline origin left by offsX and down by a fifth of
        // offsX.
        if (mode != 0 && mode != 1) {
            int rotate = decflag == 0 ? 3 : 1;
            float x = offx + offset;
            float x2 = x;
            float y2 = offy;
            if (rotate == 3) {
                offy += offsX + fs.shiftX * 2;
            } else {
                x2 -= offsX;
                y2 += offsX * 0.2f;
            }
            // Flag bit 2 is the opening glyph here. Border paint and background fill cover a band
            // the parent's width wide and topPad high at the span origin, then the glyph is drawn;
            // with rotation 3 it goes below the content, at offy plus height plus topPad.
            if (FlagUtil.isSet(flags, 2) && clearFlag) {
                if (paint != null) {
                    BorderPainter.paint(g, toffx + this.x, toffy + this.y,
                        pgetWidth, topPad, scale, paint);
                    g.setColor(newColor);
                }
                if (bgColor != null) {
                    g.setColor(bgColor);
                    g.fillRect((int) ((toffx + this.x) * scale),
                        (int) ((toffy + this.y) * scale),
                        (int) (pgetWidth * scale), (int) (topPad * scale));
                    g.setColor(newColor);
                }
                LayoutUtils.drawTextRun(LineBreakLayout.bracketPairs[lineIndex * 2], 1, x,
                    rotate == 3 ? offy + getHeight() + topPad : offy, g, tFontMetrics, null,
                    0, 0, mode, (byte) rotate, true, 0, run
                    .getRunIndex(), scale);
                // fillType values above 1 draw an underline as long as the glyph's advance, in
                // fs.fillColor, after which the run colour is put back.
                if (fs.fillType > 1) {
                    g.setColor(fs.fillColor);
                    g.drawUnderline(x2, y2, tFontMetrics.cjk.getGlyphAdvance(
                        LineBreakLayout.bracketPairs[lineIndex * 2][0], fs, true, 0),
                        offsX * 0.05f,
                        fs.fillType, false, flag, scale);
                    g.setColor(newColor);
                }
                // The underline origin is reset so that the closing side starts from the unshifted
                // position.
                x2 = x;
                y2 = offy;
            }
            // Flag bit 3 is the closing glyph. With rotation 1, offy moves past height, topPad and
            // the tallest child times scale, and x2 shifts left again; with rotation 3, only y2
            // moves down by height less offsX plus bottomPad.
            if (FlagUtil.isSet(flags, 3) && clearFlag2) {
                if (rotate != 3) {
                    offy += getHeight() + topPad + getMaxChildHeight() * scale;
                    x2 -= offsX;
                    y2 = offy;
                } else {
                    y2 += getHeight() - offsX + bottomPad;
                }
                if (paint != null) {
                    BorderPainter.paint(g, toffx + this.x, toffy + this.y
                            + getHeight() + bottomPad, pgetWidth, bottomPad, scale,
                        paint);
                    g.setColor(newColor);
                }
                if (bgColor != null) {
                    g.setColor(bgColor);
                    g
                        .fillRect((int) ((toffx + this.x) * scale),
                            (int) ((toffy + this.y + getHeight() + bottomPad) * scale),
                            (int) (pgetWidth * scale), (int) (bottomPad * scale));
                    g.setColor(newColor);
                }
                LayoutUtils.drawTextRun(LineBreakLayout.bracketPairs[lineIndex * 2 + 1], 1, x,
                    offy, g, tFontMetrics, null, 0, 0, mode,
                    (byte) rotate, true, 0, run.getRunIndex(), scale);
                if (fs.fillType > 1) {
                    g.setColor(fs.fillColor);
                    g.drawUnderline(x2, y2, tFontMetrics.cjk.getGlyphAdvance(
                        LineBreakLayout.bracketPairs[lineIndex * 2 + 1][0], fs, true, 0),
                        offsX * 0.05f, fs.fillType, false,
                        flag, scale);
                    g.setColor(newColor);
                }
            }
        } else {
            // Modes 0 and 1 use bits 0 and 1: the opening glyph sits in the leftPad column and the
            // closing one starts at width plus leftPad. The bands in both columns span the
            // parent's full height.
            float y = offy + offset;
            boolean flag2 = false;
            if (FlagUtil.isSet(flags, 0) && clearFlag) {
                if (paint != null) {
                    BorderPainter.paint(g, toffx + this.x, toffy + this.y, leftPad,
                        pgetHeight, scale, paint);
                    g.setColor(newColor);
                }
                if (bgColor != null) {
                    g.setColor(bgColor);
                    g
                        .fillRect((int) ((toffx + this.x) * scale),
                            (int) ((toffy + this.y) * scale),
                            (int) (leftPad * scale),
                            (int) (pgetHeight * scale));
                    g.setColor(newColor);
                }
                LayoutUtils.drawTextRun(LineBreakLayout.bracketPairs[lineIndex * 2], 1, offx, y,
                    g, tFontMetrics, null, 0, 0, mode, (byte) 0, true, 0, run
                        .getRunIndex(), scale);
                if (fs.fillType > 1) {
                    float x2 = offx;
                    float y2 = y + offsX * 0.05f;
                    // underlinePosition 1 raises the underline by offsX times the fourth entry of
                    // the CJK metric offsets.
                    if (fs.underlinePosition == 1) {
                        y2 -= offsX * tFontMetrics.cjk.getOffsets()[3];
                    }
                    g.setColor(fs.fillColor);
                    g.drawUnderline(x2, y2, tFontMetrics.cjk.getGlyphAdvance(
                        LineBreakLayout.bracketPairs[lineIndex * 2][0], fs, true, 0),
                        offsX * 0.05f,
                        fs.fillType, false, flag2, scale);
                    g.setColor(newColor);
                }
            }
            if (FlagUtil.isSet(flags, 1) && clearFlag2) {
                float x = offx + (getWidth() + leftPad);
                if (paint != null) {
                    BorderPainter.paint(g, toffx + this.x + getWidth() + leftPad,
                        toffy + this.y, rightPad,
                        pgetHeight, scale, paint);
                    g.setColor(newColor);
                }
                if (bgColor != null) {
                    g.setColor(bgColor);
                    g
                        .fillRect((int) ((toffx + this.x + getWidth() + leftPad) * scale),
                            (int) ((toffy + this.y) * scale),
                            (int) (leftPad * scale),
                            (int) (pgetHeight * scale));
                    g.setColor(newColor);
                }
                LayoutUtils
                    .drawTextRun(LineBreakLayout.bracketPairs[lineIndex * 2 + 1], 1, x, y, g,
                        tFontMetrics, null, 0, 0, mode, (byte) 0, true, 0, run.getRunIndex(),
                        scale);
                if (fs.fillType > 1) {
                    float x2 = x;
                    float y2 = y + offsX * 0.05f;
                    if (fs.underlinePosition == 1) {
                        y2 -= offsX * tFontMetrics.cjk.offsets[3];
                    }
                    g.setColor(fs.fillColor);
                    g.drawUnderline(x2, y2, tFontMetrics.cjk.getGlyphAdvance(
                        LineBreakLayout.bracketPairs[lineIndex * 2 + 1][0], fs, true, 0),
                        offsX * 0.05f,
                        fs.fillType, false, flag2, scale);
                    g.setColor(newColor);
                }
            }
        }

        // Font and colour are restored because g is shared with the children and the caller.
        g.setFont(oldFont);
        g.setColor(oldColor);
    }

    /**
     * Draws only the pair glyphs for paint, using the run's font with italic removed and its text
     * effects, inside a clip that may be narrowed to the parent. Bits 2 and 3 are used in modes
     * other than 0 and 1, and bits 0 and 1 in modes 0 and 1. The walk and run search match paint,
     * so both find the same run.
     */
    private void paintText(FontConfig g, float toffx, float toffy,
                           float scale, boolean clearFlag) {
        if (lineIndex < 0) {
            return;
        }
        float offx = toffx + this.x;
        float offy = toffy + this.y;
        ViewNode first = null;
        TextSpan node = this;
        // 向前一段查找延续的同类节点
        while (node.getType() == 41
            && (node.getParent().getPrevious() != null
            && node
            .getPrevious() == null
            && node.getParent().getPrevious()
            .getType() == 40
            && node.getParent().getPrevious().getLastChild().getType() == 41)) {
            node = (TextSpan) node.getParent().getPrevious().getLastChild();
            first = node.getFirstChild();
        }

        ViewNode child;
        for (child = first != null ? first : getFirstChild(); child != null && !(child instanceof TextRun);
             child = child.getFirstChild()) {
        }
        while (child != null && child.getType() == 68) {
            child = child.getNext();
        }
        if (child == null || child.getFont() == null) {
            return;
        }
        Font oldFont = g.getFont();
        Color oldColor = g.getColor();
        Rectangle rClip = g.getClipBounds();
        short align = 0;
        TextRun run = (TextRun) child;
        int FFflag = 0;
        // For runs that FontLayoutUtil flags as special, FFflag gets bit 4, copies bit 5 from the
        // run flags and takes the run's value. The result is passed to every drawTextRunChecked
        // call, and the flag also changes the rotation and offsets below.
        boolean isYaHei = FontLayoutUtil.isSpecialFlag(run.getFlags());
        if (isYaHei) {
            int base = FontLayoutUtil.setBit(FFflag, (byte) 4);
            FFflag = FontLayoutUtil.withValue(FontLayoutUtil.testBit(run.getFlags(), (byte) 5)
                    ? FontLayoutUtil.setBit(base, (byte) 5) : base,
                FontLayoutUtil.getValue(run.getFlags()), (byte) 0);
        }
        FillStyle fs = run.getFill();
        ViewNode p = getParent();
        // Unless the model's flags value is 15, the clip is narrowed: in modes other than 0 and 1
        // to the parent's type 0 measure, starting at its left gap; in modes 0 and 1 to 1.6 times
        // the parent's type 1 measure, starting at its top gap. rClip is kept so that it can be
        // restored at the end.
        if (p != null) {
            if (mode != 0 && mode != 1) {
                if (getModel().getFlagsValue() != 15) {
                    g.clipRect((int) ((toffx - p.getLeftGap()) * scale), rClip.y,
                        (int) (p.measure((byte) 0) * scale), rClip.height);
                }
                // Climbs to the nearest type 3 ancestor and takes its align; with no such
                // ancestor, align stays 0.
                for (; p != null && p.getType() != 3; p = p.getParent()) {
                }
                align = p != null ? p.getAlign() : (short) 0;
            } else if (getModel().getFlagsValue() != 15) {
                g.clipRect(rClip.x, (int) ((toffy - p.getTopGap()) * scale), rClip.width,
                    (int) (p.measure((byte) 1) * scale * 1.6f));
            }
        }

        // Combined runs with two segments, or wrapped combined runs, take their composite font;
        // all other runs take the base font of their metrics, doubled in either case.
        boolean inner = run.getKind() == 19 && ((CombinedTextRun) run).getSegmentCount() == 2;
        boolean needTatterFont = run.getKind() == 19
            && ((CombinedTextRun) run).isWrapped();
        Font font;
        if (!inner && !needTatterFont) {
            font = FontCache.scaleFont(run.getFontMetrics().getBaseFont(), 2.0f);
        } else {
            font = FontCache.scaleFont(((CombinedTextRun) run).getCompositeFont().getBaseFont(), 2.0f);
        }
        // Italic is removed: plain italic becomes PLAIN and bold italic becomes BOLD, so the pair
        // glyphs are never slanted.
        if (font.isItalic()) {
            if (font.getStyle() == Font.ITALIC) {
                font = font.deriveFont(Font.PLAIN);
            } else {
                font = font.deriveFont(Font.BOLD);
            }
        }
        CompositeFontMetrics tFontMetrics = FontCache.getCompositeMetrics(font);
        if (scale != 1) {
            font = FontCache.scaleFont(font, scale);
        }
        run.getPaint();
        g.applyFont(font, fs);

        Color newColor = run.getColor();
        TextEffects textEffects = run.getTextEffects();
        // Effects apply only when the graphics composite mode is 0; otherwise the run colour alone
        // is used.
        int compositeMode = g.getCompositeMode();
        if (textEffects != null && compositeMode == 0) {
            // 按排版方向调整渐变角度
            float orgAngle = 0;
            // The gradient angle is rewritten in place on the run's effects object and put back
            // after the fill paint is built, so that later reads see the stored angle.
            if (textEffects.fill != null
                && textEffects.fill.type == 2
                && textEffects.fill.gradient != null) {
                orgAngle = textEffects.fill.gradient.angle;
                textEffects.fill.gradient.angle = LayoutUtils
                    .mapOrientation(mode, orgAngle);
            }

            g.setEffects(textEffects);

            if (textEffects.shading != null
                && textEffects.shading.gradient != null) {
                // The shadow angle is mapped, the texture is built from a rectangle at this.x and
                // this.y, and the angle is restored at once.
                float orgShadowAngle = textEffects.shading.gradient.angle;
                textEffects.shading.gradient.angle = LayoutUtils.mapOrientation(
                    mode, orgShadowAngle);
                g.setShadowPaint(CellAttributes3.buildTexture(textEffects.shading.gradient,
                    FontCache.getRectangle(this.x, this.y, width, height, scale)));
                textEffects.shading.gradient.angle = orgShadowAngle;
            }

            // Fill type 1 uses the solid colour, or the run colour when that is null; type 2
            // builds a gradient over a rectangle at offx and offy; type 3 builds a texture at
            // this.x and this.y; type 4 uses a pattern; type 0 or no fill uses the run colour.
            if (textEffects.fill != null && textEffects.fill.type > 0) {
                if (textEffects.fill.type == 1) {
                    if (textEffects.fill.solid.color != null) {
                        g.setPaint(textEffects.fill.solid.color);
                    } else {
                        g.setPaint(newColor);
                    }
                } else if (textEffects.fill.type == 2) {
                    Rectangle rect = FontCache.getRectangle(offx, offy, width,
                        height, scale);
                    if (textEffects.fill.gradient != null) {
                        g.setPaint(CellAttributes3.buildTexture(textEffects.fill.gradient, rect));
                        // Puts back the gradient angle that was rotated before setEffects.
                        textEffects.fill.gradient.angle = orgAngle;
                    } else {
                        g.setPaint(newColor);
                    }
                } else if (textEffects.fill.type == 3) {
                    Rectangle rect = FontCache.getRectangle(this.x, this.y, width,
                        height, scale);
                    g.setPaint(CellAttributes3.buildPaint(textEffects.fill.texture, rect));
                } else if (textEffects.fill.type == 4) {
                    g.setPaint(CellAttributes3.buildTexturePaint(textEffects.fill.pattern));
                }
            } else {
                g.setColor(newColor);
            }
        } else {
            g.setColor(newColor);
        }

        // The four fill fields are saved here because each draw below zeroes them, and the end of
        // the method writes them back.
        float shift = tFontMetrics.cjk.getScaledSize(fs);
        byte a_k = fs.emphasis;
        byte a_m = fs.underlinePosition;
        int a_n = fs.charSpacing;
        byte ff = fs.fillType;
        if (mode != 0 && mode != 1) {
            int offYahei = 0;
            // True only for align 0 with a mode other than 2, which selects rotation 3 for
            // ordinary runs and the combined rotation for special-flag runs.
            boolean topToBottom = align == 0 && mode != 2;
            byte nRotate;
            if (isYaHei) {
                if (topToBottom) {
                    nRotate = GlyphRotation.combine(GlyphRotation.rotate((byte) offYahei, (byte) 3), (byte) 3);
                } else {
                    nRotate = GlyphRotation.rotate((byte) offYahei, (byte) 1);
                }
            } else {
                nRotate = align == 0 && mode != 2 ? (byte) 3 : (byte) 1;
                // Ordinary runs move 0.3 of the line spacing along x when charSpacing is positive
                // (spacing 20 gives +6), then by offset, and two-segment combined runs move back
                // by 0.6 of the glyph size.
                if (a_n > 0) {
                    offx += run.getLineSpacing(getModel()) * 0.3f;
                }
                offx += offset;
                if (inner) {
                    offx -= shift * 0.6f;
                }
            }

            // When the special flag and topToBottom are both set, the opening glyph goes below the
            // first child, pads included; otherwise rotation 3 places it below the content at offy
            // plus height plus topPad.
            if (FlagUtil.isSet(flags, 2)) {
                fs.emphasis = 0;
                fs.underlinePosition = 0;
                fs.charSpacing = 0;
                fs.fillType = 0;
                if (isYaHei) {
                    float yahei__y = offy;
                    if (topToBottom) {
                        yahei__y += getFirstChild().getHeight() + topPad + bottomPad;
                    }
                    LayoutUtils.drawTextRunChecked(null, LineBreakLayout.bracketPairs[lineIndex
                            * 2], 1, offx, yahei__y,
                        g, tFontMetrics,
                        null, 0, 0, mode, nRotate, true, 0, run.getRunIndex(),
                        FFflag, getStartValue(), getModel(),
                        scale);
                } else {
                    LayoutUtils.drawTextRunChecked(null, LineBreakLayout.bracketPairs[lineIndex
                            * 2], 1, offx, nRotate == 3 ? offy + getHeight() + topPad : offy,
                        g, tFontMetrics,
                        null, 0, 0, mode, nRotate, true, 0, run.getRunIndex(),
                        FFflag, getStartValue(), getModel(),
                        scale);
                }
            }

            if (FlagUtil.isSet(flags, 3)) {
                // The closing glyph sits at offy plus topPad for special top-to-bottom runs, past
                // the first child and the tallest child for other runs not on rotation 3, and at
                // offy for rotation 3.
                float yBottom = offy;
                if (isYaHei && topToBottom) {
                    yBottom = offy + topPad;
                } else if (nRotate != 3) {
                    yBottom += getFirstChild().getHeight() + topPad
                        + getMaxChildHeight() * scale;
                }
                fs.emphasis = 0;
                fs.underlinePosition = 0;
                fs.charSpacing = 0;
                fs.fillType = 0;
                LayoutUtils.drawTextRunChecked(null, LineBreakLayout.bracketPairs[lineIndex
                        * 2 + 1], 1, offx, yBottom,
                    g, tFontMetrics,
                    null, 0, 0, mode, nRotate, true, 0, run.getRunIndex(),
                    FFflag, getStartValue(), getModel(),
                    scale);
            }
        } else {
            // Special-flag runs skip the spacing and offset shifts that ordinary runs apply along
            // y.
            if (!isYaHei) {
                if (a_n > 0) {
                    offy += run.getLineSpacing(getModel()) * 0.3f;
                }
                offy += offset;
            }

            if (FlagUtil.isSet(flags, 0)) {
                fs.emphasis = 0;
                fs.underlinePosition = 0;
                fs.charSpacing = 0;
                fs.fillType = 0;
                LayoutUtils.drawTextRunChecked(null, LineBreakLayout.bracketPairs[lineIndex * 2],
                    1, offx, offy, g,
                    tFontMetrics, null, 0, 0, mode, (byte) 0, true, 0, run.getRunIndex(), FFflag,
                    getStartValue(), getModel(),
                    scale);
            }

            if (FlagUtil.isSet(flags, 1)) {
                // The closing glyph starts right after the content and the leftPad column.
                final float x3 = offx + (getWidth() + leftPad);
                fs.emphasis = 0;
                fs.underlinePosition = 0;
                fs.charSpacing = 0;
                fs.fillType = 0;
                LayoutUtils.drawTextRunChecked(null, LineBreakLayout.bracketPairs[lineIndex * 2
                        + 1], 1, x3, offy,
                    g, tFontMetrics, null, 0, 0, mode, (byte) 0, true, 0, run.getRunIndex(),
                    FFflag, getStartValue(), getModel(),
                    scale);
            }
        }

        // 恢复绘制括号前的设置
        fs.emphasis = a_k;
        fs.underlinePosition = a_m;
        fs.charSpacing = a_n;
        fs.fillType = ff;
        // The clip goes back to the bounds captured before clipRect; effects are cleared only when
        // this method set them.
        g.setClip(rClip);
        g.setFont(oldFont);
        g.setColor(oldColor);
        if (textEffects != null) {
            g.setEffects(TextEffects.NONE);
        }
    }

    /**
     * Returns the background colour for the span, or null when it has no container. readOnly holds
     * for a kind 14 container whose editor accepts input, or for any other kind when the model is
     * not in selection mode; the editor cast is only used in the kind 14 case. Display mode 1 and
     * the graphics class also feed into pickColor.
     */
    public Color resolveColor(FontConfig g, TextRun child) {
        Container cont = getContainer();
        if (cont == null) {
            return null;
        }

        int ctype = cont.getKind();

        DocumentModel model = getDocument();
        int modelFlags = model.getFlagsValue();
        boolean isSelectionModel = EditorHelper.isSelectionMode(modelFlags);
        boolean isDesignModel = EditorHelper.isDesignMode(modelFlags);

        AppContext2 appContext = model.getAppContext();
        TextEditor editor = (TextEditor) child.getComponent();
        boolean readOnly = ctype == 14 && editor.isInputEnabled()
            || !isSelectionModel && ctype != 14;
        boolean showAll = appContext.getOptions().getDisplayMode() == 1;
        boolean viewport = g instanceof PooledGraphics;
        boolean doubleBuffered = g instanceof ColoredGraphics;
        return LayoutUtils.pickColor((AttrStyleManager) model.getStyleManager(),
            isDesignModel, readOnly, child, showAll, viewport, doubleBuffered);
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public synchronized long hitTest(float x, float y, boolean[] aArr,
                                     boolean trailing) {
        x -= this.x;
        y -= this.y;

        float pwidth = width;
        float pheight = height;
        ViewNode child;
        if (mode != 0 && mode != 1) {
            if (mode == 2) {
                if (reversed) {
                    if (x <= 0) {
                        child = getFirstChild();
                    } else if (x > pwidth) {
                        child = getLastChild();
                    } else {
                        float currax = 0;
                        child = getFirstChild();
                        while (child != null) {
                            float tmpa = child.getWidth()
                                + child
                                .getLeftGap()
                                + child
                                .getRightGap();
                            if (x <= currax + tmpa) {
                                break;
                            }
                            currax += tmpa;
                            child = child.getNext();
                        }
                    }
                    child = child != null ? child : getLastChild();
                } else {
                    // Mode 2 without reversed maps the edges the other way round: x at or before 0
                    // picks the last child, and x past the width picks the first.
                    if (x <= 0) {
                        child = getLastChild();
                    } else if (x > pwidth) {
                        child = getFirstChild();
                    } else {
                        float currax = 0;
                        child = getFirstChild();
                        while (child != null) {
                            float tmpa = child.getWidth()
                                + child
                                .getLeftGap()
                                + child
                                .getRightGap();
                            if (x > currax + tmpa) {
                                break;
                            }
                            currax += tmpa;
                            child = child.getNext();
                        }
                    }
                    child = child != null ? child : getLastChild();
                }
            } else {
                // Forward scan over widths plus gaps; with three 10-wide children, x 15 stops at
                // the second child and x 10 stays on the first, because the test uses <=.
                if (x <= 0) {
                    child = getFirstChild();
                } else if (x > pwidth) {
                    child = getLastChild();
                } else {
                    float currax = 0;
                    child = getFirstChild();
                    while (child != null) {
                        float tmpa = child.getWidth() + child.getLeftGap()
                            + child.getRightGap();
                        if (x <= currax + tmpa) {
                            break;
                        }
                        currax += tmpa;
                        child = child.getNext();
                    }
                }
                child = child != null ? child : getFirstChild();
            }
        } else if (y <= 0) {
            child = getFirstChild();
        } else if (y > pheight) {
            child = getLastChild();
        } else {
            // Heights use a strict <, so with 10-high children y 10 falls to the second child; a
            // miss falls back to the first child.
            float currax = 0;
            child = getFirstChild();
            while (child != null) {
                float tmpa = child.getHeight() + child.getTopGap() + child
                    .getBottomGap();
                if (y < currax + tmpa) {
                    break;
                }
                currax += tmpa;
                child = child.getNext();
            }
            child = child != null ? child : getFirstChild();
        }
        return child == null ? 0L : child.hitTest(x, y, aArr, trailing);
    }

    @Override
    public Bounds getCaretBounds(long i, boolean trailing, Bounds retval) {
        ViewNode child;
        for (child = getFirstChild(); child != null
            && !child.isAtOffset(i, trailing); child = child
            .getNext()) {
        }

        ViewNode ref = child != null ? child : getFirstChild();
        if (ref == null) {
            if (retval == null) {
                return new Bounds(this.x, this.y, 0, 0);
            }
            retval.setBounds(this.x, this.y, 0, 0);
            return retval;
        }

        if (retval == null) {
            retval = new Bounds(this.x, this.y, 0, 0);
        }

        retval = ref.getCaretBounds(i, trailing, retval);
        if (retval != null) {
            retval.x += this.x;
            retval.y += this.y;
        }
        DocumentModel dm = getDocument();
        if (dm != null && getEnd(dm) <= i) {
            if (mode != 0
                && mode != 1) {
                retval.x = this.x;
                retval.width = width;
            } else {
                retval.y = this.y;
                retval.height = height;
            }
        }
        return retval;
    }

    public boolean isVertical() {
        // Only layout mode 1 counts as vertical.
        if (getLayoutMode() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public float computeWidth() {
        LayoutNode child0 = (LayoutNode) getFirstChild();
        LayoutNode child1 = (LayoutNode) getLastChild();
        totalWidth = child0.computeWidth() + child1.computeWidth();
        return totalWidth;
    }

    @Override
    protected int splitAt(ShapeStyle borderStyle, ParaStyle fillStyle,
                          CharStyle textStyle, boolean removeComps) {
        return ((LayoutNode) findLargestChild())
            .splitAt(borderStyle, fillStyle, textStyle, removeComps);
    }

    public void setLineIndex(int ln) {
        lineIndex = ln;
    }

    public void setOffset(float offX) {
        offset = offX;
    }

    /**
     * Sets or clears one bit; bits 0 and 1 are read in modes 0 and 1, bits 2 and 3 in the other
     * modes.
     */
    public void setFlag(int flag, boolean clear) {
        flags = (byte) FlagUtil.set(flags, flag, clear);
    }

    @Override
    public synchronized void reset() {
        super.reset();
        flags = (byte) (0);
        lineIndex = -1;
        offset = 0;
        reversed = false;
    }

    /**
     * Picks the widest child in modes other than 2 and 3, and the tallest in modes 2 and 3. The
     * strict comparison keeps the first of equal children, all zero sizes return the first child,
     * and no children return null.
     */
    protected ViewNode findLargestChild() {
        float val = 0;
        ViewNode node = getFirstChild();
        ViewNode maxChild = node;
        if (mode != 2
            && mode != 3) {
            while (node != null) {
                if (val < node.getWidth()) {
                    maxChild = node;
                    val = node.getWidth();
                }
                node = node.getNext();
            }
            return maxChild;
        }
        while (node != null) {
            if (val < node.getHeight()) {
                maxChild = node;
                val = node.getHeight();
            }
            node = node.getNext();
        }
        return maxChild;
    }

    @Override
    public void paintRange(FontConfig g, float toffx, float toffy,
                           float scale, long start, long stop, AttributeSet2 matchElem) {
        ViewNode child = getFirstChild();
        DocumentModel dm = getDocument();
        float spanStart = getStart(dm);
        float spanEnd = getEnd(dm);
        if (start <= spanStart && spanStart < start + stop) {
            paintDecorations(g, toffx - this.x, toffy - this.y, scale,
                matchElem, true, false);
        }
        if (start < spanEnd && spanEnd <= start + stop) {
            paintDecorations(g, toffx - this.x, toffy - this.y, scale,
                matchElem, false, true);
        }
        // runStart only moves forward to each child's start, and each child receives the length
        // left up to runStop. The loop ends at the first child that is not a TextRenderer, or once
        // runStart passes runStop.
        long runStart = start, runStop = start + stop;
        for (; child != null && child instanceof TextRenderer; child = child
            .getNext()) {
            long localStart = child.getStart(dm);
            if (runStart < localStart) {
                runStart = localStart;
            }
            if (runStart > runStop) {
                break;
            }
            ((TextRenderer) child).paintRange(g,
                toffx + child.getOffsetX(), toffy + child.getOffsetY(),
                scale, runStart, runStop - runStart, matchElem);
        }
    }

    @Override
    public void paintAll(FontConfig g, float toffx, float toffy,
                         float scale, AttributeSet2 matchElem) {
        // Decorations receive offsets with the span's x and y taken off because paintDecorations adds
        // them back itself.
        paintDecorations(g, toffx - this.x, toffy - this.y, scale,
            matchElem, true, true);
        // Only the run of TextRenderer children from the start of the list is painted; the loop
        // stops at the first other node.
        ViewNode child = getFirstChild();
        for (; child != null && child instanceof TextRenderer; child = child
            .getNext()) {
            ((TextRenderer) child).paintAll(g,
                toffx + child.getOffsetX(), toffy + child.getOffsetY(),
                scale, matchElem);
        }
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return reversed;
    }

    /**
     * Folds the first and last children into this span's start value, mask and extent. The middle
     * children do not contribute.
     */
    public void mergeChildren(byte joinYFlag) {
        LayoutNode child = (LayoutNode) getFirstChild();
        LayoutNode last = (LayoutNode) getLastChild();
        byte newMask = child.getMask();
        if (joinYFlag != 0 && joinYFlag != 2) {
            float pycoord = child.getStartValue();
            if (last != child) {
                // This expression reduces to the first start plus the last start: with starts 4
                // and 6 and a last width of 30, it gives 30 + 4 - (30 - 6) = 10, the same sum the
                // other branch computes.
                pycoord = last.measure((byte) 0) + pycoord
                    - (last.measure((byte) 0) - last
                    .getStartValue());
                newMask |= last.getMask();
            }
            setStartValue(pycoord);
        } else {
            float pycoord = child.getStartValue();
            if (last != child) {
                pycoord += last.getStartValue();
                newMask |= last.getMask();
            }
            setStartValue(pycoord);
        }
        // The mask is the first child's mask, ORed with the last child's when they differ.
        setMask(newMask);
        // A single child gives its own extent; otherwise the first and last extents are added.
        extent = child == last ? child.extent
            : (child.extent + last.extent);
    }
}
