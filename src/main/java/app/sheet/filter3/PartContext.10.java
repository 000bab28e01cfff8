package app.sheet.filter3;
import game.commonkit.CellPool;
import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.file.print.Precision;
import emo.interfaces.spreadsheet.CellData;
import emo.spreadsheet.Cell;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.Book;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import app.numfmt.NumberParser;
import app.hyperlink.dialog.BorderState;
import app.model.CellRange;
import app.format2.CellStyle2;
import app.export.html.MailCallback;
import app.office.core.ColorParser;
import app.office.ooxml.Relationships;
import app.export.biff.CellStore;
import app.export.biff.FormatUtil;
import app.office.util.BitFlags;
import app.xml.nodes.NodeListParser;
import app.names.DefinedName;
import app.value.CellValue;
import app.sheet.edit.ProtectionHandler;
import sheet.formula.text.FormulaUtil;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

public class PartContext implements MailCallback {
    private Relationships relations;
    private Book workbook;
    private SheetContent sheet;
    private DoorData docModel;
    private DoorData styleTable;
    private Document2 docFlags;
    private int sheetCount;
    private Hashtable fonts;
    private StringBuffer textBuffer = new StringBuffer();
    private AttributeStore styleSheet;
    private CellStore cellGrid;
    private int defaultCharWidth;
    private double defaultColWidth;
    private CellRange currentRange;
    private boolean dirty;
    private int columnGroupLevel;
    private int dataBaseEnd;
    private boolean dataBaseFound;
    private Integer[] cellSpans;
    private double scaleX;
    private double scaleY;
    private boolean dirtyFlag;
    private Vector externalNames;
    private Vector borderList;
    private IntObjectTable externalLinkUrls;
    private IntObjectTable colMap;
    private DoorData attrStore;
    private int externalBookIndex;
    private int activeSheet;
    public Vector connections;
    private Hashtable externalBooks;
    private Map dxfStyles;
    private boolean hasStyles;
    private int cellCount2;
    private Object[][] attributeTable;

    private void readMergeCells(KXmlParser p) throws Exception {
        CellStyle2 st = new CellStyle2(this.workbook.getWorkbook());
        st.merged = true;
        st.spanned = true;
        int style = -1;

        if (this.hasStyles) {
            style = this.styleSheet.indexOfStyle(st);
        }

        Cell cell = (Cell) CellPool.getResult(null, style);
        IntObjectTable borderDict = new IntObjectTable(10);
        Hashtable hashtable = new Hashtable();
        Vector vector = new Vector();
        Vector comments = this.sheet.getPendingIds();

        while (p.next() != 3 || !p.equalsName("mergeCells")) {
            if (p.getEventType() == 2 && p.equalsName("mergeCell")) {
                String ref = p.getAttributeValue("ref");
                if (ref == null) {
                    continue;
                }

                this.currentRange = this.toRange(ref);
                if (this.currentRange == null) {
                    continue;
                }

                int firstRow = this.currentRange.startRow;
                int lastRow = this.currentRange.endRow;
                if (lastRow == -1) {
                    lastRow = firstRow;
                }

                int firstCol = this.currentRange.startColumn;
                int lastCol = this.currentRange.endColumn;
                if (lastCol == -1) {
                    lastCol = firstCol;
                }

                vector.addElement(new emo.doors.CellRange(firstRow, firstCol, lastRow, lastCol));
            }
        }

        if (vector.size() == 0) {
            return;
        }

        emo.doors.CellRange[] arrayList = new emo.doors.CellRange[vector.size()];
        boolean skipRange = false;

        for (int i = vector.size(); --i >= 0; ) {
            arrayList[i] = (emo.doors.CellRange) vector.elementAt(i);
            int firstRow = arrayList[i].getStartRow();
            int firstCol = arrayList[i].getStartColumn();
            int lastRow = arrayList[i].getEndRow();
            int lastCol = arrayList[i].getEndColumn();
            if (comments != null && firstRow != lastRow) {
                for (int j = firstRow; j <= lastRow; ++j) {
                    int index = binarySearch(comments, 0, comments.size(), j);
                    if (index != -1) {
                        comments.remove(index);
                    }
                }
            }

            if (firstRow == 0 && firstCol == 0 && lastRow == 1048575 && lastCol == 16383) {
                // a merge over the whole sheet puts the style on every column
                this.sheet.setActiveIndex(style);

                for (int j = 0; j <= 16383; ++j) {
                    this.sheet.setColumnStyle(j, style);
                }
            } else {
                if (this.hasStyles) {
                    for (int j = lastRow; j >= firstRow && !skipRange; --j) {
                        for (int k = lastCol; k >= firstCol; --k) {
                            CellData cd = this.cellGrid.getCell(j, k);
                            if (cd != null) {
                                CellStyle2 temp = this.styleSheet.getCellStyle(cd.getStyleIndex());
                                if (temp.merged) {
                                    skipRange = true;
                                    arrayList[i] = null;
                                    break;
                                }
                            }
                        }
                    }

                    if (!skipRange) {
                        this.cellGrid.applyRangeStyle(firstRow, firstCol, lastRow, lastCol, style, borderDict, hashtable, cell, this.workbook.getWorkbook());
                    }
                }

                skipRange = false;
            }
        }

        this.docModel.setAt(201, 17, arrayList);
    }

