package app.sheet.filter3;

import app.storage.ClassTypeMapper;
import app.bitset.RangeIterator;
import app.value.CellStyle;
import app.office.ooxml.ColorMapReader;
import app.office.ooxml.DocumentContext;
import app.docx.drawing.ChartRelations;
import emo.commonkit.font.FontUtils;
import emo.doors.IntObjectTable;
import emo.file.print.Precision;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SheetStorage;
import java.util.ArrayList;
import java.util.Vector;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

// Writes the cells, rows and columns of a worksheet as XML, together with the helpers
// that write their values.
public class ExportContext extends DocumentContext {

	private SheetModel2 sheet;
	private SheetFlags styleTable;
	private Vector pendingCells;
	// Shared formula ranges: {row, row, col, col, id, shared, range, firstRow, firstCol}
	private Vector drawings;
	private IntObjectTable cellXfIndex;
	private IntObjectTable cellXfIndexCopy;
	private int borderCount;
	public ChartRelations cellImageWriter;
	public Namespace x14acNamespace;
	private ArrayList cellList;
	private boolean dirty;
	private boolean compatMode;
	// Last style index written by writeCellOpen and its cached mapped value
	private int activeSheetIndex = -1;
	private String baseName;

	/**
	 * Opens a <c> element in sb and leaves it for writeCellContent to close. A style index of -2
	 * writes no s attribute. Other negative indexes fall back to the row style, then to the column
	 * style if it is positive, then to the sheet default. In that case s is written only if the
	 * result is non-negative.
	 */
	private void writeCellOpen(StringBuffer sb, CellData cell, int row, int col) {
		sb.append("<c r=\"");
		sb.append(ColorMapReader.toCellReference(row, col));
		sb.append("\"");

		int styleIndex = cell.getStyleIndex();
		int resolvedStyle;

		if (styleIndex >= 0) {
			resolvedStyle = styleIndex;
			// baseName and activeSheetIndex persist across cells, so a run of cells with the same
			// explicit style reuses the mapped string.
			if (resolvedStyle != activeSheetIndex) {
				baseName = String.valueOf(cellXfIndexCopy.get(styleIndex));
			}
			sb.append(" s=\"").append(baseName).append("\"");
			activeSheetIndex = resolvedStyle;
		} else if (styleIndex != -2) {
			resolvedStyle = sheet.getRowStyle(row);
			if (resolvedStyle < 0) {
				int rowStyle = sheet.getColumnStyle(col);
				if (rowStyle > 0) {
					resolvedStyle = rowStyle;
				} else {
					resolvedStyle = sheet.getDefaultStyle();
				}
			}
			if (resolvedStyle >= 0) {
				String mapped = String.valueOf(cellXfIndexCopy.get(resolvedStyle));
				sb.append(" s=\"").append(mapped).append("\"");
			}
		}

		recordSharedRange(cell, row, col);
		writeCellContent(cell.getValue(), cell, sb, row, col);
	}

	/**
	 * Only cells of type 2 whose attribute 32715 is not Integer.MAX_VALUE are tracked. The first
	 * cell with a given id adds a record that starts and ends at that cell. Each later cell with
	 * the same id marks that record shared and sets its range from the first cell to the current
	 * one: first (2,1), then (5,1) gives toRangeString(2, 1, 5, 1). A record is added only when no
	 * id matched, so there is at most one per id.
	 */
	private void recordSharedRange(CellData cell, int row, int col) {
		if (cell.getType() == 2) {
			int id = cell.getAttribute(32715);
			if (id == Integer.MAX_VALUE) {
				return;
			}

			Object[] record = new Object[9];
			record[0] = row;
			record[1] = row;
			record[2] = col;
			record[3] = col;
			record[4] = id;
			record[5] = false;
			record[6] = "";
			record[7] = -1;
			record[8] = -1;

			if (drawings == null) {
				drawings = new Vector();
			}

			boolean found = false;
			for (int i = 0; i < drawings.size(); i++) {
				Object[] existing = (Object[]) drawings.get(i);
				int existingId = ((Integer) existing[4]).intValue();

				if (existingId != id) {
					continue;
				}

				// Extend the existing range up to this cell
				found = true;
				existing[5] = true;
				existing[6] = ColorMapReader.toRangeString(
						(Integer) existing[7],
						(Integer) existing[8],
						row,
						col
				);
			}

			if (!found) {
				int startRow = ((Integer) record[7]).intValue();
				int startCol = ((Integer) record[8]).intValue();

				if (startRow == -1 && startCol == -1) {
					record[7] = row;
					record[8] = col;
					drawings.add(record);
				}
			}
		}
	}

