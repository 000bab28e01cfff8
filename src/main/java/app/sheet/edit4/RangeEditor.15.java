package app.sheet.edit4;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import g.a2.b.spell.SpellRangeUtil;
import app.doc.cell.CellContent;
import app.commands.ActionCommand;
import app.commands.CellCommand;
import app.commands.CellMoveAction;
import app.commands.CellRefAction;
import app.commands.ChartStyle;
import app.doc.layout.DocumentHelper2;
import app.list.format.BorderUndo;
import app.list.format.CellFormatter;
import app.list.format.ListNumbering;
import app.spell.check.SpellGrammarChecker;
import app.style2.SheetIndex;
import app.format2.CellStyle;
import app.format2.CellStyle2;
import sheet.edit.ActionList;
import app.layout.page.ContainerNode;
import app.layout.page.LineStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.model.doc.view.EditorHost;
import app.model.doc.core.CellRef;
import app.model.doc.core.DocumentModel;
import app.model.doc.core.TextEvent;
import app.model.doc.core.TextRun;
import app.border2.TableHelper;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Moves and inserts cell ranges inside a sheet table, recording undo steps
 * while the document is recording.
 */
public class RangeEditor
{

    public static long[] applyRowEdit(TextEditor editor, DocumentModel doc, long[] ranges, boolean moveNearby) {
        ShapeNode layout = TableHelper.getTableForRanges(doc, ranges);
        if (layout == null) {
            return ranges;
        }
        long startOffset = ranges[0];
        int[][] segments = mapRangesToSpans(doc, layout, ranges);
        Vector floating = TableHelper.getSheetAt(doc, layout.getSheetIndex()).getFloatingList();
        // When moving nearby, no floating range is wider than one column and the move is blocked,
        // the edit becomes a column reflow instead, and the selection is refreshed afterwards.
        if (moveNearby && isSingleSpanAll(floating) && isBlockedMove(layout, segments)) {
            long[] newRanges = reflowRange(editor, doc, ranges, true);
            updateSelection(layout, layout.getSelection());
            return newRanges;
        }
        CellFormatter cf = DocumentHelper2.hasPlugin(6, doc) ? (CellFormatter) doc.getPlugin(6) : null;
        ArrayList changedListObjs = null;
        long[] newRanges;
        try {
            // The batch is always closed in the finally block, even if an edit step throws.
            doc.beginBatch();
            if (doc.isRecording()) {
                doc.record(new CellRefAction(layout));
            }
            int[][] mergedSegments = collectRowSpans(layout, segments);
            long runLen = ranges[ranges.length - 1] - startOffset;
            // The "before" event gathers the cell anchors touched by the edit. The "after" event
            // exists only while recording, and is null otherwise.
            TextEvent textBefore = newRangeAt(doc, startOffset, runLen, 1);
            TextEvent textAfter = null;
            if (doc.isRecording()) {
                textAfter = newRangeAt(doc, startOffset, runLen, 2);
                // This command (code 0) is recorded before the edits and its partner (code 1)
                // after them, so together they bracket the recorded steps.
                doc.record(new ActionCommand(layout, textAfter, 9, 0));
                if (cf != null) {
                    changedListObjs = new ArrayList<>();
                    doc.record(new BorderUndo(cf, changedListObjs, false));
                }
            }
            if (moveNearby) {
                resetSpanBorders(doc, layout, mergedSegments, textBefore, textAfter);
                newRanges = shiftCellRuns(doc, layout, mergedSegments, moveNearby, textBefore, textAfter);
                compactEmptyLines(doc, layout, textBefore, textAfter, true);
            } else {
                newRanges = reflowRows(editor, doc, layout, segments, textBefore, textAfter);
            }
            if (doc.isRecording()) {
                doc.record(new ActionCommand(layout, textBefore, 9, 1));
            }
            rebuildMerges(doc, layout);
            if (changedListObjs != null) {
                // Layout of this array: flag 1 at index 0, index 1 left at 0, then the start and
                // end offsets of the edited text.
                long[] segmentsRange = new long[4];
                segmentsRange[0] = 1L;
                segmentsRange[2] = startOffset;
                segmentsRange[3] = startOffset + runLen;
                ListNumbering.collectListIndexes(doc, changedListObjs, segmentsRange);
            }
            applyCellUpdate(doc, layout, textBefore);
        } finally {
            doc.endBatch();
        }
        return newRanges;
    }

