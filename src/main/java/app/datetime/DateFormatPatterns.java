/*
 * Holds fixed date and time format pattern strings, grouped into arrays by language or locale tag,
 * plus single-pattern constants and a small integer table. Every member is implicitly public
 * static final, so callers read them directly. The arrays are plain ordered lists, so any code
 * that picks a pattern by position depends on their order, and inserting or reordering entries
 * shifts every later index. The patterns built from DATE_SEPARATOR query the native layer once,
 * when the interface is first initialized. The plain string and int constants are compile-time
 * constants, so they are inlined into callers and reading them does not trigger that native call.
 */
package app.datetime;

import emo.enative.ENativeMethods;

/**
 * Serves only as a holder of constants: it declares no methods, so implementing it adds no
 * behavior.
 */
public interface DateFormatPatterns
{

    /**
     * Mixes date-only, date-time and time-only patterns, and writes the 12-hour marker in upper
     * case (AM/PM), unlike the lower-case am/pm in US_ENGLISH_PATTERNS.
     */
    String[] ENGLISH_DATE_TIME_PATTERNS = {
        "M/d/yyyy", "M/d/yy", "M.d.yyyy", "M-d", "M-d-yy",
        "MM-dd-yy", "yyyy-MM-dd", "d-MMM", "dd-MMM-yy", "d-MMM-yy",
        "d MMMM yyyy", "MMMM yy", "MMM-yy", "MMMM-yy", "MMM. d, yy",
        "MMMM d, yyyy", "dddd, MMMM dd, yyyy", "M/d/yyyy h:mm AM/PM",
        "M/d/yyyy h:mm:ss AM/PM", "HH:mm", "HH:mm:ss", "h:mm AM/PM",
        "h:mm:ss AM/PM"
    };

    /**
     * Its first 26 entries match CHINESE_DATE_PATTERNS in the same order; it adds only the last
     * two [DBNum1]-prefixed time patterns.
     */
    String[] CHINESE_FULL_DATE_PATTERNS = {
        "yyyy年M月d日", "yyyy/M/d", "yyyy/MM/dd", "yy-M-d",
        "yy.M.d", "d/M/yyyy", "yyyy-M-d H:mm", "yyyy-M-d",
        "yyyy年M月", "M月d日", "yyyy年M月d日aaaa",
        "yyyy年M月d日H时mm分", "yyyy年M月d日aaaah时mm分s秒",
        "aaaa", "[DBNum1]M月d日",
        "[DBNum1]yyyy年M月",
        "[DBNum1]yyyy年M月d日",
        "[DBNum1]yyyy年m月d日aaaa",
        "h时m分s秒", "h时mm分",
        "H时m分", "HH时mm分",
        "HH时mm分ss秒", "上午/下午h时m分",
        "上午/下午h时mm分", "上午/下午h时mm分ss秒",
        "[DBNum1]H时mm分", "[DBNum1]上午/下午h时mm分"
    };

    /**
     * Equals the first 26 entries of CHINESE_FULL_DATE_PATTERNS, so it drops the two [DBNum1] time
     * patterns at the end.
     */
    String[] CHINESE_DATE_PATTERNS = {
        "yyyy年M月d日", "yyyy/M/d", "yyyy/MM/dd", "yy-M-d", "yy.M.d",
        "d/M/yyyy", "yyyy-M-d H:mm", "yyyy-M-d", "yyyy年M月", "M月d日",
        "yyyy年M月d日aaaa", "yyyy年M月d日H时mm分", "yyyy年M月d日aaaah时mm分s秒",
        "aaaa", "[DBNum1]M月d日", "[DBNum1]yyyy年M月",
        "[DBNum1]yyyy年M月d日", "[DBNum1]yyyy年m月d日aaaa",
        "h时m分s秒", "h时mm分", "H时m分", "HH时mm分", "HH时mm分ss秒",
        "上午/下午h时m分", "上午/下午h时mm分", "上午/下午h时mm分ss秒"
    };

