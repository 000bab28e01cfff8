package app.ui.chart;

import app.view.event.ChartEvent;

/**
 * A chart event about the edit state of the chart: entering or leaving editing, or a change of
 * the edit mode.
 */
public class ChartEditEvent extends ChartEvent {
	public ChartEditEvent(Object source, int type) {
		super(source, type);
	}
}
