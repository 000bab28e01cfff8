package app.export.html;
import emo.interfaces.graphics.ISolidObject;
import java.io.UnsupportedEncodingException;
import java.text.Bidi;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;
import app.style2.WpDocument;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.hyperlink.dialog.BorderState;
import app.format2.IntList;
import app.document.format.DocumentConstants;
import app.fileio.log.ExceptionLogger;
import app.fileio.util.DocUtil;
import app.border2.TableHelper;
import app.editor.input.TextContent;
import app.shape.ShapeObject;
import app.office.ooxml.ColorNames;
import doc.api.text.model.CellRef;
import doc.api.text.model.TextRun;
import doc.parse.rtf.ResourceMap;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.commonkit.font.FontUtils;
import tools.layout.field.range.CharInfo;
import tools.text.model.chars.EncodingConstants;

/**
 * HtmlTableExporter converts document content to HTML, writing styled text runs,
 * fields and embedded objects.
 */
public class HtmlTableExporter {

    private WpDocument document;
    private DoorData mainContext;
    private DoorData context;
    private AttrTable fontContext;
    private AttrStyleManager cellAttributes;
    protected Document2 context2;
    private DocProps component;
    private CellRange[] docEntries;
    private long rangeStart;
    private long rangeEnd;
    private int currentState;
    private FontStyleWriter context3;
    private boolean aborted;
    private boolean inCell;
    private FtRangeAttr layoutData;
    private int listIndex;
    private int firstIndex = -1;
    private int lastIndex = -1;
    private long bookmarkPosition = -1L;
    private Vector annotations;
    private Vector bookmarkEnds;
    private Vector bookmarkNames;
    private boolean enabled;
    private Vector activeStarts;
    private Vector activeEnds;
    private Vector lineList;
    private Vector markerEnds;
    private Vector activeNames;
    private Vector pendingNodes;
    private BorderState currentFont;
    private Vector bookmarks;
    private boolean hasRangeMarks;
    private Vector fieldPositionList;
    private IntList fieldTypes;
    private IntList fieldValues;
    private int fieldIndex;
    private int fieldDepth;
    private Hashtable bookmarkMap;
    private Vector fieldList;
    private Vector pendingOpens = new Vector<>();
    private Vector pendingCloses = new Vector<>();
    private Vector pendingTags = new Vector<>();
    private Vector pendingData = new Vector<>();
    private boolean hasPictureStyle;
    private int count;
    private Vector deferredItems = new Vector<>();
    private boolean hasFootnotes;
    private boolean hasEndnotes;
    private boolean firstCharPending;
    private boolean commentsActive;
    private Vector commentStarts;
    private TreeSet bookmarkPositions;
    private boolean atLineBreak;
    private boolean fixedLayout;
    private boolean hasBackground;
    private boolean inFootnotes;
    private boolean inEndnotes;
    private long docPartSeen = -1L;
    private Vector blockRows;
    private int writeDepth;
    private Element addBlockElement(Element element, int blockId) {
        Element childElt;
        switch (blockId) {
            case 1:
                childElt = element.addElement("h1");
                break;
            case 2:
                childElt = element.addElement("h2");
                break;
            case 3:
                childElt = element.addElement("h3");
                break;
            case 4:
                childElt = element.addElement("h4");
                break;
            case 5:
                childElt = element.addElement("h5");
                break;
            case 6:
                childElt = element.addElement("h6");
                break;
            case 96:
                childElt = element.addElement("address");
                break;
            case 101:
                childElt = element.addElement("pre");
                break;
            default:
                if (mainContext.getMainControl().getOptions().saveMode == 2) {
                    childElt = element.addElement("div");
                } else {
                    childElt = element.addElement("p");
                }
                break;
        }
        return childElt;
    }

    private Element addVisibleText(Element element, Element towardsElt, TextRun textRun, long offset, String text)
            throws Exception {
        long scAt = offset + text.length();
        if (offset >= rangeStart && scAt <= rangeEnd) {
            if (scAt == rangeEnd) {
                aborted = true;
            }
        } else if (offset >= rangeStart && offset < rangeEnd && scAt > rangeEnd) {
            text = text.substring(0, (int) (rangeEnd - offset));
            aborted = true;
        } else if (offset < rangeStart && scAt <= rangeEnd && scAt > rangeStart) {
            if (scAt == rangeEnd) {
                aborted = true;
            }
            text = text.substring((int) (rangeStart - offset), (int) (scAt - offset));
            offset = rangeStart;
        } else if (offset < rangeStart && scAt > rangeEnd) {
            text = text.substring((int) (rangeStart - offset), (int) (rangeEnd - offset));
            aborted = true;
        } else {
            return element;
        }
        if (text.length() == 0) {
            return element;
        }
        CellRef cellAt = textRun.getAttributes();
        if (canEmitText(cellAt)) {
            element = emitClassifiedText(element, towardsElt, textRun, offset, text);
        }
        return element;
    }

