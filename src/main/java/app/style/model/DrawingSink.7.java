package app.style.model;

import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.uof.handlers.NameUtils;
import emo.spreadsheet.CellEditor2;
import app.attrs.AttributeSet2;
import app.attrs.base.text.CharInfo;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.style2.SprmUtil;
import app.numfmt.NumberParser;
import app.chart.style2.NumberingStyle;
import app.export.html.ColorParser;
import doc.parse.rtf.ShapeNode;
import app.style.layout.IdAllocator;
import app.style.layout.DocUtil;
import app.xml.nodes.NodeListParser;
import app.style.model.ColorNames;
import app.office.ooxml.DrawingContext;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.base.model.constants.DefaultValues;
import app.base.model.constants.EncodingConstants;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;

public class DrawingSink
{
    public DrawingContext context;
    protected DoorData defaultStyle;
    protected DoorData docModel;
    protected WpDocument context2;
    protected AttrStyleManager tableModel;
    protected AttrTable docModel2;
    protected int defaultAttr = 111;
    protected int flushedCount = 111;
    protected long position;
    protected long endOffset;
    protected int columnCount;

    private boolean inMainStory;
    protected ShapeNode textState = new ShapeNode();
    private StringBuffer textBuffer = new StringBuffer();
    protected AttributeSet2 currentRun = new AttributeSet2(DefaultValues.DEFAULT);

    private StyleSet commentSource2;
    private CellEditor2 cellInfo;
    private int count;
    private DoorData bufferSink;
    private int lineIndex = 251;

    private boolean dirty2;
    private Vector endnotePositions = new Vector();
    private boolean pendingAnnotation;
    private String commentHeader;
    private Vector cellList2 = new Vector();
    private int bytesCount;
    private ArrayList pendingList = new ArrayList();
    protected long auxPos = 0x5000000000000000L;
    protected int auxRunPos = defaultValue;
    protected IdAllocator idAllocator = new IdAllocator();
    protected BulletSettings styleResolver;
    private int stackDepth;
    private CharInfo colorHelper;
    private int blockCount;
    private Vector fieldStack = new Vector();
    private Vector columnSpans = new Vector();
    private Vector alignList = new Vector();
    private Hashtable attrMap3 = new Hashtable();

    private boolean borderFlag;
    private int blockIndex;

    private int auxCount;
    private Vector bookmarkNames = new Vector();

    private AttributeRecord rubyState;
    private int charOffset;
    private int cellIndex;
    private boolean[] borderFlags = new boolean[7];
    private int sdtDepth;

    private boolean markRunKind;
    private boolean hasPendingRunProps;
    private AttributeSet2 currentElement = new AttributeSet2(DefaultValues.DEFAULT);
    private Vector anchorIndices;
    private Color[] cellColors;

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
        tableModel.setTabStops(textState.paraAttrs, tabs);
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

        addText(currentRun.copy(), EncodingConstants.PARAGRAPH_MARK);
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
                if (SprmUtil.hasAttr(commentSource2.current.paraAttrs, -322)
                        && !SprmUtil.hasAttr(textState.paraAttrs, -322))
                {
                    tableModel.setListId(textState.paraAttrs, tableModel.getListId(commentSource2.current.paraAttrs));
                    tableModel.setListLevel(textState.paraAttrs, tableModel.getListLevel(commentSource2.current.paraAttrs));
                }
                if (SprmUtil.hasAttr(commentSource2.current.paraAttrs, -323)
                        && !SprmUtil.hasAttr(textState.paraAttrs, -323))
                {
                    int location = tableModel.getStyleIndex(textState.paraAttrs);
                    if (location == 0)
                        tableModel.setListIndent(textState.paraAttrs, tableModel.getListIndent(commentSource2.current.paraAttrs));
                    else if (!SprmUtil.styleHasAttr(tableModel.getStyleAttrs(location), -323))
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
            tableModel.setTextDirection(textState.paraAttrs, textState.frame.direction);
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
                    && SprmUtil.sameAttrs(prevAttrs.resolve(context2), attrs.resolve(context2))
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
                            ab2.setFormat(new StringBuilder(" ").append(val).toString());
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
    if (markRunKind && !SprmUtil.hasAttr(attrs, 16744)) tableModel.setRunKind(attrs, 10004);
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
}
