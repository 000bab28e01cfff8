package app.sheet.filter3;

import game.commonkit.CellAttributes3;
import emo.doors.CellRange;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetInfo;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.attrs.RowSpanElement;
import app.props.ErrorValue;
import app.format2.CellStyle2;
import app.value.CellValue;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.docx.drawing.ChartRelations;
import app.tablestyle.ObjectAttribute;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.milato.Document;
import org.milato.DocumentHelper;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

public class ExportContext extends DocumentContext {
    private int fileCounter = 1;
    private String outputDir;

    public Namespace mainNamespace;
    public Namespace x14acNamespace;
    private Namespace x14Namespace;
    private SpreadsheetView workbook;
    private SheetModel2 sheet;
    private SheetFlags styleTable;
    protected Vector cellStyles;
    private Vector columnList;
    private Vector cellMap;
    private Vector cellRefs;
    private Vector borderList;
    private Object[] cacheArray;
    private Hashtable cellStyleIndexMap;
    private int cellStyleCount;

    private Vector pendingCells;
    private IntObjectTable cellXfIndex;
    private IntObjectTable cellXfIndexCopy;
    private int defaultColorIndex;
    private CellStyle2 defaultCellFormat;
    public ChartRelations cellImageWriter;
    private Vector sharedStrings;
    private Element currentElement;
    private boolean dirty;
    private Vector cellXfs;
    private Vector dataValidations;

