package app.sheet.edit4;

import app.core.doc.model.CellRef;
import app.core.doc.model.DocumentModel2;
import app.core.doc.model.TextEvent;
import app.layout.page.ContainerNode;
import app.layout.page.LineStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.core.layout.table.TableSelection;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.doc.util.EditorManager;
import app.doc.util.TextEditor;
import app.layout.align.BorderApplier;
import app.commands.ActionCommand;
import app.commands.CellCommand;
import app.commands.CellMoveAction;
import app.commands.CellRefAction;
import app.commands.ChartStyle;
import app.style.CellStyle;
import app.format2.CellStyle2;
import app.border2.TableHelper;
import app.text.format.ModuleSupport;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.list.format.CellFormatter;
import app.list.format.ListNumbering;
import app.style2.AttrStyleManager;
import app.text.model.RangeResolver;
import app.style2.WpDocument;
import sheet.edit.ActionList;
import emo.doors.CellRange;
import emo.doors.Doors;
import emo.interfaces.spreadsheet.SheetModel2;
import java.util.ArrayList;

/**
 * Splits table cells into rows and columns and keeps the table's rows, cells
 * and span elements in step with the change.
 */
public class RangeEditor {

    /**
     * Entry point: split cell range(s). The (ranges, byRow, span, count)
     * tuple fully specifies the operation.
     *
     * @return the new range limits
     */
    public static long[] splitCellRange(TextEditor editor, DocumentModel2 doc,
                                        long[] ranges, boolean byRow, int span, int count) {
        // The list formatter is suspended while cells change and resumed in the finally block;
        // list indices are gathered both before and after so the final update covers items that
        // moved.
        CellFormatter cf = ModuleSupport.isAvailable(6, doc) ? (CellFormatter) doc.getModule(6) : null;
        ArrayList<Integer> cfList = new ArrayList<>();
        ShapeNode table = null;

        try {
            int shapeIndex = 0;
            // Every exit path, including the early returns, reaches endUpdate in the finally
            // block, keeping beginUpdate and endUpdate paired.
            doc.beginUpdate();

            long start = ranges[0];
            table = TableHelper.getTableForRanges(doc, ranges);
            if (table == null) {
                return ranges;
            }

            if (cf != null) {
                long[] listRngs = new long[]{table.getStartOffset(), table.getEndOffset()};
                ArrayList<Integer> indices = ListNumbering.buildRangeIndexes(doc, listRngs[0], listRngs[1], null);
                ListNumbering.queueListUpdate(doc, cf, listRngs, indices, true, true);
                if (indices != null) {
                    int ls = indices.size();
                    for (int ii = 0; ii < ls; ++ii) {
                        cfList.add(indices.get(ii));
                    }
                }
                cf.suspend();
            }

            if (doc.isRecordingUndo()) {
                doc.addEdit(new CellRefAction(table));
            }

            PageLayout cell = table.getCellAtOffset(start, doc);
            int rowIndex = cell.getRow().getIndex();

            // One entry per start/end pair in ranges. Every entry is read from the same start
            // offset, so all entries hold the same column index.
            int[] colIndex = new int[ranges.length / 2];
            for (int i = 0; i < colIndex.length; i++) {
                colIndex[i] = table.getCellAtOffset(start, doc).getIndex();
            }

            // Length from the first offset to the last one, at least 1, so an empty selection
            // still yields a usable text event.
            long len = ranges[ranges.length - 1] - start;
            if (len < 1) {
                len = 1;
            }

            TextEvent before = createTextEvent(doc, start, len, 4);
            TextEvent after = null;
            int[][] oldRect = null;
            int[][] newRect = null;

            boolean singleCell = isSingleCell(doc, table, ranges);
            boolean hasDoorsRef = false;

            if (editor == null) {
                editor = EditorManager.getEditor(((WpDocument) doc).getOwner());
            }
            int[] cornerInfo = table.getAttributes().getBorderStyle();
            // Border references are only looked up when the table's first border style value is in
            // 1..105; the same test later decides whether borders are applied again.
            if (cornerInfo[0] <= 105 && cornerInfo[0] > 0) {
                int endColIndex = 0;
                Doors doors = TableHelper.getSheetAt(doc, table.getIndex()).getDoors();
                Object[][] top = (Object[][]) doors.getProperty(203, 35);
                Object[][] bottom = (Object[][]) doors.getProperty(203, 36);

                int[] rc = cell.getStyle().getGridPosition(table, cell);
                int gridRow = rc[0];
                int gridCol = rc[1];

                if (top != null) {
                    // Reads the row of the grid at gridRow, which must exist in the top or bottom
                    // array. The bottom array is only scanned when top is null.
                    for (int i = 0; i < top[gridRow].length; i++) {
                        if (top[gridRow][i] != null) {
                            endColIndex = 1;
                            break;
                        }
                    }
                } else if (bottom != null) {
                    for (int i = 0; i < bottom[gridRow].length; i++) {
                        if (bottom[gridRow][i] != null) {
                            endColIndex = 1;
                            break;
                        }
                    }
                }
                if (top != null || bottom != null) {
                    hasDoorsRef = true;
                }
            }
            boolean singleCellhasDoorsRef = false;

            // A split over the whole table skips the grouped-cell check below
            if (table.getStartOffset() == ranges[0] && table.getEndOffset() == ranges[1]) {
                singleCellhasDoorsRef = true;
            }
            // A grouped cell is handled like a cell with border references
            if (table != null && singleCellhasDoorsRef == false) {
                FtRangeAttr ftRange = (FtRangeAttr) doc.getElementAt(table.getStartOffset());
                AttrStyleManager sm = (AttrStyleManager) doc.getStyleManager();
                int attrCode = sm.getAttributeId(ftRange);
                int attrIndex = sm.getAttributeIndex(attrCode);
                // Integer.MIN_VALUE here means the attribute is not set; any other value makes the
                // table go the border-reference path.
                if (sm.getAttribute(attrIndex, -307) != Integer.MIN_VALUE) {
                    hasDoorsRef = true;
                }
            }

            // Column splits over more than one cell, or any split of a table with border
            // references, go through the selected rectangles; the rest work on a single cell or
            // group.
            if (!byRow && !singleCell || hasDoorsRef) {
                if (doc.isRecordingUndo()) {
                    after = createTextEvent(doc, start, len, 4);
                    doc.addEdit(new ActionCommand(table, after, 9, 0));
                }

                newRect = getSelectedCellRects(doc, table, ranges);
                normalizeCellRects(table, newRect);

                if (newRect.length == 1 && span > 1) {
                    ContainerNode selRow = table.getRow(newRect[0][0]);
                    PageLayout firstCell = selRow.getCell(newRect[0][1]);
                    PageLayout lastCell = selRow.getCell(newRect[0][2]);
                    CellRange range = firstCell.getRange();
                    if (range.getRowCount() > 1) {
                        int startRow = range.getStartRow();
                        int startCol = range.getStartColumn();
                        int endRow = range.getEndRow();
                        int endCol = lastCell.getRange().getEndColumn();
                        int[][] rows = new int[range.getRowCount()][3];
                        // Cells are split from the bottom row upward, so the rows still to be
                        // handled keep their indices.
                        for (int i = endRow; i > startRow; i--) {
                            splitCell(doc, table, table.getCellAtColumn(i, startCol), i, before, after);
                        }
                        for (int i = startRow; i <= endRow; i++) {
                            int st = table.getCellAtColumn(i, startCol).getIndex();
                            int et = table.getCellAtColumn(i, endCol).getIndex();
                            rows[i - startRow][0] = i;
                            rows[i - startRow][1] = st;
                            rows[i - startRow][2] = et;
                        }
                        newRect = rows;
                    } else {
                        newRect = splitRowSpan(doc, table, newRect, span, before, after);
                    }
                }

                oldRect = countFilledCells(table, newRect);

                if (hasDoorsRef && byRow) {
                    // With border references and a row split, count is divided by the first row's
                    // cell count. That count is at least 1 because every rect spans at least one
                    // column.
                    adjustRowHeights(doc, table, newRect, count / oldRect[0][0], before, after);
                } else {
                    adjustRowHeights(doc, table, newRect, count, before, after);
                }

                if (cornerInfo[0] <= 105 && cornerInfo[0] > 0) {
                    int borderMode;
                    // A collapsed range (one offset given twice) uses border mode 20011, anything
                    // else 20013.
                    if (ranges.length == 2 && ranges[0] == ranges[1]) {
                        borderMode = 20011;
                    } else {
                        borderMode = 20013;
                    }
                    BorderApplier.applyToSelectionRange(editor, table, cornerInfo, false, new int[]{borderMode, span,
                            count, newRect.length, newRect[0][0], newRect[0][1], oldRect.length, oldRect[0][0]}, false);
                }
            } else {
                PageLayout groupCell = singleCell ? cell : resizeRowsInRange(editor, doc, table, ranges);
                if (groupCell == null) {
                    return ranges;
                }

                if (doc.isRecordingUndo()) {
                    after = createTextEvent(doc, start, len, 4);
                    doc.addEdit(new ActionCommand(table, after, 9, 0));
                }

                CellRange range = groupCell.getRange();

                newRect = new int[1][3];
                newRect[0][0] = groupCell.getRow().getIndex();
                newRect[0][1] = groupCell.getIndex();
                newRect[0][2] = groupCell.getIndex();

                if (span > 1) {
                    int row = range.getRowCount();
                    if (row > 1) {
                        int startRow = range.getStartRow();
                        int startCol = range.getStartColumn();
                        int endRow = range.getEndRow();
                        int endCol = range.getEndColumn();
                        // When the spanned row count is an exact multiple of span (other than span
                        // itself), cells are only split at every row-th row, leaving span groups
                        // each row rows tall. Example: 6 rows, span 3 gives groups of 2 rows.
                        if (row % span == 0 && row != span) {
                            row /= span;
                            // Walks up from the bottom in steps of row and splits at the first row
                            // of each lower group; the top group stays attached to startRow.
                            for (int i = endRow; i > row + startRow; i -= row) {
                                splitCell(doc, table, table.getCellAtColumn(i - row + 1, startCol), i - row + 1, before, after);
                            }

                            newRect = new int[span][3];
                            int newCount = 0;
                            for (int i = startRow; i <= endRow && newCount < span; i += row, newCount++) {
                                int st = table.getCellAtColumn(i, startCol).getIndex();
                                int et = table.getCellAtColumn(i, endCol).getIndex();
                                newRect[newCount][0] = i;
                                newRect[newCount][1] = st;
                                newRect[newCount][2] = et;
                            }
                        } else {
                            // Otherwise every spanned row becomes its own cell, again splitting
                            // bottom-up.
                            for (int i = endRow; i > startRow; i--) {
                                splitCell(doc, table, table.getCellAtColumn(i, startCol), i, before, after);
                            }

                            newRect = new int[row][3];
                            for (int i = startRow; i <= endRow; i++) {
                                int st = table.getCellAtColumn(i, startCol).getIndex();
                                int et = table.getCellAtColumn(i, endCol).getIndex();
                                newRect[i - startRow][0] = i;
                                newRect[i - startRow][1] = st;
                                newRect[i - startRow][2] = et;
                            }
                        }
                    } else {
                        newRect = splitRowSpan(doc, table, newRect, span, before, after);
                    }
                }

                adjustRowHeights(doc, table, newRect, count, before, after);

                if (cornerInfo[0] <= 105 && cornerInfo[0] > 0) {
                    BorderApplier.applyToSelectionRange(editor, table, cornerInfo, false, new int[]{20011, span,
                            count, newRect.length, newRect[0][0], newRect[0][1]}, false);
                }
            }

            TableHelper.layoutTableRows(table);
            rebuildMerges(doc, table);

            if (byRow) {
                PageLayout[][] cells = new PageLayout[1][count];
                for (int i = 0; i < count; i++) {
                    cells[0][i] = table.getCell(rowIndex, colIndex[0] + i);
                }
                assignCellGroups(doc, table, cells, count);
            } else {
                // One column is left out of the count before dividing into groups of count.
                // Example: 7 columns, count 3 gives 2 groups.
                int groupCount = (table.getColumnCount() - 1) / count;
                for (int index = 0; index < groupCount; index++) {
                    PageLayout[][] cells = new PageLayout[ranges.length / 2][count];
                    for (int i = 0; i < ranges.length / 2; i++) {
                        for (int j = 0; j < count; j++) {
                            cells[i][j] = table.getCell(rowIndex + i, colIndex[i] + j + index * count);
                        }
                    }

                    assignCellGroups(doc, table, cells, count);
                }
            }

            long[] rangeIds;
            if (!byRow && !singleCell) {
                rangeIds = new long[newRect.length * 2];
                for (int i = 0; i < rangeIds.length / 2; i++) {
                    rangeIds[2 * i] = table.getCell(newRect[i][0], newRect[i][1]).getStartOffset();
                    int len1 = table.getRow(newRect[i][0]).getCellCount();
                    // The end column is found from the rect start plus the row's cell count times
                    // count, less the covered cells; it is capped at the row's last cell.
                    int j = newRect[i][1] + oldRect[i][0] * count - 1 - oldRect[i][1];
                    if (j >= len1) {
                        j = len1 - 1;
                    }
                    PageLayout end0 = table.getCell(newRect[i][0], j);
                    // A covered end cell gives its start offset, an uncovered one its end offset.
                    if (end0.isCovered() == true) {
                        rangeIds[2 * i + 1] = end0.getStartOffset();
                    } else {
                        rangeIds[2 * i + 1] = end0.getEndOffset();
                    }
                }
            } else {
                rangeIds = new long[newRect.length * 2];
                for (int i = 0; i < rangeIds.length / 2; i++) {
                    PageLayout end0 = table.getCell(newRect[i][0], newRect[i][1]);
                    // Covered cells are replaced by their owner cell so the offsets belong to a
                    // real cell.
                    if (end0.isCovered() == true) {
                        end0 = end0.getOwnerCell();
                    }
                    rangeIds[2 * i] = end0.getStartOffset();

                    end0 = table.getCell(newRect[i][0], newRect[i][1] + count - 1);
                    // The cell at count - 1 past the start may not exist; the end offset then
                    // stays 0.
                    if (end0 != null && end0.isCovered() == true) {
                        end0 = end0.getOwnerCell();
                    }
                    if (end0 != null) {
                        rangeIds[2 * i + 1] = end0.getEndOffset();
                    }
                }
            }

            if (doc.isRecordingUndo()) {
                // This undo edit goes last, after the one recorded with the after event, so both
                // events sit around the changes made in between.
                doc.addEdit(new ActionCommand(table, before, 9, 1));
            }

            applyCellUpdate(doc, table, before);

            return rangeIds;
        } finally {
            if (cf != null) {
                cf.resume();
                if (table != null) {
                    long[] listRng = new long[]{table.getStartOffset(), table.getEndOffset()};
                    ArrayList<Integer> indices = ListNumbering.buildRangeIndexes(doc, listRng[0], listRng[1], null);
                    ListNumbering.queueListUpdate(doc, cf, listRng, indices, false, true);
                    if (indices != null) {
                        int ls = indices.size();
                        for (int ii = 0; ii < ls; ++ii) {
                            cfList.add(indices.get(ii));
                        }
                    }
                    cf.update(cfList, false, listRng, true);
                }
            }
            doc.endUpdate();
        }
    }