    /**
     * Returns true when no range in the list spans more than one column.
     */
    private static boolean isSingleSpanAll(Vector floating) {
        // A null or empty list counts as having no range wider than one column.
        if (floating == null) {
            return true;
        }
        int size = floating.size();
        if (size == 0) {
            return true;
        }
        for (int i = 0; i < size; i++) {
            if (((CellRange) floating.get(i)).getColSpan() > 1) {
                return false;
            }
        }
        return true;
    }

    private static long[] reflowRows(TextEditor editor, DocumentModel model, ShapeNode layout, int[][] rows, TextEvent textBefore, TextEvent textAfter) {
        // The line style of the current last row is captured now, before rows are added, and is
        // copied onto each inserted row further down.
        LineStyle ls0 = layout.getRow(layout.getLastRow()).getLineStyle();
        float lw = ls0.getWidth();
        int noWlines = ls0.getSpacing();
        boolean lFillColor = ls0.isFilled();
        boolean lDashed = ls0.isDashed();
        long startOffset = layout.getStartPosition();
        SheetIndex idx = (SheetIndex) model.getSheetIndex();
        // Each indexed position is stored as its run plus the distance into that run, so it can be
        // recomputed after the rows are inserted. For example, position 120 in a run that starts
        // at 100 is stored as 20, and if the run later starts at 150, the position becomes 170.
        int[] shapeIndxs = idx.findRange(startOffset, layout.getEndPosition() - startOffset);
        TextRun[] scopes = new TextRun[shapeIndxs.length];
        long[] points = new long[shapeIndxs.length];
        for (int i = 0; i < shapeIndxs.length; i++) {
            long pos = idx.getPosition(shapeIndxs[i]);
            TextRun run = model.getRun(pos);
            scopes[i] = run;
            points[i] = pos - run.getStartOffset(model);
        }
        long blockStart = layout.getStartPosition();
        long blockEnd = layout.getEndPosition();
        SpellRangeUtil.applyRange(model, blockStart, blockEnd - blockStart, -1, 1, true);
        int sh = layout.getSheetIndex();
        int fromRow0 = rows[0][0];
        int toRow0 = rows[rows.length - 1][0];
        int rowSpan = toRow0 - fromRow0 + 1;
        ContainerNode rsubr = layout.getRow(fromRow0);
        int fc0 = rsubr.getCellAt(rows[0][1]).getRange().getCol();
        int ec0 = rsubr.getCellAt(rows[0][2]).getRange().getColEnd();
        // This is the number of cells in the first row block. For example, cell indexes 2 to 4
        // give 3.
        int cols = rows[0][2] - rows[0][1] + 1;
        CellStyle[] runStyle = new CellStyle[cols];
        CellStyle2[] segmentStyle = new CellStyle2[cols];
        CellRef[] data = new CellRef[cols];
        CellRef[] cached = new CellRef[cols];
        float[] scales = new float[cols];
        for (int k = 0; k < cols; k++) {
            PageLayout src = rsubr.getCellAt(k + rows[0][1]);
            runStyle[k] = src.getFormat().getStyle();
            segmentStyle[k] = TableHelper.getStyleCopy(model, sh, src.getRange().getRow(), src.getRange().getCol());
            scales[k] = src.getFormat().getScale();
            CellRef[] vals = getRangeDataArray(model, layout, (CellContent) src.getContent());
            data[k] = vals[0];
            cached[k] = vals[1];
        }
        int toRow = layout.getLastRow();
        ContainerNode lastRowNode = layout.getRow(toRow);
        // The last column index of the last row; the per-column arrays hold one more entry than
        // this so column 0 is included.
        int tableCols = layout.getRow(toRow).getCellAt(lastRowNode.getCellCount() - 1).getRange().getColEnd();
        CellStyle2[] rowStyle = new CellStyle2[tableCols + 1];
        CellRef[] rowData = new CellRef[tableCols + 1];
        CellRef[] rowCached = new CellRef[tableCols + 1];
        SheetModel2 sheet = TableHelper.getSheetAt(model, layout.getSheetIndex());
        for (int k = 0; k <= tableCols; k++) {
            rowStyle[k] = TableHelper.copyStyleAt(sheet, toRow, k);
            CellContent sub = (CellContent) TableHelper.getCellValue(sheet, toRow, k);
            if (sub == null) {
                // a covered cell takes the content of the cell it is merged into
                PageLayout cp = layout.getCellAt(toRow, k);
                if (cp != null && cp.isMergePart()) {
                    sub = (CellContent) cp.getMergeAnchor().getContent();
                }
            }
            CellRef[] vals = getRangeDataArray(model, layout, sub);
            rowData[k] = vals[0];
            rowCached[k] = vals[1];
        }
        ActionList ua = buildRangeOp(model, sh, fromRow0, fc0, toRow0 - fromRow0 + 1, ec0 - fc0 + 1, false);
        if (model.isRecording()) {
            model.record(ua);
        }
        DoorData doorData = sheet.getDoorData();
        for (int r = fromRow0; r <= toRow0; r++) {
            ContainerNode row = layout.getRow(r);
            int sc = indexOfCellAt(row, fc0);
            int ec = indexOfCellAt(row, ec0);
            for (int c = sc; c <= ec; c++) {
                PageLayout target = row.getCellAt(c);
                // The content copied into each row of the block is indexed by its position from
                // the cell at column fc0, using the snapshot taken from the first row.
                target.setContent(createFormulaCell(doorData, model, 0L, data[c - sc], cached[c - sc]));
                applyCellStyle(model, sh, target.getRange().getRow(), target.getRange().getCol(), segmentStyle[c - sc]);
                target.getFormat().setStyle(runStyle[c - sc]);
                target.getFormat().setScale(scales[c - sc]);
                textBefore.add(findAnchor(layout, target, textAfter));
            }
        }
        int rowCount0 = layout.getLastRow();
        // Cells in rows below the block are refilled from the sheet values at their own
        // coordinates.
        for (int r = toRow0 + 1; r <= rowCount0; r++) {
            ContainerNode row = layout.getRow(r);
            int sc = indexOfCellAt(row, fc0);
            int ec = indexOfCellAt(row, ec0);
            for (int c = sc; c <= ec; c++) {
                PageLayout target = row.getCellAt(c);
                CellRange cr = target.getRange();
                target.setContent(TableHelper.getCellValue(sheet, cr.getRow(), cr.getCol()));
                textBefore.add(findAnchor(layout, target, textAfter));
            }
        }
        // For example, 9 rows with a row span of 2 give a new last row of 11.
        int rowCount1 = rowCount0 + rowSpan;
        if (model.isRecording()) {
            // The old last row is recorded before the row count changes, so the undo step keeps
            // the earlier value.
            model.record(new ChartStyle(layout, layout.getLastRow(), rowCount1, 1));
        }
        layout.setRowCount(rowCount1);
        for (int r = rowCount0 + 1; r <= rowCount1; r++) {
            // Only the columns outside fc0..ec0 are filled from the last-row snapshot; the columns
            // inside that range are not set here.
            for (int j = 0; j < fc0; j++) {
                CellContent subr = createFormulaCell(doorData, model, 0L, rowData[j], rowCached[j]);
                applyCellStyle(model, sh, r, j, rowStyle[j]);
                setCellObject(model, sh, r, j, subr);
            }
            for (int j = ec0 + 1; j <= tableCols; j++) {
                CellContent subr = createFormulaCell(doorData, model, 0L, rowData[j], rowCached[j]);
                applyCellStyle(model, sh, r, j, rowStyle[j]);
                setCellObject(model, sh, r, j, subr);
            }
        }
        // One character for each cell of each new row. For example, 5 columns and 2 rows give 10.
        int len = (tableCols + 1) * rowSpan;
        if (model.isRecording()) {
            model.record(new CellCommand(model, blockEnd, len, 0));
        }
        // The new text is inserted at the old end of the table block, after all existing rows.
        model.setSpan(blockEnd, len, true);
        ContainerNode[] insert = new ContainerNode[rowSpan];
        for (int i = 0; i < rowSpan; i++) {
            insert[i] = new CellRun(layout);
        }
        layout.insertRows(model, rowCount0 + 1, 0, insert, textBefore, textAfter);
        for (int r = rowCount0 + 1; r <= rowCount1; r++) {
            PageLayout[] nodes = new PageLayout[tableCols + 1];
            LineStyle ls1 = insert[r - rowCount0 - 1].getLineStyle();
            ls1.setSpacing(noWlines);
            ls1.setWidth(lw);
            ls1.setDashed(lDashed);
            ls1.setFilled(lFillColor);
            for (int i = 0; i <= tableCols; i++) {
                Object cellObj = TableHelper.getCellValue(sheet, r, i);
                nodes[i] = new TableSegment(insert[r - rowCount0 - 1], new CellRange(r, i, r, i), cellObj);
            }
            insert[r - rowCount0 - 1].insertCells(model, 0, 0, nodes, textBefore, textAfter);
        }
        if (model.isRecording()) {
            model.record(new CellCommand(model, layout, blockStart, 2));
        }
        TableHelper.reindexCells(layout, blockStart);
        // Rebuilds the indexed positions from the runs and distances captured before the edit, now
        // that text has been inserted.
        for (int i = 0; i < shapeIndxs.length; i++) {
            long newOffset = scopes[i].getStartOffset(model) + points[i];
            idx.update(shapeIndxs[i], newOffset);
        }
        // Without an editor, one is created from the navigation service; if that also yields null,
        // the spell-check request is skipped.
        if (editor == null) {
            editor = EditorHelper.getNavigationService().createStyleCommand(model);
        }
        if (editor != null) {
            EditorHost host = editor.getHost();
            if (host != null && host instanceof SpellGrammarChecker) {
                host.setIdle(false);
                host.requestCheck(blockStart, blockEnd - blockStart);
            }
        }
        int spanCount = rows.length;
        // This runs only when the moved rows cover the full column span of the table.
        if (isFullColumnSpan(layout, rows)) {
            // rows below the moved block take the line style of the row above them
            int r0 = rows[spanCount - 1][0] + 1;
            for (int r = layout.getLastRow(); r >= r0; r--) {
                ContainerNode sRow = layout.getRow(r);
                ContainerNode tRow = layout.getRow(r - 1);
                if (tRow != null && sRow != null) {
                    LineStyle from = tRow.getLineStyle();
                    LineStyle to = sRow.getLineStyle();
                    to.setSpacing(from.getSpacing());
                    to.setWidth(from.getWidth());
                    to.setDashed(from.isDashed());
                    to.setFilled(from.isFilled());
                }
            }
        }
        // The result holds one start/end pair for each row segment.
        long[] newRanges = new long[spanCount * 2];
        for (int i = 0; i < spanCount; i++) {
            newRanges[2 * i] = layout.getRow(rows[i][0]).getCellAt(rows[i][1]).getStart();
            newRanges[2 * i + 1] = layout.getRow(rows[i][0]).getCellAt(rows[i][2]).getEnd();
        }
        return newRanges;
    }

