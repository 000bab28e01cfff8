/*
 * Accumulates chart-editing script text in one static buffer shared by every caller of the class.
 * Each public builder method formats one statement against ActiveChart.getSeriesCollection(),
 * ending in a newline, and appends it through appendScript, which creates the buffer on first use.
 * takeScript ends a batch: it adds a refresh statement, returns the whole text and drops the
 * buffer. clearScript drops pending statements without returning them.
 */
package app.chart.props;

/**
 * 计算脚本生成类
 */
public class ChartScriptBuilder {
	/**
	 * Null means nothing is pending; takeScript and clearScript both reset it to null.
	 */
	private static StringBuffer script;

	public static void addSeries2() {
		String temps = "ActiveChart.getSeriesCollection().addSeries();\n";
		appendScript(temps);
	}

	public static void removeSeries(int index) {
		String temps = "ActiveChart.getSeriesCollection().remove(" + index + ");\n";
		appendScript(temps);
	}

	public static void changeSeriesName2(int index, String title) {
		// The title is placed between double quotes exactly as given, so the emitted call receives
		// it as a string literal.
		String temps = "ActiveChart.getSeriesCollection().changeSeriesName(" + index + ",\"" + title + "\");\n";
		appendScript(temps);
	}

	public static void changeSeriesNameByValue(int index, String range) {
		String temps = "ActiveChart.getSeriesCollection().changeSeriesName_v(" + index + ",\"" + range + "\");\n";
		appendScript(temps);
	}

	public static void changeSeriesYValue2(int index, String range) {
		String temps = "ActiveChart.getSeriesCollection().changeSeriesYValue(" + index + ",\"" + range + "\");\n";
		appendScript(temps);

	}

	public static void changeSeriesYValues(int index, double[] values) {

		String temps = "ActiveChart.getSeriesCollection().changeSeriesYValue(" + index + ",";
		String valuesStr = "new double[]{";
		// The last element closes the brace instead of adding a comma; for index 0 and values
		// {1.0, 2.5} the statement is changeSeriesYValue(0,new double[]{1.0,2.5}); followed by a
		// newline.
		for (int i = 0, size = values.length; i < size; i++) {
			if (i == values.length - 1)
				valuesStr += values[i] + "}";
			else
				valuesStr += values[i] + ",";
		}
		temps += valuesStr + ");\n";
		appendScript(temps);
	}

	public static void setCategoryLabel2(String range) {
		String temps = "ActiveChart.getSeriesCollection().setCategoryLabel(\"" + range + "\");\n";
		appendScript(temps);
	}

	public static void setCategoryLabels(String[] stringValues) {
		String temps = "ActiveChart.getSeriesCollection().setCategoryLabel(";
		String stringValuesStr = "new String[]{";
		// Each label is wrapped in double quotes, so labels Q1 and Q2 produce setCategoryLabel(new
		// String[]{"Q1","Q2"}); on one line.
		for (int i = 0, size = stringValues.length; i < size; i++) {
			if (i == stringValues.length - 1)
				stringValuesStr += "\"" + stringValues[i] + "\"}";
			else
				stringValuesStr += "\"" + stringValues[i] + "\",";
		}
		temps += stringValuesStr + ");\n";
		appendScript(temps);
	}

	public static void changeSeriesXValue2(int index, String range) {
		String temps = "ActiveChart.getSeriesCollection().changeSeriesXValue(" + index + ",\"" + range + "\");\n";
		appendScript(temps);

	}

	public static void changeSeriesXValues(int index, String[] stringValues) {
		String temps = "ActiveChart.getSeriesCollection().changeSeriesXValue(" + index + ",";
		String stringValuesStr = "new String[]{";
		for (int i = 0, size = stringValues.length; i < size; i++) {
			if (i == stringValues.length - 1)
				stringValuesStr += "\"" + stringValues[i] + "\"}";
			else
				stringValuesStr += "\"" + stringValues[i] + "\",";
		}
		temps += stringValuesStr + ");\n";
		appendScript(temps);
	}

	public static void changeSeriesZValue2(int index, String range) {
		String temps = "ActiveChart.getSeriesCollection().changeSeriesZValue(" + index + ",\"" + range + "\");\n";
		appendScript(temps);
	}

	public static void changeSeriesZValues(int index, double[] values) {
		String temps = "ActiveChart.getSeriesCollection().changeSeriesZValue(" + index + ",";
		String valuesStr = "new double[]{";
		for (int i = 0, size = values.length; i < size; i++) {
			if (i == values.length - 1)
				valuesStr += values[i] + "}";
			else
				valuesStr += values[i] + ",";
		}
		temps += valuesStr + ");\n";
		appendScript(temps);
	}

	public static String takeScript() {
		// With nothing pending the result is an empty string and no refresh statement is added.
		if (script == null)
			return "";
		// The refresh is appended once per batch, after all queued statements, so it runs after
		// every change in the batch.
		appendScript("ActiveChart.refresh();\n");
		String temps = script.toString();
		script = null;
		return temps;
	}

	public static void clearScript() {
		script = null;
	}

	private static void appendScript(String val) {
		if (script == null)
			script = new StringBuffer();
		script.append(val);
	}
}
