package sheet.formula.text;

/**
 * A reference of a formula to one cell: the workbook by name, the sheet, the row and the column,
 * with the absolute ($) flags of the row and the column. Two references to the same cell are
 * equal, so a list of references holds each cell once.
 */
public class CellRef {

	/** The name of the workbook the cell is in. */
	public String sheetName;

	/** The id of the sheet in its workbook. */
	public int sheetId;

	public int row;

	public int col;

	public boolean rowAbsolute;

	public boolean columnAbsolute;

	public CellRef(String sheetName, int sheetId, int row, int col) {
		this(sheetName, sheetId, row, col, false, false);
	}

	public CellRef(String sheetName, int sheetId, int row, int col, boolean rowAbsolute, boolean columnAbsolute) {
		this.sheetName = sheetName;
		this.sheetId = sheetId;
		this.row = row;
		this.col = col;
		this.rowAbsolute = rowAbsolute;
		this.columnAbsolute = columnAbsolute;
	}

	/** The name of the workbook (getBookId and getBookName alike). */
	public String getBookName() {
		return this.sheetName;
	}

	public String getBookId() {
		return this.sheetName;
	}

	public int getSheetId() {
		return this.sheetId;
	}

	public int getSheetIndex() {
		return this.sheetId;
	}

	public int getRow() {
		return this.row;
	}

	public int getCol() {
		return this.col;
	}

	public int getColumn() {
		return this.col;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CellRef)) {
			return false;
		}
		CellRef ref = (CellRef) o;
		return ref.sheetId == this.sheetId && ref.row == this.row && ref.col == this.col
				&& (this.sheetName == null ? ref.sheetName == null : this.sheetName.equals(ref.sheetName));
	}

	@Override
	public int hashCode() {
		return ((this.sheetId * 31 + this.row) * 31 + this.col) * 31
				+ (this.sheetName == null ? 0 : this.sheetName.hashCode());
	}
}
