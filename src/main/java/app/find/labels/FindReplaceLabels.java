/*
 * Holds display strings for the find, replace and locate dialogs and their option summaries,
 * written as Unicode escapes, plus two int constants. Every field of an interface is implicitly
 * public, static and final, so callers read them as FindReplaceLabels.NAME or inherit them by
 * implementing the interface. Nothing here has mutable state or a required call order. String and
 * int fields set from literals are compile-time constants, so their values are copied into each
 * class that reads them, and an edit here reaches those classes only after they are recompiled.
 */
package app.find.labels;

import ui.LayoutMetrics;

/**
 * Localized UI labels for the Find &amp; Replace dialog.
 */
public interface FindReplaceLabels {

   // Public dialog/window labels
   int SPECIAL_MODE_VALUE = 2;
   String FIND_AND_REPLACE = "\u67e5\u627e\u4e0e\u66ff\u6362";
   String SPECIAL_LOCATE = "\u7279\u6b8a\u5b9a\u4f4d";
   String FIND = "\u67e5\u627e";
   String REPLACE = "\u66ff\u6362";
   String LOCATE = "\u5b9a\u4f4d";
   String SELECT = "\u9009\u62e9";

   // Common checkbox/button labels
   String CLEAR_C = "\u6e05\u9664(C)";
   /**
    * Every label from here down to SAME starts with a space inside the literal, unlike the button
    * labels after it. The space is part of the value, so trimming it changes both the rendered
    * text and any equals comparison made against the constant.
    */
   String MATCH_CASE = " \u533a\u5206\u5927\u5c0f\u5199(H)";
   String WHOLE_WORD_MATCH = " \u6574\u4e2a\u5355\u8bcd\u5339\u914d(Y)";
   String MATCH_CELL = " \u5355\u5143\u683c\u5339\u914d(E)";
   String MATCH_FULL_HALF_WIDTH = " \u533a\u5206\u5168/\u534a\u89d2(M)";
   String COMMENT_C = " \u6279\u6ce8(C)";
   String CONSTANT_O = " \u5e38\u91cf(O)";
   String FORMULA_F = " \u516c\u5f0f(F)";
   String BLANK_K = " \u7a7a\u503c(K)";
   String CURRENT_REGION = " \u5f53\u524d\u533a\u57df(R)";
   String CURRENT_ARRAY = " \u5f53\u524d\u6570\u7ec4(A)";
   String FLOATING_OBJECT = " \u6d6e\u52a8\u5bf9\u8c61(B)";
   String ROW_DIFFERENCE_CELL = " \u884c\u5dee\u5f02\u5355\u5143\u683c(W)";
   String COLUMN_DIFFERENCE_CELL = " \u5217\u5dee\u5f02\u5355\u5143\u683c(M)";
   String PRECEDENT_CELL = " \u5f15\u7528\u5355\u5143\u683c(P)";
   String DEPENDENT_CELL = " \u4ece\u5c5e\u5355\u5143\u683c(D)";
   String LAST_CELL = " \u6700\u540e\u4e00\u4e2a\u5355\u5143\u683c(S)";
   String VISIBLE_CELL = " \u53ef\u89c1\u5355\u5143\u683c(Y)";
   String CONDITIONAL_FORMAT = " \u6761\u4ef6\u683c\u5f0f(T)";
   String DATA_VALIDITY = " \u6570\u636e\u6709\u6548\u6027(V)";
   String NUMBER_TYPE = " \u6570\u5b57\u578b(U)";
   String TEXT_TYPE = " \u6587\u672c\u578b(X)";
   String LOGICAL_TYPE = " \u903b\u8f91\u578b(G)";
   String ERROR_TYPE = " \u9519\u8bef\u578b(E)";
   String ALL_LEVELS = " \u6240\u6709\u7ea7\u522b(L)";
   String ALL = " \u5168\u90e8(L)";
   String SAME = " \u76f8\u540c(E)";
   /**
    * The ASCII letter in parentheses, V here, is only text inside the string; nothing in this
    * interface binds it to a key, so changing it changes only what is displayed.
    */
   String ADVANCED = "\u9ad8\u7ea7(V)";
   String NORMAL = "\u5e38\u89c4(L)";
   String REPLACE_BUTTON = "\u66ff\u6362(R)";
   String REPLACE_ALL = "\u5168\u90e8\u66ff\u6362(A)";
   String FIND_PREVIOUS = "\u67e5\u627e\u4e0a\u4e00\u4e2a(P)";
   String FIND_NEXT = "\u67e5\u627e\u4e0b\u4e00\u4e2a(F)";
   String FORMAT = "\u683c\u5f0f(O)";
   String PICK_FORMAT_FROM_CELL = "\u4ece\u5355\u5143\u683c\u9009\u62e9\u683c\u5f0f(C)...";
   String SPECIAL_CHARACTERS = "\u7279\u6b8a\u5b57\u7b26(E)";
   String UNLIMITED_FORMAT = "\u4e0d\u9650\u5b9a\u683c\u5f0f(T)";
   String LOCATE_BUTTON = "\u5b9a\u4f4d(T)";

