package app.sheet.paste;

import app.format2.CellStyle2;
import emo.interfaces.spreadsheet.SheetDocument;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import game.commonkit.SheetFormulaUtil;
import sheet.edit.CompoundEdit;

/**
 * Copies one block of cells onto another: a dropped copy of the cells, or their cell formats alone,
 * the source block repeated across the target (rows and columns swapped when transposed). Both
 * blocks are {@link CellBlock}s.
 */
public class CellPaster {

	/**
	 * Drops a copy of the rowCount x colCount cells at (row, col) of the active sheet of source on
	 * the active sheet of target at (destRow, destCol), as one undo step.
	 */
	public static void dropCellsCopy(int row, int col, int rowCount, int colCount, int destRow, int destCol,
			SpreadsheetView source, SpreadsheetView target) {
		SheetModel2 from = source.getActiveSheet();
		SheetModel2 to = target.getActiveSheet();
		if (from == null || to == null) {
			return;
		}
		ClipItem item = ClipItemFactory.createClipItem(source.getAppContext(), source, from, row, col, rowCount,
				colCount, false);
		CellBlock block = new CellBlock(target, to, destRow, destCol, destRow + rowCount - 1, destCol + colCount - 1);
		String check = block.formatLabel((byte) -1);
		if (!"CORRECT".equals(check)) {
			MessageBox.show(check);
			return;
		}
		CompoundEdit edit = new CompoundEdit();
		ClipPaster.paste(item, block, false, false, -1, edit);
		edit.end();
		SheetFormulaUtil.applyToSheet(edit, target, "\u62d6\u653e");
		ClipItemFactory.refreshViews(target.getAppContext());
	}

	/** Pastes all of item's cells, contents and formats, on the cells of target. */
	public static void paste(ClipItem item, SheetDocument target, CompoundEdit edit) {
		ClipPaster.paste(item, target, false, false, -1, edit);
	}

	/**
	 * Puts the formats of the cells of source on the cells of target; with skipEmpty the target
	 * cells under empty source cells keep theirs.
	 */
	public static void copyCellAttributes(Object context, SheetDocument source, SheetDocument target,
			boolean skipEmpty, boolean transpose) {
		CellBlock from = (CellBlock) source;
		CellBlock to = (CellBlock) target;
		SheetModel2 fromSheet = from.getCursor();
		SheetModel2 toSheet = to.getCursor();
		if (fromSheet == null || toSheet == null) {
			return;
		}
		// whole rows or columns are taken as far as the used cells reach
		int rows = from.width >= 1048576 ? Math.max(1, fromSheet.getUsedRowCount()) : from.width;
		int cols = from.height >= 16384 ? Math.max(1, fromSheet.getLastColumn() + 1) : from.height;
		if (rows <= 0 || cols <= 0) {
			return;
		}
		int tileRows = transpose ? cols : rows;
		int tileCols = transpose ? rows : cols;
		int endRow = to.left + Math.min(to.width, Math.max(tileRows, toSheet.getUsedRowCount())) - 1;
		int endCol = to.top + Math.min(to.height, Math.max(tileCols, toSheet.getLastColumn() + 1)) - 1;
		for (int row = to.left; row <= endRow; row++) {
			for (int col = to.top; col <= endCol; col++) {
				int i = (row - to.left) % tileRows;
				int j = (col - to.top) % tileCols;
				int sr = from.left + (transpose ? j : i);
				int sc = from.top + (transpose ? i : j);
				if (skipEmpty && fromSheet.getCellObject(sr, sc) == null) {
					continue;
				}
				CellStyle2 style = fromSheet.getCellStyle(sr, sc);
				if (style != null) {
					toSheet.setCellStyle(row, col, (CellStyle2) style.clone(), null);
				}
			}
		}
	}
}
