/*
 * Loads a text source into a sheet. search turns the source into a local file, downloading an HTTP
 * or FTP address to a temporary file first, and has SheetDataHandler load the text. It then works
 * out the block of cells the data needs and stops with a result code if that block is occupied or
 * fails the view test. Columns come either from fixed widths in spans or from delimiters chosen by
 * flags and the first character of replacement, and singleMode decides how columns are counted. A
 * positive limit makes the first successful search start an AutoSaveThread for this task.
 */
package app.sheet.selection2;

import app.datasource.dialog2.TextFileUtils;
import app.pivot.SheetInteractions;
import app.sheet.input.SheetDataHandler;
import game.commonkit.DocumentFileKit;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.ss.ma.SearchQuery;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

/**
 * 	将文本文件（本地路径或 HTTP/FTP 地址）的内容导入到工作表指定位置的任务。
 */
public class SearchTask implements SearchQuery{
	/**
	 * 关联电子表格工作表模型对象
	 */
	private SheetModel2 sheet;
	/**
	 * 数据源，取其字符串形式作为文件路径或地址
	 */
	private Object source;
	/**
	 * 输出结果的起始行
	 */
	private int row;
	/**
	 * 输出结果的起始列
	 */
	private int column;
	private Object context;
	/**
	 * 各字段的宽度定义
	 */
	private long[] spans;
	/**
	 * Offset for skipping lines: when startLine plus the first wanted line exceeds 1, the readers
	 * skip to character offset indices[startLine - 2 + first].
	 */
	private int startLine;
	/**
	 * flags[4] ：使用自定义分隔符<BR>
	 * flags[5] ：相邻的分隔符看作一个<BR>
	 */
	private boolean[] flags = new boolean[] { true, false, false, false, false, false };
	/**
	 * True only while setMode was last given 1, and true by default. When set, countMatches scans
	 * delimiters; when clear, it counts markers in the offsets.
	 */
	private boolean singleMode = true;
	private String text;
	private boolean enabled = true;
	private boolean wrap;
	private boolean matchCase;
	private boolean backward;
	private boolean inSelection;
	private boolean replaceAll;
	private boolean cellMatch;
	private boolean confirm;
	long limit;
	private boolean reverse;
	private long endRow;
	/**
	 * Line number where reading starts, passed to the line readers and splitTextColumns.
	 */
	private long searchFrom = 1;
	private long mode;
	private long searchType;
	private String replacement;
	private long[] ranges;
	/**
	 * Set once the auto-save thread is started, so later searches do not start another.
	 */
	private boolean started;
	private long revision = 1;
	/**
	 * <CODE>search</CODE> 方法的返回值
	 */
	public static int RESULT_OK = 0;
	/**
	 * The result codes run on from 0: load error 1, read-only 2, conflict 3, locked 4.
	 */
	public static int RESULT_LOAD_ERROR = RESULT_OK + 1;
	public static int RESULT_READ_ONLY = RESULT_LOAD_ERROR + 1;
	public static int RESULT_CONFLICT = RESULT_READ_ONLY + 1;
	public static int RESULT_LOCKED = RESULT_CONFLICT + 1;

	/**
	 * 构造方法
	 * @param sheet ： 输出结果的工作表
	 */
	public SearchTask(SheetModel2 sheet){
		this.sheet=sheet;
	}

	@Override
	public void setText(String text) {
		this.text=text;
	}
	@Override
	public String getText(){
		return this.text;
	}
	@Override
	public long getLimit() {
		return limit;
	}
	@Override
	public String getReplacement() {
		return replacement;
	}
	@Override
	public long getMode() {
		return mode;
	}
	@Override
	public long getEndRow() {
		return endRow;
	}
	@Override
	public long getSearchFrom() {
		return searchFrom;
	}
	@Override
	public long getSearchType() {
		return searchType;
	}

