/*
 * Worksheet tab of the print setup dialog. Its controls cover print area and title ranges,
 * scaling, print options, page alignment and page order, all bound to a TypedValueStore. The
 * constructor only sizes the panel. buildControls creates the controls once, loadSettings copies
 * store values into them, and saveSettings writes them back, with -1 meaning no page count.
 * Button-group callbacks write the scale mode and page order immediately, and focusing a scale
 * spinner selects its matching radio button. release drops the references afterward.
 */
package app.headerfooter;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ERange;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.about.TypedValueStore;

import app.dialog.geometry.TableMetrics;

import ui.LayoutMetrics;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrintTablePanel extends EPanel implements ChangeListener, EButtonGroupListener, FocusListener{
	/**
	 * cursorY is never reset, so each build section continues below the previous one. Each section
	 * resets cursorX to the left margin.
	 */
	private int cursorX;
	private int cursorY;

	private EDialog dialog;
	private TypedValueStore settings;

	private ETitle printAreaTitle;
	private ERange printAreaRange;
	private ETitle printTitlesTitle;
	private ERange topRowsRange;
	private ERange leftColumnsRange;

	private ERadioButton scaleRatioButton, fitToButton;
	private EButtonGroup scaleGroup;
	
	private ESpinner zoomSpinner;
	private ESpinner pageWidthSpinner;
	private ESpinner pageHeightSpinner;
	
	private ECheckBox monochromeCheck;
	private ECheckBox gridlinesCheck;
	private ECheckBox headingsCheck;
	private EComboBox commentCombo;
	private EComboBox errorCellCombo;
	private EComboBox horizontalAlignCombo;
	private EComboBox verticalAlignCombo;
	
	private ERadioButton rowsFirstButton, columnsFirstButton;
	private EButtonGroup orderGroup;
	private ImageIcon iconOn;
	private ImageIcon iconOff;
	private ELabel iconLabel;
	AppContext2 document;
	
	public PrintTablePanel(AppContext2 document,EDialog dialog){
		this.document = document;
		this.dialog = dialog;
		this.setSize(TableMetrics.panelWidth, TableMetrics.tabHeight);
	}
	
	/**
	 * Order matters: cursorY accumulates across sections, and settings must be assigned before
	 * buildOrderArea reads key 17.
	 */
	protected void buildControls(TypedValueStore settings){
		this.settings = settings;
        buildTitleArea();
        buildScaleArea();
        buildOptionArea();
        buildAlignArea();
        buildOrderArea();
        
	}

	/* 构建打印区域，打印标题区域 */
	private void buildTitleArea() {
		// cursorY starts at its default of 0 here, so the first title sits at the top edge.
		this.cursorX = LayoutMetrics.margin;
		
		printAreaTitle = new ETitle("\u6253\u5370\u5de5\u4f5c\u8868", LayoutMetrics.titleWidth);
		printAreaTitle.added(this, this.cursorX, this.cursorY);
		
		this.cursorX += LayoutMetrics.margin;
		this.cursorY += LayoutMetrics.rowGap ;
		printAreaRange = new ERange(
				"", 
				LayoutMetrics.fieldWidth,
				4161);
		printAreaRange.added(this, 
				this.cursorX, 
				this.cursorY, 
				new ELabel("\u6253\u5370\u533a\u57df(A):", 'A'), LayoutMetrics.labelWidth, dialog);
		
		printTitlesTitle = new ETitle("\u6253\u5370\u6807\u9898", LayoutMetrics.labelWidth + LayoutMetrics.fieldWidth);
		// Row positions advance inside the call arguments, so cursorY ends on the row of the last
		// control placed.
		printTitlesTitle.added(this, this.cursorX, this.cursorY += LayoutMetrics.rowGap);
		

		topRowsRange = new ERange(
				"", 
				TableMetrics.shortFieldWidth,
				321);
		// Adds a second margin, so both title ranges are indented one step further than the print
		// area field.
		topRowsRange.added(this, 
				this.cursorX += LayoutMetrics.margin, 
				this.cursorY += LayoutMetrics.rowGap, 
				new ELabel("\u9876\u7aef\u6807\u9898\u884c(R):", 'R'),  TableMetrics.shortLabelWidth, dialog);

		leftColumnsRange = new ERange(
				"", 
				TableMetrics.shortFieldWidth,
				577
				);
		leftColumnsRange.added(this, 
				this.cursorX, 
				this.cursorY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap , 
				new ELabel("\u5de6\u7aef\u6807\u9898\u5217(C):", 'C'), TableMetrics.shortLabelWidth, dialog);
	}

	/* 构建缩放区域 */
	private void buildScaleArea() {
		this.cursorX = LayoutMetrics.margin;
		
		ETitle scaleTitle = new ETitle("\u7f29\u653e", LayoutMetrics.titleWidth);
		scaleTitle.added(this, this.cursorX, this.cursorY += LayoutMetrics.rowGap);


		// tempY positions the two radio buttons while cursorY positions the spinners. The zoom
		// spinner and the fit radio button end up on the same rows as their controls.
		int tempY = this.cursorY;
		scaleRatioButton = new ERadioButton("\u7f29\u653e\u6bd4\u4f8b(J):", false, 'J');
		scaleRatioButton.added(this, this.cursorX += LayoutMetrics.margin, tempY += LayoutMetrics.rowGap);
		
		fitToButton = new ERadioButton("\u8c03\u6574\u4e3a(F):", false, 'F');
		fitToButton.added(this, this.cursorX, tempY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap);
		// The group is tied to the dialog's OK button and reports selections to this panel through
		// selected().
		scaleGroup = new EButtonGroup(new ERadioButton[]{scaleRatioButton, fitToButton}, dialog, dialog.getOkButton(), this);
		scaleGroup.setMode(2);

		// The zoom spinner starts at 100 with a step of 5 and limits of 10 to 400.
		zoomSpinner = new ESpinner(100.0, 5.0, LayoutMetrics.spinnerWidth, 0, null, this);
		zoomSpinner.enableCheck();
		zoomSpinner.setLimit(10.0, 400.0, true, false, 10.0);
		zoomSpinner.added(
			this, 
			this.cursorX += scaleRatioButton.getWidth(),
			this.cursorY += LayoutMetrics.rowGap, 
			null ,0,
			dialog);
		zoomSpinner.getEditor().addFocusListener(this);
		
		// Page-count spinners start at 0 with a step of 1, allow a blank entry, and are limited to
		// 0 through 32767.
		pageWidthSpinner = new ESpinner(0.0, 1.0, LayoutMetrics.spinnerWidth, 0, null, this);
		pageWidthSpinner.enableCheck();
		pageWidthSpinner.enableBlank();
		pageWidthSpinner.setLimit(0.0, 32767.0, true, false, 0.0);
		// The Y position is computed without assignment, so cursorY stays on the zoom row for the
		// percent label that follows.
		pageWidthSpinner.added(
			this, 
			this.cursorX, 
			this.cursorY + LayoutMetrics.rowGap + LayoutMetrics.sectionGap,
			null, 0, dialog);
		pageWidthSpinner.getEditor().addFocusListener(this);
		pageWidthSpinner.setMode(16);
		
		ELabel normalWidth = new ELabel("% \u6b63\u5e38\u5c3a\u5bf8");
		normalWidth.added(
			this, 
			this.cursorX += LayoutMetrics.spinnerWidth + LayoutMetrics.columnGap, 
			this.cursorY); 

		ELabel pageWidth = new ELabel("\u9875\u5bbd"); 
		pageWidth.added(this, this.cursorX , this.cursorY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap);
	

		pageHeightSpinner = new ESpinner(0.0, 1.0, LayoutMetrics.spinnerWidth, 0, null, this);
		pageHeightSpinner.enableCheck();
		pageHeightSpinner.enableBlank();
		pageHeightSpinner.setLimit(0.0, 32767.0, true, false, 0.0);
		// X moves past the page-width label, so the height spinner sits on the same row after it.
		pageHeightSpinner.added(
			this, 
			this.cursorX += pageWidth.getWidth() - 0, 
			this.cursorY,
			null, 0,
			dialog);
		pageHeightSpinner.getEditor().addFocusListener(this);
		pageHeightSpinner.setMode(16);

		ELabel pageHeight = new ELabel("\u9875\u9ad8");
		pageHeight.added(
			this, 
			this.cursorX + LayoutMetrics.spinnerWidth + LayoutMetrics.columnGap,
			this.cursorY);
	}

	/* 构建打印项目区域 */
	private void buildOptionArea(){
		this.cursorX = LayoutMetrics.margin;

		monochromeCheck = new ECheckBox("\u5355\u8272\u6253\u5370(B)", false, 'B', dialog);
		// Monochrome sits one margin in without moving cursorX. Gridlines then moves cursorX by
		// that margin, so the checkboxes line up.
		monochromeCheck.added(this, this.cursorX + LayoutMetrics.margin, this.cursorY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap);

		gridlinesCheck = new ECheckBox("\u7f51\u683c\u7ebf(G)", false, 'G', dialog);
		gridlinesCheck.added(this, this.cursorX += LayoutMetrics.margin, this.cursorY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap);

		headingsCheck = new ECheckBox("\u884c\u5934\u4e0e\u5217\u5934(L)", false, 'L', dialog);
		// The Y position is not assigned, so the comment combo below shares the gridlines row, and
		// the error combo later advances to the headings row.
		headingsCheck.added(this, this.cursorX, this.cursorY + LayoutMetrics.rowGap + LayoutMetrics.sectionGap);


		commentCombo= new EComboBox(new String[]{"(\u65e0)", "\u5de5\u4f5c\u8868\u672b\u5c3e", "\u540c\u5de5\u4f5c\u8868\u4e2d\u663e\u793a"}, 
									TableMetrics.commentComboWidth);
		commentCombo.added(
			this, 
			LayoutMetrics.comboX, 
			this.cursorY,
			new ELabel("\u6279\u6ce8(M): ", 'M'), 
			LayoutMetrics.comboWidth,
			dialog);
		commentCombo.setSelectedIndex(0);
		
		// Measured from the label text plus sectionGap, so this longer label fits, unlike the
		// fixed comboWidth used for the comment combo.
		int errorLabelWidth = getFontMetrics(UIConstants.FONT).stringWidth("\u9519\u8bef\u5355\u5143\u683c\u6253\u5370\u4e3a(E): ") + LayoutMetrics.sectionGap;
		
	
		errorCellCombo= new EComboBox(new String[]{"\u663e\u793a\u503c", "<\u7a7a\u767d>", "--", "*N/A"},
									TableMetrics.errorComboWidth);
		errorCellCombo.added(
			this, 
			LayoutMetrics.comboX, 
			this.cursorY += LayoutMetrics.rowGap + LayoutMetrics.sectionGap
			,new ELabel("\u9519\u8bef\u5355\u5143\u683c\u6253\u5370\u4e3a(E): ", 'E'), 
			errorLabelWidth,
			dialog
			);
		errorCellCombo.setSelectedIndex(0);
	
	}

	/* 构建页面对齐区域 */
	private void buildAlignArea() {
		this.cursorX = LayoutMetrics.margin;
		// Alignment uses half the title width, leaving the right half of the same rows for the
		// print order section.
		ETitle sectionTitle = new ETitle("\u9875\u9762\u5bf9\u9f50\u65b9\u5f0f", LayoutMetrics.titleWidth/2);
		sectionTitle.added(this, this.cursorX, this.cursorY += LayoutMetrics.rowGap);


		horizontalAlignCombo= new EComboBox(new String[]{"\u5de6", "\u4e2d", "\u53f3"}, 
											TableMetrics.alignItemWidth );
		horizontalAlignCombo.added(this, this.cursorX += LayoutMetrics.margin, this.cursorY + LayoutMetrics.rowGap, new ELabel("\u6c34\u5e73\u5bf9\u9f50(H):", 'H'), TableMetrics.alignComboWidth, dialog);
		
		
		verticalAlignCombo= new EComboBox(new String[]{"\u4e0a", "\u4e2d", "\u4e0b"}, 
				TableMetrics.alignItemWidth);
		verticalAlignCombo.added(this, this.cursorX,	this.cursorY + LayoutMetrics.rowGap * 2 + LayoutMetrics.sectionGap, new ELabel("\u5782\u76f4\u5bf9\u9f50(V):", 'V'), TableMetrics.alignComboWidth, dialog);
	}
	
	/* 构建打印顺序区域 */
	private void buildOrderArea(){
		// cursorY is not advanced by buildAlignArea beyond its title, so the order title lands on
		// the same row, shifted right by half a title width.
		this.cursorX = LayoutMetrics.margin +LayoutMetrics.titleWidth/2;
		ETitle orderTitle = new ETitle("\u6253\u5370\u987a\u5e8f", LayoutMetrics.titleWidth/2);
		orderTitle.added(this, this.cursorX, this.cursorY);

		rowsFirstButton = new ERadioButton("\u5148\u5217\u540e\u884c(D)", false, 'D');
		rowsFirstButton.added(this, this.cursorX += LayoutMetrics.margin, this.cursorY + LayoutMetrics.rowGap);
		
		columnsFirstButton = new ERadioButton("\u5148\u884c\u540e\u5217(O)", false, 'O');
		columnsFirstButton.added(this, this.cursorX , this.cursorY + LayoutMetrics.rowGap * 2 + LayoutMetrics.sectionGap);
		orderGroup = new EButtonGroup(new ERadioButton[]{rowsFirstButton, columnsFirstButton}, dialog, dialog.getOkButton(), this);
		// Key 17 chooses between two icon pairs. iconOn is shown for order index 0 and iconOff for
		// index 1.
		if(settings.getBoolean(17)) {
			iconOn = ImageLoader.getIcon(2533);
			iconOff = ImageLoader.getIcon(2534);
		} else {
			iconOn = ImageLoader.getIcon(1083);
			iconOff = ImageLoader.getIcon(1114);
		}
		iconLabel = new ELabel();
		// The icon label is sized to twice the icon width and height.
		EBeanUtilities.added(iconLabel, this, this.cursorX +  TableMetrics.iconOffset, this.cursorY + LayoutMetrics.sectionGap*2, LayoutMetrics.iconWidth*2, LayoutMetrics.iconHeight*2);
	}
	
	/** 实时保存选择项
	 * @param source 产生单选按钮组选择变更的按钮组
	 * @param selectIndex 新选择的按钮的索引
	 * @see emo.ebeans.EButtonGroupListener#selected(emo.ebeans.EButtonGroup, int)
	 */
	@Override
	public void selected(EButtonGroup source, int selectIndex){
		
		// Scale mode is written to key 256 at once, and only the spinner(s) for the chosen mode
		// stay enabled. Any other group, here only orderGroup, writes key 296 and swaps the
		// preview icon.
		if ( source == scaleGroup ){
			settings.setInt(256, selectIndex);
			
			if ( selectIndex == 0 ){
				zoomSpinner.setEnabled(true);
				pageWidthSpinner.setEnabled(false);
				pageHeightSpinner.setEnabled(false);
				zoomSpinner.getEditor().requestFocusInWindow();
			}else{
				zoomSpinner.setEnabled(false);
				pageWidthSpinner.setEnabled(true);
				pageHeightSpinner.setEnabled(true);
				pageWidthSpinner.getEditor().requestFocusInWindow();
			}
		}else {
			settings.setInt(296, selectIndex);
			
			iconLabel.setIcon(selectIndex == 0 ? iconOn : iconOff);
			
		}
	}
	
	/** 微调器编辑框获得焦点时，选中对应的缩放方式
	 * @param e FocusEvent 对象
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent e)
	{
		Object source = e.getSource();
		// Typing into a spinner switches the radio to its mode. Zoom selects index 0, and either
		// page count selects index 1.
		if(source == zoomSpinner.getEditor())
			scaleGroup.setSelectIndex(0);//选中按比例
		else if(source == pageWidthSpinner.getEditor() || source == pageHeightSpinner.getEditor())
			scaleGroup.setSelectIndex(1);//选中调整到
	}
	
	@Override
	public void focusLost(FocusEvent e)
	{
	}
	
	/**
	 * @param e ChangeEvent 对象
	 */
	@Override
	public void stateChanged(ChangeEvent e){
		
			
	}

	
	
	/**
	 * The print area and title controls are disabled when the area value is null, no sheet is
	 * active (index -1), or key 28 is set. A zoom of -1 is shown as infinity, and a page count of
	 * -1 or 0 is shown as blank. A state of 1 turns a checkbox into three-state mode before it is
	 * applied.
	 */
	protected void loadSettings(TypedValueStore settings){
		this.settings = settings;
		printAreaRange.setText((String) settings.getObject(772));
		topRowsRange.setText((String)settings.getObject(773));
		leftColumnsRange.setText((String)settings.getObject(774));
		if (settings.getObject(772) == null ||
				document.getSheetInfo().sheetIndex == -1||
				settings.getBoolean(28)){
			printAreaTitle.setEnabled(false);
			printTitlesTitle.setEnabled(false);
			printAreaRange.setEnabled(false);
			topRowsRange.setEnabled(false);
			leftColumnsRange.setEnabled(false);
		}
		
		scaleGroup.setSelectIndex(settings.getInt(256));
		if ( scaleGroup.getSelectIndex() == 0 ){
			zoomSpinner.setEnabled(true);
			pageWidthSpinner.setEnabled(false);
			pageHeightSpinner.setEnabled(false);
		}else{
			zoomSpinner.setEnabled(false);
			pageWidthSpinner.setEnabled(true);
			pageHeightSpinner.setEnabled(true);
		}
		int count = (int)settings.getInt(259);
		if ( count == -1 ){
			zoomSpinner.setValue(Double.POSITIVE_INFINITY);
		}else{
			zoomSpinner.setValue(count);
		}
		
		count = settings.getInt(260);
		if ( count == -1 || count == 0){
			pageWidthSpinner.getEditor().setText("");
		}else{
			pageWidthSpinner.setValue(count);
		}
		
		count = settings.getInt(261);
		if ( count == -1 || count == 0 ){
			pageHeightSpinner.getEditor().setText("");
		}else{
			pageHeightSpinner.setValue(count);
		}
		
		int state = settings.getInt(297);
		if ( state == 1 ){
			monochromeCheck.setThreeState(true);
		}
		monochromeCheck.setState(state);
		
		state = settings.getInt(286);
		if ( state == 1 ){
			gridlinesCheck.setThreeState(true);
		}
		gridlinesCheck.setState(state);
		
		state = settings.getInt(287);
		if ( state == 1 ){
			headingsCheck.setThreeState(true);
		}
		headingsCheck.setState(state);
		commentCombo.setSelectedIndex(settings.getInt(262));
		errorCellCombo.setSelectedIndex(settings.getInt(263));
		horizontalAlignCombo.setSelectedIndex(settings.getInt(264));
		verticalAlignCombo.setSelectedIndex(settings.getInt(265));
		orderGroup.setSelectIndex(settings.getInt(296));
		iconLabel.setIcon(settings.getInt(296) == 0 ? 
						iconOn : iconOff);
	}
	
	/**
	 * Key 284 picks the field to focus: 1 for top rows, 2 for left columns, 9 for print area, and
	 * none for other values. The error flags are then cleared so the next check starts fresh.
	 */
	protected void focusErrorField(TypedValueStore data){
		
		switch(data.getInt(284)) {
		case 1 : 
			topRowsRange.editor.requestFocus(); 
			break;
		case 2:  
			leftColumnsRange.editor.requestFocus();   
			break;
		case 9:  
			printAreaRange.editor.requestFocus();  
			break;
		}
		data.setBoolean(13,false);
		data.setInt(284, 0);
		data.setBoolean(29, false);
	}
	
	
	
	/** 保存选项数据
	 * @param settings 设置项
	 */
	protected void saveSettings(TypedValueStore settings){
		
		// A disabled print area stores null for all three ranges. An enabled one stores an empty
		// string instead of a blank or null print area, while the title ranges are stored as
		// returned.
		settings.setBoolean(6,true);
		if ( printAreaRange.isEnabled() ){
			String text = printAreaRange.getText();
			if ( text == null || text.length() <= 0 ){
				text = "";
			}
			settings.setObject(772,text);

			settings.setObject(773,topRowsRange.getText());
			settings.setObject(774,leftColumnsRange.getText());
		}else{
			settings.setObject(772,null);
			settings.setObject(773,null);
			settings.setObject(774,null);
		}
		
		pageWidthSpinner.setMode(16);
		double width = pageWidthSpinner.getValue(true);
		// A blank, infinite or zero page count is stored as -1. For example, a blank width stores
		// -1 and 3 stores 3.
		settings.setInt(260,  (width == Double.POSITIVE_INFINITY || width == 0) ? -1 : (int)width);
		pageHeightSpinner.setMode(16);
		double height = pageHeightSpinner.getValue(true);
		settings.setInt(261, (height == Double.POSITIVE_INFINITY || height == 0) ? -1 : (int)height);
		
		// If both page counts are empty, scale mode is forced to 0 even when the fit radio is
		// selected.
		int nPrintScale = ((width == Double.POSITIVE_INFINITY || width == 0) && (height == Double.POSITIVE_INFINITY || height == 0)) ? 
				0 : scaleGroup.getSelectIndex();
		settings.setInt(256, nPrintScale);
		
		String defPercentage = zoomSpinner.getEditor().getText();//微调器如直接输入
		int curPercentage = (int)zoomSpinner.getValue();
		// When the editor text is not "10" yet getValue returns 10, the previous stored zoom is
		// kept. For example, typed text "5" with a value of 10 leaves key 259 unchanged.
		if (nPrintScale == 0 && defPercentage != null && !defPercentage.equals("10") && curPercentage == 10){
			curPercentage = settings.getInt(259);//保持原来设置
		}
		// A changed comment option marks the sheet model dirty, but only when the store holds one
		// under key 780.
		boolean isComment = settings.getInt(262) == commentCombo.getSelectedIndex() ? false : true;
		if (isComment) {
			if (settings.getObject(780) != null){
				((SheetModel2)settings.getObject(780)).getEditState().markDirty(true);
			}
		}
		// Fit-to mode always stores a zoom of 100. Otherwise the zoom computed above is stored.
		settings.setInt(259, nPrintScale == 1 ? 100 : curPercentage);
		settings.setInt(297, monochromeCheck.getState());	
		settings.setInt(286, gridlinesCheck.getState());	
		settings.setInt(287, headingsCheck.getState());
		
		settings.setInt(262, commentCombo.getSelectedIndex());
		settings.setInt(263, errorCellCombo.getSelectedIndex());
		
		settings.setInt(264, horizontalAlignCombo.getSelectedIndex());
		settings.setInt(265, verticalAlignCombo.getSelectedIndex());
		
		settings.setInt(296, orderGroup.getSelectIndex());
	}
	
	/**
	 * Nulls the controls, dialog and settings after the dialog closes. The document reference is
	 * kept.
	 */
	protected void release(){
		printTitlesTitle = null;
		printAreaTitle = null;
		leftColumnsRange = null;
		topRowsRange = null;
        printAreaRange = null;

        fitToButton = null;
        scaleRatioButton = null;
        scaleGroup = null;
        
        dialog = null;
   		settings = null;
       
		pageHeightSpinner = null;
		pageWidthSpinner = null;
		zoomSpinner = null;
        
        headingsCheck = null;
        gridlinesCheck = null;
        monochromeCheck = null;
		verticalAlignCombo = null;
		horizontalAlignCombo = null;
		errorCellCombo = null;
		commentCombo = null;
		
		columnsFirstButton = null;
		rowsFirstButton = null;
        orderGroup = null;
		iconOff = null;
		iconOn = null;
		iconLabel = null;
		
	}
}
