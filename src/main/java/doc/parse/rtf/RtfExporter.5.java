package doc.parse.rtf;

import app.attrs.AttributeSet2;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import g.a2.b.text.TextElement;
import app.core.io.Exporter;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.TextRun;
import app.drawing.reader.ObjectLayouter;
import app.doc.util.BitFlags;
import app.doc.util.DocUtil;
import app.editor.input.TextContent;
import app.link.CommentManager;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.SprmUtil;
import app.style2.WpDocument;
import app.hyperlink.dialog.BorderState;
import app.format2.IntList;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtils;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.system.AppContext2;

import java.awt.Color;
import java.util.LinkedList;
import java.util.TreeSet;
import java.util.Vector;

public class RtfExporter implements Exporter {
    private String filePath;
    private WpDocument document;
    private IntObjectTable cellSource;
    private AttrStyleManager tableModel;
    private SheetFlags docContext;
    protected AttrTable defaultFormat;
    private FrameEdge rtfWriter;
    private ObjectSink bodyWriter;
    private int defaultLevel = 15;
    private DoorData doorData;
    private int currentIndex = -1;
    private boolean marked;
    private Vector pendingFields;
    private int firstCount;
    private int secondCount;
    private boolean inTable;
    private Vector hyperlinks;
    private Vector linkStarts;
    private Vector fields;
    private IntList charFlags;
    private Vector bookmarkStarts;
    private Vector annotations;
    private Vector bookmarkNames;
    private Vector entries;
    private boolean hasOle;
    private BorderState colorTable;
    private int annotationCount;
    private ISolidObject[] annotationShapes;
    private boolean dirty;
    private long[] annotationStarts;
    private boolean[] annotationStartDone;
    private long[] annotationEnds;
    private boolean[] annotationEndDone;
    private TreeSet breakPositions;
    private Vector orderedStyles;
    private boolean hasEndnote;
    private int currentAnnotation;
    private int lastIndex;
    private boolean active;
    private boolean hasRangeEnd;
    protected boolean exporting;
    private AppContext2 context;
    private byte[] rawBytes;
    private byte flagByte;
    private CellRange[] fieldRanges;
    private long bodyLength;
    private long bodyStart;
    private ShapeNode shapeNode;
    private boolean hasFootnotes;

    private void loadOleLinks() {
        try {
            CommentManager commentMgr = (CommentManager) document
                    .getStoryAt(1);
            Vector links = commentMgr.getRangeEntries();
            int linkCount = links.size();
            if (linkCount <= 0)
                return;
            hyperlinks = new Vector(linkCount);
            linkStarts = new Vector(linkCount);
            fields = new Vector(linkCount);
            charFlags = new IntList(linkCount);
            int linkIndex = 1;
            int existingLinks = bookmarkNames.size();

            for (int i = 0; i < linkCount; i++) {
                long[] ranges = (long[]) links.elementAt(i);
                if (ranges == null) {
                    return;
                }
                if (ranges.length != 5 || ranges[1] <= ranges[0]
                        || ranges[3] <= ranges[2] || ranges[0] <= -1
                        || ranges[2] <= -1) {
                    continue;
                }
                String linkName = "OLE_LINK" + linkIndex++;
                if (existingLinks != 0) {
                    int nameCount = bookmarkNames.size();
                    for (int j = 0; j < nameCount; j++) {
                        if (linkName.equalsIgnoreCase((String) bookmarkNames
                                .elementAt(j))) {
                            linkName = "OLE_LINK" + linkIndex++;
                            j = -1;
                        } else if (j == nameCount - 1) {
                            bookmarkStarts.addElement(new Long(ranges[0]));
                            annotations.addElement(new Long(ranges[1]));
                            bookmarkNames.addElement(linkName);
                        }
                    }
                } else {
                    bookmarkStarts.addElement(new Long(ranges[0]));
                    annotations.addElement(new Long(ranges[1]));
                    bookmarkNames.addElement(linkName);
                }
                hyperlinks.addElement(new Long(ranges[2]));
                linkStarts.addElement(new Long(ranges[3]));
                charFlags.add((int) ranges[4]);
                fields.addElement(linkName);
            }
            if (hyperlinks.size() > 0) {
                inTable = true;
            }
        } catch (Exception e) {
            inTable = false;
            ObjectLayouter.logException(e);
        }

    }

