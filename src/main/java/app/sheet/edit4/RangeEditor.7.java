package app.sheet.edit4;
import emo.doors.CellRange;

import app.doc.util.TextEditor;
import app.commands.ActionCommand;
import app.border2.TableHelper;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.text.core.DocumentModel;
import app.layout.text.core.TextEvent;
import java.util.ArrayList;
import java.util.Vector;

public class RangeEditor {
    private static void applyBorderRange(DocumentModel model, ShapeNode shape,
            int pageIdx, int endPage, int left, int right,
            TextEvent primary, TextEvent backup, float delta, float margin) {
        // An empty span has nothing to resize. This check also stops the recursion below once the
        // work narrows to nothing.
        if(left == right) return;

        // A single row needs no cross-row coordination, so it is handed to the per-segment
        // routine.
        if(pageIdx == endPage) {
            fillSegmentRecursive(model, shape, pageIdx, left, right,
                    primary, backup, delta, margin);
            return;
        }
        // Offset of each cell's weight from the requested delta.
        float[] originalWeights = rowOffsets(shape, pageIdx, left, right, delta);
        // This is the stopping condition for the self-call at the end. When every cell is within
        // 0.5 of delta, the range counts as done.
        if(!hasSignificantDelta(originalWeights)) return;
        // Walk from the right edge.
        int segIdx = originalWeights.length - 1;
        for(int col = right; col > left && segIdx >= 0; col--, segIdx--) {
            PageLayout cell = shape.getCellAt(pageIdx, col);
            float curWeight = originalWeights[segIdx];
            // Only offsets larger than 2 trigger a change. Smaller ones are left alone in this
            // pass.
            if(Math.abs(curWeight) > 2) {
                // The neighbouring merged ranges are recorded before any split below, so they can
                // be merged again afterwards. They are cloned so later splits do not alter the
                // recorded ranges.
                Vector pendingMerges = collectAdjacentBorders(shape, pageIdx, endPage, cell);
                if(curWeight > 0) {
                    // A positive offset is applied only while the previous cell is wider than the
                    // offset. Otherwise the move would consume the neighbour.
                    if(cell.getPrevious().getWeight() > curWeight) {
                        // Rows are handled bottom to top, from endPage up to pageIdx.
                        for(int r = endPage; r >= pageIdx; r--) {
                            PageLayout p = shape.findCell(r, cell.getRange().getAnchorColumn());
                            CellRange edgeRange = p.getRange();
                            PageLayout leftEdge = p.getPrevious();
                            CellRange leftRange = leftEdge.getRange();
                            if(leftEdge.isLocked()) {
                                // The left neighbour is locked and spans more rows than this cell.
                                // Only the merged part directly below this cell's last row is
                                // split off; the neighbour itself is kept.
                                if(leftRange.getRowCount() > edgeRange.getRowCount()) {
                                    // splitRow is the first row under the edge cell. For example,
                                    // an edge covering rows 4 to 5 gives row 6.
                                    int splitRow = edgeRange.getEndRow() + 1;
                                    PageLayout splitTarget = shape.findCell(splitRow, leftRange.getEndColumn());
                                    if(splitTarget != null && splitTarget.isMergedPart())
                                        splitCell(model, shape, splitTarget, splitRow, primary, backup);
                                }
                            }
                            else
                                splitCell(model, shape, leftEdge,
                                        leftEdge.getRow().getIndex(), primary, backup);
                            if(canExtendCell(shape, p, curWeight) && p != null && p.isLocked())
                                shiftSegmentForward(
                                        model,
                                        shape,
                                        p,
                                        curWeight,
                                        primary,
                                        backup,
                                        false);
                        }
                    }
                }
                else if(cell.getWeight() > -curWeight) {
                    for(int r = endPage; r >= pageIdx; r--) {
                        PageLayout p = shape.findCell(r, cell.getRange().getAnchorColumn());
                        CellRange edgeRange = p.getRange();
                        PageLayout leftEdge = p.getPrevious();
                        CellRange leftRange = leftEdge.getRange();
                        if(leftEdge.isLocked()) {
                            if(leftRange.getRowCount() > edgeRange.getRowCount()) {
                                int splitRow = edgeRange.getEndRow() + 1;
                                PageLayout splitTarget = shape.findCell(splitRow, leftRange.getEndColumn());
                                if(splitTarget != null && splitTarget.isMergedPart())
                                    splitCell(model, shape, splitTarget, splitRow, primary, backup);
                            }
                        }
                        else
                            splitCell(model, shape, leftEdge,
                                    leftEdge.getRow().getIndex(), primary, backup);
                        if(canExtendCell(shape, p, curWeight) && p != null && p.isLocked())
                            shiftSegment(
                                    model,
                                    shape,
                                    p,
                                    curWeight,
                                    primary,
                                    backup,
                                    margin);
                    }
                }
                // The merges split apart above are restored here. Each uses the parent's column
                // extent and the recorded row extent.
                int mergeCount = pendingMerges.size();
                if(mergeCount > 0) {
                    for(int k = 0; k < mergeCount; k++) {
                        CellRange mRange = (CellRange)pendingMerges.get(k);
                        PageLayout mCell = shape.findCell(mRange.getStartRow(), mRange.getStartColumn());
                        // The recorded range may no longer start a cell after the edits, so it is
                        // skipped.
                        if(mCell == null) continue;
                        CellRange mParentRange = mCell.getParent().getRange();
                        int topR = mRange.getStartRow();
                        int topC = mParentRange.getStartColumn();
                        int botR = mRange.getEndRow();
                        int botC = mParentRange.getEndColumn();
                        // Merging only goes ahead when the block still has matching left and right
                        // edges on every row.
                        if(!isUniformRect(shape, topR, topC, botR, botC)) continue;
                        mergeRangeWithStyles(model, shape, topR, topC, botR, botC, false, true, primary, backup);
                    }
                }
            }
        }
        // Repeat until no offset is significant any more.
        applyBorderRange(model, shape, pageIdx, endPage, left, right, primary, backup, delta, margin);
    }

