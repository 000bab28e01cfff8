package sheet.formula.text.token;

/**
 * 区域引用记号：从 (firstRow, firstCol) 到 (lastRow, lastCol)。
 * rowFlag/colFlag 为 true 时该方向是相对引用。
 */
public class RectObject extends FormulaToken {
	public int firstRow;
	public int lastRow;
	public short firstCol;
	public short lastCol;
	public boolean rowFlag;
	public boolean colFlag;

	public RectObject() {
		super((short) 4);
	}

	public RectObject(int firstRow, int firstCol, int lastRow, int lastCol, boolean rowFlag, boolean colFlag) {
		super((short) 4);
		this.firstRow = firstRow;
		this.firstCol = (short) firstCol;
		this.lastRow = lastRow;
		this.lastCol = (short) lastCol;
		this.rowFlag = rowFlag;
		this.colFlag = colFlag;
	}

	public int getRowCount() {
		return lastRow - firstRow + 1;
	}

	public int getColumnCount() {
		return lastCol - firstCol + 1;
	}

	public boolean contains(int row, int col) {
		return row >= firstRow && row <= lastRow && col >= firstCol && col <= lastCol;
	}
}
