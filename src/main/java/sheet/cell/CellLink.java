package sheet.cell;

import app.pivot.FormulaEvaluator;
import app.sheet.filter.PivotTable;
import emo.interfaces.spreadsheet.MainFrame;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;

/**
 * The formula of a calculated item of a pivot cache: which item of which field it computes, the
 * parsed formula and its text.
 */
public class CellLink {

	private PivotTable table;
	private int fieldIndex;
	private int itemIndex;
	private SheetStorage formula;
	private String text;
	private int handle;

	/** The calculated item itemIndex of field, computed by formula (written text). */
	public CellLink(int field, int itemIndex, SheetStorage formula, PivotTable table, String text) {
		this.fieldIndex = field;
		this.itemIndex = itemIndex;
		this.formula = formula;
		this.table = table;
		this.text = text;
	}

	/** A link read back from record handle of view's store. */
	public CellLink(int handle, SpreadsheetView view, PivotTable table) {
		this.handle = handle;
		this.table = table;
		Object[] data = view.getDoorValues(0, handle);
		this.fieldIndex = (Integer) data[1];
		this.itemIndex = (Integer) data[2];
		this.text = (String) data[3];
		this.formula = (SheetStorage) data[4];
	}

	public CellLink copy() {
		return new CellLink(fieldIndex, itemIndex, formula, table, text);
	}

	public void setTable(PivotTable table) {
		this.table = table;
	}

	public int getFieldIndex() {
		return fieldIndex;
	}

	public void setFieldIndex(int field) {
		this.fieldIndex = field;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	/** Field and item index. */
	public int[] getIndexes() {
		return new int[] {fieldIndex, itemIndex};
	}

	public SheetStorage getFormula() {
		return formula;
	}

	/** Gives the item a new formula; the text "=" alone clears the written formula. */
	public void setFormat(SheetStorage formula, String text) {
		this.formula = formula;
		this.text = "=".equals(text) ? null : text;
	}

	/** The formula as written, with its "=". */
	public String getFormulaText(FormulaEvaluator table) {
		if (text == null) {
			return "=";
		}
		return text.startsWith("=") ? text : "=" + text;
	}

	public String getFormula(MainFrame frame) {
		return getFormulaText(null);
	}

	/** Stores the link in view's store and returns its record. */
	public int persist(SpreadsheetView view) {
		Object[] data = {handle, fieldIndex, itemIndex, text, formula};
		if (handle != 0) {
			view.setDoorValues(0, handle, data);
		} else {
			handle = view.indexOfDoorValue(0, data);
		}
		return handle;
	}

	public void release(SpreadsheetView view) {
		if (handle != 0) {
			view.removeRecord(0, handle);
			handle = 0;
		}
	}
}
