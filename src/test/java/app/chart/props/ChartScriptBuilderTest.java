/*
 * Checks the builder that queues one macro statement per chart-data edit in shared static state,
 * so each test clears it first; taking the script returns the queue with a closing refresh and
 * empties it.
 */
package app.chart.props;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Recording the chart-data dialog's edits as a macro script that updates the chart. */
class ChartScriptBuilderTest {

	@Test
	void queuedEditsComeOutAsOneScriptEndingInARefresh() {
		ChartScriptBuilder.clearScript();
		// Calls ending in 2 emit the statement name without it, as addSeries2 gives addSeries.
		ChartScriptBuilder.addSeries2();
		ChartScriptBuilder.changeSeriesName2(1, "Sales");
		// Values go out as Java array literals, with the doubles written as 1.5 and 2.0.
		ChartScriptBuilder.changeSeriesYValues(1, new double[] { 1.5, 2.0 });
		ChartScriptBuilder.setCategoryLabels(new String[] { "Q1", "Q2" });
		ChartScriptBuilder.changeSeriesXValue2(0, "Sheet1!A1:A2");
		ChartScriptBuilder.removeSeries(2);
		assertEquals("ActiveChart.getSeriesCollection().addSeries();\n"
				+ "ActiveChart.getSeriesCollection().changeSeriesName(1,\"Sales\");\n"
				+ "ActiveChart.getSeriesCollection().changeSeriesYValue(1,new double[]{1.5,2.0});\n"
				+ "ActiveChart.getSeriesCollection().setCategoryLabel(new String[]{\"Q1\",\"Q2\"});\n"
				+ "ActiveChart.getSeriesCollection().changeSeriesXValue(0,\"Sheet1!A1:A2\");\n"
				+ "ActiveChart.getSeriesCollection().remove(2);\n"
				+ "ActiveChart.refresh();\n", ChartScriptBuilder.takeScript());
		// An empty queue yields no refresh line at all.
		assertEquals("", ChartScriptBuilder.takeScript(), "taking the script starts a new batch");
	}

	@Test
	void valueArraysAndRangesForEveryAxis() {
		ChartScriptBuilder.clearScript();
		ChartScriptBuilder.changeSeriesZValues(0, new double[] { 3.0 });
		ChartScriptBuilder.changeSeriesXValues(2, new String[] { "a", "b" });
		// Range strings go out quoted, the same statement name serving both the array and the
		// range forms.
		ChartScriptBuilder.changeSeriesZValue2(1, "B1:B3");
		ChartScriptBuilder.changeSeriesYValue2(1, "C1:C3");
		// Setting a name from a cell reference emits changeSeriesName_v.
		ChartScriptBuilder.changeSeriesNameByValue(1, "D1");
		ChartScriptBuilder.setCategoryLabel2("E1:E3");
		String s = ChartScriptBuilder.takeScript();
		// Only the start is compared because takeScript appends the refresh line after these
		// edits.
		assertTrue(s.startsWith("ActiveChart.getSeriesCollection().changeSeriesZValue(0,new double[]{3.0});\n"
				+ "ActiveChart.getSeriesCollection().changeSeriesXValue(2,new String[]{\"a\",\"b\"});\n"
				+ "ActiveChart.getSeriesCollection().changeSeriesZValue(1,\"B1:B3\");\n"
				+ "ActiveChart.getSeriesCollection().changeSeriesYValue(1,\"C1:C3\");\n"
				+ "ActiveChart.getSeriesCollection().changeSeriesName_v(1,\"D1\");\n"
				+ "ActiveChart.getSeriesCollection().setCategoryLabel(\"E1:E3\");\n"), s);
		ChartScriptBuilder.addSeries2();
		ChartScriptBuilder.clearScript();
		assertEquals("", ChartScriptBuilder.takeScript(), "clear drops queued edits");
	}
}
