/*
 * Snapshots the range arrays of every sheet that has a protection handler, keyed by sheet index,
 * and exchanges them with the live arrays on each undo and redo. exchange copies each sheet's
 * current ranges into a new map before installing the saved ones. That new map becomes the
 * snapshot for the next call.
 */
package app.sheet.border2;

import sheet.edit.Command;
import app.sheet.edit.ProtectionHandler;
import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetClipboard;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.util.HashMap;
import java.util.Vector;

public class StyleSnapshotUndo extends Command {

	private int sheetIndex;
	private HashMap savedStyles;
	private AppContext2 cellStyle;

	public StyleSnapshotUndo(SpreadsheetView sheet) {
		this.sheetIndex = sheet.getActiveSheetIndex();
		savedStyles = new HashMap();
		cellStyle = sheet.getDocument().getApp();
		Vector sheets = sheet.getSheets();
		int size = sheets.size();
		for (int i = 0; i < size; i++) {
			SheetModel2 sheetModel = ((SheetModel2) sheets.get(i));
			ProtectionHandler protection = (ProtectionHandler) sheetModel.getOperations(0);
			if (protection != null) {
				SheetClipboard[] clipboards = protection.getRanges();
				// Sheets without a protection handler get no map entry, and exchange also skips
				// them.
				savedStyles.put(sheetModel.getIndex(), (SheetClipboard[]) SheetUtils.deepCopy(clipboards));
			}
		}
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		exchange();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		exchange();
		return true;
	}

	private void exchange() {
		// The sheet list is reached again through the application's workbook, using the active
		// sheet index taken at construction.
		SpreadsheetView sheet = cellStyle.getWorkbook().getSheetByIndex(sheetIndex).getSpreadsheetView();
		HashMap oldMap = new HashMap();
		Vector sheets = sheet.getSheets();
		int size = sheets.size();
		for (int i = 0; i < size; i++) {
			SheetModel2 sheetModel = ((SheetModel2) sheets.get(i));
			ProtectionHandler protection = (ProtectionHandler) sheetModel.getOperations(0);
			if (protection != null) {
				SheetClipboard[] clipboards = protection.getRanges();
				oldMap.put(sheetModel.getIndex(), (SheetClipboard[]) SheetUtils.deepCopy(clipboards));
				// A sheet that has a handler now but no saved entry receives null.
				protection.setRanges((SheetClipboard[]) savedStyles.get(sheetModel.getIndex()));
			}
		}
		savedStyles = oldMap;
	}

	@Override
	public void release() {
		super.release();
		if (savedStyles != null) {
			savedStyles.clear();
			savedStyles = null;
		}
		cellStyle = null;
	}

}