	/**
	 * Returns the row's style index, which is negative when the row has none. Row numbers are
	 * 1-based: index 0 writes r="1".
	 */
	private int writeRowElement(Element row, int rowIndex, int rowCount, int colCount, int[] outlineLevels) {
		SheetNumber rowRecord = sheet.getRowInfo(rowIndex);

		row.addAttribute("r", String.valueOf(rowIndex + 1));

		int styleIndex = sheet.getRowStyle(rowIndex);
		if (styleIndex >= 0) {
			row.addAttribute("s", String.valueOf(cellXfIndexCopy.get(styleIndex)));
			row.addAttribute("customFormat", "1");
		}

		if (rowRecord != null) {
			float height = rowRecord.getRatio();

			// A zero height with a positive byte value writes ht="0"; a zero height with byte
			// value 0 writes no ht. customHeight is added only when the byte value is exactly 2.
			if (height == 0.0F && rowRecord.getByteValue() > 0) {
				row.addAttribute("ht", "0");
			} else if (height > 0.0F) {
				row.addAttribute("ht", String.valueOf(height));
				if (rowRecord.getByteValue() == 2) {
					row.addAttribute("customHeight", "1");
				}
			}

			if (outlineLevels != null && rowIndex < outlineLevels.length && outlineLevels[rowIndex] > 0) {
				row.addAttribute("outlineLevel", String.valueOf(outlineLevels[rowIndex]));
			}
		} else if (compatMode) {
			row.addAttribute("ht", String.valueOf(Precision.intToUnits(sheet.getDefaultRowHeight())));
			row.addAttribute("customHeight", "1");
		}

		if (sheet.isRowHidden(rowIndex)) {
			row.addAttribute("hidden", "1");
		}

		row.addAttribute(new QName("dyDescent", x14acNamespace), "0.15");
		return styleIndex;
	}

	/**
	 * Leaves the start tag open, with no r attribute and no closing '>'. The x14ac prefix is
	 * written literally, so an enclosing element must declare it. customHeight is added for byte
	 * values of 2 and above.
	 */
	private void writeRowOpen(int styleIndex, boolean hidden, CellStyle rowRecord, StringBuffer sb, int rowIndex, int[] outlineLevels) {
		sb.append("<row");

		if (styleIndex >= 0) {
			sb.append(" s=\"").append(cellXfIndexCopy.get(styleIndex)).append("\" customFormat=\"1\"");
		}

		if (rowRecord != null) {
			float height = rowRecord.getRatio();

			if (height == 0.0F && rowRecord.getByteValue() > 0) {
				sb.append(" ht=\"0\"");
			} else if (height > 0.0F) {
				sb.append(" ht=\"").append(height).append("\"");
				if (rowRecord.getByteValue() >= 2) {
					sb.append(" customHeight=\"1\"");
				}
			}

			if (outlineLevels != null && rowIndex < outlineLevels.length && outlineLevels[rowIndex] > 0) {
				sb.append(" outlineLevel=\"").append(outlineLevels[rowIndex]).append("\"");
			}
		} else if (compatMode) {
			sb.append(" ht=\"").append(Precision.intToUnits(sheet.getDefaultRowHeight())).append("\" customHeight=\"1\"");
		}

		if (hidden) {
			sb.append(" hidden=\"1\"");
		}

		sb.append(" x14ac:dyDescent=\"0.15\"");
	}

