package emo.ebeans;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;

/**
 * A group of toggles (radio or toggle buttons) of which one is selected: selecting one
 * deselects the others and tells the listeners its index. The arrow keys move within the
 * group (checkKey), by rows when the mode gives a column count; a double click on a button
 * of the group presses the group's button (OK, say).
 */
public class EButtonGroup implements ActionListener {

	/** The buttons, in index order. */
	public AbstractButton[] buttons;
	/** The index of the button the arrow keys are at. */
	protected int focus;

	private int selectIndex = -1;
	private int mode;
	private Object dialog;
	private AbstractButton doubleClickButton;
	private final ArrayList<EButtonGroupListener> listeners = new ArrayList<EButtonGroupListener>();
	private MouseAdapter doubleClick;

	public EButtonGroup() {
		buttons = new AbstractButton[0];
	}

	/**
	 * @param dialog the window (or a component in it) the buttons' mnemonics register with
	 * @param listener told of each selection; may be null
	 */
	public EButtonGroup(AbstractButton[] buttons, Object dialog, EButtonGroupListener listener) {
		this(buttons, dialog, null, listener);
	}

	/**
	 * @param button pressed by a double click on a button of the group; may be null
	 */
	public EButtonGroup(AbstractButton[] buttons, Object dialog, AbstractButton button, EButtonGroupListener listener) {
		this.buttons = new AbstractButton[0];
		this.dialog = dialog;
		this.doubleClickButton = button;
		if (listener != null) {
			listeners.add(listener);
		}
		for (AbstractButton b : buttons) {
			add(b);
		}
	}

	/**
	 * An empty group whose buttons come by add.
	 * @param mode the column count the arrow keys move by (0 or 1: one line)
	 */
	public EButtonGroup(int mode, Object dialog, AbstractButton button, EButtonGroupListener listener) {
		this(new AbstractButton[0], dialog, button, listener);
		this.mode = mode;
	}

	/**
	 * Adds the button at the end; a selected one becomes the group's selection.
	 */
	public void add(AbstractButton b) {
		if (b == null) {
			return;
		}
		AbstractButton[] n = new AbstractButton[buttons.length + 1];
		System.arraycopy(buttons, 0, n, 0, buttons.length);
		n[buttons.length] = b;
		buttons = n;
		if (b instanceof Groupable) {
			((Groupable) b).setGroup(this, dialog);
		}
		b.addActionListener(this);
		if (doubleClickButton != null) {
			if (doubleClick == null) {
				doubleClick = new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if (e.getClickCount() == 2 && EBeanUtilities.isLeftButton(e) && doubleClickButton != null
								&& doubleClickButton.isEnabled() && ((Component) e.getSource()).isEnabled()) {
							doubleClickButton.doClick(0);
						}
					}
				};
			}
			b.addMouseListener(doubleClick);
		}
		if (b.isSelected()) {
			setSelectIndex(buttons.length - 1);
		}
	}

	public int getButtonCount() {
		return buttons.length;
	}

	/**
	 * The index of the selected button, -1 for none.
	 */
	public int getSelectIndex() {
		return selectIndex;
	}

	/**
	 * Selects the button at the index (none for an index out of range) without telling the
	 * listeners.
	 */
	public void setSelectIndex(int index) {
		applySelect(index);
	}

	private void applySelect(int index) {
		selectIndex = index >= 0 && index < buttons.length ? index : -1;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setSelected(i == selectIndex);
		}
		if (selectIndex >= 0) {
			focus = selectIndex;
		}
	}

	/**
	 * The column count the arrow keys move by.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setEnabled(boolean enabled) {
		for (AbstractButton b : buttons) {
			b.setEnabled(enabled);
		}
	}

	public void addEButtonGroupListener(EButtonGroupListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeEButtonGroupListener(EButtonGroupListener l) {
		listeners.remove(l);
	}

	/**
	 * A button of the group was pressed: it becomes the selection, and the listeners hear of
	 * it.
	 */
	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == e.getSource()) {
				select(i);
				return;
			}
		}
	}

	private void select(int index) {
		setSelectIndex(index);
		for (EButtonGroupListener l : new ArrayList<EButtonGroupListener>(listeners)) {
			l.selected(this, index);
		}
	}

	/**
	 * Updates the group's current or selected button.
	 * @param button the button meant when index is -2
	 * @param index the index of the button the flags act on, -2 for button's own
	 * @param selected the index to select (flag 32)
	 * @param flags 2: only make the button the current one (where the arrow keys start);
	 *        32: select the index selected; 1: tell the listeners too
	 */
	public void updateIndex(AbstractButton button, int index, int selected, int flags) {
		if (index == -2) {
			index = -1;
			for (int i = 0; i < buttons.length; i++) {
				if (buttons[i] == button) {
					index = i;
				}
			}
		}
		if ((flags & 2) != 0) {
			if (index >= 0) {
				focus = index;
			}
			return;
		}
		if ((flags & 32) != 0) {
			applySelect(selected);
			if ((flags & 1) != 0 && selectIndex >= 0) {
				for (EButtonGroupListener l : new ArrayList<EButtonGroupListener>(listeners)) {
					l.selected(this, selectIndex);
				}
			}
		}
	}

	/**
	 * An arrow key: moves the focus to the next enabled button that way, selecting it where
	 * buttons select on focus (radio buttons).
	 */
	public void checkKey(int keyCode) {
		int n = buttons.length;
		if (n == 0) {
			return;
		}
		int step;
		int cols = mode > 1 ? mode : 0;
		switch (keyCode) {
			case KeyEvent.VK_UP:
				step = cols > 0 ? -cols : -1;
				break;
			case KeyEvent.VK_DOWN:
				step = cols > 0 ? cols : 1;
				break;
			case KeyEvent.VK_LEFT:
				step = -1;
				break;
			case KeyEvent.VK_RIGHT:
				step = 1;
				break;
			default:
				return;
		}
		int i = focus;
		for (int k = 0; k < n; k++) {
			i = ((i + step) % n + n) % n;
			AbstractButton b = buttons[i];
			if (b.isEnabled() && b.isVisible()) {
				focus = i;
				b.requestFocusInWindow();
				if (!(b instanceof Groupable) || ((Groupable) b).isSelectedFocus()) {
					if (i != selectIndex) {
						select(i);
					}
				}
				return;
			}
		}
	}

	/**
	 * Drops the buttons and listeners.
	 */
	public void clearReference() {
		AbstractButton[] old = buttons;
		buttons = new AbstractButton[0];
		for (AbstractButton b : old) {
			b.removeActionListener(this);
			if (doubleClick != null) {
				b.removeMouseListener(doubleClick);
			}
		}
		listeners.clear();
		dialog = null;
		doubleClickButton = null;
	}
}
