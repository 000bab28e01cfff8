package app.sheet.edit4;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.ContextPack;
import app.doc.layout.DocumentHelper2;
import app.ui.shape.MarkManager;
import app.style2.TextEditUtil;
import app.format2.CellStyle;
import app.layout.doc.model.DocumentModel;
import app.layout.doc.model.TextEvent;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.PageNode;
import app.layout.page.ShapeNode;
import app.commands.CellCommand;
import app.commands.CellMoveAction;
import app.commands.ChartStyle;
import app.border2.TableHelper;
import sheet.edit.ActionList;
import java.util.ArrayList;

/**
 * Static helpers that delete, compact and measure cell ranges of a table shape. Regions are int
 * triples {row, first cell index, last cell index}, indexes into a row's child list rather than
 * sheet columns.
 */
public class RangeEditor {

    // ============================================================
    // 单元格区域删除
    // ============================================================

    public static boolean deleteCellRanges(DocumentModel model, ShapeNode shapeNode, int[][] negativeRegions,
                                           int[][] originalRegions, long[][] scaledRegions, boolean[][] fullFlags,
                                           boolean isNullRange, TextEvent fromTextEvent, TextEvent toTextEvent) {
        // 清除选区覆盖的单元格内容
        updateRowSpans(model, shapeNode, originalRegions, isNullRange);

        boolean updated = false;
        int regionCount = negativeRegions.length;

        // 从最后一个区域倒序处理
        for (int i = regionCount - 1; i >= 0; i--) {
            int rowIndex = negativeRegions[i][0];

            // ========== Case 1: 整行删除 ==========
            if (fullFlags[i][0]) {
                long endOffset = scaledRegions[i][2];
                int firstRow = negativeRegions[i][0];
                long startOffset = scaledRegions[i][1];

                // firstRow and rowIndex both come from negativeRegions[i][0], so exactly one row
                // is collected here.
                PageNode[] rows = new PageNode[rowIndex - firstRow + 1];
                for (int r = 0; r < rowIndex - firstRow + 1; r++) {
                    rows[r] = shapeNode.getRow(r + firstRow);
                }

                // 清除行内所有单元格
                for (int r = 0; r < rowIndex - firstRow + 1; r++) {
                    PageNode row = rows[r];
                    int cellCount = row.getChildCount();
                    if (cellCount > 0) {
                        // Cells are removed before the row node, so the cell removals fire on a
                        // row that still exists.
                        row.removeChildren(model, 0, cellCount, null, fromTextEvent, toTextEvent);
                    }
                }

                // 通知字符删除
                if (startOffset < endOffset) {
                    notifyRangeRemoved(model, startOffset, endOffset - startOffset);
                }

                // 删除节点
                shapeNode.removeChildren(model, firstRow, rowIndex - firstRow + 1, null, fromTextEvent, toTextEvent);

                // The new last row is the old last row minus the number of removed rows. The undo
                // edit is recorded before setLastRow so it captures the old value.
                int coverCount = shapeNode.getLastRow() - (rowIndex - firstRow + 1);

                // 记录行数变更
                if (model.isUndoEnabled()) {
                    model.addEdit(new ChartStyle(shapeNode, shapeNode.getLastRow(), coverCount, 1));
                }

                shapeNode.setLastRow(coverCount);

                // 删除表格行
                ActionList action = deleteRows(model, shapeNode.getSheetIndex(), firstRow, rowIndex - firstRow + 1);
                // Unlike the other edits in this method, this one is added even when undo is
                // disabled.
                model.addEdit(action);

                shiftDoorsBack(model, shapeNode, firstRow, rowIndex - firstRow + 1);

                updated = true;
                continue;
            }

            // ========== Case 2: 单元格范围删除 ==========
            int colStart = negativeRegions[i][1];
            int colEnd = negativeRegions[i][2];
            ContainerNode rowContainer = shapeNode.getRow(rowIndex);
            int rowCellCount = rowContainer.getChildCount();

            // 跳过无效范围
            if (colStart < 0 && colEnd < 0) continue;
            // The last child of a row is excluded from deletion. Ranges that lie entirely on it
            // are skipped, and colEnd is clamped to cellCount - 2.
            if (colStart >= rowCellCount - 1 && colEnd >= rowCellCount - 1) continue;
            if (colStart > colEnd) continue;

            colStart = Math.max(0, colStart);
            colEnd = Math.min(rowCellCount - 2, colEnd);
            int deleteCount = colEnd - colStart + 1;

            // cellNodes is filled but never read later in this method.
            PageNode[] cellNodes = new PageNode[deleteCount];
            for (int c = 0; c < deleteCount; c++) {
                cellNodes[c] = rowContainer.getCell(c + colStart);
            }

            // 通知字符删除
            long rangeStart = scaledRegions[i][1];
            long rangeEnd = scaledRegions[i][2];
            if (rangeStart < rangeEnd) {
                notifyRangeRemoved(model, rangeStart, rangeEnd - rangeStart);
            }

            // 清除单元格数据
            if (!isNullRange) {
                for (int c = colStart; c <= colEnd; c++) {
                    PageLayout cellNode = rowContainer.getCell(c);
                    cellNode.setData(null);
                }
            }

            // 删除单元格
            rowContainer.removeChildren(model, colStart, colEnd - colStart + 1, null, fromTextEvent, toTextEvent);

            CellRange pos = new CellRange(originalRegions[i][0], originalRegions[i][1],
                    originalRegions[i][0], originalRegions[i][2]);

            // 记录 CellRange 变更
            if (isNullRange) {
                // The shifted range is built from originalRegions rather than the adjusted
                // negative region, which keeps the sheet coordinates.
                ActionList action = shiftRange(model, shapeNode.getSheetIndex(), pos, true);
                if (model.isUndoEnabled()) {
                    model.addEdit(action);
                }
            }
        }

        return updated;
    }

