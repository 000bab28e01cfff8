package app.export.html;

import app.calc.types.ClassTypeMapper;
import app.props.ErrorValue;
import app.drawing.reader.ObjectLayouter;
import app.export.util.BitFlags;
import app.filters.markup.common.EncodingConstants;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.formula.text.parse.tokens.FormulaToken;
import app.formula.text.parse.tokens.ValueToken;
import app.numfmt.FormatHelper;
import app.numfmt.FormatResult;
import game.commonkit.DocumentFileKit;
import emo.commonkit.font.FontCache;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.awt.Color;
import org.milato.Element;

public class SheetHtmlExporter {
    private int columnCount;
    private SpreadsheetView workbook;
    protected SheetModel2 sheet;
    private DoorData currentSheet;
    private IntObjectTable styleTable2;
    private ExportContext xmlContext;
    private BackgroundWriter colorPalette;
    private StringBuffer styleBuffer = new StringBuffer();
    protected int currentRow;
    protected int currentColumn;
    protected int colSpan;
    private StringBuffer textBuffer = new StringBuffer();
    private boolean displayFormulas;
    private boolean hasBorder;
    private int maxLevel;
    private int[] columnWidths;
    private boolean columnLayout;
    private CellStyle2 defaultStyle2;
    private boolean autoFit;
    private CellStyle2 baseStyle;
    private boolean autoWrap = true;
    private int charWidth = 28;

