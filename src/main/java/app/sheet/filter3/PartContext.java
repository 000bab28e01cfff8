package app.sheet.filter3;

import game.commonkit.CommonSettings;
import game.commonkit.DocumentFileKit;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.doors.IntObjectTable;
import emo.doors.LongObjectTable;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.settings.DocumentSettings;
import app.format2.IntList;
import app.collect.IntTable;
import app.numfmt.NumberParser;
import app.draw.model.CellShape;
import app.shape.JalsaLioShape;
import app.names.DefinedName;
import sheet.formula.text.FormulaUtil;
import app.export.html.MailCallback;
import app.office.common.ParseUtil;
import app.office.layout.LayoutInfo;
import app.macro.MacroLoader;
import app.export.html.ColorParser;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.docx.drawing.DrawingXmlReader;
import app.docx.drawing.JalsaLioBuilder;
import app.docx.drawing.JalsaLioParser;
import app.drawing.reader.ObjectLayouter;
import app.propset.ChartData;
import app.propset.ProjectPathResolver;
import app.export.biff.CellStore;
import app.office.xml.AttributeSet;
import app.value.CellValue;
import app.script.binding.MacroBinder;
import app.style2.WpDocument;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import app.format2.CellStyle;
import app.export.biff.FormatUtil;
import app.xml.nodes.NodeListParser;
import app.props.ErrorValue;
import game.commonkit.ColorUtil;
import emo.doors.CellRange;
import app.format2.CellStyle2;
import app.graphics.object.SolidObject;
import app.office.excel.chart.ChartTextRef;
import app.office.excel.data.BookInfo;
import app.office.excel.data.FormatCodeConverter;
import app.office.excel.data.SheetObjectBinder;
import app.office.kit.ReaderOptions;
import app.office.ooxml.ThemeLoader;
import app.sheet.link.model.LinkTable;
import app.pivot.style.PivotTableStyle;
import app.sheet.subtotal.TableStyle;
import app.undo.edit.ChangeRecord;
import game.commonkit.CellReferenceParser;
import game.commonkit.SheetUtils;
import emo.doors.DataBlock;
import emo.interfaces.spreadsheet.SheetModel2;
import java.util.Arrays;
import game.commonkit.CellAttributes3;
import emo.commonkit.font.FontFileInfo;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtils;
import emo.uof.handlers.UofUtils;
import app.tablestyle.ObjectAttribute;
import app.numfmt.CellTextUtil;
import app.export.biff.SheetRecordParser;
import app.docx.drawing.DrawingUtils;
import app.office.color.BitFlags;
import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import formula.eval.FormulaEvaluator;
import formula.eval.FunctionRegistry;
import app.sheet.edit2.TrackChanges;
import app.names.CellRangeObject;
import emo.doors.ImageObject2;
import emo.file.print.Precision;
import emo.spreadsheet.AttributeCell;
import app.fileio.color.ColumnLayout;
import app.shape.ShapeObject;
import org.kxml2.io.XmlPullParser;
import game.commonkit.DlgUtility;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.SolidContentInterface;
import app.format2.PictureObject;
import app.drawing.reader.AnchorGeometry;
import app.core.io.DataStream;
import app.shape.GroupShape;
import app.shape.connector.PresetShape;
import app.doc.model.CellRef;
import game.commonkit.CellPool;
import emo.interfaces.spreadsheet.CellData;
import emo.spreadsheet.Cell;
import app.hyperlink.dialog.BorderState;
import app.sheet.edit.ProtectionHandler;
import java.util.Iterator;
import java.util.LinkedList;
import app.format2.SheetArea;
import formula.eval.CellDrawing;
import game.commonkit.AttributeKit;
import emo.uof.handlers.NameUtils;
import emo.file.print.PrintMetrics;
import emo.interfaces.spreadsheet.CellAttributes;
import emo.spreadsheet.Worksheet;
import emo.system.SystemFlags;
import app.data.model.NumberFormatTable;
import app.engine.IndexSet;
import app.engine.StyleAttributes;
import app.graphics.render.IconSets;
import app.sheet.excel.data.ColumnTable;
import app.sheet.excel.data.ExcelUtil;
import app.sheet.xlsx.XlsxReader;
import app.sheet.xlsx.style.FillReader;
import app.view.sheet.outline.ColumnOutline;
import app.layout.RowAutoFit;
import app.sheet.formula.text.token.FormulaLiteral;
import sheet.formula.text.token.FormulaToken;
import sheet.formula.text.token.LongToken;
import app.sheet.link.ExternalLink;
import app.sheet.format.PictureInserter;
import emo.doors.Binder;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.style.defaults.DefaultValues;
import app.sheet.edit2.RangeHelper;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.shape.CellPosition;
import app.sheet.common.TextChecks;
import app.sheet.format.FontAttributes;
import emo.system.ErrorLog;
import app.sheet.markup.BufferedParser;
import app.sheet.text.font.FontNames;
import app.sheet.text.font.FontSizes;
import emo.doors.Model;
import emo.doors.RecordTable;
import emo.uof.handlers.UofUtil;
import emo.enative.ENativeMethods;

/**
 * Reads the workbook part of an extracted spreadsheet package into a Document2. It covers the
 * sheet list, workbook.xml settings, defined names, external link relationships and pivot cache
 * locations.
 */
public class PartContext implements MailCallback {

    private ProjectPathResolver vbaProject;
    private DrawingContext context;
    private Relationships workbookRels;
    private String filePath;
    private CellEditor2 book;
    private SheetContent sheet;
    private DoorData sheetAttrs;
    private DoorData bookData;
    private Document2 document;
    private int sheetCount;
    private Vector sheetTargets;
    private Vector sheetNames;
    private Vector sheetStates;
    private Vector sheetIds;
    private Hashtable fontTable;
    private Hashtable fillTable;
    private Hashtable borderTable;
    private Hashtable numFmtTable;
    private Hashtable cellXfTable;
    private Hashtable cellStyleXfTable;
    private Hashtable cellStyleTable;
    private Color[] indexedColors;
    private Vector dxfList;
    /**
     * Shared scratch buffer. parseRangeList and offsetReferences clear and refill it on every
     * call, so neither may run while the other still needs its contents.
     */
    private StringBuffer textBuffer = new StringBuffer();
    private ColorParser colorParser;
    private int[] styleIndexes;
    private int[] styleIndexMap;
    private AttributeStore attributeStore;
    private Vector pendingObjects;
    // 用于缓存Style生成的AttributeCell对象
    private LongObjectTable cellStore;
    private int currentRow;
    private int currentColumn;
    private double defaultRowHeight;
    private IntList rowList;
    private IntList columnList;
    private boolean rowOpen;
    private boolean cellOpen;
    private IntTable intTable;
    private IntObjectTable rowStyles;
    private IntObjectTable columnStyles = new IntObjectTable(5);
    private Hashtable commentTable;
    private Hashtable drawingTable;
    private IntObjectTable cellCache;
    private Vector mergeList;
    private Vector hyperlinkList;
    private WpDocument wpDocument;
    private AttrTable attrTable;
    private int sheetIndex;
    private LayoutInfo headerLayout;
    private LayoutInfo footerLayout;
    private int maxRow;
    private int maxColumn;
    private boolean hasDrawing;
    private int objectCount;
    private int chartCount;
    private boolean hasVml;
    private DoorData docData;
    private int styleCount;
    private int fontCount;
    private String[][] formulaTable;
    private CellShape[][] shapeGrid;
    private Integer[] sheetIndexes;
    private int rowOffset;
    private int columnOffset;
    private int outlineLevel;
    private double columnWidth;
    private double rowHeight;
    private boolean recalcOnLoad;
    private IntList styleList;
    private Vector objectList;
    private Vector bareLinkNames;
    private IntObjectTable externalBookRefs;
    private IntObjectTable externalBookPaths;
    private DoorData pendingBookData;
    private int pictureIndex;
    private int chartIndex;
    public Vector definedNames;
    private Vector tagList;
    private FrameEdge frameEdge;
    private IntList pivotCacheIds;
    private Vector pivotCachePaths;
    private LinkedHashMap orderedEntries;
    private boolean r1c1RefMode;
    private Hashtable tableParts;
    private DrawingXmlReader drawingReader;
    private int drawingCount;
    private IntList commentRows;
    private HashMap formulaMap = new HashMap<>();
    private int[] styleMap;
    private Map themeMap;
    private String currentValue;
    private int cellType;
    private int styleIndex;
    private int rowIndex;
    private int lastRow = -1;
    // 记录生成的空格格式对象中的最大列索引

    private int columnIndex;
    private boolean inlineString;
    private boolean hasFormula;
    private boolean sharedFormula;
    private int formulaIndex;
    private IntList hiddenRows;
    private AttributeSet workbookProps;
    private AttributeSet fileVersion;
    private AttributeSet fileSharing;
    private IntObjectTable cellComments;
    private int scale = 1;
    private boolean hasComments;
    private Vector conditionalFormats;
    private Hashtable validations;
    private IntObjectTable sparklines;
    private Hashtable slicers;
    private IndexSet hiddenColumns;
    private int printRow;
    private int printColumn;
    private boolean printGrid;
    private Vector printAreas;
    private Object[][] objectCells;
    private IntObjectTable linkTable;
    private Map cellFormats;
    private int formatCount;
    private Hashtable numberFormats;
    private HashMap fontMap;
    private String[] localeDateFormats = { "[$-10850]yyyy-m-d;@", "[$-10850]yyyy.m.d;@", "[$-10850]yyyy-mm-dd;@",
            "[$-10850]yyyy.mm.dd;@", "[$-10850]yy-m-d;@", "[$-10850]yy.m.d;@", "[$-10850]yy-mm-dd;@",
            "[$-10850]yyyy\u1823\u1828\u202f\u1824 m \u1830\u1820\u1837\u1820\u1822\u1828 d\u202f\u1824 \u1821\u1833\u1826\u1837;@",
            "[$-10850]yyyy\u1823\u1828\u202f\u1824 m \u1830\u1820\u1837\u1820\u1822\u1828 d\u202f\u1824 \u1821\u1833\u1826\u1837\u1802 aaaa;@",
            "[$-450]yy.mm.dd;@", "[$-450]yyyy-mm-dd;@",
            "[$-450]yyyy \u043e\u043d\u044b m \u0434\u04af\u0433\u044d\u044d\u0440 \u0441\u0430\u0440 d;@" };
    private String[] localeTimeFormats = { "[$-10850]h:mm:ss;@", "[$-450]h:mm:ss;@" };
    private int localeFormatIndex;
    private String lastFormat = "";
    private boolean dateFormatFound;
    private boolean timeFormatFound;
    private HashMap externalBooks;
    private Hashtable externalBooks2;
    private int externalBookCount;
    private Vector pendingLinks;
    public boolean readComplete;
    private boolean hasSlicers;
    private HashMap tableMap;
    private Relationships relations;
    private CellEditor2 workbook;
    private DoorData styleTable;
    private Binder docFlags;
    private Vector namesList;
    private DoorData attrStore;
    private int externalBookIndex;
    private int activeSheet;
    public Vector connections;
    private HashMap cellProps = new HashMap<>();
    private NodeListParser fillStyle;
    private NodeListParser fontStyle;
    private NodeListParser bookViews;
    private Vector colorStops;
    private Hashtable customViewIds;
    private Hashtable dataValidations;
    private Object attributeTable[][];
    private HashMap cellBorderMap;
    private int externalBookCounter;
    private Relationships relationships;
    private SheetContent currentSheet;
    private DoorData sheetData;
    private Vector sheetRelIds;
    private Hashtable fonts;
    private Hashtable fills;
    private Hashtable borders;
    private Hashtable dxfs;
    private Hashtable cellXfs;
    private Hashtable cellStyleXfs;
    private Vector indexedColorList;
    private StringBuffer formatBuffer = new StringBuffer();
    private BookInfo bookInfo;
    private int readState;
	private int[] cellStyles;
    private ReaderOptions readerOptions;
    private boolean templateMode;
    private String[][] sheetObjectNames;
    private SolidObject[][] sheetObjects;
    private Integer[] sheetObjectIndexes;
    private int pivotCount;
    private DeferredPartReader partReader;
    private IntList pendingPartIndexes;
    private Vector pendingPartPaths;
    private LinkedHashMap sheetParts;
    private DrawingXmlReader cellImageReader;
    private int currentSheetIndex;
    private boolean hasStyles;
    private IntList chartSheetIndexes;
    private int externalLinkCount;
    private Object[][] commentData;
    private IntObjectTable objectsById;
    private HashMap linkedTextSeries;
    private HashMap linkedTextRefs;
    private boolean sheetViewsRead;
    private HashMap cellImages;
	private Hashtable dxfStyles2;
	private Vector cellStyles4;
    private Color[] palette;
	private int[] cellStyles2;
	private AttributeStore styleSheet;
	private Vector cellStyles3;
	private Vector changeLog;
	private boolean dirty;
	private int dataBaseEnd;
	private int autoFilterId;
	private int lastStyleIndex;
	private int cellCount2;
	private boolean applyFlag;
    private String[] timeFormats = new String[]{"[$-10850]h:mm:ss;@",
            "[$-450]h:mm:ss;@"
    };
	private int cachedNumFmtCode;
	private String lastText = "";
   private DoorData docModel;
   private Vector rangeList;
    private CellStore cellGrid;
   private int defaultFontSize;
   private int defaultCharWidth;
   private double defaultColWidth;
   private IntList colInfo;
   private boolean hasAutoFilter;
   private boolean hasCalcChain;
    private CellRange currentRange;
   private IntObjectTable cache = new IntObjectTable(5);
   private WpDocument dataRangeHelper;
   private AttrTable cellStore2;
   private int borderBaseId;
   private app.office.color.ColumnLayout borderStyle;
   private app.office.color.ColumnLayout cellFormat;
   private int cellRow;
   private int bodyFontId;
   private boolean dataBaseFound;
   private int activeCol;
   private IntObjectTable commentMap;
   private IntObjectTable cellCache3;
   public boolean compat;
	private CellRange cellRef;
	private Hashtable indexTable;
   private Object[][] valueTable;
	private LongObjectTable longTable;
	private Vector itemList;
	private Vector pendingList;
	private int currentIndex;
	private boolean enabled;
	private boolean pending;
	private IntObjectTable calcChain;
	private int defaultPosition = 1;
	private boolean abortRequested;
	private Object[][] cellData;
	private HashMap extraMap;
    private ProjectPathResolver sheetHolder;
    private Hashtable cellCache2;
    private Hashtable rowCache;
    private int columnGroupLevel;
    private DoorData pageSetup;
    private int cellCount;
    private String[][] cellValues;
    private ShapeObject[][] cellObjects;
    private Integer[] cellSpans;
    private int columnIndex2;
    private int activeRow;
    private double scaleX;
    private double scaleY;
    private boolean dirtyFlag;
    private IntList externalRefs;
    private Vector borderList;
    private Vector externalNames;
    private IntObjectTable externalLinkUrls;
    private LinkedHashMap formatOverrides;
    private boolean convertRefs;
    private DrawingXmlReader cellImageLoader;
    private IntList colorTable;
    private HashMap cacheMap;
    private int emptyStyle;
    private int colOffset;
    private int anchorMode = -1;
    private boolean hasDefaultRowHeight;
    private boolean autoRecalc;
    private int linkCount;
    private IntList cellStore3;
    private IntList priorities;
    private int colorFilterCode;
    private Vector autoFilters;
    private boolean hasCustomHeight;
    private boolean customHeightApplied;
    private boolean firstPassDone;
    private HashMap cellImageMap;
    private int selectedIndex=-1;
    private IntObjectTable colMap;
    private Map dxfStyles;
	private CellStyle baseStyle;
	private Vector pendingItems;
	private boolean activeFlag;
	private IntObjectTable objectTable;
	private Hashtable nameTable;
	private int firstCount;
	private int secondCount;
	private Object[][] valueRows;
    private DoorData flags;
    private IntObjectTable customGeomList;
    private Vector theme;
    private boolean haslast;
    private IntList idList;
    private Map formulaSet;
    private String fileformat;
    private int defXmlId, fillId, xmlIndex;
    private Object[][] effects;
    private emo.spreadsheet.CellEditor2 sheetEditor;
    private emo.doors.DoorData doorData;
    private Vector rules;
    private NodeListParser nodeListA;
    private NodeListParser nodeListB;
    private NodeListParser nodeListC;
   private XlsxReader xlsxReader;
   private Worksheet worksheet;
   private AttributeStore sheetAttributes;
   private Hashtable dxfTable;
   private Vector entryList;
   private ColumnTable columnTable;
   private int charWidth;
   private double defaultColumnWidth;
   private boolean hasOutline;
   private boolean readFlag;
   private Integer[] indexArray;
   private Vector recordList;
   private boolean useStyles;
   private Hashtable lookupTable;
   private IndexSet extraIndexSet;
   private int itemCount;
    private int customPropCount;
    private Map bookmarks;
// 最大字体高度

    private HashMap cellFontMap;
    private Relationships rels;
    private ColumnLayout baseLayout;
    private ColumnLayout runLayout;
    private int pendingCount;
    private RecordTable sheetTable;
    private RecordTable bookTable;
    private Model model;
    private boolean stylesRead;
    private boolean sheetDone;
    /** Entries of four: sheet index, view id, whether rows (else columns), range text. */
    private Vector hiddenRanges;
    private Object[][] pendingCells;
    public boolean stopped;
    private boolean hasFilter;
    private HashMap nameMap;
    private Vector filterList;
    private EdgeDescriptor externalLinkReader;
    private IntList externalLinks;
    private String activeSheetName;
    private HashMap cellStyleMap;

    /**
     * The cell cache starts with a capacity of 767 and a load factor of 0.75.
     */
    public PartContext(DrawingContext context, String filePath) {
        this.context = context;
        this.filePath = filePath;
        this.cellCache = new LongObjectTable(767, 0.75F);
    }

    /**
     * read Excel File
     */
    public Document2 loadWorkbook(AppContext2 app, int mode, KXmlParser parser) {
        return this.parseWorkbook(app, mode, parser, false);
    }

    /**
     * Order matters here. The optional prompt comes first, then the pipeline begins, the sheet
     * list is read, the book is built, the read-only choice and macros are applied, properties are
     * read, and the pipeline finishes. Any exception is only logged, so the returned document may
     * be partly built or null. dispose always runs, including on the cancel path.
     */
    public Document2 parseWorkbook(AppContext2 app, int mode, KXmlParser parser, boolean useSheetIds) {
        try {
            // This stays -1 when no prompt is shown, which leaves the document editable.
            int choice = -1;
            // The prompt is shown only in mode 1. Protection state 2 is skipped because
            // buildSheets already makes that document read-only.
            if (mode == 1 && this.context.readOnlyRecommended && this.context.protectionState != 2) {
                choice = MessageBox.ask("q61122", this.filePath.substring(this.filePath.lastIndexOf(File.separator) + 1), "");
                if (choice == 2) {
                    this.context.cancel();
                    return null;
                }
            }

            this.context.getPipeline().loadCharts(this.context, this);
            this.readSheets(parser);
            this.buildSheets(app, mode, false, parser, useSheetIds);
            if (mode == 1) {
                // Choice 0 sets both the state's read-only mode and the document read-only flag.
                // Choice 1 sets only the state's mode.
                if (choice == 0) {
                    this.document.getSettings().setReadOnlyMode(true);
                    this.document.setReadOnly(true);
                } else if (choice == 1) {
                    this.document.getSettings().setReadOnlyMode(true);
                }

                if (this.vbaProject != null) {
                    MacroBinder.bind(this.document, this.vbaProject);
                }
            }

            this.context.readExtendedProperties(this.document);
            this.context.readCoreProperties(this.document);
            this.context.readCustomProperties(this.document);
            this.context.readThumbnail(this.document);
            new MacroLoader(app, this.context, 2);
            this.context.getPipeline().finish();
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        } finally {
            this.dispose();
        }

        return this.document;
    }

    /**
     * Mode 1 opens the file. Mode 2 creates a new document. Mode 3 creates the document and book
     * but returns before any sheet is read. Any other mode returns with neither. sheetIds,
     * sheetNames and sheetStates must each hold at least sheetCount entries.
     */
    private void buildSheets(AppContext2 app, int mode, boolean flag, KXmlParser parser, boolean useSheetIds) {
        try {
            if (mode == 1) {
                this.document = app.getDocumentManager().createNamedEx(this.filePath, 0, true);
                this.book = (CellEditor2) this.document.getContent();
                // Every sheet id must parse as an int. The ids are inserted in sheet order.
                int[] ids = new int[this.sheetCount];
                for (int index = 0; index < this.sheetCount; ++index) {
                    ids[index] = NumberParser.parseInt((String) this.sheetIds.elementAt(index));
                }

                this.book.insertRowIndexes(ids);
            } else if (mode == 2) {
                // On the verified path the book wraps the pending result instead of the new
                // document's content.
                if (this.context.isVerified() && this.context.getPendingResult() != null) {
                    this.document = app.getDocumentManager().createNamed(this.filePath, this.sheetCount);
                    this.book = new CellEditor2(this.context.getPendingResult(), this.sheetCount, false, true);
                    this.context.getPendingResult().setBook(this.book);
                    this.context.getPendingResult().setFlags(1073741824);
                } else if (useSheetIds) {
                    this.document = app.getDocumentManager().createNamed(this.filePath, 0);
                    this.book = (CellEditor2) this.document.getContent();
                    int[] ids = new int[this.sheetCount];

                    for (int index = 0; index < this.sheetCount; ++index) {
                        ids[index] = NumberParser.parseInt((String) this.sheetIds.elementAt(index));
                    }

                    this.book.insertRowIndexes(ids);
                } else {
                    this.document = app.getDocumentManager().createNamed(this.filePath, this.sheetCount);
                    this.book = (CellEditor2) this.document.getContent();
                }
            } else {
                if (mode == 3) {
                    this.document = app.getDocumentManager().createNamed(this.filePath, this.sheetCount);
                    this.book = (CellEditor2) this.document.getContent();
                }
                return;
            }

            if (mode == 1) {
                // A password is applied only for state 1 with a non-null password. State 2 makes
                // the document read-only instead.
                if (this.context.protectionState == 1 && this.context.password != null) {
                    this.document.setPassword(this.context.password);
                } else if (this.context.protectionState == 2) {
                    this.document.setReadOnly(true);
                }
            }

            this.bookData = this.book.getBookData(0);
            this.docData = this.document.getDoorData(600006);
            this.book.getViewOptions().setViewMode(1);
            this.book.setFileFormat(27);
            if (!this.book.isRecalcNeeded()) {
                this.book.setRecalcNeeded(false);
            }

            this.book.selectIndex(this.book.getActiveIndex());
            Vector sheets = this.book.getSheets();

            // A null slot in the book's sheet vector is skipped, so that sheet keeps no name or
            // state.
            for (int index = 0; index < this.sheetCount; ++index) {
                this.sheet = (SheetContent) sheets.elementAt(index);
                if (this.sheet != null) {
                    this.sheetAttrs = this.sheet.getAttributes();
                    String name = (String) this.sheetNames.elementAt(index);
                    this.sheetAttrs.setAt(201, 2, name);
                    this.sheet.setName(name);
                    String state = (String) this.sheetStates.elementAt(index);
                    // States are matched case-insensitively. hidden stores 4 and veryHidden stores
                    // 12, and both mark the sheet hidden. Any other value leaves the sheet
                    // visible.
                    if ("hidden".equalsIgnoreCase(state)) {
                        this.sheetAttrs.setAt(201, 4, 4);
                        this.sheet.setHidden(true);
                    } else if ("veryHidden".equalsIgnoreCase(state)) {
                        this.sheetAttrs.setAt(201, 4, 12);
                        this.sheet.setHidden(true);
                    }
                }
            }

            this.workbookRels = this.context.readRelationshipsOf(this.context.mainPartPath);
            // The VBA project is looked up only in mode 1 and only when VBA support is enabled.
            if (!AppContext2.noVbaSupport && mode == 1) {
                String vbaPath = this.context.resolveRelativePath(this.workbookRels, "http://schemas.microsoft.com/office/2006/relationships/vbaProject", null, 1);
                if (vbaPath != null) {
                    ChartData vbaReader = new ChartData();
                    vbaReader.load(app, new File(vbaPath), false);
                    this.document.setHasVba(true);
                    this.vbaProject = new ProjectPathResolver();
                    this.vbaProject.register(this.document, this.book.getRowCount(), vbaReader, "VBA_XLSX", vbaPath);
                    if (this.context.uiExtensibilityPath != null) {
                        this.vbaProject.setCustomUiPath(this.context.uiExtensibilityPath);
                    }
                }
            }

            // This needs book, bookData and workbookRels set above. It also sets calcId and
            // recalcOnLoad, which are tested below.
            this.readWorkbookXml(parser);

            // The loading flag is raised only for attached books. It is cleared again after the
            // sheet parts are read.
            if (this.book != null && this.book.isAttached() && !this.book.isLoading()) {
                this.book.setLoading(true);
            }

            this.readSheetParts(flag, useSheetIds, mode);
            // A missing calcId is stored as 0, which is below 152511, so recalcOnLoad alone then
            // forces a recalculation on OS values 0 and 1.
            if (this.recalcOnLoad && this.book.getCalcId() < 152511 && (UIConstants.OS == 0 || UIConstants.OS == 1)) {
                this.book.setRecalcNeeded(true);
            }

            if (this.book != null) {
                this.book.setSourceReader(this);
                if (this.book.isAttached()) {
                    this.book.setLoading(false);
                }
            }

            if (this.drawingReader != null) {
                List diagrams = this.drawingReader.getDiagrams();
                if (diagrams != null && diagrams.size() > 0) {
                    int dgCount = diagrams.size();
                    for (int dgIndex = 0; dgIndex < dgCount; ++dgIndex) {
                        JalsaLioBuilder.refreshJalsaLio((ISolidObject) diagrams.get(dgIndex));
                    }
                    diagrams.clear();
                }

                // Groups and helpers are paired by position, so both lists must be in the same
                // order. A null on either side skips that pair.
                List list = this.drawingReader.getDiagramGroups();
                List list1 = this.drawingReader.getDiagramHelpers();
                if ((list != null) && (list1 != null)) {
                    int dgCnt = list.size();
                    for (int dgIndex = 0; dgIndex < dgCnt; ++dgIndex) {
                        JalsaLioShape shape = (JalsaLioShape) list.get(dgIndex);
                        JalsaLioParser helper = (JalsaLioParser) list1.get(dgIndex);
                        if (shape != null && helper != null) {
                            // The helper's child factors are the group shape's x and y origin.
                            helper.setChildFactors(new float[]{shape.getX(), shape.getY()});
                            helper.finishShapes(shape);
                        }
                    }
                }

                // Pending book data is merged only on the verified path. This sits inside the
                // drawingReader check, so it is skipped when there is no drawing reader.
                if (this.pendingBookData != null && this.context.isVerified() && this.context.getPendingResult() != null) {
                    this.book.getDocument().mergeData(this.pendingBookData);
                    return;
                }
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }

    }

    /**
     * Workbook properties are applied once and then dropped. Book views, protection and external
     * link relationships are handled before workbook.xml is streamed up to its closing workbook
     * tag.
     */
    private void readWorkbookXml(KXmlParser parser) throws Exception {
        if (this.workbookProps != null) {
            if ("1".equalsIgnoreCase(this.workbookProps.getAttributeValue("date1904"))) {
                this.document.setCellData(600001, 10, 1, true);
            }

            if ("none".equalsIgnoreCase(this.workbookProps.getAttributeValue("showObjects"))) {
                this.document.setCellData(600001, 10, 5, false);
            }

            if ("1".equalsIgnoreCase(this.workbookProps.getAttributeValue("hidePivotFieldList"))) {
                // This writes a shared static setting, and nothing here sets it back to true.
                CommonSettings.pivotFieldListVisible = false;
            }

            String codeName = this.workbookProps.getAttributeValue("codeName");
            // The code name is applied only when it names an existing VBA module.
            if (this.vbaProject != null && ParseUtil.hasText(codeName) && this.vbaProject.getModuleNames().indexOf(codeName) >= 0) {
                this.vbaProject.setCodeName(codeName);
            }

            this.workbookProps = null;
        }

        this.applyBookViews();
        this.applyWorkbookProtection();
        File relsDir = new File(this.context.extractDir + "xl/" + "externalLinks" + File.separator + "_rels");
        if (relsDir.exists() && relsDir.isDirectory()) {
            HashMap refToId = null;
            HashMap refToParts = null;
            // For a file named externalLink3.xml.rels the link id is 3.
            for (File relsFile : relsDir.listFiles()) {
                KXmlParser relsParser = new KXmlParser();
                relsParser.setInput(new FileInputStream(relsFile.getPath()), "UTF-8");
                // Event 3 is an end tag and event 2 a start tag. Relationship elements are empty,
                // so each file stops after its first Relationship and only that one is read.
                while (relsParser.next() != 3 || !relsParser.equalsName("Relationship")) {
                    if (relsParser.getEventType() == 2 && relsParser.equalsName("Relationship")
                            && ParseUtil.hasText(relsParser.getAttributeValue("Id")) && ParseUtil.hasText(relsParser.getAttributeValue("Type"))) {
                        String target = relsParser.getAttributeValue("Target");
                        // A Relationship needs a non-empty Id and Type, and only one with a Target
                        // is used.
                        if (target != null) {
                            // "externalLink" is 12 characters long; the number after it is the link id
                            int linkId = NumberParser.parseInt(relsFile.getName().substring(12, relsFile.getName().indexOf(".")));
                            if (this.externalBookPaths == null) {
                                this.externalBookPaths = new IntObjectTable();
                            }

                            // Only %20 is decoded. Other percent escapes stay as written.
                            String path = target.replaceAll("%20", " ");
                            String dir;
                            String fileName;
                            String bookRef;
                            // Paths take one of five forms: a file URL, an https URL, a rooted
                            // path, a relative path, or a name without a dot, which is kept as
                            // written.
                            if (!path.startsWith("file:///") && !path.startsWith("file:\\\\\\")) {
                                if (path.startsWith("https://")) {
                                    // dir keeps its trailing slash. Single quotes are doubled only
                                    // in bookRef, while externalBookPaths keeps the unescaped
                                    // path.
                                    dir = path.substring(0, path.lastIndexOf("/") + 1);
                                    fileName = path.substring(path.lastIndexOf("/") + 1);
                                    bookRef = dir.replaceAll("'", "''") + "[" + fileName.replaceAll("'", "''") + "]";
                                    this.externalBookPaths.put(linkId, dir + fileName);
                                } else if (path.indexOf(".") != -1) {
                                    if (path.startsWith("/")) {
                                        fileName = path.substring(path.lastIndexOf("/") + 1);
                                        dir = path.substring(0, path.lastIndexOf("/") + 1);
                                        // A rooted path borrows the drive from filePath. For
                                        // example, C:\w\a.xlsx with /d/b.xlsx gives dir C:/d/. For
                                        // \\srv\s\a.xlsx it gives \\srv/d/. Quotes are not doubled
                                        // in this form.
                                        if (this.filePath.indexOf(":") != -1) {
                                            dir = this.filePath.substring(0, this.filePath.indexOf(":") + 1) + dir;
                                        } else if (this.filePath.startsWith("\\\\")) {
                                            String share = this.filePath.substring(2);
                                            dir = "\\\\" + share.substring(0, share.indexOf("\\")) + dir;
                                        }

                                        bookRef = dir + "[" + fileName + "]";
                                        this.externalBookPaths.put(linkId, dir + fileName);
                                    } else if (path.startsWith("\\")) {
                                        fileName = path.substring(path.lastIndexOf("\\") + 1);
                                        dir = path.substring(0, path.lastIndexOf("\\") + 1);
                                        if (this.filePath.indexOf(":") != -1) {
                                            dir = this.filePath.substring(0, this.filePath.indexOf(":") + 1) + dir;
                                        } else if (this.filePath.startsWith("\\\\")) {
                                            String share = this.filePath.substring(2);
                                            dir = "\\\\" + share.substring(0, share.indexOf("\\")) + dir;
                                        }

                                        bookRef = dir + "[" + fileName + "]";
                                        this.externalBookPaths.put(linkId, dir + fileName);
                                    } else {
                                        // A relative path resolves against the workbook's own
                                        // directory. With a backslash separator, C:\w\a.xlsx and
                                        // sub\b.xlsx give bookRef C:\w\sub\[b.xlsx].
                                        String relativeDir;
                                        if (path.indexOf("\\") != -1) {
                                            int lastIndex = path.lastIndexOf("\\");
                                            fileName = path.substring(lastIndex + 1);
                                            relativeDir = path.substring(0, lastIndex + 1).replaceAll("'", "''");
                                        } else if (path.indexOf("/") != -1) {
                                            int lastIndex = path.lastIndexOf("/");
                                            fileName = path.substring(lastIndex + 1);
                                            relativeDir = path.substring(0, lastIndex + 1).replaceAll("'", "''");
                                        } else {
                                            fileName = path;
                                            if (this.bareLinkNames == null) {
                                                this.bareLinkNames = new Vector<>();
                                            }

                                            // A bare file name with no directory part is also
                                            // recorded in bareLinkNames.
                                            this.bareLinkNames.addElement(path);
                                            relativeDir = "";
                                        }

                                        dir = this.filePath.substring(0, this.filePath.lastIndexOf(File.separator) + 1) + relativeDir;
                                        this.externalBookPaths.put(linkId, dir + fileName);
                                        bookRef = dir + "[" + fileName + "]";
                                    }
                                } else {
                                    fileName = path;
                                    dir = "";
                                    this.externalBookPaths.put(linkId, path);
                                    bookRef = "[" + path + "]";
                                }
                            } else {
                                // Both file URL prefixes are 8 characters long. Runs of
                                // backslashes collapse to one, then a leading one is doubled
                                // again. For example, \\\\srv\d\b.xlsx becomes dir \\srv\d\.
                                String localPath = path.substring(8);
                                int lastIndex = localPath.lastIndexOf(File.separator);
                                dir = localPath.substring(0, lastIndex + 1).replaceAll("\\\\{2,}", "\\\\");
                                if (dir.startsWith("\\")) {
                                    dir = "\\".concat(dir);
                                }

                                fileName = localPath.substring(lastIndex + 1);
                                bookRef = dir.replaceAll("'", "''") + "[" + fileName.replaceAll("'", "''") + "]";
                                this.externalBookPaths.put(linkId, dir + fileName);
                            }

                            if (this.externalBookRefs == null) {
                                this.externalBookRefs = new IntObjectTable();
                            }

                            // Every link id keeps its own bookRef here, even when bookRefs repeat.
                            this.externalBookRefs.put(linkId, bookRef);
                            if (refToId == null) {
                                refToId = new HashMap<>();
                            }

                            if (refToParts == null) {
                                refToParts = new HashMap<>();
                            }

                            // When a bookRef repeats, the latest link id wins. The dir and file
                            // name stay those of the first occurrence.
                            if (refToId.containsKey(bookRef)) {
                                refToId.replace(bookRef, Integer.valueOf(linkId));
                                continue;
                            }

                            refToId.put(bookRef, linkId);
                            refToParts.put(bookRef, new String[]{dir, fileName});
                        }
                    }
                }
                relsParser.close();
            }

            // externalBooks gets one entry per distinct bookRef, keyed by the last link id seen
            // for it.
            if (refToId != null) {
                for (Map.Entry entry : (Set<Map.Entry>) refToId.entrySet()) {
                    if (this.externalBooks == null) {
                        this.externalBooks = new HashMap<>();
                    }

                    this.externalBooks.put((Integer) entry.getValue(), (String[]) refToParts.get(entry.getKey()));
                }
            }
        }

        // This collects triples of name without the Z_ prefix, sheet id and text. The workbook
        // schema places definedNames before customWorkbookViews, so the triples are complete when
        // the views are read.
        Vector viewNames = null;
        while (parser.next() != 3 || !parser.equalsName("workbook")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("definedName")) {
                    String name = parser.getAttributeValue("name");
                    if (name == null) {
                        continue;
                    }

                    // A missing localSheetId gives -1, meaning the name is scoped to the whole
                    // workbook.
                    int localSheetId = NumberParser.parseInt(parser.getAttributeValue("localSheetId"), -1);
                    String comment = parser.getAttributeValue("comment");
                    boolean hidden = "1".equals(parser.getAttributeValue("hidden"));
                    // A name whose start tag is not followed directly by text is skipped.
                    if (parser.next() != 4) {
                        continue;
                    }

                    // Hidden solver_ names become solver parameters, not defined names.
                    if (name.startsWith("solver_") && hidden) {
                        this.putSolverParam(localSheetId, name, parser.getText());
                        continue;
                    }

                    if (name.startsWith("Z_") && hidden
                            && (name.endsWith("_.wvu.Cols") || name.endsWith("_.wvu.Rows"))) {
                        if (viewNames == null) {
                            viewNames = new Vector<>();
                        }

                        viewNames.add(name.substring(2));
                        viewNames.add(Integer.valueOf(this.book.getActiveSheetIdFor(localSheetId)));
                        viewNames.add(parser.getText());
                        continue;
                    }

                    // The text is evaluated as a formula against the active sheet at 0,0. Only a
                    // CellValue result becomes a name, and every other result drops the entry.
                    Object parsed = FormulaUtil.evaluateReference("=".concat(this.resolveSheetRefs(parser.getText())), this.book.getActiveSheet(), 0, 0);
                    if (!(parsed instanceof CellValue)) {
                        continue;
                    }

                    // A null mapped name drops the entry.
                    String mappedName = this.mapDefinedName(name);
                    if (mappedName == null) {
                        continue;
                    }

                    DefinedName definedName = new DefinedName();
                    definedName.setName(mappedName);
                    SheetStorage reference = (CellValue) parsed;
                    reference.setSize(6);
                    definedName.setSource(reference);
                    if (comment != null) {
                        definedName.setComment(comment);
                    }

                    if (localSheetId >= 0) {
                        definedName.setSheetId(this.book.getActiveSheetIdFor(localSheetId));
                    }

                    // The name is appended at the current end of attribute 21's list and is also
                    // kept in definedNames.
                    this.bookData.setAt(21, this.bookData.getRowLength(21), definedName);
                    if (this.definedNames == null) {
                        this.definedNames = new Vector<>();
                    }

                    this.definedNames.addElement(definedName);
                    continue;
                }

                if (parser.equalsName("calcPr")) {
                    if ("0".equals(parser.getAttributeValue("fullPrecision"))) {
                        this.document.setCellData(600001, 10, 2, true);
                    }

                    String calcMode = parser.getAttributeValue("calcMode");
                    // A missing or unrecognised calcMode stores 0, manual stores 1, and
                    // autoNoTable stores 2.
                    int mode = 0;
                    if ("autoNoTable".equalsIgnoreCase(calcMode)) {
                        mode = 2;
                    } else if ("manual".equalsIgnoreCase(calcMode)) {
                        mode = 1;
                    }

                    this.book.setIntAttr(0, 1, 7, mode);
                    // Iteration settings are read only when the package is not on the verified
                    // path.
                    if (!this.context.isVerified()) {
                        DocumentSettings settings = this.book.getDocument().getCalcEngine().getSettings();
                        if ("1".equals(parser.getAttributeValue("iterate"))) {
                            settings.setIteration(this.book.getDocument(), true);
                        }

                        String iterateCount = parser.getAttributeValue("iterateCount");
                        if (iterateCount != null) {
                            settings.setMaxIterations(this.document, NumberParser.parseInt(iterateCount));
                        }

                        String iterateDelta = parser.getAttributeValue("iterateDelta");
                        if (iterateDelta != null) {
                            settings.setMaxChange(this.document, NumberParser.parseDouble(iterateDelta));
                        }
                    }

                    if ("0".equals(parser.getAttributeValue("calcOnSave"))) {
                        this.book.getDocument().getCalcEngine().getSettings().setCalcOnSave(false);
                    }

                    if ("R1C1".equalsIgnoreCase(parser.getAttributeValue("refMode"))) {
                        this.r1c1RefMode = true;
                        this.book.setDoorFlag(0, 1, 6, this.r1c1RefMode);
                    }

                    this.book.setCalcId(NumberParser.parseInt(parser.getAttributeValue("calcId"), 0));
                    continue;
                }

                if (parser.equalsName("customWorkbookViews")) {
                    this.readCustomWorkbookViews(parser, viewNames);
                    continue;
                }

                // Links are resolved only when external link relationships were found above. The
                // link part must lie inside the extract directory.
                if (parser.equalsName("externalReference") && this.externalBooks != null) {
                    String linkPath = this.context.extractDir + "xl/" + this.workbookRels.getTargetById(parser.getAttributeValueINS("id"));
                    if (this.isWithinExtractDir(linkPath) && DocumentFileKit.isExistingFile(linkPath)) {
                        Relationships linkRels = this.context.readRelationshipsOf(linkPath);
                        if (linkRels != null && linkRels.hasRelationships()) {
                            this.readExternalBook(linkRels, linkPath);
                        }
                    }
                    continue;
                }

                if (parser.equalsName("pivotCache")) {
                    String cacheId = parser.getAttributeValue("cacheId");
                    String target = this.workbookRels.getTargetById(parser.getAttributeValue("r:id"));
                    String cachePath = this.context.extractDir + "xl/" + target;
                    if (!new File(cachePath).exists()) {
                        // The fallback drops the target's first character and resolves it from the
                        // extract root. For example, /xl/pivotCache/c.xml becomes extractDir plus
                        // xl/pivotCache/c.xml.
                        cachePath = this.context.extractDir + target.substring(1, target.length());
                    }

                    // A cache is kept only with a cacheId and a path inside the extract directory.
                    // pivotCacheIds and pivotCachePaths stay parallel by index.
                    if (cacheId != null && this.isWithinExtractDir(cachePath)) {
                        if (this.pivotCacheIds == null) {
                            this.pivotCacheIds = new IntList();
                            this.pivotCachePaths = new Vector<>();
                        }

                        this.pivotCacheIds.add(NumberParser.parseInt(cacheId));
                        this.pivotCachePaths.add(cachePath);
                    }
                }
            }
        }

        // The parser is closed here, so the caller cannot read further from it.
        parser.close();
    }

    /**
     * Canonical paths resolve .. segments and links before the comparison. The base gets a
     * trailing separator so that a sibling like extract2 does not match extract. An IOException
     * returns false.
     */
    private boolean isWithinExtractDir(String path) {
        try {
            String base = new File(this.context.extractDir + "").getCanonicalPath();
            String candidate = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return candidate.equals(base) || candidate.startsWith(prefix);
        } catch (IOException ex) {
            return false;
        }
    }

    private void readSheets(KXmlParser parser) throws Exception {
        // Event 2 is a start tag and 3 an end tag. Reads forward to the closing sheets tag,
        // keeping the workbookPr, workbookProtection and bookViews nodes for later and recording
        // each sheet.
        while (parser.getEventType() != 3 || !parser.equalsName("sheets")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("workbookPr")) {
                    this.fillStyle = new NodeListParser(parser, "workbookPr");
                } else if (parser.equalsName("workbookProtection")) {
                    this.fontStyle = new NodeListParser(parser, "workbookProtection");
                } else if (parser.equalsName("bookViews")) {
                    this.bookViews = new NodeListParser(parser, "bookViews");
                } else if (parser.equalsName("sheet")) {
                    // The four vectors are created together and grow by one element per sheet, so
                    // one index addresses the same sheet in each.
                    if (this.namesList == null) {
                        this.namesList = new Vector();
                        this.sheetNames = new Vector();
                        this.sheetStates = new Vector();
                        this.hyperlinkList = new Vector();
                    }
                    this.namesList.addElement(parser.getAttributeValueINS("id"));
                    String name = parser.getAttributeValue("name");
                    // Sheet names containing a hyphen are also kept in definedNames.
                    if (name.contains("-")) {
                        if (this.definedNames == null) {
                            this.definedNames = new Vector();
                        }
                        this.definedNames.addElement(name);
                    }
                    this.sheetNames.addElement(name);
                    String state = parser.getAttributeValue("state");
                    // A sheet without a state attribute gets the placeholder "state".
                    if (state == null) {
                        state = "state";
                    }
                    this.sheetStates.addElement(state);
                    this.hyperlinkList.addElement(parser.getAttributeValue("sheetId"));
                    this.sheetCount = this.namesList.size();
                }
            }
            parser.next();
        }
    }

    private void applyWorkbookProtection() {
        if (this.fontStyle == null) {
            return;
        }
        // Bit 1 marks a locked structure and bit 2 locked windows; both together give 3.
        int code = 0;
        if ("1".equalsIgnoreCase(this.fontStyle.getAttributeValue("lockStructure"))) {
            code = 0 | 1;
        }
        if ("1".equalsIgnoreCase(this.fontStyle.getAttributeValue("lockWindows"))) {
            code |= 2;
        }
        int password = -1;
        String passwordHex = this.fontStyle.getAttributeValue("workbookPassword");
        // A hex password takes precedence over hashed protection. If it fails to parse, property
        // 11 is not set at all, even when lock bits are present.
        if (passwordHex != null && passwordHex.length() > 0) {
            password = NumberParser.parseInt("0x" + passwordHex, -1);
            if (password != -1) {
                this.workbook.setAttr(0, 1, 11, new int[] { code, password });
            }
        } else if (this.fontStyle.getAttributeValue("workbookAlgorithmName") != null) {
            String hash = this.fontStyle.getAttributeValue("workbookHashValue");
            String salt = this.fontStyle.getAttributeValue("workbookSaltValue");
            String iterations = this.fontStyle.getAttributeValue("workbookSpinCount");
            // Hashed protection is recorded only when spin count, hash and salt are all present;
            // the password slot then holds -1.
            if (ColorParser.hasText(iterations) && ColorParser.hasText(hash) && ColorParser.hasText(salt)) {
                this.workbook.setAttr(0, 1, 11, new int[] { code, -1 });
                this.workbook.setAttr(0, 1, 16, new String[] { hash, salt, iterations });
            }
        } else if (code > 0) {
            this.workbook.setAttr(0, 1, 11, new int[] { code, 0 });
        }
        // Revision locking follows the same precedence: hex password, then hashed values with the
        // algorithm name, then no password.
        if (this.fontStyle.getAttributeValue("lockRevision") != null) {
            password = -1;
            passwordHex = this.fontStyle.getAttributeValue("revisionsPassword");
            if (passwordHex != null && passwordHex.length() > 0) {
                password = NumberParser.parseInt("0x" + passwordHex, -1);
                if (password != -1) {
                    this.workbook.setAttr(0, 1, 15, new int[] { 1, password, 0 });
                }
            } else if (this.fontStyle.getAttributeValue("revisionsAlgorithmName") != null) {
                String algorithm = this.fontStyle.getAttributeValue("revisionsAlgorithmName");
                String hash = this.fontStyle.getAttributeValue("revisionsHashValue");
                String salt = this.fontStyle.getAttributeValue("revisionsSaltValue");
                String iterations = this.fontStyle.getAttributeValue("revisionsSpinCount");
                if (ColorParser.hasText(iterations) && ColorParser.hasText(hash) && ColorParser.hasText(salt)) {
                    this.workbook.setAttr(0, 1, 15, new int[] { 1, -1, 0 });
                    this.workbook.setAttr(0, 1, 17, new String[] { algorithm, hash, salt, iterations });
                }
            } else {
                this.workbook.setAttr(0, 1, 15, new int[] { 1, 0, 0 });
            }
        }
        // Closing and clearing the node makes a second call a no-op.
        this.fontStyle.close();
        this.fontStyle = null;
    }

    private void readExternalBook(Relationships relationships, String path) throws Exception {
        KXmlParser parser = new KXmlParser();
        parser.setInput(new FileInputStream(path), "UTF-8");
        parser.next();
        // Anything is read only when the second parser event is a start tag.
        if (parser.next() == 2) {
            if (parser.equalsName("externalBook")) {
                // The counter is bumped before the lookup, so a book without an entry in
                // cellBorderMap still uses up its number. cellBorderMap is keyed by these 1-based
                // counters.
                if (!this.cellBorderMap.containsKey(++this.externalBookCounter)) {
                    return;
                }
                if (this.attrStore == null) {
                    this.attrStore = this.workbook.getLinkManager().newLinkData();
                    // Slots are shared by all external books. The first book's header lands at
                    // slot 4, and each later book continues from where the previous one stopped.
                    this.externalBookIndex = 4;
                }
                this.attrStore.setAt(this.externalBookIndex, 0, ((String[])this.cellBorderMap.get(externalBookCounter))[0]);
                this.attrStore.setAt(this.externalBookIndex, 1, ((String[])this.cellBorderMap.get(externalBookCounter))[1]);
                this.attrStore.setAt(this.externalBookIndex, 2, externalBookCounter);
                this.readExternalSheetData(parser);
            } else if (parser.equalsName("oleLink")) {
                String target = relationships.getTargetById(parser.getAttributeValueINS("id"));
                if (target == null) {
                    return;
                }
                while (parser.next() != 3 || !parser.equalsName("oleLink")) {
                    if (parser.getEventType() == 2 && parser.equalsName("oleItem")) {
                        String name = parser.getAttributeValue("name");
                        if (name != null) {
                            if ("'".equals(name)) {
                                int pos = path.lastIndexOf(".");
                                if (pos > 0) {
                                    // A lone quote as item name is replaced by one built from the
                                    // character before the last dot in the path. A path ending
                                    // "externalLink3.xml" gives "[3]!''''".
                                    name = "[" + path.substring(pos - 1, pos) + "]!''''";
                                }
                            }
                            if (this.dataValidations == null) {
                                this.dataValidations = new Hashtable();
                                this.dataValidations.put(name, target);
                                continue;
                            } else {
                                // The first target recorded for an item name wins; later
                                // duplicates are ignored.
                                if (!this.dataValidations.containsKey(name)) {
                                    this.dataValidations.put(name, target);
                                }
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills consecutive attrStore slots for one external book: the header slot, then one slot per
     * row of each cached sheet. Each row slot holds the zero-based row, the first and last column,
     * and values from column 3 on.
     */
    private void readExternalSheetData(KXmlParser parser) throws Exception {
        int sheetId = 0;
        int sheetsIndex = 0;
        int sheetIndex = 0;
        int rowNumber = -1;
        int currentRow = 0;
        boolean firstCell = true;
        int firstColumn = -1;
        int lastColumn = -1;
        Object value = null;
        boolean inRow = false;
        boolean hasSheetData = false;
        String type = null;
        Object cachedValue = null;
        Vector sheetNames = null;
        String text = "";
        while (parser.next() != 3 || !parser.equalsName("externalBook")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("row")) {
                    rowNumber = NumberParser.toInt(parser.getAttributeValue("r"));
                } else if (parser.equalsName("cell")) {
                    inRow = true;
                    // On a row's first cell, a row number above the last one closes the previous
                    // slot with its first and last columns and opens a new slot holding the
                    // zero-based row. A row number that does not increase steps back to reuse the
                    // previous slot and keeps its first column.
                    if (firstCell) {
                        if (rowNumber > currentRow) {
                            if (firstColumn > -1) {
                                this.attrStore.setAt(this.externalBookIndex - 1, 1, firstColumn);
                            }
                            if (lastColumn > -1) {
                                this.attrStore.setAt(this.externalBookIndex - 1, 2, lastColumn);
                            }
                            if (firstColumn > -1 && lastColumn > -1) {
                                FormatUtil.copyCellRange(this.attrStore, this.externalBookIndex - 1, 1);
                            }
                            currentRow = rowNumber;
                            this.attrStore.setAt(this.externalBookIndex, 0, rowNumber - 1);
                        } else {
                            --this.externalBookIndex;
                            firstCell = false;
                        }
                    }
                    String cellRef = parser.getAttributeValue("r");
                    // digitCount is one less than the number of digits in the row, so pos is the
                    // count of column letters. For "AB12" in row 12, log10 gives 1, pos is 2 and
                    // the column is 1*26+2-1 = 27, counting A as 0. The row's r attribute must
                    // match the row in the cell reference.
                    int digitCount = (int)Math.log10(rowNumber);
                    int pos;
                    // number of column letters in the cell reference
                    if ((pos = cellRef.length() - digitCount - 1) == 3) {
                        lastColumn = (cellRef.charAt(0) - 65 + 1) * 26 * 26 + (cellRef.charAt(1) - 65 + 1) * 26 + (cellRef.charAt(2) - 65 + 1) - 1;
                    } else if (pos == 2) {
                        lastColumn = (cellRef.charAt(0) - 65 + 1) * 26 + (cellRef.charAt(1) - 65 + 1) - 1;
                    } else {
                        lastColumn = (cellRef.charAt(0) - 65 + 1) - 1;
                    }
                    if (firstCell) {
                        firstCell = false;
                        firstColumn = lastColumn;
                    }
                    type = parser.getAttributeValue("t");
                } else if (firstColumn > -1 && lastColumn > -1 && parser.equalsName("v") && parser.next() == 4) {
                    String cellText = parser.getText();
                    // A cached value of "-" is read as 0.
                    if ("-".equals(cellText)) {
                        cellText = "0";
                    }
                    // An untyped value is numeric and ends up as a Double in both branches.
                    if (type == null) {
                        double dv = Double.parseDouble(cellText);
                        if ((long)dv == dv) {
                            cachedValue = Long.valueOf((long)dv).doubleValue();
                        } else {
                            cachedValue = Double.valueOf(dv).doubleValue();
                        }
                    } else if ("str".equalsIgnoreCase(type)) {
                        cachedValue = cellText;
                    } else if ("b".equalsIgnoreCase(type)) {
                        cachedValue = NumberParser.toInt(cellText) != 0;
                    } else if ("e".equalsIgnoreCase(type)) {
                        cachedValue = this.parseErrorValue(cellText);
                    }
                    // Values sit after the three leading columns, offset from the row's first
                    // cell. With the first cell in B and this cell in D, the value goes to column
                    // 3+3-1 = 5.
                    this.attrStore.setAt(this.externalBookIndex, 3 + lastColumn - firstColumn, cachedValue);
                } else if (parser.equalsName("sheetName")) {
                    if (sheetNames == null) {
                        sheetNames = new Vector();
                    }
                    sheetNames.addElement(parser.getAttributeValue("val"));
                } else if (parser.equalsName("sheetDataSet")) {
                    if (sheetNames == null) {
                        // A sheetDataSet with no preceding sheetName stops reading the book here.
                        return;
                    }
                    hasSheetData = true;
                    // The header is the slot readExternalBook just filled; rows start in the slot
                    // after it.
                    sheetsIndex = this.externalBookIndex;
                    ++this.externalBookIndex;
                    this.activeSheet = 0;
                } else if (parser.equalsName("sheetData")) {
                    lastColumn = firstColumn = -1;
                    currentRow = 0;
                    sheetIndex = this.externalBookIndex;
                    sheetId = NumberParser.parseInt(parser.getAttributeValue("sheetId"), -1);
                }
                continue;
            } else if (parser.getEventType() == 3) {
                // A row end advances to a new slot only if the row had a cell.
                if (inRow && parser.equalsName("row")) {
                    inRow = false;
                    firstCell = true;
                    ++this.externalBookIndex;
                } else if (parser.equalsName("sheetNames")) {
                    // Names go to column 3 of the header slot; this runs before sheetDataSet
                    // advances the index.
                    this.attrStore.setAt(this.externalBookIndex, 3, sheetNames.toArray(new String[sheetNames.size()]));
                } else if (parser.equalsName("sheetData")) {
                    if (rowNumber > -1) {
                        if (firstColumn > -1) {
                            this.attrStore.setAt(this.externalBookIndex - 1, 1, firstColumn);
                        }
                        if (lastColumn > -1) {
                            this.attrStore.setAt(this.externalBookIndex - 1, 2, lastColumn);
                        }
                        if (firstColumn > -1 && lastColumn > -1) {
                            FormatUtil.copyCellRange(this.attrStore, this.externalBookIndex - 1, 1);
                        }
                        // Each sheet takes header columns starting at 6 in steps of three: the
                        // sheet id, then the number of row slots written for it, counted from
                        // sheetIndex.
                        this.attrStore.setAt(sheetsIndex, 6 + this.activeSheet * 3, sheetId);
                        this.attrStore.setAt(sheetsIndex, 6 + this.activeSheet * 3 + 1, this.externalBookIndex - sheetIndex);
                        ++this.activeSheet;
                        // Resetting the row number lets a following sheetData without rows take
                        // the EMPTY_ROWS branch.
                        rowNumber = -1;
                    } else {
                        this.attrStore.setAt(sheetsIndex, 6 + this.activeSheet * 3, sheetId);
                        this.attrStore.setAt(sheetsIndex, 6 + this.activeSheet * 3 + 1, ColorUtil.EMPTY_ROWS);
                        ++this.activeSheet;
                    }
                } else if (parser.equalsName("sheetDataSet")) {
                    // Column 4 holds the slots used by the whole book, header included;
                    // externalBookIndex now points past the book's last row.
                    this.attrStore.setAt(sheetsIndex, 4, this.externalBookIndex - sheetsIndex);
                    this.attrStore.setAt(sheetsIndex, 5, Boolean.FALSE);
                }
            }
        }
        // Without a sheetDataSet the book occupies only its header slot, which records a count of
        // 1.
        if (sheetNames == null) {
            this.attrStore.setAt(this.externalBookIndex, 3, new String[0]);
            this.attrStore.setAt(this.externalBookIndex, 4, 1);
            this.attrStore.setAt(this.externalBookIndex, 5, Boolean.FALSE);
        } else if (!hasSheetData) {
            this.attrStore.setAt(this.externalBookIndex, 4, 1);
            this.attrStore.setAt(this.externalBookIndex, 5, Boolean.FALSE);
        }
    }

    private ErrorValue parseErrorValue(String err) {
        // Matching is by substring and in this order, so text containing "NULL" wins over any
        // later code. Unrecognized text falls back to #NULL!.
        if (err.indexOf("NULL") != -1) {
            return ErrorValue.fromText("#NULL!");
        }
        if (err.indexOf("DIV") != -1) {
            return ErrorValue.fromText("#DIV/0!");
        }
        if (err.indexOf("VALUE") != -1) {
            return ErrorValue.fromText("#VALUE!");
        }
        if (err.indexOf("REF") != -1) {
            return ErrorValue.fromText("#REF!");
        }
        if (err.indexOf("NAME") != -1) {
            return ErrorValue.fromText("#NAME?");
        }
        if (err.indexOf("NUM") != -1) {
            return ErrorValue.fromText("#NUM!");
        }
        if (err.indexOf("N/A") != -1) {
            return ErrorValue.fromText("#N/A");
        }
        return ErrorValue.fromText("#NULL!");
    }

    private String mapDefinedName(String name) {
        // Comparisons ignore case. Both filter database names map to "DataBase" and both print
        // titles spellings to "Print_Titles". A bare "Print_Title" without the prefix yields null.
        // Other names pass through unchanged.
        if (!"_xlnm._FilterDatabase".equalsIgnoreCase(name) && !"_xlnm.Database".equalsIgnoreCase(name)) {
            if ("_xlnm.Criteria".equalsIgnoreCase(name)) {
                return "Criteria";
            } else if ("_xlnm.Extract".equalsIgnoreCase(name)) {
                return "Extract";
            } else if ("_xlnm.Print_Area".equalsIgnoreCase(name)) {
                return "Print_Area";
            } else if (!"_xlnm.Print_Titles".equalsIgnoreCase(name) && !"_xlnm.Print_Title".equalsIgnoreCase(name)) {
                return "Print_Title".equalsIgnoreCase(name) ? null : name;
            } else {
                return "Print_Titles";
            }
        } else {
            return "DataBase";
        }
    }

    private void applyBookViews() throws Exception {
        if (this.bookViews == null) {
            return;
        }
        DoorData array = this.workbook.getDataById(600001);
        int index = 0;
        CellStyle viewPool = new CellStyle(5);
        while (this.bookViews.next() != 3 || !this.bookViews.equalsName("bookViews")) {
            if (this.bookViews.getEventType() == 2 && this.bookViews.equalsName("workbookView")) {
                int id = this.writeWorkbookView(this.bookViews, array, index);
                viewPool.add(id);
                ++index;
            }
        }
        // The view count and the collected entry ids are written only after every workbookView has
        // been read. The ids are stored only if at least one view exists.
        array.setAt(5, 1, index);
        if (viewPool.size() > 0) {
            this.styleTable.setAt(11, 1, viewPool.toArray());
            viewPool.clear();
            viewPool = null;
        }
        this.bookViews.close();
        this.bookViews = null;
    }

    /**
     * Builds one workbook view entry and its size row. sizeData[1] ends as 1 for normal, 5 for
     * hidden unless settings show hidden windows, 2 for minimized, and 4 whenever the context is
     * verified; each later rule overrides the earlier ones.
     */
    private int writeWorkbookView(NodeListParser parser, DoorData array, int index) {
        int[] sizeData = new int[8];
        Object[] dataObj = new Object[8];
        dataObj[3] = dataObj[2] = dataObj[1] = true;
        sizeData[1] = sizeData[0] = 1;
        sizeData[6] = index;
        String value = parser.getAttributeValue("visibility");
        if ("hidden".equalsIgnoreCase(value) && !workbook.getAppContext().getOptions().showsHiddenWindows()) {
            sizeData[1] = 5;
        }
        String boolValue = parser.getAttributeValue("minimized");
        if ("true".equalsIgnoreCase(boolValue)) {
            sizeData[1] = 2;
        }
        value = parser.getAttributeValue("showHorizontalScroll");
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            dataObj[1] = false;
        }
        value = parser.getAttributeValue("showVerticalScroll");
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            dataObj[2] = false;
        }
        value = parser.getAttributeValue("showSheetTabs");
        if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
            dataObj[3] = false;
        }
        int numValue = NumberParser.parseInt(parser.getAttributeValue("xWindow"), 0);
        // Window coordinates are scaled down by about 15, so an xWindow of 1502 becomes 100.
        // Scaled positions of 1015 or more for x, or 536 or more for y, reset to 0. Width and
        // height are not limited.
        int ivalue = (int)(numValue / 15.02);
        if (ivalue >= 1015) {
            ivalue = 0;
        }
        sizeData[2] = ivalue;
        numValue = NumberParser.parseInt(parser.getAttributeValue("yWindow"), 0);
        ivalue = (int)(numValue / 15.45);
        if (ivalue >= 536) {
            ivalue = 0;
        }
        sizeData[3] = ivalue;
        numValue = NumberParser.parseInt(parser.getAttributeValue("windowWidth"), 0);
        ivalue = (int)(numValue / 15.04);
        sizeData[4] = ivalue;
        numValue = NumberParser.parseInt(parser.getAttributeValue("windowHeight"), 0);
        ivalue = (int)(numValue / 15.45);
        sizeData[5] = ivalue;
        value = parser.getAttributeValue("tabRatio");
        // tabRatio is in thousandths, so 600 gives 0.6. A missing value or one below 1 falls back
        // to 0.6.
        if (value != null && (int)NumberParser.toDouble(value) > 0) {
            dataObj[5] = NumberParser.toInt(value) / 1000.0;
        } else {
            dataObj[5] = 0.6;
        }
        value = parser.getAttributeValue("firstSheet");
        dataObj[4] = NumberParser.toInt(value == null ? "0" : value);
        value = parser.getAttributeValue("activeTab");
        value = value == null ? "0" : value;
        dataObj[0] = this.workbook.getActiveSheetIdFor(NumberParser.toInt(value));
        dataObj[7] = index;
        // Every view writes here, so the last view's index remains.
        this.styleTable.setAt(1, 8, index);
        int pos = this.workbook.addEntry(0, dataObj);
        if (this.context.isVerified()) {
            sizeData[1] = 4;
        }
        // Size rows start at column 2 of row 5, after the view count that applyBookViews writes at
        // column 1.
        array.setAt(5, index + 2, sizeData);
        return pos;
    }

    private void readCustomWorkbookViews(KXmlParser parser, Vector suffixOrigins) throws Exception {
        int viewIndex = 1;
        if (this.customViewIds == null) {
            this.customViewIds = new Hashtable();
        }
        while (parser.next() != 3 || !parser.equalsName("customWorkbookViews")) {
            if (parser.getEventType() != 2) continue;
            if (parser.equalsName("customWorkbookView")) {
                this.readCustomWorkbookView(parser, viewIndex, suffixOrigins);
                // The index advances even when a view is skipped for lacking a guid, so indexes
                // follow element order.
                ++viewIndex;
            }
        }
    }

    private void readCustomWorkbookView(KXmlParser parser, int viewIndex, Vector suffixOrigins) throws Exception {
        String id = parser.getAttributeValue("guid");
        if (id == null) {
            return;
        }
        Object[] dataValues = new Object[10];
        Object[] pool = new Object[8];
        int[] rectData = new int[4];
        // Takes the sheet count from readSheets, so sheets must be read first.
        dataValues[4] = this.sheetCount;
        pool[7] = 0;
        // The map is keyed by the raw guid, braces included, before it is normalized.
        this.customViewIds.put(id, viewIndex);
        if (id.startsWith("{") && id.endsWith("}")) {
            // "{AB-CD}" becomes "AB_CD", the form matched against suffixOrigins keys.
            id = id.substring(1, id.length() - 1).replace('-', '_');
        }
        if (suffixOrigins != null && suffixOrigins.size() > 0) {
            this.colorStops = new Vector();
            int pos = 0;
            // suffixOrigins is read as triples of a key and two values. A matching triple is
            // removed and yields four entries: the first value, the view index, whether the key
            // ends in "Rows", and the second value. pos stays put after a removal because the list
            // shrank.
            while (pos < suffixOrigins.size() - 2) {
                if (((String)suffixOrigins.elementAt(pos)).startsWith(id)) {
                    this.colorStops.add(suffixOrigins.remove(pos + 1));
                    this.colorStops.add(viewIndex);
                    this.colorStops.add(((String)suffixOrigins.elementAt(pos)).endsWith("Rows") ? true : false);
                    this.colorStops.add(suffixOrigins.remove(pos + 1));
                    suffixOrigins.remove(pos);
                } else {
                    pos += 3;
                }
            }
        }
        dataValues[1] = parser.getAttributeValue("name");
        // Unlike workbookView, custom view positions are not scaled; only the same 1015 and 536
        // limits apply.
        int numValue = NumberParser.parseInt(parser.getAttributeValue("xWindow"), 0);
        if (numValue >= 1015) {
            numValue = 0;
        }
        rectData[0] = numValue;
        numValue = NumberParser.parseInt(parser.getAttributeValue("yWindow"), 0);
        if (numValue >= 536) {
            numValue = 0;
        }
        rectData[1] = numValue;
        rectData[2] = NumberParser.parseInt(parser.getAttributeValue("windowWidth"), 0);
        rectData[3] = NumberParser.parseInt(parser.getAttributeValue("windowHeight"), 0);
        dataValues[3] = rectData;
        String value = parser.getAttributeValue("showHorizontalScroll");
        // Display flags are true unless the attribute is "false" in any case or "0", so an absent
        // attribute counts as true.
        if (!"false".equalsIgnoreCase(value) && !"0".equals(value)) {
            pool[1] = true;
        } else {
            pool[1] = false;
        }
        value = parser.getAttributeValue("showVerticalScroll");
        if (!"false".equalsIgnoreCase(value) && !"0".equals(value)) {
            pool[2] = true;
        } else {
            pool[2] = false;
        }
        value = parser.getAttributeValue("showSheetTabs");
        if (!"false".equalsIgnoreCase(value) && !"0".equals(value)) {
            pool[3] = true;
        } else {
            pool[3] = false;
        }
        value = parser.getAttributeValue("showFormulaBar");
        if (!"false".equalsIgnoreCase(value) && !"0".equals(value)) {
            dataValues[6] = true;
        } else {
            dataValues[6] = false;
        }
        value = parser.getAttributeValue("showStatusBar");
        if (!"false".equalsIgnoreCase(value) && !"0".equals(value)) {
            dataValues[7] = true;
        } else {
            dataValues[7] = false;
        }
        pool[0] = NumberParser.parseInt(parser.getAttributeValue("activeSheetId"), 0);
        dataValues[5] = pool[0];
        value = parser.getAttributeValue("tabRatio");
        if (value != null && (int)NumberParser.toDouble(value) > 0) {
            pool[5] = NumberParser.toInt(value) / 1000.0;
        } else {
            pool[5] = 0.6;
        }
        value = parser.getAttributeValue("includeHiddenRowCol");
        if (!"false".equalsIgnoreCase(value) && !"0".equals(value)) {
            dataValues[2] = true;
        } else {
            dataValues[2] = false;
        }
        // The pool is added as its own entry and its position is kept in dataValues[8]. The view
        // itself is stored under 600009 at its index.
        dataValues[8] = this.workbook.addEntry(0, pool);
        this.workbook.setEntry(600009, viewIndex, dataValues);
    }

    /**
     * Does nothing unless the relationships are loaded. Order matters: theme, then styles, then
     * shared strings, then sheet views (mode 1 only), then worksheets. Only after that come linked
     * chart texts, headers, connections, deferred parts, sheet objects and cell images.
     */
    private void readWorkbookParts(boolean eagerLoad, boolean useOwnLinks, int mode) throws Exception {
        if (relationships != null && relationships.hasRelationships()) {
            colorParser = context.getColorParser();
            String themePath = context.findPartByTarget(relationships, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme",
                    "application/vnd.openxmlformats-officedocument.theme+xml", "xl/");
            ThemeLoader themeLoader = context.getPropertiesLoader();
            themeLoader.init(0, sheetData, workbook.getThemeData(), null);
            themeLoader.loadThemeFromPath(themePath);
            String stylesPath = context.findPartByTarget(relationships, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml", "xl/");
            if (stylesPath != null) {
                hasStyles = true;
                updateProgress(0.25);
                initNumberFormats();
                readStyles(stylesPath);
                loadStyles();
            } else {
                // With no styles part, a default style built on the current sheet is used and
                // hasStyles stays false.
                workbook.setDefaultStyle(new CellStyle2(currentSheet));
                hasStyles = false;
            }
            String sharedStringsPath = context.findPartByTarget(relationships, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/sharedStrings",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sharedStrings+xml", "xl/");
            if (sharedStringsPath != null) {
                updateProgress(0.75);
                readSharedStrings(sharedStringsPath);
            }
            Vector sheets = workbook.getSheets();
            // When other workbooks link to this one, only the linked sheets are read.
            IntList linkedSheets = null;
            if (workbook.hasLinks()) {
                LinkTable linkTable = null;
                if (context.isLinked() && context.getLinkSource() != null || useOwnLinks) {
                    linkTable = (LinkTable) workbook.getLinkData();
                } else if (workbook.getAppContext().getMainFrame().getActivePane().getActiveWorkbook() != null) {
                    linkTable = (LinkTable) workbook.getAppContext().getMainFrame().getActivePane().getActiveWorkbook().getLinkData();
                }
                if (linkTable != null) {
                    DoorData table = linkTable.getTable();
                    int rowCount = table.getRowCount();
                    int step;
                    // Link records start at row 4. Column 4 of each record holds how many rows it
                    // spans, so the loop jumps from record to record. Columns 0 and 1 hold the
                    // directory and file name, which are joined and compared with this workbook's
                    // full path.
                    for (int row = 4; row < rowCount; row += step) {
                        String directory = (String) table.getValue(row, 0);
                        String fileName = (String) table.getValue(row, 1);
                        step = (Integer) table.getValue(row, 4);
                        if (directory != null && fileName != null
                                && workbook.getDocument().getLocation().equals(new StringBuilder(String.valueOf(directory)).append(fileName).toString())) {
                            if (linkedSheets == null) {
                                linkedSheets = new IntList();
                            }
                            int columnEnd = SheetUtils.getColumnEnd(table, row);
                            // Sheet entries come in groups of three columns starting at column 6:
                            // the sheet index, then the data at column + 2. A sheet is taken only
                            // when that data is present and its index is not negative. Only the
                            // first matching record is used.
                            for (int column = 6; column < columnEnd; column += 3) {
                                int sheetIndex = (Integer) table.getValue(row, column);
                                if ((DataBlock[]) table.getValue(row, column + 2) != null && sheetIndex >= 0) {
                                    linkedSheets.add(sheetIndex);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // Mode 1 reads the views of every selected sheet in a separate pass before any
            // worksheet content is loaded.
            if (mode == 1) {
                for (int index = 0; index < sheetCount; index++) {
                    // A null or empty list means no link record named this workbook, so every
                    // sheet is read.
                    if (linkedSheets == null || linkedSheets.size() <= 0 || linkedSheets.contains(index)) {
                        currentSheet = (SheetContent) sheets.elementAt(index);
                        if (currentSheet != null) {
                            sheetData = currentSheet.getSheetData();
                            String sheetPath = context.findPart(relationships, (String) sheetRelIds.elementAt(index), "xl/");
                            if (sheetPath != null && sheetPath.length() > 0) {
                                try {
                                    readSheetViews(sheetPath);
                                } catch (Exception ex) {
                                    // A failure in one sheet's views is swallowed so that the
                                    // remaining sheets are still read.
                                    ex.getStackTrace();
                                }
                            }
                        }
                    }
                }
                sheetViewsRead = true;
                context.setDocument(this.document);
            }
            for (int index = 0; index < sheetCount; index++) {
                if (linkedSheets == null || linkedSheets.size() <= 0 || linkedSheets.contains(index)) {
                    currentSheetIndex = index;
                    currentSheet = (SheetContent) sheets.elementAt(index);
                    if (currentSheet != null) {
                        sheetData = currentSheet.getSheetData();
                        String sheetPath = context.findPart(relationships, (String) sheetRelIds.elementAt(index), "xl/");
                        if (sheetPath != null && sheetPath.length() > 0) {
                            // Progress is reported with the sheet index, except for the first
                            // sheet.
                            if (index > 0) {
                                updateProgress(index);
                            }
                            try {
                                // A failure in one worksheet is swallowed, so the other sheets
                                // still load.
                                loadWorksheet(sheetPath, eagerLoad);
                            } catch (Exception ex) {
                                ex.getStackTrace();
                            }
                        }
                        Object sheetObject = null;
                    }
                }
            }
            updateLinkedChartTexts();
            loadHeaders();
            readConnections();
            // Deferred parts are read only after every sheet has loaded. pendingPartPaths and
            // pendingPartIndexes are parallel lists: path i goes with index i.
            if (pendingPartIndexes != null && pendingPartIndexes.size() > 0) {
                if (partReader == null) {
                    partReader = new DeferredPartReader(workbook, context, this);
                }
                int count = pendingPartIndexes.size();
                for (int index = 0; index < count; index++) {
                    partReader.readPart((String) pendingPartPaths.elementAt(index), pendingPartIndexes.get(index), numberFormats);
                }
                // Both lists are dropped once read, so a later call does not read the same parts
                // again.
                if (pendingPartIndexes != null) {
                    pendingPartIndexes.clear();
                    pendingPartIndexes = null;
                }
                if (pendingPartPaths != null) {
                    pendingPartPaths.clear();
                    pendingPartPaths = null;
                }
                if (sheetParts != null) {
                    // Keys are sheet names and values are arrays of part paths. sheetData is
                    // switched to the named sheet before its parts are read.
                    for (Map.Entry entry : (Set<Map.Entry>) sheetParts.entrySet()) {
                        String key = (String) entry.getKey();
                        sheetData = workbook.getSheetByName(key).getDoors();
                        String[] value = (String[]) entry.getValue();
                        for (int index = 0; index < value.length; index++) {
                            String partPath = value[index];
                            if (partPath != null && partPath.length() > 0) {
                                if (partPath.startsWith("/xl")) {
                                    partPath = partPath.replace("/xl", "..");
                                }
                                // Example: "/xl/pivotTables/p1.xml" becomes
                                // "../pivotTables/p1.xml", the text after the first "/" is
                                // "pivotTables/p1.xml", and the full path is the root path plus
                                // "xl/pivotTables/p1.xml". A path already starting with "../" ends
                                // the same way.
                                String fullPath = new StringBuilder(String.valueOf(context.extractDir)).append("xl/")
                                        .append(partPath.substring(partPath.indexOf("/") + 1)).toString();
                                partReader.readSheetPart(fullPath, numberFormats, sheetData, workbook);
                            }
                        }
                    }
                }
            }
            // When indexes exist but no names were collected, the arrays are sized by sheet count:
            // two rows of names and one object slot per sheet.
            if (sheetObjectNames == null && sheetObjectIndexes != null) {
                sheetObjectNames = new String[2][sheetCount];
                sheetObjects = new SolidObject[sheetCount][];
            }
            if (sheetObjectNames != null) {
                SheetObjectBinder binder = new SheetObjectBinder(workbook);
                binder.setData(sheetObjectNames, sheetObjects, sheetObjectIndexes);
                binder.apply();
            }
            // Cell images are read only when the map was created and xl/cellimages.xml exists
            // under the root path. The reader is bound to currentSheet, which is the last sheet
            // visited above.
            if (cellImages != null) {
                String imagesPath = context.extractDir.concat("xl/cellimages.xml");
                if (new File(imagesPath).exists()) {
                    // An existing reader is reset and reused rather than created again.
                    if (cellImageReader == null) {
                        cellImageReader = new DrawingXmlReader(currentSheet, context.readRelationshipsOf(imagesPath), context);
                    } else {
                        cellImageReader.reset(currentSheet, context.readRelationshipsOf(imagesPath), context);
                    }
                    cellImageReader.read(imagesPath, this, cellImages);
                }
            }
            updateProgress(sheetCount);
            return;
        }
    }

    // Fills chart texts that refer to a cell with the text of that cell.
    private void updateLinkedChartTexts() {
        // Runs only when both maps are non-empty and equal in size. Both maps are keyed by the
        // chart object.
        if (linkedTextSeries != null && linkedTextSeries.size() != 0 && linkedTextRefs != null && linkedTextRefs.size() != 0
                && linkedTextSeries.size() == linkedTextRefs.size()) {
            for (ISolidObject object : (Set<ISolidObject>) linkedTextSeries.keySet()) {
                Vector series = (Vector) linkedTextSeries.get(object);
                String reference = (String) linkedTextRefs.get(object);
                if (reference != null && reference.contains("!")) {
                    String sheetName = reference.substring(0, reference.indexOf("!"));
                    // Quotes are stripped only when something lies between them: "'My Sheet'!A1"
                    // gives "My Sheet", while "''" is kept as is.
                    if (sheetName.length() > 2 && sheetName.startsWith("'") && sheetName.endsWith("'")) {
                        sheetName = sheetName.substring(1, sheetName.length() - 1);
                    }
                    SheetModel2 sheet = workbook.getSheetByName(sheetName);
                    CellRange range = null;
                    if (sheet != null) {
                        range = CellReferenceParser.parse(reference, sheet);
                    }
                    if (range != null) {
                        // Only the top-left cell of the referenced range is used.
                        String text = SheetUtils.getCellDisplayText(sheet, range.startRow, range.startColumn);
                        if (text != null && text instanceof String && ((String) text).length() > 0) {
                            DoorData data = object.getCellObjectSheet().getDataTable();
                            ((ChartTextRef) series.get(0)).texts.set(0, (String) text);
                            context.getChartHandler().recordChange(data, new ChangeRecord(data.getBinder(), 12));
                            context.getChartHandler().updateSeries(series);
                            context.getChartHandler().refresh((SolidObject) object);
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Does nothing if the file is not valid. Event types are the pull parser's: 1 end of document,
     * 2 start tag, 3 end tag. Each collection loop runs until the matching end tag.
     */
    private void readStyles(String stylesPath) throws Exception {
        if (DocumentFileKit.isExistingFile(stylesPath)) {
            initNumberFormats();
            KXmlParser parser = new KXmlParser();
            parser.setInput(new FileInputStream(stylesPath), "UTF-8");
            int position = 0;
            // dxfs inside extLst belong to extensions and are skipped.
            int insideExtLst = 0;
            while (parser.next() != 1) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("numFmts")) {
                        while (parser.next() != 3 || !parser.equalsName("numFmts")) {
                            if (parser.getEventType() == 2 && parser.equalsName("numFmt")) {
                                String numFmtId = parser.getAttributeValue("numFmtId");
                                String formatCode = parser.getAttributeValue("formatCode");
                                String format;
                                try {
                                    format = FormatCodeConverter.convert(FormatCodeConverter.normalize(formatCode), formatBuffer);
                                    // Codes that convert to "General" or "0.00_" are stored as
                                    // "General". A conversion failure also falls back to
                                    // "General". Entries are keyed by the numFmtId string.
                                    if ("General".equalsIgnoreCase(format) || "0.00_".equalsIgnoreCase(format)) {
                                        format = "General";
                                    }
                                } catch (Exception ex) {
                                    format = "General";
                                }
                                numberFormats.put(numFmtId, format);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("fonts")) {
                        int count = 0;
                        while (parser.next() != 3 || !parser.equalsName("fonts")) {
                            if (parser.getEventType() == 2 && parser.equalsName("font")) {
                                if (fonts == null) {
                                    fonts = new Hashtable<>();
                                }
                                NodeListParser element = new NodeListParser(parser, "font");
                                // fonts, fills, borders and dxfs are keyed by the string form of
                                // their zero-based position ("0", "1", ...). cellXfs and
                                // cellStyleXfs are keyed by Integer. Lookups must use the same key
                                // type or they find nothing.
                                fonts.put(String.valueOf(count++), element);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("fills")) {
                        int count = 0;
                        while (parser.next() != 3 || !parser.equalsName("fills")) {
                            if (parser.getEventType() == 2 && parser.equalsName("fill")) {
                                if (fills == null) {
                                    fills = new Hashtable<>();
                                }
                                NodeListParser element = new NodeListParser(parser, "fill");
                                fills.put(String.valueOf(count++), element);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("borders")) {
                        int count = 0;
                        while (parser.next() != 3 || !parser.equalsName("borders")) {
                            if (parser.getEventType() == 2 && parser.equalsName("border")) {
                                if (borders == null) {
                                    borders = new Hashtable<>();
                                }
                                NodeListParser element = new NodeListParser(parser, "border");
                                borders.put(String.valueOf(count++), element);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("cellStyleXfs")) {
                        int count = 0;
                        while (parser.next() != 3 || !parser.equalsName("cellStyleXfs")) {
                            if (parser.getEventType() == 2 && parser.equalsName("xf")) {
                                if (cellStyleXfs == null) {
                                    cellStyleXfs = new Hashtable<>();
                                }
                                NodeListParser element = new NodeListParser(parser, "xf");
                                // The key is an autoboxed Integer, unlike the string keys of
                                // fonts, fills and borders.
                                cellStyleXfs.put(count++, element);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("cellXfs")) {
                        int count = 0;
                        while (parser.next() != 3 || !parser.equalsName("cellXfs")) {
                            if (parser.getEventType() == 2 && parser.equalsName("xf")) {
                                if (cellXfs == null) {
                                    cellXfs = new Hashtable<>();
                                }
                                NodeListParser element = new NodeListParser(parser, "xf");
                                cellXfs.put(count++, element);
                            }
                        }
                        continue;
                    }
                    // Named cell styles are kept in document order, not keyed.
                    if (parser.equalsName("cellStyle")) {
                        if (cellStyles3 == null) {
                            cellStyles3 = new Vector<>();
                        }
                        NodeListParser element = new NodeListParser(parser, "cellStyle");
                        cellStyles3.addElement(element);
                        continue;
                    }
                    if (parser.equalsName("dxfs") && insideExtLst == 0) {
                        int count = 0;
                        while (parser.next() != 3 || !parser.equalsName("dxfs")) {
                            if (parser.getEventType() == 2 && parser.equalsName("dxf")) {
                                if (dxfs == null) {
                                    dxfs = new Hashtable<>();
                                }
                                NodeListParser element = new NodeListParser(parser, "dxf");
                                dxfs.put(String.valueOf(count++), element);
                            }
                        }
                        continue;
                    }
                    if (parser.equalsName("extLst")) {
                        insideExtLst = 1;
                        continue;
                    }
                    if (parser.equalsName("indexedColors")) {
                        if (indexedColorList == null) {
                            indexedColorList = new Vector<>();
                        }
                        while (parser.next() != 3 || !parser.equalsName("indexedColors")) {
                            if (parser.getEventType() == 2 && parser.equalsName("rgbColor")) {
                                String rgb = parser.getAttributeValue("rgb");
                                if (rgb != null) {
                                    // An 8-digit value is ARGB. The first two digits are dropped,
                                    // so "FF00FF00" becomes "00FF00".
                                    if (rgb.length() == 8) {
                                        rgb = rgb.substring(2, rgb.length());
                                    }
                                    indexedColorList.add(context.parseColor(rgb));
                                    continue;
                                }
                                // A colour without rgb still takes a slot, so later colours keep
                                // their index.
                                indexedColorList.add(null);
                            }
                        }
                        // The array is built only when at least one colour was read. Because the
                        // list is reused, a second indexedColors element appends to the first.
                        int size = indexedColorList.size();
                        if (size > 0) {
                            indexedColors = new Color[size];
                            indexedColors = (Color[]) indexedColorList.toArray(indexedColors);
                        }
                        continue;
                    }
                    if (parser.equalsName("tableStyles")) {
                        Vector tableStyles = new Vector<>();
                        Vector pivotStyles = new Vector<>();
                        // Element 0 of each list is the default style name, which may be null. The
                        // styles read follow it.
                        tableStyles.add(parser.getAttributeValue("defaultTableStyle"));
                        pivotStyles.add(parser.getAttributeValue("defaultPivotStyle"));
                        int[] elementStyles = null;
                        TableStyle tableStyle = null;
                        PivotTableStyle pivotStyle = null;
                        while (parser.next() != 3 || !parser.equalsName("tableStyles")) {
                            if (parser.getEventType() == 2) {
                                if (parser.equalsName("tableStyle")) {
                                    elementStyles = null;
                                    tableStyle = null;
                                    pivotStyle = null;
                                    int tableFlag = NumberParser.parseInt(parser.getAttributeValue("table"), -1);
                                    // A missing attribute parses as -1. pivot="0" with table not
                                    // "0" gives a table style. table="0" gives a pivot style.
                                    // Anything else leaves both null, and its elements and end tag
                                    // are ignored.
                                    if (NumberParser.parseInt(parser.getAttributeValue("pivot"), -1) == 0 && tableFlag != 0) {
                                        tableStyle = new TableStyle(parser.getAttributeValue("name"));
                                        continue;
                                    }
                                    if (tableFlag == 0) {
                                        pivotStyle = new PivotTableStyle(parser.getAttributeValue("name"));
                                    }
                                    continue;
                                }
                                if (parser.equalsName("tableStyleElement")) {
                                    if (tableStyle != null) {
                                        if (elementStyles == null) {
                                            // Table layout: 17 slots, where -1 means no style.
                                            // Slots 2, 4, 6 and 8 hold stripe sizes and default to
                                            // 1. The other slots hold style ids filled in by
                                            // readTableStyleElement.
                                            elementStyles = new int[17];
                                            Arrays.fill(elementStyles, -1);
                                            elementStyles[2] = 1;
                                            elementStyles[4] = 1;
                                            elementStyles[6] = 1;
                                            elementStyles[8] = 1;
                                        }
                                        readTableStyleElement(parser, elementStyles, true);
                                        continue;
                                    }
                                    if (pivotStyle != null) {
                                        if (elementStyles == null) {
                                            // Pivot layout: 29 slots, with stripe sizes in 4, 6, 8
                                            // and 10, defaulting to 1.
                                            elementStyles = new int[29];
                                            Arrays.fill(elementStyles, -1);
                                            elementStyles[4] = 1;
                                            elementStyles[6] = 1;
                                            elementStyles[8] = 1;
                                            elementStyles[10] = 1;
                                        }
                                        readTableStyleElement(parser, elementStyles, false);
                                    }
                                }
                                continue;
                            }
                            // At the end tag the collected array is stored. It is still null if
                            // the style had no usable elements.
                            if (parser.equalsName("tableStyle")) {
                                if (tableStyle != null) {
                                    tableStyle.setElementStyles(elementStyles);
                                    tableStyles.addElement(tableStyle);
                                    continue;
                                }
                                if (pivotStyle != null) {
                                    pivotStyle.setElementStyleIds(elementStyles);
                                    pivotStyles.add(pivotStyle);
                                }
                            }
                        }
                        bookData.setRow(23, tableStyles.toArray());
                        bookData.setRow(24, pivotStyles.toArray());
                    }
                }
            }
            parser.close();
            return;
        }
    }

    /**
     * Writes into elementStyleIDArray the id returned by the style manager, not the dxfId from the
     * file. Elements without a dxfId, or with a negative one, leave the array unchanged. Stripe
     * size defaults to 1 when absent. The slot layout differs between table and pivot arrays, and
     * unknown types are ignored.
     */
    private void readTableStyleElement(KXmlParser parser, int[] elementStyleIDArray, boolean table) throws Exception {
        int dxfId = NumberParser.parseInt(parser.getAttributeValue("dxfId"), -1);
        if (dxfId < 0) {
            return;
        }
        CellStyle2 dxfStyle = new CellStyle2(this.workbook.getDocument());
        this.readDxf(String.valueOf(dxfId), dxfStyle, !table, true);
        // From here on dxfId is the id registered with the style manager.
        dxfId = this.workbook.getSheetFlags().countStyle(dxfStyle);
        String type = parser.getAttributeValue("type");
        int stripSize = NumberParser.parseInt(parser.getAttributeValue("size"), 1);
        if (table) {
            if ("wholeTable".equals(type)) {
                elementStyleIDArray[0] = dxfId;
            } else if ("firstColumnStripe".equals(type)) {
                elementStyleIDArray[1] = dxfId;
                elementStyleIDArray[2] = stripSize;
            } else if ("secondColumnStripe".equals(type)) {
                elementStyleIDArray[3] = dxfId;
                elementStyleIDArray[4] = stripSize;
            } else if ("firstRowStripe".equals(type)) {
                elementStyleIDArray[5] = dxfId;
                elementStyleIDArray[6] = stripSize;
            } else if ("secondRowStripe".equals(type)) {
                elementStyleIDArray[7] = dxfId;
                elementStyleIDArray[8] = stripSize;
            } else if ("lastColumn".equals(type)) {
                elementStyleIDArray[9] = dxfId;
            } else if ("firstColumn".equals(type)) {
                elementStyleIDArray[10] = dxfId;
            } else if ("headerRow".equals(type)) {
                elementStyleIDArray[11] = dxfId;
            } else if ("totalRow".equals(type)) {
                elementStyleIDArray[12] = dxfId;
            } else if ("firstHeaderCell".equals(type)) {
                elementStyleIDArray[13] = dxfId;
            } else if ("lastHeaderCell".equals(type)) {
                elementStyleIDArray[14] = dxfId;
            } else if ("firstTotalCell".equals(type)) {
                elementStyleIDArray[15] = dxfId;
            } else if ("lastTotalCell".equals(type)) {
                elementStyleIDArray[16] = dxfId;
            }
        } else {
            // Pivot slots: lastColumn and totalRow sit at 27 and 28 here, not at 9 and 12 as in
            // the table layout.
            if ("wholeTable".equals(type)) {
                elementStyleIDArray[0] = dxfId;
            }
            if ("pageFieldLabels".equals(type)) {
                elementStyleIDArray[1] = dxfId;
            }
            if ("pageFieldValues".equals(type)) {
                elementStyleIDArray[2] = dxfId;
            } else if ("firstColumnStripe".equals(type)) {
                elementStyleIDArray[3] = dxfId;
                elementStyleIDArray[4] = stripSize;
            } else if ("secondColumnStripe".equals(type)) {
                elementStyleIDArray[5] = dxfId;
                elementStyleIDArray[6] = stripSize;
            } else if ("firstRowStripe".equals(type)) {
                elementStyleIDArray[7] = dxfId;
                elementStyleIDArray[8] = stripSize;
            } else if ("secondRowStripe".equals(type)) {
                elementStyleIDArray[9] = dxfId;
                elementStyleIDArray[10] = stripSize;
            } else if ("firstColumn".equals(type)) {
                elementStyleIDArray[11] = dxfId;
            } else if ("headerRow".equals(type)) {
                elementStyleIDArray[12] = dxfId;
            } else if ("firstHeaderCell".equals(type)) {
                elementStyleIDArray[13] = dxfId;
            } else if ("firstSubtotalColumn".equals(type)) {
                elementStyleIDArray[14] = dxfId;
            } else if ("secondSubtotalColumn".equals(type)) {
                elementStyleIDArray[15] = dxfId;
            } else if ("thirdSubtotalColumn".equals(type)) {
                elementStyleIDArray[16] = dxfId;
            } else if ("blankRow".equals(type)) {
                elementStyleIDArray[17] = dxfId;
            } else if ("firstSubtotalRow".equals(type)) {
                elementStyleIDArray[18] = dxfId;
            } else if ("secondSubtotalRow".equals(type)) {
                elementStyleIDArray[19] = dxfId;
            } else if ("thirdSubtotalRow".equals(type)) {
                elementStyleIDArray[20] = dxfId;
            } else if ("firstColumnSubheading".equals(type)) {
                elementStyleIDArray[21] = dxfId;
            } else if ("secondColumnSubheading".equals(type)) {
                elementStyleIDArray[22] = dxfId;
            } else if ("thirdColumnSubheading".equals(type)) {
                elementStyleIDArray[23] = dxfId;
            } else if ("firstRowSubheading".equals(type)) {
                elementStyleIDArray[24] = dxfId;
            } else if ("secondRowSubheading".equals(type)) {
                elementStyleIDArray[25] = dxfId;
            } else if ("thirdRowSubheading".equals(type)) {
                elementStyleIDArray[26] = dxfId;
            } else if ("lastColumn".equals(type)) {
                elementStyleIDArray[27] = dxfId;
            } else if ("totalRow".equals(type)) {
                elementStyleIDArray[28] = dxfId;
            }
        }
    }

	/**
	 * Order matters here. The indexed palette is set before any xf is read. cellXfs and then
	 * cellStyleXfs are added to the store. changeLog is stored only after both loops have filled
	 * it. cellStyles2 must be complete before the named-style loop reads cellStyles2[index].
	 * cellXfs and cellStyleXfs are looked up by int position, while fonts, fills and borders are
	 * looked up by string id.
	 */
	private void loadStyles() throws Exception {
		this.styleSheet = (AttributeStore) this.workbook.getStyleStore();
		// The palette is built once per instance and reused on later calls. Entries 0 to 7 stay
		// null.
		if (this.indexedColors == null) {
			// 内置索引色表（索引 8 到 63）
			final Color[] indexedColors = new Color[64];
			indexedColors[8] = ColorUtil.BLACK;
			indexedColors[9] = ColorUtil.WHITE;
			indexedColors[10] = ColorUtil.RED;
			indexedColors[11] = ColorUtil.BRIGHT_GREEN;
			indexedColors[12] = ColorUtil.BLUE;
			indexedColors[13] = ColorUtil.YELLOW;
			indexedColors[14] = ColorUtil.PINK;
			indexedColors[15] = ColorUtil.TURQUOISE;
			indexedColors[16] = ColorUtil.DARK_RED;
			indexedColors[17] = ColorUtil.getColor(0, 128, 0);
			indexedColors[18] = ColorUtil.DARK_BLUE;
			indexedColors[19] = ColorUtil.DARK_YELLOW;
			indexedColors[20] = ColorUtil.VIOLET;
			indexedColors[21] = ColorUtil.TEAL;
			indexedColors[22] = ColorUtil.GRAY_25;
			indexedColors[23] = ColorUtil.GRAY_50;
			indexedColors[24] = ColorUtil.PERIWINKLE;
			indexedColors[25] = ColorUtil.PLUM;
			indexedColors[26] = ColorUtil.IVORY;
			indexedColors[27] = ColorUtil.LIGHT_TURQUOISE;
			indexedColors[28] = ColorUtil.getColor(102, 0, 102);
			indexedColors[29] = ColorUtil.CORAL;
			indexedColors[30] = ColorUtil.OCEAN_BLUE;
			indexedColors[31] = ColorUtil.ICE_BLUE;
			indexedColors[32] = ColorUtil.DARK_BLUE;
			indexedColors[33] = ColorUtil.PINK;
			indexedColors[34] = ColorUtil.YELLOW;
			indexedColors[35] = ColorUtil.TURQUOISE;
			indexedColors[36] = ColorUtil.VIOLET;
			indexedColors[37] = ColorUtil.DARK_RED;
			indexedColors[38] = ColorUtil.TEAL;
			indexedColors[39] = ColorUtil.BLUE;
			indexedColors[40] = ColorUtil.SKY_BLUE;
			indexedColors[41] = ColorUtil.LIGHT_TURQUOISE;
			indexedColors[42] = ColorUtil.LIGHT_GREEN;
			indexedColors[43] = ColorUtil.LIGHT_YELLOW;
			indexedColors[44] = ColorUtil.PALE_BLUE;
			indexedColors[45] = ColorUtil.ROSE;
			indexedColors[46] = ColorUtil.LAVENDER;
			indexedColors[47] = ColorUtil.TAN;
			indexedColors[48] = ColorUtil.LIGHT_BLUE;
			indexedColors[49] = ColorUtil.AQUA;
			indexedColors[50] = ColorUtil.LIME;
			indexedColors[51] = ColorUtil.GOLD;
			indexedColors[52] = ColorUtil.LIGHT_ORANGE;
			indexedColors[53] = ColorUtil.ORANGE;
			indexedColors[54] = ColorUtil.BLUE_GRAY;
			indexedColors[55] = ColorUtil.GRAY_40;
			indexedColors[56] = ColorUtil.DARK_TEAL;
			indexedColors[57] = ColorUtil.SEA_GREEN;
			indexedColors[58] = ColorUtil.DARK_GREEN;
			indexedColors[59] = ColorUtil.OLIVE_GREEN;
			indexedColors[60] = ColorUtil.BROWN;
			indexedColors[61] = ColorUtil.PLUM;
			indexedColors[62] = ColorUtil.INDIGO;
			indexedColors[63] = ColorUtil.GRAY_80;
			this.indexedColors = indexedColors;
		}
		this.palette.setIndexedColors(this.indexedColors);
		if (this.cellXfs != null && this.cellXfs.size() > 0) {
			final int size = this.cellXfs.size();
			this.cellStyles = new int[size];
			for (int i = 0; i < size; ++i) {
				this.cellStyles[i] = this.styleSheet.countStyle(this.readXf((NodeListParser) this.cellXfs.get(i)));
			}
		}
		if (this.cellStyleXfs != null && this.cellStyleXfs.size() > 0) {
			final int size = this.cellStyleXfs.size();
			this.cellStyles2 = new int[size];
			for (int i = 0; i < size; ++i) {
				this.cellStyles2[i] = this.styleSheet.countStyle(this.readXf((NodeListParser) this.cellStyleXfs.get(i)));
			}
		}
		if (this.changeLog != null && this.changeLog.size() > 0) {
			this.styleTable.setAllFromArray(22, this.changeLog.toArray());
		}
		// The first cellXf, at position 0, becomes the workbook default style.
		if (this.cellStyles != null && this.cellStyles.length > 0) {
			this.styleTable.setAt(1, 2, this.cellStyles[0]);
			this.workbook.setDefaultStyle(this.styleSheet.getStyle(this.cellStyles[0]));
		}
		if (this.cellStyles3 != null && this.cellStyles3.size() > 0) {
			boolean addNormal = true;
			ObjectAttribute normalStyle = null;
			final int size2 = this.cellStyles3.size();
			for (int i = 0; i < size2; ++i) {
				final NodeListParser parser = (NodeListParser) this.cellStyles3.elementAt(i);
				final String attributeValue = parser.getAttributeValue("name");
				final ObjectAttribute cellStyle = new ObjectAttribute(attributeValue);
				final String attributeValue2 = parser.getAttributeValue("builtinId");
				// A builtinId of 54 or more is ignored, so the style keeps no builtin id.
				if (attributeValue2 != null && NumberParser.parseInt(attributeValue2) < 54) {
					cellStyle.setBuiltinId((short) NumberParser.parseInt(attributeValue2));
				}
				final int xfId = NumberParser.parseInt(parser.getAttributeValue("xfId"));
				NodeListParser parser2 = (NodeListParser) this.cellStyleXfs.get(xfId);
				int index = xfId;
				// If xfId has no entry, the slot after the previously placed style is tried. For
				// example, lastStyleIndex 4 tries index 5. If that slot is also empty, the named
				// style is dropped and lastStyleIndex stays as it was.
				if (parser2 == null) {
					index = this.lastStyleIndex + 1;
					parser2 = (NodeListParser) this.cellStyleXfs.get(index);
				}
				if (parser2 != null) {
					// readXf already moved this parser past the end of its xf element, so it is
					// rewound before its attributes are read again.
					parser2.setPosition(0);
					cellStyle.setXfIndex(index);
					cellStyle.setAttributeIndex(this.cellStyles2[index]);
					int applyFlags;
					try {
						String attributeValue3 = parser2.getAttributeValue("applyNumberFormat");
						String attributeValue4 = parser2.getAttributeValue("applyAlignment");
						String attributeValue5 = parser2.getAttributeValue("applyFont");
						String attributeValue6 = parser2.getAttributeValue("applyBorder");
						String attributeValue7 = parser2.getAttributeValue("applyFill");
						String attributeValue8 = parser2.getAttributeValue("applyProtection");
						// The words true and false are turned into 1 and 0 so that
						// parseIntOrDefault can read them. Other text is left as is.
						if ("true".equalsIgnoreCase(attributeValue3)) {
							attributeValue3 = "1";
						} else if ("false".equalsIgnoreCase(attributeValue3)) {
							attributeValue3 = "0";
						}
						if ("true".equalsIgnoreCase(attributeValue4)) {
							attributeValue4 = "1";
						} else if ("false".equalsIgnoreCase(attributeValue4)) {
							attributeValue4 = "0";
						}
						if ("true".equalsIgnoreCase(attributeValue5)) {
							attributeValue5 = "1";
						} else if ("false".equalsIgnoreCase(attributeValue5)) {
							attributeValue5 = "0";
						}
						if ("true".equalsIgnoreCase(attributeValue6)) {
							attributeValue6 = "1";
						} else if ("false".equalsIgnoreCase(attributeValue6)) {
							attributeValue6 = "0";
						}
						if ("true".equalsIgnoreCase(attributeValue7)) {
							attributeValue7 = "1";
						} else if ("false".equalsIgnoreCase(attributeValue7)) {
							attributeValue7 = "0";
						}
						if ("true".equalsIgnoreCase(attributeValue8)) {
							attributeValue8 = "1";
						} else if ("false".equalsIgnoreCase(attributeValue8)) {
							attributeValue8 = "0";
						}
						// Bit layout of applyFlags: bit 0 number format, 1 alignment, 2 font, 3
						// border, 4 fill, 5 protection. An absent attribute counts as 1, so a
						// style with only applyFont="0" gets 63 minus 4, which is 59.
						applyFlags = (NumberParser.parseInt(attributeValue3, 1) | NumberParser.parseInt(attributeValue4, 1) << 1 | NumberParser.parseInt(attributeValue5, 1) << 2 | NumberParser.parseInt(attributeValue6, 1) << 3 | NumberParser.parseInt(attributeValue7, 1) << 4 | NumberParser.parseInt(attributeValue8, 1) << 5);
						cellStyle.setApplyFlags((short) applyFlags);
					} catch (Exception ex) {
						// Any failure while reading the flags marks all six categories as applied
						// (63 has all six bits set).
						applyFlags = 63;
						cellStyle.setApplyFlags((short) applyFlags);
					}
					// 为 "Normal" 样式补一个 "常规" 样式，除非文件中已有
					if ("Normal".equalsIgnoreCase(attributeValue)) {
						normalStyle = new ObjectAttribute("\u5e38\u89c4");
						normalStyle.setAttributeIndex(this.cellStyles2[index]);
						normalStyle.setApplyFlags((short) applyFlags);
					} else if ("\u5e38\u89c4".equalsIgnoreCase(attributeValue)) {
						addNormal = false;
					}
					this.styleTable.setAt(18, index, cellStyle);
					this.lastStyleIndex = index;
				}
			}
			// The extra style is added only when a Normal style was seen and no style already uses
			// the second name. It is placed one past the last placed style.
			if (addNormal && normalStyle != null) {
				normalStyle.setXfIndex(this.lastStyleIndex + 1);
				this.styleTable.setAt(18, this.lastStyleIndex + 1, normalStyle);
			}
		}
	}

	/**
	 * 检查重名情况
	 */
	private void checkDuplicateNames() {
		if (this.cellStyleXfs != null && this.cellXfs != null && this.cellStyles3 != null) {
			final Vector<String> vector = new Vector<String>();
			for (int size = this.cellStyles3.size(), i = 0; i < size; ++i) {
				final NodeListParser parser = (NodeListParser) this.cellStyles3.get(i);
				if (vector.contains(parser.getAttributeValue("name"))) {
					return;
				}
				vector.add(parser.getAttributeValue("name"));
			}
		}
	}

	/**
	 * Builds one CellStyle2 from an xf element and reads the parser up to the end of that element.
	 * A missing fontId, fillId or borderId defaults to "0". With no alignment child, vertical
	 * alignment becomes 2. With no protection child, the cell is locked and not hidden.
	 */
	private CellStyle2 readXf(final NodeListParser parser) throws Exception {
		final CellStyle2 cellStyle2 = new CellStyle2(this.workbook.getDocument());
		if (NumberParser.parseInt(parser.getAttributeValue("quotePrefix"), 0) == 1) {
			cellStyle2.quotePrefix = true;
			cellStyle2.hasQuotePrefix = true;
		}
		final String attributeValue = parser.getAttributeValue("numFmtId");
		if (attributeValue != null) {
			cellStyle2.hasNumberFormat = true;
			String s = (String) this.numberFormats.get(attributeValue);
			// An empty format string gives type 0 and leaves numberFormat unset.
			if ("".equalsIgnoreCase(s)) {
				cellStyle2.numberFormatType = 0;
			} else if (this.lastText != null && this.lastText.equalsIgnoreCase(s)) {
				cellStyle2.numberFormat = this.lastText;
				cellStyle2.numberFormatType = this.cachedNumFmtCode;
			} else {
				//用于中文小写数字转换为大写数字
				if ("[DBNum20]General".equalsIgnoreCase(s)) {
					s = "[DBNum2]General";
				}
				// 含欧元符号的会计格式改为带区域代码的写法
				else if ("_([$\u20ac]* #,##0.00_);_([$\u20ac]* (#,##0.00);_([$\u20ac]* \"-\"??_);_(@_)"
						.equalsIgnoreCase(s)) {
					s = "_-[$\u20ac-1809]* #,##0.00_-;-[$\u20ac-1809]* #,##0.00_-;_-[$\u20ac-1809]* \"-\"??_-;_-@_-";
				}else {
					cellStyle2.numberFormat = s;
				    cellStyle2.numberFormatType = CellTextUtil.getFormatType(s);
					this.lastText = s;
				    this.cachedNumFmtCode = cellStyle2.numberFormatType;
				}
			}
			String[] dateFormats;
			// These exact-case checks run after the cache and the parser, so they override any
			// type found there.
			for (int length = (dateFormats = this.dateFormats).length, j = 0; j < length; ++j) {
				if (dateFormats[j].equals(s)) {
					cellStyle2.numberFormatType = 4;
				}
			}
			String[] timeFormats;
			for (int length2 = (timeFormats = this.timeFormats).length, k = 0; k < length2; ++k) {
				if (timeFormats[k].equals(s)) {
					cellStyle2.numberFormatType = 5;
				}
			}
			// Each type-11 format is recorded once in changeLog. loadStyles later stores that list
			// under key 22.
			if (cellStyle2.numberFormatType == 11) {
				if (this.changeLog == null) {
					this.changeLog = new Vector();
					this.changeLog.addElement(s);
				} else if (!this.changeLog.contains(s)) {
					this.changeLog.addElement(s);
				}
			}
		}
		String attributeValue2 = parser.getAttributeValue("fontId");
		if (attributeValue2 == null) {
			attributeValue2 = "0";
		}
		if (this.fonts != null) {
			this.readFont((NodeListParser) this.fonts.get(attributeValue2), cellStyle2);
		}
		String attributeValue3 = parser.getAttributeValue("fillId");
		if (attributeValue3 == null) {
			attributeValue3 = "0";
		}
		if (this.fills != null) {
			int fillIndex = -1;
			final NodeListParser parser2 = (NodeListParser) this.fills.get(attributeValue3);
			// When fills is set, every referenced fillId must have an entry, including the default
			// "0".
			parser2.setPosition(0);
			// Scans up to the closing fill tag, where event 2 is a start tag and 3 is an end tag.
			// If both patternFill and gradientFill appear, the last one wins.
			while (parser2.next() != 3 || !parser2.equalsName("fill")) {
				if (parser2.getEventType() == 2 && (parser2.equalsName("patternFill") || parser2.equalsName("gradientFill"))) {
					fillIndex = DrawingUtils.readFill(this.workbook.getDocument(), 268435479, -1, this.context, parser2, null, null, null, -1, false, true, true);
				}
			}
			if (fillIndex != -1) {
				// hasFill needs applyFill to be exactly "1" (not "true") or the flag check on the
				// stored fill. fillIndex is recorded either way.
				if ("1".equals(parser.getAttributeValue("applyFill")) || CellAttributes3.isFlag(this.workbook.getDocument(), 268435479, fillIndex)) {
					cellStyle2.hasFill = true;
				}
				cellStyle2.fillIndex = fillIndex;
			}
		}
		String attributeValue4 = parser.getAttributeValue("borderId");
		if (attributeValue4 == null) {
			attributeValue4 = "0";
		}
		if (this.borders != null) {
			final boolean equals1 = "1".equals(parser.getAttributeValue("applyBorder"));
			final NodeListParser parser3 = (NodeListParser) this.borders.get(attributeValue4);
			parseBorder(parser3, cellStyle2, equals1);
		}
		if (false) {
			cellStyle2.setVerticalText(false);
		}
		final String attributeValue5 = parser.getAttributeValue("xfId");
		// The style name comes from the first named style whose xfId matches.
		if (attributeValue5 != null) {
			final int xfId = NumberParser.parseInt(attributeValue5);
			NodeListParser parser4;
			if (this.cellStyleXfs != null) {
				parser4 = (NodeListParser) this.cellStyleXfs.get(xfId);
			}
			String attributeValue6 = null;
			if (this.cellStyles3 != null && this.cellStyles3.size() > 0) {
				for (int size = this.cellStyles3.size(), i = 0; i < size; ++i) {
					final NodeListParser parser5 = (NodeListParser) this.cellStyles3.elementAt(i);
					if (NumberParser.parseInt(parser5.getAttributeValue("xfId")) == xfId) {
						attributeValue6 = parser5.getAttributeValue("name");
						break;
					}
				}
			}
			if (attributeValue6 != null) {
				cellStyle2.hasStyleName = true;
				cellStyle2.styleName = attributeValue6;
				cellStyle2.styleIndex = xfId;
			}
		}
		boolean hasAlignment = false;
		boolean hasProtection = false;
		while (parser.next() != 3 || !parser.equalsName("xf")) {
			if (parser.getEventType() == 2) {
				if (parser.equalsName("alignment")) {
					hasAlignment = true;
					this.readAlignment(parser, cellStyle2, false);
				} else if (parser.equalsName("protection")) {
					hasProtection = true;
					this.readProtection(parser, cellStyle2);
				}
			}
		}
		if (!hasAlignment) {
			cellStyle2.hasVerticalAlign = true;
			cellStyle2.verticalAlign = 2;
		}
		if (!hasProtection) {
			cellStyle2.hasLocked = true;
			cellStyle2.locked = true;
			cellStyle2.hasHidden = true;
			cellStyle2.hidden = false;
		}
		return cellStyle2;
	}

	/**
	 * centerIfMissing makes a missing vertical attribute mean center instead of bottom. readXf
	 * passes false.
	 */
	private void readAlignment(final NodeListParser tree, final CellStyle2 cellStyle2, final boolean centerIfMissing) {
		final int horizontal = this.parseHorizontal(tree.getAttributeValue("horizontal"));
		if (horizontal > 0) {
			cellStyle2.hasHorizontalAlign = true;
			cellStyle2.horizontalAlign = horizontal;
		}
		final String attributeValue = tree.getAttributeValue("indent");
		if (attributeValue != null) {
			cellStyle2.hasIndent = true;
			// A non-numeric indent throws NumberFormatException, which propagates out of readXf
			// and loadStyles.
			cellStyle2.indent = Integer.parseInt(attributeValue);
		}
		cellStyle2.setJustifyLastLine("1".equals(tree.getAttributeValue("justifyLastLine")));
		final int vertical = this.parseVertical(tree.getAttributeValue("vertical"), centerIfMissing);
		if (vertical >= 0) {
			cellStyle2.hasVerticalAlign = true;
			cellStyle2.verticalAlign = vertical;
		}
		final String attributeValue2 = tree.getAttributeValue("wrapText");
		// wrapText accepts "1" or "true", case-sensitive. shrinkToFit and justifyLastLine accept
		// only "1".
		cellStyle2.setWrapText("1".equals(attributeValue2) || "true".equals(attributeValue2));
		cellStyle2.setShrinkToFit("1".equals(tree.getAttributeValue("shrinkToFit")));
		final String attributeValue3 = tree.getAttributeValue("textRotation");
		if (attributeValue3 == null) {
			if (false) {
				cellStyle2.setVerticalText(false);
			}
			return;
		}
		final int rotation = Integer.parseInt(attributeValue3);
		if (rotation == 0) {
			return;
		}
		// 1..90 为逆时针角度，255 为竖排文字，其余为顺时针角度
		if (rotation > 0 && rotation <= 90) {
			cellStyle2.hasRotation = true;
			cellStyle2.rotation = rotation;
		} else if (rotation == 255) {
			cellStyle2.setVerticalText(true);
		} else {
			cellStyle2.hasRotation = true;
			// Example: 135 becomes -45 and 180 becomes -90.
			cellStyle2.rotation = 90 - rotation;
		}
	}

	/**
	 * Returns 1 to 7, or -1 for null or unknown text. readAlignment ignores -1 because it only
	 * accepts values above 0.
	 */
	private int parseHorizontal(final String s) {
		int n = -1;
		if ("left".equalsIgnoreCase(s)) {
			n = 1;
		} else if ("center".equalsIgnoreCase(s)) {
			n = 2;
		} else if ("right".equalsIgnoreCase(s)) {
			n = 3;
		} else if ("fill".equalsIgnoreCase(s)) {
			n = 4;
		} else if ("justify".equalsIgnoreCase(s)) {
			n = 5;
		} else if ("centerContinuous".equalsIgnoreCase(s)) {
			n = 6;
		} else if ("distributed".equalsIgnoreCase(s)) {
			n = 7;
		}
		return n;
	}

	/**
	 * Returns 0 for top, 1 for center, 2 for bottom and 3 for justify or distributed. Null gives 2
	 * unless centerIfMissing is set. Unknown text gives -1, which the caller ignores.
	 */
	private int parseVertical(final String s, final boolean centerIfMissing) {
		int n = -1;
		if ("top".equalsIgnoreCase(s)) {
			n = 0;
		} else if ("center".equalsIgnoreCase(s) || (centerIfMissing && s == null)) {
			n = 1;
		} else if (s == null || "bottom".equalsIgnoreCase(s)) {
			n = 2;
		} else if ("justify".equalsIgnoreCase(s) || "distributed".equalsIgnoreCase(s)) {
			n = 3;
		}
		return n;
	}

	/**
	 * Always sets both hasLocked and hasHidden. locked stays true unless it is explicitly false,
	 * and hidden stays false unless it is explicitly true.
	 */
	private void readProtection(final NodeListParser tree, final CellStyle2 cellStyle2) {
		if (BitFlags.isFalse(tree.getAttributeValue("locked"))) {
			cellStyle2.hasLocked = true;
			cellStyle2.locked = false;
		} else {
			cellStyle2.hasLocked = true;
			cellStyle2.locked = true;
		}
		if (BitFlags.isTrue(tree.getAttributeValue("hidden"))) {
			cellStyle2.hasHidden = true;
			cellStyle2.hidden = true;
		} else {
			cellStyle2.hasHidden = true;
			cellStyle2.hidden = false;
		}
	}

	/**
	 * A null tree leaves the style unchanged. The tree is rewound because several xfs can share
	 * the same font entry.
	 */
	private void readFont(final NodeListParser tree, final CellStyle2 cellStyle2) throws Exception {
		if (tree == null) {
			return;
		}
		tree.setPosition(0);
		String attributeValue2 = null;
		String attributeValue3 = null;
		String lValue = null;
		Object attributeValue4 = null;
		String attributeValue5 = null;
		while (tree.next() != 3 || !tree.equalsName("font")) {
			if (tree.getEventType() == 2) {
				if (tree.equalsName("sz")) {
					cellStyle2.hasFontSize = true;
					// 11.0f is passed as the default size, and the result is rounded to a half
					// point.
					cellStyle2.fontSize = SheetRecordParser.roundToHalfPoint(UofUtils.fixDefaultFontSize(tree.getAttributeValue("val"), 11.0f));
				} else if (tree.equalsName("color")) {
					cellStyle2.hasFontColor = true;
					cellStyle2.fontColor = parseTabColor(tree);
					// The underline colour follows the font colour whichever of color and u comes
					// first. It is copied here if u was already read, and under u if color was.
					if (cellStyle2.hasFontColor && cellStyle2.hasUnderline && cellStyle2.underline > 0) {
						cellStyle2.hasUnderlineColor = true;
						cellStyle2.underlineColor = cellStyle2.fontColor;
					}
				} else if (tree.equalsName("name")) {
					attributeValue2 = tree.getAttributeValue("val");
					cellStyle2.hasFontName = true;
					cellStyle2.fontName = attributeValue2;
					if (attributeValue4 != null && FontFileParseKit.isMongoFont(attributeValue2)) {
						cellStyle2.hasMongoFontName = true;
						cellStyle2.mongoFontName = attributeValue2;
					}
				} else if (tree.equalsName("scheme")) {
					final String attributeValue6 = tree.getAttributeValue("val");
					// scheme and name both set fontName, so whichever element comes later in the
					// font wins.
					attributeValue2 = this.context.props.getSchemeFont(attributeValue6);
					if (attributeValue2 != null) {
						cellStyle2.hasFontName = true;
						cellStyle2.fontName = attributeValue2;
					}
				} else if (tree.equalsName("b")) {
					attributeValue3 = tree.getAttributeValue("val");
					// b, i and strike are skipped when val is 0 or false. A missing val turns them
					// on.
					if (attributeValue3 != null && (attributeValue3.equalsIgnoreCase("0") || attributeValue3.equalsIgnoreCase("false"))) {
						continue;
					}
					cellStyle2.bold = true;
					cellStyle2.hasFontStyle = true;
					cellStyle2.fontStyle |= 0x1;
				} else if (tree.equalsName("i")) {
					attributeValue3 = tree.getAttributeValue("val");
					if (attributeValue3 != null && (attributeValue3.equalsIgnoreCase("0") || attributeValue3.equalsIgnoreCase("false"))) {
						continue;
					}
					cellStyle2.hasFontStyle = true;
					cellStyle2.fontStyle |= 0x2;
					cellStyle2.italic = true;
				} else if (tree.equalsName("strike")) {
					attributeValue3 = tree.getAttributeValue("val");
					if (attributeValue3 != null && (attributeValue3.equalsIgnoreCase("0") || attributeValue3.equalsIgnoreCase("false"))) {
						continue;
					}
					cellStyle2.hasStrikethrough = true;
					cellStyle2.strikethrough = 1;
				} else if (tree.equalsName("u")) {
					attributeValue3 = tree.getAttributeValue("val");
					// single, singleAccounting or no val gives 2. double or doubleAccounting gives
					// 3. Any other value leaves the underline unset.
					if (attributeValue3 != null && !attributeValue3.equalsIgnoreCase("single") && !attributeValue3.equalsIgnoreCase("singleAccounting")) {
						if (!attributeValue3.equalsIgnoreCase("double") && !attributeValue3.equalsIgnoreCase("doubleAccounting")) {
							continue;
						}
						cellStyle2.hasUnderline = true;
						cellStyle2.underline = 3;
						if (cellStyle2.hasFontColor) {
							cellStyle2.hasUnderlineColor = true;
							cellStyle2.underlineColor = cellStyle2.fontColor;
						}
					} else {
						cellStyle2.hasUnderline = true;
						cellStyle2.underline = 2;
						if (cellStyle2.hasFontColor) {
							cellStyle2.hasUnderlineColor = true;
							cellStyle2.underlineColor = cellStyle2.fontColor;
						}
					}
				} else if (tree.equalsName("vertAlign")) {
					final String attributeValue7 = tree.getAttributeValue("val");
					// val must be present here. Values other than superscript and subscript leave
					// the script position unset.
					if (attributeValue7.equalsIgnoreCase("superscript")) {
						cellStyle2.hasScriptPosition = true;
						cellStyle2.scriptPosition = 1;
					} else if (attributeValue7.equalsIgnoreCase("subscript")) {
						cellStyle2.hasScriptPosition = true;
						cellStyle2.scriptPosition = 2;
					}
				} else if (tree.equalsName("family")) {
					attributeValue5 = tree.getAttributeValue("val");
				} else if (tree.equalsName("charset")) {
					lValue = tree.getAttributeValue("val");
				}
			}
		}
		// 字体名、字族与字符集都齐全时登记该字体
		if (attributeValue2 != null && attributeValue5 != null && lValue != null) {
			// family and charset must be decimal integers or parseInt throws. charset is cast to a
			// byte, so 134 becomes -122.
			FontUtils.registerFont(this.docFlags, new FontFileInfo(null,
					attributeValue2, (byte) Integer.parseInt(attributeValue5),
					null, new byte[] { (byte) Integer.parseInt(lValue) }));
			lValue = null;
			attributeValue2 = null;
			attributeValue5 = null;
			attributeValue4 = null;
		}
	}

   private void parseBorder(app.xml.nodes.NodeListParser parser, app.format2.CellStyle2 style, boolean markEmpty) throws Exception {
      parser.setPosition(0);
      boolean diagonalUp = "1".equals(parser.getAttributeValue("diagonalUp"));
      boolean diagonalDown = "1".equals(parser.getAttributeValue("diagonalDown"));
      float[] lineStyle = new float[2];
      Color upColor = null;

      do {
         if (parser.next() == 3 && parser.equalsName("border")) {
            return;
         }

         if (parser.getEventType() == 2) {
            String side = parser.getNameINS();

            if (this.context.strictNamespace && parser.equalsName("start")) {
               side = "left";
            }

            if (this.context.strictNamespace && parser.equalsName("end")) {
               side = "right";
            }

            String styleName;
            if ("left".equalsIgnoreCase(side)) {
               styleName = parser.getAttributeValue("style");

               if (styleName != null) {
                  this.parseBorderStyle(styleName, lineStyle);

                  if ((int)lineStyle[0] >= 0) {
                     style.hasLeftBorder = true;
                     style.leftBorderStyle = (int)lineStyle[0];
                     style.leftBorderWidth = lineStyle[1];
                     style.leftBorderColor = this.parseBorderColor(parser, "left");
                  }
               } else if (markEmpty) {
                  style.hasLeftBorder = true;
               }
            } else if ("right".equalsIgnoreCase(side)) {
               styleName = parser.getAttributeValue("style");

               if (styleName != null) {
                  this.parseBorderStyle(styleName, lineStyle);

                  if ((int)lineStyle[0] >= 0) {
                     style.hasRightBorder = true;
                     style.rightBorderStyle = (int)lineStyle[0];
                     style.rightBorderWidth = lineStyle[1];
                     style.rightBorderColor = this.parseBorderColor(parser, "right");
                  }
               } else if (markEmpty) {
                  style.hasRightBorder = true;
               }
            } else if ("top".equalsIgnoreCase(side)) {
               styleName = parser.getAttributeValue("style");

               if (styleName != null) {
                  this.parseBorderStyle(styleName, lineStyle);

                  if ((int)lineStyle[0] >= 0) {
                     style.hasTopBorder = true;
                     style.topBorderStyle = (int)lineStyle[0];
                     style.topBorderWidth = lineStyle[1];
                     style.topBorderColor = this.parseBorderColor(parser, "top");
                  }
               } else if (markEmpty) {
                  style.hasTopBorder = true;
               }
            } else if ("bottom".equalsIgnoreCase(side)) {
               styleName = parser.getAttributeValue("style");

               if (styleName != null) {
                  this.parseBorderStyle(styleName, lineStyle);

                  if ((int)lineStyle[0] >= 0) {
                     style.hasBottomBorder = true;
                     style.bottomBorderStyle = (int)lineStyle[0];
                     style.bottomBorderWidth = lineStyle[1];
                     style.bottomBorderColor = this.parseBorderColor(parser, "bottom");
                  }
               } else if (markEmpty) {
                  style.hasBottomBorder = true;
               }
            } else if ("diagonal".equalsIgnoreCase(side)) {
               styleName = parser.getAttributeValue("style");

               if (styleName != null) {
                  upColor = null;
                  this.parseBorderStyle(styleName, lineStyle);

                  if ((int)lineStyle[0] >= 0) {
                     if (diagonalUp) {
                        style.hasDiagonalUp = true;
                        style.diagonalUpStyle = (int)lineStyle[0];
                        style.diagonalUpWidth = lineStyle[1];
                        style.diagonalUpColor = this.parseBorderColor(parser, "diagonal");
                        upColor = style.diagonalUpColor;
                     }

                     if (diagonalDown) {
                        style.hasDiagonalDown = true;
                        style.diagonalDownStyle = (int)lineStyle[0];
                        style.diagonalDownWidth = lineStyle[1];
                        style.diagonalDownColor = this.parseBorderColor(parser, "diagonal");

                        // both diagonals share one <color> element, already consumed by the up diagonal
                        if (style.diagonalDownColor == null) {
                           style.diagonalDownColor = upColor;
                        }
                     }
                  }
               } else if (markEmpty) {
                  if (diagonalUp) {
                     style.hasDiagonalUp = true;
                  }

                  if (diagonalDown) {
                     style.hasDiagonalDown = true;
                  }
               }
            }
         }
      } while (true);
   }

   private Color parseBorderColor(app.xml.nodes.NodeListParser parser, String endTag) throws Exception {
      while (true) {
         if (parser.next() == 3 && parser.equalsName(endTag)) {
            return null;
         }

         if (parser.getEventType() == 2 && parser.equalsName("color")) {
            return this.parseTabColor(parser);
         }
      }
   }

   private void parseBorderStyle(String styleName, float[] lineStyle) {
      if ("thin".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 0.0F;
         lineStyle[1] = 0.75F;
      } else if ("medium".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 0.0F;
         lineStyle[1] = 1.5F;
      } else if ("dashed".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 2.0F;
         lineStyle[1] = 0.5F;
      } else if ("dotted".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 2.0F;
         lineStyle[1] = 0.5F;
      } else if ("thick".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 0.0F;
         lineStyle[1] = 2.25F;
      } else if ("double".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 6.0F;
         lineStyle[1] = 0.75F;
      } else if ("hair".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 1.0F;
         lineStyle[1] = 0.25F;
      } else if ("mediumDashed".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 2.0F;
         lineStyle[1] = 1.5F;
      } else if ("dashDot".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 4.0F;
         lineStyle[1] = 0.5F;
      } else if ("mediumDashDot".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 4.0F;
         lineStyle[1] = 1.5F;
      } else if ("dashDotDot".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 5.0F;
         lineStyle[1] = 0.5F;
      } else if ("mediumDashDotDot".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 5.0F;
         lineStyle[1] = 1.5F;
      } else if ("slantDashDot".equalsIgnoreCase(styleName)) {
         lineStyle[0] = 4.0F;
         lineStyle[1] = 1.5F;
      } else {
         lineStyle[0] = -1.0F;
         lineStyle[1] = 0.0F;
      }
   }

   private void readSharedStrings(String path) throws Exception {
      if (this.rangeList == null) {
         this.rangeList = new Vector();
      }

      if (game.commonkit.DocumentFileKit.isExistingFile(path)) {
         KXmlParser parser = new KXmlParser();
         parser.setInput(new FileInputStream(path), "UTF-8");

         for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
            if (eventType == 2 && parser.equalsName("si")) {
               this.rangeList.add(this.parseRichText(parser, "si"));
            }
         }

         parser.close();
      }
   }

   private void readQueryTables(Relationships rels) throws Exception {
      if (rels != null) {
         String[] targets = rels.findTargetArrayByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/queryTable");

         if (targets != null && targets.length > 0) {
            if (this.commentMap == null) {
               this.commentMap = new IntObjectTable();
            }

            int count = targets.length;

            for (int index = 0; index < count; ++index) {
               String path = this.context.extractDir + "xl/" + targets[index].substring(targets[index].indexOf("/") + 1);

               if (!this.isInsideDir(this.context.extractDir, path)) {
                  continue;
               }

               KXmlParser parser = new KXmlParser();
               parser.setInput(new FileInputStream(path), "UTF-8");

               while (parser.next() != 1) {
                  if (parser.getEventType() == 2 && parser.equalsName("queryTable")) {
                     int connectionId = NumberParser.parseInt(parser.getAttributeValue("connectionId"), -1);

                     if (connectionId < 0) {
                        continue;
                     }

                     app.format.QueryParams params = new app.format.QueryParams();
                     String name = parser.getAttributeValue("name");

                     if (name != null) {
                        params.setName(name);
                     }

                     String value = parser.getAttributeValue("backgroundRefresh");

                     if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
                        params.setBackgroundRefresh(false);
                     }

                     value = parser.getAttributeValue("refreshOnLoad");

                     if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
                        params.setRefreshOnLoad(true);
                     }

                     value = parser.getAttributeValue("removeDataOnSave");

                     if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
                        params.setRemoveDataOnSave(true);
                     }

                     value = parser.getAttributeValue("preserveFormatting");

                     if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
                        params.setPreserveFormatting(false);
                     }

                     value = parser.getAttributeValue("adjustColumnWidth");

                     if ("false".equalsIgnoreCase(value) || "0".equals(value)) {
                        params.setAdjustColumnWidth(false);
                     }

                     value = parser.getAttributeValue("growShrinkType");

                     if ("insertClear".equals(value)) {
                        params.setGrowShrinkType(2);
                     } else if ("overwriteClear".equals(value)) {
                        params.setGrowShrinkType(3);
                     }

                     this.commentMap.put(connectionId, params);
                  }
               }

               parser.close();
            }
         }
      }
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

   private void readConnections() throws Exception {
      String path = this.context.findPartByTarget(this.relations, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/connections", "application/vnd.openxmlformats-officedocument.spreadsheetml.connections+xml", "xl/");

      if (path != null && this.commentMap != null && this.commentMap.size() > 0) {
         KXmlParser parser = new KXmlParser();
         parser.setInput(new FileInputStream(path), "UTF-8");

         while (parser.next() != 1) {
            if (parser.getEventType() == 2 && parser.equalsName("connection")) {
               String type = parser.getAttributeValue("type");

               // type 4 is a web query
               if ("4".equals(type)) {
                  this.readConnection(parser);
               }
            }
         }
      }
   }

   private void readConnection(KXmlParser parser) throws Exception {
      int id = NumberParser.parseInt(parser.getAttributeValue("id"));

      if (this.commentMap != null && this.commentMap.containsKey(id)) {
         app.format.QueryParams params = (app.format.QueryParams)this.commentMap.get(id);
         String interval = parser.getAttributeValue("interval");

         if (interval != null) {
            params.setIntervalEnabled(true);
            params.setIntervalSeconds(NumberParser.parseInt(interval, 60));
         }

         do {
            if (parser.next() == 3 && parser.equalsName("connection")) {
               return;
            }

            if (parser.getEventType() == 2 && parser.equalsName("webPr")) {
               this.readWebQuery(parser, params);
            }
         } while (true);
      }
   }

   private void readWebQuery(KXmlParser parser, app.format.QueryParams params) throws Exception {
      String url = parser.getAttributeValue("url");

      if (url == null || url.contains("\n") || url.toLowerCase().equals("about:blank")) {
         return;
      }

      if (!url.startsWith("http://") && !url.startsWith("file:///") && (url.toLowerCase().endsWith(".html") || url.toLowerCase().endsWith(".htm"))) {
         url = "file:///".concat(url);
      }

      JWebBrowser browser = new JWebBrowser(new NSOption[0]);
      browser.navigate(url);
      String html = null;

      if (browser.getHTMLContent() == null) {
         html = this.fetchHtml(url);

         if (html == null) {
            return;
         }

         browser.setHTMLContent(html);
      }

      // import options: plain, rtf, all formatting, parsePre, consecutive, firstRow, textDates, not sourceData
      boolean[] options = new boolean[]{true, false, false, false, false, false, false, true};
      String value = parser.getAttributeValue("htmlFormat");

      if ("rtf".equalsIgnoreCase(value)) {
         options[1] = true;
         options[0] = false;
      } else if ("all".equalsIgnoreCase(value)) {
         options[2] = true;
         options[0] = false;
      }

      value = parser.getAttributeValue("parsePre");

      if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
         options[3] = true;
      }

      value = parser.getAttributeValue("consecutive");

      if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
         options[4] = true;
      }

      value = parser.getAttributeValue("firstRow");

      if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
         options[5] = true;
      }

      value = parser.getAttributeValue("textDates");

      if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
         options[6] = true;
      }

      value = parser.getAttributeValue("sourceData");

      if ("true".equalsIgnoreCase(value) || "1".equals(value)) {
         options[7] = false;
      }

      IntList tableIndexes = null;

      do {
         if (parser.next() == 3 && parser.equalsName("webPr")) {
            break;
         }

         if (parser.getEventType() == 2 && parser.equalsName("x")) {
            int tableNumber = NumberParser.parseInt(parser.getAttributeValue("v"), 0);

            if (tableNumber > 0) {
               if (tableIndexes == null) {
                  tableIndexes = new IntList();
               }

               tableIndexes.add(tableNumber - 1);
            }
         }
      } while (true);

      String[][] selection;

      if (tableIndexes != null) {
         int count = tableIndexes.size();
         selection = new String[count][2];

         for (int index = 0; index < count; ++index) {
            selection[index][0] = "table";
            selection[index][1] = String.valueOf(tableIndexes.get(index));
         }
      } else {
         selection = new String[1][2];
         selection[0][0] = "body";
         selection[0][1] = "0";
      }

      app.datasource.dialog2.ImportState importState = new app.datasource.dialog2.ImportState(this.workbook, url, browser, selection, options);

      if (html != null) {
         importState.setHtmlContent(html);
      }

      if (this.connections == null) {
         return;
      }

      String source = this.sanitizeUrlQuery(params.getUrl());
      int size = this.connections.size();

      for (int index = 0; index < size; ++index) {
         app.names.DefinedName definedName = (app.names.DefinedName)this.connections.get(index);

         if (definedName.getSource().equals(source)) {
            SheetModel2 sheet = this.workbook.getSheetById(definedName.getSize());

            if (sheet != null) {
               app.format2.CellRange[] ranges = definedName.getRangesFor(sheet);

               if (ranges != null && ranges.length > 0) {
                  new app.data.query.web.QueryTableBinder(sheet, new emo.doors.CellRange(ranges[0].startRow, ranges[0].startCol, ranges[0].endRow == -1 ? ranges[0].startRow : ranges[0].endRow, ranges[0].endCol == -1 ? ranges[0].startCol : ranges[0].endCol), importState, params);
                  break;
               }
            }
         }
      }
   }

   private String fetchHtml(String location) {
      try {
         if (location.startsWith("file:///http://")) {
            location = location.substring(8);
         }

         URL url;
         if (location.endsWith(".htm") || location.endsWith(".html")) {
            if (location.startsWith("file:///")) {
               location = location.substring(8);
            }

            File file = new File(location);

            if (file != null && file.exists()) {
               FileInputStream stream = new FileInputStream(location);
               BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
               String line = reader.readLine();
               StringBuilder builder = new StringBuilder();

               while (line != null) {
                  builder.append(line);
                  line = reader.readLine();
               }

               reader.close();
               return builder.toString();
            }

            return null;
         }

         url = new URL(location);

         if (url != null) {
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            InputStream input = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            String line = reader.readLine();
            StringBuilder builder = new StringBuilder();

            while (line != null) {
               builder.append(line);
               line = reader.readLine();
            }

            reader.close();
            return builder.toString();
         }
      } catch (IOException ex) {
      }

      return null;
   }

   private String sanitizeUrlQuery(String url) {
      if (url == null) {
         return null;
      }

      int queryStart = url.indexOf("?");

      if (queryStart < 0) {
         return url;
      }

      StringBuffer buffer = new StringBuffer(url.substring(0, queryStart + 1));
      char[] chars = url.substring(queryStart + 1).toCharArray();
      int length = chars.length;

      for (int index = 0; index < length; ++index) {
         if (chars[index] == '=' || chars[index] == '&') {
            buffer.append('_');
         } else {
            buffer.append(chars[index]);
         }
      }

      return buffer.toString();
   }

   public ArrayList parseRichRuns(KXmlParser parser) throws Exception {
      ArrayList runs = new ArrayList();
      boolean inRun = false;
      Object[] run = null;

      while (parser.next() != 3 || !parser.equalsName("comment")) {
         if (parser.getEventType() == 2) {
            if (parser.equalsName("r")) {
               inRun = true;
               run = new Object[2];
            } else if (inRun && run != null && run.length == 2 && parser.equalsName("rPr")) {
               run[0] = new app.xml.nodes.NodeListParser(parser, "rPr");
            } else if (inRun && run != null && run.length == 2 && parser.equalsName("t")) {
               if (parser.next() == 4) {
                  run[1] = this.unescapeXmlText(parser.getText());
               }
            } else if (!inRun && run == null && parser.getDepth() == 5 && parser.equalsName("t") && parser.next() == 4) {
               String text = this.unescapeXmlText(parser.getText());
               runs.add(new Object[]{null, text});
            }
         } else if (parser.getEventType() == 3 && parser.equalsName("r")) {
            runs.add(run);
            inRun = false;
            run = null;
         }
      }

      if (runs.size() == 0) {
         runs.add(new Object[]{null, '\n'});
      }

      return runs;
   }

   public Object parseRichText(KXmlParser parser, String endTag) throws Exception {
      int eventType = parser.getEventType();
      ArrayList runs = new ArrayList();
      Object[] run = null;
      int runCount = 0;
      boolean inRun = false;

      while (eventType != 3 || !parser.equalsName(endTag)) {
         if (eventType == 2) {
            if (runCount == 0 && parser.equalsName("t")) {
               String space = parser.getAttributeValue("xml:space");
               int next = parser.next();

               if (next == 4 || next == 5) {
                  String text = parser.getText();

                  if (space == null) {
                     text = text.trim();
                  }

                  return this.unescapeXmlText(text);
               }
            } else if (parser.equalsName("r")) {
               inRun = true;
               run = new Object[2];
               ++runCount;
            } else if (parser.equalsName("rPr")) {
               if (this.dataRangeHelper == null) {
                  this.dataRangeHelper = new WpDocument(this.docModel, -1, null);
                  this.borderBaseId = this.dataRangeHelper.getAttributeSet().addIntAttribute(-1, 268435468);
                  this.cellRow = this.dataRangeHelper.getAttributeSet().addAttribute(app.graphics.model.common.DefaultValues.DEFAULT, 268435469);
                  this.bodyFontId = this.dataRangeHelper.getAttributeSet().addAttribute(app.graphics.model.common.DefaultValues.DEFAULT, 268435470);

                  if (this.cellStore2 == null) {
                     if (this.context.isVerified() && this.context.getPendingResult() != null) {
                        this.cellStore2 = this.docModel.getBinder().getAttrTable();
                     } else {
                        this.cellStore2 = this.docFlags.getAttrTable();
                     }
                  }

                  if (this.cellFormat == null) {
                     this.cellFormat = new app.office.color.ColumnLayout(36);
                  }

                  this.cellFormat.initialize(this.dataRangeHelper, this.cellStore2, this.docModel.size(), 0);

                  if (this.borderStyle == null) {
                     this.borderStyle = new app.office.color.ColumnLayout(36);
                  }

                  this.borderStyle.initialize(this.dataRangeHelper, this.cellStore2, this.docModel.size(), 0);
               }

               int fontId = this.bodyFontId;

               if (run != null) {
                  this.cellFormat = this.readFont(parser, this.cellFormat, "rPr");
                  run[0] = this.cellStore2.getAttributeIndex(this.cellFormat.getAttributes(), 268435470);
               }
            } else if (inRun && parser.equalsName("t")) {
               String space = parser.getAttributeValue("xml:space");
               int next = parser.next();

               if ((next == 4 || next == 5) && run != null) {
                  String text = parser.getText();

                  if (space == null) {
                     text = text.trim();
                  }

                  run[1] = this.unescapeXmlText(text);
                  runs.add(run);
               }

               inRun = false;
            }
         }

         eventType = parser.next();
      }

      int size = runs.size();

      if (size == 0) {
         return "";
      } else {
         Object[] lastRun = (Object[])runs.get(size - 1);
         lastRun[1] = String.valueOf(lastRun[1]).concat("\r");
         return runs;
      }
   }

   /** Replaces _xHHHH_ escapes with the characters they encode. */
   private String unescapeXmlText(String text) {
      if (text != null && text.length() >= 7) {
         int start = text.indexOf("_x");

         if (start != -1) {
            int end = start + 6;

            if (end < text.length() && text.charAt(end) == '_') {
               String escape = text.substring(start, end + 1);
               String decoded = this.decodeHexEscape(escape);

               if (decoded.length() > 0) {
                  text = text.replace(escape, decoded).replace("\r\n", "\n");
                  return this.unescapeXmlText(text);
               }
            }
         }

         return text;
      } else {
         return text;
      }
   }

   private String decodeHexEscape(String escape) {
      escape = escape.replaceAll("_", "");
      int code = app.office.ooxml.ColorMapReader.parseHexInt("0".concat(escape), -1);

      if (code != -1) {
         return code == 2 ? "\n" : new String(new char[]{(char)code});
      } else {
         return "";
      }
   }

	private void loadHeaders() throws Exception {
		String headersPath = context.findPartByTarget(relations,
				"http://schemas.openxmlformats.org/officeDocument/2006/relationships/revisionHeaders",
				"application/vnd.openxmlformats-officedocument.spreadsheetml.revisionHeaders+xml",
				"xl/");
		if (headersPath == null) {
			return;
		}
		Relationships headerRels = context.readRelationshipsOf(headersPath);
		if (headerRels == null || !headerRels.hasRelationships()) {
			return;
		}
		KXmlParser parser = new KXmlParser();
		parser.setInput(new FileInputStream(headersPath), "UTF-8");
		workbook.dirty2 = true;
		calcChain = new IntObjectTable();
		while (parser.next() != 1) {
			if (parser.getEventType() == 2 && parser.equalsName("header")) {
				String headerId = parser.getAttributeValueINS("id");
				if (headerId == null || headerId.length() == 0) {
					continue;
				}
				String revisionPath = headerRels.getTargetById(headerId);
				if (revisionPath == null) {
					continue;
				}
				String baseDir = String.valueOf(context.extractDir);
				String revisionFilePath = new StringBuilder(baseDir).append("xl/").append("revisions").append("/").append(revisionPath.substring(revisionPath.indexOf("/") + 1)).toString();
				if (!isInsideFolder(baseDir, revisionFilePath)) {
					continue;
				}
				readRevisionFile(parser, revisionFilePath);
			}
			if (abortRequested) {
				return;
			}
		}
		parser.close();
		calcChain.clear();
		calcChain = null;
	}

	private static boolean isInsideFolder(String baseDir, String path) throws IOException {
		String base = new File(baseDir).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return new File(path).getCanonicalPath().startsWith(base);
	}

	private void readRevisionFile(KXmlParser kXmlParser, String revisionFilePath) throws Exception {
		if(!DocumentFileKit.isExistingFile(revisionFilePath)){
			return;
		}

		String userName = kXmlParser.getAttributeValue("userName");
		String[] dt = splitDateTime(FormulaEvaluator.evaluateNumberWith(kXmlParser.getAttributeValue("dateTime").replaceAll("T", " "), workbook.getActiveSheet(), 2));

		int minRid = NumberParser.parseInt(kXmlParser.getAttributeValue("minRId"), -1);
		int maxRid = NumberParser.parseInt(kXmlParser.getAttributeValue("maxRId"), -1);

		IntList reviewed = null;
		while (kXmlParser.next() != 3 || !kXmlParser.equalsName("header")) {
			int eventType = kXmlParser.getEventType();
			if (eventType != 2) {
				continue;
			}
			if (kXmlParser.equalsName("reviewedList")) {
				String count = kXmlParser.getAttributeValue("count");
				if (count != null) {
					reviewed = new IntList(NumberParser.toInt(kXmlParser.getAttributeValue("count")));
				}
			} else if (kXmlParser.equalsName("reviewed")) {
				if (reviewed == null) {
					reviewed = new IntList();
				}
				reviewed.add(NumberParser.toInt(kXmlParser.getAttributeValue("rId")));
			}
		}

		KXmlParser kXmlParser2 = new KXmlParser();
		kXmlParser2.setInput(new FileInputStream(revisionFilePath), "UTF-8");
		while (kXmlParser2.next() != 1) {
			if (kXmlParser2.getEventType() == 2) {
				if (kXmlParser2.equalsName("rcc")) {
					int rId = NumberParser.parseInt(kXmlParser2.getAttributeValue("rId"), -1);
					boolean isRevised = false;
					if (reviewed != null && reviewed.contains(rId)) {
						isRevised = true;
					}
					String ua = kXmlParser2.getAttributeValue("ua");
					if (ua != null && ("true".equals(ua) || "1".equals(ua))) {
						continue;
					}
					if (rId == -1 || ((minRid != -1 && rId < minRid) || (maxRid != -1 && rId > maxRid))) {
						continue;
					}
					readCellChange(kXmlParser2, userName, dt, isRevised, rId);
				} else if (kXmlParser2.equalsName("rm")) {
					int rId = NumberParser.parseInt(kXmlParser2.getAttributeValue("rId"), -1);
					boolean isRevised = false;
					if (reviewed != null && reviewed.contains(rId)) {
						isRevised = true;
					}
					String ua = kXmlParser2.getAttributeValue("ua");
					if (ua != null && ("true".equals(ua) || "1".equals(ua))) {
						continue;
					}
					if (rId == -1 || ((minRid != -1 && rId < minRid) || (maxRid != -1 && rId > maxRid))) {
						continue;
					}
					readMoveRange(kXmlParser2, userName, dt, isRevised, rId);
				} else if (kXmlParser2.equalsName("rrc")) {
					int rId = NumberParser.parseInt(kXmlParser2.getAttributeValue("rId"), -1);
					boolean isRevised = false;
					if (reviewed != null && reviewed.contains(rId)) {
						isRevised = true;
					}
					String ua = kXmlParser2.getAttributeValue("ua");
					if (ua != null && ("true".equals(ua) || "1".equals(ua))) {
						continue;
					}
					if (rId == -1 || ((minRid != -1 && rId < minRid) || (maxRid != -1 && rId > maxRid))) {
						continue;
					}
					readRowColChange(kXmlParser2, userName, dt, isRevised, rId);
				} else if (kXmlParser2.equalsName("rcft")) {
					String ua = kXmlParser2.getAttributeValue("ua");
					if (ua != null && ("true".equals(ua) || "1".equals(ua))) {
						int rId = NumberParser.parseInt(kXmlParser2.getAttributeValue("rId"), -1);
						if (calcChain.get(rId) != null) {
							int id = ((Integer) calcChain.get(rId)).intValue();
							Object change = workbook.findObject(0, 20, id);
							if (change != null && change instanceof CellRangeObject) {
								CellRangeObject range = (CellRangeObject) change;
								range.setAccepted(true);
								range.setHidden(true);
								range.setPending(false);
							}
						}
					}
				}
			}
			if (!abortRequested) {
				continue;
			}
			return;
		}
		kXmlParser2.close();
	}

	private String[] splitDateTime(double dNum) {
		int iNum = (int) dNum;
		int[] ymd = FunctionRegistry.toDateParts(iNum);
		iNum = (int) Math.round((dNum - iNum) * 86400.0D);
		int h = iNum / 3600;
		int min = iNum % 3600 / 60;
		StringBuffer sb = new StringBuffer();
		sb.append(ymd[0]).append('-').append(ymd[1] < 10 ? new StringBuilder("0").append(ymd[1]).toString() : Integer.valueOf(ymd[1])).append('-').append(ymd[2] < 10 ? new StringBuilder("0").append(ymd[2]).toString() : Integer.valueOf(ymd[2]));
		String date = sb.toString();
		sb.setLength(0);
		sb.append(h < 10 ? new StringBuilder("0").append(h).toString() : Integer.valueOf(h));
		sb.append(':');
		sb.append(min < 10 ? new StringBuilder("0").append(min).toString() : Integer.valueOf(min));
		String time = sb.toString();
		return new String[] { date, time };
	}

	private void readCellChange(KXmlParser kXmlParser, String author, String[] dt, boolean isRevised, int index) throws Exception {
		CellRange range = null;
		int sId = NumberParser.parseInt(kXmlParser.getAttributeValue("sId"), -1);
		if (sId == -1) {
			return;
		}

		Object newValue = null;
		Object oldValue = null;
		String oldValueAsString = "<\u7a7a\u767d>";
		String newValueAsString = "<\u7a7a\u767d>";

		while (kXmlParser.next() != 3 || !kXmlParser.equalsName("rcc")) {
			if (kXmlParser.getEventType() == 2) {
				if (kXmlParser.equalsName("nc")) {
					CellRange cr = toRange(kXmlParser.getAttributeValue("r"));
					if (cr != null) {
						range = new CellRange(cr.startRow, cr.startColumn, cr.endRow == -1 ? cr.startRow : cr.endRow, cr.endColumn == -1 ? cr.startColumn : cr.endColumn);
					}
					Object[] values = readCellValue(kXmlParser, "nc");
					if (values[0] != null) {
						newValueAsString = (String) values[0];
					}
					newValue = values[1];
				} else if (kXmlParser.equalsName("oc")) {
					if (range == null) {
						CellRange cr = toRange(kXmlParser.getAttributeValue("r"));
						if (cr != null) {
							range = new CellRange(cr.startRow, cr.startColumn, cr.endRow == -1 ? cr.startRow : cr.endRow, cr.endColumn == -1 ? cr.startColumn : cr.endColumn);
						}
					}
					Object[] values = readCellValue(kXmlParser, "oc");
					if (values[0] != null) {
						oldValueAsString = (String) values[0];
					}
					oldValue = values[1];
				}
			}
		}

		if (range == null) {
			return;
		}

		CellRangeObject attr = new CellRangeObject(sId, -1, this.defaultPosition, isRevised, false, isRevised, dt[0], dt[1], author, "\u4fee\u8ba2\u5355\u5143\u683c", newValueAsString, oldValueAsString, null, range, null, newValue, oldValue, this.workbook);
		int changeIndex = TrackChanges.addRevision(this.workbook, attr, !this.context.checked);
		if (changeIndex < 0) {
			this.abortRequested = true;
			return;
		}
		this.calcChain.put(index, Integer.valueOf(changeIndex));

		// Tag every cell of the changed range with the revision index.
		int row1 = range.startRow();
		int row2 = range.endRow();
		int col1 = range.startColumn();
		int col2 = range.endColumn();
		int row;
		for (row = row1; row <= row2; row++) {
			for (int col = col1; col <= col2; col++) {
				this.workbook.getSheetById(sId).setCellAttributeRange(row, col, 16249, changeIndex);
			}
		}
		this.defaultPosition++;
	}

	private Object[] readCellValue(KXmlParser kXmlParser, String tag) throws Exception {
		String t = kXmlParser.getAttributeValue("t");
		Object[] value = new Object[2];
		while (kXmlParser.next() != 3 || !kXmlParser.equalsName(tag)) {
			if (kXmlParser.getEventType() == 2) {
				if (kXmlParser.equalsName("is") && "inlineStr".equalsIgnoreCase(t)) {
					Object o = parseRichText(kXmlParser, "is");
					if (o instanceof Object[]) {
						String s = "";
						for (int i = 0; i < ((Object[]) o).length; i++) {
							if (((Object[]) o)[i] != null) {
								s = s.concat(((Object[]) ((Object[]) o)[i])[1].toString());
							}
						}
						value[1] = s;
						value[0] = s;
					} else if (o instanceof String) {
						value[0] = o.toString();
						value[1] = value[0];
					}
				} else if (kXmlParser.equalsName("v") && "b".equalsIgnoreCase(t) && kXmlParser.next() == 4) {
					if ("0".equals(kXmlParser.getText()) || "false".equals(kXmlParser.getText())) {
						value[0] = "false";
						value[1] = Boolean.valueOf(false);
					} else {
						value[0] = "true";
						value[1] = Boolean.valueOf(true);
					}
				} else if (kXmlParser.equalsName("v") && "e".equalsIgnoreCase(t) && kXmlParser.next() == 4) {
					value[1] = parseErrorValue(kXmlParser.getText());
					value[0] = value[1].toString();
				} else if (kXmlParser.equalsName("v") && kXmlParser.next() == 4) {
					value[0] = kXmlParser.getText();
					double num = NumberParser.parseDouble((String) value[0], 0.0D);
					if ((long) num == num) {
						value[1] = Long.valueOf((long) num);
					} else {
						value[1] = Double.valueOf(num);
					}
				} else if (kXmlParser.equalsName("f") && kXmlParser.next() == 4) {
					value[0] = "=".concat(kXmlParser.getText());
					value[1] = FormulaEvaluator.evaluateReference((String) value[0], sheet, 0, 0);
				}
			}
		}
		return value;
	}

	private void readMoveRange(KXmlParser kXmlParser, String author, String[] dt, boolean isRevised, int index) throws Exception {
		CellRange sourceRange = null;
		CellRange destRange = null;

		int sId = NumberParser.parseInt(kXmlParser.getAttributeValue("sheetId"), -1);
		if (sId == -1) {
			return;
		}
		int sourceSheetId = NumberParser.parseInt(kXmlParser.getAttributeValue("sourceSheetId"), -1);
		if (sourceSheetId == -1) {
			sourceSheetId = sId;
		}

		CellRange destinationPos = toRange(kXmlParser.getAttributeValue("destination"));
		if (destinationPos != null) {
			destRange = new CellRange(destinationPos.startRow, destinationPos.startColumn, destinationPos.endRow == -1 ? destinationPos.startRow : destinationPos.endRow, destinationPos.endColumn == -1 ? destinationPos.startColumn : destinationPos.endColumn);
		} else {
			destRange = null;
		}

		CellRange sourcePos = toRange(kXmlParser.getAttributeValue("source"));
		if (sourcePos != null) {
			sourceRange = new CellRange(sourcePos.startRow, sourcePos.startColumn, sourcePos.endRow == -1 ? sourcePos.startRow : sourcePos.endRow, sourcePos.endColumn == -1 ? sourcePos.startColumn : sourcePos.endColumn);
		} else {
			sourceRange = null;
		}

		if (destRange == null || sourceRange == null) {
			return;
		}

		CellRangeObject attr = new CellRangeObject(sourceSheetId, sId == sourceSheetId ? -1 : sId, this.defaultPosition, isRevised, false, isRevised, dt[0], dt[1], author, "\u79fb\u52a8\u8303\u56f4", null, null, null, sourceRange, destRange, null, null, this.workbook);
		int changeIndex = TrackChanges.addRevision(this.workbook, attr, !this.context.checked);
		if (changeIndex < 0) {
			this.abortRequested = true;
			return;
		}
		this.calcChain.put(index, Integer.valueOf(changeIndex));

		int row1 = sourceRange.startRow();
		int row2 = sourceRange.endRow();
		int col1 = sourceRange.startColumn();
		int col2 = sourceRange.endColumn();
		int row;
		for (row = row1; row <= row2; row++) {
			for (int col = col1; col <= col2; col++) {
				this.workbook.getSheetById(sourceSheetId).setCellAttributeRange(row, col, 16249, changeIndex);
			}
		}

		int row1_d = destRange.startRow();
		int row2_d = destRange.endRow();
		int col1_d = destRange.startColumn();
		int col2_d = destRange.endColumn();
		for (row = row1_d; row <= row2_d; row++) {
			for (int col = col1_d; col <= col2_d; col++) {
				this.workbook.getSheetById(sId).setCellAttributeRange(row, col, 16249, changeIndex);
			}
		}

		this.defaultPosition++;
	}

	private void readRowColChange(KXmlParser kXmlParser2, String userName, String[] dt, boolean isRevised, int index) throws Exception {
		CellRange range = null;

		int sId = NumberParser.parseInt(kXmlParser2.getAttributeValue("sId"), -1);
		if (sId == -1) {
			return;
		}
		CellRange pos = toRange(kXmlParser2.getAttributeValue("ref"));
		if (pos != null) {
			range = new CellRange(pos.startRow, pos.startColumn, pos.endRow == -1 ? pos.startRow : pos.endRow, pos.endColumn == -1 ? pos.startColumn : pos.endColumn);
		} else {
			range = null;
		}
		if (range == null) {
			return;
		}

		String opr = kXmlParser2.getAttributeValue("action");
		String typeName3 = null;
		if ("insertRow".equals(opr)) {
			typeName3 = "\u63d2\u5165\u884c";
		} else if ("deleteRow".equals(opr)) {
			typeName3 = "\u5220\u9664\u884c";
		} else if ("insertCol".equals(opr)) {
			typeName3 = "\u63d2\u5165\u5217";
		} else if ("deleteCol".equals(opr)) {
			typeName3 = "\u5220\u9664\u5217";
		} else {
			return;
		}

		CellRangeObject moveRangeAttr = new CellRangeObject(sId, -1, this.defaultPosition, isRevised, false, isRevised, dt[0], dt[1], userName, typeName3, null, null, null, range, null, null, null, this.workbook);
		int changeIndex = TrackChanges.addRevision(this.workbook, moveRangeAttr, !this.context.checked);
		if (changeIndex < 0) {
			this.abortRequested = true;
			return;
		}
		this.calcChain.put(index, Integer.valueOf(changeIndex));

		// Row changes are marked in column 0, column changes in row 0.
		if ("\u63d2\u5165\u884c".equals(typeName3) || "\u5220\u9664\u884c".equals(typeName3)) {
			int row1 = range.startRow();
			int row2 = range.endRow();
			for (int row = row1; row <= row2; row++) {
				this.workbook.getSheetById(sId).setCellAttributeRange(row, 0, 16249, changeIndex);
			}
		} else if ("\u63d2\u5165\u5217".equals(typeName3) || "\u5220\u9664\u5217".equals(typeName3)) {
			int col1 = range.startColumn();
			int col2 = range.endColumn();
			for (int col = col1; col <= col2; col++) {
				this.workbook.getSheetById(sId).setCellAttributeRange(0, col, 16249, changeIndex);
			}
		}

		this.defaultPosition++;
	}

	private void loadSheetViews(String path) throws Exception {
		File pathFile = new File(path);
		if(pathFile == null || !pathFile.exists()){
			return;
		}
		int sheetType = 0;
		if (path.indexOf("xl/chartsheets/") != -1) {
			sheetType = 1;
		}
		KXmlParser kXmlParser = new KXmlParser();
		kXmlParser.setInput(new FileInputStream(path), "UTF-8");
		kXmlParser.next();
		while (kXmlParser.next() != 1) {
			if (kXmlParser.getEventType() == 2 && (kXmlParser.equalsName("sheetViews"))) {
				if (sheetType != 0) {
					readSheetViewZoom(kXmlParser);
				} else {
					readSheetViews(kXmlParser);
				}
				break;
			}
		}
		kXmlParser.close();
	}

    /**
     * Reads one worksheet or chartsheet part into the current sheet. Returns silently when the
     * file does not exist. Many fields carry over between calls for successive sheets, so
     * per-sheet state is reset both at the start and at the end.
     */
    private void loadWorksheet(String sheetPath, boolean isChartSheet) throws Exception {

    	File file = new File(sheetPath);
    	if (file == null || !file.exists()) {
			return;
		}

    	if (cellCache3 != null) {
			cellCache3.clear();
			cellCache3 = null;
		}

    	if (externalRefs != null) {
			externalRefs.clear();
			externalRefs = null;
		}

    	attributeTable = null;

    	boolean flag1 = false;

        int chartSheetFlag = 0;
        // The chart-sheet flag comes from the part path. isChartSheet only picks anchor mode 3 or
        // 1 further down.
        if (sheetPath.indexOf("xl/chartsheets/") != -1) {
        	chartSheetFlag = 1;
        }
        boolean chartSheetZoomFlag = false;

        Relationships rels = context.readRelationshipsOf(sheetPath);

        readQueryTables(rels);
        IntList cfList = new IntList();
        IntList dvList = new IntList();

        dataBaseFound = false;
        hasAutoFilter = false;
        hasCalcChain = false;
        if (cellGrid == null) {
            cellGrid = new CellStore(styleSheet);
        }
        cellGrid.attachSheet(sheet);

        cellProps.clear();
        dataRangeHelper = null;

        if (cellCache != null) {
            cellCache.clear();
        }

        if (cache != null) {
			cache.clear();
		}

        if (cellCache2 != null) {
        	cellCache2.clear();
		}

        if (rowCache != null) {
			rowCache.clear();
		}

        // Floored at 2. This value is the row key for every pageSetup write made for this sheet,
        // including the flags and scales written after parsing.
        this.cellCount = pageSetup.getRowCount();
        if (this.cellCount < 2) {
            this.cellCount = 2;
        }
        this.docModel.putObject(201, 42, this.cellCount);
        this.pageSetup.putObject(this.cellCount, 1, (byte) 2);
        this.pageSetup.putObject(this.cellCount, 3, (byte) 0);

        // Bit set filled during parsing: 1 marks a chart sheet, and 4 is set or cleared by
        // pageSetUpPr fitToPage in readSheetPr. It is written to pageSetup only after the whole
        // part has been read.
        this.fontCount = 0;
        if (chartSheetFlag != 0) {
            this.fontCount |= 1;
        }
        this.columnIndex2 = this.workbook.indexOfSheet(this.sheet);
        this.activeRow = -1;
        this.activeCol = 0;
        this.colorFilterCode = 0;
        // -1 means not set. anchorMode > -1 after the loop triggers the cell write that uses
        // columnIndex and colOffset.
        anchorMode = -1;
        columnIndex = -1;
        colOffset = -1;
        columnGroupLevel = 0;
        dataBaseEnd = 0;
        hasCustomHeight = false;

        KXmlParser parser = new KXmlParser();
        parser.setInput(new FileInputStream(sheetPath), "UTF-8");
        parser.next();
        String nameTag = parser.getName();
        if ("worksheet".equalsIgnoreCase(nameTag)) {
            this.docModel.setAt(201, 3, (byte) 0);
        } else if ("chartsheet".equalsIgnoreCase(nameTag)) {
            this.docModel.setAt(201, 3, (byte) 1);
        }

        String drawingRel = null;
        String oleRel = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // At depth 3 only col, row and tablePart are handled, and other names at that
                // depth are ignored. Elements at any other depth are matched by name alone.
                int level = parser.getDepth();
                if (level == 3) {
                    if (parser.equalsName("col")) {
                        readCols(parser);
                    } else if (parser.equalsName("row")) {
                        parseRow(parser);
                    } else if (parser.equalsName("tablePart")) {
                        readTablePart(parser, rels);
                    }
                } else {
                    if (parser.equalsName("sheetPr")) {
                        String value = parser.getAttributeValue("filterMode");
                        // filterMode="1" makes findDataBaseRange run before the autoFilter element
                        // is reached.
                        if ("1".equalsIgnoreCase(value)) {
                            findDataBaseRange();
                        }
                        String codeName = parser.getAttributeValue("codeName");
                        // The code name is mapped only when a holder exists and the name is
                        // already in its list. An unknown name leaves the index untouched.
                        if (this.sheetHolder != null && ColorParser.hasText(codeName)) {
                            int idx = this.sheetHolder.getCodeNames().indexOf(codeName);
                            if (idx >= 0) {
                                this.sheetHolder.setCodeIndex(this.sheet.getName(), idx);
                            }
                        }
                        readSheetPr(parser);
                    } else if (parser.equalsName("dimension")) {
                        readDimension(parser);
                    } else if (parser.equalsName("sheetFormatPr")) {
                        readSheetFormatPr(parser);
                    } else if (parser.equalsName("autoFilter")) {
                        String ref = parser.getAttributeValue("ref");
                        CellRange[] refs = parseRanges(ref);
                        CellRange md = refs[0];
                        // A range with any corner past row 1048575 or column 16383 is skipped
                        // completely. In that case dataBaseFound stays false and
                        // trimOversizedRanges does not run.
                        if (md != null && md.getStartRow() <= 1048575
                            && md.getStartCol() <= 16383
                            && md.getEndRow() <= 1048575
                            && md.getEndCol() <= 16383) {
                            dataBaseFound = true;
                            int filterId = readAutoFilter(parser, md, false);
                            // The filter id is stored only when it is positive.
                            if (filterId > 0) {
                                docModel.setAt(210, 9, new int[] { filterId });
                            }
                        }
                    } else if (parser.equalsName("sortState")) {
                        String ref = parser.getAttributeValue("ref");
                        CellRange[] refs = parseRanges(ref);
                        CellRange cr = refs[0];
                        if (cr != null && cr.getStartRow() <= 1048575
                            && cr.getStartCol() <= 16383
                            && cr.getEndRow() <= 1048575
                            && cr.getEndCol() <= 16383) {
                            readSortState(parser, cr, null, null, null, false);
                        }
                    } else if (parser.equalsName("dataValidations")) {
                        readDataValidations(parser, dvList);
                    } else if (parser.equalsName("scenarios")) {
                        readScenarios(parser);
                    } else if (parser.equalsName("hyperlinks")) {
                        readHyperlinks(parser, rels);
                    } else if (parser.equalsName("mergeCells")) {
                        readMergeCells(parser);
                    } else if (parser.equalsName("conditionalFormatting")) {
                        readConditionalFormatting(parser, cfList);
                    } else if (parser.equalsName("dataConsolidate")) {
                        readDataConsolidate(parser, rels);
                    } else if (parser.equalsName("sheetProtection")) {
                        readSheetProtection(parser);
                    } else if (parser.equalsName("protectedRanges")) {
                        readProtectedRanges(parser);
                    }else if (parser.equalsName("cellWatches")) {
                    	readCellWatches(parser);
                    } else if (parser.equalsName("picture")) {
                        if (rels != null && rels.hasRelationships()) {
                            String rid = parser.getAttributeValueINS("id");
                            String imagePath = rels.getTargetById(rid);
                            // Drops the first path segment and resolves the rest under extractDir
                            // + "xl/". For example, "../media/image1.png" becomes extractDir +
                            // "xl/media/image1.png". A target outside the extract directory yields
                            // null, and no background is set.
                            imagePath = imagePath.substring(imagePath.indexOf("/") + 1);
                            imagePath = resolveInExtractDir(this.context.extractDir + "xl/" + imagePath);
                            if (imagePath != null) {
                                ImageObject2 pictureBackground = new ImageObject2(imagePath);
                                this.docModel.setAt(201, 26, pictureBackground);
                            }
                        }
                    } else if (parser.equalsName("printOptions")) {
                        readPrintOptions(parser);
                    } else if (parser.equalsName("pageSetup")) {
                        readPageSetup(parser);
                    } else if (parser.equalsName("pageMargins")) {
                        readPageMargins(parser);
                    } else if (parser.equalsName("rowBreaks") || parser.equalsName("colBreaks")) {
                        readRowBreaks(parser, parser.getName());
                    } else if (parser.equalsName("headerFooter")) {
                        readHeaderFooter(parser);
                    } else if (parser.equalsName("legacyDrawingHF")) {
                        // Header/footer VML is read only when cellObjects exists. The shapes are
                        // stored at this sheet's workbook index.
                        if (this.cellObjects != null) {
                            String rid = parser.getAttributeValueINS("id");
                            String vmlPath = rels.getTargetById(rid);
                            if (vmlPath != null) {
                                vmlPath = vmlPath.substring(vmlPath.indexOf("/") + 1);
                                vmlPath = resolveInExtractDir(this.context.extractDir + "xl/" + vmlPath);
                            }
                            // The store is attached to the document session before the shared
                            // reader is created or retargeted. The reader is reused across sheets
                            // through setSheet.
                            this.context.getStore().attach(this.docModel.getBinder().getSession());
                            if (this.cellImageLoader == null) {
                                this.cellImageLoader = new DrawingXmlReader(this.sheet, this.context);
                            } else {
                                this.cellImageLoader.setSheet(this.sheet);
                            }
                            this.cellObjects[this.columnIndex2] = this.cellImageLoader.readHeaderFooterShapes(vmlPath, this);
                        }
                    } else if (parser.equalsName("sheetViews")) {
                        // On the first pass, chart sheets read only their zoom and worksheets read
                        // full views. After firstPassDone, only a chart sheet's zoom-to-fit is
                        // read again.
                        if (!this.firstPassDone) {
                            if (chartSheetFlag != 0) {
                                chartSheetZoomFlag = readSheetViewZoom(parser);
                            } else {
                                readSheetViews(parser);
                            }
                        } else if (chartSheetFlag != 0) {
							chartSheetZoomFlag = readZoomToFit(parser);
						}
                    } else if (parser.equalsName("customSheetViews")) {
                        if (chartSheetFlag == 0) {
							readCustomSheetViews(parser);
						}
                    }  else if (parser.equalsName("extLst")) {
                        parseExtLst(parser, cfList, dvList);
                    } else if (parser.equalsName("drawing")) {
                        // A chart sheet with no view data at this point gets default views before
                        // its drawing is located.
                        if (chartSheetFlag != 0 && docModel.getAt(210, 1) == null) {
                            createDefaultViews(false);
                        }
                        String rid = parser.getAttributeValueINS("id");
                        String drawingPath = rels.getTargetById(rid);
                        // Handles three target forms. An absolute "/xl/..." target loses its
                        // leading slash and goes under extractDir. A "drawings/..." target is
                        // relative to the sheet's own folder. Anything else, e.g.
                        // "../drawings/drawing1.xml", becomes extractDir +
                        // "xl/drawings/drawing1.xml".
                        if (drawingPath != null && drawingPath.startsWith("/xl/")) {
                            drawingPath = drawingPath.substring(drawingPath.indexOf("/") + 1);
                            drawingPath = this.context.extractDir + drawingPath;
                        } else if (drawingPath != null && drawingPath.startsWith("drawings/")) {
                            drawingPath = sheetPath.substring(0, sheetPath.lastIndexOf("/") + 1) + drawingPath;
                        } else {
                            drawingPath = drawingPath.substring(drawingPath.indexOf("/") + 1);
                            drawingPath = this.context.extractDir + "xl/" + drawingPath;
                        }
                        // Only the path is recorded here. The drawing is parsed once, after the
                        // loop, when relationships for it can be read.
                        drawingRel = resolveInExtractDir(drawingPath);
                    } else if (parser.equalsName("oleObjects")) {
                        if (this.cacheMap != null) {
                            // cacheMap is filled by the legacyDrawing branch, so OLE objects are
                            // only read after that element. oleRel is the VML path it recorded.
                            parseOleObjects(parser, oleRel, rels);
                        }
                    } else if (parser.equalsName("controls")) {
                        if (this.cellImageLoader != null) {
                            this.cellImageLoader.parseControls(parser, this.cacheMap, rels, level);
                        }
                    } else if (parser.equalsName("legacyDrawing")) {
                        String rid = parser.getAttributeValueINS("id");
                        String vmlPath = rels.getTargetById(rid);
                        if (vmlPath != null) {
                            vmlPath = vmlPath.substring(vmlPath.indexOf("/") + 1);
                            vmlPath = resolveInExtractDir(this.context.extractDir + "xl/" + vmlPath);
                        }
                        oleRel = vmlPath;
                        String commentPath = rels.findTargetsByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments");
                        if (commentPath != null) {
                            commentPath = commentPath.substring(commentPath.indexOf("/") + 1);
                            commentPath = resolveInExtractDir(this.context.extractDir + "xl/" + commentPath);
                        }
                        this.context.getStore().attach(this.docModel.getBinder().getSession());
                        if (this.cellImageLoader == null) {
                            this.cellImageLoader = new DrawingXmlReader(this.sheet, this.context);
                        } else {
                            this.cellImageLoader.setSheet(this.sheet);
                        }
                        this.cellImageLoader.loadDrawing(this, vmlPath, commentPath, this.cellGrid, this.convertRefs);
                        if (this.compat) {
                            applyCompatFixes();
                        }
                        HashMap preShapes = this.cellImageLoader.getPreexistingShapes();
                        if (preShapes != null) {
                            // A copy of the pre-existing shapes is kept for the oleObjects and
                            // controls branches. flag1 then makes the shape layers get saved at
                            // the end.
                            this.cacheMap = (HashMap) preShapes.clone();
                            flag1 = true;
                        }
                    }
                }
            }
        }
        parser.close();

        // A custom height from sheetFormatPr is recorded only if it has not already been applied.
        if (this.hasCustomHeight && !this.customHeightApplied) {
            this.docModel.setAt(201, 5, 1);
        }

        // Covers a missing sheetFormatPr, or one that left the default column width at 0.
        if (this.defaultColWidth == 0.0d) {
            initDefaultFont();
        }
        if (colorTable != null) {
            docModel.setAt(210, 16, colorTable.toArray());
            colorTable.clear();
            colorTable = null;
        }
        if (this.cacheMap != null) {
            cacheMap.clear();
            cacheMap = null;
        }

        if (drawingRel != null) {
            this.context.getStore().attach(this.docModel.getBinder().getSession());
            if (this.cellImageLoader == null) {
                this.cellImageLoader = new DrawingXmlReader(
                    this.sheet, this.context.readRelationshipsOf(drawingRel), this.context);
            } else {
                this.cellImageLoader.initialize(this.sheet, this.context.readRelationshipsOf(drawingRel), this.context);
            }
            // Anchor mode is 0 for a worksheet part, 3 for a chartsheet part when the caller
            // passes isChartSheet, and 1 otherwise.
            int mode = chartSheetFlag == 0 ? 0 : (isChartSheet ? 3 : 1);
            flag1 |= this.cellImageLoader.parseAnchors(drawingRel, mode, chartSheetZoomFlag, this);
            this.cellImageLoader.clearCaches();
        }

        if (this.anchorMode > -1) {
            AttributeCell cell = (AttributeCell) this.cache.get(this.columnIndex);
            if (cell == null) {
                cell = (AttributeCell) this.sheet.getCellObject(this.colOffset, this.anchorMode);
                if (cell == null) {
                    cell = new AttributeCell(this.columnIndex);
                } else {
                    cell.withAttrIndex(this.columnIndex);
                }
            }
            this.sheet.setCellData(this.colOffset, this.anchorMode, cell);
        }

        if (rels != null && rels.hasRelationships()) {
            String[] fileName = rels.findTargetArrayByType("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable");
            if (fileName != null && fileName.length > 0) {
                if (this.formatOverrides == null) {
                    this.formatOverrides = new LinkedHashMap<>();
                }
                this.formatOverrides.put(this.sheet.getName(), fileName);
            }
        }

        if (this.hiddenRows != null && this.hiddenRows.size() != 0) {
            if (this.context.packageFile.rowSettings == null) {
                this.context.packageFile.rowSettings = new HashMap<>();
            }
            // Keyed by sheet.size(). The collected indices are grouped into consecutive runs
            // before storing.
            this.context.packageFile.rowSettings.put(this.sheet.size(), ObjectLayouter.groupConsecutiveIndices(this.hiddenRows));
        }
        if (this.colInfo != null && this.colInfo.size() != 0) {
            if (this.context.packageFile.colSettings == null) {
                this.context.packageFile.colSettings = new HashMap<>();
            }
            this.context.packageFile.colSettings.put(this.sheet.size(), ObjectLayouter.groupConsecutiveIndices(this.colInfo));
        }

        if (flag1) {
            ((app.chart.interaction.SheetShapeModel) this.sheet.getShapeModel()).saveLayers();
        }

        this.pageSetup.putObject(this.cellCount, 23, this.fontCount);

        // Scales are zeroed when neither cellValues slot holds an entry for this sheet, so stale
        // values from an earlier sheet are not written.
        if (this.cellValues == null || (this.cellValues[0][this.columnIndex2] == null && this.cellValues[1][this.columnIndex2] == null)) {
            this.scaleY = 0.0d;
            this.scaleX = 0.0d;
        }
        this.pageSetup.putDouble(this.cellCount, 12, Precision.roundToDevice(this.scaleX));
        this.pageSetup.putDouble(this.cellCount, 14, Precision.roundToDevice(this.scaleY));

        if (this.externalBooks2 != null) {
            Hashtable books = (Hashtable) this.externalBooks2.get(this.columnIndex2);
            if (books != null) {
                applySolverParams(books);
            }
        }
        this.cellGrid.removeDataBaseObject(this.sheet.getBinder(), this.sheet.size(), this.styleTable);
        if (hasAutoFilter) {
            app.outline.bar.OutlineController.applyFlagsToSheet(this.workbook, this.sheet, true);
        }
        if (hasCalcChain) {
            app.outline.bar.OutlineController.applyFlagsToSheet(this.workbook, this.sheet, false);
        }
        if (hasAutoFilter || hasCalcChain) {
            app.outline.bar.OutlineController.clearCaches();
        }

        Vector undoLog = this.cellGrid.undoLog;
        if (undoLog != null) {
            int count = undoLog.size();
            if (count > 0) {
                int[] indices = new int[count];
                for (int i = count - 1; i >= 0; i--) {
                    // Each undo entry is replaced by its index in docModel, and the result is
                    // stored as one int array.
                    Object[] key = new Object[] { undoLog.elementAt(i) };
                    indices[i] = this.docModel.indexOfAll(key);
                }
                docModel.setAt(210, 14, indices);
            }
            this.borderList.clear();
            this.borderList = null;
        }

        if (externalRefs != null && externalRefs.size() > 0) {
            if (attributeTable != null) {
                int size0 = attributeTable.length;
                for (int row = 0; row < size0; row++) {
                    Object[] property = attributeTable[row];
                    // Each row with macroId > -1 becomes a four-element record: property[0], the
                    // row, a CellRange built from property[0], row, property[1], row, and
                    // property[7]. The docModel index of that record then replaces slot macroId in
                    // externalRefs. Rows are nulled as they are consumed.
                    if (property != null) {
                    	int macroId = (Integer) property[3];
                        if (macroId > -1) {
                            Object[] cellRange = new Object[4];
                            cellRange[0] = (Integer) property[0];
                            cellRange[1] = row;
                            cellRange[2] = new CellRange(
                                (Integer) property[0],
                                row,
                                (Integer) property[1],
                                row);
                            cellRange[3] = property[7];

                            int roid = macroId;
                            macroId = docModel.indexOfAll(cellRange);
                            externalRefs.set(roid, macroId);
                        }
                        attributeTable[row] = null;
                    }
                }
                attributeTable = null;
            }
            docModel.setAt(210, 15, externalRefs.toArray());
            externalRefs.clear();
            externalRefs = null;
        }
        if (cfList != null && cfList.size() > 0) {
            docModel.setAt(210, 7, cfList.toArray());
            cfList.clear();
            cfList = null;
        }
        if (dataBaseFound) {
            trimOversizedRanges();
        }
        // End-of-sheet reset, so the next sheet starts with empty collections. compat is public
        // and is set back to false here, so a caller must set it again before each sheet that
        // needs it.
        if (this.hiddenRows != null) {
			this.hiddenRows.clear();
		}
        if (this.colInfo != null) {
			this.colInfo.clear();
		}
        if (this.autoFilters != null) {
			this.autoFilters.clear();
		}
        if (this.cacheMap != null) {
            this.cacheMap.clear();
            this.cacheMap = null;
        }
        this.linkCount = 0;
        this.autoRecalc = false;
        this.compat = false;
        cellStore3 = null;
        this.priorities = null;
    }

    /**
     * Canonicalises both paths, so ".." segments and symbolic links are resolved before the prefix
     * test. Path.startsWith compares whole name elements, so a sibling directory whose name merely
     * begins with the extract directory's name does not match. Returns the path as given (not the
     * canonical one) only when it lies inside extractDir; otherwise it returns null. Null input
     * gives null.
     */
    private String resolveInExtractDir(String path) throws IOException {
        if (path == null) {
            return null;
        }
        File base = new File(String.valueOf(this.context.extractDir)).getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        return target.toPath().startsWith(base.toPath()) ? path : null;
    }

    /**
     * A missing or unparsable number falls back to -1 through parseDouble's default, and any value
     * at or below -1 leaves the current setting alone.
     */
    private void readSheetFormatPr(KXmlParser parser) throws Exception {
        double rh;
        int baseColWidth;
        String attributeValue = parser.getAttributeValue("defaultRowHeight");
        if (attributeValue != null && (rh = NumberParser.parseDouble(attributeValue, -1.0d)) > -1.0d) {
            // The row height is converted to device units. That unit value is shared by the sheet
            // line width and the grid's default index.
            this.defaultFontSize = (int) Precision.intToDevice(rh);
            this.hasDefaultRowHeight = true;
            this.docModel.setAt(201, 6, rh);
            this.sheet.assignLineWidth(this.defaultFontSize);
            this.cellGrid.setDefaultIndex(this.defaultFontSize);
        }
        String attributeValue2 = parser.getAttributeValue("customHeight");
        if ("1".equals(attributeValue2)) {
            this.hasCustomHeight = true;
        }
        if ("1".equals(parser.getAttributeValue("zeroHeight"))) {
            Integer option = (Integer) this.docModel.getAt(201, 4);
            // Sets bit 1 of the option word and keeps the bits already present.
            this.docModel.setAt(201, 4, (option != null ? option.intValue() : 0) | 1);
            this.cellGrid.setForceRedraw(true);
        }
        this.defaultColWidth = 0.0d;
        String baseWidthStr = parser.getAttributeValue("baseColWidth");
        if (baseWidthStr != null && (baseColWidth = (int) NumberParser.parseDouble(baseWidthStr, -1.0d)) > 0) {
            // baseColWidth n gives (n + 1) * 8. For example, 8 gives 72. It stays in force unless
            // defaultColWidth below replaces it.
            this.defaultColWidth = ((baseColWidth + 1) * 8);
        }
        initDefaultFont();
        String defaultColWidthStr = parser.getAttributeValue("defaultColWidth");
        if (defaultColWidthStr != null) {
            double width = NumberParser.parseDouble(defaultColWidthStr, -1.0d);
            if (width > -1.0d) {
                // Character width times the attribute. For example, 7 * 8.43 = 59.01, which rounds
                // half-up to 59. An unparsable attribute keeps the baseColWidth value.
                this.defaultColWidth = this.defaultCharWidth * width;
            }
            // A zero width sets bit 2 of the option word instead of being rounded.
            if (this.defaultColWidth == 0.0d) {
                Integer option2 = (Integer) this.docModel.getAt(201, 4);
                this.docModel.setAt(201, 4, (option2 != null ? option2.intValue() : 0) | 2);
            } else {
                this.defaultColWidth = (int) (this.defaultColWidth + 0.5d);
            }
        }
        this.docModel.setAt(201, 7, Precision.intToUnits(this.defaultColWidth));
        String rl = parser.getAttributeValue("outlineLevelRow");
        if (rl != null) {
            // outlineLevelRow only needs to be present, and any value counts. It drives
            // applyFlagsToSheet(..., true) after parsing, and outlineLevelCol drives the false
            // call.
            this.hasAutoFilter = true;
        }
        String cl = parser.getAttributeValue("outlineLevelCol");
        if (cl != null) {
            this.hasCalcChain = true;
        }
    }

    private void readDimension(KXmlParser parser) {
        this.currentRange = toRange(parser.getAttributeValue("ref"));
        if (this.currentRange != null) {
            int rows = this.currentRange.rows;
            int cols = this.currentRange.cols;
            if (rows > 0 && cols > 0) {
                rows = rows == 0 ? 1 : rows;
                cols = cols == 0 ? 1 : cols;
                this.cellGrid.putCell(rows, cols, null);
            }
        }
    }

    private void readSheetPr(KXmlParser parser) throws Exception {
        // Consumes events up to the closing sheetPr tag, so the caller's loop resumes after the
        // element.
        while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("sheetPr")) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.equalsName("tabColor")) {
                    Color tabColor = parseTabColor(parser);
                    if (tabColor != null) {
						this.docModel.setAt(201, 27, tabColor.getRGB());
					}
                } else if (parser.equalsName("outlinePr")) {
                    // Both flags default to 1 and a value is stored only when at least one is "0".
                    // Starting from 1 or -2 (all bits but bit 0), bit 1 is set or cleared by
                    // summaryRight. For example, below=0 and right=1 gives -2, below=1 and right=0
                    // gives 1, and both 0 gives -4.
                    int sumAB = "0".equals(parser.getAttributeValue("summaryBelow")) ? 0 : 1;
                    int sumAR = "0".equals(parser.getAttributeValue("summaryRight")) ? 0 : 1;
                    if (sumAB == 0 || sumAR == 0) {
                        int flag = sumAB != 0 ? 1 : -2;
                        byte b = sumAR != 0 ? (byte) (flag | 2) : (byte) (flag & -3);
                        this.docModel.putObject(217, 1, new byte[] { b, 0, 0 });
                    }
                } else if (parser.equalsName("pageSetUpPr")) {
                    String fitToPage = parser.getAttributeValue("fitToPage");
                    // Only "true" or "1" set bit 4. Any other value, including an absent one,
                    // clears it.
                    if ("true".equalsIgnoreCase(fitToPage) || "1".equalsIgnoreCase(fitToPage)) {
                        this.fontCount |= 4;
                    } else {
                        this.fontCount &= -5;
                    }
                }
            }
        }
    }

    /**
     * Precedence is auto (which gives null), then indexed, then rgb, then theme. A non-numeric
     * indexed value throws NumberFormatException.
     */
    private Color parseTabColor(XmlPullParser parser) {
        if (parser.getAttributeValue("auto") != null) {
            return null;
        }
        String indexed = parser.getAttributeValue("indexed");
        if (indexed != null) {
            int rgb = Integer.parseInt(indexed);
            // Indices 0–7 are shifted to 8–15. Only 8–63 are looked up, and anything larger (or
            // negative) gives null.
            if (rgb <= 7) {
                rgb += 8;
            }
            if (rgb > 7 && rgb <= 63) {
                return this.indexedColors[rgb];
            }
        } else {
            String rgb2 = parser.getAttributeValue("rgb");
            if (rgb2 != null) {
                // Eight-digit ARGB loses its first two (alpha) characters. For example, "FF1F4E79"
                // becomes "1F4E79".
                if (rgb2.length() == 8) {
                    rgb2 = rgb2.substring(2, rgb2.length());
                }
                return this.context.parseColor(rgb2);
            }
            String theme = parser.getAttributeValue("theme");
            if (theme != null) {
                String tint = parser.getAttributeValue("tint");
                Color tintColor = palette.tintColor(theme);
                // A tint is applied only when the theme colour resolves. Without a tint, the theme
                // colour is returned as is.
                if (tintColor != null && tint != null) {
                    tintColor = palette.applyTint(tintColor, NumberParser.parseFloatValue(tint));
                }
                return tintColor;
            }
        }
        return null;
    }

    /**
     * Reads oleObjects until its end tag, turning cached shapes into OLE or equation objects and
     * applying each one's anchor. It needs cacheMap and base to be non-null, and a numeric
     * shapeId, before any shape is changed.
     */
    private void parseOleObjects(XmlPullParser parser, String base, Relationships rel) throws Exception {
        int type;
        boolean isChoice=false;
        if(this.context.strictNamespace){
            isChoice=true;
        }
        ShapeObject shape = null;
        OleObject solid=null;
        // Only the Choice branch of alternate content is read. Fallback clears isChoice, so its
        // oleObject, objectPr and anchor elements are skipped. In strict namespace mode isChoice
        // starts true, so elements outside any Choice are read too.
        while((type=parser.next())!=XmlPullParser.END_TAG||!parser.equalsName("oleObjects")){
            if(parser.getEventType()==KXmlParser.START_TAG){
                boolean isEquEmbed=false;
                if(parser.equalsName("Choice")){
                    isChoice=true;
                    // Clearing solid here stops a later objectPr from attaching its path to the
                    // object built in an earlier Choice.
                    solid=null;
                    continue;
                }
                else if(parser.equalsName("Fallback")){
                    isChoice=false;
                    continue;
                }
                else if(parser.equalsName("oleObject")&&isChoice){
                    shape = null;
                    String progID=parser.getAttributeValue("progId");
                    String spID=parser.getAttributeValue("shapeId");
                    String aspect=parser.getAttributeValue("dvAspect");
                    String embedID=parser.getAttributeValueINS("id");
                    String link=parser.getAttributeValue("link");
                    int shapeID=NumberParser.parseInt(spID,-1);
                    if("YozoEqu".equals(progID)){//ole公式对象
                        isEquEmbed= loadEquationEmbed(parser, rel);
                        // When the equation loads, the shape comes from cacheMap, which
                        // loadEquationEmbed may have just replaced with the restored object. The
                        // generic OLE branch below is then skipped.
                        if(isEquEmbed){
                            shape=(ShapeObject) this.cacheMap.get(Integer.parseInt(spID));
                        }
                    }
                    if(!isEquEmbed&&this.cacheMap!=null&&base!=null&&shapeID!=-1){
                        shape=(ShapeObject) this.cacheMap.get(shapeID);
                        if(shape!=null){
                            String path=null;
                            if(embedID!=null){
                                path=this.context.resolveRelativePath(rel,embedID,null,0);
                            }
                            else if(link!=null){
                                path=(String) this.dataValidations.get(link);
                                if(path!=null&&path.startsWith("file:///")&&path.length()>8){
                                    path=path.substring(8);
                                }
                            }
                            if(path!=null){
                                // Type 17 marks the shape as an OLE object. It is also unhidden at
                                // line 182.
                                shape.setObjectType(17);
                                solid=new OleObject();
                                SolidContentInterface content=shape.getDataByPointer();
                                if(content instanceof PictureObject){
                                    solid.setSolidObject(shape);
                                    if(solid.getSheet()==null){
                                        solid.setSheet(this.docModel);
                                    }
                                    PictureObject pic=(PictureObject) content;
                                    Color color=pic.getShadowColor();
                                    if(color!=null){
                                        solid.setShadowColor(color);
                                    }
                                    // Only values that differ from the neutral ones (0 for
                                    // offsets, sizes and brightness, 1 for contrast, -1 for effect
                                    // type) are copied, so the OleObject keeps its own defaults
                                    // otherwise.
                                    float nf = pic.getShadowOffsetX();
                                    if(nf!= 0) {
                                        solid.setShadowOffsetX(nf);
                                    }
                                    nf = pic.getShadowOffsetY();
                                    if(nf!= 0) {
                                        solid.setShadowOffsetY(nf);
                                    }
                                    nf = pic.getShadowSizeX();
                                    if(nf!= 0) {
                                        solid.setShadowSizeX(nf);
                                    }
                                    nf = pic.getShadowSizeY();
                                    if(nf!= 0) {
                                        solid.setShadowSizeY(nf);
                                    }
                                    nf = pic.getContrast();
                                    if(nf!= 1) {
                                        solid.setContrast(nf);
                                    }
                                    nf = pic.getBrightness();
                                    if(nf!= 0) {
                                        solid.setBrightness(nf);
                                    }

                                    int effectType = pic.getEffectType();
                                    if(effectType != -1) {
                                        solid.setEffectType(effectType);
                                    }

                                }

                                // The OleObject takes the place of the shape's data in table 48,
                                // but only when the shape already has a data pointer.
                                if(shape.getDataPointer()!=-1){
                                    this.docModel.replaceItem(48, shape.getDataPointer(), solid);
                                }

                                solid.setMetaFilePath(path);
                                // Only the exact value DVASPECT_ICON gives display type 1; a
                                // missing or other aspect gives 0.
                                if("DVASPECT_ICON".equals(aspect)){
                                    solid.setDisType(1);
                                }else {
                                    solid.setDisType(0);
                                }
                                if(progID!=null){
                                    solid.setProgId(progID);
                                }
                                

                                shape.setHide(0);
                                if(solid.getSheet()==null){
                                    solid.setSheet(this.docModel);
                                }
                            }
                        }
                    }
                }
                else if(parser.equalsName("objectPr")&&isChoice){
                    String id=parser.getAttributeValueINS("id");
                    if(id!=null){
                        String path=this.context.resolveRelativePath(rel,id,null,0);
                        // solid is null when no preceding oleObject in this Choice produced a
                        // path, and then the path is dropped.
                        if(path!=null&&solid!=null){
                            solid.setPath(path);
                            if(solid.getSheet()==null){
                                solid.setSheet(this.docModel);
                            }
                        }
                    }
                    // Cells stay -1 and scales stay 0 when from or to is absent, and these values
                    // are still written to the shape below.
                    int startColumn=-1;
                    int startRow=-1;
                    int endColumn=-1;
                    int endRow=-1;
                    float startColScale=0;
                    float startRowScale=0;
                    float endColScale=0;
                    float endRowScale=0;
                    while((type=parser.next())!=XmlPullParser.END_TAG||!parser.equalsName("objectPr")){
                        if(parser.getEventType()==KXmlParser.START_TAG){
                            if(parser.equalsName("anchor")&&isChoice){
                                if(shape!=null){
                                    int moveWCells=NumberParser.parseInt(parser.getAttributeValue("moveWithCells"),0);
                                    int sizeWCells=NumberParser.parseInt(parser.getAttributeValue("sizeWithCells"),0);
                                    // sizeWithCells=1 wins whatever moveWithCells says. Move-only
                                    // gives 1, and anything else, including both absent, gives 2.
                                    if(sizeWCells==1){
                                        shape.setCellPosition(0);
                                    }
                                    else if(moveWCells==1&&sizeWCells==0){
                                        shape.setCellPosition(1);
                                    }
                                    else{
                                        shape.setCellPosition(2);
                                    }
                                }
                            }
                            else if(parser.equalsName("from")&&isChoice){
                                while((type=parser.next())!=XmlPullParser.END_TAG||!parser.equalsName("from")){
                                    if(parser.getEventType()==KXmlParser.START_TAG){
                                        if(parser.equalsName("col")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                startColumn=NumberParser.parseInt(parser.getText(),-1);
                                            }
                                        }
                                        else if(parser.equalsName("colOff")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                // Offsets are in EMU; dividing by 12700 gives
                                                // points, which are then scaled to pixels. For
                                                // example, 127000 EMU is 10 points.
                                                float sc=NumberParser.parseInt(parser.getText(),-1)/12700f;
                                                startColScale=sc*DlgUtility.POINT_TO_PIXEL;
                                            }
                                        }
                                        else if(parser.equalsName("row")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                startRow=NumberParser.parseInt(parser.getText(),-1);
                                            }
                                        }
                                        else if(parser.equalsName("rowOff")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                float sc=NumberParser.parseInt(parser.getText(),-1)/12700f;
                                                startRowScale=sc*DlgUtility.POINT_TO_PIXEL;
                                            }
                                        }
                                    }
                                }
                            }
                            else if(parser.equalsName("to")&&isChoice){
                                while((type=parser.next())!=XmlPullParser.END_TAG||!parser.equalsName("to")){
                                    if(parser.getEventType()==KXmlParser.START_TAG){
                                        if(parser.equalsName("col")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                endColumn=NumberParser.parseInt(parser.getText(),-1);
                                            }
                                        }
                                        else if(parser.equalsName("colOff")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                float sc=NumberParser.parseInt(parser.getText(),-1)/12700f;
                                                endColScale=sc*DlgUtility.POINT_TO_PIXEL;
                                            }
                                        }
                                        else if(parser.equalsName("row")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                endRow=NumberParser.parseInt(parser.getText(),-1);
                                            }
                                        }
                                        else if(parser.equalsName("rowOff")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                float sc=NumberParser.parseInt(parser.getText(),-1)/12700f;
                                                endRowScale=sc*DlgUtility.POINT_TO_PIXEL;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if(shape!=null){
                        // The mismatch test must run before the setters at line 322, which
                        // overwrite the shape's cells. It only fires for object type 27 whose
                        // cached anchor differs from the one just read from the file.
                        boolean b1=((shape.getObjectType()==27)
                                &&(((shape.getStartRow()!=startRow)||shape.getStartColumn()!=startColumn)||(shape.getEndRow()!=endRow||shape.getEndColumn()!=endColumn)));
                        if(b1){
                            AnchorGeometry geom=new AnchorGeometry();
                            geom.startRow=startRow;
                            geom.startColumn=startColumn;
                            geom.startHorScale=startColScale;
                            geom.startVerScale=startRowScale;

                            geom.endRow=endRow;
                            geom.endColumn=endColumn;
                            geom.endHorScale=endColScale;
                            geom.endVerScale=endRowScale;
                            // The geometries map on the package file is created lazily and shared
                            // by every part parsed with this context.
                            if(this.context.packageFile.geometries==null){
                                this.context.packageFile.geometries=new HashMap< Integer, AnchorGeometry>();
                            }
                            int objectID = shape.getObjectID();
                            Set set=this.context.packageFile.geometries.keySet();
                            boolean ifContainsKey=set.contains(objectID);
                            if(ifContainsKey) {
                                // Object IDs must be unique keys in the shared geometries map, so
                                // a taken ID is bumped until free. For example, if 5 and 6 are
                                // already stored, a shape with ID 5 is renumbered to 7 before its
                                // geometry is put.
                                while(ifContainsKey) {
                                    objectID++;
                                    ifContainsKey = set.contains(objectID);
                                }
                                shape.resetObjectID();
                                shape.setObjectID(objectID);
                            }
                            this.context.packageFile.geometries.put(objectID,geom);
                        }
                        shape.setStartRow(startRow);
                        shape.setStartColumn(startColumn);
                        shape.setStartCellHorScale(startColScale);
                        shape.setStartCellVerScale(startRowScale);
                        shape.setEndRow(endRow);
                        shape.setEndColumn(endColumn);
                        shape.setEndCellHorScale(endColScale);
                        shape.setEndCellVerScale(endRowScale);
                    }

                }
            }
        }

    }

    /**
     * Returns true when an equation object was restored for the shapeId. It needs both shapeId and
     * a relationship id, and the resolved file must exist.
     */
    private boolean loadEquationEmbed(XmlPullParser parser, Relationships rel) {
        String spID=parser.getAttributeValue("shapeId");
        String embedID=parser.getAttributeValueINS("id");
        if(embedID!=null&&spID!=null){
            String path=this.context.resolveRelativePath(rel,embedID,null,0);
            if(path!=null&&new File(path).exists()){
                try{
                    // copies the embedded equation stream into a temporary .bin file
                    ChartData sheet = new ChartData();
                    sheet.load(null,new File(path), false);
                    if(sheet.embeddedPart!=null){
                        DataStream equStream=sheet.getStream("equ_embed",false);
                        // The part starts with a length prefix. A missing part gives -1, and a
                        // length larger than the source file is rejected before allocating, so the
                        // original path is kept.
                        int len=equStream!=null?equStream.readVarInt():-1;
                        if(len>=0&&len<=new File(path).length()){
                            byte[] data=new byte[len];
                            equStream.readBytes(data,0,data.length);
                            equStream.flushStream();
                            // The extracted bytes go to a new temp .bin file, and that file is
                            // what is restored below.
                            String tmpPath=BitFlags.createTempFileName(".bin");
                            equStream=BitFlags.openStream(tmpPath,"rw",data.length,false);
                            equStream.writeByteArray(data);
                            equStream.flushStream();
                            path=tmpPath;
                        }
                    }

                    sheet.close();
                }
                catch(Exception e){
                }
                ISolidObject solid=ObjectLayouter.restoreClipObject(path, this.docModel,12,null);
                // Type 15 is attached to the cached shape in place. It returns false when no shape
                // is cached under the shapeId.
                if(solid!=null&&solid.getObjectType()==15){
                    ShapeObject cell=(ShapeObject) this.cacheMap.get(Integer.parseInt(spID));
                    if(cell!=null){
                        if(solid.getDataByPointer()!=null){
                            solid.getDataByPointer().setSolidObject(cell);
                        }
                        cell.setDataPointer(solid.getDataPointer());
                        cell.setObjectType(15);

                        // A shape of type 75 has its preset switched to type 1.
                        if(cell.getShapeType()== 75){
                            PresetShape shape=(PresetShape) cell.getShapeByPointer();
                            shape.setType(1);
                            cell.setShapeByPointer(shape);;
                        }
                        return true;
                    }
                    else{
                        return false;
                    }

                }
                else if(solid!=null&& solid.getObjectType()==27){
                    ShapeObject cell=(ShapeObject) this.cacheMap.get(Integer.parseInt(spID));
                    if(cell!=null&&cell.getColumnNumber()!=-1){
                        solid.setFillAttLib(cell.getFillAttLib());
                        solid.setLineAttLib(cell.getLineAttLib());
                        solid.setLineOtherLib(cell.getLineOtherLib());
                        int columnNumber=cell.getColumnNumber();
                        this.docModel.replaceItem(49,columnNumber, solid);
                        solid.setColumnNumber(columnNumber);
                        this.cacheMap.put(Integer.parseInt(spID), (ShapeObject) solid);
                        ISolidObject parent = (ISolidObject) cell.getParentObject();
                        if(parent != null && parent instanceof GroupShape) {// 增加父子关系
                            solid.setParentObject(parent);
                            solid.setPositionID(parent.getPositionID());
                            ((GroupShape) parent).invalidateGroup();
                        } else {
                            solid.setPositionID(cell.getPositionID());
                        }
                    }
                    return true;
                }
                else{
                    return false;
                }
            }
            else{
                return false;
            }
        }
        return false;
    }

    /**
     * Reads extension settings for the current sheet. Page values go to the row given by cellCount
     * in pageSetup.
     */
    private void parseExtLst(KXmlParser parser, CellStyle cellStyle, CellStyle style) throws Exception {
        int type;
        while((type=parser.next())!=XmlPullParser.END_TAG||!parser.equalsName("extLst")){
            if(parser.getEventType()==KXmlParser.START_TAG){
                if(parser.equalsName("paperSize")){
                    String width=parser.getAttributeValue("width");
                    // A missing or unparsable width or height falls back to 595.35 or 842.
                    double w=NumberParser.parseDouble(width, 595.3499755859375);
                    this.pageSetup.putDouble(this.cellCount, 5,w);
                    String height=parser.getAttributeValue("height");
                    double m=NumberParser.parseDouble(height,842.0);
                    this.pageSetup.putDouble(this.cellCount, 6,m);
                }
                else if(parser.equalsName("gutter")){
                    String val=parser.getAttributeValue("val");
                    double v=NumberParser.parseDouble(val,0);
                    this.pageSetup.putDouble(this.cellCount, 17,v);
                    val=parser.getAttributeValue("pos");
                    int s=NumberParser.parseInt(val,0);
                    // Bit 0 of pos sets 0x20 and bit 1 sets 0x40000. Both may be set together, and
                    // bits are only ever added here, never cleared.
                    if((s&1)!=0){
                        this.fontCount|=0x20;
                    }
                    if((s&2)!=0){
                        this.fontCount|=0x40000;
                    }
                }
                else if(parser.equalsName("conditionalFormatting")){
                    // Both conditional formatting readers are called, in this order, for the same
                    // element.
                    this.readConditionalFormatting(parser, cellStyle);;
                    this.readConditionalFormatting2(parser, cellStyle);
                }
                else if(parser.equalsName("dataValidations")){
                    this.readDataValidations(parser, style);
                }
                else if(parser.equalsName("mulValidations")){
                    this.readMulValidations(parser);
                }
            }
        }
    }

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
                        CellStyle2 cs = new CellStyle2(workbook.getDocument());
                        readDxf(i, cs, false, false);
                        dxfs[0] = workbook.getSheetFlags().countStyle(cs);
                    }
                    i = p.getAttributeValue("tableBorderDxfId");
                    if (i != null) {
                        if (dxfs == null) {
                            dxfs = new int[6];
                            Arrays.fill(dxfs, -1);
                        }
                        CellStyle2 cs = new CellStyle2(workbook.getDocument());
                        readDxf(i, cs, false, false);
                        dxfs[1] = workbook.getSheetFlags().countStyle(cs);
                    }
                    i = p.getAttributeValue("headerRowDxfId");
                    if (i != null) {
                        if (dxfs == null) {
                            dxfs = new int[6];
                            Arrays.fill(dxfs, -1);
                        }
                        CellStyle2 cs = new CellStyle2(workbook.getDocument());
                        readDxf(i, cs, false, false);
                        dxfs[2] = workbook.getSheetFlags().countStyle(cs);
                    }
                    i = p.getAttributeValue("headerRowBorderDxfId");
                    if (i != null) {
                        if (dxfs == null) {
                            dxfs = new int[6];
                            Arrays.fill(dxfs, -1);
                        }
                        CellStyle2 cs = new CellStyle2(workbook.getDocument());
                        readDxf(i, cs, false, false);
                        dxfs[3] = workbook.getSheetFlags().countStyle(cs);
                    }

                    i = p.getAttributeValue("totalsRowDxfId");
                    if (i != null) {
                        if (dxfs == null) {
                            dxfs = new int[6];
                            Arrays.fill(dxfs, -1);
                        }
                        CellStyle2 cs = new CellStyle2(workbook.getDocument());
                        readDxf(i, cs, false, false);
                        dxfs[4] = workbook.getSheetFlags().countStyle(cs);
                    }
                    i = p.getAttributeValue("totalsRowBorderDxfId");
                    if (i != null) {
                        if (dxfs == null) {
                            dxfs = new int[6];
                            Arrays.fill(dxfs, -1);
                        }
                        CellStyle2 cs = new CellStyle2(workbook.getDocument());
                        readDxf(i, cs, false, false);
                        dxfs[5] = workbook.getSheetFlags().countStyle(cs);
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
                        CellStyle2 cs = new CellStyle2(workbook.getDocument());
                        readDxf(i, cs, false, false);
                        dataDxfs.add(workbook.getSheetFlags().countStyle(cs));
                    }
                    else {
                        dataDxfs.add(-1);
                    }
                    i = p.getAttributeValue("headerRowDxfId");
                    if (i != null) {
                        if (headerRowDxfs == null)
                            headerRowDxfs = new IntList();
                        CellStyle2 cs = new CellStyle2(workbook.getDocument());
                        readDxf(i, cs, false, false);
                        headerRowDxfs.add(workbook.getSheetFlags().countStyle(cs));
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
                            CellStyle2 cs = new CellStyle2(workbook.getDocument());
                            readDxf(i, cs, false, false);
                            totalsRowDxfs.add(workbook.getSheetFlags().countStyle(cs));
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
                        sheet.setCellObject(rowIndex, colIndex, ((CellValue) value).getPayload());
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

        colorTable.add(docModel.indexOfAll(b));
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
                    list.add(NumberParser.toInt(sRow));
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
            return DlgUtility.fromCentimeters(NumberParser.parseFloat(length.substring(0,
                    length.length() - 2), -1.0f) / 10f);
        } else if (length.endsWith("cm")) {
            return DlgUtility.fromCentimeters(NumberParser.parseFloat(length.substring(0,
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

    private void readMergeCells(KXmlParser p) throws Exception {
        CellStyle2 st = new CellStyle2(this.workbook.getDocument());
        st.merged = true;
        st.spanned = true;
        int style = -1;

        if (this.hasStyles) {
            style = this.styleSheet.countStyle(st);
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
                        this.cellGrid.applyRangeStyle(firstRow, firstCol, lastRow, lastCol, style, borderDict, hashtable, cell, this.workbook.getDocument());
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
            AppContext2 ac = docFlags.getApp();
            if (ac.progress != null && progress > 0 && progress <= 90 && !dirty) {
                ac.progress.setValue(progress);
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
                ProtectionHandler.storePasswordHash(this.sheet, hashValue, saltValue, NumberParser.parseInt(spinCount, 0));
                ProtectionHandler.setProtectionFlags(this.sheet, flags);
            } else {
                int password = -1;
                String passwordStr = atts.getAttributeValue("password");
                if (passwordStr != null && passwordStr.length() > 0) {
                    password = NumberParser.parseInt("0x".concat(passwordStr), -1);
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
                        pwd = NumberParser.parseInt("0x".concat(passwordStr), -1);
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
            int pivot = NumberParser.parseInt(key.getText().replace("区域", ""), 0);
            int low = start;
            int high = end;

            while (low < high) {
                while (low < high && NumberParser.parseInt(((DefinedName)arr[high]).getText().replace("区域", ""), 0) > pivot) {
                    --high;
                }

                if (low < high) {
                    arr[low++] = arr[high];
                }

                while (low < high && NumberParser.parseInt(((DefinedName)arr[low]).getText().replace("区域", ""), 0) < pivot) {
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
        if (this.externalBooks2 == null) {
            this.externalBooks2 = new Hashtable();
        }

        Hashtable<Integer, String> hashtable = (Hashtable<Integer, String>) this.externalBooks2.get(book);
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
        this.externalBooks2.put(book, hashtable);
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
            if (dn == null || dn.getSize() != this.sheet.size() || !"DataBase".equals(dn.getText())) {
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

	/**
	 * Returns {column, row}, both 1-based, with letters read as base 26. For example "AB12" gives
	 * {28, 12}. An empty string gives {0, 0}.
	 */
	private int[] parseCellRef(String refStr) {
		
		int len = refStr.length(); // 单元格字符长度
		int[] result = new int[2];
		if(len < 0) {
			return result;
		}
		refStr = refStr.toUpperCase(); // 转换为大写字符
		char[] lastC = new char[refStr.length()]; // 可能用不到，直接创建
		char[] c = refStr.toCharArray(); // A~Z
		for(int i=0; i<len; i++) {
			int col = (c[i] - 'A') + 1;
			// Digits fall below 'A' by more than one, so the first digit makes col negative and
			// the rest of the string is read as the row.
			if(col < 0) {
				// 用来获取行
				int row = Integer.parseInt(refStr.substring(i));
				result[1] = row;
				break;
			}
			result[0] = (result[0]*26) + col;
		}
		
		return result;
	}

	private String stripAbsoluteMarkers(String rangeRef) {
		if(textBuffer == null){
			 textBuffer = new StringBuffer();
		 }
		textBuffer.setLength(0);
		textBuffer.append(rangeRef);
		for(int i = 0; i < textBuffer.length(); i++) {
			if(textBuffer.charAt(i) == '$') {
				textBuffer.deleteCharAt(i);
			}
		}
		return textBuffer.toString();
	}

	private int[][] parseRangeList(String refList) {
		if(refList == null || refList.length() == 0){
			return null;
		}
		refList = stripAbsoluteMarkers(refList);
		
		int len = refList.length(); // 字符长度
		// The trailing space makes the loop at i == len flush the last token.
		refList += " ";
		char[] c = refList.toCharArray();
		Vector<String> v = new Vector<String>();
		int brgIndex = 0;
		for(int i=0; i<len+1; i++) {
			// 过滤空格符
			if(c[i] == ' ') {
				v.add(refList.substring(brgIndex, i));
				brgIndex = i + 1;
			}
		}

		// Each entry is {startCol, startRow, endCol, endRow}, zero-based. For example "$A$1:B2 C3"
		// gives {0,0,1,1} and {2,2,2,2}.
		int[][] tempR = new int[v.size()][4];
		String[] tempA = null;
		
		int ir = 0;
		
		for(int d=0; d<tempR.length; d++) {
			String cell = v.get(d);
			if(cell != null) {
				int index = cell.indexOf(":");
				if(index > 0) {
					int[] ref = parseCellRef(cell.substring(0, index));
					tempR[ir][0] = ref[0] - 1;
					tempR[ir][1] = ref[1] - 1;
					ref = parseCellRef(cell.substring(index+1));
					tempR[ir][2] = ref[0] - 1;
					tempR[ir][3] = ref[1] - 1;
					ir++;
				} else {
					int[] ref = parseCellRef(cell);
					tempR[ir][0] = ref[0] - 1;
					tempR[ir][1] = ref[1] - 1;
					tempR[ir][2] = ref[0] - 1;
					tempR[ir][3] = ref[1] - 1;
					ir++;
				}
				
			}
		}
		return tempR;
	}

	/**
	 * Reads sortCondition children until the closing sortState tag. The sort property is stored
	 * only when isPreVi is false and at least one condition was collected.
	 */
	private void readSortState(KXmlParser parser, CellRange sortRange, CellRange bounds, int[] sortStates, Vector tempV, boolean isPreVi) throws Exception {
		// If the bounds span fewer columns than the sort range, the bounds replace the sort range
		// for this read.
		if(bounds != null && bounds.getEndColumn() - bounds.getStartColumn() < sortRange.getEndColumn() - sortRange.getStartColumn()) {
			sortRange = bounds;
		}
		int tempType = 0;
		int orientation = NumberParser.parseInt(parser.getAttributeValue("columnSort"), 0);
		int caseSensitive = NumberParser.parseInt(parser.getAttributeValue("caseSensitive"), 0);
		String sortMethod = parser.getAttributeValue("sortMethod");
		int[] sortCond = null;
		String ref = null;
		Vector tempL = null;
		while(true) { //parse sortCondition
			if(parser.next() == 3 && parser.equalsName("sortState")) {
				if(!isPreVi && tempV != null && tempV.size() > 0) {
					int[][] result = (int[][])tempV.toArray(new int[tempV.size()][]);
					Object[] _v = new Object[7];
					
					// Packs the flags into one byte: orientation in bit 5, case sensitivity in bit
					// 4, and 0x40 for stroke. For example columnSort=1, caseSensitive=1,
					// sortMethod=stroke gives 0x70.
					tempType = (byte)(orientation << 5 | caseSensitive << 4 | ("stroke".equals(sortMethod) ? 0x40 : 0));
					
					_v[4] = (byte)tempType;
					_v[5] = sortRange;
					_v[6] = result;
					_v[3] = 0;
					
					workbook.setAttr(docModel.size(), 210, 8, new int[]{docModel.indexOfAll(_v)});
				}
				break;
			}
			switch(parser.getEventType()) {
				case 2:
					if(parser.equalsName("sortCondition")) {
						if(tempL == null) {
							tempL = new Vector();
						}
						ref = parser.getAttributeValue("ref");
						
						// 避免重复项加入，需要时可从Vector获取
						if(ref != null && !tempL.contains(ref)) {
							tempL.addElement(ref);
							
							CellRange r = parseRanges(ref)[0];
							// A ref past the last sheet row (1048575) or column (16383) ends the
							// whole read with nothing stored.
							if(r == null || r.getStartRow() > 1048575 || r.getStartColumn() > 16383 || r.getEndRow() > 1048575 || r.getEndColumn() > 16383) {
								return;
							}
							// A key beyond the sort range's end column is dropped. Its ref stays
							// in tempL, so later duplicates are dropped too.
							if(r.getEndColumn() > sortRange.getEndColumn()) {
								break;
							}
							int type = 0;
							String presentation = parser.getAttributeValue("sortBy"); //value cellColor fontColor icon
							
							if(presentation != null && !"value".equals(presentation)) {
								if("cellColor".equals(presentation)) {
									type = 0x02;
									sortCond = new int[5];
									sortCond[1] = 1;
									String dxfId = parser.getAttributeValue("dxfId");
									if(dxfId == null) {
										break;
									}
									NodeListParser tempNL2 = (NodeListParser)dxfStyles2.get(dxfId);
									if(tempNL2 != null) {
										tempNL2.setPosition(0);
									}
									if(tempNL2 != null && tempNL2.next() == 2 && tempNL2.equalsName("fill")) {
										CellStyle2 mStyle = new CellStyle2(workbook.getDocument());
										if(readDxfFill(tempNL2, mStyle, null, true)) {
											if(mStyle.hasFillColor) {
												// In preview the style index is stored; otherwise
												// the raw color is stored.
												if(isPreVi) {
													sortCond[3] = styleSheet.indexOfStyle(mStyle);
												} else {
													sortCond[3] = mStyle.fillColor;
												}
											} else {
												sortCond[2] = -1;
											}
										}
									}
								} else if("fontColor".equals(presentation)) {
									type = 0x03;
									sortCond = new int[5];
									sortCond[1] = 2;
									String dxfId = parser.getAttributeValue("dxfId");
									if(dxfId == null) {
										break;
									}
									NodeListParser tempNL2 = (NodeListParser)dxfStyles2.get(dxfId);
									if(tempNL2 != null) {
										CellStyle2 mStyle = new CellStyle2(workbook.getDocument());
										if(readDxfFill(tempNL2, mStyle, null, true)) {
											if(mStyle.hasFontColor) {
												if(isPreVi) {
													sortCond[3] = styleSheet.indexOfStyle(mStyle);
												} else {
													sortCond[3] = mStyle.fontColor.getRGB();
												}
											} else {
												sortCond[2] = -1;
											}
										}
									}
								} else if("icon".equals(presentation)) {
									type = 0x05;
									sortCond = new int[5];
									sortCond[1] = 3;
									String iconSet = parser.getAttributeValue("iconSet");
									String iconId = parser.getAttributeValue("iconId");
									// 有 iconId 时按 icon 的 index 排序
									if(iconId == null) {
										sortCond[2] = -1;
										sortCond[3] = iconSetIndex(iconSet);
									} else {
										sortCond[2] = iconSetIndex(iconSet);
										sortCond[3] = getIconIndex(iconSet, iconId);
									}
								}
								// Colored and icon keys keep descending in slot 4. Value keys keep
								// it in slot 2.
								if(parser.getAttributeValue("descending") != null) {
									sortCond[4] = 1; //desc
								}
							} else {
								sortCond = new int[3];
								// 默认desc false
								if(parser.getAttributeValue("descending") != null) {
									type = 0x01;
									sortCond[2] = 1; //desc
								}
							}
							// Slot 0 is the key's offset from the start of the sort range. With
							// columnSort=1 this is a row offset, otherwise a column offset. For
							// example, key column E in range C:H gives 2.
							int f;
							if(orientation == 1) {
								f = r.getStartRow() - sortRange.getStartRow();
							} else {
								f = r.getStartColumn() - sortRange.getStartColumn();
							}
							sortCond[0] = f;
							// Type codes for sortStates are 0 ascending value, 1 descending value,
							// 2 cell color, 3 font color and 5 icon. Out-of-range offsets are not
							// recorded.
							if(sortStates != null && f >= 0 && f < sortStates.length) {
								sortStates[f] = type;
							}
							if(tempV == null) {
								tempV = new Vector();
							}
							tempV.addElement(sortCond);
							sortCond = null;
						}
					}
					break;
			}
		}
	}

	/**
	 * Returns the index of the entry {range, formats, ids, -, -, states, displayButton}.
	 */
	private int readAutoFilter(KXmlParser parser, CellRange filterRange, boolean isPreVi) throws Exception {
		Object[] _v = new Object[7];
		_v[0] = filterRange;
		int colsNum = filterRange.getColumnCount();
		int[] formats = new int[colsNum];
		int[] ids = new int[colsNum];
		int[] states = new int[colsNum];
		// -1 marks a column with no sort key. readSortState overwrites it with the key's type
		// code.
		for(int i=0; i<states.length; i++) {
			states[i] = -1;
		}
		
		String hButton = null;
		
		int tempColId = -1;
		boolean displayButton = true;
		
		int[] conColors = null;
		
		CellRange sortRange = null;
		Vector tempV = null;
		
		while(true) {
			if(parser.next() == 3 && parser.equalsName("autoFilter")) {
				break;
			}
			if(parser.getEventType() == 2) {
				if(parser.equalsName("filterColumn")) {
					int colId = Integer.parseInt(parser.getAttributeValue("colId"));
					if(colId < 0 || colId >= colsNum) {
						continue;
					}
					
					Object[] filter = new Object[21];
					filter[0] = false;
					filter[1] = 10;
					filter[2] = false;
					filter[3] = 1;
					filter[5] = false;
					filter[6] = 0;
					filter[8] = false;
					filter[9] = 0;
					filter[10] = false;
					filter[11] = false;
					filter[20] = true;
					
					// Once any column has hiddenButton, every later column and the whole filter
					// have their button hidden. showButton is checked only before that happens.
					if(displayButton) {
						hButton = parser.getAttributeValue("hiddenButton");
						if(hButton != null) {
							displayButton = false;
						}
					}
					if(displayButton) {
						hButton = parser.getAttributeValue("showButton"); //优先级低
						if(hButton != null) {
							filter[20] = false;
						}
					} else {
						filter[20] = false;
					}
					
					if(isPreVi) {
						for(int i=filterRange.getStartRow()+1; i<=filterRange.getEndRow(); i++) {
							if(sheet.getRow(i) == null) {
								
								cellGrid.applyFontSize(i, -1, 0, 14.4f, 0, 1, true);
							} else {
								sheet.setRowColor(i, new Color(0x0000ff));
							}
						}
					}
					
					parseFilter(parser, filter, formats, colId, -1);
					
					ids[colId] = docModel.indexOfAll(filter);
					
				} else if(parser.equalsName("sortState")) {
					tempV = new Vector();
					CellRange rs = parseRanges(parser.getAttributeValue("ref"))[0];
					sortRange = rs;
					if(rs != null && rs.getStartRow() <= 1048575 && rs.getStartColumn() <= 16383 && rs.getEndRow() <= 1048575 && rs.getEndColumn() <= 16383) {
						// Runs with isPreVi true, so the sort is not stored as its own property.
						// It only fills states and tempV for the loop below.
						readSortState(parser, rs, filterRange, states, tempV, true);
					}

				}
			}
			
		}
		
		// Default entry for columns without a filterColumn. It has the same defaults as a parsed
		// filter, minus slot 20.
		Object[] _v2 = new Object[11];
		_v2[0] = false;
		_v2[1] = 10;
		_v2[2] = false;
		_v2[3] = 1;
		_v2[5] = false;
		_v2[6] = 0;
		_v2[8] = false;
		_v2[9] = 0;
		_v2[10] = false;
		
		Object[] fe = _v2;
		for(int i=0; i<colsNum; i++) {
			// Index 0 is treated the same as unset.
			if(ids[i] <= 0) {
				formats[i] = 0;
				ids[i] = docModel.indexOfAll(fe);
			}
			// Each sorted column's filter entry gets the sort range and the full condition list.
			if(states[i] >= 0) {
				docModel.setAt(ids[i], 16, sortRange);
				docModel.setAt(ids[i], 17, (int[][])tempV.toArray(new int[tempV.size()][]));
				
			}
		}
		
		_v[1] = formats;
		_v[2] = ids;
		_v[5] = states;
		_v[6] = displayButton;
		
		int index = docModel.indexOfAll(_v);
		
		return index;
	}

	/**
	 * Reads the children of one filterColumn into vals. When filterType is given, it also stores
	 * the column's kind in filterType[col]. Slots: 0 top, 1 top-N count, 2 percent, 3/4 first
	 * operator and value, 5 and/or, 6/7 second operator and value, 11 blank, 12 listed strings, 13
	 * date groups, 14 dynamic period, 9/18 colour or icon. top10, dynamicFilter, colorFilter and
	 * iconFilter return at once, leaving the parser before the end of filterColumn. A negative
	 * flag asks for wildcard detection on customFilter. A positive flag makes filter only set
	 * vals[4].
	 */
	protected void parseFilter(KXmlParser parser, Object[] vals, int[] filterType, int col, int flag) throws Exception {
        Vector strValList = null;
        Vector dateValList = null;
        int filterCount = 0;
        // event 2 is a start tag, event 3 an end tag; stop at the end of <filterColumn>
        while (parser.next() != 3 || !parser.equalsName("filterColumn")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("filter")) {
                    if (flag > 0) {
                        vals[4] = parser.getAttributeValue("val");
                        continue;
                    }
                    if (null == strValList) {
                        strValList = new Vector();
                    }
                    // "_x000a_" is the OOXML escape for a line feed, so values with line breaks
                    // compare against real newlines.
                    strValList.add(parser.getAttributeValue("val").replaceAll("_x000a_", "\n"));
                    continue;
                }
                // Each group becomes an int array whose length follows the grouping: year gives
                // {year}, month gives {year, month}, and so on up to six fields for second. An
                // unknown grouping adds nothing, but the list is still created. A missing
                // attribute makes parseInt throw.
                if (parser.equalsName("dateGroupItem")) {
                    if (null == dateValList) {
                        dateValList = new Vector();
                    }
                    String grouping = parser.getAttributeValue("dateTimeGrouping");
                    if ("year".equals(grouping)) {
                        int[] groupVal = new int[]{Integer.parseInt(parser.getAttributeValue("year"))};
                        dateValList.add(groupVal);
                        continue;
                    }
                    if ("month".equals(grouping)) {
                        int[] groupVal = new int[]{Integer.parseInt(parser.getAttributeValue("year")), Integer.parseInt(parser.getAttributeValue("month"))};
                        dateValList.add(groupVal);
                        continue;
                    }
                    if ("day".equals(grouping)) {
                        int[] groupVal = new int[]{Integer.parseInt(parser.getAttributeValue("year")), Integer.parseInt(parser.getAttributeValue("month")), Integer.parseInt(parser.getAttributeValue("day"))};
                        dateValList.add(groupVal);
                        continue;
                    }
                    if ("hour".equals(grouping)) {
                        int[] groupVal = new int[]{Integer.parseInt(parser.getAttributeValue("year")), Integer.parseInt(parser.getAttributeValue("month")), Integer.parseInt(parser.getAttributeValue("day")), Integer.parseInt(parser.getAttributeValue("hour"))};
                        dateValList.add(groupVal);
                        continue;
                    }
                    if ("minute".equals(grouping)) {
                        int[] groupVal = new int[]{Integer.parseInt(parser.getAttributeValue("year")), Integer.parseInt(parser.getAttributeValue("month")), Integer.parseInt(parser.getAttributeValue("day")), Integer.parseInt(parser.getAttributeValue("hour")), Integer.parseInt(parser.getAttributeValue("minute"))};
                        dateValList.add(groupVal);
                        continue;
                    }
                    if ("second".equals(grouping)) {
                        int[] groupVal = new int[]{Integer.parseInt(parser.getAttributeValue("year")), Integer.parseInt(parser.getAttributeValue("month")), Integer.parseInt(parser.getAttributeValue("day")), Integer.parseInt(parser.getAttributeValue("hour")), Integer.parseInt(parser.getAttributeValue("minute")), Integer.parseInt(parser.getAttributeValue("second"))};
                        dateValList.add(groupVal);
                        continue;
                    }
                    continue;
                }
                if (parser.equalsName("customFilter")) {
                    ++filterCount;
                    String val = parser.getAttributeValue("val");
                    String oper = parser.getAttributeValue("operator");
                    if (flag < 0) {
                        // "**" collapses to a single "*", so stripping both ends below cannot
                        // leave an empty value. A lone "*" is kept as is and flag stays negative.
                        if ("**".equals(val)) {
                            val = "*";
                        } else if (val.length() > 1) {
                            // leading/trailing wildcards select the "ends with"/"begins with"/"contains" variants
                            boolean startSt = val.startsWith("*");
                            boolean endSt = val.endsWith("*");
                            boolean notEqual = "notEqual".equalsIgnoreCase(oper);
                            // Example: "*abc*" with no operator sets 14, is trimmed to "abc" and
                            // gets code 11. "abc*" sets 10, is trimmed to "abc" and gets code 7.
                            if (startSt && endSt) {
                                if (!notEqual) {
                                    flag = 14;
                                } else {
                                    flag = 15;
                                }
                            } else if (startSt) {
                                if (!notEqual) {
                                    flag = 12;
                                } else {
                                    flag = 13;
                                }
                            } else if (endSt) {
                                if (!notEqual) {
                                    flag = 10;
                                } else {
                                    flag = 11;
                                }
                            }
                        }
                    } else if (flag >= 18 && flag <= 25 && val.matches("^\\d+\\.\\d+$")) {
                        // Only plain digits-dot-digits strings are re-parsed, and only for flags
                        // 18 to 25. Signs, exponents and integers pass through unchanged.
                        val = String.valueOf(NumberParser.parseDecimal(val));
                    }
                    // Trimming follows flag. A caller may also pass 10 to 15 directly, in which
                    // case the wildcard check has not run.
                    if (flag == 10 || flag == 11) {
                        val = val.substring(0, val.length() - 1);
                    } else if (flag == 12 || flag == 13) {
                        val = val.substring(1, val.length());
                    } else if (flag == 14 || flag == 15) {
                        val = val.substring(1, val.length() - 1);
                    }
                    int comCode = PartContext.operatorCode(oper, flag);
                    // Only the first two customFilter elements fill slots; a third is counted but
                    // dropped. Setting vals[7] to "" clears any second value left from earlier
                    // content.
                    if (filterCount == 1) {
                        vals[3] = comCode;
                        vals[4] = val;
                        vals[7] = "";
                    } else if (2 == filterCount) {
                        vals[6] = comCode;
                        vals[7] = val;
                    }
                    // flag is reset to -1 only when filterType is given, so each later
                    // customFilter gets its own wildcard check. Otherwise the flag from the first
                    // one carries on to the next. An empty value then marks the column as matching
                    // blanks.
                    if (null == filterType) continue;
                    flag = -1;
                    if (!val.isEmpty()) continue;
                    vals[11] = true;
                    continue;
                }
                if (parser.equalsName("filters")) {
                    // Only the presence of blank matters, not its value.
                    if (parser.getAttributeValue("blank") == null) continue;
                    vals[3] = 1;
                    if (filterType != null) {
                        filterType[col] = 10;
                        vals[11] = true;
                        vals[12] = new String[0];
                    }
                    if (flag <= 0) continue;
                    // With a positive flag, vals[12] becomes a one-element array holding null,
                    // replacing the empty one.
                    vals[12] = new String[1];
                    continue;
                }
                if (parser.equalsName("top10")) {
                    // For flags 2 and 3 the raw string is kept in vals[4]. For any other flag, the
                    // parsed number goes to vals[1].
                    if (2 == flag || 3 == flag) {
                        vals[4] = parser.getAttributeValue("val");
                    } else {
                        vals[1] = NumberParser.parseNumber(parser.getAttributeValue("val"));
                    }
                    vals[7] = "";
                    // top and percent are tested for presence only, so percent="0" still counts as
                    // a percent filter.
                    boolean percent = parser.getAttributeValue("percent")!=null;
                    boolean top = parser.getAttributeValue("top")!=null;
                    vals[0] = top;
                    vals[2] = percent;
                    if (filterType != null) {
                        // Top or bottom, by count or by percent, map to kinds 2, 5, 3 and 6.
                        if (top && !percent) {
                            filterType[col] = 2;
                        } else if (!top && !percent) {
                            filterType[col] = 5;
                        } else if (top && percent) {
                            filterType[col] = 3;
                        } else if (!top && percent) {
                            filterType[col] = 6;
                        }
                    }
                    return;
                }
                if (parser.equalsName("customFilters")) {
                    // When filterType is given, vals[5] is inverted. and="1" leaves false with
                    // kind 1; anything else leaves true with kind 4.
                    if ("1".equals(parser.getAttributeValue("and"))) {
                        vals[5] = true;
                        if (filterType == null) continue;
                        filterType[col] = 1;
                        vals[5] = false;
                        continue;
                    }
                    vals[5] = false;
                    if (filterType == null) continue;
                    filterType[col] = 4;
                    vals[5] = true;
                    continue;
                }
                if (parser.equalsName("dynamicFilter")) {
                    String type = parser.getAttributeValue("type");
                    // aboveAverage and belowAverage write filterType[col] before the flag check,
                    // so filterType must be non-null for them. For other types, a flag above -1
                    // stores a pair from val and maxVal with codes 4 and 5. If flag exceeds 49,
                    // nothing is stored.
                    if ("aboveAverage".equalsIgnoreCase(type)) {
                        vals[3] = 3;
                        filterType[col] = 13;
                        return;
                    }
                    if ("belowAverage".equalsIgnoreCase(type)) {
                        vals[3] = 5;
                        filterType[col] = 14;
                        return;
                    }
                    if (flag > -1) {
                        if (flag > 49) {
                            return;
                        }
                        vals[3] = 4;
                        vals[4] = parser.getAttributeValue("val");
                        vals[6] = 5;
                        vals[7] = parser.getAttributeValue("maxVal");
                        return;
                    }
                    // Period codes are 0 to 15 for relative periods, 20 to 23 for Q1 to Q4, and 30
                    // to 41 for M1 to M12; for example, M5 gives 34. An unknown type leaves
                    // filterType and vals[14] untouched.
                    if (type.equals("tomorrow")) {
                        filterType[col] = 16;
                        vals[14] = 0;
                        return;
                    }
                    if (type.equals("today")) {
                        filterType[col] = 16;
                        vals[14] = 1;
                        return;
                    }
                    if (type.equals("yesterday")) {
                        filterType[col] = 16;
                        vals[14] = 2;
                        return;
                    }
                    if (type.equals("nextWeek")) {
                        filterType[col] = 16;
                        vals[14] = 3;
                        return;
                    }
                    if (type.equals("thisWeek")) {
                        filterType[col] = 16;
                        vals[14] = 4;
                        return;
                    }
                    if (type.equals("lastWeek")) {
                        filterType[col] = 16;
                        vals[14] = 5;
                        return;
                    }
                    if (type.equals("nextMonth")) {
                        filterType[col] = 16;
                        vals[14] = 6;
                        return;
                    }
                    if (type.equals("thisMonth")) {
                        filterType[col] = 16;
                        vals[14] = 7;
                        return;
                    }
                    if (type.equals("lastMonth")) {
                        filterType[col] = 16;
                        vals[14] = 8;
                        return;
                    }
                    if (type.equals("nextQuarter")) {
                        filterType[col] = 16;
                        vals[14] = 9;
                        return;
                    }
                    if (type.equals("thisQuarter")) {
                        filterType[col] = 16;
                        vals[14] = 10;
                        return;
                    }
                    if (type.equals("lastQuarter")) {
                        filterType[col] = 16;
                        vals[14] = 11;
                        return;
                    }
                    if (type.equals("nextYear")) {
                        filterType[col] = 16;
                        vals[14] = 12;
                        return;
                    }
                    if (type.equals("thisYear")) {
                        filterType[col] = 16;
                        vals[14] = 13;
                        return;
                    }
                    if (type.equals("lastYear")) {
                        filterType[col] = 16;
                        vals[14] = 14;
                        return;
                    }
                    if (type.equals("yearToDate")) {
                        filterType[col] = 16;
                        vals[14] = 15;
                        return;
                    }
                    if (type.equals("Q1")) {
                        filterType[col] = 16;
                        vals[14] = 20;
                        return;
                    }
                    if (type.equals("Q2")) {
                        filterType[col] = 16;
                        vals[14] = 21;
                        return;
                    }
                    if (type.equals("Q3")) {
                        filterType[col] = 16;
                        vals[14] = 22;
                        return;
                    }
                    if (type.equals("Q4")) {
                        filterType[col] = 16;
                        vals[14] = 23;
                        return;
                    }
                    if (type.equals("M1")) {
                        filterType[col] = 16;
                        vals[14] = 30;
                        return;
                    }
                    if (type.equals("M2")) {
                        filterType[col] = 16;
                        vals[14] = 31;
                        return;
                    }
                    if (type.equals("M3")) {
                        filterType[col] = 16;
                        vals[14] = 32;
                        return;
                    }
                    if (type.equals("M4")) {
                        filterType[col] = 16;
                        vals[14] = 33;
                        return;
                    }
                    if (type.equals("M5")) {
                        filterType[col] = 16;
                        vals[14] = 34;
                        return;
                    }
                    if (type.equals("M6")) {
                        filterType[col] = 16;
                        vals[14] = 35;
                        return;
                    }
                    if (type.equals("M7")) {
                        filterType[col] = 16;
                        vals[14] = 36;
                        return;
                    }
                    if (type.equals("M8")) {
                        filterType[col] = 16;
                        vals[14] = 37;
                        return;
                    }
                    if (type.equals("M9")) {
                        filterType[col] = 16;
                        vals[14] = 38;
                        return;
                    }
                    if (type.equals("M10")) {
                        filterType[col] = 16;
                        vals[14] = 39;
                        return;
                    }
                    if (type.equals("M11")) {
                        filterType[col] = 16;
                        vals[14] = 40;
                        return;
                    }
                    if (type.equals("M12")) {
                        filterType[col] = 16;
                        vals[14] = 41;
                    }
                    return;
                }
                if (parser.equalsName("colorFilter")) {
                    String dxf = parser.getAttributeValue("dxfId");
                    // A colorFilter without dxfId is skipped and the loop goes on.
                    if (dxf == null) continue;
                    vals[4] = "";
                    vals[7] = "";
                    // The dxf node is shared, so it is rewound before each read. Only a dxf whose
                    // first element is fill is used.
                    NodeListParser dxfNode = (NodeListParser)this.dxfStyles2.get(dxf);
                    if (dxfNode != null) {
                        dxfNode.setPosition(0);
                        if (2 == dxfNode.next() && dxfNode.equalsName("fill")) {
                            CellStyle2 style = new CellStyle2(this.workbook.getDocument());
                            // The presence of cellColor decides kind 12; its value is not read, so
                            // cellColor="0" also yields 12.
                            if (parser.getAttributeValue("cellColor")!=null) {
                                filterType[col] = 12;
                                this.readDxfFill(dxfNode, style, vals, false);
                            } else {
                                filterType[col] = 11;
                                if (this.readDxfFill(dxfNode, style, vals, true)) {
                                    vals[8] = true;
                                    // style.color goes to slot 9 and the style's index in
                                    // styleSheet to slot 18. A fill without colour sets slot 10
                                    // and stores -1.
                                    if (style.hasColor) {
                                        vals[9] = style.color;
                                        vals[18] = this.styleSheet.countStyle(style);
                                    } else {
                                        vals[10] = true;
                                        vals[18] = -1;
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
                if (!parser.equalsName("iconFilter")) continue;
                filterType[col] = 17;
                String iconSet = parser.getAttributeValue("iconSet");
                String iconId = parser.getAttributeValue("iconId");
                // A missing iconId stores -1 in slot 9.
                vals[9] = iconId != null ? this.getIconIndex(iconSet, iconId) : -1;
                vals[18] = this.iconSetIndex(iconSet);
                return;
            }
            if (parser.getEventType() != 3) continue;
            // Collected values are committed at the end of filters. toArray fills strVals itself
            // because it is exactly len long, so strVals[0] and strVals[1] are usable below. Dates
            // are applied after strings, so when both are present the kind ends as 10.
            if (parser.equalsName("filters")) {
                if (null != strValList) {
                    int len = strValList.size();
                    filterType[col] = 10;
                    String[] strVals = new String[len];
                    vals[12] = strValList.toArray(strVals);
                    // one or two values are stored as a custom "equals" filter
                    if (len <= 2) {
                        filterType[col] = 4;
                        vals[5] = true;
                        vals[3] = 1;
                        vals[4] = strVals[0];
                        if (len == 2) {
                            vals[6] = 1;
                            vals[7] = strVals[1];
                        }
                    }
                }
                if (null != dateValList) {
                    filterType[col] = 10;
                    vals[13] = dateValList.toArray(new int[dateValList.size()][]);
                }
                continue;
            }
            // A new customFilters group starts again from slots 3/4.
            if (parser.equalsName("customFilters")) {
                filterCount = 0;
            }
        }
    }

    /**
     * Maps an OOXML operator name to a comparison code. A missing or empty operator means equals:
     * 1, or 7/9/11 for the wildcard flags 10/12/14. notEqual gives 2, or 8/10/12 for flags
     * 11/13/15. Unknown operators fall back to 1.
     */
    private static int operatorCode(String value, int dataType) {
        if (null == value || value.length() == 0) {
            if (dataType == 10) {
                return 7;
            }
            if (dataType == 12) {
                return 9;
            }
            if (dataType == 14) {
                return 11;
            }
            return 1;
        }
        if ("notEqual".equalsIgnoreCase(value)) {
            if (dataType == 11) {
                return 8;
            }
            if (dataType == 13) {
                return 10;
            }
            if (dataType == 15) {
                return 12;
            }
            return 2;
        }
        if ("greaterThan".equalsIgnoreCase(value)) {
            return 3;
        }
        if ("greaterThanOrEqual".equalsIgnoreCase(value)) {
            return 4;
        }
        if ("lessThan".equalsIgnoreCase(value)) {
            return 5;
        }
        if ("lessThanOrEqual".equalsIgnoreCase(value)) {
            return 6;
        }
        return 1;
    }

    /**
     * Splits the rows after columnGroupLevel, up to and including dataBaseEnd, into visible and
     * hidden lists. It stores them under docModel key 216: slot 0 holds visible rows, slot 1 the
     * bounds, slot 2 hidden rows. It does nothing unless dataBaseEnd is past columnGroupLevel.
     * Example: bounds 2 and 5 with row 4 hidden store {3, 5}, {2, 5} and {4}.
     */
    private void markRowRanges() {
        if (dataBaseEnd <= columnGroupLevel) {
            return;
        }
        IntList fails = new IntList();
        IntList unfails = new IntList();
        for (int i = columnGroupLevel + 1; i <= dataBaseEnd; ++i) {
            // Rows with no cell object get applyFontSize before they are classified, so empty rows
            // are still listed.
            if (sheet.getCellObject(i) == null) {
                cellGrid.applyFontSize(i, -1, 0, 14.4f, 0, 1, true);
            }
            if (sheet.isRowHidden(i)) {
                fails.add(i);
                continue;
            }
            unfails.add(i);
        }
        docModel.setAt(216, 0, unfails.toArray());
        docModel.setAt(216, 1, new int[]{columnGroupLevel, dataBaseEnd});
        // Slot 2 is written only if some row is hidden; otherwise any earlier value stays.
        if (fails.size() > 0) {
            docModel.setAt(216, 2, fails.toArray());
        }
        fails.clear();
        fails = null;
        unfails.clear();
        unfails = null;
    }

    /**
     * Reads every dataValidation up to the closing dataValidations tag. Each rule gets one
     * validation row in book, plus one range row per usable area of its sqref. The range row ids
     * are appended to ruleids, and the whole list is written to (210, 10).
     */
    private void readDataValidations(KXmlParser parser, IntList ruleids) throws Exception {
        // Slots 3 and 4 are left null here. They receive the evaluated formula1 and formula2, and
        // stay null when the element lacks them.
        Object[] ruleAttr = new Object[14]; // 存储规则的参数。
        ruleAttr[0] = 0;
        ruleAttr[1] = 0;               // 规则类型。
        ruleAttr[2] = 0;       // 运算符。

        ruleAttr[5] = true;       // 允许空白单元格。
        ruleAttr[6] = true;         // 显示下拉小箭头。
        ruleAttr[7] = true;           // 是否显示提示消息。
        ruleAttr[8] = "";         // 输入提示的标题。
        ruleAttr[9] = "";             // 输入提示的内容。
        ruleAttr[10] = true;            // 是否显示出错警告。
        ruleAttr[11] = 0;            // 错误样式。
        ruleAttr[12] = "";             // 出错警告的标题。
        ruleAttr[13] = "";               // 出错警告的内容。


        Object[] validation = null;
        String sqref = null;
        boolean uFormula = false; // 列表或自定义类型，其公式需按引用计算。

        while (true) {
            int id = parser.next();
            if (id == KXmlParser.END_TAG && parser.equalsName("dataValidations")) {
                break;
            }
            if (id == KXmlParser.START_TAG) {
                if (parser.equalsName("dataValidation")) {
                    // Shallow clone, so each rule starts from the defaults. Only slots of the
                    // clone are replaced, so ruleAttr itself never changes between rules.
                    validation = (Object[]) ruleAttr.clone();
                    String value = parser.getAttributeValue("type");
                    if (value != null) {
                        int type = parseValidationType(value);
                        validation[1] = type;
                        // 3 and 7 are list and custom in parseValidationType. Only these evaluate
                        // formula1 with the calc flag set.
                        if (type == 3 || type == 7) {
                            uFormula = true;
                        }
                    }
                    value = parser.getAttributeValue("operator");
                    if (value != null) {
                        validation[2] = parseOperator(value);
                    }
                    value = parser.getAttributeValue("allowBlank");
                    // Presence alone gives true, whatever the value, so allowBlank="0" still reads
                    // as true. An absent attribute gives false and overrides the default true. The
                    // same holds for showInputMessage and showErrorMessage.
                    validation[5] = (value != null);
                    value = parser.getAttributeValue("showInputMessage");
                    validation[7] = (value != null);
                    value = parser.getAttributeValue("promptTitle");
                    if (value != null) {
                        validation[8] = value;
                    }
                    value = parser.getAttributeValue("prompt");
                    if (value != null) {
                        validation[9] = unescapeXmlText(value);
                    }
                    value = parser.getAttributeValue("showErrorMessage");
                    validation[10] = (value != null);
                    value = parser.getAttributeValue("errorTitle");
                    if (value != null) {
                        validation[12] = value;
                    }
                    value = parser.getAttributeValue("errorStyle");
                    if (value != null) {
                        // Anything other than information or warning, including stop, maps to 0.
                        if ("information".equalsIgnoreCase(value)) {
                            validation[11] = 2;
                        } else if ("warning".equalsIgnoreCase(value)) {
                            validation[11] = 1;
                        } else {
                            validation[11] = 0;
                        }
                    }
                    value = parser.getAttributeValue("error");
                    if (value != null) {
                        validation[13] = value;
                    }

                    value = parser.getAttributeValue("showDropDown");
                    // In the spreadsheet XML a true showDropDown hides the in-cell arrow, so a
                    // truthy value clears slot 6. "false", "0" or no attribute keep the default
                    // true.
                    if (value != null && !"false".equalsIgnoreCase(value) && !"0".equalsIgnoreCase(value)) {
                        validation[6] = false;
                    }

                    // A child sqref element read below replaces this attribute value.
                    sqref = parser.getAttributeValue("sqref");
                    String formula1 = null, formula2 = null; // 公式。
                    while (true) {
                        id = parser.next();
                        if (id == KXmlParser.END_TAG && parser.equalsName("dataValidation")) {
                            break;
                        }
                        if (id == KXmlParser.START_TAG) {
                            if (parser.equalsName("formula1")) {
                                // The formula text comes either directly as text or wrapped in a
                                // nested f element.
                                id = parser.next();
                                if (id == KXmlParser.TEXT) {
                                    formula1 = parser.getText();
                                } else if (parser.equalsName("f") && parser.next() == KXmlParser.TEXT) {
                                    formula1 = parser.getText();
                                }
                            } else if (parser.equalsName("formula2")) {
                                id = parser.next();
                                if (id == KXmlParser.TEXT) {
                                    formula2 = parser.getText();
                                } else if (parser.equalsName("f") && parser.next() == KXmlParser.TEXT) {
                                    formula2 = parser.getText();
                                }
                            } else if (parser.equalsName("sqref")) {
                                if (parser.next() == KXmlParser.TEXT) {
                                    sqref = parser.getText();
                                }
                            }
                        }
                    }
                    if (formula1 != null) {
                        if (uFormula) {
                            // The flag stays set only around the list/custom evaluation and is
                            // reset right after it.
                            FormulaUtil.setCalcFlag(uFormula);
                            Object result = null;
                            // A quoted literal list has its outer quotes stripped before
                            // evaluation. For example, "a,b" in quotes becomes a,b.
                            if (formula1.startsWith("\"") && formula1.endsWith("\"")) {
                                result = FormulaUtil.evaluateReference(formula1.substring(1, formula1.length() - 1), sheet, 0, 0);
                            } else {
                                result = FormulaUtil.evaluateReference(formula1, sheet, 0, 0);
                                // 如果计算出一个字符串，则可能是包含某单元格区域的引用，需以"="号起头
                                if (result instanceof String && !formula1.startsWith("=")) {
                                    result = FormulaUtil.evaluateReference("=" + formula1, sheet, 0, 0);
                                }
                            }
                            validation[3] = result;
                            uFormula = false;
                            FormulaUtil.setCalcFlag(uFormula);
                        } else {
                            // For other types, formula2 is only looked at when formula1 is
                            // present.
                            validation[3] = FormulaUtil.evaluateReference(formula1, sheet, 0, 0);
                            // 如果计算出一个字符串，则可能是包含某单元格区域的引用，需以"="号起头
                            if (validation[3] instanceof String && !formula1.startsWith("=")) {
                                validation[3] = FormulaUtil.evaluateReference("=" + formula1, sheet, 0, 0);
                            }
                            if (formula2 != null) {
                                validation[4] = FormulaUtil.evaluateReference(formula2, sheet, 0, 0);
                                // 如果计算出一个字符串，则可能是包含某单元格区域的引用，需以"="号起头
                                if (validation[4] instanceof String && !formula2.startsWith("=")) {
                                    validation[4] = FormulaUtil.evaluateReference("=" + formula2, sheet, 0, 0);
                                }
                            }
                        }
                    }
                    // A rule with no sqref, or with #REF!, is dropped here, and nothing for it is
                    // written to book.
                    if (sqref == null || "#REF!".equalsIgnoreCase(sqref)) {
                        continue;
                    }
                    // Both parsers must return the same areas in the same order, because index i
                    // is shared between ref_s and a.
                    CellRange[] ref_s = parseRanges(sqref);
                    int[][] a = parseRangeList(sqref);
                    int refc = ref_s.length;
                    int startrow = 0, startcol = 0;
                    // 取得这个规则开始单元格的位置。
                    for (int i = 0; i < refc; i++) {
                        if (i == 0) {
                            startrow = ref_s[i].getStartRow();
                            startcol = ref_s[i].getStartColumn();
                        } else {
                            if (startrow >= ref_s[i].getStartRow() && startcol >= ref_s[i].getStartColumn()) {
                                startrow = ref_s[i].getStartRow();
                                startcol = ref_s[i].getStartColumn();
                            }
                        }
                    }

                    Object[] range = new Object[6];
                    range[0] = 0;
                    for (int i = 0; i < refc; i++) {
                        // a holds start column, start row, end column, end row. Areas past column
                        // 16383 or row 1048575 are skipped without a row.
                        if (a[i][0] > 16383 || a[i][1] > 1048575 || a[i][2] > 16383 || a[i][3] > 1048575) {
                            continue;
                        }
                        int startRow = ref_s[i].getStartRow();
                        int endRow = ref_s[i].getEndRow();
                        int startCol = ref_s[i].getStartColumn();
                        int endCol = ref_s[i].getEndColumn();
                        // A single area reuses the validation row as is, and its formula needs no
                        // shift.
                        if (refc == 1) {
                            range[1] = startRow;
                            range[2] = startCol;
                            range[3] = endRow;
                            range[4] = endCol;
                            int did = sheet.getDoors().indexOfAll(validation);
                            sheet.getDoors().setAt(did, 0, did);
                            range[5] = did;
                            int rid = sheet.getDoors().indexOfAll(range);
                            sheet.getDoors().setAt(rid, 0, rid);
                            ruleids.add(rid);
                        } else {
                            if (refc > 1) {
                                Object[] ranges = (Object[]) range.clone();
                                ranges[1] = startRow;
                                ranges[2] = startCol;
                                ranges[3] = endRow;
                                ranges[4] = endCol;
                                // Each area gets its own validation row, deep copied, so the
                                // formula replaced below belongs to that row alone.
                                int did = sheet.getDoors().indexOfAll((Object[]) SheetUtils.deepCopy(validation));
                                sheet.getDoors().setAt(did, 0, did);
                                if (validation[3] instanceof SheetStorage) {
                                    // Cell references in the formula move by the area's offset
                                    // from the anchor. With anchor (3,1) and an area starting at
                                    // (5,2), they shift 2 rows and 1 column.
                                    if (startRow != startrow || startCol != startcol) {// 改变公式中单元格引用的值。
                                        SheetStorage ss = (SheetStorage) sheet.getDoors().getEntry(did, 3);
                                        sheet.getDoors().setAt(did, 3, CellDrawing.shiftCells(sheet.getSheet(), sheet.getSheet(), ss, sheet, sheet,
                                                startrow, startcol, startRow - startrow, startCol - startcol, false));
                                    }
                                }
                                ranges[5] = did;
                                int rid = sheet.getDoors().indexOfAll(ranges);
                                sheet.getDoors().setAt(rid, 0, rid);
                                ruleids.add(rid);
                            }
                        }
                    }
                }
            }
        }

        if (ruleids.size() > 0) {
            // Written only when at least one range row exists. It also includes any ids the caller
            // already had in ruleids.
            sheet.getDoors().setAt(210, 10, ruleids.toArray());
        }
    }

    /**
     * Collapses any validation area spanning more than 5000 rows or columns to its start cell by
     * setting its end row and column to the start. For example, rows 0 to 9999 become 0 to 0. Rows
     * that are null or empty are skipped.
     */
    private void trimOversizedRanges() {
        int[] rids = (int[]) sheet.getDoors().getAt(210, 10);
        if (rids == null || rids.length <= 0) {
            return;
        }

        for (int i = 0; i < rids.length; i++) {
            Object[] range = sheet.getDoors().getRow(rids[i]);
            if (range == null || range.length <= 0) {
                continue;
            }
            int sr = (Integer) range[1];
            int sc = (Integer) range[2];
            int er = (Integer) range[3];
            int ec = (Integer) range[4];
            if (er - sr > 5000 || ec - sc > 5000) {
                range[3] = range[1];
                range[4] = range[2];
            }
        }
    }

    /**
     * 解析 mulValidations 中的各 mulValidation，
     * 其中 mulVal 子元素的值累积到 Vector，所得序号写入 book 的 (210, 19)。
     */
    private void readMulValidations(KXmlParser parser) throws Exception {
        Object[] mulvaluearray = new Object[14]; // 用于存储所有参数。
        mulvaluearray[0] = 0;
        // The rule type is fixed at 3, list, for every mulValidation.
        mulvaluearray[1] = 3;
        mulvaluearray[2] = 0;

        mulvaluearray[5] = true;       // 允许空白单元格。
        mulvaluearray[6] = true;         // 显示下拉小箭头。
        mulvaluearray[7] = true;           // 是否显示提示消息。
        mulvaluearray[8] = "";         // 输入提示的标题。
        mulvaluearray[9] = "";             // 输入提示的内容。
        mulvaluearray[10] = true;            // 是否显示出错警告。
        mulvaluearray[11] = 0;            // 错误样式。
        mulvaluearray[12] = "";             // 出错警告的标题。
        mulvaluearray[13] = "";               // 出错警告的内容。

        String sqref = null, separator = null;
        IntList _ruleIds = new IntList();
        Object[] mulvalidation = null; // 用于取各段规则的参数。

        while (true) {
            int id = parser.next();
            if (id == KXmlParser.END_TAG && parser.equalsName("mulValidations")) {
                break;
            }
            if (id == KXmlParser.START_TAG) {
                if (parser.equalsName("mulValidation")) {
                    mulvalidation = (Object[]) mulvaluearray.clone();
                    Vector valuevector = new Vector(); // 用于存储值。
                    String operatorText = null;
                    sqref = parser.getAttributeValue("sqref");
                    separator = parser.getAttributeValue("separator");
                    while (true) {
                        id = parser.next();
                        if (id == KXmlParser.END_TAG && parser.equalsName("mulValidation")) {
                            break;
                        }
                        // The text of operator is evaluated the same way as a list formula1, with
                        // quotes stripped or "=" prefixed, and goes into slot 3.
                        if (id == KXmlParser.START_TAG && parser.equalsName("operator")) {
                            FormulaUtil.setCalcFlag(true);
                            if (parser.next() == KXmlParser.TEXT) {
                                operatorText = parser.getText();
                            }
                            Object operator;
                            if (operatorText.startsWith("\"") && operatorText.endsWith("\"")) {
                                operatorText = operatorText.substring(1, operatorText.length() - 1);
                                operator = FormulaUtil.evaluateReference(operatorText, sheet, 0, 0);
                            } else {
                                operator = FormulaUtil.evaluateReference(operatorText, sheet, 0, 0);
                                // 如果计算出一个字符串，则可能是包含某单元格区域的引用，需以"="号起头
                                if (operator instanceof String && !operatorText.startsWith("=")) {
                                    operator = FormulaUtil.evaluateReference("=" + operatorText, sheet, 0, 0);
                                }
                            }
                            mulvalidation[3] = operator;
                            FormulaUtil.setCalcFlag(false);
                        } else if (id == KXmlParser.START_TAG && parser.equalsName("mulVal")) {
                            if (parser.next() == KXmlParser.TEXT) {
                                // Each mulVal must be integer text, because Integer.valueOf throws
                                // NumberFormatException out of this method otherwise.
                                valuevector.add(Integer.valueOf(parser.getText()));
                            }
                        }
                    }
                    int did = sheet.getDoors().indexOfAll(mulvalidation);
                    sheet.getDoors().setAt(did, 0, did);
                    SheetArea mulRange = toRange(sqref);
                    // The range row uses its own layout: 0, start row, start column, separator,
                    // value list, rule row id. Only the start cell of sqref is kept.
                    mulvalidation = new Object[6];
                    mulvalidation[0] = 0;
                    mulvalidation[1] = mulRange.startRow;
                    mulvalidation[2] = mulRange.startColumn;
                    mulvalidation[3] = separator;
                    mulvalidation[4] = valuevector;
                    mulvalidation[5] = did;
                    int rid = sheet.getDoors().indexOfAll(mulvalidation);
                    sheet.getDoors().setAt(rid, 0, rid);
                    _ruleIds.add(rid);
                }
            }
        }
        if (_ruleIds.size() > 0) {
            int[] rids = _ruleIds.toArray();
            sheet.getDoors().setAt(210, 19, rids);
        }
    }

    /**
     * 根据文字表达式取其运算符号。
     *
     * @param expression 运算符表达式。
     * @return 用整数表示运算符。
     */
    private int parseOperator(String expression) {
        if ("between".equalsIgnoreCase(expression)) {
            return 0;
        }
        if ("notBetween".equalsIgnoreCase(expression)) {
            return 1;
        }
        if ("equal".equalsIgnoreCase(expression)) {
            return 2;
        }
        if ("notEqual".equalsIgnoreCase(expression)) {
            return 3;
        }
        if ("greaterThan".equalsIgnoreCase(expression)) {
            return 4;
        }
        if ("lessThan".equalsIgnoreCase(expression)) {
            return 5;
        }
        if ("greaterThanOrEqual".equalsIgnoreCase(expression)) {
            return 6;
        }
        if ("lessThanOrEqual".equalsIgnoreCase(expression)) {
            return 7;
        }
        // An unknown operator gives 0, the same as between and as a missing operator attribute.
        return 0;
    }

    /**
     * 根据文字表达式取其Type值。
     *
     * @param expression Type的表达式。
     * @return 用整数表示Type。
     */
    private int parseValidationType(String expression) {
        if ("whole".equalsIgnoreCase(expression)) {
            return 1;
        }
        if ("decimal".equalsIgnoreCase(expression)) {
            return 2;
        }
        if ("list".equalsIgnoreCase(expression)) {
            return 3;
        }
        if ("date".equalsIgnoreCase(expression)) {
            return 4;
        }
        if ("time".equalsIgnoreCase(expression)) {
            return 5;
        }
        if ("textLength".equalsIgnoreCase(expression)) {
            return 6;
        }
        if ("custom".equalsIgnoreCase(expression)) {
            return 7;
        }
        // An unknown type gives 0, the same as a missing type attribute.
        return 0;
    }

    /**
     * 解析 scenarios 中的各 scenario，所得序号写入 book 的 (210, 11)。
     * 若某 inputCells 超出工作表范围，则放弃该方案。
     */
    private void readScenarios(KXmlParser parser) throws Exception {
        // Slot layout: 0 sequence number, 1 name, 2 comma-joined cell references, 3 comment, 4
        // haslast, 5 locked, 6 hidden, 7 ids of the input-cell rows.
        Object[] scen = new Object[8]; // 存放场景名称、附注、选定区域等。
        int k = 0;
        IntList scenarios = new IntList();
        scen[5] = false;
        scen[6] = false;
        scen[3] = "";
        while (true) {
            int id = parser.next();
            if (id == KXmlParser.END_TAG && parser.equalsName("scenarios")) {
                break;
            }
            if (id == KXmlParser.START_TAG) {
                if (parser.equalsName("scenario")) {
                    Object[] copy = (Object[]) scen.clone();
                    // Numbering is 1-based and counts dropped scenarios too. If the second
                    // scenario is dropped, the third still gets 3.
                    copy[0] = (k++) + 1;
                    String value = parser.getAttributeValue("name");
                    if (value != null) {
                        copy[1] = value;
                    }
                    value = parser.getAttributeValue("locked");
                    // Presence alone means locked, and likewise hidden, whatever the value.
                    copy[5] = (value != null); // 是否锁定。
                    copy[6] = (parser.getAttributeValue("hidden") != null); // 是否隐藏。
                    value = parser.getAttributeValue("comment");
                    if (value != null) {
                        copy[3] = value;
                    }
                    String ref_s = null;
                    int count = 0;
                    boolean valid = true;
                    IntList _scenarioIds = new IntList(); // 用于存储各变更单元格的数据。
                    while (true) {
                        id = parser.next();
                        if (id == KXmlParser.END_TAG && parser.equalsName("scenario")) {
                            break;
                        }
                        if (id == KXmlParser.START_TAG && parser.equalsName("inputCells")) {
                            Object[] sourceArray = new Object[3];
                            String ref = null;
                            value = parser.getAttributeValue("r"); // 取场景的某单元格。
                            if (value != null) {
                                // Only the first area of r is used, and its top-left cell stands
                                // for the input cell.
                                CellRange ref1 = parseRanges(value)[0];
                                int[] a = parseRangeList(value)[0];
                                if (a[0] > 16383 || a[1] > 1048575 || a[2] > 16383 || a[3] > 1048575) {
                                    valid = false;
                                    // Leaves the inner loop before the closing scenario tag. The
                                    // outer loop then passes over the rest of that scenario, since
                                    // it reacts only to scenario start tags.
                                    break;
                                }
                                int row = ref1.getRow(), col = ref1.getColumn();
                                ref = SheetUtils.getRefText(0, 0, col, row, 1, 1, true, haslast);
                                sourceArray[0] = row;
                                sourceArray[1] = col;
                            }
                            value = parser.getAttributeValue("val"); // 取场景所填充的值。
                            if (value == null) {
                                value = "";
                            }
                            sourceArray[2] = value; // 此单元格的值均存放为文本。
                            // Each input cell becomes its own row of row, column and text value,
                            // and its id joins copy[7].
                            _scenarioIds.add(sheet.getDoors().indexOfAll(sourceArray));

                            if (count == 0) {
                                ref_s = ref;
                            } else {
                                ref_s = ref_s + "," + ref;
                            }
                            count += 1;
                        }
                    }
                    // A dropped scenario adds nothing to scenarios, but input-cell rows it already
                    // stored stay in book.
                    if (!valid) {
                        continue;
                    }
                    copy[2] = ref_s; // 场景区域。
                    copy[4] = haslast;
                    copy[7] = _scenarioIds.toArray();
                    scenarios.add(sheet.getDoors().indexOfAll(copy));
                }
            }
        }
        if (scenarios.size() > 0) {
            int rids[] = scenarios.toArray();
            sheet.getDoors().setAt(210, 11, rids);
        }
    }

    /**
     * 解析 dataConsolidate 及其 dataRef，函数与标志写入 book 的 221 行，
     * 各引用的序号写入 (210, 13)。
     */
    private void readDataConsolidate(KXmlParser parser, Relationships relationships) throws Exception {

        String value = parser.getAttributeValue("function");
        if (value == null) {
            // A missing function reads as sum, which parseConsolidateFunction maps to 0.
            value = "sum";
        }
        sheet.getDoors().setAt(221, 2, parseConsolidateFunction(value));
        sheet.getDoors().setAt(221, 4, parser.getAttributeValue("leftLabels") != null);
        sheet.getDoors().setAt(221, 3, parser.getAttributeValue("topLabels") != null);
        sheet.getDoors().setAt(221, 5, parser.getAttributeValue("link") != null);

        // Slot 2 stays true for a reference in this workbook and becomes false when an id
        // attribute is present. Slot 9 is the sheet id, or the relationship number for an external
        // reference, and is -1 when neither is found.
        Object[] rr = new Object[10]; // 引用的数组。
        rr[1] = Boolean.TRUE;
        rr[2] = Boolean.TRUE;
        rr[4] = Boolean.TRUE;
        rr[3] = haslast;
        rr[5] = ""; // 引用的单元格
        rr[6] = ""; // 文件名
        rr[7] = ""; // 路径
        rr[8] = ""; // 表名
        rr[9] = -1; // id
        String ref_s = "";
        IntList list = new IntList();
        while (true) {
            int id = parser.next();
            if (id == KXmlParser.END_TAG && parser.equalsName("dataConsolidate")) {
                break;
            }
            if (id == KXmlParser.START_TAG && parser.equalsName("dataRef")) {
                ref_s = "";
                Object[] valueArray = (Object[]) rr.clone();
                String tmpref = "";

                String sheetname = "";
                value = parser.getAttributeValue("sheet");
                if (value != null) {
                    sheetname = value;
                    valueArray[8] = value;  // 表名
                }
                boolean internal = true;
                value = parser.getAttributeValueINS("id");
                if (value != null) {  // 外部引用
                    internal = false;
                    valueArray[2] = Boolean.FALSE;
                    ref_s = value;
                    // Drops the first three characters of the relationship id, so "rId5" gives 5.
                    valueArray[9] = Integer.parseInt(ref_s.substring(3));   // id
                }
                value = parser.getAttributeValue("ref");
                if (value != null) {  // 单元格区域引用
                    int[] a = parseRangeList(value)[0];
                    // Out-of-limit references are skipped and add no row.
                    if (a[0] > 16383 || a[1] > 1048575 || a[2] > 16383 || a[3] > 1048575) {
                        continue;
                    }
                    // Reorders a from column/row order into start row, end row, start column, end
                    // column. a = {1,0,3,9} gives {0,9,1,3}, and a width of 3 and a height of 10
                    // for rangeReference.
                    valueArray[0] = new int[]{a[1], a[3], a[0], a[2]};
                    valueArray[4] = false;
                    tmpref = SheetUtils.getRangeText(a[0], a[1], a[2] - a[0] + 1, a[3] - a[1] + 1);
                    valueArray[5] = sheetname + "!" + tmpref;
                    if (internal) {
                        valueArray[9] = workbook.getSheetIdByName(sheetname);  // id
                    } else {
                        String filename = "";
                        String path = "";
                        if (relationships != null && relationships.hasRelationships()) {
                            // "%20" in the target becomes a space. "dir/my%20book.xlsx" splits
                            // into path "dir" and file "my book.xlsx".
                            filename = relationships.getTargetById(ref_s).replaceAll("%20", " ");
                        }
                        int pos = filename.lastIndexOf("/");
                        if (pos > 0) {
                            path = filename.substring(0, pos);
                            filename = filename.substring(pos + 1);
                            valueArray[7] = path;
                        } else {
                            // Without a folder part in the target, the workbook's alternate name
                            // serves as the path.
                            path = workbook.getAltName();
                            valueArray[7] = path;
                        }
                        valueArray[6] = filename;
                        valueArray[5] = path + "[" + filename + "]" + sheetname + "!" + tmpref;
                    }
                    list.add(sheet.getDoors().indexOfAll(valueArray));
                    // A dataRef with a ref attribute never looks at its name attribute.
                    continue;
                }
                value = parser.getAttributeValue("name");
                if (value != null) {  // 名称引用
                    // Name references need defined names in flags row 21. With none, the reference
                    // is skipped.
                    int count = flags.getIndexAt(21);
                    if (count <= 0) {
                        continue;
                    }
                    valueArray[5] = value;
                    if (internal) {
                        if (sheetname != "") {
                            valueArray[5] = sheetname + "!" + value;
                            valueArray[8] = sheetname;
                        }
                    } else {
                        // For an external name, the file name is taken from between the brackets
                        // and the sheet name from between ']' and '!'. "[b.xlsx]S1!X" gives
                        // "b.xlsx" and "S1".
                        int l_pos = value.indexOf('[');
                        int r_pos = value.indexOf(']');
                        if (l_pos != -1 && r_pos != -1) {
                            valueArray[6] = value.substring(l_pos + 1, r_pos);
                            int dou_pos;
                            if ((dou_pos = value.indexOf('!')) != -1) {
                                valueArray[8] = value.substring(r_pos + 1, dou_pos);
                            }
                        } else {
                            break;
                        }
                        int[] a = parseRangeList(value)[0];
                        if (a[0] > 16383 || a[1] > 1048575 || a[2] > 16383 || a[3] > 1048575) {
                            continue;
                        }
                        valueArray[0] = new int[]{a[1], a[3], a[0], a[2]};
                        String path = "";
                        if (relationships != null && relationships.hasRelationships()) {
                            path = relationships.getTargetById(ref_s);
                        }
                        int pos = path.lastIndexOf("/");
                        if (pos > 0) {
                            String filename = path.substring(pos + 1);
                            path = path.substring(0, pos);
                            valueArray[7] = path;
                        } else {
                            path = workbook.getAltName();
                            valueArray[5] = path + value;
                            valueArray[7] = path;
                        }
                    }
                    // Only the first defined name whose source equals the text is used, and only
                    // its first range. It supplies the sheet id, sheet name and bounds. Without a
                    // match, or with a match that has no ranges, nothing is appended.
                    for (int i = 0; i < count; i++) {
                        DefinedName currDefName = (DefinedName) flags.getAt(21, i);
                        if (currDefName != null) {
                            String defName = currDefName.source();
                            if (value.equals(defName)) {
                                SheetArea[] currRs = currDefName.getRanges(sheet);
                                if (currRs != null && currRs.length > 0) {
                                    String name = currRs[0].sheetName;
                                    valueArray[9] = workbook.getSheetByName(name).getIndex();
                                    valueArray[8] = name;
                                    SheetArea _ref = currRs[0];
                                    valueArray[0] = new int[]{_ref.startRow, _ref.endRow, _ref.startColumn, _ref.endColumn};
                                    list.add(sheet.getDoors().indexOfAll(valueArray));
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        // With no usable references, neither (210, 13) nor the count in (221, 1) is written.
        if (list.size() > 0) {
            sheet.getDoors().setAt(210, 13, list.toArray());
            sheet.getDoors().setAt(221, 1, list.size());
        }
    }

    /**
     * Maps a consolidation function name to its code. The codes do not follow the order of the
     * list below. Sum and any unknown name both give 0.
     */
    private int parseConsolidateFunction(String expression) {
        /*count, countNums, sum	, average, max, min, product, stdDev, stdDevp, var, varp*/
        if ("count".equalsIgnoreCase(expression)) {
            return 1;
        }
        if ("countNums".equalsIgnoreCase(expression)) {
            return 6;
        }
        if ("average".equalsIgnoreCase(expression)) {
            return 2;
        }
        if ("max".equalsIgnoreCase(expression)) {
            return 3;
        }
        if ("min".equalsIgnoreCase(expression)) {
            return 4;
        }
        if ("product".equalsIgnoreCase(expression)) {
            return 5;
        }
        if ("stdDev".equalsIgnoreCase(expression)) {
            return 7;
        }
        if ("stdDevp".equalsIgnoreCase(expression)) {
            return 8;
        }
        if ("var".equalsIgnoreCase(expression)) {
            return 9;
        }
        if ("varp".equalsIgnoreCase(expression)) {
            return 10;
        }
        return 0;
    }

    /**
     * Called on the conditionalFormatting start tag. Appends the doorData index of the built
     * record to ruleIds, and appends nothing when sqref gives no range or no rule is kept.
     */
    private void readConditionalFormatting(KXmlParser parser, IntList ruleIds) throws Exception {
        String ref = parser.getAttributeValue("sqref");
        int[][] ranges = parseRangeList(ref);

        int len = (ranges == null ? 0 : ranges.length);
        boolean isEmpty = true;
        emo.doors.CellRange[] refs = new emo.doors.CellRange[len];

        for (int i = 0; i < len; i++) {
            // parseRangeList gives column, row, column, row. Columns are clamped to 16383 and rows
            // to 1048575 before CellRange takes them row first.
            if (ranges[i][0] > 16383) ranges[i][0] = 16383;
            if (ranges[i][1] > 1048575) ranges[i][1] = 1048575;
            if (ranges[i][2] > 16383) ranges[i][2] = 16383;
            if (ranges[i][3] > 1048575) ranges[i][3] = 1048575;
            refs[i] = new emo.doors.CellRange(
                    ranges[i][1], ranges[i][0], ranges[i][3], ranges[i][2]);
            isEmpty = false;
        }
        // Only a missing or empty sqref leaves isEmpty true. The element's rules are then not
        // read.
        if (isEmpty) return;

        Object[] attrData = null;
        int priority = 1;
        int dxfId = -1;
        int type = 0;
        Vector ruleVec = null;
        int ruleCount = 0;
        ArrayList dParam = new ArrayList();

        // Only the end tag of conditionalFormatting stops this loop. The cfRule end tag, and any
        // children a reader such as readFormulaValue leaves unread, are passed over here.
        while (parser.next() != KXmlParser.END_TAG
                || !parser.equalsName("conditionalFormatting")) {
            if (parser.getEventType() == KXmlParser.START_TAG
                    && parser.equalsName("cfRule")) {
                // This is reset for each rule so that a rule without dxfId does not keep the
                // previous rule's style.
                dxfId = -1;
                String dxf = parser.getAttributeValue("dxfId");
                if (dxf != null) {
                    app.format2.CellStyle2 st = new app.format2.CellStyle2(sheetEditor.getDocument());
                    readDxf(dxf, st, false, true);
                    // The value kept is the index attributeStore returns for the parsed style, not
                    // the dxfId from the file.
                    dxfId = Integer.valueOf(attributeStore.indexOfStyle(st));
                }

                // Without a priority attribute the rule keeps the previous rule's priority
                String val = parser.getAttributeValue("priority");
                if (val != null) {
                    // The field outlives this call, so priorities stay unique across every
                    // conditionalFormatting element this context reads.
                    if (priorities == null) {
                        priorities = new IntList();
                    }
                    Integer p = Integer.valueOf(val);
                    if (p != null) {
                        // A priority below 1 is stored as -1 and is not recorded, so it never
                        // pushes later rules up.
                        if (p < 1) {
                            priority = -1;
                        } else {
                            // A priority already taken moves past the highest one seen
                            if (priorities.contains(p)) {
                                int maxP = -1;
                                for (int q = 0; q < priorities.size(); q++) {
                                    if (maxP < priorities.get(q)) {
                                        maxP = priorities.get(q);
                                    }
                                }
                                // Example: with 1, 2 and 5 recorded, a second 2 becomes 6. The 6
                                // is recorded too, so a later 6 becomes 7.
                                p = maxP + 1;
                            }
                            priority = p;
                            priorities.add(p);
                        }
                    }
                }

                val = parser.getAttributeValue("stopIfTrue");
                // Any non-empty stopIfTrue value counts as set.
                boolean isStop = (val != null && val.length() > 0);

                boolean hasFormatting = true;
                val = parser.getAttributeValue("type");
                if ("cellIs".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    String operator = parser.getAttributeValue("operator");
                    attrData[1] = 0;
                    attrData[2] = parseOperator(operator);
                    attrData[5] = -1;
                    attrData[8] = 4;
                    // With several ranges, the per-range shifted formulas are kept in dParam. For
                    // a single range, only the slots are filled.
                    if (refs.length > 1) {
                        dParam.add(readFormulaList(parser, attrData, true, refs));
                    } else {
                        readRuleExpression(parser, attrData, true);
                    }
                } else if ("expression".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 1;
                    attrData[2] = 0;
                    attrData[5] = -1;
                    attrData[8] = 8;
                    if (refs.length > 1) {
                        dParam.add(readFormulaList(parser, attrData, true, refs));
                    } else {
                        readRuleExpression(parser, attrData, true);
                    }
                } else if ("top10".equalsIgnoreCase(val)) {
                    attrData = readTop10Rule(parser);
                } else if ("aboveAverage".equalsIgnoreCase(val)) {
                    attrData = readAboveAverageRule(parser);
                } else if ("duplicateValues".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 0;
                    attrData[2] = 36;
                    attrData[5] = -1;
                    attrData[8] = 7;
                } else if ("uniqueValues".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 0;
                    attrData[2] = 37;
                    attrData[5] = -1;
                    attrData[8] = 7;
                } else if ("containsErrors".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 6;
                    attrData[2] = 0;
                    attrData[3] = readFormulaValue(parser);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                } else if ("notContainsErrors".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 7;
                    attrData[2] = 0;
                    attrData[3] = readFormulaValue(parser);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                } else if ("containsBlanks".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 4;
                    attrData[2] = 0;
                    attrData[3] = readFormulaValue(parser);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                } else if ("notContainsBlanks".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    attrData[1] = 5;
                    attrData[2] = 0;
                    attrData[3] = readFormulaValue(parser);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                } else if ("timePeriod".equalsIgnoreCase(val)) {
                    attrData = readTimePeriodRule(parser);
                    // readTimePeriodRule leaves the parser on the cfRule start tag, so the formula
                    // is read here.
                    attrData[3] = readFormulaValue(parser);
                    dParam.add(collectRangeRefs(refs, attrData));
                } else if ("colorScale".equalsIgnoreCase(val)) {
                    attrData = readColorScaleRule(parser);
                } else if ("iconSet".equalsIgnoreCase(val)) {
                    attrData = readIconSet(parser);
                } else if ("containsText".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    String text = parser.getAttributeValue("text");
                    attrData[1] = 2;
                    attrData[2] = 22;
                    readRuleFormula(parser, attrData);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                    // This runs after readRuleFormula, so a non-empty text attribute replaces the
                    // f text it put in slot 9.
                    if (text != null && text.length() > 0) {
                        attrData[9] = text;
                    }
                } else if ("notContainsText".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    String text = parser.getAttributeValue("text");
                    attrData[1] = 2;
                    attrData[2] = 23;
                    readRuleFormula(parser, attrData);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                    if (text != null && text.length() > 0) {
                        attrData[9] = text;
                    }
                } else if ("beginsWith".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    String text = parser.getAttributeValue("text");
                    attrData[1] = 2;
                    attrData[2] = 24;
                    readRuleFormula(parser, attrData);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                    if (text != null && text.length() > 0) {
                        attrData[9] = text;
                    }
                } else if ("endsWith".equalsIgnoreCase(val)) {
                    attrData = new Object[10];
                    String text = parser.getAttributeValue("text");
                    attrData[1] = 2;
                    attrData[2] = 25;
                    readRuleFormula(parser, attrData);
                    dParam.add(collectRangeRefs(refs, attrData));
                    attrData[5] = -1;
                    attrData[8] = 4;
                    if (text != null && text.length() > 0) {
                        attrData[9] = text;
                    }
                } else if ("dataBar".equalsIgnoreCase(val)) {
                    String guid = parser.getAttributeValue("id");
                    // The map size is compared after readDataBar to tell whether it stored this
                    // bar in cellProps.
                    int oldMapLen = cellProps.size();
                    if (cellProps.get(guid) != null) {
                        // A data bar whose id is already in cellProps is skipped, so the same bar
                        // is not read twice.
                        continue;
                    }
                    attrData = readDataBar(parser, new Object[25]);
                    if (attrData == null) continue;
                    // Data bars kept in cellProps are not added to this rule list
                    if (guid != null || cellProps.size() > oldMapLen) {
                        hasFormatting = false;
                    }
                }

                // A reader that rejects its rule returns null and the rule is dropped.
                // readColorScaleRule does this for anything other than two or three colors.
                if (attrData == null) continue;
                attrData[0] = priority;
                attrData[7] = isStop;
                // This is written after the type readers, so it replaces the -1 placeholder and
                // anything readFormulaList stored at slot 5 from a third formula.
                attrData[5] = dxfId;

                if (hasFormatting) {
                    if (ruleVec == null) {
                        ruleVec = new Vector();
                    }
                    ruleVec.add(attrData);
                    ruleCount += 1;
                }
            }
        }

        if (refs == null || ruleCount == 0) return;

        int insLen = refs.length;
        if (refs[0] == null) return;

        int[] baseId = new int[ruleCount];
        for (int i = 0; i < ruleCount; i++) {
            Object[] item = (Object[]) ruleVec.elementAt(i);
            // dParam entries are matched to rules by position. With several ranges, each entry
            // holds one shifted-copy array per formula, and slot 3+s takes element 0 of array s.
            if (dParam != null && dParam.size() > 0 && i < dParam.size()) {
                ArrayList removeData = (ArrayList) dParam.get(i);
                if (insLen > 1 && removeData != null) {
                    if (item[3] instanceof emo.interfaces.spreadsheet.SheetStorage) {
                        int dataLen = removeData.size();
                        for (int s = 0; s < dataLen; s++) {
                            item[3 + s] = ((emo.interfaces.spreadsheet.SheetStorage[]) removeData.get(s))[0];
                        }
                    }
                }
            }
            // Each rule is converted and stored in doorData, and baseId keeps the returned indexes
            // in rule order.
            baseId[i] = doorData.indexOfAll(convertValues(item));
        }

        // Slot 0 holds the record's own index. Slots 1 and 2 hold the start row and column of the
        // first range, and slots 3 and 4 its row and column count. Slot 5 holds the rule indexes,
        // and slot 6 all ranges when there are several. Example: rows 2 to 5 and column 1 alone
        // give 4 rows and 1 column.
        Object[] data2 = new Object[(insLen > 1 ? 7 : 6)];
        int startRow = refs[0].getStartRow();
        int startCol = refs[0].getStartColumn();
        data2[1] = startRow;
        data2[2] = startCol;
        data2[3] = (refs[0].getEndRow() - startRow + 1);
        data2[4] = (refs[0].getEndColumn() - startCol + 1);
        data2[5] = baseId;
        if (insLen > 1) {
            data2[6] = refs;
        }
        int id = doorData.indexOfAll(data2);
        // The index is known only after indexOfAll, so slot 0 is filled afterwards.
        doorData.setAt(id, 0, id);
        ruleIds.add(id);
    }

    /**
     * Returns a one-element list holding the per-range shifted copies of slot 3. Returns null for
     * a single range or when slot 3 is not SheetStorage, and the caller still adds that null to
     * dParam.
     */
    private ArrayList collectRangeRefs(emo.doors.CellRange[] refs, Object[] removeData) {
        if (refs.length > 1 && removeData[3] instanceof emo.interfaces.spreadsheet.SheetStorage) {
            ArrayList removeData2 = new ArrayList();
            removeData2.add(formula.eval.CellDrawing.createShiftedCopies(
                    (emo.interfaces.spreadsheet.SheetStorage) removeData[3], refs));
            return removeData2;
        }
        return null;
    }

    /**
     * Builds a new array, leaving the input array itself unchanged.
     */
    private Object[] convertValues(Object[] values) {
        int len = values.length;
        Object[] objects = new Object[len];
        for (int i = 0; i < len; i++) {
            objects[i] = emo.doors.DoorsUtil.copyValue(values[i]);
        }
        return objects;
    }

    /**
     * Reads the text of the first formula element in the current cfRule and stops there, returning
     * null if none is found. When the first evaluation returns a String, the text is evaluated
     * again with a leading "=".
     */
    private Object readFormulaValue(KXmlParser parser) throws Exception {
        String formula = null;
        Object sources = null;
        while (parser.next() != KXmlParser.END_TAG || !parser.equalsName("cfRule")) {
            if (parser.getEventType() == KXmlParser.START_TAG && parser.equalsName("formula")) {
                if (parser.next() == KXmlParser.TEXT) {
                    formula = parser.getText();
                }
                sources = FormulaUtil.evaluateReference(formula, sheet, 0, 0);
                if (sources instanceof String) {
                    sources = FormulaUtil.evaluateReference("=".concat(formula), sheet, 0, 0);
                }
                break;
            }
        }
        return sources;
    }

    /**
     * Reads to the end of the cfRule. Each formula element overwrites slot 3, so the last one
     * wins. The text of an f element goes to slot 9 with a leading "=".
     */
    private void readRuleFormula(KXmlParser parser, Object[] attributes) throws Exception {
        String formula = null;
        Object sources = null;
        while (parser.next() != KXmlParser.END_TAG || !parser.equalsName("cfRule")) {
            if (parser.getEventType() == KXmlParser.START_TAG) {
                if (parser.equalsName("formula")) {
                    if (parser.next() == KXmlParser.TEXT) {
                        formula = parser.getText();
                    }
                    sources = FormulaUtil.evaluateReference(formula, sheet, 0, 0);
                    if (sources instanceof String) {
                        sources = FormulaUtil.evaluateReference("=".concat(formula), sheet, 0, 0);
                    }
                    attributes[3] = sources;
                } else if (parser.equalsName("f") && parser.next() == KXmlParser.TEXT) {
                    attributes[9] = "=" + parser.getText();
                }
            }
        }
    }

    private void readRuleExpression(KXmlParser parser, Object[] attributes, boolean isExpression)
            throws Exception {
        readFormulaList(parser, attributes, isExpression, null);
    }

    /**
     * Stores formula n in slot 3+n and skips further formulas once the slots run out. Shifted
     * copies are added to the returned list only when isExpression is false, there are several
     * ranges and the value is a CellValue. Otherwise the list is empty.
     */
    private ArrayList readFormulaList(KXmlParser parser, Object[] attributes,
                                      boolean isExpression, emo.doors.CellRange[] refs) throws Exception {
        String formula = null;
        ArrayList removeData = new ArrayList();
        Object sources = null;
        int index = 0;
        while (parser.next() != KXmlParser.END_TAG || !parser.equalsName("cfRule")) {
            if (parser.getEventType() == KXmlParser.START_TAG && parser.equalsName("formula")
                    && 3 + index < attributes.length
                    && parser.next() == KXmlParser.TEXT) {
                formula = parser.getText();
                // The first "_xlfn." marker is removed before evaluation.
                formula = formula.replaceFirst("_xlfn.", "");
                if (isExpression) {
                    attributes[3 + index] = FormulaUtil.evaluateReference("=".concat(formula), sheet, 0, 0);
                } else {
                    attributes[3 + index] = FormulaUtil.evaluateReference(formula, sheet, 0, 0);
                    if (attributes[3 + index] instanceof String) {
                        attributes[3 + index] =
                                FormulaUtil.evaluateReference("=".concat(formula), sheet, 0, 0);
                    } else if (refs != null && refs.length > 1 &&
                            attributes[3 + index] instanceof app.value.CellValue) {
                        removeData.add(CellDrawing.createShiftedCopies(
                                (app.value.CellValue) attributes[3 + index], refs));
                    }
                }
                index++;
            }
        }
        return removeData;
    }

    /**
     * Subtype 8 is top count, 10 top percent, 9 bottom count and 11 bottom percent. Any non-empty
     * bottom or percent attribute counts as set. A rank that is missing, unparsable or outside 1
     * to 1000 becomes 10, so rank 0 or 1500 both give 10.
     */
    private Object[] readTop10Rule(KXmlParser parser) {
        Object[] attributes = new Object[10];
        attributes[1] = 0;
        attributes[8] = 5;
        int popValue2 = 0;
        boolean isTop = false;
        String value = parser.getAttributeValue("bottom");
        if (value == null || value.length() == 0) {
            isTop = true;
        }
        value = parser.getAttributeValue("percent");
        if (isTop) {
            popValue2 = (value == null || value.length() == 0) ? 8 : 10;
        } else {
            popValue2 = (value == null || value.length() == 0) ? 9 : 11;
        }
        attributes[2] = popValue2;
        value = parser.getAttributeValue("rank");
        if (value != null) {
            try {
                Integer sts = Integer.valueOf(value);
                if (sts != null) {
                    if (sts < 1 || sts > 1000) {
                        attributes[3] = 10;
                    } else {
                        attributes[3] = sts;
                    }
                }
            } catch (Exception ex) {
                attributes[3] = 10;
            }
        } else {
            attributes[3] = 10;
        }
        return attributes;
    }

    /**
     * A missing aboveAverage means above. A stdDev of 1 to 3 picks its own subtype, and an
     * equalAverage of 1 overrides it. Example: aboveAverage 0 with stdDev 2 gives 19, or 15 if
     * equalAverage is also 1.
     */
    private Object[] readAboveAverageRule(KXmlParser parser) {
        Object[] rule = new Object[10];
        rule[1] = 0;

        String aboveAv = parser.getAttributeValue("aboveAverage");
        String stdDev = parser.getAttributeValue("stdDev");
        String equalAv = parser.getAttributeValue("equalAverage");

        if ("0".equalsIgnoreCase(aboveAv)) {
            if ("1".equalsIgnoreCase(stdDev)) {
                rule[2] = 17;
            } else if ("2".equalsIgnoreCase(stdDev)) {
                rule[2] = 19;
            } else if ("3".equalsIgnoreCase(stdDev)) {
                rule[2] = 21;
            } else {
                rule[2] = 13;
            }
            if ("1".equalsIgnoreCase(equalAv)) {
                rule[2] = 15;
            }
        } else {
            if ("1".equalsIgnoreCase(stdDev)) {
                rule[2] = 16;
            } else if ("2".equalsIgnoreCase(stdDev)) {
                rule[2] = 18;
            } else if ("3".equalsIgnoreCase(stdDev)) {
                rule[2] = 20;
            } else {
                rule[2] = 12;
            }
            if ("1".equalsIgnoreCase(equalAv)) {
                rule[2] = 14;
            }
        }
        rule[8] = 6;
        return rule;
    }

    /**
     * An unknown or missing timePeriod leaves slot 2 null. The parser is not advanced.
     */
    private Object[] readTimePeriodRule(KXmlParser parser) {
        Object[] attributes = new Object[10];
        attributes[1] = 3;
        String value = parser.getAttributeValue("timePeriod");
        if ("today".equalsIgnoreCase(value)) {
            attributes[2] = 27;
        } else if ("yesterday".equalsIgnoreCase(value)) {
            attributes[2] = 26;
        } else if ("tomorrow".equalsIgnoreCase(value)) {
            attributes[2] = 28;
        } else if ("lastWeek".equalsIgnoreCase(value)) {
            attributes[2] = 30;
        } else if ("thisWeek".equalsIgnoreCase(value)) {
            attributes[2] = 31;
        } else if ("nextWeek".equalsIgnoreCase(value)) {
            attributes[2] = 32;
        } else if ("lastMonth".equalsIgnoreCase(value)) {
            attributes[2] = 33;
        } else if ("thisMonth".equalsIgnoreCase(value)) {
            attributes[2] = 34;
        } else if ("nextMonth".equalsIgnoreCase(value)) {
            attributes[2] = 35;
        } else if ("last7Days".equalsIgnoreCase(value)) {
            attributes[2] = 29;
        }
        attributes[8] = 4;
        return attributes;
    }

    /**
     * Needs two or three colors and at least as many cfvo entries, else returns null. Point i
     * pairs cfvo i with color i, and extra cfvo entries are ignored. Slots 1 to 3 hold the first
     * point's kind, subtype and value, and slot 10 holds its color. With two colors, slots 11 to
     * 13 hold 0, 2, 0. With three, slots 11 and 12 hold the middle kind and subtype, slot 4 its
     * value and slot 13 its color. Slots 14 to 16 and slot 17 then hold the last point and its
     * color, which fills all 18 slots.
     */
    private Object[] readColorScaleRule(KXmlParser parser) throws Exception {
        Vector colors = null;
        Vector vals = null;
        Vector nums = null;
        String val = null;
        colors = new Vector();
        vals = new Vector();
        nums = new Vector();

        while (parser.next() != KXmlParser.END_TAG || !parser.equalsName("cfRule")) {
            if (parser.getEventType() == KXmlParser.START_TAG) {
                if (parser.equalsName("cfvo")) {
                    nums.addElement(parser.getAttributeValue("type"));
                    vals.addElement(parser.getAttributeValue("val"));
                } else if (parser.equalsName("color")) {
                    colors.add(parseTabColor(parser));
                }
            }
        }
        int len = colors.size();
        if (len < 2 || len > 3 || nums.size() < len || vals.size() < len) return null;
        Object[] rule = new Object[18];

        int i = 0;
        String type = (String) nums.elementAt(i);
        val = (String) vals.elementAt(i);
        if ("formula".equalsIgnoreCase(type)) {
            rule[1] = 1;
            rule[2] = 0;
            val = "=".concat(val);
        } else if ("num".equalsIgnoreCase(type)) {
            rule[1] = 0;
            rule[2] = 7;
        } else if ("percent".equalsIgnoreCase(type)) {
            rule[1] = 8;
            rule[2] = 7;
        } else if ("percentile".equalsIgnoreCase(type)) {
            rule[1] = 9;
            rule[2] = 7;
        } else { // min and other types
            rule[1] = 0;
            rule[2] = 38;
        }
        // Numeric values are normalized through NumberParser, and anything else is evaluated as a
        // formula.
        if ("percent".equalsIgnoreCase(type) || "num".equalsIgnoreCase(type) || "percentile".equalsIgnoreCase(type)) {
            if (!isNumericValue(val)) {
                val = "=" + val;
            } else {
                val = NumberParser.parse(val) + "";
            }
        }
        rule[3] = FormulaUtil.evaluateReference(val, sheet, 0, 0);
        rule[5] = -1;
        // Color and point slots start at rule[10]
        int index = 9;
        Color color = (Color) colors.elementAt(i);
        i++;
        rule[++index] = color != null ? color.getRGB() : null;
        if (len == 2) {
            rule[8] = 0; // 2 points
            rule[++index] = 0;
            rule[++index] = 2;
            rule[++index] = 0;
        } else if (len == 3) {
            rule[8] = 1; // 3 points
            type = (String) nums.elementAt(i);
            val = (String) vals.elementAt(i);
            if ("formula".equalsIgnoreCase(type)) {
                rule[++index] = 1;
                rule[++index] = 0;
                val = "=".concat(val);
            } else if ("percent".equalsIgnoreCase(type)) {
                rule[++index] = 8;
                rule[++index] = 2;
            } else if ("percentile".equalsIgnoreCase(type)) {
                rule[++index] = 9;
                rule[++index] = 2;
            } else { // num and other types
                rule[++index] = 0;
                rule[++index] = 2;
            }
            if ("percent".equalsIgnoreCase(type) || "num".equalsIgnoreCase(type) || "percentile".equalsIgnoreCase(type)) {
                if (!isNumericValue(val)) {
                    val = "=" + val;
                } else {
                    val = NumberParser.parse(val) + "";
                }
            }
            rule[4] = FormulaUtil.evaluateReference(val, sheet, 0, 0);
            color = (Color) colors.elementAt(i++);
            rule[++index] = color != null ? color.getRGB() : null;
        }
        type = (String) nums.elementAt(i);
        val = (String) vals.elementAt(i);
        if ("formula".equalsIgnoreCase(type)) {
            rule[++index] = 1;
            rule[++index] = 0;
            val = "=".concat(val);
        } else if ("num".equalsIgnoreCase(type)) {
            rule[++index] = 0;
            rule[++index] = 6;
        } else if ("percent".equalsIgnoreCase(type)) {
            rule[++index] = 8;
            rule[++index] = 6;
        } else if ("percentile".equalsIgnoreCase(type)) {
            rule[++index] = 9;
            rule[++index] = 6;
        } else { // max and other types
            rule[++index] = 0;
            rule[++index] = 39;
        }
        if ("percent".equalsIgnoreCase(type) || "num".equalsIgnoreCase(type) || "percentile".equalsIgnoreCase(type)) {
            if (!isNumericValue(val)) {
                val = "=" + val;
            } else {
                val = NumberParser.parse(val) + "";
            }
        }
        rule[++index] = FormulaUtil.evaluateReference(val, sheet, 0, 0);
        color = (Color) colors.elementAt(i);
        rule[++index] = color != null ? color.getRGB() : null;
        return rule;
    }

    // Reads one conditionalFormatting element: its cfRule entries (dxf style, priority, data bar,
    // icon set, expression and text rules) and the sqref ranges they apply to, then appends the
    // resulting format index to the output list.
    private void readConditionalFormatting2(KXmlParser parser, IntList output) throws Exception {
        String sqref = null;
        String dxfId = null;
        int priority = 1;
        Vector ruleList = null;
        int ruleCount = 0;
        // Event types follow XmlPullParser: 2 is START_TAG, 3 END_TAG, 4 TEXT. The loop ends at
        // the closing conditionalFormatting tag.
        while (parser.next() != 3 || !parser.equalsName("conditionalFormatting")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("cfRule")) {
                    int dxfIndex = -1;
                    dxfId = parser.getAttributeValue("dxfId");
                    if (dxfId != null) {
                        CellStyle2 dxfStyle = new CellStyle2(workbook.getDocument());
                        readDxf(dxfId, dxfStyle, false, true);
                        dxfIndex = Integer.valueOf(styleSheet.indexOfStyle(dxfStyle)).intValue();
                    }
                    String priorityText = parser.getAttributeValue("priority");
                    // A rule without a priority attribute keeps the value from the previous cfRule
                    // in this element, or 1 for the first one.
                    if (priorityText != null) {
                        if (priorities == null) {
                            priorities = new IntList();
                        }
                        Integer priorityValue = Integer.valueOf(priorityText);
                        if (priorityValue != null) {
                            // Zero or negative priorities become -1 and are not recorded, so they
                            // never push later duplicates up.
                            if (priorityValue.intValue() < 1) {
                                priority = -1;
                            } else {
                                // Priorities stay unique across every conditionalFormatting read
                                // by this instance: a repeat is replaced by one above the highest
                                // recorded. For example, with 1, 2 and 5 recorded, a second 2
                                // becomes 6.
                                if (priorities.contains(priorityValue)) {
                                    int highest = -1;
                                    for (int idx = 0; idx < priorities.size(); idx++) {
                                        if (highest < priorities.get(idx)) {
                                            highest = priorities.get(idx);
                                        }
                                    }
                                    priorityValue = Integer.valueOf(highest + 1);
                                }
                                priority = priorityValue.intValue();
                                priorities.add(priorityValue);
                            }
                        }
                    }
                    String stopText = parser.getAttributeValue("stopIfTrue");
                    boolean stopIfTrue = stopText != null && stopText.length() > 0;
                    // The priority is recorded and the dxfId style added before the type is
                    // checked, so a rule skipped below still reserves its number. Skipping leaves
                    // the rule's children to the outer loop, which only acts on sqref.
                    String ruleType = parser.getAttributeValue("type");
                    if (ruleType == null) {
                        continue;
                    }
                    String ruleId = parser.getAttributeValue("id");
                    Object[] values;
                    if ("dataBar".equalsIgnoreCase(ruleType)) {
                        // An entry stored earlier under the same id is reused and filled further.
                        // A fresh entry has 25 slots, which readDataBar fills up to index 24.
                        Object[] existing = (Object[]) cellProps.get(ruleId);
                        if (existing == null) {
                            existing = new Object[25];
                        }
                        values = readDataBar(parser, existing);
                        if (values == null) {
                            continue;
                        }
                    } else if ("iconSet".equalsIgnoreCase(ruleType)) {
                        values = readIconSet(parser);
                        if (values == null) {
                            continue;
                        }
                    } else if ("expression".equalsIgnoreCase(ruleType)) {
                        values = new Object[10];
                        values[1] = Integer.valueOf(1);
                        values[2] = Integer.valueOf(0);
                        values[5] = Integer.valueOf(-1);
                        values[8] = Integer.valueOf(8);
                        while (parser.next() != 3 || !parser.equalsName("cfRule")) {
                            if (parser.getEventType() == 2) {
                                if (parser.equalsName("f")) {
                                    if (parser.next() == 4) {
                                        String formula = parser.getText();
                                        // Only the first "_xlfn." match is removed before "=" is
                                        // prefixed.
                                        formula = "=".concat(formula.replaceFirst("_xlfn.", ""));
                                        values[3] = FormulaUtil.evaluateReference(formula, sheet, 0, 0);
                                    }
                                } else if (parser.equalsName("dxf")) {
                                    // An embedded dxf replaces the style index taken from the
                                    // dxfId attribute.
                                    NodeListParser dxfParser = new NodeListParser(parser, "dxf");
                                    CellStyle2 dxfStyle = new CellStyle2(workbook.getDocument());
                                    readDxf(dxfParser, dxfStyle, false, true);
                                    dxfIndex = Integer.valueOf(styleSheet.indexOfStyle(dxfStyle)).intValue();
                                }
                            }
                        }
                    } else if ("containsText".equalsIgnoreCase(ruleType)) {
                        values = new Object[10];
                        values[1] = Integer.valueOf(2);
                        values[2] = Integer.valueOf(22);
                        values[5] = Integer.valueOf(-1);
                        values[8] = Integer.valueOf(4);
                        int formulaCount = 0;
                        while (parser.next() != 3 || !parser.equalsName("cfRule")) {
                            if (parser.getEventType() == 2) {
                                if (parser.equalsName("f")) {
                                    if (parser.next() == 4) {
                                        String text = parser.getText();
                                        // The first f is kept as plain text in slot 3. Each later
                                        // f is stored with "=" in slot 9, and the last one wins.
                                        if (formulaCount == 0) {
                                            values[3] = text;
                                            formulaCount++;
                                        } else {
                                            values[9] = "=".concat(text);
                                        }
                                    }
                                } else if (parser.equalsName("dxf")) {
                                    NodeListParser dxfParser = new NodeListParser(parser, "dxf");
                                    CellStyle2 dxfStyle = new CellStyle2(workbook.getDocument());
                                    readDxf(dxfParser, dxfStyle, false, true);
                                    dxfIndex = Integer.valueOf(styleSheet.indexOfStyle(dxfStyle)).intValue();
                                }
                            }
                        }
                    } else {
                        continue;
                    }
                    // A slot 0 that is already set, as on a reused data bar entry, is kept;
                    // otherwise it takes this rule's priority.
                    if (values[0] == null) {
                        values[0] = Integer.valueOf(priority);
                    }
                    values[7] = stopIfTrue ? Boolean.TRUE : Boolean.FALSE;
                    // Slot 5 always ends up as the style index, -1 when the rule has no dxf.
                    values[5] = Integer.valueOf(dxfIndex);
                    if (ruleList == null) {
                        ruleList = new Vector();
                    }
                    ruleList.add(values);
                    ruleCount++;
                    continue;
                }
                if (parser.equalsName("sqref") && parser.next() == 4) {
                    sqref = parser.getText();
                }
            }
        }
        // Each range is read as start column, start row, end column, end row. CellRange takes rows
        // first, hence the swapped order below.
        int[][] ranges = parseRangeList(sqref);
        int rangeCount = ranges.length;
        CellRange[] cellRanges = new CellRange[rangeCount];
        boolean noValidRange = true;
        for (int idx = 0; idx < rangeCount; idx++) {
            // A range must start within the zero-based limits of 16383 columns and 1048575 rows;
            // ends past them are clamped. A range starting outside them is kept as a null entry.
            if (ranges[idx][0] <= 16383 && ranges[idx][1] <= 1048575) {
                if (ranges[idx][2] > 16383) {
                    ranges[idx][2] = 16383;
                }
                if (ranges[idx][3] > 1048575) {
                    ranges[idx][3] = 1048575;
                }
                int top = ranges[idx][1];
                int left = ranges[idx][0];
                cellRanges[idx] = new CellRange(top, left, ranges[idx][3], ranges[idx][2]);
                noValidRange = false;
            } else {
                cellRanges[idx] = null;
            }
        }
        if (noValidRange || cellRanges == null || ruleCount == 0) {
            return;
        }
        int rangeLen = cellRanges.length;
        // The block is anchored on the first range, so nothing is output when that one is out of
        // bounds, even if later ranges are valid.
        if (cellRanges[0] == null) {
            return;
        }
        int[] ruleIndexes = new int[ruleCount];
        int n = ruleCount;
        // Walking backwards still puts each index at its own position, so ruleIndexes follow
        // document order. The pool gets a shallow copy of each rule array, so the array held in
        // cellProps for a data bar id can be filled again later.
        while (--n >= 0) {
            Object[] ruleClone = (Object[]) ((Object[]) ruleList.get(n)).clone();
            ruleIndexes[n] = docModel.indexOfAll(ruleClone);
        }
        // Slots 1 to 4 hold the first range as start row, start column, height and width; for
        // example, rows 4 to 9 give a height of 6. A seventh slot carrying all ranges is added
        // only when there is more than one.
        Object[] block = new Object[rangeLen > 1 ? 7 : 6];
        int firstRow = cellRanges[0].getStartRow();
        int firstCol = cellRanges[0].getStartColumn();
        block[1] = Integer.valueOf(firstRow);
        block[2] = Integer.valueOf(firstCol);
        block[3] = Integer.valueOf(cellRanges[0].getEndRow() - firstRow + 1);
        block[4] = Integer.valueOf(cellRanges[0].getEndColumn() - firstCol + 1);
        block[5] = ruleIndexes;
        if (rangeLen > 1) {
            block[6] = cellRanges;
        }
        // Slot 0 holds the block's own pool index, which is known only after indexing, so it is
        // written back afterwards.
        int styleId = docModel.indexOfAll(block);
        docModel.setAt(styleId, 0, styleId);
        output.add(styleId);
    }

    /**
     * Reads a dataBar cfRule into entry: the first two cfvo as minimum and maximum, then display
     * flags and colours. The entry is stored in cellProps under the rule id, where a nested id
     * element overrides the attribute.
     */
    private Object[] readDataBar(KXmlParser parser, Object[] entry) throws Exception {
        String[] valueTypes = new String[2];
        String[] valueStrings = new String[2];
        int index = 0;
        Color barColor = null;
        Color negativeFill = null;
        Color borderColor = null;
        Color negativeBorder = null;
        Color axisColor = null;
        String ruleId = parser.getAttributeValue("id");
        String showValue = null;
        boolean gradientFlag = false;
        String axisPosition = null;
        boolean borderFlag = false;
        String direction = null;
        boolean negativeSameAsPositive = false;
        while (parser.next() != 3 || !parser.equalsName("cfRule")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("dataBar")) {
                    showValue = parser.getAttributeValue("showValue");
                    // Gradient is on unless the attribute is "0"; border and
                    // negativeBarColorSameAsPositive are on only when "1".
                    gradientFlag = !"0".equalsIgnoreCase(parser.getAttributeValue("gradient"));
                    axisPosition = parser.getAttributeValue("axisPosition");
                    borderFlag = "1".equalsIgnoreCase(parser.getAttributeValue("border"));
                    direction = parser.getAttributeValue("direction");
                    negativeSameAsPositive = "1".equalsIgnoreCase(parser.getAttributeValue("negativeBarColorSameAsPositive"));
                } else if (parser.equalsName("cfvo") && index < valueTypes.length) {
                    valueTypes[index] = parser.getAttributeValue("type");
                    valueStrings[index] = parser.getAttributeValue("val");
                    if (valueStrings[index] == null) {
                        while (parser.next() != 3 || !parser.equalsName("cfvo")) {
                            if (parser.getEventType() == 2 && parser.equalsName("f") && parser.next() == 4) {
                                valueStrings[index] = parser.getText();
                            }
                        }
                    }
                    index++;
                } else if (parser.equalsName("negativeFillColor")) {
                    negativeFill = parseTabColor(parser);
                } else if (parser.equalsName("axisColor")) {
                    axisColor = parseTabColor(parser);
                } else if (parser.equalsName("color") || parser.equalsName("fillcolor") || parser.equalsName("fillColor")) {
                    barColor = parseTabColor(parser);
                } else if (parser.equalsName("borderColor")) {
                    borderColor = parseTabColor(parser);
                } else if (parser.equalsName("negativeBorderColor")) {
                    negativeBorder = parseTabColor(parser);
                } else if (parser.equalsName("id") && parser.next() == 4) {
                    ruleId = parser.getText();
                }
            }
        }
        String minType = valueTypes[0];
        String minValue = valueStrings[0];
        if ("min".equalsIgnoreCase(minType)) {
            entry[1] = Integer.valueOf(0);
            entry[2] = Integer.valueOf(38);
        } else if ("formula".equalsIgnoreCase(minType)) {
            entry[1] = Integer.valueOf(1);
            minValue = "=" + minValue;
        } else if ("percent".equalsIgnoreCase(minType)) {
            entry[1] = Integer.valueOf(8);
        } else if ("percentile".equalsIgnoreCase(minType)) {
            entry[1] = Integer.valueOf(9);
        } else if ("num".equalsIgnoreCase(minType)) {
            entry[1] = Integer.valueOf(0);
        } else {
            entry[1] = Integer.valueOf(40);
        }
        // Every type other than min puts 6 into slot 2.
        if (!"min".equalsIgnoreCase(minType)) {
            entry[2] = Integer.valueOf(6);
        }
        // Numeric percent and num values are normalised through NumberParser; anything else is
        // evaluated as a formula with "=" prefixed.
        if ("percent".equalsIgnoreCase(minType) || "num".equalsIgnoreCase(minType)) {
            if (!isNumericValue(minValue)) {
                minValue = "=" + minValue;
            } else {
                minValue = String.valueOf(NumberParser.parse(minValue));
            }
        }
        entry[3] = FormulaUtil.evaluateReference(minValue, sheet, 0, 0);
        entry[8] = Integer.valueOf(2);
        // Slots are filled by pre-increment from 9, and every branch below advances exactly one,
        // so positions stay fixed: 10 and 11 hold the maximum type codes, 12 show value, 13
        // gradient, 14 bar colour, 15 border flag, 16 border colour, 17 direction, 18 negative
        // fill, 19 negative border, 20 axis position, 21 axis colour, 22 to 24 the trailing flags.
        // Index 24 is the last slot of the 25-slot array the caller creates.
        int slot = 9;
        String maxType = valueTypes[1];
        String maxValue = valueStrings[1];
        if ("max".equalsIgnoreCase(maxType)) {
            slot++;
            entry[slot] = Integer.valueOf(0);
            slot++;
            entry[slot] = Integer.valueOf(39);
        } else if ("formula".equalsIgnoreCase(maxType)) {
            slot++;
            entry[slot] = Integer.valueOf(1);
            maxValue = "=" + maxValue;
        } else if ("percent".equalsIgnoreCase(maxType)) {
            slot++;
            entry[slot] = Integer.valueOf(8);
        } else if ("percentile".equalsIgnoreCase(maxType)) {
            slot++;
            entry[slot] = Integer.valueOf(9);
        } else if ("num".equalsIgnoreCase(maxType)) {
            slot++;
            entry[slot] = Integer.valueOf(0);
        } else {
            slot++;
            entry[slot] = Integer.valueOf(40);
        }
        if (!"max".equalsIgnoreCase(maxType)) {
            slot++;
            entry[slot] = Integer.valueOf(6);
        }
        if ("percent".equalsIgnoreCase(maxType) || "num".equalsIgnoreCase(maxType) || "percentile".equalsIgnoreCase(maxType)) {
            if (!isNumericValue(maxValue)) {
                maxValue = "=" + maxValue;
            } else {
                maxValue = String.valueOf(NumberParser.parse(maxValue));
            }
        }
        entry[4] = FormulaUtil.evaluateReference(maxValue, sheet, 0, 0);
        entry[5] = Integer.valueOf(-1);
        slot++;
        // Show value is set only when the slot is empty, so a reused entry keeps its earlier
        // setting. An absent attribute or any value other than "0" gives 1.
        if (entry[slot] == null) {
            if (showValue != null && "0".equalsIgnoreCase(showValue)) {
                entry[slot] = Integer.valueOf(0);
            } else {
                entry[slot] = Integer.valueOf(1);
            }
        }
        slot++;
        entry[slot] = gradientFlag ? Integer.valueOf(1) : Integer.valueOf(0);
        // A missing bar, negative fill or axis colour leaves its slot untouched, null in a fresh
        // entry. The two border colours fall back to black instead.
        if (barColor != null) {
            slot++;
            entry[slot] = Integer.valueOf(barColor.getRGB());
        } else {
            slot++;
        }
        slot++;
        entry[slot] = borderFlag ? Integer.valueOf(1) : Integer.valueOf(0);
        if (borderColor != null) {
            slot++;
            entry[slot] = Integer.valueOf(borderColor.getRGB());
        } else {
            slot++;
            entry[slot] = Integer.valueOf(Color.BLACK.getRGB());
        }
        int directionFlag = 0;
        if ("leftToRight".equalsIgnoreCase(direction)) {
            directionFlag = 1;
        } else if ("rightToLeft".equalsIgnoreCase(direction)) {
            directionFlag = 2;
        }
        slot++;
        entry[slot] = Integer.valueOf(directionFlag);
        if (negativeFill != null) {
            slot++;
            entry[slot] = Integer.valueOf(negativeFill.getRGB());
        } else {
            slot++;
        }
        if (negativeBorder != null) {
            slot++;
            entry[slot] = Integer.valueOf(negativeBorder.getRGB());
        } else {
            slot++;
            entry[slot] = Integer.valueOf(Color.BLACK.getRGB());
        }
        if ("middle".equalsIgnoreCase(axisPosition)) {
            slot++;
            entry[slot] = Integer.valueOf(1);
        } else if ("none".equalsIgnoreCase(axisPosition)) {
            slot++;
            entry[slot] = Integer.valueOf(2);
        } else {
            slot++;
            entry[slot] = Integer.valueOf(0);
        }
        if (axisColor != null) {
            slot++;
            entry[slot] = Integer.valueOf(axisColor.getRGB());
        } else {
            slot++;
        }
        slot++;
        entry[slot] = negativeBorder == null ? Boolean.TRUE : Boolean.FALSE;
        slot++;
        entry[slot] = negativeSameAsPositive ? Boolean.TRUE : Boolean.FALSE;
        slot++;
        entry[slot] = Integer.valueOf(0);
        if (ruleId != null) {
            cellProps.put(ruleId, entry);
        }
        return entry;
    }

    private boolean isNumericValue(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        // Leading zeros are only accepted for "0%" or decimals like "0.5".
        if (text.startsWith("0") && text.length() > 1) {
            // For example, "0%" and "0.25" go on to evaluation, while "00" and "012" are rejected
            // here. A plain "0" skips this check.
            if (text.length() == 2) {
                if (!text.startsWith("0".concat("%"))) {
                    return false;
                }
            } else if (!text.startsWith("0".concat("."))) {
                return false;
            }
        }
        Double number = sheet.computeNumber(text, sheet, 1);
        // Double.equals treats NaN as equal to itself, unlike ==, so a NaN result is rejected
        // here; instanceof is also false for null.
        if (!(number instanceof Number) || number.equals(Double.NaN)) {
            return false;
        }
        return true;
    }

    /**
     * Reads an iconSet cfRule with up to five cfvo and five cfIcon elements. Fewer than three cfvo
     * returns null, and the caller then drops the rule.
     */
    private Object[] readIconSet(KXmlParser parser) throws Exception {
        String[] values = new String[5];
        String[] types = new String[5];
        String[] gteFlags = new String[5];
        String[] iconSets = new String[5];
        String[] iconIds = new String[5];
        int count = 0;
        int iconCount = 0;
        String iconSetName = null;
        boolean customFlag = false;
        boolean showValueFlag = true;
        boolean reverse = false;
        while (parser.next() != 3 || !parser.equalsName("cfRule")) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("iconSet")) {
                    customFlag = "1".equalsIgnoreCase(parser.getAttributeValue("custom"));
                    showValueFlag = !"0".equalsIgnoreCase(parser.getAttributeValue("showValue"));
                    reverse = "1".equalsIgnoreCase(parser.getAttributeValue("reverse"));
                    iconSetName = parser.getAttributeValue("iconSet");
                } else if (parser.equalsName("cfvo") && count < types.length) {
                    types[count] = parser.getAttributeValue("type");
                    values[count] = parser.getAttributeValue("val");
                    gteFlags[count] = parser.getAttributeValue("gte");
                    if (values[count] == null) {
                        while (parser.next() != 3 || !parser.equalsName("cfvo")) {
                            if (parser.getEventType() == 2 && parser.equalsName("f") && parser.next() == 4) {
                                values[count] = parser.getText();
                            }
                        }
                    }
                    count++;
                } else if (parser.equalsName("cfIcon") && iconCount < iconSets.length) {
                    iconSets[iconCount] = parser.getAttributeValue("iconSet");
                    iconIds[iconCount] = parser.getAttributeValue("iconId");
                    iconCount++;
                }
            }
        }
        if (count < 3) {
            return null;
        }
        Object[] entry = new Object[27];
        // Thresholds are taken from the top down: the last cfvo fills slots 1 to 3, the one before
        // it slot 4 and the middle slots, and so on. With five cfvo, the first one contributes
        // only its icon in slot 26.
        String topType = types[count - 1];
        String topValue = values[count - 1];
        if ("formula".equalsIgnoreCase(topType)) {
            entry[1] = Integer.valueOf(1);
            topValue = "=" + topValue;
        } else if ("percent".equalsIgnoreCase(topType)) {
            entry[1] = Integer.valueOf(8);
        } else if ("percentile".equalsIgnoreCase(topType)) {
            entry[1] = Integer.valueOf(9);
        } else {
            entry[1] = Integer.valueOf(0);
        }
        // A gte of "0" gives 4; an absent or any other value gives 6.
        entry[2] = "0".equalsIgnoreCase(gteFlags[count - 1]) ? Integer.valueOf(4) : Integer.valueOf(6);
        if ("percent".equalsIgnoreCase(topType) || "num".equalsIgnoreCase(topType) || "percentile".equalsIgnoreCase(topType)) {
            if (!isNumericValue(topValue)) {
                topValue = "=" + topValue;
            } else {
                topValue = String.valueOf(NumberParser.parse(topValue));
            }
        }
        entry[3] = FormulaUtil.evaluateReference(topValue, sheet, 0, 0);
        entry[5] = Integer.valueOf(-1);
        entry[8] = Integer.valueOf(3);
        // Slots are filled by pre-increment from 9: 10 set index, 11 custom, 12 show value, 13
        // reverse, 14 top icon, 15 to 17 middle type, gte code and icon, 18 to 21 lower type, gte
        // code, value and icon, 22 to 25 the fourth threshold from the top, 26 the fifth icon.
        // Index 26 is the last slot of the 27-slot array.
        int pos = 9;
        // Without an iconSet attribute the set is taken as 3TrafficLights1, which iconSetIndex
        // maps to 3.
        if (iconSetName == null) {
            iconSetName = "3TrafficLights1";
        }
        pos++;
        entry[pos] = iconSetIndex(iconSetName);
        pos++;
        entry[pos] = customFlag ? Integer.valueOf(1) : Integer.valueOf(0);
        pos++;
        entry[pos] = showValueFlag ? Integer.valueOf(1) : Integer.valueOf(0);
        pos++;
        entry[pos] = reverse ? Integer.valueOf(1) : Integer.valueOf(0);
        // Without cfIcon elements every threshold takes an icon from the rule's own set.
        if (iconCount == 0) {
            // For example, three thresholds give ids 0, 1, 2, or 2, 1, 0 when reversed.
            for (int k = 0; k < count; k++) {
                iconSets[k] = iconSetName;
                iconIds[k] = Integer.toString(!reverse ? k : count - k - 1);
            }
        }
        pos++;
        entry[pos] = Integer.valueOf(getIconIndex(iconSets[count - 1], iconIds[count - 1]));
        String midType = types[count - 2];
        String midValue = values[count - 2];
        if ("formula".equalsIgnoreCase(midType)) {
            pos++;
            entry[pos] = Integer.valueOf(1);
            midValue = "=" + midValue;
        } else if ("percent".equalsIgnoreCase(midType)) {
            pos++;
            entry[pos] = Integer.valueOf(8);
        } else if ("percentile".equalsIgnoreCase(midType)) {
            pos++;
            entry[pos] = Integer.valueOf(9);
        } else {
            pos++;
            entry[pos] = Integer.valueOf(0);
        }
        pos++;
        entry[pos] = "0".equalsIgnoreCase(gteFlags[count - 2]) ? Integer.valueOf(4) : Integer.valueOf(6);
        pos++;
        entry[pos] = Integer.valueOf(getIconIndex(iconSets[count - 2], iconIds[count - 2]));
        if ("percent".equalsIgnoreCase(midType) || "num".equalsIgnoreCase(midType)) {
            if (!isNumericValue(midValue)) {
                midValue = "=" + midValue;
            } else {
                midValue = String.valueOf(NumberParser.parse(midValue));
            }
        }
        entry[4] = FormulaUtil.evaluateReference(midValue, sheet, 0, 0);
        String lowType = types[count - 3];
        String lowValue = values[count - 3];
        if ("formula".equalsIgnoreCase(lowType)) {
            pos++;
            entry[pos] = Integer.valueOf(1);
            lowValue = "=" + lowValue;
        } else if ("percent".equalsIgnoreCase(lowType)) {
            pos++;
            entry[pos] = Integer.valueOf(8);
        } else if ("percentile".equalsIgnoreCase(lowType)) {
            pos++;
            entry[pos] = Integer.valueOf(9);
        } else {
            pos++;
            entry[pos] = Integer.valueOf(0);
        }
        pos++;
        entry[pos] = "0".equalsIgnoreCase(gteFlags[count - 3]) ? Integer.valueOf(4) : Integer.valueOf(6);
        if ("percent".equalsIgnoreCase(lowType) || "num".equalsIgnoreCase(lowType)) {
            if (!isNumericValue(lowValue)) {
                lowValue = "=" + lowValue;
            } else {
                lowValue = String.valueOf(NumberParser.parse(lowValue));
            }
        }
        pos++;
        entry[pos] = FormulaUtil.evaluateReference(lowValue, sheet, 0, 0);
        pos++;
        entry[pos] = Integer.valueOf(getIconIndex(iconSets[count - 3], iconIds[count - 3]));
        // With exactly three cfvo there is no fourth threshold: the type is null, so the type code
        // is 0, the gte code 6 and the icon 0.
        String extraType = count > 3 ? types[count - 4] : null;
        String extraValue = count > 3 ? values[count - 4] : null;
        if ("formula".equalsIgnoreCase(extraType)) {
            pos++;
            entry[pos] = Integer.valueOf(1);
            extraValue = "=" + extraValue;
        } else if ("percent".equalsIgnoreCase(extraType)) {
            pos++;
            entry[pos] = Integer.valueOf(8);
        } else if ("percentile".equalsIgnoreCase(extraType)) {
            pos++;
            entry[pos] = Integer.valueOf(9);
        } else {
            pos++;
            entry[pos] = Integer.valueOf(0);
        }
        if (count > 3) {
            pos++;
            entry[pos] = "0".equalsIgnoreCase(gteFlags[count - 4]) ? Integer.valueOf(4) : Integer.valueOf(6);
        } else {
            pos++;
            entry[pos] = Integer.valueOf(6);
        }
        if ("percent".equalsIgnoreCase(extraType) || "num".equalsIgnoreCase(extraType)) {
            if (!isNumericValue(extraValue)) {
                extraValue = "=" + extraValue;
            } else {
                extraValue = String.valueOf(NumberParser.parse(extraValue));
            }
        }
        pos++;
        entry[pos] = FormulaUtil.evaluateReference(extraValue, sheet, 0, 0);
        pos++;
        entry[pos] = count > 3 ? Integer.valueOf(getIconIndex(iconSets[count - 4], iconIds[count - 4])) : Integer.valueOf(0);
        pos++;
        entry[pos] = count > 4 ? Integer.valueOf(getIconIndex(iconSets[count - 5], iconIds[count - 5])) : Integer.valueOf(0);
        return entry;
    }

    /**
     * Names match case-insensitively. 3TrafficLights1 and any unknown name fall through to 3, the
     * one index no listed name returns.
     */
    private int iconSetIndex(String name) {
        if ("3Arrows".equalsIgnoreCase(name)) {
            return 0;
        }
        if ("3ArrowsGray".equalsIgnoreCase(name)) {
            return 1;
        }
        if ("3Flags".equalsIgnoreCase(name)) {
            return 2;
        }
        if ("3TrafficLights2".equalsIgnoreCase(name)) {
            return 4;
        }
        if ("3Signs".equalsIgnoreCase(name)) {
            return 5;
        }
        if ("3Symbols".equalsIgnoreCase(name)) {
            return 6;
        }
        if ("3Symbols2".equalsIgnoreCase(name)) {
            return 7;
        }
        if ("3Stars".equalsIgnoreCase(name)) {
            return 8;
        }
        if ("3Triangles".equalsIgnoreCase(name)) {
            return 9;
        }
        if ("4Arrows".equalsIgnoreCase(name)) {
            return 10;
        }
        if ("4ArrowsGray".equalsIgnoreCase(name)) {
            return 11;
        }
        if ("4RedToBlack".equalsIgnoreCase(name)) {
            return 12;
        }
        if ("4Rating".equalsIgnoreCase(name)) {
            return 13;
        }
        if ("4TrafficLights".equalsIgnoreCase(name)) {
            return 14;
        }
        if ("5Arrows".equalsIgnoreCase(name)) {
            return 15;
        }
        if ("5ArrowsGray".equalsIgnoreCase(name)) {
            return 16;
        }
        if ("5Rating".equalsIgnoreCase(name)) {
            return 17;
        }
        if ("5Quarters".equalsIgnoreCase(name)) {
            return 18;
        }
        if ("5Boxes".equalsIgnoreCase(name)) {
            return 19;
        }
        return 3;
    }

   // Maps an icon set name and an icon position to an icon id; -1 for "NoIcons", 0 for unknown sets.
   private int getIconIndex(String iconSet, String position) {
      // Rows of iconIds follow the order of the names tested below, and names match in any case.
      // Three-icon sets test only positions "1" and "2", four-icon sets up to "3", five-icon sets
      // up to "4". Any other position, including null, falls to column 0. For example, ("4Arrows",
      // "3") gives iconIds[10][3], but ("3Arrows", "3") gives iconIds[0][0].
      int[][] aTable = IconSets.iconIds;
      return "3Arrows".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[0][2] : ("1".equalsIgnoreCase(position) ? aTable[0][1] : aTable[0][0])) : ("3ArrowsGray".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[1][2] : ("1".equalsIgnoreCase(position) ? aTable[1][1] : aTable[1][0])) : ("3Flags".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[2][2] : ("1".equalsIgnoreCase(position) ? aTable[2][1] : aTable[2][0])) : ("3TrafficLights1".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[3][2] : ("1".equalsIgnoreCase(position) ? aTable[3][1] : aTable[3][0])) : ("3TrafficLights2".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[4][2] : ("1".equalsIgnoreCase(position) ? aTable[4][1] : aTable[4][0])) : ("3Signs".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[5][2] : ("1".equalsIgnoreCase(position) ? aTable[5][1] : aTable[5][0])) : ("3Symbols".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[6][2] : ("1".equalsIgnoreCase(position) ? aTable[6][1] : aTable[6][0])) : ("3Symbols2".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[7][2] : ("1".equalsIgnoreCase(position) ? aTable[7][1] : aTable[7][0])) : ("3Stars".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[8][2] : ("1".equalsIgnoreCase(position) ? aTable[8][1] : aTable[8][0])) : ("3Triangles".equalsIgnoreCase(iconSet) ? ("2".equalsIgnoreCase(position) ? aTable[9][2] : ("1".equalsIgnoreCase(position) ? aTable[9][1] : aTable[9][0])) : ("4Arrows".equalsIgnoreCase(iconSet) ? ("3".equalsIgnoreCase(position) ? aTable[10][3] : ("2".equalsIgnoreCase(position) ? aTable[10][2] : ("1".equalsIgnoreCase(position) ? aTable[10][1] : aTable[10][0]))) : ("4ArrowsGray".equalsIgnoreCase(iconSet) ? ("3".equalsIgnoreCase(position) ? aTable[11][3] : ("2".equalsIgnoreCase(position) ? aTable[11][2] : ("1".equalsIgnoreCase(position) ? aTable[11][1] : aTable[11][0]))) : ("4RedToBlack".equalsIgnoreCase(iconSet) ? ("3".equalsIgnoreCase(position) ? aTable[12][3] : ("2".equalsIgnoreCase(position) ? aTable[12][2] : ("1".equalsIgnoreCase(position) ? aTable[12][1] : aTable[12][0]))) : ("4Rating".equalsIgnoreCase(iconSet) ? ("3".equalsIgnoreCase(position) ? aTable[13][3] : ("2".equalsIgnoreCase(position) ? aTable[13][2] : ("1".equalsIgnoreCase(position) ? aTable[13][1] : aTable[13][0]))) : ("4TrafficLights".equalsIgnoreCase(iconSet) ? ("3".equalsIgnoreCase(position) ? aTable[14][3] : ("2".equalsIgnoreCase(position) ? aTable[14][2] : ("1".equalsIgnoreCase(position) ? aTable[14][1] : aTable[14][0]))) : ("5Arrows".equalsIgnoreCase(iconSet) ? ("4".equalsIgnoreCase(position) ? aTable[15][4] : ("3".equalsIgnoreCase(position) ? aTable[15][3] : ("2".equalsIgnoreCase(position) ? aTable[15][2] : ("1".equalsIgnoreCase(position) ? aTable[15][1] : aTable[15][0])))) : ("5ArrowsGray".equalsIgnoreCase(iconSet) ? ("4".equalsIgnoreCase(position) ? aTable[16][4] : ("3".equalsIgnoreCase(position) ? aTable[16][3] : ("2".equalsIgnoreCase(position) ? aTable[16][2] : ("1".equalsIgnoreCase(position) ? aTable[16][1] : aTable[16][0])))) : ("5Rating".equalsIgnoreCase(iconSet) ? ("4".equalsIgnoreCase(position) ? aTable[17][4] : ("3".equalsIgnoreCase(position) ? aTable[17][3] : ("2".equalsIgnoreCase(position) ? aTable[17][2] : ("1".equalsIgnoreCase(position) ? aTable[17][1] : aTable[17][0])))) : ("5Quarters".equalsIgnoreCase(iconSet) ? ("4".equalsIgnoreCase(position) ? aTable[18][4] : ("3".equalsIgnoreCase(position) ? aTable[18][3] : ("2".equalsIgnoreCase(position) ? aTable[18][2] : ("1".equalsIgnoreCase(position) ? aTable[18][1] : aTable[18][0])))) : ("5Boxes".equalsIgnoreCase(iconSet) ? ("4".equalsIgnoreCase(position) ? aTable[19][4] : ("3".equalsIgnoreCase(position) ? aTable[19][3] : ("2".equalsIgnoreCase(position) ? aTable[19][2] : ("1".equalsIgnoreCase(position) ? aTable[19][1] : aTable[19][0])))) : ("NoIcons".equalsIgnoreCase(iconSet) ? -1 : 0))))))))))))))))))));
   }

   // Reads a dxf entry, given by its key in the dxf table or as a parser, into the style.
   protected void readDxf(Object source, StyleAttributes style, boolean override, boolean fillOption) throws Exception {
      NodeListParser parser;
      if (source instanceof String) {
         if (this.dxfTable == null) {
            return;
         }

         Object cached = (NodeListParser)this.dxfTable.get(source);
         if (cached == null) {
            return;
         }

         parser = (NodeListParser)cached;
      } else {
         if (!(source instanceof NodeListParser)) {
            return;
         }

         parser = (NodeListParser)source;
      }

      // Rewinds the cached entry so the same dxf can be read again for every cell or rule that
      // refers to it.
      parser.setPosition(0);

      // Reads until the end tag of dxf, with 3 taken as an end event and 2 as a start event.
      // Elements with no branch below are passed over.
      while(parser.next() != 3 || !parser.equalsName("dxf")) {
         if (parser.getEventType() == 2) {
            if (parser.equalsName("font")) {
               while(parser.next() != 3 || !parser.equalsName("font")) {
                  if (parser.getEventType() == 2) {
                     if (parser.equalsName("vertAlign")) {
                        String vertAlign = parser.getAttributeValue("val");
                        if ("superscript".equalsIgnoreCase(vertAlign)) {
                           style.hasVertAlign = true;
                           style.vertAlign = 1;
                        } else if ("subscript".equalsIgnoreCase(vertAlign)) {
                           style.hasVertAlign = true;
                           style.vertAlign = 2;
                        }
                     } else if (parser.equalsName("b")) {
                        // Any val attribute turns bold off, whatever its value. Only a bare <b/>
                        // turns bold on.
                        if (parser.getAttributeValue("val") != null) {
                           style.bold = false;
                           // Only an override records the off state in fontStyle. Otherwise bold
                           // is just cleared.
                           if (override) {
                              style.hasFontStyle = true;
                              style.fontStyle = 2;
                           }
                        } else {
                           style.hasFontStyle = true;
                           style.bold = true;
                           style.fontStyleFlags |= 1;
                           style.fontStyle = 1;
                        }
                     }

                     if (parser.equalsName("i")) {
                        if (parser.getAttributeValue("val") != null) {
                           style.italic = false;
                           if (override) {
                              style.hasFontStyle = true;
                              // Italic off moves fontStyle from 0 to 4, and from 2 (bold off) to 0
                              // with the flags cleared. Any other value is kept.
                              if (style.fontStyle == 0) {
                                 style.fontStyle = 4;
                              } else if (style.fontStyle == 2) {
                                 style.fontStyleFlags = 0;
                                 style.fontStyle = 0;
                              }
                           }
                        } else {
                           style.hasFontStyle = true;
                           style.italic = true;
                           style.fontStyleFlags |= 2;
                           // fontStyle becomes 3 whether or not bold was seen. fontStyleFlags
                           // keeps bold (1) and italic (2) as separate bits.
                           style.fontStyle = 3;
                        }
                     }

                     if (parser.equalsName("strike")) {
                        String strike = parser.getAttributeValue("val");
                        // With override, any val clears strike, even "1". Without override, a
                        // missing val or any value other than "0"/"false" sets strike, and
                        // "0"/"false" leaves it untouched.
                        if (override && strike != null) {
                           style.hasStrike = true;
                           style.strike = 0;
                        } else if (strike == null || !strike.equalsIgnoreCase("0") && !strike.equalsIgnoreCase("false")) {
                           style.hasStrike = true;
                           style.strike = 1;
                        }
                     }

                     if (parser.equalsName("u")) {
                        // Type 2 applies to every value other than none, double and
                        // doubleAccounting, including a missing val.
                        byte type = 2;
                        style.hasUnderline = true;
                        String underline = parser.getAttributeValue("val");
                        // Without override, "none" only clears the flag. With override it sets
                        // underlineState 2 and leaves underlineType as it was.
                        if (underline != null && underline.equalsIgnoreCase("none")) {
                           style.hasUnderline = false;
                           if (override) {
                              style.hasUnderline = true;
                              style.underlineState = 2;
                           }
                        } else if (underline != null && (underline.equalsIgnoreCase("double") || underline.equalsIgnoreCase("doubleAccounting"))) {
                           type = 3;
                           style.underlineType = type;
                        } else {
                           style.underlineType = type;
                        }
                     }

                     if (parser.equalsName("color")) {
                        style.hasColor = true;
                        style.color = this.parseTabColor(parser);
                     }

                     if (parser.equalsName("name")) {
                        style.hasFontName = true;
                        style.fontName = parser.getAttributeValue("val");
                     }

                     if (parser.equalsName("sz")) {
                        style.hasFontSize = true;
                        // 11 is passed as the size to fall back on when val cannot be read.
                        float size = NameUtils.parseFloat(parser.getAttributeValue("val"), 11.0F);
                        style.fontSize = ExcelUtil.toFontSize(size);
                     }
                  }
               }
            } else {
               boolean diagonalDown;
               if (parser.equalsName("border")) {
                  // Shared by every side of this border. parseBorderStyle writes the style to [0]
                  // and the width to [1], so each side must read both values before the next side
                  // overwrites them.
                  float[] borderStyle = new float[2];
                  boolean diagonalUp = "1".equals(parser.getAttributeValue("diagonalUp"));
                  diagonalDown = "1".equals(parser.getAttributeValue("diagonalDown"));

                  while(parser.next() != 3 || !parser.equalsName("border")) {
                     if (parser.getEventType() == 2) {
                        if (parser.equalsName("left")) {
                           String leftStyle = parser.getAttributeValue("style");
                           Color leftColor;
                           // A side without a style is still marked present, with style -1, so it
                           // is recorded rather than left unset.
                           if (leftStyle == null) {
                              style.hasLeftBorder = true;
                              style.leftBorderStyle = -1;
                           } else {
                              this.parseBorderStyle(leftStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 style.hasLeftBorder = true;
                                 style.leftBorderStyle = (int)borderStyle[0];
                                 style.leftBorderWidth = borderStyle[1];

                                 // The color child is read only when the style is valid. Otherwise
                                 // the enclosing loop passes over it, since it has no branch for
                                 // color.
                                 while(parser.next() != 3 || !parser.equalsName("left")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       leftColor = this.parseTabColor(parser);
                                       style.leftBorderColor = leftColor;
                                    }
                                 }
                              } else {
                                 style.hasLeftBorder = true;
                                 style.leftBorderStyle = -1;
                              }
                           }
                        } else if (parser.equalsName("right")) {
                           String rightStyle = parser.getAttributeValue("style");
                           Color rightColor;
                           if (rightStyle == null) {
                              style.hasRightBorder = true;
                              style.rightBorderStyle = -1;
                           } else {
                              this.parseBorderStyle(rightStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 style.hasRightBorder = true;
                                 style.rightBorderStyle = (int)borderStyle[0];
                                 style.rightBorderWidth = borderStyle[1];

                                 while(parser.next() != 3 || !parser.equalsName("right")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       rightColor = this.parseTabColor(parser);
                                       style.rightBorderColor = rightColor;
                                    }
                                 }
                              } else {
                                 style.hasRightBorder = true;
                                 style.rightBorderStyle = -1;
                              }
                           }
                        } else if (parser.equalsName("top")) {
                           String topStyle = parser.getAttributeValue("style");
                           Color topColor;
                           if (topStyle == null) {
                              style.hasTopBorder = true;
                              style.topBorderStyle = -1;
                           } else {
                              this.parseBorderStyle(topStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 style.hasTopBorder = true;
                                 style.topBorderStyle = (int)borderStyle[0];
                                 style.topBorderWidth = borderStyle[1];

                                 while(parser.next() != 3 || !parser.equalsName("top")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       topColor = this.parseTabColor(parser);
                                       style.topBorderColor = topColor;
                                    }
                                 }
                              } else {
                                 style.hasTopBorder = true;
                                 style.topBorderStyle = -1;
                              }
                           }
                        } else if (parser.equalsName("bottom")) {
                           String bottomStyle = parser.getAttributeValue("style");
                           Color bottomColor;
                           if (bottomStyle == null) {
                              style.hasBottomBorder = true;
                              style.bottomBorderStyle = -1;
                           } else {
                              this.parseBorderStyle(bottomStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 style.hasBottomBorder = true;
                                 style.bottomBorderStyle = (int)borderStyle[0];
                                 style.bottomBorderWidth = borderStyle[1];

                                 while(parser.next() != 3 || !parser.equalsName("bottom")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       bottomColor = this.parseTabColor(parser);
                                       style.bottomBorderColor = bottomColor;
                                    }
                                 }
                              } else {
                                 style.hasBottomBorder = true;
                                 style.bottomBorderStyle = -1;
                              }
                           }
                        } else if (parser.equalsName("vertical") && !override) {
                           String verticalStyle = parser.getAttributeValue("style");
                           Color verticalColor;
                           if (verticalStyle == null) {
                              style.hasVerticalBorder = true;
                              style.verticalBorderStyle = -1;
                           } else {
                              this.parseBorderStyle(verticalStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 style.hasVerticalBorder = true;
                                 style.verticalBorderStyle = (int)borderStyle[0];
                                 style.verticalBorderWidth = borderStyle[1];

                                 while(parser.next() != 3 || !parser.equalsName("vertical")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       verticalColor = this.parseTabColor(parser);
                                       style.verticalBorderColor = verticalColor;
                                    }
                                 }
                              } else {
                                 style.hasVerticalBorder = true;
                                 style.verticalBorderStyle = -1;
                              }
                           }
                        } else if (parser.equalsName("horizontal") && !override) {
                           String horizontalStyle = parser.getAttributeValue("style");
                           Color horizontalColor;
                           if (horizontalStyle == null) {
                              style.hasHorizontalBorder = true;
                              style.horizontalBorderStyle = -1;
                           } else {
                              this.parseBorderStyle(horizontalStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 style.hasHorizontalBorder = true;
                                 style.horizontalBorderStyle = (int)borderStyle[0];
                                 style.horizontalBorderWidth = borderStyle[1];

                                 while(parser.next() != 3 || !parser.equalsName("horizontal")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       horizontalColor = this.parseTabColor(parser);
                                       style.horizontalBorderColor = horizontalColor;
                                    }
                                 }
                              } else {
                                 style.hasHorizontalBorder = true;
                                 style.horizontalBorderStyle = -1;
                              }
                           }
                        } else if (parser.equalsName("diagonal")) {
                           // A diagonal without a style, or with a negative parsed style, records
                           // nothing. Without a color child the color stays null.
                           String diagonalStyle = parser.getAttributeValue("style");
                           if (diagonalStyle != null) {
                              this.parseBorderStyle(diagonalStyle, borderStyle);
                              if ((int)borderStyle[0] >= 0) {
                                 Color diagonalColor = null;

                                 while(parser.next() != 3 || !parser.equalsName("diagonal")) {
                                    if (parser.getEventType() == 2 && parser.equalsName("color")) {
                                       diagonalColor = this.parseTabColor(parser);
                                    }
                                 }

                                 // Diagonal borders are kept in the horizontal and vertical border fields.
                                 if (diagonalUp) {
                                    style.hasHorizontalBorder = true;
                                    style.horizontalBorderStyle = (int)borderStyle[0];
                                    style.horizontalBorderWidth = borderStyle[1];
                                    style.horizontalBorderColor = diagonalColor;
                                 }

                                 if (diagonalDown) {
                                    style.hasVerticalBorder = true;
                                    style.verticalBorderStyle = (int)borderStyle[0];
                                    style.verticalBorderWidth = borderStyle[1];
                                    style.verticalBorderColor = diagonalColor;
                                 }
                              }
                           }
                        }
                     }
                  }
               } else if (parser.equalsName("numFmt")) {
                  String formatCode = parser.getAttributeValue("formatCode");
                  String pattern;
                  try {
                     // formatBuffer is scratch space shared by every call on this instance. Any
                     // failure in normalizing or converting the code falls back to "General".
                     pattern = ExcelUtil.convertFormatCode(ExcelUtil.normalizeFormatCode(formatCode), this.formatBuffer);
                  } catch (Exception ex) {
                     pattern = "General";
                  }

                  style.hasNumberFormat = true;
                  style.formatCode = pattern;
                  // The id is looked up from the converted pattern, not from the original
                  // formatCode.
                  style.formatId = NumberFormatTable.getFormatId(pattern);
               } else if (!parser.equalsName("patternFill") && !parser.equalsName("gradientFill")) {
                  if (parser.equalsName("alignment")) {
                     this.readAlignment(parser, style, override);
                  } else if (parser.equalsName("protection")) {
                     this.readProtection(parser, style);
                  }
               } else {
                  style.hasFill = true;
                  style.fill = FillReader.readFillOrGradient(this.book.getDocContext(), 268435479, -1, this.xlsxReader, parser, null, null, null, -1, false, false, false, fillOption);
               }
            }
         }
      }

   }

   // Reads the font color or the pattern fill of a dxf entry; returns whether one was found.
   private boolean readDxfFill(NodeListParser parser, StyleAttributes style, Object[] values, boolean directFill) throws Exception {
      // Scans from the parser's current position, not from the start of the entry. It stops at the
      // first color or patternFill.
      while(parser.next() != 3 || !parser.equalsName("dxf")) {
         if (parser.getEventType() == 2) {
            if (parser.equalsName("color")) {
               // An automatic color leaves the style color as it is, but it still counts as found.
               if (!"1".equals(parser.getAttributeValue("auto"))) {
                  style.hasColor = true;
                  style.color = this.parseTabColor(parser);
               }

               return true;
            }

            if (parser.equalsName("patternFill")) {
               if (directFill) {
                  // A "none" pattern counts as found but sets no fill.
                  if ("none".equals(parser.getAttributeValue("patternType"))) {
                     return true;
                  } else {
                     style.hasFill = true;
                     style.fill = FillReader.readFill(this.book.getDocContext(), 268435479, -1, this.xlsxReader, parser, null, null, null, -1, false, false, false);
                     return true;
                  }
               }

               // fgColor is recognised only as the very next event after patternFill. If it is not
               // there, scanning goes on.
               parser.next();
               if (parser.equalsName("fgColor")) {
                  String rgb = parser.getAttributeValue("rgb");
                  if (rgb != null) {
                     // Drops the first two characters of the ARGB value, so "FF336699" is parsed
                     // as "336699". Values shorter than 8 characters throw.
                     values[9] = this.xlsxReader.parseColor(rgb.substring(2, 8)).getRGB();
                  } else if ("1".equals(parser.getAttributeValue("auto"))) {
                     values[10] = true;
                  }

                  // readFill starts from cached position 2, not from the fgColor just consumed.
                  parser.setPosition(2);
                  style.hasFill = true;
                  style.fill = FillReader.readFill(this.book.getDocContext(), 268435479, -1, this.xlsxReader, parser, null, null, null, -1, false, false, false);
                  // Looked up after the fill is set, so the index covers the fill.
                  values[18] = this.styleTable.indexOfStyle(style);
                  return true;
               }
            }
         }
      }

      // The dxf ended without a color or a pattern fill.
      return false;
   }

   // Reads one <col> element: width, style, hidden state and outline level of a column range.
   private void readCols(KXmlParser parser) throws Exception {
      // min and max are 1-based and converted to 0-based here. A missing or non-numeric value
      // throws. Valid first columns are 0 to 16383.
      int first = Integer.parseInt(parser.getAttributeValue("min")) - 1;
      if (first < 0 || first > 16383) {
         return;
      }

      int last = Integer.parseInt(parser.getAttributeValue("max")) - 1;
      if (last < first) {
         return;
      }

      // The clamp happens here only under limitColumns. Otherwise the unclamped last is used in
      // the range-width test below and clamped afterwards.
      if (last > 16383 && SystemFlags.limitColumns) {
         last = 16383;
      }

      boolean tooNarrow = false;
      // A default width of 0 means it has not been set yet.
      if (this.defaultColumnWidth == 0.0) {
         this.initDefaultFont();
      }

      int flags = 0;
      String width = parser.getAttributeValue("width");
      if (width != null) {
         // A width of 0.05 characters or less counts as too narrow and makes the column hidden.
         // Width present sets flag 2.
         tooNarrow = ParseUtil.parseFloat(width) <= 0.05000000074505806;
         flags = 2;
      }

      // The width is in characters, scaled by charWidth. With charWidth 7 and width "8.43" this
      // gives 59.01, which is stored as 59 after rounding below.
      double widthValue = width != null ? this.charWidth * ParseUtil.parseFloat(width) : this.defaultColumnWidth;
      String attrValue = parser.getAttributeValue("style");
      int styleIndex = -1;
      // A style of "null", a missing style or an out-of-range index leaves the style at -1.
      if (this.useStyles && !"null".equalsIgnoreCase(attrValue)) {
         int styleRef = attrValue != null ? ParseUtil.parseInt(attrValue) : -1;
         styleIndex = styleRef >= 0 && styleRef < this.styleMap.length ? this.styleMap[styleRef] : -1;
      }

      String hiddenAttr = parser.getAttributeValue("hidden");
      // A column with a near-zero width counts as hidden.
      boolean hidden = hiddenAttr != null && ("1".equals(hiddenAttr) || Boolean.valueOf(hiddenAttr)) || tooNarrow;
      int outlineLevel = 0;
      attrValue = parser.getAttributeValue("outlineLevel");
      if (attrValue != null) {
         this.hasOutline = true;
         // An outline level that cannot be read becomes -1, yet hasOutline is still set. Only
         // levels above 0 are applied.
         outlineLevel = ParseUtil.toInt(attrValue, -1);
      }

      // Only an exact zero width is replaced by the default. A too-narrow nonzero width is kept.
      if (hidden || tooNarrow) {
         if (widthValue == 0.0) {
            widthValue = this.defaultColumnWidth;
         }
      }

      if (last >= 16383) {
         if (last - first > 127) {
            // A range reaching the last column sets the sheet's default column width and style.
            if (this.defaultColumnWidth != widthValue && first <= 8191) {
               this.defaultColumnWidth = widthValue;
               this.sheetAttributes.setAttribute(201, 7, PrintMetrics.convertWidth(this.defaultColumnWidth));
            }

            // Set even when no style was given, in which case the index is -1.
            this.worksheet.setActiveIndex(styleIndex);
            // A visible range without outline whose width is within 1 of the default writes no
            // columns. This is always the case when the default was just taken from it.
            if (Math.abs(widthValue - this.defaultColumnWidth) <= 1.0D && !hidden && outlineLevel == 0) {
               return;
            }
         }

         // Ranges reaching past the last column are cut to it here, whatever the flag.
         last = 16383;
      }

      boolean bestFit = "1".equals(parser.getAttributeValue("bestFit"));
      if (bestFit) {
         // bestFit clears every flag, including the custom-width bit set from width.
         flags = 0;
      } else {
         // A customWidth attribute with any value, even "0", sets bit 2.
         flags |= parser.getAttributeValue("customWidth") != null ? 2 : 0;
      }

      if (hidden) {
         // Bit 1 marks a hidden column. The hidden set is created on first use and only grows.
         flags |= 1;
         if (this.hiddenColumns == null) {
            this.hiddenColumns = new IndexSet();
         }

         for(int col = first; col <= last; ++col) {
            this.hiddenColumns.add(col);
         }
      }

      // Adding 0.5 before truncation rounds the width half up, so 59.5 becomes 60.
      CellAttributes attributes = AttributeKit.applyStyle(AttributeKit.createColumnAttr((int)(widthValue + 0.5D), flags, outlineLevel, -16777216), styleIndex);
      this.columnTable.fillColumn(first, last, attributes);
      // hasOutline stays set for the rest of the sheet once any column has an outline level.
      // Levels are applied column by column.
      if (this.hasOutline && outlineLevel > 0) {
         for(int col = first; col <= last; ++col) {
            ColumnOutline.setLevel(col, outlineLevel);
         }
      }

   }

    /**
     * Reads one row element and its cells. A row without "r" follows the last row read, and rows
     * past index 1048575 are skipped.
     */
    private void parseRow(KXmlParser parser) {
        String rowValue = parser.getAttributeValue("r");
        int rowIndex = 0;
        if (rowValue == null) {
            if (activeRow < 0) {
                activeRow = 0;
            }
            // Without "r", the row takes the running counter, which then moves on one. A negative
            // counter starts again at 0.
            rowIndex = activeRow++;
            activeCol = 0;
        } else {
            int parsedRow = NumberParser.parseInt(rowValue);
            // "r" is 1-based, so r="5" gives row index 4 and the next row without "r" gets 5. A
            // value of 0 or less leaves the row at 0 and the counter unchanged.
            if (parsedRow > 0) {
                rowIndex = parsedRow - 1;
                activeRow = rowIndex + 1;
            }
        }
        if (rowIndex > 1048575) {
            return;
        }
        // colorFilterCode holds the last row index here, so the column counter only resets when
        // the row changes.
        if (rowIndex != colorFilterCode) {
            activeCol = 0;
            colorFilterCode = rowIndex;
        }
        String spansValue = parser.getAttributeValue("spans");
        // For spans "1:5" the end is 4, as a 0-based column. Without spans it is 0, and it is
        // capped at column 16383.
        int spanEnd = spansValue != null ? NumberParser.parseInt(spansValue.substring(spansValue.lastIndexOf(":") + 1), 0) - 1
                : 0;
        int lastCol = spanEnd > 16383 ? 16383 : spanEnd;
        parser.getAttributeValue("customFormat");
        String heightValue = parser.getAttributeValue("ht");
        int zeroHeight = 0;
        int rowFlags = 0;
        int hasHeight = 1;
        if (heightValue != null) {
            hasHeight = heightValue.equalsIgnoreCase("NA") ? 0 : 1;
            if (hasHeight != 0) {
                customHeightApplied = true;
                // A height of 0.05 or less counts as zero and hides the row.
                if (NumberParser.parseFloat(heightValue) <= 0.05F) {
                    zeroHeight = 1;
                }
            }
        }
        String customHeightValue = parser.getAttributeValue("customHeight");
        float height = 0.0F;
        if (UIConstants.OS == 1 || heightValue != null || app.office.color.BitFlags.isTrue(customHeightValue)) {
            height = heightValue != null && hasHeight != 0 ? NumberParser.parseFloat(heightValue) : (float) emo.file.print.Precision.intToUnits(defaultFontSize);
        }
        if (UIConstants.OS == 0 && heightValue == null && !hasDefaultRowHeight) {
            height = (float) emo.file.print.Precision.intToUnits(19.0);
        } else if (UIConstants.OS == 1 && heightValue == null && defaultFontSize == 0) {
            height = (float) emo.file.print.Precision.intToUnits(20.0);
        }
        if (zeroHeight == 0) {
            rowFlags |= app.office.color.BitFlags.isTrue(customHeightValue) ? 2 : 0;
        }
        String hiddenValue = parser.getAttributeValue("hidden");
        if (zeroHeight != 0 || hiddenValue != null && ("1".equals(hiddenValue) || Boolean.valueOf(hiddenValue))) {
            rowFlags |= 1;
        }
        if ((rowFlags & 1) == 1) {
            // A hidden row stored with height exactly 0 gets the default height instead.
            if (heightValue != null && NumberParser.parseFloat(heightValue) == 0.0F) {
                height = (float) emo.file.print.Precision.intToUnits(defaultFontSize);
            }
            if (hiddenRows == null) {
                hiddenRows = new IntList();
            }
            hiddenRows.add(rowIndex);
        }
        int styleIndex = NumberParser.parseInt(parser.getAttributeValue("s"), -1);
        int styleId;
        if (hasStyles) {
            // A style index past the style table becomes -1, meaning no style.
            styleId = styleIndex != -1 ? styleIndex < cellStyles.length ? cellStyles[styleIndex] : -1 : styleIndex;
        } else {
            styleId = -1;
        }
        int outlineLevel = NumberParser.parseInt(parser.getAttributeValue("outlineLevel"), 0);
        if (outlineLevel > 0) {
            hasAutoFilter = true;
            app.outline.bar.OutlineController.setRowFlag(rowIndex, outlineLevel);
        }
        if (hasDefaultRowHeight && height == 0.0F) {
            height = (float) emo.file.print.Precision.intToUnits(defaultFontSize);
        }
        emptyStyle = styleId;
        applyFlag = false;
        boolean cellsOk = true;
        customPropCount = 0;
        int heightUnits = (int) emo.file.print.Precision.toAreaUnits(height);
        try {
            // reads the row's cells up to the closing row tag
            while (parser.next() != 3 || !parser.equalsName("row")) {
                if (parser.getEventType() == 2 && parser.equalsName("c")) {
                    cellsOk &= readCell(parser, rowIndex, cellsOk);
                }
            }
        } catch (Exception ex) {}
        if (rowIndex < 20000 || !cellsOk) {
            cellGrid.applyFontSize(rowIndex, styleId, rowFlags, height, outlineLevel, lastCol, rowIndex > columnGroupLevel && rowIndex <= dataBaseEnd);
        }
        if (!applyFlag || cellsOk) {
            if (cellsOk && !app.office.color.BitFlags.isTrue(customHeightValue) && !hasCustomHeight) {
                if (styleId == -1) {
                    customPropCount = Math.max(sheet.getLineWidth(), customPropCount);
                } else {
                    customPropCount = Math.max(app.layout.RowAutoFit.getFontHeight(styleSheet.styleAt(styleId)), customPropCount);
                }
                // Height is only reset when it differs by 2 or more units, so a fitted 300 against
                // 299 stays as is.
                if (customPropCount != heightUnits && Math.abs(customPropCount - heightUnits) >= 2) {
                    sheet.setRowHeight(rowIndex, customPropCount, false, null);
                }
            }
            sheet.addPendingId(rowIndex);
        }
    }

    /**
     * 读取一个单元格
     *
     * @return 列超出范围或只有格式信息而无实质内容时返回true; 否则返回false
     */
    private boolean readCell(KXmlParser parser, int row, boolean isBlankRow) throws Exception {
        int column, style, temp, sIndex = -1, length;
        double dnum;
        Object value = ""; //读到的单元格的内容
        String formula = null, share_t = null, share_ref = null;
        boolean isAlwaysCalc = false;

        String tagName, cellAddress = parser.getAttributeValue("r"), cellStyle = parser.getAttributeValue("s");

        if (cellAddress == null) {
            // Without an "r" attribute the cell takes the column after the previous one. activeCol
            // always holds the next column to use.
            column = activeCol++;
        } else {
            // A1记法, 计算列字母的个数
            length = cellAddress.length() - String.valueOf(row + 1).length();
            if (length == 3) {
                column = (cellAddress.charAt(0) - 'A' + 1) * 26 * 26 + (cellAddress.charAt(1) - 'A' + 1) * 26
                        + (cellAddress.charAt(2) - 'A' + 1) - 1;
            } else if (length == 2) {
                column = (cellAddress.charAt(0) - 'A' + 1) * 26 + (cellAddress.charAt(1) - 'A' + 1) - 1;
            } else {
                column = cellAddress.charAt(0) - 'A' + 1 - 1;
            }
            activeCol = column + 1;
        }
        // 16383 is the last 0-based column of the 16384-column grid. Cells past it are dropped,
        // and true signals this to the caller.
        if (column > 16383)
            return true;
        // A missing or unparsable "s" gives -1. With a styles part, a missing or too-large index
        // becomes -2, and any other index 0 or above is mapped through cellStyles. Without a
        // styles part the style is always -1.
        style = NumberParser.parseInt(cellStyle, -1);

        if (hasStyles) {

            if (cellStyle == null || style >= cellStyles.length) {
                style = -2;
            } else {
                if (style >= 0)
                    style = cellStyles[style];
            }
        } else {
            style = -1;
        }

        // hasV stays true only while no v, is or f child has been seen. It selects the style-only
        // path at the end.
        boolean hasFormula = false, hasV = true; //未设置值
        CellValue cellValueObject = getCellValueObject(row, column);

        tagName = parser.getAttributeValue("t");

        while (parser.next() != KXmlParser.END_TAG || !parser.equalsName("c")) {
            if (parser.getEventType() == KXmlParser.START_TAG) {

                if (parser.equalsName("f")) {
                    //公式单元格
                    hasFormula = true;
                    dirtyFlag = true;

                    if ("1".equals(parser.getAttributeValue("ca"))) {
                        isAlwaysCalc = true;
                        if (!sheet.isFlag2())
                            sheet.setFlag2(true);
                    }

                    share_t = parser.getAttributeValue("t");

                    // Data-table formulas are read separately. The value object is fetched again
                    // afterwards so the check after the loop sees whatever the table read left at
                    // this position.
                    if ("dataTable".equals(share_t)) {
                        readDataTable(parser);
                        cellValueObject = getCellValueObject(row, column);
                        continue;
                    }
                    share_ref = parser.getAttributeValue("ref");
                    String si = parser.getAttributeValue("si");
                    sIndex = NumberParser.parseInt(si, -1);
                    // Only a TEXT event carries formula text. An empty f element, as on dependent
                    // shared-formula cells, leaves formula null.
                    temp = parser.next();

                    if (temp == KXmlParser.TEXT) //存在f标记
                    {
                        formula = parser.getText();
                    }
                } else if (parser.equalsName("v")) {
                    temp = parser.next(); // ==> TEXT

                    if (temp == KXmlParser.TEXT) {
                        hasV = false;
                        if (tagName != null && !"n".equalsIgnoreCase(tagName)) {
                            if ("s".equalsIgnoreCase(tagName)) {
                                temp = NumberParser.parseInt(parser.getText(), -1);
                                // A shared-string index out of range, or unparsable, is ignored
                                // and leaves value as "". Formula cells take the string itself as
                                // their cached value, while plain cells store the index.
                                if (temp > -1 && rangeList != null && rangeList.size() > temp) {
                                    if (hasFormula) { // 公式单元格
                                        value = rangeList.get(temp);
                                    } else {
                                        putCachedCell(row, column, style, temp);
                                    }
                                }
                            } else if ("str".equalsIgnoreCase(tagName)) {
                                value = parser.getText();

                                if (!hasFormula) {
                                    CellData cell = sheet.getCellObject(row, column);
                                    if (cell == null)
                                        cell = CellPool.findOrCreateCell(value, style);
                                    else
                                        cell = cell.withValueAndAttr(value, style);
                                    sheet.setCellData(row, column, cell);
                                }
                            } else if ("e".equalsIgnoreCase(tagName)) {
                                //返回cell错误值，比如DIV/0，Ref
                                value = parseErrorValue(parser.getText());
                                if (!hasFormula) {
                                    CellData cell = sheet.getCellObject(row, column);
                                    if (cell == null)
                                        cell = CellPool.findOrCreateCell(value, style);
                                    else
                                        cell = cell.withValueAndAttr(value, style);
                                    sheet.setCellData(row, column, cell);
                                }
                            } else if ("b".equalsIgnoreCase(tagName)) {
                                //返回cell逻辑值（true/false）
                                value = NumberParser.parseFlag(parser.getText()) != 0;
                                if (!hasFormula) {
                                    CellData cell = sheet.getCellObject(row, column);
                                    if (cell == null)
                                        cell = CellPool.findOrCreateCell(value, style);
                                    else
                                        cell = cell.withValueAndAttr(value, style);
                                    sheet.setCellData(row, column, cell);
                                }
                            } else if ("d".equalsIgnoreCase(tagName) && context.strictNamespace) {
                                //类型date
                                dnum = parseDateTime(parser.getText());

                                // Whole numbers are boxed as long cells. Fractional ones go to the
                                // numeric grid, so 45000.0 becomes a long while 45000.5 stays a
                                // double.
                                if ((long) dnum == dnum) {
                                    sheet.setCellData(row, column,
                                            CellPool.findOrCreateCell(cellStore.boxLong((long) dnum), style));
                                } else {
                                    cellGrid.setValue(row, column, dnum, style);
                                }
                            }
                        } else {
                            // Numeric text that cannot be parsed becomes 0.0.
                            dnum = NumberParser.parseDouble(parser.getText(), 0.0);

                            if ((long) dnum == dnum) {
                                value = cellStore.boxLong((long) dnum);
                                if (!hasFormula) {
                                    sheet.setCellData(row, column, CellPool.findOrCreateCell(value, style));
                                }
                            } else {
                                value = dnum;
                                if (!hasFormula) {
                                    cellGrid.setValue(row, column, (double) value, style);
                                }
                            }
                        }
                    }
                } else if (parser.equalsName("is")) {
                    parser.next(); //is标记text内容
                    hasV = false;
                    // 行内字符串

                    value = parseRichText(parser, "is");

                    if (tagName.equalsIgnoreCase("inlineStr")) {
                        if (value instanceof ArrayList) {
                            value = buildRichText((ArrayList) value);
                        }
                        CellData cell = sheet.getCellObject(row, column);
                        if (style >= 0) {
                            if (cell == null)
                                cell = new AttributeCell(value, style);
                            else
                                cell = cell.withValueAndAttr(value, style);
                        } else {
                            if (cell == null)
                                cell = CellPool.findOrCreateCell(value, style);
                            else
                                cell.withValue(value);
                        }
                        sheet.setCellData(row, column, cell);
                    }
                }
            }
        }

        // A value object already at this position receives the parsed value and the cell is
        // finished. The formula handling below is skipped entirely.
        if (cellValueObject != null) {
            cellValueObject.setPayload(value);
            CellData cell = sheet.getCellObject(row, column);
            if (style >= 0) {
                if (cell == null)
                    cell = CellPool.findOrCreateCell(cellValueObject, style);
                else
                    cell = cell.withValueAndAttr(cellValueObject, style);
            } else {
                if (cell == null)
                    cell = CellPool.getCell(cellValueObject);
                else
                    cell = cell.withValue(cellValueObject);
            }
            sheet.setCellData(row, column, cell);
            return false;
        }

        if (hasFormula) {
            if (definedNames != null && formula != null) {
                textBuffer.setLength(0);
                textBuffer.append(formula);
                int start = -1, quote = 0;
                // Scans for a "name!" reference that comes after a '-' and follows a ','. If the
                // text between the last ',' and the '!' is a defined name, the cell keeps only its
                // cached value and the formula is dropped.
                for (int k = 0; k < textBuffer.length(); k++) {
                    int ch = textBuffer.charAt(k);
                    if (ch == ',') {
                        start = k;
                    } else if (ch == '-') {
                        quote = 1;
                    } else if (start >= 0 && ch == ',') {
                        start = -1;
                    } else if (ch == '!' && textBuffer.charAt(k - 1) != '"' && quote != 0 && start >= 0) {
                        String key = textBuffer.substring(start + 1, k);
                        for (int i = 0; i < definedNames.size(); i++) {
                            if (((String) definedNames.get(i)).equals(key)) {
                                CellData cell = sheet.getCellObject(row, column);
                                if (cell == null)
                                    cell = CellPool.findOrCreateCell(value, style);
                                else
                                    cell = cell.withValueAndAttr(value, style);
                                sheet.setCellData(row, column, cell);
                                return false;
                            }
                        }
                    }
                }
            }

            if (convertRefs && formula != null) {
                // 将HYPERLINK中的A1引用转为R1C1格式
                if (formula.startsWith("HYPERLINK")) {
                    textBuffer.setLength(0);
                    textBuffer.append(formula);
                    int start = -1, end = -1;
                    label:
                    for (int k = 0; k < textBuffer.length(); k++) {
                        int ch = textBuffer.charAt(k);
                        if (ch == '!') {
                            start = k;
                        } else if (start >= 0 && ch == '"') {
                            end = k;
                        }
                        if (start < 0 || end < 0) {
                            continue;
                        }
                        String cellText = textBuffer.substring(start + 1, end);
                        if (cellText.matches("[a-z]{1,3}\\d{1,7}")) {
                            int k2 = 0;
                            while (true) {
                                if (k2 >= cellText.length()) {
                                    break label;
                                }
                                if (!(cellText.charAt(k2) >= 'a' && cellText.charAt(k2) <= 'z')) {
                                    break;
                                }
                                k2++;
                            }
                            temp = 1;
                            if (k2 == 1) {
                                temp = cellText.charAt(0) - 'a' + 1;
                            } else if (k2 == 2) {
                                temp = (cellText.charAt(0) - 'a' + 1) * 26 + (cellText.charAt(1) - 'a' + 1);
                            } else if (k2 == 3) {
                                temp = (cellText.charAt(0) - 'a' + 1) * 26 * 26 + (cellText.charAt(1) - 'a' + 1) * 26 + (cellText.charAt(2) - 'a' + 1);
                            }
                            cellText = "R" + cellText.substring(k2) + "C" + temp;
                            textBuffer.replace(start + 1, end, cellText);
                            break label;
                        } else if (cellText.matches("[A-Z]{1,3}\\d{1,7}")) {
                            for (int k2 = 0; k2 < cellText.length(); k2++) {
                                if (cellText.charAt(k2) >= 'A' && cellText.charAt(k2) <= 'Z') {
                                    continue;
                                }
                                temp = 1;
                                if (k2 == 1) {
                                    temp = cellText.charAt(0) - 'A' + 1 - 1;
                                } else if (k2 == 2) {
                                    temp = (cellText.charAt(0) - 'A' + 1) * 26 + (cellText.charAt(1) - 'A' + 1) - 1;
                                } else if (k2 == 3) {
                                    temp = (cellText.charAt(0) - 'A' + 1) * 26 * 26 + (cellText.charAt(1) - 'A' + 1) * 26 + (cellText.charAt(2) - 'A' + 1) - 1;
                                }
                                cellText = "R" + cellText.substring(k2) + "C" + temp;
                                textBuffer.replace(start, end, cellText);
                                break;
                            }
                        }
                        break label;
                    }

                    formula = textBuffer.toString();
                }
            }
            hasV = false;
            // A shared formula with both "ref" and text is the master of its group. A cell
            // carrying only "si" is a dependent and gets just its cached value and index.
            if ("shared".equals(share_t) && sIndex >= 0) {
                if (share_ref != null && formula != null) {
                    putFormulaCell(share_ref, formula.replaceAll("_xlfn.", ""), String.valueOf(value),
                            sIndex, row, column, style, isAlwaysCalc, tagName);
                } else {
                    putValueCell(String.valueOf(value), sIndex, row, column, style, isAlwaysCalc, tagName);
                }
            } else if (formula != null) {
                Object parsed;
                // R1C1-style text (when converting) and external-workbook references like
                // "[1]Sheet!A1" (when no link table exists) are not parsed. The cell then stores
                // only the cached value.
                if (convertRefs && !formula.startsWith("HYPERLINK")
                        && (formula.contains("R[") || formula.contains("C[") || formula.matches(".*R\\d*C\\d*.*"))
                        || externalLinkUrls == null && formula.matches(".*(\\[)[0-9]+(\\])[^,]+!.*")) {
                    parsed = formula;
                } else {
                    // 需要将_xlfn.去掉
                    if (formula.contains("_xlfn.")) {
                        formula = formula.replaceAll("_xlfn.", "");
                    }
                    if (formula.contains("_xlws.")) {
                        formula = formula.replaceAll("_xlws.", "");
                    }
                    // Dropping the first two characters turns "USDOLLAR" into "DOLLAR".
                    if (formula.startsWith("USDOLLAR")) {
                        formula = formula.substring(2, formula.length());
                    }

                    // Detecting runs of the same formula down a column is limited to the first 256
                    // columns and skips array formulas.
                    if (attributeTable != null && column < 256 && !"array".equals(share_t)) {
                        Object[] attri = attributeTable[column];
                        if (attri != null) {
                            int sharedIndex = (Integer) attri[3];
                            String valu = (String) attri[5];

                            // 公式中含有#时不能替换
                            if (formula.indexOf("#") == -1 && formula.length() >= valu.length() && !formula.equals(valu)) {
                                // The stored formula is shifted down by the row distance from the
                                // first cell of the run before comparing. For example, a run
                                // starting at row 2 with "A3+1", checked at row 5, is shifted by 3
                                // and compared with "A6+1".
                                if (formula.equals(offsetReferences(valu, row - ((Integer) attri[0]).intValue()))) {
                                    if (externalRefs == null) {
                                        externalRefs = new IntList();
                                    }
                                    //第二次来到此单元格
                                    if (sharedIndex == -1) {
                                        externalRefs.setSize(0);
                                        sharedIndex = externalRefs.size() - 1;

                                        cellValueObject = new CellValue(1);

                                        attri[3] = sharedIndex;

                                        cellValueObject.setCount(sharedIndex);
                                        cellValueObject.setPayload(attri[4]); // 第一次出现存的值

                                        attri[4] = null;
                                        cellValueObject.setAlwaysCalc((Boolean) attri[6]);
                                        attri[6] = null;
                                        int flag = (Integer) attri[2];
                                        sheet.setCellData((Integer) attri[0], column, flag >= 0 ? new AttributeCell(cellValueObject, flag) : new Cell(cellValueObject));
                                    }

                                    cellValueObject = new CellValue(1);
                                    cellValueObject.setCount(sharedIndex);

                                    if ("str".equalsIgnoreCase(tagName)) {
                                        cellValueObject.setPayload(value);
                                    } else
                                        cellValueObject.setPayload(sheet.evaluateFormula(String.valueOf(value), -1, -1));

                                    cellValueObject.setAlwaysCalc(isAlwaysCalc);

                                    sheet.setCellData(row, column, style >= 0 ? new AttributeCell(cellValueObject, style) : new Cell(cellValueObject));
                                    // Extends the run to this row, so the area registered when the
                                    // run closes covers first row to this row.
                                    attri[1] = row;
                                    return false;
                                }
                                // A differing formula ends the run. If it was shared, the area
                                // from first to last row is registered in docModel and its index
                                // is stored at the shared index. The record is cleared either way.
                                if (sharedIndex > -1) {
                                    Object[] arr3 = new Object[4];
                                    arr3[0] = (Integer) attri[0];
                                    arr3[1] = column;
                                    arr3[2] = new CellRange(((Integer) attri[0]).intValue(), column, ((Integer) attri[1]).intValue(), column);
                                    arr3[3] = attri[7];
                                    externalRefs.set(sharedIndex, docModel.indexOfAll(arr3));
                                    attributeTable[column] = null;
                                } else {
                                    attributeTable[column] = null;
                                }
                            } else if (sharedIndex > -1) {
                                Object[] arr3 = new Object[4];
                                arr3[0] = (Integer) attri[0];
                                arr3[1] = column;
                                arr3[2] = new CellRange(((Integer) attri[0]).intValue(), column, ((Integer) attri[1]).intValue(), column);
                                arr3[3] = attri[7];
                                externalRefs.set(sharedIndex, docModel.indexOfAll(arr3));
                                attributeTable[column] = null;
                            } else {
                                attributeTable[column] = null;
                            }
                        }
                    }

                    // Array formulas are parsed as typed ranges. All others are parsed as
                    // references relative to this cell.
                    String string = "=".concat(resolveSheetRefs(formula));
                    if ("array".equals(share_t)) {
                        parsed = FormulaUtil.evaluateRangeTyped(string, sheet, row, column, (short) 2);
                    } else {
                        parsed = FormulaUtil.evaluateReference(string, sheet, row, column);
                    }

                    if (parsed == null && "array".equals(share_t) && dataValidations != null) {
                        if (formula.lastIndexOf("!") >= 0) {
                            String name = formula.substring(formula.lastIndexOf("!"), formula.length() - 1);
                            String doc = (String) dataValidations.get(name);

                            if (doc != null && doc.startsWith("file:///")) {
                                doc = doc.substring(8);
                            }
                            CellRange cr = toRange(share_ref);
                            if (doc != null && cr != null) {
                                ExternalLink link = new ExternalLink(docFlags.getDocument(), filePath,
                                        sheet.size(), cr.startRow, cr.startColumn,
                                        cr.endRow < 0 ? cr.startRow : cr.endRow,
                                        cr.endColumn < 0 ? cr.startColumn : cr.endColumn, 0);
                                link.setRefName(name.substring(1));
                                int linkIndex = workbook.getDocument().getExternalLinks().indexOfLink(null, doc);
                                if (linkIndex >= 0) {
                                    link.setLinkIndex(linkIndex);
                                }
                                // The link is appended at the next free index of docModel slot 79.
                                temp = docModel.getFlags(79);
                                docModel.setAt(79, temp, link);
                            }
                            CellData cell = sheet.getCellObject(row, column);
                            if (cell == null)
                                cell = CellPool.findOrCreateCell(value, style);
                            else
                                cell = cell.withValueAndAttr(value, style);
                            sheet.setCellData(row, column, cell);
                        }
                    }
                }

                if (parsed instanceof CellValue) {
                    if (attributeTable == null)
                        attributeTable = new Object[256][];

                    // Starts a new run record, replacing any previous one in this column. Formulas
                    // containing '[' never start a run.
                    if (!"array".equals(share_t) && !formula.contains("[") && column < 256) {
                        Object[] attri = attributeTable[column];
                        if (attri == null)
                            attri = new Object[8];
                        attri[0] = row;
                        attri[1] = row;
                        attri[2] = style;
                        attri[3] = -1;
                        attri[4] = value; // 记录单个公式的值
                        attri[5] = formula; // 记录公式
                        attri[6] = isAlwaysCalc;
                        attri[7] = ((CellValue) parsed).clone();
                        attributeTable[column] = attri;
                    }

                    CellValue formulaValue = (CellValue) parsed;
                    if ("str".equalsIgnoreCase(tagName)) {
                        // DISPIMG needs exactly three items. The first, a string literal, is the
                        // picture key; the second equals 1 when the picture should fit the cell.
                        // The value is registered under that key instead of being set as payload.
                        if ((formula != null) && formula.startsWith("DISPIMG")) {
                            boolean fit = true;
                            String pic = null;
                            FormulaToken[] items = formulaValue.getItems();
                            if (null != items && items.length == 3) {
                                if (items[0] instanceof FormulaLiteral) {
                                    Object v = ((FormulaLiteral) items[0]).value;
                                    if (v instanceof String) {
                                        pic = (String) v;
                                    }
                                }

                                if (items[1] instanceof LongToken) {
                                    fit = (int) ((LongToken) items[1]).value == 1;
                                }
                                if (pic != null) {
                                    PictureInserter.resetImageFormat(sheet, row, column, fit);

                                    formulaValue.text = (String) value;
                                    formulaValue.row = row;
                                    formulaValue.column = (short) column;
                                    formulaValue.sheet = sheet;
                                    if (cellImageMap == null)
                                        cellImageMap = new HashMap();
                                    cellImageMap.put(pic, formulaValue);
                                }
                            }
                        } else
                            formulaValue.setPayload(value);
                    } else {
                        // A double whose text is longer than 15 characters (16 if it has a decimal
                        // point) is kept as is. Shorter text is re-evaluated, so "0.1" is re-read
                        // while a 17-character value is kept.
                        if (value instanceof Double) {
                            String str = String.valueOf(value);
                            temp = 15;
                            if (str.indexOf(".") > -1) {
                                temp = 16;
                            }
                            if (str.length() > temp) {
                                formulaValue.setPayload(value);
                            } else
                                formulaValue.setPayload(sheet.evaluateFormula(String.valueOf(value), -1, -1));
                        } else
                            formulaValue.setPayload(sheet.evaluateFormula(String.valueOf(value), -1, -1));
                    }
                    if ("array".equals(share_t)) {
                        fillStyleRange(share_ref, formulaValue, style);
                    }
                    // Always-calc formulas also get flag 16384.
                    if (isAlwaysCalc) {
                        formulaValue.setAlwaysCalc(true);
                        formulaValue.setValid(true, 16384);
                    }

                    CellData cell = sheet.getCellObject(row, column);
                    if (cell == null) {
                        cell = CellPool.findOrCreateCell(formulaValue, style);
                    } else {
                        cell = cell.withValueAndAttr(formulaValue, style);
                    }
                    sheet.setCellData(row, column, cell);
                } else if (parsed instanceof String) {
                    CellData cell = sheet.getCellObject(row, column);
                    if (cell == null)
                        cell = CellPool.findOrCreateCell(value, style);
                    else
                        cell = cell.withValueAndAttr(value, style);
                    sheet.setCellData(row, column, cell);
                }
            } else {
                CellData cell = sheet.getCellObject(row, column);
                if (cell == null) {
                    cell = CellPool.findOrCreateCell(value, style);
                } else {
                    cell = cell.withValueAndAttr(value, style);
                }
                sheet.setCellData(row, column, cell);
            }
        } else if (attributeTable != null && column < 256) {
            Object[] attri = attributeTable[column];
            if (attri != null) {
                int sharedIndex = (Integer) attri[3];
                if (sharedIndex > -1) {
                    Object[] arr3 = new Object[4];
                    arr3[0] = (Integer) attri[0];
                    arr3[1] = column;
                    arr3[2] = new CellRange(((Integer) attri[0]).intValue(), column, ((Integer) attri[1]).intValue(), column);
                    arr3[3] = attri[7];
                    externalRefs.set(sharedIndex, docModel.indexOfAll(arr3));
                    attributeTable[column] = null;
                }
            }
        }

        // A cell with only formatting. The empty style is not stored: only the furthest such
        // column, with its row and style, is remembered.
        if (hasV) { // 该cell只有格式而没有值
            if (style == emptyStyle) {
                if (column > anchorMode) {
                    colOffset = row;
                    anchorMode = column;
                    columnIndex = style;
                }
                return true;
            }
            // One AttributeCell per style is cached and reused, so every style-only cell with that
            // style shares the same object.
            AttributeCell cValue = (AttributeCell) cache.get(style);
            // For blank rows, the largest font height among their styles is kept. Each style's
            // height is computed once and cached.
            if (isBlankRow) {
                if (bookmarks == null)
                    bookmarks = new HashMap();
                if (bookmarks.containsKey(style)) {
                    temp = (Integer) bookmarks.get(style);
                } else {
                    temp = RowAutoFit.getFontHeight(styleSheet.styleAt(style));
                    bookmarks.put(style, temp);
                }
                customPropCount = Math.max(temp, customPropCount);
            }
            if (cValue == null) {
                cValue = (AttributeCell) sheet.getCellObject(row, column);
                if (cValue == null) {
                    cValue = new AttributeCell(style);
                    cache.put(style, cValue);
                } else {
                    cValue.withAttrIndex(style);
                }
            }
            // applyFlag turns on once a style-only cell with a real style (not -2) is stored.
            if (style != -2 && !applyFlag)
                applyFlag = true;
            sheet.setCellData(row, column, cValue);
            return true;
        }

        // Both paths return false. The first cell with a value also turns applyFlag on.
        if (!applyFlag) {
            applyFlag = true;
            return false;
        }
        return false;
    }

    /**
     * Text with 'T' is split into a date serial plus a time fraction. Text with only ':' is a time
     * fraction, and anything else is a date serial.
     */
    private double parseDateTime(String dateStr) {
        if (dateStr.indexOf('T') > -1) {
            String[] arr = dateStr.split("T");
            return dateToSerial(arr[0]) + timeToFraction(arr[1]);
        } else if (dateStr.indexOf('T') == -1 && dateStr.indexOf(':') > -1) {
            return timeToFraction(dateStr);
        } else {
            return dateToSerial(dateStr);
        }
    }

    // Converts a yyyy-MM-dd date into a spreadsheet serial day number.
    private double dateToSerial(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date baseDate = null;
        Date date = null;

        try {
            // The date format is lenient, so day 0 rolls back to 1899-12-31. For example,
            // "1900-01-02" is 2 days later, and adding 1 gives 3.0.
            baseDate = format.parse("1900-1-0");
            date = format.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (double) (date.getTime() - baseDate.getTime()) / 24.0 / 60.0 / 60.0 / 1000.0 + 1.0;
    }

    // Converts an hh:mm:ss time into a fraction of a day.
    private double timeToFraction(String text) {
        // Requires at least 8 characters in the form hh:mm:ss, and anything after them is dropped.
        // For example, "12:30:15" gives 45015 / 86400 ≈ 0.521.
        text = text.substring(0, 8);
        String[] parts = text.split(":");
        int[] values = new int[parts.length];

        for (int i = 0; i < parts.length; ++i) {
            values[i] = Integer.parseInt(parts[i]);
        }

        return (double) (values[0] * 60 * 60 + values[1] * 60 + values[2]) / 86400.0;
    }

    public CellRange resolveRef(String ref, SheetModel2 model) {
        if (ColorParser.hasText(ref)) {
            if (ref.indexOf("$") == -1) {
                String sheetName = "";
                int bangIndex = ref.indexOf("!");
                if (bangIndex > 0 && bangIndex < ref.length()) {
                    sheetName = ref.substring(0, bangIndex);
                    ref = ref.substring(bangIndex + 1);
                }

                // When no names are loaded, the unanchored reference falls through and the method
                // returns null.
                if (this.connections != null && this.connections.size() > 0) {
                    int sheetIndex = model.getSheet().getSheetTable().getSheetIndex(sheetName);
                    int count = this.connections.size();

                    for (int i = 0; i < count; ++i) {
                        DefinedName name = (DefinedName) this.connections.elementAt(i);
                        if (name != null && ref.equals(name.source())) {
                            int nameSheet = name.getSize();
                            // A name with sheet index -1 matches any sheet, as does a lookup
                            // result of -100. Only the first range of the first matching name is
                            // returned.
                            if (nameSheet == -1 || sheetIndex == -100 || nameSheet == sheetIndex) {
                                CellRange[] ranges = name.getRanges(model);
                                if (ranges != null && ranges.length > 0) {
                                    return ranges[0];
                                }
                            }
                        }
                    }

                    return null;
                }
            } else if (ref.indexOf("[") == -1) {
                return this.toRange(ref);
            }
        }

        return null;
    }

    private CellRange toRange(String ref) {
        return CellReferenceParser.parseReferenceStrict(ref, this.sheet, false);
    }

    // Replaces external workbook indexes such as [1] with the linked workbook path.
    public String resolveSheetRefs(String ref) {
        // Without link tables, only the "[0]!" prefix is removed and every other bracket is left
        // alone.
        if (this.externalLinkUrls == null) {
            if (ref.contains("[0]!")) {
                ref = ref.replaceAll("\\[0\\]!", "");
            }

            return ref;
        } else {
            // textBuffer is an instance field reused on every call, so this method must not be
            // re-entered while a result is still being built.
            this.textBuffer.setLength(0);
            this.textBuffer.append(ref);
            // set while an opening quote is waiting for its closing quote before the next '!'
            boolean openQuote = false;
            boolean quoted = false;

            for (int i = 0; i < this.textBuffer.length(); ++i) {
                char ch = this.textBuffer.charAt(i);
                // A '[' starts an external index unless it follows a path separator or the
                // two-character sequence with codes 82 and 67. Code 39 just before the bracket
                // marks the reference as already quoted, so no extra quote is opened.
                if (ch == '[' && (i == 0 || i > 0 && this.textBuffer.charAt(i - 1) != File.separatorChar && (i <= 2 || this.textBuffer.charAt(i - 2) != 82 || this.textBuffer.charAt(i - 1) != 67))) {
                    if (i > 0) {
                        quoted = this.textBuffer.charAt(i - 1) == 39;
                    }

                    int endRef = i;

                    for (int j = i; j < this.textBuffer.length(); ++j) {
                        if (this.textBuffer.charAt(j) == ']') {
                            ++endRef;
                            break;
                        }

                        ++endRef;
                    }

                    // endRef is one past the closing ']'. If no ']' exists, or ']' is the last
                    // character, the partly edited buffer is returned as it stands, because
                    // charAt(endRef) below needs one more character.
                    if (endRef >= this.textBuffer.length()) {
                        return this.textBuffer.toString();
                    }

                    Object value = FormulaUtil.evaluateReference(this.textBuffer.substring(i + 1, endRef - 1), this.sheet, -1, -1);
                    boolean hasBang = this.textBuffer.charAt(endRef) == '!';
                    int bracketLen;
                    // Only whole-number results count as link indexes. The brackets and their
                    // content are deleted, and the linked path is inserted where '[' stood.
                    if (value instanceof Number && !(value instanceof Double) && !(value instanceof Float)) {
                        bracketLen = i;

                        while (bracketLen < this.textBuffer.length()) {
                            if (this.textBuffer.charAt(bracketLen) == ']') {
                                this.textBuffer.deleteCharAt(bracketLen);
                                break;
                            }

                            this.textBuffer.deleteCharAt(bracketLen);
                        }

                        // A negative index is clamped to 0. An index with no entry in
                        // externalLinkUrls discards every edit made so far and returns the input
                        // unchanged.
                        int idx = NumberParser.parseInt(value.toString(), 0);
                        if (idx < 0) {
                            idx = 0;
                        }

                        String prePath = "";
                        if (this.externalLinkUrls.containsKey(idx)) {
                            String externalPath = (String) this.externalLinkUrls.get(idx);
                            // An unquoted reference followed by '!' takes its path from colMap
                            // rather than externalLinkUrls, and opens a quote. The matching
                            // closing quote is inserted just before the next '!' further down the
                            // loop.
                            if (hasBang && !quoted) {
                                externalPath = (String) this.colMap.get(idx);
                                prePath = "'" + externalPath;
                                this.textBuffer.insert(i, prePath);
                                openQuote = true;
                                bracketLen = 0;
                            } else if (externalPath.indexOf(":\\") != -1 || externalPath.indexOf(":/") != -1 || externalPath.startsWith("\\\\") || externalPath.startsWith("/")) {
                                if (!quoted) {
                                    this.textBuffer.insert(i, "'" + externalPath);
                                    openQuote = true;
                                } else {
                                    this.textBuffer.insert(i, externalPath);
                                }
                            } else {
                                this.textBuffer.insert(i, externalPath);
                            }

                            // Skips the inserted text so the scan resumes after it and never
                            // re-reads the new path as a reference.
                            i += externalPath.length();
                            continue;
                        }

                        return ref;
                    } else {
                        // A bracketed name listed in externalNames is kept, prefixed with a quote
                        // and the directory of filePath, including its trailing separator. The
                        // name and its two brackets are then skipped.
                        if (this.externalNames != null && value instanceof String) {
                            bracketLen = this.externalNames.contains(value) ? 1 : 0;
                            if (bracketLen != 0) {
                                String prePath = this.filePath.substring(0, this.filePath.lastIndexOf(File.separator) + 1);
                                this.textBuffer.insert(i, "'" + prePath);
                                i = i + prePath.length() + String.valueOf(value).length() + 2;
                                openQuote = true;
                            }
                        }
                    }
                } else if (ch == '!' && openQuote) {
                    this.textBuffer.insert(i, "'");
                    openQuote = false;
                }
            }

            return this.textBuffer.toString();
        }
    }

    private void putFormulaCell(String ref, String cellFormula, String cachedValue, int linkRefId, int rowIndex1, int rowIndex2, int colIndex1, boolean calcImmediately, String valueType) {

        if (this.externalRefs == null) {
            this.externalRefs = new IntList();
        }

        CellRange refRange = this.toRange(ref);
        // rowIndex2 is used as the column throughout this method. If the target cell lies after
        // the start of ref, the anchor moves to the target cell. An end of -1 means a single-cell
        // range.
        if (rowIndex1 > refRange.startRow || rowIndex2 > refRange.startColumn) {
            refRange.startRow = rowIndex1;
            refRange.startColumn = rowIndex2;
        }

        CellRange cellRange = new CellRange(refRange.startRow, refRange.startColumn, refRange.endRow == -1 ? refRange.startRow : refRange.endRow, refRange.endColumn == -1 ? refRange.startColumn : refRange.endColumn);
        Object newCellValue = FormulaUtil.evaluateReference("=" + cellFormula, this.sheet, rowIndex1, rowIndex2);
        // Any result that is not a CellValue is replaced by the evaluation of "=A1".
        if (!(newCellValue instanceof CellValue)) {
            newCellValue = FormulaUtil.evaluateReference("=" + "A1", this.sheet, rowIndex1, rowIndex2);
        }

        Object[] cellValueTuple = new Object[]{refRange.startRow, refRange.startColumn, cellRange, newCellValue};
        int valueIndex = this.docModel.indexOfAll(cellValueTuple);
        this.externalRefs.add(valueIndex);
        // The first time linkRefId reaches the list size, ids switch to mapped mode. linkCount
        // records the offset and cellStore3 records the order of ids from then on, which
        // putValueCell uses to translate them back.
        if (!this.autoRecalc && linkRefId >= this.externalRefs.size()) {
            this.autoRecalc = true;
            this.linkCount = this.externalRefs.size() - 1;
            if (this.cellStore3 == null) {
                this.cellStore3 = new IntList();
            }
        }

        valueIndex = this.externalRefs.size();
        // When an id differs from its slot in externalRefs, cellCache3 maps the id to the slot so
        // putValueCell can find it.
        if (linkRefId != valueIndex - 1) {
            if (this.cellCache3 == null) {
                this.cellCache3 = new IntObjectTable();
            }

            this.cellCache3.put(linkRefId, valueIndex - 1);
        }

        CellValue cellValue = new CellValue(1);
        cellValue.setCount(valueIndex - 1);
        if (this.autoRecalc) {
            this.cellStore3.add(linkRefId);
        }

        // For valueType "str", the cached text is stored verbatim. Any other type is evaluated as
        // a formula.
        if ("str".equalsIgnoreCase(valueType)) {
            cellValue.setPayload(cachedValue);
        } else {
            cellValue.setPayload(this.sheet.evaluateFormula(cachedValue, -1, -1));
        }

        cellValue.setCalcImmediately(calcImmediately);
        CellData existingCell = this.sheet.getCellObject(rowIndex1, rowIndex2);
        Object newCell;
        // A new cell comes from CellPool. With colIndex1 >= 0, an existing cell is replaced by a
        // restyled copy. Otherwise the existing cell is changed in place.
        if (existingCell == null) {
            newCell = CellPool.findOrCreateCell(cellValue, colIndex1);
        } else if (colIndex1 >= 0) {
            newCell = existingCell.withValueAndAttr(cellValue, colIndex1);
        } else {
            newCell = existingCell;
            existingCell.setValue(cellValue);
        }

        this.sheet.setCellData(rowIndex1, rowIndex2, (CellData) newCell);
    }

    private void putValueCell(String rawValue, int linkRefId, int rowIndex, int colIndex2, int formatCode, boolean calcImmediately, String valueType) {
        if (this.externalRefs != null) {
            CellValue cellValue = new CellValue(1);
            // Must run after the putFormulaCell call that registered linkRefId. In mapped mode,
            // the id is replaced by its position in cellStore3 plus linkCount, and then remapped
            // through cellCache3.
            if (this.autoRecalc) {
                linkRefId = this.cellStore3.indexOf(linkRefId) + this.linkCount;
            }

            if (this.cellCache3 != null && this.cellCache3.containsKey(linkRefId)) {
                linkRefId = (Integer) this.cellCache3.get(linkRefId);
            }

            cellValue.setCount(linkRefId);
            if ("str".equalsIgnoreCase(valueType)) {
                cellValue.setPayload(rawValue);
            } else {
                cellValue.setPayload(this.sheet.evaluateFormula(rawValue, -1, -1));
            }

            cellValue.setCalcImmediately(calcImmediately);
            Object newCell = formatCode < 0 ? new Cell(cellValue) : new AttributeCell(cellValue, formatCode);
            this.sheet.setCellData(rowIndex, colIndex2, (CellData) newCell);
        } else {
            Object newCell = formatCode < 0 ? new Cell(rawValue) : new AttributeCell(rawValue, formatCode);
            this.sheet.setCellData(rowIndex, colIndex2, (CellData) newCell);
        }
    }

    private void readDataTable(KXmlParser reader) {
        CellRange refInfo = this.toRange(reader.getAttributeValue("ref"));
        if (refInfo != null) {
            int rowIncrement = 0;
            int colIncrement = 0;
            // dt2D sets both directions and selects fill mode 2 with both r1 and r2. dtr alone
            // selects mode 0, and anything else selects mode 1. A missing r1 or r2 defaults to row
            // 0, column 0.
            if ("1".equals(reader.getAttributeValue("dt2D"))) {
                rowIncrement = 1;
                colIncrement = 1;
            } else if ("1".equals(reader.getAttributeValue("dtr"))) {
                rowIncrement = 1;
            } else {
                colIncrement = 1;
            }

            // The region starts one row and one column before ref so that it takes in the cells
            // just above and to the left. It is recorded in borderList after filling.
            CellRange region = new CellRange(refInfo.startRow - 1, refInfo.startColumn - 1, refInfo.endRow, refInfo.endColumn);
            int firstRow = 0;
            int firstCol = 0;
            CellRange firstRef = this.toRange(reader.getAttributeValue("r1"));
            if (firstRef != null) {
                firstRow = firstRef.startRow;
                firstCol = firstRef.startColumn;
            }

            int secondRow = 0;
            int secondCol = 0;
            CellRange secondRef = this.toRange(reader.getAttributeValue("r2"));
            if (secondRef != null) {
                secondRow = secondRef.startRow;
                secondCol = secondRef.startColumn;
            }

            if (rowIncrement != 0 || colIncrement != 0) {
                if (rowIncrement != 0 && colIncrement != 0) {
                    this.cellGrid.fillRegion(region, 2, firstRow, firstCol, secondRow, secondCol, this.workbook);
                } else if (colIncrement == 0 && rowIncrement != 0) {
                    this.cellGrid.fillRegion(region, 0, firstRow, firstCol, 0, 0, this.workbook);
                } else if (colIncrement != 0 && rowIncrement == 0) {
                    this.cellGrid.fillRegion(region, 1, firstRow, firstCol, 0, 0, this.workbook);
                }

                if (this.borderList == null) {
                    this.borderList = new Vector();
                }

                this.borderList.addElement(region);
            }
        }

    }

    private void fillStyleRange(String ref, CellValue cellValue, int styleIndex) {
        CellRange range = this.toRange(ref);
        if (range != null) {
            int startRow = range.startRow;
            int startCol = range.startColumn;
            int endRow = range.endRow;
            int endCol = range.endColumn;
            // An end of -1 means a single row or column.
            if (endRow < 0) {
                endRow = startRow;
            }

            if (endCol < 0) {
                endCol = startCol;
            }

            for (int row = startRow; row <= endRow; ++row) {
                for (int col = startCol; col <= endCol; ++col) {
                    CellData cell = this.sheet.getCellObject(row, col);
                    // Every cell gets its own clone so that no two cells share a mutable value. An
                    // existing cell keeps its style, and styleIndex applies only to newly created
                    // cells.
                    if (cell == null) {
                        cell = CellPool.findOrCreateCell((CellValue) cellValue.clone(), styleIndex);
                    } else {
                        cell.setValue((CellValue) cellValue.clone());
                    }

                    this.sheet.setCellData(row, col, cell);
                }
            }

            RangeHelper.appendRect(this.sheet, startRow, startCol, endRow, endCol);
        }

    }

    private CellValue getCellValueObject(int row, int col) {
        CellData cell = this.sheet.getCellObject(row, col);
        if (cell != null) {
            Object value = cell.getValue();
            if (value instanceof CellValue) {
                return (CellValue) value;
            }
        }

        return null;
    }

    private void putCachedCell(int row, int col, int styleIndex, int valueIndex) {
        // Nothing is written while rangeList is null.
        if (this.rangeList != null) {
            Object cell = null;
            if (this.cellCache == null) {
                this.cellCache = new IntObjectTable();
            }

            // The first sighting of a valueIndex builds its value and caches it in cellCache.
            // Later sightings reuse cached cell objects, so one object can sit at several
            // positions, and setValue on it affects all of them.
            Object value = this.cellCache.get(valueIndex);
            if (value == null) {
                value = this.rangeList.get(valueIndex);
                // A missing shared value with a style yields a style-only cell, shared through
                // cache per styleIndex.
                if (value == null && styleIndex >= 0) {
                    cell = (AttributeCell) this.cache.get(styleIndex);
                    if (cell == null) {
                        cell = (Cell) this.sheet.getCellObject(row, col);
                        if (cell == null) {
                            cell = new AttributeCell(styleIndex);
                            this.cache.put(styleIndex, cell);
                        } else {
                            ((Cell) cell).setStyleIndex(styleIndex);
                        }
                    }

                    this.sheet.setCellData(row, col, (CellData) cell);
                    return;
                }

                cell = (Cell) this.sheet.getCellObject(row, col);
                if (value instanceof ArrayList) {
                    RowSpanElement richText = this.buildRichText((ArrayList) value);
                    this.cellCache.put(valueIndex, richText);
                    if (this.rowCache == null) {
                        this.rowCache = new Hashtable();
                    }

                    if (styleIndex >= 0) {
                        if (cell == null) {
                            cell = new AttributeCell(richText, styleIndex);
                            // Cache key rule: valueIndex * 10000 + styleIndex + 1 for styled cells
                            // and valueIndex * 10000 for unstyled ones. For example, value 3 with
                            // style 7 gives 30008, and unstyled gives 30000. Keys stay distinct
                            // only while styleIndex is below 9999.
                            this.rowCache.put((long) (valueIndex * 10000 + styleIndex + 1), cell);
                        } else {
                            cell = ((Cell) cell).withStyledValue(richText, styleIndex);
                        }
                    } else if (cell == null) {
                        cell = new Cell(richText);
                        this.rowCache.put((long) (valueIndex * 10000), cell);
                    } else {
                        ((Cell) cell).setValue(richText);
                    }
                } else {
                    if (this.cellCache2 == null) {
                        this.cellCache2 = new Hashtable();
                    }

                    this.cellCache.put(valueIndex, value);
                    if (styleIndex >= 0) {
                        // Numeric text in a style without a fixed format gets a cloned style with
                        // formatType 4, registered through indexOfStyle. The cell is cached under
                        // the original styleIndex, so later lookups with that key find the
                        // restyled cell.
                        double number = FormulaUtil.evaluateNumberWith(value.toString(), this.sheet, 1);
                        // NaN means the text is not numeric
                        if (number == number) {
                            CellStyle2 style = (CellStyle2) this.styleSheet.getCellStyle(styleIndex).clone();
                            if (!style.fixedFormat) {
                                style.formatChanged = true;
                                style.formatType = 4;
                                int newStyle = this.styleSheet.indexOfStyle(style);
                                if (cell == null) {
                                    cell = new AttributeCell(value, newStyle);
                                    this.cellCache2.put((long) (valueIndex * 10000 + styleIndex + 1), cell);
                                } else {
                                    cell = ((Cell) cell).withStyledValue(value, newStyle);
                                }
                            } else if (cell == null) {
                                cell = new AttributeCell(value, styleIndex);
                                this.cellCache2.put((long) (valueIndex * 10000 + styleIndex + 1), cell);
                            } else {
                                cell = ((Cell) cell).withStyledValue(value, styleIndex);
                            }
                        } else if (cell == null) {
                            cell = new AttributeCell(value, styleIndex);
                            this.cellCache2.put((long) (valueIndex * 10000 + styleIndex + 1), cell);
                        } else {
                            cell = ((Cell) cell).withStyledValue(value, styleIndex);
                        }
                    } else if (cell == null) {
                        cell = new AttributeCell(value, styleIndex);
                        this.cellCache2.put((long) (valueIndex * 10000), cell);
                    } else {
                        ((Cell) cell).setValue(value);
                    }
                }
            } else if (value instanceof String) {
                if (styleIndex >= 0) {
                    cell = (Cell) this.cellCache2.get((long) (valueIndex * 10000 + styleIndex + 1));
                    if (cell == null) {
                        cell = (Cell) this.sheet.getCellObject(row, col);
                        if (cell == null) {
                            cell = new AttributeCell(value, styleIndex);
                            this.cellCache2.put((long) (valueIndex * 10000 + styleIndex + 1), cell);
                        } else {
                            cell = ((Cell) cell).withStyledValue(value, styleIndex);
                        }
                    }
                } else {
                    cell = (Cell) this.cellCache2.get((long) (valueIndex * 10000));
                    if (cell == null) {
                        cell = (Cell) this.sheet.getCellObject(row, col);
                        if (cell == null) {
                            cell = new Cell(value);
                            this.cellCache2.put((long) (valueIndex * 10000), cell);
                        } else {
                            ((Cell) cell).setValue(value);
                        }
                    }
                }
            } else if (styleIndex >= 0) {
                cell = (Cell) this.rowCache.get((long) (valueIndex * 10000 + styleIndex + 1));
                if (cell == null) {
                    cell = (Cell) this.sheet.getCellObject(row, col);
                    if (cell == null) {
                        cell = new AttributeCell(value, styleIndex);
                        this.rowCache.put((long) (valueIndex * 10000 + styleIndex + 1), cell);
                    } else {
                        cell = ((Cell) cell).withStyledValue(value, styleIndex);
                    }
                }
            } else {
                cell = (Cell) this.rowCache.get((long) (valueIndex * 10000));
                if (cell == null) {
                    cell = (Cell) this.sheet.getCellObject(row, col);
                    if (cell == null) {
                        cell = new Cell(value);
                        this.rowCache.put((long) (valueIndex * 10000), cell);
                    } else {
                        ((Cell) cell).setValue(value);
                    }
                }
            }

            this.sheet.setCellData(row, col, (CellData) cell);
        }
    }

    public RowSpanElement buildRichText(ArrayList runs) {
        // Lazily created once and shared by both rich-text builders. The three style ids and the
        // attribute table stay fixed for the rest of this object's life.
        if (this.dataRangeHelper == null) {
            this.dataRangeHelper = new WpDocument(this.docModel, -1, null);
            this.borderBaseId = this.dataRangeHelper.getEditor().registerDefault(-1, 268435468);
            this.cellRow = this.dataRangeHelper.getEditor().register(DefaultValues.BASE, 268435469);
            this.bodyFontId = this.dataRangeHelper.getEditor().register(DefaultValues.BASE, 268435470);
            if (this.cellStore2 == null) {
                // Attributes go to the main door's table only when the context is verified and has
                // a pending result. Otherwise they go to docFlags.
                if (this.context.isVerified() && this.context.getPendingResult() != null) {
                    this.cellStore2 = this.docModel.getBinder().getAttrTable();
                } else {
                    this.cellStore2 = this.docFlags.getAttrTable();
                }
            }

            if (this.runLayout == null) {
                this.runLayout = new ColumnLayout(36);
            }

            this.runLayout.init(this.dataRangeHelper, this.cellStore2, this.docModel.size(), 0);
            if (this.baseLayout == null) {
                this.baseLayout = new ColumnLayout(36);
            }

            this.baseLayout.init(this.dataRangeHelper, this.cellStore2, this.docModel.size(), 0);
        }

        // Each call writes to the next row of docModel, never below 251. Column 0 holds the range
        // attribute and columns 1 onward hold one leaf per run.
        int row = this.docModel.getRowCount();
        if (row < 250) {
            row = 251;
        }

        int elementIndex = this.docModel.getRowLength(23);
        FtRangeAttr rangeAttr = new FtRangeAttr(this.cellRow, 0L, 1L, this.dataRangeHelper);
        rangeAttr.bindTo(elementIndex, this.docModel);
        this.docModel.setAt(row, 0, rangeAttr);
        int size = runs.size();
        TextLeaf[] leaves = new TextLeaf[size];
        int lastIndex = size - 1;

        for (int i = 0; i < size; ++i) {
            Object[] runInfo = (Object[]) runs.get(i);
            // A null run leaves a null leaf, which is still written into its column below.
            if (runInfo != null) {
                Object fontValue = runInfo[0];
                char[] chars = runInfo[1].toString().toCharArray();
                int fontId = this.bodyFontId;
                // A run's font is used only if it is an Integer. Otherwise the body font applies.
                if (fontValue != null && fontValue instanceof Integer) {
                    fontId = (Integer) fontValue;
                }

                Object placeholder = null;
                TextLeaf leaf;
                if (i != lastIndex) {
                    leaf = new TextLeaf(fontId, chars, this.docModel);
                } else {
                    // the last run must end with a paragraph mark
                    char[] endedChars = null;
                    int length = chars.length;
                    if (length > 0) {
                        char lastChar = chars[length - 1];
                        // A trailing code 10 is rewritten to 13 in place, and any other ending
                        // gets a 13 appended. For example, "ab" becomes "ab" plus 13, and empty
                        // text becomes a lone 13.
                        if (lastChar == 13 || lastChar == 10) {
                            if (lastChar == 10) {
                                chars[length - 1] = 13;
                            }

                            endedChars = chars;
                        } else {
                            endedChars = new char[length + 1];
                            System.arraycopy(chars, 0, endedChars, 0, length);
                            endedChars[length] = 13;
                        }
                    } else {
                        endedChars = new char[1];
                        endedChars[0] = 13;
                    }

                    leaf = new TextLeaf(fontId, endedChars, this.docModel);
                }

                leaves[i] = leaf;
            }
        }

        for (int i = leaves.length - 1; i >= 0; --i) {
            this.docModel.setAt(row, i + 1, leaves[i]);
        }

        RowSpanElement element = new RowSpanElement(this.docModel, row, row + 1, this.borderBaseId, (short) 350, false);
        // The element is stored at the index reserved from table 23 before the runs were written,
        // and then registered with the shared document.
        this.docModel.setAt(23, elementIndex, element);
        this.dataRangeHelper.addElement(this.dataRangeHelper, element);
        return element;
    }

    public RowSpanElement buildRichTextWithRun(ArrayList run, int cellStyleId) {
        if (this.dataRangeHelper == null) {
            this.dataRangeHelper = new WpDocument(this.docModel, -1, null);
            this.borderBaseId = this.dataRangeHelper.getEditor().registerDefault(-1, 268435468);
            this.cellRow = this.dataRangeHelper.getEditor().register(DefaultValues.BASE, 268435469);
            this.bodyFontId = this.dataRangeHelper.getEditor().register(DefaultValues.BASE, 268435470);
            if (this.cellStore2 == null) {
                if (this.context.isVerified() && this.context.getPendingResult() != null) {
                    this.cellStore2 = this.docModel.getBinder().getAttrTable();
                } else {
                    this.cellStore2 = this.docFlags.getAttrTable();
                }
            }

            if (this.runLayout == null) {
                this.runLayout = new ColumnLayout(36);
            }

            this.runLayout.init(this.dataRangeHelper, this.cellStore2, this.docModel.size(), 0);
            if (this.baseLayout == null) {
                this.baseLayout = new ColumnLayout(36);
            }

            this.baseLayout.init(this.dataRangeHelper, this.cellStore2, this.docModel.size(), 0);
        }

        int row = this.docModel.getRowCount();
        if (row < 250) {
            row = 251;
        }

        int col = 0;
        int lastRow = run.size();
        int lastRunIndex = lastRow - 1;
        if (lastRow > 0) {
            col = this.docModel.getRowLength(23);
            // The paragraph style is rebuilt from cellStyleId on every call. An empty run list
            // writes no range attribute.
            int cellStyleId_2 = this.cellRow;
            this.baseLayout.reset();
            this.baseLayout.applyStyle(cellStyleId);
            int cellStyleId_3 = this.cellStore2.findOrAdd(this.baseLayout.getAttributes(), 268435469);
            FtRangeAttr ftRangeAttr = new FtRangeAttr(cellStyleId_3, 0L, 1L, this.dataRangeHelper);
            ftRangeAttr.bindTo(col, this.docModel);
            this.docModel.setAt(row, 0, ftRangeAttr);
        }

        for (int i = 0; i < lastRow; ++i) {
            Object[] rInfo = (Object[]) run.get(i);
            Object rPr = rInfo[0];
            if (rInfo[1] != null) {
                char[] runText = rInfo[1].toString().toCharArray();
                int cellStyleId_4 = this.bodyFontId;
                // Runs with properties get a font style resolved through runLayout. Runs without
                // them use the body font. Runs with null text leave their column unset.
                if (rPr != null) {
                    this.runLayout = this.readFont((NodeListParser) rPr, this.runLayout, "rPr");
                    this.runLayout.setRunLevel(true);
                    cellStyleId_4 = this.cellStore2.findOrAdd(this.runLayout.getAttributes(), 268435470);
                }

                TextLeaf text_leaf = null;
                if (i != lastRunIndex) {
                    text_leaf = new TextLeaf(cellStyleId_4, runText, this.docModel);
                } else {
                    char[] newRunText = null;
                    int lastCharIndex = runText.length;
                    if (lastCharIndex > 0) {
                        char lastChar = runText[lastCharIndex - 1];
                        if (lastChar != 13 && lastChar != 10) {
                            newRunText = new char[lastCharIndex + 1];
                            System.arraycopy(runText, 0, newRunText, 0, lastCharIndex);
                            newRunText[lastCharIndex] = 10;
                        } else {
                            // As in buildRichText, a trailing code 10 becomes 13, and empty text
                            // becomes a lone 13.
                            if (lastChar == 10) {
                                runText[lastCharIndex - 1] = 13;
                            }
                            newRunText = runText;
                        }
                    } else {
                        newRunText = new char[1];
                        newRunText[0] = 13;
                    }

                    text_leaf = new TextLeaf(cellStyleId_4, newRunText, this.docModel);
                }

                this.docModel.setAt(row, i + 1, text_leaf);
            }
        }

        RowSpanElement rsElement = new RowSpanElement(this.docModel, row, row + 1, (int) this.borderBaseId, (short) 350, false);
        this.docModel.setAt(23, col, rsElement);
        this.dataRangeHelper.addElement(this.dataRangeHelper, rsElement);
        return rsElement;

    }

    private FontAttributes readBufferedFont(BufferedParser parser, FontAttributes font, String endTag) {
        try {
            parser.reset(0);
            font.clear();
            String text = "";
            while (parser.next() != 3 || !parser.equalsName(endTag)) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("sz")) {
                        font.setSize(FontSizes.convert(UofUtil.parseFloat(parser.getAttributeValue("val"), 11.0F)));
                        continue;
                    }
                    if (parser.equalsName("rFont")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (FontNames.isAsian(attributeValue)) {
                            font.setAsianName(attributeValue);
                        }
                        font.setName(attributeValue);
                        if (!"Symbol".equals(attributeValue) && !"Webdings".equals(attributeValue)
                                && !"Wingdings".equals(attributeValue) && !"Wingdings 2".equals(attributeValue)
                                && !"Wingdings 3".equals(attributeValue)) {
                            if ("Tahoma".equals(attributeValue)) {
                                font.setComplexName(attributeValue);
                                font.setHighAnsiName(attributeValue);
                            }
                            continue;
                        }
                        font.setSymbolName(attributeValue);
                        continue;
                    }
                    if (parser.equalsName("scheme")) {
                        String attributeValue = parser.getAttributeValue("val");
                        font.setName(document.getTheme().getFontName(attributeValue));
                        continue;
                    }
                    if (parser.equalsName("b")) {
                        if (!"false".equalsIgnoreCase(parser.getAttributeValue("val"))) {
                            font.setBold(true);
                        }
                        continue;
                    }
                    if (parser.equalsName("i")) {
                        if (!"false".equalsIgnoreCase(parser.getAttributeValue("val"))) {
                            font.setItalic(true);
                        }
                        continue;
                    }
                    if (parser.equalsName("strike")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (!"false".equalsIgnoreCase(attributeValue) && !"0".equalsIgnoreCase(attributeValue)) {
                            font.setStrike(1);
                        }
                        continue;
                    }
                    if (parser.equalsName("u")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (attributeValue != null && !attributeValue.equalsIgnoreCase("single")
                                && !attributeValue.equalsIgnoreCase("singleAccounting")) {
                            if (!attributeValue.equalsIgnoreCase("double")
                                    && !attributeValue.equalsIgnoreCase("doubleAccounting")) {
                                continue;
                            }
                            font.setUnderline(3);
                            continue;
                        }
                        font.setUnderline(2);
                        continue;
                    }
                    if (parser.equalsName("vertAlign")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (attributeValue.equalsIgnoreCase("superscript")) {
                            font.setScript(1);
                            continue;
                        }
                        if (attributeValue.equalsIgnoreCase("subscript")) {
                            font.setScript(2);
                        }
                        continue;
                    }
                    if (parser.equalsName("color")) {
                        font.setColor(readColor(parser));
                        font.setUnderlineColor(readColor(parser));
                    }
                }
            }
            return font;
        } catch (Exception e1) {
            ErrorLog.log(e1);
        }
        return font;
    }

    private FontAttributes readFont(KXmlParser parser, FontAttributes font, String endTag) {
        try {
            font.clear();
            String text = "";
            while (parser.next() != 3 || !parser.equalsName(endTag)) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("sz")) {
                        font.setSize(FontSizes.convert(UofUtil.parseFloat(parser.getAttributeValue("val"), 11.0F)));
                        continue;
                    }
                    if (parser.equalsName("rFont")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (FontNames.isAsian(attributeValue)) {
                            font.setAsianName(attributeValue);
                        }
                        font.setName(attributeValue);
                        if (!"Symbol".equals(attributeValue) && !"Webdings".equals(attributeValue)
                                && !"Wingdings".equals(attributeValue) && !"Wingdings 2".equals(attributeValue)
                                && !"Wingdings 3".equals(attributeValue)) {
                            if ("Tahoma".equals(attributeValue)) {
                                font.setComplexName(attributeValue);
                                font.setHighAnsiName(attributeValue);
                            }
                            continue;
                        }
                        font.setSymbolName(attributeValue);
                        continue;
                    }
                    if (parser.equalsName("scheme")) {
                        String attributeValue = parser.getAttributeValue("val");
                        font.setName(document.getTheme().getFontName(attributeValue));
                        continue;
                    }
                    if (parser.equalsName("b")) {
                        if (!"false".equalsIgnoreCase(parser.getAttributeValue("val"))) {
                            font.setBold(true);
                        }
                        continue;
                    }
                    if (parser.equalsName("i")) {
                        if (!"false".equalsIgnoreCase(parser.getAttributeValue("val"))) {
                            font.setItalic(true);
                        }
                        continue;
                    }
                    if (parser.equalsName("strike")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (!"false".equalsIgnoreCase(attributeValue) && !"0".equalsIgnoreCase(attributeValue)) {
                            font.setStrike(1);
                        }
                        continue;
                    }
                    if (parser.equalsName("u")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (attributeValue != null && !attributeValue.equalsIgnoreCase("single")
                                && !attributeValue.equalsIgnoreCase("singleAccounting")) {
                            if (!attributeValue.equalsIgnoreCase("double")
                                    && !attributeValue.equalsIgnoreCase("doubleAccounting")) {
                                continue;
                            }
                            font.setUnderline(3);
                            continue;
                        }
                        font.setUnderline(2);
                        continue;
                    }
                    if (parser.equalsName("vertAlign")) {
                        String attributeValue = parser.getAttributeValue("val");
                        if (attributeValue.equalsIgnoreCase("superscript")) {
                            font.setScript(1);
                            continue;
                        }
                        if (attributeValue.equalsIgnoreCase("subscript")) {
                            font.setScript(2);
                        }
                        continue;
                    }
                    if (parser.equalsName("color")) {
                        font.setColor(readColor(parser));
                        font.setUnderlineColor(readColor(parser));
                    }
                }
            }
            return font;
        } catch (Exception e1) {
            ErrorLog.log(e1);
        }
        return font;
    }

    /** Stores one default view per sheet view count, showing or hiding grid lines and headers. */
    private void createDefaultViews(boolean visible) {
        Integer count = (Integer) workbook.getTable(600001).get(5, 1);
        int viewCount = count != null ? count.intValue() : 1;
        int[] viewIds = new int[viewCount];
        Integer zero = 0;
        for (int index = viewCount - 1; index >= 0; index--) {
            Object[] view = new Object[17];
            view[12] = index;
            Object[] anchor = new Object[6];
            view[3] = visible;
            view[5] = visible;
            anchor[0] = zero;
            anchor[1] = zero;
            anchor[2] = zero;
            anchor[3] = zero;
            anchor[4] = new CellRange();
            anchor[5] = zero;
            view[13] = sheetTable.add(anchor);
            viewIds[index] = sheetTable.add(view);
        }
        sheetTable.set(210, 1, viewIds);
    }

    private boolean readSheetViewZoom(KXmlParser parser) throws Exception {
        IntList viewIds = new IntList();
        boolean zoomToFit = false;
        while (parser.next() != 3 || !parser.equalsName("sheetViews")) {
            if (parser.getEventType() == 2 && parser.equalsName("sheetView")) {
                zoomToFit = ParseUtil.toInt(parser.getAttributeValue("zoomToFit"), 0) == 1;
                String attributeValue = parser.getAttributeValue("zoomScale");
                if (attributeValue == null) {
                    attributeValue = parser.getAttributeValue("zoomScaleNormal");
                }
                int zoom = -1;
                if (TextChecks.hasText(attributeValue)) {
                    zoom = ParseUtil.toInt(attributeValue, -1);
                }
                if (zoom > 9 && zoom < 401 && !zoomToFit) {
                    Object[] view = new Object[17];
                    view[11] = zoom / 100.0F;
                    viewIds.add(sheetTable.add(view));
                }
            }
        }
        if (viewIds.size() > 0) {
            sheetTable.set(210, 1, viewIds.toArray());
        }
        return zoomToFit;
    }

    private boolean readZoomToFit(KXmlParser parser) throws Exception {
        boolean zoomToFit = false;
        while (parser.next() != 3 || !parser.equalsName("sheetViews")) {
            if (parser.getEventType() == 2 && parser.equalsName("sheetView")) {
                zoomToFit = ParseUtil.toInt(parser.getAttributeValue("zoomToFit"), 0) == 1;
            }
        }
        return zoomToFit;
    }

    private void readSheetViews(KXmlParser parser) throws Exception {
        IntList viewIds = new IntList();
        int index = 0;
        while (parser.next() != 3 || !parser.equalsName("sheetViews")) {
            if (parser.getEventType() == 2 && parser.equalsName("sheetView")) {
                viewIds.add(readSheetView(parser, index));
                index++;
            }
        }
        if (viewIds.size() > 0) {
            sheetTable.set(210, 1, viewIds.toArray());
        }
    }

    private int readSheetView(KXmlParser parser, int index) throws Exception {
        Object[] view = new Object[17];
        view[6] = "1".equals(parser.getAttributeValue("showFormulas"))
                || "true".equals(parser.getAttributeValue("showFormulas"));
        view[3] = !"0".equals(parser.getAttributeValue("showGridLines"))
                && !"false".equals(parser.getAttributeValue("showGridLines"));
        view[5] = !"0".equals(parser.getAttributeValue("showRowColHeaders"))
                && !"false".equals(parser.getAttributeValue("showRowColHeaders"));
        view[7] = 0;
        view[9] = !"0".equals(parser.getAttributeValue("showZeros"))
                && !"false".equals(parser.getAttributeValue("showZeros"));
        if ("1".equals(parser.getAttributeValue("rightToLeft"))) {
            sheetTable.set(201, 19, Boolean.TRUE);
        }
        boolean showOutline = true;
        if ("0".equals(parser.getAttributeValue("showOutlineSymbols"))) {
            showOutline = false;
        }
        sheetTable.set(201, 41, showOutline);
        Object[] anchor = new Object[6];
        anchor[0] = 0;
        anchor[1] = 0;
        anchor[5] = 0;
        CellPosition topLeft = parseCellPosition(parser.getAttributeValue("topLeftCell"));
        if (topLeft != null) {
            anchor[0] = topLeft.row;
            anchor[1] = topLeft.column;
        }
        if ("0".equals(parser.getAttributeValue("defaultGridColor"))) {
            // map the color index onto the palette
            int colorIndex = Integer.parseInt(parser.getAttributeValue("colorId"));
            if (colorIndex <= 7) {
                colorIndex += 8;
            } else if (colorIndex > 64) {
                colorIndex -= 56;
                if (colorIndex > 64) {
                    colorIndex -= 56;
                }
            }
            if (colorIndex >= 0 && colorIndex < palette.length && palette[colorIndex] != null) {
                view[4] = palette[colorIndex].getRGB();
            }
        }
        if ("1".equals(parser.getAttributeValue("tabSelected"))) {
            int[] sheetIds = (int[]) bookTable.get(11, 1);
            if (sheetIds != null && index < sheetIds.length) {
                int[] selected = (int[]) bookTable.get(sheetIds[index], 6);
                if (selected != null) {
                    int sheetIndex = sheet.getIndex();
                    if (sheetIndex == 1) {
                        selected[0] = sheetIndex - 1;
                    } else if (selected.length > 1) {
                        for (int i1 = 1; i1 < selected.length; i1++) {
                            if (selected[i1] == 0) {
                                selected[i1] = sheetIndex - 1;
                                break;
                            }
                        }
                    }
                    bookTable.set(sheetIds[index], 6, selected);
                }
            }
        }
        String viewType = parser.getAttributeValue("view");
        int zoom = ParseUtil.toInt(parser.getAttributeValue("zoomScale"), 100);
        if (zoom < 10 || zoom > 400) {
            zoom = 100;
        }
        if ("pageBreakPreview".equals(viewType)) {
            view[8] = true;
            view[10] = zoom / 100.0F;
            int normalZoom = ParseUtil.toInt(parser.getAttributeValue("zoomScaleNormal"), 100);
            view[11] = (normalZoom >= 10 && normalZoom <= 400 ? normalZoom : 100) / 100.0F;
        } else if ("pageLayout".equals(viewType)) {
            view[8] = false;
            int layoutZoom = ParseUtil.toInt(parser.getAttributeValue("zoomScaleSheetLayoutView"), 100);
            view[10] = (layoutZoom >= 10 && layoutZoom <= 400 ? layoutZoom : 100) / 100.0F;
            int normalZoom = ParseUtil.toInt(parser.getAttributeValue("zoomScaleNormal"), 100);
            zoom = normalZoom >= 10 && normalZoom <= 400 ? normalZoom : 100;
            view[11] = zoom / 100.0F;
        } else {
            view[8] = false;
            int layoutZoom = ParseUtil.toInt(parser.getAttributeValue("zoomScaleSheetLayoutView"), 100);
            view[10] = (layoutZoom >= 10 && layoutZoom <= 400 ? layoutZoom : 100) / 100.0F;
            view[11] = zoom / 100.0F;
        }
        float scale = zoom / 100.0F;
        view[12] = index;
        view[13] = sheetTable.add(anchor);
        if (topLeft != null) {
            parseSheetViews(parser, view, topLeft.row, topLeft.column, scale, "sheetView");
        } else {
            parseSheetViews(parser, view, 0, 0, scale, "sheetView");
        }
        return sheetTable.add(view);
    }

    private void readCustomSheetViews(KXmlParser parser) throws Exception {
        if (customViewIds != null && customViewIds.size() > 0) {
            RecordTable table = workbook.getTable(600009);
            while (parser.next() != 3 || !parser.equalsName("customSheetViews")) {
                if (parser.getEventType() == 2 && parser.equalsName("customSheetView")) {
                    readCustomSheetView(parser, table);
                }
            }
        }
    }

    private void readCustomSheetView(KXmlParser parser, RecordTable table) throws Exception {
        String attributeValue = parser.getAttributeValue("guid");
        if (attributeValue != null && customViewIds.containsKey(attributeValue)) {
            int viewId = (Integer) customViewIds.get(attributeValue);
            int sheetIndex = sheet.getIndex();
            Object[] view = new Object[17];
            view[0] = 0.0F;
            view[1] = 0.0F;
            view[2] = 0;
            view[7] = 0;
            view[12] = 0;
            Object[] anchor = new Object[6];
            Integer zero = 0;
            anchor[5] = zero;
            anchor[1] = zero;
            anchor[0] = zero;
            table.setInt(2305 + sheetIndex, viewId, sheetIndex);
            String attributeValue1 = parser.getAttributeValue("showPageBreaks");
            if (!"true".equalsIgnoreCase(attributeValue1) && !"1".equals(attributeValue1)) {
                table.set(1793 + sheetIndex, viewId, false);
            } else {
                table.set(1793 + sheetIndex, viewId, true);
            }
            String attributeValue2 = parser.getAttributeValue("showFormulas");
            if (!"true".equalsIgnoreCase(attributeValue2) && !"1".equals(attributeValue2)) {
                view[6] = false;
            } else {
                view[6] = true;
            }
            String attributeValue3 = parser.getAttributeValue("showGridLines");
            if (!"false".equalsIgnoreCase(attributeValue3) && !"0".equals(attributeValue3)) {
                view[3] = true;
            } else {
                view[3] = false;
            }
            String attributeValue4 = parser.getAttributeValue("showRowCol");
            if (!"false".equalsIgnoreCase(attributeValue4) && !"0".equals(attributeValue4)) {
                view[5] = true;
            } else {
                view[5] = false;
            }
            String attributeValue5 = parser.getAttributeValue("zeroValues");
            if (!"false".equalsIgnoreCase(attributeValue5) && !"0".equals(attributeValue5)) {
                view[9] = true;
            } else {
                view[9] = false;
            }
            String attributeValue6 = parser.getAttributeValue("state");
            if (!"hidden".equalsIgnoreCase(attributeValue6) && !"veryHidden".equals(attributeValue6)) {
                table.set(257 + sheetIndex, viewId, false);
            } else {
                table.set(257 + sheetIndex, viewId, true);
            }
            if ("pageBreakPreview".equalsIgnoreCase(parser.getAttributeValue("view"))) {
                view[8] = true;
            } else {
                view[8] = false;
            }
            float scale = ParseUtil.toFloat(parser.getAttributeValue("scale"), 100.0F);
            if (scale < 10.0F || scale > 400.0F) {
                scale = 100.0F;
            }
            if ((Boolean) view[8]) {
                view[10] = scale / 100.0F;
                view[11] = 1.0F;
            } else {
                view[10] = 1.0F;
                view[11] = scale / 100.0F;
            }
            String attributeValue7 = parser.getAttributeValue("colorId");
            if (attributeValue7 != null) {
                // map the color index onto the palette
                int colorIndex = Integer.parseInt(attributeValue7);
                if (colorIndex <= 7) {
                    colorIndex += 8;
                } else if (colorIndex > 64) {
                    colorIndex -= 56;
                    if (colorIndex > 64) {
                        colorIndex -= 56;
                    }
                }
                if (colorIndex >= 0 && colorIndex < palette.length && palette[colorIndex] != null) {
                    view[4] = palette[colorIndex].getRGB();
                }
            }
            CellPosition topLeft = parseCellPosition(parser.getAttributeValue("topLeftCell"));
            if (topLeft != null) {
                anchor[0] = topLeft.row;
                anchor[1] = topLeft.column;
            } else {
                anchor[0] = anchor[1] = 0;
            }
            int rowCount = sheet.getRowCount();
            if (("true".equalsIgnoreCase(parser.getAttributeValue("hiddenRows"))
                    || "1".equals(parser.getAttributeValue("hiddenRows"))) && hiddenRanges != null) {
                boolean[] hidden = new boolean[rowCount];
                int i = 0;
                while (i < hiddenRanges.size() - 3) {
                    if (sheetIndex == ((Integer) hiddenRanges.elementAt(i)).intValue()
                            && viewId == ((Integer) hiddenRanges.elementAt(i + 1)).intValue()
                            && (Boolean) hiddenRanges.elementAt(i + 2)) {
                        CellRange[] ranges = parseRangeList((String) hiddenRanges.remove(i + 3), true);
                        if (ranges == null) {
                            hiddenRanges.remove(i);
                            hiddenRanges.remove(i);
                            hiddenRanges.remove(i);
                            continue;
                        }
                        for (int i1 = ranges.length - 1; i1 >= 0; i1--) {
                            if (ranges[i1] != null) {
                                CellRange range = ranges[i1];
                                if (range.getEndRow() >= rowCount) {
                                    boolean[] previous = hidden;
                                    hidden = new boolean[range.getEndRow() + 1];
                                    System.arraycopy(previous, 0, hidden, 0, rowCount);
                                    rowCount = range.getEndRow() + 1;
                                }
                                int row = range.getStartRow();
                                int endRow = range.getEndRow();
                                for (; row <= endRow; row++) {
                                    hidden[row] = true;
                                }
                            }
                        }
                        hiddenRanges.remove(i);
                        hiddenRanges.remove(i);
                        hiddenRanges.remove(i);
                        continue;
                    }
                    i += 4;
                }
                table.setInt(769 + sheetIndex, viewId, rowCount);
                table.put(513 + sheetIndex, viewId, hidden);
            } else {
                table.setInt(769 + sheetIndex, viewId, rowCount);
                if (rowCount > 0) {
                    table.put(513 + sheetIndex, viewId, new boolean[rowCount]);
                }
            }
            int columnCount = sheet.getColumnCount();
            if (("true".equalsIgnoreCase(parser.getAttributeValue("hiddenColumns"))
                    || "1".equals(parser.getAttributeValue("hiddenColumns"))) && hiddenRanges != null) {
                boolean[] hidden = new boolean[columnCount];
                int i = 0;
                while (i < hiddenRanges.size() - 3) {
                    if (sheetIndex == ((Integer) hiddenRanges.elementAt(i)).intValue()
                            && viewId == ((Integer) hiddenRanges.elementAt(i + 1)).intValue()
                            && !(Boolean) hiddenRanges.elementAt(i + 2)) {
                        CellRange[] ranges = parseRangeList((String) hiddenRanges.remove(i + 3), true);
                        if (ranges == null) {
                            hiddenRanges.remove(i);
                            hiddenRanges.remove(i);
                            hiddenRanges.remove(i);
                            continue;
                        }
                        for (int i1 = ranges.length - 1; i1 >= 0; i1--) {
                            if (ranges[i1] != null) {
                                CellRange range = ranges[i1];
                                if (range.getEndColumn() >= columnCount) {
                                    boolean[] previous = hidden;
                                    hidden = new boolean[range.getEndColumn() + 1];
                                    System.arraycopy(previous, 0, hidden, 0, columnCount);
                                    columnCount = range.getEndColumn() + 1;
                                }
                                int column = range.getStartColumn();
                                int endColumn = range.getEndColumn();
                                for (; column <= endColumn; column++) {
                                    hidden[column] = true;
                                }
                            }
                        }
                        hiddenRanges.remove(i);
                        hiddenRanges.remove(i);
                        hiddenRanges.remove(i);
                        continue;
                    }
                    i += 4;
                }
                table.setInt(1281 + sheetIndex, viewId, columnCount);
                table.put(1025 + sheetIndex, viewId, hidden);
            } else {
                table.setInt(1281 + sheetIndex, viewId, columnCount);
                if (columnCount > 0) {
                    table.put(1025 + sheetIndex, viewId, new boolean[columnCount]);
                }
            }
            view[13] = sheetTable.add(anchor);
            if (topLeft != null) {
                parseSheetViews(parser, view, topLeft.row, topLeft.column, scale, "customSheetView");
            } else {
                parseSheetViews(parser, view, 0, 0, scale, "customSheetView");
            }
            if (parser.getEventType() == 2 && "autoFilter".equals(parser.getName())) {
                CellRange range = parseRanges(parser.getAttributeValue("ref"))[0];
                if (range != null && range.getStartRow() <= 1048575 && range.getStartColumn() <= 16383
                        && range.getEndRow() <= 1048575 && range.getEndColumn() <= 16383) {
                    int filterId = readAutoFilter(parser, range, false);
                    if (filterId > 0) {
                        table.set(1537 + sheetIndex, viewId, new int[]{filterId});
                    }
                }
            }
            // each view record holds its 17 values in one row block
            int row = 3728 + 256 * (viewId - 1) + sheetIndex - 1;
            table.setInt(row, 0, 17);
            for (int i1 = 0; i1 < 17; i1++) {
                table.put(row, i1 + 1, view[i1]);
            }
        }
    }

    /**
     * Reads pane and selection children until the end tag named closeName. paneRefs slots: 0 and 1
     * get the split width and height as Float, 2 the active pane index, 7 the split type, and 13
     * to 16 the docModel record indices of the four panes. A null in 13 to 16 means no record
     * exists yet.
     */
    private void parseSheetViews(KXmlParser parser, Object[] paneRefs, int rowOffset, int colOffset, float scale, String closeName) throws Exception {
        int type;
        while (true) {
            type = parser.next();
            if (type == KXmlParser.END_TAG && parser.equalsName(closeName)) {
                break;
            }
            if ((type = parser.getEventType()) == KXmlParser.START_TAG) {
                // pane element
                if (parser.equalsName("pane")) {
                    int selectionType;
                    String state = parser.getAttributeValue("state");
                    // frozen panes use type 12, split panes type 3
                    if ("frozen".equals(state) || "frozenSplit".equals(state)) {
                        selectionType = 12;
                    } else {
                        selectionType = 3;
                    }
                    int ph;
                    int pw;
                    // A missing split becomes 0. A decimal value is truncated, e.g. "2.7" gives 2,
                    // and an unparsable value gives 0.
                    if (parser.getAttributeValue("xSplit") == null) {
                        pw = 0;
                    } else if (parser.getAttributeValue("xSplit").indexOf('.') == -1) {
                        pw = NumberParser.parseInt(parser.getAttributeValue("xSplit"), 0);
                    } else {
                        pw = (int) NumberParser.parseDouble(parser.getAttributeValue("xSplit"), 0.0);
                    }
                    if (parser.getAttributeValue("ySplit") == null) {
                        ph = 0;
                    } else if (parser.getAttributeValue("ySplit").indexOf('.') == -1) {
                        ph = NumberParser.parseInt(parser.getAttributeValue("ySplit"), 0);
                    } else {
                        ph = (int) NumberParser.parseDouble(parser.getAttributeValue("ySplit"), 0.0);
                    }

                    // topLeftCell is the first visible cell of the bottom-right pane. Without it,
                    // ls and lr stay 0.
                    int ls = 0;
                    int lr = 0;
                    CellRange pr = toRange(parser.getAttributeValue("topLeftCell"));
                    if (pr != null) {
                        ls = pr.startRow;
                        lr = pr.startColumn;
                    }
                    paneRefs[2] = toPaneIndex(parser.getAttributeValue("activePane"));
                    // Frozen splits count rows and columns, so they are shifted by the offsets. A
                    // zero split stays zero, so "no split" survives.
                    if (selectionType == 12) {
                        if (ph > 0) {
                            ph += rowOffset;
                        }
                        if (pw > 0) {
                            pw += colOffset;
                        }
                    } else {
                        if ("sheetView".equals(closeName)) {
                            // Split sheet views give the split in twentieths of a point. The
                            // integer division runs first, then the zoom scale applies, then +0.5
                            // rounds. Example: ySplit 3010 at scale 1.5 gives 3010/20 = 150,
                            // 150/1.5 = 100, and 100.5 truncates to 100.
                            pw = (int) (pw / 20 / scale + 0.5);
                            ph = (int) (ph / 20 / scale + 0.5);
                        } else {
                            // Other views scale the split by the sheet's unit widths. The fixed
                            // 25.5 and 13.5 include the +0.5 rounding.
                            pw = (int) (pw * Precision.intToUnits(sheet.getColumnWidthDefault()) + 25.5);
                            ph = (int) (ph * Precision.intToUnits(sheet.getLineWidth()) + 13.5);
                        }
                    }
                    paneRefs[0] = (float) pw;
                    paneRefs[1] = (float) ph;
                    // With both splits, all three extra pane records are written. Top-right starts
                    // at (rowOffset, lr), bottom-left at (ls, colOffset) and bottom-right at (ls,
                    // lr).
                    if (pw > 0 && ph > 0) {
                        setPaneCell(paneRefs, paneRefs[14], 14, rowOffset, lr);
                        setPaneCell(paneRefs, paneRefs[15], 15, ls, colOffset);
                        setPaneCell(paneRefs, paneRefs[16], 16, ls, lr);
                        paneRefs[7] = selectionType;
                    } else if (pw > 0) {
                        setPaneCell(paneRefs, paneRefs[14], 14, rowOffset, lr);
                        if (selectionType == 12) {
                            paneRefs[7] = 8;
                        } else {
                            paneRefs[7] = 2;
                        }
                    } else if (ph > 0) {
                        setPaneCell(paneRefs, paneRefs[15], 15, ls, colOffset);
                        if (selectionType == 12) {
                            paneRefs[7] = 4;
                        } else {
                            paneRefs[7] = 1;
                        }
                    } else {
                        paneRefs[7] = selectionType;
                    }
                }
                // selection element
                else if (parser.equalsName("selection")) {
                    // Resolving the pane first creates its record if no pane element made one, so
                    // the setAt calls below always have a row.
                    int selectionPane = getSelectionPane(toPaneIndex(parser.getAttributeValue("pane")), paneRefs);
                    int ps = 0;
                    int pr = 0;
                    CellRange selection = toRange(parser.getAttributeValue("activeCell"));
                    if (selection != null) {
                        ps = selection.startRow;
                        pr = selection.startColumn;
                    }
                    // Only a cell that toRange reports as -1/-1 is skipped. A missing activeCell
                    // leaves 0/0 and is still written.
                    if (ps == -1 && pr == -1) {
                        continue;
                    }
                    // Record columns 2 and 3 hold the active cell and column 4 the sqref areas.
                    // That column is null when sqref is absent or empty.
                    docModel.setAt(selectionPane, 2, ps);

                    docModel.setAt(selectionPane, 3, pr);
                    docModel.setAt(selectionPane, 4, parseRanges(parser.getAttributeValue("sqref")));
                }
                // a custom sheet view stops at its autoFilter element
                else if (parser.equalsName("autoFilter") && closeName.equals("customSheetView")) {
                    // Returns with the parser on the autoFilter start tag. The custom view's end
                    // tag is not consumed here.
                    return;
                }
            }
        }
    }

    /**
     * sqref lists areas separated by spaces, so spaces split here as well as commas.
     */
    private emo.doors.CellRange[] parseRanges(String ranges) {
        return parseRangeList(ranges, false);
    }

    /**
     * Splits a reference list into cell ranges. It returns null for null or empty input, or when
     * every token ends in #REF!. Every other token adds exactly one area, so unresolvable ones
     * still count. It overwrites textBuffer and currentRange.
     */
    private emo.doors.CellRange[] parseRangeList(String list, boolean commaSep) {
        if (list == null || list.length() == 0) {
            return null;
        }
        textBuffer.setLength(0);
        textBuffer.append(list);
        Vector ls = new Vector();
        int len = textBuffer.length();
        int prev = 0;
        int i;
        for (i = 0; i < len; i++) {
            char c = textBuffer.charAt(i);
            // Precedence makes a comma always a separator and a space one only when commaSep is
            // false. Two separators in a row yield an empty token.
            if (!commaSep && c == ' ' || c == ',') {
                ls.addElement(textBuffer.substring(prev, i));
                prev = i + 1;
            }
        }
        // Adds the text after the last separator. A trailing separator adds nothing.
        if (i > prev) {
            ls.addElement(textBuffer.substring(prev, i));
        }
        int count = ls.size();
        if (count == 0) {
            return null;
        }
        Vector areas = new Vector();
        // Tokens are walked from the last one, so the result is reversed against the input: "A1
        // C3" gives [C3, A1].
        for (i = count - 1; i >= 0; i--) {
            String range = (String) ls.elementAt(i);
            if (range.endsWith("#REF!")) {
                continue;
            }
            if ((currentRange = toRange(range)) != null) {
                int row = currentRange.startRow;
                int endRow = currentRange.endRow;
                // A single cell reports -1 as its end, so its range collapses to that cell.
                if (endRow == -1) {
                    endRow = row;
                }
                int col = currentRange.startColumn;
                int endCol = currentRange.endColumn;
                if (endCol == -1) {
                    endCol = col;
                }
                areas.add(new emo.doors.CellRange(row, col, endRow, endCol));
            }
            // the selection range is a defined name
            else {
                // Only the first area of a name is used, in the order col, row, endCol, endRow.
                int[][] area = parseNameRefs((String) ls.elementAt(i));
                if (area != null && area.length > 0) {
                    int col = area[0][0];
                    int row = area[0][1];
                    int endCol = area[0][2];
                    // Ends are clamped to the last zero-based column 16383 and row 1048575 of the
                    // 16384 x 1048576 grid.
                    if (endCol > 16383) {
                        endCol = 16383;
                    }
                    int endRow = area[0][3];
                    if (endRow > 1048575) {
                        endRow = 1048575;
                    }
                    // A start outside the grid, or a name that does not resolve, becomes a
                    // placeholder range at 0,0. This keeps one entry per token.
                    if (col <= 16383 && row <= 1048575) {
                        areas.add(new emo.doors.CellRange(row, col, endRow, endCol));
                    } else {
                        areas.add(new emo.doors.CellRange(0, 0, 0, 0));
                    }
                } else {
                    areas.add(new emo.doors.CellRange(0, 0, 0, 0));
                }
            }
        }
        int length = areas.size();
        if (length > 0) {
            emo.doors.CellRange[] ranges = new emo.doors.CellRange[length];
            // The copy keeps the order of areas, so the reversal above stands.
            for (i = length - 1; i >= 0; i--) {
                ranges[i] = (emo.doors.CellRange) areas.get(i);
            }
            return ranges;
        }
        return null;
    }

    /**
     * Matching ignores case. Null, "topLeft" and any unknown name map to 0. These indices are the
     * ones getSelectionPane expects.
     */
    private int toPaneIndex(String pn) {
        if ("topRight".equalsIgnoreCase(pn)) {
            return 1;
        }
        if ("bottomLeft".equalsIgnoreCase(pn)) {
            return 2;
        }
        if ("bottomRight".equalsIgnoreCase(pn)) {
            return 3;
        }
        return 0;
    }

    /**
     * Updates the pane record whose index sits in paneRefs[panePos], or creates one. Callers pass
     * that slot's current value as paneRef, which must be an Integer or null.
     */
    private void setPaneCell(Object[] paneRefs, Object paneRef, int panePos, int row, int col) {
        if (paneRef != null) {
            int ref = ((Integer) paneRef).intValue();
            docModel.setAt(ref, 0, row);
            docModel.setAt(ref, 1, col);
        } else {
            // Record layout: row, col, row again, col again, a one-cell range, then the pane id.
            // Ids 1 to 3 match slots 14 to 16.
            Object[] refs = new Object[6];
            refs[0] = row;
            refs[1] = col;
            refs[2] = row;
            refs[3] = col;
            refs[4] = new emo.doors.CellRange(row, col, row, col);

            switch (panePos) {
                case 14:
                    refs[5] = 1;
                    break;
                case 15:
                    refs[5] = 2;
                    break;
                case 16:
                    refs[5] = 3;
                    break;
                default:
                    refs[5] = 0;
            }
            // Storing the index makes later calls for this pane update the record instead of
            // adding another.
            paneRefs[panePos] = docModel.indexOfAll(refs);
        }
    }

    /**
     * Maps pane 0 to 3 to slot 13 to 16 and returns that pane's docModel record index. Any value
     * above 2 counts as bottom-right.
     */
    private int getSelectionPane(int pane, Object[] paneRefs) {
        int paneRef = 0;
        int refIndex;
        switch (pane) {
            case 0:
                refIndex = 13;
                break;
            case 1:
                refIndex = 14;
                paneRef = 1;
                break;
            case 2:
                refIndex = 15;
                paneRef = 2;
                break;
            default:
                refIndex = 16;
                paneRef = 3;
        }
        int panePos;
        // An existing record is reused, and only its pane id column is rewritten.
        if ((Integer) paneRefs[refIndex] != null) {
            panePos = ((Integer) paneRefs[refIndex]).intValue();
            docModel.setAt(panePos, 5, paneRef);
            return panePos;
        }

        // A new record sets only the pane id. Columns 2 to 4 stay null until the selection fills
        // them.
        Object[] p = new Object[6];

        p[5] = paneRef;
        panePos = docModel.indexOfAll(p);
        paneRefs[refIndex] = panePos;
        return panePos;
    }

    // shifts the row numbers of relative cell references in a formula by the offset
    private String offsetReferences(String mode, int offset) throws Exception {
        // No shift is needed. The input comes back unchanged and textBuffer is left untouched.
        if (offset <= 0) {
            return mode;
        }
        textBuffer.setLength(0);
        textBuffer.append(mode);
        boolean fi = true;
        // p is the token start and t the exclusive token end. p is set only by '$', '(' or a
        // finished token, so text before the first '$' or '(' is never rewritten.
        int p = -1;
        int t = -1;
        int len = textBuffer.length();
        for (int start = 0; start < len; start++) {
            char ch = textBuffer.charAt(start);
            // A token restarts right after '$'. The row part of "A$1" or "$A$1" therefore starts
            // with a digit and is never shifted.
            if (ch == '$' || ch == '(') {
                p = start + 1;
            } else if (ch == ')' || ch == ',' || ch == '+' || ch == '-' || ch == '*' || ch == '/' ||
                    ch == '=' || ch == ':' || ch == '>' || ch == '<' || ch == '&' || ch == '^') {
                t = start;
                // this is to stop skipping the reference if
                // the operator or delimiter follows the '$'
                if (p == t) {
                    p = t + 1;
                }
            }
            // this is to pick up the token if at the end of the formula
            // without a reference delimiter
            else if (start == len - 1) {
                t = start + 1;
            }
            // Example with offset 2: "=SUM(A1:A3)" becomes "=SUM(A3:A5)". The tokens "A1" (ended
            // by ':') and "A3" (ended by ')') are each rewritten.
            if (p > -1 && t > -1 && t > p) {
                ch = textBuffer.charAt(p);
                // make sure it is a letter and a number follows
                if (ch >= 'A' && ch <= 'Z') {
                    for (int i = p + 1; i < t; i++) {
                        ch = textBuffer.charAt(i);
                        if (ch >= '0' && ch <= '9' &&
                                (textBuffer.charAt(i - 1) != '$')) {
                            // Everything from the first row digit up to t must be digits. A token
                            // like "A1B" is not rewritten.
                            for (int k = i + 1; k < t; k++) {
                                if (!((ch = textBuffer.charAt(k)) >= '0' && ch <= '9')) {
                                    fi = false;
                                    break;
                                }
                            }
                            if (fi) {
                                String s = textBuffer.substring(i, t);
                                textBuffer.replace(i, t, String.valueOf(NumberParser.parseRowNumber(s) + offset));
                                // The row can gain digits, e.g. A9 shifted by 2 gives A11, so len
                                // is refreshed.
                                len = textBuffer.length();

                                fi = true;
                                break;
                            }
                        }
                    }
                }
                // The next token starts after this one's delimiter.
                p = t + 1;
                t = -1;
            }
        }
        return textBuffer.toString();
    }

    /**
     * Fills the built-in number formats, keyed by the format id as a string. Ids not listed here,
     * e.g. 27 to 29, are absent and look up as null. An existing table is kept, and these keys are
     * overwritten.
     */
    private void initNumberFormats() {
        if (numberFormats == null) {
            numberFormats = new Hashtable();
        }

        String dataSeperator = ENativeMethods.getLocalDateSeparator();
        numberFormats.put("0", "General");
        numberFormats.put("1", "0");
        numberFormats.put("2", "0.00");
        numberFormats.put("3", "#,##0");
        numberFormats.put("4", "#,##0.00");
        numberFormats.put("5", "\uffe5#,##0;\uffe5-#,##0");
        numberFormats.put("6", "\uffe5#,##0;[Red]\uffe5-#,##0");
        numberFormats.put("7", "\uffe5#,##0.00;\uffe5-#,##0.00");
        numberFormats.put("8", "\uffe5#,##0.00;[Red]\uffe5-#,##0.00");
        numberFormats.put("9", "0%");
        numberFormats.put("10", "0.00%");
        numberFormats.put("11", "0.00E+00");
        numberFormats.put("12", "# ?/?");
        numberFormats.put("13", "# ??/??");
        // Ids 14 and 22 always take the local date separator.
        numberFormats.put("14", "yyyy-m-d;@".replaceAll("-", ENativeMethods.getLocalDateSeparator()));

        // Ids 15 to 17 take the local separator only when it is "."; otherwise they keep "-".
        if (dataSeperator.equals(".")) {
            numberFormats.put("15", "d-mmm-yy".replaceAll("-", dataSeperator));
            numberFormats.put("16", "d-mmm".replaceAll("-", dataSeperator));
            numberFormats.put("17", "mmm-yy".replaceAll("-", dataSeperator));

        } else {
            numberFormats.put("15", "d-mmm-yy");
            numberFormats.put("16", "d-mmm");
            numberFormats.put("17", "mmm-yy");
        }
        numberFormats.put("18", "h:mm AM/PM");
        numberFormats.put("19", "h:mm:ss AM/PM");
        numberFormats.put("20", "h:mm");
        numberFormats.put("21", "h:mm:ss");
        numberFormats.put("22", "yyyy-m-d h:mm".replaceAll("-", ENativeMethods.getLocalDateSeparator()));
        numberFormats.put("23", "$#,##0_);($#,##0)");
        numberFormats.put("24", "$#,##0_);[Red]($#,##0)");
        numberFormats.put("25", "$#,##0.00_);($#,##0.00)");
        numberFormats.put("26", "$#,##0.00_);[Red]($#,##0.00)");
        numberFormats.put("30", "m-d-yy");
        numberFormats.put("31", "yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\"");
        numberFormats.put("32", "h\"\u65f6\"mm\"\u5206\"");
        numberFormats.put("33", "h\"\u65f6\"mm\"\u5206\"ss\"\u79d2\"");
        numberFormats.put("37", "#,##0;-#,##0");
        numberFormats.put("38", "#,##0;[Red]-#,##0");
        numberFormats.put("39", "#,##0.00;-#,##0.00");
        numberFormats.put("40", "#,##0.00;[Red]-#,##0.00");
        numberFormats.put("41", "_-* #,##0_-;-* #,##0_-;_-* \"-\"_-;_-@_- ");
        numberFormats.put("42", "_ \uffe5 * #,##0_ ;_ \uffe5 * -#,##0_ ;_ \uffe5 * \"-\"_ ;_ @_ ");
        numberFormats.put("43", "_-* #,##0.00_-;-* #,##0.00_-;_-* \"-\"??_-;_-@_- ");
        numberFormats.put("44", "_ \uffe5 * #,##0.00_ ;_ \uffe5 * -#,##0.00_ ;_ \uffe5 * \"-\"??_ ;_ @_ ");
        numberFormats.put("45", "mm:ss");
        numberFormats.put("46", "[h]:mm:ss");
        numberFormats.put("47", "mm:ss.0");
        numberFormats.put("48", "##0.0E+0");
        numberFormats.put("49", "@");
        numberFormats.put("55", "\u4e0a\u5348/\u4e0b\u5348h\"\u65f6\"mm\"\u5206\"");
        numberFormats.put("56", "\u4e0a\u5348/\u4e0b\u5348h\"\u65f6\"mm\"\u5206\"ss\"\u79d2\"");
        numberFormats.put("57", "yyyy\"\u5e74\"m\"\u6708\"");
        numberFormats.put("58", "m\"\u6708\"d\"\u65e5\"");
    }

    /**
     * Built only once. Keys are Doubles from 1.00 to 5.00 in steps of 0.25, so a lookup needs an
     * equal Double, e.g. 1.25 gives 80. Any other scale finds nothing.
     */
    private void initZoomScales() {
        if (dxfStyles == null) {
            dxfStyles = new HashMap();

            dxfStyles.put(new Double(1.00), new Integer(72));
            dxfStyles.put(new Double(1.25), new Integer(80));
            dxfStyles.put(new Double(1.50), new Integer(104));
            dxfStyles.put(new Double(1.75), new Integer(128));
            dxfStyles.put(new Double(2.00), new Integer(136));
            dxfStyles.put(new Double(2.25), new Integer(152));
            dxfStyles.put(new Double(2.50), new Integer(176));
            dxfStyles.put(new Double(2.75), new Integer(184));
            dxfStyles.put(new Double(3.00), new Integer(200));
            dxfStyles.put(new Double(3.25), new Integer(224));
            dxfStyles.put(new Double(3.50), new Integer(240));
            dxfStyles.put(new Double(3.75), new Integer(256));
            dxfStyles.put(new Double(4.00), new Integer(272));
            dxfStyles.put(new Double(4.25), new Integer(288));
            dxfStyles.put(new Double(4.50), new Integer(304));
            dxfStyles.put(new Double(4.75), new Integer(320));
            dxfStyles.put(new Double(5.00), new Integer(336));
        }
    }

    public HashMap getCellStyleMap() {
        return cellStyleMap;
    }

    public void setCellStyleMap(HashMap cellStyleMap) {
        this.cellStyleMap = cellStyleMap;
    }

    public HashMap getCellFontMap() {
        return cellFontMap;
    }

    public void setCellFontMap(HashMap cellFontMap) {
        this.cellFontMap = cellFontMap;
    }

    /** The text runs of each shape whose text links to a cell, keyed by the shape. */
    public HashMap getTextLinkRuns() {
        return linkedTextSeries;
    }

    public void setTextLinkRuns(HashMap linkedTextSeries) {
        this.linkedTextSeries = linkedTextSeries;
    }

    /** The cell reference each linked shape text points at ("Sheet1!A1"), keyed by the shape. */
    public HashMap getTextLinks() {
        return linkedTextRefs;
    }

    public void setTextLinks(HashMap linkedTextRefs) {
        this.linkedTextRefs = linkedTextRefs;
    }

    /**
     * Releases the cached objects instead of relying on gc.
     */
    public void dispose() {
        if (cellStore != null) {
            cellStore.clear();
            cellStore = null;
        }

        if (externalBooks2 != null) {
            externalBooks2.clear();
            externalBooks2 = null;
        }

        if (namesList != null) {
            namesList.clear();
            namesList = null;
        }

        if (sheetNames != null) {
            sheetNames.clear();
            sheetNames = null;
        }

        if (sheetStates != null) {
            sheetStates.clear();
            sheetStates = null;
        }

        if (hyperlinkList != null) {
            hyperlinkList.clear();
            hyperlinkList = null;
        }

        if (numberFormats != null) {
            numberFormats.clear();
            numberFormats = null;
        }
        if (fonts != null) {
            fonts.clear();
            fonts = null;
        }
        if (fills != null) {
            fills.clear();
            fills = null;
        }
        if (borders != null) {
            borders.clear();
            borders = null;
        }
        if (cellXfs != null) {
            cellXfs.clear();
            cellXfs = null;
        }
        if (cellStyleXfs != null) {
            cellStyleXfs.clear();
            cellStyleXfs = null;
        }
        if (indexedColors != null) {
            for (int i = indexedColors.length - 1; i >= 0; i--) {
                indexedColors[i] = null;
            }
            indexedColors = null;
        }
        textBuffer = null;
        if (palette != null) {
            palette.dispose();
            palette = null;
        }

        if (hiddenRows != null) {
            hiddenRows.release();
            hiddenRows = null;
        }
        if (colInfo != null) {
            colInfo.release();
            colInfo = null;
        }
        if (cellCache != null) {
            cellCache.clear();
            cellCache = null;
        }
        // cache, textBuffer and cellProps are left null, so a second dispose or any later parse
        // call throws NullPointerException.
        cache.clear();
        cache = null;
        if (cellCache2 != null) {
            cellCache2.clear();
            cellCache2 = null;
        }
        if (rowCache != null) {
            rowCache.clear();
            rowCache = null;
        }
        if (cellStyles3 != null) {
            cellStyles3.clear();
            cellStyles3 = null;
        }
        if (changeLog != null) {
            changeLog.clear();
            changeLog = null;
        }
        if (dxfStyles2 != null) {
            dxfStyles2.clear();
            dxfStyles2 = null;
        }

        if (relations != null) {
            relations.release();
            relations = null;
        }

        if (externalLinkUrls != null) {
            externalLinkUrls.clear();
            externalLinkUrls = null;
        }

        if (connections != null) {
            connections.clear();
            connections = null;
        }

        if (colMap != null) {
            colMap.clear();
            colMap = null;
        }

        if (bookmarks != null) {
            bookmarks.clear();
            bookmarks = null;
        }

        if (externalLinkReader != null) {
            externalLinkReader.close();
        }

        dataRangeHelper = null;

        if (cellImageLoader != null) {
            cellImageLoader.release();
            cellImageLoader = null;
        }

        if (colorTable != null) {
            colorTable.release();
            colorTable = null;
        }

        if (filterList != null) {
            Vector group;
            int cnt = filterList.size();
            for (int i = 0; i < cnt; i++) {
                group = (Vector) filterList.elementAt(i);
                if (group != null) {
                    group.clear();
                    group = null;
                }
            }

        }

        if (externalLinks != null) {
            externalLinks.release();
            externalLinks = null;
        }

        if (rules != null) {
            rules.clear();
            rules = null;
        }

        if (formatOverrides != null) {
            formatOverrides.clear();
            formatOverrides = null;
        }

        if (cacheMap != null) {
            cacheMap.clear();
            cacheMap = null;
        }

        if (dxfStyles != null) {
            dxfStyles.clear();
            dxfStyles = null;
        }

        if (activeSheetName != null) {
            activeSheetName = null;
        }

        cellProps.clear();
        cellProps = null;

        sheetHolder = null;


        if (cellStore3 != null) {
            cellStore3.release();
            cellStore3 = null;
        }

        pageSetup = null;

        cellValues = null;
        cellObjects = null;
        cellSpans = null;
        if (fillStyle != null) {
            fillStyle.close();
            fillStyle = null;
        }
        if (fontStyle != null) {
            fontStyle.close();
            fontStyle = null;
        }
        if (bookViews != null) {
            bookViews.close();
            bookViews = null;
        }

        if (calcChain != null) {
            calcChain.clear();
            calcChain = null;
        }

        if (colorStops != null) {
            colorStops.clear();
            colorStops = null;
        }

        if (customViewIds != null) {
            customViewIds.clear();
            customViewIds = null;
        }

        if (commentMap != null) {
            commentMap.clear();
            commentMap = null;
        }

        if (dataValidations != null) {
            dataValidations.clear();
            dataValidations = null;
        }

        if (priorities != null) {
            priorities.release();
            priorities = null;
        }

        if (autoFilters != null) {
            autoFilters.clear();
            autoFilters = null;
        }

        if (attributeTable != null) {
            attributeTable = null;
        }

        if (cellCache3 != null) {
            cellCache3.clear();
            cellCache3 = null;
        }

        if (cellStyleMap != null) {
            cellStyleMap.clear();
            cellStyleMap = null;
        }

        if (cellFontMap != null) {
            cellFontMap.clear();
            cellFontMap = null;
        }

        if (cellBorderMap != null) {
            cellBorderMap.clear();
            cellBorderMap = null;
        }

        if (definedNames != null) {
            definedNames.clear();
            definedNames = null;
        }

        attrStore = null;
    }

    @Override
    public void onStart() {
        context.leaderResolver.begin(workbook);
    }

    @Override
    public void onItem(SheetModel2 sheetModel) {
        context.leaderResolver.handle(sheetModel);
    }
}
