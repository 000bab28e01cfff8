package app.text.layout3;

import app.text.run.ParaStyle;
import app.doc.para.StyleContext;
import app.doc.util.TextEditor;
import app.draw.pattern.Border;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.ItemNode;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.view.render.RenderCursor;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import game.commonkit.BitUtil;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Lays out the contents of a cell as one or more columns and can merge several runs into the same
 * cell. The fields hold the shared cursor, float and pending-item state, which each relayout
 * rewinds to a snapshot.
 */
public class LayoutBase implements LayoutDispatcher {
    protected long anchorOffset;
    protected WpDocument context2;
    protected StyleContext context3;
    protected ParaStyle frame;
    protected ParaStyle altFrame;
    protected DocumentModel model;
    protected TextRun baseRun;
    /**
     * Floats placed so far; a relayout removes the ones it discards, and forward merging shifts
     * the ones anchored in moved children.
     */
    protected Vector floats;
    /**
     * Any entry here makes the column loops return at once, partway through a cell.
     */
    protected Vector deferredFloats;
    /**
     * No further run is merged into a cell while the cursor offset is still below this value.
     */
    protected long limit;
    protected LayoutPage page;
    protected RenderCursor altCursor;
    LayoutCursor cursor2;
    protected boolean stopped;
    /**
     * While this is non-null, no further run is merged into the current cell.
     */
    protected TextRun[] pendingItems;
    protected int pendingIndex;
    protected long altOffset;
    protected int altIndex;
    protected int currentIndex;
    protected boolean allowSplit;
    protected boolean overflowed;

