/*
 * Opens the error-settings dialog for the current selection and chooses which existing validation
 * range, if any, it starts from. It also offsets formula storage to another cell and re-evaluates
 * it. showValidation gets the edit target's range editor and matches every selected range against
 * the stored validation ranges. It then passes a copy of the chosen range, or null, to
 * ErrorSettingsDialog.
 */
package app.sheet.drawing;

import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.system.MessageBox;

import app.layout.CalcFactory;
import app.value.CellValue;
import formula.eval.CellDrawing;
import formula.eval.CellEvaluator;
import app.filter.view.ErrorSettingsDialog;
import app.sheet.view.SheetView;

import java.awt.Frame;
import java.awt.Rectangle;
import java.util.Vector;

public class ValidationDialogs {

	public static final int MIN_ROW = 0;

	public static final int MIN_COLUMN = 0;

	public static final int MAX_ROW = 1048575;

	public static final int MAX_COLUMN = 16383;

	private Frame frame;

	public ValidationDialogs() {
	}

	public ValidationDialogs(Frame frame) {
		this.frame = frame;
	}

	/**
	 * 找到合适的数据有效性对象，显示相关设置对话框。
	 * @param sender
	 */
	public void showValidation(SheetView sender) {
		SheetModel2 target = sender.getEditTarget();
		int minRow = target.getMinRow();
		int minColumn = target.getMinColumn();
		RangeEditor valEditor = (RangeEditor) target.getOperations(6);
		Vector ranges = null;
		if (valEditor != null)
			ranges = valEditor.getRanges();
		// With no range editor, or an editor with no ranges, the dialog opens with no starting
		// range.
		if (ranges == null) {
			ValidationRange rule = null;
			ErrorSettingsDialog dialog = new ErrorSettingsDialog(frame, sender, rule, minRow, minColumn, target);
			dialog.show();
			return;
		}
		int count = ranges.size();
		ValidationRange range;
		CellRange cellRange;
		Rectangle rect;
		Rectangle rect2;
		ValidationRange lRange = null;
		boolean contains = false;
		boolean intersects = false;
		CellRange[] cellRanges = target.getSelectedRanges();
		int length = cellRanges.length;
		Object object;
		Vector valRanges = new Vector();
		// Both flags gather over every pair of selected range and validation range. A range
		// matched by several selections is added once per match.
		for (int k = 0; k < length; k++) {
			cellRange = cellRanges[k];
			// x is the column and y the row, matching ValidationRange.getBounds. For example, rows
			// 1–2 and columns 1–2 give (1, 1, 2, 2), which a range over rows 0–4 and columns 0–3,
			// with bounds (0, 0, 4, 5), contains.
			rect = new Rectangle(cellRange.getStartColumn(), cellRange.getStartRow(), cellRange.getColumnCount(), cellRange.getRowCount());
			for (int i = 0; i < count; i++) {
				// Copies are collected, so the dialog works on clones and the editor's own ranges
				// are left as they are.
				range = (ValidationRange) ((ValidationRange) ranges.elementAt(i)).clone();
				rect2 = range.getBounds();
				if (rect2.contains(rect)) {
					contains = true;
				} else if (rect2.intersects(rect))
					intersects = true;
				else
					continue;
				valRanges.add(range);
			}
		}
		// Scans from the end and drops ranges whose rule minimum is a CellValue. It stops once one
		// range is left, so this loop never empties a non-empty list.
		for (int i = valRanges.size() - 1; i >= 0 && valRanges.size() > 1; i--) {
			range = (ValidationRange) valRanges.get(i);
			object = range.getRule().getMinimum();
			if (object instanceof CellValue) {
				valRanges.remove(i);
			}
		}
		if (valRanges == null || valRanges.size() == 0)
			lRange = null;
		else
			lRange = (ValidationRange) valRanges.elementAt(0);
		// On partial overlap with a selection that isValid's editor does not find uniform, the
		// user is asked: a code above 1 cancels, 1 opens the dialog blank, and 0 keeps the first
		// match. With neither overlap nor containment the dialog also starts blank.
		if (intersects) {
			if (!valEditor.isUniformSelection(cellRanges)) {
				int code = MessageBox.prompt("c60021");
				if (code > 1)
					return;
				else if (code == 1)
					lRange = null;
			}
		} else if (!contains)
			lRange = null;
		ErrorSettingsDialog dialog = new ErrorSettingsDialog(frame, sender, lRange, minRow, minColumn, target);
		dialog.show();
	}
	/**
	 * Same as buildSheetObject with shape false and condi true.
	 */
	public static Object createSheetObject(SheetModel2 sourceSheet, SheetStorage object, int r1, int c1, int r2, int c2) {
		return buildSheetObject(sourceSheet, object, r1, c1, r2, c2, false, true);
	}
	
	
	/**
	 * Shifts the references in object by the given offsets through CellDrawing. Only when
	 * SheetFormulaUtil reports level 0 does it store, in the result, the value computed at row r2
	 * + r1 and column c2 + c1. The value returned is what offsetReferences produced.
	 */
	public static SheetStorage buildSheetObject(SheetModel2 sourceSheet, SheetStorage object, int r1, int c1, int r2, int c2, boolean shape, boolean condi) {

		SheetStorage value = object;
		value = CellDrawing.offsetReferences(value, r2, c2, sourceSheet, r1, c1, shape, condi);
		if (SheetFormulaUtil.getLevel() == 0) {
			CalcFactory.getEvaluator(sourceSheet.getSheet(), sourceSheet.getSheet().getActiveSheet());
			value.setPayload(CellEvaluator.computeValue(value, sourceSheet, r2+r1, c2+c1));
		}
		return value;
	}
	


}
