package app.scheme.cell;

import game.commonkit.SheetUtils;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;

import app.sheet.calc.RecalcController;
import app.numfmt.DoubleUtil;

/**
 * 可变单元格
 */
public class VariableCell implements CachedLayoutEngine {
	private SheetModel2 valueSheet;
	private SheetModel2 sheet;
	private int row;
	private int column;
	private int valueRow;
	private int valueColumn;
	private SheetStorage cell;
	private double value;
	protected String displayText;

	/**
	 * 构造函数
	 * @param sheet
	 * 	目标单元格所在表
	 * @param valueSheet
	 * 	可变单元格所在表
	 * @param row
	 * 	目标单元格行
	 * @param column
	 * 	目标单元格列
	 * @param valueRow
	 * 	可变单元格行
	 * @param valueColumn
	 * 	可变单元格列
	 */
	public VariableCell(SheetModel2 sheet,SheetModel2 valueSheet, int row, int column, int valueRow, int valueColumn) {
		this.sheet = sheet;
		this.valueSheet = valueSheet;
		this.row = row;
		this.column = column;
		this.valueRow = valueRow;
		this.valueColumn = valueColumn;
		this.cell = (SheetStorage)sheet.getCellObject(this.row, this.column);
		this.value = toDouble(valueSheet.getCellObject(this.valueRow, this.valueColumn));
		this.displayText = getDisplayText();
	}

	/**
	 * 将对象转换为数值
	 * @param value
	 * 	值
	 * @return	double
	 * 	转换出的数值，无法转换时为 NaN
	 */
	public static double toDouble(Object value) {
		// Empty input counts as 0, not NaN; strings go through DoubleUtil.parse, booleans become 1
		// or 0, and any other type gives NaN.
		if (value == null) return 0;
		if (value instanceof Number) return ((Number) value).doubleValue();
		if (value instanceof String) return DoubleUtil.parse((String)value);
		if (value instanceof Boolean) return ((Boolean)value).booleanValue() ? 1 : 0;
		return Double.NaN;
	}

	/**
	 * 将可变单元格设为给定值，重算后返回目标单元格的数值
	 */
	@Override
	public double evaluate(double value) {
		// The value is written as a Double and the refresh starts from the variable cell with its
		// dependents included, so the target sees the new input.
		this.valueSheet.setCellObject(valueRow, valueColumn, new Double(value));
		RecalcController.refreshCell(this.valueSheet, this.valueRow, this.valueColumn, true);
		// The result comes from the storage object fetched in the constructor rather than from a
		// fresh lookup of the target cell.
		return toDouble(this.cell.getPayload());
	}

	/**
	 * Returns the variable cell's number read at construction; later evaluate calls do not change
	 * it.
	 */
	@Override
	public double getValue() {
		return this.value;
	}

	/**
	 * 获取单元格显示文本值
	 */
	public String getDisplayText() {
		Object cellObject = this.sheet.getCellObject(this.row, this.column);
		// Only constant cell contents get formatted text with the cell's style; anything else,
		// such as a formula, yields an empty string.
		if (SheetUtils.isConstantValue(cellObject)) {
			return SheetUtils.toDisplayString(this.sheet.getSheet(), cellObject, this.sheet.getCellStyle(this.row, this.column));
			}
		return "";
	}
}
