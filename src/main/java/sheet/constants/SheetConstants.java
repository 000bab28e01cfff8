/*
 * Collects constants for cell values and formatting: error texts with their bare type words, date
 * and time letters, separators, bit flags, text keys, and format patterns built from those
 * letters. Literal fields are constant variables that callers take in at their own compile time.
 * LOCAL_CURRENCY comes from a native call, and fields built from it or with String.valueOf are
 * computed when the interface is initialized. Initialization runs in textual order, so
 * LOCAL_CURRENCY is set before CURRENCY_FORMAT reads it.
 */
package sheet.constants;

import emo.enative.ENativeMethods;

public interface SheetConstants {
	/**
	 * 数据类型与错误值
	 */
	public static final String TRUE_VALUE = "TRUE";
	public static final String FALSE_VALUE = "FALSE";
	public static final String TABLE_TYPE = "TABLE";
	public static final String CALCULATING_TEXT = "正在计算...";
	public static final String ERROR_PREFIX = "#";
	public static final String REF_ERROR = "#REF!";
	public static final String NUM_TYPE = "NUM";
	public static final String NUM_ERROR = "#NUM!";
	public static final String NAME_TYPE = "NAME";
	public static final String NAME_ERROR = "#NAME?";
	public static final String NULL_TYPE = "NULL";
	public static final String NULL_ERROR = "#NULL!";
	public static final String NA_ERROR = "#N/A";
	public static final String DIV0_ERROR = "#DIV/0!";
	public static final String VALUE_TYPE = "VALUE";
	public static final String VALUE_ERROR = "#VALUE!";
	public static final String CALC_TYPE = "CALC";
	public static final String CALC_ERROR = "#CALC!";
	/**
	 * 时、分、秒标识
	 */
	public static final String YEAR_CHAR = "年";
	public static final String MONTH_CHAR = "月";
	public static final String DAY_CHAR = "日";
	public static final String HOUR_CHAR = "时";
	public static final String MINUTE_CHAR = "分";
	public static final String SECOND_CHAR = "秒";
	public static final String AM_CHINESE = "上午";
	public static final String PM_CHINESE = "下午";
	public static final String AM_TEXT = "AM";
	public static final String AM_SHORT = "A";
	public static final String PM_TEXT = "PM";
	public static final String PM_SHORT = "P";
	public static final char R_CHAR = 'R';
	public static final char r_CHAR = 'r';
	/**
	 * 编码集
	 */
	public static final String CHARSET_GBK = "GBK";
	/**
	 * 布尔值
	 */
	public static final boolean TRUE_FLAG = true;
	/**
	 * number精度
	 */
	public static final int PRECISION_DIGITS = 3;
	/**
	 * 分隔符
	 */
	public static final char DECIMAL_SEPARATOR = '.';
	/**
	 * THOUSANDS_SEPARATOR and LIST_SEPARATOR are both ',', so the two cannot be told apart by
	 * value.
	 */
	public static final char THOUSANDS_SEPARATOR = ',';
	public static final char LIST_SEPARATOR = ',';
	public static final String YEN_SIGN = "¥";
	/**
	 * Set by a native call during interface initialization, so its value depends on the host
	 * system.
	 */
	public static final String LOCAL_CURRENCY = ENativeMethods.getLocalCurrency();
	public static final String DOLLAR_SIGN = "$";
	/**
	 * FLAGS
	 */
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	public static final int FLAG_4 = 4;
	public static final int FLAG_8 = 8;
	public static final int FLAG_16 = 16;
	public static final int FLAG_32 = 32;
	public static final int FLAG_64 = 64;
	public static final int FLAG_NONE = 0;
	public static final int TYPE_COUNT = 3;
	public static final int TYPE_PAIR_COUNT = 2;
	/**
	 * 时间格式
	 */
	public static final char TIME_SEPARATOR = ':';
	public static final char HOUR_LOWER = 'h';
	public static final char HOUR_UPPER = 'H';
	public static final char MINUTE_LOWER = 'm';
	public static final char SECOND_LOWER = 's';
	/**
	 * The left operand is already a String, so each char is appended as text: "h" + ':' + 'm' +
	 * 'm' gives "h:mm".
	 */
	public static final String TIME_FORMAT_SHORT = "h" + TIME_SEPARATOR + MINUTE_LOWER + MINUTE_LOWER;
	/**
	 * String.valueOf turns the first operand into a String. Without it, 'H' + ':' would add two
	 * char codes as an int. The result is "H:mm:ss".
	 */
	public static final String TIME_FORMAT_LONG = String.valueOf(HOUR_UPPER) + TIME_SEPARATOR + MINUTE_LOWER + MINUTE_LOWER + TIME_SEPARATOR + SECOND_LOWER + SECOND_LOWER;
	/**
	 * 日期格式
	 */
	public static final char DATE_SEPARATOR = '-';
	public static final char YEAR_LOWER = 'y';
	/**
	 * Same value 'm' as MINUTE_LOWER.
	 */
	public static final char MONTH_LOWER = 'm';
	public static final char DAY_LOWER = 'd';
	/**
	 * The String.valueOf on the second operand makes the first '+' concatenate, so 'y' + "y" is
	 * "yy". The whole expression yields "yyyy-m-d".
	 */
	public static final String DATE_FORMAT_ISO = YEAR_LOWER + String.valueOf(YEAR_LOWER) + String.valueOf(YEAR_LOWER) + String.valueOf(YEAR_LOWER) + String.valueOf(DATE_SEPARATOR) + MONTH_LOWER + String.valueOf(DATE_SEPARATOR) + DAY_LOWER;
	/**
	 * Yields yyyy'年'm'月'd'日', with each unit character wrapped in single quotes after its letter.
	 */
	public static final String DATE_FORMAT_CN = YEAR_LOWER + String.valueOf(YEAR_LOWER) + String.valueOf(YEAR_LOWER) + String.valueOf(YEAR_LOWER) + "'" + YEAR_CHAR + "'" + MONTH_LOWER + "'" + MONTH_CHAR + "'" + DAY_LOWER + "'" + DAY_CHAR + "'";
	/**
	 * 文本常用词汇
	 */
	public static final String ADDRESS_KEY = "address";
	public static final String COL_KEY = "col";
	public static final String COLOR_KEY = "color";
	public static final String CONTENTS_KEY = "contents";
	public static final String FILENAME_KEY = "filename";
	public static final String FORMAT_KEY = "format";
	public static final String PARENTHESES_KEY = "parentheses";
	public static final String PREFIX_KEY = "prefix";
	public static final String PROTECT_KEY = "protect";
	public static final String ROW_KEY = "row";
	public static final String TYPE_KEY = "type";
	public static final String WIDTH_KEY = "width";
	public static final String B_KEY = "b";
	public static final String L_KEY = "l";
	public static final String V_KEY = "v";
	public static final String DIRECTORY_KEY = "directory";
	public static final String MEMAVAIL_JVM_KEY = "memavail_jvm";
	public static final String MEMUSED_JVM_KEY = "memused_jvm";
	public static final String TOTMEM_JVM_KEY = "totmem_jvm";
	public static final String NUMFILE_KEY = "numfile";
	public static final String ORIGIN_KEY = "origin";
	public static final String OSVERSION_KEY = "osversion";
	public static final String RECALC_KEY = "recalc";
	public static final String RELEASE_KEY = "release";
	public static final String SYSTEM_KEY = "system";
	public static final String Y_KEY = "y";
	public static final String M_KEY = "m";
	public static final String D_KEY = "d";
	/**
	 * Built from the one-letter keys: "md", "ym" and "yd".
	 */
	public static final String MD_KEY = M_KEY + D_KEY;
	public static final String YM_KEY = Y_KEY + M_KEY;
	public static final String YD_KEY = Y_KEY + D_KEY;
	/**
	 * 货币格式
	 */
	public static final String CURRENCY_FORMAT = LOCAL_CURRENCY + "#"
			+ THOUSANDS_SEPARATOR
			+ "##0.00;"
			+ "[红色]"
			+ LOCAL_CURRENCY + "-"
			+ "#" + THOUSANDS_SEPARATOR
			+ "##0.00";
	/**
	 * Held as char values written as Unicode escapes, unlike the String unit characters above.
	 */
	public static final char YI_UNIT = '\u4ebf';
	public static final char DIAN_UNIT = '\u70b9';
	public static final char WAN_UNIT = '\u4e07';
}