    // Collects copies of the merged ranges beside the given column on each row, from endPage up to pageIdx.
    private static Vector collectAdjacentBorders(ShapeNode shape, int pageIdx, int endPage, PageLayout cell) {
        // Entries are CellRange clones, listed bottom row first.
        Vector ranges = new Vector();
        for(int r = endPage; r >= pageIdx; r--) {
            PageLayout p = shape.findCell(r, cell.getRange().getAnchorColumn());
            CellRange edgeRange = p.getRange();
            PageLayout leftEdge = p.getPrevious();
            if(leftEdge != null) {
                CellRange leftRange = leftEdge.getRange();
                if(leftEdge.isLocked() && leftRange.getRowCount() > edgeRange.getRowCount()) {
                    PageLayout target = shape.findCell(edgeRange.getEndRow() + 1, leftRange.getEndColumn());
                    if(target != null && target.isMergedPart())
                        ranges.add((CellRange)target.getParent().getRange().clone());
                } else if(leftEdge != null && leftEdge.isMergedPart())
                    ranges.add((CellRange)leftEdge.getParent().getRange().clone());
            }
        }
        return ranges;
    }

    public static void applyBorders(TextEditor ctrl, DocumentModel model, ShapeNode shape, PageLayout[] cells, float delta, float margin, boolean compact) {
        // compact resizes all cells as one block. Otherwise each cell is handled against its left
        // neighbour.
        if(compact) applyBordersUniform(model, shape, cells, delta, margin);
        else applyBordersWithNeighbors(ctrl, model, shape, cells, delta, margin);
    }

