/*
 * A task that, for an embedded document pane with a positive scroll mode, selects the stored index
 * in the spreadsheet view of the pane's sheet, creating the view reflectively when none exists.
 */
package app.sheet.edit4;

import emo.doors.Document2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import game.commonkit.ReflectUtil;

import app.border2.TableHelper;
import app.editor.input.DocumentPane;

class SegmentUpdateTask extends AbstractTask {

	private DocumentPane target;
	private int index;

	public SegmentUpdateTask(DocumentPane target, int index) {
		this.target = target;
		this.index = index;
	}

	@Override
	public boolean run() {
		// Skipped panes still return true, so the task reports completion either way.
		if (!target.isEmbeddedMode() 
				|| target.getScrollMode() <= 0)
			return true;

		Document2 doc = TableHelper.getSheetOf(target
				.getDocument());
		SpreadsheetView view = doc.getView();
		if (view == null) {
			// 视图尚未创建时按类名创建
			view = (SpreadsheetView) ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", doc);
		}
		view.selectIndex(index);
		return true;
	}

	@Override
	public boolean canRun() {
		return true;
	}

	@Override
	public void release() {
		// Clears the pane reference, so run must come before release.
		target = null;
	}

}