    // Remove OLE link
    private void removeLink(long start, int type) {
        if (type == 0) {

            int count = hyperlinks.size();
            for (int i = 0; i < count; i++) {
                if (start == ((Long) hyperlinks.elementAt(i)).longValue()) {
                    hyperlinks.removeElementAt(i);
                    writeOleField(i, 0);
                    return;
                }
            }
        } else if (type == 1) {

            int count = linkStarts.size();
            for (int i = 0; i < count; i++) {
                if (start == ((Long) linkStarts.elementAt(i)).longValue()) {
                    linkStarts.removeElementAt(i);
                    writeOleField(i, 1);
                    return;
                }
            }
        }
    }

    private void writeOleField(int index, int type) {
        if (type == 0) {

            String fieldName = (String) fields.elementAt(index);
            int mode = charFlags.get(index);
            fields.removeElementAt(index);
            charFlags.removeAt(index);
            rtfWriter.openGroup();
            rtfWriter.writeControl("object");
            rtfWriter.writeControl("objautlink");
            if (mode == 1) {
                rtfWriter.writeControl("rsltrtf");
            } else {
                rtfWriter.writeControl("rslttxt");
            }
            rtfWriter.openGroup();
            rtfWriter.writeControl("*");
            rtfWriter.writeControl("objclass");
            rtfWriter.writeRaw(" ");
            rtfWriter.writeRaw("Word.Document.8");
            rtfWriter.closeGroup();
            rtfWriter.openGroup();
            rtfWriter.writeControl("*");
            rtfWriter.writeControl("objdata");
            rtfWriter.writeRaw(" ");
            rtfWriter.writeRaw("0105000001000000");
            rtfWriter.writeRaw("10000000576f72642e446f63756d656e742e3800");
            byte[] pathBytes = filePath.getBytes();
            rtfWriter.writeRaw(BitFlags
                    .toHexLength(pathBytes.length + 1));
            rtfWriter.writeRaw(BitFlags.toHexBytes(pathBytes));
            rtfWriter.writeRaw("00");
            byte[] nameBytes = fieldName.getBytes();
            rtfWriter.writeRaw(BitFlags.toHexLength(nameBytes.length + 1));
            rtfWriter.writeRaw(BitFlags.toHexBytes(nameBytes));
            rtfWriter.writeRaw("000000000000000000000000000105000000000000");
            rtfWriter.closeGroup();
            rtfWriter.openGroup();
            rtfWriter.writeControl("result");
            rtfWriter.writeRaw(" ");
        } else if (type == 1) {

            rtfWriter.closeGroup();
            rtfWriter.closeGroup();
            writeParagraphProps(rtfWriter.target, false, false);
            if (linkStarts.size() == 0) {
                inTable = false;
            }
        }
    }

