package app.export.html;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.io.HTMLWriter;
import org.milato.tree.CompoundAttribute;
import org.milato.tree.DefaultIValue;

import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.drawing.reader.ObjectLayouter;
import app.export.text.BitFlags;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.numfmt.FormatHelper;
import app.richtext.model.core.DocumentModel;
import app.richtext.model.core.TextRun;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import game.commonkit.CellAttributes3;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;

public class SheetHtmlExporter {
    private int columnCount;
    private SpreadsheetView workbook;  //工作簿
    private SheetFlags styleTable;
    protected SheetModel2 sheet;    //当前工作表
    private DoorData currentSheet;
    private IntObjectTable styleTable2;
    private IntObjectTable borderCache;
    private HashMap addCommentScript;
    private StringBuffer styleBuffer = new StringBuffer();
    private DocumentModel colorMap;
    private CellFormat cursor;
    protected int currentRow;
    protected int currentColumn;
    protected int colSpan;
    private CellRange[] anchors;
    private IntObjectTable cacheTable = new IntObjectTable(20);
    private StringBuffer textBuffer = new StringBuffer();
    private int maxLevel; //剩余的宽度px

    /**
     * 单元格宽度
     */
    private int[] columnWidths;
    private AttrTable sheetData;
    private boolean expandColumns;
    private Vector fontList;
    private Vector cellStyles;
    private CellStyle2 baseStyle;
    private Vector cellValues;
    private int charWidth = 28;

