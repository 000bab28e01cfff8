package emo.ebeans.data;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;

/**
 * The definition of a menu: an item that holds the definitions (or components, or ids) of
 * the items it opens.
 */
public class MenuData extends MenuItemData implements ActionListener {

	/**
	 * The entries of the menu: an array (of definitions, components or ids), or the id (an
	 * Integer) of the menu whose entries this one takes.
	 */
	public Object elements;

	public MenuData() {
	}

	/**
	 * @param elements the entries of the menu
	 */
	public MenuData(Object elements) {
		this.elements = elements;
	}

	/**
	 * @param elements the entries of the menu
	 */
	public static MenuData create(int id, int flag, int actionID, String text, int mnemonic, int iconID, Object elements) {
		MenuData d = new MenuData();
		d.set(id, flag, actionID, text, mnemonic, iconID);
		d.elements = elements == null ? new Object[0] : elements;
		return d;
	}

	public Object getElements() {
		return elements;
	}

	/**
	 * A number of the entries: for -1 how many entries there are, for -2 the id of the menu
	 * whose entries this one takes, else the number stored at the index (0 where none is).
	 */
	public int getElement(int index) {
		Object e = elements;
		if (index == -2) {
			return e instanceof Number ? ((Number) e).intValue() : 0;
		}
		int n = e != null && e.getClass().isArray() ? java.lang.reflect.Array.getLength(e) : 0;
		if (index == -1) {
			return n;
		}
		Object v = index >= 0 && index < n ? java.lang.reflect.Array.get(e, index) : null;
		return v instanceof Number ? ((Number) v).intValue() : v instanceof Character ? (Character) v : 0;
	}

	/**
	 * The entries to build components of: all of them (kind 0), or those of the kind given by
	 * the flags of their definitions.
	 */
	public Object getCompElements(int kind) {
		if (kind == 0 || !(elements instanceof Object[])) {
			return elements;
		}
		java.util.ArrayList<Object> out = new java.util.ArrayList<Object>();
		for (Object o : (Object[]) elements) {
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
		Object[] entries = elements instanceof Object[] ? (Object[]) elements : null;
		Object target = index <= 0 || entries == null || index > entries.length ? this : entries[index - 1];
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
	 * Fills the menu (or other container) the event comes from with the components of the
	 * entries, built for the kind given as the event's id.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (!(source instanceof Container)) {
			return;
		}
		Object entries = getCompElements(e.getID());
		Component[] comps = entries instanceof Component[] ? (Component[]) entries
				: getComponents(entries, resource, getPluginIndex(), e.getID());
		addComponents((Container) source, comps);
	}

	/**
	 * Adds the components to the menu, button menu or other container, in order (a menu and a
	 * button menu take them into their popups).
	 */
	public static void addComponents(Container target, Component[] comps) {
		if (target == null || comps == null) {
			return;
		}
		for (Component c : comps) {
			if (target instanceof JMenu) {
				((JMenu) target).add(c);
			} else {
				target.add(c);
			}
		}
	}

	/** The ids of the entries used last, the latest first; null before any is used. */
	private int[] recent;

	/**
	 * Keeps the entries of the menu used last: mode 0 records that the entry with the id was
	 * used (it goes to the front); other modes only ask.
	 * @return the ids of the entries used last, the latest first, or null when none was used
	 */
	public Object processRecentCompose(int mode, int id) {
		if (mode == 0) {
			int n = recent == null ? 0 : recent.length;
			int at = n;
			for (int i = 0; i < n; i++) {
				if (recent[i] == id) {
					at = i;
					break;
				}
			}
			int[] r = new int[at == n ? n + 1 : n];
			r[0] = id;
			if (n > 0) {
				System.arraycopy(recent, 0, r, 1, at);
				if (at < n) {
					System.arraycopy(recent, at + 1, r, at + 1, n - at - 1);
				}
			}
			recent = r;
		}
		return recent;
	}
}
