/*
 * Rewraps the text of one column of cells so that it fits the width of the selected columns, and
 * writes one line per row. A public entry point resolves the range and trims empty cells at the
 * bottom. wrapAllLines then measures words with each target row's font and collects lines, and
 * writeLines stores them. The work is wrapped in a CompoundEdit that holds a CellContentCommand
 * snapshot, so the shared fields (sheet, column, startRow, cellCount, lines) must be set before
 * the snapshot and before writing.
 */
package app.sheet.cells;

import game.commonkit.RichTextUtil;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtils;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import app.text.run.FillStyle;
import app.attrs.RowSpanElement;
import app.format2.CellStyle2;
import app.numfmt.FormatHelper;
import app.numfmt.NumberFormatter;
import app.sheet.border2.ListTableView;
import app.sheet.edit2.ArrayCommandRedo;
import app.sheet.edit2.TrackChanges;
import app.sheet.paste.ClipItemFactory;
import app.tablestyle.StyleManager;
import app.task.CellRangeUndo;
import app.macro.script.support.FormulaWriter;
import sheet.edit.CompoundEdit;

import java.util.Enumeration;
import java.util.Vector;

public class CellTextRewrapper {

    private static final String LOCKED_MSG_KEY = "w10058";
	private static final String NOT_MERGEABLE_MSG_KEY = "w10011";
	private static final String TOO_LARGE_MSG_KEY = "w20060";
	private static final String OVERFLOW_MSG_KEY = "w20059";
	
	/**
	 * Highest row index a line may be written to; flushLine drops lines beyond it and the overflow
	 * check compares against it.
	 */
	private static final int MAX_INDEX = 0xFFFFF;
	private static final int SKIP_MARK = 2;
	
	/**
	 * Bounds of the rows writeCell has touched; the sentinel values mean nothing was written.
	 */
	private int minRow = Integer.MAX_VALUE, maxRow = Integer.MIN_VALUE;
	
    private CompositeFontMetrics fontMetrics;
	private CompositeFont fontSpec;
	private FillStyle layoutFont;
	private float lineHeight;
	private float spaceWidth;
	/**
	 * Sum of the selected column widths, each less 2. Three columns of width 64 give 186.
	 */
	private float lineWidthLimit;
	/**
	 * Width still free on the line being built; startLine resets it to lineWidthLimit.
	 */
	private float remainingWidth;
	SheetModel2 sheet;
	
	int column;
	int startRow;
	private int cellCount;
	/**
	 * Number of lines flushed so far; the entry points later turn it into the index of the last
	 * row used.
	 */
	private int rowOffset;
	private Vector lines;
	private StringBuffer lineBuffer;
	String sheetName;
	int sheetIndex;
	private CompoundEdit task;
	private boolean skipLocked;

    /**
	 * Entry point to the same-column cells adjustment function.
	 * @param ssv SpreadsheetView
	 */
	public static void rearrangeSelection(SpreadsheetView ssv) {
		new CellTextRewrapper().doRearrangeCells(ssv);
	}

	public static void rearrangeRange(SpreadsheetView ssv,
			int[] selectedGroup, Vector activeCellsVec) {
		new CellTextRewrapper().doRearrangeRange(ssv, selectedGroup, activeCellsVec);
	}

