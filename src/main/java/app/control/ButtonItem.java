/*
 * Wraps one command entry that lives either in a menu or in a toolbar, chosen by the inherited
 * index field. Index 0 sends calls through the factory's menu methods (setMenuCommand,
 * setMenuState, findMenu), and index 1 sends them through the factory's tool methods and
 * app.toolBars. Many setters do nothing for any other value. isEnabled6, isVisible and getLabel
 * treat any non-zero value like 1, while findItem and applyItem treat any value but 1 like 0. The
 * menu path finds its item by the style id the last constructor computes. findItem builds the
 * nodes that applyItem and createMenuData work on, and release sets baseId and index to -1.
 */
package app.control;

import app.ui.commandbar.CommandBarControlInfo;
import app.ui.command.Entry;
import app.api.frame.Menu;

import emo.ebeans.EButtonMenu;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuItemData;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;

/**
 * 按钮
 */
public class ButtonItem extends AbstractMenu implements Entry {

	/**
	 * Owning menu; the constructor also casts it to AppContext2 for the superclass, so any other
	 * type throws ClassCastException there.
	 */
	private Menu owner;
	private String label;
	// 快捷键
	private char mnemonic;

	/**
	 * Button style, returned by getStyle3 and replaced by setStyle; 5 is the only value showPopup
	 * acts on.
	 */
	private int style2;

	private boolean checked;

	/**
	 * Context menu created only by the index/bitmask/show constructor when style2 is 5 and
	 * usePopup is false, the same case in which showPopup uses it.
	 */
	private ShapeContextMenu popupMenu;

	private EButtonMenu buttonMenu;

	/**
	 * Picks buttonMenu (true) or popupMenu (false) in showPopup.
	 */
	private boolean usePopup;

	/** Set by delete: the item is kept but no longer listed. */
	private boolean deleted;

	public ButtonItem(Menu owner, FileBrowser fileBrowser, int cmdId,
			String label, int index) {
		this(owner, fileBrowser, cmdId, ' ', label);
		this.index = index;
	}

	public ButtonItem(Menu owner, FileBrowser fileBrowser, int cmdId,
			String label, int index, int bitmask, boolean show,
			EButtonMenu buttonMenu) {
		this(owner, fileBrowser, cmdId, ' ', label);
		this.index = index;
		this.style2 = bitmask;
		this.usePopup = show;
		this.buttonMenu = buttonMenu;
		this.checked = false;
	}

	public ButtonItem(Menu owner, FileBrowser factory, int cmdId,
					  int index, int bitmask, boolean show) {
		this(owner, factory, cmdId, ' ', null);
		this.index = index;
		this.style2 = bitmask;
		this.usePopup = show;
		if (style2 == 5 && popupMenu == null && !usePopup) {
			popupMenu = new ShapeContextMenu(app);
		}
	}

	public ButtonItem(Menu owner, FileBrowser factory, int cmdId, int index) {
		this(owner, factory, cmdId, ' ', null);
		this.index = index;
	}

	/**
	 * Every other constructor delegates here with a space as mnemonic, which getMnemonic treats as
	 * unset for menu items.
	 */
	public ButtonItem(Menu owner, FileBrowser fileBrowser, int cmdId,
					  char mnemonic, String label) {
		super((AppContext2) owner, fileBrowser, null);
		this.owner = owner;
		baseId = cmdId;
		this.label = label;
		this.mnemonic = mnemonic;
		// Ids whose low 16 bits, read as a signed short, are 0x6000 to 0x7FFF keep style equal to
		// baseId. Others get a high-half mask with the bit for the current appType cleared, where
		// a negative appType counts as 1. Example: appType 2 gives 0xFFF ^ 0x4 = 0xFFB, so style =
		// baseId | 0x0FFB0000. AppType 0 and 1 give 0x0FFE0000 and 0x0FFD0000, the three prefixes
		// fireWithData, setBitmask and setState write to.
		if ((short) cmdId >= 0x6000) {
			style = baseId;
		} else {
			style = baseId | (0xFFF ^ (1 << (app.appType < 0 ? 1 : app.appType))) << 16;
		}
	}

	/**
	 * 获得拥有者
	 * 
	 * @return Menu 拥有者
	 */
	@Override
	public Menu getOwner() {
		return owner;
	}

	@Override
	public void setPropertyValue(int propertyId, Object value) {
		// Always sent as a tool command with item id -1, whatever index is.
		factory.setToolCommand(baseId, propertyId, -1, value);
	}

