package emo.ebeans;

import javax.swing.text.JTextComponent;

/**
 * Moves the selected text of a text field of the kit to the system clipboard.
 */
public class FieldClipboardHelper {

	/** The one helper the fields share. */
	static final FieldClipboardHelper SHARED = new FieldClipboardHelper();

	/**
	 * Copies the field's selected text to the clipboard; a password field gives nothing away and
	 * an empty selection leaves the clipboard as it is.
	 */
	public void copy(JTextComponent field) {
		if (field == null || field instanceof javax.swing.JPasswordField) {
			return;
		}
		if (field.getSelectionStart() != field.getSelectionEnd()) {
			field.copy();
		}
	}
}
