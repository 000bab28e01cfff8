/*
 * Represents one command bar to scripts. It is backed either by a host Entry or, when built from a
 * name alone, by nothing but that name. Each public property passes invoke the name and parameter
 * types of an Impl method that logs and does the work. Impl methods that need the Entry test it
 * for null and fall back to false, 0, the stored name or a no-op. Control lookups go through
 * getControls, which caches a collection only for Entry-backed bars. Deleting, resetting and
 * changing visibility also touch the ribbon when the application runs in ribbon view.
 */
package vba.office;

import app.ui.commandbar.CommandBarControlInfo;
import app.ui.command.Entry;
import app.ui.commandbar.ItemProvider;
import app.control.ButtonItem;
import app.control.MenuItemList;
import emo.ebeans.EBeanUtilities;
import vba.office.ribbon.RibbonGroup;
import vba.office.ribbon.RibbonTab;

public class CommandBar extends OfficeBaseImpl {
	/**
	 * Name used when no Entry backs this bar. Once an Entry exists, getNameImpl reports the
	 * Entry's label instead, even after setNameImpl updates this field.
	 */
	public String barName;
	private static final short clsid = 10011;
	/**
	 * Underlying host bar; null for bars built from a name, which makes most properties answer
	 * defaults.
	 */
	private Entry mbar;
	/**
	 * Cached controls for an Entry-backed bar, created on the first getControlsImpl call.
	 */
	private CommandBarControls controls;

	public CommandBar(Object obj, Object parent, Entry bar) {
		super(obj, parent);
		this.mbar = bar;
	}

	/**
	 * Name-only bar: mbar stays null, so Entry-dependent properties report defaults.
	 */
	public CommandBar(Object obj, Object parent, String name) {
		super(obj, parent);
		this.barName = name;
	}

	public Entry getMCommandBar() {
		return ((Entry) invoke(this, "getMCommandBarImpl", null, null));
	}

	public Entry getMCommandBarImpl() {
		return this.mbar;
	}

	public CommandBarControls getControls() {
		return ((CommandBarControls) invoke(this, "getControlsImpl", null, null));
	}

	public CommandBarControls getControlsImpl() {
		writeLog("CommandBar::getControls");

		if (mbar == null) {
			// without an underlying bar the controls are rebuilt on every call
			this.controls = new CommandBarControls(this.getApplication(), this);
		}
		// After the branch above, controls is already non-null for a name-only bar, so this block
		// never dereferences a null mbar. For an Entry-backed bar it runs once, wrapping the
		// Entry's peer item provider, and later calls return the same collection.
		if (controls == null) {

			ItemProvider ip = this.mbar.getPeer();
			this.controls = new CommandBarControls(this.getApplication(), this,
					ip);
		}

		writeLog("CommandBar::getControls" + controls);
		return this.controls;
	}

	public boolean isAdaptiveMenu() {
		return ((Boolean) invoke(this, "isAdaptiveMenuImpl", null, null)).booleanValue();
	}

	public boolean isAdaptiveMenuImpl() {
		writeLog("CommandBar::isAdaptiveMenu");
		return false;
	}

	public void setAdaptiveMenu(boolean adaptiveMenu) {
		invoke(this, "setAdaptiveMenuImpl", new Class[] { boolean.class },
				new Object[] { adaptiveMenu });
	}

	public void setAdaptiveMenuImpl(boolean adaptiveMenu) {
		writeLog("CommandBar::setAdaptiveMenu(" + adaptiveMenu + ")");
	}

	public boolean isBuiltIn() {
		return ((Boolean) invoke(this, "isBuiltInImpl", null, null)).booleanValue();
	}

	public boolean isBuiltInImpl() {
		writeLog("CommandBar::isBuiltIn");

		if (this.mbar == null) {
			return false;
		}

		// A bar is built-in when its code is low for its type: type 0 with code below 24576, or
		// type 1 with code below 2048. For example, type 1 with code 3000 is not built-in, while
		// type 0 with code 3000 is; any other type never is.
		int type = mbar.getType();
		int id = mbar.getCode();

		if (type == 0
				&& id < 24576) {
			return true;
		} else if (type == 1
				&& id < 2048) {
			return true;
		}
		return false;
	}

	public String getContext() {
		return (String) invoke(this, "getContextImpl", null, null);
	}

