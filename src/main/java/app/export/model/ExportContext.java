package app.export.model;

import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.datasource.dialog2.JdbcSource;
import app.filedialog.FileFilter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * What the database export wizard works on: a range of a sheet whose first row names the fields
 * and whose other rows are the records, the setting of each field, the kind of target chosen and
 * the table or source written to. It checks a column against a field's length and type and writes
 * the range as a DBF table or an HTML page.
 */
public class ExportContext {

	/** A dBase IV table file. */
	public static final int TYPE_DBF = 0;

	/** An Access database of the old format. */
	public static final int TYPE_MDB = 1;

	/** An Access database of the new format. */
	public static final int TYPE_ACCDB = 2;

	/** A web page holding the range as a table. */
	public static final int TYPE_HTML = 3;

	/** A user ODBC data source. */
	public static final int TYPE_ODBC = 4;

	/** A JDBC connection. */
	public static final int TYPE_JDBC = 5;

	/** A saved query's data source. */
	public static final int TYPE_QUERY = 6;

	/** The longest text a field can hold. */
	private static final int MAX_LENGTH = 255;

	/** The longest numeric field of a DBF table. */
	private static final int DBF_NUMBER_LENGTH = 20;

	/** The decimals of a DBF decimal field. */
	private static final int DBF_DECIMALS = 6;

	/** The characters of the DBF file's texts and field names. */
	private static final Charset DBF_CHARSET = Charset.forName("GBK");

	private final SpreadsheetView sheet;

	private final CellRange cellRange;

	private final FieldSetting[] fieldSettings;

	private int selectedType = TYPE_DBF;

	private int columnIndex;

	private String target;

	private JdbcSource source;

	/**
	 * Takes the fields from the first row of the range: a cell's text names its column's field
	 * (an empty cell gives F and the column's number), and the longest text below it gives the
	 * field's length.
	 */
	public ExportContext(SpreadsheetView sheet, CellRange cellRange) {
		this.sheet = sheet;
		this.cellRange = cellRange;
		int count = cellRange.getEndColumn() - cellRange.getStartColumn() + 1;
		this.fieldSettings = new FieldSetting[count];
		for (int i = 0; i < count; i++) {
			int column = cellRange.getStartColumn() + i;
			String name = textOf(getModel().getValue(cellRange.getStartRow(), column));
			FieldSetting setting = new FieldSetting(name.length() == 0 ? "F" + (i + 1) : name);
			int length = 1;
			for (int row = cellRange.getStartRow() + 1; row <= cellRange.getEndRow(); row++) {
				length = Math.max(length, textOf(getModel().getValue(row, column)).length());
			}
			setting.setLength(Math.min(length, MAX_LENGTH));
			this.fieldSettings[i] = setting;
		}
	}

	public SpreadsheetView getSheet() {
		return sheet;
	}

	public CellRange getCellRange() {
		return cellRange;
	}

	public FieldSetting[] getFieldSettings() {
		return fieldSettings;
	}

	/** The setting of the field at the index, counted from the range's first column. */
	public FieldSetting getFieldSetting(int index) {
		return fieldSettings[index];
	}

	/** The kind of target: one of the TYPE_ constants. */
	public int getSelectedType() {
		return selectedType;
	}

	public void setSelectedType(int selectedType) {
		this.selectedType = selectedType;
	}

	/** The index of the field being edited, counted from the range's first column. */
	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	/** The longest length a field can be given. */
	public int getMaxValue() {
		return MAX_LENGTH;
	}

	/** Whether the key is fixed: a DBF table and a web page have none to choose. */
	public boolean isFixedKeyMode() {
		return selectedType == TYPE_DBF || selectedType == TYPE_HTML;
	}

	/** The name of the table written to. */
	public void setTarget(String target) {
		this.target = target;
	}

	/** The data source a database target is written through. */
	public void setSource(JdbcSource source) {
		this.source = source;
	}