    // ============================================================
    // 区域内容清除与位置通知
    // ============================================================

    private static void updateRowSpans(DocumentModel model, ShapeNode shapeNode, int[][] spans, boolean isNullRange) {
        if (isNullRange) {
            int rowCount = spans.length;
            if (isPreviewEnabled()) {
                // 清除区域内的单元格
                if (spans[rowCount - 1][2] >= spans[0][1]) {
                    ActionList action = TableHelper.getSheetModel(model)
                            .clearCells(TableHelper.getSheetAt(model, shapeNode.getSheetIndex()), spans[0][0], spans[0][1],
                            spans[rowCount - 1][0], spans[rowCount - 1][2], true, false, false);
                    if (model.isUndoEnabled()) {
                        model.addEdit(action);
                    }
                }
            }
        }
    }

    /**
     * The order matters: the undo edit is recorded first, then marks are removed, then offsets
     * shift, then trackers drop the range. The undo edit is created while the range still exists.
     */
    private static void notifyRangeRemoved(DocumentModel model, long start, long length) {
        if (model.isUndoEnabled()) {
            model.addEdit(new CellCommand(model, start, length, 1));
        }
        if (model.hasHandler(0)) {
            ((MarkManager) model.getHandler(0)).removeMarks(start, length, model, true);
        }
        model.adjustOffsets(start, length, true);
        model.getRangeTracker().remove(model, start, length, true);
    }

    private static void notifyRangeChanged(DocumentModel model, ShapeNode shapeNode, long start, long length) {
        if (model.hasHandler(0)) {
            ((MarkManager) model.getHandler(0)).updateMarks(start, length);
        }
        model.adjustOffsets(start, length, true);
        model.getRangeTracker().remove(model, start, length, true);
    }

    protected static void updateRangeState(DocumentModel model, long start, long length) {
        // Both hooks run only when the start offset's area type is 0. The check is repeated after
        // the removal.
        if (TextEditUtil.getAreaType(start) == 0L) {
            TextEditUtil.beforeRemove(model, start, length);
        }
        DocumentHelper2.removeObjects(start, length, model);
        if (TextEditUtil.getAreaType(start) == 0L) {
            TextEditUtil.afterRemove(model, start, length);
        }
        if (model.isUndoEnabled()) {
            model.addEdit(new CellCommand(model, start, length, 1));
        }
        model.adjustOffsets(start, length, true);
        model.getRangeTracker().remove(model, start, length, true);
    }

