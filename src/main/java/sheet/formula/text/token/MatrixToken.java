/*
 * Stores a rows-by-cols grid of values as a kind-16 token in one flat array, row after row, and
 * exposes it through ValueGrid's valueAt. getCell checks the range and returns null outside the
 * grid, while setCell writes without any check. resize and clone each install a new array, so
 * values always has exactly rows * cols slots.
 */
package sheet.formula.text.token;

import sheet.formula.text.ValueGrid;

/**
 * 数组常量或数组结果（种类 16）：rows 行 cols 列的值，按行存放在 values 中。
 * 由区域得到时 startRow/endRow 是区域的起止行，否则为 -1。
 */
public class MatrixToken extends FormulaToken implements ValueGrid {
	public int rows;
	public int cols;
	public Object[] values;
	public int startRow = -1;
	public int endRow = -1;

	public MatrixToken() {
		this(0, 0);
	}

	public MatrixToken(int rows, int cols) {
		super((short) 16);
		this.rows = rows;
		this.cols = cols;
		// A 0 by 0 grid gets an empty array, not null.
		this.values = new Object[rows * cols];
	}

	/** rows 行 cols 列，values 按行存放（可以为 null） */
	public MatrixToken(int rows, int cols, Object[] values) {
		this(rows, cols);
		if (values != null) {
			// Only as many values as fit are copied; any extras are dropped and missing slots stay
			// null.
			System.arraycopy(values, 0, this.values, 0, Math.min(values.length, this.values.length));
		}
	}

	public Object getCell(int row, int col) {
		// The index is row * cols + col; in a 2 by 3 grid, (1, 2) is slot 5.
		return row < 0 || col < 0 || row >= rows || col >= cols ? null : values[row * cols + col];
	}

	public void setCell(int row, int col, Object value) {
		// Unlike getCell there is no range check, so the caller must keep row and col inside the
		// grid.
		values[row * cols + col] = value;
	}

	public void setCell(int row, int col, double value) {
		setCell(row, col, Double.valueOf(value));
	}

	public void setCell(int row, int col, long value) {
		setCell(row, col, Long.valueOf(value));
	}

	/** 改变大小，原有的值按位置保留 */
	public void resize(int rows, int cols) {
		Object[] resized = new Object[rows * cols];
		// Copies the overlap of the old and new shapes, re-indexing each cell by the new width.
		// For example, going from 2 by 3 to 3 by 2, old slot 4, which is (1, 1), moves to new slot
		// 3.
		for (int r = Math.min(rows, this.rows) - 1; r >= 0; r--) {
			for (int c = Math.min(cols, this.cols) - 1; c >= 0; c--) {
				resized[r * cols + c] = values[r * this.cols + c];
			}
		}
		this.rows = rows;
		this.cols = cols;
		this.values = resized;
	}

	@Override
	public Object clone() {
		MatrixToken copy = (MatrixToken) super.clone();
		// The copy gets its own array, so setCell on one grid leaves the other alone; the values
		// themselves are still shared.
		copy.values = values.clone();
		return copy;
	}

	public Object valueAt(int row, int col) { return getCell(row, col); }
}
