package app.export.html;

import app.export.biff.HeaderFooterBuilder;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.numfmt.NumberParser;
import game.commonkit.ColorUtil;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.milato.Document;
import org.milato.Element;
import org.milato.Node;
import org.ixsator.css.WStyleSheet;
import org.ixsator.sax.IProcessor;

public class HtmlSheetImporter implements IProcessor, MailCallback {
    SpreadsheetView workbook;
    SheetFlags styleTable;
    private DoorData dataStore;
    private int columnIndex;
    SheetModel2 sheet;
    private DoorData document;
    private int baseIndex;
    private DoorData fontAttributes;
    private int colIdx;
    private int calcMode;
    private boolean firstPass;
    private TableContext tableContext;
    int col;
    private int columnWidths[];
    private int columnWidths2[];
    private int lastIndex;
    private IntList filterTarget;
    private Vector cache2;
    private Vector cache;
    private String cellTexts[][];
    private ISolidObject[][] cellObjects;
    private boolean hasHeaderFooter;
    private DoorData cellStyles;
    private HtmlDocumentLoader context;
    Vector pendingTexts;
    private IntList formatSet;
    WStyleSheet styleSheet2;
    boolean compatMode;
    private String currentFormula;
    private String basePath;
    private Vector fontFamilies = new Vector();
    private Vector fontNames;
    private int rowIndex;
    private boolean done;
    private boolean autoFit;
    private boolean flagA;
    private Hashtable fontMap;
    private float maxWidth;
    Stack tagStack = new Stack();
    private CellStyle2 currentStyle;
    private boolean clearedFlag;
    private int filterFirstRow;
    private int cellIndex;
    int maxCols;

