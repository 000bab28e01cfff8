package app.sheet.edit4;

import app.doors.model.AppOptions;
import app.doc.attrs.FormulaContent;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.format.CellStyle;
import app.format2.CellStyle2;
import app.commands.ActionCommand;
import app.commands.CellCommand;
import app.commands.CellMoveAction;
import app.sheet.edit4.undo.TableSizeCommand;
import app.tables.util.LayoutLookup;
import app.border2.TableHelper;
import app.text.doc.model.CellRef;
import app.text.doc.model.DocumentModel;
import app.text.doc.model.TextEvent;
import app.text.doc.model.TextRun;
import app.text.doc.view.LayoutNode;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.PageNode;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.text.table.view.TableLayoutView;
import sheet.edit.ActionList;
import app.style2.CellLookup;
import app.style2.ObjectNode;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel;
import emo.system.link.ClipItem;
import java.util.ArrayList;

public class RangeEditor {

    /**
     * Only the first row and its column span in ranges are checked.
     */
    public static boolean isRangeBlank(ShapeNode table, int[][] ranges) {
        ContainerNode row = table.getRow(ranges[0][0]);
        int col1 = ranges[0][1];
        int col2 = ranges[0][2];
        for (int col = col1; col <= col2; ++col) {
            PageLayout cell = row.getCell(col);
            // The range is not blank when a cell there is locked and has a positive tracking
            // value.
            if (cell.isLocked() && cell.getAttributes().getTracking() > 0.0F)
                return false;
        }
        return true;
    }

    private static PageLayout buildRangeMerge(TextEditor editor, DocumentModel doc, ShapeNode table, int row1, int col1, int row2, int col2, boolean repaint, boolean collapse) {
        // Nothing is merged when both corners already belong to the same owner cell.
        if (table.getCell(row1, col1).getParent() == table.getCell(row2, col2).getParent()) return null;
        int length = row2 - row1 + 1;
        int[][] rowColBegColEnd = new int[length][3];
        for (int row = row1; row <= row2; ++row) {
            PageLayout begCell = table.getCell(row, col1);
            PageLayout endCell = table.getCell(row, col2);
            // Covered cells are replaced by the cell that covers them, so each row records the
            // true start row and index of its first and last cell.
            if (begCell.isCovered()) begCell = begCell.getParent();
            if (endCell.isCovered()) endCell = endCell.getParent();
            int begCol = begCell.getIndex();
            int endCol = endCell.getIndex();
            rowColBegColEnd[row - row1][0] = begCell.getRange().getStartRow();
            rowColBegColEnd[row - row1][1] = begCol;
            rowColBegColEnd[row - row1][2] = endCol;
        }
        return applyRowResize(editor, doc, table, rowColBegColEnd, collapse, false);
    }

    private static PageLayout mergeRangeWithStyles(DocumentModel doc, ShapeNode table, int row1, int col1, int row2, int col2, boolean repaint, boolean collapse, TextEvent event, TextEvent undoEvent) {
        if (table.getCell(row1, col1).getParent() == table.getCell(row2, col2).getParent()) return null;
        int length = row2 - row1 + 1;
        int[][] rowColBegColEnd = new int[length][3];
        CellStyle2 cellStyle2 = TableHelper.getStyleCopy(doc, table.getTableId(), row1, col1);
        for (int row = row1; row <= row2; ++row) {
            PageLayout begCell = table.getCell(row, col1);
            PageLayout endCell = table.getCell(row, col2);
            if (begCell.isCovered()) begCell = begCell.getParent();
            if (endCell.isCovered()) endCell = endCell.getParent();
            int begCol = begCell.getIndex();
            int endCol = endCell.getIndex();
            rowColBegColEnd[row - row1][0] = begCell.getRange().getStartRow();
            rowColBegColEnd[row - row1][1] = begCol;
            rowColBegColEnd[row - row1][2] = endCol;
        }
        return mergeCellBlock(table, doc, rowColBegColEnd, event, undoEvent, cellStyle2, collapse, false);
    }

