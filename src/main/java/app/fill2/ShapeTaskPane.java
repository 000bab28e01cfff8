/*
 * Builds a scrollable task pane of stacked sections for the current shape selection: size,
 * property, position, text box and optional text. Each section is a toggle button, followed by its
 * panel when the toggle is selected. updateToggles copies UiState flags into the toggles and calls
 * rebuildPanels. rebuildPanels clears the content panel and re-adds the sections from top to
 * bottom, based on the document mode and the selection. Any toggle click runs rebuildPanels, then
 * doLayout, then hands focus back through the ObjectTaskPane listener. The section height fields
 * set during rebuilding are reused by the layout steps.
 */
package app.fill2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.shape.picture.ui.ScrollPane;
import app.shape.picture.ui.ToggleButton;
import app.shape.edit.AttLibUtil;
import app.shape.edit.BarcodeUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import layout.PaneMetrics;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Shape task pane that assembles the shape panels and toggle buttons.
 */
public class ShapeTaskPane extends EPanel implements ActionListener, ITaskPanel {
	
	/**
	 * Supplies the mode that rebuildPanels maps to tabs (0 property, 1 text, 2 position) and the
	 * shape mediator that gives the selection; willBeRemoved sets it to null.
	 */
	private AppContext2 document;
	
	/**
	 * Each toggle has this pane as its action listener, and its selected state decides whether the
	 * matching panel is added to contentPanel.
	 */
	private ToggleButton optionalTextToggle;
	private ToggleButton textBoxToggle;
	private ToggleButton propertyToggle;
	private ToggleButton positionToggle;
	private ToggleButton sizeToggle;
	
	private AltTextPanel optionalTextPanel;//可选文字面板
	private PropertyPanel propertyPanel;//属性面板
	private PositionPanel positionPanel;//位置面板
	private LinePatternPanel textBoxPanel;
	private ShapeSizePanel sizePanel;//形状大小面板
	
	/**
	 * Holds every toggle and section panel; rebuildPanels empties and refills it, and scrollPane
	 * wraps it.
	 */
	private EPanel contentPanel;
	private JScrollPane scrollPane;
	
	private ShapeFormatPanel context;
	private ObjectTaskPane listener;
	/**
	 * Recomputed on each rebuild and null when the document has no shape mediator.
	 */
	private ISolidObject[] selectedObjects;
	
	/** Indicates whether the selection contains content object types. */
	private boolean isAllSameKind;
	/** Indicates whether groupable attributes are available. */
	private boolean isGroupable;
	/** Indicates whether a free-table lock attribute is present. */
	private boolean isLocked;
	
	private boolean visibleState;
	/** True if multiple free-table types are selected. */
	private boolean hasMixedTypes;
	
	//上面的按钮高度
	private int sizeTopOffset, propertyTopOffset, positionTopOffset, textBoxTopOffset, optionalTextTopOffset;
	//宽度和高度
	private int panelWidth, panelHeight,contentWidth;
	
	
	/** Whether the task pane is currently shown in property tab mode. */
	private boolean isPropertyTab;
	/** Whether the task pane is currently shown in position tab mode. */
	private boolean isPositionTab;
	private boolean isTextTab;
	
	/**
	 * The constructor only creates the components; contentPanel stays empty until updateToggles or
	 * a toggle click triggers rebuildPanels.
	 */
	public ShapeTaskPane(AppContext2 document, ShapeFormatPanel context,ObjectTaskPane listener) {
		this.document = document;
		this.context = context;
		this.listener = listener;
		initComponents();
	}

	public AppContext2 getDocument() {
		return document;
	}