	public String getContextImpl() {
		writeLog("CommandBar::getContext");

		// The context is always the empty string, and setContextImpl only logs.
		return "";
	}

	public void setContext(String context) {
		invoke(this, "setContextImpl", new Class[] { String.class },
				new Object[] { context });
	}

	public void setContextImpl(String context) {
		writeLog("CommandBar::setContext(" + context + ")");
	}

	public boolean isEnabled() {
		return ((Boolean) invoke(this, "isEnabledImpl", null, null)).booleanValue();
	}

	public boolean isEnabledImpl() {
		writeLog("CommandBar::isEnabled");
		// Name-only bars are always reported disabled; otherwise the state comes from the Entry's
		// isEnabled6.
		return (mbar == null) ? false : this.mbar.isEnabled6();
	}

	public void setEnabled(boolean enabled) {
		invoke(this, "setEnabledImpl", new Class[] { boolean.class },
				new Object[] { enabled });
	}

	public void setEnabledImpl(boolean enabled) {
		writeLog("CommandBar::setEnabled(" + enabled + ")");

		if (mbar != null) {
			mbar.setEnabled(enabled);
		}
	}

	public int getHeight() {
		return ((Integer) invoke(this, "getHeightImpl", null, null)).intValue();
	}

	/**
	 * The height, left, position, protection, row index, top and width getters all answer 0, and
	 * their setters only log the value.
	 */
	public int getHeightImpl() {
		writeLog("CommandBar::getHeight");
		return 0;
	}

	public void setHeight(int height) {
		invoke(this, "setHeightImpl", new Class[] { int.class },
				new Object[] { height });
	}

	public void setHeightImpl(int height) {
		writeLog("CommandBar::setHeight(" + height + ")");
	}

	public int getIndex() {
		return ((Integer) invoke(this, "getIndexImpl", null, null)).intValue();
	}

	public int getIndexImpl() {
		writeLog("CommandBar::getIndex");
		// The index is a fixed 1 whatever the bar's place; setIndexImpl only logs.
		return 1;
	}

	public void setIndex(int index) {
		invoke(this, "setIndexImpl", new Class[] { int.class },
				new Object[] { index });
	}

	public void setIndexImpl(int index) {
		writeLog("CommandBar::setIndex(" + index + ")");
	}

	public int getLeft() {
		return ((Integer) invoke(this, "getLeftImpl", null, null)).intValue();
	}

	public int getLeftImpl() {
		writeLog("CommandBar::getLeft");
		return 0;
	}

	public void setLeft(int left) {
		invoke(this, "setLeftImpl", new Class[] { int.class },
				new Object[] { left });
	}

	public void setLeftImpl(int left) {
		writeLog("CommandBar::setLeft(" + left + ")");
	}

	public String getName() {
		return (String) invoke(this, "getNameImpl", null, null);
	}

	public String getNameImpl() {
		writeLog("CommandBar::getName");
		// An Entry's label wins over barName, so a name set on an Entry-backed bar is seen only
		// through the Entry.
		return (mbar == null) ? barName : this.mbar.getLabel();
	}

	public void setName(String name) {
		invoke(this, "setNameImpl", new Class[] { String.class },
				new Object[] { name });
	}

	public void setNameImpl(String name) {
		writeLog("CommandBar::setName(" + name + ")");
		this.barName = name;
		// Renaming the Entry requires it to be a ButtonItem; any other Entry type raises
		// ClassCastException here.
		if (this.mbar != null) {
			((ButtonItem) this.mbar).setName(name);
		}
	}

	public String getNameLocal() {
		return (String) invoke(this, "getNameLocalImpl", null, null);
	}

	public String getNameLocalImpl() {
		writeLog("CommandBar::getNameLocal");
		// Goes back through getName and invoke, so the local name always equals the name.
		return getName();
	}

	public void setNameLocal(String localName) {
		invoke(this, "setNameLocalImpl", new Class[] { String.class },
				new Object[] { localName });
	}

	public void setNameLocalImpl(String localName) {
		writeLog("CommandBar::setNameLocal(" + localName + ")");
	}

	public int getPosition() {
		return ((Integer) invoke(this, "getPositionImpl", null, null)).intValue();
	}

	public int getPositionImpl() {
		writeLog("CommandBar::getPosition");
		return 0;
	}

	public void setPosition(int position) {
		invoke(this, "setPositionImpl", new Class[] { int.class },
				new Object[] { position });
	}

