/*
 * Draws only an ELabel's text, in its foreground colour when enabled and a fixed disabled colour
 * otherwise. The layout helper fills the two static rectangles from the label's alignment and text
 * position, with no icon. The text is drawn at the resulting text rectangle.
 */
package app.slide.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import javax.swing.plaf.basic.BasicLabelUI;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * 自定义标签外观组件。
 */
class CompoundLabelUI extends BasicLabelUI {

	private static Rectangle iconRect = new Rectangle();
	private static Rectangle textRect = new Rectangle();

	/**
	 * 绘制标签上的文字。
	 */
	public void paint(Graphics g, JComponent c) {

		ELabel label = (ELabel) c;
		String text = label.getText();

		String clippedText = (String) EBeanUtilities.layoutCompoundLabel(c, c.getFont(), text, null,
				label.getVerticalAlignment(), label.getHorizontalAlignment(), label.getVerticalTextPosition(),
				label.getHorizontalTextPosition(),

				0, null, iconRect, textRect, 4);

		// A null result from the layout call means nothing is painted. The text rectangle is valid
		// only after that call, so the layout must run before paintText.
		if (clippedText != null) {
			if (label.isEnabled()) {
				g.setColor(label.getForeground());
			} else {
				g.setColor(RUIConstants.PG_ZOOM_DISABLE_COLOR);
			}
			EBeanUtilities.paintText(g, text, textRect.x, textRect.y, UIConstants.FONT, 4);
		}
	}

}
