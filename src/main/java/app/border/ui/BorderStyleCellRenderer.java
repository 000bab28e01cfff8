/*
 * Renders each list cell as a line-style preview icon taken from a BorderLine, and paints a
 * rounded overlay for the selected or highlighted state. getListCellRendererComponent records that
 * state and sets the icon's image index; paint draws the label first and then the overlay.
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
 * @category 绘制边框样式。
 */
public class BorderStyleCellRenderer extends ELabel implements ListCellRenderer {

	/**
	 * A single icon is reused for every cell and re-indexed on each call.
	 */
	private PreviewIcon icon;
	private boolean selected;
	private boolean highlighted;
	public BorderStyleCellRenderer() {
		icon=new PreviewIcon();
	}
	public BorderStyleCellRenderer( int type) {
		icon=new PreviewIcon(type);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		selected = isSelected;
		// A cell is highlighted when it is the list's selected index; with no list, focus decides.
		highlighted = list != null ? list.getSelectedIndex() == index : cellHasFocus;
		// Values that are not BorderLine keep the image index left by the previous cell.
		if(value != null && value instanceof BorderLine) {
			BorderLine border=(BorderLine)value;
			if(border!=null){
				icon.setImageIndex(border.getStyleId());
			}
		}
		setIcon(icon);
		return this;
	}
	public void paint(Graphics g) {
		super.paint(g);
		UI2019 p = UI2019.get(g, true);
		// Highlighting takes precedence: a translucent fill (alpha 80) and a 1-pixel outline, both
		// with a DPI-adjusted radius of 8. A cell that is only selected gets a filled dot inset by
		// 1 pixel.
		if (highlighted) {
			Color defaultHighlight = UIConstants.C2019_BUTTON_D_PRESSED;
			Color regionHighlight = new Color(defaultHighlight.getRed(), defaultHighlight.getGreen(), defaultHighlight.getBlue(), 80);
			p.rect(0, 0, getWidth(), getHeight(), UIConstants.DPIAdjust(8), 0, regionHighlight, 0);
			p.rect(0, 0, getWidth(), getHeight(), UIConstants.DPIAdjust(8), 0, UIConstants.C2019_SELECTED, UIConstants.DPIAdjust(1));
		} else if (selected) {
			p.dot(1, 1, getWidth() - 2, getHeight() - 2, UIConstants.DPIAdjust(8), UIConstants.C2019_SELECTED);
		}
	}
}
