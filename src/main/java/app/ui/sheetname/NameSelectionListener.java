package app.ui.sheetname;

/**
 * The list of defined names a name dialog is opened from: it is told of the name the dialog
 * added or edited, and says the scope of the name in each row for the row's icon.
 */
public interface NameSelectionListener {

	/**
	 * A name was added; result is {name, ?, reference, scope, note}, or null where the dialog was
	 * cancelled.
	 */
	void nameAdded(Object[] result);

	/**
	 * A name was edited; result has the shape of nameAdded's, or is null where the dialog was
	 * cancelled.
	 */
	void nameEdited(Object[] result);

	/** The index of the sheet the name in the row belongs to, or -1 for the whole workbook. */
	int getScopeIndex(int row);
}
