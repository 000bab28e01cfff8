/*
 * Holds String literals for the subtotal dialog captions, the summary function names, and TOTAL_
 * and PCT_ labels. Callers take the values when they are compiled, so changing one here needs them
 * recompiled.
 */
package app.labels;

/**
 * Chinese UI strings for the subtotal (分类汇总) dialog.
 */
public interface SubtotalStrings {
	String SUBTOTAL_TITLE = "\u5206\u7c7b\u6c47\u603b";
	/**
	 * GROUP_FIELD, FUNCTION and SELECT_ITEMS end in a bracketed letter and a colon. The captions
	 * after them up to REMOVE_ALL end in a bracketed letter only.
	 */
	String GROUP_FIELD = "\u5206\u7c7b\u5b57\u6bb5(A):";
	String FUNCTION = "\u6c47\u603b\u65b9\u5f0f(U):";
	String SELECT_ITEMS = "\u9009\u5b9a\u6c47\u603b\u9879\uff08\u53ef\u6709\u591a\u4e2a\uff09(D):";
	String REPLACE_CURRENT = "\u66ff\u6362\u5f53\u524d\u5206\u7c7b\u6c47\u603b(C)";
	String PAGE_PER_GROUP = "\u6bcf\u7ec4\u6570\u636e\u5206\u9875(P)";
	String SHOW_BELOW = "\u6c47\u603b\u7ed3\u679c\u663e\u793a\u5728\u6570\u636e\u4e0b\u65b9(S)";
	String COPY_TO_B = "\u590d\u5236\u5206\u7c7b\u6c47\u603b\u7ed3\u679c\u5230(B)";
	String REMOVE_ALL = "\u5168\u90e8\u5220\u9664(R)";
	String SUMMARY = "\u6c47\u603b";

	// 汇总方式
	String SUM = "\u6c42\u548c";
	String COUNT_F = "\u8ba1\u6570";
	String AVERAGE = "\u5e73\u5747\u503c";
	String MAX_F = "\u6700\u5927\u503c";
	String MIN_F = "\u6700\u5c0f\u503c";
	String PRODUCT = "\u4e58\u79ef";
	String COUNT_NUMS = "\u8ba1\u6570\u503c";
	String STDDEV = "\u6807\u51c6\u504f\u5dee";
	String STDDEV_P = "\u603b\u4f53\u6807\u51c6\u504f\u5dee";
	String VAR = "\u65b9\u5dee";
	String VAR_P = "\u603b\u4f53\u65b9\u5dee";

	/**
	 * Ends with a space, so anything appended to it stays separated from the last escape.
	 */
	String BY_COLUMN = "\u6309\u5217 ";

	/**
	 * TOTAL_AVG through TOTAL_VAR_P are TOTAL's two escapes followed by the matching function's
	 * escapes. For example, TOTAL_MAX is TOTAL then MAX_F. TOTAL_COUNT instead is TOTAL's first
	 * escape followed by COUNT_F. No constant joins TOTAL with SUM.
	 */
	String TOTAL = "\u603b\u8ba1";
	String TOTAL_COUNT = "\u603b\u8ba1\u6570";
	String TOTAL_AVG = "\u603b\u8ba1\u5e73\u5747\u503c";
	String TOTAL_MAX = "\u603b\u8ba1\u6700\u5927\u503c";
	String TOTAL_MIN = "\u603b\u8ba1\u6700\u5c0f\u503c";
	String TOTAL_PRODUCT = "\u603b\u8ba1\u4e58\u79ef";
	String TOTAL_STDDEV = "\u603b\u8ba1\u6807\u51c6\u504f\u5dee";
	String TOTAL_STDDEV_P = "\u603b\u8ba1\u603b\u4f53\u6807\u51c6\u504f\u5dee";
	String TOTAL_VAR = "\u603b\u8ba1\u65b9\u5dee";
	String TOTAL_VAR_P = "\u603b\u8ba1\u603b\u4f53\u65b9\u5dee";
	String NO_CALC = "\u65e0\u8ba1\u7b97";
	String PCT_OF_GRAND_TOTAL = "\u5168\u90e8\u6c47\u603b\u767e\u5206\u6bd4";
	String PCT_OF_COLUMN_TOTAL = "\u5217\u6c47\u603b\u7684\u767e\u5206\u6bd4";
	String PCT_OF_ROW_TOTAL = "\u884c\u6c47\u603b\u7684\u767e\u5206\u6bd4";
	/**
	 * Same escapes as FilterStrings.PERCENT, and every other PCT_ value ends with them.
	 */
	String PCT_OF = "\u767e\u5206\u6bd4";
	String PCT_OF_PARENT_ROW = "\u7236\u884c\u6c47\u603b\u7684\u767e\u5206\u6bd4";
	String PCT_OF_PARENT_COL = "\u7236\u5217\u6c47\u603b\u7684\u767e\u5206\u6bd4";
	String PCT_OF_PARENT = "\u7236\u7ea7\u6c47\u603b\u7684\u767e\u5206\u6bd4";
	String DIFFERENCE = "\u5dee\u5f02";
	/**
	 * DIFFERENCE_PCT is DIFFERENCE followed by PCT_OF. BY_FIELD_PCT is BY_FIELD, one more escape,
	 * then PCT_OF.
	 */
	String DIFFERENCE_PCT = "\u5dee\u5f02\u767e\u5206\u6bd4";
	String BY_FIELD = "\u6309\u67d0\u4e00\u5b57\u6bb5\u6c47\u603b";
	String BY_FIELD_PCT = "\u6309\u67d0\u4e00\u5b57\u6bb5\u6c47\u603b\u7684\u767e\u5206\u6bd4";
	/**
	 * Same escapes as FilterStrings.SORT_ASC and SORT_DESC.
	 */
	String ASC_SORT = "\u5347\u5e8f\u6392\u5217";
	String DESC_SORT = "\u964d\u5e8f\u6392\u5217";
	String INDEX = "\u6307\u6570";
}