    private static int binarySearch(Vector values, int from, int to, int key) {
        int low = from;

        for (int high = to - 1; low <= high; ) {
            int mid = low + high >>> 1;
            if ((Integer) values.get(mid) < key) {
                low = mid + 1;
            } else {
                if ((Integer) values.get(mid) <= key) {
                    return mid;
                }
                high = mid - 1;
            }
        }

        return -1;
    }

    private void readHyperlinks(KXmlParser parser, Relationships rels) throws Exception {
        String attr;
        while (parser.next() != 3 || !parser.equalsName("hyperlinks")) {
            if (parser.getEventType() == 2 && parser.equalsName("hyperlink")) {
                attr = parser.getAttributeValue("ref");
                if (attr == null) {
                    continue;
                }

                this.currentRange = this.toRange(attr);
                if (this.currentRange == null) {
                    continue;
                }

                int firstRow = this.currentRange.startRow;
                int lastRow = this.currentRange.endRow;
                int firstCol = this.currentRange.startColumn;
                int lastCol = this.currentRange.endColumn;
                if (lastRow == -1) {
                    lastRow = firstRow;
                }

                if (lastCol == -1) {
                    lastCol = firstCol;
                }

                int linkType = 0;
                String str2 = null;
                String location = parser.getAttributeValue("location");
                if ((attr = parser.getAttributeValueINS("id")) != null) {
                    if (rels != null) {
                        if (rels.isDisposed()) {
                            str2 = rels.getProperty(attr);
                        } else {
                            str2 = rels.getTargetById(attr);
                        }
                    }

                    int indexOf = -1;
                    if (str2 != null && (indexOf = str2.indexOf("mailto:")) >= 0) {
                        linkType = 3;
                    } else if (str2 != null && (indexOf = str2.indexOf("file:///")) >= 0) {
                        str2 = str2.substring(indexOf + 8);
                    }

                    if (str2 != null && str2.indexOf("%20") > 0) {
                        str2 = str2.replaceAll("%20", " ");
                    }

                    if (str2 != null && location != null && !str2.endsWith(location)) {
                        str2 = str2.concat("#").concat(location);
                    }
                } else if (location != null) {
                    linkType = 1;
                    str2 = location;
                }

                BorderState link = new BorderState();
                link.setDocument(this.docModel);
                link.setLink(link.getText(), linkType, str2);
                attr = parser.getAttributeValue("tooltip");
                if (attr != null) {
                    link.setTooltip(attr);
                }

                link.setState(0);
                if (linkType == 1 && this.docModel != null) {
                    int bang = str2.indexOf("!");
                    String target = str2;
                    if (bang > 0) {
                        target = str2.substring(bang + 1);
                    }

                    if (target != null) {
                        int nameCount = this.styleTable.getColumnCount(21);
                        int found = 0;

                        for (int ix = nameCount - 1; ix >= 0; --ix) {
                            DefinedName name = (DefinedName) this.styleTable.getAt(21, ix);
                            if (name != null && target.equalsIgnoreCase(name.getDisplayName())) {
                                found = 1;
                                break;
                            }
                        }

                        link.setNameTarget(found);
                        link.setChecked(true);
                    }
                }

                if (link != null && firstCol >= 0 && lastCol >= 0 && firstRow >= 0 && lastRow >= 0) {
                    if (firstCol == 0 && lastCol == 16383 && firstRow == 0 && lastRow == 1048575) {
                        lastRow = 200;
                    }

                    if (firstRow < 10 && lastRow > 60000 && firstCol < 10 && lastCol > 10000) {
                        lastRow = 200;
                    }

                    int count = this.docModel.getColumnCount(30);
                    this.docModel.setAt(30, count, link);

                    for (int r = lastRow; r >= firstRow; --r) {
                        for (int col = lastCol; col >= firstCol; --col) {
                            this.cellGrid.setMargins(r, col, 32715, count);
                        }
                    }
                }
            }
        }
    }

