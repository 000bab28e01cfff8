package emo.ebeans;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import emo.ebeans.data.MenuItemData;

/**
 * A command of the menus and tool bars with the state its controls show: enabled, selected,
 * a selected index (of a gallery or list) and a state index, and numbered properties. The
 * controls registered by addListener follow the state; pressing one performs the command
 * (perform), which tells the listener.
 */
public class EAction extends AbstractAction {

	/**
	 * Status bits: the command is enabled while none is set; 1 is set by setEnabled(false), the
	 * others by whoever disables the command for its own reason (ActionManager.setEnabledState).
	 */
	public int status;
	/** The command's kind bits. */
	public int flag;
	/** Told when the command is performed (an ActionListener), or null. */
	public Object listener;

	private int actionType;
	/** The selected entry of a gallery or list; for a toggle 1 selected, 0 not. */
	protected int selectedIndex = -1;
	private int stateIndex, stateValue;
	private final ArrayList<Object> controls = new ArrayList<Object>();
	private HashMap<Long, Object> properties;

	public EAction() {
	}

	/**
	 * @param actionType the command's id
	 * @param style its kind bits (flag)
	 */
	public EAction(int actionType, int style) {
		this.actionType = actionType;
		this.flag = style;
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		EMenuItem item = src instanceof EMenuItem ? (EMenuItem) src : null;
		MenuItemData data = item != null ? item.menuData : null;
		if (item != null) {
			orderSet(item.order);
		}
		perform(actionType, 0, item, data, item == null ? 0 : item.order, e.getModifiers());
	}

	/**
	 * Told the order of the menu item that is about to perform the command, before perform;
	 * a command whose items of some order change its host's state reacts here. The base
	 * command keeps no state by order.
	 */
	protected void orderSet(int order) {
	}

	/**
	 * Performs the command from a menu item.
	 * @param id the command's id
	 * @param opType what was done (0 pressed)
	 * @param parentItem the item pressed, or null
	 * @param item its data, or null
	 * @param subID the place of the item
	 * @param stateFlag the modifiers of the event
	 */
	public void perform(int id, int opType, EMenuItem parentItem, MenuItemData item, int subID, int stateFlag) {
		perform(id, subID, parentItem, stateFlag);
	}

	/**
	 * Performs the command: tells the listener, with the id as the event id and the sub id as
	 * the command text.
	 */
	public void perform(int id, int subID, Object source, int stateFlag) {
		if (!isEnabled()) {
			return;
		}
		if (listener instanceof ActionListener) {
			((ActionListener) listener).actionPerformed(new ActionEvent(source != null ? source : this, id,
					String.valueOf(subID), stateFlag));
		}
	}

	/**
	 * The data of the menu the command fills (menuID), entry index; null where it fills none.
	 */
	protected Object getMenuData(int menuID, int index, int flag) {
		return null;
	}

	public boolean isEnabled() {
		return status == 0;
	}

	public void setEnabled(boolean enabled) {
		setEnabled(enabled ? ~1 : 1);
	}

	/**
	 * Sets status bits (v >= 0, an OR of the bits) or clears them (v < 0, an AND mask), and
	 * tells the controls when the command turns enabled or disabled.
	 */
	public void setEnabled(int v) {
		boolean old = isEnabled();
		status = v < 0 ? status & v : status | v;
		boolean now = isEnabled();
		if (old != now) {
			firePropertyChange("enabled", old, now);
		}
		update();
	}

	public boolean isActionSelected() {
		return selectedIndex > 0;
	}

	public void setSelected(boolean selected) {
		boolean old = isActionSelected();
		selectedIndex = selected ? 1 : 0;
		firePropertyChange("selected", old, selected);
		update();
	}

	/**
	 * Selects (or not) the entry at the index of a gallery command.
	 */
	public void setSelected(int index, boolean selected) {
		if (selected) {
			setSelectedIndex(index);
		} else if (selectedIndex == index) {
			setSelectedIndex(-1);
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		int old = selectedIndex;
		selectedIndex = index;
		firePropertyChange("selectedIndex", old, index);
		update();
	}

	/**
	 * Sets the state at the index (which of several states of the command shows) to the value.
	 */
	public void setStateIndex(int index, int value) {
		stateIndex = index;
		stateValue = value;
		firePropertyChange("stateIndex", null, index);
	}

	public int getStateIndex() {
		return stateIndex;
	}

	public int getStateValue() {
		return stateValue;
	}

	/**
	 * Whether the status has all the bits.
	 */
	public boolean checkStatus(int bits) {
		return (status & bits) == bits;
	}

	/**
	 * Sets property key of the command's entry index to the value (null removes it).
	 */
	public void setProperty(int key, int index, Object value) {
		if (properties == null) {
			properties = new HashMap<Long, Object>();
		}
		long k = ((long) key << 32) | (index & 0xffffffffL);
		Object old = value == null ? properties.remove(k) : properties.put(k, value);
		firePropertyChange("property" + key, old, value);
	}

	public Object getProperty(int key, int index) {
		return properties == null ? null : properties.get(((long) key << 32) | (index & 0xffffffffL));
	}

	/**
	 * The property key of the command itself (entry 0).
	 */
	public Object getProperty(int key) {
		return getProperty(key, 0);
	}

	/**
	 * A control that shows the command's state: it is enabled, and a toggle selected, with
	 * the command; a property change listener hears each change.
	 */
	public void addListener(Object control) {
		if (control == null || controls.contains(control)) {
			return;
		}
		controls.add(control);
		if (control instanceof PropertyChangeListener) {
			addPropertyChangeListener((PropertyChangeListener) control);
		}
		update(control);
	}

	public void removeListener(Object control) {
		controls.remove(control);
		if (control instanceof PropertyChangeListener) {
			removePropertyChangeListener((PropertyChangeListener) control);
		}
	}

	private void update() {
		for (Object c : controls.toArray()) {
			update(c);
		}
	}

	private void update(Object c) {
		if (c instanceof Component) {
			((Component) c).setEnabled(isEnabled());
		}
		if (c instanceof JComboBox) {
			JComboBox b = (JComboBox) c;
			if (selectedIndex < b.getItemCount() && b.getSelectedIndex() != selectedIndex) {
				b.setSelectedIndex(selectedIndex);
			}
		} else if (c instanceof AbstractButton && (((AbstractButton) c).getModel() instanceof javax.swing.JToggleButton.ToggleButtonModel
				|| c instanceof EMenuItem && (((EMenuItem) c).masks & EMenuItem.CHECK) != 0)) {
			((AbstractButton) c).setSelected(isActionSelected());
		}
	}
}
