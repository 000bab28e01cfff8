/*
 * Renders each list entry with one shared label: selected non-null entries take the list's
 * selection colours, the focused selection gets the select border, and other entries get a shared
 * grid border that paint underlines with a separator line.
 */
package app.format.condition;

import emo.ebeans.EBorder;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import app.panel.geometry.SearchGeometry;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class StyleListRenderer extends ELabel implements ListCellRenderer {
	/**
	 * Every cell reports this fixed size, shared by all instances.
	 */
	private static Dimension preferredSize = new Dimension(
			UIConstants.DPIAdjust(255), SearchGeometry.rowHeight);

	public StyleListRenderer() {
		setOpaque(true);
		setIcon(ImageLoader.getIcon(4574));
	}

	public Dimension getPreferredSize() {
		return preferredSize;
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// Without a list the value is only set as text, so it must be a String or null.
		if (list == null) {
			this.setText((String) value);
			return this;
		}
		// Render the first item as selected if nothing else is selected.
		if (!cellHasFocus) {
			if (index == 0 && list.getSelectedIndex() < 0) {
				isSelected = true;
				// The forced selection shows the focus border only while the list itself has
				// focus.
				cellHasFocus = list.hasFocus();
			}
		}

		if (isSelected && value != null) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		setFont(list.getFont());
		setEnabled(list.isEnabled());

		if (value instanceof Icon) {
			setIcon((Icon) value);
		} else {
			// Non-icon values set only the text, so an icon set earlier stays shown.
			setText((value == null) ? "" : value.toString());
		}

		if (cellHasFocus && isSelected) {
			setBorder(EBorder.SELECT_BORDER);
		} else {
			// The grid border is created once and shared by every instance, so paint can recognise
			// it by identity.
			if (gridBorder == null) {
				gridBorder = new EBorder(252);
			}
			setBorder(gridBorder);
		}

		return this;
	}

	public void paint(Graphics g) {
		super.paint(g);
		if (getBorder() == gridBorder) {
			Color c = g.getColor();
			g.setColor(UIConstants.DOCK_BACKGORUND_COLOR_1);
			g.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
			g.setColor(c);
		}
	}

	private static EBorder gridBorder;
}