	private void initComponents() {
		// contentPanel is added at the pane origin and then wrapped in a ScrollPane with the same
		// bounds; resizeContent later replaces the scroll pane size.
		int x = PaneMetrics.paneX, y = PaneMetrics.paneY;
		contentPanel = new EPanel();
		EBeanUtilities.added(contentPanel, this, x, y, SizeConstants.metric31, SizeConstants.metric32);
		scrollPane = new ScrollPane(contentPanel);
		scrollPane.setBounds(x, y, SizeConstants.metric31, SizeConstants.metric32);
		add(scrollPane);
		
		//按钮。
		sizeToggle = new ToggleButton("\u5927\u5c0f",null,false);
		sizeToggle.setActive(true);
		propertyToggle = new ToggleButton("\u5c5e\u6027",null,false);
		propertyToggle.setActive(true);
		positionToggle = new ToggleButton("\u4f4d\u7f6e",null,false);
		positionToggle.setActive(true);
		textBoxToggle = new ToggleButton("\u6587\u672c\u6846",null,false);
		textBoxToggle.setActive(true);
		optionalTextToggle = new ToggleButton("\u53ef\u9009\u6587\u5b57",null,false);
		optionalTextToggle.setActive(true);
		
		
		sizeToggle.addActionListener(this);
		propertyToggle.addActionListener(this);
		positionToggle.addActionListener(this);
		textBoxToggle.addActionListener(this);
		optionalTextToggle.addActionListener(this);
        
		// The mode read here is fixed for the size and property panels, while rebuildPanels reads
		// the mode again on every rebuild.
		int mode = document.getMode();
		//默认页面
		sizePanel = new ShapeSizePanel(document, context,this,mode,listener);
		//属性
		propertyPanel = new PropertyPanel(this,mode,listener);
		//位置
		positionPanel = new PositionPanel(this,listener);
		//文本框
		textBoxPanel = new LinePatternPanel(document,this,listener);
		//可选文字
		optionalTextPanel = new AltTextPanel(this);
	}

	/**
	 * Updates the toggle button selection states from current UI state.
	 *
	 * @param visible whether the pane is visible
	 */
	public void updateToggles(boolean visible) {
		// Four toggles mirror UiState flags: focused for size, hidden for property, read-only for
		// text box, selected for optional text; positionToggle keeps its current state.
		visibleState = visible;
		if (UiState.isFocused()) {
			sizeToggle.setSelected(true);
		}else{
			sizeToggle.setSelected(false);
		}
		if (UiState.isHidden()) {
			propertyToggle.setSelected(true);
		}else{
			propertyToggle.setSelected(false);
		}
		
		if (UiState.isReadOnly()) {
			textBoxToggle.setSelected(true);
		}else{
			textBoxToggle.setSelected(false);
		} 
		
		if (UiState.isSelected()) {
			optionalTextToggle.setSelected(true);
		}else{
			optionalTextToggle.setSelected(false);
		} 
		
		rebuildPanels();
	}
	
	/**
	 * The order matters: section heights and contentWidth must be computed before
	 * applySectionOffsets uses them, and updateWidths runs last because it reads sizePanel's right
	 * edge after resizing.
	 */
	@Override
	public void doLayout() {
		
		//大小改变
		resizeContent();
		//获取布局信息
		computeLayoutSize();
		//应用偏移量
		applySectionOffsets();
		//重新布局
		updateScrollSettings();
		//宽度处理
		updateWidths();
	}
	
	/**
	 * 调整内容的大小
	 */
	public void resizeContent() {
		// The scroll pane is inset from this pane by widthInset horizontally and heightInset
		// vertically.
		int width = getWidth();
		int height = getHeight();
		setSize(width, height);
		scrollPane.setSize(width - PaneMetrics.widthInset, height - PaneMetrics.heightInset);
	}
	
	/**
	 * 设置布局的宽度和高度
	 */
	public void computeLayoutSize() {
		//量取每个面板的大小
		measureSections();
		//计算大小和文本框面板的大小，并计算面板的初始大小和总大小。
		int preferred1 = sizeToggle.isSelected()||positionToggle.isSelected()||propertyToggle.isSelected() ? UIConstants.DPIAdjust(233) : 0;
		// panelWidth is the largest DPI-adjusted minimum among the open sections; for example,
		// with size and text box open it is max(233, 248, 0) = 248 before DPI scaling.
		int textbox = textBoxToggle.isSelected() ? UIConstants.DPIAdjust(248) : 0;
		int prefer = optionalTextToggle.isSelected() ?UIConstants.DPIAdjust(330) : 0;
		contentWidth = getWidth();
		panelWidth = preferred1 > textbox ? preferred1 > prefer ? preferred1 : prefer : textbox > prefer ? textbox : prefer;
		//如果组建全部都是按钮，宽度设置为90
		panelWidth = containsOnlyToggles(contentPanel.getComponents()) ? UIConstants.DPIAdjust(90) : panelWidth;
		//页面的总高度加上一个偏移量
		panelHeight = optionalTextToggle.getY() + optionalTextToggle.getHeight() + optionalTextTopOffset;
		// contentWidth is at least panelWidth plus gap, so the panels are never laid out narrower
		// than their minimum.
		contentWidth = contentWidth > panelWidth + PaneMetrics.gap ? contentWidth : panelWidth + PaneMetrics.gap;
	}
	
