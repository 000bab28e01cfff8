package app.export.html;

import app.format2.CellStyle2;
import app.format2.IntList;
import app.doc.util.EditorHelper;
import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.export.style.StyleNames;
import app.drawing.reader.ObjectLayouter;
import app.grid.view.cell.SheetLayout;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.editor.input.TextContent;
import app.wp.model.core.CellRef;
import app.wp.model.core.DocumentModel;
import app.wp.model.core.TextRun;
import game.commonkit.CellAttributes;
import game.commonkit.PathUtil;
import emo.commonkit.font.GeneralUtils;
import emo.doors.DoorData;
import emo.doors.ImageData;
import emo.doors.IntObjectTable;
import emo.doors.MergedRange;
import emo.doors.RangeInfo;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.SystemFlags;
import java.io.File;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

import sun.text.IntHashtable;

public class SheetHtmlExporter {
    private SpreadsheetView workbook;
    protected SheetModel2 sheet;
    private ExportContext xmlContext;
    private static final int MAX_COMMENT_LINES_LIMIT = 5000;
    private static final int TEXT_TRANSLATION_COMMENT = 49;
    private int commentCount;
    private BackgroundWriter colorPalette;
    private StringBuffer styleBuffer = new StringBuffer();
    private IntObjectTable styleTable2;
    private IntList commentList;
    private IntObjectTable cellCache = new IntObjectTable(20);
    private IntHashtable cellKeys;
    private Vector mergedRanges;
    private DoorData currentSheet;
    private int pageWidth;
    private int columnCount;
    private IntObjectTable commentIndexTable;
    private boolean bodyWritten;
    private int rowIndex;
    private int[] rowHeights;
    private int[] columnWidths;
    private boolean gridVisible;
    private RangeInfo rangeInfo;
    private boolean rightToLeft;
    private int alignIndex;

    private void writeBody(Element root, Element head) {
        ((SheetLayout) sheet.getLayout()).prepare();
        commentList = null;
        commentIndexTable = null;
        commentCount = 0;
        pageWidth = workbook.getRowCount(sheet, -1, -1);
        columnCount = workbook.getColumnCount(sheet, -1, -1);
        if (SystemFlags.sizeLimited) {
            if (pageWidth > 65535) {
                pageWidth = 65536;
            }
            if (columnCount > 255) {
                columnCount = 256;
            }
        }
        int[] shapeIds = (int[]) currentSheet.getProperty(201, 43);
        if (shapeIds != null && shapeIds.length != 0) {
            if (colorPalette == null) {
                colorPalette = new BackgroundWriter(1, xmlContext, this);
                colorPalette.init();
            } else {
                colorPalette.reset(1, xmlContext, this);
            }
            if (pageWidth == 0) {
                pageWidth = 1;
            }
            if (columnCount == 0) {
                columnCount = 1;
            }
        }
        collectStyles(currentSheet);
        mergedRanges = null;
        Vector ranges = sheet.getMergedRanges();
        if (ranges != null) {
            mergedRanges = (Vector) ranges.clone();
        }
        cellKeys = new IntHashtable();
        for (int i = mergedRanges == null ? -1 : mergedRanges.size() - 1; i >= 0; i--) {
            MergedRange range = (MergedRange) mergedRanges.elementAt(i);
            int startRow = range.getStartRow();
            int startColumn = range.getStartColumn();
            if (range.getEndRow() - startRow <= 1000 || range.getEndColumn() - startColumn <= 100) {
                cellKeys.put(startRow * 100000 + startColumn, 1);
            }
        }
        Element body = root.addElement("body");
        body.addAttribute("vlink", "purple");
        int styleIndex = sheet.getDefaultStyleIndex();
        if (styleIndex >= 0) {
            body.addAttribute("class", getStyleClass((CellStyle2) styleTable2.get(styleIndex), false));
        }
        ImageData image = (ImageData) currentSheet.getAt(201, 26);
        if (image != null) {
            String path = image.getPath();
            if (!PathUtil.isValid(path)) {
                path = PathUtil.resolvePath(image, 3);
            }
            if (new File(path).exists()) {
                body.addAttribute("background", xmlContext.toUrl(path, false));
            }
        }
        writeTable(body.addElement("table"));
        cellKeys = null;
        if (commentList != null) {
            Element commentDiv = body.addElement("DIV");
            writeComments(commentDiv);
            // only the list header was written, so there is nothing to show
            if (commentDiv.elements().size() == 1) {
                body.remove(commentDiv);
            }
        }
        if (colorPalette != null) {
            colorPalette.writeHead(head, currentSheet);
            colorPalette.finish();
        }
    }

