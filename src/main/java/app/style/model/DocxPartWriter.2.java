package app.style.model;

import app.attrs.ParagraphLeaf;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.doc.model.CellRef;
import app.attrs.FtRangeAttr;
import app.export.html.ColorParser;
import app.export.html.FieldState;
import doc.parse.rtf.ResourceMap;
import app.office.io.BitFlags;
import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.style2.SprmUtil;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Vector;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.QName;
import org.milato.io.EXMLWriter;

public class DocxPartWriter extends DocumentContext {
    private boolean hasFootnotes;
    private int bookmarkId;
    private int fieldBeginId;
    private Vector anchors;
    private Vector oleObjects;

    private FieldState currentField;
    private int columnCount;
    private Vector childContainers;

    private CellRef baseAttributes;
    private CellRef currentStyle;
    private float fontScale;
    private boolean charUnits;
    private boolean ctrlPropsPending;
    private int idCounter;
    private ArrayList deferredParagraphs;
    private boolean hasPendingText;

    private ResourceMap textBuffer;

    private Object[] cellValues;

    private String[] styleNames;

    public ISolidObject currentShape;
    public boolean compatMode;

    private boolean alignAllowed;

    private long clipStart;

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
        if (ColorParser.isNotEmpty(breakType)) {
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
        this.currentStyle = ftRangeAttr.getAttributes();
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
                fontRef = textLeaf.getAttributes();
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
            short[] sprms = fontRef.getSprms(this.cellStyle);
            if (SprmUtil.hasFlag(sprms, -319, 64)) {
                Element el = this.addDrawingElement(element, "widowControl");
                if (!this.textRange.isWidowControl(fontRef)) {
                    el.addAttribute("val", "0");
                }
            }
            if (SprmUtil.hasFlag(sprms, -319, 1024)) {
                Element el = this.addDrawingElement(element, "suppressLineNumbers");
                if (!this.textRange.isSuppressLineNumbers(fontRef)) {
                    el.addAttribute("val", "0");
                }
            }
            if (SprmUtil.hasFlag(sprms, -319, 2048)) {
                Element el = this.addDrawingElement(element, "suppressAutoHyphens");
                if (!this.textRange.isSuppressAutoHyphens(fontRef)) {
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
                if (!this.textRange.isOverflowPunct(fontRef)) {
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
                if (this.textRange.getParagraphDirection(fontRef) != 1) {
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
                float spaceBefore = this.textRange.getSpaceBeforeValue(fontRef);
                if (spaceBefore < 0.0f) {
                    spaceBefore = 0.0f;
                }
                if (this.textRange.isSpaceBeforeInLines(fontRef)) {
                    beforeLines = Integer.toString((int)(spaceBefore * 100.0f));
                    if (this.charUnits) {
                        before = beforeLines;
                    } else {
                        before = Integer.toString(Math.round(spaceBefore * this.getFontSize() * 20.0f));
                    }
                } else {
                    before = Integer.toString((int)(spaceBefore * 20.0f));
                    if (this.textRange.isSpaceBeforeInLines(this.baseAttributes)) {
                        beforeLines = "0";
                    }
                }
            }
            if (SprmUtil.contains(sprms, -323)) {
                flag = 1;
                float spaceAfter = this.textRange.getSpaceAfterValue(fontRef);
                if (spaceAfter < 0.0f) {
                    spaceAfter = 0.0f;
                }
                if (this.textRange.isSpaceAfterInLines(fontRef)) {
                    afterLines = Integer.toString((int)(spaceAfter * 100.0f));
                    if (this.charUnits) {
                        after = afterLines;
                    } else {
                        after = Integer.toString(Math.round(spaceAfter * this.getFontSize() * 20.0f));
                    }
                } else {
                    after = Integer.toString((int)(spaceAfter * 20.0f));
                    if (this.textRange.isSpaceAfterInLines(this.baseAttributes)) {
                        afterLines = "0";
                    }
                }
            }
            if (SprmUtil.contains(sprms, -309)) {
                flag = 1;
                if (this.textRange.isBeforeAutoSpacing(fontRef)) {
                    beforeAutoSpacing = "1";
                } else {
                    beforeAutoSpacing = "0";
                }
            }
            if (SprmUtil.contains(sprms, -308)) {
                flag = 1;
                if (this.textRange.isAfterAutoSpacing(fontRef)) {
                    afterAutoSpacing = "1";
                } else {
                    afterAutoSpacing = "0";
                }
            }
            if ((SprmUtil.contains(sprms, -322) || SprmUtil.contains(sprms, -321)) && this.currentShape != null && this.currentShape.hasSmartChangeLineSpacing()) {
                float factor;
                int spacingRule = this.textRange.getLineSpacingRule(fontRef);
                float lineSpacing = this.textRange.getLineSpacingValue(fontRef);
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
                leftInChars = this.textRange.isLeftIndentInChars(fontRef);
                leftIndent = this.textRange.getLeftIndent(fontRef);
            }
            if (SprmUtil.contains(sprms, -325)) {
                int specialFlag = 1;
                boolean specialInChars = this.textRange.isSpecialIndentInChars(fontRef);
                float specialIndent = this.textRange.getSpecialIndent(fontRef);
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
                                if (this.textRange.isLeftIndentInChars(this.baseAttributes)) {
                                    String leftCharsText = "0";
                                }
                            }
                        } else {
                            Integer.toString(hanging);
                            if (this.textRange.isLeftIndentInChars(this.baseAttributes)) {
                                String leftCharsText = "0";
                            }
                        }
                    } else {
                        int hanging = (int)(specialIndent * 20.0f);
                        Integer.toString(hanging);
                        if (this.textRange.isSpecialIndentInChars(this.baseAttributes)) {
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
                                if (this.textRange.isLeftIndentInChars(this.baseAttributes)) {
                                    String leftCharsText = "0";
                                }
                            }
                        } else {
                            float baseLeft = this.textRange.getLeftIndent(this.baseAttributes);
                            if (this.textRange.isLeftIndentInChars(this.baseAttributes)) {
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
                            if (this.textRange.isLeftIndentInChars(this.baseAttributes)) {
                                String leftCharsText = "0";
                            }
                        }
                    } else if (this.textRange.getSpecialIndentType(this.baseAttributes) == 2) {
                        float baseLeft = this.textRange.getLeftIndent(this.baseAttributes);
                        if (this.textRange.isLeftIndentInChars(this.baseAttributes)) {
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
                        if (this.textRange.isSpecialIndentInChars(this.baseAttributes)) {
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
                    indentValue = this.textRange.getLeftIndent(fontRef);
                }
                if (SprmUtil.contains(sprms, -325)) {
                    int indent;
                    boolean specialInChars = this.textRange.isSpecialIndentInChars(fontRef);
                    float specialIndent = this.textRange.getSpecialIndent(fontRef);
                    if (specialInChars) {
                        indent = Math.round(specialIndent * this.getSpaceBefore() * 12700.0f);
                    } else {
                        indent = (int)(specialIndent * 12700.0f);
                    }
                    if (this.textRange.getSpecialIndentType(fontRef) == 2) {
                        if (needIndent) {
                            this.writeLeftIndent(element, indentValue + specialIndent);
                        } else {
                            this.writeLeftIndent(element, this.textRange.getLeftIndent(fontRef) + specialIndent);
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
                        indentValue += this.textRange.getSpecialIndent(fontRef);
                    }
                    this.writeLeftIndent(element, indentValue);
                }
            }
            if (SprmUtil.contains(sprms, -329) && this.textRange.isAlignmentApplied(this.currentStyle)) {
                int alignValue = this.textRange.getAlignment(fontRef);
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
                int textDirValue = this.textRange.getTextDirection(fontRef);
                if (textDirValue > 0 && textDirValue < 5) {
                    Element el = this.addDrawingElement(element, "textDirection");
                    el.addAttribute("val", ColorNames.textDirections[textDirValue]);
                }
            }
            if (this.compatMode && this.textRange.getFontAlignment(fontRef) == 1) {
                Element el = this.addDrawingElement(element, "textAlignment");
                el.addAttribute("val", ColorNames.textAlignments[2]);
            } else if (SprmUtil.contains(sprms, -317)) {
                int alignCode = this.textRange.getFontAlignment(fontRef);
                if (alignCode >= 0 && alignCode <= 4) {
                    Element alignElement = this.addDrawingElement(element, "textAlignment");
                    alignElement.addAttribute("val", ColorNames.textAlignments[alignCode]);
                }
            }
            if (SprmUtil.contains(sprms, -328)) {
                Element el = this.addDrawingElement(element, "outlineLvl");
                int outlineLevel = this.textRange.getOutlineLevel(fontRef);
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

}
