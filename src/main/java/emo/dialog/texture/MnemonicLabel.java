package emo.dialog.texture;

import emo.ebeans.ELabel;

/**
 * A label whose mnemonic is the letter its text shows as "(X)".
 */
public class MnemonicLabel extends ELabel {

	public MnemonicLabel(String text) {
		super(text);
		String t = text == null ? "" : text;
		for (int i = t.length() - 3; i >= 0; i--) {
			char c = t.charAt(i);
			if ((c == '(' || c == '\uff08') && Character.isLetterOrDigit(t.charAt(i + 1))
					&& (t.charAt(i + 2) == ')' || t.charAt(i + 2) == '\uff09')) {
				setDisplayedMnemonic(Character.toUpperCase(t.charAt(i + 1)));
				break;
			}
		}
	}
}
