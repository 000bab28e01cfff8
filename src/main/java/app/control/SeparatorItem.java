/*
 * Keeps a list of strings and a current value as properties 6 and 7 of the menu item's EAction,
 * found through the cached MenuItemData. Each write goes through setActionProperty, which also
 * sets bit 1048576 in the item flag. getStrings falls back to the item data's own property 6 when
 * the action has none. setStrings resets the current value to the first string, so inserting or
 * removing a string does the same.
 */
package app.control;

import app.api.frame.Menu;
import app.core.api.StringMenuItem;

import emo.ebeans.EAction;
import emo.ebeans.data.MenuItemData;

import javax.swing.Action;

public class SeparatorItem extends MenuItem implements StringMenuItem {

	private MenuItemData itemData;

	public SeparatorItem(Menu owner, AbstractMenu parent, int flag, Object data) {
		super(owner, parent, flag, data);
	}

	@Override
	public void insertString(String s, int index) {
		Object value = getActionProperty(6);
		// A missing list starts a one-element list, and an index past the end is ignored. Example:
		// [a, b] with x inserted at 1 gives [a, x, b], and the current value becomes a.
		if (value == null) {
			setStrings(new String[] { s });
		} else if (value instanceof String[]) {
			String[] array = (String[]) value;
			if (array.length < index)
				return;
			String[] newArray = new String[array.length + 1];
			System.arraycopy(array, 0, newArray, 0, index);
			newArray[index] = s;
			System.arraycopy(array, index, newArray, index + 1, array.length
					- index);
			setStrings(newArray);
		}
	}

	@Override
	public void setStrings(String[] items) {
		// null is ignored; an empty array is stored but leaves the current value as it was.
		if (items != null) {
			setActionProperty(6, items);
			if (items.length > 0) {
				setActionProperty(7, items[0]); // initial selection
			}
		}
	}

	@Override
	public void clearStrings() {
		setActionProperty(6, new String[0]);
	}

	@Override
	public int getStringCount() {
		// Counts String[], int[] or other Object[] lists; anything else, or no list, counts 0.
		Object value = getStrings();
		if (value != null) {
			if (value instanceof String[])
				return ((String[]) value).length;
			else if (value instanceof int[])
				return ((int[]) value).length;
			else if (value instanceof Object[]) {
				return ((Object[]) value).length;
			}
		}
		return 0;
	}

	@Override
	public int indexOfCurrent() {
		Object array = getStrings();
		Object val = getActionProperty(7);
		// Position of the current value, or 0 when it is not found or the list is not a String[].
		if (array instanceof String[]) {
			String[] data = (String[]) array;
			for (int i = 0; i < data.length; i++) {
				if (data[i].equals(val))
					return i;
			}
			return 0;
		}
		return 0;
	}

	@Override
	public Object getCurrentValue() {
		return getActionProperty(7);
	}

	@Override
	public void removeString(int index) {
		Object value = getActionProperty(6);
		if (value == null)
			return;
		if (value instanceof String[]) {
			String[] array = (String[]) value;
			if (array.length < index)
				return;
			// A one-element list is left as is, so the last string is never removed. Example: [a,
			// b, c] at index 1 gives [a, c] with current value a.
			if (array.length > 1) {
				String[] newArray = new String[array.length - 1];
				System.arraycopy(array, 0, newArray, 0, index);
				System.arraycopy(array, index + 1, newArray, index, array.length
						- (index + 1));
				setStrings(newArray);
			}
		}
	}

	public void insertValue(int index, Object value) {

	}

	@Override
	public void setCurrentIndex(int value) {
		Object array = getStrings();
		if (array instanceof String[]) {
			String[] data = (String[]) array;
			// An index at or past the end is ignored.
			if (data.length > value) {
				setActionProperty(7, data[value]);
			}
		}
	}

	@Override
	public void setCurrentValue(Object value) {
		setActionProperty(7, value);
	}

	@Override
	public void setAutoSelect(boolean value) {

	}

	@Override
	public boolean isSelectable() {
		MenuItemData data = getItemData();
		// Selectable while bit 1024 of the item flag is clear.
		return !!((data.flag & 1024) == 0);
	}

	protected void setActionProperty(int key, Object value) {
		MenuItemData data = getItemData();
		// Does nothing unless the item data exists and its action is an EAction.
		if (data != null) {
			if (data.getAction() instanceof EAction) {
				((EAction) data.getAction()).setProperty(key, -1, value);
				markModified(data);
			}
		}
	}

	protected Object getActionProperty(int key) {
		MenuItemData data = getItemData();
		if (data != null) {
			Action action = data.getAction();
			if (action instanceof EAction) {
				return ((EAction) action).getProperty(key);
			}
		}
		return null;
	}

	private void markModified(MenuItemData data) {
		if (data != null) {
			if ((data.flag & 1048576) == 0) {
				data.flag |= 1048576;
			}
		}
	}

	protected MenuItemData getItemData() {
		// Cached once found; while the item object is not a MenuItemData, null is returned and the
		// lookup is retried on the next call.
		if (itemData == null) {
			Object p = super.getItemObject();
			if (p instanceof MenuItemData) {
				itemData = (MenuItemData) p;
			}
		}
		return itemData;
	}

	private Object getStrings() {
		Object value = getActionProperty(6);
		if (value == null) {
			value = getItemData().getProperty(6);
		}
		return value;
	}
}