    private String writeCell(Element element, Element element2, Object object, int n, CellData cellData, boolean bl) {
        int n2 = ClassTypeMapper.codeOf(object.getClass());
        CellStyle2 cellStyle2 = (CellStyle2) this.styleTable2.get(n);
        // Outside column layout a missing style falls back to the workbook default, or to a fresh
        // style. Code below this point may still see null only in column layout.
        if (!this.columnLayout && cellStyle2 == null) {
            cellStyle2 = this.workbook.getDefaultStyle();
            if (cellStyle2 == null) {
                cellStyle2 = new CellStyle2(this.workbook.getContext());
            }
        }
        Element element3 = element;
        String string = null;
        int n3 = 0;
        if (!bl && cellStyle2 != null) {
            n3 = cellStyle2.alignment;
            if (n3 > 0) {
                // Alignment code 6 is written with the name for code 2. Code 0 means no explicit
                // alignment, and each value type then adds its own default below.
                element2.addAttribute("align", this.horizontalAlignName(n3 == 6 ? 2 : n3));
            }
            if (cellStyle2.wrapText) {
                element2.addAttribute("nowrap", "false");
            }
            // Font, strike, bold, italic and underline elements are nested in that order. Text is
            // then written into the innermost one, and element3 tracks it.
            if (!this.columnLayout) {
                element3 = element.addElement("font");
                // Text and rich-text cells keep a symbol font face so their glyphs are not
                // remapped. All other types use the style's font name.
                if (n2 == -1879048201) {
                    if (cellStyle2.hasFontFace && DocumentFileKit.isSymbolFont(cellStyle2.fontFace)) {
                        element3.addAttribute("face", cellStyle2.fontFace);
                    } else {
                        element3.addAttribute("face", cellStyle2.fontName);
                    }
                } else if (n2 == 995328) {
                    if (cellStyle2.hasFontFace && DocumentFileKit.isSymbolFont(cellStyle2.fontFace)) {
                        element3.addAttribute("face", cellStyle2.fontFace);
                    } else {
                        element3.addAttribute("face", cellStyle2.fontName);
                    }
                } else {
                    element3.addAttribute("face", cellStyle2.fontName);
                }
                Color color = Color.BLACK;
                if (this.baseStyle.hasColor) {
                    color = this.baseStyle.color;
                }
                element3.addAttribute("color", this.colorToString(color, "windowtext"));
                // In the font element, a "[Red]" format turns the text red only when the value's
                // text starts with "-". mso-ignore keeps the palette colour from overriding it.
                if (cellStyle2.hasNumberFormat && cellStyle2.numberFormat != null
                        && cellStyle2.numberFormat.indexOf("[Red]") != -1 && object.toString().startsWith("-")) {
                    element3.addAttribute("color", "#FF0000");
                    element3.addAttribute("style", "mso-ignore:color");
                }
                if (cellStyle2.strikeThrough && cellStyle2.strikeLevel > 0) {
                    element3 = element3.addElement("s");
                }
                if (cellStyle2.bold) {
                    element3 = element3.addElement("B");
                }
                if (cellStyle2.italic) {
                    element3 = element3.addElement("I");
                }
                if (cellStyle2.underline && cellStyle2.underlineStyle != 0) {
                    element3 = element3.addElement("U");
                }
            }
        }
        switch (n2) {
            case -1879048210:
            case -1879048209:
            case -1879048208:
            case -1879048207: {
                // A value equal to zero is written as the empty-cell marker, not as formatted
                // text, unless a border is shown.
                if (!this.hasBorder && ((Number) object).floatValue() - 0.0f == 0.0f) {
                    string = EncodingConstants.EMPTY_CELL;
                } else {
                    string = this.formatNumber(n, object);
                    // turn the formatted value into a percentage when the style asks for one
                    if ((cellStyle2 != null && cellStyle2.formatCategory == 6 || this.baseStyle.formatCategory == 6)
                            && !string.endsWith("%")) {
                        try {
                            // With no dot, leading zeros are stripped and "00%" is appended. If
                            // nothing is left, the value was zero and the result is "0%".
                            if (string.lastIndexOf(".") < 0) {
                                while (string.startsWith("0")) {
                                    string = string.substring(1);
                                }
                                if (string.equals("")) {
                                    string = "0%";
                                } else {
                                    string = string.concat("00%");
                                }
                            } else {
                                // Leading zeros are stripped before the dot is looked up again.
                                // For "0.5" this gives ".5", so the dot sits at index 0 and there
                                // is no integer part.
                                while (string.startsWith("0")) {
                                    string = string.substring(1);
                                }
                                int dot = string.lastIndexOf(".");
                                String integerPart = null;
                                if (dot > 0) {
                                    integerPart = string.substring(0, dot);
                                }
                                // From here on, string holds only the fraction digits. The cases
                                // below depend on how many there are, because two of them move in
                                // front of the new point.
                                string = string.substring(dot + 1);
                                int length = string.length();
                                if (length == 0) {
                                    if (integerPart == null) {
                                        string = "0%";
                                    } else {
                                        string = integerPart.concat("00%");
                                    }
                                } else if (length == 1) {
                                    if (integerPart == null) {
                                        if (string.startsWith("0")) {
                                            string = string.substring(1);
                                        }
                                        string = string.concat("0%");
                                    } else {
                                        string = String.valueOf(integerPart) + string + "0%";
                                    }
                                } else if (length == 2) {
                                    if (integerPart == null) {
                                        if (string.startsWith("0")) {
                                            string = string.substring(1);
                                        }
                                        string = string.concat("%");
                                    } else {
                                        string = String.valueOf(integerPart) + string + "%";
                                    }
                                } else if (integerPart == null) {
                                    String rest = string.substring(2);
                                    string = string.substring(0, 2);
                                    if (string.startsWith("0")) {
                                        string = string.substring(1);
                                    }
                                    string = String.valueOf(string) + "." + rest + "%";
                                } else {
                                    String rest = string.substring(2);
                                    string = string.substring(0, 2);
                                    string = String.valueOf(integerPart) + string + "." + rest + "%";
                                }
                            }
                        } catch (NumberFormatException ignored) {
                            // empty catch block
                        }
                    }
                    // Currency and accounting formatting runs only when the text starts with a
                    // digit. Text that starts with a sign, a space or a symbol is written as
                    // formatNumber returned it.
                    if (string != null && string.trim().length() > 0 && cellStyle2 != null && cellStyle2.hasNumberFormat
                            && string.charAt(0) >= '0' && string.charAt(0) <= '9'
                            && (cellStyle2.formatCategory == 2 || cellStyle2.formatCategory == 3)) {
                        String format = cellStyle2.numberFormat != null ? cellStyle2.numberFormat : "General";
                        String currency = "";
                        // Only the first yen or dollar sign in the format is used, and it is put
                        // in front of the result. With no such sign the prefix is empty.
                        for (int k = 0; k < format.length(); k++) {
                            if (format.charAt(k) == '\u00a5' || format.charAt(k) == '$') {
                                currency = String.valueOf(format.charAt(k));
                                break;
                            }
                        }
                        // A value formatted as exactly "0" is shown as the currency sign followed
                        // by " - ", not as digits.
                        if (!string.equals("0")) {
                            int formatDot = format.indexOf(".");
                            int decimals = 0;
                            int formatLength = format.length();
                            // The number of decimals is the count of '0' characters right after
                            // the format's first dot. For "0.00" it is 2. With no dot, formatDot
                            // is -1 and the count starts at index 0, but that value is only used
                            // below when decimals are padded.
                            for (int k = formatDot + 1; k < formatLength && format.charAt(k) == '0'; k++) {
                                decimals++;
                            }
                            // round to the number of decimals the format shows
                            if (formatDot == -1) {
                                if (ColorNames.isIntegerText(string)) {
                                    string = String.valueOf(Math.round(Integer.parseInt(string)));
                                } else if (!string.contains(",")) {
                                    string = String.valueOf(Math.round(Float.parseFloat(string)));
                                }
                            } else {
                                int valueDot = string.indexOf(".");
                                // Rounding looks only at the first dropped digit. "1.236" with two
                                // decimals has '6' there, so it is cut to "1.23" and 0.01 is
                                // added. Float addition can leave extra digits, and the cut below
                                // removes them.
                                if (decimals < string.substring(valueDot + 1).length()
                                        && string.charAt(valueDot + decimals + 1) > '4') {
                                    String truncated = string.substring(0, valueDot + decimals + 1);
                                    if (truncated.indexOf(".") != -1) {
                                        float parsed = Float.parseFloat(truncated);
                                        float step = 1.0f;
                                        for (int k = 0; k < decimals; k++) {
                                            step /= 10.0f;
                                        }
                                        string = String.valueOf(parsed + step);
                                    }
                                }
                            }
                            // pad or cut the fraction to the format's decimals
                            int fractionDot = string.indexOf(".");
                            if (fractionDot == -1) {
                                if (decimals != 0) {
                                    string = String.valueOf(string) + ".";
                                }
                                for (int k = 0; k < decimals; k++) {
                                    string = String.valueOf(string) + "0";
                                }
                            } else {
                                int fractionLength = string.substring(fractionDot + 1).length();
                                if (fractionLength > decimals) {
                                    for (int k = decimals; k < fractionLength; k++) {
                                        string = string.substring(0, string.length() - 1);
                                    }
                                    if (string.endsWith(".")) {
                                        string = string.substring(0, string.length() - 1);
                                    }
                                } else {
                                    for (int k = fractionLength; k < decimals; k++) {
                                        string = String.valueOf(string) + "0";
                                    }
                                }
                            }
                            string = currency.concat(string);
                        } else {
                            string = currency.concat(" - ");
                        }
                    }
                }
                // x:num always carries the raw value, whatever text is displayed, so the number
                // stays available apart from its formatting.
                element2.addAttribute("x:num", object.toString());
                if (n3 == 0 && !bl) {
                    element2.addAttribute("align", "right");
                }
                this.writeText(element2, element3, cellData, string, cellStyle2, true, bl);
                break;
            }
            case -1879048203: {
                string = ((Boolean) object).toString().toUpperCase();
                if (n3 == 0 && !bl) {
                    element2.addAttribute("align", "center");
                }
                this.writeText(element2, element3, cellData, string, cellStyle2, false, bl);
                break;
            }
            case -1879048201: {
                string = this.addFormattedText(element3, object.toString(), cellStyle2, n);
                this.writeText(element2, element3, cellData, string, cellStyle2, false, bl);
                break;
            }
            // An empty value writes nothing and returns "". The empty-cell marker is used only in
            // column layout for a styled cell with blank formatting.
            case 0: {
                if (cellStyle2 == null) {
                    return "";
                }
                if (this.columnLayout && !bl && cellStyle2.isBlank()) {
                    string = EncodingConstants.EMPTY_CELL;
                    break;
                }
                return "";
            }
            case 1:
            case 65536:
            case 1703936:
            case 1716224:
            case 1716480:
            case 3080192: {
                string = "";
                ISolidObject iSolidObject = ObjectLayouter.createSheetObject(this.currentSheet, this.sheet,
                        this.styleTable2, cellData, this.currentRow, this.currentColumn, object, n2, false);
                if (iSolidObject != null) {
                    // One writer is created on first use and reset for each later object, so
                    // writer state does not carry over between cells.
                    if (this.colorPalette == null) {
                        this.colorPalette = new BackgroundWriter(1, this.xmlContext, this);
                        this.colorPalette.init();
                    } else {
                        this.colorPalette.reset(1, this.xmlContext, this);
                    }
                    if (n2 == 65536) {
                        // forceInline is set for this type only and cleared right after the write,
                        // so later objects are not forced inline.
                        this.colorPalette.forceInline = true;
                    }
                    this.colorPalette.write(this.workbook.getContext().isDisplayable(), element3, iSolidObject, true,
                            this.currentRow, this.currentColumn);
                    this.colorPalette.forceInline = false;
                    int shapePointer = iSolidObject.getShapePointer();
                    // A pointer counts as valid only when it is non-negative and not
                    // Integer.MAX_VALUE. Only then is that entry replaced with null in the sheet's
                    // item lists 26 and 48.
                    if (shapePointer >= 0 && shapePointer != Integer.MAX_VALUE) {
                        this.currentSheet.replaceItem(26, shapePointer, null);
                    }
                    int dataPointer = iSolidObject.getDataPointer();
                    if (dataPointer >= 0 && dataPointer != Integer.MAX_VALUE) {
                        this.currentSheet.replaceItem(48, dataPointer, null);
                    }
                }
                break;
            }
            case 995328: {
                string = this.writeRichCell(element2, element3, object, cellStyle2);
                break;
            }
            case 2752512: {
                string = ((ErrorValue) object).getText();
                // In x:err, every '*' in the error text is replaced by '#'. The text that is
                // displayed keeps its original characters.
                element2.addAttribute("x:err", string.replace('*', '#'));
                if (n3 == 0 && !bl) {
                    element2.addAttribute("align", "center");
                }
                this.writeText(element2, element3, cellData, string, cellStyle2, false, bl);
                break;
            }
            case 2883584: {
                SheetStorage strBuffer = (SheetStorage) object;
                boolean bl2 = true;
                // When formulas are displayed, the formula text is written as plain text, and none
                // of the value branches below run.
                if (this.displayFormulas) {
                    string = this.sheet.getObjectText(strBuffer, this.currentRow, this.currentColumn);
                    bl2 = false;
                } else {
                    Object value = strBuffer.getPayload();
                    if (value instanceof Number) {
                        element2.addAttribute("x:num", value.toString());
                        if (n3 == 0) {
                            element2.addAttribute("align", "right");
                        }
                        if (!this.hasBorder && ((Number) value).floatValue() - 0.0f == 0.0f) {
                            if (!bl) {
                                string = EncodingConstants.EMPTY_CELL;
                            } else {
                                string = "";
                            }
                        } else {
                            string = this.formatNumber(n, value);
                        }
                    } else if (value instanceof PictureObject) {
                        string = "";
                        ISolidObject iSolidObject = ObjectLayouter.createSheetObject(this.currentSheet, this.sheet,
                                this.styleTable2, cellData, this.currentRow, this.currentColumn, value, 1703936, true);
                        if (iSolidObject != null) {
                            FormulaToken[] formulaTokenArray = strBuffer.getItems();
                            // A picture result is named from the first token only when there are
                            // at least two tokens and the first one is a string value.
                            if (formulaTokenArray != null && formulaTokenArray.length > 1
                                    && formulaTokenArray[0] instanceof ValueToken) {
                                Object tokenValue = ((ValueToken) formulaTokenArray[0]).value;
                                if (tokenValue instanceof String) {
                                    iSolidObject.setName((String) tokenValue);
                                }
                            }
                            if (this.colorPalette == null) {
                                this.colorPalette = new BackgroundWriter(1, this.xmlContext, this);
                                this.colorPalette.init();
                            } else {
                                this.colorPalette.reset(1, this.xmlContext, this);
                            }
                            this.colorPalette.write(this.workbook.getContext().isDisplayable(), element3, iSolidObject,
                                    true, this.currentRow, this.currentColumn);
                            int shapePointer = iSolidObject.getShapePointer();
                            if (shapePointer >= 0 && shapePointer != Integer.MAX_VALUE) {
                                this.currentSheet.replaceItem(26, shapePointer, null);
                            }
                            int dataPointer = iSolidObject.getDataPointer();
                            if (dataPointer >= 0 && dataPointer != Integer.MAX_VALUE) {
                                this.currentSheet.replaceItem(48, dataPointer, null);
                            }
                        }
                    } else if (value != null) {
                        bl2 = false;
                        string = value.toString();
                        if (value instanceof Boolean) {
                            string = string.toUpperCase();
                        }
                        // An error or boolean result is centred only when the style gives no
                        // alignment and bl is false. Booleans are upper-cased either way.
                        if (n3 == 0 && !bl && (value instanceof ErrorValue || value instanceof Boolean)) {
                            if (value instanceof Boolean) {
                                string = string.toUpperCase();
                            }
                            element2.addAttribute("align", "center");
                        } else if (string.length() == 0) {
                            if (!bl) {
                                string = EncodingConstants.EMPTY_CELL;
                            } else {
                                string = "";
                            }
                        } else if (value instanceof DataSeries) {
                            // A data-series result always shows as "#NAME?".
                            string = "#NAME?";
                        } else if (value instanceof SheetViewport) {
                            this.addFormulaAttribute(strBuffer, element2);
                            if (string != null && string.length() > 0) {
                                int lineEnd = string.indexOf(10);
                                int lineStart = 0;
                                // Each line feed becomes a BR element and empty lines add no text.
                                // This branch breaks out early and does not reach writeText.
                                for (; lineEnd != -1; lineEnd = string.indexOf(10, lineStart)) {
                                    String line = string.substring(lineStart, lineEnd);
                                    if (line.length() != 0) {
                                        element3.addText(line, true);
                                    }
                                    element3.addElement("BR");
                                    lineStart = lineEnd + 1;
                                }
                                if (lineStart < string.length()) {
                                    element3.addText(string.substring(lineStart), true);
                                }
                            }
                            break;
                        }
                    }
                }
                if (this.columnLayout) {
                    this.addFormulaAttribute(strBuffer, element2);
                }
                this.writeText(element2, element3, cellData, string, cellStyle2, bl2, bl);
                break;
            }
            default:
                return "";
        }
        return string;
    }