    // Resizes all given cells, then compacts lines, merges where rows match and refreshes the layout.
    public static void applyBordersUniform(DocumentModel model, ShapeNode shape, PageLayout[] cells, float deltaPt, float dpi) {
        // A zero delta changes nothing, so no edit or undo entry is opened.
        if(deltaPt == 0) return;
        int count = cells.length;
        if(count == 0) return;

        // Nothing is touched unless the whole group passes the check.
        if(!canMergeCellGroup(shape, cells, deltaPt)) return;

        try {
            // Every beginEdit is paired with the endEdit in finally, even if a step throws.
            model.beginEdit();

            // The event covers the text from the first cell's start to the last cell's end. Cells
            // must be in document order. For example, offsets 100 to 160 give length 60.
            long from = cells[0].getStartOffset();
            long to   = cells[count-1].getEndOffset();

            TextEvent op = newRangeAt(model, from, to - from, 4);
            ActionCommand undoCmd = null;
            TextEvent undoOp = null;
            // An undo entry is registered before the changes (last argument 0) and another after
            // them (1), so the two bracket the edit.
            if(model.isUndoEnabled()) {
                undoOp = newRangeAt(model, from, to - from, 4);
                undoCmd = new ActionCommand(shape, undoOp, 9, 0);
                model.addUndo(undoCmd);
            }

            // Build span table
            int[][] spans = buildSpanTable(shape, cells);

            // Merged parts in the first span row, and in the row below the last span, are split
            // before the spans are inspected.
            processRowEdges(model, shape, spans, op, undoOp);
            // Collect ranges needing merge
            int[][] mergeSpans = collectMergeSpans(shape, spans);

            // Additional cell-level edge processing
            processCellEdges(model, shape, spans, op, undoOp);

            // Line changes happen only after all splits, so they act on unmerged cells.
            applyLineStyles(model, shape, spans, deltaPt, dpi, op, undoOp);

            // The recorded merges are restored after resizing, and only where the block stayed
            // rectangular.
            applyMergedBorders(model, shape, mergeSpans, op, undoOp);

            // Lines emptied by the resize are removed before the layout is recomputed.
            compactEmptyLines(model, shape, op, undoOp, true);

            refreshLayout(shape, dpi);

            TableHelper.adjustHeight(shape, dpi);

            rebuildMerges(model, shape);

            if(model.isUndoEnabled())
                model.addUndo(new ActionCommand(shape, op, 9, 1));

            // The cell update runs only if the event actually collected changes.
            if(op.getChanges() != null)
                applyCellUpdate(model, shape, op);
        } finally {
            model.endEdit();
        }
    }

    /**
     * Like {@link #applyBordersUniform} but shortens lines with
     * shiftSegmentScaled.
     */
    public static void applyBordersScaled(DocumentModel model, ShapeNode shape, PageLayout[] cells, float deltaPt, float dpi) {
        if(deltaPt == 0) return;
        int count = cells.length;
        if(count == 0) return;

        // Same precondition and step order as applyBordersUniform. Only the shortening routine
        // differs.
        if(!canMergeCellGroup(shape, cells, deltaPt)) return;

        try {
            model.beginEdit();

            long from = cells[0].getStartOffset();
            long to   = cells[count-1].getEndOffset();

            TextEvent op = newRangeAt(model, from, to - from, 4);
            ActionCommand undoCmd = null;
            TextEvent undoOp = null;
            if(model.isUndoEnabled()) {
                undoOp = newRangeAt(model, from, to - from, 4);
                undoCmd = new ActionCommand(shape, undoOp, 9, 0);
                model.addUndo(undoCmd);
            }

            // Build span table
            int[][] spans = buildSpanTable(shape, cells);

            processRowEdges(model, shape, spans, op, undoOp);
            // Collect ranges needing merge
            int[][] mergeSpans = collectMergeSpans(shape, spans);

            // Additional cell-level edge processing
            processCellEdges(model, shape, spans, op, undoOp);

            applyLineStylesAlt(model, shape, spans, deltaPt, dpi, op, undoOp);

            applyMergedBorders(model, shape, mergeSpans, op, undoOp);

            compactEmptyLines(model, shape, op, undoOp, true);

            refreshLayout(shape, dpi);

            TableHelper.adjustHeight(shape, dpi);

            rebuildMerges(model, shape);

            if(model.isUndoEnabled())
                model.addUndo(new ActionCommand(shape, op, 9, 1));

            if(op.getChanges() != null)
                applyCellUpdate(model, shape, op);
        } finally {
            model.endEdit();
        }
    }

