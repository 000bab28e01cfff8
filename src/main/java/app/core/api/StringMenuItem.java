package app.core.api;

/**
 * A menu or bar item that holds a list of strings (a drop-down list) with one of them current.
 */
public interface StringMenuItem {

	/** Puts s into the list at index; index equal to the length appends. */
	void insertString(String s, int index);

	/** Takes items as the whole list. */
	void setStrings(String[] items);

	/** Empties the list. */
	void clearStrings();

	int getStringCount();

	/** The index of the current string, or -1 when none is current. */
	int indexOfCurrent();

	Object getCurrentValue();

	void removeString(int index);

	void setCurrentIndex(int value);

	void setCurrentValue(Object value);

	void setAutoSelect(boolean value);

	/** Whether a string of the list can be chosen. */
	boolean isSelectable();
}
