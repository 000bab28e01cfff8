package emo.ebeans;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/**
 * Keeps the path of the kit's open menus (the menu buttons and popups open now, outermost
 * first) and the item selected in them, and closes them when the user goes elsewhere.
 */
public class EMenuSelectionManager {

	/** The one manager. */
	public static final EMenuSelectionManager manager = new EMenuSelectionManager();
	/** Set when a key press was taken, so that its key-typed event is dropped too. */
	public static boolean consumeKeyTyped;
	/** How many menus are open. */
	public static int count;
	/** The item selected in the open menus, or null. */
	public static Object selectedMenuItem;
	/** Where the focus goes when the menus close, or null for back where it was. */
	public static Component nextFocusOwner;

	private final ArrayList<Component> path = new ArrayList<Component>();

	public static EMenuSelectionManager manager() {
		return manager;
	}

	public static EMenuSelectionManager defaultManager() {
		return manager;
	}

	/**
	 * Opens the button's menu, as the start of the path.
	 */
	public static void selectMenu(EButtonMenu menu) {
		clearPath();
		manager.path.add(menu);
		count = 1;
		menu.setPopupMenuVisible(true);
	}

	/**
	 * Closes all open menus.
	 */
	public static void clearPath() {
		clearPath(null, 0);
	}

	/**
	 * Closes the open menus but the one holding the event's source (a component or an event);
	 * mode 1 closes all the same.
	 */
	public static void clearPath(Object source, int mode) {
		Component keep = source instanceof AWTEvent && ((AWTEvent) source).getSource() instanceof Component
				? (Component) ((AWTEvent) source).getSource() : source instanceof Component ? (Component) source : null;
		ArrayList<Component> open = new ArrayList<Component>(manager.path);
		for (int i = open.size() - 1; i >= 0; i--) {
			Component c = open.get(i);
			if (mode != 1 && keep != null && isChild(c, keep)) {
				continue;
			}
			if (c instanceof EButtonMenu) {
				((EButtonMenu) c).setPopupMenuVisible(false);
			} else {
				c.setVisible(false);
			}
			manager.path.remove(c);
		}
		if (keep == null || mode == 1) {
			MenuSelectionManager.defaultManager().clearSelectedPath();
			setSelectedMenuItem(null, -1);
		}
		count = manager.path.size();
	}

	/**
	 * Closes the menus that were kept open for a while after they were left.
	 */
	public static void disposeDelay() {
		if (selectedMenuItem == null) {
			clearPath();
		}
	}