    private void writeEquation(CellRef currentParagraph, String text) {
        AttrTable table = CellLookup.getAttrTable(document);
        TextElement element = tableModel
                .getTextElement(currentParagraph);
        String molecularText = text;
        String displayText = element.getText();
        int scriptType = element.getFlags();
        float scale = element.getFontSize();
        Color fontColor = element.readColor(table);
        if (fontColor == null) {
            if (rtfWriter.target != null) {
                fontColor = tableModel.getColor303Of(currentParagraph,
                        rtfWriter.target);
            } else {
                fontColor = tableModel.getColorOf(currentParagraph);
            }
        }
        String fontName = element.readFontName(table);
        float fontSize = element.readFontSize(table);
        StringBuffer instruction = new StringBuffer("EQ");
        instruction.append(" \\* jc");
        if (scriptType != 0)
            scriptType += 2;
        instruction.append(scriptType);
        instruction.append(" \\* \"Font:");
        instruction.append(fontName);
        instruction.append("\"");
        instruction.append(" \\* hps");
        instruction.append((int) (2.0f * fontSize));
        instruction.append(" \\o\\ad(\\s\\up ");
        instruction.append((int) (tableModel.getBaseline(currentParagraph,
                        rtfWriter.target) + scale - 1.0f));
        instruction.append("(");
        writeFieldInstructionStart();
        rtfWriter.openGroup();
        writeCharProps(currentParagraph);
        rtfWriter.writeText(instruction.toString());
        rtfWriter.openGroup();
        int colorIndex = rtfWriter.colorIndex(fontColor);
        rtfWriter.writeControlValue("cf", colorIndex);
        writeLtrRun(displayText, currentParagraph);
        rtfWriter.closeGroup();
        rtfWriter.writeText("),");
        rtfWriter.openGroup();
        writeLtrRun(molecularText, currentParagraph);
        rtfWriter.closeGroup();
        rtfWriter.writeText(")");
        rtfWriter.closeGroup();
        writeFieldResultStart();
        writeFieldEnd();
    }

    private void writeEquationBox(CellRef source, String text, int layoutType) {
        writeFieldInstructionStart();
        rtfWriter.openGroup();
        writeCharProps(source);
        if (layoutType == 0) {
            rtfWriter.writeText(" " + "eq" + " \\o\\ac(");
            rtfWriter.openGroup();
            if (tableModel.getStyleType(source) == 2) {
                rtfWriter.writeControlValue("dn", 4);
                int baseSize = (int) (tableModel
                        .getBaseline(source, rtfWriter.target)
                        * tableModel.getScale(source) * 2.0f);
                rtfWriter.writeControlValue("fs", baseSize);
            }
            String mainLine = tableModel.getFormulaText(source);
            String topLine = tableModel.getNumeratorText(source,
                    rtfWriter.target);
            String bottomLine = tableModel.getDenominatorText(source,
                    rtfWriter.target);
            writeTextRuns(mainLine, topLine, bottomLine, true, -1);
            rtfWriter.closeGroup();
            if (tableModel.getStyleType(source) == 1) {
                rtfWriter.openGroup();
                int baseSize = (int) (tableModel
                        .getBaseline(source, rtfWriter.target)
                        / tableModel.getScale(source) * 2.0f);
                rtfWriter.writeControlValue("fs", baseSize);
            }
            rtfWriter.writeText(",");
            rtfWriter.openGroup();
            writeLtrRun(text, source);
            rtfWriter.closeGroup();
            rtfWriter.writeText(")");
            if (tableModel.getStyleType(source) == 1) {
                rtfWriter.closeGroup();
            }
        } else if (layoutType == 1) {
            int eqSplit = (int) tableModel.getSplitIndex(source);
            String upperText;
            String chineseText;
            if (eqSplit < text.length() && eqSplit > 0) {
                upperText = text.substring(0, eqSplit);
                chineseText = text.substring(eqSplit);
            } else {
                upperText = text;
                chineseText = "\u3000";
            }
            float fontSize = tableModel.getCharSize(source);
            int sizePx = (int) fontSize;
            boolean useCjkFont = false;
            int sizePct = (int) (tableModel.getCharScale(source) * 100.0f);
            String primaryFont = tableModel.getFontName(source);
            String upperBaseFont = primaryFont;
            if (!FontUtils.isCjkChar(upperText.charAt(0)))
                upperBaseFont = tableModel.getFallbackFontName(source);
            if (FontFileParseKit.isCJKFont(upperBaseFont))
                useCjkFont = true;
            StringBuffer topPart = new StringBuffer("eq \\o(\\s\\up ");
            topPart.append(sizePx);
            topPart.append("(");
            rtfWriter.writeText(topPart.toString());
            rtfWriter.openGroup();
            int halfPoints = (int) (2.0f * fontSize);
            rtfWriter.writeControlValue("fs", halfPoints);
            if (sizePct != 100) {
                rtfWriter.writeControlValue("charscalex", sizePct);
            }
            writeTextRuns(upperText, upperBaseFont, upperBaseFont, useCjkFont,
                    -1);
            rtfWriter.closeGroup();
            StringBuffer bottomPart = new StringBuffer("),\\s\\do ");
            if (sizePx % 3 == 0) {
                bottomPart.append(sizePx / 3);
            } else {
                int bottomSize = sizePx / 3 + 1;
                bottomPart.append(bottomSize);
            }
            bottomPart.append("(");
            rtfWriter.writeText(bottomPart.toString());
            rtfWriter.openGroup();
            rtfWriter.writeControlValue("fs", (int) (2.0f * fontSize));
            if (sizePct != 100) {
                rtfWriter.writeControlValue("charscalex", sizePct);
            }
            writeTextRuns(chineseText, upperBaseFont, upperBaseFont,
                    useCjkFont, -1);
            rtfWriter.closeGroup();
            rtfWriter.writeText(")");
            rtfWriter.writeText(")");
        }
        rtfWriter.closeGroup();
        writeFieldResultStart();
        writeFieldEnd();
    }

