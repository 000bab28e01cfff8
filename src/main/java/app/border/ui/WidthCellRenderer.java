/*
 * Renders each list row as a label whose icon previews a line, then draws the row's state on top.
 * Both the icon and the state flags live in fields that getListCellRendererComponent rewrites for
 * each row before paint reads them, so the two calls must come in that order.
 */
package app.border.ui;

import emo.ebeans.ELabel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import app.chart.style2.BorderLine;

/**
 * @category 绘制线条宽度: each row previews its BorderLine in the line's style, width and colour.
 */
public class WidthCellRenderer extends ELabel implements ListCellRenderer {

	private DashLineIcon icon;
	private boolean selected;
	/**
	 * True when this row is the list's selected index; without a list, the focus flag stands in.
	 */
	private boolean highlighted;

	public WidthCellRenderer(int w) {
		icon = new DashLineIcon(w);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		selected = isSelected;
		highlighted = list != null ? list.getSelectedIndex() == index : cellHasFocus;
		// One icon is shared by every row, so it is reset from the row's line before painting.
		if (value instanceof BorderLine) {
			BorderLine line = (BorderLine) value;
			icon.setStrokeStyle(line.getStyleId());
			icon.setDashScale(line.getWidth());
			icon.setColor(line.getColor());
		}
		// For a value that is not a BorderLine, the icon keeps the style, width and colour of the
		// last line set.
		setIcon(icon);
		return this;
	}

	public void paint(Graphics g) {
		super.paint(g);
		UI2019 p = UI2019.get(g, true);
		if (highlighted) {
			Color defaultHighlight = UIConstants.C2019_BUTTON_D_PRESSED;
			// The pressed colour with alpha 80 of 255, so the fill stays translucent over the line
			// preview.
			Color regionHighlight = new Color(defaultHighlight.getRed(), defaultHighlight.getGreen(), defaultHighlight.getBlue(), 80);
			p.rect(0, 0, getWidth(), getHeight(), UIConstants.DPIAdjust(8), 0, regionHighlight, 0);
			// A 1-pixel outline in the selected colour over the translucent fill, with the same
			// 8-pixel DPI-adjusted corner radius.
			p.rect(0, 0, getWidth(), getHeight(), UIConstants.DPIAdjust(8), 0, UIConstants.C2019_SELECTED, UIConstants.DPIAdjust(1));
		} else if (selected) {
			// Rows selected but not highlighted get only this dotted frame, inset 1 pixel on every
			// side.
			p.dot(1, 1, getWidth() - 2, getHeight() - 2, UIConstants.DPIAdjust(8), UIConstants.C2019_SELECTED);
		}
	}
}
