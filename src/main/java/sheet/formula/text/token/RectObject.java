/*
 * Holds an area reference as a kind-4 token with int rows, short columns and a relative flag for
 * each edge, and answers questions about its size and what it contains. Both value constructors
 * write the bounds through setRange. Every bound is inclusive.
 */
package sheet.formula.text.token;

/**
 * 区域引用记号：从 (firstRow, firstCol) 到 (lastRow, lastCol)。
 * 各 ...Relative 为 true 时该边是相对引用。
 */
public class RectObject extends FormulaToken {
	public int firstRow;
	public int lastRow;
	public short firstCol;
	public short lastCol;
	public boolean firstRowRelative;
	public boolean firstColRelative;
	public boolean lastRowRelative;
	public boolean lastColRelative;

	public RectObject() {
		super((short) 4);
	}

	public RectObject(int firstRow, int firstCol, int lastRow, int lastCol, boolean rowFlag, boolean colFlag) {
		// rowFlag applies to both row edges and colFlag to both column edges.
		this(firstRow, firstCol, lastRow, lastCol, rowFlag, colFlag, rowFlag, colFlag);
	}

	public RectObject(int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative,
			boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
		super((short) 4);
		setRange(firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative,
				lastColRelative);
	}

	public void setRange(int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative,
			boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
		this.firstRow = firstRow;
		// Columns are narrowed to short by the cast; rows keep the full int.
		this.firstCol = (short) firstCol;
		this.lastRow = lastRow;
		this.lastCol = (short) lastCol;
		this.firstRowRelative = firstRowRelative;
		this.firstColRelative = firstColRelative;
		this.lastRowRelative = lastRowRelative;
		this.lastColRelative = lastColRelative;
	}

	public int getRowCount() {
		// Inclusive bounds, so rows 2..5 give 4; a reversed pair gives zero or less.
		return lastRow - firstRow + 1;
	}

	public int getColumnCount() {
		return lastCol - firstCol + 1;
	}

	public boolean contains(int row, int col) {
		// All four edges are inclusive, so (lastRow, lastCol) counts as inside. When first is
		// greater than last, no cell matches.
		return row >= firstRow && row <= lastRow && col >= firstCol && col <= lastCol;
	}
}
