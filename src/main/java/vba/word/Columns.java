/*
 * Exposes a rectangular block of table columns, held as a cell range over an engine table, as a
 * collection. Most public members pass through invoke to a same-named Impl method. The Impl method
 * reads the range's inclusive row and column bounds. It then hands them either to the engine table
 * (insert, delete, select) or to a Selection2 from selectRange for width, border and shading work.
 * Item, First and Last wrap single-column SelectionRanges built on a duplicate of the engine table
 * in new Column objects. Widths arrive in points and are converted to pixels only when the
 * selection's isFirstUnlocked flag is set.
 */
package vba.word;

import tools.word.model.BorderAttributes;
import engine.text.model.CellRangeModel;
import engine.doc.table.Selection2;
import engine.text.model.SelectionHost;
import app.sheet.ops.SelectionRange;

import vba.office.OfficeBaseImpl;
import vba.office.Utilities;

/**
 * Word.Columns 对象
 *
 */
public class Columns extends OfficeBaseImpl implements IMTable {

	private static final short clsid = 32;

	/**
	 * Engine table that every operation targets; it also supplies the selections and the duplicate
	 * used when building single-column ranges.
	 */
	private SelectionHost mTable; // 引擎表格对象

	/**
	 * Inclusive row and column bounds of the collection; getCount and every per-column loop assume
	 * the end column is not below the start column.
	 */
	private CellRangeModel mCellRange; // 引擎单元格区域

	/**
	 * Owning Table, handed on to each Column this collection creates.
	 */
	private Table table;

	public Columns(Object parent, SelectionHost table, CellRangeModel mCellRange, Table t) {
		super(parent, t);
		this.table = t;
		this.mTable = table;
		this.mCellRange = mCellRange;
	}

	@Override
	public SelectionHost getMTable() {
		// invoke finds the Impl method by its name string, so renaming getMTableImpl or any other
		// Impl method breaks its public caller.
		return (SelectionHost) invoke(this, "getMTableImpl", null, null);
	}

	public SelectionHost getMTableImpl() {
		writeLog("Columns::getMTable");
		return mTable;
	}

	@Override
	public CellRangeModel getMRange() {
		return (CellRangeModel) invoke(this, "getMRangeImpl", null, null);
	}

	public CellRangeModel getMRangeImpl() {
		writeLog("Columns::getMRange");
		return mCellRange;
	}

	/**
	 * 向列集合中添加一个新列。
	 * 
	 * @param Before
	 *            指定新列的位置。
	 */
	public Column add(Column Before) {
		return (Column) invoke(this, "addImpl", new Class[] { Object.class }, new Object[] { Before });
	}

	public Column add(Object Before) {
		return (Column) invoke(this, "addImpl", new Class[] { Object.class }, new Object[] { Before });
	}

	/**
	 * A Column as Before supplies the reference range and sets isCol to true. A null Before uses
	 * this collection's own range and sets isCol to false. Any other type returns null before the
	 * table is touched.
	 */
	public Column addImpl(Object Before) {
		writeLog("Columns::add(" + Before + ")");
		CellRangeModel refCellRange = null;
		boolean isCol = true;

		if (Before instanceof Column) {
			refCellRange = ((Column) Before).getMRange();
		} else if (Before == null) {
			refCellRange = mCellRange;
			isCol = false;
		} else {
			return null;
		}
		int startRow = refCellRange.getStartRow();
		int endRow = refCellRange.getEndRow();
		int startCol = refCellRange.getEndColumn();
		// The reference range's end column is passed as both the start and the end column, across
		// its rows. For example, rows 0–3 and columns 2–4 give insertColumnsAt(isCol, 0, 4, 3, 4).
		// The returned range becomes the new Column's range.
		CellRangeModel newRange = mTable.insertColumnsAt(isCol, startRow, startCol, endRow, startCol);

		return new Column(getApplication(), getParent(), newRange, this, table);
	}

