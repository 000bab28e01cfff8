package app.about.render;

import emo.ebeans.UIConstants;
import emo.system.ImageLoader;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Draws the items of the picture insert/paste mode combo: an item is a pair of a wrap type (an
 * entry of LayoutOptions.altIndexMap) and its name, shown as the wrap type's icon followed by the
 * name. Any other item is shown as its text.
 */
@SuppressWarnings("serial")
public class ImagePasteRenderer extends DefaultListCellRenderer {

	/** Id of the icon of wrap type 0; the icons of the wrap types follow it in order. */
	private static final int WRAP_ICON_BASE = 6543;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Object text = value;
		Integer wrapType = null;
		if (value instanceof Object[] && ((Object[]) value).length >= 2) {
			Object[] pair = (Object[]) value;
			if (pair[0] instanceof Integer) {
				wrapType = (Integer) pair[0];
			}
			text = pair[1];
		}
		super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		setFont(UIConstants.FONT);
		setIcon(wrapType == null ? null : ImageLoader.getIcon(WRAP_ICON_BASE + wrapType));
		return this;
	}
}
