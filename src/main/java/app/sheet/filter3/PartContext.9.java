package app.sheet.filter3;

import game.commonkit.DlgUtility;
import game.commonkit.DocumentFileKit;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.file.print.Precision;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;

import app.value.CellValue;
import app.numfmt.NumberParser;
import app.format2.CellRef;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.shape.ShapeObject;
import app.export.html.MailCallback;
import app.export.biff.FormatUtil;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

/**
 * Reads sheet-level parts of an OOXML package (table parts, cell watches, page breaks, print
 * options, page setup, margins, header and footer) into docModel, pageSetup and per-sheet fields.
 * The pageSetup entries are keyed by cellCount. The per-sheet arrays are sized sheetCount and
 * indexed by columnIndex2, so columnIndex2 must stay below sheetCount.
 */
public class PartContext implements MailCallback {

    private DrawingContext context;
    private CellEditor2 workbook;
    private SheetContent sheet;

    private DoorData docModel;
    private Document2 docFlags;
    private DoorData pageSetup;
    private IntObjectTable cellCache;

    private IntList colorTable, priorities;

    private int sheetCount, cellCount, fontCount, columnIndex2;

    private String[][] cellValues;
    private ShapeObject[][] cellObjects;

    private Integer[] cellSpans;

    private LinkedHashMap formatOverrides;

    private Vector autoFilters;

    private int activeRow, activeCol;
    private boolean convertRefs;
    private double scaleX, scaleY;
    private Object[][] attributeTable;