    private static void processRowEdges(DocumentModel model, ShapeNode shape, int[][]spans, TextEvent op, TextEvent undoOp) {
        // Each span entry is {row, first cell index, last cell index}. spans[0] is the topmost
        // row.
        int start = spans[0][1];
        int end   = spans[0][2];
        for(int cid = start; cid < end; cid++) {
            PageLayout c = shape.getCellAt(spans[0][0], cid);
            if(c.isMergedPart()) splitCell(model, shape, c, spans[0][0], op, undoOp);
        }
        int last = spans[spans.length-1][0];
        // This only runs when a row exists below the last span row.
        if(last+1 <= shape.getLevel7()) {
            // also split merged parts in the row below the last span
            PageLayout cell = shape.findCell(last+1, shape.getCellAt(last, spans[spans.length-1][1]).getRange().getStartColumn());
            if(cell == null) return;
            int print = cell.getIndex();
            int printe = shape.getRow(last+1).getCellCount() - 1;
            // The bound is exclusive, so the last cell of that row is not checked.
            for(int cid = print; cid < printe; cid++) {
                PageLayout c = shape.getCellAt(last+1, cid);
                if(c.isMergedPart()) splitCell(model, shape, c, last+1, op, undoOp);
            }
        }
    }

    /** Merges the regions described by mergeSpans: each entry is {fromRow, toRow, cell index}. Skips ranges whose rows are not aligned. */
    private static void applyMergedBorders(DocumentModel model, ShapeNode shape, int[][] mergeSpans, TextEvent op, TextEvent undoOp) {
        if(mergeSpans == null) return;
        int len = mergeSpans.length;
        if(len == 0) return;

        for(int i = 0; i < len; i++) {
            int row1 = mergeSpans[i][0];
            int row2 = mergeSpans[i][1];
            CellRange r = shape.getCellAt(mergeSpans[i][0], mergeSpans[i][2]).getRange();
            int col1 = r.getStartColumn();
            int col2 = r.getEndColumn();
            if(isUniformRect(shape, row1, col1, row2, col2))
                mergeRangeWithStyles(model, shape, row1, col1, row2, col2, false, true, op, undoOp);
        }
    }

    private static void applyLineStyles(DocumentModel model, ShapeNode shape, int[][] spans, float delta, float defaultWidth, TextEvent op, TextEvent undoOp) {
        int len = spans.length;
        // Growing walks each row left to right, including the last index. Shrinking walks right to
        // left, so each shift acts on cells not yet moved.
        if(delta > 0) {
            for(int i = 0; i < len; i++) {
                int s = spans[i][1];
                int e = spans[i][2];
                // The bound is inclusive; spans[i][2] is the row's last cell index.
                for(int m = s; m <= e; m++) {
                    PageLayout cell = shape.getCellAt(spans[i][0], m);
                    growLine(model, shape, cell, delta, op, undoOp);
                }
            }
        } else {
            for(int i = 0; i < len; i++) {
                int s = spans[i][2];
                int e = spans[i][1];
                for(int m = s; m >= e; m--) {
                    PageLayout cell = shape.getCellAt(spans[i][0], m);
                    shiftSegment(model, shape, cell, delta, op, undoOp, defaultWidth);
                }
            }
        }
    }

    private static void applyLineStylesAlt(DocumentModel model, ShapeNode shape, int[][] spans, float delta, float defaultWidth, TextEvent op, TextEvent undoOp) {
        int len = spans.length;
        if(delta > 0) {
            for(int i = 0; i < len; i++) {
                int s = spans[i][1];
                int e = spans[i][2];
                for(int m = s; m <= e; m++) {
                    PageLayout cell = shape.getCellAt(spans[i][0], m);
                    growLine(model, shape, cell, delta, op, undoOp);
                }
            }
        } else {
            for(int i = 0; i < len; i++) {
                int s = spans[i][2];
                int e = spans[i][1];
                for(int m = s; m >= e; m--) {
                    PageLayout cell = shape.getCellAt(spans[i][0], m);
                    shiftSegmentScaled(model, shape, cell, delta, op, undoOp, defaultWidth);
                }
            }
        }
    }

