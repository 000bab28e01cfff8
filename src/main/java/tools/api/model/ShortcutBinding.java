package tools.api.model;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * One key of a shortcut table: the key code and modifiers that press it, and the command it runs
 * (an action id and the action that performs it). A cleared binding keeps its key but runs
 * nothing; a removed one is taken out of its table.
 */
public class ShortcutBinding {

	private final ShortcutTable table;
	private int keyCode;
	private int modifiers;
	private int actionId = -1;
	private Action action;
	private boolean enabled = true;

	ShortcutBinding(ShortcutTable table, int keyCode, int modifiers) {
		this.table = table;
		this.keyCode = keyCode;
		this.modifiers = modifiers;
	}

	public int getKeyCode() {
		return keyCode;
	}

	public int getModifiers() {
		return modifiers;
	}

	/** The key as shown in menus, e.g. "Ctrl+Shift+F5". */
	public String getKeyString() {
		String mods = KeyEvent.getKeyModifiersText(modifiers);
		String key = KeyEvent.getKeyText(keyCode);
		return mods.length() == 0 ? key : mods + "+" + key;
	}

	/** The id of the command the key runs; -1 when none is bound. */
	public int getActionId() {
		return actionId;
	}

	public Action getAction() {
		return action;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Unbinds the command; the key stays in the table. */
	public void clear() {
		actionId = -1;
		action = null;
	}

	/** Runs the bound action when the binding is enabled and has one. */
	public void execute() {
		Action a = action;
		if (enabled && a != null && a.isEnabled()) {
			a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getKeyString(), modifiers));
		}
	}

	/** Moves the binding to another key; a binding that key had is replaced. */
	public void rebind(int keyCode, int modifiers) {
		table.move(this, keyCode, modifiers);
	}

	/** Binds the command of the given id, run by action, to the key code with the given modifiers. */
	public void rebindAction(int actionId, int modifiers, Action action) {
		this.actionId = actionId;
		this.action = action;
		table.move(this, keyCode, modifiers);
	}

	/** Takes the binding out of its table. */
	public void remove() {
		table.remove(this);
	}

	void setKey(int keyCode, int modifiers) {
		this.keyCode = keyCode;
		this.modifiers = modifiers;
	}
}