    public static long[] updateCellRange(DocumentModel model, ShapeNode layout, int row, int c0, int w, boolean moveNearby) {
        long[] newRanges;
        try {
            model.beginBatch();
            PageLayout src = layout.getCell(row, c0);
            long startOffset = src.getStart();
            CellRange cr0 = src.getRange();
            // The seven fields follow the layout built by collectRowSpans: row, row end, row span,
            // column span, first cell index, last cell index, first column.
            int[][] segments = new int[1][7];
            segments[0][0] = cr0.getRow();
            segments[0][1] = cr0.getRowEnd();
            segments[0][2] = cr0.getRowSpan();
            segments[0][3] = cr0.getColSpan();
            segments[0][4] = c0;
            segments[0][5] = c0 + w - 1;
            segments[0][6] = cr0.getCol();
            // The text range covers the single character at the cell's start.
            TextEvent textBefore = newRangeAt(model, startOffset, 1L, 1);
            TextEvent textAfter = null;
            if (model.isRecording()) {
                textAfter = newRangeAt(model, startOffset, 1L, 2);
                model.record(new ActionCommand(layout, textAfter, 9, 0));
            }
            resetSpanBorders(model, layout, segments, textBefore, textAfter);
            newRanges = shiftCellRuns(model, layout, segments, moveNearby, textBefore, textAfter);
            compactEmptyLines(model, layout, textBefore, textAfter, true);
            if (model.isRecording()) {
                model.record(new ActionCommand(layout, textBefore, 9, 1));
            }
            applyCellUpdate(model, layout, textBefore);
        } finally {
            model.endBatch();
        }
        return newRanges;
    }