    // Writes the text wrapped in a HYPERLINK field
    private void writeHyperlink(CellRef source, long start,
            String displayText, BorderState linkInfo) {
        try {
            String href = linkInfo.resolveLink(linkInfo.getBaseLink(), filePath);
            if (href == null) {
                writeSegment(source, start, displayText);
                return;
            }
            hasOle = true;
            colorTable = linkInfo;
            String fieldCode = "";
            int type = linkInfo.getLinkType();
            String tooltip = linkInfo.getTooltip();
            if ((type == 0 || type == 2)) {
                String link = linkInfo.getTarget();
                if (link.startsWith("#") && link.indexOf(".") < 0) {
                    type = 1;
                }
            }
            if (type == 0 || type == 2) {
                String parsed = href.toLowerCase();
                if (!parsed.startsWith("http:") && !parsed.startsWith("www.")) {
                    StringBuffer link2 = new StringBuffer();
                    int linkLen = href.length();
                    for (int linkIndex = 0; linkIndex < linkLen; linkIndex++) {
                         char linkCh = href.charAt(linkIndex);
                        if (linkCh == '\\')
                            link2.append('\\');
                        link2.append(linkCh);
                    }
                    href = link2.toString();
                }
                fieldCode = "HYPERLINK \"" + href + "\"";
            } else if (type == 1) {
                int targetType = linkInfo.getTargetType();
                if (targetType == 1) {
                    href = linkInfo.getBookmark();
                    if (null == href && 0 == linkInfo.getFlagsValue()) {
                        href = "_Top";
                    }
                } else if (targetType != 0 && targetType != 2)
                    href = " ";
                fieldCode = "HYPERLINK  \\l \"" + href + "\"";
            } else if (type == 3) {
                if (href.toLowerCase().indexOf("mailto:") < 0) {
                    fieldCode = "HYPERLINK \"" + "mailto:" + href
                            + "\"";
                } else {
                    fieldCode = "HYPERLINK \"" + href + "\"";
                }
            }
            if (tooltip != null && tooltip.length() > 0) {
                StringBuffer escapedTip = new StringBuffer();
                int tipLen = tooltip.length();
                for (int i = 0; i < tipLen; i++) {
                     char ch = tooltip.charAt(i);
                    if (ch == '\u201c' || ch == '\u201d' || ch == '"'
                            || ch == '\\')
                        escapedTip.append('\\');
                    escapedTip.append(ch);
                }
                fieldCode = fieldCode + " " + "\\o" + " " + "\"" + escapedTip.toString() + "\"";
            }
            writeFieldInstructionStart();
            rtfWriter.openGroup();
            writeCharProps(source);
            rtfWriter.writeText(fieldCode);
            rtfWriter.closeGroup();
            writeFieldResultStart();
            writeSegment(source, start, displayText);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        }
    }

