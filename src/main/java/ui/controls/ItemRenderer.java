package ui.controls;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import emo.ebeans.ECheckBox;

/**
 * Shows an entry of a list as a check box: checked when it is a selected ListItem, mixed when
 * the ListItem is indeterminate.
 */
public class ItemRenderer extends ECheckBox implements ListCellRenderer {

	public ItemRenderer() {
		setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
		setText(value == null ? "" : value.toString());
		setSelected(value instanceof ListItem && ((ListItem) value).isSelected());
		if (value instanceof ListItem && ((ListItem) value).isIndeterminate()) {
			setState(MIXED);
		}
		setBackground(selected ? list.getSelectionBackground() : list.getBackground());
		setForeground(selected ? list.getSelectionForeground() : list.getForeground());
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		return this;
	}

	/**
	 * Whether the point, relative to the top left of the last row rendered, falls on the check
	 * box.
	 */
	public boolean isOnCheckBox(int x, int y) {
		Insets in = getInsets();
		Rectangle view = new Rectangle(in.left, in.top, getWidth() - in.left - in.right, getHeight() - in.top - in.bottom);
		Rectangle icon = new Rectangle();
		Rectangle text = new Rectangle();
		SwingUtilities.layoutCompoundLabel(this, getFontMetrics(getFont()), getText(), getIcon(), getVerticalAlignment(),
				getHorizontalAlignment(), getVerticalTextPosition(), getHorizontalTextPosition(), view, icon, text,
				getText() == null || getText().isEmpty() ? 0 : getIconTextGap());
		return icon.contains(x, y);
	}
}
