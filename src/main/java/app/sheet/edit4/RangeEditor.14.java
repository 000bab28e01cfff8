package app.sheet.edit4;

import emo.doors.DoorData;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.attrs.AttributeSet2;
import app.doc.attrs.AttributeZone;
import app.doc.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.doc.attrs.edit.AttrRegistry;
import app.commands.CellRefAction;
import app.commands.CellMoveAction;
import app.commands.ActionCommand;
import app.sheet.edit4.commands.MergeSheetsCommand;
import app.format2.CellStyle;
import app.layout.align.BorderApplier;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.border2.TableHelper;
import app.wp.style.Dispatch;
import app.style2.TextEditUtil;
import app.style2.ViewRefresher;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.layout.doc.model.CellRef;
import app.layout.doc.model.DocumentModel;
import app.layout.doc.model.TextEvent;
import app.layout.doc.model.TextRun;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sheet editing operations, such as merging sheets and deleting rows or cells.
 */
public class RangeEditor {

    /**
     * Returns the start position of the first item in the last row of the span plus that row's offset.
     */
    public static long computeEndPosition(RowSpanElement p_rowSpan, DocumentModel doc) {
        int sheetPos = p_rowSpan.getRowEnd(doc) - 1;
        int sheetIndex = 0;
        FtRangeAttr storage = (FtRangeAttr) Dispatch.getItem(p_rowSpan.getSheet(), sheetPos, sheetIndex);
        long offset = Searcher.getOffsetOf(doc, p_rowSpan.getSheet(), sheetPos);
        return storage.getStartPosition(doc) + offset;
    }

    /**
     * Merges two sheets into one new sheet that holds the rows of both.
     *
     * @param sheet1 first sheet
     * @param sheet2 second sheet
     * @return the new sheet, or {@code sheet2} when one of the sheets has a cell narrower than 2
     */
    public static ShapeNode mergeSheets(DocumentModel doc, ShapeNode sheet1, ShapeNode sheet2) {
        // Passes no editor, so the merge falls back to the active editor of the document when
        // borders have to be reapplied.
        return mergeSheetsInto(null, doc, sheet1, sheet2);
    }

