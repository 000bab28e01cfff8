package emo.ebeans.data;

/**
 * The definition of a menu: an item that holds the definitions (or components, or ids) of
 * the items it opens.
 */
public class MenuData extends MenuItemData {

	/** The entries of the menu. */
	public Object[] elements;

	public MenuData() {
	}

	/**
	 * @param elements the entries of the menu
	 */
	public static MenuData create(int id, int flag, int actionID, String text, int mnemonic, int iconID, Object[] elements) {
		MenuData d = new MenuData();
		d.set(id, flag, actionID, text, mnemonic, iconID);
		d.elements = elements == null ? new Object[0] : elements;
		return d;
	}

	public Object[] getElements() {
		return elements;
	}

	public Object getElement(int index) {
		return elements != null && index >= 0 && index < elements.length ? elements[index] : null;
	}

	/**
	 * The entries to build components of: all of them (kind 0), or those of the kind given by
	 * the flags of their definitions.
	 */
	public Object[] getCompElements(int kind) {
		if (kind == 0 || elements == null) {
			return elements;
		}
		java.util.ArrayList<Object> out = new java.util.ArrayList<Object>();
		for (Object o : elements) {
			if (!(o instanceof MenuItemData) || (((MenuItemData) o).flag & kind) != 0) {
				out.add(o);
			}
		}
		return out.toArray();
	}

	/**
	 * Sets the value under the key: of the menu for index 0, of its entry index - 1 otherwise.
	 */
	public MenuItemData modify(int index, Object value, char key) {
		Object target = index == 0 ? this : getElement(index - 1);
		if (target instanceof MenuItemData) {
			((MenuItemData) target).setValue(key, value);
			return (MenuItemData) target;
		}
		setValue(key, value);
		return this;
	}

	/**
	 * Sets the hidden style of the entry (or the menu, for null).
	 */
	public void setHiddenStyle(Object entry, int style) {
		if (entry instanceof MenuItemData) {
			((MenuItemData) entry).hiddenStyle = style;
		} else {
			hiddenStyle = style;
		}
	}

	/**
	 * Moves the entry at index to the front, as the most recent one used, keeping at most
	 * count entries.
	 */
	public void processRecentCompose(int index, int count) {
		if (elements == null || index <= 0 || index >= elements.length) {
			return;
		}
		Object e = elements[index];
		System.arraycopy(elements, 0, elements, 1, index);
		elements[0] = e;
		if (count > 0 && elements.length > count) {
			elements = java.util.Arrays.copyOf(elements, count);
		}
	}
}
