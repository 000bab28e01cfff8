/*
 * Forwards scroll and repaint requests to the selection helper of the active sheet view, but only
 * when that view shows the sheet at the given index; otherwise both fields stay null.
 */
package app.sheet.selection2;

import app.sheet.view.SheetView;
import app.sheet.view.FloatingObject;

import emo.doors.Disposable;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.SelectionSink;

/**
 * The Class SelectionTracker.
 */
public class SelectionTracker implements SelectionSink, Disposable {
	
	private SheetModel2 sheet;
	
	private FloatingObject target;
	
	public SelectionTracker(SheetModel2 sheet, int index) {
		SheetView uni = (SheetView)
					sheet.getSheet().getAppContext().getActiveView();
		if (uni == null || uni.getActiveSheet() != index)
			return;
		target = uni.getSelectionHelper();
		this.sheet = sheet;
	}
	
	@Override
	public void scroll(int column, int row) {
		target.scrollBy(column, row);
	}
	
	@Override
	public boolean isActive() {
		// Active when bit 0x4 or bit 0x8 of the sheet's protection flags is set; update repaints
		// only then.
		if ((sheet.getProtectionFlags() & 0xC) != 0)
			return true;
		return false;
	}
	
	@Override
	public void scrollRows(int row) {
		target.scrollBy(row, 0);
	}
	
	@Override
	public void scrollColumns(int column) {
		target.scrollBy(0, column);
	}
	
	@Override
	public void update() {
		if (isActive()) {
			target.repaint();
		}
	}
	
	@Override
	public void dispose() {
		// After dispose both references are null, so the tracker must not be used again.
		sheet = null;
		target = null;
	}
}
