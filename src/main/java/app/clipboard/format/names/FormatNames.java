package app.clipboard.format.names;

/**
 * The formats the paste special dialog offers for what the clipboard holds, to paste or to paste
 * as a link, by the kind of its source.
 */
public final class FormatNames {

	private FormatNames() {
	}

	/** Pasting text: with its format, as plain text, as a picture. */
	public static final String[] pasteFormats = {
		"带格式文本(RTF)", "无格式文本", "图片"
	};

	/** Linking to text. */
	public static final String[] textLinkFormats = {
		"带格式文本(RTF)", "无格式文本"
	};

	/** Linking to a picture. */
	public static final String[] pictureLinkFormats = {
		"图片"
	};

	/** Linking to cells of a sheet: with their format, as plain text, as a sheet object, as a picture. */
	public static final String[] rangeLinkFormats = {
		"带格式文本(RTF)", "无格式文本", "工作表对象", "图片"
	};

	/** Linking to a chart. */
	public static final String[] chartLinkFormats = {
		"图表对象", "图片"
	};

	/** Linking to text of several paragraphs or cells. */
	public static final String[] multiTextLinkFormats = {
		"带格式文本(RTF)", "无格式文本", "图片"
	};
}