    private static void shiftCellsToOrigin(DocumentModel model, ShapeNode shapeNode,
                                            TextEvent fromTextEvent, TextEvent toTextEvent, boolean isNullRange) {
        int rowCount = shapeNode.getRows().size();
        // The origin column is the smallest first column of any row's first cell. The origin row
        // is read from row 0 only.
        int originColumn = Integer.MAX_VALUE;
        int originRow = Integer.MAX_VALUE;
        for (int r = 0; r < rowCount; r++) {
            ContainerNode row = shapeNode.getRow(r);
            PageLayout cellNode = row.getCell(0);
            CellRange cellRange = cellNode.getRange();
            originColumn = Math.min(cellRange.getFirstColumn(), originColumn);
            if (r == 0) {
                originRow = Math.min(cellRange.getFirstRow(), originRow);
            }
        }

        // Only a table whose origin is already at or before 0 in both axes is left unmoved. In
        // every other case both offsets are subtracted from each cell.
        if (originColumn <= 0 && originRow <= 0) {
            // 已在原点，无需位移
        } else {
            for (int r = 0; r < rowCount; r++) {
                ContainerNode row = shapeNode.getRow(r);
                int cellCount = row.getChildCount();
                for (int c = 0; c < cellCount; c++) {
                    PageLayout cellNode = row.getCell(c);
                    CellRange newRange = cellNode.getRange();
                    CellRange updatedRange = new CellRange(
                            newRange.getFirstRow() - originRow,
                            newRange.getFirstColumn() - originColumn,
                            newRange.getLastRow() - originRow,
                            newRange.getLastColumn() - originColumn
                    );
                    if (model.isUndoEnabled() && isNullRange) {
                        model.addEdit(new CellMoveAction(shapeNode, cellNode.getParentNode().getIndex(), cellNode.getIndex(),
                                cellNode.getRange().clone(), 1));
                    }
                    cellNode.attachDoor(updatedRange);
                }
            }
        }

        // 删除左侧空列
        int contextIndex = shapeNode.getSheetIndex();
        // The columns left of the origin are deleted, and their summed width is taken off the
        // table width. For example, an origin column of 2 with widths 10 and 12 removes 22.
        int sheetLeft = originColumn;
        if (sheetLeft > 0) {
            // 累计删除列的宽度
            float deletedWidth = 0;
            for (int c = 0; c < sheetLeft; c++) {
                deletedWidth += shapeNode.getColumnWidth(c);
            }
            ActionList action = deleteColumns(model, contextIndex, 0, sheetLeft);
            if (model.isUndoEnabled()) {
                model.addEdit(action);
            }
            BinderImpl.reduceTableWidth(shapeNode, deletedWidth);
        }

        // 删除顶部空行
        if (originRow > 0) {
            ActionList action = deleteRows(model, contextIndex, 0, originRow);
            if (model.isUndoEnabled()) {
                model.addEdit(action);
            }
        }
    }

