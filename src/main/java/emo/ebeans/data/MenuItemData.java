package emo.ebeans.data;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;

import emo.ebeans.EMenuItem;

/**
 * The definition of one menu item: its id, action, text and mnemonic, icon, order and flags,
 * values by key, and the plugin it comes from. Menus are built from these (getComponents,
 * getItem). Definitions that come packed in a resource table are read with getInfo and getText:
 * a record there holds its kind (two bytes, low first), a flag byte, its length in characters
 * and then the characters, two bytes each, low first.
 */
public class MenuItemData implements Cloneable {

	/** flag bit: the item is hidden. */
	public static final int HIDDEN = 0x8000000;

	public short id;
	public int flag;
	public short actionID;
	public int menuOrder;
	public short iconID;
	public int hiddenStyle;
	public int levelAndForm;
	public int pluginIndex;
	public char mnemonic;
	/**
	 * The source of the item's text where no text is set: a String, or the byte table that holds
	 * the text (two bytes a character, low first, up to a 0 character).
	 */
	public Object textObject;
	/** Where textObject is a table, the offset of the text in it; else the item's mnemonic. */
	public int offsetOrMnemonic;
	/** The resource the item's texts and icons come from (an IResource), or null. */
	public IResource resource;

	protected String text;
	protected Object action;
	private HashMap<Character, Object> values;
	private HashMap<Integer, Object> properties;

	public MenuItemData() {
	}

	/**
	 * @param id the item's id
	 * @param flag its bits
	 * @param actionID the id of its action
	 * @param text its text, or null to take it from the resource
	 * @param mnemonic its mnemonic
	 * @param iconID the id of its icon, 0 for none
	 */
	public static MenuItemData create(int id, int flag, int actionID, String text, int mnemonic, int iconID) {
		MenuItemData d = new MenuItemData();
		d.set(id, flag, actionID, text, mnemonic, iconID);
		return d;
	}

	protected void set(int id, int flag, int actionID, String text, int mnemonic, int iconID) {
		this.id = (short) id;
		this.flag = flag;
		this.actionID = (short) actionID;
		this.text = text;
		this.mnemonic = (char) mnemonic;
		this.iconID = (short) iconID;
	}

	/**
	 * An item read from a resource table: its text record at offset of table, its tip from
	 * the tip table at the same offset (when there is one).
	 */
	public static MenuItemData create(int id, int flag, byte[] table, byte[] tips, int offset, int pluginIndex) {
		MenuItemData d = new MenuItemData();
		d.id = (short) id;
		d.flag = flag;
		d.pluginIndex = pluginIndex;
		if (table != null && offset + 4 <= table.length) {
			d.text = getText(table, offset + 4, table[offset + 3] & 0xff);
		}
		if (tips != null && offset + 4 <= tips.length) {
			d.setValue('t', getText(tips, offset + 4, tips[offset + 3] & 0xff));
		}
		return d;
	}

	/**
	 * The characters (two bytes each, low first) at offset of the table.
	 */
	public static String getText(byte[] table, int offset, int length) {
		if (table == null || offset < 0) {
			return null;
		}
		length = Math.max(0, Math.min(length, (table.length - offset) / 2));
		char[] c = new char[length];
		for (int i = 0; i < length; i++) {
			c[i] = (char) ((table[offset + 2 * i] & 0xff) | (table[offset + 2 * i + 1] & 0xff) << 8);
		}
		return new String(c);
	}

	/**
	 * The two bytes at offset of the table as a short, low byte first.
	 */
	protected static short getShort(byte[] table, int offset) {
		return (short) ((table[offset] & 0xff) | table[offset + 1] << 8);
	}

	/**
	 * The offset of the record of the kind (and, where sub is not 0, the flag byte sub) among
	 * the records from offset of the table; -1 when there is none.
	 */
	public static int getInfo(byte[] table, int offset, int kind, int sub) {
		int pos = offset;
		while (table != null && pos + 4 <= table.length) {
			int k = (table[pos] & 0xff) | (table[pos + 1] & 0xff) << 8;
			int len = table[pos + 3] & 0xff;
			if (k == 0) {
				break;
			}
			if (k == kind && (sub == 0 || (table[pos + 2] & 0xff) == sub)) {
				return pos;
			}
			pos += 4 + 2 * len;
		}
		return -1;
	}

