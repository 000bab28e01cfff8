/*
 * Routes clipboard, typed-entry and fill commands for one worksheet's ranges to the clipboard and
 * range helpers. The constructor captures the sheet model, its view and the range vector. Copy,
 * cut and paste calls hand these to ClipItemFactory or RangeHelper, while typed entry goes through
 * a CellSelection built over the same ranges. Several paste paths fire the same sheet event
 * afterwards.
 */
package app.sheet.selection2;

import app.sheet.action.RangeHelper;
import app.sheet.paste.ClipItemFactory;

import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.ClipboardActions;

import java.util.Vector;

/**
 * The Class ActionTarget.
 */
public class ActionTarget implements ClipboardActions {
	
	private SheetModel2 sheet;
	
	private SpreadsheetView view;
	
	private Vector ranges;
	
	private CellSelection selection;
	
	/**
	 * 构造函数
	 * @param selection
	 * @param ranges
	 */
	public ActionTarget(WorksheetImpl selection, Vector ranges) {
		// The parameter named selection is a WorksheetImpl; its sheet model supplies the view, and
		// the same ranges vector is stored here and handed to the CellSelection.
		sheet = selection.sheet;
		view = sheet.getSheet();
		this.ranges = ranges;
		this.selection = new CellSelection(selection, ranges);
	}
	
	@Override
	public void copy() {
		ClipItemFactory.copyRanges(view, sheet, ranges, 1);
	}
	
	@Override
	public void copyRanges(Vector data) {
		ClipItemFactory.copyRanges(view, sheet, data, 1);
	}
	
	@Override
	public void cut() {
		ClipItemFactory.cutRanges(view, sheet, ranges);
	}
	
	@Override
	public void paste() {
		// Pastes at the view's selected indices over the stored ranges with mode -1; pasteMode
		// passes the caller's mode instead and fires no event.
		int[] cols = view.getSelectedIndices();
		ClipItemFactory.pasteRanges(view, sheet, cols, 
				ranges, -1);
		sheet.fireEvent(33554432L);
	}
	
	@Override
	public void enterFormula(String text) {
		// The second argument picks the entry kind: 2 here, 0 for enterText and 1 for enterNumber,
		// while enterValue uses a separate call.
		selection.inputText(text, 2);
	}
	
	@Override
	public void enterValue(String text) {
		selection.inputValue(text);
	}
	
	@Override
	public void enterText(String text) {
		selection.inputText(text, 0);
	}
	
	@Override
	public void enterNumber(String text) {
		selection.inputText(text, 1);
	}
	
	@Override
	public void pasteMode(int mode) {
		int[] cols = view.getSelectedIndices();
		ClipItemFactory.pasteRanges(view, sheet, cols, ranges,
				mode);
	}
	
	@Override
	public void cancelCopy() {
		ClipItemFactory.cancelCopy(view);
	}
	
	@Override
	public void pasteSpecial(int mode, int opers, boolean transpose,
			boolean skipBlanks) {
		int[] cols = view.getSelectedIndices();
		ClipItemFactory.pasteSpecial(view, sheet, cols, ranges, mode, opers, transpose, skipBlanks);
	}
	
	@Override
	public void pasteLink() {
		RangeHelper.pasteLink(view, null, sheet, ranges, -1, "粘贴链接");
	}
	
	@Override
	public void pasteSelective(boolean b) {
		// The flag maps to style 1 when true and 0 when false.
		int style = 0;
		if (b)
			style = 1;
		RangeHelper.pasteSelective(view, null, sheet, style, "选择性粘贴");
	}

	@Override
	public void pasteClipboard(boolean mode) {
		// True pastes the clip held by the app context's clipboard; false pastes content at the
		// view's selected indices. Both branches fire the event.
		if (mode) {
			ClipItemFactory.pasteClip(view, sheet, ranges, view
				.getAppContext().getClipBoard().getClip(view.getAppContext()));
			sheet.fireEvent(33554432L);
		} else {
			ClipItemFactory.pasteContent(view, null, sheet,
				view.getSelectedIndices(), ranges, 0, 0);
			sheet.fireEvent(33554432L);
		}
	}
	
	@Override
	public void pasteEmbedded() {
		RangeHelper.pasteEmbedded(null, view, sheet, ranges
				);
	}
	
	@Override
	public void fillSelection() {
		// Fills the sheet's current selection list, not the ranges this target was built with.
		Vector bg = sheet.getSelectionList();
		ClipItemFactory.fillRanges(view, sheet, bg);
	}
	
}
