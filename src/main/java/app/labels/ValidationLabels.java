/*
 * Provides captions for the data-validation dialog: its tabs, allowed data types, comparison
 * operators, alert styles and the invalid-input message text, together with a width value and two
 * sets of numeric codes for the three alert styles. All members are implicit public static final
 * constants.
 */
package app.labels;

public interface ValidationLabels {
    
    
    /**
     * An int, unlike the string captions around it; its unit is not stated here.
     */
    int LABEL_WIDTH = 70;
    
    String TITLE = "数据有效性";
    
    String CRITERIA = " 有效性条件";
    
    
    String INPUT_MESSAGE_HEADER = " 选定单元格时显示下列输入信息";
    
    
    String ERROR_ALERT_HEADER = " 输入无效数据时显示下列出错警告";
    
    
    String SETTINGS_TAB = "设置";
    
    
    String INPUT_MESSAGE_TAB = "输入信息";
    
    
    String ERROR_ALERT_TAB = "出错警告";
    
    
    String CLEAR_ALL = "全部清除(R)";   
    
    
    String ALLOW = "允许(A):";
    
    
    String DATA = "数据(D):";  
    
    
    String STYLE = "样式(Y):";  
    
    
    String MINIMUM = "最小值(M):";
    
    
    String MAXIMUM = "最大值(X):"; 
    
    
    String VALUE = "数值(V):";     
    
    
    String SOURCE = "数据源(S):";  
    
    
    String START_DATE = "起始日期(S):"; 
    
    
    String END_DATE = "终止日期(N):";   
    
    
    String DATE = "日期(T):";       
    
    
    String START_TIME = "起始时间(S):";   
    
    
    String END_TIME = "终止时间(N):";       
    
    
    String TIME = "时间(T):";  
    
    
    String LENGTH = "长度(L):";       
    
    
    String FORMULA = "公式(F):";     
    
    
    String IGNORE_BLANK = " 忽略空单元格(B) ";
    
    
    String IN_CELL_DROPDOWN = " 提供下拉箭头(N) "; 
    
    
    String APPLY_TO_ALL_CELLS = " 对有同样设置的所有其他单元格应用这些更改(P)";
    
    
    String SHOW_INPUT_MESSAGE = " 选定单元格时显示输入信息(S) ";
    
    
    String SHOW_ERROR_ALERT = " 输入无效数据时显示出错警告(S) ";
    
    
    String MESSAGE_TITLE = "标题(T):"; 
    
    
    String INPUT_MESSAGE = "输入信息(M):"; 
    
    
    String ERROR_MESSAGE = "出错信息(E):"; 
    
    
    String ANY_VALUE = "任何值";
    
    
    String WHOLE_NUMBER = "整数";
    
    
    String DECIMAL = "小数";
    
    
    String LIST = "序列";
    
    
    String DATE_TYPE = "日期";
    
    
    String TIME_TYPE = "时间";
    
    
    String TEXT_LENGTH = "文本长度";
    
    
    String CUSTOM = "自定义";
    
    
    String BETWEEN = "介于";
    
    
    String NOT_BETWEEN = "未介于";
    
    
    String EQUAL = "等于";
    
    
    String NOT_EQUAL = "不等于";
    
  
    String GREATER = "大于";
    
    
    String LESS = "小于";
    
    
    String GREATER_OR_EQUAL = "大于等于";
    
    
    String LESS_OR_EQUAL = "小于等于";
    
    
    String STOP = "终止";
    
    
    String WARNING = "警告";
    
    
    String INFORMATION = "信息";
    
    
    // 出错警告样式对应的数值
    
    
    int STOP_CODE = -2;
    
    
    /**
     * The *_CODE values (-2, -4, -6) and *_TYPE values (-1, -2, -3) form two separate sets in the
     * same stop, warning, information order; they overlap, since WARNING_TYPE and STOP_CODE are
     * both -2, so a value alone does not tell which set it came from.
     */
    int WARNING_CODE = -4;
    
    
    int INFORMATION_CODE = -6;
    
    
    /**
     * Each TYPE value is half the CODE value for the same style: STOP_TYPE -1 against STOP_CODE
     * -2, INFORMATION_TYPE -3 against INFORMATION_CODE -6.
     */
    int STOP_TYPE = -1;
    
    
    int WARNING_TYPE = -2;
    
    
    int INFORMATION_TYPE = -3;
    
    
    /**
     * The "\n\n" pair puts a blank line between the two sentences; CONTINUE_PROMPT starts with the
     * same pair, so appending it keeps that spacing.
     */
    String INVALID_INPUT_MESSAGE = "输入值非法。\n\n某用户已经限定了可以输入该单元格的数值。";
   
    
    String CONTINUE_PROMPT = "\n\n继续吗？";
    
    
    String CHOOSE_LIST = "选择序列";
    

}