    private boolean canEmitText(CellRef cellAt) {
        int[] indices = cellAttributes.getPlaceholderIds(cellAt);
        if (indices != null) {
            int attrLength = cellAttributes.countRecords(indices);
            for(int i = 0; i < attrLength; i++) {
                int value = cellAttributes.getRecordValue(indices, i);
                if (value == 2) {
                    return false;
                }
            }
        }
        return true;
    }

    private Element emitClassifiedText(Element element, Element towardsElt, TextRun textRun, long offset, String text) throws Exception {
        CellRef cellAt = textRun.getAttributes();
        if (cellAttributes.getAttr16659(cellAt) == 1) {
            element = emitSdtStarts(element, offset, offset + text.length());
        } else if (cellAttributes.getAttr16659(cellAt) == 2) {
            element = emitSdtEnds(element, offset, offset + text.length());
        } else if (this.hasRangeMarks && cellAttributes.isFlagA(cellAt)) {
            element = processFieldRun(element, towardsElt, textRun, offset, text);
        } else if (!cellAttributes.isFlagB(cellAt)) {
            emitPlainRun(element, textRun, offset, text);
        }
        return element;
    }

    private void emitPlainRun(Element element, TextRun textRun, long offset, String text) throws Exception {
        CellRef cellAt = textRun.getAttributes();
        this.currentFont = lookupLinkInfo(cellAt);
        if (this.currentFont == null) {
            this.currentFont = cellAttributes.getImageStyle(cellAt);
        }
        if (this.currentFont != null) {
            if (this.enabled) {
                emitAnchorsAt(element, offset);
            }
            element = addHyperLink(element);
        }
        if (this.commentsActive && this.currentState == 0
                && DocUtil.intersects(offset, (offset + text.length()), this.bookmarkPositions)) {
            emitMarkedRun(element, textRun, offset, text);
        } else {
            emitTextRun(element, textRun, offset, text);
        }
        if (this.context3.fullStyle) {
            this.context3.fullStyle = false;
            this.currentFont = null;
        }
    }

    private void emitTextRun(Element element, TextRun textRun, long offset, String text) throws Exception {
        if (this.enabled) {
            this.pendingNodes = DocUtil.splitSegments(text, offset, (offset + text.length()), this.lineList, this.markerEnds);
            if (pendingNodes == null) {
                this.pendingNodes = new Vector();
            }
            if (pendingNodes.size() < 2) {
                this.pendingNodes.addElement(text);
            }
            writeSegments(element, textRun, offset);
            if (this.pendingNodes != null) {
                this.pendingNodes.clear();
            }
        } else {
            emitTextNode(element, textRun, offset, text);
        }
    }

