/*
 * Holds only String constants, each an interface field and so implicitly public, static and final,
 * grouped under the section comments by the part of the filter UI they label. Every initializer is
 * a literal, so every field is a constant variable. A class that reads one takes the value when
 * that class is compiled, so a change here reaches it only after it is recompiled. Several fields
 * hold the same escape sequence under different names, so one can be edited without touching the
 * other.
 */
package app.labels;

/**
 * Centralized Chinese UI strings for the filter module.
 */
public interface FilterStrings {
	// ── 自动筛选菜单 ──
	String ALL = "(\u5168\u90e8)";
	/**
	 * Holds the digits 10 with a space on each side and ends with three ASCII dots. TOP10_T
	 * further down puts the digits first with no space, so the two are not interchangeable.
	 */
	String TOP10 = "(\u524d 10 \u4e2a...)";
	String CUSTOM = "(\u81ea\u5b9a\u4e49...)";
	String BLANK = "(\u7a7a\u767d)";
	String NON_BLANK = "(\u975e\u7a7a\u767d)";
	/**
	 * The part after the first four escapes matches the inside of TOP10's brackets without the
	 * three dots.
	 */
	String AUTOFILTER_TOP10 = "\u81ea\u52a8\u7b5b\u9009\u524d 10 \u4e2a";
	String SHOW = "\u663e\u793a";
	String MAX = "\u6700\u5927";
	String MIN = "\u6700\u5c0f";
	String ITEM = "\u9879";
	String PERCENT = "\u767e\u5206\u6bd4";
	String CUSTOM_AUTOFILTER = "\u81ea\u5b9a\u4e49\u81ea\u52a8\u7b5b\u9009\u65b9\u5f0f";
	/**
	 * Ends in an ASCII colon, like SELECTED_COLON and the range labels below.
	 */
	String SHOW_ROWS = "\u663e\u793a\u884c:";
	String EMPTY = "";

	// ── 比较运算符 ──
	String EQUAL = "\u7b49\u4e8e";
	String NOT_EQUAL = "\u4e0d\u7b49\u4e8e";
	String GREATER = "\u5927\u4e8e";
	String GREATER_EQUAL = "\u5927\u4e8e\u7b49\u4e8e";
	String LESS = "\u5c0f\u4e8e";
	String LESS_EQUAL = "\u5c0f\u4e8e\u7b49\u4e8e";
	String BEGINS_WITH = "\u5f00\u5934\u662f";
	String NOT_BEGINS_WITH = "\u5f00\u5934\u4e0d\u662f";
	String ENDS_WITH = "\u7ed3\u5c3e\u662f";
	String NOT_ENDS_WITH = "\u7ed3\u5c3e\u4e0d\u662f";
	String CONTAINS = "\u5305\u542b";
	String NOT_CONTAINS = "\u4e0d\u5305\u542b";
	String AFTER_DATE = "\u5728\u4ee5\u4e0b\u65e5\u671f\u4e4b\u540e";
	/**
	 * AFTER_OR_EQUAL_DATE starts with all of AFTER_DATE's escapes and extends them, and
	 * BEFORE_OR_EQUAL_DATE does the same with BEFORE_DATE.
	 */
	String AFTER_OR_EQUAL_DATE = "\u5728\u4ee5\u4e0b\u65e5\u671f\u4e4b\u540e\u6216\u4e0e\u4e4b\u76f8\u540c";
	String BEFORE_DATE = "\u5728\u4ee5\u4e0b\u65e5\u671f\u4e4b\u524d";
	String BEFORE_OR_EQUAL_DATE = "\u5728\u4ee5\u4e0b\u65e5\u671f\u4e4b\u524d\u6216\u4e0e\u4e4b\u76f8\u540c";
	/**
	 * AND_LABEL and OR_LABEL begin with a space and end in a bracketed letter. The space is part
	 * of the value, so trimming it changes what an equals check sees.
	 */
	String AND_LABEL = " \u4e0e(A)";
	String OR_LABEL = " \u6216(O)";

