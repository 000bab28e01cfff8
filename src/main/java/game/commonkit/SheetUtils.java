/*
 * Static helpers for a spreadsheet application. They build A1 and R1C1 reference text and column
 * letters, check and repair sheet, cell and defined names, and turn cell values into display text.
 * They also map sheet coordinates to rows, columns and pane positions, measure fonts and text, and
 * do rectangle arithmetic. The reference builders all end in buildRefText or getA1Reference, which
 * spell column letters through appendColumnName. Display text flows from toDisplayString into
 * formatValue and the number formatter. Several methods return or fill shared static arrays
 * (positionBuffer, unionBuffer, intersectBuffer), which the next call overwrites, so a caller must
 * copy what it needs first.
 */
package game.commonkit;

import core.base.res.FileReference;
import app.settings.DocumentSettings;
import app.props.ErrorValue;
import core.calc.base.grid.SplitType;
import app.numfmt.NumberParser;
import core.calc.filter.FilterManager;
import core.calc.layout.CellLayout;
import core.calc.layout.ReferenceText;
import core.calc.range.list.RangeIndex;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import core.calc.view.pane.Pane;
import app.media.MediaObject;
import app.numfmt.ArgSeparator;
import app.numfmt.NumberFormatter;
import core.doc.util.NumberText;
import core.doc.util.ValueParser;
import app.value.DecimalValue;
import app.value.LongValue;
import core.number.value.WrappedValue;
import app.view.control.ControlEditor;
import core.render.kit.attr.FieldElement;
import core.render.kit.content.TextContent;
import app.attrs.RowSpanElement;
import app.attrs.TextDocument;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.format2.PictureObject;
import core.sheet.SheetEntry;
import core.sheet.dialog.FontSizeState;
import core.sheet.dialog.NameChecker;
import core.text.app.EditorKit;
import core.text.app.Editors;
import app.text.run.FillStyle;
import core.text.model.Attributes;
import core.text.model.StyleSheet;
import g.a2.b.text.TextElement;
import app.doc.model.TextRun;
import core.ui.dialog.font.FontSizes;
import core.ui.dialog.names.NamedCodes;
import core.wp.attr.TextAttributes;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.commonkit.image.ImageUtils;
import emo.commonkit.image.ImageSaver;
import emo.doors.Anchored;
import emo.doors.CellRange;
import emo.doors.DataStore;
import emo.doors.Disposable;
import emo.doors.DoorsUtil;
import app.doc.model.DocumentModel;
import emo.doors.ShortArrays;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.FilterModel;
import emo.interfaces.spreadsheet.FilterState;
import emo.interfaces.spreadsheet.SheetElement;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetModel;
import emo.system.MessageBox;
import emo.system.AppContext2;
import emo.system.AppPaths;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.RectangularShape;
import java.io.File;
import java.lang.reflect.Array;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class SheetUtils {
    /**
     * Capacity of the font cache. When a miss finds all 128 slots used, getCachedFont empties the
     * whole cache and starts filling again from slot 0.
     */
    private static final int FONT_CACHE_SIZE = 128;
    /**
     * Parallel to fontCache: slot i holds the key ((size << 2) + style) ^ family.hashCode() for
     * the font in fontCache[i]. Only the first fontCacheCount slots of either array are
     * meaningful.
     */
    private static int[] fontHashes = new int[FONT_CACHE_SIZE];
    private static Font[] fontCache = new Font[FONT_CACHE_SIZE];
    private static int fontCacheCount = 0;
    /**
     * Bounds of the full-width block checked by isFullWidthChar, inclusive at both ends.
     */
    private static final int FULLWIDTH_BANG = 65281;
    private static final int FULLWIDTH_TILDE = 65374;
    private static final int FULLWIDTH_YEN = 65509;
    private static final int DOLLAR_CODE = 36;
    /**
     * Subtracting this from a full-width character gives its half-width form, e.g. 65313 - 65248 =
     * 65, which is 'A'.
     */
    private static final int FULLWIDTH_OFFSET = 65248;
    /**
     * Returned by unionRect and overwritten on every call.
     */
    private static int[] unionBuffer = new int[4];
    /**
     * Returned by intersectRect and overwritten on every call.
     */
    private static int[] intersectBuffer = new int[4];
    /**
     * Public and not final, so any caller can change the value other code reads.
     */
    public static int NO_INDEX = -1;
    /**
     * isLegalCellName rejects a name that holds any of these characters anywhere.
     */
    public static final char[] FORMULA_SPECIAL_CHARS = new char[]{'`', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '-', '+', '=', '|', '[', ']', '{', '}', ':', ';', ',', '>', '<', '/', '?', '\'', '\"'};
    /**
     * Characters isAllowedNameChar refuses, which makes isLegalSheetName reject the whole name.
     */
    public static final char[] INVALID_SHEET_CHARS = new char[]{'?', '*', ':', '[', ']', '/', '\\', '\uff1f'};
    /**
     * toValidName replaces each of these characters with '_', including the listed full-width
     * forms and the space.
     */
    public static final char[] INVALID_NAME_CHARS = new char[]{'~', '!', '@', '$', '%', '^', '&', '*', '(', ')', '-', '+', '=', ';', ']', '[', '\\', '{', '}', '#', '|', '/', '?', '\uff1f', ',', '<', '>', ' ', '\'', '\uff5e', '\uff01', '\uff05', '\uff08', '\uff09', '\uff0d', '\uff0b', '\uff1d', '\uff1b', '\uff03', '\uff0c', '\uff20', '\uff3e', '\uff06', '\uff0a', '\uff3b', '\uff3d', '\uff5b', '\uff5d', '\uff5c', '\uff0f', '\uff1c', '\uff1e', '\uff07', ':', '\uff1a'};
    /**
     * Shared result of locateCell, computeObjectBounds and findCellAt: {row, column, x offset in
     * the cell, y offset in the cell}. Each call overwrites it.
     */
    public static float[] positionBuffer = new float[4];
    /**
     * quoteTableChars puts an apostrophe before each of these characters.
     */
    public static final char[] QUOTE_CHARS = new char[]{'@', '#', '\'', '[', ']'};
    /**
     * escapeRegex puts a backslash before each of these characters.
     */
    public static final char[] REGEX_CHARS = new char[]{'{', '}', '[', ']', '?', '.', '~', '#', '$', '+', '*', '^', '\\', '(', ')', '|'};
    /**
     * Scratch buffer cleared at the start of getColumnName(int), getCellAddress and
     * getA1Reference. Each returns a new String taken from it, but the buffer itself is public
     * shared state.
     */
    public static StringBuffer sharedBuffer = new StringBuffer();
    /**
     * Set by setEnabled and read by isEnabled; nothing else in this class looks at it.
     */
    private static boolean enabled = false;
    /**
     * Lazily created memo of NameChecker.isLegal results keyed by name. Nothing in this class ever
     * clears it, so it grows with every distinct name asked about.
     */
    private static HashMap legalNameCache;
    private static HashMap reservedNameCache;

    public static Color getWindowFontColor() {
        return UIConstants.WINDOW_FONTCOLOR;
    }

    /**
     * Classifies a range by its span. 0 is an ordinary range, 1 spans all rows (0..1048575 gives a
     * difference of 1048575), 2 spans all columns (0..16383), and 3 spans both. The arguments are
     * inclusive end indices.
     */
    public static int getRangeType(int startRow, int startCol, int endRow, int endCol) {
        // Only the difference is tested, so a full row span is recognised whatever startRow is.
        if (endRow - startRow == 1048575) {
            return endCol - startCol == 16383 ? 3 : 1;
        } else {
            if (endCol - startCol == 16383) {
                return 2;
            }
            return 0;
        }
    }

    /**
     * Copies the elements from s to e of a short array through ShortArrays with its final flag
     * off.
     */
    public static short[] copyRange(short[] arr, int s, int e) {
        return ShortArrays.copyRange(arr, s, e, false);
    }

    public static int getShortIndex(short[] pos, int index) {
        return ShortArrays.indexOf(pos, index);
    }

    public static short[] removeShortEntry(short[] pos, int index) {
        return ShortArrays.remove(pos, index);
    }

    public static boolean isValidIndex(int index) {
        return ShortArrays.isValid(index);
    }

    /**
     * Whether a style attribute value is set: neither the table's "no value" nor the
     * Integer.MAX_VALUE that frame keys hold when absent.
     */
    public static boolean isDefined(int value) {
        return value != DoorsUtil.NONE && value != Integer.MAX_VALUE;
    }

    /**
     * Asks FontUtils whether c is wide, passing its own CJK test for the same character as the
     * second argument.
     */
    public static boolean isWordChar(char c) {
        return FontUtils.isWideChar(c, FontUtils.isCjkChar(c));
    }

    public static Image loadImage(String name) {
        return ImageUtils.loadImageFor(name, false, null, false);
    }

    /**
     * Paths shorter than five characters are rejected before the disk is touched.
     */
    public static int getFileKind(String filePath) {
        if (filePath == null || filePath.length() < 5) {
            return -1;
        }
        // The detector's code 2 maps to 0 and code 1 maps to 4; every other result, including a
        // missing file, gives -1.
        int fileType = DocumentFileKit.detectFileFormat(new File(filePath));
        if (fileType == 2) {
            return 0;
        }
        if (fileType == 1) {
            return 4;
        }
        return -1;
    }

    // Maps the default font name to a type code; unknown fonts get 26.
    public static int getTypeCode(SpreadsheetView sheet) {
        int code = 26;
        // The switch is on String.hashCode, so the result depends only on the hash of the default
        // font's name. Two names with equal hashes get the same code.
        switch (sheet.getDefaultStyle().font.getName().hashCode()) {
            case -1858986692:
            case -1803656776:
            case -1547891447:
            case 428083533:
            case 661146968:
            case 661251572:
            case 1548313902:
            case 1725250189:
            case 2015806707:
                code = 15;
                break;
            case -1838539417:
            case -1670588712:
            case 81170311:
            case 397117426:
                code = 9;
                break;
            case -1797328664:
            case -835975738:
            case 1010838:
            case 63529059:
            case 499763907:
            case 766224877:
            case 807166982:
            case 1786729198:
                code = 12;
                break;
            case 746792:
                code = 24;
                break;
            case 772106:
            case 1216112:
            case 1280674:
            case 72257416:
            case 444932784:
            case 802856630:
            case 845309149:
            case 878095113:
                code = 26;
                break;
            case 66221441:
            case 69162690:
            case 1982657989:
                code = 17;
                break;
            case 349049986:
                code = 14;
                break;
            case 1862291946:
                code = 48;
                break;
        }
        return code;
    }

    /**
     * Scales a font by factor through the point-font cache and returns null for a null base. A
     * FamilyFont's size is first divided by DlgUtility.POINT_TO_PIXEL; any other font's getSize is
     * used as is.
     */
    public static Font deriveFont(Font base, float factor) {
        if (base == null) {
            return null;
        }
        // Style and name carry over unchanged; only the size is multiplied by factor in
        // deriveScaledFont.
        return deriveScaledFont(base.getName(), base.getStyle(), base instanceof FamilyFont ? base.getSize() / DlgUtility.POINT_TO_PIXEL : base.getSize(), factor);
    }

    public static Font deriveScaledFont(String name, int style, float size, float factor) {
        return createFont(name, style, size * factor);
    }

    public static Font createFont(String name, int style, float size) {
        return FontCache.getPointFont(name, style, size);
    }

    /**
     * Returns a cached java.awt.Font for the family, style and integer size, creating and storing
     * one on a miss. The lookup compares only the combined hash, so two different triples with the
     * same hash share the first font stored.
     */
    public static Font getCachedFont(String family, int style, int size) {
        if (family == null) {
            return null;
        }
        int count;
        // Example: size 12 and style 1 give (12 << 2) + 1 = 49, which is then XORed with the
        // family's hash.
        int hash = ((size << 2) + style) ^ family.hashCode();
        // Scans from the newest slot back to the oldest and stops at the first equal hash.
        for (count = fontCacheCount; count > 0; count--) {
            if (hash == fontHashes[count - 1]) {
                return fontCache[count - 1];
            }
        }
        // A full cache is emptied rather than evicting one entry, so the new font lands in slot 0
        // and the count becomes 1.
        if (fontCacheCount == FONT_CACHE_SIZE) {
            clearFontCache();
            count = 0;
        } else {
            count = fontCacheCount;
        }
        fontCacheCount = count + 1;
        fontHashes[count] = hash;
        Font font = new Font(family, style, size);
        fontCache[count] = font;
        return font;
    }

    /**
     * Nulls each font reference so the fonts can be collected. The old hashes stay in fontHashes
     * but are ignored because fontCacheCount drops to 0.
     */
    private static void clearFontCache() {
        for (int i = fontCacheCount; i > 0; i--) {
            fontCache[i - 1] = null;
        }
        fontCacheCount = 0;
    }

    /**
     * A FamilyFont gets family metrics from the cache and any other font gets ordinary metrics.
     * getFontMetricsFor below does exactly the same.
     */
    public static FontMetrics getFontMetrics(Font font) {
        if (font instanceof FamilyFont) {
            return FontCache.getFamilyMetrics((FamilyFont) font);
        }
        return FontCache.getFontMetrics(font);
    }

    public static FontMetrics getFontMetricsFor(Font font) {
        if (font instanceof FamilyFont) {
            return FontCache.getFamilyMetrics((FamilyFont) font);
        }
        return FontCache.getFontMetrics(font);
    }

    /**
     * Compares two strings case-insensitively after mapping full-width characters to half-width,
     * so "ＡＢ" equals "ab". Null equals only null. When a is non-null and b is null, toHalfWidth(b)
     * is null and equalsIgnoreCase gives false.
     */
    public static boolean equalsNormalized(String a, String b) {
        if (a == null) {
            if (b == null) {
                return true;
            }
            return false;
        } else if (toHalfWidth(a).equalsIgnoreCase(toHalfWidth(b))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the same String instance when nothing changes. A char array is made only at the
     * first character that maps differently, and null stays null.
     */
    public static String toHalfWidth(String src) {
        if (src == null) {
            return null;
        }
        int count = src.length();
        if (count == 0) {
            return src;
        }
        char[] chars = null;
        // Walks from the last character to the first; the order does not matter because each
        // character is mapped on its own.
        while (count > 0) {
            count--;
            char c = src.charAt(count);
            char c2 = toHalfWidthChar(c);
            if (c2 != c) {
                if (chars == null) {
                    chars = src.toCharArray();
                }
                chars[count] = c2;
            }
        }
        return chars == null ? src : String.valueOf(chars);
    }

    /**
     * A full-width character in 65281..65374 moves down by 65248, and the character 65509 becomes
     * '$'. Everything else is returned unchanged.
     */
    public static char toHalfWidthChar(char c) {
        if (isFullWidthChar(c)) {
            return (char) (c - FULLWIDTH_OFFSET);
        }
        if (c == FULLWIDTH_YEN) {
            return '$';
        }
        return c;
    }

    /**
     * Inclusive range test against FULLWIDTH_BANG and FULLWIDTH_TILDE.
     */
    public static boolean isFullWidthChar(char c) {
        if (c < FULLWIDTH_BANG || c > FULLWIDTH_TILDE) {
            return false;
        }
        return true;
    }

    /**
     * True when the second rectangle covers the first, using inclusive last pixels (x + w - 1).
     * Example: (2,2,3,3) inside (0,0,10,10) is true, and equal rectangles are also true.
     */
    public static boolean containsRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (x2 <= x1 && (x2 + w2) - 1 >= (x1 + w1) - 1 && y2 <= y1 && (y2 + h2) - 1 >= (y1 + h1) - 1) {
            return true;
        }
        return false;
    }

    /**
     * Intersection of two x, y, width, height rectangles, written into the shared intersectBuffer.
     * Example: (0,0,10,10) and (5,5,10,10) give {5,5,5,5}. Disjoint rectangles give a zero or
     * negative width or height; (0,0,5,5) and (10,10,5,5) give width -5.
     */
    public static int[] intersectRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int left = x1;
        int top = y1;
        int otherLeft = x2;
        int otherTop = y2;
        // Right and bottom edges are computed in long, so x + width cannot wrap around for large
        // values.
        long right = ((long) left) + ((long) w1);
        long bottom = ((long) top) + ((long) h1);
        long otherRight = ((long) otherLeft) + ((long) w2);
        long otherBottom = ((long) otherTop) + ((long) h2);
        if (left < otherLeft) {
            left = otherLeft;
        }
        if (top < otherTop) {
            top = otherTop;
        }
        if (right > otherRight) {
            right = otherRight;
        }
        if (bottom > otherBottom) {
            bottom = otherBottom;
        }
        long width = right - ((long) left);
        long height = bottom - ((long) top);
        // A negative size is clamped to the smallest int so the cast below cannot wrap it to a
        // positive number.
        if (width < -2147483648L) {
            width = -2147483648L;
        }
        if (height < -2147483648L) {
            height = -2147483648L;
        }
        intersectBuffer[0] = left;
        intersectBuffer[1] = top;
        intersectBuffer[2] = (int) width;
        intersectBuffer[3] = (int) height;
        return intersectBuffer;
    }

    /**
     * Same computation as intersectRect, but the result replaces a's fields; b is left untouched.
     * Nothing happens when either argument is null.
     */
    public static void intersectInPlace(Rectangle a, Rectangle b) {
        if (a != null && b != null) {
            int left = a.x;
            int top = a.y;
            int otherLeft = b.x;
            int otherTop = b.y;
            long right = ((long) left) + ((long) a.width);
            long bottom = ((long) top) + ((long) a.height);
            long otherRight = ((long) otherLeft) + ((long) b.width);
            long otherBottom = ((long) otherTop) + ((long) b.height);
            if (left < otherLeft) {
                left = otherLeft;
            }
            if (top < otherTop) {
                top = otherTop;
            }
            if (right > otherRight) {
                right = otherRight;
            }
            if (bottom > otherBottom) {
                bottom = otherBottom;
            }
            long width = right - ((long) left);
            long height = bottom - ((long) top);
            if (width < -2147483648L) {
                width = -2147483648L;
            }
            if (height < -2147483648L) {
                height = -2147483648L;
            }
            a.x = left;
            a.y = top;
            a.width = (int) width;
            a.height = (int) height;
        }
    }

    /**
     * Edges that only touch do not count: with x2 == x1 + w1 the rectangles are side by side and
     * the result is false.
     */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (y2 + h2 > y1 && x2 + w2 > x1 && y2 < y1 + h1 && x2 < x1 + w1) {
            return true;
        }
        return false;
    }

    /**
     * Bounding box of both rectangles in the shared unionBuffer. Example: (0,0,5,5) and
     * (10,10,5,5) give {0,0,15,15}.
     */
    public static int[] unionRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        int left = Math.min(x1, x2);
        int right = Math.max(x1 + w1, x2 + w2);
        int top = Math.min(y1, y2);
        int bottom = Math.max(y1 + h1, y2 + h2);
        unionBuffer[0] = left;
        unionBuffer[1] = top;
        unionBuffer[2] = right - left;
        unionBuffer[3] = bottom - top;
        return unionBuffer;
    }

    /**
     * Joins the reference text of every CellRange with the locale's argument separator, with no
     * separator after the last one. Null or empty input gives "".
     */
    public static String getRangesText(Vector ranges) {
        String result = "";
        if (ranges == null) {
            return result;
        }
        int count = ranges.size();
        if (count == 0) {
            return result;
        }
        for (int i = 0; i < count - 1; i++) {
            CellRange range = (CellRange) ranges.elementAt(i);
            // String.concat here copies the growing result on every range, so the cost rises with
            // the square of the text length.
            result = result.concat(getRangeText(range.getStartColumn(), range.getStartRow(), range.getColumnCount(), range.getRowCount())) + ArgSeparator.getArgumentSeparator();
        }
        CellRange range2 = (CellRange) ranges.elementAt(count - 1);
        return result.concat(getRangeText(range2.getStartColumn(), range2.getStartRow(), range2.getColumnCount(), range2.getRowCount()));
    }

    /**
     * An absolute reference measured from cell (0,0). SheetFormulaUtil.isEnabled decides between
     * R1C1 and A1 style, since it is passed as the r1c1 argument.
     */
    public static String getRangeText(int column, int row, int columnCount, int rowCount) {
        return getRefText(0, 0, column, row, columnCount, rowCount, true, SheetFormulaUtil.isEnabled());
    }

    public static String getRefText(int refColumn, int refRow, int column, int row, int columnCount, int rowCount, boolean absolute, boolean r1c1) {
        return buildRefText(new StringBuffer(), refColumn, refRow, column, row, columnCount, rowCount, absolute, absolute, r1c1);
    }

    public static String getRefTextWithDollar(int refColumn, int refRow, int column, int row, int columnCount, int rowCount, boolean absoluteRow, boolean absoluteColumn, boolean r1c1) {
        return buildRefText(new StringBuffer(), refColumn, refRow, column, row, columnCount, rowCount, absoluteRow, absoluteColumn, r1c1);
    }

    /**
     * Builds reference text for a block given by its first column and row and its counts. The
     * relative branch runs only when both absolute flags are false. In the absolute R1C1 branch
     * the two flags are ignored. In the absolute A1 branch each flag decides its own '$'. A count
     * of 1048576 rows or 16384 columns means a whole column or whole row reference, which drops
     * the row numbers or the column letters. The buffer is used only as scratch for column
     * letters.
     */
    public static String buildRefText(StringBuffer buffer, int refColumn, int refRow, int column, int row, int columnCount, int rowCount, boolean absoluteRow, boolean absoluteColumn, boolean r1c1) {
        String rowPrefix = String.valueOf('R');
        // Even one absolute flag makes the whole R1C1 form absolute; only the A1 form mixes '$'
        // per part.
        if (!absoluteRow && !absoluteColumn) {
            // relative reference: offsets from the reference cell
            int rowOffset = row - refRow;
            // Offsets of the last row and column relative to the reference cell. Example: row 5,
            // rowCount 3, refRow 2 give offsets 3 and 5.
            int lastRowOffset = row + rowCount - 1 - refRow;
            int columnOffset = column - refColumn;
            int lastColumnOffset = column + columnCount - 1 - refColumn;
            if (r1c1) {
                // The whole sheet in relative R1C1 is written as a row span. With refRow 0 it
                // gives "R:R[1048575]".
                if (rowCount == 1048576 && columnCount == 16384) {
                    return rowPrefix + (rowOffset == 0 ? "" : "[" + rowOffset + "]") + ":" + rowPrefix + (lastRowOffset == 0 ? "" : "[" + lastRowOffset + "]");
                }
                // Whole columns: the second part appears only when the last offset is not zero. A
                // single column equal to the reference column gives just "C".
                if (rowCount == 1048576 && columnCount != 16384) {
                    return "C" + (columnOffset == 0 ? "" : "[" + columnOffset + "]") + (lastColumnOffset == 0 ? "" : ":C[" + lastColumnOffset + "]");
                }
                if (columnCount == 16384 && rowCount != 1048576) {
                    return rowPrefix + (rowOffset == 0 ? "" : "[" + rowOffset + "]") + (lastRowOffset == 0 ? "" : ":" + rowPrefix + "[" + lastRowOffset + "]");
                }
                // The reference cell itself is written "RC".
                if (refRow == row && refColumn == column && rowCount == 1 && columnCount == 1) {
                    return rowPrefix + "C";
                }
                // Example: a single cell one row down and two columns left of the reference gives
                // "R[1]C[-2]".
                if (rowCount <= 1 && columnCount <= 1) {
                    String text = rowPrefix;
                    if (rowOffset != 0) {
                        text = text + "[" + rowOffset + "]";
                    }
                    text = text + "C";
                    if (columnOffset != 0) {
                        text = text + "[" + columnOffset + "]";
                    }
                    return text;
                }
                // A general block. Example: reference (0,0), rows 1..2 and columns 0..1 give
                // "R[1]C:R[2]C[1]"; zero offsets are left out.
                String text = rowPrefix;
                if (rowOffset != 0) {
                    text = text + "[" + rowOffset + "]";
                }
                text = text + "C";
                if (columnOffset != 0) {
                    text = text + "[" + columnOffset + "]";
                }
                text = text + ":" + rowPrefix;
                if (lastRowOffset != 0) {
                    text = text + "[" + lastRowOffset + "]";
                }
                text = text + "C";
                if (lastColumnOffset != 0) {
                    text = text + "[" + lastColumnOffset + "]";
                }
                return text;
            }
            // Relative A1 whole sheet is the row span "1:1048576".
            if (rowCount == 1048576 && columnCount == 16384) {
                return "1:1048576";
            }
            if (rowCount <= 1 && columnCount <= 1) {
                return getColumnName(buffer, column) + (row + 1);
            }
            // Whole rows drop the letters and whole columns drop the numbers. Example: all columns
            // over rows 2..4 give "3:5", and all rows of column 1 give "B:B".
            String text = "";
            if (columnCount < 16384) {
                text = getColumnName(buffer, column);
            }
            if (rowCount < 1048576) {
                text = text + (row + 1);
            }
            text = text.concat(":");
            if (columnCount < 16384) {
                text = text + getColumnName(buffer, column + columnCount - 1);
            }
            if (rowCount < 1048576) {
                text = text + (row + rowCount);
            }
            return text;
        }
        // Absolute R1C1 uses 1-based numbers without brackets. Example: row 0, column 0 gives
        // "R1C1".
        if (r1c1) {
            if (rowCount == 1048576 && columnCount == 16384) {
                return rowPrefix + "1:" + rowPrefix + 1048576;
            }
            if (rowCount == 1048576 && columnCount != 16384) {
                return "C" + (column + 1) + ":C" + (column + columnCount);
            }
            if (columnCount == 16384 && rowCount != 1048576) {
                return rowPrefix + (row + 1) + ":" + rowPrefix + (row + rowCount);
            }
            // A block of one cell or less, so a zero count also gives the single-cell form.
            if (rowCount <= 1 && columnCount <= 1) {
                return rowPrefix + (row + 1) + "C" + (column + 1);
            }
            return rowPrefix + (row + 1) + "C" + (column + 1) + ":" + rowPrefix + (row + rowCount) + "C" + (column + columnCount);
        }
        // The whole sheet always gives "$1:$1048576", whatever the two flags say.
        if (rowCount == 1048576 && columnCount == 16384) {
            return "$1:$1048576";
        }
        if (rowCount <= 1 && columnCount <= 1) {
            // Each '$' follows its own flag. Example: absoluteColumn only, column 1, row 2 gives
            // "$B3".
            return (absoluteColumn ? "$" : "") + getColumnName(buffer, column) + (absoluteRow ? "$" : "") + (row + 1);
        }
        // Example: both flags, rows 0..1 and columns 0..1 give "$A$1:$B$2".
        String text = "";
        if (columnCount < 16384) {
            text = absoluteColumn ? "$".concat(getColumnName(buffer, column)) : getColumnName(buffer, column);
        }
        if (rowCount < 1048576) {
            if (absoluteRow) {
                text = text + "$";
            }
            text = text + (row + 1);
        }
        text = text.concat(":");
        if (columnCount < 16384) {
            if (absoluteColumn) {
                text = text + "$";
            }
            text = text + getColumnName(buffer, column + columnCount - 1);
        }
        if (rowCount < 1048576) {
            if (absoluteRow) {
                text = text + "$";
            }
            text = text + (row + rowCount);
        }
        return text;
    }

    /**
     * Uses the shared sharedBuffer; the returned String is a new copy.
     */
    public static String getColumnName(int i) {
        return getColumnName(sharedBuffer, i);
    }

    /**
     * Clears the buffer first, so any earlier contents are lost.
     */
    public static String getColumnName(StringBuffer buffer, int col) {
        buffer.setLength(0);
        appendColumnName(buffer, col);
        return buffer.toString();
    }

    public static boolean isTextLiteral(String str) {
        if (str == null) {
            return false;
        }
        if (str.startsWith("'") || str.startsWith("\uff07")) {
            return true;
        }
        return false;
    }

    /**
     * Sum of single-character widths with no kerning. A null string throws.
     */
    public static int measureWidth(FontMetrics metrics, String str) {
        int length = str.length();
        int width = 0;
        for (int i = 0; i < length; i++) {
            width += metrics.charWidth(str.charAt(i));
        }
        return width;
    }

    /**
     * Characters isWideChar calls wide are measured with wideMetrics and the rest with
     * narrowMetrics. Null or empty text is 0 wide.
     */
    public static int measureWidthMixed(String text, FontMetrics wideMetrics, FontMetrics narrowMetrics) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        int width = 0;
        int i = text.length() - 1;
        while (i >= 0) {
            width += isWideChar(text.charAt(i)) ? wideMetrics.charWidth(text.charAt(i)) : narrowMetrics.charWidth(text.charAt(i));
            i--;
        }
        return width;
    }

    /**
     * Buckets a row number: up to 65536 (negatives included) gives 0, and 65537..99999 gives 20.
     * 465537..475536 gives 10, and everything else, such as 100000..465536, gives -1.
     */
    public static byte getRowLimitType(int row) {
        if (row <= 65536) {
            return (byte) 0;
        }
        if (row <= 99999) {
            return (byte) 20;
        }
        // After the first two tests only rows above 99999 reach here, and of those only the band
        // 465537..475536 gives 10.
        if (row < 465537 || row > 475536) {
            return (byte) -1;
        }
        return (byte) 10;
    }

    /**
     * Gives 1 when the layout mode in the object's DocumentSettings is 1 or 15, else 0. isNumeric
     * below tests the same modes.
     */
    public static int getNumericCode(Object obj) {
        int type = DocumentSettings.fromObject(obj).getLayoutMode();
        if (type == 1 || type == 15) {
            return 1;
        }
        return 0;
    }

    /**
     * Resets and returns the one FillStyle kept on NumberFormatter, creating it on first use.
     * Anyone still holding it from an earlier call sees the reset values.
     */
    public static FillStyle getSharedFormatState() {
        if (NumberFormatter.fillStyle == null) {
            NumberFormatter.fillStyle = new FillStyle();
        }
        NumberFormatter.fillStyle.borderCode = 0;
        NumberFormatter.fillStyle.enabled = false;
        NumberFormatter.fillStyle.mode = 0;
        NumberFormatter.fillStyle.kind = 0;
        NumberFormatter.fillStyle.layer = 0;
        NumberFormatter.fillStyle.fillColor = null;
        NumberFormatter.fillStyle.fillType = 0;
        NumberFormatter.fillStyle.fadeMode = 0;
        return NumberFormatter.fillStyle;
    }

    public static boolean isNumeric(Object obj) {
        int type = DocumentSettings.fromObject(obj).getLayoutMode();
        if (type == 1 || type == 15) {
            return true;
        }
        return false;
    }

    /**
     * The listed ranges (Latin-1 symbols, Greek, arrows, math operators, card suits and others)
     * count as narrow even where FontUtils might call them wide. The block 61548..61692 is also
     * narrow. Everything else is left to FontUtils with its flag set to true.
     */
    public static boolean isWideChar(char c) {
        if ((c >= '\u00a6' && c <= '\u00f7') || c == '\u014b' || (c >= '\u0254' && c <= '\u02cc')) {
            return false;
        }
        if (c >= '\u0391' && c <= '\u03d6') {
            return false;
        }
        if (c == '\u04d9') {
            return false;
        }
        if (c >= '\u2022' && c <= '\u2044') {
            return false;
        }
        if (c >= '\u2102' && c <= '\u2135') {
            return false;
        }
        if (c >= '\u2190' && c <= '\u21d5') {
            return false;
        }
        if (c >= '\u2200' && c <= '\u22f1') {
            return false;
        }
        if (c >= '\u2660' && c <= '\u2666') {
            return false;
        }
        // Only characters outside 61548..61692 go to FontUtils; inside that block the answer is
        // false.
        if (c < 61548 || c > 61692) {
            return FontUtils.isWideChar(c, true);
        }
        return false;
    }

    /**
     * Address of one cell in the current reference style. Example: row 0, column 27 gives "AB1",
     * or "R1C28" when SheetFormulaUtil.isEnabled is true.
     */
    public static String getCellAddress(int row, int column) {
        int value;
        sharedBuffer.setLength(0);
        if (SheetFormulaUtil.isEnabled()) {
            sharedBuffer.append('R');
            value = row + 1;
            sharedBuffer.append(value);
            sharedBuffer.append('C');
            value = column + 1;
            sharedBuffer.append(value);
        } else {
            appendColumnName(sharedBuffer, column);
            sharedBuffer.append(row + 1);
        }
        return sharedBuffer.toString();
    }

    /**
     * Drops null elements and keeps order, e.g. [a, null, b] becomes [a, b]. Null, empty or
     * all-null input gives null. The result is built by reflection with the same component type as
     * the input array.
     */
    public static Object[] compactArray(Object[] arr) {
        if (arr == null) {
            return null;
        }
        int arrLen = arr.length;
        if (arrLen == 0) {
            return null;
        }
        int nonNullCount = 0;
        for (int i = 0; i < arrLen; i++) {
            if (arr[i] != null) {
                nonNullCount++;
            }
        }
        if (nonNullCount == 0) {
            return null;
        }
        // The component type comes from the runtime class, so a String[] input gives a String[]
        // result rather than an Object[].
        Class elementType = arr.getClass().getComponentType();
        if (elementType != null) {
            Object[] nArr = (Object[]) Array.newInstance(elementType, nonNullCount);
            int idx = 0;
            for (int i2 = 0; i2 < arrLen; i2++) {
                if (arr[i2] != null) {
                    nArr[idx] = arr[i2];
                    idx++;
                }
            }
            return nArr;
        }
        return null;
    }

    /**
     * Recursive copy. Anchored objects, points and rectangular shapes are cloned. Vectors,
     * Hashtables and HashMaps are rebuilt with each key and value copied, and arrays are copied
     * element by element. Any other object, such as a String or Number, comes back as the same
     * instance.
     */
    public static Object deepCopy(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Anchored) {
            return ((Anchored) obj).clone();
        }
        // The copy gets one and a half times the element count as capacity; element order is kept.
        if (obj instanceof Vector) {
            Object[] arr = ((Vector) obj).toArray();
            int len = arr.length;
            Vector newVector = new Vector((len * 3) / 2);
            for (int i = 0; i < len; i++) {
                newVector.add(deepCopy(arr[i]));
            }
            return newVector;
        } else if (obj instanceof Hashtable) {
            Hashtable newTable = new Hashtable();
            for (Map.Entry entry : (Set<Map.Entry>) ((Hashtable) obj).entrySet()) {
                newTable.put(deepCopy(entry.getKey()), deepCopy(entry.getValue()));
            }
            return newTable;
        } else if (obj instanceof HashMap) {
            HashMap newMap = new HashMap();
            for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) obj).entrySet()) {
                newMap.put(deepCopy(entry.getKey()), deepCopy(entry.getValue()));
            }
            return newMap;
        } else if (obj instanceof Point2D) {
            return ((Point2D) obj).clone();
        } else {
            if (obj instanceof RectangularShape) {
                return ((RectangularShape) obj).clone();
            }
            // Arrays: an empty array is returned as the same instance, a primitive array is copied
            // with arraycopy, and an object array has each element deep-copied.
            Class component = obj.getClass().getComponentType();
            if (component != null) {
                int len2 = Array.getLength(obj);
                // An empty array is shared, not copied, so the caller and the result hold the same
                // object.
                if (len2 == 0) {
                    return obj;
                }
                Object newArr = Array.newInstance(component, len2);
                if (component.isPrimitive()) {
                    System.arraycopy(obj, 0, newArr, 0, len2);
                    return newArr;
                }
                for (int j = 0; j < len2; j++) {
                    Array.set(newArr, j, deepCopy(Array.get(obj, j)));
                }
                return newArr;
            }
            return obj;
        }
    }

    /** A copy of a list of ranges, each range cloned; null for null. */
    public static CellRange[] copyRects(CellRange[] rects) {
        if (rects == null) {
            return null;
        }
        CellRange[] out = new CellRange[rects.length];
        for (int i = 0; i < rects.length; i++) {
            out[i] = rects[i] != null ? (CellRange) rects[i].clone() : null;
        }
        return out;
    }

    /**
     * Releases what an object holds. A Disposable gets dispose(). Vectors, Hashtables, HashMaps
     * and object arrays have every element released and are then cleared, or have their slots
     * nulled. Any other object is left alone.
     */
    public static void disposeAll(Object obj) {
        if (obj == null) {
            return;
        }
        if (obj instanceof DataStore) {
            DataStore sheet = (DataStore) obj;
            // A DataStore whose door type is 1239 is skipped entirely, even when it is Disposable.
            if (sheet.getDoorType() == 1239) {
                return;
            }
        }
        int i;
        int i2;
        // A Disposable is only told to dispose; its contents are not walked here.
        if (obj instanceof Disposable) {
            ((Disposable) obj).dispose();
            obj = null;
            return;
        } else if (obj instanceof Vector) {
            // Elements are released from the last to the first, then the vector is emptied.
            Vector vector = (Vector) obj;
            i = vector.size();
            while (i > 0) {
                i--;
                disposeAll(vector.get(i));
            }
            vector.clear();
            return;
        } else if (obj instanceof Hashtable) {
            // Each value is released before its key, then the table is cleared.
            Hashtable hash = (Hashtable) obj;
            Enumeration keys = hash.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                disposeAll(hash.get(key));
                disposeAll(key);
            }
            hash.clear();
            return;
        } else if (obj instanceof HashMap) {
            HashMap hashMap = (HashMap) obj;
            Set entries = hashMap.keySet();
            // The keys are copied into an array first, so the loop works from that array instead
            // of iterating the map's live key set.
            Object[] keys2 = entries.toArray();
            i = entries.size();
            while (i > 0) {
                i--;
                disposeAll(hashMap.get(keys2[i]));
                disposeAll(keys2[i]);
                keys2[i] = null;
            }
            hashMap.clear();
            return;
        } else if (obj instanceof Object[]) {
            // Slots are nulled after release, but the array itself keeps its length.
            Object[] arr = (Object[]) obj;
            i2 = arr.length;
            while (i2 > 0) {
                i2--;
                disposeAll(arr[i2]);
                arr[i2] = null;
            }
            return;
        } else {
            return;
        }
    }

    /**
     * A name is valid exactly when isLegalSheetName accepts it.
     */
    public static boolean isValidName(String name) {
        return isLegalSheetName(name);
    }

    /**
     * True for strings, rich text, error values, booleans and numbers. A SheetStorage is judged by
     * the value it holds, recursively.
     */
    public static boolean isConstantValue(Object obj) {
        if ((obj instanceof String) || (obj instanceof TextRun) || (obj instanceof ErrorValue) || (obj instanceof Boolean) || (obj instanceof Number)) {
            return true;
        }
        if (obj instanceof SheetStorage) {
            return isConstantValue(((SheetStorage) obj).getValue());
        }
        return false;
    }

    /**
     * Display text of a cell value; the order of the type checks matters. Strings and rich text
     * come first, storage wrappers are unwrapped, and errors and booleans are upper-cased. Media,
     * pictures, series and controls give their own text. Numbers go to formatValue with or without
     * the cell's number format. Anything else, and null, gives "".
     */
    public static String toDisplayString(SpreadsheetView table, Object obj, CellStyle2 style2) {
        String str = "";
        if (obj == null) {
            return str;
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        if (obj instanceof TextRun) {
            return getCellText((TextRun) obj);
        }
        if (obj instanceof SheetStorage) {
            return toDisplayString(table, ((SheetStorage) obj).getValue(), style2);
        }
        // Errors and booleans are shown upper-cased, so false shows as "FALSE".
        if (obj instanceof ErrorValue) {
            return ((ErrorValue) obj).toString().toUpperCase();
        }
        if (obj instanceof Boolean) {
            return ((Boolean) obj).toString().toUpperCase();
        }
        if (obj instanceof MediaObject) {
            String name = ((MediaObject) obj).getName();
            if (name == null) {
                name = "";
            }
            return name;
        } else if (obj instanceof PictureObject) {
            return ((PictureObject) obj).getText();
        } else {
            if (obj instanceof DataSeries) {
                return ((DataSeries) obj).getText(table.getDocument().getTitle());
            }
            if (obj instanceof ControlEditor) {
                return ((ControlEditor) obj).getText();
            }
            // With no number format, Double and DecimalValue use the "General" pattern with kind
            // 0.
            if (style2 == null || !style2.hasNumberFormat) {
                if (obj instanceof Double) {
                    return formatValue(table, obj, 0, 0, "General");
                }
                if (obj instanceof DecimalValue) {
                    return formatValue(table, obj, 0, 0, "General");
                }
                if ((obj instanceof Long) || (obj instanceof LongValue)) {
                    long l = ((Number) obj).longValue();
                    // Whole numbers of up to eleven digits print as plain digits. Example:
                    // 12345678901 prints as is, while 123456789012 goes through "General"
                    // formatting with kind 1.
                    return (l > 99999999999L || l < -99999999999L) ? formatValue(table, obj, 1, 0, "General") : Long.toString(l);
                }
                return "";
            } else if ((obj instanceof Double) || (obj instanceof DecimalValue)) {
                // With a number format, the style's category and pattern drive the formatting:
                // kind 0 for Double and DecimalValue, kind 1 for Long.
                return formatValue(table, obj, 0, style2.formatCategory, style2.formatPattern);
            } else {
                // In this branch only a Long is formatted; any other type gives "".
                if (obj instanceof Long) {
                    return formatValue(table, obj, 1, style2.formatCategory, style2.formatPattern);
                }
                return "";
            }
        }
    }

    /**
     * Linear scan of INVALID_SHEET_CHARS from the end; true when c matches none of them.
     */
    public static boolean isAllowedNameChar(char c) {
        int len = INVALID_SHEET_CHARS.length;
        while (true) {
            len--;
            if (len < 0) {
                return true;
            }
            if (c == INVALID_SHEET_CHARS[len]) {
                return false;
            }
        }
    }

    /**
     * A defined name must be 1 to 255 characters and hold none of FORMULA_SPECIAL_CHARS. It must
     * not start with a digit or the decimal separator, and it must not read as a row or column
     * reference. Example: "R12" and "C5x" are rejected; "R0", "C16385", "R1.5" and "Rx" are
     * accepted.
     */
    public static boolean isLegalCellName(String name) {
        int length = name.length();
        if (length == 0 || length > 255) {
            return false;
        }
        // The length check above uses the raw name, while the character checks use the normalized
        // text.
        String normalized = ArgSeparator.normalize(name);
        for (int idx = length - 1; idx >= 0; idx--) {
            char chr = normalized.charAt(idx);
            for (int k = FORMULA_SPECIAL_CHARS.length - 1; k >= 0; k--) {
                if (chr == FORMULA_SPECIAL_CHARS[k]) {
                    return false;
                }
            }
        }
        char firstChar = normalized.charAt(0);
        // A leading digit or decimal separator would make the name read as a number.
        if (ArgSeparator.isDigit(firstChar) || firstChar == ArgSeparator.getDecimalSeparator()) {
            return false;
        }
        // A name starting with any letter other than r or c passes here.
        if (firstChar != 'c' && firstChar != 'C' && firstChar != 'r' && firstChar != 'R') {
            return true;
        }
        if (length == 1) {
            return false;
        }
        // "R" or "C" followed by a non-digit, such as "Rate", cannot be a reference and passes.
        if (!ArgSeparator.isDigit(normalized.charAt(1))) {
            return true;
        }
        // a name such as R12 or C5 would read as a cell reference
        int end;
        for (end = 2; end < length; end++) {
            char ch = normalized.charAt(end);
            if (ch == ArgSeparator.getDecimalSeparator()) {
                end = -1;
                break;
            }
            if (!ArgSeparator.isDigit(ch)) {
                break;
            }
        }
        // end is -1 when a decimal separator was met, so "R1.5" is accepted. Otherwise end is at
        // least 2. Example: "R12abc" stops at 'a' with end 3, parses "12" and is rejected.
        if (end > 1) {
            try {
                int index = Integer.parseInt(normalized.substring(1, end));
                // Columns run up to 16384 and rows up to 1048576. An index of 0 or above the limit
                // is not a reference, so the name is legal.
                int maxIndex = (firstChar == 'c' || firstChar == 'C') ? 16384 : 1048576;
                if (1 <= index && index <= maxIndex) {
                    return false;
                }
                return true;
            } catch (NumberFormatException e) {
                return true;
            }
        }
        return true;
    }

    /**
     * Sheet names must be 1 to 31 characters, must not begin or end with an apostrophe, and must
     * not contain INVALID_SHEET_CHARS; the empty name is rejected.
     */
    public static boolean isLegalSheetName(String name) {
        int i;
        int len = name.length();
        if (len != 0 && len <= 31) {
            name = ArgSeparator.normalize(name);
            // The loop bound len is the length before normalization.
            if (name.charAt(0) != '\'' && name.charAt(len - 1) != '\'') {
                for (i = 0; i < len; i++) {
                    if (!isAllowedNameChar(name.charAt(i))) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Raw text of a content item. A single text element (kind 1) returns its text directly. A text
     * run (type 2) gathers the characters of the elements stored in its data store at indices
     * start..end-1. Null comes back when nothing is gathered, the run is empty, or it has no
     * store.
     */
    public static String getPlainText(TextContent content) {
        if (content.getKind() == 1) {
            return ((TextElement) content).getText();
        }
        // Any content that is neither kind 1 nor type 2 gives null.
        if (content.getType(null) == 2) {
            StringBuffer buffer = new StringBuffer();
            int start = ((TextRun) content).getStartIndex(null);
            int end = ((TextRun) content).getEndIndex(null);
            DataStore store = ((TextRun) content).getCellRef();
            if (start != end && store != null) {
                for (int i = start; i < end; i++) {
                    int count = Attributes.getCount(store, i);
                    // Position 0 of each store entry is skipped; only positions 1 and up hold the
                    // text elements gathered here.
                    for (int j = 1; j < count; j++) {
                        TextElement element = (TextElement) Attributes.getValue(store, i, j);
                        if (element != null) {
                            buffer.append(element.getChars());
                        }
                    }
                }
                int length = buffer.length();
                if (length == 0) {
                    // An empty result is reported as null, not as "".
                    return null;
                }
                return buffer.substring(0, length);
            }
            return null;
        }
        return null;
    }

    // Same as getPlainText but drops one trailing line break.
    public static String getCellText(TextContent content) {
        if (content.getKind() == 1) {
            char[] chars = ((TextElement) content).getChars();
            int length = chars.length;
            // The element's chars are expected to be non-empty. Only one character is removed, so
            // "ab\r\n" gives "ab\r".
            if (chars[length - 1] == '\r' || chars[length - 1] == '\n') {
                length--;
            }
            return new String(chars, 0, length);
        }
        if (content.getType(null) == 2) {
            StringBuffer buffer = new StringBuffer();
            int start = ((TextRun) content).getStartIndex(null);
            int end = ((TextRun) content).getEndIndex(null);
            DataStore store = ((TextRun) content).getCellRef();
            if (start != end && store != null) {
                for (int i = start; i < end; i++) {
                    int count = Attributes.getCount(store, i);
                    for (int j = 1; j < count; j++) {
                        TextElement element = (TextElement) Attributes.getValue(store, i, j);
                        if (element != null) {
                            buffer.append(element.getChars());
                        }
                    }
                }
                int length = buffer.length();
                if (length == 0) {
                    return null;
                }
                // As in the single-element case, only the final \r or \n is dropped.
                if (buffer.charAt(length - 1) == '\r' || buffer.charAt(length - 1) == '\n') {
                    length--;
                }
                return buffer.substring(0, length);
            }
            return null;
        }
        return null;
    }

    /**
     * The text of a cell's rich text without the paragraph mark that ends its last paragraph.
     */
    public static String getTrimmedText(TextRun element) {
        String text = element.getText();
        int length = text.length();
        if (length > 0 && (text.charAt(length - 1) == '\r' || text.charAt(length - 1) == '\n')) {
            length--;
        }
        return text.substring(0, length);
    }

    // Like getCellText, but maps symbol-font characters from the 0xF000 area back to plain code points.
    public static String getDisplayText(DataStore store, TextContent content) {
        if (store == null) {
            return null;
        }
        DataStore parent = store.getParent();
        SheetModel model = parent instanceof SheetModel ? (SheetModel) parent : null;
        if (model != null) {
            // The model's updating flag is raised only while the editor is fetched and lowered
            // straight after.
            model.updating = true;
        }
        TextDocument document = EditorKit.getInstance().getEditor(store, 7).getDocument();
        if (model != null) {
            model.updating = false;
        }
        StyleSheet styles = document.getEditor();
        if (content.getKind() == 1) {
            TextElement element = (TextElement) content;
            char[] chars = element.getChars();
            int length = chars.length;
            // The mapping applies only when the element has attribute 109 and its font is a symbol
            // font. Example: code point 61505 becomes 61505 - 61440 = 65.
            if (TextAttributes.hasAttribute(element, 109, document) && FontUtils.isSymbolFont(styles.getFontName(element))) {
                for (int i = 0; i < length; i++) {
                    int codePoint = Character.codePointAt(chars, i);
                    // The chars are changed in place in the array the element returned.
                    if (codePoint > 61440) {
                        chars[i] = (char) (codePoint - 61440);
                    }
                }
            }
            if (chars[length - 1] == '\r' || chars[length - 1] == '\n') {
                length--;
            }
            return new String(chars, 0, length);
        }
        if (content.getType(null) == 2) {
            StringBuffer buffer = new StringBuffer();
            int start = ((TextRun) content).getStartIndex(null);
            int end = ((TextRun) content).getEndIndex(null);
            DataStore runStore = ((TextRun) content).getCellRef();
            if (start != end && runStore != null) {
                for (int i = start; i < end; i++) {
                    int count = Attributes.getCount(runStore, i);
                    for (int j = 1; j < count; j++) {
                        TextElement element = (TextElement) Attributes.getValue(runStore, i, j);
                        if (element != null) {
                            buffer.append(element.getChars());
                            // After each qualifying element the whole buffer so far is rescanned,
                            // so characters from earlier elements are also mapped.
                            if (TextAttributes.hasAttribute(element, 109, document) && FontUtils.isSymbolFont(styles.getFontName(element))) {
                                int length = buffer.length();
                                for (int k = 0; k < length; k++) {
                                    int codePoint = buffer.codePointAt(k);
                                    if (codePoint > 61440) {
                                        buffer.setCharAt(k, (char) (codePoint - 61440));
                                    }
                                }
                            }
                        }
                    }
                }
                int length = buffer.length();
                if (length == 0) {
                    return null;
                }
                if (buffer.charAt(length - 1) == '\r' || buffer.charAt(length - 1) == '\n') {
                    length--;
                }
                return buffer.substring(0, length);
            }
            return null;
        }
        return null;
    }

    // Copies the ranges; a range equal to a merged area is replaced by its top-left cell.
    public static Vector collapseMergedRanges(SheetModel2 sheet, Vector ranges) {
        if (ranges == null) {
            return null;
        }
        // The caller's vector is never changed; the returned vector is a deep copy.
        Vector copy = (Vector) deepCopy(ranges);
        Vector merged = sheet.getMergedRanges();
        int size;
        if (merged != null && (size = merged.size()) > 0) {
            int count = copy.size();
            for (int i = 0; i < count; i++) {
                CellRange range = (CellRange) copy.get(i);
                if (range != null) {
                    int startRow = range.getStartRow();
                    int startColumn = range.getStartColumn();
                    int endRow = range.getEndRow();
                    int endColumn = range.getEndColumn();
                    for (int j = 0; j < size; j++) {
                        CellRange mergedRange = (CellRange) merged.get(j);
                        // Only a range matching a merged area on all four bounds is collapsed.
                        // Example: a merged block rows 1..2, columns 1..2 becomes the one-cell
                        // range at (1,1). Partial overlaps stay as they were.
                        if (mergedRange != null && startRow == mergedRange.getStartRow() && endRow == mergedRange.getEndRow() && startColumn == mergedRange.getStartColumn() && endColumn == mergedRange.getEndColumn()) {
                            copy.setElementAt(new CellRange(startRow, startColumn, startRow, startColumn), i);
                            break;
                        }
                    }
                }
            }
            return copy;
        }
        return copy;
    }

    /**
     * Formats through NumberFormatter with the default options, the fixed value 500, and the
     * locale the application context gives for the document's title.
     */
    public static String formatValue(SpreadsheetView table, Object value, int kind, int category, String pattern) {
        return NumberFormatter.format(kind, value, category, pattern, NumberFormatter.getDefaultOptions(), 500, table.getAppContext().getLocaleSettings().getLocale(table.getDocument().getTitle())).getText();
    }

    /**
     * The vector holds the same CellRange objects, not copies. Null input gives null.
     */
    public static Vector toVector(CellRange[] ranges) {
        if (ranges == null) {
            return null;
        }
        int length = ranges.length;
        Vector vector = new Vector(length * 4 / 3 + 1);
        for (int i = 0; i < length; i++) {
            vector.add(ranges[i]);
        }
        return vector;
    }

    /**
     * Grows only. A negative size or one not larger than the current length returns the same
     * array; new slots are null.
     */
    public static SheetElement[] growElements(SheetElement[] elements, int size) {
        if (size < 0) {
            return elements;
        }
        if (elements.length < size) {
            SheetElement[] grown = new SheetElement[size];
            System.arraycopy(elements, 0, grown, 0, elements.length);
            return grown;
        }
        return elements;
    }

    /**
     * Same rule as growElements for int arrays; new slots are 0.
     */
    public static int[] growInts(int[] values, int size) {
        if (size < 0) {
            return values;
        }
        if (values.length < size) {
            int[] grown = new int[size];
            System.arraycopy(values, 0, grown, 0, values.length);
            return grown;
        }
        return values;
    }

    /**
     * Same as tryRenameSheet with messages shown.
     */
    public static Object renameSheet(SheetModel2 sheet, String name) {
        return tryRenameSheet(sheet, name, true);
    }

    // Returns null on success, otherwise the message key (or false when no message is shown).
    public static Object tryRenameSheet(SheetModel2 sheet, String name, boolean showMessage) {
        if (name == null) {
            return false;
        }
        int length = name.length();
        name.getChars(0, length, new char[length], 0);
        // Invalid names and duplicate names share the same message key.
        if (!isValidName(name)) {
            if (showMessage) {
                MessageBox.show("w10143");
                return "w10143";
            }
            return false;
        }
        // A fixed reserved sheet name is refused, compared case-insensitively and
        // full-width-insensitively through equalsNormalized.
        if (equalsNormalized(name, "\u65e5\u5fd7")) {
            if (showMessage) {
                MessageBox.show("w10289");
                return "w10289";
            }
            return false;
        }
        SpreadsheetView view = sheet.getSheet();
        int sheetId = sheet.getIndex();
        SheetEntry[] entries = view.getSheetEntries();
        // A sheet may keep its own name, so renaming it to a different case of the same name
        // passes. Any other sheet holding an equal normalized name blocks the rename.
        for (int i = entries.length - 1; i >= 0; i--) {
            if (sheetId != entries[i].getId() && equalsNormalized(entries[i].getName(), name)) {
                if (showMessage) {
                    MessageBox.show("w10143");
                    return "w10143";
                }
                return false;
            }
        }
        // After the rename, the recalculation manager refreshes the whole document by its title.
        view.renameSheet(sheet, name);
        view.getAppContext().getRecalcManager().refresh(view.getDocument().getTitle(), null);
        return null;
    }

    /**
     * Width of the cells a value overflows into: columns column+1 through end-1, with the end
     * capped at the last column 16383. Example: column 2 with end 5 measures columns 3 and 4. An
     * end of column+1 or less gives 0.
     */
    public static int getOverflowWidth(SheetModel2 sheet, int row, int column, float scale) {
        int width = 0;
        int end = CellLayout.getOverflowColumn(sheet, row, column);
        if (end > column + 1) {
            // When the overflow runs past the last column, columns up to 16383 are measured.
            if (end > 16383) {
                width = getColumnsWidth(sheet, column + 1, 16383, scale);
            } else {
                width = getColumnsWidth(sheet, column + 1, end - 1, scale);
            }
        }
        return width;
    }

    /**
     * Scans rows from the bottom and each row's cells from the right. It returns one more than the
     * last row index that has any non-null value, or 0 for an empty store.
     */
    public static int getUsedRowCount(DataStore store) {
        int row = store.getRowCount();
        while (--row >= 0) {
            int column = store.getColumnCount(row);
            while (--column >= 0) {
                if (store.getValue(row, column) != null) {
                    return row + 1;
                }
            }
        }
        return 0;
    }

    /**
     * One more than the last column index in the row with a non-null value, or 0 when the row has
     * none.
     */
    public static int getUsedColumnCount(DataStore store, int row) {
        int column = store.getColumnCount(row);
        while (--column >= 0) {
            if (store.getValue(row, column) != null) {
                return column + 1;
            }
        }
        return 0;
    }

    /**
     * Turns text into a usable name: a leading digit gets a '_' prefix, a leading '.' becomes '_',
     * and each INVALID_NAME_CHARS character becomes '_'. Example: "1a b" becomes "_1a_b". An empty
     * name throws at charAt(0).
     */
    public static String toValidName(String name) {
        if (Character.isDigit(name.charAt(0))) {
            name = "_" + name;
        }
        char[] chars = name.toCharArray();
        int length = chars.length;
        // This check runs after any '_' prefix was added, so it looks at the prefixed text.
        if (length >= 1 && chars[0] == '.') {
            chars[0] = '_';
        }
        // Each character is checked against the whole list; the '_' itself is not in the list and
        // stays.
        for (int i = 0; i < length; i++) {
            char c = chars[i];
            int k = INVALID_NAME_CHARS.length;
            while (k-- > 0) {
                if (c == INVALID_NAME_CHARS[k]) {
                    chars[i] = '_';
                    break;
                }
            }
        }
        return String.copyValueOf(chars);
    }

    /**
     * Saves the image as PNG into a Temp folder under AppPaths.getPath(6) and stores the path on
     * the document as attribute 246. The folder is created when missing.
     */
    public static void savePreview(Image image, DocumentModel document) {
        String dir = AppPaths.getPath(6) + File.separator + "Temp";
        File file = new File(dir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        String name = document.getFileName();
        // Only the last extension is removed, and only when the dot is not the first character.
        // Example: "report.v2.doc" becomes "report.v2", so the file is "report.v2preview.png".
        if (name != null && name.lastIndexOf(".") > 0) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        String path = dir.concat(File.separator + name + "preview.png");
        ImageSaver.saveToFileName(image, path);
        // The document keeps a FileReference to the saved file under attribute 246 at position 0,
        // 0.
        document.setAttribute(0, 0, 246, new FileReference(path));
    }

    public static String getCellDisplayText(SheetModel2 sheet, int row, int column) {
        Object value = sheet.getCellValue(row, column);
        return toDisplayString(sheet.getSheet(), value, sheet.getCellStyle(row, column));
    }

    /**
     * Plain text for a double with at most maxDigits significant digits. NumberText.getDigitInfo
     * packs two values: the upper one in the high 16 bits and a signed lower one in the low 16
     * bits. Plain notation is used only when the lower value lies strictly between -(maxDigits -
     * 1) and maxDigits, and, for values between -1 and 1, only when upper - lower is at most
     * maxDigits - 1. Anything else is written in scientific form.
     */
    public static String formatNumber(double value, int maxDigits) {
        int info = NumberText.getDigitInfo(value);
        // The shift keeps the sign of the high half, and the cast to short takes the low half as
        // signed.
        int upper = info >> 16;
        short lower = (short) info;
        String text;
        // The middle condition is true for any value at or beyond ±1, so only values inside (-1,
        // 1) are held to the digit span limit.
        if (lower < maxDigits && lower > -(maxDigits - 1) && (!(-1.0 < value) || !(value < 1.0) || upper - lower <= maxDigits - 1)) {
            text = NumberText.toPlainString(value);
        } else {
            StringBuffer buffer = new StringBuffer(maxDigits + 2);
            NumberText.appendScientific(buffer, value, 2, upper - 1, 0, 0, false);
            if (value < 0.0) {
                buffer.insert(0, '-');
            }
            text = buffer.toString();
        }
        return text;
    }

    /**
     * Null gives "". Long and Double go through formatNumber with 15 digits, booleans give "TRUE"
     * or "FALSE", and other values use toString.
     */
    public static String valueToString(Object value) {
        if (value == null) {
            return "";
        }
        double number;
        if (value instanceof Long) {
            // The long becomes a double, so whole numbers beyond 2^53 lose their last digits
            // before formatting.
            number = ((Long) value).longValue();
        } else {
            if (!(value instanceof Double)) {
                if (value instanceof Boolean) {
                    return ((Boolean) value).booleanValue() ? "TRUE" : "FALSE";
                }
                return value.toString();
            }
            number = (Double) value;
        }
        return formatNumber(number, 15);
    }

    /**
     * Delegates to locateCell with the object's rotation angle, width and height.
     */
    public static float[] locateObject(SheetModel2 sheet, float x, float y, ISolidObject object, boolean toView) {
        return locateCell(sheet, x, y, object.getViewRotateAngle(), object.getWidth(), object.getHeight(), toView);
    }

    // Returns {row, column, x offset in cell, y offset in cell} in positionBuffer.
    public static float[] locateCell(SheetModel2 sheet, float x, float y, float angle, float width, float height, boolean toView) {
        // For right-to-left sheets x is mirrored against the total width before any row or column
        // lookup.
        if (sheet.isRightToLeft()) {
            x = sheet.getTotalWidth() - x;
        }
        // A vertical object is swapped about its centre. Example: width 40 and height 20 with
        // toView true move x by +10 and y by -10; with toView false, by -10 and +10.
        if (ObjectRenderUtil.isVerticalAngle(angle)) {
            if (toView) {
                x = x + width / 2.0F - height / 2.0F;
                y = y + height / 2.0F - width / 2.0F;
            } else {
                x = x - width / 2.0F + height / 2.0F;
                y = y - height / 2.0F + width / 2.0F;
            }
        }
        // First guess from the default row height, one row early. Example: default 20 and y = 65
        // give row 2.
        int row = (int) (y / sheet.getDefaultRowHeight());
        row--;
        int lastRow = 1048575;
        // top is the height of rows 0..row inclusive, i.e. the top edge of row+1. It is then
        // walked forward or back from the guess to the row that really holds y.
        int top = sheet.getRowsHeight(0, row, 1.0F);
        if (top <= y) {
            // Finds the last visible row, so the forward walk stops there even when y lies below
            // it.
            for (; sheet.isRowHidden(lastRow) && lastRow > -1; lastRow--) {}
            int current = row + 1;
            int rowHeight;
            // Example, continued with all rows 20 high: top = 60, row 3 spans 60..80, so the
            // answer is row 3 with a y offset of 5.
            for (; top + (rowHeight = getRowHeight(sheet, current)) <= y && current < lastRow; top += rowHeight, current++) {}
            positionBuffer[0] = current;
            positionBuffer[3] = y - top;
        } else {
            // The guess overshot: the walk goes up from the guessed row, and top is that row's
            // bottom edge.
            int firstRow;
            for (firstRow = 0; sheet.isRowHidden(firstRow) && firstRow <= 1048575; firstRow++) {}
            int current = row;
            int rowHeight;
            for (; top - (rowHeight = getRowHeight(sheet, current)) > y && current > firstRow; top -= rowHeight, current--) {}
            positionBuffer[0] = current;
            // top is the bottom of the found row here, so adding the row's height turns the offset
            // into one from its top edge.
            positionBuffer[3] = y - top + getRowHeight(sheet, current);
        }
        // Columns use the same guess-and-walk as rows, with the default column width and the first
        // and last visible columns as bounds.
        int column = (int) (x / sheet.getDefaultColumnWidth());
        column--;
        int left = sheet.getColumnsWidth(0, column, 1.0F);
        if (left <= x) {
            int lastColumn;
            for (lastColumn = 16383; sheet.isColumnHidden(lastColumn) && lastColumn > -1; lastColumn--) {}
            int current = column + 1;
            int columnWidth;
            for (; left + (columnWidth = getColumnWidth(sheet, current)) <= x && current < lastColumn; left += columnWidth, current++) {}
            positionBuffer[1] = current;
            positionBuffer[2] = x - left;
        } else {
            int firstColumn;
            for (firstColumn = 0; sheet.isColumnHidden(firstColumn) && firstColumn <= 16383; firstColumn++) {}
            int current = column;
            int columnWidth;
            for (; left - (columnWidth = getColumnWidth(sheet, current)) > x && current > firstColumn; left -= columnWidth, current--) {}
            positionBuffer[1] = current;
            positionBuffer[2] = x - left + getColumnWidth(sheet, current);
        }
        return positionBuffer;
    }

    /**
     * Where the point x, y of the object lies in the sheet: {row, column, x offset in the cell,
     * y offset in the cell}, in positionBuffer. An object turned sideways has its width and
     * height swapped around its centre; toView picks the direction of the shift.
     */
    public static float[] computeObjectBounds(SheetModel2 sheet, float x, float y, ISolidObject object, boolean toView) {
        float angle = object.getViewRotateAngle();
        float width = object.getWidth();
        float height = object.getHeight();
        if (sheet.isRightToLeft()) {
            x = sheet.getTotalWidth() - x;
        }
        if (ObjectRenderUtil.isVerticalAngle(angle)) {
            if (toView) {
                x = x + width / 2.0F - height / 2.0F;
                y = y + height / 2.0F - width / 2.0F;
            } else {
                x = x - width / 2.0F + height / 2.0F;
                y = y - height / 2.0F + width / 2.0F;
            }
        }
        // Same guess as locateCell: one row before the row the default height points at.
        int row = (int) (y / sheet.getDefaultRowHeight()) - 1;
        int top = sheet.getRowsHeight(0, row, 1.0F);
        if (top <= y) {
            int lastRow = 1048575;
            // The bound is tested before isRowHidden, so the scan never asks about row -1; the
            // same order is used in the other three scans below.
            for (; lastRow > -1 && sheet.isRowHidden(lastRow); lastRow--) {}
            int current = row + 1;
            int rowHeight;
            for (; top + (rowHeight = getRowHeight(sheet, current)) <= y && current < lastRow; top += rowHeight, current++) {}
            positionBuffer[0] = current;
            positionBuffer[3] = y - top;
        } else {
            int firstRow = 0;
            for (; firstRow <= 1048575 && sheet.isRowHidden(firstRow); firstRow++) {}
            int current = row;
            int rowHeight;
            for (; top - (rowHeight = getRowHeight(sheet, current)) > y && current > firstRow; top -= rowHeight, current--) {}
            positionBuffer[0] = current;
            positionBuffer[3] = y - top + getRowHeight(sheet, current);
        }
        int column = (int) (x / sheet.getDefaultColumnWidth()) - 1;
        int left = sheet.getColumnsWidth(0, column, 1.0F);
        if (left <= x) {
            int lastColumn = 16383;
            for (; lastColumn > -1 && sheet.isColumnHidden(lastColumn); lastColumn--) {}
            int current = column + 1;
            int columnWidth;
            for (; left + (columnWidth = getColumnWidth(sheet, current)) <= x && current < lastColumn; left += columnWidth, current++) {}
            positionBuffer[1] = current;
            positionBuffer[2] = x - left;
        } else {
            int firstColumn = 0;
            for (; firstColumn <= 16383 && sheet.isColumnHidden(firstColumn); firstColumn++) {}
            int current = column;
            int columnWidth;
            for (; left - (columnWidth = getColumnWidth(sheet, current)) > x && current > firstColumn; left -= columnWidth, current--) {}
            positionBuffer[1] = current;
            positionBuffer[2] = x - left + getColumnWidth(sheet, current);
        }
        return positionBuffer;
    }

    /**
     * Unscaled height of the row, rounded, and 0 when the row is hidden.
     */
    public static int getRowHeight(SheetModel2 sheet, int row) {
        return getScaledRowHeight(sheet, row, 1.0F, 1.0F);
    }

    public static int getColumnWidth(SheetModel2 sheet, int column) {
        return getScaledColumnWidth(sheet, column, 1.0F, 1.0F);
    }

    /**
     * 0 for a null sheet, a sheet whose total height is 0, or a hidden row; otherwise height times
     * zoom times scale, rounded half up. Example: 15 × 1.25 = 18.75 gives 19.
     */
    public static int getScaledRowHeight(SheetModel2 sheet, int row, float scale, float zoom) {
        return sheet != null && sheet.getTotalHeight() != 0 && !sheet.isRowHidden(row) ? (int) (sheet.getRowHeight(row) * zoom * scale + 0.5) : 0;
    }

    public static int getScaledColumnWidth(SheetModel2 sheet, int column, float scale, float zoom) {
        return sheet != null && sheet.getTotalWidth() != 0 && !sheet.isColumnHidden(column) ? (int) (sheet.getColumnWidthAt(column, true) * zoom * scale + 0.5) : 0;
    }

    public static int getRowsHeight(SheetModel2 sheet, int startRow, int endRow, float scale) {
        return sheet.getRowsHeight(startRow, endRow, scale);
    }

    public static int getColumnsWidth(SheetModel2 sheet, int startColumn, int endColumn, float scale) {
        return sheet.getColumnsWidth(startColumn, endColumn, scale);
    }

    /**
     * Walks from row 0 and column 0 adding raw heights and widths until the point is passed, so
     * the cost grows with the distance from the origin. The result goes into positionBuffer and is
     * capped at the last row and column.
     */
    public static float[] findCellAt(SheetModel2 sheet, float x, float y) {
        int row = 0;
        int top = 0;
        int rowHeight;
        // Uses sheet.getRowHeight directly, without the hidden-row and rounding rules of
        // getScaledRowHeight.
        for (; top + (rowHeight = sheet.getRowHeight(row)) <= y && row < 1048575; top += rowHeight, row++) {}
        positionBuffer[0] = row;
        positionBuffer[3] = y - top;
        int column = 0;
        int left;
        int columnWidth;
        for (left = 0; left + (columnWidth = sheet.getColumnWidthAt(column, true)) <= x && column < 16383; left += columnWidth, column++) {}
        positionBuffer[1] = column;
        positionBuffer[2] = x - left;
        return positionBuffer;
    }

    /**
     * Both ends are inclusive; hidden columns add 0.
     */
    public static int sumColumnWidths(SheetModel2 sheet, int startColumn, int endColumn) {
        int total = 0;
        for (int i = startColumn; i <= endColumn; i++) {
            total += getScaledColumnWidth(sheet, i, 1.0F, 1.0F);
        }
        return total;
    }

    // Returns the font size rounded to halves, -1 for unreadable text and -2 when out of range.
    public static float parseFontSize(String text) {
        if (text != null && text.length() != 0) {
            int mode = 1;
            // Text ending in "d" is rejected as unreadable before any parsing.
            if (text.endsWith("d")) {
                return -1.0F;
            }
            if (mode != 1) {
                FontSizeState.namedSize = false;
                Double value = ValueParser.parseDouble(text);
                if (!(value instanceof Number)) {
                    return -1.0F;
                }
                float size = ((Number) value).floatValue();
                if (!(size < 1.0F) && !(size > 1638.0F)) {
                    if (size - (int) size < 0.2249999) {
                        return (int) size;
                    }
                    if (size - (int) size < 0.7249999) {
                        return (int) size + 0.5F;
                    }
                    return (int) size + 1;
                }
                return -2.0F;
            }
            // Named sizes are matched exactly against FontSizes.names. A match returns the paired
            // value and sets FontSizeState.namedSize.
            String[] names = FontSizes.names;
            int length = names.length;
            int index = -1;
            for (int i = 0; i < length; i++) {
                if (text.equals(names[i])) {
                    index = i;
                    break;
                }
            }
            float[] values = FontSizes.values;
            // The index must also be inside FontSizes.values, in case the two tables differ in
            // length.
            if (index != -1 && index < values.length) {
                FontSizeState.namedSize = true;
                return values[index];
            }
            // A numeric size must lie in 1..1638 and is rounded to a half point. Example: 10.2
            // gives 10, 10.3 gives 10.5, and 10.8 gives 11. Text that does not parse gives -1.
            try {
                float size = Float.parseFloat(text);
                if (size < 1.0F || size > 1638.0F) {
                    return -2.0F;
                }
                // The bounds just under 0.225 and 0.725 split the fraction into three bands: down,
                // to .5, and up.
                if (size - (int) size < 0.2249999) {
                    FontSizeState.namedSize = false;
                    return (int) size;
                }
                if (size - (int) size < 0.7249999) {
                    FontSizeState.namedSize = false;
                    return (int) size + 0.5F;
                }
                FontSizeState.namedSize = false;
                return (int) size + 1;
            } catch (Exception e) {
                return -1.0F;
            }
        }
        // Null or empty text counts as out of range (-2).
        return -2.0F;
    }

    /**
     * Refuses changes to the sheet with the fixed reserved name and shows message w10289. The test
     * is equalsIgnoreCase only, without the full-width mapping tryRenameSheet uses.
     */
    public static boolean canModifySheet(SheetModel2 sheet) {
        if (sheet.getName().equalsIgnoreCase("\u65e5\u5fd7")) {
            MessageBox.show("w10289");
            return false;
        }
        return true;
    }

    /**
     * Both ends are inclusive; hidden rows add 0.
     */
    public static int sumRowHeights(SheetModel2 sheet, int startRow, int endRow) {
        int total = 0;
        for (int i = startRow; i <= endRow; i++) {
            total += getScaledRowHeight(sheet, i, 1.0F, 1.0F);
        }
        return total;
    }

    /**
     * True when the sheet's filter manager (sheet manager 5) has an active state or a range index
     * covering the sheet. It is also true when any table the document's table-style entry 10 lists
     * for the sheet has an active filter.
     */
    public static boolean hasActiveFilter(SpreadsheetView view, SheetModel2 sheet) {
        FilterManager filterManager = (FilterManager) sheet.getSheetManager(5);
        if (filterManager != null) {
            FilterState state = filterManager.getFilterState();
            if (state != null && state.isActive()) {
                return true;
            }
            FilterModel model = filterManager.getFilterModel();
            RangeIndex index = model != null ? model.getRangeIndex() : null;
            // A filter range index covering the sheet counts even when the filter state is not
            // active.
            if (index != null && index.covers(sheet)) {
                return true;
            }
        }
        // The table check runs only when the sheet-level filter found nothing.
        TableStyleManager tableManager = (TableStyleManager) view.findEntry(10);
        if (tableManager != null) {
            Collection tables = tableManager.getCellsOf(sheet);
            if (tables != null) {
                for (AutoFilter table : (Collection<AutoFilter>) tables) {
                    if (table == null) {
                        continue;
                    }
                    FilterState state = table.getFilterState();
                    if (state != null && state.isActive()) {
                        return true;
                    }
                }
                // A table list with no active filter returns false here; a missing list falls
                // through to the same result.
                return false;
            }
        }
        return false;
    }

    /**
     * Each FieldElement found under attribute 48 of the store is told to update against that
     * store. Other values in that slot are skipped.
     */
    public static void updateFields(DataStore store) {
        int count = Attributes.getCount(store, 48);
        for (int i = 0; i < count; i++) {
            Object value = Attributes.getValue(store, 48, i);
            if (value instanceof FieldElement) {
                ((FieldElement) value).update(store);
            }
        }
    }

    public static StyleSheet getStyleSheet(SheetModel2 sheet) {
        return getDocument(sheet).getEditor();
    }

    /**
     * Goes through the sheet owner's main control, using editor type 7, the same type
     * getDisplayText uses.
     */
    public static TextDocument getDocument(SheetModel2 sheet) {
        return getDocumentFor(sheet.getOwner().getMainControl(), sheet);
    }

    public static TextDocument getDocumentFor(AppContext2 control, SheetModel2 sheet) {
        return Editors.getEditor(control, sheet.getDataStore(), 7).getDocument();
    }

    // Height of the rows, widened to the merged area when a single cell is given.
    public static int getCellHeight(SheetModel2 sheet, int row, int column, int endRow, int endColumn, float scale) {
        // An end of -1 means the block ends where it starts.
        if (row >= 0 && endRow == -1) {
            endRow = row;
        }
        if (column >= 0 && endColumn == -1) {
            endColumn = column;
        }
        int firstRow = row;
        int lastRow = endRow;
        DataStore store = sheet.getDataStore();
        float spacing = 0.0F;
        if (store != null) {
            // Value 203 at position 0 of the store, when present, is a Float spacing added to
            // every row before scaling.
            Object value = store.getValue(203, 0);
            spacing = value == null ? 0.0F : ((Float) value).floatValue();
        }
        // Merged areas widen the span only when a single cell was asked for. A block that is
        // passed in is measured as given.
        if (row == endRow && column == endColumn) {
            CellRange[] ranges = getMergedRangesIn(sheet, row, column, endRow, endColumn);
            if (ranges != null && ranges.length > 0) {
                for (int i = ranges.length - 1; i >= 0; i--) {
                    for (int r = row; r <= endRow; r++) {
                        for (int c = column; c <= endColumn; c++) {
                            if (ranges[i].contains(r, c)) {
                                int startRow = ranges[i].getStartRow();
                                if (startRow < firstRow) {
                                    firstRow = startRow;
                                }
                                int rangeEndRow = ranges[i].getEndRow();
                                if (rangeEndRow > lastRow) {
                                    lastRow = rangeEndRow;
                                }
                            }
                        }
                    }
                }
            }
        }
        int total = 0;
        for (int r = firstRow; r <= lastRow; r++) {
            // Each row is rounded on its own, so rounding adds up. Example: rows 20 high, spacing
            // 1, scale 1.5, merged rows 3..4 give 32 + 32 = 64. A hidden row still adds its
            // spacing.
            total += (int) (((sheet.isRowHidden(r) ? 0 : sheet.getRowHeight(r)) + spacing) * scale + 0.5);
        }
        return total;
    }

    /**
     * Merged ranges that overlap the block, given as the original range objects, not clipped
     * copies. The result is null when the sheet has no merged ranges and empty when none overlap.
     */
    public static CellRange[] getMergedRangesIn(SheetModel2 sheet, int row, int column, int endRow, int endColumn) {
        Vector merged = sheet.getMergedRanges();
        int size;
        if (merged != null && (size = merged.size()) > 0) {
            // Reversed bounds are swapped, so the block may be given from either corner.
            if (row > endRow) {
                int swap = row;
                row = endRow;
                endRow = swap;
            }
            if (column > endColumn) {
                int swap = column;
                column = endColumn;
                endColumn = swap;
            }
            CellRange[] ranges = new CellRange[size];
            int count = 0;
            for (int i = 0; i < size; i++) {
                CellRange range = (CellRange) merged.get(i);
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                int rangeEndRow = range.getEndRow();
                int rangeEndColumn = range.getEndColumn();
                if (startRow < row) {
                    startRow = row;
                }
                if (rangeEndRow > endRow) {
                    rangeEndRow = endRow;
                }
                if (startColumn < column) {
                    startColumn = column;
                }
                if (rangeEndColumn > endColumn) {
                    rangeEndColumn = endColumn;
                }
                // A range is kept when its clip to the block is non-empty. Example: merged rows
                // 2..5 against block rows 4..8 clip to 4..5 and are kept.
                if (startRow <= rangeEndRow && startColumn <= rangeEndColumn) {
                    ranges[count] = range;
                    count++;
                }
            }
            // The array is trimmed to the number of ranges found.
            if (count != size) {
                CellRange[] all = ranges;
                ranges = new CellRange[count];
                System.arraycopy(all, 0, ranges, 0, count);
            }
            return ranges;
        }
        return null;
    }

    // Width of the columns, widened to the merged area when a single cell is given.
    public static int getCellWidth(SheetModel2 sheet, int row, int column, int endRow, int endColumn, float scale) {
        // An end of -1 means the block ends where it starts.
        if (row >= 0 && endRow == -1) {
            endRow = row;
        }
        if (column >= 0 && endColumn == -1) {
            endColumn = column;
        }
        int firstColumn = column;
        int lastColumn = endColumn;
        DataStore store = sheet.getDataStore();
        float spacing = 0.0F;
        if (store != null) {
            Object value = store.getValue(203, 0);
            spacing = value == null ? 0.0F : ((Float) value).floatValue();
        }
        // As in getCellHeight, merged widening happens only for a single cell.
        if (row == endRow && column == endColumn) {
            CellRange[] ranges = getMergedRangesIn(sheet, row, column, endRow, endColumn);
            if (ranges != null && ranges.length > 0) {
                for (int i = ranges.length - 1; i >= 0; i--) {
                    for (int r = row; r <= endRow; r++) {
                        for (int c = column; c <= endColumn; c++) {
                            if (ranges[i].contains(row, column)) {
                                int startColumn = ranges[i].getStartColumn();
                                if (startColumn < firstColumn) {
                                    firstColumn = startColumn;
                                }
                                int rangeEndColumn = ranges[i].getEndColumn();
                                if (rangeEndColumn > lastColumn) {
                                    lastColumn = rangeEndColumn;
                                }
                            }
                        }
                    }
                }
            }
        }
        int total = 0;
        for (int c = firstColumn; c <= lastColumn; c++) {
            // Rounded column by column; a hidden column still adds its spacing.
            total += (int) (((sheet.isColumnHidden(c) ? 0 : sheet.getColumnWidthAt(c, true)) + spacing) * scale + 0.5);
        }
        return total;
    }

    /**
     * Searches NamedCodes from the end, so when a code appears twice the later name wins; an
     * unknown code gives "".
     */
    public static String getCodeName(int code) {
        for (int i = NamedCodes.codes.length - 1; i >= 0; i--) {
            if (code == NamedCodes.codes[i]) {
                return NamedCodes.names[i];
            }
        }
        return "";
    }

    /**
     * Normalizes and upper-cases the name before matching, so the match ignores case. An unknown
     * name gives -1.
     */
    public static int getCodeForName(String name) {
        String upper = ArgSeparator.normalize(name).toUpperCase();
        for (int i = NamedCodes.names.length - 1; i >= 0; i--) {
            if (upper.equals(NamedCodes.names[i])) {
                return NamedCodes.codes[i];
            }
        }
        return -1;
    }

    /**
     * Replaces every case-insensitive match of search, left to right and without overlap. Example:
     * "aXbx" with "x" to "-" gives "a-b-". An empty search returns the replacement in place of the
     * whole text, or the text itself when the replacement is also empty.
     */
    public static String replaceIgnoreCase(String text, String search, String replacement) {
        if (search.length() == 0) {
            if (replacement.length() == 0) {
                return text;
            }
            return replacement;
        }
        int length = search.length();
        String result = "";
        int index;
        // Each round keeps the text before the match plus the replacement, then continues after
        // the match; empty text gives "".
        for (String rest = text; rest.length() > 0; rest = rest.substring(index + length)) {
            index = rest.toUpperCase().indexOf(search.toUpperCase());
            if (index == -1) {
                result = result.concat(rest);
                break;
            }
            result = result.concat(rest.substring(0, index)).concat(replacement);
        }
        return result;
    }

    // Builds a table (structured) reference when the range lies in a table, else a plain reference.
    public static String getStructuredReference(int startRow, int startColumn, int endRow, int endColumn, int currentRow, int currentColumn, SheetModel2 sheet, boolean useTableNames) {
        // Table names are used only when useTableNames is set and the document has a table-style
        // entry (entry 10).
        TableStyleManager tableManager = (TableStyleManager) sheet.getSheet().findEntry(10);
        if (tableManager != null && useTableNames) {
            AutoFilter table = tableManager.findCellAt(sheet, startRow, startColumn, endRow, endColumn);
            if (table != null) {
                String reference = "";
                CellRange range = table.getRange();
                CellRange dataRange = table.getContentRange();
                if (range.intersects(startRow, startColumn, endRow, endColumn)) {
                    // Column titles are looked up by 1-based position within the table's full
                    // range, then quoted with quoteTableChars.
                    String startName = table.getTitleText(startColumn - range.getFirstColumn() + 1);
                    String endName = table.getTitleText(endColumn - range.getFirstColumn() + 1);
                    String quotedStart = quoteTableChars(startName);
                    String quotedEnd = quoteTableChars(endName);
                    // A single row on the table's last row, when the table has a total row, uses
                    // the fixed total-row item with the column or column span.
                    if (table.hasTotalRow() && startRow == endRow && startRow == range.getLastRow()) {
                        if (startColumn == endColumn) {
                            reference = table.getText() + "[" + "[#\u6c47\u603b]" + "," + "[" + quotedStart + "]]";
                        } else {
                            reference = table.getText() + "[" + "[#\u6c47\u603b]" + "," + "[" + quotedStart + "]" + ":" + "[" + quotedEnd + "]" + "]";
                        }
                    } else if (dataRange.intersects(startRow, startColumn, endRow, endColumn)) {
                        // A range covering exactly the data rows becomes a column reference. It
                        // becomes the fixed data item when it matches the whole data range, or a
                        // column span otherwise.
                        if (startRow == dataRange.getFirstRow() && endRow == dataRange.getLastRow()) {
                            if (startColumn == endColumn) {
                                // The table name is left off when the current cell, or the one
                                // just left of it, lies in the data range.
                                if (!dataRange.contains(currentRow, currentColumn) && !dataRange.contains(currentRow, currentColumn - 1)) {
                                    reference = table.getText() + "[" + quotedStart + "]";
                                } else {
                                    reference = "[" + quotedStart + "]";
                                }
                            } else if (dataRange.isSameRange(startRow, startColumn, endRow, endColumn)) {
                                reference = table.getText() + "[#\u6570\u636e]";
                            } else {
                                reference = table.getText() + "[" + "[" + quotedStart + "]" + ":" + "[" + quotedEnd + "]" + "]";
                            }
                        } else if (startRow == endRow && startRow == currentRow && startColumn >= dataRange.getFirstColumn() && endColumn <= dataRange.getLastColumn()) {
                            // A single row equal to the current row within the data columns uses
                            // the "@" this-row form.
                            if (startColumn != endColumn) {
                                reference = table.getText() + "[" + "@" + "[" + quotedStart + "]" + ":" + "[" + quotedEnd + "]" + "]";
                            } else if (!dataRange.contains(currentRow, currentColumn) && !dataRange.contains(currentRow, currentColumn - 1)) {
                                reference = table.getText() + "[" + "@" + quotedStart + "]";
                            } else {
                                reference = "[@" + quotedStart + "]";
                            }
                        }
                    }
                }
                if (!reference.equals("")) {
                    return reference;
                }
            }
        }
        // With no table reference built, the plain form is A1 through getA1Reference, or R1C1
        // through ReferenceText when SheetFormulaUtil.isEnabled is true.
        if (!SheetFormulaUtil.isEnabled()) {
            return getA1Reference(startRow, startColumn, endRow, endColumn);
        }
        return ReferenceText.getReference(startRow, startColumn, endRow, endColumn);
    }

    /**
     * Puts an apostrophe before each QUOTE_CHARS character. Example: "a[b" becomes "a'[b", and "'"
     * becomes "''".
     */
    public static String quoteTableChars(String text) {
        StringBuffer buffer = new StringBuffer(text);
        int i = 0;
        while (i < buffer.length()) {
            char c = buffer.charAt(i);
            int k = 0;
            while (true) {
                if (k >= QUOTE_CHARS.length) {
                    i++;
                    break;
                }
                if (c == QUOTE_CHARS[k]) {
                    // Skips both the inserted apostrophe and the original character, so nothing is
                    // quoted twice.
                    buffer = buffer.insert(i, "'");
                    i += 2;
                    break;
                }
                k++;
            }
        }
        return buffer.toString();
    }

    /**
     * Puts a backslash before each REGEX_CHARS character. Example: "a.b" becomes a\.b, so the text
     * matches literally in a pattern.
     */
    public static String escapeRegex(String text) {
        StringBuffer buffer = new StringBuffer(text);
        int i = 0;
        while (i < buffer.length()) {
            char c = buffer.charAt(i);
            int k = 0;
            while (true) {
                if (k >= REGEX_CHARS.length) {
                    i++;
                    break;
                }
                if (c == REGEX_CHARS[k]) {
                    buffer = buffer.insert(i, "\\");
                    i += 2;
                    break;
                }
                k++;
            }
        }
        return buffer.toString();
    }

    /**
     * Relative A1 text for inclusive bounds, built in sharedBuffer. Example: (0,0)-(2,2) gives
     * "A1:C3".
     */
    public static String getA1Reference(int startRow, int startColumn, int endRow, int endColumn) {
        sharedBuffer.setLength(0);
        String text;
        if (startRow == endRow && startColumn == endColumn) {
            appendColumnName(sharedBuffer, startColumn);
            text = sharedBuffer.append(startRow + 1).toString();
        } else if (startRow == 0 && endRow == 1048575) {
            // All rows give a column span, e.g. "A:C". The whole sheet lands here too, as "A:XFD".
            appendColumnName(sharedBuffer, startColumn);
            sharedBuffer.append(':');
            appendColumnName(sharedBuffer, endColumn);
            text = sharedBuffer.toString();
        } else if (startColumn == 0 && endColumn == 16383) {
            // All columns give a row span, e.g. rows 1..4 give "2:5".
            text = sharedBuffer.append(startRow + 1).append(':').append(endRow + 1).toString();
        } else {
            appendColumnName(sharedBuffer, startColumn);
            sharedBuffer.append(startRow + 1).append(':');
            appendColumnName(sharedBuffer, endColumn);
            text = sharedBuffer.append(endRow + 1).toString();
        }
        return text;
    }

    /**
     * Bijective base-26 letters appended to whatever the buffer already holds. Each letter is
     * inserted at the old end, so they come out most significant first. Example: 27 gives 'B',
     * then 27 / 26 - 1 = 0 gives 'A' before it, making "AB". A negative column appends nothing.
     */
    public static void appendColumnName(StringBuffer buffer, int column) {
        int length = buffer.length();
        // Subtracting 1 after dividing makes A..Z a full digit range with no zero, so 25 is "Z"
        // and 26 is "AA".
        for (; column >= 0; column = column / 26 - 1) {
            buffer.insert(length, (char) (column % 26 + 65));
        }
    }

    // Resolves a missing file by matching each path part byte for byte against the existing entries.
    public static File findExistingFile(File file) {
        // Only a path that is neither a file nor a directory is looked up; otherwise the file
        // comes back unchanged.
        if (file != null && !file.isFile() && !file.isDirectory()) {
            File parentFile = file.getParentFile();
            if (parentFile != null && !parentFile.isDirectory()) {
                Vector missing = new Vector();
                for (; parentFile != null && !parentFile.isDirectory(); parentFile = parentFile.getParentFile()) {
                    missing.add(parentFile);
                }
                // Works down from the nearest existing ancestor. Each missing level is replaced by
                // the entry in its parent whose name bytes match; the first level with no match
                // stops the rebuild.
                if (parentFile != null) {
                    for (int i = missing.size() - 1; i >= 0; i--) {
                        parentFile = findChildByName((File) missing.get(i), parentFile);
                        if (parentFile == null) {
                            missing.clear();
                            break;
                        }
                    }
                }
            }
            // When nothing matches, the original file is returned, not null.
            if (parentFile != null && parentFile.isDirectory()) {
                File found = findChildByName(file, parentFile);
                if (found != null) {
                    return found;
                }
            }
        }
        return file;
    }

    /**
     * Compares names as bytes in the platform default charset, so the match is exact and
     * case-sensitive. Null comes back when the directory cannot be listed or has no match.
     */
    public static File findChildByName(File file, File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            if (bytesEqual(file.getName().getBytes(), files[i].getName().getBytes())) {
                return files[i];
            }
        }
        return null;
    }

    /**
     * Arrays of different length are never equal; otherwise every byte must match.
     */
    public static boolean bytesEqual(byte[] first, byte[] second) {
        if (first.length != second.length) {
            return false;
        }
        for (int i = 0; i < first.length; i++) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unwraps one WrappedValue and returns numbers, booleans, strings and errors as they are. Text
     * content becomes its cell text, media objects are cloned, and anything else gives null.
     */
    public static Object toPlainValue(Object value) {
        if (value instanceof WrappedValue) {
            value = ((WrappedValue) value).getValue();
        }
        if (!(value instanceof Number) && !(value instanceof Boolean) && !(value instanceof String) && !(value instanceof ErrorValue)) {
            if (value instanceof TextContent) {
                return getCellText((TextContent) value);
            }
            if (value instanceof MediaObject) {
                return ((MediaObject) value).clone();
            }
            return null;
        }
        return value;
    }

    /**
     * Total cell count of all ranges times factor, checked by confirmCellCount. Example: factor 2
     * over a 10 × 2 range gives 40, far below the limit, so the answer is true at once.
     */
    public static boolean confirmLargeOperation(int factor, Vector ranges, boolean columnLimit, boolean ask) {
        long cells = 0L;
        for (int i = ranges.size() - 1; i >= 0; i--) {
            CellRange range = (CellRange) ranges.get(i);
            // Rows times columns is computed in long, so a whole-sheet range does not wrap around.
            cells += (long) range.getRowCount() * range.getColumnCount();
        }
        return confirmCellCount(cells * factor, columnLimit, ask);
    }

    /**
     * Counts up to 16384 (columnLimit) or 1048576 pass without asking. Larger counts pass too when
     * ask is false; otherwise the user's answer decides.
     */
    public static boolean confirmCellCount(long count, boolean columnLimit, boolean ask) {
        if (count <= (columnLimit ? 16384 : 1048576)) {
            return true;
        }
        if (ask) {
            // The confirming button index depends on the platform: 0 for message w20493 when OS is
            // not 1, and 1 for message w11553 when OS is 1.
            if (UIConstants.OS != 1) {
                if (MessageBox.show("w20493") == 0) {
                    return true;
                }
                return false;
            }
            if (MessageBox.show("w11553") == 1) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Same cell total as confirmLargeOperation, checked against free memory instead of a count
     * limit.
     */
    public static Object checkMemoryForRanges(int factor, Vector ranges, boolean showMessage) {
        long cells = 0L;
        for (int i = ranges.size() - 1; i >= 0; i--) {
            CellRange range = (CellRange) ranges.get(i);
            cells += (long) range.getRowCount() * range.getColumnCount();
        }
        return checkMemory(cells * factor, showMessage);
    }

    public static Object checkMemoryForRangeArray(int factor, CellRange[] ranges, boolean showMessage) {
        long cells = 0L;
        for (int i = ranges.length - 1; i >= 0; i--) {
            cells += (long) ranges[i].getRowCount() * ranges[i].getColumnCount();
        }
        return checkMemory(cells * factor, showMessage);
    }

    /**
     * The cast to long comes before the multiplications, so 1048576 × 16384 does not overflow int.
     */
    public static Object checkMemoryForCells(int rows, int columns, int factor, boolean showMessage) {
        return checkMemory((long) rows * columns * factor, showMessage);
    }

    // Returns the message key when the estimated size does not fit into free memory, else null.
    public static Object checkMemory(long count, boolean showMessage) {
        // Eight bytes are counted per cell. Example: 10,000,000 cells are estimated at 80,000,000
        // bytes.
        long bytes = count << 3;
        Runtime runtime = Runtime.getRuntime();
        // Available memory is the heap that may still be claimed plus the free part of what is
        // already claimed. The key is returned whether or not the message was shown.
        if (bytes > runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) {
            if (showMessage) {
                MessageBox.show("w11553");
            }
            return "w11553";
        }
        return null;
    }

    /**
     * A style is a text format when its category is 9, or its category is 11 and the first ';'
     * section of the pattern contains '@'. Example: "@;@" counts, while "0;@" does not.
     */
    public static boolean isTextFormat(CellStyle2 style) {
        if (style != null && style.hasNumberFormat) {
            if (style.formatCategory == 9) {
                return true;
            }
            if (style.formatCategory == 11) {
                // Only the part before the first ';' is checked.
                String[] parts = style.formatPattern.split(";");
                if (parts.length > 0 && parts[0].indexOf("@") != -1) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Text or rich text that parses as a number, e.g. "-12.5". Empty text and anything that is
     * neither gives false.
     */
    public static boolean isNumberText(Object value) {
        String text = null;
        if (value instanceof TextRun) {
            text = getCellText((TextRun) value);
        } else if (value instanceof String) {
            text = (String) value;
        }
        if (text != null && text.length() != 0) {
            char first = text.charAt(0);
            // The first character must be a digit or a sign, so " 12" and ".5" are rejected before
            // parsing.
            if (first >= '0' && first <= '9' || first == '+' || first == '-') {
                return !Double.isNaN(NumberParser.parseDouble(text, Double.NaN));
            }
            return false;
        }
        return false;
    }

    // Y position of a row in the active pane, taking frozen and split panes into account.
    public static int getRowY(SheetModel2 sheet, int row) {
        // Rows outside 0..1048575 give 0. Each position uses getRowsHeight(a, b) minus
        // getRowHeight(b), the top of row b measured from the top of row a. Example: rows 20 high
        // from firstRow 0 put row 3 at 80 - 20 = 60 below the pane top.
        if (row >= 0 && row <= 1048575) {
            float scale = 1.0F;
            int pane = sheet.getSheet().getActivePane();
            int splitType = ((Pane) sheet.getPaneInfo(pane)).getSplitType();
            int paneTop = sheet.getPaneTop(pane);
            int firstRow = sheet.getPaneStartRow(pane, 0);
            int flags = sheet.getFreezeFlags();
            int secondStart = firstRow;
            int splitRow = firstRow;
            int offset = 0;
            int split = (flags & 1) != 0 ? 1 : 0;
            boolean rowSplit = SplitType.isRowSplit(splitType);
            if ((flags & 4) != 0) {
                splitRow = sheet.getSplitRow();
                secondStart = sheet.getPaneStartRow(0, 2);
                // With flag bit 4, the split row comes from the sheet, and offset is the distance
                // from the pane's first row to the top of that split row.
                offset = sheet.getRowsHeight(firstRow, splitRow, scale) - sheet.getRowHeight(splitRow, scale);
            } else if (split != 0) {
                // With flag bit 1 but no row split, the split row follows the row asked for, so
                // that row falls in the first section.
                if (!rowSplit) {
                    splitRow = row < firstRow ? firstRow : row + 1;
                }
                secondStart = sheet.getPaneStartRow(0, 2);
                offset = sheet.getSplitRow() - sheet.getPaneTop(pane);
            }
            // Rows above the pane's first row get positions above the pane top.
            if (row < firstRow) {
                return paneTop - sheet.getRowsHeight(row, firstRow - 1, scale);
            }
            if (row >= firstRow && row < splitRow) {
                // Rows from the pane's first row up to the split row are measured from the pane
                // top.
                return sheet.getRowsHeight(firstRow, row, scale) - sheet.getRowHeight(row, scale) + paneTop;
            }
            if (row >= splitRow && row < secondStart) {
                return offset + paneTop - sheet.getRowsHeight(row, secondStart - 1, scale);
            }
            // Rows from the second section's start onward are measured from that start, shifted by
            // offset.
            return sheet.getRowsHeight(secondStart, row, scale) - sheet.getRowHeight(row, scale) + offset + paneTop;
        }
        return 0;
    }

    // X position of a column in the active pane, taking frozen and split panes into account.
    public static int getColumnX(SheetModel2 sheet, int column) {
        // The column version of getRowY: columns outside 0..16383 give 0, and flag bits 8 and 2
        // play the roles bits 4 and 1 play for rows.
        if (column >= 0 && column <= 16383) {
            float scale = 1.0F;
            int pane = sheet.getSheet().getActivePane();
            int splitType = ((Pane) sheet.getPaneInfo(pane)).getSplitType();
            int paneLeft = sheet.getPaneLeft(pane);
            int firstColumn = sheet.getPaneStartColumn(pane, 0);
            int flags = sheet.getFreezeFlags();
            int secondStart = firstColumn;
            int splitColumn = firstColumn;
            int offset = 0;
            int split = (flags & 2) != 0 ? 1 : 0;
            boolean columnSplit = SplitType.isColumnSplit(splitType);
            // With flag bit 8, the split column and the second section's start come from the
            // sheet, and offset is measured up to the split column.
            if ((flags & 8) != 0) {
                splitColumn = sheet.getSplitColumn();
                secondStart = sheet.getPaneStartColumn(0, 1);
                offset = sheet.getColumnsWidth(firstColumn, splitColumn, scale) - sheet.getRowHeightAt(splitColumn, scale);
            } else if (split != 0) {
                if (!columnSplit) {
                    splitColumn = column < firstColumn ? firstColumn : column + 1;
                }
                secondStart = sheet.getPaneStartColumn(0, 1);
                offset = sheet.getSplitColumn() - sheet.getPaneLeft(pane);
            }
            if (column < firstColumn) {
                return paneLeft - sheet.getColumnsWidth(column, firstColumn - 1, scale);
            }
            if (column >= firstColumn && column < splitColumn) {
                return (int) (sheet.getColumnsWidth(firstColumn, column, scale) - sheet.getScaledWidth(column, scale)) + paneLeft;
            }
            if (column >= splitColumn && column < secondStart) {
                return offset + paneLeft - sheet.getColumnsWidth(column, secondStart - 1, scale);
            }
            return (int) (sheet.getColumnsWidth(secondStart, column, scale) - sheet.getScaledWidth(column, scale)) + offset + paneLeft;
        }
        return 0;
    }

    /**
     * Digit width and padding for the view's default font name and size.
     */
    public static int[] getDigitWidths(SpreadsheetView view) {
        return measureDigitWidth(view.getDefaultStyle().fontName, view.getDefaultStyle().fontSize);
    }

    // Returns {average digit width, padding}.
    public static int[] measureDigitWidth(String fontName, float size) {
        // Average digit width: the width of all ten digits divided by 10, truncated to an int.
        int digitWidth = FontCache.getFontMetrics(createFont(fontName, 0, size)).stringWidth("1234567890") / 10;
        int padding;
        if (digitWidth % 2 == 0) {
            padding = digitWidth / 2 + 1;
        } else {
            padding = (digitWidth + 1) / 2 + 1;
        }
        // Padding is half the digit width rounded up, plus 1, then bumped to the next odd number.
        // Example: width 6 gives 4 and then 5, width 7 gives 5, and width 8 gives 5.
        if (padding % 2 == 0) {
            padding++;
        }
        return new int[]{digitWidth, padding};
    }

    /**
     * Converts pixels to characters of the default font: (pixels - padding) / digit width, kept to
     * two decimals. Example: 64 pixels, digit width 7 and padding 5 give 59 / 7, about 8.43.
     */
    public static float pixelsToCharacters(SpreadsheetView view, int pixels) {
        int[] widths = getDigitWidths(view);
        float characters = (float) (pixels - widths[1]) / widths[0];
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        // The rounding goes through NumberFormat in the default locale and back through
        // Float.valueOf.
        return Float.valueOf(numberFormat.format(characters));
    }

    /**
     * Sets the flag isEnabled reports; nothing else in this class depends on it.
     */
    public static void setEnabled(boolean enabled) {
        SheetUtils.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Memoizes NameChecker.isLegal per name; the first answer for a name is kept for the rest of
     * the run.
     */
    public static boolean isLegalName(String name) {
        if (legalNameCache == null) {
            legalNameCache = new HashMap();
        }
        if (legalNameCache.containsKey(name)) {
            return (Boolean) legalNameCache.get(name);
        }
        boolean legal = NameChecker.isLegal(name);
        legalNameCache.put(name, legal);
        return legal;
    }

    /**
     * Memoizes NameChecker.isReserved per name in its own cache, separate from legalNameCache.
     */
    public static boolean isReservedName(String name) {
        if (reservedNameCache == null) {
            reservedNameCache = new HashMap();
        }
        if (reservedNameCache.containsKey(name)) {
            return (Boolean) reservedNameCache.get(name);
        }
        boolean reserved = NameChecker.isReserved(name);
        reservedNameCache.put(name, reserved);
        return reserved;
    }
}
