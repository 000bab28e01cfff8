package app.search.result;

import emo.ebeans.EScrollBarUI;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class ScrollBarThumbUI extends EScrollBarUI
{
	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds)
	{

		int orientation = scrollbar.getOrientation();
		float x = thumbBounds.x;
		float y = thumbBounds.y;
		float width = thumbBounds.width;
		float height = thumbBounds.height;
		boolean horizontal = orientation == SwingConstants.HORIZONTAL;
		
		float delta=3.0F;
		// 水平方向
		if (horizontal){
			// Horizontal: the thumb moves down 3 DPI units and loses 2*3-1 in height. At scale 1,
			// 15 becomes 10. Vertical: it moves right 1 unit and loses 6-2 in width.
			y=y+UIConstants.DPIAdjust(delta);
			height=height-(UIConstants.DPIAdjust(2*delta)-1);
		}
		// 垂直方向
		else{
			x=x+UIConstants.DPIAdjust(1.0F);
			width=width-(UIConstants.DPIAdjust(2*delta)-2);
		}
		
		UI2019 ui = UI2019.get(g, true);
		ui.thumb(x, y, width, height, scrollbar.isEnabled(), isPressed, isRollover, horizontal);
		
	}
	
	
	/**
	 * Creates the button used to decrease the value of the scroll bar.
	 */
	@Override
    protected JButton createDecreaseButton(int orientation) {
		// Both buttons have bit 0x40 set, so ScrollArrowButton paints them. They differ only in
		// bit 0x1 (65 vs 64).
		return new ScrollArrowButton(65);
    }

	/**
	 * Creates the button used to increase the value of the scroll bar.
	 */
	@Override
    protected JButton createIncreaseButton(int orientation) {
		return new ScrollArrowButton(64);
    }
	
}
