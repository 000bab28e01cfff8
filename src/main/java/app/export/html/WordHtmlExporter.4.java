package app.export.html;

import app.attrs.layout.chars.CharInfo;
import app.attrs.FtRangeAttr;
import app.attrs.StyleUtil;
import app.doc.api.text.CellRef;
import app.doc.api.text.TextRun;
import app.drawing.reader.ObjectLayouter;
import app.export.fileio.DocUtil;
import app.office.ooxml.ColorNames;
import app.document.format.DocumentConstants;
import doc.parse.rtf.ResourceMap;
import app.format2.IntList;
import app.hyperlink.dialog.BorderState;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import emo.commonkit.font.FontUtils;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

public class WordHtmlExporter {
    private WpDocument docContext;
    private Document2 docContext2;
    private DoorData cellRange;

    private AttrStyleManager attrQuery;
    private ExportContext context;

    private int exportMode;
    private FontStyleWriter cssWriter;
    private ResourceMap resourceRegistry = new ResourceMap();
    private Vector bookmarks = new Vector();
    private int endnoteIndex;
    private boolean inTable;
    private boolean hasFooter;
    private boolean hasBookmarks;

    private boolean inHyperlink;
    private boolean hasImages;
    private boolean breakElementPending;

    private Element currentElement;
    private boolean inParagraph;
    private boolean flagP;
    private boolean inList;

    private boolean flagR;
    private boolean hasSection;
    private Element bodyElement;
    private CellRef currentRange;
    private int colorIndex;
    private FtRangeAttr borderStyles;
    private boolean firstPage;
    private Vector fieldRuns;
    private Vector elementStack;
    private Vector hiddenRows;
    private Vector bookmarks2;
    private Vector annotations;
    private Vector bookmarkNames;
    private boolean exportingHeaders;
    private Hashtable annotationMap;

    private Vector filteredPositions;         // filtered position vector

    private IntList bounds;
    private IntList cellBounds;
    private int filterCursor;

    private int columnIndex;
    private FieldState currentField;
    private Vector fieldStack;

