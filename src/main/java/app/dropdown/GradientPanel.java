/*
 * Panel painter whose background depends on the formula bar's ui2019 flag and, outside that mode,
 * on the style passed to the constructor. Children and then the border are painted after the
 * background in each path.
 */
package app.dropdown;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.PaintGraphics;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import app.ui3.ToolbarDirections;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

class GradientPanel extends EPanel {
	final FormulaBar formulaBar;
	
	// 0: toolbar gradient, 1: panel background
	private int style;

	public GradientPanel(FormulaBar formulabar, int n) {
		super();
		this.formulaBar = formulabar;
		this.style = n;
	}

	public String getName() {
		return ".TF";
	}

	public void paint(Graphics paramGraphics) {
		Graphics2D graphics2D = (Graphics2D) paramGraphics;
		// ui2019 mode ignores style and paints a white fill inset by one pixel, framed by a
		// one-pixel border line.
		if (this.formulaBar.appContext.ui2019) {
			Rectangle localRectangle = getBounds();
			graphics2D.setColor(Color.white);
			graphics2D.fillRect(1, 1, localRectangle.width - UIConstants.DPIAdjust(2), localRectangle.height - UIConstants.DPIAdjust(2));
			graphics2D.setColor(UIConstants.disableEIOLAF ? PaintGraphics.normalThumbLine : RUIConstants.SS_FORMULABAR_BORDER_COLOR);
			graphics2D.drawRect(0, 0, localRectangle.width - ToolbarDirections.onePixel, localRectangle.height - ToolbarDirections.onePixel);
			paintChildren(paramGraphics);
			paintBorder(paramGraphics);
			return;
		}
		// Style values other than 0 and 1 paint no background of their own.
		if (this.style == 0) {
			Rectangle localRectangle = getBounds();
			EBeanUtilities.drawHorizontalGradient(graphics2D, 0, 0, localRectangle.width, localRectangle.height, -1,
							UIConstants.TOOLBAR_GRADIENT_COLOR_1, UIConstants.TOOLBAR_GRADIENT_COLOR_2,
							UIConstants.TOOLBAR_GRADIENT_COLOR_3, UIConstants.TOOLBAR_GRADIENT_COLOR_4);
		} else if (this.style == 1) {
			EBeanUtilities.drawPanelBackground(paramGraphics, this, 2);
		}
		// Children are painted before the border so the border stays on top.
		paintChildren(paramGraphics);
		paintBorder(paramGraphics);
	}
}