    private void updateProgress(double itemIndex) {
        if (sheetCount > 0) {
            int progress = (int)(itemIndex * 90.0 / sheetCount);
            AppContext2 ac = docFlags.getAppContext();
            if (ac.progressBar != null && progress > 0 && progress <= 90 && !dirty) {
                ac.progressBar.setValue(progress);
                if (progress == 90) {
                    dirty = true;
                    ac.setBusy(false);
                }
            }
        }
    }

    private void initDefaultFont() throws Exception {
        if (this.defaultColWidth <= 0.0) {
            this.defaultColWidth = this.workbook.getLastIndex();
        }

        if (this.workbook.baseStyle.fontSize == 11.0F) {
            if (UIConstants.DPIZoom != 1.0) {
                this.initZoomScales();
                Iterator<Double> it = this.dxfStyles.keySet().iterator();

                while (it.hasNext()) {
                    Double key = it.next();
                    if (Math.abs(UIConstants.DPIZoom - key) < 0.13) {
                        this.defaultColWidth = (Integer) this.dxfStyles.get(key);
                        this.workbook.lastIndex = (Integer) this.dxfStyles.get(key);
                    }
                }
            } else {
                this.defaultColWidth = 72.0;
                this.workbook.lastIndex = 72;
            }

            this.docModel.setAt(201, 7, Precision.intToUnits(this.defaultColWidth));
        }

        if ("Arial".equals(this.workbook.baseStyle.fontName)) {
            if (this.defaultColWidth != 64.0 && this.workbook.baseStyle.fontSize == 10.0F && UIConstants.DPIZoom == 1.0) {
                this.defaultColWidth = 64.0;
                this.workbook.lastIndex = 64;
                this.docModel.setAt(201, 7, Precision.intToUnits(this.defaultColWidth));
            } else if (this.defaultColWidth != 80.0 && this.workbook.baseStyle.fontSize == 12.0F) {
                this.defaultColWidth = 80.0;
                this.workbook.lastIndex = 80;
                this.docModel.setAt(201, 7, Precision.intToUnits(this.defaultColWidth));
            }
        }

        if (this.hasStyles) {
            String fontName = null;
            String fontSize = null;
            NodeListParser fontParser = (NodeListParser) this.fonts.get("0");
            fontParser.setPosition(0);

            while (fontParser.next() != 3 || !fontParser.equalsName("font")) {
                if (fontParser.getEventType() == 2) {
                    if (fontParser.equalsName("name")) {
                        fontName = fontParser.getAttributeValue("val");
                    } else if (fontParser.equalsName("sz")) {
                        fontSize = fontParser.getAttributeValue("val");
                    }
                }
            }

            if (fontName == null) {
                fontName = "宋体";
            }

            double fontPoints = 0.0;
            if (fontSize == null) {
                fontPoints = 11.0;
            } else {
                fontPoints = NumberParser.toDouble(fontSize);
            }

            this.defaultCharWidth = FormatUtil.getFontWidth(fontName, (int)fontPoints);
        } else {
            this.defaultCharWidth = 8;
        }
    }

