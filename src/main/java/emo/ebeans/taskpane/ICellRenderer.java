package emo.ebeans.taskpane;

import java.awt.Component;

/**
 * Gives an ETPList the component, tool tip and popup of each cell. The index of a cell holds its
 * group in the high 16 bits and its place in the group in the low ones.
 */
public interface ICellRenderer {

	Component getCellRenderer(Component list, Object value, int index, boolean isSelected, boolean cellHasFocus);

	Object getCellToolTip(Component list, Object value, int index);

	boolean hasPopupMenu(Component list, Object value, int index);

	/** The menu items the popup of a cell shows, for a cell that hasPopupMenu. */
	Component[] getPopupMenus(Component list, Object value, int index);
}
