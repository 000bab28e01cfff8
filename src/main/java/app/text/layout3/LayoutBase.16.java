package app.text.layout3;

import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.draw.pattern.PooledFrameBorder;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.preview.PreviewController;
import app.style2.AttrStyleManager;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import game.commonkit.BitUtil;
import java.util.Vector;

/**
 * Layout state carries over between calls in fields: currentIndex, pendingItems with pendingIndex,
 * lastEnd and overflowed.
 */
public class LayoutBase implements LayoutDispatcher {
    protected DocumentModel model;
    protected CharStyle context3;
    protected AttrStyleManager context2;
    protected ShapeStyle lineState;
    protected ParaStyle anchor;
    protected ParaStyle frame;
    protected Vector floats;
    protected Vector deferredFloats;
    protected TextRun[] pendingItems;
    protected int pendingIndex;
    LineQueue cursor2;
    protected RevisionContainer cursor;
    protected long lastEnd;
    protected long limit;
    protected int lineCount;
    protected int currentIndex;
    protected boolean overflowed;
    private boolean keepTogether;
    private boolean alignRight;
    private LayoutParams layoutParams;
    private boolean dirty;

    // Lays out run groups from the anchor position towards the start, returning the width used.
    private float layoutLine(LayoutBox box, float anchorPosition, float startY, float flowEndPos, float borderMaxLeft) {
        if (this.currentIndex >= this.lineCount) {
            return 0.0f;
        }
        // Reset on every call, so a stale overflow from an earlier line never survives.
        this.overflowed = false;
        boolean complete = false;
        long currentOffset = 0;
        long tail = 0;
        float totalWidth = 0.0f;
        // On the first line, any run whose block offset lies beyond limit ends the layout.
        boolean isFirst = this.context3.lineCount == 0;
        if (isFirst) {
            // A right-to-left frame with limit below the model's limit offset lays nothing out on
            // the first line.
            if (this.frame.rtl && this.limit < this.model.getLimitOffset(this.limit)) {
                return 0.0f;
            }
            RowSpanElement currentRun = (RowSpanElement) this.model.getRunAt(this.currentIndex);
            if (currentRun.getBlockOffset(this.model) > this.limit) {
                return 0.0f;
            }
        }
        LayoutNode previousCell = null;
        PooledFrameBorder borderBottom = null;
        boolean isFirstItem = box.getFirstChild() == null && box.getLeadingItems() == null;
        int flags = 0;
        // Bit 4 tracks isFirstItem and is cleared after the first laid-out cell (line 188). Bit 3
        // is set only on this path.
        int flags2 = BitUtil.setIntBit(flags, 4, isFirstItem);
        flags2 = BitUtil.setIntBit(flags2, 3, true);
        if (this.keepTogether) {
            flags2 = BitUtil.setIntBit(flags2, 19, true);
        }
        if (this.alignRight) {
            flags2 = BitUtil.setIntBit(flags2, 25, true);
        }
        while (this.currentIndex < this.lineCount) {
            TextRun record = this.model.getRunAt(this.currentIndex);
            long position = record.getEndPosition(this.model);
            if (currentOffset <= position) {
                if (isFirst && ((RowSpanElement) record).getBlockOffset(this.model) > this.limit) {
                    return totalWidth;
                }
                LayoutNode cellItem = DrawObjectFactory.createFromType(record, (short) 9, null);
                cellItem.setType((short) 1);
                cellItem.setPosition(anchorPosition, startY);
                box.addTrailingItem(cellItem);
                currentOffset = record.getStartPosition(this.model);
                float groupWidth = 0.0f;
                float xCursor = 0.0f;
                // startTime is cleared only outside a skipped span, so a span carried over from
                // the previous run keeps its start.
                if (!this.lineState.inRun) {
                    this.lineState.startTime = -1L;
                }
                while (currentOffset < position) {
                    LayoutNode cell = this.cursor2.takeNext();
                    if (cell.getIndex() == 4) {
                        cell = this.cursor2.takeNext();
                    }
                    TextRun nextItem = cell.getAnchorInfo();
                    // Skip over cells whose ranges are not laid out here, remembering the skipped span.
                    while (LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, nextItem)) {
                        this.lineState.inRun = true;
                        if (this.lineState.startTime == -1L) {
                            this.lineState.startTime = nextItem.getStartPosition(this.model);
                        }
                        this.lineState.endTime = nextItem.getEndPosition(this.model);
                        cell.setEnabled(true);
                        cell = this.cursor2.takeNext();
                        // An exhausted queue ends the span and clears both times.
                        if (cell == null) {
                            this.lineState.inRun = false;
                            this.lineState.startTime = -1L;
                            this.lineState.endTime = -1L;
                            break;
                        }
                        ((LayoutElement) cell).setChildCount(0);
                        if (position > cell.getStartOffset(this.model)) {
                            nextItem = cell.getAnchorInfo();
                            continue;
                        }
                        // A cell starting at or after the run end belongs to the next run, so it
                        // is returned to the queue.
                        this.cursor2.putBack(cell);
                        cell = null;
                        this.lineState.inRun = false;
                        this.lineState.startTime = -1L;
                        this.lineState.endTime = -1L;
                        break;
                    }
                    if (cell == null) break;
                    cell.setEnabled(false);
                    cellItem.appendChild(cell);
                    this.layoutCell((FtRangeAttr) nextItem, this.lineState);
                    PreviewController.setPreviewTarget((LayoutElement) cell, this.model);
                    PreviewController.applyArrowhead(((LayoutElement) cell).drawContext, this.context3, this.lineState);
                    this.lineState.rounded = false;
                    PooledFrameBorder borderLeft = FlowPainter.createElement(previousCell, (LayoutElement) cell, this.frame, this.lineState, (short) 1);
                    float leftSize = 0.0f;
                    boolean hasBorder = false;
                    // The first border with alignment 3 opens a decoration on the previous cell
                    // and reserves fixedBottom. With fixedBottom 2, xCursor gains 2, flowEndPos
                    // drops from 100 to 98 and groupWidth gains 2.
                    if (borderBottom == null && borderLeft != null && borderLeft.alignment == 3) {
                        borderBottom = ((LayoutElement) previousCell).initBorderDecor();
                        xCursor += borderLeft.fixedBottom;
                        flowEndPos -= borderLeft.fixedBottom;
                        groupWidth += borderLeft.fixedBottom;
                        leftSize = borderLeft.fixedBottom;
                        hasBorder = true;
                    } else if (borderBottom != null && borderLeft != null && borderBottom.readyFlag) {
                        float corner = borderBottom.fixedTop + borderBottom.getLeftSize();
                        xCursor -= corner;
                        flowEndPos += corner;
                        groupWidth -= corner;
                        if (borderLeft.alignment == 3) {
                            xCursor += borderLeft.fixedBottom;
                            flowEndPos -= borderLeft.fixedBottom;
                            groupWidth += borderLeft.fixedBottom;
                            leftSize = borderLeft.fixedBottom;
                        }
                        hasBorder = true;
                    }
                    LayoutNode newConnect = FlowPainter.layoutTrailingElement(this.model, this.context3, this.frame, this.lineState, (LayoutElement) cell, this.floats, this.deferredFloats, xCursor, startY, flowEndPos, borderMaxLeft, position, true, flags2);
                    // Layout here runs toward the start, so xCursor decreases while the width
                    // grows.
                    float itemSize = cell.getSpacingBefore((byte) 0);
                    flowEndPos -= itemSize;
                    groupWidth += itemSize;
                    xCursor -= itemSize;
                    // The line stops when the cell takes no width, the space is used up, or layout
                    // hands back a node to continue from.
                    if (itemSize <= 0.0f || flowEndPos <= 0.0f || newConnect != null) {
                        complete = true;
                        if (newConnect != null) {
                            // When the returned node is the cell itself, the cell is unlinked from
                            // its successor and queued again whole. Otherwise an open border is
                            // closed at leftSize.
                            if (newConnect == cell) {
                                if (cell.getNext() != null) {
                                    cell.getNext().setPrevious(null);
                                }
                                cell.setNext(null);
                            } else if (hasBorder) {
                                borderBottom.setLeftEmpty(true);
                                borderBottom.fixedTop = leftSize;
                            }
                            // If the split falls on the container's first child, the container is
                            // detached and, when it heads the box's trailing items, removed from
                            // there.
                            if (newConnect == cellItem.getFirst()) {
                                if (cellItem.getNext() != null) {
                                    cellItem.getNext().setPrevious(null);
                                    cellItem.setNext(null);
                                }
                                if (cellItem == box.getTrailingItems()) {
                                    box.setTrailingItems(null);
                                }
                            }
                            this.cursor2.putBack(newConnect);
                        } else if (cell.getEndOffset(this.model) >= position) {
                            this.currentIndex++;
                        }
                    }
                    if (isFirstItem) {
                        isFirstItem = false;
                        flags2 = BitUtil.setIntBit(flags2, 4, isFirstItem);
                    }
                    if (hasBorder) {
                        borderBottom.setLeftEmpty(true);
                        borderBottom.fixedTop = leftSize;
                    }
                    borderBottom = borderLeft;
                    previousCell = cell;
                    currentOffset = cell.getEndOffset(this.model);
                    // When the cell ended past its line offset, the queue is moved to that end and
                    // the next cell is marked to resume from it. Otherwise, with no split, the
                    // next cell's children are reset.
                    if (currentOffset > cell.getLineOffset(this.model)) {
                        long nextOffset = currentOffset;
                        this.cursor2.seek(nextOffset);
                        LayoutNode next = this.cursor2.current();
                        if (next != null) {
                            ((LayoutElement) next).setCursorOffset(nextOffset, this.model);
                            ((LayoutElement) next).setState(3);
                        }
                    } else if (newConnect == null) {
                        LayoutNode next = this.cursor2.current();
                        if (next != null) {
                            ((LayoutElement) next).setChildCount(0);
                        }
                    }
                    if (complete) {
                        break;
                    }
                }
                // The group is laid out toward the start, so the container moves left by its
                // width. Children are then placed from getFirst() backwards. For example, with
                // groupWidth 30 and spacings of 10 then 20, the first child's left is 20 and the
                // next child's left is 0, each plus its height6 and border size.
                if (groupWidth > 0.0f) {
                    anchorPosition -= groupWidth;
                    cellItem.setPosition(anchorPosition, startY);
                    cellItem.setSize(groupWidth, borderMaxLeft);
                    totalWidth += groupWidth;
                    for (LayoutNode element = cellItem.getFirst(); element != null; element = element.getPrevious()) {
                        groupWidth -= element.getSpacingBefore((byte) 0);
                        PooledFrameBorder border = (PooledFrameBorder) element.getColorModel();
                        element.setLeft(groupWidth + element.getHeight6() + (border != null ? border.getLeftSize() + border.fixedTop : 0.0f));
                    }
                } else {
                    if (cellItem.getNext() != null) {
                        cellItem.getNext().setPrevious(null);
                    }
                    cellItem.setNext(null);
                }
                // After a stop, overflowed is raised only if the queue's current offset is still
                // below the model's limit offset and the run found there begins before limit. Both
                // paths return the same width.
                if (complete) {
                    long nextLimit = this.cursor2.currentOffset();
                    if (nextLimit < this.model.getLimitOffset(nextLimit)) {
                        TextRun nextRun = this.model.getRunAtOffset(nextLimit);
                        if (nextRun != null && ((RowSpanElement) nextRun).getBlockOffset(this.model) < this.limit) {
                            this.overflowed = true;
                            return totalWidth;
                        }
                    }
                    return totalWidth;
                }
            }
            this.currentIndex++;
        }
        return totalWidth;
    }

    // Resumes laying out the runs left over from an earlier pass.
    private float layoutPending(LayoutBox box, float anchorPosition, float startY, boolean indentFirst) {
        // pendingItems must be set on entry. It is cleared at once and refilled only when this
        // pass stops before the end.
        TextRun[] items = this.pendingItems;
        int i = this.pendingIndex;
        this.pendingItems = null;
        this.pendingIndex = 0;
        // An indent reserves defaultFontSizePx. For example, anchorPosition 200 with a size of 16
        // leaves 184.
        float flowEndPos = anchorPosition - (indentFirst ? LayoutUtils.defaultFontSizePx : 0.0f);
        int itemsCount = items.length;
        float endPosition = 0.0f;
        float leftProgress = 0.0f;
        boolean fillLine = false;
        long currentOffset = 0;
        long tail = 0;
        float totalWidth = 0.0f;
        boolean isFirstItem = indentFirst;
        int flags = 0;
        // Unlike layoutLine, bit 3 is not set here; bit 4 follows isFirstItem and is cleared after
        // the first cell.
        int flags2 = BitUtil.setIntBit(flags, 4, isFirstItem);
        if (this.keepTogether) {
            flags2 = BitUtil.setIntBit(flags2, 19, true);
        }
        if (this.alignRight) {
            flags2 = BitUtil.setIntBit(flags2, 25, true);
        }
        LayoutNode previousCell = null;
        PooledFrameBorder borderBottom = null;
        for (int index = i; index < itemsCount; ++index) {
            long position = items[index].getEndPosition(this.model);
            if (currentOffset > position) continue;
            LayoutNode cellItem = DrawObjectFactory.createFromType(items[index], (short) 9, null);
            cellItem.setType((short) 0);
            box.addLeadingItem(cellItem);
            currentOffset = items[index].getStartPosition(this.model);
            float groupWidth = 0.0f;
            float xCursor = 0.0f;
            while (currentOffset < position) {
                LayoutNode cell = this.cursor2.takeNextBack();
                TextRun nextItem = cell.getAnchorInfo();
                // Skipping here leaves lineState's span fields untouched, unlike the other two
                // paths.
                while (LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, nextItem)) {
                    cell.setEnabled(true);
                    cell = this.cursor2.takeNextBack();
                    if (cell == null) {
                        break;
                    }
                    ((LayoutElement) cell).setChildCount(0);
                    if (position <= cell.getStartOffset(this.model)) {
                        this.cursor2.putBackBack(cell);
                        cell = null;
                        break;
                    }
                    nextItem = cell.getAnchorInfo();
                }
                if (cell == null) break;
                cell.setEnabled(false);
                cellItem.appendChild(cell);
                this.layoutCell((FtRangeAttr) nextItem, this.lineState);
                PreviewController.setPreviewTarget((LayoutElement) cell, this.model);
                PreviewController.applyArrowhead(((LayoutElement) cell).drawContext, this.context3, this.lineState);
                this.lineState.rounded = false;
                PooledFrameBorder borderRight = FlowPainter.createElement(previousCell, (LayoutElement) cell, this.frame, this.lineState, (short) 0);
                float rightSize = 0.0f;
                boolean hasBorder = false;
                // Only an active border is continued here; no new decoration is opened on this
                // path. Its corner is returned and an alignment 2 border reserves fixedTop.
                if (borderBottom != null && borderRight != null && borderBottom.activeFlag) {
                    float corner = borderBottom.fixedBottom + borderBottom.getRightSize();
                    xCursor -= corner;
                    flowEndPos += corner;
                    groupWidth -= corner;
                    if (borderRight.alignment == 2) {
                        rightSize = borderRight.fixedTop;
                        xCursor += rightSize;
                        flowEndPos -= rightSize;
                        groupWidth += rightSize;
                    }
                    hasBorder = true;
                }
                LayoutNode newConnect = FlowPainter.layoutElement(this.model, this.context3, this.frame, this.lineState, (LayoutElement) cell, this.floats, this.deferredFloats, xCursor, leftProgress, flowEndPos, startY, position, true, flags2);
                float itemSize = cell.getSpacingBefore((byte) 0);
                flowEndPos -= itemSize;
                groupWidth += itemSize;
                // This path lays out forward, so xCursor grows.
                xCursor += itemSize;
                if (itemSize <= 0.0f || flowEndPos <= 0.0f || newConnect != null) {
                    fillLine = true;
                    if (newConnect != null) {
                        if (newConnect == cell) {
                            if (cell.getNext() != null) {
                                cell.getNext().setPrevious(null);
                            }
                            cell.setNext(null);
                        } else if (hasBorder) {
                            borderBottom.setRightEmpty(true);
                            borderBottom.fixedBottom = rightSize;
                        }
                        if (newConnect == cellItem.getFirst() && cellItem.getNext() != null) {
                            cellItem.getNext().setPrevious(null);
                            cellItem.setNext(null);
                        }
                        this.cursor2.putBackBack(newConnect);
                    } else if (cell.getEndOffset(this.model) >= position) {
                        // Incrementing here, just before the loop breaks and returns, makes the
                        // saved pendingIndex point past the run that ended exactly at its
                        // boundary, so the next call resumes with the following run. If that was
                        // the last run, the next call's loop does not run and it returns 0.
                        ++index;
                    }
                }
                if (isFirstItem) {
                    isFirstItem = false;
                    flags2 = BitUtil.setIntBit(flags2, 4, isFirstItem);
                }
                if (hasBorder) {
                    borderBottom.setRightEmpty(true);
                    borderBottom.fixedBottom = rightSize;
                }
                borderBottom = borderRight;
                previousCell = cell;
                currentOffset = cell.getEndOffset(this.model);
                if (currentOffset > cell.getLineOffset(this.model)) {
                    long nextOffset = currentOffset;
                    this.cursor2.seekBack(nextOffset);
                    LayoutNode next = this.cursor2.currentBack();
                    if (next != null) {
                        ((LayoutElement) next).setCursorOffset(nextOffset, this.model);
                        ((LayoutElement) next).setState(3);
                    }
                } else if (newConnect == null) {
                    LayoutNode next = this.cursor2.currentBack();
                    if (next != null) {
                        ((LayoutElement) next).setChildCount(0);
                    }
                }
                if (fillLine) break;
            }
            if (groupWidth > 0.0f) {
                cellItem.setSize(groupWidth, startY);
                totalWidth += groupWidth;
            } else {
                // An empty group is dropped from the head of the box's leading items and unlinked.
                if (box.getLeadingItems() == cellItem) {
                    box.setLeadingItems(null);
                }
                if (cellItem.getNext() != null) {
                    cellItem.getNext().setPrevious(null);
                }
                cellItem.setNext(null);
            }
            if (!fillLine) continue;
            // The same array is stored back so the next call resumes at index.
            this.pendingItems = items;
            this.pendingIndex = index;
            return totalWidth;
        }
        return totalWidth;
    }

    // Segments and groups are handed off; other nodes have the runs under their children laid out, splitting the node when it does not fit.
    private float layoutChain(LayoutBox box, LayoutNode chainNode, float anchorPosition, float startY, boolean indentFirst, boolean isBackmoving, long consumedEnd, boolean originalIndentState) {
        if (chainNode.getIndex() == 4) {
            return this.layoutSegment(box, (LayoutElement) chainNode, anchorPosition, startY, indentFirst);
        }
        if (chainNode.getIndex() == 66) {
            return this.fitGroupRuns(box, chainNode, anchorPosition, startY, indentFirst, isBackmoving, consumedEnd, originalIndentState);
        }
        // Pending runs from an earlier pass are discarded; they are refilled at line 606 only when
        // a stop leaves runs undone.
        this.pendingItems = null;
        this.pendingIndex = 0;
        float flowEndPos = anchorPosition - (indentFirst ? LayoutUtils.defaultFontSizePx : 0.0f);
        float outerStart = flowEndPos;
        // The node's own height6 and any indent are excluded from the width. For example, 184 - 10
        // leaves 174.
        float availableWidth = flowEndPos - chainNode.getHeight6();
        LayoutNode scan = chainNode.getFirst();
        if (scan == null) {
            return 0.0f;
        }
        float gapSize = scan.getSpacingBefore((byte) 0);
        long offset = consumedEnd;
        long segEnd = 0;
        float xCursor = 0.0f;
        float baseY = 0.0f;
        boolean stopLayout = false;
        long tail = 0;
        long segStart = 0;
        float totalWidth = 0.0f;
        float consumedGap = 0.0f;
        LayoutNode simpleIterator = scan;
        LayoutNode previousCell = null;
        PooledFrameBorder borderBottom = null;
        boolean isLast = false;
        int flags = 0;
        flags = BitUtil.setIntBit(flags, 4, originalIndentState);
        if (this.keepTogether) {
            flags = BitUtil.setIntBit(flags, 19, true);
        }
        if (this.alignRight) {
            flags = BitUtil.setIntBit(flags, 25, true);
        }
        // For any index other than 3, the walk goes back from the first child until it finds the
        // child whose end offset reaches consumedEnd, adding each child's spacing to gapSize. If
        // no child reaches it, nothing is laid out and 0 is returned.
        boolean usesChainWalker = chainNode.getIndex() != 3;
        if (usesChainWalker) {
            isBackmoving = false;
            segEnd = scan.getEndOffset(this.model);
            while (offset > segEnd) {
                if ((scan = scan.getPrevious()) == null) {
                    return 0.0f;
                }
                gapSize += scan.getSpacingBefore((byte) 0);
                segEnd = scan.getEndOffset(this.model);
            }
        }
        // Backward start, used only when usesChainWalker is false and the node is not in its
        // original indent state. It steps one child back. If that child is the only one left
        // before the end, it takes two steps so the walk cannot stop one short, and it adds both
        // spacings to gapSize. With no previous child it stays on the first one.
        if (isBackmoving && !originalIndentState) {
            if ((scan = scan.getPrevious()) == null) {
                scan = simpleIterator;
                segEnd = scan.getEndOffset(this.model);
            } else {
                LayoutNode iter = scan.getPrevious();
                if (iter != null && iter.getPrevious() == null) {
                    gapSize += scan.getSpacingBefore((byte) 0);
                    scan = iter;
                }
                gapSize += scan.getSpacingBefore((byte) 0);
                segEnd = scan.getEndOffset(this.model);
            }
        } else {
            segEnd = scan.getEndOffset(this.model);
        }
        while (true) {
            // Each child's gap is charged before its runs are laid out.
            consumedGap += gapSize;
            availableWidth -= gapSize;
            TextRun[] runs = FlowPainter.getRunsInRange(this.model, offset, segEnd);
            int count = runs.length;
            boolean deferred = false;
            for (int index = 0; index < count; ++index) {
                long runEnd = runs[index].getEndPosition(this.model);
                if (tail > runEnd) continue;
                LayoutNode first = DrawObjectFactory.createFromType(runs[index], (short) 9, null);
                first.setType((short) 0);
                box.addLeadingItem(first);
                tail = runs[index].getStartPosition(this.model);
                float groupWidth = 0.0f;
                float capturedStart = 0.0f;
                this.cursor2.seekFrom(tail);
                if (!this.lineState.inRun) {
                    this.lineState.startTime = -1L;
                }
                while (tail < runEnd) {
                    LayoutNode chainItem = this.cursor2.takeNextBack();
                    TextRun cellRun = chainItem.getAnchorInfo();
                    while (LayoutUtils.canAdvanceOverRange(this.model, this.context2, this.context3, this.frame, cellRun)) {
                        this.lineState.inRun = true;
                        if (this.lineState.startTime == -1L) {
                            this.lineState.startTime = cellRun.getStartPosition(this.model);
                        }
                        this.lineState.endTime = cellRun.getEndPosition(this.model);
                        chainItem.setEnabled(true);
                        chainItem = this.cursor2.takeNextBack();
                        if (chainItem == null) {
                            this.lineState.inRun = false;
                            this.lineState.startTime = -1L;
                            this.lineState.endTime = -1L;
                            break;
                        }
                        ((LayoutElement) chainItem).setChildCount(0);
                        if (runEnd > chainItem.getStartOffset(this.model)) {
                            cellRun = chainItem.getAnchorInfo();
                            continue;
                        }
                        chainItem = null;
                        this.lineState.inRun = false;
                        this.lineState.startTime = -1L;
                        this.lineState.endTime = -1L;
                        break;
                    }
                    if (chainItem == null) break;
                    chainItem.setEnabled(false);
                    first.appendChild(chainItem);
                    this.context2.readCellStyle(this.context3.effects, cellRun, this.lineState);
                    this.lineState.rounded = false;
                    PooledFrameBorder localBorderBottom = FlowPainter.createElement(previousCell, (LayoutElement) chainItem, this.frame, this.lineState, (short) 0);
                    float leftSize = 0.0f;
                    boolean hasBorder = false;
                    if (borderBottom == null && localBorderBottom != null && localBorderBottom.alignment == 2) {
                        borderBottom = ((LayoutElement) previousCell).initBorderDecor();
                        capturedStart += localBorderBottom.fixedTop;
                        availableWidth -= localBorderBottom.fixedTop;
                        groupWidth += localBorderBottom.fixedTop;
                        leftSize = localBorderBottom.fixedTop;
                        hasBorder = true;
                    } else if (borderBottom != null && localBorderBottom != null && borderBottom.activeFlag) {
                        float corner = borderBottom.fixedBottom + borderBottom.getRightSize();
                        capturedStart -= corner;
                        availableWidth += corner;
                        groupWidth -= corner;
                        if (localBorderBottom.alignment == 2) {
                            capturedStart += localBorderBottom.fixedTop;
                            availableWidth -= localBorderBottom.fixedTop;
                            groupWidth += localBorderBottom.fixedTop;
                            leftSize = localBorderBottom.fixedTop;
                        }
                        hasBorder = true;
                    }
                    LayoutNode newConnect = FlowPainter.layoutElement(this.model, this.context3, this.frame, this.lineState, (LayoutElement) chainItem, this.floats, this.deferredFloats, capturedStart, baseY, availableWidth, startY, runEnd, true, flags);
                    float itemSize = chainItem.getSpacingBefore((byte) 0);
                    availableWidth -= itemSize;
                    groupWidth += itemSize;
                    capturedStart += itemSize;
                    // Unlike the other paths, the stop test is strictly negative, so exactly zero
                    // width left still continues.
                    if (itemSize <= 0.0f || availableWidth < 0.0f || newConnect != null) {
                        stopLayout = true;
                        if (newConnect != null) {
                            if (newConnect == chainItem) {
                                if (chainItem.getNext() != null) {
                                    chainItem.getNext().setPrevious(null);
                                }
                                chainItem.setNext(null);
                            } else if (hasBorder) {
                                borderBottom.setRightEmpty(true);
                                borderBottom.fixedBottom = leftSize;
                            }
                            if (newConnect == first.getFirst()) {
                                // deferred is set only when the split lands on the first cell of
                                // the first run in this segment, meaning nothing of the segment
                                // fitted. The split then happens after simpleIterator rather than
                                // at scan.
                                deferred = index == 0;
                                if (first.getNext() != null) {
                                    first.getNext().setPrevious(null);
                                    first.setNext(null);
                                }
                                if (first == box.getLeadingItems()) {
                                    box.setLeadingItems(null);
                                }
                            }
                            this.cursor2.putBackBack(newConnect);
                        } else if (chainItem.getEndOffset(this.model) >= runEnd && ++index >= count) {
                            isLast = true;
                        }
                    }
                    if (hasBorder) {
                        borderBottom.setRightEmpty(true);
                        borderBottom.fixedBottom = leftSize;
                    }
                    borderBottom = localBorderBottom;
                    previousCell = chainItem;
                    tail = chainItem.getEndOffset(this.model);
                    if (tail > chainItem.getLineOffset(this.model)) {
                        long nextOffset = tail;
                        this.cursor2.seekBack(nextOffset);
                        LayoutNode next = this.cursor2.currentBack();
                        if (next != null) {
                            ((LayoutElement) next).setCursorOffset(nextOffset, this.model);
                            ((LayoutElement) next).setState(3);
                        }
                    } else if (newConnect == null) {
                        LayoutNode next = this.cursor2.currentBack();
                        if (next != null) {
                            ((LayoutElement) next).setChildCount(0);
                        }
                    }
                    if (stopLayout) break;
                    // Only the first cell carries the original indent state; the flag and bit 4
                    // are cleared after it.
                    if (!originalIndentState) continue;
                    originalIndentState = false;
                    flags = BitUtil.setIntBit(flags, 4, false);
                }
                if (groupWidth > 0.0f) {
                    first.setSize(groupWidth, startY);
                    totalWidth += groupWidth;
                } else {
                    if (first.getNext() != null) {
                        first.getNext().setPrevious(null);
                    }
                    first.setNext(null);
                }
                if (!stopLayout) continue;
                if (!isLast) {
                    this.pendingItems = runs;
                    this.pendingIndex = index;
                }
                break;
            }
            // Under a parent with index 66, a stop neither splits nor collapses this node; the
            // walk moves on to the next child.
            if (stopLayout && chainNode.getParent() != null && chainNode.getParent().getIndex() == 66) {
                stopLayout = false;
            }
            if (stopLayout) {
                // Nothing placed and no gap consumed before this segment: the node is collapsed to
                // zero size and lastEnd is set to its start offset.
                if (totalWidth == 0.0f && consumedGap - gapSize == 0.0f) {
                    this.lastEnd = chainNode.getStartOffset(this.model);
                    chainNode.setSize(0.0f, 0.0f);
                    chainNode.setWidth(0.0f);
                }
                // The split width is what is left of the outer space. For example, outerStart 184
                // and totalWidth 50 pass 134. The gap passed excludes this segment's own gap.
                if (deferred) {
                    float gapBefore = consumedGap - gapSize;
                    this.lastEnd = simpleIterator.getStartOffset(this.model);
                    this.pendingItems = null;
                    this.pendingIndex = 0;
                    this.splitNode(this.model, chainNode, simpleIterator.getNext(), this.lastEnd, outerStart - totalWidth, gapBefore, 0);
                    chainNode.setVisibleFlag(false);
                } else if (scan.getPrevious() != null) {
                    this.lastEnd = scan.getEndOffset(this.model);
                    this.splitNode(this.model, chainNode, scan, this.lastEnd, outerStart - totalWidth, consumedGap, 0);
                    chainNode.setVisibleFlag(false);
                }
                return totalWidth;
            }
            scan = scan.getPrevious();
            simpleIterator = scan;
            if (scan == null) return totalWidth;
            offset = scan.getStartOffset(this.model);
            gapSize = scan.getSpacingBefore((byte) 0);
            if (isBackmoving) {
                scan = scan.getPrevious();
                if (scan == null) {
                    scan = simpleIterator;
                    segEnd = scan.getEndOffset(this.model);
                } else {
                    LayoutNode iter = scan.getPrevious();
                    if (iter != null && iter.getPrevious() == null) {
                        gapSize += scan.getSpacingBefore((byte) 0);
                        scan = iter;
                    }
                    gapSize += scan.getSpacingBefore((byte) 0);
                    segEnd = scan.getEndOffset(this.model);
                }
            } else {
                segEnd = scan.getEndOffset(this.model);
            }
            // If the next child's gap no longer fits, the node is split before that child, with
            // the whole consumed gap. A remainder of exactly zero returns without a split.
            if (availableWidth - gapSize < 0.0f) {
                this.lastEnd = simpleIterator.getStartOffset(this.model);
                this.splitNode(this.model, chainNode, simpleIterator.getNext(), this.lastEnd, outerStart - totalWidth, consumedGap, 0);
                chainNode.setVisibleFlag(false);
                return totalWidth;
            }
            if (availableWidth - gapSize > 0.0f) continue;
            return totalWidth;
        }
    }
}
