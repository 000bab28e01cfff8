package emo.interfaces.spreadsheet;

import app.format2.CellStyle2;
import app.tablestyle.ObjectAttribute;

/**
 * The cell styles of a sheet by index, with their flags.
 */
public interface SheetFlags {
	CellStyle2 getCellStyle(int i);
	CellStyle2 getCellStyleFlag(int i0, boolean b1);
	CellStyle2 getStyle(Object o);
	CellStyle2 styleAt(int i);
	void prepare();
	int getFlags();
	void fillFlags(int[] i0, boolean[][] b1);
	CellStyle2 findStyle(int i);
	void apply();

	/** Stores a style (or finds the entry that holds the same contents) and returns its key. */
	int countStyle(CellStyle2 style);
	CellStyle2 putStyle(int index, CellStyle2 style);
	void reset();
	CellStyle2 getStyleFor(ObjectAttribute attribute);
	CellStyle2 putStyleFor(ObjectAttribute attribute, CellStyle2 style);
	int removeStyleFonts(CellStyle2 style);
	void putStyleKey(CellStyle2 style);
	int mixFlags(int index, int value);
	int maskFlags(int index, int value);
	int getStyleIdOf(int index);
	int encodeStyle(int index, short mask);

	/** The named cell style (Normal, Title and the rest) that the style at the index is based on; null for none. */
	ObjectAttribute getFormatOf(int index);

	/**
	 * The key of the style at the index based on the named cell style instead (the book's style
	 * of that name, registered first where the book has none).
	 */
	int withFormat(int index, ObjectAttribute namedStyle);

	/** Adds a name to the book's name list (or finds it there) and returns its index; -1 for null. */
	int addName(String name);

	/** Drops the name at the index of the name list when it holds that name; false when it does not. */
	boolean removeName(String name, int index);

	/** The key of the given style, stored first when no entry holds it yet. */
	default int indexOfStyle(CellStyle2 style) {
		return countStyle(style);
	}

}
