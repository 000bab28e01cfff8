package application.workbooks.workbook.documents.document.contentcontrols;

/**
 * The entries of a drop-down or combo-box content control, in list order, as the control's model
 * hands them to ContentControlListEntries. Each entry is a display text with a value (the listItem
 * pairs a document's content control holds).
 */
public interface Dispatch {

	/**
	 * Puts an entry with the display text and value into the list at index and gives it back, or
	 * null when the list takes none.
	 */
	ListEntryHandle add(String text, String value, int index);

	/** Removes every entry. */
	void clear();

	/** The number of entries. */
	int getCount();

	/** The entry at index (0-based). */
	ListEntryHandle getItem(int index);
}