	/**
	 * Covers columns from 0 up to the larger of colCount and the used column count. <cols> is
	 * created only when some column needs an attribute.
	 */
	private void writeColumns(Element sheetDataElement, int colCount, int[] outlineLevels) {
		int processed = Math.max(colCount, getUsedColumnCount());
		int defaultWidth = sheet.getDefaultColumnWidth();
		Element colsElement = null;

		// Runs of equal columns are written as one <col> element
		for (int col = 0; col < processed; ) {
			Element colElement = null;
			SheetNumber width = sheet.getColumnInfo(col);
			int style = getColumnStyle(col);
			int sameCount = countSameColumns(width, style, col, processed, outlineLevels);
			int sheetWidth = sheet.getColumnWidth(col);
			// A hidden column stored with width 0 takes its width from getDecimals when its byte
			// value is 3.
			if (sheet.isColumnHidden(col) && sheetWidth == 0 && width != null && width.getByteValue() == 3) {
				sheetWidth = width.getDecimals();
			}

			if (sheetWidth >= 0) {
				colsElement = ensureChild(sheetDataElement, colsElement, "cols");
				colElement = getOrAddColElement(colsElement, colElement, col, sameCount);
				// Stored widths are divided by borderCount: 960 / 120 writes "8.0".
				colElement.addAttribute("width", String.valueOf((double) sheetWidth / borderCount));
				if (sheetWidth != defaultWidth) {
					colElement.addAttribute("customWidth", "1");
				}
			}

			if (style >= 0) {
				colsElement = ensureChild(sheetDataElement, colsElement, "cols");
				colElement = getOrAddColElement(colsElement, colElement, col, sameCount);
				colElement.addAttribute("style", String.valueOf(cellXfIndexCopy.get(style)));
			}

			if (width != null) {
				int level;
				if (outlineLevels == null) {
					level = 0;
				} else {
					level = outlineLevels.length <= col ? 0 : outlineLevels[col];
				}
				if (level > 0) {
					colsElement = ensureChild(sheetDataElement, colsElement, "cols");
					colElement = getOrAddColElement(colsElement, colElement, col, sameCount);
					colElement.addAttribute("outlineLevel", String.valueOf(level));
				}
			}

			if (sheet.isColumnHidden(col)) {
				colsElement = ensureChild(sheetDataElement, colsElement, "cols");
				colElement = getOrAddColElement(colsElement, colElement, col, sameCount);
				colElement.addAttribute("hidden", "1");
			}

			// countSameColumns returns at least 1, so the loop always advances.
			col += sameCount;
		}

		// The remaining columns up to the sheet's last column take the default style
		int defaultStyle = sheet.getDefaultStyle();
		if (styleTable.getCellStyle(defaultStyle) != null) {
			int next;
			int width = sheet.getColumnWidth(processed);
			next = defaultStyle;
			Element colElement = null;

			// The trailing run covers the rest of the columns up to 16384: processed 10 gives min
			// 11 and max 16384.
			if (next >= 0 && processed < 16384) {
				if (width >= 0) {
					colsElement = ensureChild(sheetDataElement, colsElement, "cols");
					colElement = getOrAddColElement(colsElement, colElement, processed, 16384 - processed);
					colElement.addAttribute("width", String.valueOf((double) width / borderCount));
					if (width != defaultWidth) {
						colElement.addAttribute("customWidth", "1");
					}
				}

				colsElement = ensureChild(sheetDataElement, colsElement, "cols");
				colElement = getOrAddColElement(colsElement, colElement, processed, 16384 - processed);
				colElement.addAttribute("style", String.valueOf(next));
			}
		}
	}

	/**
	 * Returns one past the end column of the last cell read before the first cell whose start
	 * index is not -1 or whose end index is negative. An empty sheet gives 0.
	 */
	private int getUsedColumnCount() {
		RangeIterator iterator = sheet.cellIterator();
		int count = 0;

		while (true) {
			if (!iterator.hasNext()) {
				break;
			}

			CellData cell = (CellData) iterator.next();
			if (cell != null) {
				int startColumn = iterator.startIndex();
				int endColumn = iterator.endIndex();

				if (startColumn != -1 || endColumn < 0) {
					break;
				}

				count = endColumn + 1;
			}
		}

		return count;
	}