   // Special-locate dialog group/button/checkbox labels
   String SPECIAL_LOCATE_DOTS = "\u7279\u6b8a\u5b9a\u4f4d(S)...";
   String DIRECT_DEPENDENTS = " \u76f4\u5c5e(I)";
   String BY_ROW = "\u6309\u884c";
   String BY_COLUMN = "\u6309\u5217";
   String FORMULA_WORD = "\u516c\u5f0f";
   String CONTENT = "\u5185\u5bb9";
   String COMMENT_WORD = "\u6279\u6ce8";
   String SEARCH_RANGE = "\u67e5\u627e\u8303\u56f4(A)";
   String WORKSHEET = "\u5de5\u4f5c\u8868";
   String SPREADSHEET_DOCUMENT = "\u7535\u5b50\u8868\u683c\u6587\u6863";
   String CELL_E_ELLIPSIS = "\u5355\u5143\u683c(E)... ";
   /**
    * Each ellipsis label is followed by a one-letter constant equal to the letter inside its
    * parentheses (E, F, B, D). The pair is kept in step by hand, so renaming a label's letter
    * means editing its key constant too. Each ellipsis label also ends with a space.
    */
   String KEY_E = "E";
   String FONT_F_ELLIPSIS = "\u5b57\u4f53(F)... ";
   String KEY_F = "F";
   String BACKGROUND_B_ELLIPSIS = "\u80cc\u666f(B)... ";
   String KEY_B = "B";
   String BORDER_D_ELLIPSIS = "\u8fb9\u6846(D)... ";
   String KEY_D = "D";

   // Wildcard dialog labels
   String LINE_BREAK = "\u6362\u884c\u7b26(L)";
   String ANY_SINGLE_CHAR = "\u4efb\u610f\u5355\u5b57\u7b26(T)";
   String ANY_MULTI_CHARS = "\u4efb\u610f\u591a\u5b57\u7b26(C)";
   /**
    * Entries alternate between label and key, so pair i sits at indexes 2i and 2i+1. For example,
    * i = 1 gives ANY_SINGLE_CHAR at index 2 and "T" at index 3, matching the "(T)" in that label.
    */
   String[] LINE_BREAK_LABEL_PAIRS = {
           LINE_BREAK, "L",
           ANY_SINGLE_CHAR, "T",
           ANY_MULTI_CHARS, "C"
   };
   /**
    * Lists the same three entries in the same order as the pairs above, so WILDCARD_CHARS[i] lines
    * up with LINE_BREAK_LABEL_PAIRS[2i]. For i = 1 that is "?" and ANY_SINGLE_CHAR, and reordering
    * either array alone breaks the match.
    */
   String[] WILDCARD_CHARS = {"^l", "?", "*"};