    public static PageLayout buildRangeMergeDeferred(TextEditor editor, DocumentModel doc, ShapeNode table, int row1, int col1, int row2, int col2, boolean repaint, boolean collapse) {
        if (table.getCell(row1, col1).getParent() == table.getCell(row2, col2).getParent()) return null;
        int length = row2 - row1 + 1;
        int[][] rowColBegColEnd = new int[length][3];
        for (int row = row1; row <= row2; ++row) {
            PageLayout begCell = table.getCell(row, col1);
            PageLayout endCell = table.getCell(row, col2);
            if (begCell.isCovered()) begCell = begCell.getParent();
            if (endCell.isCovered()) endCell = endCell.getParent();
            int begCol = begCell.getIndex();
            int endCol = endCell.getIndex();
            rowColBegColEnd[row - row1][0] = begCell.getRange().getStartRow();
            rowColBegColEnd[row - row1][1] = begCol;
            rowColBegColEnd[row - row1][2] = endCol;
        }
        return applyRowResize(editor, doc, table, rowColBegColEnd, collapse, true);
    }

    public static PageLayout mergeCellRange(TextEditor editor, DocumentModel doc, ShapeNode table, PageLayout first, PageLayout last, boolean repaint) {
        // Nothing is merged when the range is a single cell.
        if (first == last) return null;
        // The range runs from the first cell's start to the last cell's end, so merged spans at
        // either corner are fully included.
        return RangeEditor.buildRangeMergeDeferred(editor, doc, table, first.getRange().getStartRow(), first.getRange().getStartColumn(), last.getRange().getEndRow(), last.getRange().getEndColumn(), repaint, true);
    }

    /**
     * Moves the text of all cells in the given ranges into the first cell.
     */
    public static void clearCellRanges(DocumentModel doc, ShapeNode table, int[][] ranges) {
        PageLayout first = table.getRow(ranges[0][0]).getCell(ranges[0][1]);
        CellRef cellRef = doc.getRunAt(table.getRow(ranges[0][0]).getCell(ranges[0][2]).getStartOffset()).getCellRef();
        FormulaContent formulaContent;
        if (cellRef.getValue(doc) != null) {
            formulaContent = new FormulaContent(cellRef, doc);
        } else {
            // With no value at the reference, a three-item formula whose first item is -9 is used
            // instead.
            short[] formulaItems = new short[3];
            formulaItems[0] = -9;
            formulaContent = new FormulaContent(formulaItems);
        }
        int length = ranges.length;
        ArrayList list = new ArrayList<>();
        // Auto update is turned off while text moves between cells and set back to its former
        // state afterwards.
        boolean autoUpdate = doc.isAutoUpdate();
        if (autoUpdate) {
            doc.setAutoUpdate(false);
        }
        for (int row1 = 0; row1 < length; ++row1) {
            ContainerNode rows = doc == null ? null : table.getRow(ranges[row1][0]);
            for (int col = ranges[row1][1]; col <= ranges[row1][2]; ++col) {
                PageLayout cell = rows.getCell(col);
                long beg = cell.getStartOffset();
                long end = cell.getEndOffset();
                // A cell whose text is a single character is skipped and not added to the refresh
                // list.
                if (beg + 1L == end) continue;
                list.add(cell);
                // Within a row, simple cells other than the last are added to the list but their
                // text is not moved.
                if (cell.isSimple() && col != ranges[row1][2]) continue;
                ClipItem clipItem = doc.getMainControl().getFrame().getEditor().getClipFactory().createClipItem(doc.getMainControl().getFrame().getEditor());
                ObjectNode objectNode = new ObjectNode(doc);
                objectNode.setAC(true);
                clipItem.setAssistant(objectNode);
                AppOptions.setActive(true);
                long len = end - beg;
                TextRun run = doc.getRunAt(end - 1L);
                // When the cell's last run is a single character and this is not the row's last
                // cell, that character is left out of the copy.
                if (run.getEndOffset(doc) - run.getStartOffset(doc) == 1L && col != ranges[row1][2]) {
                    doc.copyTo(beg, len - 1L, clipItem);
                } else {
                    doc.copyTo(beg, len, clipItem);
                }
                ((WpDocument) doc).removeContent(beg, len - 1L);
                // Text is pasted just before the first cell's final character, so it stays at the
                // end of that cell.
                doc.pasteFrom(first.getEndOffset() - 1L, clipItem);
                clipItem.dispose();
                AppOptions.setActive(false);
            }
        }
        DoorData doorData = table.getOwner().getData();
        // A cell with content gets a group object; a simple cell instead gets the formula
        // attribute built above.
        if (!first.isSimple()) {
            RangeEditor.addGroupObject(doorData, (RowSpanElement) first.getContent(), first, doc);
        } else {
            ((WpDocument) doc).setAttributes(first.getStartOffset(), 1L, formulaContent);
        }
        doc.setAutoUpdate(autoUpdate);
        ViewRefresher.refresh(doc, doorData, list);
    }

