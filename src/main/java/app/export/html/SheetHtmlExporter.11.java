package app.export.html;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;
import org.milato.io.OutputFormat;
import org.milato.tree.DefaultIValue;

import app.api.document.model.CellRef;
import app.api.document.model.DocumentModel;
import app.attrs.CellFormat;
import app.export.fileio.NamedColorSet;
import app.doc.field.FormatUtils;
import app.drawing.reader.ObjectLayouter;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.style2.SprmUtil;
import game.commonkit.CellAttributes3;
import game.commonkit.DocumentFileKit;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.IntObjectTable;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import sun.text.IntHashtable;

public class SheetHtmlExporter {

    private OutputFormat outputFormat;

    private String fileName;

    protected String fileExtension;

    private int exportFlags;

    private SpreadsheetView workbook;

    private SheetFlags styleTable;

    protected SheetModel2 sheet;

    private DoorData currentSheet;

    private IntObjectTable styleTable2;

    private IntObjectTable borderCache;

    private ExportContext xmlContext;

    private IntList commentList;

    private IntObjectTable cellCache;

    private Config colorPalette;

    private HashMap addCommentScript;

    /** The work buffer for style string building */
    private StringBuffer styleBuffer = new StringBuffer();

    private DocumentModel colorMap;

    private CellFormat cursor;

    private IntHashtable cellKeys;

    private int colSpanTotal;

    private CellRange[] anchors;

    private Vector mergedRanges;

    /** The color array for the palette */
    private Color[] palette;

    /** The palette index of the next free color */
    private byte defaultColorIndex;

    /** The cache of integer strings */
    private IntObjectTable cacheTable = new IntObjectTable(20);

    /** The font style built last */
    private CellStyle2 defaultStyle;

    private StringBuffer textBuffer = new StringBuffer();

    private int[] columnWidths;

    private int[] columnWidths2;

    /** Whether currency formats are rewritten */
    private boolean sheetOnly;

    /** The attribute table holding the cell fills */
    private AttrTable sheetData;

    /** The font list */
    private Vector fontList;

    /** The registered cell styles */
    private Vector cellStyles;

    private int[] rowIndexes;

    private int[] columnIndexes;

    /** The cache of color names */
    private HashMap colorNames = new HashMap();

    /** The cache of background colors by fill index */
    private HashMap colorCache;

    private CellStyle2 defaultStyle2;

    /** The row of the current output position */
    private int lastRow;

    /** The column of the current output position */
    private int lastColumn;

    private Vector drawObjects;

    private Vector columnRanges;

    /** The indent width in pixels per indent level */
    private int charWidth = 28;

    /**
     * Horizontal alignment
     *
     * @param alignment The alignment constant
     * @return The name of the alignment
     */
    private String horizontalAlignName(int alignment) {
        // Alignment 0 and any unknown value fall back to "General".
        String name = "General";

        switch (alignment) {
        case 1:
            name = "left";
            break;
        case 2:
            name = "center";
            break;
        case 3:
            name = "right";
            break;
        case 4:
            name = "fill";
            break;
        case 5:
            name = "justify";
            break;
        case 6:
            name = "center-across";
            break;
        case 7:
            name = "121";
            break;
        }
        return name;
    }

    /**
     * Convert vertical alignment into a name
     *
     * @param alignment The alignment constant
     * @return The name of the alignment
     */
    private String verticalAlignName(int alignment) {
        // Unknown values fall back to "middle", the same as value 1.
        String name = "middle";
        switch (alignment) {
        case 0:
            name = "top";
            break;
        case 1:
            name = "middle";
            break;
        case 2:
            name = "bottom";
            break;
        case 3:
            name = "justify";
            break;
        }
        return name;
    }

    /**
     * Get the underline style name
     *
     * @param style The underline style
     * @return The name of the underline style
     */
    private String underlineStyleName(int style) {
        String name = null;
        // Every value other than 3, including 0 and unknown ones, maps to "single". Callers skip
        // style 0 before they get here.
        switch (style) {
        case 2:
            name = "single";
            break;
        case 3:
            name = "double";
            break;
        default:
            name = "single";
            break;
        }
        return name;
    }