	@Override
	public boolean isConfirm(){
		return this.confirm;
	}
	@Override
	public boolean isEnabled() {
		return this.enabled;
	}
	@Override
	public boolean isMatchCase() {
		return this.matchCase;
	}
	@Override
	public boolean isBackward() {
		return this.backward;
	}
	@Override
	public boolean isInSelection() {
		return this.inSelection;
	}
	@Override
	public boolean isWrap() {
		return this.wrap;
	}
	@Override
	public boolean isCellMatch() {
		return this.cellMatch;
	}
	@Override
	public boolean isReplaceAll(){
		return replaceAll;
	}
	@Override
	public boolean isSpaceDelimiter() {
		return this.flags[3];
	}
	@Override
	public boolean isConsecutiveDelimiter() {
		return this.flags[5];
	}
	@Override
	public boolean isReverse() {
		return this.reverse;
	}
	@Override
	public boolean isCommaDelimiter() {
		return this.flags[2];
	}
	@Override
	public boolean isSemicolonDelimiter() {
		return this.flags[1];
	}
	@Override
	public boolean isTabDelimiter() {
		return this.flags[0];
	}
	@Override
	public int search(boolean formatted) {
		if (sheet.isReadOnly())
			return RESULT_READ_ONLY;
		File file;
		String str = source.toString();
		// The prefix test ignores case, so "http:" also downloads. The temporary file is named
		// after the current time in milliseconds. If the copy throws, the error is ignored and the
		// address itself is used as the path.
		if (str.toUpperCase().startsWith("HTTP:")  || str.toUpperCase().startsWith("FTP:")) {
			try {
				String tempPath = DocumentFileKit.getTempDir() + System.currentTimeMillis() + ".txt";
				boolean downloaded = DocumentFileKit.copyUrlToFile(str, tempPath);
				if (!downloaded) {
					return RESULT_LOAD_ERROR;
				}
				str = tempPath;
			} catch (Exception localException) {
			}
		}
		file = new File(str);
		// loadTextContent receives the canonical path, while readText gets the original source
		// string and the enabled flag.
		str = DocumentFileKit.canonicalPathOf(file);
		int structure = 0;
		SheetDataHandler text = new SheetDataHandler(structure);
		String fullText = TextFileUtils.readText(file, source.toString(), enabled);
		boolean ok = text.loadTextContent(str, fullText);
		if (!ok) {
			return RESULT_LOAD_ERROR;
		}

		text.bind(sheet.getSheet(), sheet);
		text.setTrimValues(false);
		// The custom delimiter is the first character of replacement, or a space when none is set,
		// so replacement must not be empty.
		text.setSeparatorChar(replacement != null ? replacement.charAt(0) : ' ');

		Long[] indices = text.getLineOffsets();
		int rowLength = indices.length;
		// searchType 2 maps to 1, -4142 maps to 2 and anything else maps to 0. The result is the
		// quote type passed to countMatches and splitTextColumns.
		int searchRows = 0;
		if (searchType == 2L) {
			searchRows = 1;
		} else if (searchType == -4142L) {
			searchRows = 2;
		}
		int[] offsets = null;
		if (spans != null) {
			// Widths become cumulative end offsets, with the first reduced by one: spans {3, 4, 5}
			// give {2, 6, 11}.
			offsets = new int[spans.length];
			for (int i = 0; i < spans.length; i++) {
				if (i == 0)
					offsets[i] = (((int) spans[i]) - 1);
				else {
					offsets[i] = (((int) spans[i]) + offsets[(i - 1)]);
				}
			}
			// markColumnWidths combines the offsets with the lines read from searchFrom into a
			// marker array. Its last entry is forced to 1 before it replaces offsets.
			int[] rowsContent = TextFileUtils.markColumnWidths(offsets, readLinesFrom((int)this.searchFrom, indices, text));
			if (rowsContent[(rowsContent.length - 1)] != 1)
				rowsContent[(rowsContent.length - 1)] = 1;
			offsets = rowsContent;
		} else {
			// Without spans, the longest line sets the length of an all-zero offsets array. A read
			// error is ignored and keeps the width found so far.
			int maxWidth = 0;
			try {
				BufferedReader reader = new BufferedReader(new StringReader(text.getFullText()));
				try {
					if (startLine > 1) {
						reader.skip(indices[(startLine - 2)]);
					}
					for (String readLine = reader.readLine(); readLine != null; readLine = reader.readLine()) {
						if (maxWidth < readLine.length())
							maxWidth = readLine.length();
					}
				} finally {
					reader.close();
				}
			} catch (Exception localException2) {
			}
			offsets = new int[maxWidth];
		}
		int columnLength = countMatches(text, this.searchFrom, searchRows, offsets);

		// The target block covers rowLength rows and columnLength columns from (row, column). An
		// occupied cell there gives RESULT_CONFLICT before the lock test is run.
		if (sheet.isOccupied(row, column, row + rowLength,
				column + columnLength, false)) {
			return RESULT_CONFLICT;
		}
		if (SheetInteractions.viewHitTest(sheet, row, column, this.row + rowLength, column + columnLength)) {
			return RESULT_LOCKED;
		}
		// Column kinds come from ranges, and splitTextColumns then writes the data starting at
		// (row, column).
		int[] types = buildTypes(this.ranges);
		text.splitTextColumns(this.singleMode, rowLength, columnLength, types, this.row, this.column,
				offsets, (int)searchFrom, true, this.flags, searchRows, null);
		if (!this.started) {
			if (this.limit > 0L) {
				new AutoSaveThread(this).start();
				this.started = true;
			}
		}
		return RESULT_OK;
	}