	// ── 高级筛选对话框 ──
	String ADVANCED_FILTER = "\u9ad8\u7ea7\u7b5b\u9009";
	String METHOD = "\u65b9\u5f0f";
	/**
	 * Like UNIQUE_RECORDS, these two texts begin with a space. The range labels between them
	 * instead end in a bracketed letter followed by a colon.
	 */
	String FILTER_IN_PLACE = " \u5728\u539f\u6709\u533a\u57df\u663e\u793a\u7b5b\u9009\u7ed3\u679c(F)";
	String COPY_RESULT_TO = " \u5c06\u7b5b\u9009\u7ed3\u679c\u590d\u5236\u5230\u5176\u4ed6\u4f4d\u7f6e(O)";
	String DATA_RANGE = "\u6570\u636e\u533a\u57df(L):";
	String CRITERIA_RANGE = "\u6761\u4ef6\u533a\u57df(C):";
	String COPY_TO = "\u590d\u5236\u5230(T):";
	String UNIQUE_RECORDS = " \u9009\u62e9\u4e0d\u91cd\u590d\u7684\u8bb0\u5f55(R)";

	String COUNT_LABEL = "\u6570\u76ee";
	String MAX_MIN = "\u6700\u5927\uff0f\u6700\u5c0f";
	String ITEM_PERCENT = "\u9879\uff0f\u767e\u5206\u6bd4";
	/**
	 * STANDARD1 and STANDARD2 differ only in their last escape, as do CONDITION1 and CONDITION2.
	 */
	String STANDARD1 = "\u6807\u51c6\u4e00";
	String CONDITION1 = "\u6761\u4ef6\u4e00";
	String STANDARD2 = "\u6807\u51c6\u4e8c";
	String CONDITION2 = "\u6761\u4ef6\u4e8c";
	/**
	 * The ? and * in these two hints are plain ASCII characters set between the escapes.
	 */
	String WILDCARD_SINGLE = "\u53ef\u7528 ? \u4ee3\u8868\u5355\u4e2a\u5b57\u7b26";
	String WILDCARD_MULTI = "\u53ef\u7528 * \u4ee3\u8868\u4efb\u610f\u591a\u4e2a\u5b57\u7b26";
	String IN_LABEL = "\u5728";
	String FOUND_IN_RECORDS = "\u6761\u8bb0\u5f55\u4e2d\u627e\u5230";
	String UNIT = "\u4e2a";

	/**
	 * SORT_ASC and SORT_DESC hold the same escapes as ASC_SORT and DESC_SORT in SubtotalStrings,
	 * but they are separate constants.
	 */
	String SORT_ASC = "\u5347\u5e8f\u6392\u5217";
	String SORT_DESC = "\u964d\u5e8f\u6392\u5217";
	String SORT_LABEL = "\u6392\u5e8f";
	String FILTER_LABEL = "\u7b5b\u9009";
	String CELL = "\u5355\u5143\u683c";
	String FONT = "\u5b57\u4f53";
	String COLOR = "\u989c\u8272";
	String AVAILABLE = "\u53ef\u7528";
	String PLEASE_SELECT = "\u8bf7\u9009\u62e9\u4f5c\u4e3a";
	String ACCORDING_TO = "\u4f9d\u636e\u7684";
	String SELECTED_COLON = "\u5df2\u9009\u5b9a:";

	// ── 按颜色筛选 ──
	String FILTER_BY_COLOR = "\u6309\u989c\u8272\u7b5b\u9009";
	/**
	 * This is FILTER_BY_COLOR with three dots appended, written out rather than concatenated, so
	 * an edit to one does not carry over to the other.
	 */
	String FILTER_BY_COLOR_DOTS = "\u6309\u989c\u8272\u7b5b\u9009...";
	String FILL_COLOR_F = "\u586b\u5145\u8272(F)";
	String FONT_COLOR_O = "\u5b57\u4f53\u989c\u8272(O)";
	String FILL_COLOR_LIST = "\u586b\u5145\u8272\u5217\u8868(I):";
	String FONT_COLOR_LIST = "\u5b57\u4f53\u989c\u8272\u5217\u8868(T):";
	String NO_FILL = "\u65e0\u586b\u5145";
	String AUTO_COLOR = "\u81ea\u52a8\u989c\u8272";
	String NO_CELL_ICON = "\u65e0\u5355\u5143\u683c\u56fe\u6807";