    private static PageLayout mergeCellBlock(ShapeNode table, DocumentModel doc, int[][] ranges, TextEvent event, TextEvent undoEvent, CellStyle2 cellStyle2, boolean collapse, boolean resetStyles) {
        PageLayout first = table.getCellByIndex(ranges[0][0], ranges[0][1]);
        PageLayout firstRowEnd = table.getRow(ranges[0][0]).getCell(ranges[0][2]);
        PageLayout lastRowEnd = table.getRow(ranges[ranges.length - 1][0]).getCell(ranges[ranges.length - 1][2]);
        int row1 = first.getRange().getStartRow();
        int col1 = first.getRange().getStartColumn();
        int row2 = lastRowEnd.getRange().getEndRow();
        int endCol1 = firstRowEnd.getRange().getEndColumn();
        int endCol2 = lastRowEnd.getRange().getEndColumn();
        // The right edge is the larger end column of the first and last rows, so the block covers
        // the wider of the two.
        int col2 = endCol1 > endCol2 ? endCol1 : endCol2;
        CellStyle topLeft = first.getAttributes().getSelection();
        CellStyle topRight = table.getCell(row1, col2).getAttributes().getSelection();
        CellStyle bottomLeft = table.getCell(row2, col1).getAttributes().getSelection();
        // borders of the merged cell: right edge from the top-right cell, bottom edge from the bottom-left cell
        CellStyle copy = new CellStyle();
        copy.leftStyle = topLeft.leftStyle;
        copy.leftColor = topLeft.leftColor;
        copy.leftWidth = topLeft.leftWidth;
        copy.topStyle = topLeft.topStyle;
        copy.topColor = topLeft.topColor;
        copy.topWidth = topLeft.topWidth;
        copy.diagUpStyle = topLeft.diagUpStyle;
        copy.diagUpColor = topLeft.diagUpColor;
        copy.diagUpWidth = topLeft.diagUpWidth;
        copy.diagDownStyle = topLeft.diagDownStyle;
        copy.diagDownColor = topLeft.diagDownColor;
        copy.diagDownWidth = topLeft.diagDownWidth;
        copy.rightStyle = topRight.rightStyle;
        copy.rightColor = topRight.rightColor;
        copy.rightWidth = topRight.rightWidth;
        copy.bottomStyle = bottomLeft.bottomStyle;
        copy.bottomColor = bottomLeft.bottomColor;
        copy.bottomWidth = bottomLeft.bottomWidth;
        // Width of all merged columns; for a table with relative widths this becomes a percentage
        // of the total, e.g. 150 of 600 gives 25.
        float width = table.getColumnsWidth(col1, col2 - col1 + 1);
        if (table.getProperties().isRelativeWidth()) {
            width = 100.0F * width / table.getTotalWidth();
        }
        int tableId = table.getTableId();
        SheetModel spread = TableHelper.getSheetAt(doc, tableId);
        PageLayout merged = null;
        for (int row = row1; row <= row2; ++row) {
            PageLayout cell = table.getCell(row, col1);
            PageLayout cell1 = table.getCell(row, col2);
            ContainerNode rowNode = table.getRow(row);
            int begCol = cell.getIndex();
            int endCol = cell1.getIndex();
            // If the end cell is the row's last child, the range stops one index earlier, so that
            // last child is never replaced.
            int lastCol = endCol == rowNode.getChildCount() - 1 ? rowNode.getChildCount() - 2 : endCol;
            // In the first row the top-left cell keeps its own text; only text after it is
            // deleted. In other rows all text from the first cell on is deleted.
            long begText = row == row1 ? cell.getEndOffset() : cell.getStartOffset();
            long endText = cell1.getEndOffset();
            if (endText > begText) {
                if (doc.isRecordingUndo()) {
                    doc.addUndoEdit(new CellCommand(doc, begText, endText - begText, 1));
                }
                doc.deleteText(begText, endText - begText, true);
            }
            PageLayout[] cellBoxes = new PageLayout[1];
            PageLayout node;
            // Only the first row gets a segment spanning all rows, carrying the top-left cell's
            // value; later rows get a one-row segment that takes the merged borders.
            if (row == row1) {
                Object cval = TableHelper.getCellValue(spread, row1, col1);
                node = new TableSegment(rowNode, new CellRange(row1, col1, row2, col2), cval);
                merged = node;
            } else {
                node = new TableSegment(rowNode, new CellRange(row, col1, row, col2), null);
                node.getAttributes().setSelection(copy);
            }
            cellBoxes[0] = node;
            int length = lastCol - begCol + 1;
            PageLayout[] removedCells = new PageLayout[length];
            for (int col = begCol; col <= lastCol; ++col) {
                removedCells[col - begCol] = rowNode.getCell(col);
                if (resetStyles && removedCells[col - begCol] != null) {
                    TextStyle cs = removedCells[col - begCol].getAttributes();
                    if (cs.isSmallCaps()) {
                        RangeEditor.resetCellStyle(doc, table, removedCells[col - begCol]);
                    }
                    if (cs.isFormatted()) {
                        RangeEditor.clearCellFormat(doc, table, removedCells[col - begCol]);
                    }
                }
            }
            rowNode.replaceChildren(doc, begCol, length, cellBoxes, event, undoEvent);
        }
        // Clears the sheet values under the merged block, with undo recorded when undo is on.
        ActionList actionList = RangeEditor.clearRangeWithUndo(doc, tableId, row1, col1, row2 - row1 + 1, col2 - col1 + 1);
        if (doc.isRecordingUndo()) {
            doc.addUndoEdit(actionList);
        }
        if (collapse) {
            RangeEditor.compactEmptyLines(doc, table, null, undoEvent, true);
            RangeEditor.collapseShortRows(doc, table, row1 + 1, row2, event, undoEvent);
        }
        RangeEditor.applyCellStyle(doc, table.getTableId(), row1, col1, cellStyle2);
        merged.getAttributes().setPreferredWidth(width);
        merged.getAttributes().setSelection(copy);
        return merged;
    }