    public void applyEdgeStyles() {
        int w = sheet.getColumnCount();
        // Width given to each column without its own attribute: maxWidth split evenly over the
        // columns, else 16 * 18 = 288. For example, maxWidth 1000 over 4 columns gives 250 each.
        int mw = maxWidth > 0 ? ((int) (maxWidth / w)) : 16 * 18;

        Object al = null;
        for (int i = 0; i < w; i++) {
            al = sheet.getCellAttribute(i);
            // Columns that already carry an attribute keep their width.
            if (al != null)
                continue;
            // In compat mode a column that is still 72 wide is left as it is.
            if (compatMode && sheet.getColumnWidth(i) == 72)
                continue;
            sheet.resizeColumn(i, mw, false, null);
        }

        // Carry the table's outer borders onto the cells along the sheet's edges.
        if (currentStyle != null) {
            CellData edgeCell;
            CellStyle2 ta;
            int rows = sheet.getRowCount();
            int cols = sheet.getColumnLimit();
            // Left edge: column 0 of every row. An existing cell keeps its other attributes
            // through a clone of its style. An empty cell gets a style-only cell. Either way the
            // changed style is registered through addStyle and the cell is rewritten with the new
            // index.
            if (currentStyle.leftEdge) {
                for (int i = 0; i < rows; i++) {
                    edgeCell = sheet.getCellObject(i, 0);
                    if (edgeCell != null) {
                        CellStyle2 tattr = styleTable.getCellStyle(edgeCell.getStyleIndex());
                        if (tattr != null) {
                            ta = (CellStyle2) tattr.clone();
                        } else {
                            ta = new CellStyle2(workbook.getWorkbook());
                        }
                        ta.leftEdge = true;
                        ta.leftStyle = currentStyle.leftStyle;
                        ta.leftWidth = currentStyle.leftWidth;
                        ta.leftColor = currentStyle.leftColor;
                        sheet.setCellObject(i, 0, edgeCell.withStyleIndex(addStyle(ta)));
                    } else {
                        ta = new CellStyle2(workbook.getWorkbook());
                        ta.leftEdge = true;
                        ta.leftStyle = currentStyle.leftStyle;
                        ta.leftWidth = currentStyle.leftWidth;
                        ta.leftColor = currentStyle.leftColor;
                        sheet.setCellObject(i, 0, getSheetStyle(addStyle(ta)));
                    }
                }
            }
            // This block writes to column cols - 1 of every row, using the same clone-or-create
            // rule as above.
            if (currentStyle.bottomEdge) {
                for (int i = 0; i < rows; i++) {
                    edgeCell = sheet.getCellObject(i, cols - 1);
                    if (edgeCell != null) {
                        CellStyle2 tattr = styleTable.getCellStyle(edgeCell.getStyleIndex());
                        if (tattr != null) {
                            ta = (CellStyle2) tattr.clone();
                        } else {
                            ta = new CellStyle2(workbook.getWorkbook());
                        }
                        ta.bottomEdge = true;
                        ta.bottomStyle = currentStyle.bottomStyle;
                        ta.bottomWidth = currentStyle.bottomWidth;
                        ta.bottomColor = currentStyle.bottomColor;
                        sheet.setCellObject(i, cols - 1, edgeCell.withStyleIndex(addStyle(ta)));
                    } else {
                        ta = new CellStyle2(workbook.getWorkbook());
                        ta.bottomEdge = true;
                        ta.bottomStyle = currentStyle.bottomStyle;
                        ta.bottomWidth = currentStyle.bottomWidth;
                        ta.bottomColor = currentStyle.bottomColor;
                        sheet.setCellObject(i, cols - 1, getSheetStyle(addStyle(ta)));
                    }
                }
            }
            // This block writes to row 0 across all cols columns.
            if (currentStyle.topEdge) {
                for (int i = 0; i < cols; i++) {
                    edgeCell = sheet.getCellObject(0, i);
                    if (edgeCell != null) {
                        CellStyle2 tattr = styleTable.getCellStyle(edgeCell.getStyleIndex());
                        if (tattr != null) {
                            ta = (CellStyle2) tattr.clone();
                        } else {
                            ta = new CellStyle2(workbook.getWorkbook());
                        }
                        ta.topEdge = true;
                        ta.topStyle = currentStyle.topStyle;
                        ta.topWidth = currentStyle.topWidth;
                        ta.topColor = currentStyle.topColor;
                        sheet.setCellObject(0, i, edgeCell.withStyleIndex(addStyle(ta)));
                    } else {
                        ta = new CellStyle2(workbook.getWorkbook());
                        ta.topEdge = true;
                        ta.topStyle = currentStyle.topStyle;
                        ta.topWidth = currentStyle.topWidth;
                        ta.topColor = currentStyle.topColor;
                        sheet.setCellObject(0, i, getSheetStyle(addStyle(ta)));
                    }
                }
            }
            // This block writes to row rows - 1 across all cols columns.
            if (currentStyle.rightEdge) {
                for (int i = 0; i < cols; i++) {
                    edgeCell = sheet.getCellObject(rows - 1, i);
                    if (edgeCell != null) {
                        CellStyle2 tattr = styleTable.getCellStyle(edgeCell.getStyleIndex());
                        if (tattr != null) {
                            ta = (CellStyle2) tattr.clone();
                        } else {
                            ta = new CellStyle2(workbook.getWorkbook());
                        }
                        ta.rightEdge = true;
                        ta.rightStyle = currentStyle.rightStyle;
                        ta.rightWidth = currentStyle.rightWidth;
                        ta.rightColor = currentStyle.rightColor;
                        sheet.setCellObject(rows - 1, i, edgeCell.withStyleIndex(addStyle(ta)));
                    } else {
                        ta = new CellStyle2(workbook.getWorkbook());
                        ta.rightEdge = true;
                        ta.rightStyle = currentStyle.rightStyle;
                        ta.rightWidth = currentStyle.rightWidth;
                        ta.rightColor = currentStyle.rightColor;
                        sheet.setCellObject(rows - 1, i, getSheetStyle(addStyle(ta)));
                    }
                }
            }
        }

        // Compat mode stops here, so the format set, header/footer, active sheet and default style
        // below are not applied.
        if (compatMode) {
            workbook.getWorkbook().setFlags(0x40000000);
            workbook.loadAll();
            context.logger.finishWorkbook(workbook);
            return;
        }

        // The format set is stored only when it holds at least one entry.
        if (formatSet.size() > 0)
            dataStore.setAt(columnIndex, 6, formatSet.toArray());
        if (hasHeaderFooter) {
            HeaderFooterBuilder hf = new HeaderFooterBuilder(workbook);
            hf.build(cellTexts, cellObjects, null);
            hf.release();
        }
        if (workbook != null) {
            DoorData viewData = workbook.getSheetData(0);
            // Slot 0 of the view data holds a 1-based sheet number, hence the - 1 to index
            // fontNames.
            SheetModel2 s2 = (SheetModel2) fontNames.elementAt(((Integer) viewData.getAt(columnIndex, 0)).intValue() - 1);
            Integer kindObject = (Integer) s2.copy().getAt(201, 4);
            int kind = kindObject == null ? 0 : kindObject.intValue();
            // The active sheet may not be of kind 4 or 8; switch to the first sheet that is not.
            if (kind == 4 || kind == 8) {
                // If every sheet is of kind 4 or 8, the loop finds none and the view stays
                // unchanged.
                int size, f2;
                size = fontNames.size();
                for (f2 = 0; f2 < size; f2++) {
                    s2 = (SheetModel2) fontNames.elementAt(f2);
                    kindObject = (Integer) s2.copy().getAt(201, 4);
                    kind = kindObject == null ? 0 : kindObject.intValue();
                    if (kind != 4 && kind != 8) {
                        // Slot 0 takes the 1-based number and slot 6 the 0-based index, so sheet
                        // f2 = 2 stores 3 and {2}.
                        viewData.setAt(columnIndex, 0, f2 + 1);
                        viewData.setAt(columnIndex, 6, new int[]{f2});
                        break;
                    }
                }
            }

            // The wrap/lock/hidden default style is added only when autoFit is off.
            if (autoFit == false) {
                CellStyle2 ta = new CellStyle2(workbook.getWorkbook());
                ta.wrapText = true;
                ta.lockCell = true;
                ta.hideFormulas = true;
                applyDefaultStyle(ta);
                ta.cellVisible = true;
                ta.cellPrinted = true;
                workbook.addCellStyle(ta);
            }

            if (done)
                workbook.setRecalculate(true);

            workbook.getViewOptions().setActiveView(1);

            this.workbook.loadWithListener(this);
            reportProgress(rowIndex);
        }
    }

