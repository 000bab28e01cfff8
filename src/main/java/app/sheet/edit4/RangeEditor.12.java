package app.sheet.edit4;

import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.text.model.CellRef;
import app.doc.text.model.DocumentModel;
import app.doc.text.model.TextEvent;
import app.format2.CellStyle;
import app.format2.CellStyle2;
import sheet.edit.ActionList;
import app.office.core.Dispatch;
import app.style2.WpDocument;
import app.layout.align.BorderApplier;
import app.commands.ActionCommand;
import app.commands.CellCommand;
import app.commands.CellMoveAction;
import app.commands.CellRefAction;
import app.commands.ChartStyle;
import app.border2.BorderHelper;
import app.border2.TableHelper;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.util.ArrayList;

public class RangeEditor {

    private static PageLayout splitRowAtHeight(DocumentModel doc, ShapeNode shape, PageLayout page, float totalHeight, TextEvent preSplit, TextEvent postSplit) {
        // A null page yields null, and so does a requested height of zero or less or one not below
        // the page weight, so the split point always lies strictly inside the page.
        if (page == null || totalHeight >= page.getWeight() || totalHeight <= 0.0F) return null;

        int tableIdx = shape.getSheetIndex();
        CellRange rangeRef = page.getRange();
        int originCol = rangeRef.getLeft();
        int originRow = rangeRef.getTop();
        int farRight = rangeRef.getRight();

        // Determine the row boundary and preceding height
        int splitRow = findRowBoundary(shape, rangeRef, totalHeight);
        float cumulativeHeight = 0.0F;
        for (int r = originRow; r < splitRow; ++r) {
            cumulativeHeight += shape.getRowHeightAt(r);
        }
        // If the height up to the row boundary is within one unit of the request, the split falls
        // on an existing row line and no row is inserted. An existing multi-row span is then only
        // cut at splitRow, and only when splitRow lies after its top and no further down than its
        // bottom.
        if (!isHeightChanged(cumulativeHeight, totalHeight)) {
            // splitRow must be above originRow and no further down than the bottom, otherwise
            // splitCellsAt would produce an empty upper or lower part.
            return (rangeRef.getRowSpan() > 1 && splitRow > originRow && splitRow <= rangeRef.getBottom())
                    ? splitCellsAt(doc, shape, page, splitRow, preSplit, postSplit) : null;
        }

        // Build shared style and capture source formula refs
        CellStyle2 newCellStyle = TableHelper.getStyleCopy(doc, tableIdx, originCol, originRow);
        CellStyle baseStyle = page.getFormat().getCellStyle();
        newCellStyle.enabled = true;
        newCellStyle.locked = false;

        // Only a range spanning several rows copies the A/B/C values from the page's own style, so
        // both halves of the split keep the spanned cell's settings.
        if (rangeRef.getRowSpan() > 1) {
            newCellStyle.spanning = true;
            newCellStyle.valueA = baseStyle.valueA;
            newCellStyle.valueB = baseStyle.valueB;
            newCellStyle.valueC = baseStyle.valueC;
        }

        // The formula references are read from the origin cell before any row is inserted, while
        // they still describe the unsplit range.
        RowSpanElement fmlaElem = (RowSpanElement) TableHelper.getCellValue(
                TableHelper.getSheetAt(doc, tableIdx), originCol, originRow);
        CellRef[] formulaRefs = getRangeDataArray(doc, shape, fmlaElem);
        CellRef startRef = formulaRefs[0];
        CellRef endRef = formulaRefs[1];

        // Snap the two heights together when they differ only by floating-point drift
        int colCount = shape.getFlipCount();
        float cappedHeight = getRowHeightInContext(doc, tableIdx, splitRow);
        // highSide is the part of the split row above the requested height and lowSide is the
        // rest. Example: with cumulativeHeight 30, totalHeight 42 and cappedHeight 20, highSide is
        // 12 and lowSide is 8.
        float highSide = totalHeight - cumulativeHeight;
        float lowSide = cappedHeight - highSide;
        // highSide and lowSide are snapped to the same value when they differ by under 0.01, so
        // float drift does not leave the two new rows with slightly different heights.
        if (Math.abs(highSide - lowSide) < 0.01D) {
            highSide = lowSide;
        }

        // Shift down subsequent cells
        shiftCellsDown(doc, shape, splitRow, 1, preSplit, postSplit);
        ActionList rowAct = insertColumn(doc, tableIdx, splitRow + 1);
        // The inserted row action is recorded for undo before any cell range changes, so undo
        // replays the steps in reverse order.
        if (doc.isUndoEnabled()) doc.recordUndo(rowAct);

        PageLayout focusCell = null;
        for (int col = originCol; col <= farRight; ++col) {
            PageLayout sprCell = shape.getCellAt(col, splitRow);
            if (sprCell == null || sprCell.isDeleted()) continue;

            CellRange origRange = sprCell.getRange();
            PageLayout[] insertArr = new PageLayout[1];

            // Only the origin column gets a new content cell with the formula references. The
            // other columns in the span receive empty segments that carry the base style.
            if (col == originCol) {
                CellRange topRange = new CellRange(origRange.getLeft(), splitRow + 1, origRange.getRight(), origRange.getBottom() + 1);
                PageLayout newPage = new TableSegment(shape.getRowContainer(col), topRange);

                applyCellStyle(doc, tableIdx, topRange.getLeft(), topRange.getTop(), newCellStyle);
                insertArr[0] = newPage;

                // The anchor is the last position of the old cell. One character is marked there,
                // and the undo record goes before markRange so the marking can be reverted.
                long offsetAnchor = sprCell.getLastPosition();
                if (doc.isUndoEnabled()) doc.recordUndo(new CellCommand(doc, offsetAnchor, 1L, 0));

                doc.markRange(offsetAnchor, 1L, true);
                newPage.setContent(createFormulaCell(TableHelper.getDoorsAt(tableIdx, doc), doc, offsetAnchor, startRef, endRef));
                newPage.getFormat().setScaleValue(newPage.getScaleValue());
                applyRangeChange(doc, tableIdx, topRange);
                newPage.getFormat().applyStyle(baseStyle);

                CellRange bottomRange = new CellRange(origRange.getLeft(), origRange.getTop(), origRange.getRight(), splitRow);
                // The range is cloned for the undo record before attachDoor replaces it, so undo
                // restores the old bounds.
                if (doc.isUndoEnabled()) doc.recordUndo(new CellMoveAction(shape, sprCell.getOwner().getIndex(), sprCell.getIndex(), sprCell.getRange().clone(), 1));

                sprCell.attachDoor(bottomRange);
                preSplit.addFlags(newTableSelection(shape, sprCell, postSplit));
                applyRangeChange(doc, tableIdx, bottomRange);
                // The returned focus is the original page, not the new lower segment.
                focusCell = page;

                applyCellStyle(doc, tableIdx, bottomRange.getLeft(), bottomRange.getTop(), newCellStyle);
                sprCell.getFormat().applyStyle(baseStyle);
            } else {
                CellRange topRange = new CellRange(col, splitRow + 1, col, origRange.getBottom() + 1);
                PageLayout newPage = new TableSegment(shape.getRowContainer(col), topRange);

                newPage.getFormat().replaceStyle(baseStyle);
                insertArr[0] = newPage;

                CellRange bottomRange = new CellRange(col, origRange.getTop(), col, splitRow);
                if (doc.isUndoEnabled()) doc.recordUndo(new CellMoveAction(shape, sprCell.getOwner().getIndex(), sprCell.getIndex(), sprCell.getRange().clone(), 1));

                sprCell.attachDoor(bottomRange);
                preSplit.addFlags(newTableSelection(shape, sprCell, postSplit));

                // With a span value of 1, the upper part's scale shrinks by lowSide /
                // cappedHeight. Example: a scale of 1.0 with lowSide 8 and cappedHeight 20 becomes
                // 0.4.
                if (shape.getStyle().getSpanValue() == 1) {
                    sprCell.getFormat().setScaleValue(sprCell.getScaleValue() * lowSide / cappedHeight);
                }

                sprCell.getFormat().replaceStyle(baseStyle);
            }

            shape.getRowContainer(col).insertItems(doc, sprCell.getIndex() + 1, 0, insertArr, preSplit, postSplit);
        }

        // Cells to the left and right of the split range are not split. They only grow by one row,
        // so they cover the newly inserted row.
        for (int col = 0; col < originCol; ++col) {
            PageLayout sprCell = shape.getCellAt(col, splitRow);
            if (sprCell == null || sprCell.isDeleted()) continue;

            CellRange curRange = sprCell.getRange();
            CellRange nextRange = new CellRange(curRange.getLeft(), curRange.getTop(), curRange.getRight(), curRange.getBottom() + 1);

            // A cell whose new bottom is exactly the new row keeps the style it had before
            // attachDoor, which is captured first and reapplied afterwards.
            if (nextRange.getBottom() == splitRow + 1) {
                CellStyle savedOpts = sprCell.getFormat().getCellStyle();
                if (doc.isUndoEnabled()) doc.recordUndo(new CellMoveAction(shape, sprCell.getOwner().getIndex(), sprCell.getIndex(), sprCell.getRange().clone(), 1));

                sprCell.attachDoor(nextRange);
                sprCell.getFormat().replaceStyle(savedOpts);
            } else {
                if (doc.isUndoEnabled()) doc.recordUndo(new CellMoveAction(shape, sprCell.getOwner().getIndex(), sprCell.getIndex(), sprCell.getRange().clone(), 1));
                sprCell.attachDoor(nextRange);
            }
            applyRangeChange(doc, tableIdx, nextRange);
        }

        for (int col = farRight + 1; col < colCount; ++col) {
            PageLayout sprCell = shape.getCellAt(col, splitRow);
            if (sprCell == null || sprCell.isDeleted()) continue;

            CellRange curRange = sprCell.getRange();
            CellRange nextRange = new CellRange(curRange.getLeft(), curRange.getTop(), curRange.getRight(), curRange.getBottom() + 1);

            if (nextRange.getBottom() == splitRow + 1) {
                CellStyle savedOpts = sprCell.getFormat().getCellStyle();
                if (doc.isUndoEnabled()) doc.recordUndo(new CellMoveAction(shape, sprCell.getOwner().getIndex(), sprCell.getIndex(), sprCell.getRange().clone(), 1));
                sprCell.attachDoor(nextRange);
                sprCell.getFormat().replaceStyle(savedOpts);
            } else {
                if (doc.isUndoEnabled()) doc.recordUndo(new CellMoveAction(shape, sprCell.getOwner().getIndex(), sprCell.getIndex(), sprCell.getRange().clone(), 1));
                sprCell.attachDoor(nextRange);
            }
            applyRangeChange(doc, tableIdx, nextRange);
        }

        // The rotation value is used here as a row counter. It goes up by one to match the
        // inserted row, and its undo entry is recorded before the change.
        if (doc.isUndoEnabled()) doc.recordUndo(new ChartStyle(shape, shape.getRotation(), shape.getRotation() + 1, 2));
        shape.setRotation(shape.getRotation() + 1);
        // The two heights are set only after all cells are rearranged, so splitRow takes highSide
        // and the new row takes lowSide.
        shape.setRowHeightValue(splitRow, highSide);
        shape.setRowHeightValue(splitRow + 1, lowSide);

        return focusCell;
    }

