package sheet.formula.text.token;

/**
 * 带工作表的单元格引用记号（种类 17）：row 行 col 列；sheetIndex 是工作簿引用表中的序号
 * （getRefTarget 由它得到工作簿与工作表，-1 表示公式所在的工作表）。rowRelative/columnRelative 为 true 时
 * 该方向是相对引用。
 */
public class ArcObject extends AreaToken {
	public int sheetIndex = -1;
	/** Set on a reference that comes from a defined name; a target over several sheets then gives a value error. */
	public boolean dynamic;

	public ArcObject() {
		setType((short) 17);
	}

	public ArcObject(int row, int col, boolean rowRelative, boolean columnRelative) {
		super(row, col, rowRelative, columnRelative);
		setType((short) 17);
	}

	public void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}

	public void setExternIndex(int externIndex) {
		this.sheetIndex = externIndex;
	}
}
