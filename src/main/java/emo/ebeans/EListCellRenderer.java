package emo.ebeans;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders list cells as labels of the kit: the item's text (an Icon item shows as its icon),
 * in the list's selection colours when selected.
 */
public class EListCellRenderer extends ELabel implements ListCellRenderer {

	public EListCellRenderer() {
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
		if (value instanceof Icon) {
			setIcon((Icon) value);
			setText(null);
		} else {
			setIcon(null);
			setText(value == null ? "" : value.toString());
		}
		setBackground(selected ? list.getSelectionBackground() : list.getBackground());
		setForeground(selected ? list.getSelectionForeground() : list.getForeground());
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		mode = (selected ? 32 : 0) | (focus ? 64 : 0);
		return this;
	}
}
