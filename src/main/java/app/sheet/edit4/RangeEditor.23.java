package app.sheet.edit4;

import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;

import app.props.ColorScheme;
import sheet.edit.ActionList;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.format2.CellStyle2;
import app.format2.StyleInfo;
import app.layout.page.ContainerNode;
import app.layout.page.LineStyle;
import app.layout.page.ShapeNode;
import app.sheet.edit4.TableCell;
import app.model.text.api.CellRef;
import app.model.text.api.DocumentModel;
import app.model.text.api.TextEvent;
import app.model.text.api.TextRun;
import app.commands.ActionCommand;
import app.commands.CellCommand;
import app.commands.ChartStyle;
import app.layout.flow.TextFrame;
import app.sheet.table.style.CellStyle;
import app.sheet.style.StyleUtil;
import text.lookup.ShortPairTable;
import app.border2.TableHelper;
import app.style2.CellLookup;
import app.style2.ViewRefresher;
import app.style2.WpDocument;
import app.doc.layout.DocumentHelper2;
import app.list.format.BorderUndo;
import app.wp.plugin.format.CellFormatter;
import app.list.format.ListNumbering;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Static helpers for table and range editing in a document: removing runs, reading a region's cell
 * text, changing shading and fill, and inserting rows with their styles.
 */
public class RangeEditor {

    // Removes the range; when a single run-ending mark inside a table is removed, its
    // attributes are applied again at that position afterwards.
    public static void insertBreakRun(DocumentModel doc, long pos, long length) {
        AttributeSet2 bAttrs = null;
        AttributeSet2 sAttrs = null;
        AttributeSet2 markAttrs = null;
        long offset = -1;

        CellFormat format = doc.getFormat();

        TextRun next = doc.getTextRunAt(pos);
        boolean wasLast = false; //用来在销毁回车标记后，判断原回车标记是否在行最后
        // The line-end check has to happen before releaseRange, while the mark still exists at
        // pos.
        if(doc.isTracking())
            wasLast = EditorHelper.isLastInLine(doc,pos);
        // Only a one-character removal that ends its run at pos + 1, does not start at the run's
        // start, and has pos and pos + 1 in the same table keeps its attributes for later.
        if (next != null && length == 1L)
            if (pos + 1 == next.getEndOffset(doc)) {
                ShapeNode start = TableHelper.getTableAt(pos, doc);
                ShapeNode end = TableHelper.getTableAt(pos + 1, doc);
                if (pos != next.getStartOffset(doc) &&
                        end == start) {
                    int order = format.getOrder(next.getAttrs());
                    if (order != -48 && order != 1) {

                        // Copies are taken here because the run and the leaf may not exist once
                        // the range is removed.
                        bAttrs = new AttributeSet2(next.getStyleAttributes(doc));
                        if (sAttrs == null)
                            sAttrs = new AttributeSet2(doc.getLeafAt(pos).getStyleAttributes(doc));

                        int index = format.getAttr307Index(bAttrs);
                        markAttrs = new AttributeSet2();
                        format.setAttr307(markAttrs, index);

                        offset = pos;
                    }
                }
            }
        ((WpDocument)doc).releaseRange(pos, length);
        ViewRefresher.refreshRange(doc, pos, length);

        // All three values are set only when the removed range was one character long and ended
        // the run that held it, inside one table, with an order other than -48 or 1.
        if (bAttrs != null && markAttrs != null && offset != -1) {
            short[] attrs = {-9, 0, 0};
            AttributeSet2 dAttrs = new AttributeSet2(attrs);

            // With tracking on, the removed character is kept and only marked, so the position
            // moves one past it unless it was the last in its line.
            long dPos = offset;
            if(doc.isTracking()){
                if(!wasLast)
                    dPos += 1;
            }
            ((WpDocument)doc).setRangeStyle(dPos, 1, dAttrs);
            ((WpDocument)doc).setRangeStyle(dPos, 1, markAttrs);
            ((WpDocument)doc).setRangeStyle(dPos, 1, bAttrs);
            // The run at the old offset is looked up again because removing the range changed the
            // runs. Its last character gets the leaf attributes saved before the removal.
            next = doc.getTextRunAt(offset);
            if (sAttrs != null && next != null && next.getEndOffset(doc) > 0L)
                doc.applyStyle(next.getEndOffset(doc) - 1L, 1L, sAttrs);
        }
    }