    /**
     * Every segment from riserHeight places past the cell at riserRow moves down by riserHeight
     * rows. The cell at riserRow and the ones right after it stay where they are.
     */
    public static void shiftCellsDown(DocumentModel doc, ShapeNode shape, int riserRow, int riserHeight, TextEvent preSplit, TextEvent postSplit) {
        int colCount = shape.getFlipCount();

        for (int c = 0; c < colCount; ++c) {
            PageLayout baseCell = shape.getCellAt(c, riserRow);

            if (baseCell != null && !baseCell.isDeleted()) {
                ContainerNode cont = shape.getRowContainer(c);
                int baseSprIdx = baseCell.getIndex();
                int arraySize = cont.getSize();

                for (int spr = baseSprIdx + riserHeight; spr < arraySize; ++spr) {
                    PageLayout targetSpr = cont.getItemAt(spr);
                    CellRange targetRange = targetSpr.getRange();
                    CellRange shiftedRange = new CellRange(targetRange.getLeft(), targetRange.getTop() + riserHeight, targetRange.getRight(), targetRange.getBottom() + riserHeight);

                    if (doc.isUndoEnabled()) doc.recordUndo(new CellMoveAction(shape, targetSpr.getOwner().getIndex(), targetSpr.getIndex(), targetSpr.getRange().clone(), 1));
                    targetSpr.attachDoor(shiftedRange);
                }
            } else {
                // Handle gaps falling directly above existing blocks
                ContainerNode cont = shape.getRowContainer(c);
                // A column with no cell at riserRow moves all of its segments, but only when
                // riserRow is above the column's first segment. A deleted cell, or a gap inside
                // the column, moves nothing.
                if (baseCell == null && riserRow < cont.getItemAt(0).getRange().getTop()) {
                    int arraySize = cont.getSize();
                    for (int spr = 0; spr < arraySize; ++spr) {
                        PageLayout targetSpr = cont.getItemAt(spr);
                        CellRange targetRange = targetSpr.getRange();
                        CellRange shiftedRange = new CellRange(targetRange.getLeft(), targetRange.getTop() + riserHeight, targetRange.getRight(), targetRange.getBottom() + riserHeight);

                        if (doc.isUndoEnabled()) doc.recordUndo(new CellMoveAction(shape, targetSpr.getOwner().getIndex(), targetSpr.getIndex(), (CellRange) targetRange.clone(), 1));
                        targetSpr.attachDoor(shiftedRange);
                    }
                }
            }
        }
    }