    /**
     * Checks whether the given range lies within a single cell.
     *
     * @param doc      the owning DocumentModel2
     * @param table    the table node providing geometry for hit-testing/measurement
     * @param ranges   start/end offsets passed in
     * @return true if this case was detected
     */
    public static boolean isSingleCell(DocumentModel2 doc, ShapeNode table, long[] ranges) {
        if (ranges.length == 2) {
            long g0 = ranges[0];
            // The end offset is exclusive, so the last character is at end - 1, unless the range
            // is empty.
            long g1 = ranges[1] > g0 ? ranges[1] - 1 : g0;
            return table.getCellAtOffset(g0, doc) == table.getCellAtOffset(g1, doc);
        }
        return false;
    }

    /**
     * For each row of the given ranges returns its cell count and the number
     * of covered cells in it: [cellCount, coveredCount].
     */
    public static int[][] countFilledCells(ShapeNode table, int[][] ranges) {
        int[][] result = new int[ranges.length][2];
        for (int i = 0; i < result.length; i++) {
            int col1 = ranges[i][1];
            int col2 = ranges[i][2];
            result[i][0] = col2 - col1 + 1;
            result[i][1] = 0;
            // Counts the covered cells in the row between col1 and col2, inclusive.
            for (int j = col1; j <= col2; j++) {
                PageLayout cell = table.getCell(ranges[i][0], j);
                if (cell.isCovered()) {
                    result[i][1]++;
                }
            }
        }
        return result;
    }