    /**
     * Resolves the relationship id on the current element to a table part, parses it, and appends
     * the docModel index of a 13-slot record to colorTable. No record is made when the id, the
     * relationships or the target are missing, when the file is absent or outside extractDir, when
     * the ref was already read, or when the range lies outside the grid.
     */
    private void readTablePart(KXmlParser parser, Relationships relationships) throws Exception
    {
        String id = parser.getAttributeValueINS("id");
        if (id == null || id.length() == 0 || relationships == null || !relationships.hasRelationships()) {
            return;
        }

        String target = relationships.getTargetById(id);
        if (target == null)
            return;

        // A "/xl/..." target is package-absolute, so "/xl/tables/table1.xml" becomes extractDir +
        // "xl/tables/table1.xml". Any other target loses everything up to its first slash and gets
        // "xl/" in front, so "../tables/table1.xml" also ends in "xl/tables/table1.xml". A target
        // with no slash is kept whole.
        String path;
        if (target != null && target.startsWith("/xl/")) {
            path = context.extractDir + target.substring(target.indexOf("/") + 1);
        }
        else {
            path = context.extractDir + "xl/" + target.substring(target.indexOf("/") + 1);
        }
        if (!DocumentFileKit.isExistingFile(path))
            return;
        // Compares canonical paths, so a target whose ".." segments or links resolve outside
        // extractDir is skipped.
        if (!isInsideDir(context.extractDir, path))
            return;

        KXmlParser p = new KXmlParser();
        p.setInput(new FileInputStream(path), "UTF-8");
        // The value row stays -1 until an autoFilter is read, and sortState is ignored until then.
        // Bit 0 of filterFlag means the header row is shown and is cleared for headerRowCount="0".
        int totalsRowCount = 0, n = 0, row = -1, filterFlag = 1;
        String title = "", styleName = "", totalFunction = "", currentColumnName = "", totalsRowLabelName = "";
        CellRange range = null;
        int[] dxfs = null;
        String[] cellStyles = null;
        IntList dataDxfs = null, headerRowDxfs = null, totalsRowDxfs = null;
        Vector dataCellStyles = new Vector(), names = new Vector();
        Hashtable customFormulaColumn = null;
        int tableCount = 0;
        int columnCount = 0;
        String tableName = "";
        while (p.next() != KXmlParser.END_DOCUMENT) {
            if (p.getEventType() == KXmlParser.START_TAG) {

                // Only the first table element in the part is used.
                if (p.equalsName("table") && tableCount == 0) {
                    tableCount++;
                    tableName = p.getAttributeValue("displayName");
                    String sRef = p.getAttributeValue("ref");

                    // autoFilters holds the ref strings of tables already read. A later table part
                    // whose ref matches exactly is dropped whole.
                    if (autoFilters == null) {
                        autoFilters = new Vector();
                    } else if (autoFilters.contains(sRef)) {
                        return;
                    }

                    autoFilters.add(sRef);

                    // 1048575 and 16383 are the zero-based last row and column of the 1,048,576 by
                    // 16,384 sheet grid.
                    range = parseRanges(sRef)[0];
                    if (range == null || range.getStartRow() > 1048575
                            || range.getStartColumn() > 16383
                            || range.getEndRow() > 1048575
                            || range.getEndColumn() > 16383) {
                        return;
                    }

                    String i = p.getAttributeValue("totalsRowCount");
                    if (i != null && i.equals("1")) {
                        totalsRowCount = 1;
                    }
                    i = p.getAttributeValue("headerRowCount");
                    if (i != null && i.equals("0")) {
                        filterFlag = 0;
                    }

                    // The dxfs slots are data, table border, header row, header row border, totals
                    // row and totals row border, with -1 meaning none. Each differential format
                    // becomes a new style, and the slot holds its style table index.
                    i = p.getAttributeValue("dataDxfId");
                    if (i != null) {
                        if (dxfs == null) {
                            dxfs = new int[6];
                            Arrays.fill(dxfs, -1);
                        }
                        CellStyle2 cs = new CellStyle2(workbook.getWorkbook());
                        readDxf(i, cs, false, false);
                        dxfs[0] = workbook.getStyleTable().addStyle(cs);
                    }
                    i = p.getAttributeValue("tableBorderDxfId");
                    if (i != null) {
                        if (dxfs == null) {
                            dxfs = new int[6];
                            Arrays.fill(dxfs, -1);
                        }
                        CellStyle2 cs = new CellStyle2(workbook.getWorkbook());
                        readDxf(i, cs, false, false);
                        dxfs[1] = workbook.getStyleTable().addStyle(cs);
                    }
                    i = p.getAttributeValue("headerRowDxfId");
                    if (i != null) {
                        if (dxfs == null) {
                            dxfs = new int[6];
                            Arrays.fill(dxfs, -1);
                        }
                        CellStyle2 cs = new CellStyle2(workbook.getWorkbook());
                        readDxf(i, cs, false, false);
                        dxfs[2] = workbook.getStyleTable().addStyle(cs);
                    }
                    i = p.getAttributeValue("headerRowBorderDxfId");
                    if (i != null) {
                        if (dxfs == null) {
                            dxfs = new int[6];
                            Arrays.fill(dxfs, -1);
                        }
                        CellStyle2 cs = new CellStyle2(workbook.getWorkbook());
                        readDxf(i, cs, false, false);
                        dxfs[3] = workbook.getStyleTable().addStyle(cs);
                    }

                    i = p.getAttributeValue("totalsRowDxfId");
                    if (i != null) {
                        if (dxfs == null) {
                            dxfs = new int[6];
                            Arrays.fill(dxfs, -1);
                        }
                        CellStyle2 cs = new CellStyle2(workbook.getWorkbook());
                        readDxf(i, cs, false, false);
                        dxfs[4] = workbook.getStyleTable().addStyle(cs);
                    }
                    i = p.getAttributeValue("totalsRowBorderDxfId");
                    if (i != null) {
                        if (dxfs == null) {
                            dxfs = new int[6];
                            Arrays.fill(dxfs, -1);
                        }
                        CellStyle2 cs = new CellStyle2(workbook.getWorkbook());
                        readDxf(i, cs, false, false);
                        dxfs[5] = workbook.getStyleTable().addStyle(cs);
                    }

                    // The cellStyles slots are the data, header row and totals row style names.
                    i = p.getAttributeValue("dataCellStyle");
                    if (i != null) {
                        if (cellStyles == null) {
                            cellStyles = new String[3];
                        }
                        cellStyles[0] = i;
                    }

                    i = p.getAttributeValue("headerRowCellStyle");
                    if (i != null) {
                        if (cellStyles == null) {
                            cellStyles = new String[3];
                        }
                        cellStyles[1] = i;
                    }

                    i = p.getAttributeValue("totalsRowCellStyle");
                    if (i != null) {
                        if (cellStyles == null) {
                            cellStyles = new String[3];
                        }
                        cellStyles[2] = i;
                    }
                }
                else if (p.equalsName("autoFilter")) {
                    // n is the filter width, which later caps the sortState width. row is the
                    // docModel index returned by readAutoFilter.
                    String s = p.getAttributeValue("ref"); //$NON-NLS-1$
                    CellRange r = parseRanges(s)[0];
                    if (r != null && r.getStartRow() <= 1048575
                            && r.getStartColumn() <= 16383
                            && r.getEndRow() <= 1048575
                            && r.getEndColumn() <= 16383) {
                        n = r.getColumnCount();
                        row = readAutoFilter(p, r, true);
                    }
                }
                else if (row > -1 && p.equalsName("sortState")) { //$NON-NLS-1$
                    String s = p.getAttributeValue("ref"); //$NON-NLS-1$
                    CellRange r = parseRanges(s)[0];
                    int l = r.getColumnCount();
                    if (r != null && r.getStartRow() <= 1048575
                            && r.getStartColumn() <= 16383
                            && r.getEndRow() <= 1048575
                            && r.getEndColumn() <= 16383 && l <= n) {
                        // sortState的列数不能超过筛选区域的列数n
                        int[] temp = new int[l];
                        for (int i = 0; i < l; i++) {
                            temp[i] = -1;
                        }
                        Vector vec = new Vector();
                        readSortState(p, r, null, temp, vec, true);
                        Object[] v = docModel.getAllAsArray(row);

                        if (v != null) {
                            int[] idx = (int[]) v[2];
                            for (int i = 0; i < l; i++) {
                                if (temp[i] >= 0) {
                                    docModel.setAt(idx[i], 16, r);
                                    docModel.setAt(idx[i],
                                            17,
                                            vec.toArray(new int[vec.size()][]));
                                }

                            }
                            docModel.setAt(row, 5, temp);
                        }
                    }
                }
                else if (p.equalsName("tableColumn")) { //$NON-NLS-1$
                    // columnCount is the 1-based position of this column. dataDxfs gets one entry
                    // per column, with -1 when there is none, so it lines up with names.
                    // headerRowDxfs and totalsRowDxfs grow only for columns that carry the
                    // attribute.
                    columnCount++;
                    currentColumnName = p.getAttributeValue("name");
                    names.add(currentColumnName);
                    String i = p.getAttributeValue("dataDxfId");
                    if (dataDxfs == null)
                        dataDxfs = new IntList();

                    if (i != null) {
                        CellStyle2 cs = new CellStyle2(workbook.getWorkbook());
                        readDxf(i, cs, false, false);
                        dataDxfs.add(workbook.getStyleTable().addStyle(cs));
                    }
                    else {
                        dataDxfs.add(-1);
                    }
                    i = p.getAttributeValue("headerRowDxfId");
                    if (i != null) {
                        if (headerRowDxfs == null)
                            headerRowDxfs = new IntList();
                        CellStyle2 cs = new CellStyle2(workbook.getWorkbook());
                        readDxf(i, cs, false, false);
                        headerRowDxfs.add(workbook.getStyleTable().addStyle(cs));
                    }
                    i = p.getAttributeValue("dataCellStyle");
                    if (i != null) {
                        dataCellStyles.add(i);
                    }
                    i = p.getAttributeValue("totalsRowLabel");
                    if (i != null) {
                        // 设置总计标签时，如果该列总计行单元格不是字符串，则表格不识别总计行
                        Object o2 = sheet.getCellObject2(range.getEndRow(), range.getStartColumn() + columnCount - 1);
                        if (o2 != null) {
                            if (!(o2 instanceof String) && totalsRowCount != 0) {
                                totalsRowCount = 0;
                                range.setEndRow(range.getEndRow() - 1);
                                if (dxfs != null) {
                                    dxfs[4] = -1;
                                    dxfs[5] = -1;
                                }
                                if (cellStyles != null) {
                                    cellStyles[2] = null;
                                }
                            }
                        }
                    }
                    // totalFunction is overwritten on every column, so the custom formula branch
                    // applies to the most recent tableColumn.
                    if (totalsRowCount == 1) {
                        i = p.getAttributeValue("totalsRowDxfId");
                        if (i != null) {
                            if (totalsRowDxfs == null)
                                totalsRowDxfs = new IntList();
                            CellStyle2 cs = new CellStyle2(workbook.getWorkbook());
                            readDxf(i, cs, false, false);
                            totalsRowDxfs.add(workbook.getStyleTable().addStyle(cs));
                        }
                        totalFunction = p.getAttributeValue("totalsRowFunction");
                    }
                }
                else if (p.equalsName("tableStyleInfo")) { //$NON-NLS-1$
                    styleName = p.getAttributeValue("name"); //$NON-NLS-1$
                    // Bits 3 to 6 hold showFirstColumn, showLastColumn, showRowStripes (default 1)
                    // and showColumnStripes. Values other than 0 or 1 would spill into higher
                    // bits. With defaults and a header row shown, 1 | 0x20 = 33.
                    filterFlag |= (NumberParser.parseInt(p.getAttributeValue("showFirstColumn"), 0) << 3)
                            | (NumberParser.parseInt(p.getAttributeValue("showLastColumn"), 0) << 4)
                            | (NumberParser.parseInt(p.getAttributeValue("showRowStripes"), 1) << 5)
                            | (NumberParser.parseInt(p.getAttributeValue("showColumnStripes"), 0) << 6);
                }
                else if ("custom".equals(totalFunction)
                        && p.equalsName("totalsRowFormula")
                        && p.next() == KXmlParser.TEXT) {
                    String totalsRowFormula = p.getText();
                    if (totalsRowFormula != null
                            && totalsRowFormula.startsWith("SUBTOTAL")
                            && totalsRowFormula.indexOf("[") > -1
                            && totalsRowFormula.indexOf("]") > -1) {
                        String column = totalsRowFormula.substring(
                                totalsRowFormula.indexOf("[") + 1,
                                totalsRowFormula.indexOf("]"));
                        // Only names made of 列 followed by digits that differ from the current
                        // column's name are kept, keyed by zero-based column position.
                        if (column.matches("列\\d+")
                                && !currentColumnName.equals(column)) {
                            if (customFormulaColumn == null) {
                                customFormulaColumn = new Hashtable();
                            }
                            // 按从0开始的列序号保存
                            customFormulaColumn.put(columnCount - 1, column);
                        }
                    }
                }
            }
        }
        p.close();
        // 处理自定义总计函数的列，必须是正确的字段，如果不是，要去掉该列的公式
        if (customFormulaColumn != null) {
            boolean flag = false;
            Object value = null;
            for (Map.Entry map : (Set<Map.Entry>) customFormulaColumn.entrySet()) {
                int column = (int) map.getKey();
                String columnName = (String) map.getValue();
                for (int i = 0; i < names.size(); i++) {
                    if (columnName.equals(names.get(i))) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    int rowIndex = range.getEndRow();
                    int colIndex = range.getStartColumn() + column;
                    value = sheet.getCellObject2(rowIndex, colIndex);
                    // The formula cell in the last row of the range is replaced with the value
                    // from getValue().
                    if (value instanceof SheetStorage) {
                        sheet.setCellObject(rowIndex, colIndex, ((CellValue) value).getValue());
                    }
                }
            }
        }
        // The record slots are 0 name, 1 range, 2 flags, 3 column names, 5 filter record index or
        // -1, 6 style name, 7 dxfs, 8 to 10 per-column dxf arrays, 11 cellStyles, and 12 data cell
        // styles. Slot 4 is left null.
        int len = 13;
        Object[] b = new Object[len];
        b[0] = tableName;
        b[1] = range;
        // Bit 1 marks the totals row. With a header, a totals row and row stripes, 1 | 2 | 0x20 =
        // 35.
        b[2] = filterFlag | (totalsRowCount << 1);
        b[3] = names.toArray(new String[names.size()]);
        b[5] = row;
        b[6] = styleName;
        b[7] = dxfs;
        b[8] = dataDxfs != null ? dataDxfs.toArray() : null;
        b[9] = headerRowDxfs != null ? headerRowDxfs.toArray() : null;
        b[10] = totalsRowDxfs != null ? totalsRowDxfs.toArray() : null;
        b[11] = cellStyles;
        // The array has names.size() slots. Styles are packed from the front in the order they
        // were met, not by column, and the remaining slots stay null.
        b[12] = dataCellStyles.toArray(new String[names.size()]);

        if (colorTable == null) {
            colorTable = new IntList();
        }

        colorTable.append(docModel.indexOfAll(b));
    }

