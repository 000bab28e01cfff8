package application.workbooks.workbook.documents.document.contentcontrols;

/**
 * One entry of a drop-down or combo-box content control's list (see {@link Dispatch}): its display
 * text, its value and its place in the list.
 */
public interface ListEntryHandle {

	/** Removes the entry from its list. */
	void delete();

	/** The entry's place in its list. */
	int getIndex();

	/** Moves the entry to the place index in its list. */
	void setIndex(int index);

	/** Moves the entry one place down; the last entry stays where it is. */
	void moveDown();

	/** Moves the entry one place up; the first entry stays where it is. */
	void moveUp();

	/** Makes the entry the control's chosen one. */
	void select();

	/** The text the list shows for the entry. */
	String getText();

	void setText(String text);

	/** The value the entry stands for. */
	String getValue();

	void setValue(String value);
}
