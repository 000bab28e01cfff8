/*
 * Connects chart editing to the toolbar listener callbacks: when toolbar info arrives it looks up
 * the current chart view and, for a chart that reports not ready, refreshes the object task pane,
 * shows the selected element name or applies defaults, and updates or resets chart effect state.
 * Clearing resets that state, visibility follows whether a chart view exists, and applying state
 * to a document clears its chart links.
 */
package app.chart;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartEffectController;
import emo.doors.Document2;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IToolbarInfo;
import emo.system.AppContext2;

import app.chart.data.BorderEditor;
import doc.edit.ToolbarListener;
import app.fill2.ObjectTaskPane;

public class ChartToolbarAction implements ToolbarListener {

	private AppContext2 app;
	private ChartControl chartModel;

	public ChartToolbarAction(AppContext2 app) {
		this.app = app;
	}

	@Override
	public void setToolbarInfo(IToolbarInfo info) {
		chartModel = ChartAccess.getChartView(app);
		if (chartModel != null && !chartModel.isReady()) {

			if (!info.isInGroup()) {
				// A non-negative fill mode takes the element-name path; a negative one applies the
				// chart defaults instead.
				if (chartModel != null && chartModel.getFillMode() >= 0) {
					if (app.getTaskPaneManager() != null) {
						ITaskPanel chartPanel = app.getTaskPaneManager().getTaskPanel(0x0043);
						if (chartPanel instanceof ObjectTaskPane) {
							((ObjectTaskPane) chartPanel).rebuildPanels();
						}
					}
					ChartEditUtil.showElementName(app, chartModel, ChartEditUtil.getElementName(chartModel,
							chartModel.getFillMode(), chartModel.getHandleSize()));
				} else {
					ChartEditUtil.applyDefault(app, chartModel);
				}
				if (app.getEditState().disabled) {
					ChartEffectController.getInstance(app).resetState2();
				} else {
					ChartEffectController.getInstance(app).updateChartState(
							chartModel);
				}
			} else {
				// Inside a group, defaults are applied with no chart while effect state still
				// follows this chart.
				ChartEditUtil.applyDefault(app, null);
				ChartEffectController.getInstance(app).updateChartState(
						chartModel);
			}

		}
	}

	@Override
	public void clearToolbar() {
		ChartEffectController.getInstance(app).resetState2();
	}

	@Override
	public boolean isToolbarVisible() {
		return ChartAccess.getChartView(app) != null;
	}

	@Override
	public void applyToolbarState(Document2 doc) {
		BorderEditor.clearChartLinks(doc);
	}
}
