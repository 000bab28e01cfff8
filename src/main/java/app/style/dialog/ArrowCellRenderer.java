/*
 * Renders combo-box list entries as text preceded by a small black arrow, a filled triangle plus a
 * bent shaft. Entries whose text starts with "(" get no arrow. getListCellRendererComponent
 * records the selection flag and the string in fields that paint reads afterwards, so paint draws
 * whichever cell was configured last. Selected cells get a rounded highlight behind the text.
 */
package app.style.dialog;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class ArrowCellRenderer extends BasicComboBoxRenderer {

	private boolean selected;

	private boolean focused;

	private String text;

	public ArrowCellRenderer() {

	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		selected = isSelected;
		focused = (list != null) ? (list.getSelectedIndex() == index)
				: cellHasFocus;
		// The value must be a String or null. A null value makes paint return right after the
		// highlight, so the cell shows no text.
		text = (String) value;

		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		setFont(list.getFont());

		if (value instanceof Icon) {
			setIcon((Icon) value);
		}
		return this;
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		UI2019 ui = UI2019.get(g2d, true);
		Color foreg = getForeground();
		if (selected) {
			// 画背景
			ui.rect(1, 1, getWidth() - 2, getHeight() - 2, UIConstants.DPIAdjust(8), 0, UIConstants.C2022_SELECTED, 0);
		}

		int h = getHeight();
		if (text == null) {
			return;
		}
		if (!text.startsWith("(")) {
			// 箭头用黑色
			g2d.setColor(Color.black);
			// 填充三角形
			int x[] = new int[] { 10, 15, 15 };
			// With h = 32 the triangle points are (10,20), (15,16) and (15,25), a tip pointing
			// left. The shaft then runs right to x = 20 and up to y = 8.
			int y[] = new int[] { 5 * h / 8, h / 2, 3 * h / 4 + 1 };
			g2d.fillPolygon(x, y, 3);
			// 画箭杆
			g2d.drawLine(15, 5 * h / 8, 15 + 5, 5 * h / 8);
			g2d.drawLine(15 + 5, h / 4, 15 + 5, 5 * h / 8);
		}
		g2d.setColor(foreg);
		// x = 26 keeps the text just clear of the arrow, whose rightmost pixels sit at x = 20.
		EBeanUtilities.paintText(g2d, text, 26, h / 2 - UIConstants.DPIAdjust(7), UIConstants.FONT, 0);
	}

}
