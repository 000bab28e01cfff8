/*
 * Holds the fixed Chinese captions for the data-analysis tools: tool names, input and output
 * option captions with their mnemonic letters in parentheses, and the row and column headings of
 * result tables. Every field is implicitly public, static and final, and each is a compile-time
 * constant. Code that reads one gets the text copied in at compile time, so it must be recompiled
 * when a value changes. A class that implements the interface can use the names unqualified, and
 * there is no state or call order to keep.
 */
package app.labels;

public interface AnalysisLabels {
    
    /**
     * Captions ending in a letter in parentheses, such as "(A)" here, carry the keyboard mnemonic
     * inside the text itself, so changing the letter means editing the string.
     */
    String ANALYSIS_TOOLS ="分析工具(A):";
    String DATA_ANALYSIS ="数据分析";
    
    
    
    /**
     * The three ANOVA tool names share the "方差分析：" prefix, with a full-width colon, which is also
     * the whole text of ANOVA further down.
     */
    String ANOVA_SINGLE_FACTOR ="方差分析：单因素方差分析";
    
    
    
    String ANOVA_TWO_FACTOR_WITH_REPLICATION ="方差分析：可重复双因素分析";
    
    
    
    String ANOVA_TWO_FACTOR_WITHOUT_REPLICATION ="方差分析：无重复双因素分析";
    
    
    
    String CORRELATION ="相关系数";
    
    
    
    String F_TEST_TWO_SAMPLE ="F- 检验 双样本方差";
    
    
    
    String REGRESSION ="回归";
    
    
    
    String INPUT ="输入";
    
    
    
    String INPUT_RANGE ="输入区域(I):";
    
    
    
    String GROUPED_BY ="分组方式:";
    
    
    
    String GROUP_ROWS ="行(R)";
    
    
    
    String GROUP_COLUMNS ="列(C)";
    
    
    
    String LABELS_IN_FIRST_ROW ="标志位于第一行(L)";
    
    
    
    String LABELS_IN_FIRST_COLUMN ="标志位于第一列(L)";
    
    
    
    String ALPHA ="α(A):";
    
    
    
    String OUTPUT_OPTIONS ="输出选项";
    
    
    
    String OUTPUT_RANGE ="输出区域(O):";
    
    
    
    String NEW_WORKSHEET ="新工作表(P):";
    
    
    
    String NEW_WORKBOOK ="新电子表格文档(W)";
    
    
    
    String HELP ="帮助";
    
    
    
    String ROWS_PER_SAMPLE ="每一样本的行数(R):";
    
    
    
    String LABELS ="标志(L)";
    
    
    
    String BY_COLUMNS ="逐列(C)";
    
    
    
    String BY_ROWS ="逐行(R)";
    
    
    
    String VARIABLE1_RANGE ="变量 1 的区域(1):";
    
    
    
    String VARIABLE2_RANGE ="变量 2 的区域(2):";
    
    
    
    /**
     * PERCENT and PERCENT_SUFFIX hold the same single character but are separate constants, so
     * editing one leaves the other unchanged.
     */
    String PERCENT ="%";
    
    
    
    String NORMAL_DISTRIBUTION ="正态分布";
    
    
    
    String Y_INPUT_RANGE ="Y 值输入区域(Y):";
    
    
    
    String X_INPUT_RANGE ="X 值输入区域(X):";
    
    
    
    String CONSTANT_IS_ZERO ="常数为零(Z)";
    
    
    
    String CONFIDENCE_LEVEL ="置信度(F)";
    
    
    
    String RESIDUALS_OPTION ="残差(R)";
    
    
    
    /**
     * Plain forms like this one have no mnemonic, while the matching *_OPTION constant adds one,
     * e.g. RESIDUAL_PLOT next to RESIDUAL_PLOTS_OPTION with "(D)".
     */
    String RESIDUAL_PLOT ="残差图";
    
    
    
    String RESIDUAL_PLOTS_OPTION ="残差图(D)";
    
    
    
    String STANDARDIZED_RESIDUALS_OPTION ="标准残差(T)";
    
    
    
    String LINE_FIT_PLOT ="线性拟合图";
    
    
    
