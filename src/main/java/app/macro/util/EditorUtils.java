package app.macro.util;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.text.JTextComponent;

/**
 * Helpers of the macro editor's text views.
 */
public final class EditorUtils {

	private EditorUtils() {
	}

	/**
	 * @return the text component that holds the keyboard focus (a menu that opens over it leaves
	 *         it the permanent focus owner), or null when the focus is on no text component
	 */
	public static JTextComponent getActiveTextComponent() {
		Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		return owner instanceof JTextComponent ? (JTextComponent) owner : null;
	}
}
