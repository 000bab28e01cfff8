/*
 * Shows three mutually exclusive radio buttons in a titled group and keeps the AxisSettings
 * placement value in step with the chosen button. The constructor stores the settings before
 * building the UI, because the group's initial selection is read from options.getPlacement().
 * After that, each selection change arrives through selected() and is written straight back. The
 * button order therefore fixes the meaning of placement values 0, 1 and 2.
 */
package app.chart.axis;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import ui.ChartLayoutMetrics;
import ui.LayoutMetrics;

import java.awt.FlowLayout;

/**
 * 图表"大小和位置"标签页面板。
 */
public class CellSizeOptionsPanel extends EPanel implements EButtonGroupListener
{
	/** 对象位置生成的面板 */
	private EPanel positionPanel;
	/** 大小随单元格而变 */
	private ERadioButton sizeFollowsCellRadio;
	/** 大小固定，位置随单元格而变 */
	private ERadioButton fixedSizeRadio;
	/** 大小和位置均固定 */
	private ERadioButton fixedBothRadio;
	/** 构建的单选按钮组 */
	private EButtonGroup radioGroup;
	/**
	 * Settings object from the owning dialog; it is read once for the initial selection and
	 * written on each change from this panel's group.
	 */
	private AxisSettings options;
	
	/**
	 * 构造函数
	 */
	public CellSizeOptionsPanel(EDialog owner, AxisSettings options)
	{
		this.options = options;
		buildUi(owner);
	}
	
	/**
	 * 构建面板对象
	 */
	private void buildUi(EDialog owner)
	{
		setOpaque(false);
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		//对象位置的面板
		positionPanel = new EPanel("对象位置", ChartLayoutMetrics.placement.panelWidth,
			LayoutMetrics.lineHeight * 3 + LayoutMetrics.controlHeight / 2 + LayoutMetrics.controlHeight);
		
		//大小随单元格而变
		sizeFollowsCellRadio = new ERadioButton(" 大小和位置随单元格而变(S)",
			false, 'S');
		// Rows are stacked one lineHeight apart starting at controlHeight, so the third row at
		// 2*lineHeight+controlHeight fits inside the group height of
		// 3*lineHeight+1.5*controlHeight.
		sizeFollowsCellRadio.added(positionPanel, ChartLayoutMetrics.placement.radioX, LayoutMetrics.controlHeight);
		
		//大小固定，位置随单元格而变
		fixedSizeRadio = new ERadioButton(" 大小固定，位置随单元格而变(M)",
			false, 'M');
		fixedSizeRadio.added(positionPanel, ChartLayoutMetrics.placement.radioX,
			LayoutMetrics.lineHeight + LayoutMetrics.controlHeight);
		
		//大小和位置均固定
		fixedBothRadio = new ERadioButton(" 大小和位置均固定(D)",
			false, 'D');
		fixedBothRadio.added(positionPanel, ChartLayoutMetrics.placement.radioX,
			LayoutMetrics.lineHeight * 2 + LayoutMetrics.controlHeight);
		
		//构建的单选按钮组
		radioGroup = new EButtonGroup(new ERadioButton[]{sizeFollowsCellRadio,
			fixedSizeRadio, fixedBothRadio}, owner, this);
		// The array order above is the placement code: 0 is size and position follow cells, 1 is
		// fixed size, 2 is both fixed.
		radioGroup.setSelectIndex(options.getPlacement());
		
		add(positionPanel);
	}
	
	/**
	 * 处理图表"大小和位置"标签页单选按钮的选择改变事件。
	 * @param grp 事件所属的按钮组
	 * @param idx 选择按钮的索引
	 */
	public void selected(EButtonGroup grp, int idx)
	{
		// Settings are updated only for events from this panel's own button group.
		if(grp.equals(this.radioGroup))
		{
			options.setPlacement(idx);
		}
	}
}
