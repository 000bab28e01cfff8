package app.export.html;

import game.commonkit.CellPool;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.ImageObject2;
import emo.file.print.Precision;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.spreadsheet.SheetContent;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.Worksheet;
import emo.system.AppContext2;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import javax.swing.text.AttributeSet;
import javax.swing.text.Style;

import org.milato.Document;
import org.milato.Element;
import org.milato.Node;
import org.ixsator.css.WStyleSheet;
import org.ixsator.sax.IProcessor;

import app.chart.data.ChartObject;
import app.doc.api.text.model.DocumentModel;
import app.export.biff.CellStore;
import app.export.color.BitFlags;
import app.drawing.reader.ObjectLayouter;
import app.format2.CellArea;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.attr.FlagsAttr;
import app.outline.bar.OutlineController;
import app.chart.interaction.SheetShapeModel;
import app.attrs.RowSpanElement;
import app.style2.WpDocument;

import sun.text.IntHashtable;

public class HtmlSheetImporter implements IProcessor, MailCallback {
    private int maxCols;
    SpreadsheetView workbook;
    SheetFlags styleTable;
    private DoorData dataStore;
    private int excessRows;
    SheetContent sheet;
    private CellStore cellFormatter;
    private DoorData document;
    private int cellIndex;
    private DoorData fontAttributes;
    private int lastIndex;
    private int pendingCount;
    private boolean firstPass;
    private CellStyle cellBuilder;
    private int columnIndex2;
    private int defaultRowHeight;
    int currentRow;//当前行号
    int col;//当前列号
    private Object[] autoFilterData;
    private int[] columnWidths;
    private int[] columnWidths2;
    private int calcMode;
    private IntList filterTarget;
    private IntHashtable mergedCells;
    private Vector cache2;
    private Vector frameRefs;
    private Vector frameCells;
    private String[][] cellTexts;
    private ISolidObject[][] cellObjects;
    private boolean dirty;
    private DoorData cellStyles;
    private HtmlDocumentLoader context;
    Vector pendingTexts;
    Vector pendingStyles;
    Vector cellSpans;
    private boolean hasOutline;
    private boolean hasLeftBorder;
    private IntList pendingRows;
    private Hashtable styleCache2 = new Hashtable();
    private Hashtable cssStyles;
    private WStyleSheet styleSheet;
    WStyleSheet styleSheet2;
    private Color[] palette;
    private Hashtable attributeCache = new Hashtable();
    private Vector pending;
    private StringBuffer textBuffer;
    private String[] columnNames;
    private String baseFolder;
    boolean compatMode;
    private String currentFormula;
    private String basePath;
    private DocumentModel baseFormat;
    private boolean inTable;
    private Vector fontFamilies = new Vector();
    private Vector fontNames;
    private int rowIndex;
    private int sheetIndex;
    private int documentType;
    int rowSpan;
    private boolean dirtyFlag;
    private boolean autoFit;
    private int filterFirstRow;
    private int filterFirstCol;
    private AttrTable cellProperties;
    private Hashtable namedStyles;
    private IntList cellFormats;
    private IntList fontCache;
    private boolean hasShape;
    private boolean aborted;
    private boolean hasSameCellPlacement;
    private Hashtable alignMap;
    private String borderKeywords;
    private boolean hasFrozenPane;
    private boolean compactMode;
    private Hashtable fontMap;
    private Vector cells;
    private IntList bodyRange;
    private float maxWidth;
    private Hashtable borderMap;
    private Hashtable borderMap2;
    private Hashtable pictureMap;
    private Hashtable colSpanLimits;
    private Vector imageList = new Vector();
    private Vector pendingCells = new Vector();
    Stack tagStack = new Stack();
    String currentTag = null;
    private int colSpan;
    private Hashtable namedStyles2;
    private boolean knownMaxCols;
    private int baseIndex;
    private Vector spannedCells;
    private Vector cellAdjustments;
    private boolean done;
    private IntHashtable dirtyCells;
    private IntHashtable colStyles;
    private CellStyle2 currentStyle;
    int tagType;
    private boolean clearedFlag;
    private int columnStart;
    private int linkId;
    private int headerRowEnd;
    boolean wasFrame;
    int sheetCount;
    Vector cellRects;

