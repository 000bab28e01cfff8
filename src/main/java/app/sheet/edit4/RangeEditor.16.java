package app.sheet.edit4;

import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.RowSpanElement;
import app.commands.ActionCommand;
import app.commands.CellCommand;
import app.commands.CellMoveAction;
import app.commands.CellRefAction;
import app.commands.ChartStyle;
import app.doc.layout.DocumentHelper2;
import app.doc.layout.ranges.RangeRegistry;
import app.doc.layout.ranges.RangeStore;
import app.list.format.BorderUndo;
import app.list.format.ListNumbering;
import app.list.format.CellFormatter;
import app.style2.WpDocument;
import app.format2.CellStyle;
import app.format2.CellStyle2;
import app.layout.align.BorderApplier;
import app.border2.TableHelper;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import doc.api.text.model.CellRef;
import doc.api.text.model.DocumentModel;
import doc.api.text.model.TextEvent;
import sheet.edit.ActionList;
import java.util.ArrayList;

public class RangeEditor {
    public static long[] extendRange(TextEditor textEditor, DocumentModel doc, long[] anchor, boolean before) {
        ShapeNode node = TableHelper.getTableForRanges(doc, anchor);
        if (node == null) {
            return anchor;
        }
        int[] span = computeSpan(node, doc, anchor, before);
        ContainerNode line = node.getRowAt(anchor[0], doc);
        int lastColumn = line.getCell(line.getCellCount() - 1).getRange().getEndColumn();
        int columnLimit = lastColumn + 1;
        // Clamp the anchor to the row's last column. Insert-after reads lastColumn after it was
        // decremented, so it lands one column further left.
        if (before && span[0] >= lastColumn) {
            span[0] = lastColumn;
        } else if (span[0] >= lastColumn) {
            lastColumn--;
            span[0] = lastColumn;
        }
        // The count is capped at lastColumn + 1, which is one less in the after case because of
        // the decrement above.
        if (span[1] >= columnLimit) {
            columnLimit--;
            span[1] = columnLimit;
        }
        return doExtendRange(textEditor, doc, node, span, before);
    }

