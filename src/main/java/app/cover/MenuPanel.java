package app.cover;

import emo.ebeans.EPanel;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuGroup;

import java.awt.Component;
import java.awt.Dimension;

/**
 * A panel of a menu that shows its menu groups one under another, each group as wide as its items
 * lay out; the panel takes the size that covers them all, so that it can be placed in a menu or a
 * dialog as it is.
 */
public class MenuPanel extends EPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param data the menu data whose groups the panel shows (each group lays out from it)
	 * @param type the panel bits of EPanel (OPAQUE)
	 */
	public MenuPanel(MenuData data, int type) {
		super(type & OPAQUE);
	}

	/** Adds a group under the groups already shown and grows the panel to cover it. */
	public void add(MenuGroup group) {
		super.add(group);
		Dimension d = layoutGroups();
		setSize(d);
	}

	@Override
	public void doLayout() {
		layoutGroups();
	}

	@Override
	public Dimension getPreferredSize() {
		return isPreferredSizeSet() ? super.getPreferredSize() : layoutGroups();
	}

	/** Stacks the groups at their own size; returns the size that covers them. */
	private Dimension layoutGroups() {
		int y = 0, width = 0;
		for (Component c : getComponents()) {
			if (!(c instanceof MenuGroup) || !c.isVisible()) {
				continue;
			}
			if (c.getWidth() <= 0) {
				// With no width yet a group lays its items out by its column count.
				c.doLayout();
			}
			Dimension d = c.getPreferredSize();
			c.setBounds(0, y, d.width, d.height);
			y += d.height;
			width = Math.max(width, d.width);
		}
		return new Dimension(width, y);
	}
}