    private void readSheetProtection(KXmlParser atts) {
        boolean[] flags = new boolean[16];
        flags[15] = true;
        boolean allowed = false;
        String enabled = atts.getAttributeValue("sheet");
        Object type = this.docModel.getAt(201, 3);
        if (type != null && ((Number)type).intValue() == 1) {
            enabled = atts.getAttributeValue("content");
        }

        allowed = BitFlags.isTrue(enabled);
        flags[0] = !BitFlags.isTrue(atts.getAttributeValue("selectLockedCells"));
        flags[1] = !BitFlags.isTrue(atts.getAttributeValue("selectUnlockedCells"));
        flags[2] = BitFlags.isFalse(atts.getAttributeValue("formatCells"));
        flags[3] = BitFlags.isFalse(atts.getAttributeValue("formatColumns"));
        flags[4] = BitFlags.isFalse(atts.getAttributeValue("formatRows"));
        flags[5] = BitFlags.isFalse(atts.getAttributeValue("insertColumns"));
        flags[6] = BitFlags.isFalse(atts.getAttributeValue("insertRows"));
        flags[7] = BitFlags.isFalse(atts.getAttributeValue("insertHyperlinks"));
        flags[8] = BitFlags.isFalse(atts.getAttributeValue("deleteColumns"));
        flags[9] = BitFlags.isFalse(atts.getAttributeValue("deleteRows"));
        flags[10] = BitFlags.isFalse(atts.getAttributeValue("sort"));
        flags[11] = BitFlags.isFalse(atts.getAttributeValue("autoFilter"));
        flags[12] = BitFlags.isFalse(atts.getAttributeValue("pivotTables"));
        flags[13] = !BitFlags.isTrue(atts.getAttributeValue("objects"));
        flags[14] = !BitFlags.isTrue(atts.getAttributeValue("scenarios"));
        if (allowed) {
            String hashValue = atts.getAttributeValue("hashValue");
            String saltValue = atts.getAttributeValue("saltValue");
            String spinCount = atts.getAttributeValue("spinCount");
            if (ColorParser.hasText(spinCount) && ColorParser.hasText(hashValue) && ColorParser.hasText(saltValue)) {
                ProtectionHandler.storePasswordHash(this.sheet, hashValue, saltValue, NumberParser.toInt(spinCount, 0));
                ProtectionHandler.setProtectionFlags(this.sheet, flags);
            } else {
                int password = -1;
                String passwordStr = atts.getAttributeValue("password");
                if (passwordStr != null && passwordStr.length() > 0) {
                    password = NumberParser.toInt("0x".concat(passwordStr), -1);
                }

                ProtectionHandler.protectRange(this.sheet, password, flags);
            }
        } else {
            ProtectionHandler.setProtectionFlags(this.sheet, flags);
        }
    }

    private void readProtectedRanges(KXmlParser parser) throws Exception {
        int namedRangeCount = 0;
        LinkedList rangeList = new LinkedList();

        while (parser.next() != 3 || !parser.equalsName("protectedRanges")) {
            if (parser.getEventType() == 2 && parser.equalsName("protectedRange")) {
                Object cellValue = FormulaUtil.evaluateReference("=".concat(parser.getAttributeValue("sqref")), this.sheet, 0, 0);
                if (cellValue instanceof CellValue) {
                    DefinedName name = new DefinedName();
                    name.setReference((CellValue)cellValue);
                    String rangeName = parser.getAttributeValue("name");
                    name.setName(rangeName);
                    if (rangeName.startsWith("区域")) {
                        rangeList.addLast(name);
                    } else {
                        ++namedRangeCount;
                        rangeList.addFirst(name);
                    }

                    String passwordStr = parser.getAttributeValue("password");
                    int pwd = -1;
                    if (passwordStr != null && passwordStr.length() > 0) {
                        pwd = NumberParser.toInt("0x".concat(passwordStr), -1);
                        if (pwd != -1) {
                            ProtectionHandler.registerRange(this.sheet, name, pwd);
                        }
                    } else if (parser.getAttributeValue("algorithmName") != null) {
                        String hashValue = parser.getAttributeValue("hashValue");
                        String saltValue = parser.getAttributeValue("saltValue");
                        String spinCount = parser.getAttributeValue("spinCount");
                        if (ColorParser.hasText(spinCount) && ColorParser.hasText(hashValue) && ColorParser.hasText(saltValue)) {
                            ProtectionHandler.registerRange(this.sheet, name, new String[]{hashValue, saltValue, spinCount});
                        }
                    }
                }
            }
        }

        if (rangeList.size() > 0) {
            Object[] allRanges = rangeList.toArray();
            this.sortProtectedRanges(allRanges, namedRangeCount, allRanges.length - 1);
            this.docModel.setAllFromArray(214, allRanges);
            rangeList.clear();
        }
    }