	// ── 高级排序菜单 ──
	String SORT_BY_CELL_COLOR = "\u6309\u5355\u5143\u683c\u989c\u8272\u6392\u5e8f";
	String FILTER_BY_CELL_COLOR = "\u6309\u5355\u5143\u683c\u989c\u8272\u7b5b\u9009";
	String SORT_BY_FONT_COLOR = "\u6309\u5b57\u4f53\u989c\u8272\u6392\u5e8f";
	String FILTER_BY_FONT_COLOR = "\u6309\u5b57\u4f53\u989c\u8272\u7b5b\u9009";
	String OTHER_CELL_COLOR = "\u5176\u4ed6\u5355\u5143\u683c\u989c\u8272...";
	String OTHER_FONT_COLOR = "\u5176\u4ed6\u5b57\u4f53\u989c\u8272...";
	String OTHER_CELL_ICON = "\u5176\u4ed6\u5355\u5143\u683c\u56fe\u6807...";
	String CUSTOM_SORT = "\u81ea\u5b9a\u4e49\u6392\u5e8f...";
	String SORT_BY_ICON = "\u6309\u5355\u5143\u683c\u56fe\u6807\u6392\u5e8f";
	String FILTER_BY_ICON = "\u6309\u5355\u5143\u683c\u56fe\u6807\u7b5b\u9009";

	// ── 菜单短标签 ──
	String ASCENDING_S = "\u5347\u5e8f(S)";
	String DESCENDING_O = "\u964d\u5e8f(O)";
	String SORT_BY_COLOR_T = "\u6309\u989c\u8272\u6392\u5e8f(T)";
	String FROM = "\u4ece";
	String CLEAR_FILTER_C = "\u4e2d\u6e05\u9664\u7b5b\u9009(C)";
	String FILTER_BY_COLOR_I = "\u6309\u989c\u8272\u7b5b\u9009(I)";
	String TEXT_FILTER_F = "\u6587\u672c\u7b5b\u9009(F)";
	String EQUAL_E = "\u7b49\u4e8e(E)...";
	String NOT_EQUAL_N = "\u4e0d\u7b49\u4e8e(N)...";
	String BEGINS_I = "\u5f00\u5934\u662f(I)...";
	String ENDS_T = "\u7ed3\u5c3e\u662f(T)...";
	String CONTAINS_A = "\u5305\u542b(A)...";
	String NOT_CONTAINS_D = "\u4e0d\u5305\u542b(D)...";
	String NUMBER_FILTER_F = "\u6570\u5b57\u7b5b\u9009(F)";
	String GREATER_G = "\u5927\u4e8e(G)...";
	String GREATER_OR_EQUAL_O = "\u5927\u4e8e\u6216\u7b49\u4e8e(O)...";
	String LESS_L = "\u5c0f\u4e8e(L)...";
	String LESS_OR_EQUAL_Q = "\u5c0f\u4e8e\u6216\u7b49\u4e8e(Q)...";
	/**
	 * BETWEEN_W and BETWEEN_DATE_W hold identical escapes and letter under two names.
	 */
	String BETWEEN_W = "\u4ecb\u4e8e(W)...";
	String TOP10_T = "10\u4e2a\u6700\u5927\u7684\u503c(T)...";
	String ABOVE_AVERAGE_A = "\u9ad8\u4e8e\u5e73\u5747\u503c(A)";
	String BELOW_AVERAGE_O = "\u4f4e\u4e8e\u5e73\u5747\u503c(O)";
	String CUSTOM_FILTER_F = "\u81ea\u5b9a\u4e49\u7b5b\u9009(F)...";
	/**
	 * Bracketed like ALL. SELECT_ALL_CHECK further down holds the same two escapes without the
	 * brackets.
	 */
	String SELECT_ALL = "(\u5168\u9009)";
	String DATE_FILTER_F = "\u65e5\u671f\u7b5b\u9009(F)";
	String BEFORE_B = "\u4e4b\u524d(B)...";
	String AFTER_A = "\u4e4b\u540e(A)...";
	String BETWEEN_DATE_W = "\u4ecb\u4e8e(W)...";
	String TOMORROW_T = "\u660e\u5929(T)";
	String TODAY_O = "\u4eca\u5929(O)";
	String YESTERDAY_D = "\u6628\u5929(D)";
	String NEXT_WEEK_K = "\u4e0b\u5468(K)";
	String THIS_WEEK_H = "\u672c\u5468(H)";
	String LAST_WEEK_L = "\u4e0a\u5468(L)";
	String NEXT_MONTH_M = "\u4e0b\u6708(M)";
	String THIS_MONTH_S = "\u672c\u6708(S)";
	String LAST_MONTH_N = "\u4e0a\u6708(N)";
	String NEXT_QUARTER_Q = "\u4e0b\u5b63\u5ea6(Q)";
	String THIS_QUARTER_U = "\u672c\u5b63\u5ea6(U)";
	String LAST_QUARTER_R = "\u4e0a\u5b63\u5ea6(R)";
	String NEXT_YEAR_X = "\u660e\u5e74(X)";
	String THIS_YEAR_I = "\u4eca\u5e74(I)";
	String LAST_YEAR_Y = "\u53bb\u5e74(Y)";
	String YEAR_TO_DATE_A = "\u672c\u5e74\u5ea6\u622a\u6b62\u5230\u73b0\u5728(A)";
	String ALL_DATES_P = "\u671f\u95f4\u6240\u6709\u65e5\u671f(P)";
	/**
	 * Each quarter label holds its digit twice, once after the first escape and once in brackets,
	 * where the other date labels have a letter.
	 */
	String QUARTER1 = "\u7b2c1\u5b63\u5ea6(1)";
	String QUARTER2 = "\u7b2c2\u5b63\u5ea6(2)";
	String QUARTER3 = "\u7b2c3\u5b63\u5ea6(3)";
	String QUARTER4 = "\u7b2c4\u5b63\u5ea6(4)";
	/**
	 * Within the twelve month labels every bracketed letter differs. The same holds for the labels
	 * from TOMORROW_T to ALL_DATES_P.
	 */
	String JAN = "\u4e00\u6708(J)";
	String FEB = "\u4e8c\u6708(F)";
	String MAR = "\u4e09\u6708(M)";
	String APR = "\u56db\u6708(A)";
	String MAY = "\u4e94\u6708(Y)";
	String JUN = "\u516d\u6708(U)";
	String JUL = "\u4e03\u6708(L)";
	String AUG = "\u516b\u6708(T)";
	String SEP = "\u4e5d\u6708(S)";
	String OCT = "\u5341\u6708(O)";
	String NOV = "\u5341\u4e00\u6708(N)";
	String DEC = "\u5341\u4e8c\u6708(D)";