   // Search option summary labels
   String OPTION_BY_ROW = "\u9009\u9879:\u6309\u884c";
   /**
    * OPTION_BY_ROW and OPTION_BY_COLUMN end with the same escapes as BY_ROW and BY_COLUMN, after a
    * shared prefix and an ASCII colon.
    */
   String OPTION_BY_COLUMN = "\u9009\u9879:\u6309\u5217";
   /**
    * Each suffix is a comma followed by an earlier word. For example, CONTENT_SUFFIX equals "," +
    * CONTENT, and FORMULA_SUFFIX and COMMENT_SUFFIX match FORMULA_WORD and COMMENT_WORD the same
    * way. A suffix can therefore be appended directly without adding a separator.
    */
   String FORMULA_SUFFIX = ",\u516c\u5f0f";
   String CONTENT_SUFFIX = ",\u5185\u5bb9";
   String COMMENT_SUFFIX = ",\u6279\u6ce8";
   String SEARCH_SCOPE_SUFFIX = "\uff1b\u641c\u7d22\u8303\u56f4:";
   String MATCH_CASE_SUFFIX = ",\u533a\u5206\u5927\u5c0f\u5199";
   String CELL_MATCH_SUFFIX = ",\u5355\u5143\u683c\u5339\u914d";
   String FULL_HALF_WIDTH_SUFFIX = ",\u533a\u5206\u5168/\u534a\u89d2";

   // Range/range-selection labels
   String REFERENCE_PROMPT = "\u8f93\u5165\u5355\u5143\u683c(\u533a\u57df)\u7684\u5f15\u7528\u6216\u540d\u79f0(R):";
   String SEARCH_PROMPT = "\u641c\u7d22(S):";
   String FIND_CONTENT_PROMPT = "\u67e5\u627e\u5185\u5bb9(N):";
   String REPLACE_CONTENT_PROMPT = "\u66ff\u6362\u5185\u5bb9(I):";
   String LOCATE_PROMPT = "\u5b9a\u4f4d(G):";
   String LOCATE_TO_SLIDE_PROMPT = "\u5b9a\u4f4d\u5230\u5e7b\u706f\u7247(L):";
   String SEARCH_SCOPE_PROMPT = "\u641c\u7d22\u8303\u56f4(K):";
   String RANGE_PROMPT = "\u8303\u56f4(G):";