    public static void setRangeData(DocumentModel doc, long pos, long length, CellRef ref) {
        ((WpDocument)doc).setRangeStyle(pos, length, ref);
        ViewRefresher.refreshRange(doc, pos, length);
    }

    public static void addGroupObject(DoorData sheet, RowSpanElement element, TableCell cell, DocumentModel doc) {
        ((WpDocument)doc).addElement(element);
    }

    public static void appendTextOf(ShapeNode shape, Document2 doc, StringBuffer contents) {
        int row1 = shape.getTopRow();
        int row2 = shape.getLevel7();
        int column1 = shape.getLayer();
        // getRotation is one past the last column, so 1 is taken off here to make the loop bound
        // inclusive. collectFromRegion uses getRotation as it is.
        int column2 = shape.getRotation() - 1;

        SheetModel2 sheet1 = (SheetModel2)doc.getSheet(shape.getSheetIndex());
        DoorData sheetImp1 = sheet1.getDoorData();
        DoorData sheetImp2 = doc.findDoor(sheetImp1.getSettings().getKey());

        for (; row1 <= row2; row1++) {
            for (int i = column1; i <= column2; i++) {

                Object value = TableHelper.getCellValue(sheet1, row1, i);
                if (value != null && value instanceof RowSpanElement) {
                    RowSpanElement cell = (RowSpanElement)value;
                    int startRow = cell.getStartRow(null);
                    int endRow = cell.getEndRow(null);
                    // The end row is exclusive. A group covering rows 3 to 5 visits rows 3 and 4.
                    for (; startRow < endRow; startRow++) {
                        // Column 0 of each group row holds the key that finds a nested region.
                        // When no region is found, columns 1 and up of that row are read as plain
                        // text.
                        ShapeNode sub = (ShapeNode)sheetImp2.getEntry(89, ShortPairTable.lookup(((FtRangeAttr)CellLookup.getCell(sheetImp1, startRow, 0)).getKeyValue(), 16048));
                        if (sub == null) {

                            int columnLen = CellLookup.getCount(sheetImp1, startRow);
                            for (int j = 0; j < columnLen; j++) {
                                Object cell2 = CellLookup.getCell(sheetImp1, startRow, j + 1);
                                if (cell2 != null && cell2 instanceof TextLeaf) {
                                    // This buffer is never read. The text goes straight into
                                    // contents.
                                    StringBuffer buffer = new StringBuffer( ((TextLeaf)cell2).getText());

                                    contents.append( ((TextLeaf)cell2).getText() );
                                }
                            }
                            continue;
                        }
                        appendTextOf(sub, doc, contents);
                    }
                }
                // At the last column of each row a trailing carriage return becomes a newline, so
                // the rows come out as newline-separated lines.
                if (i == column2 && contents.length() > 0 && contents.toString().endsWith("\r"))
                    contents.replace(contents.length() - 1, contents.length(), "\n");
            }
        }
    }

