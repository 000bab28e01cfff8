/*
 * Wraps a compound edit so that each undo or redo first runs the inherited step and then calls
 * DataValidation.refreshInvalidMarkers with the sheet view, spreadsheet view, sheet model and two
 * flags captured at construction, returning the inherited result unchanged.
 */
package app.filter.view;

import app.sheet.view.SheetView;
import sheet.edit.CompoundEdit;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

/**
 * 撤销或重做后刷新无效数据标记
 * 
 */
class DeferredApplyTask extends CompoundEdit {

	private SheetView sheet;

	private SpreadsheetView context;

	private SheetModel2 sheetObj;

	private boolean lockFlag;

	private boolean readOnly;

	/**
	 * 
	 * @param sheet
	 * @param context
	 * @param sheetObj
	 * @param lockFlag
	 * @param readOnly
	 */
	DeferredApplyTask(SheetView sheet, SpreadsheetView context,
			SheetModel2 sheetObj, boolean lockFlag, boolean readOnly) {
		this.sheet = sheet;
		this.context = context;
		this.sheetObj = sheetObj;
		this.lockFlag = lockFlag;
		this.readOnly = readOnly;
	}

	@Override
	public boolean undo() {
		// The inherited undo runs first so the markers are rebuilt against the restored cells; its
		// result is held and returned only after the refresh.
		boolean aResult = super.undo();
		DataValidation.refreshInvalidMarkers(sheet, context, sheetObj,
				lockFlag, readOnly);
		return aResult;
	}

	@Override
	public boolean redo() {
		boolean cResult = super.redo();
		DataValidation.refreshInvalidMarkers(sheet, context, sheetObj,
				lockFlag, readOnly);
		return cResult;
	}
}
