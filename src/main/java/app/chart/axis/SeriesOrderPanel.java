/*
 * Lists the series that share the current series' group, in their stored order, and moves the
 * selected one up or down. setInfo records the series and settings, then rebuilds. loadNames fills
 * orderIndices (series ids) and seriesNames (labels) as parallel arrays. Each button press calls
 * actionPerformed, which calls swapSeries to exchange value 16244 between the selected series and
 * its neighbour in the document. Afterwards actionPerformed reloads the names and keeps the moved
 * series selected. valueChanged enables each button according to the selected row.
 */
package app.chart.axis;

import ui.LayoutMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import emo.chart.dialog.wizard.ChartWizardUtil;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionManager;
import emo.system.AppContext2;
import ui.ChartLayoutMetrics;
import metrics.chart.SeriesOrderSizes;

public class SeriesOrderPanel extends EPanel implements ListSelectionListener, ActionListener, ITaskPanel {

	/**
	 * Id of the series the panel was opened for; findIndex returns its row in orderIndices.
	 */
	int seriesIndex;

	private EList seriesList;

	private EButton upButton;

	private EButton downButton;

	private EPanel parent;

	private DefaultComboBoxModel listModel;

	/**
	 * Row in the list, used to index orderIndices; it is -1 when nothing is selected.
	 */
	int selectedPosition;

	private int[] orderIndices;

	private AxisSettings info;

	private String[] seriesNames;

	private AppContext2 context;

	public SeriesOrderPanel(EPanel parent, AppContext2 aContext) {
		this.setLayout(null);
		this.setBorder(null);
		this.parent = parent;
		context = aContext;
	}

	/**
	 * Requires info and seriesIndex to be set; loadNames must run first because the list model is
	 * built from seriesNames.
	 */
	private void rebuild() {
		loadNames();
		int lch = ChartLayoutMetrics.LIST_X;
		int lcv = LayoutMetrics.TOP;
		listModel = new DefaultComboBoxModel(seriesNames);
		seriesList = new EList(listModel, SeriesOrderSizes.LIST_WIDTH, SeriesOrderSizes.LIST_HEIGHT, true);
		seriesList.added(this, lch, lcv);
		seriesList.addListSelectionListener(this);

		upButton = new EButton("\u4e0a\u79fb(U)", 'U', this, SeriesOrderSizes.BUTTON_X + ChartLayoutMetrics.BAR_SIZE,
				LayoutMetrics.TOP, 0, null);
		upButton.addActionListener(this);
		downButton = new EButton("\u4e0b\u79fb(D)", 'D', this, SeriesOrderSizes.BUTTON_X + ChartLayoutMetrics.BAR_SIZE,
				LayoutMetrics.TOP + upButton.getHeight() + LayoutMetrics.BUTTON_GAP, 0, null);
		downButton.addActionListener(this);

		// ElementStyle settings disable the list and both buttons and skip selecting a row.
		if (info instanceof ElementStyle) {
			seriesList.setEnabled(false);
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		} else {
			seriesList.setEnabled(true);
			upButton.setEnabled(true);
			downButton.setEnabled(true);
			int count = seriesNames.length;
			selectedPosition = seriesList.getSelectedIndex();
			if (count == 1) {
				upButton.setEnabled(false);
				downButton.setEnabled(false);
			} else {
				upButton.setEnabled(true);
				downButton.setEnabled(true);
			}
			if (selectedPosition == 0) {
				upButton.setEnabled(false);
			} else {
				upButton.setEnabled(true);
			}

			// When seriesIndex is not among the visible ids this is -1, and no row ends up
			// selected.
			selectedPosition = findIndex();
			seriesList.setSelectedIndex(selectedPosition);
			seriesList.ensureIndexIsVisible(selectedPosition);
		}
	}

	/**
	 * Must run before resize or any button press, because the list and buttons are created in
	 * rebuild.
	 */
	public void setInfo(AxisSettings settings, int index) {
		seriesIndex = index;
		info = settings;
		this.removeAll();
		rebuild();
	}

	/**
	 * Width is at least the parent's width. In unscaled units, width 300 gives a list 151 wide and
	 * buttons at x 179, with the down button 32 below the up one.
	 */
	public void resize(int w, int h) {
		int width = (parent.getWidth() > w) ? parent.getWidth() : w;
		setSize(width, h);
		int ln = width - UIConstants.DPIAdjust(121);
		int tp = UIConstants.DPIAdjust(16);
		width = width - UIConstants.DPIAdjust(149);
		seriesList.getPane().setSize(width, UIConstants.DPIAdjust(55));

		EBeanUtilities.setBounds(upButton, this, ln, tp, UIConstants.DPIAdjust(74), UIConstants.DPIAdjust(22));
		tp = tp + UIConstants.DPIAdjust(32);
		EBeanUtilities.setBounds(downButton, this, ln, tp, UIConstants.DPIAdjust(74), UIConstants.DPIAdjust(22));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		selectedPosition = seriesList.getSelectedIndex();
		if (selectedPosition < 0) {
			return;
		}
		// Any source other than upButton is treated as a move down.
		boolean up = source.equals(upButton);
		swapSeries(up);
		loadNames();
		seriesList.setListData(seriesNames);
		// The new row comes from the position captured before the swap, so the selection follows
		// the moved series.
		seriesList.setSelectedIndex(up ? selectedPosition - 1 : selectedPosition + 1);
		seriesList.ensureIndexIsVisible(up ? selectedPosition - 1 : selectedPosition + 1);
		info.update();
	}

