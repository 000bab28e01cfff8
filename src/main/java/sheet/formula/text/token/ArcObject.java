package sheet.formula.text.token;

/**
 * 带工作表的单元格引用记号（种类 17）：row 行 col 列，在 sheetIndex 号工作表中
 * （refIndex 是外部引用表中的序号，不为 -1 时是外部工作簿中的）。rowRelative/columnRelative 为 true 时
 * 该方向是相对引用。
 */
public class ArcObject extends FormulaToken {
	public int row;
	public short col;
	public boolean rowRelative;
	public boolean columnRelative;
	public int sheetIndex = -1;
	public int refIndex = -1;
	/** Set on a reference that comes from a defined name; a target over several sheets then gives a value error. */
	public boolean dynamic;

	public ArcObject() {
		super((short) 17);
	}

	public ArcObject(int row, int col, boolean rowRelative, boolean columnRelative) {
		super((short) 17);
		setPosition(row, col, rowRelative, columnRelative);
	}

	public void setPosition(int row, int col, boolean rowRelative, boolean columnRelative) {
		this.row = row;
		this.col = (short) col;
		this.rowRelative = rowRelative;
		this.columnRelative = columnRelative;
	}

	public void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}

	public void setExternIndex(int externIndex) {
		this.refIndex = externIndex;
	}
}