    /**
     * A null or empty base means the current directory. The separator is added so that "/tmp/ab"
     * does not count as inside "/tmp/a". A path equal to the base counts as inside.
     */
    private static boolean isInsideDir(String base, String path) throws IOException {
        String basePath = new File(base == null || base.length() == 0 ? "." : base).getCanonicalPath();
        String filePath = new File(path).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    /**
     * Consumes events up to the closing cellWatches tag. Nothing is stored when there are no
     * watches.
     */
    private void readCellWatches(KXmlParser p) throws Exception {
        ArrayList l = new ArrayList();
        while (p.next() != KXmlParser.END_TAG
                || !p.equalsName("cellWatches")) {
            if (p.getEventType() != KXmlParser.START_TAG)
                continue;
            if (p.equalsName("cellWatch")) {
                String sref = p.getAttributeValue("r");
                CellRef range = toRange(sref);
                // 行号存于高32位，列号存于低32位
                long pos = (long) ((long) range.row << 32) | range.column;
                l.add(Long.valueOf(pos));
            }
        }

        int len = l.size();
        if (len > 0) {
            long[] arr = new long[len];
            for (int i = 0; i < len; i++) {
                Long pos = (Long) l.get(i);
                arr[i] = pos.longValue();
            }
            docModel.setAt(202, 11, arr);
        }
    }

    /**
     * Consumes events up to the closing tag. rowBreaks goes to slot 33 and any other tag to slot
     * 32. A brk with no id is skipped, and an empty list leaves the slot untouched.
     */
    private void readRowBreaks(KXmlParser p, String tag) throws Exception {
        IntList list = new IntList();
        while (p.next() != KXmlParser.END_TAG || !p.equalsName(tag)) {
            if (p.getEventType() != KXmlParser.START_TAG)
                continue;
            if (p.equalsName("brk")) {
                String sRow = p.getAttributeValue("id");
                if (sRow != null && sRow.length() > 0) {
                    list.append(NumberParser.toInt(sRow));
                }
            }
        }
        if (list.size() == 0) {
            return;
        }

        if ("rowBreaks".equals(tag))
            docModel.setAt(201, 33, list.toArray());
        else
            docModel.setAt(201, 32, list.toArray());
    }

    /**
     * These bits are only set, never cleared, so they add to whatever fontCount already holds.
     */
    private void readPrintOptions(KXmlParser p) {
        if ("1".equals(p.getAttributeValue("headings"))) {
            fontCount |= 0x400;
        }

        if ("1".equals(p.getAttributeValue("gridLines"))) {
            fontCount |= 0x200;
        }

        String s = p.getAttributeValue("horizontalCentered");
        if ("1".equals(s)) {
            pageSetup.putObject(cellCount, 28, (byte) 1);
        }

        s = p.getAttributeValue("verticalCentered");
        if ("1".equals(s)) {
            pageSetup.putObject(cellCount, 29, (byte) 1);
        }
    }

    /**
     * Explicit paper dimensions that are both positive win. They are stored in points in slots 5
     * and 6, and then paperSize is only recorded, not applied. A paperSize outside 1 to 32766 with
     * no dimensions falls back to size 1.
     */
    private void readPageSetup(KXmlParser p) {
        int paper = 0;
        String height = p.getAttributeValue("paperHeight");
        String width = p.getAttributeValue("paperWidth");

        if (height != null && width != null) {
            double h = parseLength(height), w = parseLength(width);
            if (h > 0 && w > 0) {
                pageSetup.putDouble(cellCount, 5, w);
                pageSetup.putDouble(cellCount, 6, h);
                paper = 1;
            }
        }

        boolean landscape = "landscape".equals(p.getAttributeValue("orientation"));

        int i = NumberParser.parseInt(p.getAttributeValue("paperSize"), -1);
        if (i > 0 && i < 32767) {
            pageSetup.putObject(cellCount, 4, i);
            if (paper == 0) {
                FormatUtil.setPaperSize(i, cellCount, pageSetup, landscape);
            }
        }

        else {
            if (paper == 0) {
                pageSetup.putInt(cellCount, 4, 1);
                FormatUtil.setPaperSize(1, cellCount, pageSetup, landscape);
            }
        }

        if (landscape)
            fontCount |= 0x1;
        else
            fontCount &= ~0x1;

        // Exactly one of the next two branches runs, depending on bit 0x4. scale falls back to 100
        // when outside 10 to 400 or equal to 285, and fit values of 0 or less, or 32676 and above,
        // become -1.
        if ((fontCount & 0x4) == 0) {
            i = NumberParser.parseInt(p.getAttributeValue("scale"), 100);
            if (i < 10 || i > 400 || i == 285) {
                i = 100;
            }
            pageSetup.putObject(cellCount, 24, i);
        }

        if ((~(fontCount) & 0x4) == 0) {
            i = NumberParser.parseInt(p.getAttributeValue("fitToWidth"), 1);
            if (i <= 0 || i >= 32676) {
                i = -1;
            }

            pageSetup.putObject(cellCount, 26, i);

            i = NumberParser.parseInt(p.getAttributeValue("fitToHeight"), 1);
            if (i <= 0 || i >= 32676) {
                i = -1;
            }
            pageSetup.putObject(cellCount, 27, i);
        }
        i = NumberParser.parseInt(p.getAttributeValue("firstPageNumber"), 1);
        String ufp = p.getAttributeValue("useFirstPageNumber");

        if ("1".equals(ufp) || "true".equals(ufp)) {
            // cellSpans is allocated on first use. A null entry means the sheet keeps its default
            // first page number.
            if (cellSpans == null)
                cellSpans = new Integer[sheetCount];
            cellSpans[columnIndex2] = Integer.valueOf(i);
        }

        // Unlike the print option bits, 0x8 is set or cleared on every call.
        if ("overThenDown".equals(p.getAttributeValue("pageOrder"))) {
            fontCount |= 0x8;
        } else {
            fontCount &= ~0x8;
        }

        ufp = p.getAttributeValue("cellComments");
        // The comment mode is 1 atEnd or 2 asDisplayed. Any other value leaves slot 30 untouched.
        if ("atEnd".equals(ufp)) {
            pageSetup.putObject(cellCount, 30, (byte) 1);
        } else if ("asDisplayed".equals(ufp)) {
            pageSetup.putObject(cellCount, 30, (byte) 2);
        }

        ufp = p.getAttributeValue("errors");
        // The error display mode is 1 blank, 2 dash or 3 NA (case-insensitive). Other values leave
        // slot 31 untouched.
        if ("blank".equals(ufp)) {
            pageSetup.putObject(cellCount, 31, (byte) 1);
        } else if ("dash".equals(ufp)) {
            pageSetup.putObject(cellCount, 31, (byte) 2);
        } else if ("NA".equalsIgnoreCase(ufp)) {
            pageSetup.putObject(cellCount, 31, (byte) 3);
        }

        if ("1".equalsIgnoreCase(p.getAttributeValue("blackAndWhite"))) {
            fontCount |= 0x80000;
        }
    }

    /**
     * The defaults apply only when an attribute is absent. scaleX and scaleY end as the larger of
     * top and header and of bottom and footer, unless top or bottom is 0. For example, top 0.75
     * with header 0.3 gives scaleX 0.75.
     */
    private void readPageMargins(KXmlParser p) {
        double margin = NumberParser.parseDouble(p.getAttributeValue("left"), 53.85); //$NON-NLS-1$
        pageSetup.putDouble(cellCount, 15, convertMargin(margin));
        margin = NumberParser.parseDouble(p.getAttributeValue("right"), 53.85); //$NON-NLS-1$
        pageSetup.putDouble(cellCount, 16, convertMargin(margin));
        margin = NumberParser.parseDouble(p.getAttributeValue("top"), 1.0 * 70.9); //$NON-NLS-1$
        pageSetup.putDouble(cellCount, 11, convertMargin(margin));
        scaleX = margin;
        margin = NumberParser.parseDouble(p.getAttributeValue("bottom"), 1.0 * 70.9);
        pageSetup.putDouble(cellCount, 13, convertMargin(margin));
        scaleY = margin;
        margin = NumberParser.toDouble(p.getAttributeValue("header")); //$NON-NLS-1$
        pageSetup.putDouble(cellCount, 18, convertMargin(margin));
        scaleX = scaleX == 0 ? 0 : Math.max(margin, scaleX);
        margin = NumberParser.toDouble(p.getAttributeValue("footer")); //$NON-NLS-1$
        pageSetup.putDouble(cellCount, 19, convertMargin(margin));
        scaleY = scaleY == 0 ? 0 : Math.max(margin, scaleY);
    }

    /**
     * Converts a length with an optional mm, cm, in or pt suffix to points. For example, "210mm"
     * becomes 21 cm before cmToPoints. An unparseable number gives -1 or its negative conversion,
     * which the positive check in readPageSetup rejects.
     */
    private double parseLength(String length) {
        if (length.endsWith("mm")) {
            return DlgUtility.cmToPoints(NumberParser.parseFloat(length.substring(0,
                    length.length() - 2), -1.0f) / 10f);
        } else if (length.endsWith("cm")) {
            return DlgUtility.cmToPoints(NumberParser.parseFloat(length.substring(0,
                    length.length() - 2), -1.0f));
        } else if (length.endsWith("in")) {
            return DlgUtility.convertUnit(NumberParser.parseFloat(length.substring(0,
                    length.length() - 2), -1.0f), 0, 3);
        } else if (length.endsWith("pt")) {
            return NumberParser.parseDouble(length.substring(0, length.length() - 2), -1.0);
        } else {
            return NumberParser.parseDouble(length, -1.0);
        }
    }

    /**
     * Exact common inch margins map to centimetres rounded to two places, for example 0.75 × 2.54
     * = 1.905 → 1.91. Other values go to roundToDevice as they are.
     */
    private double convertMargin(double value) {
        if (value == 0.75) {
            return Precision.toDeviceHeight(1.91f);
        } else if (value == 0.7) {
            return Precision.toDeviceHeight(1.78f);
        } else if (value == 0.25) {
            return Precision.toDeviceHeight(0.64f);
        } else if (value == 0.3) {
            return Precision.toDeviceHeight(0.76f);
        } else
            return Precision.roundToDevice(value);
    }

    /**
     * The differentOddEven flag sets 0x20000 and differentFirst sets 0x10000. The rows of
     * cellValues are odd header, odd footer, even header, even footer, first header and first
     * footer, and each row holds one entry per sheet. cellValues and cellObjects are allocated
     * together on first need.
     */
    private void readHeaderFooter(KXmlParser p) throws Exception
    {
        String s = p.getAttributeValue("differentOddEven");
        if ("1".equals(s)) {
            fontCount |= 0x20000;
            if (cellValues == null) {
                cellValues = new String[6][sheetCount];
                cellObjects = new ShapeObject[sheetCount][];
            }
        }
        s = p.getAttributeValue("differentFirst");
        if ("1".equals(s)) {
            fontCount |= 0x10000;
            if (cellValues == null) {
                cellValues = new String[6][sheetCount];
                cellObjects = new ShapeObject[sheetCount][];
            }
        }

        while (p.next() != KXmlParser.END_TAG
                || !p.equalsName("headerFooter")) {
            if (p.getEventType() != KXmlParser.START_TAG) {
                continue;
            }

            if (p.equalsName("oddHeader")) {
                if (cellValues == null) {
                    cellValues = new String[6][sheetCount];
                    cellObjects = new ShapeObject[sheetCount][];
                }
                // An element with no text leaves its slot null. p.next() consumes the text, and
                // the loop then passes over the end tag.
                if (p.next() == KXmlParser.TEXT) {
                    cellValues[0][columnIndex2] = unescapeXmlText(p.getText());
                }
            }

            else if (p.equalsName("oddFooter")) {
                if (cellValues == null) {
                    cellValues = new String[6][sheetCount];
                    cellObjects = new ShapeObject[sheetCount][];
                }
                if (p.next() == KXmlParser.TEXT) {
                    cellValues[1][columnIndex2] = unescapeXmlText(p.getText());
                }
            }

            else if (p.equalsName("evenHeader")) {
                if (cellValues == null) {
                    cellValues = new String[6][sheetCount];
                    cellObjects = new ShapeObject[sheetCount][];
                }
                if (p.next() == KXmlParser.TEXT) {
                    cellValues[2][columnIndex2] = unescapeXmlText(p.getText());
                }
            }

            else if (p.equalsName("evenFooter")) {
                if (cellValues == null) {
                    cellValues = new String[6][sheetCount];
                    cellObjects = new ShapeObject[sheetCount][];
                }
                if (p.next() == KXmlParser.TEXT) {
                    cellValues[3][columnIndex2] = unescapeXmlText(p.getText());
                }
            }

            else if (p.equalsName("firstHeader")) {
                if (cellValues == null) {
                    cellValues = new String[6][sheetCount];
                    cellObjects = new ShapeObject[sheetCount][];
                }
                if (p.next() == KXmlParser.TEXT) {
                    cellValues[4][columnIndex2] = unescapeXmlText(p.getText());
                }
            }

            else if (p.equalsName("firstFooter")) {
                if (cellValues == null) {
                    cellValues = new String[6][sheetCount];
                    cellObjects = new ShapeObject[sheetCount][];
                }
                if (p.next() == KXmlParser.TEXT) {
                    cellValues[5][columnIndex2] = unescapeXmlText(p.getText());
                }
            }
        }
    }
}