    private void sortProtectedRanges(Object[] arr, int start, int end) {
        if (start < end) {
            DefinedName key = (DefinedName)arr[start];
            int pivot = NumberParser.toInt(key.getName().replace("区域", ""), 0);
            int low = start;
            int high = end;

            while (low < high) {
                while (low < high && NumberParser.toInt(((DefinedName)arr[high]).getName().replace("区域", ""), 0) > pivot) {
                    --high;
                }

                if (low < high) {
                    arr[low++] = arr[high];
                }

                while (low < high && NumberParser.toInt(((DefinedName)arr[low]).getName().replace("区域", ""), 0) < pivot) {
                    ++low;
                }

                if (low < high) {
                    arr[high--] = arr[low];
                }
            }

            arr[low] = key;
            this.sortProtectedRanges(arr, start, low - 1);
            this.sortProtectedRanges(arr, low + 1, end);
        }
    }

    private void putSolverParam(int book, String name, String value) {
        if (this.externalBooks == null) {
            this.externalBooks = new Hashtable();
        }

        Hashtable<Integer, String> hashtable = (Hashtable<Integer, String>) this.externalBooks.get(book);
        if (hashtable == null) {
            hashtable = new Hashtable<>();
        }

        int index = this.solverParamIndex(name);
        if (index < 0) {
            return;
        }

        // constraint entries take every third slot, so step to the next free one
        if (index >= 17) {
            while (hashtable.get(index) != null) {
                index += 3;
            }
        }

        hashtable.put(index, value);
        this.externalBooks.put(book, hashtable);
    }

    private int solverParamIndex(String name) {
        if (name == null) {
            return -1;
        } else if ("solver_opt".equalsIgnoreCase(name)) {
            return 0;
        } else if ("solver_typ".equalsIgnoreCase(name)) {
            return 1;
        } else if ("solver_val".equalsIgnoreCase(name)) {
            return 2;
        } else if ("solver_adj".equalsIgnoreCase(name)) {
            return 3;
        } else if ("solver_tim".equalsIgnoreCase(name)) {
            return 4;
        } else if ("solver_itr".equalsIgnoreCase(name)) {
            return 5;
        } else if ("solver_pre".equalsIgnoreCase(name)) {
            return 6;
        } else if ("solver_tol".equalsIgnoreCase(name)) {
            return 7;
        } else if ("solver_cvg".equalsIgnoreCase(name)) {
            return 8;
        } else if ("solver_lin".equalsIgnoreCase(name)) {
            return 9;
        } else if ("solver_neg".equalsIgnoreCase(name)) {
            return 10;
        } else if ("solver_scl".equalsIgnoreCase(name)) {
            return 11;
        } else if ("solver_sho".equalsIgnoreCase(name)) {
            return 12;
        } else if ("solver_est".equalsIgnoreCase(name)) {
            return 13;
        } else if ("solver_drv".equalsIgnoreCase(name)) {
            return 14;
        } else if ("solver_nwt".equalsIgnoreCase(name)) {
            return 15;
        } else if ("solver_num".equalsIgnoreCase(name)) {
            return 16;
        } else if (name.startsWith("solver_lhs")) {
            return 17;
        } else if (name.startsWith("solver_rel")) {
            return 18;
        } else {
            return name.startsWith("solver_rhs") ? 19 : -1;
        }
    }

