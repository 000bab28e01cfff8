package app.style.model;

import emo.commonkit.font.FontFileInfo;
import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.uof.handlers.NameUtils;
import emo.interfaces.spreadsheet.SheetFlags;

import app.attrs.TextLeaf;
import app.attrs.RowSpanElement;
import app.attrs.core.SprmAttributeSet;
import app.attrs.FtRangeAttr;
import app.base.model.config.DefaultValues;
import app.doc.model.TextRun;
import app.doc.model.CellRef;
import app.draw.data.ViewContext;
import app.document.format.DocumentConstants;
import app.export.html.FieldState;
import app.export.html.ColorParser;
import app.office.fileio.BitFlags;
import app.office.fileio.DocUtil;
import app.office.log.ErrorLog;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.ElementState;
import app.office.ooxml.OoxmlUtil;
import app.office.ooxml.Relationships;
import app.style.sprm.ParaFormat;
import app.style2.SprmUtil;
import app.style.sprm.StyleSheet;
import app.border2.TableHelper;
import app.format2.IntList;
import java.io.File;
import java.util.Stack;
import java.util.UUID;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import org.milato.io.EXMLWriter;

/**
 * Writes the WordprocessingML parts, such as styles, fonts, custom XML and body paragraphs,
 * limited to the span [rangeFrom, rangeTo).
 */
public class DocxPartWriter extends DocumentContext {
    private String[] styleNames;
    public StyleSheet styleSheet;
    private Stack nodeStack;
    private boolean hasFootnotes;
    private float fontScale;
    private boolean ctrlPropsPending;
    private CellRef currentStyle;
    private Vector sectionList;
    private boolean hasAnnotation;
    private int revisionId;
    private CellRef baseAttributes;
    private int styleCount;
    private IntObjectTable charStack;
    private IntList commentIds;
    private IntList clipBuffer;
    private float defaultFontSize = 10.5F;
    private int gridType;
    private float columnWidth;
    private float charSpacing;
    private int elementCount;
    private Vector contentNodes;
    private Vector fieldEnds;
    public int sectionCount;
    private int idCounter;
    private IntList bookmarkIds;
    private int currentBookmarkId = -1;
    private SheetFlags sheetFlags;
    private boolean bold;
    private ViewContext context;
    private CellRef borderStyle;
    private boolean convertMode;
    private Vector anchorList;
    private IntList fieldRangeTypes;
    private IntList endPositions;
    private Vector childContainers;
    private int colIndex;
    private int columnCount;
    private FieldState currentField;
    private Vector extraElements;
    private Vector bookmarkNames;
    private int indentLevel;
    private ParaFormat defaultParaFormat;
    private boolean abstractNumsReady;
    private String currentPermId;
    private Element rootElement;
    public boolean embedded;
    private int lastId;
    private Vector commentList;
    private Vector commentAuthors;
    private Vector footnoteList;
    private Vector endnoteList;
    private int defaultDepth;
    private long clipStart;
    private int commentCount;
    private IntList footnoteIds;
    public Vector imageList;
    private Vector headerList;
    private Vector footerList;
    private Vector hyperlinkList;
    private Vector chartList;
    private Relationships partRelationships;
    private int headerCount;
    private int footerCount;
    private Vector numberingList;
    private Vector listStyles;
    private boolean hasHeaders;
    private IntList latentStyleSet;
    public byte writeMode;
    /**
     * rangeFrom and rangeTo bound a half-open span. The high bits of rangeFrom also choose the
     * story.
     */
    public long rangeFrom;
    public long rangeTo;
    public boolean rangeDone;