	/**
	 * 计算每个面板的大小
	 */
	public void measureSections() {
		// The property and position heights count only when their mode is active, matching
		// rebuildPanels, which adds those toggles only in that mode.
		sizeTopOffset = sizeToggle.isSelected() ? sizePanel
			.getContentBottom() : 0;
		propertyTopOffset = propertyToggle.isSelected() ? ( isPropertyTab ? propertyPanel.getLayoutBottom() : 0 ) : 0;
		positionTopOffset = positionToggle.isSelected() ? ( isPositionTab ? positionPanel.getBottomY() : 0 ) : 0;
		textBoxTopOffset = textBoxToggle.isSelected() ? textBoxPanel.getContentHeight() : 0;
		optionalTextTopOffset = optionalTextToggle.isSelected() ? optionalTextPanel
			.getBottomY() : 0;
	}
	
	/**
	 * 各个面板设置布局
	 */
	public void applySectionOffsets() {
		// Each panel gets the full contentWidth and its measured height; the property and position
		// panels get an extra bottomPad.
		sizePanel.resizeControls(contentWidth, sizeTopOffset);
		propertyPanel.setPanelSize(contentWidth, propertyTopOffset + PaneMetrics.bottomPad);
		positionPanel.layoutComponents(contentWidth, positionTopOffset + PaneMetrics.bottomPad);
		textBoxPanel.resizePanel(contentWidth, textBoxTopOffset);
		optionalTextPanel.resizeContent(contentWidth, optionalTextTopOffset);
	}
	
	/**
	 * 更新滚动指示器
	 */
	public void updateScrollSettings() {
		// Scroll steps are 20 pixels, and the preferred size set next drives the scroll range.
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		contentPanel.setPreferredSize( new Dimension(panelWidth, panelHeight) );
		contentPanel.setSize(contentPanel.getWidth(), contentPanel.getHeight());
	}
	
	/**
	 * Updates button widths.
	 */
	public void updateWidths() {
		// When all sections are closed, the toggles stretch to the larger of the pane width minus
		// two insets and panelWidth minus widthPad; otherwise they line up with sizePanel's right
		// edge.
		final Component[] componentList = contentPanel.getComponents();
		//如果面板中全部是按钮，则按钮宽度取 (getWidth() - widthInset * 2 , panelWidth - widthPad) 中的较大值
		int bounds = containsOnlyToggles(componentList)  ? 
			Integer.max(getWidth() - PaneMetrics.widthInset * 2, panelWidth - PaneMetrics.widthPad) : sizePanel.getRightEdge();
		sizeToggle.setSize(bounds, PaneMetrics.toggleHeight);
		propertyToggle.setSize(bounds, PaneMetrics.toggleHeight);
		positionToggle.setSize(bounds, PaneMetrics.toggleHeight);
		textBoxToggle.setSize(bounds, PaneMetrics.toggleHeight);
		optionalTextToggle.setSize(bounds, PaneMetrics.toggleHeight);
	}
	
	/**
	 * Checks whether all components are toggle buttons.
	 *
	 * @param componentList component list to check
	 * @return true if all components are toggle buttons
	 */
	public boolean containsOnlyToggles(Component[] componentList){
		// A null array gives false; an empty array gives true because the loop never runs, so an
		// empty panel counts as toggles only.
		if(componentList == null) {
			return false;
		}
		
		for(int i = 0; i < componentList.length; i++) {
			if ( !(componentList[i] instanceof ToggleButton ) ) {

				return false;
			}
		}
			
		return true;
	}
	
