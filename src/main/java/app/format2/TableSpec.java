/*
 * Carries the parameters for inserting a table, or for converting selected text into one. load
 * builds a spec from settings stored under the table.spec. prefix, falling back to 2 rows and 5
 * columns. saveAsDefault writes the row and column counts, width mode, column width and separator
 * type back. The custom separator is stored on its own by saveCustomSeparator and read by
 * getCustomSeparator. Several getters are aliases that return the same field.
 */
package app.format2;

import app.attrs.AttributeSet2;
import app.cloud.account.ConfigStore;
import emo.system.AppContext2;

/**
 * 插入表格的参数：行数、列数、列宽及其方式、表格样式，以及由文字转换成表格时的分隔符。
 * 行列数、列宽方式与列宽、分隔符可以存为下次插入的默认值。
 */
public class TableSpec {

	/** 存放默认值的键 */
	private static final String KEY = "table.spec.";

	/** 默认的行数与列数 */
	private static final int DEFAULT_ROWS = 2, DEFAULT_COLUMNS = 5;

	/** 行数、列数 */
	private int rows, columns;

	/** 表格样式号 */
	private int styleId;

	/** 列宽（0 或更小为自动） */
	private float columnWidth;

	/** 列宽方式：0 固定列宽，1 根据内容，2 根据窗口 */
	private int widthMode;

	/** 各部分的样式：首项为标题行数，其后为各部分的样式 */
	private int[] styleIds;

	/** 单元格文字与段落的属性 */
	private AttributeSet2 textAttributes, paragraphAttributes;

	/** 文字分隔符：0 段落标记，1 制表符，2 逗号，3 其他（customSeparator） */
	private byte separatorType;

	/** 其他分隔符 */
	private String customSeparator;

	/** 是否由选中的文字转换成表格 */
	private boolean fromText;

	public TableSpec(int rows, int columns) {
		// Style 0, width 0 (automatic) and no part styles.
		this(rows, columns, 0, 0, null);
	}

	/**
	 * @param styleId 表格样式号
	 * @param columnWidth 列宽
	 * @param styleIds 各部分的样式
	 */
	public TableSpec(int rows, int columns, int styleId, float columnWidth, int[] styleIds) {
		this.rows = rows;
		this.columns = columns;
		this.styleId = styleId;
		this.columnWidth = columnWidth;
		// The array is kept by reference, not copied.
		this.styleIds = styleIds;
	}

	/** 上次存下的默认值 */
	public static TableSpec load(AppContext2 context) {
		TableSpec spec = new TableSpec(readInt("rows", DEFAULT_ROWS), readInt("columns", DEFAULT_COLUMNS));
		spec.widthMode = readInt("widthMode", 0);
		// Width is stored in hundredths, so a saved 7250 loads as 72.5.
		spec.columnWidth = readInt("columnWidth", 0) / 100f;
		// The saved value is narrowed to a byte with no range check.
		spec.separatorType = (byte) readInt("separator", 0);
		return spec;
	}

	/** 把行列数、列宽方式、列宽与分隔符存为默认值 */
	public void saveAsDefault(AppContext2 context) {
		ConfigStore.putSetting(KEY + "rows", String.valueOf(rows));
		ConfigStore.putSetting(KEY + "columns", String.valueOf(columns));
		ConfigStore.putSetting(KEY + "widthMode", String.valueOf(widthMode));
		// Rounds to hundredths, so 72.456 is saved as 7246 and reloads as 72.46.
		ConfigStore.putSetting(KEY + "columnWidth", String.valueOf(Math.round(columnWidth * 100)));
		ConfigStore.putSetting(KEY + "separator", String.valueOf(separatorType));
	}

	public static void saveCustomSeparator(AppContext2 context, String separator) {
		// Null is stored as an empty string.
		ConfigStore.putSetting(KEY + "customSeparator", separator == null ? "" : separator);
	}

	private static int readInt(String name, int def) {
		String value = ConfigStore.getSetting(KEY + name);
		try {
			// A missing setting, or one that is not an integer after trimming, yields def, so
			// badly stored text never stops load.
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public int getRows() {
		return rows;
	}

	public int getRowCount() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getColumns() {
		return columns;
	}

	public int getColumnCount() {
		return columns;
	}

	/** 最后一列的序号（从 0 起） */
	public int getLastColumn() {
		// With 5 columns this is 4; with 0 it is -1.
		return columns - 1;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public float getColumnWidth() {
		return columnWidth;
	}

	public float getPreferredWidth() {
		return columnWidth;
	}

	public int getWidthMode() {
		return widthMode;
	}

	public int getWidthType() {
		return widthMode;
	}

	public int getSizeMode() {
		return widthMode;
	}

	public int getStyleId() {
		return styleId;
	}

	public int[] getStyleIds() {
		return styleIds;
	}

	public int[] getStyle() {
		return styleIds;
	}

	public AttributeSet2 getTextAttributes() {
		return textAttributes;
	}

	public void setTextAttributes(AttributeSet2 attributes) {
		textAttributes = attributes;
	}

	public AttributeSet2 getCellAttributes() {
		return paragraphAttributes;
	}

	public void setParagraphAttributes(AttributeSet2 attributes) {
		paragraphAttributes = attributes;
	}

	public byte getSeparatorType() {
		return separatorType;
	}

	public void setSeparatorType(byte type) {
		separatorType = type;
	}

	/** 存下的其他分隔符 */
	public String getCustomSeparator(AppContext2 context) {
		// Returns what saveCustomSeparator last stored under the same key.
		return ConfigStore.getSetting(KEY + "customSeparator");
	}

	public void setCustomSeparator(String separator) {
		customSeparator = separator;
	}

	/** 以一个字符作其他分隔符 */
	public void setSeparator(char separator) {
		customSeparator = String.valueOf(separator);
		// A single character always selects separator type 3, the custom one.
		separatorType = 3;
	}

	public boolean isTextConversion() {
		return fromText;
	}

	public void setFromText(boolean fromText) {
		this.fromText = fromText;
	}
}
