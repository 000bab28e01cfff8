/*
 * Resolves menu entries, accelerator tables, actions, icons and menu components from numeric ids,
 * choosing a source by id range. Negative ids are built-in groups and lists. Ids 0 to 0xFFF come
 * from the static MenuDataLib, 0x1000 to 0x5FFF from the extension manager, 0x6000 to 0x7EFF from
 * plugin data through PluginUtility, ValueResolver and callback handlers, and 0x7F00 upwards from
 * overrides and then the fallback resource. Tables are read by readResource and cached statically,
 * so reloadData must run before ids below 0x1000 are looked up. perform runs accelerator commands,
 * process fills submenus as they open, and popups and the selected menu depth are tracked against
 * the host's main frame.
 */
package emo.system;

import emo.ebeans.ColorPanel;
import emo.ebeans.EAction;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EListCellRenderer;
import emo.ebeans.EMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.data.AcceleratorManager;
import emo.ebeans.data.BarPopupLib;
import emo.ebeans.data.IResource;
import emo.ebeans.data.MenuData;
import emo.ebeans.data.MenuDataLib;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.data.PluginInfo;
import emo.ebeans.data.PluginUtility;
import emo.ebeans.data.ReadUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.IToolbarInfo;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.doors.ConfigStore;
import emo.doors.PictureObject;
import game.commonkit.ColorUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import doc.edit.EditController;
import app.shape.draw.ShapeUtil;
import app.chart.style.ColorPalette;
import app.chart.theme.ThemeManager;
import app.ink.util.InkUtil;
import app.drawing.toolbar.LineToolbarInfo;
import app.drawing.ink.InkStroke;
import app.annotation.ink.tools.InkSupport;
import doc.presentation.options.PresentationLabels;
import app.filebrowser.MenuFactory;
import app.gridmenu.GridPopupButton;
import app.color.picker.ColorTable;
import sheet.edit.UndoManager2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Supplies menu data, accelerators, icons and actions for the application's
 * menus and toolbars.
 */
public class MenuResource extends AcceleratorManager implements IResource {

	/**
	 * Resource asked for ids at or above 0x7F00 when no override answers, and by getFallbackInfo
	 * for alternative resource paths; may be null.
	 */
	public IResource fallback;
	private IResource appResource;

	/**
	 * Static, so one renderer is shared by every instance; getProperty creates it on first request
	 * for type 5, id 297, and resets its preview each time.
	 */
	private static EListCellRenderer previewRenderer;

	/**
	 * Cached key table and its char companion, read once by setAccelerator and shared by all
	 * instances; reloadData nulls both together so the next setAccelerator rereads them.
	 */
	private static byte[] defaultAccelerator;
	private static char[] defaultMenuAccelerator;

	/**
	 * Created on first putOverride; keys are (id << 16 | type), with type 0 read by getIcon, type
	 * 1 by getAction and 0x20 by getMenuData.
	 */
	private Hashtable overrides;
	/** The applications of other types registered with register: type to {name, icon, path}. */
	private Hashtable registeredApps;
	/**
	 * Bytes read once by getExtensionText when no plugin info is given, then reused for every
	 * later label lookup.
	 */
	private static byte[] extensionText;

	/**
	 * Built by reloadData from menuData and tooltipData; getMenuData and getMenuText dereference
	 * it for ids 0 to 0xFFF, so those lookups need reloadData to have run first.
	 */
	private static MenuDataLib menuDataLib;
	public static BarPopupLib barPopupLib;
	/**
	 * When non-null, readResource tries name plus this suffix before the bare name.
	 */
	public static String fileSuffix;

	/**
	 * Set by setAccelerator. Levels 0 to 2 map to flag bits in getFlag; plugin levels are encoded
	 * as (0x4000 + n) << 16, so every plugin level is 3 or more and routes lookups through plugin
	 * data.
	 */
	private int menuLevel;

	protected AppContext2 host;

	/** How many popups are open in the context (see setPopup); closePopups closes them. */
	public int popupCount;
	/** How many menus of the open menu path stand in the context's frame; 0 when none is open. */
	public int menuDepth;
	/**
	 * Insertion order lets closePopups walk from the latest popup back; putting an existing key
	 * again keeps its original position in that order.
	 */
	private final LinkedHashMap popups = new LinkedHashMap();
	/** Sets and loads the accelerator tables of this resource. */
	public final AcceleratorDispatcher dispatcher = new AcceleratorDispatcher(this);

	/**
	 * The listener on the shared MenuSelectionManager captures this resource and recomputes
	 * menuDepth on every selection change in any window.
	 */
	public MenuResource(AppContext2 host, IResource fallback) {
		this.host = host;
		this.fallback = fallback;
		MenuSelectionManager.defaultManager().addChangeListener(e -> updateMenuDepth());
	}

	/**
	 * Takes the root of the selected path. A popup with an invoker, such as a context menu, is
	 * traced to the invoker so its window is found. For an open menu of the main frame's menu bar
	 * the path is typically menu bar, menu, popup, giving depth 3; paths in other windows give 0.
	 */
	private void updateMenuDepth() {
		MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
		Component root = path.length > 0 ? path[0].getComponent() : null;
		if (root instanceof JPopupMenu && ((JPopupMenu) root).getInvoker() != null)
			root = ((JPopupMenu) root).getInvoker();
		Window w = root == null ? null : root instanceof Window ? (Window) root
				: SwingUtilities.getWindowAncestor(root);
		menuDepth = w != null && w == host.mainFrame ? path.length : 0;
	}

	/**
	 * Records the popup open under key, or with a null popup that it closed.
	 */
	public void setPopup(Object key, Object popup) {
		// A null popup means closed, so the entry is dropped rather than stored as null.
		if (popup == null)
			popups.remove(key);
		else
			popups.put(key, popup);
		popupCount = popups.size();
	}

	/**
	 * Closes the open popups but keep (which may be null), latest first.
	 */
	public void closePopups(Object keep) {
		// Keys are copied first so that changes to the map made while popups close cannot disturb
		// this walk.
		Object[] keys = popups.keySet().toArray();
		// Counts down from the end, closing the most recently recorded popups first.
		for (int i = keys.length; i-- > 0;) {
			Object popup = popups.get(keys[i]);
			// A key removed by an earlier close yields null here, and the kept popup is left open.
			if (popup == null || popup == keep)
				continue;
			// The host is told the popup is gone before it is hidden; windows are disposed, other
			// components only made invisible.
			host.setActivePopup(keys[i], null);
			if (popup instanceof Window)
				((Window) popup).dispose();
			else if (popup instanceof Component)
				((Component) popup).setVisible(false);
		}
	}

	/** The context's active document window, or null. */
	public ActionInfo getActiveAction() {
		// Before a window manager exists there is no active window, so null is returned.
		DocWindowManager manager = host.windowManager;
		return manager != null ? manager.activeWindow : null;
	}

