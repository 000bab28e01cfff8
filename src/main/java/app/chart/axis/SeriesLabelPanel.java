/*
 * Lays out a scrollable task pane with two collapsible sections. The series-options toggle holds
 * an AxisSelectPanel and a ChartOptionPanel, and the series-order toggle holds a SeriesOrderPanel.
 * setTaskInfo binds the chart settings to each sub panel and then calls updateVisibility. That
 * method attaches sub panels according to the chart kind, subtype, combination state and pie
 * state, and records seriesHeight, seriesWidth and orderHeight. doLayout reads those fields to
 * size the sub panels, toggles and content area, so it runs after updateVisibility on each toggle
 * click. The UiState highlighted and editing flags keep each section's expanded state between
 * loads. setTaskInfo must be called before any toggle click, because updateVisibility reads
 * taskInfo and chartObject.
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

import emo.system.AppContext2;
import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.fill2.UiState;
import app.chart.data.ChartUtil;
import app.shape.picture.ui.ToggleButton;
import app.shape.picture.ui.ScrollPane;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;

public class SeriesLabelPanel extends EPanel implements ITaskPanel,ActionListener{
	
	private AppContext2 host;
	private ToggleButton seriesToggle,orderToggle;
    private EPanel contentPanel ;
    private JScrollPane scrollPane;
    private AxisSelectPanel firstSubPanel;
    private ChartOptionPanel secondSubPanel;
    private SeriesOrderPanel thirdSubPanel;
    private ChartControl chartObject;
    /**
     * Sizes computed by updateVisibility for the expanded sections. doLayout resets each one to 0
     * while its section is collapsed.
     */
    private int seriesHeight,orderHeight,seriesWidth;
	private AxisSettings taskInfo;
    private ObjectTaskPane hostView;
    
	public SeriesLabelPanel(AppContext2 host,ObjectTaskPane hostView,AxisSettings taskInfo) {
		this.host  = host;
		this.hostView = hostView;
		initLayout();
	}

	/**
	 * initialize layout
	 */
	private void initLayout() {
		int x = LayoutMetrics.leftMargin;
		int y = LayoutMetrics.topMargin;
		this.contentPanel = new EPanel();
		EBeanUtilities.added(contentPanel,this,x,y,SizeConstants.metric31,SizeConstants.metric32);
		this.scrollPane = new ScrollPane(contentPanel);
		this.scrollPane.setBounds(x, y,SizeConstants.metric31,SizeConstants.metric32);
		// Each scroll step moves 20 pixels.
		this.scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		this.scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		this.add(scrollPane);
		
		this.seriesToggle = new ToggleButton("系列选项", null, false);
		this.seriesToggle.setActive(true);
		// The series toggle sits at the top of the content; updateVisibility places the order
		// toggle later at seriesHeight.
		EBeanUtilities.added(seriesToggle, this.contentPanel,0,0,UIConstants.DPIAdjust(283),UIConstants.DPIAdjust(17));
		this.seriesToggle.addActionListener(this);
		
		this.orderToggle = new ToggleButton("系列次序", null, false);
		this.orderToggle.setActive(true);
		this.orderToggle.addActionListener(this);
		
		// The sub panels are created once here and only attached to or removed from the content
		// panel afterwards.
		this.firstSubPanel = new AxisSelectPanel(this,host,this.hostView);
		this.secondSubPanel = new ChartOptionPanel(this,host,this.hostView);
		this.thirdSubPanel = new SeriesOrderPanel(this,host);
	}
	/**
	 * 禁用各子面板
	 */
	public void disableAll(){
		// Only the three sub panels are disabled; both toggles stay enabled.
		this.firstSubPanel.setEnabled(false);
		this.secondSubPanel.setEnabled(false);
		this.thirdSubPanel.setEnabled(false);
	}
	/**
	 * 设置布局管理
	 */
	@Override
	public void doLayout() {
		this.setSize(this.getWidth(), this.getHeight());
		this.scrollPane.setSize(getWidth() - LayoutMetrics.horizontalInset, getHeight() - LayoutMetrics.verticalInset);
		
    	// The series toggle is placed again at the origin on every layout.
    	EBeanUtilities.added(seriesToggle, this.contentPanel, 0, 0, UIConstants.DPIAdjust(283), UIConstants.DPIAdjust(17));
    	
    	int secondPanelWidth = (this.orderToggle.isSelected()) ? UIConstants.DPIAdjust(189) : 0;
    	this.seriesWidth = (this.seriesToggle.isSelected()) ? this.seriesWidth : 0;
    	this.seriesHeight = (this.seriesToggle.isSelected()) ? this.seriesHeight : 0;
    	this.orderHeight = (this.orderToggle.isSelected()) ? this.orderHeight : 0;
    	// The content height is the sum of both section heights plus 30 adjusted pixels, less the
    	// horizontal inset when both are open. For example, with no DPI scaling, seriesHeight 170
    	// and orderHeight 80 give 280 less the inset.
    	int secondPanelHeight = this.seriesHeight + this.orderHeight + UIConstants.DPIAdjust(30);
    	secondPanelHeight = (this.orderToggle.isSelected() && this.seriesToggle.isSelected()) ? secondPanelHeight - LayoutMetrics.horizontalInset : secondPanelHeight;
    	int thirdPanelWidth = (this.seriesToggle.isSelected()) ?  this.seriesWidth : 0;
    	// With both sections collapsed the width is 90 adjusted pixels; otherwise it is the larger
    	// of seriesWidth and 189 when the order section is open.
    	thirdPanelWidth = (!this.seriesToggle.isSelected() && !this.orderToggle.isSelected()) ? UIConstants.DPIAdjust(90) : Integer.max(thirdPanelWidth, secondPanelWidth);
    	// Sub panels get at least the host view's width, widened to fit the content plus a scroll
    	// bar.
    	int secondPanelMaxWidth = Integer.max(hostView.getWidth(), thirdPanelWidth + LayoutMetrics.scrollBarWidth);
    	this.firstSubPanel.resize(secondPanelMaxWidth, secondPanelHeight);
    	this.thirdSubPanel.resize(secondPanelMaxWidth, secondPanelHeight);
    	this.secondSubPanel.resize(secondPanelMaxWidth, secondPanelHeight);
    	this.contentPanel.setPreferredSize(new Dimension(thirdPanelWidth, secondPanelHeight));
    	this.contentPanel.setSize(this.contentPanel.getWidth(), this.contentPanel.getHeight());
    	
    	// Toggle width comes from this panel's width when both sections are collapsed, otherwise
    	// from the sub-panel width, less two horizontal insets.
    	int switchButtonWidth = (!this.seriesToggle.isSelected() && !this.orderToggle.isSelected()) ? Integer.max(this.getWidth() - LayoutMetrics.horizontalInset * 2, thirdPanelWidth - LayoutMetrics.spacing) : secondPanelMaxWidth - LayoutMetrics.horizontalInset * 2;
    	this.seriesToggle.setSize(switchButtonWidth, LayoutMetrics.toggleHeight);
    	this.orderToggle.setSize(switchButtonWidth, LayoutMetrics.toggleHeight);
	}
	
	public void setTaskInfo(AxisSettings taskInfo){
		this.taskInfo = taskInfo;
    	this.chartObject = ChartAccess.getChartView(this.host);
    	
		if(UiState.isHighlighted())
			this.seriesToggle.setSelected(true);
		if (UiState.isEditing()) {
			this.orderToggle.setSelected(true);
		}
		if(this.firstSubPanel != null){
			this.firstSubPanel.refresh(taskInfo);
		}
		if(this.secondSubPanel != null){
			this.secondSubPanel.setSettings(taskInfo);
		}
		if(this.thirdSubPanel != null){
			// Passes the high 16 bits of the handle size, minus one, as the index; a handle size
			// of 0x30000 gives 2.
			int index=(this.chartObject.getHandleSize() >>16) - 1 ;
			this.thirdSubPanel.setInfo(taskInfo,index);
		}
		
		this.updateVisibility();
	}
	
	private void updateVisibility(){
		// While the series section is expanded, seriesHeight starts at 0 and the kind branches
		// below may set it; while it is collapsed, the gap is where the order toggle goes.
		this.seriesHeight = (this.seriesToggle.isSelected()) ? 0 : LayoutMetrics.spacing + LayoutMetrics.verticalInset;
		int kind = this.taskInfo.getChartType();
		int sub = this.taskInfo.getSubType();
		
    	boolean flag1 = true;
    	
    	boolean flag2 = ChartUtil.isCombinationChart(this.chartObject.document, this.chartObject.chartIndex);
    	
    	// The axis selector is shown only when the chart is not a combination, not a pie, and of
    	// kind other than 8 and 6.
    	boolean flag = (!flag2  && flag1)&&(kind != 8);
    	flag = (!this.chartObject.isPieChart())&&(kind != 6)? flag : false;
		
 		// Every pass starts with no sub panels attached, so a panel is never added twice.
 		this.contentPanel.remove(this.firstSubPanel);
 		this.contentPanel.remove(this.secondSubPanel);
 		this.contentPanel.remove(this.thirdSubPanel);
    	if(this.seriesToggle.isSelected()){
    		UiState.setHighlighted(true);
        	if(flag)
        		this.firstSubPanel.added(this.contentPanel, 0, UIConstants.DPIAdjust(12));
        	// Sizes by kind (adjusted): 8 gives 175 high by 211 wide. A combination chart of kind
        	// 2 or 5 gives 130 by 165, and any other combination kind except 3 and 6 gives 175 by
        	// 165.
        	if (kind == 8) {
    			seriesHeight = UIConstants.DPIAdjust(175);
    			seriesWidth= UIConstants.DPIAdjust(211);
    			this.taskInfo.prepareSeriesOptions();
    		} else if (flag2 && kind != 3 && kind != 6) { 
    			if (kind == 2 || kind == 5) {
    				seriesHeight = UIConstants.DPIAdjust(130);
    				seriesWidth = UIConstants.DPIAdjust(165);
    				if (kind == 2) {
    					this.taskInfo.prepareSeriesOptions();
    				}
    			} else {
    				seriesHeight = UIConstants.DPIAdjust(175);
    				seriesWidth = UIConstants.DPIAdjust(165);
    				this.taskInfo.prepareSeriesOptions();
    			}
    		} else {
 				// Kinds 0 and 1 are sized only for subtypes up to 2, 85 high for a pie and 170
 				// otherwise. Higher subtypes leave seriesHeight at 0 and seriesWidth at its last
 				// value.
 				if (kind == 1 || kind == 0) {
    				if (sub <= 2) {
    					seriesHeight = (this.chartObject.isPieChart()) ? UIConstants
    							.DPIAdjust(85) : UIConstants.DPIAdjust(170);
    					seriesWidth = UIConstants.DPIAdjust(232);

    					if (!this.chartObject.isPieChart()) {
    						this.taskInfo.prepareSeriesOptions();
    					}
    				}	
    			} else {
    				// Kind 3 is 45 high in a combination chart and 120 otherwise; kind 6 is 130 by
    				// 165, kind 2 is 140 or 220 by 141, and kind 5 is 135 by 124.
    				if (kind == 3) {
    					seriesHeight = (flag2) ? UIConstants.DPIAdjust(45) : UIConstants
    							.DPIAdjust(120);
    					seriesWidth = UIConstants.DPIAdjust(165);
    					
    				} else {
    					if (kind == 6) {
    						seriesHeight = UIConstants.DPIAdjust(130);
    						seriesWidth = UIConstants.DPIAdjust(165);
    					}else if (kind == 2) {
    						this.taskInfo.prepareSeriesOptions();
    						seriesHeight = (this.chartObject.isPieChart()) ? UIConstants
    								.DPIAdjust(140) : UIConstants.DPIAdjust(220);
    						seriesWidth= UIConstants.DPIAdjust(141);
    					} else if (kind == 5) {
    						seriesHeight = UIConstants.DPIAdjust(135);
    						seriesWidth = UIConstants.DPIAdjust(124);
    					}
    					else {
    						this.taskInfo.prepareSeriesOptions();
    					}
    				}
    			}
     		}
    		// Kinds 4 and 7 override any earlier branch with 110 by 124.
    		if(kind == 4 || kind == 7){
    			seriesHeight = UIConstants.DPIAdjust(110);
    			seriesWidth =  UIConstants.DPIAdjust(124);
    		}
    		
    		// The options panel starts below the axis selector when that is shown, and near the
    		// top otherwise.
    		this.secondSubPanel.added(this.contentPanel, 0, (flag)? UIConstants.DPIAdjust(82): UIConstants.DPIAdjust(5));
    		
			if(hostView != null){
				hostView.restoreFocusToView();
			}
    	}else{
    		UiState.setHighlighted(false);
    		this.contentPanel.remove(this.firstSubPanel);
    		this.contentPanel.remove(this.secondSubPanel);
    	}
    	
    	// Kind 3 has no order section, so both the toggle and its panel are removed.
    	if(kind != 3){
    		this.orderToggle.added(this.contentPanel, 0, seriesHeight);
			if (this.orderToggle.isSelected()) {
				UiState.setEditing(true);
				this.thirdSubPanel.added(contentPanel, 0, seriesHeight
						+ UIConstants.DPIAdjust(12));
				// The order panel sits 12 adjusted pixels below its toggle and is counted as 80
				// adjusted pixels high.
				orderHeight = UIConstants.DPIAdjust(80);
			} else {
				UiState.setEditing(false);
				this.contentPanel.remove(this.thirdSubPanel);
			}
    	}else{
    		UiState.setEditing(false);
        	this.contentPanel.remove(this.orderToggle);
    		this.contentPanel.remove(this.thirdSubPanel);
    	}

    	this.contentPanel.updateUI();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
        this.updateVisibility();
        this.doLayout();
	}
  
	@Override
	public JComponent getComponent() {
		return null;
	}
	@Override
	public int getMinHeight(int arg0) {
		return 0;
	}

	@Override
	public void willBeRemoved() {
		host = null;
		taskInfo = null;
		this.contentPanel = null;
		this.scrollPane = null;
		if(this.seriesToggle != null){
			this.seriesToggle.removeActionListener(this);
			this.seriesToggle = null;
		}
		if(this.orderToggle != null){
			this.orderToggle.removeActionListener(this);
			this.orderToggle = null;
		}
		this.chartObject = null;
		if(firstSubPanel != null){
			this.firstSubPanel.removeAll();
			this.firstSubPanel = null;
		}
		if(secondSubPanel != null){
			this.secondSubPanel.removeAll();
			this.secondSubPanel = null;
		}
		if(thirdSubPanel != null){
			this.thirdSubPanel.removeAll();
			this.thirdSubPanel = null;
		}
	}
	@Override
	public void hasBeenAdded() {
		
	}
	@Override
	public Object checkInfo(int arg0, Object arg1) {
		return null;
	}
}