    /**
     * Forward layout. Finished content is moved to the far end of the cell, and the free width
     * stays at cell.left for the next merged run.
     */
    private void layoutForward(CellBorder cell, int flags) {
        placeItem(cell, (short) 1);
        LayoutBox box = (LayoutBox) cell.getFirstChild();
        // A cell with no children gets a new type-6 box built from the current run. An existing
        // first box is reused and refreshed, so nodes from an earlier layout are recycled and any
        // extras are trimmed at the end.
        if (box == null) {
            box = (LayoutBox) DrawObjectFactory.createFromType(this.baseRun, (short) 6, null);
            box.setParent(cell);
            cell.setFirstChild(box);
        } else {
            box.setAttributes(this.baseRun);
        }
        float left = cell.left;
        float spacing = cell.spacingLeft;
        float availWidth = frame.firstIndent - cell.left - cell.leftGap;
        float availHeight = frame.hangIndent - cell.spacingLeft - cell.bottomEdge;
        float lineWidth = availWidth;
        TextRun startRun = this.baseRun;
        int repeat = 1;
        int adjusted = 0;
        boolean firstLine = true;
        int mergeCount = 0;
        float startInset = 0.0F;
        float endInset = 0.0F;
        long savedOffset = 0L;
        int savedIndex = 0;
        LayoutNode savedNode = null;
        int savedColumn = 0;
        LayoutNode savedSecondary = null;
        int savedCurrentIndex = 0;
        boolean savedOverflowed = false;
        int savedPendingIndex = 0;
        TextRun[] savedPendingItems = null;
        LayoutNode savedTailNode = null;
        int savedTailIndex = 0;
        boolean savedAllowSplit = false;
        int retryCount = 0;
        while (repeat != 0) {
            // The cell's own spacing is used as the inset only until a run has been merged. Later
            // runs use the frame insets set at the bottom of the loop.
            if (mergeCount == 0) {
                startInset = cell.spacingLeft;
                endInset = cell.bottomEdge;
            }
            float pos = startInset;
            repeat = 0;
            LayoutBox firstBox = null;
            int pass = 1;
            layout: {
                if (frame.layoutMode > 1) {
                    // Bit 16 of flags is set on the first attempt at a line and cleared on every
                    // relayout of it.
                    flags = BitUtil.setIntBit(flags, 16, adjusted == 0);
                    byte tabAlign = frame.tabAlign;
                    firstBox = box;
                    // The snapshot is taken only on the unadjusted pass, so every retry rewinds to
                    // the state before the first attempt, not to an intermediate one.
                    if (adjusted == 0) {
                        // snapshot the cursor state so the line can be laid out again
                        savedOffset = cursor2.getOffset();
                        savedIndex = cursor2.getIndex();
                        savedNode = cursor2.getNode();
                        savedColumn = 0;
                        savedSecondary = null;
                        if (altCursor != null) {
                            savedColumn = cursor2.getColumn();
                            savedSecondary = cursor2.getSecondaryNode();
                        }
                        savedCurrentIndex = currentIndex;
                        savedOverflowed = overflowed;
                        savedPendingIndex = pendingIndex;
                        savedPendingItems = pendingItems;
                        savedTailNode = cursor2.getTailNode();
                        savedTailIndex = cursor2.getTailIndex();
                        savedAllowSplit = allowSplit;
                    }
                    if (tabAlign == 0) {
                        float before = startInset;
                        // The first column always gets flag -1. Later columns get 0 under widow
                        // control, otherwise -1.
                        int columnFlag = frame.widowControl ? 0 : -1;
                        int col = 0;
                        int last;
                        while (true) {
                            if (col >= frame.layoutMode) {
                                break layout;
                            }
                            float tabPos = frame.tabPositions[col];
                            // The final column always uses the full availWidth and endInset as its
                            // trailing gap. Inner columns use the possibly adjusted lineWidth and
                            // half of tabWidths[col].
                            last = col + 1 == frame.layoutMode ? 1 : 0;
                            float gap = last != 0 ? endInset : frame.tabWidths[col];
                            if (last != 0) {
                                fillLine(left, pos, availWidth, tabPos, box, before, gap, (byte) columnFlag,
                                        firstLine || adjusted != 0, flags, left + availWidth);
                                box.setLeft(left);
                            } else {
                                // Half of the inter-column gap trails this column and the other
                                // half leads the next one: with tabWidths[col] = 12, each side
                                // gets 6.
                                fillLine(left, pos, lineWidth, tabPos, box, before, gap / 2.0F,
                                        col == 0 ? (byte) -1 : (byte) columnFlag, firstLine || adjusted != 0,
                                        flags, left + availWidth);
                                box.setLeft(left);
                            }
                            FlowPainter.positionChildren(box, frame.indentCount);
                            // A deferred float aborts the whole cell at once and leaves the boxes
                            // and saved state as they are.
                            if (deferredFloats.size() > 0) {
                                return;
                            }
                            if (stopped) {
                                break layout;
                            }
                            // The loop stops when layout moved on to another run, the cursor is
                            // full, or the last column is done. Stopping early leads into the
                            // width check below.
                            if (startRun != this.baseRun || cursor2.isFull() || last != 0) {
                                break;
                            }
                            before = gap / 2.0F;
                            // A new box is taken only when the current one received content; an
                            // empty box is reused for the next column.
                            if (box.hasExtent()) {
                                box = obtainNextNode(cell, box, this.baseRun);
                                firstLine = false;
                            }
                            // The next column starts past this column's extent plus the full gap:
                            // pos 10, tabPos 100 and gap 12 give 122.
                            pos += gap + tabPos;
                            col++;
                        }
                        if (retryCount == 1 && last != 0
                                || adjusted == 0 && this.baseRun != startRun && !cursor2.isFull()
                                        && canMergeRun(frame, this.baseRun, firstBox, box, cell)) {
                            float newWidth;
                            // There are at most two relayouts per line. The first needs
                            // allowsBreak and uses computeColumnExtent. The second fires only when
                            // the adjusted pass reached the last column, and uses measureLineEnd.
                            // After that, retryCount is 2 and adjusted is 1, so neither condition
                            // can hold again until a merge resets both.
                            if (++retryCount == 1) {
                                if (!allowsBreak(firstBox, box)) {
                                    break layout;
                                }
                                newWidth = computeColumnExtent(cell, firstBox, box, col, true, lineWidth,
                                        frame.tabPositions, frame.tabWidths);
                            } else {
                                newWidth = measureLineEnd(firstBox, box, true, lineWidth, frame.tabPositions);
                            }
                            // Only a change in the whole-number part of the width triggers a
                            // relayout, so 120.3 against 120.8 keeps the current result.
                            if ((int) newWidth != (int) lineWidth) {
                                // restore the snapshot and lay the line out again with the new width
                                adjusted = 1;
                                repeat = 1;
                                lineWidth = newWidth;
                                this.baseRun = startRun;
                                // Tab list coordinates are reset only when anchorOffset is not
                                // positive.
                                if (adjusted != 0 && anchorOffset <= 0L && frame.tabList != null) {
                                    FlowUtil.resetCoordinates(frame.tabList);
                                }
                                // Floats placed by the discarded attempt are dropped. The range
                                // starts no earlier than anchorOffset and ends at the current
                                // cursor offset, so it must be read before the cursor is rewound.
                                if (floats.size() > 0) {
                                    FlowUtil.removeInRange(model, Math.max(savedOffset, anchorOffset),
                                            cursor2.getOffset(), floats);
                                }
                                cursor2.setIndex(savedIndex);
                                cursor2.setNode(savedNode);
                                if (altCursor != null) {
                                    cursor2.setColumn(savedColumn);
                                    cursor2.setSecondaryNode(savedSecondary);
                                }
                                currentIndex = savedCurrentIndex;
                                overflowed = savedOverflowed;
                                pendingItems = savedPendingItems;
                                pendingIndex = savedPendingIndex;
                                allowSplit = savedAllowSplit;
                                cursor2.setTailIndex(savedTailIndex);
                                cursor2.setTailNode(savedTailNode);
                                box = firstBox;
                                // firstLine is restored only while nothing has been merged into
                                // the cell. Relayouts still pass true, through adjusted.
                                if (mergeCount == 0) {
                                    firstLine = true;
                                }
                            }
                        }
                    } else {
                        // Reverse order: columns are placed from the far edge back, starting at
                        // hangIndent - endInset. Under widow control, later columns get flag 2.
                        int columnFlag = frame.widowControl ? 2 : -1;
                        float remaining = frame.hangIndent - endInset;
                        float trailing = cell.bottomEdge;
                        int col = 0;
                        while (col < frame.layoutMode) {
                            float tabPos = frame.tabPositions[col];
                            // Each column ends where the previous one began. With hangIndent 500,
                            // endInset 20 and tabPos 100, colStart is 380; with gap 12, the next
                            // column of extent 100 starts at 268.
                            float colStart = remaining - tabPos;
                            int last = col + 1 == frame.layoutMode ? 1 : 0;
                            // In reverse order, the last column's gap is startInset, the edge it
                            // moves towards.
                            float gap = last != 0 ? startInset : frame.tabWidths[col];
                            if (last != 0) {
                                fillLine(left, colStart, availWidth, tabPos, box, gap, trailing, (byte) columnFlag,
                                        firstLine || adjusted != 0, flags, left + availWidth);
                                box.setLeft(left);
                            } else {
                                fillLine(left, colStart, lineWidth, tabPos, box, gap / 2.0F, trailing,
                                        col == 0 ? (byte) -1 : (byte) columnFlag, firstLine || adjusted != 0,
                                        flags, left + availWidth);
                                box.setLeft(left);
                            }
                            FlowPainter.positionChildren(box, frame.indentCount);
                            if (stopped) {
                                break;
                            }
                            remaining = colStart - gap;
                            if (startRun == this.baseRun && !cursor2.isFull() && last == 0) {
                                trailing = gap / 2.0F;
                                if (box.hasExtent()) {
                                    box = obtainNextNode(cell, box, this.baseRun);
                                    firstLine = false;
                                }
                                col++;
                                continue;
                            }
                            if (retryCount == 1 && last != 0
                                    || adjusted == 0 && this.baseRun != startRun && !cursor2.isFull()
                                            && canMergeRun(frame, this.baseRun, firstBox, box, cell)) {
                                float newWidth;
                                if (++retryCount == 1) {
                                    if (!allowsBreak(firstBox, box)) {
                                        break;
                                    }
                                    newWidth = computeColumnExtent(cell, firstBox, box, col, true, lineWidth,
                                            frame.tabPositions, frame.tabWidths);
                                } else {
                                    newWidth = measureLineEnd(firstBox, box, true, lineWidth, frame.tabPositions);
                                }
                                if ((int) newWidth != (int) lineWidth) {
                                    adjusted = 1;
                                    repeat = 1;
                                    lineWidth = newWidth;
                                    this.baseRun = startRun;
                                    if (adjusted != 0 && anchorOffset <= 0L && frame.tabList != null) {
                                        FlowUtil.resetCoordinates(frame.tabList);
                                    }
                                    if (floats.size() > 0) {
                                        FlowUtil.removeInRange(model, Math.max(savedOffset, anchorOffset),
                                                cursor2.getOffset(), floats);
                                    }
                                    cursor2.setIndex(savedIndex);
                                    cursor2.setNode(savedNode);
                                    if (altCursor != null) {
                                        cursor2.setColumn(savedColumn);
                                        cursor2.setSecondaryNode(savedSecondary);
                                    }
                                    currentIndex = savedCurrentIndex;
                                    overflowed = savedOverflowed;
                                    pendingItems = savedPendingItems;
                                    pendingIndex = savedPendingIndex;
                                    allowSplit = savedAllowSplit;
                                    cursor2.setTailIndex(savedTailIndex);
                                    cursor2.setTailNode(savedTailNode);
                                    box = firstBox;
                                    if (mergeCount == 0) {
                                        firstLine = true;
                                    }
                                }
                            }
                            // Any column that does not continue ends this loop, whether or not a
                            // relayout was scheduled; the outer loop acts on repeat.
                            break;
                        }
                    }
                } else {
                    // A single-column layout takes its extent from tabPositions[0], unless
                    // layoutMode is exactly 1 and the model is column-locked or a text frame. In
                    // that case the model must be an AttrStyleManager, or the cast throws.
                    if (frame.tabPositions != null && frame.tabPositions.length != 0
                            && (frame.layoutMode != 1 || !((AttrStyleManager) model).isColumnLocked()
                                    && !((AttrStyleManager) model).isTextFrame())) {
                        availHeight = frame.tabPositions[0];
                    }
                    fillLine(left, pos, lineWidth, availHeight, box, startInset, endInset, (byte) -1, firstLine,
                            flags, left + lineWidth);
                    box.setLeft(left);
                    FlowPainter.positionChildren(box, frame.indentCount);
                    firstLine = false;
                }
            }
            // A scheduled relayout skips the merge step.
            if (repeat != 0) {
                continue;
            }
            // Another run is merged only when layout advanced to a new, mergeable run and nothing
            // is stopped, pending, overflowed or full, or short of limit. Otherwise the unused
            // tail is trimmed: an empty box is removed itself, or every node after a filled box is
            // removed. repeat is 0, so continue ends the loop.
            if (this.baseRun == startRun || stopped || pendingItems != null || overflowed || cursor2.isFull()
                    || limit > cursor2.getOffset() || !canMergeRun(frame, this.baseRun, firstBox, box, cell)) {
                if (!box.hasExtent()) {
                    cell.removeChild(box, true);
                    continue;
                }
                cell.removeChild(box.getNext(), true);
                continue;
            }
            mergeCount++;
            float total = box.totalSize();
            // An empty result in a single box is removed, and layout ends without merging.
            if (total <= 0.0F && (firstBox == null || firstBox == box)) {
                cell.removeChild(box, true);
                break;
            }
            LayoutNode lastChild = box.getLastChild();
            // A marked last child that is not the only child does not count its spacing before,
            // unless that spacing is the whole size, which would leave zero. At row level 15 and
            // above, the full size is kept.
            if (lastChild != null && ((LayoutElement) lastChild).getMarkType() != 0
                    && lastChild != box.getFirstChild()) {
                float spacingBefore = lastChild.getSpacingBefore((byte) 0);
                if (context2.getRowLevel((CellRef) model) < 15 && spacingBefore != total) {
                    total -= spacingBefore;
                }
            }
            float shrink;
            // firstBox is null only on the single-column path, where this box's size is the
            // shrink. Column layouts use the largest extent across firstBox through box.
            if (firstBox == null) {
                firstBox = box;
                shrink = total;
            } else {
                shrink = computeMaxExtent(firstBox, box);
            }
            // The finished boxes move right by the width that remains: with availWidth 300 and
            // shrink 80, they shift by 220 and the next run is laid out from cell.left in 220.
            availWidth -= shrink;
            // The shift map is allocated only when there are floats; it is cleared for each box.
            HashMap map = floats.size() <= 0 && deferredFloats.size() <= 0 ? null : new HashMap<>();
            // This walks from firstBox to box inclusive through getNext, so box must be reachable
            // from firstBox.
            for (; firstBox != null; firstBox = (LayoutBox) firstBox.getNext()) {
                if (map != null) {
                    map.clear();
                }
                firstBox.setMarginRight(shrink);
                FlowPainter.positionChildren(firstBox, frame.indentCount);
                firstBox.setLeft(firstBox.getX() + availWidth);
                if (map != null) {
                    map.put(firstBox, new Point2D.Float(availWidth, 0.0F));
                }
                // offset sums the spacing before of the filled children seen so far, so each child
                // sits that much further in from shrink. With shrink 80 and spacings 20 then 15,
                // the base x values are 60 then 45, before getHeight6 and the border size are
                // added.
                float offset = 0.0F;
                for (LayoutNode child = firstBox.getFirstChild(); child != null; child = child.getNext()) {
                    if (child.isFilled()) {
                        offset += child.getSpacingBefore((byte) 0);
                        Border border = (Border) child.getColorModel();
                        float borderSize = border != null ? border.getLeftSize() + border.fixedTop : 0.0F;
                        float oldX = child.getX();
                        child.setLeft(shrink - offset + child.getHeight6() + borderSize);
                        float shift = child.getX() - oldX;
                        // Floats whose start lies in [childStart, childEnd) of a moved child move
                        // with it. The child's entry is added once and removed afterwards, so it
                        // does not carry over to the next child.
                        if (shift != 0.0F && map != null && floats.size() > 0) {
                            Iterator iterator = floats.iterator();
                            long childStart = child.getStartOffset(model);
                            long childEnd = child.getEndOffset(model);
                            while (iterator.hasNext()) {
                                ItemNode item = (ItemNode) iterator.next();
                                long itemStart = item.getStartOffset(model);
                                if (childStart <= itemStart && itemStart < childEnd) {
                                    if (!map.containsKey(child)) {
                                        map.put(child, new Point2D.Float(shift, 0.0F));
                                    }
                                    FlowUtil.adjustItemOffsets(model, cursor2.getAnchorLine(), 6, child, childStart,
                                            childEnd, item, map);
                                }
                            }
                            map.remove(child);
                        }
                    } else if (child instanceof ItemNode) {
                        FlowUtil.updatePosition(cursor2.getAnchorLine(), (ItemNode) child);
                    }
                }
                if (firstBox == box) {
                    break;
                }
            }
            // The merged run starts as a fresh first attempt, with no retries and the reduced
            // width.
            repeat = 1;
            adjusted = 0;
            retryCount = 0;
            left = cell.left;
            lineWidth = availWidth;
            // With no width left for another run, the nodes after box are dropped and the cell is
            // finished.
            if (lineWidth <= 0.0F) {
                cell.removeChild(box.getNext(), true);
                return;
            }
            // The new run becomes the reference for detecting when layout moves past it.
            startRun = this.baseRun;
            layoutBox(this.baseRun, cell, 0L, frame);
            FlowPainter.applyFrameLayout(cell, frame, context3);
            // From the second run on, the insets come from the frame, because the reset at the top
            // of the loop runs only while mergeCount is 0.
            startInset = frame.left;
            endInset = frame.top;
            if (frame.spaceBeforePt != 0.0F) {
                // Extra space before goes to the start inset in wrap mode 2, to the end inset in
                // wrap mode 3, and nowhere in other modes. The mode depends on the parity of the
                // row index.
                boolean evenRow = cell.getRowIndex() % 2 == 0;
                int wrapMode = FlowPainter.getWrapMode(frame, evenRow);
                if (wrapMode == 2) {
                    startInset += frame.spaceBeforePt;
                } else if (wrapMode == 3) {
                    endInset += frame.spaceBeforePt;
                }
            }
            float spacingExtra = LayoutMetrics.computeSpacing(model, context3, frame.firstIndent, frame.bottom,
                    frame.right, (TextEditor) cell.getComponent());
            // This updates frame in place, so the added spacing stays on it after this method
            // returns.
            frame.firstIndent += spacingExtra;
            availHeight = frame.hangIndent - startInset - endInset;
            // The next box follows the current one, so the merged run's content comes after the
            // earlier run's in the child list.
            box = obtainNextNode(cell, box, this.baseRun);
        }
    }

