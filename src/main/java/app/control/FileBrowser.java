package app.control;

import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuItemData;
import emo.system.AppContext2;
import emo.system.ToolBarManager;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.UIManager;

/**
 * The menu editor of one context. The menus and bars keep their entries as arrays, held by the
 * context's tool bar manager under the id of their holder (0 for the menu bar); an entry is the
 * definition of an item (MenuItemData, MenuData for a submenu) or the bare id of a built-in one.
 * The items of the command bar model (MenuItem, ButtonItem) change those arrays through this
 * class: it never changes an array in place but hands back a changed copy, so that callers can
 * tell by identity whether anything changed.
 */
public class FileBrowser {

	/** Mode of editElements: the entry at the index is removed. */
	public static final int REMOVE = -1;
	/** Mode of editElements: the entry at the index is replaced. */
	public static final int REPLACE = 0;
	/** Mode of editElements: the entry is inserted at the index. */
	public static final int INSERT = 1;

	/** A position that names an item: the entry goes before that item. */
	static final int BEFORE_ITEM = 0x10000000;
	/** A position that names an item: the entry goes after that item. */
	static final int AFTER_ITEM = 0x30000000;

	/** The first id of the items that the user adds (the ids the resource keeps overrides for). */
	static final int FIRST_USER_ID = 0x7F00;

	private static final Map instances = new WeakHashMap();

	private final AppContext2 app;

	/** The entries that the last findMenu or findItem found its entry in. */
	public Object items;

	/** The holder id (the tool bar manager key) of items. */
	public int target;

	/** The menu that the last findMenu found. */
	public MenuData menuData;

	/** The entry that the last setProperty changed. */
	public Object lastItem;

	/** The state (the current item) of each menu or bar, by its id. */
	private final Map states = new HashMap();

	private int nextId = FIRST_USER_ID;

	protected FileBrowser(AppContext2 app) {
		this.app = app;
	}

	/** The menu editor of the context, made on first use. */
	public static synchronized FileBrowser forContext(AppContext2 app) {
		FileBrowser f = (FileBrowser) instances.get(app);
		if (f == null) {
			f = new FileBrowser(app);
			instances.put(app, f);
		}
		return f;
	}

	// ---- the entry arrays ----

	/**
	 * A copy of the entries, changed: the entry at index removed (mode -1), replaced (0) or a new
	 * one inserted before it (1). The new entry is data, or the id where data is null. The index
	 * may name an item instead (BEFORE_ITEM or AFTER_ITEM or'ed to its id). The entries come back
	 * unchanged where the index is out of range.
	 */
	public Object editElements(Object elements, int index, Object id, Object data, int mode) {
		Object[] old = toArray(elements);
		int at = resolvePosition(old, index, mode);
		Object entry = data != null ? data : id;
		Object[] out;
		if (mode > 0) {
			if (at < 0 || at > old.length)
				at = old.length;
			out = new Object[old.length + 1];
			System.arraycopy(old, 0, out, 0, at);
			out[at] = entry;
			System.arraycopy(old, at, out, at + 1, old.length - at);
		} else if (at < 0 || at >= old.length) {
			return elements;
		} else if (mode < 0) {
			out = new Object[old.length - 1];
			System.arraycopy(old, 0, out, 0, at);
			System.arraycopy(old, at + 1, out, at, old.length - at - 1);
		} else {
			out = old.clone();
			out[at] = entry;
		}
		return out;
	}

	/** The entries with the entry at index changed as editElements does, the id given as an int. */
	public Object createNode(Object elements, int index, int id, Object data, int mode) {
		return editElements(elements, index, Integer.valueOf(id), data, mode);
	}

	public Object replaceItem(Object elements, int index, int id, Object data, int mode) {
		return editElements(elements, index, Integer.valueOf(id), data, mode);
	}

	/** The entry at the index, its definition fetched from the resource where it is a bare id. */
	public Object getElement(Object elements, int index, int style, boolean raw) {
		if (elements == null || !elements.getClass().isArray() || index < 0
				|| index >= Array.getLength(elements))
			return null;
		Object e = Array.get(elements, index);
		return raw ? e : resolve(e);
	}

	/**
	 * The index of the entry with the id, or of value itself where it is given; -1 where there
	 * is none.
	 */
	public int indexOf(Object elements, int id, Object value) {
		Object[] arr = toArray(elements);
		for (int i = 0; i < arr.length; i++) {
			Object e = arr[i];
			if (value != null) {
				if (e == value || value.equals(e))
					return i;
			} else if (idOf(e) == id)
				return i;
		}
		if (value == null) {
			// the ids of the app types share the low half
			for (int i = 0; i < arr.length; i++)
				if (arr[i] != null && (char) idOf(arr[i]) == (char) id)
					return i;
		}
		return -1;
	}