	/**
	 * Lays out and repaints the menu bar and the open menus again, after the values of the
	 * actions they show have changed.
	 */
	public void refresh() {
		// Only a Swing component menu bar can be revalidated; other menu bar types are skipped.
		if (host.menuBar instanceof JComponent) {
			((JComponent) host.menuBar).revalidate();
			((JComponent) host.menuBar).repaint();
		}
		for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()) {
			Component c = e.getComponent();
			// Only elements inside a window, that is those actually displayed, are laid out and
			// repainted again.
			if (c instanceof JComponent && SwingUtilities.getWindowAncestor(c) != null) {
				((JComponent) c).revalidate();
				c.repaint();
			}
		}
	}

	/**
	 * Ignores null values and ids below 0x7F00, since only the override range consults this table.
	 * Example: id 0x7F05, type 1 is stored under 0x7F050001, which getAction(0x7F05) reads.
	 */
	public void putOverride(int type, int key, Object value) {
		if (value == null || key < 0x7f00)
			return;

		if (overrides == null)
			overrides = new Hashtable();

		overrides.put(key << 16 | type, value);
	}

	/**
	 * wheel holds the 0x4000 bit when exactly one of osType and osVer has it. Example: osType
	 * 0x4000, osVer 0 gives wheel 0x4000, so caches are cleared and both libraries rebuilt; osType
	 * 0x4001, osVer 0x4000 gives 0 and returns at once. A negative osType always goes on but only
	 * builds the libraries if none exist yet.
	 */
	protected void reloadData(int osType, int osVer) {
		int wheel = osType < 0 ? 0 : (osType ^ osVer) & 0x4000;

		if (osType < 0 || wheel != 0) {
			// Clearing the default accelerator arrays forces setAccelerator to read them again
			// with the new setting.
			if ((wheel & 0x4000) != 0) {
				defaultAccelerator = null;
				defaultMenuAccelerator = null;
				PluginUtility.getPluginInfo(null, 159, null, null, null);
			}
		} else
			return;

		// Built on first use, and rebuilt whenever the 0x4000 bit changed.
		if (menuDataLib == null || wheel != 0) {
			// Index -1 marks the built-in library; plugin libraries made in resolveMenuData carry
			// their plugin's index instead.
			menuDataLib = new MenuDataLib(-1,
					(byte[]) readResource(null, "/g/a1/menuData", 8, 0, -1),
					(byte[]) readResource(null, "/g/a1/tooltipData", 8, 0, -1),
					0);

			barPopupLib = new BarPopupLib(-1,
					(char[]) readResource(null, "/g/a1/barCompose", 9, 8, -1),
					"");
		}
	}

	/**
	 * A negative type or a missing fallback yields null; otherwise the fallback's getAppInfo
	 * answers, and readResource treats a String answer as a path.
	 */
	public Object getFallbackInfo(int type, int id, Object arg) {
		return type < 0 || fallback == null ? null : fallback.getAppInfo(-1,
				null, -1, -1, id, arg);
	}

	/**
	 * Lookup order: the value cached in the plugin's slot pIndex (process op 27), then the id
	 * resolved by a ValueResolver, then the plugin's op 8. A String is read as a resource path and
	 * wrapped as MenuDataLib for type 8 or BarPopupLib for type 9. The result, or "" for a miss,
	 * is stored back in slot pIndex, so a later call returns null without reading again.
	 */
	public Object resolveMenuData(PluginInfo info, int level, int pIndex,
			int type, int type2, ValueResolver re, int id) {
		// Without explicit plugin info, property 35 of the given level supplies it.
		if (info == null)
			info = (PluginInfo) ComponentFactory.getPluginProperty(null, level, 35, null);

		Object value = pIndex < 0 ? null : info.process(null, 27, pIndex,
				null, this);
		if (value == null) {
			// Puts the table type into the high half so each table gets its own resolver key; type
			// 10 gives 0x000A1053.
			if (id == 0x1053)
				id |= type << 16;

			// A resolver is fetched from the plugin (op 9) only for non-negative ids when the
			// caller supplied none.
			if (id >= 0 && re == null) {
				value = info.process(host, 9, 0, null, null);
				if (value instanceof ValueResolver)
					re = (ValueResolver) value;
			}

			value = re != null ? re.resolve(id, null) : null;
			// For type 16 a plain String without a slash is the text itself rather than a path;
			// getExtensionText relies on this.
			if (type == 16 && value instanceof String
					&& ((String) value).indexOf('/') < 0)
				return (String) value;

			// Negative levels skip the plugin's op 8 default.
			if (value == null && level >= 0)
				value = info.process(null, 8, type, this, this);

			// type2 14 selects mask 4, so readResource yields byte data; otherwise mask 8 selects
			// char data, matching the byte[] and char[] casts in setAccelerator.
			if (value instanceof String)
				value = readResource(info, (String) value, type,
						type2 == 14 ? 4 : 8, -1);
			else
				value = null;

			if (value != null) {
				if (type == 8)
					value = new MenuDataLib(info.index, (byte[]) value, 28672);
				else if (type == 9)
					value = new BarPopupLib(info.index, (char[]) value, null);
			}

			// The "" stored for a miss is the same interned literal that the identity test below
			// recognises on the next call.
			if (pIndex >= 0)
				info.process(null, 28, pIndex, null, value != null ? value : "");
		} else if (value == "")
			return null;

		return value;
	}

	/**
	 * Tries, in order: a path from the fallback, name plus fileSuffix, then name itself, returning
	 * the first non-null read. A PluginInfo plugin reads through its process op, a String plugin
	 * is looked up first, and an Integer is passed through as the fallback key. With ensureLength
	 * of 0 or more a zero-filled array replaces a missing result.
	 */
	public Object readResource(Object plugin, String name, int type, int mask,
			int ensureLength) {
		Object res = null, value;
		PluginInfo info = null;

		// Mask bit 8 selects op 15 (char data) over op 14 (byte data); the same bit picks the
		// array type of the empty result below.
		int length = (mask & 8) == 0 ? 14 : 15;
		// For a PluginInfo, op 3 replaces plugin with the key handed to getFallbackInfo.
		if (plugin != null && !(plugin instanceof Integer)) {
			if (plugin instanceof String)
				info = (PluginInfo) PluginUtility.getPluginInfo(null, 4, plugin, null, null);
			else {
				info = (PluginInfo) plugin;
				plugin = info.process(null, 3, 0, null, null);
			}
		}

		value = getFallbackInfo(0, type, plugin);
		if (value instanceof String) {
			String path = (String) value;
			// A fallback value shorter than 8 characters is a suffix, so "_x" reads name + "_x";
			// longer values are full paths.
			if (path.length() < 8)
				path = name.concat(path);

			value = info != null ? info.process(null, length, 0, null, path)
					: ReadUtil.readFile(path, mask);

			if (value != null)
				return value;
		}

		if (fileSuffix != null) {
			String path = name.concat(fileSuffix);
			value = info != null ? info.process(null, length, 0, null, path)
					: ReadUtil.readFile(path, mask);

			if (value != null)
				return value;
		}

		value = info != null ? info.process(null, length, 0, null, name)
				: ReadUtil.readFile(name, mask);

		// setAccelerator passes mask length << 16, whose bit 8 is clear, so a missing accelerator
		// file becomes a zero-filled byte[length]; the menu table passes mask 8 and length 0,
		// giving an empty char[].
		if (value == null && ensureLength >= 0) {
			if ((mask & 8) == 0)
				return new byte[ensureLength];
			else
				return new char[ensureLength];
		}

		return value;
	}

	/**
	 * Installs accelerator tables, taking the given pair, else the plugin's own pair for plugin
	 * levels, else the static defaults read once. cloneFlag gives private copies so later edits do
	 * not change cached tables. An identical array already installed is left alone. schemeCount is
	 * the low seven bits of data[1] capped at 3; with data[1] 0x85 it is 3, level 2 then gets
	 * default scheme 2 and a plugin level scheme 1.
	 */
	public void setAccelerator(byte[] data, char[] data2, int menuLevel,
			boolean cloneFlag) {
		this.menuLevel = menuLevel;

		// Both arrays must be present; if either is missing both are replaced together so the pair
		// stays matched.
		if (menuLevel >= 3 && (data == null || data2 == null)) {
			data = (byte[]) resolveMenuData(null, menuLevel, 2, 10, 14, null,
					0x1053);
			data2 = (char[]) resolveMenuData(null, menuLevel, 3, 11, 15, null,
					0x1053);
		}

		if (data == null || data2 == null) {
			data = defaultAccelerator;
			data2 = defaultMenuAccelerator;
			if (data == null) {
				// The default key table holds two bytes per entry of acceleratorCount.
				int length = acceleratorCount << 1;
				data = defaultAccelerator = (byte[]) readResource(null,
						"/g/a1/accelerator", 10, length << 16, length);
				data2 = defaultMenuAccelerator = (char[]) readResource(null,
						"/g/a1/menuAccelerator", 11, 8, 0);
			}
		}

		// The ensureLength arguments of readResource keep the default arrays non-null, so cloning
		// is possible here.
		if (cloneFlag) {
			data = (byte[]) data.clone();
			data2 = (char[]) data2.clone();
		}

		// Identity test only: the same byte array is already installed, so scheme values need no
		// update.
		if (data == accelerator)
			return;

		accelerator = data;
		acceleratorLength = data.length;
		menuAccelerator = data2;
		menuAcceleratorLength = data2.length;

		int flag = data[1] & 0x7f;
		if (flag > 3)
			flag = 3;

		schemeCount = flag;
		defaultScheme = menuLevel < flag ? menuLevel : flag > 1 ? 1 : 0;
	}

	/**
	 * Copies the installed tables only while they are still the shared default or the plugin's
	 * cached table, so that later edits stay local; tables already private are left as they are.
	 */
	public void cloneAccelerator() {
		Object data = null;
		if (menuLevel >= 3)
			data = resolveMenuData(null, menuLevel, 2, 10, 14, null, 0x1053);

		if (accelerator == (data == null ? defaultAccelerator : data)) {
			accelerator = (byte[]) accelerator.clone();
			menuAccelerator = (char[]) menuAccelerator.clone();
		}
	}

	/**
	 * Compares the installed key table byte by byte with data, or with the plugin's table, or with
	 * the default; a different length or no reference table gives false.
	 */
	public boolean matchesAccelerator(byte[] data) {
		if (data == null && menuLevel >= 3) {
			data = (byte[]) resolveMenuData(null, menuLevel, 2, 10, 14, null,
					0x1053);
		}

		byte[] accelerator = this.accelerator;
		if ((data != null || (data = defaultAccelerator) != null)
				&& accelerator.length == data.length) {
			for (int index = 0; index < accelerator.length; index++) {
				if (accelerator[index] != data[index])
					return false;
			}

			return true;
		}

		return false;
	}

	@Override
	public int getFlag() {
		// Levels 0, 1 and 2 give 1, 2 and 4; plugin levels give 0x800. Callers shift it into the
		// high half of flags to hide items per level.
		return menuLevel < 3 ? (1 << menuLevel) : 0x800;
	}

	@Override
	public Object getAccelerator(int key, int mask) {
		// A key that fits in a short is a plain lookup; otherwise bits 16 to 28 name a plugin, so
		// key 0x00050012 asks about plugin 5.
		short shortKey = (short) key;
		if (shortKey != key) {
			// Mask 0x7eff turns off the per-plugin lookup for wide keys.
			if (mask == 0x7eff)
				return null;

			Object pluginIndex = key >> 16 & 0x1fff;
			Object level = menuLevel < 3 ? null : PluginUtility.getPluginInfo(
					null, 5, pluginIndex, null, null);

			// If the plugin's level is the current one its table is already installed, so the
			// standard lookup below applies; otherwise the plugin's named scheme is tried, then
			// its own pair table.
			if (level == null || ((Integer) level).intValue() != menuLevel) {
				Object value = PluginUtility.getPluginInfo(null, 3,
						pluginIndex, null, null);
				if (value != null) {
					value = getAccelearator(17, mask, 0, (String) value,
							menuLevel, 1);
					if (value != null)
						return value;
				}

				value = PluginUtility.getPluginInfo(null, 15, pluginIndex,
						"menuAccelerator", null);

				if (value == null)
					return null;

				// pairs of (key, accelerator) characters
				char[] accelerator = (char[]) value;
				// Each step reads a pair: the compare advances to the accelerator char and the
				// loop step to the next key. An odd trailing char is ignored. With pairs a,x,b,y
				// and mask b the match is at 2 and formAccelerator gets y.
				for (int index = 0, length = accelerator.length & ~1; index < length; index++) {
					if (mask == accelerator[index++])
						return formAccelerator(accelerator[index], 0);
				}

				return null;
			}
		}

		return getAccelearator(0, shortKey, mask, null, menuLevel, 1);
	}

	/**
	 * Performs the command bound to an accelerator.
	 *
	 * @return -1 when refused, 0 when not handled, 1 when performed, 2 when
	 *         the command is disabled
	 */
	@Override
	public int perform(Component comp, int commandId, int param1, int param2,
			int type, int accelType, int prepare) {
		// finish any pending text input before the command runs
		if (comp instanceof TextEditor)
			((TextEditor) comp).finishComposition();
		else if (comp instanceof ObjectMediatorHub)
			((ObjectMediatorHub) comp).invoke(47, null);
		else if (comp instanceof ShapeView) {
			// A shape view's embedded text editor also has its pending composition finished.
			JComponent editor = ((ShapeView) comp).getEditor();
			if (editor instanceof TextEditor)
				((TextEditor) editor).finishComposition();
		}

		AppContext2 host = this.host;
		// Host states 1 (for accelerator type 0 only) and 4, or selected index of action 187 when
		// not preparing, refuse the command; command 633 still reports performed.
		if (accelType == 0 && host.componentHelper.checkState(1) != 0
				|| host.componentHelper.checkState(4) != 0
				|| prepare == 0 && host.actionManager.getSelectedIndex(187) != 0) {
			return commandId == 633 ? 1 : 0;
		}

		// While a dialog is active only type 0 entries proceed, and only when dialogIndex is
		// negative and a current level exists.
		boolean dialog = host.activeDialog != null;
		if (dialog && (type != 0 || host.dialogIndex >= 0 || host.getCurrentLevel() < 0))
			return 0;

		// Treated as focused when preparing, or when the main panel is attached and comp has no
		// owner window of kind -55; unfocused calls pass this to checkActionState, which then
		// allows only actions flagged 0x4000000.
		boolean focus = prepare != 0 || host.mainPanel.getParent() != null
				&& host.windowManager.findOwner(-1, -55, comp) == null;
		if (type == 0) {
			// A nonzero acceleratorState means a command started here is still running, so nested
			// calls are not handled.
			if (acceleratorState != 0)
				return 0;

			// The command code sits one char after param2 in the table and the sub id three chars
			// after it.
			short code = (short) getChar(param2 + 1);
			if (dialog && code != 0)
				return 0;

			Action action = getAction(code);
			int result = checkActionState(action, focus ? null : this);
			// For application type 1, code 138 is forced to disabled when the shape view exists
			// but is not editing, or when the only selection is a chart whose model source type is
			// 0.
			if (host.appType == 1 && code == 138) {
				IShapeMediator mediator = host.getShapeMediator();
				if (mediator != null) {
					boolean chart = false;
					ISolidObject[] selObjs = mediator.getSelectedObjects();
					if (selObjs != null
							&& selObjs.length == 1
							&& selObjs[0].isChartType()
							&& selObjs[0].getDataByPointer() instanceof EditController
							&& ((EditController) selObjs[0].getDataByPointer())
									.getChartModel().getSourceType() == 0)
						chart = true;

					if (mediator.getView() != null && !mediator.getView()
							.isEditing() || chart)
						result = 2;
				}
			}

			if (result == 1) {
				// The flags are cleared in finally, so the hidden-item return and any exception
				// also leave acceleratorState at 0.
				AppContext2.setPerforming(true);
				try {
					acceleratorState = 1;
					if (action instanceof EAction) {
						short subId = (short) getChar(param2 + 3);
						// hidden items are not performed
						if (getMenuData(subId, (getFlag() << 16) | 0x70) == "")
							return 2;

						// The dialog is activated before the action runs inside it.
						if (dialog)
							host.activateDialog(true);

						((EAction) action).perform(code, subId, null, 0);
					} else
						action.actionPerformed(null);
				} finally {
					acceleratorState = 0;
					AppContext2.setPerforming(false);
				}

				return 1;
			}

			return result;
		}

		// KEY_TYPED events must carry key code 0 (VK_UNDEFINED); the char to type comes from the
		// table, and the result is 1 whether or not anything consumes it.
		if (type == 6 && focus) {
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
					new KeyEvent(comp, KeyEvent.KEY_TYPED, 0L, 0, 0,
							getChar(param2 + 1)));
			return 1;
		}

		// Type 2 is offered to the callback handler only with a visible, non-iconified active
		// window and no modal window; an unanswered query ends with 0.
		if (type == 2 && focus && host.windowManager.activeWindow != null
				&& !host.windowManager.activeWindow.isIcon() && host.windowManager.modalWindow == null) {
			CallbackHandler cb = host.getCallbackHandler();
			if (cb != null && cb.queryValue(0x13 | getChar(param2 + 1) << 16, comp) != null)
				return 1;
		} else if (type != 1 && type != 3) {
			// Types 7, 5 and 8 each run a special command, returning 2 while its action is
			// disabled.
			if (type == 7 && focus) {
				if (!host.actionManager.isEnabled3(297))
					return 2;

				host.commands.doSpecial(12, 297, 0, getAttachText(param1,
						param2));
				return 1;
			}
			if (type == 5 && focus) {
				if (!host.actionManager.isEnabled3(187))
					return 2;

				host.commands.doSpecial(5, 187, getChar(param2 + 1), null);
				return 1;
			}
			if (type == 8 && focus) {
				if (!host.actionManager.isEnabled3(295))
					return 2;

				host.commands.doSpecial(12, 295, getChar(param2 + 1), null);
				return 1;
			}
			// Type 0x10 checks only a positive data index for a disabled action before running
			// special command 95 with the attached text.
			if (type == 0x10 && focus) {
				int dataIdx = getChar(param2 + 1);
				if (dataIdx > 0) {
					Action action = getAction(dataIdx);
					if (action != null && !action.isEnabled())
						return 2;
				}

				host.commands.doSpecial(3, 95, -1,
						getAttachText(param1, param2));
				return 1;
			}
			// Type 0x11 runs even without focus: the attached text names a plugin whose index
			// performItem uses, and an unknown plugin gives 2.
			if (type == 0x11) {
				int dataIdx = getChar(param2 + 1);
				Object index = PluginUtility.getPluginInfo(null, 2,
						getAttachText(param1, param2), null, null);
				if (index instanceof Integer)
					return performItem(index, dataIdx, focus ? null : this);
				return 2;
			}
		} else {
			int code = getChar(param2 + 1);
			switch (code) {
			case 567:
				// The toolbar toggles only while documentState is 0, yet the key counts as handled
				// either way.
				if (host.desktop.documentState == 0) {
					ToolBarManager toolBar = host.toolBars;
					toolBar.setVisible(1, !toolBar.isVisible(1));
				}
				return 1;

			case 599:
			case 627:
			case 628:
			case 629:
			case 630:
			case 631:
			case 632:
			case 633:
			case 885:
				// Frame keys are forwarded only when focused but always reported as handled.
				if (focus)
					host.componentHelper.checkFrameKey(code);
				return 1;

			// switch to one of the first three windows
			case 2097:
			case 2098:
			case 2099:
				// Codes 2097 to 2099 become window indexes 0 to 2; index 0 is allowed even when
				// the config store is locked, and a refused switch gives -1.
				code -= 2097;
				if (AppContext2.runMode != 1 && host.getCurrentLevel() < 0
						&& host.desktop.documentState == 0
						&& host.desktop.canActivate(code | 0x200)
						&& (code == 0 || !host.configStore.isLocked(null))
						&& ShapeContextMenu.getCurrent() == null) {
					host.windowSwitcher.select(code);
					return 1;
				}
				return -1;
			default:
				break;
			}
		}

		return 0;
	}

	/**
	 * An Integer param is a plugin index combined with code into a wide id. Example: param 2 and
	 * code 0x7010 give 0x40027010, which getMenuData routes to plugin 2's data through
	 * resolveMenuItem.
	 */
	protected int performItem(Object param, int code, Object param2) {
		Object data = null;
		if (param instanceof Integer) {
			data = getMenuData((char) code
					| (((Integer) param).intValue() | 0x4000) << 16, 0);
		} else
			data = param;

		if (data instanceof MenuItemData) {
			MenuItemData item = (MenuItemData) data;
			// checkHidden returning anything other than the item means hidden at this level,
			// reported as disabled.
			if (item.checkHidden(this, (getFlag() << 16) | 0x2070) != item)
				return 2;

			Action action = item.getAction();
			int i = checkActionState(action, param2);
			if (i == 1) {
				// A negative code falls back to the item's own id as the sub id.
				if (action instanceof EAction)
					((EAction) action).perform(-1, code < 0 ? item.id : code,
							item, 0);
				else
					action.actionPerformed(null);
			}
			return i;
		}

		return 2;
	}

	/**
	 * @return 1 when the action may run, 0 when it may not run here, 2 when
	 *         it is missing or disabled
	 */
	private int checkActionState(Action action, Object source) {
		// Missing or disabled gives 2. A Component source is replaced by its owner window; 1 needs
		// no owner and an attached main panel, or the EAction flag 0x4000000. A non-Component
		// source such as this resource never counts as no owner, so it allows only flagged
		// actions.
		if (action == null || !action.isEnabled())
			return 2;

		if (source instanceof Component)
			source = host.windowManager.findOwner(-1, -55, source);

		return source == null && host.mainPanel.getParent() != null
				|| (action instanceof EAction && (((EAction) action).flag & 0x4000000) != 0) ? 1
				: 0;
	}

	@Override
	public Action getAction(int data) {
		// Ranges: overrides and fallback from 0x7F00, plugin actions from 0x7000, extensions from
		// 0x1000, the host's action manager for the rest including negative ids. In the plugin
		// range an id without high bits uses the current level, otherwise bits 16 to 28 name the
		// plugin.
		short index = (short) data;
		if (index >= 0x7f00) {
			if (overrides != null) {
				Object override = overrides.get(data << 16 | 1);
				// A String override is turned into an action through PluginUtility on each call;
				// it is not stored back.
				if (override instanceof String)
					override = PluginUtility.getPluginInfo(host, -255, null,
							null, override);

				if (override instanceof Action)
					return (Action) override;
			}

			return fallback == null ? null : fallback.getAction(data);
		} else if (index >= 0x7000) {
			return index == data ? ((Action) getAppInfo(menuLevel, null, 0x1042,
					-1, index, null)) : ((Action) getAppInfo(-1,
					data >> 16 & 0x1fff, 0x1042, -1, index, null));
		} else if (index >= 0x1000) {
			return host.extensionManager == null ? null
					: (Action) host.extensionManager.handleRequest(8, index, null);
		}

		return host.actionManager.getAction(data | 0x80000000);
	}

	@Override
	public boolean getSelected(int action, int id, int onStatus) {
		switch (action) {
		case 66:
		case 67:
		case 68:
		case 69:
		case 70:
		case 71:
		case 72:
		case 179:
		case 251:
		case 291:
			// These toolbar-related actions count as selected when toolbar onStatus is both
			// visible and enabled.
			if (host.toolBars.isVisible(onStatus)
					&& host.toolBars.isEnabled(onStatus))
				return true;

			return false;
		default:
			if (id == 416) {
				CallbackHandler cb = host.commands.target();
				if (cb != null
						&& cb.queryValue(0xa | id << 16, null) != null)
					return true;

				return false;
			}

			int fragment = id >> 16;
			// A plugin-range action with a plugin in the high half is selected when that plugin
			// answers query 0x120a.
			if (fragment > 0 && action >= 0x7000) {
				Object data = this.getAppInfo(-1, fragment & 0x1fff, 0x120a, -1,
						action, null);
				if (data != null)
					return true;
				return false;
			}
			try {
				// onStatus picks one bit of the selected index: index 0b101 is selected for
				// onStatus 2 but not 1. Exceptions count as not selected.
				return (host.actionManager.getSelectedIndex(action) & (1 << onStatus)) != 0;
			} catch (Exception ex) {
				return false;
			}
		}
	}

	@Override
	public Object getMenuData(int index, int flag) {
		// The high half is a fragment naming a level or plugin and the low half the item id.
		// Negative ids form 128-entry groups: 0xB005 masks to 0x3005, which is group 96, so its
		// text id is 1463 + 5.
		int fragment = index >> 16;
		short shortIndex = (short) index;
		if (shortIndex < 0) {
			int group = (shortIndex & 0x7fff) >> 7;
			int kind = -1;
			int resFlagValue = 0x201;
			int ignoreFlag = 0;
			int textBase;
			switch (group) {
			case 96:
				textBase = 1463;
				break;
			case 97:
				textBase = 1398;
				break;
			case 98:
			case 114:
				textBase = 1318;
				break;
			case 99:
			case 115:
				textBase = 1350;
				break;
			case 100:
			case 116:
				textBase = 1426;
				break;
			case 101:
			case 117:
				textBase = 1529;
				break;
			case 102:
			case 118:
				textBase = 1378;
				break;
			case 103:
				ignoreFlag = 0xffb;
				textBase = 1306;
				kind = 362;
				resFlagValue = 0x603;
				break;
			case 112:
				textBase = 1454;
				kind = 440;
				resFlagValue = 0x203;
				break;
			case 119:
				ignoreFlag = 0xffb;
				textBase = 1306;
				kind = 358;
				resFlagValue = 0x203;
				break;
			case 128:
				textBase = 1489;
				kind = 418;
				resFlagValue = 0x203;
				break;
			default:
				// Ids outside the listed groups are matched one by one; -4096 to -4092 build
				// per-plugin arrays.
				switch (shortIndex) {
				case -4096:
					return buildItemArray(shortIndex, shortIndex, 27, 0, 0, flag);
				case -4095:
					return buildItemArray(shortIndex, shortIndex, 29, 123, 97, flag);
				case -4094:
					return buildItemArray(shortIndex, shortIndex, 30, 0, 65, flag);
				case -4093:
					return buildItemArray(shortIndex, -1, 31, -1, 0, flag);
				case -4092:
					return buildItemArray(shortIndex, -1, 32, -1, 0, flag);
				case -20: {
					int dState = host.desktop.documentState;
					// documentState 0 hides this entry; negative states read level 0, and plugin
					// states above 3 have their result wrapped with the plugin's component index.
					if (dState == 0)
						return "";

					Object resultData = resolveMenuItem(dState < 0 ? 0 : dState,
							null, shortIndex, flag);
					if (dState > 3
							&& (resultData instanceof int[] || resultData instanceof Object[])) {
						Object fComp = ComponentFactory.getPluginProperty(null, dState, 3, null);
						if (fComp instanceof Integer)
							return MenuItemData.getComponent(resultData, this,
									((Integer) fComp).intValue() | 0x4000,
									flag, 0);
					}
					return resultData;
				}
				case -6:
					return host.toolBars.getToolbarMenu(flag);
				case -5:
				case -4:
					return CustomMenuListener.createMenuItems(host,
							shortIndex, flag);
				case -3:
					return host.desktop.getWindowItems(flag);
				case -2:
					return host.getRecentFileList().createMenuItems(flag);
				case -1:
					return null;
				default: {
					// Ids from -28672 up use the current level; below it bits 8 to 11 choose the
					// level, so 0x8203 asks level 2. A miss tries the shape context menu, then ""
					// hides the entry.
					Object result2 = getAppInfo(shortIndex >= -28672 ? menuLevel
							: shortIndex >> 8 & 0xf, null, -1, 7, shortIndex, null);
					if (result2 == null
							&& (result2 = ShapeContextMenu.getMenuItem(shortIndex)) == null)
						return "";

					if (result2 instanceof MenuItemData)
						((MenuItemData) result2).resource = this;
					return result2;
				}
				}
			}

			// Without a preset kind, group bit 0x10 picks the kind: groups 96 to 102 get 361, 114
			// to 118 get 357. Groups 103 and 119 carry ignoreFlag 0xffb, which lacks only the
			// level 2 bit 0x4, so they are hidden for levels 0, 1 and plugin levels.
			if (kind < 0) {
				if ((group & 0x10) == 0) {
					kind = 361;
					resFlagValue = 0x603;
				} else {
					kind = 357;
					resFlagValue = 0x203;
				}
			} else if ((ignoreFlag & flag >> 16) != 0)
				return "";

			// Bit 0x10 asks only whether the entry is visible, so this resource is returned as a
			// non-empty marker without building an item.
			if ((flag & 0x10) != 0)
				return this;

			// The text id is the group's base plus the id's low seven bits.
			MenuItemData itemData = MenuItemData.create(kind,
					textBase + (shortIndex & 0x7f), resFlagValue, null, 0,
					ignoreFlag);
			itemData.setID(shortIndex);
			itemData.resource = this;
			return itemData;
		} else if (shortIndex < 0x6000) {
			if (shortIndex >= 0x1000) {
				ExtensionManager ext = host.extensionManager;

				// Without a host extension manager one is created here for this call only; any
				// failure to create it gives null.
				if (ext == null) {
					try {
						ext = (ExtensionManager) PluginInfo.create("",
								AppContext2.class, host, null, false);
					} catch (Throwable e) {
						return null;
					}
				}
				return ext.createMenuItem(fragment, shortIndex, flag);
			}

			// Ids 0 to 0xFFF come from the built-in library, which reloadData must have created.
			return menuDataLib.createMenuItemData(this, shortIndex, flag);
		}

		Object resultItem = null;
		if (shortIndex >= 0x7f00) {
			if (overrides != null)
				resultItem = overrides.get(shortIndex << 16 | 0x20);

			if (resultItem == null && fallback != null)
				resultItem = fallback.getMenuData(shortIndex, flag);
		} else if (shortIndex >= 0x6000) {
			if (shortIndex >= 0x7000) {
				if (fragment <= 0) {
					// A zero fragment, or a negative one whose low byte is negative, uses the
					// current level; otherwise the low byte is the level. getInfo sends fragments
					// 0xFF00 to 0xFF02 for level chars '0' to '2', giving levels 0 to 2.
					int pIndex = fragment == 0 || (byte) fragment < 0 ? menuLevel
							: (byte) fragment;

					resultItem = resolveMenuItem(pIndex, null, shortIndex, flag);
				} else {
					resultItem = resolveMenuItem(-1,
							Integer.valueOf(fragment & 0x1fff), shortIndex,
							flag);
				}

				if (resultItem != null)
					return resultItem;
			} else {
				// With bit 0x1000 only a label is wanted; getInfo code 254 reaches
				// getExtensionText with force set because the source "" is non-null.
				if ((flag & 0x1000) != 0)
					return getInfo(254, "", shortIndex);

				resultItem = PluginUtility.getPluginInfo(host,
						shortIndex << 8 | 0x18 | 0x80, null, null, null);
			}
		}

		if (resultItem != null) {
			if (resultItem instanceof MenuItemData) {
				if ((flag & 0x10) != 0) {
					// For a visibility check the item's own checkHidden decides instead of
					// returning the item.
					return ((MenuItemData) resultItem).checkHidden(this, flag);
				}
				((MenuItemData) resultItem).resource = this;
			}
			return resultItem;
		}

		// A miss gives null in the override range and "" (absent) elsewhere.
		return shortIndex >= 0x7f00 ? null : "";
	}

	/**
	 * Builds one entry per plugin level; entries without data are "".
	 */
	private Object buildItemArray(int id, int preSubKey, int subKey, int key,
			int resMask, int flag) {
		// Returns "" unless systemConfig bit 0x40 is set; at a current level only ids with a
		// non-negative key and zero resMask go on. Each plugin n is tested as level (0x4000 + n)
		// << 16, and the own level is skipped only where preSubKey is -1. Built items get id level
		// + resMask and the key's action, or the data's action when key is negative.
		int sub = host.getCurrentLevel();
		if ((UIConstants.systemConfig & 0x40) == 0
				|| (sub >= 0 && (key < 0 || resMask != 0)))
			return "";

		int count = ComponentFactory.getPluginCount();
		Object[] list = new Object[count];

		for (int index = 0; index < count; index++) {
			list[index] = "";
			int index2 = index + 0x4000 << 16;
			if ((sub < 0 || index2 == sub)
					&& (index2 != menuLevel || preSubKey != -1)) {
				Object result = ComponentFactory.getPluginProperty(null, index2, subKey, this);
				if (result instanceof MenuItemData) {
					// Under bit 0x1000 the label of the first plugin found is returned in place of
					// the whole array.
					if ((flag & 0x1000) != 0)
						return getExtensionText(id, null, true);

					if (preSubKey == -1) {
						list[index] = result;
					} else {
						MenuItemData data = (MenuItemData) result;
						EMenuItem item = EMenuItem.create(data.getText(0),
								data.mnemonic, index2 + resMask,
								(key < 0 ? data.getAction()
										: getAction(key)));

						item.setIcon(data.getIcon(this, 0, 0, null));
						list[index] = item;
					}
				}
			}
		}

		return list;
	}

	/**
	 * For a plugin object the plugin and its level are found first. The item is resolved with key
	 * id << 16 | 0x1041; failing that, for unknown or plugin levels above 3, ids from 0x7000 come
	 * from the plugin's MenuDataLib if below its defaultMenus, and other ids below 0x7E00 from the
	 * plugin's component via PluginUtility. Plugin-range items get this id and the plugin's index
	 * so later calls route back to it.
	 */
	private Object resolveMenuItem(int level, Object pObj, int id, int flag) {
		PluginInfo info = null;
		if (level < 0) {
			info = (PluginInfo) PluginUtility.getPluginInfo(null, 4, pObj,
					null, null);
			if (info == null)
				return null;

			Object pLevel = info.process(null, 5, 0, null, null);
			if (pLevel != null)
				level = (Integer) pLevel;
		}

		Object libItem = null;
		Object value2 = null;
		ValueResolver re;
		// With no level found, the resolver comes from the plugin itself; otherwise from the
		// host's commands for that level.
		if (level < 0) {
			Object value = info.process(host, 9, 0, null, null);
			re = value instanceof ValueResolver ? (ValueResolver) value : null;
		} else
			re = host.commands.getResolver(null, level);

		if (re != null) {
			value2 = re.resolve((id << 16) | 0x1041, null);
			if (value2 == null && (level < 0 || level > 3) && id < 0x7e00) {
				if (id >= 0x7000) {
					Object value = resolveMenuData(info, level, 0, 8, 14, re, 0x1050);

					if (value instanceof MenuDataLib) {
						MenuDataLib lib = (MenuDataLib) value;
						if (id < lib.defaultMenus)
							libItem = value2 = lib.createMenuItemData(this, id, flag);
					}
				}

				if (value2 == null && pObj == null)
					pObj = ComponentFactory.getPluginProperty(null, level, 3, null);
			}
		}

		if (value2 == null && pObj != null && id < 0x7e00) {
			value2 = PluginUtility.getPluginInfo(host, id << 8 | 0x18, pObj,
					null, this);
		}

		if (libItem == null) {
			if (value2 instanceof MenuItemData) {
				MenuItemData item = (MenuItemData) value2;
				if (id >= 0x7000 && id < 0x7e00 && info != null
						&& item.id != (short) id) {
					item.id = (short) id;
					item.pluginIndex = (short) (((Integer) info
							.process(host, 2, 0, null, null)).intValue() | 0x4000);
				}
				if ((flag & 0x10) != 0) {
					return item.checkHidden(this, flag);
				}
				item.resource = this;
			} else if (value2 != null && value2 != "") {
				// A label request returns the extension text of the plugin given, or of the
				// level's plugin info.
				if ((flag & 0x1000) != 0) {
					return getExtensionText(id, info != null ? info
							: (PluginInfo) ComponentFactory.getPluginProperty(null, level, 35,
									null), true);
				}

				// Data of another level's plugin is turned into a component tied to that plugin's
				// index.
				if (level != menuLevel && pObj != null) {
					if (!(pObj instanceof Integer)) {
						pObj = PluginUtility.getPluginInfo(null, 2, pObj, null,
								null);
					}

					if (pObj != null) {
						return MenuItemData.getComponent(value2, this,
								((Integer) pObj).intValue() | 0x4000, flag, 0);
					}
				}
			}
		}

		return value2;
	}

	/**
	 * Returns the label in parentheses, taken from the static extension table or a plugin's type
	 * 16 text; an empty plugin text counts as missing. With force and no text the id is shown in
	 * hex: id 0x6012 gives "(\6012)", and the char cast keeps only 16 bits, so -1 gives "(\ffff)".
	 */
	private Object getExtensionText(int id, PluginInfo info, boolean force) {
		String text = null;
		Object obj;
		if (info == null) {
			obj = extensionText;
			if (obj == null) {
				obj = readResource(null, "/g/a1/extensionText", 16, 0, 0);
				extensionText = (byte[]) obj;
			}
		} else {
			obj = resolveMenuData(info, 0, 4, 16, 14, null, id << 16 | 0x1052);

			if (obj instanceof String) {
				text = (String) obj;
				if (text.length() == 0)
					text = null;
				obj = null;
			}
		}

		if (text == null && (text = ReadUtil.getText((short) id, obj)) == null
				&& !force)
			return null;

		StringBuilder text2 = new StringBuilder(32);
		text2.append('(');
		if (text != null)
			text2.append(text);
		else
			text2.append('\\').append(Integer.toHexString((char) id));

		return text2.append(')').toString();
	}

	/**
	 * Negative ids name characters by their low 15 bits, ids below 0x1000 come from the built-in
	 * library, and others use the item's text or "".
	 */
	public String getMenuText(int id, int flag) {
		short index = (short) id;
		if (index < 0)
			return TextLookup.getCharName(id & 0x7fff, 0);

		if (index < 0x1000) {
			return menuDataLib.getMenuText(this, index, flag);
		}

		Object data = getMenuData(id, flag);
		if (data instanceof MenuItemData)
			return ((MenuItemData) data).getText(0);

		return "";
	}

	/**
	 * A wide id's high half is tested against the current level flag: 0x20017005 is hidden ("") at
	 * level 0 (flag 1), while at level 1 it passes bits 0x2000 as type for id 0x7005.
	 */
	public Object getMenuComponent(int id, int flag) {
		int type;
		if (id == (short) id)
			type = 0;
		else {
			int value = id >> 16;
			if ((value & getFlag()) != 0)
				return "";

			type = value & 0x3000;
			id = (short) id;
		}

		return MenuItemData.getComponent(this.getMenuData(id, flag),
				this, -1, flag | 0x4000, type);
	}

	/** The menu item of getMenuComponent, or null where that is no menu item. */
	public EMenuItem getMenuItem(int id, int flag) {
		Object item = getMenuComponent(id, flag);
		return item instanceof EMenuItem ? (EMenuItem) item : null;
	}

	/**
	 * Registers the application of the given type (a plugin level such as 0x40100000): the name
	 * it shows, its icon, which getIcon gives for that type, and the program that runs it.
	 */
	public void register(int type, String name, ImageIcon icon, String path) {
		// Created on first registration; a later call for the same type replaces the earlier
		// entry.
		if (registeredApps == null)
			registeredApps = new Hashtable();

		registeredApps.put(Integer.valueOf(type), new Object[] { name, icon, path });
	}

	@Override
	public Icon getIcon(int id) {
		// Ids from 0x8000 up to 0x3FFFFFFF are plain image ids; registered application icons are
		// checked from 0x40000000 up, and unregistered ids continue with their low 16 bits.
		if (id >= 0x8000 && id < 0x40000000) {
			return ImageLoader.getIcon(id);
		}

		if (id >= 0x40000000 && registeredApps != null) {
			Object[] app = (Object[]) registeredApps.get(Integer.valueOf(id));
			if (app != null)
				return (Icon) app[1];
		}

		short index = (short) id;
		if (index >= 0x7f00) {
			if (overrides != null) {
				Integer key = id << 16 | 0;
				Object value = overrides.get(key);
				// A String override is converted to an icon, and a successful conversion replaces
				// the String so it happens once.
				if (value instanceof String) {
					value = PluginUtility.getPluginInfo(null, -256, null, null,
							value);
					if (value instanceof Icon)
						overrides.put(key, value);
				}

				if (value instanceof Icon)
					return (Icon) value;
			}

			return fallback == null ? null : fallback.getIcon(id);
		} else if (index >= 0x7000) {
			// An id with high bits names a plugin; otherwise the current level, or menuLevel when
			// none, supplies it.
			Object key = index == id ? null
					: (Integer) (id >> 16 & 0x1fff);

			int level = host.getCurrentLevel();
			if (level < 0)
				level = menuLevel;

			Object result = getAppInfo(key == null ? level : -1, key, 0x1043,
					-1, index, null);
			if (result instanceof String) {
				if (key == null)
					key = ComponentFactory.getPluginProperty(null, level, 3, null);

				// The cache key is (~pluginKey) << 16 | index: key 2 gives 0xFFFD0000 plus index,
				// which cannot clash with the positive image ids above.
				int key2 = ~((Integer) key).intValue() << 16 | index;
				Object path = result;

				result = ImageLoader.getIcon(key2);
				if (result == null) {
					// A path loaded through the plugin is cached so the next request for the same
					// key finds it in ImageLoader.
					result = PluginUtility.getPluginInfo(null, 0, key, null,
							path);
					if (result != null)
						ImageLoader.cacheObject(key2, result, false);
				}
			}

			return (Icon) result;
		}

		return ImageLoader.getScaledIcon(index, host.getDisplayMode());
	}

	/**
	 * The id is passed shifted left eight bits; a negative iconIndex gives no icon.
	 */
	private EMenuItem createMenuItem(int iconIndex, String text,
			String tooltip, int id, int activeId, int scaleFlag,
			int iconFlag) {
		EMenuItem result = EMenuItem.create(text,
				iconIndex >= 0 ? getIcon(iconIndex) : null, tooltip,
				id << 8, scaleFlag, iconFlag | 0x04);
		result.setAction(getAction(activeId));
		return result;
	}

	/**
	 * Fills a submenu when it opens, chosen by the item's id; unknown ids go to the fallback in
	 * the override range, else to plugin data, else to the auto-shape manager.
	 */
	@Override
	public void process(EMenu menu, Object item, int param) {
		if (item instanceof MenuItemData) {
			MenuItemData midata = (MenuItemData) item;
			short id = (short) midata.id;
			ViewState state = host.getViewState();
			switch (id) {
			case 47: {
				Object focus = this;
				CallbackHandler cb = host.getCallbackHandler();
				// The callback handler supplies the focus for the panel only when action 49 is
				// enabled; otherwise this resource is passed.
				if (cb != null && host.actionManager.isEnabled3(49))
					focus = cb.queryValue((id << 16) | 0x14, null);

				ColorPanel.getPanel(menu, "", "",
						UIConstants.OBJECT_FONTCOLOR,
						getAction(49), focus,
						null, 0, 0, 0);
				return;
			}
			case 48: {
				Object focus = this;
				CallbackHandler cb = host.getCallbackHandler();
				if (cb != null && host.actionManager.isEnabled3(50))
					focus = cb.queryValue((id << 16) | 0x14, null);

				menu.exFlag |= 0x200000;
				ColorPanel.getPanel(menu, "", "", null,
						getAction(50), focus,
						null, 0, 0, 0);
				return;
			}
			case 371: {
				// Pass 0 adds levels in the stored order, or levels 0 to 2 without one; pass 1
				// adds plugin levels from index 3 that the order lacks. Example: order {0, 1,
				// 0x40000000} adds 0, 1 and plugin 0, then skips 0x40000000 and adds 0x40010000.
				int[] order = (int[]) host.commands.query(4175, 192, int[].class, 0);
				int fixedCount = order != null ? order.length : 3;
				int levelCount = host.getLevelCount();
				int index = 0;
				for (int pass = 0; pass < 2; pass++) {
					int end = pass == 0 ? fixedCount : levelCount;
					for (; index < end; index++) {
						int level;
						search: {
							if (pass != 0) {
								level = index - 3 + 16384 << 16;
								// plugin levels already in the stored order are skipped
								int pos = order != null ? fixedCount : 0;
								// Searches the stored order backwards; an empty order exits at
								// once so the level is kept, and a match sets -1 to skip it.
								do {
									if (pos-- <= 0)
										break search;
								} while (order[pos] != level);
								level = -1;
							} else
								level = order != null ? order[index] : index;
						}
						if (level >= 0) {
							EMenuItem menuItem;
							if (level >= 3) {
								// Plugins answering property 531 (without a callback handler) or
								// 275 are left out.
								if (ComponentFactory.getPluginProperty(null, level,
										host.getCallbackHandler() == null ? 531 : 275, null) != null)
									continue;

								Object tooltip = ComponentFactory.getPluginProperty(null, level, 1, this);
								menuItem = EMenuItem.create(null,
										(Icon) ComponentFactory.getPluginProperty(null, level, 22, this),
										(String) tooltip, 0, 67141632, 136);
								menuItem.setAction(getAction(283));
								menuItem.order = level + 1;
							} else {
								menuItem = (EMenuItem) ((MenuItemData) getMenuData(
										(host.compactMode ? 4112 : 372) + level, 1))
										.getItem(this, null, 33, 0);
							}
							menuItem.setPreferredSize((char) menu.getPreferredInfo(), 0);
							menu.add(menuItem);
						}
					}
					// Pass 1 always starts from index 3, the first plugin level, whatever the
					// stored order's length.
					index = 3;
				}
				return;
			}
			case 404: {
				// selected is spacingIndex + 2 when auto spacing is on, else -1.
				int selected = host.viewState.autoSpacing ? host.viewState.spacingIndex + 2 : -1;
				int itemId = 4;
				int exFlag = 2097152;
				for (int index = 0; index < (host.getDisplayMode() == 0 ? 2 : 8); index++) {
					// Index to step map: 0, 1, 2, 3, 5, 9, 11, 13; item ids are step + 4, so 4 to
					// 7, 9, 13, 15 and 17, and display mode 0 shows only the first two.
					int ss = index < 4 ? index : (index == 4 ? 5 : (index == 5 ? 9 : (index == 6 ? 11 : 13)));
					int icon = 1147 + ss;
					itemId = ss + 4;
					EMenuItem menuItem = createMenuItem(icon, null,
							EBeanUtilities.getString("", ss + 2),
							itemId, 299, 32800, 128);
					menuItem.setPreferredSize(UIConstants.DPIAdjust(103),
							UIConstants.DPIAdjust(16));
					// The first item is also checked when selected is 2.
					menuItem.setSelected(selected == itemId
							|| index == 0 && selected == 2);
					menuItem.exFlag |= exFlag;
					menu.add(menuItem);
				}

				if (host.getDisplayMode() != 0) {
					EMenuItem menuItem = createMenuItem(-1, "", "", itemId + 1,
							299, 32768, 288);
					menuItem.setMnemonic('O');
					menu.add(menuItem);
					// The extra item is checked for values no listed item has: spacingIndex 6
					// gives 8, which only this item matches.
					if (selected == 3 || selected == 8 || selected == 10
							|| selected == 11 || selected == 12 || selected == 14
							|| selected == 16 || selected == 18 || selected == 19)
						menuItem.setSelected(true);

					menu.addSeparator();

					EMenu theme = new EMenu("", 1024, 0,
							4 | menu.flag & 0x40000000);
					theme.setMnemonic('U');
					theme.setIcon(getIcon(4004));
					theme.exFlag |= exFlag;
					if (ShapeUtil.isSlideViewActive()) {
						ColorPalette palette = host.getColorPalette();
						int[] indexes = ShapeUtil
								.getSelectionIndexes(AppContext2.findContext(null));
						ColorPanel.getColorPanel2020(theme,
								palette.getMappedColors(indexes), indexes,
								getAction(299),
								new Object[] { state.themeColor, state.themeIndex,
										state.themeTint,
										palette.getMappedColor(indexes, 1),
										Boolean.FALSE, Boolean.FALSE },
								"", 13, -1);
					} else
						ColorPanel.getColorPanel(theme, "", "",
								UIConstants.WINDOW_FONTCOLOR,
								getAction(299), state.themeColor, "", 0);
					menu.flag |= 0x10;
					menu.setMasks(1048576);
					menu.add(theme);
				}

				return;
			}
			case 442:
			case 443:
			case 444:
				EditorHelper.getTextService().buildMenu(host, menu, id, 2,
						4, host.appType);
				return;

			case 449: {
				ColorPanel panel = ColorPanel.getPanel(menu, null, null, null,
						null, null, null, 0,
						4 * ColorPanel.PALLETTE_OTHER,
						3 * ColorPanel.PALLETTE_OTHER
								+ ColorPanel.PALLETTE_TOP * 2);
				panel.addButtons(getAction(319), 1024, 12, 0, this, 450,
						panel, -1);
				return;
			}
			case 467: {
				if (host.appType == 1)
					menu.exFlag |= 0x200000;

				Object backColor = host.viewState.backgroundColor;
				Action action = getAction(323);
				ColorPanel.getPanel(menu, "", "", null, action,
						backColor == Boolean.FALSE ? Boolean.TRUE : backColor,
						null, 256, 0, 0).addTitleMenu("", "",
						UIConstants.WINDOW_FONTCOLOR, action, backColor,
						ColorPanel.ITEM_HEIGHT, 50);
				return;
			}
			case 468: {
				Object fontColor = host.viewState.fontColor;
				Action action = getAction(324);
				menu.exFlag |= 0x200000;
				ColorPanel.getPanel(menu, "", "", null, action,
						fontColor == Boolean.FALSE ? Boolean.TRUE : fontColor,
						null, 256, 0, 0).addTitleMenu("", "",
						UIConstants.WINDOW_FONTCOLOR, action, fontColor,
						ColorPanel.ITEM_HEIGHT, 50);
				return;
			}
			case 566:
			case 4557: {
				boolean inkMode = InkUtil.isInkMode(host.appType);
				IToolbarInfo objectInfo = host.autoShapeManager.objectInfo;
				int selected = objectInfo == null ? -1 : objectInfo.getLineStyleIndex();
				if (inkMode)
					selected = host.getMainView().getInkLineStyle();

				// inkWidth lists the eight ink widths (ids from 300, action 515) instead of the
				// thirteen line styles, used for id 4557 when the selected line is not an ink
				// line.
				boolean inkLine = objectInfo != null
						&& ((LineToolbarInfo) objectInfo).isInkLine();
				boolean inkWidth = id == 4557 && !inkLine;
				int count = inkWidth ? 8 : 13;
				int actionId = inkWidth ? 515 : 367;
				int idBase = inkWidth ? 300 : 0;
				if (inkWidth) {
					selected = -1;
					InkStroke stroke = InkSupport.getCurrentStroke(host);
					if (stroke != null) {
						// A stroke with points selects the width that matches exactly; an empty
						// stroke selects nothing.
						if (stroke.getPointCount() > 0) {
							float[] widths = { 0.25F, 0.5F, 0.75F, 1.0F, 1.5F,
									2.25F, 3.0F, 4.5F };
							float width = stroke == null ? -1.0F : stroke.getLineWidth();
							for (int index = 0; index < count; index++) {
								if (width == widths[index])
									selected = index;
							}
						} else
							selected = -1;
					}
				}

				int exFlag = 2097152;
				for (int index = 0; index < count; index++) {
					String text = PresentationLabels.lineWidthNames[index];
					EMenuItem menuItem = createMenuItem(135 + index, text, text,
							idBase + index, actionId, 32800, 2432);
					menuItem.setPreferredSize(
							UIConstants.DPIAdjust(UIConstants.OS == 1 ? 163 : 153),
							UIConstants.DPIAdjust(16));
					if (selected == index)
						menuItem.setSelected(true);
					// Entries from index 9 stay enabled only when the selected object allows them.
					if (index >= 9 && menuItem.isEnabled())
						menuItem.setEnabled(objectInfo != null
								&& objectInfo.canEnable4Line());
					menuItem.exFlag |= exFlag;
					menu.add(menuItem);
				}
				menu.setMasks(1048576);
				// Ink mode omits the separator and the extra item; it is disabled when the view
				// shows an ink mark.
				if (!inkMode) {
					menu.addSeparator();
					EMenuItem menuItem = createMenuItem(-1, "", "",
							inkWidth ? 500 : 64, actionId, 32768, 288);
					menuItem.setMnemonic('M');
					menu.add(menuItem);
					if (host.getShapeMediator() != null
							&& host.getShapeMediator().getView() != null
							&& host.getShapeMediator().getView().isInkMark())
						menuItem.setEnabled(false);
				}
				return;
			}
			case 567:
			case 4558: {
				IToolbarInfo objectInfo = host.autoShapeManager.objectInfo;
				boolean inkLine = objectInfo != null
						&& ((LineToolbarInfo) objectInfo).isInkLine();
				// inkDash lists ids from 320 with action 515; the dash style counts only for a
				// stroke with points.
				boolean inkDash = id == 4558 && !inkLine;
				int actionId = inkDash ? 515 : 368;
				int idBase = inkDash ? 320 : 0;
				int selected = objectInfo == null ? -1 : objectInfo.getLineDash();
				if (inkDash) {
					selected = -1;
					InkStroke stroke = InkSupport.getCurrentStroke(host);
					if (stroke != null) {
						int points = stroke.getPointCount();
						selected = stroke != null && points > 0 ? stroke.getDashStyle() : -1;
					}
				}

				int exFlag = 2097152;
				for (int index = 0; index < 8; index++) {
					EMenuItem menuItem = createMenuItem(123 + index, null,
							PresentationLabels.dashNames[index], idBase + index,
							actionId, 32800, 128);
					menuItem.setPreferredSize(UIConstants.DPIAdjust(110),
							UIConstants.DPIAdjust(14));
					if (selected == index)
						menuItem.setSelected(true);
					menuItem.exFlag |= exFlag;
					menu.add(menuItem);
				}
				menu.setMasks(1048576);
				menu.addSeparator();
				EMenuItem menuItem = createMenuItem(-1, "", "",
						inkDash ? 500 : 64, inkDash ? 515 : 367, 32768, 288);
				menuItem.setMnemonic('M');
				menu.add(menuItem);
				if (host.getShapeMediator() != null
						&& host.getShapeMediator().getView() != null
						&& host.getShapeMediator().getView().isInkMark())
					menuItem.setEnabled(false);
				return;
			}
			case 568: {
				IToolbarInfo objectInfo = host.autoShapeManager.objectInfo;
				int selected = objectInfo == null ? -1 : objectInfo.getArrowType();
				int exFlag = 2097152;
				for (int index = 0; index < 11; index++) {
					EMenuItem menuItem = createMenuItem(106 + index, null,
							PresentationLabels.arrowNames[index], index, 369,
							32800, 128);
					menuItem.setPreferredSize(UIConstants.DPIAdjust(110),
							UIConstants.DPIAdjust(16));
					if (selected == index)
						menuItem.setSelected(true);
					menuItem.exFlag |= exFlag;
					menu.add(menuItem);
				}
				menu.addSeparator();
				EMenuItem menuItem = createMenuItem(-1, "", "", 64, 369,
						32800, 288);
				menuItem.setMnemonic('M');
				menu.add(menuItem);
				menu.setMasks(1048576);
				return;
			}
			case 820:
				if (ShapeUtil.isSlideViewActive()) {
					ColorPalette palette = host.getColorPalette();
					int[] indexes = ShapeUtil.getSelectionIndexes(AppContext2
							.findContext(null));
					// Without a stored line color the theme decides: a theme with no line color
					// passes null, otherwise the property of action 522 is used.
					Object lineColor = state.lineColor == null
							? ThemeManager.getInstance().getTheme().getLineColor() == null ? null
									: host.getActionManager().getProperty(522, 9)
							: state.lineColor;
					Color[] colors = palette.getMappedColors(indexes);
					Action action = getAction(522);
					Object[] appearances = new Object[6];
					appearances[0] = lineColor;
					appearances[1] = state.lineColorIndex;
					appearances[2] = state.lineColorTint;
					appearances[4] = Boolean.FALSE;
					appearances[5] = Boolean.FALSE;
					ColorPanel.getColorPanel2020(menu, colors, indexes, action,
							appearances, "", 4, 2);
				} else
					ColorPanel.getColorPanel(menu, "", "",
							UIConstants.WINDOW_FONTCOLOR, getAction(522),
							state.lineColor, "", 0);
				return;

			case 846:
				if (host.appType != 0)
					menu.exFlag |= 0x200000;

				if (ShapeUtil.isSlideViewActive()) {
					ColorPalette palette = host.getColorPalette();
					int[] indexes = ShapeUtil.getSelectionIndexes(AppContext2
							.findContext(null));
					Color[] colors = palette.getMappedColors(indexes);
					Action action = getAction(509);
					Object[] appearances = new Object[6];
					appearances[0] = state.fillColor;
					appearances[1] = state.fillColorIndex;
					appearances[2] = state.fillColorTint;
					appearances[4] = Boolean.FALSE;
					// The last appearance flag is TRUE only when there is no fill color and the
					// index is -2.
					appearances[5] = state.fillColor == null
							&& state.fillColorIndex == -2 ? Boolean.TRUE : Boolean.FALSE;
					ColorPanel.getColorPanel2020(menu, colors, indexes, action,
							appearances, "", 14, 2);
					if (host.compactMode) {
						menu.addSeparator();
						// In compact mode three more items follow, built with the current level
						// flag.
						int wId = (getFlag() << 16) | 2;
						menu.add((Component) getMenuComponent(4453, wId));
						menu.add((Component) getMenuComponent(4454, wId));
						menu.add((Component) getMenuComponent(4460, wId));
					}
				} else {
					Color color = host.viewState.fillColor;
					ColorPanel.getColorPanel(menu, "", "", null,
							getAction(509),
							color == null ? Boolean.TRUE : color,
							"\u5176\u4ed6\u586b\u5145\u989c\u8272(M)...", 0);
				}
				return;

			case 1024:
				ShapeContextMenu.buildColorPanel(host, menu, id);
				return;

			case 1249: {
				Object property = menu.getProperty(9);
				Action action = getAction(651);
				EMenuItem button = ColorPanel.getButton(menu, "", 'F', 10754,
						action, false);
				ColorPanel.getPanel(menu, "", "", null, action,
						property != null ? property : Boolean.FALSE,
						new Object[] { "", button }, 0, 0, 0);
				return;
			}
			case 4839:
			case 4843:
			case 4850:
			case 4856:
				new MenuFactory(host, id, menu);
				return;

			default: {
				// Override-range ids are filled wholly by the fallback.
				if (id >= 0x7f00 && fallback != null) {
					fallback.process(menu, item, param);
					return;
				}

				// Plugin data answers query 0x1045 with this menu as argument; non-components are
				// turned into components, and arrays are added as a group.
				Object iResult = getDataAppInfo(midata, (char) 0x0b, 0x1045,
						-1, id, menu);
				if (iResult != null) {
					if (!(iResult instanceof Component)) {
						iResult = MenuItemData.getComponent(iResult, this,
								midata.getPluginIndex(), 0x4002, 0);
					}

					if (iResult instanceof Component)
						menu.add((Component) iResult);
					else if (iResult instanceof Object[])
						menu.add((Object[]) iResult);

					break;
				}

				host.autoShapeManager.process(menu, id);
				break;
			}
			}
		}
	}

	@Override
	public Component getCustomItem(int id, Object data, String text,
			Icon icon, Action action, int preButton) {
		switch (id) {
		case -1:
			return ColorPanel.getPanel((MenuItemData) data, action, preButton);

		case 387:
			return new GridPopupButton(host, text, icon, 820, -1, -1);

		case 388: {
			// Grid size depends on the application type: 50 columns for type 2, else 20.
			int width = host.appType == 2 ? 50 : 20;
			return new GridPopupButton(host, text, icon, 121, width, 20);
		}
		case 389:
			return new GridPopupButton(host, text, icon, 292, 1, 7);
		case 795:
			return new GridPopupButton(host, text, icon, 294, -1, -1);
		default: {
			// From 0x4000 only override-range ids go to the fallback; ids 0x1000 to 0x3FFF ask the
			// extension manager; both then fall back to plugin query 0x1046 with data, text, icon
			// and action in a four-element array.
			if (id >= 0x4000) {
				if (id >= 0x7f00 && fallback != null)
					return fallback
							.getCustomItem(id, data, text, icon, action,
									preButton);
			} else if (id >= 0x1000 && host.extensionManager != null) {
				Object result = host.extensionManager.handleRequest(6, id, data);
				if (result instanceof Component)
					return (Component) result;
			}

			Object size = getDataAppInfo((MenuItemData) data, (char) 0x0b,
					0x1046, -1, id, new Object[] {
							data, // 0
							text, // 1
							icon, // 2
							action });

			if (size instanceof Component)
				return (Component) size;

			return null;
		}
		}
	}

	@Override
	public void setProperty(EMenuItem item, int mode, int param, int preSubKey,
			int itemId) {
		switch (param) {
		case 66:
		case 169:
		case 1254:
			// On systems other than OS 0 these items lose their action and are disabled.
			if (UIConstants.OS != 0) {
				item.setAction(null);
				item.setEnabled(false);
			}
			return;

		default:
			int sub = param >> 16;
			// A plugin in the high half is asked with query 0x1047, else the current level; the
			// item is the argument. Non-plugin ids also update the auto-shape manager.
			getAppInfo(sub > 0 ? -1 : menuLevel, sub > 0 ? Integer
					.valueOf(sub & 0x1fff) : null, 0x1047, -1, (short) param, item);

			if (sub <= 0)
				host.autoShapeManager.setStatusWhenCreateMenu(param);

			return;
		}
	}

	@Override
	public Object getProperty(MenuItemData midata, int type, int id,
			int midataKey, int flag) {
		// Only when both id and key lie in the override range does the fallback answer.
		if (id >= 0x7f00 && midataKey >= 0x7f00 && fallback != null)
			return fallback.getProperty(midata, type, id, midataKey, flag);

		if (type == 6) {
			switch (id) {
			case 18:
			case 19: {
				// osVer -1 is negative as a short, so the resolver is skipped and the level's
				// callback handler is asked with key 2 for the undo handler.
				Object handler = getAppInfo(menuLevel, null, -1, 2, 0, null);
				return handler != null ? ((UndoManager2) handler)
						.getHistoryNames(id == 18) : null;
			}
			case 298: {
				Object size = getDataAppInfo(midata, (char) 0x0c, 0x100a, 8,
						midataKey, null);
				return size != null ? size
						: PresentationLabels.fontSizeNames;
			}
			default: {
				// Extension keys try the extension resolver with query 0x100a before the plugin
				// data.
				if (midataKey >= 0x1000 && midataKey < 0x6000
						&& host.extensionManager != null) {
					Object oState = host.extensionManager.handleRequest(7, 0, null);
					if (oState instanceof ValueResolver) {
						oState = ((ValueResolver) oState).resolve(
								midataKey << 16 | 0x100a, null);
						if (oState != null)
							return oState;
					}
				}

				Object size = getDataAppInfo(midata, (char) 0x0c, 0x100a, 8,
						midataKey, null);
				return size != null ? size : host.autoShapeManager.getData(midataKey);
			}
			}
		} else if (type == 5) {
			if (id == 297) {
				if (previewRenderer == null) {
					previewRenderer = new EListCellRenderer();
				}
				// The count of the recent list sizes the preview.
				previewRenderer.setPreview(getIcon(205), host.getMainView().getPreviewSource(),
						((Object[]) getAction(id).getValue("recentList")).length);
				return previewRenderer;
			}

			return getDataAppInfo(midata, (char) 0x0c, 0x100b, 9,
					midataKey, null);
		} else if (type == 0) {
			short midataKey2 = (short) midataKey;
			if (midataKey2 < 0)
				return TextLookup
						.getCharName(midataKey & 0x7fff, flag);

			// Flag bit 0x08 is cleared before the text lookup.
			return getPropertyText(midata, midataKey, id, flag & ~0x08);
		} else if (type == 14) {
			if (midataKey == 0x15)
				return "Undo";
			else if (midataKey == 0x16)
				return "Redo";
			return null;
		} else if (type == 15) {
			Object iRes = getDataAppInfo(midata, (char) 0x0c, -1, 21,
					midataKey, null);
			if (iRes != null)
				return iRes;
			switch (midataKey) {
			case 462:
				return UIConstants.WINDOW_BACKCOLOR;
			default:
				return null;
			}
		} else if (type == -1) {
			return host.appType == 0 ? null : this;
		}

		return null;
	}

	/**
	 * The item's string under type chooses who answers: a longer name is a plugin, a single '0' to
	 * '2' that level; other single chars use the current level. Plugin-range keys without a string
	 * use the item's plugin index. Example: "1" asks level 1.
	 */
	private Object getDataAppInfo(MenuItemData data, char type, int flag,
			int max, int minKey, Object param) {
		String pInfo = (type == 0 ? null : data.getObject(type));
		if (pInfo != null) {
			if (pInfo.length() != 1)
				return getAppInfo(-1, pInfo, flag, max, minKey, param);
			else {
				char value = pInfo.charAt(0);
				if (('0' & 0xffff) <= value && value < ('3' & 0xffff))
					return getAppInfo(value - '0', null, flag, max, minKey,
							param);
			}
		} else if (minKey >= 0x7000 && minKey < 0x7f00) {
			int pIndex = data.getPluginIndex();
			if (pIndex > 0)
				return getAppInfo(-1, pIndex & 0x1fff, flag, max, minKey,
						param);
		}

		return getAppInfo(menuLevel, null, flag, max, minKey, param);
	}

	/**
	 * Lookup order: for non-negative osVer (as a short), the level or plugin resolver with key id2
	 * << 16 | osVer, and for actions (0x1042) PluginUtility next; then, for non-negative id, the
	 * callback handler of the level's frame with key id2 << 16 | id. Example: getAction(0x7005)
	 * resolves 0x70051042 and, with id -1, skips handlers.
	 */
	@Override
	public Object getAppInfo(int osType, Object bindStg, int osVer, int id,
			int id2, Object arg) {
		// A menu item argument is replaced by its plugin index, or by the current level when it
		// has none.
		if (osType < 0 && bindStg instanceof MenuItemData) {
			MenuItemData midata = (MenuItemData) bindStg;
			int pindex = midata.getPluginIndex();
			if (pindex > 0) {
				bindStg = Integer.valueOf(pindex & 0x1fff);
			} else
				osType = menuLevel;
		}

		if ((short) osVer >= 0) {
			ValueResolver re = null;
			if (osType >= 0) {
				re = host.commands.getResolver(null, osType);
			} else {
				Object osArray = PluginUtility.getPluginInfo(host, 9, bindStg,
						null, null);

				if (osArray instanceof ValueResolver)
					re = (ValueResolver) osArray;
			}

			if (re != null) {
				Object result = re.resolve(id2 << 16 | osVer, arg);
				if (result != null)
					return result;
			}

			if (bindStg != null && osVer == 0x1042) {
				return PluginUtility.getPluginInfo(host, id2 << 8 | 0x01,
						bindStg, null, null);
			}
		}

		if (id >= 0) {
			if (osType < 0) {
				Object osArray = PluginUtility.getPluginInfo(host, 5, bindStg,
						null, null);
				if (osArray == null)
					return null;

				// A plugin's level comes from op 5; an unknown plugin gives null.
				osType = (Integer) osArray;
			}

			CallbackHandler cb = null;

			// handlers of other levels belong to their own frames
			if (osType != menuLevel) {
				ActionInfo[] infos = host.desktop.frames;
				for (int hIndex = 0, len = infos.length; hIndex < len; hIndex++) {
					if (infos[hIndex].level == osType) {
						cb = infos[hIndex].handler;
						break;
					}
				}
			} else
				cb = host.getCallbackHandler();

			if (cb != null)
				return cb.queryValue(id2 << 16 | id, arg);

			// Integer.MAX_VALUE is -1 as a short, so it skips the resolver and returns this
			// resource when no handler exists.
			if (osVer == Integer.MAX_VALUE)
				return this;
		}

		return null;
	}

	@Override
	public Object getInfo(int code, Object sourceObject, int mask) {
		// Negative codes query levels. Code -1 with no source gives the level number: 0 to 2 as
		// is, plugin level 0x40020000 becomes 5. With a source at a plugin level above 3 it
		// returns this only when the plugin's level equals mask, or the current level for negative
		// mask.
		if (code < 0) {
			int level = this.menuLevel;
			if (code == -1) {
				if (sourceObject == null)
					return level < 3 ? (Object) level
							: (Object) ((level >> 16) - 16381);

				if (level > 3) {
					sourceObject = PluginUtility.getPluginInfo(host, 5,
							sourceObject, null, null);

					if (sourceObject == null
							|| ((Integer) sourceObject).intValue() != (mask < 0 ? level
									: mask))
						return null;

					sourceObject = this;
				} else
					return null;
			} else if (level >= 3)
				sourceObject = ComponentFactory.matchesCondition(mask >> 16, sourceObject,
						code & 0x7fffffff, (char) mask, level);
			else
				return null;

			return sourceObject;
		} else if ((byte) code >= 0) {
			Object key = null;
			if (mask > 0)
				key = mask & 0x1fff;
			else if (mask == 0)
				key = ComponentFactory.getPluginProperty(null, menuLevel,
						3, null);
			else
				code |= 0xffffff00;

			return PluginUtility.getPluginInfo(host, code, key, null,
					sourceObject);
		} else if ((byte) code == -3) {
			// each character of the string is one visibility condition
			String str = (String) sourceObject;
			int sub = host.getCurrentLevel();

			short number = (short) mask;
			short number2 = (short) (code >> 8);

			int eIndex = str.length();
			for (int index = number > 0 ? number : 0; index < eIndex; index++) {
				char ch = str.charAt(index);
				switch (ch) {
				case '0':
				case '1':
				case '2':
					if (sub + '0' == ch)
						return this;
					break;

				case '3':
					return sub >= 0 ? this : null;
				case '4':
					if (sub < 0 || (sub == 0 && (number2 == 913 || number2 == 959)))
						return this;
					break;

				case '5':
					if (getAppInfo(menuLevel, null, 4114, -1,
							(short) (code >> 8), mask >> 16 & 0x1fff) != null)
						return null;
					else if (index == eIndex - 1)
						return this;
					break;

				// Code bits 8 to 23 pick the check: 1426 needs compact mode and a ready host, 1427
				// a writable host without flags 0x40000 and 0x100000.
				case '6':
					if (number2 == 1426) {
						if (host.compactMode && host.isReady())
							return this;
					} else if (number2 == 1427) {
						if (host.readOnly)
							return null;
						if ((host.appFlags & 0x40000) == 0
								&& (host.textFlags & 0x100000) == 0)
							return this;
					} else {
						if (number == -2)
							return getMenuData(number, -1);
						if (number2 >= 0x1000 && host.extensionManager != null)
							return host.extensionManager.handleRequest(9, number2, null);
					}
					return null;

				case '7':
					if (host.compactMode)
						return null;
					if (index == eIndex - 1)
						return this;
					break;

				case 's':
					if (host.readOnly)
						return null;

					if (index == eIndex - 1)
						return this;

					break;

				case 'a':
					if (AppContext2.runMode == 1)
						return null;

					if (index == eIndex - 1)
						return this;
					break;
				case 'L':
					if (UIConstants.OS != 0) {
						return null;
					}

					if (index == eIndex - 1) {
						return this;
					}
					break;

				// Applies at plugin levels above 3 only: a doubled ';' or a trailing one tests the
				// plugin in the mask's high half first, then the remaining string is matched as a
				// condition.
				case ';':
					if (sub > 3) {
						if ((++index >= eIndex)
								|| str.charAt(index) == ';') {
							int dcType = mask >> 16;
							if (dcType > 0 && ComponentFactory
									.matchesCondition(0, dcType & 0x1fff, 0, 0,
											sub) != null)
								return this;

							index++;
						}

						if (index < eIndex
								&& ComponentFactory.matchesCondition(0, str, index,
										eIndex - index, sub) != null)
							return this;
					}

					return null;

				default:
					break;
				}
			}

			return null;

		} else if (code == 0xfe) {
			// Code 0xfe is an extension label, forced whenever a source is given.
			return getExtensionText(mask, null, sourceObject != null);
		} else if (mask < 0)
			mask = getFlag() << 16;

		// A Long packs plugin info in its high int: bits 0 to 12 the plugin index, bit 0x2000 a
		// direct plugin lookup. Bits 16 to 27 of the low int are level bits; 0xfff means only at
		// the plugin's own level. Example: low int 0x00017005 is hidden at level 0, whose flag is
		// 1 << 16.
		if (sourceObject instanceof Long) {
			long lValue = (Long) sourceObject;
			int fragment = (int) (lValue >> 32);
			int pIndex = fragment & 0x1fff;

			int level = -1;
			int iValue2 = (int) lValue >> 16 & 0xfff;
			if (iValue2 == 0xfff) {
				if (this.menuLevel < 3)
					return "";

				level = ComponentFactory.getPluginLevel(pIndex);
				if (level != this.menuLevel) {
					return "";
				}
			} else if ((iValue2 & (mask >> 16)) != 0) {
				return "";
			}

			short sValue = (short) lValue;

			if (sValue >= 0x6000 && sValue < 0x7f00) {
				if (sValue < 0x7000) {
					if ((fragment & 0x2000) != 0
							&& (mask & 0x1000) == 0) {
						Object result = PluginUtility.getPluginInfo(
								host, sValue << 8 | 0x18, pIndex, null,
								null);
						if (result instanceof MenuItemData)
							((MenuItemData) result).resource = this;
						return result;
					}
					return getMenuData(sValue, mask);
				}
				return resolveMenuItem(level, pIndex, sValue, mask);
			}

			return getMenuData(sValue, mask);
		} else if (sourceObject instanceof String) {
			String ref = (String) sourceObject;
			int len = ref.length();
			if (len == 0)
				return "";

			int dcType = mask >> 16;

			char prefixCode = ref.charAt(0);

			// Prefix codes 0 to 3 carry a plugin index in the low 12 bits of the second char; a
			// longer prefix makes the whole string the reference.
			int pIndex = prefixCode > 3 || len <= 1 ? 0 : ref.charAt(1) & 0xfff;

			if (prefixCode == 0x2) {
				if ((pIndex & dcType) == 0 || this.menuLevel > 3
						&& (pIndex == 0xfff || (pIndex & 0x400) == 0)) {
					// Three chars name an item id directly; a fourth char '0' to '2' picks a level
					// through fragments 0xFF00 to 0xFF02, and one from 0x2000 up names a plugin
					// index.
					if (len == 3)
						return getMenuData(ref.charAt(2), mask);

					Object pStr = null;
					if (len == 4) {
						char ch = ref.charAt(3);
						if (ch >= 0x30 && ch <= 0x32) {
							return getMenuData(0xfed0 + ch << 16
									| ref.charAt(2), mask);
						}
						if (ch >= 0x2000)
							pStr = ch & 0x1fff;
					}

					if (pStr == null)
						pStr = ref.substring(3);

					if ((pIndex & dcType) != 0
							&& ComponentFactory.matchesCondition(pIndex, pStr, 0, 0,
									this.menuLevel) == null)
						return "";

					char dcType2 = ref.charAt(2);

					if (dcType2 >= 0x6000) {
						if (dcType2 < 0x7000) {
							Object result = PluginUtility.getPluginInfo(
									host, dcType2 << 8 | 0x18, pStr, null,
									null);
							if (result instanceof MenuItemData)
								((MenuItemData) result).resource = this;
							return result;
						}
						if (dcType2 < 0x7eff)
							return resolveMenuItem(-1, pStr, dcType2, mask);
					}
				}

				return "";

			} else if (prefixCode == 0x3) {
				// For prefix 3, char 2 gives where the condition ends; one char after it is an
				// item id, more chars are resolved again as a new reference.
				int dState = ref.charAt(2) & 0x1fff;

				if ((pIndex & dcType) != 0
						&& ComponentFactory.matchesCondition(pIndex, ref,
								3, dState - 3, this.menuLevel) == null)
					return "";

				if (len - dState == 1)
					return getMenuData(ref.charAt(dState), mask);

				return getInfo(code, ref.substring(dState, len), mask);
			}

			Object obj = null;

			if (prefixCode <= 0x01) {
				char adfCharCode = ref.charAt(2);
				int dState = adfCharCode & 0x1fff;
				if (prefixCode == 0) {
					obj = dState;
					dState = 3;
				}

				if ((pIndex & dcType) != 0
						&& ComponentFactory.matchesCondition(pIndex,
								obj != null ? obj : ref, 3, dState - 3,
								this.menuLevel) == null)
					return "";

				// Prefix 0 or 1 uses char 2 as the condition end; bit 0x2000 of that char makes
				// the condition part a plugin key for the lookup.
				if ((adfCharCode & 0x2000) == 0)
					obj = null;
				else if (obj == null)
					obj = ref.substring(3, dState);

				ref = ref.substring(dState);
			}

			// Under bit 0x1000 only the reference in parentheses is returned as a label.
			if ((mask & 0x1000) != 0)
				return "(" + ref + ')';

			Object result = PluginUtility.getPluginInfo(host,
					obj == null ? 152 : 24, obj, ref, null);
			if (result instanceof MenuItemData) {
				((MenuItemData) result).resource = this;
			}

			return result;
		} else if (sourceObject instanceof Integer) {
			int aIndex = (Integer) sourceObject;

			// Values wider than both short and char are hidden when their high half shares a bit
			// with the level flags in the mask.
			if ((short) aIndex != aIndex && (char) aIndex != aIndex
					&& (aIndex >> 16 & (mask >> 16 & 0xfff)) != 0)
				return "";

			return getMenuData((short) aIndex, mask);
		} else if (sourceObject instanceof Number)
			return getMenuData(((Number) sourceObject).shortValue(), mask);

		return null;
	}

	private String getPropertyText(MenuItemData midata, int midataKey, int mode,
			int flag) {
		switch (midataKey) {
		case 21:
		case 22: {
			Object handler = getAppInfo(menuLevel, null, -1, 2, 0, null);
			return handler == null ? null : ((UndoManager2) handler)
					.getActionLabel(midataKey == 21);
		}

		case 0x177: {
			Object vDrop = host.actionManager.getValue(14, "special");
			return (vDrop instanceof String) ? ("" + (String) vDrop) : "";
		}

		case 0x194: {
			ViewState state = host.viewState;
			if (flag == 5)
				return "";

			// colorMode 0 resets to mode 2 with no spacing color, which shows an empty name.
			if (state.colorMode == 0) {
				state.spacingColor = null;
				state.colorMode = 2;
			}

			String cName = state.spacingColor == null ? "" : null;

			if (cName == null) {
				// Names are matched by identity among 40 indexed colors, black being mapped to the
				// first; other colors print as RGB, so Color(1, 2, 3) gives "RGB(1,2,3)".
				if (state.spacingColor == Color.black)
					state.spacingColor = ColorTable.INDEXED_COLORS[0];
				for (int aj = 0; aj < 40; aj++) {
					if (ColorTable.INDEXED_COLORS[aj] == state.spacingColor) {
						cName = ColorTable.INDEXED_COLOR_NAMES[aj];
						break;
					}
				}
			}

			if (cName == null) {
				Color c = state.spacingColor;
				cName = "RGB(" + c.getRed() + "," + c.getGreen() + ","
						+ c.getBlue() + ")";
			}

			String right = EBeanUtilities.getString("", state.spacingIndex);

			return "" + cName + " " + right + ")";
		}
		case 0x1D3:
			return formatColorText(midata, 40, "", mode, flag);

		case 0x1d4:
			return formatColorText(midata, 40, "", mode, flag);

		case 0x454:
		case 0x455:
		case 0x456:
		case 0x457:
		case 0x458:
		case 0x459:
		case 0x45a:
		case 0x45b: {
			ISolidObject[] shape = host.getShapeMediator().getSelectedObjects();
			if (shape != null && shape.length == 1) {
				ISolidObject object = shape[0];
				if (object.getDataByPointer() instanceof PictureObject) {
					return ((PictureObject) object.getDataByPointer())
							.getActionClassName(midataKey - 0x454);
				}
			}
			return "";
		}
		case 1294:
			return host.desktop.getStatusText();
		default: {
			// Items with a nonzero value under key 0x10 have text only when the flag's low byte is
			// 4; value 1 on a MenuData takes property 262144 of its referenced element.
			short osType = (short) midata.getValue('\u0010');
			if (osType != 0) {
				if ((byte) flag != 4)
					return null;

				if (osType == 1 && midata instanceof MenuData) {
					Object item = getMenuData(((MenuData) midata)
							.getElement(-2), 0);

					return !(item instanceof MenuData) ? null
							: (String) ((MenuData) item).getProperty(262144);
				}

				return this.formatColorText(midata, osType,
						(String) midata.getObject('\u0011'), mode, flag);
			}

			Object o = getDataAppInfo(midata, (char) 12, 0x1044, 25,
					midataKey, null);
			return o instanceof String ? (String) o : null;
		}
		}
	}

	/**
	 * Copies stored settings from config slots 12 to 15 of section 3 into action colors, turning
	 * Integer values into colors.
	 */
	public void applyColorSettings() {
		ActionManager actions = host.actionManager;
		ConfigStore cfg = host.configStore;
		Object value = cfg.getData(0, 3, 12);
		actions.setValue2(320, "color",
				(value instanceof Integer ? ColorUtil
						.toColor((Integer) value) : value));

		value = cfg.getData(0, 3, 15);
		// An Integer 0 clears the color, a missing value gives yellow, and any other non-Integer
		// value clears it.
		actions.setValue2(321, "color",
				(value instanceof Integer ? (((Integer) value) == 0 ? null
						: ColorUtil.toColor((Integer) value))
						: value == null ? Color.yellow : null));

		Color color = UIConstants.WINDOW_FONTCOLOR;
		actions.setValue2(522, "color", color);

		actions.setValue2(651, "color", new Color(192, 192, 192));

		value = cfg.getData(0, 3, 13);
		// Without an Integer setting, action 322 keeps the window font color and textColorMode is
		// untouched; 0 clears it with mode -1, and black gives mode 1.
		if (value instanceof Integer) {
			if (((Integer) value) == 0) {
				color = null;
				host.viewState.textColorMode = -1;
			} else {
				color = ColorUtil.toColor((Integer) value);
				host.viewState.textColorMode = (color.equals(Color.black) ? 1 : -1);
			}
		}

		actions.setValue2(322, "color", color);

		value = cfg.getData(0, 3, 14);
		host.viewState.inkColor = Color.RED;
		actions.setValue2(366, "color",
				(value instanceof Integer ? ColorUtil
						.toColor((Integer) value) : value));
	}

	/**
	 * Only flag value 4 produces text. A color matching one of the 40 indexed colors by equals
	 * gives "text(name)"; TRUE gives index 0x28. An unmatched color with osType below 256 gives
	 * index 41, while osType 256 or more leaves the index at 256 or above, so the RGB text is
	 * shown.
	 */
	private String formatColorText(MenuItemData midata, int osType,
			String setStr, int a1, int a2) {
		if (a2 != 4)
			return null;

		int index = osType;
		Color c = null;

		if (a2 != 5 && host.actionManager.getValue(a1, "") == null) {
			Object ters = host.actionManager.getProperty(a1, 9);
			if (ters instanceof Color) {
				c = (Color) ters;
				Color[] color = ColorTable.INDEXED_COLORS;

				if (index < 0x100)
					index = 41;

				for (int is = 0; is < 0x28; is++) {
					if (c.equals(color[is])) {
						index = is;
						break;
					}
				}
			} else if (ters == Boolean.TRUE)
				index = 0x28;
			else if (ters != null && setStr != null)
				index = -1;
			else
				index = (byte) index;
		} else
			index = 256;

		if ((short) index < 0)
			return setStr;

		String choose = midata.getText(4, false, 0, null);
		if (choose != null) {
			if (index < 0x100) {
				return choose + '(' + (index < 0x28 ? ColorTable.INDEXED_COLOR_NAMES[index]
						: (index == 0x28 ? "" : (index == 0x29 ? "" : "")))
						+ ')';
			}

			if (c == null)
				return choose;

			return choose + "(RGB(" + c.getRed() + ',' + c.getGreen() + ','
					+ c.getBlue() + "))";
		}

		return null;
	}

	public AppContext2 getHost() {
		return host;
	}

	/**
	 * Returns the shared static array itself, which is null until setAccelerator has read the
	 * defaults.
	 */
	public char[] getDefaultMenuAccelerator() {
		return defaultMenuAccelerator;
	}

}