    /**
     * Merges two sheets into one new sheet, rows of sheet1 first, on the merged set of cell
     * boundaries. All cell data is saved before the new sheet is built, because the source sheets
     * are removed afterwards. Returns sheet2 unchanged when any cell of either sheet would be
     * narrower than 2.
     */
    public static ShapeNode mergeSheetsInto(TextEditor textEditor, DocumentModel doc, ShapeNode sheet1, ShapeNode sheet2) {
        // Read before the merge so the border setting of sheet1 can be reapplied to the new sheet
        // at the end.
        int[] borderInfo = sheet1.getLayoutInfo().getBorderInfo();
        long tableStart = sheet1.getStart();

        // Captures the zone at the table start for the attribute record and the final insert
        // notification.
        AttributeZone backup = new AttributeZone(doc, tableStart, 1L, 1, 0);
        short[] attrs = ((TableObject) sheet1).getAttributes();

        if (attrs != null) {
            // The attribute array is copied because sheet1 is removed later and the values are
            // restored onto the new sheet.
            attrs = attrs.clone();
        }

        // The tables inside both sheets are collected now, while the sheets still exist, so they
        // can be removed and handed to the undo command.
        ShapeNode[] sheets1 = TableHelper.getTablesInRange(doc, sheet1.getStart(), sheet1.getEnd());
        ShapeNode[] sheets2 = TableHelper.getTablesInRange(doc, sheet2.getStart(), sheet2.getEnd());
        int[][] spanInfo1 = buildSpanIndexTable(sheet1);
        int[][] spanInfo2 = buildSpanIndexTable(sheet2);

        try {
            // Every exit path, including the early return of sheet2, passes through the finally
            // block, so beginUpdate and endUpdate always stay paired.
            doc.beginUpdate();
            Object[][] cells1 = collectCellValues(doc, sheet1, spanInfo1);
            Object[][] cells2 = collectCellValues(doc, sheet2, spanInfo2);
            CellStyle[][] styles1 = collectCellStyles(doc, sheet1, spanInfo1);
            CellStyle[][] styles2 = collectCellStyles(doc, sheet2, spanInfo2);
            int[][] types1 = collectCellTypes(doc, sheet1, spanInfo1);
            int[][] types2 = collectCellTypes(doc, sheet2, spanInfo2);
            CellStyle sheetStyle = sheet1.getLayoutInfo().getStyle();
            CellData[] colData = collectColumnAttributes(doc, sheet1, sheet2);
            float width1 = sheet1.getLayoutInfo().getWidth();
            float width2 = sheet2.getLayoutInfo().getWidth();
            // This is a signed difference, so any sheet1 that is less than 1 wider than sheet2
            // counts as equal, including one that is much narrower.
            boolean isEqualWidth = width1 - width2 < 1.0F;
            float[] colWidths1 = buildBoundaryArray(sheet1, width1, isEqualWidth);
            float[] colWidths2 = buildBoundaryArray(sheet2, width2, isEqualWidth);
            float[][] ranges1 = buildRangeBounds(doc, sheet1, colWidths1, spanInfo1);
            float[][] ranges2 = buildRangeBounds(doc, sheet2, colWidths2, spanInfo2);
            // Checked before anything is changed, so a rejected merge leaves the document as it
            // was.
            if (!allSpansWideEnough(ranges1) || !allSpansWideEnough(ranges2)) {
                return sheet2;
            } else {
                // Example: boundaries {0, 50, 62} and {0, 51, 100, 112} sort to {0, 0, 50, 51, 62,
                // 100, 112}. The second 0 and 51 lie within 2 of a kept value and are dropped,
                // which leaves {0, 50, 62, 100, 112}.
                float[] mergedColWidths = mergeBoundaries(colWidths1, colWidths2);
                long insertStart = sheet1.getStart();
                long insertEnd = sheet2.getEnd();
                TextRun paragraphMark = Searcher.getRunAt(doc, insertStart, insertEnd - insertStart);
                // When no run is found in the span of both sheets, the run of sheet1 itself is
                // used as the paragraph mark.
                if (paragraphMark == null) {
                    paragraphMark = sheet1.toTextRun();
                }

                long paraOffset = paragraphMark.findOffset(doc, tableStart);
                TextRun[][] spans = createPlaceholderRanges(doc, paragraphMark, insertStart);
                ShapeNode newTable = combineTables(doc, paragraphMark, spans, sheet1, sheet2, mergedColWidths.length);
                int colCount = mergedColWidths.length;

                // Each column width is the gap between neighbouring merged boundaries. With {0,
                // 50, 62} the widths are 50 and 12.
                for (int i = 1; i < colCount; ++i) {
                    newTable.setCellWidth(i - 1, mergedColWidths[i] - mergedColWidths[i - 1]);
                }

                // The last column always gets the fixed width of 12, the same margin that
                // buildBoundaryArray adds after the last boundary.
                newTable.setCellWidth(colCount - 1, 12.0F);
                int sheetIndex1 = sheet1.getSheetIndex();
                int sheetIndex2 = sheet2.getSheetIndex();
                int newSheetIndex = newTable.getSheetIndex();
                SheetModel2 sheetModel1 = TableHelper.getSheetAt(doc, sheetIndex1);
                SheetModel2 sheetModel2 = TableHelper.getSheetAt(doc, sheetIndex2);
                SheetModel2 newSheetModel = TableHelper.getSheetAt(doc, newSheetIndex);
                // Only the table styles of sheet1 carry over to the new sheet. The array is cloned
                // so the two models don't share it.
                Object[] tableStyles1 = sheetModel1.getDoorDataOf().getAllAsArray(203);

                if (tableStyles1 != null) {
                    newSheetModel.getDoorDataOf().setAllFromArray(203, tableStyles1.clone());
                }

                applyTableStyle(doc, newSheetIndex, copyDefaultStyle(doc, sheetIndex1), false);
                // Moves each cell onto the merged boundaries. This uses the bounds measured before
                // the merge, which are indexed by the rows of sheet1 followed by the rows of
                // sheet2.
                applyRowBoundaries(doc, newTable, mergedColWidths, ranges1, ranges2);
                // Must run after applyRowBoundaries, because each cell value is looked up through
                // the range of the cell after it has been moved.
                relinkCells(doc, newTable, cells1, cells2, styles1, styles2, types1, types2, sheetModel1, sheetModel2);
                applyColumnAttributes(doc, newTable, colData);
                compactEmptyLines(doc, newTable, null, null, false);
                // The paragraph runs are captured before the source tables are removed, so the
                // undo command can rebuild them.
                if (doc.isUndoRecording()) {
                    DoorData dd = paragraphMark.getDoorData(doc);
                    TextRun[][] paragraphs = new TextRun[2][];

                    for (int i = 0; i < 2; ++i) {
                        // Reads the two paragraph slots that start at paraOffset, one after the
                        // other.
                        int length = Dispatch.count(dd, i + (int) paraOffset);
                        paragraphs[i] = new TextRun[length];

                        for (int j = 0; j < length; ++j) {
                            Object item = Dispatch.getItem(dd, i + (int) paraOffset, j);
                            paragraphs[i][j] = (TextRun) item;
                        }
                    }

                    doc.addUndo(new MergeSheetsCommand(doc, sheet1, sheet2, newTable, insertStart, paragraphMark,
                                                               (int) paraOffset, paragraphs, spans, sheets1, sheets2));
                }

                // Removal comes after the undo record, because the command holds the arrays of
                // removed tables.
                TableHelper.removeTables(doc, sheets1);
                TableHelper.removeTables(doc, sheets2);
                AttrRegistry.record(insertStart, paragraphMark, (int) paraOffset, spans, 2, backup);
                ViewRefresher.refresh(doc, insertStart, insertEnd - insertStart);
                doc.addListener(18, new SegmentHelper(doc));
                rebuildMerges(doc, newTable);
                TableHelper.layoutTableRows(newTable);
                TableHelper.adjustHeight(newTable, newTable.getHeight());
                newTable.getLayoutInfo().setStyle(sheetStyle);
                if (newTable.isGrouped()) {
                    ((TableObject) newTable).setAttributes(attrs);
                }

                if (textEditor == null) {
                    textEditor = EditorHelper.getActiveEditor(((WpDocument) doc).getDocumentContext());
                }

                // Borders are reapplied only when the first entry of the saved border info lies
                // between 1 and 105.
                if (borderInfo != null && borderInfo[0] <= 105 && borderInfo[0] > 0) {
                    BorderApplier.applyToSelectionRange(textEditor, newTable, borderInfo, false, null, false);
                }

                // The new sheet is registered only after layout and cell clearing are done, and
                // listeners are told about the insertion after that.
                clearCells(doc, newTable);
                TableHelper.addTable(doc, newTable);
                ((WpDocument) doc).fireInsertUpdate(backup);
                doc.getFormatter().clearCache();
                return newTable;
            }
        } finally {
            doc.endUpdate();
        }
    }