    /**
     * This returns one index per column for the segment just above the anchor row, or null as soon
     * as a column starts below the anchor row. The undo bracket opened earlier is then left
     * without its closing entry.
     */
    private static int[] collectRowIndexes(DocumentModel doc, ShapeNode shape, long anchorPos) {
        long tableStart = shape.getStartOffset();
        long tableEnd = shape.getEndOffset();
        TextEvent rangeSelection = newRangeAt(doc, tableStart, tableEnd - tableStart, 4);

        TextEvent historySelection = null;
        if (doc.isUndoEnabled()) {
            historySelection = newRangeAt(doc, tableStart, tableEnd - tableStart, 2);
            doc.recordUndo(new ActionCommand(shape, historySelection, 9, 0));
        }

        int anchorRowIdx = shape.getCellAtOffset(anchorPos, doc).getRange().getTop();
        int colCount = shape.getFlipCount();
        int[] rowsArr = new int[colCount];

        for (int c = 0; c < colCount; ++c) {
            ContainerNode cont = shape.getRowContainer(c);
            int currentBottom = cont.getItemAt(cont.getSize() - 1).getRange().getBottom();

            // A column that ends above the anchor row has its last segment stretched down to reach
            // that row before the split.
            if (anchorRowIdx - currentBottom > 0) {
                updateCellRange(doc, shape, c, cont.getSize() - 1, anchorRowIdx - currentBottom, true);
            }

            if (cont.getItemAt(0).getRange().getTop() - anchorRowIdx > 0) {
                return null;
            }

            PageLayout sprCell = shape.getCellAt(c, anchorRowIdx);
            PageLayout splitResult = splitCellsAt(doc, shape, sprCell, anchorRowIdx, rangeSelection, historySelection);

            // When no split happened, the entry is the index of the segment before the anchor
            // cell.
            if (splitResult == null) rowsArr[c] = sprCell.getIndex() - 1;
            else rowsArr[c] = splitResult.getIndex();
        }

        if (doc.isUndoEnabled()) doc.recordUndo(new ActionCommand(shape, rangeSelection, 9, 1));

        rebuildMerges(doc, shape);
        return rowsArr;
    }

