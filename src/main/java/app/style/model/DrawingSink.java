package app.style.model;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;

import app.doc.attrs.AttributeSet2;
import app.doc.text.chars.CharInfo;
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
import app.tools.model.consts.DefaultValues;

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

/**
 * Reads the main document part of a DOCX package and its related parts into the document model.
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
    protected Relationships currentContainer;
    private Relationships childRelationships;
    private Relationships linkedRelationships;
    private Relationships nestedRelationships;

    protected int defaultAttr = 111;

    protected int flushedCount = 111;
    protected long position;
    protected long endOffset;
    protected int columnCount;
    private boolean started;

    protected ShapeNode textState = new ShapeNode();

    private StringBuffer textBuffer = new StringBuffer();

    protected AttributeSet2 currentRun = new AttributeSet2(DefaultValues.defaults);

    private StyleSet commentSource2;
    private Vector pendingNodes = new Vector();

    private boolean firstRowFlag;

    private Vector firstRowStack = new Vector();

    private boolean markerSeen;

    private Vector cellKeys = new Vector();

    private boolean dirty;

    private int anchorIndex = -1;

    private Vector bookmarkList = new Vector();

    private int bookmarkCount;
    private Vector openElements = new Vector();

    private IntList clipRegion;
    private Vector fieldChars = new Vector();
    private CellEditor2 cellInfo;
    private AttributeStore cellFormatter;
    private int count;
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

    private Hashtable attrMap2 = new Hashtable();

    private Hashtable endnotes = new Hashtable();
    private Vector footnoteParsers = new Vector();

    private Vector borderList = new Vector();

    private Vector cellList = new Vector();

    private Vector endnotePositions = new Vector();

    private int footnoteCount;

    private int endnoteCount;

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

    private Vector bookmarkNames = new Vector();

    private Vector groups = new Vector();

    private Vector bookmarkTexts = new Vector();

    private Hashtable bookmarkStarts = new Hashtable();

    private Hashtable bookmarkEnds = new Hashtable();

    private Vector borders = new Vector();

    private Vector columnRanges = new Vector();

    private BorderState activeField;

    private Vector cellRuns = new Vector();

    private IntList dirtyBounds = new IntList();

    private int runCount;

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

    private int sdtDepth;

    private int flagCount;

    private IntList flagStack = new IntList();

    private IntList clipBounds = new IntList();

    private Vector contentStack2 = new Vector();

    private Vector bookmarkStack = new Vector();

    private Vector cellRanges = new Vector();

    private Hashtable cellIndex2 = new Hashtable();

    private boolean rangeFlag;

    private Vector fieldNames = new Vector();

    private Hashtable bookmarkIds = new Hashtable();

    private boolean bookmarkFlag;

    private boolean nestedFlag;

    private boolean skipFlag;

    private AttributeSet2 currentElement = new AttributeSet2(DefaultValues.defaults);

    private int anchorIndex2 = -1;

    private IntList anchor = new IntList();

    private Vector boxStack = new Vector();

    private Vector elementStack = new Vector();

    private Vector anchorNames;
    private Vector anchorIndices;
    private IntList anchorLevels = new IntList();
    private IntList anchorFlags = new IntList();
    private AttributeSet2 lastAttrs;

    private Vector lastRuns;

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

    private AttributeSet2 bracketRun = new AttributeSet2(DefaultValues.defaults);

    private Vector bookmarkNesting = new Vector();

    private int columnIndex2;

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
            this.defaultStyle = app.getDocuments().openMain(label);
        } else {
            this.defaultStyle = app.getDocuments().openAuxiliary(label);
        }
        this.docModel = defaultStyle.copy();
        defaultStyle.setEnabled(false);
        docModel.setEnabled(false);
        docHandler = defaultStyle.getData();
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

            context.getPipeline().attach(context, this);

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
                            mgr.setUiPath(context.uiExtensibilityPath);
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
            emitHeaderParts();
            emitFooterParts();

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
                handleElement(parser);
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
                handleElement(parser);
            }
        }
    }

}
