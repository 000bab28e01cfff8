package emo.ebeans;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A button that opens a menu of items below it (on its arrow, or wholly when it is a menu).
 * Items added to it go to its popup; the action listener set on it hears each of them.
 */
public class EButtonMenu extends EMenuItem {

	/** The menu of the button, made when the first item comes. */
	public EPopupMenu popupMenu;
	/** Told of every item of the menu that is pressed. */
	public ActionListener popupActionListener;
	public EButtonMenu() {
		super(null, null, 0, 0);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isMenu() && e.getSource() == EButtonMenu.this) {
					if (isPopupMenuVisible()) {
						setPopupMenuVisible(false);
					} else {
						open(0);
					}
				}
			}
		});
	}

	/**
	 * @param type the kind of button (the owner's code for it)
	 */
	public EButtonMenu(int type) {
		this();
		this.type = type;
	}

	public EButtonMenu(String text, int type, int masks, int flag) {
		this(text, null, type, masks, flag);
	}

	/**
	 * @param icons an Icon, or the data of the icons of its states (set by setIcons)
	 */
	public EButtonMenu(String text, Object icons, int type, int masks, int flag) {
		this(type);
		setText(text);
		this.masks = masks;
		this.flag = flag;
		if (icons != null) {
			setIcons(icons);
		}
	}

	/**
	 * A button that shows the component (a gallery, a panel) as its menu.
	 */
	public EButtonMenu(Component content, int type, int masks, int flag, int size) {
		this(type);
		this.masks = masks;
		this.flag = flag;
		preferredMenuSize = size;
		getPopupMenu().add(content);
	}

	/**
	 * Whether the whole button opens the menu (it has no action of its own).
	 */
	public boolean isMenu() {
		return popupMenu != null && getAction() == null && (masks & 0x10) == 0;
	}

	public EPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new EPopupMenu();
			popupMenu.setInvoker(this);
			popupMenu.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					closing();
				}

				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		return popupMenu;
	}

	/**
	 * Called as the button's menu closes: the button no longer shows pressed. Subclasses that
	 * act on the close (drop what the menu was opened for) do so here and call this.
	 */
	protected void closing() {
		getModel().setArmed(false);
		getModel().setPressed(false);
		getModel().setRollover(false);
		repaint();
	}

	public boolean isPopupMenuVisible() {
		return popupMenu != null && popupMenu.isVisible();
	}

	/**
	 * Opens the menu below the button, or closes it.
	 */
	public void setPopupMenuVisible(boolean visible) {
		if (visible) {
			if (isShowing() && getPopupMenu().getComponentCount() > 0) {
				popupMenu.show(this, 0, getHeight());
			}
		} else if (popupMenu != null) {
			popupMenu.setVisible(false);
		}
	}

	/**
	 * Shows the button's menu at (x, y) in the invoker's space, as a context menu.
	 */
	public void show(Component invoker, int x, int y) {
		if (invoker != null && invoker.isShowing() && getPopupMenu().getComponentCount() > 0) {
			popupMenu.show(invoker, x, y);
		}
	}

	/**
	 * Items go to the menu; the action listener of the button hears them.
	 */
	public Component add(Component c) {
		getPopupMenu().add(c);
		if (c instanceof JMenuItem && popupActionListener != null) {
			((JMenuItem) c).addActionListener(popupActionListener);
		}
		return c;
	}

	/**
	 * Adds the components of the array (the items getComponents made of menu data) in order;
	 * entries that are no component are skipped.
	 */
	public void add(Object[] items) {
		if (items == null) {
			return;
		}
		for (Object o : items) {
			if (o instanceof Component) {
				add((Component) o);
			}
		}
	}

	public void addSeparator() {
		getPopupMenu().addSeparator();
	}

	/**
	 * Takes all items out of the menu (they are kept as they are, to be added again).
	 */
	@Override
	public void removeAll() {
		if (popupMenu != null) {
			popupMenu.setVisible(false);
			popupMenu.removeAll();
		}
		super.removeAll();
	}

	/**
	 * Opens the menu below the button; type says how: 0 by the mouse, any other by the keyboard,
	 * which also selects the menu's first item.
	 */
	protected void open(int type) {
		if (!isEnabled()) {
			return;
		}
		setPopupMenuVisible(true);
		if (type != 0 && isPopupMenuVisible()) {
			MenuElement[] items = popupMenu.getSubElements();
			if (items.length > 0) {
				MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] {popupMenu, items[0]});
			}
		}
	}

	/**
	 * Lets go of what the button holds, when its dialog is done with: the items of its menu and
	 * its listeners.
	 */
	public void clearReference() {
		checkRecycle(this);
		for (ActionListener l : getActionListeners()) {
			removeActionListener(l);
		}
		popupActionListener = null;
	}

	/**
	 * Empties the menu of the button so that it can be filled anew: its items (and those of the
	 * panels in it) are recycled (EMenuItem.recycle).
	 */
	public static void checkRecycle(EButtonMenu menu) {
		if (menu == null || menu.popupMenu == null) {
			return;
		}
		menu.setPopupMenuVisible(false);
		recycleItems(menu.popupMenu);
	}

	private static void recycleItems(java.awt.Container c) {
		for (int i = c.getComponentCount() - 1; i >= 0; i--) {
			Component child = c.getComponent(i);
			if (child instanceof EMenuItem) {
				((EMenuItem) child).recycle();
			} else if (child instanceof java.awt.Container) {
				recycleItems((java.awt.Container) child);
			}
		}
		c.removeAll();
	}

	/**
	 * The item at the index of the menu (null for a separator or other component).
	 */
	public EMenuItem getItem(int index) {
		if (popupMenu == null || index < 0 || index >= popupMenu.getComponentCount()) {
			return null;
		}
		Component c = popupMenu.getComponent(index);
		return c instanceof EMenuItem ? (EMenuItem) c : null;
	}

	public int getItemCount() {
		return popupMenu == null ? 0 : popupMenu.getComponentCount();
	}

	/**
	 * The listener all items of the menu tell, those there and those to come.
	 */
	public void setActionListener(ActionListener listener) {
		if (popupMenu != null) {
			for (Component c : popupMenu.getComponents()) {
				if (c instanceof JMenuItem) {
					if (popupActionListener != null) {
						((JMenuItem) c).removeActionListener(popupActionListener);
					}
					if (listener != null) {
						((JMenuItem) c).addActionListener(listener);
					}
				}
			}
		}
		popupActionListener = listener;
	}

	/**
	 * The component the button's menu belongs to: the button itself.
	 */
	public Component getInvoker() {
		return this;
	}

	/**
	 * Whether the point (in the button) is on its drop arrow: the right part of a split
	 * button, the lower part of a big one.
	 */
	public boolean checkOnArrow(int x, int y) {
		if (isMenu()) {
			return true;
		}
		int arrow = UIConstants.DPIAdjust(12);
		return (masks & BIG) != 0 ? y >= getHeight() - arrow - UIConstants.DPIAdjust(8) : x >= getWidth() - arrow;
	}

	/**
	 * Enter on the button: opens the menu (open) or presses the button.
	 * @return 1 when the button took it, -1 when it refused it (disabled)
	 */
	public int checkEnter(boolean open) {
		if (!isEnabled()) {
			return -1;
		}
		if (open || isMenu()) {
			open(1);
		} else {
			doClick(0);
		}
		return 1;
	}
}
