/*
 * Holds a structured table reference as a token of kind 23: its text, its specifier parts, and the
 * bounds it resolves to, which stay -1 until setBounds is called.
 */
package sheet.formula.text.token;

/**
 * 表格的结构化引用记号（种类 23）：表名序号、引用的部分与列名，
 * 以及解析后的区域 firstRow/firstCol/lastRow/lastCol（未解析时为 -1）。
 */
public class NamedFuncToken extends FormulaToken {
	public int nameIndex;
	/** 原来的公式文字 */
	public String formula;
	/**
	 * 引用的说明部分：第 0 项是特殊项（如 "#This Row"、"#Data"）或列名，第 1 项是列名。
	 */
	public String[] specifiers;
	public int firstRow = -1;
	public int firstCol = -1;
	public int lastRow = -1;
	public int lastCol = -1;

	public NamedFuncToken() {
		super((short) 23);
	}

	public void setBounds(int top, int left, int bottom, int right) {
		this.firstRow = top;
		this.firstCol = left;
		this.lastRow = bottom;
		this.lastCol = right;
	}

	@Override
	public Object clone() {
		NamedFuncToken copy = (NamedFuncToken) super.clone();
		// The specifier array is copied so that edits to one token's array do not reach the other;
		// the formula string is immutable and can be shared.
		if (specifiers != null) {
			copy.specifiers = specifiers.clone();
		}
		return copy;
	}
}