    private void writeComments(Element div) {
        DefaultIValue cAttr = new DefaultIValue();
        cAttr.addAttribute("mso-element", "comment-list");
        div.add(new CompoundAttribute("STYLE", cAttr));
        Element ifElement1 = div.addIFElement("[if !supportAnnotations]", (short)15);
        Element hrElement = ifElement1.addElement("hr");
        hrElement.addAttribute("class", "msocomhide");
        hrElement.addAttribute("align", "left");
        hrElement.addAttribute("size", "1");
        hrElement.addAttribute("width", "33%");
        QName shAttr = new QName("SHAPE", xmlContext.namespace);
        Element dElement1;
        int count = commentList.size();
        for (int i = 0; i < count; ++i) {
            int cellIndex = commentList.get(i);
            int index = findCommentIndex(cellIndex);
            if (index == -1) continue;
            String commentIndex = cachedIntString(index);
            ISolidObject object = (ISolidObject)currentSheet.getAt(TEXT_TRANSLATION_COMMENT, cellIndex);
            dElement1 = div.addElement("DIV");
            cAttr = new DefaultIValue();
            cAttr.addAttribute("mso-element", "comment");
            dElement1.add(new CompoundAttribute("STYLE", cAttr));
            Element ifElement = dElement1.addIFElement("[if !supportAnnotations]", (short)15);
            ifElement = ifElement.addElement("DIV");
            String comId = "_com_" + commentIndex;
            String spId = "_anchor_" + commentIndex;
            ifElement.addAttribute("id", comId);
            ifElement.addAttribute("class", "msocomtxt");
            styleBuffer.setLength(0);
            styleBuffer.append("msoCommentShow('");
            styleBuffer.append(comId).append("','").append(spId).append("')");
            ifElement.addAttribute("onmouseover", styleBuffer.toString());
            ifElement.addAttribute("onmouseout", "msoCommentHide('" + comId + "')");
            ifElement.addAttribute("language", "JavaScript");
            ifElement.addIFElement("", (short)19);
            Element dDiv = ifElement.addElement("DIV");
            Element aEle = dDiv.addIFElement("[if !supportAnnotations]", (short)15);
            aEle = aEle.addElement("a");
            aEle.addAttribute("class", "msocomhide");
            aEle.addAttribute("HRef", "#_msoanchor_" + commentIndex);
            aEle.addAttribute("Name", "_msocom_" + commentIndex);
            aEle.addText("[" + commentIndex + "]");
            Element spEle = dDiv.addElement("SPAN");
            DefaultIValue sattr = new DefaultIValue();
            sattr.addAttribute("mso-ignore", "vglayout");
            spEle.add(new CompoundAttribute("STYLE", sattr));
            Vector v = collectCommentRuns(object);
            colorPalette.writeShape(workbook.getEnvironment().getGraphicsContext(), spEle, object, false, pageWidth - 2, 0);
            Element shap = spEle.addElement("DIV");
            shap.addAttribute(shAttr, colorPalette.getShapeId(object.getColumnNumber()));
            DefaultIValue dft = new DefaultIValue();
            dft.addAttribute("padding", ".75pt 0pt 0pt .75pt");
            dft.addAttribute("text-align", StyleNames.getAlign(OfficeConstants.horizontalAlignments, alignIndex));
            shap.add(new CompoundAttribute("STYLE", dft));
            shap.addAttribute("class", "shape");
            this.writeCommentText(shap, v, object);
            ifElement.addIFElement("[if !supportAnnotations]", (short)18);
        }
    }

