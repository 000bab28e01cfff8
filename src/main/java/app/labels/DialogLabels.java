/*
 * Collects the Chinese captions for several spreadsheet dialogs: the data table, column merging, a
 * three-step text import and text-to-columns wizard, a two-step split wizard
 * (WIZARD_STEP1_OF2_TITLE), the allocation dialog and the wizard buttons. Comment lines group the
 * constants by dialog or wizard step. Step captions carry no wizard name, while titles come in
 * IMPORT_ and SPLIT_ pairs per step. All fields are implicit public static final compile-time
 * constants, so their text is copied into callers at compile time and a change needs those callers
 * recompiled.
 */
package app.labels;

public interface DialogLabels {

    
    String DATA_TABLE_TITLE ="模拟运算表";
    
    
    String ROW_INPUT_CELL ="输入引用行的单元格(R):";
    
    
    String COLUMN_INPUT_CELL ="输入引用列的单元格(C):";

    
    String MERGE_COLUMNS_TITLE ="多列合并";

    
    String SEPARATOR_MODE ="分隔文本方式";
    
    
    String MERGE_TEXT_POSITION ="合并文本位置";
    
    
    /**
     * The merge separator captions are padded with a space on both sides, and that padding is part
     * of the text that is shown.
     */
    String MERGE_TAB =" 制表符(T) ";

    
    String MERGE_SPACE =" 空格(S) ";

    
    String MERGE_SEMICOLON =" 分号(M) ";

    
    String MERGE_COMMA =" 逗号(C) ";

    
    String MERGE_OTHER =" 其他(O) ";

    
    /**
     * The destination options keep only a leading space, unlike the separator options above.
     */
    String MERGE_TO_SHEET =" 本工作表(H)";

    
    String MERGE_TO_TEXT_FILE =" 文本文件(F)";

    
    String MERGE_DESTINATION ="目标区域(D):";      
    
//文本向导分列 - 1
    
    
    String IMPORT_STEP1_TITLE ="文本导入向导 --- 步骤一";
    
    
    /**
     * Differs from IMPORT_STEP1_TITLE only in the wizard name ("分列" versus "导入"), the same pattern
     * as the step-two and step-three title pairs.
     */
    String SPLIT_STEP1_TITLE ="文本分列向导 --- 步骤一";

    
    String STEP1_SPLIT_MODE ="分列方式";
    
    
    /**
     * STEP1_PREVIEW, STEP2_PREVIEW, STEP3_PREVIEW and FIXED_PREVIEW all hold "预览" but are separate
     * constants, so each must be edited on its own.
     */
    String STEP1_PREVIEW ="预览"; 
    
    
    String STEP1_HELP ="本步骤选择文本分列的方式: 分隔符方式或等宽方式。";
    
    
    String STEP1_DETECTED_DELIMITED ="文本分列向导已判定您的数据具有分隔符。";

    
    String STEP1_DELIMITED =" 分隔符号(D)";

    
    String STEP1_FIXED_WIDTH =" 固定宽度(W)";

    
    String STEP1_START_ROW ="导入起始行(P):";    
    
    
    String STEP1_FILE_ENCODING ="文件编码(I)  ";
    
    
    String STEP1_DELIMITED_DESCRIPTION ="------ 将文本按照一个或多个分隔符号分成多列。";
    
    
    String STEP1_FIXED_WIDTH_DESCRIPTION ="------ 将文本分成多列，每列中的字段等宽对齐。";
    
    
//文本向导分列 - 2(分隔符号)
    
    
    String IMPORT_STEP2_DELIMITED_TITLE ="文本导入向导 --- 步骤二（分隔符号）";

    
    String SPLIT_STEP2_DELIMITED_TITLE ="文本分列向导 --- 步骤二（分隔符号）";
    
    
    String STEP2_DELIMITERS ="分隔符号";

    
    String STEP2_OTHER ="其他";       
    
    
    String STEP2_PREVIEW ="预览";
    
    
    String STEP2_HELP ="本步骤选择参与文本分列的分隔符号。";
      
    
    /**
     * A single space with no caption text; FIXED_SPACER holds the same value.
     */
    String STEP2_SPACER =" ";

    
    String STEP2_TAB =" 制表符(T)";    

    
    String STEP2_SPACE =" 空格(S)";     

    
    String STEP2_SEMICOLON =" 分号(M)";     

    
    String STEP2_COMMA =" 逗号(C)";    

    
    String STEP2_OTHER_OPTION =" 其他(O)";    
    
    
    /**
     * Same text as DELIMITER_TREAT_CONSECUTIVE_AS_ONE further down; the two are independent
     * constants.
     */
    String STEP2_TREAT_CONSECUTIVE_AS_ONE ="连续分隔符号作为单个处理(R)";
    
    
    String STEP2_TEXT_QUALIFIER ="文本识别符号(Q):";
    
    
    /**
     * Written with braces, while QUALIFIER_NONE for the two-step wizard uses parentheses, "(无)".
     */
    String STEP2_QUALIFIER_NONE ="{无}";
    
    
    String STEP2_LINE_BREAK ="换行符(J)";
    
    
//文本向导分列 - 3
    
    
    String IMPORT_STEP3_TITLE ="文本导入向导 --- 步骤三";

    
    String SPLIT_STEP3_TITLE ="文本分列向导 --- 步骤三";
    
    
    String STEP3_DATA_FORMAT ="数据格式";
    
    
    String STEP3_NUMBER_SYMBOLS ="数值符号设置";
    
    
    String STEP3_PREVIEW ="预览";
    
    
    String STEP3_HELP ="本步骤设置文本的每列数据格式，以及存放的目标地址。";
    
    
    /**
     * The full-width Chinese quotation marks are ordinary characters inside the Java literal and
     * need no escaping.
     */
    String STEP3_GENERAL_NOTE ="“常规”数据格式将数值转化成数字，日期值会转化成日期，其余数据则转化成文本。";
    
    
    String STEP3_NUMBER_NOTE ="注意: 数字将会以已规定的数字设置显示。";


