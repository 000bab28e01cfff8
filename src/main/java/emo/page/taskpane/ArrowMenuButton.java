/*
 * Draws a flat menu button whose background follows its popup state and pointer rollover, with a
 * top border line and a scroll-style arrow. setPopupMenuVisible keeps the selected flag in step
 * with the popup. paint reads that flag and the rollover flag, which callers set through
 * setRollover, to pick the fill colour, and it paints nothing while the host context disables
 * painting.
 */
package emo.page.taskpane;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Graphics;


public class ArrowMenuButton extends EButtonMenu {

	private AppContext2 host;

	private boolean selected = false;
	private boolean rollover;

	public ArrowMenuButton(String actionCommand,AppContext2 c) {
		super(actionCommand,null,1,32,1107304456);
		this.host = c;
	}

	@Override
	public void paint(Graphics g) {
		if( !host.paintEnabled )
			return;
		int w = getWidth();
		int h = getHeight();
		int tx = 0,ty = 0;
        // With the fixed style 0x2000, none of the tested bits 0x1000000, 0x4000, 2 or 0x8000000
        // is set, so the arrow is always drawn by the second drawArrow call with no size
        // adjustment.
        int arrowStyle = 8192;

		{
			if( isMenuSelected()) {
				g.setColor(RUIConstants.PG_STATUSBAR_SELECT_COLOR);
			} else if(getRollover()) {
				g.setColor(RUIConstants.PG_STATUSBAR_ROLLOVER_COLOR);
			} else
				g.setColor(PaintGraphics.windowBack);
			g.fillRect(tx,ty,w,h);

			g.setColor(PaintGraphics.windowTabBorderScheme);
			g.drawLine(0,0,w,0);

			if ((arrowStyle & 0x1000000) == 0) {
				// Example: a 20-high, 30-wide button with DPIAdjust(10) returning 10 gives
				// arrowSize 10, drawn at (20 - 10) >> 1 = 5 and 30 >> 1 = 15; smaller buttons are
				// clamped to size 3.
				int arrowSize = Math.min(h, w) - UIConstants.DPIAdjust(10);
				if ((arrowStyle & 0x4000) != 0) {
					arrowSize++;
				}
				if (arrowSize < 3)
					arrowSize = 3;
				g.setColor(RUIConstants.SS_SCROLL_ARROW_COLOR);
				if ((arrowStyle & 2) != 0)
					EBeanUtilities.drawArrow(g, w - arrowSize >> 1, h >> 1, arrowSize, arrowStyle, Color.white);
				else {
					if ((arrowStyle & 0x8000000) != 0) {
						arrowSize += 2;
					}
					EBeanUtilities.drawArrow(g, h - arrowSize >> 1, w >> 1, arrowSize, arrowStyle, Color.white);
				}
			}
		}
		if( (tx | ty) != 0 )
			g.translate(-tx,-ty);
	}

	public boolean isMenuSelected() {
		return selected;
	}

	public void setMenuSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean getRollover() {
		return rollover;
	}

	public void setRollover(boolean rollover) {
		this.rollover = rollover;
	}

	/**
	 * Besides showing or hiding the popup, copies its visibility into the selected flag and
	 * repaints, so the selected colour shows only while the popup is open.
	 */
	@Override
	public void setPopupMenuVisible(boolean visible) {
		super.setPopupMenuVisible(visible);
		if (visible) {
			setMenuSelected(true);
			repaint();
		} else {
			setMenuSelected(false);
			repaint();
		}
	}

}