	@Override
	public void fireWithData(int handler, int itemId, Object data) {
		// Menu path: with data, or with an id at or above 24576 (0x6000 as a short), one command
		// goes out under style. Otherwise the command is written three times, once under each of
		// the 0x0FFD, 0x0FFE and 0x0FFB prefixes.
		if (index == 0) {
			if (data != null || (short) baseId >= 24576) {
				factory.setMenuCommand(style, handler, itemId, data);
			} else {
				factory.setMenuCommand(0x0ffd0000 | baseId, 0x1ffd0000 | handler, 0x0ffd0000
						| itemId, null);
				factory.setMenuCommand(0x0ffe0000 | baseId, 0x1ffe0000 | handler, 0x0ffe0000
						| itemId, null);
				factory.setMenuCommand(0x0ffb0000 | baseId, 0x1ffb0000 | handler, 0x0ffb0000
						| itemId, null);
			}
		} else if (index == 1) {
			// Toolbar entry with baseId 0 and no data goes through update for states 1, 0 and 2 in
			// that order; any other case sends one tool command.
			if (baseId == 0 && data == null) {
				update(1, handler, true, itemId);
				update(0, handler, true, itemId);
				update(2, handler, true, itemId);
			} else
				factory.setToolCommand(baseId, handler, itemId, data);
		}
	}

	/** 更新 */
	@Override
	public void update(int state, int command, boolean mode, int bitmask) {
		// Menu path passes the item id, command and bitmask each through computeId with the state,
		// and ORs 0x10000000 into the command when mode is true or 0x30000000 when false; the
		// toolbar path does the same only for baseId 0, otherwise it sends the raw values.
		if (index == 0) {
			command = computeId(command, state);
			factory.setMenuCommand(computeId(baseId, state), command
					| (mode ? 0x10000000 : 0x30000000),
					computeId(bitmask, state), null);
		} else if (index == 1) {
			if (baseId == 0) {
				command = computeId(command, state);
				factory.setToolCommand(baseId, command | (mode ? 0x10000000 : 0x30000000),
						computeId(bitmask, state), null);
			} else
				factory.setToolCommand(baseId, command, bitmask, null);
		}
	}

	@Override
	public void release() {
		// Removes the toolbar entry or applies state 0 to the menu item's style id, then clears
		// the identity fields so later index-based calls fall through.
		if (index == 1) {
			app.toolBars.remove(baseId);
		} else if (index == 0) {
			factory.applyState(0, style);
		}
		baseId = -1;
		mnemonic = 0;
		index = -1;
		label = null;
	}

	@Override
	public void setBitmask(int bitmask) {

		// Menu: writes the bitmask under all three appType prefixes, as setState does; toolbar:
		// applies it straight to baseId.
		if (index == 0) {
			factory.setMenuState(0xffd0000 | baseId, 0xffd0000 | bitmask);
			factory.setMenuState(0xffe0000 | baseId, 0xffe0000 | bitmask);
			factory.setMenuState(0xffb0000 | baseId, 0xffb0000 | bitmask);

		} else if (index == 1) {
			factory.applyState(baseId, bitmask);
		}
	}

	@Override
	public void setRange(int low, int high) {
		if (index == 0) {
			// Menu: low is the state given to computeId for both the id and high; toolbar ignores
			// low.
			factory.setMenuState(computeId(baseId, low), computeId(high, low));
		} else if (index == 1) {
			factory.applyState(baseId, high);
		}
	}

	@Override
	public void setState(int state) {
		if (index == 0) {
			factory.setMenuState(0x0ffd0000 | baseId, 0x0ffd0000 | state);
			factory.setMenuState(0x0ffe0000 | baseId, 0x0ffe0000 | state);
			factory.setMenuState(0x0ffb0000 | baseId, 0x0ffb0000 | state);
		} else if (index == 1) {
			// baseId 0 fans out to notifyState for states 1, 0 and 2, which folds each state into
			// the value through computeId.
			if (baseId == 0) {
				notifyState(1, state);
				notifyState(0, state);
				notifyState(2, state);
			} else {
				factory.applyState(baseId, state);
			}
		}
	}

	@Override
	public void notifyState(int state, int mode) {
		if (index == 0) {
			int id = computeId(baseId, state);
			factory.setMenuState(id, computeId(mode, state));
		} else if (index == 1) {
			if (baseId == 0) {
				factory.applyState(baseId, computeId(mode, state));
			} else
				factory.applyState(baseId, mode);
		}
	}

