package vba.excel;

import emo.chart.control.AuxHandleSet;
import vba.office.OfficeBaseImpl;

/**
 * Plot area wrapper: the chart's plot (its bounds, axes and series handles) that Chart hands over
 * when the plot area is first asked for; Border reads it to reach the plot's line.
 */
public class PlotArea extends OfficeBaseImpl {

	AuxHandleSet mChartArea;

	public PlotArea(Object application, Object parent, AuxHandleSet plot) {
		super(application, parent);
		mChartArea = plot;
	}

	public AuxHandleSet getmChartArea() {
		return mChartArea;
	}
}