    /**
     * 决定右侧的格子是否可以进行合并
     * @param currentRow    当前行
     * @param currentColumn 当前列
     * @return 是否可以进行合并操作
     */
    private boolean canMergeRight(int currentRow, int currentColumn) {
        // 16383 is the last column index allowed here, so a cell in that column has nothing to its
        // right to merge with.
        if (currentColumn + 1 > 16383) {
            return false;
        }
        CellStyle2 current, next;
        int styleAt = sheet.getStyleIndex(currentRow, currentColumn);
        current = (CellStyle2) styleTable2.get(styleAt);
        CellData nextCell = null;
        nextCell = sheet.getCell(currentRow, currentColumn + 1);
        if (nextCell != null) {
            // 右侧单元格已有内容时不能合并
            if (nextCell.getValue() != null) {
                return false;
            }
            next = (CellStyle2) styleTable2.get(sheet.getStyleIndex(currentRow, currentColumn + 1));
        } else {
            next = (CellStyle2) styleTable2.get(sheet.getStyleIndex(currentRow, currentColumn + 1));
        }
        // A cell listed in column set [1] of this row's entry, on either side of the pair, blocks
        // the merge.
        if (addCommentScript != null && addCommentScript.size() > 0) {
            IntList[] rowData = (IntList[]) addCommentScript.get(currentRow);
            if (rowData != null && (containsColumn(rowData[1], currentColumn) || containsColumn(rowData[1], currentColumn + 1))) {
                return false;
            }
        }
        // A cell with no style can merge only when the right cell is empty and has no special
        // formatting.
        if (current == null) {
            if ((nextCell == null || nextCell.getValue() == null)
                && !hasSpecialFormat(next)) {
                return true;
            }
            return false;
        }

        // Wrapped text, or horizontalAlign 3, keeps the text inside its own cell.
        if (current.wrapText || current.horizontalAlign == 3) {
            return false;
        }
        if (next == null) {
            if (hasSpecialFormat(current)) {
                return false;
            } else {
                return true;
            }
        }
        // Fill and top and bottom borders must match, or the merged cell would show a break in
        // them.
        if (current.hasPattern != next.hasPattern || current.patternType != next.patternType) {
            return false;
        }
        if (current.topBorder != next.topBorder || current.topBorderColor != next.topBorderColor || current.topBorderWidth != next.topBorderWidth) {
            return false;
        }
        if (current.bottomBorder != next.bottomBorder || current.bottomBorderColor != next.bottomBorderColor || current.bottomBorderWidth != next.bottomBorderWidth) {
            return false;
        }
        // With no border between the two cells the merge is allowed at once.
        if (!(current.rightBorder || next.leftBorder)) {
            return true;
        }
        if (current.rightBorder != next.rightBorder || current.rightBorderColor != next.rightBorderColor
            || current.rightBorderWidth != next.rightBorderWidth) {
            return false;
        }

        // A visible left border on the right cell would be lost by merging, so the merge is
        // refused.
        if (next.leftBorder && next.leftBorderColor > -1 && next.leftBorderWidth > 0.0f) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when the style would show up on its own even with no text: wrap, a visible
     * border (color not -1 and width above 0), or a pattern that has an attribute in sheetData.
     */
    private boolean hasSpecialFormat(CellStyle2 style) {
        if (style == null) {
            return false;
        }
        if (style.wrapText) {
            return true;
        }
        if (style.rightBorder && style.rightBorderColor != -1 && style.rightBorderWidth > 0.0f) {
            return true;
        }
        if (style.leftBorder && style.leftBorderColor != -1 && style.leftBorderWidth > 0.0f) {
            return true;
        }
        if (style.topBorder && style.topBorderColor != -1 && style.topBorderWidth > 0.0f) {
            return true;
        }
        if (style.bottomBorder && style.bottomBorderColor != -1 && style.bottomBorderWidth > 0.0f) {
            return true;
        }
        if (style.hasPattern && style.patternType > 0) {
            if (CellAttributes3.hasAttribute(sheetData, 268435479, style.patternType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits text at '\n' and adds a BR after each piece. Text is added in the unformatted mode
     * only when the piece has no space and needs no quoting.
     */
    private void addTextWithBreaks(Element cellElement, String displayedText) {
        // 10 is the character code of '\n'.
        int searchStart = 10;
        int newlineIndex = displayedText.indexOf(searchStart);

        if (newlineIndex < 0) {
            if (displayedText.indexOf(32) == -1 && !BitFlags.needsQuoting(displayedText)) {
                cellElement.addText(displayedText, false);
            } else {
                cellElement.addText(displayedText);
            }

            return;
        }

        // The index is moved past the newline after the substring is taken, so the next search
        // starts after it.
        String line = displayedText.substring(0, newlineIndex++);

        if (line.indexOf(32) == -1 && !BitFlags.needsQuoting(line)) {
            cellElement.addText(line, false);
        } else {
            cellElement.addText(line);
        }

        cellElement.addElement("BR");

        for (;;) {
            searchStart = newlineIndex;
            newlineIndex = displayedText.indexOf('\n', searchStart);

            if (newlineIndex < 0) {
                line = displayedText.substring(searchStart);

                if (line.indexOf(32) == -1 && !BitFlags.needsQuoting(line)) {
                    cellElement.addText(line, false);
                } else {
                    cellElement.addText(line);
                }

                break;
            }

            line = displayedText.substring(searchStart, newlineIndex);

            if (line.indexOf(32) == -1 && !BitFlags.needsQuoting(line)) {
                cellElement.addText(line, false);
            } else {
                cellElement.addText(line);
            }

            cellElement.addElement("BR");
            newlineIndex++;
        }
    }

    // 将符号字体私有区的字符(U+F020-U+F0FF)映射回单字节范围
    private String decodePrivateUse(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }

        int start = 61472;
        int end = 61695;
        int offset = 61440;
        // textBuffer is shared with fitTextWidth, so the result has to be copied out with toString
        // before the buffer is used again.
        textBuffer.setLength(0);

        int length = text.length();

        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);

            if (ch >= start && ch <= end) {
                ch -= offset;
            }

            textBuffer.append(ch);
        }

        return textBuffer.toString();
    }

    /**
     * Adds columns to the right one at a time while merging is allowed and width is still missing.
     * It returns the total span and adds each column's width to maxLevel.
     */
    private int countSpannedColumns(int remainingWidth, int startCol, int spanCount) {
        if (canMergeRight(currentRow, startCol)) {
            int colWidth;

            // Columns past the width array use the sheet's default width.
            if (startCol >= columnWidths.length) {
                colWidth = sheet.getDefaultColumnWidth();
            } else {
                colWidth = columnWidths[startCol];
            }

            remainingWidth -= colWidth;
            maxLevel += colWidth;
            spanCount++;

            if (remainingWidth > 0) {
                startCol++;
                spanCount = countSpannedColumns(remainingWidth, startCol, spanCount);
            }
        }

        if (spanCount > 1) {
            // The column after the last one absorbed is recorded in cellValues only when the span
            // grows past the current colSpan.
            if (spanCount > colSpan) {
                if (cellValues == null) {
                    cellValues = new Vector();
                }

                cellValues.add(Integer.valueOf(startCol + 1));
            }
        }

        return spanCount;
    }

    private String addFormattedText(Element cellElement, String displayedText,
                                    CellStyle2 style, int xfIndex) {
        // Returns the text still left to add, or null once the text has been placed inside s, sup
        // or sub. baseStyle must not be null.
        cellElement.setIgnoreFormat(true);

        if (style == null) {
            return displayedText;
        }

        if (style.forceText) {
            cellElement.addAttribute("x:str", "\'" + displayedText, true);
        }

        if (((style.strikeout && style.strikeoutType > 0) ||
             (baseStyle.strikeout && baseStyle.strikeoutType > 0))) {
            Element s = cellElement.addElement("s");

            if ((style.script && style.scriptType > 0) ||
                (baseStyle.script && baseStyle.scriptType > 0)) {
                if (style.scriptType == 1 ||
                    baseStyle.scriptType == 1) {
                    Element sup = s.addElement("sup");
                    sup.addText(displayedText);
                    return null;
                } else if (style.scriptType == 2 ||
                           baseStyle.scriptType == 2) {
                    Element sub = s.addElement("sub");
                    sub.addText(displayedText);
                    return null;
                }
            } else {
                s.addText(displayedText);
                return null;
            }
        }

        if ((style.script && style.scriptType > 0) ||
            (baseStyle.script && baseStyle.scriptType > 0)) {
            if (style.scriptType == 1 ||
                baseStyle.scriptType == 1) {
                Element sup = cellElement.addElement("sup");
                sup.addText(displayedText);
                displayedText = null;
            } else if (style.scriptType == 2 ||
                       baseStyle.scriptType == 2) {
                Element sub = cellElement.addElement("sub");
                sub.addText(displayedText);
                displayedText = null;
            }
        }

        return displayedText;
    }

    private String writeRichCell(Element tableRowElement, Element cellElement,
                                 Object cellTextObject, CellStyle2 style) {
        // When there are no runs, or every run is empty, the plain trimmed text is returned
        // without any markup.
        boolean invisible = (style != null) ? style.hidden : false;

        cellElement.setIgnoreFormat(true);

        RowSpanElement textObj = (RowSpanElement) cellTextObject;
        String displayedText = SheetUtils.getTrimmedText(textObj);

        if (style != null && style.forceText) {
            cellElement.addAttribute("x:str", "\'" + displayedText, true);
        }

        TextRun[] runs = colorMap.getRuns(textObj);

        int runCount = runs.length;
        int totalTextLength = 0;

        for (int i = runCount - 1; i >= 0; i--) {
            totalTextLength += colorMap.getRunLength(runs[i]);
        }

        if (totalTextLength <= 0) {
            return displayedText;
        }

        long currentIndex = runs[0].getStart(colorMap);

        int cellWidth = sheet.getTextWidth(currentRow, currentColumn, false);

        // A width above 2^30 from the first measurement is treated as out of range, so the text
        // width is measured again with the flag set to true.
        if (cellWidth > 1073741824) {
            cellWidth = sheet.getTextWidth(currentRow, currentColumn, true);
        }

        // Indent widens the measured text by indentLevel character widths, e.g. level 2 with
        // charWidth 28 adds 56.
        if ((style != null) && (style.indent) && (style.indentLevel > 0)) {
            cellWidth += style.indentLevel * this.charWidth;
        }

        // maxLevel starts as the width of the current column plus every column already spanned;
        // columns past the width array reuse the last known width.
        this.maxLevel = this.columnWidths[currentColumn];

        if (this.colSpan > 1) {
            for (int i = 1; i < this.colSpan; i++) {
                if (i + this.currentColumn >= this.columnWidths.length) {
                    this.maxLevel += this.columnWidths[(this.columnWidths.length - 1)];
                } else {
                    this.maxLevel += this.columnWidths[(i + this.currentColumn)];
                }
            }
        }

        int currentColSpan = 1;

        // Widening applies only when expandColumns is set and the text is wider than the columns
        // it already has; the surplus width is what countSpannedColumns has to absorb.
        if ((expandColumns) && (cellWidth > this.maxLevel)) {
            currentColSpan = countSpannedColumns(cellWidth - this.maxLevel, this.currentColumn, 1);
        }

        if (currentColSpan > 1) {
            // A hidden cell still widens when its horizontalAlign is 6.
            if ((!invisible) || (invisible) && (style.horizontalAlign == 6)) {
                // The colspan attribute and the mso-ignore entry are written only when the new
                // span is wider than the span already recorded for this cell.
                if (currentColSpan > this.colSpan) {
                    tableRowElement.addAttribute("colspan", Integer.toString(currentColSpan));

                    styleBuffer.append(';');
                    String ignore = "mso-ignore";
                    String colSpan = "colspan";
                    // An existing "mso-ignore:" entry gets "colspan " inserted right after its 11
                    // characters; otherwise a new "mso-ignore:colspan" entry is appended.
                    int index = styleBuffer.indexOf(ignore + ":");

                    if (index > -1) {
                        styleBuffer.insert(index + 11, colSpan + " ");
                    } else {
                        styleBuffer.append(ignore + ":" + colSpan);
                    }

                    if (currentColSpan > this.colSpan) {
                        this.colSpan = currentColSpan;
                    }
                }
            }
        }

        boolean spanAdded = false;

        // The loop counter runs once per character of total run length, but currentIndex moves a
        // whole run at a time. Later passes can land on the same run again when runs are longer
        // than one character.
        for (int i = 0; i < totalTextLength; i++) {
            TextRun textRun = this.colorMap.getRunAt(currentIndex);
            boolean isFinal = i == totalTextLength - 1;
            String enter = getSingleCharText(textRun, isFinal);

            if ((enter == null) || (enter.length() == 0)) {
                currentIndex += textRun.getLength(this.colorMap);
            } else {
                int textLength = enter.length();
                CellStyle2 runStyle = null;
                runStyle = buildCellFont(this.cursor, textRun.getAttributes(), FontUtils.isEastAsian(enter.charAt(0)));

                // Font objects are rebuilt with fontSize so that the class lookup and the width
                // measurement both use the run's own size.
                runStyle.font = new FamilyFont(runStyle.font.getFontName(), runStyle.font.getStyle(), runStyle.fontSize);
                runStyle.asianFont = new FamilyFont(runStyle.asianFont.getFontName(), runStyle.asianFont.getStyle(), runStyle.fontSize);
                String fontClass = getFontId(runStyle);

                // After overflow has started, every later run goes inside the hidden SPAN, because
                // cellElement now points at that SPAN.
                if (spanAdded) {
                    Element fontElement = cellElement.addElement("font");
                    addRunElement(fontElement, enter, fontClass, runStyle, true, invisible);
                } else if ((invisible) || ((style != null) && (style.horizontalAlign == 5))) {
                    Element fontElement = cellElement.addElement("font");
                    addRunElement(fontElement, enter, fontClass, runStyle, true, invisible);
                } else {
                    int hideRest = 0;
                    // fitTextWidth leaves the fitted prefix in textBuffer and reduces maxLevel by
                    // the width it used, so each run is measured against the space still left.
                    int charsFitted = fitTextWidth(runStyle, enter);
                    Element fontElement = cellElement.addElement("font");

                    // Under alignment 3 a run that does not fit, or is blank, is not written
                    // visibly. The whole run goes into the hidden part instead.
                    if ((invisible) || (style != null) && (style.horizontalAlign == 3)) {
                        if (charsFitted >= textLength && enter.trim().length() != 0) {
                            addRunElement(fontElement, this.textBuffer.toString(), fontClass, runStyle, true, invisible);
                        } else {
                            hideRest = 1;
                        }
                    } else {
                        addRunElement(fontElement, this.textBuffer.toString(), fontClass, runStyle, true, invisible);
                    }

                    if ((charsFitted < textLength) || (hideRest != 0)) {
                        spanAdded = true;
                        Element outerElement = cellElement;
                        Element spanElement = cellElement.addElement("SPAN");
                        // From here on cellElement is the hidden SPAN, so the rest of the text is
                        // placed in it rather than shown.
                        cellElement = spanElement;
                        Element fontElement2 = spanElement.addElement("font");
                        spanElement.addAttribute("STYLE", "display:none");

                        // Under alignment 3 the text is split from its end: the last charsFitted
                        // characters stay visible and the leading part is hidden. The method then
                        // returns at once.
                        if ((invisible) || ((style != null) && (style.horizontalAlign == 3))) {
                            addRunElement(fontElement2, displayedText.substring(0, displayedText.length() - charsFitted), fontClass, runStyle, true, invisible);
                            Element fontElement3 = outerElement.addElement("font");
                            addRunElement(fontElement3, displayedText.substring(displayedText.length() - charsFitted, displayedText.length()), fontClass, runStyle, true, invisible);
                            return displayedText;
                        }

                        addRunElement(fontElement2, enter.substring(charsFitted, textLength), fontClass, runStyle, true, invisible);
                    }
                }

                currentIndex += textRun.getLength(this.colorMap);
            }
        }

        return displayedText;
    }

    /**
     * 返回文本段的内容,去掉末尾的回车符
     *
     * @param run     文本段
     * @param enter   是否为最后一段,是则同时去掉末尾的换行符
     * @return String 非文本段时为null
     */
    private String getSingleCharText(TextRun run, boolean enter) {
        String text = null;
        int length;
        char[] chars = null;

        if (run.getType() == 1) {
            chars = run.getText().toCharArray();
            length = chars.length;

            if (chars[(length - 1)] == '\r') {
                length = length - 1;
            } else if (enter) {
                if (chars[(length - 1)] == '\n') {
                    length--;
                }
            }

            text = String.valueOf(chars, 0, length);
        }

        return text;
    }

    private void addRunElement(Element fontElement, String enter, String fontClass,
                               CellStyle2 runStyle, boolean applyClass, boolean splitLines) {
        // A run made of only a newline becomes a single BR, with no class and no text.
        if (String.valueOf('\n').equals(enter)) {
            fontElement.addElement("BR");
            return;
        }

        if (applyClass) {
            fontElement.addAttribute("class", fontClass);
        }

        if (runStyle.strikeout && runStyle.strikeoutType > 0) {
            Element strikeElement = fontElement.addElement("s");

            if (runStyle.script && runStyle.scriptType == 1) {
                Element supElement = strikeElement.addElement("sup");

                if (splitLines) {
                    addTextLines(supElement, enter, true);
                } else {
                    supElement.addText(decodePrivateUse(enter));
                }
            } else if (runStyle.script && runStyle.scriptType == 2) {
                Element subElement = strikeElement.addElement("sub");

                if (splitLines) {
                    addTextLines(subElement, enter, true);
                } else {
                    subElement.addText(decodePrivateUse(enter));
                }
            } else {
                if (splitLines) {
                    addTextLines(strikeElement, enter, true);
                } else {
                    strikeElement.addText(decodePrivateUse(enter));
                }
            }
        }

        // With both strikeout and script set, the text is written only once, inside the s element.
        if (runStyle.script && !runStyle.strikeout) {
            if (runStyle.scriptType == 1) {
                Element supElement = fontElement.addElement("sup");

                if (splitLines) {
                    addTextLines(supElement, enter, true);
                } else {
                    supElement.addText(decodePrivateUse(enter));
                }
            } else if (runStyle.scriptType == 2) {
                Element subElement = fontElement.addElement("sub");

                if (splitLines) {
                    addTextLines(subElement, enter, true);
                } else {
                    subElement.addText(decodePrivateUse(enter));
                }
            }
        }

        if (!runStyle.strikeout && !runStyle.script) {
            if (enter.indexOf(32) != -1) {
                // Text with spaces is added in the unformatted mode only when no class is applied,
                // it is not all spaces, and it needs no quoting.
                if (!isAllSpaces(enter) && !applyClass &&
                    !BitFlags.needsQuoting(enter)) {
                    if (splitLines) {
                        addTextLines(fontElement, enter, false);
                    } else {
                        fontElement.addText(decodePrivateUse(enter), false);
                    }
                } else {
                    if (splitLines) {
                        addTextLines(fontElement, enter, true);
                    } else {
                        fontElement.addText(decodePrivateUse(enter));
                    }
                }
            } else {
                if (splitLines) {
                    addTextLines(fontElement, enter, true);
                } else {
                    fontElement.addText(decodePrivateUse(enter));
                }
            }
        }
    }

    /**
     * 添加文本内容,遇到换行符时插入BR
     *
     * @param cfont 所在的font标记
     * @param c     添加的文本
     * @param iv    是否按默认方式添加文本
     */
    private void addTextLines(Element cfont, String c, boolean iv) {
        int index = 0;

        if (c.indexOf('\n', index) < 0) {
            if (iv) {
                cfont.addText(decodePrivateUse(c));
            } else {
                cfont.addText(decodePrivateUse(c), false);
            }

            return;
        }

        for (;;) {
            int start = index;
            index = c.indexOf('\n', start);

            if (index < 0) {
                String line = c.substring(start);

                if (line == null || line.length() <= 0) {
                    break;
                }
                if (iv) {
                    cfont.addText(decodePrivateUse(line));
                } else {
                    cfont.addText(decodePrivateUse(line), false);
                }

                break;
            }

            String line = c.substring(start, index);

            if (line != null && line.length() > 0) {
                if (iv) {
                    cfont.addText(decodePrivateUse(line));
                } else {
                    cfont.addText(decodePrivateUse(line), false);
                }
            }

            cfont.addElement("BR");
            index++;
        }
    }

    /**
     * Returns false for null or empty text and true only when every character is a space.
     */
    private boolean isAllSpaces(String text) {
        boolean result = false;
        int ch;

        if (text == null || text.length() <= 0) {
            return result;
        }
        for (int i = text.length() - 1; i >= 0; i--) {
            ch = text.charAt(i);

            if (ch != 32) {
                return result;
            }
        }

        result = true;

        return result;
    }

    /**
     * Returns how many characters fit in maxLevel, stopping at the first character that would go
     * past it. Surrogate pairs are kept together in textBuffer. maxLevel is reduced only when the
     * whole string fits.
     */
    private int fitTextWidth(CellStyle2 nullMode, String textContent) {
        CompositeFontMetrics metrics = FontCache.getMetrics(FormatHelper.getFont(sheet, nullMode));

        textBuffer.setLength(0);

        int accumulatedWidth = 0;
        int contentLength = textContent.length();

        for (int i = 0; i < contentLength; i++) {
            char character = textContent.charAt(i);

            accumulatedWidth += metrics.charWidth(character);

            if (accumulatedWidth > maxLevel) {
                return i;
            }

            textBuffer.append(character);

            if ((Character.isHighSurrogate(character)) && (i + 1 < contentLength)) {
                char nextChar = textContent.charAt(i + 1);

                if (Character.isLowSurrogate(nextChar)) {
                    i++;
                    textBuffer.append(nextChar);
                }
            }
        }

        maxLevel -= accumulatedWidth;
        return contentLength;
    }

    private void addFormulaAttribute(SheetStorage cellData, Element cellElement) {
        String formula = null;

        // Storage size 2 means an array formula and size 3 writes no formula. The text is written
        // raw only when it has a space and no double quote.
        switch (cellData.getSize()) {
        case 2:
            addArrayFormula(cellData, cellElement);

            break;
        case 3:
            break;
        default:
            formula = sheet.getFormulaText(cellData, currentRow, currentColumn);

            if (formula == null) {
                break;
            }

            if (formula.indexOf(32) != -1 && formula.indexOf(34) == -1) {
                cellElement.addAttribute("x:fmla", formula);
            } else {
                cellElement.addAttribute("x:fmla", formula, true);
            }

            break;
        }
    }

    private void addArrayFormula(SheetStorage cellData, Element cellElement) {
        CellRange anchor = findAnchorAt(currentRow, currentColumn);

        if (anchor == null) {
            return;
        }

        int anchorRow = anchor.getStartRow();
        int anchorColumn = anchor.getStartColumn();

        // Only the top-left cell of an array range carries the range and the formula.
        if (currentRow - anchorRow != 0 || currentColumn - anchorColumn != 0) {
            return;
        }

        cellElement.addAttribute("x:arrayrange",
                                 SheetUtils.getRangeText(anchorColumn,
                                                         anchorRow, anchor.getEndColumn(), anchor.getEndRow()));

        String formula = sheet.getFormulaText(cellData, currentRow, currentColumn);
        // The first and last characters of the formula text, the enclosing pair, are removed.
        String formulaContent = formula.substring(1, formula.length() - 1);

        if (formulaContent.indexOf(32) != -1 && formulaContent.indexOf(34) == -1) {
            cellElement.addAttribute("x:fmla", formulaContent);
        } else {
            cellElement.addAttribute("x:fmla", formulaContent, true);
        }
    }

    /**
     * Loads the array-formula ranges stored under key 213. When the count is 0, anchors stays
     * null.
     */
    protected void loadAnchors(DoorData sheetData) {
        anchors = null;

        int count = sheetData.getFlags(213);

        if (count == 0) {
            return;
        }

        anchors = new CellRange[count];

        Object[] array = sheetData.getRow(213);

        for (int i = count - 1; i >= 0; i--) {
            anchors[i] = (CellRange) array[i];
        }
    }

    private CellRange findAnchorAt(int row, int column) {
        if (anchors == null) {
            return null;
        }

        // The scan runs from the last range to the first, so where ranges overlap the one later in
        // the array wins.
        for (int i = anchors.length; --i >= 0;) {
            CellRange range = anchors[i];

            if (range != null) {
                if (row < range.getFirstRow() || row > range.getLastRow() ||
                    column < range.getFirstColumn() || column > range.getLastColumn()) {
                    continue;
                }

                return range;
            }
        }

        return null;
    }

    private void initStyles() {
        int count = this.sheetData.getCount(268435484);
        // Both tables are sized at about 4/3 of the count, and style indices are 1-based. Only
        // styles that exist get a "styleN" entry in borderCache; the rest map to a fresh default
        // style.
        styleTable2 = new IntObjectTable(count * 4 / 3 + 1);
        borderCache = new IntObjectTable(count * 4 / 3 + 1);

        for (int i = 1; i <= count; i++) {
            if (sheetData.getAttribute(268435484, i) != null) {
                CellStyle2 style = this.styleTable.styleAt(i);

                if (style != null) {
                    styleTable2.put(i, style.clone());
                    borderCache.put(i, new StringBuilder("style").append(i).toString());
                } else {
                    styleTable2.put(i, new CellStyle2(this.workbook.getStyleContext()));
                }
            } else {
                styleTable2.put(i, new CellStyle2(this.workbook.getStyleContext()));
            }
        }
    }

    /**
     * 输出并写入到css文件中
     */
    private void writeStylesheet(HTMLWriter writer, String path) {
        FileOutputStream fos;
        Document doc;
        Element styleRoot;

        try {
            doc = DocumentHelper.createDocument();

            if (doc.getRootElement() == null) {
                doc.addElement("");
            }

            styleRoot = doc.getRootElement();

            writeStyleDefinitions(styleRoot);

            styleBuffer.setLength(0);
            styleBuffer.append(path);
            styleBuffer.append(File.separator);
            styleBuffer.append("stylesheet");
            styleBuffer.append(".css");

            fos = new FileOutputStream(styleBuffer.toString());

            writer.setOutputStream(fos);
            writer.getOutputFormat().setCSS(true);
            writer.write(doc);

            doc.clearContent();
            doc = null;
            fos.close();
            fos = null;
            writer.getOutputFormat().setCSS(false);
        } catch (Exception ex) {
            ObjectLayouter.logException(ex);
        }
    }

    private void writeStyleDefinitions(Element styleRoot) {
        //br
        Element brElement = styleRoot.addSpeicalElement("BR", (short) 20);
        DefaultIValue brStyleValue = createPlacementValue();
        brElement.add(new CompoundAttribute("**", brStyleValue));

        //table
        Element tableElement = styleRoot.addSpeicalElement("table", (short) 20);
        DefaultIValue tableStyleValue = createWordWrapValue();
        tableElement.add(new CompoundAttribute("**", tableStyleValue));

        CellStyle2 defaultStyle = workbook.getDefaultStyle();

        if (defaultStyle == null) {
            defaultStyle = new CellStyle2(workbook.getStyleContext());
        }

        //style0
        Element style0Element = styleRoot.addSpeicalElement(".".concat("style").concat("0"), (short) 20);
        DefaultIValue style0Value = createCellStyle(defaultStyle, true, true);
        style0Value.addAttribute("mso-protection", "locked visible");
        style0Element.add(new CompoundAttribute("**", style0Value));

        //td
        Element tdElement = styleRoot.addSpeicalElement("td", (short) 20);
        DefaultIValue tdStyleValue = createCellStyle(defaultStyle, true, true);
        // td inherits from style0. When comment data is present, padding is also set to zero.
        tdStyleValue.addAttribute("mso-style-parent", "style".concat("0"));

        if (addCommentScript != null) {
            tdStyleValue.addAttribute("padding", "0px");
        }

        tdElement.add(new CompoundAttribute("**", tdStyleValue));

        //font0
        Element font0Element = styleRoot.addSpeicalElement(".font0", (short) 20);
        DefaultIValue font0StyleValue = createCellStyle(defaultStyle, true, false);
        font0Element.add(new CompoundAttribute("**", font0StyleValue));

        //所有字体
        int fontCount = (fontList != null) ? fontList.size() : 0;

        // Font classes are numbered from 1, because font0 is the default style. Style classes work
        // the same way, since style0 is the default.
        for (int i = 0; i < fontCount; i++) {
            Element fontElement = styleRoot.addSpeicalElement(".font".concat(Integer.toString(i + 1)), (short) 20);
            DefaultIValue fontStyleValue = createCellStyle((CellStyle2) fontList.elementAt(i), true, false);
            fontElement.add(new CompoundAttribute("**", fontStyleValue));
        }

        //所有单元格格式
        int styleCount = (cellStyles != null) ? cellStyles.size() : 0;

        for (int i = 0; i < styleCount; i++) {
            Element styleElement = styleRoot.addSpeicalElement(".style".concat(Integer.toString(i + 1)), (short) 20);
            DefaultIValue styleValue = createCellStyle((CellStyle2) cellStyles.elementAt(i), true, true);
            styleElement.add(new CompoundAttribute("**", styleValue));
        }

    }

    private DefaultIValue createPlacementValue() {
        DefaultIValue styleValue = new DefaultIValue(true);
        styleValue.setEscapeText(false);
        styleValue.setQuoteStrategy(2);

        styleValue.addAttribute("mso-data-placement", "same-cell");

        return styleValue;
    }

    private DefaultIValue createWordWrapValue() {
        DefaultIValue styleValue = new DefaultIValue(true);
        styleValue.setEscapeText(false);
        styleValue.setQuoteStrategy(2);

        styleValue.addAttribute("word-wrap", "break-word");

        return styleValue;
    }
}
