package tools.api.model;

import java.util.ArrayList;

/**
 * The shortcut keys of the application: one binding for each key code and modifier pair, in the
 * order they were added.
 */
public class ShortcutTable {

	private final ArrayList bindings = new ArrayList();

	/** The binding of the key; made and added when the key has none yet. */
	public synchronized ShortcutBinding add(int keyCode, int modifiers) {
		ShortcutBinding b = find(keyCode, modifiers);
		if (b == null) {
			b = new ShortcutBinding(this, keyCode, modifiers);
			bindings.add(b);
		}
		return b;
	}

	/** The binding of the key; null when the key has none. */
	public synchronized ShortcutBinding find(int keyCode, int modifiers) {
		for (int i = 0, n = bindings.size(); i < n; i++) {
			ShortcutBinding b = (ShortcutBinding) bindings.get(i);
			if (b.getKeyCode() == keyCode && b.getModifiers() == modifiers) {
				return b;
			}
		}
		return null;
	}

	public synchronized ShortcutBinding[] getAll() {
		return (ShortcutBinding[]) bindings.toArray(new ShortcutBinding[bindings.size()]);
	}

	public synchronized int getCount() {
		return bindings.size();
	}

	/** Removes every binding. */
	public synchronized void clearAll() {
		bindings.clear();
	}

	synchronized void remove(ShortcutBinding b) {
		bindings.remove(b);
	}

	/** Puts the binding on another key, dropping the binding that key had. */
	synchronized void move(ShortcutBinding b, int keyCode, int modifiers) {
		ShortcutBinding old = find(keyCode, modifiers);
		if (old != null && old != b) {
			bindings.remove(old);
		}
		b.setKey(keyCode, modifiers);
	}
}