    /**
     * Get the border style name
     *
     * @param border The border style
     * @return The name of the border style
     */
    private String borderStyleName(int border) {
        // Unknown styles, including 0, render as "solid".
        String name = "solid";
        switch (border) {
        case 1:
            name = "hairline";
            break;
        case 2:
            name = "dotted";
            break;
        case 3:
            name = "dashed";
            break;
        case 4:
            name = "dot-dash";
            break;
        case 5:
            name = "dot-dot-dash";
            break;
        case 6:
        case 18:
            name = "double";
            break;
        }
        return name;
    }

    /**
     * Get the border width name
     *
     * @param border The border style
     * @param width The width of the border
     * @return The name of the border width
     */
    private String borderWidthName(int border, float width) {
        // Styles 6 and 18 are the double styles (see borderStyleName) and are always written as
        // 2.0pt, whatever width is given.
        if (border == 6 || border == 18) {
            return "2.0pt";
        }
        // The exact widths 1, 1.5 and 2.25 map to fixed point names. Any other width is written as
        // is, e.g. 0.75 becomes "0.75pt".
        if (width == 1) {
            return "0.5pt";
        }
        if (width == 1.5f) {
            return "1.0pt";
        }
        if (width == 2.25f) {
            return "1.5pt";
        }
        // In compatibility mode, widths below 1 are raised to 1.0pt, so 0.75 gives "1.0pt" instead
        // of "0.75pt".
        if (AppContext2.compatibilityMode && width < 1) {
            return "1.0pt";
        }
        return Float.toString(width).concat("pt");
    }

    /**
     * Get the border color name
     *
     * @param color The border color
     * @return The name of the border color
     */
    private String borderColorName(Color color) {
        return color != null ? colorToString(color, "windowtext") : "windowtext";
    }

    /**
     * Register a color and get a palette entry
     *
     * @param rgb The RGB value of the color
     * @return The registered color index
     */
    public int registerColor(int rgb) {
        // Mask out the high byte of the RGB
        rgb &= 0xFFFFFF;

        int index = -1;

        // Loop through the default color set
        for (int i = 8; i < defaultColorIndex; i++) {
            if ((NamedColorSet.DEFAULT_COLORS2[i].getRGB() & 0xFFFFFF) == rgb) {
                index = i;
                break;
            }
        }

        // Check the index was not found previously
        if (index == -1) {
            // Loop through the colors registered above the next free index
            for (int i = defaultColorIndex + 1; i < 64; i++) {
                // Get the color under the index
                Color defaultColor = palette[i - 8];

                // Check the color value and match
                if (defaultColor != null && (defaultColor.getRGB() & 0xFFFFFF) == rgb) {
                    index = i;
                    break;
                }
            }
        }

        // Check the color was found
        if (index == -1) {
            // Check that any colors remain
            if (defaultColorIndex < 8) {
                // No free entry is left, so the last palette entry is overwritten
                palette[55] = new Color(rgb & 0xFFFFFF);

                // Return the index of the color
                return 55;
            } else {
                // Store the color and index
                palette[defaultColorIndex - 8] = new Color(rgb & 0xFFFFFF);
                // Example: with defaultColorIndex at 63, a new color goes into palette[55], slot
                // 63 is recorded, and 63 - 8 = 55 is returned.
                index = defaultColorIndex;
                defaultColorIndex--;

                // Move on to the next free entry
                while (defaultColorIndex > 7
                        && palette[defaultColorIndex - 8] != null) {
                    defaultColorIndex--;
                }
            }
        }
        // Check that the color has not been assigned yet
        else if (palette[index - 8] == null) {
            // Register the found color
            palette[index - 8] = new Color(rgb & 0xFFFFFF);
        }

        // Return the modified index
        return (index - 8);
    }

    /**
     * Return a cached integer string
     *
     * @param i The intger to cache
     * @return The internally cached string or a new one
     */
    private String cachedIntString(int i) {
        // Entries are never removed before dispose(), so the cache grows by one string for each
        // distinct integer asked for.
        String text = (String) cacheTable.get(i);

        if (text == null) {
            text = Integer.toString(i);
            cacheTable.put(i, text);
        }
        return text;
    }