	// ---- the properties of entries ----

	/** The property of the entry (of item itself where it is no array): -1 gives the entry. */
	public Object getProperty(Object item, int index, int baseId, int id, boolean resolve) {
		Object e = item != null && item.getClass().isArray() ? getElement(item, index, baseId, !resolve)
				: item;
		if (id == -1)
			return e;
		return e instanceof MenuItemData ? ((MenuItemData) e).getValue((char) id) : null;
	}

	/**
	 * Sets a property: of a copy of item where it is a menu (the copy is returned), else of a copy
	 * of the entry at index (itemObject where that is a definition), and a copy of the entries
	 * that holds it is returned. lastItem is the entry changed.
	 */
	public Object setProperty(Object item, int index, int style, Object boundValue,
			Object itemObject, int propId, Object propVal) {
		if (item instanceof MenuItemData) {
			MenuItemData d = (MenuItemData) ((MenuItemData) item).clone();
			d.setValue((char) propId, propVal);
			lastItem = d;
			return d;
		}
		Object e = itemObject instanceof MenuItemData ? itemObject : getElement(item, index, style, false);
		if (!(e instanceof MenuItemData))
			return item;
		MenuItemData d = (MenuItemData) ((MenuItemData) e).clone();
		d.setValue((char) propId, propVal);
		lastItem = d;
		return editElements(item, index, null, d, REPLACE);
	}

	/** Sets a property of the item with the id (or value) in the menu menuId; gives the item. */
	public Object setItemProperty(int menuId, int itemId, Object value, int propId, Object propVal) {
		int at = findMenu(menuId);
		if (at < 0)
			return null;
		MenuData menu = menuData;
		Object[] elements = toArray(menu.getElements());
		int i = value == null && itemId == -1 ? -1 : indexOf(elements, itemId, value);
		if (i < 0 && (value != null || itemId != -1))
			return null;
		MenuData m = (MenuData) menu.clone();
		Object changed;
		if (i < 0) {
			m.setValue((char) propId, propVal);
			changed = m;
		} else {
			m.elements = (Object[]) setProperty(elements, i, itemId, value, null, propId, propVal);
			changed = lastItem;
		}
		fireChanged(target, replaceItem(items, at, -1, m, REPLACE), -1, null, null, -1);
		return changed;
	}

	/** Sets a property of the item with the id (or value) on the bar barId; gives the item. */
	public Object setMenuProperty(int barId, int itemId, Object value, int propId, Object propVal) {
		int i = findItem(barId, itemId, value);
		if (i < 0)
			return null;
		Object out = setProperty(items, i, itemId, value, null, propId, propVal);
		if (out == items)
			return null;
		fireChanged(target, out, -1, null, null, -1);
		return lastItem;
	}

	/** Sets (or clears) a flag property (34 hidden, 35 disabled) of an item of the holder. */
	public void setItemFlag(int holder, int itemId, Object value, int propId, boolean flag) {
		int i = findItem(holder, itemId, value);
		if (i < 0)
			return;
		Object e = resolve(Array.get(items, i));
		if (e instanceof MenuItemData) {
			// the arrays of submenus are shared with their menus, so the entry is changed in place
			MenuItemData d = (MenuItemData) ((MenuItemData) e).clone();
			d.setValue((char) propId, flag ? Boolean.TRUE : Boolean.FALSE);
			Array.set(items, i, d);
			fireChanged(target, null, -1, null, null, -1);
		}
	}

	// ---- finding menus and items ----

	/**
	 * The index of the menu with the id (or the same id of another app type) on the menu bar, or
	 * -1. items, target and menuData tell where it was found.
	 */
	public int findMenu(int id) {
		Object[] bar = toArray(entries(0, -1, 1));
		int found = -1;
		for (int i = 0; i < bar.length && found < 0; i++)
			if (bar[i] instanceof MenuData && ((MenuData) bar[i]).id == id)
				found = i;
		for (int i = 0; i < bar.length && found < 0; i++)
			if (bar[i] instanceof MenuData && (char) ((MenuData) bar[i]).id == (char) id)
				found = i;
		if (found >= 0) {
			items = bar;
			target = 0;
			menuData = (MenuData) bar[found];
		}
		return found;
	}

	/**
	 * The index of the item with the id (or value) among the entries of the holder, looked for in
	 * its submenus too; -1 where there is none. items and target tell where it was found.
	 */
	public int findItem(int holder, int itemId, Object value) {
		Object[] elements = toArray(entries(holder, -1, 1));
		target = holder;
		return findIn(elements, itemId, value);
	}

