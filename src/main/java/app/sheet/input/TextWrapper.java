/*
 * Turns a window of text rows into a grid of cells and cumulative pixel column edges for a
 * scrolling preview. layoutRows has to run first: it takes up to maxLines rows either from a
 * SheetDataHandler or, in offset mode, from text after a stored character offset, and it sizes
 * lines, cells, breakMarks, maxWidth and totalHeight. A splitter then fills cells and
 * columnWidths: computeColumns splits by separator flags with quoting, splitByDelimiters by up to
 * five single characters, splitByCharClass where CJK, ASCII letter and digit runs meet, and
 * computeColumnsFromMarks by width positions set in breakMarks, for example by markCommonSpaces.
 * analyzeAndSplit inspects the rows, picks one of the first three and records the choice in static
 * flags and separator fields that all instances share.
 */
package app.sheet.input;

import app.datasource.dialog2.TextFileUtils;
import game.commonkit.ColorUtil;
import game.commonkit.SheetUtils;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;
import ui.layout.LayoutConstants;

import java.awt.Color;
import java.awt.FontMetrics;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

public class TextWrapper {
	public static final Color DEFAULT_BACKGROUND = ColorUtil.getColor(226, 226, 226);
	/**
	 * Supplies rows, text and line offsets in layoutRows whenever offsetMode is false; it is set
	 * through setTextSource.
	 */
	protected SheetDataHandler textSource;
	/**
	 * Text read line by line in layoutRows; in offset mode it must be the text that lineOffsets
	 * index into.
	 */
	private String text;
	/**
	 * Rows cached by the data source; when non-null, layoutRows copies rows from it instead of
	 * reading text, and entries beyond its end become empty strings.
	 */
	private String[] sourceLines;
	private Long[] lineOffsets;
	/**
	 * First line in offset mode, counted from 1; the argument of layoutRows counts rows from here.
	 */
	private int startLine = 1;
	private int scrollPosition;
	private int rowCount;
	private int maxWidth;
	private int totalHeight;
	private int minWidth;
	/**
	 * Passed to TextFileUtils.isDelimiter. analyzeAndSplit sets index 0 for tab, 1 for space, 2
	 * for semicolon, 3 for comma, 4 with separatorChar and 6 for newline, and it sets 5 when any
	 * of them was found, which makes computeColumns merge runs of delimiters and skip empty cells
	 * when measuring. The array is static, so setFlags and analyzeAndSplit change it for every
	 * instance.
	 */
	public static boolean[] flags = {true, false, false, false, false, false, false};
	/**
	 * These fields are static although instance setters write them, so every instance sees the
	 * last value set.
	 */
	private static int separatorMode;
	private static char separatorChar;
	private static String[] separators;
	private static boolean wordBreakEnabled;
	private static boolean asciiBreakEnabled;
	private static boolean numberBreakEnabled;
	private static boolean symbolBreakEnabled;
	private static boolean punctBreakEnabled;
	private char primaryChar;
	char secondaryChar;
	/**
	 * Resized to columnCount by each splitter; when it grows, the old entries are copied into the
	 * new array.
	 */
	private int[] columnStarts;
	private String[] lines;
	/**
	 * Cells indexed [row][column]; the second dimension is maxLineLength + 1, and slots a splitter
	 * does not fill stay null.
	 */
	private String[][] cells;
	/**
	 * Cut positions in width units, where non-ASCII characters count two: a 1 at x ends a cell
	 * after the characters that cover widths 0..x. layoutRows keeps its length at least
	 * preferredWidth.
	 */
	private int[] breakMarks;
	/**
	 * After a split these are cumulative right edges in pixels, not the widths of single columns.
	 */
	private int[] columnWidths;
	private boolean offsetMode;
	private boolean compactMode;
	private File file;
	private int columnCount;
	/**
	 * Smallest number, over all rows, of the cuts in computeColumnsFromMarks that reached or
	 * passed the end of the row; getPageCount reads it.
	 */
	private int startIndex;
	private int preferredWidth;
	private boolean autoWrap;
	private boolean monospaced;
	/**
	 * Rows that fit the preview height, by integer division; it caps rowCount.
	 */
	private final static int maxLines = LayoutConstants.previewHeight / LayoutConstants.lineHeight;
	private FontMetrics metrics;
	/**
	 * Only grows: when a row is longer than this value, it becomes twice that row's length, so
	 * rows of 10 and then 15 characters leave 20. It bounds the column slots in cells.
	 */
	private int maxLineLength;
	/**
	 * bracketAware, unsplittable, delimiterSplit and sequentialSplit are only ever set to true by
	 * analyzeAndSplit; nothing in this class clears them.
	 */
	public boolean bracketAware;
	public boolean unsplittable;
	public boolean delimiterSplit;
	public boolean sequentialSplit;
	final static int PATTERN_LENGTH = 4;
	private final static char DOUBLE_QUOTE = '"';
	private final static char SINGLE_QUOTE = '\'';
	private boolean skipMarking;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setLineOffsets(Long[] lineOffsets) {
		this.lineOffsets = lineOffsets;
	}

