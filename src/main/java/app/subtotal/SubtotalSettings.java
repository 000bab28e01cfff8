/*
 * Mutable holder for the subtotal dialog's choices: group field index, summary function index,
 * checked fields, option flags, field names and column count, all read and written through plain
 * accessors.
 */
package app.subtotal;

public class SubtotalSettings {

	private int groupField;
	private int summaryFunction;
	/**
	 * For each field position, the field's index when it is checked, or -1 when it is not.
	 */
	private int[] selectedItems;
	/**
	 * Replacing and showing summaries below start enabled; the other flags start false.
	 */
	private boolean replaceCurrent = true;
	private boolean pageBreaks;
	private boolean summaryBelow = true;
	private String[] fieldNames;
	private int columnCount;
	/**
	 * Static, so the copy-result choice is shared by every instance and carries over between
	 * dialogs.
	 */
	private static boolean copyResult;

	public int getGroupField() {
		return groupField;
	}

	public void setGroupField(int i) {
		groupField = i;
	}

	public int getSummaryFunction() {
		return summaryFunction;
	}

	public void setSummaryFunction(int i) {
		summaryFunction = i;
	}

	public int[] getSelectedItems() {
		return selectedItems;
	}

	public void setSelectedItems(int[] items) {
		selectedItems = items;
	}

	public boolean isReplaceCurrent() {
		return replaceCurrent;
	}

	public void setReplaceCurrent(boolean flag) {
		replaceCurrent = flag;
	}

	public boolean isPageBreaks() {
		return pageBreaks;
	}

	public void setPageBreaks(boolean flag) {
		pageBreaks = flag;
	}

	public boolean isSummaryBelow() {
		return summaryBelow;
	}

	public void setSummaryBelow(boolean flag) {
		summaryBelow = flag;
	}

	public String[] getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(String[] names) {
		fieldNames = names;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public void setColumnCount(int i) {
		columnCount = i;
	}

	public boolean isCopyResult() {
		return copyResult;
	}

	public void setCopyResult(boolean flag) {
		copyResult = flag;
	}
}
