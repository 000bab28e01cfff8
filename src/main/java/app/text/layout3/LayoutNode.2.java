package app.text.layout3;

import app.pool.Poolable;
import app.pool.Segment;
import app.frame.host.HostFrame;
import app.view.layout.TextRenderer;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.CellRef;
import app.constants2.GlyphSpacing;
import app.doc.util.EditorHelper;
import app.text.run.BaseLayout;
import app.layout.core.BorderWidths;
import app.text.run.CharStyle;
import app.layout.core.GlyphLayout;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.style2.TextEditUtil;
import emo.commonkit.font.FontFeatureUtil;
import emo.commonkit.font.FontLayoutUtil;
import java.awt.Paint;
import java.util.Hashtable;

/**
 * A layout node that lines up its child leaves and places itself against its parent box.
 */
public class LayoutNode extends BaseLayout implements Poolable, GlyphLayout, TextRenderer {

    protected int startOffset;

    protected float ascent;

    protected boolean hasBreak;

    private boolean frozen;

    protected BorderWidths layoutParams;

    private byte direction;

    private Segment lineSpacing;

    private int cellIndex;

    protected boolean visible = true;

    private Paint[] paints;

    protected GlyphPainter decorator;

    protected boolean cellFixed;

    private boolean deferred;

    private Hashtable attributeCache;

    protected boolean clipped;

    private boolean closing;

    private float limitWidth = Float.MAX_VALUE;

    private float ascent3;

    private boolean compressed;

    private float afterSpacing;

    private byte alignment;

    private long cursorOffset;