    private void emitTextNode(Element element, TextRun textRun, long offset, String text) throws Exception {
        CellRef cellAt = textRun.getAttributes();
        int objIdx = cellAttributes.getTextIndex(cellAt);
        if (cellAttributes.getSpanObject(cellAt) != null) {
            writeSpanObject(element, cellAt, text);
        } else if (cellAttributes.getAttr282(cellAt) > 0) {
            writeField(element, cellAt, text, 0);
        } else if (cellAttributes.isFlag277(cellAt)) {
            writeField(element, cellAt, text, 1);
        } else if (SprmUtil.hasValue(cellAt, 16040, 2, this.document)) {
            writeFormFieldRun(element, textRun, text, offset, true);
        } else if (SprmUtil.hasValue(cellAt, 16040, 1, this.document)) {
            writeFormFieldRun(element, textRun, text, offset, false);
        } else if (objIdx != -2) {
            ISolidObject object = (ISolidObject) this.context.getAt(49, objIdx);
            if (object != null) {
                if (object.getLayoutType() == 6) {
                    if (object.getObjectType() == 0) {
                        this.context3.emitStyles = false;
                    }
                    element = applyCharacterFormatting(element, cellAt, false);
                    context3.emitStyles = true;
                }
                if (mainContext.getMainControl().getOptions().saveMode == 2 && object.getObjectType() == 7) {
                    RowSpanElement rowSpanEl = ((TextContent) object.getDataByPointer()).getSpanElement();
                    if (rowSpanEl != null) {
                        int cellIdx = rowSpanEl.getStartIndex(document);
                        if (TableHelper.isExportable(
                                (TextRun) this.context.getAllAsArray(cellIdx)[0], document)) {
                            pushState(5, rowSpanEl.getStartOffset(document),
                                    rowSpanEl.getEndOffset(document));
                            int attrLength = rowSpanEl.getEndIndex();
                            for (int i = cellIdx; i < attrLength; i++) {
                                element =
                                        appendSimpleRun(element, this.context.getAllAsArray(i),
                                                this.context.getIndexAt(i));
                            }
                            return;
                        }
                    }
                }
                renderSolidObject(element, object);
            }
        } else {
            if (this.hasFootnotes) {
                int noteIdx = cellAttributes.getAttr16370(cellAt);
                if (noteIdx > 0) {
                    ISolidObject note =
                            DocUtil.findObject(this.context, this.document, noteIdx, offset);
                    if (note != null) {
                        if (note.getLayoutType() == 6) {
                            element = applyCharacterFormatting(element, cellAt, false);
                        }
                        renderSolidObject(element, note);
                    }
                }
            }
            if (this.hasEndnotes && this.context3.baseCell != null
                    && this.cellAttributes.getOrder(this.context3.baseCell) == -48) {
                int texHead = cellAttributes.getFontIndex(this.context3.baseCell);
                SheetComponent note =
                        (SheetComponent) this.context.getAt(91, texHead);
                if (note != null) {
                    ISolidObject object = new ShapeObject(this.context, 17, 1, null, null);
                    object.setDataByPointer(note);
                    object.setSize(note.getWidth(), note.getHeight());
                    int layoutType = 6;
                    if (cellAttributes.isLinked(this.context3.baseCell)) {
                        layoutType = 0;
                    } else {
                        element = applyCharacterFormatting(element, cellAt, false);
                    }
                    object.setLayoutType((byte) layoutType);
                    renderSolidObject(element, object);
                }
            }
            if (this.atLineBreak) {
                applyCharacterFormatting(element, cellAt, false).addElement(
                        new QName("p", this.component.paragraphNamespace)).addText(" ");
            } else {
                int length = text.length();
                boolean endPara = false;
                if (this.hasBackground
                        && length > 0
                        && (text.endsWith(EncodingConstants.END_MARK) || text
                        .endsWith(EncodingConstants.ALT_END_MARK) || text
                        .endsWith(EncodingConstants.EXTRA_END_MARK))) {
                    endPara = true;
                    length = length - 1;
                    text = text.substring(0, length);
                }
                emitTextSegments(element, cellAt, text, length, endPara);
            }
        }
    }

    private void emitTextSegments(Element element, CellRef cellAt, String text, int length,
            boolean endPara) {
        boolean isAsian;
        if (SprmUtil.hasAttr(cellAt, -58,
                this.document)) {
            isAsian = cellAttributes.isFlag58(cellAt);
        } else {
            isAsian = FontUtils.isEastAsianDefault();
        }
        String latin = cellAttributes.getLatinNameWithDefault(cellAt);
        String asian = cellAttributes.getAsianNameWithDefault(cellAt);
        boolean hasAsian = false;
        if (length > 1 && !asian.equals(latin)) {
            boolean beginAsian = FontUtils.isEastAsianChar(text.charAt(0), isAsian);
            boolean lastAsian = beginAsian;
            int start = 0;
            for (int i = 1; i < length; i++) {
                boolean cAsian = FontUtils.isEastAsianChar(text.charAt(i), isAsian);
                if (cAsian != lastAsian) {
                    emitParagraphRun(element, cellAt, text.substring(start, i), i - start,
                            false, lastAsian);
                    lastAsian = cAsian;
                    start = i;
                    hasAsian = true;
                }
            }
            if (hasAsian) {
                emitParagraphRun(element, cellAt, text.substring(start, length), length - start,
                        endPara, lastAsian);
            }
        }
        if (!hasAsian) {
            boolean isAsianRun =
                    length > 0 ? FontUtils.isEastAsianChar(text.charAt(0), isAsian)
                            : false;
            emitParagraphRun(element, cellAt, text, length, endPara, isAsianRun);
        }
    }

