/*
 * Draws a list of table entries in plain type, or in bold when the entry at that index has content
 * or the owner reports it as highlighted.
 */
package app.table.dialog;

import emo.ebeans.ELabel;
import emo.ebeans.EListCellRenderer;

import app.sheet.subtotal.TableStyle;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;

class CellListRenderer extends EListCellRenderer {
	final FrameEdge owner;
	TableStyle cellData;

	public CellListRenderer(FrameEdge owner, TableStyle cellData) {
		this.owner = owner;
		this.cellData = cellData;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		ELabel label = (ELabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		Font font = label.getFont();
		boolean highlighted = this.owner.isHighlighted(this.cellData, index);
		// Entries with content or a highlight are drawn bold.
		if (this.cellData.getCellAt(index) == null && !highlighted) {
			label.setFont(new Font(font.getFamily(), 0, font.getSize()));
		} else {
			label.setFont(new Font(font.getFamily(), 1, font.getSize()));
		}
		return label;
	}
}
