/*
 * Replays stored formula tokens into cells for undo and redo. The constructor takes four vectors
 * in order: redo, redoValues, undoStyles and redoStyles. undo applies undoStyles then redo, and
 * redo applies redoValues then redoStyles, each through the same entry routine.
 */
package app.sheet.paste;

import app.sheet.calc.FormulaRecalc;
import app.sheet.calc.RecalcController;
import sheet.formula.text.CellRef;
import sheet.formula.text.token.FormulaToken;
import sheet.edit.Command;
import app.sheet.edit2.RangeHelper;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;

import java.util.Vector;

public class PasteUndoRedo extends Command {
	AppContext2 context;
	private Vector redo;
	private Vector redoValues;
	private Vector undoStyles;
	private Vector redoStyles;

	public PasteUndoRedo(AppContext2 context, Vector[] vec) {
		this.context = context;
		this.redo = vec[0];
		this.redoValues = vec[1];
		this.undoStyles = vec[2];
		this.redoStyles = vec[3];
	}

	@Override
	public boolean undo() {
		applyEntries(context, undoStyles);
		applyEntries(context, redo);
		return true;
	}

	@Override
	public boolean redo() {
		applyEntries(context, redoValues);
		applyEntries(context, redoStyles);
		return true;
	}

	// 每个条目由三项组成: 单元格位置、公式记号、是否重算
	private static void applyEntries(AppContext2 context, Vector entries) {
		// Entries are read from the end in triples with the Boolean last, so the size must be a
		// multiple of three; a size of 6 reads at index 5 and then at 2.
		for (int i = entries.size() - 1; i >= 0; i -= 3) {
			boolean recalc = ((Boolean) entries.get(i));
			FormulaToken[] tokens = (FormulaToken[]) entries.get(i - 1);
			CellRef id = (CellRef) entries.get(i - 2);
			// The sheet is found through the document manager by book name and sheet id.
			SheetModel2 sheet = context.getDocumentManager().findBinder(id.getBookName()).getView()
					.getSheetByIndex(id.sheetId);
			Object oldcontent = sheet.getCellValue(id.row,
					id.col);
			if (oldcontent instanceof SheetStorage) {
				// Only storage values without flag 1024 are changed; any other cell content is
				// left alone.
				if (!((SheetStorage) oldcontent).hasFlag(1024)) {
					SheetStorage sObj = (SheetStorage) oldcontent;
					int size = sObj.getSize();

					// Size 0 recalculates with false, swaps the tokens, then recalculates with
					// true. Size 2 does the same around giving the tokens to every storage cell in
					// the object's range. Any other size only swaps the tokens.
					if (size == 0) {
						FormulaRecalc.recalcAt((SheetContent) sheet, id.row, id.col, oldcontent, false);
						sObj.setItems(tokens);
						FormulaRecalc.recalcAt((SheetContent) sheet, id.row, id.col, oldcontent, true);
					} else if (size == 2) {
						CellRange area = RangeHelper.getObjectRange(sheet, sObj.getCount());
						int startX = area.getStartX();
						int startY = area.getStartY();
						int endX = area.getEndX();
						int endY = area.getEndY();
						FormulaRecalc.recalcAt(sheet, startX, startY, sObj, false);

						for (int c = startX; c <= endX; c++) {
							for (int r = startY; r <= endY; r++) {
								Object obj = sheet.getCellValue(c, r);
								if (obj instanceof SheetStorage) {
									SheetStorage sobj = (SheetStorage) obj;
									sobj.setItems(tokens);
								}
							}
						}
						FormulaRecalc.recalcAt(sheet, startX, startY, sObj, true);
					} else
						sObj.setItems(tokens);

					if (recalc) {
						RecalcController.setCellContent(sheet, id.row, id.col,
								sObj);
					}

					// A size of 1 is reset to 0 after the tokens are applied.
					if (sObj.getSize() == 1)
						sObj.setSize(0);
				}
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();

		context = null;
		redo = null;
		redoValues = null;
		undoStyles = null;
		redoStyles = null;
	}
}