	public void setPositionImpl(int position) {
		writeLog("CommandBar::setPosition(" + position + ")");
	}

	public int getProtection() {
		return ((Integer) invoke(this, "getProtectionImpl", null, null)).intValue();
	}

	public int getProtectionImpl() {
		writeLog("CommandBar::getProtection");
		return 0;
	}

	public void setProtection(int protection) {
		invoke(this, "setProtectionImpl", new Class[] { int.class },
				new Object[] { protection });
	}

	public void setProtectionImpl(int protection) {
		writeLog("CommandBar::setProtection(" + protection + ")");
	}

	public int getRowIndex() {
		return ((Integer) invoke(this, "getRowIndexImpl", null, null)).intValue();
	}

	public int getRowIndexImpl() {
		writeLog("CommandBar::getRowIndex");
		return 0;
	}

	public void setRowIndex(int rowIndex) {
		invoke(this, "setRowIndexImpl", new Class[] { int.class },
				new Object[] { rowIndex });
	}

	public void setRowIndexImpl(int rowIndex) {
		writeLog("CommandBar::setRowIndex(" + rowIndex + ")");
	}

	public int getTop() {
		return ((Integer) invoke(this, "getTopImpl", null, null)).intValue();
	}

	public int getTopImpl() {
		writeLog("CommandBar::getTop");
		return 0;
	}

	public void setTop(int top) {
		invoke(this, "setTopImpl", new Class[] { int.class },
				new Object[] { top });
	}

	public void setTopImpl(int top) {
		writeLog("CommandBar::setTop(" + top + ")");
	}

	public int getType() {
		return ((Integer) invoke(this, "getTypeImpl", null, null)).intValue();
	}

	public int getTypeImpl() {
		writeLog("CommandBar::getType");

		if (mbar == null) {
			return 0;
		}

		int type = mbar.getType();

		// Type 0, or code 0 with any type, gives 1; type 1 with style 0x05 and a non-zero code
		// gives 2; everything else, including name-only bars, gives 0. For example, type 1, code 0
		// and style 0x05 gives 1, because the first test wins.
		if (type == 0
				|| this.mbar.getCode() == 0) {
			return 1;
		} else if (type == 1
				&& mbar.getStyle3() == 0x05) {
			return 2;
		}

		return 0;
	}

	public void setType(int type) {
		invoke(this, "setTypeImpl", new Class[] { int.class },
				new Object[] { type });
	}

	public void setTypeImpl(int type) {
		writeLog("CommandBar::setType(" + type + ")");
	}

	public boolean isVisible() {
		return ((Boolean) invoke(this, "isVisibleImpl", null, null)).booleanValue();
	}

	public boolean isVisibleImpl() {
		writeLog("CommandBar::isVisible");
		return (mbar == null) ? false : this.mbar.isVisible();
	}

	public void setVisible(boolean visible) {
		invoke(this, "setVisibleImpl", new Class[] { boolean.class },
				new Object[] { visible });
	}

	public void setVisibleImpl(boolean visible) {
		writeLog("CommandBar::setVisible(" + visible + ")");

		// Outside NPAPI mode the request is forced to true, so scripts can hide a bar only in
		// NPAPI mode.
		if (((AbstractApplication) this.getApplication()).isNPAPIMode()) {
			visible = visible;
		} else {
			visible = true;
		}

		if (this.mbar != null) {
			this.mbar.setVisible(visible);
		}

		AbstractApplication app = (AbstractApplication) this.getApplication();

		// getName may be null for a name-only bar, which equalsIgnoreCase treats as no match. Only
		// the bar named menu bar, in any letter case, drives the ribbon panel.
		if ("menu bar".equalsIgnoreCase(this.getName())
				&& app.isRibbonView()) {
			app.setRibbonPanelVisible(visible);
		}

	}

	public int getWidth() {
		return ((Integer) invoke(this, "getWidthImpl", null, null)).intValue();
	}

	public int getWidthImpl() {
		writeLog("CommandBar::getWidth");
		return 0;
	}

	public void setWidth(int width) {
		invoke(this, "setWidthImpl", new Class[] { int.class },
				new Object[] { width });
	}

	public void setWidthImpl(int width) {
		writeLog("CommandBar::setWidth(" + width + ")");
	}

	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		writeLog("CommandBar::delete");

		if (mbar == null) {
			return;
		}