    /**
     * Builds the same text as appendTextOf, but returns a new String rather than appending to a
     * buffer.
     */
    public static String getTextOf(ShapeNode shape, Document2 doc) {
        String text = "";
        int row1 = shape.getTopRow();
        int row2 = shape.getLevel7();
        int column1 = shape.getLayer();
        int column2 = shape.getRotation() - 1;

        SheetModel2 sheet = (SheetModel2)doc.getSheet(shape.getSheetIndex());
        DoorData sheetImp1 = sheet.getDoorData();
        DoorData sheetImp2 = doc.findDoor(sheetImp1.getSettings().getKey());

        for (; row1 <= row2; row1++) {
            for (int i = column1; i <= column2; i++) {

                Object value = TableHelper.getCellValue(sheet, row1, i);
                if (value != null && value instanceof RowSpanElement) {
                    RowSpanElement cell = (RowSpanElement)value;
                    int startRow = cell.getStartRow(null);
                    int endRow = cell.getEndRow(null);
                    for (; startRow < endRow; startRow++) {
                        ShapeNode sub = (ShapeNode)sheetImp2.getEntry(89, ShortPairTable.lookup(((FtRangeAttr)CellLookup.getCell(sheetImp1, startRow, 0)).getKeyValue(), 16048));
                        if (sub == null) {

                            int columnLen = CellLookup.getCount(sheetImp1, startRow);
                            for (int j = 0; j < columnLen; j++) {
                                Object cell2 = CellLookup.getCell(sheetImp1, startRow, j + 1);
                                if (cell2 instanceof TextLeaf) {
                                    text = text.concat(((TextLeaf)cell2).getText());
                                }
                            }
                            continue;
                        }
                        text = text.concat(getTextOf(sub, doc));
                    }
                }
                // Same row ending rule as appendTextOf: a final carriage return at the last column
                // becomes a newline.
                if (i == column2 && text.length() > 0 && text.endsWith("\r"))
                    text = new StringBuilder(String.valueOf(text.substring(0, text.length() - 1))).append("\n").toString();
            }
        }
        return text;
    }

    /**
     * Returns, in row order, the key cell and the non-null text runs of each group row that has no
     * nested region. Nested regions are walked depth first.
     */
    public static ArrayList collectElements(RegionShape sub, DocumentModel doc)
    {
        ArrayList list = new ArrayList();
        collectFromRegion(sub, doc, list);
        return list;
    }

    private static void collectFromGroup(DocumentModel doc, ArrayList list, RowSpanElement element) {
        DoorData sheet = element.getSheet();
        int startRow = element.getStartRow(null);
        int end = element.getEndRow(null);
        // The end row is exclusive here as well.
        for (; startRow < end; startRow++) {
            FtRangeAttr info = (FtRangeAttr)CellLookup.getCell(sheet, startRow, 0);
            int doorId = ShortPairTable.lookup(info.getKeyValue(), 16048);
            RegionShape sub = (RegionShape)doc.getDoors().getEntry(89, doorId);
            if (sub == null) {
                // The key cell goes in first, followed by its row's runs, so every row's entries
                // start with its key.
                list.add(info);
                int columnCount = CellLookup.getCount(sheet, startRow);
                for (int i = 0; i < columnCount; i++) {
                    TextRun run = (TextRun)CellLookup.getCell(sheet, startRow, i + 1);
                    if (run != null) {
                        list.add(run);
                    }
                }
                continue;
            }
            collectFromRegion(sub, doc, list);
        }
    }

    private static void collectFromRegion(RegionShape shape, DocumentModel doc, ArrayList list)
    {
        int row1 = shape.getTopRow();
        int row2 = shape.getLevel7();
        int column1 = shape.getLayer();
        // Unlike the text readers, the column bound here is not reduced by 1.
        int column2 = shape.getRotation();

        SheetModel2 source = TableHelper.getSheetAt(doc, shape.getSheetIndex());
        for (int row = row1; row <= row2; row++) {
            for (int column = column1; column <= column2; column++) {
                Object value = TableHelper.getCellValue(source, row, column);

                if (value instanceof RowSpanElement) {
                    collectFromGroup(doc, list, (RowSpanElement)value);
                }
            }
        }
    }