    @Override
    public void onStart() {
        Vector ss = workbook.getSheets();
        // Sheets are normalized from the last to the first.
        for (int i = ss.size(); --i >= 0; ) {
            SheetModel2 s2 = (SheetModel2) ss.elementAt(i);
            normalizeSheetLayout(s2);
        }
        context.logger.finishWorkbook(workbook);
    }

    private void normalizeSheetLayout(SheetModel2 sheet2) {
        // A positive cellIndex overrides the sheet's own used row count.
        int rows = cellIndex > 0 ? cellIndex : sheet2.getUsedRowCount();
        int w = sheet2.getUsedColumnCount();
        // Once more than one column was seen, clearedFlag forces every column to be reset. Nothing
        // here sets it back, so it also holds for later sheets.
        if (maxCols > 1)
            clearedFlag = true;
        for (int i = 0; i < w; i++) {
            boolean bl = sheet2.isColumnSpecial(i);
            if (bl == false || clearedFlag) {
                sheet2.resetCells(i, 0, i, rows, null);
                // Reset columns are capped at 16 * 18 = 288.
                if (sheet2.getColumnWidth(i) > 16 * 18)
                    sheet2.resizeColumn(i, 16 * 18, false, null);
            }
        }

        for (int r = 0; r < rows; r++) {
            if (!sheet2.isColumnFixed(r))
                sheet2.setColumnWidth(r, r);
        }
    }

    @Override
    public void onItem(SheetModel2 sheet2) {
        normalizeSheetLayout(sheet2);
        context.logger.sheetReady(sheet2);
    }

    /**
     * True if any column before col is fixed. For col 0 the answer is always false.
     */
    private boolean hasColumnFlag(SheetModel2 s, int col) {
        for (int i = 0; i < col; i++) {
            if (s.isColumnFixed(i))
                return true;
        }
        return false;
    }

    /**
     * True if any index before row is special. For row 0 the answer is always false.
     */
    private boolean hasRowFlag(SheetModel2 s, int row) {
        for (int i = 0; i < row; i++) {
            if (s.isColumnSpecial(i))
                return true;
        }
        return false;
    }

