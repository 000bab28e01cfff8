package emo.interfaces.spreadsheet;

import emo.doors.Region;
import emo.system.AppContext2;
import java.util.Vector;
import office.macro.event.sheet.RecordState;
import sheet.edit.CompoundEdit;

/**
 * A workbook of the sheet model: its file, its sheets and which of them are selected, and the
 * checks and notices that edits of its ranges (insert, delete, paste, move) go through.
 */
public interface Workbook {

	/** The application context the book is open in. */
	AppContext2 getMainControl();

	String getFileName();

	String getBookName();

	/** The folder of the book's file. */
	String getBookPath();

	boolean isReadOnly();

	/** Whether the book is still being read in. */
	boolean isLoading();

	/** Whether a batch of edits runs, so that views are not updated after each one. */
	boolean isBatchMode();

	/** Whether the book's drawing objects are hidden. */
	boolean isObjectsHidden();

	Sheet getActiveSheet();

	/** The model of the active sheet. */
	SheetModel2 getSheetModel();

	/** The sheet at the position in the book, null past its end. */
	Sheet getSheetAt(int index);

	Sheet getSheetById(int id);

	int indexOfSheet(Sheet sheet);

	Sheet[] getSelectedSheets();

	int[] getSelectedSheetIds();

	int[] getSelectedSheetIndexes();

	/** Selects the sheets at the positions. */
	void selectSheets(int[] indexes);

	/** The text of the name at the index of the book's name table. */
	String getNameAt(int index);

	/** The book's data sources. */
	Vector getContentData();

	/** The editor of the cell being edited, null when none is. */
	SheetEditor getSheetEditor();

	RecordState getRecordState();

	/**
	 * The regions of the sheet that an action on the given regions takes in (widened over merged
	 * cells and tables), null where they stay as they are.
	 */
	Region[] adjustRegions(Sheet sheet, Region[] regions, boolean whole, int action);

	/** Checks an insert of cells into the area of the sheets: null when it may go ahead, else what stops it. */
	Object checkInsert(Sheet[] sheets, Object area, int mode);

	/** Checks a paste of the clip range into the area of the sheets: null when it may go ahead, else what stops it. */
	Object checkPaste(Sheet[] sheets, Object area, ClipRange clip, int action);

	void insertCells(Sheet[] sheets, Region[] regions, int mode, boolean notify, CompoundEdit edit);

	void deleteCells(Region[] regions, int mode, CompoundEdit edit);

	/** Asks the book's parts about an action on the region of the sheet: null when none objects. */
	Object queryRangeAction(Sheet sheet, Region region, String name, int action);

	/** Tells the listeners of the book that the action starts (start true) or ends on the regions. */
	void fireRangeEvent(Sheet sheet, Region[] regions, String name, int action, boolean start, CompoundEdit edit);

	/**
	 * Tells the book that cells move from the area of the sheets to the area of the other
	 * sheets, before the move (before true) and after it.
	 */
	void notifyMove(Sheet[] sheets, Object area, Sheet[] otherSheets, Object otherArea, int action, boolean before,
			CompoundEdit edit);

	/** Tells the book, as the target, that cells moved (dragged with drag) into the area of its sheets. */
	void notifyMoveFrom(Sheet[] sheets, Object area, Sheet[] otherSheets, Object otherArea, boolean drag, int action,
			boolean before, CompoundEdit edit);
}