    // Reads the border, fill and diagonal settings of the sheet's style; defaults when it has none.
    public static StyleInfo createStyleInfo(SheetModel2 sheet) {
        StyleInfo info = new StyleInfo();

        CellStyle2 source = sheet.getBook().getStyleTable().getFormatTable().getStyle(sheet.getStyleIndex());

        DoorData doors = sheet.getDoorData();
        if (source != null) {

            info.topStyle = source.topStyle;
            info.topColor = source.topColor;
            info.topWidth = source.topWidth;
            info.bottomStyle = source.bottomStyle;
            info.bottomColor = source.bottomColor;
            info.bottomWidth = source.bottomWidth;

            info.fillIndex = source.fillIndex;
            info.fillColor = source.fillColor;
            info.fillAlpha = source.fillAlpha;

            info.shadeIndex = source.shadeIndex;
            info.shadeColor = source.shadeColor;
            info.shadeAlpha = source.shadeAlpha;

            info.diagonalStyle = source.diagonalStyle;
            info.diagonalColor = source.diagonalColor;
            info.diagonalWidth = source.diagonalWidth;

            info.insideStyle = source.insideStyle;
            info.insideColor = source.insideColor;
            info.insideWidth = source.insideWidth;

            // The diagonal and back-diagonal line settings come from keys 18 to 23 of group 203 in
            // the sheet's doors, not from the style. A missing value gives style -1, a null color,
            // or width 0.5.
            Object diagonalValue1 = doors.getValue(203, 18);
            Object diagonalValue2 = doors.getValue(203, 19);
            Object diagonalWidthValue = doors.getValue(203, 20);
            Object backDiagonalValue1 = doors.getValue(203, 21);
            Object backDiagonalValue2 = doors.getValue(203, 22);
            Object backDiagonalWidthValue = doors.getValue(203, 23);

            info.diagonalLineStyle = diagonalValue1 != null ? ((Integer)diagonalValue1).intValue() : -1;
            info.diagonalLineColor = diagonalValue2 != null ? TableHelper.toColor(((Integer)diagonalValue2).intValue()) : null;
            info.diagonalLineWidth = diagonalWidthValue != null ? ((Float)diagonalWidthValue).floatValue() : 0.5F;
            info.backDiagonalStyle = backDiagonalValue1 != null ? ((Integer)backDiagonalValue1).intValue() : -1;
            info.backDiagonalColor = backDiagonalValue2 != null ? TableHelper.toColor(((Integer)backDiagonalValue2).intValue()) : null;
            info.backDiagonalWidth = backDiagonalWidthValue != null ? ((Float)backDiagonalWidthValue).floatValue() : 0.5F;
        } else {
            // With no style, diagonalStyle and insideStyle are -1, but the line styles are 0, not
            // the -1 used for missing values above.
            info.topStyle = 0;
            info.topColor = null;
            info.topWidth = 0.5F;
            info.bottomStyle = 0;
            info.bottomColor = null;
            info.bottomWidth = 0.5F;

            info.fillIndex = 0;
            info.fillColor = null;
            info.fillAlpha = 0.5F;
            info.shadeIndex = 0;
            info.shadeColor = null;
            info.shadeAlpha = 0.5F;

            info.diagonalStyle = -1;
            info.insideStyle = -1;
            info.diagonalLineStyle = 0;
            info.diagonalLineColor = null;
            info.diagonalLineWidth = 0.5F;
            info.backDiagonalStyle = 0;
            info.backDiagonalColor = null;
            info.backDiagonalWidth = 0.5F;
        }

        return info;
    }

    public static void setCellBackground(DocumentModel doc, ShapeNode table, SheetModel2 sheet, int row, int column1, int column2, int shadeIndex, float shadeAlpha, Color shadeColor) {
        setCellBackgroundInRange(doc, table, sheet, row, column1, column2, shadeIndex, shadeAlpha, shadeColor, -1, null);
    }

