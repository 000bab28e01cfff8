/*
 * Paints a label without an opaque fill. It first paints the panel background. When showBorder is
 * set it then draws a white left line, a darker right line (the theme toolbar color or gray,
 * chosen by app.useThemeColor) and a top line. It paints the text last, through the superclass, so
 * the text stays above the lines. setFullTop only changes how far the top line reaches.
 */
package app.sheet.view;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Graphics;
import java.awt.Insets;

/**
 * 可绘制左、右、上边框的标签
 */
class BorderedLabel extends ELabel {
	//是否画边框
	boolean showBorder;
	//顶边是否只画到右边框
	boolean fullTop;
	private AppContext2 app;
	/**
	 * 初始化标签文字和是否绘制边框
	 */
	public BorderedLabel(String text, boolean showBorder,AppContext2 app){
		super(text);
		setOpaque(false);
		this.showBorder = showBorder;
		this.app = app;
	}
	
	/**
	 * 设置顶边是否只画到右边框
	 * 
	 */
	protected void setFullTop(boolean fullTop){
		this.fullTop = fullTop;
	}
	
	
	@Override
	public void paint(Graphics g) {
		EBeanUtilities.drawPanelBackground(g, this, 2);
		if(showBorder){
			//画边框
			Insets insets = this.getInsets();
			int left = insets.left;
			// right sits one DPI-adjusted pixel inside the right inset. For example, width 100,
			// right inset 0 and an adjustment of 1 give x = 99, the last visible column.
			int right = getWidth() - insets.right-UIConstants.DPIAdjust(1);
			int top = insets.top;
			int bottom = getHeight() - insets.bottom;
			//画左边框亮光
			g.setColor(ColorUtil.getColor(255, 255, 255));
			g.drawLine(left, top, left, bottom);
			//画右边暗线
			g.setColor(app.useThemeColor?UIConstants.TOOLBAR_BOTTOM_COLOR:
				ColorUtil.getColor(102,102,102));
			g.drawLine(right, top, right, bottom);
			//fullTop 时顶边画到右边框，否则再向右延伸两个像素
			if(fullTop){
				g.drawLine(left, top, right, top);
			}else{
				g.drawLine(left, top, right+UIConstants.DPIAdjust(2), top);
			}
		}
		//画文字
		super.paint(g);
	}	
}
