package app.fields;

import app.datetime.DateFormatPatterns;
import app.doc.base.autotext.AutoTextStore;
import app.doc.model.DocumentModel;
import app.field.dialog.FieldTables;
import emo.system.AppContext2;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads field codes such as {@code PAGE \* ROMAN \* MERGEFORMAT}: the keyword that names the field
 * type, its arguments, and its switches (a backslash and a character, some followed by a value),
 * and formats field results as the case, number and picture switches ask.
 */
public final class FieldCodeUtil {

    /** Field type ids and the keywords that begin their codes (two spellings for 56, 95 and 96). */
    private static final int[] TYPES = {
        55, 56, 57, 58, 59, 64, 66, 70, 71, 73, 74, 75, 76, 77, 78, 79, 80, 81, 86, 87, 88, 89, 90,
        91, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 109, 110, 111, 117, 126, 134, 56, 95, 96
    };
    private static final String[] KEYWORDS = {
        "PAGE", "REVISIONNUM", "SECTION", "SECTIONPAGES", "SEQ", "AUTOTEXT", "HYPERLINK", "NOTEREF",
        "PAGEREF", "REF", "STYLEREF", "CREATEDATE", "DATE", "EDITTIME", "PRINTDATE", "SAVEDATE", "TIME",
        "INDEX", "TOC", "XE", "AUTHOR", "COMMENTS", "DOCPROPERTY", "FILENAME", "FILESIZE", "INFO",
        "KEYWORDS", "LASTSAVEDBY", "NUMCHARS", "NUMPAGES", "NUMWORDS", "SUBJECT", "TEMPLATE", "TITLE",
        "USERADDRESS", "USERINITIALS", "USERNAME", "MERGEFIELD", "CUSTOM", "ADDIN", "REVNUM", "KEYWORD",
        "LASTSAVEBY"
    };

    /** Case formats of the {@code \*} switch: none, Upper, Lower, FirstCap, Caps. */
    private static final String[] CASE_SWITCHES = {"UPPER", "LOWER", "FIRSTCAP", "CAPS"};

    /** Number styles of the {@code \*} switch and the page number style ids they stand for. */
    private static final String[] NUMBER_SWITCHES = {
        "Arabic", "ROMAN", "roman", "ALPHABETIC", "alphabetic", "Ordinal", "CardText", "OrdText",
        "DBCHAR", "GB1", "GB2", "GB3", "GB4", "ZODIAC1", "ZODIAC2", "CHINESENUM3", "CHINESENUM2",
        "ArabicDash", "DBNUM1", "DBNUM2", "DBNUM3", "DBNUM4"
    };
    private static final int[] NUMBER_STYLES = {
        0, 1, 2, 3, 4, 5, 6, 7, 14, 26, 27, 28, 29, 30, 31, 37, 34, 57, 39, 11, 34, 36
    };

    /**
     * Number styles of the \* switch in the order of the page number format dialog's switch
     * indexes (see {@link #parseSwitchIndex}).
     */
    private static final String[] PAGE_NUMBER_SWITCHES = {
        "Arabic", "alphabetic", "ALPHABETIC", "roman", "ROMAN", "Ordinal", "CardText", "OrdText",
        "CHINESENUM2", "CHINESENUM3", "ZODIAC1", "ZODIAC2", "GB1", "GB2", "GB3", "GB4", "ArabicDash",
        "DBNUM1", "DBNUM2", "DBNUM3", "DBNUM4", "AIUEO", "IROHA", "SBCHAR", "DBCHAR"
    };

    /** The lowest type id of the field dialog's per-type tables (FieldTables). */
    private static final int FIRST_TABLE_TYPE = 50;
    /** The type whose format list is the field dialog's number style list: PAGE. */
    private static final int NUMBER_STYLE_LIST_TYPE = 55;
    /** The type id of the INFO field. */
    private static final int INFO_TYPE = 94;