    /** Builds row spans {row, first cell index, last cell index} for the locked cells. */
    private static int[][] buildSpanTable(ShapeNode shape, PageLayout[] cells) {
        int len = cells.length;
        int min = cells[0].getRange().getStartRow();
        // The table has one slot per row from the first cell's start row to the last cell's end
        // row. For example, rows 3 to 5 give 3 slots. The cells are assumed to be ordered by row.
        int max = cells[len-1].getRange().getEndRow();
        int[][] spans = new int[max - min + 1][3];
        int idx = 0;
        for(int i = 0; i < len; i++) {
            if(cells[i].isLocked()) {
                CellRange r = cells[i].getRange();
                // A multi-row locked cell adds one entry per row it covers. Rows below its first
                // row start at the cell found under its start column.
                if(r.getRowCount() > 1) {
                    spans[idx][0] = r.getStartRow();
                    spans[idx][1] = cells[i].getIndex();
                    spans[idx][2] = shape.getRow(r.getStartRow()).getCellCount() - 1;
                    idx++;
                    int start = r.getStartRow() + 1;
                    int end = r.getEndRow();
                    int col = r.getStartColumn();
                    for(int m = start; m <= end; m++) {
                        spans[idx][0] = m;
                        spans[idx][1] = shape.findCell(m, col).getIndex();
                        spans[idx][2] = shape.getRow(m).getCellCount() - 1;
                        idx++;
                    }
                } else {
                    spans[idx][0] = r.getStartRow();
                    spans[idx][1] = cells[i].getIndex();
                    spans[idx][2] = shape.getRow(r.getStartRow()).getCellCount() - 1;
                    idx++;
                }
            }
        }

        // Unlocked cells leave slots unused, so the table is trimmed to the entries actually
        // written.
        if(idx == spans.length) return spans;
        int[][] tmp = new int[idx][3];
        System.arraycopy(spans, 0, tmp, 0, idx);
        return tmp;
    }

    private static void processCellEdges(DocumentModel model, ShapeNode shape, int[][] spans, TextEvent op, TextEvent undoOp) {
        int start = 0;
        int end = spans.length;
        for(int i = start; i < end; i++) {
            // Scanning starts one cell to the left to include the left neighbour. On the first
            // cell it is clamped to the span's own start.
            int min = spans[i][1] - 1;
            int max = spans[i][2];
            min = min < 0 ? spans[i][1] : min;
            for(int cidx2 = min; cidx2 < max; cidx2++) {
                PageLayout cc = shape.getCellAt(spans[i][0], cidx2);
                CellRange r = cc.getRange();
                if(cc.isMergedPart()) splitCell(model, shape, cc, spans[i][0], op, undoOp);
                else if(r.getRowCount() > 1) {
                    PageLayout c2 = shape.findCell(spans[i][0] + 1, r.getStartColumn());
                    if(c2.isMergedPart()) splitCell(model, shape, c2, spans[i][0] + 1, op, undoOp);
                }
            }
        }
    }