	private void rebuildPanels() {
		// Everything is cleared first, so each section is placed again at a newly computed y; the
		// order is always size, property, position, text box, optional text.
		contentPanel.removeAll();

		isTextTab = document.getMode() == 1;
		isPropertyTab = document.getMode() == 0;
		isPositionTab = document.getMode() == 2;
		// When the first selected object has type 22, the selection is replaced with its selected
		// children.
		selectedObjects = document.getShapeMediator() == null ? null : document.getShapeMediator().getSelectedObjects();
		//首个对象类型为 22 时改用其子对象
		selectedObjects = selectedObjects == null ? null : selectedObjects[0].getObjectType() == 22
				? ShapeObjectUtils.getSelectedChildren(selectedObjects) : document.getShapeMediator().getSelectedObjects();
		// These three flags are computed before free-table content is removed from the selection;
		// hasMixedTypes is computed after the removal.
		isAllSameKind = AttLibUtil.containsContentObject(selectedObjects);
		isGroupable=AttLibUtil.isAllType15(selectedObjects);
		
		isLocked = AttLibUtil.containsFreeTableType18(selectedObjects);
		selectedObjects = ShapeObjectUtils.removeFreeTableContent(selectedObjects);
		hasMixedTypes = AttLibUtil.isFreeTableSelection(selectedObjects);
		
		// Only the first selected object's root is checked; isOrganization is true when that root
		// is an organization or JalsaLio object.
		ISolidObject barcodeRoot = selectedObjects != null && selectedObjects[0] != null ? BarcodeUtils.getRootObject(selectedObjects[0]) : null;
		boolean isOrganization = barcodeRoot != null && (barcodeRoot.isOrganization() || barcodeRoot.isJalsaLio());
		int barcodeObjectCount = isOrganization ? barcodeRoot != null && !isOrganization ? 1 : 0 : 0;
		int offset = 0;
		// The size toggle is always first, at y 0.
		EBeanUtilities.added(sizeToggle, contentPanel, 0, 0,  UIConstants.DPIAdjust(283), PaneMetrics.toggleHeight);
		if(sizeToggle.isSelected()){
			UiState.setDragging(true);
			// The size panel starts gap pixels below the top of the content.
			sizePanel.added(contentPanel, 0, PaneMetrics.gap);
			boolean justOpenPic = false;
			boolean isObjectsEnable  = false;
			boolean isScale = false;
			// justOpenPic ends up holding the result for the last selected object; isScale is true
			// only when controls stay disabled neither by that result nor by a non-editable
			// layout, and some object is visible and unlocked in the view.
			if (selectedObjects != null) {
				for (int i = 0; i < selectedObjects.length; i++) {
					justOpenPic = ObjectRenderUtil.isInsideFrame(selectedObjects[i]);
				}
				isObjectsEnable = justOpenPic;
				isObjectsEnable = isObjectsEnable || !AttLibUtil.isLayoutEditable( selectedObjects );
				isScale = !isObjectsEnable && AttLibUtil.hasVisibleUnlocked( selectedObjects, document.getShapeMediator().getView() );
				
			}
			// The layout and the reload of the selection happen before the enable calls below, so
			// those calls decide the final enabled state.
			sizePanel.layoutComponents();
			sizePanel.reloadSelection();
			
			if(selectedObjects!=null){
				//选择的长度判断
				for (int i = 0; i < selectedObjects.length; i++) {
					// Type-22 objects are skipped, and every other object applies the same
					// isObjectsEnable value.
					if (selectedObjects[i].getObjectType() == 22) {
						continue;
					}else{
						sizePanel.setAllControlsEnabled(isObjectsEnable);
					}
				}
				
				// A single type-35 object in OLE edit state enables the size panel and disables
				// the property and optional text panels.
				if (selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 35){
					if (selectedObjects[0].getOleEditStatus()) {
						sizePanel.setAllControlsEnabled(true);//大小面板激活
						propertyPanel.setPanelEnabled(false);//属性面板禁用
						optionalTextPanel.setEnabledAll(false);//可选文字禁用
					}
				}
					
					
				sizePanel.setScaleEnabled(isOrganization,justOpenPic);
			}
			sizePanel.setLabelsEnabled(true);
			sizePanel.updateForSelection(isLocked,isAllSameKind,isGroupable);
			sizePanel.setRotationEnabled(isScale);
			
			// In text mode, when the active editor cannot edit the selection, the size controls
			// are forced back on.
			if (document.getMode() == 1) {
				TextEditor editor = EditorHelper.getActiveEditor(document);
				if (editor != null) {
					if(!LockedTextHelper.canEditSelection(editor, false)) {
							sizePanel.setAllControlsEnabled(true);//大小面板激活
					}
				}
			}
			
		}else{
			UiState.setDragging(false);
			contentPanel.remove(sizePanel);
		}
		
		// Recomputed here because the property, position and text box positions below are stacked
		// on this height.
		sizeTopOffset = sizeToggle.isSelected() ? sizePanel
				.getContentBottom() : 0;
		
		// Each added header advances offset by 26 DPI units; the property panel is placed at the
		// same y as its toggle.
		if(isPropertyTab){
			offset+=UIConstants.DPIAdjust(26);
			propertyToggle.added(contentPanel, 0, sizeTopOffset+offset);
			if(propertyToggle.isSelected()){
				UiState.setHidden(true);
				propertyPanel.added(contentPanel, 0,  sizeTopOffset+offset);
				propertyPanel.refreshLayout();
				propertyPanel.reloadSelection();
			}else{
				UiState.setHidden(false);
				contentPanel.remove(propertyPanel);
			}
			
			
			// This height feeds objectIndex further down; outside property mode it is 0, so the
			// section takes no space.
			propertyTopOffset = propertyToggle.isSelected() ? propertyPanel.getLayoutBottom() : 0;
		}else{
			propertyTopOffset=0;
		}
		
		
		// The position section appears only in position mode, and never when the selection's root
		// is an organization chart or JalsaLio.
		if(isPositionTab && barcodeObjectCount== 0 && !isOrganization){
			// The position section is stacked in the same way, at sizeTopOffset plus the running
			// offset.
			offset+=UIConstants.DPIAdjust(26);
			positionToggle.added(contentPanel, 0, sizeTopOffset+offset);
			if(positionToggle.isSelected()){
				positionPanel.added(contentPanel, 0,  sizeTopOffset+offset);
				positionPanel.refresh();
			}else{
				contentPanel.remove(positionPanel);
			}
			positionTopOffset = positionToggle.isSelected() ? positionPanel.getBottomY() : 0;
		}else{
			positionTopOffset=0;
		}
		// objectIndex is the running y for the text box section; for example, in property mode
		// with the size section 200 high and property closed it is 26 + 200 + 0 + 0 = 226 before
		// the next 26 is added.
		int objectIndex=offset+sizeTopOffset+propertyTopOffset+positionTopOffset;
		//判断什么情况下，文本框不显示
		boolean textBoxFlag = isPropertyTab && selectedObjects==null;
		if(hasMixedTypes || textBoxFlag){
			objectIndex+=UIConstants.DPIAdjust(26);
			textBoxToggle.added(contentPanel, 0, objectIndex);
			if(textBoxToggle.isSelected()){
				UiState.setReadOnly(true);
				// The panel sits 20 DPI units below its toggle.
				textBoxPanel.added(contentPanel, 0,  objectIndex+UIConstants.DPIAdjust(20));
				textBoxPanel.layoutControls();
				textBoxPanel.refreshSelection();
			}else{
				UiState.setReadOnly(false);
				contentPanel.remove(textBoxPanel);
			}
			textBoxTopOffset = textBoxToggle.isSelected() ? textBoxPanel.getContentHeight() : 0;
		}else{
			contentPanel.remove(textBoxToggle);
			contentPanel.remove(textBoxPanel);
			textBoxTopOffset=0;
		}
			
		// The optional text toggle is always added, 26 below the text box section; its panel goes
		// at 46, which is 20 below the toggle.
		optionalTextToggle.added(contentPanel, 0, objectIndex+textBoxTopOffset+ UIConstants.DPIAdjust(26));
		if(optionalTextToggle.isSelected()){
			UiState.setSelected(true);
			optionalTextPanel.added(contentPanel, 0, objectIndex+textBoxTopOffset+ UIConstants.DPIAdjust(46));
			optionalTextPanel.reloadSelection();
		}else{
			UiState.setSelected(false);
			contentPanel.remove(optionalTextPanel);
		}
		// Refreshes the look of the rebuilt panel tree.
		contentPanel.updateUI();
	}
	
