package app.text.layout3;
import java.util.Vector;

import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.draw.pattern.PooledFrameBorder;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.preview.PreviewController;
import app.text.page.PageContext;
import app.style2.AttrStyleManager;
import game.commonkit.BitUtil;

/**
 * Lays out floating content one text run at a time. Each run becomes a group node from
 * DrawObjectFactory. Its children are nodes pulled in order from cursor2 and sized by
 * FlowPainter.layoutItem2, and the group's width is the sum of theirs. A stop leaves enough state
 * in the fields below for the next call to resume.
 */
public class LayoutBase implements LayoutDispatcher
{
    private PageContext context;
    protected AttrStyleManager context2;
    protected CharStyle context3;
    protected ParaStyle frame;
    protected ShapeStyle lineState;
    protected ParaStyle anchor;
    protected DocumentModel model;
    protected Vector floats;
    protected Vector deferredFloats;
    protected long limit;
    protected RevisionContainer cursor;
    LineQueue cursor2;
    private boolean dirty;
    /**
     * Runs still to be placed after fillLeftFloat or layoutFloatLine stopped; pendingIndex is the
     * run to resume at. Null and 0 mean nothing is pending. Both methods clear these on entry, so
     * the state lasts for one call only.
     */
    protected TextRun[] pendingItems;
    protected int pendingIndex;
    protected long lastEnd;
    protected int lineCount;
    /**
     * fillFloatsInRange walks model runs from currentIndex while it is below lineCount. The index
     * is kept between calls, so a later call resumes at the run where the last one stopped.
     */
    protected int currentIndex;
    /**
     * Set only by fillFloatsInRange, when it stops while the run at the cursor still begins before
     * limit. Cleared at the start of each call.
     */
    protected boolean overflowed;
    private boolean keepTogether;
    private boolean alignRight;
    private LayoutParams params;

