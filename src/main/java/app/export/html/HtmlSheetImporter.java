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
import app.doc.model.DocumentModel;
import app.export.biff.CellStore;
import app.office.color.BitFlags;
import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.attr.FlagsAttr;
import app.outline.bar.OutlineController;
import app.chart.interaction.SheetShapeModel;
import app.attrs.RowSpanElement;
import app.style2.WpDocument;

import sun.text.IntHashtable;
import app.export.biff.HeaderFooterBuilder;
import app.numfmt.NumberParser;
import game.commonkit.ColorUtil;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;
import game.commonkit.CellReferenceParser;
import game.commonkit.ReflectUtil;
import emo.interfaces.spreadsheet.SheetStorage;
import app.tablestyle.ObjectAttribute;
import java.net.MalformedURLException;
import java.util.ArrayList;
import app.numfmt.ArgSeparator;
import app.numfmt.CellTextUtil;
import game.commonkit.CellAttributes3;
import emo.commonkit.font.FontFileInfo;
import emo.commonkit.font.FontUtils;
import emo.doors.DoorsConfig;
import app.shape.ShapeObject;
import app.export.biff.FormatUtil;
import app.format2.PictureObject;
import java.io.IOException;
import app.sheet.edit.ProtectionHandler;
import java.util.Arrays;
import emo.commonkit.image.ImageUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.SolidContentInterface;
import app.editor.input.TextContent;
import app.style2.TextEditUtil;
import app.doc.util.EditorHelper;
import app.doc.model.TextRun;
import sheet.formula.text.token.AreaToken;
import app.hyperlink.dialog.BorderState;
import sheet.formula.text.FormulaUtil;
import sheet.formula.text.token.FormulaToken;
import app.props.ErrorValue;
import app.value.CellValue;
import game.commonkit.DlgUtility;
import emo.enative.ENativeMethods;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import org.milato.tree.DefaultText;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.FtRangeAttr;
import app.attrs.TextLeaf;
import app.doc.model.CellRef;
import app.export.biff.SheetRecordParser;
import tools.core.model.values.DefaultValues;
import emo.doors.DoorsObject;
import emo.spreadsheet.AttributeCell;

public class HtmlSheetImporter implements IProcessor, MailCallback {
    int maxCols;
    SpreadsheetView workbook;
    SheetFlags styleTable;
    private DoorData dataStore;
    private int excessRows;
    SheetModel2 sheet;
    private CellStore cellFormatter;
    private DoorData document;
    private Hashtable cellIndex;
    private DoorData fontAttributes;
    private int lastIndex;
    private int pendingCount;
    private boolean firstPass;
    private CellStyle cellBuilder;
    private int columnIndex2;
    private int defaultRowHeight;
    /** 当前行索引 */
    int currentRow;//当前行号
    int col;//当前列号
    private Object[] autoFilterData;
    private int[] columnWidths;
    private int[] columnWidths2;
    private int calcMode;
    private IntList filterTarget;
    /** 已合并单元格标记，键为 行 * 100000 + 列 */
    private IntHashtable mergedCells;
    /** 已登记的合并区域 */
    private Vector cache2;
    /** Cloned shape data, parallel to {@link #cellElements}. */
    private Vector frameRefs;
    private Vector frameCells;
    private String cellTexts[][];
    private ISolidObject[][] cellObjects;
    private boolean dirty;
    private DoorData cellStyles;
    private HtmlDocumentLoader context;
    /** Text of each collected run. */
    Vector pendingTexts;
    /** Character attributes of each collected run. */
    Vector pendingStyles;
    /** Cell style of each collected run. */
    Vector cellSpans;
    private boolean hasOutline;
    private boolean hasLeftBorder;
    private IntList pendingRows;
    private Hashtable styleCache2 = new Hashtable();
    // styleName ->
    // CellStyle2
    private Hashtable cssStyles;
    /** CSS stylesheet used to resolve inline {@code style="..."} declarations. */
    private WStyleSheet styleSheet;
    WStyleSheet styleSheet2;
    /** Colors handed to the cell builder. */
    private Color[] palette;
    private Hashtable attributeCache = new Hashtable();
    private Vector pending;
    private StringBuffer textBuffer;
    /** 文档中所有涉及到的数字格式 **/
	private String[] columnNames;
    private String baseFolder;
    /** Compatibility flag (skips default font-size substitution for {@code <strong>}). */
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
    /** 行跨度 */
    int rowSpan;
    private boolean dirtyFlag;
    private boolean autoFit;
    private int filterFirstRow;
    private int filterFirstCol;
    private AttrTable cellProperties;
    private Hashtable namedStyles = new Hashtable<>();
    private IntList cellFormats;
    private IntList fontCache;
    /** 是否插入了图片 */
    private boolean hasShape;
    private boolean aborted;
    private boolean hasSameCellPlacement;
    /** 表格序号 -> 表格的列数 */
    private Hashtable alignMap;
    private String borderKeywords;
    boolean hasFrozenPane;
    private boolean compactMode;
    private Hashtable fontMap;
    private Vector cells;
    private IntList bodyRange;
    private float maxWidth;
    /** 行 -> 该行表格的结束列 */
    private Hashtable borderMap;
    /** 行 -> 该行表格的行数 */
    private Hashtable borderMap2;
    private Hashtable pictureMap;
    /** 表格序号 -> 表格的结束行 */
    private Hashtable colSpanLimits;
    private Vector imageList = new Vector();
    private Vector pendingCells = new Vector();
    Stack tagStack = new Stack();
    // --- per-parse state --------------------------------------------------
    String currentTag = null;
    private int colSpan;
    private Hashtable namedStyles2;
    private boolean knownMaxCols;
    private int baseIndex;
    private Vector spannedCells;
    private Vector cellAdjustments;
    private boolean done;
    private IntHashtable dirtyCells;
    /** 已占用单元格标记，键为 行 * 100000 + 列 */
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
    private int columnIndex;
    private int colIdx;
    private TableContext tableContext;
	private Hashtable cache;
    private boolean hasHeaderFooter;
    private IntList formatSet;
    private boolean flagA;
    private Vector cellElements;
    private Hashtable colorByName = new Hashtable();
    private boolean contentStarted;
	private AttrTable borderStyle;
	private Hashtable colorNames = new Hashtable();
	private Vector fonts = new Vector();
	private Vector items;
    private DoorData pageAttributes;
    private int pageSetupIndex;
    private int pageFlags;
    private boolean pageSetupCreated;
    private String[][] headerFooterTexts;
    private ISolidObject[][] headerFooterPictures;
    private boolean headerFooterSet;
    private DoorData pictureData;
    private boolean finished;
    private int selectedIndex;
    private Vector textCache = new Vector<>();
    private Vector linkCache = new Vector<>();
    private Hashtable docStyles;
    private int sectionDepth;
    private static final int NO_STYLE = -1;
    private static final String HTML_TABLE_TAG = "table";
    private static final String HTML_DIV_TAG = "div";
    private static final String FONTS = "font";
    private static final String HTML_BI_TAG = "B";
    private static final String HTML_IMAGE_TAG = "img";
    private static final String HTML_I_TAG = "I";
    private static final String HTML_U_TAG = "U";
    private static final String HTML_P_TAG = "p";
    private static final String HTML_DIV2_TAG = "DIV";
    private static final String HTML_BR_TAG = "BR";
    private static final String HTML_H1_TAG = "h1";
    private static final String HTML_H2_TAG = "h2";
    private static final String HTML_H3_TAG = "h3";
    private static final String HTML_H4_TAG = "h4";
    private static final String HTML_SPAN_TAG = "SPAN";
    private static final String HTML_S_TAG = "S";
    private static final String HTML_SUP_TAG = "SUP";
    private static final String HTML_SUB_TAG = "SUB";
    private static final String HTML_MSO_SPACERUN = "mso-spacerun";
    private static final String HTML_NOV01 = "![IF !VML]";
    private static final String HTML_IE_SHAPETYPE = "ShapeType";
    private static final String HTML_XML_TAG = "xml";
    private static final String HTML_CLASS_TAG = "class";
    private static final String HTML_STYLE_TAG = "STYLE";
    private static final String HTML_WIDTH_TAG = "width";
    private static final String HTML_FORM_TAG = "form";
    private static final String HTML_SRC_TAG = "src";
    private Vector occupiedRanges;
    private boolean hasImages;
    Vector elementStack;
    private int cellIndex2;
	private Hashtable colLimit;
	private Hashtable cellBorderLimit;
	private Hashtable rowLimit;
	private int pendingIndex;
    private CellStore cellStore;
    SpreadsheetView view;
    SheetModel2 sheetModel;
    private Hashtable colorPalette = new Hashtable<>();
    private Vector styleStack = new Vector<>();
    private int baseFontId;
  private boolean isHeader;
  private Hashtable styleIndexes = new Hashtable();
    private int[] filterTypes;
    private int[] filterIndexes;
    private int filterColumn;
    private Hashtable lookupTable = new Hashtable<>();
    private boolean autoFilterStarted;
    int tableLevel;
    private boolean tableOpen;
    private int rowCount;
    private boolean inHeader;
    private boolean inCaption;
    private boolean inList;
    private boolean styleLoaded;
    private boolean bodyStarted;
    private IntList rowList;
    private float scale;
    private Vector pendingImages = new Vector<>();
    private int tagDepth;
    private Hashtable tagStyles;
    private int styleCount;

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
                if (this.context.getApp().progress != null && n2 > 0 && n2 <= 90 && !this.compactMode) {
                    this.context.getApp().progress.setValue(n2);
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
     * Starts from 56 default colors copied from BitFlags.DEFAULT_COLORS at offset 8, then overrides
     * entries listed under xml/OfficeDocumentSettings/Colors in the head. Any missing level keeps
     * the defaults.
     */
    private void readColorPalette(final Document doc) {
        this.palette = new Color[56];
        System.arraycopy(BitFlags.DEFAULT_COLORS, 8, this.palette, 0, 56);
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
                this.sheet.setRowRanges((Vector)SheetUtils.deepCopy(this.cache2));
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
        this.sheet = (SheetContent)this.fontNames.elementAt(this.sheetIndex);
        this.document = this.sheet.getDoorData();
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
                this.workbook.renameSheet(this.sheet, name);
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
                final double pos = Precision.convertLength(1.9);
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
            this.sheet.setCellObject(n, 1, null);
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
                this.workbook.setGraphicAt(this.sheet.getIndex(), object);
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
                        final Object createFormulaValue = this.sheet.evaluateFormula(stringValue, 0, 0);
                        final CellData createCellData = CellPool.findOrCreateCell(createFormulaValue, indexOfStyle);
                        this.sheet.setCellObject(this.currentRow, 0, createCellData);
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
                                    final Object createFormulaValue2 = this.sheet.evaluateFormula(stringValue2, 0, 0);
                                    final CellData createCellData2 = CellPool.findOrCreateCell(createFormulaValue2, index);
                                    this.sheet.setCellObject(this.currentRow, 0, createCellData2);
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
                                                final Object createFormulaValue3 = this.sheet.evaluateFormula(stringValue3, 0, 0);
                                                final CellData createCellData3 = CellPool.findOrCreateCell(createFormulaValue3, index2);
                                                this.sheet.setCellObject(this.currentRow, 0, createCellData3);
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
                value = this.sheet.evaluateFormula(((RowSpanElement)o).getText().trim(), 0, 0);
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
                value2 = this.sheet.evaluateFormula(o.toString(), 0, 0);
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
        this.sheet.setCellObject(this.currentRow, this.col, d2);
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
                        url = this.context.getMhtmlParser().resolveCid((String)url);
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
        this.context.getResourceCache().applyRules(1, this.context.getOutputCache(), this.context.logger);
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
                    final CellRange[] ranges = data.getRanges(this.sheet);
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
            if (compatMode && sheet.getColumnWidthAt(i) == 72)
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
                            ta = new CellStyle2(workbook.getDocument());
                        }
                        ta.leftEdge = true;
                        ta.leftStyle = currentStyle.leftStyle;
                        ta.leftWidth = currentStyle.leftWidth;
                        ta.leftColor = currentStyle.leftColor;
                        sheet.setCellObject(i, 0, edgeCell.withStyleIndex(addStyle(ta)));
                    } else {
                        ta = new CellStyle2(workbook.getDocument());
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
                            ta = new CellStyle2(workbook.getDocument());
                        }
                        ta.bottomEdge = true;
                        ta.bottomStyle = currentStyle.bottomStyle;
                        ta.bottomWidth = currentStyle.bottomWidth;
                        ta.bottomColor = currentStyle.bottomColor;
                        sheet.setCellObject(i, cols - 1, edgeCell.withStyleIndex(addStyle(ta)));
                    } else {
                        ta = new CellStyle2(workbook.getDocument());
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
                            ta = new CellStyle2(workbook.getDocument());
                        }
                        ta.topEdge = true;
                        ta.topStyle = currentStyle.topStyle;
                        ta.topWidth = currentStyle.topWidth;
                        ta.topColor = currentStyle.topColor;
                        sheet.setCellObject(0, i, edgeCell.withStyleIndex(addStyle(ta)));
                    } else {
                        ta = new CellStyle2(workbook.getDocument());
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
                            ta = new CellStyle2(workbook.getDocument());
                        }
                        ta.rightEdge = true;
                        ta.rightStyle = currentStyle.rightStyle;
                        ta.rightWidth = currentStyle.rightWidth;
                        ta.rightColor = currentStyle.rightColor;
                        sheet.setCellObject(rows - 1, i, edgeCell.withStyleIndex(addStyle(ta)));
                    } else {
                        ta = new CellStyle2(workbook.getDocument());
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
            workbook.getDocument().setFlags(0x40000000);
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
            DoorData viewData = workbook.getDocument().getObject(0);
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
                CellStyle2 ta = new CellStyle2(workbook.getDocument());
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
                if (sheet2.getColumnWidthAt(i) > 16 * 18)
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
        Document2 fr = ac.getDocumentManager().createFull(fp, rowIndex, true, compatMode);
        if (fr == null)
            throw new Exception("unfit app");

        workbook = (CellEditor2) fr.getActiveSheet();
        if (compatMode == false) {
            fontAttributes = workbook.getDocument().getSetting(600006);
            // Per-sheet text and object arrays are sized by that sheet count.
            cellTexts = new String[2][rowIndex];
            cellObjects = new ISolidObject[rowIndex][];
        }
        styleTable = (AttributeStore) workbook.getSheetFlags();
        workbook.setPrecision(9);

        dataStore = workbook.getDocument().getObject(0);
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
            workbook.setAttr(0, 1, 11, new int[]{protectFlags, 0});
        workbook.getDocument().getObject(600001).setAt(5, 2, extendstate);
        values[7] = ColorUtil.KEY_SETTINGS;
        // The view index returned here is kept in columnIndex and is used later for the format set
        // and the active sheet.
        columnIndex = workbook.indexOfDoorValue(0, values);
        dataStore.setAt(11, 1, new int[]{columnIndex});
        workbook.getDocument().getObject(600001).setAt(5, 1, 1);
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
        Document2 fr = context.getApp().getDocumentManager().createFull(fp, 1, true, compatMode);
        if (fr == null)
            return;

        workbook = (CellEditor2) fr.getActiveSheet();
        if (compatMode == false) {
            fontAttributes = workbook.getDocument().getSetting(600006);
            cellTexts = new String[2][1];
            cellObjects = new ISolidObject[1][];
        }
        styleTable = (AttributeStore) workbook.getSheetFlags();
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

        dataStore = workbook.getDocument().getObject(0);
        Object[] values = new Object[8];
        values[0] = ColorUtil.KEY_ACTIVE;

        int[] extendstate = new int[8];
        extendstate[1] = 1;
        extendstate[6] = 0;

        workbook.getDocument().getObject(600001).setAt(5, 2, extendstate);
        values[7] = ColorUtil.KEY_SETTINGS;
        columnIndex = workbook.indexOfDoorValue(0, values);
        dataStore.setAt(11, 1, new int[]{columnIndex});
        workbook.getDocument().getObject(600001).setAt(5, 1, 1);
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
            workbook.getDocument().getDocumentSettings().getCalcSettings().setCalcMode(workbook.getDocument().getDocumentSettings(), parseCalcMode(node.getText()));
        else if ("DonotCalcuLateBeforeSave".equalsIgnoreCase(nodeName))
            workbook.getDocument().getDocumentSettings().getCalcSettings().setAutoCalc(false);
        else if ("Date1904".equalsIgnoreCase(nodeName))
            workbook.getDocument().getDocumentSettings().getCalcSettings().setDate1904(workbook.getDocument(), true);
        else if ("RefModeR1C1".equalsIgnoreCase(nodeName))
            workbook.getDocument().getDocumentSettings().getCalcSettings().setR1C1(workbook.getDocument().getDocumentSettings(), true);
        else if ("DisplayDrawingObjects".equalsIgnoreCase(nodeName))
            workbook.getDocument().setShapeFlags(600001, 10, 5, false);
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

    private void applySheetType(String type, DoorData sheetData) {
        if ("Chart".equalsIgnoreCase(type)) {
            sheetData.setAt(201, 3, (byte) 1);
            return;
        }
        if ("Module".equalsIgnoreCase(type)) {
            sheetData.setAt(201, 3, (byte) 3);
            sheetData.setAt(201, 4, 4);
            return;
        }
        if ("MacroSheet".equalsIgnoreCase(type)) {
            sheetData.setAt(201, 3, (byte) 2);
            sheetData.setAt(201, 4, 4);
            return;
        }
        if ("Dialog".equalsIgnoreCase(type)) {
            sheetData.setAt(201, 3, (byte) 4);
            sheetData.setAt(201, 4, 4);
            return;
        }
        sheetData.setAt(201, 3, (byte) 0);
    }

    private int[] setupDefaultFormats(DoorData data) {
        Integer colorValue = ColorUtil.DEFAULT_VALUE;
        data.setAt(201, 3, (byte) 0);
        Object[] props = new Object[17];
        props[3] = Boolean.FALSE;
        props[5] = Boolean.TRUE;
        props[6] = Boolean.FALSE;
        props[7] = colorValue;
        props[8] = Boolean.FALSE;
        props[9] = Boolean.TRUE;
        props[12] = colorValue;
        Object[] rangeProps = new Object[6];
        rangeProps[0] = colorValue;
        rangeProps[1] = colorValue;
        rangeProps[2] = colorValue;
        rangeProps[3] = colorValue;
        rangeProps[4] = new CellRange(1, 1, 1, 1);
        rangeProps[5] = colorValue;
        props[13] = data.indexOfAll(rangeProps);
        int[] slots = {data.indexOfAll(props)};
        data.setAt(210, 1, slots);
        return slots;
    }

    private void readDataTable(Node node, SheetModel2 sheetModel) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }
        List list = ((Element) node).content(false);
        if (list == null) {
            return;
        }
        CellRange range = null;
        int rowInputRow = 0;
        int colInputRow = 0;
        int rowInputCol = 0;
        int colInputCol = 0;
        int hasRowInput = 0;
        int hasColInput = 0;
        int size = list.size();
        // Children are walked from last to first, so when an element name repeats, the first
        // occurrence in document order is processed last and wins.
        while (--size >= 0) {
            Node child = (Node) list.get(size);
            String name = child.getName();
            CellRange parsed = CellReferenceParser.parseReferenceDefault(child.getText(), sheetModel);
            if (parsed == null) {
                continue;
            }
            if ("Range".equalsIgnoreCase(name)) {
                // The stored range starts one before the parsed start row and column but keeps the
                // parsed end row and column unchanged.
                range = new CellRange(parsed.startRow - 1, parsed.startColumn - 1, parsed.endRow, parsed.endColumn);
                continue;
            }
            if ("RowInputCell".equalsIgnoreCase(name)) {
                hasRowInput = 1;
                rowInputRow = parsed.startRow;
                rowInputCol = parsed.startColumn;
                continue;
            }
            if ("ColumnInputCell".equalsIgnoreCase(name)) {
                hasColInput = 1;
                colInputRow = parsed.startRow;
                colInputCol = parsed.startColumn;
            }
        }
        // A data table is only built when a range and at least one input cell were both found;
        // otherwise nothing is written and dirtyFlag stays unchanged.
        if (range != null && (hasRowInput != 0 || hasColInput != 0)) {
            dirtyFlag = true;
            // Table type: 2 = row and column input, 1 = row input only, 0 = column input only
            if (hasRowInput != 0 && hasColInput != 0) {
                cellFormatter.fillRegion(range, 2, rowInputRow, rowInputCol, colInputRow, colInputCol, workbook);
            } else if (hasColInput == 0 && hasRowInput != 0) {
                cellFormatter.fillRegion(range, 1, rowInputRow, rowInputCol, 0, 0, workbook);
            } else if (hasColInput != 0 && hasRowInput == 0) {
                // With only a column input cell, its coordinates go in the first input slot and
                // the second slot is zeroed.
                cellFormatter.fillRegion(range, 0, colInputRow, colInputCol, 0, 0, workbook);
            }
        }
    }

    private void readWorkbookElement(Node node) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }
        List list = ((Element) node).content(false);
        if (list == null) {
            return;
        }
        IntList conditionalFormats = null;
        IntList validations = null;
        String pageBreaksName = "PageBreaks";
        int size = list.size();
        // Children are visited in reverse document order, so conditional formats and validations
        // reach their lists last-first.
        while (--size >= 0) {
            Node child = (Node) list.get(size);
            String name = child.getName();
            if ("ExcelName".equalsIgnoreCase(name)) {
                readNamedRange(child);
            } else if ("WorksheetOptions".equalsIgnoreCase(name)) {
                applySheetView(child, sheet);
            } else if (pageBreaksName.equalsIgnoreCase(name)) {
                importPageBreaks(child, document);
            } else if ("ConditionalFormatting".equalsIgnoreCase(name)) {
                if (conditionalFormats == null) {
                    conditionalFormats = new IntList();
                }
                parseConditionalFormats(child, conditionalFormats);
            } else if ("DataValidation".equalsIgnoreCase(name)) {
                if (validations == null) {
                    validations = new IntList();
                }
                parseDataValidation(child, validations);
            } else if ("DataTable".equalsIgnoreCase(name)) {
                readDataTable(child, sheet);
            } else if ("SHAPELAYOUT".equalsIgnoreCase(name)) {
                context.getResourceCache().loadRules(child);
            }
            // This check sits outside the else-if chain, so ExcelWorkbook is tested for every
            // child regardless of the branches above.
            if ("ExcelWorkbook".equalsIgnoreCase(name)) {
                readWorksheetsNode(child, sheet);
            }
        }
        // The lists are only written to the document when non-empty, so an element with no usable
        // entries leaves slots 7 and 10 of group 210 untouched.
        if (conditionalFormats != null && conditionalFormats.size() > 0) {
            document.setAt(210, 7, conditionalFormats.toArray());
            conditionalFormats.clear();
            Object unused = null;
        }
        if (validations != null && validations.size() > 0) {
            document.setAt(210, 10, validations.toArray());
            validations.clear();
            Object unused = null;
        }
    }

    private void readWorksheetsNode(Node node, SheetModel2 sheetModel) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }
        List list = ((Element) node).content(false);
        if (list == null) {
            return;
        }
        int size = list.size();
        while (--size >= 0) {
            Node child = (Node) list.get(size);
            if ("ExcelWorksheets".equalsIgnoreCase(child.getName())) {
                readWorksheetFormats(child, sheetModel);
                break;
            }
        }
    }

    private void readWorksheetFormats(Node node, SheetModel2 sheetModel) throws Exception {
        // Nothing is read in compatMode or when the node is not an element.
        if (node.getNodeType() == 1 && !compatMode) {
            List list = ((Element) node).content(false);
            if (list == null) {
                return;
            }
            IntList conditionalFormats = null;
            IntList validations = null;
            int size = list.size();
            while (--size >= 0) {
                Node child = (Node) list.get(size);
                // Only ExcelWorksheet element children are read; any other name or node type is
                // skipped.
                if (!"ExcelWorksheet".equalsIgnoreCase(child.getName()) || child.getNodeType() != 1) {
                    continue;
                }
                List list1 = ((Element) child).content(false);
                if (list1 == null) {
                    // An ExcelWorksheet with no content list ends the whole method, so formats
                    // already collected from other worksheets are not stored.
                    return;
                }
                int size1 = list1.size();
                for (int index = 0; index < size1; index++) {
                    Node item = (Node) list1.get(index);
                    String name = item.getName();
                    if ("ConditionalFormatting".equalsIgnoreCase(name)) {
                        if (conditionalFormats == null) {
                            conditionalFormats = new IntList();
                        }
                        parseConditionalFormats(item, conditionalFormats);
                    } else if ("DataValidation".equalsIgnoreCase(name)) {
                        if (validations == null) {
                            validations = new IntList();
                        }
                        parseDataValidation(item, validations);
                    }
                }
            }
            if (conditionalFormats != null && conditionalFormats.size() > 0) {
                // Unlike readWorkbookElement, results go to the sheet's own data rather than to
                // the document.
                sheetModel.getDoors().setAt(210, 7, conditionalFormats.toArray());
                conditionalFormats.clear();
                Object unused = null;
            }
            if (validations != null && validations.size() > 0) {
                sheetModel.getDoors().setAt(210, 10, validations.toArray());
                validations.clear();
                Object unused = null;
            }
            return;
        }
    }

    private void readNamedRange(Node node) {
        if (compatMode) {
            return;
        }
        if (node.getNodeType() != 1) {
            return;
        }
        List list = ((Element) node).content(false);
        if (list == null) {
            return;
        }
        try {
            String nameText = null;
            String formulaText = null;
            int sheetIndex = -1;
            SheetStorage storage = null;
            int size = list.size();
            while (--size >= 0) {
                Node child = (Node) list.get(size);
                String name = child.getName();
                if ("Name".equalsIgnoreCase(name)) {
                    nameText = child.getText();
                    // The Formula text is only known here if its element was visited before Name;
                    // the children are walked backwards, so Formula must come after Name in the
                    // source.
                    if ("_FilterDatabase".equalsIgnoreCase(nameText)) {
                        nameText = "DataBase";
                        // The first character of the formula text is dropped before the reference
                        // is parsed.
                        CellRange parsed = CellReferenceParser.parseReferenceStrict(formulaText.substring(1), sheet, false);
                        filterFirstRow = parsed.startRow;
                        filterFirstCol = parsed.endRow;
                    }
                    continue;
                }
                if ("Formula".equalsIgnoreCase(name)) {
                    formulaText = child.getText();
                    // If a Formula does not parse to a SheetStorage, the whole name is dropped
                    // without being registered.
                    Object value = workbook.getFormulaParser().parseFormula(formulaText, 0, 0);
                    if (value instanceof SheetStorage) {
                        storage = (SheetStorage) value;
                        continue;
                    }
                    return;
                }
                if ("SheetIndex".equalsIgnoreCase(name)) {
                    sheetIndex = NumberParser.parseInt(child.getText());
                }
            }
            // A name is only registered when both its text and a SheetStorage source were found; a
            // sheet index of 0 or below leaves the sheet index unset.
            if (nameText != null && storage != null) {
                g.a4.n.b.c definedName = (g.a4.n.b.c) ReflectUtil.newInstance2("g.a4.n.b.c");
                definedName.setName(nameText);
                definedName.setSource(storage);
                if (sheetIndex > 0) {
                    definedName.setSheetIndex(sheetIndex);
                }
                int count = dataStore.getColumnCount(21);
                // Appends after the current last entry of group 21, so repeated imports add
                // duplicate names instead of replacing them.
                dataStore.setAt(21, count, definedName);
                return;
            }
            return;
        } catch (Exception ignored) {}
    }

    public void loadStyles(WStyleSheet sheet) {
        // In compatMode the linked stylesheet replaces the argument as the source of rules.
        WStyleSheet source = compatMode ? styleSheet2 : sheet;
        Enumeration styleNames = source.getStyleNames();
        Vector names = new Vector();
        pending = new Vector();
        hasSameCellPlacement = false;
        while (styleNames.hasMoreElements()) {
            String styleName = styleNames.nextElement().toString();
            // The BR rule is never turned into a cell style; it only records whether
            // mso-data-placement is same-cell.
            if ("BR".equals(styleName)) {
                if (source.getStyle(styleName).containsAttribute("mso-data-placement", "same-cell")) {
                    hasSameCellPlacement = true;
                }
                continue;
            }
            pending.addElement(styleName);
            cssStyles.put(styleName, source.getStyle(styleName));
            names.addElement(styleName);
        }
        createStyleEntries(names);
        // When a body rule exists, the td rule is layered onto the body style, and that body style
        // becomes the base. Otherwise td alone is used.
        CellStyle2 cellStyle = (CellStyle2) namedStyles.get("body");
        if (cellStyle != null) {
            applyStyle(cellStyle, "td");
        } else {
            cellStyle = (CellStyle2) namedStyles.get("td");
        }
        // style0 takes priority over body/td as the workbook's default style.
        long defaultStyleIndex = addStyle(namedStyles.get("style0") != null ? (CellStyle2) namedStyles.get("style0") : cellStyle);
        ObjectAttribute normalAttr = new ObjectAttribute("\u5e38\u89c4", (short) 0);
        normalAttr.setStyle((short) 63);
        normalAttr.setColor((short) (int) defaultStyleIndex);
        normalAttr.setMapIndex(0);
        workbook.setAttr(0, 18, 0, normalAttr);
        if (columnNames != null) {
            workbook.setDoorValues(0, 22, columnNames);
        }
        // autoFit is set on the first pass, so only the first loadStyles call sets the workbook
        // default cell style; later calls return here.
        if (autoFit) {
            return;
        }
        int styleIndex = addStyle(cellStyle);
        autoFit = true;
        if (styleIndex >= 0) {
            workbook.setDefaultCellStyle(styleTable.getCellStyle(styleIndex));
        } else {
            CellStyle2 defaultCellStyle = new CellStyle2(workbook.getDocument());
            defaultCellStyle.hasFont = true;
            defaultCellStyle.hasAlignment = true;
            defaultCellStyle.hasPattern = true;
            applyDefaultStyle(defaultCellStyle);
            workbook.setDefaultCellStyle(defaultCellStyle);
        }
    }

    private void createStyleEntries(Vector vector) {
        if (vector == null) {
            return;
        }
        int size = vector.size();
        // First pass: builds the base styles (".styleN" class rules, td, body) from their own CSS
        // only, so the inheritance pass below can clone them.
        while (--size >= 0) {
            String styleName = (String) vector.elementAt(size);
            int dotIndex = styleName.indexOf(46);
            if (dotIndex != -1) {
                String key = styleName.substring(dotIndex + 1, styleName.length());
                // Only class rules whose class name contains "style" are taken here, and only the
                // first rule for a key is kept.
                if ((CellStyle2) namedStyles.get(key) == null && key.indexOf("style") != -1) {
                    CellStyle2 cellStyle = new CellStyle2(workbook.getDocument());
                    applyStyle(cellStyle, styleName);
                    namedStyles.put(key, cellStyle);
                }
                continue;
            }
            if ("td".equals(styleName)) {
                if ((CellStyle2) namedStyles.get(styleName) == null) {
                    CellStyle2 cellStyle = new CellStyle2(workbook.getDocument());
                    applyStyle(cellStyle, styleName);
                    namedStyles.put(styleName, cellStyle);
                }
                continue;
            }
            if ("body".equals(styleName) && (CellStyle2) namedStyles.get(styleName) == null) {
                CellStyle2 cellStyle = new CellStyle2(workbook.getDocument());
                applyStyle(cellStyle, styleName);
                namedStyles.put(styleName, cellStyle);
            }
        }
        String defaultStyleName = "style0";
        int size1 = vector.size();
        // Second pass: every dotted rule not yet mapped is built from a clone of its
        // mso-style-parent. Without a parent it clones style0, and falls back to td when either is
        // missing. The clone keeps the shared base unchanged.
        while (--size1 >= 0) {
            String entryName = (String) vector.elementAt(size1);
            int dotIndex = entryName.indexOf(46);
            if (dotIndex == -1) {
                continue;
            }
            String key = entryName.substring(dotIndex + 1, entryName.length());
            CellStyle2 cellStyle = (CellStyle2) namedStyles.get(key);
            if (cellStyle != null) {
                continue;
            }
            Style style = (Style) cssStyles.get(entryName);
            Object parent = style != null ? style.getAttribute("mso-style-parent") : null;
            if (parent != null) {
                cellStyle = (CellStyle2) namedStyles.get(parent.toString());
                if (cellStyle == null) {
                    cellStyle = (CellStyle2) namedStyles.get("td");
                }
                if (cellStyle != null) {
                    cellStyle = (CellStyle2) cellStyle.clone();
                }
            } else if (parent == null) {
                cellStyle = (CellStyle2) namedStyles.get(defaultStyleName);
                if (cellStyle == null) {
                    cellStyle = (CellStyle2) namedStyles.get("td");
                }
                if (cellStyle != null) {
                    cellStyle = (CellStyle2) cellStyle.clone();
                }
            }
            // With no parent, style0 or td available, the rule starts from a blank style.
            if (cellStyle == null) {
                cellStyle = new CellStyle2(workbook.getDocument());
            }
            applyStyle(cellStyle, entryName);
            namedStyles.put(key, cellStyle);
        }
    }

    private void importLinkedStyleSheet(Node node) {
        if (node.getNodeType() != 1) {
            return;
        }
        String href = ((Element) node).attributeValue("href", true);
        if (href == null) {
            return;
        }
        // Only the file name is kept, after normalising '/' to '\'. Example: "css/sheet.css" gives
        // "sheet.css", which is then resolved in the MHTML package or in baseFolder.
        String fileName = href.replace('/', '\\');
        int lastSeparator = fileName.lastIndexOf(92);
        if (lastSeparator >= 0) {
            fileName = fileName.substring(lastSeparator + 1);
        }
        String path;
        if (context.isMhtml()) {
            path = context.getMhtmlParser().resolveLocation(fileName);
        } else {
            textBuffer.setLength(0);
            textBuffer.append(baseFolder);
            textBuffer.append(File.separator);
            textBuffer.append(fileName);
            path = textBuffer.toString();
        }
        if (path == null) {
            return;
        }
        File file = new File(path);
        // A missing file is ignored and no style is loaded from it; a malformed URL is only
        // logged.
        if (file.exists()) {
            try {
                styleSheet2.importStyleSheet(file.toURL());
                loadStyles(styleSheet2);
                // Each newly loaded rule name is passed through styleIndex, last-loaded first.
                if (pending != null) {
                    int size = pending.size();
                    while (--size >= 0) {
                        styleIndex((String) pending.elementAt(size));
                    }
                }
            } catch (MalformedURLException ex) {
                ObjectLayouter.logException(ex);
            }
        }
        if (!compatMode && columnNames != null) {
            workbook.setDoorValues(0, 22, columnNames);
        }
    }

    final void applyStyle(CellStyle2 cellStyle, String name) {
        Style style = (Style) cssStyles.get(name);
        // Falls back to a lower-case lookup so rule names that differ only in case still match.
        if (style == null) {
            style = (Style) cssStyles.get(name.toLowerCase());
        }
        if (style != null) {
            applyCellAttributes(cellStyle, style);
            applyBorders(cellStyle, style);
        }
    }

    private void applyBorders(CellStyle2 cellStyle, AttributeSet set) {
        // Order matters: the shorthand "border" (side 0) is applied before the per-side
        // properties, and the longhand width/style/colour properties come last. This lets more
        // specific declarations override it.
        applyBorderSide(5, cellStyle, set.getAttribute("mso-diagonal-up"));
        applyBorderSide(6, cellStyle, set.getAttribute("mso-diagonal-down"));
        applyBorderSide(0, cellStyle, set.getAttribute("border"));
        applyBorderSide(1, cellStyle, set.getAttribute("border-left"));
        applyBorderSide(2, cellStyle, set.getAttribute("border-right"));
        applyBorderSide(3, cellStyle, set.getAttribute("border-top"));
        applyBorderSide(4, cellStyle, set.getAttribute("border-bottom"));
        Object widthValue = set.getAttribute("border-width");
        Object styleValue = set.getAttribute("border-style");
        Object colorValue = set.getAttribute("border-color");
        if (widthValue != null || styleValue != null || colorValue != null) {
            // A longhand group with only some parts given uses defaults: width 0.5, style 0, and
            // no colour.
            float width = widthValue != null ? parseBorderWidth(widthValue.toString()) : 0.5F;
            int style = styleValue != null ? parseBorderStyle(styleValue.toString()) : 0;
            Color color = colorValue != null ? parseColor(colorValue.toString()) : null;
            applyBorder(1, cellStyle, style, width, color);
            applyBorder(2, cellStyle, style, width, color);
            applyBorder(3, cellStyle, style, width, color);
            applyBorder(4, cellStyle, style, width, color);
        }
        applyLeftBorder(cellStyle, set);
        applyRightBorder(cellStyle, set);
        applyTopBorder(cellStyle, set);
        applyBottomBorder(cellStyle, set);
    }

    private void applyLeftBorder(CellStyle2 cellStyle, AttributeSet set) {
        Object widthValue = set.getAttribute("border-left-width");
        Object styleValue = set.getAttribute("border-left-style");
        Object colorValue = set.getAttribute("border-left-color");
        if (widthValue != null || styleValue != null || colorValue != null) {
            float width = widthValue != null ? parseBorderWidth(widthValue.toString()) : 0.5F;
            applyBorder(1, cellStyle, styleValue != null ? parseBorderStyle(styleValue.toString()) : 0, width,
                    colorValue != null ? parseColor(colorValue.toString()) : null);
        }
    }

    private void applyRightBorder(CellStyle2 cellStyle, AttributeSet set) {
        Object widthValue = set.getAttribute("border-right-width");
        Object styleValue = set.getAttribute("border-right-style");
        Object colorValue = set.getAttribute("border-right-color");
        if (widthValue != null || styleValue != null || colorValue != null) {
            float width = widthValue != null ? parseBorderWidth(widthValue.toString()) : 0.5F;
            applyBorder(2, cellStyle, styleValue != null ? parseBorderStyle(styleValue.toString()) : 0, width,
                    colorValue != null ? parseColor(colorValue.toString()) : null);
        }
    }

    private void applyTopBorder(CellStyle2 cellStyle, AttributeSet set) {
        Object widthValue = set.getAttribute("border-top-width");
        Object styleValue = set.getAttribute("border-top-style");
        Object colorValue = set.getAttribute("border-top-color");
        if (widthValue != null || styleValue != null || colorValue != null) {
            float width = widthValue != null ? parseBorderWidth(widthValue.toString()) : 0.5F;
            applyBorder(3, cellStyle, styleValue != null ? parseBorderStyle(styleValue.toString()) : 0, width,
                    colorValue != null ? parseColor(colorValue.toString()) : null);
        }
    }

    private void applyBottomBorder(CellStyle2 cellStyle, AttributeSet set) {
        Object widthValue = set.getAttribute("border-bottom-width");
        Object styleValue = set.getAttribute("border-bottom-style");
        Object colorValue = set.getAttribute("border-bottom-color");
        if (widthValue != null || styleValue != null || colorValue != null) {
            float width = widthValue != null ? parseBorderWidth(widthValue.toString()) : 0.5F;
            applyBorder(4, cellStyle, styleValue != null ? parseBorderStyle(styleValue.toString()) : 0, width,
                    colorValue != null ? parseColor(colorValue.toString()) : null);
        }
    }

    // Side 0 is the shorthand for all four sides, 5 and 6 are the diagonals.
    private void applyBorderSide(int side, CellStyle2 cellStyle, Object value) {
        if (value == null) {
            return;
        }
        String text = value.toString();
        // "none" on a single side leaves that side unchanged; only the all-sides shorthand turns
        // every border off.
        if (text.indexOf("none") != -1) {
            if (side == 0) {
                cellStyle.leftBorderOn = false;
                cellStyle.rightBorderOn = false;
                cellStyle.topBorderOn = false;
                cellStyle.bottomBorderOn = false;
            }
            return;
        }
        int spaceIndex = text.indexOf(32);
        // A single-token value can only switch all borders off, and only when it is 0pt or 0px;
        // any other single token is ignored.
        if (spaceIndex < 0) {
            if (text.equalsIgnoreCase("0pt") || text.equalsIgnoreCase("0px")) {
                cellStyle.leftBorderOn = false;
                cellStyle.rightBorderOn = false;
                cellStyle.topBorderOn = false;
                cellStyle.bottomBorderOn = false;
            }
            return;
        }
        int lastSpace = text.lastIndexOf(32);
        // Only values with at least three space-separated tokens are applied. The text between the
        // first and last space counts as one token, so "solid 1pt" does nothing.
        if (lastSpace >= 0 && lastSpace > spaceIndex) {
            String first = text.substring(0, spaceIndex);
            String second = text.substring(spaceIndex + 1, lastSpace);
            String third = text.substring(lastSpace + 1);
            Color color = null;
            int borderStyle = 0;
            float width = 0.5F;
            if (borderKeywords == null) {
                borderKeywords = "solidhairlinedotteddasheddot-dashdot-dash-slantedDashDotDashDotDotGrey50Grey25Grey75dot-dot-dashdouble";
            }
            // Each token is classified independently, so order is free. Example: "1.0pt solid
            // black" gives width 1.5, the solid style, and colour from "black".
            if (first.length() > 0 && borderKeywords.indexOf(first) != -1) {
                borderStyle = parseBorderStyle(first);
            } else if (!first.endsWith("pt") && !first.endsWith("px")) {
                color = parseColor(first);
            } else {
                width = parseBorderWidth(first);
            }
            if (second.length() > 0 && borderKeywords.indexOf(second) != -1) {
                borderStyle = parseBorderStyle(second);
            } else if (!second.endsWith("pt") && !second.endsWith("px")) {
                color = parseColor(second);
            } else {
                width = parseBorderWidth(second);
            }
            if (third.length() > 0 && borderKeywords.indexOf(third) != -1) {
                borderStyle = parseBorderStyle(third);
            } else if (!third.endsWith("pt") && !third.endsWith("px")) {
                color = parseColor(third);
            } else {
                width = parseBorderWidth(third);
            }
            switch (side) {
                case 0:
                    applyBorder(1, cellStyle, borderStyle, width, color);
                    applyBorder(2, cellStyle, borderStyle, width, color);
                    applyBorder(3, cellStyle, borderStyle, width, color);
                    applyBorder(4, cellStyle, borderStyle, width, color);
                    break;
                case 1:
                    applyBorder(1, cellStyle, borderStyle, width, color);
                    break;
                case 2:
                    applyBorder(2, cellStyle, borderStyle, width, color);
                    break;
                case 3:
                    applyBorder(3, cellStyle, borderStyle, width, color);
                    break;
                case 4:
                    applyBorder(4, cellStyle, borderStyle, width, color);
                    break;
                case 5:
                    applyBorder(5, cellStyle, borderStyle, width, color);
                    break;
                case 6:
                    applyBorder(6, cellStyle, borderStyle, width, color);
                    break;
                default:
                    break;
            }
            return;
        }
    }

    private float parseBorderWidth(String text) {
        // Fixed widths map to internal values: 1.0pt and 1pt give 1.5, 1.5pt gives 2.25, 0.5pt and
        // .5pt give 0.75, and 1px gives 1.25. 2pt and 2.0pt give 0.5.
        if (text.length() == 5) {
            if ("1.0pt".equalsIgnoreCase(text)) {
                return 1.5F;
            }
            if ("1.5pt".equalsIgnoreCase(text)) {
                return 2.25F;
            }
            if ("2.0pt".equalsIgnoreCase(text)) {
                return 0.5F;
            }
        }
        if (!".5pt".equalsIgnoreCase(text) && !"0.5pt".equalsIgnoreCase(text)) {
            if ("1pt".equalsIgnoreCase(text)) {
                return 1.5F;
            }
            if ("1px".equalsIgnoreCase(text)) {
                return 1.25F;
            }
            if ("2pt".equalsIgnoreCase(text)) {
                return 0.5F;
            }
            // Any other width is delegated to ColorParser.parseWidth with 1.0 as the fallback.
            return ColorParser.parseWidth(text, 1.0F);
        }
        return 0.75F;
    }

	/**
	 * Sides 1 to 6 are left, top, right, bottom, diagonal-down and diagonal-up. A zero width
	 * clears that border; other values are ignored.
	 */
	private void applyBorder(int side, CellStyle2 style, int borderStyle, float width, Color color) {
		switch (side) {
			case 1:
				if (width == 0) {
					style.hasLeftBorder = false;
				} else {
					style.hasLeftBorder = true;
					style.leftBorderStyle = borderStyle;
					style.leftBorderWidth = width;
					style.leftBorderColor = color;
				}
				break;
			case 2:
				if (width == 0) {
					style.hasTopBorder = false;
				} else {
					style.hasTopBorder = true;
					style.topBorderStyle = borderStyle;
					style.topBorderWidth = width;
					style.topBorderColor = color;
				}
				break;
			case 3:
				if (width == 0) {
					style.hasRightBorder = false;
				} else {
					style.hasRightBorder = true;
					style.rightBorderStyle = borderStyle;
					style.rightBorderWidth = width;
					style.rightBorderColor = color;
				}
				break;

			case 4:
				if (width == 0) {
					style.hasBottomBorder = false;
				} else {
					style.hasBottomBorder = true;
					style.bottomBorderStyle = borderStyle;
					style.bottomBorderWidth = width;
					style.bottomBorderColor = color;
				}
				break;

			case 5:
				if (width == 0) {
					style.diagonalDownBorder = false;
				} else {
					style.diagonalDownBorder = true;
					style.diagonalDownBorderStyle = borderStyle;
					style.diagonalDownBorderWidth = width;
					style.diagonalDownBorderColor = color;
				}
				break;

			case 6:
				if (width == 0) {
					style.diagonalUpBorder = false;
				} else {
					style.diagonalUpBorder = true;
					style.diagonalUpBorderStyle = borderStyle;
					style.diagonalUpBorderWidth = width;
					style.diagonalUpBorderColor = color;
				}
				break;
		}
	}

	/**
	 * Unrecognised names, including "solid", map to 0.
	 */
	private int parseBorderStyle(String value) {
		int border_style = 0;
		if ("hairline".equalsIgnoreCase(value)) {
			border_style = 1;
		} else if ("dotted".equalsIgnoreCase(value)) {
			border_style = 2;
		} else if ("dashed".equalsIgnoreCase(value)) {
			border_style = 3;
		} else if ("dot-dash".equalsIgnoreCase(value) || "dot-dash-slanted".equalsIgnoreCase(value)) {
			border_style = 4;
		} else if ("dot-dot-dash".equalsIgnoreCase(value)) {
			border_style = 5;
		} else if ("double".equalsIgnoreCase(value)) {
			border_style = 6;
		}
		return border_style;
	}

	private Color parseColor(String value) {
		// "windowtext" is matched case-sensitively here and means no explicit colour (null).
		return "windowtext".equals(value) ? null : ColorParser.parseColor(value);
	}

	/**
	 * Order matters: the text colour is set before the underline step, which copies it. The "font"
	 * shorthand runs last, so its bold, italic, size and family override the longhand properties
	 * above.
	 */
	private void applyCellAttributes(CellStyle2 style, AttributeSet attributes) {
		applyTextColor(style, attributes.getAttribute("color"));
		applyRotation(style, attributes.getAttribute("mso-rotate"));
		applyLayoutFlow(style, attributes.getAttribute("layout-flow"));
		applyNumberFormat(style, attributes.getAttribute("mso-number-format"));
		applyHorizontalAlign(style, attributes.getAttribute("text-align"));
		applyVerticalAlign(style, attributes.getAttribute("vertical-align"));
		// "white-space" wins. "word-break" is read only when "white-space" is missing.
		Object value = attributes.getAttribute("white-space");
		if (value == null) {
			value = attributes.getAttribute("word-break");
		}
		applyWrap(style, value);
		applyShrinkToFit(style, attributes.getAttribute("mso-text-control"));
		applyFontSize(style, attributes.getAttribute("font-size"));
		applyFontFamily(style, attributes.getAttribute("font-family"));
		applyIndent(style, attributes.getAttribute("mso-char-indent-count"));
		applyFontWeight(style, attributes.getAttribute("font-weight"));
		applyFontStyle(style, attributes.getAttribute("font-style"));
		applyUnderline(style, attributes.getAttribute("text-decoration"),
			attributes.getAttribute("text-underline-style"));
		applyBackground(style, attributes);
		applyFontShorthand(style, attributes.getAttribute("font"));
	}

	private void applyTextColor(CellStyle2 style, Object value) {
		// Always marks the font colour as set, even when the attribute is missing. A missing value
		// or "windowtext" gives a null colour, meaning automatic.
		style.fontColorSet = true;
		if (value != null && !"windowtext".equalsIgnoreCase(value.toString())) {
			style.fontColor = ColorParser.parseColor(value.toString());
		} else {
			style.fontColor = null;
		}
	}

	private void applyRotation(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		// A non-numeric value throws NumberFormatException to the caller. 0 and angles outside
		// -90..90 are ignored.
		int rotate = Integer.parseInt(value.toString());
		if (rotate != 0 && rotate >= -90 && rotate <= 90) {
			style.rotationSet = true;
			style.rotation = rotate;
		}
	}

	private void applyLayoutFlow(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		if ("vertical-ideographic".equalsIgnoreCase(value.toString())) {
			style.setVerticalText(true);
		}
	}

	private void applyNumberFormat(CellStyle2 style, Object value) {
		// Null or empty values leave the style's number format untouched.
		if (value == null || (value != null && value.toString().length() == 0)) {
			return;
		}
		try {
			// Aliases are matched only after normalizeFormat has stripped escapes, quoted currency
			// signs and locale blocks.
			String formatString = normalizeFormat(value.toString());
			if ("Standard".equalsIgnoreCase(formatString)) {
				formatString = "#,##0.00";
			} else if ("Short Date".equalsIgnoreCase(formatString)) {
				formatString = "yyyy-m-d".replace('-', ArgSeparator.getDateSeparator());
			} else if ("Long Date".equalsIgnoreCase(formatString)) {
				formatString = "yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\"";
			} else if ("General Date".equalsIgnoreCase(formatString)) {
				formatString = "yyyy-m-d h:mm".replace('-', ArgSeparator.getDateSeparator());
			} else if ("Short Time".equalsIgnoreCase(formatString)) {
				formatString = "h:mm";
			} else if ("Long Time".equalsIgnoreCase(formatString)) {
				formatString = "h:mm:ss AM/PM";
			} else if ("Percent".equalsIgnoreCase(formatString)) {
				formatString = "0.00%";
			} else if ("Scientific".equalsIgnoreCase(formatString)) {
				formatString = "0.00E+00";
			} else if ("Fixed".equalsIgnoreCase(formatString)) {
				formatString = "0.00";
			} else if ("Medium Time".equalsIgnoreCase(formatString)) {
				formatString = "h:mm AM/PM";
			} else if ("Medium Date".equalsIgnoreCase(formatString)) {
				formatString = "d-mmm-yy".replace('-', ArgSeparator.getDateSeparator());
			} else if ("dddd".equalsIgnoreCase(formatString)) {
				formatString = "aaaa";
			} else if ("ddd".equalsIgnoreCase(formatString)) {
				formatString = "aaa";
			} else if ("dddd;@".equalsIgnoreCase(formatString)) {
				formatString = "aaaa;@";
			} else if ("ddd;@".equalsIgnoreCase(formatString)) {
				formatString = "aaa;@";
			} else if (formatString.startsWith("[ENG]")) {
				formatString = formatString.substring(5, formatString.length());
				if ("dddd, mmmm dd, yyyy".equals(formatString)) {
					formatString = "yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\";@";
				}
			} else if ("_@;* #,##0.00_A;;_@;* @;#,##0.00A;;_@;* \"-\"??_A;;_@;@_A".equalsIgnoreCase(formatString)
				|| "General".equalsIgnoreCase(formatString)) {
				formatString = "General";
			} else if (formatString.indexOf("AM/PM") != -1 && formatString.indexOf(":") == -1) {
				formatString = formatString.replaceAll("AM/PM", "\u4E0A\u5348/\u4E0B\u5348");
			} else if ("[DBNum2][$RMB]General;[Red][DBNum2][$RMB]General".equals(formatString)) {
				formatString = "[DBNum5]General;[Red][DBNum5]General";
			}

			int type = CellTextUtil.getFormatType(formatString);
			// Types 1 and 2 with a single section (no ';') are retyped as 11. Each distinct
			// type-11 string is then stored once in columnNames.
			if (type == 1 || type == 2) {
				if (formatString.indexOf(";") == -1) {
					type = 11;
				}
			}

			if (type >= 0) {
				style.numberFormatSet = true;
				style.numberFormatType = type;
				style.numberFormat = formatString;
				if (type == 11) {

					// Grows the array by one per new format, e.g. {"0.0"} plus "0.000" becomes
					// {"0.0","0.000"}, keeping insertion order.
					if (columnNames == null) {
						columnNames = new String[] { formatString };
					} else if (!containsString(columnNames, formatString)) {
						String[] temp = columnNames;
						int length = columnNames.length;
						columnNames = new String[length + 1];
						System.arraycopy(temp, 0, columnNames, 0, length);
						columnNames[length] = formatString;
					}

				}
			}
		} catch (Exception e) {

		}
	}

	private boolean containsString(String[] original, String name) {
		if (original == null || original.length == 0) {
			return false;
		}
		// Scans from the end. A null element throws NullPointerException.
		for (int i = original.length; --i >= 0;) {
			if (original[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	private String normalizeFormat(String formatString) {
		textBuffer.setLength(0);
		textBuffer.append(formatString);
		boolean extractCNY = formatString.indexOf("\"\uffe5\"") != -1;
		boolean extractUSD = formatString.indexOf("\"US$\"") != -1;
		boolean extractLocalCurrency = formatString.indexOf("[$-") != -1;
		boolean extractSymbol = ((formatString.indexOf(9650) != -1)
			| (formatString.indexOf(9651) != -1));
		boolean extractManLocale = ((formatString.indexOf("[$-F800]") != -1)
			| (formatString.indexOf("[$-40C]") != -1));
		for (int i = 0; i < textBuffer.length(); ++i) {
			char ch = textBuffer.charAt(i);
			// Drops a backslash escape unless it sits inside a quoted pair ("\") or comes before
			// ':'. The i-- keeps the scan on the char that shifts into place. A trailing backslash
			// makes charAt(i + 1) throw, and the catch in applyNumberFormat then skips the whole
			// format.
			if (ch == '\\'
				&& !(i > 0 && textBuffer.charAt(i - 1) == '\"'
					&& textBuffer.charAt(i + 1) == '\"')
				&& textBuffer.charAt(i + 1) != ':') {
				textBuffer.deleteCharAt(i--);
				continue;
			}

			// Unquotes the yuan sign: after deleting the opening quote at i, the closing quote has
			// shifted to i + 1.
			if (extractCNY && ch == '\"' && textBuffer.charAt(i + 1) == '\uffe5'
				&& textBuffer.charAt(i + 2) == '\"') {
				textBuffer.deleteCharAt(i);
				textBuffer.deleteCharAt(i + 1);
				continue;
			}

			if (extractUSD && ch == '\"' && textBuffer.charAt(i + 1) == 'U'
				&& textBuffer.charAt(i + 2) == 'S' && textBuffer.charAt(i + 3) == '$'
				&& textBuffer.charAt(i + 4) == '\"') {
				// Deleting at i shifts "US$" left, so the closing quote that was at i + 4 is now
				// at i + 3.
				textBuffer.deleteCharAt(i);
				textBuffer.deleteCharAt(i + 3);
				continue;
			}

			// Locale blocks are removed only when no [$-F800] or [$-40C] block occurs anywhere in
			// the format; if one does, every [$-...] block is kept.
			if (!extractManLocale && extractLocalCurrency && ch == '[' && textBuffer.charAt(i + 1) == '$'
				&& textBuffer.charAt(i + 2) == '-') {
				// 删除整个 [$-...] 区域设置块
				int end = i;
				// Deletes chars at a fixed index until ']' slides into it, then deletes the ']'
				// too. An unclosed block erases the rest of the format.
				while (end < textBuffer.length()) {
					if (textBuffer.charAt(end) == ']') {
						break;
					} else {
						textBuffer.deleteCharAt(end);
					}
				}
				if (end < textBuffer.length()) {
					textBuffer.deleteCharAt(end);
				}
				continue;
			}

			if (extractSymbol && ch == '\"'
				&& (textBuffer.charAt(i + 1) == '\u25B2' || textBuffer.charAt(i + 1) == '\u25B3')
				&& textBuffer.charAt(i + 2) == '\"') {
				textBuffer.deleteCharAt(i);
				textBuffer.deleteCharAt(i + 1);
				continue;
			}

			if (extractSymbol && ch == '\"'
				&& (textBuffer.charAt(i + 1) == '\u25B2' || textBuffer.charAt(i + 1) == '\u25B3')
				&& textBuffer.charAt(i + 2) == ' ' && textBuffer.charAt(i + 3) == '\"') {
				// Removes the opening quote, the space and the closing quote around a triangle
				// symbol, leaving just the symbol.
				textBuffer.deleteCharAt(i);
				textBuffer.deleteCharAt(i + 1);
				textBuffer.deleteCharAt(i + 1);
				continue;
			}

		}
		return textBuffer.toString();
	}

	private void applyHorizontalAlign(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		style.horizontalAlignSet = true;
		if ("left".equals(value)) {
			style.horizontalAlign = 1;
		} else if ("center".equals(value) || "middle".equals(value)) {
			style.horizontalAlign = 2;
		} else if ("right".equals(value)) {
			style.horizontalAlign = 3;
		} else if ("fill".equals(value)) {
			style.horizontalAlign = 4;
		} else if ("justify".equals(value)) {
			style.horizontalAlign = 5;
		} else if ("center-across".equals(value)) {
			style.horizontalAlign = 6;
		} else if ("121".equals(value)) {
			style.horizontalAlign = 7;
		}
	}

	private void applyVerticalAlign(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		style.verticalAlignSet = true;
		if ("top".equals(value)) {
			style.verticalAlign = 0;
		} else if ("middle".equals(value)) {
			style.verticalAlign = 1;
		} else if ("bottom".equals(value)) {
			style.verticalAlign = 2;
		} else if ("justify".equals(value)) {
			style.verticalAlign = 3;
		} else if ("121".equals(value)) {
			style.verticalAlign = 3;
		}
	}

	private void applyWrap(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		style.wrapSet = true;
		// "break-word" is treated as no-wrap here. Any other present value turns wrapping on.
		if ("nowrap".equals(value) || "no-wrap".equals(value) || "break-word".equals(value)) {
			style.wrapText = false;
		} else {
			style.wrapText = true;
		}
	}

	private void applyShrinkToFit(CellStyle2 style, Object value) {
		if ("shrinktofit".equals(value)) {
			style.shrinkToFitSet = true;
			style.shrinkToFit = true;
		}
	}

	private void applyFontShorthand(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}
		// In the shorthand, tokens that are not bold, italic or a px size count as the family only
		// when they are the last token. For "bold 12px Arial", Arial becomes the family.
		ArrayList list = splitWords(value.toString());
		int length = list.size();
		for (int i = 0; i < length; i++) {
			String val = (String) list.get(i);
			if (val == null) {
				continue;
			}
			if (val.equalsIgnoreCase("bold")) {
				applyFontWeight(style, val);
			} else if (val.endsWith("px")) {
				applyFontSize(style, val.substring(0, val.indexOf("px") + 2));
			} else if (val.equalsIgnoreCase("italic")) {
				applyFontStyle(style, val);
			} else if (i == length - 1) {
				applyFontFamily(style, val);
			}
		}
	}

	private ArrayList splitWords(String words) {
		ArrayList list = new ArrayList();
		int idx;
		// Splits on single spaces. A leading space ends the loop at once, so the whole string
		// becomes one token.
		while ((idx = words.indexOf(' ')) > 0) {
			list.add(words.substring(0, idx));
			words = words.substring(idx + 1);
		}
		list.add(words);
		return list;
	}

	private void applyFontSize(CellStyle2 style, Object value) {
		if (value == null) {
			// A missing size still marks the size as set. The 12pt value is replaced by the
			// workbook default: style0's size, then td's size in compat mode, else 11.
			style.fontSet = true;
			style.fontAttributesSet = true;
			style.fontSizeSet = true;
			if (style.fontSize == 12f && !compatMode) {
				style.fontSize = defaultFontSize();
			} else if (compatMode && style.fontSize == 12f) {
				if (namedStyles.get("style0") != null) {
					style.fontSize = ((CellStyle2) namedStyles.get("style0")).fontSize;
				} else if (namedStyles.get("td") != null) {
					style.fontSize = ((CellStyle2) namedStyles.get("td")).fontSize;
				} else {
					style.fontSize = 11f;
				}
			}
			return;
		}
		float fontSize = ColorParser.getSize(value.toString());
		if (fontSize > 0) {
			style.fontSet = true;
			style.fontAttributesSet = true;
			style.fontSizeSet = true;
			style.fontSize = fontSize;
		} else if (value.toString().equalsIgnoreCase("smaller")) {
			style.fontSet = true;
			style.fontAttributesSet = true;
			style.fontSizeSet = true;
			style.fontSize = 7.5f;
		} else if (value.toString().equalsIgnoreCase("x-large")) {
			style.fontSet = true;
			style.fontAttributesSet = true;
			style.fontSizeSet = true;
			style.fontSize = 24f;
		}
	}

	/**
	 * Prefers the size of the "style0" named style. Otherwise UTF-8/UTF-16 pages get 10pt and
	 * every other encoding gets 11pt.
	 */
	final float defaultFontSize() {
		if (namedStyles.get("style0") != null) {
			return ((CellStyle2) namedStyles.get("style0")).fontSize;
		}

		String encoding = context.encoding;
		if ("UTF-8".equalsIgnoreCase(encoding) || "UTF8".equalsIgnoreCase(encoding)
			|| "UTF-16".equalsIgnoreCase(encoding)) {
			return 10f;
		}
		return 11f;
	}

	private void applyFontFamily(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		String fontName = value.toString();
		// An empty family falls back to the configured default font. For a list, only the first
		// name before ',' is kept, with no trimming.
		if (fontName.length() == 0) {
			fontName = DoorsConfig.fontName;
		} else {
			int index = fontName.indexOf(',');
			if (index != -1) {
				fontName = fontName.substring(0, index);
			}
		}

		// Each family is registered with FontUtils only once per importer. Some names get a
		// fallback font at registration.
		if (fontFamilies == null) {
			fontFamilies = new Vector();
		}
		if (!fontFamilies.contains(fontName)) {
			if ("Arial Unicode MS".equals(fontName)) {
				FontUtils.registerFont(dataStore.getBinder(), new FontFileInfo(null, fontName,
					FontUtils.familyClassOf(fontName), "Times New Roman"));
			} else if ("Courier".equals(fontName)) {
				FontUtils.registerFont(dataStore.getBinder(), new FontFileInfo(null, fontName,
					FontUtils.familyClassOf(fontName), "Courier New"));
			} else if ("\uFF2D\uFF33 \uFF30\u30B4\u30B7\u30C3\u30AF".equals(fontName)) {
				FontUtils.registerFont(dataStore.getBinder(), new FontFileInfo(null, fontName,
					FontUtils.familyClassOf(fontName), DoorsConfig.fontName));
			} else {
				FontUtils.registerFont(dataStore.getBinder(),
					new FontFileInfo(null, fontName, FontUtils.familyClassOf(fontName), null));
			}
			fontFamilies.addElement(fontName);
		}

		style.fontNameSet = true;
		style.fontName = fontName;
	}

	private void applyIndent(CellStyle2 style, Object value) {
		if (value == null) {
			return;
		}

		style.indentSet = true;
		// A non-integer value throws NumberFormatException to the caller after indentSet has been
		// set.
		style.indent = Integer.parseInt(value.toString());
	}

	private void applyFontWeight(CellStyle2 style, Object value) {
		if ("700".equals(value) || "bold".equals(value)) {
			style.bold = true;
			style.setBold(true);
		} else if ("normal".equals(value) && style.bold) {
			style.bold = false;
			style.setBold(false);
		}
	}

	private void applyFontStyle(CellStyle2 style, Object value) {
		if ("italic".equals(value)) {
			style.italic = true;
			style.setItalic(true);
		}
	}

	private void applyUnderline(CellStyle2 style, Object textDecoration, Object type) {
		// Underline needs both text-decoration "underline" and a known text-underline-style. The
		// underline colour follows the font colour only once that colour has been set.
		if ("underline".equals(textDecoration) && type != null) {
			String value = type.toString();
			if ("single".equals(value) || "single-accounting".equals(value)) {
				style.underlineSet = true;
				style.underlineType = 2;
				if (style.fontColorSet) {
					style.underlineColorSet = true;
					style.underlineColor = style.fontColor;
				}
			} else if ("double".equals(value) || "double-accounting".equals(value)) {
				style.underlineSet = true;
				style.underlineType = 3;
				if (style.fontColorSet) {
					style.underlineColorSet = true;
					style.underlineColor = style.fontColor;
				}
			}
		}
	}

	private void applySingleUnderline(CellStyle2 style, Object value) {
		if ("single".equals(value)) {
			style.underlineStyleSet = true;
			style.underlineStyle = 1;
		}
	}

	private void applyBackground(CellStyle2 style, AttributeSet attributes) {
		// While hasFrozenPane is set, backgrounds are ignored entirely.
		if (hasFrozenPane) {
			return;
		}
		style.fillSet = true;
		Object pattern = attributes.getAttribute("mso-pattern");
		pattern = pattern != null ? pattern.toString() : null;
		Object backgroundColor = attributes.getAttribute("background");
		if (backgroundColor == null) {
			backgroundColor = attributes.getAttribute("background-color");
		}
		Color backGColor;
		// "auto" gives a null background. A missing colour keeps the default, so no fill is built
		// unless a pattern or colour differs.
		if (backgroundColor != null && !"auto".equals(backgroundColor.toString())) {
			backGColor = ColorParser.parseColor(backgroundColor.toString());

		} else if (backgroundColor != null && "auto".equals(backgroundColor.toString())) {
			backGColor = null;
		} else {
			backGColor = ColorUtil.defaultBackground;
		}
		Color foreColor = ColorUtil.defaultForeground;
		int style_pattern = -1;
		// mso-pattern is split into colour and pattern name. Only a two-part result is used, and
		// "auto" as the colour keeps the default foreground.
		if (!"auto".equals(pattern)) {
			String[] patterns = ColorParser.splitPattern((String) pattern);
			if (patterns != null && patterns.length == 2) {
				style_pattern = patternIndex(patterns[1]);
				if (!"auto".equals(patterns[0])) {
					foreColor = ColorParser.parseColor(patterns[0]);
				}
			}
		}
		// The checks use reference equality against the default colours, so a parsed colour equal
		// in value to a default still triggers a fill.
		if (style_pattern != -1 || foreColor != ColorUtil.defaultForeground || backGColor != ColorUtil.defaultBackground) {
			AttrTable attrTable = workbook.getDocument().getAttrTable();
			style.fillSet = true;
			style.fill = createPatternFill(style_pattern, backGColor, foreColor, attrTable);
		}
	}

	private int createPatternFill(int pattern, Color nColor, Color pColor, AttrTable attr) {
		// -1 means no pattern, so a solid background is set. A positive value builds a patterned
		// fill. 0 falls through to setFlag.
		if (pattern == -1) {
			return CellAttributes3.setSolidFill(attr, 0x10000017, 0, false, -1, nColor, 0);
		}
		if (pattern > 0) {
			return CellAttributes3.encodeEffectSimple(attr, 0x10000017, -1, pattern, -1,
				pColor, -1, nColor, 0);
		}
		return CellAttributes3.setFillVisible(attr, 0x10000017, 0, false);
	}

	/**
	 * Pattern names are compared after trimming and lower-casing. Unknown names return -1, which
	 * becomes a solid fill.
	 */
	private int patternIndex(String pattern) {
		pattern = pattern.trim().toLowerCase();
		if ("gray-50".equals(pattern)) {
			return 1;
		} else if ("gray-25".equals(pattern)) {
			return 24;
		} else if ("gray-75".equals(pattern)) {
			return 17;
		} else if ("gray-125".equals(pattern)) {
			return 16;
		} else if ("gray-0625".equals(pattern)) {
			return 8;
		} else if ("horz-stripe".equals(pattern)) {
			return 43;
		} else if ("vert-stripe".equals(pattern)) {
			return 35;
		} else if ("reverse-diag-stripe".equals(pattern)) {
			return 18;
		} else if ("diag-stripe".equals(pattern)) {
			return 26;
		} else if ("diag-cross".equals(pattern)) {
			return 23;
		} else if ("thick-diag-cross".equals(pattern)) {
			return 38;
		} else if ("thin-horz-stripe".equals(pattern)) {
			return 11;
		} else if ("thin-vert-stripe".equals(pattern)) {
			return 3;
		} else if ("thin-reverse-diag-stripe".equals(pattern)) {
			return 2;
		} else if ("thin-diag-stripe".equals(pattern)) {
			return 10;
		} else if ("thin-horz-cross".equals(pattern)) {
			return 7;
		} else if ("thin-diag-cross".equals(pattern)) {
			return 32;
		}
		return -1;
	}

    private void parseConditionalFormats(Node node, IntList target) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }

        List children = ((Element) node).content(false);
        if (children == null) {
            return;
        }

        int childCount = children.size();
        CellRange[] ranges = null;
        Vector conditions = new Vector(childCount * 4 / 3 + 1);

        for (int index = 0; index < childCount; ++index) {
            Node child = (Node) children.get(index);
            String name = child.getName();
            if ("Range".equalsIgnoreCase(name)) {
                ranges = this.parseRanges(child.getText());
            }
            else if ("Condition".equalsIgnoreCase(name)) {
                this.parseCondition(child, conditions);
            }
        }

        // Conditions without any Range element are discarded.
        if (ranges == null) {
            return;
        }

        int conditionCount = conditions.size();
        String formulaPrefix = "=";
        int rangeCount = ranges.length;
        int rangeIndex = 0;
        while (rangeIndex < rangeCount) {
            Object[] record = new Object[6];
            int startRow = ranges[rangeIndex].getStartRow();
            int startColumn = ranges[rangeIndex].getStartColumn();
            record[1] = startRow;
            record[2] = startColumn;
            record[3] = ranges[rangeIndex].getEndRow() - startRow + 1;
            record[4] = ranges[rangeIndex].getEndColumn() - startColumn + 1;
            int[] conditionIds = new int[conditionCount];
            // Conditions are parsed from last to first, but each id is stored at its own index, so
            // conditionIds keeps source order.
            for (int conditionIndex = conditionCount - 1; conditionIndex >= 0; --conditionIndex) {
                // Each condition is cloned per range, so the parsed bounds of one range never leak
                // into the shared template used by the others.
                Object[] condition = (Object[]) ((Object[]) conditions.elementAt(conditionIndex)).clone();
                if (condition[3] != null) {
                    String text = condition[3].toString();
                    // Bounds are parsed relative to the range's top-left cell, so relative
                    // references follow the range origin.
                    Object value = this.sheet.evaluateFormula(text, startRow, startColumn);
                    // Text that is neither a formula nor a number is retried as a formula
                    if (!(value instanceof SheetStorage) && !(value instanceof Number)) {
                        value = this.sheet.evaluateFormula(formulaPrefix.concat(text), startRow, startColumn);
                    }

                    condition[3] = value;
                }

                if (condition[4] != null) {
                    String text = condition[4].toString();
                    Object value = this.sheet.evaluateFormula(text, startRow, startColumn);
                    if (!(value instanceof SheetStorage) && !(value instanceof Number)) {
                        value = this.sheet.evaluateFormula(formulaPrefix.concat(text), startRow, startColumn);
                    }

                    condition[4] = value;
                }

                conditionIds[conditionIndex] = this.document.indexOfAll(condition);
            }

            record[5] = conditionIds;
            // Identical records share one id through indexOfAll. Slot 0 is then set to the
            // record's own id.
            int recordId = this.document.indexOfAll(record);
            this.document.setAt(recordId, 0, recordId);
            target.add(recordId);
            ++rangeIndex;
        }
    }

    private void parseCondition(Node node, Vector conditions) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }

        List children = ((Element) node).content(false);
        if (children == null) {
            return;
        }

        int childCount = children.size();
        // conditionType starts at 1 and drops to 0 only when a Qualifier is present.
        int conditionType = 1;
        Object[] condition = new Object[6];
        condition[2] = ColorUtil.DEFAULT_INDEX;
        condition[5] = ColorUtil.DEFAULT_FORMAT;
        for (int index = 0; index < childCount; ++index) {
            Node child = (Node) children.get(index);
            String name = child.getName();
            if ("Qualifier".equalsIgnoreCase(name)) {
                conditionType = 0;
                condition[2] = this.parseQualifier(child.getText());
            }
            else if ("Value1".equalsIgnoreCase(name)) {
                condition[3] = child.getText();
            }
            else if ("Value2".equalsIgnoreCase(name)) {
                condition[4] = child.getText();
            }
            else if ("Format".equalsIgnoreCase(name)) {
                String styleText = ((Element) child).attributeValue("style", true);
                String[] declarations = ColorParser.splitStyle(styleText, ';', ' ');
                // An empty or unparsable style makes the whole condition be dropped, even if other
                // children were parsed.
                if (declarations == null) {
                    return;
                }

                CellStyle2 style = new CellStyle2(this.workbook.getDocument());
                for (String declaration : declarations) {
                    this.applyStyleDeclaration(declaration, style);
                }

                condition[5] = this.addStyle(style);
            }
        }

        condition[1] = conditionType;
        conditions.addElement(condition);
    }

    private void applyStyleDeclaration(String declaration, CellStyle2 style) {
        // 58 is the character ':'. Everything after the first colon, trimmed, is the value.
        int colonIndex = declaration.indexOf(58);
        int length = declaration.length();
        if (colonIndex != -1 && colonIndex < length) {
            String value = declaration.substring(colonIndex + 1, length).trim();
            // Matching uses substring tests in this order, so a more specific name must be tested
            // before a name it contains. For example, "border-left" is tested before "border", and
            // "background-color" is caught by the "color" branch first.
            if (declaration.indexOf("color") != -1) {
                this.applyTextColor(style, value);
            }
            else if (declaration.indexOf("font-style") != -1) {
                this.applyFontStyle(style, value);
            }
            else if (declaration.indexOf("font-weight") != -1) {
                this.applyFontWeight(style, value);
            }
            else if (declaration.indexOf("text-underline-style") != -1) {
                this.applyUnderline(style, "underline", value);
            }
            else if (declaration.indexOf("text-line-through") != -1) {
                this.applyStrikeThrough(style, value);
            }
            else if (declaration.indexOf("border-left") != -1) {
                if ("none".equals(value)) {
                    style.leftBorderSet = true;
                    style.leftBorder = 0xFFFFFFFF;
                }
                else {
                    this.applyBorderSide(1, style, value);
                }
            }
            else if (declaration.indexOf("border-right") != -1) {
                if ("none".equals(value)) {
                    style.rightBorderSet = true;
                    style.rightBorder = 0xFFFFFFFF;
                }
                else {
                    this.applyBorderSide(2, style, value);
                }
            }
            else if (declaration.indexOf("border-top") != -1) {
                if ("none".equals(value)) {
                    style.topBorderSet = true;
                    style.topBorder = 0xFFFFFFFF;
                }
                else {
                    this.applyBorderSide(3, style, value);
                }
            }
            else if (declaration.indexOf("border-bottom") != -1) {
                if ("none".equals(value)) {
                    style.bottomBorderSet = true;
                    style.bottomBorder = 0xFFFFFFFF;
                }
                else {
                    this.applyBorderSide(4, style, value);
                }
            }
            else if (declaration.indexOf("border") != -1) {
                // The plain border shorthand set to none clears all four sides at once. Other
                // values go to side 0, which stands for all sides.
                if ("none".equals(value)) {
                    style.leftBorderSet = true;
                    style.leftBorder = 0xFFFFFFFF;
                    style.rightBorderSet = true;
                    style.rightBorder = 0xFFFFFFFF;
                    style.topBorderSet = true;
                    style.topBorder = 0xFFFFFFFF;
                    style.bottomBorderSet = true;
                    style.bottomBorder = 0xFFFFFFFF;
                }
                else {
                    this.applyBorderSide(0, style, value);
                }
            }
            else if (declaration.indexOf("background") != -1 || declaration.indexOf("mso-background-source") != -1) {
                // "auto" yields a fill with a null color.
                Color color = "auto".equals(value) ? null : ColorParser.parseColor(value);
                style.backgroundSet = true;
                style.background = CellAttributes3.createFill(this.document.getStyleStore().getFillTable(), 268435479, 0, false, -1, color, 0);
            }
        }
    }

    private int parseQualifier(String qualifier) {
        if ("Between".equals(qualifier)) {
            return 0;
        }

        if ("NotBetween".equals(qualifier)) {
            return 1;
        }

        if ("Equal".equals(qualifier)) {
            return 2;
        }

        if ("NotEqual".equals(qualifier)) {
            return 3;
        }

        if ("Greater".equals(qualifier)) {
            return 4;
        }

        if ("Less".equals(qualifier)) {
            return 5;
        }

        if ("GreaterOrEqual".equals(qualifier)) {
            return 6;
        }

        if ("LessOrEqual".equals(qualifier)) {
            return 7;
        }

        // Unknown or missing qualifiers map to 0, the same code as Between.
        return 0;
    }

    private void parseDataValidation(Node node, IntList target) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }

        List children = ((Element) node).content(false);
        if (children == null) {
            return;
        }

        int childCount = children.size();
        // Defaults apply when a child is absent. The flags start true and each matching child
        // element turns one off. Titles and messages default to empty strings.
        Object[] validation = new Object[14];
        validation[0] = ColorUtil.DEFAULT_INDEX;
        validation[1] = ColorUtil.DEFAULT_INDEX;
        validation[2] = ColorUtil.DEFAULT_INDEX;
        validation[5] = true;
        validation[6] = true;
        validation[7] = true;
        validation[8] = "";
        validation[9] = "";
        validation[10] = true;
        validation[11] = ColorUtil.DEFAULT_INDEX;
        validation[12] = "";
        validation[13] = "";
        CellRange[] ranges = null;
        int index = childCount;
        while (true) {
            --index;
            if (index < 0) {
                break;
            }

            Node child = (Node) children.get(index);
            String name = child.getName();
            if ("Range".equalsIgnoreCase(name)) {
                ranges = this.parseRanges(child.getText());
            }
            else if ("Type".equalsIgnoreCase(name)) {
                validation[1] = this.parseValidationType(child);
            }
            else if ("Qualifier".equalsIgnoreCase(name)) {
                validation[2] = this.parseQualifier(child.getText());
            }
            else if ("UseBlank".equalsIgnoreCase(name)) {
                validation[5] = false;
            }
            else if ("ComboHide".equalsIgnoreCase(name)) {
                validation[6] = false;
            }
            else if ("Value".equalsIgnoreCase(name)) {
                String text = child.getText();
                Object value = null;
                // A value with a quote at either end has its first and last characters dropped
                // before parsing, even if only one end is quoted.
                if (text.startsWith("\"") || text.endsWith("\"")) {
                    value = text.substring(1, text.length() - 1);
                    value = this.sheet.evaluateFormula((String) value, 0, 0);
                }
                else {
                    value = this.sheet.evaluateFormula(text, 0, 0);
                    // Text that parses back as a plain String is retried as a formula by prefixing
                    // '='.
                    if (value instanceof String) {
                        value = this.sheet.evaluateFormula("=".concat(text), 0, 0);
                    }
                }

                validation[3] = value;
            }
            else if ("Min".equalsIgnoreCase(name)) {
                String text = child.getText();
                Object value = this.sheet.evaluateFormula(text, 0, 0);
                if (value instanceof String) {
                    value = this.sheet.evaluateFormula("=".concat(text), 0, 0);
                }

                validation[3] = value;
            }
            else if ("Max".equalsIgnoreCase(name)) {
                String text = child.getText();
                Object value = this.sheet.evaluateFormula(text, 0, 0);
                if (value instanceof String) {
                    value = this.sheet.evaluateFormula("=".concat(text), 0, 0);
                }

                validation[4] = value;
            }
            else if ("InputHide".equalsIgnoreCase(name)) {
                validation[7] = false;
            }
            else if ("InputTitle".equalsIgnoreCase(name)) {
                String text = child.getText();
                if (text != null) {
                    validation[8] = text;
                }
            }
            else if ("InputMessage".equalsIgnoreCase(name)) {
                String text = child.getText();
                if (text != null) {
                    validation[9] = text;
                }
            }
            else if ("ErrorHide".equalsIgnoreCase(name)) {
                validation[10] = false;
            }
            else if ("ErrorStyle".equalsIgnoreCase(name)) {
                String text = child.getText();
                if ("Warn".equalsIgnoreCase(text)) {
                    validation[11] = 1;
                }
                else {
                    // An ErrorStyle other than Warn or Info keeps the default.
                    if (!"Info".equalsIgnoreCase(text)) {
                        continue;
                    }

                    validation[11] = 2;
                }
            }
            else if ("ErrorMessage".equalsIgnoreCase(name)) {
                String text = child.getText();
                if (text != null) {
                    validation[13] = text;
                }
            }
            else if ("ErrorTitle".equalsIgnoreCase(name)) {
                String text = child.getText();
                if (text != null) {
                    validation[12] = text;
                }
            }
        }

        if (ranges == null) {
            return;
        }

        Object[] rangeRecord = new Object[6];
        rangeRecord[0] = ColorUtil.DEFAULT_INDEX;
        int rangeCount = ranges.length;
        int i = 0;

        for (; i < rangeCount; ++i) {
            // With one range, the shared template is stored directly. With several ranges, each
            // range gets a fresh clone so its bounds do not overwrite another's. Unlike
            // conditional formats, slots 3 and 4 hold end row and end column, not sizes.
            if (rangeCount == 1) {
                int validationId = this.document.indexOfAll(validation);
                this.document.setAt(validationId, 0, validationId);
                rangeRecord[1] = ranges[i].getStartRow();
                rangeRecord[2] = ranges[i].getStartColumn();
                rangeRecord[3] = ranges[i].getEndRow();
                rangeRecord[4] = ranges[i].getEndColumn();
                rangeRecord[5] = validationId;
                int rangeRecordId = this.document.indexOfAll(rangeRecord);
                this.document.setAt(rangeRecordId, 0, rangeRecordId);
                target.add(rangeRecordId);
            }
            else {
                Object[] rangeRecordClone = (Object[]) rangeRecord.clone();
                rangeRecordClone[1] = ranges[i].getStartRow();
                rangeRecordClone[2] = ranges[i].getStartColumn();
                rangeRecordClone[3] = ranges[i].getEndRow();
                rangeRecordClone[4] = ranges[i].getEndColumn();
                int validationId = this.document.indexOfAll(validation);
                this.document.setAt(validationId, 0, validationId);
                rangeRecordClone[5] = validationId;
                int rangeRecordId = this.document.indexOfAll(rangeRecordClone);
                this.document.setAt(rangeRecordId, 0, rangeRecordId);
                target.add(rangeRecordId);
            }
        }
    }

    private int parseValidationType(Node node) {
        String text = node.getText();
        if ("Whole".equals(text)) {
            return 1;
        }

        if ("Decimal".equals(text)) {
            return 2;
        }

        if ("List".equals(text)) {
            return 3;
        }

        if ("Date".equals(text)) {
            return 4;
        }

        if ("Time".equals(text)) {
            return 5;
        }

        if ("TextLength".equals(text)) {
            return 6;
        }

        if ("Custom".equals(text)) {
            return 7;
        }

        // An unknown validation type maps to 0.
        return 0;
    }

    private void parsePageSetup(Node node) throws Exception {
        if (node.getNodeType() != 1) {
            return;
        }

        List children = ((Element) node).content(false);
        if (children == null) {
            return;
        }

        // Create the page setup record on first use
        if (this.pageSetupIndex == 0) {
            this.pageSetupIndex = this.pageAttributes.newIndex();
            if (this.pageSetupIndex < 2) {
                this.pageSetupIndex = 2;
            }

            this.document.setInt(201, 42, this.pageSetupIndex);
            this.pageAttributes.setInt(this.pageSetupIndex, 1, 2);
            this.pageAttributes.setInt(this.pageSetupIndex, 3, 0);
            double marginDefault = Precision.convertLength(1.9);
            this.pageAttributes.setDouble(this.pageSetupIndex, 15, marginDefault);
            this.pageAttributes.setDouble(this.pageSetupIndex, 16, marginDefault);
            this.pageFlags = 0;
            this.pageSetupCreated = true;
        }

        // The paper size is first reset to size 1. A PaperSizeIndex child then overrides it, and a
        // missing or unparsable index falls back to 9.
        this.pageAttributes.setValue(this.pageSetupIndex, 4, 1);
        FormatUtil.setDefaultPaperSize(1, this.pageSetupIndex, this.pageAttributes);
        // Children are processed in reverse order, so with repeated elements the first one in the
        // source wins.
        int index = children.size();
        index = -1 + index;
        while (index >= 0) {
            Node child = (Node) children.get(index);
            String name = child.getName();
            if ("PaperSizeIndex".equalsIgnoreCase(name)) {
                int paperSize = NumberParser.parseInt(child.getText(), 9);
                this.pageAttributes.setValue(this.pageSetupIndex, 4, paperSize);
                FormatUtil.setDefaultPaperSize(paperSize, this.pageSetupIndex, this.pageAttributes);
            }
            else if ("Scale".equalsIgnoreCase(name)) {
                int scale = NumberParser.parseInt(child.getText(), -1);
                // Scale is accepted only from 10 to 400 inclusive. Anything else, including
                // unparsable text (-1), leaves the stored scale unchanged.
                if (scale > 9 && scale < 401) {
                    this.pageAttributes.setValue(this.pageSetupIndex, 24, scale);
                }
            }
            else if ("FitWidth".equalsIgnoreCase(name)) {
                int fitWidth = NumberParser.parseInt(child.getText(), -1);
                // Fit counts must be 1 to 32767. Out-of-range or unparsable values store -1 rather
                // than keeping the old value.
                if (fitWidth > 0 && fitWidth < 32768) {
                    this.pageAttributes.setValue(this.pageSetupIndex, 26, fitWidth);
                }
                else {
                    this.pageAttributes.setValue(this.pageSetupIndex, 26, -1);
                }
            }
            else if ("FitHeight".equalsIgnoreCase(name)) {
                int fitHeight = NumberParser.parseInt(child.getText(), -1);
                if (fitHeight > 0 && fitHeight < 32768) {
                    this.pageAttributes.setValue(this.pageSetupIndex, 27, fitHeight);
                }
                else {
                    this.pageAttributes.setValue(this.pageSetupIndex, 27, -1);
                }
            }
            else if ("LeftToRight".equalsIgnoreCase(name)) {
                // pageFlags collects bits while parsing: bit 0 is set by landscape orientation,
                // bit 3 by LeftToRight, bit 9 by Gridlines and bit 10 by RowColHeadings.
                this.pageFlags |= 8;
            }
            else if ("CommentsLayout".equalsIgnoreCase(name)) {
                this.pageAttributes.setValue(this.pageSetupIndex, 30, this.parseCommentsLayout(child.getText()));
            }
            else if ("PrintRrors".equalsIgnoreCase(name)) {
                this.pageAttributes.setValue(this.pageSetupIndex, 31, this.parsePrintErrors(child.getText()));
            }
            else if ("Gridlines".equalsIgnoreCase(name)) {
                this.pageFlags |= 1 << 9;
            }
            else if ("RowColHeadings".equalsIgnoreCase(name)) {
                this.pageFlags |= 1 << 10;
            }
            else if ("FooterPicture".equalsIgnoreCase(name)) {
                this.parsePicture(child, false);
            }
            else if ("HeaderPicture".equalsIgnoreCase(name)) {
                this.parsePicture(child, true);
            }

            --index;
        }
    }

    private void parsePicture(Node node, boolean header) {
        if (node.getNodeType() != 1) {
            return;
        }

        List children = ((Element) node).content(false);
        if (children != null) {
            int childCount = children.size();
            if (childCount == 0) {
                return;
            }

            // Picture storage is looked up once and reused for every later header or footer
            // picture.
            if (this.pictureData == null) {
                this.pictureData = this.workbook.getDocument().getObject(22).getDoorData();
            }

            // Each sheet lazily gets a six-slot array, one slot per header or footer position.
            if (this.headerFooterPictures[this.sheetIndex] == null) {
                this.headerFooterPictures[this.sheetIndex] = new ISolidObject[6];
            }

            PictureObject picture = new PictureObject();
            ISolidObject shape = new ShapeObject(this.pictureData, picture, 75, null, null);
            shape.setFCReadFlag(true);
            picture.setSheet(this.pictureData);
            float pictureHeight = 1f;
            float pictureWidth = 1f;
            // 0-2: header left/center/right, 3-5: footer left/center/right
            int position = 0;
            // Children are walked from last to first. When an element repeats, the earliest
            // occurrence is applied last and so wins.
            int index = childCount - 1;
            while (index >= 0) {
                Node child = (Node) children.get(index);
                String name = child.getName();
                if ("Source".equalsIgnoreCase(name)) {
                    // The directory keeps its trailing separator, so directory + source joins
                    // without adding one. If basePath has no separator, lastIndexOf gives -1 and
                    // the directory becomes the empty string.
                    String directory = this.basePath.substring(0, this.basePath.lastIndexOf(File.separator) + 1);
                    String source = child.getText();
                    // Only sources that resolve inside the directory of the file being imported
                    // are accepted. Other sources are ignored silently.
                    if (source != null && isInsideDirectory(directory, directory + source)) {
                        picture.setPath(directory + source);
                    }
                }
                else if ("Height".equalsIgnoreCase(name)) {
                    pictureHeight = (float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 1.0));
                }
                else if ("Width".equalsIgnoreCase(name)) {
                    pictureWidth = (float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 1.0));
                }
                else if ("brightness".equalsIgnoreCase(name)) {
                    picture.setBrightness((float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 1.0)));
                }
                else if ("Contrast".equalsIgnoreCase(name)) {
                    picture.setContrast((float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 1.0)));
                }
                else if ("ColorType".equalsIgnoreCase(name)) {
                    String colorType = child.getText();
                    if ("grayscale".equalsIgnoreCase(colorType)) {
                        picture.setEffectType(1);
                    }
                    else if ("BlackAndWhite".equalsIgnoreCase(colorType)) {
                        picture.setEffectType(2);
                    }
                }
                else if ("cropbottom".equalsIgnoreCase(name)) {
                    picture.setCropBottom((float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 0.0)));
                }
                else if ("cropleft".equalsIgnoreCase(name)) {
                    picture.setCropLeft((float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 0.0)));
                }
                else if ("cropright".equalsIgnoreCase(name)) {
                    picture.setCropRight((float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 0.0)));
                }
                else if ("croptop".equalsIgnoreCase(name)) {
                    picture.setCropTop((float) Precision.convertMeasure(NumberParser.parseDouble(child.getText(), 0.0)));
                }
                else if ("LockAspectRatio".equalsIgnoreCase(name)) {
                    shape.setLockRatio(1);
                }
                else if ("Location".equalsIgnoreCase(name)) {
                    String location = child.getText();
                    if (header) {
                        if ("center".equalsIgnoreCase(location)) {
                            position = 1;
                        }
                        else if ("right".equalsIgnoreCase(location)) {
                            position = 2;
                        }
                    }
                    else if ("center".equalsIgnoreCase(location)) {
                        position = 4;
                    }
                    else if ("right".equalsIgnoreCase(location)) {
                        position = 5;
                    }
                    else {
                        position = 3;
                    }
                }

                --index;
            }

            shape.setSize(pictureWidth, pictureHeight);
            // A later picture for the same sheet and slot replaces an earlier one.
            this.headerFooterPictures[this.sheetIndex][position] = shape;
        }
    }

    /**
     * Resolves both paths to canonical form, so ".." segments and symbolic links are settled
     * before the prefix test. Path.startsWith compares whole name elements, so a sibling directory
     * whose name merely begins with the same text does not count as inside. Any IOException during
     * resolution yields false, and the picture path is then left unset.
     */
    private static boolean isInsideDirectory(String directory, String path) {
        try {
            // An empty directory (a base path with no separator) is treated as the current working
            // directory.
            File base = new File(directory.length() == 0 ? "." : directory).getCanonicalFile();
            File target = new File(path).getCanonicalFile();
            return target.toPath().startsWith(base.toPath());
        }
        catch (IOException e) {
            return false;
        }
    }

    private byte parseCommentsLayout(String layout) {
        if ("SheetEnd".equalsIgnoreCase(layout)) {
            return 1;
        }

        if ("InPlace".equalsIgnoreCase(layout)) {
            return 2;
        }

        // Unknown layouts map to 0.
        return 0;
    }

    private byte parsePrintErrors(String errorMode) {
        if ("Blank".equalsIgnoreCase(errorMode)) {
            return 1;
        }

        if ("Dash".equalsIgnoreCase(errorMode)) {
            return 2;
        }

        if ("NA".equalsIgnoreCase(errorMode)) {
            return 3;
        }

        return 0;
    }

    /**
     * A null style leaves the page record untouched. pageSetupIndex must already be valid, since
     * every write goes to it.
     */
    private void applyPageStyle(Style style) {
        if (style == null) {
            return;
        }

        Object margin = style.getAttribute("margin");
        if (margin != null) {
            this.applyPageMargins(margin.toString());
        }

        Object value = style.getAttribute("mso-header-margin");
        if (value != null) {
            // An unparsable header margin falls back to 1.3 before the length conversion.
            float headerMargin = ColorParser.parseLength(value.toString(), 1.3f);
            this.pageAttributes.setValue(this.pageSetupIndex, 18, Precision.convertLength(headerMargin));
        }

        value = style.getAttribute("mso-footer-margin");
        if (value != null) {
            float footerMargin = ColorParser.parseLength(value.toString(), 1.3f);
            this.pageAttributes.setValue(this.pageSetupIndex, 19, Precision.convertLength(footerMargin));
        }

        value = style.getAttribute("mso-header-data");
        // headerFooterTexts is indexed [0 = header, 1 = footer][sheet]. Setting either text marks
        // headerFooterSet.
        if (value != null) {
            this.headerFooterTexts[0][this.sheetIndex] = value.toString();
            this.headerFooterSet = true;
        }

        value = style.getAttribute("mso-footer-data");
        if (value != null) {
            this.headerFooterTexts[1][this.sheetIndex] = value.toString();
            this.headerFooterSet = true;
        }

        value = style.getAttribute("mso-page-orientation");
        // The cast assumes the attribute value is a String. Any non-landscape or missing
        // orientation clears bit 0.
        if (value != null && "landscape".equalsIgnoreCase(((String) value))) {
            this.pageFlags |= 1;
            // Landscape swaps the stored page width and height
            Object width = this.pageAttributes.getValue(this.pageSetupIndex, 5);
            Object height = this.pageAttributes.getValue(this.pageSetupIndex, 6);
            // Width and height that were never set get fallback values before the swap. Because of
            // this, the swapped record always holds both values.
            if (width == null) {
                width = Double.valueOf(595.3499755859375);
            }

            if (height == null) {
                height = Double.valueOf(842.0);
            }

            // Width goes into slot 6 and height into slot 5, which swaps the stored dimensions.
            // Applying this twice to the same record swaps them back.
            this.pageAttributes.setValue(this.pageSetupIndex, 6, width);
            this.pageAttributes.setValue(this.pageSetupIndex, 5, height);
        }
        else {
            this.pageFlags &= 0xFFFFFFFE;
        }

        margin = style.getAttribute("mso-horizontal-page-align");
        if (margin != null && "center".equalsIgnoreCase(((String) margin))) {
            this.pageAttributes.setValue(this.pageSetupIndex, 28, (byte) 1);
        }

        margin = style.getAttribute("mso-vertical-page-align");
        if (margin != null && "center".equalsIgnoreCase(((String) margin))) {
            this.pageAttributes.setValue(this.pageSetupIndex, 29, (byte) 1);
        }

        // Slots 12 and 14 are always zeroed, whatever the style specifies.
        this.pageAttributes.setDouble(this.pageSetupIndex, 12, 0.0);
        this.pageAttributes.setDouble(this.pageSetupIndex, 14, 0.0);
    }

    private void applyPageMargins(String margins) {
        // Margins follow the CSS shorthand order top, right, bottom, left, and are written to
        // slots 11, 16, 13 and 15. With fewer values, only the leading ones are set; there is no
        // CSS-style mirroring of missing sides.
        float[] values = ColorParser.parseLengths(margins, ' ');
        int count = values.length;
        if (count > 0) {
            this.pageAttributes.setValue(this.pageSetupIndex, 11, Precision.convertLength(values[0]));
        }

        if (count > 1) {
            this.pageAttributes.setValue(this.pageSetupIndex, 16, Precision.convertLength(values[1]));
        }

        if (count > 2) {
            this.pageAttributes.setValue(this.pageSetupIndex, 13, Precision.convertLength(values[2]));
        }

        if (count > 3) {
            this.pageAttributes.setValue(this.pageSetupIndex, 15, Precision.convertLength(values[3]));
        }
    }

    private void applySheetView(Node node, SheetModel2 sheet) throws Exception {
        if (node.getNodeType() != Node.ELEMENT_NODE || this.compatMode) {
            return;
        }
        List list = ((Element)node).content(false);
        if(list == null){
            return;
        }
        this.document = sheet.getDoorData();
        Object optionsObj = this.document.getAt(210, 1);
        if (optionsObj == null) {
            this.baseIndex = setupDefaultFormats(this.document)[0];
        } else {
            this.baseIndex = ((int[]) optionsObj)[0];
        }
        
        int topRow = 0;
        int leftCol = 0;
        float hSplit = 0.0F;
        float vSplit = 0.0F;
        int topRowBottom = 0;
        int leftColRight = 0;
        boolean splitMode = false;
        
        this.document.setAt(this.baseIndex, 3, Boolean.TRUE);
        String string_FREEZEPANES = "FREEZEPANES";
        String string_ACTIVEPANE = "ACTIVEPANE";
        String string_FITTOPAGE = "FITTOPAGE";
        String string_ZEROHEIGHT = "ZEROHEIGHT";
        
        String string_NoSummaryRowsBelowDetail = "NoSummaryRowsBelowDetail";
        String string_NoSummaryColumnsRightDetail = "NoSummaryColumnsRightDetail";
        
        boolean isRowBelow = true;
        boolean isColumnRight = true;
        boolean[] protectParasArray = null;
        
        boolean isProtect = false;
        boolean isProtectByUser = false;
        int len = list.size();
        for (int index = 0; index < len; ++index) {
         Node cur = (Node) list.get(index);
            String nodeName = cur.getName();
            if ("DefaultRowHeight".equalsIgnoreCase(nodeName)) {
                // DefaultRowHeight arrives in twips; dividing by 15 and adding 0.5 rounds to the
                // nearest whole unit, so 300 gives 20.
                this.defaultRowHeight = (int) (NumberParser.parseInt(cur.getText()) / 15 + 0.5D);
                this.document.setAt(201, 6,
                        Precision.toValue(this.defaultRowHeight));
            } else if ("TopRowVisible".equalsIgnoreCase(nodeName)) {
                topRow = NumberParser.parseInt(cur.getText());
            } else if ("LeftColumnVisible".equalsIgnoreCase(nodeName)) {
                leftCol = NumberParser.parseInt(cur.getText());
            } else if ("LeftColumnRightPane".equalsIgnoreCase(nodeName)) {
                leftColRight = NumberParser.parseInt(cur.getText());
            } else if ("TopRowBottomPane".equalsIgnoreCase(nodeName)) {
                topRowBottom = NumberParser.parseInt(cur.getText());
            } else if ("Panes".equalsIgnoreCase(nodeName)) {
                // Panes reads topRow, leftCol, topRowBottom and leftColRight as they stand at this
                // point, so those elements must come before Panes in the input or their zero
                // defaults are used.
                importPanes(cur, topRow, leftCol, topRowBottom, leftColRight,
                        splitMode);
            } else if ("ZOOM".equalsIgnoreCase(nodeName)) {
                float f = NumberParser.parseFloat(cur.getText());
                if (f > 9 && f < 401) {
                    this.document.setAt(this.baseIndex,
                            11, f / 100F);
                }
            } else if ("PageBreakZoom".equalsIgnoreCase(nodeName)) {
                float f = NumberParser.parseFloat(cur.getText());
                if (f > 9 && f < 401) {
                    this.document.setAt(this.baseIndex,
                            10, f / 100F);
                }
            } else if ("DisplayFormulas".equalsIgnoreCase(nodeName)) {
                this.document.setAt(this.baseIndex, 6,
                        Boolean.TRUE);
            } else if ("DoNotDisplayZeros".equalsIgnoreCase(nodeName)) {
                this.document.setAt(this.baseIndex, 9,
                        Boolean.FALSE);
            } else if ("Selected".equalsIgnoreCase(nodeName)) {
                this.formatSet.add(this.selectedIndex);
            } else if ("FrozenNoSplit".equalsIgnoreCase(nodeName)
                    || string_FREEZEPANES.equals(nodeName)) {
            	 // This flag must be set before SplitHorizontal and SplitVertical are read,
            	 // because it decides whether their values are row or column counts or twip
            	 // distances.
            	 splitMode = true;
            }else if ("SplitHorizontal".equalsIgnoreCase(nodeName)) {
                float value = NumberParser.parseInt(cur.getText());
                float value1;
                if (splitMode) {
                    // In frozen mode the split position counts rows from the top visible row, so a
                    // value of 3 with topRow 10 gives row 13.
                    value1 = value + topRow;
                } else {
                	// In unfrozen mode the value is a twip distance, rounded to the nearest
                	// twentieth, so 610 gives 31.
                	value1 =(int)(value / 20f + 0.5d);
                }
                hSplit = value1;
                this.document.setAt(this.baseIndex, 1,hSplit);
            } else if ("SplitVertical".equalsIgnoreCase(nodeName)) {
               float value = NumberParser.parseInt(cur.getText());
               float value1;
               if (splitMode) {
                   value1 = value + leftCol;
               } else {
                   // As with the horizontal split, 410 twips gives 21.
                   value1 =(int)(value / 20f + 0.5d);
               }
               vSplit = value1;
               this.document.setAt(this.baseIndex, 0,vSplit);
           } else if ("DoNotDisplayGridlines".equalsIgnoreCase(nodeName)) {
                this.document.setAt(this.baseIndex, 3,
                        Boolean.FALSE);
            } else if ("DoNotDisplayHeadings".equalsIgnoreCase(nodeName)) {
                this.document.setAt(this.baseIndex, 5,
                        Boolean.FALSE);
            } else if ("GridlineColorIndex".equalsIgnoreCase(nodeName)) {
                // Palette indices in the input start at 8, so 8 maps to palette entry 0; only 56
                // entries are accepted, and values outside that range leave the gridline colour
                // unset.
                int ci = (int) NumberParser.parseFloat(cur.getText()) - 8;
                if (ci >= 0 && ci < 56) {
                    this.document.setAt(this.baseIndex,
                            4, this.palette[ci].getRGB());
                }
            } else if ("Visible".equalsIgnoreCase(nodeName)) {
                String value = cur.getText();
                if ("SheetVeryHidden".equalsIgnoreCase(value)) {
                    this.document.setAt(201,
                            4,
                            12);
                } else if ("SheetHidden".equalsIgnoreCase(value)) {
                    this.document.setAt(201, 4,
                            4);
                }
            } else if ("TabColorIndex".equalsIgnoreCase(nodeName)) {
                // A missing or unparsable index falls back to 8, which maps to palette entry 0. No
                // range check is made here, so an index above 63 or below 8 throws.
                this.document.setAt(201, 27,
                        this.palette[NumberParser.parseInt(cur.getText(), 8) - 8].getRGB());
            } else if ("Print".equalsIgnoreCase(nodeName)) {
                this.parsePageSetup(cur);
            } else if(string_ACTIVEPANE.equalsIgnoreCase(nodeName)){
            	int value = (int)NumberParser.parseFloat(cur.getText());
            	// Pane numbering is swapped here: input pane 0 and pane 3 trade places, and panes
            	// 1 and 2 keep their numbers.
            	if(value==0){
            		value=3;
            	}else if(value==3){
            		value=0;
            	}
                this.document.setAt(this.baseIndex,
                        2, value);
            } else if("ShowPageBreakZoom".equalsIgnoreCase(nodeName)){
            	 this.document.setAt(this.baseIndex,
                         8, Boolean.TRUE);
            }else if (string_FITTOPAGE.equalsIgnoreCase(nodeName)) {
            	sheet.getPageSetup().setLocked(true);
            }else if(string_ZEROHEIGHT.equalsIgnoreCase(nodeName)){
            	 {
                  Integer object = (Integer)this.document.getAt( 201, 4);
                  // Bit 1 is ORed into the existing flags at this key, so the hidden states
                  // written by Visible (12 or 4) are kept.
                  int value = (object!=null? object.intValue():0) | 1;

                  this.document.setAt(201, 4, value);
                  // One formatter is reused if it exists; otherwise it is created lazily and bound
                  // to this sheet before forced redraw is turned on.
                  if(this.cellFormatter!=null?true:false){
                  	this.cellFormatter.attachSheet(sheet);
                  }else{
                  	this.cellFormatter = new CellStore(this.styleTable);
                  	cellFormatter.attachSheet(sheet);
                  }
                  this.cellFormatter.setForceRedraw(true);
            	 }
            }else if(string_NoSummaryRowsBelowDetail.equalsIgnoreCase(nodeName)){
            	isRowBelow = false;
            }else if(string_NoSummaryColumnsRightDetail.equalsIgnoreCase(nodeName)){
            	isColumnRight = false;
            }else if("ProtectContents".equalsIgnoreCase(nodeName)){
            	isProtect = true;
            	if(protectParasArray==null){
            		// The array is created on the first ProtectContents only. Entries 0, 1 and 15
            		// start true; later Allow and EnableSelection elements change the rest. Allow
            		// elements that appear before ProtectContents are ignored, because the array
            		// is still null then.
            		protectParasArray = new boolean[16];
            		protectParasArray[15] = true;
            		protectParasArray[0] = true;
            		protectParasArray[1] = true;
            	}
            	// ProtectContents, ProtectObjects and ProtectScenarios all write the same flag, so
            	// the last of them in document order decides it.
            	isProtectByUser = "true".equalsIgnoreCase(cur.getText())?true:false;
            }else if("ProtectObjects".equalsIgnoreCase(nodeName)){
            	isProtectByUser = "true".equalsIgnoreCase(cur.getText())?true:false;
            }else if("ProtectScenarios".equalsIgnoreCase(nodeName)) {
            	isProtectByUser = "true".equalsIgnoreCase(cur.getText())?true:false;
            } else if("EnableSelection".equalsIgnoreCase(nodeName)){
                if ( "NoSelection".equalsIgnoreCase(cur.getText()) && protectParasArray != null) {
                    // NoSelection clears entries 0 to 14 and leaves entry 15 set.
                    int i = 0,n = 15;
                    for (; i < n; i++) {
                        protectParasArray[i] = false;
                    }
                }else if ( "UnlockedCells".equalsIgnoreCase(cur.getText()) && protectParasArray != null) {
                    protectParasArray[0] = false;
                }
            } else if (protectParasArray!=null) {
            	protectParasArray = applyAllowFlag(nodeName, protectParasArray);
            }
        }
        // The split code combines direction and mode. Frozen panes use 12, 8 and 4, and plain
        // splits use 3, 2 and 1, for both splits, vertical only and horizontal only.
        if (hSplit > 0 && vSplit > 0) {
            int value;
            if (splitMode) {
                value = 12;
            } else {
                value = 3;
            }
            this.document.setAt( this.baseIndex, 7,
                    value);
        } else if (vSplit > 0) {
            int value;
            if (splitMode) {
                value = 8;
            } else {
                value = 2;
            }
            this.document.setAt(this.baseIndex, 7,
                    value);
        } else if (hSplit > 0) {
            int value;
            if (splitMode) {
                value = 4;
            } else {
                value = 1;
            }
            this.document.setAt(this.baseIndex, 7,
                    value);
        }
        if(!isRowBelow || !isColumnRight){
       	 // Bit 0 is set when summary rows are below (1) and cleared otherwise (-2 keeps every
       	 // other bit). Bit 1 is then set or cleared for columns, and the result is stored as the
       	 // low byte.
       	 int object = isRowBelow?1:-2;
       	 if(isColumnRight){
       		 object |=2;
       	 }else{
       		 object &=0xfd;
       	 }
       	 this.document.putObject( 217,1, new byte[]{(byte)object, 0, 0});
        }
        
        if(isProtect&&protectParasArray!=null){
        	if(!isProtectByUser){
	    		boolean can = true;
	    		// When only the two default selection rights are set, flags are applied only if
	    		// some right from 2 to 14 is also granted.
	    		if (protectParasArray[0]
	    		                 			&& protectParasArray[1]) {
	    		                 		// 默认可选定 lock/unlockcells
	    		                 		can = false;
	    		                 	}

	    		                 	for (int i = 2; i < 15; i++) {
	    		                 		if (protectParasArray[i]) {
	    		                 			can = true;
	    		                 			break;
	    		                 		}
	    		                 	}

	    		                 	if (can) {
	    		                 		ProtectionHandler.setProtectionFlags(sheet, protectParasArray);
	    		                 	}
        	}else{
        		ProtectionHandler.protectRange(sheet, -1, protectParasArray);
        	}
            int cstart = 0;
            int rstart =0;
            Object pass=null;
        }

    }

    /**
     * Maps each Allow element to its slot from 2 to 12 in the protection array. The array is
     * changed in place and returned; unknown names leave it unchanged.
     */
    private boolean[] applyAllowFlag(String nodeName,
			boolean[] protectParasArray) {
		if ("AllowFormatCells".equalsIgnoreCase(nodeName)) {
			protectParasArray[2] = true;
		} else if ("AllowSizeCols".equalsIgnoreCase(nodeName)) {
			protectParasArray[3] = true;
		} else if ("AllowSizeRows".equalsIgnoreCase(nodeName)) {
			protectParasArray[4] = true;
		} else if ("AllowInsertCols".equalsIgnoreCase(nodeName)) {
			protectParasArray[5] = true;
		} else if ("AllowInsertRows".equalsIgnoreCase(nodeName)) {
			protectParasArray[6] = true;
		} else if ("AllowInsertHyperlinks".equalsIgnoreCase(nodeName)) {
			protectParasArray[7] = true;
		} else if ("AllowDeleteCols".equalsIgnoreCase(nodeName)) {
			protectParasArray[8] = true;
		} else if ("AllowDeleteRows".equalsIgnoreCase(nodeName)) {
			protectParasArray[9] = true;
		} else if ("AllowSort".equalsIgnoreCase(nodeName)) {
			protectParasArray[10] = true;
		} else if ("AllowFilter".equalsIgnoreCase(nodeName)) {
			protectParasArray[11] = true;
		} else if ("AllowUsePivotTables".equalsIgnoreCase(nodeName)) {
			protectParasArray[12] = true;
		}
		return protectParasArray;
	}

    /**
     * Each Pane becomes a six-slot record: the top-left row and column, the active row and column,
     * the selection ranges and an alignment marker. The record is interned through indexOfAll, and
     * the returned index is stored under a key from 13 to 16 chosen by the pane number.
     */
    private void importPanes(Node node, int topRow, int leftCol,
            int topRowBottom, int righCol, boolean splitMode) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List list = ((Element)node).content(false);
        if(list == null){
            return;
        }
        Integer u = ColorUtil.UNSET;
        IntList indexSet = new IntList();
        for (int index = list.size() - 1; index>= 0; index--) {
           Node cur = (Node) list.get(index);
            if (!"Pane".equalsIgnoreCase(cur.getName()) || cur.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Object[] value;
            int key;
            int rstart = 0;
            int cstart = 0;
            value = new Object[6];
            // Slots 0 to 3 and 5 start as UNSET. Slot 4 is left null so the fallback below can
            // tell that no RangeSelection was seen.
            for (int j = value.length - 3; j >= 0; j--) {
                value[j] = u;
            }
            value[5] = u;
            
            List paneList = ((Element)cur).content(false);

            // Pane 3, or any number outside 0 to 2, keeps key 13 and uses the top-left origin.
            key = 13;
            
            int count = paneList != null?paneList.size():0;
            for (int j = count - 1; j >= 0; j--) {
            	Node paneCur =  (Node) paneList.get(j);
                String pName = paneCur.getName();
                String curValue =paneCur.getText();
                if ("Number".equalsIgnoreCase(pName)) {
                    int v = NumberParser.parseInt(curValue);
                	if (v == 0) {
                        value[value.length -1] = ColorUtil.ALIGN_LEFT;
                        key = 16;
                    } else if (v == 1) {
                        value[value.length -1] = ColorUtil.ALIGN_CENTER;
                        key = 14;
                    } else if (v == 2) {
                        value[value.length -1] = ColorUtil.ALIGN_RIGHT;
                        key = 15;
                    } else {
                        value[value.length-1] = u;
                    }
                    indexSet.add(v);
                } else if ("ActiveRow".equalsIgnoreCase(pName)) {
                    rstart = NumberParser.parseInt(curValue, 0);
                    value[value.length -4] = rstart;
                    
                } else if ("ActiveCol".equalsIgnoreCase(pName)) {
                    cstart = NumberParser.parseInt(curValue, 0);
                    value[value.length -3] = cstart;
                } else if ("RangeSelection".equalsIgnoreCase(pName)) {
                  CellRange[] area = this.parseRanges(curValue);
                  if (area != null) {
                      value[value.length -2] = area;
                  }
                }
                
            }
            if (value[value.length-2] == null) {
                // Without a RangeSelection, the selection defaults to the single active cell.
                value[value.length -2] = new CellRange[] { new CellRange(rstart,cstart,rstart, cstart)};
            }
            
            if (key == 13) {
                value[0] = topRow;
                value[1] = leftCol;
            } else if (key == 14) {
                value[0] = topRow;
                value[1] = righCol;
            } else if (key == 15) {
                value[0] = topRowBottom;
                value[1] = leftCol;
            } else if (key == 16) {
                value[0] = topRowBottom;
                value[1] = righCol;
            }
            this.document.setAt( this.baseIndex,key,this.document.indexOfAll(value));

        }
        // Frozen panes need a record for each of the four panes. Numbers already written above are
        // added to the 0 to 3 list as well; since addIfAbsent skips them, each pane number appears
        // once, and the extra panes get default records.
        if(splitMode){
	        Object[] value = null;
	        // key is not reset inside the loop, so pane 3 reuses the key of the previously handled
	        // number unless it is the first one processed.
	        int key = 13;
	        if ((indexSet.size() < 4 ) ) {
	       IntList array = new IntList(4);
	        	array.add(0);
	        	array.add(1);
	        	array.add(2);
	        	array.add(3);
	        	for(int k= indexSet.size()-1;k>=0;k--){
	        		array.addIfAbsent(indexSet.get(k));
	        	}
	            for (int j = array.size() - 1; j >= 0; j--) {
	                int v = array.get(j);
	                
	                value = new Object[6];
	                value[0] = u;
	                value[1] = u;
	                value[2] = u;
	                value[3] = u;
	                value[4] = new CellRange(1, 1, 1, 1);
	                value[value.length - 1] = u;
	                if (v == 0) {
	                    value[value.length - 1] = ColorUtil.ALIGN_LEFT;
	                    key = 16;
	                } else if (v == 1) {
	                    value[value.length - 1] = ColorUtil.ALIGN_CENTER;
	                    key = 14;
	                } else if (v == 2) {
	                    value[value.length - 1] = ColorUtil.ALIGN_RIGHT;
	                    key = 15;
	                } else {
	                    value[value.length - 1] = u;
	                }
	
	                if (key == 13) {
	                    value[0] = topRow;
	                    value[1] = leftCol;
	                } else if (key == 14) {
	                    value[0] = topRow;
	                    value[1] = righCol;
	                } else if (key == 15) {
	                    value[0] = topRowBottom;
	                    value[1] = leftCol;
	                } else if (key == 16) {
	                    value[0] = topRowBottom;
	                    value[1] = righCol;
	                }
	                this.document.setAt(this.baseIndex, key,this.document.indexOfAll(value));
	            }
	            array.clear();
	            array=null;
	        }
	        value=null;
        }
        indexSet.clear();
        indexSet = null;
        

    }

    /**
     * Splits a comma-separated reference list into cell ranges, keeping their order. A reference
     * that does not parse becomes an empty CellRange, so the positions still line up. A null or
     * empty input returns null. Reuses textBuffer, so it is not reentrant.
     */
    private CellRange[] parseRanges(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        this.textBuffer.setLength(0);
        this.textBuffer.append(s);
        int len = this.textBuffer.length();
        
        int tpos = 0;
        Vector rangeRefs = new Vector();
        int pos = 0;
        for (; pos < len; pos++) {
            if (this.textBuffer.charAt(pos) == ',') {
                rangeRefs.addElement(this.textBuffer.substring(tpos, pos));
                tpos = pos + 1;
            }
        }
        // Adds the part after the last comma. A trailing comma adds nothing, but empty parts
        // between commas are kept.
        if (pos > tpos) {
            rangeRefs.addElement(this.textBuffer.substring(tpos, pos));
        }
        int ranges = rangeRefs.size();
        if (ranges == 0) {
            rangeRefs = null;
            return null;
        }
        CellRange[] result = new CellRange[ranges];
        for (pos = ranges-1;pos >=0 ; pos--) {
        	 CellRange range = CellReferenceParser.parseReferenceDefault((String)rangeRefs.elementAt(pos), sheet);
            if (range != null) {
                int top = range.startRow;
                int bottom = range.endRow;
                // A single-cell reference reports -1 for its end, so the range collapses to its
                // start cell.
                if (bottom == -1) {
                    bottom = top;
                }
                int left = range.startColumn;
                int right = range.endColumn;
                if (right == -1) {
                    right = left;
                }
                result[pos] = new CellRange(top, left, bottom, right);
            } else {
                result[pos] = new CellRange();
            }
        }
        rangeRefs.clear();
        rangeRefs = null;
        return result;
    }

    /**
     * Collects column breaks in 1 to 255 and row breaks in 1 to 65535, sorts each list in
     * ascending order and stores the non-empty ones. Values out of range, including 0, are
     * dropped, and duplicates are kept.
     */
    private void importPageBreaks(Node node, DoorData doorData) {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List list = ((Element)node).content(false);
        if(list == null){
            return;
        }
        IntList colCache = new IntList();;
        IntList rowCache = new IntList();
        Node cur;
        Node sub;
        int value;
        for (int index = list.size() - 1; index >= 0; index--) {
            cur =  (Node) list.get(index);
            if (cur == null || cur.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String curName = cur.getName();
            if ("ColBreaks".equalsIgnoreCase(curName)) {
            	
            	  List list1 = ((Element)cur).content(false);
                if(list1 == null){
                     continue;
                 }
                
                for (int len = list1.size() - 1; len >= 0; len--) {
                    sub = (Node) list1.get(len);
                    if (sub == null || sub.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    String subName = sub.getName();
                    if ("ColBreak".equalsIgnoreCase(subName)) {
                    	 List list2 = ((Element)sub).content(false);
                         if(list2 == null){
                              continue;
                          }
                         
                        for (int m = list2.size() - 1; m >= 0; m--) {
                            Node cbValue = (Node) list2.get(m);
                            if (cbValue == null) {
                                continue;
                            }
                            subName = cbValue.getName();
                            if (!"Column".equalsIgnoreCase(subName)) {
                                continue;
                            }
                            value = NumberParser.parseInt( cbValue.getText());
                            if (value > 0 && value < 256) {
                                colCache.add(value);
                            }
                        }
                    }
                }
                
            } else if ("RowBreaks".equalsIgnoreCase(curName)) {
            	  List list1 = ((Element)cur).content(false);
                  if(list1 == null){
                       continue;
                   }
                  
                for (int len = list1.size() - 1; len >= 0; len--) {
                    sub = (Node) list1.get(len);
                    if (sub == null || sub.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    String subName = sub.getName();
                    if ("RowBreak".equalsIgnoreCase(subName)) {
                   	  List list2 = ((Element)sub).content(false);
                          if(list2 == null){
                               continue;
                           }
                        for (int m = list2.size() - 1; m >= 0; m--) {
                            Node rbValue = (Node) list2.get(m);
                            if (rbValue == null) {
                                continue;
                            }
                            subName = rbValue.getName();
                            if (!"Row".equalsIgnoreCase(subName)) {
                                continue;
                            }
                            value = NumberParser.parseInt(rbValue.getText());
                            if (value > 0 && value < 65536 ) {
                                rowCache.add(value);
                            }
                        }
                    }
                }
            }
        }
        if (rowCache.size() > 0) {
            int[] ia = rowCache.toArray();
            Arrays.sort(ia);
            doorData.setAt(201,
                    33, ia);
            rowCache.clear();
            rowCache = null;
        }

        if (colCache.size() > 0) {
            int[] ia = colCache.toArray();
            Arrays.sort(ia);
            doorData.setAt(201,
                    32, ia);
            colCache.clear();
            colCache = null;
        }

    }

    /**
     * Lays out TR rows, including those inside TBODY, one after another from the current position,
     * moving down by each row's span. Afterwards the cursor, rowSpan and pending buffers are
     * restored or cleared, so the table does not move the caller's position.
     */
    private void importTableRows(Node node) throws Exception {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List list = ((Element)node).content(false);
        if(list == null){
            return;
        }
        Node cur;
        Node sub;
        int index;

        if (node != null) {
            this.tagStack.push(node.getName());
        }
        int row = this.currentRow;
        int col = this.col;
        int row1 = this.rowSpan;
        for (index = 0; index < list.size(); index++) {
        	cur =  (Node) list.get(index);
            String name = cur.getName();
            if ("TR".equals(name)) {
            	// Every row starts at the column the table started at.
            	this.col = col;
                processElement(cur, createCellStyle((Element)node),false);
                this.currentRow += this.rowSpan;
                this.aborted = true;
            }else if ("TBODY".equals(name)) {
            	 List list2 = ((Element)cur).elements();
                 if(list2 == null){
                      continue;
                  }
                 int len = list2.size();
                 for(int i = 0; i< len;i++){
                	 sub = (Node) list2.get(i);
                	 if ("TR".equals(sub.getName())) {
                     	this.col = col;
                         processRoot(sub,false);
                         this.currentRow += this.rowSpan;
                         this.aborted = true;
                     }
                 }
            }
        }

        this.pendingTexts.clear();
        this.pendingStyles.clear();
        this.cellSpans.clear();
        
        this.currentRow = row;
        this.col = col;

        this.rowSpan = row1;
        // The pop matches the push made above for this table element.
        if(this.tagStack!=null?!this.tagStack.isEmpty():false){
        	this.tagStack.pop();
        }
    }

    public void importSheet(Element root) throws Exception {
        processContent(root, false,false,null);
    }

    public void processContent(Element e, boolean htmlTab, boolean flag, CellStyle2 style) throws Exception
    {
        String start = null;
        boolean parsedContent = true;
        String temp;
        String content = null;
        CellStyle2 attrs2 = null;

        String alignment = null;

        // This null check guards only the push. e.content is called unconditionally further down,
        // so a null e still fails there.
        if (e != null)
        {
            tagStack.push(e.getName());
        }

        // The caller's style is cloned before use, so changes made for this subtree never leak
        // back to the parent's style object.
        if(style==null) {
            style = new CellStyle2(workbook.getDocument());
        } else {
            style = (CellStyle2)style.clone();
        }

        // join the selectors of the enclosing styled blocks and apply them
        if (hasFrozenPane && elementStack != null && elementStack.size() > 0) {
          // Chains the fontSize strings of every stacked block, space separated, outermost first.
          // For example, entries "a", "b" and "c" give "a b c". A later entry with a null fontSize
          // is skipped, but a null first entry disables the whole chain.
          String fontSize = ((FontAttributes) elementStack.get(0)).fontSize;
          for (int i=1, sz=elementStack.size(); i<sz; i++)
            if (fontSize != null && ((FontAttributes) elementStack.get(i)).fontSize != null)
              fontSize += " " + ((FontAttributes) elementStack.get(i)).fontSize;

          if (fontSize != null)
            applyStyle(style, fontSize);
        }
        List nl = e.content(false);
        if(nl==null) {
            return;
        }
        AppContext2 app = document.getAppContext().getAppContext();
        int nodeCount = nl.size();
        for(int i=0; i<nodeCount; i++) {
            Node child = (Node)nl.get(i);

            String name = child.getName();

            // Node type 3 is a DOM text node. Its text is queued rather than written, so several
            // runs can later be merged into one cell by flushText.
            if(child.getNodeType()==3)
            {
                content = child.getStringValue();
                if(! (content==null||content.length()<=0)) {
                    CellStyle2 cellStyle = createCellStyle(e, style);
                    // These three vectors are appended in lockstep, so index i in each describes
                    // the same run. flushText relies on this and clears all three together.
                    pendingTexts.addElement(content);
                    pendingStyles.addElement(createCharAttributes(cellStyle, baseFormat));
                    cellSpans.addElement(cellStyle);
                }
            }
            else if(HTML_BI_TAG.equalsIgnoreCase(name))
            {
              start = child.getStringValue();
                // The class of the enclosing element is combined with the child tag name, for
                // example "x" plus " b" gives "x b", and the result is lowercased to match the
                // stored selector keys. A missing class leaves alignment null, and the lookup then
                // receives null.
                alignment = e.attributeValue(HTML_CLASS_TAG, true);
                if (alignment != null)
                  alignment = (alignment + " b").toLowerCase();
                attrs2 = (CellStyle2)resolveStyle(alignment, style).clone();

                if(!(start==null||start.length()<=0)) {
                    CellStyle2 cellStyle = cellStyleFrom(e, attrs2, false);
                    cellStyle.setBold(true);
                    processElement((Element)child, cellStyle);
                }
            }
            else if(HTML_H1_TAG.equalsIgnoreCase(name))
                  {
                    start = child.getStringValue();
                      alignment = e.attributeValue(HTML_CLASS_TAG, true);
                      if (alignment != null)
                        alignment = (alignment + " h1").toLowerCase();
                      // The heading branches clone the result of getStyle directly. A null return
                      // there would fail on clone.
                      attrs2 = (CellStyle2)getStyle(alignment).clone();

                    if(!(start==null||start.length()<=0)) {
                        CellStyle2 cellStyle = createCellStyle(e, attrs2);
                        cellStyle.setBold(true);
                        // A heading gets borderType 2 only when its resolved style did not already
                        // set a border.
                        if (! cellStyle.borderSet) {
                          cellStyle.borderSet = true;
                          cellStyle.borderType = 2;
                        }
                        int key = styleTable.indexOfStyle(cellStyle);
                        // Heading text is parsed as a cell value and written at column 0 of
                        // currentRow, which is then recorded in bodyRange. The queued pendingTexts
                        // are not flushed first.
                        CellData cd = CellPool.findOrCreateCell(sheet.evaluateFormula(start, 0, 0), key);
                        sheet.setCellData(currentRow, 0, cd);
                        bodyRange.add(currentRow);
                      currentRow++;
                    }
                  }
                  else if(HTML_H2_TAG.equalsIgnoreCase(name))
                  {
                    start = child.getStringValue();
                    alignment = e.attributeValue(HTML_CLASS_TAG, true);
                    if (alignment != null)
                      alignment = (alignment + " h2").toLowerCase();
                    attrs2 = (CellStyle2)getStyle(alignment).clone();

                    if(!(start==null||start.length()<=0)) {
                        CellStyle2 cellStyle = createCellStyle(e, attrs2);
                        cellStyle.setBold(true);

                        if (! cellStyle.borderSet) {
                          cellStyle.borderSet = true;
                          cellStyle.borderType = 2;
                        }

                        // h2 alone forces an 18 point font, and it advances two rows instead of
                        // one, which leaves a blank row after it.
                        cellStyle.fontSize = 18.0F;
                        int key = styleTable.indexOfStyle(cellStyle);
                        CellData cd = CellPool.findOrCreateCell(sheet.evaluateFormula(start, 0, 0), key);
                        sheet.setCellData(currentRow, 0, cd);
                        bodyRange.add(currentRow);
                      currentRow+=2;
                    }
                  }
                  else if(HTML_H3_TAG.equalsIgnoreCase(name))
                  {
                    start = child.getStringValue();
                    alignment = e.attributeValue(HTML_CLASS_TAG, true);
                    if (alignment != null)
                      alignment = (alignment + " h3").toLowerCase();
                    attrs2 = (CellStyle2)getStyle(alignment).clone();

                    if(!(start==null||start.length()<=0)) {
                        CellStyle2 cellStyle = createCellStyle(e, attrs2);
                        cellStyle.setBold(true);
                        if (! cellStyle.borderSet) {
                          cellStyle.borderSet = true;
                          cellStyle.borderType = 2;
                        }
                        int key = styleTable.indexOfStyle(cellStyle);
                        CellData cd = CellPool.findOrCreateCell(sheet.evaluateFormula(start, 0, 0), key);
                        sheet.setCellData(currentRow, 0, cd);
                        bodyRange.add(currentRow);
                      currentRow++;
                    }
                  }
                  else if(HTML_H4_TAG.equalsIgnoreCase(name))
                  {
                    start = child.getStringValue();
                    alignment = e.attributeValue(HTML_CLASS_TAG, true);
                      if (alignment != null)
                        alignment = (alignment + " h4").toLowerCase();
                    attrs2 = (CellStyle2)getStyle(alignment).clone();

                    if(!(start==null||start.length()<=0)) {
                      CellStyle2 cellStyle = createCellStyle(e, attrs2);
                      cellStyle.setBold(true);

                      if (! cellStyle.borderSet) {
                        cellStyle.borderSet = true;
                        cellStyle.borderType = 2;
                      }
                      int key = styleTable.indexOfStyle(cellStyle);
                      CellData cd = CellPool.findOrCreateCell(sheet.evaluateFormula(start, 0, 0), key);
                      sheet.setCellData(currentRow, 0, cd);
                      bodyRange.add(currentRow);
                      currentRow++;
                    }
                  }
            else if(HTML_TABLE_TAG.equalsIgnoreCase(name))
            {
            	// currentTag is saved here and restored after the nested table, so that ".class"
            	// scoping applies only inside this table.
            	String old = currentTag;
            	// The class is read from the parent element e, not from the table child. The table
            	// styling therefore follows the container's class.
            	temp = e.attributeValue(HTML_CLASS_TAG, false);
            	if(temp!=null)
            	{
            		attrs2 = (CellStyle2)resolveStyle(temp, style).clone();
            		CellStyle2 tableStyle = createCellStyle((Element) child, attrs2);
            		if (temp != null)
            	          { // assign to our current "dot tag"
            	            currentTag = '.' + temp;
            	            applyStyle(tableStyle, currentTag);
            	          }

            	        int key = styleTable.indexOfStyle(tableStyle);
            	        processTableElement((Element) child, key, htmlTab, flag);

            	        currentTag = old;

            	      }
            	else
            	{
            		CellStyle2 tableStyle = createCellStyle(e);

            	         if (tableStyle != null) {
            	           int styleIndex = styleTable.indexOfStyle(tableStyle);
            	           // A table without a class but with a derivable parent style is
            	           // processed with htmlTab and flag forced to false. Without any style
            	           // the plain processTable path is used.
            	           processTableElement((Element) child, styleIndex, false, false);
            	         }
            	         else
            	        	 processTable((Element) child);
            	}
            }
            else if(HTML_DIV_TAG.equalsIgnoreCase(name) || HTML_FORM_TAG.equalsIgnoreCase(name))
            {
        	    Element div = (Element)child;
                temp = div.attributeValue(HTML_STYLE_TAG, true);

                String className = div.attributeValue(HTML_CLASS_TAG, true);
                List list2 = div.content();

                parsedContent = true;
         // A styled or classed div or form first flushes the queued text onto its own row when
         // hasFrozenPane is set. Its selector is then pushed for the duration of the recursive
         // call and popped afterwards, which keeps elementStack balanced.
         if (temp != null || className != null)
              {
                if (hasFrozenPane && flushText(true))
                  currentRow++;

                if (hasFrozenPane && elementStack != null)
                  elementStack.add(buildSelector(div));

                processContent((Element) child, htmlTab, false, cellStyleFrom(e, style, false));
                parsedContent = false;

                if (hasFrozenPane && elementStack != null)
                  elementStack.remove(elementStack.size() - 1);
              }

                else if(child.getNodeType()!=3) {
                    int n = list2==null?0:list2.size();
                    // An unstyled element is recursed into only when it has exactly one child node
                    // and its name is DIV. Every other unstyled div or form is scanned only for
                    // shapes.
                    if(n==1 && HTML_DIV2_TAG.equalsIgnoreCase(div.getName())) {
                        processContent((Element)child, htmlTab, false, cellStyleFrom(e, style, false));
                        parsedContent = false;
                    }
                }

              // parsedContent stays true only if nothing above recursed into the element. This
              // prevents the same content from being both laid out and turned into shapes.
              if (parsedContent)
                processShapes(div);
            }
            else if(HTML_SPAN_TAG.equalsIgnoreCase(name))
            {
                  start = child.getStringValue();
                    alignment = e.attributeValue(HTML_CLASS_TAG, true);
                    if (alignment != null)
                      alignment = (alignment + " span").toLowerCase();
                    attrs2 = (CellStyle2)getStyle(alignment).clone();

                    if(!(start==null||start.length()<=0)) {
                        CellStyle2 cellStyle = cellStyleFrom(e, attrs2, false);
                        processElement((Element)child, cellStyle);
                    }
            }
            else if(HTML_P_TAG.equalsIgnoreCase(name))
            {
                start = child.getStringValue();
                alignment = e.attributeValue(HTML_CLASS_TAG, true);
                if (alignment != null)
                  alignment = (alignment + " p").toLowerCase();
                attrs2 = (CellStyle2)resolveStyle(alignment, style).clone();
                if(!(start==null||start.length()<=0)) {
                    // When text is pending, commitPending is called twice with the same style
                    // before the paragraph is processed. Otherwise, in frozen-pane mode, a blank
                    // row is left between paragraphs after the first row.
                    if(pendingTexts.size() > 0) {
                        commitPending(addStyle(style));
                        commitPending(addStyle(style));
                    } else if (hasFrozenPane && currentRow > 0) {
                        currentRow++;
                    }
                    CellStyle2 cellStyle = cellStyleFrom(e, attrs2, false);
                    processParagraph((Element)child, cellStyle);
                }
            }
            else if(HTML_BR_TAG.equalsIgnoreCase(name))
            {
                // A line break ends the current cell only outside table context and only at column
                // 0. A true return from flushText means a row was written, so the row advances.
                if(!(htmlTab || col != 0)) {
                  if(flushText(true)) {
                    currentRow++;
                          }
                }
            }
            else if (HTML_IMAGE_TAG.equalsIgnoreCase(name))
            {
              String link = ((Element) child).attributeValue(HTML_SRC_TAG, true);
              String path;
              // A failure to resolve the URL is swallowed, and the raw src value is used as the
              // path instead.
              try {
                link = ColorParser.resolveUrl(basePath, link, context.remote).getPath();
              } catch (Exception err) {
                ;
              }

              path = link;
              link = ImageUtils.normalizePath(path);
              PictureObject ob = new PictureObject(app, link, document);

              // The image is anchored at row 0, column 0 with zero offsets, whatever the current
              // row, and sized to the picture's physical size. It is added without an undo record.
              ISolidObject pob = new ShapeObject(document, ob, 75, null, null);
              pob.setFCReadFlag(true);
              pob.setStartRow(0);
              pob.setStartColumn(0);
              pob.setStartCellHorScale(0F);
              pob.setStartCellVerScale(0F);
              pob.setSize(ob.getPhysicalWidth(), ob.getPhysicalHeight());

              SheetShapeModel model = (SheetShapeModel) sheet.getShapeModel();
              model.addObjectNoUndo(pob, false);
            }
        }
        if(tagStack!=null && !tagStack.isEmpty()) {
            tagStack.pop();
        }
    }

    /**
     * Writes all queued runs as a single cell at column 0 of currentRow and clears the queues.
     * Several runs become one paragraph object, and a single run is stored as is. The style comes
     * from the first run's span. When flag is true, the row is also recorded in bodyRange, which
     * is created on demand. The return value is true only when something was written, and callers
     * use it to decide whether to advance currentRow.
     */
    final boolean flushText(boolean flag)
    {
      CellData cd;
      int key;
      if (pendingTexts != null && pendingTexts.size() > 0)
      {
        // mergeRuns runs before the size test, so adjacent runs may already have been combined and
        // the single-run path may then apply.
        mergeRuns();
        Object text = null;

        // A null cellSpans gives NO_STYLE (-1). Otherwise cellSpans.get(0) assumes at least one
        // entry, which holds while the three queues stay in lockstep.
        key = cellSpans != null ? addStyle((CellStyle2) cellSpans.get(0)) : NO_STYLE;

        if (pendingTexts.size() > 1)
        {
            text = buildParagraph();
        }
        else
          text = pendingTexts.get(0);

        cd = CellPool.findOrCreateCell(text, key);

        if (cd != null)
          sheet.setCellData(currentRow, 0, cd);
        pendingTexts.clear();
        pendingStyles.clear();

        cellSpans.clear();

        if (flag)
        {
          if (bodyRange == null)
            bodyRange = new IntList();
          bodyRange.add(currentRow);
        }

        return true;
      }

      return false;
    }

    private ISolidObject processShapes(Element e) throws Exception
    {
        List nl = e.content(false);
        if(nl==null) {
            return null;
        }

        ISolidObject shape = null;

        int nodeCount = nl.size();
        for(int i=0; i<nodeCount; i++) {
            Node node = (Node)nl.get(i);

            String name = node.getName();

            if(HTML_SPAN_TAG.equalsIgnoreCase(name)) {
                  processShapes((Element)node);
            } else if(HTML_XML_TAG.equalsIgnoreCase(name)) {
                // An xml block yields a shape. For object type 10, cellFormatter.setMargins is
                // called with the shape's comment row and comment column, the constant 32716 and
                // the shape's column number.
                shape = createShape((Element)node);
                if(shape!=null && shape.getObjectType()==10) {
                    cellFormatter.setMargins(shape.getCommentRow(),
                      shape.getCommentColumn(), 32716,
                      shape.getColumnNumber());
                }
            } else if(HTML_NOV01.equalsIgnoreCase(name) || HTML_DIV2_TAG.equalsIgnoreCase(name)) {
                // Text is attached only to a shape created earlier in the same child list. A text
                // block that comes before its xml block is ignored.
                if(shape!=null) {
                    attachTextData((Element)node, shape);
                }
            } else if(HTML_TABLE_TAG.equalsIgnoreCase(name)) {
                processTable((Element)node);
            }
        }
        return shape;
    }

    private ISolidObject createShape(Element e)
    {
        List nl = e.content(false);
        if(nl==null) {
            return null;
        }

        String name;
        Node node;

        int nodeCount = nl.size();
        for(int i=0; i<nodeCount; i++) {
            node = (Node)nl.get(i);
            name = node.getName();

            if(app.docx.drawing.ShapeContext.isShapeTag(name, true) && !HTML_IE_SHAPETYPE.equalsIgnoreCase(name)) {
                hasShape = true;
                this.cellBuilder.init(basePath, this.styleSheet, this.context, NO_STYLE);
                // The shape is anchored one row above currentRow, so it lines up with the row just
                // flushed. With currentRow at 0 this anchor is -1.
                cellBuilder.setAnchor(currentRow-1, 0);
                cellBuilder.parseShape((Element)node, 1, false);
                return cellBuilder.getShape();
            }
        }
        return null;
    }

    private void attachTextData(Element src, ISolidObject shape)
    {
        // The preferred text source is a DIV inside a SPAN. When there is no SPAN, src itself is
        // used. When there is a SPAN but no DIV inside it, no text is attached.
        Node node = ColorParser.findChild(src, HTML_SPAN_TAG);
        Element text_e = null;

        if(node!=null) {
            node = ColorParser.findChild(node, HTML_DIV2_TAG);
            if(node!=null) {
                text_e = (Element)node;
            }
        } else {
            text_e = src;
        }

        if(text_e!=null) {
            TextContent textdata = null;
            SolidContentInterface data = shape.getDataByPointer();

            if(data instanceof TextContent) {
                textdata = (TextContent)data;
            } else {
                textdata = new TextContent(document, 12);
                shape.setDataByPointer(textdata);
            }

            buildTextRuns(text_e, textdata, document);
        }
    }

    protected void buildTextRuns(Element parent, TextContent data, DoorData document)
    {
        List nl, nl1;

        nl = parent.content(false);
        if(nl==null) {
            return;
        }

        DocumentModel f = EditorHelper.getNavigationService().getTextHandler(document, 12).getModel();

        Vector textRuns = new Vector();

        // Every run list starts with a start run, so len < 2 below means that no font element
        // contributed any text.
        textRuns.addElement(TextEditUtil.createStartRun(f, null, 0L, 0L));

        int nodeCount = nl.size();
        for(int i=0; i<nodeCount; i++) {
            Node span = (Node)nl.get(i);
            // Only element nodes named font are read. Text and other tags directly under the
            // parent are skipped.
            if(!FONTS.equalsIgnoreCase(span.getName()) || span.getNodeType()!=1) {
                continue;
            }

            nl1 = ((Element)span).content(false);
            // A font element with no content list becomes a paragraph break run holding just '\r',
            // styled by its class.
            if(nl1==null) {
                textBuffer.setLength(0);
                CellStyle2 font = getStyle(((Element)span).attributeValue(HTML_CLASS_TAG, true));
                textBuffer.append((char)13); // '\r'

                textRuns.addElement(TextEditUtil.createRun(f,
                                createCharAttributes(font, f),
                                textBuffer.toString().toCharArray()
                                ));
                continue;
            }
            textBuffer.setLength(0);

            // get the font
            CellStyle2 fontSpec = getStyle(((Element)span).attributeValue(HTML_CLASS_TAG, true));
            // Without a class attribute, the style comes from the font element's own attributes,
            // replacing the getStyle result.
            if(((Element)span).attributeValue(HTML_CLASS_TAG, true)==null) {
                fontSpec = ColorParser.styleFromFont(document, span);
            }
            // get the text from the font tag
            textBuffer = collectText(nl1, textBuffer, fontSpec, false);
            if(textBuffer.length()==0) {
                continue;
            }

            // the last run ends with a return key
            if(i == nodeCount-1) {
                // On the last child, a trailing NUL character is dropped and the run is closed
                // with '\r'. This holds only when the last node is a font element; otherwise no
                // final '\r' is added.
                if(textBuffer.charAt(textBuffer.length()-1) == 0) {
                    textBuffer.delete(textBuffer.length()-1, textBuffer.length());
                }
                textBuffer.append((char)13); // '\r'
            }

            textRuns.addElement(TextEditUtil.createRun(f,
                                createCharAttributes(fontSpec, f),
                                textBuffer.toString().toCharArray()
                                ));
        }

        int len = textRuns.size();
        if(len<2) {
            return;
        }

        TextRun[][] textruns = new TextRun[1][len];
        for(int i=0; i<len; i++) {
            textruns[0][i] = (TextRun)textRuns.get(i);
        }
        data.setContent(TextEditUtil.createContent(12, f, document, textruns), null);
    }

    private StringBuffer collectText(List list, StringBuffer buffer,
      CellStyle2 font, boolean removeNbsp)
    {
        int i, n;
        String tag;
        Node e;

        n = list.size();
        for(i=0; i<n; i++) {
            e = (Node)list.get(i);
            tag = e.getName();

            if(HTML_I_TAG.equalsIgnoreCase(tag)) {
                // These branches change the shared font object in place. Formatting from a nested
                // tag therefore stays in effect for every later sibling in the same run, not only
                // for the tag's own text.
                font.fontStyleSet = true;
                font.fontStyle |= 0x2;
                font.italic = true;

                if(((Element)e).content(false)!=null) {
                    collectText(((Element)e).content(false), buffer, font, removeNbsp);
                }
            } else if(HTML_BI_TAG.equalsIgnoreCase(tag)) {
                font.bold = true;
                font.fontStyleSet = true;
                font.fontStyle |= 0x1;

                if(((Element)e).content(false)!=null) {
                    collectText(((Element)e).content(false), buffer, font, removeNbsp);
                }
            } else if(HTML_U_TAG.equalsIgnoreCase(tag)) {
                font.underlineSet = true;
                // Underline takes the text colour only when a colour was already set on this font.
                font.underlineType = 0x2;

                if(font.colorSet) {
                    font.underlineColorSet = true;
                    font.underlineColor = font.color;
                }

                // Unlike the sibling branches, this recursion has no null check on the content
                // list.
                collectText(((Element)e).content(false), buffer, font, removeNbsp);
            } else if(HTML_S_TAG.equalsIgnoreCase(tag)) {
                font.strikeSet = true;
                font.strikeType = 0x1;
                if(((Element)e).content(false)!=null) {
                    collectText(((Element)e).content(false), buffer, font, removeNbsp);
                }
            } else if(HTML_SUP_TAG.equalsIgnoreCase(tag)) {
                font.scriptSet = true;
                font.scriptType = 0x1;
                if(((Element)e).content(false)!=null) {
                    collectText(((Element)e).content(false), buffer, font, removeNbsp);
                }
            } else if(HTML_SUB_TAG.equalsIgnoreCase(tag)) {
                font.scriptSet = true;
                font.scriptType = 0x2;
                if(((Element)e).content(false)!=null) {
                    collectText(((Element)e).content(false), buffer, font, removeNbsp);
                }
            } else if(HTML_BR_TAG.equalsIgnoreCase(tag)) {
                // A line break always appends '\n'. Any content inside it is then collected with
                // nbsp replacement controlled by the element's mso-spacerun style.
                buffer.append('\n');

                if(e.getNodeType()==1 && e.hasContent()) {
                    collectText(((Element)e).content(false), buffer, font,
                                ColorParser.hasStyleValue(e, HTML_MSO_SPACERUN, "yes", styleSheet));
                }
            } else if(HTML_SPAN_TAG.equalsIgnoreCase(tag)) {
                if(((Element)e).content(false)!=null) {
                    collectText(((Element)e).content(false), buffer, font,
                                ColorParser.hasStyleValue(e, HTML_MSO_SPACERUN, "yes", styleSheet));
                }
            } else if(e.getNodeType()==3) {
              tag = e.getText();
                if(removeNbsp) {
                    // turn non-breaking spaces into plain spaces
                    char[] arr = tag.toCharArray();
                    // U+00A0 (160) is mapped to a plain space (32) in place. This happens only
                    // when the enclosing span or break had mso-spacerun set to yes.
                    for (int ii = arr.length-1; ii >= 0; ii--)
                      if (arr[ii] == 160)
                        arr[ii] = 32;
                    tag = new String(arr);
                }
                buffer.append(tag);
            }
        }
        return buffer;
    }

    // Reads a col element: width, hidden state and outline level of the columns it spans.
    public void processColumn(Node e)
    {
        int end;
        int w;
        Element div;
        int level = 0;

        div = (Element)e;

        // columnIndex2 serves as the "no width given" sentinel. The class lookup further down runs
        // only while w still equals it.
        w = columnIndex2;
        short flags = 0;

        String body = div.attributeValue(HTML_SPAN_TAG, true);
        int len = 1;
        if(body!=null) {
            // The span attribute gives how many columns this col covers, with a default of 1. col
            // advances by this amount at the end of the method.
            len = NumberParser.parseInt(body, 1);
        }

        if(compatMode) {
            int width = NumberParser.parseInt(div.attributeValue(HTML_WIDTH_TAG, true), columnIndex2);
            if(width>0) {
                for(int i=0; i<len; i++) {
                    sheet.setColumnWidth(col+i, width, false, null);
                }
            }
        } else {

            // see if the width is specified as an attribute
            body = div.attributeValue(HTML_WIDTH_TAG, true);
            if(body!=null) {
                w = NumberParser.parseInt(body, w);
                flags |= 2;
            }

            body = div.attributeValue(HTML_STYLE_TAG, true);
                    AttributeSet as;
                    String s;
            if(body!=null) {
                        as = styleSheet.getDeclaration(body, true);
                        s = (String)as.getAttribute("display");

                        if("none".equalsIgnoreCase(s)) {
                            // display:none replaces every flag set so far with exactly 1, the
                            // hidden marker. A width found afterwards ORs in 2, so a hidden column
                            // with a width has flags 3. Hidden columns are queued into fontCache
                            // only when flags is still exactly 1.
                            flags = 1;
                        }

                        if(flags==1) {
                            Object wid = as.getAttribute("mso-width-alt");
                            if(wid!=null) {
                                // mso-width-alt is divided by 32. For example, 2048 gives 64. A
                                // result of 0 falls back to the sentinel width.
                                w = Integer.parseInt(wid.toString()) / 32;
                                if(w==0) {
                                    w = columnIndex2;
                                }
                                flags |= 2;
                            }
                        }

                        // find the width in the attributes
                        s = (String)as.getAttribute("width");
                        if(s!=null) {
                            end = s.indexOf("pt");
                            if(end>0) {
                                // A point width is converted to pixels and rounded half up. For
                                // example, 48pt at 96 dpi becomes 64 pixels.
                                w = (int)(Precision.toPixels(NumberParser.parseDouble(s.substring(0, end), columnIndex2)) + 0.5);
                            } else {
                                w = NumberParser.parseInt(s, columnIndex2);
                            }
                            flags |= 2;
                        }

            // get the outline information
            s = (String)as.getAttribute("mso-outline-level");
            if (s != null && s.length() > 0) {
                level = Integer.parseInt(s);
                if(level>0) {
                    end = col + len;
                    for(int item=col; item<end; item++) {
                        // Every column in the range col to col+len-1 gets the outline level, and
                        // any positive level sets hasLeftBorder.
                        OutlineController.setColFlag(item, level);
                    }
                    hasLeftBorder = true;
                }
            }
        }

        // no width given, look it up in the class style
            if(w==columnIndex2) {
            	body = div.attributeValue(HTML_CLASS_TAG, true);
            	if(body!=null) {
            		s = "." + body.toLowerCase();
            		Style style = (Style)cssStyles.get(s);
            		if(style!=null) {
            			s = (String)style.getAttribute(HTML_WIDTH_TAG);
            			if(s==null) {
            				// The ";width" key is tried as a second lookup for class styles that
            				// were stored with a leading separator.
            				s = (String)style.getAttribute(";"+HTML_WIDTH_TAG);
            			}
            			if(s!=null) {
            				end = s.indexOf("pt");
            				int px = s.indexOf("px");
            				if(end>0) {
            					w = (int)(Precision.toPixels(NumberParser.parseDouble(s.substring(0, end), columnIndex2)) + 0.5);
            				} else if(px>0) {
                            double dwidth = NumberParser.parseDouble(s.substring(0, px), columnIndex2);
                            // A px value is rounded half up, so 12.6px gives 13. An unparsable px
                            // value takes columnIndex2, and an explicit 0px gives a width of 0.
                            if(dwidth != 0.0) {
                                w = (int)(dwidth + 0.5);
                            } else {
            					w = 0;
            				}
            				} else {
                            w = NumberParser.parseInt(s, columnIndex2);
            				}
            				flags |= 2;
            			}
            		}
            	}
        	}
        }
        int key = NO_STYLE;
            body = div.attributeValue(HTML_CLASS_TAG, true);

            if(body!=null) {
            	key = styleIndex(body);
            }
        if(flags==1) {
            if(fontCache==null) {
                fontCache = new IntList();
            }
            end = col + len;
            for(int i=col; i<end; i++) {
                fontCache.add(i);
            }
        }

        // The node is disposed here, so the element must not be used after this point.
        e.dispose();
        // In compat mode an unclassed column only advances col. No border cell is written for it.
        if (compatMode && key < 0) {
                col += len;
            return;
            }

        // One pooled cell that carries the width, the flags, the outline level and the menu font
        // colour is filled across the whole spanned range. The cell's style key is taken from the
        // column's class.
        CellData cd = CellPool.findOrCreateCell(CellPool.createBorderCell(w, flags, level,
                UIConstants.MENU_FONTCOLOR.getRGB()), key);

        cellFormatter.fillColumn(col, col+len-1, cd);
        col += len;
    }

    public void processRoot(Node node, boolean style) throws Exception {
        processElement(node, null, style);
    }

    /**
     * 将单元节点实例化为对应的单元对象，写入单元数据表
     */
    public void processElement(Node node, CellStyle2 parentStyle, boolean style)
            throws Exception {
        processTableElement(node, parentStyle, style, false, false);
    }

    public void processTableElement(Node node, CellStyle2 parentStyle, boolean style,
            boolean fixedStyle, boolean markAsHorizontal) throws Exception {
        if (!fixedStyle) {
            cellIndex2 = 0;
        }
        int idx;
        if (node != null) {
            tagStack.add(node.getName());// 标签名存入堆栈
        }
        if (node.getNodeType() != Node.ELEMENT_NODE) { // 除标签以外的节点类型
            return;
        }
        Element elem = (Element) node;
        if (elementStack != null) {
            elementStack.add(buildSelector(elem));
        }
        rowSpan = applyRowHeight(elem, style, fixedStyle);
        String className = elem.attributeValue("class", true);// 获取节点的class属性
        CellStyle2 currentStyle;
        if (parentStyle == null) {
            currentStyle = new CellStyle2(workbook.getDefaultFont());
        } else {
            currentStyle = (CellStyle2) parentStyle.clone();// 克隆父样式
        }
        String originalCurrentTag = currentTag;
        if (className != null) {
            applyStyle(currentStyle, "." + className);
        } else {
            currentTag = currentTag + " " + elem.getName().toLowerCase();
            applyStyle(currentStyle, currentTag);
        }
        CellStyle2 rowStyle = cellStyleFrom(elem, currentStyle, false);
        String bgcolor = elem.attributeValue("bgcolor", false);
        if (bgcolor != null) {
            Color c = ColorParser.parseColor(bgcolor);
            if (c != null) {
                rowStyle.setBackground(workbook, c);
            } else {
                rowStyle.setBackground(workbook, Color.gray);
            }
        }
        if (occupiedRanges == null) {
            occupiedRanges = new Vector();
        } else if (occupiedRanges.size() > 0) {
            occupiedRanges.clear();
        }
        List content = ((Element) node).content(false);
        int rowElements = content == null ? 0 : content.size();
        // 单元格键为 100000*行号+列号
        int baseRowIndex = 100000 * currentRow;
        int startCol = col;
        Node child;
        String name;
        if (!this.inTable) {
            for (int i = 0; i < rowElements; i++) {
                Node subNode = (Node) content.get(i);
                app.format2.CellStyle2 cellStyle;
                name = subNode.getName();
                if (name == null || (!"TD".equals(name) && !"TH".equals(name))) {
                    if (subNode.getNodeType() == 3) {
                        String textContent = subNode.getText();
                        int newStyleIdx;
                        CellData c;
                        if (textContent != null) {
                            newStyleIdx = addStyle((app.format2.CellStyle2) rowStyle
                                    .clone());
                            c = game.commonkit.CellPool.findOrCreateCell(
                                    textContent, newStyleIdx);
                            sheet.setCellData(currentRow, col, c);
                        }
                        col++;
                    }
                    continue;
                }
                cellStyle = (CellStyle2) rowStyle.clone();
                String inlineStyle;
                Style cssStyle;
                if ("TH".equals(name)) {
                    boolean fontWeight = true;
                    child = subNode;
                    Element el = (Element) child;
                    String className1 = el.attributeValue("class", true);
                    if (className1 != null) {
                        cssStyle = (Style) cssStyles.get(className1);
                        if (cssStyle == null) {
                            cssStyle = (Style) cssStyles
                                    .get(className1.toLowerCase());// 更改类名的大小写
                        }
                        if (cssStyle != null) {
                            Object fontWeightValue = cssStyle
                                    .getAttribute("font-weight");
                            if (fontWeightValue != null
                                    && "normal".equals(fontWeightValue)) {
                                fontWeight = false;
                            }
                        }
                    }
                    String savedTag = currentTag;
                    currentTag = currentTag + " "
                            + ((Element) child).getName().toLowerCase();// 将当前节点名称追加到currentTag字符串末尾
                    cssStyle = (Style) cssStyles.get(currentTag);// 节点名称作样式的标签名
                    if (cssStyle == null) {
                        cssStyle = (Style) cssStyles
                                .get(currentTag.toLowerCase());// 更改标签名的大小写
                    }
                    if (cssStyle != null) {
                        Object fontWeightValue = cssStyle
                                .getAttribute("font-weight");
                        if (fontWeightValue != null
                                && "normal".equals(fontWeightValue)) {
                            fontWeight = false;
                        }
                    }
                    currentTag = originalCurrentTag + " "
                            + ((Element) child).getName().toLowerCase();
                    cssStyle = (Style) cssStyles.get(currentTag);
                    if (cssStyle == null) {
                        cssStyle = (Style) cssStyles
                                .get(currentTag.toLowerCase());
                    }
                    if (cssStyle != null) {
                        Object fontWeightValue = cssStyle
                                .getAttribute("font-weight");
                        if (fontWeightValue != null
                                && "normal".equals(fontWeightValue)) {
                            fontWeight = false;
                        }
                    }
                    currentTag = savedTag;
                    inlineStyle = el.attributeValue("STYLE", true); // 获取内联样式
                    if (inlineStyle != null) {
                        AttributeSet attrSet = styleSheet.getDeclaration(
                                inlineStyle, true);
                        Object fontWeightValue = attrSet
                                .getAttribute("font-weight");
                        if (fontWeightValue != null
                                && "normal".equals(fontWeightValue)) {
                            fontWeight = false;
                        }
                    }
                    applyHeaderStyle(cellStyle, fontWeight);
                }
                applyAutoFilter((Element) subNode);
                int cellPos = baseRowIndex + col;
                while (mergedCells.get(cellPos) == 1 || dirtyCells.get(cellPos) == 1) {
                    if (mergedCells.get(cellPos) == 1) {
                        occupiedRanges.add(new int[]{ 0, col });
                    } else {
                        occupiedRanges.add(new int[]{ 1, col });
                    }
                    col++;
                    cellPos = baseRowIndex + col;
                }
                if (i == rowElements - 1) {
                    if (attributeCache != null && "TH".equals(name)) {
                        headerRowEnd = col;
                    } else if ("TD".equals(name) && headerRowEnd != 0
                            && headerRowEnd > col) {
                        for (int j = headerRowEnd; j > col; j--) {
                            sheet.setCellData(currentRow, j,
                                    getSheetStyle(addStyle(rowStyle)));
                            if (!attributeCache.containsKey(j)) {
                                Vector v = new Vector();
                                v.add(new Integer(currentRow));
                                attributeCache.put(j, v);
                            } else {
                                ((Vector) attributeCache.get(j))
                                        .add(new Integer(currentRow));
                            }
                        }
                        for (int j = col; j >= startCol
                                && attributeCache.containsKey(j); j--) {
                            Vector v = (Vector) attributeCache.get(j);
                            int startIndex = ((Integer) v.get(0)).intValue();
                            mergeCells(startIndex, j, ((Integer) v.lastElement())
                                    .intValue() - startIndex + 1, 1);
                            attributeCache.remove(j);
                        }
                    }
                }
                processCell(subNode, (CellStyle2) cellStyle.clone(), style,
                        markAsHorizontal);
                if (colSpan != 0) {
                    currentRow -= colSpan;
                    colSpan = 0;
                }
            }
            CellData c;
            for (int i = pendingCells.size() - 1; i >= 0; i--) {
                AreaToken token = (AreaToken) pendingCells.get(i);
                if (token.row > 0 && token.col > 0) {
                    c = sheet.getCellData(token.row, token.col);
                    if (c != null) {
                        Object testValue = c.getValue();
                        idx = c.getStyleIndex();
                        if (testValue instanceof String) {
                            String str = testValue.toString();
                            if (str != null && str.trim().equals("")) { // 文本为空白时清空单元格数据
                                CellData blankCell = game.commonkit.CellPool
                                        .findOrCreateCell(null, idx);
                                sheet.setCellData(token.row, token.col, blankCell);
                            }
                        }
                        pendingCells.remove(i);
                    }
                }
            }
        } else {
            for (int i = 0; i < rowElements; i++) {
                child = (Node) content.get(i);
                name = child.getName();
                if (name != null && ("TD".equals(name) || "TH".equals(name))) {
                    CellStyle2 cellStyle = (CellStyle2) rowStyle.clone();
                    if ("TH".equals(name)) {
                        boolean fontWeight = true;
                        Element el = (Element) child;
                        String className1 = el.attributeValue("class", true);
                        if (className1 != null) {
                            Style cssStyle;
                            cssStyle = (Style) cssStyles.get(className1);
                            if (cssStyle == null) {
                                cssStyle = (Style) cssStyles
                                        .get(className1.toLowerCase());
                            }
                            if (cssStyle != null) {
                                Object fontWeightValue = cssStyle
                                        .getAttribute("font-weight");
                                if (fontWeightValue != null
                                        && "normal".equals(fontWeightValue)) {
                                    fontWeight = false;
                                }
                            }
                        }
                        String savedTag = currentTag;
                        currentTag = currentTag + " "
                                + ((Element) child).getName().toLowerCase();
                        Style cssStyle;
                        cssStyle = (Style) cssStyles.get(currentTag);
                        if (cssStyle == null) {
                            cssStyle = (Style) cssStyles
                                    .get(currentTag.toLowerCase());
                        }
                        if (cssStyle != null) {
                            Object fontWeightValue = cssStyle
                                    .getAttribute("font-weight");
                            if (fontWeightValue != null
                                    && "normal".equals(fontWeightValue)) {
                                fontWeight = false;
                            }
                        }
                        currentTag = originalCurrentTag + " "
                                + ((Element) child).getName().toLowerCase();
                        cssStyle = (Style) cssStyles.get(currentTag);
                        if (cssStyle == null) {
                            cssStyle = (Style) cssStyles
                                    .get(currentTag.toLowerCase());
                        }
                        if (cssStyle != null) {
                            Object fontWeightValue = cssStyle
                                    .getAttribute("font-weight");
                            if (fontWeightValue != null
                                    && "normal".equals(fontWeightValue)) {
                                fontWeight = false;
                            }
                        }
                        currentTag = savedTag;
                        String inlineStyle = el.attributeValue("STYLE", true);
                        if (inlineStyle != null) {
                            AttributeSet attrSet = styleSheet.getDeclaration(
                                    inlineStyle, true);
                            Object fontWeightValue = attrSet
                                    .getAttribute("font-weight");
                            if (fontWeightValue != null
                                    && "normal".equals(fontWeightValue)) {
                                fontWeight = false;
                            }
                        }
                        applyHeaderStyle(cellStyle, fontWeight);
                    }
                    int cellPos = baseRowIndex + col;
                    while (mergedCells.get(cellPos) == 1 || dirtyCells.get(cellPos) == 1) {
                        if (mergedCells.get(cellPos) == 1) {
                            occupiedRanges.add(new int[]{ 0, col });
                        } else {
                            occupiedRanges.add(new int[]{ 1, col });
                        }
                        col++;
                        cellPos = baseRowIndex + col;
                    }

                    if (i == rowElements - 1) {
                        if (attributeCache != null && "TH".equals(name)) {
                            headerRowEnd = col;
                        } else if ("TD".equals(name) && headerRowEnd != 0
                                && headerRowEnd > col) {
                            for (int j = headerRowEnd; j > col; j--) {
                                sheet.setCellData(currentRow, j,
                                        getSheetStyle(addStyle(rowStyle)));
                                if (!attributeCache.containsKey(j)) {
                                    Vector v = new Vector();
                                    v.add(new Integer(currentRow));
                                    attributeCache.put(j, v);
                                } else {
                                    ((Vector) attributeCache.get(j))
                                            .add(new Integer(currentRow));
                                }
                            }
                            for (int j = col; j >= startCol
                                    && attributeCache.containsKey(j); j--) {
                                Vector v = (Vector) attributeCache.get(j);
                                int startIndex = ((Integer) v.get(0)).intValue();
                                mergeCells(startIndex, j, ((Integer) v
                                        .lastElement()).intValue() - startIndex + 1,
                                        1);
                                attributeCache.remove(j);
                            }
                        }
                    }
                    processCell(child, (app.format2.CellStyle2) cellStyle.clone(),
                            style, markAsHorizontal);
                    if (colSpan != 0) {
                        currentRow -= colSpan;
                        colSpan = 0;
                    }
                }
            }
        }
        if (tagStack != null && !tagStack.isEmpty()) {
            tagStack.pop();
        }
        currentTag = originalCurrentTag;

        if (hasImages) {
            int cellPos = baseRowIndex + col;
            while (mergedCells.get(cellPos) == 1 || dirtyCells.get(cellPos) == 1) {
                if (mergedCells.get(cellPos) == 1) {
                    occupiedRanges.add(new int[]{ 0, col });
                } else {
                    occupiedRanges.add(new int[]{ 1, col });
                }
                col++;
                cellPos = baseRowIndex + col;
            }
            applySpans();
            hasImages = false;
        }
        if (cellRects != null && cellRects.size() > 0) {
            cellRects.clear();
            cellRects = null;
        }
        if (elementStack != null) {
            elementStack.remove(elementStack.size() - 1);
        }
        node.detach();
    }

    private void applyDefaultStyle(CellStyle2 style) {
        if (!compatMode) {
            style.hasFontName = true;
            style.fontName = "\u7b49\u7ebf";
            style.fontSet = true;
        }
        if (!compatMode && style.fontSize == 12) {
            style.fontSize = namedStyles.get("style0") == null ? 11
                    : ((CellStyle2) namedStyles.get("style0")).fontSize;
        }
    }

    private void applyHeaderStyle(CellStyle2 style, boolean boldFlag) {
        if (boldFlag) {
            style.setBold(true);
            style.boldSet = true;
        }
        style.hasBorder = true;
        style.borderStyle = 2;
    }

    private int createDefaultLinkStyle(int defaultStyleIndex0) {
        CellStyle2 defaultStyle = styleTable
                .getCellStyle(defaultStyleIndex0);
        if (defaultStyle == null) {
            defaultStyle = workbook.getDefaultStyle();
        }
        CellStyle2 linkStyle = (CellStyle2) defaultStyle.clone();
        linkStyle.fontColorSet = true;
        linkStyle.fontColor = Color.blue;
        linkStyle.underlined = true;
        linkStyle.underlineType = 2;
        return addStyle(linkStyle);
    }

    private int createLinkStyle(Element a, int defaultStyleIndex0) {
        CellStyle2 defaultStyle = styleTable
                .getCellStyle(defaultStyleIndex0);
        if (defaultStyle == null) {
            defaultStyle = workbook.getDefaultStyle();
        }
        CellStyle2 linkStyle = (CellStyle2) defaultStyle.clone();
        linkStyle.fontColorSet = true;
        linkStyle.fontColor = Color.blue;
        linkStyle.underlined = true;
        linkStyle.underlineType = 2;
        List contents = a.content(false);
        AttributeSet attrSet = null;
        if (contents != null && contents.size() == 1) {
            Node span = (Node) contents.get(0);
            if (span.getNodeType() == Node.ELEMENT_NODE) {
                String inlineStyle = ((Element) span).attributeValue("STYLE",
                        true);
                attrSet = styleSheet.getDeclaration(inlineStyle, true);
            }
        }
        if (attrSet != null) {
            if (attrSet.getAttribute("color") != null) {
                applyTextColor(linkStyle, attrSet.getAttribute("color"));
            }
            if ("underline".equals(attrSet
                    .getAttribute("text-decoration"))
                    && attrSet.getAttribute("text-underline-style") != null) {
                // 内联样式里面定义如何显示下划线 单划线还是双划线
            } else {
                linkStyle.underlined = false;
            }
        }
        return addStyle(linkStyle);
    }

    private int applyRowHeight(Element elem, boolean style, boolean fixedStyle) {
        short flag = 0;
        int level = 0;
        int rowSpan = 1;
        int rowHeight = defaultRowHeight;
        String inlineStyle = elem.attributeValue("STYLE", true);
        if (!compatMode) { // 不兼容低版本
            String height = elem.attributeValue("height", true);
            if (height != null) {
                rowHeight = NumberParser.parseInt(height, defaultRowHeight);
                flag |= 2;
            } else {
                List content = elem.content(false);
                if (content != null && content.size() == 1) {
                    Node node = (Node) content.get(0);
                    String name = node.getName();
                    if (name != null && name.equals("TD")) {
                        height = ((Element) node).attributeValue("height", true);
                        if (height != null && rowHeight == defaultRowHeight) {
                            rowHeight = NumberParser.parseInt(height,
                                    defaultRowHeight);
                            flag |= 2;
                        }
                    }
                }
            }
            if (inlineStyle != null) {
                AttributeSet attrSet = styleSheet.getDeclaration(inlineStyle,
                        true);
                String rowSpanAttr = (String) attrSet.getAttribute("mso-xlrowspan");
                if (rowSpanAttr != null && rowSpanAttr.length() > 0) {
                    int span = Integer.parseInt(rowSpanAttr);
                    if (span > 0) {
                        rowSpan = span;
                        // 为行跨预先写入空单元格
                        sheet.setCellData(cellFormatter.getLastIndex() + rowSpan, 1,
                                null);
                    }
                }
                String dispaly = (String) attrSet.getAttribute("display");
                if (dispaly != null && "none".equalsIgnoreCase(dispaly)) {
                    if (rowHeight == 0) {
                        rowHeight = defaultRowHeight;
                    }
                    flag = 1;
                    if (cellFormats == null) {
                        cellFormats = new app.format2.IntList();
                    }
                    for (int i = 0; i < rowSpan; i++) {
                        cellFormats.add(currentRow + i);
                    }
                }
                String cssHeight = (String) attrSet.getAttribute("height");
                if (cssHeight != null && flag != 1) {
                    int ptIndex = cssHeight.indexOf("pt");
                    int pxIndex = cssHeight.indexOf("px");
                    if (ptIndex > 0) {
                        cssHeight = cssHeight.substring(0, ptIndex);
                        double hh = NumberParser.parseDouble(cssHeight,
                                defaultRowHeight);
                        if (hh != 0) {
                            rowHeight = (int) (Precision.toPixels(hh) + 0.5);
                        } else {
                            rowHeight = 0;
                        }
                    } else if (pxIndex > 0) {
                        cssHeight = cssHeight.substring(0, pxIndex);
                        double hh = NumberParser.parseDouble(cssHeight,
                                defaultRowHeight);
                        if (hh != 0) {
                            rowHeight = (int) hh;
                        } else {
                            rowHeight = 0;
                        }
                    } else {
                        rowHeight = NumberParser.parseInt(cssHeight,
                                defaultRowHeight);
                    }
                    NumberParser.parseDouble(cssHeight, defaultRowHeight);
                    flag |= 2;
                }
                String heightSource = (String) attrSet
                        .getAttribute("mso-height-source");
                if (heightSource != null && "userset".equalsIgnoreCase(heightSource)) {
                    flag |= 2;
                }
                String outlineLevel = (String) attrSet
                        .getAttribute("mso-outline-level");
                if (outlineLevel != null && outlineLevel.length() > 0) {
                    level = Integer.parseInt(outlineLevel);
                    if (level > 0) {
                        for (int i = 0; i < rowSpan; i++) {
                            OutlineController.setRowFlag(currentRow + i, level);
                        }
                        hasOutline = true;
                    }
                }
            }
        }
        if (compatMode && inlineStyle != null) {
            AttributeSet attrSet = styleSheet.getDeclaration(inlineStyle, true);
            String rowSpanAttr = (String) attrSet.getAttribute("mso-xlrowspan");
            if (rowSpanAttr != null && rowSpanAttr.length() > 0) {
                int span = Integer.parseInt(rowSpanAttr);
                if (span > 0) {
                    rowSpan = span;
                    // 为行跨预先写入空单元格
                    sheet.setCellData(cellFormatter.getLastIndex() + rowSpan, 1,
                            null);
                }
            }
            String height = elem.attributeValue("height", true);
            if (height != null) {
                sheet.setRowHeight(currentRow,
                        NumberParser.parseInt(height, defaultRowHeight), false,
                        null);
            }
        }
        if (!style) { // 不是样式表中的样式
            return rowSpan;
        }
        String className = elem.attributeValue("class", true); // 取得行元素的class属性值
        int styleIdx = className == null || fixedStyle ? -1
                : styleIndex(className);

        Style cssRowStyle = (Style) cssStyles.get("." + className);
        if (cssRowStyle != null) {
            Object h = cssRowStyle.getAttribute("height");
            if (h != null) {
                String hs = h.toString();
                int ptIndex = hs.indexOf("pt");
                int pxIndex = hs.indexOf("px");
                double hh = 0;
                if (ptIndex > 0) {
                    hh = NumberParser.parseDouble(hs.substring(0, ptIndex),
                            rowHeight);
                    hh = Precision.toPixels(hh);
                } else if (pxIndex > 0) {
                    hh = NumberParser.parseDouble(hs.substring(0, pxIndex),
                            rowHeight);
                } else {
                    hh = NumberParser.parseDouble(hs, rowHeight);
                    hh = Precision.toPixels(hh);
                }
                rowHeight = (int) (hh + 0.5);
                flag |= 2;
            }
        }
        if (compatMode && styleIdx < 0) {
            return rowSpan;
        }
        if (rowHeight == defaultRowHeight && elem.nodeCount() > 0) { // 用Element的首个标签名作为页内样式标签的标签名
            Object obj = elem.content().get(0);
            Element e = null;
            if (obj instanceof Element) {
                e = (Element) elem.content().get(0);
            }
            if (e != null) {
                String originalCurrentTag = currentTag;
                currentTag = currentTag + " "
                        + e.getName().toLowerCase();
                Style cssStyle = (Style) cssStyles.get(currentTag);
                if (cssStyle == null) { // 改样式标签名大小写（一般都是大写）
                    cssStyle = (Style) cssStyles.get(currentTag.toLowerCase());
                }
                if (cssStyle == null && elementStack != null && elementStack.size() > 0) {
                    String fontSizeStyle = null;
                    int size = elementStack.size();
                    for (int i = 0; i < size; i++) {
                        if (((FontAttributes) elementStack.get(i)).fontSize != null) {
                            if (fontSizeStyle == null) {
                                fontSizeStyle = ((FontAttributes) elementStack.get(i)).fontSize;
                            } else {
                                fontSizeStyle = fontSizeStyle + " " + ((FontAttributes) elementStack.get(i)).fontSize;
                            }
                        }
                    }
                    if (fontSizeStyle != null) {
                        cssStyle = (Style) cssStyles.get(fontSizeStyle);
                    }
                }
                currentTag = originalCurrentTag;
                if (cssStyle != null) {
                    String rowHeightStr = (String) cssStyle
                            .getAttribute("height"); // 获得行高数据
                    if (rowHeightStr == null) { // 空值则改用带分号的属性名
                        rowHeightStr = (String) cssStyle
                                .getAttribute(";height");
                    }
                    if (rowHeightStr != null) {
                        int ptIndex = rowHeightStr.indexOf("pt");
                        int pxIndex = rowHeightStr.indexOf("px");
                        if (ptIndex > 0) {
                            rowHeightStr = rowHeightStr.substring(0,
                                    ptIndex);
                        } else if (pxIndex > 0) {
                            rowHeightStr = rowHeightStr.substring(0,
                                    pxIndex);
                        } else {
                            NumberParser.parseInt(rowHeightStr,
                                    defaultRowHeight);
                        }
                        double h = NumberParser.parseDouble(
                                rowHeightStr, defaultRowHeight);
                        if (h != 0) {
                            rowHeight = (int) (h + 0.5);
                        } else {
                            rowHeight = 0;
                        }
                        flag |= 2;
                    }
                }
            }
        }
        if ((flag & 1) != 1) {
            rowHeight /= rowSpan;
        }
        int rowElements = elem.content(false) == null ? 0 : elem.content(false)
                .size();
        if (styleIdx >= 0 || flag > 0 || rowHeight != defaultRowHeight
                || level > 0 || rowElements > 0) {
            for (int m = 0; m < rowSpan; m++) {
                cellFormatter.applyFormat(currentRow + m, styleIdx,
                        flag, rowHeight, level, rowElements,
                        currentRow > filterFirstRow && currentRow <= filterFirstCol);
            }
        }
        return rowSpan;
    }

	private void processCell(Node root, CellStyle2 base, boolean isRow, boolean last) throws Exception {
		Element node = (Element) root;
		this.aborted = false;
		SheetStorage iFormula = null;
		if (!this.compatMode) {
			String formula = node.attributeValue("fmla", false);
			if (formula != null) {
				try {
					Object parsed = this.sheet.parseCellFormula(formula, this.currentRow, this.col);
					if (parsed instanceof SheetStorage) {
						this.done = true;
						iFormula = (SheetStorage) parsed;
						String arrayRange = node.attributeValue("arrayrange", false);
						if (arrayRange != null) {
							iFormula.setSize(2);
							this.registerShape(arrayRange, iFormula);
						}
					}
				} catch (Exception e) {
				}
			}
		}

		if ((this.frameRefs != null || this.dirtyFlag) && iFormula == null) {
			iFormula = this.findShapeAtCursor();
		}

		String err = node.attributeValue("err", false);
		Object value = err != null ? ErrorValue.fromCode(this.parseErrorCode(err)) : null;
		String valign = node.attributeValue("valign", false);
		if (valign != null && valign.length() > 2) {
			this.applyVerticalAlign(base, valign);
		}

		String className = node.attributeValue("class", false);
		int defaultIndex = -1;
		String lowerCase;
		int styleIndex;
		if (className != null) {
			lowerCase = className.toLowerCase();
			styleIndex = this.addStyle(this.resolveStyle(lowerCase, base));
		} else {
			lowerCase = "";
			styleIndex = this.addStyle(base);
		}

		if (!this.compatMode) {
			CellStyle2 fontStyle = this.styleTable.getCellStyle(styleIndex);
			if (fontStyle == null) {
				fontStyle = new CellStyle2(this.workbook.getBaseStyle());
			} else {
				fontStyle = (CellStyle2) fontStyle.clone();
			}

			if (this.namedStyles.get("style0") != null) {
				if (!fontStyle.hasFontName) {
					fontStyle.hasFontName = ((CellStyle2) this.namedStyles.get("style0")).hasFontName;
					fontStyle.fontName = ((CellStyle2) this.namedStyles.get("style0")).fontName;
				}

				if (!fontStyle.hasFontSize) {
					fontStyle.hasFontSize = ((CellStyle2) this.namedStyles.get("style0")).hasFontSize;
					fontStyle.fontSize = ((CellStyle2) this.namedStyles.get("style0")).fontSize;
				}
			} else {
				if (!fontStyle.hasFontName) {
					fontStyle.hasFontName = true;
					fontStyle.fontName = "等线";
				}

				if (!fontStyle.hasFontSize) {
					String encoding = this.context.encoding;
					if ("UTF-8".equalsIgnoreCase(encoding) || "UTF8".equalsIgnoreCase(encoding)
							|| "UTF-16".equalsIgnoreCase(encoding)) {
						fontStyle.hasFontSize = true;
						fontStyle.fontSize = 10.0F;
					}
				}

				if ("Arial".equals(fontStyle.fontName)) {
					fontStyle.fontSize = 11.0F;
				}
			}

			if (!fontStyle.hasBorderSet) {
				fontStyle.hasBorderSet = true;
				fontStyle.borderOn = true;
			}

			styleIndex = this.addStyle(fontStyle);
		}

		if (styleIndex == -1) {
			styleIndex = -2;
		}

		String num = node.attributeValue("num", false);
		boolean hasNum = num != null;
		if (hasNum && (num.length() != 4 || !"true".equals(num))) {
			double d = NumberParser.parseDouble(BitFlags.normalizeNumber(num), 0.0D);
			value = (long) d == d ? (double) Long.valueOf((long) d).longValue() : Double.valueOf(d).doubleValue();
		}

		String str = node.attributeValue("str", false);
		if (str != null && str.length() > 0 && str.charAt(0) == '\'') {
			CellStyle2 textStyle = this.resolveStyle(lowerCase, base);
			textStyle.textPrefix = true;
			textStyle.forceText = true;
			styleIndex = this.styleTable.indexOfStyle(textStyle);
		}

		if (!this.compatMode) {
			CellStyle2 nameStyle = this.styleTable.getCellStyle(styleIndex);
			if (nameStyle == null) {
				nameStyle = new CellStyle2(this.workbook.getBaseStyle());
			} else {
				nameStyle = (CellStyle2) nameStyle.clone();
			}

			nameStyle.hasFontName = true;
			nameStyle.fontName = "等线";
			styleIndex = this.addStyle(nameStyle);
		}

		String colspanAttr = node.attributeValue("colspan", false);
		int colspan = 1;
		if (colspanAttr != null) {
			colspan = NumberParser.parseInteger(colspanAttr);
		}

		String rowspanAttr = node.attributeValue("rowspan", false);
		int rowspan = 1;
		if (rowspanAttr != null) {
			rowspan = NumberParser.parseInteger(rowspanAttr);
		}

		int widthOffset = 0;
		if (this.sheet.getColumnOverride(this.col) == null && !isRow) {
			String widthAttr = node.attributeValue("width", true);
			if (ColorParser.hasText(widthAttr)) {
				int pixels = NumberParser.parseLength(widthAttr, this.columnIndex2);
				if (pixels > this.sheet.getColumnWidthAt(this.col) && colspan == 1) {
					this.sheet.setColumnWidth(this.col, pixels, false, null);
				}
			} else {
				int widthMissing = 1;
			}
		}

		boolean ignoreSpan = false;
		String styleStr = node.attributeValue("STYLE", true);
		int cellStyleIndex;
		if (styleStr == null && this.currentTag != null) {
			CellStyle2 tagStyle = this.styleTable.getCellStyle(styleIndex);
			if (tagStyle == null) {
				tagStyle = new CellStyle2(this.workbook.getBaseStyle());
			} else {
				tagStyle = (CellStyle2) tagStyle.clone();
			}

			CellStyle2 line = (CellStyle2) tagStyle.clone();
			this.applyStyle(tagStyle, this.currentTag);
			this.applyStyle(tagStyle, this.currentTag + " " + node.getName());
			int lastSpace = this.currentTag.lastIndexOf(" ");
			String temp = this.currentTag.substring(0, lastSpace);
			this.applyStyle(tagStyle, temp + " " + node.getName());
			this.applyStyle(tagStyle, "table " + node.getName());
			this.applyStyle(tagStyle, this.currentTag + " " + node.getName());
			String nodeClass = node.attributeValue("class", false);
			if (nodeClass != null) {
				this.applyStyle(tagStyle, this.currentTag + " " + node.getName() + "." + nodeClass);
			}

			String id = node.attributeValue("id", false);
			if (id != null) {
				this.applyStyle(tagStyle, "#" + id);
			}

			cellStyleIndex = this.addStyle(tagStyle);
		} else {
			Element parent = node.getParent();
			CellStyle2 style1 = this.styleTable.getCellStyle(styleIndex);
			if (style1 == null) {
				style1 = new CellStyle2(this.workbook.getBaseStyle());
			} else {
				style1 = (CellStyle2) style1.clone();
			}

			if (parent != null && parent.attributeValue("class", false) != null) {
				this.applyStyle(style1, "." + parent.attributeValue("class", false) + " " + node.getName());
			}

			this.applyStyle(style1, "table " + node.getName());
			cellStyleIndex = this.addStyle(style1);
		}

		if (this.elementStack != null && this.elementStack.size() > 0) {
			CellStyle2 selectorStyle = this.styleTable.getCellStyle(cellStyleIndex);
			if (selectorStyle == null) {
				selectorStyle = new CellStyle2(this.workbook.getBaseStyle());
			} else {
				selectorStyle = (CellStyle2) selectorStyle.clone();
			}

			FontAttributes selector = this.buildSelector(node);
			String tagName = selector.fontFamily;
			String classSelector = selector.fontSize;
			String path = null;
			String headPath = null;
			boolean hasHeadPath = false;
			int size = this.elementStack.size();

			for (int j = 0; j < size; ++j) {
				if (((FontAttributes) this.elementStack.get(j)).fontSize != null) {
					if (path == null) {
						path = ((FontAttributes) this.elementStack.get(j)).fontSize;
					} else {
						path = path + " " + ((FontAttributes) this.elementStack.get(j)).fontSize;
					}

					if (headPath != null) {
						headPath = headPath + " " + ((FontAttributes) this.elementStack.get(j)).fontSize;
						hasHeadPath = true;
					}
				} else {
					if (path != null
							&& ("THEAD".equalsIgnoreCase(((FontAttributes) this.elementStack.get(j)).fontFamily)
									|| "TBODY".equalsIgnoreCase(((FontAttributes) this.elementStack.get(j)).fontFamily))) {
						headPath = path;
					}

					if (path == null) {
						path = ((FontAttributes) this.elementStack.get(j)).fontFamily;
					} else {
						path = path + " " + ((FontAttributes) this.elementStack.get(j)).fontFamily;
					}
				}

				this.applyStyle(selectorStyle, path + " " + tagName);
				if (classSelector != null) {
					this.applyStyle(selectorStyle, path + " " + classSelector);
				}
			}

			if (hasHeadPath) {
				this.applyStyle(selectorStyle, headPath + " " + tagName);
				if (classSelector != null) {
					this.applyStyle(selectorStyle, headPath + " " + classSelector);
				}
			}

			cellStyleIndex = this.addStyle(selectorStyle);
		}

		int rightBorderStyle = -1;
		int innerStyle = -1;
		if (styleStr != null) {
			String decl = styleStr.replaceAll(";;", ";");
			AttributeSet declaration = this.styleSheet.getDeclaration(decl, true);
			String ignore = (String) declaration.getAttribute("mso-ignore");
			if (ignore != null && (ignore.indexOf("colspan") != -1 || ignore.indexOf("colspan-rowspan") != -1)) {
				ignoreSpan = true;
			}

			String borderRight = (String) declaration.getAttribute("border-right");
			if (borderRight != null && (borderRight.length() != 4 || !"none".equalsIgnoreCase(borderRight))
					|| borderRight == null && colspan == 2 && rowspan == 1) {
				CellStyle2 borderStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (borderStyle == null) {
					borderStyle = new CellStyle2(this.workbook.getBaseStyle());
				} else {
					borderStyle = (CellStyle2) borderStyle.clone();
				}

				if (colspan > 1 && rowspan == 1) {
					borderStyle.rightBorderIndex = -1;
					innerStyle = this.addStyle(borderStyle);
				}

				this.applyBorderSide(2, borderStyle, borderRight);
				rightBorderStyle = this.addStyle(borderStyle);
			}

			String fontWeight = (String) declaration.getAttribute("font-weight");
			if (fontWeight != null) {
				CellStyle2 weightStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (weightStyle == null) {
					weightStyle = new CellStyle2(this.workbook.getBaseStyle());
				} else {
					weightStyle = (CellStyle2) weightStyle.clone();
				}

				if ("700".equals(fontWeight) || "bold".equals(fontWeight)) {
					weightStyle.setBold(true);
				}

				cellStyleIndex = this.addStyle(weightStyle);
			}

			String numberFormat = (String) declaration.getAttribute("vnd.ms-excel.numberformat");
			if (numberFormat == null) {
				numberFormat = (String) declaration.getAttribute("mso-number-format");
			}

			if (numberFormat != null) {
				CellStyle2 formatStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (formatStyle == null) {
					formatStyle = new CellStyle2(this.workbook.getBaseStyle());
				} else {
					formatStyle = (CellStyle2) formatStyle.clone();
				}

				this.applyNumberFormat(formatStyle, numberFormat);
				cellStyleIndex = this.addStyle(formatStyle);
			}

			String background = (String) declaration.getAttribute("background-color");
			if (background == null) {
				background = (String) declaration.getAttribute("background");
			}

			if (background != null) {
				CellStyle2 backgroundStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (backgroundStyle == null) {
					backgroundStyle = new CellStyle2(this.workbook.getBaseStyle());
				} else {
					backgroundStyle = (CellStyle2) backgroundStyle.clone();
				}

				this.applyBackground(backgroundStyle, declaration);
				cellStyleIndex = this.addStyle(backgroundStyle);
			}

			String textColor = (String) declaration.getAttribute("color");
			if (textColor != null) {
				CellStyle2 colorStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (colorStyle == null) {
					colorStyle = new CellStyle2(this.workbook.getBaseStyle());
				} else {
					colorStyle = (CellStyle2) colorStyle.clone();
				}

				this.applyTextColor(colorStyle, textColor);
				cellStyleIndex = this.addStyle(colorStyle);
			}

			String textAlign = (String) declaration.getAttribute("text-align");
			if (textAlign != null) {
				CellStyle2 alignStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (alignStyle == null) {
					alignStyle = new CellStyle2(this.workbook.getBaseStyle());
				} else {
					alignStyle = (CellStyle2) alignStyle.clone();
				}

				this.applyHorizontalAlign(alignStyle, textAlign);
				cellStyleIndex = this.addStyle(alignStyle);
			}

			String verticalAlign = (String) declaration.getAttribute("vertical-align");
			if (verticalAlign != null) {
				CellStyle2 vAlignStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (vAlignStyle == null) {
					vAlignStyle = new CellStyle2(this.workbook.getBaseStyle());
				} else {
					vAlignStyle = (CellStyle2) vAlignStyle.clone();
				}

				this.applyVerticalAlign(vAlignStyle, verticalAlign);
				cellStyleIndex = this.addStyle(vAlignStyle);
			}

			String fontSize = (String) declaration.getAttribute("font-size");
			if (fontSize != null) {
				CellStyle2 sizeStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (sizeStyle == null) {
					sizeStyle = new CellStyle2(this.workbook.getBaseStyle());
				} else {
					sizeStyle = (CellStyle2) sizeStyle.clone();
				}

				this.applyFontSize(sizeStyle, fontSize);
				cellStyleIndex = this.addStyle(sizeStyle);
			}

			String fontFamily = (String) declaration.getAttribute("font-family");
			if (fontFamily != null) {
				CellStyle2 familyStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (familyStyle == null) {
					familyStyle = new CellStyle2(this.workbook.getBaseStyle());
				} else {
					familyStyle = (CellStyle2) familyStyle.clone();
				}

				this.applyFontFamily(familyStyle, fontFamily);
				cellStyleIndex = this.addStyle(familyStyle);
			}

			String wrap = (String) declaration.getAttribute("white-space");
			if (!ColorParser.hasText(wrap)) {
				wrap = (String) declaration.getAttribute("word-break");
			}

			if (ColorParser.hasText(wrap)) {
				CellStyle2 wrapStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (wrapStyle != null) {
					wrapStyle = (CellStyle2) wrapStyle.clone();
				} else {
					wrapStyle = new CellStyle2(this.workbook.getBaseStyle());
				}

				this.applyWrap(wrapStyle, wrap);
				cellStyleIndex = this.addStyle(wrapStyle);
			}

			String cssWidth = (String) declaration.getAttribute("width");
			if (ColorParser.hasText(cssWidth) && !cssWidth.endsWith("%")
					&& declaration.getAttribute("colspan") == null
					&& node.attributeValue("colspan") == null && !isRow) {
				int index = this.columnIndex2;
				String lowerWidth = cssWidth.toLowerCase();
				int width;
				if (lowerWidth.endsWith("px")) {
					width = NumberParser.parseLength(lowerWidth.replaceAll("px", ""), this.columnIndex2);
				} else {
					width = (int) (ColorParser.parseDimension(lowerWidth, this.columnIndex2) * DlgUtility.POINT_TO_PIXEL);
				}

				if (this.sheet.getColumnOverride(this.col) == null || width > this.sheet.getColumnWidthAt(this.col)) {
					this.sheet.setColumnWidth(this.col, width, true, null);
				}
			}

			CellStyle2 bordersStyle = this.styleTable.getCellStyle(cellStyleIndex);
			if (bordersStyle != null) {
				bordersStyle = (CellStyle2) bordersStyle.clone();
			} else {
				bordersStyle = new CellStyle2(this.workbook.getBaseStyle());
			}

			this.applyBorders(bordersStyle, declaration);
			cellStyleIndex = this.addStyle(bordersStyle);
		}

		String bgcolor = node.attributeValue("bgcolor", false);
		if (bgcolor != null) {
			Color color = ColorParser.parseColor(bgcolor);
			if (color != null) {
				CellStyle2 bgStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (bgStyle == null) {
					bgStyle = new CellStyle2(this.workbook.getBaseStyle());
				} else {
					bgStyle = (CellStyle2) bgStyle.clone();
				}

				bgStyle.setBackground(this.workbook, color);
				cellStyleIndex = this.styleTable.indexOfStyle(bgStyle);
			}
		}

		String align = node.attributeValue("align", false);
		List list = node.content(false);
		if (hasNum && this.compatMode || list == null || list.size() < 2) {
			this.linkId = -1;
			if (value == null) {
				String text = null;
				if (list != null) {
					int index = list.size();
					while (--index >= 0) {
						Node child = (Node) list.get(index);
						if (child.getNodeType() == 3) {
							text = child.getText();
							if (!isRow && !hasNum && this.isNumericLiteral(text)) {
								hasNum = true;
							}
							continue;
						}

						String name = child.getName();
						if (name == null) {
							continue;
						}

						int length = name.length();
						if (length == 1) {
							if ("A".equals(name)) {
								Element anchor = (Element) child;
								BorderState link = this.createHyperlink(0, this.document,
										anchor.attributeValue("href", false),
										anchor.attributeValue("title", false), null);
								if (link != null) {
									this.linkId = this.document.getColumnCount(30);
									this.document.setAt(30, this.linkId, link);
									cellStyleIndex = this.createLinkStyle(anchor, cellStyleIndex);
								}

								List anchorChildren = anchor.content(false);
								if (anchorChildren != null) {
									for (int j = 0; j < anchorChildren.size(); ++j) {
										Node sub = (Node) anchorChildren.get(j);
										String subName = sub.getName();
										if ("font".equalsIgnoreCase(subName)) {
											String subText = sub.getText();
											if (subText != null && subText.length() > 0) {
												this.pendingTexts.addElement(subText);
												this.pendingStyles.addElement(this.createCharAttributes(
														(CellStyle2) this.resolveStyle(lowerCase, base).clone(),
														this.baseFormat));
												this.cellSpans.addElement(this.resolveStyle(lowerCase, base));
											}
										} else if ("SPAN".equals(subName)) {
											this.processElement((Element) sub,
													(CellStyle2) this.resolveStyle(lowerCase, base).clone());
										} else if (sub.getNodeType() == 3) {
											String subText = sub.getText();
											if (subText != null && subText.length() > 0) {
												this.pendingTexts.addElement(subText);
												this.pendingStyles.addElement(this.createCharAttributes(
														(CellStyle2) this.resolveStyle(lowerCase, base).clone(),
														this.baseFormat));
												this.cellSpans.addElement(this.resolveStyle(lowerCase, base));
											}
										} else if (sub.getNodeType() == 1
												&& CheckBoxUtility.isInputTag(sub.getName(), false)) {
											if (this.cellBuilder == null) {
												this.cellBuilder = new CheckBoxUtility(null, this.styleSheet, this.context, -1);
												this.cellBuilder.setPalette(this.palette);
											} else {
												this.cellBuilder.init(null, this.styleSheet, this.context, -1);
											}

											this.cellBuilder.setPosition(this.currentRow, this.col);
											this.cellBuilder.setSheet(this.sheet, this.basePath);
											this.cellBuilder.processNode((Element) sub, 1, false);
										}
									}

									if (this.pendingTexts.size() > 1) {
										value = this.buildParagraph();
									} else if (this.pendingTexts.size() == 1) {
										text = (String) this.pendingTexts.elementAt(0);
										if (!hasNum && this.isNumericLiteral(text)) {
											hasNum = true;
										}
									}

									this.pendingTexts.clear();
									this.pendingStyles.clear();
									this.cellSpans.clear();
									continue;
								}

								text = child.getText();
								continue;
							}

							if ("S".equals(name)) {
								text = child.getText();
								CellStyle2 strike = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
								strike.strikeThrough = true;
								strike.strikeType = 1;
								cellStyleIndex = this.applyScriptAlignment((Element) child, strike);
								continue;
							}

							if ("B".equalsIgnoreCase(name)) {
								text = child.getText();
								CellStyle2 bold;
								if (lowerCase != null && lowerCase.length() > 0) {
									bold = this.resolveStyle(lowerCase, base);
								} else if (cellStyleIndex > -1) {
									bold = this.styleTable.getCellStyle(cellStyleIndex);
								} else {
									bold = null;
								}

								if (bold != null) {
									bold = (CellStyle2) bold.clone();
								} else {
									bold = new CellStyle2(this.workbook);
								}

								bold.bold = true;
								bold.setBold(true);
								cellStyleIndex = this.addStyle(bold);
								continue;
							}

							if ("p".equalsIgnoreCase(name)) {
								CellStyle2 paragraph;
								if (cellStyleIndex > -1) {
									paragraph = this.styleTable.getCellStyle(cellStyleIndex);
								} else {
									paragraph = base;
								}

								if (align != null && ((Element) child).attributeValue("align") != null) {
									align = ((Element) child).attributeValue("align");
								}

								this.applyHorizontalAlign(paragraph, align);
								this.processParagraph((Element) child, paragraph);
								this.mergeRuns();
								if (this.pendingTexts.size() > 1) {
									value = this.buildParagraph();
								} else if (this.pendingTexts.size() == 1) {
									if (this.pendingStyles.size() == 1 && this.cellSpans.size() == 1) {
										text = (String) this.pendingTexts.elementAt(0);
										cellStyleIndex = this.addStyle((CellStyle2) this.cellSpans.get(0));
									} else {
										text = (String) this.pendingTexts.elementAt(0);
									}

									if (!hasNum && this.isNumericLiteral(text)) {
										hasNum = true;
									}
								}

								this.pendingTexts.clear();
								this.pendingStyles.clear();
								this.cellSpans.clear();
							}
							continue;
						}

						if (length == 2 && "h3".equalsIgnoreCase(name)) {
							text = child.getText();
							CellStyle2 heading = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
							heading.hasFontSize = true;
							heading.fontSize = 13.5F;
							heading.bold = true;
							heading.setBold(true);
							cellStyleIndex = this.addStyle(heading);
							if (rowspan == 1) {
								rowspan = 2;
								this.rowSpan = 2;
							}
						}

						if (length == 3) {
							if ("SUP".equals(name)) {
								text = child.getText();
								CellStyle2 script = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
								script.scriptSet = true;
								script.scriptMode = 1;
								cellStyleIndex = this.applyScriptAlignment((Element) child, script);
								continue;
							}

							if ("SUB".equals(name)) {
								text = child.getText();
								CellStyle2 script = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
								script.scriptSet = true;
								script.scriptMode = 2;
								cellStyleIndex = this.applyScriptAlignment((Element) child, script);
								continue;
							}

							if ("IMG".equals(name)) {
								this.insertImage((Element) child);
								continue;
							}

							if ("DIV".equals(name)) {
								String divClass = ((Element) child).attributeValue("class");
								if (divClass != null) {
									lowerCase = divClass;
								}

								CellStyle2 divStyle = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
								String divAlign = ((Element) child).attributeValue("align", true);
								if (divAlign != null) {
									this.applyHorizontalAlign(divStyle, divAlign);
									cellStyleIndex = this.addStyle(divStyle);
								} else {
									String divCss = ((Element) child).attributeValue("STYLE", true);
									if (divCss != null) {
										String divTextAlign = (String) this.styleSheet.getDeclaration(divCss, true)
												.getAttribute("text-align");
										if (divTextAlign != null) {
											this.applyHorizontalAlign(divStyle, divTextAlign);
											cellStyleIndex = this.addStyle(divStyle);
										}
									}
								}

								text = child.getText();
								if (!hasNum && this.isNumericLiteral(text)) {
									hasNum = true;
								}

								if (child.getNodeType() == 1) {
									if (text == null) {
										this.processContent((Element) child, isRow, last, null);
									} else {
										List divChildren = ((Element) child).content(false);
										if (divChildren != null) {
											for (int j = 0; j < divChildren.size(); ++j) {
												String subName = ((Node) divChildren.get(j)).getName();
												if ("strong".equalsIgnoreCase(subName)) {
													divStyle.bold = true;
													divStyle.setBold(true);
													cellStyleIndex = this.addStyle(divStyle);
												} else if ("A".equals(subName)) {
													Element anchor = (Element) divChildren.get(j);
													BorderState link = this.createHyperlink(0, this.document,
															anchor.attributeValue("href", false),
															anchor.attributeValue("title", false), null);
													if (link != null) {
														this.linkId = this.document.getColumnCount(30);
														this.document.setAt(30, this.linkId, link);
														cellStyleIndex = this.createDefaultLinkStyle(cellStyleIndex);
													}
												} else if (((Node) divChildren.get(j)).getNodeType() == 1) {
													this.processContent((Element) child, isRow, last,
															this.styleTable.getCellStyle(cellStyleIndex));
													text = null;
													break;
												}
											}
										}
									}
								}

								if (this.pendingTexts.size() > 1) {
									value = this.buildParagraph();
								} else if (this.pendingTexts.size() == 1) {
									if (this.pendingStyles.size() == 1 && this.cellSpans.size() == 1) {
										text = (String) this.pendingTexts.elementAt(0);
										cellStyleIndex = this.addStyle((CellStyle2) this.cellSpans.get(0));
									} else {
										text = (String) this.pendingTexts.elementAt(0);
										if (!hasNum && this.isNumericLiteral(text)) {
											hasNum = true;
										}
									}
								}

								this.pendingTexts.clear();
								this.pendingStyles.clear();
								this.cellSpans.clear();
							}
							continue;
						}

						if (length == 4) {
							if ("FONT".equalsIgnoreCase(name)) {
								if (child.getNodeType() == 1) {
									text = child.getText();
									String fontClass = ((Element) child).attributeValue("class", false);
									if (fontClass != null) {
										CellStyle2 classStyle = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
										this.applyStyle(classStyle, "." + fontClass);
										cellStyleIndex = this.addStyle(classStyle);
									} else {
										String fontColor = ((Element) child).attributeValue("color", false);
										if (fontColor != null) {
											Color color = ColorParser.parseColor(fontColor);
											if (color != null) {
												CellStyle2 colorStyle = this.styleTable.getCellStyle(cellStyleIndex);
												if (colorStyle == null) {
													colorStyle = new CellStyle2(this.workbook.getBaseStyle());
												} else {
													colorStyle = (CellStyle2) colorStyle.clone();
												}

												colorStyle.hasFontColor = true;
												colorStyle.fontColor = color;
												cellStyleIndex = this.styleTable.indexOfStyle(colorStyle);
												if (this.isNumericLiteral(text)) {
													hasNum = true;
												}
											}
										}
									}
								}
							} else if ("FORM".equalsIgnoreCase(name)) {
								List formChildren = ((Element) child).content(false);
								if (formChildren != null && formChildren.size() > 0) {
									for (int j = 0; j < formChildren.size(); ++j) {
										Node sub = (Node) formChildren.get(j);
										if (sub.getNodeType() == 1 && sub.getName().equalsIgnoreCase("DIV")) {
											this.processContent((Element) sub, isRow, last, null);
										}
									}
								}
							} else if ("RUBY".equals(name)) {
								List rubyChildren = ((Element) child).content(false);
								if (rubyChildren != null && rubyChildren.size() > 0) {
									int rubySize = rubyChildren.size();
									for (int j = 0; j < rubySize; ++j) {
										Node sub = (Node) rubyChildren.get(j);
										if (sub.getNodeType() == 3) {
											text = sub.getStringValue();
											break;
										}
									}
								}
							} else if ("SPAN".equals(name) && ((Element) child).elements() != null) {
								CellStyle2 spanStyle = this.styleTable.getCellStyle(cellStyleIndex);
								if (spanStyle != null) {
									spanStyle = (CellStyle2) spanStyle.clone();
								} else {
									spanStyle = new CellStyle2(this.workbook);
								}

								this.processElement((Element) child, spanStyle);
								if (this.pendingTexts.size() > 1) {
									value = this.buildParagraph();
								} else if (this.pendingTexts.size() == 1) {
									if (this.pendingStyles.size() == 1 && this.cellSpans.size() == 1) {
										text = (String) this.pendingTexts.elementAt(0);
										cellStyleIndex = this.addStyle((CellStyle2) this.cellSpans.get(0));
									} else {
										text = (String) this.pendingTexts.elementAt(0);
									}

									if (this.isNumericLiteral(text)) {
										hasNum = true;
									}
								}

								this.pendingTexts.clear();
								this.pendingStyles.clear();
								this.cellSpans.clear();
							}
						}

						if (length == 5) {
							if ("TABLE".equals(name)) {
								this.hasFrozenPane = true;
								CellStyle2 tableStyle;
								if (lowerCase != null && lowerCase.length() > 0) {
									tableStyle = this.resolveStyle(lowerCase, base);
								} else if (cellStyleIndex > -1) {
									tableStyle = this.styleTable.getCellStyle(cellStyleIndex);
								} else {
									tableStyle = null;
								}

								if (tableStyle != null) {
									tableStyle = (CellStyle2) tableStyle.clone();
								} else {
									tableStyle = new CellStyle2(this.workbook);
								}

								Element table = (Element) child;
								if (table.content(false) != null && table.content(false).size() > 1) {
									tableStyle = this.createCellStyle((Element) child, tableStyle);
								}

								int tableStyleIndex = this.addStyle(tableStyle);
								this.processTableNode((Element) child, tableStyleIndex, true, last, colspan);
								return;
							}

							if ("LABEL".equals(name) && child.getNodeType() == 1) {
								text = child.getText();
								String labelClass = ((Element) child).attributeValue("class", false);
								if (labelClass != null) {
									CellStyle2 labelStyle = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
									this.applyStyle(labelStyle, "." + labelClass);
									cellStyleIndex = this.addStyle(labelStyle);
								}
							}
						}

						if (length == 6 && "strong".equalsIgnoreCase(name)) {
							text = child.getText();
							CellStyle2 strong;
							if (lowerCase != null && lowerCase.length() > 0) {
								strong = this.resolveStyle(lowerCase, base);
							} else if (cellStyleIndex > -1) {
								strong = this.styleTable.getCellStyle(cellStyleIndex);
							} else {
								strong = null;
							}

							if (strong != null) {
								strong = (CellStyle2) strong.clone();
							} else {
								strong = new CellStyle2(this.workbook);
							}

							strong.bold = true;
							strong.setBold(true);
							cellStyleIndex = this.addStyle(strong);
						}

						if (child.getNodeType() == 1
								&& (CheckBoxUtility.isInputTag(name, false)
										|| this.compatMode && "INPUT".equalsIgnoreCase(name)
										|| "SELECT".equalsIgnoreCase(name))) {
							if (this.cellBuilder == null) {
								this.cellBuilder = new CheckBoxUtility(null, this.styleSheet, this.context, -1);
								this.cellBuilder.setPalette(this.palette);
							} else {
								this.cellBuilder.init(null, this.styleSheet, this.context, -1);
							}

							this.cellBuilder.setPosition(this.currentRow, this.col);
							this.cellBuilder.setSheet(this.sheet, this.basePath);
							this.cellBuilder.processNode((Element) child, 1, false);
						}
					}
				}

				if (this.cellRects == null) {
					this.cellRects = new Vector();
				}

				int[] rect = new int[] { this.col, colspan, rowspan, this.colSpan };
				this.cellRects.add(rect);
				if (hasNum && this.isNumericLiteral(text)) {
					double number = this.sheet.computeNumber(text, this.sheet, 1);
					CellStyle2 current = this.styleTable.getCellStyle(cellStyleIndex);
					if (current != null && current.numberFormatSet && current.numberFormatCode != null
							&& current.numberFormatType == 9) {
						value = text;
					} else if (!this.isLeadingZeroFraction(text) && !(number > 9.9999999999E10D)) {
						if (text.endsWith("%")) {
							CellStyle2 percent = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
							percent.numberFormatSet = true;
							percent.numberFormatType = 6;
							if (text.indexOf(".") >= 0) {
								percent.numberFormatCode = "0.00%";
							} else {
								percent.numberFormatCode = "0%";
							}

							cellStyleIndex = this.addStyle(percent);
						} else if (text.indexOf(",") > 0) {
							CellStyle2 grouped = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
							grouped.numberFormatSet = true;
							grouped.numberFormatType = 2;
							if (text.indexOf(".") >= 0) {
								grouped.numberFormatCode = "#,##0.00";
							} else {
								grouped.numberFormatCode = "#,##0";
							}

							cellStyleIndex = this.addStyle(grouped);
						} else if (text.startsWith("€")) {
							CellStyle2 euro = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
							euro.numberFormatSet = true;
							euro.numberFormatType = 2;
							euro.numberFormatCode = "[$€-2] #,##0.00;[$€-2] -#,##0.00";
							cellStyleIndex = this.addStyle(euro);
						}

						value = (long) number == number ? (double) Long.valueOf((long) number).longValue()
								: Double.valueOf(number).doubleValue();
					} else {
						value = text;
					}

					try {
						double date = this.sheet.parseDateValue(text);
						if (!Double.isNaN(date)) {
							CellStyle2 dateStyle = this.styleTable.getCellStyle(cellStyleIndex);
							if (dateStyle != null) {
								dateStyle = (CellStyle2) dateStyle.clone();
							} else {
								dateStyle = new CellStyle2(this.workbook);
							}

							dateStyle.numberFormatSet = true;
							dateStyle.numberFormatType = 4;
							String separator = ENativeMethods.getLocalDateSeparator();
							if ((long) date == date) {
								if (text.indexOf("年") > 0 && text.indexOf("月") > 0 && text.indexOf("日") > 0) {
									dateStyle.numberFormatCode = "yyyy\"年\"m\"月\"d\"日\"";
								} else {
									dateStyle.numberFormatCode = "yyyy-m-d;@".replaceAll("-", separator);
								}
							} else {
								dateStyle.numberFormatCode = "yyyy-m-d h:mm;@".replaceAll("-", separator);
							}

							cellStyleIndex = this.addStyle(dateStyle);
							value = date;
						}
					} catch (Exception e) {
					}
				} else if (value == null && text != null) {
					Double parsed = this.sheet.computeNumber(text, this.sheet, 1);
					CellStyle2 current = this.styleTable.getCellStyle(cellStyleIndex);
					if (this.isLeadingZeroFraction(text) && text.trim().length() > 1) {
						value = text;
					} else if (current != null && current.numberFormatSet && current.numberFormatCode != null
							&& current.numberFormatType == 9) {
						value = text;
					} else if (hasNum && parsed instanceof Number && !parsed.equals(Double.NaN)
							&& ((Number) parsed).doubleValue() <= 9.9999999999E10D) {
						value = parsed;
					} else if (isRow && parsed instanceof Number && !parsed.equals(Double.NaN)
							&& ((Number) parsed).doubleValue() <= 9.9999999999E10D) {
						if (((Number) parsed).doubleValue() == 0.0D) {
							value = parsed;
						} else {
							value = text;
						}
					} else if (parsed.equals(Double.NaN) && current != null && current.numberFormatCode != null
							&& current.numberFormatCode.indexOf("￥") >= 0 && text.indexOf("￥") >= 0) {
						Double afterSign = this.sheet.computeNumber(text.substring(text.indexOf("￥") + 1),
								this.sheet, 1);
						if (afterSign instanceof Number && !afterSign.equals(Double.NaN)
								&& ((Number) afterSign).doubleValue() <= 9.9999999999E10D) {
							value = afterSign;
						}
					} else {
						try {
							double date = this.sheet.parseDateValue(text);
							if (!Double.isNaN(date)) {
								if (current == null || !current.numberFormatSet || current.numberFormatType != 11) {
									if (current != null) {
										current = (CellStyle2) current.clone();
									} else {
										current = new CellStyle2(this.workbook);
									}

									current.numberFormatSet = true;
									current.numberFormatType = 4;
									String separator = ENativeMethods.getLocalDateSeparator();
									if ((long) date == date) {
										if (text.indexOf("年") > 0 && text.indexOf("月") > 0 && text.indexOf("日") > 0) {
											current.numberFormatCode = "yyyy\"年\"m\"月\"d\"日\"";
										} else {
											current.numberFormatCode = "yyyy-m-d;@".replaceAll("-", separator);
										}
									} else {
										current.numberFormatCode = "yyyy-m-d h:mm;@".replaceAll("-", separator);
									}
								}

								cellStyleIndex = this.addStyle(current);
								value = date;
							} else {
								value = text;
							}
						} catch (Exception e) {
							value = text;
						}
					}
				}
			} else if (hasNum && list != null) {
				int index = list.size();
				while (--index >= 0) {
					Node child = (Node) list.get(index);
					String name = child.getName();
					if (name == null) {
						continue;
					}

					int length = name.length();
					if (length == 1) {
						if ("S".equals(name)) {
							CellStyle2 strike = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
							strike.strikeThrough = true;
							strike.strikeType = 1;
							cellStyleIndex = this.applyScriptAlignment((Element) child, strike);
							continue;
						}

						if ("A".equals(name)) {
							Element anchor = (Element) child;
							BorderState link = this.createHyperlink(0, this.document,
									anchor.attributeValue("href", false),
									anchor.attributeValue("title", false), null);
							if (link != null) {
								this.linkId = this.document.getColumnCount(30);
								this.document.setAt(30, this.linkId, link);
							}
							continue;
						}

						if ("U".equalsIgnoreCase(name)) {
							CellStyle2 underline = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
							underline.underlined = true;
							underline.underlineType = 2;
							if (underline.hasFontColor) {
								underline.hasUnderlineColor = true;
								underline.underlineColor = underline.fontColor;
							}

							cellStyleIndex = this.addStyle(underline);
							continue;
						}

						if ("B".equalsIgnoreCase(name)) {
							CellStyle2 bold = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
							bold.setBold(true);
							bold.bold = true;
							cellStyleIndex = this.addStyle(bold);
						}
						continue;
					}

					if (length == 3) {
						if ("SUP".equals(name)) {
							CellStyle2 script = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
							script.scriptSet = true;
							script.scriptMode = 1;
							cellStyleIndex = this.applyScriptAlignment((Element) child, script);
							continue;
						}

						if ("SUB".equals(name)) {
							CellStyle2 script = (CellStyle2) this.resolveStyle(lowerCase, base).clone();
							script.scriptSet = true;
							script.scriptMode = 2;
							cellStyleIndex = this.applyScriptAlignment((Element) child, script);
						}
					}
				}

				if (this.cellRects == null) {
					this.cellRects = new Vector();
				}

				int[] rect = new int[] { this.col, colspan, rowspan, this.colSpan };
				this.cellRects.add(rect);
			}

			if (align != null) {
				CellStyle2 alignStyle = this.styleTable.getCellStyle(cellStyleIndex);
				if (alignStyle == null) {
					alignStyle = new CellStyle2(this.workbook.getBaseStyle());
				} else {
					alignStyle = (CellStyle2) alignStyle.clone();
				}

				this.applyHorizontalAlign(alignStyle, align);
				cellStyleIndex = this.styleTable.indexOfStyle(alignStyle);
			}

			CellData cell = null;
			if (iFormula == null) {
				if (cellStyleIndex >= 0 || value != null) {
					if (value instanceof String) {
						String lower = value.toString().toLowerCase();
						if ("true".equals(lower)) {
							value = Boolean.TRUE;
						} else if ("false".equals(lower)) {
							value = Boolean.FALSE;
						} else if (lower != null && lower.startsWith("=")) {
							Object formulaValue = FormulaUtil.evaluateRange(lower, this.sheet, 0, 0);
							if (formulaValue != null && formulaValue instanceof CellValue) {
								this.done = true;
								value = formulaValue;
							}
						}
					}

					if (this.linkId < 0) {
						cell = CellPool.findOrCreateCell(value, cellStyleIndex);
					} else {
						cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.e", value, cellStyleIndex);
						cell.setProperty(32715, this.linkId);
					}
				}
			} else {
				if (value instanceof RowSpanElement) {
					value = ((RowSpanElement) value).getText();
				}

				iFormula.setPayload(value);
				if (iFormula.getSize() == 0) {
					FormulaToken[] tokens = iFormula.getItems();
					int count = tokens.length;

					for (int t = 0; t < count; ++t) {
						if (tokens[t] instanceof AreaToken) {
							this.pendingCells.add((AreaToken) tokens[t]);
						}
					}
				}

				if (cellStyleIndex >= 0) {
					if (this.linkId < 0) {
						cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.f", iFormula, cellStyleIndex);
					} else {
						cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.e", iFormula, cellStyleIndex);
						cell.setProperty(32715, this.linkId);
					}
				} else if (this.linkId < 0) {
					cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.Cell", iFormula);
				} else {
					cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.e", iFormula, cellStyleIndex);
					cell.setProperty(32715, this.linkId);
				}
			}

			if (this.aborted) {
				++this.cellIndex2;
				this.col += colspan;
				return;
			}

			if (!isRow) {
				if (this.cellIndex != null && this.cellIndex.get(this.currentRow) != null
						&& this.col < ((Integer) this.cellBorderLimit.get(this.currentRow)).intValue()) {
					int limit = (Integer) this.cellBorderLimit.get(this.currentRow);
					CellStyle2 filler = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
					filler.hasMerge = false;
					filler.hasValidation = false;
					filler.hasFormula = false;
					filler.hasLock = false;
					filler.leftBorderIndex = -1;
					filler.topBorderIndex = -1;
					filler.bottomBorderIndex = -1;
					filler.rightBorderIndex = -1;

					for (int column = this.col; column < limit; ++column) {
						this.sheet.setCellObject(this.currentRow, column, this.getSheetStyle(this.addStyle(filler)));
					}

					this.col = limit;
				}

				if (this.rowLimit != null && this.rowLimit.get(this.cellIndex2) != null) {
					int limit = (Integer) this.rowLimit.get(this.cellIndex2);
					if (this.currentRow < ((Integer) this.colLimit.get(this.cellIndex2)).intValue()) {
						CellStyle2 filler = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
						filler.hasMerge = false;
						filler.hasValidation = false;
						filler.hasFormula = false;
						filler.hasLock = false;
						filler.leftBorderIndex = -1;
						filler.topBorderIndex = -1;
						filler.bottomBorderIndex = -1;
						filler.rightBorderIndex = -1;

						for (int column = this.col; column < limit; ++column) {
							this.sheet.setCellObject(this.currentRow, column, this.getSheetStyle(this.addStyle(filler)));
						}

						this.col = limit;
					} else {
						colspan = limit;
					}
				}

				++this.cellIndex2;
			}

			if (cell != null && (!last || cell.getValue() != null)) {
				this.sheet.setCellObject(this.currentRow, this.col, cell);
			}

			if (colspan > 1) {
				cell = this.getSheetStyle(cellStyleIndex);

				for (int column = this.col + colspan - 1; column > this.col; --column) {
					if (rightBorderStyle > -1) {
						this.sheet.setCellObject(this.currentRow, column, this.getSheetStyle(rightBorderStyle));
						rightBorderStyle = -1;
					} else if (innerStyle > -1) {
						this.sheet.setCellObject(this.currentRow, column, this.getSheetStyle(innerStyle));
					} else {
						try {
							if (cellStyleIndex >= 0) {
								CellStyle2 spanned = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
								spanned.hasFormula = false;
								spanned.hasLock = false;
								spanned.bottomBorderIndex = -1;
								spanned.rightBorderIndex = -1;
								this.sheet.setCellObject(this.currentRow, column, this.getSheetStyle(this.addStyle(spanned)));
							} else {
								this.sheet.setCellObject(this.currentRow, column, cell);
							}
						} catch (Exception e) {
							this.sheet.setCellObject(this.currentRow, column, cell);
						}
					}
				}
			}

			if (this.colSpan == 0) {
				if (rowspan > 1) {
					cell = this.getSheetStyle(cellStyleIndex);

					for (int row = this.currentRow + rowspan - 1; row > this.currentRow; --row) {
						this.sheet.setCellObject(row, this.col, cell);
					}
				}

				if ((colspan > 1 || rowspan > 1) && !ignoreSpan) {
					CellStyle2 spanStyle;
					try {
						spanStyle = (CellStyle2) this.styleTable.getCellStyle(cellStyleIndex).clone();
					} catch (Exception e) {
						spanStyle = new CellStyle2(this.workbook.getBaseStyle());
					}

					this.applyCellBorders(rowspan, colspan, node, spanStyle);
				}
			}

			if (!last || cell == null || cell.getValue() != null || this.col == 0) {
				this.col += colspan;
			}
			return;
		}

		if (align != null) {
			CellStyle2 alignStyle = this.styleTable.getCellStyle(cellStyleIndex);
			if (alignStyle == null) {
				alignStyle = new CellStyle2(this.workbook.getBaseStyle());
			} else {
				alignStyle = (CellStyle2) alignStyle.clone();
			}

			this.applyHorizontalAlign(alignStyle, align);
			cellStyleIndex = this.styleTable.indexOfStyle(alignStyle);
		}

		if (hasNum && list != null && (list.size() == 2 || list.size() == 3) && value != null) {
			for (int j = 1; j >= 0; --j) {
				String name = ((Node) list.get(j)).getName();
				if (name != null && ("SPAN".equals(name) || "font".equalsIgnoreCase(name))) {
					CellData cell = null;
					if (cellStyleIndex >= 0 || value != null) {
						if (iFormula != null) {
							if (cellStyleIndex >= 0) {
								cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.f", iFormula, cellStyleIndex);
							} else {
								cell = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.Cell", iFormula);
							}
						} else {
							cell = CellPool.findOrCreateCell(value, cellStyleIndex);
						}
					}

					if (cell != null) {
						this.sheet.setCellObject(this.currentRow, this.col, cell);
					}

					if (this.colSpan == 0 && (colspan > 1 || rowspan > 1) && !ignoreSpan) {
						this.applyCellBorders(rowspan, colspan, node, (CellStyle2) this.namedStyles.get(lowerCase));
					}

					this.col += colspan;
					return;
				}
			}
		}

		if (!this.writeRichTextCell(node, list, cellStyleIndex, lowerCase, iFormula, rowspan, colspan, ignoreSpan,
				rightBorderStyle, innerStyle, hasNum, isRow)) {
			this.col += colspan;
		}
	}

    /**
     * 检查字符串是否以 0 开头，且不是 "0"、"0%" 或以 "0." 开头的小数（如 "007"）。
     *
     * @param val 待检查的字符串
     * @return 是前导零字符串时返回 true
     */
    private boolean isLeadingZeroFraction(String val) {
        // Null and empty strings are never leading-zero values.
        if (val == null || val.length() == 0)
            return false;
        if (!val.startsWith("0"))
            return false;
        // A lone "0", even with surrounding spaces, counts as an ordinary number.
        if (val.trim().length() == 1)
            return false;
        // For two characters only "0%" is exempt. For longer strings only a "0." decimal prefix is
        // exempt.
        if (val.length() == 2) {
            if (val.startsWith("0" + "%"))
                return false;
        } else {
            if (val.startsWith("0" + "."))
                return false;
        }
        return true;
    }

    /**
     * 检查字符串是否能解析为数值（前导零的非小数字符串除外）。
     *
     * @param val 待检查的字符串
     * @return 可解析为数值时返回 true
     */
    private boolean isNumericLiteral(String val) {
		if (val == null || val.length() == 0)
			return false;
		// Strings like "007" are rejected before parsing, so the leading zeros survive as text.
		// "0", "0%" and "0.5" still go on to parsing.
		if (val.startsWith("0") && val.trim().length() > 1) {
			if (val.length() == 2) {
				if (!val.startsWith("0" + "%"))
					return false;
			} else {
				if (!val.startsWith("0" + "."))
					return false;
			}
		}
		Double sz = sheet.computeNumber(val, sheet, 1);
		if (!(sz instanceof Number))
			return false;
		else if (sz.equals(Double.NaN)) {
			return false;
		} else
			return true;
	}

    /**
     * 根据子元素 sup、sub、s 设置上标、下标和删除线。
     *
     * @param element 单元格元素
     * @param style   要修改的样式
     * @return 样式索引
     */
    private int applyScriptAlignment(Element element, CellStyle2 style) {
		// Only direct children are checked. A later match overwrites an earlier one, so with both
		// sup and sub present the last one wins.
		List list = element.content(false);
		int len;
		if (list != null && (len = list.size()) > 0) {
			for (int i = 0; i < len; i++) {
				String name = ((Node) list.get(i)).getName();
				if ("sup".equalsIgnoreCase(name)) {
					style.scriptSet = true;
					style.scriptType = 1;
				} else if ("sub".equalsIgnoreCase(name)) {
					style.scriptSet = true;
					style.scriptType = 2;
				} else if ("s".equalsIgnoreCase(name)) {
					style.strikeSet = true;
					style.strikeType = 1;
				}
			}
		}
		int styleIdx = this.addStyle(style);
		return styleIdx;
	}

    /**
     * 插入图片元素。
     *
     * @param element IMG元素
     */
    final void insertImage(Element element) {
		String src = element.attributeValue("src", true);
		float w = 0;
		float h = 0;
		String s1 = element.attributeValue("width", true);
		if (ColorParser.hasText(s1)) {
			// Only the first token of width is kept, so "100 px" parses as "100". Height gets no
			// such trimming.
			int space = s1.indexOf(' ');
			if (space != -1)
				s1 = s1.substring(0, space);
			w = this.parseLength(s1);
			// Lengths are first converted to points, then scaled by POINT_TO_PIXEL.
			w *= DlgUtility.POINT_TO_PIXEL;
		}
		s1 = element.attributeValue("height", true);
		if (ColorParser.hasText(s1)) {
			h = this.parseLength(s1);
			h *= DlgUtility.POINT_TO_PIXEL;
		}
		try {
			PictureObject picture = new PictureObject();
			ISolidObject obj = new ShapeObject(document, picture,
					75, null, null);
			obj.setFCReadFlag(true);
			obj.setLockRatio(1);
			picture.setSheet(document);
			obj.setCellPosition(1);
			// 图片路径无法确定时使用 "null_text"
			s1 = "null_text";
			if (src == null || src.equals("")) {
				picture.setPath("null_text");
			} else {
				if (!this.context.isMhtml() && !this.context.mhtmlSource) {
					try {
						URL host;
						if (this.context.fragmentMode) {
							String s2 = null;

							if (this.context.remote) {
								// A root-relative src in a remote fragment resolves against the
								// source host. The leading "/" is dropped so the host prefix is
								// not joined to a double slash.
								if (src.startsWith("/")) {
									host = new URL(this.context.sourceUrl);
									s2 = "http://" + host.getHost();
									src = src.substring(1);
								} else {
									s2 = this.context.sourceUrl.substring(0,
											this.context.sourceUrl.lastIndexOf('/'));
								}
							}

							host = ColorParser.resolveUrl(s2 != null
									? s2
									: this.context.sourceUrl, src,
									this.context.remote);
						} else {
							host = ColorParser.resolveUrl(basePath, src,
									this.context.remote);
						}

						// HTTP image URLs go through the loader so that a local file path can be
						// taken from the result.
						if (host.toString().startsWith("http:")) {
							host = this.context.resolveImageUrl(host);
						}
						s1 = host.getPath();
					} catch (Exception ignored) {
					}
				} else {
					s1 = this.context.getMhtmlParser().resolveCid(
							src);
				}
				s1 = ImageUtils.normalizePath(s1);
				File imageFile = new File(s1);
				if (imageFile.exists() && imageFile.length() != 0L) {
					picture.setPath(s1);
					float width=0, height=0;
					// With neither size given, the file's natural size is used. If ImageIO reports
					// -1 for both, the size is read through AWT instead.
					if (w == 0 && h == 0) {
						BufferedImage image = ImageIO.read(new File(s1));
						width = image.getWidth();
						height = image.getHeight();
						ImageIcon icon;
						if (width == -1.0F && height == -1.0F) {
							icon = new ImageIcon(Toolkit.getDefaultToolkit()
									.createImage(s1));
							width = icon.getIconWidth();
							height = icon.getIconHeight();
						}

						obj.setStartEnd(0.0F, 0.0F, width, height);
					} else if (w == 0) {
						BufferedImage image = ImageIO.read(new File(s1));
						obj.setStartEnd(0.0F, 0.0F, image.getWidth() * h / image.getHeight(), h);
					} else if (h == 0) {
						BufferedImage image = ImageIO.read(new File(s1));
						obj.setStartEnd(0.0F, 0.0F, w, image.getHeight() * w / image.getWidth());
					} else {
						obj.setStartEnd(0.0F, 0.0F, w, h);
					}
				} else {
					picture.setPath("null_text");
					// A missing or empty image file becomes a placeholder of 24.3 on each side
					// that has no given size.
					if (w == 0) {
						w = 24.3F;
					}

					if (h == 0) {
						h = 24.3F;
					}

					obj.setStartEnd(0.0F, 0.0F, w, h);
				}
			}

			obj.setLineOtherLib(CellAttributes3.setFillVisible(
					this.document.getBinder().getAttrTable(), obj.getFillAttRow(),
					obj.getLineOtherLib(), false));
			obj.setFillAttLib(CellAttributes3.setFillVisible(this.document
					.getBinder().getAttrTable(), obj.getFillAttRow(),
					obj.getFillAttLib(), false));
			obj.setStartRow(this.currentRow);
			obj.setStartColumn(this.col);
			// End row and column are set to 0. Only the start cell anchors the picture here.
			obj.setEndRow(0);
			obj.setEndColumn(0);
			obj.setSSRC(false);
			this.hasShape = true;
			((SheetShapeModel) this.sheet.getShapeModel()).addObjectNoUndo(
					obj, false);
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

    private float parseLength(String s) {
        return ColorParser.parseLength(s);
    }

    /**
     * 以默认参数处理 Table 元素。
     *
     * @param element Table 元素
     * @throws Exception 处理过程中的异常
     */
    private void processTable(Element element) throws Exception {
        processTableElement(element, -1, false, false);
    }

    /**
     * 处理 Table 元素。
     *
     * @param element  Table 元素
     * @param index    样式索引
     * @param topLevel 是否为顶层表格
     * @param ownFlag  传给行处理的标志
     * @throws Exception 处理过程中的异常
     */
    private void processTableElement(Element element, int index, boolean topLevel, boolean ownFlag) throws Exception {
        processTableNode(element, index, topLevel, ownFlag, 1);
    }

    /**
     * 递归处理 Table 元素及其行。
     *
     * @param element      Table 元素
     * @param columnIndex2 样式索引
     * @param topLevel     是否为顶层表格
     * @param ownFlag      传给行处理的标志
     * @param spanLimit    跨列下限
     * @throws Exception 处理过程中的异常
     */
    private void processTableNode(Element element, int columnIndex2, boolean topLevel, boolean ownFlag, int spanLimit) throws Exception {
        if (element.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        if (element != null) {
            this.tagStack.add(element.getName());
        }

        List list = element.content(false);
        if (topLevel && list == null) {
            if (columnIndex2 >= 0) {
                CellData data = getSheetStyle(columnIndex2);
                sheet.putCellData(currentRow, col, data);
            }

            // An empty top-level cell moves col by the recorded column count of the table at this
            // index, minus one. Otherwise it moves by a single column, so later cells on the row
            // line up with the nested table's width.
            if (alignMap != null && alignMap.get(this.cellIndex2) != null) {
                col += (Integer) this.alignMap.get(this.cellIndex2) - 1;
            } else {
                col++;
            }
            cellIndex2++;
            return;
        }

        // Nesting depth is the count of "table" names on tagStack, including this element, which
        // was pushed above. At depth 2 or more the table is a sub-table and gets its own copied
        // style.
        int tabCount = 0;
        Object[] tags = this.tagStack.toArray();
        for (Object o : tags) {
            if (o.toString().toLowerCase().equals("table")) {
                tabCount++;
            }
        }

        boolean isSubTab = false;
        if (tabCount < 2) {
            isSubTab = false;
        } else {
            isSubTab = true;
        }
        CellStyle2 fmt = null;
        if (isSubTab) {
            if (this.styleTable.getCellStyle(columnIndex2) != null) {
                fmt = (CellStyle2) (this.styleTable.getCellStyle(columnIndex2)).clone();
            } else {
                fmt = new CellStyle2(this.workbook.getStyleBase());
            }

            if (fmt.autoFontSize) {
                fmt.fontSize = defaultFontSize();
            }

            columnIndex2 = addStyle(fmt);
        }

        String cssClass = element.attributeValue("class", false);
        String oldTag = this.currentTag;
        this.currentTag = this.currentTag + " ." + cssClass;
        boolean process = false;
        // Only a top-level table keeps the current column as its left edge. A nested table always
        // restarts its rows at column 0.
        final int oldCol = topLevel ? col : 0; // 左上角列基坐标
        int rows = 0;
        int cols = 0;

        Node node;
        String tagName;
        List nodes;
        // An empty child list on a non-top-level table returns here, after tagStack was pushed and
        // currentTag changed. The pop and restore at the end are skipped on this path.
        if (list == null) {
            return;
        }
        boolean rowFlag = false;
        int startRow = this.currentRow;
        if (isSubTab) {
            rowFlag = sheet.getRowFlag(this.currentRow);

        }
        this.headerRowEnd = 0;
        this.attributeCache = new Hashtable();
        for (int i = 0; i < list.size(); i++) {
            // 处理下一个子节点
            node = (Node) list.get(i);
            tagName = node.getName();
            if ("TR".equals(node.getName())) {
                // 新的一行，列数从左上角开始
                col = oldCol;
                fmt = null;
                if (this.styleTable.getCellStyle(columnIndex2) != null) {
                    fmt = (CellStyle2) this.styleTable.getCellStyle(columnIndex2).clone();
                } else {
                    fmt = createCellStyle(element);
                }

                // The row treats itself as leftmost only when the table starts at column 0.
                this.processRow(node, fmt, oldCol == 0, isSubTab, ownFlag);
                int width = this.col - oldCol;
                cols = width > cols ? width : cols;
                this.currentRow += this.rowSpan;
                rows += this.rowSpan;
                // 标志行已取到
                process = true;
            } else if ("TBODY".equals(tagName) || "THEAD".equals(tagName)) {
                nodes = ((Element) node).elements();
                if (nodes == null) {
                    continue;
                }

                int cc = nodes.size();
                for (int j = 0; j < cc; j++) {
                    Node subNode = (Node) nodes.get(j);
                    if ("TR".equals(subNode.getName())) {
                        // 新的一行，列数从左上角开始
                        this.col = oldCol;
                        fmt = null;
                        // Under TBODY/THEAD the table-level style is merged in only when the index
                        // is above 0. Index 0 is treated as having no base style.
                        if (columnIndex2 > 0) {
                            fmt = this.createCellStyle(element, this.styleTable.getCellStyle(columnIndex2));
                        } else {
                            fmt = this.createCellStyle(element);
                        }

                        this.processRow(subNode, fmt, oldCol == 0, isSubTab, ownFlag);
                        int width = this.col - oldCol;
                        cols = width > cols ? width : cols;
                        this.currentRow += this.rowSpan;
                        rows += this.rowSpan;
                        process = true;
                    }
                }
            }

        }

        // Header cells recorded per row in attributeCache are merged horizontally, from the first
        // to the last recorded column. Only rows at or before headerRowEnd are looked at, counting
        // back from it by the number of recorded rows.
        if (this.attributeCache != null
                && this.attributeCache.containsKey(this.headerRowEnd)) {
            int count = this.attributeCache.size();

            for (int k = count - 1; k >= 0; --k) {
                Vector range = (Vector) this.attributeCache
                        .get(this.headerRowEnd - k);
                if (range != null) {
                    int first = ((Integer) range.get(0))
                            .intValue();
                    int last = ((Integer) range.lastElement())
                            .intValue();
                    mergeCells(first, this.headerRowEnd - k,
                            last - first + 1, 1);
                    this.attributeCache.remove(Integer.valueOf(
                            this.headerRowEnd - k));
                }
            }
        }

        if (topLevel && process) {
            // Rewind currentRow to the table's first row. After the loop it points past the last
            // row, and the caller advances it through rowSpan, so this method leaves it at the
            // start row.
            this.currentRow -= rows;
            if (this.colStyles == null) {
                this.colStyles = new IntHashtable();
            }

            // 标记本表格占用的单元格
            for (int row = this.currentRow + rows - 1; row >= this.currentRow; --row) {
                // Occupancy key is row * 100000 + column, the same scheme as mergedCells. It only
                // stays unique while column is below 100000, and row * 100000 overflows int once
                // row passes about 21474.
                int rowKey = 100000 * row;
                int lastCol = oldCol + cols - 1;

                for (int column = lastCol; column >= oldCol; --column) {
                    this.colStyles.put(rowKey + column, 1);
                }
            }

            int firstCol = 0;
            if (oldCol > 0 && rows > 0) {
                if (borderMap != null
                        && borderMap.get(this.currentRow) != null) {
                    firstCol = (Integer) this.borderMap
                            .get(this.currentRow);
                }

                // Merge each column to the left of a nested table, from where the widest earlier
                // table on this row ended, down through all of the table's rows. The left-hand
                // cells then sit beside the nested rows as one cell.
                for (int column = firstCol; column < oldCol; ++column) {
                    mergeCells(this.currentRow, column, rows, 1);
                }
            }

            if (this.currentRow > 0 && cols > 2 && spanLimit < cols) {
                int firstRow = 0;
                if (colSpanLimits != null
                        && colSpanLimits.get(this.cellIndex2) != null) {
                    firstRow = (Integer) this.colSpanLimits.get(this.cellIndex2);
                }

                for (int row = firstRow; row < this.currentRow; ++row) {
                    int free = 1;
                    int rowKey = 100000 * row;
                    int column = oldCol + cols - 1;

                    // 仅处理本表格列范围内未被占用的行
                    while (true) {
                        if (column >= oldCol) {
                            // Walk left past columns not yet marked in colStyles. Any marked
                            // column means the row is occupied, and the row is skipped.
                            if (this.colStyles.get(rowKey + column) != 1) {
                                --column;
                                continue;
                            }

                            free = 0;
                        }

                        if (free != 0) {
                            if (spanLimit < 1) {
                                spanLimit = 1;
                            }

                            for (column = oldCol + cols - 1; column >= oldCol; --column) {
                                this.sheet.setColumnFlag(column,
                                        this.columnIndex2, false, null);
                            }

                            // Cells are moved from the right end inward, so a shifted cell never
                            // overwrites one that has not been moved yet. Column oldCol itself is
                            // never moved.
                            column = this.sheet.getLastColumnInRow(row);

                            while (column > oldCol) {
                                CellData cellData = this.sheet.getCellData(
                                        row, column);
                                if (cellData != null) {
                                    this.sheet.setCellData(row, column
                                                    + cols - spanLimit,
                                            cellData);
                                }

                                --column;
                            }

                            this.mergeCells(row, oldCol, 1, cols
                                    - spanLimit + 1);
                        }
                        break;
                    }
                }
            }

            if (this.borderMap == null) {
                this.borderMap = new Hashtable();
            }

            if (this.borderMap.get(this.currentRow) == null) {
                this.borderMap.put(this.currentRow,
                        oldCol + cols);
            } else if (oldCol + cols > (Integer) this.borderMap
                    .get(this.currentRow)) {
                this.borderMap.put(this.currentRow,
                        oldCol + cols);
            }

            if (colSpanLimits == null) {
                colSpanLimits = new Hashtable();
            }

            if (this.colSpanLimits.get(this.cellIndex2) == null) {
                this.colSpanLimits.put(this.cellIndex2,
                        this.currentRow + rows);
            } else if (this.currentRow + rows > (Integer) this.colSpanLimits
                    .get(this.cellIndex2)) {
                this.colSpanLimits.put(this.cellIndex2,
                        this.currentRow + rows);
            }

            if (this.borderMap2 == null) {
                this.borderMap2 = new Hashtable();
            }

            if (this.borderMap2.get(this.currentRow) == null) {
                this.borderMap2.put(this.currentRow, rows);
            } else if (rows > (Integer) this.borderMap2
                    .get(this.currentRow)) {
                this.borderMap2.put(this.currentRow, rows);
            }

            if (this.alignMap == null) {
                this.alignMap = new Hashtable();
            }

            if (this.alignMap.get(this.cellIndex2) == null) {
                if (cols > 1) {
                    this.alignMap.put(this.cellIndex2, cols);
                }
            } else if (cols > (Integer) this.alignMap.get(this.cellIndex2)) {
                this.alignMap.put(this.cellIndex2, cols);
            }

            // A table that starts on the same row as a taller earlier one takes the tallest row
            // count recorded for that row. The caller then steps past every nested row, not just
            // this table's own.
            if ((ownFlag || topLevel)
                    && this.borderMap2.get(this.currentRow) != null
                    && this.alignMap.get(0) == null) {
                this.rowSpan = (Integer) this.borderMap2.get(this.currentRow);
            }

            // rowSpan is never below this table's row count, so the caller's currentRow += rowSpan
            // always moves past the nested rows.
            if (this.rowSpan < rows) {
                this.rowSpan = rows;
            }
        }

        ++this.cellIndex2;
        // A sub-table spanning several rows clears the row flag on every row it covered, but only
        // when the first row had it set.
        if (rowFlag && rows > 1) {
            for (int row = startRow; row < startRow + rows; ++row) {
                this.sheet.setRowFlag(row, false, null);
            }
        }

        if (this.tagStack != null && !this.tagStack.isEmpty()) {
            this.tagStack.pop();
        }

        this.currentTag = oldTag;
    }

    private int countColumns(Element element) {
        List nodes = element.content(false);
        if (nodes == null) {
            return -1;
        }

        int size = nodes.size();
        int maxCols = 0;
        for (int i = 0; i < size; i++) {
            Node node = (Node) nodes.get(i);
            if ("TR".equals(node.getName())) {
                int length;
                List content = ((Element) node).content(false);
                if (content == null) {
                    length = 0;
                } else {
                    length = content.size();
                }

                int cols = 0; // 当前行包含的列数
                for (int j = 0; j < length; j++) {
                    if (content.get(j) instanceof DefaultText) {
                        cols++;
                    } else if (content.get(j) instanceof Element) {
                        String tmp = ((Element) content.get(j))
                                .attributeValue("colspan", false);
                        // Text nodes count as one column each, and elements add their colspan,
                        // defaulting to 1. Returns -1 when the table has no children.
                        cols += (tmp == null) ? 1 : NumberParser
                                .parseInt(tmp);
                    }
                }

                maxCols = Math.max(maxCols, cols);
            }
        }

        return maxCols;
    }

    /**
     * Merges a rectangle of rowCount x colCount cells starting at (startRow, startCol). It records
     * the rectangle in mergedCells and cache2 and gives every cell one shared style with the
     * merged flag set. A 1x1 region, or one that overlaps a cell already merged, is left
     * untouched.
     */
    private void mergeCells(int startRow, int startCol, int rowCount, int colCount) {
        int endRow = startRow + rowCount - 1;
        int endCol = startCol + colCount - 1;

        if (!isRegionFree(startRow, startCol, endRow, endCol)) {
            return;
        }

        // The top-left cell's format is read before any cell is restyled, so the merged style
        // copies the anchor cell's attributes.
        CellStyle2 baseFmt = this.sheet.getCellFormat(startRow, startCol);

        // 填充mergedCells标记区域
        for (int row = endRow; row >= startRow; --row) {
            int rowKey = 100000 * row;

            for (int column = endCol; column >= startCol; --column) {
                this.mergedCells.put(rowKey + column, 1);
            }
        }

        if (this.cache2 == null) {
            this.cache2 = new Vector();
        }

        this.cache2.addElement(new CellRange(startRow,
                startCol, endRow, endCol));
        CellStyle2 fmt = null;
        if (baseFmt != null) {
            fmt = (CellStyle2) baseFmt.clone();
        } else {
            fmt = new CellStyle2(this.workbook.getStyleBase());
        }

        fmt.merged = true;
        fmt.mergeSet = true;
        int styleIdx = this.addStyle(fmt);

        for (int row = endRow; row >= startRow; --row) {
            for (int col = endCol; col >= startCol; --col) {
                this.cellStore.setIndex(row, col, styleIdx);
            }
        }

    }

    private void markSpannedRegion(int leftRow, int[] cellRegion_Dimension) {
        int startCol = cellRegion_Dimension[0];
        int colCount = cellRegion_Dimension[1];
        // endRow = currentRow + leftRow + height - 2. Example: currentRow 5, leftRow 2, height 2
        // gives endRow 7.
        int endRow = this.currentRow + leftRow + cellRegion_Dimension[2] - 2;
        int endCol = startCol + colCount - 1;

        int startRow = this.currentRow;
        CellStyle2 baseFmt = this.sheet.getCellFormat(this.currentRow, startCol);

        // "标记"mergedCells数组
        for (int row = endRow; row >= this.currentRow; --row) {
            int rowKey = 100000 * row;

            for (int column = endCol; column >= startCol; --column) {
                this.mergedCells.put(rowKey + column, 1);
            }
        }

        if (this.cache2 != null) {
            int size = this.cache2.size();

            for (int i = 0; i < size; ++i) {
                CellRange rng = (CellRange) this.cache2
                        .elementAt(i);
                // If a range already registered covers the anchor, the new range keeps that
                // range's start row and replaces it. A vertical span continued across rows
                // therefore stays one range.
                if (rng.contains(this.currentRow, startCol)) {
                    startRow = rng.getStartRow();
                    this.cache2.removeElement(rng);
                    break;
                }
            }
        }

        if (this.cache2 == null) {
            this.cache2 = new Vector();
        }

        this.cache2.addElement(new CellRange(startRow,
                startCol, endRow, endCol));
        CellStyle2 fmt = null;
        if (baseFmt != null) {
            fmt = (CellStyle2) baseFmt.clone();
        } else {
            fmt = new CellStyle2(this.workbook.getStyleBase());
        }

        fmt.merged = true;
        fmt.mergeSet = true;
        int styleIdx = this.addStyle(fmt);

        for (int row = endRow; row >= this.currentRow; --row) {
            for (int col = endCol; col >= startCol; --col) {
                this.cellStore.setIndex(row, col, styleIdx);
            }
        }

    }

    /**
     * Extends a span downward from currentRow. If a registered range covers (currentRow,
     * columnIndex2), its columns are reused and its bottom grows by leftRow - 1. Returns the
     * number of columns the span covers, which is 1 when no range matched.
     */
    private int claimSpanRegion(int leftRow, int columnIndex2) {
        int startRow = this.currentRow;
        int startCol = columnIndex2;
        int endRow = startRow + leftRow - 1;
        int endCol = columnIndex2;

        // 查找已登记的合并区域
        int colCount = 1;
        if (this.cache2 != null) {
            int size = this.cache2.size();

            for (int i = 0; i < size; ++i) {
                CellRange rng = (CellRange) this.cache2
                        .elementAt(i);
                if (rng.contains(this.currentRow, columnIndex2)) {
                    startRow = rng.getStartRow();
                    startCol = rng.getStartColumn();
                    endRow = rng.getEndRow() + leftRow - 1;
                    endCol = rng.getEndColumn();
                    colCount = endCol - startCol + 1;
                    this.cache2.removeElement(rng);
                    break;
                }
            }
        }

        CellStyle2 baseFmt = this.sheet.getCellFormat(this.currentRow, columnIndex2);

        // Rows strictly below currentRow are marked and restyled. The current row's cell is
        // handled by the caller.
        for (int row = endRow; row > this.currentRow; --row) {
            int rowKey = 100000 * row;

            for (int column = endCol; column >= startCol; --column) {
                this.mergedCells.put(rowKey + column, 1);
            }
        }

        if (this.cache2 == null) {
            this.cache2 = new Vector();
        }

        this.cache2.addElement(new CellRange(startRow,
                startCol, endRow, endCol));
        CellStyle2 fmt = null;
        if (baseFmt != null) {
            fmt = (CellStyle2) baseFmt.clone();
        } else {
            fmt = new CellStyle2(this.workbook.getStyleBase());
        }

        fmt.merged = true;
        fmt.mergeSet = true;
        int styleIdx = this.addStyle(fmt);

        for (int row = endRow; row > this.currentRow; --row) {
            for (int col = endCol; col >= startCol; --col) {
                this.cellStore.setIndex(row, col, styleIdx);
            }
        }

        return colCount;
    }

    private boolean isRegionFree(int startRow, int startCol, int endRow, int endCol) {
        // A single cell is never a merge, so it is reported as not free.
        if (endRow == startRow && endCol == startCol) {
            return false;
        }
        for (int row = endRow; row >= startRow; --row) {
            for (int col = endCol; col >= startCol; --col) {
                CellStyle2 fmt = this.sheet.getCellFormat(row, col);
                if (fmt != null && fmt.merged) {
                    return false;
                }
            }
        }

        return true;
    }

    final CellStyle2 createCellStyle(Element element) {
        return createCellStyle(element, null);
    }

    final CellStyle2 createCellStyle(Element element, CellStyle2 baseFmt) {
        CellStyle2 fmt = this.cellStyleFrom(element, baseFmt, true);
        return fmt;
    }

    /**
     * Builds the style for a table element starting from a clone of parent or of the default
     * style, then applies in order border, align, valign, bgcolor, width, inline style and finally
     * class, so a class rule wins over the inline attributes.
     */
    private CellStyle2 cellStyleFrom(Element element, CellStyle2 parent, boolean measure) {
        CellStyle2 CellAttributes;
        if (parent == null) {
            CellAttributes = this.view.getBaseStyle() != null ? (CellStyle2) this.view.getBaseStyle().clone() : new CellStyle2(this.view.getDocument());
        } else {
            CellAttributes = (CellStyle2) parent.clone();
        }
        String attValue = element.attributeValue("border", true);
        if (ColorParser.hasText(attValue)) {
            // Any border value other than "none" or "0" draws a 0.75 pt border on all four sides;
            // "none" or "0" marks each side as set with style -1, which overrides any border
            // inherited from parent.
            if ((!"none".equalsIgnoreCase(attValue)) && (!"0".equalsIgnoreCase(attValue))) {
                Color color = parseColor(element.attributeValue("bordercolor", true));
                applyBorder(1, CellAttributes, 0, 0.75F, color);
                applyBorder(2, CellAttributes, 0, 0.75F, color);
                applyBorder(3, CellAttributes, 0, 0.75F, color);
                applyBorder(4, CellAttributes, 0, 0.75F, color);
            } else {
                CellAttributes.topBorderStyle = -1;
                CellAttributes.topBorderSet = true;
                CellAttributes.leftBorderStyle = -1;
                CellAttributes.leftBorderSet = true;
                CellAttributes.bottomBorderStyle = -1;
                CellAttributes.bottomBorderSet = true;
                CellAttributes.rightBorderStyle = -1;
                CellAttributes.rightBorderSet = true;
            }
        }
        attValue = element.attributeValue("align", true);
        if (attValue != null) {
            applyHorizontalAlign(CellAttributes, attValue);
        }
        attValue = element.attributeValue("valign", true);
        if (attValue != null) {
            applyVerticalAlign(CellAttributes, attValue);
        }
        attValue = element.attributeValue("bgcolor", true);
        if (attValue != null) {
            Color color = null;
            // bgcolor "auto" stores a fill with a null color rather than leaving the fill unset.
            if (!"auto".equals(attValue)) {
                color = ColorParser.parseColor(attValue);
            }
            CellAttributes.fillSet = true;
            CellAttributes.fillAttribute = CellAttributes3.setSolidFill(this.document.getBinder().getAttrTable(), 268435479, 0, false, -1, color, 0);
        }
        String styleValue = element.attributeValue("STYLE", true);
        Object obj = null;
        AttributeSet aSet = null;
        attValue = element.attributeValue("width", true);
        // The width attribute takes priority; the inline style is parsed only when there is no
        // width attribute, so in that case the inline style is not applied at all.
        if ((styleValue != null) || (attValue != null)) {
            if (attValue != null) {
                obj = attValue;
            } else {
                aSet = this.styleSheet.getDeclaration(styleValue, true);
                obj = aSet.getAttribute("width");
            }
            if ((obj != null) && (measure)) {
                String widthText = obj.toString();
                float width;
                int pxIndex = widthText.indexOf("px");
                // "120px" gives 120; a percentage gives 0, so it never raises maxWidth; other text
                // goes through parseLength. A decimal px value such as "12.5px" makes
                // Integer.parseInt throw.
                if (pxIndex > 0) {
                    width = Integer.parseInt(widthText.substring(0, pxIndex));
                } else if ((widthText.indexOf("%") > 0)) {
                    width = 0.0F;
                } else {
                    width = ColorParser.parseLength(widthText);
                }
                if (width > this.maxWidth) {
                    this.maxWidth = width;
                }
            }
            if (aSet != null) {
                applyCellAttributes(CellAttributes, aSet);
            }
        }
        String cssClass = element.attributeValue("class", false);
        if (cssClass != null) {
            applyStyle(CellAttributes, new StringBuilder(".").append(cssClass).toString());
        }
        return CellAttributes;
    }

    private boolean parseNodes(Element element, List nodeList, int i, String className, SheetStorage sheetStorage,
                               int targetCol, int numRows, boolean b, int yellow, int fill, boolean inline, boolean endWithBr)
            throws Exception {
        boolean result = false;
        Object obj = null;
        int linkIdx = -1;
        CellStyle2 parent = null;
        int styleIndex = i;
        List list = null;
        // Trailing BR nodes are removed from the list passed in, not from a copy; this is skipped
        // when hasSameCellPlacement is set, because then BR turns into an in-cell newline instead.
        if (!this.hasSameCellPlacement) {
            nodeList = removeTrailingBreaks(nodeList);
        }
        int size = nodeList.size();
        boolean firstDiv = false;
        boolean isRuby = false;
        for (int idx = 0; idx < size; idx++) {
            Node tmpNode = (Node) nodeList.get(idx);
            if (tmpNode.getNodeType() == 3) {
                String text = tmpNode.getText();
                // When the cell holds only one text node, its value is parsed first; a parse
                // failure keeps the raw text, and the text run is recorded only when the result is
                // not a SheetStorage.
                if (size == 1) {
                    try {
                        obj = this.sheet.evaluateFormula(text, this.currentRow, this.col);
                    } catch (Exception e) {
                        obj = text;
                    }
                    if (!(obj instanceof SheetStorage)) {
                        this.pendingTexts.addElement(text);
                        if (parent == null) {
                            parent = getStyle(className);
                        }
                        this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                        this.cellSpans.addElement(parent);
                    }
                } else if ((idx != size - 1) || ((text != null) && (text.trim().length() > 0))) {
                    if ((obj instanceof String)) {
                        obj = new StringBuilder(String.valueOf(obj.toString())).append(text).toString();
                    } else {
                        obj = text;
                    }
                    if (parent == null) {
                        // When there is no class name, the style stored at index i comes first,
                        // and getStyle(className) is used only when that index yields nothing.
                        if ((className == null) || (className.length() == 0)) {
                            parent = this.styleTable.getCellStyle(i);
                        }
                        if (parent == null) {
                            parent = getStyle(className);
                        }
                    }
                    this.pendingTexts.addElement(text);
                    this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                    this.cellSpans.addElement(parent);
                }
            } else {
                String tagName = tmpNode.getName();
                if ((tagName != null) && (tmpNode.getNodeType() == 1)) {
                    int nameLength = tagName.length();
                    // nameLength is checked before equals only to narrow the tag match cheaply;
                    // the match stays case-sensitive, so the tags are expected in upper case.
                    if ((nameLength == 1) && ("A".equals(tagName))) {
                        Element anchor = (Element) tmpNode;
                        String href = anchor.attributeValue("href", false);
                        String title = anchor.attributeValue("title", false);
                        BorderState border = createHyperlink(0, this.document, href, title, null);
                        if (border != null) {
                            // The new link is appended at the end of table 30, and its index is
                            // kept so the finished cell can point to it.
                            linkIdx = this.document.getColumnCount(30);
                            this.document.setAt(30, linkIdx, border);
                            styleIndex = createDefaultLinkStyle(styleIndex);
                        }
                        // This test repeats the node-type check already made above, so it always
                        // passes here.
                        if (tmpNode.getNodeType() == 1) {
                            List children = anchor.content(false);
                            if (children != null) {
                                int childCount = children.size();
                                for (int childIdx = 0; childIdx < childCount; childIdx++) {
                                    Node child = (Node) children.get(childIdx);
                                    String childName = child.getName();
                                    // A text child is recorded here, and again below when its name
                                    // is four characters long, so such a child can be added twice.
                                    if (child.getNodeType() == 3) {
                                        this.pendingTexts.addElement(child.getText());
                                        if (parent == null) {
                                            parent = getStyle(className);
                                        }
                                        this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                                        this.cellSpans.addElement(parent);
                                    }
                                    if (childName != null) {
                                        if (childName.length() == 4) {
                                            if (child.getNodeType() == 3) {
                                                this.pendingTexts.addElement(child.getText());
                                                if (parent == null) {
                                                    parent = getStyle(className);
                                                }
                                                this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                                                this.cellSpans.addElement(parent);
                                            } else if ("SPAN".equals(childName)) {
                                                List spanContent = ((Element) child).content(false);
                                                int spanCount = spanContent.size();
                                                if (spanCount > 0) {
                                                    if (parent == null) {
                                                        parent = getStyle(className);
                                                    }
                                                    processNodes(spanContent, parent);
                                                } else {
                                                    this.pendingTexts.addElement(child.getText());
                                                    this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                                                    this.cellSpans.addElement(parent);
                                                }
                                            } else if ("FONT".equals(childName)) {
                                                if (parent == null) {
                                                    parent = getStyle(className);
                                                }
                                                processFont((Element) child, parent);
                                            } else if ("RUBY".equals(childName)) {
                                                if (parent == null) {
                                                    parent = getStyle(className);
                                                }
                                                collectRuns((Element) child, parent);
                                            }
                                        }
                                        // Shape tags inside a link start the shape reader at the
                                        // current row and column; isRuby then lets a later ![IF
                                        // !VML] fallback element be read.
                                        if (app.docx.drawing.ShapeContext.isShapeTag(childName, true)) {
                                            this.hasShape = true;
                                            isRuby = true;
                                            this.cellBuilder.init(this.basePath, this.styleSheet, this.context, -1);
                                            this.cellBuilder.setSiblings(nodeList);
                                            this.cellBuilder.setPosition(this.currentRow, this.col);
                                            if (child.getNodeType() == 1) {
                                                Element shapeElement = (Element) child;
                                                this.cellBuilder.readElement(shapeElement, 1, false);
                                                list = shapeElement.content(false);
                                                if (parent == null) {
                                                    parent = getStyle(className);
                                                }
                                                processNodes(list, parent);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if ((nameLength == 1) && ("S".equals(tagName))) {
                        if (parent == null) {
                            parent = getStyle(className);
                        }
                        styleIndex = processScriptText((Element) tmpNode, parent);
                        // A returned -2 means no new style was made, so the cell keeps its
                        // starting index i.
                        if (styleIndex == -2) {
                            styleIndex = i;
                        }
                    } else if ((nameLength == 1) && ("B".equals(tagName))) {
                        List boldContent = ((Element) tmpNode).content(false);
                        // A B element with at most one child is treated as one bold run; the bold
                        // style is built on a clone and the stack is popped, so parent itself
                        // stays non-bold.
                        if ((boldContent == null) || (boldContent.size() <= 1)) {
                            String text = tmpNode.getText();
                            if ((obj instanceof String)) {
                                obj = new StringBuilder(String.valueOf(obj.toString())).append(text).toString();
                            } else {
                                obj = text;
                            }
                            this.pendingTexts.addElement(text);
                            if (parent == null) {
                                parent = getStyle(className);
                            }
                            CellStyle2 CellAttributes = pushStyle(parent);
                            CellAttributes.setBold(true);
                            CellAttributes.boldSet = true;
                            this.pendingStyles.addElement(createCharAttributes(CellAttributes, this.baseFormat));
                            this.cellSpans.addElement(CellAttributes);
                            parent = popStyle(CellAttributes);
                        } else {
                            if (parent == null) {
                                parent = getStyle(className);
                            }
                            // With several children, bold is set on parent itself, so every later
                            // run in this cell is also bold.
                            parent.setBold(true);
                            parent.boldSet = true;
                            processNodes(boldContent, parent);
                        }
                    } else if ((nameLength == 3) && ("DIV".equals(tagName))) {
                        processContent((Element) tmpNode, endWithBr, false, null);
                    } else if ((nameLength == 4) && ("RUBY".equals(tagName))) {
                        if (parent == null) {
                            parent = getStyle(className);
                        }
                        collectRuns((Element) tmpNode, parent);
                    } else if ((nameLength == 4) && ("FONT".equals(tagName))) {
                        if (parent == null) {
                            if ((className == null) || (className.length() == 0)) {
                                parent = this.styleTable.getCellStyle(styleIndex);
                            } else {
                                parent = getStyle(className);
                            }
                        }
                        styleIndex = processFont((Element) tmpNode, parent);
                        if (styleIndex == -2) {
                            styleIndex = i;
                        }
                    } else if ((nameLength == 4) && ("SPAN".equals(tagName))) {
                        if (parent == null) {
                            parent = resolveStyle(className, i > -1 ? this.styleTable.getCellStyle(i) : null);
                        }
                        processElement((Element) tmpNode, parent);
                    } else if ((nameLength == 3) && ("SUP".equals(tagName))) {
                        CellStyle2 supStyle;
                        if (parent == null) {
                            supStyle = getStyle(className);
                        } else {
                            supStyle = (CellStyle2) parent.clone();
                        }
                        supStyle.scriptSet = true;
                        supStyle.scriptType = 1;
                        styleIndex = addStyle(supStyle);
                        List supContent = ((Element) tmpNode).content(false);
                        // Only a SUP holding exactly one element child is handled by walking into
                        // that child, and only when the child is a SPAN; in all other cases the
                        // SUP's whole text becomes one superscript run.
                        if ((supContent == null) || (supContent.size() != 1) || (((Node) supContent.get(0)).getNodeType() != 1)) {
                            String text = tmpNode.getText();
                            this.pendingTexts.addElement(text);
                            this.pendingStyles.addElement(createCharAttributes(supStyle, this.baseFormat));
                            this.cellSpans.addElement(supStyle);
                        } else {
                            Node firstChild = (Node) supContent.get(0);
                            if ("SPAN".equals(firstChild.getName())) {
                                processElement((Element) firstChild, supStyle);
                            }
                        }
                    } else if ((nameLength == 3) && ("SUB".equals(tagName))) {
                        if (parent == null) {
                            parent = getStyle(className);
                        }
                        String text = tmpNode.getText();
                        // Unlike SUP, SUB changes parent in place, so every later run in this cell
                        // stays subscript.
                        parent.scriptSet = true;
                        parent.scriptType = 2;
                        this.pendingTexts.addElement(text);
                        this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                        this.cellSpans.addElement(parent);
                        styleIndex = addStyle(parent);
                    } else if ((nameLength == 2) && ("BR".equals(tagName))) {
                        // Without hasSameCellPlacement a BR ends the current line by committing
                        // the pending runs; with it, a BR becomes a newline run unless it is the
                        // last node.
                        if (!this.hasSameCellPlacement) {
                            commitPending(addStyle(parent));
                        } else if (idx < size - 1) {
                            if (parent == null) {
                                parent = getStyle(className);
                            }
                            this.pendingTexts.addElement(String.valueOf('\n'));
                            this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                            this.cellSpans.addElement(parent);
                        }
                    } else if ((nameLength == 10) && ("![IF !VML]".equalsIgnoreCase(tagName))) {
                        if (isRuby) {
                            this.cellBuilder.readFallback((Element) tmpNode);
                        }
                    } else if (app.docx.drawing.ShapeContext.isShapeTag(tagName, true)) {
                        this.hasShape = true;
                        isRuby = true;
                        this.cellBuilder.init(this.basePath, this.styleSheet, this.context, -1);
                        this.cellBuilder.setSiblings(nodeList);
                        this.cellBuilder.setPosition(this.currentRow, this.col);
                        if (tmpNode.getNodeType() == 1) {
                            Element shapeElement = (Element) tmpNode;
                            this.cellBuilder.readElement(shapeElement, 1, false);
                            list = shapeElement.content(false);
                            if (parent == null) {
                                parent = getStyle(className);
                            }
                            processNodes(list, parent);
                        }
                    } else if ("TABLE".equals(tagName)) {
                        // A nested table that follows other content starts rowSpan rows lower;
                        // afterwards the column goes back to 0.
                        if (idx != 0) {
                            this.currentRow += this.rowSpan;
                        }
                        processTable((Element) tmpNode);
                        this.col = 0;
                    } else if ("P".equals(tagName)) {
                        if (parent == null) {
                            parent = this.styleTable.getCellStyle(i);
                            if (parent == null) {
                                parent = getStyle(className);
                            }
                        }
                        Element paragraph = (Element) tmpNode;
                        // a paragraph holding only a line break adds nothing
                        if ((paragraph.content().size() == 1) && (((Node) paragraph.content().get(0)).getNodeType() == 1) && ("BR".equals(((Node) paragraph.content().get(0)).getName()))) {
                            continue;
                        }
                        // Pending runs are committed only before the second and later paragraphs,
                        // so the first paragraph joins any text that came before it.
                        if (firstDiv) {
                            commitPending(addStyle(parent));
                        }
                        processParagraph((Element) tmpNode, parent);
                        firstDiv = true;
                    } else {
                        if (parent == null) {
                            parent = getStyle(className);
                        }
                        processContent((Element) tmpNode, parent);
                    }
                }
            }
        }
        if (this.cellRects == null) {
            this.cellRects = new Vector<>();
        }
        // Each recorded rectangle is {col, numRows, targetCol, colSpan}, in that order; numRows is
        // used as a count of columns to the right and targetCol as a count of rows downward, so
        // readers of cellRects must keep this order.
        int[] cellRect = {this.col, numRows, targetCol, this.colSpan};
        this.cellRects.add(cellRect);
        boolean richText = false;
        if ((this.pendingTexts != null) && (this.pendingTexts.size() > 0)) {
            mergeRuns();
        }
        String plain;
        Object parsed;
        // Several runs become one rich paragraph; it is stored as a plain number only when inline
        // is true, the trimmed text parses to a Number and isLeadingZeroFraction rejects it, so
        // mixed-format text stays rich.
        if (this.pendingTexts.size() > 1) {
            obj = buildParagraph();
            richText = true;
            try {
                plain = ((RowSpanElement) obj).getText().trim();
                parsed = this.sheet.evaluateFormula(plain, 0, 0);
                if ((!isLeadingZeroFraction(plain)) && (inline) && ((parsed instanceof Number))) {
                    obj = parsed;
                    richText = false;
                }
            } catch (Exception e) {
            } finally {
                this.pendingTexts.clear();
                this.pendingStyles.clear();
                this.cellSpans.clear();
            }
        } else if ((this.pendingTexts.size() == 1) &&
                ((this.pendingStyles.size() == 1) || (this.pendingStyles.size() == 0))) {
            // Note that i is replaced here by the style index reached through links, FONT or S
            // handling, so the stored cell uses the last style chosen while reading its content.
            if (this.pendingStyles.size() == 0) {
                i = styleIndex;
                obj = this.pendingTexts.elementAt(0);
                try {
                    plain = obj.toString();
                    parsed = this.sheet.evaluateFormula(plain, 0, 0);
                    if ((!isLeadingZeroFraction(plain)) && ((parsed instanceof Number))) {
                        obj = parsed;
                    }
                } catch (Exception e) {
                } finally {
                    this.pendingTexts.clear();
                    this.pendingStyles.clear();
                    this.cellSpans.clear();
                }
            } else if ((this.pendingTexts.size() == 1) && (this.pendingStyles.size() == 1) &&
                    (this.cellSpans.size() == 1)) {
                obj = this.pendingTexts.elementAt(0);
                i = addStyle((CellStyle2) this.cellSpans.get(0));
                this.pendingTexts.clear();
                this.pendingStyles.clear();
                this.cellSpans.clear();
            } else {
                obj = buildParagraph();
                this.pendingTexts.clear();
                this.pendingStyles.clear();
                this.cellSpans.clear();
            }
        }
        CellData cd = null;
        if (sheetStorage == null) {
            // With no value and no style index (i < 0), no cell is created and setCell below is
            // skipped.
            if ((obj != null) || (i >= 0)) {
                if (linkIdx < 0) {
                    cd = CellPool.findOrCreateCell(obj, i);
                } else {
                    // Cells carrying a hyperlink are built by reflection and given the link index
                    // under property 32715; plain cells come from the shared pool through
                    // findOrCreateCell.
                    cd = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.e", obj, i);
                    cd.setProperty(32715, linkIdx);
                }
            }
        } else {
            // A storage-backed cell keeps only the plain text of a rich paragraph, so run
            // formatting is lost on this path.
            if (richText) {
                obj = ((RowSpanElement) obj).getText();
            }
            sheetStorage.setValue(obj);
            if (i >= 0) {
                if (linkIdx < 0) {
                    cd = (CellData) ReflectUtil
                            .newInstanceWithArgs("emo.ss1.f", sheetStorage, i);
                } else {
                    cd = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.e", sheetStorage, i);
                    cd.setProperty(32715, linkIdx);
                }
            } else if (linkIdx < 0) {
                cd = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.Cell", sheetStorage);
            } else {
                cd = (CellData) ReflectUtil.newInstanceWithArgs("emo.ss1.e", sheetStorage, -1);
                cd.setProperty(32715, linkIdx);
            }
        }
        // Once aborted is set, nothing is written to the sheet and no merge bookkeeping is done,
        // but the pending lists have already been emptied above, so the cell's text is dropped.
        if (this.aborted) {
            return result;
        }
        if (cd != null) {
            this.sheet.setCellObject(this.currentRow, this.col, cd);
        }
        if (numRows > 1) {
            CellData SheetCellStyle = getSheetStyle(i);
            // numRows is a column count here: a cell at col 2 with numRows 3 fills columns 4 and
            // 3, walking right to left down to col + 1, while the anchor cell itself was set
            // above.
            for (int column = this.col + numRows - 1; column > this.col; column--) {
                // The yellow style goes only into the rightmost filler column, because it is reset
                // to -1 after the first use; fill, if given, covers every remaining filler column.
                if (yellow >= 0) {
                    this.sheet.setCellObject(this.currentRow, column, getSheetStyle(yellow));
                    yellow = -1;
                } else if (fill >= 0) {
                    this.sheet.setCellObject(this.currentRow, column, getSheetStyle(fill));
                } else {
                    // Filler columns take the anchor style with its left and right borders
                    // cleared, so the merged block shows no inner vertical lines; if cloning or
                    // adding fails, the plain anchor style is used unchanged.
                    try {
                        CellStyle2 aCellStyle = (CellStyle2) this.styleTable
                                .getCellStyle(i).clone();
                        aCellStyle.rightBorderSet = false;
                        aCellStyle.leftBorderSet = false;
                        aCellStyle.rightBorderStyle = -1;
                        aCellStyle.leftBorderStyle = -1;
                        this.sheet
                                .setCellObject(this.currentRow, column,
                                        getSheetStyle(addStyle(aCellStyle)));
                    } catch (Exception e) {
                        this.sheet.setCellObject(this.currentRow, column, SheetCellStyle);
                    }
                }
            }
        }
        if ((targetCol > 1) && (this.colSpan == 0)) {
            CellData SheetCellStyle = getSheetStyle(i);
            // targetCol is a row count here: for a cell in row 5 with targetCol 3, rows 7 and 6
            // get the anchor style in the same column; this is skipped while colSpan is non-zero.
            for (int row = this.currentRow + targetCol - 1; row > this.currentRow; row--) {
                this.sheet.setCellObject(row, this.col, SheetCellStyle);
            }
        }
        if ((this.borderMap2 != null) && (this.borderMap2.get(this.currentRow) != null)) {
            mergeCells(this.currentRow, this.col, ((Integer) this.borderMap2.get(this.currentRow)).intValue(), 1);
        }
        // A false result from processTables makes this method return true; otherwise spanned cells
        // with b false and colSpan 0 receive their outer borders.
        if (!processTables(list)) {
            result = true;
        } else if (((numRows > 1) || (targetCol > 1)) && (!b) && (this.colSpan == 0)) {
            applyCellBorders(targetCol, numRows, element, this.styleTable.getCellStyle(i));
        }
        // Java gives && higher precedence than ||, so this reads numRows > 1 || (targetCol > 1 &&
        // colSpan == 0); a cell spanning several columns is marked even when colSpan is non-zero,
        // unlike the row branch above it.
        if ((numRows > 1) || (targetCol > 1) && (this.colSpan == 0)) {
            for (int row = this.currentRow; row < this.currentRow + targetCol; row++) {
                // merged-cell key: row * 100000 + column
                int rowKey = row * 100000;
                for (int column = this.col; column < this.col + numRows; column++) {
                    this.mergedCells.put(rowKey + column, 1);
                }
            }
        }
        return result;
    }

    /**
     * Removes BR elements from the end of the list, in place, stopping at the first node that is
     * not a BR element; a null list is returned as it is.
     */
    private List removeTrailingBreaks(List nodes) {
        if (nodes != null) {
            for (int i = nodes.size() - 1; i >= 0; i--) {
                Node node = (Node) nodes.get(i);
                if (node.getNodeType() == 1) {
                    if ("BR".equals(node.getName())) {
                        nodes.remove(i);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return nodes;
    }

    /**
     * Walks the element's direct content; an empty or missing content list adds nothing.
     */
    private void processContent(Element element, CellStyle2 parent) {
        List content = element.content(false);
        if (!ColorParser.hasItems(content)) {
            return;
        }
        for (int size = content.size(), i = 0; i < size; i++) {
            processNode((Node) content.get(i), parent);
        }
    }

    /**
     * Adds formatted text runs from one node: B, DIV and SPAN nest with a cloned style, text nodes
     * add a run, and other elements are skipped. Errors are logged and not rethrown, so one bad
     * node does not stop the cell.
     */
    private void processNode(Node node, CellStyle2 parent) {
        try {
            if (node == null) {
                return;
            }
            if (node.getNodeType() == 1) {
                Element element = (Element) node;
                String elementName = element.getName();
                if ("B".equals(elementName)) {
                    CellStyle2 CellAttributes = pushStyle(parent);
                    CellAttributes.setBold(true);
                    CellAttributes.boldSet = true;
                    processContent(element, CellAttributes);
                    popStyle(CellAttributes);
                } else if ("DIV".equals(elementName)) {
                    // A DIV adds a line break only when some text already exists, so a leading DIV
                    // adds no empty first line.
                    if (this.pendingTexts.size() > 0) {
                        String strBreak = replaceNbsp("\n");
                        this.pendingTexts.addElement(strBreak);
                        this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                        this.cellSpans.addElement(parent);
                    }
                    CellStyle2 CellAttributes = pushStyle(parent);
                    processContent(element, CellAttributes);
                    popStyle(CellAttributes);
                } else if ("SPAN".equals(elementName)) {
                    CellStyle2 CellAttributes = pushStyle(parent);
                    String styleName = element.attributeValue("STYLE", true);
                    if (ColorParser.hasText(styleName)) {
                        AttributeSet aSet = this.styleSheet.getDeclaration(styleName, true);
                        if (aSet != null) {
                            applyCellAttributes(CellAttributes, aSet);
                        }
                    }
                    processContent(element, CellAttributes);
                    popStyle(CellAttributes);
                }
            } else if (node.getNodeType() == 3) {
                String str = node.getText();
                this.pendingTexts.addElement(str);
                this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                this.cellSpans.addElement(parent);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Saves the given style on the stack and returns a clone, so changes made to the clone inside
     * a nested element never reach the caller's style.
     */
    private CellStyle2 pushStyle(CellStyle2 style) {
        this.styleStack.addElement(style);
        CellStyle2 newStyle = (CellStyle2) style.clone();
        return newStyle;
    }

    /**
     * Returns the most recently pushed style; with an empty stack the argument is returned
     * unchanged. The return value must be used, because the argument itself is not restored.
     */
    private CellStyle2 popStyle(CellStyle2 style) {
        int size = this.styleStack.size();
        if (size > 0) {
            style = (CellStyle2) this.styleStack.remove(size - 1);
        }
        return style;
    }

    /**
     * Reads one paragraph into text runs on a cloned style, applying its class and then its inline
     * style; errors are logged and not rethrown.
     */
    private void processParagraph(Element element, CellStyle2 baseStyle) {
        try {
            CellStyle2 parent = baseStyle;
            if (parent == null) {
                parent = this.view.getBaseStyle();
            }
            CellStyle2 child = null;
            if (parent == null) {
                child = new CellStyle2(this.view.getDocument());
            } else {
                child = (CellStyle2) parent.clone();
            }
            String className = element.attributeValue("class", true);
            parent = resolveStyle(className, child);
            String styleName = element.attributeValue("style", false);
            if (ColorParser.hasText(styleName)) {
                AttributeSet declaration = this.styleSheet.getDeclaration(styleName);
                if (declaration != null) {
                    applyCellAttributes(parent, declaration);
                }
            }
            List content = element.content(false);
            if (content == null) {
                return;
            }
            for (int size = content.size(), i = 0; i < size; i++) {
                Node node = (Node) content.get(i);
                String elementName = node.getName();
                if (node.getNodeType() == 3) {
                    String str = node.getStringValue();
                    if ((str != null) && (str.length() > 0)) {
                        this.pendingTexts.addElement(replaceNbsp(str));
                        this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                        this.cellSpans.addElement(parent);
                    }
                } else if ("B".equals(elementName)) {
                    processHeading((Element) node, parent);
                } else if ("U".equals(elementName)) {
                    processUnderlined((Element) node, parent);
                } else if ("SPAN".equals(elementName)) {
                    processElement((Element) node, parent);
                } else if ("font".equalsIgnoreCase(elementName)) {
                    processFont((Element) node, parent);
                } else if ("A".equals(elementName)) {
                    Element ele = (Element) node;
                    String ref = ele.attributeValue("href", false);
                    String title = ele.attributeValue("title", false);
                    BorderState border = createHyperlink(0, this.document, ref, title, null);
                    if (border != null) {
                        this.linkId = this.document.getColumnCount(30);
                        this.document.setAt(30, this.linkId, border);
                        // The link's blue underlined style is applied to a clone, but parent is
                        // replaced with it, so runs after the link in this paragraph are blue and
                        // underlined too.
                        parent = (CellStyle2) parent.clone();
                        parent.colorSet = true;
                        parent.color = Color.blue;
                        parent.underlineSet = true;
                        parent.underlineType = 2;
                    }
                    String str = node.getText();
                    if ((str != null) && (str.length() > 0)) {
                        this.pendingTexts.addElement(replaceNbsp(str));
                        this.pendingStyles.addElement(createCharAttributes(parent, this.baseFormat));
                        this.cellSpans.addElement(parent);
                    }
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Collects the element's content in bold.
     */
    private void processHeading(Element table, CellStyle2 ruleView) throws Exception {
        // The style is cloned before bold is set, so the caller's style stays unchanged. Without
        // any inherited or default style, a fresh style is built.
        CellStyle2 inherit = (ruleView == null)
                ? workbook.getBaseStyle()
                : ruleView;
        CellStyle2 child;
        if (inherit == null) {
            child = new CellStyle2(workbook.getDocument());
        } else {
            child = (CellStyle2) inherit.clone();
        }

        child.setBoldSpecified(true);
        child.bold = true;
        processElement(table, child);
    }

    /**
     * Collects the element's content underlined; a set text color also
     * becomes the underline color.
     */
    private void processUnderlined(Element paragraph, CellStyle2 style) throws Exception {
        CellStyle2 inherit = (style == null)
                ? workbook.getBaseStyle()
                : style;
        CellStyle2 style2;
        if (inherit == null) {
            style2 = new CellStyle2(workbook.getDocument());
        } else {
            style2 = (CellStyle2) inherit.clone();
        }

        style2.underlineSet = true;
        style2.underlineType = 2;

        // The underline color follows the text color only when a color is already set at this
        // point.
        if (style2.colorSet) {
            style2.underlineColorSet = true;
            style2.underlineColor = style2.color;
        }
        processElement(paragraph, style2);
    }

    /**
     * Collects the text children of an element as runs. {@literal <}FONT>
     * children go through {@link #processFont}, {@literal <}S> children
     * become struck-through runs.
     */
    private void collectRuns(Element paragraph, CellStyle2 refStyle) {
        // An element without children adds nothing.
        List content = paragraph.content(false);
        int count;
        int i;
        if (content == null || (count = content.size()) <= 0) {
            return;
        }

        i = 0;
        while (i < count) {
            Node node = (Node) content.get(i);
            String tag;

            if (node.getNodeType() == 3) {
                String text = node.getStringValue();
                if (text != null && text.length() > 0) {
                    pendingTexts.addElement(text);
                    pendingStyles.addElement(
                            createCharAttributes(refStyle, baseFormat));
                    cellSpans.addElement(refStyle);
                }
            } else {
                tag = node.getName();
                if ("FONT".equals(tag)) {
                    processFont((Element) node, refStyle);
                } else if ("S".equals(tag)) {
                    // Struck-through children take their whole text from getText, so nested markup
                    // inside S is not styled separately.
                    pendingTexts.addElement(node.getText());
                    CellStyle2 child = (CellStyle2) refStyle.clone();
                    child.strikeSet = true;
                    child.strikeType = 1;
                    pendingStyles.addElement(
                            createCharAttributes(child, baseFormat));
                    cellSpans.addElement(child);
                }
            }

            i++;
        }
    }

    /**
     * Applies the element's class and inline style to a copy of the given
     * style and collects the element's children with it via
     * {@link #processNodes}.
     */
    final void processElement(Element paragraph, CellStyle2 style) throws Exception {
        CellStyle2 refStyle;
        // A copy is always used, so changes made while walking the children do not reach the
        // caller's style.
        if (style == null) {
            refStyle = new CellStyle2(workbook.getDocument());
        } else {
            refStyle = (CellStyle2) style.clone();
        }
        // The class style is applied first and the inline style on top of it, so inline
        // declarations win.
        CellStyle2 refStyle2 = resolveStyle(
                paragraph.attributeValue("class", true), refStyle);

        // Inline style="..." attribute on this paragraph - apply
        // its properties on top of the class declarations.
        String inlineStyle = paragraph.attributeValue("style", false);
        if (ColorParser.hasText(inlineStyle)) {
            AttributeSet decl = styleSheet.getDeclaration(inlineStyle);
            if (decl != null) {
                applyCellAttributes(refStyle2, decl);
            }
        }

        processNodes(paragraph.content(false), refStyle2);
    }

    /**
     * Walks a list of nodes, dispatching on the tag name, and adds each
     * text fragment to {@link #pendingTexts} / {@link #pendingStyles}.
     */
    private void processNodes(List content, CellStyle2 style) throws Exception {
        int count;
        int i;
        if (content == null) {
            return;
        }
        if ((count = content.size()) > 0) {
            i = 0;

            while (i < count) {
                Node node = (Node) content.get(i);
                Node node2 = node;
                String tag = node2.getName();

                if (node.getNodeType() == 3) {
                    String text = node2.getStringValue();
                    if (text != null
                            && text.replaceAll("\\u00A0", "").length() > 0) {
                        pendingTexts.addElement(replaceNbsp(text));
                        pendingStyles.addElement(
                                createCharAttributes(style, baseFormat));
                        cellSpans.addElement(style);
                    }

                } else if ("FONT".equals(tag)) {
                    processFont((Element) node, style);

                } else if ("TABLE".equals(tag)) {
                    importTableRows(node);

                } else if ("SPAN".equals(tag)) {
                    String mouseOverTitle = ((Element) node2)
                            .attributeValue("onmouseover", false);
                    String mouseOutElement = ((Element) node2)
                            .attributeValue("onmouseout", false);
                    // A span counts as a comment pop-up only when both handlers are present and
                    // start with the show and hide prefixes. Any other span is processed as styled
                    // content.
                    if (mouseOverTitle != null
                            && mouseOutElement != null
                            && (mouseOverTitle.startsWith("msoCommentShow")
                            && mouseOutElement.startsWith("msoCommentHide"))) {
                        // Comment pop-up spans are skipped.
                    } else {
                        processElement((Element) node, style);
                    }

                } else if ("B".equals(tag)) {
                    String text = node.getText();
                    if (text != null && text.length() > 0) {
                        pendingTexts.addElement(replaceNbsp(text));
                        // This sets bold on the style shared by later siblings in the same
                        // element. The caller's own style is not affected because processElement
                        // passes a clone.
                        style.setBoldSpecified(true);
                        style.bold = true;
                        pendingStyles.addElement(
                                createCharAttributes(style, baseFormat));
                        cellSpans.addElement(style);
                    }

                } else if ("P".equals(tag)) {
                    String text = node.getText();
                    if (text != null && text.length() > 0) {
                        pendingTexts.addElement(replaceNbsp(text));
                        pendingStyles.addElement(
                                createCharAttributes(style, baseFormat));
                        cellSpans.addElement(style);
                    }

                } else if ("BR".equals(tag)) {
                    // Line break, unless the break is the only child.
                    if (!hasSameCellPlacement && count > 1) {
                        commitPending(addStyle(style));
                    }

                } else if ("NOBR".equals(tag)) {
                    String text = node.getText();
                    if (text != null && text.length() > 0) {
                        pendingTexts.addElement(replaceNbsp(text));
                        // Like bold above, the no-wrap setting persists for following siblings.
                        style.wrapSet = true;
                        style.wrap = false;
                        pendingStyles.addElement(
                                createCharAttributes(style, baseFormat));
                        cellSpans.addElement(style);
                    }

                } else if ("A".equals(tag)) {
                    // Hyperlink: registered while no link id is set yet; the
                    // link text is then shown blue and underlined.
                    Element node2x = (Element) node;
                    String link = node2x.attributeValue("href", false);
                    String title = node2x.attributeValue("title", false);
                    BorderState bs = createHyperlink(0, document, link, title, null);
                    // Only the first link with a result is registered. The id is the current
                    // column count of table 30, so the link is appended at the next free slot.
                    if (bs != null && linkId == -1) {
                        linkId = document.getColumnCount(30);
                        document.setAt(30, linkId, bs);
                        // Blue and underline are put on the shared style, so the link text and any
                        // siblings that follow it get them.
                        style.colorSet = true;
                        style.color = Color.blue;
                        style.underlineSet = true;
                        style.underlineType = 2;
                    }

                    List list = node2x.content(false);
                    if (list != null) {
                        int j = 0;

                        while (j < list.size()) {
                            Node c = (Node) list.get(j);
                            String ctag = c.getName();

                            if ("font".equalsIgnoreCase(ctag)) {
                                String t = c.getText();
                                if (t != null && t.length() > 0) {
                                    pendingTexts.addElement(t);
                                    pendingStyles.addElement(
                                            createCharAttributes(
                                                    (CellStyle2) style.clone(),
                                                    baseFormat));
                                    cellSpans.addElement(style);
                                }
                            } else if ("SPAN".equals(ctag)) {
                                processElement((Element) c,
                                        (CellStyle2) style.clone());
                            } else if (c.getNodeType() == 3) {
                                String t = c.getText();
                                if (t != null && t.length() > 0) {
                                    pendingTexts.addElement(t);
                                    pendingStyles.addElement(
                                            createCharAttributes(
                                                    (CellStyle2) style.clone(),
                                                    baseFormat));
                                    cellSpans.addElement(style);
                                }
                            } else if (c.getNodeType() == 1
                                    && CellStyle.isHandledTag(
                                    c.getName(), false)) {
                                // The cell builder is created once and then reset for reuse. In
                                // both cases it is positioned at the current cursor before
                                // processing.
                                if (cellBuilder == null) {
                                    cellBuilder = new CellStyle(
                                            null, styleSheet, context, -1);
                                    cellBuilder.setPalette(palette);
                                } else {
                                    cellBuilder.reset(null, styleSheet, context, -1);
                                }
                                cellBuilder.setPosition(currentRow, col);
                                cellBuilder.setTarget(sheet, basePath);
                                cellBuilder.process(
                                        (Element) c, 1, false);
                            }
                            j++;
                        }
                    }
                }
                i++;
            }
            return;
        }
    }

    /**
     * Every non-breaking space is swapped for a space one to one, so the result has the same
     * length as the input.
     */
    private String replaceNbsp(String text) {
        char[] character = text.toCharArray();
        int i = 0;
        int length = character.length;
        char[] to = new char[length];

        while (i < length) {
            if (character[i] == '\u00A0') {
                to[i] = ' ';
            } else {
                to[i] = character[i];
            }
            i++;
        }
        return String.valueOf(to);
    }

    /**
     * Collects the content of a {@literal <}FONT> element, styled by its
     * class, face, color, size and inline style, and by the inline
     * children (S, SUP, SUB, B, strong). Returns the style index of the
     * result, or -2 when nothing was added.
     */
    private int processFont(Element tab, CellStyle2 set) {
        // A named style from the class attribute (or the parent's) is the
        // base for the per-element attributes.
        String classAttr = tab.attributeValue("class", true);
        // Without its own class attribute, the element takes its parent's class.
        if (classAttr == null) {
            String parent = tab.getParent().attributeValue("class", true);
            if (parent != null) {
                classAttr = parent;
            }
        }
        CellStyle2 named = (classAttr != null)
                ? (CellStyle2) namedStyles.get(classAttr) : null;
        CellStyle2 style;
        if (named == null) {
            if (set == null) {
                style = new CellStyle2(workbook.getDocument());
            } else {
                style = (CellStyle2) set.clone();
            }
        } else {
            // A matching named style replaces the inherited style completely instead of being
            // merged into it.
            style = (CellStyle2) named.clone();
        }

        String face = tab.attributeValue("face");
        applyFontFamily(style, face);

        String attrColor = tab.attributeValue("color", true);
        if (attrColor != null) {
            Color color = ColorParser.parseColor(attrColor);
            if (color != null) {
                style.colorSet = true;
                style.color = color;
            }
        }

        String fontSizeStr = tab.attributeValue("size", true);
        if (fontSizeStr != null) {
            style.fontSpecified = true;
            style.sizeSpecified = true;
            style.sizeSet = true;
            // The size attribute is parsed with 0 as the fallback. For example, "abc" becomes
            // level 0 and therefore 12 points.
            style.fontSize = fontSizeToPoints(
                    NumberParser.parseInt(fontSizeStr, 0));
        }

        // Inline style attribute (if any) applies on top
        String inlineStyle = tab.attributeValue("style", false);
        // The inline style is applied last, after the face, color and size attributes, so its
        // declarations take precedence.
        if (ColorParser.hasText(inlineStyle)) {
            AttributeSet decl = styleSheet.getDeclaration(inlineStyle);
            if (decl != null) applyCellAttributes(style, decl);
        }

        String str = null;
        List content = tab.content(false);
        int count;
        if (content == null || (count = content.size()) <= 0) {
            str = tab.getText();
            if (str != null && str.length() > 0) {
                pendingTexts.addElement(str);
                pendingStyles.addElement(createCharAttributes(style, baseFormat));
                cellSpans.addElement(style);
                return addStyle(style);
            }
            // -2 tells the caller that the element had neither children nor text, and no run was
            // added.
            return -2;
        }
        int i = 0;
        // All children share one style object. Bold, strike or script set by one child therefore
        // also applies to every child after it in this element.
        while (i < count) {

            Node child = (Node) content.get(i);
            Node childWrapper = child;
            String tag = childWrapper.getName();
            if ("S".equals(tag)) {
                List innerContent;
                if ((innerContent = ((Element) childWrapper).content(false)) != null && innerContent.size() > 0) {

                    int d = 0;
                    while (d < innerContent.size()) {

                        Node node = (Node) innerContent.get(d);
                        Node e = node;
                        String superscriptTag = e.getName();
                        if ("SUP".equals(superscriptTag)) {
                            str = e.getText();
                            style.scriptSet = true;
                            style.scriptType = 1;
                        } else if ("SUB".equals(superscriptTag)) {
                            str = e.getText();
                            style.scriptSet = true;
                            style.scriptType = 2;
                        } else if (node.getNodeType() == 3) {
                            str = childWrapper.getText();
                        }
                        d++;
                    }
                } else {
                    str = childWrapper.getText();
                }
                // Strike is set after the inner SUP/SUB scan, so struck text keeps any script flag
                // set inside it.
                style.strikeSet = true;
                style.strikeType = 1;
            } else if ("SUP".equals(tag)) {
                str = childWrapper.getText();
                style.scriptSet = true;
                style.scriptType = 1;
            } else if ("SUB".equals(tag)) {
                str = childWrapper.getText();
                style.scriptSet = true;
                style.scriptType = 2;
            } else if ("SPAN".equals(tag)) {
                str = childWrapper.getText();
            } else if ("BR".equals(tag)) {
                // Line break becomes a newline run.
                str = String.valueOf('\n');
            } else if ("U".equals(tag)) {
                str = childWrapper.getText();
            } else if ("B".equals(tag)) {
                style.setBoldSpecified(true);
                style.bold = true;
                str = childWrapper.getText();
            } else if (childWrapper.getNodeType() == 3) {
                str = childWrapper.getText();
            } else if ("strong".equalsIgnoreCase(tag)) {
                style.bold = true;
                style.setBoldSpecified(true);
                str = childWrapper.getText();
                // <strong> is bold like <B> and also marks the size as set.
                style.sizeSet = true;
                // The default size replaces the font size only when it is exactly 12, the level-3
                // value. Compatibility mode keeps 12.
                if (!compatMode && style.fontSize == 12.0F) {
                    style.fontSize = defaultFontSize();
                }
            } else {
                // Other elements add no run.
                i++;
                continue;
            }
            if (str == null || str.length() <= 0) {
            } else {
                pendingTexts.addElement(replaceNbsp(str));
                pendingStyles.addElement(createCharAttributes(style, baseFormat));
                cellSpans.addElement(style);
            }
            i++;
        }

        return addStyle(style);
    }

    /**
     * HTML size levels map to points: 1 is 7.5, 2 is 10, 3 is 12, 4 is 13.5, 5 is 18, 6 is 24, and
     * both 7 and 8 are 36. Any other value, including the 0 returned for an unparsable size, gives
     * 12.
     */
    private float fontSizeToPoints(int styleLevel) {
        float fontSize = 12.0F;
        switch (styleLevel) {
            case 1:
                fontSize = 7.5F;
                break;
            case 2:
                fontSize = 10.0F;
                break;
            case 3:
                fontSize = 12.0F;
                break;
            case 4:
                fontSize = 13.5F;
                break;
            case 5:
                fontSize = 18.0F;
                break;
            case 6:
                fontSize = 24.0F;
                break;
            case 7:
            case 8:
                fontSize = 36.0F;
        }
        return fontSize;
    }

    /**
     * Runs collected here are always struck through. SUP or SUB children additionally set the
     * script type, and the last matching child decides the text.
     */
    private int processScriptText(Element src, CellStyle2 set) {
        CellStyle2 style;
        String str = null;
        style = (CellStyle2) set.clone();

        // Take the text of the <sup>, <sub> or text children, else the element's own text
        List bodyContent;
        int bodySize;
        if ((bodyContent = src.content(false)) != null && (bodySize = bodyContent.size()) > 0) {

            int d = 0;
            int e = bodySize;
            Node f;
            String superscriptTag;
            for (; d < e; ++d) {

                f = (Node) bodyContent.get(d);
                superscriptTag = f.getName();
                if ("SUP".equals(superscriptTag)) {
                    str = f.getText();
                    style.scriptSet = true;
                    style.scriptType = 1;
                } else if ("SUB".equals(superscriptTag)) {
                    str = f.getText();
                    style.scriptSet = true;
                    style.scriptType = 2;
                } else if (f.getNodeType() == 3) {
                    str = f.getText();
                }
            }
        } else {
            str = src.getText();
        }
        style.strikeSet = true;
        style.strikeType = 1;
        if (str != null && str.length() > 0) {
            pendingTexts.addElement(str);
            pendingStyles.addElement(createCharAttributes(style, baseFormat));
            cellSpans.addElement(style);
            return addStyle(style);
        }
        // As in processFont, -2 means no text was found and nothing was collected.
        return -2;
    }

    /**
     * Joins all collected runs into one when every run maps to the same
     * style index.
     */
    final void mergeRuns() {
        // With no collected runs there is nothing to merge, and the vectors stay untouched.
        if (cellSpans == null || cellSpans.size() <= 0) {
            return;
        }

        // All runs share one style only if each cell style maps to the same index through
        // addStyle. The first mismatch stops the scan.
        int base = addStyle((CellStyle2) cellSpans.get(0));
        int count = cellSpans.size();
        boolean same = true;

        int i = 1;
        while (i < count) {
            int p = addStyle((CellStyle2) cellSpans.get(i));
            if (base != p) {
                same = false;
                break;
            }
            ++i;
        }

        if (same) {
            StringBuffer buf = new StringBuffer();
            count = pendingTexts.size();

            i = 0;
            while (i < count) {
                buf.append((String) pendingTexts.get(i));
                i++;
            }

            pendingTexts.clear();
            pendingTexts.add(buf.toString());
            // After merging, the single remaining run keeps the first run's character attributes
            // and cell style. For "a" and "b" with equal styles, the result is one run "ab".
            pendingStyles.setSize(1);
            cellSpans.setSize(1);
        }
    }

    /**
     * Builds a paragraph from the collected runs: each run becomes a text
     * leaf, and the last one ends in a carriage return.
     */
    final RowSpanElement buildParagraph() {
        if (cache == null) {
            borderStyle = workbook.getDocContext();
            // This block runs once, guarded by the null cache, and fixes the border table, base
            // font id and column start for every later paragraph.
            baseFontId = baseFormat.getEditor().lookupIndexValue(-1, 268435468);
            columnStart = baseFormat.getEditor().lookupValue(DefaultValues.DEFAULT, 268435469);
            cache = new Hashtable();
        }

        // Paragraph rows are anchored at row 251 or higher. A row count below 250 is raised to
        // 251, and a count of exactly 250 or more is used as it is.
        int anchorRow = document.getRowCount();
        if (anchorRow < 250) {
            anchorRow = 251;
        }

        int len = pendingTexts.size();
        TextLeaf[] tmp = new TextLeaf[len];
        int last = len - 1;
        int size = 1;

        for (int i = 0; i < len; i++) {
            // The cache maps run attributes to the attribute-table index plus one. The leaf below
            // subtracts the one again, so both lookup paths yield the same index.
            Integer index = (Integer) cache.get(pendingStyles.elementAt(i));
            if (index == null) {
                index = Integer.valueOf(borderStyle.addAttrs(
                        ((CellRef) pendingStyles.elementAt(i)).toAttributes(baseFormat), 268435470) + 1);
                cache.put((CellRef) pendingStyles.elementAt(i), (Object) index);
            }

            char[] buf = ((String) pendingTexts.elementAt(i)).toCharArray();
            size += buf.length;

            TextLeaf leaf;
            if (i != last) {
                leaf = new TextLeaf(index.intValue() - 1, buf, document);
            } else {
                int blen = buf.length;
                char[] buf2 = new char[blen + 1];
                System.arraycopy(buf, 0, buf2, 0, blen);
                buf = buf2;
                // Only the final run ends in a carriage return (13). The paragraph length counts
                // it through the initial size of 1. For runs "ab" and "c", size is 1 + 2 + 1 = 4,
                // which matches the four stored characters "ab", "c", CR.
                buf[blen] = 13;
                leaf = new TextLeaf(index.intValue() - 1, buf, document);
            }

            tmp[i] = leaf;
        }

        // Leaves go to positions 1..N, the range head to position 0
        int i = tmp.length;
        // Leaves go in reverse order but land at positions i + 1. The range head is written to
        // position 0 only after all leaves are in place.
        while (--i >= 0) {
            document.setAt(anchorRow, i + 1, tmp[i]);
        }

        // The range head carries the total character length computed above, including the closing
        // carriage return.
        document.setAt(anchorRow, 0, new FtRangeAttr(columnStart, 0L, size, baseFormat));

        RowSpanElement rng = new RowSpanElement(document, anchorRow, anchorRow + 1,
                baseFontId, (short) 350);

        if (compatMode) {
            document.lastIndexOfValue(23, (Object) rng);
        }

        rng.attachToSheet(baseFormat, document);

        return rng;
    }

    private void registerShape(String cellRef, SheetStorage data) {
        if (frameRefs == null) {
            frameRefs = new Vector();
            cellElements = new Vector();
        }

        // Any failure while parsing or registering the reference is swallowed, and the shape is
        // then simply not recorded.
        try {
            CellRange parsed = CellReferenceParser.parseReferenceDefault(cellRef, sheet);
            if (parsed != null) {
                int x1 = parsed.startRow;
                int y1 = parsed.startColumn;
                int x2 = parsed.endRow;
                int y2 = parsed.endColumn;

                // A negative end coordinate means the reference named a single cell, so the range
                // collapses to that cell.
                if (x2 < 0) x2 = x1;
                if (y2 < 0) y2 = y1;

                int[] box = new int[]{x1, y1, x2, y2};
                cellElements.addElement(box);
                // A copy of the shape data is stored, so later changes to the caller's object do
                // not alter the registered shape.
                frameRefs.addElement((SheetStorage) ((DoorsObject) data).clone());

                sheet.getRangeRegistry().addRange(sheet.getSheet().getId(),
                        workbook.getBookIndex(), sheet.getIndex(),
                        x1, y1, x2, y2);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns a copy of the last registered shape whose range holds the
     * cursor, else the cursor cell's value when it is shape data.
     */
    private SheetStorage findShapeAtCursor() {
        if (cellElements != null) {
            // The search runs from newest to oldest, so where ranges overlap, the most recently
            // registered shape wins.
            for (int i = cellElements.size() - 1; i >= 0; i--) {
                int[] box = (int[]) cellElements.elementAt(i);
                if (currentRow >= box[0] && currentRow <= box[2]
                        && col >= box[1] && col <= box[3]) {

                    // Registered shapes are returned as copies, while the fallback below returns
                    // the cell's own value object.
                    return (SheetStorage) ((DoorsObject) frameRefs
                            .elementAt(i)).clone();
                }
            }
        }

        CellData data = sheet.getCellData(currentRow, col);
        if (data != null) {
            Object q = data.getValue();
            if (q instanceof SheetStorage) {
                return (SheetStorage) q;
            }
        }

        return null;
    }

    /**
     * Builds the character attributes of a run from a {@link CellStyle2}
     * (size, italic, strike, color, bold, script, underline, font name).
     */
    private static CellRef createCharAttributes(CellStyle2 ss, DocumentModel baseDoc) {
        AttributeSet2 result = new AttributeSet2(DefaultValues.DEFAULT);

        if (ss == null) {
            return result;
        } else {
            CellFormat fontAttrs = baseDoc.getEditor();
            float fs = ss.fontSize;
            if (fs > 0.0F) {
                // The size is rounded to half points before it is stored.
                int halfPoints = SheetRecordParser.roundToHalfPoint(fs);
                fontAttrs.setFontSize(result, halfPoints);
            }

            if (ss.italic) {
                fontAttrs.setItalic(result, true);
            } else {
                fontAttrs.setItalic(result, false);
            }

            if (ss.strikeSet && ss.strikeType == 1) {
                fontAttrs.setAttr298(result, 1);
            } else {
                fontAttrs.setAttr298(result, 0);
            }

            if (ss.colorSet && ss.color != null) {
                fontAttrs.setColor(result, ss.color);
            } else {
                // An unset color is written explicitly as null, so the run does not keep a color
                // from elsewhere.
                fontAttrs.setColor(result, (Color) null);
            }

            if (ss.bold) {
                fontAttrs.setBold(result, true);
            } else {
                fontAttrs.setBold(result, false);
            }

            // Script and underline are written only when set. Without them, these attributes are
            // left at the defaults of the new set.
            if (ss.scriptSet) {
                fontAttrs.setScript(result, ss.scriptType);
            }

            if (ss.underlineSet) {
                fontAttrs.setUnderline(result, ss.underlineType);
                if (ss.underlineColorSet) {
                    fontAttrs.setUnderlineColor(result, ss.underlineColor);
                }
            }

            fontAttrs.setAsianFontName(result, ss.fontName);
            fontAttrs.setFontName(result, ss.fontName);

            return result;
        }
    }

    private boolean processTables(List list) throws Exception {
        if (list == null) {
            return true;
        } else {
            int count;
            if ((count = list.size()) == 0) {
                return true;
            } else {
                boolean noTables = true;
                // The cursor is saved here and restored after all nested tables are imported. The
                // return value is true only when no TABLE child was found, including for a null or
                // empty list.
                int savedRow = currentRow;
                int savedCol = col;

                for (int i = 0; i < count; i++) {
                    Node node = (Node) list.get(i);

                    if ("TABLE".equals(node.getName())) {
                        noTables = false;
                        importTableRows(node);
                    }
                }

                currentRow = savedRow;
                col = savedCol;
                return noTables;
            }
        }
    }

    final void processParagraph(Element tab) {
        if (tab == null) {
        } else {
            List content;
            int count;
            if ((content = tab.content(false)) != null && (count = content.size()) > 0) {
                CellStyle2 style = workbook.getBaseStyle();
                CellStyle2 temp = style == null
                        ? new CellStyle2(workbook.getDocument())
                        : (CellStyle2) style.clone();

                // Paragraph text always uses 10 points, whatever the default style specifies.
                temp.fontSize = 10.0F;
                col = 0;
                // cellIndex points to the row just above the first row written.
                cellIndex = currentRow - 1;

                int i = 0;
                while (i < count) {
                    Node node = (Node) content.get(i);
                    int nodeType = node.getNodeType();
                    // Each BR moves the cursor down one row. The column stays at 0, so every text
                    // node lands in the first column.
                    if (nodeType == 1 && "BR".equals(node.getName())) {
                        ++currentRow;
                    }
                    if (nodeType == 3) {
                        String text = node.getStringValue();
                        if (text != null && text.length() > 0) {
                            // Text is trimmed and the literal "&nbsp" is replaced with a space
                            // before the cell is looked up or created with this style index.
                            sheet.setCellValue(
                                    currentRow, col,
                                    CellPool.findOrCreateCell(
                                            text.trim().replaceAll("&nbsp", " "),
                                            addStyle(temp)));
                        }
                    }

                    ++i;
                }
            }
        }
    }

  private void commitPending(int stylePoolIndex) {
    Object backupValueOfCell;

    String stringValueOfCell = null;

    CellData stringValue = null;

    ++colSpan;
    backupValueOfCell = null;

    this.hasImages = true;

    // Several text runs become one rich paragraph value. A single run takes its own span style
    // only when there is exactly one style and one span.
    if (this.pendingTexts.size() > 1) {
      backupValueOfCell = this.buildParagraph();
    } else if (this.pendingTexts.size() == 1) {
      if ((this.pendingStyles.size() == 1) && (this.cellSpans.size() == 1)) {
        stringValueOfCell = (String) this.pendingTexts.elementAt(0);
        stylePoolIndex = this.addStyle((CellStyle2) this.cellSpans.get(0));
      } else {
        stringValueOfCell = (String) this.pendingTexts.elementAt(0);
      }
    }
    // The pending buffers are cleared before conversion so the next cell starts empty, even if
    // conversion throws.
    this.pendingTexts.clear();
    this.pendingStyles.clear();
    this.cellSpans.clear();

    if (isNumericLiteral(stringValueOfCell)) {
      double dvalue = this.sheet.computeNumber(stringValueOfCell, this.sheet, 1);
      // Values over 9.9999999999E10 and fractions such as ".5" or "0.5" are kept as the original
      // text, so long digit strings such as account numbers are not turned into a rounded double.
      if ((isLeadingZeroFraction(stringValueOfCell)) || (dvalue > 9.9999999999E10D)) {
        backupValueOfCell = stringValueOfCell;
      } else if ((long) (dvalue) == dvalue) {
        backupValueOfCell = new Double(dvalue);
      } else {
        backupValueOfCell = new Double(dvalue);
      }
    } else if ((backupValueOfCell == null) && (stringValueOfCell != null)) {
      Double dbacup = this.sheet.computeNumber(stringValueOfCell, this.sheet, 1);
      CellStyle2 cellstyle2 = this.styleTable.getCellStyle(stylePoolIndex);
      // A single character is still allowed to parse as a number; only longer leading-zero
      // fraction text stays a string.
      if ((isLeadingZeroFraction(stringValueOfCell)) && (stringValueOfCell.trim().length() > 1)) {
        backupValueOfCell = stringValueOfCell;
      } else if ((dbacup instanceof Number) && (dbacup.equals(Double.NaN) == false) && (((Number) dbacup).doubleValue() <= 9.9999999999E10D)) {
        backupValueOfCell = dbacup;
      } else {
        try {
          double d1 = this.sheet.parseDate(stringValueOfCell);
          if (Double.isNaN(d1) == false) {
            if (cellstyle2 != null) {
              // The pooled style is cloned before the date format is set, so the shared entry used
              // by other cells is not changed.
              cellstyle2 = (CellStyle2) cellstyle2.clone();
            } else {
              cellstyle2 = new CellStyle2(this.workbook);
            }
            cellstyle2.customFormat = true;
            cellstyle2.formatType = 4;
            String datesever = ENativeMethods.getLocalDateSeparator();
            // A whole-number serial has no time part, so a date-only pattern is used; otherwise
            // hours and minutes are shown too. The "-" in the pattern is replaced by the platform
            // date separator.
            if ((long) d1 == d1) {
              cellstyle2.formatPattern = ("yyyy-m-d;@".replaceAll("-", datesever));
            } else {
              cellstyle2.formatPattern = ("yyyy-m-d h:mm;@".replaceAll("-", datesever));
            }
            stylePoolIndex = this.addStyle(cellstyle2);
            backupValueOfCell = Double.valueOf(d1);
          } else {
            backupValueOfCell = stringValueOfCell;
          }
        } catch (Exception ex) {
          backupValueOfCell = stringValueOfCell;
        }
      }
    }
    stringValue = null;

    // A cell is written only if it has a value or a style; an empty cell with no style writes
    // nothing, but currentRow still moves on.
    if ((stylePoolIndex >= 0) || (backupValueOfCell != null)) {
      if (backupValueOfCell instanceof String) {
        String stringValueofDS = backupValueOfCell.toString().toLowerCase();
        if ("true".equals(stringValueofDS)) {
          backupValueOfCell = Boolean.TRUE;
        } else if ("false".equals(stringValueofDS)) {
          backupValueOfCell = Boolean.FALSE;
        } else if ((stringValueofDS != null) && (stringValueofDS.startsWith("="))) {
          Object vtestValue = FormulaUtil.evaluateRange(stringValueofDS, this.sheet, 0, 0);
          if ((vtestValue != null) && (vtestValue instanceof CellValue)) {
            this.done = true;
            backupValueOfCell = vtestValue;
          }
        }
      }
      stringValue = CellPool.findOrCreateCell(backupValueOfCell, stylePoolIndex);
    }

    if (stringValue != null) {
      this.sheet.setCellValue(this.currentRow, this.col, stringValue);
    }

    // currentRow is advanced once for every committed cell.
    ++this.currentRow;
  }

  private void applySpans() {
    // Nothing is done when no rects have been recorded, and then rowSpan is left unchanged.
    if (this.cellRects == null) {
      return;
    }

    int cellRectsCount = this.cellRects.size();

    int maxRowSpanValue = 0;

    for (int i = cellRectsCount - 1; i >= 0; --i) {
      // Each rect is read as {startCol, colCount, offset, rowSpan}; the span height is rowSpan -
      // offset + 2, e.g. rowSpan 3 and offset 1 give 4, and the largest such value sets how far
      // the borders are pushed down.
      int crSpanVal = ((int[]) this.cellRects.elementAt(i))[3] - ((int[]) this.cellRects.elementAt(i))[2] + 2;

      if (maxRowSpanValue < crSpanVal) {
        maxRowSpanValue = crSpanVal;
      }
    }

    // A non-positive height means no borders need to be moved down.
    if (maxRowSpanValue <= 0) {
      return;
    }

    for (int i = cellRectsCount - 1; i >= 0; --i) {
      // A rect with rowSpan 0 is handled by markSpannedRegion instead of the border rewrite below.
      if (((int[]) this.cellRects.elementAt(i))[3] == 0) {
        this.markSpannedRegion(maxRowSpanValue, (int[]) this.cellRects.elementAt(i));
        continue;
      }

      int circularRowSpan = ((int[]) this.cellRects.elementAt(i))[3];

      int crStartCol = ((int[]) this.cellRects.elementAt(i))[0];

      // Last row the span reaches: with currentRow 10, maxRowSpanValue 4 and offset 1 this is row
      // 13. It is compared against currentRow + rowSpan to pick the branch below.
      int endColumnIndex = this.currentRow + maxRowSpanValue + ((int[]) this.cellRects.elementAt(i))[2] - 2;
      int crEndCol = ((int[]) this.cellRects.elementAt(i))[1];
      // 获取原始内容区域边框
      int rootCellStyleIndex = this.sheet.getCellObject(this.currentRow + circularRowSpan, crStartCol).getStyleIndex();
      CellStyle2 cs = this.styleTable.getCellStyle(rootCellStyleIndex);

      CellStyle2 oldCs;
      if (cs == null) {
        oldCs = new CellStyle2(this.workbook.getActiveSheet());
      } else {
        oldCs = (CellStyle2) cs.clone();
      }


      CellStyle2 topCs = null;
      CellStyle2 bottomCs = null;

      if ((circularRowSpan > 0) && (this.sheet.getCellObject(this.currentRow, crStartCol) != null)) {
        rootCellStyleIndex = this.sheet.getCellObject(this.currentRow, crStartCol).getStyleIndex();
        cs = this.styleTable.getCellStyle(rootCellStyleIndex);
        if (cs != null) {
          topCs = (CellStyle2) cs.clone();
        }
      }

      if ((circularRowSpan > 1) && (this.sheet.getCellObject(this.currentRow + 1, crStartCol) != null)) {
        rootCellStyleIndex = this.sheet.getCellObject(this.currentRow + 1, crStartCol).getStyleIndex();
        cs = this.styleTable.getCellStyle(rootCellStyleIndex);
        if (cs != null) {
          bottomCs = (CellStyle2) cs.clone();
        }
      }
      if (topCs == null) {
        topCs = (CellStyle2) oldCs.clone();
      }

      if (bottomCs == null) {
        bottomCs = (CellStyle2) oldCs.clone();
      }

      // The top and middle rows lose their bottom and top lines, so only the outer edge of the
      // spanned block keeps a border.
      if (topCs.bottomLine) {
        topCs.bottomLine = false;
      }

      if (bottomCs.bottomLine) {
        bottomCs.bottomLine = false;
      }

      if (bottomCs.topLine) {
        bottomCs.topLine = false;
      }

      if (oldCs.topLine) {
        oldCs.topLine = false;
      }

      // Here the span ends exactly at the content row: oldCs is written across all crEndCol
      // columns of the last row, then topCs and the middle rows are restyled.
      if (endColumnIndex == this.currentRow + circularRowSpan) {
        if (crEndCol > 1) {
          topCs.keepRightBorder = false;
          topCs.keepBottomBorder = false;
          bottomCs.keepRightBorder = false;
          bottomCs.keepBottomBorder = false;
          for (int ii = crEndCol; --ii >= 0; ) {
            if (this.sheet.getCellObject(endColumnIndex, crStartCol + ii) == null) {
              this.sheet.setCellObject(endColumnIndex, crStartCol + ii, this.getSheetStyle(this.addStyle(oldCs)));
            } else {
              this.sheet.setCellObject(endColumnIndex, crStartCol + ii,
                  this.sheet.getCellObject(endColumnIndex, crStartCol + ii).withStyleIndex(this.addStyle(oldCs)));
            }
          }

        } else {
          if (this.sheet.getCellObject(endColumnIndex, crStartCol) == null) {
            this.sheet.setCellObject(endColumnIndex, crStartCol, this.getSheetStyle(this.addStyle(oldCs)));
          } else {
            this.sheet.setCellObject(endColumnIndex, crStartCol,
                this.sheet.getCellObject(endColumnIndex, crStartCol).withStyleIndex(this.addStyle(oldCs)));
          }
        }

        // Keys pack row and column as row * 100000 + col, so this stays unique only while the
        // column index is below 100000; the same encoding is used for mergedCells.
        this.dirtyCells.put(endColumnIndex * 100000 + crStartCol, 1);

        // top
        if (this.sheet.getCellObject(this.currentRow, crStartCol) == null) {
          this.sheet.setCellObject(this.currentRow, crStartCol, this.getSheetStyle(this.addStyle(topCs)));
        } else {
          this.sheet.setCellObject(this.currentRow, crStartCol,
              this.sheet.getCellObject(this.currentRow, crStartCol).withStyleIndex(this.addStyle(topCs)));
        }
        this.dirtyCells.put(this.currentRow * 100000 + crStartCol, 1);

        for (int ii = this.currentRow + 1; ii < endColumnIndex; ++ii) {

          if (this.sheet.getCellObject(ii, crStartCol) != null) {
            rootCellStyleIndex = this.sheet.getCellObject(ii, crStartCol).getStyleIndex();
            // Style index 0 is skipped, and the previous bottomCs is reused for that row.
            if (rootCellStyleIndex > 0) {
              bottomCs = (CellStyle2) this.styleTable.getCellStyle(rootCellStyleIndex).clone();
              if (bottomCs.bottomLine) {
                bottomCs.bottomLine = false;
              }
              if (bottomCs.topLine) {
                bottomCs.topLine = false;
              }
              if (crEndCol > 1) {
                bottomCs.keepRightBorder = false;
                bottomCs.keepBottomBorder = false;
              }
            }
          }
          if (this.sheet.getCellObject(ii, crStartCol) == null) {
            this.sheet.setCellObject(ii, crStartCol, this.getSheetStyle(this.addStyle(bottomCs)));
          } else {
            this.sheet.setCellObject(ii, crStartCol, this.sheet.getCellObject(ii, crStartCol).withStyleIndex(this.addStyle(bottomCs)));
          }

          this.dirtyCells.put(ii * 100000 + crStartCol, 1);
        }

      } else if (endColumnIndex > this.currentRow + circularRowSpan) {
        int ii = this.currentRow + circularRowSpan;
        if (crEndCol > 1) {
          topCs.keepRightBorder = false;
          topCs.keepBottomBorder = false;

          for (int j = crEndCol; --j >= 0; ) {
            if (this.sheet.getCellObject(ii, crStartCol + j) == null) {
              this.sheet.setCellObject(ii, crStartCol + j, this.getSheetStyle(this.addStyle(bottomCs)));
            } else {
              this.sheet.setCellObject(ii, crStartCol + j,
                  this.sheet.getCellObject(ii, crStartCol + j).withStyleIndex(this.addStyle(bottomCs)));
            }

          }

        } else {
          if (this.sheet.getCellObject(ii, crStartCol) == null) {
            this.sheet.setCellObject(ii, crStartCol, this.getSheetStyle(this.addStyle(bottomCs)));
          } else {
            this.sheet.setCellObject(ii, crStartCol, this.sheet.getCellObject(ii, crStartCol).withStyleIndex(this.addStyle(bottomCs)));
          }
        }
        this.dirtyCells.put(ii * 100000 + crStartCol, 1);

        // top
        if (this.sheet.getCellObject(this.currentRow, crStartCol) == null) {
          this.sheet.setCellObject(this.currentRow, crStartCol, this.getSheetStyle(this.addStyle(topCs)));
        } else {
          this.sheet.setCellObject(this.currentRow, crStartCol,
              this.sheet.getCellObject(this.currentRow, crStartCol).withStyleIndex(this.addStyle(topCs)));
        }
        this.dirtyCells.put(this.currentRow * 100000 + crStartCol, 1);
        this.sheet.setCellObject(endColumnIndex, crStartCol, this.getSheetStyle(this.addStyle(oldCs)));
        this.dirtyCells.put(endColumnIndex * 100000 + crStartCol, 1);

        for (int endIndex = this.currentRow + 1; endIndex < ii; ++endIndex) {
          if (crEndCol > 1) {
            CellStyle2 dupCS = (CellStyle2) bottomCs.clone();
            dupCS.keepRightBorder = false;
            dupCS.keepBottomBorder = false;
          } else {
            if (this.sheet.getCellObject(endIndex, crStartCol) == null) {
              this.sheet.setCellObject(endIndex, crStartCol, this.getSheetStyle(this.addStyle(bottomCs)));
            } else {
              this.sheet.setCellObject(endIndex, crStartCol,
                  this.sheet.getCellObject(endIndex, crStartCol).withStyleIndex(this.addStyle(bottomCs)));
            }

            this.dirtyCells.put(endIndex * 100000 + crStartCol, 1);
          }
        }

        for (int j = ii + 1; j < endColumnIndex; ++j) {
          this.sheet.setCellObject(j, crStartCol, this.getSheetStyle(this.addStyle(bottomCs)));

          this.dirtyCells.put(j * 100000 + crStartCol, 1);
        }

      }

      if (crEndCol > 1) {
        // Each row of the span is merged across crEndCol columns, counting from the content row
        // back up to currentRow.
        for (int ik = circularRowSpan; ik >= 0; --ik) {
          this.mergeCells(this.currentRow + ik, crStartCol, 1, crEndCol);
        }
      }
    }

    int occupiedRangesCount = this.occupiedRanges.size();
    int orStartRow;
    int orStartCol;
    CellStyle2 rootCS;

    CellStyle2 styleCS;
    if (occupiedRangesCount > 0) {
      // k is not lowered in the loop header: claimSpanRegion reports how many entries it handled,
      // and every other path lowers k by one at the end.
      for (int k = occupiedRangesCount - 1; k >= 0; ) {

        orStartRow = ((int[]) this.occupiedRanges.elementAt(k))[0];
        if (orStartRow == 0) {
          k -= this.claimSpanRegion(maxRowSpanValue, ((int[]) this.occupiedRanges.elementAt(k))[1]);
          continue;
        }

        orStartCol = ((int[]) this.occupiedRanges.elementAt(k))[1];
        rootCS = null;
        styleCS = null;
        int endColumnIndex = this.currentRow + maxRowSpanValue - 1;
        // When the last spanned row is empty, the nearest filled cell above it supplies the style.
        // Its bottom line is moved down to the last row and removed from the rows in between.
        if (this.sheet.getCellObject(endColumnIndex, orStartCol) == null) {
          int m = endColumnIndex - 1;
          for (; m >= this.currentRow; --m) {

            CellData tmpEndCd = this.sheet.getCellObject(m, orStartCol);
            if (tmpEndCd == null) {
              continue;
            }
            // 获取,用于创建原始mCS
            int rootCellStyleIndex = tmpEndCd.getStyleIndex();
            CellStyle2 cs = this.styleTable.getCellStyle(rootCellStyleIndex);
            if (cs == null) {
              rootCS = new CellStyle2(this.workbook.getActiveSheet());
            } else {
              rootCS = (CellStyle2) cs.clone();
            }
            styleCS = (CellStyle2) rootCS.clone();
            if (rootCS.bottomLine) {
              styleCS.bottomLine = false;
            }
            break;
          }
          if (rootCS == null) {
            rootCS = new CellStyle2(this.workbook.getActiveSheet());
          }

          if (styleCS == null) {
            styleCS = new CellStyle2(this.workbook.getActiveSheet());
          }

          this.sheet.setCellObject(endColumnIndex, orStartCol, this.getSheetStyle(this.addStyle(rootCS)));
          this.dirtyCells.put(endColumnIndex * 100000 + orStartCol, 1);

          if (this.sheet.getCellObject(m, orStartCol) == null) {
            this.sheet.setCellObject(m, orStartCol, this.getSheetStyle(this.addStyle(styleCS)));
          } else {
            this.sheet.setCellObject(m, orStartCol,
                this.sheet.getCellObject(m, orStartCol).withStyleIndex(this.addStyle(styleCS)));
          }

          this.dirtyCells.put(m * 100000 + orStartCol, 1);
          for (int j = m + 1; j < endColumnIndex; ++j) {
            this.sheet.setCellObject(j, orStartCol, this.getSheetStyle(this.addStyle(styleCS)));

            this.dirtyCells.put(j * 100000 + orStartCol, 1);
          }
        }
        --k;
      }
    }


    // rowSpan records the height used, so the caller can tell how far the rows were extended.
    rowSpan = maxRowSpanValue;

  }

  private void applyCellBorders(int rows, int cols, Element currentElement, CellStyle2 currentStyle) {
    // The cells covered run from currentRow to currentRow + rows - 1; for example rows 2 at row 5
    // covers rows 5 and 6.
    int totalRows = this.currentRow + rows - 1;
    int totalCols = this.col + cols - 1;
    int temp;
    for (int i = totalRows; i >= this.currentRow; i--) {
      temp = 100000 * i;
      for (int j = totalCols; j >= this.col; j--) {
        this.mergedCells.put(temp + j, 1);
      }
    }

    if (this.cache2 == null) {
      this.cache2 = new Vector();
    }

    this.cache2.addElement(new CellRange(this.currentRow, this.col, totalRows, totalCols));
    String ceStyle;
    ceStyle = currentElement.attributeValue("STYLE", true);
    AttributeSet as2 = this.styleSheet.getDeclaration(ceStyle, true);

    String rightValue = (String) as2.getAttribute("border-right"), // 单元格的右侧
        bottomValue = (String) as2.getAttribute("border-bottom");

    // Nothing is done when the right border, the bottom border and the class declaration are all
    // "none".
    if (("none".equalsIgnoreCase(rightValue)) && ("none".equalsIgnoreCase(bottomValue)) &&
        ("none".equalsIgnoreCase(this.styleSheet.getDeclaration(currentElement.attributeValue("class", true), true).toString()))) {
      return;
    }

    // 将原始cs克隆
    CellStyle2 ncStyle = (currentStyle != null) ? (CellStyle2) currentStyle.clone() : null;

    if ((rightValue != null) && (!("none".equalsIgnoreCase(rightValue)))) {
      if (ncStyle == null) {
        ncStyle = new CellStyle2(this.workbook.getActiveSheet());
      }
      // 当前单元格右侧边框
      applyBorderSide(2, ncStyle, rightValue);
    }

    if ((bottomValue != null) && (!("none".equalsIgnoreCase(bottomValue)))) {
      if (ncStyle == null) {
        ncStyle = new CellStyle2(this.workbook.getActiveSheet());
      }
      // 当前单元格底部边框
      applyBorderSide(4, ncStyle, bottomValue);
    }

    if (ncStyle == null) {
      return;
    }

    // These flags mark the borders as set here, so applySpans can later switch them off inside
    // merged blocks.
    ncStyle.keepRightBorder = true;

    ncStyle.keepBottomBorder = true;

    // One pooled index is given to every cell in the rectangle.
    int styleIndex = addStyle(ncStyle);

    for (int i = totalRows; i >= this.currentRow; i--) {
      for (int j = totalCols; j >= this.col; j--) {
        this.cellFormatter.setIndex(i, j, styleIndex);
      }
    }

  }

  public BorderState createHyperlink(int objectType, DoorData targetData, String url, String note, String label) {
    // A null or blank URL creates no hyperlink, which also protects the charAt(0) call below.
    if ((url == null) || (url.trim().length() < 1)) {
      return null;
    }

    BorderState hic = new BorderState();

    // For object types 3 and 28 the link belongs to the parent instead of the target itself.
    hic.setSource((objectType == 3) || (objectType == 28) ? targetData.getParent() : targetData);

    url = BitFlags.normalizeUrl(url);
    if (url.startsWith("file:///")) {
      url = url.substring(8);
    }

    String lowerCaseLine = url.toLowerCase();
    int hyperlinkType = 0;

    SpreadsheetView wb = targetData.getBinder().getActiveSheet();

    String sheetName;
    // Link types used here: 0 for web, 1 for inside the document, 2 for a file, 3 for mail.
    if ((lowerCaseLine.startsWith("http:")) || (lowerCaseLine.startsWith("www.")) || (lowerCaseLine.startsWith("ftp://")) || (lowerCaseLine.startsWith("news:"))) {
      hyperlinkType = 0;
    } else if (lowerCaseLine.startsWith("mailto:")) {
      hyperlinkType = 3;
    } else if (lowerCaseLine.charAt(0) == '#') {
      hyperlinkType = 1;
      url = url.substring(1);
      if ((url.startsWith("range")) || (url.startsWith("RANGE"))) {
        url = url.substring(url.indexOf("!") + 1);
      }

    } else if (lowerCaseLine.indexOf("#range") >= 0) {
      hyperlinkType = 1;
      sheetName = url.substring(0, lowerCaseLine.indexOf("#range"));
      // A sheet part of the URL that matches a known file name is replaced by the workbook sheet
      // name at the same position; sheet names are read 1-based.
      for (int i = this.fontFamilies.size() - 1; i >= 0; --i) {
        if (((String) this.fontFamilies.elementAt(i)).indexOf(sheetName) >= 0) {
          sheetName = wb.getSheetName(i + 1);
          break;
        }
      }

      // A name with a space after the first character is put in single quotes so the reference can
      // be parsed.
      if (sheetName.indexOf(32) > 0) {
        sheetName = "'" + sheetName + "'";
      }
      int index = url.lastIndexOf("!");
      if (index >= 0) {
        url = sheetName.concat(url.substring(index));
      }
    } else if (lowerCaseLine.indexOf('#') >= 0) {
      hyperlinkType = 1;
      sheetName = url.substring(0, lowerCaseLine.indexOf('#'));
      for (int i = this.fontFamilies.size() - 1; i >= 0; --i) {
        if (((String) this.fontFamilies.elementAt(i)).indexOf(sheetName) >= 0) {
          sheetName = wb.getSheetName(i + 1);
          break;
        }
      }

      if (sheetName.indexOf(32) > 0) {
        sheetName = "'" + sheetName + "'";
      }
      int index = url.lastIndexOf("!");
      if (index >= 0) {
        url = sheetName.concat(url.substring(index));
      } else {
        url = url.substring(lowerCaseLine.indexOf('#') + 1);
      }
    } else {
      hyperlinkType = 2;
    }

    // For object types 3 and 28 an internal link becomes a bookmark: "_Top" becomes the document
    // top, names starting with "_" are bookmarks with "_Hlk" case fixed, and anything else is a
    // named target.
    if ((hyperlinkType == 1) && ((objectType == 3) || (objectType == 28))) {
      if (url.equalsIgnoreCase("_Top")) {
        hic.setTargetType(0);
        hic.setTargetCategory(0);
        hic.setBookmarkName(url);
        url = "\u6587\u6863\u9876\u90e8";
      } else if (url.startsWith("_")) {
        if (url.toUpperCase().startsWith("_HLK")) {
          url = "_Hlk" + url.substring(4);
        }
        hic.setTargetType(1);
        hic.setTargetCategory(1);
        hic.setBookmarkName(url);
        url = url.substring(1);
      } else {
        hic.setTargetType(2);
        hic.setTargetCategory(2);
        hic.setBookmarkName(url);
      }
      // The label is used as the document name after its last extension is removed; label must not
      // be null on this path.
      int idex = label.lastIndexOf(".");
      if (idex > 0) {
        label = label.substring(0, idex);
      }
      hic.setDocumentName(label);
    }

    hic.setLink(hic.getLink(), hyperlinkType, url);

    if (note != null) {
      hic.setScreenTip(note);
    }

    if ((objectType == 3) || (objectType == 28)) {
      if (hyperlinkType == 1) {
        hic.setTargetDocument(targetData.getParent().getDocument());
      } else {
        hic.setRelative(true);
      }
      hic.setHostType(1);
    } else {

      hic.setHostType(0);

      if (hyperlinkType == 1) {
        hic.setRelative(true);
      }
    }
    return hic;
  }

  private int styleIndex(String styleName) {
    int cellStyleIndex;

    // Results are cached under the full name as given, and also under the name with its prefix up
    // to the first "." removed.
    Integer index = (Integer) this.styleIndexes.get(styleName);
    if (index != null) {
      return index.intValue();
    }
    int pointIndex = styleName.indexOf(".");
    if (pointIndex >= 0) {
      styleName = styleName.substring(pointIndex + 1);
    }

    CellStyle2 cs = (CellStyle2) this.namedStyles.get(styleName);
    if (cs != null) {
      cellStyleIndex = this.addStyle(cs);
      this.styleIndexes.put(styleName, cellStyleIndex);
      return cellStyleIndex;
    }

    cs = new CellStyle2(this.workbook.getActiveSheet());
    // An unknown class is built from the ".name" CSS rule and remembered, so later lookups reuse
    // it.
    applyStyle(cs, "." + styleName);
    this.namedStyles.put(styleName, cs);
    cellStyleIndex = this.addStyle(cs);
    this.styleIndexes.put(styleName, cellStyleIndex);
    return cellStyleIndex;
  }

  final int addStyle(CellStyle2 style)
  {
    // -1 stands for no style, and commitPending treats it that way.
    if (style == null) {
      return -1;
    }
    return this.styleTable.indexOfStyle(style);
  }

  public CellStyle2 getStyle(String pathName) {
    return this.resolveStyle(pathName, null);
  }

  public CellStyle2 resolveStyle(String styleName, CellStyle2 baseStyle) {
    if (styleName != null) {
      CellStyle2 style = (CellStyle2) this.namedStyles.get(styleName);
      if (style != null) {
        // When a base style is given, it is changed in place and returned rather than cloned.
        if (baseStyle != null) {
          this.applyStyle(baseStyle, "." + styleName);
          return baseStyle;
        }
        return (CellStyle2) style.clone();
      }
    }
    if (baseStyle != null) {
      return (CellStyle2) baseStyle.clone();
    }
    // Callers always get their own copy, made from the workbook default or, if there is none, a
    // new style.
    CellStyle2 result = this.workbook.getDefaultStyle();
    if (result != null) {
      return (CellStyle2) result.clone();
    }
    return new CellStyle2(this.workbook.getActiveSheet());
  }

    /**
     * Reads auto-filter settings from one element. The first element carrying "autofilterrange"
     * fixes the filtered area; every later element carrying "autofilter" fills the criteria for
     * the next column in order, counted by filterColumn.
     */
    private void applyAutoFilter(Element element) {
        String value = element.attributeValue("autofilterrange", true);
        if (value == null && this.autoFilterData == null) {
            return;
        }
        // The range is parsed only once. Once autoFilterData exists, later "autofilterrange"
        // values are ignored.
        if (this.autoFilterData == null) {
            CellRange rangeAddress = CellReferenceParser.parseReferenceDefault(value, this.sheet);
            if (rangeAddress == null) {
                return;
            }

            int startRow = rangeAddress.startRow;
            int startColumn = rangeAddress.startColumn;
            int endRow = rangeAddress.endRow;
            int endColumn = rangeAddress.endColumn;
            // An end of -1 means the reference named a single row or column, so the range
            // collapses to the start. For example, "B2" gives rows 2..2 and columns B..B.
            if (endRow == -1) {
                endRow = startRow;
            }
            if (endColumn == -1) {
                endColumn = startColumn;
            }

            if (this.autoFilterData == null) {
                this.autoFilterData = new Object[3];
            }

            this.autoFilterData[0] = new emo.doors.AreaRef(startRow, startColumn, endRow, endColumn);

            // There is one criteria slot per filtered column. For example, columns B..D give (4 -
            // 2) + 1 = 3 slots, so at most three "autofilter" elements can be stored.
            int length = (endColumn - startColumn) + 1;
            if (this.filterTypes == null) {
                this.filterTypes = new int[length];
            }
            if (this.filterIndexes == null) {
                this.filterIndexes = new int[length];
            }
            // A fresh target list per range; autoFilterStarted gates all criteria parsing below.
            this.filterTarget = new IntList();
            this.autoFilterStarted = true;
        }

        String s2 = element.attributeValue("autofilter", true);

        // Criteria are taken only after a range has started. An "autofilter" attribute that comes
        // before any range is dropped.
        if (s2 != null && this.autoFilterStarted) {

            // Slot layout: [0] top rather than bottom, [1] item count, [2] count is a percent,
            // [3]/[4] first operator and text, [5] second condition is OR-ed, [6]/[7] second
            // operator and text. The defaults stand for a bottom-10 item filter with empty
            // conditions.
            Object[] autoFilterValue = new Object[8];

            autoFilterValue[0] = Boolean.FALSE;
            autoFilterValue[1] = 10;
            autoFilterValue[2] = Boolean.FALSE;
            autoFilterValue[3] = ColorUtil.DEFAULT_OPERATOR;
            autoFilterValue[4] = "";
            autoFilterValue[5] = Boolean.FALSE;
            autoFilterValue[6] = ColorUtil.DEFAULT_OPERATOR_2;
            autoFilterValue[7] = "";

            String s3 = element.attributeValue("autofiltervalue", true);
            if (s3 != null) {
                if ("custom".equalsIgnoreCase(s2)) {
                    // Two conditions arrive comma-separated. The first is the text before the
                    // first comma and the second is the text after the last comma, so anything
                    // between extra commas is skipped.
                    int index = s3.indexOf(',');
                    if (index != -1) {
                        parseFilterCriterion(s3.substring(0, index), autoFilterValue, true);
                        int lastComma = s3.lastIndexOf(',');
                        parseFilterCriterion(s3.substring(lastComma + 1), autoFilterValue, false);
                        // "and" is tested before "or". A value containing both is treated as AND.
                        // A value containing neither leaves the type unset for this column.
                        if (s3.indexOf("and") != -1) {
                            this.filterTypes[this.filterColumn] = 1;
                        } else
                        {
                            if (s3.indexOf("or") != -1)
                            {
                                autoFilterValue[5] = Boolean.TRUE;
                                this.filterTypes[this.filterColumn] = 4;
                            }
                        }
                    }
                    else
                    {
                        parseFilterCriterion(s3, autoFilterValue, true);
                        // A single "=value" condition gets type 10, the same type used below for
                        // plain value filters. "==" and the other operators get type 1.
                        if (s3.startsWith("=") && !s3.startsWith("=="))
                        {
                            this.filterTypes[this.filterColumn] = 10;
                        } else {
                            this.filterTypes[this.filterColumn] = 1;
                        }
                    }
                }
                else if (!"top".equalsIgnoreCase(s2) && !"bottom".equalsIgnoreCase(s2))
                {
                    if ("blank".equalsIgnoreCase(s2))
                    {
                        this.filterTypes[this.filterColumn] = 8;
                    }
                    else if ("nonblank".equalsIgnoreCase(s2))
                    {
                        this.filterTypes[this.filterColumn] = 9;
                    }
                    else if ("all".equalsIgnoreCase(s2))
                    {
                        this.filterTypes[this.filterColumn] = 0;
                    }
                    else
                    {
                        this.filterTypes[this.filterColumn] = 10;
                    }
                }

                else
                {
                    // A '%' switches the count to a percent. For example, top "25%" gives count
                    // 25, slot [2] true and type 6; top "25" gives type 5; bottom gives 3 or 2 in
                    // the same way.
                    int i = s3.indexOf('%');

                    if ("top".equalsIgnoreCase(s2))
                    {
                        autoFilterValue[0] = Boolean.TRUE;

                        if (i != -1)
                        {
                            this.filterTypes[this.filterColumn] = 6;
                        }
                        else
                        {
                            this.filterTypes[this.filterColumn] = 5;
                        }
                    }
                    else
                    {

                        this.filterTypes[this.filterColumn] = (i != -1) ? 3 : 2;

                    }

                    // The count must be an integer, with the '%' stripped. Non-numeric text makes
                    // parseInt throw NumberFormatException.
                    autoFilterValue[1] = (i == -1) ? Integer.parseInt(s3) : Integer.parseInt(s3.substring(0, i));

                    autoFilterValue[2] = (i != -1);
                }

            }
            // The criteria array is stored in the document even when "autofiltervalue" is absent;
            // the column then keeps the defaults above. The column counter advances either way.
            this.filterIndexes[this.filterColumn] = this.document.indexOfAll(autoFilterValue);
            this.filterColumn++;
        }
    }

    /**
     * Splits one condition such as ">=5" into an operator code and its operand, and writes them to
     * slots [3]/[4] for the first condition or [6]/[7] for the second.
     */
    private void parseFilterCriterion(String condString, Object[] filterValues, boolean isFirst) {
        // If no operator matches, the code stays 0 and the text is kept whole. Empty text also
        // ends here, because charAt is only reached after a startsWith test has succeeded.
        int relop = 0;
        int len = condString.length();
        // The branch order matters. Longer patterns must be tried before their prefixes: "!=*x*"
        // before "!=x*" before "!=*x", ">=" before ">", and "<=" before "<". Otherwise "!=*abc*"
        // would read as "!=" with operand "*abc*". With this order, "!=*abc*" gives "abc" with
        // code 12.
        if (condString.startsWith("!=*") && condString.charAt(len - 1) == '*') {
            condString = condString.substring(3, len - 1);
            relop = 12;

        }

        else if (condString.startsWith("!=") && condString.charAt(len - 1) == '*')
        {
            condString = condString.substring(2, len - 1);
            relop = 8;
        }

        else if (condString.startsWith("=*") && condString.charAt(len - 1) == '*')
        {
            condString = condString.substring(2, len - 1);
            relop = 11;
        }

        else if (condString.startsWith("!=*"))
        {
            condString = condString.substring(3);
            relop = 10;
        }

        else if (condString.indexOf("!=") != -1)
        {
            condString = condString.substring(2);
            relop = 2;
        }

        else if (condString.indexOf(">=") != -1)
        {
            condString = condString.substring(2);
            relop = 4;
        }

        else if (condString.indexOf(">") != -1)
        {
            condString = condString.substring(1);
            relop = 3;
        }

        else if (condString.indexOf("<=") != -1)
        {
            condString = condString.substring(2);
            relop = 6;
        }

        else if (condString.indexOf("<") != -1)
        {
            condString = condString.substring(1);
            relop = 5;
        }

        else if (condString.indexOf("=*") != -1)
        {
            // A bare "=*" of three or fewer characters keeps "*" as the operand.
            relop = 9;
            condString = (len > 3) ? condString.substring(2) : "*";
        }

        else if (condString.startsWith("=") && condString.charAt(len - 1) == '*')
        {
            condString = condString.substring(1, len - 1);
            relop = 7;
        }

        else if (condString.startsWith("="))
        {
            condString = condString.substring(1);
            relop = 1;
        }

        if (isFirst)
        {
            filterValues[3] = relop;
            filterValues[4] = condString;
        }
        else
        {
            filterValues[6] = relop;
            filterValues[7] = condString;
        }
    }

    /**
     * Builds the lookup key for the element's style rules. The fields hold the lower-cased tag
     * name, ".class" and "#id"; class and id are set only when present and non-empty.
     */
    final FontAttributes buildSelector(Element element) {
        FontAttributes filter = new FontAttributes();
        filter.fontFamily = element.getName().toLowerCase();
        String cls = element.attributeValue("class", false);
        if (ColorParser.hasText(cls)) {
            filter.fontSize = "." + cls.toLowerCase();
        }
        String id = element.attributeValue("id", false);
        if (ColorParser.hasText(id)) {
            filter.fontColor = "#" + id.toLowerCase();
        }
        return filter;
    }

    public Vector getRules() {
        return this.fontFamilies;
    }

    public int getRowIndex() {
        return this.rowIndex;
    }

    @Override
    public boolean stopParser() {
        return false;
    }

    @Override
    public int getParsingFileType() {
        return 17;
    }

    /**
     * Parses one sheet. A default workbook style is created only for the first sheet that finds
     * none.
     */
    @Override
    public void parser(Document doc) {
        try {
            startNextSheet(doc, doc.getFileName());

            if (this.workbook.getDefaultStyle() == null) {

                CellStyle2 defStyle = new CellStyle2(this.workbook.getSheetFlags());

                defStyle.fontDefault = true;

                defStyle.alignDefault = true;

                defStyle.borderDefault = true;
                // applyDefaultStyle runs with the font, align and border flags already set and
                // before the fill and wrap flags are set. Keep this order unless applyDefaultStyle
                // is checked.
                applyDefaultStyle(defStyle);

                defStyle.fillDefault = true;
                defStyle.wrapDefault = true;

                this.workbook.setDefaultStyle(defStyle);
            }
            registerHandlers(doc);
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * Handlers are keyed by absolute upper-case element paths, so only these exact nestings are
     * imported. Document type 0 is ordinary HTML, type 1 handles only BODY/XML, and any other type
     * registers nothing.
     */
    public void registerHandlers(Document doc) {
        // The MHTML source is read before the handlers are added, so that they can resolve parts
        // of the fragment.
        if (this.context.fragmentMode) {

            this.context.readMhtmlSource(doc);
        }

        if (this.documentType == 0) {


            doc.addHandler("/HTML/BODY/IMG", new ParagraphEndHandler3(this));


            doc.addHandler("/HTML/BODY/STYLE", new BodyStyleEndHandler(this, doc));


            doc.addHandler("/HTML/BODY/TABLE/STYLE", new TableStyleEndHandler(this, doc));


            doc.addHandler("/HTML/STYLE", new StyleSheetEndHandler(this, doc));


            doc.addHandler("/HTML/BODY/TABLE/COL", new DivEndHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/COLGROUP/COL", new ParagraphEndHandler2(this));


            doc.addHandler("/HTML/BODY/DIV/TABLE/COLGROUP/COL", new ClassEndHandler(this));


            doc.addHandler("/HTML/BODY/HEADER/TABLE/TR", new TableCellHandler(this));


            doc.addHandler("/HTML/BODY/TD/TABLE/TR", new TableCellEndHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/TR", new TableEndHandler2(this));


            doc.addHandler("/HTML/BODY/DIV/TABLE/TBODY/TR", new TableRowsEndHandler(this));


            doc.addHandler("/HTML/BODY/DIV/TABLE/THEAD/TR", new TableRowsCopyEndHandler(this));


            doc.addHandler("/HTML/BODY/SPAN/TABLE/TBODY/TR", new BorderedTableEndHandler(this));


            doc.addHandler("/HTML/BODY/SPAN/TABLE/THEAD/TR", new BorderedTableCopyEndHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/DIV", new BreakEndHandler(this));


            doc.addHandler("/HTML/BODY/P", new ParagraphEndHandler(this));


            doc.addHandler("/HTML/BODY/CENTER/TABLE/TR", new NestedTableEndHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/TBODY/TR", new TableEndHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/THEAD/TR", new TableRowEndHandler(this));


            doc.addHandler("/HTML/BODY/ISSUETABLE-WEB-COMPONENT/TABLE/TBODY/TR", new NestedTableRowEndHandler(this));


            doc.addHandler("/HTML/BODY/ISSUETABLE-WEB-COMPONENT/TABLE/THEAD/TR", new NestedTableCellEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/FONT/TABLE/TR", new ElementEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/TABLE/TBODY/TR", new ElementRowEndHandler(this));


            doc.addHandler("/HTML/BODY/DIV", new TextEndHandler(this));


            doc.addHandler("/HTML/BODY/DIV/DIV", new ListItemEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/TABLE/COL", new ContentEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/P", new NestedParagraphEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/TABLE/TR", new DeepTableEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/FIELDSET/TABLE/TR", new DeeperTableEndHandler(this));


            doc.addHandler("/HTML/BODY/BLOCKQUOTE/P/FONT/TABLE/TBODY/TR", new DeepestTableEndHandler(this));


            doc.addHandler("/HTML/BODY/BLOCKQUOTE/P/FONT/TABLE/TBODY/TBODY/TR", new DeepestTableRowEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/FIELDSET/LEGEND", new StrongTextEndHandler(this));


            doc.addHandler("/HTML/BODY/SPAN/TABLE/TR", new TableCellTextEndHandler(this));


            doc.addHandler("/HTML/BODY/FORM/DIV", new BlockEndHandler(this));


            doc.addHandler("/HTML/BODY/CENTER", new SpanEndHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/CAPTION", new StyledBlockHandler(this));


            doc.addHandler("/HTML/BODY/DIV/TABLE/CAPTION", new StyledSpanHandler(this));


            doc.addHandler("/HTML/BODY/TABLE/THEAD/B/TR", new TableRowHandler(this));


            doc.addHandler("/HTML/BODY/UL", new ListItemHandler(this));


            doc.addHandler("/HTML/BODY/SPAN", new PendingObjectHandler(this));


            doc.addHandler("/HTML/BODY/TABLE", new SkipStartHandler(this));


            doc.addHandler("/HTML/BODY/DIV/TABLE", new SkipElementHandler(this));


            doc.addHandler("/HTML/BODY", new BodyEndHandler(this));

        } else if (this.documentType == 1) {


            doc.addHandler("/HTML/BODY/XML", new TextEndHandler2(this));

        }


    }

    private void applyFace(CellStyle2 style, Element element) {
        String value = element.attributeValue("face");
        applyFontFamily(style, value);
    }

    /**
     * Keeps a copy of only the first style that has any font-style, color, size or spacing group.
     * Later calls do nothing while currentStyle is set. Each group is copied only when its flag is
     * true, and the other groups stay at their defaults.
     */
    final void cacheStyleState(CellStyle2 style) {
        if (this.currentStyle != null) {
            return;
        }
        if (!style.hasFontStyle && !style.hasColor && !style.hasSize && !style.hasSpacing) {
            return;
        }
        this.currentStyle = new CellStyle2(this.workbook.getSheetFlags());
        if (style.hasFontStyle) {
            this.currentStyle.hasFontStyle = true;
            this.currentStyle.fontStyleA = style.fontStyleA;
            this.currentStyle.fontStyleB = style.fontStyleB;
            this.currentStyle.fontStyleC = style.fontStyleC;
        }
        if (style.hasColor) {
            this.currentStyle.hasColor = true;
            this.currentStyle.colorA = style.colorA;
            this.currentStyle.colorB = style.colorB;
            this.currentStyle.colorC = style.colorC;
        }
        if (style.hasSize) {
            this.currentStyle.hasSize = true;
            this.currentStyle.sizeA = style.sizeA;
            this.currentStyle.sizeB = style.sizeB;
            this.currentStyle.sizeC = style.sizeC;
        }
        if (style.hasSpacing) {
            this.currentStyle.hasSpacing = true;
            this.currentStyle.spacingA = style.spacingA;
            this.currentStyle.spacingB = style.spacingB;
            this.currentStyle.spacingC = style.spacingC;
        }
    }

    /**
     * Maps spreadsheet error text to an error code, or returns -1. Input must be 4 to 7 characters
     * long and start with '*' or '#'.
     */
    private int parseErrorCode(String code) {
        if (code == null || code.length() > 7 || code.length() < 4) {
            return -1;
        }
        if (code.charAt(0) != '*' && code.charAt(0) != '#') {
            return -1;
        }
        String s = ArgSeparator.strip(code).toUpperCase();
        // Each check needs both the suffix and the exact length after strip. This means the text
        // matches when exactly one character sits before the error name. For example, "#VALUE!"
        // has length 7 and gives 7, and "#N/A" gives 9.
        if (s.endsWith("VALUE!")) {
            if (s.length() == 7) {
                return 7;
            }
            return -1;
        }
        if (s.endsWith("NAME?")) {
            if (s.length() == 6) {
                return 11;
            }
            return -1;
        }
        if (s.endsWith("DIV/0!")) {
            if (s.length() == 7) {
                return 8;
            }
            return -1;
        }
        if (s.endsWith("N/A")) {
            if (s.length() == 4) {
                return 9;
            }
            return -1;
        }
        if (s.endsWith("NULL!")) {
            if (s.length() == 6) {
                return 10;
            }
            return -1;
        }
        if (s.endsWith("NUM!")) {
            if (s.length() == 5) {
                return 12;
            }
            return -1;
        }
        if (s.endsWith("REF!")) {
            if (s.length() == 5) {
                return 13;
            }
            return -1;
        }
        return -1;
    }

    @Override
    public void endDocument(Document doc) {
        finishDocument(doc);
    }

    public emo.interfaces.spreadsheet.SpreadsheetView getWorkbook() {
        return this.workbook;
    }

    public void setCurrentSheet(int index) {
        this.sheetIndex = index;
    }

    @Override
    public void handleError() {
    }

    /**
     * Returns one shared AttributeCell per non-negative index and creates it on first use. A
     * negative index gives null and caches nothing.
     */
    private emo.interfaces.spreadsheet.CellData getSheetStyle(int index) {
        if (index < 0) {
            return null;
        }
        if (this.pictureMap == null) {
            this.pictureMap = new Hashtable<>();
        }
        emo.interfaces.spreadsheet.CellData value = (emo.interfaces.spreadsheet.CellData) this.pictureMap.get(index);
        if (value != null) {
            return value;
        }
        AttributeCell attrCell = new AttributeCell(index);
        this.pictureMap.put(index, attrCell);
        return attrCell;
    }

    @Override
    public void setValue(String value, String data) {
    }

    /**
     * Drops every reference held for the import and disposes the owned builder and style sheets.
     * The instance cannot be used afterwards.
     */
    public void releaseResources() {
        this.workbook = null;
        this.styleTable = null;
        this.dataStore = null;
        this.sheet = null;
        this.cellFormatter = null;
        this.document = null;
        this.fontAttributes = null;
        this.autoFilterData = null;
        this.filterTypes = null;
        this.filterIndexes = null;
        this.cellTexts = null;
        this.cellObjects = null;
        this.cellStyles = null;
        this.context = null;
        this.mergedCells = null;
        this.palette = null;
        this.textBuffer = null;
        this.columnNames = null;
        this.baseFolder = null;
        this.currentFormula = null;
        this.basePath = null;
        this.baseFormat = null;
        this.fontNames = null;
        this.borderStyle = null;
        this.borderKeywords = null;
        if (this.cellBuilder != null) {
            this.cellBuilder.dispose();
            this.cellBuilder = null;
        }
        if (this.filterTarget != null) {
            this.filterTarget.clear();
            this.filterTarget = null;
        }
        if (this.cache2 != null) {
            this.cache2.clear();
            this.cache2 = null;
        }
        if (this.frameRefs != null) {
            this.frameRefs.clear();
            this.frameRefs = null;
        }
        if (this.cellElements != null) {
            this.cellElements.clear();
            this.cellElements = null;
        }
        if (this.pendingTexts != null) {
            this.pendingTexts.clear();
            this.pendingTexts = null;
        }
        if (this.pendingStyles != null) {
            this.pendingStyles.clear();
            this.pendingStyles = null;
        }
        if (this.cellSpans != null) {
            this.cellSpans.clear();
            this.cellSpans = null;
        }
        if (this.formatSet != null) {
            this.formatSet.clear();
            this.formatSet = null;
        }
        if (this.namedStyles != null) {
            this.namedStyles.clear();
            this.namedStyles = null;
        }
        if (this.cssStyles != null) {
            this.cssStyles.clear();
            this.cssStyles = null;
        }
        if (this.lookupTable != null) {
            this.lookupTable.clear();
            this.lookupTable = null;
        }
        if (this.pending != null) {
            this.pending.clear();
            this.pending = null;
        }
        if (this.fontFamilies != null) {
            this.fontFamilies.clear();
            this.fontFamilies = null;
        }
        if (this.cache != null) {
            this.cache.clear();
            this.cache = null;
        }
        if (this.cellFormats != null) {
            this.cellFormats.clear();
            this.cellFormats = null;
        }
        if (this.fontCache != null) {
            this.fontCache.clear();
            this.fontCache = null;
        }
        if (this.pictureMap != null) {
            this.pictureMap.clear();
            this.pictureMap = null;
        }
        if (this.fontMap != null) {
            this.fontMap.clear();
            this.fontMap = null;
        }
        if (this.fonts != null) {
            this.fonts.clear();
            this.fonts = null;
        }
        if (this.styleSheet != null) {
            this.styleSheet.dispose();
            this.styleSheet = null;
        }
        if (this.styleSheet2 != null) {
            this.styleSheet2.dispose();
            this.styleSheet2 = null;
        }
        if (this.imageList != null) {
            this.imageList.clear();
            this.imageList = null;
        }
        if (this.colSpanLimits != null) {
            this.colSpanLimits.clear();
            this.colSpanLimits = null;
        }
        if (this.borderMap != null) {
            this.borderMap.clear();
            this.borderMap = null;
        }
        if (this.borderMap2 != null) {
            this.borderMap2.clear();
            this.borderMap2 = null;
        }
        if (this.alignMap != null) {
            this.alignMap.clear();
            this.alignMap = null;
        }
        // tagStack is not null-checked here.
        this.tagStack.clear();
        this.tagStack = null;
    }
}
