package app.dialog.numbering;

import app.chart.style.ColorPalette;
import app.chart.style2.CharacterStyle;
import app.fields.FieldCodeUtil;

import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;

import java.awt.Font;

/**
 * Shared state and number routines of the numbering dialogs: list numbers written in a numbering kind
 * (the kind codes of the list levels: 0 decimal, 1 and 2 roman, 3 and 4 letters, 8 hexadecimal,
 * 22 decimal with a leading zero, 23 bullet, 127 none), read back from their text, the range a
 * start number of a kind may take, and the font the number lists are shown in.
 */
public final class FontProvider {

    /** Highest start number a list level takes. */
    private static final int MAX_NUMBER = 32767;

    /** The kinds formatNumber writes in a form of their own; any other kind is written in digits. */
    private static final byte[] WRITTEN_KINDS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 14, 22, 26, 27, 28, 29, 30, 31, 34, 36,
            37, 39, 57};

    /** Whether the multi-level list dialog shows its advanced part; kept between openings. */
    public static boolean advancedMode;

    /**
     * Which numbering dialog was last closed with OK: 0 the custom bullet dialog, 1 the number
     * format dialog, 2 the multi-level list dialog.
     */
    public static int resultCode;

    /**
     * The theme colours of the document the numbering dialogs were opened from, which levels
     * coloured with a theme colour (scheme index 0 to 7) are shown in; null where the document
     * has none, and the level's own colour is used.
     */
    public static ColorPalette fontSource;

    private FontProvider() {
    }

    /**
     * number written in the numbering kind (roman, letters, enclosed, Chinese and the rest), as
     * the list labels show it; kind 22 puts a zero before a single digit.
     */
    public static String formatNumber(int number, byte kind) {
        if (kind == 22 && number >= 0 && number < 10) {
            return "0" + number;
        }
        if (kind == 8 && number >= 0) {
            return Integer.toHexString(number).toUpperCase();
        }
        return FieldCodeUtil.formatNumber(kind, number);
    }

    /** Whether numbers can be written in the kind in a form of its own (see formatNumber). */
    public static boolean isValidType(byte kind) {
        for (int i = 0; i < WRITTEN_KINDS.length; i++) {
            if (WRITTEN_KINDS[i] == kind) {
                return true;
            }
        }
        return false;
    }

    /** The position of kind in the list of kinds a combo offers, or -1 when it is not there. */
    public static int indexOfKind(byte[] kinds, int kind) {
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i] == kind) {
                return i;
            }
        }
        return -1;
    }

    /** The kind at a position of the list of kinds a combo offers, or -1 outside the list. */
    public static byte kindAt(byte[] kinds, int index) {
        return index >= 0 && index < kinds.length ? kinds[index] : (byte) -1;
    }

    /**
     * Appends number to buf, written in the numbering kind, where a label is built from several
     * levels' numbers.
     */
    public static void appendNumber(int number, byte kind, StringBuffer buf) {
        buf.append(formatNumber(number, kind));
    }

    /**
     * Reads a whole number from text: surrounding blanks are dropped and full-width digits count
     * as digits. Returns -1 when the text is empty, holds anything but digits or exceeds the int
     * range.
     */
    public static int parseNumber(String text) {
        if (text == null) {
            return -1;
        }
        text = text.trim();
        if (text.length() == 0 || text.length() > 10) {
            return -1;
        }
        long value = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\uff10' && c <= '\uff19') {
                c = (char) (c - '\uff10' + '0');
            }
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value > Integer.MAX_VALUE ? -1 : (int) value;
    }

    /**
     * Reads a number written in the numbering kind, such as "iv" for lower roman or "c" for
     * lower letters; plain digits are read for every kind but hexadecimal (8), which reads its
     * own digits. Returns -1 when the text is no number of that kind within the range
     * getNumberRange gives.
     */
    public static int parseOrDefault(String text, int kind) {
        if (text == null) {
            return -1;
        }
        String wanted = text.trim();
        if (kind == 8) {
            try {
                int value = Integer.parseInt(wanted, 16);
                return value >= 0 ? value : -1;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        int value = parseNumber(wanted);
        if (value != -1 || wanted.length() == 0 || kind == 0 || kind == 22 || !isValidType((byte) kind)) {
            return value;
        }
        int[] range = getNumberRange((byte) kind);
        for (int n = range[0]; n <= range[1]; n++) {
            if (formatNumber(n, (byte) kind).equals(wanted)) {
                return n;
            }
        }
        return -1;
    }

    /**
     * Reads a list mark typed at the start of a paragraph ("3", "03", "iv", "C") as {kind, number}:
     * digits are decimal (0), with a leading zero decimal with zero (22), full-width digits kind 14;
     * letters are roman (1 upper, 2 lower) where they form a roman number, save a single letter
     * other than i, and else letters (3 upper, 4 lower). Returns {-1, -1} when the mark is none of
     * these.
     */
    public static int[] parseNumberFormat(String text) {
        int[] none = {-1, -1};
        if (text == null || text.length() == 0) {
            return none;
        }
        char first = text.charAt(0);
        if (first >= '0' && first <= '9' || first >= '\uff10' && first <= '\uff19') {
            int value = parseNumber(text);
            if (value == -1) {
                return none;
            }
            int kind = first >= '\uff10' ? 14 : (first == '0' && text.length() > 1 ? 22 : 0);
            return new int[]{kind, value};
        }
        boolean upper = first >= 'A' && first <= 'Z';
        if (!upper && (first < 'a' || first > 'z')) {
            return none;
        }
        int roman = upper ? 1 : 2;
        if (text.length() > 1 || first == 'i' || first == 'I') {
            int value = parseOrDefault(text, roman);
            if (value != -1) {
                return new int[]{roman, value};
            }
        }
        int letters = upper ? 3 : 4;
        int value = parseOrDefault(text, letters);
        return value == -1 ? none : new int[]{letters, value};
    }

    /**
     * The lowest and highest start number of a numbering kind, as {min, max}: the enclosed and
     * cyclic kinds stop where their characters end, roman numbers run from 1 to 3999 and letters
     * to 780 (zz..z thirty times); the rest run from 0 to 32767.
     */
    public static int[] getNumberRange(byte kind) {
        switch (kind) {
            case 1:
            case 2:
                return new int[]{1, 3999};
            case 3:
            case 4:
                return new int[]{1, 780};
            case 26:
            case 27:
            case 28:
                return new int[]{1, 20};
            case 29:
            case 30:
                return new int[]{1, 10};
            case 31:
                return new int[]{1, 12};
            default:
                return new int[]{0, MAX_NUMBER};
        }
    }

    /**
     * The start number typed in a spinner, read as a number of the kind (see parseOrDefault);
     * -1 when the text is none.
     */
    public static int getSpinnerNumber(ESpinner spinner, byte kind) {
        return parseOrDefault(spinner.getEditor().getText(), kind);
    }

    /**
     * Whether the spinner holds a value it does not take (no number, or one outside its limits);
     * where so, the spinner has shown its error message over the dialog and selected its text.
     */
    public static boolean isInvalidNumber(Object dialog, ESpinner spinner) {
        return !spinner.checkValid(dialog, 0);
    }

    /**
     * Reads a font size in whole points from text; a trailing '-' makes it negative ("12-" is
     * -12). Returns -1 when the text is no whole number.
     */
    public static int parseFontSize(String text) {
        if (text == null) {
            return -1;
        }
        text = text.trim();
        boolean negative = text.endsWith("-");
        if (negative) {
            text = text.substring(0, text.length() - 1);
        }
        int size = parseNumber(text);
        if (size == -1) {
            return -1;
        }
        return negative ? -size : size;
    }

    /**
     * The font the number format and symbol lists are shown in: Times New Roman for Latin text and
     * the dialog's East Asian font for the rest, at the dialog font size.
     */
    public static CompositeFont getNumberFont() {
        return FontCache.createCompositeFont("Times New Roman", CharacterStyle.DEFAULT_ASIAN_FONT, "Times New Roman",
                CharacterStyle.DEFAULT_ASIAN_FONT, Font.PLAIN, UIConstants.FONT.getSize2D());
    }
}