    String STEP3_GENERAL =" 常规(G)";    


    String STEP3_TEXT =" 文本(X)";    

    
    String STEP3_DATE =" 日期(A):";    

    
    String STEP3_SKIP =" 跳过（不导入列）(K)";
    
    
    String STEP3_DECIMAL_SEPARATOR ="小数位分隔符(L):";
    

    String STEP3_THOUSANDS_SEPARATOR ="千分位分隔符(H):";
    
    
    String STEP3_RESET ="重新设置(E)";
    
    
    String STEP3_DESTINATION ="目标区域(N):";

    
    String FORMAT_GENERAL ="常规";

    
    String FORMAT_TEXT ="文本";     

    
    String FORMAT_SKIP ="跳过";    
    
    
    // 日期顺序
    String DATE_ORDER_MDY ="月日年";    
    /**
     * The six DATE_ORDER_* constants, starting with DATE_ORDER_MDY above, cover every ordering of
     * year, month and day exactly once; each suffix spells its order, e.g. DMY is "日月年" (day,
     * month, year).
     */
    String DATE_ORDER_DMY ="日月年";  
    String DATE_ORDER_YMD ="年月日";     
    String DATE_ORDER_MYD ="月年日";  
    String DATE_ORDER_DYM ="日年月";  
    String DATE_ORDER_YDM ="年日月";  
    
    

//文本向导分列 - 2(固定宽度)


    
    String IMPORT_STEP2_FIXED_TITLE ="文本导入向导 --- 步骤二（固定宽度）";

    
    String SPLIT_STEP2_FIXED_TITLE ="文本分列向导 --- 步骤二（固定宽度）";

    
    String FIXED_PREVIEW ="预览";
    
    
    String FIXED_HELP ="本步骤通过在指定位置标上分列线，按照固定宽度划分文本。";
      
    
    String FIXED_SPACER =" ";
    
    
    String FIXED_CREATE_LINE_HINT ="要建立分列线，请在要建立分列处单击鼠标。";
    
    
    String FIXED_CLEAR_LINE_HINT ="要清除分列线，请双击分列线。";
    
    
    String FIXED_MOVE_LINE_HINT ="要移动分列线，请按住分列线并拖至指定位置。";
    
    
    
    //分配对话框
    
    String ALLOCATE_TITLE = "分配";
    
    
    
    String ALLOCATE_AREA = "分配区域";
    
    
    
    String ALLOCATE_CONDITIONS = "分配条件";
    
    
    
    String ALLOCATE_SOURCE_RANGE = "待分配的区域(R):";
    
    
    
    String ALLOCATE_TOTAL = "总额(T):";
    
    
    
    String ALLOCATE_UNIT = "单位(O):";
    
    
    
    String ALLOCATE_BALANCE_CELL = "余额单元(B)";
    
    
    
    String ALLOCATE_FIXED_LIST = "固定值列表(F):";
    
    
    
    String ALLOCATE_CELL = "单元格(C):";
    
    
    
    String ALLOCATE_FIXED_VALUE = "固定值(V):";
    
    
    
    String ALLOCATE_MODIFY = "修改(M)";
    
    
    
    String ALLOCATE_FIXED_SUBTOTAL = "固定值小计:";
    
    
    
    String ALLOCATE_EXISTING_AREA = " 已有区域(E)";
    
    
    
    String ALLOCATE_NEW_AREA = " 新区域(N)";
    