    public HtmlSheetImporter(final HtmlDocumentLoader context, final String basePath) {
        this.context = context;
        this.baseFolder = context.filesDir;
        this.currentFormula = basePath;
        this.compatMode = context.fragmentMode;
        this.pendingTexts = new Vector();
        this.pendingStyles = new Vector();
        this.cellSpans = new Vector();
        this.pendingRows = new IntList();
        this.cssStyles = new Hashtable();
        this.styleSheet = new WStyleSheet();
        this.textBuffer = new StringBuffer();
    }

    /**
     * Maps sheet progress onto 0..90 of the progress bar, e.g. 2 of 4 sheets gives 2 * 90 / 4 =
     * 45. Once 90 is reached, compactMode is set and the bar is hidden, so later calls never touch
     * it again. Any failure is only logged, so progress reporting can never stop an import.
     */
    private void reportProgress(final int n) {
        try {
            // rowIndex is the divisor, so with no sheets counted no progress is shown.
            if (this.rowIndex > 0) {
                final int n2 = n * 90 / this.rowIndex;
                if (this.context.getApp().progressBar != null && n2 > 0 && n2 <= 90 && !this.compactMode) {
                    this.context.getApp().progressBar.setValue(n2);
                    if (n2 == 90) {
                        this.compactMode = true;
                        this.context.getApp().setProgressVisible(false);
                    }
                }
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Imports the whole HTML document into the workbook. The user stylesheet is bound before
     * importDocument2 runs, and the sheet list and output cache are read after it. Any exception
     * disposes the source document.
     */
    public void importDocument(final AppContext2 app, final Document source) {
        try {
            // In fragment mode the source URL is taken from the document, falling back to
            // basePath, and marks the import as remote when it starts with "http:".
            if (this.compatMode && this.context.sourceUrl == null) {
                final String url = (String)source.getProperty("SourceURL");
                this.context.sourceUrl = url;
                if (this.context.sourceUrl == null) {
                    this.context.sourceUrl = this.currentFormula;
                }
                this.context.remote = this.context.sourceUrl.startsWith("http:");
            }
            // The palette must exist before styles are built, since cell styles and charts receive
            // it.
            this.readColorPalette(source);
            this.basePath = this.currentFormula;
            this.styleSheet2 = source.getWStyleSheet();
            this.styleSheet2.setIsMHTFile(this.context.isMhtml());
            this.styleSheet2.setMailParser(this.context.getMhtmlParser());
            this.styleSheet2.setEncode(this.context.encoding);
            // The returned name, when not null, replaces the default "stylesheet.css" for the
            // linked stylesheet below.
            final String importDocument2 = this.importDocument2(app, source);
            if (this.compatMode) {
                String path = (String)source.getProperty("SourceURL");
                if (path != null) {
                    try {
                        // Cuts the file name off the URL, trying the platform separator first,
                        // then '/', then '\\'. A separator at index 0 leaves the path unchanged.
                        int i = path.lastIndexOf(File.separator);
                        if (i == -1) {
                            i = path.lastIndexOf('/');
                        }
                        if (i == -1) {
                            i = path.lastIndexOf('\\');
                        }
                        if (i > 0) {
                            path = path.substring(0, i);
                        }
                        final String fn = (importDocument2 != null) ? importDocument2 : ("stylesheet".concat(".css"));
                        path = String.valueOf(path) + File.separatorChar + fn;
                        this.styleSheet2.importStyleSheet(new URL(HtmlDocumentLoader.encodeNonAscii(path)));
                    }
                    catch (Exception ex2) {}
                }
            }
            this.fontNames = this.workbook.getSheets();
            this.context.getOutputCache().register(this.workbook.getBookData());
        }
        catch (Exception ex) {
            // "unfit app" is an expected abort and is not logged, but the source is still
            // disposed.
            if (!"unfit app".equals(ex.getMessage())) {
                ObjectLayouter.logException(ex);
            }
            source.dispose();
        }
    }

    /**
     * Starts from 56 default colors copied from BitFlags.colors at offset 8, then overrides
     * entries listed under xml/OfficeDocumentSettings/Colors in the head. Any missing level keeps
     * the defaults.
     */
    private void readColorPalette(final Document doc) {
        this.palette = new Color[56];
        System.arraycopy(BitFlags.colors, 8, this.palette, 0, 56);
        final Node headNode = ColorParser.findChild(doc.getHead(), "xml");
        if (headNode == null) {
            return;
        }
        final Node officeNode = ColorParser.findChild(headNode, "OfficeDocumentSettings");
        if (officeNode == null) {
            return;
        }
        final Node colorsNode = ColorParser.findChild(officeNode, "Colors");
        if (colorsNode == null) {
            return;
        }
        if (colorsNode.getNodeType() != 1) {
            return;
        }
        final Element element = (Element)colorsNode;
        for (int count = element.nodeCount(), i = 0; i < count; ++i) {
            final Node n = element.node(i);
            if ("Color".equalsIgnoreCase(n.getName())) {
                if (n.getNodeType() == 1) {
                    int index = -1;
                    Color color = null;
                    final Element ce = (Element)n;
                    // Children of a Color element are scanned from last to first. An entry is
                    // stored only when both an Index and an RGB value were found. A non-numeric
                    // Index throws out of this method.
                    int j = ce.nodeCount() - 1;
                    while (j >= 0) {
                        final Node cn = ce.node(j);
                        final String value = cn.getName();
                        if ("Index".equalsIgnoreCase(value)) {
                            index = Integer.parseInt(cn.getText());
                        }
                        else if ("RGB".equalsIgnoreCase(value)) {
                            color = ColorParser.parseColor(cn.getText());
                        }
                        --j;
                    }
                    if (index >= 0 && index <= 56 && color != null) {
                        this.palette[index] = color;
                    }
                }
            }
        }
    }

    /**
     * Writes the collected row ranges and outline flags for the current sheet. In fragment mode it
     * stops after the ranges.
     */
    private void flushSheetData() {
        if (!this.compatMode) {
            // Stores the pending count on this sheet's attribute entry, which startNextSheet
            // created at lastIndex.
            this.fontAttributes.putObject(this.lastIndex, 23, this.pendingCount);
        }
        if (this.bodyRange != null && this.bodyRange.size() > 0) {
            if (this.cache2 == null) {
                this.cache2 = new Vector();
            }
            final int da = this.sheet.getColumnCount();
            // Every row recorded in bodyRange becomes a range spanning all columns, e.g. row 5
            // with 8 columns gives (5,0)-(5,7). Rows are added from the last recorded to the
            // first.
            for (int len = this.bodyRange.size(), i = len - 1; i >= 0; --i) {
                final int value = this.bodyRange.get(i);
                this.cache2.addElement(new CellRange(value, 0, value, da - 1));
            }
        }
        if (this.cache2 != null && this.cache2.size() > 0) {
            if (this.compatMode) {
                // Fragment mode hands the sheet a copy, so later changes to cache2 do not reach
                // it. Otherwise the ranges go to the document as an array in the same order.
                this.sheet.setRowRanges((Vector)SheetUtils.copy(this.cache2));
            }
            else {
                final int n = this.cache2.size();
                final CellRange[] ranges = new CellRange[n];
                int index = n;
                while (--index >= 0) {
                    ranges[index] = (CellRange)this.cache2.elementAt(index);
                }
                this.document.setAt(201, 17, ranges);
            }
        }
        if (this.compatMode) {
            return;
        }
        if (this.hasOutline) {
            OutlineController.applyFlagsToSheet(this.workbook, this.sheet, true);
        }
        if (this.hasLeftBorder) {
            OutlineController.applyFlagsToSheet(this.workbook, this.sheet, false);
        }
        // Caches are cleared once after both outline passes, not between them.
        if (this.hasOutline || this.hasLeftBorder) {
            OutlineController.clearCaches();
        }
    }    

    /**
     * Prepares the next worksheet in order. It clears per-sheet lists, binds the sheet, reads head
     * styles, and resets row and column state. It returns early without binding anything once
     * every sheet has been used.
     */
    public void startNextSheet(final Document node, final String basePath) throws Exception {
        if (this.fontCache != null) {
            this.fontCache.clear();
        }
        if (this.cellFormats != null) {
            this.cellFormats.clear();
        }
        if (this.bodyRange != null) {
            this.bodyRange.clear();
        }
        else {
            this.bodyRange = new IntList();
        }
        if (this.sheetIndex >= this.fontNames.size()) {
            return;
        }
        this.reportProgress(this.sheetIndex);
        this.basePath = basePath;
        this.sheet = (Worksheet)this.fontNames.elementAt(this.sheetIndex);
        this.document = this.sheet.getData();
        // The sheet is renamed after the file, dropping the last four characters ".xls", e.g.
        // "C:\\dir\\Book.xls" gives "Book".
        if (basePath.endsWith(".xls")) {
            String name = null;
            if (basePath.lastIndexOf("\\") >= 0) {
                name = basePath.substring(basePath.lastIndexOf("\\") + 1, basePath.length() - 4);
            }
            else {
                name = basePath.substring(0, basePath.length() - 4);
            }
            if (name != null) {
                this.workbook.setSheetName(this.sheet, name);
            }
        }
        if (!this.compatMode) {
            // The first sheet keeps the attribute entry it already has. Each later sheet gets a
            // new entry, never below index 2, with fixed defaults and a reset count.
            if (this.firstPass) {
                this.firstPass = false;
            }
            else {
                this.lastIndex = this.fontAttributes.nextIndex();
                if (this.lastIndex < 2) {
                    this.lastIndex = 2;
                }
                this.document.putInt(201, 42, this.lastIndex);
                this.fontAttributes.putInt(this.lastIndex, 1, 2);
                this.fontAttributes.putInt(this.lastIndex, 3, 0);
                final double pos = Precision.convert(1.9);
                this.fontAttributes.putDouble(this.lastIndex, 15, pos);
                this.fontAttributes.putDouble(this.lastIndex, 16, pos);
                this.pendingCount = 0;
            }
        }
        this.inTable = false;
        this.dirtyFlag = false;
        this.defaultRowHeight = -1;
        this.columnIndex2 = -1;
        if (this.cellFormatter != null) {
            this.cellFormatter.attachSheet(this.sheet);
        }
        else {
            this.cellFormatter = new CellStore(this.styleTable);
            this.cellFormatter.attachSheet(this.sheet);
        }
        if (node != null) {
            final Element head = node.getHead();
            if (head != null) {
                if (this.fontMap == null) {
                    this.fontMap = new Hashtable();
                }
                this.fontMap.clear();
                this.collectStyles(node.getWStyleSheet());
                this.applyDocumentNodes(head.content(false));
            }
        }
        // Page style, default row height and default column width are taken from the head styles
        // first. The sheet defaults are used only when the head left them at -1.
        if (!this.compatMode) {
            if (this.fontMap != null) {
                final Hashtable fonts = this.fontMap;
                this.applyPageStyle((Style)fonts.get("pageproperty"));
            }
            if (this.defaultRowHeight == -1) {
                this.defaultRowHeight = this.sheet.getDefaultRowHeight();
            }
            if (this.cellFormatter != null) {
                this.cellFormatter.setDefaultIndex(this.defaultRowHeight);
            }
            if (this.columnIndex2 == -1) {
                this.columnIndex2 = this.sheet.getDefaultColumnWidth();
            }
        }
        final Object typeValue = this.document.getAt(201, 3);
        this.hasShape = false;
        // One CellStyle is created once and reused by reset for later sheets, so the palette and
        // importer set here persist across sheets.
        if (this.cellBuilder == null) {
            this.cellBuilder = new CellStyle(null, this.styleSheet, this.context, -1);
            this.cellBuilder.setPalette(this.palette);
            this.cellBuilder.setImporter(this);
        }
        else {
            this.cellBuilder.reset(null, this.styleSheet, this.context, -1);
        }
        this.cellBuilder.bindSheet(this.sheet, this.basePath);
        this.documentType = 0;
        if (typeValue != null && typeValue instanceof Number) {
            this.documentType = ((Number)typeValue).intValue();
        }
        if (this.documentType == 0) {
            this.currentRow = (this.col = 0);
            this.mergedCells = new IntHashtable();
            this.dirtyCells = new IntHashtable();
            this.baseFormat = new WpDocument(this.document, -1, null);
            this.cache2 = null;
            this.hasOutline = false;
            this.hasLeftBorder = false;
            this.inTable = false;
            if (this.frameRefs != null) {
                this.frameRefs.clear();
                this.frameCells.clear();
            }
            // The start row scales with file size, 10 per 2048 bytes, e.g. 20480 bytes gives 100.
            // It is kept within 10..1048575, and a missing file or a size under 2048 bytes gives
            // 10.
            int n = 10;
            if (node != null) {
                final String fileName = node.getFileName();
                final File sourceFile = new File(fileName);
                if (sourceFile.exists()) {
                    n = (int)(sourceFile.length() / 2048L * n);
                    if (n <= 0) {
                        n = 10;
                    }
                    else if (n > 1048575) {
                        n = 1048575;
                    }
                }
            }
            this.sheet.setCell(n, 1, null);
        }
        // The last sheet forces the bar to 90, which hides it.
        if (this.sheetIndex + 1 == this.rowIndex) {
            this.reportProgress(this.rowIndex);
        }
    }

    /**
     * Copies every named style into fontMap. In fragment mode the document-level stylesheet is
     * used instead of the sheet's own.
     */
    private void collectStyles(final WStyleSheet node) {
        final WStyleSheet styleSheet = this.compatMode ? this.styleSheet2 : node;
        final Enumeration<?> sKeys = styleSheet.getStyleNames();
        while (sKeys.hasMoreElements()) {
            final String name = sKeys.nextElement().toString();
            this.fontMap.put(name, styleSheet.getStyle(name));
        }
    }

    /**
     * Scans the children from last to first and handles only the first WebChart found, which is
     * the last one in document order. It registers a chart object in the document and the
     * workbook, then lets WebChartProcessor fill it.
     */
    final void processWebChart(final Node node) {
        if (node == null) {
            return;
        }
        if (node.getNodeType() != 1) {
            return;
        }
        final List content = ((Element)node).content(false);
        if (content == null) {
            return;
        }
        for (int i = content.size() - 1; i >= 0; --i) {
            final Node item = (Node)content.get(i);
            if ("WebChart".equalsIgnoreCase(item.getName())) {
                ((SheetContent)this.document.duplicate()).setHasChart(true);
                final int index = this.document.indexOfAll(new FlagsAttr[] { new FlagsAttr() });
                final ChartObject object = new ChartObject(this.document, index);
                this.workbook.addChart(this.sheet.getIndex(), object);
                final WebChartProcessor processor = new WebChartProcessor(this.document, 1, index, this.context);
                processor.setPalette(this.palette);
                processor.setCellStyle(this.cellBuilder);
                processor.process(item);
                break;
            }
        }
    }

    public void processInlineContent(Element table, CellStyle2 currentStyle) throws Exception {
        if (!table.hasContent()) {
            return;
        }
        final List content = table.content(false);
        for (int i = 0; i < content.size(); ++i) {
            if (!((content.get(i) instanceof Element))) {
                final Node node = (Node) content.get(i);
                if (node.getNodeType() == 3) {
                    final String stringValue = node.getStringValue();
                    if (stringValue != null && stringValue.length() > 0) {
                        currentStyle = this.createCellStyle(table);
                        final int indexOfStyle = this.styleTable.indexOfStyle(currentStyle);
                        final Object createFormulaValue = this.sheet.parseValue(stringValue, 0, 0);
                        final CellData createCellData = CellPool.findOrCreateCell(createFormulaValue, indexOfStyle);
                        this.sheet.setCell(this.currentRow, 0, createCellData);
                        this.bodyRange.add(this.currentRow);
                        ++this.currentRow;
                    }
                }
            }
            else {
                table = (Element) content.get(i);
                final String name = table.getName();
                if ("SPAN".equalsIgnoreCase(name)) {
                    final String value = table.attributeValue("class", false);
                    this.processNodes(table.content(false), (CellStyle2)this.getStyle(value).clone());
                }
                if ("B".equalsIgnoreCase(name) || "strong".equalsIgnoreCase(name)) {
                    currentStyle.bold = true;
                    currentStyle.setBold(true);
                    if (table.content(false) != null) {
                        this.processInlineContent(table, currentStyle);
                    }
                }
                if ("U".equalsIgnoreCase(name)) {
                    currentStyle.underline = true;
                    currentStyle.underlineType = 2;
                    // The underline takes the text color only when a color was set.
                    if (currentStyle.colorSet) {
                        currentStyle.underlineColorSet = true;
                        currentStyle.underlineColor = currentStyle.color;
                    }
                    if (table.content(false) != null) {
                        this.processInlineContent(table, currentStyle);
                    }
                }
                if ("I".equalsIgnoreCase(name)) {
                    currentStyle.styleSet = true;
                    final CellStyle2 cellStyle2 = currentStyle;
                    cellStyle2.fontStyle |= 0x2;
                    currentStyle.italic = true;
                    if (table.content(false) != null) {
                        this.processInlineContent(table, currentStyle);
                    }
                }
                if ("font".equalsIgnoreCase(name)) {
                    final String attributeValue = table.attributeValue("STYLE", true);
                    final AttributeSet set = this.styleSheet.getDeclaration(attributeValue, true);
                    if (set != null) {
                        this.applyCellAttributes(currentStyle, set);
                    }
                    this.applyFace(currentStyle, table);
                    final List content2 = table.content(false);
                    int n = 0;
                    if (content2 != null) {
                        for (int j = 0; j < content2.size(); ++j) {
                            final Node node2 = (Node)content2.get(j);
                            final String name2 = node2.getName();
                            if (node2.getNodeType() == 3) {
                                final String stringValue2 = node2.getStringValue();
                                if (stringValue2 != null && stringValue2.length() > 0) {
                                    final int index = this.styleTable.indexOfStyle(currentStyle);
                                    final Object createFormulaValue2 = this.sheet.parseValue(stringValue2, 0, 0);
                                    final CellData createCellData2 = CellPool.findOrCreateCell(createFormulaValue2, index);
                                    this.sheet.setCell(this.currentRow, 0, createCellData2);
                                    this.bodyRange.add(this.currentRow);
                                    ++this.currentRow;
                                }
                            }
                            // A B inside font gets a cloned style, so the bold setting does not
                            // leak back into the caller's style.
                            if (name2 != null && "B".equalsIgnoreCase(name2)) {
                                final String text = node2.getText();
                                table = (Element)node2;
                                if (currentStyle != null) {
                                    currentStyle = (CellStyle2)currentStyle.clone();
                                }
                                else {
                                    currentStyle = new CellStyle2(this.workbook);
                                }
                                currentStyle.bold = true;
                                currentStyle.setBold(true);
                                this.addStyle(currentStyle);
                                final List content3 = ((Element)node2).content(false);
                                if (content3 != null && content3.size() > 0) {
                                    for (int n3 = 0; n3 < content3.size(); ++n3) {
                                        final Node node3 = (Node) content3.get(n3);
                                        if (node3.getNodeType() == 3) {
                                            final String stringValue3 = node3.getStringValue();
                                            if (stringValue3 != null && stringValue3.length() > 0) {
                                                final int index2 = this.styleTable.indexOfStyle(currentStyle);
                                                final Object createFormulaValue3 = this.sheet.parseValue(stringValue3, 0, 0);
                                                final CellData createCellData3 = CellPool.findOrCreateCell(createFormulaValue3, index2);
                                                this.sheet.setCell(this.currentRow, 0, createCellData3);
                                                this.bodyRange.add(this.currentRow);
                                                ++this.currentRow;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        this.rowSpan = 1;
        Object o = null;
        // Pending text fragments become one cell at currentRow/col. Several fragments form a
        // paragraph, and a single fragment is used as text. Text that parses as a number is stored
        // as a number. The pending lists are cleared even when parsing fails.
        if (this.pendingTexts.size() > 1) {
            this.bodyRange.addIfAbsent(this.currentRow);
            o = this.buildParagraph();
            try {
                Object value = null;
                value = this.sheet.parseValue(((RowSpanElement)o).getText().trim(), 0, 0);
                if (value instanceof Number) {
                    o = value;
                }
            }
            catch (Exception ex) {}
            finally {
                this.pendingTexts.clear();
                this.pendingStyles.clear();
                this.cellSpans.clear();
            }
        }
        else if (this.pendingTexts.size() == 1 && (this.pendingStyles.size() == 1 || this.pendingStyles.size() == 0)) {
            o = this.pendingTexts.elementAt(0);
            try {
                Object value2 = null;
                value2 = this.sheet.parseValue(o.toString(), 0, 0);
                if (value2 instanceof Number) {
                    o = value2;
                }
            }
            catch (Exception ex2) {}
            finally {
                this.pendingTexts.clear();
                this.pendingStyles.clear();
                this.cellSpans.clear();
            }
        }
        // Written even when no text is pending, in which case the cell receives null.
        final CellData d2 = CellPool.findOrCreateCell(o, -1);
        this.sheet.setCell(this.currentRow, this.col, d2);
    }

    /**
     * Completes the sheet: background image, body style, autofilter and database ranges, shape
     * order, and the stored row ranges. The per-sheet filter state is cleared at the end in every
     * case.
     */
    public void finishDocument(final Document doc) {
        final Element body = doc.getBody();
        if (body != null) {
            if (!this.compatMode) {
                Object url = ((Element)body).attributeValue("background", true);
                if (url != null && ((String)url).trim().length() > 0) {
                    if (this.context.isMhtml()) {
                        url = this.context.getMhtmlParser().getLocalFile((String)url);
                    }
                    else {
                        // Outside MHTML only the file name of the background is kept and looked up
                        // under the files folder. The image is attached only if that file exists.
                        int fn = ((String)url).lastIndexOf("/");
                        if (fn < 0) {
                            fn = ((String)url).lastIndexOf('\\');
                        }
                        if (fn >= 0) {
                            url = ((String)url).substring(fn + 1);
                        }
                        url = HtmlDocumentLoader.resolveToLocal(String.valueOf(this.baseFolder) + File.separator + url);
                    }
                    if (url != null) {
                        final File file = new File((String)url);
                        if (file.exists()) {
                            final ImageObject2 img = new ImageObject2((String)url);
                            this.document.setAt(201, 26, img);
                        }
                    }
                }
            }
            final String value = ((Element)body).attributeValue("class", true);
            if (value != null) {
                final int indexStyle = this.styleIndex(value);
                if (indexStyle >= 0) {
                    this.sheet.setStyleIndex(indexStyle);
                }
            }
        }
        this.context.getResourceCache().flush(1, this.context.getOutputCache(), this.context.logger);
        this.cellBuilder.finish();
        if (!this.compatMode && this.autoFilterData != null) {
            this.autoFilterData[1] = this.columnWidths;
            if (this.columnWidths2 != null) {
                // Filter columns with no entry (0) receive the index of this default template
                // entry.
                final Object[] templ = { Boolean.FALSE, 10, Boolean.FALSE, 1, "", Boolean.FALSE, 0, "" };
                final int len = this.columnWidths2.length;
                for (int i = 0; i < len; ++i) {
                    if (this.columnWidths2[i] == 0) {
                        final int v = this.document.indexOfAll(templ);
                        this.columnWidths2[i] = v;
                    }
                }
                this.autoFilterData[2] = this.columnWidths2;
                if (this.autoFilterData[1] == null) {
                    this.autoFilterData[1] = new int[len];
                }
                final int v = this.document.indexOfAll(this.autoFilterData);
                this.filterTarget.add(v);
            }
            if (this.filterTarget != null && this.filterTarget.size() > 0) {
                this.document.setAt(210, 9, this.filterTarget.toArray());
            }
            // Walks the stored DataBase entries belonging to this sheet. Rows after the first are
            // split into hidden and visible lists, and empty rows get height 14.4. Each entry is
            // cleared afterwards, so it is processed only once.
            int count = this.dataStore.getIndexAt(21);
            while (--count >= 0) {
                final SheetClipboard data = (SheetClipboard)this.dataStore.getAt(21, count);
                if (data != null && "DataBase".equalsIgnoreCase(data.getText())) {
                    if (data.getSize() != this.sheet.getIndex()) {
                        continue;
                    }
                    final CellArea[] ranges = data.getCopyFormats(this.sheet);
                    final int firstRow = ranges[0].startRow;
                    final int lastRow = ranges[0].endRow;
                    final IntList list = new IntList();
                    final IntList nonNamedRows = new IntList();
                    for (int row = firstRow + 1; row <= lastRow; ++row) {
                        if (this.sheet.getRow(row) == null) {
                            this.cellFormatter.applyFontSize(row, -1, 0, 14.4f, 0, 1, true);
                        }
                        if (this.sheet.isRowHidden(row)) {
                            list.add(row);
                        }
                        else {
                            nonNamedRows.add(row);
                        }
                    }
                    this.document.setAt(216, 0, nonNamedRows.toArray());
                    this.document.setAt(216, 1, new int[] { firstRow, lastRow });
                    if (list.size() > 0) {
                        this.document.setAt(216, 2, list.toArray());
                    }
                    list.clear();
                    nonNamedRows.clear();
                    this.dataStore.setAt(21, count, null);
                }
            }
            this.autoFilterData = null;
        }
        this.columnWidths2 = null;
        this.filterTarget = null;
        this.columnWidths = null;
        this.calcMode = 0;
        if (this.hasShape) {
            final ShapeModel shapes = this.sheet.getShapeModel();
            if (this.cellBuilder.shapeIds != null) {
                final int size = this.cellBuilder.shapeIds.size();
                final SheetShapeModel shapeModel = (SheetShapeModel)shapes;
                final int[] order = shapeModel.getOrder();
                if (size > 0 && order != null) {
                    // Each shape id n moves the shape recorded in layerMap to position n - 1 in
                    // the z-order. Ids of 0 or below, and shapes without a layer, keep their
                    // place. A failed move is skipped.
                    for (int i = 0; i < size; ++i) {
                        final int intValue = (int)this.cellBuilder.shapeIds.get(i);
                        final Object layerId = this.cellBuilder.layerMap.get(intValue);
                        if (layerId != null && intValue > 0) {
                            try {
                                this.moveItemTo(order, intValue - 1, (Integer)layerId);
                            }
                            catch (Exception ex) {}
                        }
                    }
                    this.cellBuilder.shapeIds.clear();
                    this.cellBuilder.shapeIds = null;
                    this.cellBuilder.layerMap.clear();
                    this.cellBuilder.layerMap = null;
                }
            }
            ((SheetShapeModel)shapes).applyOrder();
            if (this.cellFormats != null && this.cellFormats.size() != 0) {
                if (this.context.logger.formatRanges == null) {
                    this.context.logger.formatRanges = new HashMap();
                }
                // Consecutive indices are grouped per sheet before being handed to the logger.
                this.context.logger.formatRanges.put(this.sheet.getIndex(), ObjectLayouter.groupConsecutiveIndices(this.cellFormats));
            }
            if (this.fontCache != null && this.fontCache.size() != 0) {
                if (this.context.logger.fontRanges == null) {
                    this.context.logger.fontRanges = new HashMap();
                }
                this.context.logger.fontRanges.put(this.sheet.getIndex(), ObjectLayouter.groupConsecutiveIndices(this.fontCache));
            }
        }
        // Row ranges are only written for sheets of type 0.
        if (this.documentType == 0) {
            this.flushSheetData();
        }
    }

    /**
     * Moves the value n within array to position toFlg and shifts the entries in between by one.
     * For example, [5,7,9] with n = 9 and toFlg = 0 gives [9,5,7]. When n is absent, the element
     * at 0 is moved. A target at or beyond the end leaves the array unchanged.
     */
    private void moveItemTo(int[] array, int toFlg, final int n) {
        if (array == null || array.length == 0) {
            array = new int[] { n };
            return;
        }
        int fromFlg = 0;
        for (int i = 0, length = array.length; i < length; ++i) {
            if (array[i] == n) {
                fromFlg = i;
                break;
            }
        }
        if (toFlg > fromFlg && toFlg < array.length) {
            final int curZ = array[fromFlg];
            for (int j = fromFlg; j < toFlg; ++j) {
                array[j] = array[j + 1];
            }
            array[toFlg] = curZ;
        }
        else if (toFlg < fromFlg && toFlg < array.length) {
            final int curZ = array[fromFlg];
            for (int j = fromFlg; j > toFlg; --j) {
                array[j] = array[j - 1];
            }
            array[toFlg] = curZ;
        }
    }
}