    private static void applyRowSplits(DocumentModel doc, ShapeNode shape, int targetRowIndex, TextEvent preSplit, TextEvent postSplit) {
        int colCount = shape.getFlipCount();
        for (int c = 0; c < colCount; ++c) {
            PageLayout sprCell = shape.getCellAt(c, targetRowIndex);
            // Only cells that exist, are not deleted and are locked get split at targetRowIndex.
            if (sprCell != null && (sprCell == null || !sprCell.isDeleted())) {
                if (sprCell.isLocked()) {
                    splitCellsAt(doc, shape, sprCell, targetRowIndex, preSplit, postSplit);
                }
            }
        }
        rebuildMerges(doc, shape);
    }

    /**
     * This splits a multi-row cell so that its upper part ends at splitRow - 1 and a new segment
     * covers splitRow to the old bottom. It returns null, with no change, when the cell spans a
     * single row or splitRow is not below its top.
     */
    private static PageLayout splitCellsAt(DocumentModel doc, ShapeNode shape, PageLayout sprCell, int splitRow, TextEvent preSplit, TextEvent postSplit) {
        CellRange cellRange = sprCell.getRange();
        int tableIdx = shape.getSheetIndex();
        int originCol = cellRange.getLeft();
        int farRight = cellRange.getRight();

        CellStyle2 cellStyle = TableHelper.getStyleCopy(doc, tableIdx, originCol, cellRange.getTop());
        cellStyle.enabled = true;
        cellStyle.locked = false;

        CellStyle baseStyle = sprCell.getFormat().getCellStyle();
        if (cellRange.getRowSpan() > 1) {
            cellStyle.spanning = true;
            cellStyle.valueA = baseStyle.valueA;
            cellStyle.valueB = baseStyle.valueB;
            cellStyle.valueC = baseStyle.valueC;
        }

        // The formula references are read before the early-return check, so they are fetched even
        // when nothing is split.
        RowSpanElement fmlaElem = (RowSpanElement) sprCell.getContent();
        CellRef[] formulaRefs = getRangeDataArray(doc, shape, fmlaElem);
        CellRef startR = formulaRefs[0];
        CellRef endR = formulaRefs[1];

        if (cellRange.getRowSpan() <= 1 || cellRange.getTop() >= splitRow) {
            return null;
        }

        PageLayout focusCell = null;

        // Columns are handled from right to left, so the origin column, which holds the content,
        // is handled last.
        for (int col = farRight; col >= originCol; --col) {
            PageLayout baseSpr = shape.getCellAt(col, splitRow);
            PageLayout[] insertArr = new PageLayout[1];

            if (col == originCol) {
                CellRange topRange = new CellRange(cellRange.getLeft(), cellRange.getTop(), cellRange.getRight(), splitRow - 1);
                applyRangeChange(doc, tableIdx, topRange);

                if (doc.isUndoEnabled()) doc.recordUndo(new CellMoveAction(shape, baseSpr.getOwner().getIndex(), baseSpr.getIndex(), baseSpr.getRange().clone(), 1));
                baseSpr.attachDoor(topRange);
                preSplit.addFlags(newTableSelection(shape, baseSpr, postSplit));
                focusCell = baseSpr;

                baseSpr.getFormat().setPercentValue(TableHelper.computeCellPercent(shape, baseSpr, shape.getFillMode()));
                baseSpr.getFormat().replaceStyle(baseStyle);

                CellRange bottomRange = new CellRange(cellRange.getLeft(), splitRow, cellRange.getRight(), cellRange.getBottom());
                applyRangeChange(doc, tableIdx, bottomRange);

                PageLayout newSeg = new TableSegment(shape.getRowContainer(col), bottomRange);
                insertArr[0] = newSeg;

                long offsetAnchor = baseSpr.getLastPosition();
                if (doc.isUndoEnabled()) doc.recordUndo(new CellCommand(doc, offsetAnchor, 1L, 0));

                doc.markRange(offsetAnchor, 1L, true);
                newSeg.setContent(createFormulaCell(TableHelper.getDoorsAt(tableIdx, doc), doc, offsetAnchor, startR, endR));
                applyCellStyle(doc, tableIdx, bottomRange.getLeft(), bottomRange.getTop(), cellStyle);

                newSeg.getFormat().setScaleValue(newSeg.getScaleValue());
                newSeg.getFormat().applyStyle(baseStyle);
            } else {
                CellRange topRange = new CellRange(col, cellRange.getTop(), col, splitRow - 1);
                if (doc.isUndoEnabled()) doc.recordUndo(new CellMoveAction(shape, baseSpr.getOwner().getIndex(), baseSpr.getIndex(), baseSpr.getRange().clone(), 1));
                baseSpr.attachDoor(topRange);
                preSplit.addFlags(newTableSelection(shape, baseSpr, postSplit));
                baseSpr.getFormat().replaceStyle(baseStyle);

                CellRange bottomRange = new CellRange(col, splitRow, col, cellRange.getBottom());
                PageLayout newSeg = new TableSegment(shape.getRowContainer(col), bottomRange);
                newSeg.getFormat().replaceStyle(baseStyle);
                insertArr[0] = newSeg;
            }
            shape.getRowContainer(col).insertItems(doc, baseSpr.getIndex() + 1, 0, insertArr, preSplit, postSplit);
        }

        return focusCell;
    }