	@Override
	public char getMnemonic() {
		// For a menu item with an unset mnemonic, it is taken from the item's MenuItemData. If
		// that is 0, getText(0) is called and the field read again. A final 0 falls back to the
		// stored space.
		if (mnemonic == ' ' && index == 0) {
			Object data = getElementValue(-1);
			if (data instanceof MenuItemData) {
				MenuItemData d = (MenuItemData) data;
				char c = d.mnemonic;
				if (c == 0) {
					d.getText(0);
					c = d.mnemonic;
				}
				if (c != 0)
					return c;
			}
		}
		return mnemonic;
	}

	@Override
	public String getLabel() {
		// Fills a null label by matching baseId against lengths (menu) or codes (any other index)
		// and taking the first name of the matching row. The loop does not stop at a match, so the
		// last match wins, and the label stays null if none match. Once found, the label is kept
		// and the tables are not read again.
		if (label == null && baseId >= 0) {
			int i = 0;
			if (index == 0) {
				for (; i < lengths.length; i++) {
					if (baseId == lengths[i])
						label = primaryMenuNames[i][0];
				}
			} else {
				for (; i < codes.length; i++) {
					if (baseId == codes[i])
						label = secondaryMenuNames[i][0];
				}
			}
		}
		return label;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public boolean isEnabled6() {
		// Element 35 holds the flag setEnabled writes as !enabled, so only an explicit TRUE
		// reports disabled; a missing item (null) counts as enabled.
		if (index == 0) {
			return !Boolean.TRUE.equals(getElementValue(35));
		} else {
			return app.toolBars.isEnabled(baseId);
		}
	}

	@Override
	public boolean isVisible() {
		if (index == 0) {
			// Element 34 is read the same way, as the hidden flag setVisible writes.
			return !Boolean.TRUE.equals(getElementValue(34));
		} else {
			return app.toolBars.isVisible(baseId);
		}
	}

	@Override
	public void refresh() {
		if (index == 1) {
			factory.fireChanged(baseId, null, -1, null, null, -1);
		} else if (index == 0) {
			// The local index shadows the field and holds the menu position from findMenu; a
			// negative position means nothing is refreshed.
			int bitmask = style;
			int index = factory.findMenu(bitmask);
			if (index >= 0) {
				MenuData data = null;
				// Ids 0x6000 to 0x6FFF refresh only when bit 0x8000 of hiddenStyle or the top bit
				// of flag is set; both are cleared first, else the method returns without firing.
				// Other ids pass null data to replaceItem.
				if (baseId >= 0x6000 && baseId < 0x7000) {
					data = factory.menuData;
					if ((data.hiddenStyle & 0x8000) != 0
							|| (data.flag & 0x80000000) != 0) {
						data.hiddenStyle &= ~0x8000;
						data.flag &= ~0x80000000;
					} else
						return;
				}
				Object value = factory.replaceItem(factory.items, index, bitmask, data, 0);
				factory.fireChanged(factory.target, value, -1, null, null, -1);
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (index == 0) {
			// Stores !enabled as element 35, read back by isEnabled6.
			factory.setItemFlag(0, style, null, 35, !enabled);
		} else if (index == 1) {
			app.toolBars.setEnabled(baseId, enabled);
		}
	}

	@Override
	public void setIcon(int icon) {
	}

	@Override
	public void setVisible(boolean visible) {
		if (index == 0) {
			// Stores !visible as element 34, read back by isVisible.
			factory.setItemFlag(0, style, null, 34, !visible);
		} else if (index == 1) {
			app.toolBars.setVisible(baseId, visible);
		}
	}

	@Override
	public int getStyle3() {
		return style2;
	}

	@Override
	public void setStyle(int style) {
		this.style2 = style;
	}

	@Override
	public void reset() {

	}

	@Override
	public void showPopup(int x, int y) {
		// Acts only for style 5 when appType is 1 and an editor is active; usePopup shows
		// buttonMenu, otherwise popupMenu is shown for baseId.
		if (!(style2 == 5 && app.appType == 1))
			return;
		TextEditor editor = EditorHelper.getActiveEditor(app);
		if (editor == null)
			return;
		if (usePopup) {
			buttonMenu.show(editor, x, y);
		} else {
			popupMenu.showAt(baseId, editor, x, y);
		}

	}

	@Override
	public boolean isDock() {

		if (index == 1) {
			// Docked means toolbar extra flag 2 is 0; menu items always report false.
			if (app.toolBars.getExFlag(baseId, 2) == 0) {

				return true;
			}
		}
		return false;

	}

	@Override
	public void setDock(boolean value) {
		// Only undocking a toolbar entry acts, and passing true does nothing. Ids of 2048 and
		// above are first resolved through the toolbar model, and a resolved id of 0 stops the
		// call.
		if (index == 1 && !value) {
			int id = baseId;
			if (id >= 2048) {
				id = app.toolBars.model.resolveId(id);
				if (id == 0)
					return;
			}
			app.toolBars.setDock(id);
		}
	}

	private Object getElementValue(int elementId) {
		// Finds the menu item by style and reads property elementId from it, giving null when the
		// item is not found.
		int flag = factory.findItem(0, style, null);
		if (flag < 0)
			return null;
		return factory.getProperty(factory.items, flag, baseId, elementId, true);
	}

	@Override
	protected MenuNode findItem(int itemId, Object data) {
		// Toolbar lookup returns one node for the matched item, carrying the factory's items and
		// target.
		if (index == 1) {
			int flag = factory.findItem(baseId, itemId, data);
			if (flag >= 0) {
				MenuNode result = new MenuNode();
				result.flag = flag;
				result.value = factory.items;
				result.id = factory.target;
				return result;
			}
			return null;
		}
		int bitmask = style;
		int flag = factory.findMenu(bitmask);
		if (flag < 0)
			return null;
		MenuNode result = new MenuNode();
		result.flag = flag;
		result.id = factory.target;
		result.value = factory.items;
		MenuData md = result.data = factory.menuData;
		// itemId -1 with null data asks for the menu node itself. Otherwise a match among the
		// menu's elements becomes a child node whose next is the menu node, and applyItem writes
		// changes back through that link.
		if (itemId == -1 && data == null)
			return result;
		Object v = md.getElements();
		flag = factory.indexOf(v, itemId, data);
		if (flag >= 0) {
			MenuNode i = new MenuNode();
			i.flag = flag;
			i.value = v;
			i.data = md;
			i.next = result;
			i.id = result.id;
			return i;
		}
		return null;
	}

	/** 更改一个项 */
	@Override
	protected void applyItem(MenuData data, Object value, int flag1,
			int id, MenuNode node) {
		// node must not be null, since its id is read at the end and its flag is used whenever
		// flag1 is negative.
		if (index != 1) {
			MenuData d = data == null ? node.data : data;
			MenuData md = cloneWithElements(d, value);
			updateItems(value, md, flag1 < 0 ? node.flag : flag1, id, node);
			MenuNode nx = node != null ? node.next : null;
			// With a parent node, the parent array is copied before the new MenuData is put at
			// nx.flag, and value becomes that new parent array, which is what gets fired below.
			if (nx != null) {
				Object v = nx.value;
				if (v instanceof Object[])
					v = ((Object[]) v).clone();
				value = factory.replaceItem(v, nx.flag, -1, md, 0);
				nx.value = value;
			}
		} else
			updateItems(value, null, flag1 < 0 ? node.flag : flag1, id, node);

		factory.fireChanged(node.id, value, -1, null, null, -1);
	}

	@Override
	protected MenuData createMenuData() {
		// Data of the menu-level node, or null when the menu is not found.
		MenuNode i = findItem(-1, null);
		return i != null ? i.data : null;
	}

	@Override
	public CommandBarControlInfo findItem(long id, int flag, Object array,
			boolean b, boolean c) {
		// Returns the peer's control at position flag only when its filter flag equals b; id,
		// array and c are not used.
		CommandBarControlInfo result = getPeer().getControl(flag);
		if (result != null && result.getFilterFlag() == b)
			return result;
		return null;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public String toString(){
		return getLabel();
	}

	public void setButtonMenu(EButtonMenu buttonMenu) {
		this.buttonMenu = buttonMenu;

	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Unlike setName, also pushes the text into the toolbar model for toolbar entries.
	 */
	public void setLabel(String text) {
		this.label = text;
		if (this.index == 1) {
			this.app.toolBars.model.setLabel(this.baseId, text);
		}
	}

	/** Marks the item deleted; the controller reuses a deleted item for the next one it makes. */
	public void delete() {
		setDeleted(true);
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public void setName(String name) {
		this.label = name;
	}

	/** The command id (the item code) of the item. */
	public int getCode() {
		return baseId;
	}

	public void setMenu(EButtonMenu menu) {
		this.buttonMenu = menu;
	}

	public String getTooltipText() {
		// Element 32 of the menu item; null when the item is not found.
		return (String) getElementValue(32);
	}

}