    private float fillLeftFloat(LayoutBox box, float available, float height, boolean first)
    {
        // Take over the pending state and clear the fields at once. They are written again only
        // when the loop stops, so a full pass leaves nothing pending.
        TextRun[] runs = this.pendingItems;
        int startIndex = this.pendingIndex;
        this.pendingItems = null;
        this.pendingIndex = 0;
        // The first item on a line gives up one default font size of width.
        float remaining = available - (first ? LayoutUtils.defaultFontSizePx : 0.0F);
        int runCount = runs.length;
        float startPosition = 0.0F;
        boolean stopped = false;
        long offset = 0L;
        float total = 0.0F;
        boolean isFirst = first;
        // Layout flags handed on to FlowPainter.layoutItem2
        int flags = BitUtil.setIntBit(0, 4, isFirst);
        // Bit 4 follows the first-item state and is cleared after the first node. Bits 19 and 25
        // copy keepTogether and alignRight.
        if (this.keepTogether)
            flags = BitUtil.setIntBit(flags, 19, true);
        if (this.alignRight)
            flags = BitUtil.setIntBit(flags, 25, true);
        LayoutNode previousNode = null;
        PooledFrameBorder previousBorder = null;
        for (int index = startIndex; index < runCount; index++)
        {
            long runEnd = runs[index].getEndOffset(this.model);
            // Runs that end before the current offset were already placed and are skipped.
            if (offset <= runEnd)
            {
                long endLimit = runEnd;
                LayoutNode group = DrawObjectFactory
                        .createFromType(runs[index], (short) 9, null);
                group.setType((short) 1);
                box.addLeadingItem(group);
                offset = runs[index].getStartOffset(this.model);
                float groupWidth = 0.0F;
                float position = 0.0F;
                while (offset < runEnd)
                {
                    LayoutNode node = this.cursor2.nextNode();
                    TextRun range;
                    // Nodes whose anchor range can be advanced over are enabled and passed by. The
                    // run is finished if the queue runs dry, or if the next node starts at or past
                    // the run end; such a node is taken out of the queue.
                    for (range = node.getAnchorInfo(); LayoutUtils
                            .canAdvanceOverRange(this.model, this.context2,
                                    this.context3, this.frame, range); range = node
                            .getAnchorInfo())
                    {
                        node.setEnabled(true);
                        node = this.cursor2.nextNode();
                        if (node == null)
                            break;
                        ((LayoutElement) node).setChildCount(0);
                        if (endLimit <= node.getStartOffset(this.model))
                        {
                            this.cursor2.removeNode(node);
                            node = null;
                            break;
                        }
                    }
                    if (node == null)
                        break;
                    node.setEnabled(false);
                    group.appendChild(node);
                    this.layoutCell((FtRangeAttr) range, this.lineState);
                    PreviewController.setPreviewTarget(
                            (LayoutElement) node, this.model);
                    PreviewController.applyArrowhead(
                            ((LayoutElement) node).drawContext,
                            this.context3, this.lineState);
                    this.lineState.rounded = false;
                    PooledFrameBorder border = FlowPainter
                            .createElement(previousNode, (LayoutElement) node,
                                    this.frame, this.lineState, (short) 1);
                    float restoredTop;
                    boolean restoreBorder;
                    // When both this node and the previous one carry a border and the previous
                    // border is ready, the previous border's fixedTop plus its left size is handed
                    // back to the width. Example: fixedTop 2 and left size 3 return 5. If the new
                    // border has alignment 3 and fixedBottom 4, that 4 is taken again, for a net
                    // gain of 1.
                    if ((previousBorder != null) && (border != null)
                            && (previousBorder.readyFlag))
                    {
                        float shift = previousBorder.fixedTop
                                + previousBorder.getLeftSize();
                        position -= shift;
                        remaining += shift;
                        groupWidth -= shift;
                        restoredTop = 0.0F;
                        if (border.alignment == 3)
                        {
                            position += border.fixedBottom;
                            remaining -= border.fixedBottom;
                            groupWidth += border.fixedBottom;
                            restoredTop = border.fixedBottom;
                        }
                        restoreBorder = true;
                    } else
                    {
                        restoredTop = 0.0F;
                        restoreBorder = false;
                    }
                    LayoutNode overflow = FlowPainter.layoutItem2(this.model,
                            this.context3, this.frame, this.lineState,
                            (LayoutElement) node, this.floats,
                            this.deferredFloats, position, startPosition,
                            remaining, height, endLimit, true, flags);
                    float size = node.sizeAlong((byte) 0);
                    remaining -= size;
                    groupWidth += size;
                    // Position moves leftward here because the children run from the right edge.
                    // Their final left edges are set once the run is done.
                    position -= size;
                    // The pass ends on a node with no size, on width used up to zero or below, or
                    // on an overflow node.
                    if (size <= 0.0F || remaining <= 0.0F || overflow != null)
                    {
                        stopped = true;
                        if (overflow != null)
                        {
                            // Detach whatever did not fit so the chain keeps only placed nodes:
                            // the node itself from its predecessor, and the whole group if its
                            // first node overflowed.
                            if (overflow == node)
                            {
                                if (node.getPrevious() != null)
                                    node.getPrevious().setNext(null);
                                node.setPrevious(null);
                            } else if (restoreBorder)
                            {
                                previousBorder.setLeftEmpty(true);
                                previousBorder.fixedTop = restoredTop;
                            }
                            if (overflow == group.getFirst()
                                    && group.getPrevious() != null)
                            {
                                group.getPrevious().setNext(null);
                                group.setPrevious(null);
                            }
                            this.cursor2.removeNode(overflow);
                        } else if (node.getEndOffset(this.model) >= runEnd)
                            index++;
                    }
                    if (isFirst)
                    {
                        isFirst = false;
                        flags = BitUtil.setIntBit(flags, 4, isFirst);
                    }
                    if (restoreBorder)
                    {
                        previousBorder.setLeftEmpty(true);
                        previousBorder.fixedTop = restoredTop;
                    }
                    previousBorder = border;
                    previousNode = node;
                    offset = node.getEndOffset(this.model);
                    // A node that ends past its line offset was cut mid-line. The cursor moves to
                    // that end, and the next node is given that start offset and put in state 3,
                    // so the rest is laid out from there.
                    if (offset > node.getLineOffset(this.model))
                    {
                        long cursorOffset = offset;
                        this.cursor2.seekTo(cursorOffset);
                        LayoutNode next = this.cursor2.peekNode();
                        if (next != null)
                        {
                            ((LayoutElement) next).setCursorOffset(cursorOffset,
                                    this.model);
                            ((LayoutElement) next).setState(3);
                        }
                    } else if (overflow == null)
                    {
                        // Otherwise the next node starts over with no children.
                        LayoutNode next = this.cursor2.peekNode();
                        if (next != null)
                            ((LayoutElement) next).setChildCount(0);
                    }
                    if (stopped)
                        break;
                }
                if (groupWidth > 0.0F)
                {
                    group.setSize(groupWidth, height);
                    total += groupWidth;
                    // Place the children from right to left inside the group
                    for (LayoutNode child = group.getFirst(); child != null; child = child
                            .getNext())
                    {
                        // Example: a group of width 30 holding children of width 10 and then 20,
                        // with no indent or border, gives left edges of 20 and 0.
                        groupWidth -= child.sizeAlong((byte) 0);
                        PooledFrameBorder childBorder = (PooledFrameBorder) child
                                .getColorModel();
                        child.setLeft(groupWidth + child.getIndent()
                                + (childBorder != null ? childBorder.getLeftSize()
                                        + childBorder.fixedTop : 0.0F));
                    }
                } else
                {
                    // A group with no width is unlinked from the box.
                    if (group.getPrevious() != null)
                        group.getPrevious().setNext(null);
                    group.setPrevious(null);
                }
                if (stopped)
                {
                    // Save the runs and the run index for the next call to continue from.
                    this.pendingItems = runs;
                    this.pendingIndex = index;
                    return total;
                }
            }
        }
        return total;
    }

