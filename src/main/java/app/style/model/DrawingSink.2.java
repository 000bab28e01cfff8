package app.style.model;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.spreadsheet.AttributeStore;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext;

import app.attrs.core.AttributeSet2;
import app.base.model.config.DefaultValues;
import app.doc.attr.AttributeModel;
import app.style2.SprmUtil;
import app.contentcontrol.ShapeElement;
import app.draw.shape.ShapeStyleRef;
import app.format2.IntList;
import app.util.ValueList;
import app.word.common.MathState;
import app.word.common.TextUtil;
import app.office.ooxml.DrawingContext;
import app.word.docx.PartInfo;
import app.word.index.IdAllocator;
import app.word.model.attr.ParagraphAttrs;
import doc.parse.rtf.ShapeNode;
import app.xml.nodes.NodeListParser;
import app.xml.nodes.XmlNode;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;
import org.kxml2.io.XmlPullParser;

public class DrawingSink {

    protected AppContext appContext;

    public DrawingContext context;

    protected DoorData docModel;

    protected AttributeModel tableModel;

    protected AttrTable attrTable;

    protected PartInfo primaryPart;

    private PartInfo secondaryPart;

    protected long position;

    /** 正在解析的text文本的状态值 */
    protected ShapeNode textState = new ShapeNode();

    /** 当前run的属性 */
    protected AttributeSet2 currentRun = new AttributeSet2(DefaultValues.DEFAULT);

    private boolean finished;

    private Vector paragraphs = new Vector();

    private Vector tables = new Vector();

    private SheetContent sheetContent;

    private AttributeStore attributeStore;

    private int count;

    private Vector styleNodes = new Vector();

    private int styleVersions = 251;

    private IntList idList = new IntList();

    private Vector hyperlinkIds = new Vector();

    private ValueList valueList;

    private Vector annotations = new Vector();

    private ParagraphAttrs firstParaAttrs;

    private boolean captureFirstParaAttrs;

    private Hashtable sectPropertyMap = new Hashtable();

    private Vector footnotes = new Vector();

    private Vector footnoteElements = new Vector();

    private Vector endnotes = new Vector();

    private int spanId;

    private Hashtable attrMap = new Hashtable();

    private Vector endnoteElements = new Vector();

    private int noteCount;

    private int hyperlinkNoteId;

    private Vector fontNames = new Vector();

    public Vector objectList = new Vector();

    protected long auxPos = 5764607523034234880L;

    protected IdAllocator idAllocator = new IdAllocator();

    protected BulletSettings styleResolver;

    private MathState mathState;

    private int bookmarkCount;

    private Vector tableStack = new Vector();

    private AttributeRecord rubyState;

    private int fieldCount;

    private int fieldIndex;

    /** 内容控件的嵌套层级 */
    private int sdtDepth;

    /**
     * Set to 1 when a paragraph starts inside a content control. endSdt tests it for 0.
     */
    private int sdtParagraphState;

    private IntList sdtParagraphStates = new IntList();

    private IntList sdtFlagBits = new IntList();

    /** 每层内容控件对应的run属性 */
    private Vector sdtRunAttrs = new Vector();

    private Vector fieldStack = new Vector();

    private Hashtable sdtEndPositions = new Hashtable();

    private boolean fieldActive;

    private Hashtable permissionMap = new Hashtable();

    private boolean inMath;

    private boolean inMathRunProps;

    private IntList hyperlinkStack = new IntList();

    private IntList bookmarkStack = new IntList();

    private int[] tabPositions;

    private float[] tabWidths;

    private NodeListParser sdtParser;

    /** 每层内容控件所在的段落节点 */
    private Vector sdtParagraphNodes = new Vector();

    /** 每层内容控件对应的元素 */
    private Vector sdtElements = new Vector();

    private int commentCount;

    public boolean debugFlag = false;

    private NodeListParser backgroundParser = null;

    private ShapeStyleRef currentSolid = null;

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

            parseChildren(pr);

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
            parseChildren(pr);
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
                if (trim && TextUtil.isNotEmpty(text)) {
                    text = text.trim();
                }
                if (TextUtil.isNotEmpty(text)) {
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
            addBreak(pr);
        } else if (pr.equalsName("rt")) {
            // rt and rubyBase assume an enclosing ruby element has already set rubyState.
            rubyState.kind = 1;
            parseChildren(pr);
        } else if (pr.equalsName("tab")) {
            appendText("\t", false);
        } else if (pr.equalsName("sym")) {
            parseSpecialChar(pr);
        } else if (pr.equalsName("ptab")) {
            parsePosTab(pr);
        } else if (pr.equalsName("tbl")) {
            synchronized (context) {
                // Counts tables met since the latest sdtContent start. parseSdt uses exactly one
                // table to select mode 1 in endSdt.
                sdtTableCount++;
                parseTable(pr);
            }
        } else if (pr.equalsName("ins") || pr.equalsName("moveTo")) {
            beginRevision(pr, 1);
            parseChildren(pr);
            endRevision();
        } else if (pr.equalsName("del") || pr.equalsName("moveFrom")) {
            beginRevision(pr, 2);
            parseChildren(pr);
            endRevision();
        } else if (pr.equalsName("ruby")) {
            rubyState = new AttributeRecord();
            parseChildren(pr);
            removeRubyDatas();
            rubyState = null;
        } else if (pr.equalsName("rubyPr")) {
            if (rubyState != null) {
                readRubyProperties(pr);
            }
        } else if (pr.equalsName("rubyBase")) {
            rubyState.kind = 2;
            parseChildren(pr);
        } else if (pr.equalsName("delText")) {
            pr.next();
            if (pr.getEventType() == XmlPullParser.TEXT) {
                appendText(pr.getText(), false);
            }
        } else if (pr.equalsName("sdt")) {// 内容控件
            parseSdt(pr);
        } else if (pr.equalsName("bookmarkStart")) { // 书签开始
            parseBookmarkFrame(0, pr);
            parseChildren(pr);
        } else if (pr.equalsName("bookmarkEnd")) {
            parseBookmarkFrame(1, pr);
        } else if (pr.equalsName("hyperlink")) {
            // Children are parsed, and the hyperlink id popped, only when parseHyperlink accepts
            // the element.
            if (parseHyperlink(pr)) {
                parseChildren(pr);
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
            addNote2NoteList(true);
        } else if (pr.equalsName("endnoteRef")) {
            addNote2NoteList(false);
        } else if (pr.equalsName("footnoteReference")) {
            saveFootnote(pr, true);
        } else if (pr.equalsName("endnoteReference")) {
            saveFootnote(pr, false);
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
                parseChildren(pr);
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
                parseChildren(pr);
            }
        } else if (pr.equalsName("borderBox")) {// 方框符号
            parseBorderBox(pr);
        } else if (pr.equalsName("permStart")) {// 权限信息
            parsePermission(0, pr);
        } else if (pr.equalsName("permEnd")) {// 权限结束信息
            parsePermission(1, pr);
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
            parseChildren(pr);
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
        int flagBits = sdtFlagBits.remove(sdtFlagBits.size() - 1);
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
        int b = sdtParagraphStates.remove(sdtParagraphStates.size() - 1);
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

}