    private static final String[] ONES = {
        "zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
        "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen",
        "nineteen"
    };
    private static final String[] TENS = {
        "", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"
    };
    private static final String CHINESE_DIGITS = "\u96f6\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u4e03\u516b\u4e5d";
    private static final String LEGAL_DIGITS = "\u96f6\u58f9\u8d30\u53c1\u8086\u4f0d\u9646\u67d2\u634c\u7396";
    private static final String CHINESE_UNITS = "\u5341\u767e\u5343";
    private static final String LEGAL_UNITS = "\u62fe\u4f70\u4edf";
    private static final String STEMS = "\u7532\u4e59\u4e19\u4e01\u620a\u5df1\u5e9a\u8f9b\u58ec\u7678";
    private static final String BRANCHES = "\u5b50\u4e11\u5bc5\u536f\u8fb0\u5df3\u5348\u672a\u7533\u9149\u620c\u4ea5";

    private FieldCodeUtil() {
    }

    /** The code of field in doc: the text from after its start mark up to its separator mark. */
    public static String getFieldCode(DocumentModel doc, CharInfo field) {
        if (doc == null || field == null) {
            return null;
        }
        long start = field.getStart(doc);
        long length = field.getContentStart(doc) - start - 2;
        return length > 0 ? doc.getString(start + 1, length) : "";
    }

    /** The type id of the field whose code this is, from its keyword; -1 for an unknown keyword. */
    public static int getFieldType(String code) {
        List<String> tokens = tokens(code);
        if (tokens.isEmpty()) {
            return -1;
        }
        String keyword = tokens.get(0);
        for (int i = 0; i < KEYWORDS.length; i++) {
            if (KEYWORDS[i].equalsIgnoreCase(keyword)) {
                return TYPES[i];
            }
        }
        return -1;
    }

