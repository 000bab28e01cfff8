package application.workbooks.workbook.worksheets;

/**
 * What a user may still do on a protected worksheet.
 */
public class ProtectProperties {

	/** The selection style: every cell may be selected. */
	public static final int SELECT_ALL = 0;

	/** The selection style: only the cells that are not locked may be selected. */
	public static final int SELECT_UNLOCKED = 1;

	/** The selection style: no cell may be selected. */
	public static final int SELECT_NONE = 2;

	private int selectionStyle = SELECT_ALL;

	/**
	 * @return the selection style: SELECT_ALL, SELECT_UNLOCKED or SELECT_NONE
	 */
	public int getSelectionStyle() {
		return selectionStyle;
	}

	/**
	 * @param style
	 *            SELECT_ALL, SELECT_UNLOCKED or SELECT_NONE
	 */
	public void setSelectionStyle(int style) {
		if (style < SELECT_ALL || style > SELECT_NONE) {
			throw new IllegalArgumentException("selection style " + style);
		}
		this.selectionStyle = style;
	}
}