    /**
     * Aligns children logical boxes according to the given layout style.
     *
     * @param style the character style
     * @param paraStyle the paragraph style
     * @param shapeStyle the shape style
     */
    private void alignLines(CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps  vparent, short aWriteMode) {
        // Each fill style gathers the largest extents of the measurable children, places every
        // child against them, then, with a parent box, moves this node or the parent so their
        // baselines meet and both end at the same height. The default case leaves totalHeight as
        // it was.
        DocumentModel model = getHost();
        CellRef line = (CellRef) getFirstChild();
        float maxUp = 0;
        float maxDown = 0;
        // Reset on every call because the loops add to spacing and take the minimum into
        // limitWidth.
        spacing = 0;
        limitWidth = Float.MAX_VALUE;
        float maxAscent = 0;
        float maxBottom = 0;
        float jccHeight = 0;
        int jccLevels = 0;
        boolean firstLine = true;
        if (getPreviousSibling() != null && getPreviousSibling().getType() == 41) {
            firstLine = false;
        }
        float maxDescent = 0;
        boolean paraMark = style.startOffset == 0;
        boolean txtFrame = style.startOffset == 1;
        boolean widowControl = style.widowControl;
        float markSpan = 0;

        switch (shapeStyle.fillStyle){
            case 0:
            {
                float totalRun = 0;
                while (line != null) {
                    // Children that cannot be measured add only spacing. A kind-1 child followed
                    // by a kind-4 child records its height in markSpan, used when no other child
                    // sets maxDescent.
                    if (!line.isMeasurable()) {
                        if (line.getLeafKind() != 2 || line.getType() == 0 && !((ActionTarget2) line).isCollapsed()) {
                            spacing += line.getSpacingBefore((byte)0);
                        }
                        if (line.getLeafKind() == 1 && line.getNextSibling() != null
                                && ((CellRef) line.getNextSibling()).getLeafKind() == 4) {
                            markSpan = line.getTextHeight(model) + line.getInset(true) + line.getInset(false);
                        }
                        line = (CellRef) line.getNextSibling();
                        continue;
                    }
                    // Type-0 children are measured first so the heights read below reflect their
                    // current content.
                    if (line.getType() == 0) {
                        ((ActionTarget2) line).measure(model);
                    }
                    float span;
                    // Text height is used unless the style is a paragraph mark, a text frame child
                    // flagged 0x10, or widow control; those use the box height.
                    if (!paraMark && (!txtFrame || (line.getFlags() & 0x10) == 0) && !widowControl) {
                        span = line.getTextHeight(model);
                    } else {
                        span = line.getBoxHeight(model);
                    }

                    spacing += line.getSpacingBefore((byte)0);
                    float after = line.getBaselineShift();
                    float before = line.getInset(true);
                    float bottom = line.getInset(false);
                    if(line.getType() != 22) {
                        // Type-22 children never raise maxDescent, but they still count toward the
                        // other extents.
                        maxDescent = Math.max(maxDescent, span + before + bottom);
                    }
                    float ab = before + after;
                    if(ab > maxAscent){
                        maxAscent = ab;
                    }
                    // Example: span 12, top inset 2, bottom inset 1, shift 3 gives ab 5 and ca 10,
                    // so ascent is 5, height 15, and the child's Y is 5 - 3 = 2.
                    float ca = span + (bottom - after);
                    if(ca > totalRun){
                        totalRun = ca;
                    }
                    int jcc = line.getCombineInfo().count;
                    if(jcc > 0){
                        // jccLevels follows the last child with a nonzero combine count, so a
                        // later count of 1 resets it to 0 after an earlier count above 1.
                        // jccHeight keeps the largest value, e.g. ca 18 gives 18 / 3.6 = 5.
                        jccLevels = jcc > 1 ? 1 : 0;
                        jccHeight = Math.max(ca / 3.6F, jccHeight);
                    }
                    line = (CellRef) line.getNextSibling();
                    if (firstLine) {
                        firstLine = false;
                    }
                }

                this.ascent = maxAscent;
                totalHeight = totalRun + maxAscent;

                for (app.geom.render.node.LayoutNode child = getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (jccLevels > 0) {
                        child.setY(jccHeight + maxAscent - child.getBaselineShift());
                    } else {
                        child.setY(maxAscent - child.getBaselineShift());
                    }

                    // clipped only ever turns true here; it is not cleared by this method.
                    clipped = clipped || child.getY() < 0;
                }
                // Adjusts the position of textline or shape.
                if (vparent != null) {
                    float ach = vparent.getHeight();
                    float after = vparent.getBaselineShift();
                    float before = vparent.getMargin(true);
                    float bottom = vparent.getMargin(false);

                    // A positive parent shift widens the parent's top margin, a negative one its
                    // bottom margin.
                    if (after > 0) {
                        before += after;
                    } else if (after < 0) {
                        bottom -= after;
                    }
                    // If the parent reaches higher than this node's ascent, this node moves down
                    // by the difference and the parent height used below shrinks by it.
                    if(before > maxAscent){
                        setX(getX() + before - maxAscent);
                        setY(getY() + before - maxAscent);
                        ach -= before - maxAscent;
                    }
                    if(maxAscent > before){
                        bottom += maxAscent - before;
                    }
                    if (jccLevels > 0) {
                        bottom += jccHeight;
                    }
                    vparent.setX(vparent.getX() + bottom);
                    vparent.setY(vparent.getY() + bottom);

                    // The shorter box gets a span equal to the difference. Example: parent 20,
                    // node 15 gives parent span 0 and node span 5.
                    float newHeight = ach + bottom;
                    float maxHeight = Math.max(newHeight, totalHeight);
                    vparent.setSpan(maxHeight - newHeight);
                    setSpan(maxHeight - totalHeight); // Segment and paragraph must be same height.
                }
                break;
            }
            case 1:
                while (line != null) {
                    if (!line.isMeasurable()) {
                        if (line.getLeafKind() != 2 || line.getType() == 0 && !((ActionTarget2) line).isCollapsed()) {
                            spacing += line.getSpacingBefore((byte)0);
                        }
                        if (line.getLeafKind() == 1 && line.getNextSibling() != null
                                && ((CellRef) line.getNextSibling()).getLeafKind() == 4) {
                            markSpan = line.getTextHeight(model) + line.getInset(true) + line.getInset(false);
                        }
                        line = (CellRef) line.getNextSibling();
                        continue;
                    }
                    if (line.getType() == 0) {
                        ((ActionTarget2) line).measure(model);
                    }
                    float span;
                    if (!paraMark && (!txtFrame || (line.getFlags() & 0x10) == 0) && !widowControl) {
                        span = line.getTextHeight(model);
                    } else {
                        span = line.getBoxHeight(model);
                    }

                    spacing += line.getSpacingBefore((byte)0);
                    float after = line.getBaselineShift();
                    float before = line.getInset(true);
                    float bottom = line.getInset(false);

                    if(line.getType() != 22) {
                        maxDescent = Math.max(maxDescent, span + before + bottom);
                    }
                    // Each child is split at its middle. Example: span 10, top inset 2, bottom
                    // inset 1 gives 7 above and 6 below.
                    float dh = span / 2 + before;
                    float uh = span / 2 + bottom;

                    float af = dh + after;
                    float ab = uh - after;
                    if(af > maxUp){
                        maxUp = af;
                    }
                    if(ab > maxDown){
                        maxDown = ab;
                    }
                    int jcc = line.getCombineInfo().count;
                    if(jcc > 0){
                        jccLevels = jcc > 1 ? 1 : 0;
                        jccHeight = Math.max(span / 3.6F, jccHeight);
                    }
                    line = (CellRef) line.getNextSibling();
                    if (firstLine) {
                        firstLine = false;
                    }
                }

                this.ascent = maxUp;
                totalHeight = maxUp + maxDown;
                for (CellRef child = (CellRef) getFirstChild(); child != null; child = (CellRef) child.getNextSibling()) {
                    if (jccLevels > 0) {
                        // Children are centered on the line maxUp using text height, even when the
                        // extents used box height.
                        child.setY(jccHeight + maxUp - child.getTextHeight(model) / 2 - child.getBaselineShift());
                    } else {
                        child.setY(maxUp - child.getTextHeight(model) / 2 - child.getBaselineShift());
                    }
                    clipped = clipped || child.getY() < 0;
                }
                // Adjust the position of segment.
                if (vparent != null) {
                    float after = vparent.getBaselineShift();
                    float before = vparent.getMargin(true);
                    float bottom = vparent.getMargin(false);

                    float cafe = vparent.getHeight();
                    float up = cafe / 2 + before;
                    float down = cafe / 2 + bottom;

                    if (after > 0) {
                        up += after;
                    } else if (after < 0) {
                        down -= after;
                    }
                    float srcY;
                    if(up > maxUp){
                        setX(getX() + up - maxUp);
                        setY(getY() + up - maxUp);
                        srcY = up;
                    } else {
                        srcY = maxUp;
                    }

                    // The parent offset puts its middle, less its shift, on the shared center line
                    // at srcY.
                    float ys = srcY - (after + cafe / 2);
                    if (jccLevels > 0) {
                        ys += jccHeight;
                    }
                    vparent.setX(ys);
                    vparent.setY(vparent.getY() + ys);
                    // This break leaves the whole switch, so the parent span below is not set when
                    // the parent reaches lower. The code still goes on to layoutSpacing.
                    if(down > maxDown){
                        setSpan(down - maxDown);
                        break;
                    }
                    if(down < maxDown){
                        vparent.setSpan(maxDown - down);
                    }
                }
                break;
            case 2:
            case 4:{
                int which = 0;
                while (line != null) {
                    float[] matches = null;
                    if (line.getLeafKind() == 4) {
                        which = 1;
                    }
                    boolean skip = false;
                    // In mode 2 with a HostFrame grandparent, a kind-2 child after a shorter
                    // type-22 sibling is measured even when it reports itself as not measurable.
                    boolean searchForHeight = getContainer() != null && getContainer().getContainer() != null;
                    if (line.getLeafKind() == 2 && getMode() == 2 && searchForHeight
                            && getContainer().getContainer() instanceof HostFrame) {
                        app.geom.render.node.LayoutNode prev = line.getPreviousSibling();
                        skip = prev != null && prev.getType() == 22 && prev.getHeight() < line.getHeight();
                    }

                    if (!line.isMeasurable() && !skip) {
                        if (line.getLeafKind() == 2 && (line.getType() != 0 || ((ActionTarget2) line).isCollapsed())) {
                            // Collapsed or non-zero-type kind-2 children add spacing only when it
                            // equals FIXED_SPACING exactly; other values are dropped.
                            if (line.getSpacingBefore((byte)0) == GlyphSpacing.FIXED_SPACING) {
                                spacing += (float) GlyphSpacing.FIXED_SPACING;
                            }
                        } else {
                            spacing += line.getSpacingBefore((byte)0);
                        }
                        if (line.getLeafKind() == 1 && line.getNextSibling() != null
                                && ((CellRef) line.getNextSibling()).getLeafKind() == 4) {
                            markSpan = line.getTextHeight(model) + line.getInset(true) + line.getInset(false);
                        }
                        line = (CellRef) line.getNextSibling();
                        continue;
                    }
                    if (line.getType() == 0) {
                        ((ActionTarget2) line).measure(model);
                    }
                    float dh;
                    float uh;
                    float span;
                    if (line.getType() == 0 && (paraMark || txtFrame && (line.getFlags() & 0x10) != 0 || widowControl)) {
                        float[] metrics = ((ActionTarget2) line).getMetrics(matches);
                        limitWidth = Math.min(metrics[2], limitWidth);
                        dh = metrics[0];
                        float lower = metrics[1];
                        // For leaf kind 1 or a reduced target, the lower part is scaled to 0.36 of
                        // its measured value, e.g. 10 becomes 3.6.
                        uh = line.getLeafKind() == 1 || ((ActionTarget2) line).isReduced() ? lower * 0.36F : lower;
                        // A kind-2 child whose previous sibling is neither kind 1 nor kind 3 gets
                        // no lower part at all.
                        if (line.getLeafKind() == 2 && line.getPreviousSibling() != null
                                && ((CellRef) line.getPreviousSibling()).getLeafKind() != 1
                                && ((CellRef) line.getPreviousSibling()).getLeafKind() != 3) {
                            uh = 0;
                        }
                        span = dh + uh;
                    } else {
                        span = line.getTextHeight(model);
                        // The baseline is added only when box height applies. Example: span 10,
                        // ascent ratio 0.8, extra 5 gives dh 8 + 2 = 10, uh 10 + 5 - 10 = 5, and
                        // span then becomes the box height.
                        float extra = !paraMark && (!txtFrame || (line.getFlags() & 0x10) == 0) && !widowControl
                                ? 0 : line.getBaseline();
                        dh = span * line.getAscentRatio(1) + 0.4F * extra;
                        uh = span + extra - dh;
                        if (extra != 0) {
                            span = line.getBoxHeight(model);
                        }
                    }

                    spacing += line.getSpacingBefore((byte)0);
                    float after = line.getBaselineShift();
                    float before = line.getInset(true);
                    float bottom = line.getInset(false);
                    if (after != 0) {
                        // Vertical alignment 4 cancels the shift for extents, but the child still
                        // forces the combined-extent height below.
                        if (shapeStyle.vertAlign == 4) {
                            after = 0;
                        }
                        which = 1;
                    }

                    if(line.getType() != 22) {
                        maxDescent = Math.max(maxDescent, span + before + bottom);
                    }

                    float af = dh + after;
                    float ab = uh - after;
                    if(af + before > maxUp){
                        maxUp = af + before;
                    }
                    if(ab + bottom > maxDown){
                        maxDown = ab + bottom;
                    }
                    int jcc = line.getCombineInfo().count;
                    if(jcc > 0){
                        jccLevels = jcc > 1 ? 1 : 0;
                        jccHeight = Math.max(span / 3.6F, jccHeight);
                    }
                    line = (CellRef) line.getNextSibling();
                    if (firstLine) {
                        firstLine = false;
                    }
                }

                this.ascent = maxUp;
                // Without any kind-4 child or baseline shift, the height is the tallest single
                // child (maxDescent) rather than the combined extents above and below the
                // baseline.
                totalHeight = which != 0 ? maxUp + maxDown : maxDescent;
                for (CellRef child = (CellRef) getFirstChild(); child != null; child = (CellRef) child.getNextSibling()) {
                    // Each child's ascent part ends on the shared baseline at maxUp.
                    float h = child.getTextHeight(model) * child.getAscentRatio(1);
                    if (jccLevels > 0) {
                        child.setY(jccHeight + maxUp - h - child.getBaselineShift());
                    } else {
                        child.setY(maxUp - h - child.getBaselineShift());
                    }
                    // A negative baseline shift also marks the node clipped, even if its Y stays
                    // at or above 0.
                    clipped = clipped || child.getY() < 0 || child.getBaselineShift() < 0;
                }
                // Adjust the position of segment.
                if (vparent != null) {
                    float after = vparent.getBaselineShift();
                    float up = vparent.getMargin(true);
                    float down = vparent.getMargin(false);

                    float cafe = vparent.getHeight();
                    float mL = vparent.getBaseline();
                    // The parent is split at its own baseline, not its middle.
                    float mR = cafe - mL;
                    float upYs = mL;
                    float downYs = mR;

                    if (after > 0) {
                        upYs += after;
                    } else if (after < 0) {
                        downYs -= after;
                    }
                    float srcY;
                    // Until some child takes the metrics path, limitWidth stays Float.MAX_VALUE
                    // and this test cannot be true for finite sizes, so the parent box is the one
                    // moved down. Only a measured width limit lets this node move instead.
                    if(upYs + up > maxUp + limitWidth){
                        srcY = upYs + up - maxUp - limitWidth;
                        setX(srcY);
                        setY(getY() + srcY);
                    }else {
                        srcY = maxUp - upYs - (after < 0 ? after : 0);
                        if (jccLevels > 0) {
                            srcY += jccHeight;
                        }
                        // A negative offset would move the parent up. Instead this node grows: its
                        // height and ascent rise by the shortfall, every child moves down by it,
                        // and the parent offset becomes 0. Example: srcY -3 adds 3 to totalHeight
                        // and ascent and to each child's Y.
                        if(srcY < 0){
                            float ys = -srcY;
                            srcY = 0;
                            totalHeight += ys;
                            this.ascent += ys;
                            for (CellRef l = (CellRef) getFirstChild();
                                 l != null; l = (CellRef) l.getNextSibling()) {
                                l.setY(l.getY() + ys);
                            }
                        }
                        if(vparent instanceof BinderImpl){
                            srcY = Math.max(srcY, 0);
                        }
                        vparent.setX(srcY);
                        vparent.setY(vparent.getY() + srcY);
                    }
                    if (downYs + down > maxDown) {
                        float ys = downYs + down - maxDown;
                        setSpan(ys);
                        vparent.setSpan(ys);
                        // This break leaves the switch, so the parent span below is skipped; both
                        // boxes have just been given the same extra span.
                        break;
                    }
                    // Here the parent's lower part is at most maxDown, so this span is zero or
                    // more.
                    vparent.setSpan(maxDown - downYs - down);
                }
                break;
            }
            case 3:{
                float maxTop = 0;
                while (line != null) {
                    if (!line.isMeasurable()) {
                        if (line.getLeafKind() != 2 || line.getType() == 0 && !((ActionTarget2) line).isCollapsed()) {
                            spacing += line.getSpacingBefore((byte)0);
                        }
                        if (line.getLeafKind() == 1 && line.getNextSibling() != null
                                && ((CellRef) line.getNextSibling()).getLeafKind() == 4) {
                            markSpan = line.getTextHeight(model) + line.getInset(true) + line.getInset(false);
                        }
                        line = (CellRef) line.getNextSibling();
                        continue;
                    }
                    if (line.getType() == 0) {
                        ((ActionTarget2) line).measure(model);
                    }
                    float span;
                    if (!paraMark && (!txtFrame || (line.getFlags() & 0x10) == 0) && !widowControl) {
                        span = line.getTextHeight(model);
                    } else {
                        span = line.getBoxHeight(model);
                    }

                    spacing += line.getSpacingBefore((byte)0);
                    float after = line.getBaselineShift();
                    float before = line.getInset(true);
                    float bottom = line.getInset(false);

                    if(line.getType() != 22) {
                        maxDescent = Math.max(maxDescent, span + before + bottom);
                    }
                    // Bottom alignment: maxTop holds the tallest extent above the bottom line,
                    // maxBottom the deepest part below it.
                    float dh = before + after;
                    float uh = bottom - after;

                    if(uh > maxBottom){
                        maxBottom = uh;
                    }
                    if(span + dh > maxTop){
                        maxTop = span + dh;
                    }
                    int jcc = line.getCombineInfo().count;
                    if(jcc > 0){
                        jccLevels = jcc > 1 ? 1 : 0;
                        jccHeight = Math.max(span / 3.6F, jccHeight);
                    }
                    line = (CellRef) line.getNextSibling();
                    if (firstLine) {
                        firstLine = false;
                    }
                }

                this.ascent = maxTop;
                totalHeight = maxBottom + maxTop;
                for (CellRef child = (CellRef) getFirstChild(); child != null; child = (CellRef) child.getNextSibling()) {
                    if (jccLevels > 0) {
                        // Text bottoms line up. Example: maxTop 14, text height 10, shift 1 gives
                        // Y 3.
                        child.setY(jccHeight + totalHeight - maxBottom - child.getTextHeight(model) - child.getBaselineShift());
                    } else {
                        child.setY(totalHeight - maxBottom - child.getTextHeight(model) - child.getBaselineShift());
                    }
                    clipped = clipped || child.getY() < 0;
                }
                // Adjust the position of segment.
                if (vparent != null) {
                    float after = vparent.getBaselineShift();
                    float up = vparent.getMargin(true);
                    float down = vparent.getMargin(false);

                    if (after > 0) {
                        up += after;
                    } else if (after < 0) {
                        down -= after;
                    }
                    // Bottoms are made equal first, then the taller top decides which box moves.
                    if(down > maxBottom){
                        setSpan(down - maxBottom);
                    } else if(down < maxBottom){
                        vparent.setSpan(maxBottom - down);
                    }

                    float ys = vparent.getHeight() + up;
                    if (ys > maxTop) {
                        setY(getY() + ys - maxTop);
                        setX(ys - maxTop);
                    } else if (ys < maxTop) {
                        ys = maxTop;
                    }

                    ys = ys - vparent.getHeight() - after;
                    if (jccLevels > 0) {
                        ys += jccHeight;
                    }

                    vparent.setY(vparent.getY() + ys);
                    vparent.setX(ys);
                }
                break;
            }
            default:
                break;
        }

        // With no measurable child, maxDescent falls back to markSpan, or stays 0 if there is
        // none.
        if(maxDescent == 0){
            maxDescent = markSpan;
        }
        // Runs after every fill style, including unknown ones.
        layoutSpacing(style, paraStyle, shapeStyle, vparent, maxDescent, totalHeight, jccHeight);
    }