    private void emitParagraphRun(Element element, CellRef cellAt, String text, int length,
            boolean endPara, boolean asian) {
        element = applyCharacterFormatting(element, cellAt, asian);
        if (Bidi.requiresBidi(text.toCharArray(), 0, length)
                || (SprmUtil.hasAttr(cellAt, -145,
                this.document) && cellAttributes.getBookmark(cellAt) == 1)) {
            element.addAttribute("dir", "rtl");
        } else if (this.context3.flagSet) {
            element.addAttribute("dir", "ltr");
        }
        if (SprmUtil.hasAttr(cellAt, -616,
                this.document)
                && cellAttributes.getAttr616(cellAt) == 2) {
            element.addAttribute("lang", "MN-MONG-CN");
        }
        if (length > 0) {
            this.fixedLayout = this.fixedLayout && text.startsWith(" ");
            emitSymbolFontText(element, cellAt, text, asian);
            emitFieldData(element);
        }
        if (endPara) {
            element.addElement(new QName("p", this.component.paragraphNamespace));
        }
    }

    private void emitSymbolFontText(Element element, CellRef cellAt, String text, boolean asian) {
        String symbolFontName;
        if (SprmUtil.hasAttr(cellAt, 109,
                this.document)
                && FontUtils.isSymbolFont(symbolFontName =
                cellAttributes.getSecondaryFontName(cellAt))) {
            int length = text.length();
            for (int i = 0; i < length; i++) {
                Element span = element.addElement("span");
                DefaultIValue decl = new DefaultIValue();
                decl.setQuoteStrategy(2);
                decl.addAttribute("mso-char-type", "symbol");
                decl.addAttribute("mso-symbol-font-family", symbolFontName);
                span.add(new CompoundAttribute("style", decl));
                char ch = text.charAt(i);
                if (ch >= 0xf020 && ch <= 0xf0ff) {
                    ch -= 0xf000;
                }
                span.addText(String.valueOf(ch));
            }
        } else {
            boolean symbol =
                    !asian && FontUtils.isSymbolFont(cellAttributes.getLatinNameWithDefault(cellAt));
            int indent = -1;
            if (SprmUtil.hasAttr(cellAt, -630,
                    this.document)) {
                indent = cellAttributes.getIndent(cellAt);
            }
            emitWordTokens(element, text, symbol, indent);
        }
    }

    private void emitWordTokens(Element element, String text, boolean symbol, int indent) {
        if (this.firstCharPending) {
            if (text.length() == 1 && text.charAt(0) == '\u0007') {
                this.firstCharPending = false;
            }
        } else {
            int start = 0;
            int index = text.indexOf(32);
            if (index >= 0) {
                int length = text.length();
                while (index >= 0 && start < length) {
                    emitChars(element, text.substring(start, index), symbol, indent);
                    start = index + 1;
                    if (start == length) {
                        if (this.fixedLayout) {
                            addSpaceRun(element);
                            this.fixedLayout = false;
                        } else {
                            element.addText(" ", false);
                        }
                        break;
                    }
                    if (text.charAt(start) == ' ') {
                        start = start + 1;
                        while (start < length && text.charAt(start) == ' ') {
                            start = start + 1;
                        }
                        Element span = element.addElement("span");
                        DefaultIValue decl = new DefaultIValue();
                        decl.setQuoteStrategy(2);
                        decl.addAttribute("mso-spacerun", "yes");
                        span.add(new CompoundAttribute("style", decl));
                        span.addText(text.substring(index, start - 1).replace(' ', '\u00a0'), false);
                        span.addText(" ", false);
                    } else if (this.fixedLayout) {
                        addSpaceRun(element);
                        this.fixedLayout = false;
                    } else {
                        element.addText(" ", false);
                    }
                    index = text.indexOf(32, start);
                }
                if (start < length) {
                    emitChars(element, text.substring(start, length), symbol, indent);
                }
            } else {
                emitChars(element, text, symbol, indent);
            }
        }
    }

    private void addSpaceRun(Element element) {
        Element span = element.addElement("span");
        DefaultIValue decl = new DefaultIValue();
        decl.setQuoteStrategy(2);
        decl.addAttribute("mso-spacerun", "yes");
        span.add(new CompoundAttribute("style", decl));
        span.addText(" ");
    }

