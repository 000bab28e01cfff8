package app.numfmt;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The separators and patterns that formulas and number formats use in the current locale: the
 * argument (list) separator, the column and row separators of array constants, the decimal,
 * grouping and date separators, and the date and time patterns. Also helpers for the full-width
 * characters that users type in formulas.
 */
public final class ArgSeparator {

    /** The code page of the CODE and CHAR functions. */
    private static final Charset CODE_PAGE = Charset.forName("GBK");

    private static char decimalSeparator = '.';

    private static char groupingSeparator = ',';

    /** The separator between function arguments; ';' where the decimal separator is ','. */
    private static char listSeparator = ',';

    private static char dateSeparator = '-';

    private static int currencyDigits = 2;

    private ArgSeparator() {
    }

    /** Reads the separators of the default locale. */
    public static void initialize() {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        decimalSeparator = symbols.getDecimalSeparator();
        groupingSeparator = symbols.getGroupingSeparator();
        listSeparator = decimalSeparator == ',' ? ';' : ',';
        int digits = symbols.getCurrency() == null ? 2 : symbols.getCurrency().getDefaultFractionDigits();
        currencyDigits = digits < 0 ? 2 : digits;
    }

    // ---- separators ----

    public static char getSeparator() {
        return listSeparator;
    }

    public static char get() {
        return listSeparator;
    }

    public static char getChar() {
        return listSeparator;
    }

    public static char separator() {
        return listSeparator;
    }

    public static char getListSeparator() {
        return listSeparator;
    }

    public static char getArgumentSeparator() {
        return listSeparator;
    }

    public static char forArguments() {
        return listSeparator;
    }

    /** The separator between the columns of an array constant. */
    public static char getColumnSeparator() {
        return listSeparator == ';' ? '\\' : ',';
    }

    /** The separator between the rows of an array constant. */
    public static char getRowSeparator() {
        return ';';
    }

    public static char getDecimalSeparator() {
        return decimalSeparator;
    }

    public static char getGroupingSeparator() {
        return groupingSeparator;
    }

    public static char getDateSeparator() {
        return dateSeparator;
    }

    public static int getCurrencyDigits() {
        return currencyDigits;
    }

    public static String getDatePattern() {
        return "yyyy" + dateSeparator + "m" + dateSeparator + "d";
    }

    public static String getTimePattern() {
        return "h:mm";
    }

    public static String getDateTimePattern() {
        return getDatePattern() + " " + getTimePattern();
    }

    /** The value with the currency sign, grouped, with the given number of decimals. */
    public static String formatCurrency(double value, int digits) {
        DecimalFormat format = new DecimalFormat();
        format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.CHINA));
        format.setGroupingUsed(true);
        format.setMinimumFractionDigits(Math.max(0, digits));
        format.setMaximumFractionDigits(Math.max(0, digits));
        String text = format.format(Math.abs(value));
        return (value < 0 ? "-" : "") + "\u00a5" + text;
    }

    // ---- characters ----

    /** Full-width letters, digits, signs and spaces turned into their ASCII forms. */
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder buf = null;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char n = c == '\u3000' ? ' ' : c >= '\uff01' && c <= '\uff5e' ? (char) (c - 0xfee0) : c;
            if (n != c && buf == null) {
                buf = new StringBuilder(text.substring(0, i));
            }
            if (buf != null) {
                buf.append(n);
            }
        }
        return buf == null ? text : buf.toString();
    }

    /** A name normalized and trimmed. */
    public static String normalizeName(String name) {
        return name == null ? null : normalize(name).trim();
    }

    /** The text without spaces (full-width ones included). */
    public static String strip(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c) && c != '\u3000') {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /** Whether the two texts are equal once normalized, ignoring case. */
    public static boolean matches(String a, String b) {
        return a != null && b != null && normalize(a).equalsIgnoreCase(normalize(b));
    }

    public static boolean isLetter(char c) {
        c = normalize(String.valueOf(c)).charAt(0);
        return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
    }

    public static boolean isDigit(char c) {
        c = normalize(String.valueOf(c)).charAt(0);
        return c >= '0' && c <= '9';
    }

    /** The other width of a character: full-width for ASCII, ASCII for full-width. */
    public static char alternateChar(char c) {
        if (c >= '!' && c <= '~') {
            return (char) (c + 0xfee0);
        }
        if (c >= '\uff01' && c <= '\uff5e') {
            return (char) (c - 0xfee0);
        }
        return c;
    }

    /** The closing quote of an opening one (“ gives ”, ‘ gives ’); other quotes close themselves. */
    public static char getPairedQuote(char quote) {
        switch (quote) {
        case '\u201c':
            return '\u201d';
        case '\u201d':
            return '\u201c';
        case '\u2018':
            return '\u2019';
        case '\u2019':
            return '\u2018';
        default:
            return quote;
        }
    }

    /** The character with the given code in the code page, as its Unicode value (CHAR). */
    public static double fromCharCode(int code) {
        byte[] bytes = code > 0xff ? new byte[] {(byte) (code >> 8), (byte) code} : new byte[] {(byte) code};
        try {
            CharBuffer chars = CODE_PAGE.newDecoder().decode(ByteBuffer.wrap(bytes));
            return chars.length() > 0 ? chars.charAt(0) : 0;
        } catch (CharacterCodingException e) {
            return 0;
        }
    }

    /** The code of the character in the code page (CODE). */
    public static double toCharCode(char c) {
        byte[] bytes = String.valueOf(c).getBytes(CODE_PAGE);
        int code = 0;
        for (byte b : bytes) {
            code = code << 8 | b & 0xff;
        }
        return code;
    }
}