	public Long[] getLineOffsets() {
		return lineOffsets;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public int getStartLine() {
		return startLine;
	}

	public void setScrollPosition(int scrollPosition) {
		this.scrollPosition = scrollPosition;
	}

	public int getScrollPosition() {
		return scrollPosition;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setTotalHeight(int totalHeight) {
		this.totalHeight = totalHeight;
	}

	public int getTotalHeight() {
		return totalHeight;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public int getMinWidth() {
		return minWidth;
	}

	/**
	 * Replaces the static array that all instances share; the caller's array is used directly.
	 */
	public void setFlags(boolean[] flags) {
		this.flags = flags;
	}

	public boolean[] getFlags() {
		return flags;
	}

	public void setSeparatorMode(int separatorMode) {
		this.separatorMode = separatorMode;
	}

	public int getSeparatorMode() {
		return separatorMode;
	}

	public void setSeparatorChar(char separatorChar) {
		this.separatorChar = separatorChar;
	}

	public char getSeparatorChar() {
		return separatorChar;
	}

	public void setSeparators(String[] separators) {
		this.separators = separators;
	}

	public String[] getSeparators() {
		return separators;
	}

	public void setWordBreakEnabled(boolean wordBreakEnabled) {
		this.wordBreakEnabled = wordBreakEnabled;
	}

	public boolean isWordBreakEnabled() {
		return wordBreakEnabled;
	}

	public void setAsciiBreakEnabled(boolean asciiBreakEnabled) {
		this.asciiBreakEnabled = asciiBreakEnabled;
	}

	public boolean isAsciiBreakEnabled() {
		return asciiBreakEnabled;
	}

	public void setNumberBreakEnabled(boolean hanBreakEnabled) {
		this.numberBreakEnabled = hanBreakEnabled;
	}

	public boolean isNumberBreakEnabled() {
		return numberBreakEnabled;
	}

	public void setSymbolBreakEnabled(boolean symbolBreakEnabled) {
		this.symbolBreakEnabled = symbolBreakEnabled;
	}

	public boolean isSymbolBreakEnabled() {
		return symbolBreakEnabled;
	}

	public void setPunctBreakEnabled(boolean punctBreakEnabled) {
		this.punctBreakEnabled = punctBreakEnabled;
	}

	public boolean isPunctBreakEnabled() {
		return punctBreakEnabled;
	}

	public void setPrimaryChar(char chineseChar1) {
		this.primaryChar = chineseChar1;
	}

	public char getPrimaryChar() {
		return primaryChar;
	}

	public void setSecondaryChar(char chineseChar2) {
		this.secondaryChar = chineseChar2;
	}

	public char getSecondaryChar() {
		return secondaryChar;
	}

	public void setColumnStarts(int[] columnStarts) {
		this.columnStarts = columnStarts;
	}

	public int[] getColumnStarts() {
		return columnStarts;
	}

	public String[][] getCells() {
		return cells;
	}

	public int[] getBreakMarks() {
		return breakMarks;
	}

	public void setBreakMarks(int[] breakMarks) {
		this.breakMarks = breakMarks;
	}

	public int[] getColumnWidths() {
		return columnWidths;
	}

	public String[] getLines() {
		return lines;
	}

	public void setOffsetMode(boolean offsetMode) {
		this.offsetMode = offsetMode;
	}

	public void setCompactMode(boolean compactMode) {
		this.compactMode = compactMode;
	}

	public boolean isCompactMode() {
		return compactMode;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public boolean isOffsetMode() {
		return offsetMode;
	}

	/**
	 * preferredWidth comes from layoutRows, which raises it to at least the length of breakMarks.
	 */
	public int getWidth() {
		return preferredWidth;
	}

	public void setSkipMarking(boolean skipMarking) {
		this.skipMarking = skipMarking;
	}

	public boolean isSkipMarking() {
		return skipMarking;
	}

	protected void setAutoWrap(boolean autoWrap) {
		this.autoWrap = autoWrap;
	}

	public boolean isAutoWrap() {
		return autoWrap;
	}

	public void setMonospaced(boolean monospaced) {
		this.monospaced = monospaced;
	}

	/**
	 * Every pixel width in this class is measured with these font metrics.
	 */
	public TextWrapper() {
		metrics = SheetUtils.getFontMetrics(UIConstants.FONT);
	}

	/**
	 * Loads up to maxLines rows starting startLine rows into the current source and derives the
	 * sizes the splitters need. In offset mode the argument counts from the startLine field,
	 * otherwise from textSource.readRow. maxWidth, maxLineLength and breakMarks carry over from
	 * earlier calls and only grow.
	 */
	public void layoutRows(int startLine) {
		if (!offsetMode) {
			// Asks the handler for the rows from readRow + startLine up to twelve further rows,
			// capped at readCol, then takes its text, offsets and cached row values.
			int startRow = textSource.readRow;
			int endRow = Math.min(startRow + startLine + 12, textSource.readCol);
			textSource.loadTextBuffer(startLine + startRow, endRow, textSource.findFirstColumn());
			textSource.loadCellValues(startLine + startRow, endRow, textSource.findFirstColumn());
			text = textSource.getFullText();
			lineOffsets = textSource.getLineOffsets();
			sourceLines = textSource.getCachedValues();
		}
		// This is stored before the range check, so it is updated even when no rows are laid out.
		scrollPosition = startLine;
		// Rows available from the current start. Example: 20 offsets with the startLine field at 3
		// give 18; readRow 4 and readCol 9 give 6.
		int totalLines = offsetMode
				? lineOffsets.length - this.startLine + 1
				: textSource.readCol - textSource.readRow + 1;
		// Past the end nothing is rebuilt: lines, cells and sizes keep their earlier values.
		if (startLine >= totalLines) {
			return;
		}
		int lineCount = totalLines;
		if (lineCount < 0) {
			lineCount = 0;
		}
		rowCount = lineCount - startLine;
		if (rowCount < 0) {
			rowCount = 0;
		}
		rowCount = Math.min(rowCount, maxLines);
		if (rowCount == 5) {
			rowCount = 11;
		}
		lines = new String[rowCount];
		int maxLen = 0;
		BufferedReader reader = new BufferedReader(new StringReader(this.text));
		// An IOException while reading is caught and ignored, and the reader is closed in either
		// case.
		try {
			try {
				// Skips to the requested row. With the startLine field at 2 and argument 3, it
				// skips the number of characters in entry 3 of lineOffsets. The first line of the
				// text needs no skip.
				if (offsetMode && this.startLine + startLine > 1 && rowCount > 0) {
					reader.skip(lineOffsets[this.startLine - 2 + startLine]);
				}
				for (int i = 0; i < rowCount; i++) {
					// Cached values are read from index 0, not shifted by startLine.
					if (sourceLines != null) {
						if (i >= sourceLines.length) {
							lines[i] = null;
						} else {
							lines[i] = sourceLines[i];
						}
					} else {
						lines[i] = reader.readLine();
					}
					// Missing rows become empty strings, so the splitters can rely on every entry
					// of lines being non-null.
					if (lines[i] == null) {
						lines[i] = "";
					}
					int mins;
					maxLineLength = maxLineLength < lines[i].length()
							? 2 * lines[i].length()
							: maxLineLength;
					// Monospaced text is estimated as the width of "w" plus one pixel for each
					// character; otherwise the real string width is measured.
					if (monospaced) {
						mins = (metrics.stringWidth("w") + 1) * lines[i].length();
					} else {
						mins = metrics.stringWidth(lines[i]);
					}
					this.maxWidth = maxWidth < mins ? mins : maxWidth;
				}
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
		} catch (IOException ex) {
		}
		// The height covers at least maxLines rows even when fewer exist, with a DPI-scaled gap
		// for each row and one more at the end.
		totalHeight = Math.max(lineCount, maxLines)
				* (LayoutMetrics.rowHeight + UIConstants.DPIAdjust(4))
				+ UIConstants.DPIAdjust(4);
		// A width of 29 or less falls back to 29 plus the layout margin.
		preferredWidth = this.maxWidth > 29
				? this.maxWidth
				: 29 + LayoutConstants.MARGIN;
		// breakMarks grows to preferredWidth and keeps its existing marks; it never shrinks, and
		// preferredWidth is raised to its length.
		if (breakMarks != null) {
			preferredWidth = Math.max(preferredWidth, breakMarks.length);
			int[] temp = breakMarks;
			breakMarks = new int[preferredWidth];
			System.arraycopy(temp, 0, breakMarks, 0, temp.length);
		} else {
			breakMarks = new int[preferredWidth];
		}
		// Fresh cells sized for this window; each splitter allocates cells again before it fills
		// them.
		cells = new String[rowCount][maxLineLength + 1];
	}

	/**
	 * Splits each row at the characters that TextFileUtils.isDelimiter accepts for the current
	 * flags and separatorChar, and honours the quote characters of separatorMode at the start of a
	 * field. Quoted text may contain delimiters; after its closing quote it is carried and put in
	 * front of the rest of that field. Example with comma delimiters: "a,b"c,d gives the cells
	 * a,bc and d. It then derives cumulative column edges and widens maxWidth.
	 */
	public void computeColumns() {
		columnCount = 0;
		cells = new String[rowCount][maxLineLength + 1];
		for (int i = 0; i < rowCount; i++) {
			int len = lines[i].length();
			if (len == 0) {
				continue;
			}
			int fieldStart = 0;
			int colIndex = 0;
			boolean lastColumn = false;
			boolean wordStart = true;
			boolean inQuotes = false;
			boolean prevDelim = false;
			String carry = "";
			for (int x = 0; x < len; x++) {
				// With flags 1 and 5 set, a row that is a single space yields no cells.
				if (lines[i].equals(" ") && flags[1] && flags[5]) {
					continue;
				}
				char ch = lines[i].charAt(x);
				// Brackets are read as separatorChar, so they split the row wherever that
				// character would.
				if (bracketAware && (ch == '(' || ch == ')')) {
					ch = separatorChar;
				}
				// A quote opens only at the start of a field; anywhere else it is ordinary text.
				if (!inQuotes && wordStart && TextFileUtils.isQuoteChar(separatorMode, ch)) {
					fieldStart = x + 1;
					wordStart = false;
					inQuotes = true;
					prevDelim = false;
					continue;
				}
				if (inQuotes) {
					// A closing quote keeps the quoted text to prefix the next field.
					if (TextFileUtils.isQuoteChar(separatorMode, ch)) {
						carry = lines[i].substring(fieldStart, x);
						fieldStart = x + 1;
						inQuotes = false;
					}
					continue;
				}
				// Ordinary characters extend the current field and end any run of delimiters.
				if (!TextFileUtils.isDelimiter(flags, ch, separatorChar)) {
					wordStart = false;
					prevDelim = false;
					continue;
				}
				if (x == len - 1) {
					lastColumn = true;
				}
				// With flag 5, a delimiter right after another is swallowed by moving the field
				// start, so a,,b gives a and b with no empty cell between them.
				if (prevDelim && flags[5]) {
					++fieldStart;
					continue;
				}
				String value = lines[i].substring(fieldStart, x);
				cells[i][colIndex++] = carry.concat(value);
				fieldStart = x + 1;
				carry = "";
				wordStart = true;
				prevDelim = true;
				inQuotes = false;
			}
			// A row that ends exactly on a field boundary adds nothing more. A trailing delimiter
			// still adds a last cell, so a, gives a and an empty cell, and an unclosed quote keeps
			// the rest of the row as its cell.
			if (!(fieldStart < len
					|| (inQuotes || carry.length() > 0) && fieldStart == len
					|| lastColumn)) {
				columnCount = colIndex >= columnCount ? colIndex : columnCount;
				continue;
			}
			// A row that is a single delimiter gets the carried text, which is empty here, so it
			// ends with two empty cells.
			if (lastColumn && lines[i].length() == 1) {
				cells[i][colIndex++] = carry;
			} else {
				String endpiece = lines[i].substring(fieldStart);
				cells[i][colIndex++] = carry.concat(endpiece);
			}
			carry = "";
			columnCount = colIndex >= columnCount ? colIndex : columnCount;
		}
		// With no cells at all, the widths stay empty, columnStarts is created only if it is
		// missing, and maxWidth is left as it is.
		columnWidths = new int[columnCount];
		if (columnCount == 0) {
			if (columnStarts == null) {
				columnStarts = new int[0];
			}
			return;
		}
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < columnCount; col++) {
				// With flag 5, empty and null cells don't widen a column; without it, a column
				// with only null cells gets the width of one space plus a pixel.
				if ((null == cells[row][col] || cells[row][col].length() == 0)
						&& flags[5]) {
					continue;
				}
				if (null == cells[row][col]) {
					if (columnWidths[col] == 0) {
						columnWidths[col] = metrics.stringWidth(" ") + 1;
					}
					continue;
				}
				columnWidths[col] = Math.max(columnWidths[col],
						metrics.stringWidth(cells[row][col]) + UIConstants.DPIAdjust(1));
			}
		}
		// Each column is at least as wide as a fixed two-character label plus cellMargin.
		int defaultWidth = metrics.stringWidth("常规")
				+ LayoutMetrics.cellMargin;
		// Turn the widths into cumulative right edges.
		for (int col = 0; col < columnCount; col++) {
			// Example: widths 40, 60 and 50 become the edges 40, 100 and 150, so the last entry is
			// the total width.
			columnWidths[col] = Math.max(columnWidths[col], defaultWidth);
			if (col > 0) {
				columnWidths[col] = columnWidths[col] + columnWidths[col - 1];
			}
		}
		// columnStarts keeps its entries when it grows, but it is replaced by a zeroed array when
		// it shrinks.
		if (columnStarts == null) {
			columnStarts = new int[columnCount];
		} else if (columnCount > columnStarts.length) {
			int[] temp = columnStarts;
			columnStarts = new int[columnCount];
			System.arraycopy(temp, 0, columnStarts, 0, temp.length);
		} else if (columnCount < columnStarts.length) {
			columnStarts = new int[columnCount];
		}
		// maxWidth only grows, here to at least the right edge of the last column.
		maxWidth = maxWidth > columnWidths[columnCount - 1]
				? maxWidth
				: columnWidths[columnCount - 1];
	}

	/**
	 * Splits rows at the first character of each of the first five strings in darray, which must
	 * hold at least five entries. Empty strings are ignored, and if all five are empty, each row
	 * becomes one cell. secondOn keeps each separator: with firstOn it ends the cell it closes,
	 * and without firstOn it starts the next cell. Without secondOn the separator is dropped.
	 * Example with '-' and both flags on: a-b- gives a- and b-; with only firstOn it gives a and
	 * b.
	 */
	public void splitByDelimiters(String[] darray, boolean firstOn, boolean secondOn) {
		columnCount = 0;
		cells = new String[rowCount][maxLineLength + 1];
		for (int i = 0; i < rowCount; i++) {
			int len = lines[i].length();
			if (len == 0) {
				continue;
			}
			int col = 0;
			boolean last = false;
			int lastN = 0;
			if (!"".equals(darray[0]) || !"".equals(darray[1]) || !"".equals(darray[2]) || !"".equals(
					darray[3]) || !"".equals(darray[4])) {
				for (int x = 0; x < len; x++) {
					if (x == len - 1) {
						last = true;
					}
					char ch = lines[i].charAt(x);
					char ch1 = lines[i].charAt(len - 1);
					// With firstOn, a separator that is the row's last character is not split on;
					// without secondOn, len is shortened so the final cell leaves it out as well.
					if (last && firstOn
							&& (!"".equals(darray[0]) && ch1 == darray[0].charAt(0) || !"".equals(darray[1]) && ch1 == darray[1].charAt(
									0) || !"".equals(darray[2]) && ch1 == darray[2].charAt(
											0) || !"".equals(darray[3]) && ch1 == darray[3].charAt(0) || !"".equals(darray[4]) && ch1 == darray[4].charAt(
													0))) {
						if (!secondOn) {
							--len;
						}
						continue;
					}
					// Each of the five separators is tested in turn; lastN marks where the next
					// cell begins.
					if (!"".equals(darray[0]) && ch == darray[0].charAt(0)) {
						if (secondOn) {
							if (firstOn) {
								cells[i][col++] = lines[i].substring(lastN, x + 1);
								lastN = x + 1;
							} else {
								cells[i][col++] = lines[i].substring(lastN, x);
								lastN = x;
							}
						} else {
							cells[i][col++] = lines[i].substring(lastN, x);
							lastN = x + 1;
						}
					}
					if (!"".equals(darray[1]) && ch == darray[1].charAt(0)) {
						if (secondOn) {
							if (firstOn) {
								cells[i][col++] = lines[i].substring(lastN, x + 1);
								lastN = x + 1;
							} else {
								cells[i][col++] = lines[i].substring(lastN, x);
								lastN = x;
							}
						} else {
							cells[i][col++] = lines[i].substring(lastN, x);
							lastN = x + 1;
						}
					}
					if (!"".equals(darray[2]) && ch == darray[2].charAt(0)) {
						if (secondOn) {
							if (firstOn) {
								cells[i][col++] = lines[i].substring(lastN, x + 1);
								lastN = x + 1;
							} else {
								cells[i][col++] = lines[i].substring(lastN, x);
								lastN = x;
							}
						} else {
							cells[i][col++] = lines[i].substring(lastN, x);
							lastN = x + 1;
						}
					}
					if (!"".equals(darray[3]) && ch == darray[3].charAt(0)) {
						if (secondOn) {
							if (firstOn) {
								cells[i][col++] = lines[i].substring(lastN, x + 1);
								lastN = x + 1;
							} else {
								cells[i][col++] = lines[i].substring(lastN, x);
								lastN = x;
							}
						} else {
							cells[i][col++] = lines[i].substring(lastN, x);
							lastN = x + 1;
						}
					}
					if (!"".equals(darray[4]) && ch == darray[4].charAt(0)) {
						if (secondOn) {
							if (firstOn) {
								cells[i][col++] = lines[i].substring(lastN, x + 1);
								lastN = x + 1;
							} else {
								cells[i][col++] = lines[i].substring(lastN, x);
								lastN = x;
							}
						} else {
							cells[i][col++] = lines[i].substring(lastN, x);
							lastN = x + 1;
						}
					}
				}
				// The text after the last cut becomes the final cell; last is always true here
				// because the row is non-empty.
				if (last) {
					cells[i][col++] = lines[i].substring(lastN, len);
				}
				columnCount = col >= columnCount ? col : columnCount;
				continue;
			}
			// Without any separator the whole row is one cell.
			cells[i][col++] = lines[i];
			columnCount = col >= columnCount ? col : columnCount;
		}
		columnWidths = new int[columnCount];
		if (columnCount == 0) {
			if (columnStarts == null) {
				columnStarts = new int[0];
			}
			return;
		}
		// Unlike computeColumns, a measured width gets no extra DPI pixel here.
		for (int m = 0; m < rowCount; m++) {
			for (int n = 0; n < columnCount; n++) {
				if ((null == cells[m][n] || cells[m][n].length() == 0)
						&& flags[5]) {
					continue;
				}
				if (null == cells[m][n]) {
					if (columnWidths[n] == 0) {
						columnWidths[n] = metrics.stringWidth(" ") + 1;
					}
					continue;
				}
				columnWidths[n] = Math.max(columnWidths[n],
						metrics.stringWidth(cells[m][n]));
			}
		}
		int defaultWidth = metrics.stringWidth("常规")
				+ LayoutMetrics.cellMargin;
		for (int col = 0; col < columnCount; col++) {
			columnWidths[col] = Math.max(columnWidths[col], defaultWidth);
			if (col > 0) {
				columnWidths[col] = columnWidths[col] + columnWidths[col - 1];
			}
		}
		// Here columnStarts grows but never shrinks.
		if (columnStarts == null) {
			columnStarts = new int[columnCount];
		} else if (columnCount > columnStarts.length) {
			int[] temp = columnStarts;
			columnStarts = new int[columnCount];
			System.arraycopy(temp, 0, columnStarts, 0, temp.length);
		}
		maxWidth = maxWidth > columnWidths[columnCount - 1]
				? maxWidth
				: columnWidths[columnCount - 1];
	}

	/**
	 * Cuts each row after a character whose class differs from the next character's, for the
	 * classes switched on: CJK ideographs with splitNumbers, ASCII letters, space and apostrophe
	 * with splitLetters, and digits and no-break space with splitSymbols. Example with letters and
	 * digits on: abc123 gives abc and 123.
	 */
	public void splitByCharClass(boolean splitNumbers, boolean splitLetters,
			boolean splitSymbols) {
		columnCount = 0;
		cells = new String[rowCount][maxLineLength + 1];
		for (int i = 0; i < rowCount; i++) {
			int len = lines[i].length();
			if (len == 0) {
				continue;
			}
			int col = 0;
			int lastN = 0;
			boolean last = false;
			for (int x = 0; x < len; x++) {
				if (x == len - 1) {
					last = true;
				}
				if (!last) {
					char ch = lines[i].charAt(x);
					char ch1 = lines[i].charAt(x + 1);
					// A CJK run continues through a fullwidth comma.
					if (splitNumbers && isCjk(ch)) {
						if (!isCjk(ch1) && ch1 != '，') {
							cells[i][col++] = lines[i].substring(lastN, x + 1);
							lastN = x + 1;
						}
					}
					if (splitLetters && isAsciiLetterOrSpace(ch)) {
						if (!isAsciiLetterOrSpace(ch1)) {
							cells[i][col++] = lines[i].substring(lastN, x + 1);
							lastN = x + 1;
						}
					}
					// A digit run is not cut before a colon or hyphen in ASCII or fullwidth form,
					// a dot or a no-break space, so 12:30 stays one cell.
					if (splitSymbols && isDigitOrNbsp(ch)) {
						if (!isDigitOrNbsp(ch1) && ch1 != ':' && ch1 != '：' && ch1 != '.' && ch1 != '-' && ch1 != '\u00a0' && ch1 != '－') {
							cells[i][col++] = lines[i].substring(lastN, x + 1);
							lastN = x + 1;
						}
					}
				}
				// The rest of the row after the last cut is always the final cell, so a row of one
				// character becomes one cell.
				if (last) {
					cells[i][col++] = lines[i].substring(lastN, len);
				}
			}
			columnCount = col >= columnCount ? col : columnCount;
		}
		columnWidths = new int[columnCount];
		if (columnCount == 0) {
			if (columnStarts == null) {
				columnStarts = new int[0];
			}
			return;
		}
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				if ((null == cells[i][j] || cells[i][j].length() == 0)
						&& flags[5]) {
					continue;
				}
				if (null == cells[i][j]) {
					if (columnWidths[j] == 0) {
						columnWidths[j] = metrics.stringWidth(" ") + 1;
					}
					continue;
				}
				columnWidths[j] = Math.max(columnWidths[j],
						metrics.stringWidth(cells[i][j]));
			}
		}
		int defaultWidth = metrics.stringWidth("常规")
				+ LayoutMetrics.cellMargin;
		for (int col = 0; col < columnCount; col++) {
			columnWidths[col] = Math.max(columnWidths[col], defaultWidth);
			if (col > 0) {
				columnWidths[col] = columnWidths[col] + columnWidths[col - 1];
			}
		}
		if (columnStarts == null) {
			columnStarts = new int[columnCount];
		} else if (columnCount > columnStarts.length) {
			int[] temp = columnStarts;
			columnStarts = new int[columnCount];
			System.arraycopy(temp, 0, columnStarts, 0, temp.length);
		}
		maxWidth = maxWidth > columnWidths[columnCount - 1]
				? maxWidth
				: columnWidths[columnCount - 1];
	}

	/**
	 * Guesses how the current rows split, runs that splitter and returns true if one ran. It tries
	 * separator characters first with computeColumns, then changes of character class with
	 * splitByCharClass, then CJK characters shared by the first two rows with splitByDelimiters;
	 * if none applies, it sets unsplittable and returns false. Its choices go into the static
	 * flags, separatorChar and separators, so they affect later calls on any instance.
	 */
	public boolean analyzeAndSplit() {
		columnCount = 0;
		cells = new String[rowCount][maxLineLength + 1];
		boolean splitLetters = false;
		boolean splitNumbers = false;
		boolean splitSymbols = false;
		int letterCount = 0;
		int numberCount = 0;
		int diffCount = 0;
		int prevCount0 = 0;
		int prevCount1 = 0;
		int prevCount2 = 0;
		int prevCount3 = 0;
		int prevCount4 = 0;
		int nextCount = 0;
		int spaceCount = 0;
		int tabCount = 0;
		int semiCount = 0;
		int dotCount = 0;
		int backSlashCount = 0;
		int leftParenCount = 0;
		int rightParenCount = 0;
		int newLineCount = 0;
		boolean comma = false;
		boolean space = false;
		boolean semi = false;
		boolean tab = false;
		boolean escapeChar = false;
		boolean newLine = false;
		boolean[] hapairs = {false, false, false, false, false, false};
		// num counts the non-empty rows and is the "every line" target for separators.
		int num = rowCount;
		// A separator counts when it appears in more than three consecutive lines or in every non-empty line.
		for (int i = 0; i < rowCount; i++) {
			if (lines[i].length() == 0) {
				num--;
				continue;
			}
			// A single row that starts with '=' is never split.
			if (lines[i].charAt(0) == '=' && rowCount == 1) {
				unsplittable = true;
				return false;
			}
			// Each count grows over consecutive rows that contain the character. A row without it
			// resets the count unless the count is already above 3, so a run of four or more
			// sticks. Example: a comma in rows 1, 2, 3 and 5 of five rows ends at 1, which fails
			// both tests.
			if (hasComma(lines[i])) {
				++nextCount;
			} else {
				nextCount = nextCount > 3 ? nextCount : 0;
			}
			if (hasTab(lines[i])) {
				++tabCount;
			} else {
				tabCount = tabCount > 3 ? tabCount : 0;
			}
			if (hasSemicolon(lines[i])) {
				++semiCount;
			} else {
				semiCount = semiCount > 3 ? semiCount : 0;
			}
			if (hasSpace(lines[i])) {
				++spaceCount;
			} else {
				spaceCount = spaceCount > 3 ? spaceCount : 0;
			}
			// The first row never counts toward dots.
			if (hasDot(lines[i]) && i > 0) {
				++dotCount;
			} else {
				dotCount = dotCount > 3 ? dotCount : 0;
			}
			if (hasBackslash(lines[i])) {
				++backSlashCount;
			} else {
				backSlashCount = backSlashCount > 3 ? backSlashCount : 0;
			}
			if (hasOpenParen(lines[i])) {
				++leftParenCount;
			} else {
				leftParenCount = leftParenCount > 3 ? leftParenCount : 0;
			}
			if (hasCloseParen(lines[i])) {
				++rightParenCount;
			} else {
				rightParenCount = rightParenCount > 3 ? rightParenCount : 0;
			}
			if (hasNewline(lines[i])) {
				++newLineCount;
			} else {
				newLineCount = newLineCount > 3 ? newLineCount : 0;
			}
		}
		if (nextCount > 3 || nextCount == num) {
			comma = true;
			flags[3] = true;
		}
		if (spaceCount > 3 || spaceCount == num) {
			space = true;
			flags[1] = true;
		}
		if (semiCount > 3 || semiCount == num) {
			flags[2] = true;
			semi = true;
		}
		if (newLineCount > 3 || newLineCount == num) {
			flags[6] = true;
			newLine = true;
		}
		if (tabCount > 3 || tabCount == num) {
			flags[0] = true;
			tab = true;
		}
		// Backslash, both brackets and dot all use flag 4 with a single separatorChar, so when
		// several qualify, the later test wins and dot is last.
		if (backSlashCount > 3 || backSlashCount == num) {
			flags[4] = true;
			separatorChar = '\\';
			setSeparatorChar(separatorChar);
			escapeChar = true;
		}
		if (leftParenCount > 3 || leftParenCount == num) {
			flags[4] = true;
			separatorChar = '(';
			setSeparatorChar(separatorChar);
			escapeChar = true;
		}
		if (rightParenCount > 3 || rightParenCount == num) {
			flags[4] = true;
			separatorChar = ')';
			setSeparatorChar(separatorChar);
			escapeChar = true;
		}
		if (dotCount > 3 || dotCount == num) {
			flags[4] = true;
			separatorChar = '.';
			setSeparatorChar(separatorChar);
			escapeChar = true;
		}
		// Any detected separator also turns on run merging with flag 5, and bracketAware, before
		// computeColumns runs.
		if (comma || space || semi || escapeChar || tab || newLine) {
			flags[5] = true;
			bracketAware = true;
			setFlags(flags);
			computeColumns();
			return true;
		}
		// The class counts need a run above 8 and compare with rowCount, which includes empty
		// rows, instead of num.
		for (int i = 0; i < rowCount; i++) {
			if (lines[i].length() == 0) {
				continue;
			}
			if (hasCjk(lines[i])) {
				++numberCount;
			} else {
				splitNumbers = false;
				numberCount = numberCount > 8 ? numberCount : 0;
			}
			if (hasLetter(lines[i])) {
				++letterCount;
			} else {
				splitLetters = false;
				letterCount = letterCount > 8 ? letterCount : 0;
			}
			if (hasDigit(lines[i])) {
				++diffCount;
			} else {
				splitSymbols = false;
				diffCount = diffCount > 8 ? diffCount : 0;
			}
		}
		if (letterCount > 8 || letterCount == rowCount) {
			splitLetters = true;
		}
		if (numberCount > 8 || numberCount == rowCount) {
			splitNumbers = true;
		}
		if (diffCount > 8 || diffCount == rowCount) {
			splitSymbols = true;
		}
		// Split by character class when at least two classes occur.
		if (!(!splitNumbers || !splitLetters && !splitSymbols)
				|| !(!splitLetters || !splitNumbers && !splitSymbols) || !(!splitSymbols
						|| !splitLetters && !splitNumbers)) {
			// The CJK choice goes to numberBreakEnabled, letters to symbolBreakEnabled and digits
			// to punctBreakEnabled.
			setNumberBreakEnabled(splitNumbers);
			setSymbolBreakEnabled(splitLetters);
			setPunctBreakEnabled(splitSymbols);
			sequentialSplit = true;
			splitByCharClass(splitNumbers, splitLetters, splitSymbols);
			return true;
		}
		// The shared-character test needs at least two rows.
		if (rowCount < 2) {
			unsplittable = true;
			return false;
		}
		char[] commonChars = commonChars(lines[0], lines[1]);
		// The array is as long as the first row, so this is that row's length; slots past the
		// shared characters hold char zero.
		int commonCharCount = commonChars.length;
		separators = new String[]{"", "", "", "", "", ""};
		String commonString = new String(commonChars);
		for (int i = 0; i < rowCount; i++) {
			if (lines[i].length() == 0) {
				continue;
			}
			// Up to five shared characters are tested like separators, and each needs a run above
			// 8 or every row.
			if (commonCharCount > 0 && containsChar(commonChars[0], lines[i])) {
				++prevCount0;
			} else {
				prevCount0 = prevCount0 > 8 ? prevCount0 : 0;
			}
			if (commonCharCount > 1 && containsChar(commonChars[1], lines[i])) {
				++prevCount1;
			} else {
				prevCount1 = prevCount1 > 8 ? prevCount1 : 0;
			}
			if (commonCharCount > 2 && containsChar(commonChars[2], lines[i])) {
				++prevCount2;
			} else {
				prevCount2 = prevCount2 > 8 ? prevCount2 : 0;
			}
			if (commonCharCount > 3 && containsChar(commonChars[3], lines[i])) {
				++prevCount3;
			} else {
				prevCount3 = prevCount3 > 8 ? prevCount3 : 0;
			}
			if (commonCharCount > 4 && containsChar(commonChars[4], lines[i])) {
				++prevCount4;
			} else {
				prevCount4 = prevCount4 > 8 ? prevCount4 : 0;
			}
		}
		if (prevCount0 > 8 || prevCount0 == rowCount) {
			hapairs[0] = true;
			separators[0] = commonString.substring(0, 1);
		}
		if (prevCount1 > 8 || prevCount1 == rowCount) {
			hapairs[1] = true;
			separators[1] = commonString.substring(1, 2);
		}
		if (prevCount2 > 8 || prevCount2 == rowCount) {
			hapairs[2] = true;
			separators[2] = commonString.substring(2, 3);
		}
		if (prevCount3 > 8 || prevCount3 == rowCount) {
			hapairs[3] = true;
			separators[3] = commonString.substring(3, 4);
		}
		if (prevCount4 > 8 || prevCount4 == rowCount) {
			hapairs[4] = true;
			separators[4] = commonString.substring(4, 5);
		}
		// Accepted characters are cut on with firstOn and secondOn set, so each one stays at the
		// end of its cell.
		if (hapairs[0] || hapairs[1] || hapairs[2] || hapairs[3]
				|| hapairs[4]) {
			delimiterSplit = true;
			setSeparators(separators);
			setWordBreakEnabled(true);
			setAsciiBreakEnabled(true);
			splitByDelimiters(separators, true, true);
			return true;
		}
		unsplittable = true;
		return false;
	}

	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * Mode 0 quotes with a double quote and mode 1 with a single quote; any other mode returns
	 * char zero.
	 */
	protected char getQuoteChar() {
		switch (separatorMode) {
			case 0 :
				return DOUBLE_QUOTE;
			case 1 :
				return SINGLE_QUOTE;
		}
		return 0;
	}

	/**
	 * Rebuilds the cells from the current breakMarks; layoutRows must have sized cells and
	 * breakMarks first.
	 */
	public void relayout() {
		computeColumnsFromMarks();
	}

	/**
	 * Sets breakMarks at spaces that line up in every row, measured in width units from the widest
	 * row. Runs of aligned spaces that touch either end of that row are ignored, and if all
	 * aligned spaces touch an end, nothing is marked. Each inner run gets one mark that cuts
	 * before its middle space. Existing marks are never cleared here.
	 */
	protected void markCommonSpaces() {
		int maxLength = 0;
		int maxIndex = 0;
		// Pick the widest line, counting non-ASCII characters twice.
		for (int m = 0; m < rowCount; m++) {
			int count = 0;
			for (int n = 0; n < lines[m].length(); n++) {
				++count;
				if (lines[m].charAt(n) > '\u007f') {
					++count;
				}
			}
			// On a tie the earlier row is kept.
			if (count <= maxLength) {
				continue;
			}
			maxLength = count;
			maxIndex = m;
		}
		String line = lines[maxIndex];
		int len = line.length();
		int[] pos = new int[len];
		int posCount = 0;
		for (int n = 0; n < len; n++) {
			char ch = lines[maxIndex].charAt(n);
			if (ch != ' ') {
				continue;
			}
			pos[posCount++] = n;
		}
		// Keep only the spaces that line up with a space in every row.
		int[] npos = new int[posCount];
		int counter = 0;
		for (int n = 0; n < posCount; n++) {
			boolean found = true;
			int i = pos[n];
			for (int m = 0; m < rowCount; m++) {
				// A space at character i of the widest row is checked at the same width position
				// in each row; a row whose last character falls at that position, or that ends
				// before it, also passes.
				int n1 = widthToIndex(line, i);
				int s = charIndexAtWidth(lines[m], n1) - 1;
				if (s >= lines[m].length() - 1 || lines[m].charAt(s) == ' ') {
					continue;
				}
				found = false;
				break;
			}
			if (!found) {
				continue;
			}
			npos[counter++] = i;
		}
		if (counter == 0) {
			return;
		}
		int start = 0;
		// A leading run of aligned spaces from index 0 is skipped, and start moves to the first
		// position after it.
		if (npos[0] == 0) {
			boolean allOrdered = true;
			int lastN = 0;
			for (int n = 1; n < counter; n++) {
				if (npos[n] == lastN + 1) {
					++lastN;
					continue;
				}
				start = n;
				allOrdered = false;
				break;
			}
			if (allOrdered) {
				return;
			}
		}
		int end = counter - 1;
		// In the same way, a trailing run that ends at the row's last character is skipped from
		// the end.
		if (npos[counter - 1] == line.length() - 1) {
			boolean allOrdered = true;
			int lastN = line.length();
			for (int m = counter - 1; m >= 0; m--) {
				if (npos[m] == lastN - 1) {
					--lastN;
					continue;
				}
				end = m;
				allOrdered = false;
				break;
			}
			if (allOrdered) {
				return;
			}
		}
		int marks = 0;
		// Walks runs of consecutive positions; nn is the first space of a run and lastN its last.
		// Example: spaces at 5, 6 and 7 of an ASCII row mark width 5, which cuts before index 6
		// and leaves one space with the left cell.
		if (end != start) {
			int nn = npos[start];
			int lastN = nn;
			int n;
			for (n = start + 1; n <= end; n++) {
				// With skipMarking set, nothing is marked here; only the single-position case
				// below still sets a mark.
				if (skipMarking) {
					continue;
				}
				if (npos[n] == lastN + 1) {
					if (n == end) {
						++lastN;
						int s = widthToIndex(line, nn - 1 + (lastN - nn) / 2);
						breakMarks[s] = 1;
						lastN = npos[n];
						nn = lastN;
						++marks;
					}
					++lastN;
					continue;
				}
				int s = widthToIndex(line, nn - 1 + (lastN - nn) / 2);
				breakMarks[s] = 1;
				lastN = npos[n];
				nn = lastN;
				++marks;
				// When the last position follows a gap, it is a run of one and gets its own mark
				// just before it.
				if (n == end) {
					s = widthToIndex(line, npos[n] - 1);
					breakMarks[s] = 1;
					++marks;
				}
			}
			return;
		}
		// A single aligned space gets a cut just before it.
		int s = widthToIndex(line, npos[start] - 1);
		breakMarks[s] = 1;
	}

	/**
	 * Cuts every row at each width position x where breakMarks[x] is 1, using charIndexAtWidth,
	 * then builds cumulative edges like the other splitters. Cells beyond a row's end come out
	 * empty rather than null. A row gets at most maxLineLength + 1 cells, which is what cells can
	 * hold.
	 */
	protected void computeColumnsFromMarks() {
		boolean reverted = false;
		columnCount = 0;
		int breakMarksLength = breakMarks.length;
		// Temporarily mark the last position so every row gets a final cell.
		if (breakMarks[breakMarksLength - 1] == 0) {
			reverted = true;
			breakMarks[breakMarksLength - 1] = 1;
		}
		// startIndex ends as the smallest count, over all rows, of cuts that reached the row's
		// end.
		startIndex = maxLineLength;
		for (int i = 0; i < rowCount; i++) {
			int endCount = 0;
			int fieldStart = 0;
			int colIndex = 0;
			for (int x = 0; x < breakMarks.length; x++) {
				if (breakMarks[x] != 1 || colIndex > maxLineLength) {
					continue;
				}
				// The cut falls after the characters that cover widths 0..x; past the row's end
				// this stays at the row's length, so later cells are empty strings.
				int fieldEnd = charIndexAtWidth(lines[i], x);
				cells[i][colIndex++] = lines[i].substring(fieldStart, fieldEnd);
				if (fieldEnd >= lines[i].length()) {
					endCount++;
				}
				fieldStart = fieldEnd;
			}
			if (columnCount < colIndex) {
				columnCount = colIndex;
			}
			startIndex = Math.min(endCount, startIndex);
		}
		// Restores the last mark so the temporary one does not remain for later calls.
		if (reverted == true) {
			breakMarks[breakMarksLength - 1] = 0;
		}
		columnWidths = new int[columnCount];
		// Null cells are skipped, and each measured cell adds one pixel.
		for (int row = 0; row < rowCount; row++) {
			for (int col = 0; col < columnCount; col++) {
				if (null != cells[row][col]) {
					columnWidths[col] = Math.max(columnWidths[col],
							metrics.stringWidth(cells[row][col]) + 1);
				}
			}
		}
		int defaultWidth = metrics.stringWidth("常规")
				+ LayoutMetrics.cellMargin;
		for (int i = 0; i < columnCount; i++) {
			columnWidths[i] = Math.max(columnWidths[i], defaultWidth);
			if (i > 0) {
				columnWidths[i] = columnWidths[i] + columnWidths[i - 1];
			}
		}
		// columnStarts is replaced by a zeroed array whenever the column count changes.
		if (columnStarts == null || columnCount != columnStarts.length) {
			columnStarts = new int[columnCount];
		}
		maxWidth = maxWidth > columnWidths[columnCount - 1]
				? maxWidth
				: columnWidths[columnCount - 1];
	}

	// Non-ASCII characters take two width units.
	public static int charIndexAtWidth(String line, int index) {
		// Returns how many leading characters of line cover the widths 0..index, where non-ASCII
		// characters count two, capped at the line length. The result is at least 1 for a
		// non-empty line and 0 for an empty one. Example for a中b: index 0 gives 1, index 1 gives
		// 2, and index 3 or more gives 3.
		int couter = 0;
		int counter1 = 0;
		if (line.length() == 0) {
			return 0;
		}
		while (couter < index + 1) {
			if (counter1 < line.length()) {
				char a = line.charAt(counter1++);
				if (a > '\u007f') {
					couter += 2;
				} else {
					++couter;
				}
				continue;
			}
			break;
		}
		if (counter1 == 0) {
			++counter1;
		}
		return counter1;
	}

	/**
	 * Converts a character index to the width position of that character's last unit: i plus the
	 * number of non-ASCII characters in 0..i. Example for a中b: 0 gives 0, 1 gives 2 and 2 gives 3.
	 * i must be below the line length.
	 */
	private int widthToIndex(String line, int i) {
		if (line.length() == 0) {
			return 0;
		}
		int n = i;
		for (int m = 0; m <= i; m++) {
			char ch = line.charAt(m);
			if (ch <= '\u007f') {
				continue;
			}
			n++;
		}
		return n;
	}

	protected void setTextSource(SheetDataHandler column_combobox) {
		this.textSource = column_combobox;
	}

	/**
	 * Collects, in line1's order and without repeats, the CJK characters that also occur in line2.
	 * The result has line1's length, and unused slots hold char zero.
	 */
	private char[] commonChars(String line1, String line2) {
		int n = line1.length();
		int n2 = line2.length();
		char[] ret = new char[n];
		int counter = 0;
		for (int i = 0; i < n; i++) {
			char c1 = line1.charAt(i);
			for (int j = 0; j < n2; j++) {
				char c2 = line2.charAt(j);
				if (!(!isCjk(c1) || !isCjk(c1) || c1 != c2 || !isUniqueChar(
						c1, ret))) {
					ret[counter++] = c1;
				}
			}
		}
		return ret;
	}

	/**
	 * True when c1 is not yet in ret.
	 */
	private boolean isUniqueChar(char c1, char[] ret) {
		for (char c2 : ret) {
			if (c1 != c2) {
				continue;
			}
			return false;
		}
		return true;
	}

	public boolean containsChar(char c, String line) {
		int n = line.length();
		for (int i = 0; i < n; i++) {
			char c1 = line.charAt(i);
			if (c != c1) {
				continue;
			}
			return true;
		}
		return false;
	}

	public boolean hasComma(String line) {
		int n = line.length();
		for (int i = 0; i < n; i++) {
			char ch = line.charAt(i);
			// Matches the ASCII comma or the fullwidth comma.
			if (',' != ch && '\uff0c' != line.charAt(i)) {
				continue;
			}
			return true;
		}
		return false;
	}

	public boolean hasSpace(String line) {
		int n = line.length();
		for (int i = 0; i < n; i++) {
			char ch = line.charAt(i);
			if (' ' != ch) {
				continue;
			}
			return true;
		}
		return false;
	}

	public boolean hasTab(String line) {
		int n = line.length();
		for (int i = 0; i < n; i++) {
			char ch = line.charAt(i);
			if ('\t' != ch) {
				continue;
			}
			return true;
		}
		return false;
	}

	public boolean hasDot(String line) {
		// A row made only of ASCII digits is converted through Double, so 42 becomes 42.0 and
		// counts as having a dot.
		if (isIntegerString(line)) {
			line = Double.valueOf(Double.parseDouble(line)).toString();
		}
		int n = line.length();
		for (int i = 0; i < n; i++) {
			char ch = line.charAt(i);
			if ('.' != ch) {
				continue;
			}
			return true;
		}
		return false;
	}

	public boolean hasSemicolon(String line) {
		int n = line.length();
		for (int i = 0; i < n; i++) {
			char ch = line.charAt(i);
			// Matches the ASCII semicolon or the fullwidth semicolon.
			if (';' != ch && '\uff1b' != line.charAt(i)) {
				continue;
			}
			return true;
		}
		return false;
	}

	public boolean hasBackslash(String line) {
		int n = line.length();
		for (int i = 0; i < n; i++) {
			char ch = line.charAt(i);
			if ('\\' != ch) {
				continue;
			}
			return true;
		}
		return false;
	}

	public boolean hasOpenParen(String line) {
		int n = line.length();
		for (int i = 0; i < n; i++) {
			char ch = line.charAt(i);
			if ('(' != ch) {
				continue;
			}
			return true;
		}
		return false;
	}

	public boolean hasCloseParen(String line) {
		int n = line.length();
		for (int i = 0; i < n; i++) {
			char ch = line.charAt(i);
			if (')' != ch) {
				continue;
			}
			return true;
		}
		return false;
	}

	public boolean hasNewline(String line) {
		int n = line.length();
		for (int i = 0; i < n; i++) {
			char ch = line.charAt(i);
			if ('\n' != ch) {
				continue;
			}
			return true;
		}
		return false;
	}

	public boolean hasCjk(String line) {
		int n = line.length();
		for (int i = 0; i < n; i++) {
			char ch = line.charAt(i);
			if (!isCjk(ch)) {
				continue;
			}
			return true;
		}
		return false;
	}

	public boolean hasLetter(String line) {
		int n = line.length();
		for (int i = 0; i < n; i++) {
			char ch = line.charAt(i);
			if (!isAsciiLetterOrSpace(ch)) {
				continue;
			}
			return true;
		}
		return false;
	}

	public boolean hasDigit(String line) {
		int n = line.length();
		for (int i = 0; i < n; i++) {
			char ch = line.charAt(i);
			if (!isDigitOrNbsp(ch)) {
				continue;
			}
			return true;
		}
		return false;
	}

	public int getPageCount() {
		// Uses the startIndex left by the last computeColumnsFromMarks; with 4 columns and
		// startIndex 1, this gives 4.
		return columnCount - startIndex + 1;
	}

	private boolean isCjk(char ch) {
		// Accepts CJK ideographs from U+4E00 to U+9FA5, except the two code points listed.
		if (ch <= '\u9fa5' && ch >= '\u4e00' && ch != '\u4e06' && ch != '\u4e64') {
			return true;
		}
		return false;
	}

	private boolean isAsciiLetterOrSpace(char ch) {
		// Space and apostrophe also count, so letter runs continue through them.
		if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch == ' ' || ch == '\'') {
			return true;
		}
		return false;
	}

	private boolean isDigitOrNbsp(char ch) {
		if (ch >= '0' && ch <= '9') {
			return true;
		}
		// A no-break space counts with digits, so a digit run continues through it.
		if (ch == '\u00a0') {
			return true;
		}
		return false;
	}

	private boolean isIntegerString(String line) {
		// True only for a non-empty string of ASCII digits; a sign or a point makes it false.
		int n = line.length();
		if (n == 0) {
			return false;
		}
		int i = n;
		while (--i >= 0) {
			char ch = line.charAt(i);
			if (ch >= '0' && ch <= '9') {
				continue;
			}
			return false;
		}
		return true;
	}
}