    private void applyDocumentNodes(List<Node> cs) throws Exception {
        if (cs == null)
            return;
        Node node;
        String nodeName;
        String breakTag = "PAGEBREAKS";
        // Head nodes are walked from the last to the first.
        for (int i = cs.size(); --i >= 0; ) {
            node = (Node) cs.get(i);
            nodeName = node.getName();

            if ("LINK".equals(nodeName)) {
                String tt = ((Element) node).attributeValue("rel", true);
                if ("StyleSheet".equalsIgnoreCase(tt)) {
                    // Only one linked style sheet is imported. flagA is set only after a
                    // successful import, so a failed link lets a later one try.
                    if (flagA == false) {
                        String o = ((Element) node).attributeValue("href", true);
                        if (basePath != null && o != null) {
                            try {
                                // Resolve the linked style sheet against the folder of the source file.
                                String t = basePath;
                                // The folder is found by trying the platform separator, then '/',
                                // then '\\'. With base "dir/a.htm" and href "s.css" the result is
                                // "dir/s.css". When no separator is found, the href is appended to
                                // the whole path.
                                int index = t.lastIndexOf(File.separator);
                                if (index == -1)
                                    index = t.lastIndexOf((int) '/');
                                if (index == -1)
                                    index = t.lastIndexOf((int) '\\');
                                if (index > 0)
                                    t = t.substring(0, index + 1);
                                t += o;
                                // Non-ASCII characters are encoded before building the URL. A bad
                                // URL or a failed import is swallowed and leaves flagA false.
                                URL localURL = new URL(HtmlDocumentLoader.encodeNonAscii(t));

                                this.styleSheet2.importStyleSheet(localURL);
                                loadStyles(this.styleSheet2);
                                flagA = true;
                            } catch (Exception e1) {
                            }
                        }
                    }
                }
            } else if (compatMode) {
                continue;
            } else if ("xml".equalsIgnoreCase(nodeName)) {
                readWorkbookElement(node);
            } else if ("ExcelName".equalsIgnoreCase(nodeName)) {
                readNamedRange(node);
            } else if ("Print".equalsIgnoreCase(nodeName)) {
                parsePageSetup(node);
            } else if ("WorksheetOptions".equalsIgnoreCase(nodeName)) {
                applySheetView(node, sheet);
            } else if (breakTag.equals(nodeName)) {
                importPageBreaks(node, document);
            }
        }
    }