    /** Whether every span in the bounds table is at least 2 wide. */
    private static boolean allSpansWideEnough(float[][] bounds) {
        for (int i = 0, length = bounds.length; i < length; ++i) {
            for (int j = 0, len = bounds[i].length; j < len / 2; ++j) {
                if (bounds[i][j * 2 + 1] - bounds[i][j * 2] < 2.0F) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Builds a table of [row, first cell, last cell] for every row of the sheet. */
    private static int[][] buildSpanIndexTable(ShapeNode sheet) {
        int rowCount = sheet.size();
        int[][] spans = new int[rowCount][3];
        for (int i = 0; i < rowCount; ++i) {
            spans[i][0] = i;
            spans[i][1] = 0;
            spans[i][2] = sheet.getRow(i).size() - 1;
        }
        return spans;
    }

    /**
     * Builds the cumulative cell boundaries of the sheet, each shifted left by a fraction of the sheet width
     * unless {@code equalWidths} is set.
     */
    private static float[] buildBoundaryArray(ShapeNode sheet, float sheetWidth, boolean equalWidths) {
        if (equalWidths) {
            sheetWidth = 0.0F;
        } else if (sheetWidth > 0.0F) {
            // Example: a width of 189 gives a per-boundary shift of about 40.4.
            sheetWidth = (float) ((double) sheetWidth * 0.21375661375661378D);
        }

        int count = sheet.getCellCount();
        float[] bounds = new float[count + 1];

        // Boundary index count - 1 is the last one computed. Index count is set separately below.
        for (int i = 1; i < count; i++) {
            bounds[i] = sheet.getCellWidth(i - 1) + bounds[i - 1] - sheetWidth;
        }

        float lastEdge = bounds[count - 1] + 12.0F;
        bounds[count] = lastEdge;
        return bounds;
    }

    /** Returns the cumulative cell boundaries of the sheet. */
    public static float[] cumulativeWidths(ShapeNode sheet) {
        int count = sheet.getCellCount();
        float[] bounds = new float[count + 1];

        for (int i = 1; i <= count; i++) {
            bounds[i] = sheet.getCellWidth(i - 1) + bounds[i - 1];
        }

        return bounds;
    }

    /** Fills in the left and right boundary positions of all cells of the given spans from the boundary table. */
    private static float[][] buildRangeBounds(DocumentModel doc, ShapeNode sheet, float[] bounds, int[][] spans) {
        int spanCount = spans.length;
        float[][] result = new float[spanCount][];

        for (int i = 0; i < spanCount; ++i) {
            int row = spans[i][0];
            ContainerNode rowObj = sheet.getRow(row);
            int first = spans[i][1];
            int last = spans[i][2];
            int length = (last - first + 1) * 2;
            result[i] = new float[length];

            for (int j = first; j <= last; ++j) {
                PageLayout cell = rowObj.getChild(j);
                CellRange range = cell.getRange();
                result[row][(j - first) * 2] = bounds[range.getStartIndex()];
                result[row][(j - first) * 2 + 1] = bounds[range.getEndIndex() + 1];
            }
        }

        return result;
    }

    /** Saves the value of every cell in the given spans. */
    private static Object[][] collectCellValues(DocumentModel doc, ShapeNode sheet, int[][] spans) {
        int spanCount = spans.length;
        Object[][] result = new Object[spanCount][];

        for (int i = 0; i < spanCount; ++i) {
            int row = spans[i][0];
            ContainerNode rowObj = sheet.getRow(row);
            int first = spans[i][1];
            int last = spans[i][2];
            int length = last - first + 1;
            result[i] = new Object[length];

            for (int j = 0; j < length; ++j) {
                TableSegment cell = (TableSegment) rowObj.getChild(first + j);
                result[i][j] = cell.getStyle();
            }
        }

        return result;
    }

    /** Saves the style of every cell in the given spans. */
    private static CellStyle[][] collectCellStyles(DocumentModel doc, ShapeNode sheet, int[][] spans) {
        int spanCount = spans.length;
        CellStyle[][] styles = new CellStyle[spanCount][];

        for (int i = 0; i < spanCount; ++i) {
            int row = spans[i][0];
            ContainerNode rowObj = sheet.getRow(row);
            int first = spans[i][1];
            int last = spans[i][2];
            int length = last - first + 1;
            styles[i] = new CellStyle[length];

            for (int j = 0; j < length; ++j) {
                PageLayout cell = rowObj.getChild(first + j);
                styles[i][j] = ((CellStyleHolder) cell.getStyleRef()).getStyle();
            }
        }

        return styles;
    }

    /** Saves the style type of every cell in the given spans. */
    private static int[][] collectCellTypes(DocumentModel doc, ShapeNode sheet, int[][] spans) {
        int spanCount = spans.length;
        int[][] types = new int[spanCount][];

        for (int i = 0; i < spanCount; ++i) {
            int row = spans[i][0];
            ContainerNode rowObj = sheet.getRow(row);
            int first = spans[i][1];
            int last = spans[i][2];
            int length = last - first + 1;
            types[i] = new int[length];

            for (int j = 0; j < length; ++j) {
                PageLayout cell = rowObj.getChild(first + j);
                types[i][j] = cell.getStyleRef().getType();
            }
        }

        return types;
    }

    /** Saves the column attributes of both sheets, those of the first sheet first. */
    private static CellData[] collectColumnAttributes(DocumentModel doc, ShapeNode sheet1, ShapeNode sheet2) {
        int colCount1 = sheet1.getSpanCount();
        int colCount2 = sheet2.getSpanCount();
        CellData[] result = new CellData[colCount1 + colCount2];
        SheetModel2 model1 = TableHelper.getSheetAt(doc, sheet1.getSheetIndex());
        SheetModel2 model2 = TableHelper.getSheetAt(doc, sheet2.getSheetIndex());
        int total = colCount1 + colCount2;

        for (int i = 0; i < total; ++i) {
            result[i] = i < colCount1 ? model1.getCellData(i, -1) : model2.getCellData(i - colCount1, -1);
        }

        return result;
    }

    /** Applies the given column attributes to the sheet. */
    private static void applyColumnAttributes(DocumentModel doc, ShapeNode sheet, CellData[] attrs) {
        // Only as many attributes are applied as the sheet has spans. Any extra saved entries are
        // ignored, and a shorter array would throw.
        int colCount = sheet.getSpanCount();
        SheetModel2 model = TableHelper.getSheetAt(doc, sheet.getSheetIndex());

        for (int i = 0; i < colCount; ++i) {
            model.setCellData(i, -1, attrs[i]);
        }
    }

    /** Merges two boundary arrays into one sorted array, dropping boundaries within 2 of the previous kept one. */
    private static float[] mergeBoundaries(float[] bounds1, float[] bounds2) {
        int len1 = bounds1.length;
        int len2 = bounds2.length;
        int totalLength = len1 + len2;
        float[] merged = new float[totalLength];
        System.arraycopy(bounds1, 0, merged, 0, len1);
        System.arraycopy(bounds2, 0, merged, len1, len2);
        Arrays.sort(merged);
        int pivot = 0;
        int count = 1;

        for (int i = 1; i < totalLength; ) {
            while (i < totalLength && Math.abs(merged[i] - merged[pivot]) <= 2.0F) {
                merged[i++] = -1.0F;
            }

            if (i < totalLength) {
                pivot = i++;
                ++count;
            }
        }

        float[] result = new float[count];
        count = 0;

        for (int i = 0; i < totalLength; ++i) {
            if (merged[i] > -1.0F) {
                result[count++] = merged[i];
            }
        }

        return result;
    }

    /**
     * Creates an empty sheet of the specified size at the specified position.
     *
     * @param start insertion position
     * @param rows  number of cell rows in the sheet
     * @param cols  number of cell columns of the sheet
     */
    private static ShapeNode createEmptyTable(DocumentModel doc, long start, int rows, int cols, TextRun[][] placeholders, CellRef ref) {
        int sheetIndex = TableHelper.getRowCount(doc);
        ShapeNode attrh = new TableObject(start, sheetIndex, 0, 0, rows - 1, cols - 1);
        TableHelper.resetTableStyle(sheetIndex, doc);
        int formatId = doc.getStyleTable().lookup(89, attrh);
        attrh.attachTo(doc);
        attrh.setFormatter(new CellFormatter(attrh));
        // The paragraph-mark run gets the encoded attributes first. The range run then receives
        // the same attributes after its target is set.
        short[] cellAttrs = SprmUtil.encode(placeholders[0][1].getText(), 16048, formatId);
        placeholders[0][1].setCharData(cellAttrs);
        attrh.setRun(placeholders[0][0]);
        AttributeSet2 attrSet = new AttributeSet2(ref, doc);
        CellFormat formatter = doc.getFormatter();
        formatter.setOrder(attrSet, 0);
        formatter.setFormatId(attrSet, formatter.getFormatId(ref));
        int rowAttrs = formatter.evaluate(placeholders[0][0], null, attrSet);
        placeholders[0][0].setTarget(rowAttrs, doc);
        placeholders[0][0].setCharData(cellAttrs);
        // The cache is cleared because the formatter was given new order and format ids for this
        // sheet.
        formatter.clearCache();
        return attrh;
    }

    /** Creates the placeholder runs for a new sheet: a range run at {@code start} and a paragraph-mark run. */
    private static TextRun[][] createPlaceholderRanges(DocumentModel doc, TextRun rowItem, long start) {
        TextRun[][] result = new TextRun[1][2];
        char[] data = new char[]{'\r'};
        result[0][1] = TextEditUtil.createRun(doc, null, data);
        result[0][0] = TextEditUtil.createRange(doc, null, start, start + 1L);
        return result;
    }

    /** Moves the cell's range onto the boundary indexes that lie within 2 of {@code x1} and {@code x2}. */
    private static void applyCellSplit(DocumentModel doc, ShapeNode sheet, PageLayout range, float x1, float x2, float[] bounds) {
        int length = bounds.length;
        int index1 = -1;

        for (int i = 0; i < length; ++i) {
            if (index1 < 0 && Math.abs(bounds[i] - x1) <= 2.0F) {
                index1 = i;
            }

            if (index1 >= 0 && Math.abs(bounds[i] - x2) <= 2.0F) {
                int index2 = i - index1;
                // The two edges fall on the same boundary, so the cell collapses to that single
                // index.
                if (index2 == 0) {
                    CellRange newRange0 = range.getRange();
                    CellRange newRange = new CellRange(newRange0.getStartCol(), index1, newRange0.getEndCol(), index1);
                    if (doc.isUndoRecording()) {
                        // The old range is cloned before setRange, so undo keeps the range from
                        // before the move.
                        doc.addUndo(new CellMoveAction(sheet, range.getOwnerRow().getIndex(), range.getIndexInRow(), range.getRange().clone(), 1));
                    }

                    range.setRange(newRange);
                    getCellAt(doc, sheet.getSheetIndex(), newRange.getStartCol(), newRange.getStartIndex(), newRange.getWidthCells(), newRange.getHeightCells());
                } else if (index2 > 0) {
                    // When the cell is marked as after its start, it also collapses to index1
                    // instead of spanning up to i - 1.
                    if (range.isAfterStart()) {
                        CellRange newRange0 = range.getRange();
                        CellRange newRange = new CellRange(newRange0.getStartCol(), index1, newRange0.getEndCol(), index1);
                        if (doc.isUndoRecording()) {
                            doc.addUndo(new CellMoveAction(sheet, range.getOwnerRow().getIndex(), range.getIndexInRow(), range.getRange().clone(), 1));
                        }

                        range.setRange(newRange);
                        getCellAt(doc, sheet.getSheetIndex(), newRange.getStartCol(), newRange.getStartIndex(), newRange.getWidthCells(), newRange.getHeightCells());
                    } else {
                        CellRange newRange0 = range.getRange();
                        CellRange newRange = new CellRange(newRange0.getStartCol(), index1, newRange0.getEndCol(), i - 1);
                        if (doc.isUndoRecording()) {
                            doc.addUndo(new CellMoveAction(sheet, range.getOwnerRow().getIndex(), range.getIndexInRow(), range.getRange().clone(), 1));
                        }

                        range.setRange(newRange);
                        getCellAt(doc, sheet.getSheetIndex(), newRange.getStartCol(), newRange.getStartIndex(), newRange.getWidthCells(), newRange.getHeightCells());
                    }
                }
                break;
            }
        }
    }

    /** Creates a new sheet holding copies of the rows of both sheets, those of {@code sheet1} first. */
    private static ShapeNode combineTables(DocumentModel doc, TextRun paragraph, TextRun[][] ranges, ShapeNode sheet1, ShapeNode sheet2, int colCount) {
        long start = sheet1.getStart();
        int rowCount1 = sheet1.size();
        int rowCount2 = sheet2.size();
        int totalRows = rowCount1 + rowCount2;
        int columns = colCount;
        CellRef root = sheet1.getOwner().getPage();
        ShapeNode merged = createEmptyTable(doc, start, totalRows, columns, ranges, root);
        ContainerNode[] allRows = new ContainerNode[totalRows];

        for (int i = 0; i < rowCount1; ++i) {
            allRows[i] = copyColumnCells(sheet1.getRow(i), merged);
        }

        for (int i = 0; i < rowCount2; ++i) {
            allRows[i + rowCount1] = copyColumnCells(sheet2.getRow(i), merged);
        }

        // The rows of both sheets are copied into the new sheet in a single call.
        merged.setRows(doc, 0, 0, allRows, false);

        // Ensure that cells from the second table have the correct row numbers (sheet1's rows precede those of sheet2 in this table)
        for (int i = rowCount1; i < totalRows; ++i) {
            ContainerNode row = merged.getRow(i);
            int cellCount = row.size();

            for (int j = 0; j < cellCount; ++j) {
                PageLayout cell = row.getChild(j);
                CellRange range = cell.getRange();
                CellRange setter = new CellRange(range.getStartCol() + rowCount1, range.getStartIndex(), range.getEndCol() + rowCount1, range.getEndIndex());
                cell.setRange(setter);
            }
        }

        return merged;
    }

    /** Creates a row of the new sheet {@code sheet1} holding copies of the cell ranges of the row {@code range0}. */
    private static ContainerNode copyColumnCells(ContainerNode range0, ShapeNode sheet1) {
        ContainerNode range1 = new CellRun(sheet1);
        ArrayList items = range1.getItems();
        int cellCount = range0.size();

        for (int j = 0; j < cellCount; ++j) {
            CellRange range2 = (CellRange) range0.getChild(j).getRange().clone();
            TableSegment cell = new TableSegment(range1, range2, j);
            items.add(cell);
        }

        return range1;
    }

    /** Re-establishes the links between the cells of the new sheet and the underlying table. */
    private static void relinkCells(DocumentModel doc, ShapeNode sheet1, Object[][] cells1, Object[][] cells2, CellStyle[][] styles1, CellStyle[][] styles2, int[][] types1, int[][] types2, SheetModel2 model1, SheetModel2 model2) {
        SheetModel2 model = TableHelper.getSheetAt(doc, sheet1.getSheetIndex());
        int rowCount = sheet1.size();
        int boundary = cells1.length;

        for (int i = 0; i < rowCount; ++i) {
            ContainerNode row = sheet1.getRow(i);
            int columnCount = row.size();
            row.setOwner(sheet1);

            for (int j = 0; j < columnCount; ++j) {
                PageLayout cell = row.getChild(j);
                cell.setContainer(row);
                // Rows below the row count of sheet1 read the data saved for sheet2, indexed from
                // 0.
                Object cv = i >= boundary ? cells2[i - boundary][j] : cells1[i][j];
                CellStyle cs = i >= boundary ? styles2[i - boundary][j] : styles1[i][j];
                SheetModel2 srcmodel = i >= boundary ? model2 : model1;
                ((TableSegment) cell).setStyle(translateValue(model, srcmodel, cv));
                cell.setCellValue(TableHelper.getCellValue(model, cell.getRange().getRow(), cell.getRange().getColumn()));
                // The style reference is reset before the saved style is set, so no state from the
                // copy remains.
                cell.getStyleRef().reset();
                cell.getStyleRef().setStyle(cs);
            }
        }
    }

    /** Copies a cell value from the source model into the target model; values that are no {@link CellData} give null. */
    private static CellData translateValue(DoorData target, DoorData src, Object value) {
        if (value instanceof CellData) {
            return (CellData) ((CellData) value).copyTo(src, 0, target, 0, 1, true);
        } else {
            return null;
        }
    }

    /**
     * Places every cell of the merged sheet on the merged boundaries, using the edges saved for
     * its source row. The loop runs over getSpanCount, which must match the number of rows.
     */
    private static void applyRowBoundaries(DocumentModel doc, ShapeNode sheet, float[] bounds, float[][] ranges1, float[][] ranges2) {
        int rowCount = sheet.getSpanCount();
        int boundary = ranges1.length;

        for (int i = 0; i < rowCount; ++i) {
            ContainerNode row = sheet.getRow(i);
            int cellCount = row.size();
            row.setOwner(sheet);

            for (int j = 0; j < cellCount; ++j) {
                PageLayout cell = row.getChild(j);
                cell.setContainer(row);
                int r = i - boundary;
                float x1 = r >= 0 ? ranges2[r][j * 2] : ranges1[i][j * 2];
                float x2 = r >= 0 ? ranges2[r][j * 2 + 1] : ranges1[i][j * 2 + 1];
                applyCellSplit(doc, sheet, cell, x1, x2, bounds);
            }
        }
    }

    /**
     * Deletes the rows of the selected cells of a free table.
     *
     * @param rangeOff offsets of the selected cells
     */
    public static void deleteRows(DocumentModel doc, long[] rangeOff, int cursor) {
        try {
            doc.beginUpdate();
            ShapeNode sheet = TableHelper.getSelectedFreeTableFromEvent(doc, rangeOff);

            if (sheet == null) {
                return;
            } else {
                long start = rangeOff[0];
                if (doc.isUndoRecording()) {
                    doc.addUndo(new CellRefAction(sheet));
                }

                int[][] spans = collectRowSpans(sheet, mapRangesToSpans(doc, sheet, rangeOff));
                int length = spans.length;

                for (int i = 0; i < length; ++i) {
                    // Offsets index 5 of every span by cursor - 1. A cursor of 1 leaves the spans
                    // unchanged.
                    spans[i][5] = spans[i][5] + (cursor - 1);
                }

                // The event covers the range from the first selected offset to the last one.
                long len0 = rangeOff[rangeOff.length - 1] - start;
                TextEvent event = newRangeAt(doc, start, len0, 1);
                TextEvent eventOld = null;
                if (doc.isUndoRecording()) {
                    eventOld = newRangeAt(doc, start, len0, 2);
                    doc.addUndo(new ActionCommand(sheet, eventOld, 9, 0));
                }

                resetSpanBorders(doc, sheet, spans, event, eventOld);
                shiftCellRuns(doc, sheet, spans, true, event, eventOld);
                if (doc.isUndoRecording()) {
                    doc.addUndo(new ActionCommand(sheet, event, 9, 1));
                }

                applyCellUpdate(doc, sheet, event);
                return;
            }
        } finally {
            doc.endUpdate();
        }
    }

    /**
     * Deletes the selected cells within a free table.
     *
     * @param rangeOff offsets of the selected cells
     * @return the result of the last row update, or null
     */
    public static long[] deleteCells(DocumentModel doc, long[] rangeOff) {
        ShapeNode sheet = TableHelper.getSelectedFreeTableFromEvent(doc, rangeOff);

        if (sheet == null) {
            return null;
        } else {
            long start = rangeOff[0];
            int[][] spans = mapRangesToSpans(doc, sheet, rangeOff);
            SheetModel2 model = TableHelper.getSheetAt(doc, sheet.getSheetIndex());

            if (isSingleSpanAll(model.getSpans()) && isBlockedMove(sheet, spans)) {
                normalizeTotals(sheet, sheet.getHeight());
            } else {
                long[] result = null;
                // The row count is the difference between the last and first selected rows plus
                // one. The loop starts at the row number of the first span, but it uses that
                // number as an index into spans.
                int len = spans[spans.length - 1][0] - spans[0][0] + 1;

                for (int i = spans[0][0]; i < len; ++i) {
                    int row = spans[i][0];
                    int colc = spans[i][2] - spans[i][1] + 1;
                    result = updateCellRange(doc, sheet, row, spans[i][2] + 1, colc, true);
                }

                return result;
            }

            return null;
        }
    }

}