    public static void compactEmptyLines(DocumentModel model, ShapeNode shapeNode,
                                         TextEvent fromTextEvent, TextEvent toTextEvent,
                                         boolean isNullRange) {
        // The cells must first be moved so the table starts at row 0 and column 0. The
        // empty-column scan and the width merge below both index columns from 0.
        shiftCellsToOrigin(model, shapeNode, fromTextEvent, toTextEvent, isNullRange);

        int coverCount = shapeNode.getRows().size();
        int sheetCount = shapeNode.getLastColumn() + 1;
        int removedCount = 0;
        boolean[] compactFlags = new boolean[sheetCount];
        ContextPack contextPack = TableHelper.getSheetAt(model, shapeNode.getSheetIndex());

        // Step 1: 标记所有行都为空的列
        for (int s = 1; s < sheetCount; s++) {
            int r;
            // The null test runs before the bound check, so getCellValue is also called with r ==
            // coverCount. The column counts as empty only when the loop reaches coverCount.
            for (r = 0; TableHelper.getCellValue(contextPack, r, s) == null && r < coverCount; r++) {
            }
            compactFlags[s] = r == coverCount;
            if (compactFlags[s]) removedCount++;
        }

        // 记录行列数变更
        if (model.isUndoEnabled() && isNullRange) {
            ChartStyle newSC = new ChartStyle(shapeNode, shapeNode.getLastColumn(), sheetCount - 1 - removedCount, 2);
            ChartStyle newSC2 = new ChartStyle(shapeNode, shapeNode.getLastRow(), coverCount - 1, 1);
            model.addEdit(newSC);
            model.addEdit(newSC2);
        }
        shapeNode.setLastRow(coverCount - 1);
        shapeNode.setLastColumn(sheetCount - 1 - removedCount);

        if (removedCount <= 0) return;

        // Step 2: 调整单元格位置
        for (int r = 0; r < coverCount; r++) {
            ContainerNode row = shapeNode.getRow(r);
            int cCount = row.getChildCount();
            int cRight = row.getCell(cCount - 1).getRange().getEndColumn();
            int cLeft = row.getCell(0).getRange().getFirstColumn();

            // 收缩跨越空列的单元格结束列
            for (int c = Math.min(sheetCount - 1, cRight); c >= cLeft; c--) {
                int column = c;
                while (compactFlags[c] && c >= 0) c--;
                if (column > c) {
                    PageLayout cell = row.getCell(indexOfCellAt(row, column));
                    if (cell != null) {
                        CellRange cellRange = cell.getRange();
                        CellRange updatedRange = new CellRange(cellRange.getStartRow(), cellRange.getStartColumn(),
                                cellRange.getEndRow(), cellRange.getEndColumn() - (column - c));
                        if (model.isUndoEnabled() && isNullRange) {
                            model.addEdit(new CellMoveAction(shapeNode, cell.getParentNode().getIndex(), cell.getIndex(),
                                    cell.getRange().clone(), 1));
                        }
                        cell.attachDoor(updatedRange);
                        if (fromTextEvent != null) {
                            fromTextEvent.addSelection(newTableSelection(shapeNode, cell, toTextEvent));
                        }
                    }
                }
            }

            // 按左侧空列数前移单元格
            for (int c = cCount - 1; c >= 0; c--) {
                PageLayout cell = row.getCell(c);
                CellRange cellRange = cell.getRange();
                int column = cellRange.getStartColumn();
                int emptyCount = 0;
                // This counts the empty columns at or left of the cell's start column, including
                // the start column itself. For example, with columns 1 and 3 empty, a cell
                // starting at 4 moves left by 2 to column 2.
                while (column >= 0) {
                    emptyCount = emptyCount + (compactFlags[column] ? 1 : 0);
                    column--;
                }
                if (emptyCount > 0) {
                    CellRange updatedRange = new CellRange(cellRange.getStartRow(), cellRange.getStartColumn() - emptyCount,
                            cellRange.getEndRow(), cellRange.getEndColumn() - emptyCount);
                    if (model.isUndoEnabled() && isNullRange) {
                        model.addEdit(new CellMoveAction(shapeNode, cell.getParentNode().getIndex(), cell.getIndex(),
                                cell.getRange().clone(), 1));
                    }
                    cell.attachDoor(updatedRange);
                }
            }
        }

        // 删除空列
        int context = shapeNode.getSheetIndex();
        // Columns are removed right to left so that the indexes of empty columns still to be
        // processed do not shift.
        for (int c = sheetCount - 1; c >= 0; c--) {
            if (compactFlags[c]) {
                // The width kept for column c-1 is the sum of the two values read for c and c-1,
                // so that column absorbs the deleted one.
                float width = getRowHeightInContext(model, context, c) + getRowHeightInContext(model, context, c - 1);
                CellStyle[] dataArray = new CellStyle[coverCount];
                for (int r = 0; r < coverCount; r++) {
                    dataArray[r] = BinderImpl.getCellStyle(model, shapeNode, context, r, c);
                }

                // 复制 CellStyle 到左侧列
                for (int r = 0; r < coverCount; r++) {
                    // The styles of the deleted column are copied onto the column to its left
                    // before it is removed, so they survive the deletion.
                    BinderImpl.setCellStyle(model, context, r, c - 1, r, c - 1, (short) 8, dataArray[r]);
                }

                // 删除列
                ActionList action = deleteColumn(model, context, c);
                if (model.isUndoEnabled() && isNullRange) {
                    model.addEdit(action);
                }

                // 合并列宽到左侧列
                shapeNode.setColumnWidth(c - 1, width);
            }
        }

        // 刷新表格
        TableHelper.layoutTableRows(shapeNode);
    }

    // ============================================================
    // 单元格范围计算
    // ============================================================

    public static int[][] computeSpanBounds(DocumentModel model, ShapeNode shapeNode,
                                            int cellStart, int cellRight) {
        int rowCount = shapeNode.getRowCount();
        int[][] spans = new int[rowCount][];

        for (int r = 0; r < rowCount; r++) {
            ContainerNode row = shapeNode.getRow(r);
            int cellCount = row.getChildCount();
            // The end column of the second-to-last child is used as the cap for cellRight, so the
            // last child is never reached by a right-bound search.
            int cellRightIndex = row.getCell(cellCount - 2).getRange().getEndColumn();

            spans[r] = new int[3];
            spans[r][0] = r;

            // 搜索起始列
            int startIndex = searchCellIndex(row, cellStart, 0, cellCount - 2);
            // When the start column is not found, a column before the row's first column maps to
            // 0. Otherwise it maps to the trailing child, cellCount - 1.
            spans[r][1] = startIndex == -1 ? (cellStart < row.getFirstColumn() ? 0 : cellCount - 1) : startIndex;

            // 搜索结束列
            int endIndex = startIndex == cellCount - 1 ? cellCount - 1 : searchCellIndex(row, Math.min(cellRight, cellRightIndex), 0, cellCount - 2);
            spans[r][2] = endIndex;
        }

        return spans;
    }