    private void emitChars(Element element, String text, boolean symbol, int indent) {
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            if (ch == '\u000f') {
                flushCharBuffer(element);
                Element br = element.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue decl = new DefaultIValue();
                decl.setQuoteStrategy(2);
                decl.addAttribute("page-break-before", "always");
                br.add(new CompoundAttribute("style", decl));
            } else if (ch == '\u000e') {
                flushCharBuffer(element);
                Element br = element.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue decl = new DefaultIValue();
                decl.setQuoteStrategy(2);
                decl.addAttribute("mso-column-break-before", "always");
                br.add(new CompoundAttribute("style", decl));
            } else if (ch == '\u000b') {
                flushCharBuffer(element);
                Element br = element.addElement("BR");
                if (indent > 0 && indent <= 3) {
                    br.addAttribute("clear", ColorNames.CLEAR_TYPES[indent]);
                }
            } else if (symbol && ch >= 0xf020 && ch <= 0xf0ff) {
                this.borderStyleHelper.append((char) (ch - 0xf000));
            } else {
                this.borderStyleHelper.append(ch);
            }
        }
        flushCharBuffer(element);
    }

    private ResourceMap borderStyleHelper = new ResourceMap();

    private void flushCharBuffer(Element element) {
        int numChars = this.borderStyleHelper.length();
        if (numChars > 0) {
            if (HtmlExportFlags.quotedPrintable) {
                ResourceMap tempDoc = new ResourceMap();
                for (int i = 0; i < numChars; i++) {
                    char ch = borderStyleHelper.charAt(i);
                    if (ch >= 0x80) {
                        try {
                            String s = String.valueOf(ch);
                            byte bytes[] = s.getBytes("GBK");
                            if (bytes.length == 1) {
                                tempDoc.append(ch);
                            } else {
                                tempDoc.append('=');
                                tempDoc.append(toHexDigit((bytes[0] & 0xF0) >> 4));
                                tempDoc.append(toHexDigit(bytes[0] & 0x0F));
                                tempDoc.append('=');
                                tempDoc.append(toHexDigit((bytes[1] & 0xF0) >> 4));
                                tempDoc.append(toHexDigit(bytes[1] & 0x0F));
                            }
                        } catch (UnsupportedEncodingException e) {
                            tempDoc.append(ch);
                        }
                    } else {
                        tempDoc.append(ch);
                    }
                }
                this.borderStyleHelper = tempDoc;
            }
            element.addText(this.borderStyleHelper.toString());
            this.borderStyleHelper.clear();
        }
    }

    private char toHexDigit(int i) {
        return (char) (i < 10 ? (int) '0' + i : (int) 'A' + i - 10);
    }

    /**
     * For a REF or PAGEREF field, writes the referenced bookmark name as hex field data inside
     * an mso conditional comment; the field's instruction text is cleared afterwards.
     */
    private void emitFieldData(Element element) {
        try {
            if (this.fieldDepth > 0) {
                FieldState fieldState = (FieldState) this.fieldList.elementAt(this.fieldDepth - 1);
                if (fieldState.fieldType == 71 || fieldState.fieldType == 73) {
                    String fieldStr = fieldState.instruction.trim();
                    int lnkStart = 0;
                    if (fieldStr.toUpperCase().startsWith("PAGEREF")) {
                        lnkStart = "PAGEREF".length();
                    } else if (fieldStr.toUpperCase().startsWith("REF")) {
                        lnkStart = "REF".length();
                    } else {
                        fieldState.instruction = "";
                        return;
                    }
                    String bmName = fieldStr.substring(lnkStart);
                    lnkStart = bmName.indexOf("\\");
                    if (lnkStart > 0) {
                        bmName = bmName.substring(0, lnkStart).trim();
                        if (bmName.startsWith("\"")) {
                            bmName = bmName.substring(1);
                        }
                        if (bmName.endsWith("\"")) {
                            bmName = bmName.substring(0, bmName.length() - 1);
                        }
                        if (bmName.length() > 0) {
                            Element ref =
                                    element.addIFComment("[if gte mso 9]").addElement("xml").addElement(
                                            new QName("data", this.component.dataNamespace));
                            StringBuffer sb = new StringBuffer();
                            int len = DocumentConstants.REF_HEADER.length;
                            for (int i = 0; i < len; i++) {
                                lnkStart = DocumentConstants.REF_HEADER[i];
                                sb.append(hexPair(Integer.toHexString(lnkStart)));
                            }
                            len = bmName.length();
                            sb.append(hexPair(Integer.toHexString(len + 1)));
                            sb.append("000000");
                            for (int i = 0; i < len; i++) {
                                lnkStart = bmName.charAt(i);
                                sb.append(hexPair(Integer.toHexString(lnkStart)));
                                sb.append("00");
                            }
                            sb.append("0000");
                            ref.addText(sb.toString().toUpperCase(), false);
                        }
                    }
                }
                fieldState.instruction = "";
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

    private void initState() {
        this.bookmarkMap = new Hashtable();
        this.fieldPositionList = new Vector();
        this.fieldTypes = new IntList();
        this.fieldValues = new IntList();
        this.bookmarks = new Vector();
        this.fieldList = new Vector();
        loadEntries(this.bookmarks, 64);
    }

    private void loadEntries(Vector intoVector, int fromIndex) {
        try {
            int entryNum = context.getFlags(fromIndex);
            if (entryNum < 1) {
                return;
            }
            Object[] shapes = context.getAllAsArray(fromIndex);
            if (shapes == null) {
                return;
            }
            for (int i = 0; i < entryNum; i++) {
                CharInfo chInfo = (CharInfo) shapes[i];
                if (chInfo != null) {
                    intoVector.add(chInfo);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

    private void collectRangeMarks(long start, long end) {
        try {
            this.hasRangeMarks = false;
            int count = this.bookmarks.size();
            if (count < 1) {
                return;
            }
            this.fieldPositionList.clear();
            this.fieldTypes.removeAll();
            this.fieldValues.removeAll();
            this.fieldIndex = 0;
            this.fieldDepth = 0;
            this.fieldList.clear();
            CharInfo pair;
            long fieldStart;
            long fieldSeparator;
            long fieldEnd;
            int type;
            int jj = -1;
            int i = 0;
            while (i < count) {
                pair = (CharInfo) this.bookmarks.elementAt(i);
                type = pair.getType();
                fieldStart = document.getOffset(pair.getStart());
                fieldSeparator = document.getOffset(pair.getSeparator()) - 1;
                fieldEnd = document.getOffset(pair.getEnd()) - 1;
                if (fieldStart >= start && fieldEnd < end && fieldEnd > fieldSeparator
                        && fieldSeparator > fieldStart && fieldStart >= 0) {
                    int k, fSize = 0;
                    fSize = this.fieldPositionList.size();
                    for (k = 0; k < fSize - 1; k++) {
                        long p1 =
                                ((Long) this.fieldPositionList.elementAt(k)).longValue();
                        long p2 =
                                ((Long) this.fieldPositionList.elementAt(k + 1)).longValue();
                        if (k == 0 && fieldEnd < p1) {
                            jj = k;
                            break;
                        }
                        if (fieldStart > p1 && fieldEnd < p2) {
                            jj = k + 1;
                            break;
                        }

                    }
                    if (jj >= 0) {
                        this.fieldPositionList.insertElementAt(fieldStart, jj);
                        this.fieldTypes.insertAt(19, jj);
                        this.fieldValues.insertAt(type, jj);
                        this.fieldPositionList.insertElementAt(fieldSeparator, jj + 1);
                        this.fieldTypes.insertAt(20, jj + 1);
                        this.fieldValues.insertAt(type, jj + 1);
                        this.fieldPositionList.insertElementAt(fieldEnd, jj + 2);
                        this.fieldTypes.insertAt(21, jj + 2);
                        this.fieldValues.insertAt(type, jj + 2);
                    } else {
                        this.fieldPositionList.addElement(fieldStart);
                        this.fieldPositionList.addElement(fieldSeparator);
                        this.fieldPositionList.addElement(fieldEnd);
                        this.fieldTypes.append(19);
                        this.fieldTypes.append(20);
                        this.fieldTypes.append(21);
                        this.fieldValues.append(type);
                        this.fieldValues.append(type);
                        this.fieldValues.append(type);
                    }
                    this.bookmarkMap.put(fieldEnd, pair);
                }
                jj = -1;
                i++;
            }
            if (this.fieldPositionList.size() >= 3) {
                this.hasRangeMarks = true;
            }
        } catch (Exception e) {
            this.hasRangeMarks = false;
            ExceptionLogger.logException(e);
        }

    }

}
