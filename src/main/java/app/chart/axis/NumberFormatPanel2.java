/*
 * Task-pane panel for editing the number format of a chart axis. A toggle button shows or hides a
 * NumberFormatPanel editor inside a scrolling content panel. updateFromInfo picks an axis of the
 * selected chart by type code and loads its format into the editor. Toggling calls
 * updateVisibility and then doLayout. formatChanged writes editor differences back into formatInfo
 * and commits them as a chart edit; it reads formatInfo, which only updateFromInfo sets, so
 * updateFromInfo must have run first.
 */
package app.chart.axis;
import ui.LayoutMetrics;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import emo.interfaces.spreadsheet.SheetLifecycle;
import emo.system.AppContext2;
import app.chart.data.BorderEditor;
import app.format2.CellStyle2;
import app.format2.FormatSettings;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.fill2.UiState;
import app.shape.picture.ui.ToggleButton;
import app.shape.picture.ui.ScrollPane;
import doc.edit.ShapeEditor;
import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartHelper;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import app.chart.edit.ChartEditAction;
import emo.interfaces.spreadsheet.SpreadsheetView;

public class NumberFormatPanel2 extends EPanel implements ITaskPanel, ActionListener,SheetLifecycle{
	private AppContext2 host;
	private JScrollPane scrollPane;
	private EPanel contentPanel;
	private ObjectTaskPane hostView;
	private ToggleButton numberToggle;       	
	private NumberFormatPanel formatEditor;
	private int contentWidth;
	private ShapeEditor chartObject;
	private AxisDescriptor chartElement;
	/**
	 * Reset to false on each formatChanged pass that gets past the selection check, and set true
	 * once any format field differs.
	 */
	private Boolean changed;
	/**
	 * Set by updateFromInfo from the AxisSettings it receives, cast to AdjustableSettings;
	 * formatChanged dereferences it without a null check.
	 */
	private AdjustableSettings formatInfo;
	
	public NumberFormatPanel2(AppContext2 host,ObjectTaskPane hostView){
		this.host = host;
		this.hostView = hostView;
		initLayout();
	}
		
	/**
	 * 初始化布局组件
	 */
	private void initLayout(){
		int left = LayoutMetrics.leftMargin;
		int top = LayoutMetrics.topMargin;
		contentPanel = new EPanel();
		// The content panel is placed at the layout margins and then wrapped in the scroll pane,
		// which is also added to this panel.
		contentPanel.added(this, left, top);
		
		scrollPane = new ScrollPane(contentPanel);
        this.add(scrollPane);
    	EBeanUtilities.setBounds(scrollPane, contentPanel, left, top, scrollPane.getWidth(), scrollPane.getHeight());
		
		// initLayout runs only from the constructor, so these null checks always create the toggle
		// and editor once; the toggle reports clicks to actionPerformed.
		if(numberToggle == null){
			numberToggle = new ToggleButton("数字", null, false);
		}
		numberToggle.setActive(true);
		numberToggle.addActionListener(this);
		numberToggle.added(contentPanel, 0, 0);
		
        if (formatEditor == null) {
            // The editor is bound to the sheet view of the active pane at construction time.
            formatEditor = new NumberFormatPanel(this, host.getMainControl().getActivePane().getSheetView(), hostView);
            formatEditor.setChangeListener(this);
        }				
	}
	
