package vba.excel;

import app.api.chart.ChartFrame;
import vba.office.OfficeBaseImpl;

/**
 * The floor of a three-dimensional chart, as Chart.getFloor hands it out: the chart it belongs to.
 */
public class Floor extends OfficeBaseImpl {

	private ChartFrame mChart;

	public Floor(Object application, Object parent, ChartFrame chart) {
		super(application, parent);
		mChart = chart;
	}
}