    String LINE_FIT_PLOTS_OPTION ="线性拟合图(I)";
    
    
    
    String NORMAL_PROBABILITY_PLOT ="正态概率图";
    
    
    
    String NORMAL_PROBABILITY_PLOTS_OPTION ="正态概率图(N)";
    
    
    
    String ADJUSTED_R_SQUARE ="调整后的 R 平方";
    
    
    
    String INTERACTION ="交互";
    
    
    
    String AVERAGE ="平均";
    
    
    
    String COEFFICIENTS ="系数";

    

    String COLUMN ="列";
    

    
    /**
     * The *_PREFIX constants end with a space so a number or percentage can be appended directly:
     * COLUMN_PREFIX + 2 gives "列 2", and LOWER_PREFIX + "95" + PERCENT_SUFFIX gives "下限 95%".
     */
    String COLUMN_PREFIX ="列 ";
    

    
    String DEGREES_OF_FREEDOM ="自由度";
    

    
    String SOURCE_OF_VARIATION ="差异源";

    

    
    String ERROR ="误差";

    

    
    String STATISTIC ="统计量";

    
    
    String F_TEST_TWO_SAMPLE_ANALYSIS ="F- 检验 双样本方差分析";
    
    

    
    String F_CRITICAL ="F 分布值";
    
    
    
    String GROUPS ="组";
    
    
    
    String WITHIN_GROUPS ="组内";
    
    
    
    String BETWEEN_GROUPS ="组间";
    
    
    
    String WITHIN ="内部";
        
    

    
    String INTERCEPT ="截距";
    
    
    
    String LOWER_PREFIX ="下限 ";
    
    
    
    String MEAN_SQUARE ="均方";
    
    
    
    String MULTIPLE_R ="复相关系数 R";
    
    
    
    String PERCENT_SUFFIX ="%";
    
    
    
    String P_VALUE ="P 值";
    
    
    
    String REGRESSION_ANALYSIS ="回归分析";
    
    
    
    String RESIDUALS ="残差";
    
    
    
    String RESIDUAL_OUTPUT ="残差分析";
    
    
    
    String ROW ="行";
    
    
    
    String ROW_PREFIX ="行 ";
    
    
    
    String PREDICTED_PREFIX ="预测 ";
    
    
    
    String PERCENTILE ="百分比排位";
    
    
    
    /**
     * SUMMARY_OUTPUT and SUMMARY_ANALYSIS have identical text but are independent constants.
     */
    String SUMMARY_OUTPUT ="概要分析";
    
    
    
    String R_SQUARE ="R 平方";
    
    
    
    String SAMPLE ="样本";
    
    
    
    String SAMPLE_PERCENTILE ="样本百分位数";
    
    
    
    String OBSERVATIONS ="观测数";
    
    
    
    String OBSERVATION ="观测值";
    
    
    
    String SIGNIFICANCE_F ="F 显著性检验";
    
    
    
    String SUM_OF_SQUARES ="平方和";
    
    
    
    String STANDARD_ERROR ="标准误差";
    
    
    
    String STANDARD_RESIDUALS ="标准残差";
    
    
    
    String SUMMARY ="概要";
    
    
    
    String SUMMARY_ANALYSIS ="概要分析";
    
    
    
    String T_STAT ="t 检验";
    
    
    
    String UPPER_PREFIX ="上限 ";
    
    
    
    String VARIABLE1 ="变量 1";
    
    
    
    String VARIABLE2 ="变量 2";
    
    
    
    String ANOVA ="方差分析";
    
    
    
    String X_VARIABLE ="自变量 X";
    
    
    
    String Y ="Y";
    
    
    
    String CONVERT_TO_NUMBER ="文本转换为数字";
    
    
    
    String NUMBER_STORED_AS_TEXT ="此单元格中的数字为文本格式，或者其前面有撇号。";
    
    
    
    String EDIT_IN_FORMULA_BAR ="在编辑栏中编辑(F)";
    
    
    
    String OK ="确定";
    
    
    
    String CANCEL ="取消";
    
    
    
    String SUM ="求和";
    
    
    
    String TOTAL ="总计";
    
    
    
    String VARIANCE ="方差";
    

}
