/*
 * Scroll arrow button that paints only an arrow through UI2019, coloured by pressed, rollover and
 * enabled state, where rollover is read from type bit 0x10000.
 */
package app.search.result;

import emo.ebeans.EArrowButton;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Graphics;

public class ScrollArrowButton extends EArrowButton
{

	public ScrollArrowButton(int param)
	{
		super(param);
	}

	@Override
	public void paint(Graphics g)
	{
		// Only types with bit 0x40 draw anything. With bit 0x4000000, the arrow moves left one
		// pixel when bit 2 is clear and down one pixel otherwise.
		if ((type & 0x40) > 0)
		{
			UI2019 ui = UI2019.get(g, false);
			int cx = 0;
			int cy = 0;
			if ((type & 0x4000000) != 0)
			{
				if ((type&2)==0)
				{
					cx -= 1;
				}else{
					cy += 1;
				}
			}
			ui.arrow(cx, cy, getWidth(), getHeight(), type, UIConstants.DPIAdjust(2.5F), isEnabled() ? (getModel().isPressed() ? UIConstants.C2019_TPLIST_PRESSED_ARROW : isRollover()?UIConstants.C2022_ARROW_ROLLOVER : UIConstants.C2022_SCROLLBAR_ARROW_NORMAL) : Color.white);

			return;
		}
	}
	
	public boolean isRollover(){
		if ((type&0x10000) != 0) {
			return true;
		}
		return false;
	}

}