    /** Returns {startRow, endRow, cell index} for each locked multi-row cell in the spans, or null if there is none. */
    private static int[][] collectMergeSpans(ShapeNode shape, int[][] spans) {
        int start = 0;
        int end = spans.length;
        ArrayList list = new ArrayList();
        for(int i = start; i < end; i++) {
            int min = spans[i][1] - 1;
            int max = spans[i][2];
            min = min < 0 ? spans[i][1] : min;
            for(int cidx2 = min; cidx2 < max; cidx2++) {
                PageLayout cc = shape.getCellAt(spans[i][0], cidx2);
                CellRange r = cc.getRange();
                // Only locked cells covering more than one row are recorded.
                if(!cc.isLocked() || r.getRowCount() <= 1) continue;
                int row = r.getStartRow();
                int endRow = r.getEndRow();
                int col = cc.getIndex();
                list.add(new int[]{row, endRow, col});
            }
        }
        int len = list.size();
        if(len > 0) {
            int[][] mergeSpans = new int[len][3];
            for(int i = 0; i < len; i++) mergeSpans[i] = (int[])list.get(i);
            return mergeSpans;
        }
        // null, not an empty array, means no merges. applyMergedBorders checks for it.
        return null;
    }
    public static void applyBordersWithNeighbors(TextEditor ctrl, DocumentModel model, ShapeNode shape, PageLayout[] cells, float deltaPt, float dpi) {
        int count = cells.length;
        if(count == 0) return;
        // A single cell is resized directly, with no group check or undo bracket here.
        if(count == 1) { resizeSegment(model, shape, cells[0], deltaPt, dpi); return; }

        if(!canMergeCellGroup(shape, cells, deltaPt)) return;

        long from = cells[0].getStartOffset();
        long to   = cells[count-1].getEndOffset();

        java.util.Vector rangeTasks = new java.util.Vector();
        
        try {
            model.beginEdit();

            TextEvent op = newRangeAt(model, from, to - from, 4);
            ActionCommand undoCmd = null;
            TextEvent undoOp = null;
            if(model.isUndoEnabled()) {
                undoOp = newRangeAt(model, from, to - from, 4);
                undoCmd = new ActionCommand(shape, undoOp, 9, 0);
                model.addUndo(undoCmd);
            }

            // The first pass only records neighbour merges, before any split changes them. The
            // second pass splits and resizes.
            for(int i = count-1; i >= 0; i--) {
                PageLayout cell = cells[i];
                CellRange cellRange = cell.getRange();
                PageLayout neighbor = cell.getPrevious();

                if(neighbor != null) {
                    CellRange neighborRange = neighbor.getRange();
                    if(neighbor.isLocked() && neighborRange.getRowCount() > cellRange.getRowCount()) {
                        PageLayout npg = shape.findCell(cellRange.getEndRow() + 1, neighborRange.getEndColumn());
                        if(npg != null && npg.isMergedPart())
                            rangeTasks.add((CellRange)npg.getParent().getRange().clone());
                    } else if(neighbor != null && neighbor.isMergedPart()) 
                        rangeTasks.add((CellRange)neighbor.getParent().getRange().clone());
                }
            }

            // Cells run from last to first, so changing a cell does not shift the positions of
            // cells still to be visited.
            for(int i = count-1; i >= 0; i--) {
                PageLayout cell = cells[i];
                CellRange cellRange = cell.getRange();
                PageLayout neighbor = cell.getPrevious();

                if(neighbor != null) {
                    CellRange neighborRange = neighbor.getRange();
                    if(neighbor.isLocked() && neighborRange.getRowCount() > cellRange.getRowCount()) {
                        int row = cellRange.getEndRow() + 1;
                        PageLayout npg = shape.findCell(row, neighborRange.getEndColumn());
                        if(npg != null && npg.isMergedPart())
                            splitCell(model, shape, npg, row, op, undoOp);
                    } else if(neighbor != null && neighbor.isMergedPart())
                        splitCell(model, shape, neighbor, neighbor.getRow().getIndex(), op, undoOp);
                }

                // A positive delta grows the line. Zero or negative shifts the segment.
                if(deltaPt > 0) growLine(model, shape, cell, deltaPt, op, undoOp);
                else shiftSegment(model, shape, cell, deltaPt, op, undoOp, dpi);
            }

            compactEmptyLines(model, shape, op, undoOp, true);

            refreshLayout(shape, dpi);

            TableHelper.adjustHeight(shape, dpi);

            rebuildMerges(model, shape);
            
            if(model.isUndoEnabled())
                model.addUndo(new ActionCommand(shape, op, 9, 1));

            if(op.getChanges() != null)
                applyCellUpdate(model, shape, op);
        } finally {
            model.endEdit();
        }

        // The recorded merges are rebuilt after endEdit through the editor control, outside the
        // undo bracket opened above.
        int n = rangeTasks.size();
        if(n > 0) {
            for(int i = 0; i < n; i++) {
                CellRange d = (CellRange)rangeTasks.get(i);
                // A recorded range whose start no longer finds a cell is skipped.
                PageLayout p = shape.findCell(d.getStartRow(), d.getStartColumn());
                if(p == null) continue;
                CellRange r = p.getParent().getRange();
                int ri = d.getStartRow();
                int ci = r.getStartColumn();
                int ri2 = d.getEndRow();
                int ci2 = r.getEndColumn();
                if(isUniformRect(shape, ri, ci, ri2, ci2))
                    buildRangeMerge(ctrl, model, shape, ri, ci, ri2, ci2, false, true);
            }
        }
    }

