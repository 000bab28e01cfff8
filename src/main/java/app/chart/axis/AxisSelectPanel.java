/*
 * Shows a pair of radio buttons in a chart task pane that put the current series on the primary or
 * the secondary axis group. refresh stores the AxisSettings, empties the panel and rebuilds the
 * controls only for chart kinds it supports. The button group then calls selected, which writes
 * the chosen index into those settings. When the settings are applied, selected also edits the
 * chart document, records one undoable edit and asks the host pane to rebuild its panels. No
 * selection can arrive before a refresh has built the group, so info is always set by the time
 * selected reads it.
 */
package app.chart.axis;

import ui.LayoutMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;

import javax.swing.JComponent;

import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.fill2.ObjectTaskPane;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import ui.ChartLayoutMetrics;

public class AxisSelectPanel extends EPanel implements EButtonGroupListener, ITaskPanel {

	private EPanel axisPanel;
	private ELabel titleLabel;
	private ERadioButton primaryRadio, secondaryRadio;
	private EButtonGroup axisGroup;
	private AxisSettings info;
	private AppContext2 context;
	private ObjectTaskPane host;

	/**
	 * Only records collaborators; no controls exist until refresh calls buildControls, which also
	 * replaces axisPanel with a new inner panel.
	 */
	public AxisSelectPanel(EPanel parent, AppContext2 aContext, ObjectTaskPane aHost) {
		this.setLayout(null);
		this.setBorder(null);
		axisPanel = parent;
		context = aContext;
		host = aHost;
	}

	/**
	 * Places the label at the top, then the two radios indented one step and stacked one row step
	 * apart, inside a DPI-scaled 140×75 panel at (10,10); the group wires primaryRadio as index 0
	 * and secondaryRadio as index 1, with this panel as listener.
	 */
	private void buildControls() {
		int posX = 0;
		int posY = 0;
		axisPanel = new EPanel();
		EBeanUtilities.added(axisPanel, this, UIConstants.DPIAdjust(10), UIConstants.DPIAdjust(10),
				UIConstants.DPIAdjust(140), UIConstants.DPIAdjust(75));

		posX += ChartLayoutMetrics.LABEL_X;
		titleLabel = new ELabel("\u7cfb\u5217\u7ed8\u5236\u5728");
		titleLabel.added(axisPanel, posX, posY);

		posX += LayoutMetrics.INDENT;
		posY += ChartLayoutMetrics.ROW_TOP;
		primaryRadio = new ERadioButton("\u4e3b\u5750\u6807\u8f74(P)", false, 'P');
		EBeanUtilities.added(primaryRadio, axisPanel, posX, posY, UIConstants.DPIAdjust(140), LayoutMetrics.ROW_HEIGHT);

		posY += ChartLayoutMetrics.ROW_STEP;
		secondaryRadio = new ERadioButton("\u6b21\u5750\u6807\u8f74(S)", false, 'S');
		EBeanUtilities.added(secondaryRadio, axisPanel, posX, posY, UIConstants.DPIAdjust(140), LayoutMetrics.ROW_HEIGHT);

		axisGroup = new EButtonGroup(new ERadioButton[] { primaryRadio, secondaryRadio }, null, this);
	}

	public void refresh(AxisSettings settings) {
		this.info = settings;
		// Emptying first means an early return below leaves a blank panel rather than stale
		// controls from an earlier chart.
		this.removeAll();
		ChartControl chart = ChartAccess.getChartView(context);
		// Charts with no data, pie charts and chart types 6 and 8 get no controls at all.
		if (chart.hasNoData() || info.getChartType() == 8 || chart.isPieChart() || info.getChartType() == 6) {
			return;
		}
		buildControls();
		// Both radios end up disabled whenever origin X is 3, or when the settings do not allow a
		// secondary axis; in every other case they are enabled.
		if (!info.secondaryEnabled && chart.getOriginX() != 3
				&& (chart.getOriginY() != 2 || chart.getOriginY() != 5) || chart.getOriginX() == 3) {
			primaryRadio.setEnabled(false);
			secondaryRadio.setEnabled(false);
		} else {
			primaryRadio.setEnabled(true);
			secondaryRadio.setEnabled(true);
		}
		// The stored group is selected even when both radios are disabled, so the panel still
		// shows the current state.
		axisGroup.setSelectIndex(info.getAxisGroup());
	}

	public void resize(int ln, int tp) {
		setSize(ln, tp);
	}

