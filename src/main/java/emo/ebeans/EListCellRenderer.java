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
		mode = (mode & ~0x60) | (selected ? 32 : 0) | (focus ? 64 : 0);
		return this;
	}

	/**
	 * Turns the renderer to preview rows: bit 2 sizes the rows for preview, bit 4 previews each
	 * font name in its own font, bit 8 is always set, and the upper 16 bits hold the index of
	 * the row after which a separator is drawn.
	 */
	public void setPreview(Icon icon, boolean useFonts, int separatorIndex) {
		mode = (useFonts ? 14 : 10) | (separatorIndex << 16);
		setIcon(icon);
	}
}