    private String formatNumber(int n, Object object) {
        CellStyle2 cellStyle2 = (CellStyle2) this.styleTable2.get(n);
        // Category 9 bypasses the number formatter and returns the value's own toString text.
        if (cellStyle2 != null && cellStyle2.formatCategory == 9) {
            return object.toString();
        }
        FormatResult formatResult = FormatHelper.forCell(this.sheet, this.currentRow, this.currentColumn);
        // useAltFormat selects the formatter's alternate text over its main text.
        String string = cellStyle2 == null || !cellStyle2.useAltFormat ? formatResult.getText() : formatResult.getAltText();
        return string;
    }

    private String encodeSpaces(String string) {
        // Leading and trailing spaces are trimmed first, so only inner runs are encoded.
        String string2 = string.trim();
        // A run of spaces becomes one span that starts with a single &nbsp;. Each further space
        // adds one more &nbsp;, except every fifth space in the run, which is dropped. "a   b"
        // gives three &nbsp; inside the span.
        String string3 = "<span style='mso-spacerun:yes'>&nbsp;";
        String string5 = "</span>";
        int n = 0;
        String string6 = "";
        int n2 = string2.length();
        for (int i = 0; i < n2; ++i) {
            if (string2.charAt(i) == ' ') {
                if (++n == 1) {
                    string6 = String.valueOf(string6) + string3;
                } else if (n % 5 != 0) {
                    string6 = String.valueOf(string6) + "&nbsp;";
                }
            } else if (string2.charAt(i) == '\u00a5') {
                if (n > 0) {
                    string6 = String.valueOf(string6) + string5 + "&yen;";
                    n = 0;
                } else {
                    string6 = String.valueOf(string6) + "&yen;";
                }
            } else {
                String string7 = this.escapeMarkup(string2.substring(i, i + 1));
                if (n > 0) {
                    string6 = String.valueOf(string6) + string5 + string7;
                    n = 0;
                } else {
                    string6 = String.valueOf(string6) + string7;
                }
            }
        }
        // A space run cannot remain at the end after the trim, but the span is still closed if one
        // is open.
        if (n > 0) {
            string6 = String.valueOf(string6) + string5;
        }
        return string6;
    }