	/**
	 * Widths are compared by identity, so only columns sharing the same SheetNumber object merge.
	 * Outline levels are compared with the first column's level.
	 */
	private int countSameColumns(SheetNumber width, int style, int col, int colCount, int[] outlineLevels) {
		int sameCount = 1;
		SheetNumber info;
		int nextStyle;

		if (width != null) {
			info = sheet.getColumnInfo(col + sameCount);
			nextStyle = getColumnStyle(col + sameCount);
			while (info != null
					&& width == info
					&& nextStyle == style
					&& col + sameCount <= colCount
					&& (outlineLevels == null || col + sameCount >= outlineLevels.length || outlineLevels[col] == outlineLevels[col + sameCount])) {
				sameCount++;
				nextStyle = getColumnStyle(col + sameCount);
				info = sheet.getColumnInfo(col + sameCount);
			}
		} else if (style >= 0) {
			nextStyle = getColumnStyle(col + sameCount);
			info = sheet.getColumnInfo(col + sameCount);
			while (nextStyle == style
					&& info == null
					&& col + sameCount <= colCount) {
				sameCount++;
				nextStyle = getColumnStyle(col + sameCount);
				info = sheet.getColumnInfo(col + sameCount);
			}
		} else {
			info = sheet.getColumnInfo(col + sameCount);
			nextStyle = getColumnStyle(col + sameCount);
			while (info == null
					&& nextStyle == style
					&& col + sameCount <= colCount - 1) {
				sameCount++;
				info = sheet.getColumnInfo(col + sameCount);
				nextStyle = getColumnStyle(col + sameCount);
			}
		}

		return sameCount;
	}

	/**
	 * The result may still be negative when neither the column nor the sheet has a style.
	 */
	private int getColumnStyle(int col) {
		int style = sheet.getColumnStyle(col);
		if (style < 0) {
			style = sheet.getDefaultStyle();
		}
		return style;
	}

	/**
	 * Only the first call for a run creates the element; later calls ignore col and count. min and
	 * max are 1-based and inclusive: col 0 with count 3 gives min 1 and max 3.
	 */
	private Element getOrAddColElement(Element list, Element current, int col, int count) {
		if (current == null) {
			current = list.addElement("col");
			current.addAttribute("min", String.valueOf(col + 1));
			current.addAttribute("max", String.valueOf(col + count));
		}
		return current;
	}

	/**
	 * Strings are written inline as t="str". writeCellValueWithFlag passes false, so there they
	 * become shared strings with t="s".
	 */
	private void writeCellValue(Object value, CellData cell, Element xce, int rowIndex, int colIndex) {
		writeCellValueInternal(value, cell, xce, rowIndex, colIndex, false, true);
	}

	private void writeCellValueWithFlag(Object value, CellData cell, Element xce, int rowIndex, int colIndex, boolean markStyle) {
		writeCellValueInternal(value, cell, xce, rowIndex, colIndex, false, false);
	}

	private void writeCellValueInternal(Object value, CellData cell, Element xce, int rowIndex, int colIndex, boolean markStyle, boolean useRawValue) {
		if (value == null) {
			return;
		}

		int kind = ClassTypeMapper.typeIdOfClass(value.getClass());
		String outputText = null;

		switch (kind) {
			case -1879048210:
			case -1879048209:
			case -1879048208:
			case -1879048207:
				outputText = value.toString();
				writeValueElement(xce, outputText, null);
				break;
			case -1879048203:
				if (((Boolean) value).booleanValue()) {
					outputText = "1";
				} else {
					outputText = "0";
				}
				writeValueElement(xce, outputText, "b");
				break;
			case -1879048201:
				outputText = value.toString();
				if (useRawValue) {
					writeValueElement(xce, outputText, "str");
				} else {
					writeValueElement(xce, addSharedString(outputText), "s");
				}
				break;
			case 1:
			case 65536:
			case 1703936:
			case 1716224:
			case 1716480:
			case 3080192:
				// These kinds write no <v>. cellImageWriter collects them into cellList, which is
				// created on first use.
				if (cellList == null) {
					cellList = new ArrayList();
				}
				cellImageWriter.collectObject(sheet, cellXfIndex, cell, rowIndex, colIndex, value, kind, cellList);
				break;
			case 995328:
				outputText = ((app.attrs.RowSpanElement) value).getText();
				writeValueElement(xce, addRichTextRef((app.attrs.RowSpanElement) value), "s");
				break;
			case 2752512:
				outputText = ColorMapReader.normalizeErrorValue(((app.props.ErrorValue) value).getText());
				writeValueElement(xce, outputText, "e");
				break;
			case 2883584:
				writeFormulaCell((SheetStorage) value, xce, rowIndex, colIndex);
				break;
			case 4390912:
				outputText = ((app.names.LinkRange) value).toString();
				writeValueElement(xce, addSharedString(outputText), "s");
				break;
			default:
				break;
		}

		// Set when dirty and FontUtils does not support the first character, and only when
		// markStyle is true. The value is the highest index in cellXfIndex: with 5 entries it is
		// "4".
		if (dirty && markStyle && outputText != null) {
			int len = outputText.length();
			if (len > 0 && !FontUtils.isSupportedChar(outputText.charAt(0))) {
				int xfIndex = cellXfIndex.values().length - 1;
				xce.addAttribute("s", String.valueOf(xfIndex));
			}
		}
	}

