/*
 * Renders each list entry as a label. String values are cut to fit the list width and end in
 * "...", while any other value shows empty text. The same renderer object is returned for every
 * cell, so the two flags set during the render call decide how the following paint call decorates
 * that cell.
 */
package ui.controls;

import emo.ebeans.ELabel;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 列表的单元格绘制类
 */
public class BookmarkCellRenderer extends ELabel implements
		ListCellRenderer {

	/**
	 * Set from isSelected; paint uses it only when selected is false.
	 */
	private boolean focused;

	private boolean selected;

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		focused = isSelected;
		// JList.getSelectedIndex gives the lowest selected row, so with several rows selected only
		// that one gets the filled look. The other selected rows get the dotted outline.
		this.selected = list != null ? list.getSelectedIndex() == index
				: cellHasFocus;
		setBackground(list.getBackground());
		setForeground(list.getForeground());
		int width = list.getWidth();
		if (value != null && value instanceof String) {
			FontMetrics fm = getFontMetrics(UIConstants.FONT);
			String text = (String) value;
			int w = fm.stringWidth(text);
			int newWidth = width - LayoutMetrics.textMargin;
			if (w > newWidth) {
				// Keeps the same share of characters as the share of width that fits. For example,
				// 180 pixels of room for a 240-pixel string gives a ratio of 0.75, so a
				// 20-character text keeps 15 characters before "..." is added.
				float ratio = newWidth / (float) w;
				text = text.substring(0, (int) (text.length() * ratio))
						.concat("...");
			}
			setText(text);
		} else {
			setText("");
		}
		return this;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		UI2019 bg = UI2019.get(g, true);
		// Decorations are drawn over the label text. Selected rows get a translucent fill plus an
		// outline in the selection colour, and rows only flagged by focused get a dotted rounded
		// outline inset by one pixel.
		if(selected) {
			Color defaultAreaChecked = UIConstants.C2019_BUTTON_D_PRESSED;
			Color color = new Color(defaultAreaChecked.getRed(), defaultAreaChecked.getGreen(), defaultAreaChecked.getBlue(), 80);
			bg.rect(0, 0,
					getWidth(), getHeight()
   ,
					UIConstants.DPIAdjust(8), 0, color, 0);
			bg.rect(0, 0,
					getWidth(), getHeight(),
					UIConstants.DPIAdjust(8), 0,
					UIConstants.C2019_SELECTED, UIConstants.DPIAdjust(1));
			
		}else if(focused){
			bg.dot(1, 1, getWidth()-2, getHeight()-2,    UIConstants.DPIAdjust(8),  UIConstants.C2019_SELECTED);
		}
	}

	
}
