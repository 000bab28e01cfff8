/*
 * A task-pane panel that sets how selected objects are sized and positioned relative to cells, and
 * whether they print. It uses three exclusive radio buttons and a print check box. The constructor
 * only creates the controls; refreshLayout places them for the current app type, and layoutBottom
 * records where the placed content ends. User changes go through selected or actionPerformed into
 * applySelection, which hands the panel to ShapePropertyState.applyLayoutPanel and then returns
 * focus to the active editor or the mediator. selectedStyle and printObjectSelected hold baselines
 * that isModified compares with the controls. releaseResources, called from willBeRemoved,
 * detaches the listeners and nulls every control and reference.
 */
package app.fill2;

import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.align.SpinnerUtil;
import app.chart.interaction.SheetShapeModel;
import ui.LayoutMetrics;
import ui.panel.PanelOrigin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class PropertyPanel extends EPanel implements ActionListener, ITaskPanel, EButtonGroupListener {

	/**
	 * Groups the three radios into one exclusive choice. Its selected index is the style reported
	 * by getSelectedStyle.
	 */
	private EButtonGroup 	styleGroup;
	private ERadioButton	sizeFollowsCellRadio;
	private ERadioButton	sizeFixedRadio;
	private ERadioButton	bothFixedRadio;
	/**
	 * The baseline for isModified, changed only through setSelectedStyle.
	 */
	private int		selectedStyle;
	
	private ECheckBox printObjectBox;
	/**
	 * The baseline print state, changed only through setPrintMode4.
	 */
	private boolean printObjectSelected;
	
	private AppContext2	documentContext;
	private ISolidObject[]	selectedObjects;
	private ObjectTaskPane	taskPaneManager;
	private ShapePropertyState  printHelper;
	
	/**
	 * Stays 0 until refreshLayout runs with app type 0 or 3.
	 */
	private int layoutBottom;
	
	/**
	 * panel is cast to ShapeTaskPane to reach the document. printHelper receives the selection as
	 * it stood at construction. The first radio starts selected, and nothing is added to the panel
	 * until refreshLayout runs.
	 */
	public PropertyPanel(EPanel panel, int windowId, ObjectTaskPane taskPaneManager)
	{
		setLayout(null);
		this.taskPaneManager = taskPaneManager;
		documentContext = ((ShapeTaskPane)panel).getDocument();
		selectedObjects = documentContext.getMediator() != null ? documentContext.getMediator().getSelectedObjects() : null;
		printHelper = new ShapePropertyState(selectedObjects, documentContext);
		
		sizeFollowsCellRadio = new ERadioButton(" 大小和位置随单元格而变(S)", true, 's');
		sizeFixedRadio = new ERadioButton(" 大小固定，位置随单元格而变(M)", false, 'm');
		bothFixedRadio = new ERadioButton(" 大小和位置均固定(D)", false, 'd');
		styleGroup = new EButtonGroup(new ERadioButton[]{sizeFollowsCellRadio, sizeFixedRadio, bothFixedRadio}, null, null);
		styleGroup.addEButtonGroupListener(this);
		printObjectBox = new ECheckBox("打印对象(P)", false, 'P', null);
		printObjectBox.addActionListener(this);
		this.setOpaque(false);
	}
	
	public void refreshLayout()
	{
		
		ShapeView view = documentContext.getMediator() == null ? null : documentContext.getMediator().getView();
		// The app type falls back to 0 when there is no mediator or view.
		int appType = 0;
		if(view != null){
			appType = view.getAppType();
		}
		
		ISolidObject[] selObjs = documentContext.getMediator() != null ? documentContext.getMediator().getSelectedObjects() : null;
		boolean isChartShape = false;
		if(selObjs != null){
			// Only the first selected object decides whether the print box is shown.
			isChartShape = selObjs[0].getObjectType() == 10 ? true : false;
		}
		
		if(appType == 0){
			sizeFollowsCellRadio.setText(" 大小和位置随单元格而变(S)");
			sizeFixedRadio.setText(" 大小固定，位置随单元格而变(M)");
			bothFixedRadio.setText(" 大小和位置均固定(D)");
			
			sizeFollowsCellRadio.added(this, PanelOrigin.x + LayoutMetrics.radioIndent, PanelOrigin.y - LayoutMetrics.firstRowOffset); 
			sizeFixedRadio.added(this, PanelOrigin.x + LayoutMetrics.radioIndent, PanelOrigin.y - LayoutMetrics.rowSpan / 2); 
			bothFixedRadio.added(this, PanelOrigin.x + LayoutMetrics.radioIndent, PanelOrigin.y + LayoutMetrics.thirdRowOffset);
			
			// objects of type 10 get no print check box
			if(!isChartShape){
				printObjectBox.added(this, PanelOrigin.x + LayoutMetrics.checkIndent / 2, PanelOrigin.y + LayoutMetrics.checkRowOffset);
			}
			// With the print box, the bottom is the box's lower edge minus a trim. Without it, the
			// bottom is the third radio's y plus a gap.
			layoutBottom = (!isChartShape ? (printObjectBox.getY() + printObjectBox.getHeight() - LayoutMetrics.checkBottomTrim) : (bothFixedRadio.getY() + LayoutMetrics.rowBottomGap));
				
		} else if(appType == 3){
			sizeFollowsCellRadio.setText(" 大小随图表改变(S)");
			sizeFixedRadio.setText(" 大小固定(D)");
			sizeFollowsCellRadio.added(this, PanelOrigin.x + LayoutMetrics.radioIndent, PanelOrigin.y - LayoutMetrics.firstRowOffset); 
			sizeFixedRadio.added(this, PanelOrigin.x + LayoutMetrics.radioIndent, PanelOrigin.y - LayoutMetrics.rowSpan / 2); 
			layoutBottom = sizeFixedRadio.getY() + LayoutMetrics.rowBottomGap;
		}
	}
	
	public void setControlsEnabled(boolean flag)
	{
		styleGroup.setEnabled(flag);
		printObjectBox.setEnabled(flag);
	}
	
	public void setPanelSize(int localWidth, int localHeight)
	{	
		// Width is clamped to at least DPIAdjust(253), so a request below that widens the panel
		// while the height passes through unchanged.
		int w = localWidth > UIConstants.DPIAdjust(253) ? localWidth : UIConstants.DPIAdjust(253);
		setSize(w, localHeight);
	}
	
	protected int getSelectedStyle() {
	    return styleGroup.getSelectIndex();
	}
	
	protected void setSelectedStyle(int p) {
	    this.selectedStyle = p;
	    styleGroup.setSelectIndex(p);
	}
	
	public void setPanelEnabled(boolean flag) {
		if (printObjectBox != null)
			printObjectBox.setEnabled(flag);
		if (styleGroup != null)
			styleGroup.setEnabled(flag);
	}
	
	public void releaseResources() {
		this.removeAll();
		if (sizeFollowsCellRadio != null) {
			sizeFollowsCellRadio.clearReference();
			sizeFollowsCellRadio.removeAll();
		}
		sizeFollowsCellRadio = null;
		if (sizeFixedRadio != null) {
			sizeFixedRadio.clearReference();
			sizeFixedRadio.removeAll();
		}
		sizeFixedRadio = null;
		if (bothFixedRadio != null) {
			bothFixedRadio.clearReference();
			bothFixedRadio.removeAll();
		}
		bothFixedRadio = null;
		if (printObjectBox != null) {
			printObjectBox.removeActionListener(this);
			printObjectBox.clearReference();
			printObjectBox.removeAll();
		}
		printObjectBox = null;
		if (styleGroup != null) {
			styleGroup.removeEButtonGroupListener(this);
			styleGroup.clearReference();
		}
		styleGroup = null;
		documentContext = null;
		selectedObjects = null;
		taskPaneManager = null;
		if (printHelper != null) {
			printHelper.release();
			printHelper = null;
		}
	}
	
	
	protected int getPrintMode2() {
	    // A disabled box reports -1 whatever its check mark shows. Otherwise SpinnerUtil's check
	    // state is returned.
	    if (!printObjectBox.isEnabled()) {
	        return -1;
	    }
	    return SpinnerUtil.getCheckState(printObjectBox);
	}
	protected void setPrintMode4(int state) {
	    SpinnerUtil.setCheckState(printObjectBox, state);
	    // Also resets the print baseline, so isModified reads no print change right after this
	    // call.
	    printObjectSelected = printObjectBox.isSelected();
	}
	
	protected boolean isModified() {
	    if (selectedStyle != styleGroup.getSelectIndex())
	        return true;
	    if (printObjectSelected != printObjectBox.isSelected())
	        return true;
	    return false;
	}
	
	protected void setPrintEnabled(boolean flag) {
	    printObjectBox.setEnabled(flag);
	}
	
	protected void setPrintVisible(boolean flag, boolean flag2) {
	    // Only flag is used: true hides the box.
	    printObjectBox.setVisible(!flag);
	}
	
	protected void setPrintLocked(boolean flag){
	    printObjectBox.setEnabled(!flag);
	}
	
      
	public void selected(EButtonGroup eButtonGroup, int index) 
	{
		// The baseline is updated before applying, so a user's pick does not count as a style
		// modification afterwards.
		setSelectedStyle(index);
		applySelection();
		TextEditor te = EditorHelper.getActiveEditor(documentContext);
		if(te != null){
			te.requestFocusInWindow();
		} else {
			documentContext.getMediator().restoreFocus();
		}
	}
	public void actionPerformed(ActionEvent e) {
		
		// Only the print box triggers applySelection, but focus is returned for any action source.
		if(e.getSource() == printObjectBox) {
			applySelection();
		}
		
		TextEditor te = EditorHelper.getActiveEditor(documentContext);
		if(te != null){
			te.requestFocusInWindow();
		} else {
			documentContext.getMediator().restoreFocus();
		}
	}
	public void applyPrintFlags()
	{	
		// Other app modes do nothing here.
		if(documentContext.getAppMode() == 0
				|| documentContext.getAppMode() == 3) {
			
			selectedObjects = documentContext.getMediator() != null ? documentContext.getMediator().getSelectedObjects() : null;
			boolean isGroupPrint = false;
			
			// A single selected group is flattened. If any member prints (mode 1), every member is
			// set to print before the helper applies the panel.
			if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].isGroup()) {
				ISolidObject[] shapes = ShapeObjectUtils.flattenGroupArray(selectedObjects);
				for (int i = 0; shapes !=null && i < shapes.length; i++) {
					if (shapes[i].getPrintMode() == 1)
						isGroupPrint = true;
				}
				
				// if any member prints, the whole group prints
				for (int i = 0; shapes !=null && i < shapes.length; i++) {
					if (isGroupPrint)
						shapes[i].setPrintMode(1);
				}
				printHelper.applyLayoutPanel(this);
			}
			else
				printHelper.applyLayoutPanel(this);
		}
	}
	
	public void applySelection()
	{
		selectedObjects = documentContext.getMediator().getSelectedObjects();
		// Nothing is applied when there is no selection.
		if(selectedObjects == null) return;
		
		ShapeModel sh = documentContext.getMediator().getModel();
		
		// Only the first selected object's print mode is compared. The sheet cache is reset only
		// for a SheetShapeModel.
		if(selectedObjects[0].getPrintMode() != getPrintMode2() && sh !=null && sh instanceof SheetShapeModel)
	           ((SheetShapeModel)sh).resetCache();
		
		printHelper.applyLayoutPanel(this);
		
		// The guard checks getLinePanel, while the refresh goes to getLineStylePanel and only when
		// that panel is showing.
		if(taskPaneManager.getFormatPanel().getLinePanel() != null)
		{
			LinePatternPanel formatLinePanel = taskPaneManager.getFormatPanel().getLineStylePanel();
			if(formatLinePanel != null && formatLinePanel.isShowing())
				formatLinePanel.refreshSelection();
		}
	}
	
	public JComponent getComponent() {
		return null;
	}

	public Object checkInfo(int arg0, Object arg1) {
		return null;
	}

	public int getMinHeight(int arg0) {
		return 0;
	}
	/**
	 * Removal from the task pane releases every control and reference.
	 */
	public void willBeRemoved() {
		releaseResources();
	}
	public void hasBeenAdded() {
	}

	public int getLayoutBottom() {
		return layoutBottom;
	}
	
	
}