	/**
	 * Re-enables the size panel and disables the property and alternative text fields.
	 *
	 * @param container the source container
	 * @param flag      unused
	 */
	public void onContainerChanged(Container container, boolean flag) {
		// Both arguments are ignored, so every call gives the same result.
		sizePanel.setAllControlsEnabled(true);//大小面板激活
		propertyPanel.setPanelEnabled(false);//属性面板禁用
		optionalTextPanel.setFieldsEnabled(false);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The button has already changed its selected state, so rebuildPanels sees the new state;
		// doLayout then sizes the result and focus goes back to the view.
		rebuildPanels();
		doLayout();
		listener.restoreFocusToView();
	}

	/**
	 * Enables or disables the toggle buttons except the position toggle.
	 *
	 * @param enabled true to enable the buttons
	 */
	public void setControlsEnabled(boolean enabled) {
		// Each check guards against a toggle that willBeRemoved has set to null; positionToggle is
		// not changed here.
		if (optionalTextToggle != null) {
			optionalTextToggle.setEnabled(enabled);
		}
		if (textBoxToggle != null) {
			textBoxToggle.setEnabled(enabled);
		}
		if (propertyToggle != null) {
			propertyToggle.setEnabled(enabled);
		}
		if (sizeToggle != null) {
			sizeToggle.setEnabled(enabled);
		}
	}
	
