package app.control;

import emo.system.AppContext2;

import java.awt.Component;
import java.awt.Frame;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

/**
 * The changes made to the menus, bars and shortcut keys of an application through its API: the
 * icons given to menu and bar items, the commands and states bound to keys in a frame or in the
 * scopes (bit 1 &lt;&lt; n for the application kind n: text, sheet, presentation), the scopes whose
 * shortcuts are switched off, and the key bindings taken out of the main frame. One instance
 * serves each application.
 */
public class MenuFactory {

	/** Key state bit: the key is enabled. */
	public static final int ENABLED = 0x100;

	private static final Map<AppContext2, MenuFactory> instances = new WeakHashMap<AppContext2, MenuFactory>();

	private final AppContext2 app;
	/** The icons of the menu items, keyed by bar and item id. */
	private final Map<Long, Object> menuIcons = new HashMap<Long, Object>();
	/** The icons of the bar items, keyed by bar and item id. */
	private final Map<Long, Object> barIcons = new HashMap<Long, Object>();
	/** The bindings of the keys in the frames: {state, command, type, flags} keyed by frame and key. */
	private final Map<Long, int[]> frameKeys = new HashMap<Long, int[]>();
	/** The bindings of the keys in the scopes, {state, command, type, flags} keyed by scope bit and key. */
	private final Map<Long, int[]> scopeKeys = new HashMap<Long, int[]>();
	/** The bits of the scopes whose shortcuts are switched off. */
	private int disabledScopes;

	private MenuFactory(AppContext2 app) {
		this.app = app;
	}

	/** The instance of the application, made on first use. */
	public static synchronized MenuFactory getInstance(AppContext2 app) {
		MenuFactory f = instances.get(app);
		if (f == null) {
			instances.put(app, f = new MenuFactory(app));
		}
		return f;
	}

	private static long key(int owner, int keyCode, int modifiers) {
		return (long) owner << 32 | (modifiers & 0xffffL) << 16 | (keyCode & 0xffffL);
	}

	private static int[] binding(Map<Long, int[]> keys, int owner, int keyCode, int modifiers) {
		Long k = Long.valueOf(key(owner, keyCode, modifiers));
		int[] b = keys.get(k);
		if (b == null) {
			keys.put(k, b = new int[] {ENABLED, -1, 0, 0});
		}
		return b;
	}

	/** Lays the menus out again after their keys or icons changed. */
	public void refresh() {
		if (app.menuResource != null) {
			app.menuResource.refresh();
		}
	}

	/** Sets the state of the key in the frame: ENABLED or 0. */
	public void setAcceleratorState(int frameId, int keyCode, int modifiers, int state) {
		binding(frameKeys, frameId, keyCode, modifiers)[0] = state;
	}

	/** Binds the key in the frame to the command of the type, with the flags. */
	public void setAcceleratorCommand(int frameId, int keyCode, int modifiers, int flags, int command, int type,
			Object action) {
		int[] b = binding(frameKeys, frameId, keyCode, modifiers);
		b[1] = command;
		b[2] = type;
		b[3] = flags;
		refresh();
	}

	/** Takes back the bindings made for the key in the scopes of the mask. */
	public void resetAccelerator(int scopes, int keyCode, int modifiers) {
		long low = key(0, keyCode, modifiers);
		for (Iterator<Long> i = scopeKeys.keySet().iterator(); i.hasNext();) {
			long k = i.next().longValue();
			if ((k & 0xffffffffL) == low && ((int) (k >>> 32) & scopes) != 0) {
				i.remove();
			}
		}
		refresh();
	}

	/**
	 * Binds the command to the key (defaultKey, or accelerator where that is not 0; a key code in
	 * the low 16 bits, modifiers above) in the scopes of the mask, visible in the menus as
	 * visibility says.
	 */
	public void setAccelerator(int scopes, int visibility, int command, int flags, int defaultKey, int accelerator,
			Object action) {
		int k = accelerator != 0 ? accelerator : defaultKey;
		for (int s = 0; s < 3; s++) {
			if ((scopes & 1 << s) != 0) {
				int[] b = binding(scopeKeys, 1 << s, k & 0xffff, k >>> 16);
				b[0] = visibility != 0 ? ENABLED : 0;
				b[1] = command;
				b[3] = flags;
			}
		}
		refresh();
	}

	/** Gives the item of the menu bar the icon (null takes it back). */
	public void setMenuIcon(int barId, int itemId, Object item, int flags, Object icon) {
		put(menuIcons, barId, itemId, icon);
	}

	/** Gives the item of the tool bar (or, with bit 0x2000, of the popup menu) the icon. */
	public void setIcon(int barId, int itemId, Object item, int flags, Object icon) {
		put(barIcons, barId, itemId, icon);
	}

	private void put(Map<Long, Object> map, int barId, int itemId, Object icon) {
		Long k = Long.valueOf((long) barId << 32 | (itemId & 0xffffffffL));
		if (icon == null) {
			map.remove(k);
		} else {
			map.put(k, icon);
		}
		refresh();
	}

	/** Switches the shortcuts of the scope (0 text, 1 sheet, 2 presentation) on or off. */
	public void setShortcutEnabled(int scope, boolean enabled) {
		disabledScopes = enabled ? disabledScopes & ~(1 << scope) : disabledScopes | 1 << scope;
	}

	/** Whether the shortcuts of the scope are on. */
	public boolean isShortcutEnabled(int scope) {
		return (disabledScopes & 1 << scope) == 0;
	}

	/** Takes the binding of the key out of the input maps of the main frame's root pane. */
	public void removeKeyBinding(int keyCode, int modifiers) {
		Frame frame = app.getMainFrame();
		if (!(frame instanceof RootPaneContainer)) {
			return;
		}
		KeyStroke stroke = KeyStroke.getKeyStroke(keyCode, modifiers);
		JComponent root = ((RootPaneContainer) frame).getRootPane();
		int[] conditions = {JComponent.WHEN_FOCUSED, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
				JComponent.WHEN_IN_FOCUSED_WINDOW};
		for (int c : conditions) {
			for (InputMap map = root.getInputMap(c); map != null; map = map.getParent()) {
				map.remove(stroke);
			}
		}
	}
}
