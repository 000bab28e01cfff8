package app.export.model;

/**
 * How one column of a sheet range is written as a field of a database table: its name, its data
 * type (an index of the field property dialog's type list), its length, whether it may be null and
 * the text written in place of an empty cell when it may not, and whether it is the table's key.
 */
public class FieldSetting {

	/** The name of the field. */
	private final String name;

	/** The data type: 0 text (the only type whose length is edited), 1 to 7 the others. */
	private int dataType;

	/** The length of the field. */
	private int length;

	/** Whether an empty cell is written as null. */
	private boolean allowNull = true;

	/** The text written for an empty cell where null is not allowed. */
	private String replaceText = "";

	/** Whether the field is the key of the table. */
	private boolean key;

	public FieldSetting(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public String getReplaceText() {
		return replaceText;
	}

	public void setReplaceText(String replaceText) {
		this.replaceText = replaceText;
	}

	public boolean isKey() {
		return key;
	}

	public void setKey(boolean key) {
		this.key = key;
	}
}