    public void layoutBox(CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle,
                          AttrOps vparent, float aLineSpace, short aWriteMode,
                          boolean aContainsChangeText, DocumentModel model) {
        // Floating layout replaces all of the steps below.
        if (style.endOffset == 1 || style.endOffset == 2) {
            layoutFloating(style, model, paraStyle, shapeStyle, vparent, aLineSpace, aWriteMode, aContainsChangeText);
            return;
        }
        // The shape style is adjusted to the run at the end of the last child before breaks are
        // resolved with it.
        ShapeStyle style2 = adjustForLineBreak(shapeStyle, style, model);
        resolveBreaks(style, paraStyle, style2, vparent != null);
        // Write modes 0 and 1 take the box path; every other mode takes the line path.
        if (aWriteMode != 0 && aWriteMode != 1) {
            // Group-F documents without widow control use layoutLines instead of alignLines.
            if(EditorHelper.isGroupF(getHost().getDocType()) && !style.widowControl){
                layoutLines(style, paraStyle, style2, vparent, aWriteMode);
            }else {
                alignLines(style, paraStyle, style2, vparent, aWriteMode);
            }
            refreshHost();
            if (aContainsChangeText) {
                placeLeadingItem(style, paraStyle, style2, vparent, aLineSpace);
            } else {
                closing = true;
            }
        } else {
            layoutBoxLines(style, paraStyle, style2, vparent, aWriteMode);
            if (aContainsChangeText) {
                layoutBoxSpacing(style, paraStyle, style2, vparent, aLineSpace, aWriteMode);
            }
        }
        // Children are laid out last in both paths, after this node's own position is known.
        layoutChildren(style, style2, vparent);
    }