    private void applySolverParams(Hashtable hashtable) {
        // slot 16 holds the constraint count; each constraint uses three slots after it
        String extra = (String)hashtable.get(16);
        int rowCount = 2;
        if (extra != null) {
            rowCount = Math.max(0, Math.min(Integer.parseInt(extra), hashtable.size()));
        }

        int maxIndex = 16 + rowCount * 3;
        int flags = 0;
        int solveType = 0;
        Object[] params = new Object[maxIndex];
        params[4] = (short)-1;
        params[5] = (short)-1;
        params[6] = 1.0E-6;
        params[8] = 1.0E-4;
        params[9] = (byte) 0;

        for (int i = 0; i < maxIndex + 1; ++i) {
            if (i != 16) {
                String value = (String)hashtable.get(i);
                if (i != 0 && i != 3) {
                    if (value == null) {
                        if (i == 6) {
                            params[6] = 1.0E-6;
                        }
                    } else if (i == 1) {
                        solveType = Integer.parseInt(value) - 1;
                        params[i] = solveType;
                    } else if (i != 4 && i != 5) {
                        if (i == 2) {
                            if (solveType == 2) {
                                params[2] = Double.parseDouble(value);
                            } else {
                                params[2] = 0;
                            }
                        } else if (i != 6 && i != 8) {
                            if (i == 7) {
                                params[i] = Double.parseDouble(value) * 100.0;
                            } else if (i >= 9 && i <= 12) {
                                if (Integer.parseInt(value) == 1) {
                                    flags |= 1 << i - 9;
                                }

                                params[9] = (byte)flags;
                            } else if (i >= 13 && i <= 15) {
                                if (Integer.parseInt(value) == 2) {
                                    flags |= 1 << i - 9;
                                }

                                params[9] = (byte)flags;
                            } else if ((i < 17 || (i - 17) % 3 != 0) && (i < 19 || (i - 19) % 3 != 0)) {
                                if (i >= 18 && (i - 18) % 3 == 0) {
                                    params[i - 1] = Integer.parseInt(value) - 1;
                                }
                            } else {
                                String s;
                                if (value.contains("Integer")) {
                                    s = "Integer";
                                } else {
                                    s = this.stripSheetNames(value);
                                }

                                params[i - 1] = FormulaUtil.evaluateReference("=".concat(s), this.sheet, 0, 0);
                            }
                        } else {
                            params[i] = Double.parseDouble(value);
                            if (params[8] == null) {
                                params[8] = 1.0E-4;
                            }
                        }
                    } else {
                        params[i] = (short)Integer.parseInt(value);
                    }
                } else if (value != null) {
                    params[i] = FormulaUtil.evaluateReference("=".concat(this.stripSheetNames(value)), this.sheet, 0, 0);
                }
            }
        }

        if (params != null) {
            int[] ids = new int[]{this.docModel.indexOfAll(params)};
            this.docModel.setAt(210, 5, ids);
        }
    }

    private String stripSheetNames(String str) {
        String currentSheet = this.sheet.getName();
        StringBuilder sb = new StringBuilder();
        this.textBuffer.setLength(0);
        int quoteCount = 0;
        int length = str.length();

        for(int i = 0; i < length; ++i) {
            char c = str.charAt(i);
            if (c == '\'') {
                ++quoteCount;
                if (this.textBuffer.length() > 0) {
                    String segment = this.textBuffer.toString();
                    if (quoteCount == 1 && !segment.equals(currentSheet)) {
                        sb.append(segment);
                    } else if (quoteCount == 2) {
                        if (!segment.equals(currentSheet)) {
                            sb.append('\'');
                            sb.append(segment);
                            sb.append('\'');
                            sb.append('!');
                        }

                        quoteCount = 0;
                    }
                }

                this.textBuffer.setLength(0);
            } else if (quoteCount == 0 && c == '!') {
                if (this.textBuffer.length() > 0) {
                    String segment = this.textBuffer.toString();
                    if (!segment.equals(currentSheet)) {
                        sb.append(segment);
                        sb.append('!');
                    }
                }

                this.textBuffer.setLength(0);
            } else if (quoteCount == 0 && c == ',' || i == length - 1) {
                this.textBuffer.append(c);
                sb.append(this.textBuffer.toString());
                this.textBuffer.setLength(0);
            } else if (quoteCount == 0 && c == '(') {
                this.textBuffer.append(c);
                sb.append(this.textBuffer.toString());
                this.textBuffer.setLength(0);
            } else {
                this.textBuffer.append(c);
            }
        }

        return sb.toString();
    }

    private void findDataBaseRange() {
        if (this.connections == null) {
            return;
        }

        int count = this.connections.size();

        while (--count >= 0) {
            DefinedName dn = (DefinedName)this.connections.elementAt(count);
            if (dn == null || dn.getSheetIndex() != this.sheet.size() || !"DataBase".equals(dn.getName())) {
                continue;
            }

            CellRange[] ranges = dn.getRanges(this.sheet);
            if (ranges == null || ranges.length <= 0) {
                continue;
            }

            this.columnGroupLevel = ranges[0].startRow;
            this.dataBaseEnd = ranges[0].endRow;
            if (this.dataBaseEnd >= this.columnGroupLevel) {
                this.dataBaseFound = true;
            }
            break;
        }
    }
}