    // ============================================================
    // 将文本范围拆分为行区域
    // ============================================================

    public static int[][][] splitSpanGroups(DocumentModel model, ShapeNode shapeNode, long[] rangeArray) {
        int[][] rowSpans = mapRangesToSpansClamped(model, shapeNode, rangeArray);
        int spanCount = rowSpans.length;
        ArrayList<int[][]> expandedSpans = new ArrayList<>();

        // 计算扩展范围
        for (int i = 0; i < spanCount; i++) {
            int rowIndex = rowSpans[i][0];
            int cellCount = shapeNode.getRow(rowIndex).getChildCount();
            // An end on the trailing child is pulled back to cellCount - 2, but only when the span
            // covers more than one cell. A selection of only the trailing child keeps that child.
            rowSpans[i][2] = rowSpans[i][2] == cellCount - 1 && rowSpans[i][2] > rowSpans[i][1] ? cellCount - 2 : rowSpans[i][2];

            for (int j = rowSpans[i][1]; j <= rowSpans[i][2]; j++) {
                collectSpanChildren(shapeNode, i, j, expandedSpans, rowSpans);
            }
        }

        int expandedCount = expandedSpans.size();
        if (expandedCount == 0) {
            // With no merged cells reaching downward, the row spans are returned unsorted and
            // unmerged as a single group.
            return new int[][][]{rowSpans};
        }

        // 合并扩展范围
        ArrayList<int[]> spanList = new ArrayList<>();
        for (int i = 0; i < expandedCount; i++) {
            int[][] range = expandedSpans.get(i);
            for (int[] r : range) {
                spanList.add(r);
            }
        }

        int originalCount = rowSpans.length;
        int totalCount = originalCount + spanList.size();

        int[][] allSpans = new int[totalCount][3];
        System.arraycopy(rowSpans, 0, allSpans, 0, originalCount);
        for (int i = originalCount; i < totalCount; i++) {
            allSpans[i] = spanList.get(i - originalCount);
        }

        // 排序并合并同一行的范围
        sortSpans(allSpans);
        return mergeOverlappingSpans(allSpans);
    }

    private static void collectSpanChildren(ShapeNode shapeNode, int startRow, int startColumn,
                                             ArrayList<int[][]> output, int[][] selectionSpans) {
        PageLayout cell = shapeNode.getRow(selectionSpans[startRow][0]).getCell(startColumn);
        if (cell.isCovered()) return;

        CellRange cellRange = cell.getRange();
        int spanRow = cellRange.getEndRow();
        int spanRowIndex = spanRow - selectionSpans[startRow][0];

        // Only the origin of a merge that reaches below the current selection row adds child rows.
        // Each child row spans the origin's column extent.
        if (!cell.isMerged() || !cell.isMergeOrigin() || spanRowIndex <= 0) return;

        int deltaXStart = cellRange.getStartColumn();
        int deltaXEnd = cellRange.getEndColumn();
        int baseRow = selectionSpans[startRow][0];
        int rowCount = spanRow - baseRow;

        if (rowCount > 0) {
            int[][] childRanges = new int[rowCount][3];
            for (int i = 0; i < rowCount; i++) {
                int rowIdx = baseRow + i + 1;
                ContainerNode childRow = shapeNode.getRow(rowIdx);
                // A row that getRow returns as null leaves its triple as {0,0,0}.
                if (childRow != null) {
                    childRanges[i][0] = rowIdx;
                    childRanges[i][1] = indexOfCellAt(childRow, deltaXStart);
                    childRanges[i][2] = indexOfCellAt(childRow, deltaXEnd);
                }
            }
            output.add(childRanges);
        }
    }