	/**
	 * Returns 1 when the column was rewritten and 0 on every refusal or cancel. Only a single
	 * range on the sheet given by selectedGroup[0] is accepted.
	 */
	public int doRearrangeRange(SpreadsheetView ssv, int[] selectedGroup,
			Vector activeCellsVec) {
		ClipItemFactory.prepare(ssv.getAppContext().getAppContext());
		
		CellVisitState state = CellVisitState.forRange(ssv, selectedGroup,
				activeCellsVec, true, true);
		if (state == null || state.ranges.length != 1)
			return 0;

		sheetName = ssv.getActiveSheet().getSheetName();
		sheet = ssv.getSheetByIndex(selectedGroup[0]);
		sheetIndex = selectedGroup[0];
		if (sheet == null)
			return 0;
		
		if (!state.isValid()) {
			MessageBox.show(NOT_MERGEABLE_MSG_KEY);
			return 0;
		}

		column = state.startColumn;
		startRow = state.startRow;
		cellCount = state.endRow - startRow + 1;
		int i = cellCount;
        Object o;
		// Scans from the bottom to drop empty cells. With rows 5 to 9 and text only in rows 5 and
		// 7, cellCount becomes 3. A non-text cell returns the sentinel this and aborts.
		while (i > 0) {
			o = getCellText(i - 1);
			if (o == this)
				return 0;
			if (o != null)
				break;
			i--;
		}
		if ((cellCount = i) < 1)
			return 0;

		for (i = column; i <= state.endColumn; i++)
			lineWidthLimit += (float) (sheet.getColumnWidthAt(i) - 2);
		
		// Wrap the text into lines; fails on a cell that is not text.
		if (!wrapAllLines())
			return 0;

		// The edit must cover the larger of the old cell count and the new line count, so that
		// rows emptied by the rewrap are also restored on undo.
		int maxLines = Math.max(rowOffset, cellCount);
		int[] sheetIndexes = new int[] {sheetIndex};
		int[][] cellRange = new int[][] {{
				column, startRow, column + 1, startRow + maxLines - 1}};
		
		SheetUtils.checkFlags = 0;
		if (SheetUtils.isRangeBlocked(sheetName, sheet,
				cellRange, true, false))
			return 0;
		
		// Turns the line count into the last row index: from row 10 with 4 lines this gives 13. If
		// that passes the selection, the user is asked, and any answer other than 0 cancels.
		rowOffset += startRow - 1;
		if (rowOffset > state.endRow && MessageBox.show(rowOffset > MAX_INDEX ? TOO_LARGE_MSG_KEY
				: OVERFLOW_MSG_KEY) != 0)
			return 0;
		
		int[][][] undoRange = new int[][][] {cellRange};
		// The range edit is added before the snapshot command and the closing range edit after the
		// writes, so the compound edit brackets the change.
		task = new CompoundEdit(); // start edit
		task.addEdit(new RangeEdit(ssv.getAppContext().getAppContext(),
				sheetName, sheetIndexes, undoRange, true));
		task.addEdit(new CellContentCommand(this, maxLines));

		boolean undoOn = ssv.isUndoEnabled();
		writeLines(undoOn);
		task.addEdit(new RangeEdit(ssv.getAppContext().getAppContext(), sheetName, sheetIndexes, undoRange, false));
		if (undoOn) {
			task.addEdit(new ArrayCommandRedo(ssv, TrackChanges.changeCount));
			// The change counter is reset only after ArrayCommandRedo has taken its value.
			TrackChanges.changeCount = 0;
			TrackChanges.limitReached = false;
		}
		task.end(); // end edit
		
		// Make the changes shown.
		SheetUtils.refreshRanges(ssv.getAppContext().getAppContext(),
				sheetName, sheetIndexes, undoRange);

		SheetFormulaUtil.applyToSheet(task, ssv, "内容重排");
		
		FormulaWriter.refresh(ssv.getAppContext().getAppContext());
		return 1;
	}

