package app.style.model;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;

import app.attrs.AttributeSet2;
import app.fields.CharInfo;
import app.doc.util.EditorHelper;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.propset.ChartData;
import app.propset.ProjectPathResolver;
import app.document.format.MathFont;
import doc.parse.rtf.ShapeNode;
import app.export.html.FieldState;
import app.drawing.reader.ObjectLayouter;
import app.macro.MacroLoader;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.docx.drawing.DrawingReader;
import app.docx.drawing.JalsaLioBuilder;
import app.filter.util.DocUtil;
import app.filter.util.IdAllocator;
import app.xml.nodes.NodeListParser;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import app.shape.ShapeObject;
import app.system.desktop.AppContext2Desktop;
import app.border2.TableHelper;
import app.doc.model.TextRun;
import tools.core.model.values.DefaultValues;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullException;
import org.kxml2.io.XmlPullParser;

import app.contentcontrol.ShapeElement;
import app.word.common.MathState;
import app.word.docx.PartInfo;
import app.word.model.attr.ParagraphAttrs;
import app.xml.nodes.XmlNode;
import java.util.LinkedList;
import app.numfmt.NumberParser;
import g.a9.e.fieldformat.FieldHandler;
import app.export.html.ColorParser;
import app.document.format.DocumentConstants;
import app.wp.ooxml.Dispatch;
import emo.uof.handlers.NameUtils;
import app.wp.style.Stylesheet;
import app.fields.FieldManager;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.color.BitFlags;
import emo.system.ErrorLog;
import app.style2.TextEditUtil;
import app.chart.style2.NumberingStyle;
import app.doc.model.CellRef;
import app.model.constants.EncodingConstants;
import app.sheet.edit4.TableObject;
import app.export.html.OfficeConstants;
import java.util.Arrays;
import game.commonkit.ColorUtil;
import game.commonkit.CellAttributes3;
import emo.spreadsheet.Cell;
import app.attrs.RowSpanElement;
import emo.doors.CellRange;
import app.docx.reader.DocProps;
import app.docx.reader.ReaderHost;
import app.format.FormatList;
import emo.system.link.ClipItem;
import app.export.html.HtmlDocumentLoader;
import app.editor.input.LockedTextHelper;
import org.ixsator.HTMLParser;
import emo.commonkit.font.FontUtils;
import app.link.CommentManager;
import app.attr.text.ContentRange;
import app.common.text.CharConstants;
import app.docx.reader.NumberUtil;
import ooxml.chart.ChartDocument;
import app.drawing.reader.ShapeContext;
import app.docx.text.buffer.RunBuffer;
import app.docx.util.DateUtil;
import app.shape.GroupShape;
import app.barcode.ShapeEditor;
import app.editor.input.TextContent;
import app.wp.text.TextFitUtil;
import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.SolidContentInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import emo.spreadsheet.CellEditor;
import emo.spreadsheet.SheetData;
import g.a2.b.text.TextElement;
import app.core.model.constants.DefaultStrings;
import app.office.common.ParseUtil;
import app.office.convert.table.CharTables;

/**
 * Reads the main document part of a DOCX package and its related parts into the document model.
 *
 * Reads content-control properties and field characters from WordprocessingML through an
 * XmlPullParser and writes their text and markers into the document. Event type 2 is a start tag
 * and 3 an end tag, so each "while (next() != 3 || !name)" loop consumes one element up to its own
 * closing tag.
 *
 * Builds math structures from math markup elements such as acc, f, rad, sSup, sSub, sSubSup, sPre
 * and nary. Each structure parser saves the enclosing anchor, currentElement and anchorIndex2,
 * collects its arguments into a fresh anchor list, and restores the saved state before returning.
 */
// Table reading in the DrawingSink class: cell margins, the column grid, rows,
// row properties and cells, including rows and cells wrapped in content controls.
// Members used here and declared elsewhere in the class:
//   protected void skipSdt(XmlPullParser parser) throws Exception
//   private void handleElement(XmlPullParser parser) throws Exception
//   private XmlNode findParagraphElement(int position, LinkedList list, int depth) throws Exception
//   private void endSdt(int depth)
//   private void parseSdtPr(XmlPullParser parser) throws Exception
//   protected void endParagraph()
//   protected ShapeNode newLineBufferWith(AttributeSet2 attrSet)
//   private void syncLineState()
//   private int parseTableCell(XmlPullParser parser, int startCol, int colIndex, int spanIdx, int rowIdx, int startCount, boolean styleRow) throws Exception
//   private void applyBorderFlags(StyleEntry rowStyle, int rowIdx)
//   private void readBorderElement(XmlPullParser parser, int side, EffectStyle effect)
//   private void readMarginsInto(XmlPullParser parser, CellStyle2 style, String s1) throws Exception
//   private void fixAutoBorders(int startCol, int colIndex, int spanIdx, int rowIdx)
//   private int readShading(XmlPullParser parser)
/**
 * Reads table, cell and style border, margin and shading elements from WordprocessingML and writes
 * them into borderProps, bufferSink and the border arrays below. Table-level values are kept in
 * those arrays so that later cell reads can fall back to them.
 *
 * Holds many working collections and references. After dispose() nearly every field is null, so
 * the instance cannot be reused, and dereferencing a released field fails with
 * NullPointerException.
 */
public class DrawingSink {

    protected AppContext2 application;
    private String label;
    public DrawingContext context;
    protected DoorData defaultStyle;
    protected DoorData docModel;
    protected Document2 docHandler;
    protected WpDocument context2;
    protected AttrStyleManager tableModel;
    protected AttrTable docModel2;
    /** 当前关系容器对象 */
    protected Relationships currentContainer;
    private Relationships childRelationships;
    private Relationships linkedRelationships;
    private Relationships nestedRelationships;

    /**
     * defaultAttr is the next free slot in defaultStyle, and flushedCount is the first slot not
     * yet covered by a 102–105 run. Both start at 111. flushedCount never exceeds defaultAttr.
     * When they are equal, nothing is waiting to be wrapped into a run.
     */
    protected int defaultAttr = 111;

    protected int flushedCount = 111;
    protected long position;
    protected long endOffset;
    protected int columnCount;
    private boolean started;

    /** 正在解析的text文本的状态值 */
    protected ShapeNode textState = new ShapeNode();

    private StringBuffer textBuffer = new StringBuffer();

    protected AttributeSet2 currentRun = new AttributeSet2(DefaultValues.DEFAULT);

    private StyleSet commentSource2;
    private Vector pendingNodes = new Vector();

    private boolean firstRowFlag;

    private Vector firstRowStack = new Vector();

    private boolean markerSeen;

    private Vector cellKeys = new Vector();

    private boolean dirty;

  /** Shading attribute for cells, created on first use (-1 = not yet created) */
  private int anchorIndex = -1;

    private Vector bookmarkList = new Vector();

    private int bookmarkCount;
    private Vector openElements = new Vector();

  /** Column widths of the current table grid (in *50 units) */
  private IntList clipRegion;
    private Vector fieldChars = new Vector();
    private CellEditor2 cellInfo;
    private AttributeStore cellFormatter;
	private int count = 251;
    private IntList attrMap = new IntList();
    private IntList cacheList = new IntList();
    private SheetContent cellGrid;

    private DoorData bufferSink;
    private Vector queuedItems = new Vector();
    private int defaultCode = 251;
    private IntList symbolMap = new IntList();

    private Vector cellDrawStack = new Vector();

    private Vector cellDrawList;

    private Vector bookmarks = new Vector();
    private IntList cellBuffer2;

    private CellStyle2 borderProps;

    private boolean dirty2;

    private Vector annotations = new Vector();

    private MathFont fontFactor;

    private boolean layoutPending;

    // 脚注 id -> 缓存的子树
    private Hashtable attrMap2 = new Hashtable();

    // 尾注 id -> 缓存的子树
    private Hashtable endnotes = new Hashtable();
    /**
     * footnoteParsers runs parallel to cellList, and borderList runs parallel to endnotePositions.
     * Entry i of each pair belongs to the same note, and the emit loops read them by the same
     * index.
     */
    private Vector footnoteParsers = new Vector();

    private Vector borderList = new Vector();

    private Vector cellList = new Vector();

    private Vector endnotePositions = new Vector();

    private int footnoteCount;

    private int endnoteCount;

    // 批注 id -> 缓存的子树
    private Hashtable boxPrBuilders = new Hashtable();

    private Hashtable commentStarts = new Hashtable();

    private Hashtable commentEnds = new Hashtable();

    private Vector commentIds = new Vector();

    private boolean commentOpen;

    private int commentCount;

    private String commentHeader;

    private int columnIndex;

    public Vector deferredSolids = new Vector();

    private Vector deferredParsers = new Vector();

    private Vector deferredContainers = new Vector();

    private int argCount;

    public Vector dropItems = new Vector();

    private Vector cellList2 = new Vector();

    private int bytesCount;

    private ArrayList entryList = new ArrayList();

    protected long auxPos = 5764607523034234880L;
    protected int defaultValue = 251;

    /**
     * Java runs field initializers in declaration order, so auxRunPos takes defaultValue's 251
     * only because defaultValue is declared above it. If the two are swapped, auxRunPos silently
     * starts at 0.
     */
    protected int auxRunPos = defaultValue;

    protected IdAllocator idAllocator = new IdAllocator();
    protected DocxParser styleResolver;

    private int stackDepth;

    private FieldState currentField;

    private CharInfo colorHelper;

    private int blockCount;

    private Vector fieldStack = new Vector();

    private Vector columnSpans = new Vector();

    private Vector alignList = new Vector();

    private Hashtable attrMap3 = new Hashtable();

    private boolean borderFlag;

    private int blockIndex;

    private int markCount;

    /**
     * Filled in step with bookmarkTexts, so equal indexes describe the same bookmark.
     */
    private Vector bookmarkNames = new Vector();

    private Vector groups = new Vector();

    private Vector bookmarkTexts = new Vector();

    private Hashtable bookmarkStarts = new Hashtable();

    private Hashtable bookmarkEnds = new Hashtable();

    /**
     * Appended together with columnRanges; index i of one pairs with index i of the other.
     */
    private Vector borders = new Vector();

    private Vector columnRanges = new Vector();

	/**
	 * 当前活动的域
	 */
	private BorderState activeField;

	/**
	 * 嵌套的活动域及其编号
	 */
	private Vector cellRuns = new Vector();

    private IntList dirtyBounds = new IntList();

    private int runCount;

	/**
	 * OLE链接名称及其起止位置
	 */
	private Vector cellNodes = new Vector();

    private Vector linkStarts = new Vector();

    private Vector borderStack = new Vector();

    private Hashtable fonts = new Hashtable();

    private IntList columnWidths = new IntList();

    private IntList cellBorderState = new IntList();

    private AttributeRecord rubyState;

    private int recordCount;

    private DrawingReader borderSource;

    private int borderCount;

    private int charOffset;

    private int cellIndex;

    private boolean[] borderFlags = new boolean[7];

    private Vector pendingItems = new Vector();

    private int listCount;

    private int blockCount2;

    /** 内容控件的嵌套层级 */
    private int sdtDepth;

    private int flagCount;

	/**
	 * flagStack, clipBounds, footnoteRefs and contentStack2 each get one entry per content control
	 * in parseSdtPr, so the same index in each refers to the same control.
	 */
	private IntList flagStack = new IntList();

    private IntList clipBounds = new IntList();

    private Vector contentStack2 = new Vector();

    private Vector bookmarkStack = new Vector();

    private Vector cellRanges = new Vector();

    /**
     * Maps a content-control depth to a position, read by readBookmarkPosition.
     */
    private Hashtable cellIndex2 = new Hashtable();

    private boolean rangeFlag;

    private Vector fieldNames = new Vector();

    private Hashtable bookmarkIds = new Hashtable();

    private boolean bookmarkFlag;

    private boolean nestedFlag;

    private boolean skipFlag;

    private AttributeSet2 currentElement = new AttributeSet2(DefaultValues.DEFAULT);

    /**
     * element indexes
     */
    private int anchorIndex2 = -1;

    private IntList anchor = new IntList();

    private Vector boxStack = new Vector();

    private Vector elementStack = new Vector();

    /**
     * anchorNames holds the insertion position and anchorIndices the loaded ClipItem at the same
     * index. Both are created on first use.
     */
    private Vector anchorNames;
    private Vector anchorIndices;
    private IntList anchorLevels = new IntList();
    private IntList anchorFlags = new IntList();
    private AttributeSet2 lastAttrs;

	private Vector lastRuns = new Vector<>();

    private boolean[] boldFlags;

    private boolean[] cellBordersSet;

    private int[] borderStyles;

    private float[] borderWidths;

    private Color[] borderColors;

    private int[] borderStyleCodes;

    private float[] borderSpacings;

    private Color[] cellColors;
    private Vector borderLines = new Vector();

    private Vector borderPositions = new Vector();

    private Vector borderIndexes = new Vector();

    private boolean lineFlag;

    private boolean styleFlag;

    private boolean widthFlag;

    private boolean colorFlag;

    private boolean spacingFlag;

    private NodeListParser backgroundStyle;

    private Vector contentStack = new Vector();

    private Vector footnoteRefs = new Vector();

    private Vector endnoteRefs = new Vector();

    private IntList commentMarks = new IntList();

    private int commentCount2;

    public boolean debugFlag = false;

    private NodeListParser backgroundParser = null;

    private ShapeObject currentSolid = null;

    private boolean fieldLocked;

    private AttributeSet2 bracketRun = new AttributeSet2(DefaultValues.DEFAULT);

    private Vector bookmarkNesting = new Vector();

    private int columnIndex2;

    /**
     * Used as the source of an argument slot whenever a structure lacks its own e, fName or lim
     * child.
     */
    private XmlPullParser currentParser;

    private int levelCount;


    public DrawingSink(DrawingContext ctx, String label) {
        this.context = ctx;
        this.label = label;
    }

    /**
     * type 1 opens the main document and any other value opens an auxiliary one. docModel is a
     * copy of the opened entry, and both are disabled before loading begins. The handler returned
     * is taken from the opened entry, not from the copy.
     */
    public Document2 open(AppContext2 app, int type) {
        this.application = app;
        if (type == 1) {
            this.defaultStyle = app.getDocumentManager().openMain(label);
        } else {
            this.defaultStyle = app.getDocumentManager().openAuxiliary(label);
        }
        this.docModel = defaultStyle.copy();
        defaultStyle.setEnabled(false);
        docModel.setEnabled(false);
        docHandler = defaultStyle.getBinder();
        return docHandler;
    }

    public void load(int type, int showAll) {
        try {
            if (type == 1) {
                // A password is applied only for protection state 1 and only when one is present.
                // State 2 makes the document read-only. Any other state leaves protection
                // unchanged.
                if (context.protectionState == 1 && context.password != null) {
                    docHandler.setPassword(context.password);
                } else if (context.protectionState == 2) {
                    docHandler.setReadOnly(true);
                }
                // showAll 0 restricts options and forces read-only, and 1 only restricts them. Any
                // other value leaves both alone. This can add read-only on top of what the
                // protection state set, but never clears it.
                if (showAll == 0) {
                    docHandler.getOptions().setRestricted(true);
                    docHandler.setReadOnly(true);
                } else if (showAll == 1) {
                    docHandler.getOptions().setRestricted(true);
                }
                // Only the main document (type 1) gets protection handling and is published. An
                // auxiliary document goes straight to building its view.
                context.publishResult(docHandler);
            }
            docModel2 = docHandler.getAttrTable();
            context2 = (WpDocument) EditorHelper.getNavigationService().createView(defaultStyle, -1);
            EditorHelper.getNavigationService().bindView(context2, defaultStyle);
            context.helper = context2;
            context2.setWorkDir(context.extractDir);
            tableModel = (AttrStyleManager) context2.getStyleManager();

            currentContainer = context.readRelationshipsOf(context.mainPartPath);

            styleResolver = new DocxParser(this);
            styleResolver.init();

            context.getStore().register(docModel2);

            context.getPipeline().loadCharts(context, this);

            // Without relationships every related part is skipped, including theme, styles and
            // notes. The main part is still parsed below with whatever defaults the resolver has.
            if (currentContainer != null && currentContainer.hasRelationships()) {
                String target = context.findPartWithType(currentContainer, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme", "application/vnd.openxmlformats-officedocument.theme+xml", "word/");
                if (target != null) {
                    context.getPropertiesLoader().init(1, docModel, docModel2, context2);
                    context.getPropertiesLoader().load(target);
                }
                target = context.findPartWithType(currentContainer, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/fontTable", "application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml", "word/");
                if (target != null) {
                    styleResolver.readFontFile(target);
                }

                // The customXml target is stored as the resolver's currentStyleId rather than
                // parsed here.
                target = context.resolveRelativePath(currentContainer, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml", null, 1);
                if (target != null) {
                    styleResolver.currentStyleId = target;
                }

                target = context.findPartWithType(currentContainer, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings", "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml", "word/");
                if (target != null) {
                    styleResolver.loadSettings(target);
                }
                target = context.findPartWithType(currentContainer, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/webSettings", "application/vnd.openxmlformats-officedocument.wordprocessingml.webSettings+xml", "word/");
                if (target != null) {
                    styleResolver.loadDivTree(target);
                }

                // The styles part is located with findPartByTarget, unlike the other parts, which
                // use findPartWithType.
                target = context.findPartByTarget(currentContainer, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles", "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml", "word/");
                if (target != null) {
                    styleResolver.parseStylesFile(target);
                }

                target = context.findPartWithType(currentContainer, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/numbering", "application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml", "word/");
                if (target != null) {
                    styleResolver.readNumbering(target);
                }

                // Styles and numbering are resolved here, after the theme, font table, settings
                // and web settings have been read. Footnotes, endnotes, comments, glossary and key
                // mappings are parsed after this call, so their reads must stay below it.
                styleResolver.resolveStyles();

                target = context.findPartWithType(currentContainer, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footnotes", "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml", "word/");
                if (target != null) {
                    loadFootnotes(target);
                }
                target = context.findPartWithType(currentContainer, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/endnotes", "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml", "word/");
                if (target != null) {
                    loadEndnotes(target);
                }
                target = context.findPartWithType(currentContainer, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments", "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml", "word/");
                if (target != null) {
                    loadComments(target);
                }
                target = context.findPartWithType(currentContainer, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/glossaryDocument", "application/vnd.openxmlformats-officedocument.wordprocessingml.document.glossary+xml", "word/");
                if (target != null) {
                    parseGlossaryFile(target);
                }

                target = context.findPartWithType(currentContainer, "http://schemas.microsoft.com/office/2006/relationships/keyMapCustomizations", "application/vnd.ms-word.keyMapCustomizations+xml", "word/");
                if (target != null) {
                    loadKeymapFile(target);
                }

                // VBA project and its Word data part
                if (!AppContext2.macrosAllowed) {
                    target = context.resolveRelativePath(currentContainer, "http://schemas.microsoft.com/office/2006/relationships/vbaProject", null, 1);
                    if (target != null) {
                        ChartData vba = new ChartData();
                        vba.load(application, new File(target), false);
                        docHandler.setHasMacros(true);

                        // The VBA project and its Word data part are both registered against the
                        // current size of defaultStyle. The data part is looked up only through
                        // the VBA part's own relationships.
                        ProjectPathResolver mgr = new ProjectPathResolver();
                        mgr.register(docHandler, defaultStyle.size(), vba, "VBA_DOCX", target);

                        AppContext2Desktop.setMacroManager(docHandler, mgr);

                        Relationships vbaRels = context.readRelationshipsOf(target);
                        if (vbaRels != null && vbaRels.hasRelationships()) {
                            String vbaDataTarget = context.resolveRelativePath(vbaRels, "http://schemas.microsoft.com/office/2006/relationships/wordVbaData", "application/vnd.ms-word.vbaData+xml", 1);
                            if (vbaDataTarget != null) {
                                mgr.addData(docHandler, vbaDataTarget, defaultStyle.size(), "VBA_WORD_DATA");
                            }
                        }
                        if (context.uiExtensibilityPath != null) {
                            mgr.setCustomUiPath(context.uiExtensibilityPath);
                        }
                    }
                }
            }

            SprmUtil.setDocumentFlag(context2, false);
            styleResolver.prepare();

            resetLine();
            parseMainPart();
            styleResolver.finish();

            // Parsed only after the body and resolver.finish(), then cleared so no later step
            // parses it a second time.
            if (backgroundParser != null) {
                parseShape(backgroundParser);
                backgroundParser = null;
            }

            // 111 is the starting value of defaultAttr. A closing endParagraph runs when
            // defaultAttr still holds it, or when TableHelper.hasTableIndex reports a table index
            // for the entry at defaultAttr - 1. The getAt call is never reached in the first case,
            // so defaultAttr - 1 is only read once defaultAttr has changed.
            if (defaultAttr == 111 || TableHelper.hasTableIndex((TextRun) defaultStyle.getAt(defaultAttr - 1, 0), context2)) {
                endParagraph();
            }

            styleResolver.adjustParagraphs();

            applySectionProps();

            if (commentCount2 > 0) {
                applyPageWidthScale();
            }

            styleResolver.changed = false;
            emitHeaders();
            emitFooters();

            // Each emit and layout step below runs only when its counter is positive. A document
            // with no notes, queued solids or linked solids skips them entirely.
            if (footnoteCount > 0) {
                emitFootnotes();
            }
            if (endnoteCount > 0) {
                emitEndnotes();
            }

            if (argCount > 0) {
                layoutQueuedSolids();
            }
            if (columnIndex > 0) {
                createCommentShapes();
            }

            if (bytesCount > 0) {
                layoutLinkedSolids();
            }

            assignColumnNumbers();

            context.getCache().update(28, context.getStore(), context.packageFile);

            renderShapeEntries();
            if (context.getStore().getEntries() != null && context.getStore().getEntries().size() > 0) {
                restoreMappedSolids();
            }

            restoreSolidLinks();

            flushBookmarks();
            // Ids are assigned after bookmarks are flushed and before the applied style list is
            // written.
            idAllocator.assign(docModel);

            DocUtil.applyList(alignList, context2);

            applyOleLinks();

            // Style 0 is added if absent, so the list written at (50, 1) always contains it, even
            // when no paragraph referenced a style.
            if (!styleResolver.appliedStyles.contains(0)) {
                styleResolver.appliedStyles.add(0);
            }

            docModel.setAt(50, 1, styleResolver.appliedStyles.toArray());

            styleResolver.applyLayout();
            styleResolver.cleanUp();

            DocUtil.applyPageFlags(docModel, context2, styleResolver.flags, borderFlags);

            // A null borderSource or a null child list skips the refresh. Every child is cast to
            // ISolidObject, so the list must hold only solid objects.
            if (borderSource != null) {
                List list = borderSource.getChildren();
                if (list != null) {
                    int len = list.size();
                    for (int i = 0; i < len; i++) {
                        JalsaLioBuilder.refreshJalsaLio((ISolidObject) list.get(i));
                    }
                }
            }

            flushPending();

            // Extended, core and custom document properties are read last, after the whole body
            // and its layout are in place.
            context.readExtendedProperties(docHandler);

            context.readCoreProperties(docHandler);

            context.readCustomProperties(docHandler);

            context2.setWps(context.isWps);

            context2.setWpsMode(context.isWps);

            application.progress.setValue(90);

            // The loader is created only for its side effects and is not kept. It runs after
            // progress reaches 90.
            new MacroLoader(application, context, 0);
        } catch (Exception err) {
            ObjectLayouter.logException(err);
        } finally {
            // dispose runs on success and after a logged failure alike. Nothing from this loader
            // should be used after load returns.
            dispose();
        }
    }

    /**
     * The mode is set to 0 before any body element is read. Each top-level start tag is handed to
     * readElement, which consumes it through its end tag, so the loop next sees the following
     * sibling or the end of the document.
     */
    private void parseMainPart() throws Exception {
        setMode(0);
        KXmlParser parser = new KXmlParser();
        parser.setInput(new FileInputStream(context.mainPartPath), "UTF-8");
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    readElement(parser);
                }
            }
        } catch (Exception e) {
            // A malformed main part stops parsing where the XML breaks, and everything read up to
            // that point is kept. Any other exception is rethrown and ends up in load's catch
            // block.
            if (!(e instanceof XmlPullException)) {
                throw e;
            }
        }
        parser.close();
    }


    protected void skipSdt(XmlPullParser parser) throws Exception {
        // Stops at the first sdt end tag this loop itself reads. A nested sdt start tag is passed
        // to handleElement, so the outer block ends in the right place only if handleElement
        // consumes the nested element through its own end tag.
        while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("sdt")) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                parseParagraph(parser);
            }
        }
    }

    protected void readElement(XmlPullParser parser) throws Exception {
        String ele = parser.getNameINS();
        // The parser must be on a START_TAG when this is called. The loop ends at the first end
        // tag with the same name that reaches it. Same-named children therefore have to be
        // consumed whole by handleElement, or the enclosing element ends early.
        while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName(ele)) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                parseParagraph(parser);
            }
        }
    }


    protected AppContext2 appContext;

    protected AttrTable attrTable;

    protected PartInfo primaryPart;

    private PartInfo secondaryPart;

    private boolean finished;

    private Vector paragraphs = new Vector();

    private Vector tables = new Vector();

    private SheetContent sheetContent;

    private AttributeStore attributeStore;

    private Vector styleNodes = new Vector();

    private int styleVersions = 251;

    private IntList idList = new IntList();

    private Vector hyperlinkIds = new Vector();

    private IntList valueList;

    private ParagraphAttrs firstParaAttrs;

    private boolean captureFirstParaAttrs;

    private Hashtable sectPropertyMap = new Hashtable();

    private Vector footnotes = new Vector();

    private Vector footnoteElements = new Vector();

    private int spanId;

    private Vector endnoteElements = new Vector();

    private int noteCount;

    private int hyperlinkNoteId;

    private Vector fontNames = new Vector();

    public Vector objectList = new Vector();

    private MathState mathState;

    private Vector tableStack = new Vector();

    private int fieldCount;

    private int fieldIndex;

    /**
     * Set to 1 when a paragraph starts inside a content control. endSdt tests it for 0.
     */
    private int sdtParagraphState;

    private IntList sdtParagraphStates = new IntList();

    private IntList sdtFlagBits = new IntList();

    /** 每层内容控件对应的run属性 */
    private Vector sdtRunAttrs = new Vector();

    private Hashtable sdtEndPositions = new Hashtable();

    private boolean fieldActive;

    private Hashtable permissionMap = new Hashtable();

    private boolean inMath;

    private boolean inMathRunProps;

    private IntList hyperlinkStack = new IntList();

    private int[] tabPositions;

    private float[] tabWidths;

    private NodeListParser sdtParser;

    /** 每层内容控件所在的段落节点 */
    private Vector sdtParagraphNodes = new Vector();

    /** 每层内容控件对应的元素 */
    private Vector sdtElements = new Vector();

    /**
     * Number of tbl elements met since the latest sdtContent start.
     */
    private int sdtTableCount;

    /** 按元素名分派处理各类元素 */
    private void parseParagraph(XmlPullParser pr) throws Exception {
        if (pr.equalsName("p")) {
            boolean isParse = false;
            XmlNode node = null;
            // Only a NodeListParser exposes the current node. The match against the recorded
            // paragraph uses identity (==), not name, so only the exact paragraph node closes the
            // control.
            if (sdtDepth > 0 && pr instanceof NodeListParser) {

                // Marks that a paragraph was met inside the current content control, so endSdt
                // skips adding a second closing character for this level.
                sdtParagraphState = 1;

                NodeListParser npr = (NodeListParser) pr;
                node = npr.getCurrentNode();
                Object element = sdtParagraphNodes.get(sdtDepth - 1);
                if (element == node) {
                    isParse = true;
                }
            }

            readElement(pr);

            // The closing character goes in after the paragraph's children and before flushLine,
            // so it lands inside this paragraph.
            if (isParse) {
                // Capture of the first paragraph's attributes stops once a content control closes
                // in a paragraph while count is above zero.
                if (captureFirstParaAttrs && count > 0) captureFirstParaAttrs = false;
                sdtEndPositions.put(sdtDepth, position);

                AttributeSet2 attr = (AttributeSet2) sdtRunAttrs.get(sdtDepth - 1);
                tableModel.applyStyle(attr, 2);
                addText(attr, String.valueOf('\u0014'));
                ShapeElement tNode = (ShapeElement) sdtElements.get(sdtDepth - 1);
                tNode.setPosAttrId(idAllocator.allocate(position, false));
                sdtEndPositions.put(sdtDepth - 1, position);

                // 从同一段落开始的外层内容控件也在此结束
                for (int i = sdtDepth - 2; i >= 0; i--) {
                    Object nd = sdtParagraphNodes.get(i);
                    if (nd != null) {
                        if (nd == node) {
                            attr = (AttributeSet2) sdtRunAttrs.get(i);
                            tableModel.applyStyle(attr, 2);
                            addText(attr, String.valueOf('\u0014'));
                            tNode = (ShapeElement) sdtElements.get(i);
                            tNode.setPosAttrId(idAllocator.allocate(position, false));
                            sdtEndPositions.put(i, position);
                        }
                    }
                }
            }

            if (currentSolid != null) {
                int type = currentSolid.getShapeStyleType();
                int index = currentSolid.getShapeStyleIndex();
                if (index != -1) {
                    AttributeSet2 attr = textState.attrs;
                    // The style type is packed into the high 16 bits and the index into the low
                    // 16. For example, type 2 and index 5 give 0x20005 (131077). An index of -1
                    // means no style and is not applied.
                    tableModel.setShapeStyle(attr, type << 16 | index);
                }
            }
            flushLine();
        } else if (pr.equalsName("r")) {
            AttributeSet2 old = currentRun;
            // Each run works on a copy, so its rPr cannot leak into sibling runs. The previous run
            // attributes are restored afterwards.
            currentRun = currentRun.copy();
            readElement(pr);
            currentRun = old;
            inMathRunProps = false;
        } else if (pr.equalsName("t")) {
            if (inMath) {
                String sp = pr.getNameSpace();
                // Math text takes only the single text event after the start tag. Spacing rules
                // and newline replacement are not applied to it.
                if ("m".equals(sp)) { //resolve for MathML
                    pr.next();
                    if (pr.getEventType() == XmlPullParser.TEXT) {
                        appendText(pr.getText(), mathState != null);
                    }
                    return;
                }
            }

            // Text is trimmed unless xml:space="preserve" is set. Trimming happens before newline
            // replacement, so " a\r\nb " becomes "a  b", with two spaces.
            boolean trim = !"preserve".equals(pr.getAttributeValueINS("space"));
            while (pr.next() != XmlPullParser.END_TAG || !pr.equalsName("t")) {
                if (pr.getEventType() == XmlPullParser.START_TAG) {
                    AttributeSet2 old = currentRun;
                    currentRun = currentRun.copy();
                    // Nested start tags inside t are parsed with a copied run, so their properties
                    // stay local.
                    parseParagraph(pr);
                    currentRun = old;
                    continue;
                }
                if (pr.getEventType() != XmlPullParser.TEXT && pr.getEventType() != XmlPullParser.CDSECT) {
                    continue;
                }
                if (pr.getEventType() == XmlPullParser.CDSECT) {
                    // CDATA content flags the whole current run, not just this piece of text.
                    currentRun.addFlag(-303);
                }
                String text = pr.getText();
                if (trim && ColorParser.hasText(text)) {
                    text = text.trim();
                }
                if (ColorParser.hasText(text)) {
                    // 换行符按空格处理
                    if (text.indexOf('\n') >= 0) {
                        text = text.replace('\n', ' ');
                    }
                    if (text.indexOf('\r') >= 0) {
                        text = text.replace('\r', ' ');
                    }
                }
                appendText(text, false);
            }
        } else if (pr.equalsName("sectPr")) {
            styleResolver.sectPrList.addElement(new NodeListParser(pr, "sectPr"));
        } else if (pr.equalsName("pPr")) {
            textState.paraAttrs = styleResolver.parseParagraphProperties(pr, textState.attrs, null, false, count > 0);
            if (captureFirstParaAttrs && count > 0) {
                firstParaAttrs = textState.paraAttrs;
            }
        } else if (pr.equalsName("rPr")) {
            if (inMath && "m".equals(pr.getNameSpace())) {
                inMathRunProps = true;
                parseTextStyle(pr);
            } else {// resovle Character Properties for word
                if (inMath && !inMathRunProps) {
                    styleResolver.paraFormat.setMathMode(true);
                }
                styleResolver.parseRunProperties(pr, currentRun, false,
                        false);
            }

        } else if (pr.equalsName("cr")) {
            appendText(String.valueOf('\n'), false);
        } else if (pr.equalsName("br")) {
            readBreak(pr);
        } else if (pr.equalsName("rt")) {
            // rt and rubyBase assume an enclosing ruby element has already set rubyState.
            rubyState.kind = 1;
            readElement(pr);
        } else if (pr.equalsName("tab")) {
            appendText("\t", false);
        } else if (pr.equalsName("sym")) {
            readCharElement(pr);
        } else if (pr.equalsName("ptab")) {
            parseTabStop(pr);
        } else if (pr.equalsName("tbl")) {
            synchronized (context) {
                // Counts tables met since the latest sdtContent start. parseSdt uses exactly one
                // table to select mode 1 in endSdt.
                sdtTableCount++;
                parseTable(pr);
            }
        } else if (pr.equalsName("ins") || pr.equalsName("moveTo")) {
            pushStyleRange(pr, 1);
            readElement(pr);
            popStyleRange();
        } else if (pr.equalsName("del") || pr.equalsName("moveFrom")) {
            pushStyleRange(pr, 2);
            readElement(pr);
            popStyleRange();
        } else if (pr.equalsName("ruby")) {
            rubyState = new AttributeRecord();
            readElement(pr);
            flushRuby();
            rubyState = null;
        } else if (pr.equalsName("rubyPr")) {
            if (rubyState != null) {
                readRubyProperties(pr);
            }
        } else if (pr.equalsName("rubyBase")) {
            rubyState.kind = 2;
            readElement(pr);
        } else if (pr.equalsName("delText")) {
            pr.next();
            if (pr.getEventType() == XmlPullParser.TEXT) {
                appendText(pr.getText(), false);
            }
        } else if (pr.equalsName("sdt")) {// 内容控件
            parseSdt(pr);
        } else if (pr.equalsName("bookmarkStart")) { // 书签开始
            parseWordBookmark(0, pr);
            readElement(pr);
        } else if (pr.equalsName("bookmarkEnd")) {
            parseWordBookmark(1, pr);
        } else if (pr.equalsName("hyperlink")) {
            // Children are parsed, and the hyperlink id popped, only when parseHyperlink accepts
            // the element.
            if (parseHyperlink(pr)) {
                readElement(pr);
                removeHyperlinkId();
            }

        } else if (pr.equalsName("softHyphen")) {
            // Soft hyphen, non-breaking hyphen and pgNum are stored in the text as single control
            // characters.
            char c = '\u001F';
            appendText(String.valueOf(c), false);
        } else if (pr.equalsName("noBreakHyphen")) {
            char c = '\u001E';
            appendText(String.valueOf(c), false);
        } else if (pr.equalsName("pgNum")) { // 域
            appendText(String.valueOf('\0'), false);
        } else if (pr.equalsName("footnoteRef")) {
            insertNoteMark(true);
        } else if (pr.equalsName("endnoteRef")) {
            insertNoteMark(false);
        } else if (pr.equalsName("footnoteReference")) {
            readNoteReference(pr, true);
        } else if (pr.equalsName("endnoteReference")) {
            readNoteReference(pr, false);
        } else if (pr.equalsName("commentRangeStart")) {
            recordCommentStart(pr);
        } else if (pr.equalsName("commentRangeEnd")) {
            recordCommentEnd(pr);
        } else if (pr.equalsName("commentReference")) {
            markCommentRange(pr);
        } else if (pr.equalsName("fldChar")) {
            parseFldChar(pr);
        } else if (pr.equalsName("instrText") || pr.equalsName("delInstrText")) {
            pr.next();
            if (pr.getEventType() == XmlPullParser.TEXT) {
                // Field instruction text passes true as the second argument to appendText.
                // Ordinary text passes false.
                appendText(pr.getText(), true);
            }
        } else if (pr.equalsName("fldSimple")) {
            parseInstrText(pr);
        } else if (pr.equalsName("AlternateContent")) {
            parseAlternateContent(pr);
        } else if (pr.equalsName("drawing")) {
            parseObject(pr);
        } else if (pr.equalsName("pict")) {
            parseObject(pr);
        } else if (pr.equalsName("object")) {// Word中object
            parseObject(pr);
        } else if (pr.equalsName("background")) {
            backgroundParser = new NodeListParser(pr, "background");
        } else if (pr.equalsName("d")) {// 分隔符
            parseDelimiter(pr);
        } else if (pr.equalsName("f")) {// 分数
            parseFraction(pr);
        } else if (pr.equalsName("m")) {// 矩阵
            parseMatrix(pr);
        } else if (pr.equalsName("acc")) {// 重音符
            parseAccent(pr);
        } else if (pr.equalsName("rad")) {// 根式
            parseRadical(pr);
        } else if (pr.equalsName("box")) {// 方框对象
            parseBox(pr);
        } else if (pr.equalsName("bar")) {// 划线
            parseBar(pr);
        } else if (pr.equalsName("sSup")) {// 上标
            parseSuperscript(pr);
        } else if (pr.equalsName("sSub")) {// 下标
            parseSubscript(pr);
        } else if (pr.equalsName("sPre")) {
            parsePreSubSup(pr);
        } else if (pr.equalsName("nary")) {// 求和或积分等
            parseNary(pr);
        } else if (pr.equalsName("func")) {// 函数名
            parseFunction(pr);
        } else if (pr.equalsName("oMath")) {// 显示数学
            // Inside ruby, math is parsed as plain children instead of through the math entry
            // point.
            if (rubyState == null) {
                parseOMath(pr, -1, false);
            } else {
                readElement(pr);
            }
        } else if (pr.equalsName("eqArr")) {// 多行公式块
            readEqArray(pr);
        } else if (pr.equalsName("limUpp")) {// 上极限
            parseLimUpp(pr);
        } else if (pr.equalsName("limLow")) {// 下极限
            parseLimLow(pr);
        } else if (pr.equalsName("sSubSup")) {// 上标和下标
            parseSubSup(pr);
        } else if (pr.equalsName("groupChr")) {// 公式符号
            parseGroupChar(pr);
        } else if (pr.equalsName("oMathPara")) {// 公式
            if (rubyState == null) {
                readOMathPara(pr);
            } else {
                readElement(pr);
            }
        } else if (pr.equalsName("borderBox")) {// 方框符号
            parseBorderBox(pr);
        } else if (pr.equalsName("permStart")) {// 权限信息
            parseBookmarkPosition(0, pr);
        } else if (pr.equalsName("permEnd")) {// 权限结束信息
            parseBookmarkPosition(1, pr);
        } else if (pr.equalsName("extLst")) {
            // Consumes everything up to the matching extLst end tag. Only ext children are
            // handled.
            while (pr.next() != XmlPullParser.END_TAG
                    || !pr.equalsName("extLst")) {
                if (pr.getEventType() == XmlPullParser.START_TAG) {
                    if (pr.equalsName("ext")) {
                        parseDataFields(pr);
                    }
                }
            }
        } else if (pr.equalsName("altChunk")) {
            importExternalFile(pr);
        } else {
            readElement(pr);
        }
    }

    /** 解析内容控件 */
    private void parseSdt(XmlPullParser pr) throws Exception {

        // One parser is built by the outermost sdt. Nested sdt elements reach here through
        // parseParagraph(sdtParser) and reuse it.
        if (sdtParser == null) {
            sdtParser = new NodeListParser(pr, "sdt");
        }
        if (sdtParser == null) return;

        AttributeSet2 attrs = null;

        LinkedList tokens = sdtParser.getNodes();
        while (sdtParser.next() != XmlPullParser.END_TAG || !sdtParser.equalsName("sdt")) {
            int eventType = sdtParser.getEventType();
            switch (eventType) {
            case XmlPullParser.START_TAG: {
                if (sdtParser.equalsName("sdtPr")) {
                    parseSdtPr(sdtParser);
                } else if (sdtParser.equalsName("sdtEndPr")) {
                    // End-run properties are merged into a copy of the innermost level's run
                    // attributes. The copy leaves the original object unchanged, and the merged
                    // copy replaces it as the last element. This relies on index sdtDepth - 1
                    // being the last element.
                    attrs = new AttributeSet2(DefaultValues.DEFAULT);
                    styleResolver.parseRunProperties(sdtParser, attrs, false, true);
                    if (attrs.size() > 0) {
                        AttributeSet2 b = (AttributeSet2) sdtRunAttrs.remove(sdtDepth - 1);
                        b = b.copy();
                        SprmUtil.merge(b, attrs);
                        sdtRunAttrs.addElement(b);
                    }
                    attrs = null;

                } else if (sdtParser.equalsName("sdtContent")) {
                    // Records the paragraph that holds this content, searching backwards from the
                    // sdtContent end index.
                    sdtParagraphNodes.addElement(findParagraphElement(sdtParser.getPosition(), tokens, sdtParser.getCurrentNode().getEndIndex()));
                    // Resets the count so that only tables directly met in this content decide the
                    // mode.
                    sdtTableCount = 0;
                    while (sdtParser.next() != XmlPullParser.END_TAG || !sdtParser.equalsName("sdtContent")) {
                        if (sdtParser.getEventType() == XmlPullParser.START_TAG) {
                            parseParagraph(sdtParser);
                        }
                    }
                    if (sdtTableCount == 1) {
                        endSdt(1);
                        sdtTableCount--;
                    } else {
                        endSdt(0);
                    }

                    // 最外层内容控件结束
                    if (sdtDepth == 0) {
                        if (sdtParser.getNestingDepth() - sdtParser.getPosition() > 2) {
                            skipSdt(sdtParser);
                        }
                        sdtParser = null;
                        return;
                    }
                } else {
                    parseParagraph(sdtParser);
                }
                break;
            }
            }
        }

    }

    /** 结束当前层的内容控件 */
    private void endSdt(int focus) {
        // Every level pops one entry from each of these stacks and from sdtParagraphStates, so
        // pushes to them must stay in step with sdtDepth.
        sdtParagraphNodes.remove(sdtParagraphNodes.size() - 1);
        ShapeElement node = (ShapeElement) sdtElements.remove(sdtElements.size() - 1);
        int flagBits = sdtFlagBits.removeAt(sdtFlagBits.size() - 1);
        AttributeSet2 tmp = (AttributeSet2) sdtRunAttrs.remove(sdtRunAttrs.size() - 1);
        // State 0 means no paragraph was met at this level, so the control is inline. It is closed
        // here and flagged 0x400. Otherwise the paragraph handler already wrote the closing
        // character, and only the end-position entry for this depth is dropped.
        if (sdtParagraphState == 0) {
            flagBits |= 0x400;
            tableModel.applyStyle(tmp, 2);
            addText(tmp, String.valueOf('\u0014'));
            node.setPosAttrId(idAllocator.allocate(position, false));
        } else {
            if (sdtEndPositions.get(sdtDepth) != null) {
                sdtEndPositions.remove(sdtDepth);
            }
        }
        node.setFlagBits(flagBits);
        // Mode is set only for positive values. endSdt(0) leaves the node's mode untouched.
        if (focus > 0) {
            node.setMode(focus);
        }

        // The popped state is OR-ed in only when an enclosing level remains. A paragraph met at an
        // inner level therefore also counts for the outer one.
        int b = sdtParagraphStates.removeAt(sdtParagraphStates.size() - 1);
        if (sdtDepth > 1) {
            sdtParagraphState |= b;
        }
        sdtDepth--;
    }

    /**
     * 从后向前查找内容控件所在段落的开始节点，
     * 跳过AlternateContent和脚注、尾注引用中的段落
     */
    private XmlNode findParagraphElement(int position, LinkedList tokens, int ibegin4) throws Exception {
        // A p start tag is accepted only while j is 0. Start tags of AlternateContent,
        // footnoteReference and endnoteReference set j to their index, and end tags of the same
        // names reset it to 0.
        int j = 0;
        if (ibegin4 > 0) {
            // Scans from ibegin4 down to position + 1. Index position itself is never examined.
            for (int i = ibegin4; i > position; i--) {
                XmlNode node = (XmlNode) tokens.get(i);
                if (node.getType() == XmlPullParser.START_TAG) {
                    if (j == 0 && node.getLocalName().equals("p")) {
                        return node;
                    } else if (node.getLocalName().equals("AlternateContent")) {
                        j = node.getIndex();
                        continue;
                    } else if (node.getLocalName().equals("footnoteReference")) {
                        j = node.getIndex();
                        continue;
                    } else if (node.getLocalName().equals("endnoteReference")) {
                        j = node.getIndex();
                        continue;
                    }
                } else if (node.getType() == XmlPullParser.END_TAG) {
                    if (node.getLocalName().equals("AlternateContent")) {
                        j = 0;
                        continue;
                    } else if (node.getLocalName().equals("footnoteReference")) {
                        j = 0;
                        continue;
                    } else if (node.getLocalName().equals("endnoteReference")) {
                        j = 0;
                        continue;
                    }
                }
            }
        }
        // Reached when ibegin4 is not positive or no p start tag qualifies. The level then records
        // null, and no paragraph will match it by identity.
        return null;
    }

	private Relationships columnScroller;

	/**
	 * The field stacks are pushed and popped together; stackDepth must equal fieldStack's size,
	 * since the top field is read at stackDepth - 1.
	 */
	private Vector sectionStack = new Vector<>();

	private boolean pendingBookmark;

	private int autoListLevel;

	private Vector rowStack = new Vector<>();

	private IntList rowOrder = new IntList();

	private int nestedCount;

	/**
	 * Parses one sdtPr element, then opens a content control at the current position. A later
	 * type-setting child overrides an earlier one, so only the last kind of control found is kept.
	 */
	private void parseSdtPr(XmlPullParser parser) throws Exception {
		// The run properties are read into a snapshot so that an rPr child does not change
		// currentRun.
		AttributeSet2 run = this.currentRun.copy();
		ShapeElement element = new ShapeElement();
		// bit flags describing the content control (lock state, placeholder, checked, ...)
		int flags = 0;
		String value = null;
		int type = 1;

		while (parser.next() != 3 || !parser.equalsName("sdtPr")) {
			if (parser.getEventType() == 2) {
				if (parser.getNameINS().equals("alias")) {
					value = parser.getAttributeValue("w:val");
					if (ColorParser.hasText(value)) {
						element.setText(value);
					}
				} else if (parser.getNameINS().equals("tag")) {
					value = parser.getAttributeValue("w:val");
					if (ColorParser.hasText(value)) {
						element.setNote(value);
					}
				} else if (parser.getNameINS().equals("temporary")) {
					flags |= 1;
				} else {
					int index;
					if (parser.getNameINS().equals("lock")) {
						String lock = parser.getAttributeValue("w:val");
						if ("sdtLocked".equals(lock)) {
							flags |= 2;
						} else if ("contentLocked".equals(lock)) {
							flags |= 4;
						} else if ("sdtContentLocked".equals(lock)) {
							// 6 is 2 | 4: a control whose frame and content are both locked gets
							// both lock bits.
							flags |= 6;
						}
					} else {
						String attr;
						if (parser.getNameINS().equals("rPr")) {
							this.styleResolver.parseRunProperties(parser, run, false, true);
							// The resolver reports a character style through currentStyleId2. It
							// is reset to -1 after each rPr so a stale id is not read for the next
							// control; appliedStyles keeps each style id only once.
							if (this.styleResolver.currentStyleId2 > -1) {
								flags |= 8;
								element.setDepth(this.styleResolver.currentStyleId2);
								if (!this.styleResolver.appliedStyles.contains(this.styleResolver.currentStyleId2)) {
									this.styleResolver.appliedStyles.add(this.styleResolver.currentStyleId2);
								}
							}

							this.styleResolver.currentStyleId2 = -1;
						} else if (parser.getNameINS().equals("text")) {
							type = 2;
							String multiLine = parser.getAttributeValue("w:multiLine");
							if ("1".equals(multiLine)) {
								flags |= 16;
							}
						} else if (parser.getNameINS().equals("showingPlcHdr")) {
							flags |= 256;
						} else if (parser.getNameINS().equals("placeholder")) {
							while (parser.next() != 3 || !parser.equalsName("placeholder")) {
								if (parser.getEventType() == 2 && parser.getNameINS().equals("docPart")) {
									attr = parser.getAttributeValue("w:val");
									if (ColorParser.hasText(attr)) {
										// bookmarkStack and cellRanges are parallel: the docPart
										// name's index in one gives its text in the other. Names
										// not found add no flag and no format.
										index = this.bookmarkStack.indexOf(attr);
										if (index >= 0) {
											flags = flags | 512;
											element.setFormat((String) this.cellRanges.get(index));
										}
									}
								}
							}
						} else if (parser.getNameINS().equals("picture")) {
							type = 3;
						} else if (parser.getNameINS().equals("appearance")) {
							String appearance = parser.getAttributeValue("w15:val");
							if ("tags".equals(appearance)) {
								element.setLayer(1);
							} else if ("hidden".equals(appearance)) {
								element.setLayer(2);
							}
						} else if (parser.getNameINS().equals("color")) {
							value = parser.getAttributeValue("w:val");
							if (ColorParser.hasText(value)) {
								element.setColor(this.context.parseColor(value));
							}
						} else if (parser.getNameINS().equals("comboBox")) {
							type = 6;
							element = this.readDropDownItems(parser, element, "comboBox");
						} else if (parser.getNameINS().equals("dropDownList")) {
							type = 7;
							element = this.readDropDownItems(parser, element, "dropDownList");
						} else if (!parser.getNameINS().equals("checkbox")) {
							if (parser.getNameINS().equals("docPartList") || parser.getNameINS().equals("docPartObj")) {
								while (parser.next() != 3 || !parser.getNameINS().equals("docPartList") && !parser.getNameINS().equals("docPartObj")) {
									if (parser.getEventType() == 2) {
										if (parser.getNameINS().equals("docPartGallery")) {
											value = parser.getAttributeValue("w:val");
											if (ColorParser.hasText(value)) {
												element.setHint(value);
											}
										} else if (parser.getNameINS().equals("docPartCategory")) {
											value = parser.getAttributeValue("w:val");
											if (ColorParser.hasText(value)) {
												element.setTooltip(value);
											}
										} else if (parser.getNameINS().equals("docPartUnique")) {
											flags |= 128;
										}
									}
								}

								type = 4;
							} else if (parser.getNameINS().equals("date")) {
								value = parser.getAttributeValue("fullDate");
								if (ColorParser.hasText(value)) {
									element.setStamp(ColorParser.parseTimestamp(value));
								}

								// These defaults stay when the date element has no dateFormat or
								// lid child. The calendar is never read from the XML here.
								attr = "yyyy/M/d";
								String locale = "zh-CN";
								String calendar = "公历";

								while (parser.next() != 3 || !parser.equalsName("date")) {
									if (parser.getEventType() == 2) {
										if (parser.getNameINS().equals("dateFormat")) {
											value = parser.getAttributeValue("w:val");
											if (ColorParser.hasText(value)) {
												attr = value;
											}
										} else if (parser.getNameINS().equals("lid")) {
											value = parser.getAttributeValue("w:val");
											if (ColorParser.hasText(value)) {
												locale = value;
											}
										} else if (parser.getNameINS().equals("storeMappedDataAs")) {
											value = parser.getAttributeValue("w:val");
											if (ColorParser.hasText(value)) {
												element.setSource(value);
											}
										}
									}
								}

								type = 8;
								element.setAuthor(attr);
								element.setOwner(locale);
								element.setCreator(calendar);
							} else if (parser.getNameINS().equals("dataBinding")) {
								value = parser.getAttributeValue("prefixMappings");
								if (ColorParser.hasText(value)) {
									element.setComment(value);
								}

								value = parser.getAttributeValue("xpath");
								if (ColorParser.hasText(value)) {
									element.setGroup(value);
								}

								value = parser.getAttributeValue("storeItemID");
								if (ColorParser.hasText(value)) {
									element.setLink(value);
								}
							} else if (parser.getNameINS().equals("repeatingSection")) {
								flags |= 64;

								while (parser.next() != 3 || !parser.equalsName("repeatingSection")) {
									if (parser.getEventType() == 2) {
										if (parser.getNameINS().equals("sectionTitle")) {
											value = parser.getAttributeValue("w:val");
											if (ColorParser.hasText(value)) {
												element.setTitle(value);
											}
										} else if (parser.getNameINS().equals("doNotAllowInsertDeleteSection")) {
											attr = parser.getAttributeValue("w:val");
											if ("1".equals(attr)) {
												// -65 is ~64, so this clears only the
												// repeating-section bit set just above and leaves
												// the other flags unchanged.
												flags &= -65;
											}
										}
									}
								}

								type = 9;
							} else if (parser.getNameINS().equals("repeatingSectionItem")) {
								type = 10;
							} else if (parser.getNameINS().equals("group")) {
								type = 11;
							}
						} else {
							// These are fallbacks, used when checkedState or uncheckedState has no
							// value.
							char checkedChar = 9746;
							String checkedFont = "MS Gothic";
							char uncheckedChar = 9744;
							String uncheckedFont = "MS Gothic";

							while (parser.next() != 3 || !parser.equalsName("checkbox")) {
								if (parser.getEventType() == 2) {
									if (parser.getNameINS().equals("checked")) {
										String checked = parser.getAttributeValue("w14:val");
										if ("1".equals(checked)) {
											flags |= 32;
										}
									} else if (parser.getNameINS().equals("checkedState")) {
										value = parser.getAttributeValue("w14:val");
										if (ColorParser.hasText(value)) {
											// w14:val is written in hex with no prefix, so "0x" is
											// prepended before parsing; for example "00FE" becomes
											// "0x00FE".
											value = "0x".concat(value);
											checkedChar = (char) Dispatch.parseNumber(value, 32);
										}

										value = parser.getAttributeValue("w14:font");
										if (ColorParser.hasText(value)) {
											checkedFont = value;
										}
									} else if (parser.getNameINS().equals("uncheckedState")) {
										value = parser.getAttributeValue("w14:val");
										if (ColorParser.hasText(value)) {
											value = "0x".concat(value);
											uncheckedChar = (char) Dispatch.parseNumber(value, 32);
										}

										value = parser.getAttributeValue("w14:font");
										if (ColorParser.hasText(value)) {
											uncheckedFont = value;
										}
									}
								}
							}

							type = 5;
							element.setAlignH(checkedChar);
							element.setLabel(checkedFont);
							element.setAlignV(uncheckedChar);
							element.setCaption(uncheckedFont);
						}
					}
				}
			}
		}

		// The order is fixed: the run copy is stacked before bindRun changes the run, and the mark
		// is written before the control's element is stored in the document model under its block
		// index.
		++this.sdtDepth;
		element.setType(type);
		element.setSizeAttrId(this.idAllocator.allocate(this.position, true));
		this.contentStack2.addElement(run.copy());
		this.tableModel.bindRun(run, 1);
		// start mark of the content control
		String separator = String.valueOf('\u0014');
		this.addText(run, separator);
		// The enclosing control's nestedCount is saved, so this control starts counting its own
		// nested items from 0.
		this.flagStack.add(this.nestedCount);
		this.nestedCount = 0;
		this.footnoteRefs.addElement(element);
		this.clipBounds.add(flags);
		this.docModel.setAt(123, this.blockCount2++, element);
	}

	/**
	 * Collects listItem children as display/value pairs. The pair array is rebuilt after every
	 * item, so the element ends up with the array from the last item.
	 */
	private ShapeElement readDropDownItems(XmlPullParser parser, ShapeElement element, String tagName) throws Exception {
		int count = 0;
		Vector items = new Vector();

		while (parser.next() != 3 || !parser.equalsName(tagName)) {
			if (parser.getEventType() == 2 && parser.equalsName("listItem")) {
				++count;
				items = this.readListItem(parser, items);
				String[] pairs = new String[count * 2];
				element.setPairs((String[]) items.toArray(pairs));
			}
		}

		return element;
	}

	private Vector readListItem(XmlPullParser parser, Vector items) throws Exception {
		String displayText = parser.getAttributeValue("w:displayText");
		String itemValue = parser.getAttributeValue("w:value");
		// Without a display text, the value is shown and paired with "". An item with neither adds
		// nothing.
		if (ColorParser.hasText(displayText)) {
			items.addElement(displayText);
			items.addElement(itemValue);
		} else if (ColorParser.hasText(itemValue)) {
			items.addElement(itemValue);
			items.addElement("");
		}

		return items;
	}

	/**
	 * A field whose whole instruction is in the w:instr attribute. An empty or missing instruction
	 * produces no field. Exceptions are logged and not rethrown.
	 */
	private void parseInstrText(XmlPullParser parser) {
		try {
			String instr = parser.getAttributeValue("w:instr");
			if (instr == null || instr.length() == 0) {
				return;
			}

			this.beginComplexField(false);
			this.currentField.start = this.position;
			if (this.recognizeKeyword(instr) && this.shouldEmit()) {
				if (DocUtil.isSupported(this.currentField.code)) {
					instr = this.normalizeDateFormat(instr);
				}

				if (this.currentField.code == 86) {
					this.borderFlag = true;
					++this.blockIndex;
				}

				AttributeSet2 run = this.currentRun.copy();
				this.applyRunStyle(run, 0);
				this.addText(run, instr);
				this.currentField.kind = 20;
				this.currentField.end = this.position;
				this.markPosition(1);
			} else {
				// The instruction is kept on the field so that applyFieldResult can use it later.
				this.currentField.instr = instr;
			}

			this.readElement(parser);
			this.closeField();
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

	}

	/**
	 * Only changes an instruction with a '@' switch after its first character. It keeps the text
	 * up to '@', adds a space and a quote, then the format with its surrounding quotes removed.
	 * Any other input, or an exception, returns the instruction untouched.
	 */
	private String normalizeDateFormat(String instr) {
		try {
			String trimmed = instr.trim();
			int atIndex = trimmed.indexOf(64);
			if (atIndex <= 0) {
				return instr;
			} else {
				String head = trimmed.substring(0, atIndex + 1).concat(" ");
				String format = trimmed.substring(atIndex + 1).trim();
				if (format.startsWith("\"")) {
					format = format.substring(1);
				}

				if (format.endsWith("\"")) {
					int end = format.length() - 1;
					format = format.substring(0, end);
				}

				// A format that matches dateFormats[6], ignoring case, is replaced with a
				// year-month-day pattern using Chinese date characters.
				if (format.equalsIgnoreCase(DocumentConstants.dateFormats[6])) {
					format = "yyyy年M月d日";
				}

				String result = head + "\"" + format;
				return result;
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
			return instr;
		}
	}

	/**
	 * Children of fldChar are only read when fldCharType has a value.
	 */
	private void parseFldChar(XmlPullParser parser) throws Exception {
		String lock = parser.getAttributeValue("w:fldLock");
		if (ColorParser.hasText(lock) && lock.equals("1")) {
			this.fieldLocked = true;
		}

		String charType = parser.getAttributeValue("w:fldCharType");
		if (ColorParser.hasText(charType)) {
			if (charType.equals("begin")) {
				this.beginComplexField(true);
			} else if (charType.equals("separate")) {
				// On the separator the result text must be written before endComplexField, because
				// that method records the field's end at the position reached after the result.
				this.insertListField();
				this.applyFieldResult();
				this.endComplexField();
			} else if (charType.equals("end")) {
				this.closeField();
			}

			while (parser.next() != 3 || !parser.equalsName("fldChar")) {
				if (parser.getEventType() == 2) {
					if (parser.equalsName("ffData")) {
						this.parseFormFieldData(parser);
					} else if (parser.equalsName("fldData")) {
						this.readTextElement(parser);
					}
				}
			}
		}

	}

	/**
	 * Reads legacy form-field settings into the field handler for the element on top of the stack.
	 * If there is no handler or no element, the ffData children are left for the caller's loop,
	 * which ignores them.
	 */
	private void parseFormFieldData(XmlPullParser parser) throws Exception {
		FieldHandler handler = (FieldHandler) this.context2.getFieldHandler(24);
		this.colorHelper = this.peekElement();
		this.currentField.start = this.position;
		this.markPosition(0);
		boolean enabled = true;
		boolean calcOnExit = true;
		int formatIndex = -1;
		int inputType = 0;
		int maxLength = Integer.MAX_VALUE;
		boolean applyTextInput = true;
		String value = null;
		String enabledValue = null;
		String text = null;
		String entry = null;

		if (handler != null && this.colorHelper != null) {
			while (parser.next() != 3 || !parser.equalsName("ffData")) {
				int number;
				if (parser.getEventType() == 2) {
					if (parser.equalsName("name")) {
						value = parser.getAttributeValue("w:val");
						if (ColorParser.hasText(value)) {
							handler.setFieldName(this.colorHelper, value);
						}
					} else if (parser.equalsName("enabled")) {
						enabledValue = parser.getAttributeValue("w:val");
						if (ColorParser.hasText(enabledValue)) {
							// Only an explicit 0 disables the field. A value that does not parse
							// gives -1 and leaves it enabled.
							number = NumberParser.parseInt(enabledValue, -1);
							if (number == 0) {
								enabled = false;
							}
						}

						// setLocked is called even when w:val is absent, with the default true.
						handler.setLocked(this.colorHelper, enabled);
					} else if (parser.equalsName("statusText")) {
						text = parser.getAttributeValue("w:val");
						if (ColorParser.hasText(text)) {
							handler.setTooltip(this.colorHelper, text);
						}
					} else if (parser.equalsName("calcOnExit")) {
						value = parser.getAttributeValue("w:val");
						number = NumberParser.parseInt(value, -1);
						if (number == 0) {
							calcOnExit = false;
						}

						handler.setHidden(this.colorHelper, calcOnExit);
					} else {
						String typeName;
						if (parser.equalsName("textInput")) {
							while (parser.next() != 3 || !parser.equalsName("textInput")) {
								if (parser.getEventType() == 2 && parser.getNameINS().equals("type")) {
									typeName = parser.getAttributeValue("w:val");
									if (ColorParser.hasText(typeName)) {
										if ("number".equals(typeName)) {
											inputType = 1;
										} else if ("date".equals(typeName)) {
											inputType = 2;
										} else if ("currentDate".equals(typeName)) {
											inputType = 3;
										} else if ("currentTime".equals(typeName)) {
											inputType = 4;
										} else if ("calculated".equals(typeName)) {
											inputType = 5;
										}
									}
								}
							}
						} else if (parser.equalsName("default")) {
							value = parser.getAttributeValue("w:val");
							handler.setFormatString(this.colorHelper, value);
						} else if (parser.equalsName("format")) {
							text = parser.getAttributeValue("w:val");
							formatIndex = DocUtil.parseFormatIndex(inputType, text);
						} else if (parser.equalsName("maxLength")) {
							value = parser.getAttributeValue("w:val");
							if (ColorParser.hasText(value)) {
								// A value that does not parse gives a maximum length of 0. With no
								// value the limit stays Integer.MAX_VALUE.
								maxLength = NumberParser.parseInt(value, 0);
							}
						} else if (parser.equalsName("checkBox")) {
							boolean autoSize = true;
							boolean checked = true;
							int size = 10;

							while (parser.next() != 3 || !parser.equalsName("checkBox")) {
								if (parser.getEventType() == 2) {
									if (parser.equalsName("size")) {
										value = parser.getAttributeValue("w:val");
										if (ColorParser.hasText(value)) {
											// w:val is in half-points and is halved: "24" gives
											// 12. An unparsable value gives 20 / 2 = 10. An
											// explicit size turns auto-size off.
											size = NumberParser.parseInt(value, 20) / 2;
											autoSize = false;
										}
									} else if (parser.equalsName("checked")) {
										value = parser.getAttributeValue("w:val");
										if (ColorParser.hasText(value) && "0".equals(value)) {
											checked = false;
										}
									} else if (parser.equalsName("default")) {
										value = parser.getAttributeValue("w:val");
										if (ColorParser.hasText(value)) {
											if ("0".equals(value)) {
												checked = false;
											}
										} else {
											checked = false;
										}
									}
								}
							}

							applyTextInput = false;
							handler.setWrapped(this.colorHelper, autoSize);
							handler.setOutlineLevel(this.colorHelper, size);
							handler.setNumbered(this.colorHelper, checked);
						} else if (parser.equalsName("ddList")) {
							Vector entries = new Vector();
							int selected = 0;

							while (parser.next() != 3 || !parser.equalsName("ddList")) {
								if (parser.getEventType() == 2) {
									if (parser.equalsName("result")) {
										text = parser.getAttributeValue("w:val");
										selected = NumberParser.parseInt(text, 0);
									} else if (parser.equalsName("listEntry")) {
										entry = parser.getAttributeValue("w:val");
										entries.addElement(entry);
									}
								}
							}

							applyTextInput = false;
							number = entries.size();
							// An out-of-range selection falls back to the first entry, including
							// when the list is empty.
							if (selected < 0 || selected >= number) {
								selected = 0;
							}

							String[] options = new String[number];

							for (int k = 0; k < number; ++k) {
								options[k] = (String) entries.elementAt(k);
							}

							handler.setOrder(this.colorHelper, selected);
							handler.setOptions(this.colorHelper, options);
						}
					}
				}
			}

			// Check boxes and drop-down lists skip the text-input format, type and length
			// settings.
			if (applyTextInput) {
				handler.setFormatIndex(this.colorHelper, formatIndex);
				handler.setFieldType(this.colorHelper, inputType);
				handler.setMaxLength(this.colorHelper, maxLength);
			}

		}
	}

	/**
	 * Pushes a new field in state 19 and records the run in effect at the field's start in
	 * bracketRun.
	 */
	private void beginComplexField(boolean locked) {
		++this.stackDepth;
		this.currentField = new FieldState(locked);
		this.currentField.kind = 19;
		this.fieldStack.addElement(this.currentField);
		this.bracketRun = this.currentRun.copy();
	}

	private void applyFieldResult() {
		try {
			if (this.stackDepth > 0) {
				this.currentField = (FieldState) this.fieldStack.elementAt(this.stackDepth - 1);
				if (DocUtil.isSupported(this.currentField.code)) {
					int size = this.currentField.segments.size();
					String instr = this.currentField.instr.trim();
					int atIndex = instr.indexOf(64);
					// With no date switch, each stored segment is written with its matching
					// result, so segments and results must have the same length.
					if (atIndex <= 0) {
						for (int k = 0; k < size; ++k) {
							AttributeSet2 segment = (AttributeSet2) this.currentField.segments.elementAt(k);
							this.applyRunStyle(segment, 0);
							String result = (String) this.currentField.results.elementAt(k);
							this.addText(segment, result);
						}

						return;
					}

					AttributeSet2 run;
					// The rewritten instruction takes the first segment's run, or a default run
					// when there are no segments.
					if (size > 0) {
						run = (AttributeSet2) this.currentField.segments.elementAt(0);
					} else {
						run = new AttributeSet2(DefaultValues.DEFAULT);
					}

					String head = instr.substring(0, atIndex + 1).concat(" ");
					String format = instr.substring(atIndex + 1).trim();
					if (format.startsWith("\"")) {
						format = format.substring(1);
					}

					if (format.endsWith("\"")) {
						int end = format.length() - 1;
						format = format.substring(0, end);
					}

					if (format.equalsIgnoreCase(DocumentConstants.dateFormats[6])) {
						format = "yyyy年M月d日";
					}

					instr = head + "\"" + format;
					this.applyRunStyle(run, 0);
					this.addText(run, instr);
				}
			}

		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}
	}

	private void endComplexField() {
		if (this.stackDepth > 0) {
			this.currentField = (FieldState) this.fieldStack.elementAt(this.stackDepth - 1);
			// Fields with codes 132 and 133 are not closed here. For code 66, parseHyperlink runs
			// only when there is no result to mark and borderFlag has not been set by a code 86
			// field.
			if (this.currentField.code != 132 && this.currentField.code != 133) {
				this.currentField.kind = 20;
				this.currentField.end = this.position;
				if (this.currentField.hasResult && this.shouldEmit()) {
					this.markPosition(1);
				} else if (!this.borderFlag && this.currentField.code == 66) {
					this.parseHyperlink();
				}

			}
		}
	}

	protected Stylesheet styleSheet;

	protected ElementControl elementCtrl;

	private boolean flagBK;

	private Vector colorValues = new Vector();

	private int countAF;

	private boolean flagBI;

	private PartHelper partHelper;

	private boolean flagC;

	private IntList cacheM = new IntList();

	private DoorData docData;

	private IntList cacheS = new IntList();

	private IntList cacheBs = new IntList();

	private IntList cacheBt = new IntList();

	private void closeField() {
		if (stackDepth > 0) {
			currentField = (FieldState) fieldStack.elementAt(--stackDepth);
			fieldLocked = false;

			if (currentField.resolved && shouldEmit()) {
				// a field closed while still in its instruction gets a result part
				if (currentField.kind == 19
						&& !DocUtil.hasNoResult(currentField.keyword)) {
					if (currentField.keyword != 132
							&& currentField.keyword != 133)
						startFieldResult();
					else
						startFieldInstruction();
				}

				if (currentField.keyword != 55 && currentField.keyword != 98) {
					if (currentField.keyword == 86) {
						blockIndex--;
						countAF = stackDepth;

						if (blockIndex <= 0)
							borderFlag = false;
					} else if ((currentField.keyword == 98 || currentField.keyword == 60)
							&& currentField.kind == 20
							&& position == currentField.separatorPos + 1L) {
						AttributeSet2 attrs = currentRun.copy();
						applyRunStyle(attrs, 1);
						addText(attrs, " ");
					}
				} else {
					int itemCount = currentField.resultPieces.size();

					if (itemCount > 0) {
						StringBuffer buffer = new StringBuffer();

						for (int i = 0; i < itemCount; i++)
							buffer.append((String) currentField.resultPieces
									.elementAt(i));

						addText((AttributeSet2) currentField.resultNodes
								.elementAt(0), buffer.toString());
						currentField.resultPieces.removeAllElements();
						currentField.resultNodes.removeAllElements();
					} else if (currentField.kind == 20
							&& position == currentField.separatorPos + 1L) {
						AttributeSet2 attrs = currentRun.copy();
						applyRunStyle(attrs, 1);
						addText(attrs, " ");
					}
				}

				currentField.endPos = position;
				markPosition(2);
				popElement();
			} else if (!borderFlag && currentField.keyword == 66)
				finishSkippedField();
			else if (currentField.keyword == 69)
				parseOleLink();
			else if (currentField.keyword == 62)
				parseFieldCode();
			else if (currentField.keyword == 107)
				popField();
			else if (isIndexField())
				emitGroupedRuns();

			fieldStack.removeElementAt(stackDepth);
		}

		restoreCurrentState();
	}

	private void readTextElement(XmlPullParser parser) {
		try {
			FieldManager fieldManager = (FieldManager) context2
					.getFieldManager();
			colorHelper = peekElement();
			currentField.startPos = position;
			markPosition(0);

			if (fieldManager == null || colorHelper == null)
				return;

			int eventType = parser.next();
			if (eventType != 4)
				return;
			String encodedTarget = parser.getText();
			byte[] targetBytes = BitFlags.decodeBase64(encodedTarget);

			if (targetBytes == null)
				return;

			colorHelper.setType(134);
			String target = new String(targetBytes, "utf-16le");
			fieldManager.setHyperlinkTarget(colorHelper, target);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void startFieldInstruction() {
		currentField.kind = 20;
		currentField.separatorPos = position;
		markPosition(1);
		AttributeSet2 attrs = currentRun.copy();
		applyRunStyle(attrs, 1);
		addText(attrs, " ");
	}

	private void popField() {
		try {
			int itemCount = currentField.textPieces.size();

			if (itemCount > 0) {
				String fullText = "";

				for (int i = 0; i < itemCount; i++)
					fullText = fullText
							+ ((String) currentField.textPieces.elementAt(i));

				int pos = fullText.toUpperCase().indexOf("MACROBUTTON");

				if (pos >= 0) {
					pos += 11;
					String temp = fullText.substring(pos);
					int nCount = 0;

					if (temp.length() > 0) {
						while (temp.charAt(nCount) == ' ') {
							nCount++;

							if (nCount >= temp.length())
								break;
						}
					}
					pos += nCount;
					temp = temp.trim();
					boolean flag2 = false;
					int l3 = temp.indexOf(" ");

					if (l3 < 0) {
						l3 = temp.indexOf("\u3000");
						flag2 = true;
					}

					if (l3 < 0)
						l3 = pos + temp.length();
					else
						l3 += pos;

					int e = 0;
					boolean b2 = true;
					AttributeSet2 attr32 = null;
					StringBuffer cellRange = new StringBuffer();

					for (int i = 0; i < itemCount; i++) {
						temp = (String) currentField.textPieces.elementAt(i);
						e += temp.length();

						if (e > l3)
							if (b2) {
								b2 = false;
								temp = temp
										.substring(temp.length() - (e - l3));
								int t = 0;

								while (temp.charAt(t) == ' ') {
									t++;

									if (t >= e - l3)
										break;
								}
								temp = temp.substring(t).trim();

								if (temp.toUpperCase().startsWith(
										"\\* MERGEFORMAT"))
									temp = temp.substring(14).trim();

								if (temp.length() > 0) {
									attr32 = (AttributeSet2) currentField.pieceNodes
											.elementAt(i);

									if (flag2)
										temp = temp.replace("\u3000", "");

									cellRange.append(temp);
								}
							} else {
								if (temp.toUpperCase().startsWith(
										"\\* MERGEFORMAT"))
									temp = temp.substring(14).trim();

								if (temp.length() > 0) {
									attr32 = (AttributeSet2) currentField.pieceNodes
											.elementAt(i);
									cellRange.append(temp);
								}
							}
					}

					if (cellRange.length() > 0 && attr32 != null) {
						currentField.kind = 19;
						currentField.startPos = position;
						currentField.keyword = 126;
						markPosition(0);
						AttributeSet2 attr2 = currentRun.copy();
						applyRunStyle(attr2, 0);
						addText(attr2, "CUSTOM \""
								+ cellRange.toString()
								+ "\" \\* MERGEFORMAT");
						currentField.kind = 20;
						currentField.separatorPos = position;
						markPosition(1);
						applyRunStyle(attr32, 1);
						addText(attr32, cellRange.toString());
						currentField.endPos = position;
						markPosition(2);
						popElement();
					}

					return;
				}

			}
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	private boolean isIndexField() {
		String instr = currentField.instruction.trim().toUpperCase();
		return instr.startsWith("PRIVATE") || instr.startsWith("RD")
				|| instr.startsWith("TA") || instr.startsWith("TC")
				|| instr.startsWith("XE");
	}

	private void emitGroupedRuns() {
		int itemCount = currentField.textPieces.size();

		if (itemCount > 0) {
			AttributeSet2 attrs = ((AttributeSet2) currentField.pieceNodes
					.elementAt(0)).copy();
			styleSheet.applyAttr(attrs, true);
			addText(attrs, "{");

			for (int i = 0; i < itemCount; i++) {
				attrs = (AttributeSet2) currentField.pieceNodes.elementAt(i);
				styleSheet.applyAttr(attrs, true);
				addText(attrs, (String) currentField.textPieces.elementAt(i));
			}

			attrs = ((AttributeSet2) currentField.pieceNodes.elementAt(0))
					.copy();
			styleSheet.applyAttr(attrs, true);
			addText(attrs, "}");
		}
	}

	private void markPosition(int marker) {
		try {
			if (marker == 0) {
				emitDelimiter(0);
				colorHelper = new CharInfo();
				colorHelper.setLocked(fieldLocked);
				colorHelper.setHidden(false);

				if (currentField.keyword != -1)
					colorHelper.setType(currentField.keyword);

				columnSpans.add(colorHelper);
				attrMap3.put(colorHelper, currentField);
				colorHelper.setIndex(blockCount);
				docModel.setAt(64, blockCount++, colorHelper);
				colorHelper.setStartRef(idAllocator.allocate(
						currentField.startPos, true));

				if (columnSpans.size() == 1)
					alignList.addElement(colorHelper);
				else
					attachToPrevious();
			} else if (marker == 1) {
				emitDelimiter(1);
				colorHelper = peekElement();

				if (colorHelper != null)
					colorHelper.setSepRef(idAllocator.allocate(
							currentField.separatorPos + 1L, false));
			} else if (marker == 2) {
				emitDelimiter(2);
				colorHelper = peekElement();

				if (colorHelper != null)
					colorHelper.setEndRef(idAllocator.allocate(
							currentField.endPos + 1L, false));
			}
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	private void emitDelimiter(int marker) {
		String text = null;

		if (marker == 0)
			text = "{";
		else if (marker == 1)
			text = "|";
		else if (marker == 2)
			text = "}";

		if (marker == 0) {
			applyRunStyle(currentElement, 0);
			addText(currentElement, text);
		} else {
			AttributeSet2 prevRun = currentRun;
			currentRun = currentRun.copy();
			applyRunStyle(currentRun, 0);
			addText(currentRun, text);
			currentRun = prevRun;
		}
	}

	private void startFieldResult() {
		currentField.separatorPos = position;
		currentField.kind = 20;
		markPosition(1);
	}

	private void applyRunStyle(AttributeSet2 attrs, int markerType) {
		styleSheet.applyBlockStyle(attrs, true);

		if (markerType == 0)
			styleSheet.applyRunFlags(attrs, true);
		else if (inFieldInstruction())
			styleSheet.applyRunFlags(attrs, true);
	}

	private boolean inFieldInstruction() {
		if (stackDepth > 1) {
			int depth = stackDepth - 1;

			for (int i = 0; i < depth; i++) {
				FieldState fs = (FieldState) fieldStack.elementAt(i);
				if (fs.kind == 19
						&& (fs.keyword == 131 || fs.keyword == 60))
					return true;
			}

			return false;
		}

		return false;
	}

	private void attachToPrevious() {
		try {
			if (columnSpans.size() > 1) {
				CharInfo prev = (CharInfo) columnSpans
						.elementAt(columnSpans.size() - 2);
				FieldState prevField = (FieldState) attrMap3.get(prev);
				if (prev == null || prevField == null
						|| currentField.startPos <= prevField.startPos
						|| prevField.endPos != -1L)
					return;

				if (prev.getChild(context2) != null) {
					CharInfo last = prev.getChild(context2);
					while (last.getNext(context2) != null)
						last = last.getNext(context2);

					last.setNext(colorHelper);
					colorHelper.setPrev(last);
				} else {
					prev.setChild(colorHelper);
					colorHelper.setParent(prev);
				}
			}
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	private CharInfo peekElement() {
		int size = columnSpans.size();
		return size > 0 ? (CharInfo) columnSpans.elementAt(size - 1) : null;
	}

	private void popElement() {
		int size = columnSpans.size();
		if (size > 0)
			columnSpans.removeElementAt(size - 1);
	}

	private void restoreCurrentState() {
		if (stackDepth > 0)
			currentField = (FieldState) fieldStack.elementAt(stackDepth - 1);
		else
			currentField = null;
	}

	private boolean shouldEmit() {
		switch (currentField.keyword) {
		case 62:

		case 69:

		case 107:
			return false;

		case 66:
			if (!borderFlag)
				return false;
		}

		return true;
	}

	private void appendText(String text, boolean isTextRun) {
		try {
			if (!ColorParser.hasText(text))
				return;

			if (currentField != null && currentField.kind == 19) {
				currentField.instruction = currentField.instruction
						.concat(text);

				if (!currentField.resolved)
					recognizeKeyword(currentField.instruction);

				if (!currentField.resolved || !shouldEmit()) {
					if (isTextRun) {
						currentField.textPieces.add(text);
						currentField.pieceNodes.add(currentRun);
						return;
					}

					if (stackDepth > 0)
						fieldStack.removeElementAt(--stackDepth);

					restoreCurrentState();
					addText(currentRun, text);
				} else if (DocUtil.isFieldKeyword(currentField.keyword)) {
					currentField.textPieces.add(text);
					currentField.pieceNodes.add(currentRun);
				} else {
					int itemCount = currentField.textPieces.size();

					if (itemCount > 0) {
						for (int i = 0; i < itemCount; i++) {
							AttributeSet2 attrs = (AttributeSet2) currentField.pieceNodes
									.elementAt(i);
							applyRunStyle(attrs, 0);
							addText(
									attrs,
									(String) currentField.textPieces
											.elementAt(i));
						}

						currentField.textPieces.removeAllElements();
						currentField.pieceNodes.removeAllElements();
					}

					if (currentField.keyword == 86
							&& stackDepth > countAF) {
						borderFlag = true;
						blockIndex++;
						countAF = stackDepth;
					} else if (currentField.keyword == 126) {
						int pos = text.toUpperCase().indexOf("QUOTE");

						if (pos >= 0)
							text = "CUSTOM" + text.substring(pos + 5);
					}

					applyRunStyle(currentRun, 0);
					addText(currentRun, text);
				}
			} else if (currentField != null && currentField.kind == 20) {
				if (currentField.resolved && shouldEmit()) {
					applyRunStyle(currentRun, 1);

					if (borderFlag
							&& (currentField.keyword == 66
									|| currentField.keyword == 71 || currentField.keyword == 73)
							&& SprmUtil.hasSprm(currentRun, -307, context2)) {
						int idx = styleSheet.findStyleIndex(currentRun);
						short[] styleArr = styleSheet.getStyleArray(idx);

						if (styleArr != null
								&& styleSheet.getStyleType(styleArr) == 85) {
							currentRun.removeProp(-307);

							if (SprmUtil.contains(styleArr, 106)
									&& !SprmUtil.contains(currentRun, 106))
								styleSheet.applyLinkedFormat(currentRun,
										styleSheet.getLinkedFormat(styleArr));
						}

					}
				}

				if (currentField.keyword == 55
						|| currentField.keyword == 98) {
					currentField.resultPieces.add(text);
					currentField.resultNodes.add(currentRun);
				} else if (currentField.keyword != 107
						&& currentField.keyword != 62
						&& currentField.keyword != 132
						&& currentField.keyword != 133)
					addText(currentRun, text);
			} else {
				if (flagBI && !flagBK) {
					bracketRun = currentRun.copy();
					flagBK = true;
				}

				addText(currentRun, text);
			}
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	private void readCharElement(XmlPullParser parser) {
		String charStr = parser.getAttributeValue("w:char");

		if (ColorParser.hasText(charStr)) {
			AttributeSet2 prevRun = currentRun;
			currentRun = currentRun.copy();
			String fontName = parser.getAttributeValue("w:font");

			if (ColorParser.hasText(fontName)) {
				styleSheet.setFontName(currentRun, fontName);

				if (elementCtrl.collectNames
						&& !elementCtrl.collectedNames.contains(fontName))
					elementCtrl.collectedNames.addElement(fontName);
			}

			charStr = "0x" + charStr;
			char charValue = (char) ColorMapReader.parseHexInt(charStr, 32);
			appendText(String.valueOf(charValue), false);
			currentRun = prevRun;
		}
	}

	private void readBreak(XmlPullParser parser) {
		String type = parser.getAttributeValue("w:type");
		char charValue;

		if ("page".equals(type)) {
			charValue = '\u000f';
			appendText(String.valueOf(charValue), false);
		} else if ("column".equals(type)) {
			charValue = '\u000e';
			appendText(String.valueOf(charValue), false);
		} else {

			if ("textWrapping".equals(type)) {
				String clearMode = parser.getAttributeValue("w:clear");
				int index = NameUtils.indexOf(ColorNames.breakClearTypes,
						clearMode);

				if (index >= 0 && index <= 3)
					styleSheet.setBreakClear(currentRun, index);
			}

			charValue = '\u000b';
			appendText(String.valueOf(charValue), false);
		}
	}

	private boolean recognizeKeyword(String prefix) {
		try {
			if (prefix == null || prefix.length() < 1)
				return false;

			int keywordCode = -1;
			prefix = prefix.toLowerCase().trim();
			int pos = prefix.indexOf(" ");
			if (pos > -1)
				prefix = prefix.substring(0, pos);
			if (prefix.length() < 1)
				return false;
			keywordCode = DocUtil.keywordCode(prefix);

			if (keywordCode == 55
					&& columnCount == 3
					&& (position & 0xffffffffL) == bookmarkName.length() + 1)
				keywordCode = -1;

			if (keywordCode != -1) {
				currentField.keyword = keywordCode;
				currentField.resolved = true;
				currentField.startPos = position;

				if (shouldEmit()) {
					if (currentField.keyword != 131
							&& currentField.keyword != 132
							&& currentField.keyword != 133) {
						if (currentField.keyword == 134)
							return currentField.resolved;

						markPosition(0);
					} else if (colorHelper != null)
						colorHelper.setType(currentField.keyword);
				}
			}

			return currentField.resolved;
		} catch (Exception ex) {
			ErrorLog.log(ex);
			return currentField.resolved;
		}
	}

	private String bookmarkName;

	private boolean flagA;

	private Vector listQ = new Vector();

	private Vector symbolList = new Vector();

	private int stackDepth2;

	private void parseGlossaryFile(String path) throws Exception {
		KXmlParser parser = new KXmlParser();
		parser.setInput(new FileInputStream(path), "UTF-8");

		while (true) {
			int eventType = parser.next();

			if (eventType == 1)
				break;

			if (parser.getEventType() == 2
					&& parser.getNameINS().equals("glossaryDocument")) {
				readGlossaryDocPart(parser);
			}
		}
	}

	private void readGlossaryDocPart(XmlPullParser parser) throws Exception {
		String name = null;
		String value = null;

		for (;;) {
			int eventType = parser.next();
			if (eventType == 3 && parser.equalsName("glossaryDocument"))
				break;

			if (parser.getEventType() == 2) {
				if (parser.equalsName("docPartPr")) {
					for (;;) {
						eventType = parser.next();
						if (eventType == 3 && parser.equalsName("docPartPr"))
							break;

						if (parser.getEventType() == 2
								&& parser.equalsName("name")) {
							String attributeValue = parser.getAttributeValue("w:val");

							if (ColorParser.hasText(attributeValue)) {
								name = attributeValue;
								break;
							}
						}
					}
				} else if (parser.equalsName("docPartBody"))
					value = readDocPartText(parser);
			}
		}

		if (name != null && value != null) {
			bookmarkStack.addElement(name);
			cellRanges.addElement(value);
		}
	}

	private String readDocPartText(XmlPullParser parser) throws Exception {
		String text = null;
		String valueString;

		for (;;) {
			int eventType = parser.next();
			if (eventType == 3 && parser.equalsName("docPartBody"))
				break;

			if (parser.getEventType() == 2 && parser.equalsName("t")) {
				eventType = parser.next();

				if (eventType == 4) {
					valueString = parser.getText();

					if (ColorParser.hasText(valueString))
						if (text == null)
							text = valueString;
						else
							text = text + valueString;
				}
			}
		}

		return text;
	}

	private void readOMathPara(XmlPullParser parser) throws Exception {
		String endName = parser.getNameINS();
		int alignment = -1;

		for (;;) {
			int eventType = parser.next();
			if (eventType == 3 && parser.equalsName(endName))
				break;

			if (parser.getEventType() == 2) {
				if (parser.equalsName("oMath")) {
					readMath(parser, alignment, true);
				} else if (parser.equalsName("oMathParaPr")) {
					for (;;) {
						eventType = parser.next();
						if (eventType == 3
								&& parser.equalsName("oMathParaPr"))
							break;

						if (parser.getEventType() == 2
								&& parser.equalsName("jc")) {
							String alignStr = parser.getAttributeValueINS("val");

							if (ColorParser.hasText(alignStr)) {
								if ("left".equals(alignStr))
									alignment = 0;
								else if ("center".equals(alignStr))
									alignment = 1;
								else if ("right".equals(alignStr))
									alignment = 2;
								else
									alignment = 3;
							}
						}
					}
				}
			}
		}
	}

	private void readMath(XmlPullParser parser, int alignment,
			boolean inline) throws Exception {
		flagBI = true;
		AttributeSet2 start = new AttributeSet2(
				DefaultValues.DEFAULT);
		styleSheet.setTypeCode(start, 10001);
		styleSheet.setFlagValue(start, inline);

		if (alignment != -1)
			styleSheet.setOffset(start, alignment);

		addText(start, String.valueOf('\u0011'));
		readElement(parser);
		AttributeSet2 end = new AttributeSet2(
				DefaultValues.DEFAULT);
		styleSheet.setTypeCode(end, 10006);
		addText(end, String.valueOf('\u0010'));
		styleSheet.setRef(start, idAllocator.allocate(position, false));
		flagBI = false;
		flagBK = false;
	}

	private void readEqArray(XmlPullParser parser) {
		try {
			int savedIndex = anchorIndex2;
			anchorLevels.addElement(anchor);
			anchorFlags.addElement(bracketRun);
			bracketRun = new AttributeSet2(DefaultValues.DEFAULT);
			anchor = new IntList();
			anchorIndex2 = idAllocator.allocate(position, true);
			AttributeSet2 menuStart = new AttributeSet2(DefaultValues.DEFAULT);
			styleSheet.setTypeCode(menuStart, 10002);
			styleSheet.setLayout(menuStart, 9);
			addText(menuStart, String.valueOf('\u0012'));
			boolean matched = false;
			String endName = parser.getNameINS();

			for (;;) {
				int eventType = parser.next();
				if (eventType == 3 && parser.equalsName(endName))
					break;

				if (parser.getEventType() == 2) {
					if (parser.equalsName("eqArrPr"))
						parseSpacingPr(parser, menuStart);
					else if (parser.equalsName("e")) {
						parseArgument(parser, 0);
						matched = true;
					}
				}
			}

			if (!matched)
				parseArgument(currentParser, 0);

			styleSheet.setCount(menuStart, anchor.toArray());
			applyPendingRunProps(menuStart);
			anchorIndex2 = savedIndex;
			anchor = (IntList) anchorLevels.removeAt(anchorLevels.size() - 1);
			bracketRun = (AttributeSet2) anchorFlags.removeAt(anchorFlags.size() - 1);
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	private boolean isHyperlink;

	private int fieldStart = -1;

	private IntList cacheN = new IntList();

    private boolean flagA1;

    private void parseSpacingPr(final XmlPullParser xmlPullParser, final AttributeSet2 attributeSet2) throws Exception {
        // Remembers the last accepted rSpRule value, and stays 0 if none was accepted, so that rSp
        // below can be range-checked against it.
        int n = 0;
        final String nameINS = xmlPullParser.getNameINS();
        // Reads events until the END_TAG with the starting element's name. Event 2 is START_TAG
        // and event 3 is END_TAG. A nested element with the same name must be consumed by its own
        // handler, or this loop stops early.
        while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName(nameINS)) {
            if (xmlPullParser.getEventType() == 2) {
                if (xmlPullParser.equalsName("ctrlPr")) {
                    this.parseRevisions(xmlPullParser);
                }
                else if (xmlPullParser.equalsName("baseJc")) {
                    final String attributeValueINS = xmlPullParser.getAttributeValueINS("val");
                    // Only top (0) and bottom (2) are stored. Any other value, including a missing
                    // one, leaves the base justification untouched.
                    if ("top".equals(attributeValueINS)) {
                        this.tableModel.setBaseJustification(attributeSet2, 0);
                    }
                    else {
                        if (!"bottom".equals(attributeValueINS)) {
                            continue;
                        }
                        this.tableModel.setBaseJustification(attributeSet2, 2);
                    }
                }
                else if (xmlPullParser.equalsName("maxDist")) {
                    final String attributeValueINS2 = xmlPullParser.getAttributeValueINS("val");
                    // Only "0" and "off" count as false. Any other value, including a missing val
                    // attribute (null), turns the flag on.
                    if ("0".equals(attributeValueINS2) || "off".equals(attributeValueINS2)) {
                        continue;
                    }
                    this.tableModel.setMaxDistance(attributeSet2, true);
                }
                else if (xmlPullParser.equalsName("objDist")) {
                    final String attributeValueINS3 = xmlPullParser.getAttributeValueINS("val");
                    if ("0".equals(attributeValueINS3) || "off".equals(attributeValueINS3)) {
                        continue;
                    }
                    this.tableModel.setObjectDistance(attributeSet2, true);
                }
                else if (xmlPullParser.equalsName("rSpRule")) {
                    final String attributeValueINS4 = xmlPullParser.getAttributeValueINS("val");
                    if (!ColorParser.hasText(attributeValueINS4)) {
                        continue;
                    }
                    final int c = NumberParser.parseInt(attributeValueINS4, 0);
                    // Rules outside 1..4, or values that parse to 0 or less, are ignored and leave
                    // n unchanged.
                    if (c <= 0 || c > 4) {
                        continue;
                    }
                    n = c;
                    this.tableModel.setRowSpacingRule(attributeSet2, c);
                }
                else {
                    if (!xmlPullParser.equalsName("rSp")) {
                        continue;
                    }
                    final String attributeValueINS5 = xmlPullParser.getAttributeValueINS("val");
                    if (!ColorParser.hasText(attributeValueINS5)) {
                        continue;
                    }
                    final int c2 = NumberParser.parseInt(attributeValueINS5, 0);
                    // rSp is kept only when a rule was read earlier in this element. With rule 3
                    // it must be 0..31680, and with rule 4 it must be 0..264. Under rules 1 or 2,
                    // or when rSp comes before rSpRule, it is dropped. For example, rule 3 keeps
                    // 31680 but drops 31681, and rule 4 drops 300.
                    if ((n != 3 || c2 < 0 || c2 > 31680) && (n != 4 || c2 < 0 || c2 > 264)) {
                        continue;
                    }
                    this.tableModel.setRowSpacing(attributeSet2, c2);
                }
            }
        }
    }

    /**
     * Appends one argument slot to the current anchor. It writes an opening run, then the content
     * read from parser, then a closing run of math type 10005. boxStyle is stored as the argument
     * role: the callers use 0 for a base, 1 for a superscript, 2 for a subscript and 4 for a
     * radical degree.
     */
    private void parseArgument(final XmlPullParser parser, final int boxStyle) throws Exception {
        // The start id is allocated before any content is read. The id's position in anchor is
        // therefore the argument's slot order inside the parent structure.
        this.anchor.add(this.idAllocator.allocate(this.position, true));
        final AttributeSet2 elem = new AttributeSet2(DefaultValues.DEFAULT);
        this.tableModel.setMathType(elem, 10003);
        this.tableModel.setArgumentRole(elem, boxStyle);
        // anchorIndex2 here is the id allocated by the enclosing structure parser, which links
        // this argument to it.
        this.tableModel.setParentIndex(elem, this.anchorIndex2);
        this.addText(elem, String.valueOf('\u0013'));
        // parser 为 null 时只生成空参数
        if (parser != null) {
            final String nameINS = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(nameINS)) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("argPr")) {
                        // Scans argPr up to its own end tag, looking only at argSz.
                        while (parser.next() != 3 || !parser.equalsName("argPr")) {
                            if (parser.getEventType() != 2 || !parser.equalsName("argSz")) {
                                continue;
                            }
                            final int c = NumberParser.parseInt(parser.getAttributeValueINS("val"), 0);
                            // Sizes outside -2..2 are ignored, which keeps the default.
                            if (c < -2 || c > 2) {
                                continue;
                            }
                            this.tableModel.setArgumentSize(elem, c);
                        }
                    }
                    else if (parser.equalsName("ctrlPr")) {
                        // Inside an argument, ctrlPr is skipped whole rather than read through
                        // parseRevisions as in the property elements.
                        parser.skipSubTree();
                    }
                    else {
                        // Every other child goes to handleElement, which may start nested
                        // structures. Those are read before this argument's end id is allocated.
                        this.handleElement(parser);
                    }
                }
            }
        }
        // Pending run properties are applied after the content is read, so they reflect what the
        // content left behind.
        this.applyPendingRunProps(elem);
        final AttributeSet2 elem2 = new AttributeSet2(DefaultValues.DEFAULT);
        this.tableModel.setMathType(elem2, 10005);
        this.applyPendingRunProps(elem2);
        this.addText(elem2, String.valueOf('\u0010'));
        // The end id is allocated only after the closing run. Anything nested inside this argument
        // is therefore allocated between the start and end ids.
        this.tableModel.setEndIndex(elem, this.idAllocator.allocate(this.position, false));
    }

    /**
     * Reads an acc element into an accent structure (type 11) with a single base argument. Errors
     * are logged and not rethrown.
     */
    private void parseAccent(final XmlPullParser xmlPullParser) {
        try {
            // Saved locally because nested structures read through parseArgument overwrite
            // anchorIndex2.
            final int anchorIndex2 = this.anchorIndex2;
            this.boxStack.addElement(this.anchor);
            this.elementStack.addElement(this.currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            // This id becomes the parent index of every argument added while this structure is
            // open.
            this.anchorIndex2 = this.idAllocator.allocate(this.position, true);
            boolean b = false;
            final AttributeSet2 elem = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(elem, 10002);
            this.tableModel.setStructureType(elem, 11);
            this.addText(elem, String.valueOf('\u0012'));
            final String nameINS = xmlPullParser.getNameINS();
            while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName(nameINS)) {
                if (xmlPullParser.getEventType() == 2) {
                    if (xmlPullParser.equalsName("accPr")) {
                        // Reads the accent character and control properties into the structure's
                        // own attribute set.
                        this.parseAccentChar(xmlPullParser, elem);
                    }
                    else {
                        if (!xmlPullParser.equalsName("e")) {
                            continue;
                        }
                        this.parseArgument(xmlPullParser, 0);
                        b = true;
                    }
                }
            }
            // With no e child, an empty base is still added, so an accent always has one argument.
            if (!b) {
                this.parseArgument(this.currentParser, 0);
            }
            // The child ids must be read from anchor before the saved anchor is popped back below.
            this.tableModel.setChildIndices(elem, this.anchor.toArray());
            this.applyPendingRunProps(elem);
            // Restores in the reverse order of the saves at the top of the method, so the boxStack
            // and elementStack stay paired.
            this.anchorIndex2 = anchorIndex2;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        }
        catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    private void parseAccentChar(final XmlPullParser parser, final AttributeSet2 elem) throws Exception {
        final String nameINS = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(nameINS)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("chr")) {
                    final String attributeValueINS = parser.getAttributeValueINS("val");
                    // A chr with no val leaves the accent character unchanged.
                    if (attributeValueINS == null) {
                        continue;
                    }
                    this.tableModel.setAccentChar(elem, this.firstChar(attributeValueINS));
                }
                else {
                    if (!parser.equalsName("ctrlPr")) {
                        continue;
                    }
                    this.parseRevisions(parser);
                }
            }
        }
    }

    /**
     * Reads an f element into a fraction structure. It always produces exactly two arguments,
     * numerator then denominator, with placeholders for any that are missing.
     */
    private void parseFraction(final XmlPullParser xmlPullParser) {
        try {
            final int anchorIndex2 = this.anchorIndex2;
            this.boxStack.addElement(this.anchor);
            this.elementStack.addElement(this.currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(this.position, true);
            boolean b = false;
            boolean b2 = false;
            final AttributeSet2 elem = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(elem, 10002);
            this.tableModel.setStructureType(elem, 0);
            // Starts at type 0. fPr can change it to 1, 2 or 3.
            this.tableModel.setFractionType(elem, 0);
            this.addText(elem, String.valueOf('\u0012'));
            final String nameINS = xmlPullParser.getNameINS();
            while (xmlPullParser.next() != 3 || !xmlPullParser.equalsName(nameINS)) {
                if (xmlPullParser.getEventType() == 2) {
                    if (xmlPullParser.equalsName("fPr")) {
                        this.parseFractionType(xmlPullParser, elem);
                    }
                    else if (xmlPullParser.equalsName("num")) {
                        this.parseArgument(xmlPullParser, 0);
                        b = true;
                    }
                    else {
                        if (!xmlPullParser.equalsName("den")) {
                            continue;
                        }
                        // A den with no num before it first gets an empty numerator, so the
                        // denominator stays in the second slot.
                        if (!b) {
                            this.parseArgument(this.currentParser, 0);
                        }
                        this.parseArgument(xmlPullParser, 0);
                        b2 = true;
                    }
                }
            }
            // With no den, a placeholder is added for each missing part, numerator first, so the
            // two-slot layout holds.
            if (!b2) {
                if (!b) {
                    this.parseArgument(this.currentParser, 0);
                }
                this.parseArgument(this.currentParser, 0);
            }
            this.tableModel.setChildIndices(elem, this.anchor.toArray());
            this.applyPendingRunProps(elem);
            this.anchorIndex2 = anchorIndex2;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        }
        catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Maps skw to 1, lin to 2 and noBar to 3. Any other value, including bar, keeps the 0 set by
     * parseFraction.
     */
    private void parseFractionType(final XmlPullParser parser, final AttributeSet2 elem) throws Exception {
        final String nameINS = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(nameINS)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("type")) {
                    final String attributeValueINS = parser.getAttributeValueINS("val");
                    if ("skw".equals(attributeValueINS)) {
                        this.tableModel.setFractionType(elem, 1);
                    }
                    else if ("lin".equals(attributeValueINS)) {
                        this.tableModel.setFractionType(elem, 2);
                    }
                    else {
                        if (!"noBar".equals(attributeValueINS)) {
                            continue;
                        }
                        this.tableModel.setFractionType(elem, 3);
                    }
                }
                else {
                    if (!parser.equalsName("ctrlPr")) {
                        continue;
                    }
                    this.parseRevisions(parser);
                }
            }
        }
    }

    /**
     * Reads a rad element into a radical structure (type 6) with two arguments: the degree (role
     * 4) first, then the base (role 0). Missing parts are filled in as empty arguments.
     */
    private void parseRadical(final XmlPullParser xp) {
        try {
            int index = this.anchorIndex2;
            this.boxStack.addElement(anchor);
            this.elementStack.addElement(currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(position, true);
            // degHidden and baseHidden only record that a deg or e child has already been read.
            // They are not read from radPr.
            boolean degHidden = false;
            boolean baseHidden = false;
            AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(attr, 10002);
            this.tableModel.setStructureType(attr, 6);
            addText(attr, String.valueOf('\u0012'));
            String name = xp.getNameINS();
            while (xp.next() != 3 || !xp.equalsName(name)) {
                if (xp.getEventType() != 2) {
                    continue;
                }
                if (xp.equalsName("radPr")) {
                    this.parseRadicalPr(xp, attr);
                } else if (xp.equalsName("deg")) {
                    this.parseArgument(xp, 4);
                    degHidden = true;
                } else if (xp.equalsName("e")) {
                    // An e that arrives before any deg gets an empty degree in front of it, so the
                    // degree always occupies the first slot.
                    if (!degHidden) {
                        this.parseArgument(this.currentParser, 4);
                    }
                    this.parseArgument(xp, 0);
                    baseHidden = true;
                }
            }
            // Fills in whichever of degree and base was never read, keeping the degree-then-base
            // order.
            if (!baseHidden) {
                if (!degHidden) {
                    this.parseArgument(this.currentParser, 4);
                }
                this.parseArgument(this.currentParser, 0);
            }
            this.tableModel.setChildIndices(attr, this.anchor.toArray());
            this.applyPendingRunProps(attr);
            this.anchorIndex2 = index;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Reads degHide with the same on/off rule: only "0" or "off" leaves the flag off.
     */
    private void parseRadicalPr(final XmlPullParser parser, final AttributeSet2 elem) throws Exception {
        final String nameINS = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(nameINS)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("degHide")) {
                    final String attributeValueINS = parser.getAttributeValueINS("val");
                    if ("0".equals(attributeValueINS) || "off".equals(attributeValueINS)) {
                        continue;
                    }
                    this.tableModel.setDegreeHidden(elem, true);
                }
                else {
                    if (!parser.equalsName("ctrlPr")) {
                        continue;
                    }
                    this.parseRevisions(parser);
                }
            }
        }
    }

    /**
     * Reads an sSup element into a structure of type 2 with a base (role 0) followed by a
     * superscript (role 1).
     */
    private void parseSuperscript(final XmlPullParser xp) {
        try {
            int index = this.anchorIndex2;
            this.boxStack.addElement(anchor);
            this.elementStack.addElement(currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(position, true);
            boolean baseHidden = false;
            boolean supHidden = false;
            AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(attr, 10002);
            this.tableModel.setStructureType(attr, 2);
            addText(attr, String.valueOf('\u0012'));
            String name = xp.getNameINS();
            while (xp.next() != 3 || !xp.equalsName(name)) {
                if (xp.getEventType() != 2) {
                    continue;
                }
                if (xp.equalsName("sSupPr")) {
                    // The sSupPr loop ends at its own end tag and acts only on ctrlPr children.
                    while (xp.next() != 3 || !xp.equalsName("sSupPr")) {
                        if (xp.getEventType() != 2 || !xp.equalsName("ctrlPr")) {
                            continue;
                        }
                        this.parseRevisions(xp);
                    }
                } else if (xp.equalsName("e")) {
                    this.parseArgument(xp, 0);
                    baseHidden = true;
                } else if (xp.equalsName("sup")) {
                    // A sup that arrives before e gets an empty base inserted first, so the base
                    // stays in slot 0.
                    if (!baseHidden) {
                        this.parseArgument(this.currentParser, 0);
                    }
                    this.parseArgument(xp, 1);
                    supHidden = true;
                }
            }
            // If sup never came, the missing base and superscript are filled in, in slot order.
            if (!supHidden) {
                if (!baseHidden) {
                    this.parseArgument(this.currentParser, 0);
                }
                this.parseArgument(this.currentParser, 1);
            }
            this.tableModel.setChildIndices(attr, this.anchor.toArray());
            this.applyPendingRunProps(attr);
            this.anchorIndex2 = index;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Reads an sSub element into a structure of type 3 with a base (role 0) followed by a
     * subscript (role 2). Placeholders follow the same rules as parseSuperscript.
     */
    private void parseSubscript(final XmlPullParser xp) {
        try {
            int index = this.anchorIndex2;
            this.boxStack.addElement(anchor);
            this.elementStack.addElement(currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(position, true);
            boolean baseHidden = false;
            boolean subHidden = false;
            AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(attr, 10002);
            this.tableModel.setStructureType(attr, 3);
            addText(attr, String.valueOf('\u0012'));
            String name = xp.getNameINS();
            while (xp.next() != 3 || !xp.equalsName(name)) {
                if (xp.getEventType() != 2) {
                    continue;
                }
                if (xp.equalsName("sSubPr")) {
                    while (xp.next() != 3 || !xp.equalsName("sSubPr")) {
                        if (xp.getEventType() != 2 || !xp.equalsName("ctrlPr")) {
                            continue;
                        }
                        this.parseRevisions(xp);
                    }
                } else if (xp.equalsName("e")) {
                    this.parseArgument(xp, 0);
                    baseHidden = true;
                } else if (xp.equalsName("sub")) {
                    if (!baseHidden) {
                        this.parseArgument(this.currentParser, 0);
                    }
                    this.parseArgument(xp, 2);
                    subHidden = true;
                }
            }
            if (!subHidden) {
                if (!baseHidden) {
                    this.parseArgument(this.currentParser, 0);
                }
                this.parseArgument(this.currentParser, 2);
            }
            this.tableModel.setChildIndices(attr, this.anchor.toArray());
            this.applyPendingRunProps(attr);
            this.anchorIndex2 = index;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Reads an sSubSup element into a structure of type 4 with three slots in the fixed order
     * base, subscript, superscript. Every slot that was not read before a later one gets an empty
     * argument.
     */
    private void parseSubSup(final XmlPullParser xp) {
        try {
            int index = this.anchorIndex2;
            this.boxStack.addElement(anchor);
            this.elementStack.addElement(currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(position, true);
            boolean baseHidden = false;
            boolean subHidden = false;
            boolean supHidden = false;
            AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(attr, 10002);
            this.tableModel.setStructureType(attr, 4);
            addText(attr, String.valueOf('\u0012'));
            String name = xp.getNameINS();
            while (xp.next() != 3 || !xp.equalsName(name)) {
                if (xp.getEventType() != 2) {
                    continue;
                }
                if (xp.equalsName("sSubSupPr")) {
                    this.parseSubSupPr(xp, attr);
                } else if (xp.equalsName("e")) {
                    this.parseArgument(xp, 0);
                    baseHidden = true;
                } else if (xp.equalsName("sub")) {
                    if (!baseHidden) {
                        this.parseArgument(this.currentParser, 0);
                    }
                    this.parseArgument(xp, 2);
                    subHidden = true;
                } else if (xp.equalsName("sup")) {
                    // A sup with no sub before it first fills the base (if needed) and the
                    // subscript. For example, a lone sup produces the slots empty base, empty
                    // subscript, then sup.
                    if (!subHidden) {
                        if (!baseHidden) {
                            this.parseArgument(this.currentParser, 0);
                        }
                        this.parseArgument(this.currentParser, 2);
                    }
                    this.parseArgument(xp, 1);
                    supHidden = true;
                }
            }
            // The after-loop fill uses the same cascade, so a structure with no children still
            // ends with three empty arguments.
            if (!supHidden) {
                if (!subHidden) {
                    if (!baseHidden) {
                        this.parseArgument(this.currentParser, 0);
                    }
                    this.parseArgument(this.currentParser, 2);
                }
                this.parseArgument(this.currentParser, 1);
            }
            this.tableModel.setChildIndices(attr, this.anchor.toArray());
            this.applyPendingRunProps(attr);
            this.anchorIndex2 = index;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Reads ctrlPr and alnScr. alnScr is on unless its val is "0" or "off".
     */
    private void parseSubSupPr(final XmlPullParser parser, final AttributeSet2 elem) throws Exception {
        final String nameINS = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(nameINS)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("ctrlPr")) {
                    this.parseRevisions(parser);
                }
                else {
                    if (!parser.equalsName("alnScr")) {
                        continue;
                    }
                    final String attributeValueINS = parser.getAttributeValueINS("val");
                    if ("0".equals(attributeValueINS) || "off".equals(attributeValueINS)) {
                        continue;
                    }
                    this.tableModel.setAlignScripts(elem, true);
                }
            }
        }
    }

    /**
     * Reads an sPre element into a structure of type 5. Here the slot order is subscript,
     * superscript, base, because the scripts come before the base.
     */
    private void parsePreSubSup(final XmlPullParser xp) {
        try {
            int index = this.anchorIndex2;
            this.boxStack.addElement(anchor);
            this.elementStack.addElement(currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(position, true);
            boolean baseHidden = false;
            boolean subHidden = false;
            boolean supHidden = false;
            AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(attr, 10002);
            this.tableModel.setStructureType(attr, 5);
            addText(attr, String.valueOf('\u0012'));
            String name = xp.getNameINS();
            while (xp.next() != 3 || !xp.equalsName(name)) {
                if (xp.getEventType() != 2) {
                    continue;
                }
                if (xp.equalsName("sPrePr")) {
                    while (xp.next() != 3 || !xp.equalsName("sPrePr")) {
                        if (xp.getEventType() != 2 || !xp.equalsName("ctrlPr")) {
                            continue;
                        }
                        this.parseRevisions(xp);
                    }
                } else if (xp.equalsName("sub")) {
                    this.parseArgument(xp, 2);
                    subHidden = true;
                } else if (xp.equalsName("sup")) {
                    // A sup that arrives first gets an empty subscript ahead of it.
                    if (!subHidden) {
                        this.parseArgument(this.currentParser, 2);
                    }
                    this.parseArgument(xp, 1);
                    supHidden = true;
                } else if (xp.equalsName("e")) {
                    // An e that arrives first gets empty subscript and superscript slots, so the
                    // base lands in the third slot.
                    if (!supHidden) {
                        if (!subHidden) {
                            this.parseArgument(this.currentParser, 2);
                        }
                        this.parseArgument(this.currentParser, 1);
                    }
                    this.parseArgument(xp, 0);
                    baseHidden = true;
                }
            }
            // When no e was read, every missing slot is filled, so there are always three
            // arguments.
            if (!baseHidden) {
                if (!supHidden) {
                    if (!subHidden) {
                        this.parseArgument(this.currentParser, 2);
                    }
                    this.parseArgument(this.currentParser, 1);
                }
                this.parseArgument(this.currentParser, 0);
            }
            this.tableModel.setChildIndices(attr, this.anchor.toArray());
            this.applyPendingRunProps(attr);
            this.anchorIndex2 = index;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Reads a nary element into a structure of type 7 with slots in the order subscript (role 2),
     * superscript (role 1), base (role 0), filling each missing slot like parsePreSubSup.
     */
    private void parseNary(final XmlPullParser xp) {
        try {
            int index = this.anchorIndex2;
            this.boxStack.addElement(anchor);
            this.elementStack.addElement(currentElement);
            this.currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            this.anchor = new IntList();
            this.anchorIndex2 = this.idAllocator.allocate(position, true);
            boolean baseHidden = false;
            boolean subHidden = false;
            boolean supHidden = false;
            AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
            this.tableModel.setMathType(attr, 10002);
            this.tableModel.setStructureType(attr, 7);
            // Limit location starts at 1. This default must be set before naryPr is read, since
            // the chr and limLoc entries there overwrite it.
            this.tableModel.setLimitLocation(attr, 1);
            addText(attr, String.valueOf('\u0012'));
            String name = xp.getNameINS();
            while (xp.next() != 3 || !xp.equalsName(name)) {
                if (xp.getEventType() != 2) {
                    continue;
                }
                if (xp.equalsName("naryPr")) {
                    this.parseNaryPr(xp, attr);
                } else if (xp.equalsName("sub")) {
                    this.parseArgument(xp, 2);
                    subHidden = true;
                } else if (xp.equalsName("sup")) {
                    // A sup with no sub before it gets an empty subscript in the first slot.
                    if (!subHidden) {
                        this.parseArgument(this.currentParser, 2);
                    }
                    this.parseArgument(xp, 1);
                    supHidden = true;
                } else if (xp.equalsName("e")) {
                    // An e that arrives first gets empty subscript and superscript slots before
                    // it.
                    if (!supHidden) {
                        if (!subHidden) {
                            this.parseArgument(this.currentParser, 2);
                        }
                        this.parseArgument(this.currentParser, 1);
                    }
                    this.parseArgument(xp, 0);
                    baseHidden = true;
                }
            }
            // Always leaves three arguments, even when the element has no children.
            if (!baseHidden) {
                if (!supHidden) {
                    if (!subHidden) {
                        this.parseArgument(this.currentParser, 2);
                    }
                    this.parseArgument(this.currentParser, 1);
                }
                this.parseArgument(this.currentParser, 0);
            }
            this.tableModel.setChildIndices(attr, this.anchor.toArray());
            this.applyPendingRunProps(attr);
            this.anchorIndex2 = index;
            this.anchor = (IntList) this.boxStack.remove(this.boxStack.size() - 1);
            this.currentElement = (AttributeSet2) this.elementStack.remove(this.elementStack.size() - 1);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Reads nary properties. chr and limLoc both set the limit location, so whichever of them
     * appears later in the element wins.
     */
    private void parseNaryPr(final XmlPullParser parser, final AttributeSet2 elem) throws Exception {
        final String nameINS = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(nameINS)) {
            if (parser.getEventType() == 2) {
                if (parser.equalsName("chr")) {
                    final String attributeValueINS = parser.getAttributeValueINS("val");
                    // A chr with no val keeps both the n-ary character and the default limit
                    // location.
                    if (attributeValueINS == null) {
                        continue;
                    }
                    final char firstChar = this.firstChar(attributeValueINS);
                    this.tableModel.setNaryChar(elem, firstChar);
                    // 积分号保留上下标位置
                    if (firstChar >= '\u222b' && firstChar <= '\u2233') {
                        continue;
                    }
                    // For example, U+2211 lies outside U+222B..U+2233, so the limit location
                    // becomes 0.
                    this.tableModel.setLimitLocation(elem, 0);
                }
                else if (parser.equalsName("limLoc")) {
                    final String attributeValueINS2 = parser.getAttributeValueINS("val");
                    // Values rejected by ColorParser.isNotEmpty, and values other than undOvr (0)
                    // or subSup (1), leave the limit location as it was.
                    if (!ColorParser.hasText(attributeValueINS2)) {
                        continue;
                    }
                    if ("undOvr".equals(attributeValueINS2)) {
                        this.tableModel.setLimitLocation(elem, 0);
                    }
                    else {
                        if (!"subSup".equals(attributeValueINS2)) {
                            continue;
                        }
                        this.tableModel.setLimitLocation(elem, 1);
                    }
                }
                else if (parser.equalsName("subHide")) {
                    final String attributeValueINS3 = parser.getAttributeValueINS("val");
                    // subHide, supHide and grow share the on/off rule: only "0" or "off" keeps the
                    // flag off, and a missing val turns it on.
                    if ("0".equals(attributeValueINS3) || "off".equals(attributeValueINS3)) {
                        continue;
                    }
                    this.tableModel.setSubscriptHidden(elem, true);
                }
                else if (parser.equalsName("supHide")) {
                    final String attributeValueINS4 = parser.getAttributeValueINS("val");
                    if ("0".equals(attributeValueINS4) || "off".equals(attributeValueINS4)) {
                        continue;
                    }
                    this.tableModel.setSuperscriptHidden(elem, true);
                }
                else if (parser.equalsName("grow")) {
                    final String attributeValueINS5 = parser.getAttributeValueINS("val");
                    if ("0".equals(attributeValueINS5) || "off".equals(attributeValueINS5)) {
                        continue;
                    }
                    this.tableModel.setGrow(elem, true);
                }
                else {
                    if (!parser.equalsName("ctrlPr")) {
                        continue;
                    }
                    this.parseRevisions(parser);
                }
            }
        }
    }

    private Vector elementList = new Vector<>();

    private int itemCount;

    private boolean stateFlag;

    private int tableDepth;

    /**
     * Process function elements. Parses function name and argument.
     * Parser event types: 2 is a start tag, 3 is an end tag.
     *
     * @param parser XmlPullParser
     */
    private void parseFunction(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            // The parent's anchor list and currentElement go onto boxStack and elementStack, and
            // anchorIndex2 is kept in a local. A nested structure reached through parseArgument
            // then collects children into its own fresh lists. Each push is undone by the matching
            // removal at the end.
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);

            anchor = new IntList();

            // The id is allocated before any child is parsed, so every child is read while
            // anchorIndex2 names this element.
            this.anchorIndex2 = idAllocator.allocate(position, true);
            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            // Every structure parsed here starts as the same element type. setObjectKind then
            // tells the structures apart.
            tableModel.setMathType(attrs, 10002);

            tableModel.setStructureType(attrs, 10);
            addText(attrs, String.valueOf('\u0012'));

            // function name
            boolean eventHandled = false;
            // argument
            boolean fArgument = false;
            String patternName = parser.getNameINS();

            // Reads events until the end tag that has this element's name. Only start tags are
            // acted on, and children that no branch handles are walked through event by event.
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("funcPr")){
                        // Inside funcPr only ctrlPr is acted on. The loop reads on to the closing
                        // funcPr so that its children are not taken as fName or e.
                        while ((parser.next() != 3 || !parser.equalsName("funcPr"))){
                            if(parser.getEventType() == 2){
                                if(parser.equalsName("ctrlPr")){
                                    parseRevisions(parser);
                                }
                            }
                        }
                    }else if (parser.equalsName("fName")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    } else if (parser.equalsName("e")) {
                        // a missing function name gets an argument from the stored parser
                        if(eventHandled == false){
                            this.parseArgument(currentParser, 0);
                        }
                        this.parseArgument(parser, 0);
                        fArgument = true;
                    }
                }
            }

            // no argument element: add one from the stored parser
            if(fArgument == false){
                if(eventHandled == false){
                    this.parseArgument(currentParser, 0);
                }
                this.parseArgument(currentParser, 0);
            }

            // Runs only after the loop and the fallbacks, so the child list holds every slot added
            // while this element's anchor was current, including the ones taken from
            // currentParser.
            tableModel.setChildIndices(attrs, anchor.toArray());

            // Called before the saved state is restored, so it still runs while this element's
            // anchor, currentElement and anchorIndex2 are current.
            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            // Pops in the reverse order of the pushes at the start. Leaving out either removal
            // would leave boxStack and elementStack out of step with the nesting.
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Process box function elements. Parses box properties.
     *
     * @param parser XmlPullParser
     */
    private void parseBox(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);

            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);
            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.setMathType(attrs, 10002);
            tableModel.setStructureType(attrs, 1);
            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if (parser.equalsName("boxPr")) {
                        // Changes the kind set above or sets the break and alignment on attrs.
                        // These take effect because attrs is stored only after the loop.
                        this.readBoxProps(parser, attrs);
                    } else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }
                }
            }
            // no argument element: add one from the stored parser
            if (eventHandled == false) {
                this.parseArgument(currentParser, 0);
            }
            // Stores the children only after the loop and the fallback, so an element without e
            // still ends up with its one argument slot.
            tableModel.setChildIndices(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Reads box properties (operator kind, break, alignment) from XML.
     *
     * @param parser        XML parser
     * @param attributeSet2 attribute set of the box
     */
    private void readBoxProps(XmlPullParser parser, AttributeSet2 attributeSet2)
            throws Exception {
        String patternName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(patternName)) {
            if (parser.getEventType() == 2) {
                 if (parser.equalsName("ctrlPr")) {
                    parseRevisions(parser);
                } else if (parser.equalsName("diff")) {
                    String val = parser.getAttributeValueINS("val");
                    // The flag is off only for "0" or "off". Any other value, and also a missing
                    // attribute, turns it on.
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    // If both diff and opEmu are switched on, the later one in the document
                    // decides the kind, since each overwrites the kind given in parseBox.
                    tableModel.setStructureType(attributeSet2, 18);
                } else if (parser.equalsName("opEmu")) {
                    String val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setStructureType(attributeSet2, 19);
                } else if (parser.equalsName("brk")) {
                    // Unlike the other flags, brk sets the break whatever its val is.
                    tableModel.setBreak(attributeSet2, true);
                } else if (parser.equalsName("aln")) {
                    String val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    } else {
                        tableModel.setAlign(attributeSet2, true);
                    }
                }
            }
        }
    }

    /**
     * Process bar function elements. Parses overline/underline properties.
     *
     * @param parser XmlPullParser
     */
    private void parseBar(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);

            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);
            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.setMathType(attrs, 10002);
            tableModel.setStructureType(attrs, 16);
            // The default position is 1. readBarProps changes it to 0 only for pos="top", and any
            // other value keeps 1.
            tableModel.setPosition(attrs, 1);

            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("barPr")){
                        this.readBarProps(parser, attrs);
                    }else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }
                }
            }
            // no argument element: add one from the stored parser
            if (eventHandled == false) {
                this.parseArgument(currentParser, 0);
            }
            tableModel.setChildIndices(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Reads bar properties (overline position) from XML.
     *
     * @param parser        XML parser
     * @param attributeSet2 attribute set of the bar
     */
    private void readBarProps(XmlPullParser parser, AttributeSet2 attributeSet2)
            throws Exception {
        String patternName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(patternName)) {
            if (parser.getEventType() == 2) {
                 if (parser.equalsName("ctrlPr")) {
                    parseRevisions(parser);
                } else if(parser.equalsName("pos")){
                    String val = parser.getAttributeValueINS("val");
                    // Only the exact value "top" changes the position. "bot", a missing value or
                    // any other value keeps the default set in parseBar.
                    if("top".equals(val)){
                        tableModel.setPosition(attributeSet2, 0);
                    }
                }
            }
        }
    }

    /**
     * Process borderBox function elements. Parses border sides visibility.
     *
     * @param parser XmlPullParser
     */
    private void parseBorderBox(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);

            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);
            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.setMathType(attrs, 10002);
            tableModel.setStructureType(attrs, 15);
            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("borderBoxPr")){
                        this.readBorderBoxProps(parser, attrs);
                    }else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }
                }
            }
            // no argument element: add one from the stored parser
            if (eventHandled == false) {
                this.parseArgument(currentParser, 0);
            }
            tableModel.setChildIndices(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Reads border box properties (hidden sides and strike lines) from XML.
     *
     * @param parser        XML parser
     * @param attributeSet2 attribute set of the border box
     */
    private void readBorderBoxProps(XmlPullParser parser, AttributeSet2 attributeSet2)
            throws Exception {
        String patternName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(patternName)) {
            if (parser.getEventType() == 2) {
                String val = null;
                if(parser.equalsName("hideTop")){
                    val = parser.getAttributeValueINS("val");
                    // Each side or strike flag stays unset unless its element appears. Once
                    // present, it is set for any val except "0" or "off", including when val is
                    // missing.
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setHideTop(attributeSet2, true);
                } else if(parser.equalsName("hideBot")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setHideBot(attributeSet2, true);
                } else if(parser.equalsName("hideLeft")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setHideLeft(attributeSet2, true);
                } else if(parser.equalsName("hideRight")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setHideRight(attributeSet2, true);
                } else if(parser.equalsName("strikeH")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setStrikeH(attributeSet2, true);
                } else if(parser.equalsName("strikeV")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setStrikeV(attributeSet2, true);
                } else if(parser.equalsName("strikeBLTR")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setStrikeBLTR(attributeSet2, true);
                } else if(parser.equalsName("strikeTLBR")){
                    val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        continue;
                    }
                    tableModel.setStrikeTLBR(attributeSet2, true);
                } else if (parser.equalsName("ctrlPr")) {
                    parseRevisions(parser);
                }
            }
        }
    }

    /**
     * Process group character elements.
     * Parses character, position, vertical justification.
     *
     * @param parser XmlPullParser
     */
    private void parseGroupChar(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);

            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.setMathType(attrs, 10002);
            tableModel.setStructureType(attrs, 12);
            // Defaults are position 1 and vertical justification 0. readGroupCharProps changes
            // them only for pos="top" and vertJc="bot".
            tableModel.setPosition(attrs, 1);
            tableModel.setVertJc(attrs, 0);

            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("groupChrPr")){
                        this.readGroupCharProps(parser, attrs);
                    }else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }
                }
            }
            // no argument element: add one from the stored parser
            if (eventHandled == false) {
                this.parseArgument(currentParser, 0);
            }
            tableModel.setChildIndices(attrs, anchor.toArray());
            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Reads group character properties from XML.
     *
     * @param parser        XML parser
     * @param attributeSet2 attribute set of the group character
     */
    private void readGroupCharProps(XmlPullParser parser, AttributeSet2 attributeSet2)
            throws Exception {
        String patternName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(patternName)) {
            if (parser.getEventType() == 2) {
                if(parser.equalsName("chr")){
                    String val = parser.getAttributeValueINS("val");
                    // A chr without val keeps any character already set. An empty val gives '\0',
                    // and a longer one keeps only its first character, e.g. "ab" gives 'a'.
                    if (val != null) {
                        tableModel.setChar(attributeSet2, firstChar(val));
                    }
                }else if(parser.equalsName("pos")){
                    String val = parser.getAttributeValueINS("val");
                    if("top".equals(val)){
                        tableModel.setPosition(attributeSet2, 0);
                    }
                }else if(parser.equalsName("vertJc")){
                    String val = parser.getAttributeValueINS("val");
                    if("bot".equals(val)){
                        tableModel.setVertJc(attributeSet2, 1);
                    }
                }else if (parser.equalsName("ctrlPr")) {
                    parseRevisions(parser);
                }
            }
        }
    }

    /**
     * Process upper limit elements.
     *
     * @param parser XmlPullParser
     */
    private void parseLimUpp(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);

            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.setMathType(attrs, 10002);
            tableModel.setStructureType(attrs, 13);
            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            boolean eventHandled2 = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("limUppPr")){
                        while ((parser.next() != 3 || !parser.equalsName("limUppPr"))){
                            if(parser.getEventType() == 2){
                                if(parser.equalsName("ctrlPr")){
                                    parseRevisions(parser);
                                }
                            }
                        }
                    }else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }else if (parser.equalsName("lim")) {
                        // A lim met before any e first gets its base from currentParser, keeping
                        // the base ahead of the limit in the child list.
                        if (eventHandled == false) {
                            this.parseArgument(currentParser, 0);
                        }
                        this.parseArgument(parser, 3);
                        eventHandled2=true;
                    }
                }
            }

            // no limit element: add base and limit from the stored parser
            if (eventHandled2 == false) {
                if (eventHandled == false) {
                    this.parseArgument(currentParser, 0);
                }
                this.parseArgument(currentParser, 3);
            }
            tableModel.setChildIndices(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Process lower limit elements.
     *
     * @param parser XmlPullParser
     */
    private void parseLimLow(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);

            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.setMathType(attrs, 10002);
            tableModel.setStructureType(attrs, 14);
            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            boolean eventHandled2 = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("limLowPr")){
                        while ((parser.next() != 3 || !parser.equalsName("limLowPr"))){
                            if(parser.getEventType() == 2){
                                if (parser.equalsName("ctrlPr")) {
                                    parseRevisions(parser);
                                }
                            }
                        }
                    }else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }else if (parser.equalsName("lim")) {
                        // As in parseLimUpp, a lim that precedes any e is given a base from
                        // currentParser first, so the order stays base then limit.
                        if (eventHandled == false) {
                            this.parseArgument(currentParser, 0);
                        }
                        this.parseArgument(parser, 3);
                        eventHandled2=true;
                    }
                }
            }

            // no limit element: add base and limit from the stored parser
            if (eventHandled2 == false) {
                if (eventHandled == false) {
                    this.parseArgument(currentParser, 0);
                }
                this.parseArgument(currentParser, 3);
            }
            tableModel.setChildIndices(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Process delimiter/bracket elements (parentheses, braces, etc.).
     * Parses begin/end characters, grow, shape properties.
     *
     * @param parser XmlPullParser
     */
    private void parseDelimiter(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);

            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.setMathType(attrs, 10002);

            tableModel.setStructureType(attrs, 8);
            // Grow starts switched on. readDelimiterProps turns it off only for an explicit grow
            // val of "0" or "off", so a grow element without val keeps it on.
            tableModel.setGrow(attrs, true);
            addText(attrs, String.valueOf('\u0012'));

            boolean eventHandled = false;
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("dPr")){
                        this.readDelimiterProps(parser, attrs);
                    }else if (parser.equalsName("e")) {
                        this.parseArgument(parser, 0);
                        eventHandled = true;
                    }
                }
            }

            // no argument element: add one from the stored parser
            if (eventHandled == false) {
                this.parseArgument(currentParser, 0);
            }
            tableModel.setChildIndices(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;
            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);

        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    /**
     * Reads delimiter properties (characters, grow, shape) from XML.
     *
     * @param parser        XML parser
     * @param attributeSet2 attribute set of the delimiter
     */
    private void readDelimiterProps(XmlPullParser parser,
                                    AttributeSet2 attributeSet2) throws Exception {
        String patternName = parser.getNameINS();
        while (parser.next() != 3 || !parser.equalsName(patternName)) {
            if (parser.getEventType() == 2) {
                if(parser.equalsName("begChr")){
                    String val = parser.getAttributeValueINS("val");
                    // A missing val keeps the current begin character. Only the first character of
                    // the value is used, e.g. "((" gives '('.
                    if (val != null) {
                        tableModel.setBegChar(attributeSet2, firstChar(val));
                    }
                }else if(parser.equalsName("endChr")){
                    String val = parser.getAttributeValueINS("val");
                    if (val != null) {
                        tableModel.setEndChar(attributeSet2, firstChar(val));
                    }
                }else if(parser.equalsName("grow")){
                    String val = parser.getAttributeValueINS("val");
                    if ("0".equals(val) || "off".equals(val)) {
                        tableModel.setGrow(attributeSet2, false);
                    }
                }else if(parser.equalsName("shp")){
                    String val = parser.getAttributeValueINS("val");
                    // Only the exact value "match" sets shape matching. Any other value leaves the
                    // setting as it was.
                    if ("match".equals(val)) {
                        tableModel.setShapeMatch(attributeSet2, true);
                    }
                } else if (parser.equalsName("ctrlPr")) {
                    parseRevisions(parser);
                }
            }
        }
    }

    // an empty string gives the null character, otherwise the first character
    private char firstChar(String val) {
        return "".equals(val) ? '\0' : val.charAt(0);
    }

    /**
     * Process matrix elements. Parses rows, columns, alignment.
     *
     * @param parser XmlPullParser
     */
    private void parseMatrix(XmlPullParser parser) {
        try {
            int saveParentIndex = this.anchorIndex2;
            boxStack.addElement(anchor);
            elementStack.addElement(currentElement);
            currentElement = new AttributeSet2(DefaultValues.DEFAULT);
            anchor = new IntList();

            this.anchorIndex2 = idAllocator.allocate(position, true);

            AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
            tableModel.setMathType(attrs, 10002);
            tableModel.setStructureType(attrs, 17);
            addText(attrs, String.valueOf('\u0012'));

            int maxRows = 0;
            int maxCols = 0;

            ArrayList alignList = new ArrayList();
            String patternName = parser.getNameINS();
            while (parser.next() != 3 || !parser.equalsName(patternName)) {
                if (parser.getEventType() == 2) {
                    if(parser.equalsName("mPr")){
                        // Fills alignList with the column alignments that are applied after all
                        // rows are counted.
                        this.parseParagraphProps(parser, attrs, alignList);
                    }else if (parser.equalsName("mr")) {
                        // Rows are counted by mr elements, even a row with no cells.
                        ++maxRows;

                        // Cells are counted only from e start tags seen inside this row. Each one
                        // adds one child through parseArgument.
                        int col = 0;
                        while (parser.next() != 3 || !parser.equalsName("mr")) {
                            if (parser.getEventType() == 2 && parser.equalsName("e")) {
                                this.parseArgument(parser, 0);
                                ++col;
                            }
                        }
                        // The column count is the widest row. Shorter rows are not padded, so the
                        // child list holds exactly the cells that were present.
                        if (maxCols < col) {
                            maxCols = col;
                        }
                    }
                }
            }

            // A matrix without mr rows keeps the model's default row and column counts and gets no
            // alignment array.
            if (maxRows > 0) {
                tableModel.setRowCount(attrs, maxRows);
            }

            if (maxCols > 0) {
                tableModel.setColCount(attrs, maxCols);
                // One alignment byte per column. Values come from mPr in order, and columns past
                // the end of alignList get 1, e.g. three columns with alignList [0] give {0, 1,
                // 1]. Entries past maxCols are dropped.
                byte[] align = new byte[maxCols];
                int alignSize = alignList.size();
                for (int i = 0; i < maxCols; i++) {
                    if (i < alignSize) {
                        // Entries of alignList must be Byte objects. Any other type throws here,
                        // and the exception is logged by the catch below.
                        align[i] = ((Byte) alignList.get(i)).byteValue();
                    }else{
                        align[i] = 1;
                    }
                }
                tableModel.setMatrixAlign(attrs, align);
            }

            tableModel.setChildIndices(attrs, anchor.toArray());

            applyPendingRunProps(attrs);
            // restore temporary values
            this.anchorIndex2 = saveParentIndex;

            anchor = (IntList) boxStack.remove(boxStack.size() - 1);
            currentElement = (AttributeSet2) elementStack
                    .remove(elementStack.size() - 1);
        } catch (Exception sx) {
            ObjectLayouter.logException(sx);
        }
    }

    private boolean inMainStory;

    private int lineIndex = 251;

    private boolean pendingAnnotation;

    private ArrayList pendingList = new ArrayList();

    private int auxCount;

    private boolean markRunKind;

    private boolean hasPendingRunProps;

private void parseParagraphProps(XmlPullParser parser, AttributeSet2 is, ArrayList alignments) throws Exception {
    int rowSpacingRule = 0, colGapRule = 0;
    String w_pPr = parser.getNameINS();
    while (parser.next() != 3 || !parser.equalsName(w_pPr)) {
        if (parser.getEventType() == 2) {
            if (parser.equalsName("baseJc")) {
                String s = parser.getAttributeValueINS("val");
                if ("top".equals(s)) {
                    tableModel.setBaseJustification(is, 0);
                } else if ("bottom".equals(s)) {
                    tableModel.setBaseJustification(is, 2);
                }
            } else if (parser.equalsName("mcs")) {
                parseMarkupCompat(parser, is, alignments);
            } else if (parser.equalsName("ctrlPr")) {
                parseRevisions(parser);
            } else if (parser.equalsName("rSpRule")) {
                String s = parser.getAttributeValueINS("val");
                if (ColorParser.hasText(s)) {
                    int v = NumberParser.parseInt(s, 0);
                    if (v > 0 && v <= 4) {
                        rowSpacingRule = v;
                        tableModel.setRowSpacingRule(is, v);
                    }
                }
            } else if (parser.equalsName("rSp")) {
                String s = parser.getAttributeValueINS("val");
                if (ColorParser.hasText(s)) {
                    int v = NumberParser.parseInt(s, 0);
                    if ((rowSpacingRule == 3 && v >= 0 && v <= 31680) || (rowSpacingRule == 4 && v >= 0 && v <= 264))
                        tableModel.setRowSpacing(is, v);
                }
            } else if (parser.equalsName("cSp")) {
                String s = parser.getAttributeValueINS("val");
                if (ColorParser.hasText(s)) {
                    int v = NumberParser.parseInt(s, 0);
                    if (v >= 0 && v <= 31680) tableModel.setColumnSpacing(is, v);
                }
            } else if (parser.equalsName("cGpRule")) {
                String s = parser.getAttributeValueINS("val");
                if (ColorParser.hasText(s)) {
                    int v = NumberParser.parseInt(s, 0);
                    if (v > 0 && v <= 4) {
                        colGapRule = v;
                        tableModel.setColumnGapRule(is, v);
                    }
                }
            } else if (parser.equalsName("cGp")) {
                String s = parser.getAttributeValueINS("val");
                if (ColorParser.hasText(s)) {
                    int v = NumberParser.parseInt(s, 0);
                    if ((colGapRule == 3 && v >= 0 && v <= 31680) || (colGapRule == 4 && v >= 0 && v <= 264))
                        tableModel.setColumnGap(is, v);
                }
            } else if (parser.equalsName("plcHide")) {
                String s = parser.getAttributeValueINS("val");
                if (!"0".equals(s) && !"off".equals(s)) tableModel.setPlaceholderHidden(is, true);
            }
        }
    }
}

private void parseMarkupCompat(XmlPullParser parser, AttributeSet2 attrs, ArrayList alignments) throws Exception {
    String w_markupCompat = parser.getNameINS();
    while (true) {
        if (parser.next() == 3 && parser.equalsName(w_markupCompat)) break;
        if (parser.getEventType() == 2 && parser.equalsName("mc")) {
            while (parser.next() != 3 || !parser.equalsName("mc")) {
                if (parser.getEventType() == 2 && parser.equalsName("mcPr"))
                    parseMcPr(parser, attrs, alignments);
            }
        }
    }
}

private void parseMcPr(XmlPullParser parser, AttributeSet2 attrs, ArrayList alignments) throws Exception {
    int align = 1, columns = 0;
    String w_mcPr = parser.getNameINS();
    while (parser.next() != 3 || !parser.equalsName(w_mcPr)) {
        if (parser.getEventType() == 2) {
            if (parser.equalsName("mcJc")) {
                String val = parser.getAttributeValueINS("val");
                if ("left".equals(val)) align = 0;
                else if ("right".equals(val)) align = 2;
            } else if (parser.equalsName("count")) {
                int v = NumberParser.parseInt(parser.getAttributeValueINS("val"), 1);
                if (v >= 0 && v <= 255) columns = v;
            }
        }
    }
    // one alignment entry per column
    for (int i = 0; i < columns; i++) alignments.add(Byte.valueOf((byte) align));
}

private void parseTextStyle(XmlPullParser parser) throws Exception {
    String l_PStyle = parser.getNameINS();
    boolean flag = false;
    String val;
    int index;
    while (true) {
        if (!(parser.next() != 3 || !parser.equalsName(l_PStyle))) break;
        if (parser.getEventType() == 2) {
            if (parser.equalsName("sty")) {
                flag = true;
                val = parser.getAttributeValueINS("val");
                if ("b".equals(val)) styleResolver.paraFormat.setBold(true);
                else if ("bi".equals(val)) {
                    styleResolver.paraFormat.setBold(true);
                    styleResolver.paraFormat.setItalic(true);
                } else if ("p".equals(val)) {
                    styleResolver.paraFormat.setBold(false);
                    styleResolver.paraFormat.setItalic(false);
                } else styleResolver.paraFormat.setItalic(true);
            } else if (parser.equalsName("scr")) {
                val = parser.getAttributeValueINS("val");
                index = NameUtils.indexOf(ColorNames.scriptNames, val);
                if (index >= 0 && index < 5) styleResolver.paraFormat.setScript(index + 1);
            } else if (parser.equalsName("brk")) styleResolver.paraFormat.setBreak(true);
            else if (parser.equalsName("aln")) {
                val = parser.getAttributeValueINS("val");
                if (!"0".equals(val) && !"off".equals(val)) styleResolver.paraFormat.setAlign(true);
            } else if (parser.equalsName("nor")) {
                flag = true;
                val = parser.getAttributeValueINS("val");
                if (!"0".equals(val) && !"off".equals(val)) styleResolver.paraFormat.setNormalText(true);
            }
        }
    }
    // without an explicit style the text is italic
    if (!flag && !styleResolver.paraFormat.hasAttr(-305)) styleResolver.paraFormat.setItalic(true);
}

private void parseRevisions(XmlPullParser parser) throws Exception {
    String A_CELL = parser.getNameINS();
    while (parser.next() != 3 || !parser.equalsName(A_CELL)) {
        if (parser.getEventType() == 2) {
            if (parser.equalsName("rPr")) {
                AttributeSet2 is = new AttributeSet2(DefaultValues.DEFAULT);
                styleResolver.parseRunProperties(parser, is, false, false);
                SprmUtil.merge(currentElement, is);
                hasPendingRunProps = true;
            } else if (parser.equalsName("ins")) {
                tableModel.setRevision(currentElement, styleResolver.createRevision(parser, 1, currentElement));
                parseRevisions(parser);
            } else if (parser.equalsName("del")) {
                tableModel.setRevision(currentElement, styleResolver.createRevision(parser, 2, currentElement));
                parseRevisions(parser);
            }
        }
    }
}

private void applyPendingRunProps(AttributeSet2 is) {
    if (hasPendingRunProps) SprmUtil.merge(is, currentElement);
}

private void parseTabStop(XmlPullParser parser) {
    String val = parser.getAttributeValueINS("alignment");
    if ("center".equals(val) || "right".equals(val)) {
        textState.tabCount++;
        textState.tabAlignments.add(styleResolver.parseTabAlignment(parser.getAttributeValueINS("alignment")));
        textState.tabLeaders.add(styleResolver.parseLeader(parser.getAttributeValueINS("leader")));
        appendText("\t", false);
    }
}

private void flushLine() {
    if (dirty2) {
        resetLine();
        return;
    }
    if (textState.tabCount > 0) {
        short[] tabs = null;
        int count = textState.tabCount;
        for (int i = 0; i < count; i++) {
            int type = textState.tabAlignments.get(i);
            int leader = textState.tabLeaders.get(i);
            float paraWidth = styleResolver.footnoteHeight;
            if (paraWidth <= 0.0f) paraWidth = 415.3f;
            // the tab stops are spread evenly over the width
            float pos = paraWidth * (i + 1) / (float) count;
            tabs = SprmUtil.addTabStop(tabs, pos, type, leader);
        }
        tableModel.setTabs(textState.paraAttrs, tabs);
    }
    if (styleResolver.changed) addText(textState.endAttrs, String.valueOf('\f'));
    else addText(textState.endAttrs, String.valueOf('\n'));
    syncLineState();
    if (styleResolver.changed) {
        styleResolver.changed = false;
        applySectionProps();
    }
}

private void resetLine() {
    textState.reset();
    tableModel.setStyleIndex(textState.paraAttrs, cellIndex);
}

    protected void endParagraph()
    {
        tableModel.setStyleIndex(textState.paraAttrs, 0);

        addText(currentRun.copy(), EncodingConstants.PARAGRAPH_END);
        advance();
    }

    protected ShapeNode newLineBuffer()
    {
        ShapeNode textSt = new ShapeNode();
        tableModel.setStyleIndex(textSt.paraAttrs, 0);
        textSt.runTexts.add(String.valueOf('\n'));
        textSt.runAttrs.add(new AttributeSet2(DefaultValues.DEFAULT));
        textSt.runCount = 1;
        return textSt;
    }

    protected ShapeNode newLineBufferWith(AttributeSet2 is)
    {
        ShapeNode textSt = new ShapeNode();
        tableModel.setStyleIndex(textSt.paraAttrs, 0);
        textSt.runTexts.add(String.valueOf('\n'));
        textSt.runAttrs.add(is);
        textSt.runCount = 1;
        return textSt;
    }

    private void syncLineState() {
        textState.level = count;
        advance();
    }

    protected void advance() {
        ++charOffset;
        if (charOffset == 10) {
            charOffset = 0;
            advanceProgress();
        }

        if (count > 0)
        {
            if (commentSource2 != null && commentSource2.current.paraAttrs != null)
            {
                if (SprmUtil.contains(commentSource2.current.paraAttrs, -322)
                        && !SprmUtil.contains(textState.paraAttrs, -322))
                {
                    tableModel.setListId(textState.paraAttrs, tableModel.getListId(commentSource2.current.paraAttrs));
                    tableModel.setListLevel(textState.paraAttrs, tableModel.getListLevel(commentSource2.current.paraAttrs));
                }
                if (SprmUtil.contains(commentSource2.current.paraAttrs, -323)
                        && !SprmUtil.contains(textState.paraAttrs, -323))
                {
                    int location = tableModel.getStyleIndex(textState.paraAttrs);
                    if (location == 0)
                        tableModel.setListIndent(textState.paraAttrs, tableModel.getListIndent(commentSource2.current.paraAttrs));
                    else if (!SprmUtil.styleHasAttr(tableModel.getData(location), -323))
                        tableModel.setListIndent(textState.paraAttrs, tableModel.getListIndent(commentSource2.current.paraAttrs));
                }
            }

            if (inMainStory)
            {
                endOffset = writeBuffer(bufferSink, lineIndex, endOffset);
                position = endOffset;
            }
            else
            {
                auxPos = writeBuffer(bufferSink, lineIndex, auxPos);
                position = auxPos;
            }
            lineIndex++;
            resetLine();
            return;
        }

        switch (columnCount)
        {
            case 0:
            case 1:
            case 2:
            case 4:
            case 7:
                endOffset = writeBuffer(defaultStyle, defaultAttr, endOffset);
                position = endOffset;
                defaultAttr++;
                break;
            case 3:
                if(pendingAnnotation)
                {
                    pendingAnnotation = false;
                    // the header text and a marker character go in front of the runs
                    String ch = Character.toString('\u0007');
                    textState.runTexts.insertElementAt(ch, 0);
                    textState.runCount++;
                    AttributeSet2 ad = new AttributeSet2(DefaultValues.DEFAULT);
                    tableModel.setAnnotationMark(ad, true);
                    textState.runAttrs.insertElementAt(ad, 0);
                    textState.runTexts.insertElementAt(commentHeader, 0);
                    textState.runCount++;
                    ad = new AttributeSet2(DefaultValues.DEFAULT);
                    int id_annotationRef = tableModel.getBuiltinStyleIndex(106);

                    if(id_annotationRef > -1)
                    {
                        tableModel.setStyleIndex(ad, id_annotationRef);
                    }
                    textState.runAttrs.insertElementAt(ad, 0);
                }
                // fall through
            case 5:
                auxPos = writeBuffer(docModel, auxRunPos, auxPos);
                position = auxPos;
                auxRunPos++;
                break;
            default:
                break;
        }

        resetLine();
    }

    private long writeBuffer(DoorData docModel2, int p1, long offset)
    {
        if(textState.frame != null)
        {
            tableModel.setTextDirection(textState.paraAttrs, textState.frame.textDirection);
            tableModel.setFrameData(textState.paraAttrs, DocUtil.toFrameData(textState.frame));
        }

        int index = columnCount;
        if(columnCount == 7) {index = 2;}

        if(!borderFlags[index])
        {
            if(tableModel.getBorderIndex(textState.paraAttrs) >=0)
            {
                borderFlags[index] = true;
                if(columnCount == 5)
                {
                    borderFlags[6] = true;
                }
            }
        }

        mergeRuns();
        // slot 0 takes the paragraph, the runs follow it
        Object data[] = new Object[textState.runCount + 1];
        long currentOffset = offset;
        for(int i = 0; i < textState.runCount; i++)
        {
            String buffer = (String)textState.runTexts.elementAt(i);
            offset += buffer.length();
            data[i + 1] = TextEditUtil.createRun(context2, (CellRef)textState.runAttrs.elementAt(i), buffer.toCharArray());
        }

        data[0] = TextEditUtil.createParagraph(context2, textState.paraAttrs, currentOffset, offset);
        docModel2.setAllFromArray(p1, data);
        return offset;
    }

    private void mergeRuns()
    {
        if(textState.runCount <= 1)
        {
            return;
        }

        AttributeSet2 prevAttrs = (AttributeSet2)textState.runAttrs.elementAt(0);
        boolean flag = false;
        for(int i = 1; i < textState.runCount; i++)
        {
            AttributeSet2 attrs = (AttributeSet2)textState.runAttrs.elementAt(i);
            if(!tableModel.isFieldMark(prevAttrs)
                    && tableModel.getObjectType(prevAttrs) <= 0
                    && !tableModel.isFieldMark(attrs)
                    && tableModel.getObjectType(attrs) <= 0
                    && tableModel.getFootnoteIndex(prevAttrs) < 0
                    && tableModel.getFootnoteIndex(attrs) < 0
                    && tableModel.getCommentIndex(prevAttrs) <= 0
                    && tableModel.getCommentIndex(attrs) <= 0
                    && tableModel.getHyperlinkIndex(prevAttrs) == 0
                    && tableModel.getHyperlinkIndex(attrs) == 0
                    && tableModel.getRunKind(prevAttrs) <= '\u2710'
                    && tableModel.getRunKind(attrs) <= '\u2710'
                    && SprmUtil.sameAttrs(prevAttrs.getRawAttributes(context2), attrs.getRawAttributes(context2))
                    && SprmUtil.sameAttrs(prevAttrs.getLocalAttrs(), attrs.getLocalAttrs()))
            {
                // same formatting: the run's text is collected and joined to the previous run later
                flag = true;
                String line = (String)textState.runTexts.remove(i);
                textBuffer.append(line);
                textState.runAttrs.remove(i);
                textState.runCount--;
                i--;
            }
            else
            {
                if(flag)
                {
                    flag = false;
                    String text = textBuffer.toString();
                    String line = (String)textState.runTexts.elementAt(i - 1);
                    line = (new StringBuilder(String.valueOf(line))).append(text).toString();
                    textState.runTexts.setElementAt(line, i - 1);
                    textBuffer.setLength(0);
                }
                prevAttrs = attrs;
            }
        }

        if(flag)
        {
            String text = textBuffer.toString();
            String line = (String)textState.runTexts.elementAt(textState.runCount - 1);
            line = (new StringBuilder(String.valueOf(line))).append(text).toString();
            textState.runTexts.setElementAt(line, textState.runCount - 1);
            textBuffer.setLength(0);
        }
    }

    private void applySectionProps() {
        if (flushedCount < defaultAttr) {
            if (styleResolver.columnBlocks != null && styleResolver.headerLevel < styleResolver.columnBlocks.size()) {
                NodeListParser block = (NodeListParser) styleResolver.columnBlocks.get(styleResolver.headerLevel);
                if (block != null) {
                    String val = block.getAttributeValue("name");
                    if (ColorParser.hasText(val)) tableModel.setSectionName(styleResolver.sectionNode, val);
                    val = block.getAttributeValue("role");
                    if (ColorParser.hasText(val)) {
                        int v = NumberParser.parseInt(val, 0);
                        if (v == 1 || v == 2) tableModel.setSectionRole(styleResolver.sectionNode, v);
                    }
                    val = block.getAttributeValue("draftType");
                    if (ColorParser.hasText(val)) {
                        int v = NumberParser.parseInt(val, 0);
                        if (v >= 1 && v <= 3) tableModel.setDraftType(styleResolver.sectionNode, v);
                    }
                    val = block.getAttributeValue("draftColType");
                    if (ColorParser.hasText(val)) {
                        int v = NumberParser.parseInt(val, 0);
                        if (v >= 0 && v <= 4) tableModel.setDraftColumnType(styleResolver.sectionNode, v);
                    }
                    val = block.getAttributeValue("draftLineType");
                    if (ColorParser.hasText(val)) {
                        int v = NumberParser.parseInt(val, 0);
                        if (v == 0 || v == 1) tableModel.setDraftLineType(styleResolver.sectionNode, v);
                    }
                    val = block.getAttributeValue("draftColor");
                    if (ColorParser.hasText(val)) tableModel.setDraftColor(styleResolver.sectionNode, context.parseColor(val));
                    val = block.getAttributeValue("pgNumType");
                    if (ColorParser.hasText(val)) {
                        NumberingStyle ab2 = tableModel.getBorderSpec(styleResolver.sectionNode);
                        if (ab2 != null && "\\* ArabicDash2".equals(val)) {
                            ab2.setFormatSwitch(new StringBuilder(" ").append(val).toString());
                            tableModel.setBorderSpec(styleResolver.sectionNode, ab2);
                        }
                    }
                    val = block.getAttributeValue("textDirection");
                    if (ColorParser.hasText(val)) {
                        int v = NumberParser.parseInt(val, 0);
                        if (v == 2) tableModel.setTextDirection(styleResolver.sectionNode, v);
                    }
                }
            }
            TextRun section = TextEditUtil.createSection(context2, styleResolver.sectionNode, flushedCount, defaultAttr);
            defaultStyle.setAt(101, styleResolver.headerLevel++, section);
            flushedCount = defaultAttr;
            styleResolver.sectionNode.reset(DefaultValues.DEFAULT);
        }
    }

protected void addText(AttributeSet2 attrs, String text) {
    if (dirty2) return;
    applyFieldAttrs(attrs);
    writeStyleRanges(attrs);
    if (markRunKind && !SprmUtil.contains(attrs, 16744)) tableModel.setRunKind(attrs, 10004);
    AttributeRecord ra = rubyState;
    if (ra == null || ra.kind == -1) {
        textState.runAttrs.addElement(attrs);
        textState.runTexts.addElement(text);
        textState.runCount++;
        position += text.length();
    } else {
        appendRubyText(attrs, text);
    }
}

    // each story starts at its own base position
    protected void setMode(int mode)
    {
        switch (mode)
        {
            case 0:
                inMainStory = true;
                columnCount = mode;
                position = 0L;
                endOffset = position;
                break;

            case 1:
                inMainStory = true;
                columnCount = mode;
                position = 0x3000000000000000L;
                endOffset = position;
                flushedCount = defaultAttr;
                break;

            case 2:
                inMainStory = true;
                columnCount = mode;
                position = 0x1000000000000000L;
                endOffset = position;
                break;

            case 3:
                inMainStory = false;
                columnCount = mode;
                position = auxPos;
                endOffset = position;
                break;

            case 4:
                inMainStory = true;
                columnCount = mode;
                position = 0x4000000000000000L;
                endOffset = position;
                flushedCount = defaultAttr;
                break;

            case 5:
                inMainStory = false;
                columnCount = mode;
                position = auxPos;
                endOffset = position;
                break;

            case 7:
                inMainStory = true;
                columnCount = mode;
                position = 0x2000000000000000L;
                endOffset = position;
                break;

            default:
                break;
        }
    }

	private boolean lastRowFlag;

	private IntList columnStack  = new IntList();

	private Vector cellGridStack = new Vector();

	private int nextIndex = 251;

	private IntList indexStack = new IntList();

	private boolean inTopLevelTable;

	private boolean hasTableBorders;

	private boolean rowStarted;

	private boolean hasContent;

	private boolean cellStarted;

	/**
	 * Reads one w:tbl element through its closing tag and inserts it as a table at the current
	 * offset. Tables nest: a tbl met while reading rows re-enters this method, so every per-table
	 * field is pushed on entry and popped on exit. Each push below needs exactly one matching pop
	 * on both the empty-table exit and the normal exit, or the outer table resumes with the inner
	 * table's state. Any exception is logged and swallowed.
	 */
	private void parseTable(final XmlPullParser parser) {
		try {
			// Captured before any row is read, so the range inserted at the end runs from this
			// start to wherever the offset stands after the rows.
			long baseOffset = this.inMainStory ? this.endOffset : this.auxPos;
			
			// Nesting depth; 1 means this is the top-level table.
			++this.count;
			if (this.cellInfo == null) {
				this.cellInfo = (CellEditor2)this.docHandler.getCellEditor();
				if (this.cellInfo == null) {
					this.cellInfo = new CellEditor2(this.docHandler);
					this.docHandler.setCellEditor(this.cellInfo);
				}
			}
			// save the enclosing table's state so that a nested table can restore it
			this.cellDrawStack.addElement(this.cellDrawList);
			this.bookmarks.addElement(this.cellBuffer2);
			this.annotations.addElement(this.dirty2);
			this.pendingNodes.addElement(this.commentSource2);
			this.firstRowStack.addElement(this.firstRowFlag);
			this.cellKeys.addElement(this.lastRowFlag);
			this.bookmarkList.addElement(this.dirty);
			this.fieldChars.addElement(this.clipRegion);
			this.borderIndexes.addElement(this.cellColors);
			this.borderLines.add(this.borderStyleCodes);
			this.borderPositions.add(this.borderSpacings);
			this.cellGridStack.add(this.cellGrid);
			this.indexStack.add(this.nextIndex);
			this.dirty2 = false;
			this.commentSource2 = null;
			this.firstRowFlag = false;
			this.lastRowFlag = false;
			this.dirty = false;
			this.clipRegion = null;
			this.openElements.addElement(this.bookmarkCount);
			this.bookmarkCount = 0;
			// Only the outermost table sets this; it is cleared when that table closes.
			if (this.count == 1) {
				this.inTopLevelTable = true;
			}
			this.cellDrawList = new Vector();
			this.cellBuffer2 = new IntList();
			this.cellGrid = (SheetContent) this.cellInfo.addCell();
			this.bufferSink = this.cellGrid.copy();
			// Cell-grid slot numbering starts again at 251 for each table; the outer table's
			// counter was pushed on indexStack above.
			this.nextIndex = 251;
			this.cellGrid.setEnabled(false);
			this.bufferSink.setEnabled(false);
			if (this.cellFormatter == null) {
				this.cellFormatter = (AttributeStore)this.cellInfo.getAttributeStore();
			}
			// One entry per open table on both lists; columnStack's top later gives the table's
			// last column index.
			this.attrMap.add(0);
			this.columnStack.add(1);
			final AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
			SprmUtil.setAttribute(attrs, -311, 0);
			final Vector rows = new Vector();
			TableObject table = null;
			if (this.borderProps == null) {
				this.borderProps = new CellStyle2(this.docModel);
			} else {
				this.borderProps.reset();
			}
			// Inside and side borders of the shared border style all start at -2 before tblPr can
			// override them.
			this.borderProps.insideHSet = true;
			this.borderProps.insideH = - 2;
			this.borderProps.insideVSet = true;
			this.borderProps.insideV = - 2;
			this.borderProps.leftSet = true;
			this.borderProps.left = - 2;
			this.borderProps.rightSet = true;
			this.borderProps.right = - 2;
			this.bufferSink.setAt(203, 18, - 2);
			this.bufferSink.setAt(203, 21, - 2);
			this.hasContent = false;
			// Stops at the first end tag named tbl that this loop sees.
			while (parser.next() != XmlPullParser.END_TAG || !parser.equalsName("tbl")) {
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG: {
					if (parser.equalsName("tblPr")) {
						table = parseTableProperties(parser, attrs, table);
					} else if (parser.equalsName("tr")) {
						// bookmarkCount acts as the row counter here, so after the loop it equals
						// the number of rows read.
						this.readTableRow(parser, this.bookmarkCount++, rows);
					} else if (parser.equalsName("tblGrid")) {
						this.readTableGrid(parser);
					} else if (parser.equalsName("sdt")) {
						this.readSdtRows(parser, rows);
					} else {
						parseParagraph(parser);

					}	
					break;
				}
				}
			}
			this.rowStarted = false;
			this.cellStarted = false;
			// No content was produced, so the table is dropped: the saved state is discarded, not
			// restored, and nothing is inserted.
			if (!this.hasContent) {
				// discard the state saved above without restoring it
				this.cellDrawStack.remove(this.cellDrawStack.size() - 1);
				this.bookmarks.remove(this.bookmarks.size() - 1);
				this.annotations.remove(this.annotations.size() - 1);
				this.pendingNodes.remove(this.pendingNodes.size() - 1);
				this.firstRowStack.remove(this.firstRowStack.size() - 1);
				this.cellKeys.remove(this.cellKeys
						.size() - 1);
				this.bookmarkList.remove(this.bookmarkList
						.size() - 1);
				this.fieldChars.remove(this.fieldChars
						.size() - 1);
				this.borderIndexes.remove(this.borderIndexes
						.size() - 1);
				this.borderLines.remove(this.borderLines
						.size() - 1);
				this.borderPositions.remove(this.borderPositions
						.size() - 1);
				this.openElements.remove(this.openElements.size() - 1);
				--this.count;
				if (!this.attrMap.isEmpty()) {
					this.attrMap.removeLast();
				}
				if (!this.columnStack.isEmpty()) {
					this.columnStack.removeLast();
				}
				// At depth 0 the grid and index stacks are cleared instead of popped.
				if (count != 0) {
					if (count > 0) {
						this.cellGridStack.remove(this.cellGridStack.size() - 1);
						this.indexStack.removeAt(this.indexStack.size() - 1);
					}
					return;
				}
				this.cellGridStack.clear();
				this.indexStack.clear();
				return;
			}
			
			resolveColumnBookmarks(rows);
			
			// Last column and row count are read before line 365 restores the outer table's
			// bookmarkCount; moving the restore earlier would give the wrong table bounds.
			final int endPos = this.columnStack.last();
			this.cellGrid.setCellObject(this.bookmarkCount, endPos, null);
			final int size = this.cellGrid.size();
			if (table == null) {
				table = new TableObject();
			}
			boolean hasPosition = this.tableModel.isFloating(attrs);
			// Only floating tables get a position id, allocated at the table's start offset.
			if (hasPosition) {
				table.setPositionID(this.idAllocator.allocate(baseOffset, true));
			}
			table.setStartOffset(baseOffset);
			table.setSheetIndex(size);
			table.setFirstRow(0);
			table.setLastRow(this.bookmarkCount - 1);
			table.setFirstColumn(0);
			table.setLastCol(endPos);
			// The table's index under key 89 is stored on the break run as attribute 16048,
			// linking the text back to the TableObject.
			final int index = this.docModel.indexOfValue(89, table);
			final TextRun textRun = TextEditUtil.createTextRun(
					this.context2, null, OfficeConstants.lineBreakChars);
			final short[] tableAttrs = SprmUtil.setSprm(textRun.getAttrs(), 16048, index);
			textRun.setAttrs(tableAttrs);
			this.cellGrid.setDrawingList(this.cellDrawList);
			// restore the enclosing table's state
			this.cellDrawList = (Vector) this.cellDrawStack.remove(this.cellDrawStack.size() - 1);
			this.cellBuffer2 = (IntList) this.bookmarks.remove(this.bookmarks.size() - 1);
			this.dirty2 = (boolean) this.annotations.remove(this.annotations.size() - 1);
			this.commentSource2 = (StyleSet) this.pendingNodes.remove(this.pendingNodes.size() - 1);
			this.firstRowFlag = (boolean) this.firstRowStack.remove(this.firstRowStack.size() - 1);
			this.lastRowFlag = (boolean) this.cellKeys.remove(this.cellKeys.size() - 1);
			this.dirty = (boolean) this.bookmarkList.remove(this.bookmarkList.size() - 1);
			this.clipRegion = (IntList) this.fieldChars.remove(this.fieldChars.size() - 1);
			this.cellColors = (Color[]) this.borderIndexes.remove(this.borderIndexes.size() - 1);
			this.borderStyleCodes = (int[]) this.borderLines.remove(this.borderLines.size() - 1);
			this.borderSpacings = (float[]) this.borderPositions.remove(this.borderPositions.size() - 1);
			this.bookmarkCount = (int) this.openElements.remove(this.openElements.size() - 1);
			final AttributeSet2 styled = new AttributeSet2(tableAttrs);
			// Applied only to a non-floating top-level table, and cleared either way so it cannot
			// reach a later table.
			if (this.count == 1) {
				if (!hasPosition) {
					if (this.fontFactor != null) {
						this.tableModel.setWrappedArray(styled, DocUtil.toAttributes(this.fontFactor));
					}
				}
				this.fontFactor = null;
				this.inTopLevelTable = false;
			}
			--this.count;
			if (!this.attrMap.isEmpty()) {
				this.attrMap.removeLast();
			}
			if (!this.columnStack.isEmpty()) {
				this.columnStack.removeLast();
			}
			this.cellGrid.setEnabled(true);
			this.bufferSink.setEnabled(true);
			// runs[0] covers the table's whole text range; runs[1] is the break run that carries
			// the table index.
			final TextRun[] runs = new TextRun[2];
			runs[0] = TextEditUtil.insertRangeWithStyle(
					this.context2, attrs, baseOffset, this.inMainStory ? this.endOffset : this.auxPos, styled.toArray());
			runs[1] = textRun;
			table.setTextRun(runs[0]);
			// A top-level table writes its runs into the main or auxiliary store at that store's
			// running slot. A nested table resumes the outer grid and writes the runs into the
			// outer table's cell buffer at the outer's next slot.
			if (this.count == 0) {
				if (this.inMainStory) {
					defaultStyle.setAllFromArray(defaultAttr, runs);
					++defaultAttr;
				} else {
					this.docModel.setAllFromArray(this.auxRunPos, runs);
					++this.auxRunPos;
				}
				this.cellGridStack.clear();
				this.indexStack.clear();
			} else if (this.count > 0) {
				this.cellGrid = (SheetContent) this.cellGridStack.remove(this.cellGridStack.size() - 1);
				this.bufferSink = this.cellGrid.copy();
				this.nextIndex = this.indexStack.removeAt(this.indexStack.size() - 1);
				bufferSink.setAllFromArray(this.nextIndex, runs);
				++this.nextIndex;
			}
			TableHelper.addNewTable(this.context2, table);
		}
		catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
	}

	/**
	 * Reads w:tblPr into the current table's grid settings and attrs. Returns a new TableObject
	 * when tblpPr carries positioning, null when tblpPr is present without it, and otherwise the
	 * table passed in.
	 */
	private TableObject parseTableProperties(final XmlPullParser parser, final AttributeSet2 attrs, TableObject table) {
		int applyLook = 0;
		boolean firstColumn = false;
		boolean lastColumn = false;
		boolean bandRows = false;
		boolean bandColumns = false;
		try {
			// Border arrays are rebuilt for each tblPr with 8 slots; all style codes start at -2.
			this.cellBordersSet = new boolean[8];
			this.borderStyleCodes = new int[8];
			Arrays.fill(borderStyleCodes, -2);
			this.borderSpacings = new float[8];
			this.cellColors = new Color[8];
			boolean allowOverlap = true;
			this.hasTableBorders = false;
			while (parser.next() != XmlPullParser.END_TAG
					|| !parser.equalsName("tblPr")) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.equalsName("tblStyle")) {
						final String styleValue = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(styleValue)) {
							applyLook = 1;
							// Styles are looked up by the hash of their name.
							int index = styleValue.hashCode();
							this.commentSource2 = (StyleSet) this.styleResolver.columnSpaces.get(index);
							if (this.commentSource2 != null) {
								this.applyCellStyle(this.commentSource2.baseStyle, attrs);
							}
						}
					} else if (parser.equalsName("tblLook")) {
						final String lookValue = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(lookValue)) {
							applyLook = 1;
							// The val is read as hex. Bits 0x20 and 0x40 set first and last row,
							// bits 0x80 and 0x100 set first and last column. Bits 0x200 and 0x400
							// are no-banding flags, so a clear bit turns banding on. For example,
							// "04A0" gives first row, first column and row banding, with no column
							// banding.
							final String hexText = "0x".concat(lookValue);
							int hexInt = ColorMapReader.parseHexInt(hexText, 0);
							this.firstRowFlag = ((hexInt & 0x20) != 0x0);
							this.lastRowFlag = ((hexInt & 0x40) != 0x0);
							firstColumn = ((hexInt & 0x80) != 0x0);
							lastColumn = ((hexInt & 0x100) != 0x0);
							bandRows = ((hexInt & 0x200) == 0x0);
							bandColumns = ((hexInt & 0x400) == 0x0);
						} else {
							// In the attribute form banding is on only when noHBand or noVBand is
							// "0"; when absent it stays off. This form does not set applyLook, so
							// its flags are stored only if tblStyle or another val also set it.
							final String firstRowValue = parser.getAttributeValueINS("firstRow");
							if (ColorParser.hasText(firstRowValue) && "1".equals(firstRowValue)) {
								this.firstRowFlag = true;
							}
							final String lastRowValue = parser.getAttributeValueINS("lastRow");
							if (ColorParser.hasText(lastRowValue) && "1".equals(lastRowValue)) {
								this.lastRowFlag = true;
							}
							final String firstColumnValue = parser.getAttributeValueINS("firstColumn");
							if (ColorParser.hasText(firstColumnValue) && "1".equals(firstColumnValue)) {
								firstColumn = true;
							}
							final String lastColumnValue = parser.getAttributeValueINS("lastColumn");
							if (ColorParser.hasText(lastColumnValue) && "1".equals(lastColumnValue)) {
								lastColumn = true;
							}
							final String noHBandValue = parser.getAttributeValueINS("noHBand");
							if (ColorParser.hasText(noHBandValue) && "0".equals(noHBandValue)) {
								bandRows = true;
							}
							final String noVBandValue = parser.getAttributeValueINS("noVBand");
							if (ColorParser.hasText(noVBandValue) && "0".equals(noVBandValue)) {
								bandColumns = true;
							}
						}
					} else if (parser.equalsName("tblW")) {
						final String widthType = parser.getAttributeValueINS("type");
						if (ColorParser.hasText(widthType)) {
							if ("dxa".equals(widthType)) {
								final String widthValue = parser.getAttributeValueINS("w");
								if (ColorParser.hasText(widthValue)) {
									int twips;
									// In strict mode the width is in points and is scaled to
									// twips, so "72" becomes 1440. It is clamped to 0..31680 and
									// stored times 50, so 1440 becomes 72000.
									if (this.context.strictNamespace) {
										twips = (int) (ColorParser.parseFloat(widthValue, 0.0f) * 20.0f);
									}
									else {
										twips = NumberParser.parseInt(widthValue, 0);
									}
									if (twips > 31680) {
										twips = 31680;
									}
									else if (twips < 0) {
										twips = 0;
									}
									this.bufferSink.setAt(203, 5, twips * 50);
								}
							}
							else if ("pct".equals(widthType)) {
								// The percent-type marker is set even when w is missing.
								this.bufferSink.setAt(203, 8, 1);
								final String widthValue = parser.getAttributeValueINS("w");
								if (ColorParser.hasText(widthValue)) {
									int percent;
									// In strict mode the value is in whole percent, scaled to
									// fiftieths, so "50" becomes 2500. It is clamped to 0..30000
									// and stored times 20.
									if (this.context.strictNamespace) {
										percent = (int) (ColorParser.parseFloat(widthValue, 0.0f) * 50.0f);
									}
									else {
										percent = NumberParser.parseInt(widthValue, 0);
									}
									if (percent > 30000) {
										percent = 30000;
									}
									else if (percent < 0) {
										percent = 0;
									}
									this.bufferSink.setAt(203, 5, percent * 20);
								}
							}
						}
					} else if (parser.equalsName("jc")) {
						final String alignValue = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(alignValue)) {
							if ("left".equals(alignValue)) {
								this.bufferSink.setAt(203, 9, 0);
								this.tableModel.setAlignment(attrs, 0);
							}
							else if ("center".equals(alignValue)) {
								this.bufferSink.setAt(203, 9, 1);
								this.tableModel.setAlignment(attrs, 1);
							}
							else if ("right".equals(alignValue) || "end".equals(alignValue)) {
								this.bufferSink.setAt(203, 9, 2);
								this.tableModel.setAlignment(attrs, 2);
							}
						}
					} else if (parser.equalsName("tblInd")) {
						final String indentType = parser.getAttributeValueINS("type");
						if (ColorParser.hasText(indentType) && "dxa".equals(indentType)) {
							final String indentValue = parser.getAttributeValueINS("w");
							if (ColorParser.hasText(indentValue)) {
								int twips;
								if (this.context.strictNamespace) {
									twips = (int) (ColorParser.parseFloat(indentValue, 0.0f) * 20.0f);
								}
								else {
									twips = NumberParser.parseInt(indentValue, 0);
								}
								// The offset is clamped with 21600 as the bound.
								final int indent = this.styleResolver.clampOffset(twips, 21600);
								// nested tables get no negative indent
								if (count > 1 && indent < 0) {
									this.bufferSink.setAt(203, 10, 0);
								}
								else {
									this.bufferSink.setAt(203, 10, indent * 50);
								}
							}
						}
					} else if (parser.equalsName("tblpPr")) {
						boolean positioned = false;
						// Replaces any table passed in; defaults apply until an attribute
						// overrides them.
						table = new TableObject();
						table.setLayoutType((byte) 0);
						table.setHorAlignTo((byte) 2);
						table.setMovedByText(false);
						table.setHorAlignType((byte) 0);
						table.setVerAlignTo((byte) 0);
						final String horzAnchor = parser.getAttributeValueINS("horzAnchor");
						if (ColorParser.hasText(horzAnchor)) {
							positioned = true;
							if ("margin".equals(horzAnchor)) {
								table.setHorAlignTo((byte) 0);
							}
							else if ("page".equals(horzAnchor)) {
								table.setHorAlignTo((byte) 1);
							}
						}
						final String tblpX = parser.getAttributeValueINS("tblpX");
						if (ColorParser.hasText(tblpX)) {
							positioned = true;
							final int x = NumberParser.parseInt(tblpX, 0);
							// One twip is subtracted before scaling, so tblpX="1441" becomes 1440
							// * TWIP_SCALE.
							table.setHorPosition((this.styleResolver.clampOffset(x, 31680) - 1) * DocumentConstants.TWIP_SCALE);
							table.setHorAlignType((byte) (-1));
						}
						final String tblpXSpec = parser.getAttributeValueINS("tblpXSpec");
						// Read after tblpX, so a spec overrides the -1 alignment type that tblpX
						// set.
						if (ColorParser.hasText(tblpXSpec)) {
							positioned = true;
							if ("left".equals(tblpXSpec)) {
								table.setHorAlignType((byte) 0);
								this.bufferSink.setAt(203, 9, 0);
								this.tableModel.setAlignment(attrs, 0);
							}
							else if ("right".equals(tblpXSpec)) {
								table.setHorAlignType((byte) 2);
								this.bufferSink.setAt(203, 9, 2);
								this.tableModel.setAlignment(attrs, 2);
							}
							else if ("center".equals(tblpXSpec)) {
								table.setHorAlignType((byte) 1);
								this.bufferSink.setAt(203, 9, 1);
								this.tableModel.setAlignment(attrs, 1);
							}
							else if ("inside".equals(tblpXSpec)) {
								table.setHorAlignType((byte) 3);
							}
							else if ("outside".equals(tblpXSpec)) {
								table.setHorAlignType((byte) 4);
							}
						}
						final String vertAnchor = parser.getAttributeValueINS("vertAnchor");
						if (ColorParser.hasText(vertAnchor)) {
							positioned = true;
							if ("page".equals(vertAnchor)) {
								table.setVerAlignTo((byte) 1);
							}
							else if ("text".equals(vertAnchor)) {
								table.setVerAlignTo((byte) 2);
								table.setMovedByText(true);
							}
						}
						final String tblpY = parser.getAttributeValueINS("tblpY");
						if (ColorParser.hasText(tblpY)) {
							positioned = true;
							final int y = NumberParser.parseInt(tblpY, 0);
							table.setVerPosition((this.styleResolver.clampOffset(y, 31680) - 1) * DocumentConstants.TWIP_SCALE);
							table.setVerAlignType((byte) (-1));
						}
						final String tblpYSpec = parser.getAttributeValueINS("tblpYSpec");
						if (ColorParser.hasText(tblpYSpec)) {
							positioned = true;
							if ("top".equals(tblpYSpec)) {
								table.setVerAlignType((byte) 0);
							}
							else if ("bottom".equals(tblpYSpec)) {
								table.setVerAlignType((byte) 2);
							}
							else if ("center".equals(tblpYSpec)) {
								table.setVerAlignType((byte) 1);
							}
							else if ("inside".equals(tblpYSpec)) {
								table.setVerAlignType((byte) 3);
							}
							else if ("outside".equals(tblpYSpec)) {
								table.setVerAlignType((byte) 4);
							}
						}
						// Only if at least one anchor, offset or spec attribute was present is the
						// table marked floating. Missing left and right distances reset to 0,
						// while missing top and bottom distances keep the TableObject's default.
						if (positioned) {
							this.bufferSink.setAt(203, 11, 1);
							this.tableModel.setFloating(attrs, true);
							final String leftFromText = parser.getAttributeValueINS("leftFromText");
							if (ColorParser.hasText(leftFromText)) {
								int distance = NumberParser.parseInt(leftFromText, 0);
								if (distance > 31680) {
									distance = 31680;
								}
								else if (distance < 0) {
									distance = 0;
								}
								table.setLevelLeft(distance * DocumentConstants.TWIP_SCALE);
							}
							else {
								table.setLevelLeft(0.0f);
							}
							final String rightFromText = parser.getAttributeValueINS("rightFromText");
							if (ColorParser.hasText(rightFromText)) {
								int distance = NumberParser.parseInt(rightFromText, 0);
								if (distance > 31680) {
									distance = 31680;
								}
								else if (distance < 0) {
									distance = 0;
								}
								table.setLevelRight(distance * DocumentConstants.TWIP_SCALE);
							}
							else {
								table.setLevelRight(0.0f);
							}
							final String topFromText = parser.getAttributeValueINS("topFromText");
							if (ColorParser.hasText(topFromText)) {
								int distance = NumberParser.parseInt(topFromText, 0);
								if (distance > 31680) {
									distance = 31680;
								}
								else if (distance < 0) {
									distance = 0;
								}
								table.setLevelUp(distance * DocumentConstants.TWIP_SCALE);
							}
							final String bottomFromText = parser.getAttributeValueINS("bottomFromText");
							if (ColorParser.hasText(bottomFromText)) {
								int distance = NumberParser.parseInt(bottomFromText, 0);
								if (distance > 31680) {
									distance = 31680;
								}
								else if (distance < 0) {
									distance = 0;
								}
								table.setLevelDown(distance * DocumentConstants.TWIP_SCALE);
							}
						}
						else {
							// tblpPr without positioning attributes leaves the table non-floating.
							table = null;
						}
					} else if (parser.equalsName("tblBorders")) {
						this.hasTableBorders = true;
						this.readBorderSet(parser, false, "tblBorders");
					} else if (parser.equalsName("shd")) {
						this.borderProps.shading = this.readShading(parser);
						if (this.borderProps.shading > -1) {
							this.borderProps.shadingSet = true;
						}
					} else if (parser.equalsName("tblLayout")) {
						final String layoutType = parser.getAttributeValueINS("type");
						if (ColorParser.hasText(layoutType) && "fixed".equals(layoutType)) {
							this.bufferSink.setAt(203, 6, 0);
						}
					} else if (parser.equalsName("tblCellMar")) {
						this.parseCellMargins(parser);
					} else if (parser.equalsName("tblCellSpacing")) {
						final String spacingType = parser.getAttributeValueINS("type");
						if (ColorParser.hasText(spacingType) && "dxa".equals(spacingType)) {
							final String spacingValue = parser.getAttributeValueINS("w");
							if (ColorParser.hasText(spacingValue)) {
								final int spacing = NumberParser.parseInt(spacingValue, 0);
								// Positive spacing is clamped to 31680 and stored times 100, zero
								// is stored as -1, and negative values are ignored.
								if (spacing > 0) {
									final int clamped = (spacing > 31680) ? 31680 : spacing;
									this.bufferSink.setAt(203, 0,
											clamped * 100);
								}
								else if (spacing == 0) {
									this.bufferSink.setAt(203, 0, -1);
								}
							}
						}
					} else if (parser.equalsName("tblOverlap")) {
						final String overlapValue = parser.getAttributeValueINS("val");
						if (ColorParser.hasText(overlapValue) && "never".equals(overlapValue)) {
							allowOverlap = false;
						}
					} else if (parser.equalsName("bidiVisual")) {
						this.tableModel.setBidiVisual(attrs, 1);
					}
				}
			}
			if (table != null) {
				table.setAllowOverlap(allowOverlap);
			}
			// Seven flags where 2 means on: index 1 first row, 2 last row, 3 row banding, 4 first
			// column, 5 last column, 6 column banding. Index 0 is always 0.
			if (applyLook != 0) {
				final int[] array = new int[7];
				array[0] = 0;
				if (this.firstRowFlag) {
					array[1] = 2;
				}
				if (this.lastRowFlag) {
					array[2] = 2;
				}
				if (firstColumn) {
					array[4] = 2;
				}
				if (lastColumn) {
					array[5] = 2;
				}
				if (bandRows) {
					array[3] = 2;
				}
				if (bandColumns) {
					array[6] = 2;
				}
				this.bufferSink.setAt(203, 7, array);
			}
			return table;
		}
		catch (Exception ex) {
			ObjectLayouter.logException(ex);
			return table;
		}
		finally {
			int styleIndex = this.cellFormatter.countStyle(this.borderProps);
			this.cellGrid.setActiveIndex(styleIndex);
		}
	}

  private int rowLimit = 251;

  private CellStyle2 cellStyle;

  private int tableStyleIndex;

  private int tableStartY;

  private boolean borderOverride;

  private boolean checkBorderCodes;

  private boolean rowHasCells;

  /** Reads the table cell margins (<w:tblCellMar>) */
  private void parseCellMargins(XmlPullParser parser) throws Exception {
      // Event 2 is a start tag and 3 an end tag. The loop runs until the closing tblCellMar tag.
      while (parser.next() != 3 || !parser.equalsName("tblCellMar")) {
          if (parser.getEventType() != 2)
              continue;

          if (parser.equalsName("top"))
              applyCellMargin(parser, 0);
          else if (parser.equalsName("left") || parser.equalsName("start"))
              applyCellMargin(parser, 1);
          else if (parser.equalsName("bottom"))
              applyCellMargin(parser, 2);
          else if (parser.equalsName("right") || parser.equalsName("end"))
              applyCellMargin(parser, 3);
      }
  }

  /**
   * Apply a cell margin value (<w:top>/<w:left>/<w:bottom>/<w:right>).
   * Sets the value in the DoorData attributes (as *50 twips units),
   * clamping it to 0..31680.
   *
   * @param parser current XML parser
   * @param side 0=top, 1=left, 2=bottom, 3=right
   */
  private void applyCellMargin(XmlPullParser parser, int side) {
      String type = parser.getAttributeValueINS("type");
      // Only dxa widths are taken. Any other type, or a missing one, leaves the table margin for
      // that side unset.
      if (!ColorParser.hasText(type) || !"dxa".equals(type))
          return;

      String width = parser.getAttributeValueINS("w");
      if (!ColorParser.hasText(width))
          return;

      int value;
      // Strict documents give a decimal value scaled by 20 here; for example, "5.4" gives 108.
      // Transitional documents give a plain integer.
      if (context.strictNamespace)
          value = (int) (ColorParser.parseFloat(width, 0.0f) * 20.0f);
      else
          value = NumberParser.parseInt(width, 0);

      if (value > 31680)
          value = 31680;
      else if (value < 0)
          value = 0;

      // The clamp keeps the product within int range: 31680 * 50 = 1,584,000. For example, 108
      // gives 5400.
      int twips50 = value * 50;

      // Keys under 203 run top=1, bottom=2, left=3, right=4, not in the side order. readCell reads
      // the same keys.
      if (side == 0)
          bufferSink.setAt(203, 1, twips50);
      else if (side == 1)
          bufferSink.setAt(203, 3, twips50);
      else if (side == 2)
          bufferSink.setAt(203, 2, twips50);
      else if (side == 3)
          bufferSink.setAt(203, 4, twips50);
  }

  /** Read <w:tblGrid> — collect the column widths */
  private void readTableGrid(XmlPullParser parser) {
    try {
      // Replaced for every tblGrid, so gridBefore in later rows is checked against this table's
      // grid only.
      clipRegion = new IntList();
      int columnIndex = 0;

      while (parser.next() != 3 || !parser.equalsName("tblGrid")) {
        if (parser.getEventType() == 2) {
          if (parser.equalsName("gridCol")) {
            String value = parser.getAttributeValueINS("w");
            // A gridCol without w is skipped without advancing columnIndex, so the following
            // widths move one column left.
            if (ColorParser.hasText(value)) {

              int width = NumberParser.parseInt(value, 0);
              if (width > 31680)
                width = 31680;
              else if (width < 0)
                width = 0;

              // column width in *50 units
              int columnWidth = width * 50;

              clipRegion.add(columnWidth);

              cellGrid.setColumnAttribute(columnIndex, 16263, columnWidth);

              columnIndex++;
            }
          }
        }
      }
    } catch (Exception ex) {
      // On failure the columns read so far stay in clipRegion and on the cell grid.
      ObjectLayouter.logException(ex);
    }
  }

  /** Read <w:tr> element */
  private void readTableRow(XmlPullParser parser, int rowIndex, Vector cellValues) {
    try {

      // per-row border state, eight entries
      boldFlags = new boolean[8];
      // New arrays for every row, so border state never carries over from the previous row.
      // borderStyles starts at -2 in every entry rather than 0.
      borderStyles = new int[8];
      Arrays.fill(borderStyles, -2);

      borderWidths = new float[8];
      borderColors = new Color[8];

      borderOverride = false;

      Vector cellKeyVector = new Vector();

      // row defaults
      cellGrid.setRowCellAttribute(rowIndex, 16260, 0);
      // Written before trPr is read so that its values overwrite them. A row without trHeight
      // keeps height 0 and no exact rule.
      cellGrid.setRowCellAttribute(rowIndex, 16269, 0);
      cellGrid.setRowCellAttribute(rowIndex, 16261, 1);

      if (commentSource2 != null) {
        applyBorderFlags(commentSource2.baseStyle, rowIndex);
      }

      StyleEntry headerStyle = null;
      boolean isFirstRow = false;
      AttributeSet2 rowAttributes = new AttributeSet2(DefaultValues.DEFAULT);
      CellStyle2 styleElement = null;
      int cellIndex = 0;
      int arrayCount = 0;

      while (parser.next() != 3 || !parser.equalsName("tr")) {
        if (parser.getEventType() != 2)
          continue;

        if (parser.equalsName("trPr")) {
          headerStyle = readRowProperties(parser, rowIndex, rowAttributes);
          if (headerStyle != null) {
            // The && binds tighter than ||. A non-null headerStyle comes only from a cnfStyle read
            // while commentSource2 was non-null, so the dereference here needs no check.
            isFirstRow = firstRowFlag && headerStyle.equals(commentSource2.extraStyle1)
                || (flagA && headerStyle.equals(commentSource2.extraStyle2));
          }
          continue;
        } else if (parser.equalsName("tc")) {

          rowHasCells = true;

          // Numbering is 1-based, and this local shadows the field of the same name.
          cellIndex++;

          // position at which the cell starts
          cellKeyVector.addElement(inMainStory ? endOffset : auxPos);

          readCell(parser, rowIndex, arrayCount, cellIndex, 0, headerStyle, isFirstRow, styleElement);
          continue;
        } else if (parser.equalsName("tblPrEx")) {
          // Read row property exceptions
          styleElement = readRowPropertyExceptions(parser, rowIndex == 0);
          continue;
        }
        // content control unwrapping
        else if (parser.equalsName("sdt")) {
          readSdtCells(parser, rowIndex, headerStyle, isFirstRow,
              styleElement, cellKeyVector);
          continue;
        }
        parseParagraph(parser);
      }
      // A row with no tc, either direct or inside an sdt, adds no entry to cellValues and no row
      // mark.
      if (!rowHasCells)
        return;

      // After the n cell start positions, the row end and the position after it are appended, so
      // the vector holds n + 2 keys.
      long posColn = inMainStory ? endOffset : auxPos;
      cellKeyVector.addElement(posColn);
      cellKeyVector.addElement(posColn + 1);

      // Add cell positions of this row to the caller's vector
      cellValues.addElement(cellKeyVector);

      textState = newLineBufferWith(rowAttributes);
      textState.count = count;

      // Accounts for the row-end mark just created from rowAttributes.
      position++;
      syncLineState();

      // attrMap size is the column after the row's last cell; the row style is attached there.
      int n2 = attrMap.size();

      int n = tableModel.createAttributeIndex(-1, 268435468);
      // Covers the single position before rowLimit, which is the row-end mark.
      RowSpanElement v2 = new RowSpanElement(bufferSink, rowLimit - 1, rowLimit, n, (short) 10000);

      TableHelper.setCellValueStyle(cellGrid, rowIndex, n2, v2);

      // cacheN keeps the widest row seen. attrMap is emptied so that the next row starts at column
      // 0, unless it has gridBefore.
      cacheN.setSize(Math.max(cacheN.size(), attrMap.size()));
      attrMap.setSize(0);

    } catch (Exception ex) {
      ObjectLayouter.logException(ex);
    }
  }

  /** Read rows wrapped in a content control */
  private void readSdtRows(XmlPullParser parser, Vector cellValues) throws Exception {

    // The outermost sdt creates the shared reader and nested sdts reuse it. It is set back to null
    // when the depth returns to 0, so the next top-level sdt starts fresh.
    if (backgroundStyle == null) {
      backgroundStyle = new NodeListParser(parser, "sdt");
    }
    if (backgroundStyle != null) {
      LinkedList nodes = backgroundStyle.getNodes();

      while (backgroundStyle.next() != 3 || !backgroundStyle.equalsName("sdt")) {
        if (backgroundStyle.getEventType() != 2)
          continue;

        if (backgroundStyle.equalsName("sdtPr")) {
          parseSdtPr(backgroundStyle);
        }
        // sdtEndPr: merge its run properties into a copy of the innermost sdt's properties
        else if (backgroundStyle.equalsName("sdtEndPr")) {
          AttributeSet2 sdtPrRPr = new AttributeSet2(DefaultValues.DEFAULT);

          styleResolver.parseRunProperties(backgroundStyle, sdtPrRPr, false, true);

          if (sdtPrRPr != null) {

            // The entry at sdtDepth - 1 is taken out and a merged copy appended, so the stored set
            // itself is not changed by the merge.
            AttributeSet2 ppSet = ((AttributeSet2) contentStack2.remove(sdtDepth - 1)).copy();
            SprmUtil.merge(ppSet, sdtPrRPr);

            contentStack2.addElement(ppSet);
          }

        } else if (backgroundStyle.equalsName("sdtContent")) {

          contentStack.addElement(findParagraphElement(backgroundStyle.getPosition(), nodes, backgroundStyle.getCurrentNode().getEndIndex()));

          // Loop through children
          while (backgroundStyle.next() != 3 || !backgroundStyle.equalsName("sdtContent")) {
            if (backgroundStyle.getEventType() != 2)
              continue;

            if (backgroundStyle.equalsName("tr")) {

              // Rows inside sdts take their index from bookmarkCount, which advances once per tr.
              readTableRow(backgroundStyle, bookmarkCount++, cellValues);

            } else if (backgroundStyle.equalsName("sdt")) {
              readSdtRows(backgroundStyle, cellValues);
            } else {
              parseParagraph(backgroundStyle);
            }
          }

          endSdt(2);

          if (sdtDepth == 0) {

            // The loop exits by break rather than at the sdt end tag. When the reader is still
            // more than two levels past its position, the rest of the sdt is skipped.
            if (backgroundStyle.getNestingDepth() - backgroundStyle.getPosition() > 2) {
              skipSdt(backgroundStyle);
            }

            backgroundStyle = null;
            break;
          }

        }

      } // end while
    }
  }

  /** Read cells from sdt structures */
  private void readSdtCells(XmlPullParser parser, int rowIndex, StyleEntry headerStyle, boolean isFirstRow,
    CellStyle2 styleElement, Vector cellKeyVector) throws Exception {

    if (backgroundStyle == null) {
      backgroundStyle = new NodeListParser(parser, "sdt");
    }
    if (backgroundStyle != null) {

      LinkedList nodes = backgroundStyle.getNodes();

      while (backgroundStyle.next() != 3 || !parser.equalsName("sdt")) {
        if (backgroundStyle.getEventType() != 2)
          continue;

        if (backgroundStyle.equalsName("sdtPr")) {
          parseSdtPr(backgroundStyle);
        }
        // sdtEndPr: merge its run properties into a copy of the innermost sdt's properties
        else if (backgroundStyle.equalsName("sdtEndPr")) {
          AttributeSet2 sdtPrRPr = new AttributeSet2(DefaultValues.DEFAULT);

          styleResolver.parseRunProperties(backgroundStyle, sdtPrRPr, false, true);

          if (sdtPrRPr != null) {
            AttributeSet2 ppSet = ((AttributeSet2) contentStack2.remove(sdtDepth - 1)).copy();
            SprmUtil.merge(ppSet, sdtPrRPr);

            contentStack2.addElement(ppSet);
          }

        } else if (backgroundStyle.equalsName("sdtContent")) {

          contentStack.addElement(findParagraphElement(backgroundStyle.getPosition(), nodes, backgroundStyle.getCurrentNode().getEndIndex()));

          // Loop through children
          while (backgroundStyle.next() != 3 || !backgroundStyle.equalsName("sdtContent")) {
            if (backgroundStyle.getEventType() != 2)
              continue;

            if (backgroundStyle.equalsName("tc")) {
              rowHasCells = true;

              // position at which the cell starts
              cellKeyVector.addElement(inMainStory ? endOffset : auxPos);

              // Cells inside an sdt are read with column and span arguments of 0.
              readCell(backgroundStyle, rowIndex, 0, 0, 0, headerStyle, isFirstRow, styleElement);
            } else if (backgroundStyle.equalsName("sdt")) {
              readSdtCells(backgroundStyle, rowIndex, headerStyle, isFirstRow, styleElement,
                  cellKeyVector);
            } else {
              parseParagraph(backgroundStyle);
            }

          }

          endSdt(0);

          if (sdtDepth == 0) {
            if (backgroundStyle.getNestingDepth() - backgroundStyle.getPosition() > 2) {

              skipSdt(backgroundStyle);
            }

            backgroundStyle = null;
            break;
          }

        }

      } // end while
    }
  }

  /** Read <w:tblPrEx> row-specific property overrides */
  private CellStyle2 readRowPropertyExceptions(XmlPullParser parser, boolean tableHeader) throws Exception {

    CellStyle2 style = null;
    EffectStyle borders = null;

    // Returns null when tblPrEx has no borders, margins or shading, so readCell merges nothing for
    // the row.
    while (parser.next() != 3 || !parser.equalsName("tblPrEx")) {
      if (parser.getEventType() == 2) {

        if (parser.equalsName("tblBorders")) {
          if (borders == null) {
            borders = new EffectStyle(docModel);
          }
          borderOverride = true;
          readBorders(parser, borders, tableHeader, "tblBorders");

          if (checkBorderCodes) {

            int n = borderStyleCodes.length;
            for (int ii = 0; ii < n; ii++) {

              // check each border code
              if (borderStyleCodes[ii] != borderStyles[ii]) {
                break;
              }
              // borderOverride is cleared only when all eight borderStyleCodes entries equal
              // borderStyles. The loop stops at the first mismatch, and if the array is shorter
              // than eight, index 7 is never reached and the override stays set.
              if (ii == 7) {
                // all eight codes match: no override
                borderOverride = false;
              }
            }
          }
        }

        // Cell margin override
        else if (parser.equalsName("tblCellMar")) {
          if (borders == null) {
            borders = new EffectStyle(docModel);
          }
          readMarginsInto(parser, borders, "tblCellMar");
        }

        // Shading override
        else if (parser.equalsName("shd")) {
          if (borders == null) {
             borders = new EffectStyle(docModel);
          }
          borders.shadingIndex = readShading(parser);

          // The shading index from readShading is used only when it is 0 or greater.
          if (borders.shadingIndex > -1) {
            borders.hasShading = true;
          }
        }
      }
    }

    style = borders;

    return style;
  }

  /** Generic border reader (for tblBorders and the like) */
  private void readBorders(XmlPullParser parser, EffectStyle border, boolean firstRow, String endTag) throws Exception {

    while (parser.next() != 3 || !parser.equalsName(endTag)) {
      if (parser.getEventType() != 2)
        continue;

      // Only these six names are read; start and end are ignored here, unlike in the margins.
      if (parser.equalsName("top"))
        readBorderElement(parser, 0, border);
      else if (parser.equalsName("left"))
        readBorderElement(parser, 1, border);
      else if (parser.equalsName("bottom"))
        readBorderElement(parser, 2, border);
      else if (parser.equalsName("right"))
        readBorderElement(parser, 3, border);
      else if (parser.equalsName("insideH"))
        readBorderElement(parser, 4, border);
      else if (parser.equalsName("insideV"))
        readBorderElement(parser, 5, border);
    }
  }

  /**
   * Read row properties (trPr element): conditional style, height,
   * splitting, skipped grid columns, header repeat, hidden and revisions.
   *
   * @return the conditional table style applied to the row, or null
   */
  private StyleEntry readRowProperties(XmlPullParser parser, int rowIndex, AttributeSet2 rowAttributes) {
    try {
      StyleEntry currentStyle = null;
      while (parser.next() != 3 || !parser.equalsName("trPr")) {
        if (parser.getEventType() != 2)
          continue;

        // Conditional formatting flags
        if (commentSource2 != null && parser.equalsName("cnfStyle")) {
          // In strict documents each cnfStyle attribute set to "1" adds one decimal digit, so the
          // value matches the twelve-digit val of transitional documents read as a decimal long.
          // For example, firstRow alone gives 100000000000, the same as val="100000000000". A val
          // that does not parse leaves 0.
          long flagValue = 0;
          if (context.strictNamespace) {
            // Read out all flag attributes
            String flag;
            flag = parser.getAttributeValueINS("firstRow");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 100000000000L;
            }
            flag = parser.getAttributeValueINS("lastRow");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 10000000000L;
            }
            flag = parser.getAttributeValueINS("firstColumn");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 1000000000;
            }
            flag = parser.getAttributeValueINS("lastColumn");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 100000000;
            }
            flag = parser.getAttributeValueINS("oddVBand");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 10000000;
            }
            flag = parser.getAttributeValueINS("evenVBand");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 1000000;
            }
            flag = parser.getAttributeValueINS("oddHBand");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 100000;
            }
            flag = parser.getAttributeValueINS("evenHBand");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 10000;
            }
            flag = parser.getAttributeValueINS("firstRowFirstColumn");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 1000;
            }
            flag = parser.getAttributeValueINS("firstRowLastColumn");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 100;
            }
            flag = parser.getAttributeValueINS("lastRowFirstColumn");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 10;
            }
            flag = parser.getAttributeValueINS("lastRowLastColumn");
            if (ColorParser.hasText(flag) && "1".equals(flag)) {
              flagValue += 1;
            }
          } else {
            String flag = parser.getAttributeValueINS("val");
            if (ColorParser.hasText(flag)) {
              try {
                flagValue = Long.parseLong(flag);
              } catch (Exception ex) {
              }
            }
          }

          // Only a value with exactly one of these four flags selects a style. Combined flags such
          // as firstRow plus firstColumn (101000000000) select none, and the row keeps the base
          // style.
          if (flagValue == (100000000000L)) {
            // First row style from the table style
            if (commentSource2.extraStyle1 != null) {
              applyBorderFlags(commentSource2.extraStyle1, rowIndex);
              currentStyle = commentSource2.extraStyle1;
            }
          } else if (flagValue == (10000000000L)) {
            // Last row style from the table style
            if (commentSource2.extraStyle2 != null) {
              applyBorderFlags(commentSource2.extraStyle2, rowIndex);
              currentStyle = commentSource2.extraStyle2;
            }
          } else if (flagValue == (100000L)) {
            // Odd horizontal band style from the table style
            if (commentSource2.extraStyle7 != null) {
              applyBorderFlags(commentSource2.extraStyle7, rowIndex);
              currentStyle = commentSource2.extraStyle7;
            }
          } else if (flagValue == (10000L)) {
            // Even horizontal band style from the table style
            if (commentSource2.extraStyle8 != null) {
              applyBorderFlags(commentSource2.extraStyle8, rowIndex);
              currentStyle = commentSource2.extraStyle8;
            }
          }
        }

        // Row height
        else if (parser.equalsName("trHeight")) {
          int hRule = 0;

          String val = parser.getAttributeValueINS("hRule");
          if (ColorParser.hasText(val) && "exact".equals(val)) {

            hRule = 1;
          }

          val = parser.getAttributeValueINS("val");
          if (ColorParser.hasText(val)) {

            int px = NumberParser.parseInt(val, 0);

            px = styleResolver.clampOffset(px, 31680);

            // a negative height toggles the exact rule
            if (px < 0) {
              // For example, val="-300" with no exact rule becomes an exact height of 300, stored
              // as 15000. The same value with hRule="exact" turns the exact rule off.
              hRule = (hRule != 0) ? 0 : 1;
              px = -px;
            }

            if (hRule != 0) {

              // This only ever sets the exact flag. The 0 comes from the row defaults written
              // before trPr is read.
              cellGrid.setRowCellAttribute(rowIndex, 16269, 1);
            }
            // height in *50 units
            cellGrid.setRowCellAttribute(rowIndex, 16260, px * 50);

          }
        }

        // Row may not break across pages
        else if (parser.equalsName("cantSplit")) {
          String val = parser.getAttributeValueINS("val");
          if (ColorParser.hasText(val) && !NameUtils.isFalse(val)) {

            cellGrid.setRowCellAttribute(rowIndex, 16261, 1);

          } else {
            cellGrid.setRowCellAttribute(rowIndex, 16261, 0);

          }
        }

        // Grid columns skipped before the first cell
        else if (parser.equalsName("gridBefore")) {
          String val = parser.getAttributeValueINS("val");
          if (ColorParser.hasText(val)) {
            int i = NumberParser.parseInt(val, 0);
            // gridBefore counts columns of the table grid
            if (i > 0 && clipRegion != null) {
              // The skipped columns are reserved by growing attrMap, so the row's first cell lands
              // after them. This is capped at the grid's column count and ignored before any
              // tblGrid has been read.
              attrMap.setSize(Math.min(i, clipRegion.size()));
            }

          }
        } else if (parser.equalsName("tblHeader")) {
          // Repeat as header row
          cellGrid.setRowCellAttribute(rowIndex, 16262, 1);
        } else if (parser.equalsName("hidden")) {

          tableModel.setHidden(rowAttributes, true);
        }

        // Tracked row insertion / deletion
        else if (parser.equalsName("ins")) {

          tableModel.setRevision(rowAttributes, styleResolver.createRevision(parser, 1, rowAttributes));
        } else if (parser.equalsName("del")) {

          tableModel.setRevision(rowAttributes, styleResolver.createRevision(parser, 2, rowAttributes));
        }

      }

      return currentStyle;
    } catch (Exception ex) {
      ObjectLayouter.logException(ex);
    }

    // On failure any conditional style found earlier is dropped. Row attributes already written to
    // the grid stay.
    return null;
  }

  /** Read and parse cell (<w:tc>) */
  private void readCell(XmlPullParser parser, int rowIndex, int rowWidth, int columnIndex, int spanIndex,
      StyleEntry headerStyle, boolean isFirstRow, CellStyle2 styleElement) {
    try {

      // Snapshot of rowLimit. parseTableCell moves rowLimit down as it adds content, so count <
      // rowLimit afterwards means the cell produced content, and count == rowLimit means it
      // produced none.
      int count = rowLimit;

      // current cell position in the row
      int n2 = attrMap.size();

      if (cellStyle == null) {
        cellStyle = new CellStyle2(docModel);
      } else {
        cellStyle.reset();
      }

      cellStyle.topAligned = true;

      cellStyle.ignoreTabs = true;

      if (dirty) {

        // Encoded once and reused by every later cell while dirty is set.
        if (anchorIndex == -1)
          anchorIndex = CellAttributes3.encodeEffect(docModel2, 268435479, -1, 0, -1,
              null, null, -1, null, null, 0);

        cellStyle.hasShading = true;
        cellStyle.shadingIndex = anchorIndex;
      }

      // Row property exceptions are merged into the cell style
      if (styleElement != null) {

        // Merge order is row exceptions first, then the table's base style, then the row's
        // conditional style over the base. mergeStyles may return a new object, so cellStyle is
        // reassigned.
        cellStyle = ColorMapReader.mergeStyles(cellStyle, styleElement);

        boolean topOk = true;
        if (bufferSink.getAt(203, 1) == null)
          topOk = cellStyle.marginTop == 0;
        else
          topOk = ColorUtil.valueOf(cellStyle.marginTop).equals(bufferSink.getAt(203, 1));

        boolean leftOk = true;
        // With no table margin stored for this side, the default is compared instead: 0 for top
        // and bottom, and 5400 for left and right (108 twips times 50).
        if (bufferSink.getAt(203, 3) == null)
          leftOk = cellStyle.marginLeft == 5400;
        else
          leftOk = ColorUtil.valueOf(cellStyle.marginLeft).equals(bufferSink.getAt(203, 3));

        boolean bottomOk = true;
        if (bufferSink.getAt(203, 2) == null)
          bottomOk = cellStyle.marginBottom == 0;
        else
          bottomOk = ColorUtil.valueOf(cellStyle.marginBottom).equals(bufferSink.getAt(203, 2));

        boolean rightOk = true;
        if (bufferSink.getAt(203, 4) == null)
          rightOk = cellStyle.marginRight == 5400;
        else
          rightOk = ColorUtil.valueOf(cellStyle.marginRight).equals(bufferSink.getAt(203, 4));

        // a margin set on the cell that differs from the table's
        if ((cellStyle.hasMarginTop && !topOk) || (cellStyle.hasMarginLeft && !leftOk)
            || (cellStyle.hasMarginBottom && !bottomOk)
            || (cellStyle.hasMarginRight && !rightOk)) {

          // Clearing 16267 marks the cell as having its own margins. This happens only when a row
          // exception sets a margin that differs from the table's.
          cellGrid.setCellAttributeRange(rowIndex, n2, 16267, 0);
        }
      }

      // Overlay the table style (and the row's conditional style, if any)
      if (commentSource2 != null) {
        if (headerStyle != null) {
          cellStyle = ColorMapReader.mergeStyles(cellStyle, ColorMapReader.mergeStyles(commentSource2.baseStyle.fontStyle, headerStyle.fontStyle));
        } else {
          cellStyle = ColorMapReader.mergeStyles(cellStyle, commentSource2.baseStyle.fontStyle);
        }
      }

      // The row index is passed 1-based here, unlike in the other calls.
      fixAutoBorders(rowWidth, columnIndex, spanIndex, rowIndex + 1);

      // Parse cell contents
      n2 = parseTableCell(parser, rowWidth, columnIndex, spanIndex, rowIndex, n2, isFirstRow);

      // If parseTableCell placed no cell at n2, a blank cell with the current style fills the
      // column so that the next cell moves right.
      if (n2 == attrMap.size()) {
        // Add a (blank) cell to the cell grid
        int n = cellFormatter.indexOfStyle(cellStyle);
        cellGrid.setCellObject(rowIndex, n2, new Cell().withStyle(n));
        attrMap.setSize(n2 + 1);
      }

      // End the paragraph if the cell added none
      if (!dirty2 && count == rowLimit) {
        endParagraph();
      }

      // The cell content advanced rowLimit: attach a RowSpanElement over the added range
      if (count < rowLimit) {
        int n = tableModel.createAttributeIndex(-1, 268435468);
        RowSpanElement v2 = new RowSpanElement(bufferSink, count, rowLimit, n, (short) 10000);

        TableHelper.setCellValueStyle(cellGrid, rowIndex, n2, v2);
      }

      // Cleared after every cell, so each cell's check starts fresh.
      dirty2 = false;

    } catch (Exception ex) {
      ObjectLayouter.logException(ex);
    }
  }

   private boolean pendingState;

   private boolean inheritTableBorders;

   private boolean styleBorders;

   private boolean hasFixedWidth;

   private boolean hasPercentWidth;

   // Reads one table cell (w:tc): its properties, width, margins, borders, shading,
   // alignment and merges, and stores the resulting style into the sheet model.
   private int parseTableCell(XmlPullParser parser, int columnNumber, int columnTotal, int rowCount, int row, int col, boolean isFirstPass) throws Exception {
      int endRow = row + 1;
      int endCol = col + 1;
      CellRange mergeRange = null;
      boolean inTcPr = false;
      boolean startsMerge = false;
      boolean vMergeActive = false;
      String vMergeVal = null;
      boolean hasWidth = true;
      boolean hasCellBorders = false;

      while (parser.next() != 3 || !parser.equalsName("tc")) {
         if (parser.getEventType() == 2) {
            if (parser.equalsName("tcPr")) {
               inTcPr = true;

               while (parser.next() != 3 || !parser.equalsName("tcPr")) {
                  if (parser.getEventType() == 2) {
                     String val;
                     if (this.commentSource2 != null && parser.equalsName("cnfStyle")) {
                        long cnfVal = 0L;
                        if (this.context.strictNamespace) {
                           val = parser.getAttributeValueINS("firstRow");
                           if (ColorParser.hasText(val) && "1".equals(val)) {
                              cnfVal += 100000000000L;
                           }

                           val = parser.getAttributeValueINS("lastRow");
                           if (ColorParser.hasText(val) && "1".equals(val)) {
                              cnfVal += 10000000000L;
                           }

                           val = parser.getAttributeValueINS("firstColumn");
                           if (ColorParser.hasText(val) && "1".equals(val)) {
                              cnfVal += 1000000000L;
                           }

                           val = parser.getAttributeValueINS("lastColumn");
                           if (ColorParser.hasText(val) && "1".equals(val)) {
                              cnfVal += 100000000L;
                           }

                           val = parser.getAttributeValueINS("oddVBand");
                           if (ColorParser.hasText(val) && "1".equals(val)) {
                              cnfVal += 10000000L;
                           }

                           val = parser.getAttributeValueINS("evenVBand");
                           if (ColorParser.hasText(val) && "1".equals(val)) {
                              cnfVal += 1000000L;
                           }

                           val = parser.getAttributeValueINS("oddHBand");
                           if (ColorParser.hasText(val) && "1".equals(val)) {
                              cnfVal += 100000L;
                           }

                           val = parser.getAttributeValueINS("evenHBand");
                           if (ColorParser.hasText(val) && "1".equals(val)) {
                              cnfVal += 10000L;
                           }

                           val = parser.getAttributeValueINS("firstRowFirstColumn");
                           if (ColorParser.hasText(val) && "1".equals(val)) {
                              cnfVal += 1000L;
                           }

                           val = parser.getAttributeValueINS("firstRowLastColumn");
                           if (ColorParser.hasText(val) && "1".equals(val)) {
                              cnfVal += 100L;
                           }

                           val = parser.getAttributeValueINS("lastRowFirstColumn");
                           if (ColorParser.hasText(val) && "1".equals(val)) {
                              cnfVal += 10L;
                           }

                           val = parser.getAttributeValueINS("lastRowLastColumn");
                           if (ColorParser.hasText(val) && "1".equals(val)) {
                              ++cnfVal;
                           }
                        } else {
                           val = parser.getAttributeValueINS("val");
                           if (ColorParser.hasText(val)) {
                              try {
                                 cnfVal = Long.parseLong(val);
                              } catch (Exception ignored) {
                              }
                           }
                        }

                        boolean isValid = true;
                        if (!isFirstPass || this.commentSource2.extraStyle1 != null && !this.commentSource2.extraStyle1.fontStyle.hasTopBorder && !this.commentSource2.extraStyle1.fontStyle.hasBottomBorder && !this.commentSource2.extraStyle1.fontStyle.hasLeftBorder && !this.commentSource2.extraStyle1.fontStyle.hasRightBorder && !this.commentSource2.extraStyle1.fontStyle.hasDiagonalDown && !this.commentSource2.extraStyle1.fontStyle.hasDiagonalUp && !this.commentSource2.extraStyle1.fontStyle.hasInnerBorder && row + 1 == 1 || this.commentSource2.extraStyle2 != null && row != 0 || this.commentSource2.extraStyle5 != null) {
                           if (cnfVal / 1000000000L == 1L) {
                              if (this.commentSource2.extraStyle3 != null) {
                                 this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.extraStyle3.fontStyle);
                                 isValid = this.commentSource2.extraStyle3.fontStyle.hasTopBorder || this.commentSource2.extraStyle3.fontStyle.hasBottomBorder || this.commentSource2.extraStyle3.fontStyle.hasLeftBorder || this.commentSource2.extraStyle3.fontStyle.hasRightBorder || this.commentSource2.extraStyle3.fontStyle.hasDiagonalDown || this.commentSource2.extraStyle3.fontStyle.hasDiagonalUp;
                              }
                           } else if (cnfVal / 100000000L == 1L) {
                              if (this.commentSource2.extraStyle4 != null) {
                                 this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.extraStyle4.fontStyle);
                                 isValid = this.commentSource2.extraStyle4.fontStyle.hasTopBorder || this.commentSource2.extraStyle4.fontStyle.hasBottomBorder || this.commentSource2.extraStyle4.fontStyle.hasLeftBorder || this.commentSource2.extraStyle4.fontStyle.hasRightBorder || this.commentSource2.extraStyle4.fontStyle.hasDiagonalDown || this.commentSource2.extraStyle4.fontStyle.hasDiagonalUp;
                              }
                           } else if (cnfVal / 10000000L == 1L) {
                              if (this.commentSource2.extraStyle5 != null) {
                                 this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.extraStyle5.fontStyle);
                                 isValid = this.commentSource2.extraStyle5.fontStyle.hasTopBorder || this.commentSource2.extraStyle5.fontStyle.hasBottomBorder || this.commentSource2.extraStyle5.fontStyle.hasLeftBorder || this.commentSource2.extraStyle5.fontStyle.hasRightBorder || this.commentSource2.extraStyle5.fontStyle.hasDiagonalDown || this.commentSource2.extraStyle5.fontStyle.hasDiagonalUp;
                              }
                           } else if (cnfVal / 1000000L == 1L && this.commentSource2.extraStyle6 != null) {
                              this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.extraStyle6.fontStyle);
                              isValid = this.commentSource2.extraStyle6.fontStyle.hasTopBorder || this.commentSource2.extraStyle6.fontStyle.hasBottomBorder || this.commentSource2.extraStyle6.fontStyle.hasLeftBorder || this.commentSource2.extraStyle6.fontStyle.hasRightBorder || this.commentSource2.extraStyle6.fontStyle.hasDiagonalDown || this.commentSource2.extraStyle6.fontStyle.hasDiagonalUp;
                           }

                           if ((this.styleBorders || this.inheritTableBorders) && isValid) {
                              if (row + 1 == 1) {
                                 this.borderProps.bottomBorderStyle = -2;
                              } else if (row + 1 == rowCount) {
                                 this.borderProps.topBorderStyle = -2;
                              } else {
                                 this.borderProps.topBorderStyle = -2;
                                 this.borderProps.bottomBorderStyle = -2;
                              }
                           }
                        }

                        cnfVal %= 10000L;
                        if (cnfVal > 0L) {
                           if (cnfVal == 1000L) {
                              if (this.commentSource2.extraStyle10 != null) {
                                 this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.extraStyle10.fontStyle);
                              }
                           } else if (cnfVal == 100L) {
                              if (this.commentSource2.extraStyle9 != null) {
                                 this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.extraStyle9.fontStyle);
                              }
                           } else if (cnfVal == 10L) {
                              if (this.commentSource2.extraStyle12 != null) {
                                 this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.extraStyle12.fontStyle);
                              }
                           } else if (cnfVal == 1L && this.commentSource2.extraStyle11 != null) {
                              this.borderProps = ColorMapReader.mergeStyles(this.borderProps, this.commentSource2.extraStyle11.fontStyle);
                           }
                        }
                     } else if (parser.equalsName("tcW")) {
                        hasWidth = true;
                        val = parser.getAttributeValueINS("type");
                        int width;
                        if (!ColorParser.hasText(val) || !"pct".equals(val)) {
                           if (ColorParser.hasText(val) && "dxa".equals(val) && (!this.hasPercentWidth || this.count > 1 || row == 0)) {
                              String w = parser.getAttributeValueINS("w");
                              if (ColorParser.hasText(w)) {
                                 if (this.context.strictNamespace) {
                                    width = (int)(ColorParser.parseFloat(w, 0.0F) * 20.0F);
                                 } else {
                                    width = NumberParser.parseInt(w, 0);
                                 }

                                 if (width > 31680) {
                                    width = 31680;
                                 } else if (width < 0) {
                                    width = 0;
                                 }

                                 if (width != 0) {
                                    this.bufferSink.setAt(203, 32, 1);
                                    this.hasFixedWidth = true;
                                 }

                                 this.cellGrid.setCellAttributeRange(row, col, 16265, width * 50);
                              }
                           } else if (ColorParser.hasText(val) && "auto".equals(val) && !this.hasFixedWidth) {
                              hasWidth = false;
                           }
                        } else {
                           if (!this.hasFixedWidth) {
                              this.bufferSink.setAt(203, 12, 1);
                           }

                           this.cellGrid.setCellAttributeRange(row, col, 16266, 1);
                           val = parser.getAttributeValueINS("w");
                           if (ColorParser.hasText(val)) {
                              if (this.context.strictNamespace) {
                                 width = (int)(ColorParser.parseFloat(val, 0.0F) * 50.0F);
                              } else {
                                 width = NumberParser.parseInt(val, 0);
                              }

                              if (width > 30000) {
                                 width = 30000;
                              } else if (width < 0) {
                                 width = 0;
                              }

                              this.cellGrid.setCellAttributeRange(row, col, 16265, width * 20);
                              this.hasPercentWidth = true;
                           }
                        }
                     } else if (parser.equalsName("tcMar")) {
                        boolean hasMar = this.readDefaultMargins(parser);
                        this.cellGrid.setCellAttributeRange(row, col, 16267, hasMar ? 1 : 0);
                     } else if (parser.equalsName("tcBorders")) {
                        hasCellBorders = true;
                        if (!this.inheritTableBorders) {
                           this.readBorderSet(parser, true, "tcBorders");
                        } else {
                           this.readTableBordersInherit(parser, true, row == rowCount, columnTotal, columnNumber, "tcBorders");
                        }
                     } else if (parser.equalsName("shd")) {
                        this.borderProps.shading = this.readShading(parser);
                        if (this.borderProps.shading > -1) {
                           this.borderProps.hasShading = true;
                        }
                     } else if (parser.equalsName("vAlign")) {
                        val = parser.getAttributeValueINS("val");
                        if (ColorParser.hasText(val)) {
                           if ("top".equals(val)) {
                              this.borderProps.hasVerticalAlign = true;
                              this.borderProps.verticalAlign = 0;
                           } else if ("center".equals(val)) {
                              this.borderProps.hasVerticalAlign = true;
                              this.borderProps.verticalAlign = 1;
                           } else if ("bottom".equals(val)) {
                              this.borderProps.hasVerticalAlign = true;
                              this.borderProps.verticalAlign = 2;
                           }
                        }
                     } else if (parser.equalsName("gridSpan")) {
                        val = parser.getAttributeValueINS("val");
                        if (ColorParser.hasText(val)) {
                           int span = NumberParser.parseInt(val, 1);
                           if (span > 1) {
                              if (mergeRange == null) {
                                 mergeRange = new CellRange();
                                 mergeRange.setStartRow(row);
                                 mergeRange.setEndRow(endRow - 1);
                              }

                              mergeRange.setStartColumn(col);
                              endCol = col + span;
                              mergeRange.setEndColumn(endCol - 1);
                              this.attrMap.update(endCol);
                           }
                        }
                     } else if (parser.equalsName("vMerge")) {
                        this.dirty2 = false;
                        vMergeActive = true;
                        vMergeVal = parser.getAttributeValueINS("val");
                        if (ColorParser.hasText(vMergeVal) && !"restart".equals(vMergeVal)) {
                           boolean continuesAbove = false;

                           for (int k = this.cellBuffer2.size() - 1; k >= 0; --k) {
                              int index = this.cellBuffer2.get(k);
                              CellRange above = (CellRange)this.cellDrawList.get(index);
                              if (above.getEndRow() == row - 1 && col == above.getStartColumn()) {
                                 continuesAbove = true;
                                 break;
                              }
                           }

                           if (continuesAbove) {
                              this.dirty2 = true;
                           }
                        }
                     } else if (parser.equalsName("hMerge")) {
                        val = parser.getAttributeValueINS("val");
                        if (ColorParser.hasText(val) && "restart".equals(val)) {
                           startsMerge = true;
                           if (mergeRange == null) {
                              mergeRange = new CellRange();
                              mergeRange.setStartRow(row);
                              mergeRange.setEndRow(endRow - 1);
                           }

                           mergeRange.setStartColumn(col);
                           mergeRange.setEndColumn(endCol - 1);
                        } else {
                           for (int k = this.cellBuffer2.size() - 1; k >= 0; --k) {
                              int index = this.cellBuffer2.get(k);
                              mergeRange = (CellRange)this.cellDrawList.get(index);
                              if (mergeRange.getEndColumn() == col - 1 && row == mergeRange.getStartRow()) {
                                 this.dirty2 = true;
                                 mergeRange.setEndColumn(endCol - 1);
                                 break;
                              }
                           }
                        }
                     } else if (parser.equalsName("noWrap")) {
                        this.borderProps.hasWrap = false;
                        this.borderProps.wrapText = false;
                        val = parser.getAttributeValueINS("val");
                        if (ColorParser.hasText(val) && "0".equals(val)) {
                           this.borderProps.hasWrap = true;
                           this.borderProps.wrapText = true;
                        }
                     } else if (parser.equalsName("tcFitText")) {
                        this.borderProps.hasFitText = true;
                        this.borderProps.fitText = true;
                     } else if (parser.equalsName("textDirection")) {
                        val = parser.getAttributeValueINS("val");
                        if (ColorParser.hasText(val)) {
                           if (!"btLr".equals(val) && !"lr".equals(val)) {
                              if (!"tbRlV".equals(val) && !"rlv".equals(val)) {
                                 if (!"tbRl".equals(val) && !"rl".equals(val)) {
                                    if (!"lrTbV".equals(val) && !"tbV".equals(val)) {
                                       if ("tbLrV".equals(val)) {
                                          this.borderProps.hasTextDirection = true;
                                          this.borderProps.textDirection = 7;
                                       }
                                    } else {
                                       this.borderProps.hasTextDirection = true;
                                       this.borderProps.textDirection = 4;
                                    }
                                 } else {
                                    this.borderProps.hasTextDirection = true;
                                    this.borderProps.textDirection = 3;
                                 }
                              } else {
                                 this.borderProps.hasTextDirection = true;
                                 this.borderProps.textDirection = 1;
                              }
                           } else {
                              this.borderProps.hasTextDirection = true;
                              this.borderProps.textDirection = 2;
                           }
                        }
                     } else if (parser.equalsName("extLst")) {
                        int depth;
                        while (parser.next() != 3 || !parser.equalsName("extLst")) {
                           if (parser.getEventType() == 2 && parser.equalsName("ext")) {
                              while (parser.next() != 3 || !parser.equalsName("ext")) {
                                 if (parser.getEventType() == 2 && parser.equalsName("tcDH")) {
                                    depth = NumberParser.parseInt(parser.getAttributeValueINS("val"), 0);
                                    if (depth > 0 && depth <= 7) {
                                       this.cellGrid.setCellAttributeRange(row, col, 16270, depth);
                                    }
                                 }
                              }
                           }
                        }
                     } else if (parser.equalsName("tcPrChange")) {
                        parser.skipSubTree();
                     }
                  }
               }
               continue;
            }

            if (parser.equalsName("tbl")) {
               if (inTcPr) {
                  if (vMergeActive) {
                     if (!ColorParser.hasText(vMergeVal) || !"restart".equals(vMergeVal)) {
                        CellRange above = null;
                        boolean continuesAbove = false;

                        for (int k = this.cellBuffer2.size() - 1; k >= 0; --k) {
                           int index = this.cellBuffer2.get(k);
                           above = (CellRange)this.cellDrawList.get(index);
                           if (above.getEndRow() == row - 1 && col == above.getStartColumn()) {
                              continuesAbove = true;
                              break;
                           }
                        }

                        if (continuesAbove) {
                           this.dirty2 = true;
                           mergeRange = above;
                           endCol = mergeRange.getEndColumn() + 1;
                           mergeRange.setEndRow(row);
                        } else if (!this.dirty2) {
                           startsMerge = true;
                           if (mergeRange == null) {
                              mergeRange = new CellRange();
                              mergeRange.setStartColumn(col);
                              mergeRange.setEndColumn(endCol - 1);
                           }

                           mergeRange.setStartRow(row);
                           mergeRange.setEndRow(endRow - 1);
                        }
                     } else {
                        startsMerge = true;
                        if (mergeRange == null) {
                           mergeRange = new CellRange();
                           mergeRange.setStartColumn(col);
                           mergeRange.setEndColumn(endCol - 1);
                        }

                        mergeRange.setStartRow(row);
                        mergeRange.setEndRow(endRow - 1);
                     }
                  }

                  if (!hasWidth && this.clipRegion != null && endCol <= this.clipRegion.size() && !this.hasPercentWidth) {
                     int total = 0;

                     for (int k = col; k < endCol; ++k) {
                        total += this.clipRegion.get(k);
                     }

                     this.cellGrid.setCellAttributeRange(row, col, 16265, total);
                  }

                  if (mergeRange != null) {
                     this.borderProps.hasMerge = true;
                     this.borderProps.merged = true;
                     if (!this.dirty2) {
                        if (startsMerge) {
                           this.cellBuffer2.add(this.cellDrawList.size());
                        }

                        this.cellDrawList.add(mergeRange);
                     }
                  }

                  int styleIndex = this.cellFormatter.countStyle(this.borderProps);

                  for (int k = col; k < endCol; ++k) {
                     Cell cellObj = (Cell)this.cellGrid.getCellObject(row, k);
                     if (cellObj == null) {
                        cellObj = new Cell();
                     }

                     this.cellGrid.setCellObject(row, k, cellObj.withStyle(styleIndex));
                  }

                  this.attrMap.update(endCol);
               }

               synchronized (this.context) {
                  this.parseTable(parser);
                  inTcPr = false;
                  continue;
               }
            }

            if (!vMergeActive || vMergeVal != null) {
               this.handleElement(parser);
            }
         }
      }

      if (this.styleBorders && !this.inheritTableBorders) {
         if (!hasCellBorders && columnNumber != 1 && columnNumber != columnTotal && columnTotal != 1 && row != 0 && this.borderStyleCodes[5] == this.borderStyleCodes[1] && this.cellBordersSet[5]) {
            this.borderProps.hasLeftBorder = true;
            this.borderProps.leftBorderStyle = this.borderStyleCodes[5];
            this.borderProps.leftBorderWidth = this.borderSpacings[5];
            this.borderProps.leftBorderColor = this.cellColors[5];
         }
      } else if (this.inheritTableBorders) {
         if (!hasCellBorders) {
            this.borderProps.topBorderStyle = -2;
            this.borderProps.leftBorderStyle = -2;
            this.borderProps.bottomBorderStyle = -2;
            this.borderProps.rightBorderStyle = -2;
            if (columnNumber == 1 || columnNumber == columnTotal || columnTotal == 1) {
               if (row == 1) {
                  this.borderProps.hasTopBorder = true;
                  this.borderProps.topBorderStyle = this.borderStyles[0];
                  this.borderProps.topBorderWidth = this.borderWidths[0];
                  this.borderProps.topBorderColor = this.borderColors[0];
               }

               if (this.boldFlags[1]) {
                  this.borderProps.hasLeftBorder = true;
                  this.borderProps.leftBorderStyle = this.borderStyles[1];
                  this.borderProps.leftBorderWidth = this.borderWidths[1];
                  this.borderProps.leftBorderColor = this.borderColors[1];
               }

               this.borderProps.hasRightBorder = true;
               this.borderProps.rightBorderStyle = this.borderStyles[3];
               this.borderProps.rightBorderWidth = this.borderWidths[3];
               this.borderProps.rightBorderColor = this.borderColors[3];
            }

            this.borderProps.hasTopBorder = true;
            this.borderProps.topBorderStyle = this.borderStyles[4];
            this.borderProps.topBorderWidth = this.borderWidths[4];
            this.borderProps.topBorderColor = this.borderColors[4];
            if (columnTotal != 1) {
               this.borderProps.hasLeftBorder = true;
               this.borderProps.leftBorderStyle = this.borderStyles[5];
               this.borderProps.leftBorderWidth = this.borderWidths[5];
               this.borderProps.leftBorderColor = this.borderColors[5];
            }

            if (this.borderStyles[4] == -2 && this.borderWidths[4] == 0.25 || this.borderWidths[4] == this.borderWidths[2]) {
               this.borderProps.hasBottomBorder = true;
               this.borderProps.bottomBorderStyle = this.borderStyles[4];
               this.borderProps.bottomBorderWidth = this.borderWidths[4];
               this.borderProps.bottomBorderColor = this.borderColors[4];
            }

            if (columnTotal != columnNumber && this.borderStyles[5] == this.borderStyles[3]) {
               this.borderProps.hasRightBorder = true;
               this.borderProps.rightBorderStyle = this.borderStyles[5];
               this.borderProps.rightBorderWidth = this.borderWidths[5];
               this.borderProps.rightBorderColor = this.borderColors[5];
            }
         } else {
            if (!this.borderProps.hasLeftBorder) {
               this.borderProps.hasLeftBorder = true;
               if (col == 0 && this.boldFlags[1]) {
                  this.borderProps.leftBorderStyle = this.borderStyles[1];
                  this.borderProps.leftBorderWidth = this.borderWidths[1];
                  this.borderProps.leftBorderColor = this.borderColors[1];
               } else if (this.boldFlags[4]) {
                  this.borderProps.leftBorderStyle = this.borderStyles[4];
                  this.borderProps.leftBorderWidth = this.borderWidths[4];
                  this.borderProps.leftBorderColor = this.borderColors[4];
               }
            }

            if (!this.borderProps.hasRightBorder) {
               this.borderProps.hasRightBorder = true;
               if (col - 1 == columnTotal) {
                  this.borderProps.hasRightBorder = true;
                  this.borderProps.rightBorderStyle = this.borderStyles[5];
                  this.borderProps.rightBorderWidth = this.borderWidths[5];
                  this.borderProps.rightBorderColor = this.borderColors[5];
               }
            }
         }
      }

      if (inTcPr) {
         if (vMergeActive) {
            if (!ColorParser.hasText(vMergeVal) || !"restart".equals(vMergeVal)) {
               CellRange above = null;
               boolean continuesAbove = false;

               for (int k = this.cellBuffer2.size() - 1; k >= 0; --k) {
                  int index = this.cellBuffer2.get(k);
                  above = (CellRange)this.cellDrawList.get(index);
                  if (above.getEndRow() == row - 1 && col == above.getStartColumn()) {
                     continuesAbove = true;
                     break;
                  }
               }

               if (continuesAbove) {
                  this.dirty2 = true;
                  mergeRange = above;
                  endCol = mergeRange.getEndColumn() + 1;
                  mergeRange.setEndRow(row);
               } else if (!this.dirty2) {
                  startsMerge = true;
                  if (mergeRange == null) {
                     mergeRange = new CellRange();
                     mergeRange.setStartColumn(col);
                     mergeRange.setEndColumn(endCol - 1);
                  }

                  mergeRange.setStartRow(row);
                  mergeRange.setEndRow(endRow - 1);
               }
            } else {
               startsMerge = true;
               if (mergeRange == null) {
                  mergeRange = new CellRange();
                  mergeRange.setStartColumn(col);
                  mergeRange.setEndColumn(endCol - 1);
               }

               mergeRange.setStartRow(row);
               mergeRange.setEndRow(endRow - 1);
            }
         }

         if (!hasWidth && this.clipRegion != null && endCol <= this.clipRegion.size() && !this.hasPercentWidth) {
            int total = 0;

            for (int k = col; k < endCol; ++k) {
               total += this.clipRegion.get(k);
            }

            this.cellGrid.setCellAttributeRange(row, col, 16265, total);
         }

         if (mergeRange != null) {
            this.borderProps.hasMerge = true;
            this.borderProps.merged = true;
            if (!this.dirty2) {
               if (startsMerge) {
                  this.cellBuffer2.add(this.cellDrawList.size());
               }

               this.cellDrawList.add(mergeRange);
            }
         }

         int styleIndex = this.cellFormatter.countStyle(this.borderProps);

         for (int k = col; k < endCol; ++k) {
            Cell cellObj = (Cell)this.cellGrid.getCellObject(row, k);
            if (cellObj == null) {
               cellObj = new Cell();
            }

            this.cellGrid.setCellObject(row, k, cellObj.withStyle(styleIndex));
         }

         this.attrMap.update(endCol);
      }

      return col;
   }

	public DocProps docProps;

	private ReaderHost host;

	private ArrayList styleRanges = new ArrayList();

	private Hashtable itemTable = new Hashtable();

	private FormatList rowFormats = new FormatList();

	private FormatList cellFormats = new FormatList();

	private CellContext cellContext;

	private int rowCounter;

	private int columnCounter;

	private boolean[] sectionFlags = new boolean[7];

	private Vector pendingRows = new Vector();

	private int nestingLevel;

	private int gridColumn;

	private int gridSpan;

	private boolean tableBordersMode;

	/**
	 * Copies a style's outer borders into borderProps. Inside borders are written to bufferSink
	 * only when present, and their colours only when not null.
	 */
	private void applyCellStyle(StyleEntry ruleProperty,
			AttributeSet2 rule) {
		bufferSink.setAt(203, 9, ruleProperty.startRow);
		tableModel.setStyleIndex(rule, ruleProperty.startRow);
		bufferSink.setAt(203, 10, ruleProperty.startLib * 50);
		borderProps.hasTopBorder = ruleProperty.textStyle.hasTopBorder;
		borderProps.topBorderStyle = ruleProperty.textStyle.topBorderStyle;
		borderProps.topBorderWidth = (ruleProperty.textStyle.topBorderWidth);
		borderProps.topBorderColor = ruleProperty.textStyle.topBorderColor;
		borderProps.hasLeftBorder = ruleProperty.textStyle.hasLeftBorder;
		borderProps.leftBorderStyle = ruleProperty.textStyle.leftBorderStyle;
		borderProps.leftBorderWidth =(ruleProperty.textStyle.leftBorderWidth);
		borderProps.leftBorderColor = ruleProperty.textStyle.leftBorderColor;
		borderProps.hasBottomBorder = ruleProperty.textStyle.hasBottomBorder;
		borderProps.bottomBorderStyle = ruleProperty.textStyle.bottomBorderStyle;
		borderProps.bottomBorderWidth = (ruleProperty.textStyle.bottomBorderWidth);
		borderProps.bottomBorderColor = ruleProperty.textStyle.bottomBorderColor;
		borderProps.hasRightBorder = ruleProperty.textStyle.hasRightBorder;
		borderProps.rightBorderStyle = ruleProperty.textStyle.rightBorderStyle;
		borderProps.rightBorderWidth = (ruleProperty.textStyle.rightBorderWidth);
		borderProps.rightBorderColor = ruleProperty.textStyle.rightBorderColor;

		if (ruleProperty.textStyle.hasInsideH == true) {
			bufferSink.setAt(203, 18, ruleProperty.textStyle.insideHStyle);
			bufferSink.setAt(203, 20, (ruleProperty.textStyle.insideHWidth));
			if (ruleProperty.textStyle.insideHColor != null){
				bufferSink.setAt(203, 19, ruleProperty.textStyle.insideHColor.getRGB());
			}
		}
		if (ruleProperty.textStyle.hasInsideV == true) {
			bufferSink.setAt(203, 21, ruleProperty.textStyle.insideVStyle);
			bufferSink.setAt(203, 23, ruleProperty.textStyle.insideVWidth);
			if (ruleProperty.textStyle.insideVColor != null){
				bufferSink.setAt(203, 22, ruleProperty.textStyle.insideVColor.getRGB());
			}
		}
		borderProps.shading = (ruleProperty.textStyle.shading);
		borderProps.textFlow = (ruleProperty.textStyle.textFlow);
		// A positive index is stored times 100 and zero as -1; a negative index leaves key 0 as it
		// was.
		if (ruleProperty.index > 0)
			bufferSink.setAt(203, 0, (ruleProperty.index * 100));
		else if (ruleProperty.index == 0)
			bufferSink.setAt(203, 0, -1);
		bufferSink.setAt(203, 1, ruleProperty.weight);
		bufferSink.setAt(203, 3, ruleProperty.size);
		bufferSink.setAt(203, 2, ruleProperty.spacing);
		bufferSink.setAt(203, 4, ruleProperty.offset);
		bufferSink.setAt(203, 6, ruleProperty.visible ? 1 : 0);
	}

	/**
	 * Records only the edges the style defines, so edges it lacks keep the values from earlier
	 * calls. Slots 0 to 5 feed readTableBordersInherit.
	 */
	private void applyBorderFlags(StyleEntry ruleProperty, int style) {
		cellGrid.setCellAttr(style, 16262, ruleProperty.bold ? 1 : 0);
		cellGrid.setCellAttr(style, 16261, ruleProperty.enabled ? 1 : 0);
		if (ruleProperty.textStyle.hasTopBorder == true) {
			cellBordersSet[0] = true;
			borderStyles[0] = ruleProperty.textStyle.topBorderStyle;
			borderWidths[0] = ruleProperty.textStyle.topBorderWidth;
			borderColors[0] = ruleProperty.textStyle.topBorderColor;
		}
		if (ruleProperty.textStyle.hasLeftBorder == true) {
			cellBordersSet[1] = true;
			borderStyles[1] = ruleProperty.textStyle.leftBorderStyle;
			borderWidths[1] =ruleProperty.textStyle.leftBorderWidth;
			borderColors[1] = ruleProperty.textStyle.leftBorderColor;
		}
		if (ruleProperty.textStyle.hasBottomBorder == true) {
			cellBordersSet[2] = true;
			borderStyles[2] = ruleProperty.textStyle.bottomBorderStyle;
			borderWidths[2] = ruleProperty.textStyle.bottomBorderWidth;
			borderColors[2] = ruleProperty.textStyle.bottomBorderColor;
		}
		if (ruleProperty.textStyle.hasRightBorder == true) {
			cellBordersSet[3] = true;
			borderStyles[3] = ruleProperty.textStyle.rightBorderStyle;
			borderWidths[3] = ruleProperty.textStyle.rightBorderWidth;
			borderColors[3] = ruleProperty.textStyle.rightBorderColor;
		}
		if (ruleProperty.textStyle.hasInsideH == true) {
			cellBordersSet[4] = true;
			borderStyles[4] = ruleProperty.textStyle.insideHStyle;
			borderWidths[4] = ruleProperty.textStyle.insideHWidth;
			borderColors[4] = ruleProperty.textStyle.insideHColor;
		}
		if (ruleProperty.textStyle.hasInsideV == true) {
			cellBordersSet[5] = true;
			borderStyles[5] = ruleProperty.textStyle.insideVStyle;
			borderWidths[5] = ruleProperty.textStyle.insideVWidth;
			borderColors[5] = ruleProperty.textStyle.insideVColor;
		}
	}

	/**
	 * Used for style definitions. A w:val found by the lookup gives its index, "none" or "nil"
	 * give -2, and a missing w:val leaves 0. A lookup result of -1 drops the edge, though size and
	 * colour were already read. In tableBordersMode the values go to the table arrays, indexed by
	 * ruleProperty.
	 */
	private void readBorderElement(XmlPullParser reader, int ruleProperty, EffectStyle style) {
		int bt = 0;
		Color frame = null;
		int width = 2;
		String val = reader.getAttributeValue("w:val");
		if (ColorParser.hasText(val)) {
			if (!"none".equals(val) && !"nil".equals(val))
				bt = NameUtils.indexOf(ColorNames.BORDER_TYPES, val);
			else
				bt = -2;
		}
		val = reader.getAttributeValue("w:sz");
		if (ColorParser
				.hasText(val)) {
			width = NumberParser.parseInt(val, 0);
			if (width < 1 || width > 48)
				width = 2;
		}
		val = reader.getAttributeValue("w:color");
		if (ColorParser.hasText(val)) {
			frame = docProps.parseColor(val);
		}
		if (bt == -1)
			return;

		if (tableBordersMode) {
			cellBordersSet[ruleProperty] = true;
			borderStyles[ruleProperty] = bt;
			borderWidths[ruleProperty] = width / 8f;
			borderColors[ruleProperty] = frame;
		} else {
			if (ruleProperty == 0) {
				style.hasTopBorder = true;
				style.topBorderStyle = bt;
				style.topBorderWidth = width / 8f;
				style.topBorderColor = frame;
			} else if (ruleProperty == 1) {
				style.hasLeftBorder = true;
				style.leftBorderStyle = bt;
				style.leftBorderWidth = width / 8f;
				style.leftBorderColor = frame;
			} else if (ruleProperty == 2) {
				style.hasBottomBorder = true;
				style.bottomBorderStyle = bt;
				style.bottomBorderWidth = width / 8f;
				style.bottomBorderColor = frame;
			} else if (ruleProperty == 3) {
				style.hasRightBorder = true;
				style.rightBorderStyle = bt;
				style.rightBorderWidth = width / 8f;
				style.rightBorderColor = frame;
			} else if (ruleProperty == 6) {
				style.hasDiagDown = true;
				style.diagDownStyle = bt;
				style.diagDownWidth = width / 8f;
				style.diagDownColor = frame;
			} else if (ruleProperty == 7) {
				style.hasDiagUp = true;
				style.diagUpStyle = bt;
				style.diagUpWidth = width / 8f;
				style.diagUpColor = frame;
			} else if (ruleProperty == 5) {
				style.hasInsideV = true;
				style.insideVStyle = bt;
				style.insideVWidth = width / 8f;
				style.insideVColor = frame;
			} else if (ruleProperty == 4) {
				style.hasInsideH = true;
				style.insideHStyle = bt;
				style.insideHWidth = width / 8f;
				style.insideHColor = frame;
			}
		}
	}

	private void readMarginsInto(XmlPullParser reader, CellStyle2 style, String prop) throws Exception {
		// Event 3 is an end tag and 2 a start tag; the loop stops only at the end tag named prop.
		while (true) {
			if (reader.next() == 3 &&
					reader.equalsName(prop))
				break;
			if (reader.getEventType() == 2) {
				if (reader.equalsName("top"))
					readMarginWidth(reader, 0, style);
				else if (reader.equalsName("left")
						|| reader.equalsName("start"))
					readMarginWidth(reader, 1, style);
				else if (reader.equalsName("bottom"))
					readMarginWidth(reader, 2, style);
				else if (reader.equalsName("right")
						|| reader.equalsName("end"))
					readMarginWidth(reader, 3, style);
			}
		}
	}

	/**
	 * Only dxa (twentieths of a point) widths are taken; other units leave the margin unset. With
	 * floatWidths the value is read as points and multiplied by 20. The result is clamped to
	 * 0..31680 and then multiplied by 50, so 144 gives 7200 and 40000 gives 1584000.
	 */
	private void readMarginWidth(XmlPullParser reader, int ruleProperty, CellStyle2 style) {
		String unitType = reader.getAttributeValueINS("type");
		if (ColorParser.hasText(unitType)
				&& "dxa".equals(unitType)) {
			String sizeStart = reader.getAttributeValueINS("w");
			if (ColorParser.hasText(sizeStart)) {
				int w = 0;
				if (docProps.floatWidths)	
					w = (int)(ColorParser.parseFloat(sizeStart, 0) * 20);
				else
					w = NumberParser.parseInt(sizeStart, 0);

				if (w > 31680)
					w = 31680;
				else if (w < 0)
					w = 0;
				w *= 50;
				if (ruleProperty == 0) {
					style.hasTopMargin = true;
					style.topMargin = w;
				} else if (ruleProperty == 1) {
					style.hasLeftMargin = true;
					style.leftMargin = w;
				} else if (ruleProperty == 2) {
					style.hasBottomMargin = true;
					style.bottomMargin = w;
				} else if (ruleProperty == 3) {
					style.hasRightMargin = true;
					style.rightMargin = w;
				}
			}
		}
	}

	/**
	 * When a conditional row or band style of commentSource2 has insideVStyle -2 and this position
	 * falls in that style's columns, the vertical edges get -2 too. With firstRow present, band1
	 * covers even positions other than 1 and band2 odd positions other than 1; without it the
	 * parity swaps. lastRow's position colCount is left out of both bands. Nothing changes when
	 * row is 1.
	 */
	private void fixAutoBorders(int row, int col, int colCount, int ruleProperty) {
		if (commentSource2 != null
				&& row != 1
				&& ((commentSource2.extraStyle1 != null && commentSource2.extraStyle1.borders.insideVStyle == -2 && ruleProperty == 1)
						|| (commentSource2.extraStyle2 != null && commentSource2.extraStyle2.borders.insideVStyle == -2 && ruleProperty == colCount)
						|| (commentSource2.extraStyle7 != null && commentSource2.extraStyle7.borders.insideVStyle == -2
								&& (commentSource2.extraStyle1 == null && (ruleProperty % 2 == 1) || (commentSource2.extraStyle1 != null && (ruleProperty % 2 == 0) && ruleProperty != 1))
								&& (commentSource2.extraStyle2 == null || (commentSource2.extraStyle2 != null && ruleProperty != colCount)))
						|| (commentSource2.extraStyle8 != null && commentSource2.extraStyle8.borders.insideVStyle == -2
								&& (commentSource2.extraStyle1 == null && (ruleProperty % 2 == 0) || (commentSource2.extraStyle1 != null && (ruleProperty % 2 == 1) && ruleProperty != 1))
								&& (commentSource2.extraStyle2 == null || (commentSource2.extraStyle2 != null && ruleProperty != colCount))))) {
			// If col is 1 only the right edge is cleared, if row equals col only the left edge,
			// and otherwise both.
			if (col == 1)
				borderProps.rightBorderStyle = -2;
			else if (row == col)
				borderProps.leftBorderStyle = -2;
			else {
				borderProps.leftBorderStyle = -2;
				borderProps.rightBorderStyle = -2;
			}
		}
	}

	/**
	 * Edges the cell names itself are read first; edges it leaves out are then filled from the
	 * table-level arrays filled by applyBorderFlags. Index 1 is outer left, 2 outer bottom, 3
	 * outer right, 4 insideH and 5 insideV.
	 */
	private void readTableBordersInherit(XmlPullParser reader, boolean element, boolean isLastRow, int row, int col, String prop)
			throws Exception {
		boolean hasTop = false, hasLeft = false, hasBottom = false, hasRight = false, hasInsideV = false;
		for (;;) {
			if (reader.next() == 3
					&& reader.equalsName(prop))
				break;
			if (reader.getEventType() == 2) {
				if (reader.equalsName("top")) {
					hasTop = true;
					readBorderEdge(reader, 0, element);
				} else if (reader.equalsName("left")
						|| reader.equalsName("start")) {
					hasLeft = true;
					readBorderEdge(reader, 1, element);
				} else if (reader.equalsName("bottom")) {
					hasBottom = true;
					readBorderEdge(reader, 2, element);
				} else if (reader.equalsName("right")
						|| reader.equalsName("end")) {
					hasRight = true;
					readBorderEdge(reader, 3, element);
				} else if (reader.equalsName("insideH")) {
					readBorderEdge(reader, 4, element);
				} else if (reader.equalsName("insideV")) {
					hasInsideV = true;
					readBorderEdge(reader, 5, element);
				} else if (reader.equalsName("tl2br")) {
					readBorderEdge(reader, 6, element);
				} else if (reader.equalsName("tr2bl")) {
					readBorderEdge(reader, 7, element);
				}
			}
		}
		// A cell that names none of its four outer edges inherits nothing, even if it had insideV
		// or a diagonal.
		if (!hasTop && !hasLeft && !hasBottom && !hasRight)
			return;

		if (!hasTop) {
			borderProps.hasTopBorder = true;
			// Top takes insideH without checking cellBordersSet[4], so it may copy whatever the
			// array holds.
			borderProps.topBorderStyle = borderStyles[4];
			borderProps.topBorderWidth = (borderWidths[4]);
			borderProps.topBorderColor = borderColors[4];
		}
		if (!hasLeft) {
			if (row == 1 && cellBordersSet[1]) {
				borderProps.hasLeftBorder = true;
				borderProps.leftBorderStyle = borderStyles[1];
				borderProps.leftBorderWidth = (borderWidths[1]);
				borderProps.leftBorderColor = borderColors[1];
			} else if (cellBordersSet[5]) {
				borderProps.hasLeftBorder = true;
				borderProps.leftBorderStyle = borderStyles[5];
				borderProps.leftBorderWidth = (borderWidths[5]);
				borderProps.leftBorderColor = borderColors[5];
			}
		}
		if (!hasBottom) {
			if (isLastRow) {
				borderProps.hasBottomBorder = true;
				borderProps.bottomBorderStyle = borderStyles[2];
				borderProps.bottomBorderWidth = (borderWidths[2]);
				borderProps.bottomBorderColor = borderColors[2];
			} else {
				borderProps.hasBottomBorder = true;
				borderProps.bottomBorderStyle = borderStyles[4];
				borderProps.bottomBorderWidth = (borderWidths[4]);
				borderProps.bottomBorderColor = borderColors[4];
			}
		}
		if (!hasRight) {
			// Only when row equals col does the outer right edge apply. Elsewhere insideV is used
			// only if its style equals the outer right style.
			if (row == col) {
				borderProps.hasRightBorder = true;
				borderProps.rightBorderStyle = borderStyles[3];
				borderProps.rightBorderWidth = (borderWidths[3]);
				borderProps.rightBorderColor = borderColors[3];
			} else if (borderStyles[5] == borderStyles[3]) {
				borderProps.hasRightBorder = true;
				borderProps.rightBorderStyle = borderStyles[5];
				borderProps.rightBorderWidth = (borderWidths[5]);
				borderProps.rightBorderColor = borderColors[5];
			}
		}
		if (!hasInsideV && !hasRight && !hasLeft) {
			if (row != 1) {
				if (cellBordersSet[5]) {
					borderProps.hasLeftBorder = true;
					borderProps.leftBorderStyle = borderStyles[5];
					borderProps.leftBorderWidth = (borderWidths[5]);
					borderProps.leftBorderColor = borderColors[5];
				}
			}
		}
	}

	private void readBorderSet(XmlPullParser reader, boolean element, String prop) throws Exception {
		for (;;) {
			if (reader.next() == 3
					&& reader.equalsName(prop))
				break;
			if (reader.getEventType() == 2) {
				if (reader.equalsName("top")) {
					readBorderEdge(reader, 0, element);
				} else if (reader.equalsName("left")
						|| reader.equalsName("start")) {
					readBorderEdge(reader, 1, element);
				} else if (reader.equalsName("bottom")) {
					readBorderEdge(reader, 2, element);
				} else if (reader.equalsName("right")
						|| reader.equalsName("end")) {
					readBorderEdge(reader, 3, element);
				} else if (reader.equalsName("insideH")) {
					readBorderEdge(reader, 4, element);
				} else if (reader.equalsName("insideV")) {
					readBorderEdge(reader, 5, element);
				} else if (reader.equalsName("tl2br")) {
					readBorderEdge(reader, 6, element);
				} else if (reader.equalsName("tr2bl")) {
					readBorderEdge(reader, 7, element);
				}
			}
		}
	}

	/**
	 * With element true the edge belongs to a cell and goes into borderProps. With element false
	 * it is a table-level edge and is also stored at index ruleProperty (0 to 7), so those four
	 * arrays need at least 8 slots. The cell fallback below reads slots 4 and 5, so table edges
	 * must be read before cell edges.
	 */
	private void readBorderEdge(XmlPullParser reader, int ruleProperty, boolean element) {
		// With no w:val the edge keeps -2.
		int bt = -2;
		int width = 2;
		Color frame = null;
		String val = reader.getAttributeValue("w:val");
		if (ColorParser.hasText(val)) {
			if ("none".equals(val))
				if (element)
					bt = -1;
				else
					bt = -2;
			else if ("nil".equals(val))
				bt = -2;
			else
				bt = NameUtils.indexOf(ColorNames.BORDER_TYPES, val);
		}
		val = reader.getAttributeValue("w:sz");
		if (ColorParser.hasText(val)) {
			width = NumberParser.parseInt(val, 0);
			// A "none" cell edge that gives a positive size becomes -2, so it does not take the
			// fallback below.
			if (bt == -1 && width > 0)
				bt = -2;
			// w:sz is in eighths of a point and is kept between 1 and 48; for example 12 gives a
			// width of 1.5f, and 0 or 60 become 2, giving 0.25f.
			if (width < 1 || width > 48)
				width = 2;
		}

		val = reader.getAttributeValue("w:color");
		if (ColorParser.hasText(val)) {
			frame = docProps.parseColor(val);
		}

		if (ruleProperty == 0) {
			borderProps.hasTopBorder = true;
			borderProps.topBorderStyle = bt;
			borderProps.topBorderWidth = (width / 8f);
			borderProps.topBorderColor = frame;
		} else if (ruleProperty == 1) {
			borderProps.hasLeftBorder = true;
			borderProps.leftBorderStyle = bt;
			borderProps.leftBorderWidth = (width / 8f);
			borderProps.leftBorderColor = frame;
		} else if (ruleProperty == 2) {
			borderProps.hasBottomBorder = true;
			borderProps.bottomBorderStyle = bt;
			borderProps.bottomBorderWidth = (width / 8f);
			borderProps.bottomBorderColor = frame;
		} else if (ruleProperty == 3) {
			borderProps.hasRightBorder = true;
			borderProps.rightBorderStyle = bt;
			borderProps.rightBorderWidth = (width / 8f);
			borderProps.rightBorderColor = frame;
		} else if (ruleProperty == 4) {
			// Inside edges go to bufferSink rather than borderProps, and the colour key is written
			// only when a colour was parsed.
			bufferSink.setAt(203, 18, bt);
			bufferSink.setAt(203, 20, (width / 8f));
			if (frame != null){
				bufferSink.setAt(203, 19, frame.getRGB());
			}
		} else if (ruleProperty == 5) {
			bufferSink.setAt(203, 21, bt);
			bufferSink.setAt(203, 23, (width / 8f));
			if (frame != null){
				bufferSink.setAt(203, 22, frame.getRGB());
			}
		} else if (ruleProperty == 6) {
			borderProps.hasDiagDown = true;
			if (bt == 17)
				bt = 0;
			borderProps.diagDownStyle = bt;
			borderProps.diagDownWidth = (width / 8f);
			borderProps.diagDownColor = frame;
		} else if (ruleProperty == 7) {
			borderProps.hasDiagUp = true;
			if (bt == 17)
				bt = 0;
			borderProps.diagUpStyle = bt;
			borderProps.diagUpWidth = (width / 8f);
			borderProps.diagUpColor = frame;
		}

		if (element) {
			// a "none" edge of default size falls back to the table's inside borders
			if (bt == -1 && width == 2) {
				if (ruleProperty == 0) {
					borderProps.hasTopBorder = true;
					borderProps.topBorderStyle = borderStyleCodes[4];
					borderProps.topBorderWidth = (borderSpacings[4]);
					borderProps.topBorderColor = cellColors[4];
				} else if (ruleProperty == 1) {
					borderProps.hasLeftBorder = true;
					borderProps.leftBorderStyle = borderStyleCodes[5];
					borderProps.leftBorderWidth = (borderSpacings[5]);
					borderProps.leftBorderColor = cellColors[5];
				} else if (ruleProperty == 2) {
					borderProps.hasBottomBorder = true;
					borderProps.bottomBorderStyle = borderStyleCodes[4];
					borderProps.bottomBorderWidth = (borderSpacings[4]);
					borderProps.bottomBorderColor = cellColors[4];
				} else if (ruleProperty == 3) {
					borderProps.hasRightBorder = true;
					borderProps.rightBorderStyle = borderStyleCodes[5];
					borderProps.rightBorderWidth = (borderSpacings[5]);
					borderProps.rightBorderColor = cellColors[5];
				}
			}
		} else {
			boldFlags[ruleProperty] = true;
			borderStyleCodes[ruleProperty] = bt;
			borderSpacings[ruleProperty] = (width / 8f);
			cellColors[ruleProperty] = frame;
		}
	}

	/**
	 * A missing w:val gives pattern 0, and missing colours are passed as null.
	 */
	private int readShading(XmlPullParser reader) {
		int bt = 0;
		Color fgColor = null, bgColor = null;
		String val = reader.getAttributeValue("w:val");
		if (ColorParser.hasText(val)) {
			bt = styleResolver.parseShadePattern(val);
		}
		val = reader.getAttributeValue("w:color");
		if (ColorParser.hasText(val)) {
			fgColor = docProps.parseColor(val);
		}
		val = reader.getAttributeValue("w:fill");
		if (ColorParser.hasText(val)) {
			bgColor = docProps.parseColor(val);
		}
		return CellAttributes3.encodeEffect(docModel2, 268435479, -1,
				bt, -1, null, fgColor, -1, null,
				bgColor, 0);
	}

	/**
	 * Reads the cell margins and returns whether they still match the
	 * table's default margins.
	 */
	private boolean readDefaultMargins(XmlPullParser reader) throws Exception {
		boolean isSame = true;

		for (;;) {
			if (reader.next() == 3
					&& reader.equalsName("tcMar"))
				break;
			if (reader.getEventType() == 2) {
				if (reader.equalsName("top"))
					isSame = readMarginEdge(reader, 0, isSame);
				else if (reader.equalsName("left")
						|| reader.equalsName("start"))
					isSame = readMarginEdge(reader, 1, isSame);
				else if (reader.equalsName("bottom"))
					isSame = readMarginEdge(reader, 2, isSame);
				else if (reader.equalsName("right")
						|| reader.equalsName("end"))
					isSame = readMarginEdge(reader, 3, isSame);
			}
		}
		return isSame;
	}

	/**
	 * Same conversion as readMarginWidth. Once isSame is false it stays false. Edges that are not
	 * dxa leave it unchanged.
	 */
	private boolean readMarginEdge(XmlPullParser reader, int ruleProperty, boolean isSame) {
		String unitType = reader.getAttributeValueINS("type");
		if (ColorParser.hasText(unitType)
				&& "dxa".equals(unitType)) {
			String sizeStart = reader.getAttributeValueINS("w");
			if (ColorParser.hasText(sizeStart)) {
				int w = 0;
				if (docProps.floatWidths)
					w = (int)(ColorParser.parseFloat(sizeStart, 0) * 20);
				else
				 w = NumberParser.parseInt(sizeStart,
						0);
				if (w > 31680)
					w = 31680;
				else if (w < 0)
					w = 0;
				w *= 50;
				if (ruleProperty == 0) {
					borderProps.hasTopMargin = true;
					borderProps.topMargin = w;
					// Top is compared with key 1. When that key is empty, only a top of zero
					// counts as matching.
					if (isSame){
						if (bufferSink.getAt(203, 1) == null){
							isSame = w == 0;
						} else {
							if (!ColorUtil.valueOf(w).equals(
									bufferSink.getAt(203, 1)))
								isSame = false;
						}
					}
				} else if (ruleProperty == 1) {
					borderProps.hasLeftMargin = true;
					borderProps.leftMargin = (w);
					// Left, bottom and right are compared with keys 3, 2 and 4, the keys
					// applyCellStyle writes from size, spacing and offset; an empty key never
					// matches.
					if (isSame && !ColorUtil.valueOf(w).equals(bufferSink.getAt(203, 3)))
						isSame = false;
				} else if (ruleProperty == 2) {
					borderProps.hasBottomMargin = true;
					borderProps.bottomMargin = (w);
					if (isSame && !ColorUtil.valueOf(w).equals(bufferSink.getAt(203, 2)))
						isSame = false;
				} else if (ruleProperty == 3) {
					borderProps.hasRightMargin = true;
					borderProps.rightMargin = (w);
					if (isSame && !ColorUtil.valueOf(w).equals(bufferSink.getAt(203, 4)))
						isSame = false;
				}
			}
		}

		return isSame;
	}

	private void pushStyleRange(XmlPullParser reader, int t) {
		int[] range = styleResolver.readStyleRange(reader, t,
				currentRun);
		styleRanges.add(range);
	}

	/**
	 * Does nothing when the list is empty.
	 */
	private void popStyleRange() {
		if (styleRanges.size() > 0)
			styleRanges.remove(styleRanges.size() - 1);
	}

	/**
	 * Only the first four ints of each range are kept. New ranges are appended after those already
	 * on the rule; for example two pending and three old give 20 ints, old first. The list is not
	 * cleared here.
	 */
	private void writeStyleRanges(AttributeSet2 rule) {
		int lc = styleRanges.size();
		if (lc > 0) {
			int[] ranges = new int[4 * lc];

			for (int i = 0; i < lc; i++) {
				int[] range = (int[]) styleRanges.get(i);
				System.arraycopy(range, 0, ranges, i * 4, 4);
			}

			int[] oldRanges = tableModel.getCharRanges(rule);
			if (oldRanges != null) {
				int[] tmp = (int[])ranges.clone();
				ranges = new int[tmp.length + oldRanges.length];
				System.arraycopy(oldRanges, 0, ranges, 0, oldRanges.length);
				System.arraycopy(tmp, 0, ranges, oldRanges.length, tmp.length);
			}
			tableModel.setCharRanges(rule, ranges);
		}
	}	

	/**
	 * The level paragraph is sent before the break paragraph. Anchors are sent in reverse order,
	 * and each name is paired with the entry at the same position in anchorIndices, so that list
	 * must be at least as long.
	 */
	private void flushPending() {
		if (styleResolver.levelPending && styleResolver.levelActive) {
			AttributeSet2 pRule = new AttributeSet2(
					DefaultValues.DEFAULT);
			tableModel.setLevel(pRule, 4);
			if (styleResolver.levelNested)
				tableModel.setNestedLevel(pRule, 4);
			context2.acceptParagraph(pRule);
		}
		if (styleResolver.breakPending) {
			AttributeSet2 pRule = new AttributeSet2(
					DefaultValues.DEFAULT);
			tableModel.setBreakBefore(pRule, true);
			context2.acceptParagraph(pRule);
		}

		if (anchorNames != null && anchorNames.size() > 0) {
			for (int i = anchorNames.size() - 1; i >= 0; i--) {
				long name = ((Long) anchorNames.get(i)).longValue();
				ClipItem id = (ClipItem) anchorIndices.get(i);
				context2.acceptObjectAnchor(name, id);
			}
		}
	}

    protected AttributeSet2 tailEnd = new AttributeSet2(DefaultValues.DEFAULT);

    private int hyperlinkIndex;

    private Vector propBookmarks = new Vector();

    private int propBookmarkCount;

    private boolean hasDataFields;

    private boolean skipObjects;

    private boolean optionFlag;

    private boolean modeFlag;

    /**
     * Loads the file named by the "id" relationship into a ClipItem and records it with the
     * current position. A missing container, id, resolved path or file returns without change, and
     * any exception is swallowed.
     */
    private void importExternalFile(XmlPullParser parser)
    {
        try
        {
            String relId = parser.getAttributeValueINS("id");

            if (currentContainer == null || !ColorParser.hasText(relId))
                return;

            String path = context.resolveRelativePath(currentContainer, relId, null, 0);
            if (!ColorParser.hasText(path))return;

            File mhtFile = new File(path);
            if (mhtFile.exists())
            {
                if (new DrawingContext().detectTypeFromZip(mhtFile) == 28)
                {
                    DrawingContext loader = new DrawingContext(mhtFile, 28, null);
                    loader.openSession();
                    loader.writeToSession(application, 2);
                    loader.closeSession();
                    ClipItem ci = new ClipItem(application);
                    loader.helper.putItem(0L, loader.helper.getPosition(0L), ci);
                    if (anchorNames == null)
                    {
                        anchorNames = new Vector();
                        anchorIndices = new Vector();
                    }
                    anchorNames.addElement(position);
                    anchorIndices.addElement(ci);

                    loader.flushSession();
                }
                else if (new HTMLParser().isHTMLFile(mhtFile))
                {
                    HtmlDocumentLoader loader = new HtmlDocumentLoader(application, mhtFile);
                    loader.openSession();
                    loader.writeToSession(application, 2);
                    loader.closeSession();

                    int status = loader.getStatus();
                    // Only status 15 or 16 records a result; the session is flushed either way.
                    if (status == 15 || status == 16)
                    {
                        ClipItem ci = new ClipItem(application);
                        loader.wordStyles.putItem(0L, loader.wordStyles.getPosition(0L), ci);
                        if (anchorNames == null)
                        {
                            anchorNames = new Vector();
                            anchorIndices = new Vector();
                        }
                        anchorNames.addElement(position);
                        anchorIndices.addElement(ci);
                    }
                    loader.flushSession();
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    private void parseShape(XmlPullParser parser) throws Exception
    {
        String color = parser.getAttributeValueINS("color");
        // extractDir is joined without a separator, so it must already end with one.
        String path = new StringBuilder(String.valueOf(context.extractDir)).append("word/document.xml").toString();
        if (borderSource == null)
        {
            borderSource = new DrawingReader(path, docModel, context2, currentContainer, this, context);
        }
        else
        {
            // The reader is reused; only its relationships are switched, so relationship IDs
            // resolve against the part being read.
            borderSource.setRelations(currentContainer);
        }
        borderSource.readObject(parser);
        
        // 调试
        if(debugFlag){
            Color exitColor = context.parseColor(color);
            
            // An unparsable color falls back to white.
            if(exitColor == null) {
                exitColor = Color.WHITE;
            }
            
            if(docHandler != null) {
                AttrTable tempTable = docHandler.getAttrTable();
                
                context2.applyChange(tempTable.withAttr(268435467, context2.getCaret(), 61,
                        CellAttributes3.setSolidFillWithScheme(tempTable, 268435479, -1, false, -1, null, exitColor, 0)));
            }
        }
    }

    private void parseAlternateContent(XmlPullParser parser) throws Exception
    {
        // Reads a Choice and Fallback group up to its closing tag. Choice children are always
        // handled.
        while ((parser.next() != XmlPullParser.END_TAG) || !parser.equalsName("AlternateContent"))
        {
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                if (parser.equalsName("Choice"))
                {
                    while ((parser.next() != XmlPullParser.END_TAG) || !parser.equalsName("Choice"))
                    {
                        if (parser.getEventType() == XmlPullParser.START_TAG)
                        {
                            parseParagraph(parser);
                        }
                    }
                }
                else if (parser.equalsName("Fallback"))
                {
                    // Fallback is read only if the drawing reader has set skipFallback by the time
                    // it is reached. The flag is cleared afterwards, so the next group skips its
                    // Fallback unless the flag is set again.
                    if (borderSource!= null && borderSource.skipFallback)
                    {
                        while ((parser.next() != XmlPullParser.END_TAG) || !parser.equalsName("Fallback"))
                        {
                            if (parser.getEventType() == XmlPullParser.START_TAG)
                            {
                                parseParagraph(parser);
                            }
                        }
                        borderSource.skipFallback = false;
                    }
                    else
                    {
                        parser.skipSubTree();
                    }
                }
            }
        }
    }

    private void parseObject(XmlPullParser parser) throws Exception
    {
        if (skipObjects)
        {
            parser.skipSubTree();
            return;
        }
        context.getStore().attach(docModel.getBinder().getAttrTable());

        String path = new StringBuilder(String.valueOf(context.extractDir)).append("word/document.xml").toString();
        if (borderSource == null)
        {
            borderSource = new DrawingReader(path, docModel, context2, currentContainer, this, context);
        }
        else
        {
            borderSource.setRelations(currentContainer);
        }
        // The object is read against a copy of the run attributes, so changes made while reading
        // it do not leak into the following text.
        AttributeSet2 old = tailEnd;
        tailEnd = tailEnd.duplicate();
        context.layout = tailEnd;
        context.context = tableModel;

        ShapeObject so = borderSource.readObject(parser);

        // Only objects without a parent are anchored in the text.
        if (so != null && so.getParentObject() == null)
        {
            if (count > 0 && !so.isTableLayout() && so.getLayoutType() != 6 &&
                tableModel.getLevelFor(context2) >= 15)
            {
                so.setTableLayout(true);
            }
            int type = so.getObjectType();
            // When columnCount is not 0, 2 or 7, only objects with layout type 6 and an object
            // type other than 1 or 7 continue.
            if (columnCount != 0 && columnCount != 2 && columnCount != 7)
            {
                if (type == 1 || type == 7 || so.getLayoutType() != 6)
                    return;
            }
            int col = so.getColumnNumber();
            if (col > -1)
            {
                tableModel.setStyleAt(tailEnd, col);
                // A '\b' character stands for the object in the text; position - 1 is taken as its
                // offset and allocated as the object's ID.
                appendText(String.valueOf('\b'), false);
                int start = idAllocator.allocate(position - 1, true);
                so.setPositionID(start);
                if (type == 22 || type == 21)
                {
                    // Types 22 and 21 pass the same ID down to nested objects.
                    ObjectLayouter.setPositionRecursive(so, start);
                }
                if (so.getLayoutType() == 6 && activeField != null)
                {
                    // Inside an active hyperlink field, layout-6 objects carry the current
                    // hyperlink index.
                    so.setHyperLinkPointer(hyperlinkIndex);
                }
            }
        }
        
        // Put back the saved run attributes and clear the context fields set above.
        tailEnd = old;

        context.layout = null;
        context.context = null;
    }

    private boolean isInsideFrame()
    {
        // True only when the innermost field has type 19; an empty stack gives false.
        return (stackDepth > 0 && ((FieldState)fieldStack.elementAt(stackDepth - 1)).type == 19);
    }

    /**
     * Appends a \l switch to the innermost field when its code is 86.
     */
    private void insertListField()
    {
        try
        {
            if (stackDepth <= 0)return;
            currentField = (FieldState)fieldStack.elementAt(stackDepth - 1);
            if (currentField.code != 86)return;
            String str = "\\l \"";

            // i starts at 1, so with no items the switch names 1. Among items the greatest float
            // wins, and ties keep the first. For floats {0.5, 2.0} with ints {3, 4}, the text is
            // \l "4", with a leading space when the field text does not end in one.
            int i = 1, index;
            float max = -1.0f, f;

            short[] attrs = tableModel.getSprmShorts(textState.key);
            if (attrs != null)
            {
                if ((index = SprmUtil.countItems(attrs)) > 0)
                {
                    for (int j = 0; j < index; j++)
                    {
                        if ((f = SprmUtil.floatValueAt(attrs, j)) > max)
                        {
                            i = SprmUtil.intValueAt(attrs, j);
                            max = f;
                        }
                    }
                }
            }

            // A chosen value of 0 adds nothing.
            if (i != 0)
            {
                if (!currentField.text.endsWith(" "))
                    str = new StringBuilder(" ").append(str).toString();
                str = new StringBuilder(String.valueOf(str)).append(String.valueOf(i))
                    .append("\"").toString();
                applyRunStyle(tailEnd, 0);
                addText(tailEnd, str);
            }
        }
        catch (Exception e)
        {
            ObjectLayouter.logException(e);
        }
    }

    private void parseDataFields(XmlPullParser parser) throws Exception
    {
        String name = parser.getNameINS();
        while ((parser.next() != XmlPullParser.END_TAG) || !parser.equalsName(name))
        {
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                if (parser.equalsName("dfStart"))
                    parseDataFieldStart(parser);
                else if (parser.equalsName("dfEnd"))
                {
                    String id = parser.getAttributeValueINS("id");
                    if (ColorParser.hasText(id))
                    {
                        bookmarkEnds.put(id, readBookmarkPosition(parser));
                    }
                }
            }
        }
    }

    private void parseDataFieldStart(XmlPullParser parser) throws Exception
    {
        String id = parser.getAttributeValueINS("id");
        String name = parser.getAttributeValueINS("name");
        if (ColorParser.hasText(id) && ColorParser.hasText(name))
        {
            app.ui.shape.ShapeElement element = new app.ui.shape.ShapeElement();
            element.setKind(8);
            element.setPrinted(NameUtils.parseBoolean(parser.getAttributeValueINS("hide")));
            element.setPrint(NameUtils.parseBoolean(parser.getAttributeValueINS("print")));
            element.setLocked(NameUtils.parseBoolean(parser.getAttributeValueINS("readOnly")));
            bookmarkNames.add(id);
            bookmarkStarts.put(id, readBookmarkPosition(parser));
            // The stored name carries an "@" prefix.
            name = new StringBuilder("@").append(name).toString();
            element.setName(name);
            bookmarkTexts.add(name);
            // fieldNames marks the id so flushBookmarks reuses this prepared element instead of
            // making a new one.
            fieldNames.addElement(id);

            String boxTag = parser.getNameINS();
            while ((parser.next() != XmlPullParser.END_TAG) || !parser.equalsName(boxTag))
            {
                if ((parser.getEventType() == XmlPullParser.START_TAG) && parser.equalsName("dfTextList"))
                {
                    Vector values = new Vector();

                    while ((parser.next() != XmlPullParser.END_TAG) || !parser.equalsName("dfTextList"))
                    {
                        if ((parser.getEventType() == XmlPullParser.START_TAG)
                            && parser.equalsName("dfText"))
                        {
                            // A dfText without text content adds no value.
                            if (parser.next() == XmlPullParser.TEXT)
                            {
                                values.addElement(parser.getText());
                            }
                        }
                    }

                    int end = values.size();
                    // Tags are set only for a non-empty list.
                    if (end > 0)
                    {
                        element.setTags(context2, (String[])values.toArray(new String[end]));
                    }
                }
            }
            hasDataFields = true;
            bookmarkIds.put(id, element);
        }
    }

    private void parseBookmarkPosition(int type, XmlPullParser parser)
    {
        //若该名称已存在，则在原名称前加“_”
        if (type == 0)
        {
            String id = parser.getAttributeValueINS("id");
            if (ColorParser.hasText(id))
            {
                // Keys are "prop" plus the id. A key already started gets a single "_" prefix, so
                // a third start with that id overwrites the second.
                String s = String.valueOf(new StringBuilder("prop").append(id).toString());
                if (bookmarkStarts.get(s) != null)
                    s = new StringBuilder("_").append(s).toString();
                bookmarkNames.add(s);
                String str = new StringBuilder("每个人").append("^").append(LockedTextHelper.formatIndex(-1)).toString();
                // propBookmarkCount grows with each start, so every text gets its own trailing
                // number.
                str = new StringBuilder(String.valueOf(str)).append(";").append(propBookmarkCount++).toString();
                bookmarkTexts.add(str);
                bookmarkStarts.put(s, readBookmarkPosition(parser));
                propBookmarks.addElement(s);

                String first = parser.getAttributeValueINS("colFirst");
                String last = parser.getAttributeValueINS("colLast");
                if (ColorParser.hasText(first) && ColorParser.hasText(last))
                {
                    // Missing or unparsable column bounds count as 0.
                    int start = NumberParser.parseInt(first, 0);
                    int end = NumberParser.parseInt(last, 0);
                    borders.add(s);
                    columnRanges.add(new int[]{start, end});
                }
            }
        }
        else
        {
            String id = parser.getAttributeValueINS("id");
            if (ColorParser.hasText(id))
            {
                String s = String.valueOf(new StringBuilder("prop").append(id).toString());

                // Same single-prefix rule as for starts.
                if (bookmarkEnds.get(s) != null)
                    s = new StringBuilder("_").append(s).toString();

                bookmarkEnds.put(s, readBookmarkPosition(parser));
                // Only keys that resolveColumnBookmarks queued in groups get the column correction
                // below. The end position is recorded either way.
                if (!groups.contains(s))return;
                long start, end;
                int[] range = null;
                if (bookmarkStarts.containsKey(s))
                {
                    start = ((Long)bookmarkStarts.get(s)).longValue();
                    end = ((Long)bookmarkEnds.get(s)).longValue();
                    // Column ranges are consumed in order through columnIndex2, one per corrected
                    // bookmark, not looked up by key.
                    if (columnRanges != null && columnIndex2 < columnRanges.size())
                    {
                        range = (int[])columnRanges.elementAt(columnIndex2);
                        columnIndex2++;
                    }
                }
                else return;
                //书签结束位置与最后一层嵌套的末尾重合时，按列范围修正起止位置
                boolean flag = false;
                // The last entry of bookmarkNesting holds one level's positions: index 0 is its
                // start, the last index its end, and the entries between are column boundaries.
                // For example, with [100, 110, 120, 130] and range {1, 1}, an end of 130 becomes
                // 120 (entry 2) and a start of 100 becomes 110 (entry 1).
                Vector maxCol = (Vector)bookmarkNesting.elementAt(bookmarkNesting.size() - 1);
                int size = maxCol.size();
                if (range!=null)
                {
                    if (size >= 3)
                    {
                        long endPos = ((Long)maxCol.elementAt(size - 1)).longValue();
                        if ((end == endPos) && (range[1] + 1 < size))
                        {
                            endPos = ((Long)maxCol.elementAt(range[1] + 1)).longValue();
                            bookmarkEnds.put(s, endPos);
                            flag = true;
                        }
                    }
                    // The start is snapped only when the end was snapped, so a bookmark whose end
                    // is not on the level end keeps its own start.
                    if (flag)
                    {
                        maxCol = (Vector)bookmarkNesting.elementAt(bookmarkNesting.size() - 1);
                        size = maxCol.size();
                        if (size >= 3)
                        {
                            long startPos = ((Long)maxCol.elementAt(0)).longValue();
                            if ((start == startPos) && range[0] < size)
                            {
                                startPos = ((Long)maxCol.elementAt(range[0])).longValue();
                                bookmarkStarts.put(s, startPos);
                            }
                        }
                    }
                }
            }
        }
    }

    private void parseWordBookmark(int type, XmlPullParser parser)
    {
        if (type == 0)
        {
            String id = parser.getAttributeValue("w:id");
            String name = parser.getAttributeValue("w:name");
            if (ColorParser.hasText(id) && ColorParser.hasText(name))
            {
                // A duplicate start id is renamed only when its name is _GoBack. Any other
                // duplicate overwrites the earlier start under the same id.
                if (bookmarkStarts.get(id) != null)
                    if(name.equals("_GoBack")){
                        id = new StringBuilder("_GoBack").append(id).toString();
                    }
                bookmarkNames.add(id);
                bookmarkTexts.add(name);
                bookmarkStarts.put(id, readBookmarkPosition(parser));
                String first = parser.getAttributeValue("w:colFirst");
                String last = parser.getAttributeValue("w:colLast");
                if (ColorParser.hasText(first) && ColorParser.hasText(last))
                {
                    int start = NumberParser.parseInt(first, 0);
                    int end = NumberParser.parseInt(last, 0);
                    borders.add(id);
                    columnRanges.add(new int[]{start, end});
                }
            }
        }
        else
        {
            String id = parser.getAttributeValue("w:id");
            if (ColorParser.hasText(id))
            {
                // A second end for the same id is stored under the _GoBack-prefixed key, matching
                // the renamed start.
                if (bookmarkEnds.get(id) != null)
                    id = new StringBuilder("_GoBack").append(id).toString();
                bookmarkEnds.put(id, readBookmarkPosition(parser));
            }
        }
    }

    private long readBookmarkPosition(XmlPullParser parser)
    {
        // A bookmark normally takes the current position.
        long pos = position;
        String attribute = parser.getAttributeValue("w:displacedByCustomXml");
        // When displaced by custom XML, the position stored for the current sdtDepth is used, but
        // only if it lies before the current position. At depth 0 a "next" displacement keeps the
        // current position.
        if (ColorParser.hasText(attribute))
        {
            Long value = (Long)cellIndex2.get(sdtDepth);
            if (value != null && value.longValue() < position)
            {
                if (sdtDepth != 0 || !attribute.equals("next"))
                    pos = value.longValue();
            }
        }
        return pos;
    }

    private void flushBookmarks()
    {
        try
        {
            int end;
            if ((end = bookmarkNames.size()) > 0)
            {
                String name, text;
                Vector extra = new Vector();

                // Index i of bookmarkNames belongs to index i of bookmarkTexts. Bookmarks lacking
                // a start or an end are dropped here.
                for (int i = 0; i < end; i++)
                {
                    name = (String)bookmarkNames.elementAt(i);
                    text = (String)bookmarkTexts.elementAt(i);
                    // The _GoBack bookmark becomes no element. It sets the range on context2, and
                    // a later _GoBack overwrites an earlier one.
                    if (text.equals("_GoBack") && bookmarkStarts.containsKey(name) &&
                        bookmarkEnds.containsKey(name))
                    {
                        context2.setFlag(true);
                        context2.setStartPos(((Long)bookmarkStarts.get(name)).longValue());
                        context2.setEndPos(((Long)bookmarkEnds.get(name)).longValue());
                    }
                    else if (text != null && bookmarkStarts.containsKey(name) &&
                             bookmarkEnds.containsKey(name))
                    {
                        long start = ((Long)bookmarkStarts.get(name)).longValue(),
                            end2 = ((Long)bookmarkEnds.get(name)).longValue();
                        // An end before the start, or in another 2^60 segment than the start,
                        // collapses to the start, so the bookmark becomes empty rather than
                        // crossing segments.
                        if (start > end2 || !isSameSegment(start, end2))
                            end2 = start;

                        app.ui.shape.ShapeElement element;
                        boolean sign = false;
                        if (hasDataFields && fieldNames.contains(name))
                        {
                            element = (app.ui.shape.ShapeElement)bookmarkIds.get(name);
                            // A locked data field allocates its start with true and its end with
                            // false; an unlocked one does the reverse.
                            boolean flag = element.isLocked();
                            element.setStart(idAllocator.allocate(start, flag));
                            element.setEnd(idAllocator.allocate(end2, !flag));
                        }
                        else
                        {
                            element = new app.ui.shape.ShapeElement();
                            int index;
                            if ((index = propBookmarks.indexOf(name)) >= 0)
                            {
                                element.setKind(7);
                                sign = true;
                                // A kind 7 range allocates its end with sign true, unless the end
                                // falls exactly on the end of the run holding the preceding
                                // character. Empty ranges keep true.
                                if (start < end2)
                                {
                                    if (end2 == context2.getLeafElement(end2 - 1).getEndOffset(context2))
                                        sign = false;
                                }

                                // Removing the matched name means a repeated name is treated as a
                                // prop bookmark only once.
                                propBookmarks.removeElementAt(index);
                            }
                            else
                            {
                                int type = DocUtil.typeOf(text);
                                element.setKind(type);

                                if (type == 14)
                                {
                                    // Type 14 texts drop their first three characters before being
                                    // used as the name.
                                    text = String.valueOf(text.substring(3));
                                }
                            }
                            element.setName(text);
                            element.setStart(idAllocator.allocate(start, false));
                            element.setEnd(idAllocator.allocate(end2, sign));
                        }
                        extra.add(element);
                    }
                }

                if (extra.size() > 0)
                {
                    DocUtil.applyElements(extra, context2, docModel);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    // 两个位置是否位于同一个 2^60 区段内
    private boolean isSameSegment(long start, long end)
    {
        boolean ok = false;

        // The segments are [0, 2^60), [2^60, 2^61), [2^61, 3·2^60), [3·2^60, 2^62), [2^62, 5·2^60)
        // and everything from 5·2^60 up. Negative values match no branch and give false. For
        // example, 5 and 2^60 lie in different segments, so the result is false.
        if (start >= 0 && start < 1152921504606846976L && end >= 0 && end < 1152921504606846976L)
        {
            ok = true;
        }
        else if (start >= 1152921504606846976L && start < 2305843009213693952L && end >= 1152921504606846976L &&
                 end < 2305843009213693952L)
        {
            ok = true;
        }
        else if (start >= 2305843009213693952L && start < 3458764513820540928L && end >= 2305843009213693952L &&
                 end < 3458764513820540928L)
        {
            ok = true;
        }
        else if (start >= 3458764513820540928L && start < 4611686018427387904L && end >= 3458764513820540928L &&
                 end < 4611686018427387904L)
        {
            ok = true;
        }
        else if (start >= 4611686018427387904L && start < 5764607523034234880L && end >= 4611686018427387904L &&
                 end < 5764607523034234880L)
        {
            ok = true;
        }
        else if (start >= 5764607523034234880L && end >= 5764607523034234880L)
        {
            ok = true;
        }
        return ok;
    }

    /**
     * Snaps column-ranged bookmarks to column boundaries in the nesting level whose end matches.
     * Starts that have no end yet are queued in groups, and the nesting list is kept, so
     * parseBookmarkPosition can correct them when the end arrives.
     */
    private void resolveColumnBookmarks(Vector bookmarkNesting)
    {
        try
        {
            int size = borders.size();

            if (size > 0)
            {
                this.bookmarkNesting = bookmarkNesting;
                int last = 0;
                for (int i = 0; i < size; i++)
                {
                    String key = (String)borders.elementAt(i);

                    if (bookmarkStarts.containsKey(key) && bookmarkEnds.containsKey(key))
                    {
                        long start = ((Long)bookmarkStarts.get(key)).longValue();
                        long end = ((Long)bookmarkEnds.get(key)).longValue();
                        int[] tuple = (int[])columnRanges.elementAt(i);
                        last = i;
                        boolean sign = false;
                        int k = bookmarkNesting.size();
                        // The first level whose last entry equals the end wins. The start is then
                        // matched only against entry 0 of each level.
                        for (int j = 0; j < k; j++)
                        {
                            Vector temp = (Vector)bookmarkNesting.elementAt(j);
                            int n = temp.size();
                            if (n >= 3)
                            {
                                // Index tuple[1] + 1 must lie inside the level, because entry 0
                                // holds the level start. For tuple {0, 2} and a level of size 5,
                                // an end equal to entry 4 moves to entry 3.
                                if (end == ((Long)temp.elementAt(n - 1)).longValue() && tuple[1] + 1 < n)
                                {
                                    end = ((Long)temp.elementAt(tuple[1] + 1)).longValue();

                                    bookmarkEnds.put(key, end);
                                    sign = true;
                                    break;
                                }
                            }
                        }

                        if (sign)
                        {
                            k = bookmarkNesting.size();
                            for (int j = 0; j < k; j++)
                            {
                                Vector temp = (Vector)bookmarkNesting.elementAt(j);
                                int n = temp.size();
                                if (n >= 3)
                                {
                                    if (start == ((Long)temp.elementAt(0)).longValue() && tuple[0] < n)
                                    {
                                        start = ((Long)temp.elementAt(tuple[0])).longValue();

                                        bookmarkStarts.put(key, start);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    else if (bookmarkStarts.containsKey(key) && !bookmarkEnds.containsKey(key))
                    {
                        groups.add(key);
                    }
                }

                if (count <= 1)
                {
                    borders.clear();
                    while (last < 0)
                        columnRanges.remove(last--);
                }
            }
        }
        catch (Exception e)
        {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Returns false only when the link was written as a Hyperlink field command. Every other path,
     * including exceptions, returns true.
     */
    private boolean parseHyperlink(XmlPullParser parser)
    {
        try
        {
            String str = parser.getAttributeValue("r:id");

            String anchor = parser.getAttributeValue("w:anchor");

            String tip = parser.getAttributeValue("tooltip");

            if (borderFlag)
            {
                boolean valid = false;
                String target = null;

                // In this mode a w:anchor wins over the r:id target.
                if (ColorParser.hasText(anchor))
                {
                    valid = true;
                    target = anchor;
                }
                else if (ColorParser.hasText(str) && currentContainer != null && currentContainer.hasRelationships())
                {
                    target = currentContainer.findRelationship(str).getTarget();
                    if (ColorParser.hasText(target))
                    {
                        valid = true;
                        if (target.indexOf("mailto:") < 0)
                        {
                            if (target.startsWith("file:///"))
                            {
                                target = target.substring(8);
                            }
                            else if (target.startsWith("file://"))
                                target = target.substring(7);
                            else if (target.startsWith("file:/"))
                                target = target.substring(6);
                            // Only %20 is decoded.
                            target = target.replaceAll("%20", " ");
                            if (ColorParser.hasText(anchor))
                            {
                                target = new StringBuilder(String.valueOf(target)).append("#").append(anchor)
                                        .toString();
                            }
                        }
                    }
                }
                if (valid)
                {

                    String cmd = new StringBuilder("Hyperlink \\l \"").append(target).append("\"")
                            .toString();

                    if (ColorParser.hasText(tip))
                    {
                        cmd = new StringBuilder(String.valueOf(cmd)).append(" ").append("\\o").append(" ")
                                .append("\"").append(tip).append("\"").toString();
                    }
                    addHyperlinkCommand(cmd, parser);
                    return false;
                }
            }

            if (ColorParser.hasText(str))
            {
                if (currentContainer != null && currentContainer.hasRelationships())
                {
                    str = currentContainer.findRelationship(str).getTarget();
                    if (ColorParser.hasText(str))
                    {
                        int type;
                        // mailto targets keep their form and get type 3. Other targets get type 0,
                        // with any anchor after "#". An anchor alone gives type 1.
                        if (str.indexOf("mailto:") >= 0)
                            type = 3;
                        else
                        {
                            type = 0;
                            if (str.startsWith("file:///"))
                            {
                                str = str.substring(8);
                            }
                            else if (str.startsWith("file://"))
                            {
                                str = str.substring(7);
                            }
                            else if (str.startsWith("file:/"))
                            {
                                str = str.substring(6);
                            }
                            str = str.replaceAll("%20", " ");
                            if (ColorParser.hasText(anchor))
                            {
                                str = new StringBuilder(String.valueOf(str)).append("#").append(anchor)
                                        .toString();
                            }
                        }
                        addField(type, str, tip);
                    }
                }
            }
            else
            {
                if (ColorParser.hasText(anchor))
                {
                    addField(1, anchor, tip);
                }
            }
        }
        catch (Exception e)
        {
        }
        return true;
    }

	private Vector docs = new Vector();

	private boolean breakFlag;

	private int fieldStartPos;

	private int activeFieldId;

	private void addHyperlinkCommand(String url, XmlPullParser parser) throws Exception {


		beginComplexField(false);

		currentField.startPos = position;
		currentField.fieldType = 'B';
		currentField.isComplex = true;


		// The field start is marked before the URL is written, so the URL text lies between this
		// mark and the separator position recorded after it.
		markPosition(0);

		//分隔符
		AttributeSet2 attrs = currentRun.copy();
		applyRunStyle(attrs, 0);

		addText(attrs, url);

		//分隔符
		currentField.markChar = 20;
		currentField.separatePos = position;

		// The child runs and the end fldChar are read only after the separator is marked, and the
		// state is popped after that.
		markPosition(1);

		//解析子元素(r，fldChar(end))
		readElement(parser);

		//弹出状态
		closeField();


	}

	private void addField(int domain, String target, String name) {

		activeField = new BorderState();


		activeField.setDocument(defaultStyle);
		activeField.setId(defaultStyle.size());

		// For local (\l) links, "_Top" becomes a top-of-document link shown with a fixed label.
		// Other names starting with "_" lose the underscore, and plain names are type 2.
		if (domain == 1) {
			if (target.equalsIgnoreCase("_Top")) {
				activeField.setLinkType(0);
				activeField.setTargetType(0);
				activeField.setAddress(target);
				target = "\u6587\u6863\u9876\u90e8";
			} else if (target.startsWith("_")) {
				activeField.setLinkType(1);
				activeField.setTargetType(1);
				activeField.setAddress(target);
				target = target.substring(1);
			} else {
				activeField.setLinkType(2);
				activeField.setTargetType(2);
				activeField.setAddress(target);
			}
			activeField.setMode(1);
		}
		activeField.setLink(activeField.getId(), domain, target);

		if (name != null && name.length() > 0) {
			activeField.setName(name);
		}

		if (domain != 1) {
			activeField.setInternal(true);
		}

		activeField.setEnabled(true);


		// The field is stored in slot 30 of the document model under the index from getFlags(30).
		// That index, not getId(), is what applyFieldAttrs writes into runs.
		activeFieldId = docModel.getFlags(30);
		docModel.setAt(30, activeFieldId, activeField);

		// cellRuns and dirtyBounds grow and shrink together, so popField can read the enclosing
		// field and its index from the same position.
		cellRuns.add(activeField);
		dirtyBounds.add(activeFieldId);
	}

	/**
	 * 解析 HYPERLINK 域代码（\l、\o、\t、\s 开关）
	 */
	private void parseHyperlink() {
		try {

			String s = currentField.code.trim();
			int linkIndex = s.toUpperCase().indexOf("HYPERLINK ");
			if (linkIndex < 0)
				return;

			// Drops the first ten characters, the length of "HYPERLINK ", and keeps the rest as
			// URL plus switches.
			String tempUrl = s.substring(10).trim();

			// The suffix \* MERGEFORMAT is 14 characters long. At 16 characters or fewer no URL
			// can remain, so the field is ignored.
			if (tempUrl.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				if (tempUrl.length() <= 16)
					return;
				tempUrl = tempUrl.substring(0, tempUrl.length() - 14).trim();
			}
			if (tempUrl.length() < 3)
				return;


			int type = 0;

			/**
			 * anchor name
			 */
			String name = "";

			boolean linkflag = false;

			/**
			 * \o (Anchor)
			 */
			int t = 0;
			t = tempUrl.indexOf("\\o");
			// \o counts as a switch only when a space comes before it. Everything after it becomes
			// the anchor name, and the URL keeps only what came before it.
			if (t > 0 && tempUrl.charAt(t - 1) == ' ') {
				name = tempUrl.substring(t + 2, tempUrl.length()).trim();
				int len = name.length();
				if (len > 0) {
					if (name.startsWith("\""))
						name = name.substring(1);

					len = name.length();
					if (len < 3) {
						if (name.endsWith("\""))
							name = name.substring(0, len - 1);
					} else {
						StringBuffer anchorName = new StringBuffer();

						final char tempAName[] = name.toCharArray();
						final int length = tempAName.length;
						// Unescapes the anchor. A backslash before a quote, backslash or
						// apostrophe is dropped, and the closing quote is not copied. For Tip
						// \"x\"" (leading quote already removed) the result is Tip "x".
						for (int i = 0; i < length - 1; i++) {
							if (tempAName[i] == '\\'
									&& (tempAName[i + 1] == '"' || tempAName[i + 1] == '\\' || tempAName[i + 1] == '\'')) {
								i++;
							}
							anchorName.append(tempAName[i]);
							if (i == length - 2 && tempAName[length - 1] != '"') {
								anchorName.append(tempAName[length - 1]);
							}
						}

						name = anchorName.toString();
					}
				}
				tempUrl = tempUrl.substring(0, t).trim();
			}

			//\t
			t = tempUrl.indexOf("\\t ");
			if (t >= 0)
				tempUrl = tempUrl.substring(0, t).trim();

			//\s
			t = tempUrl.indexOf("\\s ");
			if (t >= 0)
				tempUrl = tempUrl.substring(0, t).trim();


			if (tempUrl.startsWith("\\l")) {
				linkflag = true;
				tempUrl = tempUrl.substring(2).trim();
			}
			if (tempUrl.startsWith("\""))
				tempUrl = tempUrl.substring(1).trim();
			if (tempUrl.endsWith("\""))
				tempUrl = tempUrl.substring(0, tempUrl.length() - 1).trim();


			// A \l target is a bookmark name, so it ends at the first quote or space. For example,
			// \l "Intro" \h gives Intro.
			if (linkflag) {
				type = 1;
				t = tempUrl.indexOf("\"");
				if (t > 0)
					tempUrl = tempUrl.substring(0, t).trim();
				t = tempUrl.indexOf(" ");
				if (t > 0)
					tempUrl = tempUrl.substring(0, t).trim();
			} else if (tempUrl.indexOf("mailto:") >= 0) {
				type = 3;
			} else {
				if (tempUrl.endsWith("\"")) {
					tempUrl = tempUrl.substring(0, tempUrl.length() - 1).trim();
				}

				s = tempUrl.toLowerCase();
				if (s.startsWith("file:/") || s.startsWith("file:\\")) {
					tempUrl = tempUrl.substring(6);
				} else if (s.indexOf('\\') >= 0 && !s.startsWith("http://")) {
					//针对特殊格式的外部超链接\\，不是file:\\...,是\\...
					StringBuffer sb = new StringBuffer();
					char charArray[] = tempUrl.toCharArray();
					final int length = charArray.length;

					for (int i = 0; i < length - 1; i++) {
						sb.append(charArray[i]);
						if (charArray[i] == '\\' && charArray[i + 1] == '\\') {
							i++;
						} else if (i == length - 2) {
							sb.append(charArray[length - 1]);
						}
					}
					tempUrl = sb.toString();
				}

			}

			addField(type, tempUrl, name);

		} catch (Exception ex) {
			ErrorLog.log(ex);
		}

	}

	/**
	 * 有活动域时，将域编号写入attrs
	 *
	 * @param attrs
	 */
	private void applyFieldAttrs(AttributeSet2 attrs) {
		if (activeField != null) {
			// Attribute 32728 carries the active field's slot index. Runs outside any field are
			// left untouched.
			SprmUtil.setSprm(attrs, 32728, activeFieldId);
		}
	}

	/**
	 * p:oleLink [FieldType:LINK \r
	 */
	private void parseOleLink() {
		try {
            /*|Word.Document|rId6" \t ||Word.Document|rId6" \t "_blan||Word.Document|rId9" \r "OLE_LINK1||||\r
             |Word.Document|rId6" \t ||Word.Document|rId6" \t "_blank" \r "OLE_LINK1||||"
             |Word.Document|rId9" \a ||||||||" \r "OLE_LINK1" \a ||Word.Document|rId9" \h "OLE_LINK1" \t "_blank" ||"*/

			if (currentField.code.toLowerCase().indexOf("word.document") < 0)
				return;

			// Only the part from the last \a decides the kind. \r makes it an OLE link (jump type
			// 1), \t or \h a plain one (0), and anything else is skipped.
			int k = currentField.code.lastIndexOf("\\a");
			if (k < 0)
				return;

			String end = currentField.code.substring(k).trim().toLowerCase();
			boolean OLE;
			if (end.indexOf("\\r") >= 0) {
				OLE = true;
			} else if (end.indexOf("\\t") >= 0 || end.indexOf("\\h") >= 0) {
				OLE = false;
			} else {
				return;
			}

			String name = currentField.code.substring(0, k).trim();
			k = name.toUpperCase().lastIndexOf("OLE_LINK");
			if (k > -1) {
				name = name.substring(k, name.length());
				if (name.endsWith("\""))
					name = name.substring(0, name.length() - 1);

				// These five lists are appended in step and later read by the same index.
				// columnWidths holds -1 until updateLinkRanges assigns a cell id.
				linkStarts.add(Long.valueOf(currentField.startPos));
				borderStack.add(Long.valueOf(position));
				cellNodes.add(name);
				columnWidths.add(-1);
				cellBorderState.add(OLE ? 1 : 0);
			}

		} catch (Exception ex) {
			ErrorLog.log(ex);
		}

	}

	/**
	 * 应用简单类型的链接,需要对应的bookmark全部解析完毕
	 */
	private void applyOleLinks() {
		try {
			int len = cellNodes.size();

			// Nothing is applied when the parallel lists have different lengths.
			if (len != linkStarts.size() || len != borderStack.size() || len != cellBorderState.size())
				return;

			long bStart = -1, bEnd = -1;
			int style = -1;
			long ps = -1;
			long pe = -1;
			String name = null;

			CommentManager host = (CommentManager) context2.getHandler(1);

			for (int i = 0; i < len; i++) {
				String link = (String) cellNodes.elementAt(i);
				// There is no break here, so when several bookmark texts match, the name of the
				// last one is used.
				for (int j = 0, c = bookmarkTexts.size(); j < c; j++) {
					String s = (String) bookmarkTexts.elementAt(j);
					if (s.equalsIgnoreCase(link)) {
						name = (String) bookmarkNames.elementAt(j);
					}
				}
				if (name != null) {
					if (bookmarkStarts.get(name) != null) {
						bStart = (Long) bookmarkStarts.get(name);
					}
					if (bookmarkEnds.get(name) != null) {
						bEnd = (Long) bookmarkEnds.get(name);
					}
					if (bStart > -1 && bStart < bEnd) {
						long startOff = (Long) linkStarts.elementAt(i);
						long endOff = (Long) borderStack.elementAt(i);
						int showType = columnWidths.get(i);
						int jumpType = cellBorderState.get(i);
						if (startOff >= endOff || startOff < 0) {
						} else {
							int bId = -1;
							if (fonts != null && fonts.get(link) != null)
								bId = (Integer) fonts.get(link);
							host.insertShape(bId, bStart, bEnd, showType, jumpType, startOff, endOff);
						}
					}
					// Reset so the next link cannot reuse this link's bookmark range.
					bStart = bEnd = -1;
				}
			}

		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	protected void updateLinkRanges(int cellid, long startOffset, long endOffset) {
		try {
			int len = -1;
			if (cellNodes != null)
				len = cellNodes.size();
			int cb = bookmarkTexts.size();

			if (len > 0 && cb > 0) {
				for (int i = 0; i < len; i++) {

					String link = (String) cellNodes.elementAt(i);
					long startOff = (Long) linkStarts.elementAt(i);
					long endOff = (Long) borderStack.elementAt(i);
					// A link counts as inside the cell when it starts at or after startOffset and
					// ends before endOffset. Its show type then becomes the cell id.
					if (startOff >= startOffset && endOff > startOff && endOff < endOffset) {
						columnWidths.set(i, cellid);
					}

					// Only the first cell that encloses the bookmark range is recorded for a link.
					// Later calls leave that mapping alone.
					if (fonts.get(link) == null) {//若映射没建立
						for (int j = 0; j < cb; j++) {
							String s = (String) bookmarkTexts.elementAt(j);
							if (link.equalsIgnoreCase(s)) {
								String name = (String) bookmarkNames.elementAt(j);
								long bStart = -1, bEnd = -1;
								if (name != null) {
									if (bookmarkStarts.get(name) != null)
										bStart = (Long) bookmarkStarts.get(name);
									if (bookmarkEnds.get(name) != null)
										bEnd = (Long) bookmarkEnds.get(name);
									if (bEnd >= bStart && bStart > -1
											&& bStart >= startOffset && bEnd < endOffset) {
										fonts.put(link, cellid);
									}
								}
								break;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	private void parseFieldCode() {

		String s = currentField.code.trim().toUpperCase();

		// s is upper-cased, so this matches code starting with EQ \* in any case.
		if (s.startsWith("EQ \\*"))
			parseRubyField();
		else
			parseGenericField();
	}

	private void parseGenericField() {
		try {
			String s0 = currentField.code;
			String text = "";
			String s = "";
			String sd = "";
			int index0 = s0.indexOf("(");
			int index1 = s0.indexOf(",");
			int index2 = s0.lastIndexOf(")");

			//支持多列|正常String
			if (index0 <= 0 || index1 <= index0 || index2 <= index1) {
				// Reached when the code lacks a "(" after position 0, a "," after it, or a last
				// ")" after the comma. The text between the brackets, if any, is then shown with
				// the first run's attributes.
				if (index0 > 0 && index2 > index0) {
					s = s0.substring(index0 + 1, index2);
					if (s.length() > 0) {
						AttributeSet2 attrs4 = new AttributeSet2(DefaultValues.DEFAULT);
						if (currentField.runAttrs.size() > 0) {
							attrs4 = (AttributeSet2) currentField.runAttrs.elementAt(0);
						}
						addText(attrs4, s);
					}
				}
				return;
			}


			s = s0.substring(index0 + 1, index1);
			sd = s0.substring(index1 + 1, index2);

			int comm = countChar(',', s0);

			//直接显示内容
			if (comm != 1) {
				// Since index1 was found there is at least one comma, so this branch means two or
				// more. Each comma-separated piece is shown with the attributes of the run at its
				// offset in the code.
				applyFieldText(s, index0 + 1);

				int start = index1 + 1;
				while ((comm = sd.indexOf(",")) >= 0) {
					applyFieldText(sd.substring(0, comm), start);
					sd = sd.substring(comm + 1);
					// start tracks where the remainder of sd begins inside the code, so
					// applyFieldText can find the matching run.
					start += comm + 1;
				}
				applyFieldText(sd, start);

				return;
			}

			int mode, style;
			float fontSize, fontSize0, fontSize1;

			//上下标格式:EQ\\lUp参数(\\可选)
			if (s0.indexOf("\\up") > 0) {

				fontSize = 10.5F;
				style = 0;

				AttributeSet2 upAttrs = currentRun;

				int upStart = s.indexOf('(');
				int upEnd = s.indexOf(')');
				int doStart = sd.indexOf('(');
				int doEnd = sd.indexOf(')');
				if (upStart > 0 && upEnd > upStart) {
					text += s.substring(upStart + 1, upEnd);

					style = upEnd - upStart - 1;

					//获取属性\\up值
					int k = currentField.textRuns.size();
					if (k > 0) {
						int tempNums = 0;
						int pos = index0 + 1 + upStart + 1;
						for (int i = 0; i < k; i++) {
							String tempStr = (String) currentField.textRuns.elementAt(i);

							if (pos >= tempNums && pos < tempNums + tempStr.length()) {
								upAttrs = (AttributeSet2) currentField.runAttrs.elementAt(i);
								break;
							}
							tempNums += tempStr.length();
						}
					}

					int offset = s.indexOf("\\up");
					if (offset + 3 < upStart) {
						String sdown = s.substring(offset + 3, upStart).trim();
						fontSize0 = NumberParser.parseFloat(sdown, 10);
						tableModel.setUpOffset(upAttrs, fontSize0);
					}
				}
				if (doStart > 0 && doEnd > doStart) {
					//\\do参数
					int offset_do = sd.indexOf("\\do");
					if (offset_do + 2 < doStart) {
						String sdown = sd.substring(offset_do + 3, doStart).trim();
						fontSize1 = NumberParser.parseFloat(sdown, 10);
						tableModel.setDownOffset(upAttrs, fontSize1);
					}
					text += sd.substring(doStart + 1, doEnd);
				} else {
					if (sd.length() > 0)
						text += sd;
				}


				// style holds the length of the raised text. With no bracketed upper text it falls
				// back to the whole text length.
				if (style == 0)
					style = text.length();
				if (upAttrs != null) {
					fontSize = tableModel.getFontSize(upAttrs, textState.document);
				} else {
					upAttrs = currentRun;
					tableModel.setFontSize(upAttrs, fontSize);
				}

				if (text.length() <= 0)
					return;

				tableModel.setEquation(upAttrs, true);

				String fontName;

				// The East Asian font is used when the run sets one or when the first character is
				// East Asian.
				if ((SprmUtil.hasSprm(upAttrs, -58, context2) && tableModel.hasEastAsianFont(upAttrs))
						|| FontUtils.isCjkChar(text.charAt(0), false)) {
					fontName = tableModel.getEastAsianFontName(upAttrs, textState.document);
				} else {
					fontName = tableModel.getAsciiFontName(upAttrs, textState.document);
				}
				tableModel.setFontName(upAttrs, fontName);
				tableModel.setAsianFontName(upAttrs, fontName);
				tableModel.setEquationFontSize(upAttrs, fontSize);
				tableModel.setEquationLength(upAttrs, style);
				tableModel.setEquationColor(upAttrs, tableModel.getColor(upAttrs, textState.document));

				addText(upAttrs, text);


			} else if (s0.indexOf("\\ac") > 0 || s0.indexOf("\\ad") > 0) {
				String align, data;

				int index_s, index_sd;

				// isRubySwitch tells which side of the comma holds the alignment switches and
				// which holds the base text.
				if (DocUtil.isRubySwitch(s)) {
					align = s;
					data = sd;
					index_s = index1 + 1;
					index_sd = index0 + 1;
				} else {
					align = sd;
					data = s;
					index_s = index0 + 1;
					index_sd = index1 + 1;
				}

				mode = 1;
				fontSize = 10.5F;
				AttributeSet2 rubyAttrs;
				rubyAttrs = currentRun;

				int k = currentField.textRuns.size();
				if (k > 0) {
					int tempNums = 0;
					for (int i = 0; i < k; i++) {
						String tempStr = (String) currentField.textRuns.elementAt(i);

						if (index_s >= tempNums
								&& index_s < tempNums + tempStr.length()) {
							rubyAttrs = (AttributeSet2) currentField.runAttrs.elementAt(i);
							break;
						}
						tempNums += tempStr.length();
					}

					tempNums = 0;
					for (int i = 0; i < k; i++) {
						String tempStr = (String) currentField.textRuns.elementAt(i);

						if (index_sd >= tempNums
								&& index_sd < tempNums + tempStr.length()) {
							AttributeSet2 baseAttrs = (AttributeSet2) currentField.runAttrs.elementAt(i);

							int e_pt = tableModel.getAttrValueOf(baseAttrs, -292);

							tableModel.setRubyFontSize(rubyAttrs, e_pt);

							tableModel.setRubyAttrs(rubyAttrs, baseAttrs);

							if (SprmUtil.hasSprm(baseAttrs, -292, context2)) {
								if (tableModel.getRubyAlignment(baseAttrs) == 2)
									mode = 2;
							}

							fontSize = tableModel.getFontSize(baseAttrs, textState.document);
							break;
						}
						tempNums += tempStr.length();
					}
				}

				tableModel.setRuby(rubyAttrs, true);


				if (data.length() <= 0)
					return;

				float fontSize_origin = tableModel.getFontSize(rubyAttrs, textState.document);
				// Only mode 1 resizes the ruby run to the base text size. The scale below divides
				// that size by the run's original size; for example, 10.5 / 21 gives 0.5.
				if (mode == 1)
					tableModel.setFontSize(rubyAttrs, fontSize);

				tableModel.setRubyMode(rubyAttrs, mode);

				tableModel.setRubyText(rubyAttrs, align);

				tableModel.setRubyScale(rubyAttrs, fontSize / fontSize_origin);


				// A leading backslash before the base text is dropped.
				if (data.substring(0, 1).equals("\\")) {
					data = data.substring(1, data.length());
				}
				addText(rubyAttrs, data);


			} else {

				AttributeSet2 textAttrs = new AttributeSet2(DefaultValues.DEFAULT);
				if (currentField.runAttrs.size() > 0) {
					textAttrs = (AttributeSet2) currentField.runAttrs.elementAt(0);
				}

				int jump = s.indexOf("\\");
				int skip = s.indexOf("(");
				if (jump >= 0 && skip > jump)
					s = s.substring(skip + 1);

				// Nothing is shown when the second part still carries a switch with its own
				// brackets.
				if (s.endsWith(")") && sd.indexOf("(") >= 0 && sd.indexOf(")") > 0 && sd.indexOf("\\") >= 0) {
					return;
				}

				addText(textAttrs, s + sd);
			}
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	private int countChar(char ch, String s) {
		int count = 0;

		// Returns 0 for a null or empty string.
		if (s == null || s.length() == 0)
			return count;

		int len = s.length();
		for (int i = 0; i < len; i++) {
			if (ch == s.charAt(i))
				count++;
		}
		return count;
	}

	private void applyFieldText(String s, int nums) {
		try {
			// nums is an offset into the field code. It moves past "(" so that it points at the
			// first shown character.
			int index = s.indexOf("(");
			if (index >= 0) {
				s = s.substring(index + 1);
				nums += index + 1;
			}
			index = s.lastIndexOf(")");
			if (index > 0) {
				s = s.substring(0, index);
			}
			if (s.length() < 1)
				return;

			AttributeSet2 attrs = new AttributeSet2(DefaultValues.DEFAULT);
			int tempNums = 0;
			int k = currentField.textRuns.size();
			for (int i = 0; i < k; i++) {
				String tempStr = (String) currentField.textRuns.elementAt(i);

				if (nums >= tempNums
						&& nums < tempNums + tempStr.length()) {
					attrs = (AttributeSet2) currentField.runAttrs.elementAt(i);
					break;
				}
				tempNums += tempStr.length();
			}

			addText(attrs, s);
		} catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}

	private Relationships commentSource;

	private SectionState sectionState;

	private Hashtable commentParsers = new Hashtable<>();

	private boolean readingComment;

	private int commentIndex;

	private int deferredCount;

	public Vector linkedSolids = new Vector<>();

	private Vector linkedRuns = new Vector<>();

	private int linkedCount;

	protected int rangeStart = 251;

	protected int rangeEnd = rangeStart;

	protected PageSetup pageSetup;

	private int layoutCount;

	private int progress;

	private int sectionCount;

	private Vector fieldRuns;

	private Vector scaledSolids = new Vector<>();

	private IntList scaleValues = new IntList();

	private int scaledCount;

	private boolean isCommentLayout;

	private Vector pendingShapes = new Vector<>();

	private int shapeCount;

	private int partIndex;

	private void createCommentShapes() throws Exception {
		currentContainer = commentSource;
		for (int i = 0; i < commentCount; i++) {
			String id = (String) commentIds.get(i);
			KXmlParser parser = (KXmlParser) commentParsers.get(id);
			if (parser == null)
				continue;

			// A comment without a date takes the current time; one without an author becomes
			// "Unknown", and one without initials gets an empty abbreviation.
			long dttm = System.currentTimeMillis();
			String date = parser.getAttributeValue("w:date");
			if (ColorParser.hasText(date)) {
				dttm = DateUtil.parseDateTime(date);
			}
			String user = "Unknown";
			String auth = parser.getAttributeValue("w:author");
			if (ColorParser.hasText(auth)) {
				user = auth;
			}
			String abb = "";
			String init = parser.getAttributeValue("w:initials");
			if (ColorParser.hasText(init)) {
				abb = init;
			}

			// keep the high 32 bits, reset the low 32 bits
			auxPos &= ~0xFFFFFFFFL;
			setMode(3);
			// The header shows the initials and a 1-based number, e.g. "AB" with commentIndex 2
			// gives "AB3" between the brackets. commentIndex advances only when a comment yields
			// text, so an empty comment does not use up a number.
			commentHeader = new StringBuilder("\u6279\u6ce8[").append(abb)
					.append(Integer.toString(commentIndex + 1)).append("]")
					.append(CharConstants.SEPARATOR).toString();
			// Moves past the header and one more position before the comment body is read, so body
			// text starts after the header.
			position += commentHeader.length() + 1;
			readingComment = true;
			readElement(parser);
			readingComment = false;
			if (rangeStart < rangeEnd) {
				ContentRange model = new ContentRange(this.docModel,
						rangeStart, rangeEnd,
						0, (short) 350);
				this.docModel.addObject(23, model);
				ISolidObject object = new ShapeObject(
						this.docModel, 23,
						1, null, null);

				object.setFCReadFlag(true);
				object.setFirstPaint(true);
				object.setFcNeedBool(true);
				SolidContentInterface content = object.getDataByPointer();
				if (content != null && content instanceof TextContent) {
					TextContent textContent = (TextContent) content;
					textContent.setObjectType(13);
					textContent.bindModel(model, null);
				} else {
					object.setDataByPointer(new TextContent(model, null, this.docModel2,
							this.docModel, 13));
				}

				// These unbox directly, so every comment id that produces text must have both a
				// start and an end recorded, or this throws.
				long commentStart = (Long) commentStarts.get(id);
				long commentEnd = (Long) commentEnds.get(id);
				object.setWpCommentStart(idAllocator.allocate(commentStart, false));
				object.setWpCommentEnd(idAllocator.allocate(commentEnd, false));
				object.setApplicationType(1);
				applyDefaultAttributes(object);
				object.setWpCommentTimeByPointer(dttm);
				int authorIndex = context2.getRevisionTracker().authorIndex(user);
				object.setWpCommentResvionType(-1);
				object.setWpCommentAuthor(authorIndex);
				object.setWpCommentAuthorAbb(abb);

				object.setSize(10.0F, 10.0F);
				int lineAttr = object.getTextAttLib();
				int textAttr = object.getTextAttRow();
				lineAttr = CellAttributes.setEnabled(this.docModel2,
						textAttr, lineAttr, true);
				lineAttr = CellAttributes.setSelected(this.docModel2,
						textAttr, lineAttr, true);
				object.setTextAttLib(lineAttr);

				// The column number and the slot in table 65 are the same commentIndex, so the two
				// stay in step.
				object.setColumnNumber(commentIndex);
				object.setRecalcText(true);
				this.docModel.setAt(65, commentIndex++,
						object);

				// The next box's range begins where this one ended. Adding 0x100000000 raises the
				// high 32-bit counter by one, so each finished box gets a distinct high part.
				rangeStart = rangeEnd;
				auxPos += 0x100000000L;
				updateLinkRanges(object.getObjectID(), model.getStartPosition(context2),
						model.getEndPosition(context2));
			}
		}
	}

	public void queueSolidInContainer(ShapeObject solid, XmlPullParser un_eaten) {
		queueSolid(solid, un_eaten, currentContainer);
	}

	/**
	 * The three vectors are parallel and deferredCount is their shared length; always add to all
	 * three together.
	 */
	public void queueSolid(ShapeObject solid, XmlPullParser un_eaten, Relationships container) {
		deferredSolids.addElement(solid);
		deferredParsers.addElement(un_eaten);
		deferredContainers.addElement(container);
		deferredCount++;
	}

	public void queueLinkedSolid(ShapeObject solid, Vector runs) {
		linkedSolids.addElement(solid);
		linkedRuns.addElement(runs);
		linkedCount++;
	}

	public void addScaledSolid(ShapeObject solid, int scalePromil) {
		scaledSolids.add(solid);
		scaleValues.add(scalePromil);
		scaledCount++;
	}

	private void layoutQueuedSolids() throws Exception {
		for (int i = 0; i < deferredCount; i++) {
			currentContainer = (Relationships) deferredContainers
					.get(i);

			auxPos &= ~0xffffffffL;
			setMode(5);

			ShapeObject solid = (ShapeObject) deferredSolids
					.get(i);
			SolidContentInterface content = solid.getDataByPointer();
			// currentSolid is set only while a text-holding solid is read, and cleared right
			// after, so reading another shape never sees a stale one.
			if (content instanceof TextContent) {
				currentSolid = solid;
			}

			XmlPullParser un_eaten = (XmlPullParser) deferredParsers
					.get(i);
			// A linked text box is not read here, but its parser is still closed.
			if (!"linkedTxbx".equals(un_eaten.getNameINS()))
				readElement(un_eaten);
			un_eaten.close();
			currentSolid = null;

			// A box that read no text gets one empty run so that it can still get a range of its
			// own below.
			if (rangeStart == rangeEnd) {
				textState = newLineBuffer();
				appendRun();
			}

			if (rangeStart < rangeEnd) {
				ContentRange model = new ContentRange(this.docModel,
						rangeStart, rangeEnd,
						0, (short) 350);
				this.docModel.addObject(23, model);

				if (content != null && content instanceof TextContent) {
					TextContent textContent = (TextContent) content;
					textContent.setObjectType(13);
					textContent.bindModel(model, null);
				} else {
					solid.setDataByPointer(new TextContent(model, null, docModel2,
							this.docModel, 13));
				}

				AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
				TextFitUtil.fitToSize(tableModel, attr,
						solid.getWidth(), solid.getHeight());
				model.setContent(tableModel.buildContent(
						model, null, attr),
						context2);
				// The builder is shared by every box, so it is reset before the next one uses it.
				tableModel.reset();

				solid.setRecalcText(true);
				rangeStart = rangeEnd;
				auxPos += 0x100000000L;
				updateLinkRanges(solid.getObjectID(), model.getStartPosition(context2),
						model.getEndPosition(context2));
			}
		}
	}

	private void layoutLinkedSolids() {
		for (int i = 0; i < linkedCount; i++) {
			Vector runs = (Vector) linkedRuns.get(i);
			// A null run list skips that solid entirely, and it gets no text range.
			if (runs != null) {
				auxPos &= ~0xffffffffL;
				setMode(5);

				int charsToRead = runs.size();
				for (int j = 0; j < charsToRead; j++) {
					// Each stored run replaces textState in turn before it is appended.
					textState = (RunBuffer) runs.get(j);
					appendRun();
				}

				if (rangeStart < rangeEnd) {
					ContentRange model = new ContentRange(this.docModel,
							rangeStart, rangeEnd,
							0, (short) 350);
					this.docModel.addObject(23, model);

					ISolidObject object = (ISolidObject) linkedSolids.get(i);
					SolidContentInterface content = object.getDataByPointer();
					if (content != null && content instanceof TextContent) {
						TextContent textContent = (TextContent) content;
						textContent.setObjectType(13);
						textContent.bindModel(model, null);
					} else {
						object.setDataByPointer(new TextContent(model, null, docModel2,
								this.docModel, 13));
					}

					AttributeSet2 attr = new AttributeSet2(DefaultValues.DEFAULT);
					TextFitUtil.fitToSize(this.tableModel, attr, object
							.getWidth(), object.getHeight());
					model.setContent(this.tableModel
							.buildContent(model, null, attr), this.context2);
					this.tableModel.reset();

					object.setRecalcText(true);
					rangeStart = rangeEnd;
					auxPos += 0x100000000L;
					updateLinkRanges(object.getObjectID(), model
								.getStartPosition(this.context2),
							  model.getEndPosition(this.context2));
				}
			}
		}
	}

	private void applyPageWidthScale() {
		// This is the page width in pixels. When it is not positive, no shape is resized.
		float scale = pageSetup.pageWidth
				* DlgUtility.POINT_TO_PIXEL;
		if (scale > 0) {
			for (int i = 0; i < scaledCount; i++) {
				ShapeObject solid = (ShapeObject) scaledSolids
						.get(i);
				// the stored scale is in thousandths
				float scale2 = scaleValues.get(i) / 1000f;
				// A stored 500 on a 600-pixel page sets the width to 300. A stored 0 only shrinks
				// shapes wider than the page down to the page width.
				if (scale2 != 0) {
					solid.setStartEnd(solid.getX(), solid.getY(),
							solid.getX() + scale * scale2, solid.getY2(), true);
				} else if (solid.getWidth() > scale) {
					solid.setStartEnd(solid.getX(), solid.getY(), solid.getX()
							+ scale, solid.getY2(), true);
				}
			}
		}
	}

	public void applyDefaultAttributes(ISolidObject object) {
		ShapeContext pds = context.getStore();
		int fillAttr = pds.getFillAttId();
		// The seven attribute ids are copied together, and only when a fill id is set.
		if (fillAttr > 0) {
			object.setFillAttLib(fillAttr);
			object.setLineAttLib(pds.getLineAttId());
			object.setLineOtherLib(pds.getLineOtherAttId());
			object.setShadowAttLib(pds.getShadowAttId());
			object.setThreeDAttLib(pds.getThreeDAttId());
			object.setTextAttLib(pds.getTextAttId());
			object.setShareAttLib(pds.getShareAttId());
		}
	}

	private void assignColumnNumbers() {
		if (this.borderSource == null)
			return;
		ArrayList zOrderList = this.borderSource.getZOrderList();
		IntObjectTable idMap = this.borderSource.getIdMap();
		if (zOrderList == null)
			return;
		int count = zOrderList.size();
		if (count <= 0)
			return;
		ArrayList wan = new ArrayList();
		// Ids are registered in z-order, except that negative entries whose shape has layout type
		// 4 are collected and registered last, keeping their relative order.
		for (int counter = 0; counter < count; counter++) {
			Object shapeId = idMap.get((Integer) zOrderList
					.get(counter));
			ShapeObject solid = null;
			if (shapeId != null)
				solid = (ShapeObject) this.context.getStore().getShapeById((Integer) shapeId);
			if (solid != null) {
				// negative entries of layout type 4 are handled after the others
				if (solid.getLayoutType() == 4
						&& ((Integer) zOrderList.get(counter)).intValue() < 0) {
					wan.add((Integer) zOrderList.get(counter));
				} else {
					((ShapeEditor) this.context2.getEditor(2)).addObjectId(solid.getColumnNumber());
				}
			}

		}
		// The reader's own z-order list and id map are cleared, so a second call finds nothing to
		// register. The id map is cleared only when the list was non-empty.
		zOrderList.clear();
		zOrderList = null;

		int wanCount = wan.size();
		for (int counter = 0; counter < wanCount; counter++) {
			Object shapeId = idMap
					.get((Integer) wan.get(counter));
			ShapeObject solid = null;
			if (shapeId != null)
				solid = (ShapeObject) this.context.getStore().getShapeById((Integer) shapeId);
			if (solid != null) {
				((ShapeEditor) this.context2.getEditor(2)).addObjectId(solid.getColumnNumber());
			}
		}
		wan.clear();
		wan = null;

		idMap.clear();
		idMap = null;
	}

	private void restoreSolidLinks() {
		if (this.borderSource == null)
			return;
		Hashtable mapK1 = this.borderSource.getPartMapOne();
		Hashtable mapK2 = this.borderSource.getPartMapTwo();
		if (mapK2 != null && mapK1 != null) {
			Enumeration monty = mapK2.keys();
			if (monty != null) {
				String name = null;
				ISolidObject object = null;
				ISolidObject preSolid = null;
				// A name present in both maps links the map-two solid forward to the map-one
				// solid. Names found in only one map are ignored, and both maps are emptied
				// afterwards.
				while (monty.hasMoreElements()) {
					name = (String) monty.nextElement();
					object = (ISolidObject) mapK2.get(name);
					preSolid = (ISolidObject) mapK1.get(name);
					if (object != null && preSolid != null) {
						object.setNextSolidInLink(preSolid);
						preSolid.setPreSolidInLink(object);
					}
				}
			}
			mapK1.clear();
			mapK1 = null;
			mapK2.clear();
			mapK2 = null;
		}

		Hashtable mapK3 = this.borderSource.getPartMapThree();
		if (mapK3 != null) {
			mapK3.clear();
			mapK3 = null;
		}

		Hashtable listMap = this.borderSource.getLinkedTextBoxes();
		Hashtable boxMap = this.borderSource.getTextBoxes();
		if (listMap != null && boxMap != null) {
			Enumeration monty = listMap.keys();
			if (monty != null) {
				int id = -1;
				Integer temp = null;
				ShapeObject object = null;
				Hashtable innerList = null;
				// Every key in the linked map must have a non-null inner table, or size() throws.
				// If the first box is missing, the whole chain for that id is skipped.
				while (monty.hasMoreElements()) {
					temp = (Integer) monty.nextElement();
					id = temp;
					object = (ShapeObject) boxMap.get(id);
					innerList = (Hashtable) listMap.get(id);
					// chain entries are numbered from 1
					for (int i = 1; i <= innerList.size(); i++) {
						ShapeObject preSolid = (ShapeObject) innerList
								.get(i);
						// A missing entry is skipped without moving object, so the chain continues
						// from the last box that was linked.
						if (object != null && preSolid != null) {
							object.setNextSolidInLink(preSolid);
							preSolid.setPreSolidInLink(object);
							object = preSolid;
						}
					}
				}
			}
			listMap.clear();
			listMap = null;
			boxMap.clear();
			boxMap = null;
		}
	}

	private void restoreMappedSolids() {
		HashMap solids = this.context.getStore().getLabels();
		ISolidObject[] objects = new ISolidObject[solids.keySet().size()];
		solids.keySet().toArray(objects);
		int length = objects.length;
		for (int i = 0; i < length; i++) {
			String name = (String) solids.get(objects[i]);
			if (name != null) {
				ISolidObject solidContent = ObjectLayouter
						.restoreClipObject(name, this.docModel, 13,
								this.context2);
				// Type 15 only shares the restored data, while type 27 replaces the item in table
				// 49 at the original solid's column.
				if (solidContent != null
						&& solidContent.getObjectType() == 15) {
					objects[i].setDataPointer(solidContent
							.getDataPointer());
					objects[i].setObjectType(15);
				} else if (solidContent != null
						&& solidContent.getObjectType() == 27) {
					int at = objects[i].getColumnNumber();
					this.docModel.replaceItem(
							49, at, solidContent);
					solidContent.setColumnNumber(at);

					// The restored object takes the original bounds, except for a rotated group
					// with layout type 6, which keeps its own.
					if (!solidContent.isGroup()
							|| solidContent.getLayoutType() != 6
							|| solidContent.getRotateAngle() == 0.0F) {
						solidContent.setStartEnd(objects[i].getX(),
								objects[i].getY(), objects[i].getX2(),
								objects[i].getY2(), true);
					}

					ISolidObject group = (ISolidObject) objects[i]
							.getParentObject();
					// Inside a group, the position id comes from the group and the group is
					// invalidated; otherwise it comes from the original solid.
					if (group != null && group instanceof GroupShape) {
						solidContent.setParentObject(group);
						solidContent.setPositionID(group.getPositionID());
						((GroupShape) group).invalidateGroup();
					} else {
						solidContent.setPositionID(objects[i].getPositionID());
					}
				}
			}
		}
	}

	private void renderShapeEntries() {
		HashMap chartLabels = this.context.getShapeContext().getChartLabels();
		if (chartLabels == null)
			return;

		for (Map.Entry entry : (Set<Map.Entry>) chartLabels.entrySet()) {
			ISolidObject solid = (ISolidObject) entry.getKey();
			String name = (String) entry.getValue();
			if (solid != null && name != null) {
				ChartDocument chart = this.context.getPipeline().getChart(name);
				// On a cache miss the chart is built and run here. The cache is flushed once,
				// after all charts are rendered.
				if (chart == null) {
					chart = new ChartDocument(this.context, name);
					chart.call();
				}
				chart.render(this.docModel, (ShapeObject) solid,
						solid.getWidth(), solid.getHeight());
			}
		}
		this.context.getPipeline().release();
	}

	private void loadKeymapFile(String filename) {
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(new FileInputStream(filename), "UTF-8");
			// Event 1 is END_DOCUMENT, 2 is START_TAG and 3 is END_TAG.
			while (parser.next() != 1) {
				if (parser.getEventType() == 2) {
					if (parser.equalsName("keymap")) {
						String accelerator = parser
								.getAttributeValue("wne:kcmPrimary");
						String name = null;
						// Reads to the matching keymap end tag; if there are several fci elements,
						// the last name wins.
						while (parser.next() != 3
								|| !parser.equalsName("keymap")) {
							if (parser.getEventType() == 2) {
								if (parser.equalsName("fci")) {
									name = parser
											.getAttributeValue("wne:fciName");
								}
							}
						}
						// A name not listed leaves cmd and code at -1, but a parsable accelerator
						// is still passed on with them.
						if (ColorParser.hasText(name)
								&& ColorParser.hasText(accelerator)) {
							int cmd = -1;
							int code = -1;
							if (name.equals("FileNew")) {
								cmd = 0;
								code = 1091;
							} else if (name.equals("FileOpen")) {
								cmd = 1;
								code = 2;
							} else if (name.equals("FileSave")) {
								cmd = 4;
								code = 5;
							} else if (name.equals("FileSaveAs")) {
								cmd = 6;
								code = 7;
							} else if (name.equals("FilePrint")) {
								cmd = 14;
								code = 16;
							} else if (name.equals("EditCopy")) {
								cmd = 21;
								code = 24;
							} else if (name.equals("EditPaste")) {
								cmd = 22;
								code = 25;
							} else if (name.equals("EditCut")) {
								cmd = 20;
								code = 23;
							} else if (name.equals("EditClear")) {
								cmd = 38;
								code = 42;
							} else if (name.equals("EditSelectAll")) {
								cmd = 40;
								code = 44;
							} else if (name.equals("EditFind")) {
								cmd = 51;
								code = 49;
							} else if (name.equals("EditReplace")) {
								cmd = 52;
								code = 50;
							} else if (name.equals("EditGoTo")) {
								cmd = 53;
								code = 51;
							} else if (name.equals("Bold")) {
								cmd = 299;
								code = 402;
							} else if (name.equals("Italic")) {
								cmd = 299;
								code = 403;
							} else if (name.equals("Underline")) {
								cmd = 299;
								code = 404;
							} else if (name.equals("LeftPara")) {
								cmd = 300;
								code = 405;
							} else if (name.equals("CenterPara")) {
								cmd = 300;
								code = 406;
							} else if (name.equals("RightPara")) {
								cmd = 300;
								code = 407;
							} else if (name.equals("JustifyPara")) {
								cmd = 300;
								code = 408;
							} else if (name.equals("DistributePara")) {
								cmd = 301;
								code = 409;
							} else if (name.equals("EditUndo")) {
								cmd = 18;
								code = 21;
							} else if (name.equals("EditRedo")) {
								cmd = 19;
								code = 22;
							} else if (name.equals("InsertAnnotation")) {
								cmd = 114;
								code = 143;
							} else if (name.equals("Font")) {
								cmd = 138;
								code = 173;
							} else if (name.equals("GrowFont")) {
								cmd = 325;
								code = 469;
							} else if (name.equals("ShrinkFont")) {
								cmd = 325;
								code = 470;
							}
							// The accelerator is hex text: "0241" becomes 0x241, giving modifiers
							// 0x02 and key 0x41. Text that does not parse gives -1 and is skipped.
							int acc = NumberUtil.parseInt(
									"0x" + accelerator, -1);
							if (acc != -1) {
								// high byte holds the modifiers, low byte the key
								this.application.keyboardSettings
										.setCustomizedAcc(
												cmd,
												code,
												(acc >> 8) & 0xFF,
												acc & 0xFF,
												this.docHandler.getDocumentId());
							}
						}
					}
				}
			}
			parser.close();
		} catch (Exception excep) {
			// Any failure while reading stops at the first error and is only logged; entries
			// already applied stay.
			ObjectLayouter.logException(excep);
		}
	}

	private void advanceProgress() {
		// With no progress bar the counter is not advanced either.
		if (this.application.progress == null)
			return;
		progress++;

		// progress reported from here stops at 90
		if (progress > 90) {
			progress = 90;
		}
		this.application.progress.setProgress(progress);
	}

	public PageSetup getPageSetup() {
		return this.pageSetup;
	}

    private Relationships fontRels;

    protected AttributeSet2 defaultAttrs = new AttributeSet2(DefaultValues.DEFAULT);

    private AttributeOps attrOps;

    private Vector nodeList = new Vector<>();

    private Vector collectedItems = new Vector<>();

    private IntList styleList;

    private Vector displayItems = new Vector<>();

    private CellEditor editor;

    private IntList fillStyle = new IntList();

    private IntList lineStyle = new IntList();

    private DoorData doorSource;

    private Vector tempList = new Vector<>();

    private IntList textStyle = new IntList();

    private Vector segmentList = new Vector<>();

    private Vector rowList;

    private Vector colList = new Vector<>();

    private IntList borderStyle;

    private Vector zoneList = new Vector<>();

    private MathFont mathFont;

    private Hashtable indexMap = new Hashtable<>();

    private Hashtable nameMap = new Hashtable<>();

    private Vector partList = new Vector<>();

    private Vector gapList = new Vector<>();

    private Vector blockList = new Vector<>();

    private Vector linkList = new Vector<>();

    private Hashtable keyMap = new Hashtable<>();

    private Hashtable valueMap = new Hashtable<>();

    private Hashtable lookupMap = new Hashtable<>();

    private Vector queueList = new Vector<>();

    public Vector publicList = new Vector<>();

    private Vector stackList = new Vector<>();

    private Vector tagList = new Vector<>();

    public Vector exportList = new Vector<>();

    private ArrayList rowsList = new ArrayList<>();

    protected IdAllocator allocator = new IdAllocator();

    private FieldState fieldState;

    private CharInfo charInfo;

    private Vector runList = new Vector<>();

    private Vector frameList = new Vector<>();

    private Vector groupList = new Vector<>();

    private Hashtable aliasMap = new Hashtable<>();

    private Vector markList = new Vector<>();

    private Vector lineList = new Vector<>();

    private Vector offsetList = new Vector<>();

    private Hashtable startMap = new Hashtable<>();

    private Hashtable endMap = new Hashtable<>();

    private Vector columnList = new Vector<>();

    private BorderState borderState;

    private IntList paraStyle = new IntList();

    private Vector nodeRefs = new Vector<>();

    private Vector stackItems = new Vector<>();

    private Vector spanList = new Vector<>();

    private Hashtable styleMap = new Hashtable<>();

    private IntList leftStyle = new IntList();

    private IntList rightStyle = new IntList();

    private ShapeStyle shapeStyle;

    private DrawingReader drawingReader;

    private boolean[] flagArray = new boolean[7];

    private Vector bracketList = new Vector<>();

    private IntList bottomStyle = new IntList();

    private IntList shadowStyle = new IntList();

    private Vector rangeList = new Vector<>();

    private Vector itemList = new Vector<>();

    private Hashtable indexLookup = new Hashtable<>();

    private Vector fieldList = new Vector<>();

    private Hashtable idMap = new Hashtable<>();

    private AttributeSet2 attrSet = new AttributeSet2(DefaultValues.DEFAULT);

    private IntList hatchStyle = new IntList();

    private Vector boxList = new Vector<>();

    private Vector nameList;

    private Vector anchorList;

    private IntList outlineStyle = new IntList();

    private IntList frameStyle = new IntList();

    private AttributeSet2 surfaceAttrs;

    private Vector textRuns;

    private boolean[] flagsA;

    private boolean[] flagsB;

    private int[] intArray;

    private float[] floatArray;

    private Color[] colorArray;

    private int[] intArray2;

    private float[] floatArray2;

    private Color[] colorArray2;

    private Vector cellDataList = new Vector<>();

    private Vector cellRefList = new Vector<>();

    private Vector grid = new Vector<>();

    private Vector bookmarkQueue = new Vector<>();

    private IntList cellMarks = new IntList();

    private AttributeSet2 textAttrs = new AttributeSet2(DefaultValues.DEFAULT);

    private Vector nestedList = new Vector<>();

    /**
     * Releases every collection and reference held by this sink; failures are logged.
     */
    public void dispose() {
        try {
            // This call must run while docModel still holds its reference. Moving it below the
            // assignment that nulls docModel would pass null instead of the document model.
            ObjectLayouter.clearFcReadFlags(docModel);
            // Runs after the read flags are cleared and before any field below is nulled. It
            // touches only fields that this method does not, so its position among the other steps
            // does not change their outcome.
            clearTransientState();
            label = null;
            context = null;
            defaultStyle = null;
            docModel = null;
            context2 = null;
            tableModel = null;
            docModel2 = null;
            textBuffer = null;
            defaultAttrs = null;
            textAttrs = null;
            // The shape node is cleared before the reference is dropped, so any other holder of
            // the same node sees it emptied.
            if (textState != null) {
                textState.clear();
                textState = null;
            }
            // Relationships objects are released rather than cleared before the reference is
            // dropped.
            if (currentContainer != null) {
                currentContainer.release();
                currentContainer = null;
            }
            if (fontRels != null) {
                fontRels.release();
                fontRels = null;
            }
            if (columnScroller != null) {
                columnScroller.release();
                columnScroller = null;
            }
            if (commentSource != null) {
                commentSource.release();
                commentSource = null;
            }
            // The allocator is reset before the field is dropped, so a holder sharing it sees it
            // in its reset state.
            if (allocator != null) {
                allocator.reset();
                allocator = null;
            }
            // Each collection is emptied before its field is dropped, so any other object sharing
            // the instance sees it empty too. The null checks skip fields that start null or were
            // already released. On a second call every guarded step is skipped, and the plain
            // assignments just repeat.
            if (rowsList != null) {
                rowsList.clear();
                rowsList = null;
            }
            if (blockList != null) {
                blockList.clear();
                blockList = null;
            }
            if (linkList != null) {
                linkList.clear();
                linkList = null;
            }
            if (partList != null) {
                partList.clear();
                partList = null;
            }
            if (gapList != null) {
                gapList.clear();
                gapList = null;
            }
            if (indexMap != null) {
                indexMap.clear();
                indexMap = null;
            }
            if (nameMap != null) {
                nameMap.clear();
                nameMap = null;
            }
            if (keyMap != null) {
                keyMap.clear();
                keyMap = null;
            }
            if (valueMap != null) {
                valueMap.clear();
                valueMap = null;
            }
            if (lookupMap != null) {
                lookupMap.clear();
                lookupMap = null;
            }
            if (queueList != null) {
                queueList.clear();
                queueList = null;
            }
            // publicList and exportList are public, so outside code may hold the same instances.
            // Clearing them before dropping the fields leaves such holders with empty lists rather
            // than the old contents.
            if (publicList != null) {
                publicList.clear();
                publicList = null;
            }
            if (stackList != null) {
                stackList.clear();
                stackList = null;
            }
            if (tagList != null) {
                tagList.clear();
                tagList = null;
            }
            if (exportList != null) {
                exportList.clear();
                exportList = null;
            }
            if (idList != null) {
                idList.clear();
                idList = null;
            }
            if (bookmarkQueue != null) {
                bookmarkQueue.clear();
                bookmarkQueue = null;
            }
            if (cellMarks != null) {
                cellMarks.clear();
                cellMarks = null;
            }
            // These references are dropped without clearing the objects they point to, so other
            // holders keep them intact.
            fieldState = null;
            charInfo = null;
            if (runList != null) {
                runList.clear();
                runList = null;
            }
            if (frameList != null) {
                frameList.clear();
                frameList = null;
            }
            if (groupList != null) {
                groupList.clear();
                groupList = null;
            }
            if (aliasMap != null) {
                aliasMap.clear();
                aliasMap = null;
            }
            if (markList != null) {
                markList.clear();
                markList = null;
            }
            if (offsetList != null) {
                offsetList.clear();
                offsetList = null;
            }
            if (startMap != null) {
                startMap.clear();
                startMap = null;
            }
            if (endMap != null) {
                endMap.clear();
                endMap = null;
            }
            if (borderList != null) {
                borderList.clear();
                borderList = null;
            }
            if (columnList != null) {
                columnList.clear();
                columnList = null;
            }
            if (lineList != null) {
                lineList.clear();
                lineList = null;
            }
            if (nestedList != null) {
                nestedList.clear();
                nestedList = null;
            }
            borderState = null;
            if (cellList != null) {
                cellList.clear();
                cellList = null;
            }
            if (paraStyle != null) {
                paraStyle.clear();
                paraStyle = null;
            }
            if (nodeRefs != null) {
                nodeRefs.clear();
                nodeRefs = null;
            }
            if (stackItems != null) {
                stackItems.clear();
                stackItems = null;
            }
            if (spanList != null) {
                spanList.clear();
                spanList = null;
            }
            if (styleMap != null) {
                styleMap.clear();
                styleMap = null;
            }
            if (leftStyle != null) {
                leftStyle.clear();
                leftStyle = null;
            }
            if (rightStyle != null) {
                rightStyle.clear();
                rightStyle = null;
            }
            if (drawingReader != null) {
                drawingReader.release();
                drawingReader = null;
            }
            if (bracketList != null) {
                bracketList.clear();
                bracketList = null;
            }
            if (bottomStyle != null) {
                bottomStyle.clear();
                bottomStyle = null;
            }
            if (shadowStyle != null) {
                shadowStyle.clear();
                shadowStyle = null;
            }
            if (objectList != null) {
                objectList.clear();
                objectList = null;
            }
            if (rangeList != null) {
                rangeList.clear();
                rangeList = null;
            }
            if (itemList != null) {
                itemList.clear();
                itemList = null;
            }
            if (indexLookup != null) {
                indexLookup.clear();
                indexLookup = null;
            }
            if (fieldList != null) {
                fieldList.clear();
                fieldList = null;
            }
            if (idMap != null) {
                idMap.clear();
                idMap = null;
            }
            // nameList and anchorList have no initializer in this class, so they may still be null
            // here even on a first call.
            if (nameList != null) {
                nameList.clear();
                nameList = null;
            }
            if (anchorList != null) {
                anchorList.clear();
                anchorList = null;
            }
            // These two IntList fields are released, while the other IntList fields are cleared.
            if (outlineStyle != null) {
                outlineStyle.release();
                outlineStyle = null;
            }
            if (frameStyle != null) {
                frameStyle.release();
                frameStyle = null;
            }
            // shapeStyle and mathFont are dropped as plain references with no cleanup call.
            // flagArray and attrSet are dropped the same way.
            shapeStyle = null;
            mathFont = null;
            flagArray = null;
            attrSet = null;
            if (hatchStyle != null) {
                hatchStyle.clear();
                hatchStyle = null;
            }
            if (boxList != null) {
                boxList.clear();
                boxList = null;
            }
            if (elementList != null) {
                elementList.clear();
                elementList = null;
            }
            // Only the array references are dropped. The arrays and their elements are left as
            // they are for any other holder.
            intArray = null;
            flagsA = null;
            floatArray = null;
            colorArray = null;
            intArray2 = null;
            flagsB = null;
            floatArray2 = null;
            colorArray2 = null;
        } catch (Exception exception) {
            // An exception stops the teardown where it occurs, so the fields after that point keep
            // their references. The exception is logged and never reaches the caller. Only
            // Exception is caught, so an Error still propagates.
            ObjectLayouter.logException(exception);
        }
    }

    /**
     * Releases the working state used while reading; called first by {@link #dispose()}.
     */
    private void clearTransientState() {
        // Plain references are dropped without touching the objects they point to.
        editor = null;
        attributeStore = null;
        cellStyle = null;
        sheetContent = null;
        doorSource = null;
        if (fillStyle != null) {
            fillStyle.clear();
            fillStyle = null;
        }
        if (lineStyle != null) {
            lineStyle.clear();
            lineStyle = null;
        }
        if (tempList != null) {
            tempList.clear();
            tempList = null;
        }
        if (textStyle != null) {
            textStyle.clear();
            textStyle = null;
        }
        if (segmentList != null) {
            segmentList.clear();
            segmentList = null;
        }
        // rowList and borderStyle have no initializer in this class, so this check is needed even
        // on a first call. The same holds for surfaceAttrs and textRuns below.
        if (rowList != null) {
            rowList.clear();
            rowList = null;
        }
        if (borderStyle != null) {
            borderStyle.clear();
            borderStyle = null;
        }
        if (colList != null) {
            colList.clear();
            colList = null;
        }
        if (zoneList != null) {
            zoneList.clear();
            zoneList = null;
        }
        if (nodeList != null) {
            nodeList.clear();
            nodeList = null;
        }
        if (attrOps != null) {
            attrOps.clear();
            attrOps = null;
        }
        if (entryList != null) {
            entryList.clear();
            entryList = null;
        }
        if (pendingItems != null) {
            pendingItems.clear();
            pendingItems = null;
        }
        if (collectedItems != null) {
            collectedItems.clear();
            collectedItems = null;
        }
        // styleList is dropped without being cleared, unlike the other IntList fields here, so any
        // other holder keeps its contents.
        styleList = null;
        if (displayItems != null) {
            displayItems.clear();
            displayItems = null;
        }
        if (surfaceAttrs != null) {
            surfaceAttrs.clear();
            surfaceAttrs = null;
        }
        if (textRuns != null) {
            textRuns.clear();
            textRuns = null;
        }
        if (grid != null) {
            grid.clear();
            grid = null;
        }
        if (cellDataList != null) {
            cellDataList.clear();
            cellDataList = null;
        }
        if (cellRefList != null) {
            cellRefList.clear();
            cellRefList = null;
        }
    }

	private SheetData sheetData;
	private int auxIndex;
	private int auxState;
	private int rubyCount;
	private boolean parsingFlag;
	private boolean layoutFlag;
	private boolean sectionFlag;
	private boolean pageFlag;
	private NodeListParser listParser;
	private Vector contentQueue = new Vector();
	private Vector contentCache = new Vector();
	private int next;

	// 解析当前域代码, 生成注音
	private void parseRubyField() {
		try {
			String code = currentField.text;
			String baseText = "";
			String rubyText = "";
			String fontName = "";
			float fontSize = 10.0F;
			int align = 1;
			float raise = 1.0F;
			int rubyKind = 0;
			int jcPos = code.indexOf("jc");
			if(jcPos > 0) {
				code = code.substring(jcPos + 2);
				int spacePos = code.indexOf(" ");
				if(spacePos > 0) {
					align = NumberParser.parseInt(code.substring(0, spacePos).trim());
					code = code.substring(spacePos + 1);
				} else {
					int slashPos = code.indexOf("\\");
					if(slashPos > 0) {
						align = NumberParser.parseInt(code.substring(0, slashPos).trim());
						code = code.substring(slashPos + 1);
					}
				}

				// Only jc values 3 and 4 survive, as 1 and 2. Any other value, or a jc with no
				// space or backslash after it, becomes 0. The default of 1 is kept only when "jc"
				// is absent or sits at index 0.
				if(align != 3 && align != 4) {
					align = 0;
				} else {
					align -= 2;
				}
			}

			int fontPos = code.indexOf("Font:");
			if(fontPos > 0) {
				code = code.substring(fontPos + 5);
				int quotePos = code.indexOf("\"");
				if(quotePos > 0) {
					fontName = code.substring(0, quotePos);
					code = code.substring(quotePos + 1);
				} else {
					int slashPos = code.indexOf("\\");
					if(slashPos > 0) {
						fontName = code.substring(0, slashPos).trim();
						code = code.substring(slashPos + 1);
					}
				}
			}

			int sizePos = code.indexOf("hps");
			if(sizePos > 0) {
				code = code.substring(sizePos + 3);
				int spacePos = code.indexOf(" ");
				if(spacePos > 0) {
					// hps is in half-points, so hps21 gives a size of 10.5.
					fontSize = NumberParser.parseFloat(code.substring(0, spacePos).trim()) / 2.0F;
					code = code.substring(spacePos + 1);
				} else {
					int slashPos = code.indexOf("\\");
					if(slashPos > 0) {
						fontSize = NumberParser.parseFloat(code.substring(0, slashPos).trim()) / 2.0F;
						code = code.substring(slashPos + 1);
					}
				}
			}

			int upPos = code.indexOf("up");
			if(upPos > 0) {
				code = code.substring(upPos + 2);
				int openPos = code.indexOf("(");
				if(openPos > 0) {
					raise = NumberParser.parseFloat(code.substring(0, openPos).trim());
				}
			}

			// The ruby text is taken from after the last "(". With "...up 9(ab),cd)" the ruby text
			// is "ab", and the comma search below then sees "ab),cd)" and takes "cd" as the base
			// text.
			int lastOpen = code.lastIndexOf("(");
			if(lastOpen > 0) {
				code = code.substring(lastOpen + 1);
				int closePos = code.indexOf(")");
				if(closePos > 0) {
					rubyText = code.substring(0, closePos).trim();
				}
			}

			int commaPos = code.indexOf(",");
			if(commaPos > 0) {
				String rest = code.substring(commaPos + 1);
				int closePos = rest.indexOf(")");
				if(closePos > 0) {
					baseText = rest.substring(0, closePos);
				}
			} else {
				int semicolonPos = code.indexOf(";");
				if(semicolonPos > 0) {
					String rest = code.substring(semicolonPos + 1);
					int closePos = rest.indexOf(")");
					if(closePos > 0) {
						baseText = rest.substring(0, closePos);
					}
				}
			}

			// With no base text the whole field is dropped and nothing is emitted.
			if(baseText.length() < 1) {
				return;
			}

			int length = rubyText.length();
			// A trailing digit 0–4 sets the kind directly, and a trailing 5–9 gives 0. Without a
			// trailing digit, the last character that matches markChars decides the kind, as k % 4
			// + 1, in the range 1..4.
			if(length > 0) {
				boolean digitFound = false;
				char last = rubyText.charAt(length - 1);
				if(Character.isDigit(last)) {
					digitFound = true;
					rubyKind = last - 48;
					if(rubyKind < 0 || rubyKind > 4) {
						rubyKind = 0;
					}
				}

				if(!digitFound) {
					int count = CharTables.markChars.length;
					for(int i = 0; i < length; i++) {
						for(int k = 0; k < count; k++) {
							if(rubyText.charAt(i) == CharTables.markChars[k]) {
								rubyKind = k % 4 + 1;
							}
						}
					}
				}
			}

			AttributeSet2 runAttr = this.currentRun;
			// The base text is mapped back to the part that contains it by summing part lengths.
			// With parts "ab" and "cd", offset 2 falls in part 1. A match at offset 0 is ignored,
			// so the current run is used.
			int basePos = currentField.text.indexOf(baseText);
			int baseIndex = 0;
			if(basePos > 0) {
				int size = currentField.parts.size();
				if(size > 0) {
					int start = 0;
					for(int i = 0; i < size; i++) {
						String part = (String) currentField.parts.elementAt(i);
						if(basePos >= start && basePos < start + part.length()) {
							runAttr = (AttributeSet2) currentField.runs.elementAt(i);
							baseIndex = tableModel.getAttrIndex((CellRef) currentField.runs.elementAt(i));
							break;
						}

						start += part.length();
					}
				}
			}

			int rubyIndex = 0;
			int rubyPos = currentField.text.indexOf(rubyText);
			if(rubyPos > 0) {
				int size = currentField.parts.size();
				if(size > 0) {
					int start = 0;
					for(int i = 0; i < size; i++) {
						String part = (String) currentField.parts.elementAt(i);
						if(rubyPos >= start && rubyPos < start + part.length()) {
							rubyIndex = tableModel.getAttrIndex((CellRef) currentField.runs.elementAt(i));
							// Integer.MIN_VALUE means the ruby gets no attribute of its own. This
							// happens when its run has no value, or when it shares the base run's
							// index.
							if(tableModel.getAttrValue((CellRef) currentField.runs.elementAt(i)) != null && rubyIndex != baseIndex) {
								break;
							}
							rubyIndex = Integer.MIN_VALUE;
							break;
						}

						start += part.length();
					}
				}
			}

			// With no ruby text, the base text is emitted as plain text.
			if(rubyText.length() < 1) {
				addText(runAttr, baseText);
				return;
			}

			float offset = raise - tableModel.measure(runAttr, textState.scale) + 1.0F;
			TextElement ruby = new TextElement();
			ruby.setFlags(align);
			ruby.setFontSize(offset);
			ruby.setText(rubyText);
			ruby.setIndex(rubyKind);
			ruby.setFontAttributes(context2, fontName, fontSize, rubyIndex);
			// rubyCount is advanced before property 32733 is set, so the run points at the slot
			// just filled, rubyCount - 1.
			this.docModel.setAt(33, rubyCount++, ruby);
			SprmUtil.setProperty(runAttr, 32733, this.rubyCount - 1);
			this.addText(runAttr, baseText);
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}

	}

	/**
	 * Emits a collected w:ruby only when both ruby text (alias) and base text (tag) were gathered.
	 * Setting kind to -1 stops appendRubyText from collecting more.
	 */
	private void flushRuby() {
		try {
			if(rubyState != null && ParseUtil.hasText(rubyState.alias) && ParseUtil.hasText(rubyState.tag)) {
				this.rubyState.kind = -1;
				int align = 0;
				if(ParseUtil.hasText(this.rubyState.label)) {
					// This mapping differs from the field-code path: "left" gives 1, "right" gives
					// 2, and anything else gives 0.
					if("left".equals(this.rubyState.label)) {
						align = 1;
					} else if("right".equals(this.rubyState.label)) {
						align = 2;
					}
				}

				float rubySize = tableModel.measure(this.rubyState.paint, textState.scale);
				if(ParseUtil.hasText(this.rubyState.text)) {
					// hps values are half-points, so "20" means 10.0.
					rubySize = NumberParser.parseFloat(rubyState.text) / 2.0F;
				}

				int baseIndex = tableModel.getAttrIndex(this.rubyState.hint);
				float baseSize = tableModel.measure(this.rubyState.hint, textState.scale);
				if(ParseUtil.hasText(this.rubyState.note)) {
					baseSize = NumberParser.parseFloat(rubyState.note) / 2.0F;
				}

				float raise = 0.0F;
				if(ParseUtil.hasText(this.rubyState.description)) {
					// The raise is hpsRaise/2 + 1 minus the whole-point base size. hpsRaise 20
					// with a base of 10.5 gives 10 + 1 - 10 = 1.
					raise = NumberParser.parseFloat(rubyState.description) / 2.0F + 1.0F - (int) baseSize;
				}

				int rubyIndex = tableModel.getAttrIndex(this.rubyState.paint);
				if(tableModel.getAttrValue(this.rubyState.paint) == null || rubyIndex == baseIndex) {
					rubyIndex = Integer.MIN_VALUE;
				}

				String fontName;
				if(SprmUtil.hasSprm(this.rubyState.paint, -58, context2) && tableModel.hasStringAttr(this.rubyState.paint)) {
					fontName = tableModel.getStringAttr(this.rubyState.paint);
				} else {
					fontName = tableModel.getDefaultString(this.rubyState.paint);
				}

				int rubyKind = 0;
				char[] chars = this.rubyState.alias.toCharArray();
				int length = chars.length;
				boolean digitFound = false;
				if(Character.isDigit(chars[length - 1])) {
					digitFound = true;
					rubyKind = chars[length - 1] - 48;
					if(rubyKind < 0 || rubyKind > 4) {
						rubyKind = 0;
					}
				}

				// Without a trailing digit, every character is still scanned. The break only
				// leaves the inner loop, so the last matching character wins.
				if(!digitFound) {
					for(int i = 0; i < length; i++) {
						int count = CharTables.markChars.length;
						for(int k = 0; k < count; k++) {
							if(chars[i] == CharTables.markChars[k]) {
								rubyKind = k % 4 + 1;
								break;
							}
						}
					}
				}

				TextElement ruby = new TextElement();
				ruby.setFlags(align);
				ruby.setFontSize(raise);
				ruby.setText(this.rubyState.alias);
				ruby.setIndex(rubyKind);
				ruby.setFontAttributes(context2, fontName, rubySize, rubyIndex);
				this.docModel.setAt(33, rubyCount++, ruby);
				SprmUtil.setProperty(this.rubyState.hint, 32733, this.rubyCount - 1);
				this.addText(this.rubyState.hint, this.rubyState.tag);
			}
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}

	}

	/**
	 * Reads children until the END_TAG (3) of rubyPr, handling START_TAG (2) only. Empty values
	 * never overwrite earlier ones.
	 */
	private void readRubyProperties(XmlPullParser parser) {
		try {
			// 读到 rubyPr 结束标签为止
			while(parser.next() != 3 || !parser.equalsName("rubyPr")) {
				if(parser.getEventType() == 2) {
					String value;
					if(parser.equalsName("rubyAlign")) {
						value = parser.getAttributeValue("w:val");
						if(ParseUtil.hasText(value)) {
							this.rubyState.label = value;
						}
					} else if(parser.equalsName("hps")) {
						value = parser.getAttributeValue("w:val");
						if(ParseUtil.hasText(value)) {
							this.rubyState.text = value;
						}
					} else if(parser.equalsName("hpsRaise")) {
						value = parser.getAttributeValue("w:val");
						if(ParseUtil.hasText(value)) {
							this.rubyState.description = value;
						}
					} else if(parser.equalsName("hpsBaseText")) {
						value = parser.getAttributeValue("w:val");
						if(ParseUtil.hasText(value)) {
							this.rubyState.note = value;
						}
					}
				}
			}
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}

	}

	/**
	 * Kind 1 collects ruby text and kind 2 collects base text. Only the first piece's attributes
	 * are kept, and later pieces just extend the string.
	 */
	private void appendRubyText(AttributeSet2 attr, String text) {
		if(this.rubyState.kind == 1) {
			if(this.rubyState.alias == null) {
				this.rubyState.alias = text;
				this.rubyState.paint = attr;
			} else {
				this.rubyState.alias = this.rubyState.alias.concat(text);
			}
		} else if(this.rubyState.kind == 2) {
			if(this.rubyState.tag == null) {
				this.rubyState.tag = text;
				this.rubyState.hint = attr;
			} else {
				this.rubyState.tag = this.rubyState.tag.concat(text);
			}
		}

	}

	/**
	 * A null rowsA yields blank headers for slots 0–2. Rows past maxCount are ignored. A null row
	 * gets blanks only at row 0, and later null rows leave their slots empty.
	 */
	private void emitHeaders() throws Exception {
		this.setMode(2);
		if(styleResolver.rowsA == null) {
			this.emitBlankHeader(0);
			this.emitBlankHeader(1);
			this.emitBlankHeader(2);
		} else {
			int size = styleResolver.rowsA.size();
			if(size > styleResolver.maxCount) {
				size = styleResolver.maxCount;
			}

			for(int i = 0; i < size; i++) {
				String[] paths = (String[]) styleResolver.rowsA.get(i);
				if(paths != null) {
					// currentFloat must be set before the row's files are parsed.
					styleResolver.currentFloat = (Float) styleResolver.floatList.get(i);
					this.emitHeaderFile(paths[0], 0, i);
					this.emitHeaderFile(paths[1], 1, i);
					this.emitHeaderFile(paths[2], 2, i);
				} else if(i == 0) {
					this.emitBlankHeader(0);
					this.emitBlankHeader(1);
					this.emitBlankHeader(2);
				}
			}
		}

	}

	private void emitFooters() throws Exception {
		this.setMode(7);
		if(styleResolver.rowsB == null) {
			this.emitBlankFooter(0);
			this.emitBlankFooter(1);
			this.emitBlankFooter(2);
		} else {
			int size = styleResolver.rowsB.size();
			if(size > styleResolver.maxCount) {
				size = styleResolver.maxCount;
			}

			for(int i = 0; i < size; i++) {
				String[] paths = (String[]) styleResolver.rowsB.get(i);
				if(paths != null) {
					styleResolver.currentFloat = (Float) styleResolver.floatList.get(i);
					this.emitFooterFile(paths[0], 0, i);
					this.emitFooterFile(paths[1], 1, i);
					this.emitFooterFile(paths[2], 2, i);
				} else if(i == 0) {
					this.emitBlankFooter(0);
					this.emitBlankFooter(1);
					this.emitBlankFooter(2);
				}
			}
		}

	}

	private void emitBlankHeader(int post) {
		AttributeSet2 attr2 = new AttributeSet2(DefaultValues.baseSurface);
		this.tableModel.setAttr(attr2, this.tableModel.getAttrId(31));
		Object[] attrSet = new Object[2];
		// Arguments are evaluated left to right, so the range is endOffset to endOffset + 1, and
		// endOffset is advanced by one. position follows it so later text starts after this
		// character.
		attrSet[0] = TextEditUtil.insertStyledRange(this.context2, attr2, this.endOffset, this.endOffset += 1L);
		this.position = this.endOffset;
		attrSet[1] = TextEditUtil.createTextRun(this.context2, null, DefaultValues.emptyFrame);
		// The pair fills slot defaultAttr. The new run then spans flushedCount..defaultAttr, and
		// flushedCount catches up, so the pending range is empty again.
		this.defaultStyle.setAllFromArray(this.defaultAttr, attrSet);
		++this.defaultAttr;
		TextRun newRunAttr = TextEditUtil.newRunType102(this.context2, this.flushedCount, this.defaultAttr);
		this.defaultStyle.setAt(102, post, newRunAttr);
		flushedCount = this.defaultAttr;

	}

	private void emitBlankFooter(int post) {
		AttributeSet2 attr2 = new AttributeSet2(DefaultValues.baseSurface);
		this.tableModel.setAttr(attr2, this.tableModel.getAttrId(32));
		Object[] attrSet = new Object[2];
		attrSet[0] = TextEditUtil.insertStyledRange(this.context2, attr2, this.endOffset, this.endOffset += 1L);
		this.position = this.endOffset;
		attrSet[1] = TextEditUtil.createTextRun(this.context2, null, DefaultValues.emptyFrame);
		this.defaultStyle.setAllFromArray(this.defaultAttr, attrSet);
		++this.defaultAttr;
		TextRun newRunAttr = TextEditUtil.newRunType103(this.context2, this.flushedCount, this.defaultAttr);
		this.defaultStyle.setAt(103, post, newRunAttr);
		flushedCount = this.defaultAttr;

	}

	/**
	 * A header part goes to slot row * 3 + post, so row 1, post 2 lands in slot 5. I/O and parse
	 * errors propagate to the caller.
	 */
	private void emitHeaderFile(String path, int post, int row) throws Exception {
		boolean missing = true;
		if(ParseUtil.hasText(path)) {
			missing = false;
			this.currentContainer = context.readRelationshipsOf(path);
			KXmlParser parser = new KXmlParser();
			parser.setInput(new FileInputStream(path), "UTF-8");

			while(parser.next() != 1) {
				if(parser.getEventType() == 2) {
					readElement(parser);
				}
			}

			parser.close();
			int index = row * 3 + post;
			// If the part produced no entries, a blank header fills the slot so it is never empty.
			if(this.flushedCount < this.defaultAttr) {
				TextRun newRunAttr = TextEditUtil.newRunType102(this.context2, this.flushedCount, this.defaultAttr);
				this.defaultStyle.setAt(102, index, newRunAttr);
				this.flushedCount = this.defaultAttr;
			} else {
				this.emitBlankHeader(index);
			}
		}

		// A missing path gets a blank header only in row 0. Later rows keep the slot unset.
		if(missing && row == 0) {
			this.emitBlankHeader(post);
		}

	}

	private void emitFooterFile(String path, int post, int row) throws Exception {
		boolean missing = true;

		if(ParseUtil.hasText(path)) {
			missing = false;
			currentContainer = context.readRelationshipsOf(path);
			KXmlParser parser = new KXmlParser();
			parser.setInput(new FileInputStream(path), "UTF-8");

			while (parser.next() != 1) {
				if (parser.getEventType() == 2) {
					readElement(parser);
				}
			}

			parser.close();

			int index = row * 3 + post;
			if (this.flushedCount < this.defaultAttr) {
				TextRun newRunAttr = TextEditUtil.newRunType103(this.context2, this.flushedCount, this.defaultAttr);
				defaultStyle.setAt(103, index, newRunAttr);
				this.flushedCount = this.defaultAttr;
			} else {
				this.emitBlankFooter(index);
			}
		}

		if (missing && row == 0) {
			this.emitBlankFooter(post);
		}

	}

	/**
	 * Keeps each footnote subtree by w:id for later replay. A repeated id replaces the earlier
	 * one. The relationships are kept so the notes resolve links against their own part. On error,
	 * the map holds only what was read so far.
	 */
	private void loadFootnotes(String path) {
		try {
			this.fontRels = context.readRelationshipsOf(path);
			KXmlParser parser = new KXmlParser();
			parser.setInput(new FileInputStream(path), "UTF-8");

			while(parser.next() != 1) {
				if(parser.getEventType() == 2 && parser.equalsName("footnote")) {
					String id = parser.getAttributeValue("w:id");
					if(ParseUtil.hasText(id)) {
						attrMap2.put(id, parser.cacheSubTree());
					}
				}
			}

			parser.close();
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}

	}

	private void loadEndnotes(String path) {
		try {
			this.columnScroller = context.readRelationshipsOf(path);
			KXmlParser parser = new KXmlParser();
			parser.setInput(new FileInputStream(path), "UTF-8");

			while(parser.next() != 1) {
				if(parser.getEventType() == 2 && parser.equalsName("endnote")) {
					String id = parser.getAttributeValue("w:id");
					if(ParseUtil.hasText(id)) {
						endnotes.put(id, parser.cacheSubTree());
					}
				}
			}

			parser.close();
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}

	}

	private void readNoteReference(XmlPullParser parser, boolean footnote) {
		String id = parser.getAttributeValue("w:id");
		if(ParseUtil.hasText(id)) {
			if(footnote) {
				KXmlParser noteParser = (KXmlParser) this.attrMap2.get(id);
				if(noteParser != null) {
					// An unknown id records nothing, but the mark mode and text below still apply.
					this.tableModel.setMarkType(this.currentRun, 2);
					this.cellList.addElement(position);
					this.footnoteParsers.addElement(noteParser);
					++this.footnoteCount;
				}
			} else {
				KXmlParser noteParser = (KXmlParser) this.endnotes.get(id);
				if(noteParser != null) {
					this.tableModel.setMarkType(this.currentRun, 1);
					this.endnotePositions.addElement(position);
					this.borderList.addElement(noteParser);
					++this.endnoteCount;
				}
			}
		}

		// With customMarkFollows="1", the mark text comes from the document, so no default mark is
		// appended.
		if("1".equals(parser.getAttributeValue("w:customMarkFollows"))) {
			this.tableModel.setMarkMode(this.currentRun, 2);
		} else {
			this.tableModel.setMarkMode(this.currentRun, 1);
			this.appendText(DefaultStrings.defaultEncoding, false);
		}

	}

	private void insertNoteMark(boolean footnote) {
		this.tableModel.setMarkType(this.currentRun, footnote ? 2 : 1);
		this.tableModel.setMarkMode(this.currentRun, 1);
		this.appendText(DefaultStrings.defaultEncoding, false);
	}

	private void emitFootnotes() throws Exception {
		setMode(1);
		// Relationships must point at the footnotes part before replay. A note that adds no
		// entries leaves its slot i unset.
		this.currentContainer = fontRels;

		for(int i = 0; i < footnoteCount; ++i) {
			readElement((XmlPullParser) footnoteParsers.get(i));
			if(this.flushedCount < this.defaultAttr) {
				// The id is allocated from the position where the reference was read.
				int noteId = this.idAllocator.allocate((Long) cellList.get(i), true);
				TextRun newRunAttr = TextEditUtil.newRunType104(this.context2, this.flushedCount, this.defaultAttr, noteId);
				this.defaultStyle.setAt(104, i, newRunAttr);
				this.flushedCount = this.defaultAttr;
			}
		}

	}

	private void emitEndnotes() throws Exception {
		setMode(4);
		// Links resolve against the endnotes part. A note that adds no entries leaves its slot i
		// unset.
		currentContainer = columnScroller;
		for (int i = 0; i < endnoteCount; ++i) {
			readElement((XmlPullParser) this.borderList.get(i));
			if(this.flushedCount < this.defaultAttr) {
				int noteId = this.idAllocator.allocate((Long) endnotePositions.get(i), true);
				TextRun newRunAttr = TextEditUtil.newRunType105(this.context2, this.flushedCount, this.defaultAttr, noteId);
				this.defaultStyle.setAt(105, i, newRunAttr);
				this.flushedCount = this.defaultAttr;
			}
		}

	}

	private void loadComments(String path) {
		try {
			this.commentSource = context.readRelationshipsOf(path);
			KXmlParser parser = new KXmlParser();
			parser.setInput(new FileInputStream(path), "UTF-8");

			while (parser.next() != 1) {
				if (parser.getEventType() == 2 && parser.equalsName("comment")) {
					String id = parser.getAttributeValue("w:id");
					// For a duplicate comment id, the first subtree is kept.
					if (ParseUtil.hasText(id) && !boxPrBuilders.containsKey(id)) {
						boxPrBuilders.put(id, parser.cacheSubTree());
					}
				}
			}

			parser.close();
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}

	}

	private void recordCommentStart(XmlPullParser parser) {
		String id = parser.getAttributeValue("w:id");
		// Only the first start per id is recorded.
		if(ParseUtil.hasText(id) && !this.commentStarts.containsKey(id)) {
			this.commentStarts.put(id, this.position);
		}

	}

	private void recordCommentEnd(XmlPullParser parser) {
		String id = parser.getAttributeValue("w:id");
		if(ParseUtil.hasText(id) && !this.commentEnds.containsKey(id)) {
			// The end is exclusive and covers the current character: position 40 gives end 41.
			this.commentEnds.put(id, this.position + 1L);
		}

	}

	/**
	 * Each reference appends a one-character marker. start and end bracket it unless a range was
	 * already recorded.
	 */
	private void markCommentRange(XmlPullParser parser) {
		String id = parser.getAttributeValue("w:id");
		if(ParseUtil.hasText(id)) {
			// 已记录且范围为空的批注移到当前位置
			if(this.commentIds.contains(id) && ((Long) this.commentEnds.get(id)).longValue() == ((Long) this.commentStarts.get(id)).longValue() + 1L) {
				this.commentStarts.put(id, this.position);
				this.commentEnds.put(id, this.position + 1L);
				if(this.columnIndex > 1) {
					this.commentIds.remove(id);
					this.commentIds.addElement(id);
				}
			} else {
				if(!this.commentStarts.containsKey(id)) {
					this.commentStarts.put(id, this.position);
				}

				if(!this.commentEnds.containsKey(id)) {
					this.commentEnds.put(id, this.position + 1L);
				}

				this.commentIds.addElement(id);
				++this.columnIndex;
			}

			AttributeSet2 savedRun = this.currentRun;
			// The marker is written with a preserved copy of the run. The original is restored so
			// following text is not flagged.
			this.currentRun = this.currentRun.copy();
			this.tableModel.setPreserved(this.currentRun, true);
			this.appendText(DefaultStrings.fallbackEncoding, false);
			this.currentRun = savedRun;
		}

	}
}