    /**
     * Builds the workbook from the head's ExcelWorkbook data. A missing head, a missing
     * ExcelWorkbook or zero worksheets falls back to a single default sheet. The returned href is
     * only ever set in compat mode, from a head LINK with rel StyleSheet.
     */
    private String importDocument2(AppContext2 ac, Document doc) throws Exception {
        Element r = doc.getHead();
        if (r == null) {
            createDefaultSheet();
            return null;
        }

        String styleSheetHref = null;
        List<Node> cs = null;
        Node node;
        String nodeName;
        int nodeSize = r.nodeCount();
        for (int j = 0; j < nodeSize; j++) {
            node = r.node(j);
            nodeName = node.getName();
            if ("xml".equalsIgnoreCase(nodeName)) {
                if (node.getNodeType() == 1) // element
                {
                    Element el = (Element) node;
                    List<Node> cc = el.content(false);
                    if (cc != null) {
                        int size = cc.size();
                        for (int index = 0; index < size; index++) {
                            Node first = (Node) cc.get(index);
                            // If several ExcelWorkbook elements exist, the last one wins.
                            if ("ExcelWorkbook".equalsIgnoreCase(first.getName())) {
                                cs = ((Element) first).content(false);
                            }
                        }
                    }
                }
            } else if (compatMode && "link".equalsIgnoreCase(nodeName)) {
                String tt = ((Element) node).attributeValue("rel", true);
                if ("StyleSheet".equalsIgnoreCase(tt)) {
                    styleSheetHref = ((Element) node).attributeValue("href", true);
                }
            }
        }
        if (cs == null) {
            createDefaultSheet();

            return styleSheetHref;
        }

        // countWorksheets raises rowIndex once per worksheet. From here on rowIndex serves as the
        // sheet count.
        countWorksheets(cs);
        if (rowIndex == 0) {
            createDefaultSheet();
            return styleSheetHref;
        }

        String fp = context.isMhtFormat() ? (context.getOriginalUrl() == null ? currentFormula : context.getOriginalUrl()) : currentFormula;
        // 建立Document2对象
        Document2 fr = ac.getDocuments().openDocument(fp, rowIndex, true, compatMode);
        if (fr == null)
            throw new Exception("unfit app");

        workbook = (CellEditor2) fr.getWorkbook();
        if (compatMode == false) {
            fontAttributes = workbook.getWorkbook().getSetting(600006);
            // Per-sheet text and object arrays are sized by that sheet count.
            cellTexts = new String[2][rowIndex];
            cellObjects = new ISolidObject[rowIndex][];
        }
        styleTable = (AttributeStore) workbook.getAttributeStore();
        workbook.setPrecision(9);

        dataStore = workbook.getSheetData(0);
        Object[] values = new Object[8];
        values[0] = ColorUtil.KEY_ACTIVE;

        int[] extendstate = new int[8];
        extendstate[1] = 1;
        extendstate[6] = 0;
        int protectFlags = 0;
        String tt;
        for (int j = 0, size = cs.size(); j < size; j++) {
            node = (Node) cs.get(j);
            nodeName = node.getName();

            if ("StyleSheet".equalsIgnoreCase(nodeName)) {
                importLinkedStyleSheet(node);
            } else if (compatMode == false) {
                if ("ExcelWorksheets".equalsIgnoreCase(nodeName))
                    importWorksheets(node, rowIndex);
                else if ("ProtectStructure".equalsIgnoreCase(nodeName)) {
                    // Protection bits: 1 for structure and 2 for windows. Both together give 3.
                    tt = node.getText();
                    if ("true".equalsIgnoreCase(tt))
                        protectFlags |= 1;
                } else if ("ProtectWindows".equalsIgnoreCase(nodeName)) {
                    tt = node.getText();
                    if ("true".equalsIgnoreCase(tt))
                        protectFlags |= 2;
                } else
                    applyWorkbookSetting(node, nodeName, values, extendstate);
            }
        }

        // Named ranges directly under any head xml element are read in a second pass, after the
        // sheets exist.
        if (compatMode == false && r.getNodeType() == 1) {
            Element el = r;
            if (el != null) {
                for (int j = 0, size = el.nodeCount(); j < size; j++) {
                    node = el.node(j);

                    if ("xml".equalsIgnoreCase(node.getName()) && node.getNodeType() == 1) {
                        Element xmlElement = (Element) node;
                        for (int k = 0, size2 = xmlElement.nodeCount(); k < size2; k++) {
                            Node node2 = xmlElement.node(k);
                            if ("ExcelName".equalsIgnoreCase(node2.getName())) {
                                this.readNamedRange(node2);
                            }
                        }
                    }
                }
            }
        }

        // Protection is written only when at least one flag was set.
        if (protectFlags > 0)
            workbook.setViewValues(0, 1, 11, new int[]{protectFlags, 0});
        workbook.getSheetData(600001).setAt(5, 2, extendstate);
        values[7] = ColorUtil.KEY_SETTINGS;
        // The view index returned here is kept in columnIndex and is used later for the format set
        // and the active sheet.
        columnIndex = workbook.addView(0, values);
        dataStore.setAt(11, 1, new int[]{columnIndex});
        workbook.getSheetData(600001).setAt(5, 1, 1);
        return styleSheetHref;
    }

    /**
     * Counts only inside the first ExcelWorksheets element; the method returns right after it.
     * rowIndex is added to and never reset here.
     */
    private void countWorksheets(List<Node> cs) {
        for (int j = 0, size = cs.size(); j < size; j++) {
            Node node = (Node) cs.get(j);
            if ("ExcelWorksheets".equalsIgnoreCase(node.getName()) && node.getNodeType() == 1) // element
            {
                Element el = (Element) node;
                List<Node> cc = el.content(false);
                if (cc != null) {
                    for (int index = 0, size2 = cc.size(); index < size2; index++) {
                        Node node2 = (Node) cc.get(index);
                        if ("ExcelWorksheet".equalsIgnoreCase(node2.getName())) {
                            if (node2.getNodeType() == 1) // element
                            {
                                rowIndex++;
                                List<Node> items = ((Element) node2).content(false);
                                if (items != null) {
                                    String tagId = null;
                                    String tagN = null;
                                    // Children are read backwards, so when a tag repeats the
                                    // earliest one in the document wins.
                                    for (int k = items.size() - 1; k >= 0; k--) {
                                        Node node3 = (Node) items.get(k);
                                        if ("WorksheetSource".equalsIgnoreCase(node3.getName())) {
                                            tagId = ((Element) node3).attributeValue("HRef", true);
                                        } else if ("WorksheetType".equalsIgnoreCase(node3.getName())) {
                                            tagN = node2.getText();
                                        }
                                    }
                                    if (tagId != null)
                                        fontFamilies.addElement(tagId);
                                    else if (tagN != null)
                                        fontFamilies.addElement(tagId);
                                }
                            }
                        }
                    }
                    return;
                }
            }
        }
    }

