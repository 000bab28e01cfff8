/*
 * Shows the visible series of a chart in a list and lets the user move the selected one up or
 * down. loadSeriesNames fills seriesIds and seriesNames in parallel, so list position i always
 * names series seriesIds[i]; buildUi, refresh and each move call it before updating the list. A
 * move swaps one stored value between two neighbouring series through CommonKit, marks the chart
 * modified, reloads the list and asks the owner to redraw its preview. valueChanged enables only
 * the buttons whose move stays inside the list.
 */
package app.chart.axis;
import ui.LayoutMetrics;
import ui.UiMetrics;

import app.chart.data.BorderEditor;
import app.chart.data.ChartUtil;

import game.commonkit.CommonKit;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SeriesOrderPanel2 extends EPanel implements ListSelectionListener, ActionListener {
	private EList seriesList;
	private EButton upButton, downButton;
	private EDialog dialog;
	private DefaultComboBoxModel listModel;
	/**
	 * Id of the series the panel was opened for; loadSeriesNames uses it as a key for its first
	 * read, and findSelectedIndex and refresh look it up in seriesIds.
	 */
	int seriesType = 0;
	private int[] seriesIds;
	private AxisSettings owner;
	private String[] seriesNames;
	int selectedIndex = 0;

	public SeriesOrderPanel2(EDialog dialog, int seriesType, AxisSettings owner) {
		setLayout(null);
		setBorder(null);
		this.dialog = dialog;
		this.seriesType = seriesType;
		this.owner = owner;
		buildUi();
	}

	private void buildUi() {
		loadSeriesNames();

		ELabel label = new ELabel("\u7CFB\u5217\u6B21\u5E8F(S):", 'S');
		listModel = new DefaultComboBoxModel(seriesNames);
		seriesList = new EList(listModel, LayoutMetrics.listWidth,
				LayoutMetrics.listHeight, true);
		seriesList.added(this, UiMetrics.ChartLayoutMetrics.seriesOrderTab.listX,
				UiMetrics.ChartLayoutMetrics.seriesOrderTab.listY, label, -1, dialog);
		seriesList.addListSelectionListener(this);

		upButton = new EButton("\u4E0A\u79FB(U)", 'U', this,
				UiMetrics.ChartLayoutMetrics.seriesOrderTab.buttonX,
				UiMetrics.ChartLayoutMetrics.seriesOrderTab.listY + LayoutMetrics.rowHeight,
				0, dialog);
		upButton.addActionListener(this);

		downButton = new EButton("\u4E0B\u79FB(D)", 'D',
				this, UiMetrics.ChartLayoutMetrics.seriesOrderTab.buttonX,
				UiMetrics.ChartLayoutMetrics.seriesOrderTab.listY + upButton.getHeight()
						+ LayoutMetrics.rowHeight + LayoutMetrics.buttonGap,
				0, dialog);
		downButton.addActionListener(this);

		if (seriesNames.length == 1) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
		if (selectedIndex == 0)
			upButton.setEnabled(false);

		// findSelectedIndex returns -1 when seriesType is not among the visible ids.
		selectedIndex = findSelectedIndex();
		seriesList.setSelectedIndex(selectedIndex);
		seriesList.ensureIndexIsVisible(selectedIndex);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		selectedIndex = seriesList.getSelectedIndex();
		if (selectedIndex < 0)
			return;
		// Any source other than upButton is treated as a move down.
		boolean isUp = source.equals(upButton) ? true : false;

		// swap the order attribute of the selected series and its neighbour
		if (isUp) {
			int seriesIndex = CommonKit.read(owner.book, owner.chartIndex, 655360,
					seriesIds[selectedIndex - 1], 16244);
			int seriesIndex2 = CommonKit.read(owner.book, owner.chartIndex, 655360,
					seriesIds[selectedIndex], 16244);
			CommonKit.setSubValue(owner.book,
					owner.chartIndex, 655360, seriesIds[selectedIndex], 16244,
					seriesIndex);
			CommonKit.setSubValue(owner.book,  owner.chartIndex,
					655360, seriesIds[selectedIndex - 1], 16244,
					seriesIndex2);
		} else {
			int seriesIndex = CommonKit.read(owner.book, owner.chartIndex, 655360,
					seriesIds[selectedIndex], 16244);
			int seriesIndex2 = CommonKit.read(owner.book, owner.chartIndex, 655360,
					seriesIds[selectedIndex + 1], 16244);
			CommonKit.setSubValue(owner.book, owner.chartIndex, 655360,
					seriesIds[selectedIndex], 16244, seriesIndex2);
			CommonKit.setSubValue(owner.book, owner.chartIndex, 655360,
					seriesIds[selectedIndex + 1], 16244, seriesIndex);
		}
		CommonKit.setModified(owner.book, owner.chartIndex, true);
		// The list is rebuilt from the chart, then the selection moves one step in the direction
		// of the move, e.g. from 2 to 1 after moving up.
		loadSeriesNames();
		seriesList.setListData(seriesNames);
		seriesList.setSelectedIndex(isUp ? (selectedIndex - 1) : (selectedIndex + 1));
		seriesList.ensureIndexIsVisible(isUp ? (selectedIndex - 1) : (selectedIndex + 1));
		owner.refreshPreview();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// With three series, index 0 enables only down, index 2 only up, and index 1 both; a
		// single series disables both.
		if (seriesNames.length > 1) {
			int index = seriesList.getSelectedIndex();
			if (index == 0) {
				upButton.setEnabled(false);
				downButton.setEnabled(true);
			} else if (index == seriesIds.length - 1) {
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

	private void loadSeriesNames() {
		int serType = CommonKit.read(owner.book, owner.chartIndex, 655360, seriesType,
				16242);
		seriesIds = ChartUtil.getVisibleIds(owner.book, owner.chartIndex, serType);
		int count = seriesIds.length;
		seriesNames = new String[count];
		for (int i = 0; i < count; i++) {
			seriesNames[i] = BorderEditor.getLabelText(owner.book, owner.chartIndex,
					seriesIds[i]);
		}
	}

	protected void refresh() {
		loadSeriesNames();
		seriesList.setListData(seriesNames);
		int count = seriesNames.length;
		if (count == 1) {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}

		// If seriesType is not found, selectedIndex keeps its previous value.
		for (int i = 0; i < count; i++) {
			if (seriesType == seriesIds[i]) {
				selectedIndex = i;
				break;
			}
		}
		seriesList.setSelectedIndex(selectedIndex);
	}

	public int findSelectedIndex() {
		int count = seriesIds.length;
		for (int i = 0; i < count; i++) {
			if (seriesIds[i] == seriesType)
				return i;
		}
		return -1;
	}

	/**
	 * Nulls owner and dialog after detaching listeners, so later events cannot reach the chart.
	 */
	public void dispose() {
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
		owner = null;
		if (seriesNames != null) {
			int count = seriesNames.length;
			for (int i = 0; i < count; i++) {
				if (seriesNames[i] != null)
					seriesNames[i] = null;
			}

		}

		dialog = null;
	}
}
