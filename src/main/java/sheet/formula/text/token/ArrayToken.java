package sheet.formula.text.token;

import java.util.Arrays;

/**
 * 数组常量或数组结果（种类 16），即 MatrixToken 加上按下标取值、写值的写法。
 * 公式 "{1,2;3,4}" 得到 2 行 2 列、按行存放的值。
 * 另有以 (type, value) 构造的用法：只记种类与一个值的记号（如跳转记号）。
 */
public class ArrayToken extends MatrixToken {
	/** 以 (type, value) 构造时的值 */
	public Object value;
	/** 为 true 时数组的元素是引用记号（按引用类参数求值的结果），而不是值 */
	public boolean holdsReferences;
	/** 为 true 时引用数组已按参数展开，取值时取与当前位置对应的元素 */
	public boolean resolved;

	public ArrayToken(int rows, int cols) {
		super(rows, cols);
	}

	/** rows 行 cols 列，values 按行存放（可以为 null） */
	public ArrayToken(int rows, int cols, Object[] values) {
		super(rows, cols, values);
	}

	/** 种类为 type、值为 value 的记号 */
	public ArrayToken(short type, Object value) {
		super(0, 0);
		this.type = type;
		this.value = value;
	}

	/**
	 * 把记号改为 rows 行 cols 列的空数组（求值器记号池中的数组重用前调用），原来的元素都不保留。
	 */
	public void setDims(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		if (values == null || values.length < rows * cols) {
			values = new Object[rows * cols];
		} else {
			Arrays.fill(values, null);
		}
	}

	/**
	 * 数组公式中 (row, col) 处的值：只有一行（一列）的数组在各行（各列）重复；超出数组时为 null。
	 */
	public Object getShifted(int row, int col) {
		return getCell(rows == 1 ? 0 : row, cols == 1 ? 0 : col);
	}
}