    /**
     * Escapes the five markup characters, including both quote kinds, so the text can also go
     * inside quoted attributes.
     */
    private String escapeMarkup(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Checks the bottom border of the cell above and the right border of the cell to the left. Row
     * 0 and column 0 have no neighbour on that side. The style argument is not read.
     */
    private boolean hasAdjacentBorder(CellStyle2 cellStyle2) {
        int n = 0;
        int n2 = 0;
        if (this.currentRow >= 1) {
            CellStyle2 neighbour = this.sheet.getStyleAt(this.currentRow - 1, this.currentColumn);
            if (neighbour != null && neighbour.hasBottomBorder) {
                n = 1;
            }
        }
        if (this.currentColumn >= 1) {
            CellStyle2 neighbour = this.sheet.getStyleAt(this.currentRow, this.currentColumn - 1);
            if (neighbour != null && neighbour.hasRightBorder) {
                n2 = 1;
            }
        }
        if (n == 0 && n2 == 0) {
            return false;
        }
        return true;
    }

    private void writeText(Element element, Element element2, CellData cellData, String string, CellStyle2 cellStyle2,
            boolean bl, boolean bl2) {
        if (string != null && string.length() != 0) {
            if (!this.columnLayout) {
                int n = string.indexOf(10);
                int n2 = 0;
                for (; n != -1; n = string.indexOf(10, n2)) {
                    String string2 = string.substring(n2, n);
                    if (string2.length() != 0) {
                        element2.addText(string2, true);
                    }
                    element2.addElement("BR");
                    n2 = n + 1;
                }
                if (n2 < string.length()) {
                    element2.addText(string.substring(n2), true);
                }
                return;
            }
            // bl2 writes the text as it is, with no width fitting, spanning or escaping here.
            if (bl2) {
                element2.addText(string);
                return;
            }
            // maxLevel is the total width of the columns this cell spans. Columns past the end of
            // the width array count with the width of the last column.
            this.maxLevel = this.columnWidths[this.currentColumn];
            if (this.colSpan > 1) {
                for (int n = 1; n < this.colSpan; n++) {
                    if (n + this.currentColumn >= this.columnWidths.length) {
                        this.maxLevel += this.columnWidths[this.columnWidths.length - 1];
                    } else {
                        this.maxLevel += this.columnWidths[n + this.currentColumn];
                    }
                }
            }
            if (cellStyle2 == null) {
                if (this.defaultStyle2 == null) {
                    this.defaultStyle2 = new CellStyle2(this.workbook.getContext());
                }
                cellStyle2 = this.defaultStyle2;
            }
            if (bl) {
                char[] cArray = string.toCharArray();
                int length = cArray.length;
                int spaces = 0;
                this.textBuffer.setLength(0);
                // keep at most two spaces in a row and skip a space at the very start
                for (int n3 = 0; n3 < length; n3++) {
                    if (cArray[n3] == ' ') {
                        spaces++;
                    } else {
                        spaces = 0;
                    }
                    if (spaces <= 2 && (n3 != 0 || cArray[n3] != ' ')) {
                        this.textBuffer.append(cArray[n3]);
                    }
                }
                this.fitTextWidth(cellStyle2, this.textBuffer.toString());
                Element element3 = element2;
                if (cellStyle2.hasNumberFormat && cellStyle2.numberFormat != null
                        && cellStyle2.numberFormat.indexOf("[Red]") != -1
                        && cellData.getValue().toString().startsWith("-")) {
                    element3 = element2.addElement("font");
                    element3.addAttribute("color", "#FF0000");
                    element3.addAttribute("style", "mso-ignore:color");
                }
                boolean bl3 = true;
                // This condition is read as (text set and category 2) or category 3, so for
                // category 3 the null checks do not apply. The cellStyle2 test is already true
                // here because null was replaced above.
                if ((string != null && cellStyle2 != null && cellStyle2.formatCategory == 2 || cellStyle2.formatCategory == 3)
                        && string.length() > 0 && string.charAt(0) == ' ') {
                    String string2 = string.trim();
                    if (string2.length() > 0 && string2.charAt(0) == '\u00a5') {
                        string2 = "&yen;" + this.escapeMarkup(string2.substring(1));
                    } else {
                        string2 = this.escapeMarkup(string2);
                    }
                    // Currency text that starts with a space is trimmed and escaped by hand. It is
                    // written unescaped afterwards, which is why bl3 is false.
                    string = "<span style='mso-spacerun:yes'></span>".concat(string2);
                    bl3 = false;
                }
                // Strikethrough with superscript or subscript nests the script element inside s.
                // An unknown script type above 2 falls through to the branches below.
                if (cellStyle2.strikeThrough && cellStyle2.strikeLevel > 0) {
                    Element element4 = element3.addElement("s");
                    if (!cellStyle2.hasScript || cellStyle2.scriptType <= 0) {
                        element4.addText(string, bl3);
                        return;
                    }
                    if (cellStyle2.scriptType == 1) {
                        element4.addElement("sup").addText(string, bl3);
                        return;
                    }
                    if (cellStyle2.scriptType == 2) {
                        element4.addElement("sub").addText(string, bl3);
                        return;
                    }
                }
                if (cellStyle2.hasScript && cellStyle2.scriptType > 0) {
                    if (cellStyle2.scriptType == 1) {
                        element3.addElement("sup").addText(string, bl3);
                        return;
                    }
                    if (cellStyle2.scriptType == 2) {
                        element3.addElement("sub").addText(string, bl3);
                        return;
                    }
                } else if (cellStyle2.formatCategory == 11) {
                    element3.addText(this.encodeSpaces(string), false);
                } else if (!bl3) {
                    element3.addText(string, false);
                } else if (BitFlags.isSpecialText(this.textBuffer.toString())) {
                    element3.addText(this.textBuffer.toString());
                } else {
                    element3.addText(this.escapeMarkup(this.textBuffer.toString()), false);
                }
                return;
            }
            if (cellStyle2.wrapText && cellStyle2.alignment != 6) {
                this.addTextWithBreaks(element2, string);
                return;
            }
            if (cellStyle2.plainText) {
                element2.addText(string);
                return;
            }
            if (cellStyle2.alignment == 5) {
                element2.addText(string);
                return;
            }
            if (cellStyle2.alignment == 6) {
                // span the following empty cells that use the same alignment
                int n = 1;
                // Spanning counts the following cells that have alignment 6 and no value. It stops
                // at the first missing cell, and at the first non-matching cell once at least one
                // has joined.
                for (int n4 = this.currentColumn + 1; n4 < this.columnCount; n4++) {
                    CellData cellData2 = this.sheet.getCell(this.currentRow, n4);
                    if (cellData2 == null) {
                        break;
                    }
                    int n5 = cellData2.getStyleIndex();
                    CellStyle2 cellStyle24 = (CellStyle2) this.styleTable2.get(n5);
                    if (cellStyle24 == null) {
                        cellStyle24 = this.workbook.getDefaultStyle();
                        if (cellStyle24 == null) {
                            cellStyle24 = new CellStyle2(this.workbook.getContext());
                        }
                    }
                    if (cellStyle24.alignment == 6 && cellData2.getValue() == null) {
                        n++;
                    } else if (n > 1) {
                        break;
                    }
                }
                // colspan is only ever widened, never narrowed, if this cell already spans more
                // columns.
                if (n > 1 && n > this.colSpan) {
                    element.addAttribute("colspan", Integer.toString(n));
                    this.styleBuffer.append(';');
                    // The offset 11 is the length of "mso-ignore:". "colspan " is inserted right
                    // after the colon, so an existing mso-ignore list gains one more entry, not a
                    // second property.
                    int n6 = this.styleBuffer.indexOf("mso-ignore".concat(":"));
                    if (n6 > -1) {
                        this.styleBuffer.insert(n6 + 11, "colspan".concat(" "));
                    } else {
                        this.styleBuffer.append("mso-ignore:colspan");
                    }
                    this.colSpan = n;
                }
            } else {
                // The measured width includes charWidth per indent level. With the default of 28
                // and an indent level of 2, 56 is added.
                int n = FontCache.getGroupFontMetrics(FormatHelper.fontFor(this.sheet, cellStyle2)).stringWidth(string);
                if (cellStyle2.hasIndent && cellStyle2.indentLevel > 0) {
                    n += cellStyle2.indentLevel * this.charWidth;
                }
                // Text that is at least as wide as the spanned columns may claim more columns,
                // except with alignment 2.
                if (this.maxLevel <= n && cellStyle2.alignment != 2) {
                    int n7 = this.countSpannedColumns(n, this.currentColumn, 1);
                    if (n7 > 1 && n7 > this.colSpan) {
                        element.addAttribute("colspan", Integer.toString(n7));
                        this.styleBuffer.append(';');
                        int n8 = this.styleBuffer.indexOf("mso-ignore".concat(":"));
                        if (n8 > -1) {
                            this.styleBuffer.insert(n8 + 11, "colspan".concat(" "));
                        } else {
                            this.styleBuffer.append("mso-ignore:colspan");
                        }
                        this.colSpan = n7;
                    }
                }
                if (this.maxLevel <= n) {
                    // write the part that fits and hide the overflow in a span
                    int n9 = this.fitTextWidth(cellStyle2, string);
                    String string3 = this.textBuffer.toString();
                    if (string3.indexOf(32) == -1 && !BitFlags.isSpecialText(string3)) {
                        element2.addText(this.escapeMarkup(string3), false);
                    } else {
                        element2.addText(string3);
                    }
                    int n10 = string.length();
                    if (n9 < n10) {
                        Element element4 = element2.addElement("SPAN");
                        String string4 = string.substring(n9, n10);
                        if (string4.indexOf(32) == -1 && !BitFlags.isSpecialText(string4)) {
                            element4.addText(this.escapeMarkup(string4), false);
                        } else {
                            element4.addText(string4);
                        }
                        if (this.autoWrap) {
                            element4.addAttribute("STYLE", "display:none");
                        }
                    }
                    return;
                }
            }
            element2.addText(string);
            return;
        }
        // Empty text writes the empty-cell marker only when a neighbour's border touches this
        // cell. A null style writes nothing.
        if (cellStyle2 != null && this.hasAdjacentBorder(cellStyle2)) {
            element.addText(EncodingConstants.EMPTY_CELL);
        }
    }
}