	private int findIn(Object[] elements, int itemId, Object value) {
		int i = indexOf(elements, itemId, value);
		if (i >= 0) {
			items = elements;
			return i;
		}
		for (Object e : elements) {
			if (e instanceof MenuData && ((MenuData) e).elements != null) {
				i = findIn(toArray(((MenuData) e).elements), itemId, value);
				if (i >= 0)
					return i;
			}
		}
		return -1;
	}

	// ---- adding items ----

	/**
	 * Adds the entry (data, or the item id) to the menu menuId at the position (an index, or an
	 * item id with BEFORE_ITEM or AFTER_ITEM).
	 */
	public void setMenuCommand(int menuId, int position, int itemId, Object data) {
		int at = findMenu(menuId);
		if (at < 0)
			return;
		MenuData m = (MenuData) menuData.clone();
		Object out = editElements(menuData.getElements(), position, Integer.valueOf(itemId), data, INSERT);
		m.elements = (Object[]) out;
		fireChanged(target, replaceItem(items, at, -1, m, REPLACE), -1, null, null, -1);
	}

	/** Adds the entry (data, or the item id) to the bar barId at the position. */
	public void setToolCommand(int barId, int position, int itemId, Object data) {
		Object elements = entries(barId, -1, 1);
		fireChanged(barId, editElements(elements, position, Integer.valueOf(itemId), data, INSERT),
				-1, null, null, -1);
	}

	/** A new id for an item that the user adds. */
	public synchronized int nextId() {
		return nextId++;
	}

	/** The code of the user's key item with the label (made for it when new). */
	public int createKeyCode(int kind, String label, char mnemonic) {
		ToolBarManager bars = bars();
		return bars != null ? bars.getItemCode(label, kind) : nextId();
	}

	// ---- states ----

	/** Makes value the current item of the menu menuId. */
	public void setMenuState(int menuId, int value) {
		syncItem(menuId, Integer.valueOf(value));
	}

	/** Makes value the current item of the bar barId (0 with a state: of all bars). */
	public void applyState(int barId, int value) {
		syncItem(barId, Integer.valueOf(value));
	}

	public void syncItem(int menuId, Object value) {
		states.put(Integer.valueOf(menuId), value);
		fireChanged(menuId, null, -1, null, null, -1);
	}

	/** The current item of the menu or bar, or null. */
	public Object getState(int id) {
		return states.get(Integer.valueOf(id));
	}

	/**
	 * Stores the entries of the holder (where value is not null) and shows the menus again.
	 */
	public void fireChanged(int holder, Object value, int index, Object oldValue, Object source,
			int kind) {
		ToolBarManager bars = bars();
		if (value != null && bars != null)
			bars.setMenuData(holder, value, 1);
		if (app.menuResource != null)
			app.menuResource.refresh();
	}

	// ---- sizes ----

	/** The height of a menu item: a line of the menu font and the insets. */
	public int getDefaultHeight() {
		Font font = UIManager.getFont("MenuItem.font");
		if (font == null)
			font = new Font(Font.DIALOG, Font.PLAIN, 12);
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
		return fm.getHeight() + 8;
	}

	// ---- helpers ----

	/** The tool bar manager that holds the entries of the menus and bars. */
	private ToolBarManager bars() {
		return app.toolBars;
	}

	/** The entries of the holder, or null where there are no bars yet. */
	private Object entries(int holder, int sub, int kind) {
		ToolBarManager bars = bars();
		return bars != null ? bars.getMenuData(holder, sub, kind) : null;
	}

	private Object resolve(Object e) {
		if (e instanceof Number && app.menuResource != null) {
			int id = ((Number) e).intValue();
			// -1 (and 0xffff with the app bits) marks a separator, which has no definition
			if ((short) id != -1) {
				Object d = app.menuResource.getMenuData(id, 0);
				if (d != null)
					return d;
			}
		}
		return e;
	}

	private static int idOf(Object e) {
		if (e instanceof MenuItemData)
			return ((MenuItemData) e).id;
		if (e instanceof Number)
			return ((Number) e).intValue();
		return Integer.MIN_VALUE;
	}

	private int resolvePosition(Object[] elements, int index, int mode) {
		int tag = index & AFTER_ITEM;
		if (index < 0 || tag != BEFORE_ITEM && tag != AFTER_ITEM)
			return index;
		int i = indexOf(elements, index & 0x0FFFFFFF, null);
		if (i < 0)
			return mode > 0 ? elements.length : -1;
		return tag == AFTER_ITEM && mode > 0 ? i + 1 : i;
	}

	private static Object[] toArray(Object elements) {
		if (elements instanceof Object[])
			return (Object[]) elements;
		if (elements instanceof MenuData)
			return toArray(((MenuData) elements).elements);
		return new Object[0];
	}
}