    String TEXT_FILE = "文本文件";
    

    
    /**
     * Pattern-like strings built from field letters (yyyy, m, d) rather than captions; the
     * month-day one puts Chinese unit characters between the fields.
     */
    String MONTH_DAY_FORMAT ="m 月 d 日";
    String YEAR_MONTH_DAY_FORMAT ="yyyy/m/d";    


    
    /**
     * The "<" and ">" arrow characters are part of the back and next caption text.
     */
    String BACK_BUTTON ="< 上一步(B)";
    

    
    String NEXT_BUTTON ="下一步(N) >";
    

    
    String FINISH_BUTTON ="完成(F)";
    

    
    String ADD_BUTTON ="添加(A)";
    

    
    
    String DELETE_BUTTON ="删除(D)";
    

    
    
    String SMART_SPLIT_RESULT ="智能分列结果";
    
    
    String SMART_SPLIT_NOTE ="注:点击分列线可取消分列，再次点击可添加分列";
    

    
    
    String MANUAL_SPLIT ="手动设置分列(R)";
    


    
//文本向导 分列主界面
    
    
    String WIZARD_STEP1_OF2_TITLE = "文本分列向导 2 步骤之 1";
    
    
    String CHOOSE_SPLIT_MODE = "请选择分列方式";
    
    
    String MODE_DELIMITER = "分隔符号(D)";
    
    
    String MODE_TEXT_TYPE = "文本类型(V)";
    
    
    String MODE_KEYWORD = "按关键字(K)";
    
    
    String MODE_FIXED_WIDTH = "固定宽度(W)";
    

    
//按分隔符号 分列主界面
    

    
    String ENTER_DELIMITERS ="输入分隔符号(I):";
    

    
    /**
     * The limit of 10 is fixed in this hint's text.
     */
    String DELIMITER_LIMIT_HINT ="最多可输入 10 个分隔符号";
    

    
    String QUICK_SUGGESTIONS ="快速推荐:";
    
    
    
    String DELIMITER_SPACE ="空格";
    
    
    
    String DELIMITER_TAB ="Tab 键";
    
    
    
    String DELIMITER_LINE_BREAK ="换行符";
    
    
    
    String DELIMITER_TREAT_CONSECUTIVE_AS_ONE ="连续分隔符号作为单个处理(R)";
    
    
    
    String DELIMITER_TEXT_QUALIFIER ="文本识别符号(Q):";
    
    
    
    /**
     * The backslash escapes the double quote inside the literal, so the shown caption starts with
     * a bare " character; the single-quote variant below needs no escape.
     */
    String QUALIFIER_DOUBLE_QUOTE ="\"(双引号内的数据不进行分列)";
    
    
    
    String QUALIFIER_SINGLE_QUOTE ="'(单引号内的数据不进行分列)";
    
    
    
    String QUALIFIER_NONE ="(无)";
    
    
    
    String DATA_PREVIEW ="数据预览";
    
    
    
    String CHOOSE_DELIMITERS = "选择分隔符号";
    

//按文本类型分列主界面
    
    String CHOOSE_TEXT_TYPE ="请选择需要分列的文本类型:";   
    

    
    
    
    String TEXT_TYPE_CHINESE ="中文(S)";
    
    
    
    String TEXT_TYPE_NUMBER ="数字(U)";
    
    
    
    String TEXT_TYPE_ENGLISH ="英文(E)";
    
    
    
    String SPLIT_BY_KEYWORDS ="按以下关键字分列:";
    
    
    
    String KEEP_KEYWORDS ="保留分列关键字(R)";
    
    
    
    String SPLIT_POSITION ="分列位置:";
    
    
    
    String BEFORE_KEYWORD ="关键字前";
    
    
    
    String AFTER_KEYWORD ="关键字后";
    
    
    
//按固定宽度分列主界面
    
    
    String ENTER_LINE_POSITION ="输入创建分列线位置(I):";
    
    
    
    /**
     * Hint text only; it states that a line position must be a whole number greater than 0.
     */
    String POSITIVE_INTEGER_HINT ="输入大于 0 的整数";
    
    
    
    String CREATE_BUTTON ="创建(C)";
    
    
    
    String FIXED_WIDTH_HINT ="数据分列处可点击创建分列线,分列线可拖动或双击删除";
    
    

    
//文本向导微调结果界面
    
    String WIZARD_STEP2_OF2_TITLE = "文本分列向导 2 步骤之 2";
    

    
    String RESULT_DESTINATION ="分列结果显示在(E)";
    
    String TRAILING_MINUS_NEGATIVE ="按负号追踪负数(M)";
    
    

    
    String COLUMN_WIDTH_PREVIEW = "列宽数据及预览";
    
    
    
}