    private int findCommentIndex(int cellIndex) {
        if (this.commentIndexTable != null) {
            Object value = this.commentIndexTable.get(cellIndex);
            if (value != null) {
                return (Integer) value;
            }
        }
        return -1;
    }

    private Vector collectCommentRuns(ISolidObject object) {
        if (object == null) return null;
        SolidContentInterface sci = object.getDataByPointer();
        if (!(sci instanceof TextContent)) return null;
        TextContent textContent = (TextContent)sci;
        RowSpanElement te = textContent.getElement();
        DocumentModel document = EditorHelper.getInstance().getEditor(currentSheet, 12).getDocument();
        int start = te.getStartParagraph(document);
        int end = te.getEndParagraph(document);
        Vector<TextRun> v = new Vector<TextRun>(2);
        FtRangeAttr ra = null;
        if (end == start + 1) {
            Object[] objs = currentSheet.getRunArray(start);
            int count = currentSheet.getRunCount(start) - 1;
            if (count < 1) return null;
            if (count != 1) {
                int j = 1;
                int length = objs.length;
                while (j < length) {
                    if (objs[j] != null) {
                        v.add((TextRun)objs[j]);
                    }
                    ++j;
                }
            } else {
                String text = ((TextRun)objs[1]).getText();
                if (text.length() == 1 && (text.endsWith(String.valueOf('\n')) || text.endsWith(String.valueOf('\r')))) {
                    return null;
                }
                v.add((TextRun)objs[1]);
            }
            ra = (FtRangeAttr)objs[0];
        } else if (end > start) {
            int row = start;
            while (row < end) {
                Object[] objs = currentSheet.getRunArray(row);
                if (objs != null) {
                    if (ra == null) {
                        ra = (FtRangeAttr)objs[0];
                    }
                    int j = 1;
                    int length = objs.length;
                    while (j < length) {
                        if (objs[j] != null) {
                            v.add((TextRun)objs[j]);
                        }
                        ++j;
                    }
                }
                ++row;
            }
        }
        int rowContent = 0;
        int columnContent = 0;
        if (ra != null) {
            AttrStyleManager manager;
            if (SprmUtil.hasAttr(ra, -329, document)) {
                manager = (AttrStyleManager)document.getAttrManager();
                rowContent = manager.getAlignment(ra);
            }
            columnContent = CellAttributes.getColumnContent(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib());
            rowContent = rowContent == 4 ? 7 : rowContent;
            columnContent = columnContent == 4 ? 7 : columnContent;
        }
        int r = CellAttributes.getRowContent(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib());
        if ((r == 1 || r == 3) && rowContent != 3) {
            rowContent = 3;
        }
        this.setCurrentRow(rowContent);
        this.setCurrentColumn(columnContent);
        return v;
    }