    /**
     * This returns the first row at or after the target height. A row ending within one unit of
     * the target counts as reached, and the row after it is returned. A single-row span always
     * returns its top, and -1 means the target is past the span's bottom.
     */
    public static int findRowBoundary(ShapeNode shape, CellRange span, float targetHeight) {
        int rowDepth = span.getRowSpan();
        int startY = span.getTop();
        int endY = span.getBottom();

        if (rowDepth == 1) return startY;

        int currentY = startY;
        float remHeight = targetHeight;

        while (currentY <= endY) {
            float hRow = shape.getRowHeightAt(currentY);
            if (Math.abs(remHeight - hRow) < 1.0F) return currentY + 1;
            if (!(remHeight > hRow)) return currentY;
            remHeight -= hRow;
            ++currentY;
        }
        return -1;
    }

    public static boolean isHeightChanged(float currentHeight, float targetHeight) {
        // Differences under one unit count as unchanged, the same tolerance findRowBoundary uses.
        return !(Math.abs(targetHeight - currentHeight) < 1.0F);
    }

    public static PageLayout resizeRowsToFit(TextEditor activeEd, DocumentModel doc, long[] cellRanges, float[] targetHeights) {
        int rowCount = targetHeights.length;
        ShapeNode shape = TableHelper.getTableForRanges(doc, cellRanges);
        if (shape == null) return null;

        int originSprIdx = shape.getCellOffsetAt(cellRanges[0], doc).getIndex();

        if (rowCount > 1) {
            for (int r = 0; r < rowCount; ++r) {
                // A row's height is applied only when it has no hidden, undeleted cell outside the
                // selected ranges.
                ArrayList rowItems = shape.getRowContainer(originSprIdx + r).getItems();
                boolean unlocked = true;

                for (int c = 0; c < rowItems.size(); ++c) {
                    PageLayout spr = (PageLayout) rowItems.get(c);
                    if (!spr.isVisible() && !spr.isDeleted() && !BorderHelper.isInRanges(spr, cellRanges)) {
                        unlocked = false;
                        break;
                    }
                }

                if (unlocked) shape.setRowHeight(originSprIdx + r, targetHeights[r]);
            }
        }

        return resizeRows(activeEd, doc, cellRanges);
    }