    /**
     * Return the color as a name
     *
     * @param color The color to resolve
     * @param fallback The name used when no color is given
     * @return The string representing the color
     */
    private String colorToString(Color color, String fallback) {
        // Check the color
        if (color == null) {
            return fallback;
        }

        // Query a cached color name
        String name = (String) colorNames.get(color);

        // Check a color name was resolved
        if (name == null) {
            // Resolve the color name and cache it
            name = ColorNames.nameOf(color, fallback);
            colorNames.put(color, name);
        }

        // Return the resolved name
        return name;
    }

    /**
     * Resolve and cache the background color of the given style
     *
     * @param style The style whose fill is resolved
     * @return The background color, or null
     */
    private Color getBackgroundColor(CellStyle2 style) {
        // Check the current cache
        if (colorCache == null) {
            colorCache = new HashMap();
        }

        // Return the index
        int index = style.backgroundIndex;
        // Only colors that were actually resolved are cached. Other fill types and alignments
        // return null without caching and are looked up again on every call.
        Color key = (Color) colorCache.get(index);

        // Check a color was found
        if (key != null) {
            return key;
        }

        // Query the fill type
        int fillType = CellAttributes3.getLevel(sheetData, 268435479, index);

        // Check the fill type
        if (fillType == -1) {
            // Resolve the background color and cache it
            key = CellAttributes3.getColor2(sheetData, 268435479, index);
            colorCache.put(index, key);
        } else if (fillType == 0) {
            int align = CellAttributes3.getVerticalAlign(sheetData, 268435479, index);

            // With fill type 0, only alignments 0 and 1 give a top color. Any other alignment
            // yields null.
            if (align == 0 || align == 1) {
                // Get the top color and cache it
                key = CellAttributes3.getTopColor(sheetData, 268435479, index);
                colorCache.put(index, key);
            }
        }

        // Return the resolved color
        return key;
    }

    /**
     * Set the current row
     *
     * @param row The row to set
     */
    private void setCurrentRow(int row) {
        lastRow = row;
    }

    /**
     * Set the current column
     *
     * @param column The column to set
     */
    private void setCurrentColumn(int column) {
        lastColumn = column;
    }

    /**
     * Get the current row
     *
     * @return The last row
     */
    protected int getCurrentRow() {
        return lastRow;
    }

    /**
     * Get the current column
     *
     * @return The current column
     */
    protected int getCurrentColumn() {
        return lastColumn;
    }

    /**
     * Release resources allocated to exporting
     */
    public void dispose() {
        // Release order: colorMap and cursor are released or cleared before their references are
        // dropped. Collections are cleared, then nulled.
        outputFormat = null;
        fileName = null;
        fileExtension = null;
        workbook = null;
        styleTable = null;
        sheet = null;
        currentSheet = null;
        xmlContext = null;

        if (colorMap != null) {
            colorMap.release();
            colorMap = null;
        }

        if (cursor != null) {
            cursor.clearState();
            cursor = null;
        }

        cellKeys = null;
        anchors = null;
        palette = null;
        defaultStyle = null;
        // Once the shared buffers are nulled, any further rendering call fails, so the exporter
        // must not be reused after dispose().
        styleBuffer = null;
        textBuffer = null;
        columnWidths = null;
        columnWidths2 = null;
        sheetData = null;
        rowIndexes = null;
        columnIndexes = null;
        defaultStyle2 = null;

        if (styleTable2 != null) {
            styleTable2.clear();
            styleTable2 = null;
        }

        if (borderCache != null) {
            borderCache.clear();
            borderCache = null;
        }

        if (commentList != null) {
            commentList.clear();
            commentList = null;
        }

        if (cellCache != null) {
            cellCache.clear();
            cellCache = null;
        }

        if (addCommentScript != null) {
            addCommentScript.clear();
            addCommentScript = null;
        }

        if (mergedRanges != null) {
            mergedRanges.clear();
            mergedRanges = null;
        }

        if (cacheTable != null) {
            cacheTable.clear();
            cacheTable = null;
        }

        if (fontList != null) {
            fontList.clear();
            fontList = null;
        }

        if (cellStyles != null) {
            cellStyles.clear();
            cellStyles = null;
        }

        if (colorNames != null) {
            colorNames.clear();
            colorNames = null;
        }

        if (colorCache != null) {
            colorCache.clear();
            colorCache = null;
        }

        if (drawObjects != null) {
            drawObjects.clear();
            drawObjects = null;
        }

        if (colorPalette != null) {
            colorPalette.clear();
            colorPalette = null;
        }
    }