    private Vector frames;
    private IntList frameBounds;
    private IntList pageBounds;
    private Vector drawings;
    private IntList imageBounds;
    private IntList indexMap;
    private boolean pendingCommentAnchor;
    private boolean compactMode;
    private int commentCounter;
    private HashMap commentLabels;
    protected boolean compactMode2;
    private Vector bookmarkPositions;
    private Vector bookmarkSizes;
    private Vector bookmarkFonts;
    private void addRunText(Element e, String text, boolean symbol, int clearAttr) {
        if (columnIndex == 0 && (pendingCommentAnchor || compactMode)) {
            if (pendingCommentAnchor) {
                Element span = e.addElement("SPAN");
                DefaultIValue style = new DefaultIValue();
                style.addAttribute("mso-special-character", "comment");
                span.add(new CompoundAttribute("style", style));
                span.addText(" ");
                Element evidIf = span.addIFElement("[if !supportAnnotations]", (short) 15);
                Element a = evidIf.addElement("a");
                String commentNo = Integer.toString(commentCounter + 1);
                a.addAttribute("href", new StringBuilder("#_msoanchor_").append(commentNo).toString());
                a.addAttribute("class", "msocomoff");
                String initialPrefix = (String) commentLabels.get(commentCounter);
                if (initialPrefix == null) {
                    initialPrefix = "u";
                }
                a.addText(new StringBuilder("[").append(initialPrefix).append(commentNo).append("]").toString());
                pendingCommentAnchor = false;
                return;
            } else if (compactMode) {
                compactMode = false;
                if (text.length() == 1 && text.charAt(0) == '\u0007') { // NOI18N
                    return;
                } else {
                    addRunText(e, text, symbol, clearAttr);
                }
            }
            return;
        }
        if (symbol) {
            resourceRegistry.clear();
            int len = text.length();

            for (int i = 0; i < len; i++) {
                char ch = text.charAt(i);

                if (ch >= '\uF020' && ch <= '\uF0FF') {
                    ch -= '\uF000';
                    resourceRegistry.append(ch);
                } else {
                    resourceRegistry.append(ch);
                }
            }

            if (len > 0) {
                text = resourceRegistry.toString();
                resourceRegistry.clear();
            }
        }

        int i = text.indexOf(' ');

        if (i >= 0) {
            int len = text.length();
            int begin = 0;

            while (i >= 0 && begin < len) {
                addTextChars(e, text.substring(begin, i), clearAttr);
                begin = i + 1;

                if (begin != len) {
                    if (text.charAt(begin) == ' ') {
                        for (begin++; begin < len; begin++) {
                            if (text.charAt(begin) != ' ') {
                                break;
                            }
                        }

                        Element span = e.addElement("SPAN");
                        DefaultIValue style = new DefaultIValue();
                        style.setQuoteStrategy(2);
                        style.addAttribute("mso-spacerun", "yes");
                        span.add(new CompoundAttribute("style", style));
                        span.addText(text.substring(i, begin - 1));
                        span.addText(" ", false);
                    } else if (hasBookmarks) {
                        addSpaceRun(e);
                        hasBookmarks = false;
                    } else {
                        e.addText(" ", false);
                    }

                    i = text.indexOf(' ', begin);
                } else {
                    if (hasBookmarks) {
                        addSpaceRun(e);
                        hasBookmarks = false;
                    } else {
                        e.addText(" ", false);
                    }

                    break;
                }
            }

            if (begin < len) {
                addTextChars(e, text.substring(begin, len), clearAttr);
            }
        } else {
            addTextChars(e, text, clearAttr);
        }
    }
    private void addSpaceRun(Element e) {
        Element span = e.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-spacerun", "yes");
        span.add(new CompoundAttribute("style", style));
        span.addText(" ");
    }
    private void addTextChars(Element e, String text, int clearAttr) {
        int len = text.length();

        for (int i = 0; i < len; i++) {
            char ch = text.charAt(i);

            if (ch == '\u000f') {
                flushTextBuffer(e);
                Element br = e.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue style = new DefaultIValue();
                style.setQuoteStrategy(2);
                style.addAttribute("page-break-before", "always");
                br.add(new CompoundAttribute("style", style));
            } else if (ch == '\u000e') {
                flushTextBuffer(e);
                Element br = e.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue style = new DefaultIValue();
                style.setQuoteStrategy(2);
                style.addAttribute("mso-column-break-before", "always");
                br.add(new CompoundAttribute("style", style));
            } else if (ch == '\u000b') {
                flushTextBuffer(e);
                Element br = e.addElement("BR");

                if (clearAttr > 0 && clearAttr <= 3) {
                    br.addAttribute("clear", ColorNames.clearValues[clearAttr]);
                }
            } else if ((ch < 0 || ch > 8) && ch != 16 && (ch < 22 || ch > 27) && ch != 29) {
                resourceRegistry.append(ch);
            }
        }

        flushTextBuffer(e);
    }
    private void flushTextBuffer(Element e) {
        int len = resourceRegistry.length();

        if (len > 0) {
            if (BackgroundWriter.gbkEncoding) {
                // Non-ASCII characters are written as quoted-printable GBK bytes
                ResourceMap sb1 = new ResourceMap();
                byte[] bs = null;

                for (int i = 0; i < len; i++) {
                    char ch = resourceRegistry.charAt(i);

                    if (ch >= 128) {
                        try {
                            bs = ((String.valueOf(ch)).getBytes("GBK"));

                            if (bs.length == 1) {
                                sb1.append(ch);
                            } else {
                                sb1.append('=');
                                ch = (char) ((bs[0] & 0xf0) >> 4);
                                sb1.append(toHexDigit(ch));
                                ch = (char) (bs[0] & 0x0f);
                                sb1.append(toHexDigit(ch));
                                sb1.append('=');
                                ch = (char) ((bs[1] & 0xf0) >> 4);
                                sb1.append(toHexDigit(ch));
                                ch = (char) (bs[1] & 0x0f);
                                sb1.append(toHexDigit(ch));
                            }
                        } catch (UnsupportedEncodingException ex) {
                            sb1.append(ch);
                        }
                    } else {
                        sb1.append(ch);
                    }
                }

                resourceRegistry = sb1;
            }

            e.addText(resourceRegistry.toString());
            resourceRegistry.clear();
        }
    }
    private char toHexDigit(int n) {
        if (n < 10) {
            n += '0';
        } else {
            n += 'A' - 10;
        }

        return (char) n;
    }
    private BorderState getHyperLink(CellRef range) {
        try {
            int px = this.attrQuery.getTextIndex(range);

            if (px == -2) {
                return null;
            }

            ISolidObject obj = (ISolidObject) docContext2.getAt(49, px);

            if (obj != null && obj.getLayoutType() == 6) {
                switch (obj.getObjectType()) {
                    case 1:
                        if (obj.getRotateAngle() != 0.0F || ObjectLayouter.getObjectKind(obj) != 3) {
                            return null;
                        }
                        break;

                    case 7:
                    case 18:
                    case 21:
                    case 22:
                    case 28:
                        return null;

                    case 15:
                    case 27:
                        if (obj.getRotateAngle() != 0.0F) {
                            return null;
                        }
                        break;

                    case 0:
                    case 8:
                    case 24:
                        if (obj.getRotateAngle() != 0.0F && (this.exportMode == 0 || this.exportMode == 3)) {
                            return null;
                        }
                        break;
                }
            } else {
                return null;
            }

            return (BorderState) obj.getHyperLinkByPointer();
        } catch (Exception ex) {
            return null;
        }
    }
    private boolean containsTab(String text) {
        int len = text.length();

        for (int i = 0; i < len; i++) {
            if (text.charAt(i) == '\t') {
                return true;
            }
        }

        return false;
    }
    private void addTextWithTabs(long pos, String text, Element e, CellRef range, boolean asianLang, int clearAttr) {
        boolean convertSymbols = (!asianLang || !SprmUtil.hasSprm(range, -58, this.docContext) || !this.attrQuery.isFlag58(range))
                && FontUtils.isCjkName(this.attrQuery.getLatinNameWithDefault(range));

        if (this.bookmarkPositions != null) {
            short[] tabStops = this.attrQuery.getPictureList(this.cssWriter.baseCell);
            boolean tabWritten = false;
            long start = pos;
            long len = (long) text.length();
            int size = this.bookmarkPositions.size();

            for (int i = 0; i < size; ++i) {
                if (this.bookmarkPositions.get(i) != null && pos < len + start) {
                    long tabPos = (Long) this.bookmarkPositions.get(i);

                    if (tabPos > pos && len > tabPos - start) {
                        this.addRunText(e, text.substring((int) (pos - start), (int) (tabPos - start)), convertSymbols, clearAttr);
                        pos = tabPos;
                    }

                    float tabX = (Float) this.bookmarkFonts.get(i);

                    if (pos == tabPos) {
                        tabWritten = true;

                        if (tabStops != null) {
                            boolean found = false;
                            int count = StyleUtil.countEntries(tabStops);

                            for (int j = 0; j < count; ++j) {
                                if (StyleUtil.valueAt(tabStops, j) >= tabX) {
                                    this.addTabRun((Float) this.bookmarkSizes.get(i), e, SprmUtil.rawAt(tabStops, j), range, asianLang);
                                    ++pos;
                                    found = true;
                                    break;
                                }
                            }

                            if (!found) {
                                ++pos;
                                this.addTabRun((Float) this.bookmarkSizes.get(i), e, 0, range, asianLang);
                            }
                        } else {
                            ++pos;
                            this.addTabRun((Float) this.bookmarkSizes.get(i), e, 0, range, asianLang);
                        }
                    }
                }
            }

            if (tabWritten && pos < start + len) {
                this.addRunText(e, text.substring((int) (pos - start)), convertSymbols, clearAttr);
            }

            if (!tabWritten) {
                this.addRunText(e, text, convertSymbols, clearAttr);
            }

        } else {
            int begin = 0;
            int len = text.length();

            for (int i = 0; i < len; ++i) {
                if (text.charAt(i) == '\t') {
                    if (i > begin) {
                        this.addRunText(e, text.substring(begin, i), convertSymbols, clearAttr);
                    }

                    begin = i + 1;
                    this.addTabRun(this.attrQuery.getLineSpacing(this.docContext), e, 0, range, asianLang);
                }
            }

            if (begin < len) {
                this.addRunText(e, text.substring(begin, len), convertSymbols, clearAttr);
            }

        }
    }
    private void addTabRun(float tabPos, Element e, int leaderCode, CellRef range, boolean bAsianLang) {
        if (e.attributeValue("lang") == null) {
            e.addAttribute("lang", "EN-US");
        }

        if (cssWriter.inTable && columnIndex == 2) {
            Element span = e.addElement("SPAN");
            DefaultIValue style = new DefaultIValue();
            style.setQuoteStrategy(2);
            style.addAttribute("display", "none");
            style.addAttribute("mso-hide", "screen");
            span.add(new CompoundAttribute("style", style));
            e = span;
        }

        Element span = e.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.addAttribute("mso-tab-count", new StringBuilder("1 ").append(cssWriter.tabLeaderName(leaderCode)).toString());
        style.setQuoteStrategy(2);
        span.add(new CompoundAttribute("style", style));

        if (cssWriter.inTable && columnIndex == 2) {
            span.addText(" ", false);
        } else {
            String s1 = attrQuery.getLatinNameWithDefaultInherited(range, cssWriter.baseCell);

            if (bAsianLang && SprmUtil.hasSprm(range, -58, docContext) && attrQuery.isFlag58(range)) {
                s1 = attrQuery.getAsianNameWithDefaultInherited(range, cssWriter.baseCell);
            }

            int n1 = 1;

            if (s1.equals("宋体") || s1.equals("Courier New")) { // NOI18N
                n1 = 2;
            }

            if (leaderCode > 0 && leaderCode < 5) {
                float ndiff = n1 * attrQuery.getAttr304Of(range, cssWriter.baseCell);
                span.addText(this.buildLeader(ndiff, leaderCode, tabPos), false);
            } else {
                float ndiff = n1 * attrQuery.getAttr304Of(range, cssWriter.baseCell);
                span.addText(this.buildLeader(ndiff, leaderCode, tabPos));
            }

            span.addText(" ", false);
        }
    }
    private void addReferenceData(Element element) {
        try {
            if (columnIndex > 0) {
                FieldState codeID = (FieldState) fieldStack.elementAt(columnIndex - 1);

                if (codeID.code == 71 || codeID.code == 73) {
                    String codeText = codeID.text.trim();
                    String fieldName;

                    if (codeText.toUpperCase().startsWith("PAGEREF")) {  // NOI18N
                        fieldName = codeText.substring("PAGEREF".length());
                    } else if (codeText.toUpperCase().startsWith("REF")) { // NOI18N
                        fieldName = codeText.substring("REF".length());
                    } else {
                        codeID.text = "";
                        return;
                    }

                    int position = fieldName.indexOf("\\");    // NOI18N

                    if (position > 0) {
                        fieldName = fieldName.substring(0, position).trim();

                        if (fieldName.startsWith("\"")) {    // NOI18N
                            fieldName = fieldName.substring(1);
                        }

                        if (fieldName.endsWith("\"")) {  // NOI18N
                            fieldName = fieldName.substring(0, fieldName.length() - 1);
                        }

                        if (fieldName.length() > 0) {
                            if (exportMode != 5) {
                                element = element.addIFComment("[if gte mso 9]").addElement("xml"); // NOI18N
                            }

                            element = element.addElement(new QName("data", FieldState.namespaceUri));

                            StringBuffer sb = new StringBuffer();
                            int len = DocumentConstants.headerBytes.length;

                            for (int i = 0; i < len; i++) {
                                sb.append(padHexPair(Integer.toHexString(DocumentConstants.headerBytes[i])));
                            }

                            int num = fieldName.length();
                            sb.append(padHexPair(Integer.toHexString(num + 0x01)));
                            sb.append("000000"); // NOI18N

                            for (int i = 0; i < num; i++) {
                                sb.append(padHexPair(Integer.toHexString(fieldName.charAt(i))));
                                sb.append("00"); // NOI18N
                            }

                            sb.append("0000"); // NOI18N
                            element.addText(sb.toString().toUpperCase(), false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }
    private String padHexPair(String text) {
        try {
            int len = text.length();

            if (len == 1) {
                text = new StringBuilder("0").append(text).toString(); // NOI18N
            } else if (len > 2) {
                text = text.substring(len - 2);
            }
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }

        return text;
    }

    private void initState() {
        annotationMap = new Hashtable();
        filteredPositions = new Vector();
        bounds = new IntList();
        cellBounds = new IntList();
        frames = new Vector();
        frameBounds = new IntList();
        pageBounds = new IntList();
        fieldStack = new Vector();
        collectRanges(frames, frameBounds, pageBounds, 64);
    }
    // Records field begin (19), separator (20) and end (21) positions in document order
    private void collectRanges(Vector frameList, IntList count, IntList pageIdx, int headerFooter) {
        try {
            int num = docContext2.getFlags(headerFooter);

            if (num < 1) {
                return;
            }

            long val1 = -1L;
            long val2 = -1L;
            long val3 = -1L;
            int flag = -1;
            CharInfo attr = null;
            Object[] items = docContext2.getAllAsArray(headerFooter);

            for (int i = 0; i < num; i++) {
                attr = (CharInfo) items[i];

                if (attr != null) {
                    int code = attr.getCode();
                    val1 = docContext.toOffset(attr.getStart());
                    val2 = docContext.toOffset(attr.getEnd()) - 1L;
                    val3 = docContext.toOffset(attr.getStop()) - 1L;

                    if (val3 > val2 && val2 > val1 && val1 >= 0L) {
                        int size = frameList.size();

                        for (int j = 0; j < size - 1; j++) {
                            long x1 = (Long) frameList.elementAt(j);
                            long x2 = (Long) frameList.elementAt(j + 1);

                            if (j == 0 && val3 < x1) {
                                flag = j;
                                break;
                            } else if (val1 > x1 && val3 < x2) {
                                flag = j + 1;
                                break;
                            }
                        }

                        if (flag >= 0) {
                            frameList.insertElementAt(val1, flag);
                            count.insert(19, flag);
                            pageIdx.insert(code, flag);
                            frameList.insertElementAt(val2, flag + 1);
                            count.insert(20, flag + 1);
                            pageIdx.insert(code, flag + 1);
                            frameList.insertElementAt(val3, flag + 2);
                            count.insert(21, flag + 2);
                            pageIdx.insert(code, flag + 2);
                        } else {
                            frameList.addElement(val1);
                            frameList.addElement(val2);
                            frameList.addElement(val3);
                            count.add(19);
                            count.add(20);
                            count.add(21);
                            pageIdx.add(code);
                            pageIdx.add(code);
                            pageIdx.add(code);
                        }

                        this.annotationMap.put(val3, attr);
                    } else if (DocUtil.isFieldKind(code) && val2 < 0L && val3 > val1 && val1 >= 0L) {
                        int size = frameList.size();

                        for (int j = 0; j < size - 1; j++) {
                            long x1 = (Long) frameList.elementAt(j);
                            long x2 = (Long) frameList.elementAt(j + 1);

                            if (j == 0 && val3 < x1) {
                                flag = j;
                                break;
                            } else if (val1 > x1 && val3 < x2) {
                                flag = j + 1;
                                break;
                            }
                        }

                        if (flag >= 0) {
                            frameList.insertElementAt(val1, flag);
                            count.insert(19, flag);
                            pageIdx.insert(code, flag);
                            frameList.insertElementAt(val3, flag + 1);
                            count.insert(21, flag + 1);
                            pageIdx.insert(code, flag + 1);
                        } else {
                            frameList.addElement(val1);
                            frameList.addElement(val3);
                            count.add(19);
                            count.add(21);
                            pageIdx.add(code);
                            pageIdx.add(code);
                        }
                    }

                    flag = -1;
                }
            }
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }
    private void filterRanges(long start, long end) {
        try {
            this.exportingHeaders = false;
            int size = this.frames.size();

            if (size < 2) {
                return;
            }

            this.filteredPositions.clear();
            this.bounds.clear();
            this.cellBounds.clear();
            this.filterCursor = 0;
            this.columnIndex = 0;
            this.fieldStack.clear();

            for (int i = 0; i < size; ++i) {
                long position = (Long) this.frames.elementAt(i);

                if (position >= start && position < end) {
                    this.filteredPositions.addElement(position);
                    this.bounds.add(this.frameBounds.get(i));
                    this.cellBounds.add(this.pageBounds.get(i));
                }
            }

            int count = this.filteredPositions.size();

            if (count >= 2) {
                this.exportingHeaders = true;

                if (start == 1152921504606846976L && end == 3458764513820540928L) {
                    this.drawings = new Vector(count);
                    this.imageBounds = new IntList(count);
                    this.indexMap = new IntList(count);

                    for (int i = 0; i < count; ++i) {
                        this.drawings.add((Long) this.filteredPositions.elementAt(i));
                        this.imageBounds.append(this.bounds.get(i));
                        this.indexMap.append(this.cellBounds.get(i));
                    }
                }

            }
        } catch (Exception ex) {
            this.exportingHeaders = false;
            ObjectLayouter.logException(ex);
        }
    }
    private void filterSnapshotRanges(long start, long end) {
        if (this.drawings != null) {
            int size = this.drawings.size();
            this.exportingHeaders = false;
            this.filteredPositions.clear();
            this.bounds.clear();
            this.cellBounds.clear();
            this.filterCursor = 0;
            this.columnIndex = 0;
            this.fieldStack.clear();

            for (int i = 0; i < size; ++i) {
                long position = (Long) this.drawings.elementAt(i);

                if (position >= start && position < end) {
                    this.filteredPositions.addElement(position);
                    this.bounds.add(this.imageBounds.get(i));
                    this.cellBounds.add(this.indexMap.get(i));
                }
            }

            if (this.filteredPositions.size() >= 3) {
                this.exportingHeaders = true;
            }

        }
    }
    private Element emitRange(AppContext2 appContext, Element element, Element outer, TextRun run, long pos, String text) throws Exception {
        if (this.filterCursor >= this.filteredPositions.size()) {
            this.exportingHeaders = false;
            this.emitPlainText(appContext, outer, run, pos, text);
            return element;
        } else {
            long mark = (Long) this.filteredPositions.elementAt(this.filterCursor);

            if (pos == mark) {
                int kind = this.bounds.get(this.filterCursor);
                int code = this.cellBounds.get(this.filterCursor);

                if (kind == 19) {
                    ++this.columnIndex;
                    this.currentField = new FieldState(true);
                    this.currentField.code = code;
                    this.currentField.kind = 19;
                    this.currentField.position = pos;
                    this.fieldStack.addElement(this.currentField);
                    element = this.startField(element, run, pos);
                } else if (kind == 20) {
                    this.flushFieldResult(appContext, element, run, pos);
                    element = this.separateField(element, outer, run, pos);
                } else if (kind == 21) {
                    if (this.isNestedInField()) {
                        element = outer;
                    }

                    element = this.endField(element, outer, run, pos);
                }

                ++this.filterCursor;
                ++pos;
                text = text.substring(1);

                if (this.filterCursor == this.filteredPositions.size()) {
                    this.exportingHeaders = false;
                }
            } else {
                long textEnd;

                if (pos < mark) {
                    if (this.cssWriter.inTable && this.columnIndex > 0 && this.currentField != null && this.currentField.kind == 20 && this.currentField.code == 66 && !"a".equals(element.getName())) {
                        element = this.addInternalLink(element);
                    }

                    textEnd = pos + (long) text.length();

                    if (textEnd <= mark) {
                        this.writeFieldText(appContext, element, run, pos, text);
                        return element;
                    }

                    if (textEnd > mark) {
                        int split = (int) (mark - pos);
                        this.writeFieldText(appContext, element, run, pos, text.substring(0, split));
                        text = text.substring(split);
                        pos += split;
                    }
                } else if (pos > mark) {
                    if (this.filterCursor >= this.filteredPositions.size() - 1) {
                        this.emitPlainText(appContext, outer, run, pos, text);
                        this.exportingHeaders = false;
                        return outer;
                    }

                    this.emitPlainText(appContext, outer, run, pos, text);
                    ++this.filterCursor;
                    return outer;
                }
            }

            if (text.length() > 0) {
                element = this.emitRange(appContext, element, outer, run, pos, text);
            }

            return element;
        }
    }
    private boolean isTopLevelField() {
        if (this.columnIndex == 1) {
            return true;
        } else {
            if (this.columnIndex > 1) {
                for (int i = 0; i < this.columnIndex - 1; ++i) {
                    if (((FieldState) this.fieldStack.elementAt(i)).kind == 19) {
                        return false;
                    }
                }

                return true;
            } else {
                return false;
            }
        }
    }
    private boolean isNestedInField() {
        if (this.columnIndex > 0) {
            this.currentField = (FieldState) this.fieldStack.elementAt(this.columnIndex - 1);

            if (DocUtil.isFieldKind(this.currentField.code)) {
                if (this.columnIndex == 1) {
                    return true;
                } else {
                    for (int i = 0; i < this.columnIndex - 1; ++i) {
                        if (((FieldState) this.fieldStack.elementAt(i)).kind == 20) {
                            return true;
                        }
                    }

                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
