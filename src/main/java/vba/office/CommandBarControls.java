package vba.office;

import app.ui.commandbar.CommandBarControlInfo;
import app.ui.commandbar.ItemProvider;
import emo.ebeans.EBeanUtilities;

import vba.office.ribbon.RibbonControl;
import vba.office.ribbon.RibbonGroup;
import vba.office.ribbon.RibbonTab;

/**
 * The controls of a command bar or of a popup control, numbered from 1. A bar known only by its
 * name has none.
 */
public class CommandBarControls extends OfficeBaseImpl {

	/**
	 * The items of the bar, or null for a bar known only by its name.
	 */
	private final ItemProvider mControls;

	public CommandBarControls(Object application, Object parent) {
		this(application, parent, null);
	}

	public CommandBarControls(Object application, Object parent, ItemProvider controls) {
		super(application, parent);
		this.mControls = controls;
	}

	public ItemProvider getMCommandBarControls() {
		return mControls;
	}

	public int getCount() {
		writeLog("CommandBarControls::getCount");
		return mControls == null ? 0 : mControls.getCount();
	}

	/**
	 * @param key the control's number (from 1) or its caption
	 * @return the control, or null when there is none such
	 */
	public CommandBarControl getItem(Object key) {
		writeLog("CommandBarControls::getItem(" + key + ")");
		if (mControls == null) {
			return null;
		}
		CommandBarControlInfo control = null;
		if (key instanceof Number) {
			int index = ((Number) key).intValue();
			if (index >= 1 && index <= mControls.getCount()) {
				control = mControls.getControl(index - 1);
			}
		} else if (key instanceof String) {
			String name = EBeanUtilities.processText((String) key, 7).toLowerCase();
			CommandBarControlInfo[] all = mControls.getItems();
			for (int i = 0; all != null && i < all.length && control == null; i++) {
				if (EBeanUtilities.processText(all[i].getDisplayText(), 7).toLowerCase().equals(name)) {
					control = all[i];
				}
			}
		}
		return createCommandBarControl(control);
	}

	/**
	 * @param name a control's caption, its '&' ignored
	 * @return the number (from 0) of the first control with that caption, or -1 when there is none
	 */
	public int getIndexByName(String name) {
		CommandBarControlInfo[] all = mControls == null ? null : mControls.getItems();
		String key = EBeanUtilities.processText(name, 7).toLowerCase();
		for (int i = 0; all != null && i < all.length; i++) {
			if (EBeanUtilities.processText(all[i].getDisplayText(), 7).toLowerCase().equals(key)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @param id a control's own id, as the bar holds it (not the macro id that getId answers)
	 * @return the first control with that id, or null when there is none
	 */
	public CommandBarControl getControlByYozoID(int id) {
		CommandBarControlInfo[] all = mControls == null ? null : mControls.getItems();
		for (int i = 0; all != null && i < all.length; i++) {
			if (all[i].getId() == id) {
				return createCommandBarControl(all[i]);
			}
		}
		return null;
	}

	public CommandBarControl[] getAllControls() {
		CommandBarControlInfo[] all = mControls == null ? null : mControls.getItems();
		if (all == null) {
			return new CommandBarControl[0];
		}
		CommandBarControl[] controls = new CommandBarControl[all.length];
		for (int i = 0; i < all.length; i++) {
			controls[i] = createCommandBarControl(all[i]);
		}
		return controls;
	}

	/**
	 * Method Add: a control of the type (1 a button, 10 a popup) with no caption yet, put before
	 * the control numbered before (null for the end).
	 */
	public CommandBarControl add(int type, int id, Object parameter, Object before, Object temporary) {
		return add2(type, id, parameter, before, temporary, 0, null, null);
	}

	/**
	 * Adds a control: type 1 a button, 10 a popup. before is the number of the control to put it
	 * before (null for the end); onAction names the macro the control runs.
	 * @return the new control, or null when the bar can't take one
	 */
	public CommandBarControl add2(int type, int id, Object parameter, Object before, Object temporary,
			int subType, String caption, String onAction) {
		writeLog("CommandBarControls::add(" + type + "," + id + "," + before + "," + caption + ")");
		if (mControls == null) {
			return null;
		}
		int position = before instanceof Number ? (((Number) before).intValue() - 1) | 0x10000000 : -1;
		CommandBarControlInfo info = mControls.addControl(position, type, subType, caption,
				Boolean.TRUE.equals(temporary));
		CommandBarControl control = createCommandBarControl(info);
		if (control != null && onAction != null) {
			control.setOnAction(onAction);
		}
		return control;
	}

	/**
	 * Wraps an item of the bar: a popup for an item with children, a button otherwise.
	 */
	public CommandBarControl createCommandBarControl(CommandBarControlInfo info) {
		if (info == null) {
			return null;
		}
		if (info.getChildren() != null) {
			return new CommandBarPopup(getApplication(), getParent(), info);
		}
		return new CommandBarButton(getApplication(), getParent(), info);
	}

	/**
	 * In the ribbon view the controls of the custom bars are shown again in the custom toolbar
	 * group of the add-ins tab.
	 * @return the ribbon's copy of the control, or null outside the ribbon view or when there is
	 *         none
	 */
	public RibbonControl getRibbonControl(CommandBarControl control) {
		AbstractApplication app = (AbstractApplication) getApplication();
		if (!app.isRibbonView()) {
			return null;
		}
		RibbonTab tab = app.getRibbonView().getTabs().getTab("加载项");
		RibbonGroup group = tab == null ? null : tab.getGroups().getGroup("自定义工具栏");
		if (group == null) {
			return null;
		}
		RibbonControl[] copies = group.getControls().getAllControls();
		for (int i = 0; i < copies.length; i++) {
			if (copies[i] != null && copies[i].getID() == control.getId()) {
				return copies[i];
			}
		}
		return null;
	}
}