    /**
     * Backward layout. Finished content stays at the left edge, and each merged run starts further
     * right.
     */
    private void layoutBackward(CellBorder cell, int flags) {
        placeItem(cell, (short) 0);
        LayoutBox box = (LayoutBox) cell.getFirstChild();
        if (box == null) {
            box = (LayoutBox) DrawObjectFactory.createFromType(this.baseRun, (short) 6, null);
            box.setParent(cell);
            cell.setFirstChild(box);
        } else {
            box.setAttributes(this.baseRun);
        }
        float left = cell.left;
        float spacing = cell.spacingLeft;
        float availWidth = frame.firstIndent - cell.left - cell.leftGap;
        float availHeight = frame.hangIndent - cell.spacingLeft - cell.bottomEdge;
        float lineWidth = availWidth;
        TextRun startRun = this.baseRun;
        int repeat = 1;
        int adjusted = 0;
        boolean firstLine = true;
        int mergeCount = 0;
        float startInset = 0.0F;
        float endInset = 0.0F;
        long savedOffset = 0L;
        int savedIndex = 0;
        LayoutNode savedNode = null;
        int savedColumn = 0;
        LayoutNode savedSecondary = null;
        int savedCurrentIndex = 0;
        boolean savedOverflowed = false;
        int savedPendingIndex = 0;
        TextRun[] savedPendingItems = null;
        LayoutNode savedTailNode = null;
        int savedTailIndex = 0;
        boolean savedAllowSplit = false;
        int retryCount = 0;
        while (repeat != 0) {
            if (mergeCount == 0) {
                startInset = cell.spacingLeft;
                endInset = cell.bottomEdge;
            }
            float pos = startInset;
            repeat = 0;
            LayoutBox firstBox = null;
            int pass = 1;
            layout: {
                if (frame.layoutMode > 1) {
                    flags = BitUtil.setIntBit(flags, 16, adjusted == 0);
                    byte tabAlign = frame.tabAlign;
                    firstBox = box;
                    if (adjusted == 0) {
                        // snapshot the cursor state so the line can be laid out again
                        savedOffset = cursor2.getOffset();
                        savedIndex = cursor2.getIndex();
                        savedNode = cursor2.getNode();
                        savedColumn = 0;
                        savedSecondary = null;
                        if (altCursor != null) {
                            savedColumn = cursor2.getColumn();
                            savedSecondary = cursor2.getSecondaryNode();
                        }
                        savedCurrentIndex = currentIndex;
                        savedOverflowed = overflowed;
                        savedPendingIndex = pendingIndex;
                        savedPendingItems = pendingItems;
                        savedTailNode = cursor2.getTailNode();
                        savedTailIndex = cursor2.getTailIndex();
                        savedAllowSplit = allowSplit;
                    }
                    if (tabAlign == 1) {
                        float before = startInset;
                        int columnFlag = frame.widowControl ? 0 : -1;
                        int col = 0;
                        int last;
                        while (true) {
                            if (col >= frame.layoutMode) {
                                break layout;
                            }
                            float tabPos = frame.tabPositions[col];
                            last = col + 1 == frame.layoutMode ? 1 : 0;
                            float gap = last != 0 ? endInset : frame.tabWidths[col];
                            if (last != 0) {
                                layoutLine2(left, pos, availWidth, tabPos, box, before, gap, (byte) columnFlag,
                                        firstLine || adjusted != 0, flags);
                            } else {
                                layoutLine2(left, pos, lineWidth, tabPos, box, before, gap / 2.0F,
                                        col == 0 ? (byte) -1 : (byte) columnFlag, firstLine || adjusted != 0,
                                        flags);
                            }
                            FlowPainter.positionChildren(box, frame.indentCount);
                            // As in the forward pass, a deferred float aborts the whole cell at
                            // once.
                            if (deferredFloats.size() > 0) {
                                return;
                            }
                            if (stopped) {
                                break layout;
                            }
                            if (startRun != this.baseRun || cursor2.isFull() || last != 0) {
                                break;
                            }
                            before = gap / 2.0F;
                            if (box.hasExtent()) {
                                box = obtainNextNode(cell, box, this.baseRun);
                                firstLine = false;
                            }
                            pos += gap + tabPos;
                            col++;
                        }
                        if (retryCount == 1 && last != 0
                                || adjusted == 0 && this.baseRun != startRun && !cursor2.isFull()
                                        && canMergeRun(frame, this.baseRun, firstBox, box, cell)) {
                            float newWidth;
                            if (++retryCount == 1) {
                                if (!allowsBreak(firstBox, box)) {
                                    break layout;
                                }
                                newWidth = computeColumnExtent(cell, firstBox, box, col, true, lineWidth,
                                        frame.tabPositions, frame.tabWidths);
                            } else {
                                newWidth = measureLineEnd(firstBox, box, true, lineWidth, frame.tabPositions);
                            }
                            if ((int) newWidth != (int) lineWidth) {
                                // restore the snapshot and lay the line out again with the new width
                                adjusted = 1;
                                repeat = 1;
                                lineWidth = newWidth;
                                this.baseRun = startRun;
                                // Floats placed by the discarded attempt are dropped before the
                                // cursor is rewound below.
                                if (floats.size() > 0) {
                                    FlowUtil.removeInRange(model, Math.max(savedOffset, anchorOffset),
                                            cursor2.getOffset(), floats);
                                }
                                cursor2.setIndex(savedIndex);
                                cursor2.setNode(savedNode);
                                if (altCursor != null) {
                                    cursor2.setColumn(savedColumn);
                                    cursor2.setSecondaryNode(savedSecondary);
                                }
                                currentIndex = savedCurrentIndex;
                                overflowed = savedOverflowed;
                                pendingItems = savedPendingItems;
                                pendingIndex = savedPendingIndex;
                                allowSplit = savedAllowSplit;
                                cursor2.setTailIndex(savedTailIndex);
                                cursor2.setTailNode(savedTailNode);
                                box = firstBox;
                                if (mergeCount == 0) {
                                    firstLine = true;
                                }
                            }
                        }
                    } else {
                        int columnFlag = frame.widowControl ? 2 : -1;
                        float remaining = frame.hangIndent - endInset;
                        float trailing = cell.bottomEdge;
                        int col = 0;
                        while (col < frame.layoutMode) {
                            float tabPos = frame.tabPositions[col];
                            // Columns are placed from hangIndent - endInset back, each ending
                            // where the previous one began.
                            float colStart = remaining - tabPos;
                            int last = col + 1 == frame.layoutMode ? 1 : 0;
                            float gap = last != 0 ? startInset : frame.tabWidths[col];
                            if (last != 0) {
                                layoutLine2(left, colStart, availWidth, tabPos, box, gap, trailing,
                                        (byte) columnFlag, firstLine || adjusted != 0, flags);
                            } else {
                                layoutLine2(left, colStart, lineWidth, tabPos, box, gap / 2.0F, trailing,
                                        col == 0 ? (byte) -1 : (byte) columnFlag, firstLine || adjusted != 0,
                                        flags);
                            }
                            FlowPainter.positionChildren(box, frame.indentCount);
                            if (deferredFloats.size() > 0) {
                                return;
                            }
                            if (stopped) {
                                break;
                            }
                            if (startRun == this.baseRun && !cursor2.isFull() && last == 0) {
                                remaining = colStart - gap;
                                trailing = gap / 2.0F;
                                if (box.hasExtent()) {
                                    box = obtainNextNode(cell, box, this.baseRun);
                                    firstLine = false;
                                }
                                col++;
                                continue;
                            }
                            if (retryCount == 1 && last != 0
                                    || adjusted == 0 && this.baseRun != startRun && !cursor2.isFull()
                                            && canMergeRun(frame, this.baseRun, firstBox, box, cell)) {
                                float newWidth;
                                if (++retryCount == 1) {
                                    if (!allowsBreak(firstBox, box)) {
                                        break;
                                    }
                                    newWidth = computeColumnExtent(cell, firstBox, box, col, true, lineWidth,
                                            frame.tabPositions, frame.tabWidths);
                                } else {
                                    newWidth = measureLineEnd(firstBox, box, true, lineWidth, frame.tabPositions);
                                }
                                if ((int) newWidth != (int) lineWidth) {
                                    adjusted = 1;
                                    repeat = 1;
                                    lineWidth = newWidth;
                                    this.baseRun = startRun;
                                    if (floats.size() > 0) {
                                        FlowUtil.removeInRange(model, Math.max(savedOffset, anchorOffset),
                                                cursor2.getOffset(), floats);
                                    }
                                    cursor2.setIndex(savedIndex);
                                    cursor2.setNode(savedNode);
                                    if (altCursor != null) {
                                        cursor2.setColumn(savedColumn);
                                        cursor2.setSecondaryNode(savedSecondary);
                                    }
                                    currentIndex = savedCurrentIndex;
                                    overflowed = savedOverflowed;
                                    pendingItems = savedPendingItems;
                                    pendingIndex = savedPendingIndex;
                                    allowSplit = savedAllowSplit;
                                    cursor2.setTailIndex(savedTailIndex);
                                    cursor2.setTailNode(savedTailNode);
                                    box = firstBox;
                                    if (mergeCount == 0) {
                                        firstLine = true;
                                    }
                                }
                            }
                            break;
                        }
                    }
                } else {
                    if (frame.tabPositions != null && frame.tabPositions.length != 0
                            && (frame.layoutMode != 1 || !((AttrStyleManager) model).isColumnLocked()
                                    && !((AttrStyleManager) model).isTextFrame())) {
                        availHeight = frame.tabPositions[0];
                    }
                    layoutLine2(left, pos, lineWidth, availHeight, box, startInset, endInset, (byte) -1, firstLine,
                            flags);
                    FlowPainter.positionChildren(box, frame.indentCount);
                    firstLine = false;
                }
            }
            if (repeat != 0) {
                continue;
            }
            if (this.baseRun == startRun || stopped || pendingItems != null || overflowed || cursor2.isFull()
                    || limit > cursor2.getOffset() || !canMergeRun(frame, this.baseRun, firstBox, box, cell)) {
                if (!box.hasExtent()) {
                    cell.removeChild(box, true);
                    continue;
                }
                cell.removeChild(box.getNext(), true);
                continue;
            }
            mergeCount++;
            float total = box.totalSize();
            if (total <= 0.0F && (firstBox == null || firstBox == box)) {
                cell.removeChild(box, true);
                break;
            }
            LayoutNode lastChild = box.getLastChild();
            if (lastChild != null && ((LayoutElement) lastChild).getMarkType() != 0
                    && lastChild != box.getFirstChild()) {
                float spacingBefore = lastChild.getSpacingBefore((byte) 0);
                if (context2.getRowLevel((CellRef) model) < 15 && spacingBefore != total) {
                    total -= spacingBefore;
                }
            }
            float shrink;
            if (firstBox == null) {
                firstBox = box;
                shrink = total;
            } else {
                shrink = computeMaxExtent(firstBox, box);
            }
            // The box takes the merged size, and the next run starts shrink further right: left 0,
            // availWidth 300 and shrink 80 put the next run at 80 with width 220.
            box.setSize(shrink, box.getHeight());
            FlowPainter.positionChildren(box, frame.indentCount);
            for (; firstBox != null; firstBox = (LayoutBox) firstBox.getNext()) {
                firstBox.setMarginRight(shrink);
                FlowPainter.positionChildren(firstBox, frame.indentCount);
                if (firstBox == box) {
                    break;
                }
            }
            repeat = 1;
            adjusted = 0;
            retryCount = 0;
            left += shrink;
            availWidth -= shrink;
            lineWidth = availWidth;
            if (lineWidth <= 0.0F) {
                cell.removeChild(box.getNext(), true);
                return;
            }
            startRun = this.baseRun;
            layoutBox(this.baseRun, cell, 0L, frame);
            FlowPainter.applyFrameLayout(cell, frame, context3);
            startInset = frame.left;
            endInset = frame.top;
            if (frame.spaceBeforePt != 0.0F) {
                boolean evenRow = cell.getRowIndex() % 2 == 0;
                int wrapMode = FlowPainter.getWrapMode(frame, evenRow);
                if (wrapMode == 2) {
                    startInset += frame.spaceBeforePt;
                } else if (wrapMode == 3) {
                    endInset += frame.spaceBeforePt;
                }
            }
            float spacingExtra = LayoutMetrics.computeSpacing(model, context3, frame.firstIndent, frame.bottom,
                    frame.right, (TextEditor) cell.getComponent());
            frame.firstIndent += spacingExtra;
            availHeight = frame.hangIndent - startInset - endInset;
            box = obtainNextNode(cell, box, this.baseRun);
        }
    }
}