    private void writeRevisions(CellRef destCell, int[] props) {
        int revCount = tableModel.countRuns(props);
        for (int index = 0; index < revCount; index++) {
            int revType = tableModel.getRevisionType(props, index);
            long dateValue = tableModel.getRevisionTime(props, index);
            int authorId = props[4 * index] + 1;
            if (revType == 2) {
                rtfWriter.writeControl("deleted");
                rtfWriter.writeControlValue("revauthdel", authorId);
                rtfWriter.writeControlValue("revdttmdel",
                        DocUtil.toRtfDate(dateValue));
            } else if (revType == 1) {
                rtfWriter.writeControl("revised");
                rtfWriter.writeControlValue("revauth", authorId);
                rtfWriter.writeControlValue("revdttm",
                        DocUtil.toRtfDate(dateValue));
            } else if (revType == 12) {
                int dateValue2 = DocUtil.toRtfDate(dateValue);
                rtfWriter.writeControlValue("crauth", authorId);
                rtfWriter.writeControlValue("crdate", dateValue2);
                int shadingOp = SprmUtil.findSprm(destCell.getSheetIndex(),
                        16362);
                short[] newProps = defaultFormat.getAllAsArray(
                        268435470, shadingOp);
                short[] cellProps;
                if (newProps == null) {
                    newProps = new short[] { (short) -307, (short) 0,
                            (short) 10 };
                }
                cellProps = destCell.getCellAttrs(document);
                if (destCell instanceof TextRun) {
                    cellProps = ((TextRun) destCell)
                            .getRunAttrs(document);
                }
                short[] mergedProps = SprmUtil.mergeSprms(newProps,
                        cellProps, rtfWriter.target.getCellAttrs(document),
                        document);
                if (mergedProps != null && mergedProps.length > 0) {
                    rtfWriter.openGroup();
                    rtfWriter.writeControl("*");
                    rtfWriter.writeControl("oldcprops ");
                    if (SprmUtil.hasSprm(mergedProps, -307)) {
                        int fontSize = tableModel
                                .getColorStyleIndex(new AttributeSet2(mergedProps));
                        rtfWriter.writeControlValue("cs", fontSize);
                    }
                    rtfWriter.writeBytes(mergedProps);
                    rtfWriter.writeControlValue("crauth", authorId);
                    rtfWriter.writeControlValue("crdate", dateValue2);
                    rtfWriter.closeGroup();
                }
            }
        }
    }

    protected void writeShapeText(ISolidObject layer, boolean f) {
        if (f) {
            rtfWriter.openGroup();
            rtfWriter.writeControl("shptxt");
            bodyWriter.writeObject(context, layer);
            rtfWriter.closeGroup();
        } else {
            if (layer.getObjectType() == 28) {
                rtfWriter.inTextBox = true;
            }
            SolidContentInterface docView = layer.getDataByPointer();
            RowSpanElement subModel = null;
            if (docView != null && docView instanceof TextContent) {
                subModel = ((TextContent) docView).getOrCreateModel();
            }
            if (subModel != null) {
                rtfWriter.openGroup();
                rtfWriter.writeControl("shptxt");
                writeFootnoteBody(subModel, false);
                rtfWriter.closeGroup();
            }
            rtfWriter.inTextBox = false;
        }
    }