    public static void setCellBackgroundInRange(DocumentModel doc, ShapeNode table, SheetModel2 sheet, int row, int column1, int column2, int shadeIndex, float shadeAlpha, Color shadeColor, int patShadeIndex, ColorScheme patShadeColor) {
        // A row outside 0 to rowCount - 1 is ignored without error.
        if (row < 0 || row > table.getRowCount() - 1) {

            return;
        }

        TableCell run = table.getEventAt(row, column1);
        if (run != null) {
            CellRange range = run.getRange();
            // When a merged cell crosses the left edge, the range starts after it, so a cell that
            // is only partly selected is left unchanged.
            if (range.getStartColumn() < column1) {
                column1 = range.getEndColumn() + 1;
            }
        }

        TableCell run1 = table.getEventAt(row, column2);
        if (run1 != null) {
            CellRange range = run1.getRange();
            // Likewise, a merged cell crossing the right edge is left out by ending the range
            // before it.
            if (range.getEndColumn() > column2) {
                column2 = range.getStartColumn() - 1;
            }
        }

        // Mode 2 edits the cell styles kept in the sheet itself.
        boolean sheetMode = doc.getViewSettings().getMode() == 2;
        for (int column = column1; column <= column2; column++) {
            TableCell run2 = table.getEventAt(row, column);
            if (run2 != null) {
                CellRange range = run2.getRange();

                if (sheetMode) {

                    CellStyle style = StyleUtil.getCellStyleCopyInSheet(sheet, row, column);
                    style.shadeSet = true;
                    style.shadeIndex = shadeIndex;
                    style.shadeColor = shadeColor;
                    style.shadeAlpha = shadeAlpha;
                    style.shadePatternIndex = patShadeIndex;
                    style.shadePatternColor = patShadeColor;
                    StyleUtil.setCellStyleInSheet(doc, sheet, row, column, style);
                } else {
                    // Outside sheet mode the style is read and written at the merged range's
                    // top-left cell, so every column of one merge writes to the same cell.
                    CellStyle2 style = TableHelper.copyStyleAt(sheet, range.getStartRow(), range.getStartColumn());
                    style.shadeSet = true;
                    style.shadeIndex = shadeIndex;
                    style.shadeColor = shadeColor;
                    style.shadeAlpha = shadeAlpha;

                    // The pattern index and color only reach the sheet-mode style. Here only the
                    // plain shade is set.
                    applyCellStyleWithUndo(doc, sheet, range.getStartRow(), range.getStartColumn(), style);
                }
            }
        }
    }

    public static void setCellShade(DocumentModel doc, ShapeNode table, SheetModel2 sheet, int row, int column1, int column2, int fillIndex, float fillAlpha, Color fillColor) {
        setCellShadeInRange(doc, table, sheet, row, column1, column2, fillIndex, fillAlpha, fillColor, -1, null);
    }

    public static void setCellShadeInRange(DocumentModel doc, ShapeNode table, SheetModel2 sheet, int row, int column1, int column2, int fillIndex, float fillAlpha, Color fillColor, int patFillIndex, ColorScheme patColor) {
        if (row < 0 || row > table.getRowCount() - 1) {

            return;
        }

        TableCell run = table.getEventAt(row, column1);
        if (run != null) {
            CellRange range = run.getRange();
            // Edges are trimmed around partly selected merged cells, the same as for shading.
            if (range.getStartColumn() < column1) {
                column1 = range.getEndColumn() + 1;
            }
        }

        TableCell run1 = table.getEventAt(row, column2);
        if (run1 != null) {
            CellRange range = run1.getRange();
            if (range.getEndColumn() > column2) {
                column2 = range.getStartColumn() - 1;
            }
        }

        // Mode 2 edits the cell styles kept in the sheet itself.
        boolean sheetMode = doc.getViewSettings().getMode() == 2;
        for (int column = column1; column <= column2; column++) {
            if (table.getEventAt(row, column) != null) {

                if (sheetMode) {

                    CellStyle style = StyleUtil.getCellStyleCopyInSheet(sheet, row, column);
                    style.fillSet = true;
                    style.fillIndex = fillIndex;
                    style.fillColor = fillColor;
                    style.fillAlpha = fillAlpha;
                    style.fillPatternIndex = patFillIndex;
                    style.fillPatternColor = patColor;
                    StyleUtil.setCellStyleInSheet(doc, sheet, row, column, style);
                } else {
                    // Unlike the shading path, this copies the style at the given row and column,
                    // not at the merge's top-left cell.
                    CellStyle2 style = TableHelper.copyStyleAt(sheet, row, column);
                    style.fillSet = true;
                    style.fillIndex = fillIndex;
                    style.fillColor = fillColor;
                    style.fillAlpha = fillAlpha;

                    applyCellStyleWithUndo(doc, sheet, row, column, style);
                }
            }
        }
    }

