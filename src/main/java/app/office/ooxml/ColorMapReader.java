/*
 * Provides static helpers for reading and writing spreadsheet style data: merging and comparing
 * CellStyle2 records, mapping numeric codes for fill patterns, borders, number formats and font
 * families to names, building cell-reference text through SheetUtils, rewriting number-format and
 * error strings, plus small hex, byte and file utilities. The class has no fields, so each method
 * works only on its arguments, on static tables in CellStyle and ColorNames, and on DoorsConfig's
 * fallback font names. Some helpers call others: the reference methods funnel into
 * toRangeStringWithFlags or SheetUtils.buildRefText, getEffectiveFontName calls isSymbolFont, and
 * normalizeNumberFormat calls replaceChar. No call order is required.
 */
package app.office.ooxml;

import emo.commonkit.font.FontFileParseKit;
import emo.doors.CellRange;
import emo.doors.DoorsConfig;

import app.attrs.StyleUtil;
import app.numfmt.NumberParser;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.export.biff.FormatUtil;
import app.drawing.reader.ObjectLayouter;
import app.office.color.BitFlags;
import game.commonkit.SheetUtils;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.milato.Element;

public class ColorMapReader {


    /**
     * Starts from a clone of base and copies each attribute group of overlay (indent, top border,
     * bottom border, fill, font, font code, alignment, wrap, shrink, protection, rotation, quote
     * prefix) as a whole unit, only when overlay's matching has-flag is set. Flags are only ever
     * set, never cleared, so a group base has and overlay lacks survives unchanged. For example,
     * if overlay has only hasFill, the result is base with fillPattern, fillColor and
     * fillBackColor taken from overlay.
     */
    public static CellStyle2 mergeStyles(CellStyle2 base, CellStyle2 overlay) {
        CellStyle2 result = (CellStyle2) base.clone();
        if (overlay.hasIndent) {
            result.hasIndent = true;
            result.indent = overlay.indent;
        }
        if (overlay.hasTopBorder) {
            result.hasTopBorder = true;
            result.topStyle = overlay.topStyle;
            result.topColor = overlay.topColor;
            result.topWidth = overlay.topWidth;
        }
        if (overlay.hasBottomBorder) {
            result.hasBottomBorder = true;
            result.bottomStyle = overlay.bottomStyle;
            result.bottomColor = overlay.bottomColor;
            result.bottomWidth = overlay.bottomWidth;
        }
        if (overlay.hasFill) {
            result.hasFill = true;
            result.fillPattern = overlay.fillPattern;
            result.fillColor = overlay.fillColor;
            result.fillBackColor = overlay.fillBackColor;
        }
        if (overlay.hasFont) {
            result.hasFont = true;
            result.fontSize = overlay.fontSize;
            result.fontColor = overlay.fontColor;
            result.fontStyle = overlay.fontStyle;
        }
        if (overlay.hasFontCode) {
            result.hasFontCode = true;
            result.fontCode = overlay.fontCode;
            result.fontFamily = overlay.fontFamily;
            result.fontCharset = overlay.fontCharset;
        }
        if (overlay.hasAlignment) {
            result.hasAlignment = true;
            result.horizontalAlign = overlay.horizontalAlign;
            result.verticalAlign = overlay.verticalAlign;
            result.textDirection = overlay.textDirection;
        }
        if (overlay.hasWrap) {
            result.hasWrap = true;
            result.wrapText = overlay.wrapText;
        }
        if (overlay.hasShrink) {
            result.hasShrink = true;
            result.shrinkToFit = overlay.shrinkToFit;
        }
        // Locked and hidden are exclusive here: when overlay.hasLocked is set, overlay's hidden
        // value is not copied even if hasHidden is also set.
        if (overlay.hasLocked) {
            result.hasLocked = true;
            result.locked = overlay.locked;
        } else if (overlay.hasHidden) {
            result.hasHidden = true;
            result.hidden = overlay.hidden;
        }
        if (overlay.hasRotation) {
            result.hasRotation = true;
            result.rotation = overlay.rotation;
        }
        if (overlay.hasQuotePrefix) {
            // Inside this branch overlay.hasQuotePrefix is true, so this sets the flag just like
            // the other groups do.
            result.hasQuotePrefix = overlay.hasQuotePrefix;
            result.quotePrefix = overlay.quotePrefix;
        }
        return result;
    }

