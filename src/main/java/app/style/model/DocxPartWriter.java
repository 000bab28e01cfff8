package app.style.model;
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

import app.base.model.constants.DefaultValues;
import app.doc.model.AttributeSet2;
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
import app.office.util.BitFlags;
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

public class DocxPartWriter extends DocumentContext {
    private String[] styleNames;
    private int[] colWidths;
    public WpDocument docModel;
    private int bookFoldMode;
    private boolean gutterAtTop;
    private int headerCount;
    private int borderFlags;
    private Object[] cellValues;
    private Object[] rowValues;
    private ResourceMap textBuffer;
    private Stack nodeStack;
    private boolean hasFootnotes;
    private float fontScale;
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
    private Vector fieldList;
    private Vector bookmarkList;
    private int idCounter;
    private IntList headerBuffer;
    private int currentBookmarkId = -1;
    public int currentIndex;
    private IntList numIdMap;
    private Vector bookmarkPositions;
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
    private boolean dirty;
    private Vector fontNamesList;
    private Vector dataBindings;
    private Vector commentList;
    private Vector openedRanges;
    private int defaultCharStyleRef;
    private long clipStart;
    private int fontIndex;
    private IntList defaultColor;
    public Vector bookmarkList2;
    private Vector docPartValues;
    private Vector footnoteItems;
    private Vector cellList;
    private Vector blockList;
    private Relationships printContext;
    private int revisionCount;
    private int revisionIndex;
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
    private boolean useCustomFont;
    private String baseUrl;
    private Class handlerClass;
    private Method hookMethod;
    private boolean hasPendingText;
    private boolean hasBookmarks;
    private boolean inControlProps;
    private int mathLevel;
    private IntList levelStack;
    private int nestedCount;
    private IntList childrenStack;
    private int childCount;
    private IntList countStack;
    private int matrixColumns;
    private IntList auxBuffer;
    private IntList flagStack;
    public ISolidObject currentShape;
    private boolean inMath;
    private ArrayList deferredParagraphs;
    private boolean forceCs;
    public HashMap attributeMap;
    public byte writeMode;
    public CellRange[] drawingObjects;
    public long rangeFrom;
    public long rangeTo;
    public ShapeNode paraProps;
    public boolean defaultWhite;
    public boolean hasMath;

    public void initDocument() throws Exception {
        // reset the writer's shared state before rendering the document body
        this.nodeStack = new Stack();
        this.baseAttributes = new AttributeSet2(DefaultValues.DEFAULT_SPRMS);
        this.textBuffer = new ResourceMap();
        this.usedIds = new TreeSet<>();

        this.rootElement = DocumentHelper.createElement("customProps");
        this.partRootPath = this.tempRootDir + File.separator + "word";
        BitFlags.makeDirs(this.partRootPath);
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
        super(ole, startRow, doc.getPageSource().getName(), tempDir, entryName, convertFields);
        this.wpsDocument = doc;
        this.docModel = doc;
        this.sheetSource = doc.getSheetSource();
        this.pageSource = doc.getPageSource();
        this.textRange = doc.getTextRange();
        this.bookmarkSource = EditorHelper.getInstance().getEditor(doc);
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
                contentTypes.addOverride("/word/document.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml");
            } else if (!hasVba) {
                contentTypes.addOverride("/word/document.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml");
            }
            rootRelationships
                    .addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/"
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
            if (!this.officeApp.getSettings().isMacroDisabled()) {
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
                if (this.documentRelationships.hasEntries()) {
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
        this.currentStyle = leaf0.getAttributes();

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
        int[] revInfo = this.textRange.getRevisionInfo(leaf0);
        if (revInfo != null) {
            short[] savedProps = leaf0.getSprms(this.wpsDocument);
            if (revInfo[1] == 17) {
                // 段落格式修改
                needParaProp = false;
                // 段落新旧属性
                int paraStyleId = SprmUtil.findValue(this.currentStyle.getSprmData(), 16362);
                short[] sprms = null;
                sprms = DocumentContext.getStyleSprms(268435469, paraStyleId);
                AttributeSet2 oldPos;
                if (sprms == null || sprms.length <= 0) {
                    oldPos = new AttributeSet2(DefaultValues.DEFAULT_SPRMS);
                } else {
                    oldPos = new AttributeSet2(sprms);
                }
                AttributeSet2 newPos = new AttributeSet2(savedProps);
                paraPtr = createParagraphProperties(pElem, newPos, true, true, useClipStart);
                Element elem = addWordElement(paraPtr, "pPrChange");
                setRevisionAttributes(elem, Integer.toString(this.revisionId++),
                        this.textRange.getRevisionAuthor(revInfo, 0),
                        ColorParser.formatDate(this.textRange.getRevisionTime(revInfo, 0)));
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
                lastLeaf = leaf.getAttributes();
            }
            if (this.hasAnnotation) {
                idx = 2;
                this.hasAnnotation = false;
                Element annotationRef = addWordElement(pElem, "r");
                Element annotation = addWordElement(annotationRef, "annotationRef");
                startPos += leaf.getLength() + 1L;
                continue;
            }
            CellRef curStyle = leaf.getAttributes();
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
        CellRef style = leaf.getAttributes();
        // 范围对//书签
        if (this.charStylesEnabled) {
            writeOleLinkAt(parent, style, startPos, 1);
            writeOleLinkAt(parent, style, startPos, 0);
        }
        int[] revisionInfo = this.textRange.getRevisionInfo(style);
        if (revisionInfo != null //是修订内容
                && (!this.hasFootnotes || (content.length() != 1 || this.textRange.getControlType(this.currentStyle) == -48))) {
            parent = writeParagraphRevisions(parent, revisionInfo);
        }
        //超链接
        BorderState curLink = null;
        int linkIndex = hyperlinkPointerOf(style, startPos);
        if (linkIndex > -1 && linkIndex != 2147483647) {
            curLink = (BorderState) this.pageSource.getObject(30, linkIndex);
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
            curLink = (BorderState) this.pageSource.getObject(30, linkIndex);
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
            ISolidObject shape = (ISolidObject) this.pageSource.getObject(49, objIndex);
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
        if (this.pageSource.getCount(86) > 0) {
            int shapeRef = this.textRange.getShapeRef(style);
            if (shapeRef > 0) {
                writeShape(parent, Config
                        .createShape(this.pageSource, (WpDocument) this.wpsDocument, shapeRef, startPos));
            }
        }

        // 5. OLE objects
        if (this.pageSource.getCount(91) > 0 && this.currentStyle != null
                && this.textRange.getControlType(this.currentStyle) == -48) {
            int oleRef = this.textRange.getOleIndex(this.currentStyle);
            if (oleRef >= 0) {
                SheetComponent ole = (SheetComponent) this.pageSource.getObject(91, oleRef);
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
        if (SprmUtil.isSet(style, 109, this.wpsDocument)) {
            String symbolFontName = this.textRange.getSymbolFont(style);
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
        if (SprmUtil.isSet(style, -630, this.wpsDocument)) {
            justify = ((AttrStyleManager) this.textRange).getJustification(style);
        }
        writeText(runElem, text, justify);
    }
}
