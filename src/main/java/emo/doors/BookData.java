package emo.doors;

import app.dalsavia.AppState;

/**
 * The data of the workbook a sheet belongs to, as the sheet's operations need it: the state the
 * sheet's objects are saved with, and whether the book is restricted, in which case formula
 * cells, charts, links, fields and comments are not carried into it.
 */
public interface BookData {
	/**
	 * The state the objects of the book's sheets are saved with.
	 */
	AppState getSaveContext();

	/**
	 * Whether the book takes plain cell content only.
	 */
	boolean isRestricted();
}