    private void writeStyle(Element container, int styleIndex) {
        CellRef style = (CellRef) charStack.get(styleIndex);
        short[] empty = style.getSprms(wpsDocument);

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
                baseAttributes = new SprmAttributeSet((short[]) pageSource.getData(50, styleIndex + 2));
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
                    sprms = SprmUtil.merge(baseAttributes.getSprms(wpsDocument), empty);
                    style = new SprmAttributeSet(sprms);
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
                    OoxmlUtil.appendHexByte(hex, panose[j]);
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
                OoxmlUtil.appendHexByte(hex, charCode);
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
                    OoxmlUtil.appendHexByte(hex, other[1]);
                    OoxmlUtil.appendHexByte(hex, other[2]);
                    OoxmlUtil.appendHexByte(hex, other[3]);
                    OoxmlUtil.appendHexByte(hex, other[4]);
                    addWordAttribute(sig, "usb0", hex.toString());

                    hex.setLength(0);
                    OoxmlUtil.appendHexByte(hex, other[5]);
                    OoxmlUtil.appendHexByte(hex, other[6]);
                    OoxmlUtil.appendHexByte(hex, other[7]);
                    OoxmlUtil.appendHexByte(hex, other[8]);
                    addWordAttribute(sig, "usb1", hex.toString());

                    hex.setLength(0);
                    OoxmlUtil.appendHexByte(hex, other[9]);
                    OoxmlUtil.appendHexByte(hex, other[10]);
                    OoxmlUtil.appendHexByte(hex, other[11]);
                    OoxmlUtil.appendHexByte(hex, other[12]);
                    addWordAttribute(sig, "usb2", hex.toString());

                    hex.setLength(0);
                    OoxmlUtil.appendHexByte(hex, other[13]);
                    OoxmlUtil.appendHexByte(hex, other[14]);
                    OoxmlUtil.appendHexByte(hex, other[15]);
                    OoxmlUtil.appendHexByte(hex, other[16]);
                    addWordAttribute(sig, "usb3", hex.toString());

                    hex.setLength(0);
                    OoxmlUtil.appendHexByte(hex, other[17]);
                    OoxmlUtil.appendHexByte(hex, other[18]);
                    OoxmlUtil.appendHexByte(hex, other[19]);
                    OoxmlUtil.appendHexByte(hex, other[20]);
                    addWordAttribute(sig, "csb0", hex.toString());

                    hex.setLength(0);
                    OoxmlUtil.appendHexByte(hex, other[21]);
                    OoxmlUtil.appendHexByte(hex, other[22]);
                    OoxmlUtil.appendHexByte(hex, other[23]);
                    OoxmlUtil.appendHexByte(hex, other[24]);
                    addWordAttribute(sig, "csb1", hex.toString());
                }
            }
            Document document;
            // In package mode the part goes into the package. Otherwise it is written as a file
            // and given a content-type override. Both paths add the relationship.
            if (packageMode) {
                addPart(relativePath + "fontTable.xml",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.fontTable+xml").add(root);
            } else {
                document = DocumentHelper.createDocument();
                document.add(root);
                writeXmlFile(rootPath + File.separator + "fontTable.xml", document);

                contentTypes.addOverride(relativePath + "fontTable.xml",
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
        BitFlags.makeDirs(relativePath);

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

        if (packageMode) {
            addPart("/customXml/itemProps1.xml", "application/vnd.openxmlformats-officedocument.customXmlProperties+xml")
                    .add(root);
            addPart("/customXml/item1.xml", "application/xml").add(customData);
        } else {
            Document document = DocumentHelper.createDocument();
            document.add(root);
            writeXmlFile(relativePath + File.separator + "itemProps1.xml", document);

            contentTypes.addOverride("/customXml/itemProps1.xml", "application/vnd.openxmlformats-officedocument.customXmlProperties+xml");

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
            writeTableSelection(element, tfs, writer);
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
        currentStyle = textRun.getAttributes();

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
            // with a pPrChange holding the base style's sprms, or DefaultValues.DEFAULT_SPRMS when
            // the style has none. Clearing set stops a second pPr.
            if (changes[1] == 17) {
                set = false;

                SprmAttributeSet insertAttributes;
                SprmAttributeSet deleteAttributes;

                // 添加删除部分

                int baseID = SprmUtil.getValue(currentStyle.getOwnSprms(), 16362);
                short[] buf = DocumentContext.getStyleSprms(268435469, baseID);
                if (buf != null && buf.length > 0) {
                    deleteAttributes = new SprmAttributeSet(buf);
                } else {
                    deleteAttributes = new SprmAttributeSet(DefaultValues.DEFAULT_SPRMS);
                }
                insertAttributes = new SprmAttributeSet(paraSprms);

                pPr = createParagraphProperties(pE, insertAttributes, true, true, cut);
                Element e2 = addWordElement(pPr, "pPrChange");
                // Each revision takes the next revisionId, so ids stay unique within the export.
                setRevisionAttributes(e2, Integer.toString(revisionId++),
                        textRange.getRevisionAuthor(changes, 0),
                        ColorParser.formatDate(textRange.getRevisionTime(changes, 0)));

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
                rS = tl.getAttributes();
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

        CellRef attr = t.getAttributes();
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
            int size = textRange.getRevisionCount(fc);
            int type;
            for (int i = 0; i < size; i++) {
                type = textRange.getRevisionType(fc, i);
                if (type == 2) {
                    return false;
                }
            }
        }
        return true;
    }
}