	/**
	 * Precondition: selectedPosition is at least 1 for up and at most length − 2 for down; the
	 * enabling in valueChanged enforces this.
	 */
	private void swapSeries(Boolean up) {
		ChartControl chart = ChartAccess.getChartViewWith(context, false, true);
		if (chart == null) {
			return;
		}

		SpreadsheetView icsv = chart.document.getBinder().getActiveSheet();
		if (icsv != null && icsv.getActiveSheet() != null && icsv.getActiveSheet().isShapeSelected()
				&& (icsv.getActiveSheet().getProtectionFlags() & 8192) == 0) {
			return;
		}

		ChartEditAction ceAction = ChartActions.createEditAction(chart, false, new int[] { chart.chartIndex });

		int group = 0;
		int current = 0;

		// 调整次序
		if (up) {
			// Exchanges the stored order values of the two rows. If rows 1 and 2 hold 4 and 7,
			// moving row 2 up gives row 2's series 4 and row 1's series 7.
			group = CommonKit.read(info.document, info.chartIndex, 655360, orderIndices[selectedPosition - 1], 16244);
			current = CommonKit.read(info.document, info.chartIndex, 655360, orderIndices[selectedPosition], 16244);
			CommonKit.setSubValue(info.document, info.chartIndex, 655360, orderIndices[selectedPosition], 16244, group);
			CommonKit.setSubValue(info.document, info.chartIndex, 655360, orderIndices[selectedPosition - 1], 16244, current);
		} else {
			current = CommonKit.read(info.document, info.chartIndex, 655360, orderIndices[selectedPosition], 16244);
			group = CommonKit.read(info.document, info.chartIndex, 655360, orderIndices[selectedPosition + 1], 16244);
			CommonKit.setSubValue(info.document, info.chartIndex, 655360, orderIndices[selectedPosition], 16244, group);
			CommonKit.setSubValue(info.document, info.chartIndex, 655360, orderIndices[selectedPosition + 1], 16244, current);
		}
		// The document is marked modified and the settings are updated even for unapplied
		// settings; undo and command-state updates happen only once applied.
		CommonKit.setModified(info.document, info.chartIndex, true);
		info.update();

		if (info.isApplied()) {
			if (ChartUtils.isChartSelectionKind()) {
				ChartHelper.commitChartEdit(chart.getSurface(), chart.getOwnerObject(), ceAction,
						"\u66f4\u6539\u7cfb\u5217\u6b21\u5e8f");
			} else if (chart.isDrawingLayer()) {
				SheetFormulaUtil.applyFormula(chart.getSurface(), ceAction, "\u66f4\u6539\u7cfb\u5217\u6b21\u5e8f",
						icsv.getPath(), icsv.getSelectedIndices(), true, true, true);
			} else {
				chart.getSurface().getMediator().fireUndoableEditUpdate(ceAction, "\u66f4\u6539\u7cfb\u5217\u6b21\u5e8f");
			}

			// Bit 8 of value -197 in block 196608, together with the first target item, decides
			// whether the order is locked; locked charts set commands 334 and 335 to state -3,
			// otherwise to 2.
			boolean hasFlag = CommonKit.isBitSet(CommonKit.read(chart.document, chart.chartIndex, 196608, -197), 8);
			SheetModel2 sdau = ChartUtil.findFirstTargetItem(chart.document, chart.chartIndex);
			boolean flag = ChartWizardUtil.isOrderLocked(hasFlag, chart.document, sdau, chart.chartIndex);
			ActionManager em = chart.getSurface().getActionManager();
			if (flag) {
				em.setEnabledState(334, -3);
				em.setEnabledState(335, -3);
			} else {
				em.setEnabledState(334, 2);
				em.setEnabledState(335, 2);
			}

			CommonKit.setModified(chart.document, chart.chartIndex, true);
			chart.document.getBinder().refreshView();

		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// The first row disables up, the last row disables down and a single series disables both;
		// focus then returns to the list.
		if (seriesNames.length > 1) {
			int edxt = seriesList.getSelectedIndex();
			if (edxt == 0) {
				upButton.setEnabled(false);
				downButton.setEnabled(true);
			} else if (edxt == orderIndices.length - 1) {
				downButton.setEnabled(false);
				upButton.setEnabled(true);
			} else {
				upButton.setEnabled(true);
				downButton.setEnabled(true);
			}
		} else {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
		seriesList.requestFocus();
	}

	private void loadNames() {

		// Value 16242 of seriesIndex names the group whose visible series are listed.
		int group = CommonKit.read(info.document, info.chartIndex, 655360, seriesIndex, 16242);
		orderIndices = ChartUtil.getVisibleIds(info.document, info.chartIndex, group);
		int count = orderIndices.length;
		seriesNames = new String[count];
		for (int index = 0; index < count; index++) {
			seriesNames[index] = BorderEditor.getLabelText(info.document, info.chartIndex, orderIndices[index]);
		}
	}

	public int findIndex() {
		int count = orderIndices.length;
		for (int index = 0; index < count; index++) {
			if (orderIndices[index] == seriesIndex) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Detaches this panel as listener before dropping the references, so the released controls no
	 * longer call back into it.
	 */
	public void clear() {
		if (upButton != null) {
			upButton.removeActionListener(this);
			upButton = null;
		}
		if (downButton != null) {
			downButton.removeActionListener(this);
			downButton = null;
		}
		if (seriesList != null) {
			seriesList.setCellRenderer(null);
			seriesList.removeListSelectionListener(this);
			seriesList = null;
		}
		if (listModel != null) {
			listModel = null;
		}
		info = null;
		if (seriesNames != null) {
			int count = seriesNames.length;
			for (int k = 0; k < count; k++) {
				if (seriesNames[k] != null) {
					seriesNames[k] = null;
				}
			}
		}
		parent = null;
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
