package app.sydarex;

import app.export.html.ColorParser;
import app.format2.CellStyle2;
import app.numfmt.NumberParser;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.spreadsheet.CellEditor2;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;

import java.awt.Color;
import java.io.File;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.milato.Element;
import org.milato.io.ESAXReader;

/**
 * Reads a spreadsheet XML (2003 XML workbook) file into a new workbook. A first pass takes the
 * sheet names, the options of each sheet (hidden, selected), the palette, the document properties,
 * the workbook settings and the styles; the second fills the sheets row by row through the
 * handlers of this package, each of which hands the element it matched to one of the read methods
 * here.
 */
public class SpreadsheetXmlReader {
	private XmlFileImporter importer;
	private String filePath;
	private Document2 document;
	private CellEditor2 book;
	private SheetContent sheet;

	/** Set once the current table's defaults (row height, column width, style) are read. */
	boolean defaultStyleApplied;
	/** The worksheets started so far: the current sheet is rowCount - 1. */
	int rowCount;
	/** The workbook palette, by colour index (0 to 56). */
	Color[] palette = new Color[57];
	/** The current row of the table, counted from 1 (0 before the first row). */
	int currentRow;
	/** The style indexes by the style ids of the file. */
	Hashtable externalNames = new Hashtable();
	int defaultRowHeight = 14;
	int defaultColumnWidth = 48;
	/** The rows (from 0) that the current sheet's filter covers, -1 for none. */
	int spanStart = -1;
	int spanEnd = -1;
	/** The rows after the current one that repeat it. */
	int rowSpan;
	/** The rows of the current table, applied to the sheet when the table ends. */
	RowTable tableFormulas = new RowTable();
	/** The column of the last cell read in the current row, counted from 1. */
	int cellIndex;

	private int tableStyle = -1;
	private int currentColumn;
	private Vector styles = new Vector();
	private Vector sheetNames = new Vector();
	private Vector sheetOptions = new Vector();
	private Hashtable properties = new Hashtable();
	private int activeSheet;
	/** The data validations and the conditional formats read, by sheet index. */
	Hashtable validations = new Hashtable();
	Hashtable conditionalFormats = new Hashtable();

	public SpreadsheetXmlReader(XmlFileImporter importer, String filePath) {
		this.importer = importer;
		this.filePath = filePath;
	}