	/**
	 * 自动调整列宽（目前仅记录日志）。
	 */
	public void autoFit() {
		invoke(this, "autoFitImpl", null, null);
	}

	public void autoFitImpl() {
		writeLog("Columns::autoFit");
	}

	/**
	 * 返回“列集合”所在区域的边框(Borders)集合，没有时返回 null。
	 */
	public Borders getBorders() {
		// Runs directly rather than through invoke. Border attributes come from getCondition on a
		// selection over the whole range; a null there yields null instead of a Borders object.
		writeLog("Columns::getBorders");
		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		int endCol = mCellRange.getEndColumn();

		Selection2 range = mTable.selectRange(startRow, startCol, endRow, endCol);
		BorderAttributes border = range.getCondition();
		if (border != null) {
			return new Borders((Application) getApplication(), this, border);
		} else {
			return null;
		}
	}

	/**
	 * 用来获取Columns集合中列的数目。
	 */
	public int getCount() {
		writeLog("Columns::getCount");
		int startCol = mCellRange.getStartColumn();
		int endCol = mCellRange.getEndColumn();
		// Bounds are inclusive, so columns 2 through 4 give 4 - 2 + 1 = 3.
		return (endCol - startCol + 1);
	}

	/**
	 * 删除“列集合”中的所有列。
	 */
	public void delete() {
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl() {
		writeLog("Columns::delete");
		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		int endCol = mCellRange.getEndColumn();
		// All four bounds go to the engine in one call, so the whole block across the collection's
		// rows is removed at once.
		mTable.deleteColumnRange(startRow, startCol, endRow, endCol);
	}

	/**
	 * 调整列宽，以使“列集合”中各列的宽度相等。
	 */
	public void distributeWidth() {
		invoke(this, "distributeWidthImpl", null, null);
	}

	public void distributeWidthImpl() {
		writeLog("Columns::distributeWidth");
		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		int endCol = mCellRange.getEndColumn();

		mTable.setBorderVisible(false, startRow, startCol, endRow, endCol);
	}

	/**
	 * “列集合”中的第一列。 Column对象，代表“列集合”中的第一列。
	 */
	public Column getFirst() {
		writeLog("Columns::getFirst");
		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		// The new range spans the collection's rows but only its start column, on a duplicate of
		// the engine table rather than the table itself.
		SelectionRange sel = new SelectionRange(mTable, mTable.duplicate(), startRow, startCol, endRow, startCol);
		return new Column(getApplication(), getParent(), sel, this, table);
	}

	/**
	 * 返回“列集合”中单个的“列”。
	 * 
	 * @param i
	 *            从 1 开始的列序号，超出范围时返回 null。
	 */
	public Column item(int i) {
		writeLog("Columns::item(" + i + ")");
		if (i < 1) {
			return null;
		}
		// Converts the 1-based index to an offset from the start column. For example, columns 2–4
		// with i = 3 give column 4, while i = 4 gives 5 > 4 and returns null.
		int index = i - 1;

		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		if (startCol + index > mCellRange.getEndColumn()) {
			return null;
		}

		SelectionRange sel = new SelectionRange(mTable, mTable.duplicate(), startRow,
				startCol + index, endRow, startCol + index);
		return new Column(getApplication(), getParent(), sel, this, table);
	}

	/**
	 * “列集合”中的最后一列。 Column对象，代表“列集合”中的最后一列。
	 */
	public Column getLast() {
		writeLog("Columns::getLast");
		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int endCol = mCellRange.getEndColumn();
		// Same as getFirst but pinned to the end column; for a one-column collection both return
		// the same column.
		SelectionRange sel = new SelectionRange(mTable, mTable.duplicate(), startRow, endCol, endRow, endCol);
		return new Column(getApplication(), getParent(), sel, this, table);
	}

	/**
	 * 返回嵌套层级，固定为 1。
	 */
	public int getNestingLevel() {
		writeLog("Columns::getNestingLevel");
		return 1;
	}

	/**
	 * 设置Columns集合中各个列对象宽度，单位磅(p)。
	 * 
	 * @param value
	 *            列宽，单位磅(p)。
	 */
	public void setPreferredWidth(double value) {
		// The double is boxed so that invoke can pass it to the Impl method, which takes a
		// primitive double.
		invoke(this, "setPreferredWidthImpl", new Class[] { double.class }, new Object[] { Double.valueOf(value) });
	}

	public void setPreferredWidthImpl(double value) {
		writeLog("Columns::setPreferredWidth(" + value + ")");
		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		int endCol = mCellRange.getEndColumn();
		Selection2 range = mTable.selectRange(startRow, startCol, endRow, endCol);
		// The value arrives in points and is converted to pixels only when isFirstUnlocked is set;
		// otherwise it is stored as given.
		float colWidth = (float) value;

		if (range.isFirstUnlocked()) {// 像素
			colWidth = Utilities.pointToFloatPixel(colWidth);
		}

		// Each column from start to end inclusive gets the same width; there is no distribution
		// across columns.
		for (int i = startCol; i <= endCol; i++) {
			range.setSizeAt(colWidth, i);
		}
	}

	/**
	 * 返回Columns集合中列对象的宽度，单位磅(p)。
	 */
	public double getPreferredWidth() {
		return (Double) invoke(this, "getPreferredWidthImpl", null, null);
	}

	public double getPreferredWidthImpl() {
		writeLog("Columns::getPreferredWidth");
		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		int endCol = mCellRange.getEndColumn();
		Selection2 range = mTable.selectRange(startRow, startCol, endRow, endCol);

		// A single width is read for the whole selection. In the pixel case it is converted to
		// points and rounded to two decimals; otherwise it is returned unchanged.
		float colWidth = range.getLineWidth();
		if (range.isFirstUnlocked()) {// 像素
			return (float) WPUtil.round(Utilities.pixelToPoint(colWidth), 2);
		}

		return colWidth;
	}

	/**
	 * 设置该列的宽度类型。
	 * 
	 * @param value
	 *            0x00000003：按磅为单位设置列的宽度；0x00000002：按百分比设置列的宽度。
	 */
	public void setPreferredWidthType(int value) {
		invoke(this, "setPreferredWidthTypeImpl", new Class[] { int.class }, new Object[] { Integer.valueOf(value) });
	}

	public void setPreferredWidthTypeImpl(int value) {
		writeLog("Columns::setPreferredWidthType(" + value + ")");

		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		int endCol = mCellRange.getEndColumn();
		Selection2 range = mTable.selectRange(startRow, startCol, endRow, endCol);

		for (int i = startCol; i <= endCol; i++) {
			// Only 3 maps to true; every other value, including 2, sets false on each column.
			range.setUnderlineAt(value == 3, i);
		}
	}

	/**
	 * 返回该列的宽度类型。
	 */
	public int getPreferredWidthType() {
		return (Integer) invoke(this, "getPreferredWidthTypeImpl", null, null);
	}

	public int getPreferredWidthTypeImpl() {
		writeLog("Columns::getPreferredWidthType");
		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		int endCol = mCellRange.getEndColumn();
		Selection2 range = mTable.selectRange(startRow, startCol, endRow, endCol);

		// Reports 3 when isFirstUnlocked is set, otherwise 2. The same flag decides whether the
		// width setters convert points to pixels.
		return range.isFirstUnlocked() ? 3 : 2;
	}

	/**
	 * 选中“列集合”。
	 */
	public void select() {
		invoke(this, "selectImpl", null, null);
	}

	public void selectImpl() {
		writeLog("Columns::select");
		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		int endCol = mCellRange.getEndColumn();

		mTable.selectArea(startRow, startCol, endRow, endCol);
	}

	/**
	 * 设置“列集合”的宽度。
	 * 
	 * @param SpaceBetweenColumns
	 *            必选。单位磅(p)。
	 * @param ColumnWidthRule
	 *            列宽规则；为 1、2、3 时只设置第一列。
	 */
	public void setWidth(double SpaceBetweenColumns, int ColumnWidthRule) {
		invoke(this, "setWidthImpl", new Class[] { double.class, int.class },
				new Object[] { Double.valueOf(SpaceBetweenColumns), Integer.valueOf(ColumnWidthRule) });
	}

	public void setWidthImpl(double SpaceBetweenColumns, int ColumnWidthRule) {
		writeLog("Columns::setWidth(" + SpaceBetweenColumns + "," + ColumnWidthRule + ")");
		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		int endCol = mCellRange.getEndColumn();

		// Unlike the one-argument overload, this one always converts points to pixels, whatever
		// isFirstUnlocked says.
		float width = Utilities.pointToFloatPixel((float) SpaceBetweenColumns);

		Selection2 range = mTable.selectRange(startRow, startCol, endRow, endCol);

		for (int i = startCol; i <= endCol; i++) {
			range.setSizeAt(width, i);
			// Rules 1, 2 and 3 stop after the start column; any other rule sets every column. For
			// example, columns 1–3 with rule 0 set three widths, while rule 2 sets only column 1.
			if (ColumnWidthRule == 2 || ColumnWidthRule == 3 || ColumnWidthRule == 1) {
				break;
			}
		}
	}

	/**
	 * 返回“列集合”的底纹(Shading)对象。只读。
	 */
	public Shading getShading() {
		writeLog("Columns::getShading");
		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		int endCol = mCellRange.getEndColumn();
		// Runs directly rather than through invoke and builds a new Shading around the range's
		// cell format on each call.
		return new Shading(getApplication(), this, mTable.selectRange(startRow, startCol, endRow, endCol).getCellFormat());
	}

	/**
	 * 设置“列集合”的宽度，单位磅(p)。
	 * 
	 * @param value
	 *            值与列宽值对应
	 */
	public void setWidth(double value) {
		invoke(this, "setWidthImpl", new Class[] { double.class }, new Object[] { Double.valueOf(value) });
	}

	public void setWidthImpl(double value) {
		writeLog("Columns::setWidth(" + value + ")");

		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		int endCol = mCellRange.getEndColumn();
		Selection2 range = mTable.selectRange(startRow, startCol, endRow, endCol);
		float colWidth = (float) value;

		// Same steps as setPreferredWidthImpl: conversion to pixels only under isFirstUnlocked,
		// then one width for every column.
		if (range.isFirstUnlocked()) {// 像素
			colWidth = Utilities.pointToFloatPixel(colWidth);
		}

		for (int i = startCol; i <= endCol; i++) {
			range.setSizeAt(colWidth, i);
		}
	}

	/**
	 * 返回“列集合”的总宽度，单位磅(p)。
	 */
	public double getWidth() {
		return (Double) invoke(this, "getWidthImpl", null, null);
	}

	public double getWidthImpl() {
		writeLog("Columns::getWidth");
		int startRow = mCellRange.getStartRow();
		int endRow = mCellRange.getEndRow();
		int startCol = mCellRange.getStartColumn();
		int endCol = mCellRange.getEndColumn();

		float width = 0;

		// Sums getSizeAt across the column indexes and converts the total from pixels to points
		// without checking isFirstUnlocked. For example, 100 and 50 pixels give pixelToPoint(150).
		for (int i = startCol; i <= endCol; i++) {
			Selection2 range = mTable.selectRange(startRow, startCol, endRow, endCol);
			float colWidth = range.getSizeAt(i);
			width += colWidth;
		}

		return Utilities.pixelToPoint(width);
	}

	protected void setStartColumnIndex(int index) {
		// Changes the range in place, which moves what every later call on this collection
		// addresses.
		mCellRange.setStartColumn(index);
	}

	protected void setEndColumnIndex(int index) {
		mCellRange.setEndColumn(index);
	}
}