   // Advanced dialog title/group/status labels
   String SEARCH_OPTIONS = "\u641c\u7d22\u9009\u9879";
   /**
    * FIND_WORD and REPLACE_WORD hold the same escapes as FIND and REPLACE. Equal string literals
    * are interned to one instance, so == between them is true, but editing one constant leaves the
    * other unchanged.
    */
   String FIND_WORD = "\u67e5\u627e";
   String REPLACE_WORD = "\u66ff\u6362";
   String COLOR_RGB_LABEL = "\u989c\u8272\uff08RGB\uff08";
   String BACKGROUND_LABEL = "\u80cc\u666f: ";
   String BORDER_LABEL = "\u8fb9\u6846: ";
   String FONT_LABEL = "\u5b57\u4f53:";
   String CHINESE_FONT_LABEL = "\u4e2d\u6587\u5b57\u4f53:";
   String WESTERN_FONT_LABEL = "\u897f\u6587\u5b57\u4f53:";
   /**
    * COMMA_SPACE and COMMA differ only by the trailing space.
    */
   String COMMA_SPACE = ", ";
   String COMMA = ",";
   String DOUBLE_CLOSE_PAREN = "\uff09\uff09";
   String FONT_SHAPE_LABEL = "\u5b57\u5f62: ";
   String FONT_SIZE_LABEL = "\u5b57\u53f7: ";
   String FONT_COLOR_LABEL = "\u5b57\u4f53\u989c\u8272: ";
   String STRIKETHROUGH_LINE = "\u5220\u9664\u7ebf";
   String NO_STRIKETHROUGH_LINE = "\u975e\u5220\u9664\u7ebf";
   String DOUBLE_STRIKETHROUGH_LINE = "\u53cc\u5220\u9664\u7ebf";
   String NO_DOUBLE_STRIKETHROUGH_LINE = "\u975e\u53cc\u5220\u9664\u7ebf";
   String UNDERLINE_STYLE_LABEL = "\u5b57\u4f53\u4e0b\u5212\u7ebf:";
   String UNDERLINE_COLOR_LABEL = "\u5b57\u4f53\u4e0b\u5212\u7ebf\u989c\u8272:";
   String SUPERSCRIPT = "\u4e0a\u6807";
   String NOT_SUPERSCRIPT = "\u975e\u4e0a\u6807";
   String SUBSCRIPT = "\u4e0b\u6807";
   String NOT_SUBSCRIPT = "\u975e\u4e0b\u6807";
   String SHADOW = "\u9634\u5f71";
   String NOT_SHADOW = "\u975e\u9634\u5f71";
   String EMBOSS = "\u9633\u6587";
   String NOT_EMBOSS = "\u975e\u9633\u6587";
   String ENGRAVE = "\u9634\u6587";
   String NOT_ENGRAVE = "\u975e\u9634\u6587";
   String ALL_LOWERCASE = "\u5168\u90e8\u5c0f\u5199";
   String NOT_ALL_LOWERCASE = "\u975e\u5168\u90e8\u5c0f\u5199";
   String ALL_UPPERCASE = "\u5168\u90e8\u5927\u5199";
   String NOT_ALL_UPPERCASE = "\u975e\u5168\u90e8\u5927\u5199";
   String TOP_BORDER_LABEL = "\u4e0a\u8fb9\u6846: ";
   String NONE = "\u6ca1\u6709";
   String LINE_STYLE_LABEL = "\u7ebf\u578b:";
   String CLOSE_PAREN = "\uff09";
   String DOUBLE_LINE = "\u53cc\u7ebf";
   String TRIPLE_LINE = "\u4e09\u7ebf";
   String THICK_THIN_SMALL_GAP_LINE = "\u6d53\u7ec6\u5c0f\u95f4\u8ddd\u7ebf";
   String THIN_THICK_SMALL_GAP_LINE = "\u7ec6\u6d53\u5c0f\u95f4\u8ddd\u7ebf";
   String EMPTY_1 = "";
   String EMPTY_2 = "";
   String EMPTY_3 = "";
   String EMPTY_4 = "";
   String THICK_THIN_LARGE_GAP_LINE = "\u6d53\u7ec6\u5927\u95f4\u8ddd\u7ebf";
   String THIN_THICK_LARGE_GAP_LINE = "\u7ec6\u6d53\u5927\u95f4\u8ddd\u7ebf";
   String DOUBLE_THIN_THICK_LARGE_GAP_LINE = "\u4e24\u7ebf\u4e00\u7c97\u5927\u95f4\u8ddd\u7ebf";
   String SLIDE_PREVIEW_PROMPT = "\u5e7b\u706f\u7247\u9884\u89c8:";
   String FONT_CONDITION = "\u5b57\u4f53\u6761\u4ef6";
   String BACKGROUND_CONDITION = "\u80cc\u666f\u6761\u4ef6";
   String BORDER_CONDITION = "\u8fb9\u6846\u6761\u4ef6";
   String FIND_FONT = "\u67e5\u627e\u5b57\u4f53";
   String FIND_BACKGROUND = "\u67e5\u627e\u80cc\u666f";
   String FIND_BORDER = "\u67e5\u627e\u8fb9\u6846";

   String VERTICAL_TEXT = "\u6587\u5b57\u7ad6\u6392";
   String CLEAR_R = "\u6e05\u9664(R)";
   String REPLACE_BORDER = "\u66ff\u6362\u8fb9\u6846";

   // Advanced dialog radio/status labels
   String HOLLOW = "\u7a7a\u5fc3";
   String NOT_HOLLOW = "\u975e\u7a7a\u5fc3";
   String MERGE_CELLS = "\u5408\u5e76\u5355\u5143\u683c";
   String NOT_MERGE_CELLS = "\u975e\u5408\u5e76\u5355\u5143\u683c";
   /**
    * Holds the same escapes as REPLACE_ALL without the "(A)" mnemonic.
    */
   String REPLACE_ALL_WORD = "\u5168\u90e8\u66ff\u6362";