    /**
     * Matches CHINESE_DATE_PATTERNS with the four [DBNum1] date patterns removed and every other
     * entry kept in order.
     */
    String[] CHINESE_SHORT_DATE_PATTERNS = {
        "yyyy年M月d日", "yyyy/M/d", "yyyy/MM/dd", "yy-M-d", "yy.M.d",
        "d/M/yyyy", "yyyy-M-d H:mm", "yyyy-M-d", "yyyy年M月", "M月d日",
        "yyyy年M月d日aaaa", "yyyy年M月d日H时mm分", "yyyy年M月d日aaaah时mm分s秒",
        "aaaa", "h时m分s秒", "h时mm分", "H时m分", "HH时mm分", "HH时mm分ss秒",
        "上午/下午h时m分", "上午/下午h时mm分", "上午/下午h时mm分ss秒"
    };

    /**
     * Its first entry equals SHORT_DATE_YMD and its last equals TIME_AMPM_HMS.
     */
    String[] CHINESE_ALT_DATE_PATTERNS = {
        "yyyy/m/d", "yyyy年M月d日", "[DBNum1]yyyy年M月d日",
        "[DBNum1]yyyy年m月d日aaaa", "yyyy年M月d日aaaa", "h:mm:ss AM/PM"
    };

    /**
     * The date separator of the current system locale, as reported by the native layer.
     */
    String DATE_SEPARATOR = ENativeMethods.getLocalDateSeparator();

    /**
     * Date patterns with every hyphen replaced by the locale's date separator.
     */
    String[] SEPARATOR_ADJUSTED_PATTERNS = {
        "yyyy-M-d".replaceAll("-", DATE_SEPARATOR),
        "yy-M-d".replaceAll("-", DATE_SEPARATOR),
        "yyyy/M/d H:mm".replaceAll("-", DATE_SEPARATOR),
        "yyyy/M/d H:mm:ss".replaceAll("-", DATE_SEPARATOR)
    };

    /**
     * Patterns for the locale tag [$-10850] (traditional Mongolian script).
     */
    String[] LCID_10850_PATTERNS = {
        "[$-10850]" + SEPARATOR_ADJUSTED_PATTERNS[0],
        "[$-10850]aaaa\u1802 yyyy \u1823\u1828 \u1824\u180b M \u1830\u1820\u1837\u180e\u1820 \u202f\u1836\u1822\u1828 d \u1824\u180b \u1821\u1833\u1826\u1837",
        "[$-10850]yyyy \u1823\u1828 \u1824\u180b M \u1830\u1820\u1837\u180e\u1820 \u202f\u1836\u1822\u1828 d \u1824 \u1821\u1833\u1826\u1837",
        "[$-10850]" + SEPARATOR_ADJUSTED_PATTERNS[1],
        "[$-10850]yyyy-MM-dd",
        "[$-10850]yy-MMM-d",
        "[$-10850]yyyy.M.d",
        "[$-10850]yy \u1823\u1828 \u1824\u180b MMM.\u1830\u1820\u1837\u180e\u1820 \u202f\u1836\u1822\u1828d \u1824\u180b \u1821\u1833\u1826\u1837",
        "[$-10850]yy.M.d",
        "[$-10850]yy \u1823\u1828 \u1824\u180b M \u1824\u180b \u1821\u1833\u1826\u1837",
        "[$-10850]MMM-yy",
        "[$-10850]" + SEPARATOR_ADJUSTED_PATTERNS[2],
        "[$-10850]" + SEPARATOR_ADJUSTED_PATTERNS[3],
        "[$-10850]h:mm",
        "[$-10850]h:mm:ss",
        "[$-10850]HH:mm",
        "[$-10850]HH:mm:ss"
    };

    /**
     * Patterns for the locale tag [$-450] (Mongolian, Cyrillic script).
     */
    String[] LCID_450_PATTERNS = {
        "[$-450]yy.MM.dd",
        "[$-450]aaaa,yyyy \u043e\u043d\u044b M \u0434\u0443\u0433\u0430\u0430\u0440 \u0441\u0430\u0440 d",
        "[$-450]yyyy \u043e\u043d\u044b M \u0434\u0443\u0433\u0430\u0430\u0440 \u0441\u0430\u0440 d",
        "[$-450]yyyy.MM.dd",
        "[$-450]yyyy-MM-dd",
        "[$-450]yy-MMM-d",
        "[$-450]yy/MM/dd",
        "[$-450]yy \u043e\u043d\u044b MMM. d",
        "[$-450]yyyy/MM/dd",
        "[$-450]yy\u043e\u043d\u044b M \u0434\u0443\u0433\u0430\u0430\u0440 \u0441\u0430\u0440",
        "[$-450]MMM-yy",
        "[$-450]yyyy/M/d H:mm",
        "[$-450]yyyy/M/d H:mm:ss",
        "[$-450]h:mm",
        "[$-450]h:mm:ss",
        "[$-450]HH:mm",
        "[$-450]HH:mm:ss"
    };