    /**
     * Gives the new cells of each split row their own span element, sharing
     * out the contents of the row's first cell among them.
     *
     * @param doc the owning DocumentModel2
     * @param table the table node providing geometry for hit-testing/measurement
     * @param cells the cells of each split row
     * @param newCount the number of cells per row
     */
    private static void assignCellGroups(DocumentModel2 doc, ShapeNode table, PageLayout[][] cells, int newCount) {
        int rowCount = cells.length;

        long start = table.getStartOffset();
        long end = table.getEndOffset();
        SdtController cm = ContentControls.getFormStore(doc);
        ShapeElement[] rss = cm == null ? null : cm.getControls(start, end, false);
        // When the table range holds more than one form control, the span elements are left as
        // they are.
        if (rss != null && rss.length > 1) {
            return;
        }

        if (newCount == 1) {
            return;
        }

        for (int i = 0; i < rowCount; i++) {
            PageLayout firstCell = cells[i][0];
            if (firstCell == null || firstCell.isEmpty()) {
                continue;
            }

            RowSpanElement rs = (RowSpanElement) firstCell.getSpanElement();
            if (rs == null) {
                // A non-empty first cell without a span element ends the whole pass, not just this
                // row.
                return;
            }
            CellRange oldRange = new CellRange();
            RangeResolver.resolve(rs.getDoors(), oldRange, rs.getStart(), rs.getEnd());
            RowSpanElement destRS = rs.derive(rs.getDoors(), rs.getPosition(), rs.getDoors(), oldRange.getPosition(), 1, false);

            int count = firstCell.getContents().size();
            if (count > 1) {
                Doors sd = TableHelper.getDoorsAt(table.getIndex(), doc);
                int pos = destRS.getOffset(doc);
                int[] seat = new int[newCount];
                for (int j = 0; j < newCount; j++) {
                    seat[j] = 0;
                }

                // The first-cell contents are shared out as evenly as possible across the new
                // cells, earlier cells taking any remainder; their sum always equals count.
                seat = distribute(seat, count, newCount);

                for (int j = 0; j < newCount; j++) {
                    if (seat[j] != 0) {
                        int seatIndex = doc.getStyleManager().allocateId(-1, 268435468);
                        // Any text already in the other target cells is removed first, so only the
                        // first cell's contents remain to be shared out.
                        if (cells[i][j] != firstCell) {
                            long s1 = cells[i][j].getStartOffset();
                            long e1 = cells[i][j].getEndOffset();

                            if (e1 > s1) {

                                if (doc.isRecordingUndo()) {
                                    doc.addEdit(new CellCommand(doc, s1, e1 - s1, 1));
                                }

                                doc.removeText(s1, e1 - s1, true);
                            }
                        }
                        // Each seated cell gets a span of seat[j] positions starting where the
                        // previous one ended, so the spans tile the derived span from its start
                        // without gaps.
                        RowSpanElement newRS = new RowSpanElement(sd, pos, pos + seat[j], seatIndex, (short) 10000);
                        pos += seat[j];

                        cells[i][j].setSpanElement(newRS);
                    }
                }
            }
        }
    }