	/**
	 * The text: kind 0 as it is, 1 without its mnemonic, 2 its tip.
	 */
	public String getText(int kind) {
		String t = text;
		if (t == null && textObject instanceof byte[]) {
			byte[] table = (byte[]) textObject;
			int end = offsetOrMnemonic;
			while (end + 1 < table.length && (table[end] != 0 || table[end + 1] != 0)) {
				end += 2;
			}
			t = getText(table, offsetOrMnemonic, (end - offsetOrMnemonic) / 2);
		} else if (t == null && textObject != null) {
			t = textObject.toString();
		}
		if (t == null && resource instanceof IResource) {
			Object o = ((IResource) resource).getInfo(1, this, id);
			t = o instanceof String ? (String) o : null;
		}
		if (kind == 2) {
			Object tip = getObject('t');
			return tip instanceof String ? (String) tip : t;
		}
		return kind == 1 ? emo.ebeans.EBeanUtilities.removeMnemonic(t) : t;
	}

	/**
	 * The text to show: with the mnemonic as "(X)" when mnemonic is on, kind as in getText; a
	 * colour item gives its colour's name when the colour is given.
	 */
	public String getText(int kind, boolean mnemonic, int flags, Color color) {
		String t = getText(kind);
		if (t == null && color != null) {
			t = "#" + Integer.toHexString(color.getRGB() & 0xffffff).toUpperCase();
		}
		char m = this.mnemonic != 0 || textObject instanceof byte[] ? this.mnemonic : (char) offsetOrMnemonic;
		return mnemonic ? emo.ebeans.EBeanUtilities.getString(t, m) : t;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The number under the key: 0 where none is set or the value is no number. */
	public int getValue(char key) {
		Object v = getObject(key);
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}

	/** The value under the key (a number, a text, an icon), or null. */
	public Object getObject(char key) {
		return values == null ? null : values.get(key);
	}

	public void setValue(char key, Object value) {
		if (values == null) {
			values = new HashMap<Character, Object>();
		}
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	/**
	 * Sets the value under the key of the item (index 0, the only one of a plain item).
	 * @return the item changed
	 */
	public MenuItemData modify(int index, Object value, char key) {
		setValue(key, value);
		return this;
	}

	public Action getAction() {
		if (action == null && resource instanceof IResource && actionID != 0) {
			action = ((IResource) resource).getAction(actionID);
		}
		return (Action) action;
	}

	public void setAction(Object action) {
		this.action = action;
	}

	public Object getProperty(int key) {
		return properties == null ? null : properties.get(key);
	}

	public void setProperty(int key, Object value) {
		if (properties == null) {
			properties = new HashMap<Integer, Object>();
		}
		properties.put(key, value);
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = (short) id;
	}

	public int getPluginIndex() {
		return pluginIndex;
	}

	/**
	 * The item itself when it shows, else "" (hidden by its flag, or by what the resource says
	 * for the state); callers compare the result with the item.
	 */
	public Object checkHidden(IResource res, int state) {
		if ((flag & HIDDEN) != 0 || hiddenStyle != 0 && (hiddenStyle & state) != 0) {
			return "";
		}
		return res != null && Boolean.FALSE.equals(res.getProperty(this, 0, id, 0, state)) ? "" : this;
	}

	/**
	 * The icon: from the resource by iconID, or the value under 'i'.
	 */
	public Icon getIcon(IResource res, int size, int flags, Object context) {
		Object v = getObject('i');
		if (v instanceof Icon) {
			return (Icon) v;
		}
		if (res == null && resource instanceof IResource) {
			res = (IResource) resource;
		}
		return res != null && iconID != 0 ? res.getIcon(iconID) : null;
	}

	/**
	 * The menu item for the definition (null when it is hidden).
	 */
	public Component getItem(IResource res, Object parent, int flags, int index) {
		if (checkHidden(res, flags) != this) {
			return null;
		}
		Object made = createMenuItem(levelAndForm & 0xff, (levelAndForm >>> 8) & 0xff, getText(0),
				getIcon(res, 0, flags, parent), flags, index);
		if (made instanceof EMenuItem) {
			EMenuItem item = (EMenuItem) made;
			if (mnemonic != 0) {
				item.setMnemonic(mnemonic);
			}
			item.menuData = this;
			item.order = index;
		}
		return made instanceof Component ? (Component) made : null;
	}

	/**
	 * Builds the component of the item; getItem calls it, subclasses build other kinds of items.
	 *
	 * @param level the item's level (low byte of levelAndForm)
	 * @param form its form (second byte of levelAndForm)
	 * @param text its text, or null
	 * @param icon its icon, or null
	 * @param flags the flags getItem was called with
	 * @param index its place in the menu
	 */
	protected Object createMenuItem(int level, int form, String text, Icon icon, int flags, int index) {
		EMenuItem item = createItem(text, getAction(), flags, 0, 0);
		if (icon != null) {
			item.setIcon(icon);
		}
		return item;
	}

	/**
	 * The item to add or remove (the item itself when adding, null when removing).
	 */
	public Component getAddOrRemoveMenuItem(IResource res, boolean add) {
		return add ? getItem(res, null, 0, menuOrder) : null;
	}

	/**
	 * Whether the item would show nothing (no text and no icon).
	 */
	public static boolean isZeroSize(Object data, Object context) {
		if (data instanceof MenuItemData) {
			MenuItemData d = (MenuItemData) data;
			String t = d.getText(0);
			return (t == null || t.length() == 0) && d.iconID == 0 && d.getObject('i') == null;
		}
		return data == null;
	}

	/**
	 * An item with the text whose listener (an Action or ActionListener) hears it.
	 */
	public static EMenuItem createItem(String text, Object listener, int masks, int flags, int type) {
		EMenuItem item = new EMenuItem(text, null, masks, flags);
		item.type = type;
		if (listener instanceof Action) {
			item.addActionListener((Action) listener);
			item.setEnabled(((Action) listener).isEnabled());
		} else if (listener instanceof ActionListener) {
			item.addActionListener((ActionListener) listener);
		}
		return item;
	}

	/**
	 * The component for one entry: a component as it is, a definition as its item, an id as
	 * the item the resource defines for it.
	 */
	public static Component getComponent(Object entry, Object resource, int pluginIndex, int flags, int index) {
		IResource res = resource instanceof IResource ? (IResource) resource : null;
		if (entry instanceof Component) {
			return (Component) entry;
		}
		if (entry instanceof Integer && res != null) {
			entry = res.getMenuData((Integer) entry, flags);
		}
		if (entry instanceof MenuItemData) {
			MenuItemData d = (MenuItemData) entry;
			if (d.resource == null) {
				d.resource = res;
			}
			return d.getItem(res, resource, flags, index);
		}
		if (entry instanceof String) {
			return createItem((String) entry, null, 0, flags, 0);
		}
		return null;
	}

	/**
	 * The components for the entries (an int[] of ids, an array, a List), hidden ones left out.
	 */
	public static Component[] getComponents(Object entries, Object resource, int pluginIndex, int flags) {
		List<Object> list = new ArrayList<Object>();
		if (entries instanceof int[]) {
			for (int i : (int[]) entries) {
				list.add(i);
			}
		} else if (entries instanceof Object[]) {
			for (Object o : (Object[]) entries) {
				list.add(o);
			}
		} else if (entries instanceof List) {
			list.addAll((List<?>) entries);
		} else if (entries instanceof Vector) {
			list.addAll((Vector<?>) entries);
		}
		ArrayList<Component> out = new ArrayList<Component>();
		for (int i = 0; i < list.size(); i++) {
			Component c = getComponent(list.get(i), resource, pluginIndex, flags, i);
			if (c != null) {
				out.add(c);
			}
		}
		return out.toArray(new Component[0]);
	}

	public Object clone() {
		try {
			MenuItemData d = (MenuItemData) super.clone();
			if (values != null) {
				d.values = new HashMap<Character, Object>(values);
			}
			if (properties != null) {
				d.properties = new HashMap<Integer, Object>(properties);
			}
			return d;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
