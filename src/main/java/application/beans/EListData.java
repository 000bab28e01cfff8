/*
 * A selectable list item; ListItem keeps the data object and the selected state, and every
 * override here defers to it.
 */
package application.beans;

import ui.controls.ListItem;

public class EListData extends ListItem {
	/**
	 * Items built without a flag start unselected.
	 */
	public EListData(final Object strData) {
		super(strData, false);
	}

	public EListData(final Object strData, final boolean selected) {
		super(strData, selected);
	}

	@Override
	public boolean isSelected() {
		return super.isSelected();
	}

	@Override
	public void setSelected(final boolean selected) {
		super.setSelected(selected);
	}

	@Override
	public void setOppositeSelected() {
		super.setOppositeSelected();
	}
}
