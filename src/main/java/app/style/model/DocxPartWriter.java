package app.style.model;
import app.chart.style2.ChartStyle;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.FontUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import tools.core.model.values.DefaultValues;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import doc.parse.rtf.ResourceMap;
import app.export.html.ColorParser;
import app.export.html.FieldState;
import app.drawing.reader.ObjectLayouter;
import app.macro.MacroWriter;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import app.office.ooxml.VbaProjectExporter;
import app.office.ooxml.parts.FieldRangeBuilder;
import app.office.color.BitFlags;
import app.office.util.Config;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.shape.ShapeObject;
import app.border2.TableHelper;
import app.style2.AttrStyleManager;
import app.style2.CellAttr;
import app.style2.SprmUtil;
import app.style2.WpDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Stack;
import java.util.TreeSet;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.QName;
import org.milato.io.EXMLWriter;
import app.attrs.ParagraphLeaf;
import app.office.ooxml.ColorNames;
import game.commonkit.CellAttributes3;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import app.format2.CellStyle2;
import app.office.ooxml.ColorMapReader;
import app.fileio.color.DocUtil;
import text.lookup.ShortPairTable;
import java.awt.Color;
import app.style.attr.AttributeStore;
import app.document.format.DocumentConstants;
import app.geom.render.Bounds;
import app.border2.CursorFinder;
import app.office.ooxml.OoxmlValues;
import app.clipboard.ShapeFactory;
import app.gfx.measure.units.UnitScale;
import game.commonkit.DlgUtility;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;
import app.chart.style2.NumberingStyle;
import emo.uof.handlers.NameUtils;
import app.contentcontrol.ShapeElement;
import app.link.CommentManager;
import app.view.text.caret.CaretState;
import java.util.UUID;
import app.fields.CharInfo;
import emo.doors.AttrTable;
import g.a2.b.text.TextElement;
import app.attrs.StyleUtil;
import g.a9.e.fieldformat.FieldHandler;
import app.fields.FieldManager;
import app.style2.CellLookup;
import app.doc.lookup.LookupContext;
import app.draw.data.ObjectContext;
import app.kit.doc.attr.StyleIndexLookup;
import emo.commonkit.font.FontFileParseKit;
import emo.doors.DocVarMap;
import app.drawing.style.ShapeStyle;
import app.editor.input.TextContent;
import app.settings.DocumentPropertyUtils;
import app.settings.DocumentSettings;
import app.drawing.BorderUtil;
import game.commonkit.TemplateHelper;
import emo.commonkit.font.FontNames;
import emo.system.AppPaths;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.model.text.TextModel;
import app.render.kit.core.RenderContext;
import app.style.text.DocumentView;
import app.style2.TextEditUtil;
import emo.commonkit.font.FontFileInfo;
import emo.system.ErrorLog;
import app.office.ooxml.ElementState;
import app.style.sprm.StyleSheet;
import org.milato.Namespace;

// Writes WordprocessingML content: table cell properties, section properties,
// the document namespaces and Office Math nodes.
/**
 * Writes WordprocessingML content for a document: content controls, the glossary part that holds
 * their placeholder text, bookmarks, OLE link fields and hyperlink fields. Several groups of
 * Vectors are parallel lists. Entries at the same index belong together, so they must be added and
 * removed in step.
 */
/**
 * Writes WordprocessingML elements (runs, field codes, form field data, paragraph
 * properties) from the document model.
 */
/**
 * Writes paragraph formatting as OOXML elements. Point values are converted to twips and character
 * or line counts to hundredths.
 */
/**
 * Writes paragraph and run parts: tab stops, tracked insertions and deletions, format changes and
 * run properties. revisionId is one shared counter, so revision ids are unique across the whole
 * output.
 */
/**
 * Writes the settings and comments parts of a DOCX package. It relies on inherited state such as
 * textRange, wpsDocument, documentRelationships, partMode and partRootPath, which must be set
 * before any writer runs.
 */
/**
 * Writes the WordprocessingML parts, such as styles, fonts, custom XML and body paragraphs,
 * limited to the span [rangeFrom, rangeTo).
 */
// Writes table rows, cells and range markers into the document XML.
public class DocxPartWriter extends DocumentContext {
    private String[] styleNames;
    private int[] colWidths;
    public WpDocument docModel;
    private int bookFoldMode;
    private boolean gutterAtTop;
    private int headerCount;
    private int borderFlags;
    // 页眉 flow，按 节 * 3 + 类型 存放
    private Object[] cellValues;
    // 页脚 flow，按 节 * 3 + 类型 存放
    private Object[] rowValues;
	/** Characters of the current run, collected before the run is written. */
	private ResourceMap textBuffer;
    private Stack nodeStack;
	/** When true, a trailing paragraph mark is not written as text. */
	private boolean hasFootnotes;
    private float fontScale;
    // 为真时域代码写为 delInstrText
    private boolean ctrlPropsPending;
    private CellRef currentStyle;
    private Vector borderList;
    private Vector commentEndPositions;
    private Vector commentPositions;
    private Vector anchors;
    private Vector markerEntries;
    private Vector collapsedMarks;
    private boolean hasComments;
    private boolean hasAnnotation;
    private TreeSet<Long> usedIds;
    /**
     * Counter for the ids of custom XML revision ranges; each range takes the next value.
     */
    private int revisionId;
    private CellRef baseAttributes;
    private boolean charUnits;
    private int styleCount;
    private IntObjectTable charStack;
    private IntList clipRegion;
    private IntList clipBuffer;
    private float defaultFontSize = 10.5f;
    private int gridType;
    private float columnWidth;
    private float charSpacing;
    private int elementCount;
    private Vector footnoteList;
    private Vector contentViewports;
    public int footnoteCount;
    private int nextFootnoteId = 2;
    public int endnoteCount;
    private int defaultDepth = 2;
    // 脚注内容
    private Vector fieldList;
    // 尾注内容
    private Vector bookmarkList;
   /**
    * The last id handed out for a generated eastAsianLayout. Non-combined runs advance it as well.
    */
   private int idCounter;
    /**
     * Holds the eastAsianLayout ids taken by explicit layouts. It is created on the first combined
     * run.
     */
    private IntList headerBuffer;
    /**
     * The bracket type of the current group of combined runs. It is -1 until the first group
     * starts.
     */
    private int currentBookmarkId = -1;
    // num 元素个数
    public int currentIndex;
    private IntList numIdMap;
    private Vector bookmarkPositions;
	/** Spreadsheet view providing the models of embedded tables. */
	private SpreadsheetView documentModel;
    private SheetFlags docParagraphs;
    public FieldRangeBuilder fieldRangeBuilder;
    private boolean hasAnnotations;
    private int commentCount;
    private Vector bookmarkStartPositions;
    private Vector bookmarkEndPositions;
    private Vector bookmarkNames;
    private Vector bookmarkEndNames;
    private Hashtable footnoteBookmarks;
    private boolean bold;
    private BorderState context;
    private CellRef borderStyle;
    private boolean charStylesEnabled;
    private Vector fieldStartPositions;
    private Vector drawList;
    private Vector fieldEndPositions;
    private IntList fieldCharQueue;
    private boolean convertMode;
    private Hashtable attrCache;
    private Vector anchorList;
    private IntList fieldRangeTypes;
    private IntList endPositions;
    private Vector childContainers;
    private int colIndex;
    private int columnCount;
    private FieldState currentField;
    private Vector extraElements;
    private Vector objectList;
    private IntList bulletIdMap;
    private IntList charStyleSet;
    private Vector bookmarkList3;
    public boolean compatMode;
    private int indentLevel;
    private CellAttr defaultParaFormat;
    private boolean abstractNumsReady;
    private Vector abstractNumList;
    private Vector bulletList;
    private boolean inLevelOverride;
    private TextEditor bookmarkSource;
    private boolean hasComments2;
    private Vector headList;
    private Vector footList;
    private String currentPermId;
    private Element rootElement;
    public boolean exportTables;
    private int paragraphCount;
    private boolean exportShapes;
    private boolean dirty;//true while content controls with data binding are pending
    private Vector fontNamesList;
    private Vector dataBindings;
    /**
     * Stack of the other controls currently open, closed from the back by closeRangesAt.
     */
    private Vector commentList;
    /**
     * Stack of data-bound controls currently open.
     */
    private Vector openedRanges;
    private int defaultCharStyleRef;
	/** Selection start position for copy/print range calculation. */
	private long clipStart;
	/** Nesting depth of the tables being written. */
	private int fontIndex;
    private IntList defaultColor;
    public Vector bookmarkList2;
    private Vector docPartValues;
    private Vector footnoteItems;
    private Vector cellList;
    /**
     * Queued range end elements, written last-in-first-out by flushRangeEnds.
     */
    private Vector blockList;
    // 编号图片项目符号的关系
    private Relationships printContext;
    private int revisionCount;
    private int revisionIndex;
    // 每个 num 的 lvlOverride 元素
    private Vector changeList;
    private Vector paragraphProperties;
    private IntList abstractNumMap;
    private IntObjectTable numMapping;
    private boolean hasOpenDocFields;
    private Vector docFieldStartPositions;
    private Vector columnList;
    private Vector docFieldStartItems;
    private Vector borderRowList;
    private Hashtable docFieldIds;
    private Vector bookmarkIds;
    /**
     * Takes effect only together with a non-null baseUrl.
     */
    private boolean useCustomFont;
    // font name written for every script when useCustomFont is set
    private String baseUrl;
    private Class handlerClass;
    private Method hookMethod;
    private boolean hasPendingText;
    private boolean hasBookmarks;
    private boolean inControlProps;
    private int mathLevel;//math object type
    private IntList levelStack;
    private int nestedCount;
    private IntList childrenStack;
    private int childCount;
    private IntList countStack;
    private int matrixColumns;
    private IntList auxBuffer;
    private IntList flagStack;
	/** Current shape being written (text box or floating object). */
	public ISolidObject currentShape;
    private boolean inMath;
    private ArrayList deferredParagraphs;
    private boolean forceCs;
	/** Map of shape objects to the image style of their text. */
	public HashMap attributeMap;
    public byte writeMode;
    /**
     * writeTable2 writes only when this holds exactly one range, which gives the table's first and
     * last rows and columns.
     */
    public CellRange[] drawingObjects;
    /**
     * rangeFrom and rangeTo bound a half-open span. The high bits of rangeFrom also choose the
     * story.
     */
    public long rangeFrom;
    public long rangeTo;
    /**
     * Must be set before either table writer runs. Both return early while it is null, including
     * after release.
     */
    public ShapeNode paraProps;
    /**
     * Makes runs without their own color come out white.
     */
    public boolean defaultWhite;
    public boolean hasMath;

    public void initDocument() throws Exception {
        // reset the writer's shared state before rendering the document body
        this.nodeStack = new Stack();
        this.baseAttributes = new AttributeSet2(DefaultValues.DEFAULT);
        this.textBuffer = new ResourceMap();
        this.usedIds = new TreeSet<>();

        this.rootElement = DocumentHelper.createElement("customProps");
        this.partRootPath = this.tempRootDir + File.separator + "word";
        BitFlags.ensureDir(this.partRootPath);
        resetBookmarks();
        loadOleLinks();
        reset();
        initRangeLists();

        ObjectRenderUtil.prepare(this.pageSource);
        this.cellValues = this.sheetSource.getAllAsArray(102);
        this.rowValues = this.sheetSource.getAllAsArray(103);
        this.fieldRangeBuilder = new FieldRangeBuilder(this);
        initStyleTables();
        writeComments(); // 写批注
    }

    public DocxPartWriter(AppContext2 ole, int startRow, WpDocument doc, File tempDir, String entryName,
                          boolean convertFields) {
        super(ole, startRow, doc.getDocument().getName(), tempDir, entryName, convertFields);
        this.wpsDocument = doc;
        this.docModel = doc;
        this.sheetSource = doc.getSheetSource();
        this.pageSource = doc.getDocument();
        this.textRange = doc.getEditor();
        this.bookmarkSource = EditorHelper.getNavigationService().getEditor(doc);
        initialize();
    }

    @Override
    public boolean isReady() {
        try {
            initDocument();
            Document docTree = DocumentHelper.createDocument();
            Element rootElem = docTree
                    .addElement(new QName("document", wordNs));
            // 写入命名空间
            writeNamespaces(rootElem);
            this.fieldRangeBuilder.write(rootElem, this.settings, 268435479,
                    this.textRange.getDocumentProperty(this.docModel), true);

            this.writerMode = 0;
            prepareRange(0L, 1152921504606846976L);

            Element body = addWordElement(rootElem, "body");

            File tmp = BitFlags.createTempFile(this.tempWriteDir, ".tmp");
            EXMLWriter writer = new EXMLWriter(new FileOutputStream(tmp), "UTF-8");
            Object[] run = this.sheetSource.getAllAsArray(101);
            int numSec = this.wpsDocument.getSectionCount();
            int i = 0;
            while (i < numSec) {
                if (run[i] == null) break;
                if (i == 0) {
                    writeSettings((TextRun) run[0]);
                }
                body = writeSection(body, (RowSpanElement) run[i], i, i == numSec - 1, writer);
                i++;
            }
            body.addText("#RefFile@noEncode" + tmp.getPath());
            writer.flush();
            writer.close();

            writeXmlFile(partRootPath + File.separator + "document.xml", docTree);

            VbaProjectExporter exporter = new VbaProjectExporter();
            boolean hasVba = exporter.addVbaProject(this.documentSource, this.sheetSource.getStorage(), this.partRootPath,
                    this.documentRelationships, this.contentTypes, this.fileName);
            if (this.fileName.toLowerCase().endsWith(".dotx")) {
                contentTypes.addAltPair("/word/document.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml");
            } else if (!hasVba) {
                contentTypes.addAltPair("/word/document.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml");
            }
            rootRelationships
                    .addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/"
                                    + "officeDocument",
                            "word/document.xml", null);
            if (this.footnoteCount > 0) {
                writeFootnotes();
            }
            if (this.endnoteCount > 0) {
                writeEndnotes();
            }
            writeStyles();

            if (this.currentIndex > 0) {
                writeNumbering();
            }
            if (this.elementCount > 0) {
                writeFontTable(this.partRootPath, "/word/", this.documentRelationships);
            }
            if (!this.officeApp.getOptions().isMacroDisabled()) {
                new MacroWriter(this.partRootPath, this.documentRelationships, this.contentTypes,
                        this.documentType, this.documentSource);
            }
            if (this.bookmarkList2 != null && this.bookmarkList2.size() > 0) {
                writeGlossary();
            }
            if (this.exportTables) {
                writeCustomXml();
            }
            getElementBuilder().writeParts(partRootPath, this.documentRelationships);
            if (this.documentRelationships != null) {
                if (this.documentRelationships.hasRelationships()) {
                    writeRelationships(this.partRootPath, "document.xml", this.documentRelationships);
                }
            }

        } catch (Exception e) {
            ObjectLayouter.logException(e);
            return false;
        }
        return true;
    }

    /**
     * Writes a document section (paragraphs + optional section properties).
     */
    public Element writeSection(Element parent, RowSpanElement section, int sectionIndex, boolean isLastSection, EXMLWriter xmlWriter)
            throws Exception {
        Element sectPr = writeSectionProperties(section, sectionIndex);
        int startRow = section.getStartRow(this.wpsDocument);
        int endRow = section.getEndRow(this.wpsDocument);
        // 遍历段落-----------------------------
        for (int i = startRow; i < endRow; i++) {
            Object[] leaves = this.sheetSource.getAllAsArray(i);
            if (isLastSection || i != endRow - 1) {
                parent = writeParagraph(parent, leaves, this.sheetSource.getFlags(i), null, xmlWriter, false);
            } else {
                parent = writeParagraph(parent, leaves, this.sheetSource.getFlags(i), sectPr, xmlWriter, false);
            }
        }
        if (isLastSection) {
            xmlWriter.write(sectPr);
            xmlWriter.flush();
        }
        return parent;
    }

    public void writeFrame(Element parent, RowSpanElement frame, int writeMode) {
        pushState(writeMode);
        writeSpan(parent, frame);
        popState();
    }

    public void writeSpan(Element parent, RowSpanElement range) {
        prepareRange(range.getStartPosition(this.wpsDocument), range.getEndPosition(this.wpsDocument));
        writeTextRange(parent, range);
    }

    public void writeTextRange(Element parent, RowSpanElement range) {
        try {
            File tmp = BitFlags.createTempFile(this.tempWriteDir, ".tmp");
            EXMLWriter writer = new EXMLWriter(new FileOutputStream(tmp), "UTF-8");
            writer.getOutputFormat().setOOXML(true);
            int startRow = range.getStartRow(this.wpsDocument);
            int endRow = range.getEndRow(this.wpsDocument);
            DoorData data = range.getSheet();
            for (int i = startRow; i < endRow; i++) {
                parent = writeParagraph(parent, data.getAllAsArray(i), data.getFlags(i), null, writer, false);
            }
            parent.addText("#RefFile@noEncode" + tmp.getPath());
            writer.flush();
            writer.close();
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }


    // ----------------------------------------------------------------
    //  Paragraph writing
    // ----------------------------------------------------------------

    /**
     * Writes a paragraph: opens a &lt;w:p&gt; element, writes text runs,
     * paragraph properties, revisions, fields, bookmarks, sections, etc.
     */
    public Element writeParagraph(Element parent, Object[] row, int paraNum, Element sectPr, EXMLWriter xmlWriter,
                                  boolean useClipStart)
            throws Exception {
        if (row == null || row[0] == null) {
            return parent;
        }
        // 创建table--------------------------
        if (TableHelper.hasTableIndex((TextRun) row[0], this.wpsDocument)) {
            return writeTable(parent, row, xmlWriter);
        }
        // 创建段落----------------------------
        this.idCounter++;
        TextRun leaf0 = (FtRangeAttr) row[0];
        long startPos = leaf0.getStartPosition(this.wpsDocument);
        long endPos = leaf0.getEndPosition(this.wpsDocument);
        long markStart = startPos;
        if (useClipStart) {
            if (this.clipStart > markStart) markStart = this.clipStart;
            this.clipStart = 0L;
        }

        Element pElem = addWordElement(flushPendingRanges(parent,
                this.hasAnnotation ? markStart + ((TextLeaf) row[1]).getLength() + 1L : markStart, xmlWriter), "p");
        this.currentStyle = leaf0.getCellRef();

        // scale taken from the first leaf's font metrics
        if (paraNum > 1) {
            TextLeaf firstLeaf = (TextLeaf) row[1];
            float fontHeight = this.textRange.getFontSize(firstLeaf, this.currentStyle);
            float baseline = this.textRange.getCharScale(firstLeaf, this.currentStyle);
            float spacing = (float) (2 * this.textRange.getIntAttribute(firstLeaf, this.currentStyle, -293));
            this.fontScale = fontHeight * baseline + (spacing / 100.0f);
        }
        Element paraPtr = null;
        boolean needParaProp = true;
        int[] revInfo = this.textRange.getRevisions(leaf0);
        if (revInfo != null) {
            short[] savedProps = leaf0.getRawAttributes(this.wpsDocument);
            if (revInfo[1] == 17) {
                // 段落格式修改
                needParaProp = false;
                // 段落新旧属性
                int paraStyleId = SprmUtil.getValue(this.currentStyle.getSprmData(), 16362);
                short[] sprms = null;
                sprms = DocumentContext.getStyleSprms(268435469, paraStyleId);
                AttributeSet2 oldPos;
                if (sprms == null || sprms.length <= 0) {
                    oldPos = new AttributeSet2(DefaultValues.DEFAULT);
                } else {
                    oldPos = new AttributeSet2(sprms);
                }
                AttributeSet2 newPos = new AttributeSet2(savedProps);
                paraPtr = createParagraphProperties(pElem, newPos, true, true, useClipStart);
                Element elem = addWordElement(paraPtr, "pPrChange");
                setRevisionAttributes(elem, Integer.toString(this.revisionId++),
                        this.textRange.getRevisionAuthor(revInfo, 0),
                        ColorParser.formatDateTime(this.textRange.getRevisionTime(revInfo, 0)));
                // original paragraph properties
                createParagraphProperties(elem, oldPos, false, true, useClipStart);
            }
        }

        // 非修订样式
        if (needParaProp) {
            paraPtr = createParagraphProperties(pElem, this.currentStyle, false, true, useClipStart);
        }
        // 遍历，创建元素
        CellRef lastLeaf = null;
        for (int idx = 1; idx < paraNum; idx++) {
            if (row[idx] == null) break;
            TextLeaf leaf = (TextLeaf) row[idx];
            if (idx == paraNum - 1 || row[idx + 1] == null) {
                this.hasFootnotes = true;
                lastLeaf = leaf.getCellRef();
            }
            if (this.hasAnnotation) {
                idx = 2;
                this.hasAnnotation = false;
                Element annotationRef = addWordElement(pElem, "r");
                Element annotation = addWordElement(annotationRef, "annotationRef");
                startPos += leaf.getLength() + 1L;
                continue;
            }
            CellRef curStyle = leaf.getCellRef();
            if (this.textRange.getFieldMarkType(curStyle) == 1) { //域开始
                pElem = flushStartRanges(pElem, leaf, startPos, startPos + leaf.getLength());
            } else if (this.textRange.getFieldMarkType(curStyle) == 2) { //域结束
                pElem = flushEndRanges(pElem, leaf, startPos, startPos + leaf.getLength());
            } else if (this.textRange.getSpecialType(curStyle) > 10000) {
                pElem = writeMathNode(pElem, leaf, startPos, endPos);
            } else {
                writeRun(pElem, leaf, startPos, leaf.getText(), endPos);
                this.ctrlPropsPending = false;
            }
            startPos += leaf.getLength();
        }

        writeFormatRevision(paraPtr, lastLeaf, true);
        if (sectPr != null) {
            paraPtr.add(sectPr);
        }
        if (paraPtr.elements().size() == 0) {
            paraPtr.detach();
        }
        this.hasFootnotes = false;
        Element cursor = closeRangesAt(pElem, endPos - 1L, xmlWriter, false);
        Element out = cursor.getParent();
        if (xmlWriter != null && this.defaultCharStyleRef == 0) {
            cursor.detach();
        }
        return out;
    }

    /**
     * Writes a single run: character properties + text content.
     * 在一个元素中__段落已打开
     */
    private void writeRun(Element parent, TextRun leaf, long startPos, String content, long endPos)
            throws Exception {
        CellRef style = leaf.getCellRef();
        // 范围对//书签
        if (this.charStylesEnabled) {
            writeOleLinkAt(parent, style, startPos, 1);
            writeOleLinkAt(parent, style, startPos, 0);
        }
        int[] revisionInfo = this.textRange.getRevisions(style);
        if (revisionInfo != null //是修订内容
                && (!this.hasFootnotes || (content.length() != 1 || this.textRange.getControlType(this.currentStyle) == -48))) {
            parent = writeParagraphRevisions(parent, revisionInfo);
        }
        //超链接
        BorderState curLink = null;
        int linkIndex = hyperlinkPointerOf(style, startPos);
        if (linkIndex > -1 && linkIndex != 2147483647) {
            curLink = (BorderState) this.pageSource.getValue(30, linkIndex);
        }
        if (curLink == null) {
            curLink = this.textRange.getHyperlink(style);
        }
        if (this.bold && curLink == null) {
            createFldChar(parent, this.borderStyle, "end", false);
            this.bold = false;
            this.context = null;
            this.borderStyle = null;
        }
        if (curLink != null) {
            if (!this.bold) {
                writeHyperlink(parent, leaf, startPos, content, curLink, endPos);
            } else if (this.context == null || this.context.hashCode() == curLink.hashCode()) {
                writeRunText(parent, style, startPos, content, endPos);
            } else {
                createFldChar(parent, this.borderStyle, "end", false);
                this.bold = false;
                this.context = null;
                this.borderStyle = null;
                writeHyperlink(parent, leaf, startPos, content, curLink, endPos);
            }
        } else {
            writeRunText(parent, style, startPos, content, endPos);
        }
    }

    private void applyCharStyle(Element parent, CellRef style, long startPos, long endPos) {
        //超链接
        BorderState curLink = null;
        int linkIndex = hyperlinkPointerOf(style, startPos);
        if (linkIndex > -1 && linkIndex != 2147483647) {
            curLink = (BorderState) this.pageSource.getValue(30, linkIndex);
        }
        if (curLink == null) {
            curLink = this.textRange.getHyperlink(style);
        }
        if (this.bold && curLink == null) {
            createFldChar(parent, this.borderStyle, "end", false);
            this.bold = false;
            this.context = null;
            this.borderStyle = null;
        }
        if (curLink != null) {
            if (!this.bold) {
                writeHyperlink(parent, style, startPos, "", curLink, endPos);
            } else if (this.context != null && this.context.hashCode() != curLink.hashCode()) {
                createFldChar(parent, this.borderStyle, "end", false);
                this.bold = false;
                this.context = null;
                this.borderStyle = null;
                writeHyperlink(parent, style, startPos, "", curLink, endPos);
            }
        }
    }


    private void writeRunText(Element parent, CellRef style, long startPos, String text, long endPos)
            throws Exception {
        if (this.convertMode && this.textRange.isInRange(style)) {
            writeRange(parent, style, startPos, text, endPos);
        } else {
            writeTextWithMarks(parent, style, startPos, text, endPos);
        }
    }

    private void writeTextWithMarks(Element parent, CellRef style, long startPos, String text,
                                    long endPos) throws Exception {
        int startOffset;
        long rangeStart = startPos;
        long rangeEnd = startPos + text.length();
        int markCount = 0;
        this.usedIds.clear();
        int iter;

        // 收集需要在文本范围内插入标记的位置偏移量--------------------
        if (this.hasAnnotations) {
            for (iter = 0; iter < this.bookmarkEndPositions.size(); iter++) {
                long offset = (Long) this.bookmarkEndPositions.get(iter);
                if (offset > rangeStart && offset < rangeEnd && !this.usedIds.contains(offset)) {
                    this.usedIds.add(offset);
                    markCount++;
                }
            }
            for (iter = 0; iter < this.bookmarkStartPositions.size(); iter++) {
                long offset = (Long) this.bookmarkStartPositions.get(iter);
                if (offset > rangeStart && offset < rangeEnd && !this.usedIds.contains(offset)) {
                    this.usedIds.add(offset);
                    markCount++;
                }
            }
        }
        if (this.hasComments2) {
            for (iter = 0; iter < this.footList.size(); iter++) {
                long offset = (Long) this.footList.get(iter);
                if (offset > rangeStart && offset < rangeEnd && !this.usedIds.contains(offset)) {
                    this.usedIds.add(offset);
                    markCount++;
                }
            }
            for (iter = 0; iter < this.headList.size(); iter++) {
                long offset = (Long) this.headList.get(iter);
                if (offset > rangeStart && offset < rangeEnd && !this.usedIds.contains(offset)) {
                    this.usedIds.add(offset);
                    markCount++;
                }
            }
        }
        if (this.hasComments) // Comment ranges
        {
            for (iter = 0; iter < this.commentEndPositions.size(); iter++) {
                long offset = (Long) this.commentEndPositions.get(iter);
                offset--;
                if (offset > rangeStart && offset < rangeEnd && !this.usedIds.contains(offset)) {
                    this.usedIds.add(offset);
                    markCount++;
                }
            }
            for (iter = 0; iter < this.borderList.size(); iter++) {
                long offset = (Long) this.borderList.get(iter);
                if (offset > rangeStart && offset < rangeEnd && !this.usedIds.contains(offset)) {
                    this.usedIds.add(offset);
                    markCount++;
                }
            }
        }
        if (this.hasOpenDocFields) {
            int size = this.columnList.size();
            for (iter = 0; iter < size; iter++) {
                long offset = (Long) this.columnList.get(iter);
                if (offset > rangeStart && offset < rangeEnd && !this.usedIds.contains(offset)) {
                    this.usedIds.add(offset);
                    markCount++;
                }
            }
            size = this.docFieldStartPositions.size();
            for (iter = 0; iter < size; iter++) {
                long offset = (Long) this.docFieldStartPositions.get(iter);
                if (offset > rangeStart && offset < rangeEnd && !this.usedIds.contains(offset)) {
                    this.usedIds.add(offset);
                    markCount++;
                }
            }
        }

        if (markCount > 0) {
            int textStart = 0;
            startOffset = 0;
            boolean saveHasFootnotes = this.hasFootnotes;
            this.hasFootnotes = false;
            Long[] markOffsets = this.usedIds.toArray(new Long[markCount]);
            for (iter = 0; iter < markCount; iter++) {
                int len = (int) (markOffsets[iter].longValue() - rangeStart);
                emitRangeMarkers(parent, style, rangeStart, endPos, null, null, false);
                writeTextSegment(parent, style, rangeStart, text.substring(startOffset, startOffset + len));
                rangeStart += len;
                startOffset += len;
            }
            this.hasFootnotes = saveHasFootnotes;
            emitRangeMarkers(parent, style, rangeStart, endPos, null, null, false);
            writeTextSegment(parent, style, rangeStart, text.substring(startOffset));
        } else {
            emitRangeMarkers(parent, style, rangeStart, endPos, null, null, false);
            writeTextSegment(parent, style, rangeStart, text);
        }
    }

    private void writeTextSegment(Element parent, CellRef style, long startPos, String text)
            throws Exception {
        // 1. Shape / object reference
        int objIndex = this.textRange.getObjectIndex(style);
        if (objIndex != -2) {
            ISolidObject shape = (ISolidObject) this.pageSource.getValue(49, objIndex);
            if (shape == null || shape.getParentObject() == null) {
                writeShape(createRun(parent, style), shape);
            }
            return;
        }

        // 2. Field references
        if (this.textRange.getFieldCode(style) != null) {
            writeAdField(parent, style, text);
            return;
        }
        if (this.textRange.getEquationType(style) > 0) {
            writeEqField(parent, style, text, 0);
            return;
        }
        if (this.textRange.isEquation(style)) {
            writeEqField(parent, style, text, 1);
            return;
        }

        // 3. Property flags
        if (SprmUtil.hasValue(style, 16040, 2, this.wpsDocument)) {
            writeNoteReferences(parent, text, startPos, style, true);
            return;
        }
        if (SprmUtil.hasValue(style, 16040, 1, this.wpsDocument)) {
            writeNoteReferences(parent, text, startPos, style, false);
            return;
        }

        // 4. Drawing shapes from pageSource
        if (this.pageSource.getRowLength(86) > 0) {
            int shapeRef = this.textRange.getShapeRef(style);
            if (shapeRef > 0) {
                writeShape(parent, Config
                        .createShape(this.pageSource, (WpDocument) this.wpsDocument, shapeRef, startPos));
            }
        }

        // 5. OLE objects
        if (this.pageSource.getRowLength(91) > 0 && this.currentStyle != null
                && this.textRange.getControlType(this.currentStyle) == -48) {
            int oleRef = this.textRange.getOleIndex(this.currentStyle);
            if (oleRef >= 0) {
                SheetComponent ole = (SheetComponent) this.pageSource.getValue(91, oleRef);
                if (ole != null) {
                    ISolidObject oleObj = new ShapeObject(this.pageSource, 17, 1, null, null);
                    oleObj.setDataByPointer(ole);
                    oleObj.setSize(ole.getOffsetX(), ole.getOffsetY());
                    if (this.textRange.isInline(this.currentStyle)) {
                        oleObj.setLayoutType((byte) 0);
                    } else {
                        oleObj.setLayoutType((byte) 6);
                    }
                    writeShape(parent, oleObj);
                }
            }
        }

        // 6. Skip hidden text
        if (!this.convertMode && this.textRange.isHidden(style)) {
            return;
        }
        if (this.convertMode && this.textRange.isHidden(style) && this.columnCount == 0) {
            return;
        }

        // 7. Skip control characters
        if (text.length() == 1) {
            char ch = text.charAt(0);
            if ((this.hasFootnotes && (ch == '\n' || ch == '\r' || ch == '\f')) || ch == '\u0007') {
                return;
            }
        }

        // 8. Custom font callback
        if (this.useCustomFont) {
            String curFontName = this.textRange.getFontName(style, this.currentStyle);
            int curFontSize = (int) this.textRange.getFontSize(style, this.currentStyle);
            Object hookResult = this.hookMethod.invoke(this.handlerClass, text,
                    curFontName, Integer.valueOf(curFontSize), Integer.valueOf(0));
            if (hookResult != null) {
                Object[] hook = (Object[]) hookResult;
                if (hook.length == 3 && ((Integer) hook[2]).intValue() >= 0) {
                    String newText = (String) hook[0];
                    if (!text.equals(newText)) {
                        text = newText;
                    }
                    String newFont = (String) hook[1];
                    if (!curFontName.equals(newFont)) {
                        this.baseUrl = newFont;
                    }
                }
            }
        }

        // 9. Write text content
        writeTextElement(parent, style, text);
        this.baseUrl = null;
    }

    /**
     * Writes text as a run element or symbol element.
     */
    private void writeTextElement(Element parent, CellRef runStyle, String text) {
        Element runElem = createRun(parent, runStyle);
        writeCharacters(runElem, runStyle, text);
    }

    private void writeCharacters(Element runElem, CellRef style, String text) {
        if (SprmUtil.hasSprm(style, 109, this.wpsDocument)) {
            String symbolFontName = this.textRange.getSymbolFontName(style);
            if (FontUtils.isSymbolFont(symbolFontName)) {
                int len = text.length();
                for (int i = 0; i < len; i++) {
                    Element symElem = addWordElement(runElem, "sym");
                    addWordAttribute(symElem, "font", symbolFontName);
                    addFontName(symbolFontName);
                    addWordAttribute(symElem, "char",
                            Integer.toHexString(text.charAt(i)).toUpperCase());
                }
                return;
            }
        }
        int justify = -1;
        if (SprmUtil.hasSprm(style, -630, this.wpsDocument)) {
            justify = ((AttrStyleManager) this.textRange).getJustification(style);
        }
        writeText(runElem, text, justify);
    }

    private int bookmarkId;

    private int fieldBeginId;

    private Vector oleObjects;

    private boolean alignAllowed;

    private void writeText(Element element, String text, int clearIndex) {
        int length = text.length();
        for (int i = 0; i < length; ++i) {
            char ch = text.charAt(i);
            if (this.hasFootnotes && i == length - 1 && (ch == '\n' || ch == '\r' || ch == '\f'))
                break;
            // Control characters without an element of their own are dropped.
            if (ch == '\u0001' || ch == '\u0002' || (ch >= '\u0005' && ch <= '\b') || ch == '\f' || (ch >= '\u0010' && ch <= '\u001d'))
                continue;
            if (ch == '\t') {
                this.flushText(element);
                this.addWordElement(element, "tab");
                continue;
            }
            if (ch == '\u000b') {
                this.flushText(element);
                this.writeBreak(element, null, clearIndex);
                continue;
            }
            if (ch == '\u000e') {
                this.flushText(element);
                this.writeBreak(element, "column", -1);
                continue;
            }
            if (ch == '\u000f') {
                this.flushText(element);
                this.writeBreak(element, "page", -1);
                continue;
            }
            if (ch == '\u001e') {
                this.flushText(element);
                this.addWordElement(element, "noBreakHyphen");
                continue;
            }
            if (ch == '\u001f') {
                this.flushText(element);
                this.addWordElement(element, "softHyphen");
                continue;
            }
            if (ch == '\u0000') {
                this.flushText(element);
                this.addWordElement(element, "pgNum");
                continue;
            }
            if (ch == '\u0003') {
                this.flushText(element);
                this.addWordElement(element, "separator");
                continue;
            }
            if (ch == '\u0004') {
                this.flushText(element);
                this.addWordElement(element, "continuationSeparator");
                continue;
            }
            if (ch == '\n') {
                this.flushText(element);
                this.addWordElement(element, "cr");
                continue;
            }
            this.textBuffer.append(ch);
        }
        this.flushText(element);
    }

    private void flushText(Element element) {
        Element textElement;
        int textLength = this.textBuffer.length();
        if (textLength > 0) {
            String text = this.textBuffer.toString();
            if (this.hasPendingText) {
                textElement = this.addMathElement(element, "t");
            } else if (this.columnCount > 0 && this.currentField != null && this.currentField.type == 19) {
                if (this.ctrlPropsPending) {
                    textElement = this.addWordElement(element, "delInstrText");
                } else {
                    textElement = this.addWordElement(element, "instrText");
                }
            } else if (this.ctrlPropsPending) {
                textElement = this.addWordElement(element, "delText");
            } else {
                textElement = this.addWordElement(element, "t");
            }
            if (text.charAt(0) == ' ' || text.charAt(textLength - 1) == ' ')
                textElement.addAttribute("xml:space", "preserve");
            textElement.addText(text);
            this.textBuffer.clear();
        }
    }

    private void writeBreak(Element brElement, String breakType, int clearIndex) {
        brElement = this.addWordElement(brElement, "br");
        if (ColorParser.hasText(breakType)) {
            this.addWordAttribute(brElement, "type", breakType);
        } else if (clearIndex > 0 && clearIndex <= 3) {
            this.addWordAttribute(brElement, "type", "textWrapping");
            this.addWordAttribute(brElement, "clear", ColorNames.breakClearTypes[clearIndex]);
        }
    }

    private Element createRun(Element element, CellRef fontRef) {
        Element element2 = this.hasPendingText ? element.addElement(new QName("r", this.mathNs)) : element.addElement(new QName("r", this.wordNs));
        this.writeFormatRevision(element2, fontRef, false);
        return element2;
    }

    public void writeParagraphs(Element element, RowSpanElement rowSpan, int startIndex, int endIndex, boolean isNumberedList) {
        try {
            File tempFile = BitFlags.createTempFile(this.tempWriteDir, ".tmp");
            EXMLWriter writer = new EXMLWriter(new FileOutputStream(tempFile), "UTF-8");
            int startRow = rowSpan.getStartRow(this.cellStyle);
            int endRow = rowSpan.getEndRow(this.cellStyle);
            DoorData sheet = rowSpan.getSheet();
            CellRef previousStyle = this.currentStyle;
            if (startIndex == 0 && endIndex > 0) {
                for (int i = startRow; i < endIndex; ++i) {
                    this.writeParagraph2(element, sheet.getAllAsArray(i), sheet.getFlags(i), null, writer, isNumberedList);
                }
            } else if (startIndex > 0 && endIndex == 0) {
                for (int i = startIndex; i < endRow; ++i) {
                    this.writeParagraph2(element, sheet.getAllAsArray(i), sheet.getFlags(i), null, writer, isNumberedList);
                }
            } else if (startIndex > 0 && endIndex > 0 && startIndex < endIndex) {
                for (int i = startIndex; i < endIndex; ++i) {
                    this.writeParagraph2(element, sheet.getAllAsArray(i), sheet.getFlags(i), null, writer, isNumberedList);
                }
            } else {
                for (int i = startRow; i < endRow; ++i) {
                    this.writeParagraph2(element, sheet.getAllAsArray(i), sheet.getFlags(i), null, writer, isNumberedList);
                }
            }
            if (this.deferredParagraphs != null && this.deferredParagraphs.size() > 0) {
                for (int i = 0; i < this.deferredParagraphs.size(); ++i) {
                    Element paragraph = (Element)this.deferredParagraphs.get(i);
                    Element paraProps = paragraph.element("pPr");
                    if (paraProps != null && this.alignAllowed)
                        paraProps.removeAttribute("algn", false);
                    if (writer == null || this.currentShape == null) continue;
                    writer.write(paragraph);
                    writer.flush();
                    paragraph.detach();
                }
                this.deferredParagraphs.clear();
            }
            this.currentStyle = previousStyle;
            element.addText("#RefFile@noEncode" + tempFile.getPath());
            writer.flush();
            writer.close();
        }
        catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    private void writeParagraph2(Element element, Object[] cells, int flags, Element extraProps, EXMLWriter writer, boolean isNumberedList) throws Exception {
        Element paragraph;
        if (cells == null || cells.length == 0) {
            return;
        }
        this.alignAllowed = true;
        if (this.deferredParagraphs == null) {
            this.deferredParagraphs = new ArrayList();
        }
        paragraph = this.addDrawingElement(element, "p");
        FtRangeAttr ftRangeAttr = (ParagraphLeaf)cells[0];
        this.currentStyle = ftRangeAttr.getCellRef();
        if (flags > 1) {
            TextLeaf textLeaf = (TextLeaf)cells[1];
            this.fontScale = this.textRange.getFontSize(textLeaf, this.currentStyle) * this.textRange.getFontScale(textLeaf, this.currentStyle);
        }
        Element paraProps = this.createParagraphProps(paragraph, this.currentStyle, true);
        ++this.idCounter;
        long pos = ftRangeAttr.getStartOffset(this.cellStyle);
        CellRef fontRef = null;
        for (int j = 1; j < flags && cells[j] != null; ++j) {
            TextLeaf textLeaf = (TextLeaf)cells[j];
            if (j == flags - 1 || cells[j + 1] == null) {
                this.hasFootnotes = true;
                fontRef = textLeaf.getCellRef();
            }
            this.writeTextRun(paragraph, textLeaf, pos, textLeaf.getText(), isNumberedList);
            this.ctrlPropsPending = false;
            pos += textLeaf.getLength();
        }
        Element rPr = this.addDrawingElement(paragraph, "endParaRPr");
        this.writeRunProperties(rPr, fontRef, false, isNumberedList);
        if (extraProps != null) {
            paraProps.add(extraProps);
        }
        if (paraProps.elements().size() == 0) {
            paraProps.detach();
        }

        this.hasFootnotes = false;
        if (writer != null && this.currentShape == null) {
            writer.write(paragraph);
            writer.flush();
            paragraph.detach();
        } else if (writer != null && this.currentShape != null) {
            this.deferredParagraphs.add(paragraph);
        }
    }

    private Element createParagraphProps(Element element, CellRef fontRef, boolean flush) {
        Element pPr = DocumentHelper.createElement(new QName("pPr", this.drawingNs));
        this.writeParagraphProperties(pPr, fontRef);
        if (flush || pPr.elements().size() > 0) {
            element.add(pPr);
        }
        return pPr;
    }

    private void writeParagraphProperties(Element element, CellRef fontRef) {
        try {
            short[] sprms = fontRef.getRawAttributes(this.cellStyle);
            if (SprmUtil.hasFlag(sprms, -319, 64)) {
                Element el = this.addDrawingElement(element, "widowControl");
                if (!this.textRange.isWidowControl(fontRef)) {
                    el.addAttribute("val", "0");
                }
            }
            if (SprmUtil.hasFlag(sprms, -319, 1024)) {
                Element el = this.addDrawingElement(element, "suppressLineNumbers");
                if (!this.textRange.isLineNumbersSuppressed(fontRef)) {
                    el.addAttribute("val", "0");
                }
            }
            if (SprmUtil.hasFlag(sprms, -319, 2048)) {
                Element el = this.addDrawingElement(element, "suppressAutoHyphens");
                if (!this.textRange.isHyphenationSuppressed(fontRef)) {
                    el.addAttribute("val", "0");
                }
            }
            if (SprmUtil.hasFlag(sprms, -318, 64)) {
                Element el = this.addDrawingElement(element, "kinsoku");
                if (!this.textRange.isKinsoku(fontRef)) {
                    el.addAttribute("val", "0");
                }
            }
            if (SprmUtil.hasFlag(sprms, -318, 128)) {
                Element el = this.addDrawingElement(element, "wordWrap");
                if (this.textRange.isNoWordWrap(fontRef)) {
                    el.addAttribute("val", "0");
                }
            }
            if (SprmUtil.hasFlag(sprms, -318, 256)) {
                Element el = this.addDrawingElement(element, "overflowPunct");
                if (!this.textRange.isOverflowPunctuation(fontRef)) {
                    el.addAttribute("val", "0");
                }
            }
            if (SprmUtil.hasFlag(sprms, -318, 512)) {
                Element el = this.addDrawingElement(element, "topLinePunct");
                if (!this.textRange.isTopLinePunct(fontRef)) {
                    el.addAttribute("val", "0");
                }
            }
            if (SprmUtil.hasFlag(sprms, -318, 1024)) {
                Element el = this.addDrawingElement(element, "autoSpaceDE");
                if (!this.textRange.isAutoSpaceDE(fontRef)) {
                    el.addAttribute("val", "0");
                }
            }
            if (SprmUtil.hasFlag(sprms, -318, 2048)) {
                Element el = this.addDrawingElement(element, "autoSpaceDN");
                if (!this.textRange.isAutoSpaceDN(fontRef)) {
                    el.addAttribute("val", "0");
                }
            }
            if (SprmUtil.contains(sprms, -8)) {
                Element el = this.addDrawingElement(element, "bidi");
                if (this.textRange.getDirection(fontRef) != 1) {
                    el.addAttribute("val", "0");
                }
            }
            if (SprmUtil.hasFlag(sprms, -320, 16)) {
                Element el = this.addDrawingElement(element, "adjustRightInd");
                if (!this.textRange.isAdjustRightIndent(fontRef)) {
                    el.addAttribute("val", "0");
                }
            }
            if (SprmUtil.hasFlag(sprms, -320, 32)) {
                Element el = this.addDrawingElement(element, "snapToGrid");
                if (!this.textRange.isSnapToGrid(fontRef)) {
                    el.addAttribute("val", "0");
                }
            }
            int flag = 0;
            String before = null;
            String after = null;
            String beforeLines = null;
            String afterLines = null;
            String beforeAutoSpacing = null;
            String afterAutoSpacing = null;
            String lineValue = null;
            String lineRule = null;
            if (SprmUtil.contains(sprms, -324)) {
                flag = 1;
                float spaceBefore = this.textRange.getSpaceBefore(fontRef);
                if (spaceBefore < 0.0f) {
                    spaceBefore = 0.0f;
                }
                if (this.textRange.isSpaceBeforeRelative(fontRef)) {
                    beforeLines = Integer.toString((int)(spaceBefore * 100.0f));
                    if (this.charUnits) {
                        before = beforeLines;
                    } else {
                        before = Integer.toString(Math.round(spaceBefore * this.getFontSize() * 20.0f));
                    }
                } else {
                    before = Integer.toString((int)(spaceBefore * 20.0f));
                    if (this.textRange.isSpaceBeforeRelative(this.baseAttributes)) {
                        beforeLines = "0";
                    }
                }
            }
            if (SprmUtil.contains(sprms, -323)) {
                flag = 1;
                float spaceAfter = this.textRange.getSpaceAfter(fontRef);
                if (spaceAfter < 0.0f) {
                    spaceAfter = 0.0f;
                }
                if (this.textRange.isSpaceAfterRelative(fontRef)) {
                    afterLines = Integer.toString((int)(spaceAfter * 100.0f));
                    if (this.charUnits) {
                        after = afterLines;
                    } else {
                        after = Integer.toString(Math.round(spaceAfter * this.getFontSize() * 20.0f));
                    }
                } else {
                    after = Integer.toString((int)(spaceAfter * 20.0f));
                    if (this.textRange.isSpaceAfterRelative(this.baseAttributes)) {
                        afterLines = "0";
                    }
                }
            }
            if (SprmUtil.contains(sprms, -309)) {
                flag = 1;
                if (this.textRange.isSpaceBeforeAuto(fontRef)) {
                    beforeAutoSpacing = "1";
                } else {
                    beforeAutoSpacing = "0";
                }
            }
            if (SprmUtil.contains(sprms, -308)) {
                flag = 1;
                if (this.textRange.isSpaceAfterAuto(fontRef)) {
                    afterAutoSpacing = "1";
                } else {
                    afterAutoSpacing = "0";
                }
            }
            if ((SprmUtil.contains(sprms, -322) || SprmUtil.contains(sprms, -321)) && this.currentShape != null && this.currentShape.hasSmartChangeLineSpacing()) {
                float factor;
                int spacingRule = this.textRange.getLineSpacingRule(fontRef);
                float lineSpacing = this.textRange.getLineSpacing(fontRef);
                if (spacingRule == 1 || spacingRule == 2 || spacingRule == 5) {
                    factor = spacingRule == 1 ? 1.5f : (spacingRule == 2 ? 2.0f : lineSpacing);
                    Element lnSpc = this.addDrawingElement(element, "lnSpc");
                    Element spcPct = this.addDrawingElement(lnSpc, "spcPct");
                    spcPct.addAttribute("val", String.valueOf((int)(factor * 100000.0f)));
                } else {
                    flag = 1;
                    if (spacingRule == 2) {
                        lineRule = "auto";
                        lineValue = "480";
                    } else if (spacingRule == 3) {
                        lineRule = "atLeast";
                        lineValue = Integer.toString((int)(lineSpacing * 20.0f));
                    } else if (spacingRule == 4) {
                        lineRule = "exact";
                        lineValue = Integer.toString((int)(lineSpacing * 20.0f));
                    } else {
                        lineRule = "auto";
                        lineValue = "240";
                    }
                }
            }
            if (flag != 0) {
                Element el = this.addDrawingElement(element, "spacing");
                if (beforeLines != null) {
                    el.addAttribute("beforeLines", beforeLines);
                }
                if (before != null) {
                    el.addAttribute("before", before);
                }
                if (beforeAutoSpacing != null) {
                    el.addAttribute("beforeAutospacing", beforeAutoSpacing);
                }
                if (afterLines != null) {
                    el.addAttribute("afterLines", afterLines);
                }
                if (after != null && (this.currentShape == null || this.currentShape.hasSmartChangeParaAfter())) {
                    el.addAttribute("after", after);
                }
                if (afterAutoSpacing != null) {
                    el.addAttribute("afterAutospacing", afterAutoSpacing);
                }
                if (lineValue != null) {
                    el.addAttribute("line", lineValue);
                }
                if (lineRule != null) {
                    el.addAttribute("lineRule", lineRule);
                }
            }
            // The indentation values computed below are not written out.
            int indentFlag = 0;
            Object indLeft = null;
            Object indLeftChars = null;
            Object indRight = null;
            Object indRightChars = null;
            Object indFirstLine = null;
            Object indFirstLineChars = null;
            Object indHanging = null;
            Object indHangingChars = null;
            if (SprmUtil.contains(sprms, -326)) {
                int rightFlag = 1;
                float rightIndent = this.textRange.getRightIndent(fontRef);
                if (this.textRange.isRightIndentInChars(fontRef)) {
                    String rightChars = Integer.toString((int)(rightIndent * 100.0f));
                    if (this.charUnits) {
                        String right = rightChars;
                    } else {
                        Integer.toString(Math.round(rightIndent * this.getLineSpacing() * 20.0f));
                    }
                } else {
                    Integer.toString((int)(rightIndent * 20.0f));
                    if (this.textRange.isRightIndentInChars(this.baseAttributes)) {
                        String rightChars = "0";
                    }
                }
            }
            int leftFlag = 0;
            boolean leftInChars = false;
            float leftIndent = 0.0f;
            if (SprmUtil.contains(sprms, -327)) {
                leftFlag = 1;
                leftInChars = this.textRange.hasFlagBit(fontRef);
                leftIndent = this.textRange.getMeasure(fontRef);
            }
            if (SprmUtil.contains(sprms, -325)) {
                int specialFlag = 1;
                boolean specialInChars = this.textRange.isIndentFlagged(fontRef);
                float specialIndent = this.textRange.getIndentAmount(fontRef);
                if (this.textRange.getSpecialIndentType(fontRef) == 2) {
                    if (specialInChars) {
                        int hangingChars = (int)(specialIndent * 100.0f);
                        String hangingCharsText = Integer.toString(hangingChars);
                        int hanging;
                        if (this.charUnits) {
                            hanging = hangingChars;
                            String hangingText = hangingCharsText;
                        } else {
                            hanging = (int)(specialIndent * this.getSpaceBefore() * 20.0f);
                            Integer.toString(hanging);
                        }
                        if (leftFlag != 0) {
                            if (leftInChars) {
                                int leftChars = (int)(leftIndent * 100.0f);
                                Integer.toString(leftChars);
                                if (this.charUnits) {
                                    Integer.toString(leftChars + hanging);
                                } else {
                                    Integer.toString(Math.round(leftIndent * this.getLineSpacing() * 20.0f) + hanging);
                                }
                            } else {
                                Integer.toString((int)(leftIndent * 20.0f) + hanging);
                                if (this.textRange.hasFlagBit(this.baseAttributes)) {
                                    String leftCharsText = "0";
                                }
                            }
                        } else {
                            Integer.toString(hanging);
                            if (this.textRange.hasFlagBit(this.baseAttributes)) {
                                String leftCharsText = "0";
                            }
                        }
                    } else {
                        int hanging = (int)(specialIndent * 20.0f);
                        Integer.toString(hanging);
                        if (this.textRange.isIndentFlagged(this.baseAttributes)) {
                            String hangingCharsText = "0";
                        }
                        if (leftFlag != 0) {
                            if (leftInChars) {
                                int leftChars = (int)(leftIndent * 100.0f);
                                Integer.toString(leftChars);
                                if (this.charUnits) {
                                    Integer.toString(leftChars + hanging);
                                } else {
                                    Integer.toString(Math.round(leftIndent * this.getLineSpacing() * 20.0f) + hanging);
                                }
                            } else {
                                Integer.toString((int)(leftIndent * 20.0f) + hanging);
                                if (this.textRange.hasFlagBit(this.baseAttributes)) {
                                    String leftCharsText = "0";
                                }
                            }
                        } else {
                            float baseLeft = this.textRange.getMeasure(this.baseAttributes);
                            if (this.textRange.hasFlagBit(this.baseAttributes)) {
                                if (this.charUnits) {
                                    Integer.toString((int)(baseLeft * 100.0f) + hanging);
                                } else {
                                    Integer.toString(Math.round(baseLeft * this.getLineSpacing() * 20.0f) + hanging);
                                }
                            } else {
                                Integer.toString((int)(baseLeft * 20.0f) + hanging);
                            }
                        }
                    }
                } else {
                    if (leftFlag != 0) {
                        if (leftInChars) {
                            String leftCharsText = Integer.toString((int)(leftIndent * 100.0f));
                            if (this.charUnits) {
                                String leftText = leftCharsText;
                            } else {
                                Integer.toString(Math.round(leftIndent * this.getLineSpacing() * 20.0f));
                            }
                        } else {
                            Integer.toString((int)(leftIndent * 20.0f));
                            if (this.textRange.hasFlagBit(this.baseAttributes)) {
                                String leftCharsText = "0";
                            }
                        }
                    } else if (this.textRange.getSpecialIndentType(this.baseAttributes) == 2) {
                        float baseLeft = this.textRange.getMeasure(this.baseAttributes);
                        if (this.textRange.hasFlagBit(this.baseAttributes)) {
                            if (this.charUnits) {
                                Integer.toString((int)(baseLeft * 100.0f));
                            } else {
                                Integer.toString(Math.round(baseLeft * this.getLineSpacing() * 20.0f));
                            }
                        } else {
                            Integer.toString((int)(baseLeft * 20.0f));
                        }
                    }
                    if (specialInChars) {
                        String firstLineCharsText = Integer.toString((int)(specialIndent * 100.0f));
                        if (this.charUnits) {
                            String firstLineText = firstLineCharsText;
                        } else {
                            Integer.toString(Math.round(specialIndent * this.getSpaceBefore() * 20.0f));
                        }
                    } else {
                        Integer.toString((int)(specialIndent * 20.0f));
                        if (this.textRange.isIndentFlagged(this.baseAttributes)) {
                            String firstLineCharsText = "0";
                        }
                    }
                }
            } else if (leftFlag != 0) {
                int specialFlag = 1;
                if (leftInChars) {
                    String leftCharsText = Integer.toString((int)(leftIndent * 100.0f));
                    if (this.charUnits) {
                        String leftText = leftCharsText;
                    } else {
                        Integer.toString(Math.round(leftIndent * this.getLineSpacing() * 20.0f));
                    }
                }
            }
            boolean needIndent = false;
            float indentValue = 0.0f;
            if (this.currentShape != null && this.currentShape.hasSmartChangeParaIndent()) {
                if (SprmUtil.contains(sprms, -327)) {
                    needIndent = true;
                    indentValue = this.textRange.getMeasure(fontRef);
                }
                if (SprmUtil.contains(sprms, -325)) {
                    int indent;
                    boolean specialInChars = this.textRange.isIndentFlagged(fontRef);
                    float specialIndent = this.textRange.getIndentAmount(fontRef);
                    if (specialInChars) {
                        indent = Math.round(specialIndent * this.getSpaceBefore() * 12700.0f);
                    } else {
                        indent = (int)(specialIndent * 12700.0f);
                    }
                    if (this.textRange.getSpecialIndentType(fontRef) == 2) {
                        if (needIndent) {
                            this.writeLeftIndent(element, indentValue + specialIndent);
                        } else {
                            this.writeLeftIndent(element, this.textRange.getMeasure(fontRef) + specialIndent);
                        }
                        element.addAttribute("indent", Integer.toString(-indent));
                    } else {
                        if (needIndent) {
                            this.writeLeftIndent(element, indentValue);
                        }
                        element.addAttribute("indent", Integer.toString(indent));
                    }
                } else if (needIndent) {
                    if (this.textRange.getSpecialIndentType(fontRef) == 2) {
                        indentValue += this.textRange.getIndentAmount(fontRef);
                    }
                    this.writeLeftIndent(element, indentValue);
                }
            }
            if (SprmUtil.contains(sprms, -329) && this.textRange.isAlignmentApplied(this.currentStyle)) {
                int alignValue = this.textRange.getFormatId(fontRef);
                if (alignValue == 0) {
                    element.addAttribute("algn", "l");
                } else if (alignValue == 1) {
                    element.addAttribute("algn", "ctr");
                } else if (alignValue == 2) {
                    element.addAttribute("algn", "r");
                } else if (alignValue == 3) {
                    element.addAttribute("algn", "just");
                } else if (alignValue == 4) {
                    element.addAttribute("algn", "dist");
                }
                if (this.currentShape != null && this.currentShape.isJalsaLio() && this.textRange.isAlignmentApplied(this.currentStyle)) {
                    this.alignAllowed = false;
                }
            } else if (!SprmUtil.contains(sprms, -329) && this.currentShape != null && this.currentShape.isJalsaLio() && this.textRange.isAlignmentApplied(this.currentStyle)) {
                this.alignAllowed = false;
                element.addAttribute("algn", "just");
            }
            if (SprmUtil.contains(sprms, -362)) {
                int textDirValue = this.textRange.getDirection(fontRef);
                if (textDirValue > 0 && textDirValue < 5) {
                    Element el = this.addDrawingElement(element, "textDirection");
                    el.addAttribute("val", ColorNames.TEXT_DIRECTIONS[textDirValue]);
                }
            }
            if (this.compatMode && this.textRange.getFontAlignment(fontRef) == 1) {
                Element el = this.addDrawingElement(element, "textAlignment");
                el.addAttribute("val", ColorNames.TEXT_ALIGNMENTS[2]);
            } else if (SprmUtil.contains(sprms, -317)) {
                int alignCode = this.textRange.getFontAlignment(fontRef);
                if (alignCode >= 0 && alignCode <= 4) {
                    Element alignElement = this.addDrawingElement(element, "textAlignment");
                    alignElement.addAttribute("val", ColorNames.TEXT_ALIGNMENTS[alignCode]);
                }
            }
            if (SprmUtil.contains(sprms, -328)) {
                Element el = this.addDrawingElement(element, "outlineLvl");
                int outlineLevel = this.textRange.getBorderStyleRef(fontRef);
                if (outlineLevel >= 1 && outlineLevel <= 9) {
                    el.addAttribute("val", Integer.toString(outlineLevel - 1));
                } else {
                    el.addAttribute("val", "9");
                }
            }
        }
        catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void writeLeftIndent(Element element, float f) {
        if (f > 0.0f) {
            element.addAttribute("marL", Integer.toString((int)(f * 12700.0f)));
        } else {
            element.addAttribute("marL", "0");
        }
    }

	private IntList indexList;

	private float fontSizeRatio;

	private Vector pendingItems;

	private boolean tableRightToLeft;

	private int tableEndOffset;

	/**
	 * Writes the run properties of the given character range as attributes and children of a DrawingML rPr element.
	 * @param i    the output XML element to write into
	 * @param p   the character range whose properties are written
	 * @param hyperlink    whether the text carries an image style; it is underlined when no underline is set
	 * @param footnoteRef   whether to write the font size
	 */

	private void writeRunProperties(Element i, CellRef p, boolean hyperlink, boolean footnoteRef) {
		try {
			short[] sp = p.getRawAttributes(wpsDocument);
			if (textRange.isEastAsianLang(p)) {
				i.addAttribute("lang", languageTag);
				i.addAttribute("altLang", "en-US");
			} else {
				i.addAttribute("lang", "en-US");
				i.addAttribute("altLang", languageTag);
			}

			float ratio = textRange.getFontSizeRatio(p);
			// The font size is in hundredths of a point and truncated, so a ratio of 10.5 gives
			// 1050. It is written only for footnoteRef, and values under 100 are dropped.
			int fontSizeCentipts = (int) (ratio * 100);
			if (footnoteRef && fontSizeCentipts >= 100) {
				i.addAttribute("sz", Integer.toString(fontSizeCentipts));
			}

			if (SprmUtil.contains(sp, -306)) {
				boolean hasBold = textRange.isBold(p);
				if (hasBold) {
					i.addAttribute("b", "1");
				} else {
					i.addAttribute("b", "0");
				}
			}
			if (SprmUtil.contains(sp, -305)) {
				boolean italic = textRange.isItalic(p);
				if (italic) {
					i.addAttribute("i", "1");
				} else {
					i.addAttribute("i", "0");
				}
			}

			// The text color is left out when the tag helper reports a special style.
			if (getTagHelper().hasSpecialStyle(textRange, p)) {} else if (SprmUtil.contains(sp, -303)) {
				Color color = textRange.getColor303(p);
				if (color != null) {
					Element iter = addDrawingElement(i, "solidFill");

					iter = addDrawingElement(iter, "srgbClr");
					iter.addAttribute("val", ColorMapReader.colorToHexOrAuto(color));
				}
			}

			if (SprmUtil.contains(sp, -296)) {
				int it = textRange.getNibble296(p);
				// Only shadow types 1 and 3 produce an effect; any other value writes nothing.
				if (it == 1 || it == 3) {
					Element iter = addDrawingElement(i, "effectLst");

					iter = addDrawingElement(iter, "outerShdw");
					// blurRad and dist are in EMUs, where 38100 is 3 pt. dir is in 60000ths of a
					// degree, so 2700000 is 45°.
					iter.addAttribute("blurRad", "38100");
					iter.addAttribute("dist", "38100");
					iter.addAttribute("dir", "2700000");
					iter.addAttribute("algn", "tl");
					iter = addDrawingElement(iter, "srgbClr");
					iter.addAttribute("val", "000000");
					iter = addDrawingElement(iter, "alpha");
					iter.addAttribute("val", "43137");
				}
			}

			if (SprmUtil.contains(sp, -301)) {
				int type = textRange.getUnderlineType(p);
				// An underline type outside 0..17 falls back to entry 0. Hyperlink text gets entry
				// 2 only when no underline is set.
				if (type >= 0 && type < 18) {
					i.addAttribute("u", ColorNames.UNDERLINE_TYPES[type]);
				} else {
					i.addAttribute("u", ColorNames.UNDERLINE_TYPES[0]);
				}
			} else if (hyperlink) {
				i.addAttribute("u", ColorNames.UNDERLINE_TYPES[2]);
			}

			if (SprmUtil.contains(sp, -298)) {
				int it = textRange.getAttr298(p);
				if (it >= 0 && it < 3)
					i.addAttribute("strike", ColorNames.STRIKE_TYPES[it]);
				else {
					i.addAttribute("strike", ColorNames.STRIKE_TYPES[0]);
				}
			}

			if (SprmUtil.contains(sp, -288)) {
				float fpts = textRange.getFloat288(p);
				// kern is in hundredths of a point, so 1.5 gives 150.
				int pts = (int) (fpts * 100f);
				i.addAttribute("kern", Integer.toString(pts));
			}

			if (SprmUtil.contains(sp, -295)) {
				int it = textRange.getAttr295(p);
				if (it >= 0 && it < 3)
					i.addAttribute("cap", ColorNames.CAP_TYPES[it]);
				else {
					i.addAttribute("cap", ColorNames.CAP_TYPES[0]);
				}
			}

			if (SprmUtil.contains(sp, -293)) {
				int av = textRange.getSpacing(sp, -293);
				i.addAttribute("spc", Integer.toString(av));
			}

			if (SprmUtil.contains(sp, -297)) {
				int it = textRange.getBaselineType(p);
				// baseline is in thousandths of a percent. Type 1 raises the text by 30%, type 2
				// lowers it by 25%, and any other type resets it to 0.
				if (it == 1) {
					i.addAttribute("baseline", "30000");
				} else if (it == 2) {
					i.addAttribute("baseline", "-25000");
				} else {
					i.addAttribute("baseline", "0");
				}
			}

			getTagHelper().getStyleWriter().writeRunEffects(i, textRange, p, partRelationships);

			if (SprmUtil.contains(sp, -299)) {
				Color color = textRange.getColor299(p);
				if (color != null) {
					Element iter = addDrawingElement(i, "uFill");

					iter = addDrawingElement(iter, "solidFill");
					iter = addDrawingElement(iter, "srgbClr");
					iter.addAttribute("val", ColorMapReader.colorToHexOrAuto(color));
				}
			}

			// Children follow the rPr schema order: fill, effects, underline fill, then latin, ea,
			// cs and sym. Reordering them can make the part invalid.
			Element iter = addDrawingElement(i, "latin");
			iter.addAttribute("typeface", textRange.getFontName(p));

			iter = addDrawingElement(i, "ea");
			iter.addAttribute("typeface", textRange.getAsianFontName(p));

			if (SprmUtil.contains(sp, 108)) {
				iter = addDrawingElement(i, "cs");
				iter.addAttribute("typeface", textRange.getComplexFontName(p));
			}

			if (SprmUtil.contains(sp, 109)) {
				iter = addDrawingElement(i, "sym");
				iter.addAttribute("typeface", textRange.getSymbolFontName(p));
			}
		} catch (Exception ex) {
			ObjectLayouter.logException(ex);
		}
	}

	/**
	 * Writes the buffered text as a run element with its properties and empties the buffer.
	 * @param i  the output XML element to write into
	 * @param p   the character range whose properties are written
	 * @param hyperlink    whether the text carries an image style
	 * @param footnoteRef   whether to write the font size
	 */
	private void writeRun(Element i, CellRef p, boolean hyperlink, boolean footnoteRef) {
		// An empty buffer writes nothing, so flushing twice never yields an empty r.
		if (textBuffer.length() > 0) {
			Element r = addDrawingElement(i, "r");
			Element rPr = addDrawingElement(r, "rPr");

			writeRunProperties(rPr, p, hyperlink, footnoteRef);

			Element t = addDrawingElement(r, "t");
			t.addText(textBuffer.toString());

			textBuffer.clear();
		}
	}

	private void writeText(Element element, TextRun run, long pos, String fieldType, boolean fieldFlag)
			throws Exception {
		CellRef ref = run.getCellRef();

		// Hidden text writes nothing and records no image style.
		if (textRange.getHideLevel(ref) >= 0 || textRange.isHidden(ref)) {
			return;
		}

		int n = fieldType.length();
		if (n == 1) {
			char ch = fieldType.charAt(0);
			// By precedence a lone character 7 is always skipped, while a lone paragraph, carriage
			// or page mark is skipped only when hasFootnotes is set.
			if (hasFootnotes && (ch == '\n' || ch == '\r' || ch == '\f') || ch == 7)
				return;
		}

		Object l = textRange.getImageStyle(ref);
		boolean p = l != null;

		for (int j = 0; j < n; j++) {
			char ch = fieldType.charAt(j);

			if (hasFootnotes && j == n - 1 && (ch == '\n' || ch == '\r' || ch == '\f'))
				break;

			// line and page breaks end the current run
			if (ch == 11 || ch == 14 || ch == 15) {
				// Pending text is flushed first so the br follows it. The br carries the same run
				// properties.
				writeRun(element, ref, p, fieldFlag);

				Element pr = addDrawingElement(element, "br");
				Element rr = addDrawingElement(pr, "rPr");
				writeRunProperties(rr, ref, p, fieldFlag);
			} else
				textBuffer.append(ch);
		}
		writeRun(element, ref, p, fieldFlag);

		// The first image style seen for a shape is kept; later runs do not replace it.
		if (p && currentShape != null) {
			if (attributeMap == null) {
				attributeMap = new HashMap();
			}
			if (!attributeMap.containsKey(currentShape)) {
				attributeMap.put(currentShape, textRange.getImageStyle(ref));
			}
		}
	}

	private void writeShape(Element i, ISolidObject shape) {
		if (shape != null && !inLevelOverride) {
			// Objects of type 7 are skipped only when writerMode is 5.
			if (!(shape.getObjectType() == 7 && writerMode == 5)) {
				fieldRangeBuilder.writeObject(i, shape);
			}
		}
	}

	/**
	 * Writes the table embedded at the given text runs as a tbl element.
	 * @param i  the output XML element to write into
	 * @param nodes   text runs; the first one refers to the table
	 * @param nodes3  the output XML writer, or null
	 * @return  the element to continue writing into
	 */
	private Element writeTable(Element i, Object[] nodes, EXMLWriter nodes3) {
		try {
			// The view is fetched once and kept. Without it the table is skipped and i is returned
			// unchanged.
			if (documentModel == null) {
				documentModel = documentSource.getActiveSheet();
			}

			if (documentModel == null) {
				return i;
			}

			if (docParagraphs == null)
				docParagraphs = documentModel.getSheetFlags();

			int shapeIdx = ShortPairTable.lookup(((TextRun) nodes[0]).getAttrs(), 16048);

			if (shapeIdx < 0 || shapeIdx > pageSource.getRowLength(89)) {
				return i;
			}

			Object shapeObj = pageSource.getItem(89, shapeIdx);

			if (!(shapeObj instanceof ShapeNode)) {
				return i;
			}

			ShapeNode shape = (ShapeNode) shapeObj;
			SheetModel2 model2 = documentModel.getSheetByIndex(shape.getSheetIndex());
			if (model2 == null) {
				return i;
			}
			DoorData doorData = model2.getDoorData();
			if (doorData == null) {
				return i;
			}

			// The depth rises only after every early return above, so those returns leave it
			// untouched; it is lowered again at the end of the try block.
			fontIndex++;
			CellRange[] mergeSpan = null;
			int mergeSpanCount = 0;
			Vector spans = model2.getSpans();
			if (spans != null) {
				mergeSpanCount = spans.size();
				mergeSpan = (CellRange[]) spans.toArray(new CellRange[mergeSpanCount]);
			}
			long startValue = ((TextRun) nodes[0]).getStartPosition(wpsDocument);
			long endValue = ((TextRun) nodes[0]).getEndPosition(wpsDocument);
			endValue -= 2;

			long startPosition = adjustEndPosition(startValue, endValue);

			// The start is clamped to clipStart, so nothing before the selection start is written.
			if (clipStart > startValue) {
				startValue = clipStart;
			}

			i = writeZeroWidthRanges(i, startValue, startPosition, nodes3);

			// The outer tableEndOffset is kept for this table's last row and zeroed, so nested
			// tables start from 0.
			int savedEndOffset = tableEndOffset;
			tableEndOffset = 0;

			Element tbl = addWordElement(i, "tbl");

			// With a stream writer and defaultCharStyleRef of 0, each finished piece is written at
			// once and then detached, so the tree never holds the whole table.
			if (nodes3 != null && defaultCharStyleRef == 0) {
				nodes3.writeOpen(tbl);
			}
			CellRef ref = ((TextRun) nodes[0]).getCellRef();

			int[] columns1 = DocUtil.getColumnGrid(doorData);
			CellStyle2 defaultCellStyle = docParagraphs.getCellStyleFor(model2.getStyleKey());
			if (defaultCellStyle == null) {
				defaultCellStyle = DocUtil.getDefaultCellStyle(doorData);
			}
			Element pr = writeTableProperties(tbl, doorData, model2, columns1, ref, shape, defaultCellStyle);

			// Only the outermost table records the direction and the default paragraph format.
			// Nested tables reuse them, and both are cleared when the outermost table ends.
			if (fontIndex == 1) {
				tableRightToLeft = textRange.isRightToLeft(ref);
				defaultParaFormat = ((AttrStyleManager) textRange).getCellAttr((TextRun) nodes[0]);
			}

			if (nodes3 != null && defaultCharStyleRef == 0) {
				nodes3.write(pr);
				pr.detach();
			}

			int rows = shape.getFlipCount();
			int cols = shape.getAnchor() - 1;

			// cols is one less than getAnchor(); a value below zero makes this allocation throw.
			int[] gridW = new int[cols];
			Element grid = addWordElement(tbl, "tblGrid");
			for (int j = 0; j < cols; j++) {
				int widthInMMs = model2.getColumnWidthAt(j, 16263);
				int twips;
				// Integer.MAX_VALUE marks a column without a width, which becomes 500. Otherwise
				// the points are divided by 50 with truncation, so 7225 gives 144.
				if (widthInMMs == Integer.MAX_VALUE)
					twips = 500; 
				else {
					int pts = DocUtil.toPoints(widthInMMs);
					twips = pts / 50; 
				}
				gridW[j] = twips;

				Element gridCol = addWordElement(grid, "gridCol");
				addWordAttribute(gridCol, "w", Integer.toString(twips));
			}

			if (nodes3 != null && defaultCharStyleRef == 0) {
				nodes3.write(grid);
				grid.detach();
			}

			boolean reverseRowHeight = Integer.valueOf(1).equals(doorData.getAt(203, 12));

			Element prevElement = tbl;
			for (int row = 0; row < rows; row++) {
				boolean isFirst = true;

				int rowSpan = DocUtil.getRowSpan(row, cols, model2);

				Object colVal0 = null;
				for (int k = 0; k < rowSpan; k++) {
					colVal0 = TableHelper.getCellObject(model2, row, k);
					if (colVal0 instanceof RowSpanElement) {
						break;
					}
				}

				// The value just past the row's cells is cast as the row end marker. Any other
				// type throws, and the whole table is abandoned through the catch below.
				Object colValN = TableHelper.getCellObject(model2, row, rowSpan);
				RowSpanElement rowSE = (RowSpanElement) colValN;

				// The row start falls back to the marker itself only when no cell value was read.
				if (colVal0 == null) {
					colVal0 = rowSE;
				}

				long start = ((RowSpanElement) colVal0).getStartPosition(wpsDocument);
				long end = rowSE.getEndPosition(wpsDocument);
				// end is the row marker end minus one, and adjEnd is one less again. A marker
				// ending at 100 gives end 99 for writeRunRange and adjEnd 98 for the range ends.
				end -= 1; 
				long adjEnd = end - 1; 

				if (clipStart > start) {
					start = clipStart;
				}

				// Only the last row gives back the saved offset: a marker end of 100 and an offset
				// of 3 give an adjEnd of 95.
				if (row == rows - 1) {
					adjEnd -= savedEndOffset;
				}

				Element tr = addWordElement(writeOpenRanges(prevElement, start, adjustEndPosition(start, adjEnd), nodes3), "tr");

				pr = writeRowProperties(tr, row, model2);

				int col = 0;
				while (col < rowSpan) {
					CellData cell = model2.getCellObject(row, col);
					if (cell == null) {
						col++;
						continue;
					}

					CellStyle2 type = docParagraphs.getCellStyleFor(cell.getStyleRef());
					// By precedence this reads (type != null && type.horzMerged) || value is
					// RowSpanElement. A cell without a style is still written when its value is a
					// RowSpanElement; all other cells are skipped.
					if (type != null && type.horzMerged || TableHelper.getCellObject(model2, row, col) instanceof RowSpanElement) {
						// Only the first written cell of a row reports the columns skipped before
						// it, together with their summed grid width. Starting at col 2 with widths
						// 500 and 720 gives gridBefore 2 and wBefore 1220.
						if (isFirst) {
							isFirst = false;
							if (col > 0) {
								Element gridBefore = addWordElement(pr, "gridBefore");
								addWordAttribute(gridBefore, "val", Integer.toString(col));

								int wBeforeAttr = 0;
								for (int q = 0; q < col; q++) {
									wBeforeAttr += gridW[q];
								}

								Element wBefore = addWordElement(pr, "wBefore");
								addWordAttribute(wBefore, "w", Integer.toString(wBeforeAttr));
								addWordAttribute(wBefore, "type", "dxa");
							}
						}

						if (type == null) {
							type = new CellStyle2(documentSource);
						}

						// Cells merged both ways are matched to the span that starts in this
						// column. The last writeCell argument is 0 when the span covers one row, 1
						// on its first row and 2 on every later row. col then skips the span's
						// spanW columns.
						if (type.vertMerged && type.horzMerged && mergeSpanCount > 0) {
							boolean written = false;
							for (int t = 0; t < mergeSpanCount; t++) {
								CellRange ms = mergeSpan[t];
								if (ms != null && col == ms.getColumn()) {
									int spanW = ms.getRowCount();
									int startRow = ms.getStartRow();
									int endRow = ms.getEndRow();
									if (row == startRow) {
										type = DocUtil.mergeCellStyle(type, docParagraphs, model2, row, ms.getStyleIndex());
										if (startRow == endRow) {
                                            writeCell(tr, doorData, model2, row, col, spanW, type, reverseRowHeight, columns1, defaultCellStyle, 0);
											// Once its last row is written, a span is dropped by
											// shifting later entries left over it, so later rows
											// search only the spans still open. With a count of 3
											// and t of 0, two entries move; when t is the last
											// entry, only the count shrinks.
											if (t < --mergeSpanCount) {
												System.arraycopy(mergeSpan, t + 1, mergeSpan, t, mergeSpanCount - t);
											}
										} else {
                                            writeCell(tr, doorData, model2, row, col, spanW, type, reverseRowHeight, columns1, defaultCellStyle, 1);
										}
										written = true;
										col += spanW;
										break;
									} else if (row > startRow && row < endRow) {
										type = DocUtil.mergeCellStyle(type, docParagraphs, model2, row, ms.getStyleIndex());
                                        writeCell(tr, doorData, model2, row, col, spanW, type, reverseRowHeight, columns1, defaultCellStyle, 2);
										written = true;
										col += spanW;
										break;
									} else if (row == endRow) {
										type = DocUtil.mergeCellStyle(type, docParagraphs, model2, row, ms.getStyleIndex());
                                        writeCell(tr, doorData, model2, row, col, spanW, type, reverseRowHeight, columns1, defaultCellStyle, 2);
										written = true;
										col += spanW;
										if (t < --mergeSpanCount) {
											System.arraycopy(mergeSpan, t + 1, mergeSpan, t, mergeSpanCount - t);
										}
										break;
									}
								}
							}

							// No open span starts in this column, so the cell is written as a
							// single plain cell. The flags are cleared on the clone, so type keeps
							// its own values.
							if (!written) {
								CellStyle2 tmpType = (CellStyle2) type.clone();
								tmpType.horzMerged = false;
								tmpType.vertMerged = false;
                                writeCell(tr, doorData, model2, row, col, 1, tmpType, reverseRowHeight, columns1, defaultCellStyle, 0);
								col++;
							}
						} else {
                            writeCell(tr, doorData, model2, row, col, 1, type, reverseRowHeight, columns1, defaultCellStyle, 0);
							col++;
						}
					} else {
						col++;
					}
				}

				// Columns missing at the end of the row become gridAfter. With 5 columns and a
				// rowSpan of 3 it is 2, and wAfter is gridW[3] plus gridW[4].
				if (rowSpan < cols) {
					Element gridAfter = addWordElement(pr, "gridAfter");
					addWordAttribute(gridAfter, "val", Integer.toString(cols - rowSpan));

					int wAfterAttr = 0;
					for (int q = rowSpan; q < cols; q++) {
						wAfterAttr += gridW[q];
					}

					Element wAfter = addWordElement(pr, "wAfter");
					addWordAttribute(wAfter, "w", Integer.toString(wAfterAttr));
					addWordAttribute(wAfter, "type", "dxa");
				}

				Object colVal = TableHelper.getCellObject(model2, row, rowSpan);

				if (colVal instanceof RowSpanElement) {
					RowSpanElement rowE = (RowSpanElement) colVal;
					Object[] datas = doorData.getAllAsArray(rowE.getSpanValue());

					if (datas != null && datas.length >= 2) {
						TextRun p = (TextRun) datas[1];

						if (textRange.isFieldHidden(p)) {
							addWordElement(pr, "hidden");
						}

						int[] revData = textRange.getRevisions(p);

						if (revData != null) {
							int count = textRange.countRecords(revData);
							int type = -1;

							// the latest insertion and deletion revisions of the row
							for (int t = count - 1; t >= 0; t--) {
								type = textRange.getRecordValue(revData, t);
								if (type == 1) {
									Element ins = addWordElement(pr, "ins");
									// Ids come from revisionId and rise across the whole part, so
									// every ins and del gets its own.
									setRevisionAttributes(ins, Integer.toString(revisionId++), textRange.getRevisionAuthor(revData, t), ColorParser.formatDateTime(textRange.getRevisionTime(revData, t)));
									break;
								}
							}

							for (int t = count - 1; t >= 0; t--) {
								type = textRange.getRecordValue(revData, t);
								if (type == 2) {
									Element del = addWordElement(pr, "del");
									setRevisionAttributes(del, Integer.toString(revisionId++), textRange.getRevisionAuthor(revData, t), ColorParser.formatDateTime(textRange.getRevisionTime(revData, t)));
									break;
								}
							}
						}
						writeRunRange(tr, p, end, -1L, null, null, false);
					}
				}

				// An empty trPr is removed instead of being written.
				if (pr.elements().size() == 0) {
					pr.detach();
				}

				// The element returned for the closing ranges decides where the next row is
				// attached.
				pr = writeEndRanges(tr, adjEnd, nodes3, false);
				prevElement = pr.getParent();

				if (nodes3 != null && defaultCharStyleRef == 0) {
					pr.detach();
				}
			}
			// After the last row, writing continues in the parent of the table's closing ranges,
			// and that parent is returned to the caller.
			pr = writeEndRanges(tbl, endValue, nodes3, true);
			i = pr.getParent();

			if (nodes3 != null && defaultCharStyleRef == 0) {
				pr.detach();
			}

			if (fontIndex == 1) {
				tableRightToLeft = false;
				defaultParaFormat = null;
			}
			fontIndex--;
		} catch (Exception ex2) {
			ObjectLayouter.logException(ex2);
		}
		return i;
	}

	/**
	 * Writes the attributes of a border element from its style index, color and width.
	 * @param i  the border element to write into
	 * @param index   the border style index into the ColorNames border names table
	 * @param lineWidth    the color of the border
	 * @param type1   the width of the border in points
	 * @param type2    whether a missing border is written as "nil"
	 */
	private void writeBorder(Element i, int index, Color lineWidth, float type1, boolean type2) {
		// A width of zero or less, or a style index outside 0..23, writes no border. sz is in
		// eighths of a point, so 1.5 gives 12.
		if (index >= 0 && index < 24 && !(type1 <= 0)) {
			addWordAttribute(i, "val", ColorNames.BORDER_STYLES[index]);

			addWordAttribute(i, "sz", Integer.toString(Math.round(type1 * 8)));

			addWordAttribute(i, "space", "0");

			addWordAttribute(i, "color", ColorMapReader.colorToHexOrAuto(lineWidth));
		} else {
			// With type2 set, only val="nil" is written; otherwise an explicit none border is
			// written.
			if (type2) {
				addWordAttribute(i, "val", "nil");
			} else {
				addWordAttribute(i, "val", "none");
				addWordAttribute(i, "sz", "0");
				addWordAttribute(i, "space", "0");
				addWordAttribute(i, "color", "auto");
			}
		}
	}

	/**
	 * Writes the shading of a cell, taken from the first of the two styles that has one.
	 * @param i  the output XML element containing the shading
	 * @param color  the primary cell style containing shading definition
	 * @param l    the fallback cell style used when primary has no shading
	 */
	private void writeCellShading(Element i, CellStyle2 color, CellStyle2 l) {
		// color must not be null. l is read only when color has no shading.
		if (color.hasShading) {
			writeShadingElement(i, color);
		} else if (l.hasShading) {
			writeShadingElement(i, l);
		}
	}

	/**
	 * 写入 Word XML 元素
	 */

	private void writeShadingElement(Element i, CellStyle2 cellStyle) {
		// Shading type 0 writes clear. A fill type of 2 writes its pattern, falling back to clear
		// outside 0..60. A fill type of -1 writes only a fill color, and anything else writes
		// nothing.
		if (cellStyle.shadingType == 0) {
			Element iter = addWordElement(i, "shd");
			addWordAttribute(iter, "val", "clear");
			addWordAttribute(iter, "color", "auto");
			addWordAttribute(iter, "fill", "auto");
		} else if (CellAttributes3.hasAttribute(cellAttributes, 268435479, cellStyle.shadingType) && CellAttributes3.getFillType(cellAttributes, 268435479, cellStyle.shadingType) == 2) {
			Element iter = addWordElement(i, "shd");

			int type = CellAttributes3.getPatternIndex(cellAttributes, 268435479, cellStyle.shadingType);
			if (type >= 0 && type <= 60) {
				addWordAttribute(iter, "val", ColorMapReader.patternTypeName(type));

				addWordAttribute(iter, "color", ColorMapReader.colorToHexOrAuto(CellAttributes3.getSecondaryColor(cellAttributes, 268435479, cellStyle.shadingType)));

				addWordAttribute(iter, "fill", ColorMapReader.colorToHexOrAuto(CellAttributes3.getFillBackColor(cellAttributes, 268435479, cellStyle.shadingType)));
			} else {
				addWordAttribute(iter, "val", "clear");
				addWordAttribute(iter, "color", "auto");
				addWordAttribute(iter, "fill", "auto");
			}
		} else {
			if (CellAttributes3.hasAttribute(cellAttributes, 268435479, cellStyle.shadingType) && CellAttributes3.getFillType(cellAttributes, 268435479, cellStyle.shadingType) == -1) {
				Element iter = addWordElement(i, "shd");
				addWordAttribute(iter, "fill", ColorMapReader.colorToHexOrAuto(CellAttributes3.getFillColor(cellAttributes, 268435479, cellStyle.shadingType)));
			}
		}
	}

    private int lastListLevel;

    private Vector commentIdNames;

    /**
     * Builds tblPr for one table from the values stored under 203 in styleData. A property is
     * added only when its stored value is present and in range.
     */
    private Element writeTableProperties(Element tbl, DoorData styleData,
            SheetModel2 model, int[] styleDef, CellRef ref, ShapeNode shapeNode,
            CellStyle2 cellStyle) {
        try {
            Element tblPr = addWordElement(tbl, "tblPr");

            boolean hasFrame = false;
            boolean isRTL = textRange.getDirection(ref) == 1;
            if (textRange.isFloating(ref)) {
                Object posVal = styleData.getAt(203, 11);
                if (Integer.valueOf(1).equals(posVal)) {
                    hasFrame = true;
                    Element tblpPr = addWordElement(tblPr, "tblpPr");

                    float padLeft = shapeNode.getLevelLeft();
                    if (padLeft > 0F) {
                        addWordAttribute(tblpPr, "leftFromText",
                                Integer.toString(Math.round(padLeft / DocumentConstants.TWIP_SCALE)));
                    }
                    float padRight = shapeNode.getLevelRight();
                    if (padRight > 0F) {
                        addWordAttribute(tblpPr, "rightFromText",
                                Integer.toString(Math.round(padRight / DocumentConstants.TWIP_SCALE)));
                    }
                    float padUp = shapeNode.getLevelUp();
                    if (padUp > 0F) {
                        addWordAttribute(tblpPr, "topFromText",
                                Integer.toString(Math.round(padUp / DocumentConstants.TWIP_SCALE)));
                    }
                    float padDown = shapeNode.getLevelDown();
                    if (padDown > 0F) {
                        addWordAttribute(tblpPr, "bottomFromText",
                                Integer.toString(Math.round(padDown / DocumentConstants.TWIP_SCALE)));
                    }
                    byte vertAnchor = shapeNode.getVerAlignTo();
                    // Only anchors 1 and 2 are written vertically, while horizontally only 0 and 1
                    // are. Any other value leaves the attribute out rather than indexing past
                    // ANCHOR_VALUES.
                    if (vertAnchor > 0 && vertAnchor < 3) {
                        addWordAttribute(tblpPr, "vertAnchor", ColorNames.ANCHOR_VALUES[vertAnchor]);
                    }
                    byte horzAnchor = shapeNode.getHorAlignTo();
                    if (horzAnchor >= 0 && horzAnchor < 2) {
                        addWordAttribute(tblpPr, "horzAnchor", ColorNames.ANCHOR_VALUES[horzAnchor]);
                    }
                    byte horAlignType = shapeNode.getHorAlignType();
                    if (horAlignType >= 0 && horAlignType < 5) {
                        addWordAttribute(tblpPr, "tblpXSpec", ColorNames.FRAME_X_ALIGNS[horAlignType]);
                    } else {
                        // Absolute X is the offset in twips plus one. An offset that scales and
                        // rounds to 100 is written as 101.
                        addWordAttribute(tblpPr, "tblpX",
                                Integer.toString(Math.round(shapeNode.getHorOffset() / DocumentConstants.TWIP_SCALE) + 1));
                    }
                    byte verAlignType = shapeNode.getVerAlignType();
                    // A vertical anchor of 2 forces an absolute tblpY even when verAlignType is a
                    // valid index into Y_SPEC_VALUES.
                    if (vertAnchor == 2 || verAlignType < 0 || verAlignType >= 5) {
                        addWordAttribute(tblpPr, "tblpY",
                                Integer.toString(Math.round(shapeNode.getVerOffset() / DocumentConstants.TWIP_SCALE) + 1));
                    } else {
                        addWordAttribute(tblpPr, "tblpYSpec", ColorNames.FRAME_Y_ALIGNS[verAlignType]);
                    }
                    // tblOverlap goes on tblPr, not on tblpPr, and only for a positioned table.
                    if (!shapeNode.isAllowOverlap()) {
                        Element tblOverlap = addWordElement(tblPr, "tblOverlap");
                        addWordAttribute(tblOverlap, "val", "never");
                    }
                }
            }
            // Alignment and indent are skipped for a positioned table, which is placed by tblpPr
            // instead.
            if (!hasFrame) {
                int align = DocUtil.getTableAlignment(ref, styleData, isRTL, docModel, (AttributeStore) textRange);
                // The alignment is clamped so it always indexes JUSTIFICATION_VALUES within 0..2.
                if (align < 0 || align > 2) {
                    align = 0;
                }
                Element jc = addWordElement(tblPr, "jc");
                addWordAttribute(jc, "val", ColorNames.JUSTIFICATIONS[align]);
                // An indent is written only when the table sits at its leading edge: index 0 for
                // left-to-right or index 2 for right-to-left. A centred or trailing table ignores
                // the stored indent.
                if ((!isRTL && align == 0) || (isRTL && align == 2)) {
                    Integer indent = (Integer) styleData.getAt(203, 10);
                    if (indent != null) {
                        Element tblInd = addWordElement(tblPr, "tblInd");
                        addWordAttribute(tblInd, "w", Integer.toString(DocUtil.scaleLength(indent.intValue()) / 50));
                        addWordAttribute(tblInd, "type", "dxa");
                    }
                }
            }
            if (isRTL) {
                addWordElement(tblPr, "bidiVisual");
            }
            Integer width = (Integer) styleData.getAt(203, 5);
            if (width != null && width > 0) {
                Element tblW = addWordElement(tblPr, "tblW");
                Integer wType = (Integer) styleData.getAt(203, 8);
                // A type of 1 means percentage. The value is capped at 600000 and divided by 20,
                // so 600000 becomes 30000, and 100000 becomes 5000. Any other type is scaled and
                // capped at 1584000, and dividing that by 50 writes at most 31680 dxa.
                if (wType != null && wType == 1) {
                    int w = width;
                    if (w > 600000) {
                        w = 600000;
                    }
                    addWordAttribute(tblW, "w", Integer.toString(w / 20));
                    addWordAttribute(tblW, "type", "pct");
                } else {
                    int w = DocUtil.scaleLength(width);
                    if (w > 1584000) {
                        w = 1584000;
                    }
                    addWordAttribute(tblW, "w", Integer.toString(w / 50));
                    addWordAttribute(tblW, "type", "dxa");
                }
            }
            Integer spacing = (Integer) styleData.getAt(203, 0);
            if (spacing != null) {
                // A positive spacing is scaled and divided by 100, and -1 writes an explicit zero.
                // Zero or any other negative value writes no element at all.
                if (spacing > 0) {
                    Element cellSpacing = addWordElement(tblPr, "tblCellSpacing");
                    addWordAttribute(cellSpacing, "w", Integer.toString(DocUtil.scaleLength(spacing.intValue()) / 100));
                    addWordAttribute(cellSpacing, "type", "dxa");
                } else if (spacing == -1) {
                    Element cellSpacing = addWordElement(tblPr, "tblCellSpacing");
                    addWordAttribute(cellSpacing, "w", "0");
                    addWordAttribute(cellSpacing, "type", "dxa");
                }
            }
            // Outer table borders from CellStyle2
            boolean hasBorders = false;
            Element topBorder = null;
            Element leftBorder = null;
            Element bottomBorder = null;
            Element rightBorder = null;
            Element insideHBorder = null;
            Element insideVBorder = null;

            // Border elements are created detached and attached only later, so tblBorders is never
            // added empty. A style of -1 means no border.
            if (cellStyle.hasTopBorder && cellStyle.topBorderStyle != -1) {
                hasBorders = true;
                topBorder = createWordElement("top");
                writeBorder(topBorder, cellStyle.topBorderStyle, cellStyle.topBorderColor, cellStyle.topBorderWidth, false);
            }
            if (cellStyle.hasLeftBorder && cellStyle.leftBorderStyle != -1) {
                hasBorders = true;
                leftBorder = createWordElement("left");
                writeBorder(leftBorder, cellStyle.leftBorderStyle, cellStyle.leftBorderColor, cellStyle.leftBorderWidth, false);
            }
            if (cellStyle.hasBottomBorder && cellStyle.bottomBorderStyle != -1) {
                hasBorders = true;
                bottomBorder = createWordElement("bottom");
                writeBorder(bottomBorder, cellStyle.bottomBorderStyle, cellStyle.bottomBorderColor, cellStyle.bottomBorderWidth, false);
            }
            if (cellStyle.hasRightBorder && cellStyle.rightBorderStyle != -1) {
                hasBorders = true;
                rightBorder = createWordElement("right");
                writeBorder(rightBorder, cellStyle.rightBorderStyle, cellStyle.rightBorderColor, cellStyle.rightBorderWidth, false);
            }

            // Inside horizontal/vertical borders from DoorData
            Integer insideHStyle = (Integer) styleData.getAt(203, 18);
            if (insideHStyle != null && insideHStyle >= 0) {
                hasBorders = true;
                // Colour and size are optional. A missing colour is passed as null and a missing
                // size as 0.
                Color insideHColor = null;
                Integer cv = (Integer) styleData.getAt(203, 19);
                if (cv != null) {
                    insideHColor = TableHelper.toColor(cv);
                }
                float insideHSize = 0;
                Float sv = (Float) styleData.getAt(203, 20);
                if (sv != null) insideHSize = sv;
                insideHBorder = createWordElement("insideH");
                writeBorder(insideHBorder, insideHStyle, insideHColor, insideHSize, false);
            }
            Integer insideVStyle = (Integer) styleData.getAt(203, 21);
            if (insideVStyle != null && insideVStyle >= 0) {
                hasBorders = true;
                Color insideVColor = null;
                Integer cv = (Integer) styleData.getAt(203, 22);
                if (cv != null) {
                    insideVColor = TableHelper.toColor(cv);
                }
                float insideVSize = 0;
                Float sv = (Float) styleData.getAt(203, 23);
                if (sv != null) insideVSize = sv;
                insideVBorder = createWordElement("insideV");
                writeBorder(insideVBorder, insideVStyle, insideVColor, insideVSize, false);
            }

            // Borders are attached in a fixed order: top, left, bottom, right, insideH, insideV.
            if (hasBorders) {
                Element tblBorders = addWordElement(tblPr, "tblBorders");
                if (topBorder != null) tblBorders.add(topBorder);
                if (leftBorder != null) tblBorders.add(leftBorder);
                if (bottomBorder != null) tblBorders.add(bottomBorder);
                if (rightBorder != null) tblBorders.add(rightBorder);
                if (insideHBorder != null) tblBorders.add(insideHBorder);
                if (insideVBorder != null) tblBorders.add(insideVBorder);
            }
            if (cellStyle.hasShading) {
                writeShadingElement(tblPr, cellStyle);
            }
            Integer layoutType = (Integer) styleData.getAt(203, 6);
            // Only layout type 0 produces a fixed layout. Any other value, or none, writes
            // nothing.
            if (layoutType != null && layoutType == 0) {
                Element tblLayout = addWordElement(tblPr, "tblLayout");
                addWordAttribute(tblLayout, "type", "fixed");
            }
            // The margins must be exactly four values in top, left, bottom, right order, each
            // divided by 50. For example, 5000 becomes 100 dxa.
            if (styleDef != null && styleDef.length == 4) {
                Element tblCellMar = addWordElement(tblPr, "tblCellMar");
                Element top = addWordElement(tblCellMar, "top");
                addWordAttribute(top, "w", Integer.toString(styleDef[0] / 50));
                addWordAttribute(top, "type", "dxa");
                Element left = addWordElement(tblCellMar, "left");
                addWordAttribute(left, "w", Integer.toString(styleDef[1] / 50));
                addWordAttribute(left, "type", "dxa");
                Element bottom = addWordElement(tblCellMar, "bottom");
                addWordAttribute(bottom, "w", Integer.toString(styleDef[2] / 50));
                addWordAttribute(bottom, "type", "dxa");
                Element right = addWordElement(tblCellMar, "right");
                addWordAttribute(right, "w", Integer.toString(styleDef[3] / 50));
                addWordAttribute(right, "type", "dxa");
            }
            // Conditional formatting switches, also packed into the tblLook bit mask
            int[] tableLooks = (int[]) styleData.getAt(203, 7);
            // Only a seven-entry array is used and index 0 is never read. Entries 1, 2, 4 and 5
            // turn on when equal to 2, while the band entries 3 and 6 are inverted: a 0 there sets
            // noHBand or noVBand. For example, first row and first column on with both bands off
            // gives 32|128|512|1024 = 1696 for the val mask.
            if (tableLooks != null && tableLooks.length == 7) {
                String firstRow = "0";
                String lastRow = "0";
                String firstColumn = "0";
                String lastColumn = "0";
                String noHBand = "0";
                String noVBand = "0";
                int looks = 0;
                if (tableLooks[1] == 2) {
                    looks |= 32;
                    firstRow = "1";
                }
                if (tableLooks[2] == 2) {
                    looks |= 64;
                    lastRow = "1";
                }
                if (tableLooks[4] == 2) {
                    looks |= 128;
                    firstColumn = "1";
                }
                if (tableLooks[5] == 2) {
                    looks |= 256;
                    lastColumn = "1";
                }
                if (tableLooks[3] == 0) {
                    looks |= 512;
                    noHBand = "1";
                }
                if (tableLooks[6] == 0) {
                    looks |= 1024;
                    noVBand = "1";
                }
                Element tblLook = addWordElement(tblPr, "tblLook");
                addWordAttribute(tblLook, "val", ColorMapReader.intToHex4(looks));
                addWordAttribute(tblLook, "firstRow", firstRow);
                addWordAttribute(tblLook, "lastRow", lastRow);
                addWordAttribute(tblLook, "firstColumn", firstColumn);
                addWordAttribute(tblLook, "lastColumn", lastColumn);
                addWordAttribute(tblLook, "noHBand", noHBand);
                addWordAttribute(tblLook, "noVBand", noVBand);
            }

            Boolean tableDoc = (Boolean) styleData.getAt(203, 33);
            if (tableDoc != null && tableDoc.booleanValue()) {
                Element extLst = addWordElement(tblPr, "extLst");
                Element ext = addWordElement(extLst, "ext");
                Element tblDoc = addWordElement(ext, "tblDoc");
                addWordAttribute(tblDoc, "val", "1");
            }

            return tblPr;
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            return null;
        }
    }

    private Element writeRowProperties(Element tr, int row, SheetModel2 layout) {
        Element trPr = addWordElement(tr, "trPr");
        // Splitting across pages is forbidden only when attribute 16261 is exactly 0.
        boolean b = layout.getRowAttr(row, 16261) == 0;
        if (b) {
            addWordElement(trPr, "cantSplit");
        }
        int rowHeight = layout.getRowAttr(row, 16260);
        // Integer.MAX_VALUE marks an unset height, and it is treated like zero so that no trHeight
        // is written.
        if (rowHeight == Integer.MAX_VALUE) {
            rowHeight = 0;
        }
        if (rowHeight > 0) {
            Element trHeight = addWordElement(trPr, "trHeight");
            int rowHeightType = layout.getRowAttr(row, 16269);
            // Only type 1 adds hRule="exact". Any other type omits hRule. The height is divided by
            // 50, so 15000 becomes 300.
            if (rowHeightType == 1) {
                addWordAttribute(trHeight, "hRule", "exact");
            }
            addWordAttribute(trHeight, "val", Integer.toString(rowHeight / 50));
        }
        int isHeader = layout.getRowAttr(row, 16262);
        if (isHeader == 1) {
            addWordElement(trPr, "tblHeader");
        }
        return trPr;
    }

    private void writeCell(Element tr, DoorData d, SheetModel2 layout, int row, int col, int span, CellStyle2 cellStyle, boolean isRTL, int[] pad, CellStyle2 table, int state) throws Exception {
        Element tc = addWordElement(tr, "tc");
        Object data;
        Object[] obj;
        int size;
        writeTableCellProperties(tc, layout, row, col, span, cellStyle, isRTL, pad, table, state);
        // State 2 writes one empty paragraph so the cell still holds a paragraph. A pPr is added
        // only while abstractNumsReady is false and a default format exists.
        if (state == 2) {
            Element p = addWordElement(tc, "p");
            if (!this.abstractNumsReady && this.defaultParaFormat != null) {
                addFrameProperties(addWordElement(p, "pPr"), this.defaultParaFormat);
            }
        } else {
            data = TableHelper.getCellObject(layout, row, col);
            // Only a CellRange value writes content, and any other cell value leaves the cell with
            // properties only. The end index is inclusive, so start 4 and end 6 write paragraphs
            // 4, 5 and 6.
            if (data instanceof CellRange) {
                CellRange cr = (CellRange) data;
                int r = cr.getStartIndex();
                size = cr.getEndIndex() + 1;
                for (int i = r; i < size; i++) {
                    obj = d.getAllAsArray(i);
                    // writeParagraph returns the element to continue writing into, so tc is
                    // reassigned each time.
                    tc = writeParagraph(tc, obj, d.getFlags(i), null, null, true);
                }
                return;
            }
        }
    }

    private void writeCellObjects(Element p, CellRange cellRange, DoorData attrs) {
        try {
            int row = cellRange.getStartIndex();
            // The range is half-open: the start plus its length is the first index not visited.
            int length = row + cellRange.getRowCount();

            while (row < length) {
                Object[] cells = attrs.getAllAsArray(row);
                if (cells == null) {
                    ++row;
                    continue;
                }

                int flags = attrs.getFlags(row);

                // Column 0 is never read as a run. The scan stops at the flags count or at the
                // first null entry, whichever comes first.
                for (int col = 1; col < flags && cells[col] != null; ++col) {
                    TextRun autoShape = (TextRun) cells[col];
                    CellRef cellRef = autoShape.getCellRef();
                    int index = this.textRange.getObjectIndex(cellRef);
                    // An index of -2 means the reference has no object, so nothing is written for
                    // it.
                    if (index != -2) {
                        ISolidObject shape = (ISolidObject) this.pageSource.getAt(49, index);
                        // Objects that belong to a parent object are written with that parent
                        if (shape != null && shape.getParentObject() != null) {
                            continue;
                        }

                        // createRun may return a different element, and later shapes are written
                        // into it.
                        p = this.createRun(p, cellRef);
                        this.writeShape(p, shape);
                    }
                }

                ++row;
            }
        } catch (Exception e) {
            // An exception stops the remaining rows, but the runs already added stay in the
            // paragraph.
            ObjectLayouter.logException(e);
        }

    }

    private TextEditor editor;

    // 如果key无效，则返回null
    private Element createDrawingElement( long key, CellRange selection, DoorData dd, int type )
    {
        // Builds an mc:AlternateContent holding the same figure twice: a DrawingML group under
        // Choice and a VML group under Fallback. Returns null when type is outside 1..7, there is
        // no editor, the key has no bounds, a range has no text offsets or bounds, or anything
        // throws. Anchors removed and ids taken before a failure stay removed and taken.
        try
        {
            if ( type < 1 || type > 7 || editor == null )
                return null;
            Bounds bounds = CursorFinder.findBounds( editor, key );
            if ( bounds == null )
                return null;

            // abstractNumList and bulletList are parallel lists shared by both branches. Entry i
            // of abstractNumList is the Bounds of text box i, and entry i of bulletList is its
            // txbxContent. They are cleared on each call so boxes from an earlier call are not
            // written again.
            if ( abstractNumList == null )
            {
                abstractNumList = new Vector();
                bulletList = new Vector();
            }
            else
            {
                abstractNumList.clear();
                bulletList.clear();
            }

            Element root = DocumentHelper.createElement( new QName( "AlternateContent", markupCompatNs ) );
            Element TbxContent = root.addElement( new QName( "Choice", markupCompatNs ) );
            TbxContent.addAttribute( "Requires", "wps" );

            Element ele = addWordElement( TbxContent, "drawing" );
            ele = ele.addElement( new QName( "anchor", wordDrawingNs ) );
            ele.addAttribute( "distT", "0" );
            ele.addAttribute( "distB", "0" );
            // 114300 EMU is 9 pt of side distance from the text.
            ele.addAttribute( "distL", "114300" );
            ele.addAttribute( "distR", "114300" );
            ele.addAttribute( "simplePos", "0" );
            ele.addAttribute( "relativeHeight", "3" );
            ele.addAttribute( "behindDoc", "0" );
            ele.addAttribute( "locked", "0" );
            ele.addAttribute( "layoutInCell", "1" );
            ele.addAttribute( "hidden", "0" );
            ele.addAttribute( "allowOverlap", "1" );

            Element sP = ele.addElement( new QName( "simplePos", wordDrawingNs ) );
            sP.addAttribute( "x", "0" );
            sP.addAttribute( "y", "0" );

            Element pH = ele.addElement( new QName( "positionH", wordDrawingNs ) );
            pH.addAttribute( "relativeFrom", OoxmlValues.horizontalRelativeFrom[1] );

            Element pos = pH.addElement( new QName( "posOffset", wordDrawingNs ) );
            pos.addText( "0" );

            Element pV = ele.addElement( new QName( "positionV", wordDrawingNs ) );
            pV.addAttribute( "relativeFrom", OoxmlValues.verticalRelativeFrom[1] );

            pos = pV.addElement( new QName( "posOffset", wordDrawingNs ) );
            pos.addText( "0" );

            Element ext = ele.addElement( new QName( "extent", wordDrawingNs ) );
            // Bounds are in pixels. Dividing by POINT_TO_PIXEL gives points, and 12700 EMU make
            // one point, so 72 points come out as cx 914400.
            int cx = ( int ) ( bounds.width * 12700 / DlgUtility.POINT_TO_PIXEL );
            int cy = ( int ) ( bounds.height * 12700 / DlgUtility.POINT_TO_PIXEL );
            ext.addAttribute( "cx", Integer.toString( cx ) );
            ext.addAttribute( "cy", Integer.toString( cy ) );

            Element eE = ele.addElement( new QName( "effectExtent", wordDrawingNs ) );
            eE.addAttribute( "l", "0" );
            eE.addAttribute( "t", "0" );
            eE.addAttribute( "r", "0" );
            eE.addAttribute( "b", "0" );

            ele.addElement( new QName( "wrapNone", wordDrawingNs ) );
            Element docPr = ele.addElement( new QName( "docPr", wordDrawingNs ) );
            // Every nextId call uses up one id, so the docPr, the group, each shape, each text box
            // and each VML element all get different ids.
            int drawingId = fieldRangeBuilder.nextId();

            docPr.addAttribute( "id", Integer.toString( drawingId ) );
            docPr.addAttribute( "name", "对象 " + drawingId );

            Element framePr = ele.addElement( new QName( "cNvGraphicFramePr", wordDrawingNs ) );
            addDrawingElement( framePr, "graphicFrameLocks" ).addAttribute( "noChangeAspect", "0" );

            ele = addDrawingElement( ele, "graphic" );
            ele = addDrawingElement( ele, "graphicData" );
            ele.addAttribute( "uri", "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup" );
            Element group = ele.addElement( new QName( "wgp", wordGroupNs ) );
            ele = group.addElement( new QName( "cNvPr", wordGroupNs ) );
            drawingId = fieldRangeBuilder.nextId();
            ele.addAttribute( "id", Integer.toString( drawingId ) );
            ele.addAttribute( "name", "对象 " + drawingId );

            group.addElement( new QName( "cNvGrpSpPr", wordGroupNs ) );

            ele = group.addElement( new QName( "grpSpPr", wordGroupNs ) );
            ele = ele.addElement( new QName( "xfrm", drawingNs ) );
            Element off = addDrawingElement( ele, "off" );
            off.addAttribute( "x", "0" );
            off.addAttribute( "y", "0" );

            ext = ele.addElement( new QName( "ext", drawingNs ) );
            ext.addAttribute( "cx", Integer.toString( cx ) );
            ext.addAttribute( "cy", Integer.toString( cy ) );

            // 最多处理的文本框数量
            int n = 3;
            // n starts at one more than the number of lines drawn: 2 for the one-line types, 3 for
            // types 3 to 6 and 4 for type 7. The Fallback below must draw the same lines for the
            // same type.
            if ( type == 1 )
            {
                n = 2;
                // Choice shapes use coordinates relative to the group, whose offset is 0,0. Text
                // boxes therefore subtract bounds.x and bounds.y.
                addWordShape( group, 0, 0, bounds.width, bounds.height );
            }
            else if ( type == 2 )
            {
                n = 2;
                // top is greater than bottom here, so addWordShape swaps them and sets flipV. The
                // line then runs from bottom-left to top-right.
                addWordShape( group, 0, bounds.height, bounds.width, 0 );
            }
            else if ( type == 3 )
            {
                addWordShape( group, 0, bounds.height / 2f, bounds.width, bounds.height );
                addWordShape( group, bounds.width / 2f, 0, bounds.width, bounds.height );
            }
            else if ( type == 4 )
            {
                addWordShape( group, 0, 0, bounds.width / 2f, bounds.height );
                addWordShape( group, 0, 0, bounds.width, bounds.height / 2f );
            }
            else if ( type == 5 )
            {
                addWordShape( group, 0, 0, bounds.width, bounds.height );
                addWordShape( group, 0, 0, bounds.width, bounds.height / 2f );
            }
            else if ( type == 6 )
            {
                addWordShape( group, 0, 0, bounds.width / 2f, bounds.height );
                addWordShape( group, 0, 0, bounds.width, bounds.height );
            }
            else if ( type == 7 )
            {
                addWordShape( group, 0, 0, bounds.width / 2f, bounds.height );
                addWordShape( group, 0, 0, bounds.width, bounds.height );
                addWordShape( group, 0, 0, bounds.width, bounds.height / 2f );
                n = 4;
            }
            int col = selection.getStart();
            int right = col + selection.getRowCount();
            // n goes down once per position that has objects, not once per text box written. A
            // single range can still add several boxes.
            for(int i = col;i<right && n > 0;i++)
            {
                Object[] cellRange = dd.getRow( i );
                if ( cellRange != null )
                {
                    n--;
                    FtRangeAttr att = ( FtRangeAttr ) cellRange[0];
                    currentStyle = att.getCellRef();
                    long keyNo = att.getStartOffset( docModel );
                    Vector locs = editor.getView().getLayout().getTextOffsets( editor, keyNo );
                    // One range without layout data aborts the whole drawing, not just that range.
                    if ( locs == null || locs.size() == 0 )
                    {
                        return null;
                    }
                    Vector txtBounds = editor.getView().getLayout().getTextBounds( editor, keyNo );
                    if(txtBounds == null || txtBounds.size() == 0)
                    {
                        return null;
                    }
                    // Anchors inside this range are dropped before its text is written.
                    removeAnchors( keyNo, att.getEndOffset( docModel ) );
                    // Offsets and bounds are paired by index, and extra entries in the longer list
                    // are ignored.
                    int count = Math.min( locs.size(), txtBounds.size() );
                    for ( int j = 0; j < count; j++ )
                    {

                        long begin = ( Long ) locs.get( j );
                        // Each piece runs from its offset up to the next one, capped at the range
                        // end. For offsets 100, 120 and 135 with the range ending at 140, the
                        // pieces are [100,120), [120,135) and [135,140).
                        long end = att.getEndOffset( docModel );
                        if ( j < count - 1 )
                        {
                            long v2 = ( Long ) locs.get( j + 1 );
                            if ( v2 < end )
                            {

                                end = v2;
                            }
                        }

                        Bounds r1 = ( Bounds ) txtBounds.get( j );
                        // This must be added before addTextBox appends the matching content to
                        // bulletList, so the two lists stay aligned by index.
                        abstractNumList.addElement( r1 );
                        // The +8 width and +2 height are repeated in the Fallback frames and must
                        // stay the same in both places.
                        addTextBox( group, r1.x - bounds.x, r1.y - bounds.y, r1.width + 8, r1.height + 2,
                                att, begin, end );
                    }
                }
            }



            Element pict = root.addElement(new QName( "Fallback", markupCompatNs ) ).addElement( new QName( "pict", wordNs ) );

            Element wgp = pict.addElement( new QName( "group", vmlNs ) );
            wgp.addAttribute("type", "#_x0000_t1");
            drawingId = fieldRangeBuilder.nextId();
            wgp.addAttribute( "id", "对象 " + drawingId );

            wgp.addAttribute( new QName( "spid", officeNs ), "_x0000_s" + drawingId );


            DefaultIValue value = new DefaultIValue();
            value.setCSS( true );
            value.setAddLineBreak( false );
            value.addAttribute( "position", "absolute" );
            value.addAttribute( "margin-left", "0pt" );
            value.addAttribute( "margin-top", "0pt" );
            // The Fallback size is in points, which is pixels divided by POINT_TO_PIXEL.
            value.addAttribute( "width", bounds.width / DlgUtility.POINT_TO_PIXEL + "pt" );
            value.addAttribute( "height", bounds.height / DlgUtility.POINT_TO_PIXEL + "pt" );
            // The VML group uses page coordinates scaled by UnitScale.scale, with coordorigin at
            // the figure's corner. The lines and frames below therefore keep absolute bounds.x and
            // bounds.y and use the same scale.
            int x = ( int ) ( bounds.x * UnitScale.scale );
            int y = ( int ) ( bounds.y * UnitScale.scale );
            int width = ( int ) ( bounds.width * UnitScale.scale );
            int height = ( int ) ( bounds.height * UnitScale.scale );
            wgp.addAttribute( "coordorigin", x + "," + y );
            wgp.addAttribute("coordsize",width + "," + height );
            value.addAttribute( "z-index", "3" );
            value.addAttribute( "mso-position-horizontal", "absolute" );
            value.addAttribute( "mso-position-horizontal-relative", "page" );
            value.addAttribute( "mso-position-vertical", "absolute" );
            value.addAttribute( "mso-position-vertical-relative", "page" );
            wgp.add( new CompoundAttribute( "style", value ) );
            if ( type == 1 )
            {
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height );
            }
            else if ( type == 2 )
            {
                addLine( wgp, bounds.x, bounds.y + bounds.height, bounds.x + bounds.width, bounds.y );
            }
            else if ( type == 3 )
            {
                addLine( wgp, bounds.x, bounds.y + bounds.height / 2f, bounds.x + bounds.width, bounds.y + bounds.height );
                addLine( wgp, bounds.x + bounds.width / 2f, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height );
            }
            else if ( type == 4 )
            {
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width / 2f, bounds.y + bounds.height );
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height / 2f );
            }
            else if ( type == 5 )
            {
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height );
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height / 2f );
            }
            else if ( type == 6 )
            {
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width / 2f, bounds.y + bounds.height );
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height );
            }
            else if ( type == 7 )
            {
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width / 2f, bounds.y + bounds.height );
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height );
                addLine( wgp, bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height / 2f );
            }
            if ( abstractNumList != null && bulletList != null )
            {
                int size = abstractNumList.size();
                // Frames are written from the same Bounds and content as the Choice text boxes, in
                // the same order.
                for ( int i = 0; i < size; i++ )
                {
                    Bounds b = ( Bounds ) abstractNumList.get( i );
                    addTextBoxFrame( wgp, b.x, b.y, b.width + 8, b.height + 2, ( Element ) bulletList.get( i ) );
                }
                return root;
            }
            return root;

        }
        catch ( Exception ex )
        {
            ObjectLayouter.logException( ex );
            return null;
        }
    }

    /**
     * Writes one VML line in the group's scaled coordinate space. The points must be given in
     * pixels, because they are multiplied by UnitScale.scale here, the same scale used for the
     * group's coordorigin and coordsize.
     */
    private void addLine( Element parent, float x1, float y1, float x2, float y2 )
    {
        Element ele = parent.addElement( new QName( "line", vmlNs ) );
        ele.addAttribute( "type", "#_x0000_t20" );
        int id = fieldRangeBuilder.nextId();
        ele.addAttribute( "id", ShapeFactory.getShapeName( 20 ) + " " + id );

        ele.addAttribute( new QName( "spid", officeNs ), "_x0000_s" + id );
        DefaultIValue value = new DefaultIValue();
        value.setCSS( true );
        value.setAddLineBreak( false );
        value.addAttribute( "position", "absolute" );

        ele.add( new CompoundAttribute( "style", value ) );
        x1 *= UnitScale.scale;
        y1 *= UnitScale.scale;
        x2 *= UnitScale.scale;
        y2 *= UnitScale.scale;

        ele.addAttribute( "from", x1 + "," + y1 );
        ele.addAttribute( "to", x2 + "," + y2 );

        ele.addAttribute( "filled", "f" );
        ele.addAttribute( "stroked", "t" );
        // 0.5pt matches the 6350 EMU outline width of the DrawingML line.
        ele.addAttribute( "strokeweight", "0.5pt" );
    }

    /**
     * Writes one DrawingML line shape inside the group from (left, top) to (right, bottom), in
     * pixels relative to the group.
     */
    private void addWordShape( Element parent, float left, float top, float right, float bottom )
    {
        Element ele = parent.addElement( new QName( "wsp", wordprocessingShapeNs ) );
        ele = ele.addElement( new QName( "cNvPr", wordGroupNs ) );
        int i = fieldRangeBuilder.nextId();
        ele.addAttribute( "id", Integer.toString( i ) );
        ele.addAttribute( "name", ShapeFactory.getShapeName( 20 ) + " " + i );

        ele = ele.getParent();
        ele.addElement( new QName( "cNvSpPr", wordprocessingShapeNs ) );

        ele = ele.addElement( new QName( "spPr", wordprocessingShapeNs ) );
        Element xfrm = ele.addElement( new QName( "xfrm", drawingNs ) );

        // ext must not be negative, so a reversed direction is stored as a swap plus a flip.
        if ( left > right )
        {
            float temp = left;
            left = right;
            right = temp;
            xfrm.addAttribute( "flipH", "1" );
        }

        if ( top > bottom )
        {
            float temp = top;
            top = bottom;
            bottom = temp;
            xfrm.addAttribute( "flipV", "1" );
        }

        Element off = addDrawingElement( xfrm, "off" );
        off.addAttribute( "x", Integer.toString( ( int ) ( left * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );
        off.addAttribute( "y", Integer.toString( ( int ) ( top * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );

        Element ext = xfrm.addElement( new QName( "ext", drawingNs ) );
        ext.addAttribute( "cx", Integer.toString( ( int ) ( ( right - left ) * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );
        ext.addAttribute( "cy", Integer.toString( ( int ) ( ( bottom - top ) * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );

        Element eye = ext.getParent().getParent();
        eye.addElement( new QName( "prstGeom", drawingNs ) ).addAttribute( "prst", "line" );

        eye.addElement( new QName( "noFill", drawingNs ) );
        Element outline = eye.addElement( new QName( "ln", drawingNs ) );

        outline.addElement( new QName( "solidFill", drawingNs ) ).addElement( new QName( "srgbClr", drawingNs ) )
                .addAttribute( "val", ColorMapReader.colorToHexOrAuto( Color.BLACK ) );

        // 6350 EMU is 0.5 pt.
        outline.addAttribute( "w", Integer.toString( 6350 ) );

        outline.addAttribute( "cmpd", ColorNames.COMPOUND_LINE_TYPES[0] );
        outline.addElement( new QName( "prstDash", drawingNs ) ).addAttribute( "val", ColorNames.DASH_TYPES[0] );
        outline.addAttribute( "cap", "flat" );
        outline.addElement( new QName( "round", drawingNs ) );

        eye.getParent().addElement( new QName( "bodyPr", wordprocessingShapeNs ) );
    }

    /**
     * Writes a VML text box at pixel position (i, j) with size (k, l). The style values have no
     * unit, so they are read in the group's coordinate space and are scaled like the group.
     */
    private void addTextBoxFrame( Element r, float i, float j, float k, float l, Element recordContent )
    {
        Element pict = r.addElement( new QName( "shape", vmlNs ) );
        pict.addAttribute( "type", "#_x0000_t202" );
        int n = fieldRangeBuilder.nextId();
        pict.addAttribute( "id", "文本框 " + n );
        pict.addAttribute( new QName( "spid", officeNs ), "_x0000_s" + n );
        DefaultIValue value = new DefaultIValue();
        value.setCSS( true );
        value.setAddLineBreak( false );
        value.addAttribute( "position", "absolute" );
        value.addAttribute( "left", Integer.toString( ( int ) ( i * UnitScale.scale ) ) );
        value.addAttribute( "top", Integer.toString( ( int ) ( j * UnitScale.scale ) ) );
        value.addAttribute( "width", Integer.toString( ( int ) ( k * UnitScale.scale ) ) );
        value.addAttribute( "height", Integer.toString( ( int ) ( l * UnitScale.scale ) ) );
        value.addAttribute( "mso-wrap-style", "square" );

        pict.add( new CompoundAttribute( "style", value ) );
        pict.addAttribute( "filled", "f" );
        pict.addAttribute( "stroked", "f" );

        Element tbx = pict.addElement( new QName( "textbox", vmlNs ) );
        tbx.addAttribute( "inset", "0,0,0,0" );
        // recordContent is the original txbxContent element. The Choice branch received a copy of
        // it.
        tbx.add( recordContent );
    }

    /**
     * Writes one text box that holds the document text in [from, to) and appends its txbxContent
     * to bulletList.
     */
    private void addTextBox( Element parent, float x, float y, float width, float height,
                               FtRangeAttr r, long from, long to ) throws Exception
    {
        Element root = parent.addElement( new QName( "wsp", wordprocessingShapeNs ) );
        Element ele = root.addElement( new QName( "cNvPr", wordGroupNs ) );
        int i = fieldRangeBuilder.nextId();
        ele.addAttribute( "id", Integer.toString( i ) );
        ele.addAttribute( "name", "文本框 " + i );

        ele = root.addElement( new QName( "cNvSpPr", wordprocessingShapeNs ) );

        Element pr = root.addElement( new QName( "spPr", wordprocessingShapeNs ) );
        Element xfrm = pr.addElement( new QName( "xfrm", drawingNs ) );

        Element off = addDrawingElement( xfrm, "off" );
        off.addAttribute( "x", Integer.toString( ( int ) ( x * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );
        off.addAttribute( "y", Integer.toString( ( int ) ( y * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );

        Element ext = xfrm.addElement( new QName( "ext", drawingNs ) );
        ext.addAttribute( "cx", Integer.toString( ( int ) ( width * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );
        ext.addAttribute( "cy", Integer.toString( ( int ) ( height * 12700 / DlgUtility.POINT_TO_PIXEL ) ) );

        pr.addElement( new QName( "prstGeom", drawingNs ) ).addAttribute( "prst", "rect" );
        pr.addElement( new QName( "noFill", drawingNs ) );
        Element outline = pr.addElement( new QName( "ln", drawingNs ) );

        outline.addElement( new QName( "noFill", drawingNs ) );

        // 9525 EMU is 0.75 pt. The outline has no fill, so it is not drawn.
        outline.addAttribute( "w", Integer.toString( 9525 ) );

        outline.addAttribute( "cmpd", ColorNames.COMPOUND_LINE_TYPES[0] );
        Element dash = outline.addElement( new QName( "prstDash", drawingNs ) );
        dash.addAttribute( "val", ColorNames.DASH_TYPES[0] );
        outline.addAttribute( "cap", "flat" );
        outline.addElement( new QName( "miter", drawingNs ) );

        Element tbx = root.addElement( new QName( "txbx", wordprocessingShapeNs ) );
        tbx.addAttribute( "id", Integer.toString( fieldRangeBuilder.nextId() ) );

        Element doc = createWordElement( "txbxContent" );
        Element p = addWordElement( doc, "p" );

        // Held true only while this box's runs are written, and reset afterwards.
        hasFootnotes = true;
        while ( from < to )
        {
            TextRun leaf = docModel.getLeafElement( from );
            if ( leaf != null )
            {
                long start = docModel.getRunStart( from );
                long end = docModel.getRunEnd( from );
                char[] chars = ( ( TextLeaf ) leaf ).getChars();

                // 只取 [from, to) 范围内的字符
                if ( from > start && to < end )
                {
                    chars = DocUtil.subChars( chars, ( int ) ( from - start ), ( int ) ( to - start ) );
                }
                else if ( from > start && from < end )
                {
                    chars = DocUtil.subChars( chars, ( int ) ( from - start ), ( int ) ( end - start ) );
                }
                else if ( to > start && to < end )
                {
                    chars = DocUtil.subChars( chars, 0, ( int ) ( to - start ) );
                }
                String charStr = String.valueOf( chars );

                writeRun( p, leaf, from, charStr, to );
                ctrlPropsPending = false;
                // Advancing by the chars actually written moves from to the next leaf start, or to
                // to.
                from += chars.length;
            }
        }

        hasFootnotes = false;
        // A dom4j element can only have one parent. The Choice branch therefore gets a deep copy,
        // and the original goes to bulletList for the Fallback frame.
        tbx.add( doc.createCopy() );

        Element dTop = root.addElement( new QName( "bodyPr", wordprocessingShapeNs ) );
        dTop.addAttribute( "vert", OoxmlValues.vertTypes[0] );
        dTop.addAttribute( "wrap", OoxmlValues.wrapTypes[1] );
        // Zero insets match the VML inset "0,0,0,0" of the Fallback frame.
        dTop.addAttribute( "lIns", "0" );
        dTop.addAttribute( "tIns", "0" );
        dTop.addAttribute( "rIns", "0" );
        dTop.addAttribute( "bIns", "0" );
        dTop.addAttribute( "anchor", OoxmlValues.anchorTypes[4] );
        dTop.addAttribute( "anchorCtr", "0" );
        dTop.addAttribute( "upright", "1" );
        addDrawingElement( dTop, "noAutofit" );
        bulletList.addElement( doc );
    }

    /**
     * 删除位于 [from, to) 区间内的锚点
     */
    private void removeAnchors( long from, long to )
    {
        // anchorList, fieldRangeTypes and endPositions are parallel, so an entry must be removed
        // at the same index in all three. The index is only advanced when nothing was removed.
        if ( convertMode )
        {
            int i = 0;
            while ( i < anchorList.size() )
            {
                long no = ( ( Long ) anchorList.elementAt( i ) ).longValue();
                if ( no >= from && no < to )
                {
                    anchorList.removeElementAt( i );
                    fieldRangeTypes.removeAt( i );
                    endPositions.removeAt( i );
                }
                else
                {
                    i++;
                }
            }
            // Once colIndex no longer points at a remaining anchor, conversion ends.
            if ( colIndex >= anchorList.size() )
            {
                convertMode = false;
            }
        }
    }

    private Vector elementList;

    private Vector recordList;

    private Hashtable lookupTable;

	private Vector commentEndIds;

	private boolean inOMathPara;

	/**
	 * Writes tcPr for one cell. The steps run in the order the tcPr children must appear, so keep
	 * new elements in sequence. Any exception is logged and leaves the part written so far.
	 */
	private void writeTableCellProperties(Element row, SheetModel2 sheet, int cell, int value, int i, CellStyle2 prop, boolean parent, int[] col, CellStyle2 item, int b) {
		try {
			Element delete = addWordElement(row, "tcPr");
			int width = sheet.getIntAttribute(cell, value, 16265);
			if (width > 0 && width != Integer.MAX_VALUE) {
				Element kind;
				// Absolute widths go out as dxa, capped at 1584000 export units. 1584000 / 50
				// gives 31680.
				if (!parent) {
					kind = addWordElement(delete, "tcW");
					int widthValue = DocUtil.toExportUnits(width);
					if (widthValue > 1584000) {
						widthValue = 1584000;
					}
					addWordAttribute(kind, "w", Integer.toString(widthValue / 50));
					addWordAttribute(kind, "type", "dxa");
				} else {
					// Relative widths are in fiftieths of a percent after dividing by 20. The cap
					// 100000 gives 5000 (100%), and 50000 gives 2500 (50%).
					if (width > 100000) {
						width = 100000;
					}
					kind = addWordElement(delete, "tcW");
					addWordAttribute(kind, "w", Integer.toString(width / 20));
					addWordAttribute(kind, "type", "pct");
				}
			}

			if (i > 1) {
				Element paramName = addWordElement(delete, "gridSpan");
				addWordAttribute(paramName, "val", Integer.toString(i));
			}

			if (b == 1) {
				addWordAttribute(addWordElement(delete, "vMerge"), "val", "restart");
			} else if (b == 2) {
				addWordElement(delete, "vMerge");
			}

			// Borders are built detached so that tcBorders is created only when at least one side
			// exists. They are appended top, left, bottom, right, then the diagonals.
			boolean hasChildren = false;
			Element top = null;
			Element left = null;
			Element bottom = null;
			Element right = null;
			Element tl2br = null;
			Element tr2bl = null;
			if (prop.hasTopBorder && prop.topBorderType != -1) {
				hasChildren = true;
				top = createWordElement("top");
				this.writeBorder(top, prop.topBorderType, prop.topBorderColor, prop.topBorderWidth, true);
			}

			if (prop.hasLeftBorder && prop.leftBorderType != -1) {
				hasChildren = true;
				left = createWordElement("left");
				this.writeBorder(left, prop.leftBorderType, prop.leftBorderColor, prop.leftBorderWidth, true);
			}

			if (prop.hasBottomBorder && prop.bottomBorderType != -1) {
				hasChildren = true;
				bottom = createWordElement("bottom");
				this.writeBorder(bottom, prop.bottomBorderType, prop.bottomBorderColor, prop.bottomBorderWidth, true);
			}

			if (prop.hasRightBorder && prop.rightBorderType != -1) {
				hasChildren = true;
				right = createWordElement("right");
				this.writeBorder(right, prop.rightBorderType, prop.rightBorderColor, prop.rightBorderWidth, true);
			}

			if (prop.hasDiagonalDown && prop.diagonalDownType != -1) {
				hasChildren = true;
				tl2br = createWordElement("tl2br");
				this.writeBorder(tl2br, prop.diagonalDownType, prop.diagonalDownColor, prop.diagonalDownWidth, true);
			} else if (item.hasDiagonalDown && item.diagonalDownType >= 0) {
				hasChildren = true;
				tl2br = createWordElement("tl2br");
				this.writeBorder(tl2br, item.diagonalDownType, item.diagonalDownColor, item.diagonalDownWidth, true);
			}

			if (prop.hasDiagonalUp && prop.diagonalUpType != -1) {
				hasChildren = true;
				tr2bl = createWordElement("tr2bl");
				this.writeBorder(tr2bl, prop.diagonalUpType, prop.diagonalUpColor, prop.diagonalUpWidth, true);
			} else if (item.hasDiagonalUp && item.diagonalUpType >= 0) {
				hasChildren = true;
				tr2bl = createWordElement("tr2bl");
				this.writeBorder(tr2bl, item.diagonalUpType, item.diagonalUpColor, item.diagonalUpWidth, true);
			}

			if (hasChildren) {
				Element rulePositionArr = addWordElement(delete, "tcBorders");
				if (top != null) {
					rulePositionArr.add(top);
				}

				if (left != null) {
					rulePositionArr.add(left);
				}

				if (bottom != null) {
					rulePositionArr.add(bottom);
				}

				if (right != null) {
					rulePositionArr.add(right);
				}

				if (tl2br != null) {
					rulePositionArr.add(tl2br);
				}

				if (tr2bl != null) {
					rulePositionArr.add(tr2bl);
				}
			}

			this.writeCellShading(delete, prop, item);
			// noWrap is written unless wrapping is explicitly set on.
			if (!prop.hasWrap || !prop.wrap) {
				addWordElement(delete, "noWrap");
			}

			// Cell margins are written only when attribute 16267 is 0. Each side is written only
			// when it differs from col, indexed top, left, bottom, right.
			if (sheet.getIntAttribute(cell, value, 16267) == 0) {
				Element topMargin = null;
				Element text = null;
				Element extValue = null;
				Element struHID = null;
				hasChildren = false;
				int margin;
				if (prop.hasTopMargin) {
					margin = DocUtil.toExportUnits(prop.topMargin);
					if (margin != col[0]) {
						hasChildren = true;
						topMargin = createWordElement("top");
						addWordAttribute(topMargin, "w", Integer.toString(margin / 50));
						addWordAttribute(topMargin, "type", "dxa");
					}
				}

				if (prop.hasLeftMargin) {
					margin = DocUtil.toExportUnits(prop.leftMargin);
					if (margin != col[1]) {
						hasChildren = true;
						text = createWordElement("left");
						addWordAttribute(text, "w", Integer.toString(margin / 50));
						addWordAttribute(text, "type", "dxa");
					}
				}

				if (prop.hasBottomMargin) {
					margin = DocUtil.toExportUnits(prop.bottomMargin);
					if (margin != col[2]) {
						hasChildren = true;
						extValue = createWordElement("bottom");
						addWordAttribute(extValue, "w", Integer.toString(margin / 50));
						addWordAttribute(extValue, "type", "dxa");
					}
				}

				if (prop.hasRightMargin) {
					margin = DocUtil.toExportUnits(prop.rightMargin);
					if (margin != col[3]) {
						hasChildren = true;
						struHID = createWordElement("right");
						addWordAttribute(struHID, "w", Integer.toString(margin / 50));
						addWordAttribute(struHID, "type", "dxa");
					}
				}

				if (hasChildren) {
					Element marginElement = addWordElement(delete, "tcMar");
					if (topMargin != null) {
						marginElement.add(topMargin);
					}

					if (text != null) {
						marginElement.add(text);
					}

					if (extValue != null) {
						marginElement.add(extValue);
					}

					if (struHID != null) {
						marginElement.add(struHID);
					}
				}
			}

			if (prop.hasTextDirection) {
				// Only directions 1 to 4 map through the table, and 7 maps to tbLrV. Other values
				// write nothing.
				if (prop.textDirection > 0 && prop.textDirection < 5) {
					addWordAttribute(addWordElement(delete, "textDirection"), "val", ColorNames.TEXT_DIRECTIONS[prop.textDirection]);
				} else if (prop.textDirection == 7) {
					addWordAttribute(addWordElement(delete, "textDirection"), "val", "tbLrV");
				}
			}

			if (prop.hasFitText && prop.fitText) {
				addWordElement(delete, "tcFitText");
			}

			int alignment = 0;
			if (prop.hasVerticalAlign) {
				alignment = prop.verticalAlign;
			} else if (item.hasVerticalAlign) {
				alignment = item.verticalAlign;
			}

			// Only vertical alignments 1 and 2 are written, so 0 and out-of-range values are
			// dropped.
			if (alignment > 0 && alignment < 3) {
				addWordAttribute(addWordElement(delete, "vAlign"), "val", ColorNames.VERTICAL_ALIGNMENTS[alignment]);
			}

			int diagonalHeader = sheet.getIntAttribute(cell, value, 16270);
			// A diagonal header value from 1 to 7 is kept in an extension list. Other values are
			// dropped.
			if (diagonalHeader > 0 && diagonalHeader <= 7) {
				Element extList = addWordElement(delete, "extLst");
				extList = addWordElement(extList, "ext");
				Element extElement = addWordElement(extList, "tcDH");
				addWordAttribute(extElement, "val", Integer.toString(diagonalHeader));
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

	}

	/**
	 * Builds w:sectPr for one section. The header and footer references are added in type order 1,
	 * 0, 2 before any other child.
	 */
	private Element writeSectionProperties(RowSpanElement element, int pageCount) {
		Element sectElement = createWordElement("sectPr");
		CellRef reference = element.getCellRef();
		addHeaderReference(sectElement, pageCount, 1);
		addHeaderReference(sectElement, pageCount, 0);
		addHeaderReference(sectElement, pageCount, 2);
		addFooterReference(sectElement, pageCount, 1);
		addFooterReference(sectElement, pageCount, 0);
		addFooterReference(sectElement, pageCount, 2);
		int flags = DocUtil.getNoteFlags(element, wpsDocument);
		// Bit 1 of the note flags enables footnote properties, and bit 2 enables endnote
		// properties.
		if ((flags & 1) == 1) {
			Element parent = addWordElement(sectElement, "footnotePr");
			if (textRange.getFootnotePosition(reference) == 1) {
				Element subElement1 = addWordElement(parent, "pos");
				addWordAttribute(subElement1, "val", "beneathText");
			}

			int footFormat = textRange.getFootnoteNumberFormat(reference);
			String numFmt;
			// A footnote format of 0 writes no numFmt. An endnote format is written for 0 but
			// skipped for 2.
			if (footFormat > 0) {
				numFmt = ColorMapReader.valueAt(ColorNames.NUMBER_FORMATS, footFormat);
				if (numFmt.length() > 0) {
					Element subElement = addWordElement(parent, "numFmt");
					addWordAttribute(subElement, "val", numFmt);
				}
			}

			footFormat = textRange.getFootnoteStartNumber(reference);
			// A start number of 1 or less writes no numStart.
			if (footFormat > 1) {
				Element stateElement1 = addWordElement(parent, "numStart");
				addWordAttribute(stateElement1, "val", Integer.toString(footFormat));
			}

			footFormat = textRange.getFootnoteRestart(reference);
			if (footFormat == 1) {
				Element stateElement = addWordElement(parent, "numRestart");
				addWordAttribute(stateElement, "val", "eachSect");
			} else if (footFormat == 2) {
				Element width = addWordElement(parent, "numRestart");
				addWordAttribute(width, "val", "eachPage");
			}
		}

		int footFormat;
		if ((flags & 2) == 2) {
			Element parent = addWordElement(sectElement, "endnotePr");
			footFormat = textRange.getEndnoteNumberFormat(reference);
			String numFmt;
			if (footFormat >= 0 && footFormat != 2) {
				numFmt = ColorMapReader.valueAt(ColorNames.NUMBER_FORMATS, footFormat);
				if (numFmt.length() > 0) {
					Element stateElement2 = addWordElement(parent, "numFmt");
					addWordAttribute(stateElement2, "val", numFmt);
				}
			}

			footFormat = textRange.getEndnoteStartNumber(reference);
			if (footFormat > 1) {
				Element stateElement3 = addWordElement(parent, "numStart");
				addWordAttribute(stateElement3, "val", Integer.toString(footFormat));
			}

			footFormat = textRange.getEndnoteRestart(reference);
			if (footFormat == 1) {
				Element stateElement4 = addWordElement(parent, "numRestart");
				addWordAttribute(stateElement4, "val", "eachSect");
			}
		}

		footFormat = textRange.getSectionType(reference);
		if (footFormat > 0 && footFormat < 5) {
			Element type = addWordElement(sectElement, "type");
			addWordAttribute(type, "val", ColorNames.SECTION_TYPES[footFormat]);
		}

		short[] pageProperty = textRange.getDashPattern(reference);
		// An orientation value of 0 is the one that writes orient="landscape".
		boolean isLandscape = textRange.getOrientation(pageProperty) == 0;
		short[] pageProperty2 = textRange.getOutlinePattern(reference);
		float pageWidth = textRange.getPageWidth(pageProperty2);
		float pageHeight = textRange.getPageHeight(pageProperty2);
		// Book-fold modes 3 and 4 halve the width. Mode 2 halves the width in landscape and the
		// height otherwise.
		if (this.bookFoldMode == 4 || this.bookFoldMode == 3) {
			pageWidth /= 2.0F;
		} else if (this.bookFoldMode == 2) {
			if (isLandscape) {
				pageWidth /= 2.0F;
			} else {
				pageHeight /= 2.0F;
			}
		}

		Element pageSize = addWordElement(sectElement, "pgSz");
		// Sizes and margins are in points. Multiplying by 20 gives twips, truncated: 595.3 pt
		// becomes 11906.
		int width1 = (int)(pageWidth * 20.0F);
		addWordAttribute(pageSize, "w", Integer.toString(width1));
		int height = (int)(pageHeight * 20.0F);
		addWordAttribute(pageSize, "h", Integer.toString(height));
		if (isLandscape) {
			addWordAttribute(pageSize, "orient", "landscape");
		}

		float leftMargin = textRange.getLeftMargin(pageProperty);
		float topMargin = textRange.getTopMargin(pageProperty);
		float rightMargin = textRange.getRightMargin(pageProperty);
		float bottomMargin = textRange.getBottomMargin(pageProperty);
		Element margin = addWordElement(sectElement, "pgMar");
		int topValue = (int)(topMargin * 20.0F);
		addWordAttribute(margin, "top", Integer.toString(topValue));
		int rightValue = (int)(rightMargin * 20.0F);
		addWordAttribute(margin, "right", Integer.toString(rightValue));
		int bottomValue = (int)(bottomMargin * 20.0F);
		addWordAttribute(margin, "bottom", Integer.toString(bottomValue));
		int leftValue = (int)(leftMargin * 20.0F);
		addWordAttribute(margin, "left", Integer.toString(leftValue));
		int header = (int)(textRange.getHeaderDistance(pageProperty) * 20.0F);
		addWordAttribute(margin, "header", Integer.toString(header));
		int footer = (int)(textRange.getFooterDistance(pageProperty) * 20.0F);
		addWordAttribute(margin, "footer", Integer.toString(footer));
		float gutter = textRange.getGutter(pageProperty);
		int gutterValue = (int)(gutter * 20.0F);
		addWordAttribute(margin, "gutter", Integer.toString(gutterValue));
		int firstTray = textRange.getFirstPaperSource(reference);
		int otherTray = textRange.getOtherPaperSource(reference);
		if (firstTray > 0 || otherTray > 0) {
			Element paperSrc = addWordElement(sectElement, "paperSrc");
			if (firstTray > 0) {
				addWordAttribute(paperSrc, "first", Integer.toString(firstTray));
			}

			if (otherTray > 0) {
				addWordAttribute(paperSrc, "other", Integer.toString(otherTray));
			}
		}

		short[] pageBorderProperty = textRange.getPageBorderAttributes(reference);
		boolean fromText = textRange.isBorderFromText(pageBorderProperty);
		boolean hasBorders = false;
		Element topBorder = null;
		Element leftBorder = null;
		Element bottomBorder = null;
		Element rightBorder = null;
		short[] border = textRange.getTopPageBorder(reference);
		float spaceMeasure;
		if (border != null && border.length > 0) {
			hasBorders = true;
			topBorder = createWordElement("top");
			spaceMeasure = textRange.getTopBorderSpace(pageBorderProperty, false);
			this.writePageBorder(topBorder, border, spaceMeasure, fromText, true, false, false, false);
		}

		border = textRange.getLeftPageBorder(reference);
		if (border != null && border.length > 0) {
			hasBorders = true;
			leftBorder = createWordElement("left");
			spaceMeasure = textRange.getLeftBorderSpace(pageBorderProperty, false);
			this.writePageBorder(leftBorder, border, spaceMeasure, fromText, true, false, false, false);
		}

		border = textRange.getBottomPageBorder(reference);
		if (border != null && border.length > 0) {
			hasBorders = true;
			bottomBorder = createWordElement("bottom");
			spaceMeasure = textRange.getBottomBorderSpace(pageBorderProperty, false);
			// The bottom and right borders pass true in the sixth argument, unlike top and left.
			this.writePageBorder(bottomBorder, border, spaceMeasure, fromText, true, true, false, false);
		}

		border = textRange.getRightPageBorder(reference);
		if (border != null && border.length > 0) {
			hasBorders = true;
			rightBorder = createWordElement("right");
			spaceMeasure = textRange.getRightBorderSpace(pageBorderProperty, false);
			this.writePageBorder(rightBorder, border, spaceMeasure, fromText, true, true, false, false);
		}

		Element bordersElement;
		if (hasBorders) {
			bordersElement = addWordElement(sectElement, "pgBorders");
			if (!textRange.isBorderInFront(pageBorderProperty)) {
				addWordAttribute(bordersElement, "zOrder", "back");
			}

			boolean onFirstPage = textRange.isBorderOnFirstPage(pageBorderProperty);
			boolean onOtherPages = textRange.isBorderOnOtherPages(pageBorderProperty);
			// display is written only when exactly one of first page or other pages is set. If
			// both are set, the attribute is omitted.
			if (onFirstPage && !onOtherPages) {
				addWordAttribute(bordersElement, "display", "firstPage");
			} else if (!onFirstPage && onOtherPages) {
				addWordAttribute(bordersElement, "display", "notFirstPage");
			}

			if (textRange.getBorderOffsetFrom(pageBorderProperty) == 1) {
				addWordAttribute(bordersElement, "offsetFrom", "page");
			}

			if (topBorder != null) {
				bordersElement.add(topBorder);
			}

			if (leftBorder != null) {
				bordersElement.add(leftBorder);
			}

			if (bottomBorder != null) {
				bordersElement.add(bottomBorder);
			}

			if (rightBorder != null) {
				bordersElement.add(rightBorder);
			}
		}

		if (textRange.hasLineNumbers(reference)) {
			Element lineNumbers = addWordElement(sectElement, "lnNumType");
			addWordAttribute(lineNumbers, "countBy", Integer.toString(textRange.getLineNumberCountBy(reference)));
			int lineSetting = textRange.getLineNumberStart(reference);
			// The stored start is written one lower. A start of 1 writes no attribute, and 5
			// writes "4".
			--lineSetting;
			if (lineSetting > 0) {
				addWordAttribute(lineNumbers, "start", Integer.toString(lineSetting));
			}

			float distance = textRange.getLineNumberDistance(reference);
			if (distance > 0.0F) {
				addWordAttribute(lineNumbers, "distance", Integer.toString((int)(distance * 20.0F)));
			}

			lineSetting = textRange.getLineNumberRestart(reference);
			if (lineSetting == 1) {
				addWordAttribute(lineNumbers, "restart", "newSection");
			} else if (lineSetting == 2) {
				addWordAttribute(lineNumbers, "restart", "continuous");
			}
		}

		// Only the ArabicDash2 switch has no OOXML format and is kept as an extension attribute.
		String pageNumberSwitch = null;
		if (textRange.indexOfAttribute(reference, 144) >= 0) {
			NumberingStyle numberingStyle = ((AttrStyleManager) textRange).getPageNumberField(reference);
			if (numberingStyle != null) {
				Element pageNumType = addWordElement(sectElement, "pgNumType");
				String formatSwitch = numberingStyle.getFormatSwitch().trim();
				int format;
				if ("\\* ArabicDash2".equals(formatSwitch)) {
					pageNumberSwitch = formatSwitch;
					format = 10;
				} else {
					format = NameUtils.indexOf(DocumentConstants.PAGE_NUMBER_SWITCHES, formatSwitch);
				}

				// Format index 0 writes no fmt. ArabicDash2 uses index 10 in the format table.
				if (format > 0) {
					addWordAttribute(pageNumType, "fmt", ColorNames.PAGE_NUMBER_FORMATS[format]);
				}

				int startNumber = numberingStyle.getStartNumber();
				if (!numberingStyle.continuesFromPrevious() && startNumber >= 0) {
					addWordAttribute(pageNumType, "start", Integer.toString(startNumber));
				}

				if (numberingStyle.includesChapter()) {
					// chapStyle is the stored chapter style plus one. Separators 1 to 4 map to
					// table entries 0 to 3.
					addWordAttribute(pageNumType, "chapStyle", Integer.toString(numberingStyle.getChapterStyle() + 1));
					int separator = numberingStyle.getChapterSeparator();
					if (separator > 0 && separator < 5) {
						addWordAttribute(pageNumType, "chapSep", ColorNames.CHAPTER_SEPARATORS[separator - 1]);
					}
				}
			}
		}

		int columnCount = textRange.getColumnCount(reference);
		if (columnCount > 0) {
			float[] spacings = textRange.getColumnSpacings(reference);
			if (spacings != null && spacings.length > 0) {
				Element cols = addWordElement(sectElement, "cols");
				addWordAttribute(cols, "num", Integer.toString(columnCount));
				if (textRange.hasColumnSeparator(reference)) {
					addWordAttribute(cols, "sep", "1");
				}

				// The cols space is taken from the first spacing.
				int space = (int)(spacings[0] * 20.0F);
				addWordAttribute(cols, "space", Integer.toString(space));
				if (!textRange.hasEqualColumnWidths(reference)) {
					addWordAttribute(cols, "equalWidth", "0");
					float[] widths = textRange.getColumnWidths(reference);

					// widths must hold at least columnCount entries. The last column gets no space
					// attribute.
					for(int index = 0; index < columnCount; ++index) {
						Element colElement = addWordElement(cols, "col");
						int colWidth = (int)(widths[index] * 20.0F);
						addWordAttribute(colElement, "w", Integer.toString(colWidth));
						if (index != columnCount - 1) {
							addWordAttribute(colElement, "space", Integer.toString((int)(spacings[index] * 20.0F)));
						}
					}
				}
			}
		}

		// formProt val="0" is written only for unprotected sections.
		if (!textRange.isFormProtected(reference)) {
			Element formProt = addWordElement(sectElement, "formProt");
			addWordAttribute(formProt, "val", "0");
		}

		int verticalAlign = textRange.getVerticalAlignment(reference);
		if (verticalAlign > 0 && verticalAlign < 4) {
			Element vAlign = addWordElement(sectElement, "vAlign");
			addWordAttribute(vAlign, "val", ColorNames.VERTICAL_ALIGNMENTS[verticalAlign]);
		}

		if (textRange.suppressesEndnotes(reference)) {
			addWordElement(sectElement, "noEndnote");
		}

		if (textRange.hasTitlePage(reference)) {
			addWordElement(sectElement, "titlePg");
		}

		int textDirection = textRange.getDirection(reference);
		// Section directions 1, 3 and 4 map through the table, and 7 maps to tbLrV.
		if (textDirection > 0 && textDirection < 5 && textDirection != 2) {
			Element direction = addWordElement(sectElement, "textDirection");
			addWordAttribute(direction, "val", ColorNames.TEXT_DIRECTIONS[textDirection]);
		} else if (textDirection == 7) {
			Element direction = addWordElement(sectElement, "textDirection");
			addWordAttribute(direction, "val", "tbLrV");
		}

		if (textRange.getGutterPosition(reference) == 2) {
			addWordElement(sectElement, "rtlGutter");
		}

		if (textRange.getReadingOrder(reference) == 1) {
			addWordElement(sectElement, "bidi");
		}

		float pageWidth2;
		float pageHeight2;
		// Directions 0 and 4 swap the axes, so the usable width comes from the page height.
		// gutterAtTop decides which usable dimension loses the gutter.
		if (textDirection == 0 || textDirection == 4) {
			pageWidth2 = pageHeight - topMargin - bottomMargin;
			pageHeight2 = pageWidth - leftMargin - rightMargin;
			if (this.gutterAtTop) {
				pageWidth2 -= gutter;
			} else {
				pageHeight2 -= gutter;
			}
		} else {
			pageWidth2 = pageWidth - leftMargin - rightMargin;
			pageHeight2 = pageHeight - topMargin - bottomMargin;
			if (this.gutterAtTop) {
				pageHeight2 -= gutter;
			} else {
				pageWidth2 -= gutter;
			}
		}

		// Draft layouts derive the grid from the usable area instead of the stored grid. For
		// example, a usable width of 500 pt split 20 ways gives a pitch of 25 pt.
		int draftType = textRange.getDraftType(reference);
		if (draftType == 1) {
			this.gridType = 3;
			int draftColumnType = textRange.getDraftColumnType(reference);
			if (draftColumnType == 0) {
				this.columnWidth = pageWidth2 / 10.0F;
				this.charSpacing = pageHeight2 / 20.0F;
			} else if (draftColumnType == 1) {
				this.columnWidth = pageWidth2 / 15.0F;
				this.charSpacing = pageHeight2 / 20.0F;
			} else if (draftColumnType == 3) {
				this.columnWidth = pageWidth2 / 20.0F;
				this.charSpacing = pageHeight2 / 25.0F;
			} else {
				this.columnWidth = pageWidth2 / 20.0F;
				this.charSpacing = pageHeight2 / 20.0F;
			}
		} else if (draftType == 2) {
			this.gridType = 1;
			this.charSpacing = this.defaultFontSize;
			int draftColumnType = textRange.getDraftColumnType(reference);
			if (draftColumnType == 0) {
				this.columnWidth = pageWidth2 / 10.0F;
			} else if (draftColumnType == 1) {
				this.columnWidth = pageWidth2 / 15.0F;
			} else if (draftColumnType == 3) {
				this.columnWidth = pageWidth2 / 24.0F;
			} else {
				this.columnWidth = pageWidth2 / 20.0F;
			}
		} else {
			short[] gridProperty = textRange.getShadowList(reference);
			this.gridType = textRange.getValue36(gridProperty);
			this.columnWidth = textRange.getLinePitch(gridProperty);
			this.charSpacing = textRange.getCharPitch(gridProperty);
		}

		Element docGrid = addWordElement(sectElement, "docGrid");
		if (this.gridType > 0 && this.gridType < 4) {
			addWordAttribute(docGrid, "type", ColorNames.DOC_GRID_TYPES[this.gridType]);
		}

		// Pitches are capped at 1584 pt (31680 twips). columnWidth, charSpacing and gridType stay
		// in fields after this call returns.
		if (this.columnWidth > 1584.0F) {
			this.columnWidth = 1584.0F;
		} else if (this.columnWidth <= 0.0F) {
			// A non-positive pitch becomes 1.36 times the default font size: 14.28 pt, written as
			// linePitch 285.
			this.columnWidth = Math.max(this.columnWidth, this.defaultFontSize * 1.36F);
		}

		addWordAttribute(docGrid, "linePitch", Integer.toString((int)(this.columnWidth * 20.0F)));
		if (this.charSpacing > 1584.0F) {
			this.charSpacing = 1584.0F;
		} else {
			// Character spacing is floored at 0.9 times the default font size (9.45 pt).
			this.charSpacing = Math.max(this.charSpacing, this.defaultFontSize * 0.9F);
		}

		// charSpace is the difference from the 10.5 pt default font size times 4096, truncated.
		// For example, 12 pt gives 6144, and the 9.45 pt floor gives -4300.
		addWordAttribute(docGrid, "charSpace", Integer.toString((int)((this.charSpacing - this.defaultFontSize) * 4096.0F)));
		// An extra sectPr is always added under rootElement, one per section. exportTables is set
		// whenever it gets an attribute with no standard counterpart.
		Element sectPr = this.rootElement.addElement("sectPr");
		String sectionName = textRange.getSectionName(reference);
		if (ColorParser.hasText(sectionName)) {
			this.exportTables = true;
			sectPr.addAttribute("name", sectionName);
			int role = textRange.getSectionRole(reference);
			if (role == 1 || role == 2) {
				sectPr.addAttribute("role", Integer.toString(role));
			}
		}

		if (draftType >= 1 && draftType <= 3) {
			this.exportTables = true;
			sectPr.addAttribute("draftType", Integer.toString(draftType));
			sectPr.addAttribute("draftColType", Integer.toString(textRange.getDraftColumnType(reference)));
			if (draftType == 2) {
				sectPr.addAttribute("draftLineType", Integer.toString(textRange.getDraftLineType(reference)));
			}

			sectPr.addAttribute("draftColor", ColorMapReader.colorToString(textRange.getDraftColor(reference)));
		}

		if (ColorParser.hasText(pageNumberSwitch)) {
			this.exportTables = true;
			sectPr.addAttribute("pgNumType", pageNumberSwitch);
		}

		// Section direction 2 is left out of w:textDirection above and is kept only as this
		// extension attribute.
		if (textDirection == 2) {
			this.exportTables = true;
			sectPr.addAttribute("textDirection", Integer.toString(textDirection));
		}

		return sectElement;
	}

	public void writeNamespaces(Element rootElement) {
		rootElement.add(this.officeNs);
		rootElement.add(this.relationshipNs);
		rootElement.add(this.mathNs);
		rootElement.add(this.vmlNs);
		rootElement.add(this.drawingNs);
		rootElement.add(this.wordprocessingShapeNs);
		rootElement.add(this.wordDrawingNs);
		rootElement.add(this.pictureNs);
		rootElement.add(this.wordDrawing2010Ns);
		rootElement.add(this.markupCompatNs);
		rootElement.add(this.wordGroupNs);
		rootElement.add(this.wordCanvasNs);
		rootElement.add(this.word2010Ns);
		rootElement.add(this.word2010MlNs);
		rootElement.add(this.word2012MlNs);
		rootElement.add(this.drawing2010Ns);
		// Ignorable lists prefixes, so the namespaces declaring them are added to this element
		// first. The attribute itself is in the markup-compatibility namespace added above.
		rootElement.addAttribute(new QName("Ignorable", this.markupCompatNs), "w14 w15");
	}

	/**
	 * Writes one math node and returns the element that later nodes attach to. Node types run from
	 * 10001 (start) to 10006 (end).
	 */
	private Element writeMathNode(Element parentElement, TextLeaf currentNode, long startLimit, long endLimit) throws Exception {
		CellRef aposition = currentNode.getCellRef();
		// Range markers are emitted before any math element, so they land outside oMath.
		this.emitRangeMarkers(parentElement, aposition, startLimit, -1L, null, null, false);
		int nodeType = textRange.getMathNodeType(aposition);
		if (nodeType == 10001) {
			this.applyCharStyle(parentElement, aposition, startLimit, endLimit);
			// The four counter stacks are created on the first math node and reused by later
			// formulas.
			if (this.levelStack == null) {
				this.levelStack = new IntList();
				this.countStack = new IntList();
				this.auxBuffer = new IntList();
				this.flagStack = new IntList();
			}

			this.hasPendingText = true;
			if (textRange.isMathParagraph(aposition)) {
				this.inOMathPara = true;
				parentElement = this.addMathElement(parentElement, "oMathPara");
				if (SprmUtil.contains(aposition.getValues(), 16740)) {
					int alignment = textRange.getMathJustification(aposition);
					// Justification is written only when attribute 16740 is present and its value
					// is from 0 to 3.
					if (alignment >= 0 && alignment <= 3) {
						Element alignElement = this.addMathElement(parentElement, "oMathParaPr");
						alignElement = this.addMathElement(alignElement, "jc");
						this.addMathAttribute(alignElement, "val", ColorNames.DEF_JC_NAMES[alignment]);
					}
				}
			}

			parentElement = this.addMathElement(parentElement, "oMath");
		} else if (nodeType == 10002) {
			// Save the enclosing structure's counters before entering a nested one.
			this.levelStack.add(this.mathLevel);
			this.countStack.add(this.nestedCount);
			this.auxBuffer.add(this.childCount);
			this.flagStack.add(this.matrixColumns);
			this.nestedCount = 0;
			this.matrixColumns = 0;
			this.applyCharStyle(parentElement, aposition, startLimit, endLimit);
			parentElement = this.writeFormulaNode(parentElement, aposition);
		} else if (nodeType == 10003) {
			// Each argument increases the child count of the innermost structure.
			++this.nestedCount;
			parentElement = this.writeArgumentElement(parentElement, aposition);
		} else if (nodeType == 10004) {
			this.writeRun(parentElement, currentNode, startLimit, currentNode.getText(), endLimit);
		} else {
			if (nodeType == 10005) {
				this.applyCharStyle(parentElement, aposition, startLimit, endLimit);
				int childrenCount = currentNode.getClosingCount();

				// closingCount is how many open math elements this node ends. Each one moves the
				// cursor up one parent.
				for(int i = 0; i < childrenCount; ++i) {
					parentElement = parentElement.getParent();
					// In a matrix (mathLevel 17), each time the cell count reaches a multiple of
					// matrixColumns, the row is closed as well. A new mr is opened only while
					// cells remain. With 2 columns and 6 cells, new rows start after cells 2 and
					// 4, not after 6. matrixColumns must be non-zero here or the modulo throws.
					if (this.mathLevel == 17 && this.nestedCount % this.matrixColumns == 0) {
						parentElement = parentElement.getParent();
						if (this.nestedCount < this.childCount) {
							parentElement = this.addMathElement(parentElement, "mr");
						}
					}

					// When all children of a structure are closed, the cursor climbs out of the
					// structure. The counters are then restored from the last saved entries.
					if (this.nestedCount == this.childCount) {
						parentElement = parentElement.getParent();
						this.mathLevel = this.levelStack.get(this.levelStack.size() - 1);
						this.nestedCount = this.countStack.get(this.countStack.size() - 1);
						this.childCount = this.auxBuffer.get(this.auxBuffer.size() - 1);
						this.matrixColumns = this.flagStack.get(this.flagStack.size() - 1);
					}
				}
			} else if (nodeType == 10006) {
				this.applyCharStyle(parentElement, aposition, startLimit, endLimit);
				// This leaves oMath, and also oMathPara when one was opened at the start of this
				// formula.
				parentElement = parentElement.getParent();
				if (this.inOMathPara) {
					parentElement = parentElement.getParent();
				}

				this.inOMathPara = false;
				this.hasPendingText = false;
			}
		}

		return parentElement;
	}

    private boolean ctrlPendingFlage;

    private Vector entryList;

    private boolean marked;

    private boolean handled;

    private TreeSet idSet;

    private Vector contentNodes;

    public boolean exporting;

    private boolean firstPage;//true while other content controls are pending

    /**
     * Nesting depth of open w:sdt elements. Streamed output is written only at depth 0.
     */
    private int sdtDepth;

    private int zeroLengthRangeCount;

    private boolean ctrlInserting;

    private int argIndex;

    private int subnode;//number of argument elements of the math object

    private int mcCount;

    private Element writeFormulaNode(Element r, CellRef ref) {
        // mathLevel stays in the field so writeArgumentElement can read it. subnode is the number
        // of argument elements of the object. An unlisted mathLevel leaves r unchanged, ctrlProp
        // null and subnode at its previous value.
        mathLevel = textRange.getMathType(ref);
        Element ctrlProp = null;//the properties element that receives m:ctrlPr
        if (mathLevel == 0) {
            //fraction
            r = addMathElement(r, "f");
            ctrlProp = addMathElement(r, "fPr");
            int typeInt = textRange.getFunctionType(ref);
            // Types 1 to 3 map to fractionTypes[0..2]; 0 or any other value writes no m:type.
            if (typeInt > 0 && typeInt <= 3) {
                addMathAttribute(addMathElement(ctrlProp, "type"), "val",
                        ColorNames.fractionTypes[typeInt - 1]);
            }
            subnode = 2;
        } else if (mathLevel == 1) {
            //box
            r = addMathElement(r, "box");
            ctrlProp = addMathElement(r, "boxPr");
            subnode = 1;
        } else if (mathLevel == 2) {
            //superscript
            r = addMathElement(r, "sSup");
            ctrlProp = addMathElement(r, "sSupPr");
            subnode = 2;
        } else if (mathLevel == 3) {
            //subscript
            r = addMathElement(r, "sSub");
            ctrlProp = addMathElement(r, "sSubPr");
            subnode = 2;
        } else if (mathLevel == 4) {
            //subscript and superscript
            r = addMathElement(r, "sSubSup");//object
            ctrlProp = addMathElement(r, "sSubSupPr");//property
            if (textRange.isAlignScriptOn(ref))
                addMathAttribute(addMathElement(ctrlProp, "alnScr"), "val", "1");
            subnode = 3;
        } else if (mathLevel == 5) {
            //pre-sub-superscript
            r = addMathElement(r, "sPre");//object
            ctrlProp = addMathElement(r, "sPrePr");//property
            subnode = 3;
        } else if (mathLevel == 6) {
            //radical
            r = addMathElement(r, "rad");//object
            ctrlProp = addMathElement(r, "radPr");//property
            if (textRange.isDegHide(ref))
                addMathAttribute(addMathElement(ctrlProp, "degHide"), "val", "1");
            subnode = 2;
        } else if (mathLevel == 7) {
            //n-ary operator
            r = addMathElement(r, "nary");//object
            ctrlProp = addMathElement(r, "naryPr");//property
            //the integral sign is the default and is not written
            char chr = textRange.getNaryChar(ref);
            if (chr != '\u222B') {
                // A zero character is written as an empty val.
                addMathAttribute(addMathElement(ctrlProp, "chr"), "val", chr == 0 ? "" : String.valueOf(chr));
            }
            Element limLoc = addMathElement(ctrlProp, "limLoc");
            addMathAttribute(limLoc, "val", textRange.getNaryLimLoc(ref) == 1 ? "subSup" : "undOvr");
            if (textRange.isGrow(ref))
                addMathAttribute(addMathElement(ctrlProp, "grow"), "val", "1");
            if (textRange.isSubHide(ref))
                addMathAttribute(addMathElement(ctrlProp, "subHide"), "val", "1");
            if (textRange.isSupHide(ref))
                addMathAttribute(addMathElement(ctrlProp, "supHide"), "val", "1");
            subnode = 3;
        } else if (mathLevel == 8) {
            //delimiter
            r = addMathElement(r, "d");//object
            ctrlProp = addMathElement(r, "dPr");//property
            //'(' and ')' are the defaults and are not written
            char chr = textRange.getBegChar(ref);
            if (chr != '(') {
                addMathAttribute(addMathElement(ctrlProp, "begChr"), "val", chr == 0 ? "" : String.valueOf(chr));
            }
            chr = textRange.getEndChar(ref);
            if (chr != ')') {
                addMathAttribute(addMathElement(ctrlProp, "endChr"), "val", chr == 0 ? "" : String.valueOf(chr));
            }
            //grow is on by default
            if (!textRange.isGrow(ref))
                addMathAttribute(addMathElement(ctrlProp, "grow"), "val", "0");
            if (textRange.isShapeMatch(ref))
                addMathAttribute(addMathElement(ctrlProp, "shp"), "val", "match");
            subnode = textRange.getElementList(ref).length;
        } else if (mathLevel == 9) {
            //equation array
            r = addMathElement(r, "eqArr");//object
            ctrlProp = addMathElement(r, "eqArrPr");//property
            int baseAlign = textRange.getBaseAlign(ref);
            if (baseAlign == 0) //the 0 is top
                addMathAttribute(addMathElement(ctrlProp, "baseJc"), "val", "top");
            else if (baseAlign == 2)//the 2 is bottom
                addMathAttribute(addMathElement(ctrlProp, "baseJc"), "val", "bottom");
            if (textRange.isMaxDistOn(ref))
                addMathAttribute(addMathElement(ctrlProp, "maxDist"), "val", "1");
            if (textRange.isObjDistOn(ref))
                addMathAttribute(addMathElement(ctrlProp, "objDist"), "val", "1");
            int ruleType = textRange.getRuleType(ref);//row spacing rule
            // Rules 1 to 4 are written, and only 3 and 4 also carry an explicit m:rSp value. 0
            // leaves the default.
            if (ruleType > 0 && ruleType <= 4) {
                addMathAttribute(addMathElement(ctrlProp, "rSpRule"), "val", Integer.toString(ruleType));
                if (ruleType == 3 || ruleType == 4)
                    addMathAttribute(addMathElement(ctrlProp, "rSp"), "val", Integer.toString(textRange.getRuleSpace(ref)));
            }
            subnode = textRange.getElementList(ref).length;
        } else if (mathLevel == 10) {
            //function apply
            r = addMathElement(r, "func");//object
            ctrlProp = addMathElement(r, "funcPr");//property
            subnode = 2;
        } else if (mathLevel == 11) {
            //accent
            r = addMathElement(r, "acc");//object
            ctrlProp = addMathElement(r, "accPr");//property
            char chr = textRange.getAccentChar(ref);
            // Same rule as the n-ary sign: chr is omitted for this default character, and a zero
            // character gives an empty val.
            if (chr != '\u0302') {
                addMathAttribute(addMathElement(ctrlProp, "chr"), "val", chr == 0 ? "" : String.valueOf(chr));
            }
            subnode = 1;
        } else if (mathLevel == 12) {
            //group character
            r = addMathElement(r, "groupChr");//object
            ctrlProp = addMathElement(r, "groupChrPr");//property
            char chr = textRange.getGroupChar(ref);
            if (chr != '\u23DF') {
                addMathAttribute(addMathElement(ctrlProp, "chr"), "val", chr == 0 ? "" : String.valueOf(chr));
            }
            // Only a vertical position of 0 writes pos, as top; other values leave it out.
            if (textRange.getVertPos(ref) == 0) {
                addMathAttribute(addMathElement(ctrlProp, "pos"), "val", "top");
            }
            if (textRange.getVertJustify(ref) == 1) {
                addMathAttribute(addMathElement(ctrlProp, "vertJc"), "val", "bot");
            }
            subnode = 1;
        } else if (mathLevel == 13) {
            //upper limit
            r = addMathElement(r, "limUpp");
            ctrlProp = addMathElement(r, "limUppPr");
            subnode = 2;
        } else if (mathLevel == 14) {
            //lower limit
            r = addMathElement(r, "limLow");
            ctrlProp = addMathElement(r, "limLowPr");
            subnode = 2;
        } else if (mathLevel == 15) {
            //border box
            r = addMathElement(r, "borderBox");
            ctrlProp = addMathElement(r, "borderBoxPr");
            if (textRange.isHideTop(ref))
                addMathAttribute(addMathElement(ctrlProp, "hideTop"), "val", "1");
            if (textRange.isHideBot(ref))
                addMathAttribute(addMathElement(ctrlProp, "hideBot"), "val", "1");
            if (textRange.isHideLeft(ref))
                addMathAttribute(addMathElement(ctrlProp, "hideLeft"), "val", "1");
            if (textRange.isHideRight(ref))
                addMathAttribute(addMathElement(ctrlProp, "hideRight"), "val", "1");
            if (textRange.isStrikeH(ref))
                addMathAttribute(addMathElement(ctrlProp, "strikeH"), "val", "1");
            if (textRange.isStrikeV(ref))
                addMathAttribute(addMathElement(ctrlProp, "strikeV"), "val", "1");
            if (textRange.isStrikeBLTR(ref))
                addMathAttribute(addMathElement(ctrlProp, "strikeBLTR"), "val", "1");
            if (textRange.isStrikeTLBR(ref))
                addMathAttribute(addMathElement(ctrlProp, "strikeTLBR"), "val", "1");
            subnode = 1;
        } else if (mathLevel == 16) {
            //bar
            r = addMathElement(r, "bar");
            ctrlProp = addMathElement(r, "barPr");
            if (textRange.getVertPos(ref) == 0) {
                addMathAttribute(addMathElement(ctrlProp, "pos"), "val", "top");
            }
            subnode = 1;
        } else if (mathLevel == 17) {
            //matrix: properties go to m:mPr, the rows to m:mr
            Element matrix = addMathElement(r, "m");
            ctrlProp = addMathElement(matrix, "mPr");
            // r becomes the m:mr element, so the parent returned for the arguments is the row, not
            // m:m.
            r = addMathElement(matrix, "mr");
            int baseAlign = textRange.getBaseAlign(ref);
            if (baseAlign == 0)
                addMathAttribute(addMathElement(ctrlProp, "baseJc"), "val", "top");
            else if (baseAlign == 2)
                addMathAttribute(addMathElement(ctrlProp, "baseJc"), "val", "bottom");
            if (textRange.isPlcHide(ref))
                addMathAttribute(addMathElement(ctrlProp, "plcHide"), "val", "1");
            int ruleType = textRange.getRuleType(ref);
            if (ruleType > 0 && ruleType <= 4) {
                addMathAttribute(addMathElement(ctrlProp, "rSpRule"), "val", Integer.toString(ruleType));
                if (ruleType == 3 || ruleType == 4)
                    addMathAttribute(addMathElement(ctrlProp, "rSp"), "val", Integer.toString(textRange.getRuleSpace(ref)));
            }
            int colSpace = textRange.getColSpacing(ref);
            if (colSpace > 0)
                addMathAttribute(addMathElement(ctrlProp, "cSp"), "val", Integer.toString(colSpace));
            int groupRule = textRange.getGroupRuleType(ref);
            if (groupRule > 0 && groupRule <= 4) {
                addMathAttribute(addMathElement(ctrlProp, "cGpRule"), "val", Integer.toString(groupRule));
                if (groupRule == 3 || groupRule == 4)
                    addMathAttribute(addMathElement(ctrlProp, "cGp"), "val", Integer.toString(textRange.getGroupSpacing(ref)));
            }
            byte[] mcArray = textRange.getMcArray(ref);
            if (mcArray != null) {
                Element mcs = addMathElement(ctrlProp, "mcs");
                //one m:mc per run of columns with the same justification
                int count = 0;
                int startWith = 0;
                // Example: {1,1,2} gives two m:mc entries, count 2 with mcJcNames[1] and count 1
                // with mcJcNames[2]. An empty array leaves m:mcs without children.
                for (int i = 0, icount = mcArray.length; i < icount; i++)
                    if (i == 0) {
                        count++;
                        startWith = mcArray[0];
                    } else if (mcArray[i] != startWith) {
                        writeMcRun(mcs, startWith, count);
                        count = 1;
                        startWith = mcArray[i];
                    } else
                        count++;
                if (count > 0)
                    writeMcRun(mcs, startWith, count);
            }
            // mcCount is set only for matrices.
            mcCount = textRange.getMatrixColumns(ref);
            subnode = textRange.getElementList(ref).length;
        } else if (mathLevel == 18) {
            //differential box
            r = addMathElement(r, "box");
            ctrlProp = addMathElement(r, "boxPr");
            addMathAttribute(addMathElement(ctrlProp, "diff"), "val", "1");
            subnode = 1;
        } else if (mathLevel == 19) {
            //operator emulator box
            r = addMathElement(r, "box");
            ctrlProp = addMathElement(r, "boxPr");
            addMathAttribute(addMathElement(ctrlProp, "opEmu"), "val", "1");
            if (textRange.isBreakFlag(ref))
                addMathElement(ctrlProp, "brk");
            if (textRange.isAlignFlag(ref))
                addMathAttribute(addMathElement(ctrlProp, "aln"), "val", "1");
            subnode = 1;
        }
        // ctrlPr is added last, after every other property child. ctrlInserting is set only while
        // its run properties are written.
        if (ctrlProp != null) {//for the m:ctrlPr-node
            ctrlInserting = true;
            ctrlProp = addMathElement(ctrlProp, "ctrlPr");
            int[] ids = textRange.getRevisions(ref);
            if (ids != null) {
                // With revisions present, the format goes into the element returned by
                // writeParagraphRevisions instead of ctrlPr itself, and ctrlPendingFlage is
                // cleared.
                ctrlProp = writeParagraphRevisions(ctrlProp, ids);
                ctrlPendingFlage = false;
            }
            writeFormatRevision(ctrlProp, ref, false);
            ctrlInserting = false;
        }
        return r;
    }

    /**
     * Writes one m:mc with its column count and justification. mud indexes mcJcNames directly.
     */
    private void writeMcRun(Element mcs, int mud, int count) {
        Element mc = addMathElement(mcs, "mc");
        Element mcPr = addMathElement(mc, "mcPr");
        Element mcElement = addMathElement(mcPr, "count");
        addMathAttribute(mcElement, "val", Integer.toString(count));
        mcElement = addMathElement(mcPr, "mcJc");
        addMathAttribute(mcElement, "val", ColorNames.FRAME_X_ALIGNS[mud]);
    }

    private Element writeArgumentElement(Element r, CellRef ref) {
        int mudu = textRange.getLevelCode(ref);
        r = addMathElement(r, ColorMapReader.getMathArgName(mathLevel, mudu, argIndex));
        //write m:argPr for a reduced argument size
        if ((mudu >= 1 && mudu <= 4) || mathLevel == 1 || mathLevel == 12 || mathLevel == 18 || mathLevel == 19) {
            int cishu = textRange.getArgSizeAdjust(ref);
            // Sizes outside -2..2 are dropped, and so is 0, which is the normal size.
            if (cishu != 0 && cishu >= -2 && cishu <= 2)
                addMathAttribute(addMathElement(addMathElement(r, "argPr"), "argSz"), "val", Integer.toString(cishu));
        }
        return r;
    }

    private void initRangeLists() {
        int flag_m = pageSource.getFlags(123);
        // With no entries the lists are not created and dirty and firstPage are not reset here, so
        // the range methods guarded by those flags leave the lists alone.
        if (flag_m <= 0) return;
        fontNamesList = new Vector();
        dataBindings = new Vector();
        commentList = new Vector();
        openedRanges = new Vector();
        defaultColor = new IntList();
        bookmarkList2 = new Vector();
        docPartValues = new Vector();
        footnoteList = new Vector();
        cellList = new Vector();
        blockList = new Vector();
        ShapeElement m;
        Object[] binds_m = pageSource.getAllAsArray(123);
        // Only the first flag_m slots of the array are read, and null slots are skipped.
        for (int i = 0; i < flag_m; i++) {
            if ((m = (ShapeElement) binds_m[i]) != null) {
                if (m.isFlag10()) {
                    dataBindings.addElement(m);
                } else {
                    fontNamesList.addElement(m);
                }
            }
        }
        dirty = dataBindings.size() > 0;
        firstPage = fontNamesList.size() > 0;
    }

    private Element flushStartRanges(Element p, TextRun pteData, long psj, long pej) throws Exception {
        long sk;
        if (dirty) {
            for (int i = 0; psj < pej && i < dataBindings.size(); ) {
                ShapeElement cc = (ShapeElement) dataBindings.get(i);
                //open every control that starts inside [psj, pej)
                if ((sk = cc.getSizeAttr(docModel)) >= psj && sk < pej) {
                    p = writeContentControl(p, pteData, cc, null, sk, null);
                    // openedRanges is used as a stack; flushEndRanges closes from its last
                    // element.
                    openedRanges.addElement(cc);
                    dataBindings.remove(i);
                    // Moves the search start past the opened control, so a second control starting
                    // at the same position is not opened in this pass.
                    psj = sk + 1;
                } else
                    i++;
            }
        }
        return p;
    }

    private Element flushEndRanges(Element parent, TextRun pter, long psj, long pej) throws Exception {
        if (dirty) {
            while (psj < pej && openedRanges.size() > 0) {
                ShapeElement cc = (ShapeElement) openedRanges.lastElement();
                // Only the innermost open control can close, and only when it ends right after psj
                // and the current parent is its content element. Example: psj=7 closes a control
                // whose end attribute is 8.
                if (cc.getPosAttr(docModel) == psj + 1 && parent.getName().equals("sdtContent")) {
                    parent = closeSdtContent(parent, pter, psj);
                    openedRanges.remove(openedRanges.size() - 1);
                    psj++;
                    // Clearing dirty lets later calls skip the data-binding work once nothing is
                    // pending or open.
                    if (dataBindings.size() == 0 && openedRanges.size() == 0)
                        dirty = false;
                } else
                    break;
            }
        }
        return parent;
    }

    private Element closeSdtContent(Element sdtEl, TextRun pter, long psj) throws Exception {
        // Must run before the climb, because it finishes the run properties of the control being
        // closed, and those belong inside it.
        popContainerRange(pter);
        emitRangeMarkers(sdtEl, pter, psj, -1, null, null, false);
        writeDeleteInsertRanges(sdtEl, pter, null);
        // Range ends are added only after this climb, so they land outside the closed w:sdt rather
        // than inside its content.
        sdtEl = sdtEl.getParent().getParent();//rewind to the parent of the w:sdt
        sdtDepth--;
        flushRangeEnds(sdtEl, null);
        return sdtEl;
    }

    private Element closeSdtBlock(Element sdtEl, TextRun pter, EXMLWriter writer, long psj) throws Exception {
        popContainerRange(pter);
        emitRangeMarkers(sdtEl.getParent(), pter, psj, -1, "next", writer, false);
        writeDeleteInsertRanges(sdtEl.getParent(), pter, writer);

        sdtEl = sdtEl.getParent().getParent();//rewind to the parent of the w:sdt
        sdtDepth--;

        // In streaming mode the finished w:sdt is written only when the outermost one closes;
        // nested ones are written as part of it.
        if (writer != null && sdtDepth == 0)
            writer.write(sdtEl);
        flushRangeEnds(sdtEl.getParent(), writer);
        return sdtEl;
    }

    private void popContainerRange(TextRun pter) {
        // cellList and footnoteList are parallel stacks with one entry per open control. Both are
        // popped together and must stay the same length.
        Element dr = (Element) cellList.remove(cellList.size() - 1);
        short[] mbc = (short[]) footnoteList.remove(footnoteList.size() - 1);
        short[] mc = SprmUtil.mergeSprms(pter.getRunProps(docModel), mbc, baseAttributes.getCellFlags(docModel), docModel);
        writeFormatRevision(dr, new AttributeSet2(mc), false);
        // An element with no property children is removed, so no empty properties element is left
        // in the output.
        if (dr.elements().size() == 0)
            dr.detach();
    }

    private Element flushPendingRanges(Element parent, long psj, EXMLWriter writer) throws Exception {
        if (firstPage) {
            int beFind = 0;
            for (int i = 0; i < fontNamesList.size(); ) {
                ShapeElement cc = (ShapeElement) fontNamesList.get(i);
                // Matches must sit at consecutive positions. psj advances after each match, and
                // the loop stops at the first miss after one. Example: controls starting at 4, 5
                // and 7 in that order, with psj=4, open the first two only.
                if (cc.getSizeAttr(docModel) == psj) {
                    TextRun pter = CellStyle2.createTextRun(psj);
                    parent = writeContentControl(parent, pter, cc, writer, psj, "next");
                    commentList.addElement(cc);
                    fontNamesList.remove(i);
                    beFind = 1;
                    psj++;
                } else if (beFind != 0) {
                    break;//stop after the last adjacent match
                } else
                    i++;
            }
            // The "prev" markers are written once, at the position after the last opened control.
            if (beFind != 0) {
                emitRangeMarkers(parent, CellStyle2.createTextRun(psj), psj, -1, "prev", null, false);
            }
        }
        return parent;
    }

    private long adjustEndPosition(long psj, long kj) {
        if (firstPage) {
            // Walks from the innermost open control outward. Each one that started before psj and
            // ends in (psj, kj] pulls kj back by one, and the first that does not stops the walk.
            // Example: psj=5, kj=10 and an innermost control spanning 3..8 give kj=9.
            for (int i = commentList.size() - 1; i >= 0; i--) {
                ShapeElement cc = (ShapeElement) commentList.get(i);
                long sj = cc.getSizeAttr(docModel);
                long kj2 = cc.getPosAttr(docModel);
                if (sj < psj && kj2 > psj && kj2 <= kj)
                    kj--;
                else
                    return kj;
            }
        }
        return kj;
    }

    private Element writeZeroWidthRanges(Element parent, long psj, long kj, EXMLWriter writer) throws Exception {
        if (firstPage) {
            int beFind = 0;
            for (int i = 0; i < fontNamesList.size(); ) {
                ShapeElement cc = (ShapeElement) fontNamesList.get(i);
                int mode = cc.getMode();
                long sj = cc.getSizeAttr(docModel);
                long kj2 = cc.getPosAttr(docModel);
                // Mode 0 controls that start here and run past kj are opened. Mode 1 controls must
                // end exactly at kj, and each one opened moves kj back by one, so a further mode 1
                // match must end one position earlier.
                if (mode == 0 && sj == psj && kj2 > kj) {
                    TextRun pter = CellStyle2.createTextRun(psj);
                    parent = writeContentControl(parent, pter, cc, writer, psj, "next");
                    commentList.addElement(cc);
                    fontNamesList.remove(i);
                    beFind = 1;
                    // clipStart records the position following the last control opened.
                    this.clipStart = ++psj;
                } else if (mode == 1 && sj == psj && kj2 == kj) {
                    TextRun pter = CellStyle2.createTextRun(psj);
                    parent = writeContentControl(parent, pter, cc, writer, psj, "next");
                    commentList.addElement(cc);
                    fontNamesList.remove(i);
                    beFind = 1;
                    zeroLengthRangeCount++;
                    this.clipStart = ++psj;
                    kj--;
                } else if (beFind != 0) {
                    break;//stop after the last adjacent match
                } else
                    i++;
            }
        }
        return parent;
    }

    private Element writeOpenRanges(Element parent, long psj, long kj, EXMLWriter writer) throws Exception {
        if (firstPage) {
            int beFind_m = 0;
            for (int i = 0; i < fontNamesList.size(); ) {
                ShapeElement cc = (ShapeElement) fontNamesList.get(i);
                // Mode 2 controls that start here and reach at least kj. As in
                // writeZeroWidthRanges, each match advances psj and pulls kj back.
                if (cc.getMode() == 2 && cc.getSizeAttr(docModel) == psj && cc.getPosAttr(docModel) >= kj) {
                    TextRun pter = CellStyle2.createTextRun(psj);
                    parent = writeContentControl(parent, pter, cc, writer, psj, "next");
                    commentList.addElement(cc);
                    fontNamesList.remove(i);
                    beFind_m = 1;
                    this.clipStart = ++psj;
                    kj--;
                } else if (beFind_m != 0) {
                    break;//stop after the last adjacent match
                } else
                    i++;
            }
            if (beFind_m != 0) {
                emitRangeMarkers(parent, CellStyle2.createTextRun(psj), psj, -1, "prev", null, false);
            }
        }
        return parent;
    }

    private Element closeRangesAt(Element mel, long kj, EXMLWriter writer, boolean ru) throws Exception {
        // With ru set, only mel's end tag is written; otherwise the whole element is written.
        // Output happens only outside any open w:sdt.
        if (writer != null && sdtDepth == 0) {
            if (ru)
                writer.writeClose(mel);
            else
                writer.write(mel);
            writer.flush();
        }
        if (firstPage) {
            int flag_rww = 0;
            while (sdtDepth > 0 && commentList.size() > 0) {
                long pze = ((ShapeElement) commentList.lastElement()).getPosAttr(docModel);
                //only controls ending by kj whose content element is the current parent are closed
                if (pze > kj || !mel.getParent().getName().equals("sdtContent"))
                    break;
                flag_rww = 1;
                // pze - 1 is the last position inside the control and is used as its close
                // position.
                mel = closeSdtBlock(mel, CellStyle2.createTextRun(pze - 1), writer, pze - 1);
                commentList.remove(commentList.size() - 1);
                // Clearing firstPage lets later calls skip this work once no such controls are
                // pending or open.
                if (fontNamesList.size() == 0 && commentList.size() == 0)
                    firstPage = false;
            }
            if (flag_rww != 0) {
                emitRangeMarkers(mel.getParent(), CellStyle2.createTextRun(kj), kj, -1, "prev", writer, true);
            }
        }
        return mel;
    }

    private void writeDeleteInsertRanges(Element parent, CellRef ref, EXMLWriter writer) throws Exception {
        int[] revisionIds = textRange.getRevisions(ref);
        int headerIdx;
        if (revisionIds == null)
            return;
        int serCount = textRange.countRecords(revisionIds);
        // Scans from the last revision backwards and stops at the first deletion, so at most one
        // deletion range is opened per call even when several deletions are recorded.
        for (headerIdx = serCount - 1; headerIdx >= 0; headerIdx--) {
            if (textRange.getRecordValue(revisionIds, headerIdx) != 2)
                continue;  //del
            Element revisiel = addWordElement(parent, "customXmlDelRangeStart");
            String ve = Integer.toString(revisionId++);
            setRevisionAttributes(revisiel, ve, textRange.getRevisionAuthor(revisionIds, headerIdx),
                    ColorParser.formatDateTime(textRange.getRevisionTime(revisionIds, headerIdx)));
            // When streaming at the outermost level, the start goes straight to the writer and is
            // detached so it is not written again with its parent.
            if (writer != null && sdtDepth == 0) {
                writer.write(revisiel);
                revisiel.detach();
            }
            // The matching end is not written here. It carries the same id as the start and is
            // queued in blockList, to be emitted by flushRangeEnds after the enclosing element is
            // closed.
            revisiel = createWordElement("customXmlDelRangeEnd");
            addWordAttribute(revisiel, "id", ve);
            blockList.addElement(revisiel);
            break;
        }
        // Only the latest insertion is wrapped, as with deletions above. The deletion start is
        // written first and ends are popped last-in-first-out, so the insertion end comes out
        // before the deletion end and the two ranges stay nested.
        for (headerIdx = serCount - 1; headerIdx >= 0; headerIdx--) {
            if (textRange.getRecordValue(revisionIds, headerIdx) != 1) //insert
                continue;
            Element revisiel = addWordElement(parent, "customXmlInsRangeStart");
            String ve = Integer.toString(revisionId++);
            setRevisionAttributes(revisiel, ve, textRange.getRevisionAuthor(revisionIds, headerIdx),
                    ColorParser.formatDateTime(textRange.getRevisionTime(revisionIds, headerIdx)));
            if (writer != null && sdtDepth == 0) {
                writer.write(revisiel);
                revisiel.detach();
            }
            revisiel = createWordElement("customXmlInsRangeEnd");
            addWordAttribute(revisiel, "id", ve);
            blockList.addElement(revisiel);
            break;
        }
    }

    private void flushRangeEnds(Element parent, EXMLWriter writer) throws Exception {
        // Ends are taken from the back, so the last queued end is written first.
        while (blockList.size() > 0) {
            if (writer != null && sdtDepth == 0) {
                writer.write((Element) blockList.remove(blockList.size() - 1));
            } else
                parent.add((Element) blockList.remove(blockList.size() - 1));
        }
    }

    private float sizeValue;

    private Vector fieldEnds;

    private Vector extraNodes;

    private Vector extraValues;

    private int extraCount;

    private IntList extraTypes;

    private Vector rangeList;

    private Hashtable bookmarkIdMap;

    private Vector nodeList;

    private Vector runList;

    private Vector partList;

    private Hashtable docFieldRanges;

    /**
     * Writes the sdt element and its properties and returns the sdtContent element for the caller
     * to fill. Range markers and delete/insert ranges are written before the sdt, so they sit
     * outside it in pRoot.
     */
    private Element writeContentControl(Element pRoot, TextRun run, ShapeElement shapeEl, EXMLWriter writer, long start, String text) throws Exception
    {
        this.emitRangeMarkers(pRoot, run, start, -1L, text, writer, false);
        this.writeDeleteInsertRanges(pRoot, run, writer);

        Element sdt = this.addWordElement(pRoot, "sdt");
        Element sdtPr = this.addWordElement(sdt, "sdtPr");
        Element rPr = this.createWordElement("rPr");
        this.writeFormatRevision(sdtPr, run, false);
        if (rPr.elements().size() > 0)
            sdtPr.add(rPr);
        String alia = shapeEl.getText();
        if (ColorParser.hasText(alia))
        {
            Element aliaElement = this.addWordElement(sdtPr, "alias");
            this.addWordAttribute(aliaElement, "val", alia);

            aliaElement = this.addWordElement(sdtPr, "tag");
            this.addWordAttribute(aliaElement, "val", alia);
        }
        String tag = shapeEl.getNote();
        if(ColorParser.hasText(tag)) {
            Element tagE = this.addWordElement(sdtPr, "tag");
            this.addWordAttribute(tagE, "val", tag);
        }
        // the random key names the glossary part, its hash is the control's id
        String sdId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
        Element idElement = this.addWordElement(sdtPr, "id");
        this.addWordAttribute(idElement, "val", Integer.toString(sdId.hashCode()));

        // When both lock flags are set, they collapse into the single value sdtContentLocked.
        // Either flag alone gives its own value. With neither flag, no lock element is written.
        Element lock;
        if (shapeEl.isFlag1() && shapeEl.isFlag2())
        {
            lock = this.addWordElement(sdtPr, "lock");
            this.addWordAttribute(lock, "val", "sdtContentLocked");
        }
        else if (shapeEl.isFlag1())
        {
            lock = this.addWordElement(sdtPr, "lock");
            this.addWordAttribute(lock, "val", "sdtLocked");
        }
        else if (shapeEl.isFlag2())
        {
            lock = this.addWordElement(sdtPr, "lock");
            this.addWordAttribute(lock, "val", "contentLocked");
        }

        int type = shapeEl.getType();
        // The glossary part is registered only when the placeholder text is non-empty. The three
        // lists below are parallel, and writeGlossary reads bookmarkList2 and docPartValues by the
        // same index. The docPart name matches the name of the glossary entry.
        if (shapeEl.isFlag9())
        {
            Element placeHolderElement = this.addWordElement(sdtPr, "placeholder");
            String part = shapeEl.getFormat();
            if (ColorParser.hasText(part))
            {
                this.defaultColor.add(type);
                this.bookmarkList2.addElement(sdId);
                this.docPartValues.addElement(part);
                Element partElement = this.addWordElement(placeHolderElement, "docPart");
                this.addWordAttribute(partElement, "val", sdId);
            }
        }

        if (shapeEl.isFlag0())
            this.addWordElement(sdtPr, "temporary");
        if (shapeEl.isFlag8())
            this.addWordElement(sdtPr, "showingPlcHdr");
        Color color = shapeEl.getColor();
        if (color != null)
        {
            // The color element lives in the 2012 namespace, not in the main word namespace.
            Element colorElement = sdtPr.addElement(new QName("color", word2012MlNs));
            String category = ColorMapReader.colorToHexOrAuto(color);
            this.addWordAttribute(colorElement, "val", category);
        }

        int appearance = shapeEl.getLayer();
        // Layer 1 maps to tags and layer 2 to hidden. Any other value writes no appearance
        // element.
        if (appearance == 1)
            sdtPr.addElement(new QName("appearance", word2012MlNs)).addAttribute(new QName("val", word2012MlNs), "tags");
        else if (appearance == 2)
            sdtPr.addElement(new QName("appearance", word2012MlNs)).addAttribute(new QName("val", word2012MlNs), "hidden");

        Element comboBoxOrDropDownList;
        Element item;
        if (type == 2)
        {
            comboBoxOrDropDownList = this.addWordElement(sdtPr, "text");
            boolean multiLine = shapeEl.isFlag4();
            if (multiLine)
                this.addWordAttribute(comboBoxOrDropDownList, "multiLine", "1");
        }
        else if (type == 3)
        {
            this.addWordElement(sdtPr, "picture");
        }
        else if (type == 4)
        {
            boolean singleBlock = shapeEl.isFlag7();
            String category = singleBlock ? "docPartObj" : "docPartList";
            Element docPartElement = this.addWordElement(sdtPr, category);
            item = this.addWordElement(docPartElement, "docPartGallery");
            this.addWordAttribute(item, "val", shapeEl.getHint());
            String categoryName = shapeEl.getTooltip();
            if (ColorParser.hasText(categoryName))
            {
                item = this.addWordElement(docPartElement, "docPartCategory");
                this.addWordAttribute(item, "val", categoryName);
            }

            if (singleBlock)
                this.addWordElement(docPartElement, "docPartUnique");
        }
        else if (type == 5)
        {
            comboBoxOrDropDownList = sdtPr.addElement(new QName("checkbox", word2010MlNs));
            item = comboBoxOrDropDownList.addElement(new QName("checked", word2010MlNs));
            String checkedVal = shapeEl.isFlag5() ? "1" : "0";
            item.addAttribute(new QName("val", word2010MlNs), checkedVal);
            Element checkedState = comboBoxOrDropDownList.addElement(new QName("checkedState", word2010MlNs));
            // The checked and unchecked symbols are written as uppercase hex code points. For
            // example, char 0x2612 becomes "2612".
            char checkedChar = shapeEl.getAlignH();
            checkedState.addAttribute(new QName("val", word2010MlNs), Integer.toHexString(checkedChar).toUpperCase());
            String checkedFont = shapeEl.getLabel();
            checkedState.addAttribute(new QName("font", word2010MlNs), checkedFont);
            Element uncheckedState = comboBoxOrDropDownList.addElement(new QName("uncheckedState", word2010MlNs));
            char uncheckedChar = shapeEl.getAlignV();
            uncheckedState.addAttribute(new QName("val", word2010MlNs), Integer.toHexString(uncheckedChar).toUpperCase());
            String uncheckedFont = shapeEl.getCaption();
            uncheckedState.addAttribute(new QName("font", word2010MlNs), uncheckedFont);
        }
        else if (type == 6 || type == 7)
        {
            comboBoxOrDropDownList = this.addWordElement(sdtPr, type == 6 ? "comboBox" : "dropDownList");
            // pairs hold display text and value in turn
            String[] pairs = shapeEl.getPairs();
            if (pairs != null)
            {
                // Integer division drops a trailing unpaired entry. For example, five strings give
                // two listItems.
                int len = pairs.length / 2;
                for (int i = 0; i < len; ++i)
                {
                    item = this.addWordElement(comboBoxOrDropDownList, "listItem");
                    this.addWordAttribute(item, "displayText", pairs[i * 2]);
                    this.addWordAttribute(item, "value", pairs[i * 2 + 1]);
                }
            }
        }
        else if (type == 8)
        {
            Element dateElement = this.addWordElement(sdtPr, "date");
            long time = shapeEl.getStamp();
            // fullDate is written only for a positive stamp. The format, lid and storage children
            // are always written.
            if (time > 0L)
                this.addWordAttribute(dateElement, "fullDate", ColorParser.formatDateTime(time));

            this.addWordAttribute(this.addWordElement(dateElement, "dateFormat"), "val", shapeEl.getAuthor());
            this.addWordAttribute(this.addWordElement(dateElement, "lid"), "val", shapeEl.getOwner());
            this.addWordAttribute(this.addWordElement(dateElement, "storeMappedDataAs"), "val", shapeEl.getSource());
            this.addWordAttribute(this.addWordElement(dateElement, "calendar"), "val", "gregorian");
        }
        else if (type == 9)
        {
            Element repeatingSectionElement = sdtPr.addElement(new QName("repeatingSection", word2012MlNs));
            String title = shapeEl.getTitle();
            if (ColorParser.hasText(title))
            {
                Element sectionTitle = repeatingSectionElement.addElement(new QName("sectionTitle", word2012MlNs));
                this.addWordAttribute(sectionTitle, "val", title);
            }

            if (!shapeEl.isFlag6())
                this.addWordAttribute(repeatingSectionElement.addElement(new QName("doNotAllowInsertDeleteSection", word2012MlNs)), "val", "1");
        }
        else if (type == 10)
        {
            sdtPr.addElement(new QName("repeatingSectionItem", word2012MlNs));
        }
        else if (type == 11)
        {
            this.addWordElement(sdtPr, "group");
        }

        // The end-properties element and the run attributes are pushed together, so cellList and
        // footnoteList stay index-aligned.
        this.cellList.addElement(this.addWordElement(sdt, "sdtEndPr"));
        this.footnoteList.addElement(run.getRunAttributes(this.currentOffset));
        Element sdtContent = this.addWordElement(sdt, "sdtContent");
        this.flushRangeEnds(sdtContent, null);
        ++this.defaultCharStyleRef;
        return sdtContent;
    }

    /**
     * Builds the glossary part from the placeholders collected by writeContentControl. Each entry
     * in bookmarkList2 produces one docPart, and its text comes from docPartValues at the same
     * index. The clears come first because writeStyles fills charStack afresh.
     */
    public void writeGlossary()
    {
        String glossaryDir = this.partRootPath + File.separator + "glossary";
        BitFlags.ensureDir(glossaryDir);
        this.elementCount = 0;
        this.contentNodes.clear();
        this.fieldEnds.clear();
        this.charStack.clear();
        Relationships rls = new Relationships();
        Element glossaryDocument = this.createWordElement("glossaryDocument");
        this.writeNamespaces(glossaryDocument);
        Element docParts = this.addWordElement(glossaryDocument, "docParts");
        int count = this.bookmarkList2.size();

        for (int i = 0; i < count; ++i)
        {
            Element docPart = this.addWordElement(docParts, "docPart");
            Element docPartPr = this.addWordElement(docPart, "docPartPr");
            Element name = this.addWordElement(docPartPr, "name");
            this.addWordAttribute(name, "val", (String)this.bookmarkList2.get(i));
            Element category = this.addWordElement(docPartPr, "category");
            name = this.addWordElement(category, "name");
            this.addWordAttribute(name, "val", "常规");
            Element gallery = this.addWordElement(category, "gallery");
            this.addWordAttribute(gallery, "val", "placeholder");
            Element types = this.addWordElement(docPartPr, "types");
            Element type = this.addWordElement(types, "type");
            this.addWordAttribute(type, "val", "bbPlcHdr");
            Element behaviors = this.addWordElement(docPartPr, "behaviors");
            Element behavior = this.addWordElement(behaviors, "behavior");
            this.addWordAttribute(behavior, "val", "content");
            Element guid = this.addWordElement(docPartPr, "guid");
            this.addWordAttribute(guid, "val", "{" + UUID.randomUUID().toString().toUpperCase() + "}");
            Element docPartBody = this.addWordElement(docPart, "docPartBody");
            Element p = this.addWordElement(docPartBody, "p");
            Element r = this.addWordElement(p, "r");
            Element rPr = this.addWordElement(r, "rPr");
            Element rStyle = this.addWordElement(rPr, "rStyle");
            // "a3" must match the styleId of the character style that writeStyles adds.
            this.addWordAttribute(rStyle, "val", "a3");
            Element rFonts = this.addWordElement(rPr, "rFonts");
            this.addWordAttribute(rFonts, "hint", "eastAsia");
            Element t = this.addWordElement(r, "t");
            t.addText((String)this.docPartValues.get(i));
        }

        // Settings, styles and the font table add their relationships to rls, so
        // writeRelationships must run last to include them.
        this.writeSettings(glossaryDir, rls);
        this.writeStyles(glossaryDir, rls);
        this.writeFontTable(glossaryDir, "/word/glossary/", rls);
        if (this.directWrite)
        {
            this.addPart("/word/glossary/document.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.document.glossary+xml").add(glossaryDocument);
        }
        else
        {
            org.milato.Document xdoc = DocumentHelper.createDocument();
            xdoc.add(glossaryDocument);
            this.writeXmlFile(glossaryDir + File.separator + "document.xml", xdoc);
            this.contentTypes.addAltPair("/word/glossary/document.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.document.glossary+xml");
        }

        // The glossary relationship belongs to the main document's relationships, not to rls.
        this.documentRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/glossaryDocument", "glossary/document.xml", null);
        this.writeRelationships(glossaryDir, "document.xml", rls);
    }

    /**
     * Writes a fixed settings part for the glossary. Each part is added either directly or as a
     * file with a content-type override, so exactly one of the two routes registers it.
     */
    private void writeSettings(String partRootPath, Relationships relationships)
    {
        Element settings = this.createWordElement("settings");
        settings.add(this.officeNs);
        settings.add(this.relationshipNs);
        settings.add(this.mathNs);
        settings.add(this.vmlNs);
        Element settingElement = this.addWordElement(settings, "view");
        this.addWordAttribute(settingElement, "val", "normal");
        this.addWordElement(settings, "bordersDoNotSurroundHeader");
        this.addWordElement(settings, "bordersDoNotSurroundFooter");
        settingElement = this.addWordElement(settings, "defaultTabStop");
        // defaultTabStop is in twentieths of a point: 420 gives 21 pt.
        this.addWordAttribute(settingElement, "val", Integer.toString(420));
        settingElement = this.addWordElement(settings, "drawingGridVerticalSpacing");
        // This value is also in twentieths of a point: 156 gives 7.8 pt.
        this.addWordAttribute(settingElement, "val", Integer.toString(156));
        settingElement = this.addWordElement(settings, "displayHorizontalDrawingGridEvery");
        this.addWordAttribute(settingElement, "val", "0");
        settingElement = this.addWordElement(settings, "displayVerticalDrawingGridEvery");
        this.addWordAttribute(settingElement, "val", Integer.toString(2));
        settingElement = this.addWordElement(settings, "characterSpacingControl");
        this.addWordAttribute(settingElement, "val", "compressPunctuation");
        Element compat = this.addWordElement(settings, "compat");
        this.addWordElement(compat, "spaceForUL");
        this.addWordElement(compat, "balanceSingleByteDoubleByteWidth");
        this.addWordElement(compat, "ulTrailSpace");
        this.addWordElement(compat, "doNotExpandShiftReturn");
        this.addWordElement(compat, "adjustLineHeightInTable");
        this.addWordElement(compat, "useFELayout");
        Element compatSetting = this.addWordElement(compat, "compatSetting");
        this.addWordAttribute(compatSetting, "name", "compatibilityMode");
        this.addWordAttribute(compatSetting, "uri", "http://schemas.microsoft.com/office/word");
        this.addWordAttribute(compatSetting, "val", "14");
        if (this.directWrite)
        {
            this.addPart("/word/glossary/settings.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml").add(settings);
        }
        else
        {
            org.milato.Document xdoc = DocumentHelper.createDocument();
            xdoc.add(settings);
            this.writeXmlFile(partRootPath + File.separator + "settings.xml", xdoc);
            this.contentTypes.addAltPair("/word/glossary/settings.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml");
        }

        relationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings", "settings.xml", null);
    }

    /**
     * Writes the glossary styles. charUnits stays true only while the charStack styles are
     * written, and it is reset before the placeholder style.
     */
    private void writeStyles(String partRootPath, Relationships relationships)
    {
        Element style = this.createWordElement("styles");
        style.add(this.relationshipNs);
        this.writeDocDefaults(style);
        short[] buf = (short[])this.pageSource.getAt(50, 2);
        AttributeSet2 attrs = new AttributeSet2(buf);
        this.charStack.put(0, attrs);
        buf = (short[])this.pageSource.getAt(50, 12);
        attrs = new AttributeSet2(buf);
        this.charStack.put(10, attrs);
        this.charUnits = true;
        // Keys 0 and 10 were just put, so at least these two styles are written.
        int[] keys = this.charStack.keys();
        int[] keyArray = keys;
        int keyCount = keys.length;

        for (int k = 0; k < keyCount; ++k)
        {
            int key = keyArray[k];
            this.writeStyle(style, key);
        }

        this.charUnits = false;
        // This character style greys placeholder text. Its styleId "a3" is the rStyle used in
        // every glossary run.
        Element nStyle = this.addWordElement(style, "style");
        Element n = this.addWordElement(nStyle, "name");
        this.addWordAttribute(n, "val", "Placeholder Text");
        n = this.addWordElement(nStyle, "basedOn");
        this.addWordAttribute(n, "val", "10");
        this.addWordAttribute(nStyle, "type", "character");
        n = this.addWordElement(nStyle, "rPr");
        n = this.addWordElement(n, "color");
        this.addWordAttribute(n, "val", "808080");
        this.addWordAttribute(nStyle, "styleId", "a3");
        if (this.directWrite)
        {
            this.addPart("/word/glossary/styles.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml").add(style);
        }
        else
        {
            org.milato.Document xdoc = DocumentHelper.createDocument();
            xdoc.add(style);
            this.writeXmlFile(partRootPath + File.separator + "styles.xml", xdoc);
            this.contentTypes.addAltPair("/word/glossary/styles.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml");
        }

        relationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles", "styles.xml", null);
    }

    /**
     * Replaces every bookmark and field collection, so nothing carries over from an earlier call.
     * loadBookmarks must run before the caret is added, so that "_GoBack" ends up last.
     */
    public void resetBookmarks()
    {
        this.bookmarkStartPositions = new Vector();
        this.bookmarkEndPositions = new Vector();
        this.bookmarkNames = new Vector();
        this.bookmarkEndNames = new Vector();
        this.bookmarkIdMap = new Hashtable();
        this.headList = new Vector();
        this.footList = new Vector();
        this.docFieldStartPositions = new Vector();
        this.columnList = new Vector();
        this.docFieldStartItems = new Vector();
        this.borderRowList = new Vector();
        this.docFieldRanges = new Hashtable();
        this.bookmarkIds = new Vector();
        this.loadBookmarks(63);
        if (this.bookmarkSource != null)
        {
            CaretState caret = this.bookmarkSource.getCaret();
            if (caret != null)
            {
                long cls = caret.getStart();
                long cle = caret.getEnd();
                // A selection is recorded only when both ends are non-negative. The ends are
                // ordered so the start is never after the end.
                if (cls >= 0L && cle >= 0L)
                {
                    if (cls <= cle)
                    {
                        this.bookmarkStartPositions.addElement(cls);
                        this.bookmarkEndPositions.addElement(cle);
                    }
                    else
                    {
                        this.bookmarkStartPositions.addElement(cle);
                        this.bookmarkEndPositions.addElement(cls);
                    }

                    this.bookmarkNames.addElement("_GoBack");
                    this.bookmarkEndNames.addElement("_GoBack");
                    this.hasAnnotations = true;
                }
            }
        }
    }

    /**
     * Sorts the range marks for the flag into comment ranges (type 7), document fields (type 8)
     * and bookmarks (everything else). An exception is logged, and the lists keep whatever was
     * added before it.
     */
    private void loadBookmarks(int flag)
    {
        try
        {
            if (this.pageSource == null)
                return;

            int count = this.pageSource.getFlags(flag);
            if (count < 1)
                return;

            Object[] bookmarks = this.pageSource.getAllAsArray(flag);

            // Only the first count entries are read, and null entries are skipped.
            for (int i = 0; i < count; ++i)
            {
                app.ui.shape.ShapeElement cs = (app.ui.shape.ShapeElement) bookmarks[i];
                if (cs != null)
                {
                    int type = cs.getType();
                    long s = CellStyle2.toOffset(cs.getStart());
                    long e = CellStyle2.toOffset(cs.getEnd());

                    // A collapsed range whose offset lies in the half-open span between the two
                    // constants is also recorded as an id.
                    if (s == e && s >= 1152921504606846976L && s < 3458764513820540928L)
                        this.bookmarkIds.addElement(s);

                    String tag = cs.getName();
                    if (type == 7)
                    {
                        this.hasComments2 = true;
                        this.headList.addElement(s);
                        this.footList.addElement(e);
                    }
                    else if (type == 8)
                    {
                        this.hasOpenDocFields = true;
                        this.docFieldStartPositions.addElement(s);
                        this.columnList.addElement(e);
                        this.docFieldStartItems.addElement(cs);
                        this.borderRowList.addElement(cs);
                    }
                    else
                    {
                        // Type 14 bookmarks get the "_14" prefix, so they stay apart from ordinary
                        // bookmarks with the same name.
                        if (type == 14)
                            tag = "_14" + tag;

                        this.bookmarkStartPositions.addElement(s);
                        this.bookmarkEndPositions.addElement(e);
                        this.bookmarkNames.addElement(tag);
                        this.bookmarkEndNames.addElement(tag);
                    }
                }
            }

            // This overwrites any earlier value. It is true only if this call, or an earlier one
            // since the reset, left bookmarks.
            this.hasAnnotations = this.bookmarkStartPositions.size() > 0;
        }
        catch (Exception ex)
        {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Turns each valid link entry into an OLE_LINKn bookmark plus a LINK field. Entries must have
     * five values: the bookmark start and end, the field start and end, and the display type. Both
     * ranges must be non-empty and start at an offset of at least zero. Entries that fail these
     * checks use up no link number.
     */
    public void loadOleLinks()
    {
        try
        {
            CommentManager mgr = (CommentManager) CellStyle2.getService(1);
            Vector marks = mgr.getRangeEntries();
            int count = marks.size();
            if (count <= 0)
                return;

            this.fieldStartPositions = new Vector(count);
            this.drawList = new Vector(count);
            this.fieldEndPositions = new Vector(count);
            this.fieldCharQueue = new IntList(count);
            int linkIndex = 1;
            // This count is taken once. When no bookmarks existed beforehand, every link takes the
            // unchecked branch, and the numbering alone keeps those names distinct.
            int bookmarkCount = this.bookmarkNames.size();

            for (int i = 0; i < count; ++i)
            {
                long[] mark = (long[]) marks.elementAt(i);
                if (mark == null)
                    return;

                if (mark.length == 5 && mark[1] > mark[0] && mark[3] > mark[2] && mark[0] > -1L && mark[2] > -1L)
                {
                    String name = "OLE_LINK".concat(String.valueOf(linkIndex++));
                    int j;
                    if (bookmarkCount != 0)
                    {
                        // len is fixed for this mark, but it includes links added for earlier
                        // marks, so those names are avoided too.
                        int len = this.bookmarkNames.size();

                        // pick a name no bookmark uses yet, then add it as a bookmark
                        for (j = 0; j < len; ++j)
                        {
                            if (name.equalsIgnoreCase((String) this.bookmarkNames.elementAt(j)))
                            {
                                name = "OLE_LINK".concat(String.valueOf(linkIndex++));
                                // Setting j to -1 restarts the scan at 0 with the new name. The
                                // bookmark is added only after a full pass finds no
                                // case-insensitive clash.
                                j = -1;
                            }
                            else if (j == len - 1)
                            {
                                this.bookmarkStartPositions.addElement(mark[0]);
                                this.bookmarkEndPositions.addElement(mark[1]);
                                this.bookmarkNames.addElement(name);
                                this.bookmarkEndNames.addElement(name);
                            }
                        }
                    }
                    else
                    {
                        this.bookmarkStartPositions.addElement(mark[0]);
                        this.bookmarkEndPositions.addElement(mark[1]);
                        this.bookmarkNames.addElement(name);
                        this.bookmarkEndNames.addElement(name);
                        this.hasAnnotations = true;
                    }

                    // Field start, field end, name and display type are appended together.
                    // writeOleLinkField relies on this shared index.
                    this.fieldStartPositions.addElement(mark[2]);
                    this.drawList.addElement(mark[3]);
                    this.fieldEndPositions.addElement(name);
                    j = (int) mark[4];
                    this.fieldCharQueue.add(j);
                }
            }

            if (this.fieldStartPositions.size() > 0)
                this.charStylesEnabled = true;
        }
        catch (Exception e)
        {
            this.charStylesEnabled = false;
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Called with type 0 at a field start and type 1 at a field end. Each position is consumed
     * once: it is removed before the field code is written, so a repeat call at the same offset
     * writes nothing.
     */
    private void writeOleLinkAt(Element pRoot, CellRef run, long p, int type)
    {
        int len;
        if (type == 0)
        {
            len = this.fieldStartPositions.size();

            for (int i = 0; i < len; ++i)
            {
                if (p == ((Long) this.fieldStartPositions.elementAt(i)).longValue())
                {
                    this.fieldStartPositions.removeElementAt(i);
                    this.writeOleLinkField(pRoot, run, i, 0);
                    return;
                }
            }
        }
        else if (type == 1)
        {
            len = this.drawList.size();

            for (int i = 0; i < len; ++i)
            {
                if (p == ((Long) this.drawList.elementAt(i)).longValue())
                {
                    this.drawList.removeElementAt(i);
                    this.writeOleLinkField(pRoot, run, i, 1);
                    return;
                }
            }
        }

    }

    /**
     * At a start, the name and display type are read and removed at the same index as the start
     * position, which keeps those three lists aligned. At an end, only the closing fldChar is
     * written.
     */
    private void writeOleLinkField(Element pRoot, CellRef run, int index, int type)
    {
        String linkToObjectName;
        if (type == 0)
        {
            linkToObjectName = (String) this.fieldEndPositions.elementAt(index);
            int displayType = this.fieldCharQueue.get(index);
            this.fieldEndPositions.removeElementAt(index);
            this.fieldCharQueue.removeAt(index);
            StringBuffer instr = new StringBuffer("LINK Word.Document.8 \"");
            StringBuffer tempStr = new StringBuffer();
            int len = this.rootName.length();

            char ch;
            for (int i = 0; i < len; ++i)
            {
                ch = this.rootName.charAt(i);
                // Backslashes in the path are doubled, so they survive as literal characters
                // inside the quoted field argument.
                if (ch == '\\')
                    tempStr.append('\\');

                tempStr.append(ch);
            }

            instr.append(tempStr);
            instr.append("\" ");
            instr.append(linkToObjectName);
            // Display type 1 adds the \r switch. Every other value adds \t.
            if (displayType == 1)
                instr.append(" \\a \\r");
            else
                instr.append(" \\a \\t");

            this.createFldChar(pRoot, run, "begin", false);
            this.addWordElement(this.addWordElement(pRoot, "r"), "instrText").addText(instr.toString());
            this.createFldChar(pRoot, run, "separate", false);
        }
        else
        {
            if (type != 1)
                return;

            this.createFldChar(pRoot, run, "end", false);
            // Once every pending end is consumed, OLE link handling switches off.
            if (this.drawList.size() == 0)
                this.charStylesEnabled = false;
        }

    }

    /**
     * Writes the begin, instruction and separate parts of a HYPERLINK field, then the display
     * text. Only these parts are emitted here. When no target resolves, only the text is written
     * and no field starts.
     */
    private void writeHyperlink(Element pRoot, CellRef run, long position, String address, BorderState hlink, long endPosition)
    {
        try
        {
            String sID = hlink.getTarget(hlink.getAddress(), this.fileName);
            if (sID == null)
            {
                if (address.length() > 0)
                    this.writeText(pRoot, run, position, address, endPosition);

                return;
            }

            // The link and run are kept in fields after this method returns.
            this.bold = true;
            this.context = hlink;
            this.borderStyle = run;
            String instr = "";
            int type = hlink.getLinkType();
            String nm = hlink.getTooltip();
            if (type == 0 || type == 2)
            {
                String rawAddress = hlink.getRawAddress();
                // A raw address starting with "#" and containing no dot is handled as an
                // in-document anchor (type 1).
                if (rawAddress.startsWith("#") && rawAddress.indexOf(".") < 0)
                    type = 1;
            }

            String anchor;
            if (type != 0 && type != 2)
            {
                if (type == 1)
                {
                    int ah = hlink.getAnchorType();
                    if (ah == 1)
                    {
                        sID = hlink.getBookmarkName();
                        if (sID == null && hlink.getAnchorIndex() == 0)
                            sID = "_Top";
                    }
                    else if (ah != 0 && ah != 2)
                    {
                        sID = " ";
                    }

                    // A single space stands in for any missing anchor, so the \l argument is never
                    // empty.
                    if (sID == null || sID.length() == 0)
                        sID = " ";

                    instr = "HYPERLINK  \\l \"" + sID + "\"";
                }
                else if (type == 3)
                {
                    anchor = sID.toLowerCase();
                    // "mailto:" is added only when it does not already appear anywhere in the
                    // target, ignoring case.
                    if (anchor.indexOf("mailto:") < 0)
                        instr = "HYPERLINK \"mailto:" + sID + "\"";
                    else
                        instr = "HYPERLINK \"" + sID + "\"";
                }
            }
            else
            {
                // local paths get their backslashes doubled inside the field code
                if (!this.startsWithIgnoreCase(sID, "http:") && !this.startsWithIgnoreCase(sID, "www.") && sID.indexOf('\\') != -1)
                {
                    StringBuffer tempStr = new StringBuffer();
                    int len = sID.length();

                    char ch;
                    for (int i = 0; i < len; ++i)
                    {
                        ch = sID.charAt(i);
                        if (ch == '\\')
                            tempStr.append('\\');

                        tempStr.append(ch);
                    }

                    sID = tempStr.toString();
                }

                int c = sID.indexOf(0);
                // The target is cut at the first NUL. A NUL at index 0 leaves the string
                // unchanged.
                if (c > 0)
                    sID = sID.substring(0, c);

                instr = "HYPERLINK \"" + sID + "\"";
            }

            // Straight and curly quotes and backslashes in the screen tip get a backslash before
            // them. For example, a"b becomes a\"b inside the \o argument.
            if (nm != null && nm.length() > 0)
            {
                StringBuffer tempStr = new StringBuffer();
                int len = nm.length();

                for (int i = 0; i < len; ++i)
                {
                    char ch = nm.charAt(i);
                    if (ch != '“' && ch != '”' && ch != '"' && ch != '\\')
                        tempStr.append(ch);
                    else
                    {
                        tempStr.append('\\');
                        tempStr.append(ch);
                    }
                }

                instr = instr + " " + "\\o" + " " + "\"" + tempStr.toString() + "\"";
            }

            this.createFldChar(pRoot, run, "begin", false);
            Element r = this.addWordElement(pRoot, "r");
            // While ctrlPropsPending is set, the instruction is written as deleted text.
            Element text = this.addWordElement(r, this.ctrlPropsPending ? "delInstrText" : "instrText");
            text.addText(instr);
            this.createFldChar(pRoot, run, "separate", false);
            if (address.length() > 0)
                this.writeText(pRoot, run, position, address, endPosition);

        }
        catch (Exception e)
        {
            ObjectLayouter.logException(e);
        }

    }

    /**
     * Compares the prefix one character at a time after lowercasing each character. An empty
     * comparisonString always matches. cType counts up from 0 while i only bounds the number of
     * comparisons.
     */
    private boolean startsWithIgnoreCase(String s, String comparisonString)
    {
        if (s.length() < comparisonString.length())
            return false;
        int cType = 0;

        for (int i = comparisonString.length(); --i >= 0; ++cType)
            if (Character.toLowerCase(s.charAt(cType)) != Character.toLowerCase(comparisonString.charAt(cType)))
                return false;

        return true;
    }

	private boolean fullReplace;

	private Vector anchorMapList;

	// Returns the hyperlink pointer of the object at the run, or Integer.MAX_VALUE when none is written.
	private int hyperlinkPointerOf(CellRef element, long offset) {
		try {
			int objectIndex = textRange.getObjectIndex(element);
			// -2 is the "no object at this run" result of getObjectIndex.
			if (objectIndex == -2) {
				return Integer.MAX_VALUE;
			}
			ISolidObject object = (ISolidObject)pageSource.getValue(49, objectIndex);
			if (object== null)
				return Integer.MAX_VALUE;

			if (object.getParentObject() != null)
				return Integer.MAX_VALUE;

			int objectType = object.getObjectType();
			if (object.getLayoutType() != 6)
				return Integer.MAX_VALUE;

			if (inLevelOverride)
				return Integer.MAX_VALUE;

			switch (objectType) {
			case 0:
			case 8:
			case 24:
				// For rotated objects of kinds 0, 8 and 24, the pointer is kept only when offset
				// is at or above this threshold. Unrotated objects always keep it.
				if (object.getRotateAngle() != 0.0F
						&& offset < 3458764513820540928L) {
					return Integer.MAX_VALUE;
				} else {
					return object.getHyperLinkPointer();
				}
			case 1:
				if (object.getRotateAngle() != 0.0F) {
					return Integer.MAX_VALUE;
				}

				// Kind 1 keeps its pointer only when it is unrotated and its layout kind is 3.
				if (ObjectLayouter.getObjectKind(object) != 3) {
					return Integer.MAX_VALUE;
				}

				return object.getHyperLinkPointer();
			case 2:
				return object.getHyperLinkPointer();
			case 7:
			case 18:
			case 21:
			case 22:
			case 28:
				return Integer.MAX_VALUE;
			case 3:
			case 4:
			case 5:
			case 6:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 16:
			case 17:
			case 19:
			case 20:
			case 23:
			case 25:
			case 26:
			default:
				return object.getHyperLinkPointer();
			case 15:
			case 27:
				if (object.getRotateAngle() != 0.0F) {
					return Integer.MAX_VALUE;
				} else {
					return object.getHyperLinkPointer();
				}
			}
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Writes straight to the stream only at top level (defaultDepth 0) with a writer present; in
	 * every other case the child goes into the parent tree, so nesting order is kept.
	 */
	private void appendElement(Element parent, Element child, String displacedBy,
			EXMLWriter writer) throws Exception {
		// The displacedByCustomXml attribute is set only when displacedBy has text.
		if(ColorParser.hasText(displacedBy)){
			addWordAttribute(child, "displacedByCustomXml", displacedBy);
		}

		if(writer != null && defaultDepth == 0){
			writer.write(child);
		}else{
			parent.add(child);
		}
	}

	// Writes the bookmark, comment, permission and document field markers lying at the given position.
	private void emitRangeMarkers(Element parent, CellRef element, long start,
			long end, String displadep, EXMLWriter parentWriter, boolean atf) {
		try {
			Element marker;
			int index;
			if (hasAnnotations) {
				for (index = 0; index < bookmarkStartPositions.size(); ++index) {
					long position = ((Long) bookmarkStartPositions.get(index))
							.longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						String name = (String) bookmarkNames.get(index);
						marker = createWordElement("bookmarkStart");
						// Bookmark, permission and document field ids all come from the one
						// commentCount counter, so they never collide within a part.
						addWordAttribute(marker, "id", Integer.toString(this.commentCount));
						addWordAttribute(marker, "name", name);
						appendElement(parent, marker, displadep, parentWriter);
						bookmarkStartPositions.remove(index);
						bookmarkNames.remove(index);
						// The name-to-id map lets the matching bookmarkEnd reuse this id.
						bookmarkIdMap.put(name, new Integer(commentCount));
						++this.commentCount;
						// the next entry moved into this index
						--index;
					}
				}

				for (index = 0; index < bookmarkEndPositions.size(); ++index) {
					long position = ((Long) bookmarkEndPositions.get(index))
							.longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						Integer id = (Integer) bookmarkIdMap
								.get(bookmarkEndNames.get(index));
						// An end whose name never got a start writes nothing, but it is still
						// consumed.
						if (id != null) {
							Element endMarker = createWordElement("bookmarkEnd");
							addWordAttribute(endMarker, "id", id.toString());
							appendElement(parent, endMarker, displadep, parentWriter);
						}

						bookmarkEndPositions.remove(index);
						bookmarkEndNames.remove(index);
						// The flag clears only when the end list is empty. Leftover starts are not
						// checked.
						if (bookmarkEndPositions.size() == 0) {
							hasAnnotations = false;
						}
						--index;
					}
				}
			}

			if (hasComments) {
				for (index = 0; index < borderList.size(); ++index) {
					long position = ((Long) borderList.get(index)).longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						String id = (String) commentIdNames.remove(index);
						// A true anchor flag suppresses commentRangeStart, but the id and position
						// are still consumed.
						if (!((Boolean) anchors.remove(index)).booleanValue()) {
							marker = createWordElement("commentRangeStart");
							addWordAttribute(marker, "id", id);
							appendElement(parent, marker, displadep, parentWriter);
						}

						borderList.remove(index);
						--index;
					}
				}

				for (index = 0; index < commentEndPositions.size(); ++index) {
					// Comment end positions are stored one past the last character, hence the -1.
					long position = ((Long) commentEndPositions.get(index))
							.longValue() - 1;
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						String id = (String) commentEndIds.remove(index);
						if (!((Boolean) collapsedMarks.remove(index))
								.booleanValue()) {
							marker = createWordElement("commentRangeEnd");
							addWordAttribute(marker, "id", id);
							appendElement(parent, marker, displadep, parentWriter);
						}

						// The commentReference run is written even when commentRangeEnd was
						// suppressed.
						Element reference = createRun(parent, element);
						reference = addWordElement(reference, "commentReference");
						addWordAttribute(reference, "id", id);
						commentEndPositions.remove(index);
						if (commentEndPositions.size() == 0) {
							hasComments = false;
						}
						--index;
					}
				}
			}

			if (hasComments2) {
				for (index = 0; index < headList.size(); ++index) {
					long position = ((Long) headList.get(index)).longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						marker = createWordElement("permStart");
						this.currentPermId = Integer.toString(commentCount);
						addWordAttribute(marker, "id", currentPermId);
						addWordAttribute(marker, "edGrp", "everyone");
						appendElement(parent, marker, displadep, parentWriter);
						headList.remove(index);
						++this.commentCount;
						--index;
					}
				}

				for (index = 0; index < footList.size(); ++index) {
					long position = ((Long) footList.get(index)).longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						// permEnd pairs with the most recent permStart only, since currentPermId
						// holds a single id and is cleared after each end.
						if (ColorParser.hasText(this.currentPermId)) {
							marker = createWordElement("permEnd");
							addWordAttribute(marker, "id", this.currentPermId);
							appendElement(parent, marker, displadep, parentWriter);
						}

						footList.remove(index);
						this.currentPermId = null;
						if (footList.size() == 0) {
							hasComments2 = false;
						}
						--index;
					}
				}
			}

			if (this.hasOpenDocFields) {
				for (index = 0; index < docFieldStartPositions.size(); ++index) {
					long position = ((Long) docFieldStartPositions.get(index))
							.longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						app.ui.shape.ShapeElement item = (app.ui.shape.ShapeElement) docFieldStartItems.remove(index);
						Element extList = createWordElement("extLst");
						// writeDocFieldStart reads commentCount before the increment below, so the
						// stored id equals the one written.
						writeDocFieldStart(extList, item);
						appendElement(parent, extList, displadep, parentWriter);
						docFieldStartPositions.remove(index);
						++this.commentCount;
						--index;
					}
				}

				for (index = 0; index < columnList.size(); ++index) {
					long position = ((Long) columnList.get(index)).longValue();
					if (position == start
							&& (atf || defaultDepth == 0 || position != end - 1)) {
						// borderRowList runs parallel to columnList. The id was recorded by
						// writeDocFieldStart, and an item without one writes no dfEnd.
						app.ui.shape.ShapeElement item = (app.ui.shape.ShapeElement) borderRowList.remove(index);
						String id = (String) docFieldIds.get(item);
						if(ColorParser.hasText(id)){
							marker = createWordElement("extLst");
							Element ext = addWordElement(marker, "ext");
							Element fieldEnd = addWordElement(ext, "dfEnd");
							addWordAttribute(fieldEnd, "id", id);
							appendElement(parent, marker, displadep, parentWriter);
						}

						columnList.remove(index);
						if (columnList.size() == 0) {
							this.hasOpenDocFields = false;
						}
						--index;
					}
				}
			}
		} catch (Exception e) {
			// Markers already written stay written; the remaining matches are kept for a later
			// call.
			e.printStackTrace();
		}

	}

	private void writeDocFieldStart(Element parent, app.ui.shape.ShapeElement item) {
		Element ext = addWordElement(parent, "ext");
		Element fieldStart = addWordElement(ext, "dfStart");
		String id = Integer.toString(this.commentCount);
		addWordAttribute(fieldStart, "id", id);
		// The first character of the name is dropped; an empty name throws here.
		addWordAttribute(fieldStart, "name", item.getName().substring(1));
		addWordAttribute(fieldStart, "hide", Boolean.toString(item.isPrinted()));
		addWordAttribute(fieldStart, "print", Boolean.toString(item.isPrintable()));
		addWordAttribute(fieldStart, "readOnly", Boolean.toString(item.isLocked()));
		String[] texts = item.getTextList(docModel);
		if (texts != null) {
			Element textList = addWordElement(fieldStart, "dfTextList");

			Element text;
			for (int index = 0; index < texts.length; ++index) {
				text = addWordElement(textList, "dfText");
				text.addText(texts[index]);
			}
		}

		docFieldIds.put(item, id);
	}

	/**
	 * Rebuilds the document-wide field-character lists for kind 64. The parallel lists are
	 * objectList (positions), bulletIdMap (19/20/21 char types), charStyleSet (field types) and
	 * bookmarkList3 (locked flags).
	 */
	public void reset() {
		this.attrCache = new Hashtable();
		this.anchorList = new Vector();
		this.fieldRangeTypes = new IntList();
		this.endPositions = new IntList();
		this.childContainers = new Vector();
		this.objectList = new Vector();
		this.bulletIdMap = new IntList();
		this.charStyleSet = new IntList();
		this.bookmarkList3 = new Vector();
		this.extraElements = new Vector();
		this.buildFieldRanges(this.objectList, this.bulletIdMap,
				this.charStyleSet, this.bookmarkList3, 64);
	}

	// Collects the begin (19), separator (20) and end (21) positions of the fields of the given kind.
	private void buildFieldRanges(Vector objList, IntList typeList,
			IntList levelList, Vector flagList, int si) {
		try {
			if (pageSource == null) {
				return;
			}

			int total = pageSource.getRowLength(si);
			if (total < 1) {
				return;
			}

			int num = 0;
			long start = -1L;
			long separator = -1L;
			long end = -1L;
			CharInfo info = null;
			boolean locked = false;
			int insertAt = -1;
			int count = -1;
			Object[] objects = pageSource.getRow(si);
			for(int m=0;m<total;m++){
				info = (CharInfo) objects[m];

				if (info != null) {
					num = info.getFieldType();
					locked = info.isLocked();
					start = docModel.getPosition(info.getStartId());
					// Separator and end are stored as the positions of their own mark characters.
					// For example, start 10, separator 15 and end 20 record 10, 14 and 19.
					separator = docModel.getPosition(info.getSeparatorId()) - 1;
					end = docModel.getPosition(info.getEndId()) - 1;
					// A three-mark field needs start < separator < end and a non-negative start.
					if (end > separator && separator > start && start >= 0) {
						count = objList.size();

						// The search needs at least two entries. It inserts before the first entry
						// when the field ends before it, or between two entries when the field
						// fits strictly between them. Otherwise, including with fewer than two
						// entries, the marks are appended.
						for (int i = 0; i < count - 1; ++i) {
							long current = (Long) objList.elementAt(i);
							long next = (Long) objList.elementAt(i + 1);
							if (i == 0 && end < current) {
								insertAt = i;
								break;
							}

							if (start > current && end < next) {
								insertAt = i + 1;
								break;
							}
						}

						if (insertAt >= 0) {
							objList.insertElementAt(Long.valueOf(start), insertAt);
							typeList.insert(19, insertAt);
							levelList.insert(num, insertAt);
							flagList.insertElementAt(Boolean.valueOf(locked),
									insertAt);
							objList.insertElementAt(Long.valueOf(separator),
									insertAt + 1);
							typeList.insert(20, insertAt + 1);
							levelList.insert(num, insertAt + 1);
							flagList.insertElementAt(Boolean.valueOf(locked),
									insertAt + 1);
							objList.insertElementAt(Long.valueOf(end),
									insertAt + 2);
							typeList.insert(21, insertAt + 2);
							levelList.insert(num, insertAt + 2);
							flagList.insertElementAt(Boolean.valueOf(locked),
									insertAt + 2);
						} else {
							objList.addElement(Long.valueOf(start));
							objList.addElement(Long.valueOf(separator));
							objList.addElement(Long.valueOf(end));
							typeList.add(19);
							typeList.add(20);
							typeList.add(21);
							levelList.add(num);
							levelList.add(num);
							levelList.add(num);
							flagList.addElement(Boolean.valueOf(locked));
							flagList.addElement(Boolean.valueOf(locked));
							flagList.addElement(Boolean.valueOf(locked));
						}

						// Only three-mark fields are cached by start position.
						attrCache.put(Long.valueOf(start), info);
					} else if (DocUtil.allowsNoSeparator(num) && separator < 0
							&& end > start && start >= 0) {
						count = objList.size();

						for (int index = 0; index < count - 1; ++index) {
							long current = (Long) objList.elementAt(index);
							long next = (Long) objList
									.elementAt(index + 1);
							if (index == 0 && end < current) {
								insertAt = index;
								break;
							}

							if (start > current && end < next) {
								insertAt = index + 1;
								break;
							}
						}

						if (insertAt >= 0) {
							objList.insertElementAt(Long.valueOf(start), insertAt);
							typeList.insert(19, insertAt);
							levelList.insert(num, insertAt);
							flagList.insertElementAt(Boolean.valueOf(locked),
									insertAt);
							objList.insertElementAt(Long.valueOf(end),
									insertAt + 1);
							typeList.insert(21, insertAt + 1);
							levelList.insert(num, insertAt + 1);
							flagList.insertElementAt(Boolean.valueOf(locked),
									insertAt + 1);
						} else {
							objList.addElement(Long.valueOf(start));
							objList.addElement(Long.valueOf(end));
							typeList.add(19);
							typeList.add(21);
							levelList.add(num);
							levelList.add(num);
							flagList.addElement(Boolean.valueOf(locked));
							flagList.addElement(Boolean.valueOf(locked));
						}
					}

					// Reset per record so the next field starts a fresh search.
					insertAt = -1;
				}
			}
		} catch (Exception e) {
			ObjectLayouter.logException(e);
		}

	}

	/**
	 * Selects the marks within [start, end) and resets the cursors. Conversion is switched on only
	 * when at least two marks fall inside. With fewer than two marks in the whole document, the
	 * earlier selection is left as it was.
	 */
	public void prepareRange(long start, long end) {
		try {
			convertMode = false;
			int num = objectList.size();
			if (num < 2) {
				return;
			}

			this.anchorList.clear();
			this.fieldRangeTypes.clear();
			this.endPositions.clear();
			this.childContainers.clear();
			this.colIndex = 0;
			this.columnCount = 0;
			this.extraElements.clear();
			long tmp = -1L;

			for (int i = 0; i < num; ++i) {
				tmp = ((Long) objectList.elementAt(i)).longValue();
				if (tmp >= start && tmp < end) {
					anchorList.addElement(Long.valueOf(tmp));
					tmp = this.bulletIdMap.get(i);
					fieldRangeTypes.add((int) tmp);
					tmp = this.charStyleSet.get(i);
					endPositions.add((int) tmp);
					childContainers.addElement((Boolean) bookmarkList3.elementAt(i));
				}
			}

			if (this.anchorList.size() >= 2) {
				convertMode = true;
			}
		} catch (Exception e) {
			convertMode = false;
			ObjectLayouter.logException(e);
		}
	}

	// Writes the text, splitting it at the field character positions prepared by prepareRange.
	private void writeRange(Element element, CellRef trackRef, long offset, String text,
			long end) throws Exception {
		if (colIndex >= anchorList.size()) {
			convertMode = false;
			writeTextWithMarks(element,  trackRef, offset, text, end);
		} else {
			long anchor = ((Long) anchorList.elementAt(colIndex)).longValue();
			if (offset == anchor) {
				int charType = fieldRangeTypes.get(colIndex);
				int fieldType = this.endPositions.get(colIndex);
				boolean locked = ((Boolean) this.childContainers.elementAt(colIndex))
						.booleanValue();
				if (charType == 19) {
					++columnCount;
					currentField = new FieldState(true);
					currentField.fieldType = fieldType;
					currentField.kind = 19;
					currentField.start = offset;
					extraElements.addElement(currentField);
					writeFieldBegin(element, trackRef, offset, locked);
				} else if (charType == 20) {
					flushFieldText(element, trackRef, offset);
					writeFieldSeparate(element, trackRef);
				} else if (charType == 21) {
					// Range markers lying on the end character are emitted before fldChar end so
					// they fall inside the field.
					emitRangeMarkers(element, trackRef, offset, -1L, (String) null,
							(EXMLWriter) null, false);
					writeFieldEnd(element, trackRef);
				}

				++colIndex;
				++offset;
				text = text.substring(1);
				if (colIndex == anchorList.size()) {
					convertMode = false;
				}
			} else {
				int length;
				if (offset < anchor) {
					length = text.length();
					long textEnd = offset + length;
					if (textEnd <= anchor) {
						writeFieldText(element, trackRef, offset, text, end);
						return;
					}

					if (textEnd > anchor) {
						length = (int) (anchor - offset);
						writeFieldText(element, trackRef, offset, text
								.substring(0, length), end);
						text = text.substring(length);
						offset += length;
					}
				} else if (offset > anchor) {
					// Text that starts past the current mark is written whole, and only one mark
					// is skipped.
					if (colIndex >= anchorList.size() - 1) {
						writeTextWithMarks(element, trackRef, offset, text, end);
						convertMode = false;
						return;
					}

					writeTextWithMarks(element, trackRef, offset, text, end);
					++colIndex;
					return;
				}
			}

			if (text.length() > 0) {
				writeRange(element, trackRef, offset, text, end);
			}
		}
	}

	/**
	 * The fldLock flag follows the locked flag. Form field types 131 to 134 get their data inside
	 * the begin fldChar.
	 */
	private void writeFieldBegin(Element parent, CellRef trackRef, long offset, boolean locked) {
		emitRangeMarkers(parent, trackRef, offset, -1L, (String) null, (EXMLWriter) null, false);
		if (DocUtil.isComplexField(currentField.fieldType) || DocUtil.isFormField(currentField.fieldType)) {
			Element fldChar = this.createFldChar(parent, trackRef, "begin", locked);
			if (currentField.fieldType == 131) {
				writeTextFormField(fldChar, offset);
			} else if (currentField.fieldType == 132) {
				writeCheckBoxFormField(fldChar, offset);
			} else if (currentField.fieldType == 133) {
				writeDropDownFormField(fldChar, offset);
			} else if (currentField.fieldType == 134) {
				writeFieldData(fldChar, offset);
			}
		}

	}

	/**
	 * extraElements is a stack of open fields with columnCount as its depth. Separate and end
	 * always act on the innermost field.
	 */
	private void writeFieldSeparate(Element parent, CellRef element) {
		if (columnCount > 0) {
			currentField = (FieldState) extraElements
					.elementAt(columnCount - 1);
			currentField.kind = 20;
			if (DocUtil.isComplexField(currentField.fieldType)
					|| currentField.fieldType == 60
					|| currentField.fieldType == 131) {
				// Only complex fields and types 60 and 131 get a separate fldChar.
				createFldChar(parent, element, "separate", false);
			}
		}

	}

	private void writeFieldEnd(Element parent, CellRef element) {
		if (columnCount > 0) {
			currentField = (FieldState) extraElements
					.elementAt(columnCount - 1);
			if (DocUtil.isComplexField(currentField.fieldType)
					|| DocUtil.isFormField(currentField.fieldType)) {
				createFldChar(parent, element, "end", false);
			}

			// The field is popped even when no end fldChar was written.
			extraElements.removeElementAt(--columnCount);
			currentField = null;
		}

	}

	// Writes the collected field code of the open field in front of its separator.
	private void flushFieldText(Element parent, CellRef element, long var) throws Exception {
		if (columnCount > 0) {
			currentField = (FieldState) extraElements
					.elementAt(columnCount - 1);
			if (DocUtil.collectsCode(currentField.fieldType)) {
				String code = normalizeFieldCode(currentField.code);
				if (code.length() > 0) {
					// The collected code is placed so that it ends right at the separator offset.
					// It uses the formatting of the run where collection began, when known.
					long codeStart = var - code.length();
					writeTextWithMarks(parent, currentField.codeRun != null ? currentField.codeRun : element, codeStart, code, -1L);
				}
			}
		}

	}

	private String normalizeFieldCode(String fieldCode) {
		try {
			String code = fieldCode.trim();
			// The suffix "\* MERGEFORMAT" is 14 characters and is matched case-insensitively.
			if (code.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				code = code.substring(0,
						code.length() - 14).trim();
			}

			StringBuffer buffer = new StringBuffer();
			int index = code.indexOf("\\@");
			if (index < 0) {
				// Without a \@ switch the untrimmed original is returned, MERGEFORMAT included.
				return fieldCode;
			}

			if (index == 0) {
				buffer.append(" ");
			}

			// For example, DATE \@ "dd.MM" gives the prefix "DATE \@ " and the format dd.MM.
			buffer.append(code.substring(0, index + 2) + " ");
			String format = code.substring(index + 2).trim();
			if (format.startsWith("\"")) {
				format = format.substring(1);
			}

			if (format.endsWith("\"")) {
				format = format
						.substring(0, format.length() - 1);
			}

			return DocUtil.buildFieldCode(buffer.toString(), format.trim());
		} catch (Exception e) {
			ObjectLayouter.logException(e);
			return fieldCode;
		}
	}

	private void writeFieldText(Element parent, CellRef trackRef, long offset, String text,
			long end) throws Exception {
		int spaceIndex;
		String code;
		if (columnCount > 0) {
			currentField = (FieldState) extraElements
					.elementAt(columnCount - 1);
			long fieldStart = currentField.start;
			if (!DocUtil.isComplexField(currentField.fieldType)
					&& !DocUtil.isFormField(currentField.fieldType)) {
				// Fields that are neither complex nor form fields drop their code text; only
				// markers inside it are emitted, and only the result is written.
				if (currentField.kind == 20) {
					writeTextWithMarks(parent, trackRef, offset, text, end);
				} else if (currentField.kind == 19) {
					emitRangeMarkers(parent, trackRef, offset, end, (String) null,
							(EXMLWriter) null, false);
				}
			} else if (currentField.kind == 19) {
				if (DocUtil.collectsCode(currentField.fieldType)) {
					// For example, on the first chunk after begin, "PAGE \* Arabic" writes " PAGE"
					// at once and keeps " \* Arabic" for flushFieldText. Later chunks are only
					// collected.
					if (offset == fieldStart + 1 && text.length() > 0) {
						code = BitFlags.normalizeFieldText(text);
						if (code.length() <= 0) {
							return;
						}

						// the first word is written now, the rest is kept as field code
						spaceIndex = code.indexOf(" ");
						if (spaceIndex > 0) {
							writeTextWithMarks(parent, trackRef, offset," "
									.concat(code.substring(0, spaceIndex)),
									end);
							code = code.substring(spaceIndex);
						} else {
							writeTextWithMarks(parent,trackRef, offset,
									" ".concat(code.substring(0, 1)), end);
							code = code.substring(1);
						}

						currentField.code = currentField.code.concat(code);
						currentField.codeRun = (TextRun) trackRef;
					} else {
						currentField.code = currentField.code
								.concat(text);
					}
				} else {
					int index;
					if (currentField.fieldType == 92) {
						index = text.toUpperCase().indexOf("FILENAMEPATH");
						if (index >= 0) {
							// The 12 characters of FILENAMEPATH are replaced by "FileName \p".
							code = "FileName \\p"
									+ text.substring(index + 12);
							writeTextWithMarks(parent, trackRef, offset, code, end);
						} else {
							writeTextWithMarks(parent, trackRef, offset, text, end);
						}
					} else if (currentField.fieldType == 126) {
						index = text.toUpperCase().indexOf("CUSTOM");
						if (index >= 0) {
							// The 6 characters of CUSTOM are replaced by QUOTE.
							code = "QUOTE"
									+ text.substring(index + 6);
							writeTextWithMarks(parent, trackRef, offset, code, end);
						} else {
							writeTextWithMarks(parent, trackRef, offset, text, end);
						}
					} else if (currentField.fieldType == 86) {
						index = text.toLowerCase().indexOf("\\l");
						String rest;
						if (index >= 0) {
							rest = text.substring(index + 2)
									.trim();
							code = text.substring(0, index);
							// When the value after \l starts with a quote, its first three
							// characters are dropped and the rest is kept. Otherwise everything
							// from \l on is dropped.
							if (rest.startsWith("\"")) {
								code = code.concat(rest
										.substring(3).trim());
							}
						} else {
							code = text;
						}

						if (code.length() > 0) {
							writeTextWithMarks(parent, trackRef, offset, code, end);
						}
					} else {
						writeTextWithMarks(parent, trackRef, offset, text, end);
					}
				}
			} else if (currentField.kind == 20
					&& currentField.fieldType != 132
					&& currentField.fieldType != 133){
				writeTextWithMarks(parent, trackRef, offset, text, end);
			}
		} else if(!textRange.isSkipped(trackRef)){
			writeTextWithMarks(parent, trackRef, offset, text, end);
		}
	}

	private Element createFldChar(Element parent, CellRef trackRef, String name,
			boolean version) {
		try {
			Element fldChar = createRun(parent, trackRef);
			fldChar = addWordElement(fldChar, "fldChar");
			addWordAttribute(fldChar, "fldCharType", name);
			if(version){
				addWordAttribute(fldChar, "fldLock", "1");
			}
			return fldChar;
		} catch (Exception e) {
			ObjectLayouter.logException(e);
			return null;
		}
	}

    private Object[] cachedObjects;

    private boolean pendingFlag;

    public int counter;

    private ObjectContext objectContext;

    private CellRef lastAttrs;

    private boolean trackingFlag;

    private Vector itemList;

    private boolean activeFlag;

    private Vector extraList;

    private LookupContext lookupContext;

    /**
     * 填充域信息
     * @param element  元素
     * @param attr 属性集
     * @param instr 字段指令
     */
    private void writeAdField(Element element, CellRef attr, String instr) {
        // Output goes between a begin and an end fldChar. An exception between them is logged, and
        // the end fldChar is not written.
        try {
            createFldChar(element, attr, "begin", false);
            AttrTable attrTable = CellLookup.getAttrTable(docModel);
            TextElement te = AttributeUtil.getTextElement(attr);
            String text = te.getText();
            int align = te.getFlags();
            float fontSize = te.getFontSize();
            Color bc = te.readColor(attrTable);
            if (bc == null) {
                bc = AttributeUtil.applyBorderStyle(attr, currentStyle);
            }
            String fontName = te.readFontName(attrTable);
            float fontSize2 = te.readFontSize(attrTable);
            float pixRsize = AttributeUtil.createInsetTexturePaintWithAlpha(attr, currentStyle);

            String instrups = new StringBuilder("EQ \\* jc").append(align == 0 ? 0 : align + 2).append(" \\* \"Font:").append(fontName)
                    .append("\" \\* hps").append((int) (fontSize2 * 2.0F)).append(" \\o\\ad(\\s\\up ")
                    .append((int) (fontSize + pixRsize - 1.0F)).append("(").toString();
            Element run = createRun(element, attr);
            // ctrlPropsPending is read for each run, so all three runs use the same element name
            // only if it does not change during the call.
            Element instrText = addWordElement(run, ctrlPropsPending ? "delInstrText" : "instrText");
            instrText.addText(instrups, false);

            AttributeSet2 attrInstrhps = new AttributeSet2(attr, docModel);
            AttributeUtil.getLinkObject(attrInstrhps, fontName);
            AttributeUtil.getIntOrZero(attrInstrhps, fontName);
            AttributeUtil.getBorderWidth(attrInstrhps, bc);
            AttributeUtil.writeFloatPerMille(attrInstrhps, true);
            Element e_instr_Hps = createRun(element, attrInstrhps);
            Element instrText_Hps = addWordElement(e_instr_Hps, ctrlPropsPending ? "delInstrText" : "instrText");
            instrText_Hps.addText(text, false);

            String INSTRW = new StringBuilder("),").append(instr).append(")").toString();
            Element e_instr_W = createRun(element, attr);
            Element instrTextW = addWordElement(e_instr_W, ctrlPropsPending ? "delInstrText" : "instrText");

            instrTextW.addText(INSTRW, false);
            createFldChar(element, attr, "end", false);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 填充域值
     * @param element  元素
     * @param attr 属性集
     * @param instr 字段指令
     * @param degitNum 域的类型（0 或 1）
     */
    private void writeEqField(Element element, CellRef attr, String instr, int degitNum) {
        try {
            createFldChar(element, attr, "begin", false);
            // degitNum values other than 0 or 1 write only the begin and end fldChar.
            if (degitNum == 0) {
                String equationText = AttributeUtil.getEquationText(attr);
                float fontSize = AttributeUtil.createInsetTexturePaintWithAlpha(attr, currentStyle);
                Element run = addWordElement(element, "r");
                fillRunProperties(run, attr, false);
                Element instrText = addWordElement(run, ctrlPropsPending ? "delInstrText" : "instrText");
                instrText.addText("eq \\o\\ac(");
                Element r = addWordElement(element, "r");
                AttributeSet2 attr2 = new AttributeSet2(attr, docModel);
                AttributeSet2 attr3 = new AttributeSet2(AttributeUtil.getLeftWidth(attr2.getRawAttributes(docModel), AttributeUtil.getSourceIndex(attr2)));
                StyleUtil.putAttrOnto(attr3, -292, AttributeUtil.getAdjustValue(attr2));
                AttributeUtil.writeFloatPerMille(attr3, true);
                // For input type 2 the enclosed text is scaled up by the scale factor. For type 1
                // the closing run is scaled down instead, so a size of 12 with factor 2 gives 24
                // here or 6 there.
                if (AttributeUtil.getInputType(attr) == 2) {
                    float fontSize3 = AttributeUtil.getScaleFactor(attr);
                    float fontSize2 = fontSize * fontSize3;
                    AttributeUtil.resolveColor(attr3, fontSize2);
                    AttributeUtil.setLineHeightRule(attr3, 2);
                }
                fillRunProperties(r, attr3, false);
                Element instrText2 = addWordElement(r, ctrlPropsPending ? "delInstrText" : "instrText");
                instrText2.addText(equationText);
                Element r2 = addWordElement(element, "r");
                if (AttributeUtil.getInputType(attr) == 1) {
                    AttributeSet2 attr4 = new AttributeSet2(attr, docModel);
                    float fontSize4 = AttributeUtil.getScaleFactor(attr);
                    float fontSize5 = fontSize / fontSize4;
                    AttributeUtil.resolveColor(attr4, fontSize5);
                    fillRunProperties(r2, attr4, false);
                } else {
                    fillRunProperties(r2, attr, false);
                }

                StringBuffer sb = new StringBuffer();
                sb.append(",");
                char firstChar = instr.charAt(0);
                // An empty instr makes charAt throw. The catch below logs it, and the rest of the
                // field is not written. When the first char is 65288 or 65289, the whole instr is
                // replaced by a backslash-escaped ASCII parenthesis, and any following characters
                // are dropped.
                if (firstChar == 65288) {
                    instr = "\\(";
                } else if (firstChar == 65289) {
                    instr = "\\)";
                }
                sb.append(instr);
                sb.append(")");
                Element instrText3 = addWordElement(r2, ctrlPropsPending ? "delInstrText" : "instrText");
                instrText3.addText(sb.toString());
            } else if (degitNum == 1) {
                // The split position is truncated to an int before it is compared with the length.
                int avoidOutlines = (int) AttributeUtil.getSplitPosition(attr);
                String ss;
                String rest;
                // Only a split strictly inside instr divides it into an upper and a lower part. At
                // 0, at a negative value or at or past the end, all of instr goes on top and an
                // ideographic space (U+3000) is placed below. An empty instr reaches ss.charAt(0)
                // below, throws, and is logged.
                if (avoidOutlines < instr.length() && avoidOutlines > 0) {
                    ss = instr.substring(0, avoidOutlines);
                    rest = instr.substring(avoidOutlines);
                } else {
                    ss = instr;
                    rest = "\u3000";
                }

                float fontSize = AttributeUtil.setStringValue(attr);
                StringBuffer sb2 = new StringBuffer();
                sb2.append("eq \\o(\\s\\up ");
                int upLevel = (int) AttributeUtil.getUpOffset(attr);
                sb2.append(upLevel);
                sb2.append("(");
                sb2.append(ss);
                sb2.append("),\\s\\do ");
                int doLevel = (int) AttributeUtil.getDownOffset(attr);
                sb2.append(doLevel);
                sb2.append("(");
                sb2.append(rest);
                sb2.append(")");
                sb2.append(")");
                AttributeSet2 attr5 = new AttributeSet2(attr, docModel);
                // The first character of the upper part decides whether the East Asian or the
                // Western font name is applied to the whole run.
                if (FontUtils.isCjkChar(ss.charAt(0))) {
                    AttributeUtil.getIntOrZero(attr5, AttributeUtil.getEastAsianFontName(attr));
                    // true is passed for the East Asian font, false for the Western one.
                    AttributeUtil.writeFloatPerMille(attr5, true);
                } else {
                    AttributeUtil.getLinkObject(attr5, AttributeUtil.getWesternFontName(attr));
                    AttributeUtil.writeFloatPerMille(attr5, false);
                }

                AttributeUtil.resolveColor(attr5, fontSize);
                AttributeUtil.setAutoResize(attr5, AttributeUtil.getAutoResize(attr));
                Element r3 = addWordElement(element, "r");
                fillRunProperties(r3, attr5, false);
                Element instrText4 = addWordElement(r3, ctrlPropsPending ? "delInstrText" : "instrText");
                instrText4.addText(sb2.toString());
            }

            createFldChar(element, attr, "end", false);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 输出字段数据
     * @param element  元素
     * @param idFldData  属性缓存的键
     */
    private void writeFieldData(Element element, long idFldData) {
        Element fd;
        try {
            CharInfo charattr = (CharInfo) attrCache.get(idFldData);
            FieldManager fm = (FieldManager) docModel.getHandler(5);
            // Both the cached attributes and the handler are required. A missing key or handler
            // writes nothing.
            if (charattr == null || fm == null) return;

            String url = fm.getHyperlinkTarget(charattr);
            if (ColorParser.isNotBlank(url)) {
                fd = addWordElement(element, "fldData");
                fd.addAttribute("xml:space", "preserve");
                // The target is turned into UTF-16LE bytes before encoding. xml:space="preserve"
                // keeps the encoded text as written. Any exception leaves fldData unwritten
                // without a log.
                fd.addText(BitFlags.toBase64(url.getBytes("utf-16le")), false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 输出文本表单的信息
     * @param element  元素
     * @param idFldData  属性缓存的键
     */
    private void writeTextFormField(Element element, long idFldData) {
        Element e;
        try {
            CharInfo charattr = (CharInfo) attrCache.get(idFldData);
            FieldHandler fh = (FieldHandler) docModel.getHandler(24);
            if (charattr == null || fh == null) return;

            Element ffdata = addWordElement(element, "ffData");
            String fieldName = fh.getFieldName(charattr);
            // A null field name is written as an empty val.
            fieldName = fieldName == null ? "" : fieldName;
            e = addWordElement(ffdata, "name");
            addWordAttribute(e, "val", fieldName);
            boolean locked = fh.isLocked(charattr);
            // An on/off element with no val reads as true, so val="0" is added only to turn it
            // off.
            e = addWordElement(ffdata, "enabled");
            if (!locked) {
                addWordAttribute(e, "val", "0");
            }
            boolean hidden = fh.isHidden(charattr);
            e = addWordElement(ffdata, "calcOnExit");
            if (!hidden) {
                addWordAttribute(e, "val", "0");
            }
            String tooltip = fh.getTooltip(charattr);
            if (ColorParser.isNotBlank(tooltip)) {
                e = addWordElement(ffdata, "statusText");
                if (e != null) {
                    addWordAttribute(e, "type", "text");
                    addWordAttribute(e, "val", tooltip);
                }
            }
            int fieldType = fh.getFieldType(charattr);
            Element ftype = addWordElement(ffdata, "textInput");
            // Only field types 1 through 5 map to a val. Type 0 writes no type element.
            if (fieldType > 0) {
                e = addWordElement(ftype, "type");
                if (fieldType == 1) {
                    addWordAttribute(e, "val", "number");
                } else if (fieldType == 2) {
                    addWordAttribute(e, "val", "date");
                } else if (fieldType == 3) {
                    addWordAttribute(e, "val", "currentDate");
                } else if (fieldType == 4) {
                    addWordAttribute(e, "val", "currentTime");
                } else if (fieldType == 5) {
                    addWordAttribute(e, "val", "calculated");
                }
            }
            String defValue = fh.getFormatString(charattr);
            if (ColorParser.isNotBlank(defValue)) {
                e = addWordElement(ftype, "default");
                addWordAttribute(e, "val", defValue);
            }
            int maxlength = fh.getMaxLength(charattr);
            // Integer.MAX_VALUE means no limit and writes no maxLength. Other values are clamped
            // into 0..32767, so 40000 gives 32767 and -3 gives 0.
            if (maxlength != Integer.MAX_VALUE) {
                maxlength = maxlength > 32767 ? 32767 : maxlength;
                maxlength = maxlength < 0 ? 0 : maxlength;
                e = addWordElement(ftype, "maxLength");
                addWordAttribute(e, "val", Integer.toString(maxlength));
            }
            int format = fh.getFormatIndex(charattr);
            // format must come last because -1 returns early, after default and maxLength are
            // already written.
            if (format == -1) {
                return;
            }
            String formatString = DocUtil.formatNumberFormat(fieldType, format, true);
            e = addWordElement(ftype, "format");
            addWordAttribute(e, "val", formatString);
        } catch (Exception e2) {
        }
    }

    /**
     * 输出复选框表单的信息
     * @param element  元素
     * @param idFldData  属性缓存的键
     */
    private void writeCheckBoxFormField(Element element, long idFldData) {
        Element e;
        try {
            CharInfo charattr = (CharInfo) attrCache.get(idFldData);
            FieldHandler fh = (FieldHandler) docModel.getHandler(24);
            if (charattr == null || fh == null) return;

            Element ffdata = addWordElement(element, "ffData");
            String fieldName = fh.getFieldName(charattr);
            fieldName = fieldName == null ? "" : fieldName;
            e = addWordElement(ffdata, "name");
            addWordAttribute(e, "val", fieldName);
            boolean locked = fh.isLocked(charattr);
            e = addWordElement(ffdata, "enabled");
            if (!locked) {
                addWordAttribute(e, "val", "0");
            }
            boolean hidden = fh.isHidden(charattr);
            e = addWordElement(ffdata, "calcOnExit");
            if (!hidden) {
                addWordAttribute(e, "val", "0");
            }
            String tooltip = fh.getTooltip(charattr);
            if (ColorParser.isNotBlank(tooltip)) {
                e = addWordElement(ffdata, "statusText");
                if (e != null) {
                    addWordAttribute(e, "type", "text");
                    addWordAttribute(e, "val", tooltip);
                }
            }
            // isAuto is read from isWrapped, isDefaultCheck from isNumbered, and the size from
            // getOutlineLevelOrDefault.
            boolean isAuto = fh.isWrapped(charattr);
            boolean isDefaultCheck = fh.isNumbered(charattr);
            int fontSize = fh.getOutlineLevelOrDefault(charattr);

            Element etype = addWordElement(ffdata, "checkBox");
            if (!isAuto) {
                e = addWordElement(etype, "size");
                // The size is doubled, so 10 is written as 20. sizeAuto replaces size when isAuto
                // is set. default is always written, as 1 or 0.
                addWordAttribute(e, "val", Integer.toString(fontSize * 2));
            } else {
                e = addWordElement(etype, "sizeAuto");
            }
            e = addWordElement(etype, "default");
            if (isDefaultCheck) {
                addWordAttribute(e, "val", "1");
            } else {
                addWordAttribute(e, "val", "0");
            }
        } catch (Exception e2) {
        }
    }

    /**
     * 输出下拉表单的信息
     * @param element  元素
     * @param idFldData  属性缓存的键
     */
    private void writeDropDownFormField(Element element, long idFldData) {
        Element e;
        try {
            CharInfo charattr = (CharInfo) attrCache.get(idFldData);
            FieldHandler fh = (FieldHandler) docModel.getHandler(24);
            if (charattr == null || fh == null) return;

            String fieldName = fh.getFieldName(charattr);
            // Unlike the text and checkbox writers, a null name writes no ffData at all rather
            // than an empty name.
            if (fieldName == null) return;

            Element ffdata = addWordElement(element, "ffData");
            e = addWordElement(ffdata, "name");
            addWordAttribute(e, "val", fieldName);
            boolean locked = fh.isLocked(charattr);
            e = addWordElement(ffdata, "enabled");
            if (!locked) {
                addWordAttribute(e, "val", "0");
            }
            boolean hidden = fh.isHidden(charattr);
            e = addWordElement(ffdata, "calcOnExit");
            if (!hidden) {
                addWordAttribute(e, "val", "0");
            }
            String tooltip = fh.getTooltip(charattr);
            if (ColorParser.isNotBlank(tooltip)) {
                e = addWordElement(ffdata, "statusText");
                if (e != null) {
                    addWordAttribute(e, "type", "text");
                    addWordAttribute(e, "val", tooltip);
                }
            }
            int defLength = fh.getOrder(charattr);
            String[] itemsTemp = fh.getOptions(charattr);
            Element dlist = addWordElement(ffdata, "ddList");
            // ddList has already been added, so a null or empty option list leaves an empty
            // ddList.
            if (itemsTemp == null) return;
            String[] items = itemsTemp;
            int length = items.length;
            if (length <= 0) return;
            // At most 25 entries are written. When the list is cut, the default index is capped at
            // 24, the last kept zero-based index, so 30 options with order 28 give 24. An uncut
            // list keeps its index unchanged. A result of 0 is not written.
            length = length > 25 ? 25 : length;
            if (length < itemsTemp.length) {
                items = new String[length];
                System.arraycopy(itemsTemp, 0, items, 0, length);
                defLength = defLength > 24 ? 24 : defLength;
            }
            if (defLength != 0) {
                e = addWordElement(dlist, "result");
                addWordAttribute(e, "val", Integer.toString(defLength));
            }
            for (int i = 0; i < length; i++) {
                e = addWordElement(dlist, "listEntry");
                addWordAttribute(e, "val", items[i]);
            }
        } catch (Exception e2) {
        }
    }

    /**
     * 输出段落属性
     * @param parent  父元素
     * @param attr 属性集
     * @param resolveStyle 样式索引为负时是否使用默认样式 0
     * @param merge 为真时即使没有子元素也加入父元素
     * @param writeRPr 写运行属性
     */
    private Element createParagraphProperties(Element parent, CellRef attr, boolean resolveStyle, boolean merge, boolean writeRPr) {
        Element pPr = createWordElement("pPr");
        // charUnits true skips style resolution, and baseAttributes keeps its previous value.
        if (!charUnits) {
            int nMask = AttributeUtil.createImagePaint(attr);
            // A negative style index falls back to style 0 only when resolveStyle is false. When
            // it is true the style is skipped entirely.
            if (!resolveStyle && nMask < 0) {
                nMask = 0;
            }
            if (nMask >= 0) {
                // baseAttributes is always set for a non-negative index. Attributes are built once
                // per style index, cached in charStack, and the index is recorded in clipRegion
                // the first time it is seen.
                baseAttributes = (CellRef) charStack.get(nMask);
                if (baseAttributes == null) {
                    AttributeSet2 mAttr = new AttributeSet2(AttributeUtil.setCellState(nMask));
                    baseAttributes = mAttr;
                    charStack.put(nMask, mAttr);
                    clipRegion.add(nMask);
                }
                // Style 0 is the default and gets no pStyle element.
                if (nMask > 0) {
                    Element pStyle = addWordElement(pPr, "pStyle");
                    addWordAttribute(pStyle, "val", Integer.toString(nMask));
                }
            }
        }
        fillParagraphProperties(pPr, attr, writeRPr);
        // fillParagraphProperties must run first so the child count is accurate. The pPr is
        // returned even when it is not attached to the parent.
        if (merge || pPr.elements().size() > 0) {
            parent.add(pPr);
        }
        return pPr;
    }

  /**
   * One point is 20 twips, so 12 pt becomes 240.
   */
  static final float TWIPS_PER_POINT = (float) 20.0;

  // when set, the character and line counts are written in place of twips
  private boolean keepUnitValues;

  private Vector pendingList;

  private IntList styleIndexList;

  public boolean adjustTextAlignment;

  private boolean frameSuppressed;

  private Vector auxList;

  private int auxCount;

  private long auxValue;

  /**
   * Fills a paragraph properties element from a paragraph's attributes. Each child is written only
   * when its attribute is present, in the order of the checks below. Any exception is logged and
   * swallowed, so children already added stay in the element.
   */
  private void fillParagraphProperties(Element paragraphProperties,
                                       CellRef paragraph,
                                       boolean outsideStyle) {

    try {
      short[] sprmArrays = paragraph.getRawAttributes(docModel);

      // Each on/off property is written only when its attribute is present. A bare element means
      // on, so val "0" is added only when the property is off.
      if (SprmUtil.hasFlag(sprmArrays,
                                     -319,
                                     256)) {
        Element v = addWordElement(paragraphProperties,"keepNext");
        if (!textRange.isKeepWithNext(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -319,
                                     128)) {
        Element v = addWordElement(paragraphProperties,"keepLines");
        if (!textRange.isKeepLinesTogether(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }

      if (SprmUtil.hasFlag(sprmArrays,
                                     -319,
                                     512)) {
        Element v = addWordElement(paragraphProperties,"pageBreakBefore");
        if (!textRange.isPageBreakBefore(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }

      // Inside a paragraph, frame properties come from the extra attributes. Outside a style they
      // come only from defaultParaFormat, unless frameSuppressed is set. When defaultParaFormat is
      // set it is used in both cases.
      if ( (!outsideStyle && (SprmUtil.contains(paragraph.getExtraAttrs(), 32654)))
          || (outsideStyle && !frameSuppressed
              &&
              defaultParaFormat != null)) {
        CellAttr cellAttr;
        if (defaultParaFormat != null) {
          cellAttr = defaultParaFormat;
        }
        else {
          cellAttr = ( (AttrStyleManager) textRange).getCellAttr(paragraph);
        }
        if (cellAttr != null) {
          addFrameProperties(paragraphProperties, cellAttr);
        }
      }
      else if (SprmUtil.contains(baseAttributes.getExtraAttrs(), 32654)) {
        CellAttr cellAttr = ( (AttrStyleManager) textRange) .getCellAttr(
            baseAttributes);

        if (cellAttr != null) {
          Element framePr = addWordElement(paragraphProperties,"framePr");
          addWordAttribute(framePr,"w", "0");
          addWordAttribute(framePr,"hRule", "auto");
          addWordAttribute(framePr,"wrap", "auto");
          addWordAttribute(framePr,"vAnchor", ColorNames.ANCHOR_VALUES[0]);
          addWordAttribute(framePr,"hAnchor", ColorNames.ANCHOR_VALUES[2]);
          addWordAttribute(framePr,"xAlign", ColorNames.FRAME_X_ALIGNS[0]);
          addWordAttribute(framePr,"yAlign", "inline");
        }
      }

      if (SprmUtil.hasFlag(sprmArrays,
                                     -319,
                                     64)) {
        Element v = addWordElement(paragraphProperties,"widowControl");
        if (!textRange.isWidowControl(paragraph)) {
          addWordAttribute(v,"val", "0");
        }

      }

      boolean hasNumberingProperties = false;
      if (SprmUtil.contains(sprmArrays, -10) ||
          SprmUtil.contains(sprmArrays, -54) ||
          (SprmUtil.contains(sprmArrays, -312) &&
           textRange.isListRemoved(
               sprmArrays) && !textRange.isListRemoved(baseAttributes))) {
        int listInfoIndex = textRange.getListIndex(paragraph);
        if (listInfoIndex >= 0 && objectTable.getObject(52, listInfoIndex) !=
            null &&
            ! (textRange.isListRemoved(sprmArrays))) {
          hasNumberingProperties = true;
          int ilvl = textRange.getListLevel(sprmArrays);
          // OOXML numbering has nine levels, 0 to 8, so any other level falls back to 0.
          if (ilvl < 0 || ilvl > 8) {
            ilvl = 0;
          }

          Element numPr = addWordElement(paragraphProperties,"numPr");
          Element v = addWordElement(numPr,"ilvl");
          addWordAttribute(v,"val", Integer.toString(ilvl));

          // numId values are assigned in first-seen order of list indexes and written 1-based. For
          // example, list indexes 7, 3, 7 give numIds 1, 2, 1. The map is recreated whenever
          // currentIndex is 0, so resetting currentIndex to 0 starts a new numbering table.
          int numId = currentIndex;
          if (currentIndex == 0) {
            numIdMap = new IntList();
          }
          int suchId = numIdMap.indexOf(listInfoIndex);
          if (suchId == -1) {
            numIdMap.add(listInfoIndex);
            numId = currentIndex;
            currentIndex++;
          }
          else {
            numId = suchId;
          }
          v = addWordElement(numPr,"numId");
          addWordAttribute(v,"val",
                        Integer.toString(numId + 1));

        }
        else if (!textRange.isListRemoved(baseAttributes)) {
          listInfoIndex = textRange.getListIndex(baseAttributes);
          if (listInfoIndex >= 0 && objectTable.getObject(52, listInfoIndex)
              !=
              null) {
            hasNumberingProperties = true;
            Element numPr = addWordElement(paragraphProperties,"numPr");
            Element v = addWordElement(numPr,"ilvl");
            addWordAttribute(v,"val", "0");

            v = addWordElement(numPr,"numId");
            addWordAttribute(v,"val", "0");
          }
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -319,
                                     1024)) {
        Element v = addWordElement(paragraphProperties,"suppressLineNumbers");
        if (!textRange.isLineNumbersSuppressed(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }

      short[] borderSprmArrays = textRange.getBorderAttrs(paragraph);
      boolean useOneBorder = textRange.hasSharedBorders(borderSprmArrays);
      boolean addParagraphBorders = false;
      Element topBorder = null;
      Element leftBorder = null;
      Element bottomBorder = null;
      Element rightBorder = null;
      Element betweenBorder = null;

      // Each side has its own attribute. Elements are built first and attached later so the order
      // inside pBdr stays fixed.
      if (SprmUtil.contains(sprmArrays, 47)) {
        addParagraphBorders = true;
        topBorder = createWordElement("top");

        writeBorder(topBorder,
                          textRange.getTopBorder(paragraph),
                          textRange.getTopBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          false, false, true);
      }
      if (SprmUtil.contains(sprmArrays, 49)) {
        addParagraphBorders = true;
        leftBorder = createWordElement("left");
        writeBorder(leftBorder,
                          textRange.getLeftBorder(paragraph),
                          textRange.getLeftBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          false, false, true);
      }
      if (SprmUtil.contains(sprmArrays, 48)) {
        addParagraphBorders = true;
        bottomBorder = createWordElement("bottom");
        writeBorder(bottomBorder,
                          textRange.getBottomBorder(paragraph),
                          textRange.getBottomBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          true, false, true);
      }
      if (SprmUtil.contains(sprmArrays, 50)) {
        addParagraphBorders = true;
        rightBorder = createWordElement("right");
        writeBorder(rightBorder,
                          textRange.getRightBorder(paragraph),
                          textRange.getRightBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          true, false, true);
      }
      if (SprmUtil.contains(sprmArrays, 153)) {
        addParagraphBorders = true;
        betweenBorder = createWordElement("between");
        writeBorder(betweenBorder,
                          textRange.getBetweenBorder(paragraph),
                          textRange.getBetweenBorderSpace(borderSprmArrays, true),
                          false, false, false,
                          false, true);
      }
      // Attribute 151 applies to all four sides. It is used only when no single-side attribute was
      // present.
      if (!addParagraphBorders && SprmUtil.contains(sprmArrays,
          151)) {
        addParagraphBorders = true;

        topBorder = createWordElement("top");
        writeBorder(topBorder,
                          textRange.getTopBorder(paragraph),
                          textRange.getTopBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          false, false, true);

        leftBorder = createWordElement("left");
        writeBorder(leftBorder,
                          textRange.getLeftBorder(paragraph),
                          textRange.getLeftBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          false, false, true);

        bottomBorder = createWordElement("bottom");
        writeBorder(bottomBorder,
                          textRange.getBottomBorder(paragraph),
                          textRange.getBottomBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          true, false, true);

        rightBorder = createWordElement("right");
        writeBorder(rightBorder,
                          textRange.getRightBorder(paragraph),
                          textRange.getRightBorderSpace(borderSprmArrays, true),
                          useOneBorder, false,
                          true, false, true);
      }

      // Children are appended in the order top, left, bottom, right, between, no matter which
      // attributes were found.
      if (addParagraphBorders) {
        Element pBdr = addWordElement(paragraphProperties,"pBdr");
        if (topBorder != null) {
          pBdr.add(topBorder);
        }
        if (leftBorder != null) {
          pBdr.add(leftBorder);
        }
        if (bottomBorder != null) {
          pBdr.add(bottomBorder);
        }
        if (rightBorder != null) {
          pBdr.add(rightBorder);
        }
        if (betweenBorder != null) {
          pBdr.add(betweenBorder);
        }
      }

      if (SprmUtil.contains(sprmArrays, 154)) {
        writeShading(paragraphProperties, textRange.getShading(paragraph));
      }

      writeTabs(paragraphProperties,paragraph);

      if (SprmUtil.hasFlag(sprmArrays,
                                     -319,
                                     2048)) {

        Element v = addWordElement(paragraphProperties,"suppressAutoHyphens");
        if (!textRange.isHyphenationSuppressed(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -318,
                                     64)) {
        Element v = addWordElement(paragraphProperties,"kinsoku");
        if (!textRange.isKinsoku(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }
      // The check here is inverted compared with the other toggles: val "0" is written when word
      // wrap is off.
      if (SprmUtil.hasFlag(sprmArrays,
                                     -318,
                                     128)) {
        Element v = addWordElement(paragraphProperties,"wordWrap");
        if (textRange.isWordWrapOff(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -318,
                                     256)) {
        Element v = addWordElement(paragraphProperties,"overflowPunct");
        if (!textRange.isOverflowPunctuation(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -318,
                                     512)) {
        Element v = addWordElement(paragraphProperties,"topLinePunct");
        if (!textRange.isTopLinePunct(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -318,
                                     1024)) {
        Element v = addWordElement(paragraphProperties,"autoSpaceDE");
        if (!textRange.isAutoSpaceDE(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -318,
                                     2048)) {
        Element v = addWordElement(paragraphProperties,"autoSpaceDN");
        if (!textRange.isAutoSpaceDN(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }

      if (SprmUtil.contains(sprmArrays, -8)) {
        Element v = addWordElement(paragraphProperties,"bidi");
        if (textRange.getDirection(paragraph) != 1) {
          addWordAttribute(v,"val", "0");
        }
      }

      if (SprmUtil.hasFlag(sprmArrays,
                                     -320,
                                     16)) {
        Element v = addWordElement(paragraphProperties,"adjustRightInd");
        if (!textRange.isAdjustRightIndent(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -320,
                                     32)) {
        Element v = addWordElement(paragraphProperties,"snapToGrid");
        if (!textRange.isSnapToGrid(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }

      boolean hasSpacing = false;
      String before = null;
      String after = null;
      String beforeLines = null;
      String afterLines = null;
      String beforeAutospacing = null;
      String afterAutospacing = null;
      String line = null;
      String lineRule = null;

      if (SprmUtil.contains(sprmArrays,
                                    -324)) {
        hasSpacing = true;
        float beforeSpacing = textRange.getSpaceBefore(paragraph);

        // Negative spacing is written as 0.
        if (beforeSpacing < 0.0f) {
          beforeSpacing = 0.0f;

        }
        // Spacing in lines is written in hundredths of a line, so 1.5 lines gives "150". The twip
        // value is lines times getFontSize() times 20, so 1 line at 10.5 pt gives 210.
        if (textRange.isSpaceBeforeRelative(paragraph)) {
          //lines
          beforeLines = Integer.toString( (int) (beforeSpacing * 100));
          if (keepUnitValues) {
            before = beforeLines;
          }
          else {
            before = Integer.toString(Math.round(beforeSpacing *
                                                 getFontSize() * TWIPS_PER_POINT));
          }

        }
        else {
          // Points are truncated, not rounded, so 10.06 pt becomes 201 twips.
          before = Integer.toString( (int) (beforeSpacing *
                                            TWIPS_PER_POINT));
          // In OOXML a beforeLines value takes precedence over before. When the paragraph uses
          // points but the base uses lines, "0" is written so the inherited line value does not
          // replace the point value.
          if (textRange.isSpaceBeforeRelative(baseAttributes)) {
            beforeLines = "0";
          }
        }
      }

      if (SprmUtil.contains(sprmArrays,
                                    -323)) {
        hasSpacing = true;
        float afterSpacing = textRange.getSpaceAfter(paragraph);
        if (afterSpacing < 0.0f) {
          afterSpacing = 0.0f;
        }

        if (textRange.isSpaceAfterRelative(paragraph)) {
          //lines
          afterLines = Integer.toString( (int) (afterSpacing * 100));
          if (keepUnitValues) {
            after = afterLines;
          }
          else {
            after = Integer.toString(Math.round(afterSpacing *
                                                getFontSize() * TWIPS_PER_POINT));
          }
        }
        else {
          after = Integer.toString( (int) (afterSpacing * TWIPS_PER_POINT));

          // Same rule as for the spacing before: a zero afterLines keeps the inherited line value
          // from overriding the point value.
          if (textRange.isSpaceAfterRelative(baseAttributes)) {
            afterLines = "0";
          }
        }

      }
      if (SprmUtil.contains(sprmArrays,
                                    -309)) {
        hasSpacing = true;
        if (textRange.isSpaceBeforeAuto(paragraph)) {
           beforeAutospacing = "1";
         }
         else {
           beforeAutospacing = "0";
         }

      }
      if (SprmUtil.contains(sprmArrays,
                                    -308)) {
        hasSpacing = true;
        if (textRange.isSpaceAfterAuto(paragraph)) {
           afterAutospacing = "1";
         }
         else {
           afterAutospacing = "0";
         }
      }

      if (SprmUtil.contains(sprmArrays, -322) ||
          SprmUtil.contains(sprmArrays, -321)) {
        hasSpacing = true;
        int lineSpacingRule = textRange.getLineSpacingRule(paragraph);
        float lineSpacing = textRange.getLineSpacing(paragraph);
        // With lineRule auto, line is in 240ths of a line: 240 is single, 360 one and a half, 480
        // double.
        if (lineSpacingRule == 1) { //one and a half
          lineRule = "auto";
          line = "360";
        }
        else if (lineSpacingRule == 2) { //two
          lineRule = "auto";
          line = "480";
        }
        else if (lineSpacingRule == 3) { //at least
          // For atLeast and exact, line is a point value times 20, truncated.
          lineRule = "atLeast";
          line = Integer.toString( (int) (lineSpacing * 20));
        }
        else if (lineSpacingRule == 4) { //at exact
          lineRule = "exact";
          line = Integer.toString( (int) (lineSpacing * 20));
        }
        else if (lineSpacingRule == 5) {
            lineRule = "auto";
            line = Integer.toString( Math.round(lineSpacing *
                (float) 240.0));
          }
        else { //single
          lineRule = "auto";
          line = "240";
        }
      }
      if (hasSpacing) {
        Element spacing = addWordElement(paragraphProperties,"spacing");
        if (beforeLines != null) {
          addWordAttribute(spacing,"beforeLines", beforeLines);
        }
        if (before != null) {
          addWordAttribute(spacing,"before", before);
        }
        if (beforeAutospacing != null) {
          addWordAttribute(spacing,"beforeAutospacing", beforeAutospacing);
        }

        if (afterLines != null) {
          addWordAttribute(spacing,"afterLines", afterLines);
        }
        if (after != null) {
          addWordAttribute(spacing,"after", after);
        }
        if (afterAutospacing != null) {
          addWordAttribute(spacing,"afterAutospacing", afterAutospacing);
        }

        if (line != null) {
          addWordAttribute(spacing,"line", line);
        }
        if (lineRule != null) {
          addWordAttribute(spacing,"lineRule", lineRule);
        }

      }

      boolean hasIndentation = false;
      String leftIndentation = null;
      String leftIndentationChars = null;
      String rightIndentation = null;
      String rightIndentationChars = null;
      String firstLineIndentation = null;
      String firstLineIndentationChars = null;
      String hangingIndentation = null;
      String hangingIndentationChars = null;

      // right indentation
      if (SprmUtil.contains(sprmArrays,
                                    -326)) {
        hasIndentation = true;
        float rightIndent = textRange.getRightIndent(paragraph);
        // Character-based indents are written in hundredths of a character. The twip fallback
        // multiplies the character count by getLineSpacing() and 20.
        if (textRange.isRightIndentInChars(paragraph)) {
          rightIndentationChars = Integer.toString( (int) (rightIndent * 100));
          if (keepUnitValues) {
            rightIndentation = rightIndentationChars;
          }
          else {
            rightIndentation = Integer.toString(Math.round(rightIndent *
                                                        getLineSpacing() *
                                                        TWIPS_PER_POINT));
          }
        }
        else {
          rightIndentation = Integer.toString( (int) (rightIndent *
                                                      TWIPS_PER_POINT));
          // A zero rightChars stops the base's character-based right indent from taking precedence
          // over the point value.
          if (textRange.isRightIndentInChars(baseAttributes)) {
            rightIndentationChars = "0";
          }
        }
      }
      boolean hasFirstLineIndent = false;
      boolean firstLineIndentInChars = false;
      float firstLineIndent = 0.0f;
      // left indentation
      if (SprmUtil.contains(sprmArrays,
                                    -327)) {
        hasFirstLineIndent = true;
        firstLineIndentInChars = textRange.hasFlagBit(paragraph);
        firstLineIndent = textRange.getMeasure(paragraph);
      }

      if (SprmUtil.contains(sprmArrays,
                                    -325)) {
        hasIndentation = true;
        boolean hangingIndentInChars = textRange.isIndentFlagged(paragraph);
        float hangingIndent = textRange.getIndentAmount(paragraph);
        // Type 2 is a hanging indent. The left value written is the stored left indent plus the
        // hanging amount. For example, left 18 pt and hanging 18 pt give left "720" and hanging
        // "360".
        if (textRange.getSpecialIndentType(paragraph) == 2) { //hanging
          if (hangingIndentInChars) {
            int hangingIndentChars = (int) (hangingIndent * 100);
            hangingIndentationChars = Integer.toString(hangingIndentChars);

            int hangingValue;
            if (keepUnitValues) {
              hangingValue = hangingIndentChars;
            }
            else {
              // In character mode with keepUnitValues, hangingValue stays in hundredths of a
              // character. It is added to the left value in the same unit.
              hangingValue = (int) (hangingIndent * getSpaceBefore() * TWIPS_PER_POINT);
            }
            hangingIndentation = Integer.toString(hangingValue);
            if (hasFirstLineIndent) {
              if (firstLineIndentInChars) {
                int firsthangingIndentationChars = (int) (firstLineIndent * 100);
                leftIndentationChars = Integer.toString(firsthangingIndentationChars);
                if (keepUnitValues) {
                  leftIndentation = Integer.toString(firsthangingIndentationChars + hangingValue);
                }
                else {
                  leftIndentation = Integer.toString(Math.round(firstLineIndent * getLineSpacing() * TWIPS_PER_POINT) + hangingValue);
                }

              }
              else {
                leftIndentation = Integer.toString( (int) (firstLineIndent * TWIPS_PER_POINT) + hangingValue);
                if (textRange.hasFlagBit(baseAttributes)) {
                  leftIndentationChars = "0";
                }

              }
            }
            else {
              leftIndentation = Integer.toString(hangingValue);
              if (textRange.hasFlagBit(baseAttributes)) {
                leftIndentationChars = "0";
              }

            }

          }
          else {
            int hangingIndentationValue = (int) (hangingIndent * TWIPS_PER_POINT);
            hangingIndentation = Integer.toString(hangingIndentationValue);
            if (textRange.isIndentFlagged(baseAttributes)) {
              firstLineIndentationChars = "0";
            }
            if (hasFirstLineIndent) {
              if (firstLineIndentInChars) {
                int firsthangingIndentationChars = (int) (firstLineIndent * 100);
                leftIndentationChars = Integer.toString(firsthangingIndentationChars);
                if (keepUnitValues) {
                  leftIndentation = Integer.toString(firsthangingIndentationChars + hangingIndentationValue);
                }
                else {
                  leftIndentation = Integer.toString(Math.round(firstLineIndent * getLineSpacing() * TWIPS_PER_POINT) + hangingIndentationValue);
                }
              }

              else {
                leftIndentation = Integer.toString( (int) (firstLineIndent * TWIPS_PER_POINT) + hangingIndentationValue);
                if (textRange.hasFlagBit(baseAttributes)) {
                  leftIndentationChars = "0";
                }

              }
            }
            else if (hasNumberingProperties) {
              // A numbered paragraph without its own left indent takes its resolved left indent
              // from the attribute manager rather than from the base attributes.
              int firstLineIndentationValue = (int) (textRange.getMeasure(paragraph) * TWIPS_PER_POINT);

              leftIndentation =
                  Integer.toString(firstLineIndentationValue + hangingIndentationValue);

              if (textRange.hasFlagBit(baseAttributes)) {
                leftIndentationChars = "0";
              }
            }
            else if (! (textRange.hasFlagBit(baseAttributes))) {
              int firstLineIndentationValue = (int) (textRange.getMeasure(baseAttributes) *
                                                     TWIPS_PER_POINT);
              leftIndentation =
                  Integer.toString(firstLineIndentationValue + hangingIndentationValue);
            }
            else {
              float baseAttributesValue = textRange.getMeasure(baseAttributes);
              if (keepUnitValues) {
                int firstLineIndentationValue = (int) (baseAttributesValue * 100);
                leftIndentation =
                    Integer.toString(firstLineIndentationValue + hangingIndentationValue);
              }
              else {
                int firstLineIndentationValueOld = Math.round(baseAttributesValue *
                    getLineSpacing() * TWIPS_PER_POINT);
                leftIndentation =
                    Integer.toString(firstLineIndentationValueOld + hangingIndentationValue);
              }

            }
          }

        }
        else { // first line
            if (hasFirstLineIndent) {
              if (firstLineIndentInChars) {
                leftIndentationChars = Integer.toString( (int) (
                    firstLineIndent * 100));
                if (keepUnitValues) {
                  leftIndentation = leftIndentationChars;
                }
                else {
                  leftIndentation = Integer.toString(Math.round(
                      firstLineIndent * getLineSpacing() * TWIPS_PER_POINT));
                }
              }
              else {
                leftIndentation = Integer.toString( (int) (
                    firstLineIndent * TWIPS_PER_POINT));
                if (textRange.hasFlagBit(baseAttributes)) {
                  leftIndentationChars = "0";
                }
              }
            }
            else if (hasNumberingProperties) {
              leftIndentation = Integer.toString( (int) (
                  textRange.getMeasure(paragraph) * TWIPS_PER_POINT));
              if (textRange.hasFlagBit(baseAttributes)) {
                leftIndentationChars = "0";
              }
            }
            else if (textRange.getSpecialIndentType(baseAttributes) == 2) {

              float baseAttributesValue = textRange.getMeasure(baseAttributes);
              if (textRange.hasFlagBit(baseAttributes)) {
                if (keepUnitValues) {
                  leftIndentation = Integer.toString( (int) (
                      baseAttributesValue * 100));

                }
                else {
                  leftIndentation = Integer.toString(Math.round(
                      baseAttributesValue * getLineSpacing() * TWIPS_PER_POINT));
                }
              }
              else {
                leftIndentation = Integer.toString( (int) (
                    baseAttributesValue * TWIPS_PER_POINT));
              }

            }

            if (hangingIndentInChars) {
              firstLineIndentationChars = Integer.toString( (int) (
                  hangingIndent * 100));
              if (keepUnitValues) {
                firstLineIndentation = firstLineIndentationChars;
              }
              else {
                firstLineIndentation = Integer.toString(Math.round(
                    hangingIndent * getSpaceBefore() * TWIPS_PER_POINT));
              }

            }
            else {
              firstLineIndentation = Integer.toString( (int) (
                  hangingIndent * TWIPS_PER_POINT));
              if (textRange.isIndentFlagged(baseAttributes)) {
                firstLineIndentationChars = "0";
              }
            }

          }

      }
      else { // no first-line indentation attribute
          if (hasFirstLineIndent) {
            hasIndentation = true;
            if (firstLineIndentInChars) {
              leftIndentationChars = Integer.toString( (int) (
                  firstLineIndent * 100));
              if (keepUnitValues) {
                leftIndentation = leftIndentationChars;
              }
              else {
                leftIndentation = Integer.toString(Math.round(
                    firstLineIndent * getLineSpacing() * TWIPS_PER_POINT));
              }
            }
            else {
              // There is no hanging attribute here, but a point-based hanging indent on the
              // paragraph is still folded into left. This happens only when the paragraph is
              // numbered or the base first indent is not in characters.
              if ( (hasNumberingProperties || !textRange.isIndentFlagged(baseAttributes)) &&
                   textRange.getSpecialIndentType(
                  paragraph) == 2) {
                firstLineIndent += textRange.getIndentAmount(paragraph);
              }
              leftIndentation = Integer.toString( (int) (firstLineIndent * TWIPS_PER_POINT));
              if (textRange.hasFlagBit(baseAttributes)) {
                leftIndentationChars = "0";

              }
            }
          }
          else if (hasNumberingProperties) {
            // A numbered paragraph with no indentation attributes still gets zero character values
            // wherever the base attributes measure in characters, so the inherited character-based
            // indents are not carried over.
            if (textRange.hasFlagBit(baseAttributes)) {
              hasIndentation = true;
              leftIndentationChars = "0";

            }
            if (textRange.isIndentFlagged(baseAttributes)) {
              hasIndentation = true;
              firstLineIndentationChars = "0";

            }
          }
      }

      if (hasIndentation) {
        Element ind = addWordElement(paragraphProperties,"ind");
        if (leftIndentationChars != null) {
          addWordAttribute(ind,"leftChars",leftIndentationChars);
        }
        if (leftIndentation != null) {
          addWordAttribute(ind,"left",leftIndentation);
        }
        if (rightIndentationChars != null) {
          addWordAttribute(ind,"rightChars",rightIndentationChars);
        }
        if (rightIndentation != null) {
          addWordAttribute(ind,"right",rightIndentation);
        }
        // OOXML allows either hanging or firstLine, not both. The hanging values win when both
        // were computed.
        if (hangingIndentationChars != null) {
          addWordAttribute(ind,"hangingChars",hangingIndentationChars);
        }
        else if (firstLineIndentationChars != null) {
          addWordAttribute(ind,"firstLineChars",firstLineIndentationChars);
        }
        if (hangingIndentation != null) {
          addWordAttribute(ind,"hanging",hangingIndentation);
        }
        else if (firstLineIndentation != null) {
          addWordAttribute(ind,"firstLine",firstLineIndentation);
        }

      }
      if (SprmUtil.hasFlag(sprmArrays,
                                     -320,
                                     8)) {
        Element v = addWordElement(paragraphProperties,"contextualSpacing");
        if (!textRange.isContextualSpacing(paragraph)) {
          addWordAttribute(v,"val", "0");
        }
      }
      // Justification outside 0 to 4 is skipped. For right-to-left paragraphs, indexes 0 and 2 are
      // swapped before the table lookup.
      if (SprmUtil.contains(sprmArrays,
                                    -329)) {
        int alignment = textRange.getJustification(paragraph);
        if (alignment >= 0 && alignment <= 4) {
        	if (textRange.getDirection(paragraph)==1) {
        		if (alignment==0) { 
	        		alignment = 2;
	        	} else if (alignment==2) {
	        		alignment = 0;
	        	}
	        }	
          addWordAttribute(addWordElement(paragraphProperties,"jc"), "val", ColorNames.JUSTIFICATIONS[alignment]);
        }
      }
      if (SprmUtil.contains(sprmArrays,
                                    -362)) {
        int direction = textRange.getDirection(paragraph);
        // Directions 1 to 4 go through the table and 7 is written as "tbLrV". Any other value
        // writes no element.
        if (direction > 0 && direction < 5) {
          addWordAttribute(addWordElement(paragraphProperties,"textDirection"),"val",ColorNames.TEXT_DIRECTIONS[direction]);

        }
        else if (direction == 7) {
          addWordAttribute(addWordElement(paragraphProperties,"textDirection"),"val","tbLrV");

        }
      }

      // When adjustTextAlignment is set, a text alignment of 1 is always written as
      // TEXT_ALIGNMENTS[2], even without the text alignment attribute.
      if (adjustTextAlignment && textRange.getFontAlignment(paragraph)==1) {
        addWordAttribute(addWordElement(paragraphProperties,"textAlignment"),"val",ColorNames.TEXT_ALIGNMENTS[2]);
      }	
      else if (SprmUtil.contains(sprmArrays,
                                    -317)) {
        int textAlignment = textRange.getFontAlignment(paragraph);
        if (textAlignment >= 0 && textAlignment <= 4) {
             addWordAttribute(addWordElement(paragraphProperties,"textAlignment"),"val",ColorNames.TEXT_ALIGNMENTS[textAlignment]);

        }
      }
      if (SprmUtil.contains(sprmArrays,
                                    -328)) {
        Element v = addWordElement(paragraphProperties,"outlineLvl");
        int outlineLevel = textRange.getBorderStyleRef(paragraph);
        // Stored outline levels 1 to 9 become OOXML 0 to 8. Anything else is written as 9, meaning
        // body text.
        if (outlineLevel >= 1 && outlineLevel <= 9) {
          addWordAttribute(v,"val", Integer.toString(outlineLevel - 1));
        }
        else {
          addWordAttribute(v,"val", "9");
        }
      }
    }
    catch (Exception e) {
      ObjectLayouter.logException(e);
    }
  }

  /**
   * Writes a framePr element from frame data. Lengths are points times 20, truncated.
   */
  private void addFrameProperties(Element paragraphProperties,CellAttr data) {
    int value;
    Element framePr = addWordElement(paragraphProperties,"framePr");
    // Width type 0 writes w "0".
    if (data.getWidthRule() == 0) {
      addWordAttribute(framePr,"w", "0");
    }
    else {
      addWordAttribute(framePr,"w",Integer.toString(
                      (int) (data.getWidth() * TWIPS_PER_POINT)));
    }
    int rule = data.getHeightRule();
    if (rule == 0) {
      addWordAttribute(framePr,"hRule", "auto");
    }
    else if (rule == 1) {
      addWordAttribute(framePr,"h", Integer.toString(
                      (int) (data.getHeight() * TWIPS_PER_POINT)));
    }
    else {
      addWordAttribute(framePr,"hRule", "exact");
      addWordAttribute(framePr,"h",Integer.toString(
                      (int) (data.getHeight() * TWIPS_PER_POINT)));
    }
    float spacePoints = data.getHorizontalSpace();
    // Horizontal and vertical spacing are written only when greater than 0.
    if (spacePoints > 0) {
      addWordAttribute(framePr,"hSpace",Integer.toString(
                      (int) (spacePoints * TWIPS_PER_POINT)));
    }
    spacePoints = data.getVerticalSpace();
    if (spacePoints > 0) {
      addWordAttribute(framePr,"vSpace",
                      Integer.toString(
                          (int) (spacePoints * TWIPS_PER_POINT)));
    }
    int wrap = data.getWrapMode();
    if (wrap == 0) {
      addWordAttribute(framePr,"wrap", "notBeside");
    }
    else {
      addWordAttribute(framePr,"wrap", "around");
    }
    // Anchors outside 0 to 2 fall back to index 2 of the anchor table.
    value = data.getVerticalAnchor();
    if (value < 0 || value > 2) {
      value = 2;

    }
    addWordAttribute(framePr,"vAnchor", ColorNames.ANCHOR_VALUES[
            value]);

    value = data.getHorizontalAnchor();
    if (value < 0 || value > 2) {
      value = 2;
    }
    addWordAttribute(framePr,"hAnchor", ColorNames.ANCHOR_VALUES[
            value]);
    value = data.getHorPosition();
    // The five values from Integer.MAX_VALUE - 5 to Integer.MAX_VALUE - 1 select an alignment:
    // MAX_VALUE - 1 gives index 0 and MAX_VALUE - 5 gives index 4. Other values become a position
    // of value / 5 + 1, so 100 gives "21".
    if (value >= Integer.MAX_VALUE - 5 && value < Integer.MAX_VALUE) {
      addWordAttribute(framePr,"xAlign", ColorNames.FRAME_X_ALIGNS[
                      Integer.MAX_VALUE - 1 - value]);
    }
    else {
      addWordAttribute(framePr,"x", Integer.toString((value / 5) + 1));
    }
    value = data.getVerPosition();
    // Same encoding as x, using the vertical alignment table.
    if (value >= Integer.MAX_VALUE - 5 && value < Integer.MAX_VALUE) {
      addWordAttribute(framePr,"yAlign", ColorNames.FRAME_Y_ALIGNS[
                      Integer.MAX_VALUE - 1 - value]);

    }
    else {
      addWordAttribute(framePr,"y", Integer.toString((value / 5) + 1));
    }
    // anchorLock is always written, as "1" or "0".
    if (data.isAnchorLocked()) {
      addWordAttribute(framePr,"anchorLock", "1");
    }
    else {
      addWordAttribute(framePr,"anchorLock", "0");
    }
  }

    private boolean canvasHasLayers;

	private boolean deletionSeen;

	private Object[] pendingValues;

    private void writeTabs(Element paragraphElement, CellRef attrs) {
        if (this.bookmarkPositions == null) {
            this.bookmarkPositions = new Vector();
        }
        // bookmarkPositions is reused here as the set of positions already cleared, so no position
        // is cleared twice in one tabs element.
        this.bookmarkPositions.clear();

        Element tabsElement = createWordElement("tabs");
        boolean written = false;

        float[] positions = this.textRange.getTabPositions(attrs);
        if (positions != null && positions.length > 0) {
            int numPositions = positions.length;
            for (int i = 0; i < numPositions; ++i) {
                if (!this.bookmarkPositions.contains(positions[i])) {
                    this.bookmarkPositions.addElement(positions[i]);
                    written = true;
                    Element tabElement = addWordElement(tabsElement, "tab");
                    addWordAttribute(tabElement, "val", "clear");
                    // points to twips
                    addWordAttribute(tabElement, "pos", Integer.toString((int)(positions[i] * 20.0f)));
                }
            }
        }

        short[] newTabAttrs = this.textRange.getTabAttrs(attrs);
        if (newTabAttrs != null) {
            int newTabCount = StyleUtil.getAttrTripleCount(newTabAttrs);
            short[] currentTabAttrs = this.textRange.getTabAttrs(this.baseAttributes);
            if (currentTabAttrs != null) {
                int currentTabCount = StyleUtil.getAttrTripleCount(currentTabAttrs);
                // A tab in the base attributes with no equal position among the new tabs is
                // cleared explicitly, so it is not inherited.
                for (int i = 0; i < currentTabCount; ++i) {
                    boolean shouldClear = true;
                    float currentPos = StyleUtil.getFloatValue(currentTabAttrs, i);
                    for (int j = 0; j < newTabCount; ++j) {
                        if (currentPos == StyleUtil.getFloatValue(newTabAttrs, j)) {
                            shouldClear = false;
                            break;
                        }
                    }
                    if (shouldClear && !this.bookmarkPositions.contains(currentPos)) {
                        this.bookmarkPositions.addElement(currentPos);
                        written = true;
                        Element tabElement = addWordElement(tabsElement, "tab");
                        addWordAttribute(tabElement, "val", "clear");
                        addWordAttribute(tabElement, "pos", Integer.toString((int)(currentPos * 20.0f)));
                    }
                }
            }
            for (int i = 0; i < newTabCount; ++i) {
                written = true;
                Element tabElement = addWordElement(tabsElement, "tab");
                int alignment = StyleUtil.getLowByte(newTabAttrs, i);
                // An alignment outside 0 to 4 falls back to index 0. A leader outside 1 to 4
                // writes no leader attribute.
                if (alignment < 0 || alignment > 4) {
                    alignment = 0;
                }
                addWordAttribute(tabElement, "val", ColorNames.tabAlignNames[alignment]);
                int leader = StyleUtil.getHighByte(newTabAttrs, i);
                if (leader > 0 && leader < 5) {
                    addWordAttribute(tabElement, "leader", ColorNames.tabLeaderNames[leader]);
                }
                addWordAttribute(tabElement, "pos", Integer.toString((int)(StyleUtil.getFloatValue(newTabAttrs, i) * 20.0f)));
            }
        }

        // An empty tabs element is never attached.
        if (written) {
            paragraphElement.add(tabsElement);
        }
    }

    private Element writeParagraphRevisions(Element element, int[] markEdits) {
		int size = this.textRange.countRecords(markEdits);
        // Marks are scanned from last to first, so only the latest insertion and the latest
        // deletion are used. The del element nests inside ins, and the innermost element is
        // returned for content. Each emitted mark takes the next revisionId.
        for (int i = size - 1; i >= 0; --i) {
            if (this.textRange.getRecordValue(markEdits, i) != 1) {
                continue;
            }
            element = addWordElement(element, "ins");
            setRevisionAttributes(element, Integer.toString(revisionId++), this.textRange.getRevisionAuthor(markEdits, i),
                    ColorParser.formatDateTime(this.textRange.getRevisionTime(markEdits, i)));
            break;
        }

        for (int i = size - 1; i >= 0; --i) {
            if (this.textRange.getRecordValue(markEdits, i) != 2) {
                continue;
            }
            this.deletionSeen = true;
            element = addWordElement(element, "del");
            setRevisionAttributes(element, Integer.toString(revisionId++), this.textRange.getRevisionAuthor(markEdits, i),
                    ColorParser.formatDateTime(this.textRange.getRevisionTime(markEdits, i)));
            break;
        }

        return element;
    }

	private void writeFormatRevision(Element element, CellRef attrs, boolean first) {
		boolean b = true;
		int[] markEdits = this.textRange.getRevisionMarks(attrs);
		if (markEdits != null) {
			int size = this.textRange.countRecords(markEdits);
			for (int i = size - 1; i >= 0; --i) {
				if (this.textRange.getRecordValue(markEdits, i) != 12) {
					continue;
				}
				b = false;
				int index = StyleIndexLookup.lookup(attrs.getRangeValue(), 16362);
				short[] attrSet = DocumentContext.lookupAttrs(268435470, index);
				CellRef prev = null;
				if (attrSet != null && attrSet.length > 0) {
					// With no stored previous set, the previous properties fall back to the base
					// default values.
					prev = new AttributeSet2(attrSet);
				} else {
					prev = new AttributeSet2(DefaultValues.DEFAULT);
				}
				attrSet = attrs.getStyleFor(this.wpsDocument);
				if (attrs instanceof TextRun) {
					attrSet = ((TextRun)attrs).getRunProps(this.wpsDocument);
				}
				element = this.writeRunProperties(element, new AttributeSet2(attrSet), false, markEdits, first, true,
						false);
				// The current properties are written first. rPrChange is nested inside them and
				// then filled with the previous properties, with markIndex true so no math
				// properties are repeated there.
				element = addWordElement(element, "rPrChange");
				setRevisionAttributes(element, Integer.toString(revisionId++), this.textRange.getRevisionAuthor(markEdits, i),
						ColorParser.formatDateTime(this.textRange.getRevisionTime(markEdits, i)));
				this.writeRunProperties(element, prev, false, markEdits, first, true, true);
				break;
			}
		}
		// Without a type-12 mark, plain run properties are written with no revision wrapper.
		if (b) {
			this.writeRunProperties(element, attrs, false, markEdits, first, false, false);
		}
	}

    private void setRevisionAttributes(Element element, String id, String author, String date) {
        addWordAttribute(element, "id", id);
        // An author that isColorParser.isKnownAuthor rejects is written as "Unknown".
        if (!ColorParser.isNotBlank(author)) {
            author = "Unknown";
        }
        addWordAttribute(element, "author", author);
        addWordAttribute(element, "date", date);
    }

    private Element writeRunProps(Element element, CellRef attrs, boolean first) {
        return this.writeRunProperties(element, attrs, first, null, false, false, false);
    }

    private Element writeRunProperties(Element element, CellRef attrs, boolean first, int[] markEdits, boolean markType,
                                       boolean markDate, boolean markIndex) {
        Element rPrElement = this.createWordElement("rPr");
        CellRef attrSet = this.baseAttributes;
        boolean markComment = false;
        // When charUnits is set, revision marks, the run style and math properties are all
        // skipped, and only the run attributes are written.
        if (!this.charUnits) {
            int i;
            int size;
            int size2;
            if (markType && markEdits != null) {
                size = this.textRange.countRecords(markEdits);
                for (i = size - 1; i >= 0; --i) {
                    if (this.textRange.getRecordValue(markEdits, i) != 1) {
                        continue;
                    }
                    Element element2 = this.addWordElement(rPrElement, "ins");
                    this.setRevisionAttributes(element2, Integer.toString(this.revisionId++),
                            this.textRange.getRevisionAuthor(markEdits, i),
                            ColorParser.formatDateTime(this.textRange.getRevisionTime(markEdits, i)));
                    break;
                }

                for (i = size - 1; i >= 0; --i) {
                    if (this.textRange.getRecordValue(markEdits, i) != 2) {
                        continue;
                    }
                    Element element2 = this.addWordElement(rPrElement, "del");
                    this.setRevisionAttributes(element2, Integer.toString(this.revisionId++),
                            this.textRange.getRevisionAuthor(markEdits, i),
                            ColorParser.formatDateTime(this.textRange.getRevisionTime(markEdits, i)));
                    break;
                }
            }
            // Once built, a style's attribute set is cached in charStack by index and reused on
            // later runs. When the run has no style index, the fixed id "10" is written only if
            // defaultCharStyleRef is positive.
            if (SprmUtil.hasSprm(attrs, -307, this.wpsDocument)) {
                int v = this.textRange.getNumberingIndex(attrs);
                if (v > -1) {
                    attrSet = (CellRef)this.charStack.get(v);
                    if (attrSet == null) {
                        attrSet = new AttributeSet2(this.textRange.getStyleAttrsFor(v));
                        this.charStack.put(v, attrSet);
                        if (v > 0 && v < 10) {
                            this.clipRegion.add(v);
                        }
                    }
                    String valString = Integer.toString(v);
                    // Style indices 1 to 9 get a "Char" suffix on their id (index 3 is written as
                    // "3Char"). The first time such an index is seen, its based-on chain is walked
                    // and recorded in clipBuffer so the walk runs only once per index.
                    if (this.clipRegion.contains(v)) {
                        if (!this.clipBuffer.contains(v)) {
                            for (CellRef currentAttrSet = attrSet; currentAttrSet != null; currentAttrSet = (CellRef)this.charStack.get(i)) {
								if (!SprmUtil.hasSprm(currentAttrSet, -307, this.wpsDocument)) {
									break;
								}
								i = this.textRange.getNumberingIndex(currentAttrSet);
								// The walk stops at a non-positive index, at an index at or past
								// styleCount, or at a self-reference. The clipBuffer check below
								// stops it on a repeat, so a cyclic chain still ends.
								if (i <= 0 || i >= this.styleCount || i == v) {
									break;
								}
								if (this.clipBuffer.contains(i)) {
									break;
								}
								this.clipBuffer.add(i);

							}
                            this.clipBuffer.add(v);
                        }
                        valString = valString + "Char";
                    }
                    Element element2 = this.addWordElement(rPrElement, "rStyle");
                    this.addWordAttribute(element2, "val", valString);
                } else if (this.defaultCharStyleRef > 0) {
                    Element element2 = this.addWordElement(rPrElement, "rStyle");
                    this.addWordAttribute(element2, "val", "10");
                }
            }
            // Math run properties are skipped for the prior properties inside rPrChange
            // (markIndex). They are added straight to the caller's element, not to rPr, and only
            // when size2 shows that a child was written.
            if (this.hasPendingText && !this.inControlProps && !markIndex) {
                Element element2 = this.createMathElement("rPr");
                size2 = 0;
                if (this.textRange.isNoRun(attrs)) {
                    size2 = 1;
                    this.addMathElement(element2, "nor");
                } else {
                    markComment = true;
                    i = this.textRange.getScriptPosition(attrs);
                    if (i > 0 && i <= 5) {
                        size2 = 1;
                        Element element3 = this.addMathElement(element2, "scr");
                        this.addMathAttribute(element3, "val", ColorNames.scriptNames[i - 1]);
                    }
                    // Bold with italic writes "bi", bold alone "b", and neither writes "p". Italic
                    // alone writes no sty element.
                    boolean bool1 = this.textRange.isBoldFor(attrs, this.currentStyle);
                    boolean mark = this.textRange.isItalicFor(attrs, this.currentStyle);
                    if (bool1 && mark) {
                        size2 = 1;
                        Element element3 = this.addMathElement(element2, "sty");
                        this.addMathAttribute(element3, "val", "bi");
                    } else if (bool1) {
                        size2 = 1;
                        Element element3 = this.addMathElement(element2, "sty");
                        this.addMathAttribute(element3, "val", "b");
                    } else if (!mark) {
                        size2 = 1;
                        Element element3 = this.addMathElement(element2, "sty");
                        this.addMathAttribute(element3, "val", "p");
                    }
                    if (this.textRange.isBreakProp(attrs)) {
                        size2 = 1;
                        this.addMathElement(element2, "brk");
                    }
                    if (this.textRange.isAlignProp(attrs)) {
                        size2 = 1;
                        this.addMathElement(element2, "aln");
                    }
                }
                if (size2 != 0) {
                    element.add(element2);
                }
            }
        }
        this.writeRunAttributes(rPrElement, attrs, attrSet, first, markIndex, markComment);
        // With markDate set, rPr is attached even when empty, so an rPrChange always holds an rPr.
        // The returned rPr may be detached when markDate is false and it has no children.
        if (markDate || rPrElement.elements().size() > 0) {
            element.add(rPrElement);
        }
        return rPrElement;
    }

    /**
     * Writes the w:rPr children for run cr. Each property is written only when its attribute is
     * present in cr's attrs. An element with val="0" turns off a value that would otherwise be
     * inherited. pf supplies the base font and effects that cr is compared against. Any exception
     * is logged and swallowed, leaving rPr with whatever was already added.
     */
    private  void writeRunProperties(Element rPr, CellRef cr,
                                    CellRef pf, boolean forSymbol, boolean isNumRun,
                                    boolean suppressPlainText)
    {
        try
        {
            short[] sprm = cr.getRawAttributes(docModel);
           
            boolean hasFonts = false;
            String ascii = null, eastAscii = null, cs = null, hAnsi = null;
            boolean hintEastAscii = false;
            // When useCustomFont is set with a non-null baseUrl, baseUrl replaces the ascii,
            // eastAsia and hAnsi fonts, but not cs.
            if (useCustomFont && baseUrl != null) {
                hasFonts = true;
                ascii = baseUrl;
            } else if (SprmUtil.contains(sprm, 106)) {
                hasFonts = true;
                ascii = textRange.getFontName(cr);
            }
            if (useCustomFont && baseUrl != null) {
                hasFonts = true;
                eastAscii = baseUrl;
            } else if (SprmUtil.contains(sprm, 107)) {
                hasFonts = true;
                eastAscii = textRange.getAsianFontName(cr);
            }
            if (useCustomFont && baseUrl != null) {
                hasFonts = true;
                hAnsi = baseUrl;
            } else if (SprmUtil.contains(sprm, 215)) {
                hasFonts = true;
                hAnsi = textRange.getHAnsiFont(cr);
            }
            if (SprmUtil.contains(sprm, 108)) {
                hasFonts = true;
                cs = textRange.getComplexFontName(cr);
            }
            // The eastAsia hint is written only outside charUnits mode, like the other properties
            // gated further down.
            if (!charUnits
                    && SprmUtil.contains(sprm, -58)
                    && textRange.isEastAsiaHint(cr)) {
                hasFonts = true;
                hintEastAscii = true;
            }
            if (hasFonts) {
                Element rfonts = addWordElement(rPr, "rFonts");
                // A CJK ascii font equal to the east asian font needs no hAnsi copy
                boolean hAnsiMatched = false;
                if (ascii != null) {
                    addWordAttribute(rfonts, "ascii", ascii);
                    addFontName(ascii);
                    if (FontFileParseKit.isCJKFont(ascii)) {
                        // If the run has no east Asian font of its own, pf's east Asian font is
                        // used for the comparison.
                        String tmpStr = (eastAscii != null) ? eastAscii : textRange.getAsianFontName(pf);
                        hAnsiMatched = ascii.equals(tmpStr);
                    }
                }
                if (eastAscii != null) {
                    addWordAttribute(rfonts, "eastAsia", eastAscii);
                    addFontName(eastAscii);
                }
                if (cs != null) {
                    addWordAttribute(rfonts, "cs", cs);
                    addFontName(cs);
                }
                if (hAnsi != null) {
                    addWordAttribute(rfonts, "hAnsi", hAnsi);
                    addFontName(hAnsi);
                } else if (ascii != null && !hAnsiMatched) {
                    addWordAttribute(rfonts, "hAnsi", ascii);
                }
                if (hintEastAscii) {
                    addWordAttribute(rfonts, "hint", "eastAsia");
                }
            }
            // suppressPlainText drops b and i but leaves their complex-script forms bCs and iCs.
            if (!suppressPlainText && SprmUtil.contains(sprm, -306)) {
                Element b = addWordElement(rPr, "b");
                if (!textRange.isBold(cr)) {
                    addWordAttribute(b, "val", "0");
                }
            }
            if (SprmUtil.contains(sprm, -284)) {
                Element b = addWordElement(rPr, "bCs");
                if (!textRange.isBoldComplex(cr)) {
                    addWordAttribute(b, "val", "0");
                }
            }
            if (!suppressPlainText
                    && SprmUtil.contains(sprm, -305)) {
                Element i = addWordElement(rPr, "i");
                if (!textRange.isItalic(cr)) {
                    addWordAttribute(i, "val", "0");
                }
            }
            if (SprmUtil.contains(sprm, -283)) {
                Element i = addWordElement(rPr, "iCs");
                if (!textRange.isItalicComplex(cr)) {
                    addWordAttribute(i, "val", "0");
                }
            }
            if (SprmUtil.contains(sprm, -295)) {
                // Both caps and smallCaps are always written, so one is on and the other
                // explicitly off. Type 1 gives smallCaps, type 2 gives caps, and any other value
                // turns both off.
                int type = textRange.getAttr295(cr);
                if (type == 1) {
                    addWordAttribute(addWordElement(rPr, "caps"), "val", "0");
                    addWordElement(rPr, "smallCaps");
                } else if (type == 2) {
                    addWordElement(rPr, "caps");
                    addWordAttribute(addWordElement(rPr, "smallCaps"), "val", "0");
                } else {
                    addWordAttribute(addWordElement(rPr, "caps"), "val", "0");
                    addWordAttribute(addWordElement(rPr, "smallCaps"), "val", "0");
                }
            }
            if (SprmUtil.contains(sprm, -298)) {
                // Type 1 is a single strike and type 2 a double strike. Both elements are always
                // written, so the other one is explicitly off.
                int type = textRange.getAttr298(cr);
                if (type == 1) {
                    addWordElement(rPr, "strike");
                    addWordAttribute(addWordElement(rPr, "dstrike"), "val", "0");
                } else if (type == 2) {
                    addWordAttribute(addWordElement(rPr, "strike"), "val", "0");
                    addWordElement(rPr, "dstrike");
                } else {
                    addWordAttribute(addWordElement(rPr, "strike"), "val", "0");
                    addWordAttribute(addWordElement(rPr, "dstrike"), "val", "0");
                }
            }
            // The effect from this run (type) is compared with the effect of pf (type2). The run's
            // own effect is written on. An effect that pf has and the run lacks is written with
            // val="0". An effect both share is left to inherit. The codes map as 1 shadow, 2
            // outline, 3 outline plus shadow, 8 imprint, 4 emboss. For example, type 3 over type2
            // 2 writes only shadow.
            if (SprmUtil.contains(sprm, -296)) {
                short[] sprm2 = pf.getRawAttributes(docModel);
                int type = textRange.getNibble296(cr);
                if (type == 2) {
                    if (SprmUtil.contains(sprm2, -296)) {
                        int type2 = textRange.getNibble296(pf);
                        if (type2 == 1) {
                            addWordElement(rPr, "outline");
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                        } else if (type2 == 3) {
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                        } else if (type2 == 8) {
                            addWordElement(rPr, "outline");
                            addWordAttribute(addWordElement(rPr, "imprint"), "val", "0");
                        } else if (type2 == 4) {
                            addWordElement(rPr, "outline");
                            addWordAttribute(addWordElement(rPr, "emboss"), "val", "0");
                        } else {
                            addWordElement(rPr, "outline");
                        }
                    } else {
                        addWordElement(rPr, "outline");
                    }
                } else if (type == 1) {
                    if (SprmUtil.contains(sprm2, -296)) {
                        int type2 = textRange.getNibble296(pf);
                        if (type2 == 2) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                            addWordElement(rPr, "shadow");
                        } else if (type2 == 3) {
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                        } else if (type2 == 8) {
                            addWordElement(rPr, "shadow");
                            addWordAttribute(addWordElement(rPr, "imprint"), "val", "0");
                        } else if (type2 == 4) {
                            addWordElement(rPr, "shadow");
                            addWordAttribute(addWordElement(rPr, "emboss"), "val", "0");
                        } else {
                            addWordElement(rPr, "shadow");
                        }
                    } else {
                        addWordElement(rPr, "shadow");
                    }
                } else if (type == 3) {
                    if (SprmUtil.hasSprm(pf, -296, docModel)) {
                        int type2 = textRange.getNibble296(pf);
                        if (type2 == 2) {
                            addWordElement(rPr, "shadow");
                        } else if (type2 == 1) {
                            addWordElement(rPr, "outline");
                        } else if (type2 == 8) {
                            addWordElement(rPr, "outline");
                            addWordElement(rPr, "shadow");
                            addWordAttribute(addWordElement(rPr, "imprint"), "val", "0");
                        } else if (type2 == 4) {
                            addWordElement(rPr, "outline");
                            addWordElement(rPr, "shadow");
                            addWordAttribute(addWordElement(rPr, "emboss"), "val", "0");
                        } else {
                            addWordElement(rPr, "outline");
                            addWordElement(rPr, "shadow");
                        }
                    } else {
                        addWordElement(rPr, "outline");
                        addWordElement(rPr, "shadow");
                    }
                } else if (type == 8) {
                    if (SprmUtil.contains(sprm2, -296)) {
                        int type2 = textRange.getNibble296(pf);
                        if (type2 == 2) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                            addWordElement(rPr, "imprint");
                        } else if (type2 == 1) {
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                            addWordElement(rPr, "imprint");
                        } else if (type2 == 3) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                            addWordElement(rPr, "imprint");
                        } else if (type2 == 4) {
                            addWordAttribute(addWordElement(rPr, "emboss"), "val", "0");
                            addWordElement(rPr, "imprint");
                        } else {
                            addWordElement(rPr, "imprint");
                        }
                    } else {
                        addWordElement(rPr, "imprint");
                    }
                } else if (type == 4) {
                    if (SprmUtil.contains(sprm2, -296)) {
                        int type2 = textRange.getNibble296(pf);
                        if (type2 == 2) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                            addWordElement(rPr, "emboss");
                        } else if (type2 == 1) {
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                            addWordElement(rPr, "emboss");
                        } else if (type2 == 3) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                            addWordElement(rPr, "emboss");
                        } else if (type2 == 8) {
                            addWordElement(rPr, "emboss");
                            addWordAttribute(addWordElement(rPr, "imprint"), "val", "0");
                        } else {
                            addWordElement(rPr, "emboss");
                        }
                    } else {
                        addWordElement(rPr, "emboss");
                    }
                } else {
                    // The run has no recognised effect of its own, so only the effects pf carries
                    // are switched off.
                    if (SprmUtil.contains(sprm2, -296)) {
                        int type2 = textRange.getNibble296(pf);
                        if (type2 == 2) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                        } else if (type2 == 1) {
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                        } else if (type2 == 3) {
                            addWordAttribute(addWordElement(rPr, "outline"), "val", "0");
                            addWordAttribute(addWordElement(rPr, "shadow"), "val", "0");
                        } else if (type2 == 8) {
                            addWordAttribute(addWordElement(rPr, "imprint"), "val", "0");
                        } else if (type2 == 4) {
                            addWordAttribute(addWordElement(rPr, "emboss"), "val", "0");
                        }
                    }
                }
            }
            if (SprmUtil.contains(sprm, -289)) {
                Element e = addWordElement(rPr, "snapToGrid");
                if (!textRange.isSnapToGrid(cr)) {
                    addWordAttribute(e, "val", "0");
                }
            }
            if (SprmUtil.contains(sprm, -294)) {
                Element vanish = addWordElement(rPr, "vanish");
                if (!textRange.isHidden(cr)) {
                    addWordAttribute(vanish, "val", "0");
                }
            }

            if (SprmUtil.contains(sprm, -303)) {
                Element color = addWordElement(rPr, "color");
                int tmpColor = textRange.getColor(cr);
                addWordAttribute(color, "val", ColorMapReader.colorToHexOrAuto(tmpColor));
            } else if (!SprmUtil.contains(sprm, -303) && defaultWhite) {
                 addWordAttribute(addWordElement(rPr, "color"), "val", "FFFFFF");
            }

            if (SprmUtil.contains(sprm, -293)) {
                int twips = textRange.getAttrValue(sprm, -293);
                // The stored value is five times the written spacing. For example, 100 becomes 20
                // and 7 becomes 1. Integer division truncates toward zero for negative values as
                // well.
                twips /= 5;
                addWordAttribute(addWordElement(rPr, "spacing"), "val", Integer.toString(twips));
            }

            if (SprmUtil.contains(sprm, -290)) {
                float val = textRange.getFontScale(cr);
                // The scale is a fraction written as a whole percent. 1.0 becomes 100, and the
                // cast truncates 0.995 to 99.
                addWordAttribute(addWordElement(rPr, "w"), "val", Integer.toString((int)(val * 100.0f)));
            }

            if (SprmUtil.contains(sprm, -288)) {
                float num = textRange.getFloat288(cr);
                // The kerning value is doubled and truncated. 10.5 becomes 21 and 10.3 becomes 20.
                addWordAttribute(addWordElement(rPr, "kern"), "val", Integer.toString((int) (num * 2)));
            }

            if (SprmUtil.contains(sprm, -292)) {
                int twips = textRange.getAttrValue(sprm, -292);
                // The stored value is fifty times the written position. For example, 150 becomes 3
                // and -75 becomes -1.
                twips /= 50;
                addWordAttribute(addWordElement(rPr, "position"), "val", Integer.toString(twips));
            }

            if (SprmUtil.contains(sprm, -304)) {
                // The point size is doubled and rounded. 10.5 becomes 21 and 10.3 becomes 21 (20.6
                // rounds up).
                addWordAttribute(addWordElement(rPr, "sz"), "val",
                                 Integer.toString(Math.round(textRange.getFontSize(cr) * 2)));
            }

            if (SprmUtil.contains(sprm, -302)) {
                addWordAttribute(addWordElement(rPr, "szCs"), "val",
                                 Integer.toString(Math.round(textRange.getComplexFontSize(cr) * 2)));
            }

            boolean hasUnderline = false;
            String type = null, color = null;
            if (SprmUtil.contains(sprm, -301)) {
                hasUnderline = true;
                int underline = textRange.getUnderlineType(cr);
                // Types outside 0 to 17 fall back to index 0 so the lookup in underlineNames stays
                // in range.
                if (underline < 0 || underline >= 18) {
                    underline = 0;
                }
                type = ColorNames.UNDERLINE_TYPES[underline];
            }

            if (SprmUtil.contains(sprm, -299)) {
                hasUnderline = true;
                int cr2 = textRange.getUnderlineColor(cr);
                color = ColorMapReader.colorToHexOrAuto(cr2);
            }

            // Type and color share one u element. A color alone yields u with no val.
            if (hasUnderline) {
                Element ul = addWordElement(rPr, "u");
                if (type != null) {
                    addWordAttribute(ul, "val", type);
                }
                if (color != null) {
                    addWordAttribute(ul, "color", color);
                }
            }
            
            // Attribute 151 adds a border only for runs that are not symbols. Attribute 51 adds
            // one in either case.
            if (SprmUtil.contains(sprm, 51)
                    || (!forSymbol && SprmUtil.contains(sprm, 151))) {
                Element borderElement = addWordElement(rPr, "bdr");
                boolean noBorder = textRange.isNoBorder(textRange.getBorderAttr(cr));
                short[] borders = textRange.getBorder(cr);
                int type3 = writeBorder(borderElement, borders, 0.0f, noBorder, false, false, true, false);
                // frame="1" is added only for the listed border types, only when the border is
                // visible, and only when the run has a non-empty frame array.
                if (!noBorder    
                        && (type3 == 8
                        || type3 == 9
                        || type3 == 11
                        || type3 == 12
                        || type3 == 14
                        || type3 == 15
                        || type3 == 24
                        || type3 == 25
                        || type3 == 20
                        || type3 == 21)) {
                    short[] frame3 = textRange.getBorderFrame(cr);
                    if (frame3 != null && frame3.length > 0) {
                        addWordAttribute(borderElement, "frame", "1");
                    }
                }
            }

            if (SprmUtil.contains(sprm, 62)) {
                short[] shading = textRange.getQuaternaryArray(cr);
                writeShading(rPr, shading);
            }

            if (SprmUtil.contains(sprm, -297)) {
                Element ve = addWordElement(rPr, "vertAlign");
                int type3 = textRange.getVertAlign(cr);
                // 1 is superscript and 2 is subscript. Any other value is written as baseline.
                if (type3 == 1) {
                    addWordAttribute(ve, "val", "superscript");
                } else if (type3 == 2) {
                    addWordAttribute(ve, "val", "subscript");
                } else {
                    addWordAttribute(ve, "val", "baseline");
                }
            }
            
            if (SprmUtil.contains(sprm, -279)) {
                Element e = addWordElement(rPr, "em");
                int em = textRange.getEmphasis(cr);
                // Only emphasis 1 maps to dot. Every other value is written as none.
                if(em != 1)
                	addWordAttribute(e, "val", "none");
                else
                	addWordAttribute(e, "val", "dot");
            }
            
            // Children are appended in call order, so the elements from this call land after em
            // and before lang.
            getTagHelper().appendProperties(rPr, textRange, cr, documentRelationships);
            
            // Language
            boolean hasLang = false;
            String lid = null, aid = null, bid = null;
            if (SprmUtil.contains(sprm, -371)) {
                hasLang = true;
                lid = NameUtils.toLanguageTag(textRange.getLanguageId(cr), "en-US");
            }
            // An east Asian language id of 1033 is not written.
            if (SprmUtil.contains(sprm, -268) &&
                    textRange.getEastAsiaLanguageId(cr) != 1033) { 
                hasLang = true;
                aid = NameUtils.toLanguageTag(textRange.getEastAsiaLanguageId(cr), "zh-CN");
            }
            if (SprmUtil.contains(sprm, -507)) {
                hasLang = true;
                bid = NameUtils.toLanguageTag(((AttrStyleManager)textRange).getOutlineLevel(cr), "ar-SA");
            }
            if (hasLang) {
                Element langElem = addWordElement(rPr, "lang");
                if (lid != null) {
                    addWordAttribute(langElem, "val", lid);
                }
                if (aid != null) {
                    addWordAttribute(langElem, "eastAsia", aid);
                }
                if (bid != null) {
                    addWordAttribute(langElem, "bidi", bid);
                }
            }

            // Run fitting text
            if (SprmUtil.contains(cr.getExtraAttrs(), 16428)) {
                short width = textRange.getFitTextWidth(cr);
                // A zero or negative width writes no fitText element at all.
                if (width > 0) {
                    Element e = addWordElement(rPr, "fitText");
                    addWordAttribute(e, "val", Integer.toString(width));
                    int id = textRange.getFitTextId(cr);
                    addWordAttribute(e, "id", Integer.toString(id));
                }
            }

            // Highlight, rtl, eastAsianLayout and cs are written only outside charUnits mode.
            if (!charUnits) {
                if (SprmUtil.contains(sprm, -287)) {
                    int highlight = DocUtil.toHighlightIndex(textRange.getHighlightColor(cr));
                    // A color with no highlight index is written as index 7. Index 0 means no
                    // highlight and writes nothing.
                    if (highlight == -1) {
                        highlight = 0x07;
                    }
                    if (highlight > 0) {
                        Element hg = addWordElement(rPr, "highlight");
                        addWordAttribute(hg, "val", ColorNames.highlightNames[highlight]);
                    }
                }

                if (SprmUtil.contains(sprm, -145) && textRange.getDirection(cr) == 1) {
                    addWordElement(rPr, "rtl");
                }

                if (textRange.getBorderWidth(cr) > 0) {
                    // The list is created on the first combined run and kept across runs.
                    if (headerBuffer == null) {
                        headerBuffer = new IntList();
                    }
                    Element e = addWordElement(rPr, "eastAsianLayout");
                    int idBase = textRange.getBorderColor(cr);

                    // Without an explicit layout id, consecutive combined runs with the same
                    // bracket type share one generated id. A change of bracket type starts a new
                    // id.
                    if (!SprmUtil.contains(sprm, -489)) {
                        if (idBase != currentBookmarkId) {
                            idCounter++;
                            currentBookmarkId = idBase;
                        }
                        // skip ids already taken by explicit layouts
                        while (headerBuffer.contains(idCounter)) {
                            idCounter++;
                        }
                        addWordAttribute(e, "id", Integer.toString(idCounter));
                    } else {
                        int id = textRange.getLayoutId(cr);
                        addWordAttribute(e, "id", Integer.toString(id));
                        // Explicit ids are recorded so that later generated ids avoid them.
                        headerBuffer.add(id);
                    }

                    addWordAttribute(e, "combine", "1");
                    String left = DocUtil.getBracketPair(idBase);
                    // combineBrackets is written only when the bracket pair is non-empty.
                    if (ColorParser.hasText(left)) {
                        addWordAttribute(e, "combineBrackets", left);
                    }
                } else if (!isNumRun) {
                    idCounter++;
                }

                // forceCs writes cs for every run, whatever its script type.
                if (forceCs || (SprmUtil.contains(sprm, -616) &&
                        textRange.getScriptType(cr) == 2)) {
                    addWordElement(rPr, "cs");
                }
            }
        } catch (Exception ex)
        {
            ObjectLayouter.logException(ex);
        }
    }

   /**
    * Writes run properties only for sprms present in props, so absent properties are left to
    * inheritance.
    */
   private void writeRunProperties(Element parent, short[] props)
   {
      try
      {
         AttributeSet2 attrs = new AttributeSet2(props);
         Element prop;
         boolean fontUsed = false;
         String ascii = null;
         String eastAsia = null;
         String cs = null;
         String hint = null;

         if(SprmUtil.contains(props, 0x6A))
         {
            fontUsed = true;
            ascii = textRange.getFontName(attrs);
         }

         if(SprmUtil.contains(props, 0x6B))
         {
            fontUsed = true;
            eastAsia = textRange.getAsianFontName(attrs);
         }

         if(SprmUtil.contains(props, 0x6C))
         {
            fontUsed = true;
            cs = textRange.getCsFont(attrs);
         }

         if(SprmUtil.contains(props, 0xFFFFFFC6))
         {
            fontUsed = true;

            if(textRange.isEastAsianHint(attrs))
            {
               hint = "eastAsia";
            }
            else
            {
               hint = "default";
            }
         }

         if(fontUsed)
         {
            // One rFonts element is created if any of the three font sprms or the hint sprm is
            // present. Only the slots that were read get attributes.
            prop = addWordElement(parent, "rFonts");

            if(ascii != null)
            {
               addWordAttribute(prop, "ascii", ascii);
               // The ascii font is written to hAnsi as well.
               addWordAttribute(prop, "hAnsi", ascii);
               addFontName(ascii);
            }

            if(eastAsia != null)
            {
               addWordAttribute(prop, "eastAsia", eastAsia);
               addFontName(eastAsia);
            }

            if(cs != null)
            {
               addWordAttribute(prop, "cs", cs);
               addFontName(cs);
            }

            if(hint != null)
            {
               addWordAttribute(prop, "hint", hint);
            }
         }

         // A bare element means on. Val 0 is added only when the flag is off, so a present sprm
         // always gives an explicit setting.
         if(SprmUtil.contains(props, 0xFFFFFECE))
         {
            prop = addWordElement(parent, "b");

            if(!textRange.isBold(attrs))
            {
               addWordAttribute(prop, "val", "0");
            }
         }

         if(SprmUtil.contains(props, 0xFFFFFEE4))
         {
            prop = addWordElement(parent, "bCs");

            if(!textRange.isBoldCs(attrs))
            {
               addWordAttribute(prop, "val", "0");
            }
         }

         if(SprmUtil.contains(props, 0xFFFFFECF))
         {
            prop = addWordElement(parent, "i");

            if(!textRange.isItalic(attrs))
            {
               addWordAttribute(prop, "val", "0");
            }
         }

         if(SprmUtil.contains(props, 0xFFFFFEE5))
         {
            prop = addWordElement(parent, "iCs");

            if(!textRange.isItalicCs(attrs))
            {
               addWordAttribute(prop, "val", "0");
            }
         }

         if(SprmUtil.contains(props, 0xFFFFFED9))
         {
            // Caps and smallCaps are always written together, so an inherited value is overridden.
            // Type 1 turns on small caps, 2 turns on caps, and any other value turns both off.
            int capsType = textRange.getAttr295(attrs);

            if(capsType == 1)
            {
               addWordAttribute(addWordElement(parent, "caps"), "val", "0");
               addWordElement(parent, "smallCaps");
            }
            else if(capsType == 2)
            {
               addWordElement(parent, "caps");
               addWordAttribute(addWordElement(parent, "smallCaps"), "val", "0");
            }
            else
            {
               addWordAttribute(addWordElement(parent, "caps"), "val", "0");
               addWordAttribute(addWordElement(parent, "smallCaps"), "val", "0");
            }
         }

         if(SprmUtil.contains(props, 0xFFFFFED6))
         {
            // Type 1 turns on single strike and 2 turns on double. Any other value turns both off.
            int strikeType = textRange.getAttr298(attrs);

            if(strikeType == 1)
            {
               addWordElement(parent, "strike");
               addWordAttribute(addWordElement(parent, "dstrike"), "val", "0");
            }
            else if(strikeType == 2)
            {
               addWordAttribute(addWordElement(parent, "strike"), "val", "0");
               addWordElement(parent, "dstrike");
            }
            else
            {
               addWordAttribute(addWordElement(parent, "strike"), "val", "0");
               addWordAttribute(addWordElement(parent, "dstrike"), "val", "0");
            }
         }

         if(SprmUtil.contains(props, 0xFFFFFED8))
         {
            // Each known type turns on its own effects and writes the rest with val 0: 2 is
            // outline, 1 is shadow, 3 is outline plus shadow, 8 is imprint and 4 is emboss. Other
            // values clear all four.
            int outlineType = textRange.getOutlineType(attrs);

            if(outlineType == 2)
            {
               addWordElement(parent, "outline");
               addWordAttribute(addWordElement(parent, "shadow"), "val", "0");
               addWordAttribute(addWordElement(parent, "emboss"), "val", "0");
               addWordAttribute(addWordElement(parent, "imprint"), "val", "0");
            }
            else if(outlineType == 1)
            {
               addWordAttribute(addWordElement(parent, "outline"), "val", "0");
               addWordElement(parent, "shadow");
               addWordAttribute(addWordElement(parent, "emboss"), "val", "0");
               addWordAttribute(addWordElement(parent, "imprint"), "val", "0");
            }
            else if(outlineType == 3)
            {
               addWordElement(parent, "outline");
               addWordElement(parent, "shadow");
               addWordAttribute(addWordElement(parent, "emboss"), "val", "0");
               addWordAttribute(addWordElement(parent, "imprint"), "val", "0");
            }
            else if(outlineType == 8)
            {
               addWordAttribute(addWordElement(parent, "outline"), "val", "0");
               addWordAttribute(addWordElement(parent, "shadow"), "val", "0");
               addWordAttribute(addWordElement(parent, "emboss"), "val", "0");
               addWordElement(parent, "imprint");
            }
            else if(outlineType == 4)
            {
               addWordAttribute(addWordElement(parent, "outline"), "val", "0");
               addWordAttribute(addWordElement(parent, "shadow"), "val", "0");
               addWordElement(parent, "emboss");
               addWordAttribute(addWordElement(parent, "imprint"), "val", "0");
            }
            else
            {
               addWordAttribute(addWordElement(parent, "outline"), "val", "0");
               addWordAttribute(addWordElement(parent, "shadow"), "val", "0");
               addWordAttribute(addWordElement(parent, "emboss"), "val", "0");
               addWordAttribute(addWordElement(parent, "imprint"), "val", "0");
            }
         }

         if(SprmUtil.contains(props, 0xFFFFFEDF))
         {
            prop = addWordElement(parent, "snapToGrid");

            if(!textRange.isSnapToGrid(attrs))
            {
               addWordAttribute(prop, "val", "0");
            }
         }

         if(SprmUtil.contains(props, 0xFFFFFEDA))
         {
            prop = addWordElement(parent, "vanish");

            if(!textRange.isVanish(attrs))
            {
               addWordAttribute(prop, "val", "0");
            }
         }
         else
         {
            // When the vanish sprm is absent, a color element is still written if character units
            // are off, a current style is set and that style resolves to a non-negative index. The
            // color comes from these run attributes, and this step does not depend on the color
            // sprm check below, so both can add a color element.
            if(!charUnits && currentStyle != null)
            {
               int sprmIndex = textRange.getCellRefIndex(currentStyle);

               if(sprmIndex >= 0)
               {
                  prop = addWordElement(parent, "color");
                  addWordAttribute(prop, "val",
                                   ColorMapReader.colorToHexOrAuto(textRange.getColor303(attrs)));
               }
            }
         }

         if(SprmUtil.contains(props, 0xFFFFFED1))
         {
            prop = addWordElement(parent, "color");
            addWordAttribute(prop, "val",
                             ColorMapReader.colorToHexOrAuto(textRange.getColor303(attrs)));
         }

         if(SprmUtil.contains(props, 0xFFFFFEDB))
         {
            int value = textRange.getSprmIntValue(props, 0xFFFFFEDB);
            // Integer division truncates toward zero, so 47 gives 9 and -47 gives -9.
            value = value / 5;
            prop = addWordElement(parent, "spacing");
            addWordAttribute(prop, "val", Integer.toString(value));
         }

         if(SprmUtil.contains(props, 0xFFFFFEDE))
         {
            prop = addWordElement(parent, "w");
            // The cast truncates, so a scale of 0.8 gives 80 and 0.999 gives 99.
            addWordAttribute(prop, "val", Integer.toString((int)(100 * textRange.getFontScale(attrs))));
         }

         if(SprmUtil.contains(props, 0xFFFFFEE0))
         {
            prop = addWordElement(parent, "kern");
            // Doubled and truncated, so 7.5 gives 15.
            addWordAttribute(prop, "val", Integer.toString((int)(2 * textRange.getKernSize(attrs))));
         }

         if(SprmUtil.contains(props, 0xFFFFFEDC))
         {
            int position = textRange.getSprmIntValue(props, 0xFFFFFEDC);
            // Integer division truncates toward zero, so 130 gives 2.
            position = position / 50;
            prop = addWordElement(parent, "position");
            addWordAttribute(prop, "val", Integer.toString(position));
         }

         if(SprmUtil.contains(props, 0xFFFFFED0))
         {
            prop = addWordElement(parent, "sz");
            // Doubled and rounded, so 10.5 gives 21 and 11.25 gives 23.
            addWordAttribute(prop, "val", Integer.toString(Math.round(2 * textRange.getFontSize(attrs))));
         }

         if(SprmUtil.contains(props, 0xFFFFFED2))
         {
            prop = addWordElement(parent, "szCs");
            addWordAttribute(prop, "val", Integer.toString(Math.round(2 * textRange.getFontSizeCs(attrs))));
         }

         boolean underline = false;
         String uVal = null;
         String uColor = null;

         if(SprmUtil.contains(props, 0xFFFFFED3))
         {
            underline = true;

            int index = textRange.getUnderlineIndex(attrs);

            // Indices outside 0..17 fall back to the first underline name.
            if(index >= 0 && index < 18)
            {
               uVal = ColorNames.UNDERLINE_TYPES[index];
            }
            else
            {
               uVal = ColorNames.UNDERLINE_TYPES[0];
            }
         }

         if(SprmUtil.contains(props, 0xFFFFFED5))
         {
            underline = true;
            uColor = ColorMapReader.colorToHexOrAuto(textRange.getColor299(attrs));
         }

         // A u element is written if either the style sprm or the color sprm is present. With only
         // the color sprm it has no val.
         if(underline)
         {
            prop = addWordElement(parent, "u");

            if(uVal != null)
            {
               addWordAttribute(prop, "val", uVal);
            }

            if(uColor != null)
            {
               addWordAttribute(prop, "color", uColor);
            }
         }

         if(SprmUtil.contains(props, 0xFFFFFED7))
         {
            prop = addWordElement(parent, "vertAlign");
            int type = textRange.getVertAlignType(attrs);

            // Type 1 is superscript and 2 is subscript. Anything else is written as baseline.
            if(type == 1)
            {
               addWordAttribute(prop, "val", "superscript");
            }
            else if(type == 2)
            {
               addWordAttribute(prop, "val", "subscript");
            }
            else
            {
               addWordAttribute(prop, "val", "baseline");
            }
         }

         if(SprmUtil.contains(props, 0xFFFFFEE9))
         {
            prop = addWordElement(parent, "em");
            int type = textRange.getAttr279(attrs);

            // Only type 1 maps to dot, and every other value writes none.
            if(type != 1)
            {
               addWordAttribute(prop, "val", "none");
            }
            else
            {
               addWordAttribute(prop, "val", "dot");
            }
         }
      }
      catch(Exception e)
      {
         // Any exception is logged and not rethrown. Elements already added to the parent stay, so
         // the output keeps only the properties written before the failure.
         ObjectLayouter.logException(e);
      }
   }

   private int writeBorder(Element border, short[] props, float scale,
                           boolean writeShadow, boolean isCell, boolean cellMirrored,
                           boolean cellLeftRight, boolean noRemap)
   {
      // Null or empty props mean no border: val none, sz and space 0, color auto, and -1 is
      // returned.
      if(props == null || props.length == 0)
      {
         addWordAttribute(border, "val", "none");
         addWordAttribute(border, "sz", "0");
         addWordAttribute(border, "space", "0");
         addWordAttribute(border, "color", "auto");

         return -1;
      }
      else
      {
         int value = textRange.getValue205(props);

         // Types 0..23 are always accepted, and cells also accept 64..227. Any other type, like a
         // non-positive width below, writes an explicit "none" border and returns -1.
         if(value < 0 || value >= 24)
         {
            if(!isCell || value < 64 || value > 227)
            {
               addWordAttribute(border, "val", "none");
               addWordAttribute(border, "sz", "0");
               addWordAttribute(border, "space", "0");
               addWordAttribute(border, "color", "auto");

               return -1;
            }
         }

         float width = textRange.getPercent203(props);

         if(width <= 0)
         {
            addWordAttribute(border, "val", "none");
            addWordAttribute(border, "sz", "0");
            addWordAttribute(border, "space", "0");
            addWordAttribute(border, "color", "auto");

            return -1;
         }

         // Cell border types 64..227 take their name from a second table offset by 64 and keep the
         // width unscaled. All other types multiply the width by 8, so a width of 1.5 gives sz 12.
         if(isCell && value >= 64 && value <= 227)
         {
            addWordAttribute(border, "val", ColorNames.artBorderNames[value - 64]);
            addWordAttribute(border, "sz", Integer.toString(Math.round(width)));
         }
         else
         {
            // Types 20 and 21 are remapped only for shadowed, mirrored borders when noRemap is
            // false. The frame check and the return value both see the remapped type.
            if(writeShadow && cellMirrored &&
               !noRemap &&
                  (value == 21 || value == 20))
            {
               value = ChartStyle.mirrorType(1, value);
            }

            addWordAttribute(border, "val", ColorNames.borderValueNames[value]);
            addWordAttribute(border, "sz", Integer.toString(Math.round(width * 8.0F)));
         }

         // Space is the scale rounded to the nearest integer, so 2.6 gives 3.
         addWordAttribute(border, "space",
            Integer.toString(Math.round(scale)));
         addWordAttribute(border, "color",
            ColorMapReader.colorToHexOrAuto(textRange.getColor204(props)));

         if(writeShadow)
         {
            addWordAttribute(border, "shadow", "1");

            if(cellLeftRight && (value == 21 || value == 20))
            {
               addWordAttribute(border, "frame", "1");
            }
         }

         return value;
      }
   }

   private void writeShading(Element parent, short[] props)
   {
      // The shd element is always added. Null or empty props, or a pattern outside 0..60, give
      // clear with auto color and fill.
      Element prop = addWordElement(parent, "shd");
      int value;

      if(props == null || props.length == 0)
      {
         addWordAttribute(prop, "val", "clear");
         addWordAttribute(prop, "color", "auto");
         addWordAttribute(prop, "fill", "auto");
      }
      else
      {
         value = textRange.getShadingPattern(props);

         if(value < 0 || value > 60)
         {
            addWordAttribute(prop, "val", "clear");
            addWordAttribute(prop, "color", "auto");
            addWordAttribute(prop, "fill", "auto");
         }
         else
         {
            addWordAttribute(prop, "val",
               ColorMapReader.patternTypeName(value));
            addWordAttribute(prop, "color",
               ColorMapReader.colorToHexOrAuto(textRange.getShadingColor(props)));
            addWordAttribute(prop, "fill",
               ColorMapReader.colorToHexOrAuto(textRange.getFillColor(props)));
         }
      }
   }

    /**
     * Builds settings.xml. Any exception is logged and swallowed, so a failure before the final
     * step leaves the package with no settings part and no settings relationship.
     */
    public void writeSettings(TextRun run) {
        try {
            DocumentSettings imp = officeApp.getOptions();
            Element main, e, ee;
            short[] sprms = docModel.getSprmArray(docModel);

            main = createWordElement("settings");
            main.add(officeNs);
            main.add(relationshipNs);
            main.add(mathNs);
            main.add(vmlNs);

            // write protection
            
            String password = documentSource.getWriteProtectPassword();
            boolean isRecommended = documentSource.getProtection().isRecommended();
	    	
            if(isRecommended || ColorParser.hasText(password)) {
                e = addWordElement(main, "writeProtection");
            	if(isRecommended)
            		addWordAttribute(e, "recommended", "1");

            	if(ColorParser.hasText(password)) {
            		// A fresh salt is drawn on every save, so the stored hash changes between
            		// saves even when the password does not.
            		byte[] salt = (new app.crypto.RandomSource()).generateSalt();
            		// The spin count passed here must stay equal to the cryptSpinCount written
            		// below, or the stored hash cannot be reproduced from the password.
            		byte[] hash = app.office.color.BitFlags.hashPassword(salt, password, 100000);

            		addWordAttribute(e, "cryptProviderType", "rsaFull");
            		addWordAttribute(e, "cryptAlgorithmClass", "hash");
            		addWordAttribute(e, "cryptAlgorithmType", "typeAny");
            		addWordAttribute(e, "cryptAlgorithmSid", "4");
            		addWordAttribute(e, "cryptSpinCount", "100000");
            		addWordAttribute(e, "hash", app.office.color.BitFlags.toBase64(hash));
            		addWordAttribute(e, "salt", app.office.color.BitFlags.toBase64(salt));
            	}
            }
        
            // view
            
            int mode = docModel.getViewMode();
            // Only view modes 1 and 2 write a view element; any other mode leaves the default.
            if(mode == 2) {
                e = addWordElement(main, "view");
                addWordAttribute(e, "val", "normal");
            } else if(mode == 1) {
                e = addWordElement(main, "view");
                addWordAttribute(e, "val", "outline");
            }


            // zoom
            ShapeStyle zoom = ((AttrStyleManager)textRange).getStyle(docModel);
            // If the stored zoom belongs to another view mode, the settings style for the current
            // mode replaces it. If that lookup returns null, no zoom element is written.
            if(zoom != null && mode != zoom.getType()) {
                zoom = imp.getStyleAt(mode);
            }
            if(zoom != null) {
                e = addWordElement(main, "zoom");
                // A mode outside 1..3 writes only the percent attribute.
                byte tmp = zoom.getMode();
                if(tmp == 1) {
                    addWordAttribute(e, "val", "bestFit");
                } else if(tmp == 2) {
                    addWordAttribute(e, "val", "textFit");
                } else if(tmp == 3) {
                    addWordAttribute(e, "val", "fullPage");
                }
                addWordAttribute(e, "percent",
                        Integer.toString(Math.round(zoom.getScale())));
            }

            if(textRange.isHidePageBoundaries(docModel)) {
                e = addWordElement(main, "doNotDisplayPageBoundaries");
            }

            if(textRange.isShowBackgroundShape(docModel)) {
                e = addWordElement(main, "displayBackgroundShape");
            }

            if(textRange.isAlignBordersAndEdges(docModel)) {
                e = addWordElement(main, "alignBordersAndEdges");
            }

            e = addWordElement(main, "bordersDoNotSurroundHeader");
            if(textRange.isBordersNotSurroundHeader(docModel))
                addWordAttribute(e, "val", "0");

            e = addWordElement(main, "bordersDoNotSurroundFooter");
            if(textRange.isBordersNotSurroundFooter(docModel))
                addWordAttribute(e, "val", "0");

            // Remembered in the field for use outside this method.
            if(textRange.getGutterPosition(docModel) == 1) {
                gutterAtTop = true;
                e = addWordElement(main, "gutterAtTop");

            }

            if(textRange.isTrackRevisions(docModel)) {
                e = addWordElement(main, "trackRevisions");
            }

            int protection = textRange.getProtectionEdit(docModel);
            boolean enforced = textRange.isFormattingLocked(docModel);
            // Codes 3, 4 and 5 all map to "forms". A formatting lock alone still writes the
            // element, with no edit attribute.
            if(enforced || (protection > 0 && protection <= 6)) {
                e = addWordElement(main, "documentProtection");
                if(protection == 1)
                    addWordAttribute(e, "edit", "trackedChanges");
                else if(protection == 2)
                    addWordAttribute(e, "edit", "comments");
                else if((protection == 3) || (protection == 5) ||
                        (protection == 4))
                    addWordAttribute(e, "edit", "forms");
                else if(protection == 6)
                    addWordAttribute(e, "edit", "readOnly");
                if(enforced)
                    addWordAttribute(e, "formatting", "1");

                // Both variables are reused here. protection now holds the protection count, and
                // any count above zero turns enforcement on even when isEnforced is false.
                protection = textRange.getProtectionCount(docModel);
                enforced = textRange.isEnforced(docModel) || protection > 0;

                addWordAttribute(e, "enforcement", enforced ? "1" : "0");
                
                if(enforced) {
                    String s = BorderUtil.getProtectionPassword(docModel);
                    byte[] salt, hash;
                    
                    // There are three password sources, in priority order. A plain password is
                    // hashed with a new salt. Otherwise a stored hash, salt, sid and spin count
                    // are copied as they are. Otherwise a legacy integer hash is rehashed. If none
                    // applies, enforcement is written with no hash attributes.
                    if(ColorParser.hasText(s)) {
                        salt = (new app.crypto.RandomSource()).generateSalt();

                        hash = app.office.color.BitFlags.hashPassword(salt, s, 100000);

                        if(hash != null) {
	                    	addWordAttribute(e, "cryptProviderType", "rsaFull");
	                    	addWordAttribute(e, "cryptAlgorithmClass", "hash");
	                    	addWordAttribute(e, "cryptAlgorithmType", "typeAny");
	                    	addWordAttribute(e, "cryptAlgorithmSid", "4");
	                    	addWordAttribute(e, "cryptSpinCount", "100000");
                    		addWordAttribute(e, "hash", app.office.color.BitFlags.toBase64(hash));
                    		addWordAttribute(e, "salt", app.office.color.BitFlags.toBase64(salt));
                        }
                    } else {
	                	int sid = textRange.getSpinCount(docModel);
	                	String h = textRange.getHashValue(docModel);
	                	String sv = textRange.getSaltValue(docModel);
	                	int al = textRange.getAlgorithmSid(docModel);
	                	// A spin count of zero is accepted. The provider name is rsaFull only for
	                	// sid 4; every other positive sid is written as rsaAES.
	                	if(al > 0 && sid >= 0 && ColorParser.hasText(h) && ColorParser.hasText(sv)) {
	                		addWordAttribute(e, "cryptProviderType", al == 4 ? "rsaFull" : "rsaAES");
	                		addWordAttribute(e, "cryptAlgorithmClass", "hash");
	                		addWordAttribute(e, "cryptAlgorithmType", "typeAny");
	                		addWordAttribute(e, "cryptAlgorithmSid", Integer.toString(al));
	                		addWordAttribute(e, "cryptSpinCount", Integer.toString(sid));
	                		addWordAttribute(e, "hash", h);
	                		addWordAttribute(e, "salt", sv);
	                	} else {
	                		int hh = textRange.getLegacyHash(docModel);
	                		// Only positive legacy values are used, so a value with the top bit
	                		// set is skipped and no hash is written.
	                		if(hh > 0) {
	                			// this is the old "hash" value, which may be up to 
	                			// four bytes.
	                			hh = app.office.color.BitFlags.bytesToIntLE((byte)((hh>>24) & 255),
	                					(byte)((hh>>16) & 255),  (byte)((hh>>8) & 255), (byte)(hh & 255));
	                			salt = (new app.crypto.RandomSource()).generateSalt();
	                			// The legacy value is hashed as its uppercase hex text, with the
	                			// same spin count that is written to the attribute.
	                			hash = app.office.color.BitFlags.hashPassword(salt, Integer.toHexString(hh).toUpperCase(), 100000);
	                			if(hash != null) {
		            	            addWordAttribute(e, "cryptProviderType", "rsaFull");
		            	            addWordAttribute(e, "cryptAlgorithmClass", "hash");
		            	            addWordAttribute(e, "cryptAlgorithmType", "typeAny");
		            	            addWordAttribute(e, "cryptAlgorithmSid", "4");
		            	            addWordAttribute(e, "cryptSpinCount", "100000");
		            	            addWordAttribute(e, "hash", app.office.color.BitFlags.toBase64(hash));
		            	            addWordAttribute(e, "salt", app.office.color.BitFlags.toBase64(salt));
	                			}
	                		}
	                	}
                	}
                }
            }    
            // Scaled by 20 and truncated, so 36.0 gives "720" and 10.04 gives "200".
            e = addWordElement(main, "defaultTabStop");
            addWordAttribute(e, "val",
                    Integer.toString((int)(textRange.getDefaultTabStop(docModel) * 20.0F)));

            if(textRange.isEvenAndOddHeaders(docModel))
                e = addWordElement(main, "evenAndOddHeaders");

            
            bookFoldMode = textRange.getBookFoldMode(docModel);
            // Only modes 1..4 index BOOK_FOLD_NAMES. Modes 3 and 4 also write a sheet count, but
            // only when the converted count is non-zero.
            if(bookFoldMode > 0 && bookFoldMode < 5) {
                e = addWordElement(main, ColorNames.BOOK_FOLD_NAMES[bookFoldMode]);
                
                if(bookFoldMode > 2) {
                    int fp = DocUtil.toFoldSheetCount(textRange.getBookFoldSheets(docModel));
                    if(fp != 0) {
                        e = addWordElement(main, "bookFoldPrintingSheets");
                        addWordAttribute(e, "val", Integer.toString(fp));                        
                    }
                }
            }
            
            float tmp = textRange.getGridSpacingH(docModel);
            // Float.MIN_VALUE marks an unset spacing. It is the smallest positive float, not a
            // negative number, so a genuine tiny value would be taken as unset too.
            if(tmp == Float.MIN_VALUE) {
                tmp = textRange.toHalfPoint(
                        textRange.getDefaultMargin(run)) / 2.0F;
            }
            e = addWordElement(main, "drawingGridHorizontalSpacing");
            addWordAttribute(e, "val", Integer.toString((int)(tmp * 20)));

            e = addWordElement(main, "drawingGridVerticalSpacing");
            addWordAttribute(e, "val", Integer.toString((int)(textRange.getGridSpacingV(docModel) * 20.0F)));

            if(!textRange.isUseMarginsForGridOrigin(docModel)) {
                e = addWordElement(main, "doNotUseMarginsForDrawingGridOrigin");

                // Without sprm -401 or -400, the origins default to 90 and 72, which are written
                // as "1800" and "1440".
                tmp = 90;
                if((SprmUtil.contains(sprms, -401)))
                    tmp = textRange.getGridOriginH(docModel);
                e = addWordElement(main, "drawingGridHorizontalOrigin");
                addWordAttribute(e, "val", Integer.toString((int)(tmp * 20)));

                tmp = 72;
                if((SprmUtil.contains(sprms, -400)))
                    tmp = textRange.getGridOriginV(docModel);
                e = addWordElement(main, "drawingGridVerticalOrigin");
                addWordAttribute(e, "val", Integer.toString((int)(tmp * 20)));
            }

            // When the sprm is absent, the horizontal interval defaults to 0 and the vertical one
            // to 1. Both elements are always written.
            int num = 0;
            if((SprmUtil.contains(sprms, -397)))
                num = textRange.getGridEveryH(docModel);
            e = addWordElement(main, "displayHorizontalDrawingGridEvery");
            addWordAttribute(e, "val", Integer.toString(num));

            num = 1;
            if((SprmUtil.contains(sprms, -398)))
                num = textRange.getGridEveryV(docModel);
            e = addWordElement(main, "displayVerticalDrawingGridEvery");
            addWordAttribute(e, "val", Integer.toString(num));

            if(!imp.isGridlinesShown(officeApp))
                e = addWordElement(main, "doNotShadeFormData");

            if(!textRange.isPunctuationKerning(docModel)) {
                e = addWordElement(main, "noPunctuationKerning");
            }

            if(textRange.isCompressPunctuation(docModel)) {
                e = addWordElement(main, "characterSpacingControl");
                addWordAttribute(e, "val", "compressPunctuation");
            }

            // Both line-break lists are tagged with the same languageTag.
            if(textRange.hasNoLineBreakRules(docModel)) {
                String lb = textRange.getNoLineBreakAfter(docModel);
                if(lb != null) {
                    e = addWordElement(main, "noLineBreaksAfter");
                    addWordAttribute(e, "lang", languageTag);
                    addWordAttribute(e, "val", lb);
                }

                lb = textRange.getNoLineBreakBefore(docModel);
                if(lb != null) {
                    e = addWordElement(main, "noLineBreaksBefore");
                    addWordAttribute(e, "lang", languageTag);
                    addWordAttribute(e, "val", lb);
                }
            }

            if(DocumentPropertyUtils.isSavePreviewPicture(documentSource))
                e = addWordElement(main, "savePreviewPicture");

            // footnote props

            if(wpsDocument.getFootnoteCount() > 0) {
                // Ids 0 and 1 listed here are the separator notes. Note references written in
                // writeNoteReferences count from 2, so the two ranges do not collide.
                ee = addWordElement(main, "footnotePr");
                e = addWordElement(ee, "footnote");
                addWordAttribute(e, "id", "0");
                e = addWordElement(ee, "footnote");
                addWordAttribute(e, "id", "1");
            }

            // endnote props

            if(wpsDocument.getEndnoteCount() > 0) {
                ee = addWordElement(main, "endnotePr");

                // Only position 0 is written, as sectEnd; any other value leaves the default
                // position.
                if(textRange.getEndnotePos(docModel) == 0) {
                    e = addWordElement(ee, "pos");
                    addWordAttribute(e, "val", "sectEnd");
                }

                e = addWordElement(ee, "endnote");
                addWordAttribute(e, "id", "0");
                e = addWordElement(ee, "endnote");
                addWordAttribute(e, "id", "1");
            }

            // <compat>

            e = addWordElement(main, "compat");
            if(textRange.isSpaceForUL(docModel)) {
                ee = addWordElement(e, "spaceForUL");
            }
            if(textRange.isNoTabHangInd(docModel)) {
                ee = addWordElement(e, "noTabHangInd");
            }
            if(textRange.isBalanceSingleByte(docModel)) {
                ee = addWordElement(e, "balanceSingleByteDoubleByteWidth");
            }
            if(textRange.isUlTrailSpace(docModel)) {
                ee = addWordElement(e, "ulTrailSpace");
            }
            if(textRange.isNoExpandShiftReturn(docModel)) {
                ee = addWordElement(e, "doNotExpandShiftReturn");
            }
            if(textRange.isWrapTrailSpaces(docModel)) {
                ee = addWordElement(e, "wrapTrailSpaces");
            }
            if(textRange.isShapeLayoutLikeWW8(docModel)) {
                ee = addWordElement(e, "shapeLayoutLikeWW8");
            }
            if(textRange.isAlignTablesRowByRow(docModel)) {
                ee = addWordElement(e, "alignTablesRowByRow");
            }
            if(textRange.isAdjustLineHeightInTable(docModel)) {
                ee = addWordElement(e, "adjustLineHeightInTable");
            }
            if(textRange.isNoHtmlParaAutoSpacing(docModel)) {
                ee = addWordElement(e, "doNotUseHTMLParagraphAutoSpacing");
            }
            if(textRange.isWord97LineBreak(docModel)) {
                ee = addWordElement(e, "useWord97LineBreakRules");
            }
            if(textRange.isNoBreakWrappedTables(docModel)) {
                ee = addWordElement(e, "doNotBreakWrappedTables");
            }
            if(textRange.isGrowAutofit(docModel)) {
                ee = addWordElement(e, "growAutofit");
            }
            if(textRange.isNoIndentAsNumberingTab(docModel)) {
                ee = addWordElement(e, "doNotUseIndentAsNumberingTabStop");
            }
            if(textRange.isAltKinsoku(docModel)) {
                ee = addWordElement(e, "useAltKinsokuLineBreakRules");
            }
            if(textRange.isNoSuppressIndent(docModel)) {
                ee = addWordElement(e, "doNotSuppressIndentation");
            }
            if(textRange.isSplitPgBreakMark(docModel)) {
                ee = addWordElement(e, "splitPgBreakAndParaMark");
            }
            if(textRange.isAutofitFirstFixedCell(docModel)) {
                ee = addWordElement(e, "autofitToFirstFixedWidthCell");
            }

            // <compatSetting>

            ee = addWordElement(e, "compatSetting");
            addWordAttribute(ee, "name", "compatibilityMode");
            addWordAttribute(ee, "uri", "http://schemas.microsoft.com/office/word");
            int tmpInt = textRange.getCompatVersion(docModel);
            // A non-positive stored version falls back to 14.
            if(tmpInt <= 0) tmpInt = 14;
            
            addWordAttribute(ee, "val", Integer.toString(tmpInt));

            Object dv = textRange.getDocVars(docModel);
            // An entry is written only when both its key and its value are non-empty. The docVars
            // element is still added when every entry is skipped.
            if(dv != null && dv instanceof DocVarMap) {
                String key, val;
                DocVarMap docVarMap = (DocVarMap)dv;
                e = addWordElement(main, "docVars");
                int ttt = docVarMap.size();
                // The keys are copied into an array sized from size(), and that copy drives the
                // loop.
                String[] keys = (String[])docVarMap.keySet().toArray(new String[ttt]);
                for(int i=0; i<ttt; i++) {
                    key = keys[i];
                    val = (String)docVarMap.get(key);
                    if(ColorParser.hasText(key) && ColorParser.hasText(val)) {
                        ee = addWordElement(e, "docVar");
                        addWordAttribute(ee, "name", key);
                        addWordAttribute(ee, "val", val);
                    }
                }
            }

            // math props

            Element mathPr = addMathElement(main, "mathPr");

            e = addMathElement(mathPr, "mathFont");
            addMathAttribute(e, "val", "Cambria Math");

            num = imp.getBreakBin();
            // Out-of-range values are clamped so the name-table lookups stay in bounds: break
            // values fall back to 0, and defJc falls back to 3.
            if(num < 0 || num > 2) num = 0;
            e = addMathElement(mathPr, "brkBin");
            addMathAttribute(e, "val", ColorNames.BREAK_BIN_NAMES[num]);

            num = imp.getBreakBinSub();
            if(num < 0 || num > 2) num = 0;
            e = addMathElement(mathPr, "brkBinSub");
            addMathAttribute(e, "val", ColorNames.BREAK_BIN_SUB_NAMES[num]);

            e = addMathElement(mathPr, "smallFrac");
            if(!textRange.isSmallFracEnabled(docModel)) {
                addMathAttribute(e, "val", "0");
            }

            e = addMathElement(mathPr, "dispDef");
            if(!textRange.isDispDefEnabled(docModel)) {
                addMathAttribute(e, "val", "0");
            }

            num = textRange.getMathLMargin(docModel);
            e = addMathElement(mathPr, "lMargin");
            addMathAttribute(e, "val", Integer.toString(num));

            num = textRange.getMathRMargin(docModel);
            e = addMathElement(mathPr, "rMargin");
            addMathAttribute(e, "val", Integer.toString(num));

            num = textRange.getDefJc(docModel);
            if(num < 0 || num > 3) num = 3;
            e = addMathElement(mathPr, "defJc");
            addMathAttribute(e, "val", ColorNames.DEF_JC_NAMES[num]);

            num = textRange.getWrapIndent(docModel);
            e = addMathElement(mathPr, "wrapIndent");
            addMathAttribute(e, "val", Integer.toString(num));

            num = textRange.getIntLimit(docModel);
            e = addMathElement(mathPr, "intLim");
            // The two limits use opposite tests. intLim is undOvr only for 1, while naryLim is
            // subSup only for 0.
            addMathAttribute(e, "val", (num==1 ? "undOvr" : "subSup"));

            num = textRange.getNaryLimit(docModel);
            e = addMathElement(mathPr, "naryLim");
            addMathAttribute(e, "val", (num==0 ? "subSup" : "undOvr"));

            if(textRange.isWrapRight(docModel)) {
                e = addMathElement(mathPr, "wrapRight");
            }

            if(!textRange.isIncludeSubdocsInStats(docModel)) {
                e = addWordElement(main, "doNotIncludeSubdocsInStats");
            }


            // document properties beyond OOXML standard 

            e = rootElement.addElement("docPr");
            String str = ((AttrStyleManager)textRange).getNameAttr(docModel);
            if(ColorParser.hasText(str)) {
                exportTables = true;
                e.addAttribute("docMark", str);
            }
            str = ((AttrStyleManager)textRange).getLabelAttr(docModel);
            if(ColorParser.hasText(str)) {
                exportTables = true;
                e.addAttribute("docType", str);
            }
            boolean b = ((AttrStyleManager)textRange).getFlagAttr(docModel);
            if(b) {
                exportTables = true;
                e.addAttribute("docView", "1");
            }

            int[] rArr = ((WpDocument)wpsDocument).getRevisionInfo().getRevisionIds();
            if(rArr != null && rArr.length > 0) {
                exportTables = true;
                // Revision ids are joined with single spaces, so {3, 7, 12} becomes "3 7 12".
                StringBuffer sb = new StringBuffer();
                int yy = rArr.length;
                for(int i=0; i<yy; i++) {
                    sb.append(rArr[i]);
                    if(i<yy-1) sb.append(" ");
                }
                e.addAttribute("revisions", sb.toString());
            }

            // In part mode the element is added to an in-memory part. Otherwise it is written to
            // disk with a content-type override. The relationship is added in both cases.
            if(inlineParts) {
                addPart("/word/settings.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml")
                        .add(main);
            } else {
                Document d = DocumentHelper.createDocument();
                d.add(main);
                writeXmlFile(partRootPath + File.separator + "settings.xml", d);
                contentTypes.addAltPair("/word/settings.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.settings+xml");
            }
            documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings",
                    "settings.xml", null);
        } catch(Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Writes comments.xml from the shape array. When that array is null it returns early, adding
     * no part and no relationship.
     */
    private void writeComments() {
        try {
            Element main;
            ISolidObject workspace = null;
            Object obj = null;
            long start, end;
            Object[] shapes;

            // The writer mode is left at 5 after return. Code that reads writerMode, such as
            // writeNoteReferences, treats content written from here as outside the main body.
            writerMode = 5;

            shapes = pageSource.getShapeArray(65);

            if(shapes == null) return;

            main = createWordElement("comments");

            writeNamespaces(main);

            // Relationships created while comment bodies are written must go to the comments
            // part's own rels file. The document's set is swapped out here and put back after that
            // file is written.
            Relationships backRel = documentRelationships;
            documentRelationships = new Relationships();

            Object wrObj = null;
            TextRun wr = null;
            String s;
            // docLen is the last valid position, and comment ranges are clamped into [0, docLen].
            long docLen = wpsDocument.lastPosition(0L) - 1;
            int j=0, n = shapes.length;

            borderList = new Vector();
            anchors = new Vector();
            collapsedMarks = new Vector();
            commentEndPositions = new Vector();
            commentEndIds = new Vector();
            commentIdNames = new Vector();

            // the shape array ends at its first empty slot
            for(int i=0; i<n && shapes[i] != null; i++) {
                workspace = (ISolidObject)shapes[i];
                obj = workspace.getDataByPointer();

                if(obj != null && obj instanceof TextContent) {
                    RowSpanElement rs = ((TextContent)obj).getBodyRange();
                    if(rs != null) {
                    	Element comment = addWordElement(main, "comment");

                        // The comment id is the shape index i, not the count j. Ids can therefore
                        // have gaps when shapes are skipped, and commentCount follows the highest
                        // index.
                        s = Integer.toString(i);
                        commentIdNames.add(s);
                        commentEndIds.add(s);

                        // set number of comments for this file
                        commentCount = i + 1;

                        setRevisionAttributes(comment, s,
                            ((WpDocument)wpsDocument).getRevisionTracker().getAuthorName(workspace.getWpCommentAuthor()),
                            ColorParser.formatDateTime(workspace.getWpCommentTimeByPointer()));
                        j++;

                        wrObj = pageSource.getValue(rs.getStartPosition(wpsDocument), 1);
                        if(wrObj != null) {
                            wr = (TextRun)wrObj;
                            s = wr.getLabel();
                            if(s != null) {
                                // The initials sit between '[' and the last 2 + digits(j)
                                // characters. For a label "[AB1] " with j = 1, xx is 1 and yy is
                                // 3, giving "AB". This only works while j matches the number in
                                // the label.
                                int xx = s.indexOf("[") + 1;
                                if(xx > 0) {
                                    int yy = s.length() - 2 - Integer.toString(j).length();
                                    if((xx < yy) && (yy <= s.length())) {
                                        addWordAttribute(comment, "initials", s.substring(xx, yy));
                                    }
                                }
                            }
                        }
                        start = wpsDocument.getPosition(workspace.getWpCommentStart());
                        end = wpsDocument.getPosition(workspace.getWpCommentEnd());

                        // Reversed ranges are swapped so that start <= end before clamping.
                        if(end < start) {
                            long l = start;
                            start = end;
                            end = l;
                        }

                        // Clamping keeps both ends within [0, docLen]. A start past the end
                        // collapses the range to docLen.
                        if(start < 0 || end > docLen) {
                            if(start < 0) {
                                start = 0;
                            } else if(start > docLen) {
                                start = docLen;
                                end = start;
                            }
                            if(end < 0) {
                                end = 0;
                                start = 0;
                            } else if(end > docLen) {
                                end = docLen;
                            }
                            // borderList, commentEndPositions, anchors, collapsedMarks,
                            // commentIdNames and commentEndIds gain one entry per written comment,
                            // so their indices stay aligned.
                            borderList.addElement(start);
                            commentEndPositions.addElement(end);
                        } else {
                            borderList.addElement(start);
                            commentEndPositions.addElement(end);
                        }

                        // A range exactly one position long is flagged in both anchors and
                        // collapsedMarks.
                        boolean b = ((end - start) == 1);
                        anchors.addElement(b);
                        collapsedMarks.addElement(b);

                        // hasAnnotation is true only while this comment's body is being written.
                        hasAnnotation = true;
                        writeRange(comment, rs);
                        hasAnnotation = false;
                    }
                }
            }

            // hasComments depends on at least one comment having been written, but the part itself
            // is written regardless.
            if(borderList.size() > 0) {
                hasComments = true;
            }

            if(inlineParts) {
                addPart("/word/comments.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml")
                        .add(main);
            } else {
                Document d = DocumentHelper.createDocument();
                d.add(main);
                writeXmlFile(partRootPath + File.separator + "comments.xml", d);
                contentTypes.addAltPair("/word/comments.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.comments+xml");
            }

            // must write out relationships for this part...
            if(documentRelationships != null && documentRelationships.hasRelationships())
                writeRelationships(partRootPath, "comments.xml", documentRelationships);

            documentRelationships = backRel;
            documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments",
                    "comments.xml", null);

        } catch(Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Splits text into pieces with findBreakLength and writes one run per piece. The loop stops
     * when a piece length is zero or exceeds the text left. notify selects footnotes (true) or
     * endnotes (false).
     */
    private void writeNoteReferences(Element paragraph, String text, long start, CellRef doc, boolean notify) {
    	int textLen = text.length();
        boolean stretch = (writerMode == 0);
        boolean fileAlteration = (writerMode == 4);
        int position = textRange.getRunKind(doc);
        int len = DocUtil.findBreakLength(wpsDocument, position, start, textLen, notify);
        String txt;
        
        while(textLen > 0 && len > 0 && len <= textLen) {
            txt = wpsDocument.subText(start, len);
            Element run;
            emitRangeMarkers(paragraph, doc, start, -1L, null, null, false);
            run = createRun(paragraph, doc);

            // Outside the main body (writerMode not 0), or during a level override, only the mark
            // is written. Mode 4 selects endnoteRef over footnoteRef.
            if(!stretch || (inLevelOverride == true)) {
                if(position == 1) {
                    if(fileAlteration)
                        addWordElement(run, "endnoteRef");                            
                    else
                        addWordElement(run, "footnoteRef");                            
                } else {
                    writeCharacters(run, doc, txt);
                }
            
            } else {
                // This run covers the footnote or endnote reference 
                // (or the text surrounding it).
                // Inside this run's body, we must pass the id of the note
                // that this run references.

                TextRun notes = null;
                Element e;

                if(notify) {
                    notes = wpsDocument.footnoteAt(start);
                } else {
                    notes = wpsDocument.endnoteAt(start);
                }
                    
                if(notes != null) {
                    if(notify) {
                        // foot note
                        if(footnoteCount == 0) {
                            fieldList = new Vector();
                        }
                        fieldList.addElement(notes);
                        footnoteCount++;
                        e = addWordElement(run, "footnoteReference");
                        // Footnote ids come from nextFootnoteId and endnote ids from defaultDepth.
                        // Both start at 2, just past the separator ids 0 and 1.
                        addWordAttribute(e, "id", Integer.toString(nextFootnoteId++));
                    } else {
                        // end note
                        if(endnoteCount == 0) {
                            bookmarkList = new Vector();
                        }
                        bookmarkList.addElement(notes);
                        endnoteCount++;
                        e = addWordElement(run, "endnoteReference");
                        addWordAttribute(e, "id", Integer.toString(defaultDepth++));
                    }
                    // Any run kind other than 1 means the note uses its own mark. That mark is
                    // flagged with customMarkFollows and its text is written after the reference.
                    if(position != 1) {
                        addWordAttribute(e, "customMarkFollows", "1");
                        writeCharacters(run, doc, txt);
                    }
                } else if(position == 1) {
                    e = addWordElement(run, "footnoteRef");                            
                } else {
                    writeCharacters(run, doc, txt);
                }
            }

            start += len;
            textLen -= len;

            len = DocUtil.findBreakLength(wpsDocument, position, start, textLen, notify);
        }
    }

    private RenderContext renderContext;

    private boolean exportFlag;

    private Vector runElements;

    private DocumentView documentView;

    private boolean inView;

    private Vector sectionList;

    private Vector tableList;

    private boolean inList;

    private TextModel textModel;

    private boolean inTable;

    private Vector commentElements;

    private String currentStyleId;

    private Element currentBody;

    public boolean inSection;

    private int sectionIndex;

    private boolean inField;

    private boolean inHyperlink;

    private Vector shapeList;

    private int fontCount;

    // 下一个 numPicBulletId
    private int depth;

    private int abstractNumId;

    private Vector abstractNumElements;

    private IntList latentStyleSet;

    /**
     * 写脚注文件 (word/footnotes.xml)
     */
    public void writeFootnotes() {
        try {
            this.writerMode = 3;

            prepareRange(3458764513820540928L, 4611686018427387904L);

            Element noteRoot = createWordElement("footnotes");
            writeNamespaces(noteRoot);

            Relationships noteRels = documentRelationships;
            this.documentRelationships = new Relationships();

            // separator
            Element fn = addWordElement(noteRoot, "footnote");
            addWordAttribute(fn, "type", "separator");
            addWordAttribute(fn, "", "0"); // id
            Element p = addWordElement(fn, "");
            Element r = addWordElement(p, "");
            addWordElement(r, "separator");

            // continuationSeparator
            fn = addWordElement(noteRoot, "footnote");
            addWordAttribute(fn, "type", "continuationSeparator");
            addWordAttribute(fn, "", "1");
            p = addWordElement(fn, "");
            r = addWordElement(p, "");
            addWordElement(r, "continuationSeparator");

            // 真实脚注, id 从 2 开始
            for (int i = 0; i < footnoteCount; i++) {
                fn = addWordElement(noteRoot, "footnote");
                addWordAttribute(fn, "", Integer.toString(i + 2));
                writeTextRange(fn, (RowSpanElement) fieldList.get(i));
            }

            if (inlineParts) {
                addPart(
                        "/word/footnotes.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml").add(noteRoot);
            } else {
                Document doc = DocumentHelper.createDocument();
                doc.add(noteRoot);
                writeXmlFile(partRootPath + File.separator + "footnotes.xml", doc);
                contentTypes.addAltPair(
                        "/word/footnotes.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.footnotes+xml");
            }

            if (documentRelationships != null && documentRelationships.hasRelationships()) {
                writeRelationships(partRootPath, "footnotes.xml", documentRelationships);
            }
            documentRelationships = noteRels;
            documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footnotes", "footnotes.xml", null);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 写尾注文件 (word/endnotes.xml)
     */
    public void writeEndnotes() {
        try {
            this.writerMode = 4;

            prepareRange(4611686018427387904L, 5764607523034234880L);

            Element noteRoot = createWordElement("endnotes");
            writeNamespaces(noteRoot);

            Relationships noteRels = documentRelationships;
            this.documentRelationships = new Relationships();

            // separator
            Element en = addWordElement(noteRoot, "endnote");
            addWordAttribute(en, "type", "separator");
            addWordAttribute(en, "", "0");
            Element p = addWordElement(en, "");
            Element r = addWordElement(p, "");
            addWordElement(r, "separator");

            // continuationSeparator
            en = addWordElement(noteRoot, "endnote");
            addWordAttribute(en, "type", "continuationSeparator");
            addWordAttribute(en, "", "1");
            p = addWordElement(en, "");
            r = addWordElement(p, "");
            addWordElement(r, "continuationSeparator");

            // 真实尾注
            for (int i = 0; i < endnoteCount; i++) {
                en = addWordElement(noteRoot, "endnote");
                addWordAttribute(en, "", Integer.toString(i + 2));
                writeTextRange(en, (RowSpanElement) bookmarkList.get(i));
            }

            if (inlineParts) {
                addPart(
                        "/word/endnotes.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml").add(noteRoot);
            } else {
                Document doc = DocumentHelper.createDocument();
                doc.add(noteRoot);
                writeXmlFile(partRootPath + File.separator + "endnotes.xml", doc);
                contentTypes.addAltPair(
                        "/word/endnotes.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.endnotes+xml");
            }

            if (documentRelationships != null && documentRelationships.hasRelationships()) {
                writeRelationships(partRootPath, "endnotes.xml", documentRelationships);
            }
            documentRelationships = noteRels;
            documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/endnotes", "endnotes.xml", null);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    // 页眉 / 页脚

    /**
     * 添加页眉引用到 sectPr
     * @param sectPr sectPr 元素
     * @param type 页眉类型
     */
    private void addHeaderReference(Element sectPr, int index, int type) {
        if (cellValues == null) return;
        int slot = index * 3 + type;
        if (slot >= cellValues.length || cellValues[slot] == null) return;

        RowSpanElement flow = (RowSpanElement) cellValues[slot];
        // 第一节中已标记的页眉，只有其起始位置在 bookmarkIds 中时才写出
        if (index == 0 && TextEditUtil.isRunMarkedAt(wpsDocument, 102, slot)) {
            int startPos = flow.getStartPosition(wpsDocument);
            if (!bookmarkIds.contains(startPos)) {
                return;
            }
        }
        String rId = writeHeaderPart(flow);
        if (ColorParser.hasText(rId)) {
            Element hr = addWordElement(sectPr, "headerReference");
            addWordAttribute(hr, "type", ColorNames.HEADER_FOOTER_TYPES[type]);
            addRelationshipAttribute(hr, "", rId);
        }
    }

    /**
     * 添加页脚引用到 sectPr
     * @param sectPr sectPr 元素
     * @param type 页脚类型
     */
    private void addFooterReference(Element sectPr, int index, int type) {
        if (rowValues == null) return;
        int slot = index * 3 + type;
        if (slot >= rowValues.length || rowValues[slot] == null) return;

        RowSpanElement flow = (RowSpanElement) rowValues[slot];
        // 第一节中已标记的页脚，只有其起始位置在 bookmarkIds 中时才写出
        if (index == 0 && TextEditUtil.isRunMarkedAt(wpsDocument, 103, slot)) {
            int startPos = flow.getStartPosition(wpsDocument);
            if (!bookmarkIds.contains(startPos)) {
                return;
            }
        }
        String rId = writeFooterPart(flow);
        if (ColorParser.hasText(rId)) {
            Element fr = addWordElement(sectPr, "footerReference");
            addWordAttribute(fr, "type", ColorNames.HEADER_FOOTER_TYPES[type]);
            addRelationshipAttribute(fr, "", rId);
        }
    }

    /**
     * 写页眉 part 文件到 word/ 目录
     * @return 关系 ID
     */
    private String writeHeaderPart(RowSpanElement flow) {
        try {
            Element hdrRoot = createWordElement("");
            writeNamespaces(hdrRoot);

            Relationships headerRels = documentRelationships;
            this.documentRelationships = new Relationships();

            writeFrame(hdrRoot, flow, 1);

            String fileName = "header" + (++this.headerCount) + ".xml";
            if (inlineParts) {
                addPart(
                        "/word/" + fileName,
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.header+xml").add(hdrRoot);
            } else {
                Document doc = DocumentHelper.createDocument();
                doc.add(hdrRoot);
                writeXmlFile(partRootPath + File.separator + fileName, doc);
                contentTypes.addAltPair(
                        "/word/" + fileName,
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.header+xml");
            }

            if (documentRelationships != null && documentRelationships.hasRelationships()) {
                writeRelationships(partRootPath, fileName, documentRelationships);
            }
            documentRelationships = headerRels;
            return documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/header", fileName, null);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            return null;
        }
    }

    /**
     * 写页脚 part 文件到 word/ 目录
     * @return 关系 ID
     */
    private String writeFooterPart(RowSpanElement flow) {
        try {
            Element ftrRoot = createWordElement("");
            writeNamespaces(ftrRoot);

            Relationships footerRels = documentRelationships;
            this.documentRelationships = new Relationships();

            writeFrame(ftrRoot, flow, 2);

            String fileName = "footer" + (++this.borderFlags) + ".xml";
            if (inlineParts) {
                addPart(
                        "/word/" + fileName,
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.footer+xml").add(ftrRoot);
            } else {
                Document doc = DocumentHelper.createDocument();
                doc.add(ftrRoot);
                writeXmlFile(partRootPath + File.separator + fileName, doc);
                contentTypes.addAltPair(
                        "/word/" + fileName,
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.footer+xml");
            }

            if (documentRelationships != null && documentRelationships.hasRelationships()) {
                writeRelationships(partRootPath, fileName, documentRelationships);
            }
            documentRelationships = footerRels;
            return documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/footer", fileName, null);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
            return null;
        }
    }

    // 样式

    private void initStyleTables() {
        // 获取样式名称
        this.styleNames = (String[]) pageSource.getValue(50, 0);
        // 获取使用过的样式索引
        this.colWidths = (int[]) sheetSource.getValue(19, 4);
        // 找到最大样式 ID
        int len1 = this.colWidths.length;
        int len2 = this.styleNames.length;
        for (int i = 0; i < len1; i++) {
            if (colWidths[i] < len2) {
                if (this.styleCount < this.colWidths[i]) {
                    this.styleCount = this.colWidths[i];
                }
            }
        }
        this.styleCount++;

        // 创建缓存表
        this.charStack = new IntObjectTable((styleCount << 2) / 3 + 1);
        this.clipRegion = new IntList();
        this.clipBuffer = new IntList();

        // 对每个使用过的样式，递归查找属性设置
        byte[] set = new byte[this.styleCount];
        for (int i = 0; i < this.styleCount; i++) {
            for (int j = 0; j < len1; j++) {
                if (i == colWidths[j]) {
                    markStyleChain(i, set);
                }
            }
        }
    }

    /**
     * 递归查找样式属性设置。
     */
    private void markStyleChain(int styleId, byte[] flags) {
        if (flags[styleId] > 0) return;
        flags[styleId] = 1;

        short[] shapes = (short[]) this.pageSource.getValue(50, styleId + 2);
        if (shapes == null) return;

        AttributeSet2 shape = new AttributeSet2(shapes);
        this.charStack.put(styleId, shape);

        // styleId == 0 是 Normal style — 取其字号
        if (styleId == 0) {
            this.defaultFontSize = textRange.getFontSize(shape)
                    * textRange.getFontScale(shape)
                    + 2 * textRange.getIntAttribute(shape, -293) / 100.0F;
        } else if ((this.styleNames[styleId].charAt(0) - 48) % 2 != 0) {
            // 名称首位数字为奇数的样式
            this.clipRegion.add(styleId);
        }

        // 递归父样式
        int parentId = this.textRange.getBasedOnStyle(shape);
        if (parentId == styleId) parentId = 0xFFF;
        if (parentId > -1 && parentId < this.styleCount && flags[parentId] == 0) {
            markStyleChain(parentId, flags);
        }
    }

    /**
     * 写 docDefaults（w:docDefaults）
     */
    private void writeDocDefaults(Element styRoot) {
        Element docDefaults = addWordElement(styRoot, "docDefaults");

        // rPrDefault — 默认的字体
        Element rPrDefault = addWordElement(docDefaults, "rPrDefault");
        Element rPr = addWordElement(rPrDefault, "");

        Element rFonts = addWordElement(rPr, "rFonts");
        addWordAttribute(rFonts, "ascii", "Times New Roman");
        addFontName("Times New Roman");
        addWordAttribute(rFonts, "eastAsia", "");
        addFontName("");
        addWordAttribute(rFonts, "hAnsi", "Times New Roman");
        addWordAttribute(rFonts, "", FontNames.PRIMARY_ASIAN_FONT);
        addFontName(FontNames.PRIMARY_ASIAN_FONT);

        Element lang = addWordElement(rPr, "lang");
        addWordAttribute(lang, "val", "");
        addWordAttribute(lang, "eastAsia", languageTag);
        addWordAttribute(lang, "bidi", "");

        // pPrDefault — 默认的段落格式
        addWordElement(docDefaults, "pPrDefault");
    }

    /**
     * 写 latentStyles (w:latentStyles)。
     */
    private void writeLatentStyles(Element styRoot) {
        // 获取样式异常列表
        int[] exceptions = ((AttrStyleManager) this.textRange).getLatentStyleIds(docModel);
        if (exceptions == null || exceptions[0] <= 0) return;

        this.latentStyleSet = new IntList();

        Element latentStyles = createWordElement("latentStyles");
        int count = 0;
        for (int id : exceptions) {
            // 检查样式是否实际存在于 charStack 中
            if (this.charStack.containsKey(id)) {
                this.latentStyleSet.add(id);
            }

            short[] shape = (short[]) this.pageSource.getValue(50, id + 2);
            int docxId = this.textRange.getBuiltinStyleIndex(shape);

            // 有效的 docx 样式 ID (0-332)
            if (docxId >= 0 && docxId < 333) {
                count++;
                Element lsdException = addWordElement(latentStyles, "lsdException");
                String styleName = NameUtils.getStyleName(docxId, this.styleNames[id].substring(1));
                addWordAttribute(lsdException, "name", styleName);
                addWordAttribute(lsdException, "locked", "1");
            }
        }
        if (count > 0) {
            addWordAttribute(latentStyles, "count", Integer.toString(count));
            styRoot.add(latentStyles);
        }
    }

    /**
     * 写 styles.xml 文件
     */
    public void writeStyles() {
        try {
            Element styRoot = createWordElement("styles");
            styRoot.add(relationshipNs);

            // 1. 写 docDefaults（默认字符/段落属性）
            writeDocDefaults(styRoot);

            // 2. 写 latentStyles（仅当样式异常表非空时）
            writeLatentStyles(styRoot);

            // 3. 写 style 元素
            this.charUnits = true;
            int[] sets = this.charStack.keys();
            for (int set : sets) {
                writeStyle(styRoot, set);
            }
            this.charUnits = false;

            if (inlineParts) {
                addPart(
                        "/word/styles.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml").add(styRoot);
            } else {
                Document doc = DocumentHelper.createDocument();
                doc.add(styRoot);
                writeXmlFile(partRootPath + File.separator + "styles.xml", doc);
                contentTypes.addAltPair(
                        "/word/styles.xml", "application/vnd.openxmlformats-officedocument.wordprocessingml.styles+xml");
            }

            documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles", "styles.xml", null);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    // 编号

    /**
     * 写 numbering.xml 文件
     */
    public void writeNumbering() {
        try {
            Element numRoot = createWordElement("numbering");
            numRoot.add(officeNs);
            numRoot.add(relationshipNs);
            numRoot.add(mathNs);
            numRoot.add(vmlNs);
            numRoot.add(markupCompatNs);
            numRoot.add(word2010MlNs);

            this.abstractNumElements = new Vector(currentIndex);
            this.changeList = new Vector(currentIndex);
            this.changeList.setSize(currentIndex);
            this.abstractNumMap = new IntList(currentIndex);
            this.numMapping = new IntObjectTable(currentIndex * 4 / 3 + 1);

            // 写 abstractNum 元素
            int paraNum = currentIndex;
            for (int i = 0; i < paraNum; i++) {
                int abstractId = this.numIdMap.get(i);
                if (this.numMapping.containsKey(abstractId)) {
                    this.abstractNumMap.add(((Integer) numMapping.get(abstractId)).intValue());
                } else {
                    writeAbstractNum(numRoot, abstractId, i);
                }
            }

            // 添加 abstractNum 元素
            for (int i = 0, n = this.abstractNumElements.size(); i < n; i++) {
                Element e = (Element) this.abstractNumElements.get(i);
                if (e != null) {
                    numRoot.add(e);
                }
            }

            // 写 num 元素
            for (int i = 0; i < paraNum; i++) {
                Element num = addWordElement(numRoot, "num");
                int numId = i + 1;
                addWordAttribute(num, "numId", Integer.toString(numId));
                Element ae = addWordElement(num, "abstractNumId");
                addWordAttribute(ae, "val", Integer.toString(abstractNumMap.get(i)));
                Element[] lo = (Element[]) this.changeList.get(i);
                if (lo != null) {
                    for (int k = 0, len = lo.length; k < len; k++) {
                        if (lo[k] != null) {
                            num.add(lo[k]);
                        }
                    }
                }
            }

            if (inlineParts) {
                addPart(
                        "/word/numbering.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml").add(numRoot);
            } else {
                Document doc = DocumentHelper.createDocument();
                doc.add(numRoot);
                writeXmlFile(partRootPath + File.separator + "numbering.xml", doc);
                contentTypes.addAltPair(
                        "/word/numbering.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.numbering+xml");
            }

            documentRelationships.addNewRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/numbering", "numbering.xml",
                    null);

            if (printContext != null && printContext.hasRelationships()) {
                writeRelationships(partRootPath, "numbering.xml", printContext);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * 写 abstractNum 元素 (w:abstractNum)
     */
    private void writeAbstractNum(Element numRoot, int pathId, int parentId) {
        ParagraphStub para = (ParagraphStub) this.pageSource.getValue(52, pathId);
        if (para == null) return;

        // -1 表示没有基础列表
        int baseId = para.getBaseListId();
        if (baseId != -1) {
            Integer baseIdAbstractNumId = (Integer) numMapping.get(baseId);
            if (baseIdAbstractNumId != null) {
                abstractNumMap.add(baseIdAbstractNumId.intValue());
            } else {
                writeAbstractNum(numRoot, baseId, parentId);
            }
            int p = 9;
            if (para.isFlagBit6()) {
                p = 1;
            }
            Element[] lo = new Element[p];
            for (int k = 0; k < p; k++) {
                lo[k] = createLevelOverride(numRoot, pathId, k, para.hasStartOverride());
            }
            changeList.set(parentId, lo);
            return;
        }

        Element abstractNum = createWordElement("abstractNum");
        addWordAttribute(abstractNum, "abstractNumId", Integer.toString(this.abstractNumId));
        abstractNumMap.add(this.abstractNumId);
        numMapping.put(pathId, this.abstractNumId);
        this.abstractNumId++;
        Element nsid = addWordElement(abstractNum, "nsid");
        String hexId = ColorMapReader.intToHex8(para.getNsid());
        addWordAttribute(nsid, "val", hexId);

        int n = 9;
        String multiLevelType = "hybridMultilevel";
        if (para.isFlagBit6()) {
            multiLevelType = "singleLevel";
            n = 1;
        } else if (para.getLowNibble() == 0) {
            multiLevelType = "multilevel";
        }
        Element mlt = addWordElement(abstractNum, "multiLevelType");
        addWordAttribute(mlt, "val", multiLevelType);
        Element heCode = addWordElement(abstractNum, "");
        hexId = ColorMapReader.intToHex8(para.getTemplateCode());
        addWordAttribute(heCode, "val", hexId);
        for (int i = 0; i < n; i++) {
            writeLevel(numRoot, pathId, i, abstractNum, false, false);
        }
        abstractNumElements.addElement(abstractNum);
    }

    /**
     * 创建 lvlOverride 元素 (w:lvlOverride)
     */
    private Element createLevelOverride(Element numRoot, int pathId, int listIdx, boolean isBulletList) {
        Element e = createWordElement("lvlOverride");
        writeLevel(numRoot, pathId, listIdx, e, true, isBulletList);
        return e;
    }

    /**
     * 写 lvl 元素 (w:lvl)
     */
    private void writeLevel(Element numRoot, int pathId, int listIdx, Element abstractNum, boolean override, boolean isBulletList) {
        Paragraph li = (Paragraph) this.pageSource.getValue(53 + listIdx, pathId);
        if (li == null) {
            li = (Paragraph) this.pageSource.getValue(53, pathId);
        }
        if (li == null) return;

        int ilvl = listIdx;
        Element lvl = addWordElement(abstractNum, "");
        addWordAttribute(lvl, "", Integer.toString(ilvl));
        if (override) {
            addWordAttribute(abstractNum, "", Integer.toString(ilvl));
        }

        // start
        int start = li.getStartNumber();
        if (start < 0) start = 1;
        Element startElem = addWordElement(lvl, "start");
        addWordAttribute(startElem, "val", Integer.toString(start));

        if (override && isBulletList) {
            Element startOverride = addWordElement(abstractNum, "startOverride");
            addWordAttribute(startOverride, "val", Integer.toString(start));
        }

        // numFmt
        String numFmt;
        byte numberInfo = li.getKind();
        if (numberInfo == 62
                || numberInfo == 63
                || numberInfo == 64
                || numberInfo == 100
                || numberInfo == 101) {
            // 自定义格式：写 AlternateContent，带回退格式
            Element aln = lvl.addElement(new QName("AlternateContent", markupCompatNs));
            Element chc = aln.addElement(new QName("Choice", markupCompatNs));
            chc.addAttribute("Requires", "");
            Element numFmt2 = addWordElement(chc, "");
            addWordAttribute(numFmt2, "val", "custom");
            String formatString;
            if (numberInfo == 100) {
                formatString = "";
            } else if (numberInfo == 101) {
                formatString = "";
            } else {
                formatString = ColorNames.CUSTOM_NUMBER_FORMATS[numberInfo - 62];
            }
            addWordAttribute(numFmt2, "format", formatString);
            Element fallback = aln.addElement(new QName("Fallback", markupCompatNs));
            Element numFmt3 = addWordElement(fallback, "");
            // 与回退内容对应
            addWordAttribute(numFmt3, "val", ColorNames.NUMBER_FORMATS[0]);
        } else {
            if (numberInfo >= 0 && numberInfo != 127) {
                numFmt = ColorMapReader.getStringAt(ColorNames.NUMBER_FORMATS, numberInfo);
                if (numFmt.length() == 0) {
                    numFmt = ColorNames.NUMBER_FORMATS[0];
                }
            } else {
                numFmt = "none";
            }
            Element numFmt2 = addWordElement(lvl, "");
            addWordAttribute(numFmt2, "val", numFmt);
        }

        // lvlRestart
        if (li.isRestart()) {
            byte lls = li.getRestartLevel();
            if (lls > 0 && lls < ilvl) {
                Element lvlRestart = addWordElement(lvl, "lvlRestart");
                addWordAttribute(lvlRestart, "val", Integer.toString(lls));
            }
        } else {
            Element lvlRestart = addWordElement(lvl, "lvlRestart");
            addWordAttribute(lvlRestart, "val", "0");
        }

        // pStyle
        int pStyleLevel = li.getSequence();
        if (pStyleLevel == 0 || (this.clipRegion != null && this.clipRegion.contains(pStyleLevel))) {
            Element pStyle = addWordElement(lvl, "pStyle");
            addWordAttribute(pStyle, "val", Integer.toString(pStyleLevel));
        }

        // isLgl
        if (li.isLegal()) {
            addWordElement(lvl, "");
        }

        // suff
        byte suff = li.getLowBits();
        if (suff > 0 && suff < 3) {
            Element suffElem = addWordElement(lvl, "suff");
            String suffName = ColorNames.SUFFIXES[suff];
            addWordAttribute(suffElem, "val", suffName);
        }

        // lvlText
        char[] levelText = li.getText();
        if (levelText != null && levelText.length > 0) {
            String lvlTextStr;
            boolean pic = numberInfo == 23;
            char ch;
            if (!pic) {
                textBuffer.clear();
                for (int r = 0, len = levelText.length; r < len; r++) {
                    ch = levelText[r];
                    // 0..8 为级别占位符，写作 %1..%9
                    if (ch >= 0 && ch <= 8) {
                        textBuffer.append("%" + (ch + 1));
                    } else {
                        textBuffer.append(levelText[r]);
                    }
                }
                lvlTextStr = textBuffer.toString();
            } else {
                lvlTextStr = String.valueOf(levelText);
            }
            Element lvlText = addWordElement(lvl, "");
            addWordAttribute(lvlText, "val", lvlTextStr);
            if (pic && li.isWrapped()) {
                // 图片项目符号：写 numPicBullet
                String str = li.getPicturePath();
                if (ColorParser.hasText(str)) {
                    if (printContext == null) {
                        printContext = new Relationships();
                    }
                    if (!li.isAutoPicture()) {
                        str = AppPaths.getBasePath().concat(str);
                    }
                    if (!TemplateHelper.exists(str)) {
                        str = TemplateHelper.extractPicture(li, 2);
                    }
                    if (TemplateHelper.getSize(str, 4) > 0L) {
                        lvlText = addWordElement(lvl, "");
                        addWordAttribute(lvlText, "val", Integer.toString(depth));

                        Element numPicBullet = addWordElement(numRoot, "numPicBullet");
                        addWordAttribute(numPicBullet, "numPicBulletId", Integer.toString(depth++));
                        this.fieldRangeBuilder.writeNumPicBullet(numPicBullet, str, printContext);
                    }
                }
            }
        }

        // legacy
        if (li.isFlagBit2() && li.isFlagBit3()) {
            Element legacy = addWordElement(lvl, "legacy");
            addWordAttribute(legacy, "legacy", "1");
            addWordAttribute(legacy, "legacySpace", "0");
            addWordAttribute(legacy, "legacyIndent", Integer.toString(Math.abs(li.getIndent() - li.getAlignPosition())));
        }

        // lvlJc
        byte lvlJc = li.getAlignment();
        if (lvlJc < 0 || lvlJc > 2) {
            lvlJc = 0;
        }
        Element lvlJc2 = addWordElement(lvl, "");
        addWordAttribute(lvlJc2, "val", ColorNames.JUSTIFICATIONS[lvlJc]);

        // pPr
        Element pPr = addWordElement(lvl, "");
        // 制表位
        if (!li.isFlagBit2()) {
            Element tabs = addWordElement(pPr, "tabs");
            Element tab = addWordElement(tabs, "tab");
            addWordAttribute(tab, "val", "num");
            addWordAttribute(tab, "pos", Integer.toString(li.getTabOffset()));
        }
        // 缩进：left 与 hanging / firstLine
        if (!li.isFlagBit4()) {
            Element ind = addWordElement(pPr, "");
            int left = li.getIndent();
            addWordAttribute(ind, "left", Integer.toString(left));
            int hanging = left - li.getAlignPosition();
            if (hanging >= 0) {
                addWordAttribute(ind, "hanging", Integer.toString(hanging));
            } else {
                addWordAttribute(ind, "firstLine", Integer.toString(-hanging));
            }
        }

        // rPr
        short[] attributeSet = li.getTabStops();
        if (attributeSet != null && attributeSet.length > 0) {
            Element rPr = addWordElement(lvl, "");
            writeRunProperties(rPr, attributeSet);
        }
    }

    public StyleSheet styleSheet;

    private IntList commentIds;

    public int sectionCount;

    private SheetFlags sheetFlags;

    public boolean embedded;

    private int lastId;

    private Vector commentAuthors;

    private Vector endnoteList;

    private IntList footnoteIds;

    public Vector imageList;

    private Vector headerList;

    private Vector footerList;

    private Vector hyperlinkList;

    private Vector chartList;

    private Relationships partRelationships;

    private int footerCount;

    private Vector numberingList;

    private Vector listStyles;

    private boolean hasHeaders;

    public boolean rangeDone;

    private void writeStyle(Element container, int styleIndex) {
        CellRef style = (CellRef) charStack.get(styleIndex);
        short[] empty = style.getRawAttributes(wpsDocument);

        int styleType = textRange.getStyleType(empty);
        // 跳过样式类型标志字符
        String styleName = styleNames[styleIndex].substring(1);
        Element e1 = addWordElement(container, "style");
        Element e2 = addWordElement(e1, "name");
        addWordAttribute(e2, "val", NameUtils.getStyleName(styleType, styleName));
        e2 = addWordElement(e1, "qFormat");

        int baseStyle = textRange.getBasedOn(style);
        // A base is written only when it is in range and not the style itself, which keeps basedOn
        // chains from pointing at their own style. Otherwise defaultStyle serves as the base.
        if (baseStyle > -1 && baseStyle < styleCount && baseStyle != styleIndex) {
            baseAttributes = (CellRef) charStack.get(baseStyle);
            if (baseAttributes == null) {
                baseAttributes = new AttributeSet2((short[]) pageSource.getValue(50, styleIndex + 2));
            }
            e2 = addWordElement(e1, "basedOn");
            addWordAttribute(e2, "val", Integer.toString(baseStyle));
        } else {
            baseAttributes = defaultStyle;
        }

        // The first character of the stored name is a digit flag, for example '3' minus 48 gives
        // 3. Even values are character styles and odd values are paragraph styles. Values 2 and 3
        // also mark autoRedefine.
        int type = styleNames[styleIndex].charAt(0) - 48;
        if (type == 2 || type == 3) {
            addWordElement(e1, "autoRedefine");
        }

        if (latentStyleSet != null) {
            if (latentStyleSet.contains(styleIndex)) {
                addWordElement(e1, "locked");
            }
        }

        boolean linked = false;

        if (type % 2 == 0) {
            addWordAttribute(e1, "type", "character");
            writeRunProps(e1, style, false);
        } else {
            addWordAttribute(e1, "type", "paragraph");

            int nextID = textRange.getNextStyle(style);
            if (nextID >= 0 && nextID < styleCount && nextID != styleIndex) {
                e2 = addWordElement(e1, "next");
                addWordAttribute(e2, "val", Integer.toString(nextID));
            }

            // Paragraph styles listed in clipBuffer, and indexes 1 to 9, get a companion character
            // style with the id "<index>Char". The two styles point at each other through link.
            linked = clipBuffer.contains(styleIndex) || styleIndex > 0 && styleIndex < 10;
            if (linked) {
                e2 = addWordElement(e1, "link");
                addWordAttribute(e2, "val", Integer.toString(styleIndex) + "Char");
            }

            createParagraphProperties(e1, style, false, false, false);
            writeRunProps(e1, style, true);

            if (linked) {
                Element e5 = addWordElement(container, "style");
                addWordAttribute(e5, "type", "character");
                addWordAttribute(e5, "customStyle", "1");
                addWordAttribute(e5, "styleId", Integer.toString(styleIndex) + "Char");

                e2 = addWordElement(e5, "name");
                addWordAttribute(e2, "val", NameUtils.getStyleName(styleType, styleName) + " Char");

                // When no usable base exists, the companion character style falls back to style
                // 10.
                String besed = "10";
                if (baseStyle > 0 && baseStyle < styleCount && baseStyle != styleIndex) {
                    besed = Integer.toString(baseStyle) + "Char";
                }
                e2 = addWordElement(e5, "basedOn");
                addWordAttribute(e2, "val", besed);

                e2 = addWordElement(e5, "link");
                addWordAttribute(e2, "val", Integer.toString(styleIndex));

                if (type == 3) {
                    addWordElement(e5, "autoRedefine");
                }

                short[] sprms;
                // When the base is style 0, the companion is based on "10" rather than "0Char",
                // since the check above needs baseStyle > 0. Style 0's sprms are therefore merged
                // in so its run properties are not lost.
                if (baseStyle == 0) {
                    sprms = SprmUtil.merge(baseAttributes.getRawAttributes(wpsDocument), empty);
                    style = new AttributeSet2(sprms);
                    baseAttributes = defaultStyle;
                }

                writeRunProps(e5, style, true);
            }
        }

        // Styles 0 and 10 are the defaults for their types. A styleType of 333 or more marks a
        // custom style.
        if (styleIndex == 0 || styleIndex == 10) {
            addWordAttribute(e1, "default", "1");
        } else if (styleType >= 333) {
            addWordAttribute(e1, "customStyle", "1");
        }
        addWordAttribute(e1, "styleId", Integer.toString(styleIndex));
    }

    public void writeFontTable(String rootPath, String relativePath, Relationships docRels) {
        try {
            Element root = createWordElement("fonts");
            root.add(relationshipNs);
            StringBuffer hex = new StringBuffer();
            Element p;
            Element child;
            for (int i = 0; i < elementCount; i++) {
                FontFileInfo fontFileInfo = (FontFileInfo) fieldEnds.get(i);

                String fontFamily = fontFileInfo.getFamily();
                p = addWordElement(root, "font");
                addWordAttribute(p, "name", fontFamily);

                String similarFamily = fontFileInfo.getSimilarFamily();
                if (similarFamily != null && !similarFamily.equals(fontFamily)) {
                    child = addWordElement(p, "altName");
                    addWordAttribute(child, "val", similarFamily);
                }

                byte[] panose = fontFileInfo.getPanose();
                if (panose == null) {
                    panose = DocumentConstants.DEFAULT_PANOSE;
                }
                hex.setLength(0);
                // PANOSE is always written as exactly 10 bytes, which gives 20 hex digits. Any
                // non-null array must hold at least 10 entries.
                for (int j = 0; j < 10; j++) {
                    ColorMapReader.appendHexByte(hex, panose[j]);
                }
                child = addWordElement(p, "panose1");
                addWordAttribute(child, "val", hex.toString());

                byte[] other = fontFileInfo.getExtraBytes();
                byte charCode = 0;
                // The charset comes from the first extra byte, or 0 when none exist.
                if (other != null && other.length > 0) {
                    charCode = other[0];
                }
                hex.setLength(0);
                ColorMapReader.appendHexByte(hex, charCode);
                child = addWordElement(p, "charset");
                addWordAttribute(child, "val", hex.toString());

                byte familyClass = fontFileInfo.getFamilyClass();
                String familyString = NameUtils.getFamilyName(familyClass);
                child = addWordElement(p, "family");
                addWordAttribute(child, "val", familyString);

                child = addWordElement(p, "pitch");
                addWordAttribute(child, "val", "variable");

                // The signature needs bytes 1 to 24. They form six groups of 4 bytes, each written
                // as 8 hex digits.
                if (other != null && other.length > 24) {
                    Element sig = addWordElement(p, "sig");
                    hex.setLength(0);
                    ColorMapReader.appendHexByte(hex, other[1]);
                    ColorMapReader.appendHexByte(hex, other[2]);
                    ColorMapReader.appendHexByte(hex, other[3]);
                    ColorMapReader.appendHexByte(hex, other[4]);
                    addWordAttribute(sig, "usb0", hex.toString());

                    hex.setLength(0);
                    ColorMapReader.appendHexByte(hex, other[5]);
                    ColorMapReader.appendHexByte(hex, other[6]);
                    ColorMapReader.appendHexByte(hex, other[7]);
                    ColorMapReader.appendHexByte(hex, other[8]);
                    addWordAttribute(sig, "usb1", hex.toString());

                    hex.setLength(0);
                    ColorMapReader.appendHexByte(hex, other[9]);
                    ColorMapReader.appendHexByte(hex, other[10]);
                    ColorMapReader.appendHexByte(hex, other[11]);
                    ColorMapReader.appendHexByte(hex, other[12]);
                    addWordAttribute(sig, "usb2", hex.toString());

                    hex.setLength(0);
                    ColorMapReader.appendHexByte(hex, other[13]);
                    ColorMapReader.appendHexByte(hex, other[14]);
                    ColorMapReader.appendHexByte(hex, other[15]);
                    ColorMapReader.appendHexByte(hex, other[16]);
                    addWordAttribute(sig, "usb3", hex.toString());

                    hex.setLength(0);
                    ColorMapReader.appendHexByte(hex, other[17]);
                    ColorMapReader.appendHexByte(hex, other[18]);
                    ColorMapReader.appendHexByte(hex, other[19]);
                    ColorMapReader.appendHexByte(hex, other[20]);
                    addWordAttribute(sig, "csb0", hex.toString());

                    hex.setLength(0);
                    ColorMapReader.appendHexByte(hex, other[21]);
                    ColorMapReader.appendHexByte(hex, other[22]);
                    ColorMapReader.appendHexByte(hex, other[23]);
                    ColorMapReader.appendHexByte(hex, other[24]);
                    addWordAttribute(sig, "csb1", hex.toString());
                }
            }
            Document document;
            // In package mode the part goes into the package. Otherwise it is written as a file
            // and given a content-type override. Both paths add the relationship.
            if (inlineParts) {
                addPart(relativePath + "fontTable.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml").add(root);
            } else {
                document = DocumentHelper.createDocument();
                document.add(root);
                writeXmlFile(rootPath + File.separator + "fontTable.xml", document);

                contentTypes.addAltPair(relativePath + "fontTable.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml");
            }
            docRels.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/fontTable",
                    "fontTable.xml", null);
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    public void writeCustomXml() {
        String relativePath = tempRootDir + File.separator + "customXml";
        BitFlags.ensureDir(relativePath);

        Namespace ds = new Namespace("ds", "http://schemas.openxmlformats.org/officeDocument/2006/customXml");
        Element root = DocumentHelper.createElement(new QName("datastoreItem", ds));
        // The item id is a new random GUID, uppercase and wrapped in braces, so it differs on
        // every export.
        root.addAttribute(new QName("itemID", ds), "{" + UUID.randomUUID().toString().toUpperCase() + "}");
        Element sref = root.addElement(new QName("schemaRefs", ds));
        sref = sref.addElement(new QName("schemaRef", ds));

        String ns = "http://www.office-vendor.example/officeDocument/2016/customData";
        QName attr = new QName("uri", ds);
        sref.addAttribute(attr, ns);

        Element customData = DocumentHelper.createElement("customData");
        customData.addAttribute("xmlns", ns);
        // The file names are fixed, so one call produces a single custom XML item.
        customData.add(rootElement);

        if (inlineParts) {
            addPart("/customXml/itemProps1.xml", "application/vnd.openxmlformats-officedocument.customXmlProperties+xml")
                    .add(root);
            addPart("/customXml/item1.xml", "application/xml").add(customData);
        } else {
            Document document = DocumentHelper.createDocument();
            document.add(root);
            writeXmlFile(relativePath + File.separator + "itemProps1.xml", document);

            contentTypes.addAltPair("/customXml/itemProps1.xml", "application/vnd.openxmlformats-officedocument.customXmlProperties+xml");

            document = DocumentHelper.createDocument();
            document.add(customData);
            writeXmlFile(relativePath + File.separator + "item1.xml", document);
        }
        documentRelationships.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXml",
                "../customXml/item1.xml", null);

        Relationships rels = new Relationships();
        String type = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/customXmlProps";
        String target = "itemProps1.xml";
        rels.addNewRelationship(type, target, null);

        // The props part is linked from item1.xml's own relationships, not from the document's.
        writeRelationships(relativePath, "item1.xml", rels);
    }

    private float getLineSpacing() {
        if (gridType == 2 || gridType == 3) {
            return charSpacing;
        }
        float lineSpace = defaultFontSize;
        // Writing the test as !(x > 0) also turns NaN into 0.
        if (!(lineSpace > 0)) {
            lineSpace = 0;
        }
        return lineSpace;
    }

    private float getSpaceBefore() {
        float spaceBefore = 0;
        if (gridType == 2 || gridType == 3) {
            // On grid types 2 and 3 the gap is the grid pitch less the default size. For example,
            // 15.6 − 10.5 gives 5.1 before fontScale is added.
            spaceBefore = charSpacing - defaultFontSize;
        }
        spaceBefore += fontScale;
        if (!(spaceBefore > 0)) {
            spaceBefore = 0;
        }
        return spaceBefore;
    }

    private float getFontSize() {
        // Without a grid or with a non-positive width, the size is 12.
        if (gridType == 0 || columnWidth <= 0) {
            return 12;
        }
        return columnWidth;
    }

    public void addFontName(String name) {
        if (name == null || name.length() == 0) {
            return;
        }
        // The name list and the font info list are created together and stay parallel, with
        // elementCount holding their shared length.
        if (contentNodes == null) {
            contentNodes = new Vector();
            fieldEnds = new Vector();
        }
        // Null, empty and repeated names are ignored, so each font is listed once.
        if (contentNodes.indexOf(name) == -1) {
            contentNodes.addElement(name);
            FontFileInfo ffi = DocUtil.getFontInfo(documentSource, name);
            fieldEnds.addElement(ffi);
            elementCount++;
        }
    }

    public int nextId() {
        // The counter is incremented before it is returned, so the first id after 0 is 1.
        return ++lastId;
    }

    public void pushState(int newMode) {
        ElementState state = new ElementState();

        state.writerMode = writerMode;
        state.bold = bold;
        state.context = context;
        state.borderStyle = borderStyle;
        state.convertMode = convertMode;
        // The lists must exist before their sizes are read, so reset() runs on first use.
        if (anchorList == null) {
            reset();
        }
        int size = anchorList.size();
        state.anchorList = new Vector(size);
        state.fieldRangeTypes = new IntList(size);
        state.endPositions = new IntList(size);
        state.childContainers = new Vector(size);
        // The lists are copied element by element so that clearing the live lists below leaves the
        // snapshot intact.
        for (int i = 0; i < size; i++) {
            state.anchorList.addElement((Long) anchorList.elementAt(i));
            state.fieldRangeTypes.add(fieldRangeTypes.get(i));
            state.endPositions.add(endPositions.get(i));
            state.childContainers.addElement((Boolean) childContainers.elementAt(i));
        }
        state.colIndex = colIndex;
        state.columnCount = columnCount;
        state.currentField = currentField;

        size = extraElements.size();
        state.extraElements = new Vector(size);
        for (int i = 0; i < size; i++) {
            state.extraElements.addElement((FieldState) extraElements.elementAt(i));
        }
        state.hasFootnotes = hasFootnotes;
        state.fontScale = fontScale;
        state.ctrlPropsPending = ctrlPropsPending;
        state.currentStyle = currentStyle;
        state.currentBookmarkId = currentBookmarkId;
        state.indentLevel = indentLevel;
        state.defaultParaFormat = defaultParaFormat;
        state.abstractNumsReady = abstractNumsReady;
        state.defaultDepth = defaultDepth;

        state.currentPermId = currentPermId;

        nodeStack.push(state);

        // These are the per-container defaults for the new mode. Any field added to ElementState
        // must be saved above, reset here and restored in popState.
        writerMode = newMode;
        bold = false;
        context = null;
        borderStyle = null;
        convertMode = false;
        anchorList.clear();
        fieldRangeTypes.clear();
        endPositions.clear();
        childContainers.clear();
        colIndex = 0;
        columnCount = 0;
        currentField = null;
        extraElements.clear();
        hasFootnotes = false;
        fontScale = 0;
        ctrlPropsPending = false;
        currentStyle = null;
        currentBookmarkId = -1;
        indentLevel = 0;
        defaultParaFormat = null;
        abstractNumsReady = false;
        defaultDepth = 0;
        currentPermId = null;
    }

    public void popState() {
        ElementState state = (ElementState) nodeStack.pop();

        writerMode = state.writerMode;
        bold = state.bold;
        context = state.context;
        borderStyle = state.borderStyle;
        convertMode = state.convertMode;
        // The snapshot's lists become the live lists by reference. Each popState must pair with an
        // earlier pushState, because popping an empty java.util.Stack throws EmptyStackException.
        anchorList = state.anchorList;
        fieldRangeTypes = state.fieldRangeTypes;
        endPositions = state.endPositions;
        childContainers = state.childContainers;
        colIndex = state.colIndex;
        columnCount = state.columnCount;
        currentField = state.currentField;
        extraElements = state.extraElements;
        hasFootnotes = state.hasFootnotes;
        fontScale = state.fontScale;
        ctrlPropsPending = state.ctrlPropsPending;
        currentStyle = state.currentStyle;
        currentBookmarkId = state.currentBookmarkId;
        indentLevel = state.indentLevel;
        defaultParaFormat = state.defaultParaFormat;
        abstractNumsReady = state.abstractNumsReady;
        defaultDepth = state.defaultDepth;

        currentPermId = state.currentPermId;
    }

    public void writeBody(Element element, EXMLWriter writer) throws Exception {
        // The top bits of rangeFrom choose which story is exported. Values below
        // 0x1000000000000000 walk the main body section by section. Each higher band of
        // 0x1000000000000000 selects another mark, and anything from 0x5000000000000000 up reads
        // mark 23 from pageSource.
        if (rangeFrom < 0x1000000000000000L) {
            Object[] tfs = sheetSource.getAllAsArray(101);
            writeSettings((TextRun) tfs[0]);

            int tcnt = tfs.length;
            RowSpanElement tm;
            long start, end;
            Element e2;
            for (int i = 0; i < tcnt; i++) {
                // The section array ends at its first null entry.
                if (tfs[i] == null) {
                    break;
                }

                tm = (RowSpanElement) tfs[i];
                start = tm.getStartOffset(wpsDocument);
                end = tm.getEndOffset(wpsDocument);
                // Sections that do not overlap [rangeFrom, rangeTo) are skipped.
                if (rangeFrom >= end || rangeTo <= start) {
                    continue;
                }

                e2 = writeSectionProperties(tm, i);
                // The last section's properties are not attached to a paragraph.
                writeParagraphs(element, tm, end, sheetSource, writer, (i == tcnt - 1) ? null : e2);
                // When the range ends inside this section, its properties are written directly and
                // no later sections are visited.
                if (rangeDone) {
                    writer.write(e2);
                    writer.flush();
                    break;
                }
            }
        } else if (rangeFrom < 0x2000000000000000L) {
            writeRange(element, 102, sheetSource, true, writer);
        } else if (rangeFrom < 0x3000000000000000L) {
            writeRange(element, 103, sheetSource, true, writer);
        } else if (rangeFrom < 0x4000000000000000L) {
            writeRange(element, 104, sheetSource, false, writer);
        } else if (rangeFrom < 0x5000000000000000L) {
            writeRange(element, 105, sheetSource, false, writer);
        } else {
            writeRange(element, 23, pageSource, true, writer);
        }
    }

    private void writeRange(Element element, int mark, DoorData ds, boolean writeSec,
                            EXMLWriter writer) throws Exception {
        long start, end;
        Object[] tfs = ds.getAllAsArray(mark);
        int tcnt = tfs.length;
        RowSpanElement tm;
        for (int i = 0; i < tcnt; i++) {
            if (tfs[i] == null) {
                continue;
            }
            if (!(tfs[i] instanceof RowSpanElement)) {
                continue;
            }

            tm = (RowSpanElement) tfs[i];
            start = tm.getStartOffset(wpsDocument);
            end = tm.getEndOffset(wpsDocument);
            if (rangeFrom >= end || rangeTo <= start) {
                continue;
            }
            writeParagraphs(element, tm, end, ds, writer, null);

            // With writeSec set, only the first overlapping entry is written.
            if (writeSec)
                break;
        }
    }

    private void writeParagraphs(Element element, RowSpanElement tm, long secEnd, DoorData ds,
                                 EXMLWriter writer, Element secElement) throws Exception {
        int rowTo;
        int rowFrom = tm.getStartRow(wpsDocument);
        rowTo = tm.getEndRow(wpsDocument);
        long pStart, pEnd;
        Object[] tfs;
        Object[] next;
        for (int j = rowFrom; j < rowTo; j++) {
            tfs = ds.getAllAsArray(j);
            if (tfs[0] == null) {
                continue;
            }
            pStart = ((FtRangeAttr) tfs[0]).getStartOffset(wpsDocument);
            // A paragraph ends where the next row's first item starts. The last row ends at the
            // section end. For example, rows starting at 0 and 40 give the first paragraph [0,
            // 40).
            if (j == rowTo - 1) {
                pEnd = secEnd;
            } else {
                next = ds.getAllAsArray(j + 1);
                // A row whose following row has no first item is skipped, because its end cannot
                // be found.
                if (next[0] == null) {
                    continue;
                }
                pEnd = ((FtRangeAttr) next[0]).getStartOffset(wpsDocument);
            }
            if (rangeFrom >= pEnd || rangeTo <= pStart) {
                continue;
            }
            writeByType(element, tfs, ds.getFlags(j), writer, secElement, (j == rowTo - 1));

            if (rangeDone) {
                break;
            }
        }
    }

    private void writeByType(Element element, Object[] tfs, int flags, EXMLWriter writer,
                             Element secElement, boolean last) throws Exception {
        // Write modes 0, 1 and 2 are handled. Any other value writes nothing.
        if (writeMode == 0) {
            writeParagraph(element, tfs, flags, false, writer, secElement, last);
        } else if (writeMode == 1) {
            writeRangeCells(element, writer);
        } else if (writeMode == 2) {
            writeTable2(element, tfs, writer);
        }
    }

    private Element writeParagraph(Element element, Object[] tfs, int flags, boolean cut,
                                   EXMLWriter writer, Element secElement, boolean needSp)
            throws Exception {
        if (tfs == null || tfs[0] == null) {
            return element;
        }

        // Tables are written by their own routine and skip the paragraph handling below.
        if (TableHelper.isTable((TextRun) tfs[0], wpsDocument)) {
            return writeTable(element, tfs, writer);
        }

        idCounter++;

        TextRun textRun = (FtRangeAttr) tfs[0];
        long pStart = textRun.getStartOffset(wpsDocument);
        long pEnd = textRun.getEndOffset(wpsDocument);
        long pos = pStart;

        // The clip start applies to one paragraph only. It can move the start forward but never
        // back, and it is cleared after use.
        if (cut) {
            if (clipStart > pos) {
                pos = clipStart;
            }
            clipStart = 0;
        }

        // A pending annotation occupies its first leaf plus one more position. Pending ranges are
        // therefore flushed after that span instead of at the paragraph start.
        element = flushPendingRanges(element, hasAnnotation ? (pos + ((TextLeaf) tfs[1]).getLength() + 1) : pos, writer);

        Element pE = addWordElement(element, "p");
        currentStyle = textRun.getCellRef();

        // With at least one leaf, fontScale is size times scale plus twice the -293 attribute over
        // 100. For example, 10.5 × 1.0 + 2 × 50 / 100 gives 11.5.
        if (flags > 1) {
            TextLeaf textLeaf = (TextLeaf) tfs[1];
            float fontSize = textRange.getFontSize(textLeaf, currentStyle) * textRange.getFontScale(textLeaf, currentStyle);
            fontSize += 2.0F * textRange.getIntAttribute(textLeaf, currentStyle, -293) / 100;
            fontScale = fontSize;
        }

        Element pPr = null;
        boolean set = true;
        CellRef rS = null;
        TextLeaf tl;
        int[] changes = textRange.getParagraphRevisions(textRun);
        if (changes != null) {
            short[] paraSprms = textRun.getParagraphSprms(wpsDocument);
            // Revision type 17 is a paragraph-property change. The current properties are written
            // with a pPrChange holding the base style's sprms, or DefaultValues.DEFAULT when
            // the style has none. Clearing set stops a second pPr.
            if (changes[1] == 17) {
                set = false;

                AttributeSet2 insertAttributes;
                AttributeSet2 deleteAttributes;

                // 添加删除部分

                int baseID = SprmUtil.getValue(currentStyle.getOwnSprms(), 16362);
                short[] buf = DocumentContext.getStyleSprms(268435469, baseID);
                if (buf != null && buf.length > 0) {
                    deleteAttributes = new AttributeSet2(buf);
                } else {
                    deleteAttributes = new AttributeSet2(DefaultValues.DEFAULT);
                }
                insertAttributes = new AttributeSet2(paraSprms);

                pPr = createParagraphProperties(pE, insertAttributes, true, true, cut);
                Element e2 = addWordElement(pPr, "pPrChange");
                // Each revision takes the next revisionId, so ids stay unique within the export.
                setRevisionAttributes(e2, Integer.toString(revisionId++),
                        textRange.getRevisionAuthor(changes, 0),
                        ColorParser.formatDateTime(textRange.getRevisionTime(changes, 0)));

                createParagraphProperties(e2, deleteAttributes, false, true, cut);
            }
        }

        if (set) {
            pPr = createParagraphProperties(pE, currentStyle, false, true, cut);
        }

        Element rPr;
        for (int i = 1; i < flags; i++) {
            if (tfs[i] == null) {
                break;
            }

            tl = (TextLeaf) tfs[i];

            // The last non-null leaf holds the paragraph-mark attributes, which
            // writeFormatRevision uses below.
            if (i == flags - 1 || tfs[i + 1] == null) {
                hasFootnotes = true;
                rS = tl.getCellRef();
            }

            // The annotation reference replaces the first leaf only once, because the flag is
            // cleared here. The offset skips the leaf and one extra position.
            if (hasAnnotation) {
                i = 2;
                hasAnnotation = false;

                Element r = addWordElement(pE, "r");
                addWordElement(r, "annotationRef");
                pStart += tl.getLength() + 1;
            } else {
                pE = writeTextRun(pE, tl, pStart, tl.getText(), pEnd);
                ctrlPropsPending = false;
                pStart += tl.getLength();
            }
        }
        writeFormatRevision(pPr, rS, true);

        // The section properties are attached only to the section's last paragraph, and only while
        // the range is still open.
        if (!rangeDone && needSp && secElement != null) {
            pPr.add(secElement);
        }

        rPr = (Element) pPr;
        // An empty pPr is removed instead of being written.
        if (rPr.elements().size() == 0) {
            rPr.detach();
        }

        hasFootnotes = false;
        pE = closeRangesAt(pE, pEnd - 1, writer, false);
        // The parent is read before detaching, since a detached element no longer has one. The
        // paragraph leaves the tree only when streaming through a writer at depth 0.
        Element result = pE.getParent();
        if (writer != null && defaultDepth == 0) {
            pE.detach();
        }
        return result;
    }

    private Element writeTextRun(Element p, TextRun t, long sp, String text, long ep)
            throws Exception {
        // The run covers the half-open span [sp, pos) and is clipped against [rangeFrom, rangeTo).
        // Reaching rangeTo exactly sets rangeDone, which stops every enclosing loop.
        long pos = sp + text.length();

        if (sp >= rangeFrom && pos <= rangeTo) {
            if (pos == rangeTo) {
                rangeDone = true;
            }
        } else if (sp >= rangeFrom && sp < rangeTo && pos > rangeTo) { // 1
            text = text.substring(0, (int) (rangeTo - sp));
            pos = rangeTo;
            rangeDone = true;
        } else if (sp < rangeFrom && pos <= rangeTo && pos > rangeFrom) { // 2
            if (pos == rangeTo) {
                rangeDone = true;
            }
            text = text.substring((int) (rangeFrom - sp), (int) (pos - sp));
            sp = rangeFrom;
        } else if (sp < rangeFrom && pos > rangeTo) { // 3
            text = text.substring((int) (rangeFrom - sp), (int) (rangeTo - sp));
            rangeDone = true;
        } else {
            return p;
        }
        // A clip can leave no characters, and such runs emit nothing.
        if (text.length() == 0) {
            return p;
        }

        CellRef attr = t.getCellRef();
        // Runs carrying a type-2 revision are left out of the output.
        if (!canWriteText(attr)) {
            return p;
        }

        int rangeType = textRange.getRangeType(attr);
        if (rangeType == 1) {
            p = flushStartRanges(p, t, sp, pos);
        } else if (rangeType == 2) {
            p = flushEndRanges(p, t, sp, pos);
        } else {
            writeRun(p, t, sp, text, ep);
        }
        return p;
    }

    private boolean canWriteText(CellRef attr) {
        // The text is writable unless any of its revisions has type 2. Text with no revisions is
        // always writable.
        int[] fc = textRange.getRevisions(attr);
        if (fc != null) {
            int size = textRange.countRecords(fc);
            int type;
            for (int i = 0; i < size; i++) {
                type = textRange.getRecordValue(fc, i);
                if (type == 2) {
                    return false;
                }
            }
        }
        return true;
    }

    private int index;

    private float ratio;

    private int level;

    private float size;

    private int count;

    private boolean active;

    /**
     * Writes the paragraphs of every cell in the shown rows, but only those whose text overlaps
     * rangeFrom..rangeTo. Returns quietly when the sheet, its DoorData or paraProps is missing.
     */
    private void writeRangeCells(Element parent, final EXMLWriter writer) {
        try {
            if (paraProps == null) {
                return;
            }
            if (documentSource == null) return;
            if (documentModel == null) {
                documentModel = documentSource.getActiveSheet();
                if (documentModel == null) return;
            }
            SheetModel2 sheetModel = documentModel.getSheetByIndex(paraProps.getSheetIndex());
            if (sheetModel == null) return;
            DoorData doorData = sheetModel.getDoorData();
            if (doorData == null) return;
            if (this.docParagraphs == null) {
                this.docParagraphs = documentModel.getSheetFlags();
            }

            Object value;
            CellStyle2 style;
            int cellIndex;
            int mergedSpan;
            Vector mergedRanges = null;
            if (sheetModel.getMergedRanges() != null) {
                // The merged ranges are cloned so finished ranges can be removed here without
                // changing the sheet model's list. The clone is shallow, so the CellRange objects
                // are shared.
                mergedRanges = (Vector) sheetModel.getMergedRanges().clone();
            }

            // Row count comes from getFlipCount. The column limit passed to columnLimit is one
            // less than getAnchor.
            int rows = paraProps.getFlipCount();
            int cols = paraProps.getAnchor() - 1;
            for (int i = 0; i < rows; i++) {
                int columnCounts = DocUtil.columnLimit(i, cols, sheetModel);
                cellIndex = 0;
                while (cellIndex < columnCounts) {
                    final CellData cellAt = sheetModel.getCellObject(i, cellIndex);
                    if (cellAt == null) {
                        cellIndex++;
                    } else {
                        style = docParagraphs.getCellStyle(cellAt.getStyleKey());
                        // A cell is written when its style is renderable, or when it holds a
                        // row-span element even without a renderable style.
                        if ((style != null && style.renderable) || TableHelper.getCellObject(sheetModel, i, cellIndex) instanceof RowSpanElement) {
                            if (style == null) {
                                // Reached only for a row-span cell with no style. A default
                                // CellStyle2 is used so the merge checks below can read its flags.
                                style = new CellStyle2(this.pageSource);
                            }
                            if (mergedRanges != null && style.verticalMerge && style.renderable) {

                                mergedSpan = 0;
                                int mergedIndex = mergedRanges.size();
                                for (int j = 0; j < mergedIndex; j++) {
                                    final CellRange cellRange = (CellRange) mergedRanges.get(j);
                                    if (cellRange != null && cellIndex == cellRange.getFirstColumn()) {
                                        final int firstRow = cellRange.getFirstRow();
                                        // A merge writes its content once, on its first row, and
                                        // then skips all of its columns.
                                        if (i == firstRow) {
                                            value = TableHelper.getCellObject(sheetModel, i, cellIndex);
                                            writeCellRange(parent, value, doorData, writer);
                                            cellIndex += cellRange.getColumnCount();
                                            if (firstRow == cellRange.getLastRow()) {
                                                // The range is removed immediately before break, so
                                                // shifting the Vector cannot skip an entry in this
                                                // scan.
                                                mergedRanges.remove(j);
                                            }
                                            mergedSpan = 1;
                                            break;
                                        } else if (i > firstRow && i < cellRange.getLastRow()) {
                                            mergedSpan = 1;
                                            cellIndex += cellRange.getColumnCount();
                                            break;
                                        } else if (i == cellRange.getLastRow()) {
                                            cellIndex += cellRange.getColumnCount();
                                            mergedRanges.remove(j);
                                            mergedSpan = 1;
                                            break;
                                        }
                                    }
                                }
                                // No merge starts at this column, so the cell is written as a
                                // single column.
                                if (mergedSpan == 0) {
                                    value = TableHelper.getCellObject(sheetModel, i, cellIndex);
                                    writeCellRange(parent, value, doorData, writer);

                                    cellIndex++;
                                }
                            } else {
                                value = TableHelper.getCellObject(sheetModel, i, cellIndex);
                                writeCellRange(parent, value, doorData, writer);
                                cellIndex++;
                            }
                        } else {
                            cellIndex++;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    /**
     * Writes each row of a row-span cell that overlaps the half-open window rangeFrom..rangeTo.
     * Values of any other type, and a null doorData, write nothing.
     */
    private void writeCellRange(Element parent, Object value, DoorData doorData, EXMLWriter writer) {
        try {
            if (value instanceof RowSpanElement && doorData != null) {
                RowSpanElement rowSpanElement = (RowSpanElement) value;
                long cellStartPos = rowSpanElement.getStartPosition(wpsDocument);
                long cellEndPos = rowSpanElement.getEndPosition(wpsDocument);
                // Both ends are exclusive. Example: a cell spanning 100..140 is skipped for a
                // window of 140..200, and also for 40..100.
                if (this.rangeFrom >= cellEndPos || this.rangeTo <= cellStartPos) return;
                int startRow = rowSpanElement.getStartRow();
                int endRow = startRow + rowSpanElement.getRowCount();
                for (; startRow < endRow; startRow++) {
                    Object[] rowData = doorData.getAllAsArray(startRow);
                    if (rowData[0] != null) {
                        long startCellRow = ((FtRangeAttr) rowData[0]).getStartPosition(wpsDocument);
                        long endRowPos;
                        // The last row ends where the cell ends. Any other row ends where the next
                        // row starts.
                        if (startRow == endRow - 1) {
                            endRowPos = cellEndPos;
                        } else {
                            Object[] nextRow = doorData.getAllAsArray(startRow + 1);
                            if (nextRow[0] != null) {
                                endRowPos = ((FtRangeAttr) nextRow[0]).getStartPosition(wpsDocument);
                            } else {
                                // A row whose successor has no start entry is skipped, because its
                                // end cannot be worked out.
                                continue;
                            }
                        }
                        if (this.rangeFrom >= endRowPos || this.rangeTo <= startCellRow) {
                            continue;
                        }
                        writeParagraph(parent, rowData, doorData.getIndexAt(startRow), false, writer, null, false);
                        // rangeDone is checked after each written paragraph and stops the
                        // remaining rows of this cell.
                        if (rangeDone) {
                            return;
                        }
                    }
                }
            }
        } catch (Exception e2) {
            ObjectLayouter.logException(e2);
        }
    }

    /**
     * Scans columns from endCol + 1 down to startCol. Returns the first one holding a value, or
     * lastCol if it lies below cols and has a renderable vertical-merge style.
     */
    private int findCellBoundary(int lastCol, int row, int startCol, int endCol, int cols, SheetModel2 sheetModel) {
        for (int i = endCol + 1; i >= startCol; i--) {
            Object checkCellValue = TableHelper.getCellObject(sheetModel, row, i);
            if (checkCellValue != null) {
                return i;
            }
            if (i < cols && i == lastCol) {
                CellData checkCell = sheetModel.getCellObject(row, i);
                if (checkCell != null) {
                    CellStyle2 checkStyle = docParagraphs.getCellStyle(checkCell.getStyleKey());
                    if (checkStyle != null && checkStyle.verticalMerge && checkStyle.renderable) {
                        return i;
                    }
                }
            }
        }
        // When nothing matches, the result is startCol, which is the same as a hit at startCol.
        return startCol;
    }

    private void writeTable2(Element paragraph, Object[] content, EXMLWriter out) {
        try {
            // Only a single selected range is written as a table. Null, zero or several ranges
            // produce nothing.
            if (drawingObjects == null || drawingObjects.length != 1) {
                return;
            }
            if (paraProps == null) return;
            if (documentSource == null) return;
            if (documentModel == null) {
                documentModel = documentSource.getActiveSheet();
                if (documentModel == null) return;
            }

            SheetModel2 sheetModel = documentModel.getSheetByIndex(paraProps.getSheetIndex());
            if (sheetModel == null) return;
            DoorData doorData = sheetModel.getDoorData();
            if (doorData == null) return;

            if (this.docParagraphs == null) {
                this.docParagraphs = documentModel.getSheetFlags();
            }
            // indentLevel counts nested tables. Only the outermost one (level 1) sets and later
            // clears abstractNumsReady and defaultParaFormat.
            this.indentLevel++;
            Object o;
            int i;
            int mergedIndex = 0;
            CellRange[] mergedArray = null;
            // Merged ranges are copied to an array. Finished ranges are dropped by shifting the
            // array and lowering mergedIndex, which leaves the sheet's Vector unchanged.
            Vector mergedRanges = sheetModel.getMergedRanges();
            if (mergedRanges != null) {
                mergedIndex = mergedRanges.size();
                mergedArray = new CellRange[mergedIndex];
                mergedRanges.toArray(mergedArray);
            }

            final long cellStartPos = ((TextRun) content[0]).getStartPosition(wpsDocument);
            // The table's own end excludes the run's last two positions. Example: a run spanning
            // 100..160 gives 158. Ranges are closed there after the last row.
            final long cellEndPos = ((TextRun) content[0]).getEndPosition(wpsDocument) - 2L;

            final long from = adjustEndPosition(cellStartPos, cellEndPos);
            long localFrom = cellStartPos;

            // Never start before clipStart, so ranges opened earlier in the clip are not reopened.
            if (clipStart > localFrom) {
                localFrom = clipStart;
            }


            // Ranges that open between the table start and the adjusted end are written first. The
            // returned element is where tbl is attached.
            Element body = writeZeroWidthRanges(paragraph, localFrom, from, out);
            // fontIndex is zeroed for the table and not restored here. Its old value only shortens
            // the last row's closing position.
            int oldNumFmt = this.fontIndex;
            this.fontIndex = 0;

            Element table = addWordElement(body, "tbl");
            // When out is given and defaultDepth is 0 the table is streamed: each finished piece
            // is written at once and then detached, so the in-memory tree holds only the part
            // still open.
            if (out != null && this.defaultDepth == 0) {
                out.writeOpen(table);
            }
            final CellRef cellRef = ((TextRun) content[0]).getCellRange();
            final int[] gridWidths = DocUtil.gridWidths(doorData);
            CellStyle2 tableStyle = docParagraphs.getCellStyle(sheetModel.getDefaultStyleKey());
            if (tableStyle == null) {
                tableStyle = DocUtil.defaultStyleFor(doorData);
            }
            Element tblPr = writeTableProperties(table, doorData, sheetModel, gridWidths, cellRef, paraProps, tableStyle);
            if (this.indentLevel == 1) {
                this.abstractNumsReady = textRange.isAnnotated(cellRef);

                this.defaultParaFormat = ((AttrStyleManager) textRange).getCellAttr(
                        (TextRun) content[0]);
            }
            if (out != null && this.defaultDepth == 0) {
                out.write(tblPr);
                // tblPr is written before tblGrid, and tblGrid before any tr, which is the order
                // WordprocessingML requires inside tbl.
                tblPr.detach();
            }
            int startRow = drawingObjects[0].getFirstRow();
            int endRow = drawingObjects[0].getLastRow();
            int startColumn = drawingObjects[0].getFirstColumn();
            int endColumn = drawingObjects[0].getLastColumn();
            int rotation = paraProps.getRotation();
            int rows = endRow - startRow + 1;
            int cols = endColumn - startColumn + 1;
            int[] mappedColWidth = new int[cols];
            Element grid = addWordElement(table, "tblGrid");
            int mappedWidth;
            for (i = 0; i < cols; i++) {
                // Integer.MAX_VALUE means no width is stored for the column. Such a column gets
                // 500.
                mappedWidth = sheetModel.getCellAttr(i + startColumn, 16263);
                if (mappedWidth == Integer.MAX_VALUE) {
                    mappedWidth = 500;
                } else {
                    // Uses integer division. Example: 1440 from unitsToTwips gives 28.
                    mappedWidth = DocUtil.unitsToTwips(mappedWidth) / 50;
                }
                mappedColWidth[i] = mappedWidth;
                Element col = addWordElement(grid, "gridCol");
                addWordAttribute(col, "w", Integer.toString(mappedWidth));
            }

            if (out != null && this.defaultDepth == 0) {
                out.write(grid);
                grid.detach();
            }
            // True only when the stored value is the Integer 1. A null or any other type gives
            // false.
            boolean useFixedWidth = Integer.valueOf(1).equals(doorData.getAt(203, 12));
            Element tr;
            int firstGridCol;
            int lastGridCol;
            int leftLimit = 0;
            int rightLimit = 0;
            long trEndPos = 0L;
            long trEndPos2 = 0L;
            Object firstValue;
            Element currentTr;
            int firstBoundary;
            Element tableTr = table;
            boolean firstCol;
            for (int r = startRow; r <= endRow; r++) {
                firstCol = true;
                // rightLimit is passed back in as lastCol, so each row's search depends on the
                // previous row's result. It starts at 0 for the first row.
                rightLimit = this.findCellBoundary(rightLimit, r, startColumn, endColumn, rotation, sheetModel);
                // leftLimit scans down from rotation. Only when both searches land on the same
                // column is that column taken as the row's row-span anchor.
                leftLimit = this.findCellBoundary(rightLimit, r, startColumn, rotation - 1, rotation, sheetModel);
                if (rightLimit == leftLimit) {
                    firstValue = null;
                    // Looks for the first RowSpanElement left of rightLimit to mark the row start.
                    // If none is found, firstValue is left as the value at rightLimit - 1, and
                    // only a null there falls back to rsElm.
                    for (int j = 0; j < rightLimit; j++) {
                        firstValue = TableHelper.getCellObject(sheetModel, r, j);
                        if (firstValue instanceof RowSpanElement) {
                            break;
                        }
                    }
                    RowSpanElement rsElm = (RowSpanElement) TableHelper.getCellObject(sheetModel, r, rightLimit);
                    if (rsElm == null) {
                        // A missing anchor at rightLimit falls back to the element at column
                        // rotation.
                        rsElm = (RowSpanElement) TableHelper.getCellObject(sheetModel, r, rotation);
                    }
                    if (firstValue == null) {
                        firstValue = rsElm;
                    }
                    // The row ends one position before the anchor's end, and ranges are closed one
                    // position earlier still. Example: an anchor ending at 250 gives trEndPos 249
                    // and trEndPos2 248.
                    long trStartPos = ((RowSpanElement) firstValue).getStartPosition(wpsDocument);
                    trEndPos = rsElm.getEndPosition(wpsDocument) - 1L;
                    trEndPos2 = trEndPos - 1L;
                    if (clipStart > trStartPos) {
                        trStartPos = clipStart;
                    }
                    // Only the last row subtracts the fontIndex value saved before the table was
                    // opened.
                    if (r == endRow) {
                        trEndPos2 -= oldNumFmt;
                    }
                    tableTr = writeOpenRanges(tableTr, trStartPos, adjustEndPosition(trStartPos, trEndPos2), out);
                }

                tr = addWordElement(tableTr, "tr");

                Element trPr = this.writeRowProperties(tr, r, sheetModel);
                for (int c = startColumn; c < rightLimit; ) {

                    CellData checkCell = sheetModel.getCellObject(r, c);

                    if (checkCell == null) {
                        c++;
                        continue;
                    }

                    CellStyle2 style = docParagraphs.getCellStyle(checkCell.getStyleKey());

                    if ((style != null && style.renderable) || TableHelper.getCellObject(sheetModel, r, c) instanceof RowSpanElement) {
                        if (firstCol) {
                            firstCol = false;
                            // Columns skipped before the first written cell become gridBefore,
                            // with wBefore set to the sum of their mapped widths.
                            if (c > startColumn) {
                                Element gridBefore = addWordElement(trPr, "gridBefore");
                                addWordAttribute(gridBefore, "val", Integer.toString(c - startColumn));

                                firstGridCol = 0;
                                for (int gc = startColumn; gc < c; gc++) {
                                    firstGridCol += mappedColWidth[gc];
                                }
                                Element wBefore = addWordElement(trPr, "wBefore");
                                addWordAttribute(wBefore, "w", Integer.toString(firstGridCol));
                                addWordAttribute(wBefore, "type", "dxa");
                            }
                        }
                        if (style == null) {
                            style = new CellStyle2(documentSource);
                        }
                        // last writeCell argument: 0 unmerged, 1 start of a vertical merge, 2 continued merge
                        if (style.verticalMerge && style.renderable && mergedIndex > 0) {
                            firstBoundary = 0;
                            for (int j = 0; j < mergedIndex; j++) {
                                final CellRange cellRange = mergedArray[j];
                                if (cellRange != null && c == cellRange.getFirstColumn()) {
                                    lastGridCol = cellRange.getColumnCount();
                                    final int firstRow = cellRange.getFirstRow();
                                    final int lastRow = cellRange.getLastRow();
                                    if (r == firstRow) {
                                        style = DocUtil.mergeCellStyle(style, docParagraphs, sheetModel, r, cellRange.getLastColumn());
                                        // A merge covering one row is written as unmerged (0) and
                                        // removed, since no later row continues it.
                                        if (firstRow == lastRow) {
                                            writeCell(tr, doorData, sheetModel, r, c, lastGridCol, style, useFixedWidth, gridWidths, tableStyle, 0);
                                            mergedIndex--;
                                            if (j < mergedIndex) {
                                                // Closes the gap so the live ranges stay in slots
                                                // 0..mergedIndex-1. The scan breaks right after, so
                                                // no shifted entry is passed over.
                                                System.arraycopy(mergedArray, j + 1, mergedArray, j, mergedIndex - j);
                                            }
                                        } else {
                                            writeCell(tr, doorData, sheetModel, r, c, lastGridCol, style, useFixedWidth, gridWidths, tableStyle, 1);
                                        }
                                        c += lastGridCol;
                                        firstBoundary = 1;
                                        break;
                                    } else if (r > firstRow && r < lastRow) {

                                        style = DocUtil.mergeCellStyle(style, docParagraphs, sheetModel, r, cellRange.getLastColumn());
                                        // Middle and last rows of a vertical merge are still
                                        // written, flagged 2. This way every row of the merge
                                        // emits a cell at that column.
                                        writeCell(tr, doorData, sheetModel, r, c, lastGridCol, style, useFixedWidth, gridWidths, tableStyle, 2);
                                        firstBoundary = 1;
                                        c += lastGridCol;
                                        break;
                                    } else if (r == lastRow) {
                                        style = DocUtil.mergeCellStyle(style, docParagraphs, sheetModel, r, cellRange.getLastColumn());
                                        writeCell(tr, doorData, sheetModel, r, c, lastGridCol, style, useFixedWidth, gridWidths, tableStyle, 2);
                                        c += lastGridCol;
                                        mergedIndex--;
                                        if (j < mergedIndex) {
                                            System.arraycopy(mergedArray, j + 1, mergedArray, j, mergedIndex - j);
                                        }
                                        firstBoundary = 1;
                                        break;
                                    }
                                }
                            }
                            if (firstBoundary == 0) {
                                // The style is cloned before the merge flags are cleared so the
                                // shared style from docParagraphs keeps them. The cell is then
                                // written as a plain single column.
                                final CellStyle2 clonedStyle = (CellStyle2) style.clone();
                                clonedStyle.renderable = false;
                                clonedStyle.verticalMerge = false;
                                writeCell(tr, doorData, sheetModel, r, c, 1, clonedStyle, useFixedWidth, gridWidths, tableStyle, 0);
                                c++;
                            }
                        } else {
                            writeCell(tr, doorData, sheetModel, r, c, 1, style, useFixedWidth, gridWidths, tableStyle, 0);

                            c++;
                        }
                    } else {
                        c++;
                    }
                }
                // Columns after rightLimit are reported as gridAfter, with their summed mapped
                // widths in wAfter.
                if (rightLimit < cols) {
                    Element gridAfter = addWordElement(trPr, "gridAfter");
                    addWordAttribute(gridAfter, "val", Integer.toString(cols - rightLimit));

                    firstGridCol = 0;
                    for (int gc = rightLimit; gc < cols; gc++) {
                        firstGridCol += mappedColWidth[gc];
                    }
                    Element wAfter = addWordElement(trPr, "wAfter");
                    addWordAttribute(wAfter, "w", Integer.toString(firstGridCol));
                    addWordAttribute(wAfter, "type", "dxa");
                }
                // When there is no anchor, trEndPos and trEndPos2 keep the previous row's values,
                // or 0 before the first anchored row.
                if (rightLimit == leftLimit) {
                    o = TableHelper.getCellObject(sheetModel, r, rightLimit);
                    if (o instanceof RowSpanElement) {
                        RowSpanElement rsElm = (RowSpanElement) o;
                        Object[] values = doorData.getAllAsArray(rsElm.getStartRow());
                        if (values != null && values.length >= 2) {
                            TextRun operationRun = (TextRun) values[1];
                            if (textRange.isHiddenRun(operationRun)) {
                                addWordElement(trPr, "hidden");
                            }
                            int[] revInfo = textRange.getRevisions(operationRun);
                            if (revInfo != null) {
                                final int revCount = textRange.countRevisions(revInfo);
                                // Revisions are scanned from the highest index down. At most one
                                // ins and one del are written, each taking a new revisionId so ids
                                // don't repeat within this writer.
                                for (i = revCount - 1; i >= 0; i--) {
                                    if (textRange.getRecordValue(revInfo, i) == 1) {
                                        final Element ins = addWordElement(trPr, "ins");
                                        setRevisionAttributes(ins,
                                                Integer.toString(revisionId++),
                                                textRange.getRevisionAuthor(revInfo, i),
                                                ColorParser.formatDateTime(textRange.getRevisionTime(revInfo, i)));

                                        break;
                                    }
                                }
                                for (i = revCount - 1; i >= 0; i--) {
                                    if (textRange.getRecordValue(revInfo, i) == 2) {
                                        final Element del = addWordElement(trPr, "del");
                                        setRevisionAttributes(del,
                                                Integer.toString(revisionId++),
                                                textRange.getRevisionAuthor(revInfo, i),
                                                ColorParser.formatDateTime(textRange.getRevisionTime(revInfo, i)));
                                        break;
                                    }
                                }
                            }
                            emitRangeMarkers(tr, operationRun, trEndPos, -1L, null, null, false);
                        }
                    }
                }
                // An empty trPr is dropped instead of being written as an empty element.
                if (trPr.elements().size() == 0) {
                    trPr.detach();
                }
                currentTr = closeRangesAt(tr, trEndPos2, out, false);
                // closeRangesAt may wrap or replace the row. The next row is attached to the
                // parent of what it returns.
                tableTr = currentTr.getParent();
                if (out != null && this.defaultDepth == 0) {
                    currentTr.detach();
                }
            }

            Element closeTbl = closeRangesAt(table, cellEndPos, out, true);
            tableTr = closeTbl.getParent();
            if (out != null && this.defaultDepth == 0) {
                closeTbl.detach();
            }
            // The outermost table resets the state it set at level 1 so text after the table does
            // not inherit it.
            if (this.indentLevel == 1) {
                this.abstractNumsReady = false;
                this.defaultParaFormat = null;
            }

            this.indentLevel--;

        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    /**
     * Drops every cached model, list and buffer. Collections are emptied before being dropped, and
     * the IntList, builder and element fields are disposed. Afterwards paraProps and
     * drawingObjects are null, so the table writers produce nothing until they are set again.
     */
    @Override public void release() {
        super.release();
        styleNames = null;
        colWidths = null;
        docModel = null;
        rowValues = null;
        cellValues = null;
        textBuffer = null;
        baseAttributes = null;
        currentStyle = null;
        documentModel = null;
        docParagraphs = null;
        defaultParaFormat = null;
        currentPermId = null;
        baseUrl = null;
        handlerClass = null;
        hookMethod = null;
        drawingObjects = null;
        paraProps = null;
        if (nodeStack != null) {
            nodeStack.clear();
            nodeStack = null;
        }
        if (borderList != null) {
            borderList.clear();
            borderList = null;
        }
        if (commentEndPositions != null) {
            commentEndPositions.clear();
            commentEndPositions = null;
        }
        if (collapsedMarks != null) {
            collapsedMarks.clear();
            collapsedMarks = null;
        }
        if (commentIdNames != null) {
            commentIdNames.clear();
            commentIdNames = null;
        }
        if (commentEndIds != null) {
            commentEndIds.clear();
            commentEndIds = null;
        }
        if (anchors != null) {
            anchors.clear();
            anchors = null;
        }
        if (usedIds != null) {
            usedIds.clear();
            usedIds = null;
        }
        if (charStack != null) {
            charStack.clear();
            charStack = null;
        }
        if (clipRegion != null) {
            clipRegion.clear();
            clipRegion = null;
        }
        if (clipBuffer != null) {
            clipBuffer.clear();
            clipBuffer = null;
        }
        if (contentNodes != null) {
            contentNodes.clear();
            contentNodes = null;
        }
        if (fieldList != null) {
            fieldList.clear();
            fieldList = null;
        }
        if (bookmarkList != null) {
            bookmarkList.clear();
            bookmarkList = null;
        }
        if (headerBuffer != null) {
            headerBuffer.clear();
            headerBuffer = null;
        }
        if (fieldEnds != null) {
            fieldEnds.clear();
            fieldEnds = null;
        }
        if (numIdMap != null) {
            numIdMap.clear();
            numIdMap = null;
        }
        if (bookmarkPositions != null) {
            bookmarkPositions.clear();
            bookmarkPositions = null;
        }
        if (bookmarkStartPositions != null) {
            bookmarkStartPositions.clear();
            bookmarkStartPositions = null;
        }
        if (bookmarkEndPositions != null) {
            bookmarkEndPositions.clear();
            bookmarkEndPositions = null;
        }
        if (bookmarkNames != null) {
            bookmarkNames.clear();
            bookmarkNames = null;
        }
        if (bookmarkEndNames != null) {
            bookmarkEndNames.clear();
            bookmarkEndNames = null;
        }
        if (bookmarkIdMap != null) {
            bookmarkIdMap.clear();
            bookmarkIdMap = null;
        }
        if (fieldStartPositions != null) {
            fieldStartPositions.clear();
            fieldStartPositions = null;
        }
        if (drawList != null) {
            drawList.clear();
            drawList = null;
        }
        if (fieldEndPositions != null) {
            fieldEndPositions.clear();
            fieldEndPositions = null;
        }
        if (fieldCharQueue != null) {
            fieldCharQueue.clear();
            fieldCharQueue = null;
        }
        if (fieldRangeBuilder != null) {
            fieldRangeBuilder.dispose();
            fieldRangeBuilder = null;
        }
        if (attrCache != null) {
            attrCache.clear();
            attrCache = null;
        }
        if (anchorList != null) {
            anchorList.clear();
            anchorList = null;
        }
        if (fieldRangeTypes != null) {
            fieldRangeTypes.clear();
            fieldRangeTypes = null;
        }
        if (endPositions != null) {
            endPositions.clear();
            endPositions = null;
        }
        if (childContainers != null) {
            childContainers.clear();
            childContainers = null;
        }
        currentField = null;

        if (extraElements != null) {
            extraElements.clear();
            extraElements = null;
        }
        if (objectList != null) {
            objectList.clear();
            objectList = null;
        }

        if (bulletIdMap != null) {
            bulletIdMap.clear();
            bulletIdMap = null;
        }
        if (charStyleSet != null) {
            charStyleSet.clear();
            charStyleSet = null;
        }
        if (abstractNumList != null) {
            abstractNumList.clear();
            abstractNumList = null;
        }
        if (bulletList != null) {
            bulletList.clear();
            bulletList = null;
        }
        if (headList != null) {
            headList.clear();
            headList = null;
        }
        if (footList != null) {
            footList.clear();
            footList = null;
        }
        if (elementList != null) {
            elementList.clear();
            elementList = null;
        }
        if (rootElement != null) {
            rootElement.dispose();
            rootElement = null;
        }
        if (fontNamesList != null) {
            fontNamesList.clear();
            fontNamesList = null;
        }
        if (dataBindings != null) {
            dataBindings.clear();
            dataBindings = null;
        }

        if (commentList != null) {
            commentList.clear();
            commentList = null;
        }

        if (openedRanges != null) {
            openedRanges.clear();
            openedRanges = null;
        }

        if (defaultColor != null) {
            defaultColor.clear();
            defaultColor = null;
        }
        if (bookmarkList2 != null) {
            bookmarkList2.clear();
            bookmarkList2 = null;
        }

        if (docPartValues != null) {
            docPartValues.clear();
            docPartValues = null;
        }


        if (footnoteList != null) {
            footnoteList.clear();
            footnoteList = null;
        }
        if (cellList != null) {
            cellList.clear();
            cellList = null;
        }
        if (blockList != null) {
            blockList.clear();
            blockList = null;
        }
        if (printContext != null) {
            printContext.release();
            printContext = null;
        }
        if (abstractNumElements != null) {
            abstractNumElements.clear();
            abstractNumElements = null;
        }
        if (changeList != null) {
            changeList.clear();
            changeList = null;
        }

        if (abstractNumMap != null) {
            abstractNumMap.release();
            abstractNumMap = null;
        }

        if (numMapping != null) {
            numMapping.clear();
            numMapping = null;
        }

        if (docFieldStartPositions != null) {
            docFieldStartPositions.clear();
            docFieldStartPositions = null;
        }

        if (columnList != null) {
            columnList.clear();
            columnList = null;
        }

        if (borderRowList != null) {
            borderRowList.clear();
            borderRowList = null;
        }

        if (docFieldIds != null) {
            docFieldIds.clear();
            docFieldIds = null;
        }

        if (bookmarkIds != null) {
            bookmarkIds.clear();
            bookmarkIds = null;
        }

        if (pendingList != null) {
            pendingList.clear();
            pendingList = null;
        }

        if (latentStyleSet != null) {
            latentStyleSet.release();
            latentStyleSet = null;
        }

        if (levelStack != null) {
            levelStack.release();
            levelStack = null;
        }
        if (countStack != null) {
            countStack.release();
            countStack = null;
        }
        if (auxBuffer != null) {
            auxBuffer.release();
            auxBuffer = null;
        }
        if (flagStack != null) {
            flagStack.release();
            flagStack = null;
        }
        if (attributeMap != null) {
            attributeMap.clear();
            attributeMap = null;
        }

    }
}
