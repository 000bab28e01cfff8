package app.print.ui.dialog;

/**
 * The names, descriptions and icon numbers (for ImageLoader.getIcon) of the drop-down menus of
 * the print settings dialog: the print range under each page set, the page sets, the kind of
 * print and the output (the sides and collation menus take PrintPreviewStrings' tables).
 */
public final class PrintDialogConstants {

	private PrintDialogConstants() {
	}

	/** Page sets, by the print settings' page set 0 (all), 1 (odd) and 2 (even). */
	public static final String[] PAGE_SET_NAMES = {
		"打印所有页", "仅打印奇数页", "仅打印偶数页"
	};

	/** Print ranges: all pages, the current page, the selection, and the page range typed in. */
	public static final String[] RANGE_NAMES = {
		"打印所有页面", "打印当前页面", "打印所选内容", "自定义打印范围"
	};

	/** Descriptions of the ranges when all pages of the range print. */
	public static final String[] RANGE_TIPS_ALL = {
		"打印整个文档", "仅打印当前显示的页面", "仅打印选定的内容", "输入要打印的页码或页码范围"
	};

	/** Descriptions of the ranges when only the odd pages print. */
	public static final String[] RANGE_TIPS_ODD = {
		"打印整个文档中的奇数页", "当前页面是奇数页时打印", "打印选定内容中的奇数页", "打印所输范围中的奇数页"
	};

	/** Descriptions of the ranges when only the even pages print. */
	public static final String[] RANGE_TIPS_EVEN = {
		"打印整个文档中的偶数页", "当前页面是偶数页时打印", "打印选定内容中的偶数页", "打印所输范围中的偶数页"
	};

	public static final int[] RANGE_ICONS = {
		6633, 6634, 6636, 6635
	};

	/** What prints, by the print settings' printer type: the document, its information, a book fold. */
	public static final String[] PRINT_TYPE_NAMES = {
		"文档", "文档信息", "书籍折页"
	};

	/** Where the print goes: the printer, or a file. */
	public static final String[] OUTPUT_NAMES = {
		"打印机", "打印到文件"
	};
}