	/**
	 * Every branch ends the <c> opened by writeCellOpen, either with "/>" or through
	 * writeInlineValue's "</v></c>". Strings always go to the shared string table here.
	 */
	private void writeCellContent(Object value, CellData cell, StringBuffer sb, int rowIndex, int colIndex) {
		if (value == null) {
			sb.append("/>");
			return;
		}

		int kind = ClassTypeMapper.typeIdOfClass(value.getClass());
		switch (kind) {
			case -1879048209:
			case -1879048208:
			case -1879048207:
			case -1879048210:
				String numberText = value.toString();
				writeInlineValue(sb, numberText, null, false);
				break;
			case -1879048203:
				if (((Boolean) value).booleanValue()) {
					writeInlineValue(sb, "1", "b", false);
				} else {
					writeInlineValue(sb, "0", "b", false);
				}
				break;
			case -1879048201:
				String inlineText = value.toString();
				writeInlineValue(sb, addSharedString(inlineText), "s", false);
				break;
			case 995328:
				String ref = addRichTextRef((app.attrs.RowSpanElement) value);
				writeInlineValue(sb, ref, "s", false);
				break;
			case 1:
			case 65536:
			case 1703936:
			case 1716224:
			case 1716480:
			case 3080192:
				if (cellList == null) {
					cellList = new ArrayList();
				}
				cellImageWriter.collectObject(sheet, cellXfIndex, cell, rowIndex, colIndex, value, kind, cellList);
				sb.append("/>");
				break;
			case 2752512:
				String errorText = ColorMapReader.normalizeErrorValue(((app.props.ErrorValue) value).getText());
				writeInlineValue(sb, errorText, "e", false);
				break;
			case 2883584:
				writeCell((SheetStorage) value, sb, rowIndex, colIndex, cell);
				break;
			case 4390912:
				String gridText = ((app.names.LinkRange) value).toString();
				writeInlineValue(sb, addSharedString(gridText), "s", false);
				break;
			default:
				sb.append("/>");
		}
	}

	/**
	 * Closes with "</cell>" and writes strings inline as t="str". Kinds not listed write "/>" with
	 * no value.
	 */
	private void writeInlineCellValue(Object value, StringBuffer sb) {
		if (value == null) {
			sb.append("/>");
			return;
		}

		int kind = ClassTypeMapper.typeIdOfClass(value.getClass());
		switch (kind) {
			case -1879048209:
			case -1879048208:
			case -1879048207:
			case -1879048210:
				String numberText = value.toString();
				writeInlineValue(sb, numberText, null, true);
				break;
			case -1879048203:
				if (((Boolean) value).booleanValue()) {
					writeInlineValue(sb, "1", "b", true);
				} else {
					writeInlineValue(sb, "0", "b", true);
				}
				break;
			case -1879048201:
				String inlineText = value.toString();
				writeInlineValue(sb, inlineText, "str", true);
				break;
			case 2752512:
				String errorText = ColorMapReader.normalizeErrorValue(((app.props.ErrorValue) value).getText());
				writeInlineValue(sb, errorText, "e", true);
				break;
			default:
				sb.append("/>");
		}
	}

	private void writeValueElement(Element xce, String value, String type) {
		if (value != null) {
			if (type != null) {
				xce.addAttribute("t", type);
			}

			Element valueElement = xce.addElement("v");
			setCellText(valueElement, value);
		}
	}

