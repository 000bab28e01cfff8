package app.color.picker;

import java.awt.event.KeyEvent;

/**
 * Moves the chosen cell of a NavigableItem by the arrow keys: left and right one cell, up and
 * down one row (to the first or last cell at the top or bottom edge). Where no cell is chosen,
 * left and up choose the last cell and right and down the first, so a group can step into the
 * item from either side. The header row is never chosen.
 */
public class KeyNavigator {

	private final NavigableItem item;

	public KeyNavigator(NavigableItem item) {
		this.item = item;
	}

	public void keyPressed(KeyEvent e) {
		int first = item.hasHeaderRow() ? item.getColumnCount() : 0;
		int last = item.getItemCount() - 1;
		if (last < first) {
			return;
		}
		int columns = item.getColumnCount();
		int index = item.getSelectedIndex();
		int next;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_LEFT:
			next = index < 0 ? last : Math.max(first, index - 1);
			break;
		case KeyEvent.VK_RIGHT:
			next = index < 0 ? first : Math.min(last, index + 1);
			break;
		case KeyEvent.VK_UP:
			next = index < 0 ? last : Math.max(first, index - columns);
			break;
		case KeyEvent.VK_DOWN:
			next = index < 0 ? first : Math.min(last, index + columns);
			break;
		default:
			return;
		}
		item.setSelection(next, next / columns, next % columns, true);
		e.consume();
	}
}
