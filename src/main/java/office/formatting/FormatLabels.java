package office.formatting;

/**
 * Names that the format dialogs list and compare with what the document holds.
 */
public final class FormatLabels {

	private FormatLabels() {
	}

	/** The built-in heading styles; the position of a name is its outline level less one. */
	public static final String[] headingNames = {
		"标题 1", "标题 2", "标题 3", "标题 4", "标题 5", "标题 6", "标题 7", "标题 8", "标题 9"
	};
}