    public static int[][] mapRangesToSpans(DocumentModel model, ShapeNode shapeNode, long[] rangeArray) {
        int rangeCount = rangeArray.length / 2;
        int[][] spans = new int[rangeCount][3];
        for (int i = 0; i < rangeCount; i++) {
            int rowIdx = shapeNode.rowIndexAt(model, rangeArray[i * 2]);
            ContainerNode row = shapeNode.getRow(rowIdx);
            int cellCount = row.getChildCount();
            int startIdx = row.cellIndexAt(model, rangeArray[i * 2]);
            // An empty range (end <= start) maps to the cell at its start. Otherwise the end is
            // exclusive, so end - 1 is looked up.
            int endIdx = row.cellIndexAt(model, rangeArray[i * 2 + 1] > rangeArray[i * 2] ? rangeArray[i * 2 + 1] - 1 : rangeArray[i * 2]);
            spans[i][0] = rowIdx;
            spans[i][1] = startIdx;
            // This caps the end at cellCount - 2, which excludes the trailing child. The clamped
            // variant below caps it at cellCount - 1.
            spans[i][2] = startIdx != cellCount - 1 ? Math.min(endIdx, cellCount - 2) : cellCount - 1;
        }
        return spans;
    }

    private static int[][] mapRangesToSpansClamped(DocumentModel model, ShapeNode shapeNode, long[] rangeArray) {
        int rangeCount = rangeArray.length / 2;
        int[][] spans = new int[rangeCount][3];
        for (int i = 0; i < rangeCount; i++) {
            int rowIdx = shapeNode.rowIndexAt(model, rangeArray[i * 2]);
            ContainerNode row = shapeNode.getRow(rowIdx);
            int cellCount = row.getChildCount();
            int startIdx = row.cellIndexAt(model, rangeArray[i * 2]);
            int endIdx = row.cellIndexAt(model, rangeArray[i * 2 + 1] > rangeArray[i * 2] ? rangeArray[i * 2 + 1] - 1 : rangeArray[i * 2]);
            spans[i][0] = rowIdx;
            spans[i][1] = startIdx;
            spans[i][2] = startIdx != cellCount - 1 ? Math.min(endIdx, cellCount - 1) : cellCount - 1;
        }
        return spans;
    }

    // ============================================================
    // 范围排序和合并
    // ============================================================

    private static void sortSpans(int[][] spans) {
        // This is two insertion-sort passes, the first by end index and the second by row. The
        // second pass is stable, so the result is ordered by row and then by end index within each
        // row. Merging depends on spans of the same row being adjacent.
        int spanCount = spans.length;
        for (int x = 0; x < spanCount; x++) {
            int k = x;
            while (k > 0 && spans[k - 1][2] > spans[k][2]) {
                swapSpanRows(spans, k, k - 1);
                k--;
            }
        }
        for (int x = 0; x < spanCount; x++) {
            int k = x;
            while (k > 0 && spans[k - 1][0] > spans[k][0]) {
                swapSpanRows(spans, k, k - 1);
                k--;
            }
        }
    }

    private static int[][][] mergeOverlappingSpans(int[][] spans) {
        int spanCount = spans.length;
        int mergedCount = spanCount;
        int[][] overlayRanges = new int[spanCount][3];
        // Slots in overlayRanges that stay unset remain {0,0,0}; callers read the second array
        // only when it is returned.
        boolean hasOverlay = false;

        for (int k = spanCount - 1; k > 0; k--) {
            if (spans[k][0] == spans[k - 1][0]) {
                int prevStart = spans[k - 1][1];
                int curStart = spans[k][1];
                int prevEnd = spans[k - 1][2];
                int curEnd = spans[k][2];

                spans[k - 1][1] = Math.min(spans[k][1], spans[k - 1][1]);
                spans[k - 1][2] = Math.max(spans[k][2], spans[k - 1][2]);

                // Move remaining elements left
                for (int m = k; m < spanCount - 1; m++) {
                    swapSpanRows(spans, m, m + 1);
                }
                mergedCount--;

                // Detect overlay
                if (Math.abs(prevEnd - curStart) != 1 && Math.abs(prevStart - curEnd) != 1) {
                    // An overlay is recorded only when neither span contains the other, that is,
                    // when the two partly overlap.
                    if ((prevStart > curStart || prevEnd < curEnd) && (prevStart < curStart || prevEnd > curEnd)) {
                        // This stores a reference to the array that the shift loop has just moved,
                        // not a copy of the merged span.
                        overlayRanges[k] = spans[k];
                        hasOverlay = true;
                    }
                }
            }
        }

        // Return trimmed array
        int[][] result = new int[mergedCount][3];
        System.arraycopy(spans, 0, result, 0, mergedCount);

        if (hasOverlay) {
            return new int[][][]{result, overlayRanges};
        }
        return new int[][][]{result};
    }

    private static void swapSpanRows(int[][] arr, int x, int y) {
        int[] temp = arr[x];
        arr[x] = arr[y];
        arr[y] = temp;
    }

    // ============================================================
    // 多单元格区域处理
    // ============================================================