	/**
	 * Same flow as doRearrangeRange on the active sheet, but it returns a message key string for
	 * each refusal, 0 when there is nothing to do, and 1 on success. It also clears formats while
	 * keeping hyperlinks, and updates row heights.
	 */
	public Object doRearrangeCells(SpreadsheetView ssv) {
		ClipItemFactory.prepare(ssv.getAppContext().getAppContext());
		
		CellVisitState state = CellVisitState.forSelection(ssv, true, true);
		if (state == null || state.ranges.length != 1)
			return 0;

		emo.doors.CellRange restoreRange = null;
		restoreRange = new emo.doors.CellRange(state.startRow, state.startColumn, state.endRow, state.endColumn);
		
		sheetName = ssv.getActiveSheet().getSheetName();
		sheet = ssv.getActiveSheet();
		if (sheet == null)
			return 0;
		sheetIndex = sheet.getIndex();
		
		if (!state.isValid()) {
			MessageBox.show(NOT_MERGEABLE_MSG_KEY);
			return NOT_MERGEABLE_MSG_KEY;
		}

		column = state.startColumn;
		startRow = state.startRow;
		cellCount = state.endRow - startRow + 1;
		int i = cellCount;
        Object o;
		while (i > 0) {
			o = getCellText(i - 1);
			if (o == this)
				return LOCKED_MSG_KEY;
			if (o != null)
				break;
			i--;
		}
		if ((cellCount = i) < 1)
			return 0;

		// If a text row is hidden, the user is asked once; answer 0 sets skipLocked so that hidden
		// rows are neither read nor written.
		boolean asked = true;
		for (i = 0; i < cellCount; i++) {
			if (sheet.isRowHidden(startRow + i)) {
				asked = false; // Do not ask again...
				skipLocked = MessageBox.show("w20558") == 0;
				break;
			}
		}
		
		for (i = column; i <= state.endColumn; i++)
			lineWidthLimit += (float) (sheet.getColumnWidthAt(i) - 2);
		
		// Wrap the text into lines; fails on a cell that is not text.
		if (!wrapAllLines())
			return 0;

		int maxLines = Math.max(rowOffset, cellCount);
		// When the lines run past the original cells, the rows below are checked for hidden ones,
		// but only if the first check did not already ask.
		if (asked && maxLines != cellCount) {
			for (i = 0; i < maxLines; i++) {
				if (sheet.isRowHidden(startRow + i)) {
					skipLocked = MessageBox.show("w20558") == 0;
					break;
				}
			}
		}
		
		int[] sheetIndexes = new int[] {sheetIndex};
		int[][] cellRange = new int[][] {{
				column, startRow, column + 1, startRow + maxLines - 1}};
		
		SheetUtils.checkFlags = 0;
		if (SheetUtils.isRangeBlocked(sheetName, sheet,
				cellRange, true, false))
			return "w10329";
		
		rowOffset += startRow - 1;
		if (rowOffset > state.endRow && MessageBox.show(rowOffset > MAX_INDEX ? TOO_LARGE_MSG_KEY
				: OVERFLOW_MSG_KEY) != 0)
			return rowOffset > MAX_INDEX ? TOO_LARGE_MSG_KEY
					: OVERFLOW_MSG_KEY;
		
		int[][][] undoRange = new int[][][] {cellRange};
		task = new CompoundEdit(); // start edit
		
		// Formats are cleared before the snapshot command is added, and the clearing goes into the
		// same task so undo can reverse it.
		fillFormatCells(restoreRange);
		
		task.addEdit(new RangeEdit(ssv.getAppContext().getAppContext(),
				sheetName, sheetIndexes, undoRange, true));
		task.addEdit(new CellContentCommand(this, maxLines));

		boolean undoOn = ssv.isUndoEnabled();
		newFormat();
		// The action is fired once over the old range before writing and once over the written
		// rows after, with the same task.
		sheet.getSheet().fireOperateAction(new SheetModel2[] {sheet}, new emo.doors.CellRange[] {restoreRange},
				new SheetModel2[] {sheet}, new emo.doors.CellRange[] {restoreRange},
				108, true, task);
		writeLines(undoOn);

		emo.doors.CellRange writtenRange = new emo.doors.CellRange(minRow, state.startColumn, maxRow, state.endColumn);
		sheet.getSheet().fireOperateAction(new SheetModel2[] {sheet},
				new emo.doors.CellRange[] {writtenRange},
				new SheetModel2[] {sheet}, new emo.doors.CellRange[] {restoreRange},
				108, false, task);
		
		task.addEdit(new RangeEdit(ssv.getAppContext().getAppContext(), sheetName, sheetIndexes, undoRange, false));
		if (undoOn) {
			task.addEdit(new ArrayCommandRedo(ssv, TrackChanges.changeCount));
			TrackChanges.changeCount = 0;
			TrackChanges.limitReached = false;
		}
		task.end(); // end edit
		
		// Make the changes shown.
		SheetUtils.refreshRanges(ssv.getAppContext().getAppContext(),
				sheetName, sheetIndexes, undoRange);

		SheetFormulaUtil.applyToSheet(task, ssv, "内容重排");
	
		Vector vec = new Vector();
		
		// Row heights and ranges are updated only for the rows writeCell touched, starting at
		// minRow.
		vec.add(new emo.doors.CellRange(minRow, column, maxRow, column));
		
		sheet.updateRanges(vec, true);
		sheet.adjustRowHeight(minRow, ssv.getDisplayOption(), false, task);
		
		// The last edit of the current undo manager is given the old selection and the written
		// column range.
		CompoundEdit compoundEditTask = (CompoundEdit) SheetFormulaUtil.getCurrentUndoManager(ssv.getAppContext().getAppContext()).getLastEdit();
		if (compoundEditTask != null) {
			((ListTableView) compoundEditTask).setRanges(new int[] {state.startColumn, state.startRow, state.endColumn, state.endRow},
					new int[] {column, minRow, column, maxRow});
		}
		
		FormulaWriter.refresh(ssv.getAppContext().getAppContext());
		return 1;
	}

