package emo.interfaces.spreadsheet;

import app.ui.autocomplete.CellSelection;

/**
 * The sheet tabs of a workbook view: the selection of tabs, the active tab, and adding, moving,
 * deleting and removing sheets through the tab bar (app.ui.autocomplete.SelectionHandler).
 */
public interface SheetCollection {

	/** The selection of the sheet tabs. */
	CellSelection getSelection();

	/** Makes the tab at this position the active one. */
	void activateTab(int index);

	/**
	 * Moves the sheet before the active sheet of the view, or copies it there.
	 *
	 * @param copy true to copy the sheet, false to move it
	 */
	void moveSheetTo(SheetModel2 sheet, boolean copy);

	/** Takes up a sheet the workbook added: the tab selection follows the workbook's. */
	void addSheet();

	/** Takes up the deletion of the sheet: the tab selection follows the workbook's. */
	void deleteSheet(SheetModel2 sheetModel);

	/** Removes the sheet from the workbook and the tab bar. */
	void removeSheet(SheetModel2 sheetModel);

	/** Selects the tabs of these sheet ids. */
	void setSelectedIndices(int[] indices);

	/**
	 * Finishes the edit of a tab's name in progress.
	 *
	 * @return whether the edit was finished
	 */
	boolean commitEdit();
}