	/**
	 * Returns the optional text panel.
	 *
	 * @return panel instance
	 */
	public AltTextPanel getOptionalTextPanel() {
		return optionalTextPanel;
	}

	/**
	 * Returns the property panel.
	 *
	 * @return panel instance
	 */
	public PropertyPanel getPropertyPanel() {
		return propertyPanel;
	}

	

	/**
	 * Returns the text box panel.
	 *
	 * @return panel instance
	 */
	public LinePatternPanel getTextBoxPanel() {
		return textBoxPanel;
	}

	/**
	 * Returns the size panel.
	 *
	 * @return panel instance
	 */
	public ShapeSizePanel getSizePanel() {
		return sizePanel;
	}

	/**
	 * Returns the position panel.
	 *
	 * @return panel instance
	 */
	public PositionPanel getPositionPanel() {
		return positionPanel;
	}

	/**
	 * Returns the content panel.
	 *
	 * @return panel instance
	 */
	public EPanel getContentPanel() {
		return contentPanel;
	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public int getMinHeight(int aWidth) {
		return 0;
	}

	@Override
	public void willBeRemoved() {
		// Removes this pane as each toggle's action listener and calls every section panel's
		// willBeRemoved before dropping the references; afterwards, layout or action calls would
		// meet null fields.
		removeAll();
		this.document = null;
		this.context = null;
		this.listener = null;
		if (contentPanel != null) {
			contentPanel.clearReference();
			contentPanel.removeAll();
		}
		contentPanel = null;
		
		if (scrollPane != null) {
			scrollPane.removeAll();
		}
		scrollPane = null;
		
		if (sizeToggle != null) {
			sizeToggle.removeActionListener(this);
			sizeToggle.clearReference();
			sizeToggle.removeAll();
		}
		sizeToggle = null;
		
		
		if (propertyToggle != null) {
			propertyToggle.removeActionListener(this);
			propertyToggle.clearReference();
			propertyToggle.removeAll();
		}
		propertyToggle = null;
		
		if (textBoxToggle != null) {
			textBoxToggle.removeActionListener(this);
			textBoxToggle.clearReference();
			textBoxToggle.removeAll();
		}
		textBoxToggle = null;
		
		if (optionalTextToggle != null) {
			optionalTextToggle.removeActionListener(this);
			optionalTextToggle.clearReference();
			optionalTextToggle.removeAll();
		}
		optionalTextToggle = null;
		
		selectedObjects = null;
		
		if (sizePanel != null) {
			sizePanel.willBeRemoved();
			sizePanel.clearReference();
			sizePanel.removeAll();
		}
		sizePanel = null;
		
		
		if (propertyPanel != null) {
			propertyPanel.willBeRemoved();
			propertyPanel.clearReference();
			propertyPanel.removeAll();
		}
		propertyPanel = null;
		

		if (textBoxPanel != null) {
			textBoxPanel.willBeRemoved();
			textBoxPanel.clearReference();
			textBoxPanel.removeAll();
		}
		textBoxPanel = null;
		
		
		
		if (positionPanel != null) {
			positionPanel.willBeRemoved();
			positionPanel.clearReference();
			positionPanel.removeAll();
		}
		positionPanel = null;
		
		
		if (optionalTextPanel != null) {
			optionalTextPanel.willBeRemoved();
			optionalTextPanel.clearReference();
			optionalTextPanel.removeAll();
		}
		optionalTextPanel = null;
		
	}

	@Override
	public void hasBeenAdded() {
		
	}

	@Override
	public Object checkInfo(int aArg0, Object aArg1) {
		return null;
	}
	
}
