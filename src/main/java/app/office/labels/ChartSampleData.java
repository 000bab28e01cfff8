/*
 * Supplies constant alignment choices and ready-made sample tables for chart previews. Each table
 * is a header array, a row-label array (some empty) and a double matrix whose column count equals
 * its header count. All members are interface constants, so they are implicitly public, static and
 * final. The arrays themselves stay writable, so any element change is seen by every reader.
 */
package app.office.labels;

/**
 * Alignment labels and predefined sample data for charts.
 */
public interface ChartSampleData {
	/**
	 * Both alignment arrays have five entries and hold the same text at indices 3 and 4, so only
	 * the first three positions differ between the horizontal and vertical lists.
	 */
	public final static String[] horizontalAlignments = { "靠左", "居中", "靠右", "两端对齐", "分散对齐" };
	public final static String[] verticalAlignments = { "靠上", "居中", "靠下", "两端对齐", "分散对齐" };

	/**
	 * The four quarter labels and three region names fit the 4 rows and 3 columns of
	 * sampleMatrixA; categoryNames and seriesNames give the same 4-by-3 shape with generic text.
	 */
	public final static String[] quarterLabels = { "第一季度", "第二季度", "第三季度", "第四季度" };
	public final static String[] directions = { "东部", "西部", "北部" };
	public final static String[] seriesNames = { "系列 1", "系列 2", "系列 3" };
	public final static String[] categoryNames = { "类别 1", "类别 2", "类别 3", "类别 4" };

	/** Default chart data matrix A (4 rows x 3 columns) */
	public final static double[][] sampleMatrixA = {
			{ 4.3, 2.4, 2.0 },
			{ 2.5, 4.4, 2.0 },
			{ 3.5, 1.8, 3.0 },
			{ 4.5, 2.8, 5.0 }
	};

	/** Chart column header labels */
	public final static String[] salesLabel = { "销售额" };
	/**
	 * Holds the same four strings as quarterLabels but is a separate array object, so writing into
	 * one does not change the other.
	 */
	public final static String[] quarterHeaders = { "第一季度", "第二季度", "第三季度", "第四季度" };

	/**
	 * Has one value per row, matching the single salesLabel header, and four rows, one for each
	 * quarterHeaders entry.
	 */
	public final static double[][] singleValueSample = {
			{ 8.2 }, { 3.2 }, { 1.4 }, { 1.2 }
	};

	public final static String[] xyAxisLabels = { "X 值", "Y 值" };
	/**
	 * Zero-length, like noLabels, so a loop over either runs zero times; the two are distinct
	 * array objects.
	 */
	public final static String[] emptyLabels = {};

	/**
	 * Three rows of two columns, one column per xyAxisLabels entry; the same three pairs reappear
	 * as the first two columns of bubbleSampleData.
	 */
	public final static double[][] matrixSampleB = {
			{ 0.7, 2.7 }, { 1.8, 3.2 }, { 2.6, 0.8 }
	};
	public final static String[] twoSeriesNames = { "系列 1", "系列 2" };
	/**
	 * The same five code strings recur in four more code arrays, one string per row of each
	 * five-row matrix below; they are strings, not numbers.
	 */
	public final static String[] seriesCodesA = { "37261", "37262", "37263", "37264", "37265" };

	public final static double[][] matrixSampleC = {
			{ 32, 12 }, { 32, 12 }, { 28, 12 }, { 12, 21 }, { 15, 28 }
	};
	/**
	 * Three headers for the three columns of each bubbleSampleData row: two coordinates, then a
	 * size.
	 */
	public final static String[] bubbleHeaders = { "X 值", "Y 值", "大小" };
	public final static String[] noLabels = {};

	public final static double[][] bubbleSampleData = {
			{ 0.7, 2.7, 10 }, { 1.8, 3.2, 4 }, { 2.6, 0.8, 8 }
	};

	/** Stock chart column headers */
	public final static String[] stockHeaders = { "盘高", "盘低", "收盘" };
	public final static String[] stockCodesA = { "37261", "37262", "37263", "37264", "37265" };

	/**
	 * Five rows in stockHeaders column order; each row reappears unchanged as columns 2 to 4 of
	 * volumeStockValues.
	 */
	public final static double[][] stockValuesA = {
			{ 55, 11, 32 },
			{ 57, 12, 35 },
			{ 57, 13, 34 },
			{ 58, 11, 35 },
			{ 58, 35, 43 }
	};

	public final static String[] stockHeaders2 = { "开盘", "盘高", "盘低", "收盘" };
	public final static String[] stockCodesB = { "37261", "37262", "37263", "37264", "37265" };

	public final static double[][] stockValuesB = {
			{ 44, 55, 11, 25 },
			{ 25, 57, 12, 38 },
			{ 38, 57, 13, 50 },
			{ 50, 58, 11, 34 },
			{ 34, 36, 5, 18 }
	};

	public final static String[] volumeStockHeaders = { "成交量", "盘高", "盘低", "收盘" };
	public final static String[] volumeCodesA = { "37261", "37262", "37263", "37264", "37265" };

	public final static double[][] volumeStockValues = {
			{ 70, 55, 11, 32 },
			{ 120, 57, 12, 35 },
			{ 150, 57, 13, 34 },
			{ 135, 58, 11, 35 },
			{ 148, 58, 35, 43 }
	};

	public final static String[] volumeStockHeaders2 = { "成交量", "开盘", "盘高", "盘低", "收盘" };
	public final static String[] volumeCodesB = { "37261", "37262", "37263", "37264", "37265" };

	/**
	 * The first column repeats the volume figures of volumeStockValues (70, 120, 150, 135, 148),
	 * followed by four columns ordered as in stockHeaders2.
	 */
	public final static double[][] volumeStockValues2 = {
			{ 70, 44, 55, 11, 25 },
			{ 120, 25, 57, 12, 38 },
			{ 150, 38, 57, 13, 50 },
			{ 135, 50, 58, 11, 35 },
			{ 148, 34, 58, 25, 43 }
	};

	/** Trendline type options */
	public final static String[] trendlineTypes = { "线性", "对数", "多项式", "乘幂", "指数", "移动平均" };

	/** Chart source options */
	public final static String[] chartSourceNames = {
			"星河表格中的图表",
			"星河文字中的图表",
			"星河简报中的图表"
	};
}