    public void layoutFloating(CharStyle style, DocumentModel model, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps frame,
            float aLineSpace, short aWriteMode, boolean aContainsChangeText) {
        ShapeStyle style2 = adjustForLineBreak(shapeStyle, style, model);
        // prepareLayout runs only for end offset 1 when neither hyphenation nor widow control is
        // set.
        if(style.endOffset == 1 && !style.hyphenate && !style.widowControl){
            prepareLayout(this, style, paraStyle, style2);
        }

        if (aWriteMode != 0 && aWriteMode != 1) {
            layoutByType(style, paraStyle, style2, model, frame, false);
            if (aContainsChangeText) {
                placeLeadingItem(style, paraStyle, style2, frame, aLineSpace);
            } else {
                closing = true;
            }
        } else {
            layoutAligned(style, paraStyle, style2, model, frame, true);
            if (aContainsChangeText) {
                layoutBoxSpacing(style, paraStyle, style2, frame, aLineSpace, aWriteMode);
            }
        }
        layoutChildren(style, style2, frame);

        LayoutHelper.markShapeType(this, style2.shapeType == 0);
    }

    private ShapeStyle adjustForLineBreak(ShapeStyle shapeStyle, CharStyle style, DocumentModel model) {
        // Only for end offset 1 with children, and only when the last child ends past this node's
        // base offset.
        if (style.endOffset == 1 && getFirstChild() != null) {
            CellRef tail = (CellRef) getLastChild();
            long pos = tail.getEndOffset(model);
            if (pos > baseOffset(model)) {
                // A tail ending in a form feed with font feature 4 reads its style at the tail's
                // first character instead. The exception is when the level is below 15 and a
                // MainFrame sibling comes before any sibling with feature 0.
                if(FontFeatureUtil.hasFeature(tail.getFontFlags(), (byte) 4) && model.charAt(pos - 1) == '\f'){
                    boolean paging = false;
                    boolean bk = true;
                    if(style.level < 15){
                        CellRef prev = (CellRef) tail.getPreviousSibling();
                        while (prev != null) {
                            if(prev instanceof MainFrame){
                                paging = true;
                            }else if (FontFeatureUtil.hasFeature(prev.getFontFlags(), (byte) 0)) {
                                bk = false;
                                break;
                            }
                            prev = (CellRef) prev.getPreviousSibling();
                        }
                    }
                    if(style.level >= 15 || !paging || !bk){
                        pos = tail.getStartOffset(model) + 1;
                    }
                }
                shapeStyle = stateAtOffset(pos, style, shapeStyle, model);
            }
        }
        return shapeStyle;
    }