    /**
     * Accepts only text that starts with 0x or 0X followed by hex digits, and returns fallback for
     * anything else, including null (the exception is caught). Example: "0x1F" gives 1*16+15 = 31.
     * A bare "0x" passes both loops untouched and returns 0. More than eight digits wrap around in
     * int arithmetic rather than failing.
     */
    public static int parseHexInt(String value, int fallback) {
        try {
            // Upper-casing lets one check cover both the x/X prefix and the a–f/A–F digits, which
            // is why hexDigitValue only handles '0'–'9' and 'A'–'F'.
            String upper = value.toUpperCase();
            int len = upper.length();
            if (len <= 1 || upper.charAt(0) != '0' || upper.charAt(1) != 'X')
                return fallback;
            // Every character is validated before any value is built, so a bad digit anywhere
            // returns fallback instead of a partial number.
            for (int i = 2; i < len; i++) {
                if (!NumberParser.isHexDigit(upper.charAt(i)))
                    return fallback;
            }
            int result = 0;
            for (int i = 2; i < len; i++) {
                result = result * 16 + hexDigitValue(upper.charAt(i));
            }
            return result;
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Converts one upper-case hex character to its value: '7' gives 55-48 = 7, 'C' gives 67-65+10
     * = 12. Any other character gives 0, but parseHexInt has already rejected those before calling
     * it.
     */
    private static int hexDigitValue(char ch) {
        if (ch >= '0' && ch <= '9')
            return ch - 48;
        if (ch >= 'A' && ch <= 'F')
            return ch - 65 + 10;
        return 0;
    }

    /**
     * Merges the entries of newCols into base and returns a new array, or base itself when nothing
     * is inserted. Both arrays hold three shorts per entry, and StyleUtil.getFloatValue reads the sort
     * value of entry i. newCols, positions and base must each be sorted ascending, because the
     * scan indexes posIdx and baseIdx only ever move forward. A null base counts as empty, and the
     * method then returns an empty array rather than null.
     */
    public static short[] mergeBreakpoints(short[] base, float[] positions, short[] newCols) {
        int existingLen = base == null ? 0 : StyleUtil.getAttrTripleCount(base);
        int positionsLen = positions == null ? 0 : positions.length;
        int newLen = StyleUtil.getAttrTripleCount(newCols);
        // Holds pairs (index into newCols, index into base) that mark each entry to insert and the
        // base position it goes before, so size()/2 is the number of insertions.
        IntList insertPoints = new IntList(newLen * 2);
        int posIdx = 0;
        int baseIdx = 0;

        // Example with base values [10,30], no positions and newCols values [20,30,40]: 20 is
        // below 30 at base index 1, so (0,1) is recorded; 30 equals base index 1 and is skipped;
        // 40 runs past the end, so (2,2) is recorded.
        for (int i = 0; i < newLen; i++) {
            boolean found = false;
            float value = StyleUtil.getFloatValue(newCols, i);

            // Skips positions below value. If value is found in positions, the new entry is
            // dropped and the base scan is not run for it.
            while (posIdx < positionsLen && !(positions[posIdx] > value)) {
                if (positions[posIdx] == value) {
                    found = true;
                    posIdx++;
                    break;
                }
                posIdx++;
            }

            if (!found) {
                // baseIdx stops at the first base entry not below value. A strictly greater entry
                // becomes the insertion point, and an equal entry means the value already exists,
                // so it is consumed and nothing is inserted.
                while (baseIdx < existingLen) {
                    float baseValue = StyleUtil.getFloatValue(base, baseIdx);
                    if (value < baseValue) {
                        insertPoints.add(i);
                        insertPoints.add(baseIdx);
                        found = true;
                        break;
                    } else if (value == baseValue) {
                        found = true;
                        baseIdx++;
                        break;
                    }
                    baseIdx++;
                }
            }

            // A value greater than every remaining base entry is appended after the last base
            // entry.
            if (!found) {
                insertPoints.add(i);
                insertPoints.add(existingLen);
            }
        }

        int insertCount = insertPoints.size();
        if (insertCount > 0) {
            // The result grows by one triple per recorded pair. In the example, 3*(2+4/2) = 12
            // shorts.
            short[] result = new short[3 * (existingLen + insertCount / 2)];
            int destPos = 0;
            // Each pair copies the base triples between the previous insertion point and this one,
            // then the one new triple. In the example: base[0..3), new entry 0, base[3..6), new
            // entry 2, giving 10,20,30,40.
            for (int i = 0; i < insertCount; i += 2) {
                if (i == 0) {
                    if (existingLen > 0) {
                        int copyLen = 3 * insertPoints.get(i + 1);
                        System.arraycopy(base, 0, result, 0, copyLen);
                        destPos += copyLen;
                    }
                    System.arraycopy(newCols, 3 * insertPoints.get(i), result, destPos, 3);
                    destPos += 3;
                } else {
                    // With an empty base every recorded base index is 0, so only the new triples
                    // are copied.
                    if (existingLen > 0) {
                        int copyLen = 3 * insertPoints.get(i + 1) - 3 * insertPoints.get(i - 1);
                        System.arraycopy(base, 3 * insertPoints.get(i - 1), result, destPos, copyLen);
                        destPos += copyLen;
                    }
                    System.arraycopy(newCols, 3 * insertPoints.get(i), result, destPos, 3);
                    destPos += 3;
                }
            }
            // Copies the base triples after the last insertion point. last() is the base index of
            // the final pair because pairs are added new-index first.
            if (destPos < result.length && existingLen > 0) {
                System.arraycopy(base, 3 * insertPoints.last(), result, destPos, result.length - destPos);
            }
            return result;
        }

        // Nothing to insert: base is returned as is, not copied.
        return base == null ? new short[0] : base;
    }

    /**
     * Returns the first index whose element equals value, comparing case-insensitively when
     * ignoreCase is set. The length check plus a full-length regionMatches make this an exact
     * match, not a prefix match. A null value returns -1, but array elements must be non-null.
     */
    public static int indexOfString(String[] array, String value, boolean ignoreCase) {
        if (value == null) {
            return -1;
        }
        int targetLen = value.length();
        int arrayLen = array.length;
        for (int i = 0; i < arrayLen; i++) {
            if (targetLen == array[i].length() && value.regionMatches(ignoreCase, 0, array[i], 0, targetLen)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a raw name-to-value map of an element's attributes. If two attributes share a name,
     * the later one's value overwrites the earlier one in the HashMap.
     */
    public static HashMap attributesToMap(Element attrs) {
        HashMap result = new HashMap<>();
        int count = attrs.attributeCount();
        for (int i = 0; i < count; i++) {
            result.put(attrs.attribute(i).getName(), attrs.attribute(i).getValue());
        }
        return result;
    }

    /**
     * A null color gives the literal "auto". Otherwise only the low 24 bits of getRGB() are
     * written, so the alpha byte in the top 8 bits is dropped.
     */
    public static String colorToHexOrAuto(Color color) {
        String result = "auto";
        if (color != null) {
            int rgb = color.getRGB();
            result = rgbToHex6(rgb);
        }
        return result;
    }

    /**
     * Writes the six 4-bit nibbles of bits 0–23, most significant first, each looked up in
     * CellStyle.HEX_DIGITS. For 0x12AB34 the indexes used are 1,2,10,11,3,4. Higher bits are
     * ignored.
     */
    public static String rgbToHex6(int rgb) {
        StringBuffer sb = new StringBuffer();
        sb.append(CellStyle.HEX_DIGITS[rgb >> 20 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[rgb >> 16 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[rgb >> 12 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[rgb >> 8 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[rgb >> 4 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[rgb & 0xf]);
        return sb.toString();
    }

    /**
     * Same nibble lookup over all 32 bits. The & 0xf after each arithmetic shift keeps the index
     * in 0–15 even for negative values.
     */
    public static String intToHex8(int value) {
        StringBuffer sb = new StringBuffer();
        sb.append(CellStyle.HEX_DIGITS[value >> 28 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[value >> 24 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[value >> 20 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[value >> 16 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[value >> 12 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[value >> 8 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[value >> 4 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[value & 0xf]);
        return sb.toString();
    }

    /**
     * Only the low 16 bits are written, so 0x12345 yields the nibbles of 0x2345.
     */
    public static String intToHex4(int value) {
        StringBuffer sb = new StringBuffer();
        sb.append(CellStyle.HEX_DIGITS[value >> 12 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[value >> 8 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[value >> 4 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[value & 0xf]);
        return sb.toString();
    }

    /**
     * Appends the two nibbles of the low byte to sb in place; bits above 8 are ignored.
     */
    public static void appendHexByte(StringBuffer sb, int value) {
        sb.append(CellStyle.HEX_DIGITS[value >> 4 & 0xf]);
        sb.append(CellStyle.HEX_DIGITS[value & 0xf]);
    }

    /**
     * Codes 0–24 index CellStyle.PATTERN_NAMES directly, while codes 25–60 fold onto a small set
     * of stripe and cross names, several codes sharing one name. Any other code, negative ones
     * included, gives "clear".
     */
    public static String patternTypeName(int type) {
        String result;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                result = CellStyle.PATTERN_NAMES[type];
                break;
            case 25:
                result = "thinReverseDiagStripe";
                break;
            case 26:
                result = "thinDiagStripe";
                break;
            case 27:
            case 29:
                result = "reverseDiagStripe";
                break;
            case 28:
            case 30:
                result = "diagStripe";
                break;
            case 31:
                result = "thinVertStripe";
                break;
            case 32:
                result = "thinHorzStripe";
                break;
            case 33:
            case 35:
                result = "vertStripe";
                break;
            case 34:
            case 36:
                result = "horzStripe";
                break;
            case 37:
                result = "thinReverseDiagStripe";
                break;
            case 38:
                result = "thinDiagStripe";
                break;
            case 39:
                result = "thinVertStripe";
                break;
            case 40:
                result = "thinHorzStripe";
                break;
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 54:
            case 57:
            case 58:
            case 60:
                result = "horzCross";
                break;
            case 53:
                result = "diagCross";
                break;
            case 55:
            case 56:
                result = "thinHorzCross";
                break;
            case 59:
                result = "thinDiagCross";
                break;
            default:
                result = "clear";
        }
        return result;
    }

    /**
     * The upper bound is the fixed 60, not array.length, so for indexes 0–59 the array must hold
     * at least 60 entries. An index outside 0–59 gives an empty string.
     */
    public static String getStringAt(String[] array, int index) {
        if (index < 0 || index >= 60) {
            return "";
        }
        return array[index];
    }

    /**
     * Picks a ColorNames.FORMAT_NAMES entry from the format type and the shape of suffix: length
     * 3, length 2 ending in ')', length 1, or other. For example, type 1 with suffix {'x',')'}
     * gives entry 13, and type 1 with any other shape gives entry 15. An empty suffix takes each
     * case's last return, and unlisted types give entry 8.
     */
    public static String getFormatTemplate(int type, char[] suffix) {
        int len = suffix.length;
        switch (type) {
            case 0:
                if (len == 3)
                    return ColorNames.FORMAT_NAMES[6];
                if (len == 2 && suffix[1] == ')')
                    return ColorNames.FORMAT_NAMES[7];
                if (len == 1)
                    return ColorNames.FORMAT_NAMES[9];
                return ColorNames.FORMAT_NAMES[8];
            case 1:
                if (len == 3)
                    return ColorNames.FORMAT_NAMES[11];
                if (len == 2 && suffix[1] == ')')
                    return ColorNames.FORMAT_NAMES[13];
                return ColorNames.FORMAT_NAMES[15];
            case 2:
                if (len == 3)
                    return ColorNames.FORMAT_NAMES[10];
                if (len == 2 && suffix[1] == ')')
                    return ColorNames.FORMAT_NAMES[12];
                return ColorNames.FORMAT_NAMES[14];
            case 3:
                if (len == 3)
                    return ColorNames.FORMAT_NAMES[1];
                if (len == 2 && suffix[1] == ')')
                    return ColorNames.FORMAT_NAMES[3];
                return ColorNames.FORMAT_NAMES[5];
            case 4:
                if (len == 3)
                    return ColorNames.FORMAT_NAMES[0];
                if (len == 2 && suffix[1] == ')')
                    return ColorNames.FORMAT_NAMES[2];
                return ColorNames.FORMAT_NAMES[4];
            case 54:
                if (len == 3)
                    return ColorNames.FORMAT_NAMES[36];
                if (len == 2 && suffix[1] == ')')
                    return ColorNames.FORMAT_NAMES[35];
                return ColorNames.FORMAT_NAMES[34];
            case 53:
                if (len == 3)
                    return ColorNames.FORMAT_NAMES[33];
                if (len == 2 && suffix[1] == ')')
                    return ColorNames.FORMAT_NAMES[32];
                return ColorNames.FORMAT_NAMES[31];
            case 33:
                // fall through
            case 35:
                if (len == 1)
                    return ColorNames.FORMAT_NAMES[24];
                return ColorNames.FORMAT_NAMES[23];
            case 37:
                // fall through
            case 39:
                if (len == 1)
                    return ColorNames.FORMAT_NAMES[22];
                return ColorNames.FORMAT_NAMES[21];
            case 47:
                return ColorNames.FORMAT_NAMES[30];
            case 46:
                return ColorNames.FORMAT_NAMES[28];
            case 48:
                return ColorNames.FORMAT_NAMES[29];
            case 49:
                return ColorNames.FORMAT_NAMES[40];
            case 51:
                if (len == 2 && suffix[1] == ')')
                    return ColorNames.FORMAT_NAMES[39];
                return ColorNames.FORMAT_NAMES[38];
            case 50:
                return ColorNames.FORMAT_NAMES[37];
            case 14:
                if (len == 1)
                    return ColorNames.FORMAT_NAMES[20];
                return ColorNames.FORMAT_NAMES[19];
            case 10:
                // fall through
            case 17:
                // fall through
            case 36:
                if (len == 1)
                    return ColorNames.FORMAT_NAMES[26];
                return ColorNames.FORMAT_NAMES[27];
            case 18:
                return ColorNames.FORMAT_NAMES[18];
            case 28:
                return ColorNames.FORMAT_NAMES[16];
            default:
                return ColorNames.FORMAT_NAMES[8];
        }
    }

    /**
     * Returns true in only two cases: neither style sets any of the six
     * border/font/fill/font-code/alignment flags, or all six style codes in both are negative.
     * Every other case returns false, whatever the field-by-field comparison below finds.
     */
    public static boolean hasNoStyleDifference(CellStyle2 a, CellStyle2 b) {
        if (!a.hasTopBorder && !b.hasTopBorder && !a.hasBottomBorder && !b.hasBottomBorder
                && !a.hasFont && !b.hasFont && !a.hasFill && !b.hasFill
                && !a.hasFontCode && !b.hasFontCode && !a.hasAlignment && !b.hasAlignment) {
            return true;
        }
        if (a.topStyle < 0 && a.bottomStyle < 0 && a.fontSize < 0 && a.fillPattern < 0
                && a.fontCode < 0 && a.horizontalAlign < 0 && b.topStyle < 0 && b.bottomStyle < 0
                && b.fontSize < 0 && b.fillPattern < 0 && b.fontCode < 0 && b.horizontalAlign < 0) {
            return true;
        }
        if (a.hasTopBorder == b.hasTopBorder && a.topStyle == b.topStyle
                && a.topColor == b.topColor && a.topWidth == b.topWidth
                && a.hasBottomBorder == b.hasBottomBorder && a.bottomStyle == b.bottomStyle
                && a.bottomColor == b.bottomColor && a.bottomWidth == b.bottomWidth
                && a.hasFont == b.hasFont && a.fontSize == b.fontSize
                && a.fontColor == b.fontColor && a.fontStyle == b.fontStyle
                && a.hasFill == b.hasFill && a.fillPattern == b.fillPattern
                && a.fillColor == b.fillColor && a.fillBackColor == b.fillBackColor
                && a.hasFontCode == b.hasFontCode && a.fontCode == b.fontCode
                && a.fontFamily == b.fontFamily && a.fontCharset == b.fontCharset
                && a.hasAlignment == b.hasAlignment && a.horizontalAlign == b.horizontalAlign
                && a.verticalAlign == b.verticalAlign && a.textDirection == b.textDirection) {
            return false;
        }
        return false;
    }

    /**
     * Compares only the rotation flag and rotation value of the two styles.
     */
    public static boolean isSameIndentation(CellStyle2 a, CellStyle2 b) {
        return a.hasRotation == b.hasRotation && a.rotation == b.rotation;
    }

    /**
     * The two null clauses together require the codes to be both null or equal. For example, a
     * null and b "0.00" fails the first clause, while a "0.00" and b null fails equals.
     */
    public static boolean isSameNumberFormat(CellStyle2 a, CellStyle2 b) {
        return a.hasNumFormat == b.hasNumFormat
                && a.numFmtId == b.numFmtId
                && (a.numFmtCode != null || b.numFmtCode == null)
                && (a.numFmtCode == null || a.numFmtCode.equals(b.numFmtCode));
    }

    /**
     * The four font name fields are compared with equals on a, so a's primaryFont, secondaryFont,
     * complexFont and symbolFont must be non-null. Fallback and East Asian names use the null-safe
     * pair of clauses, as in isSameNumberFormat.
     */
    public static boolean isSameCellStyle(CellStyle2 a, CellStyle2 b) {
        return a.hasPrimaryFont == b.hasPrimaryFont
                && a.hasSecondaryFont == b.hasSecondaryFont
                && a.hasComplexFont == b.hasComplexFont
                && a.hasSymbolFont == b.hasSymbolFont
                && a.hasFontScheme == b.hasFontScheme
                && a.hasFontHint == b.hasFontHint
                && a.fontScheme == b.fontScheme
                && a.primaryFont.equals(b.primaryFont)
                && a.secondaryFont.equals(b.secondaryFont)
                && a.complexFont.equals(b.complexFont)
                && a.symbolFont.equals(b.symbolFont)
                && a.fontHint == b.fontHint
                && a.bold == b.bold
                && a.italic == b.italic
                && a.underlineType == b.underlineType
                && (a.fontFallbackName != null || b.fontFallbackName == null)
                && (a.fontFallbackName == null || a.fontFallbackName.equals(b.fontFallbackName))
                && (a.fontEastAsiaName != null || b.fontEastAsiaName == null)
                && (a.fontEastAsiaName == null || a.fontEastAsiaName.equals(b.fontEastAsiaName))
                && a.diagonalDown == b.diagonalDown
                && a.diagonalUp == b.diagonalUp
                && a.outline == b.outline
                && a.shadow == b.shadow
                && a.condensed == b.condensed
                && a.extended == b.extended
                && a.sketch == b.sketch
                && a.emboss == b.emboss
                && a.lineStyleA == b.lineStyleA
                && a.lineStyleB == b.lineStyleB
                && a.patternFill == b.patternFill
                && a.gradientFill == b.gradientFill
                && a.xWidth == b.xWidth
                && a.yWidth == b.yWidth;
    }



    /**
     * Styles 0 and the default use width thresholds: below 1.5 is "thin", exactly 1.5 is "medium",
     * anything else is "thick". A NaN width fails both comparisons, so it gives "thick" here and
     * the medium dashed name in cases 2–5. Styles 2 and 3 map to the same names, and 6–16 are all
     * "double".
     */
    public static String getBorderStyleName(int style, float width) {
        String result;
        switch (style) {
            case 0:
                if (width < 1.5)
                    result = "thin";
                else if (width == 1.5)
                    result = "medium";
                else
                    result = "thick";
                break;
            case 1:
                result = "hair";
                break;
            case 2:
                result = (width < 1.5) ? "dashed" : "mediumDashed";
                break;
            case 3:
                result = (width < 1.5) ? "dashed" : "mediumDashed";
                break;
            case 4:
                result = (width < 1.5) ? "dashDot" : "mediumDashDot";
                break;
            case 5:
                result = (width < 1.5) ? "dashDotDot" : "mediumDashDotDot";
                break;
            case 6:
                // fall through
            case 7:
                // fall through
            case 8:
                // fall through
            case 9:
                // fall through
            case 10:
                // fall through
            case 11:
                // fall through
            case 12:
                // fall through
            case 13:
                // fall through
            case 14:
                // fall through
            case 15:
                // fall through
            case 16:
                result = "double";
                break;
            default:
                if (width < 1.5)
                    result = "thin";
                else if (width == 1.5)
                    result = "medium";
                else
                    result = "thick";
                break;
        }
        return result;
    }

    /**
     * Returns {family, charset}. Fonts that FontFileParseKit reports as CJK start at family 0 and
     * charset 134 and are adjusted for four named fonts. All others start at family 1 and charset
     * 0, with family 2, 3 or 4 for the listed groups and two names that also change charset. The
     * match is case-insensitive and exact.
     */
    public static int[] getFontFamilyInfo(String fontName) {
        int family = 0;
        int charset = 134;
        if (FontFileParseKit.isCJKFont(fontName)) {
            if ("仿宋_GB2312".equalsIgnoreCase(fontName) || "楷体_GB2312".equalsIgnoreCase(fontName) || "隶书".equalsIgnoreCase(fontName) || "新宋体".equalsIgnoreCase(fontName)) {
                family = 3;
            } else if ("ＭＳ Ｐゴシック".equalsIgnoreCase(fontName)) {
                charset = 128;
            } else if ("新細明體".equalsIgnoreCase(fontName)) {
                charset = 136;
            }
        } else {
            family = 1;
            charset = 0;
            if ("Arial".equalsIgnoreCase(fontName) || "Arial Black".equalsIgnoreCase(fontName) || "Arial Narrow".equalsIgnoreCase(fontName) || "Century Gothic".equalsIgnoreCase(fontName) || "Haettenschweiler".equalsIgnoreCase(fontName) || "Impact".equalsIgnoreCase(fontName) || "Lucida Sans Unicode".equalsIgnoreCase(fontName) || "Microsoft Sans Serif".equalsIgnoreCase(fontName) || "Tahoma".equalsIgnoreCase(fontName) || "Trebuchet MS".equalsIgnoreCase(fontName) || "Verdana".equalsIgnoreCase(fontName) || "Default".equalsIgnoreCase(fontName) || "Dialog".equalsIgnoreCase(fontName) || "Lucida Sans".equalsIgnoreCase(fontName) || "Sans Serif".equalsIgnoreCase(fontName)) {
                family = 2;
            } else if ("Courier New".equalsIgnoreCase(fontName) || "Lucida Console".equalsIgnoreCase(fontName) || "Dialog Input".equalsIgnoreCase(fontName)) {
                family = 3;
            } else if ("Comic Sans MS".equalsIgnoreCase(fontName) || "Monotype Corsiva".equalsIgnoreCase(fontName)) {
                family = 4;
            } else if ("MS Outlook".equalsIgnoreCase(fontName)) {
                family = 0;
                charset = 2;
            } else if ("Arial Unicode MS".equalsIgnoreCase(fontName)) {
                family = 0;
                charset = 134;
            }
        }
        return new int[]{family, charset};
    }

    /**
     * Convenience form with all three flags false.
     */
    public static String toReferenceString(CellRange range) {
        return toReferenceStringWithFlags(range, false, false, false);
    }

    public static String toReferenceStringWithFlags(CellRange range, boolean absRow, boolean absCol, boolean expand) {
        return toRangeStringWithFlags(range.getFirstRow(), range.getFirstCol(), range.getLastRow(), range.getLastCol(), absRow, absCol, expand);
    }

    public static String toReferenceStrings(CellRange[] ranges) {
        return joinReferenceStrings(ranges, false, false, false);
    }

    /**
     * Joins each range's text with single spaces. ranges needs at least one element, since
     * ranges[0] is read unconditionally.
     */
    public static String joinReferenceStrings(CellRange[] ranges, boolean absRow, boolean absCol, boolean expand) {
        int len = ranges.length;
        String result = toReferenceStringWithFlags(ranges[0], absRow, absCol, expand);
        for (int i = 1; i < len; i++) {
            result = new StringBuilder(String.valueOf(result)).append(" ").append(toReferenceStringWithFlags(ranges[i], absRow, absCol, expand)).toString();
        }
        return result;
    }

    public static String toRangeString(int firstRow, int firstCol, int lastRow, int lastCol) {
        return toRangeStringWithFlags(firstRow, firstCol, lastRow, lastCol, false, false, false);
    }

    /**
     * When the range covers more than one cell, the two corners are rendered separately as
     * one-cell references and joined with ':'. Otherwise a single reference is built from the
     * first corner. buildRefText takes the column before the row, and callers here pass row-first.
     */
    public static String toRangeStringWithFlags(int firstRow, int firstCol, int lastRow, int lastCol, boolean absRow, boolean absCol, boolean expand) {
        int width = lastCol - firstCol + 1;
        // Width and height are clamped: for example, a width of 20000 becomes 16384, while 16383
        // stays as is.
        if (width > 16383)
            width = 16384;
        int height = lastRow - firstRow + 1;
        if (height > 1048575)
            height = 1048576;

        StringBuffer sb = new StringBuffer();
        if (lastRow > firstRow || lastCol > firstCol) {
            return new StringBuilder(String.valueOf(SheetUtils.buildRefText(sb, 0, 0, firstCol, firstRow, 1, 1, absRow, absCol, expand))).append(":").append(SheetUtils.buildRefText(sb, 0, 0, lastCol, lastRow, 1, 1, absRow, absCol, expand)).toString();
        }
        return SheetUtils.buildRefText(sb, 0, 0, firstCol, firstRow, width, height, absRow, absCol, expand);
    }

    /**
     * A symbol font in symbolFont wins outright. With both primary and secondary flags set, a
     * secondary font equal to DoorsConfig.secondaryFallbackName yields to a non-fallback primary,
     * and a fallback primary yields to a non-fallback secondary. Otherwise primary wins. A single
     * set flag picks that font. Any path that ends with null uses
     * DoorsConfig.secondaryFallbackName.
     */
    public static String getEffectiveFontName(CellStyle2 style) {
        String result = null;
        if (isSymbolFont(style.symbolFont)) {
            result = style.symbolFont;
        } else if (style.hasSecondaryFont && style.hasPrimaryFont) {
            if (DoorsConfig.secondaryFallbackName.equals(style.secondaryFont) && !DoorsConfig.primaryFallbackName.equals(style.primaryFont)) {
                result = style.primaryFont;
            } else if (!DoorsConfig.secondaryFallbackName.equals(style.secondaryFont) && DoorsConfig.primaryFallbackName.equals(style.primaryFont)) {
                result = style.secondaryFont;
            } else {
                result = style.primaryFont;
            }
        } else if (style.hasSecondaryFont) {
            result = style.secondaryFont;
        } else if (style.hasPrimaryFont) {
            result = style.primaryFont;
        }
        if (result == null) {
            if (false) {
                result = "Menk Qagan Tig";
            } else {
                result = DoorsConfig.secondaryFallbackName;
            }
        }
        return result;
    }

    /**
     * Maps family ids to codes: -1 and 0 give 0, 3 gives 2, and any other id gives 1.
     */
    public static byte toFontFamilyCode(int familyId) {
        switch (familyId) {
            case -1:
                // fall through
            case 0:
                return 0;
            case 3:
                return 2;
            default:
                return 1;
        }
    }

    public static String toCellReference(int row, int col) {
        return toCellReferenceWithFlags(row, col, false, false, false);
    }

    /**
     * Builds a one-cell reference. The arguments are swapped to buildRefText's column-then-row
     * order.
     */
    public static String toCellReferenceWithFlags(int row, int col, boolean absRow, boolean absCol, boolean expanded) {
        return SheetUtils.buildRefText(new StringBuffer(), 0, 0, col, row, 1, 1, absRow, absCol, expanded);
    }


    public static boolean isHiddenFlag(CellStyle2 style) {
        return style.hiddenFlag;
    }


    /**
     * True only for a set, non-null format code other than "General", matched case-insensitively.
     */
    public static boolean hasCustomNumberFormat(CellStyle2 style) {
        return style.hasNumFormat && style.numFmtCode != null && !"General".equalsIgnoreCase(style.numFmtCode);
    }


    /**
     * Replaces every occurrence of target with the whole replacement string. For example,
     * replaceChar("a-b", '-', "--") gives "a--b".
     */
    public static String replaceChar(String input, char target, String replacement) {
        StringBuffer sb = new StringBuffer();
        int len = input.length();
        for (int i = 0; i < len; i++) {
            char ch = input.charAt(i);
            if (target == ch) {
                sb.append(replacement);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Rewrites a number-format string according to formatType, mostly by matching exact strings or
     * prefixes and adding locale tags, escapes or the ";@" text-section suffix. Types without a
     * case, such as 6, 8 and 9, pass through the switch unchanged. After the switch, Chinese mode
     * replaces every U+FFE5 with replacement for every type except 3.
     */
    public static String normalizeNumberFormat(String format, int formatType, boolean isChinese, String replacement) {
        String excelFormat = ";@";
        StringBuffer sb = new StringBuffer();
        switch (formatType) {
            case 1:
                // Rebuilds the negative section from the positive one. For example,
                // "0.00;[Red]-0.00" becomes "0.00_ ;[Red]-0.00 ".
                if (format.indexOf("0;[Red]-") != -1) {
                    format = new StringBuilder(String.valueOf(format.substring(0, format.indexOf(";")))).append("_ ;[Red]-").append(format.substring(0, format.indexOf(";"))).append(" ").toString();
                }
                if (isChinese) {
                    // The indexes come from the original format, so after the first quote is
                    // inserted at i the marked character sits at i+1. The space goes at i+2 and
                    // the closing quote at i+3, which quotes the character together with a
                    // trailing space.
                    if (format.indexOf(9650) != -1) {
                        sb.append(format);
                        sb.insert(format.indexOf(9650), '\"');
                        sb.insert(format.indexOf(9650) + 2, ' ');
                        sb.insert(format.indexOf(9650) + 3, '\"');
                        format = sb.toString();
                    } else if (format.indexOf(9651) != -1) {
                        sb.append(format);
                        sb.insert(format.indexOf(9651), '\"');
                        sb.insert(format.indexOf(9651) + 2, ' ');
                        sb.insert(format.indexOf(9651) + 3, '\"');
                        format = sb.toString();
                    }
                }
                break;
            case 2:
                // Each of the two bracketed non-ASCII tokens is replaced by the word Red. Only the
                // token text is matched by replaceAll, so the brackets stay.
                if (format.indexOf("[\u7ea2\u8272]") != -1) {
                    format = format.replaceAll("\u7ea2\u8272", "Red");
                }
                if (format.indexOf("[\u8d64]") != -1) {
                    format = format.replaceAll("\u8d64", "Red");
                }
                if (format.length() > 2 && "US$".equals(format.substring(0, 3))) {
                    format = FormatUtil.buildRedConditionFormat(format);
                }
                if (isChinese && format.startsWith("\u00a5") && format.indexOf("\"\u00a5\"") == -1) {
                    format = replaceChar(format, '\u00a5', "\"\u00a5\"");
                }
                // Occurrences of U+00A5 are wrapped in double quotes, and U+FFE5 is turned into a
                // quoted U+00A5.
                if (format != null && format.indexOf("\u00a5") >= 0) {
                    format = format.replaceAll("\u00a5", "\"\u00a5\"");
                }
                if (format != null && format.indexOf("\uffe5") >= 0) {
                    format = format.replaceAll("\uffe5", "\"\u00a5\"");
                }
                break;
            case 3:
                // Only formats without ");" are touched. The format must then be at least 5
                // characters long, because of substring(2, 5). The one-character check at offset 2
                // runs on the format after any US$ rewrite.
                if (format.indexOf(");") == -1) {
                    String str = format.substring(2, 5);
                    if ("US$".equals(str)) {
                        format = FormatUtil.buildAccountingFormatA(format);
                    }
                    str = format.substring(2, 3);
                    if ("\uffe5".equals(str) || "\u00a5".equals(str)) {
                        format = FormatUtil.buildCurrencyFormat(format);
                    }
                    if (format.indexOf("NT") != -1 && format.indexOf("[$NT$-404]") == -1) {
                        format = format.replaceAll("NT", "");
                    }
                }
                break;
            case 4:
                // Only formats ending in ";@" change. Those starting "aaa" get a "[$-804]" prefix.
                // Those with AM/PM, or starting with "d" or "mmm", get "[$-409]". The rest are
                // matched against the exact table below, and unlisted ones are left alone.
                if (format.endsWith(excelFormat)) {
                    if (format.startsWith("aaa")) {
                        format = "[$-804]".concat(format);
                    } else if (format.indexOf("AM/PM") == -1 && !format.startsWith("d") && !format.startsWith("mmm")) {
                        if ("[DBNum1]m\"\u6708\"d\"\u65e5\";@".equals(format)) {
                            format = "[DBNum1][$-804]m\"\u6708\"d\"\u65e5\";@";
                        } else if ("[DBNum1]yyyy\"\u5e74\"m\"\u6708\";@".equals(format)) {
                            format = "[DBNum1][$-804]yyyy\"\u5e74\"m\"\u6708\";@";
                        } else if ("[DBNum1]yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\";@".equals(format)) {
                            format = "[DBNum1][$-804]yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\";@";
                        } else if ("yyyy/mm/dd;@".equals(format)) {
                            format = "yyyy/mm/dd";
                        } else if ("yyyy-mm-dd;@".equals(format)) {
                            format = "yyyy-mm-dd";
                        } else if ("[$-10850]yyyy-m-d;@".equals(format)) {
                            format = "[$-10850]yyyy\\-m\\-d;@";
                        } else if ("[$-10850]yyyy.m.d;@".equals(format)) {
                            format = "[$-10850]yyyy\\.m\\.d;@";
                        } else if ("[$-10850]yyyy-mm-dd;@".equals(format)) {
                            format = "[$-10850]yyyy\\-mm\\-dd;@";
                        } else if ("[$-10850]yyyy.mm.dd;@".equals(format)) {
                            format = "[$-10850]yyyy\\.mm\\.dd;@";
                        } else if ("[$-10850]yy-m-d;@".equals(format)) {
                            format = "[$-10850]yy\\-m\\-d;@";
                        } else if ("[$-10850]yy.m.d;@".equals(format)) {
                            format = "[$-10850]yy\\.m\\.d;@";
                        } else if ("[$-450]yy.mm.dd;@".equals(format)) {
                            format = "yy\\.mm\\.dd;@";
                        }
                    } else {
                        format = "[$-409]".concat(format);
                    }
                }
                break;
            case 5:
                // Example: a non-Chinese "h:mm AM/PM" has no ";@" and is not the excluded F400
                // string, so it becomes "[$-409]h:mm AM/PM;@". "[DBNum1]" is 8 characters long, so
                // substring(8) keeps what follows it when the tag is replaced with
                // "[DBNum1][$-411]".
                if (format.endsWith(excelFormat)) {
                    if (!isChinese && format.indexOf("AM/PM") != -1 && format.indexOf("[$-411]") == -1) {
                        format = "[$-409]".concat(format);
                    } else if ("[DBNum1]h\"\u65f6\"mm\"\u5206\";@".equals(format)) {
                        format = "[DBNum1][$-804]h\"\u65f6\"mm\"\u5206\";@";
                    } else if ("[DBNum1]\u4e0a\u5348/\u4e0b\u5348h\"\u65f6\"mm\"\u5206\";@".equals(format)) {
                        format = "[DBNum1][$-804]\u4e0a\u5348/\u4e0b\u5348h\"\u65f6\"mm\"\u5206\";@";
                    } else if (isChinese && format.startsWith("[DBNum1]")) {
                        format = new StringBuilder("[DBNum1][$-411]").append(format.substring(8)).toString();
                    }
                } else if (!"[$-F400]h:mm:ss AM/PM".equals(format)) {
                    if (!isChinese && format.indexOf("AM/PM") != -1) {
                        format = new StringBuilder("[$-409]").append(format).append(excelFormat).toString();
                    } else {
                        format = format.concat(excelFormat);
                    }
                }
                break;
            case 7:
                if (isChinese && "# ??/100".equals(format)) {
                    format = "# ?/100";
                }
                break;
            case 10:
                // The DBNum1 and DBNum2 General forms get "[$-411]" in Chinese mode and "[$-804]"
                // otherwise.
                if ("[DBNum5]General;[Red][DBNum5]General".equals(format) || "[DBNum5]General".equals(format)) {
                    format = "[DBNum2][$RMB]General;[Red][DBNum2][$RMB]General";
                } else if ("[DBNum1]General".equals(format)) {
                    if (isChinese) {
                        format = "[DBNum1][$-411]General";
                    } else {
                        format = "[DBNum1][$-804]General";
                    }
                } else if ("[DBNum2]General".equals(format)) {
                    if (isChinese) {
                        format = "[DBNum2][$-411]General";
                    } else {
                        format = "[DBNum2][$-804]General";
                    }
                }
                break;
            case 11:
                // Only the first matching branch of this chain applies. Most branches map one
                // exact string to a tagged or ";@"-terminated form. The leading U+00A5 quoting
                // after the chain still runs whichever branch matched.
                if ("[DBNum1]yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\"".equals(format)) {
                    format = "[DBNum1][$-804]yyyy\"\u5e74\"m\"\u6708\"d\"\u65e5\"".concat(excelFormat);
                } else if ("[DBNum1]yyyy\"\u5e74\"m\"\u6708\"".equals(format)) {
                    format = "[DBNum1][$-804]yyyy\"\u5e74\"m\"\u6708\"".concat(excelFormat);
                } else if ("[DBNum1]m\"\u6708\"d\"\u65e5\"".equals(format)) {
                    format = "[DBNum1][$-804]m\"\u6708\"d\"\u65e5\"".concat(excelFormat);
                } else if ("aaaa".equals(format)) {
                    format = "[$-804]aaaa;@";
                } else if ("aaa".equals(format)) {
                    format = "[$-804]aaa;@";
                } else if ("yyyy/m/d".equals(format)) {
                    format = "yyyy\\/m\\/d";
                } else if ("yyyy/m/d h:mm AM/PM".equals(format) || "yyyy-m-d h:mm AM/PM".equals(format) || "yyyy-m-d h:mm AM/PM;@".equals(format)) {
                    format = "[$-409]yyyy/m/d h:mm AM/PM;@";
                } else if ("yyyy/m/d h:mm".equals(format)) {
                    format = "yyyy/m/d h:mm".concat(excelFormat);
                } else if ("yy/m/d".equals(format)) {
                    format = "yy/m/d".concat(excelFormat);
                } else if ("m/d".equals(format)) {
                    format = "m/d".concat(excelFormat);
                } else if ("m/d/yy".equals(format)) {
                    format = "m/d/yy".concat(excelFormat);
                } else if ("mm/dd/yy".equals(format)) {
                    format = "mm/dd/yy".concat(excelFormat);
                } else if ("d/mmm".equals(format)) {
                    format = "[$-409]d/mmm;@";
                } else if ("d/mmm/yy".equals(format)) {
                    format = "[$-409]d/mmm/yy;@";
                } else if ("dd/mmm/yy".equals(format)) {
                    format = "[$-409]dd/mmm/yy;@";
                } else if ("mmm/yy".equals(format)) {
                    format = "[$-409]mmm/yy;@";
                } else if ("mmmm/yy".equals(format)) {
                    format = "[$-409]mmmm/yy;@";
                } else if ("mmmmm".equals(format)) {
                    format = "[$-409]mmmmm;@";
                } else if ("mmmmm/yy".equals(format)) {
                    format = "[$-409]mmmmm/yy;@";
                } else if ("h:mm AM/PM".equals(format)) {
                    format = "[$-409]h:mm AM/PM;@";
                } else if ("h:mm:ss".equals(format)) {
                    format = "h:mm:ss;@";
                } else if ("h:mm:ss AM/PM".equals(format)) {
                    format = "[$-409]h:mm:ss AM/PM;@";
                } else if ("h\"\u65f6\"mm\"\u5206\"".equals(format)) {
                    format = "h\"\u65f6\"mm\"\u5206\";@";
                } else if ("h\"\u65f6\"mm\"\u5206\"ss\"\u79d2\"".equals(format)) {
                    format = "h\"\u65f6\"mm\"\u5206\"ss\"\u79d2\";@";
                } else if ("\u4e0a\u5348/\u4e0b\u5348h\"\u65f6\"mm\"\u5206\"".equals(format)) {
                    format = "\u4e0a\u5348/\u4e0b\u5348h\"\u65f6\"mm\"\u5206\";@";
                } else if ("\u4e0a\u5348/\u4e0b\u5348h\"\u65f6\"mm\"\u5206\"ss\"\u79d2\"".equals(format)) {
                    format = "\u4e0a\u5348/\u4e0b\u5348h\"\u65f6\"mm\"\u5206\"ss\"\u79d2\";@";
                } else if ("[DBNum1]h\"\u65f6\"mm\"\u5206\"".equals(format)) {
                    format = "[DBNum1][$-804]h\"\u65f6\"mm\"\u5206\";@";
                } else if ("[DBNum1]\u4e0a\u5348/\u4e0b\u5348h\"\u65f6\"mm\"\u5206\"".equals(format)) {
                    format = "[DBNum1][$-804]\u4e0a\u5348/\u4e0b\u5348h\"\u65f6\"mm\"\u5206\";@";
                } else if ("[BNum2]eneral".equals(format)) {
                    format = "General";
                } else if ("yyyy-m-d h:mm".equals(format) || "yy-m-d".equals(format) || "m-d".equals(format) || "m-d-yy".equals(format) || "mm-dd-yy".equals(format) || "d-mmm-yyyy".equals(format) || "dd-mmm-yy".equals(format) || "mmm-yy".equals(format) || "mmmm-yy".equals(format) || "mmmmm-yy".equals(format) || "mm-yy".equals(format) || "m-yy".equals(format) || "[Red]m-d;@".equals(format)) {
                    format = format.replaceAll("-", "/");
                } else if (format.indexOf("US$") != -1 && format.indexOf("\"US$\"") == -1) {
                    int len = format.length();
                    for (int i = 0; i < len; i++) {
                        String str = format.substring(i, i + 1);
                        if ("U".equals(str)) {
                            str = "\"U";
                        } else if ("$".equals(str)) {
                            str = "$\"";
                        }
                        sb.append(str);
                    }
                    format = sb.toString();
                } else if (isChinese && "[$-411]aaa".equals(format)) {
                    format = "aaa";
                } else if ("0-a".equals(format) || "0-b".equals(format) || "0-c".equals(format)) {
                    format = new StringBuilder(String.valueOf(format.substring(0, 1))).append("\\-\\").append(format.substring(2, 3)).toString();
                } else if (isChinese && format.indexOf("ge") != -1 && format.indexOf(109) != -1 && format.indexOf(100) != -1 && !format.startsWith("[$-411]")) {
                    format = "[$-411]".concat(format);
                } else if ("[$-409][$-F400]h:mm:ss AM/PM;@".equals(format)) {
                    format = "h:mm:ss AM/PM;@";
                } else if ("Rgn+0;Rgn-0;".equals(format) || "+0 Rgn;-0 Rgn;".equals(format)) {
                    format = "";
                } else if ("[DBNum5]General".equals(format)) {
                    format = "[DBNum2][$RMB]General;[Red][DBNum2][$RMB]General";
                }
                if (isChinese && format.startsWith("\u00a5") && format.indexOf("\"\u00a5\"") == -1) {
                    format = replaceChar(format, '\u00a5', "\"\u00a5\"");
                }
                break;
        }
        // The search restarts from the beginning after each replacement, so every U+FFE5 is
        // replaced, including ones in text produced by the switch above.
        if (isChinese && formatType != 3) {
            String cnYenSign = "\uffe5";
            int index = format.indexOf(cnYenSign);
            while (true) {
                int index2 = index;
                if (index2 != -1) {
                    format = new StringBuilder(String.valueOf(format.substring(0, index2))).append(replacement).append(format.substring(index2 + 1)).toString();
                    index = format.indexOf(cnYenSign);
                } else {
                    break;
                }
            }
            return format;
        }
        return format;
    }

    /**
     * Reads key FORJAP_0 from the g/a1/NumberFormat bundle. ResourceBundle throws
     * MissingResourceException for a missing bundle or a missing key; both are logged and give
     * null.
     */
    public static String getJapaneseFormat() {
        try {
            ResourceBundle rb = ResourceBundle.getBundle("g/a1/NumberFormat");
            return rb.getString("FORJAP_0");
        } catch (MissingResourceException e) {
            ObjectLayouter.logException(e);
            return null;
        }
    }


    /**
     * Codes 0–2 map to corner names, and any other code returns null.
     */
    public static String getCornerName(int corner) {
        String result = null;
        switch (corner) {
            case 0:
                result = "bottomRight";
                break;
            case 1:
                result = "topRight";
                break;
            case 2:
                result = "bottomLeft";
                break;
        }
        return result;
    }

    /**
     * Case-insensitive exact match against seven font names. A null name gives false, since
     * equalsIgnoreCase(null) is false.
     */
    public static boolean isSymbolFont(String fontName) {
        if ("Symbol".equalsIgnoreCase(fontName) || "Wingdings".equalsIgnoreCase(fontName) || "Wingdings 2".equalsIgnoreCase(fontName) || "Wingdings 3".equalsIgnoreCase(fontName) || "Webdings".equalsIgnoreCase(fontName) || "Bookshelf Symbol 7".equalsIgnoreCase(fontName) || "MS Outlook".equalsIgnoreCase(fontName)) {
            return true;
        }
        return false;
    }

    /**
     * Characters 61472–61695 are shifted down by 61440 into 32–255. For example, 61473 becomes 33.
     * Other characters, and null or empty input, come back unchanged.
     */
    public static String mapSymbolCharsToUnicode(String input) {
        if (input == null || input.length() == 0) {
            return input;
        }
        char[] chars = input.toCharArray();
        int len = input.length();
        for (int i = 0; i < len; i++) {
            char ch = chars[i];
            if (ch >= 61472 && ch <= 61695) {
                chars[i] = (char) (ch - 61440);
            }
        }
        return String.valueOf(chars);
    }

    /**
     * Puts the smaller number first: (7, 3) gives "3:7", and equal values give "5:5".
     */
    public static String toOrderedRange(int first, int second) {
        if (first > second) {
            return new StringBuilder(String.valueOf(String.valueOf(second))).append(":").append(String.valueOf(first)).toString();
        }
        return new StringBuilder(String.valueOf(String.valueOf(first))).append(":").append(String.valueOf(second)).toString();
    }

    /**
     * Writes length bytes little-endian, so byte i holds bits 8i to 8i+7. For example, 0x0102 with
     * length 2 writes 0x02 then 0x01. A length over 8 repeats bytes, because long shifts use only
     * the low six bits of the distance.
     */
    public static void writeLongLE(byte[] buffer, long value, int offset, int length) {
        for (int i = 0; i < length; i++) {
            buffer[offset + i] = (byte) (value >>> 8 * i);
        }
    }

    /**
     * Creates dirPath, then the file if it is missing, and writes data. FileOutputStream replaces
     * any existing content. Failures are logged and not rethrown, so callers cannot tell whether
     * the write succeeded. filePath is used as given and is not resolved against dirPath.
     */
    public static void writeBytesToFile(String dirPath, String filePath, byte[] data) {
        FileOutputStream fos = null;
        try {
            BitFlags.ensureDir(dirPath);
            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write(data);
        } catch (Exception e) {
            ObjectLayouter.logException(e);
        } finally {
            if (fos != null) {
                try {
                    // A failing close is ignored, since the write outcome has already been handled
                    // above.
                    fos.close();
                } catch (IOException e) {
                }
                fos = null;
            }
        }
    }

    /**
     * Only the first keyword found, checked in the order NULL, DIV, VALUE, REF, NAME, NUM, N/A, is
     * rewritten, replacing a leading '*' with '#'. For example, "*DIV/0!" becomes "#DIV/0!". The
     * regex class [*] matches a literal asterisk. Text holding the keyword without '*' is
     * unchanged.
     */
    public static String normalizeErrorValue(String errorVal) {
        if (errorVal == null) {
            return null;
        }
        String result = errorVal;
        if (result.indexOf("NULL") != -1) {
            result = result.replaceAll("[*]NULL", "#NULL");
        } else if (result.indexOf("DIV") != -1) {
            result = result.replaceAll("[*]DIV/0", "#DIV/0");
        } else if (result.indexOf("VALUE") != -1) {
            result = result.replaceAll("[*]VALUE", "#VALUE");
        } else if (result.indexOf("REF") != -1) {
            result = result.replaceAll("[*]REF", "#REF");
        } else if (result.indexOf("NAME") != -1) {
            result = result.replaceAll("[*]NAME", "#NAME");
        } else if (result.indexOf("NUM") != -1) {
            result = result.replaceAll("[*]NUM", "#NUM");
        } else if (result.indexOf("N/A") != -1) {
            result = result.replaceAll("[*]N/A", "#N/A");
        }
        return result;
    }

    /**
     * Takes the name after character code 64, ending at code 124 when that appears. It returns 0
     * at once if code 64 is not before code 124. If code 64 is absent, the name starts at index 0.
     */
    public static int containsKnownName(String formula) {
        String name;
        int index1 = formula.indexOf(124);
        int index2 = formula.indexOf(64);
        if (index1 == -1) {
            name = formula.substring(index2 + 1).trim();
        } else {
            if (index2 >= index1) {
                return 0;
            }
            name = formula.substring(formula.indexOf(64) + 1, formula.indexOf(124)).trim();
        }
        // A name still starting with '@', or with a double quote, loses its first and last
        // characters. An empty name would make charAt(0) throw.
        if ('@' == name.charAt(0)) {
            name = name.substring(1, name.length() - 1);
        }
        if (name.charAt(0) == '\"') {
            name = name.substring(1, name.length() - 1);
        }
        // Returns 1 on an exact, case-sensitive match in CellStyle.KNOWN_NAMES, otherwise 0.
        int len = CellStyle.KNOWN_NAMES.length;
        for (int i = 0; i < len; i++) {
            if (CellStyle.KNOWN_NAMES[i].equals(name))
                return 1;
        }
        return 0;
    }

    /**
     * Element type 0 ignores index and picks "num" for subIndex 1 and "den" otherwise. Type 10
     * with subIndex 1 gives "fName". All other cases choose by index 1–4, falling back to "e".
     */
    public static String getMathArgName(int elementType, int index, int subIndex) {
        if (elementType == 0) {
            if (subIndex == 1) {
                return "num";
            }
            return "den";
        }
        if (elementType == 10 && subIndex == 1) {
            return "fName";
        }
        if (index == 1) {
            return "sup";
        }
        if (index == 2) {
            return "sub";
        }
        if (index == 3) {
            return "lim";
        }
        if (index == 4) {
            return "deg";
        }
        return "e";
    }

    /**
     * Matching is case-sensitive, so "TRUE" or "yes" returns defaultVal just as null or empty text
     * does.
     */
    public static boolean parseBooleanOrDefault(String value, boolean defaultVal) {
        if (value == null || value.length() == 0) {
            return defaultVal;
        }
        if ("true".equals(value) || "1".equals(value))
            return true;
        if ("false".equals(value) || "0".equals(value))
            return false;
        return defaultVal;
    }
}
