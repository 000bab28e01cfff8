package app.api.chart;

import java.util.EventListener;

import app.view.event.ChartEvent;

/**
 * Listens to the changes of a chart control.
 */
public interface ChartListener extends EventListener {
	void chartChanged(ChartEvent event);
}
