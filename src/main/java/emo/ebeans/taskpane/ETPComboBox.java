package emo.ebeans.taskpane;

import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.DefaultComboBoxModel;

import emo.ebeans.EComboBox;

/**
 * Combo box of the task pane: its entries can be replaced at once (setData), a separator entry
 * is a null entry, and one action listener hears it.
 */
public class ETPComboBox extends EComboBox {

	private ActionListener listener;
	private boolean popup = true;
	private final HashMap<Integer, String> properties = new HashMap<Integer, String>();

	public ETPComboBox(Object[] items) {
		super(items == null ? new Object[0] : items, 0);
	}

	/**
	 * The index of the entry (or of the entry with the text), -1 for none.
	 */
	public int getIndex(Object item) {
		for (int i = 0; i < getItemCount(); i++) {
			Object o = getItemAt(i);
			if (o != null && (o.equals(item) || item instanceof String && o.toString().equals(item))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces the entries.
	 */
	public void setData(Object[] items) {
		setModel(new DefaultComboBoxModel(items == null ? new Object[0] : items));
	}

	public Object getItem(int index) {
		return index >= 0 && index < getItemCount() ? getItemAt(index) : null;
	}

	/**
	 * Adds a separator: a null entry the list shows as a line.
	 */
	public void addSeparator() {
		((DefaultComboBoxModel) getModel()).addElement(null);
	}

	/**
	 * Whether pressing the box drops its list down.
	 */
	public void setPopup(boolean popup) {
		this.popup = popup;
		if (!popup) {
			setPopupVisible(false);
		}
	}

	public void setPopupVisible(boolean visible) {
		super.setPopupVisible(visible && popup);
	}

	/**
	 * Selects the entry with the text; in an editable box the text is typed in otherwise.
	 */
	public void setText(String text) {
		int i = getIndex(text);
		if (i >= 0) {
			setSelectedIndex(i);
		} else if (isEditable()) {
			getEditor().setItem(text);
		} else {
			setSelectedIndex(-1);
		}
	}

	/**
	 * The one listener told of choices, in place of the one before.
	 */
	public void setActionListener(ActionListener l) {
		if (listener != null) {
			removeActionListener(listener);
		}
		listener = l;
		if (l != null) {
			addActionListener(l);
		}
	}

	public void setProperty(int key, String value) {
		properties.put(key, value);
		if (key == 0) {
			setToolTipText(value);
		}
	}

	public String getProperty(int key) {
		return properties.get(key);
	}
}
