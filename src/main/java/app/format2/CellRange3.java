/*
 * Describes a rectangle of cells by zero-based, inclusive start and end rows and columns,
 * optionally tied to a sheet, and writes it as an absolute reference. startColumn and endColumn
 * hold the same columns as startCol and endCol only when the four-argument constructor filled
 * them.
 */
package app.format2;

import emo.interfaces.spreadsheet.SheetModel2;

/**
 * 工作表上的一个单元格区域：起止行与起止列（都包含在内），可附着到一张工作表上。
 * 行、列号小于 0 表示区域未设置。
 */
public class CellRange3 {

	/** 起止行 */
	public int startRow = -1, endRow = -1;

	/** 起止列（startCol 与 startColumn、endCol 与 endColumn 是同一列） */
	public int startCol = -1, endCol = -1, startColumn = -1, endColumn = -1;

	/** 区域所在的工作表 */
	private SheetModel2 sheet;

	public CellRange3() {
	}

	public CellRange3(int startRow, int endRow, int startCol, int endCol) {
		this.startRow = startRow;
		this.endRow = endRow;
		this.startCol = this.startColumn = startCol;
		this.endCol = this.endColumn = endCol;
	}

	public void attachTo(SheetModel2 sheet) {
		this.sheet = sheet;
	}

	public void setSheet(SheetModel2 sheet) {
		this.sheet = sheet;
	}

	/** 起始行 */
	public int getStart() {
		return startRow;
	}

	/** 结束行 */
	public int getEnd() {
		return endRow;
	}

	public int getStartRow() {
		return startRow;
	}

	public int getStartColumn() {
		return startCol;
	}

	public int getEndRow() {
		return endRow;
	}

	public int getEndColumn() {
		return endCol;
	}

	/**
	 * 区域的绝对引用文字，如 $A$1:$D$9；区域所在的工作表不是 context 时，前面加上工作表名与“!”。
	 * 未设置的区域为空串。
	 */
	public String toText(SheetModel2 context) {
		// A negative value in any bound means the range is unset, so nothing is written.
		if (startRow < 0 || startCol < 0 || endRow < 0 || endCol < 0) {
			return "";
		}
		StringBuilder buf = new StringBuilder();
		// Sheets are compared by reference. The prefix is added only when the range is attached to
		// a sheet other than context, which includes a null context.
		if (sheet != null && sheet != context) {
			buf.append(sheet.getName()).append('!');
		}
		appendCell(buf, startRow, startCol);
		// A single cell is written without a colon, e.g. $C$5 alone.
		if (endRow != startRow || endCol != startCol) {
			buf.append(':');
			appendCell(buf, endRow, endCol);
		}
		return buf.toString();
	}

	private static void appendCell(StringBuilder buf, int row, int col) {
		buf.append('$');
		int start = buf.length();
		// Bijective base 26, inserting letters from the right. Column 27 gives c = 28, so 'B' is
		// inserted; then c = 27 / 26 = 1, so 'A' goes in front, giving "AB". Column 0 gives "A",
		// and row 0 is written as 1.
		for (int c = col + 1; c > 0; c = (c - 1) / 26) {
			buf.insert(start, (char) ('A' + (c - 1) % 26));
		}
		buf.append('$').append(row + 1);
	}
}