    private void collectAnnotations() {
        Object[] annotationObjs = cellSource.getAllAsArray(65);
        if (annotationObjs != null) { // shapes
            LinkedList annotationObjsList = new LinkedList();
            int total = annotationObjs.length;
            for (int i = 0; i < total; i++) {
                if (annotationObjs[i] != null && annotationObjs[i] instanceof ISolidObject) {
                    annotationObjsList.addLast((ISolidObject) annotationObjs[i]);
                }
            }
            annotationCount = annotationObjsList.size();
            annotationShapes = new ISolidObject[annotationCount];
            annotationObjsList.toArray(annotationShapes);

            if (annotationShapes != null && annotationCount > 0) {
                dirty = true;

                long col2 = -1;
                long col3 = -1;
                long bodyEnd = document.getBodyEnd(0L);

                int total2 = annotationShapes.length;
                annotationStarts = new long[total2];
                annotationStartDone = new boolean[total2];
                annotationEnds = new long[total2];
                annotationEndDone = new boolean[total2];
                breakPositions = new TreeSet();
                for (int anno = 0; anno < total2; anno++) {
                    col2 = document
                            .toDocPosition(annotationShapes[anno].getWpCommentStart());
                    col3 = document
                            .toDocPosition(annotationShapes[anno].getWpCommentEnd());
                    // keep both positions inside the body text
                    if (col2 >= bodyEnd) {
                        col2 = bodyEnd - 1;
                    } else if (col2 < 0) {
                        col2 = 0;
                    }
                    if (col3 >= bodyEnd) {
                        col3 = bodyEnd - 1;
                    } else if (col3 < 0) {
                        col3 = 0;
                    }
                    if (col2 > col3) {
                        long temp = col2;
                        col2 = col3;
                        col3 = temp;
                    }
                    annotationStarts[anno] = col2;
                    annotationEnds[anno] = col3;
                    breakPositions.add(col2);
                    breakPositions.add(col3);
                }
            }
        }
    }

    private void finishPosition(long pos, CellRef source) {
        breakPositions.remove(pos);
        resetTableFlag();
        openAnnotations(pos, source);
        writeAnnotationEnd(pos, source);
        writeAnnotationStartDone(pos);
    }

    private void splitAndWriteText(CellRef cellRef, long pos, String text) {
        orderedStyles = DocUtil.splitAtBreaks(text, pos, pos
                + text.length(), breakPositions);
        if (orderedStyles == null) {
            orderedStyles = new Vector();
        }
        if (orderedStyles.size() < 2) {
            orderedStyles.addElement(text);
        }
        resetTableFlag();
        writeSplitText(cellRef, pos);
        if (orderedStyles != null) {
            orderedStyles.clear();
        }
    }

    private void writeSplitText(CellRef cellRef, long pos) {
        int count = orderedStyles.size();
        for (int i = 0; i < count; i++) {
             String part = (String) orderedStyles.elementAt(i);
            if (i != 0) {
                 String prev = (String) orderedStyles.elementAt(i - 1);
                 int prevLen = prev.length();
                pos += prevLen;
            }
            openAnnotations(pos, cellRef);
            writeAnnotationEnd(pos, cellRef);
            writeAnnotationStartDone(pos);
            if (part.length() != 1 || part.charAt(0) != '\u0007') {
                writeTextTracked(cellRef, pos, part);
            }
        }
        resetTableFlag();
    }

    private void openAnnotations(long col,  CellRef sc) {
        boolean hasNested = false;
        for (int fieldNo = 0; fieldNo < annotationCount; fieldNo++) {
            if (annotationEndDone[fieldNo]) {
                continue;
            }
            if (col == annotationStarts[fieldNo]
                    && (col == annotationEnds[fieldNo] || col == annotationEnds[fieldNo] - 1)) {
                annotationEndDone[fieldNo] = true;
                annotationStartDone[fieldNo] = true;
                if (col == annotationEnds[fieldNo] - 1) {
                    hasNested = true;
                }
                // open annotation group
                rtfWriter.openGroup();
                writeCharProps(sc);
                // write comment ID and author
                writeAnnotationId(fieldNo);
                rtfWriter.openGroup();
                rtfWriter.writeControl("*");
                rtfWriter.writeControl("annotation");
                writeSolidObject(fieldNo);
                rtfWriter.closeGroup();
                rtfWriter.closeGroup();
            }
        }
        if (hasNested) {
            adjustAnnotationStart(col);
        }
    }

