package application.workbooks.workbook;

import application.IApplication;
import application.OfficeBaseImpl;
import application.workbooks.Workbook;
import application.workbooks.workbook.worksheets.Worksheet;

import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.SheetCollection;

import java.util.HashMap;

import vba.office.MacroRunException;

/**
 * The worksheets of a workbook, over the program's sheets of the workbook. Each sheet is wrapped
 * in one <code>Worksheet</code>, made on first use and kept.
 */
public class Worksheets extends OfficeBaseImpl {

	private final SheetCollection msheets;

	/** The wrapper of each sheet. */
	private final HashMap<MWorksheet, Worksheet> sheetMap = new HashMap<MWorksheet, Worksheet>();

	public Worksheets(IApplication application, Workbook workbook, SheetCollection sheets) {
		super(application, workbook);
		this.msheets = sheets;
	}

	/**
	 * @return the program's sheets that these worksheets wrap
	 */
	public SheetCollection getMWorksheets() {
		return msheets;
	}

	/**
	 * @return the worksheet in front, or null when the workbook shows none
	 */
	public Worksheet getActiveWorksheet() {
		writeDebugLog("Worksheets::getActiveWorksheet");
		return wrap(msheets.getCurrentSheet());
	}

	/**
	 * @return the worksheet with the name, or null when there is none such
	 */
	public Worksheet getWorksheet(String name) {
		writeDebugLog("Worksheets::getWorksheet(" + name + ")");
		return wrap(msheets.getCellByName(name));
	}

	/**
	 * @return all the worksheets, in their order
	 */
	public Worksheet[] getAllWorksheets() {
		writeDebugLog("Worksheets::getAllWorksheets");
		MWorksheet[] all = msheets.getAllSheets();
		Worksheet[] sheets = new Worksheet[all == null ? 0 : all.length];
		for (int i = 0; i < sheets.length; i++) {
			sheets[i] = wrap(all[i]);
		}
		return sheets;
	}

	/**
	 * Ends the editing of a cell, taking in what was typed.
	 */
	public void stopEditing() {
		writeDebugLog("Worksheets::stopEditing");
		msheets.endEdit();
	}

	/**
	 * Turns change tracking of the workbook on or off.
	 * 
	 * @param enable
	 *            true to track the changes
	 * @param when
	 *            which changes to mark, by time (-1 leaves it unset)
	 * @param who
	 *            whose changes to mark (-1 leaves it unset)
	 * @param where
	 *            the range whose changes are marked ("" for the whole sheet)
	 * @param highlight
	 *            true to mark the changes on the screen
	 * @param listOnNewSheet
	 *            true to list the changes on a sheet of their own
	 */
	public void setTrackChanges(boolean enable, int when, int who, String where, boolean highlight,
			boolean listOnNewSheet) {
		writeDebugLog("Worksheets::setTrackChanges(" + enable + "," + when + "," + who + "," + where + ","
				+ highlight + "," + listOnNewSheet + ")");
		msheets.setPageSetup(enable, when, who, where, highlight, listOnNewSheet);
	}

	/**
	 * Turns change tracking of the workbook on or off, leaving which changes are marked as it
	 * was.
	 */
	public void setTrackRevision(boolean enable) {
		writeDebugLog("Worksheets::setTrackRevision(" + enable + ")");
		msheets.setPageSetup(enable, -1, -1, "", false, false);
	}

	/**
	 * Checks that the structure of the workbook (its sheets and their order) may be changed.
	 * 
	 * @throws MacroRunException
	 *             when the structure of the workbook is protected
	 */
	public void checkStructureProtected() {
		writeDebugLog("Worksheets::checkStructureProtected");
		if (msheets.isWorkbookProtected()) {
			throw new MacroRunException("工作簿结构受保护，不能更改");
		}
	}

	private synchronized Worksheet wrap(MWorksheet sheet) {
		if (sheet == null) {
			return null;
		}
		Worksheet worksheet = sheetMap.get(sheet);
		if (worksheet == null) {
			worksheet = new Worksheet(getApplication(), this, sheet);
			sheetMap.put(sheet, worksheet);
		}
		return worksheet;
	}
}
