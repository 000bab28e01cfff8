/*
 * Abstract base for the rule-editing panels: it keeps the owning dialog, the sheet and the format
 * type id, sets the text border, and leaves loading, building, validating and repainting a rule to
 * subclasses, while clearReferences drops the shared references.
 */
package app.format.condition;

import emo.ebeans.EBorder;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;

import app.sheet.drawing.ValidationDialogs;
import formula.eval.FormulaFormatter;
import app.sheet.range.ConditionalRule;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public abstract class FormatPanelBase extends EPanel {
	protected NewRuleDialog dialogParent;
	protected SheetModel2 sheet;
	protected int formatType;
	protected Border previewBorder = new LineBorder(UIConstants.MENU_BORDER_COLOR, 1);

	public FormatPanelBase(NewRuleDialog dialog, SheetModel2 sheet, int formatTypeId) {
		this.dialogParent = dialog;
		this.sheet = sheet;
		this.formatType = formatTypeId;

		setBorder(EBorder.TEXT_BORDER);
	}

	protected abstract void loadFormat(ConditionalRule format, int formulaType, SheetModel2 sheet, int startRow, int startCol, int totalRows, int totalCols);

	protected abstract ConditionalRule buildFormat();

	protected abstract void repaintOnChange(int changeType);

	protected abstract boolean validateInput();

	protected int getFormatType() {
		return this.formatType;
	}

	protected void clearReferences() {
		this.dialogParent = null;
		this.sheet = null;
		this.previewBorder = null;
	}

	/**
	 * Turns a rule operand into formula text: sheet storage goes through createSheetObject with
	 * the span to the end cell (rows 2 to 5 give a height of 3) and is printed by FormulaFormatter
	 * if it is still storage; a string, given or produced, becomes a formula literal, so abc
	 * yields ="abc", and null yields an empty string.
	 */
	public static String formatCellText(Object value, int row, int column, SheetModel2 sheet, int endRow, int endColumn) {
		if ((value instanceof SheetStorage)) {
			value = ValidationDialogs.createSheetObject(sheet, (SheetStorage) value, row, column, endRow - row, endColumn - column);

			if ((value instanceof SheetStorage)) {
				return FormulaFormatter.toText((SheetStorage) value, sheet, endRow, endColumn);
			}
		}

		if ((value instanceof String)) {
			value = "=\"" + (String) value + '"';
		}

		return value == null ? "" : value.toString();
	}
}