    private static long[] doExtendRange(TextEditor host, DocumentModel doc, ShapeNode table, int[] span, boolean after) {
        if (host == null) {
            AppContext2 ac = ((WpDocument) doc).getAppContext();
            host = EditorHelper.getActiveEditor(ac);
        }
        // Cell references are snapshotted before any structural change, so undo restores them
        // last.
        if (doc.isUndoRecording()) {
            doc.addUndoEdit(new CellRefAction(table));
        }
        boolean[][] rowInfo = findBlankFlags(table, span, after);
        long[][] cellInfo = collectBounds(table, span, after);
        CellFormatter formatter = DocumentHelper2.hasPlugin(6, doc) ? (CellFormatter) doc.getPlugin(6) : null;
        ArrayList indexes = null;
        try {
            doc.lockWrite();
            long editStart = table.getStartOffset();
            long startPos = cellInfo[0][0];
            // The edit may not start before the table; a non-positive length becomes 1 so the undo
            // range is never empty.
            if (startPos < editStart) {
                startPos = editStart;
            }
            long endPos = cellInfo[cellInfo.length - 1][0];
            if (endPos > startPos) {
                endPos -= startPos;
            } else {
                endPos = 1L;
            }
            TextEvent undoRange = newRangeAt(doc, startPos, endPos, 1);
            TextEvent shifted = null;
            if (doc.isUndoRecording()) {
                shifted = newRangeAt(doc, startPos, endPos, 2);
                // The before and after snapshots (flags 0 and 1) bracket the whole edit, so undo
                // replays it as a single table action.
                doc.addUndoEdit(new ActionCommand(table, shifted, 9, 0));
                if (formatter != null) {
                    indexes = new ArrayList<>();
                    doc.addUndoEdit(new BorderUndo(formatter, indexes, false));
                }
            }
            int rows = table.getFlipCount();
            CellStyle2[] styles = new CellStyle2[rows];
            CellRef[] fromRefs = new CellRef[rows];
            CellRef[] toRefs = new CellRef[rows];
            CellStyle[] shadeBack = new CellStyle[rows];
            int startRow = table.getFirstRow();
            int endRow = table.getLevel7();
            // Format and references are captured per row before shifting, because the shift moves
            // the cell at span[0]. Covered cells use their merge origin so the copied style is
            // that of the visible cell.
            for (int r = startRow; r <= endRow; r++) {
                CellRef[] doorPair;
                PageLayout cell = table.getCellAtColumn(r, span[0]);
                if (cell != null && cell.isMerged() && !cell.isMergeOrigin()) {
                    cell = cell.getMergeOrigin();
                }
                if (cell != null) {
                    if (cell.hasLinkedCell()) {
                        cell = cell.getLinkedCell();
                    }
                    styles[r] = ((AttrOps) cell.getAttributes()).getStyleCopy();
                    // Force a full style application on the new cells instead of merging it into
                    // their defaults.
                    styles[r].applyAll = true;
                    styles[r].keepExisting = false;
                    doorPair = getRangeDataArray(doc, table, (RowSpanElement) cell.getContent());
                    fromRefs[r] = doorPair[0];
                    toRefs[r] = doorPair[1];
                    CellRange cr = cell.getRange();
                    // Only the style of merged sources is kept, to be copied onto the new cells.
                    if (cr.getRowSpan() > 1 || cr.getColumnSpan() > 1) {
                        shadeBack[r] = cell.getAttributes().getCellStyle();
                    }
                }
            }
            shiftAfter(doc, table, span, after, undoRange, shifted);
            long[] range = rebuildRange(host, table, doc, cellInfo, span, rowInfo, after, undoRange, shifted, styles, fromRefs, toRefs, shadeBack);
            if (doc.isUndoRecording()) {
                doc.addUndoEdit(new ActionCommand(table, undoRange, 9, 1));
            }
            // Merges are rebuilt after the new cells exist, and list numbering is collected over
            // the edited offsets afterwards.
            rebuildMerges(doc, table);
            if (indexes != null) {
                long[] ranges = new long[]{1, 0, startPos, startPos + endPos};
                ListNumbering.collectListIndexes(doc, indexes, ranges);
            }
            applyCellUpdate(doc, table, undoRange);
            int[] attr = table.getProperties().getStyleInfo();
            // Border styling only runs for table style codes from 1 to 105.
            if (attr[0] <= 105 && attr[0] > 0) {
                BorderApplier.applyToSelectionRange(host, table, attr, false, new int[]{20008, after ? 4 : 3, span[0], span[1]}, false);
            }
            return range;
        } finally {
            doc.unlockWrite();
        }
    }

    public static long[] insertCells(TextEditor host, DocumentModel doc, ShapeNode node, int row, int col, boolean before) {
        int len = node.getRotation();
        int row2 = before ? row : row + 1;
        // Insert-before may point one past the end to append; insert-after is clamped to the last
        // index.
        if (before && row2 >= len) {
            row2 = len;
        } else if (row2 >= len) {
            row2 = len - 1;
        }
        return doInsertCells(host, doc, node, new int[]{row2, col}, before);
    }