    /**
     * Builds one entry per row block: row, row end, row span, column span,
     * first cell index, last cell index, first column.
     */
    private static int[][] collectRowSpans(ShapeNode layout, int[][] segments) {
        int length = segments.length;
        ArrayList<int[]> list = new ArrayList<>();
        int lastRowEnd = -1;
        for (int i = 0; i < length; i++) {
            int startIndex = segments[i][1];
            PageLayout first = layout.getCell(segments[i][0], segments[i][1]);
            if (first != null) {
                int endIndex = segments[i][2];
                PageLayout last = layout.getCell(segments[i][0], segments[i][2]);
                if (last != null) {
                    int cellCount = last.getRow().getCellCount();
                    CellRange range = first.getRange();
                    // A segment whose first row falls inside the rows of the block kept before it
                    // is dropped. This relies on the segments being in ascending row order.
                    if (range.getRow() > lastRowEnd) {
                        int[] span = new int[7];
                        span[0] = range.getRow();
                        span[1] = range.getRowEnd();
                        span[2] = range.getRowSpan();
                        span[3] = range.getColSpan();
                        span[4] = startIndex;
                        // The last cell index is clamped to the last cell of that row.
                        span[5] = endIndex > cellCount - 1 ? cellCount - 1 : endIndex;
                        span[6] = range.getCol();
                        lastRowEnd = span[1];
                        list.add(span);
                    }
                }
            }
        }
        int size = list.size();
        int[][] result = new int[size][7];
        for (int i = 0; i < size; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    private static void resetSpanBorders(DocumentModel doc, ShapeNode layout, int[][] mergedAreas, TextEvent textBefore, TextEvent textAfter) {
        int length = mergedAreas.length;
        int activeRow = layout.getActiveRow();
        int lastRow = layout.getLastRow();
        for (int i = 0; i < length; i++) {
            int row = mergedAreas[i][0];
            int rowEnd = mergedAreas[i][1];
            int firstIndex = mergedAreas[i][4];
            // Merge parts after the first cell are cleared in the block's own row, but the active
            // row is skipped.
            if (row != activeRow) {
                ContainerNode rsubr = layout.getRow(row);
                int ec = rsubr.getCellCount();
                for (int col2 = firstIndex + 1; col2 < ec; col2++) {
                    PageLayout target = rsubr.getCellAt(col2);
                    if (target.isMergePart()) {
                        clearMergedCell(doc, layout, target, row, textBefore, textAfter);
                    }
                }
            }
            // When the block is not in the last row, merge parts in the row just below it are
            // cleared too.
            if (rowEnd != lastRow) {
                ContainerNode rsubr = layout.getRow(rowEnd + 1);
                int ec = rsubr.getCellCount();
                PageLayout edge = rsubr.getCellByColumn(mergedAreas[i][6]);
                if (edge != null) {
                    for (int col2 = edge.getIndex() + 1; col2 < ec; col2++) {
                        PageLayout target = rsubr.getCellAt(col2);
                        if (target.isMergePart()) {
                            clearMergedCell(doc, layout, target, rowEnd + 1, textBefore, textAfter);
                        }
                    }
                    // Once the edge cell is found, the whole-row check below is not needed.
                    continue;
                }
                // no cell at that column in the next row: check the whole row if it starts to the right
                if (mergedAreas[i][6] < rsubr.getCellAt(0).getRange().getCol()) {
                    for (int col2 = 0; col2 < ec; col2++) {
                        PageLayout target = rsubr.getCellAt(col2);
                        if (target.isMergePart()) {
                            clearMergedCell(doc, layout, target, rowEnd + 1, textBefore, textAfter);
                        }
                    }
                }
            }
        }
    }

    private static long[] shiftCellRuns(DocumentModel doc, ShapeNode layout, int[][] segments, boolean moveNearby, TextEvent textBefore, TextEvent textAfter) {
        long[] newRanges = new long[segments.length * 2];
        int last = segments.length - 1;
        DoorData doorData = TableHelper.getDoorData(layout.getSheetIndex(), doc);
        int inserted = 0;
        for (int i = 0; i <= last; i++) {
            int row = segments[i][0];
            int firstIndex = segments[i][4];
            int count = segments[i][5] - firstIndex + 1;
            long start = layout.getCell(row, firstIndex).getStart();
            // Each segment's result range is shifted by the number of cells inserted for the
            // segments before it. For example, with counts 2 and 3 at starts 10 and 20, the
            // results are [10,12] and [22,25].
            newRanges[i * 2] = start + inserted;
            newRanges[i * 2 + 1] = start + inserted + count;
            inserted += count;
        }
        int lastIndex = layout.getRow(segments[last][0]).getCellCount() - 1;
        recordMergeRange(doc, layout, segments[0][0], segments[last][0], layout.getRow(segments[0][0]).getCellAt(segments[0][4]).getRange().getCol(),
                layout.getRow(segments[last][0]).getCellAt(segments[last][5] > lastIndex ? lastIndex : segments[last][5]).getRange().getColEnd());
        int sh = layout.getSheetIndex();
        int plainMode = doc.getViewMode() == 14 ? 1 : 0;
        // Segments are handled from last to first, so inserting cells into a later segment does
        // not move the start offsets still to be read for earlier segments.
        for (int i = last; i >= 0; i--) {
            int row = segments[i][0];
            CellRange cr = layout.getRow(row).getCellAt(segments[i][4]).getRange();
            int rowEnd = cr.getRowEnd();
            int rowSpan = cr.getRowSpan();
            int colSpan = cr.getColSpan();
            int col = segments[i][6];
            int colEnd = col + colSpan - 1;
            int insertIndex = segments[i][4];
            int count = segments[i][5] - insertIndex + 1;
            // Cells to the right move by the column span times the number of copies. For example,
            // a column span of 2 with 3 copies moves them by 6 columns.
            int shift = colSpan * count;
            PageLayout src = layout.getCell(row, insertIndex);
            // A cell that is part of a merge takes its style, content, run style and scale from
            // the merge anchor rather than from itself.
            CellStyle2 cellStyle = TableHelper.getStyleCopy(doc, sh, row, src.isMergeChild() ? src.getMergeParent().getMergeAnchor().getRange().getCol() : col);
            cellStyle.keepFormat = true;
            cellStyle.keepBorder = true;
            CellRef[] vals = getRangeDataArray(doc, layout, src.isMergeChild() ? (CellContent) src.getMergeParent().getMergeAnchor().getContent() : (CellContent) src.getContent());
            CellStyle runStyle = src.isMergeChild() ? src.getMergeParent().getMergeAnchor().getFormat().getStyle() : src.getFormat().getStyle();
            float scale = src.isMergeChild() ? src.getMergedScale() : src.getFormat().getScale();
            long offset = src.getStart();
            // One range operation is recorded for each inserted copy, plus a merge operation when
            // the source covers more than one cell.
            for (int k = 0; k < count; k++) {
                ActionList ua = buildRangeOp(doc, sh, row, col, rowSpan, colSpan, moveNearby);
                if (doc.isRecording()) {
                    doc.record(ua);
                }
                if (rowSpan > 1 || colSpan > 1) {
                    ActionList merge = buildMergeOp(doc, sh, row, col, rowSpan, colSpan);
                    if (doc.isRecording()) {
                        doc.record(merge);
                    }
                }
            }
            for (int r = row; r <= rowEnd; r++) {
                ContainerNode rsubr = layout.getRow(r);
                PageLayout[] cells = new PageLayout[count];
                // Rows with no cell at this column get no inserted cells.
                if (layout.getCellAt(r, col) != null) {
                    if (r == row) {
                        if (doc.isRecording()) {
                            doc.record(new CellCommand(doc, offset, count, 0));
                        }
                        // One character is inserted per new cell, and the offset moves by 1 after
                        // each cell is filled.
                        doc.setSpan(offset, count, true);
                        for (int k = 0; k < count; k++) {
                            CellRange range = new CellRange(row, col + k * colSpan, rowEnd, colEnd + k * colSpan);
                            PageLayout cell;
                            if (plainMode != 0) {
                                cell = new TableSegment(rsubr, range, null, -1, true);
                            } else {
                                cell = new TableSegment(rsubr, range);
                            }
                            cells[k] = cell;
                            cell.setContent(createFormulaCell(doorData, doc, offset, vals[0], vals[1]));
                            applyCellStyle(doc, sh, range.getRow(), range.getCol(), cellStyle);
                            cell.getFormat().setScale(scale);
                            cell.getFormat().mergeStyle(runStyle);
                            offset += 1L;
                        }
                    } else {
                        for (int k = 0; k < count; k++) {
                            CellRange range = new CellRange(r, col + k * colSpan, r, colEnd + k * colSpan);
                            PageLayout cell;
                            if (plainMode != 0) {
                                cell = new TableSegment(rsubr, range, null, -1, true);
                            } else {
                                cell = new TableSegment(rsubr, range);
                            }
                            cells[k] = cell;
                            cell.getFormat().mergeStyle(runStyle);
                        }
                        // Rows below the first row of a merged block can hold a different number
                        // of cells, so the insert position is looked up again by column for each
                        // of these rows.
                        insertIndex = layout.getCellAt(r, col).getIndex();
                    }
                    rsubr.insertCells(doc, insertIndex, 0, cells, textBefore, textAfter);
                    int cellCount = rsubr.getCellCount();
                    int firstMoved = insertIndex + cells.length;
                    // cells after the inserted ones move right by the inserted width
                    if (r == row) {
                        for (int j = firstMoved; j < cellCount; j++) {
                            PageLayout moved = rsubr.getCellAt(j);
                            CellRange old = moved.getRange();
                            CellRange shifted = new CellRange(old.getRow(), old.getCol() + shift, old.getRowEnd(), old.getColEnd() + shift);
                            if (doc.isRecording()) {
                                doc.record(new CellMoveAction(layout, moved.getRow().getIndex(), moved.getIndex(), moved.getRange().clone(), 1));
                            }
                            moved.setRange(shifted);
                        }
                    } else {
                        for (int j = firstMoved; j < cellCount; j++) {
                            PageLayout moved = rsubr.getCellAt(j);
                            CellRange old = moved.getRange();
                            CellRange shifted = new CellRange(r, old.getCol() + shift, r, old.getColEnd() + shift);
                            if (doc.isRecording()) {
                                doc.record(new CellMoveAction(layout, moved.getRow().getIndex(), moved.getIndex(), moved.getRange().clone(), 1));
                            }
                            moved.setRange(shifted);
                        }
                    }
                    // The table's last column grows only when this row now ends past it.
                    int lastCol = rsubr.getCellAt(rsubr.getCellCount() - 1).getRange().getColEnd();
                    int oldLastCol = layout.getLastColumn();
                    if (lastCol > oldLastCol) {
                        if (doc.isRecording()) {
                            int currentLastCol = layout.getLastColumn();
                            doc.record(new ChartStyle(layout, currentLastCol, lastCol, 2));
                        }
                        layout.setLastColumn(lastCol);
                        // The new last column takes the width of the old last column, and every
                        // column from the old last column up to the new last column takes the
                        // width of the column before the old last column. Both widths are read
                        // before any column is changed. For example, if the old last column is 5
                        // and the new last column is 8, column 8 gets the width of column 5, and
                        // columns 5, 6 and 7 get the width of column 4.
                        layout.setColumnWidth(lastCol, layout.getColumnWidth(oldLastCol));
                        float width = layout.getColumnWidth(oldLastCol - 1);
                        for (int j = lastCol - 1; j >= oldLastCol; j--) {
                            layout.setColumnWidth(j, width);
                        }
                        TableHelper.updateColumnLayout(layout);
                    }
                }
            }
        }
        return newRanges;
    }

    private static void recordMergeRange(DocumentModel doc, ShapeNode layout, int fromRow, int toRow, int fromCol, int toCol) {
        // Merge undo is recorded only when merge tracking is enabled and the range is not empty.
        if (isMergeTrackingEnabled() && toRow >= fromRow && toCol >= fromCol) {
            ActionList ua = TableHelper.getMergeManager(doc).createMergeUndo(TableHelper.getSheetAt(doc, layout.getSheetIndex()), fromRow, fromCol, toRow, toCol, true, true, false);
            if (doc.isRecording()) {
                doc.record(ua);
            }
        }
    }

    public static long[] reflowRange(TextEditor editor, DocumentModel doc, long[] ranges, boolean moveNearby) {
        ShapeNode layout = TableHelper.getTableForRanges(doc, ranges);
        if (layout == null) {
            return ranges;
        }
        int[] bounds = getColumnBounds(layout, doc, ranges, moveNearby);
        ContainerNode row = layout.getRowAt(ranges[0], doc);
        int lastCol = row.getCellAt(row.getCellCount() - 1).getRange().getColEnd();
        int colCount = lastCol + 1;
        // The bounds are clamped to the row's last column. For example, with a last column of 5, a
        // first bound of 7 becomes 5 when moving nearby and 4 otherwise, and a second bound of 6
        // or more becomes 5.
        if (moveNearby && bounds[0] >= lastCol) {
            bounds[0] = lastCol;
        } else {
            bounds[0] = bounds[0] >= lastCol ? lastCol - 1 : bounds[0];
        }
        bounds[1] = bounds[1] >= colCount ? colCount - 1 : bounds[1];
        return moveColumnRange(editor, doc, layout, bounds, moveNearby);
    }
}