    /**
     * Whether code holds the switch name (such as "\h" or "\* MERGEFORMAT") outside quoted text.
     * A switch of a backslash and one character matches only where no letter follows it.
     */
    public static boolean hasSwitch(String code, String name, boolean ignoreCase) {
        if (code == null || name == null || name.length() == 0) {
            return false;
        }
        String text = ignoreCase ? code.toLowerCase(Locale.ROOT) : code;
        String sought = ignoreCase ? name.toLowerCase(Locale.ROOT) : name;
        boolean single = sought.length() == 2 && sought.charAt(0) == '\\';
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && text.startsWith(sought, i)) {
                int after = i + sought.length();
                if (!single || after >= text.length() || !Character.isLetter(text.charAt(after))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first argument of a field of the given type: the word or quoted text after its keyword,
     * before any switch; "" where there is none. A REF field may leave out its keyword.
     */
    public static String getArgument(String code, int type) {
        List<String> tokens = tokens(code);
        if (tokens.isEmpty()) {
            return "";
        }
        int index = 1;
        if (type == 73 && !"REF".equalsIgnoreCase(tokens.get(0))) {
            index = 0;
        }
        if (index < tokens.size() && !isSwitch(tokens.get(index))) {
            return tokens.get(index);
        }
        return "";
    }

    /** The text of a formula field after its "=", or of any other field after its keyword, up to the first switch. */
    public static String getExpression(String code) {
        if (code == null) {
            return null;
        }
        String text = code.trim();
        int end = switchStart(text);
        text = text.substring(0, end).trim();
        if (text.startsWith("=")) {
            return text.substring(1).trim();
        }
        int space = text.indexOf(' ');
        return space < 0 ? "" : text.substring(space + 1).trim();
    }

    /** The target of a HYPERLINK field: its address, with "#" and the location of its \l switch where it has one. */
    public static String getLinkTarget(String code) {
        String address = getArgument(code, 66);
        String location = getSwitchValue(code, "\\l");
        if (location != null && location.length() > 0) {
            return address + "#" + location;
        }
        return address;
    }

    /** The case format of the \* switch: 1 Upper, 2 Lower, 3 FirstCap, 4 Caps, 0 none. */
    public static int getCaseFormat(String code) {
        for (String value : switchValues(code, "\\*")) {
            for (int i = 0; i < CASE_SWITCHES.length; i++) {
                if (CASE_SWITCHES[i].equalsIgnoreCase(value)) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /** Text set in the case format that getCaseFormat gives. */
    public static String applyCase(int caseFormat, String text) {
        if (text == null) {
            return null;
        }
        switch (caseFormat) {
            case 1:
                return text.toUpperCase();
            case 2:
                return text.toLowerCase();
            case 3:
                return text.length() == 0 ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
            case 4: {
                StringBuilder out = new StringBuilder(text.length());
                boolean start = true;
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    out.append(start ? Character.toUpperCase(c) : c);
                    start = Character.isWhitespace(c);
                }
                return out.toString();
            }
            default:
                return text;
        }
    }

    /** The page number style of the \* number switch (0 Arabic, 1 ROMAN, 2 roman, 3 ALPHABETIC ...); -1 for none. */
    public static int getNumberFormat(String code) {
        for (String value : switchValues(code, "\\*")) {
            for (int i = 0; i < NUMBER_SWITCHES.length; i++) {
                if (NUMBER_SWITCHES[i].equals(value)) {
                    return NUMBER_STYLES[i];
                }
            }
            for (int i = 0; i < NUMBER_SWITCHES.length; i++) {
                if (NUMBER_SWITCHES[i].equalsIgnoreCase(value)) {
                    return NUMBER_STYLES[i];
                }
            }
        }
        return -1;
    }

    /** number written in the page number style that getNumberFormat gives. */
    public static String formatNumber(int style, int number) {
        switch (style) {
            case 1:
                return toRoman(number);
            case 2:
                return toRoman(number).toLowerCase();
            case 3:
                return toLetters(number, 'A');
            case 4:
                return toLetters(number, 'a');
            case 5:
                return number + ordinalSuffix(number);
            case 6:
                return toWords(number);
            case 7:
                return toOrdinalWords(number);
            case 14:
                return toFullWidth(String.valueOf(number));
            case 26:
                return number >= 1 && number <= 20 ? String.valueOf((char) (0x2488 + number - 1)) : number + ".";
            case 27:
                return number >= 1 && number <= 20 ? String.valueOf((char) (0x2474 + number - 1)) : "(" + number + ")";
            case 28:
                return number >= 1 && number <= 20 ? String.valueOf((char) (0x2460 + number - 1)) : String.valueOf(number);
            case 29:
                return number >= 1 && number <= 10 ? String.valueOf((char) (0x3220 + number - 1)) : String.valueOf(number);
            case 30:
                return number >= 1 ? String.valueOf(STEMS.charAt((number - 1) % STEMS.length())) : String.valueOf(number);
            case 31:
                return number >= 1 ? String.valueOf(BRANCHES.charAt((number - 1) % BRANCHES.length())) : String.valueOf(number);
            case 11:
            case 34:
                return toChinese(number, LEGAL_DIGITS, LEGAL_UNITS);
            case 37:
            case 39:
                return toChinese(number, CHINESE_DIGITS, CHINESE_UNITS);
            case 36: {
                String digits = String.valueOf(number);
                StringBuilder out = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    char c = digits.charAt(i);
                    out.append(c == '0' ? '\u3007' : Character.isDigit(c) ? CHINESE_DIGITS.charAt(c - '0') : c);
                }
                return out.toString();
            }
            case 57:
                return "- " + number + " -";
            default:
                return String.valueOf(number);
        }
    }

    /** value laid out by a numeric picture: 0 a digit always shown, # a digit shown where needed, x a digit cut on the left. */
    public static String formatPicture(String picture, double value) {
        if (picture == null || picture.trim().length() == 0) {
            return String.valueOf(value);
        }
        String pattern = picture.trim();
        if (pattern.length() > 1 && pattern.charAt(0) == '"' && pattern.charAt(pattern.length() - 1) == '"') {
            pattern = pattern.substring(1, pattern.length() - 1);
        }
        int semicolon = pattern.indexOf(';');
        if (semicolon >= 0) {
            String[] parts = pattern.split(";", -1);
            if (value < 0 && parts.length > 1 && parts[1].length() > 0) {
                return formatPicture(parts[1], -value);
            }
            if (value == 0 && parts.length > 2 && parts[2].length() > 0) {
                return formatPicture(parts[2], value);
            }
            pattern = parts[0];
        }
        StringBuilder decimal = new StringBuilder();
        int cut = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == 'x') {
                decimal.append('0');
                cut++;
            } else if (c == '\'') {
                int close = pattern.indexOf('\'', i + 1);
                if (close < 0) {
                    close = pattern.length();
                }
                decimal.append('\'').append(pattern, i + 1, close).append('\'');
                i = close;
            } else {
                decimal.append(c);
            }
        }
        String result;
        try {
            result = new DecimalFormat(decimal.toString(), DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
        } catch (IllegalArgumentException e) {
            return String.valueOf(value);
        }
        if (cut > 0) {
            int digits = 0;
            int i = result.length() - 1;
            int point = result.indexOf('.');
            if (point >= 0) {
                i = point - 1;
            }
            int from = 0;
            for (; i >= 0; i--) {
                if (Character.isDigit(result.charAt(i)) && ++digits == cut) {
                    from = i;
                    break;
                }
            }
            result = result.substring(from);
        }
        return result;
    }

    /** The character that shows a check box in the Wingdings 2 font: 1 checked, 2 crossed, else empty. */
    public static String checkBoxSymbol(int state) {
        switch (state) {
            case 1:
                return "R";
            case 2:
                return "T";
            default:
                return "\u00a3";
        }
    }

    /**
     * The bookmark a field names: the \r page range of an index entry (XE), the \l location of a
     * HYPERLINK, the argument of a reference field (REF, PAGEREF, NOTEREF or a REF without keyword);
     * null for other fields.
     */
    public static String getBookmarkName(String code) {
        int type = getFieldType(code);
        switch (type) {
            case 87:
                return getSwitchValue(code, "\\r");
            case 66:
                return getSwitchValue(code, "\\l");
            case -1:
                return getArgument(code, 73);
            case 70:
            case 71:
            case 73:
                return getArgument(code, type);
            default:
                return null;
        }
    }

    /**
     * The page an index entry (XE) shows: 0 the fixed text of its \t switch, 2 the pages of the
     * bookmark of its \r switch, 1 the page of the entry itself.
     */
    public static int getEntryType(String code) {
        if (hasSwitch(code, "\\t", true)) {
            return 0;
        }
        if (hasSwitch(code, "\\r", true)) {
            return 2;
        }
        return 1;
    }

    /** The fixed text (such as "See Colour") of an index entry's \t switch; "" where it has none. */
    public static String getStaticText(String code) {
        String text = getSwitchValue(code, "\\t");
        return text == null ? "" : text;
    }

    /** The number of levels of an index entry text such as "Main:Sub:Detail". */
    public static int countLines(String entry) {
        if (entry == null || entry.length() == 0) {
            return 0;
        }
        return entry.split(":", -1).length;
    }

    /** Level line (from 1) of an index entry text such as "Main:Sub:Detail"; "" past the last. */
    public static String getLine(String entry, int line) {
        if (entry == null || line < 1) {
            return "";
        }
        String[] levels = entry.split(":", -1);
        return line <= levels.length ? levels[line - 1] : "";
    }

    /** The number of columns of an INDEX field (\c); 0 where it sets none. */
    public static int getColumnCount(String code) {
        String value = getSwitchValue(code, "\\c");
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the letter headings of an INDEX field show the letter, not a blank line. */
    public static boolean isUpperCase(String code) {
        String heading = getSwitchValue(code, "\\h");
        if (heading == null) {
            return false;
        }
        for (int i = 0; i < heading.length(); i++) {
            if (Character.isLetter(heading.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The layout of an INDEX field: 1 run-in, sub-entries on their main entry's line (\r); 0 indented. */
    public static int getLayoutMode(String code) {
        return hasSwitch(code, "\\r", true) ? 1 : 0;
    }

    /** Whether an INDEX field sets its page numbers off by a tab (a tab as its \e separator). */
    public static boolean isTabbed(String code) {
        String separator = getSwitchValue(code, "\\e");
        return separator != null && separator.indexOf('\t') >= 0;
    }

    /** Whether a TOC field shows page numbers: it has no \n switch. */
    public static boolean hasPageNumbers(String code) {
        return !hasSwitch(code, "\\n", true);
    }

    /** Whether a TOC field sets its page numbers off by a tab: it names no separator of its own (\p). */
    public static boolean hasTabLeader(String code) {
        return !hasSwitch(code, "\\p", true);
    }

    /** The heading levels a TOC field gathers, from its \o range such as "1-3"; null where it has none. */
    public static int[] getOutlineLevels(String code) {
        String range = getSwitchValue(code, "\\o");
        if (range == null) {
            return null;
        }
        String[] bounds = range.trim().split("-");
        try {
            int first = Integer.parseInt(bounds[0].trim());
            int last = bounds.length > 1 ? Integer.parseInt(bounds[1].trim()) : first;
            if (last < first) {
                return new int[0];
            }
            int[] levels = new int[last - first + 1];
            for (int i = 0; i < levels.length; i++) {
                levels[i] = first + i;
            }
            return levels;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The styles and levels a TOC field gathers, from its \t list "Style,1,Other,2": pairs of name and level; null where it has none. */
    public static String[][] getStyleLevels(String code) {
        String list = getSwitchValue(code, "\\t");
        if (list == null) {
            return null;
        }
        String[] items = list.split(",");
        String[][] pairs = new String[items.length / 2][];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new String[] {items[2 * i], items[2 * i + 1]};
        }
        return pairs;
    }

    /** value as the switches of code ask: its \* number style, else its \# picture, else plain digits. */
    public static String formatWithNumber(String code, int value) {
        int style = getNumberFormat(code);
        if (style != -1) {
            return formatNumber(style, value);
        }
        String picture = getSwitchValue(code, "\\#");
        if (picture != null && picture.trim().length() > 0) {
            return formatPicture(picture, value);
        }
        return String.valueOf(value);
    }

    /** The value after the first switch called name (a backslash and one character, such as "\s") in code; null where there is none. */
    public static String getSwitchValue(String code, String name) {
        List<String> values = switchValues(code, name);
        return values.isEmpty() ? null : values.get(0);
    }

    /**
     * The entry of the field dialog's number style list ({@link FieldTables#secondFormatItems}) that
     * the \* switch of code names, such as "i, ii, iii, \u2026" for {@code \* roman}; the
     * no-style entry where code names none.
     */
    public static String getFirstArg(String code) {
        String[] switches = FieldTables.optionsByCode[NUMBER_STYLE_LIST_TYPE - FIRST_TABLE_TYPE];
        for (String value : switchValues(code, "\\*")) {
            for (int i = 1; i < switches.length; i++) {
                if (switches[i].equals("\\* " + value)) {
                    return FieldTables.secondFormatItems[i];
                }
            }
        }
        return FieldTables.secondFormatItems[0];
    }

    /** The index in {@link FieldTables#NUMBER_FORMATS} of the \# picture of code; -1 where it has none of them. */
    public static int getNumberFormatIndex(String code) {
        String picture = getSwitchValue(code, "\\#");
        if (picture == null) {
            return -1;
        }
        picture = picture.trim();
        for (int i = 0; i < FieldTables.NUMBER_FORMATS.length; i++) {
            if (FieldTables.NUMBER_FORMATS[i].equals(picture)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The text of a field after its keyword up to its first switch, without the quotes around it:
     * the name typed into an AUTHOR field, the prompt of a CUSTOM field; "" where there is none.
     */
    public static String getSwitchText(String code) {
        String text = getExpression(code);
        if (text == null) {
            return "";
        }
        if (text.length() > 1 && text.charAt(0) == '"' && text.charAt(text.length() - 1) == '"') {
            text = text.substring(1, text.length() - 1);
        }
        return text;
    }

    /**
     * The index of the category an INFO field names (such as "Author" in {@code INFO Author}) in the
     * field dialog's list of categories, in any case; -1 where it names none of them.
     */
    public static int getInfoIndex(String code) {
        String name = getArgument(code, INFO_TYPE);
        String[] names = FieldTables.formatItemsByCode[INFO_TYPE - FIRST_TABLE_TYPE];
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The index of the page number style that the \* switch of code names (such as
     * {@code \* ROMAN}) in the order the page number format dialog maps to numbering styles:
     * 0 Arabic, 1 alphabetic, 2 ALPHABETIC, 3 roman, 4 ROMAN and so on; -1 where it names none.
     */
    public static int parseSwitchIndex(String code) {
        for (String value : switchValues(code, "\\*")) {
            for (int i = 0; i < PAGE_NUMBER_SWITCHES.length; i++) {
                if (PAGE_NUMBER_SWITCHES[i].equals(value)) {
                    return i;
                }
            }
            for (int i = 0; i < PAGE_NUMBER_SWITCHES.length; i++) {
                if (PAGE_NUMBER_SWITCHES[i].equalsIgnoreCase(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The date pictures of the field dialog's date list, in list order: the Chinese ones where the
     * context works in Chinese (language mode 0), else the English ones.
     */
    public static String[] getDateSamples(AppContext2 context) {
        return context.getLanguageMode() == 0 ? DateFormatPatterns.CHINESE_DATE_PATTERNS
                : DateFormatPatterns.ENGLISH_DATE_TIME_PATTERNS;
    }

    /** The row of the field dialog's date list (see {@link #getDateSamples}) that the \@ picture of code is; -1 where it is none of them. */
    public static int getIndexOfName(AppContext2 context, String code) {
        String picture = getSwitchValue(code, "\\@");
        if (picture == null) {
            return -1;
        }
        String[] pictures = getDateSamples(context);
        for (int i = 0; i < pictures.length; i++) {
            if (pictures[i].equals(picture)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The row of the field dialog's AutoText list (the entries of context's AutoText store, in the
     * order added) that the entry name of an AUTOTEXT code is; -1 where it is none of them.
     */
    public static int getAutoTextIndex(AppContext2 context, String code) {
        return AutoTextStore.getEntries(context, false).indexOf(getSwitchText(code));
    }

    /**
     * Whether name can name a new AutoText entry of context's window: it holds more than blanks
     * and no entry of that name (in any case) is there yet.
     */
    public static boolean checkEntryName(AppContext2 context, String name) {
        if (name == null || name.trim().length() == 0) {
            return false;
        }
        for (Object entry : AutoTextStore.getEntries(context, false)) {
            if (name.equalsIgnoreCase((String) entry)) {
                return false;
            }
        }
        return true;
    }

    /** The values after every switch called name, in order. */
    private static List<String> switchValues(String code, String name) {
        List<String> values = new ArrayList<String>();
        List<String> tokens = tokens(code);
        for (int i = 0; i + 1 < tokens.size(); i++) {
            if (tokens.get(i).equalsIgnoreCase(name) && !isSwitch(tokens.get(i + 1))) {
                values.add(tokens.get(i + 1));
            }
        }
        return values;
    }

    private static boolean isSwitch(String token) {
        return token.length() > 1 && token.charAt(0) == '\\';
    }

    /** The offset of the first switch of text outside quotes, or its length. */
    private static int switchStart(String text) {
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && c == '\\') {
                return i;
            }
        }
        return text.length();
    }

    /**
     * The words of code: quoted text is one word without its quotes, and a switch (a backslash and
     * the character after it) is one word even where no space follows it.
     */
    private static List<String> tokens(String code) {
        List<String> tokens = new ArrayList<String>();
        if (code == null) {
            return tokens;
        }
        int i = 0;
        int n = code.length();
        while (i < n) {
            char c = code.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '"') {
                int close = code.indexOf('"', i + 1);
                if (close < 0) {
                    close = n;
                }
                tokens.add(code.substring(i + 1, close));
                i = close + 1;
            } else if (c == '\\' && i + 1 < n) {
                tokens.add(code.substring(i, i + 2));
                i += 2;
            } else {
                int start = i;
                while (i < n && !Character.isWhitespace(code.charAt(i)) && code.charAt(i) != '"'
                        && code.charAt(i) != '\\') {
                    i++;
                }
                tokens.add(code.substring(start, i));
            }
        }
        return tokens;
    }

    private static String toRoman(int number) {
        if (number <= 0 || number >= 4000) {
            return String.valueOf(number);
        }
        int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
        String[] digits = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            while (number >= values[i]) {
                out.append(digits[i]);
                number -= values[i];
            }
        }
        return out.toString();
    }

    /** A, B ... Z, AA, BB ...: the letter repeated once for each round of the alphabet. */
    private static String toLetters(int number, char first) {
        if (number <= 0) {
            return String.valueOf(number);
        }
        char letter = (char) (first + (number - 1) % 26);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i <= (number - 1) / 26; i++) {
            out.append(letter);
        }
        return out.toString();
    }

    private static String ordinalSuffix(int number) {
        int tens = Math.abs(number) % 100;
        if (tens >= 11 && tens <= 13) {
            return "th";
        }
        switch (Math.abs(number) % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    private static String toWords(int number) {
        if (number < 0) {
            return "minus " + toWords(-number);
        }
        if (number < 20) {
            return ONES[number];
        }
        if (number < 100) {
            return TENS[number / 10] + (number % 10 == 0 ? "" : "-" + ONES[number % 10]);
        }
        if (number < 1000) {
            return ONES[number / 100] + " hundred" + (number % 100 == 0 ? "" : " " + toWords(number % 100));
        }
        if (number < 1000000) {
            return toWords(number / 1000) + " thousand" + (number % 1000 == 0 ? "" : " " + toWords(number % 1000));
        }
        return toWords(number / 1000000) + " million" + (number % 1000000 == 0 ? "" : " " + toWords(number % 1000000));
    }

    private static String toOrdinalWords(int number) {
        String words = toWords(number);
        String[][] endings = {
            {"one", "first"}, {"two", "second"}, {"three", "third"}, {"five", "fifth"},
            {"eight", "eighth"}, {"nine", "ninth"}, {"twelve", "twelfth"}
        };
        for (String[] ending : endings) {
            if (words.endsWith(ending[0])) {
                return words.substring(0, words.length() - ending[0].length()) + ending[1];
            }
        }
        if (words.endsWith("y")) {
            return words.substring(0, words.length() - 1) + "ieth";
        }
        return words + "th";
    }

    private static String toFullWidth(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            out.append(c >= '!' && c <= '~' ? (char) (c - '!' + 0xff01) : c);
        }
        return out.toString();
    }

    /** number in Chinese counting: digits with the units ten, hundred and thousand, and wan for ten thousand. */
    private static String toChinese(int number, String digits, String units) {
        if (number < 0) {
            return "-" + toChinese(-number, digits, units);
        }
        if (number == 0) {
            return String.valueOf(digits.charAt(0));
        }
        if (number >= 10000) {
            int high = number / 10000;
            int low = number % 10000;
            String out = toChinese(high, digits, units) + "\u4e07";
            if (low == 0) {
                return out;
            }
            return out + (low < 1000 ? String.valueOf(digits.charAt(0)) : "") + toChinese(low, digits, units);
        }
        StringBuilder out = new StringBuilder();
        boolean zero = false;
        for (int power = 3; power >= 0; power--) {
            int divisor = (int) Math.pow(10, power);
            int digit = number / divisor % 10;
            if (digit == 0) {
                zero = out.length() > 0;
                continue;
            }
            if (zero) {
                out.append(digits.charAt(0));
                zero = false;
            }
            if (!(power == 1 && digit == 1 && out.length() == 0 && number < 20)) {
                out.append(digits.charAt(digit));
            }
            if (power > 0) {
                out.append(units.charAt(power - 1));
            }
        }
        return out.toString();
    }
}