    private void writeCommentText(Element parent, Vector v, ISolidObject object) {
        SolidContentInterface sci = object.getDataByPointer();
        if (!(sci instanceof TextContent)) return;
        if (v == null) return;
        DocumentModel document = EditorHelper.getInstance().getEditor(currentSheet, 12).getDocument();
        int count = v.size();
        int i = 0;
        while (i < count) {
            int lineIndex;
            TextRun textRun = (TextRun)v.elementAt(i);
            CellRef cr = textRun.getAttributes();
            AttrStyleManager manager = (AttrStyleManager)document.getAttrManager();
            if (manager.isHidden(cr)) {
                ++i;
                continue;
            }
            String text = textRun.getText();
            if (text == null || text.length() == 0) {
                ++i;
                continue;
            }
            String[] lines = ObjectLayouter.splitText(text);
            if (lines == null || lines.length == 0) {
                ++i;
                continue;
            }
            int length = lines.length;
            if (length > MAX_COMMENT_LINES_LIMIT) {
                Element fontElement = parent.addElement("font");
                parent.setIgnoreFormat(true);
                char chr = text.charAt(0);
                CellStyle2 style = getTextStyle(manager, cr, GeneralUtils.isEastAsianChar(chr));
                String fontKey = this.getFontId(style);
                fontElement.addAttribute("class", fontKey);
                Element fontParent = fontElement;
                if (manager.getCaseType(cr) == 2) {
                    fontElement.addAttribute("STYLE", "text-transform:uppercase");
                }
                if (!style.strikeout || style.strikeoutType <= 0) {
                    if (style.hasScript) {
                        if (style.scriptType == 1) {
                            fontParent = fontElement.addElement("SUP");
                        } else if (style.scriptType == 2) {
                            fontParent = fontElement.addElement("SUB");
                        }
                    }
                } else {
                    fontParent = fontElement.addElement("S");
                    if (style.hasScript) {
                        if (style.scriptType == 1) {
                            fontParent = fontParent.addElement("SUP");
                        } else if (style.scriptType == 2) {
                            fontParent = fontParent.addElement("SUB");
                        }
                    }
                }
                int start = 0;
                if (text.indexOf(11) != -1) {
                    text = text.replace('\u000b', '\n');
                }
                if ((lineIndex = text.indexOf(13)) != -1) {
                    text = text.substring(start, lineIndex);
                }
                lineIndex = text.indexOf(10);
                while (lineIndex != -1) {
                    String part = text.substring(start, lineIndex);
                    if (part.length() != 0) {
                        fontParent.addText(part);
                    }
                    fontParent.addElement("BR");
                    start = lineIndex + 1;
                    lineIndex = text.indexOf(10, start);
                }
                if (start < text.length()) {
                    fontParent.addText(text.substring(start));
                }
            } else {
                lineIndex = 0;
                while (lineIndex < length) {
                    Element fontElement = parent.addElement("font");
                    parent.setIgnoreFormat(true);
                    String line = lines[lineIndex];
                    if (line == null || line.length() == 0) {
                        ++lineIndex;
                        continue;
                    }
                    char chr = line.charAt(0);
                    CellStyle2 style = getTextStyle(manager, cr, GeneralUtils.isEastAsianChar(chr));
                    String fontKey = this.getFontId(style);
                    fontElement.addAttribute("class", fontKey);
                    Element fontParent = fontElement;
                    if (manager.getCaseType(cr) == 2) {
                        fontElement.addAttribute("STYLE", "text-transform:uppercase");
                    }
                    if (!style.strikeout || style.strikeoutType <= 0) {
                        if (style.hasScript) {
                            if (style.scriptType == 1) {
                                fontParent = fontElement.addElement("SUP");
                            } else if (style.scriptType == 2) {
                                fontParent = fontElement.addElement("SUB");
                            }
                        }
                    } else {
                        fontParent = fontElement.addElement("S");
                        if (style.hasScript) {
                            if (style.scriptType == 1) {
                                fontParent = fontParent.addElement("SUP");
                            } else if (style.scriptType == 2) {
                                fontParent = fontParent.addElement("SUB");
                            }
                        }
                    }
                    if (GeneralUtils.isSymbolFont(manager.getFont(cr))) {
                        // symbol fonts keep only the low 12 bits of each character
                        char[] txt = line.toCharArray();
                        if (txt != null) {
                            for (int j = 0; j < txt.length; ++j) {
                                txt[j] = (char)(txt[j] & 0xfff);
                            }
                            line = new String(txt);
                        }
                    }
                    int start = 0;
                    if (line.indexOf(11) != -1) {
                        line = line.replace('\u000b', '\n');
                    }
                    int lineIndex2 = line.indexOf(13);
                    if (lineIndex2 != -1) {
                        line = line.substring(start, lineIndex2);
                    }
                    lineIndex2 = line.indexOf(10);
                    while (lineIndex2 != -1) {
                        String part = line.substring(start, lineIndex2);
                        if (part.length() != 0) {
                            fontParent.addText(part);
                        }
                        fontParent.addElement("BR");
                        start = lineIndex2 + 1;
                        lineIndex2 = line.indexOf(10, start);
                    }
                    if (start < line.length()) {
                        fontParent.addText(line.substring(start));
                    }
                    ++lineIndex;
                }
            }
            ++i;
        }
    }

