/*
 * Holds a single-cell reference as a token of kind 3: a row, a column, and a relative flag for
 * each direction, all four written together by setPosition.
 */
package sheet.formula.text.token;

/**
 * 单元格引用记号；rowRelative/columnRelative 为 true 时该方向是相对引用。
 */
public class AreaToken extends FormulaToken {
	public int row;
	public short col;
	public boolean rowRelative;
	public boolean columnRelative;

	public AreaToken() {
		super((short) 3);
	}

	public AreaToken(int row, int col, boolean rowRelative, boolean columnRelative) {
		super((short) 3);
		setPosition(row, col, rowRelative, columnRelative);
	}

	public void setPosition(int row, int col, boolean rowRelative, boolean columnRelative) {
		this.row = row;
		// The column is kept as a short, so the int argument is narrowed by this cast.
		this.col = (short) col;
		this.rowRelative = rowRelative;
		this.columnRelative = columnRelative;
	}

}
