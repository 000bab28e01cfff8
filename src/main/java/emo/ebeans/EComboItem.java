package emo.ebeans;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;

/**
 * A combo box as a tool bar item: it shows the selected entry of its data (or an editor to type
 * in, when editorFlag asks for one) and drops down a list of the entries.
 */
public class EComboItem extends EButtonMenu {

	/** editorFlag bit: the item has an editor to type in. */
	public static final int EDITABLE = 0x1000000;

	/** The entries. */
	public Object[] data;
	/** The drop-down list, while it shows. */
	public EList list;
	/** The action the item belongs to, or null. */
	public EAction action;
	/** The editor, once loaded. */
	public EComboItem$Editor editor;
	public int editorFlag;
	public boolean enableFlag = true;
	/** Whether the item is in a menu (its keys go to the menu). */
	public boolean isMenu;
	public int textWidth;
	public int iconWidth;
	/** The label item shown before it, or null. */
	public EMenuItem labelItem;

	private int selected = -1;
	private boolean choosing;
	private String text;

	/**
	 * @param icon shown before the text, or null
	 * @param data the entries
	 * @param text the text shown before one is selected, or null
	 * @param editorFlag EDITABLE for an item to type in
	 * @param width its width (0: the widest entry's)
	 * @param height its height (0: the preferred)
	 */
	public EComboItem(Icon icon, Object[] data, String text, int editorFlag, int width, int height) {
		super(0);
		this.data = data == null ? new Object[0] : data;
		this.editorFlag = editorFlag;
		this.text = text;
		setIcon(icon);
		iconWidth = icon == null ? 0 : icon.getIconWidth();
		textWidth = width > 0 ? width - iconWidth : EBeanUtilities.getTextWidth(this.data, getFont(), 0, 0) + UIConstants.DPIAdjust(20);
		if (width > 0 || height > 0) {
			Dimension d = super.getPreferredSize();
			setPreferredSize(new Dimension(width > 0 ? width : d.width, height > 0 ? height : d.height));
		}
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == EComboItem.this && !choosing) {
					showList(list == null || !list.isShowing());
				}
			}
		});
		setSelectedItem(text);
	}

	public Object[] getData(int kind) {
		return data;
	}

	public boolean isMenu() {
		return isMenu || super.isMenu();
	}

	public Object getSelectedItem() {
		return selected >= 0 && selected < data.length ? data[selected] : text;
	}

	public String getText() {
		if (editor != null) {
			return editor.getText();
		}
		Object o = getSelectedItem();
		return o == null ? "" : o.toString();
	}

	public void setText(String text) {
		this.text = text;
		if (editor != null) {
			editor.setText(text);
		}
		super.setText(text);
	}

	/**
	 * The index of the entry with the text (case ignored), -1 for none.
	 */
	public int getIndex(String text) {
		for (int i = 0; text != null && i < data.length; i++) {
			if (data[i] != null && text.equalsIgnoreCase(data[i].toString())) {
				return i;
			}
		}
		return -1;
	}

	public void setSelectedItem(String text) {
		int i = getIndex(text);
		if (i >= 0) {
			setSelectedItem(i);
		} else {
			selected = -1;
			super.setText(text);
		}
	}

	public void setSelectedItem(int index) {
		selected = index >= 0 && index < data.length ? index : -1;
		String t = selected < 0 ? text : String.valueOf(data[selected]);
		super.setText(t);
		if (editor != null) {
			editor.setText(t);
		}
		if (list != null && selected >= 0) {
			list.setSelectedIndex(selected);
			list.ensureIndexIsVisible(selected);
		}
	}

	/**
	 * The entry that begins with the text (case ignored): its index in the high 16 bits, the
	 * length of the text in the low ones; -1 and 0 when none does.
	 */
	public int getMaybe(String text) {
		String t = text == null ? "" : text.toLowerCase();
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null && data[i].toString().toLowerCase().startsWith(t)) {
				return (i << 16) | (char) t.length();
			}
		}
		return (-1 << 16);
	}

	/**
	 * Marks the entry in the list (a match of length characters), without taking it.
	 */
	public void setList(int index, short length) {
		if (list != null) {
			if (index >= 0 && index < data.length) {
				list.setSelectedIndex(index);
				list.ensureIndexIsVisible(index);
			} else {
				list.clearSelection();
			}
		}
	}

	/**
	 * The entry a list key leads to: up and down step, page keys jump, Enter takes the marked
	 * one; -2 for a key that is not a list key.
	 */
	public int checkListKey(int key, int matchType, String text) {
		int cur = list != null && list.getSelectedIndex() >= 0 ? list.getSelectedIndex() : selected;
		switch (key) {
			case KeyEvent.VK_UP:
				return Math.max(0, cur - 1);
			case KeyEvent.VK_DOWN:
				return Math.min(data.length - 1, cur + 1);
			case KeyEvent.VK_PAGE_UP:
				return Math.max(0, cur - 8);
			case KeyEvent.VK_PAGE_DOWN:
				return Math.min(data.length - 1, cur + 8);
			case KeyEvent.VK_ENTER:
				if (cur < 0) {
					cur = getIndex(text);
				}
				showList(false);
				if (cur >= 0) {
					setSelectedItem(cur);
				}
				fireChosen();
				return -1;
			case KeyEvent.VK_ESCAPE:
				showList(false);
				return -1;
			default:
				return -2;
		}
	}

	/**
	 * A key the editor hands on while the item stands in a menu: the menu's own key handling
	 * (moving to the next item, closing the menu).
	 */
	protected void processKeyEvent(KeyEvent e) {
		super.processKeyEvent(e);
	}

	/**
	 * Tab out of the editor: takes what was typed and moves the focus on (back with Shift).
	 */
	public void exitAndMove(KeyEvent e) {
		showList(false);
		int i = getIndex(getText());
		if (i >= 0) {
			selected = i;
		}
		if (e.isShiftDown()) {
			transferFocusBackward();
		} else {
			transferFocus();
		}
	}

	/**
	 * Selects the next (step above 0) or previous entry.
	 */
	public void scroll(int step) {
		if (data.length == 0) {
			return;
		}
		int i = selected < 0 ? (step > 0 ? 0 : data.length - 1) : Math.max(0, Math.min(data.length - 1, selected + step));
		setSelectedItem(i);
	}

	/**
	 * Makes the editor, for an item that can be typed in.
	 */
	public void loadEditor() {
		if (editor == null && (editorFlag & EDITABLE) != 0) {
			editor = new EComboItem$Editor(this, getText(), Math.max(1, textWidth), getHeight(), 0);
			add(editor);
			editor.setBounds(iconWidth, 0, Math.max(1, textWidth), getHeight());
		}
		if (editor != null) {
			editor.requestFocus();
		}
	}

	public void setSelectionStart(int start) {
		if (editor != null) {
			editor.setSelectionStart(start);
		}
	}

	public void selectAll() {
		if (editor != null) {
			editor.selectAll();
		}
	}

	public void requestFocus() {
		if (editor != null) {
			editor.requestFocus();
		} else {
			super.requestFocus();
		}
	}

	/**
	 * Shows the drop-down list of the entries under the item, or hides it.
	 */
	public void showList(boolean show) {
		EPopupMenu p = getPopupMenu();
		if (!show) {
			p.setVisible(false);
			return;
		}
		if (list == null) {
			list = new EList(data, Math.max(getWidth(), textWidth + iconWidth), UIConstants.DPIAdjust(160), true);
			list.disableDoubleClick();
			list.addListSelectionListener(e -> {
				if (!e.getValueIsAdjusting() && list.getSelectedIndex() >= 0 && list.isShowing()) {
					setSelectedItem(list.getSelectedIndex());
					p.setVisible(false);
					fireChosen();
				}
			});
			p.add(list.getPane());
		}
		if (isShowing()) {
			p.show(this, 0, getHeight());
		}
	}

	/**
	 * Tells the listeners an entry was chosen.
	 */
	private void fireChosen() {
		choosing = true;
		try {
			fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText()));
		} finally {
			choosing = false;
		}
	}

	/**
	 * Draws a value that is not text (an icon) in the box x, y, w, h, centred in its height.
	 * @return whether it drew the value; false leaves it to be drawn as text
	 */
	public boolean paint(Graphics g, Object value, int x, int y, int w, int h) {
		if (!(value instanceof Icon)) {
			return false;
		}
		Icon icon = (Icon) value;
		Graphics g2 = g.create(x, y, w, h);
		try {
			icon.paintIcon(this, g2, 0, (h - icon.getIconHeight()) / 2);
		} finally {
			g2.dispose();
		}
		return true;
	}

	public boolean isPopupMenuVisible() {
		return popupMenu != null && popupMenu.isVisible();
	}
}