		AbstractApplication app = (AbstractApplication) this.getApplication();

		// In ribbon view, items this bar contributed to the ribbon group found by its fixed title
		// under the fixed-title tab are removed first. They are matched by item id, so the ribbon
		// stops showing them.
		if (app.isRibbonView()) {
			RibbonTab tab = app.getRibbonView().getTabs().getTab("加载项");
			if (tab != null) {
				CommandBarControlInfo[] controls = mbar.getPeer().getItems();
				if (controls != null && controls.length != 0) {
					RibbonGroup group = tab.getGroups().getGroup("自定义工具栏");
					if (group != null) {
						MenuItemList controlList = (MenuItemList) group.getControls()
								.getMCommandBarControls();
						CommandBarControlInfo item = null;
						// Ids absent from the group are skipped; each match found is removed with
						// removeItem.
						for (int i = 0; i < controls.length; i++) {
							if ((item = controlList.findItemById(controls[i]
									.getItemId())) != null) {
								item.removeItem();
							}
						}
					}
				}
			}
		}

		// The Entry is released in every case that passes the null check, including outside ribbon
		// view or when the tab or group is absent.
		this.mbar.release();
	}

	public void reset() {
		invoke(this, "resetImpl", null, null);
	}

	public void resetImpl() {
		writeLog("CommandBar::reset");

		if (mbar == null) {
			return;
		}
		this.mbar.reset();

		// Only the bar named menu bar, compared case-insensitively, also resets the ribbon group
		// found by its fixed title; other bars reset just the Entry.
		boolean reset = getName().equalsIgnoreCase("menu bar");

		AbstractApplication app = (AbstractApplication) this.getApplication();

		if (app.isRibbonView() && reset) {
			RibbonTab tab = app.getRibbonView().getTabs().getTab("加载项");
			if (tab != null) {
				RibbonGroup group = tab.getGroups().getGroup("菜单命名");
				if (group != null)
					group.reset();
			}
		}
	}

	public CommandBarControl findControl(Object type, Object id, Object tag,
			Object visible, Object recursive) {
		return (CommandBarControl) invoke(this, "findControlImpl",
				new Class[] { Object.class, Object.class, Object.class,
						Object.class, Object.class }, new Object[] { type, id,
						tag, visible, recursive });
	}

	public CommandBarControl findControlImpl(Object type, Object id, Object tag,
			Object visible, Object recursive) {
		writeLog("CommandBar::findControl(" + type + "," + id + "," + tag
				+ "," + visible + "," + recursive + ")");

		// Missing or non-numeric type and id become Integer.MAX_VALUE, and missing or non-Boolean
		// visible and recursive flags become false, before any search.
		int ltype = type instanceof Number ? ((Number) type).intValue()
				: Integer.MAX_VALUE;

		int lid = id instanceof Number ? ((Number) id).intValue()
				: Integer.MAX_VALUE;

		boolean lvisible = visible instanceof Boolean ? ((Boolean) visible)
				.booleanValue() : false;

		boolean lrecursive = recursive instanceof Boolean ? ((Boolean) recursive)
				.booleanValue(): false;
		

		if (mbar == null) {
			return null;
		}
		// A null or empty tag means search by id: the script's id is translated for this
		// application type before the Entry's findItem runs. Any other tag is matched by prefix
		// through findControlByVBA, and both results are wrapped by createCommandBarControl.
		if (tag == null || "".equals(tag)) {
			// by id
			CommandBarControlInfo info = this.mbar.findItem(
					ltype,
					ConstantsTransferToolKit.getToolKit()
							.transferMSMenuID(getAppType(),
							lid),
					tag, lvisible, lrecursive);
			return getControls().createCommandBarControl(info);
		} else {
			CommandBarControlInfo cinfo = findControlByVBA(tag);
			return getControls().createCommandBarControl(cinfo);

		}
	}

	public void showPopup(Object x, Object y) {
		invoke(this, "showPopupImpl", new Class[] { Object.class, Object.class },
				new Object[] { x, y });
	}

	public void showPopupImpl(Object x, Object y) {
		writeLog("CommandBar::showPopup(" + x + "," + y + ")");

		// Non-numeric coordinates are passed on as Integer.MAX_VALUE; a name-only bar shows
		// nothing.
		int ix = x instanceof Number ? ((Number) x).intValue()
				: Integer.MAX_VALUE;

		int iy = y instanceof Number ? ((Number) y).intValue()
				: Integer.MAX_VALUE;

		if (this.mbar != null) {
			this.mbar.showPopup(ix, iy);
		}
	}

	@Override
	public String toString() {
		return ((String) (invoke(this, "toStringImpl", null, null)));
	}

	public String toStringImpl() {
		// Delegates to getName through invoke, so the bar's text form is its reported name.
		return getName();
	}

	/**
	 * Walks this bar's top-level items in order, descending depth-first into each, and stops at
	 * the first match; a null tag finds nothing.
	 */
	private CommandBarControlInfo findControlByVBA(Object tag) {
		if (tag == null) {
			return null;
		}
		Object cout = null;
		CommandBarControlInfo[] controls = getControls()
				.getMCommandBarControls().getItems();

		for (int i = 0; i < controls.length; i++) {

			// controls of kind -22 are not searched
			if (controls[i].getKind() == -22) {
				continue;
			}
			cout = findControlByVBA(controls[i], tag);
			if (cout != null) {

				break;
			}
		}
		return (CommandBarControlInfo) cout;
	}

	private CommandBarControlInfo findControlByVBA(
			CommandBarControlInfo controlBar, Object tag) {
		if (tag == null) {
			return null;
		}

		// The tag must be a String, since other types throw ClassCastException. Because only the
		// control's text is lower-cased, the tag must itself be lower case: tag "save" matches
		// text "Save As", while "Save" matches nothing.
		String st = (String) tag;
		String comand = controlBar.getTag();
		Object result = null;

		// Controls without a tag are matched on their text2 value instead.
		if (comand == null) {
			comand = controlBar.getText2();
		}

		if (comand != null && comand.toLowerCase().startsWith(st)) {

			return controlBar;
		}
		// A leaf that does not match ends this branch with null; otherwise children are tried in
		// order until one matches.
		CommandBarControlInfo[] controls = controlBar.getControls().getItems();
		if (controls == null || controls.length == 0) {

			return null;
		}
		for (int i = 0; i < controls.length; i++) {

			result = findControlByVBA(controls[i], tag);
			if (result != null) {
				break;
			}
		}

		return (CommandBarControlInfo) result;
	}

	/**
	 * Public and not routed through invoke: walks the wrapped controls from getAllControls
	 * depth-first and returns the first match from findControlByYozo, or null.
	 */
	public CommandBarControl findControl(Object tag) {
		if (tag == null) {
			return null;
		}

		Object cout = null;
		CommandBarControl[] controls = getControls().getAllControls();

		for (int i = 0; i < controls.length; i++) {
			cout = findControlByYozo(controls[i], tag);
			if (cout != null) {
				break;
			}
		}

		return (CommandBarControl) cout;
	}

	private CommandBarControl findControlByYozo(CommandBarControl control,
			Object tag) {

		if (tag instanceof String) {
			// String tags match when both sides are equal after processText(…, 7) and
			// lower-casing. This is whole-text equality, unlike the prefix match in
			// findControlByVBA.
			String text = EBeanUtilities.processText((String) tag, 7);
			if (EBeanUtilities
					.processText(control.getMCommandBarControl().getText2(), 7)
					.toLowerCase().equals(
							text.toLowerCase())) {
				return control;
			}
		} else if (tag instanceof Integer) {

			int mtag = ((Integer) tag).intValue();
			int id = control.getMCommandBarControl().getId();

			// Integer tags are compared with the id's low 16 bits, read unsigned and signed. Id
			// 0x1FFFF gives 65535 as char and -1 as short, so tags 65535 and -1 both match it.
			if (mtag == (char) id || mtag == (short) id) {

				return control;
			}
		}

		// A tag that is neither String nor Integer never matches at any level, so the walk ends
		// with null.
		CommandBarControl[] controls = control.getControls().getAllControls();

		if (controls == null || controls.length == 0) {
			return null;
		}

		Object result = null;
		for (int i = 0; i < controls.length; i++) {
			result = findControlByYozo(controls[i], tag);
			if (result != null) {
				break;
			}
		}

		return (CommandBarControl) result;
	}

	/**
	 * Not routed through invoke and has no null check: valid only for bars built from an Entry
	 * that is a ButtonItem.
	 */
	public String getText(){
		return ((ButtonItem) this.mbar).getLabel();
	}
}
