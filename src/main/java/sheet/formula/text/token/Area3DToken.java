package sheet.formula.text.token;

/**
 * 带工作表的区域引用记号（种类 18）：firstRow..lastRow 行、firstCol..lastCol 列，
 * 在 sheetIndex 号工作表中（refIndex 是外部引用表中的序号，不为 -1 时是外部工作簿中的）。
 * 各 ...Relative 为 true 时该边是相对引用。
 */
public class Area3DToken extends FormulaToken {
	public int firstRow;
	public int firstCol;
	public int lastRow;
	public int lastCol;
	public int sheetIndex = -1;
	public int refIndex = -1;
	/** Set on a reference that comes from a defined name; a target over several sheets then gives a value error. */
	public boolean dynamic;
	public boolean firstRowRelative;
	public boolean firstColRelative;
	public boolean lastRowRelative;
	public boolean lastColRelative;

	public Area3DToken() {
		super((short) 18);
	}

	public Area3DToken(int firstRow, int firstCol, int lastRow, int lastCol) {
		this(firstRow, firstCol, lastRow, lastCol, false, false, false, false);
	}

	public Area3DToken(int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative,
			boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
		super((short) 18);
		setRange(firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative,
				lastColRelative);
	}

	public void setRange(int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative,
			boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
		this.firstRow = firstRow;
		this.firstCol = firstCol;
		this.lastRow = lastRow;
		this.lastCol = lastCol;
		this.firstRowRelative = firstRowRelative;
		this.firstColRelative = firstColRelative;
		this.lastRowRelative = lastRowRelative;
		this.lastColRelative = lastColRelative;
	}

	public int getRow() {
		return firstRow;
	}

	public int getColumn() {
		return firstCol;
	}

	public void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}

	public void setExternIndex(int externIndex) {
		this.refIndex = externIndex;
	}
}