    /**
     * Removes the columns that hold no value in any row, widening the column before each one.
     */
    public static void removeEmptyColumns(DocumentModel doc, ShapeNode table) {
        try {
            doc.beginEdit();
            long beg = table.getStartOffset();
            long end = table.getEndOffset();
            TextEvent event = RangeEditor.newRangeAt(doc, beg, end - beg, 1);
            TextEvent undoEvent = null;
            if (doc.isRecordingUndo()) {
                undoEvent = RangeEditor.newRangeAt(doc, beg, end - beg, 2);
                doc.addUndoEdit(new ActionCommand(table, undoEvent, 9, 0));
            }
            // Cells are shifted to the origin first so that column indices from here on start at
            // zero.
            RangeEditor.shiftCellsToOrigin(doc, table, event, undoEvent, true);
            int rowCount = table.getRows().size();
            ContainerNode lastRow = table.getRow(rowCount - 1);
            lastRow.getCell(lastRow.getChildCount() - 1);
            int lastCol = table.getLastColumn();
            boolean[] emptyCols = new boolean[lastCol + 1];
            int emptyCount = 0;
            SheetModel spread = TableHelper.getSheetAt(doc, table.getTableId());
            // Column 0 is never tested, so it is never removed; this also keeps col - 1 valid when
            // an empty column is merged into its left neighbour below.
            for (int col = 1; col <= lastCol; ++col) {
                int row;
                // The loop stops at the first non-null value or after the last row; a column
                // counts as empty only when row reaches rowCount, i.e. no row holds a value.
                for (row = 0; TableHelper.getCellValue(spread, row, col) == null && row < rowCount; ++row) {
                }
                emptyCols[col] = row == rowCount;
                if (emptyCols[col]) {
                    ++emptyCount;
                }
            }
            if (doc.isRecordingUndo()) {
                TableSizeCommand columnEdit = new TableSizeCommand(table, table.getLastColumn(), lastCol - emptyCount, 2);
                TableSizeCommand rowEdit = new TableSizeCommand(table, table.getLastRow(), rowCount - 1, 1);
                doc.addUndoEdit(columnEdit);
                doc.addUndoEdit(rowEdit);
            }
            // The new bounds are set and recorded for undo before the early return, so they apply
            // even when no column is empty.
            table.setLastRow(rowCount - 1);
            table.setLastColumn(lastCol - emptyCount);
            if (emptyCount <= 0) {
                return;
            }
            FrameEdge frameEdge = new FrameEdge(table, table, emptyCols, 131072);
            if (event != null) {
                event.addEdit(frameEdge);
            }
            for (int i = 0; i < rowCount; ++i) {
                ContainerNode rowNode = table.getRow(i);
                int lengthCol = rowNode.getChildCount();
                int endCol = rowNode.getCell(lengthCol - 1).getRange().getEndColumn();
                int begCol = rowNode.getCell(0).getRange().getMinColumn();
                // shrink cells whose span ends on empty columns
                for (int col = Math.min(lastCol, endCol); col >= begCol; --col) {
                    int spanEnd = col;
                    for (; emptyCols[col] && col >= 0; --col) {
                    }
                    if (spanEnd > col) {
                        PageLayout cell = rowNode.getCell(RangeEditor.indexOfCellAt(rowNode, spanEnd));
                        if (cell != null) {
                            CellRange range = cell.getRange();
                            CellRange shrunk = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn() - (spanEnd - col));
                            if (doc.isRecordingUndo()) {
                                doc.addUndoEdit(new CellMoveAction(table, cell.getOwnerRow().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
                            }
                            cell.attachDoor(shrunk);
                            if (event != null) {
                                event.addEdit(RangeEditor.newTableSelection(table, cell, undoEvent));
                            }
                        }
                    }
                }
                // move every cell left by the number of empty columns before it
                for (int index = lengthCol - 1; index >= 0; --index) {
                    PageLayout cell = rowNode.getCell(index);
                    CellRange range = cell.getRange();
                    int col = range.getStartColumn();
                    int shift = 0;
                    // Counts empty columns at or before the cell's start column; e.g. empty
                    // columns 2 and 4 shift a cell starting at column 5 left by 2.
                    for (; col >= 0; --col) {
                        shift += emptyCols[col] ? 1 : 0;
                    }
                    if (shift > 0) {
                        CellRange moved = new CellRange(range.getStartRow(), range.getStartColumn() - shift, range.getEndRow(), range.getEndColumn() - shift);
                        if (doc.isRecordingUndo()) {
                            doc.addUndoEdit(new CellMoveAction(table, cell.getOwnerRow().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
                        }
                        cell.attachDoor(moved);
                    }
                }
            }
            int tableId = table.getTableId();
            // Columns are deleted from the highest index down so that deleting one does not shift
            // the indices of empty columns still to be handled.
            for (int col = lastCol; col >= 0; --col) {
                if (emptyCols[col]) {
                    // The removed column's width is added to the column on its left, so the table
                    // keeps its total width; e.g. widths 40 and 25 leave one column of 65.
                    float width = RangeEditor.getColumnWidth(doc, tableId, col) + RangeEditor.getColumnWidth(doc, tableId, col - 1);
                    CellStyle[] borders = new CellStyle[rowCount];
                    for (int row = 0; row < rowCount; ++row) {
                        // Borders of every row are read before any is written, since setting
                        // borders on col - 1 could otherwise change what is read for the next row.
                        borders[row] = BinderImpl.getCellBorders(doc, table, tableId, row, col);
                    }
                    for (int row = 0; row < rowCount; ++row) {
                        BinderImpl.setCellBorders(doc, tableId, row, col - 1, row, col - 1, (short) 8, borders[row]);
                    }
                    ActionList actionList = RangeEditor.deleteColumn(doc, tableId, col);
                    if (doc.isRecordingUndo()) {
                        doc.addUndoEdit(actionList);
                    }
                    table.setColumnWidth(col - 1, width);
                }
            }
            if (doc.isRecordingUndo()) {
                doc.addUndoEdit(new ActionCommand(table, event, 9, 1));
            }
            RangeEditor.rebuildMerges(doc, table);
            TableHelper.layoutTableRows(table);
            RangeEditor.applyCellUpdate(doc, table, event);
        }
        finally {
            doc.endEdit();
        }
    }

    public static void removeShortRows(DocumentModel doc, ShapeNode table, int row1, int row2) {
        try {
            doc.beginEdit();
            long beg = table.getStartOffset();
            long end = table.getEndOffset();
            TextEvent event = RangeEditor.newRangeAt(doc, beg, end - beg, 1);
            TextEvent undoEvent = null;
            if (doc.isRecordingUndo()) {
                undoEvent = RangeEditor.newRangeAt(doc, beg, end - beg, 2);
                doc.addUndoEdit(new ActionCommand(table, undoEvent, 9, 0));
            }
            int tableId = table.getTableId();
            // Row 0 has no row above to join into, so it is never removed.
            if (row1 == 0) {
                ++row1;
            }
            // Rows are handled from the bottom up so removing one does not shift the indices of
            // rows still to be checked.
            for (int row = row2; row >= row1; --row) {
                ContainerNode rowNode = table.getRow(row);
                if (rowNode == null) continue;
                long textBeg = rowNode.getStartOffset();
                long textLength = rowNode.getEndOffset() - textBeg;
                if (textLength >= 2L) continue;
                if (textLength > 0L) {
                    if (doc.isRecordingUndo()) {
                        doc.addUndoEdit(new CellCommand(doc, textBeg, textLength, 1));
                    }
                    doc.deleteText(textBeg, textLength, true);
                }
                int cellCount = rowNode.getChildCount();
                ContainerNode prevRow = table.getRow(row - 1);
                // A row with fewer cells than the row above is skipped after its text is cleared,
                // so it is not removed.
                if (prevRow != null && cellCount < prevRow.getChildCount()) continue;
                // shorten the merged cells that reach into this row
                for (int index = 0; index < cellCount; ++index) {
                    PageLayout cell = rowNode.getCell(index);
                    if (!cell.isCovered()) continue;
                    PageLayout owner = cell.getParent();
                    CellStyle borders = owner.getAttributes().getSelection();
                    CellRange range = owner.getRange();
                    CellRange shrunk = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow() - 1, range.getEndColumn());
                    if (doc.isRecordingUndo()) {
                        doc.addUndoEdit(new CellMoveAction(table, owner.getOwnerRow().getIndex(), owner.getIndex(), owner.getRange().clone(), 1));
                    }
                    owner.attachDoor(shrunk);
                    owner.getAttributes().setSelection(borders);
                }
                int rowCount = table.getRowCount();
                for (int next = row + 1; next < rowCount; ++next) {
                    ContainerNode nextRow = table.getRow(next);
                    int nextCount = nextRow.getChildCount();
                    for (int index = 0; index < nextCount; ++index) {
                        PageLayout cell = nextRow.getCell(index);
                        CellRange range = cell.getRange();
                        CellRange moved = new CellRange(range.getStartRow() - 1, range.getStartColumn(), range.getEndRow() - 1, range.getEndColumn());
                        if (doc.isRecordingUndo()) {
                            doc.addUndoEdit(new CellMoveAction(table, cell.getOwnerRow().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
                        }
                        cell.attachDoor(moved);
                    }
                }
                // The row above takes the removed row's height, so the table's total height stays
                // the same.
                RangeEditor.setRowHeight(doc, tableId, row - 1, table.getRowHeight(row - 1) + table.getRowHeight(row));
                PageNode[] pageNode = new PageNode[1];
                pageNode[0] = table.getRow(row);
                int childCount = pageNode[0].getChildCount();
                if (childCount > 0) {
                    pageNode[0].replaceChildren(doc, 0, childCount, null, event, undoEvent);
                }
                table.replaceChildren(doc, row, 1, null, event, undoEvent);
                ActionList actionList = RangeEditor.deleteRow(doc, table.getTableId(), row);
                if (doc.isRecordingUndo()) {
                    doc.addUndoEdit(actionList);
                    doc.addUndoEdit(new TableSizeCommand(table, table.getLastRow(), table.getLastRow() - 1, 1));
                }
                table.setLastRow(table.getLastRow() - 1);
            }
            if (doc.isRecordingUndo()) {
                doc.addUndoEdit(new ActionCommand(table, event, 9, 1));
            }
            RangeEditor.rebuildMerges(doc, table);
            RangeEditor.applyCellUpdate(doc, table, event);
        }
        finally {
            doc.endEdit();
        }
    }

    /**
     * Joins every row in the given range that holds at most one character into the row above it.
     *
     * @return true if any row was removed
     */
    public static boolean collapseShortRows(DocumentModel doc, ShapeNode table, int row1, int row2, TextEvent event, TextEvent undoEvent) {
        boolean collapsed = false;
        int tableId = table.getTableId();
        // Row 0 has no row above to join into, so it is never removed.
        if (row1 == 0) {
            ++row1;
        }
        TextEditor editor = EditorHelper.getNavigationService().getEditor(doc);
        TableLayoutView layout = null;
        if (editor != null) {
            layout = LayoutLookup.findTableLayout(table, editor);
        }
        // Heights are read before any row is removed, so rowHeights keeps the original row indices
        // that row - 1 refers to while rows are removed bottom-up.
        float[] rowHeights = RangeEditor.getFilteredRowHeights(table, layout);
        // Rows are handled from the bottom up so removing one does not shift the indices of rows
        // still to be checked.
        for (int row = row2; row >= row1; --row) {
            ContainerNode rowNode = table.getRow(row);
            long textBeg = rowNode.getStartOffset();
            long textLength = rowNode.getEndOffset() - textBeg;
            // A row with two or more characters of text is kept; a row with one character has that
            // character deleted before it is removed.
            if (textLength >= 2L) continue;
            if (textLength > 0L) {
                if (doc.isRecordingUndo()) {
                    doc.addUndoEdit(new CellCommand(doc, textBeg, textLength, 1));
                }
                doc.deleteText(textBeg, textLength, true);
            }
            int cellCount = rowNode.getChildCount();
            // Each merged cell that covers this row is shortened by one row, keeping its borders,
            // which attachDoor could otherwise replace.
            for (int index = 0; index < cellCount; ++index) {
                PageLayout cell = rowNode.getCell(index);
                if (!cell.isCovered()) continue;
                PageLayout owner = cell.getParent();
                CellStyle borders = owner.getAttributes().getSelection();
                CellRange range = owner.getRange();
                CellRange shrunk = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow() - 1, range.getEndColumn());
                if (doc.isRecordingUndo()) {
                    doc.addUndoEdit(new CellMoveAction(table, owner.getOwnerRow().getIndex(), owner.getIndex(), owner.getRange().clone(), 1));
                }
                owner.attachDoor(shrunk);
                owner.getAttributes().setSelection(borders);
            }
            int rowCount = table.getRowCount();
            // Every cell below the removed row moves up one row so that ranges stay contiguous.
            for (int next = row + 1; next < rowCount; ++next) {
                ContainerNode nextRow = table.getRow(next);
                int nextCount = nextRow.getChildCount();
                for (int index = 0; index < nextCount; ++index) {
                    PageLayout cell = nextRow.getCell(index);
                    CellRange range = cell.getRange();
                    CellRange moved = new CellRange(range.getStartRow() - 1, range.getStartColumn(), range.getEndRow() - 1, range.getEndColumn());
                    if (doc.isRecordingUndo()) {
                        doc.addUndoEdit(new CellMoveAction(table, cell.getOwnerRow().getIndex(), cell.getIndex(), cell.getRange().clone(), 1));
                    }
                    cell.attachDoor(moved);
                }
            }
            // The row above takes the removed row's height, so the table's total height stays the
            // same.
            float height = rowHeights[row - 1] + table.getRowHeight(row);
            ContainerNode prevRow = table.getRow(row - 1);
            if (prevRow != null) {
                prevRow.getContent().setState(0);
            }
            RangeEditor.setRowHeight(doc, tableId, row - 1, height);
            PageNode[] pageNode = new PageNode[1];
            pageNode[0] = table.getRow(row);
            int childCount = pageNode[0].getChildCount();
            // The row's cells are detached first, then the row itself is removed from the table.
            if (childCount > 0) {
                pageNode[0].replaceChildren(doc, 0, childCount, null, event, undoEvent);
            }
            table.replaceChildren(doc, row, 1, null, event, undoEvent);
            collapsed = true;
            ActionList actionList = RangeEditor.deleteRow(doc, table.getTableId(), row);
            if (doc.isRecordingUndo()) {
                doc.addUndoEdit(actionList);
                doc.addUndoEdit(new TableSizeCommand(table, table.getLastRow(), table.getLastRow() - 1, 1));
            }
            table.setLastRow(table.getLastRow() - 1);
        }
        return collapsed;
    }

    private static float[] getFilteredRowHeights(ShapeNode table, LayoutNode layoutNode) {
        int row1 = table.getFirstRow();
        int row2 = table.getLastRow();
        // Entries outside the first and last row stay at 0.
        float[] heights = new float[table.getRowCount()];
        if (layoutNode != null) {
            for (int row = row1; row <= row2; ++row) {
                ContainerNode rowNode = table.getRow(row);
                if (rowNode == null) {
                    heights[row] = 0.0F;
                    continue;
                }
                // The height laid out on screen is preferred; the stored row height is used when
                // no layout box is found at the row's offset.
                LayoutNode pageBox = layoutNode.findChildAt(rowNode.getStartOffset());
                heights[row] = pageBox != null ? pageBox.getHeight() : table.getRowHeight(row);
            }
            return heights;
        }
        for (int row = row1; row <= row2; ++row) {
            heights[row] = table.getRowHeight(row);
        }
        return heights;
    }

    public static float[] getRowHeights(ShapeNode table) {
        int row1 = table.getFirstRow();
        int row2 = table.getLastRow();
        float[] heights = new float[table.getRowCount()];
        for (int row = row1; row <= row2; ++row) {
            heights[row] = table.getRowHeight(row);
        }
        return heights;
    }

    public static float[] getColumnWidths(ShapeNode table) {
        int col1 = table.getFirstColumn();
        int col2 = table.getLastColumn();
        float[] widths = new float[table.getColumnCount()];
        for (int col = col1; col <= col2; ++col) {
            widths[col] = table.getColumnWidth(col);
        }
        return widths;
    }

    public static long getFirstCellPosition(RowSpanElement opcRowSpan, DocumentModel doc) {
        int row = opcRowSpan.getStartRow(doc);
        return ((FtRangeAttr) CellLookup.findCell(opcRowSpan.getSheet(), row, 0)).getOffset(doc);
    }
}