    private void createDefaultSheet() {
        // The default path always yields exactly one sheet, so this counts it.
        rowIndex++;

        String fp = context.isMhtFormat() ? (context.getOriginalUrl() == null ? currentFormula : context.getOriginalUrl()) : currentFormula;
        // 建立Document2对象
        Document2 fr = context.getApp().getDocuments().openDocument(fp, 1, true, compatMode);
        if (fr == null)
            return;

        workbook = (CellEditor2) fr.getWorkbook();
        if (compatMode == false) {
            fontAttributes = workbook.getWorkbook().getSetting(600006);
            cellTexts = new String[2][1];
            cellObjects = new ISolidObject[1][];
        }
        styleTable = (AttributeStore) workbook.getAttributeStore();
        workbook.setPrecision(9);

        sheet = (SheetContent) workbook.getActiveSheet();
        DoorData ws = sheet.copy();

        // Name the only sheet after the file, without folder and extension.
        String m = currentFormula.substring(currentFormula.lastIndexOf(File.separator) + 1);
        if (m != null && m.length() > 0) {
            int v = m.lastIndexOf((int) '.');
            if (v > 0)
                m = m.substring(0, v);
        }
        ws.setAt(201, 2, (Object) m);

        setupDefaultFormats(ws);

        dataStore = workbook.getSheetData(0);
        Object[] values = new Object[8];
        values[0] = ColorUtil.KEY_ACTIVE;

        int[] extendstate = new int[8];
        extendstate[1] = 1;
        extendstate[6] = 0;

        workbook.getSheetData(600001).setAt(5, 2, extendstate);
        values[7] = ColorUtil.KEY_SETTINGS;
        columnIndex = workbook.addView(0, values);
        dataStore.setAt(11, 1, new int[]{columnIndex});
        workbook.getSheetData(600001).setAt(5, 1, 1);
    }

    private void applyWorkbookSetting(Node node, String nodeName, Object[] values, int[] extendstate) {
        if ("HideHorizontalScrollBar".equalsIgnoreCase(nodeName))
            values[1] = Boolean.FALSE;
        else if ("HideVerticalScrollBar".equalsIgnoreCase(nodeName))
            values[2] = Boolean.FALSE;
        else if ("HideWorkbookTabs".equalsIgnoreCase(nodeName))
            values[3] = Boolean.FALSE;
        else if ("WindowHeight".equalsIgnoreCase(nodeName))
            extendstate[5] = (int) (NumberParser.parseDouble(node.getText()) / 15.45);
        else if ("WindowWidth".equalsIgnoreCase(nodeName))
            extendstate[4] = (int) (NumberParser.parseDouble(node.getText()) / 15.04);

        // This is a second, separate if-chain, so it runs even after a match above. No name
        // matches in both chains.
        if ("WindowTopX".equalsIgnoreCase(nodeName))
            extendstate[2] = (int) (NumberParser.parseDouble(node.getText()) / 15.02);
        else if ("WindowTopY".equalsIgnoreCase(nodeName))
            extendstate[3] = (int) (NumberParser.parseDouble(node.getText()) / 15.45);
        else if ("CalcuLation".equalsIgnoreCase(nodeName))
            workbook.getWorkbook().getDocumentSettings().getCalcSettings().setCalcMode(workbook.getWorkbook().getDocumentSettings(), parseCalcMode(node.getText()));
        else if ("DonotCalcuLateBeforeSave".equalsIgnoreCase(nodeName))
            workbook.getWorkbook().getDocumentSettings().getCalcSettings().setAutoCalc(false);
        else if ("Date1904".equalsIgnoreCase(nodeName))
            workbook.getWorkbook().getDocumentSettings().getCalcSettings().setDate1904(workbook.getWorkbook(), true);
        else if ("RefModeR1C1".equalsIgnoreCase(nodeName))
            workbook.getWorkbook().getDocumentSettings().getCalcSettings().setR1C1(workbook.getWorkbook().getDocumentSettings(), true);
        else if ("DisplayDrawingObjects".equalsIgnoreCase(nodeName))
            workbook.getWorkbook().setShapeFlags(600001, 10, 5, false);
        else if ("ActiveSheet".equalsIgnoreCase(nodeName))
            values[0] = NumberParser.parseDouble(node.getText()) + 1;
    }