    private float layoutFloatLine(LayoutBox box, LayoutNode line, float available,
            float height, boolean first, boolean groupPairs, long start, boolean firstLine)
    {
        // Lines with index 4 and 66 go to their own routines; every other line is filled here.
        if (line.getIndex() == 4)
            return this.layoutSegment(box, (LayoutElement) line, available, height,
                    first);
        if (line.getIndex() == 66)
            return (this.fitGroupRuns(box, line, available, height, first, groupPairs,
                    start, firstLine));
        this.pendingItems = null;
        this.pendingIndex = 0;
        float lineWidth = available - (first ? LayoutUtils.defaultFontSizePx : 0.0F);
        // The line indent is taken off before any child group is counted.
        float remaining = lineWidth - line.getIndent();
        LayoutNode current = line.getFirst();
        if (current == null)
            return 0.0F;
        float groupSize = current.sizeAlong((byte) 0);
        long rangeStart = start;
        float startPosition = 0.0F;
        boolean stopped = false;
        long offset = 0L;
        float total = 0.0F;
        float consumed = 0.0F;
        LayoutNode groupStart = current;
        LayoutNode previousNode = null;
        PooledFrameBorder previousBorder = null;
        boolean lastRunDone = false;
        // Layout flags handed on to FlowPainter.layoutItem2
        int flags = BitUtil.setIntBit(0, 4, firstLine);
        if (this.keepTogether)
            flags = BitUtil.setIntBit(flags, 19, true);
        if (this.alignRight)
            flags = BitUtil.setIntBit(flags, 25, true);
        // Only lines with index 3 may pair children. For other lines, children that end before
        // start are skipped, but their widths still count towards the first group. If no child
        // reaches start, nothing is placed.
        if (line.getIndex() != 3)
        {
            groupPairs = false;
            for (long end = current.getEndOffset(this.model); rangeStart > end; end = current
                    .getEndOffset(this.model))
            {
                current = current.getNext();
                if (current == null)
                    return 0.0F;
                groupSize += current.sizeAlong((byte) 0);
            }
        }
        long rangeEnd;
        // Children are taken two at a time. When exactly three remain, all three form one group so
        // that none is left alone. Example: A, B, C gives one group of width A+B+C; A, B gives
        // A+B; a lone A forms its own group.
        if (groupPairs && !firstLine)
        {
            current = current.getNext();
            if (current == null)
            {
                current = groupStart;
                rangeEnd = current.getEndOffset(this.model);
            } else
            {
                LayoutNode after = current.getNext();
                if (after != null && after.getNext() == null)
                {
                    groupSize += current.sizeAlong((byte) 0);
                    current = after;
                }
                groupSize += current.sizeAlong((byte) 0);
                rangeEnd = current.getEndOffset(this.model);
            }
        } else
            rangeEnd = current.getEndOffset(this.model);
        // The loop repeats only through the continue at its end, once per further child group that
        // fits.
        while (true)
        {
            consumed += groupSize;
            remaining -= groupSize;
            TextRun[] runs = FlowPainter.getRunsInRange(this.model, rangeStart,
                    rangeEnd);
            int runCount = runs.length;
            boolean splitBefore = false;
            for (int index = 0; index < runCount; index++)
            {
                long runEnd = runs[index].getEndOffset(this.model);
                if (offset > runEnd)
                    continue;
                long endLimit = runEnd;
                LayoutNode group = DrawObjectFactory
                        .createFromType(runs[index], (short) 9, null);
                group.setType((short) 0);
                box.addLeadingItem(group);
                offset = runs[index].getStartOffset(this.model);
                float groupWidth = 0.0F;
                float position = 0.0F;
                this.cursor2.markOffset(offset);
                // startTime carries over from an earlier run only while a group of skipped ranges
                // is still open.
                if (!this.lineState.groupOpen)
                    this.lineState.startTime = -1L;
                while (offset < runEnd)
                {
                    LayoutNode node = this.cursor2.nextNode();
                    TextRun range = node.getAnchorInfo();
                    while (LayoutUtils.canAdvanceOverRange(this.model,
                            this.context2, this.context3, this.frame, range))
                    {
                        // While ranges are skipped they form one open group: startTime is the
                        // start of the first skipped range and endTime the end of the latest.
                        // Running out of nodes or passing the run end closes the group and sets
                        // both times back to -1.
                        this.lineState.groupOpen = true;
                        if (this.lineState.startTime == -1L)
                            this.lineState.startTime = (range
                                    .getStartOffset(this.model));
                        this.lineState.endTime = (range
                                .getEndOffset(this.model));
                        node.setEnabled(true);
                        node = this.cursor2.nextNode();
                        if (node == null)
                        {
                            this.lineState.groupOpen = false;
                            this.lineState.startTime = -1L;
                            this.lineState.endTime = -1L;
                            break;
                        }
                        ((LayoutElement) node).setChildCount(0);
                        if (endLimit > node.getStartOffset(this.model))
                        {
                            range = node.getAnchorInfo();
                            continue;
                        }
                        node = null;
                        this.lineState.groupOpen = false;
                        this.lineState.startTime = -1L;
                        this.lineState.endTime = -1L;
                        break;
                    }
                    if (node == null)
                        break;
                    node.setEnabled(false);
                    group.appendChild(node);
                    this.context2.readCellStyle(this.context3.effects,
                            range, this.lineState);
                    this.lineState.rounded = false;
                    PooledFrameBorder border = FlowPainter
                            .createElement(previousNode, (LayoutElement) node,
                                    this.frame, this.lineState, (short) 0);
                    float restoredBottom;
                    boolean restoreBorder;
                    // A border with alignment 2 and no earlier border gets one created on the
                    // previous node, and its fixedTop is reserved from the width.
                    if (previousBorder == null && border != null
                            && border.alignment == 2)
                    {
                        previousBorder = ((LayoutElement) previousNode).initBorderDecor();
                        position += border.fixedTop;
                        remaining -= border.fixedTop;
                        groupWidth += border.fixedTop;
                        restoredBottom = border.fixedTop;
                        restoreBorder = true;
                    } else if (previousBorder != null && border != null
                            && previousBorder.activeFlag)
                    {
                        float shift = (previousBorder.fixedBottom + previousBorder
                                .getRightSize());
                        position -= shift;
                        remaining += shift;
                        groupWidth -= shift;
                        restoredBottom = 0.0F;
                        if (border.alignment == 2)
                        {
                            position += border.fixedTop;
                            remaining -= border.fixedTop;
                            groupWidth += border.fixedTop;
                            restoredBottom = border.fixedTop;
                        }
                        restoreBorder = true;
                    } else
                    {
                        restoredBottom = 0.0F;
                        restoreBorder = false;
                    }
                    LayoutNode overflow = FlowPainter.layoutItem2(this.model,
                            this.context3, this.frame, this.lineState,
                            (LayoutElement) node, this.floats,
                            this.deferredFloats, position, startPosition,
                            remaining, height, endLimit, true, flags);
                    float size = node.sizeAlong((byte) 0);
                    remaining -= size;
                    groupWidth += size;
                    position += size;
                    // Unlike fillLeftFloat, width used up to exactly zero does not stop here; only
                    // a negative remainder does.
                    if (size <= 0.0F || remaining < 0.0F || overflow != null)
                    {
                        stopped = true;
                        if (overflow != null)
                        {
                            if (overflow == node)
                            {
                                if (node.getPrevious() != null)
                                    node.getPrevious().setNext(null);
                                node.setPrevious(null);
                            } else if (restoreBorder)
                            {
                                previousBorder.setRightEmpty(true);
                                previousBorder.fixedBottom = restoredBottom;
                            }
                            if (overflow == group.getFirst())
                            {
                                // When the first node of the first run overflows, none of this
                                // group fits, so the line is split before the group instead of
                                // after it.
                                splitBefore = index == 0;
                                if (group.getPrevious() != null)
                                {
                                    group.getPrevious().setNext(null);
                                    group.setPrevious(null);
                                }
                                // If the dropped group headed the box's leading items, that list
                                // is emptied.
                                if (group == box.getLeadingItems())
                                    box.setLeadingItems(null);
                            }
                            this.cursor2.removeNode(overflow);
                        } else if (node.getEndOffset(this.model) >= runEnd
                                && ++index >= runCount)
                            lastRunDone = true;
                    }
                    if (restoreBorder)
                    {
                        previousBorder.setRightEmpty(true);
                        previousBorder.fixedBottom = restoredBottom;
                    }
                    previousBorder = border;
                    previousNode = node;
                    offset = node.getEndOffset(this.model);
                    if (offset > node.getLineOffset(this.model))
                    {
                        long cursorOffset = offset;
                        this.cursor2.seekTo(cursorOffset);
                        LayoutNode next = this.cursor2.peekNode();
                        if (next != null)
                        {
                            ((LayoutElement) next).setCursorOffset(
                                    cursorOffset, this.model);
                            ((LayoutElement) next).setState(3);
                        }
                    } else if (overflow == null)
                    {
                        LayoutNode next = this.cursor2.peekNode();
                        if (next != null)
                            ((LayoutElement) next).setChildCount(0);
                    }
                    if (stopped)
                        break;
                    if (firstLine)
                    {
                        firstLine = false;
                        flags = BitUtil.setIntBit(flags, 4, false);
                    }
                }
                if (groupWidth > 0.0F)
                {
                    group.setSize(groupWidth, height);
                    total += groupWidth;
                } else
                {
                    if (group.getPrevious() != null)
                        group.getPrevious().setNext(null);
                    group.setPrevious(null);
                }
                if (stopped)
                {
                    // A finished last run leaves nothing pending. Otherwise the runs and run index
                    // are saved for the next call.
                    if (!lastRunDone)
                    {
                        this.pendingItems = runs;
                        this.pendingIndex = index;
                    }
                    break;
                }
            }
            // Under a parent with index 66, a stop does not split this line. The method moves on
            // to the next child group as if this group had fit.
            if (stopped
                    && line.getParent() != null
                    && line.getParent().getIndex() == 66)
                stopped = false;
            if (stopped)
            {
                // Nothing was placed and no earlier group was consumed, so the line collapses to
                // zero size and ends at its own start.
                if (total == 0.0F && consumed - groupSize == 0.0F)
                {
                    this.lastEnd = line.getStartOffset(this.model);
                    line.setSize(0.0F, 0.0F);
                    line.setWidth(0.0F);
                }
                // Split the line before the group that did not fit
                if (splitBefore)
                {
                    // The split point is the end of the child before groupStart, passing the width
                    // consumed before this group and lineWidth minus total as what is left.
                    float before = consumed - groupSize;
                    this.lastEnd = groupStart.getStartOffset(this.model);
                    this.pendingItems = null;
                    this.pendingIndex = 0;
                    this.splitNode(this.model, line, groupStart.getPrevious(),
                            this.lastEnd, lineWidth - total, before, 0);
                    line.setVisibleFlag(false);
                } else if (current.getNext() != null)
                {
                    // If children follow the last group taken, the line is split right after that
                    // group. A stop on the last group splits nothing.
                    this.lastEnd = current.getEndOffset(this.model);
                    this.splitNode(this.model, line, current, this.lastEnd,
                            lineWidth - total, consumed, 0);
                    line.setVisibleFlag(false);
                }
            } else
            {
                // No stop: move to the next child group, built the same way as the first.
                current = current.getNext();
                groupStart = current;
                if (current != null)
                {
                    rangeStart = current.getStartOffset(this.model);
                    groupSize = current.sizeAlong((byte) 0);
                    if (groupPairs)
                    {
                        current = current.getNext();
                        if (current == null)
                        {
                            current = groupStart;
                            rangeEnd = current.getEndOffset(this.model);
                        } else
                        {
                            LayoutNode after = current.getNext();
                            if (after != null && after.getNext() == null)
                            {
                                groupSize += current.sizeAlong((byte) 0);
                                current = after;
                            }
                            groupSize += current.sizeAlong((byte) 0);
                            rangeEnd = current.getEndOffset(this.model);
                        }
                    } else
                        rangeEnd = current.getEndOffset(this.model);
                    // A next group wider than what remains starts a new line. One that fits is
                    // laid out by going round the loop again.
                    if (remaining - groupSize < 0.0F)
                    {
                        this.lastEnd = groupStart.getStartOffset(this.model);
                        this.splitNode(this.model, line, groupStart.getPrevious(),
                                this.lastEnd, lineWidth - total, consumed, 0);
                        line.setVisibleFlag(false);
                    } else if (remaining - groupSize > 0.0F)
                        continue;
                }
            }
            return total;
        }
    }

