/*
 * An icon two scale-adjusted pixels wider and six taller than BorderWidths.iconSize. It centres an
 * arrow of BorderWidths.arrowWidth by arrowHeight in its area and passes the drawing, with the
 * chosen variant, to BorderWidths.paintArrow.
 */
package ui.controls;

import emo.ebeans.UIConstants;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class SpinnerArrowIcon implements Icon {
	
	int variant;
	private int width;
	private int height;

	public SpinnerArrowIcon(int param) {
		variant = param;
		width = BorderWidths.iconSize + UIConstants.DPIAdjust(2);
		height = BorderWidths.iconSize + UIConstants.DPIAdjust(6);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int offsetX = x + (width - BorderWidths.arrowWidth)/2 ;
		int offsetY = y + (height - BorderWidths.arrowHeight)/2;
		BorderWidths.paintArrow(g, width,
				height, variant, offsetX, offsetY, x, y, false);
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}

}
