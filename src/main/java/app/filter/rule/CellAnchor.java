package app.filter.rule;

import app.datasource.dialog2.BrowserException;
import app.datasource.dialog2.ImportSource;
import app.format2.IntList;
import app.pivot.FormulaEvaluator;
import app.props.CellAddress;
import app.sheet.filter.PivotTable;
import app.sheet.subtotal.AutoFilter;
import emo.interfaces.spreadsheet.CellInfo;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import sheet.cell.AttrValue;
import sheet.cell.CellLink;
import sheet.cell.Expression;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The source data of pivot tables: the cache (a PivotTable) read from a sheet region, an auto
 * filter range or a database query, the pivot tables (FormulaEvaluator) that show it, and the
 * formulas of its calculated items.
 */
public class CellAnchor
{
	/** The index of the external book the source lies in; 0 for the table's own book. */
	public int externalIndex;

	private SheetModel2 sheet;
	private PivotTable table;
	private final Vector<FormulaEvaluator> evaluators = new Vector<FormulaEvaluator>();
	// "field:item" -> formula text of a calculated item
	private final Hashtable<String, String> formulas = new Hashtable<String, String>();

	/** The data of the region address of sheet, its first row holding the field names. */
	public CellAnchor(SheetModel2 sheet, CellAddress address)
	{
		this.sheet = sheet;
		this.table = new PivotTable(sheet, address, this);
	}

	/** The data of the range of an auto filter. */
	public CellAnchor(SheetModel2 sheet, AutoFilter filter)
	{
		this.sheet = sheet;
		this.table = new PivotTable(sheet, filter, this);
	}

	/**
	 * The result of a database query, which has no source sheet; types receives the SQL type of
	 * each column.
	 */
	public CellAnchor(ImportSource source, SpreadsheetView book, IntList types) throws BrowserException, SQLException
	{
		this.table = new PivotTable(source, book, types);
	}

	public PivotTable getPivotTable() {
		return table;
	}

	/** The pivot tables that show this data. */
	public Vector<FormulaEvaluator> getEvaluators() {
		return evaluators;
	}

	/**
	 * Lays out again, from this data, the pivot tables that show it and stand in book (all of
	 * them when book is null), as after a change of calculated items.
	 */
	public void refresh(SpreadsheetView book) {
		for (int i = 0; i < evaluators.size(); i++) {
			FormulaEvaluator table = evaluators.get(i);
			SheetModel2 sheet = table.getSheetModel();
			if (book == null || sheet != null && sheet.getSheet() == book) {
				table.refresh();
			}
		}
	}

	/** The fields of the cache (Expression). */
	public Vector getFieldList() {
		return table.getFields();
	}

	/** The value of the field column in source row row. */
	public Object getSourceValue(int column, int row) {
		return table.getValue(column, row);
	}

	/** The number of source rows that column holds. */
	public int getRowCount(int column) {
		return table.getCells(column).size();
	}

	/** The value of the field named name in row row, as the pivot table helper sees it. */
	public Object getNamedValue(Object helper, String name, int row) {
		Vector fields = table.getFields();
		for (int i = 0; i < fields.size(); i++) {
			if (((Expression) fields.get(i)).getName().equals(name)) {
				return getSourceValue(i, row);
			}
		}
		return null;
	}

	/** The pivot table whose layout is view, or null. */
	public FormulaEvaluator getSource(SheetView view) {
		for (FormulaEvaluator fe : evaluators) {
			if (fe.getHandler() == view) {
				return fe;
			}
		}
		return null;
	}

	/** The source region. */
	public CellAddress getAddress() {
		return table.getRegion();
	}

	/** Puts back a source region taken by currentState. */
	public void restoreState(CellAddress region) {
		table.swapRegion(region);
	}

	/** Sets the source region and returns the one it replaces. */
	public CellAddress exchangeRange(CellAddress region) {
		return table.swapRegion(region);
	}

	/** The item index of each calculated item in the order they are computed, or null. */
	public int[] getSolveOrder() {
		Vector links = table.getDataFields();
		if (links == null || links.isEmpty()) {
			return null;
		}
		int[] order = new int[links.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = ((CellLink) links.get(i)).getItemIndex();
		}
		return order;
	}

	public void setAutoFilter(AutoFilter filter) {
		table.setSource(filter);
	}

	/** The source sheet. */
	public SheetModel2 getSheet() {
		return sheet;
	}

	/** The field names of the cache. */
	public String[] getFieldNames(CellInfo context) {
		return table.getFieldNames();
	}

	/** The calculated items with their formulas. */
	public CellAnchor getFormats() {
		return this;
	}

	/** The formula of the calculated item item of field, or null when it is no calculated item. */
	public String findFormula(int field, int item) {
		return formulas.get(field + ":" + item);
	}

	public String getFormula(int field, int item, FormulaEvaluator table) {
		return findFormula(field, item);
	}

	/**
	 * Adds the calculated item name to field with formula; false when field already has an item
	 * of that name.
	 */
	public boolean addCalculatedItem(CellInfo context, int field, String name, String formula, Object style) {
		Vector items = table.getField(field).getItems();
		for (int i = 0; i < items.size(); i++) {
			if (name.equals(String.valueOf(((AttrValue) items.get(i)).getValue()))) {
				return false;
			}
		}
		int item = items.size();
		table.addItem((FormulaEvaluator) context, field, name, formula, null);
		formulas.put(field + ":" + item, formula);
		return true;
	}

	/** Renames the calculated item and gives it a new formula; false for an item that is none. */
	public boolean modifyCalculatedItem(SheetModel2 sheet, int field, int item, String name, String formula, CellInfo context) {
		String key = field + ":" + item;
		if (!formulas.containsKey(key)) {
			return false;
		}
		Vector items = table.getField(field).getItems();
		AttrValue old = (AttrValue) items.get(item);
		items.set(item, new AttrValue(old.getIndex(), name));
		formulas.put(key, formula);
		return true;
	}

	/** Takes the calculated item's formula away; the item stays, hidden, so indexes hold. */
	public void removeCalculatedItem(int field, int item, String name, CellInfo context) {
		formulas.remove(field + ":" + item);
		Vector hidden = table.getField(field).getHiddenItems();
		if (!hidden.contains(Integer.valueOf(item))) {
			hidden.add(Integer.valueOf(item));
		}
	}
}