    /**
     * Distribute the reminding cell range into all columns.
     *
     * @param seats the seat array to distribute the reminding cell range
     * @param cnt the reminding cell range
     * @param cnt2 the available seat count
     * @return the updated seat array
     */
    public static int[] distribute(int[] seats, int cnt, int cnt2) {
        // Recursive round-robin: while cnt is at least cnt2, every seat gets one more and cnt
        // drops by cnt2; the remainder (cnt < cnt2) goes one each to the first seats. Example: cnt
        // 7, cnt2 3 from all zeros gives [3,2,2]. cnt2 must be positive or the division fails.
        if (cnt / cnt2 > 0) {
            for (int i = 0; i < cnt2; i++) {
                seats[i]++;
            }
            return distribute(seats, cnt - cnt2, cnt2);
        }
        // Here cnt is below cnt2, so the first cnt seats each get one extra and no index runs past
        // the array.
        for (int i = 0; i < cnt; i++) {
            seats[i]++;
        }

        return seats;
    }

    /**
     * Splits the first row of {@code ranges} into {@code numRows} rows of equal height.
     */
    private static int[][] splitRowSpan(DocumentModel2 doc, ShapeNode table, int[][] ranges, int numRows, TextEvent before, TextEvent after) {
        ContainerNode mainRow = table.getRow(ranges[0][0]);
        // Each of the numRows rows gets an equal share of the original row height. Example: 60
        // split into 3 gives 20 each.
        float minRowHeight = table.getRowHeight(ranges[0][0]) / numRows;

        int colCount = mainRow.getCellCount();
        CellStyle[] oldStyle = new CellStyle[colCount];
        for (int i = 0; i < colCount; i++) {
            // Styles are copied before rows are inserted, since the insertion changes the main
            // row's cells.
            oldStyle[i] = mainRow.getCell(i).getOwnerCell().getStyle().copyCellStyle();
        }
        insertRows(doc, table, ranges, numRows - 1, oldStyle, before, after);
        // Rows below the inserted block move down by the number of new rows so their ranges fit
        // the new row indices.
        shiftRowsBelow(doc, table, ranges[0][0], numRows - 1);
        int lastRowIndex = ranges[0][0] + numRows - 1;
        for (int i = ranges[0][0]; i <= lastRowIndex; i++) {
            table.setRowHeight(i, minRowHeight);
        }
        int[][] newRect = new int[numRows][3];
        for (int i = 0; i < newRect.length; i++) {
            newRect[i][0] = ranges[0][0] + i;
            newRect[i][1] = ranges[0][1];
            newRect[i][2] = ranges[0][2];
        }
        return newRect;
    }