    private void adjustAnnotationStart(long col) {
        for (int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
            if (annotationEndDone[annotationIndex]) {
                continue;
            }
            if (col == annotationStarts[annotationIndex]
                    && col == annotationEnds[annotationIndex] - 2) {
                annotationStarts[annotationIndex]++;
            }
        }
    }

    private void writeAnnotationStartDone(long charOffset) {
        for (int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
            if (annotationStartDone[annotationIndex]) {
                continue;
            }
            if (charOffset == annotationStarts[annotationIndex]) {
                annotationStartDone[annotationIndex] = true;
                rtfWriter.openGroup();
                rtfWriter.writeControl("*");
                rtfWriter.writeControlValue("atrfstart ", annotationIndex);
                rtfWriter.closeGroup();
            }
        }
    }

    private void writeAnnotationEnd(long charOffset, CellRef sectionRef) {
        for (int annotationIndex = 0; annotationIndex < annotationCount; annotationIndex++) {
            if (annotationEndDone[annotationIndex]) {
                continue;
            }
            if (charOffset == annotationEnds[annotationIndex]
                    || charOffset == annotationEnds[annotationIndex] - 1) {
                annotationEndDone[annotationIndex] = true;
                rtfWriter.openGroup();
                writeCharProps(sectionRef);
                rtfWriter.openGroup();
                rtfWriter.writeControl("*");
                rtfWriter.writeControlValue("atrfend ", annotationIndex);
                rtfWriter.closeGroup();
                // write comment ID and author
                writeAnnotationId(annotationIndex);
                rtfWriter.openGroup();
                rtfWriter.writeControl("*");
                rtfWriter.writeControl("annotation");
                rtfWriter.openGroup();
                rtfWriter.writeControl("*");
                rtfWriter.writeControlValue("atnref ", annotationIndex);
                rtfWriter.closeGroup();
                // write the annotation content
                writeSolidObject(annotationIndex);
                rtfWriter.closeGroup();
                rtfWriter.closeGroup();
            }
        }
    }

    private void writeAnnotationId(int annotationIndex) {
        rtfWriter.openGroup();
        rtfWriter.writeControl("*");
        rtfWriter.writeControl("atnid");
        String authorInitials = "";
        SolidContentInterface docView = annotationShapes[annotationIndex]
                .getDataByPointer();
        RowSpanElement subModel = null;
        if (docView != null && docView instanceof TextContent) {
            subModel = ((TextContent) docView).getOrCreateModel();
        }
        if (subModel != null) {
            int startRow = subModel.getStartRow(document);
            TextLeaf creatorLeaf = (TextLeaf) cellSource
                    .getAt(startRow, 1);
            String creatorText = creatorLeaf.getText();
            try {
                int openBracketPos = creatorText.indexOf("[");
                int initialStart = openBracketPos + 1;
                int initialEnd = creatorText.length() - 2
                        - Integer.toString(annotationIndex + 1).length();
                if (initialStart < initialEnd && initialEnd <= creatorText.length()) {
                    authorInitials = creatorText.substring(initialStart,
                            initialEnd);
                }
            } catch (Exception exc) {
                ObjectLayouter.logException(exc);
            }
        }
        if (authorInitials != null) {
            rtfWriter.writeText(authorInitials);
        }
        rtfWriter.closeGroup();
        String cmtAuthor = "";
        if (annotationIndex < annotationCount) {
            cmtAuthor = document.getAuthors().lookupAuthor(
                    annotationShapes[annotationIndex].getWpCommentAuthor());
        }
        if (cmtAuthor == null) {
            cmtAuthor = "unKnown";
        }
        rtfWriter.openGroup();
        rtfWriter.writeControl("*");
        rtfWriter.writeControl("atnauthor");
        rtfWriter.writeText(cmtAuthor);
        rtfWriter.closeGroup();
        rtfWriter.writeControl("chatn");
    }

}
