/*
 * Edits how a chart element's text is laid out: horizontal and vertical alignment, rotation angle
 * (through a spinner, a dial and an "auto" radio button) and label offset. The constructor only
 * builds the components, so bindModel must run before any event arrives; it stores the
 * AxisSettings model, mode and selection flag, then refreshLayout places the components for that
 * mode and loads their values from the model. Combo, radio, spinner, dial, focus and Enter-key
 * events all end in applyChange, which writes the model. When live update is on, applyChange
 * commits one ChartEditAction, marks the chart modified and refreshes the view. For a selected
 * chart title, applyTransform then rebuilds the alignment attributes of its text editor.
 */
package app.chart.axis;

import ui.LayoutMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ss.dialog.format.AnimationListCell;
import emo.ebeans.EBorder;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ITaskPanel;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartElement;
import emo.chart.control.ChartHelper;
import emo.chart.control.ChartTitle;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.fill2.ObjectTaskPane;
import app.office.labels.ChartSampleData;
import app.jalsalio.JalsaLioData;
import ui.ChartLayoutMetrics;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*************
 * 图表文字 的文本属性接口
 */
public class StyleListPanel extends EPanel
		implements ITaskPanel, ActionListener, ChangeListener, PropertyChangeListener, Runnable, FocusListener, KeyListener {


	/**
	 * Task pane that gets focus back after each committed change, and whose panels are rebuilt
	 * when the applied value is 0 or ±90.
	 */
	private ObjectTaskPane chartView;

	
	
	private ETPComboBox hAlignCombo;                                  // 水平对齐方式的选择框
	private ETPComboBox vAlignCombo;
	
	
	private ERadioButton autoRadio;                            // “自动”选项按钮
	private ELabel degreeLabel;                                    // “度(D)”标签
	private ESpinner degreeSpinner;                      		   // 文本旋转度数的微调钮
	private ESpinner offsetSpinner;									// 偏移量微调按钮
	/**
	 * When true, refreshLayout shows 0 instead of the model rotation; setAutoMode also writes it
	 * into the model as orientation mode 1 or 0.
	 */
	private boolean autoMode;                                      // 当前输入框是否使用自动模式
	public Thread blinkThread;                                 // 闪烁线程
	/**
	 * Toggled every 500 ms by run for as long as that loop is alive.
	 */
	private boolean blinkOn;                                       // 光标是否闪烁	
	private AxisSettings model;                      // 数据Model
	/**
	 * Bottom edge of the lowest component placed by refreshLayout; it stays 0 until bindModel
	 * runs, and setPanelWidth uses it as the height.
	 */
	private int contentHeight;                                     // 当前面板的实际需要的高度
	private AppContext2 context;
	/**
	 * 0 selects the layout with the alignment combos and no radio button; any other value shows
	 * the radio button and may show the offset spinner, and 1 also takes part in the offset test.
	 */
	private int mode;                                                   //当前面板的应用场合
	/**
	 * Read only in the offset-spinner test, together with mode 1.
	 */
	private boolean selectionFlag;								   //是否为选中状态
	
	private ETitle directionTitle;								 // 文本方向标识
	
	private ELabel hAlignLabel;                                    // 水平对齐方式标签
    private ELabel vAlignLabel;                                    // 垂直对齐方式标签
	private ELabel offsetLabel;									//偏移量标签
	
	/**
	 * Set by Backspace and cleared by Enter in a spinner editor; while set, stateChanged drops
	 * spinner changes so half-typed text is not committed.
	 */
	private boolean suppressChange;
	private FrameEdge previewPanel;		//预览面板
	private AnimationListCell dialPanel;		//圆弧图
	private EPanel parentPanel;//父面板
	
	/**
	 * Builds the components but places none of them; the panel is empty until bindModel runs.
	 */
	public StyleListPanel(EPanel parent, AppContext2 app, ObjectTaskPane chartView) {
		// 初始化一些字段
		this.parentPanel = parent;
		context = app;
		this.chartView = chartView;
        
		initUi();
	}

	/************
	 * 初始化面板的各个组件
	 */
	private void initUi() {
		// With a null layout, each component gets its position only from the explicit bounds set
		// in refreshLayout, so a component added without bounds has zero size.
		setLayout(null);

		//得到当前的字体，为设置组件的大小做准备
        FontMetrics fm = getFontMetrics(UIConstants.FONT);
        
		
		// Both combos and their labels are added here in every mode, but they get bounds only in
		// the mode 0 layout.
		hAlignCombo = new ETPComboBox(ChartSampleData.horizontalAlignments);
        hAlignCombo.addActionListener(this);
        add(hAlignCombo);
        hAlignLabel = new ELabel("水平对齐(H)", 'H');
        add(hAlignLabel);
        
        vAlignCombo = new ETPComboBox(ChartSampleData.verticalAlignments);
        vAlignCombo.addActionListener(this);
        add(vAlignCombo);
        vAlignLabel = new ELabel("垂直对齐(V)", 'V');
        add(vAlignLabel);
		
		// Starts selected, and is placed on the panel only by the non-zero-mode layout.
		autoRadio = new ERadioButton(" 自动(A)", true, 'A');          // 自动的RadioButton
        
        autoRadio.addActionListener(this);
        
        // 显示格式
		Border border = EBorder.TEXT_BORDER;                            // EBorder常量自定义边框
        previewPanel = new FrameEdge(this);                      // 显示文本方向的预览图的组件
        previewPanel.setBackground(UIConstants.WINDOW_BACKCOLOR);       // 设置背景色
        previewPanel.setBorder(border);                                 // 设置边框

        // 转盘panel
        dialPanel = new AnimationListCell();
        dialPanel.setBackground(UIConstants.WINDOW_BACKCOLOR);
        dialPanel.setBorder(border);
        // The dial reports user drags as "degree" property changes, which propertyChange turns
        // into angle edits.
        dialPanel.addPropertyChangeListener(this);

       
        
		// "度(D)"标签和微调钮
        degreeLabel = new ELabel("度(D)", 'D');
        // Passing this as the listener routes value changes to stateChanged.
        degreeSpinner = new ESpinner(0.0, 1.0, ChartLayoutMetrics.SPINNER_WIDTH, 0, null, this);       // 微调按钮
		// The range of -90 to 90 with default 0 matches the clamping done in commitSpinnerValue.
		degreeSpinner.setLimit(-90.0, 90.0, true, false, 0.0);  //初始化微调值范围和属性
		// Focus loss and Enter in the editor commit the typed text; commitSpinnerValue gets the
		// editor's parent and compares it with the spinner fields to tell which spinner it was.
		degreeSpinner.getEditor().addFocusListener(this);       // 增加JTextField焦点监听器
        degreeSpinner.getEditor().addKeyListener(this);    // 增加键入监听器
        degreeSpinner.enableCheck();           //启动有效性检查
        // Blank is allowed so refreshLayout can show no value when the model rotation is neither
        // in range nor 1000.
        degreeSpinner.enableBlank();           //允许空白
		degreeLabel.setLabelFor(degreeSpinner);  //设置标签关联
		
		 //"方向"标题
		directionTitle = new ETitle("方向", fm.stringWidth("方向"));
		
		// "偏移量(O):"标签和微调钮
		
		offsetSpinner = new ESpinner(0.0, 20.0,           // 微调按钮
				ChartLayoutMetrics.OFFSET_SPINNER_WIDTH, 0, null, this);
		// The range 0 to 1000 with default 100 matches the clamp and the fallback value used in
		// commitSpinnerValue.
		offsetSpinner.setLimit(0.0, 1000.0, true, true, 100.0);  //初始化微调值范围和属性
		offsetSpinner.getEditor().addFocusListener(this);       // 增加JTextField焦点监听器
		offsetSpinner.getEditor().addKeyListener(this);    // 增加键入监听器
		offsetSpinner.enableCheck();   //启动有效性检查
		
		// Not added here; offsetSpinner.added receives it and places it next to the spinner.
		offsetLabel = new ELabel("偏移量(O):", 'O');
	}

	/*************
	 * 设置各组件的位置和大小，并根据数据Model设置各组件的值
	 */
	private void refreshLayout() {
		// Scratch x coordinate, reused for the dial and for the degree label.
		int cyc;
		
			//如果处于单元格应用场合
		if(mode == 0){
			
			// Mode 0 stacks the horizontal label and combo, the vertical label and combo, the
			// title, the preview with the dial beside it, and then the degree spinner; each y
			// comes from the component above it, so this order of calls must be kept.
			hAlignCombo.setSelectedItem(model.getHorizontalAlignmentItem());
			EBeanUtilities.setBounds(hAlignLabel, this, ChartLayoutMetrics.MARGIN,
					ChartLayoutMetrics.TOP_MARGIN + 2 * ChartLayoutMetrics.ROW_GAP,
					ChartLayoutMetrics.COMBO_WIDTH, LayoutMetrics.FIELD_HEIGHT);           
			EBeanUtilities.setBounds(hAlignCombo, this, ChartLayoutMetrics.MARGIN,
					hAlignLabel.getY() + ChartLayoutMetrics.MARGIN,
					ChartLayoutMetrics.COMBO_WIDTH, LayoutMetrics.FIELD_HEIGHT);
			
			vAlignCombo.setSelectedItem(model.getVerticalAlignmentItem());
			EBeanUtilities.setBounds(vAlignLabel, this, ChartLayoutMetrics.MARGIN, ChartLayoutMetrics.SPINNER_WIDTH,
					ChartLayoutMetrics.COMBO_WIDTH, LayoutMetrics.FIELD_HEIGHT);
			EBeanUtilities.setBounds(vAlignCombo, this, ChartLayoutMetrics.MARGIN,
					vAlignLabel.getY() + ChartLayoutMetrics.MARGIN,
					ChartLayoutMetrics.COMBO_WIDTH, LayoutMetrics.FIELD_HEIGHT);
			
			// The title's y depends on vAlignCombo already having its bounds.
			directionTitle.added(this, ChartLayoutMetrics.MARGIN, vAlignCombo.getY() + ChartLayoutMetrics.SECTION_GAP);           // "方向 "标题
			
		
			EBeanUtilities.added(previewPanel, this, ChartLayoutMetrics.MARGIN, directionTitle.getY() + ChartLayoutMetrics.LINE_STEP,           // 预览面板显示在"方向"标题的下面
					ChartLayoutMetrics.PREVIEW_WIDTH, ChartLayoutMetrics.PREVIEW_HEIGHT);
			
		    // dialPanel对象
			cyc = previewPanel.getX() + previewPanel.getWidth() + LayoutMetrics.SMALL_GAP;
			EBeanUtilities.added(dialPanel, this, cyc, previewPanel.getY(), 
					ChartLayoutMetrics.DIAL_WIDTH, ChartLayoutMetrics.PREVIEW_HEIGHT);
		
			// "度(D)"微调钮和标签
			 degreeSpinner.added(this, ChartLayoutMetrics.MARGIN, //调用Spinner自己的added()方法
						previewPanel.getY() + previewPanel.getHeight() + LayoutMetrics.GAP);
			 
			 
			 // The label goes at a fixed x on the same row as the degree spinner.
			 cyc = ChartLayoutMetrics.COMBO_WIDTH - LayoutMetrics.SMALL_GAP;
			 EBeanUtilities.added(degreeLabel, this, 
							cyc, degreeSpinner.getY(),
							degreeLabel.getWidth(), degreeLabel.getHeight());
			 
			 // Mode 0 has no offset spinner, so the degree spinner is the bottom of the content.
			 contentHeight=degreeSpinner.getY()+degreeSpinner.getHeight();
		}
		else{
		
			// "方向"标题
			directionTitle.added(this, ChartLayoutMetrics.MARGIN, ChartLayoutMetrics.TITLE_TOP);           // "方向 "标题
			
			// "自动 "RadioButton
			autoRadio.added(this, ChartLayoutMetrics.MARGIN, //调用RadionButton自己的方法定位，先横后竖
					directionTitle.getY() + ChartLayoutMetrics.LINE_STEP);
	
			// 预览面板，显示在"自动"RadioButton的下面
			EBeanUtilities.added(previewPanel, this, ChartLayoutMetrics.MARGIN, autoRadio.getY() + ChartLayoutMetrics.LINE_STEP,
					ChartLayoutMetrics.PREVIEW_WIDTH, ChartLayoutMetrics.PREVIEW_HEIGHT);
			
		    // dialPanel对象
			cyc = previewPanel.getX() + previewPanel.getWidth() + LayoutMetrics.SMALL_GAP;
			// In this branch the stack starts at a fixed title top, with the auto radio between
			// the title and the preview; the alignment combos get no bounds here. The dial still
			// sits to the right of the preview.
			EBeanUtilities.added(dialPanel, this, cyc, previewPanel.getY(), 
					ChartLayoutMetrics.DIAL_WIDTH, ChartLayoutMetrics.PREVIEW_HEIGHT);

			// "度(D)"微调钮和标签
		
			 degreeSpinner.added(this, ChartLayoutMetrics.MARGIN, //调用Spinner自己的added()方法
						previewPanel.getY() + previewPanel.getHeight() + LayoutMetrics.GAP);
		
			 // The degree label is placed at this x on the degree spinner's row.
			 cyc = ChartLayoutMetrics.PREVIEW_HEIGHT - LayoutMetrics.EDGE_GAP;
			 EBeanUtilities.added(degreeLabel, this, 
							cyc, degreeSpinner.getY(), degreeLabel.getWidth(), degreeLabel.getHeight());
		
			 // A provisional height, raised below if the offset spinner is shown.
			 contentHeight=degreeSpinner.getY()+degreeSpinner.getHeight();
			 
			 // Integer.MAX_VALUE means the attribute has no value, and the axis kind decides
			 // instead; otherwise bit 1 decides. Example: 6 >> 1 = 3 and 3 & 1 = 1, so category is
			 // true; for 4 the result is 2 & 1 = 0, so false.
			 int isAxises=CommonKit.getItemAttr(model.document, model.chartIndex, 196608, 58, -103, false);
			 boolean category=false;
			 if(isAxises==Integer.MAX_VALUE){
				 category=model.getAxisKind()<6;
			 }else{
				 category=(isAxises>>1&0x01)==1;
			 }
			 // Element types 4, 5, 7 and 8 never show the offset spinner.
			 int get=model.getElementType();
			 
			 // 满足以下条件时显示偏移量微调钮
			 if( get != 7 && get != 5 && get != 4 && get != 8
					 && (( mode == 1 && selectionFlag && !ChartUtil.isOffsetFixed(model.document, model.chartIndex))
					 || ((AdjustableSettings) model).labelPosition != 4
						&& ((AdjustableSettings) model).labelPosition == 2
						&& !ChartUtil.isOffsetFixed(model.document, model.chartIndex)
					 || ((AdjustableSettings) model).labelPosition == 0
						&& (category || ChartUtil.getAxisType(model.document, model.chartIndex) == 2))){
				 // Because && binds tighter than ||, the spinner is shown when the offset is not
				 // fixed and either mode is 1 with a selection or the label position is 2, or when
				 // the label position is 0 and the axis is category or of type 2. Example: element
				 // type 3, mode 2, label position 0 and category true shows it.
				 offsetSpinner.added(this, ChartLayoutMetrics.MARGIN,
						 degreeSpinner.getY() + degreeSpinner.getHeight() + ChartLayoutMetrics.OFFSET_GAP,
						 offsetLabel, ChartLayoutMetrics.OFFSET_LABEL_WIDTH, null);
				 
				 // The offset value is loaded only when the spinner is shown.
				 offsetSpinner.setValue(model.getLabelOffset());
				 // The content now ends at the bottom of the offset spinner.
				 contentHeight= offsetSpinner.getY()+offsetSpinner.getHeight();
			 }
			 
		}
		// Orientation mode 0 clears autoMode and syncs the radio with the model's auto flag, and 1
		// sets autoMode; any other value keeps autoMode from the previous binding.
		int selectedRadio=model.getOrientationMode();
		 if(selectedRadio==0){
			 this.autoMode=false;
			 if(autoRadio!=null) autoRadio.setSelected(model.isAutoOrientation());     //把"自动"和"自定义角度"的选择状态设置正确
		 }else if(selectedRadio==1){
			 this.autoMode=true;
			 previewPanel.repaint();
		 }

		
		 // 获取文本旋转角度，并且设置微调按钮的值和预览面板的显示
		 if (!autoMode){
							
				// Example: 45 puts 45 in the spinner and points the dial at it; 1000 shows 0 with
				// the dial in stacked mode; 120 leaves the spinner blank and the dial not stacked.
				int i=model.getRotation();
				
				if(i>=-90&&i<=90){
			
				degreeSpinner.setValue(i);
				dialPanel.setDegree(i); //让转盘指针指向该角度
				
				}else if(i==1000){//属性是垂直堆栈设置了自定义角度
					
					degreeSpinner.setValue(0.0);
					dialPanel.setStackedText(true);
				}else{
					degreeSpinner.setValue(null);
					dialPanel.setStackedText(false);
				}
				
				
			}else{							
				
					// In auto mode both controls show 0, whatever the model rotation is.
					degreeSpinner.setValue(0.0);
					dialPanel.setDegree(0); //让转盘指针指向0度
			}		
		
	}

	/**************
	 * 接收数据
	 * @param m 数据Model
	 */
	public void bindModel(AxisSettings m, int mode,boolean selection) {
		// The fields must be set before refreshLayout reads them, and the preview is bound only
		// once the layout is done.
		model = m; 
		this.mode = mode;
		this.selectionFlag=selection;
		refreshLayout();
        previewPanel.bind(this,model);
	}

	/************
	 * 设置面板的宽度
	 * @param width 当前面板的希望大小
	 */
	public void setPanelWidth(int width) {
		// Uses contentHeight, so it gives a real height only after bindModel.
		this.setSize(width,getContentHeight());
	}

        
    public AnimationListCell getDialPanel(){
        return dialPanel;
    }
	
	public ERadioButton getAutoRadio() {
		return autoRadio;
	}
	
	/**************
	 * 获取当前面板的实际需要的高度
	 * @return contentHeight 当前面板的实际需要的高度
	 */
	public int getContentHeight() {
		return contentHeight;
	}

	/***************
	 * 动作事件监听器方法
	 */
	public void actionPerformed(ActionEvent e1) {
		// The combos pass their selected index as alignment change type 0 or 1; the radio button
		// resets the angle display and applies type 6.
		Object component = e1.getSource();

		if (component == hAlignCombo) {
			applyChange(0, hAlignCombo.getIndex(hAlignCombo.getSelectedItem()));

			
			
		} else if (component == vAlignCombo) {
			
			applyChange(1, vAlignCombo.getIndex(vAlignCombo.getSelectedItem()));

			
			
		} else if (component == autoRadio) {
			autoMode = false;
			autoRadio.setSelected(true);
			this.previewPanel.repaint();
			
			// The value -1 is not used by type 6, but it still reaches the rebuild test at the end
			// of applyChange, where |-1| = 1, so no rebuild happens.
			degreeSpinner.setValue(0.0);
			dialPanel.setDegree(0); 
			applyChange(6,-1);
		}



	}

	/************
	 * 设置属性，改变文本属性
	 * @param type	属性的类型
	 * @param value	属性值
	 */
	final void applyChange(int type, int value) {
		// 获取当前文档的相关信息
		ChartControl chart=ChartAccess.getChartViewWith(context, false, true);
		
		// The change types are 0 and 1 for alignment, 2 and 5 for an angle from the spinner or
		// dial, 3 for offset, 4 for a repaint only and 6 for auto; with no chart, even the model
		// is left unchanged.
		if(chart==null){return;}
		SpreadsheetView docView= chart.document.getBinder().getActiveSheet();
    	// When an active sheet has a shape selected and bit 0x2000 of its protection flags is
    	// clear, the method returns before any model setter runs.
    	if(docView!=null&&docView.getActiveSheet()!=null){
			// 工作表受保护且未放开该选项时不修改
			if(docView.getActiveSheet().isShapeSelected()&&(docView.getActiveSheet().getProtectionFlags()& 0x2000)==0){
			return;
			}
		}

        // Created before the model setters run; this one object is later committed on whichever of
        // the three paths applies.
        ChartEditAction edit=ChartActions.createEditAction(chart, false, new int[]{ chart.chartIndex});

        // Angle and offset set the flag only when the value differs, so setting 30 when the
        // rotation is already 30 commits nothing.
        boolean flag=false;
        if(type == 0){
        	model.setHorizontalAlignment(value);
        	flag = true;
        }else if(type == 1){
        	model.setVerticalAlignment(value);
        	flag = true;
        }else if(type==2 || type==5){                      // 如果设置了角度
			if (value != model.getRotation()) {
				model.setRotation(value);
				autoMode = false;                       // 不为自动模式
				// An angle edit always sets orientation mode 0; an AdjustableSettings model also
				// has its auto flag cleared.
				if(model instanceof AdjustableSettings){
					model.setAutoOrientation(false);	
				}
				model.setOrientationMode(0);
				previewPanel.repaint();                       // 重新画一下
				flag = true;
			}
		}else if(type == 3) {
        	if(value!=model.getLabelOffset()){
        		model.setLabelOffset(value);
        		flag = true;
        	}
        }else  if(type==4){
    		previewPanel.repaint();
        	flag = true;
        }else if(type == 6){//自动选项
        	model.setAutoOrientation(true);
        	flag = true;
        }
        
        // Without live update the model still changes, but nothing is committed or refreshed and
        // focus is not restored.
        if(model.isLiveUpdate() && flag){

			// The commit goes through ChartHelper in chart-selection mode, through
			// SheetFormulaUtil with the active sheet's path and selection for the drawing layer,
			// and otherwise through the shape mediator as an undoable edit.
			if(ChartUtils.isChartSelectionKind()){
				ChartHelper.commitChartEdit(chart.getSurface(), chart.getEditContext(), edit, "图表操作");
			}else if(chart.isDrawingLayer()){
				SheetFormulaUtil.applyFormula(chart.getSurface(), edit, "图表操作", docView.getPath(), docView.getSelectedIndices(), true, true, true);
			}else{
				chart.getSurface().getShapeMediator().fireUndoableEditUpdate(edit, "图表操作");
			}
			
	        CommonKit.setModified(chart.document, chart.chartIndex, true);
			
	        chart.document.getBinder().refreshView();  //重绘
	        // 需进行文本对齐设置
	        if((type==0 ||type==1||type==4||type==2||type==5)&&chart.hasActiveEdit()){

				// Alignment is reapplied only for types 0, 1, 2, 4 and 5, and only while the chart
				// has an active edit; offset and auto changes skip it.
				applyTransform(chart);
				// After an angle change or a repaint, the title's alignment appearance is
				// restored.
				if(type==4||type==2||type==5){//预览重绘角度时，先将对齐方式外观恢复
					ChartElement element=chart.getSelectableElement();
					if(element!=null&&element instanceof ChartTitle){
				        ((ChartTitle)chart.getSelectableElement()).restoreAlignment(null);
					}
				}
	        }
        
	        this.chartView.restoreFocusToView();
	        
	        // The test ignores the type, so a horizontal alignment index 0, an offset of 0 and
	        // angles 0, 90 and -90 all refresh the preview and rebuild the panels.
	        int tmp=Math.abs(value);
	        if(tmp==90||value==0){
	        	 chart.getPreview().refresh();//重绘预览图
	        	 chartView.rebuildPanels();//角度为0度、90度时重建面板
	        }
        
        }
        
	}
	
	 // 设置图表标题的水平对齐、垂直对齐方式
	private void applyTransform(ChartControl chart){
	      // Acts only on a ChartTitle whose chart has a non-null text editor; any other element is
	      // left alone.
	      ChartElement element =chart.getSelectableElement();

	      if(element!=null&&element instanceof ChartTitle){
	    	  ChartTitle model=(ChartTitle)chart.getSelectableElement();
	          int index =model.getTitleIndex() ;
	    	  TextEditor editor=  chart.getTransform();
	    	  if(editor!=null){
	    		  
	    		  JalsaLioData smart=model.getEditor();
	    		  DocumentModel document=editor.getDocument();
	    		   //获取图表标题、数据系列名称当前单元格默认水平对齐属性
	    		  CellRef fromIndex =smart.getAttributesAt(smart.getContent().getPosition(document));
	    		  AttributeSet2 cat=new AttributeSet2(fromIndex, document);
		    	  CellFormat format=document.getEditor();
		    	   //清除单元格自动水平对齐属性
		    	  format.setHorizontalAlignment(cat,format.getHorizontalAlignment(cat));
		    	  
	    		  fromIndex= model.getEditor().getDefaultAttributes();
	    		  AttributeSet2 cat1=new AttributeSet2(fromIndex, document);
	    		  //获取图表标题、数据系列名称当前单元格默认垂直对齐属性
	    		  format.setVerticalAlignment(cat1,format.getVerticalAlignment(cat1));
	    		  
				  // Paragraph attributes get the horizontal value and character attributes get the
				  // vertical value; a vertical title also gets direction 1, and any other title
				  // gets text direction 0.
				  smart.setParagraphAttributes(createAltAlignSpec(editor, model, index, chart.document, chart.chartIndex));
		          smart.setAttributes(createAlignSpec(editor, model, index, chart.document, chart.chartIndex));
		          if(model.isVertical()){
	                  smart.setAttributes(createDirection(editor, 1));
	              }else{
	                  smart.setTextDirection( 0);
	          	} 
	    		  
	                
				   
	    	  }

	      }
		
	}
	
	/**
	 * Returns a new attribute set holding only the direction, for use as character attributes.
	 */
	private AttributeSet2 createDirection(TextEditor editor, int index) {
        DocumentModel doc=editor.getDocument();
        CellFormat cell=doc.getEditor();
        AttributeSet2 cat1=new AttributeSet2();

        cell.setDirection(cat1,index);

        return cat1;
    }
	
	/*图表左对齐方式*/
	public int getLeadingAlign(int index,DoorData lang,int subtype){
		// The incoming index is used as a lookup key and then replaced by the value CommonKit.read
		// returns.
		index=CommonKit.read(lang, subtype, 786432, index, 26, -259);
      return index;
	}
	
	 /*图表右对齐方式*/
	public int getTrailingAlign(int index,DoorData lang,int subtype){
        // The same lookup as getLeadingAlign, differing only in the last argument.
        index=CommonKit.read(lang, subtype, 786432,index, 26, -258);
      return index;
	}
	
	/**
	 * Vertical titles read the leading value and horizontal titles the trailing one; values 0 to 3
	 * map to the same vertical alignment and 4 maps to 3, while any other value, such as 7,
	 * returns an empty set.
	 */
	private AttributeSet2 createAlignSpec(TextEditor editor, ChartTitle title,int index,DoorData lang,int subtype) {
        DocumentModel doc=editor.getDocument();
        CellFormat cell=doc.getEditor();
        AttributeSet2 cat1=new AttributeSet2();
        int i2 = 0;
        if(title.isVertical()){
             i2 =getLeadingAlign(index,lang,subtype);
        }else{
             i2 =getTrailingAlign(index,lang,subtype);
        }

        if (i2 == 0) {
            cell.setVerticalAlignment(cat1, 0);
        } else if (i2 == 1) {
            cell.setVerticalAlignment(cat1, 1);
        } else if (i2 == 2) {
            cell.setVerticalAlignment(cat1, 2);
        } else if (i2 == 3) {
            cell.setVerticalAlignment(cat1, 3);
        } else if (i2 == 4) {
            cell.setVerticalAlignment(cat1, 3);
        }

        return cat1;
    }
	
	  /**
	   * Reads the opposite side from createAlignSpec and copies values 0 to 4 through as
	   * horizontal alignment; every result is marked alignment-fixed, even when the value is out
	   * of range and no alignment is set.
	   */
	  private AttributeSet2 createAltAlignSpec(TextEditor editor,ChartTitle title,int index,DoorData lang,int subtype) {

	        DocumentModel doc=editor.getDocument();
	        CellFormat cell=doc.getEditor();
	        AttributeSet2 cat1=new AttributeSet2();
	            int i2 = 0;
	            if(title.isVertical()){
	                 i2 =getTrailingAlign(index,lang,subtype);
	            }else{
	                 i2 =getLeadingAlign(index,lang,subtype);
	            }
	                if (i2 == 0) {
	                    cell.setHorizontalAlignment(cat1, 0);
	                } else if (i2 == 1) {
	                    cell.setHorizontalAlignment(cat1, 1);
	                } else if (i2 == 2) {
	                    cell.setHorizontalAlignment(cat1, 2);
	                } else if (i2 == 3) {
	                    cell.setHorizontalAlignment(cat1, 3);
	                } else if (i2 == 4) {
	                    cell.setHorizontalAlignment(cat1, 4);
	                }
	                cell.setAlignmentFixed(cat1, true);

	        return cat1;
	    }
	
	/************
	 * 状态改变监听器方法
	 */
	public void stateChanged(ChangeEvent event) {
		// Changes are dropped while Backspace editing is pending and while the spinner reports
		// isKey, so typed text is committed only on Enter or focus loss.
		if(suppressChange)
        	return;
		Object cyc = event.getSource();
		if(cyc instanceof ESpinner && ((ESpinner) cyc).isKey()) {
			return;
		}
		commitSpinnerValue(cyc);  
	}

	/**
	 * Checks the text of both spinners whatever the source is, so leaving the offset field can
	 * also report bad degree text; only the spinner that is the source is then applied.
	 */
	private void commitSpinnerValue(Object cyc) {
		int degree=0;
		boolean flag=true;
       
		try{
            // See whether we can parse the text.
        	degree = Integer.valueOf(degreeSpinner.getEditor().getText());
        }catch(NumberFormatException exception) {
        	
        	String ss=degreeSpinner.getEditor().getText();
        	if(degree==0&&!"0".equals(ss)&&ss.length()!=0&&!"-".equals(ss)){
        		MessageBox.showMessage(null, "w10085");
        		flag=false;
        		degreeSpinner.setValue(0.0);
        	}else{
        		degree=0;
        	}
        }
        // Example: 120 shows the range message and sets the spinner to 90, and -200 sets it to
        // -90; the clamped spinner value is what gets applied below.
        if(degree<-90||degree>90){
        	if(flag){        		
        		MessageBox.showMessage("w10327", "-90和90", "");
        			}
        	if(degree>90){
        		degreeSpinner.setValue(90.0);
        	}else{
        		degreeSpinner.setValue(-90.0);
        	}
                
		}    
      // Text that cannot be parsed, blank included, shows a message and resets the spinner to 100;
      // 1500 is clamped to 1000 and -5 to 0.
      if(offsetSpinner!=null){
    	  int offset=0;
    	  try{
    		  offset=Integer.valueOf(offsetSpinner.getEditor().getText());
    	  }catch(NumberFormatException e3){
    		  MessageBox.showMessage(null, "w10085");
    		  offsetSpinner.setValue(100.0);
    	  }
    	  if(offset<0||offset>1000){
    		  MessageBox.showMessage("w10327", "0和1000", "");
    		  if(offset<0){
    			  offsetSpinner.setValue(0.0);
    		  }else{
    			  offsetSpinner.setValue(1000.0);
    		  }
    	  }
    		  
      }
      // The spinner is reloaded from the model afterwards, so if applyChange returned early it
      // shows the old rotation again.
      if(cyc==degreeSpinner){
			int ijk = (int) degreeSpinner.getValue();
			applyChange(2, ijk);                        // 修改度数,改变字符串的排列方向
			dialPanel.setDegree(ijk); 
			degreeSpinner.setValue(model.getRotation());
			this.autoRadio.setSelected(false);
			previewPanel.repaint();                       // 重新画一下
			
		}else if(cyc==offsetSpinner){
			// The cast truncates any fractional offset toward zero.
			applyChange(3,(int)offsetSpinner.getValue());
			
		}
	}

	/********
	 * 属性改变监听器方法，接收转盘的角度值
	 */
	public void propertyChange(PropertyChangeEvent pce) {          // 得到事件
		// Only the "degree" property is handled, and its new value must be an Integer; it is
		// applied as type 5, so dragging to 0 or ±90 rebuilds the panels.
		String theName = pce.getPropertyName();                        // 得到属性名称
		if (theName.equals("degree")) {                              // 如果属性名称为"degree"
			autoMode = false;
			degreeSpinner.requestFocus();
			degreeSpinner.setValue(((Integer) pce.getNewValue()).intValue());//把新值赋给微调钮

			applyChange(5, (int) degreeSpinner.getValue());                        // 修改度数，改变字符串的排列方向
			autoRadio.setSelected(false);
		}
	}

	/**************
	 * 当前是否使用自动模式
	 * @return autoMode 使用自动模式
	 */
	public boolean isAutoMode() {
		return autoMode;
	}

	/**************
	 * 设置当前是否使用自动模式
	 * @param autoMode 设置当前是否使用自动模式
	 */
	public void setAutoMode(boolean autoMode) {
		// Writes into the model without committing an edit, and needs a bound model.
		this.autoMode = autoMode;
		model.setOrientationMode(autoMode ? 1 : 0);
	}

	public ESpinner getDegreeSpinner() {
		return degreeSpinner;
	}

	public void focusGained(FocusEvent e) {
		
	}

	
	public void focusLost(FocusEvent e) {
		Object src=e.getSource();
		// Commits on focus loss whatever suppressChange says, because this path does not go
		// through stateChanged.
		commitSpinnerValue(((ETextField)src).getParent());
	}

	
	public void keyPressed(KeyEvent e) {
		Object src=e.getSource();
		// Example: deleting back from "45" to "4" does not apply 4 until Enter; other keys leave
		// the flag as it is.
		if(e.getKeyCode()==KeyEvent.VK_BACK_SPACE){
			
			suppressChange=true;
		}else if(e.getKeyCode()==KeyEvent.VK_ENTER){
			
			suppressChange=false;
			commitSpinnerValue(((ETextField)src).getParent());
		}
		
	}

	
	public void keyReleased(KeyEvent e) {
		
		
	}

	
	public void keyTyped(KeyEvent e) {
		
		
	}
	
	/*
     * Blinks the text cursor
     */
   
	public void run() {
   
        // Flips blinkOn every 500 ms; an interrupt during sleep sets the interrupt flag again and
        // ends the loop.
        while (!Thread.interrupted()) {
            try {
                Thread.sleep(500);          //光标闪烁速度是500
            } catch (InterruptedException e) {
            	
            	Thread.currentThread().interrupt();
                return;
            }
            blinkOn = !blinkOn;
        }
		
	}

	
	/**
	 * Returns no component, and getMinHeight and checkInfo also return fixed defaults.
	 */
	public JComponent getComponent() {
		return null;
	}

	
	public int getMinHeight(int width) {
		return 0;
	}

	
	public void hasBeenAdded() {
		
		
	}

	
	/**
	 * Removes the combo listeners and drops its references; after this the handlers would
	 * dereference a null model, so the panel must not be bound again or receive events.
	 */
	public void willBeRemoved() {
		parentPanel=null;
		model=null;
		context=null;
		if(hAlignCombo!=null){//释放对象所占的内存
			hAlignCombo.removeActionListener(this);
			hAlignCombo=null;
		}
		if(vAlignCombo!=null){
			vAlignCombo.removeActionListener(this);
			vAlignCombo=null;
		}
		degreeLabel=null;
		degreeSpinner=null;
		offsetSpinner=null;
	}

	
	public Object checkInfo(int type, Object info) {
		return null;
	}

	

	

	
}