    /**
     * Inserts {@code numRows} rows below the first row of {@code ranges} and gives
     * them that row's properties and cell styles.
     */
    private static void insertRows(DocumentModel2 doc, ShapeNode table, int[][] ranges, int numRows, CellStyle[] oldStyle, TextEvent before, TextEvent after) {
        int col1, col2;

        ContainerNode mainRow = table.getRow(ranges[0][0]);
        int colCount = mainRow.getCellCount();
        col1 = ranges[0][1];
        col2 = ranges[0][2];
        int rangeColCount = col2 - col1 + 1;
        long start = mainRow.getEndOffset();

        int columnCount = table.getColumnCount();
        int tableIndex = table.getIndex();

        CellStyle2[] tableCellStyle;
        SheetModel2 oldSD = TableHelper.getSheetAt(doc, tableIndex);
        tableCellStyle = new CellStyle2[columnCount];
        CellRef[] ranges1 = new CellRef[columnCount];
        CellRef[] ranges2 = new CellRef[columnCount];
        for (int i = 0; i < columnCount; i++) {
            // Per-column sheet styles of the main row are copied and marked as changed and not
            // inherited, so the new rows keep them outright.
            tableCellStyle[i] = TableHelper.copyStyleAt(oldSD, ranges[0][0], i);

            tableCellStyle[i].changed = true;
            tableCellStyle[i].inherited = false;

            RowSpanElement rs = (RowSpanElement) TableHelper.getCellValue(oldSD, ranges[0][0], i);
            // When the sheet has no value for this cell, a covered cell takes its owner's span
            // element.
            if (rs == null) {
                PageLayout psfCell = table.getCellAtColumn(ranges[0][0], i);
                if (psfCell != null && psfCell.isCovered()) {
                    rs = (RowSpanElement) psfCell.getOwnerCell().getSpanElement();
                }
            }

            CellRef crf[] = getRangeDataArray(doc, table, rs);
            ranges1[i] = crf[0];
            ranges2[i] = crf[1];
        }
        LineStyle lineStyle = mainRow.getRowStyle();
        float rowHeight = lineStyle.getHeight();
        boolean style = lineStyle.isFixed();
        boolean pcount = lineStyle.isSplittable();
        int bVal = lineStyle.getHeightRule();
        int aVal = lineStyle.getAlignment();

        int startRow = ranges[0][0] + 1;
        int endRow = startRow + numRows - 1;

        ActionList subAction = insertSheetRows(doc, tableIndex, startRow, numRows);

        if (doc.isRecordingUndo()) {
            doc.addEdit(subAction);
        }

        int maxRow = table.getLastRow();
        int newMax = table.getLastRow() + numRows;
        table.setLastRow(newMax);

        // Each new row takes one character per split column plus one for the row end. Example: 3
        // split columns and 2 rows give 8.
        int charCount = (rangeColCount + 1) * numRows;

        if (doc.isRecordingUndo()) {
            doc.addEdit(new ChartStyle(table, maxRow, newMax, 1));
            doc.addEdit(new CellCommand(doc, start, charCount, 0));
        }

        doc.insertText(start, charCount, true);

        // Add the new rows
        ContainerNode[] rows = new ContainerNode[numRows];
        for (int i = startRow; i <= endRow; i++) {
            ContainerNode ci = new CellRun(table);
            rows[i - startRow] = ci;
        }
        table.insertRows(doc, startRow, 0, rows, before, after);

        // Add the cells of each new row
        for (int i = startRow; i <= endRow; i++) {
            PageLayout tabCells[] = new PageLayout[colCount];
            for (int j = 0; j < colCount; j++) {
                PageLayout sc = mainRow.getCell(j);
                CellRange range = sc.getRange();
                int cellCol1 = range.getStartColumn();
                int cellCol2 = range.getEndColumn();
                CellRange left = new CellRange(i, cellCol1, i, cellCol2);
                PageLayout ds = new TableSegment(rows[i - startRow], left);
                tabCells[j] = ds;
                // The last cell of each row gets an extra span element and offset for the row end,
                // in addition to any split-column span.
                if (j == colCount - 1) {
                    RowSpanElement rs = createFormulaCell(TableHelper.getDoorsAt(tableIndex, doc), doc, start, ranges1[cellCol1], ranges2[cellCol1]);
                    ds.setSpanElement(rs);
                    // start moves on by one for every character used, matching the insertText
                    // call.
                    start++;
                }

                if (j >= col1 && j <= col2) {
                    RowSpanElement rs;

                    rs = createFormulaCell(TableHelper.getDoorsAt(tableIndex, doc), doc, start, ranges1[cellCol1], ranges2[cellCol1]);
                    ds.setSpanElement(rs);
                    start++;

                    applyRangeChange(doc, tableIndex, left);
                } else {
                    if (cellCol2 > cellCol1) {
                        applyRangeChange(doc, tableIndex, left);
                    }
                }
            }
            rows[i - startRow].insertCells(doc, 0, 0, tabCells, before, after);
        }

        // Extend the cells outside the split columns over the new rows
        for (int i = 0; i < col1; i++) {
            ContainerNode tabRow = mainRow;
            PageLayout sc = tabRow.getCell(i).getOwnerCell();
            CellRange range = sc.getRange();
            range = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow() + numRows, range.getEndColumn());

            if (doc.isRecordingUndo()) {
                doc.addEdit(new CellMoveAction(table, sc.getRow().getIndex(), sc.getIndex(), sc.getRange().clone(), 1));
            }

            sc.setRange(range);

            TableSelection ev = newTableSelection(table, sc, after);
            before.add(ev);
        }

