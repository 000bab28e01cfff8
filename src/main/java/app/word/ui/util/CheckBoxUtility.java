package app.word.ui.util;

/**
 * What the table of contents menu last chose.
 */
public final class CheckBoxUtility {

	private CheckBoxUtility() {
	}

	/** The table of contents style last chosen from the menu; 0 for none. */
	public static int selectedStyle;
}