    public static PageLayout resizeRows(TextEditor activeEd, DocumentModel doc, long[] cellRanges) {
        try {
            doc.beginBatch();
            ShapeNode shape = TableHelper.getTableForRanges(doc, cellRanges);
            if (shape == null) return null;

            int[][] sprRefs = mapRangesToSpans(doc, shape, cellRanges);

            int sprCount = sprRefs.length;
            for (int i = 0; i < sprCount; ++i) {
                ContainerNode rCont = shape.getRowContainer(sprRefs[i][0]);
                int lastIdx = rCont.getSize() - 1;
                // Both indexes are capped at the second-to-last item, so the container's last item
                // is never part of the merge.
                sprRefs[i][1] = sprRefs[i][1] >= lastIdx ? lastIdx - 1 : sprRefs[i][1];
                sprRefs[i][2] = sprRefs[i][2] >= lastIdx ? lastIdx - 1 : sprRefs[i][2];
            }

            // The undo entry for the whole table goes before the merge. beginBatch and endBatch
            // always come in pairs, even when there is no table or an exception is thrown.
            if (doc.isUndoEnabled()) doc.recordUndo(new CellRefAction(shape));
            return applyRowResize(activeEd, doc, shape, sprRefs, true, true);

        } finally {
            doc.endBatch();
        }
    }

    private static PageLayout resizeRowsInRange(TextEditor activeEd, DocumentModel doc, ShapeNode shape, long[] cellRanges) {
        return applyRowResize(activeEd, doc, shape, mapRangesToSpans(doc, shape, cellRanges), true, true);
    }