	private String[] readLinesFrom(int i, Long[] indices, SheetDataHandler text) {
		// The number of lines to read is indices.length - i + 1, e.g. 10 offsets with i = 1 give
		// 10 lines. An empty array comes back when i is at least that count.
		int count = indices.length - i + 1;
		if (i >= count) {
			return new String[0];
		}
		if (count < 0) {
			count = 0;
		}

		int lineCount = count;
		String[] lines = new String[lineCount];

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new StringReader(text.getFullText()));
			if ((startLine + i > 1) && (lineCount > 0)) {
				reader.skip(indices[(startLine - 2 + i)]);
			}
			for (int k = 0; k < lineCount; k++) {
				lines[k] = reader.readLine();
				// Lines beyond the end of the text are stored as empty strings rather than null.
				if (lines[k] == null) {
					lines[k] = "";
				}
			}
		}
		catch (IOException localIOException1) {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException localIOException2) {
				}
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException localIOException3) {
				}
			}
		}
		return lines;
	}

	private int countMatches(SheetDataHandler table, long i, int type, int[] offsets) {
		int max;
		// When singleMode is off, the column count is the number of offsets equal to 1, e.g. {0,
		// 1, 0, 1} gives 2. It is 1 when there are no offsets.
		if (!this.singleMode) {
			if ((offsets == null) || (offsets.length == 0))
				max = 1;
			else {
				max = 0;
				for (int k = offsets.length; --k >= 0; )
					if (offsets[k] == 1)
						max++;
			}
			return max;
		}
		max = 0;

		// In single mode, every line from i to the end is scanned, empty lines are skipped, and
		// the result is the largest fields value seen.
		int count = countRows(table, i);
		String[] lines = readRows(table, count, i);
		for (int j = 0; j < count; j++) {
			int len = lines[j].length();
			if (len == 0) {
				continue;
			}
			int start = 0;
			int fields = 0;
			boolean endLast = false;
			boolean atFieldStart = true;
			boolean inQuote = false;
			boolean preIsDelimiter = false;
			String quoteContent = "";
			for (int k=0;k<len; k++) {
				char c = lines[j].charAt(k);
				// A quote character opens a quoted section only at the start of a field. Inside
				// one, the next quote closes it and keeps the text between the quotes as
				// quoteContent.
				if ((!inQuote) && (atFieldStart) && (TextFileUtils.isQuoteChar(type, c))) {
					start = k + 1;
					atFieldStart = false;
					inQuote = true;
					preIsDelimiter = false;
				} else if (inQuote) {
					if (TextFileUtils.isQuoteChar(type, c)) {
						quoteContent = lines[j].substring(start, k);
						start = k + 1;
						inQuote = false;
					}
				} else if (TextFileUtils.isDelimiter(this.flags, c, this.replacement != null ? this.replacement.charAt(0) : ' ')) {
					if (k == len - 1) {
						endLast = true;
					}
					if ((preIsDelimiter) && (this.flags[5])) {
						start++;
					} else {
						start = k + 1;
						quoteContent = "";
						atFieldStart = true;
						inQuote = false;
						preIsDelimiter = true;
					}
				} else {
					atFieldStart = false;
					preIsDelimiter = false;
				}
			}

			if ((start < len) || (((inQuote) || (quoteContent.length() > 0)) && (start == len)) || (endLast)) {
				String field = "";
			}

			max = fields >= max ? fields : max;
		}
		return max;
	}

	private int countRows(SheetDataHandler table, long i) {
		// Counts the rows from line i to the end, clamped at zero: 10 offsets with i = 1 give 9,
		// and i of 10 or more gives 0.
		int length = table.getLineOffsets().length;
		if (i >= length) {
			return 0;
		}
		int count = length;
		if (count < 0)
			count = 0;
		count = (int)(count - i);
		if (count < 0) {
			count = 0;
		}
		return count;
	}

	private String[] readRows(SheetDataHandler table, int len, long startLine) {
		String[] lines = new String[len];
		BufferedReader reader = new BufferedReader(new StringReader(table.getFullText()));
		try {
			Long[] indices = table.getLineOffsets();
			if ((this.startLine + startLine > 1L) && (len > 0)) {
				reader.skip(indices[(this.startLine - 2 + (int)startLine)]);
			}
			for (int k = 0; k < len; k++) {
				lines[k] = reader.readLine();
				if (lines[k] == null) {
					lines[k] = "";
				}
			}
		}
		catch (Exception localException1) {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException localIOException) {
				}
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException localIOException1) {
				}
		}
		return lines;
	}

	private int[] buildTypes(long[] ranges) {
		int[] types;
		// Each ranges code maps to a column kind: 2 to 1, 3 and 10 to 20, 4 through 8 to 21
		// through 25, 9 to 3, and any other code to 0.
		if ((ranges != null) && (ranges.length != 0)) {
			types = null;
			// When spans lists more columns than ranges, the array is sized to spans and prefilled
			// with 1, so trailing columns keep kind 1. For example, four spans with ranges {2, 9}
			// give {1, 3, 1, 1}.
			if ((this.spans != null) && (this.spans.length > ranges.length)) {
				types = new int[this.spans.length];
				for (int i = types.length; --i >= 0; ) {
					types[i] = 1;
				}
			} else {
				types = new int[ranges.length];
			}
			for (int i = ranges.length; --i >= 0; ) {
				int kind = 0;
				switch ((int)ranges[i]) {
				case 2:
					kind = 1;
					break;
				case 3:
					kind = 20;
					break;
				case 4:
					kind = 21;
					break;
				case 5:
					kind = 22;
					break;
				case 6:
					kind = 23;
					break;
				case 7:
					kind = 24;
					break;
				case 8:
					kind = 25;
					break;
				case 9:
					kind = 3;
					break;
				case 10:
					kind = 20;
					break;
				default:
					break;
				}
				types[i] = kind;
			}
			return types;
		}
		if ((this.spans != null) && (this.spans.length != 0)) {
			int[] offsets = new int[this.spans.length];
			for (int i = offsets.length; --i >= 0; )
				offsets[i] = 1;
		}
		return new int[0];
	}

	@Override
	public void setConfirm(final boolean confirm) {
        this.confirm = confirm;
    }

	@Override
	public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

	@Override
	public void setMatchCase(final boolean matchCase) {
        this.matchCase = matchCase;
    }

	@Override
	public void setBackward(final boolean backward) {
        this.backward = backward;
    }

	@Override
	public void setInSelection(final boolean inSelection) {
        this.inSelection = inSelection;
    }

	@Override
	public void setLimit(final long limit) {
        this.limit = limit;
    }

	@Override
	public void setWrap(final boolean wrap) {
        this.wrap = wrap;
    }

	@Override
	public void setCellMatch(final boolean cellMatch) {
        this.cellMatch = cellMatch;
    }
	@Override
	public void setReplaceAll(final boolean replaceAll){
		this.replaceAll = replaceAll;

	}

	@Override
	public void setSpaceDelimiter(final boolean b) {
        this.flags[3] = b;
    }

	@Override
	public void setConsecutiveDelimiter(final boolean b) {
        this.flags[5] = b;
    }

	@Override
	public void setReplacement(final String replacement) {
        this.replacement = replacement;
        // A non-null replacement also switches on the custom-delimiter flag, and null switches it
        // off.
        this.flags[4] = (replacement != null);
    }

	@Override
	public void setMode(final long mode) {
        this.mode = mode;
        this.singleMode=(mode==1);
    }

	@Override
	public void setEndRow(final long mode) {
        this.endRow = mode;
    }

	@Override
	public void setReverse(final boolean reverse) {
        this.reverse = reverse;
    }

	@Override
	public void setCommaDelimiter(final boolean b) {
        this.flags[2] = b;
    }

	@Override
	public void setSemicolonDelimiter(final boolean b) {
        this.flags[1] = b;
    }

	@Override
	public void setSearchFrom(final long searchFrom) {
        this.searchFrom = searchFrom;
    }

	@Override
	public void setTabDelimiter(final boolean b) {
        this.flags[0] = b;
    }

	@Override
	public void setSearchType(final long searchType) {
        this.searchType = searchType;
    }
	public void setSource(final Object source) {
		this.source=source;
	}
	public void setRow(final int row) {
        this.row = row;
    }

	public void setColumn(final int column) {
        this.column = column;
    }

	@Override
	public void setRanges(long[] ranges) {
		this.ranges=ranges;
	}

	@Override
	public long[] getSpans() {
		return this.spans;
	}

	@Override
	public void setSpans(long[] spans) {
		this.spans=spans;
	}

	@Override
	public long[] getRanges() {
		return this.ranges;
	}

	@Override
	public long getRevision() {
		return this.revision;
	}

	@Override
	public void setRevision(long revision) {
		this.revision=revision;
	}

	public void setContext(Object context){
		this.context=context;
	}

	public Object getContext(){
		return this.context;
	}

}