    private static long[] doInsertCells(TextEditor host, DocumentModel doc, ShapeNode table, int[] span, boolean after) {
        if (host == null) {
            AppContext2 ac = ((WpDocument) doc).getAppContext();
            host = EditorHelper.getActiveEditor(ac);
        }
        if (doc.isUndoRecording()) {
            doc.addUndoEdit(new CellRefAction(table));
        }
        boolean[][] rowInfo = findBlankFlags(table, span, after);
        long[][] cellInfo = collectBounds(table, span, after);
        CellFormatter formatter = DocumentHelper2.hasPlugin(6, doc) ? (CellFormatter) doc.getPlugin(6) : null;
        ArrayList indexes = null;
        try {
            doc.lockWrite();
            long editStart = table.getStartOffset();
            long startPos = cellInfo[0][0];
            if (startPos < editStart) {
                startPos = editStart;
            }
            long endPos = cellInfo[cellInfo.length - 1][0];
            if (endPos > startPos) {
                endPos -= startPos;
            } else {
                endPos = 1L;
            }
            TextEvent undoRange = newRangeAt(doc, startPos, endPos, 1);
            TextEvent shifted = null;
            if (doc.isUndoRecording()) {
                shifted = newRangeAt(doc, startPos, endPos, 2);
                doc.addUndoEdit(new ActionCommand(table, shifted, 9, 0));
                if (formatter != null) {
                    indexes = new ArrayList<>();
                    doc.addUndoEdit(new BorderUndo(formatter, indexes, false));
                }
            }
            int rows = table.getFlipCount();
            CellStyle2[] styles = new CellStyle2[rows];
            CellRef[] fromRefs = new CellRef[rows];
            CellRef[] toRefs = new CellRef[rows];
            CellStyle[] shadeBack = new CellStyle[rows];
            int startRow = table.getFirstRow();
            int endRow = table.getLevel7();
            for (int r = startRow; r <= endRow; r++) {
                CellRef[] doorPair;
                // Unlike extendRange, covered merge cells are not replaced with their origin here.
                PageLayout cell = table.getCellAtColumn(r, span[0]);
                if (cell != null) {
                    if (cell.hasLinkedCell()) {
                        cell = cell.getLinkedCell();
                    }
                    styles[r] = ((AttrOps) cell.getAttributes()).getStyleCopy();
                    styles[r].applyAll = true;
                    styles[r].keepExisting = false;
                    doorPair = getRangeDataArray(doc, table, (RowSpanElement) cell.getContent());
                    fromRefs[r] = doorPair[0];
                    toRefs[r] = doorPair[1];
                    CellRange cr = cell.getRange();
                    if (cr.getRowSpan() > 1 || cr.getColumnSpan() > 1) {
                        shadeBack[r] = cell.getAttributes().getCellStyle();
                    }
                }
            }
            shiftAfter(doc, table, span, after, undoRange, shifted);
            long[] range = rebuildRange(host, table, doc, cellInfo, span, rowInfo, after, undoRange, shifted, styles, fromRefs, toRefs, shadeBack);
            if (doc.isUndoRecording()) {
                doc.addUndoEdit(new ActionCommand(table, undoRange, 9, 1));
            }
            rebuildMerges(doc, table);
            if (indexes != null) {
                long[] ranges = new long[]{1, 0, startPos, startPos + endPos};
                ListNumbering.collectListIndexes(doc, indexes, ranges);
            }
            applyCellUpdate(doc, table, undoRange);
            int[] attr = table.getProperties().getStyleInfo();
            if (attr[0] <= 105 && attr[0] > 0) {
                BorderApplier.applyToSelectionRange(host, table, attr, false, new int[]{20001, after ? 4 : 3, span[0], span[1]}, false);
            }
            return range;
        } finally {
            doc.unlockWrite();
        }
    }

    /**
     * Empty; it does nothing.
     */
    public static void reserveRows(DocumentModel doc, ShapeNode table, int rowCount, boolean after) {
    }

    public static void shiftAfter(DocumentModel doc, ShapeNode table, int[] span, boolean afterMode, TextEvent undo, TextEvent redo) {
        // Insert-before shifts cells from the span column; insert-after shifts from the next
        // column. span[1] is the number of new columns, so it is the shift distance.
        shiftDoors(doc, table, afterMode ? span[0] : span[0] + 1, span[1], undo, redo);
    }

