package app.filebrowser;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Paints one row of a ButtonListPanel: a light fill while the pointer is over it, the panel's
 * icon at the left, vertically centered, and the item's name (the text before ';') to its right.
 */
public class ListButtonUI extends BasicButtonUI {
	final ButtonListPanel owner;

	public ListButtonUI(ButtonListPanel owner) {
		this.owner = owner;
	}

	public void paint(Graphics g, JComponent comp) {
		AbstractButton btn = (AbstractButton) comp;
		ButtonModel model = btn.getModel();
		int w = btn.getWidth();
		int h = btn.getHeight();
		if (model.isRollover() || (model.isPressed() && model.isArmed())) {
			g.setColor(new Color(255, 255, 255, model.isPressed() ? 80 : 40));
			g.fillRect(0, 0, w, h);
		}
		int x = UIConstants.DPIAdjust(4);
		Icon icon = owner.icon;
		if (icon != null) {
			icon.paintIcon(btn, g, x, (h - icon.getIconHeight()) / 2);
			x += icon.getIconWidth() + UIConstants.DPIAdjust(6);
		}
		String text = btn.getText();
		if (text != null) {
			int sep = text.indexOf(';');
			if (sep > 0) {
				text = text.substring(0, sep);
			}
			Font font = btn.getFont();
			g.setFont(font);
			g.setColor(btn.getForeground());
			int y = (h - EBeanUtilities.getFontHeight(font, 0)) / 2;
			EBeanUtilities.paintText(g, text, x, y, font, 768);
		}
	}

}