    protected ShapeStyle stateAtOffset(long pos, CharStyle style, ShapeStyle shapeStyle, DocumentModel model) {
        // The style comes from the run just before pos. With no run, the given style is returned
        // as it came.
        TextRun run = model.getRun(pos - 1);
        if(run != null){
            ShapeStyle mid = new ShapeStyle();
            long code = TextEditUtil.getOffsetFlags(pos);
            // Two offset flag codes take the default shape style instead of the one for
            // styleIndex.
            if (code != 1152921504606846976L && code != 2305843009213693952L) {
                model.getStyles().fillShapeStyle(style.styleIndex, run, mid);
            } else {
                model.getStyles().fillDefaultShapeStyle(run, mid);
            }

            // The returned object comes from clone(), and only the three vertical fields are
            // overwritten on it.
            shapeStyle = (ShapeStyle) shapeStyle.clone();
            shapeStyle.vertAlign = mid.vertAlign;
            shapeStyle.vertOffset = mid.vertOffset;
            shapeStyle.vertFlags = mid.vertFlags;
        }
        return shapeStyle;
    }

    private void layoutByType(CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel model, AttrOps vparent, boolean aContainsChangeText){
        // Widow control or hyphenation outranks the end-offset-2 check.
        if(style.widowControl || style.hyphenate){
            layoutDirectional(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText);
        }else{
            if (style.endOffset == 2) {
                layoutHorizontalLines(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText);
            } else {
                layoutLine(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText);
            }
        }
    }

