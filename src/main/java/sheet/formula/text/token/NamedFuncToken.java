package sheet.formula.text.token;

/**
 * 表格的结构化引用记号（种类 23）：表名序号、引用的部分与列名，
 * 以及解析后的区域 firstRow/firstCol/lastRow/lastCol（未解析时为 -1）。
 */
public class NamedFuncToken extends FormulaToken {
	public int nameIndex;
	/** 原来的公式文字 */
	public String formula;
	/** 引用的部分，如 "#Data"、"#Headers" */
	public String[] parts;
	/** 引用的列名：起始列与结束列 */
	public String[] columnNames;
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
		if (parts != null) {
			copy.parts = parts.clone();
		}
		if (columnNames != null) {
			copy.columnNames = columnNames.clone();
		}
		return copy;
	}
}
