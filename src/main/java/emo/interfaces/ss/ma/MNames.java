package emo.interfaces.ss.ma;

/**
 * The named ranges of a workbook or worksheet as the macro model sees them: adding, changing and
 * looking up names, the range and sheet a name refers to, and applying names to formulas.
 */
public interface MNames {

	/** Adds a name for the current selection. */
	void add(String name);

	/** Points the name at the range; false where that fails. */
	boolean modify(String name, String range);

	boolean contains(String name);

	/** Deletes the name the current sheet sees under that text. */
	void remove(String name);

	int getCount();

	/** Creates names from the labels in the given edges of the selection. */
	void createNames(boolean topRow, boolean leftColumn, boolean bottomRow, boolean rightColumn);

	String getRefersTo(String name);

	void setRefersTo(String name, String range);

	MRange getRange(String name);

	MWorksheet getWorksheet(String name);

	/** Replaces references in formulas by all the names that cover them. */
	void applyAllNames();

	void applyNames(String[] names);

	String[] getNames();

	/** The names local to the sheet of that name. */
	String[] getNames(String sheetName);
}
