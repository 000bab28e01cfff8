package emo.interfaces.spreadsheet;

/**
 * The editor of a cell of a workbook while the cell is being edited.
 */
public interface SheetEditor {

	/** Whether the editor only shows the cell and takes no input. */
	boolean isReadOnly();

	/** Ends the edit and lets go of the editor. */
	void dispose();
}
