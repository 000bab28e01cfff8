package app.sheet.edit4;

import app.attrs.RowSpanElement;
import app.border2.TableHelper;
import sheet.edit.ActionList;
import app.format2.CellStyle2;
import app.format2.PageStyle;
import app.layout.document.model.DocumentModel;
import app.layout.document.model.TextEvent;
import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.page.TextStyle;
import app.commands.CellMoveAction;
import app.commands.ChartStyle;
import app.sheet.edit4.commands.PropertyChangeAction;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import java.util.ArrayList;

/**
 * Static helpers that reshape a table's cell ranges when a cell is widened or split across a
 * column boundary. Every range change is paired with a CellMoveAction pushed before setRange, so
 * undo restores the prior range clone.
 */
public class RangeEditor {

    /**
     * Widens cell by spanWidth. If the leftover width after subtracting the columns before the
     * cell is at most 1, an existing column is split or cells are merged down. Otherwise a new
     * leading column is inserted with the leftover width.
     */
    private static void spanCellAcrossRow(DocumentModel doc, ShapeNode chart,
                                          PageLayout cell, float spanWidth,
                                          TextEvent undoEvent, TextEvent redoEvent) {
        int startRow = cell.getRange().getStartRow();
        int topRow = cell.getRange().getStartColumn();
        int sheetIndex = chart.getSheetIndex();
        SheetModel2 model = TableHelper.getSheetAt(doc, sheetIndex);
        // Sum of the widths of columns 0 up to topRow. It is what the span has to cover before the
        // cell starts.
        float rowHeight = chart.getColumnsWidth(0, topRow);
        float colWidth;
        // When topRow is 0 no columns precede the cell, so the whole span becomes the new column's
        // width.
        if (topRow != 0) {
            colWidth = spanWidth - rowHeight;
        } else {
            colWidth = spanWidth;
        }
        // Selection, vertical alignment and small caps are captured now, because applyCellStyle
        // later replaces the style object and they are written back afterward.
        TextStyle textStyle = cell.getStyle();
        boolean selected = textStyle.isSelected();
        int vertAlign = textStyle.getVertAlign();
        boolean smallCaps = textStyle.isSmallCaps();
        // Written as a negated comparison, so a NaN width also takes this branch.
        if (!(colWidth > 1.0F)) {
            // the cell starts inside the span: split a column so the span ends on a column boundary
            float overlapWidth = rowHeight - spanWidth;
            CellRange cellRange = cell.getRange();
            int startCol = cellRange.getStartRow();
            int lastCol = cellRange.getEndRow();
            int spanCount = cellRange.getRowCount();
            int endCol = cellRange.getEndColumn();
            PageStyle ps = cell.getStyle().getSelection();
            CellStyle2 cs = TableHelper.copyDocumentStyleAt(doc, sheetIndex, startCol, cellRange.getStartColumn());
            PageLayout[] colCells = null;
            PageStyle[] colStyles = null;
            // A single-row span has no companion cells, so both arrays stay null. The else branch
            // below that reads them is only reached for rows past startCol within the span.
            if (spanCount > 1) {
                int others = spanCount - 1;
                colCells = new PageLayout[others];
                colStyles = new PageStyle[others];
                for (int cIdx = 0; cIdx < others; cIdx++) {
                    // Companion cells are collected before any column is inserted, while their
                    // indices still address the cells being moved.
                    colCells[cIdx] = chart.getCell(startCol + 1 + cIdx, endCol);
                    colStyles[cIdx] = colCells[cIdx].getStyle().getSelection();
                }
            }
            CellRange mergeRange = new CellRange(cellRange.getStartRow(), 0, cellRange.getEndRow(), topRow - 1);
            int boundaryRow = mergeRange.getStartColumn();
            // The span's left edge falls at splitColumn. deltaHeight sums the widths of the
            // columns from boundaryRow up to it, to test whether that edge lands exactly on a
            // column boundary.
            int splitColumn = findRowBoundary(chart, mergeRange, overlapWidth);
            float deltaHeight = 0.0F;
            for (; boundaryRow < splitColumn; boundaryRow++) {
                deltaHeight += chart.getColumnWidth(boundaryRow);
            }
            // Only when the summed widths miss overlapWidth is a column split. For example,
            // columns 40 and 30 with an overlap of 50 give deltaHeight 40, so the next column is
            // split into 10 and 20.
            if (differsSignificantly(deltaHeight, overlapWidth)) {
                int rowCount = chart.getFlipCount();
                float rowSpanHeight = getColumnWidthAt(doc, sheetIndex, splitColumn);
                float remainingColumnHeight = overlapWidth - deltaHeight;
                float remainingSpanRowHeight = rowSpanHeight - remainingColumnHeight;
                // Cells are shifted before the sheet column is inserted, so the layout and the
                // sheet model both gain the new column at splitColumn + 1.
                shiftCellsDown(doc, chart, splitColumn, 1, undoEvent, redoEvent);
                ActionList redo = insertColumn(doc, sheetIndex, splitColumn + 1);
                if (doc.isUndoEnabled()) {
                    doc.addUndoEdit(redo);
                }
                // The split column keeps the remainder needed to reach the overlap, and the new
                // column takes the rest of its former width.
                chart.setColumnWidth(splitColumn, remainingColumnHeight);
                chart.setColumnWidth(splitColumn + 1, remainingSpanRowHeight);
                for (int i = 0; i < rowCount; i++) {
                    // Rows outside the edited cell just grow by one column, so they still cover
                    // both halves of the split column.
                    if (i < startCol || i > lastCol) {
                        PageLayout rowCell = chart.getCell(i, splitColumn);
                        CellRange tempRange;
                        if (rowCell == null) {
                            // A null cell is handled only when i equals startCol, which this outer
                            // branch excludes. Every null cell here is therefore skipped, and
                            // rowCell is non-null below.
                            if (i != startCol) {
                                continue;
                            }
                            tempRange = mergeRange;
                        } else {
                            tempRange = rowCell.getRange();
                        }
                        CellRange grownRange = new CellRange(tempRange.getStartRow(), tempRange.getStartColumn(),
                                tempRange.getEndRow(), tempRange.getEndColumn() + 1);
                        if (doc.isUndoEnabled()) {
                            doc.addUndoEdit(new CellMoveAction(chart, rowCell.getContainer().getIndex(),
                                    rowCell.getIndex(), tempRange.clone(), 1));
                        }
                        rowCell.setRange(grownRange);
                        applyRangeChange(doc, sheetIndex, grownRange);
                    } else if (i == startCol) {
                        // The edited cell is moved to begin just after the split and end one
                        // column later, because the inserted column shifts its end.
                        CellRange newRange = new CellRange(startCol, splitColumn + 1,
                                lastCol, endCol + 1);
                        CellRange tempRange = cell.getRange();
                        if (doc.isUndoEnabled()) {
                            doc.addUndoEdit(new CellMoveAction(chart, cell.getContainer().getIndex(),
                                    cell.getIndex(), tempRange.clone(), 1));
                        }
                        cell.setRange(newRange);
                        undoEvent.add(newTableSelection(chart, cell, redoEvent));
                        applyRangeChange(doc, sheetIndex, newRange);
                        applyCellStyle(doc, sheetIndex, newRange.getStartRow(), newRange.getStartColumn(), cs);
                        TextStyle newStyle = cell.getStyle();
                        newStyle.setSelection(ps);
                        newStyle.setPreferredWidth(cell.getPreferredWidth());
                        newStyle.setSelected(selected);
                        newStyle.setVertAlign(vertAlign);
                        newStyle.setSmallCaps(smallCaps);
                    } else {
                        CellRange newRange = new CellRange(i, splitColumn + 1, i, endCol + 1);
                        // Companion rows are indexed from startCol + 1, so i - startCol - 1 maps
                        // them to the arrays filled above.
                        PageLayout rowCell = colCells[i - startCol - 1];
                        CellRange tempRange = rowCell.getRange();
                        if (doc.isUndoEnabled()) {
                            doc.addUndoEdit(new CellMoveAction(chart, rowCell.getContainer().getIndex(),
                                    rowCell.getIndex(), tempRange.clone(), 1));
                        }
                        rowCell.setRange(newRange);
                        undoEvent.add(newTableSelection(chart, rowCell, redoEvent));
                        rowCell.getStyle().setSelection(colStyles[i - startCol - 1]);
                    }
                }
                if (doc.isUndoEnabled()) {
                    // The chart's rotation counter is increased by one after a column is added,
                    // and the old value is recorded for undo.
                    doc.addUndoEdit(new ChartStyle(chart, chart.getRotation(), chart.getRotation() + 1, 2));
                }
                chart.setRotation(chart.getRotation() + 1);
                // Compaction runs before layout so that rows left empty by the move are removed
                // before row positions are computed.
                compactEmptyLines(doc, chart, undoEvent, redoEvent, true);
                TableHelper.layoutTableRows(chart);
            } else {
                mergeCellsDown(doc, chart, cell, mergeRange, splitColumn, undoEvent, redoEvent);
            }
        } else {
            // the span reaches past the first column: insert a new leading column
            PageStyle ps = textStyle.getSelection();
            CellStyle2 cs = TableHelper.copyStyleAt(model, startRow, topRow);
            CellRange cellRange = cell.getRange();
            int startCol = cellRange.getStartRow();
            int lastCol = cellRange.getEndRow();
            // The array length is the number of extra rows. It is zero for a single-row cell, and
            // the loops below then do nothing.
            PageLayout[] colCells = new PageLayout[lastCol - startCol];
            if (lastCol > startCol) {
                for (int i = startCol + 1; i <= lastCol; i++) {
                    colCells[i - startCol - 1] = chart.getCell(i, topRow);
                }
            }
            // A shift of -1 moves every cell right by one, to make room for the new column 0.
            shiftCellsDown(doc, chart, -1, 1, undoEvent, redoEvent);
            ActionList redo = insertColumn(doc, sheetIndex, 0);
            if (doc.isUndoEnabled()) {
                doc.addUndoEdit(redo);
            }
            chart.setColumnWidth(0, colWidth);
            if (chart.isGrouped()) {
                // In a grouped chart the angle is reduced by the new width, but only when the
                // horizontal alignment type is -1. The old value is recorded first.
                if (chart.getHorAlignType() == -1) {
                    if (doc.isUndoEnabled()) {
                        doc.addUndoEdit(new PropertyChangeAction(chart, Float.valueOf(chart.getAngle()), 16295));
                    }
                    chart.setAngle(chart.getAngle() - colWidth);
                }
            } else {
                ObjectStyle os = chart.getObjectStyle();
                float tHeight = os.getWidth();
                tHeight -= colWidth;
                // The object width is clamped to 0 when it would go negative inside a container.
                // It is left unchanged for document type 14.
                if (tHeight < 0.0F && chart.getContainer() != null) {
                    os.setWidth(0.0F);
                } else if (doc.getDocumentType() != 14) {
                    os.setWidth(tHeight);
                }
            }
            CellRange temp = cell.getRange();
            // The edited cell now starts at the new column 0 and keeps its end column.
            CellRange mergeRange = new CellRange(startCol, 0, lastCol, temp.getEndColumn());
            if (doc.isUndoEnabled()) {
                doc.addUndoEdit(new CellMoveAction(chart, cell.getContainer().getIndex(), cell.getIndex(), temp.clone(), 1));
            }
            cell.setRange(mergeRange);
            undoEvent.add(newTableSelection(chart, cell, redoEvent));
            applyRangeChange(doc, sheetIndex, mergeRange);
            // The style is re-read because applyCellStyle may install a new style object, and the
            // saved attributes must be written to it.
            textStyle = cell.getStyle();
            textStyle.setPreferredWidth(cell.getPreferredWidth());
            applyCellStyle(doc, sheetIndex, mergeRange.getAnchorRow(), mergeRange.getAnchorColumn(), cs);
            textStyle.setSelection(ps);
            textStyle.setSelected(selected);
            textStyle.setVertAlign(vertAlign);
            textStyle.setSmallCaps(smallCaps);
            if (lastCol > startCol) {
                for (int i = startCol + 1; i <= lastCol; i++) {
                    PageLayout temCell = colCells[i - startCol - 1];
                    temp = temCell.getRange();
                    mergeRange = new CellRange(i, 0, i, temp.getEndColumn());
                    if (doc.isUndoEnabled()) {
                        doc.addUndoEdit(new CellMoveAction(chart, temCell.getContainer().getIndex(), temCell.getIndex(), temp.clone(), 1));
                    }
                    temCell.setRange(mergeRange);
                    temCell.getStyle().setSelection(ps);
                    undoEvent.add(newTableSelection(chart, temCell, redoEvent));
                }
            }
            if (doc.isUndoEnabled()) {
                doc.addUndoEdit(new ChartStyle(chart, chart.getRotation(), chart.getRotation() + 1, 2));
            }
            chart.setRotation(chart.getRotation() + 1);
            compactEmptyLines(doc, chart, undoEvent, redoEvent, true);
        }
    }

