package emo.interfaces.spreadsheet;

/**
 * A cell held in the sheet model's cell tables, which knows the worksheet it stands on.
 */
public interface SheetCell {
	/** The worksheet this cell belongs to. */
	Sheet getSheet();
}