    // Registers a new table region with the document and returns its index among the doors.
    public static int addRegion(long offset, int row1, int column1, int row2, int column2, int flow, WpDocument doc) {
        if (doc.getDrawings() == null) {
            doc.setDrawings(new ArrayList());
        }

        ShapeNode shape = new RegionShape(offset, row1, column1, row2, column2, flow);
        // The index is read before attachTo and addTable register the shape.
        int index = doc.getDoors().indexOfValue(89, shape);
        shape.attachTo(doc);

        shape.setAlignParams(new AlignParams(shape));
        shape.getSelectedShapes();

        TableHelper.addTable(doc, shape);
        return index;
    }

    /**
     * Inserts len rows above or below row where, and copies to them the styles, row heights,
     * alignments and merges of the len rows starting at row1.
     */
    public static void applyRegionFormat(DocumentModel doc, ShapeNode shape, int row1, int where, int len, boolean above) {
        Vector mergeCellList = new Vector();
        CellStyle2[][] styles = new CellStyle2[len][shape.getColumnCount()];

        float[] heights = new float[len];
        boolean[] fixedHeights = new boolean[len];
        boolean[] autoFits = new boolean[len];
        int[] aligns = new int[len];
        int[] vAligns = new int[len];

        // The state is captured before any row is inserted, since the insert moves the source
        // rows.
        collectRowState(doc, shape, row1, where, len, mergeCellList, styles, heights, fixedHeights, autoFits, aligns, vAligns, above);

        CellFormatter formatter = ((DocumentHelper2.hasPlugin(6, doc))) ?
                (CellFormatter)doc.getPlugin(6) : null;
        ArrayList indexes = null;

        ContainerNode oldRow = shape.getRowAt(where);
        // New rows go at the start of the reference row when above is set, and at its end
        // otherwise.
        long pos = above ? oldRow.getStart() : oldRow.getEnd();

        long length = oldRow.getEnd() - oldRow.getStart();
        try {
            // Everything up to endBatch is one batch. The finally block closes it even if a step
            // throws.
            doc.beginBatch();
            TextEvent oldRun = newRangeAt(doc, pos, length, 1);
            TextEvent newRun = null;

            if (doc.isRecording()) {
                // The second range is made only while recording, so newRun stays null otherwise.
                newRun = newRangeAt(doc, pos, length, 2);

                // Recording pairs the 9/0 command here with the 9/1 command after the rows are
                // rebuilt.
                doc.record(new ActionCommand(shape, newRun, 9, 0));
                if (formatter != null) {
                    indexes = new ArrayList();
                    doc.record(new BorderUndo(formatter, indexes, false));
                }
            }

            insertTableRows(doc, shape, where, len, above, oldRun, newRun);

            // The array holds {where, 0, len, 0}: the reference row and the number of rows added.
            int[] array = {where, 0, len, 0};
            shiftTrailingCells(doc, shape, array, above);

            applyDoorSplits(doc, shape, mergeCellList, oldRun, newRun);
            applyRowStyles(doc, shape, where, styles, heights, fixedHeights, autoFits, aligns, vAligns, above);

            // Rows are laid out before merges are rebuilt, and list indexes are collected after
            // both.
            TableHelper.layoutTableRows(shape);
            rebuildMerges(doc, shape);

            if (indexes != null) {
                long[] indexArray = {1, 0, pos, pos + length};

                ListNumbering.collectListIndexes(doc, indexes, indexArray);
            }

            if (doc.isRecording()) {
                doc.record(new ActionCommand(shape, oldRun, 9, 1));
            }

            applyCellUpdate(doc, shape, oldRun);
        } finally {

            doc.endBatch();
        }

    }

