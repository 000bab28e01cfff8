/*
 * Holds the Chinese display text for a find, replace and go-to dialog as compile-time String
 * constants: window and tab titles, field labels, buttons, search options, formatting
 * descriptions, special-character and wildcard menus, go-to targets with their prompts, search
 * scopes and result messages. The interface has no methods and no state, and every field is
 * implicitly public, static and final. Because each value is a constant expression, the compiler
 * copies it into any class that reads it, so an edited string only appears after those classes are
 * recompiled. Many labels end in a parenthesized letter such as (N), the usual form for an access
 * key.
 */
package app.find.labels;

/**
 * A class that implements this interface can use the names unqualified. Other code reads them as
 * UiStrings.NAME. The explicit public static final modifiers below repeat what an interface field
 * already is.
 */
public interface UiStrings {
    /**
     * FIND_TAB and FIND_LABEL hold the same text, and so do REPLACE_TAB and REPLACE_LABEL. Equal
     * string constants are interned to one object, so neither == nor equals can tell such a pair
     * apart, and editing one leaves the other unchanged.
     */
    public static final String FIND_AND_REPLACE_TITLE = "查找与替换";
    public static final String FIND_TAB = "查找";
    public static final String REPLACE_TAB = "替换";
    public static final String GOTO_TAB = "定位";
    /**
     * The leading space in these two labels, and in the four option labels that start at
     * MATCH_CASE_OPTION, is part of the value. Trimming it changes the rendered text and any width
     * measured from it.
     */
    public static final String FIND_WHAT_LABEL = " 查找内容(N):";
    public static final String REPLACE_WITH_LABEL = " 替换内容(I):";
    public static final String OPTIONS_LABEL = "选项:";
    public static final String FORMAT_LABEL = "格式:";
    public static final String GOTO_WHAT_LABEL = "定位目标(O):";
    /**
     * Access letters repeat across the file: (R) ends READING_HIGHLIGHT_BUTTON, REPLACE_BUTTON,
     * INCREMENTAL_FIND_OPTION and CARET_MENU. Before giving a new label a letter, check the
     * letters already used by labels shown alongside it.
     */
    public static final String ADVANCED_BUTTON = "高级(D)";
    public static final String STANDARD_BUTTON = "常规(L)";
    public static final String READING_HIGHLIGHT_BUTTON = "阅读突出显示(R)";
    public static final String FIND_IN_BUTTON = "在以下项中查找(I)";
    public static final String FIND_NEXT_BUTTON = "查找下一个(F)";
    public static final String REPLACE_BUTTON = "替换(R)";
    public static final String REPLACE_ALL_BUTTON = "全部替换(A)";
    public static final String FORMAT_BUTTON = "格式(O)";
    public static final String SPECIAL_BUTTON = "特殊字符(E)";
    public static final String NO_FORMATTING_BUTTON = "不限定格式(G)";
    public static final String PREVIOUS_BUTTON = "前一处(S)";
    public static final String NEXT_BUTTON = "下一处(T)";
    public static final String GOTO_BUTTON = "定位(T)";
    public static final String SEARCH_OPTIONS = "搜索选项";
    public static final String FIND_LABEL = "查找";
    public static final String REPLACE_LABEL = "替换";
    public static final String MATCH_CASE_OPTION = " 区分大小写(H)";
    public static final String MATCH_WIDTH_OPTION = " 区分全/半角(M)";
    public static final String WHOLE_WORD_OPTION = " 整个单词匹配(Y)";
    public static final String WILDCARDS_OPTION = " 使用通配符(U)";
    public static final String HIGHLIGHT_ALL_OPTION = "全部突出显示(G)";
    public static final String INCREMENTAL_FIND_OPTION = "渐进式查找(R)";
    public static final String SET_AS_DEFAULT_BUTTON = "设为默认值(D)";
    public static final String SEARCH_SCOPE_LABEL = "搜索范围(S):";
    /**
     * Short forms of the four search options above, without the leading space or access letter.
     * MATCH_CASE, MATCH_WIDTH and USE_WILDCARDS equal their option text once those are stripped,
     * while WHOLE_WORD is worded more briefly than WHOLE_WORD_OPTION.
     */
    public static final String MATCH_CASE = "区分大小写";
    public static final String MATCH_WIDTH = "区分全/半角";
    public static final String WHOLE_WORD = "单词匹配";
    public static final String USE_WILDCARDS = "使用通配符";
    public static final String STYLE_LABEL = "样式:";
    public static final String TAB_STOP_LABEL = "制表位:";
    public static final String HIGHLIGHT = "高亮显示";
    public static final String NOT_HIGHLIGHT = "非高亮显示";
    public static final String FONT_LABEL = "字体:";
    /**
     * CHINESE_SUFFIX and DEFAULT_SUFFIX are bracketed fragments rather than complete labels, so
     * they read correctly only after other text.
     */
    public static final String CHINESE_SUFFIX = "(中文)";
    public static final String DEFAULT_SUFFIX = "(默认)";
    public static final String COMPLEX_SCRIPT_FONT_LABEL = "复杂文种字体:";
    public static final String FONT_COLOR_LABEL = "字体颜色:";
    public static final String UNDERLINE_COLOR_LABEL = "下划线颜色:";
    public static final String CUSTOM_COLOR = "自定义颜色";
    public static final String UNDERLINE_TYPE = "下划线类型";
    public static final String WORDS_ONLY_UNDERLINE = "字下加线";
    public static final String NO_UNDERLINE = "无下划线";
    public static final String STRIKETHROUGH = "删除线";
    public static final String DOUBLE_STRIKETHROUGH = "双删除线";
    public static final String SUPERSCRIPT = "上标";
    public static final String SUBSCRIPT = "下标";
    public static final String SHADOW = "阴影";
    public static final String OUTLINE = "空心";
    public static final String EMBOSS = "阳文";
    public static final String ENGRAVE = "阴文";
    public static final String SMALL_CAPS = "小型大写字母";
    public static final String ALL_CAPS = "全部大写";
    public static final String HIDDEN_TEXT = "隐藏文字";
    /**
     * NOT_PREFIX is a one-character fragment, not a label. Some settings here have an explicit
     * negative constant, such as HIGHLIGHT/NOT_HIGHLIGHT and SNAP_TO_GRID/NO_SNAP_TO_GRID, while
     * others, such as STRIKETHROUGH or SHADOW, have no negative form in this file.
     */
    public static final String NOT_PREFIX = "非";
    public static final String ALIGN_LEFT = "左对齐";
    public static final String ALIGN_CENTER = "居中";
    public static final String ALIGN_RIGHT = "右对齐";
    public static final String ALIGN_DECIMAL = "小数点对齐";
    public static final String ALIGN_BAR = "竖线对齐";
    public static final String NO_EMPHASIS_MARK = "无着重号";
    public static final String POINT = "点";
    public static final String AUTO_SET = "自动设置";
    public static final String KERNING = "字距调整";
    public static final String AUTO_ADJUST_RIGHT_INDENT = "定义网格后自动调整右缩进";
    public static final String NO_AUTO_ADJUST_RIGHT_INDENT = "定义网格后不调整右缩进";
    public static final String SNAP_TO_GRID = "对齐网格";
    public static final String NO_SNAP_TO_GRID = "不对齐网格";
    public static final String RIGHT_TO_LEFT = "从右向左";
    public static final String LEFT_TO_RIGHT = "从左向右";
    /**
     * The embedded \n splits the hint into two lines, and the second line gives the worked example
     * +4.
     */
    public static final String GOTO_HINT = "输入 + 和 - 可将相关内容移至当前位置。\n例如: +4 将前移四项。";
    /**
     * The result messages begin with the application's name, so renaming the product means editing
     * this constant and the two prefixes below.
     */
    public static final String NOT_FOUND_MESSAGE = "SampleWriter 没有找到与此条件相匹配的项";
    /**
     * The found and highlighted messages are each split into a prefix and a suffix. Each suffix
     * opens with the words that follow a count, so the sentence is complete only when a number is
     * placed between the two parts, as in prefix + 3 + suffix.
     */
    public static final String FOUND_MESSAGE_PREFIX = "SampleWriter 找到";
    public static final String FOUND_MESSAGE_SUFFIX = "个与此条件相匹配的项。";
    public static final String HIGHLIGHTED_MESSAGE_PREFIX = "SampleWriter 突出显示了";
    public static final String HIGHLIGHTED_MESSAGE_SUFFIX = "项。若要清除突出显示，请选择“阅读突出显示”，然后选择“清除突出显示”。";
    public static final String ANY_REVIEWER = "任意审阅者";
    public static final String ANY_FIELD = "任意域";
    public static final String ANONYMOUS = "匿名";
    /**
     * CHAR_SNAP_TO_GRID and CHAR_NO_SNAP_TO_GRID repeat the exact values of SNAP_TO_GRID and
     * NO_SNAP_TO_GRID. If both pairs are to stay identical, a change to one pair must be copied to
     * the other by hand.
     */
    public static final String CHAR_SNAP_TO_GRID = "对齐网格";
    public static final String CHAR_NO_SNAP_TO_GRID = "不对齐网格";
    public static final String EFFECT_3D = "立体";
    public static final String GRADIENT = "渐变";
    public static final String TYPE_LABEL = "类型:";
    public static final String COLOR = "颜色";
    public static final String FONT_SIZE = "字号";
    public static final String START_FONT_SIZE_LABEL = "起始字号:";
    public static final String END_FONT_SIZE_LABEL = "终止字号:";
    public static final String START_COLOR_LABEL = "起始颜色:";
    public static final String END_COLOR_LABEL = "终止颜色:";
    public static final String CHARACTER_SCALE_LABEL = "字符缩放:";
    public static final String DOWN = "向下";
    public static final String UP = "向上";
    public static final String ALL = "全部";
    public static final String SEARCH_DOWN = "向下搜索";
    public static final String SEARCH_UP = "向上搜索";
    public static final String EMPTY = "";
    /**
     * The trailing ... is part of the value in these four menu texts, unlike HIGHLIGHT_MENU and
     * the special-character entries that follow.
     */
    public static final String FONT_MENU = "字体(F)...";
    public static final String PARAGRAPH_MENU = "段落(P)...";
    public static final String TABS_MENU = "制表位(T)...";
    public static final String STYLE_MENU = "样式(S)...";
    public static final String HIGHLIGHT_MENU = "高亮显示(H)";
    public static final String PARAGRAPH_MARK_MENU = "段落标记(P)";
    public static final String TAB_CHARACTER_MENU = "制表符(T)";
    public static final String ANY_CHARACTER_MENU = "任意字符(C)";
    public static final String ANY_DIGIT_MENU = "任意数字(G)";
    public static final String ANY_LETTER_MENU = "任意字母(Y)";
    public static final String CARET_MENU = "脱字号(R)";
    /**
     * These two entries open with the literal § and ¶ signs followed by a space. Like the Chinese
     * text throughout, they compile as written only when the source file is read in an encoding
     * that covers them, such as UTF-8.
     */
    public static final String SECTION_CHARACTER_MENU = "§ 分节符(K)";
    public static final String PARAGRAPH_SYMBOL_MENU = "¶ 段落符号(A)";
    public static final String COLUMN_BREAK_MENU = "分栏符(U)";
    public static final String ELLIPSIS_MENU = "省略号(E)";
    public static final String EM_DASH_MENU = "长划线(M)";
    public static final String EN_DASH_MENU = "短划线(N)";
    public static final String ENDNOTE_MARK_MENU = "尾注标记(E)";
    public static final String FIELD_MENU = "域(D)";
    public static final String FOOTNOTE_MARK_MENU = "脚注标记(F)";
    public static final String GRAPHIC_MENU = "图形(H)";
    public static final String MOVIE_MENU = "电影(V)";
    public static final String SOUND_MENU = "声音(I)";
    public static final String MANUAL_LINE_BREAK_MENU = "手动换行符(L)";
    public static final String MANUAL_PAGE_BREAK_MENU = "手动分页符(B)";
    public static final String NONBREAKING_SPACE_MENU = "不间断空格(S)";
    public static final String SECTION_BREAK_MENU = "分节符(O)";
    public static final String WHITE_SPACE_MENU = "空白区域(W)";
    /**
     * Each wildcard entry carries two parenthesized parts: the first is the wildcard token and the
     * last is the access character. For example, 词首(<)(B) pairs the token < with the letter B.
     */
    public static final String WILDCARD_ANY_CHARACTER_MENU = "任意字符(?)(Y)";
    public static final String WILDCARD_RANGE_MENU = "区域内字符([-])(G)";
    public static final String WILDCARD_WORD_START_MENU = "词首(<)(B)";
    public static final String WILDCARD_WORD_END_MENU = "词尾(>)(W)";
    public static final String WILDCARD_NOT_MENU = "非([!])(O)";
    public static final String WILDCARD_OCCURRENCES_MENU = "出现的次数范围({,})(C)";
    public static final String WILDCARD_ZERO_OR_MORE_MENU = "零个或多个字符(*)(0)";
    public static final String WILDCARD_ONE_OR_MORE_MENU = "前一个或多个(@)(P)";
    /**
     * The fifteen go-to targets here and the fifteen ENTER_ prompts below are listed in the same
     * order, so the n-th target and the n-th prompt name the same kind of item. Adding a target at
     * one position keeps that alignment only if a prompt is added at the same position.
     */
    public static final String GOTO_PAGE = "页";
    public static final String GOTO_SECTION = "节";
    public static final String GOTO_LINE = "行";
    public static final String GOTO_BOOKMARK = "书签";
    public static final String GOTO_COMMENT = "批注";
    public static final String GOTO_FOOTNOTE = "脚注";
    public static final String GOTO_ENDNOTE = "尾注";
    public static final String GOTO_FIELD = "域";
    public static final String GOTO_TABLE = "表格";
    public static final String GOTO_GRAPHIC = "图形";
    public static final String GOTO_HEADING = "标题";
    public static final String GOTO_OBJECT = "对象";
    public static final String GOTO_PASTE_LINK = "粘贴链接";
    public static final String GOTO_CHART = "图表";
    public static final String GOTO_EQUATION_EDITOR = "科教编辑器";
    /**
     * Most prompts repeat their target's noun. The one aligned with GOTO_COMMENT asks for a
     * reviewer name instead.
     */
    public static final String ENTER_PAGE_NUMBER = "输入页号(E):";
    public static final String ENTER_SECTION_NUMBER = "输入节号(E):";
    public static final String ENTER_LINE_NUMBER = "输入行号(E):";
    public static final String ENTER_BOOKMARK_NAME = "输入书签名(E):";
    public static final String ENTER_REVIEWER_NAME = "输入审阅者的姓名(E):";
    public static final String ENTER_FOOTNOTE_NUMBER = "输入脚注编号(E):";
    public static final String ENTER_ENDNOTE_NUMBER = "输入尾注编号(E):";
    public static final String ENTER_FIELD_NAME = "输入域名(E):";
    public static final String ENTER_TABLE_NUMBER = "输入表格编号(E):";
    public static final String ENTER_GRAPHIC_NUMBER = "输入图形编号(E):";
    public static final String ENTER_HEADING_NUMBER = "输入标题编号(E):";
    public static final String ENTER_OBJECT_NAME = "输入对象名称(E):";
    public static final String ENTER_PASTE_LINK_NUMBER = "输入粘贴链接编号(E):";
    public static final String ENTER_CHART_NUMBER = "输入图表编号(E):";
    public static final String ENTER_EQUATION_EDITOR_NUMBER = "输入科教编辑器编号(E):";
    public static final String ANY_OBJECT = "任意对象";
    public static final String CLIPBOARD_CONTENTS_MENU = "“剪贴板”内容(C)";
    public static final String FIND_WHAT_TEXT_MENU = "查找内容(F)";
    /**
     * The paragraph and line-break settings form twelve adjacent pairs, each with an enabled and a
     * disabled wording. The order within a pair is not uniform: NO_HYPHENATION comes before
     * HYPHENATION, while every other pair puts the enabled form first.
     */
    public static final String WIDOW_CONTROL = "孤行控制";
    public static final String NO_WIDOW_CONTROL = "无孤行控制";
    public static final String KEEP_LINES_TOGETHER = "段中不分页";
    public static final String NO_KEEP_LINES_TOGETHER = "段中分页";
    public static final String PAGE_BREAK_BEFORE = "段前分页";
    public static final String NO_PAGE_BREAK_BEFORE = "段前不分页";
    public static final String KEEP_WITH_NEXT = "与下段同页";
    public static final String NO_KEEP_WITH_NEXT = "与下段不同页";
    public static final String SUPPRESS_LINE_NUMBERS = "取消行号";
    public static final String NO_SUPPRESS_LINE_NUMBERS = "不取消行号";
    public static final String NO_HYPHENATION = "取消断字";
    public static final String HYPHENATION = "断字";
    public static final String CHINESE_LINE_BREAK_RULES = "使用中文规则控制首尾字符";
    public static final String NO_CHINESE_LINE_BREAK_RULES = "不使用中文规则控制首尾字符";
    public static final String ALLOW_WORD_WRAP_MID_WORD = "允许文字在单词中间换行";
    public static final String NO_WORD_WRAP_MID_WORD = "不允许文字在单词中间换行";
    public static final String ALLOW_HANGING_PUNCTUATION = "允许标点溢出边界";
    public static final String NO_HANGING_PUNCTUATION = "不允许标点溢出边界";
    public static final String COMPRESS_LEADING_PUNCTUATION = "压缩行首标点";
    public static final String NO_COMPRESS_LEADING_PUNCTUATION = "不压缩行首标点";
    public static final String ADJUST_SPACE_CHINESE_LATIN = "调整中文与西文文字的间距";
    public static final String NO_ADJUST_SPACE_CHINESE_LATIN = "不调整西文与中文之间的空格";
    public static final String ADJUST_SPACE_CHINESE_NUMBER = "调整中文与数字的间距";
    public static final String NO_ADJUST_SPACE_CHINESE_NUMBER = "不调整中文与数字之间的空格";
    public static final String FONT_ALIGNMENT_LABEL = "字体对齐方式:";
    /**
     * HIGHLIGHT_ALL_MENU has the same words as HIGHLIGHT_ALL_OPTION but a different access letter,
     * (H) instead of (G), so the two are separate constants.
     */
    public static final String HIGHLIGHT_ALL_MENU = "全部突出显示(H)";
    public static final String CLEAR_HIGHLIGHT_MENU = "清除突出显示(C)";
    public static final String FIND_ALL_BUTTON = "查找全部(F)";
    /**
     * The eight SCOPE_ values and the eight FIND_IN_ values that follow describe the same search
     * areas in the same order. The SCOPE_ forms carry no access letter, and the current-selection
     * entry is worded differently in the two lists.
     */
    public static final String SCOPE_CURRENT_SELECTION = "当前选择范围";
    public static final String SCOPE_MAIN_DOCUMENT = "主文档";
    public static final String SCOPE_HEADERS_FOOTERS = "页眉和页脚";
    public static final String SCOPE_FOOTNOTES = "脚注";
    public static final String SCOPE_ENDNOTES = "尾注";
    public static final String SCOPE_COMMENTS = "批注";
    public static final String SCOPE_MAIN_TEXT_BOXES = "主文档中的文本框";
    public static final String SCOPE_HEADER_FOOTER_TEXT_BOXES = "页眉和页脚中的文本框";
    public static final String DOCUMENT = "文档";
    public static final String TEXT_BOX = "文本框";
    public static final String HEADER_FOOTER = "页眉/页脚";
    /**
     * Each FIND_IN_ label has its own access letter, from (S) through (B), and within these eight
     * the letters do not repeat.
     */
    public static final String FIND_IN_CURRENT_SELECTION = "当前所选内容(S)";
    public static final String FIND_IN_MAIN_DOCUMENT = "主文档(M)";
    public static final String FIND_IN_HEADERS_FOOTERS = "页眉和页脚(H)";
    public static final String FIND_IN_FOOTNOTES = "脚注(F)";
    public static final String FIND_IN_ENDNOTES = "尾注(E)";
    public static final String FIND_IN_COMMENTS = "批注(C)";
    public static final String FIND_IN_MAIN_TEXT_BOXES = "主文档中的文本框(T)";
    public static final String FIND_IN_HEADER_FOOTER_TEXT_BOXES = "页眉和页脚中的文本框(B)";
}