	/**
	 * Type codes map to axes: 0 is category axis 0, 1 is axis 0, 2 is category axis 1, 3 is axis
	 * 1, 4 is series axis 0. Any other code returns early with formatInfo and chartObject already
	 * replaced.
	 */
	public void updateFromInfo(AxisSettings info,int type){
		this.formatInfo = (AdjustableSettings) info;
		// The shared underline flag, written by updateVisibility, restores the expanded state when
		// the panel is refilled.
		if (UiState.isUnderlined()) {
			numberToggle.setSelected(true);
		}
		chartObject = ChartUtils.getSelectedChart(this.host);
		ChartControl activeChart = (ChartControl)this.chartObject;
		switch (type)
        {
            case 0x0:
                this.chartElement = activeChart.getAuxHandles().getCategoryAxis(0);
                break;
            case 0x1:
                this.chartElement = activeChart.getAuxHandles().getAxis(0);
                break;
            case 0x2:
                this.chartElement = activeChart.getAuxHandles().getCategoryAxis(1);
                break;
            case 0x3:
                this.chartElement = activeChart.getAuxHandles().getAxis(1);
                break;
            case 0x4:
            	this.chartElement = activeChart.getAuxHandles().getSeriesAxis(0);
                break;
            default: 
            	return;
        }
		
		if (this.chartElement == null) {
			return;
		}
		FormatSettings numberInfo = new FormatSettings(this.host);
		numberInfo.setWeight(info.getFormatCategory());
		numberInfo.setLabel(info.getFormatCode());
		FormatSettings sourceInfo = new FormatSettings(this.host);
		// The first flag is true for types 1 and 3 (the getAxis cases), the second for types 0 and
		// 1 (index 0); for example, type 2 passes false, false and type 3 passes true, false.
		CellStyle2 style = BorderEditor.getCellRange(info.ownerDocument, info.ownerChartIndex,
				(type == 0x1 || type == 0x3), (type == 0x1 || type == 0x0));
		if (style != null) {
			sourceInfo.setWeight(style.weight);
			sourceInfo.setLabel(style.label);
		} else {
			sourceInfo.setWeight(0);
			sourceInfo.setLabel(null);
		}
		boolean isDirty = BorderEditor.isSourceFormatLinked(info.ownerDocument, info.ownerChartIndex,
				(type == 0x1 || type == 0x3), (type == 0x1 || type == 0x0), -1,
				false, false);
		// isDirty ends up true only when the format is not source-linked and the axis is not the
		// series axis.
		isDirty = (!isDirty) && type != 0x4;
		int v = CommonKit.read(info.ownerDocument,info.ownerChartIndex, 131072, type, 25);
		// In that case a read result of -1 forces the category weight given to the editor to -1.
		if (isDirty && v == -1) {
			numberInfo.setWeight(-1);
		}
		if (formatEditor != null) {
			// The listener is removed around setFormat and re-added afterwards, so that loading
			// values is not handled as a user edit.
			formatEditor.clearChangeListener(this);
			formatEditor.setFormat(info, numberInfo, info.isSourceLinked(), false);
			formatEditor.setChangeListener(this);
		}	
		updateVisibility();
	}

	@Override
	public void doLayout(){
		contentPanel.setSize(this.hostView.getWidth(),getHeight());
		scrollPane.setSize(contentPanel.getWidth() - LayoutMetrics.horizontalInset, contentPanel.getHeight() - LayoutMetrics.verticalInset);
		contentWidth = contentPanel.getWidth() - LayoutMetrics.scrollBarWidth;
		int x = 0;
		int y = 0;
		int w = 0;
		int h = 0;		
		// Expanded and collapsed states choose DPI-scaled sizes of 263 by 283 or 72 by 92.
		if (numberToggle.isSelected()) {
			w = UIConstants.DPIAdjust(263);
			h = UIConstants.DPIAdjust(283);
		}
		else {
			w = UIConstants.DPIAdjust(72);
			h = UIConstants.DPIAdjust(92);
		}
		// The width is at least h: a collapsed panel 60 pixels wide with h of 92 (at unscaled DPI)
		// is laid out at 92.
		int panelWidth = (contentPanel.getWidth() <= h) ? h : contentPanel.getWidth();
		formatEditor.layoutForWidth(panelWidth);
		// Expanded height follows the editor; collapsed height is the top margin plus one toggle
		// row.
		int panelHeight = (numberToggle.isSelected()) ? formatEditor.getPreferredHeight()
					: LayoutMetrics.topMargin + SizeConstants.metric13;
		
		this.scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // When content is at least as tall as the panel, the scroll-bar width is subtracted from
        // the preferred width.
        int preferredWidth = (panelHeight >= contentPanel.getHeight()) ? w - LayoutMetrics.scrollBarWidth : w;
        contentPanel.setSize(panelWidth, panelHeight);
        contentPanel.setPreferredSize(new Dimension(preferredWidth, panelHeight));
        this.resizeToggle(panelWidth);
	}
	
   public void resizeToggle(int panelWidth)
    {
     	// Toggle width is the scaled panel width minus a scaled 46.
     	int width = UIConstants.DPIAdjust(panelWidth) - UIConstants.DPIAdjust(46);
     	this.numberToggle.setSize(width, SizeConstants.metric13);
    }
	
	/**
	 * 更新视图
	 */
	private void updateVisibility() {
		int x = 0;
		int y = 0;
		int width = contentWidth;
		int height = SizeConstants.metric13;
		// contentWidth comes from doLayout, so before the first layout the toggle gets zero width.
		EBeanUtilities.setBounds(numberToggle, contentPanel, x, y, width, height);
		if (numberToggle.isSelected()) {
			// Recorded so the next updateFromInfo reselects the toggle.
			UiState.setUnderlined(true);
			EBeanUtilities.added(formatEditor, contentPanel, x, y,contentPanel.getWidth(), formatEditor.getPreferredHeight());
			y += formatEditor.getHeight() - SizeConstants.metric13;
		} else {
			UiState.setUnderlined(false);
			contentPanel.remove(formatEditor);
		}
		// Refreshes the panel after the editor has been added or removed.
		contentPanel.updateUI();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The editor must be added or removed before doLayout measures and sizes it.
		updateVisibility();
		doLayout();
	}

