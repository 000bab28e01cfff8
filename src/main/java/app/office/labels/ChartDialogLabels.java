package app.office.labels;

/**
 * Common chart dialog labels used across different charts
 */
public interface ChartDialogLabels {
	/** Chart type names */
	public final static String[] chartTypeNames = {
			"柱形图", "条形图", "折线图", "饼图", "XY(散点图)", "面积图",
			"圆环图", "雷达图", "曲面图", "气泡图", "股价图",
			"圆柱图", "圆锥图", "棱锥图"
	};

	/** Chart dialog main labels */
	public final static String[] chartDialogLabels = {
			"标准类型", "图表类型(C):", "子图表类型(T):", "按住此按钮查看示例(V)", "示例:"
	};

	/** Data range dialog labels */
	public final static String[] dataRangeLabels = {
			"数据区域", "数据区域(D):", "系列产生在:", "行(R)", "列(L)",
			"注: 如果选定新的数据区域，此数据区域将代替所有你原先选定的系列。"
	};

	/** Series dialog labels */
	public final static String[] seriesDialogLabels = {
			"系列", "系列(S)", "添加(A)", "删除(R)", "名称(M):", "Y 值", "X 值",
			"大小(Z):", "分类(X)轴标志(T):", "<空白系列>", "系列",
			"值(V):", "分类标志(T):", "(X):", "(Y):"
	};

	/** Title and axis labels */
	public final static String[] titleAxisLabels = {
			"标题", "图表标题(T):", "分类 (X) 轴(C):", "数值 (Y) 轴(V):",
			"次分类 (X) 轴(S):", "次数值 (Y) 轴(E):", "系列 (Y) 轴(S):", "数值 (Z) 轴(V):"
	};

	/** Axis labels */
	public final static String[] axisLabels = {
			"坐标轴", "主坐标轴", "分类 (X) 轴(C)", "自动(A)", "分类(B)",
			"时间刻度(T)", "数值 (Y) 轴(V)"
	};

	/** Data labels */
	public final static String[] dataLabelOptions = {
			"数据标签", "系列名称(S)", "类别名称(E)", "值(V)", "百分数(P)", "气泡大小(Z)", "X值(E)", "Y值(V)",
			"分隔符(T):", "图例项标示(L)", "自动文本(X)", "  (空格)", ", (逗号)", "; (分号)", ". (句号)", " (新行)",
			"手工输入数据标签(M)", "数据标签(D)"
	};

	/** Data table labels */
	public final static String[] dataTableLabels = {
			"数据表", "显示数据表(D)", "显示图例标示(L)"
	};

	/** Position labels */
	public final static String[] positionLabels = {
			"位置", "放置图表", "作为新的工作表(S):", "作为工作表中的对象(O):",
			"作为工作表单元格中的对象(C):", "图表"
	};

	/** Chart menu labels */
	public final static String[] chartMenuLabels = {
			"图表类型", "图表数据源", "图表选项", "图表"
	};

	/** Chart format labels */
	public final static String[] chartFormatLabels = {
			"图表区格式", "绘图区格式", "数据系列格式", "坐标轴格式", "图例格式",
			"图表标题格式", "清除", "基底格式", "背景墙格式", "侧面墙格式", "背面墙格式"
	};

	/** Legend and series orientation labels */
	public final static String[] seriesEditLabels = {
			"删除图例", "添加图例", "行数据系列", "列数据系列"
	};

	/** Secondary axis labels */
	public final static String[] axisTitleLabels = {
			"次坐标轴", "分类 (X) 轴(G)", "分类 (X) 轴(T)", "数值 (Y) 轴(L)",
			"系列 (Y) 轴(S)", "数值 (Z) 轴(V)"
	};
}
