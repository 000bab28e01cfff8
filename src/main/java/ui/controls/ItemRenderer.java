package ui.controls;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import emo.ebeans.ECheckBox;

/**
 * Shows an entry of a list as a check box: checked when it is a selected ListItem.
 */
public class ItemRenderer extends ECheckBox implements ListCellRenderer {

	public ItemRenderer() {
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
		setText(value == null ? "" : value.toString());
		setSelected(value instanceof ListItem && ((ListItem) value).isSelected());
		setBackground(selected ? list.getSelectionBackground() : list.getBackground());
		setForeground(selected ? list.getSelectionForeground() : list.getForeground());
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		return this;
	}
}