    /**
     * Unlike applyBordersWithNeighbors, there is no group check up front. Cells that cannot extend
     * are skipped one by one.
     */
    public static void applyBordersFiltered(TextEditor ctrl, DocumentModel model, ShapeNode shape, PageLayout[] cells, float deltaPt, float dpi) {
        int count = cells.length;
        if(count == 0) return;
        if(count == 1) { resizeSegment(model, shape, cells[0], deltaPt, dpi); return; }

        long from = cells[0].getStartOffset();
        long to   = cells[count-1].getEndOffset();

        java.util.Vector rangeTasks = new java.util.Vector();

        try {
            model.beginEdit();

            TextEvent op = newRangeAt(model, from, to - from, 4);
            ActionCommand undoCmd = null;
            TextEvent undoOp = null;
            if(model.isUndoEnabled()) {
                undoOp = newRangeAt(model, from, to - from, 4);
                undoCmd = new ActionCommand(shape, undoOp, 9, 0);
                model.addUndo(undoCmd);
            }

            for(int i = count-1; i >= 0; i--) {
                PageLayout cell = cells[i];
                CellRange cellRange = cell.getRange();
                PageLayout neighbor = cell.getPrevious();

                if(neighbor != null) {
                    CellRange neighborRange = neighbor.getRange();
                    if(neighbor.isLocked() && neighborRange.getRowCount() > cellRange.getRowCount()) {
                        PageLayout npg = shape.findCell(cellRange.getEndRow() + 1, neighborRange.getEndColumn());
                        if(npg != null && npg.isMergedPart())
                            rangeTasks.add((CellRange)npg.getParent().getRange().clone());
                    } else if(neighbor != null && neighbor.isMergedPart())
                        rangeTasks.add((CellRange)neighbor.getParent().getRange().clone());
                }
            }

            for(int i = count-1; i >= 0; i--) {
                PageLayout cell = cells[i];
                CellRange cellRange = cell.getRange();
                PageLayout neighbor = cell.getPrevious();

                if(neighbor != null) {
                    CellRange neighborRange = neighbor.getRange();
                    if(neighbor.isLocked() && neighborRange.getRowCount() > cellRange.getRowCount()) {
                        int row = cellRange.getEndRow() + 1;
                        PageLayout npg = shape.findCell(row, neighborRange.getEndColumn());
                        if(npg != null && npg.isMergedPart())
                            splitCell(model, shape, npg, row, op, undoOp);
                    } else if(neighbor != null && neighbor.isMergedPart())
                        splitCell(model, shape, neighbor, neighbor.getRow().getIndex(), op, undoOp);
                }

                // Neighbour splits above still happen for a skipped cell.
                if(!canExtendCell(shape, cell, deltaPt)) continue;

                if(deltaPt > 0) growLine(model, shape, cell, deltaPt, op, undoOp);
                else shiftSegment(model, shape, cell, deltaPt, op, undoOp, dpi);
            }

            // In this variant there is no refreshLayout call, and merges are rebuilt before the
            // height is adjusted.
            compactEmptyLines(model, shape, op, undoOp, true);

            rebuildMerges(model, shape);

            TableHelper.adjustHeight(shape, dpi);

            if(model.isUndoEnabled())
                model.addUndo(new ActionCommand(shape, op, 9, 1));

            if(op.getChanges() != null)
                applyCellUpdate(model, shape, op);
        } finally {
            model.endEdit();
        }

        int n = rangeTasks.size();
        if(n > 0) {
            for(int i = 0; i < n; i++) {
                CellRange d = (CellRange)rangeTasks.get(i);
                PageLayout p = shape.findCell(d.getStartRow(), d.getStartColumn());
                if(p == null) continue;
                CellRange r = p.getParent().getRange();
                int ri = d.getStartRow();
                int ci = r.getStartColumn();
                int ri2 = d.getEndRow();
                int ci2 = r.getEndColumn();
                if(isUniformRect(shape, ri, ci, ri2, ci2))
                    buildRangeMerge(ctrl, model, shape, ri, ci, ri2, ci2, false, true);
            }
        }
    }