    public static void applyRangeChange(DocumentModel model, int sheetIndex, CellRange range) {
        // Single cells are skipped; only ranges larger than one cell in either direction are
        // cleared.
        if (range.getColumnCount() > 1 || range.getRowCount() > 1) {
            ActionList action = clearRangeWithUndo(model, sheetIndex, range.getStartRow(), range.getStartColumn(),
                    range.getRowCount(), range.getColumnCount());
            if (model.isUndoEnabled()) {
                model.addEdit(action);
            }
        }
    }

    // ============================================================
    // 单元格范围转换为文本偏移
    // ============================================================

    public static long[][] toCellBounds(ShapeNode shapeNode, int[][] cellSelection, boolean[][] stateFlags) {
        int selectionCount = cellSelection.length;
        long[][] rangeOffsets = new long[selectionCount][3];

        for (int i = 0; i < selectionCount; i++) {
            int rowIndex = cellSelection[i][0];
            ContainerNode row = shapeNode.getRow(rowIndex);
            int cellCount = row.getChildCount();

            // Skipped entries keep {0,0,0} in the result, so callers cannot tell them apart from
            // row 0 starting at offset 0.
            if (cellSelection[i][2] < 0 || cellSelection[i][1] > cellCount - 1) continue;

            int cellLeft = Math.max(0, cellSelection[i][1]);
            int cellRight = Math.min(cellCount - 1, cellSelection[i][2]);
            if (cellLeft < 0 || cellRight < 0) continue;

            PageLayout cellStart = row.getCell(cellLeft);
            // When the state flag is set, the end offset extends to the row's trailing child.
            PageLayout cellEnd = row.getCell(stateFlags[i][0] ? cellCount - 1 : cellRight);

            rangeOffsets[i][0] = rowIndex;
            rangeOffsets[i][1] = cellStart.getStartOffset();
            rangeOffsets[i][2] = cellEnd.getEndOffset();
        }

        return rangeOffsets;
    }

    // ============================================================
    // 完整性验证
    // ============================================================

    public static boolean isFullColumnSpan(ShapeNode shapeNode, int[][] negativeRegions) {
        int regionCount = negativeRegions.length;
        if (regionCount > 0) {
            for (int r = 0; r < regionCount; r++) {
                ContainerNode rowContainer = shapeNode.getRow(negativeRegions[r][0]);
                if (negativeRegions[r][1] != 0) return false;
                if (!(negativeRegions[r][2] == rowContainer.getChildCount() - 2 || negativeRegions[r][2] == rowContainer.getChildCount() - 1)) return false;
            }
            return true;
        }
        return false;
    }

    public static boolean isFullSpan(DocumentModel model, ShapeNode shapeNode, long[] rangeArray) {
        int[][][] redrawRegions = splitSpanGroups(model, shapeNode, rangeArray);
        return isFullRowRange(shapeNode, redrawRegions[0]);
    }

    public static boolean isFullRowRange(ShapeNode shapeNode, int[][] rowSpans) {
        int rowCount = shapeNode.getRowCount();
        // The span count must equal the row count, and spans are read by position i. It is assumed
        // that span i describes row i.
        if (rowCount == rowSpans.length) {
            for (int i = 0; i < rowCount; i++) {
                ContainerNode row = shapeNode.getRow(i);
                int cellCount = row.getChildCount();
                if (rowSpans[i][1] != 0) return false;
                if (!(rowSpans[i][2] == cellCount - 1 || rowSpans[i][2] == cellCount - 2)) return false;
            }
            return true;
        }
        return false;
    }