    private float fillFloatsInRange(LayoutBox box, float x, float y,
            float available, float height)
    {
        // Nothing is left once every run up to lineCount has been placed.
        if (this.currentIndex >= this.lineCount)
            return 0.0F;
        this.overflowed = false;
        boolean stopped = false;
        long offset = 0L;
        float total = 0.0F;
        // Block limits apply only in layout mode 0. Nothing is placed when the frame is
        // right-aligned and limit lies before the last offset, or when the current run's block
        // lies beyond limit.
        boolean checkBlocks = this.context3.layoutMode == 0;
        if (checkBlocks)
        {
            if (this.frame.alignRight && this.limit < this.model
                    .getLastOffset(this.limit))
                return 0.0F;
            if (((RowSpanElement) this.model.getRunAt(this.currentIndex))
                    .getBlockOffset(this.model) > this.limit)
                return 0.0F;
        }
        LayoutNode previousNode = null;
        PooledFrameBorder previousBorder = null;
        // The first-item bit holds only while the box has no items at all. Bit 3 is always set by
        // this method; the other two fillers never set it.
        boolean isFirst = box.getFirstItem() == null && box.getLeadingItems() == null;
        // Layout flags handed on to FlowPainter.layoutItem2
        int flags = BitUtil.setIntBit(BitUtil.setIntBit(0, 4, isFirst), 3, true);
        if (this.keepTogether)
            flags = BitUtil.setIntBit(flags, 19, true);
        if (this.alignRight)
            flags = BitUtil.setIntBit(flags, 25, true);
        while (this.currentIndex < this.lineCount)
        {
            TextRun run = this.model.getRunAt(this.currentIndex);
            long runEnd = run.getEndOffset(this.model);
            if (offset <= runEnd)
            {
                long endLimit = runEnd;
                // A run whose block lies beyond limit ends the fill. currentIndex stays on that
                // run, so the next call starts there.
                if (checkBlocks && ((RowSpanElement) run).getBlockOffset(this.model) > this.limit)
                    return total;
                LayoutNode group = DrawObjectFactory
                        .createFromType(run, (short) 9, null);
                group.setType((short) 0);
                group.setPosition(x, y);
                box.addTrailingItem(group);
                offset = run.getStartOffset(this.model);
                float groupWidth = 0.0F;
                float position = 0.0F;
                if (!this.lineState.groupOpen)
                    this.lineState.startTime = -1L;
                while (offset < runEnd)
                {
                    LayoutNode node = this.cursor2.nextNodeFast();
                    // A node with index 4 at the head is passed over once.
                    if (node.getIndex() == 4)
                        node = this.cursor2.nextNodeFast();
                    TextRun range = node.getAnchorInfo();
                    while (LayoutUtils.canAdvanceOverRange(this.model,
                            this.context2, this.context3, this.frame, range))
                    {
                        this.lineState.groupOpen = true;
                        if (this.lineState.startTime == -1L)
                            this.lineState.startTime = (range
                                    .getStartOffset(this.model));
                        this.lineState.endTime = (range
                                .getEndOffset(this.model));
                        node.setEnabled(true);
                        node = this.cursor2.nextNodeFast();
                        if (node == null)
                        {
                            this.lineState.groupOpen = false;
                            this.lineState.startTime = -1L;
                            this.lineState.endTime = -1L;
                            break;
                        }
                        ((LayoutElement) node).setChildCount(0);
                        if (endLimit > node.getStartOffset(this.model))
                        {
                            range = node.getAnchorInfo();
                            continue;
                        }
                        this.cursor2.removeNodeFast(node);
                        node = null;
                        this.lineState.groupOpen = false;
                        this.lineState.startTime = -1L;
                        this.lineState.endTime = -1L;
                        break;
                    }
                    if (node == null)
                        break;
                    node.setEnabled(false);
                    group.appendChild(node);
                    this.layoutCell((FtRangeAttr) range, this.lineState);
                    PreviewController.setPreviewTarget(
                            (LayoutElement) node, this.model);
                    PreviewController.applyArrowhead(
                            ((LayoutElement) node).drawContext,
                            this.context3, this.lineState);
                    this.lineState.rounded = false;
                    PooledFrameBorder border = FlowPainter
                            .createElement(previousNode, (LayoutElement) node,
                                    this.frame, this.lineState, (short) 0);
                    float restoredBottom;
                    boolean restoreBorder;
                    if (previousBorder == null && border != null
                            && border.alignment == 2)
                    {
                        previousBorder = ((LayoutElement) previousNode).initBorderDecor();
                        position += border.fixedTop;
                        // The available parameter itself serves as the remaining width here.
                        available -= border.fixedTop;
                        groupWidth += border.fixedTop;
                        restoredBottom = border.fixedTop;
                        restoreBorder = true;
                    } else if (previousBorder != null && border != null
                            && previousBorder.activeFlag)
                    {
                        float shift = (previousBorder.fixedBottom + previousBorder
                                .getRightSize());
                        position -= shift;
                        available += shift;
                        groupWidth -= shift;
                        restoredBottom = 0.0F;
                        if (border.alignment == 2)
                        {
                            position += border.fixedTop;
                            available -= border.fixedTop;
                            groupWidth += border.fixedTop;
                            restoredBottom = border.fixedTop;
                        }
                        restoreBorder = true;
                    } else
                    {
                        restoredBottom = 0.0F;
                        restoreBorder = false;
                    }
                    LayoutNode overflow = FlowPainter.layoutItem2(this.model,
                            this.context3, this.frame, this.lineState,
                            (LayoutElement) node, this.floats,
                            this.deferredFloats, position, y, available, height,
                            endLimit, true, flags);
                    float size = node.sizeAlong((byte) 0);
                    available -= size;
                    groupWidth += size;
                    position += size;
                    if (size <= 0.0F || available <= 0.0F || overflow != null)
                    {
                        stopped = true;
                        if (overflow != null)
                        {
                            if (overflow == node)
                            {
                                if (node.getPrevious() != null)
                                    node.getPrevious().setNext(null);
                                node.setPrevious(null);
                            } else if (restoreBorder)
                            {
                                previousBorder.setRightEmpty(true);
                                previousBorder.fixedBottom = restoredBottom;
                            }
                            if (overflow == group.getFirst())
                            {
                                if (group.getPrevious() != null)
                                {
                                    group.getPrevious().setNext(null);
                                    group.setPrevious(null);
                                }
                                if (group == box.getTrailingItems())
                                    box.setTrailingItems(null);
                            }
                            this.cursor2.removeNodeFast(overflow);
                        } else if (node.getEndOffset(this.model) >= endLimit)
                            this.currentIndex++;
                    }
                    if (isFirst)
                    {
                        isFirst = false;
                        flags = BitUtil.setIntBit(flags, 4, isFirst);
                    }
                    if (restoreBorder)
                    {
                        previousBorder.setRightEmpty(true);
                        previousBorder.fixedBottom = restoredBottom;
                    }
                    previousBorder = border;
                    previousNode = node;
                    offset = node.getEndOffset(this.model);
                    if (offset > node.getLineOffset(this.model))
                    {
                        long cursorOffset = offset;
                        this.cursor2.seekToFast(cursorOffset);
                        LayoutNode next = this.cursor2.peekNodeFast();
                        if (next != null)
                        {
                            ((LayoutElement) next).setCursorOffset(cursorOffset,
                                    this.model);
                            ((LayoutElement) next).setState(3);
                        }
                    } else if (overflow == null)
                    {
                        LayoutNode next = this.cursor2.peekNodeFast();
                        if (next != null)
                            ((LayoutElement) next).setChildCount(0);
                    }
                    if (stopped)
                        break;
                }
                // Each group with width is placed at x, and x then moves on by that width, so
                // groups sit side by side.
                if (groupWidth > 0.0F)
                {
                    group.setPosition(x, y);
                    group.setSize(groupWidth, height);
                    x += groupWidth;
                    total += groupWidth;
                } else
                {
                    if (group.getPrevious() != null)
                        group.getPrevious().setNext(null);
                    group.setPrevious(null);
                }
                if (stopped)
                {
                    // After a stop, overflowed tells the caller that content before limit remains:
                    // the cursor is not at the last offset and the run there starts before limit.
                    // Either way the width placed so far is returned.
                    long cursorOffset = this.cursor2.currentOffset();
                    if (cursorOffset < this.model.getLastOffset(cursorOffset))
                    {
                        TextRun nextRun = this.model.getRunAtOffset(cursorOffset);
                        if (nextRun != null
                                && ((RowSpanElement) nextRun).getBlockOffset(this.model) < this.limit)
                        {
                            this.overflowed = true;
                            return total;
                        }
                    }
                    return total;
                }
            }
            // A run that ended without a stop is finished; move to the next one.
            this.currentIndex++;
        }
        return total;
    }

    public boolean getKerning()
    {
        // This is the keepTogether flag, the same one that sets bit 19 in the layout flags.
        return this.keepTogether;
    }

    public LineQueue getNodeIterator()
    {
        // The fill methods advance this queue as they lay out.
        return this.cursor2;
    }

    public void setNodeIterator(LineQueue queue)
    {
        // The fill methods read cursor2 without a null check, so a queue must be set before any
        // layout.
        this.cursor2 = queue;
    }

    public void setContext(PageContext context)
    {
        this.context = context;
    }
}