	/**
	 * A null value self-closes the element. singleLine selects "</cell>" instead of "</c>".
	 */
	private void writeInlineValue(StringBuffer sb, String value, String type, boolean singleLine) {
		if (value != null) {
			if (type != null) {
				sb.append(" t=\"").append(type).append("\"");
			}

			// This must run before "><v>" is appended, because it may add xml:space to the start
			// tag that is still open.
			String normalized = prepareTextValue(sb, value);
			sb.append("><v>").append(normalized);

			if (singleLine) {
				sb.append("</v></cell>");
			} else {
				sb.append("</v></c>");
			}
		} else {
			sb.append("/>");
		}
	}

	private String prepareTextValue(StringBuffer sb, String text) {
		// Returning here keeps charAt(0) below from running on an empty string.
		if ("".equals(text)) {
			return "";
		}

		// Only one of the two rewrites runs, so text containing "\n\r" keeps any other lone "\r".
		if (text.indexOf("\n\r") >= 0) {
			text = text.replace("\n\r", "\n");
		} else if (text.indexOf("\r") >= 0) {
			text = text.replace("\r", "\n");
		}

		String xml = escapeXmlText(text);
		char first = xml.charAt(0);
		char last = xml.charAt(xml.length() - 1);

		if (isXmlWhitespace(first) || isXmlWhitespace(last)) {
			sb.append(" xml:space=\"preserve\"");
		}

		return escapeXml(xml);
	}

	// Returns the text unchanged when nothing needs escaping
	private String escapeXml(String text) {
		char[] chars = null;
		int start = 0;
		int length = text.length();
		StringBuffer out = new StringBuffer();
		int i;
		for (i = 0; i < length; i++) {
			String replacement = null;
			char ch = text.charAt(i);
			switch (ch) {
				case '\t':
				case '\n':
				case '\r':
					replacement = new StringBuilder("&#").append((int) ch).append(";").toString();
					break;
				case '&':
					replacement = "&amp;";
					break;
				case '<':
					replacement = "&lt;";
					break;
				case '>':
					replacement = "&gt;";
					break;
				default:
					if (ch > '\ufffd') {
						replacement = new StringBuilder("&#").append((int) ch).append(";").toString();
					}
					break;
			}
			// Unchanged spans are copied only once a replacement occurs; start marks the first
			// character not yet copied.
			if (replacement != null) {
				if (chars == null) {
					chars = text.toCharArray();
				}
				out.append(chars, start, i - start);
				out.append(replacement);
				start = i + 1;
			}
		}
		if (start == 0) {
			return text;
		}
		if (start < length) {
			if (chars == null) {
				chars = text.toCharArray();
			}
			// i equals length here, so this copies the tail after the last replacement.
			out.append(chars, start, i - start);
		}
		return out.toString();
	}

	/**
	 * Size 2 is written as an array formula and size 3 as a data table. In every case the cached
	 * payload follows as the value, or an empty <v> when the payload is null or prints as empty.
	 */
	private void writeFormulaCell(SheetStorage cell, Element xce, int row, int col) {
		int type = cell.getSize();

		if (type == 2) {
			writeArrayFormula(row, col, cell, xce);
		} else if (type == 3) {
			writeDataTable(row, col, cell, xce);
		} else {
			Element formulaElement = xce.addElement("f");

			if (cell.hasFlag(16384)) {
				formulaElement.addAttribute("ca", "1");
			}

			String formula = formulaTextAt(cell, row, col);

			// Double the apostrophes inside quoted sheet names
			if (formula.contains("!")) {
				StringBuffer sb = new StringBuffer(formula);
				boolean needQuote = true;
				int length = sb.length();

				for (int i = 0; i < length; i++) {
					char ch = sb.charAt(i);
					if (needQuote && ch == '\'') {
						needQuote = false;
					} else if (!needQuote && ch == '\'') {
						char next = sb.charAt(i + 1);
						if (next == '!') {
							needQuote = true;
						} else {
							sb.insert(i, "'");
							i++;
						}
					}
				}

				formula = sb.toString();
			}

			formulaElement.addText(formula);
		}

		Object result = cell.getPayload();
		if (result != null && String.valueOf(result).length() != 0) {
			writeCellValue(result, null, xce, row, col);
		} else {
			xce.addElement("v");
		}
	}
}