	/**
	 * Whether c is parent or inside it, or inside the popup of a menu button inside it.
	 */
	public static boolean isChild(Object parent, Component c) {
		if (!(parent instanceof Component)) {
			return false;
		}
		for (Component p = c; p != null; p = p instanceof JPopupMenu ? ((JPopupMenu) p).getInvoker() : p.getParent()) {
			if (p == parent) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether c stands inside one of the open menus.
	 */
	public static boolean isInContainer(Component c) {
		for (Component m : manager.path) {
			if (isChild(m, c) || m instanceof EButtonMenu && ((EButtonMenu) m).popupMenu != null
					&& isChild(((EButtonMenu) m).popupMenu, c)) {
				return true;
			}
		}
		return false;
	}

	public static void setSelectedMenuItem(Object item, int index) {
		Object old = selectedMenuItem;
		if (old instanceof EMenuItem && old != item) {
			((EMenuItem) old).setPath(0);
		}
		selectedMenuItem = item;
		if (item instanceof EMenuItem) {
			((EMenuItem) item).setPath(1);
		}
	}

	/**
	 * Whether the focus should stay where it is (a menu is open, so it does not move to what
	 * was clicked).
	 */
	public static boolean skipFocus() {
		return count > 0;
	}

	/**
	 * Whether one of the open menus (or what is in it) has the focus.
	 */
	public static boolean hasFocus() {
		Component f = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		return f != null && isInContainer(f);
	}

	/**
	 * A key while a menu or an editor in a menu is open: Escape closes the menus.
	 * @return whether the key was taken
	 */
	public static boolean checkMenuAndEditor(KeyEvent e, Object shortcut) {
		if (e == null) {
			return count > 0;
		}
		if (count > 0 && e.getKeyCode() == KeyEvent.VK_ESCAPE && e.getID() == KeyEvent.KEY_PRESSED) {
			clearPath();
			e.consume();
			consumeKeyTyped = true;
			return true;
		}
		return false;
	}

	/**
	 * The Alt key alone: closes the menus that are open.
	 * @return whether it closed any
	 */
	public static boolean processAlt(Object shortcut, int keyCode, boolean pressed) {
		if (!pressed && count > 0) {
			clearPath();
			return true;
		}
		return false;
	}

	/**
	 * A menu key (F10, the context menu key) while a shortcut is active: closes the menus.
	 */
	public static boolean checkMenuKey(Object shortcut, int keyCode) {
		if ((keyCode == KeyEvent.VK_F10 || keyCode == KeyEvent.VK_CONTEXT_MENU) && count > 0) {
			clearPath();
			return true;
		}
		return false;
	}

	/**
	 * The mouse was released: a release outside the open menus closes them.
	 * @return whether it did
	 */
	public static boolean checkMouseReleased(Component c, MouseEvent e, boolean inside) {
		if (count > 0 && !inside && (c == null || !isInContainer(c))) {
			clearPath();
			return true;
		}
		return false;
	}

	/**
	 * A button pressed in a menu panel: closes the menus unless mode 1 keeps them open.
	 */
	public static void processButton(Component panel, Object comp, Object event, int mode, int flags) {
		if (mode != 1) {
			clearPath(null, 1);
		}
	}

	/**
	 * The index of the button among its container's components, from the end when fromEnd.
	 */
	public static int getIndex(EButtonMenu menu, boolean fromEnd) {
		Container p = menu.getParent();
		if (p == null) {
			return -1;
		}
		int n = p.getComponentCount();
		for (int i = 0; i < n; i++) {
			if (p.getComponent(i) == menu) {
				return fromEnd ? n - 1 - i : i;
			}
		}
		return -1;
	}

	/**
	 * The next (step above 0) or previous enabled menu item of the panel after c, wrapping.
	 */
	public static Component searchItem(Container panel, Component c, int step, int flags) {
		int n = panel.getComponentCount();
		int i = -1;
		for (int k = 0; k < n; k++) {
			if (panel.getComponent(k) == c) {
				i = k;
			}
		}
		for (int k = 0; k < n; k++) {
			i = ((i + (step >= 0 ? 1 : -1)) % n + n) % n;
			Component x = panel.getComponent(i);
			if (x instanceof EMenuItem && x.isEnabled() && x.isVisible()) {
				return x;
			}
		}
		return null;
	}

	/**
	 * Whether a menu may open for the component (none is busy closing, or it is on the path).
	 */
	public boolean canEnter(Object c) {
		return c == null || path.isEmpty() || c instanceof Component && isInContainer((Component) c) || path.contains(c);
	}

	/**
	 * Whether the component (null: any) is one of the open menus.
	 */
	public boolean isMenu(Object c) {
		return c == null ? !path.isEmpty() : path.contains(c);
	}

	public Component[] getSelectedPath() {
		return path.toArray(new Component[0]);
	}

	public Component getFirstElement() {
		return path.isEmpty() ? null : path.get(0);
	}

	/**
	 * The last menu of the path (the one open deepest), or null.
	 */
	public MenuElement getLastElement() {
		return path.isEmpty() ? null : (MenuElement) path.get(path.size() - 1);
	}

	/**
	 * The first open popup of the path, or null.
	 */
	public JPopupMenu getFirstPopup() {
		for (Component c : path) {
			if (c instanceof JPopupMenu) {
				return (JPopupMenu) c;
			}
			if (c instanceof EButtonMenu && ((EButtonMenu) c).isPopupMenuVisible()) {
				return ((EButtonMenu) c).popupMenu;
			}
		}
		MenuElement[] p = MenuSelectionManager.defaultManager().getSelectedPath();
		return p.length > 0 && p[0] instanceof JPopupMenu ? (JPopupMenu) p[0] : null;
	}

	/**
	 * The focus went to the component (or its window lost it to another of the application): the
	 * menus close unless that window is focused.
	 */
	public void checkWindowFocus(Component c) {
		Window w = c instanceof Window ? (Window) c : c == null ? null : SwingUtilities.getWindowAncestor(c);
		if (count > 0 && (w == null || !w.isFocused())) {
			clearPath();
		}
	}

	/**
	 * A window gained the focus: menus of other windows than the focused one close.
	 */
	public void checkGainedWindow() {
		Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
		for (Component c : new ArrayList<Component>(path)) {
			if (SwingUtilities.getWindowAncestor(c) != w) {
				clearPath();
				return;
			}
		}
	}
}