    // Checks whether a rectangular block of cells spans identical columns across rows.
    private static boolean isUniformRect(ShapeNode shape, int startRow, int startCol, int endRow, int endCol) {
        // The top row's cells are looked up without a null check, so they must exist.
        CellRange topLeft = shape.findCell(startRow, startCol).getRange();
        CellRange topRight = shape.findCell(startRow, endCol).getRange();
        // For a single row (endRow == startRow) the loop does not run and the result is true.
        for(int y = startRow + 1; y <= endRow; y++) {
            PageLayout leftCell = shape.findCell(y, startCol);
            if(leftCell == null) return false;
            CellRange rr1 = leftCell.getRange();
            PageLayout rightCell = shape.findCell(y, endCol);
            if(rightCell == null) return false;
            CellRange rr2 = rightCell.getRange();

            // Every lower row must start at the same column as the top-left cell and end at the
            // same column as the top-right cell.
            if(topLeft.getStartColumn() != rr1.getStartColumn()) return false;
            if(topLeft.getStartRow() != topRight.getStartRow()) return false;
            if(topRight.getEndColumn() != rr2.getEndColumn()) return false;
            // The left and right cells of each row must end on the same row, so no merge sticks
            // out at the bottom.
            if(rr1.getEndRow() != rr2.getEndRow()) return false;
        }
        return true;
    }

    private static float[] rowOffsets(ShapeNode shape, int pageIdx, int left, int right, float fallback) {
        // There is one offset per cell from left up to, but not including, right. Each offset is
        // the cell weight minus fallback. For example, weight 12 and fallback 10 give 2.
        float[] offsets = new float[right - left];
        for(int col = 0; col < offsets.length; col++)
            offsets[col] = shape.getCellAt(pageIdx, left + col).getWeight() - fallback;
        return offsets;
    }

    private static boolean hasSignificantDelta(float[] offsets) {
        // An offset counts only when it is more than 0.5 in either direction.
        for(int i = 0; i < offsets.length; i++)
            if(Math.abs(offsets[i]) > 0.5f)
                return true;
        return false;
    }

    private static float sumColumnWidths(ShapeNode shape, int pageIdx, int left, int right) {
        float total = 0;
        // The total covers all columns from the left cell's start column to the right cell's end
        // column, inclusive. This means merged cells at either end count in full.
        int startCol = shape.getCellAt(pageIdx, left).getRange().getStartColumn();
        int endCol = shape.getCellAt(pageIdx, right).getRange().getEndColumn();
        for(int col = startCol; col <= endCol; col++)
            total += shape.getColumnWidth(col);
        return total;
    }

    /**
     * The result holds indices into rows, not the row entries themselves. It is trimmed when some
     * rows fail.
     */
    private static int[] filterMergeableRows(ShapeNode shape, int[][] rows) {
        int rowCount = rows.length;
        // Each rows entry is {row, left, right}.
        int[] mergeable = new int[rowCount];
        int count = 0;
        for(int i = 0; i < rowCount; i++)
            if(canMergeRow(shape, rows[i][0], rows[i][1], rows[i][2]))
                mergeable[count++] = i;
        if(count < rowCount) {
            int[] result = new int[count];
            System.arraycopy(mergeable, 0, result, 0, count);
            return result;
        }
        return mergeable;
    }

    private static boolean canMergeRow(ShapeNode shape, int pageIdx, int left, int right) {
        for(int col = left; col <= right; col++) {
            PageLayout cell = shape.getCellAt(pageIdx, col);
            // A merged part can be merged only if it ends on the same row as its master. Any other
            // cell spanning several rows blocks the merge.
            if(cell.isMergedPart()) {
                PageLayout master = cell.getParent();
                if(cell.getRange().getEndRow() != master.getRange().getEndRow())
                    return false;
            } else if(cell.getRange().getRowCount() > 1)
                return false;
        }
        return true;
    }

}
