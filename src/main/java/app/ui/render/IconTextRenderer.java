package app.ui.render;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * List and combo box renderer for items given as {Icon, text}: the icon is shown left of the
 * text. Any other item is shown as its string.
 */
public class IconTextRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		Icon icon = null;
		Object text = value;
		if (value instanceof Object[]) {
			Object[] item = (Object[]) value;
			icon = item.length > 0 && item[0] instanceof Icon ? (Icon) item[0] : null;
			text = item.length > 1 ? item[1] : null;
		}
		super.getListCellRendererComponent(list, text == null ? "" : text, index, isSelected,
				cellHasFocus);
		setIcon(icon);
		return this;
	}
}