	/** Whether the sheet column can be the key: every record has a value there, and no two the same. */
	public boolean isKeyCandidate(int column) {
		Set<String> seen = new HashSet<String>();
		for (int row = cellRange.getStartRow() + 1; row <= cellRange.getEndRow(); row++) {
			String text = textOf(getModel().getValue(row, column));
			if (text.length() == 0 || !seen.add(text)) {
				return false;
			}
		}
		return true;
	}

	/** Whether every record's text in the sheet column fits the length. */
	public boolean isValidLength(int column, int length) {
		for (int row = cellRange.getStartRow() + 1; row <= cellRange.getEndRow(); row++) {
			if (textOf(getModel().getValue(row, column)).length() > length) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether every record's value in the sheet column fits the data type of its field: whole
	 * numbers for an integer, numbers for a decimal, numbers (date serials) or dates for the date
	 * and time types. Empty cells fit every type.
	 */
	public boolean isCompatibleType(int column) {
		int type = fieldSettings[column - cellRange.getStartColumn()].getDataType();
		for (int row = cellRange.getStartRow() + 1; row <= cellRange.getEndRow(); row++) {
			Object value = getModel().getValue(row, column);
			if (value == null || textOf(value).length() == 0) {
				continue;
			}
			if (type == 1) {
				if (!(value instanceof Number) || ((Number) value).doubleValue() != Math.rint(((Number) value).doubleValue())) {
					return false;
				}
			} else if (type == 2) {
				if (!(value instanceof Number)) {
					return false;
				}
			} else if (type == 4 || type == 5 || type == 6) {
				if (!(value instanceof Number) && !(value instanceof Date)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Writes the range to the file, with the filter's extension added where the name lacks it: a
	 * DBF table or an HTML page. Answers false where the selected type is not written to a file of
	 * these kinds, or the file cannot be written.
	 */
	public boolean exportToFile(File file, FileFilter filter) {
		if (filter != null && !filter.accepts(file.getName())) {
			file = new File(file.getPath() + "." + filter.getExtension());
		}
		try {
			if (selectedType == TYPE_DBF) {
				writeDbf(file);
				return true;
			}
			if (selectedType == TYPE_HTML) {
				writeHtml(file);
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private SheetModel2 getModel() {
		return cellRange.sheet != null ? cellRange.sheet : sheet.getActiveSheet();
	}

	/**
	 * Writes a dBase IV table: the header, one 32-byte descriptor a field, then the records, each
	 * a blank deletion flag and its fields padded to their lengths.
	 */
	private void writeDbf(File file) throws IOException {
		int count = fieldSettings.length;
		int records = cellRange.getEndRow() - cellRange.getStartRow();
		char[] kinds = new char[count];
		int[] lengths = new int[count];
		int[] decimals = new int[count];
		int recordLength = 1;
		for (int i = 0; i < count; i++) {
			int type = fieldSettings[i].getDataType();
			if (type == 1 || type == 2) {
				kinds[i] = 'N';
				lengths[i] = DBF_NUMBER_LENGTH;
				decimals[i] = type == 2 ? DBF_DECIMALS : 0;
			} else if (type == 3) {
				kinds[i] = 'L';
				lengths[i] = 1;
			} else {
				kinds[i] = 'C';
				lengths[i] = Math.max(1, Math.min(fieldSettings[i].getLength(), MAX_LENGTH - 1));
			}
			recordLength += lengths[i];
		}
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		try {
			Calendar today = Calendar.getInstance();
			out.write(0x03);
			out.write(today.get(Calendar.YEAR) - 1900);
			out.write(today.get(Calendar.MONTH) + 1);
			out.write(today.get(Calendar.DAY_OF_MONTH));
			writeInt(out, records, 4);
			writeInt(out, 32 + 32 * count + 1, 2);
			writeInt(out, recordLength, 2);
			out.write(new byte[20]);
			for (int i = 0; i < count; i++) {
				byte[] name = new byte[11];
				byte[] text = fieldSettings[i].getName().getBytes(DBF_CHARSET);
				System.arraycopy(text, 0, name, 0, Math.min(text.length, 10));
				out.write(name);
				out.write(kinds[i]);
				out.write(new byte[4]);
				out.write(lengths[i]);
				out.write(decimals[i]);
				out.write(new byte[14]);
			}
			out.write(0x0D);
			for (int row = cellRange.getStartRow() + 1; row <= cellRange.getEndRow(); row++) {
				out.write(' ');
				for (int i = 0; i < count; i++) {
					Object value = getModel().getValue(row, cellRange.getStartColumn() + i);
					String text = cellText(value, fieldSettings[i]);
					byte[] field = new byte[lengths[i]];
					Arrays.fill(field, (byte) ' ');
					if (kinds[i] == 'N') {
						if (value instanceof Number) {
							text = decimals[i] > 0 ? String.format("%." + decimals[i] + "f", ((Number) value).doubleValue())
									: Long.toString(Math.round(((Number) value).doubleValue()));
						}
						byte[] digits = text.getBytes(StandardCharsets.US_ASCII);
						int n = Math.min(digits.length, field.length);
						System.arraycopy(digits, 0, field, field.length - n, n);
					} else if (kinds[i] == 'L') {
						field[0] = (byte) (text.length() == 0 ? '?' : isTrue(value, text) ? 'T' : 'F');
					} else {
						byte[] bytes = text.getBytes(DBF_CHARSET);
						System.arraycopy(bytes, 0, field, 0, Math.min(bytes.length, field.length));
					}
					out.write(field);
				}
			}
			out.write(0x1A);
		} finally {
			out.close();
		}
	}

	/** Writes a page whose table holds a header row of the field names and a row a record. */
	private void writeHtml(File file) throws IOException {
		Writer out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), StandardCharsets.UTF_8);
		try {
			String title = target != null && target.length() > 0 ? target : file.getName();
			out.write("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>");
			out.write(escape(title));
			out.write("</title>\n</head>\n<body>\n<table border=\"1\">\n<caption>");
			out.write(escape(title));
			out.write("</caption>\n<tr>");
			for (FieldSetting setting : fieldSettings) {
				out.write("<th>" + escape(setting.getName()) + "</th>");
			}
			out.write("</tr>\n");
			for (int row = cellRange.getStartRow() + 1; row <= cellRange.getEndRow(); row++) {
				out.write("<tr>");
				for (int i = 0; i < fieldSettings.length; i++) {
					Object value = getModel().getValue(row, cellRange.getStartColumn() + i);
					out.write("<td>" + escape(cellText(value, fieldSettings[i])) + "</td>");
				}
				out.write("</tr>\n");
			}
			out.write("</table>\n</body>\n</html>\n");
		} finally {
			out.close();
		}
	}

	/** The text a record gives the field: an empty cell gives the replacement where null is not allowed. */
	private static String cellText(Object value, FieldSetting setting) {
		String text = textOf(value);
		if (text.length() == 0 && !setting.isAllowNull()) {
			return setting.getReplaceText();
		}
		return text;
	}

	private static boolean isTrue(Object value, String text) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		return "true".equalsIgnoreCase(text) || "t".equalsIgnoreCase(text) || "y".equalsIgnoreCase(text)
				|| "yes".equalsIgnoreCase(text) || "是".equals(text) || "1".equals(text);
	}

	/** The text of a cell's value: whole numbers without a fraction, nothing for an empty cell. */
	private static String textOf(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
		}
		return value.toString();
	}

	private static String escape(String text) {
		StringBuilder buf = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '<') {
				buf.append("&lt;");
			} else if (c == '>') {
				buf.append("&gt;");
			} else if (c == '&') {
				buf.append("&amp;");
			} else if (c == '"') {
				buf.append("&quot;");
			} else {
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/** Writes the value's low bytes, the lowest first. */
	private static void writeInt(OutputStream out, int value, int bytes) throws IOException {
		for (int i = 0; i < bytes; i++) {
			out.write((value >>> (8 * i)) & 0xFF);
		}
	}
}