    protected boolean writeObjectText(Element parent, ISolidObject object, SheetModel2 sheet) {
        SolidContentInterface sci = object.getDataByPointer();
        if (!(sci instanceof TextContent)) return true;
        TextContent textContent = (TextContent)sci;
        RowSpanElement te = textContent.getElement();
        DocumentModel document = EditorHelper.getInstance().getEditor(currentSheet, 12).getDocument();
        int start = te.getStartParagraph(document);
        int end = te.getEndParagraph(document);
        Vector<TextRun> v = new Vector<TextRun>(2);
        FtRangeAttr ra = null;
        if (end == start + 1) {
            Object[] objs = currentSheet.getRunArray(start);
            int count = currentSheet.getRunCount(start) - 1;
            if (count < 1) return false;
            if (count != 1) {
                int j = 1;
                int length = objs.length;
                while (j < length) {
                    if (objs[j] != null) {
                        v.add((TextRun)objs[j]);
                    }
                    ++j;
                }
            } else {
                String text = ((TextRun)objs[1]).getText();
                if (text.length() == 1 && (text.endsWith(String.valueOf('\n')) || text.endsWith(String.valueOf('\r')))) {
                    return false;
                }
                v.add((TextRun)objs[1]);
            }
            ra = (FtRangeAttr)objs[0];
        } else if (end > start) {
            int row = start;
            while (row < end) {
                Object[] objs = currentSheet.getRunArray(row);
                if (objs != null) {
                    if (ra == null) {
                        ra = (FtRangeAttr)objs[0];
                    }
                    int j = 1;
                    int length = objs.length;
                    while (j < length) {
                        if (objs[j] != null) {
                            v.add((TextRun)objs[j]);
                        }
                        ++j;
                    }
                }
                ++row;
            }
        }
        int rowContent = 0;
        int columnContent = 0;
        if (ra != null) {
            AttrStyleManager manager;
            if (SprmUtil.hasAttr(ra, -329, document)) {
                manager = (AttrStyleManager)document.getAttrManager();
                rowContent = manager.getAlignment(ra);
            }
            columnContent = CellAttributes.getColumnContent(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib());
            rowContent = rowContent == 4 ? 7 : rowContent;
            columnContent = columnContent == 4 ? 7 : columnContent;
        }
        int r = CellAttributes.getRowContent(object.getShareAttLib(), object.getTextAttRow(), object.getTextAttLib());
        if ((r == 1 || r == 3) && rowContent != 3) {
            rowContent = 3;
        }
        this.setCurrentRow(rowContent);
        this.setCurrentColumn(columnContent);
        int count = v.size();
        int i = 0;
        while (i < count) {
            int lineIndex;
            AttrStyleManager manager;
            TextRun textRun = v.elementAt(i);
            CellRef cr = textRun.getAttributes();
            manager = (AttrStyleManager)document.getAttrManager();
            if (manager.isHidden(cr)) {
                ++i;
                continue;
            }
            String text = textRun.getText();
            if (text == null || text.length() == 0) {
                ++i;
                continue;
            }
            String[] lines = ObjectLayouter.splitText(text);
            if (lines == null || lines.length == 0) {
                ++i;
                continue;
            }
            int length = lines.length;
            if (length > MAX_COMMENT_LINES_LIMIT) {
                Element fontElement = parent.addElement("font");
                parent.setIgnoreFormat(true);
                char chr = text.charAt(0);
                CellStyle2 style = getParagraphTextStyle(manager, cr, GeneralUtils.isEastAsianChar(chr), manager.getRangeSize(ra));
                String fontKey = this.getFontId(style);
                fontElement.addAttribute("class", fontKey);
                Element fontParent = fontElement;
                if (style.strikeout && style.strikeoutType > 0) {
                    fontParent = fontElement.addElement("S");
                    if (style.hasScript) {
                        if (style.scriptType == 1) {
                            fontParent = fontParent.addElement("SUP");
                        } else if (style.scriptType == 2) {
                            fontParent = fontParent.addElement("SUB");
                        }
                    }
                } else if (style.hasScript) {
                    if (style.scriptType == 1) {
                        fontParent = fontElement.addElement("SUP");
                    } else if (style.scriptType == 2) {
                        fontParent = fontElement.addElement("SUB");
                    }
                }
                int start2 = 0;
                if (text.indexOf(11) != -1) {
                    text = text.replace('\u000b', '\n');
                }
                if ((lineIndex = text.indexOf(13)) != -1) {
                    text = text.substring(start2, lineIndex);
                }
                lineIndex = text.indexOf(10);
                while (lineIndex != -1) {
                    String part = text.substring(start2, lineIndex);
                    if (part.length() != 0) {
                        fontParent.addText(part);
                    }
                    fontParent.addElement("BR");
                    start2 = lineIndex + 1;
                    lineIndex = text.indexOf(10, start2);
                }
                if (start2 < text.length()) {
                    fontParent.addText(text.substring(start2));
                }
            } else {
                lineIndex = 0;
                while (lineIndex < length) {
                    Element fontElement = parent.addElement("font");
                    parent.setIgnoreFormat(true);
                    String line = lines[lineIndex];
                    if (line == null || line.length() == 0) {
                        ++lineIndex;
                        continue;
                    }
                    char chr = line.charAt(0);
                    CellStyle2 style = getParagraphTextStyle(manager, cr, GeneralUtils.isEastAsianChar(chr), manager.getRangeSize(ra));
                    String fontKey = this.getFontId(style);
                    fontElement.addAttribute("class", fontKey);
                    Element fontParent = fontElement;
                    if (style.strikeout && style.strikeoutType > 0) {
                        fontParent = fontElement.addElement("S");
                        if (style.hasScript) {
                            if (style.scriptType == 1) {
                                fontParent = fontParent.addElement("SUP");
                            } else if (style.scriptType == 2) {
                                fontParent = fontParent.addElement("SUB");
                            }
                        }
                    } else if (style.hasScript) {
                        if (style.scriptType == 1) {
                            fontParent = fontElement.addElement("SUP");
                        } else if (style.scriptType == 2) {
                            fontParent = fontElement.addElement("SUB");
                        }
                    }
                    if (GeneralUtils.isSymbolFont(manager.getFont(cr))) {
                        // symbol fonts keep only the low 12 bits of each character
                        char[] txt = line.toCharArray();
                        if (txt != null) {
                            for (int j = 0; j < txt.length; ++j) {
                                txt[j] = (char)(txt[j] & 0xfff);
                            }
                            line = new String(txt);
                        }
                    }
                    int start2 = 0;
                    if (line.indexOf(11) != -1) {
                        line = line.replace('\u000b', '\n');
                    }
                    int lineIndex2 = line.indexOf(13);
                    if (lineIndex2 != -1) {
                        line = line.substring(start2, lineIndex2);
                    }
                    lineIndex2 = line.indexOf(10);
                    while (lineIndex2 != -1) {
                        String part = line.substring(start2, lineIndex2);
                        if (part.length() != 0) {
                            fontParent.addText(part);
                        }
                        fontParent.addElement("BR");
                        start2 = lineIndex2 + 1;
                        lineIndex2 = line.indexOf(10, start2);
                    }
                    if (start2 < line.length()) {
                        fontParent.addText(line.substring(start2));
                    }
                    ++lineIndex;
                }
            }
            ++i;
        }
        return true;
    }
}