    /**
     * Patterns used for LCID 411 (Japanese).
     */
    String[] LCID_411_PATTERNS = {
        "[$-411]yyyy/m/d",
        "[$-411]yyyy年m月d日",
        "[$-411]yyyy年m月d日(aaa)",
        "[$-411]yyyy年m月",
        "[$-411]EE年O月A日(aaa)",
        "[$-411]yy/m/d h時m分",
        "[$-411]yy/m/d h時m分s秒",
        "[$-411]AM/PMh時m分",
        "[$-411]AM/PMh時m分s秒",
        "[$-411]h時m分",
        "[$-411]h時m分s秒"
    };

    /**
     * Era patterns used for LCID 411 (Japanese).
     */
    String[] LCID_411_ERA_PATTERNS = {
        "[$-411]ggge年m月d日",
        "[$-411]ggge年m月d日(aaa)",
        "[$-411]ggge年m月",
        "[$-411]gggE年O月A日",
        "[$-411]ggge年m月d日 aaaa"
    };

    /**
     * Beyond the leading numeric patterns, several entries wrap fields in Unicode bidirectional
     * control characters (U+202E, U+202D, U+202C). Their logical order therefore differs from how
     * they display, so edit them by escape code, not by visual position.
     */
    String[] UYGHUR_PATTERNS = {
        "yyyy-M-d", "yyyy/M/d", "yyyy/MM/dd", "yy-M-d", "yy.M.d",
        "d/M/yyyy", "yyyy-M-d H:m",
        "\u202e\u202dyyyy\u202c-\u202c\u064a\u0649\u0644\u0649 M-\u0626\u0627\u064a\u0646\u0649\u06ad d-\u0643\u06c8\u0646\u0649",
        "\u202e\u202dyyyy\u202c-\u202c\u064a\u0649\u0644\u0649 M-\u0626\u0627\u064a",
        "\u202e\u202dM\u202c-\u202c\u064a\u0649\u0644\u0649\u0626\u0627\u064a\u0646\u0649\u06ad d-\u0643\u06c8\u0646\u0649",
        "\u202e\u202dyyyy\u202c-\u202c\u064a\u0649\u0644\u0649 M-\u0626\u0627\u064a\u0646\u0649\u06ad d-\u0643\u06c8\u0646\u0649 aaaa",
        "\u202e\u202dyyyy\u202c-\u202c\u064a\u0649\u0644\u0649 M-\u0626\u0627\u064a\u0646\u0649\u06ad d-\u0643\u06c8\u0646\u0649 H:mm",
        "\u202e\u202dyyyy\u202c-\u202c\u064a\u0649\u0644\u0649 M-\u0626\u0627\u064a\u0646\u0649\u06ad d-\u0643\u06c8\u0646\u0649 aaaa H:mm:s",
        "aaaa",
        "\u0633\u0627\u0626\u06d5\u062a h:m:d", "\u0633\u0627\u0626\u06d5\u062a H:m",
        "\u0633\u0627\u0626\u06d5\u062a HH:mm", "\u0633\u0627\u0626\u06d5\u062a HH:mm:ss",
        "AM/PM \u0633\u0627\u0626\u06d5\u062a h:m", "AM/PM \u0633\u0627\u0626\u06d5\u062a h:mm",
        "AM/PM \u0633\u0627\u0626\u06d5\u062a h:mm:ss"
    };

    /**
     * Only the entries that contain month-name (MMM or MMMM) or weekday (dddd) fields carry the
     * [$-40c] prefix; the purely numeric ones are untagged.
     */
    String[] LCID_40C_PATTERNS = {
        "dd/MM/yyyy", "[$-40c]dddd d MMMM yyyy", "[$-40c]d MMMM yyyy",
        "dd/MM/yy", "yyyy-MM-dd", "[$-40c]d-MMM-yy", "[$-40c]d MMM yy",
        "dd.MM.yy", "[$-40c]MMMM dd", "[$-40c]MMM-dd", "dd/MM/yyyy hh:mm",
        "dd/MM/yyyy hh:mm:ss", "hh:mm:ss", "h:mm:ss AM/PM", "hh:mm"
    };