        // The same holds to the right, stopping before the last cell of the row.
        for (int i = col2 + 1; i < colCount - 1; i++) {
            ContainerNode tabRow = mainRow;
            PageLayout sc = tabRow.getCell(i).getOwnerCell();
            CellRange range = sc.getRange();
            range = new CellRange(range.getStartRow(), range.getStartColumn(), range.getEndRow() + numRows, range.getEndColumn());

            if (doc.isRecordingUndo()) {
                doc.addEdit(new CellMoveAction(table, sc.getRow().getIndex(), sc.getIndex(), sc.getRange().clone(), 1));
            }

            sc.setRange(range);

            TableSelection ev = newTableSelection(table, sc, after);
            before.add(ev);
        }

        // Set the row properties of the new rows
        for (int i = startRow; i <= endRow; i++) {
            ContainerNode row = table.getRow(i);
            LineStyle ls = row.getRowStyle();

            ls.setAlignment(aVal);
            ls.setHeightRule(bVal);

            ls.setSplittable(pcount);
            ls.setFixed(style);
            ls.setHeight(rowHeight);

            for (int j = 0; j < columnCount; j++) {
                if (tableCellStyle[j] != null) {
                    applyCellStyle(doc, tableIndex, i, j, tableCellStyle[j]);
                }
            }

            for (int j = 0; j < colCount; j++) {
                row.getCell(j).getStyle().setCellStyle(oldStyle[j]);
            }
        }
    }

    /**
     * Moves the ranges of the rows after the {@code n} rows inserted below
     * {@code atRow} down by {@code n}.
     */
    public static void shiftRowsBelow(DocumentModel2 model,
                                      ShapeNode tableShape, int atRow, int n) {
        int last = tableShape.getLastRow();
        // Starts just below the inserted block, since those rows already have the right indices.
        for (int r = atRow + 1 + n; r <= last; r++) {
            int colCount = tableShape.getRow(r).getCellCount();
            for (int c = 0; c < colCount; c++) {
                PageLayout cs = tableShape.getCell(r, c);
                CellRange range = cs.getRange();
                CellRange newRange = new CellRange(
                        range.getStartRow() + n, range.getStartColumn(),
                        range.getEndRow() + n, range.getEndColumn());
                if (model.isRecordingUndo()) {
                    model.addEdit(new CellMoveAction(tableShape, cs.getRow().getIndex(), cs.getIndex(), cs.getRange().clone(), 1));
                }

                cs.setRange(newRange);
            }
        }
    }

    /**
     * Splits every uncovered cell of the given rects into {@code newSpan} cells,
     * widening its column first when the cell is too narrow.
     */
    private static void adjustRowHeights(DocumentModel2 model, ShapeNode tableNode, int[][] rowCells,
                                         int newSpan, TextEvent ev, TextEvent ev1) {
        // Rects are handled bottom row first and right to left, so splitting a cell does not shift
        // cells still to be handled.
        for (int bottom = rowCells.length - 1; bottom >= 0; bottom--) {
            ContainerNode row = tableNode.getRow(rowCells[bottom][0]);
            int startCol = rowCells[bottom][1];
            for (int col = rowCells[bottom][2]; col >= startCol; col--) {
                PageLayout tc = row.getCell(col);
                if (tc.isCovered()) {
                    continue;
                }

                float height = tc.getWidth();
                // Each new piece needs at least 16 units; a narrower cell first has its end column
                // widened. Example: span 4 needs 64, so a width of 50 gets 14 more.
                int minHeight = newSpan * 16;
                if (height < minHeight) {
                    int cColIndex = tc.getRange().getEndColumn();
                    tableNode.setColumnWidth(cColIndex,
                            tableNode.getColumnWidth(cColIndex) + (minHeight - height));
                    height = minHeight;
                }

                // The piece size is taken once, before the loop, so the newSpan - 1 splits each
                // cut off the same share.
                float fixedHeight = height / newSpan;
                for (int i = 0; i < newSpan - 1; i++) {
                    tc = splitRowAtHeight(model, tableNode, tc, height - fixedHeight, ev, ev1);
                    // The piece returned by each split is split again next time; a null result
                    // keeps the previous cell and its width.
                    if (tc != null) {
                        height = tc.getWidth();
                    }
                }
            }
        }
    }
}