    private static void applyRowStyles(DocumentModel doc, ShapeNode shape, int pos, CellStyle2[][] styles, float[] heights, boolean[] fixedHeights, boolean[] autoFits, int[] aligns, int[] vAligns, boolean rowAbove) {
        int len = styles.length;
        // Below-mode rows start one after the reference row. This must match the choice in
        // insertTableRows.
        int row = (rowAbove) ? pos : (pos + 1);
        SheetModel2 sheet = TableHelper.getSheetAt(doc, shape.getSheetIndex());
        for (int i = 0; i < len; i++) {
            ContainerNode childRow = shape.getRowAt(row + i);
            restoreRowState(childRow, i, heights, fixedHeights, autoFits, aligns, vAligns);
            applyCellStyles(doc, sheet, styles, row, i);

        }
    }

    private static void applyCellStyles(DocumentModel doc, SheetModel2 sheet, CellStyle2[][] styles, int row, int i) {
        int columnCount = styles[i].length;
        for (int j = 0; j < columnCount; j++)
            applyCellStyleWithUndo(doc, sheet, row + i, j, styles[i][j]);
    }

    private static void restoreRowState(ContainerNode row, int i, float[] heights, boolean[] fixedHeights, boolean[] autoFits, int[] aligns, int[] vAligns) {
        LineStyle style = row.getStyle();
        style.setHeight(heights[i]);
        style.setFixed(fixedHeights[i]);
        style.setAutoFit(autoFits[i]);
        style.setAlign(aligns[i]);
        style.setVAlign(vAligns[i]);
    }