    private void layoutAligned(CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle, DocumentModel model, AttrOps vparent, boolean aContainsChangeText){
        // The fill style is normalized against the writing mode before any branch uses it.
        byte fillStyle = FontLayoutUtil.normalizeDirection(shapeStyle.fillStyle, paraStyle.writingMode);
        // Writing mode 5 wins over widow control, hyphenation and end offset 2.
        if(paraStyle.writingMode == 5){
            layoutElements(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText, fillStyle);
        }else if(style.widowControl || style.hyphenate){
            layoutDirectionalAligned(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText, fillStyle);
        }else{
            if (style.endOffset == 2) {
                layoutMarginLines(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText, fillStyle);
            } else if(paraStyle.writingMode == 2){
                layoutVertical(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText, fillStyle);
            }else{
                layoutHorizontal(style, paraStyle, shapeStyle, model, vparent, aContainsChangeText, fillStyle);
            }
        }
    }

    public void layoutSpaced(CharStyle style, ParaStyle paraStyle, ShapeStyle shapeStyle, AttrOps  vparent, float aLineSpace, float offset, byte aWriteMode, DocumentModel model) {
        // End offset 2, widow control or hyphenation adjust the existing spacing instead of
        // spacing the lines.
        if (style.endOffset == 2 || style.widowControl || style.hyphenate) {
            adjustSpacing(style, shapeStyle, vparent, offset, model);
        } else {
            layoutSpacedLines(style, paraStyle, shapeStyle, vparent, aLineSpace, offset, aWriteMode);
        }
        // Keeps the node from having zero spacing.
        if (getSpacingBefore((byte)1) == 0) {
            adjust += 1e-06F;
        }
    }
}