    private static void shiftDoors(DocumentModel model, ShapeNode owner, int anchor, int delta, TextEvent undoEvent, TextEvent redoEvent) {
        int endRow = owner.getLevel7();
        int startRow = owner.getFirstRow();
        for (int rowIndex = startRow; rowIndex <= endRow; rowIndex++) {
            ContainerNode row = owner.getRow(rowIndex);
            PageLayout anchorCell = owner.getCellAtColumn(rowIndex, anchor);
            if (anchorCell != null) {
                int startIndex = anchorCell.getIndex();
                int rowCount = row.getCellCount();
                for (int idx = startIndex; idx < rowCount; idx++) {
                    CellMoveAction moveAction;
                    if (idx == startIndex) {
                        CellRange range = anchorCell.getRange();
                        // An anchor cell that starts left of the anchor column spans across it, so
                        // only its end column grows by delta and the cell stays put. The change is
                        // recorded into the undo event before the cell is skipped.
                        if (range.getStartColumn() != anchor) {
                            CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn() + delta);
                            if (model.isUndoRecording()) {
                                moveAction = new CellMoveAction(owner, anchorCell.getParentRow().getRowIndex(), anchorCell.getIndex(), anchorCell.getRange().clone(), 1);
                                model.addUndoEdit(moveAction);
                            }
                            anchorCell.attachDoor(newRange);
                            undoEvent.append(newTableSelection(owner, anchorCell, redoEvent));
                            continue;
                        }
                        // An anchor cell starting exactly at the anchor column moves right by
                        // delta as a whole, like every cell after it in the row.
                        CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn() + delta, range.getEndRow(), range.getEndColumn() + delta);
                        if (model.isUndoRecording()) {
                            moveAction = new CellMoveAction(owner, anchorCell.getParentRow().getRowIndex(), anchorCell.getIndex(), anchorCell.getRange().clone(), 1);
                            model.addUndoEdit(moveAction);
                        }
                        anchorCell.attachDoor(newRange);
                        continue;
                    }
                    PageLayout shift = row.getCell(idx);
                    CellRange range = shift.getRange();
                    CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn() + delta, range.getEndRow(), range.getEndColumn() + delta);
                    if (model.isUndoRecording()) {
                        moveAction = new CellMoveAction(owner, shift.getParentRow().getRowIndex(), shift.getIndex(), shift.getRange().clone(), 1);
                        model.addUndoEdit(moveAction);
                    }
                    shift.attachDoor(newRange);
                }
                continue;
            }
            // Rows with no cell at the anchor column are shifted only if their first cell begins
            // right of the anchor; rows ending before the anchor are left alone.
            if (anchor >= owner.getRow(rowIndex).getCell(0).getRange().getStartColumn()) continue;
            int rowCount = row.getCellCount();
            for (int idx = 0; idx < rowCount; idx++) {
                PageLayout shift = row.getCell(idx);
                CellRange range = shift.getRange();
                CellRange newRange = new CellRange(range.getStartRow(), range.getStartColumn() + delta, range.getEndRow(), range.getEndColumn() + delta);
                if (model.isUndoRecording()) {
                    CellMoveAction action = new CellMoveAction(owner, shift.getParentRow().getRowIndex(), shift.getIndex(), (CellRange) range.clone(), 1);
                    model.addUndoEdit(action);
                }
                shift.attachDoor(newRange);
            }
        }
    }

    private static long[] rebuildRange(TextEditor textEditor, ShapeNode ownerShape, DocumentModel model, long[][] anchors, int[] insertArgs,
                                       boolean[][] probeDoors,
                                       boolean shiftRow,
                                       TextEvent eventA, TextEvent eventB, CellStyle2[] styleRows, CellRef[] doorA,
                                       CellRef[] doorB,
                                       CellStyle[] extraStyle) {
        PageLayout rep;
        AppContext2 ac = model.getSystem().getFrame().getAppContext();
        if (textEditor == null) {
            textEditor = EditorHelper.getActiveEditor(ac);
        }
        long layoutKey = textEditor.getCaret().getDot();
        int rowStart = ownerShape.getFirstRow();
        int rowEnd = ownerShape.getLevel7();
        int tableId = ownerShape.getId();
        int sourceCol = insertArgs[0];
        int firstCol = shiftRow ? sourceCol : sourceCol + 1;
        int colCount = insertArgs[1];
        int lastCol = firstCol + colCount - 1;
        int measurementCol = firstCol;
        // When the new columns start at the current column count, i.e. appending at the right
        // edge, there is no column at firstCol yet, so the width is measured on the last existing
        // column instead. Example: 4 columns, firstCol 4, so width comes from column 3.
        if (firstCol == ownerShape.getRotation()) {
            measurementCol = firstCol - 1;
        }
        int rowHeight = 0;
        byte nodeType = ownerShape.getProperties().getKind();
        // For a merged cell under the caret in a table of kind 2, 3 or 4, the width is the sum of
        // the columns the merge covers, read at index r - 1. A merge within a single column adds
        // nothing here, so the width stays 0 and falls to the loop below.
        if ((rep = ownerShape.getCellAtOffset(layoutKey, model)) != null && rep.isMerged() && (nodeType == 2 || nodeType == 3 || nodeType == 4)) {
            TextStyle style = rep.getAttributes();
            int startRowIndex = style.getFirstColumn();
            int endRowIndex = style.getSpanRange().getEndColumn();
            if (startRowIndex != endRowIndex) {
                for (int r = startRowIndex; r <= endRowIndex; r++) {
                    rowHeight += ownerShape.getColumnWidth(r - 1);
                }
            }
        } else {
            rowHeight = ownerShape.getColumnWidth(measurementCol);
        }
        // step back to earlier columns while the measured width is too small to copy
        while (rowHeight < 5.0f && measurementCol > 0) {
            rowHeight = ownerShape.getColumnWidth(--measurementCol);
        }
        ActionList shiftUndo = insertColumns(model, tableId, firstCol, colCount);
        if (model.isUndoRecording()) {
            model.addUndoEdit(shiftUndo);
        }
        for (int col = firstCol; col <= lastCol; col++) {
            ownerShape.setColumnWidth(col, rowHeight);
        }
        if (model.isUndoRecording()) {
            model.addUndoEdit(new ChartStyle(ownerShape, ownerShape.getRotation(), ownerShape.getRotation() + colCount, 2));
        }
        ownerShape.setRotation(ownerShape.getRotation() + colCount);
        boolean spreadMode = model.getDocumentType() == 14;
        DoorData anchorSource = TableHelper.getDoorsAt(tableId, model);
        // Rows are filled from the last to the first. Each insertBlank shifts every later offset,
        // so working bottom-up keeps the offsets already collected for earlier rows valid.
        for (int row = rowEnd; row >= rowStart; row--) {
            ContainerNode rowNode = ownerShape.getRow(row);
            // Rows where the insertion column falls inside a merged cell, or has no cell, get no
            // new cells; the merge is widened by shiftDoors instead.
            if (probeDoors[row][0]) continue;
            PageLayout[] cells = new PageLayout[colCount];
            PageLayout anchor = rowNode.getCell((int) anchors[row][1]);
            // New content goes in just before the anchor cell, or after the end of its linked cell
            // when it has one. odd then grows by one per inserted blank so the created cells sit
            // one after another.
            long odd = anchor.hasLinkedCell() ? anchor.getLinkedCell().getEndOffset() : anchor.getStartOffset();
            anchor.getRange();
            int sCol = firstCol;
            while (sCol <= lastCol) {
                PageLayout created;
                CellRange newRange = new CellRange(row, sCol, row, sCol);
                if (spreadMode) {
                    created = new TableSegment(rowNode, newRange, null, -1, true);
                } else {
                    created = new TableSegment(rowNode, newRange);
                }
                cells[sCol - firstCol] = created;
                // probeDoors[row][1] is always false as set by findBlankFlags, so every created
                // cell gets a blank and content.
                if (probeDoors[row][1]) {
                    ++sCol;
                    continue;
                }
                if (model.isUndoRecording()) {
                    CellCommand skin = new CellCommand(model, odd, 1L, 0);
                    model.addUndoEdit(skin);
                }
                model.insertBlank(odd, 1L, true);
                created.setContent(createFormulaCell(anchorSource, model, odd, doorA[row], doorB[row]));
                if (styleRows[row] != null) {
                    if (styleRows[row].getFlags() != 0) {
                    }
                    styleRows[row].setFlags(0);
                    applyCellStyle(model, tableId, newRange.getTopRow(), newRange.getLeftColumn(), styleRows[row]);
                }
                if (extraStyle[row] != null) {
                    created.getAttributes().setCellStyle(extraStyle[row]);
                }
                ++odd;
                ++sCol;
            }
            // The created cells are spliced in at the anchor's index within the row, so cell order
            // in the row matches column order.
            rowNode.addCells(model, (int) anchors[row][1], 0, cells, eventA, eventB);
        }
        TableHelper.layoutTableRows(ownerShape);
        // Result holds a start and end offset per row, at 2*row and 2*row+1. Rows skipped below
        // stay 0.
        long[] range = new long[2 * ownerShape.getFlipCount()];
        RangeStore rangeStore = RangeRegistry.getStore(model);
        for (int row = rowStart; row <= rowEnd; row++) {
            PageLayout rep1 = ownerShape.getCellAtColumn(row, firstCol);
            if (rep1 == null) continue;
            PageLayout startCell = rep1.isMergeCovered() ? rep1.getMergeOrigin() : rep1;
            range[2 * row] = startCell.getStartOffset();
            PageLayout endCell = ownerShape.getCellAtColumn(row, lastCol);
            if (endCell.isMergeCovered()) {
                endCell = endCell.getMergeOrigin();
            }
            range[2 * row + 1] = endCell.getEndOffset();
            if (rangeStore == null) continue;
            ContainerNode rowRep = ownerShape.getRowAt(range[2 * row], model);
            rowRep.getCellCount();
            // For rows registered in the range store, the returned span is widened by one
            // neighbouring cell: to the cell after the new block when inserting before, or the
            // cell before it otherwise. The one-character nudge keeps it just inside that
            // neighbour.
            if (rangeStore.findRange(rowRep.getStartOffset(), rowRep.getEndOffset()) == null) continue;
            if (shiftRow) {
                PageLayout cellAfter = ownerShape.getCellAtColumn(row, lastCol + 1);
                range[2 * row + 1] = cellAfter.getEndOffset() - 1;
                continue;
            }
            PageLayout cellBefore = ownerShape.getCellAtColumn(row, firstCol - 1);
            range[2 * row] = cellBefore.getStartOffset() + 1;
        }
        return range;
    }

    public static int[] computeSpan(ShapeNode ownerShape, DocumentModel model, long[] anchors, boolean shiftRow) {
        long leadingAnchor = anchors[0];
        long trailingAnchor = anchors[1];
        PageLayout leadingCell = ownerShape.getCellAtOffset(leadingAnchor, model);
        // The end offset is exclusive, so it is stepped back by one to land inside the last
        // selected cell. This is skipped when the range is empty or reversed.
        PageLayout trailingCell = ownerShape.getCellAtOffset(trailingAnchor > leadingAnchor ? trailingAnchor - 1 : trailingAnchor, model);
        // The column count comes from cell indexes within the row, not column numbers, so a merged
        // cell in the selection counts as one.
        int colCount = trailingCell.getIndex() - leadingCell.getIndex() + 1;
        if (trailingCell.hasLinkedCell()) {
            trailingCell = trailingCell.getLinkedCell();
        }
        // Insert-before anchors at the first selected column, insert-after at the last; a linked
        // trailing cell gives its end column.
        return new int[]{shiftRow ? leadingCell.getRange().getStartColumn() : trailingCell.getRange().getEndColumn(), colCount};
    }

    public static boolean[][] findBlankFlags(ShapeNode ownerShape, int[] spanInfo, boolean shiftRow) {
        int sourceCol = spanInfo[0];
        int firstCol = shiftRow ? sourceCol : sourceCol + 1;
        int rowStart = ownerShape.getFirstRow();
        int rowEnd = ownerShape.getLevel7();
        boolean[][] flags = new boolean[ownerShape.getFlipCount()][2];
        for (int row = rowStart; row <= rowEnd; row++) {
            PageLayout firstCell = ownerShape.getCellAtColumn(row, firstCol);
            if (firstCell == null) {
                // Row has no cell at the insertion column; it is skipped when cells are created.
                flags[row][0] = true;
                flags[row][1] = false;
                continue;
            }
            // True when a cell spans into firstCol from the left, so the row gets no new cell
            // there.
            flags[row][0] = !(firstCell.getRange().getStartColumn() == firstCol);
            flags[row][1] = false;
        }
        return flags;
    }

    public static long[][] collectBounds(ShapeNode ownerShape, int[] spanInfo, boolean shiftRow) {
        int sourceCol = spanInfo[0];
        int firstCol = shiftRow ? sourceCol : sourceCol + 1;
        int rowStart = ownerShape.getFirstRow();
        int rowEnd = ownerShape.getLevel7();
        long[][] bounds = new long[ownerShape.getFlipCount()][2];
        for (int row = rowStart; row <= rowEnd; row++) {
            PageLayout firstCell = ownerShape.getCellAtColumn(row, firstCol);
            if (firstCell == null) {
                // Rows with no cell get offset and index 0; rebuildRange never reads them because
                // their blank flag is set.
                bounds[row][0] = 0L;
                bounds[row][1] = 0L;
                continue;
            }
            bounds[row][0] = firstCell.getStartOffset();
            bounds[row][1] = firstCell.getIndex();
        }
        return bounds;
    }

    public static void removeRange(DocumentModel model, long[] range, boolean shiftRows) {
        ShapeNode owner = TableHelper.getTableForRanges(model, range);
        if (owner == null) {
            return;
        }
        int[] spec = computeRangeBounds(owner, model, range, shiftRows, false);
        removeSpan(model, owner, spec, shiftRows);
    }

    public static void deleteCells(TextEditor textEditor, DocumentModel model, long[] range, boolean shiftRows, boolean allowReverse) {
        ShapeNode owner = TableHelper.getTableForRanges(model, range);
        if (owner == null) {
            return;
        }
        if (textEditor == null) {
            AppContext2 ac = ((WpDocument) model).getAppContext();
            textEditor = EditorHelper.getActiveEditor(ac);
        }
        int[] range2 = computeRangeBounds(owner, model, range, shiftRows, allowReverse);
        removeSpan(model, owner, range2, shiftRows);
        int[] attr = owner.getProperties().getStyleInfo();
        if (attr[0] <= 105 && attr[0] > 0) {
            BorderApplier.applyToSelectionRange(textEditor, owner, attr, false, new int[]{20000, shiftRows ? 1 : 2, range2[0], range2[2]}, true);
        }
    }

    public static void deleteCellsAlt(TextEditor textEditor, DocumentModel model, long[] range, boolean shiftRows, boolean allowReverse) {
        ShapeNode owner = TableHelper.getTableForRanges(model, range);
        if (owner == null) {
            return;
        }
        if (textEditor == null) {
            AppContext2 ac = ((WpDocument) model).getAppContext();
            textEditor = EditorHelper.getActiveEditor(ac);
        }
        int[] range2 = computeRangeBounds(owner, model, range, shiftRows, allowReverse);
        removeSpan(model, owner, range2, shiftRows);
        int[] attr = owner.getProperties().getStyleInfo();
        if (attr[0] <= 105 && attr[0] > 0) {
            BorderApplier.applyToSelectionRange(textEditor, owner, attr, false, new int[]{20006, shiftRows ? 1 : 2, range2[0], range2[2]}, true);
        }
    }

    public static void insertLines(TextEditor textEditor, ShapeNode ownerShape, int sourceRow, int span, boolean shiftRow) {
        DocumentModel model = ownerShape.getDocument();
        if (textEditor == null) {
            AppContext2 ac = ((WpDocument) model).getAppContext();
            textEditor = EditorHelper.getActiveEditor(ac);
        }
        PageLayout rep = null;
        int[] spec = new int[4];
        ContainerNode sourceLine = ownerShape.getRow(sourceRow);
        int row = sourceLine.getRowIndex();
        if (shiftRow) {
            spec[0] = row;
            spec[1] = sourceLine.getCellCount();
            int count = 0;
            // Shift mode counts cells not covered by a merge. Otherwise it counts cells that end
            // in this row: origins spanning one row, and covered cells whose merge ends here.
            for (int col = 0; col < spec[1]; col++) {
                rep = ownerShape.getCellAtIndex(spec[0], col);
                if (rep.isMergeCovered()) continue;
                ++count;
            }
            spec[3] = count;
        } else {
            spec[0] = row;
            spec[1] = sourceLine.getCellCount();
            int count = 0;
            for (int col = 0; col < spec[1]; col++) {
                rep = ownerShape.getCellAtIndex(row, col);
                if (rep.isMergeOrigin()) {
                    if (rep.getRange().getRowSpan() > 1) continue;
                    ++count;
                    continue;
                }
                if (rep.getRange().getEndRow() != rep.getMergeOrigin().getRange().getEndRow()) continue;
                ++count;
            }
            spec[3] = count;
        }
        spec[2] = span;
        removeSpan(model, ownerShape, spec, shiftRow);
        int[] attr = ownerShape.getProperties().getStyleInfo();
        if (attr[0] <= 105 && attr[0] > 0) {
            BorderApplier.applyToSelectionRange(textEditor, ownerShape, attr, false, new int[]{20000, shiftRow ? 1 : 2, spec[0], spec[2]}, true);
        }
    }

    private static void removeSpan(DocumentModel model, ShapeNode owner, int[] range, boolean shiftRow) {
        ContainerNode line = owner.getRow(range[0]);
        // Shift mode edits from the row start, otherwise from the row end; the length is always
        // the full row.
        long startPos = shiftRow ? line.getStartOffset() : line.getEndOffset();
        long endPos = line.getEndOffset() - line.getStartOffset();
        boolean[] flags = markChangedCells(owner, range[0], shiftRow);
        CellFormatter formatter = DocumentHelper2.hasPlugin(6, model) ? (CellFormatter) model.getPlugin(6) : null;
        ArrayList indexes = null;
        try {
            model.lockWrite();
            TextEvent undoRange = newRangeAt(model, startPos, endPos, 1);
            TextEvent shifted = null;
            if (model.isUndoRecording()) {
                shifted = newRangeAt(model, startPos, endPos, 2);
                model.addUndoEdit(new ActionCommand(owner, shifted, 9, 0));
                if (formatter != null) {
                    indexes = new ArrayList<>();
                    model.addUndoEdit(new BorderUndo(formatter, indexes, false));
                }
            }
            int cellCount = line.getCellCount();
            CellStyle[] styles = new CellStyle[cellCount];
            PageLayout cell = null;
            for (int col = 0; col < cellCount; col++) {
                // Styles are read from merge origins before the ranges shift, because the shift
                // alters which cell covers which column.
                cell = line.getCell(col).getMergeOrigin();
                styles[col] = cell.getAttributes().getCellStyle();
            }
            // The order matters: ranges shift first, then the duplicate is styled at startPos,
            // then the trailing cells move.
            shiftCellRanges(model, owner, range, shiftRow, undoRange, shifted);
            duplicateRangeWithStyles(model, owner, range, startPos, flags, shiftRow, styles, undoRange, shifted);
            shiftTrailingCells(model, owner, range, shiftRow);
            if (model.isUndoRecording()) {
                model.addUndoEdit(new ActionCommand(owner, undoRange, 9, 1));
            }
            rebuildMerges(model, owner);
            if (indexes != null) {
                long[] ranges = new long[]{1, 0, startPos, startPos + endPos};
                ListNumbering.collectListIndexes(model, indexes, ranges);
            }
            applyCellUpdate(model, owner, undoRange);
        } finally {
            model.unlockWrite();
        }
    }

}
