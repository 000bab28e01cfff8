package app.datasource.dialog.types;

/**
 * The data types a field of a database table can take, in the order of the field property
 * dialog's type list: 0 text (the only type with an edited length), 1 integer, 2 decimal, 3
 * yes/no, 4 date, 5 time, 6 date and time, 7 memo. A DBF table takes only the first four.
 */
public final class DataTypes {

	private DataTypes() {
	}

	/** The names shown for the types, at their index. */
	public static final String[] typeNames = { "文本", "整数", "小数", "是/否", "日期", "时间", "日期/时间", "备注" };
}