    private static PageLayout applyRowResize(TextEditor activeEd, DocumentModel doc, ShapeNode shape, int[][] spans, boolean resizeText, boolean changeHeight) {
        int beforeNumRow = shape.getFlipCount();
        int beforeNumCol = shape.getColumnCount();

        PageLayout targetCell = shape.getRowContainer(spans[0][0]).getItemAt(spans[0][1]);
        CellRange anchorRange = targetCell.getRange();
        CellStyle2 newStyle = TableHelper.getStyleCopy(doc, shape.getSheetIndex(), anchorRange.getLeft(), anchorRange.getTop());

        // A single span with equal start and end indexes covers one cell, so there is nothing to
        // merge and that cell is returned unchanged.
        if (spans.length == 1 && spans[0][1] == spans[0][2]) return targetCell;

        // When flagged cells are present and the user declines the warning, the merge stops with
        // null before anything changes.
        if (changeHeight && hasFlaggedCell(shape, spans) && MessageBox.getOption("w50949") != 0) return null;
        boolean isTargetBlank = isRangeBlank(shape, spans);

        if (shape.getRowContainer(spans[0][0]).getSettings().isLocked()) {
            int iStart = spans[0][0] + 1;
            ContainerNode lastRowCont = shape.getRowContainer(spans[spans.length - 1][0]);
            int endY = lastRowCont.getItemAt(spans[spans.length - 1][1]).getRange().getRight();

            for (int k = iStart; k <= endY; ++k) {
                shape.getRowContainer(k).getSettings().setLocked(true);
            }
        }

        SheetModel2 sheet = TableHelper.getSheetAt(doc, shape.getSheetIndex());
        PageLayout startCell = shape.getCellInBlock(spans[0][0], spans[0][1]);
        PageLayout endCellFirstRow = shape.getRowContainer(spans[0][0]).getItemAt(spans[0][2]);
        PageLayout endCellLastRow = shape.getRowContainer(spans[spans.length - 1][0]).getItemAt(spans[spans.length - 1][2]);

        int startColumn = startCell.getRange().getLeft();
        int startRow = startCell.getRange().getTop();
        int endColMax = endCellLastRow.getRange().getRight();
        int firstRowBottom = endCellFirstRow.getRange().getBottom();
        int lastRowBottom = endCellLastRow.getRange().getBottom();
        int endRow = firstRowBottom > lastRowBottom ? firstRowBottom : lastRowBottom;

        AppContext2 appCtx = doc.getHost().getSession().getAppContext();
        FtRangeAttr emptyCell = null;

        Object attr = TableHelper.getCellValue(sheet, startColumn, startRow);
        boolean needStartCellUpdate = attr != null && attr instanceof RowSpanElement;

        // In mode 1, when the range covers more than one row and the start cell holds a row-span
        // element, this searches backward for the last cell with several content cells. beginRow
        // is set to the row after that cell.
        if (endRow > startRow && appCtx.getMode() == 1 && needStartCellUpdate) {
            DoorData rDoor = sheet.getDoorData();
            int beginCol = -1;
            int beginRow = -1;

            for (int col = endColMax; col >= startColumn; --col) {
                for (int row = endRow; row >= startRow; --row) {
                    if (col == startColumn && row == startRow) continue;
                    if (beginCol != -1) break;

                    Object val = TableHelper.getCellValue(sheet, col, row);
                    if (val != null && val instanceof RowSpanElement) {
                        long cellCnt = ((FtRangeAttr) Dispatch.resolve(rDoor, ((RowSpanElement) val).getStartRow(null), 0)).countCells(doc);

                        if (cellCnt != 1L && cellCnt > 1L) {
                            beginCol = col;
                            beginRow = row + 1;
                            break;
                        }
                    }
                }
            }

            if (beginCol == -1) beginCol = startColumn;
            if (beginRow == -1 || beginRow > endRow) beginRow = endRow;

            if (beginCol != startColumn || beginRow != startRow) {
                Object beginValue = TableHelper.getCellValue(sheet, beginCol, beginRow);
                if (beginValue != null && beginValue instanceof RowSpanElement) {
                    FtRangeAttr beginAttr = (FtRangeAttr) Dispatch.resolve(rDoor, ((RowSpanElement) beginValue).getStartRow(null), 0);
                    // emptyCell is captured before clearCellRanges, because afterwards the cell's
                    // attributes can no longer be read.
                    if (beginAttr.countCells(doc) == 1L) emptyCell = beginAttr;
                }
            }
        }

        clearCellRanges(doc, shape, spans);

        // Cells are looked up again after clearing, because clearCellRanges can change the
        // container contents.
        targetCell = shape.getRowContainer(spans[0][0]).getItemAt(spans[0][1]);
        PageLayout endCellL = shape.getRowContainer(spans[spans.length - 1][0]).getItemAt(spans[spans.length - 1][2]);
        long refStart = targetCell.getFirstPosition();
        long refEnd = endCellL.getLastPosition();
        TextEvent tEvent = newRangeAt(doc, refStart, refEnd - refStart, 1);

        TextEvent tEvent2 = null;
        if (doc.isUndoEnabled()) {
            tEvent2 = newRangeAt(doc, refStart, refEnd - refStart, 2);
            doc.recordUndo(new ActionCommand(shape, tEvent2, 9, 0));
        }

        PageLayout resultCell = mergeCellBlock(shape, doc, spans, tEvent, tEvent2, newStyle, resizeText, changeHeight);

        if (emptyCell != null) {
            FtRangeAttr lastAttr = (FtRangeAttr) Dispatch.resolve(sheet.getDoorData(), ((RowSpanElement) attr).getEndRow(null) - 1, 0);
            if (lastAttr != null && emptyCell != null) {
                // The marker attribute is applied first, and then the saved attributes are copied
                // onto the last position of the merged range.
                AttributeSet2 attrMark = new AttributeSet2(new short[]{-9, 0, 0});
                doc.applyAttributeSet(lastAttr.getStartOffsetIn(doc), 1L, attrMark);

                AttributeSet2 copiedAttr = new AttributeSet2(emptyCell, doc);
                doc.applyAttributeSet(lastAttr.getStartOffsetIn(doc), 1L, copiedAttr);
            }
        }

        if (doc.isUndoEnabled()) doc.recordUndo(new ActionCommand(shape, tEvent, 9, 1));

        if (resultCell.getFormat().getKind() == 1) {
            ArrayList childTblList = ((TableSegment) resultCell).getChildList();

            if (childTblList != null) {
                int listSize = childTblList.size();
                for (int i = 0; i < listSize; ++i) {
                    ShapeNode childShape = (ShapeNode) childTblList.get(i);
                    ObjectStyle pd = childShape.getStyle();

                    if (!pd.isFrozen()) {
                        pd.setFrozen(true);
                        AttributeSet2 pAttr = new AttributeSet2();
                        doc.getCellFormat().setLinked(pAttr, true);
                        ((FtRangeAttr) childShape.getAttrRange()).applyAttributes(pAttr, doc.getDoorData());
                        shape.setMovedByText(true);
                    }
                }
            }
        }

        rebuildMerges(doc, shape);
        if (!shape.getStyle().isShadowed() || shape.getStyle().getSpanValue() != 0) {
            TableHelper.layoutTableRows(shape);
        }

        if (isTargetBlank) {
            resultCell.getFormat().setScaleValue(0.0F);
        }

        applyCellUpdate(doc, shape, tEvent);

        if (activeEd == null) {
            WpDocument doc2 = (WpDocument) doc;
            activeEd = EditorHelper.getActiveEditor(doc2.getAppContext());
        }

        int afterNumRow = shape.getFlipCount();
        int afterNumCol = shape.getColumnCount();
        int[] pdimNbytes = shape.getStyle().getDimensions();

        // Borders are reapplied only when the first dimension is between 1 and 105. The second
        // slot records whether only the rows (1) or the columns too (2) changed in count.
        if (pdimNbytes[0] <= 105 && pdimNbytes[0] > 0) {
            int[] borderArray = new int[4 + spans.length * 2];

            borderArray[0] = 20012;
            borderArray[1] = beforeNumRow == afterNumRow ? 0 : 1;
            borderArray[1] = beforeNumCol == afterNumCol ? borderArray[1] : 2;

            if (borderArray[1] == 1) {
                borderArray[2] = spans[0][0];
                borderArray[3] = spans[0][0] + spans.length - 1;

                for (int j = 0; j < spans.length; ++j) {
                    borderArray[4 + j * 2] = spans[j][1];
                    borderArray[4 + j * 2 + 1] = spans[j][2];
                }
            } else if (borderArray[1] == 2) {
                borderArray[2] = spans[0][1];
                // For a column change, the range ends at start + end + 1. A table reduced to one
                // row with two columns instead uses the full range of the old columns.
                borderArray[3] = spans[0][1] + spans[0][2] + 1;

                if (shape.getFlipCount() == 1 && shape.getColumnCount() == 2) {
                    borderArray[2] = 0;
                    borderArray[3] = beforeNumCol - 1;
                }
            }

            BorderApplier.applyToSelectionRange(activeEd, shape, pdimNbytes, false, borderArray, false);
        }
        return resultCell;
    }
}