    /**
     * Literal words are wrapped in single quotes so their letters are not read as pattern letters;
     * without the quotes the d in de would be taken as a day field.
     */
    String[] LCID_NEUTRAL_PATTERNS = {
        "dd/MM/yyyy", "dddd, dd' de 'MMMM' de 'yyyy",
        "dd' de 'MMMM' de 'yyyy", "dd/MM/yy", "yyyy-MM-dd", "d-MMM-yy",
        "dd.MM.yyyy", "dd MMM. yy", "dd.MM.yy", "MMMM' de 'yyyy", "MMM-yy",
        "dd/MM/yyyy H:mm", "dd/MM/yyyy H:mm:ss", "h:mm am/pm",
        "h:mm:ss am/pm", "HH:mm", "HH:mm:ss"
    };

    /**
     * Several entries put the AM/PM marker before the hour, and the 12-hour times also use
     * unpadded h:m fields.
     */
    String[] ALT_ENGLISH_PATTERNS = {
        "d/M/yyyy", "dd/MM/yyyy", "dd/MM/yyyy HH:mm",
        "AM/PM HH:mm dd/MM/yyyy", "d/M/yyyy h:m", "d mmmm yyyy",
        "AM/PM HH:mm d mmmm yyyy", "aaaa",
        "d mmmm yyyy aaaa", "h:m:s", "h:m", "HH:m", "HH:mm",
        "HH:mm:ss", "AM/PM h:m", "AM/PM h:mm:ss"
    };

    /**
     * Starts with CJK and EEEE/O/A patterns, then repeats the English entries of
     * US_ENGLISH_PATTERNS in the same order. The one difference is that the weekday pattern uses
     * dd where that array uses d.
     */
    String[] JAPANESE_PATTERNS = {
        "yyyy-M-d", "yyyy'年'M'月'd'日' dddd", "yyyy年M月d日星期W",
        "yyyy年M月d日", "yyyy/M/d", "yy.M.d", "yyyy年M月", "h时m分s秒",
        "h时mm分", "H时m分", "AMPMh时m分", "EEEE年O月A日",
        "EEEE年O月A日星期W", "EEEE年O月", "M/d/yyyy", "dddd, MMMM dd, yyyy",
        "MMMM d, yyyy", "M/d/yy", "yyyy-MM-dd", "d-MMM-yy", "M.d.yyyy",
        "MMM. d, yy", "d MMMM yyyy", "MMMM yy", "MMM-yy", "M/d/yyyy h:mm am/pm",
        "M/d/yyyy h:mm:ss am/pm", "h:mm am/pm", "h:mm:ss am/pm", "HH:mm", "HH:mm:ss"
    };
    /**
     * Holds the time-bearing entries of JAPANESE_PATTERNS in their original order: its four CJK
     * time patterns followed by its last six entries.
     */
    String[] AMPM_TIME_PATTERNS = {
        "h时m分s秒", "h时mm分", "H时m分", "AMPMh时m分",
        "M/d/yyyy h:mm am/pm", "M/d/yyyy h:mm:ss am/pm", "h:mm am/pm",
        "h:mm:ss am/pm", "HH:mm", "HH:mm:ss"
    };

    /**
     * Holds the CJK entries of JAPANESE_PATTERNS without the first two. The three entries from
     * yyyy/M/d back to the weekday form appear in reverse order.
     */
    String[] JAPANESE_SHORT_PATTERNS = {
        "yyyy/M/d", "yyyy年M月d日", "yyyy年M月d日星期W", "yy.M.d",
        "yyyy年M月", "h时m分s秒", "h时mm分", "H时m分", "AMPMh时m分",
        "EEEE年O月A日", "EEEE年O月A日星期W", "EEEE年O月"
    };
    /**
     * Seventeen entries that use lower-case am/pm; the final four are time-only.
     */
    String[] US_ENGLISH_PATTERNS = {
        "M/d/yyyy", "dddd, MMMM d, yyyy", "MMMM d, yyyy", "M/d/yy", "yyyy-MM-dd",
        "d-MMM-yy", "M.d.yyyy", "MMM. d, yy", "d MMMM yyyy", "MMMM yy",
        "MMM-yy", "M/d/yyyy h:mm am/pm", "M/d/yyyy h:mm:ss am/pm",
        "h:mm am/pm", "h:mm:ss am/pm", "HH:mm", "HH:mm:ss"
    };