	@Override
	public void selected(EButtonGroup arg0, int selected) {
		ChartControl chart = ChartAccess.getChartViewWith(context, false, true);
		if (chart == null) {
			return;
		}
		SpreadsheetView icsv = chart.document.getBinder().getActiveSheet();
		// The edit is abandoned when a sheet shape is selected and bit 8192 of the sheet's
		// protection flags is clear.
		if (icsv != null && icsv.getActiveSheet() != null && icsv.getActiveSheet().isShapeSelected()
				&& (icsv.getActiveSheet().getProtectionFlags() & 8192) == 0) {
			return;
		}
		// The edit action is built before resetAxisLabels or applyAction touch the document.
		ChartEditAction ceAction = ChartActions.createEditAction(chart, false, new int[] { chart.chartIndex });
		int org = chart.chartIndex;
		// Index 1 on an unlocked chart clears the label bits even if the settings are not yet
		// applied.
		if (selected == 1 && !chart.isAxisLocked()) {
			resetAxisLabels(chart.document, org);
		}
		info.setAxisGroup(selected);
		// For unapplied settings the choice lives only in info; the document actions, undo record
		// and refreshes below are skipped.
		if (!info.isApplied()) {
			return;
		}
		if (selected == 0 && !chart.isAxisLocked()) {
			ChartUtil.applyAction(chart.document, org, 786432, 4);
			ChartUtil.applyAction(chart.document, org, 131072, 2);
			ChartUtil.applyAction(chart.document, org, 131072, 3);
		}
		// Undo is recorded through exactly one of three paths, chosen by the kind of chart
		// selection and by whether the chart sits on a drawing layer.
		if (ChartUtils.isChartSelectionKind()) {
			ChartHelper.commitChartEdit(chart.getSurface(), chart.getOwnerObject(), ceAction,
					"\u66f4\u6539\u7cfb\u5217");
		} else if (chart.isDrawingLayer()) {
			SheetFormulaUtil.applyFormula(chart.getSurface(), ceAction, "\u66f4\u6539\u7cfb\u5217",
					icsv.getPath(), icsv.getSelectedIndices(), true, true, true);
		} else {
			chart.getSurface().getMediator().fireUndoableEditUpdate(ceAction, "\u66f4\u6539\u7cfb\u5217");
		}

		if (chart.getOriginX() != 3) {
			chart.getAuxHandles().refresh();
		}
		ChartEditUtil.showElementName(chart.getSurface(), chart,
				ChartEditUtil.getElementName(chart, chart.getFillMode(), chart.getHandleSize()));
		host.rebuildPanels();
		CommonKit.setModified(chart.document, chart.chartIndex, true);
		chart.document.getBinder().refreshView();

	}

	/**
	 * For entries 3 and then 2 of block 131072, attribute -140 is read and, only when bit 7 is
	 * set, a style is written back under the same index with bit 7 cleared; entries whose bit is
	 * already clear are left untouched.
	 */
	public void resetAxisLabels(DoorData ud, int org) {
		int value = CommonKit.read(ud, org, 131072, 3, 29, -140);
		boolean flag = CommonKit.isBitSet(value, 7);
		int index = CommonKit.read(ud, org, 131072, 3, 29);
		if (flag) {
			CommonKit.setSubValue(ud, org, 131072, 3, 29,
					CommonKit.setStyleAttr(ud, 268435489, index, -140, CommonKit.setBit(value, false, 7)));
		}
		value = CommonKit.read(ud, org, 131072, 2, 29, -140);
		flag = CommonKit.isBitSet(value, 7);
		index = CommonKit.read(ud, org, 131072, 2, 29);
		if (flag) {
			CommonKit.setSubValue(ud, org, 131072, 2, 29,
					CommonKit.setStyleAttr(ud, 268435489, index, -140, CommonKit.setBit(value, false, 7)));
		}
	}

	/**
	 * Called from willBeRemoved; it drops the references the panel holds.
	 */
	public void clear() {
		if (axisPanel != null) {
			axisPanel = null;
		}
		primaryRadio = null;
		primaryRadio = null;
		axisPanel = null;
		axisGroup = null;
		info = null;
	}

	public JComponent getComponent() {
		return null;
	}

	public int getMinHeight(int w) {
		return 0;
	}

	public void willBeRemoved() {
		clear();
	}

	public void hasBeenAdded() {
	}

	public Object checkInfo(int i, Object o) {
		return null;
	}

}
