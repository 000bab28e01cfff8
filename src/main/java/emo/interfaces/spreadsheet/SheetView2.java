package emo.interfaces.spreadsheet;

import app.sheet.selection.SelectionEvent;
import app.ui.event.EditInfo;
import emo.doors.CellRange;
import emo.spreadsheet.CalcEvent;

import java.awt.Graphics;

/**
 * A layer of a sheet view that marks ranges on the cells (the ranges other users of a shared
 * sheet work on): its view mode, the painting of the marked cells and their borders, and the
 * selection and edit events it follows to tell which ranges may be edited.
 */
public interface SheetView2 {

	/** The mode bits of the layer; bits 0 and 1 switch it on. */
	int getViewMode();

	void setViewMode(int viewMode);

	/** Whether the layer marks anything, so that edits are checked against it. */
	boolean isActive();

	/** Paints the marks of the cells from col1, row1 to col2, row2 at the given scale. */
	void paintCell(SheetModel2 surface, Graphics g, int viewIndex, int col1, int row1, int col2, int row2,
			float scaleX, float scaleY, int origLine);

	/** Paints the borders of the marked ranges within the cells from col1, row1 to col2, row2. */
	void paintCellBorder(SheetModel2 surface, Graphics g, int viewIndex, int col1, int row1, int col2, int row2,
			float scaleX, float scaleY);

	void selectionChanged(SelectionEvent e);

	/** Takes the range another user of the sheet selected, with the message sent along. */
	void selectionReceived(SpreadsheetView thisSheet, String message, Object range);

	void beforeEdit(CalcEvent event, EditInfo info);

	/** Whether every one of the ranges may be edited. */
	boolean canEditRanges(CellRange[] range);

	/** Disposes the sheet's range objects that are in use (object table 20 past slot 0) and clears their slots. */
	void disposeObjects();

	/** Removes the ranges of the named user. */
	void removeUser(String who);
}
