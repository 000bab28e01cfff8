/*
 * Toolbar button that paints its own background according to the formula bar's ui2019 flag and
 * draws its text centred over it.
 */
package app.dropdown;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EIconButton;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Icon;

class ToolbarButton extends EIconButton {
	final FormulaBar owner;
	ToolbarButton(FormulaBar formulaBar) {
		super((Icon) null);
		this.owner = formulaBar;
	}

	/**
	 * Fixed per mode, so setBackground has no effect on the returned colour.
	 */
	public Color getBackground() {
		return this.owner.appContext.ui2019 ? Color.white : UIConstants.TOOLBAR_COLOR2;
	}

	public void paint(Graphics graphics) {
		Graphics2D graphics2D = (Graphics2D) graphics;
		Rectangle bounds = this.getBounds();
		// ui2019 mode draws no border; the classic path paints the gradient, then the children,
		// then the border.
		if (this.owner.appContext.ui2019) {
			graphics2D.setColor(Color.white);
			graphics2D.fillRect(0, 0, bounds.width, bounds.height);
			this.paintChildren(graphics);
		} else {
			EBeanUtilities.drawHorizontalGradient(graphics2D, 0, 0, bounds.width, bounds.height, -1, UIConstants.TOOLBAR_GRADIENT_COLOR_1, UIConstants.TOOLBAR_GRADIENT_COLOR_2,
					UIConstants.TOOLBAR_GRADIENT_COLOR_3, UIConstants.TOOLBAR_GRADIENT_COLOR_4);
			this.paintChildren(graphics);
			this.paintBorder(graphics);
		}

		String text = this.getText();
		if (text != null) {
			Font font = this.getFont();
			FontMetrics fontMetrics = graphics.getFontMetrics(font);
			int textHeight = fontMetrics.getHeight();
			graphics.setColor(UIConstants.WINDOW_FONTCOLOR);
			graphics.setFont(font);
			// Baseline example: with height 24 and text height 16, (24 - 16) / 2 + 16 = 20, then
			// raised by DPIAdjust(4). The text colour is WINDOW_FONTCOLOR whether the button is
			// enabled or not.
			graphics2D.drawString(text, (bounds.width - fontMetrics.stringWidth(text)) / 2, (this.getBounds().height - textHeight) / 2 + textHeight
					- UIConstants.DPIAdjust(4));
		}

	}
}
