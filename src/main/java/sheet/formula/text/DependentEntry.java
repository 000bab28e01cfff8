/*
 * Holds one formula dependency as mutable data: the referenced area in public fields, plus private
 * fields for the formula cell, the base reference cell, the kind, and the sheet and workbook. Many
 * accessors are aliases of the same field, so changing one field changes every getter that reads
 * it. clone gives an independent field-by-field copy.
 */
package sheet.formula.text;

/**
 * 公式对一个区域的依赖：被引用的区域 (row, col)..(endRow, endCol) 及其所在的工作簿与工作表，
 * 引用它的公式所在的单元格，以及移动、复制时的来源与目标位置。
 */
public class DependentEntry implements Cloneable {
	/** 被引用区域的起始行、列与结束行、列 */
	public int row;
	public int col;
	public int endRow;
	public int endCol;
	/** 移动或复制前后的位置 */
	public int srcRow;
	public int srcCol;
	public int destRow;
	public int destCol;
	/** 保存下来的第一个、第二个单元格的位置 */
	public int savedRow;
	public int savedCol;
	public int secondRow;
	public int secondCol;
	/** 已排入重算队列 */
	public boolean queued;
	/** 依赖关系改变后尚未处理 */
	public boolean modified;

	/**
	 * Defaults to 0 until setType is called. kind and getType both read it.
	 */
	private int type;
	private int formulaRow;
	private int formulaColumn;
	private int refRow;
	private int refColumn;
	private String sheetName;
	/**
	 * Both sheet fields start at -1. The area constructor sets only sheetId, so sheetIndex stays
	 * -1 until setSheetIndex is called.
	 */
	private int sheetId = -1;
	private int sheetIndex = -1;
	/**
	 * Set only through setBookName. Neither constructor touches it.
	 */
	private String bookName;

	public DependentEntry() {
	}

	/**
	 * Leaves type, the formula cell, the reference cell and the source and destination positions
	 * at 0, sheetIndex at -1 and bookName null.
	 */
	public DependentEntry(String sheetName, int sheetId, int row, int col, int endRow, int endCol) {
		this.sheetName = sheetName;
		this.sheetId = sheetId;
		this.row = row;
		this.col = col;
		this.endRow = endRow;
		this.endCol = endCol;
	}

	public int getStartRow() { return row; }
	public void setStartRow(int row) { this.row = row; }
	public int getStartCol() { return col; }
	public void setStartCol(int col) { this.col = col; }
	/**
	 * getStartCol and getStartColumn read the same field, and getTop and getLeft equal the start
	 * row and start column.
	 */
	public int getStartColumn() { return col; }
	public void setStartColumn(int col) { this.col = col; }
	public int getEndRow() { return endRow; }
	public void setEndRow(int endRow) { this.endRow = endRow; }
	public int getEndCol() { return endCol; }
	public void setEndCol(int endCol) { this.endCol = endCol; }
	public int getEndColumn() { return endCol; }
	public void setEndColumn(int endCol) { this.endCol = endCol; }
	public int getTop() { return row; }
	public int getLeft() { return col; }

	/** 引用的种类 */
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int kind() { return type; }

	/** 公式所在的单元格 */
	public int getFormulaRow() { return formulaRow; }
	public void setFormulaRow(int row) { this.formulaRow = row; }
	public int getFormulaColumn() { return formulaColumn; }
	public void setFormulaColumn(int column) { this.formulaColumn = column; }
	/**
	 * Unlike getStartRow, these return the formula's own cell and not the area start. For example,
	 * after setFormulaRow(5) on an area starting at row 2, getRow returns 5.
	 */
	public int getRow() { return formulaRow; }
	public int getCol() { return formulaColumn; }
	public int getCellRow() { return formulaRow; }
	public int getCellColumn() { return formulaColumn; }

	/** 公式中引用的基准单元格 */
	public int getRefRow() { return refRow; }
	public void setRefRow(int row) { this.refRow = row; }
	public int getRefColumn() { return refColumn; }
	public void setRefColumn(int column) { this.refColumn = column; }

	public int getSrcRow() { return srcRow; }
	public void setSrcRow(int row) { this.srcRow = row; }
	public int getSrcCol() { return srcCol; }
	public void setSrcCol(int col) { this.srcCol = col; }
	public int getDestRow() { return destRow; }
	public void setDestRow(int row) { this.destRow = row; }
	public int getDestCol() { return destCol; }
	public void setDestCol(int col) { this.destCol = col; }

	public String getSheetName() { return sheetName; }
	public void setSheetName(String name) { this.sheetName = name; }
	public int getSheetId() { return sheetId; }
	public void setSheetId(int id) { this.sheetId = id; }
	public int getSheetIndex() { return sheetIndex; }
	public void setSheetIndex(int index) { this.sheetIndex = index; }
	public String getBookName() { return bookName; }
	public void setBookName(String name) { this.bookName = name; }

	/** A copy of this entry with the same areas, positions and sheet. */
	@Override
	public Object clone() {
		try {
			// Object.clone copies each field. Every field is a primitive or an immutable String,
			// so the copy can be changed without affecting the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch is not expected to run. The checked
			// exception is wrapped so that callers need no throws clause.
			throw new InternalError(e);
		}
	}
}