    /**
     * Any text other than the two names, including null, maps to mode 0.
     */
    private int parseCalcMode(String m) {
        if ("ManualCalculation".equalsIgnoreCase(m))
            return 1;
        else if ("SemiAutomaticCalculation".equalsIgnoreCase(m))
            return 2;
        return 0;
    }

    private void importWorksheets(Node node, int size) throws Exception {
        if (node.getNodeType() != 1) // element
            return;
        if (compatMode)
            return;

        List<Node> cs = ((Element) node).content(false);
        if (cs == null)
            return;

        Vector sheetList = workbook.getSheets();
        Node sheetNode;
        String nodeName;
        int sc = 0;
        String breakTag = "PageBreaks";
        // Worksheet nodes are walked from the last. With size 3, the last node fills sheet 2, then
        // 1, then 0. Any further nodes create new sheets.
        for (int j = cs.size(); --j >= 0; ) {
            node = (Node) cs.get(j);
            if ("ExcelWorksheet".equalsIgnoreCase(node.getName())) {
                // Worksheet nodes are read from the end; they fill the existing sheets from the last one back.
                if (sc < size) {
                    sc++;
                    sheet = (SheetContent) sheetList.elementAt(size - sc);
                    // A null slot still uses up a count, so the next node moves on to the slot
                    // before it.
                    if (sheet == null)
                        continue;
                } else {
                    sheet = (SheetContent) workbook.createShape();
                }

                DoorData format = sheet.copy();
                // Defaults are applied before the element check, so a non-element node still gets
                // them.
                setupDefaultFormats(format);

                if (node.getNodeType() != 1)
                     continue;

                List<Node> items = ((Element) node).content(false);
                if (items == null)
                    continue;

                IntList dataValidationObjs = null;

                IntList conditionalObjs = null;
                for (int k = 0, size2 = items.size(); k < size2; k++) {
                    sheetNode = (Node) items.get(k);
                    nodeName = sheetNode.getName();
                    if ("Name".equalsIgnoreCase(nodeName)) {
                        nodeName = sheetNode.getText();
                        format.setAt(201, 2, (Object) nodeName);
                        sheet.setName(nodeName);
                    } else if ("WorksheetType".equalsIgnoreCase(nodeName)) {
                        applySheetType(sheetNode.getText(), format);
                    } else if ("WorksheetOptions".equalsIgnoreCase(nodeName)) {
                        applySheetView(sheetNode, sheet);
                    } else if (breakTag.equalsIgnoreCase(nodeName)) {
                        importPageBreaks(sheetNode, document);
                    } else if ("ConditionalFormatting".equalsIgnoreCase(nodeName)) {
                        if (conditionalObjs == null)
                            conditionalObjs = new IntList();
                        parseConditionalFormats(sheetNode, conditionalObjs);
                    } else if ("DataValidation".equalsIgnoreCase(nodeName)) {
                        if (dataValidationObjs == null)
                            dataValidationObjs = new IntList();
                        parseDataValidation(sheetNode, dataValidationObjs);
                    }
                }
                // Conditional formats and validations are stored only when at least one was
                // parsed.
                if (conditionalObjs != null && conditionalObjs.size() > 0) {
                    format.setAt(210, 7, conditionalObjs.toArray());
                    conditionalObjs.clear();
                    conditionalObjs = null;
                }
                if (dataValidationObjs != null && dataValidationObjs.size() > 0) {
                    format.setAt(210, 10, dataValidationObjs.toArray());
                    dataValidationObjs.clear();
                    dataValidationObjs = null;
                }
            }
        }
    }

}