	public ToggleButton getNumberToggle() {
		return numberToggle;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	public EPanel getContentPanel(){
		return this.contentPanel;
	}
	
	@Override
	public int getMinHeight(int arg0) {
		return 0;
	}

	/**
	 * Components are disabled in place, and each null check lets this run after willBeRemoved.
	 */
	public void disableAll(){
        if(this.scrollPane != null){
        	this.scrollPane.setEnabled(false);
        }
        if(this.contentPanel != null){
		this.contentPanel.setEnabled(false);
		}
		if(this.numberToggle != null){
			this.numberToggle.setEnabled(false);	
		}
		if(this.formatEditor != null){
			this.formatEditor.setEnabled(false);
		}
	}
	
	@Override
	public void willBeRemoved() {
		if(this.scrollPane != null){
        	this.scrollPane = null;
        }
        if(this.contentPanel != null){
		this.contentPanel = null;
		}
		if(this.numberToggle != null){
			this.numberToggle.removeActionListener(this);
			this.numberToggle = null;	
		}
		if(this.formatEditor != null){
			this.formatEditor =  null;
		}
		EBeanUtilities.clearComponent(this);
	}

	@Override
	public void hasBeenAdded() {
	}

	@Override
	public Object checkInfo(int index, Object value) {
		return null;
	}
	
	@Override
	public void formatChanged(){
		ChartControl control = ChartAccess.getChartViewWith(host, false, true);
		if (control != null) {
			SpreadsheetView view = control.document.getBinder().getActiveSheet();
			// Nothing is edited while the active sheet has a shape selected and bit 0x2000 of its
			// protection flags is clear.
			if (view != null && view.getActiveSheet() != null
					&& view.getActiveSheet()
							.isShapeSelected()
					&& (view.getActiveSheet()
							.getProtectionFlags() & 0x2000) == 0) {
				return;
			}
			// The edit action is created before formatInfo is modified.
			ChartEditAction edit = ChartActions
					.createEditAction(control, false,
							new int[] { control.chartIndex });
			this.changed = false;
			// Assumes the editor's format code is non-null; a category of -1 is stored as the
			// general format.
			if (!(formatEditor.getFormatCode()).equals(formatInfo.getFormatCode()) || formatEditor.getCategory() != formatInfo.formatCategory) {
				formatInfo.setFormatCategory(formatEditor.getCategory());
				formatInfo.setFormatCode(formatEditor.getFormatCode());
				formatInfo.setGeneral(formatEditor.getCategory() == -1);
				// The link flag is copied here only when the editor is not indeterminate.
				if(!formatEditor.isIndeterminate())
					formatInfo.setSourceLinked(formatEditor.isLinked());
				formatInfo.setGeneral(formatEditor.getCategory() == -1);
				formatInfo.setIndeterminate(formatEditor.isIndeterminate());
				changed = true;
			}
			// Catches a link change even when the code and category are unchanged.
			if (formatInfo.isSourceLinked() != formatEditor.isLinked()) {
				formatInfo.setSourceLinked(formatEditor.isLinked());
				changed = true;
			}
			// Only editable, changed settings are committed, through one of three routes:
			// chart-selection mode, drawing layer with the sheet path and selected indices, or an
			// undoable edit on the shape mediator.
			if (formatInfo.isEditable() && changed) {
				if (ChartUtils.isChartSelectionKind()) {
					ChartHelper
							.commitChartEdit(
									control.getSurface(),
									control.getOwnerObject(),
									edit, "更改设置格式");
				} else if (control.isDrawingLayer()) {
					SheetFormulaUtil.applyFormula(control.getSurface(), edit, "更改设置格式", view.getPath(), view.getSelectedIndices(), true, true, true);
				}else {
					control.getSurface().getShapeMediator().fireUndoableEditUpdate(edit, "更改设置格式");
				}
				if (formatInfo.isSourceLinked()) {
					// A linked format makes the host task pane rebuild its panels.
					this.hostView.rebuildPanels();
				}
				// The chart's document is marked modified and its view refreshed after the commit.
				CommonKit.setModified(
						control.document, control.chartIndex,
								true);
				control.document.getBinder().refreshView();
			}
		}
	}
}