    /**
     * Render the given style as a CSS attribute value
     *
     * @param style The style to render
     * @param horizontal Passed to the value; also makes the text color default to windowtext
     * @param cacheAdd Whether the cell attributes (number format, alignment, borders, fill, indent) are rendered
     * @return the rendered style value
     */
    private DefaultIValue createCellStyle(CellStyle2 style, boolean horizontal, boolean cacheAdd) {
        // Prepare the result object
        DefaultIValue result = new DefaultIValue(horizontal);
        // Escaping is turned off here because the values are escaped one by one with
        // escapeAttributeEntities where needed.
        result.setEscapeText(false);
        result.setQuoteStrategy(2);

        // Any exception is logged and the partly built result is still returned, so a bad style
        // yields a shorter attribute list instead of failing the export.
        try {
            // Check the font color
            if (style.hasFontColor && style.fontColor != null) {
                // Every color that is written out is also registered, so that the palette holds
                // all colors used in the output.
                registerColor(style.fontColor.getRGB());
                result.addAttribute("color", colorToString(style.fontColor, "windowtext"));
            }
            // Leave the text black
            else if (horizontal && style.fontColor == null) {
                result.addAttribute("color", "windowtext");
            }
            if (style.hasFontSize) {
                result.addAttribute("font-size", Float.toString(style.fontSize).concat("pt"));
            }
            // A symbol alternate font takes priority over the main font name and gets no
            // sans-serif fallback, so that glyphs are not replaced by a text font.
            if (style.hasAltFontName && DocumentFileKit.isSymbolFont(style.altFontName)) {
                result.addAttribute("font-family", DefaultIValue.escapeAttributeEntities(style.altFontName, true));
            } else if (style.hasFontName) {
                if (NamedColorSet.isCjkFontName(style.fontName)) {
                    result.addAttribute("font-family", DefaultIValue.escapeAttributeEntities(style.fontName, true).concat(", sans-serif"));
                } else if (style.fontName.equals("Wingdings 2")) {
                    result.addAttribute("font-family", "\"Wingdings 2\", sans-serif");
                } else if (style.fontName.equals("Wingdings 3")) {
                    result.addAttribute("font-family", "\"Wingdings 3\", sans-serif");
                } else {
                    result.addAttribute("font-family", DefaultIValue.escapeAttributeEntities(style.fontName, true).concat(", sans-serif"));
                }
            }
            // Weight and style are always written, so that a normal cell overrides any bold or
            // italic it would otherwise inherit.
            if (style.bold) {
                result.addAttribute("font-weight", "700");
            } else {
                result.addAttribute("font-weight", "400");
            }
            if (style.italic) {
                result.addAttribute("font-style", "italic");
            } else {
                result.addAttribute("font-style", "normal");
            }
            if (style.hasUnderline && style.underlineStyle != 0) {
                result.addAttribute("text-decoration", "underline");
                result.addAttribute("text-underline-style", underlineStyleName(style.underlineStyle));
            }
            // Without cacheAdd, only the font properties above are rendered.
            if (cacheAdd) {
                // Add the text rotation angle
                if (style.hasRotation) {
                    result.addAttribute("mso-rotate", cachedIntString(style.rotation));
                }
                if (style.hasVerticalText) {
                    result.addAttribute("layout-flow", "vertical-ideographic");
                }
                // Add the number format
                if (style.hasNumberFormat) {
                    // A style that has a number format flag but a null format is written as
                    // "General".
                    String nf = (style.numberFormat != null) ? style.numberFormat : "General";

                    // The currency rewrite runs before the other checks, so the fixed-string
                    // comparisons below see the rewritten text.
                    if (sheetOnly) {
                        nf = fixCurrencyFormat(nf, style.numberFormatId);
                    }

                    // These comparisons are exact matches on whole format strings. Any other
                    // spelling passes through unchanged.
                    if ("[DBNum5]General".equals(nf)) {
                        nf = "\"￥\"#,##0;[Red]\"￥\"#,##0";
                    }

                    if ("#,##0.0;[Red]\"\\\"!-#,##0.0".equals(nf)) {
                        nf = "General";
                    }

                    // For format id 4, a locale prefix is added. Formats starting with "aaa"
                    // always get the first prefix.
                    if (style.numberFormatId == 4) {
                        if (nf.startsWith("aaa")) {
                            nf = "[$-804]".concat(nf);
                        } else if (nf.indexOf("AM/PM") == -1 && (nf.length() <= 0 || nf.charAt(0) != 'd') && !nf.startsWith("mmm")) {
                            if ("[DBNum1]m\"月\"d\"日\";@".equals(nf)) {
                                nf = "[DBNum1][$-804]m\"月\"d\"日\";@";
                            } else if ("[DBNum1]yyyy\"年\"m\"月\";@".equals(nf)) {
                                nf = "[DBNum1][$-804]yyyy\"年\"m\"月\";@";
                            } else if ("[DBNum1]yyyy\"年\"m\"月\"d\"日\";@".equals(nf)) {
                                nf = "[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\";@";
                            }
                        } else if (!nf.equals("d\\ ;@")) {
                            nf = "[$-409]".concat(nf);
                        }
                    } else if ("0.0Kgr".equals(nf)) {
                        nf = "0.0\\\\K\\\\g\\\\r";
                    } else if ("[DBNum5]General;[Red][DBNum5]General".equals(nf)) {
                        nf = "[DBNum2][$RMB]General;[Red][DBNum2][$RMB]General";
                    }

                    // Render the value
                    result.addAttribute("mso-number-format", (new StringBuilder(String.valueOf('"'))).append(DefaultIValue.escapeAttributeEntities(nf, true)).append('"')
                            .toString());
                }
                // Check the horizontal align
                if (style.hasHorizontalAlign) {
                    // text-align and vertical-align are always written, using the same defaults as
                    // the name helpers when the style has no flag set.
                    result.addAttribute("text-align", horizontalAlignName(style.horizontalAlign));
                } else {
                    result.addAttribute("text-align", "General");
                }
                // Check the vertical align
                if (style.hasVerticalAlign) {
                    result.addAttribute("vertical-align", verticalAlignName(style.verticalAlign));
                } else {
                    result.addAttribute("vertical-align", "middle");
                }

                // Exactly one of these two properties is written, never both.
                if (style.hasWrapText && style.wrapText) {
                    result.addAttribute("white-space", "normal");
                } else {
                    result.addAttribute("word-break", "break-word");
                }
                if (style.hasShrinkToFit && style.shrinkToFit) {
                    result.addAttribute("mso-text-control", "shrinktofit");
                }
                // Left border
                if (style.hasLeftBorder) {
                    // styleBuffer is shared with replaceChar, which clears it. It is reset before
                    // each border and must not be used by a nested call while a border string is
                    // being built.
                    styleBuffer.setLength(0);
                    // A style of -1 means the border was explicitly removed, which is written as
                    // "none". A missing flag writes nothing.
                    if (style.leftBorderStyle != -1) {
                        styleBuffer.append(borderWidthName(style.leftBorderStyle, style.leftBorderWidth));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderStyleName(style.leftBorderStyle));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderColorName(style.leftBorderColor));
                        result.addAttribute("border-left", styleBuffer.toString());
                    } else {
                        result.addAttribute("border-left", "none");
                    }
                }
                // Right border
                if (style.hasRightBorder) {
                    styleBuffer.setLength(0);
                    if (style.rightBorderStyle != -1) {
                        styleBuffer.append(borderWidthName(style.rightBorderStyle, style.rightBorderWidth));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderStyleName(style.rightBorderStyle));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderColorName(style.rightBorderColor));
                        result.addAttribute("border-right", styleBuffer.toString());
                    } else {
                        result.addAttribute("border-right", "none");
                    }
                }
                // Top border
                if (style.hasTopBorder) {
                    styleBuffer.setLength(0);
                    if (style.topBorderStyle != -1) {
                        styleBuffer.append(borderWidthName(style.topBorderStyle, style.topBorderWidth));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderStyleName(style.topBorderStyle));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderColorName(style.topBorderColor));
                        result.addAttribute("border-top", styleBuffer.toString());
                    } else {
                        result.addAttribute("border-top", "none");
                    }
                }
                // Bottom border
                if (style.hasBottomBorder) {
                    styleBuffer.setLength(0);
                    if (style.bottomBorderStyle != -1) {
                        styleBuffer.append(borderWidthName(style.bottomBorderStyle, style.bottomBorderWidth));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderStyleName(style.bottomBorderStyle));
                        styleBuffer.append(" ");
                        styleBuffer.append(borderColorName(style.bottomBorderColor));
                        result.addAttribute("border-bottom", styleBuffer.toString());
                    } else {
                        result.addAttribute("border-bottom", "none");
                    }
                }
                // Diagonal down border
                if (style.hasDiagonalDown && style.diagonalDownStyle != -1) {
                    styleBuffer.setLength(0);
                    styleBuffer.append(borderWidthName(style.diagonalDownStyle, style.diagonalDownWidth));
                    styleBuffer.append(" ");
                    styleBuffer.append(borderStyleName(style.diagonalDownStyle));
                    styleBuffer.append(" ");
                    styleBuffer.append(borderColorName(style.diagonalDownColor));
                    result.addAttribute("mso-diagonal-down", styleBuffer.toString());
                }
                // Diagonal up border
                if (style.hasDiagonalUp && style.diagonalUpStyle != -1) {
                    styleBuffer.setLength(0);
                    styleBuffer.append(borderWidthName(style.diagonalUpStyle, style.diagonalUpWidth));
                    styleBuffer.append(" ");
                    styleBuffer.append(borderStyleName(style.diagonalUpStyle));
                    styleBuffer.append(" ");
                    styleBuffer.append(borderColorName(style.diagonalUpColor));
                    result.addAttribute("mso-diagonal-up", styleBuffer.toString());
                }
                // Cell background, read from the fill attributes of the sheet
                if (style.hasBackground) {
                    // Fill levels: -1 is a solid color, 0 is a gradient, from which only the top
                    // color is kept for alignments 0 and 1 or white for alignment 2, and 2 is a
                    // pattern. Any other level writes "auto".
                    result.setQuoteStrategy(2);
                    int i = style.backgroundIndex;
                    int level = CellAttributes3.getLevel(sheetData, 268435479, i);

                    if (level == -1) {
                        Color bgc = CellAttributes3.getColor2(sheetData, 268435479, i);

                        if (bgc != null) {
                            registerColor(bgc.getRGB());
                        }

                        result.addAttribute("background", colorToString(bgc, "auto"));
                        result.addAttribute("mso-pattern", "auto none");
                    } else if (level == 0) {
                        int align = CellAttributes3.getVerticalAlign(sheetData, 268435479, i);

                        if (align == 0 || align == 1) {
                            Color bgc = CellAttributes3.getTopColor(sheetData, 268435479, i);

                            if (bgc != null) {
                                registerColor(bgc.getRGB());
                            }

                            result.addAttribute("background", colorToString(bgc, "auto"));
                            result.addAttribute("mso-pattern", "auto none");
                        } else if (align == 2) {
                            // registerColor(0) registers black, not the white that is written on
                            // the next line.
                            registerColor(0);
                            result.addAttribute("background", colorToString(Color.white, "auto"));
                            result.addAttribute("mso-pattern", "auto none");
                        }
                    } else if (level == 2) {
                        int pattern = CellAttributes3.getFirstLineIndent(sheetData, 268435479, i);

                        Color fillc = CellAttributes3.getFillColor(sheetData, 268435479, i);
                        Color patternc = CellAttributes3.getPatternColor(sheetData, 268435479, i);

                        if (fillc != null) {
                            registerColor(fillc.getRGB());
                        }
                        if (patternc != null) {
                            registerColor(patternc.getRGB());
                        }
                        // For patterns, the pattern color becomes the background, and the fill
                        // color is placed in front of the pattern name in mso-pattern.
                        result.addAttribute("background", colorToString(patternc, "auto"));

                        styleBuffer.setLength(0);
                        styleBuffer.append(colorToString(fillc, "auto"));
                        styleBuffer.append(" ");
                        styleBuffer.append(patternName(pattern));

                        result.addAttribute("mso-pattern", styleBuffer.toString());
                    } else {
                        result.addAttribute("background", "auto");
                        result.addAttribute("mso-pattern", "auto");
                    }
                }
                // Check that the padding right is needed
                if (columnRanges != null && columnRanges.contains(styleTable.getStyleKey(style)) || style.italic && (style.hasHorizontalAlign && style.horizontalAlign == 3)) {
                    result.addAttribute("padding-right", Float.toString((float) (style.fontSize * 0.17)).concat("pt"));
                }
                // Indent of the text
                if (style.hasIndent && style.indent > 0) {
                    // Use alignment to determine if we add padding left or right
                    if (style.horizontalAlign == 3) {
                        result.addAttribute("padding-right", (new StringBuilder(String.valueOf(style.indent * charWidth))).append("px").toString());
                    } else {
                        result.addAttribute("padding-left", (new StringBuilder(String.valueOf(style.indent * charWidth))).append("px").toString());
                    }
                    result.addAttribute("mso-char-indent-count", cachedIntString(style.indent));
                }
            }
        } catch (Exception exception) {
            ObjectLayouter.logException(exception);
        }

        // Return the rendered style
        return result;
    }

    /**
     * Only for format kind 2. Every yen sign in the string is wrapped in quotes, not only the
     * leading one, and the rewrite is skipped if a quoted yen sign is already present.
     */
    private String fixCurrencyFormat(String s, int kind) {
        // Quote a leading yen sign in currency formats
        if (kind == 2 && s.startsWith("\u00a5") && s.indexOf("\"\u00a5\"") == -1) {
            s = replaceChar(s, '\u00a5', "\"\u00a5\"");
        }

        return s;
    }

    /**
     * Builds the result in styleBuffer, so any content already in that buffer is discarded.
     */
    private String replaceChar(String s, char c, String r) {
        styleBuffer.setLength(0);
        int i = 0;
        int len = s.length();

        while (i < len) {
            char ch = s.charAt(i);

            if (c == ch) {
                styleBuffer.append(r);
            } else {
                styleBuffer.append(ch);
            }

            i++;
        }

        return styleBuffer.toString();
    }

    private boolean isSymbolFont(String name) {
        // Names are compared case-insensitively here. createCellStyle checks the Wingdings names
        // case-sensitively.
        if ("Symbol".equalsIgnoreCase(name)
                || "Wingdings".equalsIgnoreCase(name)
                || "Wingdings 2".equalsIgnoreCase(name)
                || "Wingdings 3".equalsIgnoreCase(name)
                || "Webdings".equalsIgnoreCase(name)
                || "Bookshelf Symbol 7".equalsIgnoreCase(name)
                || "MS Outlook".equalsIgnoreCase(name)) {
            return true;
        }
        return false;
    }

    /**
     * Build character font for the given cell.
     *
     * @param format The cell format.
     * @param pos The cell position.
     * @param asianFont Indicates whether the font name should be read for Asian
     * text.
     */
    private CellStyle2 buildCellFont(CellFormat format, CellRef pos, boolean asianFont) {
        // Same as buildCellFontWithColor with no color fallback.
        return buildCellFontWithColor(format, pos, asianFont, -1);
    }

    /**
     * Build character font for the given cell, optionally falling back to a
     * color index when the format has no font color.
     *
     * @param format The cell format.
     * @param pos The cell position.
     * @param asianFont Indicates whether the font name should be read for Asian
     * text.
     * @param colorFallbackIndex Color index to resolve when the format has no
     * font color, or -1 to skip.
     */
    private CellStyle2 buildCellFontWithColor(CellFormat format, CellRef pos, boolean asianFont, int colorFallbackIndex) {
        // Each call creates a new style and stores it in defaultStyle, replacing the style built
        // by the previous call.
        defaultStyle = new CellStyle2(workbook.getStyleContext());

        // Font name precedence: a symbol Latin font (non-Asian only), then a symbol hint font when
        // attribute 109 is set, then the Asian or Latin name. A name is always set.
        if (!asianFont && DocumentFileKit.isSymbolFont(format.getLatinFontName(pos))) {
            defaultStyle.hasFontName = true;
            defaultStyle.fontName = format.getLatinFontName(pos);
        } else if (SprmUtil.hasSprmValue(pos, 109, colorMap) && isSymbolFont(format.getHintFontName(pos))) {
            defaultStyle.hasFontName = true;
            defaultStyle.fontName = format.getHintFontName(pos);
        } else if (asianFont) {
            defaultStyle.hasFontName = true;
            defaultStyle.fontName = format.getAsianFontName(pos);
        } else {
            defaultStyle.hasFontName = true;
            defaultStyle.fontName = format.getLatinFontName(pos);
        }

        float fontSize = format.getAttr304(pos);
        // Font sizes are capped at 409, e.g. 500 becomes 409.
        fontSize = fontSize <= 409 ? fontSize : 409;
        defaultStyle.hasFontSize = true;
        defaultStyle.fontSize = fontSize;

        if (format.isAttr305(pos)) {
            defaultStyle.italic = true;
            defaultStyle.setItalicFlag(true);
        }

        int scale = format.getAttr298(pos);

        if (scale > 0) {
            defaultStyle.hasCharSpacing = true;
            defaultStyle.charSpacing = scale;
        }

        Color color = format.getColor303(pos);

        // The fallback index is only used when the format has no color. -1 disables it.
        if (color == null && colorFallbackIndex >= 0) {
            color = FormatUtils.resolveColor(null, null, null, colorFallbackIndex);
        }

        if (color != null) {
            defaultStyle.hasFontColor = true;
            defaultStyle.fontColor = color;
        }

        if (format.isAttr306(pos)) {
            defaultStyle.bold = true;
            defaultStyle.setBoldFlag(true);
        }

        scale = format.getAttr297(pos);

        if (scale > 0) {
            defaultStyle.hasCharScale = true;
            defaultStyle.charScale = scale;
        }

        // Underline color is only taken when an underline style is present.
        if (format.getAttr301(pos) != 0) {
            defaultStyle.hasUnderline = true;
            defaultStyle.underlineStyle = format.getAttr301(pos);

            if (format.getColor299(pos) != null) {
                defaultStyle.hasUnderlineColor = true;
                defaultStyle.underlineColor = format.getColor299(pos);
            }
        }

        return defaultStyle;
    }

    /** Get style ID for the given font. */
    private String getFontId(CellStyle2 font) {
        // Null maps to "font0". Registered fonts are numbered from 1 in the order they are first
        // seen, and matched with equals.
        if (font == null) {
            return "font0";
        }

        if (fontList == null) {
            fontList = new Vector();
        }

        int id = fontList.indexOf(font);

        if (id < 0) {
            fontList.addElement(font);
            return "font".concat(Integer.toString(fontList.size()));
        }
        return "font".concat(Integer.toString(id + 1));
    }

    /** Get style ID for the given style. */
    private String getStyleId(CellStyle2 style, boolean xf) {
        // Null maps to "style0". Ids are numbered from 1 in the order the styles are first
        // registered.
        if (style == null) {
            return "style0";
        }
        
        // A clone is stored, so later changes to the caller's style cannot alter a style that is
        // already registered or its id.
        CellStyle2 cstyle = (CellStyle2) style.clone();

        if (cellStyles == null) {
            cellStyles = new Vector();
        }

        int id = -1;
        int size = cellStyles.size();

        // A linear search using equals, so equal styles share one id. The cost grows with the
        // number of distinct styles.
        for (int i = 0; i < size; i++) {
            if (((CellStyle2) cellStyles.get(i)).equals(cstyle)) {
                id = i;
                break;
            }
        }

        if (id < 0) {
            cellStyles.addElement(cstyle);
            return "style".concat(Integer.toString(cellStyles.size()));
        }
        return "style".concat(Integer.toString(id + 1));
    }
}