   /**
    * This value opens with ", " so it can follow an earlier value directly. Its colon is ASCII,
    * with no space after it.
    */
   String LINE_WIDTH_LABEL = ", \u7ebf\u5bbd:";
   String SEMICOLON_SPACE = "\uff1b ";
   String LEFT_BORDER_LABEL = "\u5de6\u8fb9\u6846: ";
   String RIGHT_BORDER_LABEL = "\u53f3\u8fb9\u6846: ";
   String BOTTOM_BORDER_LABEL = "\u4e0b\u8fb9\u6846: ";
   String LEFT_DIAGONAL_BORDER_LABEL = "\u5de6\u659c\u7ebf\u8fb9\u6846: ";
   String RIGHT_DIAGONAL_BORDER_LABEL = "\u53f3\u659c\u7ebf\u8fb9\u6846: ";
   String CELL_FORMAT_LABEL = "\u5355\u5143\u683c\u683c\u5f0f:";
   String HORIZONTAL_ALIGN_LABEL = "\u6c34\u5e73\u5bf9\u9f50:";
   String VERTICAL_ALIGN_LABEL = "\u5782\u76f4\u5bf9\u9f50:";
   String LEFT_INDENT_LABEL = "\u5de6\u7f29\u8fdb:";
   String ROTATION_ANGLE_LABEL = "\u65cb\u8f6c\u89d2\u5ea6:";
   String AUTO_WRAP = "\u81ea\u52a8\u6362\u884c";
   String NOT_AUTO_WRAP = "\u975e\u81ea\u52a8\u6362\u884c";
   String SHRINK_TO_FIT = "\u7f29\u5c0f\u5b57\u4f53\u586b\u5145";
   String NOT_SHRINK_TO_FIT = "\u975e\u7f29\u5c0f\u5b57\u4f53\u586b\u5145";
   /**
    * Equals NORMAL without its "(L)" mnemonic.
    */
   String NORMAL_STYLE = "\u5e38\u89c4";
   String BOLD = "\u7c97\u4f53";
   String ITALIC = "\u659c\u4f53";
   String BOLD_ITALIC = "\u7c97\u659c\u4f53";
   String SINGLE_LINE = "\u5355\u7ebf";
   String CONTINUOUS_LINE = "\u8fde\u7eed\u7ebf";
   String DASHED_LINE = "\u865a\u7ebf";
   String SHORT_DASH_LINE = "\u77ed\u5212\u7ebf";
   String DOT_LINE = "\u70b9\u5212\u7ebf";
   String MULTI_DOT_LINE = "\u591a\u70b9\u5212\u7ebf";

   // Search-result window labels
   String FIND_ALL_D = "\u67e5\u627e\u5168\u90e8(D)";
   String FILE = "\u6587\u4ef6";
   /**
    * Holds the same escapes as WORKSHEET.
    */
   String WORKSHEET_WORD = "\u5de5\u4f5c\u8868";
   String NAME = "\u540d\u79f0";
   String CELL = "\u5355\u5143\u683c";
   String VALUE = "\u503c";
   /**
    * Holds the same escapes as FORMULA_WORD.
    */
   String FORMULA_LABEL = "\u516c\u5f0f";
   /**
    * The value starts with a space, so a count concatenated in front of it stays separated from
    * the text.
    */
   String CELLS_FOUND_SUFFIX = " \u4e2a\u5355\u5143\u683c\u88ab\u627e\u5230";

   // Shared dialog buttons
   String CANCEL = "\u53d6\u6d88";
   String CLOSE = "\u5173\u95ed";
   String OK = "\u786e\u5b9a";

   /**
    * FLAG copies a field of another type instead of a literal. It is a compile-time constant, and
    * so inlined into callers, only if that field is one itself.
    */
   int FLAG = LayoutMetrics.A;

}
