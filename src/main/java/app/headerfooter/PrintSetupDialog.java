/*
 * Modal dialog that shows a row of settings tabs and builds each panel only the first time it is
 * shown or needed. All panels share one TypedValueStore; each handler.mapCell call returns a store
 * that replaces the settings field, and panels then read from or write to that store. stateChanged
 * builds and reloads the selected panel. autoCheck validates only the selected panel.
 * actionPerformed first copies values from built panels through collectPanelSettings, then applies
 * defaults or, on OK, submits the store and closes only when the mapper returns non-null. lastTab
 * is static, so the chosen tab carries over to the next dialog.
 */
package app.headerfooter;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.file.print.PrintHost;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.about.CellMapper;
import app.about.TypedValueStore;

import app.dialog.geometry.TableMetrics;

import ui.LayoutMetrics;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class PrintSetupDialog extends EDialog implements ChangeListener, ActionListener {
   
	
	/**
	 * Shared by every panel. Reassigned from mapCell results, so panels must always be handed the
	 * current reference rather than an older one.
	 */
	private TypedValueStore settings;  
    private CellMapper handler; 
    /**
     * Dialog width minus the gap and both side margins. It is computed once in the constructor and
     * exposed to panels and subclasses.
     */
    protected int usableWidth;
    protected int dialogWidth;
	
	private ETabbedPane tabbedPane;
	protected PagePanel pagePanel;
	private PageSetupPanel layoutPanel;
	private GridPanel gridPanel;
	private PrintTablePanel worksheetPanel;
	private PageNumberPanel headerFooterPanel;
    private PaperPanel paperPanel;
	
	/**
	 * Static, so it is shared by all instances. It is saved on a successful OK, can be overridden
	 * by flags 21–24 in the constructor, and is clamped to the actual tab count.
	 */
	private static int lastTab;
	/**
	 * Passed to init and replaced by its return value, so the next dialog starts from the last
	 * stored value.
	 */
	private static int savedSize;
    protected FontMetrics fontMetrics;
    protected int gap = LayoutMetrics.gap;

	private EButton defaultButton;
	/**
	 * True when the sheet view mode is 1 or 15. Panels read it through isFixedMode.
	 */
	private boolean fixedMode;
	private boolean optionFlag = false;
	private AppContext2 document;

	
    
	public PrintSetupDialog(Frame parent, TypedValueStore settings, CellMapper  mark){
        super(parent, true);
        this.settings = settings;
        this.handler = mark;
        // The CellMapper must also implement PrintHost. Any other mapper fails here with a
        // ClassCastException.
        this.document = ((PrintHost) mark).getSession().getDocument();
        fixedMode = document.getSheetContext().getViewMode() == 1
        		|| document.getSheetContext().getViewMode() == 15;
        this.setTitle((String)settings.getObject(775));
        fontMetrics = (TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        dialogWidth = TableMetrics.panelWidth;
        usableWidth = dialogWidth - gap - 2 * LayoutMetrics.margin;
		
		int mainHeight = TableMetrics.tabHeight + LayoutMetrics.topGap + LayoutMetrics.bottomGap;
		
		panel.setSize(dialogWidth, mainHeight);
		
		
		tabbedPane = new ETabbedPane();
		tabbedPane.setBounds(0, 0, dialogWidth, TableMetrics.tabHeight);
		panel.add(tabbedPane);
			
		// When key 281 equals 2, the page tab uses SlideLayoutPanel. It still sits in the
		// pagePanel field, so every instanceof PagePanel branch handles it too.
		if ( settings.getInt(281) == 2){
			pagePanel = new SlideLayoutPanel(document, this);
		}else{
			pagePanel = new PagePanel(document, this);
		}
	    	
	    	
		paperPanel = new PaperPanel(this);
		layoutPanel = new PageSetupPanel(document,this);
		gridPanel = new GridPanel(document, this);
		worksheetPanel = new PrintTablePanel(document, this);
		headerFooterPanel = new PageNumberPanel(document, this);

		// The page tab is always index 0. Each other tab is added only when its flag is set, so
		// later indices shift; with flag 26 false, the layout panel becomes index 1.
		tabbedPane.addTab("\u9875\u9762", pagePanel);
		if(settings.getBoolean(26)) {
			tabbedPane.addTab("\u7eb8\u5f20", paperPanel);
		}
		if(settings.getBoolean(7)) {
			tabbedPane.addTab("\u7248\u5f0f", layoutPanel);
		}
		if(settings.getBoolean(8)) {
			tabbedPane.addTab("\u6587\u6863\u7f51\u683c", gridPanel);
		}
    	
		if(settings.getBoolean(20)) {
			tabbedPane.addTab("\u9875\u7709/\u9875\u811a", headerFooterPanel);
		}
    	
		if(settings.getBoolean(9)) {
			tabbedPane.addTab("\u5de5\u4f5c\u8868", worksheetPanel);
		}
		// The listener is registered after the tabs are added, so the selection made by the first
		// addTab never reaches stateChanged. The first load happens through the explicit call
		// below.
		tabbedPane.addChangeListener(this);
		// If the store's sheet object (key 780), or failing that the active sheet, has a shape
		// selected, whichever tab ended up at index 2 is disabled.
		Object object = settings.getObject(780);
		SpreadsheetView ev = ((PrintHost) mark).getSession().getSpreadsheet();
		if ((object != null && ((SheetModel2 )object).isShapeSelected()) ||
				(object == null && ev != null && ev.getActiveSheet() != null && ev.getActiveSheet().isShapeSelected())){
			tabbedPane.setEnabledAt(2, false);
		}		
        
		// The default button exists only when key 281 is neither 4 nor 0 and the print mode is 1.
		// Otherwise defaultButton stays null and never matches an event source.
		if (settings.getInt(281) != 4
				&& settings.getInt(281) != 0
				&& document.getPrintMode() != 3
				&& document.getPrintMode() == 1) {
			// Button width is the label width plus two margins, and never less than buttonMargin.
			// For example, margin 6 and text width 80 give 92.
			int defstringWidth =  2 * LayoutMetrics.margin + fontMetrics.stringWidth("\u8bbe\u4e3a\u9ed8\u8ba4\u503c(D)");
	    	defstringWidth = Math.max(defstringWidth, LayoutMetrics.buttonMargin);
	    	defaultButton = new EButton(
	    			(String)settings.getObject(776), (char)settings.getInt(282),
	    			panel, 0, TableMetrics.tabHeight + LayoutMetrics.topGap, 
	    			defstringWidth + 0 + 0 + 0 + 0 + 0 + 0, 
	    			this);
		    defaultButton.setEnabled(!settings.getBoolean(14));
		    defaultButton.addActionListener(this);
		}
    	

		// OK sits two button widths plus a gap in from the right edge, and Cancel sits one button
		// width in, both on the row just below the tabs.
		ok = new EButton("\u786e\u5b9a",  panel, dialogWidth - LayoutMetrics.buttonMargin * 2 - LayoutMetrics.buttonGap, TableMetrics.tabHeight + LayoutMetrics.topGap, this);
	    ok.addActionListener(this);
		cancel = new EButton("\u53d6\u6d88", panel, dialogWidth - LayoutMetrics.buttonMargin, TableMetrics.tabHeight + LayoutMetrics.topGap, this);
		cancel.addActionListener(this);
		
		// The first true flag among keys 21–24 wins and replaces the remembered tab.
		if (settings.getBoolean(21)) {
			lastTab = 1;
		} else if (settings.getBoolean(22)) {
			lastTab = 2;
		} else if (settings.getBoolean(23)) {
			lastTab = 2;
		} else if (settings.getBoolean(24)) {
			lastTab = 0;
		}
		
		// Needed because optional tabs can shrink the count. With only the page tab present, a
		// saved index of 2 falls back to 0.
		if(lastTab >= tabbedPane.getTabCount()) {
			lastTab = 0;
		}
		
        tabbedPane.setSelectedIndex(lastTab);
        // setSelectedIndex(0) fires no change event when tab 0 is already selected, so the panel
        // is built and loaded by calling stateChanged directly.
        stateChanged(null);
		
		int height = TableMetrics.tabHeight + LayoutMetrics.topGap + LayoutMetrics.bottomGap + 3;
        savedSize = init(savedSize, dialogWidth, height);
	}
    
    /**
     * Same build-then-load sequence as the PageSetupPanel branch of stateChanged. Other code can
     * call it to reload that panel on demand.
     */
    public void refreshLayout() {
    	if(layoutPanel.getComponentCount() == 0) {
    		settings = handler.mapCell(settings, -1,  2);
        	layoutPanel.bindSettings(settings);
    	}
    	
		layoutPanel.loadSettings(settings);
    }
	
	/** 当活动选项卡改变时，初始化并刷新对应的面板
	 * @param e ChangeEvent 对象
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
			    
	    // Each branch builds its panel once, detected by an empty panel, after asking the mapper
	    // with a panel-specific code (1, 2, 3, 4, 14). It then reloads the panel on every switch.
	    // The header/footer panel is built from the current store without a mapCell call.
	    Component currentComponent = tabbedPane.getSelectedComponent();	
	    if(currentComponent instanceof PagePanel){
	    	if(pagePanel.getComponentCount() == 0 ){
	    		settings = handler.mapCell(settings, -1,  1);
	    		pagePanel.loadAttributes(settings);
	    	}
	    	pagePanel.updateFromAttributes(settings);
	    	    	
	    }else if(currentComponent instanceof PageSetupPanel){
	    	if(layoutPanel.getComponentCount() == 0) {
	    		settings = handler.mapCell(settings, -1,  2);
	        	layoutPanel.bindSettings(settings);
	    	}
	    	
			layoutPanel.loadSettings(settings);
	    	
	    }else if(currentComponent instanceof GridPanel ){
	    	if(gridPanel.getComponentCount() == 0) {
	    		settings = handler.mapCell(settings, -1,  3);
	    		gridPanel.buildControls(settings);    		
	    	}
	    	gridPanel.loadSettings(settings);
	    	
	    }else if(currentComponent instanceof PageNumberPanel){
	    	if(headerFooterPanel.getComponentCount() == 0) {
	    		headerFooterPanel.initControls(settings);
	    	}
	    	headerFooterPanel.onSettingsLoaded(settings);
	    	
	    }else if(currentComponent instanceof PrintTablePanel){
	    	if(worksheetPanel.getComponentCount() == 0) {
	    		settings = handler.mapCell(settings, -1,  4);
	    		worksheetPanel.buildControls(settings);
	    	}
	    	worksheetPanel.loadSettings(settings);
	    	
	    }else if(currentComponent instanceof PaperPanel){
	    	if(paperPanel.getComponentCount() == 0) {
	    		settings = handler.mapCell(settings, -1,  14);
	    		paperPanel.buildControls(settings);
	    	}
	    	paperPanel.loadSettings(settings);
	    	
	    }
	}
	
	/**
	 * @param e ActionEvent 对象 
	 */
	@Override
    public void actionPerformed(ActionEvent e) {

    	// When key 281 is 0, the page, header/footer and worksheet panels are forced into
    	// existence even if their tabs were never opened. This lets their values be collected and
    	// submitted below.
    	Object source = e.getSource();
    	if (settings.getInt(281) == 0) {
    		if (pagePanel.getComponentCount() == 0) {
				settings = handler.mapCell(settings, -1, 1);
				pagePanel.loadAttributes(settings);
				pagePanel.updateFromAttributes(settings);
			}
    		if (headerFooterPanel.getComponentCount() == 0) {
				settings = handler.mapCell(settings, -1, 4); 
				headerFooterPanel.initControls(settings);
				headerFooterPanel.onSettingsLoaded(settings);
			}
    		if(worksheetPanel.getComponentCount() == 0) {
	    		settings = handler.mapCell(settings, -1, 4);
	    		worksheetPanel.buildControls(settings);
	    		worksheetPanel.loadSettings(settings);
			}
    	}
    	// Runs before both branches, so the default and OK paths see the values currently in every
    	// built panel.
    	collectPanelSettings();
    	if(source == defaultButton){
    		// Key 16 marks the default-setting path. OK clears it before submitting.
    		settings.setBoolean(16, true);
    		
    		// Only the selected tab is validated. A failure leaves the dialog open without
    		// applying defaults.
    		if(!this.autoCheck(null)) {
	    		 return;
	    	}
    		// Mode 1 asks for confirmation and applies code 6 only when the message box returns 0.
    		// Every other mode applies code 5 without asking.
    		if (settings.getInt(281) == 1) {
    			if (MessageBox.show("q51005") == 0) {
    				handler.mapCell(settings, -1,  6);
    			}
    		} else {
    			handler.mapCell(settings, -1,  5);
    		}
    	}
    	
    	
    	// A null result from the submit call (7, 0) keeps the dialog open and lastTab unchanged.
    	// setDialogResult(-1) runs in either case.
    	if(source == ok) {
    		((PrintHost) handler).getSession().finishEdit();
    		settings.setBoolean(16, false);
	    	if(gridPanel.getComponentCount() != 0) {
	    		gridPanel.applyChanges();
	    	}
	    	
	    	if(headerFooterPanel.getComponentCount() != 0) {
	    		headerFooterPanel.saveSettings();
	    	}
	    	Object result = handler.mapCell(settings, 7,  0);
	    	
	    	boolean pass = (result == null) ? false: true;
	    	if (pass){
	    		lastTab = tabbedPane.getSelectedIndex();
	    		close();
    		}
            super.setDialogResult(-1);
    	}
	}
	
	/**
	 * Saves the selected panel's values and, for most panels, has the mapper check them. If the
	 * returned store carries the panel's error flag (10, 11, 29 or 13), the panel is reloaded or
	 * shown a message, focus moves to the bad field, and false is returned. Slide mode skips the
	 * page check, the grid and header/footer panels check themselves, and the paper panel always
	 * passes.
	 */
	@Override
	protected boolean autoCheck(Component com){
		if (!super.autoCheck(com))
			return false;
		Component currentComponent = tabbedPane.getSelectedComponent();	
	    if(currentComponent instanceof PagePanel){
	    	pagePanel.saveAttributes(settings);
	    	if(settings.getInt(281) == 2)
	    		return true;
	    	settings = handler.mapCell(settings, -1, 7);
	    	if(settings.getBoolean(10)) {
	    		pagePanel.updateFromAttributes(settings);
	    		pagePanel.restoreFocus(settings);
	    		return false;
	    	}
	    	return true;
	    		
	    }else if(currentComponent instanceof PageSetupPanel){
	    	layoutPanel.saveSettings(settings);
	    	settings = handler.mapCell(settings, -1, 8);
	    	if(settings.getBoolean(11)) {
	    		layoutPanel.loadSettings(settings);
	    		layoutPanel.restoreFocus(settings);
	    		return false;
	    	}
	    	return true;
	    }else if(currentComponent instanceof GridPanel ){
	    	gridPanel.saveSettings(settings);
			return !gridPanel.hasErrors();
	    	
	    	
	    }else if(currentComponent instanceof PageNumberPanel){
	    	return headerFooterPanel.validateStartPage(); 
	    	
	    }else if(currentComponent instanceof PrintTablePanel){
	    	worksheetPanel.saveSettings(settings);
	    	settings = handler.mapCell(settings, -1, 10);
	    	if(settings.getBoolean(29)) {
		    	MessageBox.show("w10110");
				worksheetPanel.focusErrorField(settings);
	    		return false;
	    	}
	    	if(settings.getBoolean(13)) {
		    	MessageBox.show("w10254");
				worksheetPanel.focusErrorField(settings);
	    		return false;
	    	}
	    	return true;
	    }else if(currentComponent instanceof PaperPanel){
	    	paperPanel.saveSettings(settings);
	    	return true;
	    }
	    return true;
	}
   
   
   /**
    * Skips panels that were never built. The page, layout, grid and paper panels also need their
    * flags (2, 3, 5, 27); the worksheet panel is saved whenever it is built. The header/footer
    * panel is saved separately on OK.
    */
   private void collectPanelSettings(){
   		if ( pagePanel != null && pagePanel.getComponentCount() != 0 ){
   			if(settings.getBoolean(2)) {
				pagePanel.saveAttributes(settings);
			}
   		}
   		
   		if ( layoutPanel != null && layoutPanel.getComponentCount() != 0 ){
   			if(settings.getBoolean(3)) {
				layoutPanel.saveSettings(settings);
			}
   		}
   		
   		if ( gridPanel != null && gridPanel.getComponentCount() != 0 ){
   			if(settings.getBoolean(5)) {
				gridPanel.saveSettings(settings);
			}
   		}
   		
   		if ( worksheetPanel != null && worksheetPanel.getComponentCount() != 0 ){
   			worksheetPanel.saveSettings(settings);
   		}
   		
   		if ( paperPanel != null && paperPanel.getComponentCount() != 0 ){
   			if(settings.getBoolean(27)) {
				paperPanel.saveSettings(settings);
			}
   		}
   		
   }
   
    public CellMapper getHandler(){
        return handler;
    }
    
    @Override
    protected void close(){
        super.close();   		
    }
    
    /**
     * On window close, the mapper gets code 13 before normal handling. The null check matters
     * because extraAction clears handler.
     */
    @Override
    protected void processWindowEvent(WindowEvent e1){
        int event = e1.getID();
        
        if (event == WindowEvent.WINDOW_CLOSING){
        	if (handler != null)
        		handler.mapCell(settings, 7,  13);
        }
        super.processWindowEvent(e1);
    }
    
    /**
     * This only takes effect in the next dialog's constructor, where flags 21–24 may override it
     * and an out-of-range index falls back to 0.
     */
    public void setSelectedTab(int lastSelectedTab) {
    	lastTab = lastSelectedTab;
    }
    
    protected boolean isFixedMode() {
    	return this.fixedMode;
    }
    
    protected boolean isOptionSet() {
    	return this.optionFlag;
    }

	/**
	 * Only panels that were built are released and nulled; unbuilt panels keep their field. After
	 * this, the getters can return null and the window-close hook no longer calls the mapper.
	 */
	@Override
	protected void extraAction(){
		tabbedPane = null;
		if ( pagePanel != null && pagePanel.getComponentCount() != 0 ){
			pagePanel.releaseComponents();
			pagePanel = null;
   		}
   		
   		if ( layoutPanel != null && layoutPanel.getComponentCount() != 0 ){
   			layoutPanel.releaseControls();
   			layoutPanel = null;
   		}
   		
   		if ( gridPanel != null && gridPanel.getComponentCount() != 0 ){
   			gridPanel.releaseControls();
   			gridPanel = null;
   		}
   		
   		if ( headerFooterPanel != null && headerFooterPanel.getComponentCount() != 0 ){
   			headerFooterPanel.releaseResources();
   			headerFooterPanel = null;
   		}
   		
   		if ( worksheetPanel != null && worksheetPanel.getComponentCount() != 0 ){
   			worksheetPanel.release();
   			worksheetPanel = null;
   		}

   		if ( paperPanel != null && paperPanel.getComponentCount() != 0 ) {
   			paperPanel.releaseControls();
   			paperPanel = null;
   		}
   		
		handler = null;
		settings = null;
		fontMetrics = null;
	}

	public PagePanel getPagePanel() {
		return pagePanel;
	}


	public PageSetupPanel getLayoutPanel() {
		return layoutPanel;
	}


	public GridPanel getGridPanel() {
		return gridPanel;
	}


	public PrintTablePanel getWorksheetPanel() {
		return worksheetPanel;
	}


	public ETabbedPane getTabbedPane() {
		return tabbedPane;
	}
	
}
