/*
 * Exposes the SelectionListBase list control as a public bean. Every constructor passes its
 * arguments straight to the base, and every overriding method forwards to the same base method, so
 * selection, visibility and enabling behave exactly as in SelectionListBase.
 */
package application.beans;

import ui.controls.ListItem;
import ui.controls.SelectionListBase;

import java.awt.Container;
import java.util.Vector;

import javax.swing.ListModel;

public class EList extends SelectionListBase {
	public EList(final ListModel dataMode) {
		super(dataMode);
	}

	/**
	 * Builds the list from an array; width, height and the scroll flag go unchanged to the base
	 * constructor.
	 */
	public EList(final Object[] listData, final int width, int height, final boolean canScroll) {
		super(listData, width, height, canScroll);
	}

	/**
	 * Same as the array form, but the items come from a Vector.
	 */
	public EList(final Vector listData, final int width, int height, boolean canScroll) {
		super(listData, width, height, canScroll);
	}

	public EList(final ListModel dataModel, final int width, int height, final boolean canScroll) {
		super(dataModel, width, height, canScroll);
	}

	@Override
	public void disableDoubleClick() {
		super.disableDoubleClick();
	}

	@Override
	public void added(final Container parent, int x, int y) {
		super.added(parent, x, y);
	}

	@Override
	public void setSelected(final boolean selected, int nIndex) {
		super.setSelected(selected, nIndex);
	}

	@Override
	public boolean isSelected(int nIndex) {
		return super.isSelected(nIndex);
	}

	@Override
	public boolean isChanged() {
		return super.isChanged();
	}

	@Override
	public ListItem[] getAllSelected() {
		return super.getAllSelected();
	}

	@Override
	public void setVisible(final boolean flag) {
		super.setVisible(flag);
	}

	@Override
	public boolean isVisible() {
		return super.isVisible();
	}

	@Override
	public void setEnabled(final boolean flag) {
		super.setEnabled(flag);
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

	/**
	 * Indexes follow the base's numbering; this class adds no range check of its own.
	 */
	@Override
	public void setSelectedIndex(int nIndex) {
		super.setSelectedIndex(nIndex);
	}

	@Override
	public int getSelectedIndex() {
		return super.getSelectedIndex();
	}
}