	// ── 搜索面板 ──
	String CLEAR_FILTER = "\u6e05\u9664\u7b5b\u9009";
	String ONLY_THIS_ITEM = "\u4ec5\u7b5b\u9009\u6b64\u9879";
	String NO_MATCH = "\u65e0\u5339\u914d\u9879";
	/**
	 * Bracketed like ALL and SELECT_ALL.
	 */
	String SELECT_ALL_RESULTS = "(\u9009\u4e2d\u6240\u6709\u641c\u7d22\u7ed3\u679c)";
	String ADD_SELECTION_TO_FILTER = "\u5c06\u5f53\u524d\u6240\u9009\u5185\u5bb9\u6dfb\u52a0\u5230\u7b5b\u9009\u5668";
	/**
	 * Same escapes as COUNT_F in SubtotalStrings.
	 */
	String COUNT = "\u8ba1\u6570";
	String NAME = "\u540d\u79f0";

	String SELECT_ALL_CHECK = "\u5168\u9009";
	String INVERT = "\u53cd\u9009";

	// ── 拼音检索菜单 ──
	String EXACT_SEARCH = "\u7cbe\u786e\u68c0\u7d22";
	/**
	 * This is PINYIN_SEARCH_LABEL with three dots appended. The two are kept as separate literals.
	 */
	String PINYIN_SEARCH = "\u62fc\u97f3\u68c0\u7d22...";

	// ── 拼音检索设置 ──
	String PINYIN_SETTINGS = "\u62fc\u97f3\u68c0\u7d22\u8bbe\u7f6e";
	String SEARCH_MODE = "\u68c0\u7d22\u65b9\u5f0f";
	String PINYIN_SEARCH_LABEL = "\u62fc\u97f3\u68c0\u7d22";
	String ON = "\u5f00\u542f";
	String OFF = "\u5173\u95ed";
	String SEARCH_CONDITION = "\u68c0\u7d22\u6761\u4ef6";
	String MULTI_KEYWORD_FILTER = "\u591a\u7ec4\u5173\u952e\u8bcd\u7b5b\u9009";
	String CONTAINS_ALL_KEYWORDS = "\u5305\u542b\u5168\u90e8\u5173\u952e\u8bcd\u7ec4";
	String CONTAINS_ANY_KEYWORD = "\u5305\u542b\u4efb\u610f\u5173\u952e\u8bcd\u7ec4";
	String CONTAINS_FULL_KEYWORD = "\u5305\u542b\u5b8c\u6574\u5173\u952e\u8bcd";

	/**
	 * OF_TOTAL, ITEM_SUFFIX and ROW_SUFFIX are one character each. ITEM_SUFFIX holds the same
	 * escape as ITEM.
	 */
	String OF_TOTAL = "\u5171";
	String ITEM_SUFFIX = "\u9879";
	String ROW_SUFFIX = "\u6761";
}
