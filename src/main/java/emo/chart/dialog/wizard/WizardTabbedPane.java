/*
 * A two-tab pane for the chart wizard: tab 0 selects the data range and tab 1 selects a chart
 * template. Switching tabs is checked in checkTabChange. Leaving the data tab requires a changed
 * range, and leaving the template tab requires a successful commit; otherwise the selection is
 * forced back to currentTab. activateTab refreshes whichever tab becomes current. The static
 * lastSelectedTab sets which tab a new pane opens on, and release detaches the listener before
 * freeing the tabs.
 */
package emo.chart.dialog.wizard;

import emo.chart.control.ChartAccess;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import app.office.labels.ChartDialogLabels;

import ui.chart.ChartLayoutMetrics2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class WizardTabbedPane extends ETabbedPane implements ChangeListener {
	
	/**
	 * 记录上次选中的tab
	 */
	private static int lastSelectedTab;
	/**
	 * Index of the tab that last passed validation; a failed switch reverts the selection to this
	 * index.
	 */
	private int currentTab;
	private ChartWizardDialog wizardDialog;
	
	private DataRangePanel firstTab;
	private TemplateHelper secondTab;
	
	private boolean revertEnabled = true;
	
	public WizardTabbedPane(EDialog owner) {
		setPreferredSize(new Dimension(ChartLayoutMetrics2.TAB_WIDTH, ChartLayoutMetrics2.TAB_HEIGHT));
		//设置字号
		setFont(UIConstants.FONT);
		
		wizardDialog = (ChartWizardDialog) owner;
		
		firstTab = new DataRangePanel(wizardDialog); //选择数据
		firstTab.setOpaque(false);
		secondTab = new TemplateHelper(wizardDialog); //图表模板
		secondTab.setOpaque(false);
		
		add(ChartDialogLabels.dataRangeLabels[0], firstTab);
		add(ChartDialogLabels.seriesDialogLabels[0], secondTab);
		//上次选中的tab
		setSelectedIndex(lastSelectedTab);
		// The initial tab is selected and refreshed before the change listener is added, so this
		// setup does not run checkTabChange.
		activateTab(lastSelectedTab);
		currentTab = lastSelectedTab;

		addChangeListener(this);
	}
	
	public void stateChanged(ChangeEvent event) {
		transferFocusUpCycle();
		// When the model's part indexes hold, the tab switch skips validation and just refreshes
		// the tab by its component type.
		if (!wizardDialog.getModel().chartInfo.getPartIndexes()) {
			checkTabChange();
		} else {  //切换的tab
			if (getSelectedComponent() instanceof TemplateHelper) {
				activateTab(1);
			} else if (getSelectedComponent() instanceof DataRangePanel) {
				activateTab(0);
			}
		}
	}

	/**
	 * Shared between validateCurrentTab and checkTabChange; it is set to false before a revert so
	 * the nested change event activates nothing.
	 */
	private boolean tabValid;

	@Override
	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		// Runs after Swing handles the click, which may have switched tabs. The range editor gets
		// focus only once per switch into tab 0, and leaving tab 0 lets the range panel clear an
		// empty entry.
		if (currentTab == 0) {
			if (pendingFocus) {
				firstTab.getRangeField().editor.selectAll();
				firstTab.getRangeField().editor.requestFocus();
				pendingFocus = false;
			}
		} else {
			firstTab.clearIfEmpty();
		}
	}

	protected boolean validateCurrentTab() { 
		tabValid = true;
		if (currentTab == 0) { //数据区域
			tabValid = firstTab.isRangeChanged();
		} else { //图表模板
			tabValid = secondTab.commitPending();
		}
		return tabValid;
	}
	
	protected Component getCurrentEditor() {
		return firstTab.getRangeField().editor;
	}
	
	protected DataRangePanel getFirstTab() {
		return firstTab;
	}

	private boolean pendingFocus;
	protected void checkTabChange() {
		if (getSelectedIndex() == 0) {
			pendingFocus = true;
		}
		// While the wizard is starting, the template tab can open only if the range changed;
		// otherwise index 0 is selected again, which re-enters through stateChanged.
		if (wizardDialog.getModel().isStarting()) {
			if (getSelectedIndex() == 0) {  //数据区域
				activateTab(0);
				currentTab = 0;
				lastSelectedTab = 0;
				firstTab.getRangeField().editor.selectAll();
				firstTab.getRangeField().editor.requestFocus();
			} else {  //图表模板
				if (firstTab.isRangeChanged()) {
					activateTab(1);
					currentTab = 1;
					wizardDialog.requestFocus();
					requestFocus();
				} else {
					setSelectedIndex(0);
				}
			}
			return;
		}
		
		// setSelectedIndex fires stateChanged synchronously, so revertEnabled is cleared around
		// the revert. The nested call then skips validation, and because tabValid is already false
		// it does nothing.
		if (revertEnabled) {
			if (currentTab == 0) {  //从数据区域切换到图表模板,判断当前数据是否变动
				if (firstTab.isRangeChanged()) { //与上次数据区域发生变化则切换
					tabValid = true;
				} else {  //没变动则不切换
					tabValid = false;
					revertEnabled = false;
					setSelectedIndex(currentTab);
					revertEnabled = true;
				}
			} else {
				if (!secondTab.commitPending()) {
					tabValid = false;
					revertEnabled = false;
					setSelectedIndex(currentTab);
					revertEnabled = true;
				} else {
					tabValid = true;
				}
			}
		}
		revertEnabled = true;
		if (tabValid) {  //如果校验成功
			int current = getSelectedIndex();
			activateTab(current);
			currentTab = current;
			if (current == 0) { //将焦点设置到数据区域编辑框
				firstTab.getRangeField().editor.selectAll();
				firstTab.getRangeField().editor.requestFocus();
			} else {
				wizardDialog.requestFocus();
				requestFocus();
				wizardDialog.requestFocus();
				requestFocus();
			}
		}
	}
	
	/**
	 * Tab 0 reloads the range from the model; tab 1 refreshes the templates and selects the first
	 * row. Any other index is ignored.
	 */
	private void activateTab(int tabIndex) {
		switch (tabIndex) {
		case 0:
			//更新数据区域的内容，依靠当前的选中数据内容
			firstTab.refreshFromModel();
			firstTab.setVisible(true);
			break;
		case 1:
			secondTab.refresh(0);
			secondTab.selectRow(0);
			break;
		default:
			break;
		}
	}
	/**
	 * Chooses the chart surface when the chart is not on a drawing layer, otherwise the sheet's
	 * edit-panel context when its model is not a SheetModel2, and marks that chart context
	 * inactive. Any exception is discarded so release can continue.
	 */
	private void refreshChart() {
		try {
			AppContext2 app = null;
			if (wizardDialog != null && wizardDialog.getModel() != null) {
				if (wizardDialog.getModel().chartControl != null
						&& !wizardDialog.getModel().chartControl.isDrawingLayer()) {
					app = wizardDialog.getModel().chartControl.getSurface();
				} else if (wizardDialog.getModel().sheetDoc != null
						&& !(wizardDialog.getModel().sheetDoc.getSheetModel() instanceof SheetModel2)
						&& wizardDialog.getModel().sheetDoc.getEditPanel() != null) {
					app = wizardDialog.getModel().sheetDoc.getEditPanel().getContext();
				}
				if (app != null) {
					ChartAccess.setActiveState(app, false);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// The listener is removed first, so the selection changes from removeAll below do not
		// reach stateChanged after the tabs are nulled.
		removeChangeListener(this);
		// 释放选择数据选项卡
		if (firstTab != null) {
			refreshChart();
			firstTab.release();
			firstTab = null;
		}
		// 释放图形模板选项卡
		if (secondTab != null) {
			secondTab.dispose();
			secondTab = null;
		}
		removeAll();
		wizardDialog = null;
	}
}