	/** Reads the file into a new workbook; null where it can't be read. */
	public Document2 read(AppContext2 context, int mode) {
		try {
			File file = new File(this.filePath);
			ESAXReader first = new ESAXReader();
			first.addHandler("/Workbook/Worksheet", new NameRecorder(this, this.sheetNames, this.sheetOptions));
			first.addHandler("/Workbook/Worksheet/WorksheetOptions", new CollectElementsHandler(this, this.sheetOptions));
			first.addHandler("/Workbook/Worksheet/Table", new NoopElementHandler(this));
			first.addHandler("/Workbook/OfficeDocumentSettings/Colors/Color", new PaletteHandler(this));
			first.addHandler("/Workbook/DocumentProperties", new DataEndHandler(this));
			first.addHandler("/Workbook/ExcelWorkbook", new EntryEndHandler(this));
			first.addHandler("/Workbook/Styles", new OptionEndHandler(this));
			first.read(file);
			int count = this.sheetNames.size();
			if (count == 0) {
				return null;
			}

			this.document = context.getDocumentManager().createNamed(this.filePath, count);
			this.book = (CellEditor2) this.document.getContent();
			Vector sheets = this.book.getSheets();
			for (int index = 0; index < count; ++index) {
				SheetContent content = (SheetContent) sheets.elementAt(index);
				String name = (String) this.sheetNames.elementAt(index);
				if (content != null && name != null) {
					content.setName(name);
				}
				Element options = (Element) this.sheetOptions.elementAt(index);
				if (options != null) {
					this.rowCount = index + 1;
					this.readWorksheetOptions(options);
				}
			}
			for (java.util.Iterator it = this.properties.keySet().iterator(); it.hasNext();) {
				Object key = it.next();
				this.document.setProperty(key, this.properties.get(key));
			}

			this.rowCount = 0;
			ESAXReader second = new ESAXReader();
			second.addHandler("/Workbook/Names", new ItemEndHandler(this));
			second.addHandler("/Workbook/Worksheet", new NameRecorder(this, new Vector(), new Vector()));
			second.addHandler("/Workbook/Worksheet/Names", new ItemEndHandler(this));
			second.addHandler("/Workbook/Worksheet/Table/Column", new CellEndHandler(this));
			second.addHandler("/Workbook/Worksheet/Table/Row", new RowStartHandler(this));
			second.addHandler("/Workbook/Worksheet/Table/Row/Cell", new ColsEndHandler(this));
			second.addHandler("/Workbook/Worksheet/Table", new NodeEndHandler(this));
			second.addHandler("/Workbook/Worksheet/AutoFilter", new HyperlinkEndHandler(this));
			second.addHandler("/Workbook/Worksheet/DataValidation", new SheetEndHandler(this));
			second.addHandler("/Workbook/Worksheet/ConditionalFormatting", new SheetTailHandler(this));
			second.addHandler("/Workbook/Worksheet/WorksheetOptions/PageBreaks", new ValidationEndHandler(this));
			second.read(file);
			this.book.selectIndex(this.activeSheet);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this.document;
	}

	/** The sheet of the worksheet being read. */
	private SheetContent currentSheet() {
		int index = this.rowCount - 1;
		Vector sheets = this.book.getSheets();
		this.sheet = index >= 0 && index < sheets.size() ? (SheetContent) sheets.elementAt(index) : null;
		return this.sheet;
	}

	/** Takes the default row height, column width and style of a table (before its rows). */
	void readTableDefaults(Element table) {
		this.defaultStyleApplied = true;
		if (table == null) {
			return;
		}
		String height = table.attributeValue("DefaultRowHeight");
		if (height != null) {
			this.defaultRowHeight = (int) Math.floor(NumberParser.parseDouble(height) + 0.5D);
		}
		String width = table.attributeValue("DefaultColumnWidth");
		if (width != null) {
			this.defaultColumnWidth = (int) Math.floor(NumberParser.parseDouble(width) + 0.5D);
		}
		this.tableStyle = this.styleIndex(table.attributeValue("StyleID"));
	}

	/** A column: its width and hidden state, for it and the columns its span repeats. */
	void readColumn(Element column) {
		SheetContent target = this.currentSheet();
		String index = column.attributeValue("Index");
		this.currentColumn = index != null ? NumberParser.parseInt(index) : this.currentColumn + 1;
		int span = NumberParser.parseInt(column.attributeValue("Span"), 0);
		String widthText = column.attributeValue("Width");
		int width = widthText != null ? (int) Math.floor(NumberParser.parseDouble(widthText) + 0.5D) : this.defaultColumnWidth;
		boolean hidden = NumberParser.parseInt(column.attributeValue("Hidden"), 0) == 1;
		if (target != null) {
			for (int col = this.currentColumn - 1; col < this.currentColumn + span; ++col) {
				if (width != this.defaultColumnWidth) {
					target.setColumnWidth(col, width, false, null);
				}
				if (hidden) {
					target.setColumnHidden(col, true, null);
				}
			}
		}
		this.currentColumn += span;
	}

	/** A cell of the current row: its value or formula, style and merge. */
	void readCell(Element cell) {
		SheetContent target = this.currentSheet();
		String index = cell.attributeValue("Index");
		this.cellIndex = index != null ? NumberParser.parseInt(index) : this.cellIndex + 1;
		int row = this.currentRow - 1;
		int col = this.cellIndex - 1;
		int acrossCount = NumberParser.parseInt(cell.attributeValue("MergeAcross"), 0);
		int downCount = NumberParser.parseInt(cell.attributeValue("MergeDown"), 0);
		if (target == null) {
			this.cellIndex += acrossCount;
			return;
		}

		Object value = null;
		String formula = cell.attributeValue("Formula");
		Element data = cell.element("Data");
		if (formula != null && formula.length() > 1) {
			value = "=" + toA1(formula.substring(1), row, col);
		} else if (data != null) {
			value = this.readData(data);
		}
		if (value != null) {
			for (int offset = 0; offset <= this.rowSpan; ++offset) {
				target.setCellValue(row + offset, col, value);
			}
		}

		int style = this.styleIndex(cell.attributeValue("StyleID"));
		if (style < 0) {
			style = this.tableStyle;
		}
		CellStyle2 cellStyle = this.styleAt(style);
		if (cellStyle != null) {
			for (int offset = 0; offset <= this.rowSpan; ++offset) {
				for (int across = 0; across <= acrossCount; ++across) {
					target.applyCellStyle(row + offset, col + across, cellStyle, null);
				}
			}
		}

		if (acrossCount > 0 || downCount > 0) {
			this.book.mergeCells(target, new CellRange(row, col, row + downCount, col + acrossCount));
		}
		this.cellIndex += acrossCount;
	}

	/** The value of a Data element by its type: a number, a date as a day number, a truth value or text. */
	private Object readData(Element data) {
		String type = data.attributeValue("Type");
		String text = data.getStringValue();
		if (text == null) {
			return null;
		}
		if ("Number".equals(type)) {
			return Double.valueOf(NumberParser.parseDouble(text.trim(), 0.0D));
		} else if ("Boolean".equals(type)) {
			return Boolean.valueOf("1".equals(text.trim()) || "true".equalsIgnoreCase(text.trim()));
		} else if ("DateTime".equals(type)) {
			try {
				LocalDateTime time = LocalDateTime.parse(text.trim());
				double millis = ChronoUnit.MILLIS.between(LocalDateTime.of(1899, 12, 30, 0, 0), time);
				return Double.valueOf(millis / 86400000.0D);
			} catch (Exception e) {
				return text;
			}
		}
		return text;
	}

	/** The title, author and the other properties of the document. */
	void readDocumentProperties(Element element) {
		List list = element.elements();
		for (int i = 0; i < list.size(); ++i) {
			Element child = (Element) list.get(i);
			String text = child.getText();
			if (text != null && text.length() > 0) {
				this.properties.put(child.getName(), text);
			}
		}
	}

	/** The workbook settings: the active sheet. */
	void readWorkbookSettings(Element element) {
		Element active = element.element("ActiveSheet");
		if (active != null) {
			this.activeSheet = NumberParser.parseInt(active.getTextTrim(), 0);
		}
	}

	/** The range of the current sheet's filter. */
	void readAutoFilter(Element element) {
		SheetContent target = this.currentSheet();
		int[] range = parseRange(element.attributeValue("Range"), 0, 0);
		if (target != null && range != null) {
			Vector filters = new Vector();
			filters.add(new CellRange(range[0], range[1], range[2], range[3]));
			target.setFilters(filters);
		}
	}

	/**
	 * The named ranges of a Names element; sheet is the sheet they belong to, -1 for the workbook
	 * (or, for the Names of a worksheet, the worksheet being read). A sheet's filter database name
	 * gives the rows that its filter covers. The other names are not yet put in the workbook: the
	 * book has no member that defines a name.
	 */
	void readNamedRanges(Element element, int sheet) {
		if (sheet < 0 && element.getParent() != null && "Worksheet".equals(element.getParent().getName())) {
			sheet = this.rowCount - 1;
		}
		List list = element.elements("NamedRange");
		for (int i = 0; i < list.size(); ++i) {
			Element range = (Element) list.get(i);
			String name = range.attributeValue("Name");
			String refersTo = range.attributeValue("RefersTo");
			if (name == null || refersTo == null) {
				continue;
			}
			if (sheet >= 0 && "_FilterDatabase".equals(name)) {
				int[] rows = parseRange(refersTo.substring(refersTo.indexOf('!') + 1), 0, 0);
				if (rows != null) {
					this.spanStart = rows[0];
					this.spanEnd = rows[2];
				}
			}
		}
	}

	/** The options of the current sheet: hidden, selected (the active sheet). */
	void readWorksheetOptions(Element element) {
		SheetContent target = this.currentSheet();
		if (target == null) {
			return;
		}
		String visible = textOf(element, "Visible");
		if ("SheetHidden".equals(visible) || "SheetVeryHidden".equals(visible)) {
			target.setHidden(true);
		}
		if (element.element("Selected") != null) {
			this.activeSheet = this.rowCount - 1;
		}
	}

	/** The end of a table: its rows go to the sheet, and the next table starts afresh. */
	void readDataTable(Element element) {
		SheetContent target = this.currentSheet();
		if (target != null) {
			this.tableFormulas.applyTo(target, this.defaultRowHeight);
		}
		this.tableFormulas = new RowTable();
		this.defaultStyleApplied = false;
		this.currentRow = 0;
		this.currentColumn = 0;
		this.cellIndex = 0;
		this.rowSpan = 0;
		this.tableStyle = -1;
		this.spanStart = -1;
		this.spanEnd = -1;
	}

	/** The styles: each becomes a cell style, found by its id. */
	void readStyleTable(Element element) {
		List list = element.elements("Style");
		for (int i = 0; i < list.size(); ++i) {
			Element style = (Element) list.get(i);
			String id = style.attributeValue("ID");
			if (id == null) {
				continue;
			}
			CellStyle2 cellStyle = new CellStyle2((Object) null);
			String parent = style.attributeValue("Parent");
			if (parent != null && this.externalNames.get(parent) != null) {
				cellStyle = new CellStyle2(this.styleAt(((Integer) this.externalNames.get(parent)).intValue()));
			}
			this.readStyle(style, cellStyle);
			this.externalNames.put(id, Integer.valueOf(this.styles.size()));
			this.styles.add(cellStyle);
		}
	}

	private void readStyle(Element style, CellStyle2 cellStyle) {
		Element alignment = style.element("Alignment");
		if (alignment != null) {
			int horizontal = indexOf(alignment.attributeValue("Horizontal"),
					new String[] { null, "Left", "Center", "Right", "Fill", "Justify", "CenterAcrossSelection", "Distributed" });
			if (horizontal > 0) {
				cellStyle.hasHorizontalAlign = true;
				cellStyle.horizontalAlign = horizontal;
			}
			int vertical = indexOf(alignment.attributeValue("Vertical"), new String[] { "Top", "Center", "Bottom", "Justify" });
			if (vertical >= 0) {
				cellStyle.hasVerticalAlign = true;
				cellStyle.verticalAlign = vertical;
			}
			if ("1".equals(alignment.attributeValue("WrapText"))) {
				cellStyle.hasWrapText = true;
				cellStyle.wrapText = true;
			}
			String indent = alignment.attributeValue("Indent");
			if (indent != null) {
				cellStyle.hasIndent = true;
				cellStyle.indent = NumberParser.parseInt(indent, 0);
			}
			String rotate = alignment.attributeValue("Rotate");
			if (rotate != null && NumberParser.parseInt(rotate, 0) != 0) {
				cellStyle.hasRotation = true;
				cellStyle.rotation = NumberParser.parseInt(rotate, 0);
			}
		}
		Element font = style.element("Font");
		if (font != null) {
			if (font.attributeValue("FontName") != null) {
				cellStyle.hasFontName = true;
				cellStyle.fontName = font.attributeValue("FontName");
			}
			if (font.attributeValue("Size") != null) {
				cellStyle.hasFontSize = true;
				cellStyle.fontSize = (float) NumberParser.parseDouble(font.attributeValue("Size"), 11.0D);
			}
			if ("1".equals(font.attributeValue("Bold"))) {
				cellStyle.hasFontStyle = true;
				cellStyle.bold = true;
				cellStyle.fontStyle |= 0x1;
			}
			if ("1".equals(font.attributeValue("Italic"))) {
				cellStyle.hasFontStyle = true;
				cellStyle.italic = true;
				cellStyle.fontStyle |= 0x2;
			}
			if ("1".equals(font.attributeValue("StrikeThrough"))) {
				cellStyle.hasStrikethrough = true;
				cellStyle.strikethrough = 1;
			}
			String underline = font.attributeValue("Underline");
			if ("Single".equals(underline) || "SingleAccounting".equals(underline)) {
				cellStyle.hasUnderline = true;
				cellStyle.underline = 2;
			} else if ("Double".equals(underline) || "DoubleAccounting".equals(underline)) {
				cellStyle.hasUnderline = true;
				cellStyle.underline = 3;
			}
			Color color = this.importer.parseNamedColor(font.attributeValue("Color"));
			if (color != null) {
				cellStyle.hasFontColor = true;
				cellStyle.fontColor = color;
			}
		}
		Element interior = style.element("Interior");
		if (interior != null) {
			Color color = this.importer.parseNamedColor(interior.attributeValue("Color"));
			if (color != null && !"None".equals(interior.attributeValue("Pattern"))) {
				cellStyle.hasFill = true;
				cellStyle.hasFillColor = true;
				cellStyle.fillColor = color;
			}
		}
		Element format = style.element("NumberFormat");
		if (format != null && format.attributeValue("Format") != null) {
			cellStyle.hasNumberFormat = true;
			cellStyle.numberFormat = format.attributeValue("Format");
		}
		Element protection = style.element("Protection");
		if (protection != null) {
			cellStyle.hasLocked = true;
			cellStyle.locked = !"0".equals(protection.attributeValue("Protected"));
			cellStyle.hasHidden = true;
			cellStyle.hidden = "1".equals(protection.attributeValue("HideFormula"));
		}
	}

	/**
	 * A data validation of the current sheet: its ranges and the element that holds its settings,
	 * kept by sheet in {@link #validations}.
	 */
	void readValidation(Element element) {
		this.keepRanges(this.validations, element);
	}

	/**
	 * A conditional format of the current sheet: its ranges and the element that holds its
	 * conditions, kept by sheet in {@link #conditionalFormats}.
	 */
	void readConditionalFormat(Element element) {
		this.keepRanges(this.conditionalFormats, element);
	}

	private void keepRanges(Hashtable table, Element element) {
		String text = textOf(element, "Range");
		if (text == null) {
			return;
		}
		Vector ranges = new Vector();
		String[] parts = text.split(",");
		for (int i = 0; i < parts.length; ++i) {
			int[] range = parseRange(parts[i].trim(), 0, 0);
			if (range != null) {
				ranges.add(new CellRange(range[0], range[1], range[2], range[3]));
			}
		}
		Integer sheet = Integer.valueOf(this.rowCount - 1);
		Vector kept = (Vector) table.get(sheet);
		if (kept == null) {
			kept = new Vector();
			table.put(sheet, kept);
		}
		kept.add(new Object[] { ranges, element });
	}

	/** The row and column page breaks of the current sheet. */
	void readPageBreaks(Element element) {
		SheetContent target = this.currentSheet();
		if (target == null) {
			return;
		}
		Vector breaks = new Vector();
		Element rows = element.element("RowBreaks");
		if (rows != null) {
			List list = rows.elements("RowBreak");
			for (int i = 0; i < list.size(); ++i) {
				String row = textOf((Element) list.get(i), "Row");
				if (row != null) {
					breaks.add(new CellRange(NumberParser.parseInt(row, 0), -1, NumberParser.parseInt(row, 0), -1));
				}
			}
		}
		Element columns = element.element("ColBreaks");
		if (columns != null) {
			List list = columns.elements("ColBreak");
			for (int i = 0; i < list.size(); ++i) {
				String column = textOf((Element) list.get(i), "Column");
				if (column != null) {
					breaks.add(new CellRange(-1, NumberParser.parseInt(column, 0), -1, NumberParser.parseInt(column, 0)));
				}
			}
		}
		target.setBreaks(breaks);
	}

	private int styleIndex(String id) {
		Object index = id == null ? null : this.externalNames.get(id);
		return index == null ? -1 : ((Integer) index).intValue();
	}

	private CellStyle2 styleAt(int index) {
		return index >= 0 && index < this.styles.size() ? (CellStyle2) this.styles.elementAt(index) : null;
	}

	private static String textOf(Element element, String name) {
		Element child = element.element(name);
		return child == null ? null : child.getTextTrim();
	}

	private static int indexOf(String value, String[] values) {
		for (int i = 0; value != null && i < values.length; ++i) {
			if (value.equals(values[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A range in R1C1 form ("R1C1:R10C3", "C2", "R3:R5", with [n] relative to row and col) as
	 * {first row, first column, last row, last column} from 0, -1 for a whole row or column; null
	 * where it can't be read.
	 */
	static int[] parseRange(String text, int row, int col) {
		if (text == null || text.length() == 0) {
			return null;
		}
		if (text.startsWith("=")) {
			text = text.substring(1);
		}
		int colon = text.indexOf(':');
		int[] first = parseReference(colon < 0 ? text : text.substring(0, colon), row, col);
		int[] last = colon < 0 ? first : parseReference(text.substring(colon + 1), row, col);
		if (first == null || last == null) {
			return null;
		}
		return new int[] { first[0], first[1], last[0], last[1] };
	}

	private static int[] parseReference(String text, int row, int col) {
		int[] result = { -1, -1 };
		int pos = 0;
		int length = text.length();
		for (int part = 0; part < 2 && pos < length; ++part) {
			char c = Character.toUpperCase(text.charAt(pos));
			int which = c == 'R' ? 0 : c == 'C' ? 1 : -1;
			if (which < 0 || (which == 0 && part == 1)) {
				return null;
			}
			++pos;
			int base = which == 0 ? row : col;
			if (pos < length && text.charAt(pos) == '[') {
				int end = text.indexOf(']', pos);
				if (end < 0) {
					return null;
				}
				result[which] = base + NumberParser.parseInt(text.substring(pos + 1, end), 0);
				pos = end + 1;
			} else {
				int start = pos;
				while (pos < length && (Character.isDigit(text.charAt(pos)))) {
					++pos;
				}
				result[which] = start == pos ? base : NumberParser.parseInt(text.substring(start, pos), 1) - 1;
			}
			if (which == 1) {
				break;
			}
		}
		return pos == length ? result : null;
	}

	/** A formula in R1C1 form turned to A1 form for the cell at row and col (from 0). */
	static String toA1(String formula, int row, int col) {
		StringBuilder out = new StringBuilder();
		int length = formula.length();
		int pos = 0;
		while (pos < length) {
			char c = formula.charAt(pos);
			if (c == '"' || c == '\'') {
				int end = formula.indexOf(c, pos + 1);
				end = end < 0 ? length : end + 1;
				out.append(formula, pos, end);
				pos = end;
				continue;
			}
			boolean start = pos == 0 || !Character.isLetterOrDigit(formula.charAt(pos - 1)) && formula.charAt(pos - 1) != '_';
			if (start && (c == 'R' || c == 'C' || c == 'r' || c == 'c')) {
				int end = pos + 1;
				while (end < length && (Character.isDigit(formula.charAt(end)) || "[]-RrCc".indexOf(formula.charAt(end)) >= 0)) {
					++end;
				}
				boolean token = end == length || !Character.isLetter(formula.charAt(end)) && formula.charAt(end) != '(';
				int[] ref = token ? parseReference(formula.substring(pos, end), row, col) : null;
				if (ref != null) {
					String text = formula.substring(pos, end).toUpperCase();
					int cAt = text.indexOf('C');
					boolean hasRow = text.startsWith("R");
					boolean hasCol = cAt >= 0;
					if (hasCol) {
						out.append(cAt + 1 < text.length() && text.charAt(cAt + 1) != '[' ? "$" : "");
						out.append(columnName(ref[1]));
					}
					if (hasRow) {
						out.append(text.length() > 1 && Character.isDigit(text.charAt(1)) ? "$" : "");
						out.append(ref[0] + 1);
					}
					if (!hasRow && !hasCol) {
						out.append(formula, pos, end);
					}
					pos = end;
					continue;
				}
			}
			out.append(c);
			++pos;
		}
		return out.toString();
	}

	private static String columnName(int col) {
		StringBuilder name = new StringBuilder();
		for (int n = col + 1; n > 0; n = (n - 1) / 26) {
			name.insert(0, (char) ('A' + (n - 1) % 26));
		}
		return name.toString();
	}

	/** The rows of a table as its Row elements give them, applied to the sheet when the table ends. */
	static class RowTable {
		private final Vector rows = new Vector();

		/**
		 * Records a row (from 0): its style (-1 for none), flags (1 hidden, 2 height set by hand),
		 * height, outline level, the number of its cells, and whether it lies in the sheet's
		 * filter range.
		 */
		void putRow(int row, int style, int flags, int height, int level, int cells, boolean filtered) {
			this.rows.add(new int[] { row, style, flags, height, level, cells, filtered ? 1 : 0 });
		}

		void applyTo(SheetContent sheet, int defaultHeight) {
			for (int i = 0; i < this.rows.size(); ++i) {
				int[] row = (int[]) this.rows.elementAt(i);
				boolean hidden = (row[2] & 1) != 0;
				if (row[3] != defaultHeight || (row[2] & 2) != 0) {
					sheet.setRowHeight(row[0], row[3], hidden, null);
				}
				if (hidden) {
					sheet.setRowHidden(row[0], true, null);
				}
			}
		}
	}
}