    private static boolean isBlockedMove(ShapeNode shapeNode, int[][] negativeRegions) {
        int spanCount = negativeRegions.length;
        int coverCount = shapeNode.getRowCount();

        if (spanCount == coverCount) {
            int firstRow = negativeRegions[0][0];
            int lastRow = negativeRegions[spanCount - 1][0];
            // When every row is selected, every non-covered cell must overlap the column bounds.
            // Any cell lying entirely outside them returns false.
            if (firstRow != shapeNode.getFirstRow() || lastRow != shapeNode.getLastRow()) return false;

            int selectionCount = negativeRegions.length;
            int[] rowBounds = getSpanEdgeBounds(shapeNode, negativeRegions);
            for (int i = 0; i < selectionCount; i++) {
                for (int c = negativeRegions[i][1]; c <= negativeRegions[i][2]; c++) {
                    PageLayout cell = shapeNode.getCell(negativeRegions[i][0], c);
                    if (cell.isCovered()) continue;
                    CellRange cellRange = cell.getRange();
                    if (cellRange.getStartColumn() > rowBounds[1] || cellRange.getEndColumn() < rowBounds[0]) return false;
                }
            }
            return true;
        } else {
            // 其他情况需要检查
            int startCol = shapeNode.getCell(negativeRegions[0][0], negativeRegions[0][1]).getRange().getStartRow();
            int startEnd = shapeNode.getCell(negativeRegions[spanCount - 1][0], negativeRegions[spanCount - 1][1]).getRange().getEndRow();
            if (startCol != shapeNode.getFirstRow() || startEnd != shapeNode.getLastRow()) return false;

            int selectionCount = negativeRegions.length;
            int[] rowBounds = getSpanEdgeBounds(shapeNode, negativeRegions);
            for (int i = 0; i < selectionCount; i++) {
                for (int c = negativeRegions[i][1]; c <= negativeRegions[i][2]; c++) {
                    PageLayout cell = shapeNode.getCell(negativeRegions[i][0], c);
                    if (cell.isCovered()) continue;
                    CellRange cellRange = cell.getRange();
                    if (cellRange.getStartColumn() > rowBounds[1] && cellRange.getEndColumn() < rowBounds[0]) return false;
                }
            }
            return true;
        }
    }

    public static boolean canMoveSpan(ShapeNode shapeNode, int[][] cellSelection, int[] bounds) {
        int selectionCount = cellSelection.length;
        int rowCount = shapeNode.getRowCount();

        // Selecting every row always allows the move, without checking columns.
        if (selectionCount == rowCount) return true;

        int firstRow = cellSelection[0][0];
        int lastRow = cellSelection[selectionCount - 1][0];
        PageLayout firstCell = shapeNode.getCell(firstRow, cellSelection[0][1]);
        PageLayout lastCell = shapeNode.getCell(lastRow, cellSelection[selectionCount - 1][1]);

        if (firstCell.getRange().getStartRow() != shapeNode.getFirstRow() || lastCell.getRange().getEndRow() != shapeNode.getLastRow()) {
            return false;
        }

        for (int i = 0; i < cellSelection.length; i++) {
            for (int c = cellSelection[i][1]; c <= cellSelection[i][2]; c++) {
                if (shapeNode.getCell(cellSelection[i][0], c).isCovered()) continue;
                CellRange cellRange = shapeNode.getCell(cellSelection[i][0], c).getRange();
                if (cellRange.getStartColumn() > bounds[1] && cellRange.getEndColumn() < bounds[0]) {
                    return false;
                }
            }
        }

        return true;
    }

    public static int[] getSpanEdgeBounds(ShapeNode shapeNode, int[][] cellSelection) {
        int[] result = new int[2];
        ContainerNode rowContainer = shapeNode.getRow(cellSelection[0][0]);
        PageLayout startCell = rowContainer.getCell(cellSelection[0][1]);
        PageLayout endCell = rowContainer.getCell(cellSelection[0][2]);

        int selectionCount = cellSelection.length;
        // A leading covered cell is dropped and the bounds are computed recursively from the
        // remaining rows. A single covered row falls through and uses its own range.
        if (startCell.isCovered() && selectionCount > 1) {
            int[][] trimmed = new int[selectionCount - 1][3];
            System.arraycopy(cellSelection, 1, trimmed, 0, selectionCount - 1);
            return getSpanEdgeBounds(shapeNode, trimmed);
        }

        result[0] = startCell.getRange().getStartColumn();
        result[1] = endCell.getRange().getEndColumn();

        for (int i = 1; i < selectionCount; i++) {
            PageLayout colCell = shapeNode.getRow(cellSelection[i][0]).getCell(cellSelection[i][1]);
            if (colCell != null) {
                // The bounds narrow to the intersection. A row's cell counts only if it is not
                // covered and either has content or starts at column 0.
                if ((colCell.getContent() != null || colCell.getRange().getStartColumn() == 0) && !colCell.isCovered()) {
                    result[0] = Math.max(result[0], colCell.getRange().getStartColumn());
                }

                PageLayout rowCell = shapeNode.getRow(cellSelection[i][0]).getCell(cellSelection[i][2]);
                if (rowCell != null && (rowCell.getContent() != null || rowCell.getRange().getStartColumn() == 0) && !rowCell.isCovered()) {
                    result[1] = Math.min(result[1], rowCell.getRange().getEndColumn());
                }
            }
        }

        return result;
    }
}
