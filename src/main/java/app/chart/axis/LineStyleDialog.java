/*
 * A modal dialog with a single tab holding a PatternChooserPanel for an AxisSettings object, plus
 * a close button below the tab. The title depends on which line kind is being edited.
 */
package app.chart.axis;
import ui.LayoutMetrics;
import ui.UiMetrics;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;

import java.awt.Frame;

public class LineStyleDialog extends EDialog {

	private ETabbedPane tabbedPane;
	//记录下次打开时的位置 
	private static int layoutCursor = 0;

	/**
	 * 图案面板
	 */
	private PatternChooserPanel patternChooser;

	private AxisSettings style;

	/**
	 * 构造面板
	 * @param frame	父窗口
	 * @param style	样式属性
	 */
	public LineStyleDialog(Frame frame, AxisSettings style) {
		// Defaults to an up line with pattern type 0, which selects the title by isUp.
		this( frame, style, true, 0);
	}
	/**
	 * 构造面板
	 * @param frame	父窗口
	 * @param style	样式属性
	 * @param isUp	是否是上涨线
	 * @param patternType	样式类型
	 */
	public LineStyleDialog(Frame frame,AxisSettings style, boolean isUp,int patternType){
		super(frame,true);
		this.style = style;
		initLayout(isUp, patternType);
	}

	/**
	 * 设置布局
	 * @param isUp	是否是上涨线
	 * @param patternType	样式类型
	 */
	private void initLayout(boolean isUp,int patternType){
		String title;
		// Types 1 and 2 each have a fixed title; any other value lets isUp choose between two
		// titles.
		if(patternType == 1){
			title = "高低点连线格式";
		}else if(patternType == 2){
			title ="垂直线格式";
		}else{
			title = isUp?"涨柱线格式":"跌柱线格式";
		}
		int dw = UiMetrics.DialogMetrics.TabSize.width;
		setTitle(title);

		tabbedPane = new ETabbedPane();
		patternChooser = new PatternChooserPanel( style, this, 0, false, patternType);
		tabbedPane.add("图案", patternChooser);
		EBeanUtilities.added( tabbedPane, panel, 0, 0, dw, UiMetrics.DialogMetrics.TabSize.height);

		// Right-aligned under the tabs: x is the tab width minus the button width, and y is the
		// tab height plus the layout gap.
		cancel = new EButton( "关闭", panel, dw - LayoutMetrics.buttonWidth,
				UiMetrics.DialogMetrics.TabSize.height + LayoutMetrics.layoutPtr_dy, this);
		// layoutCursor is static, so every LineStyleDialog shares it; init receives the previous
		// value and its return replaces it. The height passed is tab height plus gap plus button
		// height.
		layoutCursor = init( layoutCursor, dw, UiMetrics.DialogMetrics.TabSize.height
				+ LayoutMetrics.layoutPtr_dy + LayoutMetrics.buttonHeight);
	}

	public void show(){
		super.show();
	}

}
