/*
 * Supplies Chinese label text for chart dialogs as compile-time constants, covering templates,
 * moving and placing a chart, trendlines, axis labels and default formats.
 */
package app.strings2;

/** Labels for chart dialogs. */
public interface ChartStrings {
    String currentWorksheet = "当前工作表";
    String setDefaultChart = "设为默认图表(E)";
    String addTrendline = "添加趋势线";
    /**
     * comma and semicolon hold bare separator characters rather than readable labels, unlike the
     * entries around them.
     */
    String comma = ",";
    String semicolon = ";";
    String auto = "自动";
    String category = "分类";
    String timeScale = "时间刻度";
    String applyToSelection = "应用于选定区域(S)";
    String defaultFormat = "默认格式(D)";
    String comboChartNote = "当前图表为组合图，并且不属于任何已知图表类型。";
    String xAxisLabel = "数值 (X) 轴(A):";
    String xAxisUnderline = "数值 (X) 轴(U)";
    String chartPlacement = "图表定位";
    String moveChart = "移动图表";
    String importOtherTemplate = "导入其他模板(T)...";
    String addText = "添加文本";
    String saveAsTemplate = "另存为图表模板";
    String showFormula = "显示公式";
    String chartTemplate = "图表模板";
    String importChartTemplate = "导入图表模板";
}
