package sheet.formula.text.token;

/**
 * 带工作表的区域引用记号（种类 18）：firstRow..lastRow 行、firstCol..lastCol 列，
 * sheetIndex 是工作簿引用表中的序号（getRefTarget 由它得到工作簿与工作表，-1 表示公式所在的工作表）。
 * 各 ...Relative 为 true 时该边是相对引用。
 */
public class Area3DToken extends RectObject {
	public int sheetIndex = -1;
	/** Set on a reference that comes from a defined name; a target over several sheets then gives a value error. */
	public boolean dynamic;

	public Area3DToken() {
		setType((short) 18);
	}

	public Area3DToken(int firstRow, int firstCol, int lastRow, int lastCol) {
		this(firstRow, firstCol, lastRow, lastCol, false, false, false, false);
	}

	public Area3DToken(int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative,
			boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
		super(firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative,
				lastColRelative);
		setType((short) 18);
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
		this.sheetIndex = externIndex;
	}
}
