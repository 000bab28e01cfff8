/*
 * Paints a split bar as two parallel grip lines, either horizontal or vertical depending on the
 * style given at construction.
 */
package app.menu.list;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.SplitBar;
import emo.system.AppContext2;

import java.awt.Graphics;
import java.awt.Graphics2D;

public class HandleSplitBar extends SplitBar {

	private int style;

	public HandleSplitBar(int style, AppContext2 frame) {
		super(style, frame);
		this.style = style;
	}

	@Override
	public void paint(Graphics g) {
		// Style 0 paints nothing, not even children; style 1 draws two horizontal lines at y 0 and
		// 3 across the width; style 2 draws two vertical lines at x 0 and 3 down the height.
		if (style != 0) {
			Graphics2D g2 = (Graphics2D) g;

			int width = getWidth() - 1;
			int height = getHeight() - 1;

			if (style == 1) {
				EBeanUtilities.drawHandle(g2, 0, 0, width, 1);
				EBeanUtilities.drawHandle(g2, 0, 3, width, 1);
			} else if (style == 2) {
				EBeanUtilities.drawHandle(g2, 0, 0, height, 0);
				EBeanUtilities.drawHandle(g2, 3, 0, height, 0);
			}

			paintChildren(g);
		}
	}
}
