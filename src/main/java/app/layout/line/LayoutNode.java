package app.layout.line;

import app.constants2.GlyphSpacing;
import app.pool.Poolable;
import app.layout2.DelimiterDrawer;
import app.layout2.FrameBox;
import g.a2.b.text.TextElement;
import app.text.run.BaseLayout;
import app.text.run.CharStyle;
import app.text.run.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.doc.util.EditorHelper;
import app.doc.model.DocumentModel;
import app.geom.render.CellRef;
import app.geom.render.LayoutParams;
import app.view.layout.TextRenderer;
import game.commonkit.DlgUtility;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontLayoutUtil;
import emo.commonkit.font.FontUtils;

/**
 * A pooled line node that measures its child runs per font slot and sets the line's ascent and
 * total height. It then places each child vertically within that height.
 */
public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout, TextRenderer {
    protected boolean cellFixed;
    private float spacing;
    protected boolean visible = true;
    protected float ascent;
    protected LayoutParams layoutParams;
    private float ascent2;
    private float ascent3;
    private byte direction;
    private long cursorOffset;
    private float baseline;
    private boolean closing;
    private int flags;
    private int firstLine;
    private boolean breakable;
    private int cellIndex;
    private int layoutMode;
    /** The spacing the line's items add before them, summed as the line is arranged. */
    private float advance;

    /**
     * Lays out this line in one of two ways. Modes 0 and 1 lay out the children and, if place is
     * set, position the items at offset. Any other mode picks one line strategy from fitLines, the
     * document's group flag, widowControl and endOffset. It then refreshes the host and, if place
     * is set, places the leading item; otherwise it marks the line as closing. finishLayout runs
     * in both cases.
     */
    public void layoutItem(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel document, TextObject textObject, float offset, short mode, boolean place, boolean fitLines) {
        // arrowType is forced to 0 for the whole layout and put back only after finishLayout
        // returns. Callers see their own value again after a normal return.
        byte savedArrowType = shapeStyle.arrowType;
        shapeStyle.arrowType = 0;
        resolveBreaks(charStyle, paraStyle, shapeStyle, textObject != null);
        float currentAdvance;
        if (mode != 0 && mode != 1) {
            if (fitLines) {
                if (EditorHelper.isGroupFlag(document.getDefaultFlags()) && !charStyle.widowControl) {
                    layoutLines(charStyle, paraStyle, shapeStyle, textObject, mode);
                } else if (charStyle.endOffset == 1) {
                    layoutByType(charStyle, paraStyle, shapeStyle, document, textObject, false);
                } else {
                    alignLines(charStyle, paraStyle, shapeStyle, textObject, mode);
                }
            } else {
                arrangeLine(charStyle, paraStyle, shapeStyle, textObject, mode);
            }

            refreshHost();
            currentAdvance = this.advance;
            if (place) {
                placeLeadingItem(charStyle, paraStyle, shapeStyle, textObject, currentAdvance);
            } else {
                this.closing = true;
            }
        } else {
            if (charStyle.endOffset == 1) {
                layoutAligned(charStyle, paraStyle, shapeStyle, document, textObject, true);
            } else {
                layoutChildren(charStyle, paraStyle, shapeStyle, textObject, mode);
            }

            if (place) {
                placeItems(charStyle, paraStyle, shapeStyle, textObject, offset, mode);
            }
        }

        finishLayout(charStyle, shapeStyle, textObject);
        shapeStyle.arrowType = savedArrowType;
    }

    private void arrangeLine(CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, TextObject textObject, short mode) {
        advance = 0.0F;
        float maxHeight = 0.0F;
        float maxAscent = 0.0F;
        float maxDescent = 0.0F;
        byte markLevel = 0;
        int rubyState = 0;
        float rubyOffset = 0.0F;
        float rubyBaseline = 0.0F;
        boolean highLevel = charStyle.level >= 15 && paraStyle.bulletType == 0 && shapeStyle.arrowType != 3;
        boolean lowLevel = charStyle.level < 15 && paraStyle.bulletType == 0 && shapeStyle.arrowType != 3;
        DocumentModel document = this.getDocument();
        CellRef item = (CellRef) this.getFirstChild();
        while (item != null) {
            // Levels above 1 step the mark level forward and level 1 steps it back. The result is
            // stored as this line's mark count.
            if (item.getBounds().level > 0) {
                markLevel = item.getBounds().level > 1 ? FontUtils.nextLevel(markLevel) : FontUtils.prevLevel(markLevel);
            }

            float itemHeight = 0.0F;
            float itemBaseline = 0.0F;
            int kind = item.getIndex();
            CompositeFontMetrics metrics = item.getFontMetrics();
            // An item whose isHidden() is false only adds its spacing here. If it is kind 0, it
            // also gets its per-slot baseline, height and mask stored. It then skips the
            // ascent/descent accumulation below, so it never widens the line's ascent or descent.
            if (!item.isHidden()) {
                // For run type 2, the spacing counts only when it equals FIXED_ADVANCE. This
                // applies when kind is non-zero, or when the inline run has content. Any other
                // spacing value adds nothing.
                if (item.getRunType() == 2 && (kind != 0 || ((InlineRun) item).hasContent())) {
                    if (item.getSpacingBefore((byte) 0) == GlyphSpacing.FIXED_ADVANCE) {
                        advance += (float) GlyphSpacing.FIXED_ADVANCE;
                    }
                } else {
                    advance += item.getSpacingBefore((byte) 0);
                }

                if (kind == 0) {
                    int mask = FontUtils.resolveStyleMask(item, metrics, shapeStyle, document, false);
                    if (FontLayoutUtil.testFlagAt(mask, (byte) 0)) {
                        itemBaseline = FontUtils.max(FontUtils.baselineOf(metrics.cjk, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false), itemBaseline);
                        itemHeight = FontUtils.max(FontUtils.ascentOf(metrics.cjk, false, charStyle.boxed, charStyle.doubleStrike), itemHeight);
                    }

                    if (FontLayoutUtil.testFlagAt(mask, (byte) 1)) {
                        itemBaseline = FontUtils.max(FontUtils.baselineOf(metrics.roman, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false), itemBaseline);
                        itemHeight = FontUtils.max(FontUtils.ascentOf(metrics.roman, false, charStyle.boxed, charStyle.doubleStrike), itemHeight);
                    }

                    if (FontLayoutUtil.testFlagAt(mask, (byte) 2)) {
                        itemBaseline = FontUtils.max(FontUtils.baselineOf(metrics.eudc, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false), itemBaseline);
                        itemHeight = FontUtils.max(FontUtils.ascentOf(metrics.eudc, false, charStyle.boxed, charStyle.doubleStrike), itemHeight);
                    }

                    if (FontLayoutUtil.testFlagAt(mask, (byte) 3)) {
                        itemBaseline = FontUtils.max(FontUtils.baselineOf(metrics.fallback, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false), itemBaseline);
                        itemHeight = FontUtils.max(FontUtils.ascentOf(metrics.fallback, false, charStyle.boxed, charStyle.doubleStrike), itemHeight);
                    }

                    if (FontLayoutUtil.testFlagAt(mask, (byte) 4)) {
                        itemBaseline = FontUtils.max(FontUtils.baselineOf(metrics.extended, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false), itemBaseline);
                        itemHeight = FontUtils.max(FontUtils.ascentOf(metrics.extended, false, charStyle.boxed, charStyle.doubleStrike), itemHeight);
                    }

                    // A kind-0 item can raise the line height only under three conditions: there
                    // is no textObject, the level is low, and the mask matches flag 11.
                    if (textObject == null && lowLevel && FontLayoutUtil.matchesFlag(mask, (byte) 11)) {
                        maxHeight = FontUtils.max(itemHeight, maxHeight);
                    }

                    item.setSpacing(itemBaseline);
                    item.setHeight(itemHeight);
                    item.setState(mask);
                }

                item = (CellRef) item.getNext();
                continue;
            }

            float spaceBelow = 0.0F;
            float spaceAbove = 0.0F;
            // Kind 22 gets no spacing. Kind 13 uses the below value on both sides.
            if (kind != 22) {
                if (kind == 13) {
                    spaceAbove = item.getSpacingValue(false);
                    spaceBelow = spaceAbove;
                } else {
                    spaceAbove = item.getSpacingValue(true);
                    spaceBelow = item.getSpacingValue(false);
                }
            }

            float leading = item.getLeading();
            if (kind == 22) {
                float height = item.getHeight();
                if (highLevel) {
                    maxHeight = FontUtils.max(FontUtils.ascentOf(metrics.roman, false, charStyle.boxed, charStyle.doubleStrike), maxHeight);
                }

                float fitOffset = FontUtils.fitOffset(height, shapeStyle.fillStyle, false, false);
                // itemBaseline is still 0 on this path, so the baseline is fitOffset clamped to at
                // least 0.
                float lineBaseline = FontUtils.max(fitOffset, itemBaseline);
                // Both parts are clamped at 0. Height 20, fitOffset 16 and leading 2 give above 18
                // and below 2.
                float above = FontUtils.max(0.0F, fitOffset + leading);
                float below = FontUtils.max(0.0F, height - fitOffset - leading);
                maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                item.setSpacing(lineBaseline);
                item.setState(FontLayoutUtil.setFlagAt(item.getFlags(), (byte) 1));
                // A positive shift under fill styles 2, 3 or 4 can extend the descent. The
                // extension uses the roman baseline computed with its last argument true, minus
                // leading.
                if (item.getBounds().shift > 0 && (shapeStyle.fillStyle == 4 || shapeStyle.fillStyle == 2 || shapeStyle.fillStyle == 3)) {
                    maxDescent = FontUtils.max(FontUtils.max(0.0F, FontUtils.baselineOf(metrics.roman, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, true) - leading) + spaceBelow, maxDescent);
                }
            } else {
                int mask = FontUtils.resolveStyleMask(item, metrics, shapeStyle, document, false);
                // Ruby items with a ruby count are measured once with cjk metrics. Items
                // without one are measured twice, with rubyState going 0 to 1 to 2 and back to 0.
                // The first part is measured with ascentOffset and the second with
                // extraSpacingValue. The slot blocks below shift above and below by rubyOffset
                // while rubyState is non-zero.
                if (kind == 19) {
                    FrameEdge edge = (FrameEdge) item;
                    if (edge.getRubyCount() > 0) {
                        float altWidth = edge.getAltWidth();
                        float rubyAscent = FontUtils.ascentOf(metrics.cjk, false, charStyle.boxed, charStyle.doubleStrike);
                        edge.setPadding(rubyAscent);
                        maxHeight = FontUtils.max(maxHeight, rubyAscent + spaceAbove + spaceBelow);
                        float rubyBaselineOffset = FontUtils.baselineOf(metrics.cjk, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                        edge.setExtraSpacing(rubyBaselineOffset);
                        float above = FontUtils.max(0.0F, rubyBaselineOffset + altWidth);
                        float below = FontUtils.max(0.0F, rubyAscent - rubyBaselineOffset - altWidth);
                        maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                        maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                        if (edge.getSegmentCount().level > 0) {
                            markLevel = edge.getSegmentCount().level > 1 ? FontUtils.nextLevel(markLevel) : FontUtils.prevLevel(markLevel);
                        }

                        metrics = FontCache.getCompositeFontMetrics(edge.getScaledFont());
                    } else {
                        metrics = FontCache.getCompositeFontMetrics(edge.getScaledFont());
                        if (rubyState == 1) {
                            char[] chars = edge.getSecondPart();
                            if (chars != null) {
                                mask = FontUtils.maskForChars(chars, 0, chars.length, metrics, item.getBoxFlags(), item.getFlagsValue(), 0, true, true);
                            }

                            rubyOffset = edge.getExtraSpacingValue();
                            rubyState = 2;
                        } else {
                            char[] chars = edge.getFirstPart();
                            if (chars != null) {
                                mask = FontUtils.maskForChars(chars, 0, chars.length, metrics, item.getBoxFlags(), item.getFlagsValue(), item.getFlags(), true, true);
                            }

                            rubyOffset = edge.getAscentOffset();
                            rubyState = 1;
                        }
                    }
                } else if (kind == 13) {
                    TextRun2 run = (TextRun2) item;
                    TextElement textElement = run.getText();
                    float runAscent = FontUtils.ascentOf(run.fontMetrics.roman, false, charStyle.boxed, charStyle.doubleStrike);
                    run.setAscent(runAscent);
                    maxHeight = FontUtils.max(maxHeight, runAscent + spaceAbove + spaceBelow);
                    // The run is shifted by its slot offset minus one point in pixels, plus the
                    // text element's own offset. The fallback slot is used when mask flag 3 is set,
                    // otherwise the roman slot. For example, slot offset 4 and element offset 1
                    // give 5 minus one point.
                    float shift = (FontLayoutUtil.testFlagAt(mask, (byte) 3) ? metrics.fallback.baseline : metrics.roman.baseline) - 1.0F * DlgUtility.POINT_TO_PIXEL + textElement.getOffset();
                    run.setColor(shift);
                    float runBaseline = FontUtils.baselineOf(run.fontMetrics.roman, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                    run.setTrailing(runBaseline);
                    float above = FontUtils.max(0.0F, runBaseline + leading);
                    float below = FontUtils.max(0.0F, runAscent - runBaseline - leading);
                    // The shift moves extent from descent to ascent, so above plus below keeps its
                    // total.
                    float shiftedAbove = above + shift;
                    float shiftedBelow = below - shift;
                    maxAscent = FontUtils.max(shiftedAbove + spaceAbove, maxAscent);
                    maxDescent = FontUtils.max(shiftedBelow + spaceBelow, maxDescent);
                }

                if (FontLayoutUtil.testFlagAt(mask, (byte) 0)) {
                    float slotAscent = FontUtils.ascentOf(metrics.cjk, false, charStyle.boxed, charStyle.doubleStrike);
                    itemHeight = FontUtils.max(slotAscent, itemHeight);
                    float slotBaseline = FontUtils.baselineOf(metrics.cjk, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                    itemBaseline = FontUtils.max(slotBaseline, itemBaseline);
                    float above = FontUtils.max(0.0F, slotBaseline + leading);
                    float below = FontUtils.max(0.0F, slotAscent - slotBaseline - leading);
                    if (rubyState > 0) {
                        above += rubyOffset;
                        below -= rubyOffset;
                    }

                    maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                    maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                }

                if (FontLayoutUtil.testFlagAt(mask, (byte) 1)) {
                    float slotAscent = FontUtils.ascentOf(metrics.roman, false, charStyle.boxed, charStyle.doubleStrike);
                    itemHeight = FontUtils.max(slotAscent, itemHeight);
                    float slotBaseline = FontUtils.baselineOf(metrics.roman, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                    itemBaseline = FontUtils.max(slotBaseline, itemBaseline);
                    float above = FontUtils.max(0.0F, slotBaseline + leading);
                    float below = FontUtils.max(0.0F, slotAscent - slotBaseline - leading);
                    if (rubyState > 0) {
                        above += rubyOffset;
                        below -= rubyOffset;
                    }

                    maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                    maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                }

                if (FontLayoutUtil.testFlagAt(mask, (byte) 2)) {
                    float slotAscent = FontUtils.ascentOf(metrics.eudc, false, charStyle.boxed, charStyle.doubleStrike);
                    itemHeight = FontUtils.max(slotAscent, itemHeight);
                    float slotBaseline = FontUtils.baselineOf(metrics.eudc, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                    itemBaseline = FontUtils.max(slotBaseline, itemBaseline);
                    float above = FontUtils.max(0.0F, slotBaseline + leading);
                    float below = FontUtils.max(0.0F, slotAscent - slotBaseline - leading);
                    if (rubyState > 0) {
                        above += rubyOffset;
                        below -= rubyOffset;
                    }

                    maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                    maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                }

                if (FontLayoutUtil.testFlagAt(mask, (byte) 3)) {
                    float slotAscent = FontUtils.ascentOf(metrics.fallback, false, charStyle.boxed, charStyle.doubleStrike);
                    itemHeight = FontUtils.max(slotAscent, itemHeight);
                    float slotBaseline = FontUtils.baselineOf(metrics.fallback, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                    itemBaseline = FontUtils.max(slotBaseline, itemBaseline);
                    float above = FontUtils.max(0.0F, slotBaseline + leading);
                    float below = FontUtils.max(0.0F, slotAscent - slotBaseline - leading);
                    if (rubyState > 0) {
                        above += rubyOffset;
                        below -= rubyOffset;
                    }

                    maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                    maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                }

                if (FontLayoutUtil.testFlagAt(mask, (byte) 4)) {
                    float slotAscent = FontUtils.ascentOf(metrics.extended, false, charStyle.boxed, charStyle.doubleStrike);
                    itemHeight = FontUtils.max(slotAscent, itemHeight);
                    float slotBaseline = FontUtils.baselineOf(metrics.extended, shapeStyle.fillStyle, false, charStyle.boxed, charStyle.doubleStrike, false);
                    itemBaseline = FontUtils.max(slotBaseline, itemBaseline);
                    float above = FontUtils.max(0.0F, slotBaseline + leading);
                    float below = FontUtils.max(0.0F, slotAscent - slotBaseline - leading);
                    if (rubyState > 0) {
                        above += rubyOffset;
                        below -= rubyOffset;
                    }

                    maxAscent = FontUtils.max(above + spaceAbove, maxAscent);
                    maxDescent = FontUtils.max(below + spaceBelow, maxDescent);
                }

                // Spacing above and below counts toward the line height as well as the ascent and
                // descent.
                maxHeight = FontUtils.max(maxHeight, itemHeight + spaceAbove + spaceBelow);
                if (rubyState == 0) {
                    item.setHeight(itemHeight);
                    item.setSpacing(itemBaseline);
                    item.setState(mask);
                } else {
                    // The continue keeps the same item for the second-part pass. It therefore also
                    // skips the spacing and getNext at the loop end, so a two-part item adds its
                    // spacing only once. itemHeight and itemBaseline are reset at the top of each
                    // pass.
                    if (rubyState == 1) {
                        rubyBaseline = rubyOffset + itemBaseline;
                        item.setSpacing(rubyBaseline);
                        item.setState(mask);
                        // the same item is measured again for its second part
                        continue;
                    }

                    if (rubyState == 2) {
                        // Combines the two passes into one ascent height. Pass one: ascentOffset 3
                        // and baseline 10 give 13. Pass two: extraSpacingValue 2, height 14 and
                        // baseline 11 give 13 - 2 + 14 - 11 = 14.
                        rubyBaseline += -rubyOffset + itemHeight - itemBaseline;
                        item.setHeight(rubyBaseline);
                        ((FrameEdge) item).setExtraSpacing(itemBaseline);
                        rubyState = 0;
                    }
                }
            }

            // Hidden-path items add their spacing here, after measuring. The visible path added it
            // before moving on.
            this.advance += item.getSpacingBefore((byte) 0);
            item = (CellRef) item.getNext();
        }

        // When the tallest item exceeds ascent plus descent, the difference goes into the ascent,
        // so the total equals maxHeight. Height 24, ascent 15 and descent 5 give ascent 19 and
        // total 24. The low-level case applies only without a textObject.
        if (maxHeight > maxAscent + maxDescent && (lowLevel && textObject == null || highLevel)) {
            maxAscent += maxHeight - maxAscent - maxDescent;
        }

        // A textObject may replace the ascent. The descent is kept as measured.
        if (textObject != null) {
            maxAscent = textObject.getLineAdjust(charStyle, shapeStyle, maxAscent, maxDescent, false, false);
        }

        this.ascent2 = maxAscent;
        this.totalHeight = maxAscent + maxDescent;
        this.direction = markLevel;

        // Only these kinds are positioned. top is the distance from the line's ascent down to the
        // child, after its leading and spacing. y is the room left below it. Ascent 19, leading 2
        // and spacing 3 give top 14. With total 24 and child height 8, y is 2.
        for (CellRef child = (CellRef) this.getFirstChild(); child != null; child = (CellRef) child.getNext()) {
            int kind = child.getIndex();
            if (kind == 0 || kind == 23 || kind == 22 || kind == 13 || kind == 19 || kind == 15 || kind == 69) {
                float top = maxAscent - child.getLeading() - child.getSpacing();
                child.setRight(top);
                child.setX(top);
                child.setY(this.totalHeight - top - child.getHeight());
                if (kind == 13) {
                    TextRun2 run = (TextRun2) child;
                    // Text runs also subtract their trailing baseline and pad. Ruby edges instead
                    // subtract the alt width and pad.
                    run.setTop(maxAscent - run.getLeading() - run.getTrailing() - run.getPad());
                } else if (kind == 19) {
                    FrameEdge edge = (FrameEdge) child;
                    if (edge.getRubyCount() > 0) {
                        edge.setBaseline(maxAscent - edge.getAltWidth() - edge.getPad());
                    }
                }
            }
        }

    }

    public float getSpacing() {
        return this.baseline;
    }

    public void setSpacing(float baseline) {
        this.baseline = baseline;
    }

    public long getTimestamp() {
        return this.cursorOffset;
    }

    public void setTimestamp(long cursorOffset) {
        this.cursorOffset = cursorOffset;
    }

    /**
     * Looks only at ancestors, never at node itself. It goes on past a kind-72 frame whose border
     * is not painted.
     */
    public boolean hasFlaggedAncestor(app.geom.render.LayoutNode node) {
        for (app.geom.render.LayoutNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof FrameBox) {
                FrameBox frame = (FrameBox) parent;
                if (parent.getIndex() == 72 && frame.isBorderPainted()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True for the first FrameBox ancestor of any kind that paints a fill.
     */
    public boolean hasMarkedAncestor(app.geom.render.LayoutNode node) {
        for (app.geom.render.LayoutNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof FrameBox) {
                FrameBox frame = (FrameBox) parent;
                if (frame.isFillPainted()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks node's own first child first, then the first child of each ancestor.
     */
    public boolean hasAdjacentFlag(app.geom.render.LayoutNode node) {
        app.geom.render.LayoutNode current = node.getFirst();
        if (current instanceof DelimiterDrawer && ((DelimiterDrawer) current).isLeadingFlag()) {
            return true;
        } else {
            for (current = node.getParent(); current != null; current = current.getParent()) {
                app.geom.render.LayoutNode first = current.getFirst();
                if (first instanceof DelimiterDrawer && ((DelimiterDrawer) first).isLeadingFlag()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Unlike hasAdjacentFlag, node's own first child is not checked.
     */
    public boolean hasTrailingFlag(app.geom.render.LayoutNode node) {
        for (app.geom.render.LayoutNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
            app.geom.render.LayoutNode first = parent.getFirst();
            if (first instanceof DelimiterDrawer && ((DelimiterDrawer) first).isTrailingFlag()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the nearest kind-72 FrameBox ancestor, whatever its border state, or null when there
     * is none.
     */
    public FrameBox findAncestorByKind(app.geom.render.LayoutNode node) {
        for (app.geom.render.LayoutNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof FrameBox && parent.getIndex() == 72) {
                return (FrameBox) parent;
            }
        }

        return null;
    }

    public int getAlignment() {
        return this.layoutMode;
    }

    public void setAlignment(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setBaseline(float spacing) {
        this.spacing = spacing;
    }

    public void setLineAscent(float ascent2) {
        this.ascent2 = ascent2;
    }

    public float getLineAscent() {
        return this.ascent2;
    }

    public float getExtent() {
        return this.ascent3;
    }

    public byte getMarkCount() {
        return this.direction;
    }

    public void setMarkCount(byte direction) {
        this.direction = direction;
    }

    public void setLevel(int firstLine) {
        this.firstLine = firstLine;
    }

    public void setVisible(boolean breakable) {
        this.breakable = breakable;
    }

    @Override
    public int getCount() {
        return this.flags;
    }

    @Override
    public void setMode(int flags) {
        this.flags = flags;
    }
}
