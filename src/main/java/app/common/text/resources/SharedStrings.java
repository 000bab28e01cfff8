package app.common.text.resources;

/**
 * Labels that several dialogs share. The same array object is handed on (DialogResources.sharedLabels),
 * not copied.
 */
public final class SharedStrings {

	private SharedStrings() {
	}

	/**
	 * The colour modes of printing, in the order the print settings index them: 0 colour,
	 * 1 grayscale, 2 pure black and white.
	 */
	public static final String[] labels = {"颜色", "灰度", "纯黑白"};
}