    /**
     * Each of these four equals an array entry: the first of US_ENGLISH_PATTERNS, a time-only
     * entry of ENGLISH_DATE_TIME_PATTERNS, and the first and a time entry of the Chinese arrays.
     */
    String SHORT_DATE_US = "M/d/yyyy";
    String TIME_HOUR_MINUTE = "HH:mm";
    String CHINESE_LONG_DATE = "yyyy年M月d日";
    String CHINESE_TIME_HMS = "h时m分s秒";

    /**
     * SHORT_DATE_YMD and TIME_AMPM_HMS are the first and last entries of
     * CHINESE_ALT_DATE_PATTERNS. ERA_DATE_411 is the first entry of LCID_411_ERA_PATTERNS, and
     * AMPM_TIME_411 appears in LCID_411_PATTERNS.
     */
    String SHORT_DATE_YMD = "yyyy/m/d";
    String TIME_AMPM_HMS = "h:mm:ss AM/PM";
    String ERA_DATE_411 = "[$-411]ggge年m月d日";
    String AMPM_TIME_411 = "[$-411]AM/PMh時m分";

    /**
     * ISO_DATE_HYPHEN and UYGHUR_TIME_HM both appear in UYGHUR_PATTERNS. DATE_DMY_SLASH is the
     * first entry of LCID_40C_PATTERNS and LCID_NEUTRAL_PATTERNS.
     */
    String ISO_DATE_HYPHEN = "yyyy-M-d";
    String UYGHUR_TIME_HM = "\u0633\u0627\u0626\u06d5\u062a h:m:d";
    String DATE_DMY_SLASH = "dd/MM/yyyy";
    String TIME_HMS_24 = "HH:mm:ss";

    /**
     * These hold strings identical to the four constants above. As compile-time constant strings
     * they are interned, so even a == comparison against their counterparts is true.
     */
    String DATE_DMY_SLASH_ALT = "dd/MM/yyyy";
    String TIME_HMS_24_ALT = "HH:mm:ss";
    String ISO_DATE_HYPHEN_ALT = "yyyy-M-d";
    String UYGHUR_TIME_HM_ALT = "\u0633\u0627\u0626\u06d5\u062a h:m:d";

    /**
     * Has the same fields as CHINESE_LONG_DATE, but each CJK character is enclosed in single
     * quotes, so the two strings are not equal.
     */
    String CHINESE_QUOTED_DATE = "yyyy'年'M'月'd'日'";
    /**
     * The date and time are separated by three spaces, so this string does not equal the
     * single-space yyyy-M-d H:mm entries in the arrays.
     */
    String ISO_DATE_WITH_TIME = "yyyy-M-d   H:mm";
    String SLASH_DATE_WITH_TIME = "yyyy/M/d   H:mm";

    /**
     * Each FORMAT_ID_ constant holds the number its name spells, from 0 to 9. Together they cover
     * exactly the ten valid indexes of FORMAT_ID_TABLE.
     */
    int FORMAT_ID_ONE = 1;
    int FORMAT_ID_TWO = 2;
    int FORMAT_ID_ZERO = 0;
    int FORMAT_ID_THREE = 3;
    int FORMAT_ID_FOUR = 4;
    int FORMAT_ID_FIVE = 5;
    int FORMAT_ID_SIX = 6;
    int FORMAT_ID_SEVEN = 7;
    int FORMAT_ID_EIGHT = 8;
    int FORMAT_ID_NINE = 9;
    /**
     * Indexed by the FORMAT_ID_ constants. For example, FORMAT_ID_TABLE[FORMAT_ID_FOUR] is 14 and
     * FORMAT_ID_TABLE[FORMAT_ID_ZERO] is 19. Values repeat (12 at indexes 5 and 6, 17 at 8 and 9),
     * so the mapping cannot be reversed to a single index.
     */
    int[] FORMAT_ID_TABLE = {19, 18, 5, 7, 14, 12, 12, 14, 17, 17};
    /**
     * Uses the same three-space separator as ISO_DATE_WITH_TIME, here after a day-first date.
     */
    String DMY_DATE_WITH_TIME = "dd/MM/yyyy   H:mm";
    /**
     * Three spaces separate the date from a 12-hour time with seconds and a lower-case am/pm
     * marker.
     */
    String US_DATE_WITH_AMPM = "M/d/yyyy   h:mm:ss am/pm";
}
