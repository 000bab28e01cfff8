/*
 * Builds a modal format dialog for the plot area, floor or walls, holding one pattern tab and a
 * close button. The dialog type only picks the title: 37 to 40 give the floor and wall titles, and
 * any other value gives the plot area title. The size comes from the tab metrics plus the button
 * row. A state value kept static across all instances is passed to init and replaced by what init
 * returns.
 */
package app.chart.axis;

import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import ui.ChartLayoutMetrics;
import ui.LayoutMetrics;

import java.awt.Frame;

/**
 * 绘图区、基底及墙面格式对话框类，包含"图案"标签页和"关闭"按钮。
 */
public class ChartFormatDialog extends EDialog  {
	/* 选项卡
	 */
	private ETabbedPane tabbedPane;
	/* 图表属性
	 */
	private AxisSettings options;
	/**
	 * 上次打开对话框时保存的状态。该成员为静态类型，被所有此对话框类实例共用。
	 */
	private static int savedState = 0;
	/* 图案面板
	 */
	private PatternChooserPanel patternPanel;
	
	/**
	 * 构造对话框对象
	 * @param _parent    父窗口
	 * @param options 图表属性
	 * @param dialogType 对话框类型
	 */
	public ChartFormatDialog(Frame _parent, AxisSettings options,int dialogType) {
		super(_parent, true);
		this.options = options;
		initContent(dialogType);
	}
	/**
	 * 根据dialogType的值设置对话框标题，并构建"图案"标签页和"关闭"按钮。
	 */
	private void initContent(int dialogType)
	{
		switch(dialogType)
		{
			case 37:
				//基底格式
				setTitle("基底格式");
				break;
			case 38:
				//背景墙格式
				setTitle("背景墙格式");
				break;
			case 39:
				//侧面墙格式
				setTitle("侧面墙格式");
				break;
			case 40:
				//背面墙格式
				setTitle("背面墙格式");
				break;
			default:
				setTitle("绘图区格式");
		}

		int initWidth = 0;
		int initHeight = 0;

		initWidth += ChartLayoutMetrics.formatTab.width;	//图案选项卡宽度
		tabbedPane = new ETabbedPane();
		// The pattern panel receives the same settings object this dialog was given.
		patternPanel = new PatternChooserPanel(options, this, 0);
		patternPanel.setOpaque(false);
			
		initHeight = initHeight + ChartLayoutMetrics.formatTab.height;	//图案选项卡高度
		tabbedPane.add("图案",patternPanel);
		tabbedPane.setBounds(0, 0, initWidth, initHeight);
		panel.add(tabbedPane);
		//"关闭"按钮
		cancel = new EButton("关闭", panel,
							initWidth-LayoutMetrics.buttonWidth,
							initHeight+LayoutMetrics.buttonGap, this);
		
		// Total height adds the button gap and button height below the tab; the close button sits
		// right-aligned at initWidth minus buttonWidth, one gap under the tab.
		savedState = init(savedState,initWidth,
			initHeight+LayoutMetrics.buttonGap+LayoutMetrics.buttonHeight);
		
	}
}