    /**
     * Moves each row cell of the span so it starts at boundaryRow. The first row also receives the
     * copied style, content and formula attribute. This only runs for a multi-column range that
     * starts before the boundary, or when both the range start and the boundary are 0.
     */
    private static void mergeCellsDown(DocumentModel doc, ShapeNode chart, PageLayout thisCell, CellRange mergeRange, int boundaryRow, TextEvent undoEvent, TextEvent redoEvent) {
        int sheetIndex = chart.getSheetIndex();
        if (mergeRange.getColumnCount() > 1 && mergeRange.getStartColumn() < boundaryRow || mergeRange.getStartColumn() == 0 && boundaryRow == 0) {
            int startCol = mergeRange.getStartRow();
            int lastCol = mergeRange.getEndRow();
            int topRow = thisCell.getRange().getStartColumn();
            SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
            for (int i = startCol; i <= lastCol; i++) {
                PageLayout tempCell = chart.getCell(i, topRow);
                TextStyle textStyle = tempCell.getStyle();
                PageStyle ps = textStyle.getSelection();
                boolean selected = textStyle.isSelected();
                int vertAlign = textStyle.getVertAlign();
                boolean smallCaps = textStyle.isSmallCaps();
                CellRange range = tempCell.getRange();
                CellStyle2 cs = TableHelper.copyDocumentStyleAt(doc, sheetIndex, range.getStartRow(), range.getStartColumn());
                // Content, style and the formula attribute are read before the range changes,
                // because afterward the anchor coordinates point elsewhere.
                RowSpanElement rowSpan = (RowSpanElement) tempCell.getContent();
                int formulaFlag = sheet.getCellAttribute(range.getAnchorRow(), range.getAnchorColumn(), 32708);
                if (i == startCol) {
                    CellRange temp = new CellRange(range.getStartRow(), boundaryRow, range.getEndRow(), range.getEndColumn());
                    applyRangeChange(doc, sheetIndex, temp);
                    if (doc.isUndoEnabled()) {
                        doc.addUndoEdit(new CellMoveAction(chart, tempCell.getContainer().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                    }
                    tempCell.setRange(temp);
                    undoEvent.add(newTableSelection(chart, tempCell, redoEvent));
                    setObjectAtSelection(doc, sheetIndex, tempCell, formulaFlag, rowSpan);
                    applyCellStyle(doc, sheetIndex, temp.getStartRow(), temp.getStartColumn(), cs);
                    textStyle = tempCell.getStyle();
                    // The width percent is recomputed against the chart's total width, because the
                    // cell's column span has changed.
                    textStyle.setWidthPercent(TableHelper.computeCellPercent(chart, tempCell, chart.getTotalWidth()));
                    textStyle.setSelection(ps);
                    textStyle.setSelected(selected);
                    textStyle.setVertAlign(vertAlign);
                    textStyle.setSmallCaps(smallCaps);
                    continue;
                }
                CellRange temp = new CellRange(i, boundaryRow, i, range.getEndColumn());
                if (doc.isUndoEnabled()) {
                    doc.addUndoEdit(new CellMoveAction(chart, tempCell.getContainer().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                }
                tempCell.setRange(temp);
                tempCell.getStyle().setSelection(ps);
                undoEvent.add(newTableSelection(chart, tempCell, redoEvent));
            }
        }
    }

    /**
     * Splits thisCell at boundaryRow. The part before the boundary keeps thisCell's selection, and
     * the following cell (getNext) is moved to start at the boundary. The first row's following
     * cell gets the copied style, content and formula attribute.
     */
    private static void mergeCellsUp(DocumentModel doc, ShapeNode chart, PageLayout thisCell, int boundaryRow, TextEvent undoEvent, TextEvent redoEvent) {
        PageStyle ps = thisCell.getStyle().getSelection();
        CellRange thisRange = thisCell.getRange();
        int sheetIndex = chart.getSheetIndex();
        if (thisRange.getColumnCount() > 1 && thisRange.getStartColumn() < boundaryRow) {
            int startCol = thisRange.getStartRow();
            int lastCol = thisRange.getEndRow();
            SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
            for (int i = startCol; i <= lastCol; i++) {
                PageLayout tempCell = chart.getCell(i, boundaryRow);
                PageLayout topCell = tempCell.getNext();
                PageStyle topPs = topCell.getStyle().getSelection();
                CellRange range = topCell.getRange();
                CellStyle2 cs = TableHelper.copyDocumentStyleAt(doc, sheetIndex, range.getStartRow(), range.getStartColumn());
                RowSpanElement rowSpan = (RowSpanElement) topCell.getContent();
                int formulaFlag = sheet.getCellAttribute(range.getAnchorRow(), range.getAnchorColumn(), 32708);
                if (i == startCol) {
                    CellRange temp = new CellRange(thisRange.getStartRow(), thisRange.getStartColumn(),
                            thisRange.getEndRow(), boundaryRow - 1);
                    // A 1x1 range is not passed to applyRangeChange, which is only called for
                    // ranges spanning more than one cell.
                    if (temp.getRowCount() > 1 || temp.getColumnCount() > 1) {
                        applyRangeChange(doc, sheetIndex, temp);
                    }
                    if (doc.isUndoEnabled()) {
                        doc.addUndoEdit(new CellMoveAction(chart, tempCell.getContainer().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                    }
                    tempCell.setRange(temp);
                    undoEvent.add(newTableSelection(chart, tempCell, redoEvent));
                    tempCell.getStyle().setWidthPercent(TableHelper.computeCellPercent(chart, tempCell, chart.getTotalWidth()));
                    tempCell.getStyle().setSelection(ps);
                    temp = new CellRange(range.getStartRow(), boundaryRow, range.getEndRow(), range.getEndColumn());
                    applyRangeChange(doc, sheetIndex, temp);
                    if (doc.isUndoEnabled()) {
                        doc.addUndoEdit(new CellMoveAction(chart, topCell.getContainer().getIndex(), topCell.getIndex(), topCell.getRange().clone(), 1));
                    }
                    topCell.setRange(temp);
                    undoEvent.add(newTableSelection(chart, topCell, redoEvent));
                    setObjectAtSelection(doc, sheetIndex, topCell, formulaFlag, rowSpan);
                    applyCellStyle(doc, sheetIndex,
                            temp.getStartRow(), temp.getStartColumn(), cs);
                    topCell.getStyle().setPreferredWidth(topCell.getPreferredWidth());
                    topCell.getStyle().setSelection(topPs);
                    continue;
                }
                CellRange temp = new CellRange(i, thisRange.getStartColumn(), i, boundaryRow - 1);
                if (doc.isUndoEnabled()) {
                    doc.addUndoEdit(new CellMoveAction(chart, tempCell.getContainer().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                }
                tempCell.setRange(temp);
                tempCell.getStyle().setSelection(ps);
                undoEvent.add(newTableSelection(chart, tempCell, redoEvent));
                temp = new CellRange(i, boundaryRow, i, range.getEndColumn());
                if (doc.isUndoEnabled()) {
                    doc.addUndoEdit(new CellMoveAction(chart, topCell.getContainer().getIndex(), topCell.getIndex(), topCell.getRange().clone(), 1));
                }
                topCell.setRange(temp);
                topCell.getStyle().setSelection(topPs);
                undoEvent.add(newTableSelection(chart, topCell, redoEvent));
            }
        }
    }

    /**
     * Moves the cell at boundaryRow in each spanned row so it starts at the boundary and ends
     * where thisCell ended. The first row takes thisCell's content, style and formula attribute,
     * all captured before any range changes.
     */
    private static void insertCellsAbove(DocumentModel doc, ShapeNode chart, PageLayout thisCell,
                                         int boundaryRow, TextEvent undoEvent, TextEvent redoEvent) {
        PageStyle ps = thisCell.getStyle().getSelection();
        CellRange thisRange = thisCell.getRange();
        int sheetIndex = chart.getSheetIndex();
        CellStyle2 cs = TableHelper.copyDocumentStyleAt(doc, sheetIndex, thisRange.getStartRow(), thisRange.getStartColumn());
        TextStyle style = thisCell.getStyle();
        boolean selected = style.isSelected();
        int vertAlign = style.getVertAlign();
        boolean smallCaps = style.isSmallCaps();
        RowSpanElement rowSpan = (RowSpanElement) thisCell.getContent();
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        int formulaFlag = sheet.getCellAttribute(thisRange.getAnchorRow(), thisRange.getAnchorColumn(), 32708);
        if (thisRange.getColumnCount() > 1 && thisRange.getStartColumn() < boundaryRow) {
            int startCol = thisRange.getStartRow();
            int lastCol = thisRange.getEndRow();
            for (int i = startCol; i <= lastCol; i++) {
                PageLayout tempCell = chart.getCell(i, boundaryRow);
                if (i == startCol) {
                    CellRange temp = new CellRange(thisRange.getStartRow(), boundaryRow, thisRange.getEndRow(), thisRange.getEndColumn());
                    applyRangeChange(doc, sheetIndex, temp);
                    if (doc.isUndoEnabled()) {
                        doc.addUndoEdit(new CellMoveAction(chart, tempCell.getContainer().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                    }
                    // The content is cleared before the new range is set, and setObjectAtSelection
                    // then installs thisCell's saved content.
                    tempCell.setContent(null);
                    tempCell.setRange(temp);
                    undoEvent.add(newTableSelection(chart, tempCell, redoEvent));
                    setObjectAtSelection(doc, sheetIndex, tempCell, formulaFlag, rowSpan);
                    applyCellStyle(doc, sheetIndex,
                            temp.getStartRow(), temp.getStartColumn(), cs);
                    style = tempCell.getStyle();
                    style.setPreferredWidth(tempCell.getPreferredWidth());
                    style.setSelected(selected);
                    style.setVertAlign(vertAlign);
                    style.setSmallCaps(smallCaps);
                    style.setSelection(ps);
                    continue;
                }
                CellRange temp = new CellRange(i, boundaryRow, i, thisRange.getEndColumn());
                if (doc.isUndoEnabled()) {
                    doc.addUndoEdit(new CellMoveAction(chart, tempCell.getContainer().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                }
                tempCell.setRange(temp);
                tempCell.getStyle().setSelection(ps);
                undoEvent.add(newTableSelection(chart, tempCell, redoEvent));
            }
        }
    }

    /**
     * Works like insertCellsAbove, but first trims the preceding cell in each row so that it ends
     * just before boundaryRow. Rows without a preceding cell skip the trim.
     */
    private static void insertCellsBelow(DocumentModel doc, ShapeNode chart,
                                         PageLayout thisCell, int boundaryRow, TextEvent undoEvent,
                                         TextEvent redoEvent) {
        PageStyle ps = thisCell.getStyle().getSelection();
        CellRange thisRange = thisCell.getRange();
        int sheetIndex = chart.getSheetIndex();
        int tCol = thisRange.getStartRow();
        int tRow = thisRange.getStartColumn();
        CellStyle2 cs = TableHelper.copyDocumentStyleAt(doc, sheetIndex, tCol, tRow);
        TextStyle style = thisCell.getStyle();
        boolean selected = style.isSelected();
        int vertAlign = style.getVertAlign();
        boolean smallCaps = style.isSmallCaps();
        RowSpanElement rowSpan = (RowSpanElement) thisCell.getContent();
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        int formulaFlag = sheet.getCellAttribute(tCol, tRow, 32708);
        if (thisRange.getColumnCount() > 1 && thisRange.getStartColumn() < boundaryRow) {
            int startCol = thisRange.getStartRow();
            int lastCol = thisRange.getEndRow();
            for (int i = startCol; i <= lastCol; i++) {
                PageLayout tempCell = chart.getCell(i, boundaryRow);
                if (i == startCol) {
                    PageLayout topCell = tempCell.getPrevious();
                    if (topCell != null) {
                        PageStyle topPs = topCell.getStyle().getSelection();
                        CellRange range = topCell.getRange();
                        CellRange temp = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), boundaryRow - 1);
                        applyRangeChange(doc, sheetIndex, temp);
                        if (doc.isUndoEnabled()) {
                            doc.addUndoEdit(new CellMoveAction(chart, topCell.getContainer().getIndex(), topCell.getIndex(), topCell.getRange().clone(), 1));
                        }
                        topCell.setRange(temp);
                        undoEvent.add(newTableSelection(chart, topCell, redoEvent));
                        topCell.getStyle().setPreferredWidth(topCell.getPreferredWidth());
                        topCell.getStyle().setSelection(topPs);
                    }
                    CellRange temp = new CellRange(thisRange.getStartRow(), boundaryRow, thisRange.getEndRow(), thisRange.getEndColumn());
                    applyRangeChange(doc, sheetIndex, temp);
                    if (doc.isUndoEnabled()) {
                        doc.addUndoEdit(new CellMoveAction(chart, tempCell.getContainer().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                    }
                    tempCell.setRange(temp);
                    undoEvent.add(newTableSelection(chart, tempCell, redoEvent));
                    setObjectAtSelection(doc, sheetIndex, tempCell, formulaFlag, rowSpan);
                    applyCellStyle(doc, sheetIndex,
                            temp.getStartRow(), temp.getStartColumn(), cs);
                    style = tempCell.getStyle();
                    style.setPreferredWidth(tempCell.getPreferredWidth());
                    style.setSelected(selected);
                    style.setVertAlign(vertAlign);
                    style.setSmallCaps(smallCaps);
                    style.setSelection(ps);
                    continue;
                }
                PageLayout topCell = tempCell.getPrevious();
                if (topCell != null) {
                    PageStyle topPs = topCell.getStyle().getSelection();
                    CellRange range = topCell.getRange();
                    CellRange temp = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), boundaryRow - 1);
                    if (doc.isUndoEnabled()) {
                        doc.addUndoEdit(new CellMoveAction(chart, topCell.getContainer().getIndex(), topCell.getIndex(), topCell.getRange().clone(), 1));
                    }
                    topCell.setRange(temp);
                    topCell.getStyle().setSelection(topPs);
                    undoEvent.add(newTableSelection(chart, topCell, redoEvent));
                }
                CellRange temp = new CellRange(i, boundaryRow, i, thisRange.getEndColumn());
                if (doc.isUndoEnabled()) {
                    doc.addUndoEdit(new CellMoveAction(chart, tempCell.getContainer().getIndex(), tempCell.getIndex(), tempCell.getRange().clone(), 1));
                }
                tempCell.setRange(temp);
                undoEvent.add(newTableSelection(chart, tempCell, redoEvent));
                tempCell.getStyle().setSelection(ps);
            }
        }
    }

    /**
     * Checks that a group of cells can be widened together. They must share one start column and
     * not be split, and no row cells above the first or last cell may block the extension. A
     * single cell is checked with canExtendCell instead.
     */
    private static boolean canMergeCellGroup(ShapeNode chart, PageLayout[] thisCell, float width) {
        int count = thisCell.length;
        if (count == 1) {
            return canExtendCell(chart, thisCell[0], width);
        }
        int rowNum = thisCell[0].getRange().getStartColumn();
        int i;
        for (i = 0; i < count; i++) {
            if (thisCell[i].getRange().getStartColumn() != rowNum) {
                return false;
            }
        }
        // Split cells are continuations of another cell and cannot be resized independently.
        if (thisCell[0].isSplit()) {
            return false;
        }
        PageLayout topCell = thisCell[0].getPrevious();
        if (topCell == null) {
            CellRange range = thisCell[0].getRange();
            int startCol = range.getStartRow();
            int lastCol = range.getEndRow();
            int topRow = range.getStartColumn() - 1;
            for (i = startCol + 1; i <= lastCol; i++) {
                topCell = chart.getCell(i, topRow);
                if (topCell != null) {
                    return false;
                }
            }
        } else if (topCell.isSplit()) {
            return false;
        }
        PageLayout botCell = thisCell[count - 1];
        if (botCell.isSplit()) {
            // For a split last cell, the checks use the cell it was split from.
            botCell = botCell.getOrigin();
        }
        CellRange trange = botCell.getRange();
        PageLayout rightCell = chart.getCell(trange.getEndRow(), trange.getStartColumn());
        if (rightCell == null) {
            return false;
        }
        topCell = rightCell.getPrevious();
        if (topCell == null) {
            int startCol = trange.getStartRow();
            int lastCol = trange.getEndRow();
            int topRow = trange.getStartColumn() - 1;
            for (i = startCol + 1; i <= lastCol; i++) {
                if (chart.getCell(i, topRow) != null) {
                    return false;
                }
            }
        } else {
            topCell = topCell.getOrigin();
            CellRange range = botCell.getRange();
            CellRange range2 = topCell.getRange();
            // The preceding cell must end on the same row as the last cell, or the extension would
            // cut through it.
            if (range.getEndRow() != range2.getEndRow()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A width of 0 means there is nothing to extend. Split cells are rejected. With no preceding
     * cell, extension is allowed only if no other spanned row has one either.
     */
    private static boolean canExtendCell(ShapeNode chart, PageLayout thisCell, float width) {
        if (width == 0.0F) {
            return false;
        }
        if (thisCell.isSplit()) {
            return false;
        }
        CellRange range = thisCell.getRange();
        int startCol = range.getStartRow();
        int lastCol = range.getEndRow();
        int topRow = range.getStartColumn() - 1;

        PageLayout topCell = thisCell.getPrevious();
        PageLayout rightCell;
        PageLayout nextThisCell;
        PageLayout nextCell;
        if (topCell == null) {
            for (int i = startCol + 1; i <= lastCol; i++) {
                // getCell is assumed to return a cell here. Unlike other lookups, the result is
                // not checked for null.
                rightCell = chart.getCell(i, topRow + 1);
                topCell = rightCell.getPrevious();
                if (topCell != null) {
                    return false;
                }
            }
            return true;
        }
        if (topCell.isSplit()) {
            return false;
        }
        range = topCell.getRange();
        int topCol = range.getEndRow();
        // The preceding cell must not reach past the last row of this cell.
        if (topCol > lastCol) {
            return false;
        }
        rightCell = chart.getCell(lastCol, topRow);
        if (rightCell == null) {
            return false;
        }
        nextThisCell = rightCell.getOrigin();
        range = nextThisCell.getRange();
        int trCol = range.getEndRow();
        if (trCol > lastCol) {
            return false;
        }
        // Only a positive width is compared against the preceding cell's width. A negative width
        // skips this check.
        if (width > 0.0F) {
            for (int j = startCol; j <= lastCol; j++) {
                nextCell = chart.getCell(lastCol, topRow);
                if (nextCell != null) {
                    float rowWidth = nextCell.getWidth();
                    if (rowWidth < width) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Gives every column of the cell the same accumulatedHeight. If any row's summed cell widths
     * then exceed maxWidth, the chart switches to size mode 3 and auto-size is turned off, before
     * the rows are laid out again.
     */
    public static void adjustRowHeights(ShapeNode chart, PageLayout cell,
                                        float accumulatedHeight, float maxWidth) {
        int topRow = cell.getRange().getStartColumn();
        int bottomRow = cell.getRange().getEndColumn();
        for (int i = topRow; i <= bottomRow; i++) {
            chart.setColumnWidth(i, accumulatedHeight);
        }
        ArrayList allRows = chart.getRows();
        if (allRows != null) {
            int rows = allRows.size();
            if (rows > 0) {
                float totalLRunWidth = 0.0F;
                for (int j = 0; j < rows; j++) {
                    ContainerNode row = (ContainerNode) allRows.get(j);
                    int cellCount = row.getCellCount();
                    float colWidth = 0.0F;
                    for (int k = 0; k < cellCount; k++) {
                        PageLayout tempCell = row.getCell(k);
                        if (tempCell != null) {
                            colWidth += tempCell.getStyle().getWidth();
                        }
                    }
                    totalLRunWidth = Math.max(totalLRunWidth, colWidth);
                }
                if (totalLRunWidth > maxWidth) {
                    chart.getObjectStyle().setSizeMode((byte) 3);
                    chart.getObjectStyle().setAutoSize(false);
                }
            }
        }
        TableHelper.layoutTableRows(chart);
        markFormatChanged(chart);
    }
}