	/**
	 * Records which cells carry a hyperlink, clears the formats of the range, and then reapplies
	 * the hyperlinks through the style manager when one is found. If the range reaches the last
	 * row or column index, the grid stops at the sheet's last used row and column, which keeps the
	 * boolean grid small.
	 */
	private void fillFormatCells(emo.doors.CellRange restoreRange) {
		if (restoreRange == null)
			return;
		
		boolean isFullFilledSheet = false;
		
		if (restoreRange.getEndRow() == 1048575 || restoreRange.getEndColumn() == 16383) {
			isFullFilledSheet = true;
		}
		
		int left = restoreRange.getStartRow();
		int top = restoreRange.getStartColumn();
		int right = isFullFilledSheet ? sheet.getLastRow() : restoreRange.getEndRow();
		int bottom = isFullFilledSheet ? sheet.getLastColumn() : restoreRange.getEndColumn();
		
		int w = right - left + 1;
		int h = bottom - top + 1;
		
		boolean[][] b = new boolean[w][h];
		
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				if (sheet.getHyperlink(i + left, j + top) != null)
					b[i][j] = true;
			}
		}
		
		// The undo entry is added before clearFormat so that it captures the formats first.
		task.addEdit(new CellRangeUndo(sheet, left, top, right, bottom));
		sheet.clearFormat(left, top, right, bottom, task);
		
		StyleManager sManager = (StyleManager) sheet.getSheet().findEntry(1);
		
		if (sManager != null) {
			if (sheet.getHyperlink(left, top) != null)
				sManager.applyHyperlink(sheet, left, top, left, top);
			
			if (bottom != top) {
				for (int i = 0; i < b.length; i++) {
					for (int j = 1; j < b[i].length; j++) {
						if (b[i][j])
							sManager.applyHyperlink(sheet, i + left, j + top, i + left, j + top);
					}
				}
				
				sManager.applyHyperlink(sheet, left, top, left, top);
			}
		}
	}

	private emo.doors.CellRange newFormat() {
		return new emo.doors.CellRange();
	}

	/**
	 * Writes the wrapped lines into the cells of the column and clears the cells left over.
	 */
	void writeLines(boolean undoHandle) {
		int i = 0;
		for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
			if (skipLocked && sheet.isRowHidden(startRow + i)) {
				// Locked rows are skipped.
				i++;
				continue;
			}
			writeCell(i++, e.nextElement(), undoHandle);
		}
		while (i < cellCount) {
			if (skipLocked && sheet.isRowHidden(startRow + i)) {
				// Locked rows are skipped.
				i++;
				continue;
			}
			writeCell(i++, null, undoHandle);
		}
		if (minRow != Integer.MAX_VALUE && maxRow != Integer.MIN_VALUE) {
			AppContext2 ac2 = sheet.getBinder().getApp();
			boolean proc = ac2.isUpdating();
			if (proc)
				ac2.setUpdating(false);
			if (proc)
				ac2.setUpdating(true);
		}
		lines.clear();
		lines = null;
	}

	/**
	 * Ensures the cell exists, then writes elem, where null clears the cell. For a non-empty line,
	 * a cell that has a style gets a fresh style that replaces it (applyAll set, keepExisting
	 * off). That style copies alignment from the first row's style when alignment is set there. A
	 * cell without a style gets a new style only when the first row has alignment. Styles are set
	 * only while a task exists.
	 */
	private void writeCell(int i, Object elem, boolean undoHandle) {
		int row = i + startRow;

		sheet.ensureCell(row, column);
		
		CellStyle2 cs = sheet.getCellStyle(startRow, column);
		CellStyle2 cs2 = sheet.getCellStyle(row, column);
		
		if (elem != null) {
			if (cs2 != null) {
				CellStyle2 newCS2 = new CellStyle2(sheet);
				newCS2.applyAll = true;
				newCS2.keepExisting = false;
				
				if (cs != null && cs.alignmentSet) {
					newCS2.horizontalAlign = cs.horizontalAlign;
					newCS2.verticalAlign = cs.verticalAlign;
					
					newCS2.wrapText = cs.wrapText;
					newCS2.indent = cs.indent;
					newCS2.alignmentSet = cs.alignmentSet;
				}
				
				if (task != null)
					sheet.getSheet().setCellStyle(row, column, row, column, newCS2, task);
			}
			else if (cs2 == null && cs != null && cs.alignmentSet) {
				CellStyle2 newCS2 = new CellStyle2(sheet);
				newCS2.horizontalAlign = cs.horizontalAlign;
				newCS2.verticalAlign = cs.verticalAlign;
				
				newCS2.wrapText = cs.wrapText;
				newCS2.indent = cs.indent;
				newCS2.alignmentSet = cs.alignmentSet;
				
				if (task != null)
					sheet.getSheet().setCellStyle(row, column, row, column, newCS2, task);
			}
		}
		
		sheet.setCellValue(row, column, elem);
		
		minRow = minRow > row ? row : minRow;
		maxRow = maxRow < row ? row : maxRow;
	}

	/**
	 * Returns a String, the plain text of a RowSpanElement, or null for an empty cell. Any other
	 * value shows a message and returns this, a sentinel that callers compare by identity.
	 */
	private Object getCellText(int i) {
		CellData cell = sheet.getCellObject(startRow + i, column);
		if (cell != null) {
			Object obj = cell.getValue();
			if (obj != null) {
				if (obj instanceof String)
					return obj;
				if (obj instanceof RowSpanElement)
					return RichTextUtil.toText((RowSpanElement) obj);
				MessageBox.show(LOCKED_MSG_KEY);
				return this;
			}
		}
		return null;
	}

	/**
	 * Wrap all the lines of the text to the width of the column.
	 * <br> Runs of characters up to 0xFF other than spaces are kept together as words;
	 * every other character is placed on its own.
	 */
	boolean wrapAllLines() {
		rowOffset = 0;
		lines = new Vector();
		startLine();
		for (int j = 0; j < cellCount; j++) {
			if (skipLocked && sheet.isRowHidden(startRow + j))
				continue;
			Object obj = getCellText(j);
			if (obj == this) {
				releaseResources();
				return false;
			}
			if (obj == null) {
				if (lineBuffer != null)
					flushLine();
				// An empty cell keeps an empty line.
				flushLine();
				continue;
			}
			String cellText = (String) obj;
			int bodyEnd = cellText.length();
			int i = 0;
			for (; i < bodyEnd; i++) {
				if (cellText.charAt(i) != ' ')
					break;
			}
			if (i >= bodyEnd)
				continue;
			
			// beginPos marks the start of the current run of narrow characters; endPos scans
			// ahead.
			int beginPos = i, endPos = i;
			
			while (endPos < bodyEnd) {
				char cha = cellText.charAt(endPos);
				if (!isNarrowChar(cha)) {// A space or a wide character ends the word.
					if (endPos != beginPos)
						appendWord(cellText.substring(beginPos, endPos));
					if (cha != ' ') { // If the terminating char is not a white space,
						appendChar(cha); // add it on its own.
						endPos++;
						beginPos = endPos;
					} else {
						int endOfSpace = endPos;
						endPos++;
						while (endPos < bodyEnd && cellText.charAt(endPos) == ' ')
							endPos++;
						
						// Spaces are added only inside a line, capped at the count that fits. With
						// 20 free and a space width of 6, the cap is (int)(3.33 + 0.5) = 3, so a
						// run of 5 spaces adds 3 and then flushes the line.
						if (lineBuffer != null) {
							int spaceCount = endPos - endOfSpace;
							final int totalSpaceCount = (int) (remainingWidth / spaceWidth + 0.5);
							if (totalSpaceCount < spaceCount)
								spaceCount = totalSpaceCount;
							for (int k = 0; k < spaceCount; k++) {
								lineBuffer.append(' ');
								remainingWidth -= spaceWidth;
							}
							if (spaceCount == totalSpaceCount)
								flushLine();
						}
						beginPos = endPos;
					}
				}
				else
					endPos++;
			}
			if (beginPos < endPos)
				appendWord(cellText.substring(beginPos, endPos));
		}
		if (lineBuffer != null)
			flushLine();
		releaseResources();
		return true;
	}

	private void releaseResources() {
		fontMetrics = null;
		lineBuffer = null;
		
		fontSpec = null;
		layoutFont = null;
	}

	/**
	 * If the word does not fit on a non-empty line, the line is flushed and the word measured
	 * again, because startLine may load another font for the new row. A word wider than a whole
	 * line drives remainingWidth below 0 and is flushed alone. Returns whether a line is still
	 * open.
	 */
	private boolean appendWord(String word) {
        float wordWidth = fontMetrics.stringAdvance(word,
        		layoutFont, FontUtils.isAntialiasing(), fontSpec.styleFlags);
        if (remainingWidth < wordWidth && lineBuffer != null) {
			flushLine();
			wordWidth = fontMetrics.stringAdvance(word,
	        		layoutFont, FontUtils.isAntialiasing(), fontSpec.styleFlags);
		}
		if (lineBuffer == null)
			lineBuffer = new StringBuffer(word);
		else {
			int lastCharix = lineBuffer.length() - 1;
			if (isNarrowChar(lineBuffer.charAt(lastCharix))
					&& isNarrowChar(word.charAt(0))) { // Insert a space together with the word.
				// The separating space is charged first; if the word then no longer fits, it
				// starts a new line without the space.
				if ((remainingWidth -= spaceWidth) >= wordWidth)
					// Add a word to the current line.
					lineBuffer = lineBuffer.append(' ').append(word);
				else {
					flushLine();
					wordWidth = fontMetrics.stringAdvance(word,
			        		layoutFont, FontUtils.isAntialiasing(), fontSpec.styleFlags);
					lineBuffer = new StringBuffer(word);
				}
			}
			else // Insert a word immediately after the previous character.
				lineBuffer = lineBuffer.append(word);
		}
		// Start a new line once the width is used up.
		if ((remainingWidth -= wordWidth) < 0)
			flushLine();
		return lineBuffer != null;
	}

	/**
	 * Falls back to the default number font's metrics when none are loaded, as after
	 * releaseResources.
	 */
	private float charWidth(char ch) {
		if (fontMetrics == null) {
			fontMetrics = FontCache.getCompositeFontMetrics(NumberFormatter.getDefaultFont());
		}
		return fontMetrics.glyphWidth(ch, layoutFont, FontUtils.isAntialiasing(), fontSpec.styleFlags);
	}

	/**
	 * Same fit, flush and re-measure steps as appendWord, for a single character with no
	 * separating space.
	 */
	private boolean appendChar(char ch) {
		float wordWidth = charWidth(ch);
        if (remainingWidth < wordWidth  && lineBuffer != null) {
			flushLine();
			wordWidth = charWidth(ch);
		}
		if (lineBuffer == null) {
			lineBuffer = new StringBuffer();
			lineBuffer.append(ch);
		}
		
		else
			lineBuffer = lineBuffer.append(ch);
		
		if ((remainingWidth -= wordWidth) < 0)
			flushLine();
		return lineBuffer != null;
	}

	/**
	 * Characters up to 0xFF other than the space count as narrow and join into words; any other
	 * character stands alone.
	 */
	private boolean isNarrowChar(char cha) {
		return cha <= 0xFF && cha != ' ';
	}

	/**
	 * rowOffset always grows, but the line is stored only while its row index is at most
	 * MAX_INDEX. Lines past the limit are counted but dropped, and the inflated rowOffset later
	 * triggers the too-large message.
	 */
	private void flushLine() {
		if (rowOffset++ + startRow <= MAX_INDEX)
			lines.addElement(lineBuffer != null ? lineBuffer.toString() : null);
		startLine();
		lineBuffer = null;
	}

	/**
	 * Loads the font, fill style, metrics and space width from the style of the row the next line
	 * will land in, for rows within MAX_INDEX. remainingWidth is reset in every case.
	 */
	private void startLine() {
		int lineNr = rowOffset + startRow;
		if (lineNr <= MAX_INDEX) {
            float fontSize = lineHeight;
            if (fontSize == 0)
            	fontSize = sheet.getDefaultFontSize();

			CellStyle2 cs2 = sheet.getCellStyle(lineNr, column);
			if (cs2 != null && cs2.fontSet
					&& (cs2.superscript || cs2.subscript))
				fontSize *= 0.69f;
						
			fontSpec = FormatHelper.getFont(sheet, cs2);
			layoutFont = FormatHelper.getFillStyle(cs2);
			
			fontMetrics = FontCache.getCompositeFontMetrics(fontSpec);
			
			spaceWidth = fontMetrics.glyphWidth(' ', layoutFont, false, fontSpec.styleFlags);
		}
		remainingWidth = lineWidthLimit;
	}


}
