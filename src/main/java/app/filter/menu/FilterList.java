/*
 * Check-box list that toggles items itself on mouse presses and the space key instead of relying
 * on plain list selection. Row 0 works as a select-all row whose state, including an indeterminate
 * one, follows the other rows. When FilterMenu.suppressChange is false, it draws only a centred
 * 无匹配项 (no matches) message in place of the rows.
 */
package app.filter.menu;

import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontCache;
import ui.controls.ItemRenderer;
import ui.controls.ListItem;
import ui.controls.SelectionListBase;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

class FilterList extends SelectionListBase {

	public FilterList(ListModel model) {
		super(model);
	}

	@Override
	public void paint(Graphics g) {
		if (this != null && FilterMenu.suppressChange) {
			super.paint(g);
		} else {
			FamilyFont font = FontCache
					.getFamilyFont(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust(15));
			int width = EBeanUtilities.getTextWidth("无匹配项", font, 0, 0);
			EBeanUtilities.paintText(g, "无匹配项", getWidth() / 2 - width / 2, getHeight() / 10, font, 16384);
		}
	}

	/**
	 * Left presses on an enabled list go only to selectByMouse, so default list selection never
	 * sees them; other events pass through.
	 */
	@Override
	public void processMouseEvent(MouseEvent event) {
		if (isEnabled() && SwingUtilities.isLeftMouseButton(event) && event.getID() == MouseEvent.MOUSE_PRESSED) {
			selectByMouse(event);
		} else {
			super.processMouseEvent(event);
		}
	}

	@Override
	public void processKeyEvent(KeyEvent event) {
		// Space toggles the current row; it does nothing on an empty list or with no row selected.
		if (event.getID() == KeyEvent.KEY_PRESSED && isEnabled() && event.getKeyCode() == KeyEvent.VK_SPACE) {
			int index = getSelectedIndex();
			int size = getModel().getSize();
			if (size == 0 || index < 0) {
				return;
			} else {
				toggleSelection(index, size);
			}
		} else {
			super.processKeyEvent(event);
		}
	}

	private void selectByMouse(MouseEvent event) {
		int size = getModel().getSize();
		if (size == 0)
			return;

		int y = event.getY();
		// Rows have a fixed height, so the row is y divided by it, e.g. y = 45 with 20-pixel rows
		// gives row 2; presses below the last row are ignored.
		int row = y / getFixedCellHeight();

		if (row >= size)
			return;

		ItemRenderer render = (ItemRenderer) ((JList<?>) event.getSource()).getCellRenderer();
		if (render.isOnCheckBox(event.getX(), event.getY() - (getFixedCellHeight() * row)) || event.getClickCount() >= 1) {
			toggleSelection(row, size);
		}
	}

	private void toggleSelection(int index, int size) {
		// If row 0 was indeterminate, it and all other rows become selected; otherwise row 0 flips
		// and the others copy its new state, except the 将当前所选内容添加到筛选器 row.
		if (index == 0) {
			// the first row selects or deselects all others
			boolean oldValueB = isSelected(0);
			boolean bAllSel = isIndeterminate(0);

			ListItem itemB = (ListItem) getModel().getElementAt(index);
			itemB.setSelected(bAllSel ? bAllSel : !oldValueB);
			if (bAllSel) {
				setIndeterminate(false, 0);
			}
			for (int i = 1; i < size; i++) {
				ListItem item = (ListItem) getModel().getElementAt(i);
				if (!item.toString().equals("将当前所选内容添加到筛选器")) {
					item.setSelected(bAllSel ? bAllSel : !oldValueB);
				}
			}
		} else {
			ListItem itemB = (ListItem) getModel().getElementAt(index);
			itemB.setOppositeSelected();
			repaint();

			// After a normal row flips, rows 2 onward are compared with row 1. Any difference
			// makes row 0 indeterminate, as when row 2 of three selected rows is deselected, while
			// a uniform list gives row 0 that same state.
			boolean isAll = false;
			boolean oldValueB = isSelected(1);
			for (int i = 2; i < size; i++) {
				if (oldValueB != isSelected(i)) {
					isAll = true;
					break;
				}
			}

			setIndeterminate(isAll, 0);
			if (!isAll) {
				setSelected(oldValueB, 0);
			} else if (itemB.toString().equals("将当前所选内容添加到筛选器")) {
				setSelected(!oldValueB, 0);
			}
		}
		// Firing the change and moving list selection to the toggled row lets listeners react and
		// keeps the space key on that row.
		repaint();
		fireSelectionValueChanged(index, index, true);
		getSelectionModel().setSelectionInterval(index, index);
	}
}
