/*
 * Stores one reference change immutably: a kind code and an area from start to end, set once in
 * the constructor and read back through getters.
 */
package sheet.formula.text;

/**
 * 一项引用变化：kind 说明变化的种类（如移动），以及受影响的区域。
 */
public class RefItem {
	private final int kind;
	private final int startRow;
	private final int startCol;
	private final int endRow;
	private final int endCol;

	/**
	 * The values are kept exactly as given, with no check that each start is at or before its end.
	 */
	public RefItem(int kind, int startRow, int startCol, int endRow, int endCol) {
		this.kind = kind;
		this.startRow = startRow;
		this.startCol = startCol;
		this.endRow = endRow;
		this.endCol = endCol;
	}

	public int getKind() {
		return kind;
	}

	public int getStartRow() {
		return startRow;
	}

	public int getStartCol() {
		return startCol;
	}

	public int getEndRow() {
		return endRow;
	}

	public int getEndCol() {
		return endCol;
	}
}
