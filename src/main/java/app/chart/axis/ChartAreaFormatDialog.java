/*
 * A modal dialog for chart area format that embeds a pattern tab and, in property mode, a
 * properties tab, both working on the same AxisSettings model. The tab index last selected is kept
 * in static fields, one for each mode, so the next dialog in the same mode reopens on it. The size
 * comes from DialogSizes, with extra height for document types 1 and 2. The static savedPosition
 * is passed to init and replaced by its return, so that value carries from one dialog instance to
 * the next.
 */
package app.chart.axis;

import ui.LayoutMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;

import emo.system.AppContext2;

import ui.ChartLayoutMetrics;
import layout.dialog.DialogSizes;

import java.awt.Frame;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/************************
 * 图表区域格式对话框，其中嵌入了一个PatternChooserPanel和一个CellSizeOptionsPanel
 */
public class ChartAreaFormatDialog extends EDialog implements ChangeListener {

	/**
	 * Shared with the pattern and properties panels, which receive it in their constructors.
	 */
	private AxisSettings model;
	private ETabbedPane tabs; /*对话框的标签*/
	private static int savedPosition;
	private PatternChooserPanel patternPanel; /*图案选择面板*/
	private static int lastPatternTab; /*普通模式下上次选中的标签页*/
	private static int lastPropertiesTab; /*属性模式下上次选中的标签页*/
	private boolean changed;
	private CellSizeOptionsPanel propertiesPanel;/*属性面板CellSizeOptionsPanel*/
	private boolean propertyMode;/*修改模式*/
	
	/****************
	 * 创建对话框，并初始化其各个组件
	 * @param context 应用程序上下文
	 * @param owner 父框架
	 * @param model 用来接受数据，相当于中介者
	 * @param isPropsMode				 	//是否是属性模式，true表示打开对象属性面板时的方式。若为false为普通图案方式
	 */
	public ChartAreaFormatDialog(AppContext2 context,Frame owner, AxisSettings model,boolean isPropsMode) { /*AxisSettings是存放图表信息的类*/
		super(owner, true);                      // 模式对话框
		this.propertyMode = isPropsMode;
		this.model = model;
		buildUi(context);
	}

	/**************
	 * 对对话框的所有组件的初始化
	 * @param context 应用程序上下文
	 */
	private void buildUi(AppContext2 context) {
		setTitle("图表区域格式");

		int width = DialogSizes.tabWidth
				+ DialogSizes.extraWidth + 0;
		tabs = new ETabbedPane();            // 对话框的标签

		int type=context.getAppType();
		// The two-tab branch runs only when property mode is on and the app type is neither 1 nor
		// 2. For example, property mode with app type 3 gives the tabs 图案 and 属性, while any
		// non-property dialog gets only 图案.
		if(!propertyMode||type==1||type==2){
			patternPanel = new PatternChooserPanel(model, this, 2); /*图案选择面板*/
			tabs.add("图案", patternPanel);
		}else{
			patternPanel = new PatternChooserPanel(model, this, 2,propertyMode); /*图案选择面板*/
			propertiesPanel = new CellSizeOptionsPanel(this, model);/*属性面板CellSizeOptionsPanel*/
			propertiesPanel.setOpaque(false);
			tabs.add("图案", patternPanel);
			tabs.add("属性", propertiesPanel);
			
		}
		// The listener is registered before the saved index is selected, so restoring the
		// selection also passes through stateChanged and stores the same index again.
		tabs.addChangeListener(this); // 为对话框的标签添加标签切换监听器
		tabs.setSelectedIndex(propertyMode ? lastPropertiesTab : lastPatternTab);

		int height = DialogSizes.tabHeight
				+ 0;
		
		// 文档类型为1或2时，面板高些
		if(context.getDocumentType() == 1||context.getDocumentType() == 2){
			height += 3*LayoutMetrics.GAP;
		}	

		EBeanUtilities.added(tabs, panel, 0, 0, width, height);

		// The close button is right-aligned under the tabs: x is width minus BUTTON_WIDTH, and y
		// is EDGE_GAP below the tab area. cancel and panel are fields inherited from EDialog.
		cancel = new EButton("关闭", panel, width -

		LayoutMetrics.BUTTON_WIDTH, height + LayoutMetrics.EDGE_GAP, this);

		// init receives the value stored by the previous dialog, and its return overwrites the
		// static field for the next one.
		savedPosition =

		init(savedPosition, width,
				height + LayoutMetrics.EDGE_GAP + ChartLayoutMetrics.LINE_STEP);   
		
	}

	/***************
	 * 标签改变监听器方法
	 */
	public void stateChanged(ChangeEvent ev) {
		// The cast assumes this listener is registered only on the tab pane.
		ETabbedPane tp = (ETabbedPane) ev.getSource();
		if(propertyMode){
			lastPropertiesTab = tp.getSelectedIndex();
		}else{
			lastPatternTab = tp.getSelectedIndex();
		}
		
	}

	/**************
	 * 得到当前的数据模型
	 * @return model 当前的数据模型
	 */
	public AxisSettings getModel() {
		return model;
	}

	/**************
	 * 得到所有组件的有效性状态
	 * @return changed 所有组件的有效性状态
	 */
	public boolean isChanged() {
		return changed;
	}

	/*************
	 * 得到选项卡
	 * @return tabs 选项卡
	 */
    public ETabbedPane getTabs() {
        return tabs;
    }


}
