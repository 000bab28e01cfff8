/*
 * Shows a single collapsible series-options section in a scroll pane, holding an AxisSelectPanel
 * with a SeriesSplitPanel 100 adjusted pixels below it. setTaskInfo pushes the chart settings into
 * both sub panels and then attaches them. Each click on the toggle adds or removes the sub panels
 * and lays out again. doLayout sizes the content and toggle from the toggle's state and the host
 * view's width.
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
import app.shape.picture.ui.ToggleButton;
import app.shape.picture.ui.ScrollPane;

public class SeriesOptionsPanel extends EPanel implements ITaskPanel,ActionListener {

	private AppContext2 host;
	private AxisSettings taskInfo;
	private EPanel contentPanel;
	private JScrollPane scrollPane;
	private ToggleButton seriesToggle;
	private AxisSelectPanel firstSubPanel;
    private ObjectTaskPane hostView;
    private SeriesSplitPanel secondSubPanel;
    
    public SeriesOptionsPanel(AppContext2 host,ObjectTaskPane hostView){
    	this.host = host;
    	this.hostView = hostView;
    	initLayout();
    }
  
    private void initLayout(){
    	int x = LayoutMetrics.leftMargin;
    	int y = LayoutMetrics.topMargin;
    	contentPanel = new EPanel();
    	// The content panel starts at fixed metric sizes inside the margins; doLayout later sets
    	// its preferred size for scrolling.
    	EBeanUtilities.added(contentPanel,this,x,y,SizeConstants.metric31,SizeConstants.metric32);
    	scrollPane=new ScrollPane(contentPanel);
    	scrollPane.setBounds(x, y,SizeConstants.metric31,SizeConstants.metric32);
    	scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
    	scrollPane.getVerticalScrollBar().setUnitIncrement(20);
    	this.add(scrollPane);
    	
    	this.seriesToggle = new ToggleButton("系列选项", null, false);
    	this.seriesToggle.added(this.contentPanel, seriesToggle.getWidth(), seriesToggle.getHeight());
        this.seriesToggle.setActive(true);
        this.seriesToggle.addActionListener(this);
    	
        // Both sub panels get the content panel as their parent argument and are created once,
        // then only attached or removed.
        this.firstSubPanel = new AxisSelectPanel(this.contentPanel,this.host,this.hostView);
        this.secondSubPanel = new SeriesSplitPanel(this.contentPanel,this.host,this.hostView);
    }
    
	@Override
	public void doLayout() {
		this.setSize(this.getWidth(), this.getHeight());
		this.scrollPane.setSize(getWidth() - LayoutMetrics.horizontalInset, getHeight() - LayoutMetrics.verticalInset);

        // Expanded content is 260 by 256 adjusted pixels; collapsed it is 96 wide and 0 high,
        // leaving only the toggle.
        int realWidth = (this.seriesToggle.isSelected()) ? UIConstants.DPIAdjust(260) : UIConstants.DPIAdjust(96);
        int realHeight = (this.seriesToggle.isSelected()) ? UIConstants.DPIAdjust(256) : 0;
       
        // Sub panels take the scroll pane's width, widened to fit the content plus a scroll bar.
        int secondPanelWidth = Integer.max(this.scrollPane.getWidth(), realWidth + LayoutMetrics.scrollBarWidth);
        this.firstSubPanel.resize(secondPanelWidth, UIConstants.DPIAdjust(100));
        this.secondSubPanel.resizeComponents(secondPanelWidth, realHeight);
    	
        contentPanel.setPreferredSize(new Dimension(realWidth, realHeight));
        
        // When expanded, a scroll pane narrower than 280 adjusted pixels makes the toggle base
        // 300; otherwise the host view's width is used. Collapsed, the base is at least 136. The
        // toggle is then 49 adjusted pixels narrower than this base.
        int selectionPanelToggleWidth = (this.seriesToggle.isSelected()) ? ((scrollPane.getWidth() < UIConstants.DPIAdjust(280)) ? UIConstants.DPIAdjust(300) : hostView.getWidth())
        		: Integer.max(hostView.getWidth(), UIConstants.DPIAdjust(136));
        this.seriesToggle.setSize(selectionPanelToggleWidth - UIConstants.DPIAdjust(49), LayoutMetrics.toggleHeight);
	}

	public void setTaskInfo(AxisSettings taskInfo){
		this.taskInfo = taskInfo;
		if(this.firstSubPanel != null){
			this.firstSubPanel.refresh(taskInfo);
		}
		if(secondSubPanel != null){
			this.secondSubPanel.bind(taskInfo);
		}
		updateVisibility();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
        this.updateVisibility();
        this.doLayout();
	}
    private void updateVisibility(){
    	if(this.seriesToggle.isSelected()){
    		// Adding again on each pass relies on Swing's add moving an existing child rather than
    		// duplicating it.
    		this.firstSubPanel.added(this.contentPanel, 0, LayoutMetrics.firstPanelTop);
    		this.secondSubPanel.added(this.contentPanel, 0, UIConstants.DPIAdjust(100));
    	}else{
    		this.contentPanel.remove(this.firstSubPanel);
    		this.contentPanel.remove(this.secondSubPanel);
    	}
    	this.contentPanel.updateUI();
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
		if(contentPanel != null){
			contentPanel.removeAll();
			contentPanel = null;
		}
		scrollPane = null;
		if(seriesToggle != null){
			seriesToggle.removeActionListener(this);
			seriesToggle = null;
		}
		if(firstSubPanel != null){
			firstSubPanel.removeAll();
			firstSubPanel = null;
		}
		if(secondSubPanel != null){
			secondSubPanel.removeAll();
			secondSubPanel = null;
		}
		hostView = null;
	}

	@Override
	public void hasBeenAdded() {
		
	}

	@Override
	public Object checkInfo(int arg0, Object arg1) {
		return null;
	}

}