    private static void applyDoorSplits(DocumentModel doc, ShapeNode shape, Vector mergeCellList, TextEvent oldRun, TextEvent newRun) {
        int len = mergeCellList.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {
                CellRange range = (CellRange)mergeCellList.get(i);
                mergeRangeWithStyles(doc, shape, range.getTopRow(), range.getLeftColumn(), range.getBottomRow(), range.getRightColumn(), false,
                        true, oldRun, newRun);
            }

        }
    }

    private static void collectRowState(DocumentModel doc, ShapeNode shape, int row1, int where, int len, Vector mergeCellList, CellStyle2[][] styles, float[] heights, boolean[] fixedHeights, boolean[] autoFits, int[] aligns, int[] vAligns, boolean rowAbove) {
        // Rows row1 to row1 + len - 1 are read, so row1 + len - 1 must be a row of the shape.
        int row2 = row1 + len - 1;
        SheetModel2 sheet = TableHelper.getSheetAt(doc, shape.getSheetIndex());
        for (int row = row1; row <= row2; row++) {
            ContainerNode containerRow = shape.getRowAt(row);
            fillCellArray(shape, sheet, row - row1, row1, styles);
            collectDoorDescriptors(row1, where, mergeCellList, rowAbove, containerRow, row);
            saveRowState(shape, containerRow, row - row1, heights, fixedHeights, autoFits, aligns, vAligns);
        }

    }

    private static void saveRowState(ShapeNode shape, ContainerNode containerRow, int i, float[] heights, boolean[] fixedHeights, boolean[] autoFits, int[] aligns, int[] vAligns) {
        LineStyle style = containerRow.getStyle();
        heights[i] = style.getHeight();
        fixedHeights[i] = style.isFixed();
        autoFits[i] = style.isAutoFit();
        aligns[i] = style.getAlign();
        vAligns[i] = style.getVAlign();
    }

    private static void fillCellArray(ShapeNode shape, SheetModel2 sheet, int rowIndex, int row1, CellStyle2[][] styles) {
        int len = shape.getColumnCount();
        for (int column = 0; column < len; column++) {
            styles[rowIndex][column] = TableHelper.copyStyleAt(sheet, rowIndex + row1, column);
        }
    }

    private static void collectDoorDescriptors(int row1, int where, Vector mergeCellList, boolean rowAbove, ContainerNode containerRow, int row) {
        // The last child of each row is not checked for merges.
        int len = containerRow.getChildCount() - 1;

        for (int j = 0; j < len; j++) {
            TableCell run = containerRow.getChildAt(j);
            if (run.isMerged()) {
                CellRange range = run.getRange();
                if (range.getRowSpan() > 1 || range.getColumnSpan() > 1) {
                    // Each merge gets a row index in the new rows: with row1 = 2, where = 5, and
                    // rows added below, source row 3 maps to 5 + 1 + 1 = 7.
                    int rowi = (rowAbove) ? (where + row - row1) : (where + 1 + row - row1);
                    int row2 = rowi + range.getRowSpan() - 1;
                    mergeCellList.add(new CellRange(rowi, range.getLeftColumn(), row2, range.getRightColumn()));
                }
            }
        }
    }

    private static void insertTableRows(DocumentModel doc, ShapeNode shape, int row1, int len, boolean rowAbove, TextEvent oldRun, TextEvent newRun) {
        int index = shape.getSheetIndex();
        int column1 = shape.getColumnCount();
        ContainerNode whereRow = shape.getRowAt(row1);
        long pos = rowAbove ? whereRow.getStart() : whereRow.getEnd();

        // row2 is the first new row: where itself when above, else the row after it.
        int row2 = rowAbove ? row1 : (row1 + 1);
        int row3 = row2 + len - 1;

        ActionList actionList = insertRows(doc, index, row2, len);
        if (doc.isRecording()) {

            doc.record(actionList);
        }

        int n1 = shape.getLevel7();
        int n2 = n1 + len;

        if (doc.isRecording()) {
            doc.record(new ChartStyle(shape, n1, n2, 1));
            // Each new row adds one position per column, so the affected length is column1 * len.
            doc.record(new CellCommand(doc, pos, column1 * len, 0));
        }
        // The end row is set before the rows are filled, so the shape already counts the new rows.
        shape.setEndRow(n2);

        doc.markDirty(pos, column1 * len, true);

        ContainerNode[] array = new ContainerNode[len];
        for (int row = row2; row <= row3; row++)
            array[row - row2] = new CellRun(shape);
        shape.fillRows(doc, row2, 0, array, oldRun, newRun);

        DoorData sheet = TableHelper.getDoorsAt(index, doc);
        for (int i = row2; i <= row3; i++) {
            TableCell[] row = new TableCell[column1];
            for (int j = 0; j < column1; j++) {
                CellRange range = new CellRange(i, j, i, j);
                TableSegment run = new TableSegment(array[i - row2], range);
                row[j] = run;
                run.setData(createFormulaCell(sheet, doc, pos, null, null));
                // Each new cell takes the next document position, one per cell, starting at the
                // insertion point.
                pos += 1;
            }

            array[i - row2].fillRows(doc, 0, 0, row, oldRun, newRun);
        }
    }

    public static float getRowHeight(ShapeNode shape, TextFrame frame, TextEditor editor) {
        float[] rowHeights = getRowHeights(shape);

        float height = 0.0F;
        for (int row = 0; row < rowHeights.length; row++) {
            // Spacing is added for every row. A row with a stored height of 0 also gets its
            // measured height.
            height += rowHeights[row] + shape.getBorderStyle().getSpacing();

            if (rowHeights[row] == 0.0F) {
                height += TableHelper.getRowHeight(shape, frame, editor, row);
            }
        }
        return height;
    }
}