    private void writeRevisions(SheetInfo info, String path, String partName, int index) {
        Document document = DocumentHelper.createDocument();
        Element element = document.addElement("revisions", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        element.add(relationshipNs);
        element.add(markupCompatNs);
        element.addAttribute(new QName("Ignorable", markupCompatNs), "x14ac");
        element.add(x14acNamespace);

        // Entries are written only for index 2 and above, with rId one less than the index. Index
        // 3 gives rId 2.
        if (index > 1) {
            String kind = info.getPrefix();

            if (kind.equals("\u4fee\u8ba2\u5355\u5143\u683c")) {
                Element entry = element.addElement("rcc");
                entry.addAttribute("rId", String.valueOf(index - 1));
                entry.addAttribute("sId", String.valueOf(info.getRowCount()));

                if (info.getData() != null) {
                    // The old value uses the owner range when there is one and otherwise falls
                    // back to the door range.
                    CellRange range = info.getDoorOwner();

                    if (range == null) {
                        range = info.getDoorRange();
                    }

                    writeCellValue(entry.addElement("oc"), info.getData(), range, info.getTitle());
                }

                writeCellValue(entry.addElement("nc"), info.getExtra(), info.getDoorRange(), info.getName());
            } else if (kind.equals("\u79fb\u52a8\u8303\u56f4")) {
                Element entry = element.addElement("rm");
                entry.addAttribute("rId", String.valueOf(index - 1));
                // A column count of -1 means the row count is used as the sheetId.
                entry.addAttribute("sheetId", String.valueOf(info.getColumnCount() == -1 ? info.getRowCount() : info.getColumnCount()));
                entry.addAttribute("source", ColorMapReader.toReferenceString(info.getDoorRange()));
                entry.addAttribute("destination", ColorMapReader.toReferenceString(info.getDoorOwner()));
                entry.addAttribute("sourceSheetId", String.valueOf(info.getRowCount()));
            }
        }

        writeXmlFile(path, document);
        contentTypes.addOverride(partName, "application/vnd.openxmlformats-officedocument.spreadsheetml.revisionLog+xml");
    }

    private void writeCellValue(Element element, Object value, CellRange range, String text) {
        // r is added before the null check, so it is present even when no value is written.
        element.addAttribute("r", ColorMapReader.toReferenceString(range));

        if (value != null && range != null) {
            if (value instanceof Number) {
                element.addElement("v").addText(value.toString());
            } else if (value instanceof CellValue) {
                // A formula is written without the first character of text, so text must not be
                // empty here.
                element.addElement("f").addText(text.substring(1));
            } else if (value instanceof Boolean) {
                element.addAttribute("t", "b");
                element.addElement("v").addText(((Boolean)value).booleanValue() ? "1" : "0");
            } else if (value instanceof ErrorValue) {
                element.addAttribute("t", "e");
                // In error text, every '*' becomes '#'.
                element.addElement("v").addText(text.replace('*', '#'));
            } else if (value instanceof RowSpanElement) {
                element.addAttribute("t", "inlineStr");
                Element inlineElement = element.addElement("is");
                fillRichTextElement((RowSpanElement)value, inlineElement);
            } else {
                element.addAttribute("t", "inlineStr");
                setCellText(element.addElement("is").addElement("t"), text);
            }
        }
    }

    private void deleteTempFiles() {
        if (cellXfs == null) {
            return;
        }

        int size = cellXfs.size();

        // cellXfs holds path strings here. Each existing file is deleted, and a null list does
        // nothing.
        for (int i = 0; i < size; i++) {
            File file = new File((String)cellXfs.get(i));

            if (file.exists()) {
                file.delete();
            }
        }
    }

    private Document createSharedStrings() {
        Document document = DocumentHelper.createDocument();
        // Later string entries are added under this root through currentElement.
        currentElement = document.addElement("sst", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        return document;
    }

    private void writeStyles() throws Exception {
        Document document = DocumentHelper.createDocument();
        Element element = document.addElement("styleSheet", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
        element.add(markupCompatNs);
        element.addAttribute(new QName("Ignorable", markupCompatNs), "x14ac");
        element.add(x14acNamespace);
        // Must run before every writer below, since they all read the lists it fills. The writers
        // then append children in the order the SpreadsheetML styleSheet schema requires: numFmts,
        // fonts, fills, borders, cellStyleXfs, cellXfs, cellStyles, dxfs, tableStyles.
        collectStyles();
        writeNumberFormats(element);
        writeFonts(element);
        writeFills(element);
        writeBorders(element);
        writeCellStyleXfs(element);
        writeCellXfs(element);
        writeDxfs3(element);
        writeTableStyles(element);
        writeXmlFile(new StringBuilder().append(outputDir).append(File.separator).append("styles.xml").toString(), document);
        contentTypes.addOverride("/xl/styles.xml", "application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml");
    }

    // Collects the distinct number formats, fonts, borders and fills of all cell styles.
    private void collectStyles() {
        int maxIndex = settings.getMaxIndex(268435484);
        if (maxIndex == 0) {
            cellXfIndex = new IntObjectTable();
        } else {
            // Sizes the table at about 4/3 of the entry count. For example, 30 styles give a
            // capacity of 41.
            cellXfIndex = new IntObjectTable(maxIndex * 4 / 3 + 1);
        }

        // The default format is added first so that it sits at index 0 of every list and gets id
        // 0.
        addDefaultStyle();

        for (int i = 1; i <= maxIndex; i++) {
            if (settings.getEntry(268435484, i) != null) {
                CellStyle2 style = styleTable.styleAt(i);
                if (style != null) {
                    cellXfIndex.put(i, style);

                    if (ColorMapReader.hasCustomNumberFormat(style) && !containsNumberFormat(style)) {
                        // The lists are de-duplicated by linear search, and each uses its own
                        // equality helper. Number formats are listed only when they are custom.
                        cellStyles.add(style);
                    }

                    if (!containsFont(style)) {
                        cellMap.add(style);
                    }

                    if (!containsBorder(style)) {
                        borderList.add(style);
                    }

                    if (!containsFill(style)) {
                        cellRefs.add(style);
                    }
                }
            }
        }

        if (defaultCellFormat.hasFontName) {
            dirty = true;
            CellStyle2 copy = (CellStyle2)defaultCellFormat.clone();

            cellMap.add(copy);
            // The cloned default replaces whatever was stored under maxIndex.
            cellXfIndex.put(maxIndex, copy);
        }
    }

    private void addDefaultStyle() {
        cellMap.add(defaultCellFormat);
        borderList.add(defaultCellFormat);
        cellRefs.add(defaultCellFormat);

        if (ColorMapReader.hasCustomNumberFormat(defaultCellFormat)) {
            cellStyles.add(defaultCellFormat);
        }

        cellXfIndex.put(0, defaultCellFormat);
    }

    private boolean containsNumberFormat(CellStyle2 style) {
        int size = cellStyles.size();
        for (int i = 0; i < size; i++) {
            if (ColorMapReader.isSameNumberFormat(style, (CellStyle2)cellStyles.get(i))) {
                return true;
            }
        }
        return false;
    }

    private boolean containsFont(CellStyle2 style) {
        int size = cellMap.size();
        for (int i = 0; i < size; i++) {
            if (ColorMapReader.isSameCellStyle(style, (CellStyle2)cellMap.get(i))) {
                return true;
            }
        }
        return false;
    }

    private boolean containsBorder(CellStyle2 style) {
        int size = borderList.size();
        for (int i = 0; i < size; i++) {
            if (ColorMapReader.hasNoStyleDifference(style, (CellStyle2)borderList.get(i))) {
                return true;
            }
        }
        return false;
    }

    private boolean containsFill(CellStyle2 style) {
        int size = cellRefs.size();
        for (int i = 0; i < size; i++) {
            if (ColorMapReader.isSameIndentation(style, (CellStyle2)cellRefs.get(i))) {
                return true;
            }
        }
        return false;
    }

    private void writeNumberFormats(Element element) {
        int size = cellStyles.size();

        if (size == 0) {
            return;
        }

        Element numFmts = element.addElement("numFmts");
        numFmts.addAttribute("count", String.valueOf(size));

        boolean useLocale = false;
        String localeTag = null;

        if (useLocale) {
            localeTag = ColorMapReader.getJapaneseFormat();
        }

        for (int i = 0; i < size; i++) {
            writeNumberFormat(numFmts, (CellStyle2)cellStyles.get(i), useLocale, localeTag, false);
        }
    }

    private void writeNumberFormat(Element element, CellStyle2 style, boolean useLocale, String localeTag, boolean appendNew) {
        if (ColorMapReader.hasCustomNumberFormat(style)) {
            Element numFmt = element.addElement("numFmt");

            // custom number format ids are numbered from 176
            if (!appendNew) {
                // Uses the position in cellStyles, so ids match findNumberFormatIndex plus 176.
                numFmt.addAttribute("numFmtId", String.valueOf(cellStyles.indexOf(style) + 176));
            } else {
                numFmt.addAttribute("numFmtId", String.valueOf((cellStyles == null ? 0 : cellStyles.size()) + columnList.indexOf(style) + 1 + 176));

                if (!columnList.contains(style)) {
                    columnList.add(style);
                }
            }

            numFmt.addAttribute("formatCode", ColorMapReader.normalizeNumberFormat(style.formatCode, style.formatCategory, useLocale, localeTag));
        }
    }

    private void writeFills(Element element) {
        int size = cellRefs.size();

        if (size == 0) {
            return;
        }

        Element fills = element.addElement("fills");
        // One more than the list size, because an extra patternFill is inserted right after the
        // first fill. findFillIndex shifts ids by one to match.
        fills.addAttribute("count", String.valueOf(size + 1));

        for (int i = 0; i < size; i++) {
            writeFill(fills.addElement("fill"), (CellStyle2)cellRefs.get(i), true);

            if (i == 0) {
                fills.addElement("fill").addElement("patternFill").addAttribute("patternType", ColorNames.patternTypes[4]);
            }
        }
    }

    private void writeFill(Element element, CellStyle2 style, boolean withNoneType) {
        Element patternFill = element.addElement("patternFill");

        if (style.hasFill && style.fillColorIndex >= 0) {
            if (withNoneType) {
                // When appendFill returns true, the empty patternFill placeholder is detached.
                if (cellImageWriter.appendFill(settings, 268435479, style.fillColorIndex, element)) {
                    patternFill.detach();
                } else {
                    patternFill.addAttribute("patternType", "none");
                }
            } else {
                Color color = CellAttributes3.getColor2(settings, 268435479, style.fillColorIndex);
                if (color != null) {
                    patternFill.addElement("bgColor").addAttribute("rgb", ColorMapReader.intToHex8(color.getRGB()));
                } else {
                    patternFill.addAttribute("patternType", "none");
                }
            }
        } else if (withNoneType) {
            patternFill.addAttribute("patternType", "none");
        }
    }

    private void writeBorders(Element element) {
        int size = borderList.size();

        if (size == 0) {
            return;
        }

        Element borders = element.addElement("borders");
        borders.addAttribute("count", String.valueOf(size));

        for (int i = 0; i < size; i++) {
            writeBorder(borders.addElement("border"), (CellStyle2)borderList.get(i), true);
        }
    }

    private void writeBorder(Element element, CellStyle2 style, boolean withDiagonal) {
        if (style.hasLeftBorder) {
            Element left = element.addElement("left");

            if (style.leftBorderStyle >= 0) {
                writeBorderSide(left, style.leftBorderStyle, style.leftBorderWidth, style.leftBorderColor);
            }
        }

        if (style.hasRightBorder) {
            Element right = element.addElement("right");

            if (style.rightBorderStyle >= 0) {
                writeBorderSide(right, style.rightBorderStyle, style.rightBorderWidth, style.rightBorderColor);
            }
        }

        if (style.hasTopBorder) {
            Element top = element.addElement("top");

            if (style.topBorderStyle >= 0) {
                writeBorderSide(top, style.topBorderStyle, style.topBorderWidth, style.topBorderColor);
            }
        }

        if (style.hasBottomBorder) {
            Element bottom = element.addElement("bottom");

            if (style.bottomBorderStyle >= 0) {
                writeBorderSide(bottom, style.bottomBorderStyle, style.bottomBorderWidth, style.bottomBorderColor);
            }
        }

        if (withDiagonal) {
            Element diagonal = element.addElement("diagonal");
            int downCount = 0;

            // SpreadsheetML has one diagonal element. When both directions are set, both flags are
            // written, but the line style comes from the down diagonal.
            if (style.hasDiagonalDown && style.diagonalDownStyle >= 0) {
                element.addAttribute("diagonalDown", "1");
                writeBorderSide(diagonal, style.diagonalDownStyle, style.diagonalDownWidth, style.diagonalDownColor);
                downCount = 1;
            }

            if (style.hasDiagonalUp && style.diagonalUpStyle >= 0) {
                element.addAttribute("diagonalUp", "1");
                if (downCount == 0) {
                    writeBorderSide(diagonal, style.diagonalUpStyle, style.diagonalUpWidth, style.diagonalUpColor);
                }
            }
        } else {
            // Without the diagonal, the down-diagonal fields are written as the vertical border
            // and the up-diagonal fields as the horizontal one.
            if (style.hasDiagonalDown && style.diagonalDownStyle >= 0) {
                writeBorderSide(element.addElement("vertical"), style.diagonalDownStyle, style.diagonalDownWidth, style.diagonalDownColor);
            }

            if (style.hasDiagonalUp && style.diagonalUpStyle >= 0) {
                writeBorderSide(element.addElement("horizontal"), style.diagonalUpStyle, style.diagonalUpWidth, style.diagonalUpColor);
            }
        }
    }

    private void writeBorderSide(Element element, int styleIndex, float thickness, Color color) {
        element.addAttribute("style", ColorMapReader.getBorderStyleName(styleIndex, thickness));
        Element colorElement = element.addElement("color");

        // With no colour, an indexed reference is written instead of rgb.
        if (color != null) {
            colorElement.addAttribute("rgb", ColorMapReader.intToHex8(color.getRGB()));
        } else {
            colorElement.addAttribute("indexed", "64");
        }
    }

    private void writeFonts(Element element) {
        int size = cellMap.size();

        if (size == 0) {
            return;
        }

        Element fonts = element.addElement("fonts");
        fonts.addAttribute("count", String.valueOf(size));
        // knownFonts is given the same value as count.
        fonts.addAttribute(new QName("knownFonts", x14acNamespace), String.valueOf(size));

        for (int i = 0; i < size; i++) {
            writeFont(fonts, (CellStyle2)cellMap.get(i), true, false, 0, 0);
        }
    }

    private void writeFont(Element element, CellStyle2 style, boolean base, boolean partial, int boldItalicMode, int underlineMode) {
        Element fontElement = null;

        if (style.hasFontSize && (base || partial)) {
            // Clamps the size to 409 on the style object itself, so the shared CellStyle2 keeps
            // the clamped value.
            if (style.fontSize > 409.0F) {
                style.fontSize = 409.0F;
            }

            fontElement = ensureChild(element, fontElement, "font");
            fontElement.addElement("sz").addAttribute("val", Float.toString(style.fontSize));
        }

        if (style.hasFontColor && style.fontColor != null) {
            fontElement = ensureChild(element, fontElement, "font");
            fontElement.addElement("color").addAttribute("rgb", ColorMapReader.intToHex8(style.fontColor.getRGB()));
        }

        if (base || (partial && style.hasFontName)) {
            fontElement = ensureChild(element, fontElement, "font");
            Element nameElement = fontElement.addElement("name");
            String fontName = ColorMapReader.getEffectiveFontName(style);
            nameElement.addAttribute("val", fontName);

            // Family and charset are written only for full fonts, never for partial ones.
            if (!partial) {
                int[] familyInfo = ColorMapReader.getFontFamilyInfo(fontName);
                if (familyInfo[0] > 0) {
                    fontElement.addElement("family").addAttribute("val", String.valueOf(familyInfo[0]));
                }
                if (familyInfo[1] > 0) {
                    fontElement.addElement("charset").addAttribute("val", String.valueOf(familyInfo[1]));
                }
            }
        }

        if (style.hasFontStyle) {
            // Mode 0 writes both b and i from fontStyle: 0 is neither, 1 is bold, 2 is italic, 3
            // is both. Other values add nothing. Modes 1 to 4 write only part of the pair.
            if (boldItalicMode == 0) {
                fontElement = ensureChild(element, fontElement, "font");
                if (style.fontStyle == 0) {
                    Element bold = fontElement.addElement("b");
                    Element italic = fontElement.addElement("i");
                    bold.addAttribute("val", "0");
                    italic.addAttribute("val", "0");
                } else if (style.fontStyle == 1) {
                    fontElement.addElement("b");
                    fontElement.addElement("i").addAttribute("val", "0");
                } else if (style.fontStyle == 2) {
                    fontElement.addElement("b").addAttribute("val", "0");
                    fontElement.addElement("i");
                } else if (style.fontStyle == 3) {
                    fontElement.addElement("b");
                    fontElement.addElement("i");
                }
            } else if (boldItalicMode == 1) {
                fontElement = ensureChild(element, fontElement, "font");
                fontElement.addElement("b");
            } else if (boldItalicMode == 2) {
                fontElement = ensureChild(element, fontElement, "font");
                if (style.fontStyle == 0) {
                    fontElement.addElement("b").addAttribute("val", "0");
                } else if (style.fontStyle == 2) {
                    fontElement.addElement("b").addAttribute("val", "0");
                    fontElement.addElement("i");
                }
            } else if (boldItalicMode == 3) {
                fontElement = ensureChild(element, fontElement, "font");
                fontElement.addElement("i");
            } else if (boldItalicMode == 4) {
                fontElement = ensureChild(element, fontElement, "font");
                if (style.fontStyle == 0) {
                    fontElement.addElement("i").addAttribute("val", "0");
                } else if (style.fontStyle == 1) {
                    fontElement.addElement("b");
                    fontElement.addElement("i").addAttribute("val", "0");
                }
            }
        }

        if (style.hasStrike) {
            // A negative strike value writes nothing.
            if (style.strike > 0) {
                fontElement = ensureChild(element, fontElement, "font");
                fontElement.addElement("strike");
            } else if (style.strike == 0) {
                fontElement = ensureChild(element, fontElement, "font");
                fontElement.addElement("strike").addAttribute("val", "0");
            }
        }

        if (style.hasUnderline) {
            // underlineMode 2 forces "none" whatever the underline value is.
            if (underlineMode == 2) {
                fontElement = ensureChild(element, fontElement, "font");
                fontElement.addElement("u").addAttribute("val", "none");
            } else if (style.underline > 0) {
                fontElement = ensureChild(element, fontElement, "font");
                Element underline = fontElement.addElement("u");

                // 3 gives double and 2 gives single. Any other positive value gives a bare u
                // element.
                if (style.underline == 3) {
                    underline.addAttribute("val", "double");
                } else if (style.underline == 2) {
                    underline.addAttribute("val", "single");
                }
            }
        }

        // Only values 1 and 2 produce a vertAlign element.
        if (style.hasVertAlign && (style.vertAlign == 1 || style.vertAlign == 2)) {
            Element vertAlign = ensureChild(element, fontElement, "font").addElement("vertAlign");

            if (style.vertAlign == 1) {
                vertAlign.addAttribute("val", "superscript");
            } else if (style.vertAlign == 2) {
                vertAlign.addAttribute("val", "subscript");
            }
        }
    }

    private void writeCellStyleXfs(Element element) {
        // Must run before writeCellXfs, because writeCellXf reads cacheArray and
        // cellStyleIndexMap, which are set only here.
        loadCellStyles();
        Element cellStyleXfs = element.addElement("cellStyleXfs");

        if (cacheArray != null && cacheArray.length > 0) {
            int length = cacheArray.length;
            // The count is the number of non-null entries, which equals the number of xf elements
            // added below.
            cellStyleXfs.addAttribute("count", String.valueOf(cellStyleCount));

            for (int i = 0; i < length; i++) {
                ObjectAttribute attribute = (ObjectAttribute)cacheArray[i];
                if (attribute != null) {
                    Element xf = cellStyleXfs.addElement("xf");
                    CellStyle2 style = styleTable.getCellStyle(attribute.getColor());

                    if (style != null && style instanceof CellStyle2) {
                        boolean flag = (attribute.getStyle() & 0x20) != 0;
                        writeXfAttributes(xf, (CellStyle2)style, flag, attribute.getName());
                    }
                }
            }

            return;
        }

        // With no cached cell styles, one default xf is written so that cellXfs can refer to xfId
        // 0.
        cellStyleXfs.addAttribute("count", "1");
        writeDefaultCellStyleXf(cellStyleXfs);
    }

    private void writeDefaultCellStyleXf(Element element) {
        Element xf = element.addElement("xf");
        xf.addAttribute("numFmtId", "0");
        xf.addAttribute("fontId", "0");
        xf.addAttribute("fillId", "0");
        xf.addAttribute("borderId", "0");
        xf.addElement("alignment").addAttribute("vertical", "center");
    }

    private void writeCellXfs(Element element) {
        Object[] values = cellXfIndex.values();
        int count = values.length;

        if (count == 0) {
            return;
        }

        Element xfs = element.addElement("cellXfs");
        Element styleRoot = writeCellStyles(element);
        xfs.addAttribute("count", String.valueOf(count));
        // Sized like cellXfIndex, about 4/3 of the xf count.
        cellXfIndexCopy = new IntObjectTable(count * 4 / 3 + 1);
        int[] keys = cellXfIndex.keys();

        for (int i = 0; i < count; i++) {
            Element xf = xfs.addElement("xf");
            // Records which cellXfs position each style key got. For keys {0, 5, 9} in that order,
            // key 9 maps to xf 2.
            cellXfIndexCopy.put(keys[i], i);
            writeCellXf(styleRoot, xf, (CellStyle2)values[i]);
        }
    }

    private void writeCellXf(Element root, Element xf, CellStyle2 style) {
        writeCellXfBase(xf, style);

        int count = cacheArray != null ? cacheArray.length : 0;

        if (count > 0 && style.styleIndex >= 0) {
            if (style.styleIndex < count && cacheArray[style.styleIndex] != null) {
                // The map lookup is never null here: the slot is non-null, and loadCellStyles put
                // a key for every non-null slot.
                if (((Integer)cellStyleIndexMap.get(Integer.valueOf(style.styleIndex))).intValue() >= 0) {
                    xf.addAttribute("xfId", String.valueOf(cellStyleIndexMap.get(Integer.valueOf(style.styleIndex))));
                } else {
                    xf.addAttribute("xfId", "0");
                }
            } else {
                xf.addAttribute("xfId", "0");
            }
        }

        if (style.hasQuotePrefix && style.quotePrefix) {
            xf.addAttribute("quotePrefix", "1");
        }
    }

    private void loadCellStyles() {
        cacheArray = workbook.getObjects(0, 18);
        cellStyleCount = 0;

        if (cacheArray != null) {
            int length = cacheArray.length;

            if (length > 0) {
                cellStyleIndexMap = new Hashtable<Integer, Integer>();

                for (int i = 0; i < length; i++) {
                    if (cacheArray[i] != null) {
                        // Maps each non-null slot to its position among non-null slots. For [A,
                        // null, B] this gives 0→0 and 2→1, which are the xfId values cellXfs refer
                        // to.
                        cellStyleIndexMap.put(Integer.valueOf(i), Integer.valueOf(cellStyleCount++));
                    }
                }
            }
        }
    }

    private void writeCellXfBase(Element element, CellStyle2 style) {
        writeXfAttributes(element, style, true, (String)null);
    }

    private void writeXfAttributes(Element element, CellStyle2 style, boolean fullXf, String name) {
        int numberFormatIndex = findNumberFormatIndex(style);
        if (numberFormatIndex >= 0) {
            // Custom format ids start at 176, the same offset writeNumberFormat uses, so position
            // 0 is id 176.
            element.addAttribute("numFmtId", String.valueOf(numberFormatIndex + 176));
            element.addAttribute("applyNumberFormat", "1");
        } else {
            element.addAttribute("numFmtId", "0");
            // The explicit "0" flags are written only for named cell styles other than this one
            // name. cellXfs pass a null name, so they never get them.
            if (name != null && !"常规".equalsIgnoreCase(name)) {
                element.addAttribute("applyNumberFormat", "0");
            }
        }

        int fontIndex = findFontIndex(style);
        if (fontIndex > 0) {
            element.addAttribute("fontId", String.valueOf(fontIndex));
            element.addAttribute("applyFont", "1");
        } else {
            element.addAttribute("fontId", "0");
        }

        int fillIndex = findFillIndex(style);
        if (fillIndex > 0) {
            // A matching fill is referenced only when isFlag holds for the fill colour. Otherwise
            // fillId stays 0.
            if (CellAttributes3.isFlag(settings, 268435479, style.fillColorIndex)) {
                element.addAttribute("fillId", String.valueOf(fillIndex));
                element.addAttribute("applyFill", "1");
            } else {
                element.addAttribute("fillId", "0");
            }
        } else {
            // applyFill is set whenever the style has a fill, even though fillId is 0 here.
            if (style.hasFill) {
                element.addAttribute("applyFill", "1");
            } else if (name != null && !"常规".equalsIgnoreCase(name)) {
                element.addAttribute("applyFill", "0");
            }

            element.addAttribute("fillId", "0");
        }

        int borderIndex = findBorderIndex(style);
        if (borderIndex > 0) {
            element.addAttribute("borderId", String.valueOf(borderIndex));
            element.addAttribute("applyBorder", "1");
        } else {
            // applyBorder is set for any border flag, even when no distinct border id was found.
            if (style.hasTopBorder || style.hasLeftBorder || style.hasRightBorder || style.hasBottomBorder || style.hasDiagonalDown || style.hasDiagonalUp) {
                element.addAttribute("applyBorder", "1");
            }
            element.addAttribute("borderId", "0");
        }

        writeCellAlignment(element, style, false, name);
        writeProtection(element, style);

        // Only cell style xfs (fullXf false) get applyProtection="0".
        if (!fullXf) {
            element.addAttribute("applyProtection", "0");
        }
    }

    private int findNumberFormatIndex(CellStyle2 style) {
        int index = cellStyles.indexOf(style);

        if (index < 0) {
            int size = cellStyles.size();

            for (int i = 0; i < size; i++) {
                if (ColorMapReader.isSameNumberFormat(style, (CellStyle2)cellStyles.get(i))) {
                    index = i;
                    break;
                }
            }
        }

        // Unlike fonts, fills and borders, index 0 is a real entry here, because numFmts holds
        // only custom formats.
        return index >= 0 ? index : -1;
    }

    private int findFontIndex(CellStyle2 style) {
        int index = cellMap.indexOf(style);

        if (index < 0) {
            int size = cellMap.size();

            for (int i = 0; i < size; i++) {
                if (ColorMapReader.isSameCellStyle(style, (CellStyle2)cellMap.get(i))) {
                    index = i;
                    break;
                }
            }
        }

        // Index 0 is the default font, so it returns -1 and the xf writes fontId 0 without
        // applyFont.
        return index > 0 ? index : -1;
    }

    private int findFillIndex(CellStyle2 style) {
        int index = cellRefs.indexOf(style);

        if (index < 0) {
            int level = -1;
            if (style.hasFill && style.fillColorIndex >= 0) {
                level = CellAttributes3.getLevel(settings, 268435479, style.fillColorIndex);
            }

            // Matching by equal fill is tried only for these levels. For other levels, only the
            // same style object finds a fill.
            if (level < 1 || level == 2) {
                int size = cellRefs.size();

                for (int j = 0; j < size; j++) {
                    if (ColorMapReader.isSameIndentation(style, (CellStyle2)cellRefs.get(j))) {
                        index = j;
                        break;
                    }
                }
            }
        }

        // the fill written after the first one shifts the later fill ids by one
        return index > 0 ? index + 1 : -1;
    }

    private int findBorderIndex(CellStyle2 style) {
        int index = borderList.indexOf(style);

        if (index < 0) {
            int size = borderList.size();

            for (int i = 0; i < size; i++) {
                if (ColorMapReader.hasNoStyleDifference(style, (CellStyle2)borderList.get(i))) {
                    index = i;
                    break;
                }
            }
        }

        // Index 0 is the default border, so it returns -1 and the xf gets borderId 0.
        return index > 0 ? index : -1;
    }

}
